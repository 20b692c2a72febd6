// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/** A villager's biome look (plains, desert, ...), registered under its id. */
public final class VillagerType {
    public static final ResourceKey<VillagerType> DESERT = register("desert");
    public static final ResourceKey<VillagerType> JUNGLE = register("jungle");
    public static final ResourceKey<VillagerType> PLAINS = register("plains");
    public static final ResourceKey<VillagerType> SAVANNA = register("savanna");
    public static final ResourceKey<VillagerType> SNOW = register("snow");
    public static final ResourceKey<VillagerType> SWAMP = register("swamp");
    public static final ResourceKey<VillagerType> TAIGA = register("taiga");

    public VillagerType() {
    }

    private static ResourceKey<VillagerType> register(String name) {
        ResourceKey<VillagerType> key = ResourceKey.create(Registries.VILLAGER_TYPE, Identifier.withDefaultNamespace(name));
        Registry.register(MappedRegistry.forKey(Registries.VILLAGER_TYPE), key, new VillagerType());
        return key;
    }

    /** The vanilla biomes whose people are not of the plains. */
    private static final java.util.Map<String, ResourceKey<VillagerType>> BY_BIOME = new java.util.HashMap<>();

    static {
        for (String b : new String[] {"bamboo_jungle", "jungle", "sparse_jungle"}) BY_BIOME.put(b, JUNGLE);
        for (String b : new String[] {"desert", "badlands", "eroded_badlands", "wooded_badlands"}) BY_BIOME.put(b, DESERT);
        for (String b : new String[] {"deep_frozen_ocean", "frozen_ocean", "frozen_peaks", "frozen_river", "grove", "ice_spikes",
                "jagged_peaks", "snowy_beach", "snowy_plains", "snowy_slopes"}) BY_BIOME.put(b, SNOW);
        for (String b : new String[] {"savanna", "savanna_plateau", "windswept_savanna"}) BY_BIOME.put(b, SAVANNA);
        for (String b : new String[] {"mangrove_swamp", "swamp"}) BY_BIOME.put(b, SWAMP);
        for (String b : new String[] {"old_growth_pine_taiga", "old_growth_spruce_taiga", "snowy_taiga", "taiga", "windswept_forest",
                "windswept_gravelly_hills", "windswept_hills"}) BY_BIOME.put(b, TAIGA);
    }

    /** The type for a biome: NeoForge's villager_types data map first, then vanilla's table (plains for the rest). */
    public static ResourceKey<VillagerType> byBiome(Holder<Biome> biome) {
        var data = biome.getData(net.neoforged.neoforge.registries.datamaps.builtin.NeoForgeDataMaps.VILLAGER_TYPES);
        if (data != null) return data.type();
        return biome.unwrapKey().filter(k -> k.identifier().getNamespace().equals("minecraft"))
                .map(k -> BY_BIOME.getOrDefault(k.identifier().getPath(), PLAINS)).orElse(PLAINS);
    }
}
