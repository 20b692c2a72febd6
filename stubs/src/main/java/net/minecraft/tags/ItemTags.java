// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** The vanilla Item tags the mod names, filled with the vanilla ids (a "#" entry is another tag). */
public final class ItemTags {
    private ItemTags() {
    }

    /**
     * This log tag, the other per-wood log tags and the enchantable groups below are private here,
     * and only the fills in this file use them. The game declares all of them public, so other
     * code can name them directly there but not against this stub.
     */
    private static final TagKey<Item> ACACIA_LOGS = create("acacia_logs");
    public static final TagKey<Item> ARROWS = create("arrows");
    public static final TagKey<Item> AXES = create("axes");
    private static final TagKey<Item> BIRCH_LOGS = create("birch_logs");
    public static final TagKey<Item> BREAKS_DECORATED_POTS = create("breaks_decorated_pots");
    private static final TagKey<Item> CHERRY_LOGS = create("cherry_logs");
    public static final TagKey<Item> CHICKEN_FOOD = create("chicken_food");
    public static final TagKey<Item> COW_FOOD = create("cow_food");
    private static final TagKey<Item> DARK_OAK_LOGS = create("dark_oak_logs");
    public static final TagKey<Item> EGGS = create("eggs");
    public static final TagKey<Item> FENCE_GATES = create("fence_gates");
    public static final TagKey<Item> FISHES = create("fishes");
    public static final TagKey<Item> FOX_FOOD = create("fox_food");
    public static final TagKey<Item> FREEZE_IMMUNE_WEARABLES = create("freeze_immune_wearables");
    public static final TagKey<Item> HOES = create("hoes");
    private static final TagKey<Item> JUNGLE_LOGS = create("jungle_logs");
    public static final TagKey<Item> LEAVES = create("leaves");
    public static final TagKey<Item> LOGS_THAT_BURN = create("logs_that_burn");
    private static final TagKey<Item> MANGROVE_LOGS = create("mangrove_logs");
    public static final TagKey<Item> MEAT = create("meat");
    public static final TagKey<Item> MELEE_WEAPON_ENCHANTABLE = create("enchantable/melee_weapon");
    private static final TagKey<Item> OAK_LOGS = create("oak_logs");
    public static final TagKey<Item> OCELOT_FOOD = create("ocelot_food");
    private static final TagKey<Item> PALE_OAK_LOGS = create("pale_oak_logs");
    public static final TagKey<Item> PICKAXES = create("pickaxes");
    public static final TagKey<Item> PIG_FOOD = create("pig_food");
    public static final TagKey<Item> PLANKS = create("planks");
    public static final TagKey<Item> RABBIT_FOOD = create("rabbit_food");
    public static final TagKey<Item> REPAIRS_LEATHER_ARMOR = create("repairs_leather_armor");
    public static final TagKey<Item> REPAIRS_WOLF_ARMOR = create("repairs_wolf_armor");
    public static final TagKey<Item> SAPLINGS = create("saplings");
    public static final TagKey<Item> SHOVELS = create("shovels");
    public static final TagKey<Item> SMALL_FLOWERS = create("small_flowers");
    public static final TagKey<Item> SPEARS = create("spears");
    private static final TagKey<Item> SPRUCE_LOGS = create("spruce_logs");
    public static final TagKey<Item> STONE_CRAFTING_MATERIALS = create("stone_crafting_materials");
    public static final TagKey<Item> STONE_TOOL_MATERIALS = create("stone_tool_materials");
    public static final TagKey<Item> SWORDS = create("swords");
    public static final TagKey<Item> TRIMMABLE_ARMOR = create("trimmable_armor");
    public static final TagKey<Item> WOODEN_BUTTONS = create("wooden_buttons");
    public static final TagKey<Item> WOODEN_DOORS = create("wooden_doors");
    public static final TagKey<Item> WOODEN_FENCES = create("wooden_fences");
    public static final TagKey<Item> WOODEN_PRESSURE_PLATES = create("wooden_pressure_plates");
    public static final TagKey<Item> WOODEN_SLABS = create("wooden_slabs");
    public static final TagKey<Item> WOODEN_STAIRS = create("wooden_stairs");
    public static final TagKey<Item> WOODEN_TOOL_MATERIALS = create("wooden_tool_materials");
    public static final TagKey<Item> WOODEN_TRAPDOORS = create("wooden_trapdoors");
    public static final TagKey<Item> WOLF_FOOD = create("wolf_food");

