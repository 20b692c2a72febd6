// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.component.DamageResistant;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;

/** The vanilla items the mod names, registered into BuiltInRegistries.ITEM with their ids (block items find their block by id when first asked). */
public final class Items {
    public static final Item AIR = simple("air", p -> p);
    public static final Item GLASS_BOTTLE = simple("glass_bottle", p -> p);
    /**
     * A plain item here, so it neither picks up nor places fluid, unlike Minecraft's bucket item;
     * the water and lava buckets below are plain items too.
     */
    public static final Item BUCKET = simple("bucket", p -> p.stacksTo(16));
    public static final Item APPLE = simple("apple", p -> p.food(Foods.APPLE));
    public static final Item BEEF = simple("beef", p -> p.food(Foods.BEEF));
    public static final Item BREAD = simple("bread", p -> p.food(Foods.BREAD));
    public static final Item CHICKEN = simple("chicken", p -> p.food(Foods.CHICKEN, Consumables.CHICKEN));
    public static final Item COD = simple("cod", p -> p.food(Foods.COD));
    public static final Item COOKED_BEEF = simple("cooked_beef", p -> p.food(Foods.COOKED_BEEF));
    public static final Item COOKED_CHICKEN = simple("cooked_chicken", p -> p.food(Foods.COOKED_CHICKEN));
    public static final Item COOKED_COD = simple("cooked_cod", p -> p.food(Foods.COOKED_COD));
    public static final Item COOKED_MUTTON = simple("cooked_mutton", p -> p.food(Foods.COOKED_MUTTON));
    public static final Item COOKED_PORKCHOP = simple("cooked_porkchop", p -> p.food(Foods.COOKED_PORKCHOP));
    public static final Item COOKED_RABBIT = simple("cooked_rabbit", p -> p.food(Foods.COOKED_RABBIT));
    public static final Item GOLDEN_CARROT = simple("golden_carrot", p -> p.food(Foods.GOLDEN_CARROT));
    /**
     * Food only here: no consumable effects are set, so eating it gives none of the regeneration
     * and absorption that Minecraft's golden apple grants.
     */
    public static final Item GOLDEN_APPLE = simple("golden_apple", p -> p.food(Foods.GOLDEN_APPLE).rarity(Rarity.RARE));
    public static final Item MUTTON = simple("mutton", p -> p.food(Foods.MUTTON));
    public static final Item PORKCHOP = simple("porkchop", p -> p.food(Foods.PORKCHOP));
    public static final Item RABBIT = simple("rabbit", p -> p.food(Foods.RABBIT));
    public static final Item ROTTEN_FLESH = simple("rotten_flesh", p -> p.food(Foods.ROTTEN_FLESH, Consumables.ROTTEN_FLESH));
    public static final Item SALMON = simple("salmon", p -> p.food(Foods.SALMON));
    public static final Item SPIDER_EYE = simple("spider_eye", p -> p.food(Foods.SPIDER_EYE, Consumables.SPIDER_EYE));
    public static final Item POISONOUS_POTATO = simple("poisonous_potato", p -> p.food(Foods.POISONOUS_POTATO, Consumables.POISONOUS_POTATO));
    public static final Item BEETROOT = simple("beetroot", p -> p.food(Foods.BEETROOT));
    public static final Item ARMADILLO_SCUTE = simple("armadillo_scute", p -> p);
    public static final Item BONE = simple("bone", p -> p);
    public static final Item BLUE_DYE = simple("blue_dye", p -> p);
    public static final Item BROWN_DYE = simple("brown_dye", p -> p);
    public static final Item ORANGE_DYE = simple("orange_dye", p -> p);
    public static final Item CLAY_BALL = simple("clay_ball", p -> p);
    public static final Item COPPER_INGOT = simple("copper_ingot", p -> p);
    public static final Item EMERALD = simple("emerald", p -> p);
    public static final Item FEATHER = simple("feather", p -> p);
    public static final Item FERMENTED_SPIDER_EYE = simple("fermented_spider_eye", p -> p);
    public static final Item FLINT = simple("flint", p -> p);
    public static final Item GOLD_NUGGET = simple("gold_nugget", p -> p);
    public static final Item INK_SAC = simple("ink_sac", p -> p);
    public static final Item IRON_INGOT = simple("iron_ingot", p -> p);
    public static final Item IRON_NUGGET = simple("iron_nugget", p -> p);
    public static final Item LEATHER = simple("leather", p -> p);
    public static final Item NAUTILUS_SHELL = simple("nautilus_shell", p -> p.rarity(Rarity.UNCOMMON));
    public static final Item PAPER = simple("paper", p -> p);
    public static final Item PHANTOM_MEMBRANE = simple("phantom_membrane", p -> p);
    public static final Item RABBIT_FOOT = simple("rabbit_foot", p -> p);
    public static final Item RABBIT_HIDE = simple("rabbit_hide", p -> p);
    public static final Item SLIME_BALL = simple("slime_ball", p -> p);
    public static final Item STICK = simple("stick", p -> p);
    public static final Item COAL = simple("coal", p -> p);
    public static final Item SUGAR = simple("sugar", p -> p);
    public static final Item WHEAT = simple("wheat", p -> p);
    public static final Item FIRE_CHARGE = simple("fire_charge", p -> p);
    public static final Item LEAD = simple("lead", p -> p);
    /**
     * Egg and snowball are plain items here, so using one throws nothing, unlike Minecraft's egg
     * and snowball item classes.
     */
    public static final Item EGG = simple("egg", p -> p.stacksTo(16));
    public static final Item SNOWBALL = simple("snowball", p -> p.stacksTo(16));
    public static final Item NETHER_STAR = simple("nether_star", p -> p.rarity(Rarity.RARE).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
            .delayedComponent(DataComponents.DAMAGE_RESISTANT, ctx -> new DamageResistant(ctx.getOrThrow(DamageTypeTags.IS_EXPLOSION))));
    public static final Item WATER_BUCKET = simple("water_bucket", p -> p.craftRemainder(BUCKET).stacksTo(1));
    /**
     * Drinks as a default drink here, so it clears no status effects, unlike Minecraft's milk
     * bucket.
     */
    public static final Item MILK_BUCKET = simple("milk_bucket", p -> p.craftRemainder(BUCKET).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_DRINK).usingConvertsTo(BUCKET).stacksTo(1));
    /**
     * The default drink consumable here does not cure poison as Minecraft's honey bottle does.
     */
    public static final Item HONEY_BOTTLE = simple("honey_bottle", p -> p.food(Foods.HONEY_BOTTLE, Consumables.DEFAULT_DRINK).craftRemainder(GLASS_BOTTLE).usingConvertsTo(GLASS_BOTTLE).stacksTo(16));
    public static final Item SADDLE = simple("saddle", p -> p.stacksTo(1).component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.SADDLE)
        .setEquipSound(SoundEvents.HORSE_SADDLE).setAllowedEntities(net.minecraft.tags.EntityTypeTags.CAN_EQUIP_SADDLE).setEquipOnInteract(true)
        .setCanBeSheared(true).setShearingSound(SoundEvents.SADDLE_UNEQUIP).build()));
    public static final Item CARROT_ON_A_STICK = simple("carrot_on_a_stick", p -> p.durability(25));
    /**
     * No death-protection component is set, so the totem does not save its holder from death as it
     * does in Minecraft.
     */
    public static final Item TOTEM_OF_UNDYING = simple("totem_of_undying", p -> p.stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item WRITABLE_BOOK = simple("writable_book", p -> p.stacksTo(1));
    /**
     * Boats are plain items here and place no boat when used, unlike Minecraft's boat items.
     */
    public static final Item OAK_BOAT = simple("oak_boat", p -> p.stacksTo(1));
    public static final Item SPRUCE_BOAT = simple("spruce_boat", p -> p.stacksTo(1));
    /**
     * Potions are plain items here rather than Minecraft's potion item classes, so the splash
     * potion below cannot be thrown.
     */
    public static final Item POTION = simple("potion", p -> p.stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_DRINK).usingConvertsTo(GLASS_BOTTLE));
    public static final Item SPLASH_POTION = simple("splash_potion", p -> p.stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY));
    /**
     * The emptying sound is null for each mob bucket here, where Minecraft passes the matching
     * bucket-empty sound.
     */
    public static final Item AXOLOTL_BUCKET = item("axolotl_bucket", p -> new MobBucketItem(EntityType.AXOLOTL, Fluids.WATER, null, p), p -> p.stacksTo(1).component(DataComponents.BUCKET_ENTITY_DATA, CustomData.EMPTY));
    public static final Item COD_BUCKET = item("cod_bucket", p -> new MobBucketItem(EntityType.COD, Fluids.WATER, null, p), p -> p.stacksTo(1).component(DataComponents.BUCKET_ENTITY_DATA, CustomData.EMPTY));
    public static final Item TADPOLE_BUCKET = item("tadpole_bucket", p -> new MobBucketItem(EntityType.TADPOLE, Fluids.WATER, null, p), p -> p.stacksTo(1).component(DataComponents.BUCKET_ENTITY_DATA, CustomData.EMPTY));
    public static final Item WOLF_ARMOR = simple("wolf_armor", p -> p.durability(ArmorType.BODY.getDurability(ArmorMaterials.ARMADILLO_SCUTE.durability())).attributes(ArmorMaterials.ARMADILLO_SCUTE.createAttributes(ArmorType.BODY)).repairable(ArmorMaterials.ARMADILLO_SCUTE.repairIngredient()).component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.BODY).setEquipSound(ArmorMaterials.ARMADILLO_SCUTE.equipSound()).setAllowedEntities(EntityType.WOLF).setCanBeSheared(true).build()));
    public static final Item TURTLE_HELMET = simple("turtle_helmet", p -> p.humanoidArmor(ArmorMaterials.TURTLE_SCUTE, ArmorType.HELMET));
    public static final Item IRON_HELMET = simple("iron_helmet", p -> p.humanoidArmor(ArmorMaterials.IRON, ArmorType.HELMET));
    public static final Item LEATHER_LEGGINGS = simple("leather_leggings", p -> p.humanoidArmor(ArmorMaterials.LEATHER, ArmorType.LEGGINGS));
    public static final Item WOODEN_SWORD = simple("wooden_sword", p -> p.sword(ToolMaterial.WOOD, 3.0F, -2.4F));
    public static final Item WOODEN_SHOVEL = item("wooden_shovel", p -> new ShovelItem(ToolMaterial.WOOD, 1.5F, -3.0F, p), p -> p);
    public static final Item WOODEN_PICKAXE = simple("wooden_pickaxe", p -> p.pickaxe(ToolMaterial.WOOD, 1.0F, -2.8F));
    public static final Item WOODEN_AXE = item("wooden_axe", p -> new AxeItem(ToolMaterial.WOOD, 6.0F, -3.2F, p), p -> p);
    public static final Item WOODEN_HOE = item("wooden_hoe", p -> new HoeItem(ToolMaterial.WOOD, 0.0F, -3.0F, p), p -> p);
    public static final Item WOODEN_SPEAR = simple("wooden_spear", p -> p.spear(ToolMaterial.WOOD, 0.65F, 0.7F, 0.75F, 5.0F, 14.0F, 10.0F, 5.1F, 15.0F, 4.6F));
    public static final Item STONE_SWORD = simple("stone_sword", p -> p.sword(ToolMaterial.STONE, 3.0F, -2.4F));
    public static final Item STONE_SHOVEL = item("stone_shovel", p -> new ShovelItem(ToolMaterial.STONE, 1.5F, -3.0F, p), p -> p);
    public static final Item STONE_PICKAXE = simple("stone_pickaxe", p -> p.pickaxe(ToolMaterial.STONE, 1.0F, -2.8F));
    public static final Item STONE_AXE = item("stone_axe", p -> new AxeItem(ToolMaterial.STONE, 7.0F, -3.2F, p), p -> p);
    public static final Item STONE_HOE = item("stone_hoe", p -> new HoeItem(ToolMaterial.STONE, -1.0F, -2.0F, p), p -> p);
    public static final Item STONE_SPEAR = simple("stone_spear", p -> p.spear(ToolMaterial.STONE, 0.75F, 0.82F, 0.7F, 4.5F, 13.0F, 9.0F, 5.1F, 13.75F, 4.6F));
    public static final Item COPPER_SWORD = simple("copper_sword", p -> p.sword(ToolMaterial.COPPER, 3.0F, -2.4F));
    public static final Item COPPER_SHOVEL = item("copper_shovel", p -> new ShovelItem(ToolMaterial.COPPER, 1.5F, -3.0F, p), p -> p);
    public static final Item COPPER_PICKAXE = simple("copper_pickaxe", p -> p.pickaxe(ToolMaterial.COPPER, 1.0F, -2.8F));
    public static final Item COPPER_AXE = item("copper_axe", p -> new AxeItem(ToolMaterial.COPPER, 7.0F, -3.2F, p), p -> p);
    public static final Item COPPER_HOE = item("copper_hoe", p -> new HoeItem(ToolMaterial.COPPER, -1.0F, -2.0F, p), p -> p);
    public static final Item COPPER_SPEAR = simple("copper_spear", p -> p.spear(ToolMaterial.COPPER, 0.85F, 0.82F, 0.65F, 4.0F, 12.0F, 8.25F, 5.1F, 12.5F, 4.6F));
    public static final Item IRON_SWORD = simple("iron_sword", p -> p.sword(ToolMaterial.IRON, 3.0F, -2.4F));
    public static final Item IRON_SHOVEL = item("iron_shovel", p -> new ShovelItem(ToolMaterial.IRON, 1.5F, -3.0F, p), p -> p);
    public static final Item IRON_PICKAXE = simple("iron_pickaxe", p -> p.pickaxe(ToolMaterial.IRON, 1.0F, -2.8F));
    public static final Item IRON_AXE = item("iron_axe", p -> new AxeItem(ToolMaterial.IRON, 6.0F, -3.1F, p), p -> p);
    public static final Item IRON_HOE = item("iron_hoe", p -> new HoeItem(ToolMaterial.IRON, -2.0F, -1.0F, p), p -> p);
    public static final Item IRON_SPEAR = simple("iron_spear", p -> p.spear(ToolMaterial.IRON, 0.95F, 0.95F, 0.6F, 2.5F, 11.0F, 6.75F, 5.1F, 11.25F, 4.6F));
    public static final Item DIAMOND_SWORD = simple("diamond_sword", p -> p.sword(ToolMaterial.DIAMOND, 3.0F, -2.4F));
    public static final Item DIAMOND_SHOVEL = item("diamond_shovel", p -> new ShovelItem(ToolMaterial.DIAMOND, 1.5F, -3.0F, p), p -> p);
    public static final Item DIAMOND_PICKAXE = simple("diamond_pickaxe", p -> p.pickaxe(ToolMaterial.DIAMOND, 1.0F, -2.8F));
    public static final Item DIAMOND_AXE = item("diamond_axe", p -> new AxeItem(ToolMaterial.DIAMOND, 5.0F, -3.0F, p), p -> p);
    public static final Item DIAMOND_HOE = item("diamond_hoe", p -> new HoeItem(ToolMaterial.DIAMOND, -3.0F, 0.0F, p), p -> p);
    public static final Item DIAMOND_SPEAR = simple("diamond_spear", p -> p.spear(ToolMaterial.DIAMOND, 1.05F, 1.075F, 0.5F, 3.0F, 10.0F, 6.5F, 5.1F, 10.0F, 4.6F));
    public static final Item BOW = item("bow", BowItem::new, p -> p.durability(384).enchantable(1));
    public static final Item CROSSBOW = item("crossbow", CrossbowItem::new, p -> p.stacksTo(1).durability(465).component(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY).enchantable(1));
    public static final Item SHIELD = item("shield", ShieldItem::new, p -> p.durability(336).repairable(ToolMaterial.itemTag("wooden_tool_materials")).equippableUnswappable(EquipmentSlot.OFFHAND)
            .delayedComponent(DataComponents.BLOCKS_ATTACKS, ctx -> new BlocksAttacks(0.25F, 1.0F,
                    List.of(new BlocksAttacks.DamageReduction(90.0F, Optional.empty(), 0.0F, 1.0F)),
                    new BlocksAttacks.ItemDamageFunction(3.0F, 1.0F, 1.0F), Optional.of(ctx.getOrThrow(DamageTypeTags.BYPASSES_SHIELD)),
                    Optional.of(SoundEvents.SHIELD_BLOCK), Optional.of(SoundEvents.SHIELD_BREAK)))
            .component(DataComponents.BREAK_SOUND, SoundEvents.SHIELD_BREAK));
    public static final Item TRIDENT = item("trident", TridentItem::new, p -> p.rarity(Rarity.RARE).durability(250).attributes(TridentItem.createAttributes()).component(DataComponents.TOOL, TridentItem.createToolProperties()).enchantable(1).component(DataComponents.WEAPON, new Weapon(1)));
    public static final Item FISHING_ROD = item("fishing_rod", FishingRodItem::new, p -> p.durability(64).enchantable(1));
    public static final Item FLINT_AND_STEEL = item("flint_and_steel", FlintAndSteelItem::new, p -> p.durability(64));
    public static final Item SHEARS = item("shears", ShearsItem::new, p -> p.durability(238).component(DataComponents.TOOL, ShearsItem.createToolProperties()));
    public static final Item BRUSH = item("brush", BrushItem::new, p -> p.durability(64));
    public static final Item BONE_MEAL = item("bone_meal", BoneMealItem::new, p -> p);
    public static final Item ARROW = item("arrow", ArrowItem::new, p -> p);
    public static final Item BAMBOO = block("bamboo", "bamboo_sapling", p -> p);
    public static final Item BREWING_STAND = block("brewing_stand", "brewing_stand", p -> p);
    public static final Item BROWN_MUSHROOM = block("brown_mushroom", "brown_mushroom", p -> p);
    public static final Item BROWN_WOOL = block("brown_wool", "brown_wool", p -> p);
    public static final Item CAMPFIRE = block("campfire", "campfire", p -> p);
    public static final Item CARVED_PUMPKIN = block("carved_pumpkin", "carved_pumpkin", p -> p);
    public static final Item COARSE_DIRT = block("coarse_dirt", "coarse_dirt", p -> p);
    public static final Item COBBLESTONE = block("cobblestone", "cobblestone", p -> p);
    public static final Item DANDELION = block("dandelion", "dandelion", p -> p);
    public static final Item DARK_OAK_PLANKS = block("dark_oak_planks", "dark_oak_planks", p -> p);
    public static final Item DIRT = block("dirt", "dirt", p -> p);
    public static final Item DRY_SHORT_GRASS = block("dry_short_grass", "dry_short_grass", p -> p);
    public static final Item ENCHANTING_TABLE = block("enchanting_table", "enchanting_table", p -> p);
    public static final Item GRASS_BLOCK = block("grass_block", "grass_block", p -> p);
    public static final Item GRAVEL = block("gravel", "gravel", p -> p);
    public static final Item HAY_BLOCK = block("hay_block", "hay_block", p -> p);
    public static final Item JUNGLE_PLANKS = block("jungle_planks", "jungle_planks", p -> p);
    public static final Item LADDER = block("ladder", "ladder", p -> p);
    public static final Item LANTERN = block("lantern", "lantern", p -> p);
    public static final Item MOSS_BLOCK = block("moss_block", "moss_block", p -> p);
    public static final Item MOSS_CARPET = block("moss_carpet", "moss_carpet", p -> p);
    public static final Item OAK_FENCE = block("oak_fence", "oak_fence", p -> p);
    public static final Item OAK_PLANKS = block("oak_planks", "oak_planks", p -> p);
    public static final Item OAK_SAPLING = block("oak_sapling", "oak_sapling", p -> p);
    public static final Item OBSIDIAN = block("obsidian", "obsidian", p -> p);
    public static final Item POPPY = block("poppy", "poppy", p -> p);
    public static final Item ROOTED_DIRT = block("rooted_dirt", "rooted_dirt", p -> p);
    public static final Item SEAGRASS = block("seagrass", "seagrass", p -> p);
    public static final Item SEA_LANTERN = block("sea_lantern", "sea_lantern", p -> p);
    public static final Item SMITHING_TABLE = block("smithing_table", "smithing_table", p -> p);
    public static final Item SMOKER = block("smoker", "smoker", p -> p);
    public static final Item SOUL_SAND = block("soul_sand", "soul_sand", p -> p);
    public static final Item SOUL_TORCH = block("soul_torch", "soul_torch", p -> p);
    public static final Item SPRUCE_FENCE = block("spruce_fence", "spruce_fence", p -> p);
    /**
     * A plain block item here, so the torch, and the soul torch below, cannot be placed in its
     * wall form, unlike Minecraft's standing-and-wall block item.
     */
    public static final Item TORCH = block("torch", "torch", p -> p);
    public static final Item WITHER_SKELETON_SKULL = block("wither_skeleton_skull", "wither_skeleton_skull", p -> p);
    public static final Item WHEAT_SEEDS = block("wheat_seeds", "wheat", p -> p);
    public static final Item STRING = block("string", "tripwire", p -> p);
    public static final Item DRAGON_EGG = block("dragon_egg", "dragon_egg", p -> p.rarity(Rarity.EPIC));
    public static final Item SUNFLOWER = block("sunflower", "sunflower", p -> p, DoubleHighBlockItem::new);
    public static final Item CARROT = block("carrot", "carrots", p -> p.food(Foods.CARROT));
    public static final Item SWEET_BERRIES = block("sweet_berries", "sweet_berry_bush", p -> p.food(Foods.SWEET_BERRIES));
    public static final Item GLOW_BERRIES = block("glow_berries", "cave_vines", p -> p.food(Foods.GLOW_BERRIES));
    public static final Item RABBIT_SPAWN_EGG = item("rabbit_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(EntityType.RABBIT));
    public static final Item VILLAGER_SPAWN_EGG = item("villager_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(EntityType.VILLAGER));
    public static final Item VINDICATOR_SPAWN_EGG = item("vindicator_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(EntityType.VINDICATOR));
    public static final Item PILLAGER_SPAWN_EGG = item("pillager_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(EntityType.PILLAGER));
    public static final Item EVOKER_SPAWN_EGG = item("evoker_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(EntityType.EVOKER));
    public static final Item RAVAGER_SPAWN_EGG = item("ravager_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(EntityType.RAVAGER));
    // Registered only: found by id (entity stand-in lookups, the mod's tests comparing with vanilla armor and tools).
    static {
        item("salmon_bucket", p -> new MobBucketItem(EntityType.SALMON, Fluids.WATER, null, p), p -> p.stacksTo(1).component(DataComponents.BUCKET_ENTITY_DATA, CustomData.EMPTY));
        item("tropical_fish_bucket", p -> new MobBucketItem(EntityType.TROPICAL_FISH, Fluids.WATER, null, p), p -> p.stacksTo(1).component(DataComponents.BUCKET_ENTITY_DATA, CustomData.EMPTY));
        item("pufferfish_bucket", p -> new MobBucketItem(EntityType.PUFFERFISH, Fluids.WATER, null, p), p -> p.stacksTo(1).component(DataComponents.BUCKET_ENTITY_DATA, CustomData.EMPTY));
        block("crimson_fungus", "crimson_fungus", p -> p);
        simple("leather_helmet", p -> p.humanoidArmor(ArmorMaterials.LEATHER, ArmorType.HELMET));
        simple("leather_chestplate", p -> p.humanoidArmor(ArmorMaterials.LEATHER, ArmorType.CHESTPLATE));
        simple("leather_boots", p -> p.humanoidArmor(ArmorMaterials.LEATHER, ArmorType.BOOTS));
        simple("copper_helmet", p -> p.humanoidArmor(ArmorMaterials.COPPER, ArmorType.HELMET));
        simple("copper_chestplate", p -> p.humanoidArmor(ArmorMaterials.COPPER, ArmorType.CHESTPLATE));
        simple("copper_leggings", p -> p.humanoidArmor(ArmorMaterials.COPPER, ArmorType.LEGGINGS));
        simple("copper_boots", p -> p.humanoidArmor(ArmorMaterials.COPPER, ArmorType.BOOTS));
        simple("chainmail_helmet", p -> p.humanoidArmor(ArmorMaterials.CHAINMAIL, ArmorType.HELMET));
        simple("chainmail_chestplate", p -> p.humanoidArmor(ArmorMaterials.CHAINMAIL, ArmorType.CHESTPLATE));
        simple("chainmail_leggings", p -> p.humanoidArmor(ArmorMaterials.CHAINMAIL, ArmorType.LEGGINGS));
        simple("chainmail_boots", p -> p.humanoidArmor(ArmorMaterials.CHAINMAIL, ArmorType.BOOTS));
        simple("iron_chestplate", p -> p.humanoidArmor(ArmorMaterials.IRON, ArmorType.CHESTPLATE));
        simple("iron_leggings", p -> p.humanoidArmor(ArmorMaterials.IRON, ArmorType.LEGGINGS));
        simple("iron_boots", p -> p.humanoidArmor(ArmorMaterials.IRON, ArmorType.BOOTS));
        simple("golden_helmet", p -> p.humanoidArmor(ArmorMaterials.GOLD, ArmorType.HELMET));
        simple("golden_chestplate", p -> p.humanoidArmor(ArmorMaterials.GOLD, ArmorType.CHESTPLATE));
        simple("golden_leggings", p -> p.humanoidArmor(ArmorMaterials.GOLD, ArmorType.LEGGINGS));
        simple("golden_boots", p -> p.humanoidArmor(ArmorMaterials.GOLD, ArmorType.BOOTS));
        simple("diamond_helmet", p -> p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.HELMET));
        simple("diamond_chestplate", p -> p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.CHESTPLATE));
        simple("diamond_leggings", p -> p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.LEGGINGS));
        simple("diamond_boots", p -> p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.BOOTS));
        // No fire resistance is set on the netherite pieces here, unlike Minecraft, where they
        // survive fire and lava.
        simple("netherite_helmet", p -> p.humanoidArmor(ArmorMaterials.NETHERITE, ArmorType.HELMET));
        simple("netherite_chestplate", p -> p.humanoidArmor(ArmorMaterials.NETHERITE, ArmorType.CHESTPLATE));
        simple("netherite_leggings", p -> p.humanoidArmor(ArmorMaterials.NETHERITE, ArmorType.LEGGINGS));
        simple("netherite_boots", p -> p.humanoidArmor(ArmorMaterials.NETHERITE, ArmorType.BOOTS));
        simple("golden_sword", p -> p.sword(ToolMaterial.GOLD, 3.0F, -2.4F));
        simple("golden_pickaxe", p -> p.pickaxe(ToolMaterial.GOLD, 1.0F, -2.8F));
        item("golden_shovel", p -> new ShovelItem(ToolMaterial.GOLD, 1.5F, -3.0F, p), p -> p);
        item("golden_axe", p -> new AxeItem(ToolMaterial.GOLD, 6.0F, -3.0F, p), p -> p);
        item("golden_hoe", p -> new HoeItem(ToolMaterial.GOLD, 0.0F, -3.0F, p), p -> p);
        // Named by the vanilla loot tables the stand-in carries (dungeon chests, ores, elder guardian, crops).
        for (String id : List.of("enchanted_golden_apple", "music_disc_otherside", "music_disc_13", "music_disc_cat", "name_tag",
                "golden_horse_armor", "iron_horse_armor", "diamond_horse_armor", "book", "gold_ingot", "redstone", "melon_seeds",
                "pumpkin_seeds", "beetroot_seeds", "gunpowder", "diamond", "raw_iron", "honeycomb", "tide_armor_trim_smithing_template",
                "potato", "white_dye", "pink_dye", "red_dye", "charcoal", "wet_sponge")) {
            // Each of these gets default properties here, unlike Minecraft, where for example the
            // enchanted golden apple is food with effects and music discs stack to one and can be
            // played in a jukebox.
            simple(id, p -> p);
        }
        // Cooked by the vanilla recipes the stand-in carries.
        simple("baked_potato", p -> p.food(Foods.BAKED_POTATO));
        simple("cooked_salmon", p -> p.food(Foods.COOKED_SALMON));
        // Named by the mod's recipes and loot tables.
        for (String id : List.of("yellow_dye", "magenta_dye", "purple_dye", "light_gray_dye", "heart_of_the_sea",
                "prismarine_shard", "prismarine_crystals", "bowl", "lapis_lazuli")) {
            simple(id, p -> p);
        }
        // Named by the mod's item tags.
        simple("lava_bucket", p -> p.craftRemainder(BUCKET).stacksTo(1));
        // Every other vanilla block has its block item under its own id, except the blocks that have no item
        // (or whose item is named otherwise: crops, wall-mounted and potted forms, fluids, fire, plant stems).
        blockById("air");
        java.util.Set<String> itemless = java.util.Set.of("cave_air", "void_air", "water", "lava", "fire", "soul_fire",
            "wheat", "carrots", "potatoes", "beetroots", "sweet_berry_bush", "cave_vines", "cave_vines_plant", "tall_seagrass",
            "water_cauldron", "lava_cauldron", "powder_snow_cauldron", "bubble_column", "frosted_ice", "cocoa", "kelp_plant",
            "bamboo_sapling", "redstone_wire", "tripwire", "moving_piston", "piston_head", "nether_portal", "end_portal",
            "end_gateway", "pumpkin_stem", "melon_stem", "attached_pumpkin_stem", "attached_melon_stem");
        for (Block b : List.copyOf(BuiltInRegistries.BLOCK.stream().toList())) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(b);
            String path = id.getPath();
            if (!id.getNamespace().equals("minecraft") || BuiltInRegistries.ITEM.containsKey(id) || itemless.contains(path)
                || path.contains("wall_torch") || path.contains("wall_sign") || path.contains("wall_hanging_sign")
                || path.contains("wall_skull") || path.contains("wall_head") || path.contains("wall_banner")
                || path.contains("wall_fan") || path.startsWith("potted_")) continue;
            boolean doubleHigh = b instanceof net.minecraft.world.level.block.DoorBlock
                || b instanceof net.minecraft.world.level.block.DoublePlantBlock;
            // Default properties here, and only doors and double plants get a double-high item,
            // unlike Minecraft, where beds, signs, banners and others use their own item classes
            // and some block items set stack size, rarity or components.
            block(path, path, p -> p, doubleHigh ? DoubleHighBlockItem::new : BlockItem::new);
        }
    }

    private Items() {
    }

    private static Item simple(String id, UnaryOperator<Item.Properties> props) {
        return item(id, Item::new, props);
    }

    private static <T extends Item> T item(String id, Function<Item.Properties, T> factory, UnaryOperator<Item.Properties> props) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(id));
        T item = factory.apply(props.apply(new Item.Properties().setId(key)));
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }

    private static Item block(String id, String blockId, UnaryOperator<Item.Properties> props) {
        return block(id, blockId, props, BlockItem::new);
    }

    private static Item block(String id, String blockId, UnaryOperator<Item.Properties> props,
            java.util.function.BiFunction<Supplier<Block>, Item.Properties, ? extends BlockItem> factory) {
        Supplier<Block> block = () -> blockById(blockId);
        // Every block item here takes the block's description prefix, so an item named unlike its
        // block, such as wheat seeds, string, carrot or the berries, gets the block's name key,
        // unlike Minecraft, which gives those items the item prefix.
        return item(id, p -> factory.apply(block, p), p -> props.apply(p.useBlockDescriptionPrefix()));
    }

    /** The block registered under the id (the vanilla blocks class is loaded first so that they are registered). */
    private static Block blockById(String id) {
        try {
            Class.forName("net.minecraft.world.level.block.Blocks", true, Items.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(id));
    }
}
