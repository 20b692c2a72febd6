// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** A patch: this many tries of the placed feature, spread round the origin. */
public record RandomPatchConfiguration(int tries, int xzSpread, int ySpread, Holder<PlacedFeature> feature)
        implements FeatureConfiguration {
    /**
     * Spreads over 16 fail here; vanilla takes any non-negative spread.
     */
    public static final Codec<RandomPatchConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(1, 4096).optionalFieldOf("tries", 128).forGetter(RandomPatchConfiguration::tries),
            Codec.intRange(0, 16).optionalFieldOf("xz_spread", 7).forGetter(RandomPatchConfiguration::xzSpread),
            Codec.intRange(0, 16).optionalFieldOf("y_spread", 3).forGetter(RandomPatchConfiguration::ySpread),
            PlacedFeature.CODEC.fieldOf("feature").forGetter(RandomPatchConfiguration::feature))
            .apply(i, RandomPatchConfiguration::new));
}
