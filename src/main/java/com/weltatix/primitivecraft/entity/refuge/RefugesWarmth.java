package com.weltatix.primitivecraft.entity.refuge;

import com.weltatix.primitivecraft.config.RefugesConfig;
import com.weltatix.primitivecraft.entity.jungle.JungleDirector;
import com.weltatix.primitivecraft.registry.ModWorld;

import java.util.EnumSet;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Great reptiles shut down in the cold. Any one of three sources keeps them warm: the biome's
 * own temperature, the JungleDirector's warm layer, or a hot spring within a few blocks.
 * While cold they are slowed by {@link #CHILL}, drop their target and mope —
 * unless {@link RefugesConfig#NEED_WARMTH} is off.
 */
public final class RefugesWarmth {
    /** Biome base-temperature floor for "warm". */
    public static final float WARM = 0.8F;
    /** Offset (blocks) of the four axis probes around the centre when checking the biome,
     *  so a mob near the edge of a warm biome still counts as warm. */
    public static final int SAMPLE = 8;
    /** Horizontal radius (blocks) searched for hot-spring travertine. */
    public static final int SPRING_REACH = 6;
    /** Re-evaluate this often (biome + spring scans are not free). Staggered per mob. */
    public static final int INTERVAL = 10;
    /** Total speed multiplier change while cold — they should look sleepy, not stop dead. */
    public static final double CHILL = -0.5;
    /** Ticks after warming up before hunting again. */
    public static final int RECOVER_TICKS = 60;

    /**
     * Created and ticked by the owning mob; it is server side only.
     */
    private final PathfinderMob mob;
    private final Identifier chillId;
    /**
     * Cached result, updated only on evaluation ticks.
     */
    private boolean cold;
    /** Last position where the mob was warm. */
    private @Nullable BlockPos lastWarm;
    /** Test hook: when non-null, {@link #tick} trusts this (true = warm) instead of reading the world. */
    private @Nullable Boolean override;
    private long coldSince = -1L;
    /** Starts far in the past so fresh spawns can hunt immediately. */
    private long warmedAt = Long.MIN_VALUE / 2;

    public RefugesWarmth(PathfinderMob mob, Identifier chillId) {
        this.mob = mob;
        this.chillId = chillId;
    }

    /** Test/debug hook: force-warm (true) or force-chill (false) regardless of the world; null clears it. */
    public void setOverride(@Nullable Boolean override) {
        this.override = override;
    }

    /** Current cached chill state (updated every {@link #INTERVAL} ticks). */
    public boolean isCold() {
        return cold;
    }

    /** Can chase and eat: warm and the recovery window has passed. */
    public boolean canHunt() {
        return !cold && mob.level().getGameTime() - warmedAt >= RECOVER_TICKS;
    }

    /** Most recent position with heat, for the return-home goal. */
    public @Nullable BlockPos lastWarm() {
        return lastWarm;
    }

    /** Game time the current chill began, or -1 while warm. */
    public long coldSince() {
        return coldSince;
    }

    /** Whether the chill modifier is currently on the movement-speed attribute. */
    public boolean isChilled() {
        AttributeInstance a = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        return a != null && a.hasModifier(chillId);
    }

    public void tick() {
        if (!(mob.level() instanceof ServerLevel level)) return;
        // Adding the entity id spreads the evaluations of different mobs across the 10 ticks.
        if ((mob.tickCount + mob.getId()) % INTERVAL != 0) return;
        // An override wins even when the warmth config is off.
        boolean nowCold = override != null ? !override
                : RefugesConfig.on(RefugesConfig.NEED_WARMTH) && !isWarm(level, mob.blockPosition());
        // Updated on every warm evaluation, not only on a change of state.
        if (!nowCold) lastWarm = mob.blockPosition();
        if (nowCold != cold) {
            cold = nowCold;
            AttributeInstance a = mob.getAttribute(Attributes.MOVEMENT_SPEED);
            if (a != null) {
                // The modifier is added or removed only on a state change, so it never stacks. A
                // -0.5 total multiplier halves the speed.
                if (nowCold && !a.hasModifier(chillId))
                    a.addTransientModifier(new AttributeModifier(chillId, CHILL,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                else if (!nowCold)
                    a.removeModifier(chillId);
            }
            coldSince = nowCold ? level.getGameTime() : -1L;
            // Starts the 60-tick recovery window that canHunt waits out.
            if (!nowCold) warmedAt = level.getGameTime();
        }
        if (cold) {
            // The target is cleared again on every evaluation while the mob stays cold.
            mob.setTarget(null);
            // Breath cloud while cold
            if (mob.tickCount % 40 == 0)
                level.sendParticles(ParticleTypes.CLOUD,
                        mob.getX(), mob.getEyeY(), mob.getZ(), 2, 0.2, 0.1, 0.2, 0.0);
        }
    }

    public static boolean isWarm(Level level, BlockPos pos) {
        // Snow at the feet or snow/ice underfoot counts as cold regardless of the biome
        BlockState here = level.getBlockState(pos);
        BlockState below = level.getBlockState(pos.below());
        // Snow or ice overrides all three heat sources.
        if (here.is(Blocks.SNOW) || here.is(Blocks.POWDER_SNOW)
                || below.is(BlockTags.SNOW) || below.is(BlockTags.ICE)) return false;
        return warmBiome(level, pos) || JungleDirector.warmLayer(level, pos)
                || nearHotSpring(level, pos);
    }

    /** Centre plus four axis probes: warm if any of them is in a warm biome. */
    public static boolean warmBiome(Level level, BlockPos pos) {
        for (int[] o : new int[][]{{0, 0}, {SAMPLE, 0}, {-SAMPLE, 0}, {0, SAMPLE}, {0, -SAMPLE}})
            if (level.getBiome(pos.offset(o[0], 0, o[1])).value().getBaseTemperature() >= WARM) return true;
        return false;
    }

    public static boolean nearHotSpring(Level level, BlockPos pos) {
        // The box runs 13 by 13 horizontally and from 3 below to 2 above, which is 13*13*6 = 1014
        // block reads in a full scan.
        for (BlockPos p : BlockPos.betweenClosed(
                pos.offset(-SPRING_REACH, -3, -SPRING_REACH), pos.offset(SPRING_REACH, 2, SPRING_REACH)))
            if (level.getBlockState(p).is(ModWorld.TRAVERTINE.get()))
                return true;
        return false;
    }

    /**
     * A cold reptile walks itself back to the last place it was warm instead of sitting
     * wherever the cold found it. Runs only while {@link #isCold} is true.
     */
    public static final class ReturnGoal extends Goal {
        private final PathfinderMob mob;
        private final Supplier<RefugesWarmth> warmth;
        private final double speed;

        public ReturnGoal(PathfinderMob mob, Supplier<RefugesWarmth> warmth, double speed) {
            this.mob = mob;
            this.warmth = warmth;
            this.speed = speed;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override public boolean canUse() {
            RefugesWarmth w = warmth.get();
            // The supplier may give null, for example before the warmth object exists.
            return w != null && w.isCold() && w.lastWarm() != null;
        }

        @Override public void start() { move(); }

        @Override public void tick() {
            // Repath when the path is finished and every second, in case the warm spot moved
            if (mob.getNavigation().isDone() || mob.tickCount % 20 == 0) move();
        }

        private void move() {
            // canUse saw a non-null spot, but lastWarm can change between calls, so it is checked
            // again.
            BlockPos to = warmth.get().lastWarm();
            if (to == null) return;
            // Aim two blocks past the warm spot along the horizontal approach direction;
            // if no path is found there, head for the warm spot itself.
            Vec3 back = Vec3.atBottomCenterOf(to);
            Vec3 d = back.subtract(mob.position()).multiply(1.0, 0.0, 1.0);
            // Skips the overshoot when the mob is already within 0.1 blocks of the spot
            // horizontally, where normalize would be meaningless.
            if (d.lengthSqr() > 0.01)
                back = back.add(d.normalize().scale(2.0));
            Path path = mob.getNavigation().createPath(BlockPos.containing(back), 0);
            if (path != null)
                mob.getNavigation().moveTo(path, speed);
            else
                mob.getNavigation().moveTo(to.getX() + 0.5, to.getY(), to.getZ() + 0.5, speed);
        }

        @Override public void stop() { mob.getNavigation().stop(); }
    }
}
