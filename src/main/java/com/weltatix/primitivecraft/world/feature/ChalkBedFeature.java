/*
 * Sizes a flat ellipsoid at random around the origin, visits every cell inside it, and turns each
 * suitable host block into chalk or, more rarely, flint nodules; placement reports success only if
 * at least one block changed.
 */
package com.weltatix.primitivecraft.world.feature;

import com.weltatix.primitivecraft.registry.ModWorld;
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
 * A bed of chalk: a flat ellipsoid around the origin that replaces stone, dirt, loess and gravel with chalk, with
 * flint nodules scattered through it.
 */
public class ChalkBedFeature extends Feature<NoneFeatureConfiguration> {

    /** Chance for each replaced block to become flint nodules instead of chalk. */
    public static final float FLINT_CHANCE = 0.07F;

    public ChalkBedFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        // Horizontal radii fall in [5, 11) and the vertical one in [1.5, 3.5), so beds are always
        // much wider than they are tall.
        float rx = 5.0F + random.nextFloat() * 6.0F;
        float rz = 5.0F + random.nextFloat() * 6.0F;
        float ry = 1.5F + random.nextFloat() * 2.0F;
        BlockState chalk = ModWorld.CHALK.get().defaultBlockState();
        BlockState flint = ModWorld.FLINT_NODULES.get().defaultBlockState();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int placed = 0;
        // Rounding the radii up makes the loops cover every cell the ellipsoid can touch; for
        // example, rx = 5.3 gives ix = 6.
        int ix = (int) Math.ceil(rx), iy = (int) Math.ceil(ry), iz = (int) Math.ceil(rz);
        for (int dx = -ix; dx <= ix; dx++) {
            for (int dz = -iz; dz <= iz; dz++) {
                for (int dy = -iy; dy <= iy; dy++) {
                    // Normalised distance from the centre; with rx = 5.3 the cell dx = 5, dy = 0,
                    // dz = 0 scores 25 / 28.09 ≈ 0.89 and is kept.
                    if (dx * dx / (rx * rx) + dy * dy / (ry * ry) + dz * dz / (rz * rz) > 1.0F) continue;
                    pos.setWithOffset(origin, dx, dy, dz);
                    BlockState here = level.getBlockState(pos);
                    // overworld stone (but not deepslate or chalk already placed), dirt, loess and gravel
                    if ((here.is(BlockTags.BASE_STONE_OVERWORLD) && !here.is(Blocks.DEEPSLATE) && !here.is(chalk.getBlock()))
                            || here.is(Blocks.DIRT) || here.is(ModWorld.LOESS.get()) || here.is(Blocks.GRAVEL)) {
                        // Each replaced block rolls independently, so about 7 in 100 become flint.
                        level.setBlock(pos, random.nextFloat() < FLINT_CHANCE ? flint : chalk, 2);
                        placed++;
                    }
                }
            }
        }
        // Returns false when no host block lay inside the ellipsoid, for example an origin in open
        // air or deepslate.
        return placed > 0;
    }
}
