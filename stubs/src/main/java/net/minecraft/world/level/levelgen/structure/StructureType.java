// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

/** The registered type of a structure: its codec. */
public interface StructureType<S extends Structure> {
    StructureType<Structure> OCEAN_MONUMENT = () -> null; // TODO(codec): vanilla structures are not rebuilt

    MapCodec<S> codec();
}
