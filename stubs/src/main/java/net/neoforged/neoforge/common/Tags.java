// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.common;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/** The common ("c") tags the mod names, filled with the vanilla members they cover. */
public final class Tags {
    private Tags() {
    }

    private static <T> TagKey<T> tag(ResourceKey<? extends Registry<T>> registry, String path, String... members) {
        TagKey<T> tag = TagKey.create(registry, Identifier.fromNamespaceAndPath("c", path));
        // The members are fixed here when the class loads; in NeoForge these are plain tag keys
        // whose members come from data packs, so any pack can add to or replace them and they can
        // change on reload.
        MappedRegistry.<T>forKey(registry).addToTag(tag, members);
        return tag;
    }

    public static final class Biomes {
        public static final TagKey<Biome> IS_CAVE = tag(Registries.BIOME, "is_cave", "dripstone_caves", "lush_caves", "deep_dark");
        public static final TagKey<Biome> IS_UNDERGROUND = tag(Registries.BIOME, "is_underground", "#c:is_cave");
        public static final TagKey<Biome> IS_FOREST = tag(Registries.BIOME, "is_forest", "forest", "flower_forest", "birch_forest",
                "old_growth_birch_forest", "dark_forest", "pale_garden", "windswept_forest", "grove", "#c:is_taiga");
        public static final TagKey<Biome> IS_TAIGA = tag(Registries.BIOME, "is_taiga", "taiga", "snowy_taiga",
                "old_growth_pine_taiga", "old_growth_spruce_taiga");
        public static final TagKey<Biome> IS_ICY = tag(Registries.BIOME, "is_icy", "frozen_peaks", "ice_spikes");
        public static final TagKey<Biome> IS_SNOWY = tag(Registries.BIOME, "is_snowy", "snowy_plains", "ice_spikes", "snowy_taiga",
                "snowy_beach", "grove", "snowy_slopes", "jagged_peaks", "frozen_peaks", "frozen_river", "frozen_ocean",
                "deep_frozen_ocean");
        public static final TagKey<Biome> IS_JUNGLE = tag(Registries.BIOME, "is_jungle", "jungle", "sparse_jungle", "bamboo_jungle");
        public static final TagKey<Biome> IS_MOUNTAIN = tag(Registries.BIOME, "is_mountain", "meadow", "cherry_grove", "grove",
                "snowy_slopes", "jagged_peaks", "frozen_peaks", "stony_peaks");
        public static final TagKey<Biome> IS_MUSHROOM = tag(Registries.BIOME, "is_mushroom", "mushroom_fields");
        public static final TagKey<Biome> IS_SWAMP = tag(Registries.BIOME, "is_swamp", "swamp", "mangrove_swamp");
        public static final TagKey<Biome> IS_WINDSWEPT = tag(Registries.BIOME, "is_windswept", "windswept_hills",
                "windswept_gravelly_hills", "windswept_forest", "windswept_savanna");

        private Biomes() {
        }
    }

    public static final class Blocks {
        public static final TagKey<Block> ORES = tag(Registries.BLOCK, "ores", "coal_ore", "deepslate_coal_ore", "iron_ore",
                "deepslate_iron_ore", "copper_ore", "deepslate_copper_ore", "gold_ore", "deepslate_gold_ore", "nether_gold_ore",
                "redstone_ore", "deepslate_redstone_ore", "emerald_ore", "deepslate_emerald_ore", "lapis_ore",
                "deepslate_lapis_ore", "diamond_ore", "deepslate_diamond_ore", "nether_quartz_ore", "ancient_debris");

        private Blocks() {
        }
    }

    public static final class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = tag(Registries.ENTITY_TYPE, "bosses", "ender_dragon", "wither");

        private EntityTypes() {
        }
    }

    public static final class Items {
        public static final TagKey<Item> FOODS_FOOD_POISONING = tag(Registries.ITEM, "foods/food_poisoning", "poisonous_potato",
                "pufferfish", "rotten_flesh", "spider_eye", "chicken", "suspicious_stew");
        public static final TagKey<Item> NETHER_STARS = tag(Registries.ITEM, "nether_stars", "nether_star");

        private Items() {
        }
    }
}
