// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** One of several placed features, each tried in turn at its chance, else the default. */
public record RandomFeatureConfiguration(List<Entry> features, Holder<PlacedFeature> defaultFeature) implements FeatureConfiguration {
    public static final Codec<RandomFeatureConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            Entry.CODEC.listOf().fieldOf("features").forGetter(RandomFeatureConfiguration::features),
            PlacedFeature.CODEC.fieldOf("default").forGetter(RandomFeatureConfiguration::defaultFeature))
            .apply(i, RandomFeatureConfiguration::new));

    /** A placed feature and the chance it is the one chosen. */
    public record Entry(Holder<PlacedFeature> feature, float chance) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                PlacedFeature.CODEC.fieldOf("feature").forGetter(Entry::feature),
                Codec.floatRange(0.0F, 1.0F).fieldOf("chance").forGetter(Entry::chance))
                .apply(i, Entry::new));
    }
}
