// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;

/**
 * A dripstone cluster: how far floor and ceiling are looked for, the dripstone's height and the cluster's radius, and
 * the chance of a dripstone in a column (the other vanilla fields, of density and wetness, are not read).
 */
public record DripstoneClusterConfiguration(int floorToCeilingSearchRange, IntProvider height, IntProvider radius,
        float chanceOfDripstoneColumnAtMaxDistanceFromCenter) implements FeatureConfiguration {
    public static final Codec<DripstoneClusterConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(1, 512).fieldOf("floor_to_ceiling_search_range").forGetter(DripstoneClusterConfiguration::floorToCeilingSearchRange),
            IntProviders.codec(1, 128).fieldOf("height").forGetter(DripstoneClusterConfiguration::height),
            IntProviders.codec(1, 128).fieldOf("radius").forGetter(DripstoneClusterConfiguration::radius),
            Codec.floatRange(0.0F, 1.0F).optionalFieldOf("chance_of_dripstone_column_at_max_distance_from_center", 0.1F)
                    .forGetter(DripstoneClusterConfiguration::chanceOfDripstoneColumnAtMaxDistanceFromCenter))
            .apply(i, DripstoneClusterConfiguration::new));
}
