package com.weltatix.primitivecraft.entity.r12.ground;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registration for the ground-fauna critters: one entity type and spawn egg per
 * {@link GroundKind}, plus the lizard tail and snail items.
 */
public final class ModR12Ground {

  public static final DeferredRegister.Entities ENTITIES =
      DeferredRegister.createEntities("primitivecraft");

  public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

  /** Every kind has one entity and one egg; entity types are looked up through {@code type}. */
  public static final Map<GroundKind, DeferredHolder<EntityType<?>, EntityType<GroundCritter>>> TYPES =
      new EnumMap<>(GroundKind.class);

  public static final Map<GroundKind, DeferredItem<SpawnEggItem>> EGGS = new EnumMap<>(GroundKind.class);

  /** Lizard tail, registered as a plain item without food value. */
  public static final DeferredItem<Item> LIZARD_TAIL;

  /** Roman snail meat, raw and cooked, with chicken-tier food values. */
  public static final DeferredItem<Item> ROMAN_SNAIL;

  public static final DeferredItem<Item> COOKED_SNAIL;

  public static EntityType<GroundCritter> type(GroundKind kind) {
    // The holder get throws if called before entity registration has run.
    return TYPES.get(kind).get();
  }

  static {
    for (GroundKind k : GroundKind.values()) {
      // Every kind is registered in the static block, so all entries exist before ENTITIES is
      // attached to the bus.
      var type = ENTITIES.registerEntityType(
          k.id,
          GroundCritter::new,
          GroundCritter.CATEGORY,
          b -> b.sized(k.width, k.height)
              .eyeHeight(k.eye)
              // Tracking range follows the kind's rung.
              .clientTrackingRange(k.rung.type().clientTrackingRange()));
      // Entries are filled for every GroundKind here, so type never sees a missing key for a known
      // kind.
      TYPES.put(k, type);

      // The egg supplier calls type.get lazily, so it resolves only once the entity type is
      // registered.
      EGGS.put(k, ITEMS.registerItem(k.id + "_spawn_egg", SpawnEggItem::new,
          p -> p.spawnEgg(type.get())));
    }

    LIZARD_TAIL = ITEMS.registerSimpleItem("lizard_tail");

    // Raw snail eats like raw chicken, cooked snail like cooked chicken.
    ROMAN_SNAIL = ITEMS.registerSimpleItem("roman_snail", p -> p.food(Foods.CHICKEN, Consumables.CHICKEN));
    COOKED_SNAIL = ITEMS.registerSimpleItem("cooked_snail", p -> p.food(Foods.COOKED_CHICKEN));
  }

  public static void register(IEventBus modEventBus) {
    // Both registers must be attached before their registry events fire, which is why register
    // must run during mod construction.
    ENTITIES.register(modEventBus);
    ITEMS.register(modEventBus);
    GroundConfig.register();
    GroundGameTests.bootstrap();
    modEventBus.addListener(GroundGameTests::registerTests);
    modEventBus.addListener(ModR12Ground::registerAttributes);
    modEventBus.addListener(ModR12Ground::registerSpawnPlacements);
    modEventBus.addListener(ModR12Ground::fillCreativeTab);
    net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.weltatix.primitivecraft.entity.r12.ground.GroundCommand::register);
    net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.weltatix.primitivecraft.entity.r12.ground.GroundLifeData::onAddReloadListeners);
    // The spawner listens on the game bus, not the mod bus, since level ticks are fired there.
    net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(GroundSpawner::onLevelTick);
  }

  /** A mob without attributes throws on spawn; every critter registers its rung's attributes. */
  private static void registerAttributes(EntityAttributeCreationEvent event) {
    for (GroundKind k : GroundKind.values()) {
      // Every kind must receive attributes here, or spawning it fails.
      event.put(type(k), k.rung.attributes().build());
    }
  }

  /** Ground placement with the critter's own spawn check, replacing any earlier registration. */
  private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
    for (GroundKind k : GroundKind.values()) {
      event.register(type(k),
          SpawnPlacementTypes.ON_GROUND,
          Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
          GroundCritter::checkSpawnRules,
          RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
  }

  /** Eggs plus the extra items, in creative-tab order. */
  public static List<DeferredItem<? extends net.minecraft.world.item.Item>> creative() {
    // Eggs come first in GroundKind declaration order, because EnumMap iterates by enum ordinal.
    List<DeferredItem<? extends net.minecraft.world.item.Item>> out = new ArrayList<>(EGGS.values());
    out.add(LIZARD_TAIL);
    out.add(ROMAN_SNAIL);
    out.add(COOKED_SNAIL);
    return out;
  }

  private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
    // Only the mod's own tab is filled; other tabs get nothing from this listener.
    if (event.getTabKey().equals(com.weltatix.primitivecraft.registry.ModItems.TAB.getKey())) {
      creative().forEach(item -> event.accept(item.get()));
    }
  }

  private ModR12Ground() {}
}
