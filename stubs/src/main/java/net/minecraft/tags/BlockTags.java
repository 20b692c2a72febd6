// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** The vanilla Block tags the mod names, filled with the vanilla ids (a "#" entry is another tag). */
public final class BlockTags {
    private BlockTags() {
    }

    private static final TagKey<Block> ACACIA_LOGS = create("acacia_logs");
    public static final TagKey<Block> AIR = create("air");
    public static final TagKey<Block> ANIMALS_SPAWNABLE_ON = create("animals_spawnable_on");
    public static final TagKey<Block> ARMADILLO_SPAWNABLE_ON = create("armadillo_spawnable_on");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld");
    public static final TagKey<Block> BATS_SPAWNABLE_ON = create("bats_spawnable_on");
    private static final TagKey<Block> BIRCH_LOGS = create("birch_logs");
    public static final TagKey<Block> CAMPFIRES = create("campfires");
    public static final TagKey<Block> CANDLES = create("candles");
    private static final TagKey<Block> CHERRY_LOGS = create("cherry_logs");
    public static final TagKey<Block> CLIMBABLE = create("climbable");
    public static final TagKey<Block> CONVERTABLE_TO_MUD = create("convertable_to_mud");
    public static final TagKey<Block> CROPS = create("crops");
    private static final TagKey<Block> DARK_OAK_LOGS = create("dark_oak_logs");
    public static final TagKey<Block> DIRT = create("dirt");
    public static final TagKey<Block> DRAGON_IMMUNE = create("dragon_immune");
    public static final TagKey<Block> ENCHANTMENT_POWER_PROVIDER = create("enchantment_power_provider");
    public static final TagKey<Block> ENCHANTMENT_POWER_TRANSMITTER = create("enchantment_power_transmitter");
    public static final TagKey<Block> FALL_DAMAGE_RESETTING = create("fall_damage_resetting");
    public static final TagKey<Block> FEATURES_CANNOT_REPLACE = create("features_cannot_replace");
    public static final TagKey<Block> FENCES = create("fences");
    public static final TagKey<Block> FENCE_GATES = create("fence_gates");
    public static final TagKey<Block> FIRE = create("fire");
    public static final TagKey<Block> FLOWERS = create("flowers");
    public static final TagKey<Block> ICE = create("ice");
    public static final TagKey<Block> INFINIBURN_OVERWORLD = create("infiniburn_overworld");
    private static final TagKey<Block> JUNGLE_LOGS = create("jungle_logs");
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> LOGS_THAT_BURN = create("logs_that_burn");
    private static final TagKey<Block> MANGROVE_LOGS = create("mangrove_logs");
    public static final TagKey<Block> MINEABLE_WITH_AXE = create("mineable/axe");
    public static final TagKey<Block> MINEABLE_WITH_HOE = create("mineable/hoe");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe");
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = create("mineable/shovel");
    private static final TagKey<Block> OAK_LOGS = create("oak_logs");
    public static final TagKey<Block> OVERRIDES_MUSHROOM_LIGHT_REQUIREMENT = create("overrides_mushroom_light_requirement");
    private static final TagKey<Block> PALE_OAK_LOGS = create("pale_oak_logs");
    public static final TagKey<Block> PLANKS = create("planks");
    public static final TagKey<Block> POLAR_BEARS_SPAWNABLE_ON_ALTERNATE = create("polar_bears_spawnable_on_alternate");
    public static final TagKey<Block> PREVENTS_NEARBY_LEAF_DECAY = create("prevents_nearby_leaf_decay");
    public static final TagKey<Block> RABBITS_SPAWNABLE_ON = create("rabbits_spawnable_on");
    public static final TagKey<Block> FOXES_SPAWNABLE_ON = create("foxes_spawnable_on");
    public static final TagKey<Block> REPLACEABLE = create("replaceable");
    public static final TagKey<Block> REPLACEABLE_BY_TREES = create("replaceable_by_trees");
    public static final TagKey<Block> SAND = create("sand");
    public static final TagKey<Block> SAPLINGS = create("saplings");
    public static final TagKey<Block> SMALL_FLOWERS = create("small_flowers");
    public static final TagKey<Block> SNOW = create("snow");
    private static final TagKey<Block> SPRUCE_LOGS = create("spruce_logs");
    public static final TagKey<Block> SUBSTRATE_OVERWORLD = create("substrate_overworld");
    public static final TagKey<Block> SUPPORTS_VEGETATION = create("supports_vegetation");
    public static final TagKey<Block> SWORD_INSTANTLY_MINES = create("sword_instantly_mines");
    public static final TagKey<Block> TERRACOTTA = create("terracotta");
    public static final TagKey<Block> WALLS = create("walls");
    public static final TagKey<Block> WITHER_IMMUNE = create("wither_immune");
    public static final TagKey<Block> WOLVES_SPAWNABLE_ON = create("wolves_spawnable_on");
    public static final TagKey<Block> WOODEN_BUTTONS = create("wooden_buttons");
    public static final TagKey<Block> WOODEN_DOORS = create("wooden_doors");
    public static final TagKey<Block> WOODEN_FENCES = create("wooden_fences");
    public static final TagKey<Block> WOODEN_PRESSURE_PLATES = create("wooden_pressure_plates");
    public static final TagKey<Block> WOODEN_SLABS = create("wooden_slabs");
    public static final TagKey<Block> WOODEN_STAIRS = create("wooden_stairs");
    public static final TagKey<Block> WOODEN_TRAPDOORS = create("wooden_trapdoors");

