// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/** A fallen tree: its log and the fallen log's length ("stump_decorators" and "log_decorators" are not read). */
public record FallenTreeConfiguration(BlockStateProvider trunkProvider, IntProvider logLength) implements FeatureConfiguration {
    public static final Codec<FallenTreeConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockStateProvider.CODEC.fieldOf("trunk_provider").forGetter(FallenTreeConfiguration::trunkProvider),
            IntProviders.codec(0, 16).fieldOf("log_length").forGetter(FallenTreeConfiguration::logLength))
            .apply(i, FallenTreeConfiguration::new));
}
