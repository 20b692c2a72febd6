// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.carver;

import com.mojang.serialization.Codec;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;

/** A carver with its configuration. */
public record ConfiguredWorldCarver<WC extends CarverConfiguration>(WorldCarver<WC> worldCarver, WC config) {
    /** Written as {"type": the carver's id, "config": its configuration}. */
    public static final Codec<ConfiguredWorldCarver<?>> DIRECT_CODEC = Codec.lazyInitialized(() -> MappedRegistry.<WorldCarver<?>>forKey(
            Registries.CARVER).byNameCodec().dispatch(ConfiguredWorldCarver::worldCarver, WorldCarver::configuredCodec));
}
