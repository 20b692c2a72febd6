/*
 * Grows polypore shelves on a trunk near the placement point and reports whether any shelf was
 * placed. place walks rings outward one block above the origin and hands every log or great root
 * it meets to shelves. The first trunk that takes a shelf ends the search; a trunk that takes none
 * lets the search continue. shelves tries sides in random order and stops at the first side that
 * gets a shelf.
 */
package com.weltatix.primitivecraft.world.flora;

import com.weltatix.primitivecraft.block.PolyporeBlock;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Places polypore shelves on the side of a nearby log or great root.
 */
public class PolyporeFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Largest ring distance searched; 4 covers a 9 by 9 square.
     */
    public static final int SEARCH = 4;

    public PolyporeFeature(final Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    static boolean wood(final BlockState state) {
        return state.is(BlockTags.LOGS) || state.is(ModFlora.GREAT_ROOT.get());
    }

    @Override
    public boolean place(final FeaturePlaceContext<NoneFeatureConfiguration> context) {
        final WorldGenLevel level = context.level();
        final RandomSource random = context.random();
        final BlockPos origin = context.origin();

        // Nearest trunk first.
        for (int r = 0; r <= SEARCH; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    final BlockPos trunk = origin.offset(dx, 1, dz);
                    if (wood(level.getBlockState(trunk)) && shelves(level, random, trunk)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean shelves(final WorldGenLevel level, final RandomSource random,
            final BlockPos base) {
        // Try the sides in random order until one of them gets a shelf.
        for (final Direction out : Direction.Plane.HORIZONTAL.shuffledCopy(random)) {
            int placed = 0;
            // Shelves start at the base or one above it and climb one or two blocks per try,
            // giving heights such as 0, 2 and 3.
            int y = random.nextInt(2);
            for (int i = 0; i < 1 + random.nextInt(3); i++) {
                final BlockPos wall = base.above(y);
                final BlockPos at = wall.relative(out);
                final Direction facing = out.getOpposite();
                // A try can reach above the trunk's top, so the block at that height must itself
                // be wood. facing points from the shelf back at the trunk.
                if (wood(level.getBlockState(wall)) && RootTangleFeature.open(level, at)
                        && PolyporeBlock.canGrowAgainst(level, at, facing)) {
                    level.setBlock(at, ModFlora.POLYPORE.get().defaultBlockState()
                            .setValue(PolyporeBlock.FACING, facing), 2);
                    placed++;
                }
                y += 1 + random.nextInt(2);
            }
            if (placed > 0) {
                return true;
            }
        }
        return false;
    }
}
