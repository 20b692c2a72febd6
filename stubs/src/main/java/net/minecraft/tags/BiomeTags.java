// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

/** The vanilla Biome tags the mod names, filled with the vanilla ids (a "#" entry is another tag). */
public final class BiomeTags {
    private BiomeTags() {
    }

    public static final TagKey<Biome> IS_BADLANDS = create("is_badlands");
    public static final TagKey<Biome> IS_BEACH = create("is_beach");
    public static final TagKey<Biome> IS_DEEP_OCEAN = create("is_deep_ocean");
    public static final TagKey<Biome> IS_END = create("is_end");
    public static final TagKey<Biome> IS_FOREST = create("is_forest");
    public static final TagKey<Biome> IS_HILL = create("is_hill");
    public static final TagKey<Biome> IS_JUNGLE = create("is_jungle");
    public static final TagKey<Biome> IS_MOUNTAIN = create("is_mountain");
    public static final TagKey<Biome> IS_NETHER = create("is_nether");
    public static final TagKey<Biome> IS_OCEAN = create("is_ocean");
    public static final TagKey<Biome> IS_OVERWORLD = create("is_overworld");
    public static final TagKey<Biome> IS_RIVER = create("is_river");
    public static final TagKey<Biome> IS_SAVANNA = create("is_savanna");
    public static final TagKey<Biome> IS_TAIGA = create("is_taiga");
    // Named by data files (the structure's biomes).
    private static final TagKey<Biome> HAS_PILLAGER_OUTPOST = create("has_structure/pillager_outpost");

    private static TagKey<Biome> create(String name) {
        return TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }

    static {
        // These contents are fixed once, when this class loads, and hold only vanilla ids, unlike
        // Minecraft, which loads tags from data packs on each reload, so other packs can add to or
        // replace them.
        MappedRegistry<Biome> registry = MappedRegistry.forKey(Registries.BIOME);
        registry.addToTag(IS_BADLANDS, "badlands", "eroded_badlands", "wooded_badlands");
        registry.addToTag(IS_BEACH, "beach", "snowy_beach");
        registry.addToTag(IS_DEEP_OCEAN, "deep_frozen_ocean", "deep_cold_ocean", "deep_ocean", "deep_lukewarm_ocean");
        registry.addToTag(IS_END, "the_end", "end_highlands", "end_midlands", "small_end_islands", "end_barrens");
        registry.addToTag(IS_FOREST, "forest", "flower_forest", "birch_forest", "old_growth_birch_forest", "dark_forest",
            "pale_garden", "grove");
        registry.addToTag(IS_HILL, "windswept_hills", "windswept_forest", "windswept_gravelly_hills");
        registry.addToTag(IS_JUNGLE, "bamboo_jungle", "jungle", "sparse_jungle");
        registry.addToTag(IS_MOUNTAIN, "meadow", "frozen_peaks", "jagged_peaks", "stony_peaks", "snowy_slopes", "cherry_grove");
        registry.addToTag(IS_NETHER, "nether_wastes", "soul_sand_valley", "crimson_forest", "warped_forest", "basalt_deltas");
        registry.addToTag(IS_OCEAN, "#is_deep_ocean", "frozen_ocean", "ocean", "cold_ocean", "lukewarm_ocean", "warm_ocean");
        registry.addToTag(IS_OVERWORLD, "mushroom_fields", "deep_frozen_ocean", "frozen_ocean", "deep_cold_ocean", "cold_ocean",
            "deep_ocean", "ocean", "deep_lukewarm_ocean", "lukewarm_ocean", "warm_ocean", "stony_shore", "swamp", "mangrove_swamp",
            "snowy_slopes", "snowy_plains", "snowy_beach", "windswept_gravelly_hills", "grove", "windswept_hills", "snowy_taiga",
            "windswept_forest", "taiga", "plains", "meadow", "beach", "forest", "old_growth_spruce_taiga", "flower_forest",
            "birch_forest", "dark_forest", "pale_garden", "savanna_plateau", "savanna", "jungle", "badlands", "sunflower_plains",
            "ice_spikes", "eroded_badlands", "wooded_badlands", "windswept_savanna", "sparse_jungle", "bamboo_jungle",
            "old_growth_pine_taiga", "old_growth_birch_forest", "frozen_peaks", "jagged_peaks", "stony_peaks", "cherry_grove",
            "desert", "river", "frozen_river", "dripstone_caves", "lush_caves", "deep_dark");
        registry.addToTag(IS_RIVER, "river", "frozen_river");
        registry.addToTag(IS_SAVANNA, "savanna", "savanna_plateau", "windswept_savanna");
        registry.addToTag(IS_TAIGA, "taiga", "snowy_taiga", "old_growth_pine_taiga", "old_growth_spruce_taiga");
        registry.addToTag(HAS_PILLAGER_OUTPOST, "desert", "plains", "savanna", "snowy_plains", "taiga", "#is_mountain", "grove");
    }
}
