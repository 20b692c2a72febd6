// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.BlockStateConfiguration;

/**
 * An iceberg of the state, standing in the sea at the origin: a cone rising above the water and a broader root below
 * (vanilla's shaped and carved bergs are not rebuilt). Only water and air are replaced.
 */
public class IcebergFeature extends Feature<BlockStateConfiguration> {
    public IcebergFeature(Codec<BlockStateConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<BlockStateConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        int radius = 3 + random.nextInt(4);
        int above = 3 + random.nextInt(8);
        int below = 2 + random.nextInt(4);
        boolean placed = false;
        for (int dy = -below; dy <= above; dy++) {
            float r = dy <= 0 ? radius : radius * (1.0F - (float) dy / (above + 1));
            int ir = (int) Math.ceil(r);
            for (int dx = -ir; dx <= ir; dx++) {
                for (int dz = -ir; dz <= ir; dz++) {
                    if (dx * dx + dz * dz > r * r) continue;
                    BlockPos p = origin.offset(dx, dy, dz);
                    var here = level.getBlockState(p);
                    if (here.isAir() || !level.getFluidState(p).isEmpty()) {
                        level.setBlock(p, context.config().state(), 2);
                        placed = true;
                    }
                }
            }
        }
        return placed;
    }
}