    // the item groups the vanilla enchantments take (#minecraft:enchantable/<group>)
    private static final TagKey<Item> BOW_ENCHANTABLE = create("enchantable/bow");
    private static final TagKey<Item> CROSSBOW_ENCHANTABLE = create("enchantable/crossbow");
    private static final TagKey<Item> DURABILITY_ENCHANTABLE = create("enchantable/durability");
    private static final TagKey<Item> FISHING_ENCHANTABLE = create("enchantable/fishing");
    private static final TagKey<Item> LUNGE_ENCHANTABLE = create("enchantable/lunge");
    private static final TagKey<Item> MINING_ENCHANTABLE = create("enchantable/mining");
    private static final TagKey<Item> MINING_LOOT_ENCHANTABLE = create("enchantable/mining_loot");
    private static final TagKey<Item> SHARP_WEAPON_ENCHANTABLE = create("enchantable/sharp_weapon");
    private static final TagKey<Item> SWEEPING_ENCHANTABLE = create("enchantable/sweeping");
    private static final TagKey<Item> TRIDENT_ENCHANTABLE = create("enchantable/trident");

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }

    static {
        // These memberships are fixed when the class loads. The game reads item tag contents from
        // data packs at load and on each reload, where packs and mods can extend or replace them.
        // Checks against these tags here therefore see only the vanilla entries listed below.
        MappedRegistry<Item> registry = MappedRegistry.forKey(Registries.ITEM);
        registry.addToTag(ACACIA_LOGS, "acacia_log", "acacia_wood", "stripped_acacia_log", "stripped_acacia_wood");
        registry.addToTag(ARROWS, "arrow", "tipped_arrow", "spectral_arrow");
        registry.addToTag(AXES, "wooden_axe", "stone_axe", "copper_axe", "iron_axe", "golden_axe", "diamond_axe", "netherite_axe");
        registry.addToTag(BIRCH_LOGS, "birch_log", "birch_wood", "stripped_birch_log", "stripped_birch_wood");
        registry.addToTag(BOW_ENCHANTABLE, "bow");
        registry.addToTag(CROSSBOW_ENCHANTABLE, "crossbow");
        registry.addToTag(DURABILITY_ENCHANTABLE, "#foot_armor", "#leg_armor", "#chest_armor", "#head_armor", "elytra", "shield",
            "#swords", "#axes", "#pickaxes", "#shovels", "#hoes", "#spears", "bow", "crossbow", "trident", "flint_and_steel", "shears",
            "brush", "fishing_rod", "carrot_on_a_stick", "warped_fungus_on_a_stick", "mace");
        registry.addToTag(FISHING_ENCHANTABLE, "fishing_rod");
        registry.addToTag(LUNGE_ENCHANTABLE, "#spears");
        registry.addToTag(MINING_ENCHANTABLE, "#axes", "#pickaxes", "#shovels", "#hoes", "shears");
        registry.addToTag(MINING_LOOT_ENCHANTABLE, "#axes", "#pickaxes", "#shovels", "#hoes");
        registry.addToTag(SHARP_WEAPON_ENCHANTABLE, "#swords", "#axes", "#spears");
        registry.addToTag(SWEEPING_ENCHANTABLE, "#swords");
        registry.addToTag(TRIDENT_ENCHANTABLE, "trident");
        registry.addToTag(BREAKS_DECORATED_POTS, "#swords", "#axes", "#pickaxes", "#shovels", "#hoes", "trident", "mace");
        registry.addToTag(CHERRY_LOGS, "cherry_log", "cherry_wood", "stripped_cherry_log", "stripped_cherry_wood");
        registry.addToTag(CHICKEN_FOOD, "wheat_seeds", "melon_seeds", "pumpkin_seeds", "beetroot_seeds", "torchflower_seeds",
            "pitcher_pod");
        registry.addToTag(COW_FOOD, "wheat");
        registry.addToTag(DARK_OAK_LOGS, "dark_oak_log", "dark_oak_wood", "stripped_dark_oak_log", "stripped_dark_oak_wood");
        registry.addToTag(EGGS, "egg", "blue_egg", "brown_egg");
        registry.addToTag(FENCE_GATES, "oak_fence_gate", "spruce_fence_gate", "birch_fence_gate", "jungle_fence_gate",
            "acacia_fence_gate", "dark_oak_fence_gate", "mangrove_fence_gate", "cherry_fence_gate", "pale_oak_fence_gate",
            "crimson_fence_gate", "warped_fence_gate", "bamboo_fence_gate");
        registry.addToTag(FISHES, "cod", "cooked_cod", "salmon", "cooked_salmon", "pufferfish", "tropical_fish");
        registry.addToTag(FOX_FOOD, "sweet_berries", "glow_berries");
        registry.addToTag(FREEZE_IMMUNE_WEARABLES, "leather_helmet", "leather_chestplate", "leather_leggings", "leather_boots",
            "leather_horse_armor");
        registry.addToTag(HOES, "wooden_hoe", "stone_hoe", "copper_hoe", "iron_hoe", "golden_hoe", "diamond_hoe", "netherite_hoe");
        registry.addToTag(JUNGLE_LOGS, "jungle_log", "jungle_wood", "stripped_jungle_log", "stripped_jungle_wood");
        registry.addToTag(LEAVES, "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves",
            "dark_oak_leaves", "mangrove_leaves", "cherry_leaves", "pale_oak_leaves", "azalea_leaves", "flowering_azalea_leaves");
        registry.addToTag(LOGS_THAT_BURN, "#oak_logs", "#spruce_logs", "#birch_logs", "#jungle_logs", "#acacia_logs",
            "#dark_oak_logs", "#mangrove_logs", "#cherry_logs", "#pale_oak_logs");
        registry.addToTag(MANGROVE_LOGS, "mangrove_log", "mangrove_wood", "stripped_mangrove_log", "stripped_mangrove_wood");
        registry.addToTag(MEAT, "beef", "chicken", "cod", "cooked_beef", "cooked_chicken", "cooked_mutton", "cooked_porkchop",
            "cooked_rabbit", "mutton", "porkchop", "rabbit", "rotten_flesh");
        registry.addToTag(MELEE_WEAPON_ENCHANTABLE, "#swords", "#axes", "#spears", "mace", "trident");
        registry.addToTag(OAK_LOGS, "oak_log", "oak_wood", "stripped_oak_log", "stripped_oak_wood");
        registry.addToTag(OCELOT_FOOD, "cod", "salmon");
        registry.addToTag(PALE_OAK_LOGS, "pale_oak_log", "pale_oak_wood", "stripped_pale_oak_log", "stripped_pale_oak_wood");
        registry.addToTag(PICKAXES, "wooden_pickaxe", "stone_pickaxe", "copper_pickaxe", "iron_pickaxe", "golden_pickaxe",
            "diamond_pickaxe", "netherite_pickaxe");
        registry.addToTag(PIG_FOOD, "carrot", "potato", "beetroot");
        registry.addToTag(PLANKS, "oak_planks", "spruce_planks", "birch_planks", "jungle_planks", "acacia_planks",
            "dark_oak_planks", "mangrove_planks", "cherry_planks", "pale_oak_planks", "crimson_planks", "warped_planks",
            "bamboo_planks");
        registry.addToTag(RABBIT_FOOD, "carrot", "golden_carrot", "dandelion");
        registry.addToTag(REPAIRS_LEATHER_ARMOR, "leather");
        registry.addToTag(REPAIRS_WOLF_ARMOR, "armadillo_scute");
        registry.addToTag(SAPLINGS, "oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling", "acacia_sapling",
            "dark_oak_sapling", "cherry_sapling", "pale_oak_sapling", "mangrove_propagule", "azalea", "flowering_azalea");
        registry.addToTag(SHOVELS, "wooden_shovel", "stone_shovel", "copper_shovel", "iron_shovel", "golden_shovel",
            "diamond_shovel", "netherite_shovel");
        registry.addToTag(SMALL_FLOWERS, "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip",
            "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower",
            "open_eyeblossom", "closed_eyeblossom");
        registry.addToTag(SPEARS, "wooden_spear", "stone_spear", "copper_spear", "iron_spear", "golden_spear", "diamond_spear",
            "netherite_spear");
        registry.addToTag(SPRUCE_LOGS, "spruce_log", "spruce_wood", "stripped_spruce_log", "stripped_spruce_wood");
        registry.addToTag(STONE_CRAFTING_MATERIALS, "cobblestone", "blackstone", "cobbled_deepslate");
        registry.addToTag(STONE_TOOL_MATERIALS, "cobblestone", "blackstone", "cobbled_deepslate");
        registry.addToTag(SWORDS, "wooden_sword", "stone_sword", "copper_sword", "iron_sword", "golden_sword", "diamond_sword",
            "netherite_sword");
        registry.addToTag(TRIMMABLE_ARMOR, "leather_helmet", "leather_chestplate", "leather_leggings", "leather_boots",
            "chainmail_helmet", "chainmail_chestplate", "chainmail_leggings", "chainmail_boots", "iron_helmet", "iron_chestplate",
            "iron_leggings", "iron_boots", "golden_helmet", "golden_chestplate", "golden_leggings", "golden_boots",
            "diamond_helmet", "diamond_chestplate", "diamond_leggings", "diamond_boots", "netherite_helmet",
            "netherite_chestplate", "netherite_leggings", "netherite_boots", "copper_helmet", "copper_chestplate",
            "copper_leggings", "copper_boots", "turtle_helmet");
        registry.addToTag(WOLF_FOOD, "#meat", "cod", "cooked_cod", "salmon", "cooked_salmon", "tropical_fish", "pufferfish",
            "rabbit_stew");
        registry.addToTag(WOODEN_BUTTONS, "oak_button", "spruce_button", "birch_button", "jungle_button", "acacia_button",
            "dark_oak_button", "mangrove_button", "cherry_button", "pale_oak_button", "crimson_button", "warped_button",
            "bamboo_button");
        registry.addToTag(WOODEN_DOORS, "oak_door", "spruce_door", "birch_door", "jungle_door", "acacia_door", "dark_oak_door",
            "mangrove_door", "cherry_door", "pale_oak_door", "crimson_door", "warped_door", "bamboo_door");
        registry.addToTag(WOODEN_FENCES, "oak_fence", "spruce_fence", "birch_fence", "jungle_fence", "acacia_fence",
            "dark_oak_fence", "mangrove_fence", "cherry_fence", "pale_oak_fence", "crimson_fence", "warped_fence", "bamboo_fence");
        registry.addToTag(WOODEN_PRESSURE_PLATES, "oak_pressure_plate", "spruce_pressure_plate", "birch_pressure_plate",
            "jungle_pressure_plate", "acacia_pressure_plate", "dark_oak_pressure_plate", "mangrove_pressure_plate",
            "cherry_pressure_plate", "pale_oak_pressure_plate", "crimson_pressure_plate", "warped_pressure_plate",
            "bamboo_pressure_plate");
        registry.addToTag(WOODEN_SLABS, "oak_slab", "spruce_slab", "birch_slab", "jungle_slab", "acacia_slab", "dark_oak_slab",
            "mangrove_slab", "cherry_slab", "pale_oak_slab", "crimson_slab", "warped_slab", "bamboo_slab");
        registry.addToTag(WOODEN_STAIRS, "oak_stairs", "spruce_stairs", "birch_stairs", "jungle_stairs", "acacia_stairs",
            "dark_oak_stairs", "mangrove_stairs", "cherry_stairs", "pale_oak_stairs", "crimson_stairs", "warped_stairs",
            "bamboo_stairs");
        registry.addToTag(WOODEN_TOOL_MATERIALS, "#planks");
        registry.addToTag(WOODEN_TRAPDOORS, "oak_trapdoor", "spruce_trapdoor", "birch_trapdoor", "jungle_trapdoor",
            "acacia_trapdoor", "dark_oak_trapdoor", "mangrove_trapdoor", "cherry_trapdoor", "pale_oak_trapdoor",
            "crimson_trapdoor", "warped_trapdoor", "bamboo_trapdoor");
    }
}
