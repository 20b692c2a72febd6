package com.weltatix.primitivecraft.entity.river;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.RiverMonstersConfig;
import com.weltatix.primitivecraft.entity.fauna.GiantBeaver;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Keeps a giant beaver out of the water while a river monster is swimming nearby.
 *
 * <p>The avoidance is done through pathing weight: while a tagged threat in the water is inside
 * {@link #WATCH_RANGE}, water and water border tiles cost more, so the beaver paths around them.
 * An {@link AvoidEntityGoal} additionally makes it flee from such a threat when it comes close.
 * With {@code RiverMonstersConfig.beaversAvoid()} off, neither goal is added.
 */
public final class RiverMonstersBeaverWary extends Goal {

    /** Entity types that giant beavers avoid while those are in the water. */
    public static final TagKey<EntityType<?>> AVOIDS = TagKey.create(
            Registries.ENTITY_TYPE, PrimitiveCraft.id("giant_beaver_avoids"));

    /** How far a beaver keeps a lookout for threats, in blocks. */
    public static final double WATCH_RANGE = 16.0D;

    /** Distance within which the flee goal runs from a threat. */
    public static final float FLEE_RANGE = 10.0F;

    /** Water path cost held while a threat is in {@link #WATCH_RANGE}. */
    public static final float WATER_COST = 16.0F;

    /**
     * Ticks between threat scans; adjustedTickDelay may scale it, so the real interval can differ
     * from 20.
     */
    private static final int EVERY = 20;

    /** Whether an entity counts as a threat: tagged, in the water and alive. */
    private static boolean feared(LivingEntity e) {
        return e.is(AVOIDS) && e.isInWater() && e.isAlive();
    }

    /** Adds the lookout and the flee goal to giant beavers joining a server level. */
    public static void onJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof GiantBeaver beaver)) return;
        if (!RiverMonstersConfig.beaversAvoid()) return;
        beaver.goalSelector.addGoal(0, new RiverMonstersBeaverWary(beaver));
        beaver.goalSelector.addGoal(1, new AvoidEntityGoal<>(beaver, Monster.class,
                RiverMonstersBeaverWary::feared, FLEE_RANGE, 1.0D, 1.25D,
                EntitySelector.NO_CREATIVE_OR_SPECTATOR::test));
    }

    /** Whether {@code beaver} is currently staying out of the water. */
    public static boolean isWary(GiantBeaver beaver) {
        // Reads the live malus, so any other source that raises water cost to WATER_COST or more
        // also counts as wary.
        return beaver.getPathfindingMalus(PathType.WATER) >= WATER_COST;
    }

    private final GiantBeaver beaver;
    /**
     * The costs at goal creation, restored when the threat leaves or the goal stops; anything that
     * changed them after joining is overwritten on restore.
     */
    private final float waterCost;
    private final float borderCost;
    private boolean wary;
    private int next;

    private RiverMonstersBeaverWary(GiantBeaver beaver) {
        this.beaver = beaver;
        this.waterCost = beaver.getPathfindingMalus(PathType.WATER);
        this.borderCost = beaver.getPathfindingMalus(PathType.WATER_BORDER);
    }

    @Override
    public boolean canUse() {
        // Always runs; with no flags set it never blocks other goals, so it keeps ticking
        // alongside them.
        return true;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticks may be skipped by the selector, which is why the countdown goes through
        // adjustedTickDelay.
        return false;
    }

    @Override
    public void tick() {
        // next starts at zero, so the first tick scans at once; after that one scan per
        // EVERY-derived delay.
        if (--this.next > 0) return;
        this.next = adjustedTickDelay(EVERY);

        List<LivingEntity> near = this.beaver.level().getEntitiesOfClass(
                LivingEntity.class, this.beaver.getBoundingBox().inflate(WATCH_RANGE),
                RiverMonstersBeaverWary::feared);
        boolean now = !near.isEmpty();
        // Costs are written only on a change of state, so the original values are not overwritten
        // by repeated raises.
        if (now == this.wary) return;

        this.wary = now;
        // Raise the water costs while threatened, restore the original ones afterwards.
        this.beaver.setPathfindingMalus(PathType.WATER, now ? WATER_COST : this.waterCost);
        // Border tiles get half the water cost, 8 with WATER_COST at 16, so shorelines are avoided
        // less than open water.
        this.beaver.setPathfindingMalus(PathType.WATER_BORDER, now ? WATER_COST * 0.5F : this.borderCost);
        // Replans at once so a path already through water is dropped or taken back without waiting
        // for the next repath.
        this.beaver.getNavigation().recomputePath();
    }

    @Override
    public void stop() {
        // Restores only if raised, so stopping while calm leaves any later-set costs alone.
        if (this.wary) {
            this.wary = false;
            this.beaver.setPathfindingMalus(PathType.WATER, this.waterCost);
            this.beaver.setPathfindingMalus(PathType.WATER_BORDER, this.borderCost);
        }
    }
}
