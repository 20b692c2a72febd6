/*
 * Registers two entity types, the Gluewort plant and its assassin bug, along with a spawn egg,
 * resin and seeds items, then subscribes setup handlers on the mod event bus. Only the plant has a
 * spawn egg and a spawn placement; both types get attribute maps. The holders are unbound until
 * the registry events fire, so the spawn egg lambda and every listener call get() only at that
 * point. register must run during mod construction.
 */
package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.entity.plant.Gluewort;
import com.weltatix.primitivecraft.entity.plant.GluewortAssassinBug;
import com.weltatix.primitivecraft.gametest.wild.GluewortGameTests;
import com.weltatix.primitivecraft.item.wild.GluewortSeedsItem;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Bundles everything Gluewort: the plant and its assassin bug entity types, items, attributes,
 * spawn placement, game tests and creative tab entries.
 */
public final class GluewortModule {

    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    // Entities
    public static final DeferredHolder<EntityType<?>, EntityType<Gluewort>> TYPE = ENTITIES.registerEntityType("gluewort", Gluewort::new, Gluewort.CATEGORY, Gluewort::configure);
    /**
     * A second living entity type in the same register, created with its own category and builder
     * configuration from GluewortAssassinBug.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GluewortAssassinBug>> BUG = ENTITIES.registerEntityType("gluewort_assassin_bug", GluewortAssassinBug::new, GluewortAssassinBug.CATEGORY, GluewortAssassinBug::configure);

    // Items
    public static final DeferredItem<SpawnEggItem> SPAWN_EGG = ITEMS.registerItem("gluewort_spawn_egg", SpawnEggItem::new, props -> props.spawnEgg(TYPE.get()));
    /**
     * registerSimpleItem makes a plain Item with default properties and no custom class, unlike
     * the seeds, which use their own item type.
     */
    public static final DeferredItem<Item> RESIN = ITEMS.registerSimpleItem("gluewort_resin");
    public static final DeferredItem<GluewortSeedsItem> SEEDS = ITEMS.registerItem("gluewort_seeds", GluewortSeedsItem::new);

    // Creative Tab
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(SPAWN_EGG, RESIN, SEEDS);

    /**
     * Attaches both registers and calls bootstrap immediately. The four listeners fire later, each
     * on the event type given by its method parameter.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        GluewortGameTests.bootstrap();
        modEventBus.addListener(GluewortGameTests::registerTests);
        modEventBus.addListener(GluewortModule::registerAttributes);
        modEventBus.addListener(GluewortModule::registerSpawnPlacements);
        modEventBus.addListener(GluewortModule::fillCreativeTab);
    }

    /**
     * Every living entity type needs its own attribute map, so this handler puts one for the plant
     * and one for the bug. A type left out here could not be spawned.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(TYPE.get(), Gluewort.createAttributes().build());
        event.put(BUG.get(), GluewortAssassinBug.createAttributes().build());
    }

    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // NO_RESTRICTIONS accepts any position, and MOTION_BLOCKING_NO_LEAVES places candidates on
        // the surface while ignoring leaves. REPLACE overrides any earlier placement for the plant
        // type rather than merging with it.
        event.register(TYPE.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Gluewort::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Fires for each creative tab. Only the mod tab, matched by key, gets the spawn egg, resin
        // and seeds, in that order.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    private GluewortModule() { }
}
