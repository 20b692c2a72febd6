// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;

/** The registered type of a structure processor: its codec. */
public interface StructureProcessorType<P extends StructureProcessor> {
    MapCodec<P> codec();
}
