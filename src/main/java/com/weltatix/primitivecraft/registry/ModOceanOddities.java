/*
 * Registers the ocean oddity content in the primitivecraft namespace: three water-spawning entity
 * types, their spawn eggs, an ammolite item and a bucket that carries a Tullimonstrum. It also
 * adds the listeners that finish their setup. Holders are declared when the class loads and are
 * bound only after register attaches both registers to the mod bus, once, during mod construction.
 * Mod-bus listeners then supply attributes, spawn placements, game tests and creative-tab entries,
 * while game-bus listeners add the showcase hooks, the fishing hook and the grip sweep.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.entity.ocean.Anomalocaris;
import com.weltatix.primitivecraft.entity.ocean.GiantAmmonite;
import com.weltatix.primitivecraft.entity.ocean.Tullimonstrum;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Ocean Oddities registration — Anomalocaris, Giant Ammonite and Tullimonstrum, their spawn eggs,
 * ammolite and the Tullimonstrum bucket.
 */
public final class ModOceanOddities {

    /**
     * These registers share the primitivecraft namespace with the ones in ModOceanHunters, so each
     * entity and item name here must stay distinct from the names registered there.
     */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");

    /**
     * Builds the type from the constructor reference and category, then lets
     * Anomalocaris::configure adjust the builder; get() works only once the entity-type registry
     * event has run.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Anomalocaris>> ANOMALOCARIS =
            ENTITIES.registerEntityType("anomalocaris", Anomalocaris::new,
                    Anomalocaris.CATEGORY,
                    Anomalocaris::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<GiantAmmonite>> GIANT_AMMONITE =
            ENTITIES.registerEntityType("giant_ammonite", GiantAmmonite::new,
                    GiantAmmonite.CATEGORY,
                    GiantAmmonite::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<Tullimonstrum>> TULLIMONSTRUM =
            ENTITIES.registerEntityType("tullimonstrum", Tullimonstrum::new,
                    Tullimonstrum.CATEGORY,
                    Tullimonstrum::configure);

    /**
     * The spawn-egg lambda reads ANOMALOCARIS.get() only while the item is built during
     * registration, so the entity type must already be bound by then.
     */
    public static final DeferredItem<SpawnEggItem> ANOMALOCARIS_SPAWN_EGG =
            ITEMS.registerItem("anomalocaris_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(ANOMALOCARIS.get()));

    public static final DeferredItem<SpawnEggItem> GIANT_AMMONITE_SPAWN_EGG =
            ITEMS.registerItem("giant_ammonite_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(GIANT_AMMONITE.get()));

    public static final DeferredItem<SpawnEggItem> TULLIMONSTRUM_SPAWN_EGG =
            ITEMS.registerItem("tullimonstrum_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(TULLIMONSTRUM.get()));

    // Uncommon described item.
    public static final DeferredItem<com.weltatix.primitivecraft.item.DescribedItem> AMMOLITE =
            ITEMS.registerItem("ammolite", com.weltatix.primitivecraft.item.DescribedItem::new,
                    p -> p.rarity(net.minecraft.world.item.Rarity.UNCOMMON));

    // Water bucket holding a Tullimonstrum; stacks to one and starts with empty entity data.
    public static final DeferredItem<net.minecraft.world.item.MobBucketItem> TULLIMONSTRUM_BUCKET =
            ITEMS.registerItem("tullimonstrum_bucket",
                    p -> new net.minecraft.world.item.MobBucketItem(
                            TULLIMONSTRUM.get(),
                            net.minecraft.world.level.material.Fluids.WATER,
                            net.minecraft.sounds.SoundEvents.BUCKET_EMPTY_AXOLOTL, p),
                    p -> p.stacksTo(1).component(net.minecraft.core.component.DataComponents
                            .BUCKET_ENTITY_DATA, net.minecraft.world.item.component.CustomData
                            .EMPTY));

    // Items added to the mod's creative tab, in this order.
    public static final java.util.List<DeferredItem<? extends net.minecraft.world.item.Item>>
            CREATIVE = java.util.List.of(ANOMALOCARIS_SPAWN_EGG, GIANT_AMMONITE_SPAWN_EGG, AMMOLITE,
            TULLIMONSTRUM_SPAWN_EGG, TULLIMONSTRUM_BUCKET);

    /**
     * Call once, with the mod's own bus. Attaching both registers first is what binds every holder
     * above, and reading any of them before that fails.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);

        // Config registration and the three bootstrap calls run immediately; the registerTests
        // listeners that follow are only queued and run when the mod bus fires their event.
        com.weltatix.primitivecraft.config.OceanOdditiesConfig.register();

        com.weltatix.primitivecraft.gametest.ocean.AnomalocarisGameTests.bootstrap();
        com.weltatix.primitivecraft.gametest.ocean.GiantAmmoniteGameTests.bootstrap();
        com.weltatix.primitivecraft.gametest.ocean.TullimonstrumGameTests.bootstrap();
        modEventBus.addListener(com.weltatix.primitivecraft.gametest.ocean.AnomalocarisGameTests
                ::registerTests);
        modEventBus.addListener(com.weltatix.primitivecraft.gametest.ocean.GiantAmmoniteGameTests
                ::registerTests);
        modEventBus.addListener(com.weltatix.primitivecraft.gametest.ocean.TullimonstrumGameTests
                ::registerTests);

        // Attribute creation, spawn placement and creative-tab building are mod-bus events fired
        // after registration, so these handlers see bound holders.
        modEventBus.addListener(ModOceanOddities::registerAttributes);
        modEventBus.addListener(ModOceanOddities::registerSpawnPlacements);
        modEventBus.addListener(ModOceanOddities::fillCreativeTab);
        // Each showcase hook goes on the game-wide NeoForge bus, not the mod bus, so its event
        // type is a game-side event.
        NeoForge.EVENT_BUS.addListener(com.weltatix.primitivecraft.command.ocean
                .AnomalocarisShowcase::register);
        NeoForge.EVENT_BUS.addListener(com.weltatix.primitivecraft.command.ocean
                .GiantAmmoniteShowcase::register);
        NeoForge.EVENT_BUS.addListener(com.weltatix.primitivecraft.command.ocean
                .TullimonstrumShowcase::register);

        // Game-bus hooks: Tullimonstrum fishing and the grip sweep.
        NeoForge.EVENT_BUS.addListener(Tullimonstrum::onItemFished);
        NeoForge.EVENT_BUS.addListener(com.weltatix.primitivecraft.entity.ocean.OceanOdditiesGrip::sweep);
    }

    private static void registerAttributes(net.neoforged.neoforge.event.entity
                                                   .EntityAttributeCreationEvent event) {
        // put requires a living entity type; each type gets the attribute set built from its
        // class's createAttributes builder, and a type left out would have no default attributes.
        event.put(ANOMALOCARIS.get(), Anomalocaris.createAttributes().build());
        event.put(GIANT_AMMONITE.get(), GiantAmmonite.createAttributes().build());
        event.put(TULLIMONSTRUM.get(), Tullimonstrum.createAttributes().build());
    }

    private static void registerSpawnPlacements(net.neoforged.neoforge.event.entity
                                                        .RegisterSpawnPlacementsEvent event) {
        // In-water placement uses MOTION_BLOCKING_NO_LEAVES heights and the class's
        // checkSpawnRules; REPLACE overrides any predicate already set for the same type rather
        // than ANDing or ORing with it.
        event.register(ANOMALOCARIS.get(), net.minecraft.world.entity.SpawnPlacementTypes.IN_WATER,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Anomalocaris::checkSpawnRules,
                net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(GIANT_AMMONITE.get(), net.minecraft.world.entity.SpawnPlacementTypes.IN_WATER,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GiantAmmonite::checkSpawnRules,
                net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(TULLIMONSTRUM.get(), net.minecraft.world.entity.SpawnPlacementTypes.IN_WATER,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Tullimonstrum::checkSpawnRules,
                net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(
            net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent event) {
        // Runs for every tab being built, so only the mod tab gets these items. They are appended
        // in CREATIVE order: ammolite follows the first two eggs and the bucket comes last.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * Private constructor: the class is a static-only registry holder.
     */
    private ModOceanOddities() {}
}
