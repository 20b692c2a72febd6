package com.weltatix.primitivecraft.world.r12u.strata;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.Fluids;

/**
 * Furnishes the strata openings: the helical stair of a shaft, the pool of a sinkhole, glow lichen
 * lights and draught blocks.
 *
 * <p>Only the chunk holding an opening's centre furnishes it, but every chunk an opening reaches
 * clears the lava inside it.
 */
public final class DescentFeature extends Feature<NoneFeatureConfiguration> {
    public static final double RADIUS = 3.5;
    public static final double INNER = 1.4;
    public static final int STEPS = 12;
    public static final double TREAD_DEGREES = 50.0;

    public DescentFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        if (!StrataConfig.descents()) {
            return false;
        }
        StrataOpenings openings = Strata.openings(level);
        if (openings == null) {
            return false;
        }
        ChunkPos chunk = ChunkPos.containing(ctx.origin());
        int x0 = chunk.getMinBlockX();
        int z0 = chunk.getMinBlockZ();
        boolean placed = false;
        // Lava is cleared before furnishing, so stairs, pools and lights are placed into the
        // cleared space rather than replaced by it.
        clearLava(level, openings, x0, z0);
        for (StrataOpenings.Opening o : openings.near(chunk.getMiddleBlockX(), chunk.getMiddleBlockZ())) {
            // An opening is furnished once, by the chunk holding its centre; other chunks it
            // reaches only get lava clearing and rift lights.
            boolean anchored = o.x() >= x0 && o.x() < x0 + 16 && o.z() >= z0 && o.z() < z0 + 16;
            if (anchored) {
                furnish(level, o);
                placed = true;
            }
            if (o.kind() == StrataOpenings.Kind.RIFT) {
                placed |= riftLights(level, o, x0, z0);
                // Light and ventilate the chamber at each end of the rift that lies in this chunk.
                for (boolean upper : new boolean[]{true, false}) {
                    int ex = Mth.floor(o.endX(upper));
                    int ez = Mth.floor(o.endZ(upper));
                    if (ex >= x0 && ex < x0 + 16 && ez >= z0 && ez < z0 + 16) {
                        // The upper end's floor rounds down from top, the lower end's rounds up
                        // from bottom, matching how furnish rounds a shaft's ends.
                        int fy = upper ? Mth.floor(o.top()) : Mth.ceil(o.bottom());
                        roomLights(level, ex, fy + 2, ez, upper ? 6 : 7);
                        draught(level, ex, fy + 1, ez, 3);
                        placed = true;
                    }
                }
            }
        }
        return placed;
    }

    /**
     * Furnishes the opening whose centre lies in the chunk being generated.
     */
    public static void furnish(WorldGenLevel level, StrataOpenings.Opening o) {
        boolean lower = o.seal() == 1;
        int top = Mth.floor(o.top());
        int bottom = Mth.ceil(o.bottom());
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        switch (o.kind()) {
            case SHAFT -> {
                // Each shaft's stair starts at its own angle.
                int phase = Math.floorMod(o.hash(), STEPS);
                build(level, new Plan(o.x(), o.z(), top, bottom + 2, bottom), lower, phase);
                // Lights in the rooms at both ends.
                roomLights(level, o.x(), top + 2, o.z(), (int) o.topRoom());
                roomLights(level, o.x(), bottom + 2, o.z(), (int) o.bottomRoom());
                // Both ends get draughts.
                draught(level, o.x(), top, o.z(), 4);
                draught(level, o.x(), bottom + 1, o.z(), 3);
            }
            case SINKHOLE -> {
                // A pool on the floor of the bottom chamber.
                for (int dx = -4; dx <= 4; dx++) {
                    for (int dz = -4; dz <= 4; dz++) {
                        // Keeps a disc of radius about 4.1; 17 admits offsets such as (4, 1) but
                        // not (4, 2).
                        if (dx * dx + dz * dz > 17) {
                            continue;
                        }
                        int y = floorBelow(level, o.x() + dx, bottom + 6, o.z() + dz, 10);
                        if (y == Integer.MIN_VALUE) {
                            continue;
                        }
                        // Two layers of water on each found floor, only where the block is air, so
                        // walls are never replaced.
                        for (int k = 0; k < 2; k++) {
                            at.set(o.x() + dx, y + k, o.z() + dz);
                            if (level.getBlockState(at).isAir()) {
                                level.setBlock(at, Blocks.WATER.defaultBlockState(), 2);
                            }
                        }
                    }
                }
                // A single water source on the upper floor, at an angle taken from the hash.
                double a = (o.hash() & 1023) / 1023.0 * Math.PI * 2;
                // Tries from the outer wall inward, keeping the first radius that has a floor.
                for (int r = 9; r >= 5; r--) {
                    int sx = o.x() + (int) Math.round(Math.cos(a) * r);
                    int sz = o.z() + (int) Math.round(Math.sin(a) * r);
                    int sy = floorBelow(level, sx, top + 6, sz, 8);
                    if (sy != Integer.MIN_VALUE && level.getBlockState(at.set(sx, sy, sz)).isAir()) {
                        level.setBlock(at, Blocks.WATER.defaultBlockState(), 2);
                        // The tick makes the source start flowing.
                        level.scheduleTick(at.immutable(), Fluids.WATER, 0);
                        break;
                    }
                }
                roomLights(level, o.x(), top + 3, o.z(), (int) o.topRoom());
                roomLights(level, o.x(), bottom + 3, o.z(), (int) o.bottomRoom());
                for (int y = bottom + 6; y < top; y += 6) {
                    lichen(level, at.set(o.x() + 7, y, o.z()), o.x(), o.z());
                    lichen(level, at.set(o.x() - 7, y, o.z()), o.x(), o.z());
                }
                draught(level, o.x(), top + 1, o.z(), 4);
            }
            case RIFT -> {
                // A draught halfway down the rift.
                draught(level, o.x(), Mth.floor((o.top() + o.bottom()) / 2.0) + 1, o.z(), 3);
            }
            default -> {
            }
        }
    }

    /** Glow lichen on both walls of a rift, every six blocks along it, where they fall in this chunk. */
    private static boolean riftLights(WorldGenLevel level, StrataOpenings.Opening o, int x0, int z0) {
        double c = Math.cos(o.angle());
        double s = Math.sin(o.angle());
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        boolean any = false;
        // Lights start three blocks in from each end and repeat every six; a rift shorter than six
        // blocks gets none.
        for (double along = -o.length() / 2.0 + 3; along <= o.length() / 2.0 - 3; along += 6) {
            double t = along / o.length() + 0.5;
            // t runs 0..1 along the rift, so the floor height falls linearly from top to bottom.
            int floor = Mth.floor(o.top() + (o.bottom() - o.top()) * t);
            for (int side = -1; side <= 1; side += 2) {
                int px = Mth.floor(o.x() + 0.5 + c * along - s * side * 5);
                int pz = Mth.floor(o.z() + 0.5 + s * along + c * side * 5);
                if (px >= x0 && px < x0 + 16 && pz >= z0 && pz < z0 + 16) {
                    // The lichen is steered toward the rift's centre line at this point, not the
                    // opening's centre.
                    lichen(level, at.set(px, floor + 2, pz), Mth.floor(o.x() + 0.5 + c * along), Mth.floor(o.z() + 0.5 + s * along));
                    any = true;
                }
            }
        }
        return any;
    }

    /**
     * Replaces lava inside the openings over this chunk with air, and lava near their walls with
     * basalt.
     *
     * <p>Within the bands around the seal surfaces it also clears solid blocks lying well inside an
     * opening's shape, so the opening breaks through the seal.
     */
    private static void clearLava(WorldGenLevel level, StrataOpenings openings, int x0, int z0) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        Strata s = Strata.of(level);
        Strata.Seal seal = s.seal();
        for (int x = x0; x < x0 + 16; x++) {
            for (int z = z0; z < z0 + 16; z++) {
                List<StrataOpenings.Shape> shapes = openings.shapesOver(x, z, 2.0);
                if (shapes.isEmpty()) {
                    continue;
                }
                double lo = Double.MAX_VALUE;
                double hi = -Double.MAX_VALUE;
                for (StrataOpenings.Shape sh : shapes) {
                    double[] sp = sh.span(x + 0.5, z + 0.5, 3);
                    lo = Math.min(lo, sp[0]);
                    hi = Math.max(hi, sp[1]);
                }
                double c1 = s.sealCentre(false, x, z);
                double c2 = s.sealCentre(true, x, z);
                double band = seal == null ? 0 : seal.half() + 2;
                // The scan is clamped one block inside the level's height limits, so at.above and
                // below stay in range.
                for (int y = Math.max(Mth.floor(lo), level.getMinY() + 1); y <= Math.min(Mth.ceil(hi), level.getMaxY() - 1); y++) {
                    if (!level.getFluidState(at.set(x, y, z)).is(FluidTags.LAVA)) {
                        // Near a seal surface, clear solid blocks well inside an opening's shape.
                        if (band > 0 && (Math.abs(y - c1) <= band || Math.abs(y - c2) <= band)) {
                            BlockState here = level.getBlockState(at);
                            // A distance below -0.6 means well inside the shape, so the edge of
                            // the seal stays intact.
                            if (!here.isAir() && here.getFluidState().isEmpty() && StrataOpenings.distance(shapes, x + 0.5, y, z + 0.5) < -0.6) {
                                level.setBlock(at, Blocks.AIR.defaultBlockState(), 2);
                            }
                        }
                        continue;
                    }
                    double d = StrataOpenings.distance(shapes, x + 0.5, y, z + 0.5);
                    // Lava inside or within half a block of the shape becomes air; from 0.5 to 2.5
                    // it becomes basalt, so no lava borders the opening.
                    if (d < 0.5) {
                        level.setBlock(at, Blocks.AIR.defaultBlockState(), 2);
                    } else if (d < 2.5) {
                        level.setBlock(at, Blocks.BASALT.defaultBlockState(), 2);
                    }
                }
            }
        }
    }

    /**
     * Column and heights of a shaft stair: the shaft is cleared from {@code shaftBottom} up, and the
     * treads run from just below {@code top} down to {@code floor}.
     */
    public record Plan(int x, int z, int top, int shaftBottom, int floor) {
    }

    /**
     * Clears a round shaft and winds a stair of tread wedges down it; lower selects bone treads
     * and a gapped bone rim, otherwise rooted dirt with hanging roots.
     */
    public static void build(WorldGenLevel level, Plan p, boolean lower, int phase) {
        BlockState tread = lower ? Blocks.BONE_BLOCK.defaultBlockState() : Blocks.ROOTED_DIRT.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        int r = Mth.ceil(RADIUS);

        // Clear the shaft.
        for (int y = p.shaftBottom(); y <= p.top() + 1; y++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dz * dz <= RADIUS * RADIUS) {
                        at.set(p.x() + dx, y, p.z() + dz);
                        if (!level.getBlockState(at).isAir()) {
                            level.setBlock(at, air, 2);
                        }
                    }
                }
            }
        }

        // One tread wedge per block of height, turning 30 degrees each step down from the top.
        int first = p.top() - 1;
        for (int y = first; y >= p.floor(); y--) {
            // Each step turns 30 degrees, so the stair repeats every 12 blocks (STEPS); each wedge
            // spans 50 degrees, overlapping the next by 20.
            double a = Math.toRadians((first - y + phase) * 30.0);
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    double d2 = dx * dx + dz * dz;
                    if (d2 > RADIUS * RADIUS || d2 < INNER * INNER) {
                        continue;
                    }
                    double off = Math.toDegrees(Math.atan2(dz, dx) - a);
                    // Wraps the negative remainder of % into 0..360 before comparing with the
                    // wedge width.
                    off = (off % 360 + 360) % 360;
                    if (off < TREAD_DEGREES) {
                        at.set(p.x() + dx, y, p.z() + dz);
                        // Fluids are replaced as well, so the treads stay walkable.
                        if (level.getBlockState(at).isAir() || !level.getFluidState(at).isEmpty()) {
                            level.setBlock(at, tread, 2);
                        }
                    }
                }
            }
        }
        // A glow lichen lamp every four blocks, on the wall opposite the tread.
        for (int y = p.top() - 2; y > p.floor(); y -= 4) {
            double a = Math.toRadians((first - y + phase) * 30.0 + 180);
            // Radius 4.1 puts the lamp just outside RADIUS 3.5, in the shaft wall.
            int wx = p.x() + (int) Math.round(Math.cos(a) * 4.1);
            int wz = p.z() + (int) Math.round(Math.sin(a) * 4.1);
            lichen(level, at.set(wx, y, wz), p.x(), p.z());
        }

        // A rim around the top of the shaft: bone blocks with gaps for a lower shaft, rooted dirt otherwise.
        for (int dx = -r - 2; dx <= r + 2; dx++) {
            for (int dz = -r - 2; dz <= r + 2; dz++) {
                double d2 = dx * dx + dz * dz;
                // Only the ring between RADIUS and 5.1 blocks from the axis, just outside the
                // cleared shaft.
                if (d2 <= RADIUS * RADIUS || d2 > 5.1 * 5.1) {
                    continue;
                }
                at.set(p.x() + dx, p.top() - 1, p.z() + dz);
                if (level.getBlockState(at).isSolid() && level.getBlockState(at.above()).isAir()) {
                    if (!lower) {
                        level.setBlock(at, Blocks.ROOTED_DIRT.defaultBlockState(), 2);
                    } else if (((dx * 7 + dz * 13) & 3) != 0) {
                        level.setBlock(at, Blocks.BONE_BLOCK.defaultBlockState(), 2);
                    }
                }
            }
        }

        // Hanging roots under the first ceiling below the top of an upper shaft.
        if (!lower) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    double d2 = dx * dx + dz * dz;
                    if (d2 > RADIUS * RADIUS || d2 < 2.3 * 2.3) {
                        continue;
                    }
                    // Searches at most seven blocks down and stops at the first air under a solid
                    // block.
                    for (int y = p.top() - 2; y >= p.top() - 8; y--) {
                        at.set(p.x() + dx, y, p.z() + dz);
                        if (level.getBlockState(at).isAir() && level.getBlockState(at.above()).isSolid()) {
                            level.setBlock(at, Blocks.HANGING_ROOTS.defaultBlockState(), 2);
                            break;
                        }
                    }
                }
            }
        }
    }

    /** Eight glow lichen lights around the wall of a room of the given radius, at height {@code y}. */
    static void roomLights(WorldGenLevel level, int cx, int y, int cz, int radius) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int k = 0; k < 8; k++) {
            double a = 2 * Math.PI * k / 8 + 0.3;
            // Searches from two blocks beyond the room radius inward to three within it, for air
            // where lichen can hang.
            for (int r = radius + 2; r >= radius - 3; r--) {
                at.set(cx + (int) Math.round(Math.cos(a) * r), y, cz + (int) Math.round(Math.sin(a) * r));
                if (!level.getBlockState(at).isAir()) {
                    continue;
                }
                if (lichen(level, at, cx, cz)) {
                    break;
                }
            }
        }
    }

    /** Replaces air and cave air in the {@code n} blocks upward from {@code (x, y, z)} with draught blocks. */
    static void draught(WorldGenLevel level, int x, int y, int z, int n) {
        BlockState d = ModR12uStrata.DRAUGHT.get().defaultBlockState();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int k = 0; k < n; k++) {
            if (level.getBlockState(at.set(x, y + k, z)).is(Blocks.AIR) || level.getBlockState(at).is(Blocks.CAVE_AIR)) {
                level.setBlock(at, d, 2);
            }
        }
    }

    /** The first air block above a solid one, searching down from {@code fromY}; {@link Integer#MIN_VALUE} if none. */
    static int floorBelow(WorldGenLevel level, int x, int fromY, int z, int depth) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int y = fromY; y > fromY - depth; y--) {
            if (level.getBlockState(at.set(x, y, z)).isAir() && level.getBlockState(at.set(x, y - 1, z)).isSolid()) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    static boolean lichen(WorldGenLevel level, BlockPos.MutableBlockPos at, int cx, int cz) {
        // Steps up to three blocks toward the centre to get out of a wall before giving up.
        for (int i = 0; i < 3 && !level.getBlockState(at).isAir(); i++) {
            at.move(Integer.signum(cx - at.getX()), 0, Integer.signum(cz - at.getZ()));
        }
        if (!level.getBlockState(at).isAir()) {
            return false;
        }
        for (Direction d : Direction.values()) {
            if (d == Direction.UP) {
                continue; // no lichen on ceilings
            }
            BlockPos wall = at.relative(d);
            // Lichen is placed only against a face sturdy toward it; the first such direction in
            // Direction.values() order wins.
            if (level.getBlockState(wall).isFaceSturdy(level, wall, d.getOpposite())) {
                level.setBlock(at, Blocks.GLOW_LICHEN.defaultBlockState().setValue(MultifaceBlock.getFaceProperty(d), true), 2);
                return true;
            }
        }
        return false;
    }
}
