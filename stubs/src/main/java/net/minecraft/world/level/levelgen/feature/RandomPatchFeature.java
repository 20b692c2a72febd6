// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration;

/** Tries the placed feature "tries" times at spots spread round the origin (a triangular spread, as two draws). */
public class RandomPatchFeature extends Feature<RandomPatchConfiguration> {
    public RandomPatchFeature(Codec<RandomPatchConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<RandomPatchConfiguration> context) {
        RandomPatchConfiguration config = context.config();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        int placed = 0;
        int xz = config.xzSpread() + 1;
        int y = config.ySpread() + 1;
        for (int i = 0; i < config.tries(); i++) {
            BlockPos pos = origin.offset(random.nextInt(xz) - random.nextInt(xz), random.nextInt(y) - random.nextInt(y),
                    random.nextInt(xz) - random.nextInt(xz));
            if (config.feature().value().place(context.level(), context.chunkGenerator(), random, pos)) {
                placed++;
            }
        }
        return placed > 0;
    }
}