    // The tool tier tags, filled by id (read by tools through their ids).
    private static final TagKey<Block> NEEDS_STONE_TOOL = create("needs_stone_tool");
    private static final TagKey<Block> NEEDS_IRON_TOOL = create("needs_iron_tool");
    private static final TagKey<Block> NEEDS_DIAMOND_TOOL = create("needs_diamond_tool");
    private static final TagKey<Block> SWORD_EFFICIENT = create("sword_efficient");
    private static final TagKey<Block> WOOL = create("wool");
    // Named by data files (a carver's replaceable blocks).
    private static final TagKey<Block> OVERWORLD_CARVER_REPLACEABLES = create("overworld_carver_replaceables");

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }

    static {
        // Tag contents here are set once, when this class loads, unlike Minecraft, which reads
        // them from data packs on each reload, so packs and mods cannot add to or replace them
        // here.
        MappedRegistry<Block> registry = MappedRegistry.forKey(Registries.BLOCK);
        registry.addToTag(ACACIA_LOGS, "acacia_log", "acacia_wood", "stripped_acacia_log", "stripped_acacia_wood");
        registry.addToTag(AIR, "air", "void_air", "cave_air");
        registry.addToTag(ANIMALS_SPAWNABLE_ON, "grass_block");
        registry.addToTag(ARMADILLO_SPAWNABLE_ON, "#animals_spawnable_on", "red_sand", "coarse_dirt", "#terracotta");
        registry.addToTag(BASE_STONE_OVERWORLD, "stone", "granite", "diorite", "andesite", "tuff", "deepslate");
        registry.addToTag(OVERWORLD_CARVER_REPLACEABLES, "#base_stone_overworld", "#dirt", "#sand", "#terracotta", "#snow", "water",
            "gravel", "suspicious_gravel", "sandstone", "red_sandstone", "calcite", "packed_ice", "raw_iron_block", "raw_copper_block");
        registry.addToTag(BATS_SPAWNABLE_ON, "#base_stone_overworld");
        registry.addToTag(RABBITS_SPAWNABLE_ON, "grass_block", "snow", "snow_block", "sand");
        registry.addToTag(FOXES_SPAWNABLE_ON, "grass_block", "snow", "snow_block", "podzol", "coarse_dirt");
        registry.addToTag(BIRCH_LOGS, "birch_log", "birch_wood", "stripped_birch_log", "stripped_birch_wood");
        registry.addToTag(CAMPFIRES, "campfire", "soul_campfire");
        registry.addToTag(CANDLES, "candle", "white_candle", "orange_candle", "magenta_candle", "light_blue_candle",
            "yellow_candle", "lime_candle", "pink_candle", "gray_candle", "light_gray_candle", "cyan_candle", "purple_candle",
            "blue_candle", "brown_candle", "green_candle", "red_candle", "black_candle");
        registry.addToTag(CHERRY_LOGS, "cherry_log", "cherry_wood", "stripped_cherry_log", "stripped_cherry_wood");
        registry.addToTag(CLIMBABLE, "ladder", "vine", "scaffolding", "weeping_vines", "weeping_vines_plant", "twisting_vines",
            "twisting_vines_plant", "cave_vines", "cave_vines_plant");
        registry.addToTag(CONVERTABLE_TO_MUD, "dirt", "coarse_dirt", "rooted_dirt");
        registry.addToTag(CROPS, "beetroots", "carrots", "potatoes", "wheat", "melon_stem", "pumpkin_stem", "torchflower_crop",
            "pitcher_crop");
        registry.addToTag(DARK_OAK_LOGS, "dark_oak_log", "dark_oak_wood", "stripped_dark_oak_log", "stripped_dark_oak_wood");
        registry.addToTag(DIRT, "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "moss_block",
            "pale_moss_block", "mud", "muddy_mangrove_roots");
        registry.addToTag(DRAGON_IMMUNE, "barrier", "bedrock", "end_portal", "end_portal_frame", "end_gateway", "command_block",
            "repeating_command_block", "chain_command_block", "structure_block", "jigsaw", "moving_piston", "obsidian",
            "crying_obsidian", "end_stone", "iron_bars", "respawn_anchor", "reinforced_deepslate", "test_block",
            "test_instance_block");
        registry.addToTag(ENCHANTMENT_POWER_PROVIDER, "bookshelf");
        registry.addToTag(ENCHANTMENT_POWER_TRANSMITTER, "#replaceable");
        registry.addToTag(FALL_DAMAGE_RESETTING, "#climbable", "sweet_berry_bush", "cobweb");
        registry.addToTag(FEATURES_CANNOT_REPLACE, "bedrock", "spawner", "chest", "end_portal_frame", "reinforced_deepslate",
            "trial_spawner", "vault");
        registry.addToTag(FENCES, "#wooden_fences", "nether_brick_fence");
        registry.addToTag(FENCE_GATES, "oak_fence_gate", "spruce_fence_gate", "birch_fence_gate", "jungle_fence_gate",
            "acacia_fence_gate", "dark_oak_fence_gate", "mangrove_fence_gate", "cherry_fence_gate", "pale_oak_fence_gate",
            "crimson_fence_gate", "warped_fence_gate", "bamboo_fence_gate");
        registry.addToTag(FIRE, "fire", "soul_fire");
        registry.addToTag(FLOWERS, "#small_flowers", "sunflower", "lilac", "peony", "rose_bush", "pitcher_plant",
            "flowering_azalea_leaves", "flowering_azalea", "mangrove_propagule", "cherry_leaves", "pink_petals", "chorus_flower",
            "spore_blossom", "cactus_flower", "wildflowers");
        registry.addToTag(ICE, "ice", "packed_ice", "blue_ice", "frosted_ice");
        registry.addToTag(INFINIBURN_OVERWORLD, "netherrack", "magma_block");
        registry.addToTag(JUNGLE_LOGS, "jungle_log", "jungle_wood", "stripped_jungle_log", "stripped_jungle_wood");
        registry.addToTag(LEAVES, "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves",
            "dark_oak_leaves", "mangrove_leaves", "cherry_leaves", "pale_oak_leaves", "azalea_leaves", "flowering_azalea_leaves");
        registry.addToTag(LOGS, "#logs_that_burn", "crimson_stem", "stripped_crimson_stem", "crimson_hyphae",
            "stripped_crimson_hyphae", "warped_stem", "stripped_warped_stem", "warped_hyphae", "stripped_warped_hyphae");
        registry.addToTag(LOGS_THAT_BURN, "#oak_logs", "#spruce_logs", "#birch_logs", "#jungle_logs", "#acacia_logs",
            "#dark_oak_logs", "#mangrove_logs", "#cherry_logs", "#pale_oak_logs");
        registry.addToTag(MANGROVE_LOGS, "mangrove_log", "mangrove_wood", "stripped_mangrove_log", "stripped_mangrove_wood");
        // This is a subset of Minecraft's axe tag; for example signs, banners, lecterns, looms,
        // cartography tables and smithing tables are missing here, so they are not axe-mineable in
        // this stub.
        registry.addToTag(MINEABLE_WITH_AXE, "#logs", "#planks", "#wooden_slabs", "#wooden_stairs", "#wooden_fences",
            "#fence_gates", "#wooden_doors", "#wooden_trapdoors", "#wooden_buttons", "#wooden_pressure_plates", "chest",
            "trapped_chest", "barrel", "crafting_table", "bookshelf", "campfire", "soul_campfire", "ladder", "jukebox",
            "brown_mushroom_block", "red_mushroom_block", "mushroom_stem",
            "note_block", "composter", "beehive", "bee_nest", "bamboo", "cocoa", "melon", "pumpkin", "carved_pumpkin",
            "jack_o_lantern", "vine", "mangrove_roots", "muddy_mangrove_roots");
        // Minecraft's hoe tag also has sculk_catalyst, sculk_shrieker and calibrated_sculk_sensor,
        // which this stub leaves out.
        registry.addToTag(MINEABLE_WITH_HOE, "#leaves", "hay_block", "sponge", "wet_sponge", "moss_block", "moss_carpet",
            "pale_moss_block", "pale_moss_carpet", "sculk", "sculk_vein", "sculk_sensor", "target", "dried_kelp_block", "nether_wart_block",
            "warped_wart_block", "shroomlight");
        // This is a small subset of Minecraft's pickaxe tag, which holds several hundred blocks.
        // Blocks such as diamond_block, emerald_block, lapis_block, crying_obsidian,
        // ancient_debris and netherite_block appear in the tool tier tags below but are not
        // pickaxe-mineable here, unlike Minecraft.
        registry.addToTag(MINEABLE_WITH_PICKAXE, "stone", "granite", "diorite", "andesite", "cobblestone", "mossy_cobblestone",
            "polished_granite", "polished_granite_slab", "polished_granite_stairs",
            "deepslate", "cobbled_deepslate", "tuff", "calcite", "dripstone_block", "pointed_dripstone", "sandstone",
            "red_sandstone", "obsidian", "ice", "packed_ice", "blue_ice", "coal_ore", "iron_ore", "copper_ore", "gold_ore",
            "diamond_ore", "emerald_ore", "lapis_ore", "redstone_ore", "deepslate_coal_ore", "deepslate_iron_ore",
            "deepslate_copper_ore", "deepslate_gold_ore", "deepslate_diamond_ore", "furnace", "stone_bricks", "bricks",
            "terracotta", "basalt", "blackstone", "netherrack", "magma_block", "amethyst_block", "bone_block", "iron_block",
            "gold_block");
        // Minecraft's shovel tag also has the sixteen concrete powders, which are missing here.
        registry.addToTag(MINEABLE_WITH_SHOVEL, "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "mud",
            "sand", "red_sand", "suspicious_sand", "gravel", "suspicious_gravel", "clay", "snow", "snow_block", "powder_snow",
            "farmland", "dirt_path", "soul_sand", "soul_soil", "muddy_mangrove_roots");
        registry.addToTag(OAK_LOGS, "oak_log", "oak_wood", "stripped_oak_log", "stripped_oak_wood");
        registry.addToTag(OVERRIDES_MUSHROOM_LIGHT_REQUIREMENT, "mycelium", "podzol", "crimson_nylium", "warped_nylium");
        registry.addToTag(PALE_OAK_LOGS, "pale_oak_log", "pale_oak_wood", "stripped_pale_oak_log", "stripped_pale_oak_wood");
        registry.addToTag(PLANKS, "oak_planks", "spruce_planks", "birch_planks", "jungle_planks", "acacia_planks",
            "dark_oak_planks", "mangrove_planks", "cherry_planks", "pale_oak_planks", "crimson_planks", "warped_planks",
            "bamboo_planks");
        registry.addToTag(POLAR_BEARS_SPAWNABLE_ON_ALTERNATE, "ice");
        registry.addToTag(PREVENTS_NEARBY_LEAF_DECAY, "#logs");
        registry.addToTag(REPLACEABLE, "#air", "water", "lava", "short_grass", "fern", "dead_bush", "seagrass", "tall_seagrass",
            "fire", "soul_fire", "snow", "vine", "glow_lichen", "resin_clump", "light", "tall_grass", "large_fern",
            "hanging_roots", "pitcher_plant", "structure_void", "warped_roots", "nether_sprouts", "crimson_roots", "leaf_litter",
            "short_dry_grass", "tall_dry_grass", "bush", "firefly_bush");
        registry.addToTag(REPLACEABLE_BY_TREES, "#leaves", "short_grass", "fern", "dead_bush", "vine", "glow_lichen", "sunflower",
            "lilac", "rose_bush", "peony", "tall_grass", "large_fern", "hanging_roots", "pitcher_plant", "water", "seagrass",
            "tall_seagrass", "bush", "firefly_bush", "warped_roots", "nether_sprouts", "crimson_roots", "leaf_litter",
            "short_dry_grass", "tall_dry_grass");
        registry.addToTag(SAND, "sand", "red_sand", "suspicious_sand");
        registry.addToTag(SAPLINGS, "oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling", "acacia_sapling",
            "dark_oak_sapling", "cherry_sapling", "pale_oak_sapling", "mangrove_propagule", "azalea", "flowering_azalea");
        registry.addToTag(SMALL_FLOWERS, "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip",
            "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower",
            "open_eyeblossom", "closed_eyeblossom");
        registry.addToTag(SNOW, "snow", "snow_block", "powder_snow");
        registry.addToTag(SPRUCE_LOGS, "spruce_log", "spruce_wood", "stripped_spruce_log", "stripped_spruce_wood");
        registry.addToTag(SUBSTRATE_OVERWORLD, "#dirt");
        registry.addToTag(SUPPORTS_VEGETATION, "#dirt", "farmland");
        registry.addToTag(SWORD_INSTANTLY_MINES, "bamboo", "bamboo_sapling");
        // Minecraft's needs_stone_tool also has the exposed, weathered, oxidized, cut and waxed
        // copper blocks. This stub lists only the plain copper ones, so those variants need no
        // tier here.
        registry.addToTag(NEEDS_STONE_TOOL, "iron_ore", "deepslate_iron_ore", "raw_iron_block", "iron_block", "copper_ore",
            "deepslate_copper_ore", "raw_copper_block", "copper_block", "lapis_ore", "deepslate_lapis_ore", "lapis_block");
        registry.addToTag(NEEDS_IRON_TOOL, "diamond_ore", "deepslate_diamond_ore", "diamond_block", "gold_ore",
            "deepslate_gold_ore", "raw_gold_block", "gold_block", "emerald_ore", "deepslate_emerald_ore", "emerald_block",
            "redstone_ore", "deepslate_redstone_ore");
        registry.addToTag(NEEDS_DIAMOND_TOOL, "obsidian", "crying_obsidian", "ancient_debris", "netherite_block", "respawn_anchor");
        for (String tier : new String[] {"wooden", "gold"}) {
            registry.addToTag(create("incorrect_for_" + tier + "_tool"), "#needs_diamond_tool", "#needs_iron_tool", "#needs_stone_tool");
        }
        for (String tier : new String[] {"stone", "copper"}) {
            registry.addToTag(create("incorrect_for_" + tier + "_tool"), "#needs_diamond_tool", "#needs_iron_tool");
        }
        registry.addToTag(create("incorrect_for_iron_tool"), "#needs_diamond_tool");
        registry.addToTag(create("incorrect_for_diamond_tool"));
        registry.addToTag(create("incorrect_for_netherite_tool"));
        registry.addToTag(SWORD_EFFICIENT, "#leaves", "vine", "glow_lichen", "cocoa", "melon", "pumpkin", "carved_pumpkin",
            "jack_o_lantern", "big_dripleaf", "big_dripleaf_stem", "small_dripleaf", "moss_carpet", "pale_moss_carpet");
        registry.addToTag(WOOL, "white_wool", "orange_wool", "magenta_wool", "light_blue_wool", "yellow_wool", "lime_wool",
            "pink_wool", "gray_wool", "light_gray_wool", "cyan_wool", "purple_wool", "blue_wool", "brown_wool", "green_wool",
            "red_wool", "black_wool");
        registry.addToTag(TERRACOTTA, "terracotta", "white_terracotta", "orange_terracotta", "magenta_terracotta",
            "light_blue_terracotta", "yellow_terracotta", "lime_terracotta", "pink_terracotta", "gray_terracotta",
            "light_gray_terracotta", "cyan_terracotta", "purple_terracotta", "blue_terracotta", "brown_terracotta",
            "green_terracotta", "red_terracotta", "black_terracotta");
        // Minecraft's walls tag also has walls such as prismarine, nether brick, end stone brick
        // and the polished blackstone and tuff kinds. They are missing here, so only the listed
        // walls count as walls.
        registry.addToTag(WALLS, "cobblestone_wall", "mossy_cobblestone_wall", "stone_brick_wall", "mossy_stone_brick_wall",
            "brick_wall", "sandstone_wall", "red_sandstone_wall", "granite_wall", "diorite_wall", "andesite_wall",
            "cobbled_deepslate_wall", "deepslate_brick_wall", "deepslate_tile_wall", "polished_deepslate_wall", "mud_brick_wall",
            "tuff_wall", "blackstone_wall");
        registry.addToTag(WITHER_IMMUNE, "barrier", "bedrock", "end_portal", "end_portal_frame", "end_gateway", "command_block",
            "repeating_command_block", "chain_command_block", "structure_block", "jigsaw", "moving_piston", "light",
            "reinforced_deepslate", "test_block", "test_instance_block");
        registry.addToTag(WOLVES_SPAWNABLE_ON, "grass_block", "snow", "snow_block", "coarse_dirt", "podzol");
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
        registry.addToTag(WOODEN_TRAPDOORS, "oak_trapdoor", "spruce_trapdoor", "birch_trapdoor", "jungle_trapdoor",
            "acacia_trapdoor", "dark_oak_trapdoor", "mangrove_trapdoor", "cherry_trapdoor", "pale_oak_trapdoor",
            "crimson_trapdoor", "warped_trapdoor", "bamboo_trapdoor");
    }
}
