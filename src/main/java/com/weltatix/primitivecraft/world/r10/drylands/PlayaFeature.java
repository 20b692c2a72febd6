package com.weltatix.primitivecraft.world.r10.drylands;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A flat, nearly rimless salt pan: a clay-backed floor, cracked into a packed-mud
 * mosaic at its heart and coated in crust at its edges, set at the lowest ground
 * level of its footprint.
 */
public class PlayaFeature extends Feature<NoneFeatureConfiguration> {

    public PlayaFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        // Returns false without touching the world when playas are switched off, so the feature
        // counts as not placed.
        if (!ModR10Drylands.PLAYAS.getAsBoolean()) return false;
        BlockPos origin = ctx.origin();
        // Chunk coordinates come from the block origin shifted right by 4, one chunk per 16
        // blocks; a pan is never laid in a chunk flagged as holding a surface structure.
        if (DrylandsGen.surfaceStructure(ctx.level(), origin.getX() >> 4, origin.getZ() >> 4)) {
            return false;
        }
        return playa(ctx.level(), origin, ctx.random());
    }

    /** Carves one playa around {@code origin}; {@code false} when the ground is wrong. */
    public static boolean playa(WorldGenLevel level, BlockPos origin, RandomSource random) {
        // Radius is 6 to 12 inclusive; the carve loop scans out to the largest lobed radius in
        // each direction.
        int radius = 6 + random.nextInt(7);

        // Footprint ground check: the pan must be flat and dry — salt lakes do not form
        // on valley walls or inside other lakes and rivers.
        int minGround = Integer.MAX_VALUE;
        int maxGround = Integer.MIN_VALUE;
        // Twelve spokes 30 degrees apart, each sampled at 60% of the radius and one block past the
        // rim, give 24 probe columns. Any wet probe rejects the whole pan.
        for (int i = 0; i < 12; i++) {
            double angle = Math.PI * i / 6.0;
            for (double r : new double[]{radius * 0.6, radius + 1.0}) {
                int x = origin.getX() + (int) Math.round(Math.cos(angle) * r);
                int z = origin.getZ() + (int) Math.round(Math.sin(angle) * r);
                if (DrylandsGen.wet(level, x, z)) return false;
                int ground = DrylandsGen.ground(level, x, z);
                minGround = Math.min(minGround, ground);
                maxGround = Math.max(maxGround, ground);
            }
        }
        // More than 4 blocks of relief across the probes means sloping ground, so nothing is
        // placed.
        if (maxGround - minGround > 4) return false;
        // Base on the lowest sampled ground — almost everything sits above it, so little fill.
        int playaY = minGround;

        int lobes = 6;
        double[] phase = new double[lobes];
        for (int i = 0; i < phase.length; i++) phase[i] = random.nextDouble() * Math.PI * 2;
        long ventSeed = random.nextLong();
        BlockState expanded = ModR10Drylands.PLAYA_CRUST.get().defaultBlockState();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        boolean any = false;

        int reach = (int) Math.ceil(radius * 1.32);
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double angle = Math.atan2(dz, dx);
                double shape = 1.0
                        + 0.16 * Math.sin(angle * 2 + phase[0])
                        + 0.10 * Math.sin(angle * 3 + phase[1])
                        + 0.06 * Math.sin(angle * 5 + phase[2]);
                // Distance is normalised against a lobed radius: the shape factor stays between
                // 0.68 and 1.32, so the edge wobbles around the base circle.
                double dist = Math.sqrt((double) dx * dx + (double) dz * dz) / (radius * shape);
                if (dist > 1.0) continue;
                int x = origin.getX() + dx, z = origin.getZ() + dz;
                if (DrylandsGen.wet(level, x, z)) continue;
                int ground = DrylandsGen.ground(level, x, z);
                // Columns far below or above the pan level are skipped, which leaves holes rather
                // than deep fill or tall cuts.
                if (ground < playaY - 2 || ground > playaY + 3) continue;
                long h = DrylandsGen.hash(x, z, ventSeed);

                // The thin rim is gapped, so the margin reads as peeling crust rather
                // than an even edge.
                boolean rim = dist > 0.82;
                // Half of rim cells, those whose low three hash bits are 0 to 3, are skipped; the
                // hash depends only on position and seed, so the gaps are stable.
                if (rim && (h & 7L) < 4L) continue;

                // Strip stray sand/sandstone and plants above the pan level, fill the
                // floor upward with clay, and clear one plant above the pan.
                for (int y = ground; y > playaY; y--) {
                    BlockState state = level.getBlockState(m.set(x, y, z));
                    if (state.is(BlockTags.SAND) || DrylandsGen.replaceable(state)
                            || state.is(Blocks.SANDSTONE)) {
                        level.setBlock(m, Blocks.AIR.defaultBlockState(), 2);
                    }
                }
                // This runs only when ground is below the pan level, filling the gap with clay up
                // to just beneath the surface block.
                for (int y = ground + 1; y < playaY; y++) {
                    level.setBlock(m.set(x, y, z), Blocks.CLAY.defaultBlockState(), 2);
                }
                BlockState above = level.getBlockState(m.set(x, playaY + 1, z));
                if (!above.isAir() && DrylandsGen.replaceable(above)) {
                    level.setBlock(m, Blocks.AIR.defaultBlockState(), 2);
                }

                // Surface: mostly crust, with a mud mosaic away from the rim.
                boolean cracked = crack(x, z, ventSeed);
                // The rim always gets crust, even where the crack mask is true.
                level.setBlock(m.set(x, playaY, z),
                        cracked && !rim ? Blocks.PACKED_MUD.defaultBlockState() : expanded, 2);

                // Thin clay cushion under the crust.
                for (int y = playaY - 1; y >= playaY - 2; y--) {
                    BlockState state = level.getBlockState(m.set(x, y, z));
                    if (state.is(BlockTags.SAND) || state.is(Blocks.SANDSTONE) || state.isAir()) {
                        level.setBlock(m, Blocks.CLAY.defaultBlockState(), 2);
                    }
                }
                any = true;
            }
        }
        return any;
    }

    /**
     * True on Voronoi edges (two near-equal cell distances): the net of crack lines the
     * mud plates tessellate across.
     */
    static boolean crack(int x, int z, long ventSeed) {
        // Cells are 5 blocks wide; each seed point is placed within the middle 60% of its cell, so
        // the 3x3 neighbourhood always contains the nearest seeds.
        final int cell = 5;
        final double width = 0.45;
        int cx = Math.floorDiv(x, cell);
        int cz = Math.floorDiv(z, cell);
        double best = Double.MAX_VALUE, second = Double.MAX_VALUE;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                long h = DrylandsGen.hash(cx + dx, cz + dz, ventSeed);
                double px = (cx + dx) * cell + 0.2 * cell + (h & 0xFF) / 255.0 * cell * 0.6;
                double pz = (cz + dz) * cell + 0.2 * cell + ((h >> 8) & 0xFF) / 255.0 * cell * 0.6;
                double d = Math.hypot(x + 0.5 - px, z + 0.5 - pz);
                if (d < best) { second = best; best = d; }
                else if (d < second) second = d;
            }
        }
        // Half the gap between nearest and second-nearest distance approximates the distance to
        // the cell border; for example, 2.0 and 2.6 give 0.3, which is under 0.45 and counts as a
        // crack.
        return (second - best) * 0.5 < width;
    }
}
