/*
 * Creates the five cave creature entity types and one spawn egg for each, and hooks them into mod
 * startup through register. The entity and item registers only fill the game registries once
 * register attaches them to the mod bus. The attribute, spawn placement and creative tab listeners
 * run later, during their own events, and read the entity holders there. register also sets up the
 * config, bootstraps and registers the gametests for each creature, and adds the showcase command
 * on the game event bus.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.command.cave.CaveFaunaShowcase;
import com.weltatix.primitivecraft.config.CaveFaunaConfig;
import com.weltatix.primitivecraft.entity.cave.GiantCaveOwl;
import com.weltatix.primitivecraft.entity.cave.GiantSalamander;
import com.weltatix.primitivecraft.entity.cave.GiantVampireBat;
import com.weltatix.primitivecraft.entity.cave.GiantWhipSpider;
import com.weltatix.primitivecraft.entity.cave.MarsupialLion;
import com.weltatix.primitivecraft.gametest.cave.GiantCaveOwlGameTests;
import com.weltatix.primitivecraft.gametest.cave.GiantSalamanderGameTests;
import com.weltatix.primitivecraft.gametest.cave.GiantVampireBatGameTests;
import com.weltatix.primitivecraft.gametest.cave.GiantWhipSpiderGameTests;
import com.weltatix.primitivecraft.gametest.cave.MarsupialLionGameTests;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The cave fauna: registers the five cave entity types, their spawn eggs, attributes, spawn
 * placements, gametests and the showcase command.
 */
public final class ModCaveFauna {

    /**
     * Holds the entity types under the "primitivecraft" namespace; none of its holders can be
     * resolved with get() until the register has been attached to the mod bus and its registry
     * event has run.
     */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");

    /**
     * A separate item register under the same namespace, used here only for the spawn eggs.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");

    /** Item tag {@code primitivecraft:cave_fauna_lights}. */
    public static final TagKey<Item> LIGHTS =
            TagKey.create(Registries.ITEM, PrimitiveCraft.id("cave_fauna_lights"));

