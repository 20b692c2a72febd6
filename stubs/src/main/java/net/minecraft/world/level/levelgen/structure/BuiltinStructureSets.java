// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The vanilla structure set keys the mod names. */
public final class BuiltinStructureSets {
    public static final ResourceKey<StructureSet> ANCIENT_CITIES =
            ResourceKey.create(Registries.STRUCTURE_SET, Identifier.withDefaultNamespace("ancient_cities"));

    private BuiltinStructureSets() {
    }
}
