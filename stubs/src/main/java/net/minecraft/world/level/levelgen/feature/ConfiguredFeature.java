// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** A feature with its configuration. */
public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F feature, FC config) {
    /** Written as {"type": the feature's id, "config": its configuration}. */
    public static final Codec<ConfiguredFeature<?, ?>> DIRECT_CODEC = Codec.lazyInitialized(() -> MappedRegistry.<Feature<?>>forKey(
            Registries.FEATURE).byNameCodec().dispatch(ConfiguredFeature::feature, Feature::configuredCodec));
    /** A configured feature by its registered id, or inline. */
    public static final Codec<Holder<ConfiguredFeature<?, ?>>> CODEC = Codec.lazyInitialized(
            () -> net.minecraft.core.RegistryCodecs.idOrInline(Registries.CONFIGURED_FEATURE, DIRECT_CODEC));

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return feature.place(new FeaturePlaceContext<>(Optional.of(this), level, generator, random, origin, config));
    }
}
