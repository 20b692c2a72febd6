// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;

/** A large dripstone: how far floor and ceiling are looked for and the column's radius (the shape floats are not read). */
public record LargeDripstoneConfiguration(int floorToCeilingSearchRange, IntProvider columnRadius) implements FeatureConfiguration {
    public static final Codec<LargeDripstoneConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(1, 512).optionalFieldOf("floor_to_ceiling_search_range", 30).forGetter(LargeDripstoneConfiguration::floorToCeilingSearchRange),
            IntProviders.codec(1, 60).fieldOf("column_radius").forGetter(LargeDripstoneConfiguration::columnRadius))
            .apply(i, LargeDripstoneConfiguration::new));
}
