/*
 * Builds three surface landforms for world generation: a tilted rock boulder with scattered
 * fragments and a moss or lichen cover, an arc-shaped moraine ridge of gravel, cobble and stone,
 * and an ice-cored mound with a summit crater. The three features share static helpers that pick
 * heightmaps depending on whether the level is a WorldGenRegion, read the topmost floor block of a
 * column, test whether the column is dry, classify soil, choose a turf block and test for
 * replaceable space. Each feature first checks its origin column and returns false without writing
 * anything when that column is wet or not soil. Every block is set with flag 2.
 */
package com.weltatix.primitivecraft.world.r10.terrain;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

public final class TerrainLandforms {

    private TerrainLandforms() {}

    /**
     * Uses the worldgen heightmap variant when the level is a WorldGenRegion and the live one
     * otherwise; the ocean-floor heightmap ignores fluids, so it finds the solid ground under
     * water.
     */
    static Heightmap.Types floor(WorldGenLevel level) {
        return level instanceof WorldGenRegion
                ? Heightmap.Types.OCEAN_FLOOR_WG
                : Heightmap.Types.OCEAN_FLOOR;
    }

    /**
     * Same choice for the world-surface heightmap, which also counts non-solid blocks such as
     * water, so it sits above the floor wherever something covers the ground.
     */
    static Heightmap.Types surface(WorldGenLevel level) {
        return level instanceof WorldGenRegion
                ? Heightmap.Types.WORLD_SURFACE_WG
                : Heightmap.Types.WORLD_SURFACE;
    }

    /**
     * getHeight returns the first free Y above the column, so subtracting one gives the Y of the
     * topmost floor block: a floor block at 63 gives a height of 64 and a result of 63.
     */
    static int top(WorldGenLevel level, int x, int z) {
        return level.getHeight(floor(level), x, z) - 1;
    }

    // True when nothing (such as water) sits above the solid floor at this column.
    static boolean dry(WorldGenLevel level, int x, int z) {
        // With water from 61 to 64 over a floor block at 60, the surface height is 65 and the
        // floor height is 61, so the column is not dry.
        return level.getHeight(surface(level), x, z) == level.getHeight(floor(level), x, z);
    }