    /**
     * Each creature is registered with its constructor, the spawn category taken from its own
     * class, and a configure callback that adjusts the type builder; the same pattern repeats for
     * all five creatures below.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GiantVampireBat>> GIANT_VAMPIRE_BAT =
            ENTITIES.registerEntityType("giant_vampire_bat", GiantVampireBat::new, GiantVampireBat.CATEGORY,
                    GiantVampireBat::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<GiantSalamander>> GIANT_SALAMANDER =
            ENTITIES.registerEntityType("giant_salamander", GiantSalamander::new, GiantSalamander.CATEGORY,
                    GiantSalamander::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<MarsupialLion>> MARSUPIAL_LION =
            ENTITIES.registerEntityType("marsupial_lion", MarsupialLion::new, MarsupialLion.CATEGORY,
                    MarsupialLion::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<GiantCaveOwl>> GIANT_CAVE_OWL =
            ENTITIES.registerEntityType("giant_cave_owl", GiantCaveOwl::new, GiantCaveOwl.CATEGORY,
                    GiantCaveOwl::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<GiantWhipSpider>> GIANT_WHIP_SPIDER =
            ENTITIES.registerEntityType("giant_whip_spider", GiantWhipSpider::new, GiantWhipSpider.CATEGORY,
                    GiantWhipSpider::configure);

    /**
     * The properties lambda runs when the egg item is built during registration, not at class
     * load, so GIANT_VAMPIRE_BAT.get() is read only then; each egg below follows the same pattern
     * for its own creature.
     */
    public static final DeferredItem<SpawnEggItem> GIANT_VAMPIRE_BAT_SPAWN_EGG =
            ITEMS.registerItem("giant_vampire_bat_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(GIANT_VAMPIRE_BAT.get()));

    public static final DeferredItem<SpawnEggItem> GIANT_SALAMANDER_SPAWN_EGG =
            ITEMS.registerItem("giant_salamander_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(GIANT_SALAMANDER.get()));

    public static final DeferredItem<SpawnEggItem> MARSUPIAL_LION_SPAWN_EGG =
            ITEMS.registerItem("marsupial_lion_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(MARSUPIAL_LION.get()));

    public static final DeferredItem<SpawnEggItem> GIANT_CAVE_OWL_SPAWN_EGG =
            ITEMS.registerItem("giant_cave_owl_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(GIANT_CAVE_OWL.get()));

    public static final DeferredItem<SpawnEggItem> GIANT_WHIP_SPIDER_SPAWN_EGG =
            ITEMS.registerItem("giant_whip_spider_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(GIANT_WHIP_SPIDER.get()));

    /** Spawn eggs added to the mod's creative tab. */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            GIANT_VAMPIRE_BAT_SPAWN_EGG,
            GIANT_SALAMANDER_SPAWN_EGG,
            MARSUPIAL_LION_SPAWN_EGG,
            GIANT_CAVE_OWL_SPAWN_EGG,
            GIANT_WHIP_SPIDER_SPAWN_EGG);

    /**
     * Must be called once while the mod is being constructed, before the mod bus fires its
     * registration events, or none of the listeners added here will see them. The gametest classes
     * are bootstrapped before their registerTests listeners are added.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        CaveFaunaConfig.register();
        GiantVampireBatGameTests.bootstrap();
        GiantSalamanderGameTests.bootstrap();
        MarsupialLionGameTests.bootstrap();
        GiantCaveOwlGameTests.bootstrap();
        GiantWhipSpiderGameTests.bootstrap();
        modBus.addListener(GiantVampireBatGameTests::registerTests);
        modBus.addListener(GiantSalamanderGameTests::registerTests);
        modBus.addListener(MarsupialLionGameTests::registerTests);
        modBus.addListener(GiantCaveOwlGameTests::registerTests);
        modBus.addListener(GiantWhipSpiderGameTests::registerTests);
        // Attributes, spawn placements and tab contents are all mod bus events, so these three
        // listeners go on modBus and not on the game bus.
        modBus.addListener(ModCaveFauna::registerAttributes);
        modBus.addListener(ModCaveFauna::registerSpawnPlacements);
        modBus.addListener(ModCaveFauna::fillCreativeTab);
        // Command registration is a game event, so the showcase listener goes on
        // NeoForge.EVENT_BUS instead of the mod bus.
        NeoForge.EVENT_BUS.addListener(CaveFaunaShowcase::register);
    }

    /**
     * Pairs each creature type with the attribute set built by its class; a new creature needs a
     * line here as well as in registerSpawnPlacements.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(GIANT_VAMPIRE_BAT.get(), GiantVampireBat.createAttributes().build());
        event.put(GIANT_SALAMANDER.get(), GiantSalamander.createAttributes().build());
        event.put(MARSUPIAL_LION.get(), MarsupialLion.createAttributes().build());
        event.put(GIANT_CAVE_OWL.get(), GiantCaveOwl.createAttributes().build());
        event.put(GIANT_WHIP_SPIDER.get(), GiantWhipSpider.createAttributes().build());
    }

    /**
     * REPLACE overrides any placement already registered for the type. The salamander alone uses
     * IN_WATER, while the other four use ON_GROUND. All five use the MOTION_BLOCKING_NO_LEAVES
     * heightmap, and each has its own checkSpawnRules predicate.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        event.register(GIANT_VAMPIRE_BAT.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, GiantVampireBat::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(GIANT_SALAMANDER.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, GiantSalamander::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(MARSUPIAL_LION.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, MarsupialLion::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(GIANT_CAVE_OWL.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, GiantCaveOwl::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(GIANT_WHIP_SPIDER.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, GiantWhipSpider::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * The event fires once for every creative tab, so the key comparison keeps the eggs out of
     * every tab except ModItems.TAB.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * Private constructor: the class only holds static registrations and is never instantiated.
     */
    private ModCaveFauna() {
    }
}
