/*
 * Registers the ocean hunter content in the primitivecraft namespace: three entity types, a spawn
 * egg for each type, raw and cooked meat, and the listeners that finish their setup. Every holder
 * is declared when the class loads but is bound only after register attaches both deferred
 * registers to the mod bus, so register must run once during mod construction. The mod bus then
 * fires the registry events that create the entries. After that come the attribute,
 * spawn-placement, game-test and creative-tab listeners, which read the entries back through
 * get().
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.entity.ocean.Helicoprion;
import com.weltatix.primitivecraft.entity.ocean.Xiphactinus;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Ocean Hunters registration: Helicoprion, Xiphactinus and Basilosaurus, their spawn eggs and the
 * Basilosaurus meat.
 */
public final class ModOceanHunters {

    /**
     * Entity-type register for the mod namespace; its entries take effect only after
     * register(IEventBus) attaches it to the mod bus.
     */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");

    /**
     * Builds the type from the constructor reference and category, then passes the builder to
     * Helicoprion::configure; HELICOPRION.get() fails until the entity-type registry event has
     * bound it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Helicoprion>> HELICOPRION =
            ENTITIES.registerEntityType("helicoprion", Helicoprion::new, Helicoprion.CATEGORY,
                    Helicoprion::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<Xiphactinus>> XIPHACTINUS =
            ENTITIES.registerEntityType("xiphactinus", Xiphactinus::new, Xiphactinus.CATEGORY,
                    Xiphactinus::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<com.weltatix.primitivecraft.entity
            .ocean.Basilosaurus>> BASILOSAURUS =
            ENTITIES.registerEntityType("basilosaurus",
                    com.weltatix.primitivecraft.entity.ocean.Basilosaurus::new,
                    com.weltatix.primitivecraft.entity.ocean.Basilosaurus.CATEGORY,
                    com.weltatix.primitivecraft.entity.ocean.Basilosaurus::configure);

    /**
     * HELICOPRION.get() sits inside the properties lambda, so it is evaluated when the item is
     * built during registration rather than at class load, and it needs the entity type to be
     * bound by then.
     */
    public static final DeferredItem<SpawnEggItem> HELICOPRION_SPAWN_EGG = ITEMS.registerItem(
            "helicoprion_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(HELICOPRION.get()));

    public static final DeferredItem<SpawnEggItem> XIPHACTINUS_SPAWN_EGG = ITEMS.registerItem(
            "xiphactinus_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(XIPHACTINUS.get()));

    public static final DeferredItem<SpawnEggItem> BASILOSAURUS_SPAWN_EGG = ITEMS.registerItem(
            "basilosaurus_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(BASILOSAURUS.get()));

    // Basilosaurus meat reuses the porkchop food values: raw as PORKCHOP, cooked as COOKED_PORKCHOP.
    public static final DeferredItem<net.minecraft.world.item.Item> RAW_BASILOSAURUS_MEAT =
            ITEMS.registerSimpleItem("raw_basilosaurus_meat",
                    p -> p.food(net.minecraft.world.food.Foods.PORKCHOP));

    public static final DeferredItem<net.minecraft.world.item.Item> COOKED_BASILOSAURUS_MEAT =
            ITEMS.registerSimpleItem("cooked_basilosaurus_meat",
                    p -> p.food(net.minecraft.world.food.Foods.COOKED_PORKCHOP));

    /** Items added to the mod's creative tab, in this order. */
    public static final java.util.List<DeferredItem<? extends net.minecraft.world.item.Item>>
            CREATIVE = java.util.List.of(HELICOPRION_SPAWN_EGG, XIPHACTINUS_SPAWN_EGG,
            BASILOSAURUS_SPAWN_EGG, RAW_BASILOSAURUS_MEAT, COOKED_BASILOSAURUS_MEAT);

    /**
     * Attaching both registers comes first because that is what binds every holder. The config and
     * bootstrap calls then run at once, while each addListener call only queues a handler whose
     * event type the bus takes from the method's parameter.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);

        // Ocean Hunters config.
        com.weltatix.primitivecraft.config.OceanHuntersConfig.register();

        // GameTest bootstrap and test registration.
        com.weltatix.primitivecraft.gametest.ocean.HelicoprionGameTests.bootstrap();
        com.weltatix.primitivecraft.gametest.ocean.XiphactinusGameTests.bootstrap();
        com.weltatix.primitivecraft.gametest.ocean.BasilosaurusGameTests.bootstrap();
        com.weltatix.primitivecraft.gametest.ocean.OceanHuntersGameTests.bootstrap();
        // Each registerTests handler runs later, when the mod bus fires its event, after the
        // matching bootstrap call above.
        modEventBus.addListener(com.weltatix.primitivecraft.gametest.ocean.HelicoprionGameTests
                ::registerTests);
        modEventBus.addListener(com.weltatix.primitivecraft.gametest.ocean.XiphactinusGameTests
                ::registerTests);
        modEventBus.addListener(com.weltatix.primitivecraft.gametest.ocean.BasilosaurusGameTests
                ::registerTests);
        modEventBus.addListener(com.weltatix.primitivecraft.gametest.ocean.OceanHuntersGameTests
                ::registerTests);

        modEventBus.addListener(ModOceanHunters::registerAttributes);
        modEventBus.addListener(ModOceanHunters::registerSpawnPlacements);
        modEventBus.addListener(ModOceanHunters::fillCreativeTab);
        // Goes on the game-wide NeoForge bus rather than the mod bus, so this handler receives a
        // game event.
        NeoForge.EVENT_BUS.addListener(com.weltatix.primitivecraft.command.ocean
                .OceanHuntersShowcase::register);
    }

    /**
     * put accepts only living entity types. Each type gets the attribute set built from its
     * class's createAttributes builder, and a type left out here has no default attributes.
     */
    private static void registerAttributes(net.neoforged.neoforge.event.entity
                                                   .EntityAttributeCreationEvent event) {
        event.put(HELICOPRION.get(), Helicoprion.createAttributes().build());
        event.put(XIPHACTINUS.get(), Xiphactinus.createAttributes().build());
        event.put(BASILOSAURUS.get(),
                com.weltatix.primitivecraft.entity.ocean.Basilosaurus.createAttributes().build());
    }

    private static void registerSpawnPlacements(net.neoforged.neoforge.event.entity
                                                        .RegisterSpawnPlacementsEvent event) {
        // Uses in-water placement against MOTION_BLOCKING_NO_LEAVES heights, with the class's
        // checkSpawnRules as the predicate; REPLACE discards any predicate already registered for
        // the type instead of combining it by AND or OR.
        event.register(HELICOPRION.get(), net.minecraft.world.entity.SpawnPlacementTypes.IN_WATER,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Helicoprion::checkSpawnRules,
                net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(XIPHACTINUS.get(), net.minecraft.world.entity.SpawnPlacementTypes.IN_WATER,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Xiphactinus::checkSpawnRules,
                net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(BASILOSAURUS.get(),
                net.minecraft.world.entity.SpawnPlacementTypes.IN_WATER,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                com.weltatix.primitivecraft.entity.ocean.Basilosaurus::checkSpawnRules,
                net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(
            net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent event) {
        // Fires once for each tab being built, so the key check confines these items to the mod
        // tab; they are appended in CREATIVE order, each resolved by get() at that point.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * Private constructor: the class only holds static registrations.
     */
    private ModOceanHunters() {}
}
