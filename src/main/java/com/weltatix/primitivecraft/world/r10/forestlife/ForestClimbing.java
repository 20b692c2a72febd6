package com.weltatix.primitivecraft.world.r10.forestlife;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Shared tree-climbing helpers for forest animals: a test for logs or leaves
 * against the mob, a bounded random search for a climbable trunk, and a goal
 * that walks to a trunk top and perches there with gravity turned off.
 */
public final class ForestClimbing {
    private ForestClimbing() {}

    /** Is a log/leaf block touching any side of the mob's box? (climb-trigger) */
    public static boolean againstTree(PathfinderMob mob) {
        // Widened by 0.15 horizontally so that blocks touching the sides are counted. The height
        // is not widened.
        AABB bb = mob.getBoundingBox().inflate(0.15, 0.0, 0.15);
        Level level = mob.level();
        int y0 = Mth.floor(bb.minY);
        // Scans only the lowest 0.9 blocks of the box, or its full height if shorter, so leaves
        // overhead alone do not count.
        int y1 = Mth.floor(bb.minY + Math.min(0.9, bb.getYsize()));
        for (BlockPos p : BlockPos.betweenClosed(
                Mth.floor(bb.minX), y0, Mth.floor(bb.minZ),
                Mth.floor(bb.maxX), y1, Mth.floor(bb.maxZ))) {
            BlockState s = level.getBlockState(p);
            if (s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES)) return true;
        }
        return false;
    }

    /**
     * Samples up to 24 random spots within {@code range} of the mob for a log,
     * follows that trunk down to its base and up to its top, and returns the
     * top if the trunk is at least 3 blocks tall and stands on solid ground.
     * Null if no such trunk was found.
     */
    public static @Nullable BlockPos findTrunk(PathfinderMob mob, int range) {
        Level level = mob.level();
        BlockPos at = mob.blockPosition();
        for (int i = 0; i < 24; i++) {
            // Offsets are uniform in -range..range on X and Z, and -1..1 on Y. For example, range
            // 8 gives 17 values per axis.
            BlockPos p = at.offset(mob.getRandom().nextInt(range * 2 + 1) - range,
                    mob.getRandom().nextInt(3) - 1, mob.getRandom().nextInt(range * 2 + 1) - range);
            if (!level.getBlockState(p).is(BlockTags.LOGS)) continue;
            // walk to the base of this trunk
            BlockPos.MutableBlockPos m = p.mutable();
            // The walk down stops 6 blocks below the mob's own Y, so a trunk reaching deeper is
            // measured from there.
            while (level.getBlockState(m.below()).is(BlockTags.LOGS)
                    && at.getY() - m.getY() < 6) m.move(0, -1, 0);
            int base = m.getY();
            // The walk up stops 20 blocks above the base.
            while (level.getBlockState(m.above()).is(BlockTags.LOGS)
                    && m.getY() - base < 20) m.move(0, 1, 0);
            // require at least 3 blocks of trunk on solid ground
            if (m.getY() - base >= 3 && level.getBlockState(new BlockPos(m.getX(), base - 1, m.getZ())).isSolid()) {
                return m.immutable();
            }
        }
        return null;
    }

    /**
     * Shared "go to the tree, climb it, sit a while" goal. The mob paths toward
     * the trunk top; once it is high enough and against the tree it perches with
     * gravity off for a random time. Starts on a random roll of {@code chance},
     * or at once when a player within {@code scare} blocks is near.
     */
    public static class ClimbTreeGoal extends Goal {
        private final PathfinderMob mob;
        private final double speed;
        private final int chance;
        private final double scare; // player detection range; 0 disables it
        private @Nullable BlockPos target;
        private int timer;
        private int perch;
        private boolean scared;

        public ClimbTreeGoal(PathfinderMob mob, double speed, int chance, double scare) {
            this.mob = mob;
            this.speed = speed;
            this.chance = chance;
            this.scare = scare;
            // MOVE and JUMP are claimed, so stroll and jump goals cannot pull the mob off the
            // tree.
            setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        private boolean threatened() {
            // Creative and spectator players, and crouching players, do not scare the mob.
            return scare > 0 && mob.level().getNearestPlayer(mob.getX(), mob.getY(), mob.getZ(),
                    scare, e -> EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(e) && !e.isCrouching()) != null;
        }

        @Override
        public boolean canUse() {
            if (mob.isBaby() || mob.isPassenger() || mob.isInWater()) return false;
            this.scared = threatened();
            // a scared mob goes at once; calm ones roll the chance
            if (!this.scared && mob.getRandom().nextInt(this.chance) != 0) return false;
            this.target = findTrunk(mob, this.scared ? 10 : 8);
            return this.target != null;
        }

        @Override
        public void start() {
            // Gives 220 ticks to reach the perch before giving up.
            this.timer = 220;
            this.perch = 0;
            go();
        }

        private void go() {
            // path toward the trunk top, faster when scared
            mob.getNavigation().moveTo(this.target.getX() + 0.5, this.target.getY(),
                    this.target.getZ() + 0.5, this.speed * (this.scared ? 1.6 : 1.0));
        }

        @Override
        public boolean canContinueToUse() {
            return this.target != null && this.timer > 0 && !mob.isInWater();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // The timer counts down every tick, both on the approach and while perched.
            this.timer--;
            if (this.perch > 0) {
                mob.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
                // When the perch runs out, the timer is zeroed so that canContinueToUse fails and
                // stop() restores gravity.
                if (--this.perch == 0) this.timer = 0; // done, come down
                return;
            }
            // near the trunk top and against the tree: perch. Otherwise, if
            // the path ended, re-issue the walk every 10 ticks.
            boolean high = mob.getY() >= this.target.getY() - 1.5;
            if (high && againstTree(mob)) {
                // Perches for 80 to 219 ticks. The timer is set 2 ticks longer so the goal does
                // not end before the perch does.
                this.perch = 80 + mob.getRandom().nextInt(140);
                this.timer = this.perch + 2;
                mob.getNavigation().stop();
                // hold still on the tree for the perch time
                mob.setNoGravity(true);
                mob.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
                return;
            }
            // A finished path is re-issued only every 10 ticks, which avoids re-pathing every
            // tick.
            if (mob.getNavigation().isDone() && (this.timer % 10 == 0)) go();
        }

        @Override
        public void stop() {
            // Gravity is always restored here, whether the goal ended by timeout, by water or by
            // interruption.
            mob.setNoGravity(false);
            this.target = null;
            this.perch = 0;
        }

        /** True only while perched on the tree. */
        public boolean perching() {
            return this.perch > 0;
        }
    }
}
