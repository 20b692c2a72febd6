// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Pointed dripstone: the chance it grows two long ("chance_of_directional_spread" and the spread radii are not read). */
public record PointedDripstoneConfiguration(float chanceOfTallerDripstone) implements FeatureConfiguration {
    public static final Codec<PointedDripstoneConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.floatRange(0.0F, 1.0F).optionalFieldOf("chance_of_taller_dripstone", 0.2F)
                    .forGetter(PointedDripstoneConfiguration::chanceOfTallerDripstone))
            .apply(i, PointedDripstoneConfiguration::new));
}
