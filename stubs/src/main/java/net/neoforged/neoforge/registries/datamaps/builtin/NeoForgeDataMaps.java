// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.registries.datamaps.builtin;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

/** NeoForge's own data maps. */
public final class NeoForgeDataMaps {
    /**
     * Unlike NeoForge, which syncs this map to clients, this stub builds it with no sync codec.
     */
    public static final DataMapType<Item, Compostable> COMPOSTABLES = DataMapType.builder(
            Identifier.fromNamespaceAndPath("neoforge", "compostables"), Registries.ITEM, Compostable.CODEC).build();
    public static final DataMapType<Item, FurnaceFuel> FURNACE_FUELS = DataMapType.builder(
            Identifier.fromNamespaceAndPath("neoforge", "furnace_fuels"), Registries.ITEM, FurnaceFuel.CODEC).build();

    public static final DataMapType<net.minecraft.world.level.biome.Biome, BiomeVillagerType> VILLAGER_TYPES = DataMapType.builder(
            Identifier.fromNamespaceAndPath("neoforge", "villager_types"), Registries.BIOME, BiomeVillagerType.CODEC).build();

    private NeoForgeDataMaps() {
    }
}
