/*
 * Builds a packed-ice arch across a spot near the chunk centre, only while the landmark switch is
 * on. The feature entry point samples the span from the config, times the run and hands off to
 * arch. That method rejects sites near structures, out of reach, wet at either foot or with feet
 * more than 4 apart. It then sweeps spheres of ice along a curve, fills under the feet, drifts
 * snow beside them and finally hangs icicles from the crown point recorded during the sweep, which
 * is why the icicles must come last.
 */
package com.weltatix.primitivecraft.world.r10.snow;

import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.world.r10.tundra.TundraGen;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * The Glacier Arch: a spanning arch of packed ice with a mostly blue ice core,
 * at most 13 blocks high, with deep snow drifted beside its feet and icicles
 * hanging under the crown. Only placed when the landmark switch is on.
 */
public class SnowIceArchFeature extends Feature<SnowGen.Config> {

    public SnowIceArchFeature(Codec<SnowGen.Config> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<SnowGen.Config> context) {
        if (!ModR10Snow.on(ModR10Snow.LANDMARKS)) return false;
        long t0 = System.nanoTime();
        RandomSource random = context.random();
        boolean placed = arch(context.level(), random,
                SnowGen.chunkCentre(context.origin(), random, 2),
                context.config().sample(random));
        SnowGen.time("snow_ice_arch", System.nanoTime() - t0);
        return placed;
    }

