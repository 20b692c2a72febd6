/*
 * Registers trap creatures, a slippery block and its item, plain items, spawn eggs, tags, a
 * worldgen feature and a placement modifier under the "primitivecraft" namespace, using NeoForge
 * deferred registers. The static fields only declare holders when the class loads. Nothing reaches
 * the game registries until register is given the mod event bus. After that, the attribute,
 * spawn-placement and creative-tab listeners read the holders through get(). The same call also
 * adds server-tick hooks for glue and census, and adds a census command listener only when a
 * system property is set.
 */
package com.weltatix.primitivecraft.entity.r12u.traps1;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the trap fauna: its entities, blocks, items, spawn eggs, tags and
 * worldgen feature/placement, plus the event listeners that drive them.
 */
public final class ModR12uTraps1 {
  /**
   * Holds only static registrations, so it is never instantiated.
   */
  private ModR12uTraps1() {}

  /**
   * The five registers share one namespace. Every holder below is attached to one of them and
   * resolves only after register(modEventBus) has run and the registry events have fired.
   */
  public static final DeferredRegister.Entities ENTITIES =
      DeferredRegister.createEntities("primitivecraft");
  public static final DeferredRegister.Items ITEMS =
      DeferredRegister.createItems("primitivecraft");
  public static final DeferredRegister.Blocks BLOCKS =
      DeferredRegister.createBlocks("primitivecraft");
  public static final DeferredRegister<Feature<?>> FEATURES =
      DeferredRegister.create(Registries.FEATURE, "primitivecraft");
  public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
      DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "primitivecraft");

  // ── tags ────────────────────────────────────────────────────────────────────
  public static final TagKey<EntityType<?>> FLIERS = entityTag("traps1/fliers");
  /**
   * TagKey.create only names a tag. What belongs to it comes from data-pack tag files, so an empty
   * or missing file gives an empty tag rather than an error.
   */
  public static final TagKey<EntityType<?>> ALARM_HEARERS = entityTag("traps1/alarm_hearers");
  public static final TagKey<Item> LIGHT_ITEMS =
      TagKey.create(Registries.ITEM, PrimitiveCraft.id("traps1/light_items"));
  public static final TagKey<Block> SNOW_BLOOM_GROUND = blockTag("traps1/snow_bloom_ground");
  public static final TagKey<Block> SENSITIVE_PLANT_GROUND = blockTag("traps1/sensitive_plant_ground");
  /**
   * Unlike the entity, item and block tags, these biome tag ids sit at the namespace root without
   * the "traps1/" prefix, so the data files must use the same paths.
   */
  public static final TagKey<Biome> ROOT_HOLLOWS =
      TagKey.create(Registries.BIOME, PrimitiveCraft.id("is_root_hollows"));
  public static final TagKey<Biome> GLACIER_CAVES =
      TagKey.create(Registries.BIOME, PrimitiveCraft.id("is_glacier_caves"));

  // ── entities ────────────────────────────────────────────────────────────────
  public static final DeferredHolder<EntityType<?>, EntityType<HatThrower>> HAT_THROWER =
      ENTITIES.registerEntityType(
          "hat_thrower", HatThrower::new, HatThrower.CATEGORY, HatThrower::configure);
  /**
   * Each of the four creature types takes its spawn category and builder settings from its own
   * class (CATEGORY and configure), so size and tracking changes belong there, not here.
   */
  public static final DeferredHolder<EntityType<?>, EntityType<SensitivePlant>> SENSITIVE_PLANT =
      ENTITIES.registerEntityType(
          "sensitive_plant", SensitivePlant::new, SensitivePlant.CATEGORY, SensitivePlant::configure);
  public static final DeferredHolder<EntityType<?>, EntityType<BirdcatcherTree>> BIRDCATCHER_TREE =
      ENTITIES.registerEntityType(
          "birdcatcher_tree",
          BirdcatcherTree::new,
          BirdcatcherTree.CATEGORY,
          BirdcatcherTree::configure);
  public static final DeferredHolder<EntityType<?>, EntityType<WatermelonSnow>> WATERMELON_SNOW =
      ENTITIES.registerEntityType(
          "watermelon_snow", WatermelonSnow::new, WatermelonSnow.CATEGORY, WatermelonSnow::configure);
  /**
   * A projectile-style type: MISC category, no loot table, a 0.25-block cube, tracked by clients
   * within 4 chunks and synced every 10 ticks.
   */
  public static final DeferredHolder<EntityType<?>, EntityType<GlueShot>> GLUE_SHOT =
      ENTITIES.registerEntityType(
          "glue_shot",
          GlueShot::new,
          MobCategory.MISC,
          b -> b.noLootTable().sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10));
  public static final DeferredHolder<EntityType<?>, EntityType<ThrownSeedCluster>> THROWN_SEED_CLUSTER =
      ENTITIES.registerEntityType(
          "thrown_seed_cluster",
          ThrownSeedCluster::new,
          MobCategory.MISC,
          b -> b.noLootTable().sized(0.3F, 0.3F).clientTrackingRange(4).updateInterval(10));

  // ── blocks + items ──────────────────────────────────────────────────────────
  public static final DeferredBlock<CrimsonSlickBlock> CRIMSON_SLICK =
      BLOCKS.registerBlock(
          "crimson_slick",
          CrimsonSlickBlock::new,
          p ->
              p
                  .mapColor(MapColor.COLOR_RED)
                  .strength(0.5F)
                  .friction(0.989F)
                  .sound(SoundType.GLASS));
  /**
   * CRIMSON_SLICK.get() runs only when the item is built, which happens after blocks are
   * registered. The block above uses friction 0.989, against 0.6 for ordinary blocks and 0.98 for
   * ice, so entities slide farther on it. useBlockDescriptionPrefix makes the item share the
   * block's translation key.
   */
  public static final DeferredItem<DescribedBlockItem> CRIMSON_SLICK_ITEM =
      ITEMS.registerItem(
          "crimson_slick",
          p -> new DescribedBlockItem(CRIMSON_SLICK.get(), p),
          p -> p.useBlockDescriptionPrefix());
  /**
   * p -> p keeps the default item properties.
   */
  public static final DeferredItem<HatThrowerCapItem> HAT_THROWER_CAP =
      ITEMS.registerItem("hat_thrower_cap", HatThrowerCapItem::new, p -> p);
  /**
   * Limits stacks to 16 instead of the default 64.
   */
  public static final DeferredItem<SeedClusterItem> STICKY_SEED_CLUSTER =
      ITEMS.registerItem("sticky_seed_cluster", SeedClusterItem::new, p -> p.stacksTo(16));
  public static final DeferredItem<SensitivePlantSeedsItem> SENSITIVE_PLANT_SEEDS =
      ITEMS.registerItem("sensitive_plant_seeds", SensitivePlantSeedsItem::new, p -> p);
  public static final DeferredItem<DescribedItem> SNOW_ALGAE =
      ITEMS.registerItem("snow_algae", DescribedItem::new, p -> p);

  // ── spawn eggs ──────────────────────────────────────────────────────────────
  public static final DeferredItem<SpawnEggItem> HAT_THROWER_SPAWN_EGG =
      egg("hat_thrower", HAT_THROWER);
  /**
   * Each egg is registered with the id "<name>_spawn_egg" through egg(), for example
   * "sensitive_plant_spawn_egg".
   */
  public static final DeferredItem<SpawnEggItem> SENSITIVE_PLANT_SPAWN_EGG =
      egg("sensitive_plant", SENSITIVE_PLANT);
  public static final DeferredItem<SpawnEggItem> BIRDCATCHER_TREE_SPAWN_EGG =
      egg("birdcatcher_tree", BIRDCATCHER_TREE);
  public static final DeferredItem<SpawnEggItem> WATERMELON_SNOW_SPAWN_EGG =
      egg("watermelon_snow", WATERMELON_SNOW);

  /** Items added to the mod's creative tab, in tab order. */
  public static final List<DeferredItem<? extends Item>> CREATIVE =
      List.of(
          HAT_THROWER_SPAWN_EGG,
          SENSITIVE_PLANT_SPAWN_EGG,
          BIRDCATCHER_TREE_SPAWN_EGG,
          WATERMELON_SNOW_SPAWN_EGG,
          HAT_THROWER_CAP,
          STICKY_SEED_CLUSTER,
          SENSITIVE_PLANT_SEEDS,
          SNOW_ALGAE,
          CRIMSON_SLICK_ITEM);

  /**
   * type.get() sits inside the properties lambda, so the entity type is looked up when the item is
   * constructed, not when this class loads.
   */
  private static <T extends Mob> DeferredItem<SpawnEggItem> egg(
      String id, DeferredHolder<EntityType<?>, EntityType<T>> type) {
    return ITEMS.registerItem(
        id + "_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(type.get()));
  }

  // ── worldgen ────────────────────────────────────────────────────────────────
  public static final DeferredHolder<Feature<?>, Traps1OrganismFeature> ORGANISM_FEATURE =
      FEATURES.register("traps1_organism", () -> new Traps1OrganismFeature(Traps1OrganismFeature.Config.CODEC));
  /**
   * The outer lambda is the registry supplier. The inner lambda is the PlacementModifierType
   * itself, whose only method returns Traps1FloorPlacement.CODEC, so placement JSON using
   * "primitivecraft:traps1_floor" decodes through that codec.
   */
  public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<Traps1FloorPlacement>>
      FLOOR_PLACEMENT =
          PLACEMENTS.register(
              "traps1_floor",
              () -> () -> Traps1FloorPlacement.CODEC);

  /**
   * Prefixes the name with the mod namespace, so "traps1/fliers" becomes an id under
   * "primitivecraft".
   */
  private static TagKey<EntityType<?>> entityTag(String name) {
    return TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id(name));
  }

  /**
   * Same as entityTag, but for the block registry.
   */
  private static TagKey<Block> blockTag(String name) {
    return TagKey.create(Registries.BLOCK, PrimitiveCraft.id(name));
  }

  /**
   * Call this once, from mod construction. Each extra call would attach the registers and
   * listeners again.
   */
  public static void register(IEventBus modEventBus) {
    // Config is registered before any registry or listener is set up.
    Traps1Config.register();
    ENTITIES.register(modEventBus);
    ITEMS.register(modEventBus);
    BLOCKS.register(modEventBus);
    FEATURES.register(modEventBus);
    PLACEMENTS.register(modEventBus);
    // bootstrap runs before registerTests is subscribed, so the tests are prepared before the bus
    // can deliver the registration event.
    Traps1GameTests.bootstrap();
    modEventBus.addListener(Traps1GameTests::registerTests);
    // These three listeners take mod-bus events, while the hooks below go on the game bus.
    modEventBus.addListener(ModR12uTraps1::registerAttributes);
    modEventBus.addListener(ModR12uTraps1::registerSpawnPlacements);
    modEventBus.addListener(ModR12uTraps1::fillCreativeTab);
    // Game-bus hooks: glue ticking and cleanup on server stop, plus census ticks.
    NeoForge.EVENT_BUS.addListener(Traps1Glue::onServerTick);
    NeoForge.EVENT_BUS.addListener(Traps1Glue::onServerStopping);
    NeoForge.EVENT_BUS.addListener(Traps1Census::onTickPre);
    NeoForge.EVENT_BUS.addListener(Traps1Census::onTickPost);
    // Boolean.getBoolean reads a JVM system property, so only a launch flag of
    // -Dprimitivecraft.captureRun=true (case-insensitive) adds the census command. When the flag
    // is absent or has any other value, the command does not exist.
    if (Boolean.getBoolean("primitivecraft.captureRun")) {
      NeoForge.EVENT_BUS.addListener(Traps1Census::registerCommand);
    }
  }

  /**
   * Only the four creature types get attribute sets here. Their attribute values come from each
   * class's createAttributes.
   */
  private static void registerAttributes(EntityAttributeCreationEvent event) {
    event.put(HAT_THROWER.get(), HatThrower.createAttributes().build());
    event.put(SENSITIVE_PLANT.get(), SensitivePlant.createAttributes().build());
    event.put(BIRDCATCHER_TREE.get(), BirdcatcherTree.createAttributes().build());
    event.put(WATERMELON_SNOW.get(), WatermelonSnow.createAttributes().build());
  }

  /**
   * Every type gets the same settings. REPLACE overrides any earlier placement registered for the
   * type, NO_RESTRICTIONS skips the block-type check at the spawn position, and
   * MOTION_BLOCKING_NO_LEAVES picks surface height while ignoring leaves. Whether a spawn goes
   * ahead is then left to each class's checkSpawnRules.
   */
  private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
    event.register(
        HAT_THROWER.get(),
        SpawnPlacementTypes.NO_RESTRICTIONS,
        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
        HatThrower::checkSpawnRules,
        RegisterSpawnPlacementsEvent.Operation.REPLACE);
    event.register(
        SENSITIVE_PLANT.get(),
        SpawnPlacementTypes.NO_RESTRICTIONS,
        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
        SensitivePlant::checkSpawnRules,
        RegisterSpawnPlacementsEvent.Operation.REPLACE);
    event.register(
        BIRDCATCHER_TREE.get(),
        SpawnPlacementTypes.NO_RESTRICTIONS,
        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
        BirdcatcherTree::checkSpawnRules,
        RegisterSpawnPlacementsEvent.Operation.REPLACE);
    event.register(
        WATERMELON_SNOW.get(),
        SpawnPlacementTypes.NO_RESTRICTIONS,
        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
        WatermelonSnow::checkSpawnRules,
        RegisterSpawnPlacementsEvent.Operation.REPLACE);
  }

  /**
   * This event fires once for every creative tab, so the key check keeps these items out of all
   * tabs but the mod's own.
   */
  private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
    if (event.getTabKey().equals(ModItems.TAB.getKey())) {
      // Items are added in the order of the CREATIVE list, which sets their order in the tab.
      CREATIVE.forEach(item -> event.accept(item.get()));
    }
  }
}
