package com.weltatix.primitivecraft.world.r14.open;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Hangs a {@link RockBeeCombBlock} under a leaf, log, terracotta, stone or sand block with
 * open air below it, trying {@link #TRIES} random columns in the chunk. Places nothing
 * while rock bees are disabled.
 */
public class RockBeeCombFeature extends Feature<NoneFeatureConfiguration> {

    public static final int TRIES = 12;
    /** Blocks of air required below the overhang. */
    public static final int CLEAR = 2;
    /** Minimum height of the overhang above the ocean-floor heightmap. */
    public static final int MIN_UP = 4;

    public RockBeeCombFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!ModR14Open.ROCK_BEES.getAsBoolean()) return false;
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // Masking with ~15 rounds down to the chunk's minimum corner, also for negative
        // coordinates, e.g. -5 becomes -16.
        int cx = origin.getX() & ~15;
        int cz = origin.getZ() & ~15;

        for (int t = 0; t < TRIES; t++) {
            int x = cx + random.nextInt(16);
            int z = cz + random.nextInt(16);
            // Each try picks a random column anywhere in that chunk.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            // The loop stops MIN_UP blocks above the ocean floor, so combs never sit on low
            // ground.
            int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, top, z);
            // Walk down the column looking for an overhang with air beneath it.
            for (int y = top; y > floor + MIN_UP; y--) {
                p.setY(y);
                BlockState s = level.getBlockState(p);
                // Air is skipped, so the first solid-ish block met going down is the overhang
                // candidate.
                if (s.isAir()) continue;
                boolean rock = s.is(BlockTags.LEAVES)
                        || s.is(BlockTags.LOGS)
                        || s.is(BlockTags.TERRACOTTA)
                        || s.is(BlockTags.BASE_STONE_OVERWORLD)
                        || s.is(BlockTags.SAND);
                if (!rock) continue; // not an overhang block
                boolean clear = true;
                // Both blocks under the overhang must be air; the comb goes in the first of them.
                for (int k = 1; k <= CLEAR && clear; k++) {
                    clear = level.getBlockState(p.below(k)).isAir();
                }
                if (!clear) continue;
                BlockPos at = p.below().immutable();
                BlockState comb = ModR14Open.ROCK_BEE_COMB.get().defaultBlockState()
                        .setValue(RockBeeCombBlock.AXIS, random.nextBoolean()
                                ? Direction.Axis.X : Direction.Axis.Z);
                // canSurvive is the block's own rule; a failed check moves the scan down the same
                // column.
                if (comb.canSurvive(level, at)) {
                    // UPDATE_CLIENTS alone avoids neighbour updates during world generation.
                    level.setBlock(at, comb, Block.UPDATE_CLIENTS);
                    return true;
                }
            }
        }
        return false;
    }
}
