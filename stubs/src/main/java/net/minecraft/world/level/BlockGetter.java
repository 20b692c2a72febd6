// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Reads blocks, block entities and fluids by position. */
public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @SuppressWarnings("unchecked")
    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        return be != null && be.getType() == type ? Optional.of((T) be) : Optional.empty();
    }

    default int getLightEmission(BlockPos pos) {
        return getBlockState(pos).getLightEmission(this, pos);
    }

    default int getMaxLightLevel() {
        return 15;
    }

    /**
     * Follows the ray from the context's start to its end through the block cells on its path and
     * returns the first hit of a block shape (or fluid, as the context asks), else a miss at the end.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        if (from.equals(to)) {
            return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
        }
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int ex = (int) Math.floor(to.x), ey = (int) Math.floor(to.y), ez = (int) Math.floor(to.z);
        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0, sy = dy > 0 ? 1 : dy < 0 ? -1 : 0, sz = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tmx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? (x + 1 - from.x) : (from.x - x));
        double tmy = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? (y + 1 - from.y) : (from.y - y));
        double tmz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? (z + 1 - from.z) : (from.z - z));
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipCell(context, pos, from, to);
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tmx < tmy && tmx < tmz) {
                if (tmx > 1.0) break;
                x += sx;
                tmx += tdx;
            } else if (tmy < tmz) {
                if (tmy > 1.0) break;
                y += sy;
                tmy += tdy;
            } else {
                if (tmz > 1.0) break;
                z += sz;
                tmz += tdz;
            }
        }
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        Direction face = ax >= ay && ax >= az ? (dx > 0 ? Direction.WEST : Direction.EAST)
                : ay >= az ? (dy > 0 ? Direction.DOWN : Direction.UP) : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.miss(to, face, BlockPos.containing(to.x, to.y, to.z));
    }

    private BlockHitResult clipCell(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        BlockHitResult best = null;
        double bestT = Double.MAX_VALUE;
        VoxelShape shape = context.getBlockShape(state, this, pos);
        for (AABB box : shape.toAabbs()) {
            double[] hit = rayBox(from, to, box.move(pos.getX(), pos.getY(), pos.getZ()));
            if (hit != null && hit[0] < bestT) {
                bestT = hit[0];
                best = new BlockHitResult(lerp(from, to, hit[0]), Direction.values()[(int) hit[1]], pos, false);
            }
        }
        FluidState fluid = getFluidState(pos);
        if (!fluid.isEmpty() && context.fluidCounts(fluid)) {
            double h = fluid.getHeight(this, pos);
            double[] hit = rayBox(from, to, new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + h, pos.getZ() + 1));
            if (hit != null && hit[0] < bestT) {
                best = new BlockHitResult(lerp(from, to, hit[0]), Direction.values()[(int) hit[1]], pos, false);
            }
        }
        return best;
    }

    private static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        return new Vec3(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
    }

    /** Slab test of the segment a..b against a box: {t of entry, ordinal of the entered face} or null. */
    private static double[] rayBox(Vec3 a, Vec3 b, AABB box) {
        double[] d = {b.x - a.x, b.y - a.y, b.z - a.z};
        double[] o = {a.x, a.y, a.z};
        double[] lo = {box.minX, box.minY, box.minZ};
        double[] hi = {box.maxX, box.maxY, box.maxZ};
        double tmin = 0.0, tmax = 1.0;
        int axis = -1;
        boolean negative = false;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) return null;
                continue;
            }
            double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
            boolean neg = t1 > t2;
            if (neg) {
                double t = t1;
                t1 = t2;
                t2 = t;
            }
            if (t1 > tmin) {
                tmin = t1;
                axis = i;
                negative = neg;
            }
            tmax = Math.min(tmax, t2);
            if (tmin > tmax) return null;
        }
        // A segment that starts inside the box has no entry axis, so this stub reports a hit at
        // the start point on the DOWN face, and clipCell never marks a hit as inside. The host's
        // VoxelShape.clip reports such a hit just past the start, facing opposite the ray's main
        // direction, with the inside flag set.
        if (axis < 0) axis = 1;
        // Face hit: entering through the low side of an axis faces the negative direction.
        Direction face = switch (axis) {
            case 0 -> negative ? Direction.EAST : Direction.WEST;
            case 1 -> negative ? Direction.UP : Direction.DOWN;
            default -> negative ? Direction.SOUTH : Direction.NORTH;
        };
        return new double[] {tmin, face.ordinal()};
    }
}
