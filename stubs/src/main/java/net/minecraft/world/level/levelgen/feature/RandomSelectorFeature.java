// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.configurations.RandomFeatureConfiguration;

/** Places the first entry whose chance comes up, or the default. */
public class RandomSelectorFeature extends Feature<RandomFeatureConfiguration> {
    public RandomSelectorFeature(Codec<RandomFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<RandomFeatureConfiguration> context) {
        RandomSource random = context.random();
        for (RandomFeatureConfiguration.Entry entry : context.config().features()) {
            if (random.nextFloat() < entry.chance()) {
                return entry.feature().value().place(context.level(), context.chunkGenerator(), random, context.origin());
            }
        }
        return context.config().defaultFeature().value().place(context.level(), context.chunkGenerator(), random, context.origin());
    }
}
