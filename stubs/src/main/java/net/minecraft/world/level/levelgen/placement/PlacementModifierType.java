// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.MapCodec;

/** The registered type of a placement modifier: its codec. */
public interface PlacementModifierType<P extends PlacementModifier> {
    MapCodec<P> codec();
}
