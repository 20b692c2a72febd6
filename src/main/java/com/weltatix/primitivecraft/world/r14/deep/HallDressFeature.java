package com.weltatix.primitivecraft.world.r14.deep;

import com.weltatix.primitivecraft.entity.r12u.depths.ModR12uDepths;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.depths.ModR10Depths;
import com.weltatix.primitivecraft.world.r10.hollows.HollowsGen;
import com.weltatix.primitivecraft.world.r10.warrens.GlowwormStrandBlock;
import com.weltatix.primitivecraft.world.r10.warrens.ModR10Warrens;
import com.weltatix.primitivecraft.world.r12u.strata.Strata;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Hall dressing: scans each deep hall's columns in the chunk for a floor..roof air gap and rolls one piece
 * per column (pointed dripstone, banded flowstone giants and columns, dripstone cones, glow-worm strands,
 * foxfire around the big pieces). Placement only ever writes onto air. */
public class HallDressFeature extends Feature<NoneFeatureConfiguration> {
    // Block update flag for every placement (send to clients).
    private static final int FLAGS = Block.UPDATE_CLIENTS;

    public HallDressFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!R14DeepConfig.on("hallSpeleothems")) return false;
        WorldGenLevel level = context.level();
        Strata strata = Strata.of(level);
        if (!strata.sealed()) return false;
        long timed = System.nanoTime();
        long seed = DeepHalls.seed(level.getLevel().getChunkSource().randomState());
        // Rounds the origin down to the chunk's minimum corner, so any origin in the chunk gives
        // the same corner; for example, -5 & ~15 is -16.
        int x0 = context.origin().getX() & ~15, z0 = context.origin().getZ() & ~15;
        // Seeded only from the world's deep-halls seed and the chunk corner, so a chunk dresses
        // the same way every time it generates, whatever origin was passed.
        RandomSource random = new XoroshiroRandomSource(seed ^ (long) x0 * 341873128712L ^ (long) z0 * 132897987541L ^ 0x5DE1E07L);
        int placed = 0;
        for (DeepHalls.Kind kind : DeepHalls.Kind.values()) {
            List<DeepHalls.Hall> halls = new ArrayList<>();
            // Collects every hall of this kind that reaches into the 16x16 chunk; the second list
            // is filled but not read here.
            DeepHalls.near(seed, kind, x0, z0, x0 + 15, z0 + 15, halls, new ArrayList<>());
            for (DeepHalls.Hall h : halls) placed += dress(level, strata, kind, h, x0, z0, random);
        }
        R14DeepStats.time("dress", timed);
        // Reports success only when at least one piece was laid, not per block.
        return placed > 0;
    }

    /** One hall within this chunk: find each column's floor and roof, then roll one piece per column.
     * Returns how many pieces were placed. */
    private int dress(WorldGenLevel level, Strata strata, DeepHalls.Kind kind, DeepHalls.Hall h,
                      int x0, int z0, RandomSource random) {
        boolean deep = kind == DeepHalls.Kind.DEPTHS;
        int base = DeepHalls.floor(strata, h);
        int placed = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x < x0 + 16; x++) {
            for (int z = z0; z < z0 + 16; z++) {
                double t2 = DeepHalls.radius2(h, x, z);
                // radius2 is treated as normalised squared distance, so values from 0.95 up are
                // the rim band and stay bare.
                if (t2 >= 0.95) continue; // skip the hall's outer rim
                int[] band = DeepHalls.band(strata, kind, x + 0.5, z + 0.5);
                // The scan top is the lower of one above the layer band and two above the hall's
                // nominal ceiling.
                int top = Math.min(band[1] + 1, base + h.height() + 2);
                int roof = roof(level, p, x, z, top, Math.max(band[0], base - 8));
                if (roof == Integer.MIN_VALUE) continue;
                // The floor scan starts two below the band bottom, but never more than eight below
                // the hall floor.
                int floor = floor(level, p, x, z, Math.max(band[0] - 2, base - 8), roof);
                if (floor == Integer.MIN_VALUE) continue;
                // The biome is sampled at mid-gap, so a column straddling a biome edge follows its
                // centre.
                if (!inLayer(level, kind, x, (floor + roof) / 2, z)) continue; // only inside the layer's biome
                // Both ends count; a floor of 10 and a roof of 13 give a gap of 4.
                int gap = roof - floor + 1;
                // A gap of at least 4 keeps every nextInt bound in column() positive, e.g. gap/3
                // is at least 1.
                if (gap < 4) continue;
                placed += column(level, kind, deep, x, z, floor, roof, gap, t2, random);
            }
        }
        return placed;
    }

    /** Whether the given cell lies in the biome of the hall kind's layer. */
    private static boolean inLayer(WorldGenLevel level, DeepHalls.Kind kind, int x, int y, int z) {
        Holder<Biome> biome = level.getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z));
        return kind == DeepHalls.Kind.WARRENS ? biome.is(ModWorld.IS_DEN_WARRENS)
            : DeepHallCarver.depthsBiome(biome);
    }

    /** Scanning down from top, the first air cell directly under a solid block. */
    private static int roof(WorldGenLevel level, BlockPos.MutableBlockPos p, int x, int z, int top, int bottom) {
        for (int y = top; y > bottom; y--) {
            // A roof is an air cell with a solid block directly above it.
            if (level.getBlockState(p.set(x, y, z)).isAir() && solid(level, p.set(x, y + 1, z))) return y;
        }
        return Integer.MIN_VALUE;
    }

    /** Scanning up, the first air cell on solid ground; it only counts if the air runs unbroken up to the
     * roof. */
    private static int floor(WorldGenLevel level, BlockPos.MutableBlockPos p, int x, int z, int bottom, int roof) {
        for (int y = bottom; y <= roof; y++) {
            if (level.getBlockState(p.set(x, y, z)).isAir() && solid(level, p.set(x, y - 1, z))) {
                for (int k = y; k <= roof; k++) {
                    // Any non-air cell between the candidate floor and the roof rejects the whole
                    // column rather than trying a higher floor.
                    if (!level.getBlockState(p.set(x, k, z)).isAir()) return Integer.MIN_VALUE;
                }
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    private static boolean solid(WorldGenLevel level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        // Fluids and partial shapes don't count as solid, so water or slabs never anchor a piece.
        return !s.isAir() && s.getFluidState().isEmpty() && s.isCollisionShapeFullBlock(level, p);
    }

    private int column(WorldGenLevel level, DeepHalls.Kind kind, boolean deep,
                       int x, int z, int floor, int roof, int gap, double t2, RandomSource random) {
        // One roll picks the piece: the thresholds are cumulative. If a gate such as gap >= 16
        // fails, the roll falls through to the next, more common piece.
        float r = random.nextFloat();
        if (deep) {
            // Depths: rare banded giants and columns, then common pointed dripstone.
            if (r < 0.0026f) return giantStalagmite(level, x, floor, z,
                Math.min(gap - 5, 8 + random.nextInt(21)), 2 + random.nextInt(4), random); // up to 28 tall
            // Requiring gap >= 16 makes gap/2 at least 8, so the length always passes the < 5
            // check.
            if (r < 0.0046f && gap >= 16) return giantStalactite(level, x, roof, z,
                Math.min(gap / 2, 6 + random.nextInt(13)), 2 + random.nextInt(3), random); // up to 18 long
            // Pillars are kept away from the hall edge (t2 < 0.7) and out of very tall gaps.
            if (r < 0.0062f && gap <= 44 && t2 < 0.7) return column(level, x, floor, roof, z,
                2 + random.nextInt(4), true, random); // floor-to-roof pillar
            if (r < 0.085f) return stalactite(level, x, roof, z, 1 + random.nextInt(Math.min(6, gap / 3)),
                random.nextFloat() < 0.2f);
            // gap/4 + 1 is at least 2, so the stalagmite can be 1 or 2 long even in the smallest
            // gap.
            if (r < 0.125f) return stalagmite(level, x, floor, z, 1 + random.nextInt(Math.min(4, gap / 4 + 1)));
            return 0;
        }
        // Warrens: rare cones and pillars, then pointed dripstone, then glow-worm strands.
        if (r < 0.0045f && gap >= 8) return dripstoneCone(level, x, floor, z,
            Math.min(gap - 3, 3 + random.nextInt(6)), random);
        if (r < 0.0075f && gap <= 14) return column(level, x, floor, roof, z, 1, false, random);
        if (r < 0.11f) return stalactite(level, x, roof, z, 1 + random.nextInt(Math.min(5, gap / 3)),
            random.nextFloat() < 0.16f); // crack also gated in stalactite()
        if (r < 0.16f) return stalagmite(level, x, floor, z, 1 + random.nextInt(Math.min(3, gap / 4 + 1)));
        // gap >= 6 leaves at least 2 for gap - 4, keeping a strand clear of the floor.
        if (r < 0.26f && gap >= 6) return glowworms(level, x, roof, z,
            Math.min(gap - 4, 1 + random.nextInt(3)));
        return 0;
    }

    private static BlockState drip(Direction tip, DripstoneThickness thickness) {
        return Blocks.POINTED_DRIPSTONE.defaultBlockState()
            .setValue(PointedDripstoneBlock.TIP_DIRECTION, tip)
            .setValue(PointedDripstoneBlock.THICKNESS, thickness);
    }

    /** Thickness by distance from the point: tip, frustum, then middle down to a base at the root. */
    static DripstoneThickness thickness(int i, int len) {
        // For len 4, i = 0..3 gives BASE, MIDDLE, FRUSTUM, TIP. For len 2, it gives FRUSTUM, TIP.
        // For len 1, it gives just TIP.
        int fromTip = len - 1 - i; // distance to the point
        if (fromTip == 0) return DripstoneThickness.TIP;
        if (fromTip == 1) return DripstoneThickness.FRUSTUM;
        return i == 0 ? DripstoneThickness.BASE : DripstoneThickness.MIDDLE;
    }

    /** Pointed dripstone hung from the solid roof, cut short where a cell or the one below it isn't air.
     * With crack and `fallingStalactites` on, the anchor block becomes a shaky stalactite. */
    int stalactite(WorldGenLevel level, int x, int roof, int z, int len, boolean crack) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, roof + 1, z);
        if (!solid(level, p)) return 0;
        for (int i = 0; i < len; i++) {
            // The cell below must also be air, so the tip never touches another block; the length
            // shrinks to the clear run.
            if (!level.getBlockState(p.set(x, roof - i, z)).isAir()
                || !level.getBlockState(p.set(x, roof - i - 1, z)).isAir()) {
                len = i;
                break;
            }
        }
        if (len <= 0) return 0;
        // The anchor is swapped only after a non-empty run is confirmed, so no shaky block is left
        // hanging bare.
        if (crack && R14DeepConfig.on("fallingStalactites")) {
            level.setBlock(p.set(x, roof + 1, z), ModR14Deep.SHAKY_STALACTITE.get().defaultBlockState(), FLAGS);
        }
        for (int i = 0; i < len; i++) {
            level.setBlock(p.set(x, roof - i, z), drip(Direction.DOWN, thickness(i, len)), FLAGS);
        }
        return 1;
    }

    int stalagmite(WorldGenLevel level, int x, int floor, int z, int len) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, floor - 1, z);
        if (!solid(level, p)) return 0;
        for (int i = 0; i < len; i++) {
            if (!level.getBlockState(p.set(x, floor + i, z)).isAir()
                || !level.getBlockState(p.set(x, floor + i + 1, z)).isAir()) {
                len = i;
                break;
            }
        }
        if (len <= 0) return 0;
        for (int i = 0; i < len; i++) {
            level.setBlock(p.set(x, floor + i, z), drip(Direction.UP, thickness(i, len)), FLAGS);
        }
        return 1;
    }

    /** Banded flowstone: two of every seven layers are iron flowstone, phased by the salt. */
    private static BlockState band(int y, long salt) {
        // floorMod keeps negative y in 0..6. With y = -3 and salt & 7 = 1, k is 5, giving plain
        // flowstone.
        int k = Math.floorMod(y + (int) (salt & 7), 7);
        return k < 2 ? ModR10Depths.IRON_FLOWSTONE.get().defaultBlockState()
            : ModR10Depths.FLOWSTONE.get().defaultBlockState();
    }

    /** Placement that never erodes real geology: write only onto air. */
    private static void fill(WorldGenLevel level, BlockPos p, BlockState state) {
        if (level.getBlockState(p).isAir()) level.setBlock(p, state, FLAGS);
    }

    /** A noisy-rim disk at height y, every cell through fill-empty. */
    private static void disk(WorldGenLevel level, int cx, int y, int cz, double r, BlockState state, long salt) {
        int ri = Mth.ceil(r);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -ri; dx <= ri; dx++) {
            for (int dz = -ri; dz <= ri; dz++) {
                // The noise scales the disk radius per cell by 0.85 + 0.3 * noise, roughening the
                // rim. The same salt keeps the wobble consistent through one piece.
                double wob = 0.85 + 0.3 * HollowsGen.noise(cx + dx, y, cz + dz, 3, salt);
                if (dx * dx + dz * dz <= r * r * wob * wob) fill(level, p.set(cx + dx, y, cz + dz), state);
            }
        }
    }

    /** Banded giant stalagmite: root melds downward, the taper is banded flowstone, the crown is pointed
     * dripstone; foxfire is scattered around the base. Returns 1 when laid. */
    int giantStalagmite(WorldGenLevel level, int x, int floor, int z, int height, int radius, RandomSource random) {
        if (height < 6) return 0;
        long salt = random.nextLong();
        // Four root layers below the floor fill only air, so they plug hollows under the base
        // without replacing stone.
        for (int y = floor - 1; y >= floor - 4; y--) {
            disk(level, x, y, z, radius + 0.5, band(y, salt), salt);
        }
        for (int i = 0; i < height; i++) {
            // With radius 2 and height 10, r is 2.5 at i = 0 and about 1.34 at i = 5.
            double r = (radius + 0.5) * Math.pow(1.0 - (double) i / height, 0.9);
            // Below half a block, the disk would place nothing, so the taper ends here.
            if (r < 0.5) break;
            disk(level, x, floor + i, z, r, band(floor + i, salt), salt);
        }
        // The crown sits at floor + height. If the taper stopped lower, the cell below is air, and
        // stalagmite() places nothing.
        stalagmite(level, x, floor + height, z, 1 + random.nextInt(3)); // dripstone crown
        foxfire(level, x, floor, z, radius + 2, random);
        return 1;
    }

    /** Banded giant stalactite hung from the roof, tapering down to a pointed dripstone tip. */
    int giantStalactite(WorldGenLevel level, int x, int roof, int z, int length, int radius, RandomSource random) {
        if (length < 5) return 0;
        long salt = random.nextLong();
        for (int y = roof + 1; y <= roof + 3; y++) {
            disk(level, x, y, z, radius + 0.5, band(y, salt), salt); // rooting melds up into the ceiling
        }
        for (int i = 0; i < length; i++) {
            // The exponent 1.1 thins the hanging taper a little faster than the stalagmite's 0.9.
            double r = (radius + 0.5) * Math.pow(1.0 - (double) i / length, 1.1);
            if (r < 0.5) break;
            disk(level, x, roof - i, z, r, band(roof - i, salt), salt);
        }
        // The tip hangs from below the taper's last row. stalactite() needs a solid block above
        // it, or it places nothing.
        stalactite(level, x, roof - length, z, 1 + random.nextInt(3), false);
        return 1;
    }

    int column(WorldGenLevel level, int x, int floor, int roof, int z, int radius, boolean banded,
               RandomSource random) {
        long salt = random.nextLong();
        int h = roof - floor + 1;
        BlockState plain = Blocks.DRIPSTONE_BLOCK.defaultBlockState();
        for (int y = floor - 2; y <= roof + 2; y++) { // reaches two blocks into floor and ceiling
            // s runs 0 at the floor to 1 at the roof and is clamped for the two extra rows at each
            // end, which keep full width.
            double s = Mth.clamp((double) (y - floor) / Math.max(1, h - 1), 0, 1);
            // For radius 2, the disk radius is 2.5 at the ends and 1.375 at mid-height.
            double waist = 0.55 + 0.45 * Math.abs(s * 2 - 1); // narrowest at mid-height, flaring at both ends
            // The floor of 0.6 keeps at least the centre cell at every height.
            disk(level, x, y, z, Math.max(0.6, (radius + 0.5) * waist), banded ? band(y, salt) : plain, salt);
        }
        if (banded) foxfire(level, x, floor, z, radius + 2, random);
        return 1;
    }

    int dripstoneCone(WorldGenLevel level, int x, int floor, int z, int height, RandomSource random) {
        long salt = random.nextLong();
        BlockState stone = Blocks.DRIPSTONE_BLOCK.defaultBlockState();
        // Cones of height 6 or more get a radius-2 base; shorter ones get radius 1.
        int radius = height >= 6 ? 2 : 1;
        disk(level, x, floor - 1, z, radius + 0.5, stone, salt);
        for (int i = 0; i < height; i++) {
            double r = (radius + 0.5) * (1.0 - (double) i / height);
            disk(level, x, floor + i, z, Math.max(0.5, r), stone, salt);
        }
        stalagmite(level, x, floor + height, z, 1 + random.nextInt(2));
        return 1;
    }

    private void foxfire(WorldGenLevel level, int x, int floor, int z, int reach, RandomSource random) {
        BlockState foxfire = ModR12uDepths.FOXFIRE_MUSHROOMS.get().defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 6; i++) {
            // Each offset falls in -reach..reach inclusive.
            int dx = random.nextInt(reach * 2 + 1) - reach, dz = random.nextInt(reach * 2 + 1) - reach;
            for (int dy = 2; dy >= -2; dy--) { // first air-on-solid cell from two above to two below the floor
                p.set(x + dx, floor + dy, z + dz);
                // canSurvive is checked too, so a spot that is air on solid can still be refused
                // by the mushroom's own rule.
                if (level.getBlockState(p).isAir() && solid(level, p.below()) && foxfire.canSurvive(level, p)) {
                    level.setBlock(p, foxfire, FLAGS);
                    break;
                }
            }
        }
    }

    /** Glow-worm strands hung from the solid roof, stopping at the first non-air cell; the last one of the
     * full length is marked as the tip. */
    int glowworms(WorldGenLevel level, int x, int roof, int z, int len) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, roof + 1, z);
        if (!solid(level, p)) return 0;
        BlockState strand = ModR10Warrens.GLOWWORM_STRAND.get().defaultBlockState();
        int n = 0;
        for (int i = 0; i < len; i++) {
            p.set(x, roof - i, z);
            if (!level.getBlockState(p).isAir()) break;
            // Only a strand at index len - 1 is a tip; a run cut short by a non-air cell ends
            // without one.
            level.setBlock(p, strand.setValue(GlowwormStrandBlock.TIP, i == len - 1), FLAGS);
            n++;
        }
        // Counts the strand run as one piece, however many blocks it has.
        return n > 0 ? 1 : 0;
    }
}
