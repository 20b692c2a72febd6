// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

/** The registered type of a structure: its codec. */
public interface StructureType<S extends Structure> {
    /** Vanilla structures are not rebuilt: the monument type has no codec, it is only compared against. */
    StructureType<Structure> OCEAN_MONUMENT = () -> null;
    StructureType<net.minecraft.world.level.levelgen.structure.structures.JigsawStructure> JIGSAW = net.minecraft.core.Registry.register(
            net.minecraft.core.MappedRegistry.<StructureType<?>>forKey(net.minecraft.core.registries.Registries.STRUCTURE_TYPE), "jigsaw",
            (StructureType<net.minecraft.world.level.levelgen.structure.structures.JigsawStructure>)
                    () -> net.minecraft.world.level.levelgen.structure.structures.JigsawStructure.CODEC);

    MapCodec<S> codec();
}