    /**
     * Returns false only from the site checks; once any block has been set it returns true.
     */
    public static boolean arch(WorldGenLevel level, RandomSource random, BlockPos c, int span) {
        Direction.Axis axis = random.nextBoolean() ? Direction.Axis.X : Direction.Axis.Z; // span axis
        // Exactly one of sx and sz is 1, so multiplying an offset by them moves it along the span
        // axis only.
        int sx = axis == Direction.Axis.X ? 1 : 0;
        int sz = 1 - sx;
        double half = span / 2.0;
        // For span 9, half is 4.5 and reach is 5 + 4 = 9; only two opposite corners of that square
        // are checked for reach.
        int reach = (int) Math.ceil(half) + 4;
        if (SnowGen.nearStructure(level, c.getX(), c.getZ(), reach)) return false;
        if (!SnowGen.inReach(level, c.getX() - reach, c.getZ() - reach)
                || !SnowGen.inReach(level, c.getX() + reach, c.getZ() + reach)) return false;

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int[] feet = new int[2];
        for (int i = 0; i < 2; i++) {
            int fx = c.getX() + (int) Math.round((i == 0 ? -half : half) * sx);
            int fz = c.getZ() + (int) Math.round((i == 0 ? -half : half) * sz);
            feet[i] = SnowGen.soil(level, fx, fz);
            if (!level.getFluidState(p.set(fx, feet[i] + 1, fz)).isEmpty()) return false;
        }
        // The arch springs from the lower foot, so the higher foot's spheres may cut into its
        // soil, since ground blocks count as replaceable below.
        if (Math.abs(feet[0] - feet[1]) > 4) return false;
        int base = Math.min(feet[0], feet[1]);
        // Height is 60–75% of the span, capped at 13: span 12 with a draw of 0.1 gives round(8.4)
        // = 8, and any span of 18 or more reaches the cap.
        int height = Math.min(13, (int) Math.round(span * (0.6 + random.nextDouble() * 0.15)));

        BlockState packed = Blocks.PACKED_ICE.defaultBlockState();
        BlockState blue = Blocks.BLUE_ICE.defaultBlockState();
        long seed = level.getSeed();
        int[] crown = null;
        // Steps of 0.5/span give about 2 × span + 1 samples (span 10: step 0.05, 21 samples); the
        // 1.0001 bound keeps the t = 1 end despite floating-point drift.
        for (double t = 0; t <= 1.0001; t += 0.5 / span) {
            double along = -half + span * t;
            // Springing at base, peak at t = 0.5; fuller-shouldered than a plain sine.
            double cy = base + height * Math.pow(Math.sin(Math.PI * t), 0.75);
            double r = 2.6 - 1.1 * Math.sin(Math.PI * t); // 2.6 at the abutments, ~1.5 at the apex
            int ax = c.getX() + (int) Math.round(along * sx);
            int az = c.getZ() + (int) Math.round(along * sz);
            int ri = (int) Math.ceil(r);
            for (int dx = -ri; dx <= ri; dx++) {
                for (int dy = -ri; dy <= ri; dy++) {
                    for (int dz = -ri; dz <= ri; dz++) {
                        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                        if (d > r) continue;
                        int x = ax + dx;
                        int y = (int) Math.round(cy) + dy;
                        int z = az + dz;
                        BlockState there = level.getBlockState(p.set(x, y, z));
                        // Solid blocks other than ground, snow and buriable ones are left standing
                        // inside the arch.
                        if (!(there.isAir() || SnowGen.snow(there)
                                || SnowGen.buriable(there) || SnowGen.ground(there))) continue;
                        // Core cells lie more than 1.2 inside the sphere surface; the hash mod 5
                        // leaves about one core cell in five as packed ice.
                        boolean core = d < r - 1.2 && Math.floorMod(TundraGen.hash(x, y * 31 + z, seed), 5L) != 0;
                        level.setBlock(p, core ? blue : packed, 2);
                    }
                }
            }
            // The window 0.52/span is wider than the step, so one or two samples near the midpoint
            // may match and the later wins; if none match, the first sample past the midpoint is
            // used.
            if (Math.abs(t - 0.5) < 0.26 / span || (crown == null && t >= 0.5)) {
                crown = new int[] {ax, (int) Math.round(cy - r), az}; // underside of the keystone
            }
        }

        // Footing: fill each foot with packed ice up to the base level, and
        // drift deep snow three blocks off to the side of it.
        for (int i = 0; i < 2; i++) {
            int fx = c.getX() + (int) Math.round((i == 0 ? -half : half) * sx);
            int fz = c.getZ() + (int) Math.round((i == 0 ? -half : half) * sz);
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // The test dx² + dz² ≤ 5 keeps a 21-cell disc, the 5×5 square without its
                    // corners.
                    if (dx * dx + dz * dz > 5) continue;
                    int s = SnowGen.soil(level, fx + dx, fz + dz);
                    // Runs only where soil lies below base, so it props up the higher foot's
                    // surroundings no further than base.
                    for (int y = s + 1; y <= base; y++) level.setBlock(p.set(fx + dx, y, fz + dz), packed, 2);
                    // Snow drift beside the foot, across the span axis.
                    int top = SnowGen.soil(level, fx + dx + 3 * sz, fz + dz + 3 * sx);
                    BlockState over = level.getBlockState(p.set(fx + dx + 3 * sz, top + 1, fz + dz + 3 * sx));
                    if ((over.isAir() || SnowGen.snow(over))
                            && SnowGen.ground(level.getBlockState(p.set(fx + dx + 3 * sz, top, fz + dz + 3 * sx)))) {
                        SnowGen.setSnow(level, fx + dx + 3 * sz, top, fz + dz + 3 * sx, 6 + random.nextInt(6), false);
                    }
                }
            }
        }

        // Icicles hang at the crown: centre row plus flankers along the span.
        if (crown != null) {
            for (int i = 0; i < 4; i++) {
                // The first icicle sits at the crown itself; the other three move −2 to 2 along
                // the span axis only.
                int x = crown[0] + (i == 0 ? 0 : random.nextInt(5) - 2) * sx;
                int z = crown[2] + (i == 0 ? 0 : random.nextInt(5) - 2) * sz;
                int y = base + height + 4;
                // Starts above the crest and scans down to the first ice, then down through it to
                // air; if either scan reaches base, the y > base + 2 test drops that icicle.
                while (y > base && !level.getBlockState(p.set(x, y, z)).is(Blocks.PACKED_ICE)
                        && !level.getBlockState(p).is(Blocks.BLUE_ICE)) {
                    y--; // scan down to the ice
                }
                while (y > base && !level.getBlockState(p.set(x, y, z)).isAir()) y--; // then through it to the air below
                if (y > base + 2) hang(level, x, y, z, 2 + random.nextInt(3), base);
            }
        }
        return true;
    }

    /** A hanging icicle downward from top, capped with frustum/tip, stopping above ground. */
    static void hang(WorldGenLevel level, int x, int top, int z, int len, int ground) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int n = 0;
        while (n < len && level.getBlockState(p.set(x, top - n, z)).isAir() && top - n > ground + 2) n++;
        for (int k = 0; k < n; k++) {
            // From the top: n = 4 gives BASE, MIDDLE, FRUSTUM, TIP; n = 2 gives FRUSTUM, TIP; n =
            // 1 gives only TIP.
            DripstoneThickness thick = k == n - 1 ? DripstoneThickness.TIP
                    : k == n - 2 ? DripstoneThickness.FRUSTUM
                    : k == 0 && n > 3 ? DripstoneThickness.BASE : DripstoneThickness.MIDDLE;
            level.setBlock(p.set(x, top - k, z),
                    ModCaveWorld.ICICLE.get().defaultBlockState()
                            .setValue(BlockStateProperties.VERTICAL_DIRECTION, Direction.DOWN)
                            .setValue(BlockStateProperties.DRIPSTONE_THICKNESS, thick), 2);
        }
    }
}
