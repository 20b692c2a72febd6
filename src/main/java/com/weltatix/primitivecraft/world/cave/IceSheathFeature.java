package com.weltatix.primitivecraft.world.cave;

import com.mojang.serialization.Codec;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Sheathes exposed ground in the glacier caves in ice: snow or packed ice on
 * floors, packed or blue ice on walls and ceilings.
 * <p>
 * Whether a position lies in the glacier caves is checked once per 4-block
 * band of height.
 */
public class IceSheathFeature extends Feature<NoneFeatureConfiguration> {

    public IceSheathFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        ChunkPos chunk = ChunkPos.containing(ctx.origin());
        int done = 0;
        Predicate<BlockPos> allowed = CaveWorldGen.inGlacierCaves(level);
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                // The scan runs from y = -14 up to 4 blocks above glacierTop for every column of
                // the chunk.
                done += column(level, x, z, -14, CaveWorldGen.glacierTop(level, x, z) + 4, allowed);
            }
        }
        return done > 0;
    }

    /**
     * The iced shell of one world column, within {@code [yMin, yMax]}, using the
     * same face check and band quantisation as {@link #place}. Returns the
     * number of blocks painted.
     */
    public static int column(WorldGenLevel level, int x, int z, int yMin, int yMax,
                             Predicate<BlockPos> allowed) {
        int done = 0;
        int blockBand = Integer.MIN_VALUE;
        boolean bandOk = false;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // The world's bottom and top layers are left out, so the above and below lookups in iceFor
        // stay inside the world.
        for (int y = Math.max(yMin, level.getMinY() + 1); y <= Math.min(yMax, level.getMaxY() - 1); y++) {
            at.set(x, y, z);
            // y >> 2 floors, so bands are y 0..3, 4..7 and so on, with negatives as well (-4..-1
            // is band -1). allowed is tested only at the first y reached in each band.
            if ((y >> 2) != blockBand) {
                blockBand = y >> 2;
                bandOk = allowed.test(at);
            }
            if (!bandOk) continue;
            BlockState s = level.getBlockState(at);
            if (!CaveWorldGen.ground(s)) continue;
            BlockState ice = iceFor(level, at);
            if (ice != null) {
                level.setBlock(at, ice, Block.UPDATE_CLIENTS);
                done++;
            }
        }
        return done;
    }

    /** The ice for a solid block by what faces it; null where it stays bare. */
    static BlockState iceFor(WorldGenLevel level, BlockPos p) {
        boolean below = level.getBlockState(p.below()).isAir();
        boolean above = level.getBlockState(p.above()).isAir();
        boolean side = false;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (level.getBlockState(p.relative(d)).isAir()) { side = true; break; }
        }
        // Only solid blocks with air above, below or beside them get painted.
        if (!below && !above && !side) return null;
        float patch = CaveWorldGen.noise(p.getX(), p.getY(), p.getZ(), 5, 7397L);
        // Floors (air above, solid below) become snow, or packed ice where the patch noise is over
        // 0.68.
        if (above && !below) return patch > 0.68F ? Blocks.PACKED_ICE.defaultBlockState() : Blocks.SNOW_BLOCK.defaultBlockState();
        // banded noise, squeezed along y and shifted by the patch noise
        float deposit = CaveWorldGen.noise(p.getX(), p.getY() * 3 + (int) (patch * 6), p.getZ(), 7, 45326L);
        return deposit > 0.58F ? Blocks.BLUE_ICE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState();
    }
}
