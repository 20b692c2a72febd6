/*
 * Builds a mound of packed ice and permafrost on level ground and reports whether anything was
 * placed. place rejects the site before writing any block unless three tests pass: the surface
 * height at the origin equals the origin's Y, eight rim points lie within two blocks of it, and
 * the block under the origin passes BoulderFeature.ground. That block is then reused as the dome's
 * top skin. Each column of the disc is filled upward from its own floor height, so the dome
 * follows small bumps in the ground.
 */
package com.weltatix.primitivecraft.world.feature;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A pingo: a dome of packed ice and permafrost under a skin of dirt and the
 * local ground cover, with an icy crater at its tip.
 */
public class PingoFeature extends Feature<NoneFeatureConfiguration> {

    public PingoFeature(final Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(final FeaturePlaceContext<NoneFeatureConfiguration> context) {
        final WorldGenLevel level = context.level();
        final RandomSource random = context.random();
        final BlockPos origin = context.origin();

        // Radius is 6 to 10 blocks.
        final int radius = 6 + random.nextInt(5);
        final int baseY = origin.getY();

        // A dome needs a plain to sit on.
        if (level.getHeight(Heights.surface(level), origin.getX(), origin.getZ()) != baseY) {
            return false;
        }
        // Samples the rim at eight headings 45 degrees apart. The int cast truncates toward zero,
        // so radius 7 at 45 degrees gives offsets of 4 and 4.
        for (int k = 0; k < 8; k++) {
            final double angle = Math.PI * k / 4.0;
            final int h = level.getHeight(Heights.floor(level),
                    origin.getX() + (int) (Math.cos(angle) * radius),
                    origin.getZ() + (int) (Math.sin(angle) * radius));
            if (Math.abs(h - baseY) > 2) {
                return false;
            }
        }

        final BlockState cover = level.getBlockState(origin.below());
        if (!BoulderFeature.ground(cover)) {
            return false;
        }

        // The peak is 0.55 to 0.75 of the radius, so radius 10 gives 5.5 to 7.5 blocks.
        final float height = radius * (0.55F + random.nextFloat() * 0.2F);
        final BlockState ice = Blocks.PACKED_ICE.defaultBlockState();
        final BlockState frozen = ModWorld.PERMAFROST.get().defaultBlockState();
        final BlockState dirt = Blocks.DIRT.defaultBlockState();
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                final double r = Math.sqrt(dx * dx + dz * dz) / radius;
                if (r > 1) {
                    continue;
                }
                final int ground = level.getHeight(
                        Heights.floor(level), origin.getX() + dx, origin.getZ() + dz);
                // Worked example: height 5.2 at r 0.5 gives 5.2 * 0.75^0.9 ≈ 4.01, which rounds to
                // 4 layers. At r 0 it gives 5, and the crater cut lowers that to 3. Near the edge
                // rise rounds to 0 and the column is left untouched.
                int rise = (int) Math.round(height * Math.pow(1 - r * r, 0.9));
                final boolean crater = r < 0.28;
                if (crater) {
                    // The tip sinks into a crater; only the rim keeps full height.
                    rise -= 2;
                }

                for (int h = 0; h < rise; h++) {
                    cursor.set(origin.getX() + dx, ground + h, origin.getZ() + dz);
                    final BlockState state;
                    // Layers from the top down are the cover (ice in the crater), then two of dirt
                    // (ice in the crater), then the core. A 4-high column at r 0.5 reads ice,
                    // dirt, dirt, cover from the bottom.
                    if (h == rise - 1) {
                        state = crater ? ice : cover;
                    } else if (crater && h >= rise - 3) {
                        state = ice;
                    } else if (h >= rise - 3) {
                        state = dirt;
                    } else {
                        // Ice core in the middle, permafrost toward the rim.
                        state = r < 0.6 ? ice : frozen;
                    }
                    level.setBlock(cursor, state, 2);
                }
                // Crater columns keep their original ground block.
                if (rise > 0 && !crater) {
                    // The old ground cover now buried under the dome turns to dirt.
                    cursor.set(origin.getX() + dx, ground - 1, origin.getZ() + dz);
                    if (level.getBlockState(cursor).is(cover.getBlock())) {
                        level.setBlock(cursor, dirt, 2);
                    }
                }
            }
        }
        return true;
    }
}
