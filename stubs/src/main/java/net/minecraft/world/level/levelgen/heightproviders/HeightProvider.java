// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.serialization.Codec;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

/** Picks a height within the generation bounds; a bare vertical anchor reads as a constant height. */
public abstract class HeightProvider {
    public static final Codec<HeightProvider> CODEC = Codec.lazyInitialized(() -> Codec.withAlternative(MappedRegistry.<HeightProviderType<?>>forKey(
            Registries.HEIGHT_PROVIDER_TYPE).byNameCodec().dispatch(HeightProvider::getType, HeightProviderType::codec),
            VerticalAnchor.CODEC.xmap(ConstantHeight::of, ConstantHeight::getValue)));

    public abstract int sample(RandomSource random, WorldGenerationContext context);

    public abstract HeightProviderType<?> getType();
}
