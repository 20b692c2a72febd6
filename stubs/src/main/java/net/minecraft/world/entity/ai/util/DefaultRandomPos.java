// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Random walk targets around (or away from / toward) a point; picks the best of ten tries by walk-target value. */
public class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return pick(mob, horizontal, vertical, null, 0);
    }

    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, Vec3 towards, double maxAngle) {
        // maxAngle is ignored. The direction only flips a sample that points away, so results fall
        // anywhere in the half toward the point, not within the angle Minecraft enforces.
        return pick(mob, horizontal, vertical, towards.subtract(mob.getX(), mob.getY(), mob.getZ()), 1);
    }

    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        return pick(mob, horizontal, vertical, mob.position().subtract(awayFrom), 1);
    }

    static Vec3 pick(PathfinderMob mob, int horizontal, int vertical, Vec3 direction, int directed) {
        RandomSource random = mob.getRandom();
        Vec3 best = null;
        float bestValue = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < 10; i++) {
            int dx = random.nextInt(2 * horizontal + 1) - horizontal;
            int dy = random.nextInt(2 * vertical + 1) - vertical;
            int dz = random.nextInt(2 * horizontal + 1) - horizontal;
            if (directed != 0 && direction != null && direction.horizontalDistanceSqr() > 1.0E-7 && dx * direction.x + dz * direction.z < 0.0) {
                dx = -dx;
                dz = -dz;
            }
            // Only the home restriction is applied. Minecraft also rejects spots outside the world
            // height, without a stable floor, or with a path penalty.
            BlockPos pos = BlockPos.containing(mob.getX() + dx, mob.getY() + dy, mob.getZ() + dz);
            if (!mob.isWithinHome(pos)) {
                continue;
            }
            pos = moveUpOutOfSolid(mob, pos);
            float value = mob.getWalkTargetValue(pos);
            if (value > bestValue) {
                bestValue = value;
                best = Vec3.atBottomCenterOf(pos);
            }
        }
        return best;
    }

    static BlockPos moveUpOutOfSolid(PathfinderMob mob, BlockPos pos) {
        int guard = 0;
        while (guard++ < 16 && mob.level().getBlockState(pos).isCollisionShapeFullBlock(mob.level(), pos)) {
            pos = pos.above();
        }
        return pos;
    }
}
