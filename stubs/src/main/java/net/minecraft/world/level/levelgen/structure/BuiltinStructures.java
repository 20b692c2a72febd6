// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The vanilla structure keys the mod names. */
public final class BuiltinStructures {
    public static final ResourceKey<Structure> PILLAGER_OUTPOST = key("pillager_outpost");
    public static final ResourceKey<Structure> VILLAGE_PLAINS = key("village_plains");
    public static final ResourceKey<Structure> VILLAGE_DESERT = key("village_desert");
    public static final ResourceKey<Structure> VILLAGE_SAVANNA = key("village_savanna");
    public static final ResourceKey<Structure> VILLAGE_SNOWY = key("village_snowy");
    public static final ResourceKey<Structure> VILLAGE_TAIGA = key("village_taiga");
    public static final ResourceKey<Structure> ANCIENT_CITY = key("ancient_city");

    private BuiltinStructures() {
    }

    private static ResourceKey<Structure> key(String name) {
        return ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace(name));
    }
}
