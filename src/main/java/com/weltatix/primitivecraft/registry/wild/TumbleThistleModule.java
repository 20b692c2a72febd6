/*
 * Registers the tumble thistle entity type, its spawn egg and a plain tinder item, and hooks them
 * into attribute defaults, spawn placement, the creative tab and game tests through the mod event
 * bus given to register. Placement puts no restriction on the block at the spawn position, so
 * TumbleThistle's own spawn rules decide where it can appear. No gameplay listeners are added.
 */
package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.entity.plant.TumbleThistle;
import com.weltatix.primitivecraft.gametest.wild.TumbleThistleGameTests;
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
 * Registers the tumble thistle entity, its items and its creative tab entries.
 */
public final class TumbleThistleModule {

    /**
     * Entries below take effect only after register attaches both registers to the mod bus.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    public static final DeferredHolder<EntityType<?>, EntityType<TumbleThistle>> TYPE = ENTITIES
        .registerEntityType("tumble_thistle", TumbleThistle::new, TumbleThistle.CATEGORY, TumbleThistle::configure);

    /** Spawns a tumble thistle. */
    public static final DeferredItem<SpawnEggItem> SPAWN_EGG = ITEMS.registerItem("tumble_thistle_spawn_egg",
        SpawnEggItem::new, p -> p.spawnEgg(TYPE.get()));

    /**
     * A plain item with default properties and no behaviour of its own.
     */
    public static final DeferredItem<Item> TINDER = ITEMS.registerSimpleItem("tumble_thistle_tinder");

    /**
     * Egg first, then tinder, accepted into the tab in this order.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(SPAWN_EGG, TINDER);

    public static void register(final IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);

        // Each call bootstraps the tests and adds the listeners again, so register should run only
        // once.
        TumbleThistleGameTests.bootstrap();
        modEventBus.addListener(TumbleThistleGameTests::registerTests);

        modEventBus.addListener(TumbleThistleModule::registerAttributes);
        modEventBus.addListener(TumbleThistleModule::registerSpawnPlacements);
        modEventBus.addListener(TumbleThistleModule::fillCreativeTab);
    }

    private static void registerAttributes(final EntityAttributeCreationEvent event) {
        // Binds the attribute set from TumbleThistle.createAttributes as the type's defaults.
        event.put(TYPE.get(), TumbleThistle.createAttributes().build());
    }

    private static void registerSpawnPlacements(final RegisterSpawnPlacementsEvent event) {
        // NO_RESTRICTIONS skips the check on the block at the spawn position, and the heightmap
        // still sets the spawn height, ignoring leaves. REPLACE overrides any earlier placement
        // for this type.
        event.register(TYPE.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            TumbleThistle::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(final BuildCreativeModeTabContentsEvent event) {
        // The event fires for every creative tab, and only the mod's tab receives these items.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private TumbleThistleModule() {}
}
