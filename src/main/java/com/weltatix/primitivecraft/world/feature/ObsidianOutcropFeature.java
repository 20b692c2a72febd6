/*
 * Builds a patch of dark stone over the ground around the origin, then raises obsidian spines from
 * it. The origin must be free of fluid and stand on ground. The patch follows the floor height
 * column by column. The spines are placed afterwards, so they can replace the patch stones. Once
 * the origin check passes, the method reports success even if nothing was written.
 */
package com.weltatix.primitivecraft.world.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A cluster of dark stone: a patch of tuff, smooth basalt, basalt and obsidian
 * on the ground, with obsidian spines rising out of it.
 */
public class ObsidianOutcropFeature extends Feature<NoneFeatureConfiguration> {

    public ObsidianOutcropFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // Needs a spot free of fluid, standing on ground.
        if (!level.getFluidState(origin).isEmpty() || !BoulderFeature.ground(level.getBlockState(origin.below()))) {
            return false;
        }

        // The radius is 3 to 5.
        int radius = 3 + random.nextInt(3);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The base patch, following the floor height near the origin.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Adding 0 to 2 to the squared radius roughens the disc edge. At radius 3, a cell
                // at (2,2) scores 8 and always passes. A cell at (3,1) scores 10 and passes only
                // with a jitter of 1 or more.
                if (dx * dx + dz * dz > radius * radius + random.nextInt(3)) {
                    continue;
                }
                int y = level.getHeight(Heights.floor(level), origin.getX() + dx, origin.getZ() + dz) - 1;
                pos.set(origin.getX() + dx, y, origin.getZ() + dz);
                // Columns whose top is not ground, or whose free level lies more than 3 from the
                // origin's y, are left alone.
                if (!BoulderFeature.ground(level.getBlockState(pos)) || Math.abs(y + 1 - origin.getY()) > 3) {
                    continue;
                }
                float f = random.nextFloat();
                // The weights are 45% tuff, 35% smooth basalt, 12% basalt and 8% obsidian.
                BlockState s = f < 0.45f ? Blocks.TUFF.defaultBlockState()
                        : f < 0.80f ? Blocks.SMOOTH_BASALT.defaultBlockState()
                        : f < 0.92f ? Blocks.BASALT.defaultBlockState()
                        : Blocks.OBSIDIAN.defaultBlockState();
                level.setBlock(pos, s, Block.UPDATE_CLIENTS);
                // The block under each patch cell becomes tuff, whatever it was.
                level.setBlock(pos.below(), Blocks.TUFF.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }

        // Obsidian spines; the first may be taller and two blocks wide.
        int spines = 3 + random.nextInt(4);
        for (int i = 0; i < spines; i++) {
            int dx = random.nextInt(radius * 2 + 1) - radius;
            int dz = random.nextInt(radius * 2 + 1) - radius;
            // Picks outside the disc are dropped, not retried, so fewer spines than drawn may
            // appear.
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }
            // Unlike the patch, there is no minus one here, so h = -1 starts the spine at the
            // floor block itself.
            int y = level.getHeight(Heights.floor(level), origin.getX() + dx, origin.getZ() + dz);
            // The first spine is 1 to 4 blocks tall above the floor, and the others 1 to 3.
            int height = 1 + random.nextInt(i == 0 ? 4 : 3);
            boolean wide = i == 0 && random.nextBoolean();
            for (int h = -1; h < height; h++) {
                for (int wx = 0; wx <= (wide ? 1 : 0); wx++) {
                    for (int wz = 0; wz <= (wide ? 1 : 0); wz++) {
                        // On a wide spine's top layer, the cells (1,0) and (0,1) are skipped,
                        // leaving the diagonal (0,0) and (1,1).
                        if (h == height - 1 && wide && (wx + wz) % 2 == 1) {
                            continue; // the tapered crown
                        }
                        pos.set(origin.getX() + dx + wx, y + h, origin.getZ() + dz + wz);
                        BlockState here = level.getBlockState(pos);
                        // Only air, replaceable blocks, ground or the patch stones are replaced,
                        // so other structures stay intact.
                        if (here.isAir() || here.canBeReplaced() || BoulderFeature.ground(here)
                                || here.is(Blocks.TUFF) || here.is(Blocks.SMOOTH_BASALT)
                                || here.is(Blocks.BASALT)) {
                            level.setBlock(pos, random.nextFloat() < 0.06f
                                            ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                                            : Blocks.OBSIDIAN.defaultBlockState(),
                                    Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
        return true;
    }
}
