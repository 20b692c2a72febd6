package com.weltatix.primitivecraft.entity.shell;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Shared seabed-AI helpers for the shell creatures: the moisture reserve
 * (1 per tick out of water and rain, refilled in water or rain, drying out
 * hurts), the sink nudge, water-bound goals and spawn checks.
 */
public final class ShellsSeabed {
    /** Ticks of moisture reserve while fully exposed (~1 min). */
    public static final int MOISTURE = 1200;

    private ShellsSeabed() {
    }

    /**
     * Advances the moisture reserve; call in aiStep. Returns the (possibly
     * reset) reserve and hurts the mob once it has dried out.
     */
    public static int moistureTick(Mob mob, ServerLevel level, int moisture) {
        // Any water or rain contact refills the full 1200-tick reserve at once.
        if (mob.isInWaterOrRain()) {
            return MOISTURE;
        }
        // Once dry, the mob takes 1 damage every call until it gets wet again; the reserve stays
        // at 0.
        if (moisture <= 0) {
            mob.hurtServer(level, mob.damageSources().dryOut(), 1.0F);
            return 0;
        }
        return moisture - 1;
    }

    /** Tiny downward nudge that lets shells sink while in water and off the ground. */
    public static void sink(Mob mob) {
        if (mob.isInWater() && !mob.onGround()) {
            mob.setDeltaMovement(mob.getDeltaMovement().add(0.0, -0.01, 0.0));
        }
    }

    /** Random stroll that only picks targets inside water. */
    public static RandomStrollGoal waterStroll(PathfinderMob mob, double speed) {
        return new RandomStrollGoal(mob, speed) {
            @Override
            protected @Nullable Vec3 getPosition() {
                Vec3 target = super.getPosition();
                return target != null
                        && mob.level().getFluidState(BlockPos.containing(target)).is(FluidTags.WATER)
                        ? target : null;
            }
        };
    }

    /**
     * When out of water and without a target, occasionally picks the
     * nearest water block and heads there, for up to 200 ticks.
     */
    public static Goal returnToWater(PathfinderMob mob, double speed) {
        return new Goal() {
            private @Nullable BlockPos water;
            private int ticks;

            {
                this.setFlags(EnumSet.of(Flag.MOVE));
            }

            @Override
            public boolean canUse() {
                // Roughly one try in ten ticks, since each attempt scans the water search box.
                if (mob.isInWater() || mob.getTarget() != null || mob.getRandom().nextInt(10) != 0) {
                    return false;
                }
                this.water = nearestWater(mob, 12);
                return this.water != null;
            }

            @Override
            public boolean canContinueToUse() {
                // Gives up after 200 ticks even if water was not reached; the goal may start again
                // later.
                return !mob.isInWater() && this.ticks < 200;
            }

            @Override
            public void start() {
                this.ticks = 0;
                if (this.water != null) {
                    mob.getNavigation().moveTo(this.water.getX() + 0.5, this.water.getY(), this.water.getZ() + 0.5, speed);
                }
            }

            @Override
            public void tick() {
                this.ticks++;
                /* Once the path is done, steer straight at the water. */
                if (this.water != null && mob.getNavigation().isDone()) {
                    mob.getMoveControl().setWantedPosition(
                            this.water.getX() + 0.5, this.water.getY(), this.water.getZ() + 0.5, speed);
                }
            }
        };
    }

    /** Nearest water block within `radius` (box search). */
    public static @Nullable BlockPos nearestWater(Mob mob, int radius) {
        BlockPos at = mob.blockPosition();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // Searches 3 blocks down and 2 up around the mob, a box of (2r+1) by 6 by (2r+1); radius
        // 12 checks 3750 positions.
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-radius, -3, -radius), at.offset(radius, 2, radius))) {
            if (mob.level().getFluidState(pos).is(FluidTags.WATER)) {
                double dist = pos.distSqr(at);
                if (dist < bestDist) {
                    bestDist = dist;
                    // The iterator reuses one mutable position, so the best hit must be copied.
                    best = pos.immutable();
                }
            }
        }
        return best;
    }

    /**
     * For natural and chunk-generation spawns, true when `pos` sits in water
     * over a tagged bed block; always true for other spawn reasons.
     */
    public static boolean onBed(ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos,
                                 TagKey<Block> ground) {
        // Spawners and any reason other than natural or chunk generation skip the bed check.
        if (EntitySpawnReason.isSpawner(reason)
                || (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION)) {
            return true;
        }
        return level.getFluidState(pos).is(FluidTags.WATER) && level.getBlockState(pos.below()).is(ground);
    }

    /** Config gate: only natural and chunk-generation spawns respect the switch. */
    public static boolean switchAllows(boolean on, EntitySpawnReason reason) {
        // With the switch off, only natural and chunk-generation spawns are blocked; spawn eggs,
        // commands and the like still work.
        return on || (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION);
    }
}