    /**
     * Accepts the ground a landform may stand on, including all overworld base stone, so bare rock
     * counts as soil while ice, leaves and other blocks do not.
     */
    static boolean soil(BlockState state) {
        return state.is(BlockTags.DIRT)
                || state.is(Blocks.GRASS_BLOCK)
                || state.is(Blocks.PODZOL)
                || state.is(Blocks.MOSS_BLOCK)
                || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.SAND)
                || state.is(ModWorld.PERMAFROST.get())
                || state.is(ModWorld.LOESS.get())
                || state.is(ModWorld.PEAT.get())
                || state.is(BlockTags.BASE_STONE_OVERWORLD);
    }

    /**
     * Keeps the existing cover when it is one of the listed surface blocks and otherwise returns
     * grass, so sand or stone under a mound gives it a grass top.
     */
    static BlockState turf(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK)
                || state.is(Blocks.MOSS_BLOCK)
                || state.is(Blocks.PODZOL)
                || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.MYCELIUM)
                ? state
                : Blocks.GRASS_BLOCK.defaultBlockState();
    }

    /**
     * Air, or a replaceable block that holds no fluid, so water and waterlogged plants are never
     * overwritten by the helpers that test this.
     */
    static boolean open(BlockState state) {
        return state.isAir() || (state.canBeReplaced() && state.getFluidState().isEmpty());
    }

    // During chunk generation, snaps the coordinate to the middle of its chunk.
    static int centre(WorldGenLevel level, int coord) {
        // Example: 37 & ~15 is 32, plus 8 gives 40; -5 & ~15 is -16, plus 8 gives -8. Outside
        // chunk generation the coordinate is returned unchanged.
        return level instanceof WorldGenRegion ? (coord & ~15) + 8 : coord;
    }

    /**
     * Samples eight points at 45-degree steps on a circle of radius r and fails as soon as one
     * point is wet or its floor differs from ground by more than tolerance.
     */
    static boolean flatAround(
            WorldGenLevel level,
            int x,
            int z,
            int r,
            int ground,
            int tolerance) {
        for (int a = 0; a < 8; a++) {
            double ang = a * Math.PI / 4.0D;
            // Offsets are rounded, so at r = 9 a diagonal point lands 6 blocks out on each axis (9
            // × 0.707 ≈ 6.36).
            int px = x + (int) Math.round(Math.cos(ang) * r);
            int pz = z + (int) Math.round(Math.sin(ang) * r);
            if (!dry(level, px, pz)
                    || Math.abs(top(level, px, pz) - ground) > tolerance) {
                return false;
            }
        }
        return true;
    }

    public static final class Boulder extends Feature<BoulderConfig> {
        public Boulder(Codec<BoulderConfig> codec) {
            super(codec);
        }

        @Override
        public boolean place(FeaturePlaceContext<BoulderConfig> context) {
            WorldGenLevel level = context.level();
            RandomSource random = context.random();
            BlockPos origin = context.origin();
            // The floor height of the origin column is used; the origin's own Y is ignored.
            int g = top(level, origin.getX(), origin.getZ());
            BlockState under = level.getBlockState(new BlockPos(origin.getX(), g, origin.getZ()));
            // Rejects a wet column, or a floor that is neither soil nor packed ice, before
            // anything is written.
            if (!dry(level, origin.getX(), origin.getZ())
                    || (!soil(under) && !under.is(Blocks.PACKED_ICE))) {
                return false;
            }

            BoulderConfig config = context.config();
            // Radius 3 with a draw of 0.5 gives r = 3.3; the vertical radius is then 60 to 85
            // percent of r and the second horizontal radius 75 to 115 percent.
            float r = config.radius().sample(random) + random.nextFloat() * 0.6F;
            float ry = r * (0.60F + random.nextFloat() * 0.25F);
            float rz = r * (0.75F + random.nextFloat() * 0.40F);
            // A half turn of rotation is enough because the ellipsoid is symmetric about its
            // centre.
            double tilt = random.nextDouble() * Math.PI;
            double cos = Math.cos(tilt);
            double sin = Math.sin(tilt);
            // One rock state is sampled at the origin and used for the body, the fragments and the
            // moss check below.
            BlockState rock = config.stateProvider().getState(level, random, origin);
            // Sink 0 lifts the centre by ry so the body rests on the floor, 0.5 puts it at g + 1,
            // and higher values bury it: ry = 2.5 with sink 0.2 gives round(1.5) = 2, so the
            // centre is at g + 3.
            BlockPos center = new BlockPos(
                    origin.getX(),
                    g + 1 + Math.round(ry * (1.0F - 2.0F * config.sink())),
                    origin.getZ());
            // The box uses the larger horizontal radius because the rotation can point either axis
            // along x or z.
            int ir = (int) Math.ceil(Math.max(r, rz));
            int iy = (int) Math.ceil(ry);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int dx = -ir; dx <= ir; dx++) {
                for (int dz = -ir; dz <= ir; dz++) {
                    // u and v are the column offset rotated into the ellipsoid's own axes.
                    double u = dx * cos + dz * sin;
                    double v = dz * cos - dx * sin;
                    for (int dy = -iy; dy <= iy; dy++) {
                        // d is the normalised ellipsoid distance; the limit is lowered by up to
                        // 0.08 per block so the surface comes out ragged.
                        double d = u * u / (r * r) + dy * dy / (ry * ry) + v * v / (rz * rz);
                        if (d > 1.0D - random.nextFloat() * 0.08D) {
                            continue;
                        }
                        pos.setWithOffset(center, dx, dy, dz);
                        BlockState here = level.getBlockState(pos);
                        // Bedrock and any block holding fluid are kept; ground and air inside the
                        // shape become rock.
                        if (!here.is(Blocks.BEDROCK) && here.getFluidState().isEmpty()) {
                            level.setBlock(pos, rock, 2);
                        }
                    }
                }
            }

            // Each fragment lands 1.5 to 4 blocks beyond the box edge and replaces the floor block
            // itself rather than sitting on it.
            for (int i = 0; i < config.pieces(); i++) {
                double a = random.nextDouble() * Math.PI * 2.0D;
                double far = ir + 1.5D + random.nextDouble() * 2.5D;
                int x = origin.getX() + (int) Math.round(Math.cos(a) * far);
                int z = origin.getZ() + (int) Math.round(Math.sin(a) * far);
                if (!dry(level, x, z)) {
                    continue;
                }
                int y = top(level, x, z);
                if (!soil(level.getBlockState(pos.set(x, y, z)))) {
                    continue;
                }
                level.setBlock(pos, rock, 2);
                // pos.move shifts pos up one block, so with 35 percent chance the second write
                // stacks rock on top of the fragment.
                if (random.nextFloat() < 0.35F
                        && open(level.getBlockState(pos.move(0, 1, 0)))) {
                    level.setBlock(pos, rock, 2);
                }
            }

            // About 30 percent of the box columns are tried; each scans down through air from one
            // block above the box, but never below the box's lowest Y.
            for (int dx = -ir; dx <= ir; dx++) {
                for (int dz = -ir; dz <= ir; dz++) {
                    if (random.nextFloat() > 0.30F) {
                        continue;
                    }
                    pos.setWithOffset(center, dx, iy + 1, dz);
                    while (pos.getY() > center.getY() - iy
                            && level.getBlockState(pos).isAir()) {
                        pos.move(0, -1, 0);
                    }
                    // Compares blocks rather than states, and places moss carpet with 60 percent
                    // chance or lichen otherwise only where the scan stopped on rock with air
                    // above.
                    if (level.getBlockState(pos).is(rock.getBlock())
                            && level.getBlockState(pos.above()).isAir()) {
                        level.setBlock(
                                pos.above(),
                                random.nextFloat() < 0.6F
                                        ? Blocks.MOSS_CARPET.defaultBlockState()
                                        : ModWorld.REINDEER_LICHEN.get().defaultBlockState(),
                                2);
                    }
                }
            }
            // Returns true once the origin checks pass, even if every block was skipped.
            return true;
        }
    }

    /**
     * The codec limits radius to 1 to 6, sink to 0 to 0.9, and pieces to 0 to 6 with a default of
     * 0 when the field is omitted.
     */
    public record BoulderConfig(
            BlockStateProvider stateProvider,
            IntProvider radius,
            float sink,
            int pieces)
            implements FeatureConfiguration {
        public static final Codec<BoulderConfig> CODEC = RecordCodecBuilder.create(
                i -> i.group(
                                BlockStateProvider.CODEC.fieldOf("state_provider")
                                        .forGetter(BoulderConfig::stateProvider),
                                IntProviders.codec(1, 6).fieldOf("radius")
                                        .forGetter(BoulderConfig::radius),
                                Codec.floatRange(0.0F, 0.9F).fieldOf("sink")
                                        .forGetter(BoulderConfig::sink),
                                Codec.intRange(0, 6).optionalFieldOf("pieces", 0)
                                        .forGetter(BoulderConfig::pieces))
                        .apply(i, BoulderConfig::new));
    }

    public static final class Moraine extends Feature<NoneFeatureConfiguration> {
        public Moraine(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            WorldGenLevel level = context.level();
            RandomSource random = context.random();
            int ox = centre(level, context.origin().getX());
            int oz = centre(level, context.origin().getZ());
            // Rejects a wet centre column or a non-soil floor there, returning false with nothing
            // written.
            if (!dry(level, ox, oz)
                    || !soil(level.getBlockState(new BlockPos(ox, top(level, ox, oz), oz)))) {
                return false;
            }

            // The ridge follows an arc whose centre lies behind the origin, opposite the facing direction.
            double arcRadius = 16.0D + random.nextDouble() * 10.0D;
            // facing points from the arc centre to the origin, so the origin sits on the middle of
            // the arc; span covers 70 to 120 degrees.
            double facing = random.nextDouble() * Math.PI * 2.0D;
            double span = Math.toRadians(70.0D + random.nextDouble() * 50.0D);
            double ccx = ox - Math.cos(facing) * arcRadius;
            double ccz = oz - Math.sin(facing) * arcRadius;
            // width is the half-thickness across the ridge, 4 to 6 blocks, and height its peak, 2
            // to 3.5 blocks.
            double width = 4.0D + random.nextDouble() * 2.0D;
            double height = 2.0D + random.nextDouble() * 1.5D;
            // Only columns within 22 blocks of the origin on each axis are scanned, so the ends of
            // a long, wide arc are cut off.
            int reach = 22;

            BlockState gravel = Blocks.GRAVEL.defaultBlockState();
            BlockState cobble = Blocks.COBBLESTONE.defaultBlockState();
            BlockState stone = random.nextBoolean()
                    ? Blocks.ANDESITE.defaultBlockState()
                    : Blocks.GRANITE.defaultBlockState();
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            boolean placed = false;
            for (int x = ox - reach; x <= ox + reach; x++) {
                for (int z = oz - reach; z <= oz + reach; z++) {
                    // The column's angle around the arc centre relative to facing, wrapped to
                    // -180..180 degrees, becomes a 0..1 position along the arc: with a 90-degree
                    // span, +27 degrees gives 0.8.
                    double ang = Mth.wrapDegrees(
                            Math.toDegrees(Math.atan2(z - ccz, x - ccx) - facing));
                    double along = ang / Math.toDegrees(span) + 0.5D;
                    if (along < 0.0D || along > 1.0D) {
                        continue;
                    }
                    // 0 on the arc line, 1 at the ridge's outer edge.
                    double d = Math.abs(Math.hypot(x - ccx, z - ccz) - arcRadius) / width;
                    if (d >= 1.0D || !dry(level, x, z)) {
                        continue;
                    }
                    // Tapers the first and last 22 percent of the arc; along = 0.11 gives 0.5, and
                    // smoothstep of 0.5 is 0.5.
                    double ends = Mth.smoothstep(Math.min(1.0D,
                            Math.min(along, 1.0D - along) / 0.22D));
                    // Quartic cross-section: d = 0.5 gives 0.5625, so height 3 at full ends rises
                    // round(1.69) = 2 blocks.
                    double profile = (1.0D - d * d) * (1.0D - d * d);
                    int rise = (int) Math.round(height * ends * profile);
                    if (rise <= 0) {
                        continue;
                    }
                    int g = top(level, x, z);
                    BlockState ground = level.getBlockState(pos.set(x, g, z));
                    if (!soil(ground)) {
                        continue;
                    }
                    // Columns at least 3 high get coarse dirt on top 30 percent of the time;
                    // others get the turf matching the ground.
                    BlockState cap = rise >= 3 && random.nextFloat() < 0.30F
                            ? Blocks.COARSE_DIRT.defaultBlockState()
                            : turf(ground);
                    for (int h = 1; h <= rise; h++) {
                        float r = random.nextFloat();
                        // Below the top block the mix is about 70 percent gravel, 20 percent
                        // cobble and 10 percent of the chosen stone.
                        BlockState s = h == rise
                                ? cap
                                : r < 0.70F ? gravel : r < 0.90F ? cobble : stone;
                        pos.set(x, g + h, z);
                        // Existing solid blocks inside the ridge are left in place, so a column
                        // can have gaps.
                        if (open(level.getBlockState(pos))) {
                            level.setBlock(pos, s, 2);
                        }
                    }
                    // Grass, moss or podzol under a raised column is now buried and becomes dirt.
                    if (ground.is(Blocks.GRASS_BLOCK)
                            || ground.is(Blocks.MOSS_BLOCK)
                            || ground.is(Blocks.PODZOL)) {
                        level.setBlock(pos.set(x, g, z), Blocks.DIRT.defaultBlockState(), 2);
                    }
                    // Set only after a column has had its rise checked and positive, gating both
                    // the erratic stones and the return value.
                    placed = true;
                }
            }

            // Between 1 and 3 stones go on the arc within the central 70 percent of the span,
            // skipping spots outside the scanned square; half of them get a second block one step
            // east or west.
            int stones = 1 + random.nextInt(3);
            for (int i = 0; i < stones && placed; i++) {
                double a = facing + (random.nextDouble() - 0.5D) * span * 0.70D;
                int x = (int) Math.floor(ccx + Math.cos(a) * arcRadius);
                int z = (int) Math.floor(ccz + Math.sin(a) * arcRadius);
                if (Math.abs(x - ox) > reach - 1 || Math.abs(z - oz) > reach - 1) {
                    continue;
                }
                int y = top(level, x, z) + 1;
                pos.set(x, y, z);
                if (open(level.getBlockState(pos))) {
                    level.setBlock(pos, stone, 2);
                    if (random.nextBoolean()) {
                        if (open(level.getBlockState(
                                pos.move(random.nextBoolean() ? 1 : -1, 0, 0)))) {
                            level.setBlock(pos, stone, 2);
                        }
                    }
                }
            }
            // False when no column was raised even though the origin checks passed.
            return placed;
        }
    }

    public static final class Pingo extends Feature<NoneFeatureConfiguration> {
        public Pingo(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            WorldGenLevel level = context.level();
            RandomSource random = context.random();
            // The centre is jittered by -2 to +2 around the snapped coordinate, and the radius is
            // 11 to 15.
            int cx = centre(level, context.origin().getX()) + random.nextInt(5) - 2;
            int cz = centre(level, context.origin().getZ()) + random.nextInt(5) - 2;
            int radius = 11 + random.nextInt(5);
            int ground = top(level, cx, cz);
            BlockState cover = level.getBlockState(new BlockPos(cx, ground, cz));
            // Radius 13 checks a ring at 11 blocks within 3 of the centre's floor and a ring at 6
            // blocks within 2; failing either returns false with nothing written.
            if (!dry(level, cx, cz) || !soil(cover)
                    || !flatAround(level, cx, cz, radius - 2, ground, 3)
                    || !flatAround(level, cx, cz, radius / 2, ground, 2)) {
                return false;
            }
            cover = turf(cover);
            // Height is 50 to 70 percent of the radius: 6.5 to 9.1 for radius 13.
            float height = radius * (0.50F + random.nextFloat() * 0.20F);
            BlockState ice = Blocks.PACKED_ICE.defaultBlockState();
            BlockState frozen = ModWorld.PERMAFROST.get().defaultBlockState();
            BlockState dirt = Blocks.DIRT.defaultBlockState();
            BlockState cracked = Blocks.COARSE_DIRT.defaultBlockState();

            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Columns outside the circle are skipped, and each column rises from its own
                    // floor so the mound follows the terrain.
                    double d = Math.sqrt(dx * dx + dz * dz) / radius;
                    if (d > 1.0D) {
                        continue;
                    }
                    int x = cx + dx;
                    int z = cz + dz;
                    if (!dry(level, x, z)) {
                        continue;
                    }
                    int g = top(level, x, z);
                    double bell = (1.0D - d * d) * (1.0D - d * d);
                    // The innermost part dips into an ice-filled crater at the summit.
                    boolean crater = d < 0.20D;
                    // The crater lowers the mound by 2.5 at the centre, easing to 0.5 at its rim:
                    // height 8 at d = 0 gives round(5.5) = 6, and at d = 0.1 gives round(7.84 -
                    // 1.5) = 6.
                    int rise = (int) Math.round(
                            height * bell - (crater ? 2.0D * (1.0D - d / 0.20D) + 0.5D : 0.0D));
                    for (int h = 1; h <= rise; h++) {
                        int fromTop = rise - h;
                        BlockState s;
                        // Counting down from the top: the crater's two top layers are ice;
                        // elsewhere the top layer is coarse dirt near the middle or the cover,
                        // then two layers of dirt, then an ice core inside d < 0.55 and permafrost
                        // outside it.
                        if (crater && fromTop <= 1) {
                            s = ice;
                        } else if (fromTop == 0) {
                            s = d < 0.30D ? cracked : cover;
                        } else if (fromTop <= 2) {
                            s = dirt;
                        } else {
                            s = d < 0.55D ? ice : frozen;
                        }
                        pos.set(x, g + h, z);
                        if (open(level.getBlockState(pos))) {
                            level.setBlock(pos, s, 2);
                        }
                    }
                    // The original floor becomes dirt only when it matches the cover block, so
                    // buried grass turns to dirt while other floors stay.
                    if (rise > 0) {
                        pos.set(x, g, z);
                        if (level.getBlockState(pos).is(cover.getBlock())) {
                            level.setBlock(pos, dirt, 2);
                        }
                    }
                }
            }
            // Returns true once the site checks pass, whether or not any block was written.
            return true;
        }
    }
}
