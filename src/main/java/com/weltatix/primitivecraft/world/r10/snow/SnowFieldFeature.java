package com.weltatix.primitivecraft.world.r10.snow;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.tundra.ModR10Tundra;
import com.weltatix.primitivecraft.world.r10.tundra.TundraGen;
import com.mojang.serialization.Codec;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * Snow-laid surface. Each column gets a snow depth from its wind zone and the
 * surrounding relief: drifts gather in hollows and in the lee of higher
 * ground, while exposed fell ground is scoured down to scree.
 */
public class SnowFieldFeature extends Feature<SnowGen.Config> {

    /** Drift ceiling, in snow layers. */
    static final int MAX_LAYERS = 28;

    /**
     * The margins keep every neighbour lookup inside the arrays: 8 along X for ±4 and the -7 tail
     * reach, 5 along Z for ±4. W = 16 + 2 × 8, and D = 26.
     */
    private static final int PAD_X = 8, PAD_Z = 5, W = 28, D = 16 + PAD_Z * 2;

    public SnowFieldFeature(Codec<SnowGen.Config> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<SnowGen.Config> ctx) {
        if (!ModR10Snow.on(ModR10Snow.FIELD)) return false;
        long t0 = System.nanoTime();
        WorldGenLevel level = ctx.level();
        long seed = level.getSeed();
        int x0 = ctx.origin().getX() & ~15;
        int z0 = ctx.origin().getZ() & ~15;
        if (SnowGen.surfaceStructure(level, x0 >> 4, z0 >> 4)) return false;

        // Precompute soil height and obstacle height with a margin so the
        // drift shaping can look across chunk borders.
        int ax = x0 - PAD_X, az = z0 - PAD_Z;
        int[] soil = new int[W * D];
        int[] height = new int[W * D];
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int i = 0; i < W; i++) for (int j = 0; j < D; j++) {
            int x = ax + i, z = az + j;
            int s = SnowGen.soil(level, x, z);
            // The height of a tall obstacle only counts when something solid stands two above the
            // soil. Otherwise the column's height is just the soil.
            int top = level.getHeight(SnowGen.surface(level), x, z) - 1;
            BlockState up2 = level.getBlockState(p.set(x, s + 2, z));
            boolean tall = !up2.isAir() && !SnowGen.snow(up2) && !SnowGen.buriable(up2);
            soil[i * D + j] = s;
            height[i * D + j] = tall ? Math.max(s, top) : s;
        }

