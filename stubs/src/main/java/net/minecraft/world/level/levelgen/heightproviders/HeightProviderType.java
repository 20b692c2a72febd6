// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.serialization.MapCodec;

/** The registered type of a height provider: its codec. */
public interface HeightProviderType<P extends HeightProvider> {
    MapCodec<P> codec();
}
