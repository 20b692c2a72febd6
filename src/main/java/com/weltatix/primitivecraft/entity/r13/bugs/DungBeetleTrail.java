/*
 * A goal that walks dung beetles toward a point behind the nearest living entity in the
 * `dung_beetle_hosts` tag. `onJoin` adds one instance at priority 4 to each dung-beetle ground
 * critter joining a server level. `canUse` rescans on a countdown and picks the host, and `start`
 * issues one `moveTo`. `canContinueToUse` ends the goal once navigation finishes, so each trail is
 * a single path, followed later by a fresh search.
 */
package com.weltatix.primitivecraft.entity.r13.bugs;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r12.ground.GroundCritter;
import com.weltatix.primitivecraft.entity.r12.ground.GroundKind;

import java.util.EnumSet;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.jspecify.annotations.Nullable;

/**
 * A dung beetle walks after the nearest herd animal in range, given to dung beetles by the join
 * event. The herd animals are a tag ({@code primitivecraft:dung_beetle_hosts}).
 */
public final class DungBeetleTrail extends Goal {

    public static final TagKey<EntityType<?>> HOSTS = TagKey.create(Registries.ENTITY_TYPE,
            PrimitiveCraft.id("dung_beetle_hosts"));

    /**
     * Reach of the host search, horizontally; the search box reaches only 6 blocks vertically.
     */
    public static final double RANGE = 24.0;
    /** How far behind the host the beetle aims; closer than this it doesn't start. */
    public static final double KEEP = 4.0;

    private final GroundCritter beetle;
    private @Nullable LivingEntity host;
    /**
     * Countdown of `canUse` calls between scans. It starts at 0, so the first call scans straight
     * away.
     */
    private int look;

    public DungBeetleTrail(GroundCritter beetle) {
        this.beetle = beetle;
        // The `MOVE` flag keeps this goal from running alongside other movement goals.
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof GroundCritter c)
                || c.kind() != GroundKind.DUNG_BEETLE) {
            return;
        }
        // Returns early if the beetle already has the goal, for example when the same entity joins
        // a level again.
        for (WrappedGoal g : c.goalSelector.getAvailableGoals()) {
            if (g.getGoal() instanceof DungBeetleTrail) {
                return;
            }
        }
        c.goalSelector.addGoal(4, new DungBeetleTrail(c));
    }

    public @Nullable LivingEntity host() {
        return host;
    }

    @Override
    public boolean canUse() {
        // When the switch is off or the beetle is hidden, the countdown is not decremented,
        // because the condition short-circuits first.
        if (!BugsConfig.on(BugsConfig.DUNG_TRAIL) || beetle.isHidden() || --look > 0) {
            return false;
        }
        // The next scan comes 60 to 119 calls later.
        look = 60 + beetle.getRandom().nextInt(60);
        LivingEntity best = null;
        // Starting at RANGE squared means only hosts strictly nearer than 24 blocks can win.
        double bestD = RANGE * RANGE;
        for (LivingEntity e : beetle.level().getEntitiesOfClass(LivingEntity.class,
                beetle.getBoundingBox().inflate(RANGE, 6, RANGE),
                e -> e.isAlive() && e.is(HOSTS))) {
            double d = e.distanceToSqr(beetle);
            if (d < bestD) {
                best = e;
                bestD = d;
            }
        }
        host = best;
        // A host is remembered even when it is too close; inside 4 blocks (squared distance 16)
        // the goal does not start.
        return host != null && bestD > KEEP * KEEP;
    }

    @Override
    public boolean canContinueToUse() {
        // The limit is 1.5 times 576, a squared distance of 864 (about 29.4 blocks). The goal also
        // stops when the path is done.
        return host != null && host.isAlive() && !beetle.isHidden()
                && host.distanceToSqr(beetle) < RANGE * RANGE * 1.5
                && !beetle.getNavigation().isDone();
    }

    @Override
    public void start() {
        LivingEntity h = host;
        if (h == null) {
            return;
        }
        // Aim a few blocks behind the host.
        Vec3 back = Vec3.directionFromRotation(0, h.getYRot()).scale(-KEEP);
        Vec3 to = h.position().add(back);
        // Speed is 1.6 times the kind's stroll speed, with a floor of 0.2, so a stroll of 0.25
        // gives 0.4.
        beetle.getNavigation().moveTo(to.x, to.y, to.z, Math.max(0.2, beetle.kind().stroll * 1.6));
    }

    @Override
    public void stop() {
        // Stopping navigation here means no leftover path keeps moving the beetle after the goal
        // ends.
        beetle.getNavigation().stop();
    }
}