        Map<Holder<Biome>, Boolean> inside = new IdentityHashMap<>();
        boolean changed = false;
        for (int dx = 0; dx < 16; dx++) for (int dz = 0; dz < 16; dz++) {
            int x = x0 + dx, z = z0 + dz;
            int i = dx + PAD_X, j = dz + PAD_Z;
            int s = soil[i * D + j];
            // Columns within eight blocks of the world bottom are skipped.
            if (s <= level.getMinY() + 8) continue;

            // Only columns whose biome, sampled just above the ground, is in
            // the config.
            var biome = level.getBiome(p.set(x, s + 1, z));
            if (!inside.computeIfAbsent(biome, ctx.config()::in)) continue;

            BlockState ground = level.getBlockState(p.set(x, s, z));
            if (!SnowGen.ground(ground) || !level.getFluidState(p.set(x, s + 1, z)).isEmpty()) continue;
            BlockState above = level.getBlockState(p);
            // Current snow depth. It is the baseline, so an unchanged target writes nothing.
            int had = SnowGen.depth(level, x, s, z);
            // A real plant can't be buried in place (that strands it in the air
            // and kills it), so skip it outright. Dead brush and mushrooms are
            // small and still get buried.
            boolean plant = had == 0
                    && !above.isAir() && !SnowGen.snow(above);
            if (plant && !SnowGen.buriable(above)) continue;

            // Average a wider ring so a column sitting in a hollow collects
            // drift, not just the one right beside a bump.
            double ring = (soil[(i + 4) * D + j] + soil[(i - 4) * D + j]
                    + soil[i * D + j + 4] + soil[i * D + j - 4]) / 4.0;
            // Average the three upwind columns: higher ground upwind puts this
            // column in its lee.
            double up = (soil[(i - 1) * D + j] + soil[(i - 2) * D + j] + soil[(i - 3) * D + j]) / 3.0;
            double hollow = ring - s;      // >0 in a hollow
            double lee = up - s;           // >0 in the lee

            SnowGen.ZoneAt za = SnowGen.zone(seed, x, z);

            // Edge weight: full strength deep inside the zone, easing to zero
            // toward its border.
            double e = za.inside() >= 0.7 ? 1.0 : smooth(za.inside() / 0.7);
            int target = had;
            boolean scoured = false;
            switch (za.zone()) {
                case DRIFT -> {
                    // Dune noise plus extra in hollows and in the lee, scaled by
                    // the edge weight.
                    double dune = SnowGen.dune(seed, x, z);
                    double add = dune * 18.0
                            + Math.max(0, hollow) * 5.0
                            + Math.max(0, lee) * 3.0;
                    // A drift always has at least two layers, or more if more was already there.
                    // For example, dune = 0.5, hollow = 1, lee = 0 and e = 1 gives 2 + 14 = 16.
                    target = Math.max(had, 2) + (int) Math.round(e * add);
                }
                case FELL -> {
                    // Exposed ground away from hollows and lee is scoured bare.
                    boolean recessed = hollow < 0.8 && lee < 1.2;
                    if (recessed && e > 0.15) {
                        target = 0;
                        scoured = true;
                    }
                }
                default -> {
                    target = had;
                    // Elsewhere snow only gathers in clear hollows.
                    if (hollow > 1.0) target += (int) Math.round(Math.min(hollow, 3.0) * 2.0 * e);
                }
            }

            // Snow piles up in the lee of tall things upwind, less the further
            // away they stand.
            double tail = 0;
            for (int d = 1; d <= 7; d++) {
                // Upwind obstacle excess over head height, decaying linearly with distance: at d =
                // 1 it is worth 7/8, and at d = 7 it is worth 1/8.
                tail = Math.max(tail, (height[(i - d) * D + j] - s - 1) * (1.0 - d / 8.0));
            }
            if (tail > 0.25) {
                // Capped at a tail of 4, which gives 16 layers.
                target = Math.max(target, (int) Math.round(Math.min(tail, 4) * 4.0));
            }
            // Right in front of a tall face downwind the wind scoops the snow
            // away; drift zones keep a single layer.
            boolean scoop = height[(i + 1) * D + j] - s >= 3
                    || height[(i + 2) * D + j] - s >= 4;
            // The scoop is applied after the tail, so it beats the lee drift.
            if (scoop) target = Math.min(target, za.zone() == SnowGen.Zone.DRIFT ? 1 : 0);

            target = Math.max(0, Math.min(MAX_LAYERS, target));

            // A buriable plant is cleared before snow lands in its cell. With
            // too little snow to bury it, it stays unless the ground is scoured.
            if (plant) {
                // Under three layers the plant would show through, so it is kept. It is only
                // removed when the ground is being scoured anyway.
                if (target < 3) {
                    if (scoured) {
                        level.setBlock(p.set(x, s + 1, z), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
                        changed |= scree(level, seed, x, s, z, ground, false);
                    }
                    continue;
                }
                level.setBlock(p.set(x, s + 1, z), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
            }

            if (target != had) {
                // Skip cells where a snow layer couldn't survive.
                if (target > 0 && !net.minecraft.world.level.block.Blocks.SNOW.defaultBlockState()
                        .canSurvive(level, p.set(x, s + 1, z))) continue;
                // Occasional powder pocket deep in thick drift.
                boolean pocket = target >= 20 && Math.floorMod(TundraGen.hash(x, z, seed + 11L), 7L) == 0;
                SnowGen.setSnow(level, x, s, z, target, pocket);
                changed = true;
            }

            // Scree is only painted if the snow step did not skip this column.
            if (scoured) changed |= scree(level, seed, x, s, z, ground, true);
        }
        SnowGen.time("snow_field", System.nanoTime() - t0);
        return changed;
    }

    /**
     * Clamps to [0,1], then applies 3t² − 2t³.
     */
    static double smooth(double t) { t = Math.max(0, Math.min(1, t)); return t * t * (3 - 2 * t); }

    /** Paints scoured ground as rocky scree and, when heave is set, sometimes
     *  raises a loose stone on top. Reports whether anything was written. */
    static boolean scree(WorldGenLevel level, long seed, int x, int y, int z, BlockState ground, boolean heave) {
        double s = SnowGen.scree(seed, x, z);
        // A stable 0 to 999 value per column. It chooses flint (h < 22, about 2%), tuff, and heave
        // stones without consuming RNG.
        long h = Math.floorMod(TundraGen.hash(x, z, seed + 5L), 1000L);
        BlockState paint = s < 0.30
                ? (h < 22 ? ModWorld.FLINT_NODULES.get().defaultBlockState()
                        : net.minecraft.world.level.block.Blocks.GRAVEL.defaultBlockState())
                : s < 0.42 ? net.minecraft.world.level.block.Blocks.COARSE_DIRT.defaultBlockState()
                : s < 0.56 ? ModR10Tundra.LICHEN_TURF.get().defaultBlockState()
                : s < 0.70 ? net.minecraft.world.level.block.Blocks.COBBLESTONE.defaultBlockState()
                : s < 0.84 ? net.minecraft.world.level.block.Blocks.ANDESITE.defaultBlockState()
                : h % 3L == 0L ? net.minecraft.world.level.block.Blocks.TUFF.defaultBlockState()
                : net.minecraft.world.level.block.Blocks.STONE.defaultBlockState();
        BlockPos at = new BlockPos(x, y, z);
        boolean changed = false;
        // Only writes when the block differs, so the return value reflects real changes.
        if (!ground.is(paint.getBlock())) {
            level.setBlock(at, paint, 2);
            changed = true;
        }
        // Frost-heave stones on a sliver of the rocky flats (the lottery is a
        // cheap hash, not a fresh random source).
        if (heave && s > 0.56 && h % 31L == 0L && level.getBlockState(at.above()).isAir()) {
            level.setBlock(at.above(), (h % 2L == 0L
                    ? net.minecraft.world.level.block.Blocks.MOSSY_COBBLESTONE
                    : net.minecraft.world.level.block.Blocks.COBBLESTONE).defaultBlockState(), 2);
            changed = true;
        }
        return changed;
    }
}
