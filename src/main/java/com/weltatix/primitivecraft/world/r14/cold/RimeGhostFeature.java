package com.weltatix.primitivecraft.world.r14.cold;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Rime-cased spruces: in groves, or in columns at least {@link #MIN_Y}
 * high, exposed spruce leaves within 24 blocks of the surface are turned into
 * snow blocks, less often the deeper they are.
 */
public class RimeGhostFeature extends Feature<NoneFeatureConfiguration> {
    /** Outside groves, a column's surface must be at least this high. */
    public static final int MIN_Y = 100;

    private static final Direction[] SIDES = { Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST };

    public RimeGhostFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        long t0 = System.nanoTime();
        try {
            return rime(ctx);
        } finally {
            ColdCommand.RIME_NANOS.addAndGet(System.nanoTime() - t0);
            ColdCommand.RIME_CALLS.incrementAndGet();
        }
    }

    private boolean rime(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = ctx.origin();
        int corner_x = origin.getX() & ~15;
        int corner_z = origin.getZ() & ~15;
        // The grove check samples the biome once, at the chunk centre at surface height, and the
        // result applies to every column.
        boolean grove = level.getBiome(new BlockPos(corner_x + 8,
                level.getHeight(Heightmap.Types.WORLD_SURFACE, corner_x + 8, corner_z + 8), corner_z + 8))
                .is(Biomes.GROVE);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos near = new BlockPos.MutableBlockPos();
        int placements = 0;
        for (int column = 0; column < 256; ++column) {
            int x = corner_x + (column & 15);
            int z = corner_z + (column >> 4);
            int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
            // Outside groves, columns whose top block is below MIN_Y are skipped.
            if (!grove && top < MIN_Y) continue;
            // 4×4 neighbourhoods; about 1 in 5 of them is left bare
            if (Mth.getSeed(x >> 2, 0, z >> 2) % 5L == 0L) continue;
            // Scans at most 24 blocks down, from the top block to top - 23.
            for (int y = top; y > top - 24; --y) {
                BlockState found = level.getBlockState(pos.set(x, y, z));
                if (found.is(Blocks.SNOW)) continue; // keep scanning below
                if (found.is(Blocks.SPRUCE_LEAVES)) {
                    // a leaf is exposed if the block above is air or snow ...
                    boolean tip = level.getBlockState(near.set(x, y + 1, z)).isAir()
                            || level.getBlockState(near).is(Blocks.SNOW);
                    // ... or a side neighbour inside the chunk is air
                    for (Direction side : SIDES) {
                        int nx = x + side.getStepX();
                        int nz = z + side.getStepZ();
                        // Sides outside the chunk are skipped, so leaves on a chunk edge count as
                        // exposed only through the top or the inner sides.
                        if (nx < corner_x || nx > corner_x + 15) continue;
                        if (nz < corner_z || nz > corner_z + 15) continue;
                        if (level.getBlockState(near.set(nx, y, nz)).isAir()) {
                            tip = true;
                        }
                    }
                    // the chance thins out with depth below the surface
                    if (tip && random.nextFloat() < 0.95F - 0.025F * (top - y)) {
                        level.setBlock(pos, Blocks.SNOW_BLOCK.defaultBlockState(), 2);
                        ++placements;
                    }
                    continue;
                }
                // Air and any leaves let the scan go on down; any other block ends the column.
                if (!found.isAir() && !found.is(BlockTags.LEAVES)) break;
            }
        }
        return placements > 0;
    }
}
