/*
 * Registers the steppe bison entity type and its spawn egg, and hooks them into attribute
 * defaults, spawn placement, the creative tab and game tests. Everything attaches to the mod event
 * bus passed to register, and no gameplay listeners are added. The spawn egg reads TYPE inside its
 * properties lambda, so the entity type is looked up only when the item is built, not when the
 * class loads.
 */
package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.entity.wild.SteppeBison;
import com.weltatix.primitivecraft.gametest.wild.SteppeBisonGameTests;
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
 * Registers the steppe bison entity, its spawn egg and its creative tab entries.
 */
public final class SteppeBisonModule {

    /**
     * Entries below take effect only after register attaches both registers to the mod bus.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    public static final DeferredHolder<EntityType<?>, EntityType<SteppeBison>> TYPE = ENTITIES
        .registerEntityType("steppe_bison", SteppeBison::new, SteppeBison.CATEGORY, SteppeBison::configure);

    /**
     * TYPE.get() runs when the item's properties are built, not when this field initialises.
     */
    public static final DeferredItem<SpawnEggItem> SPAWN_EGG = ITEMS.registerItem("steppe_bison_spawn_egg",
        SpawnEggItem::new, p -> p.spawnEgg(TYPE.get()));

    /**
     * The spawn egg is the only creative entry.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(SPAWN_EGG);

    public static void register(final IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);

        // Each call bootstraps the tests and adds the listeners again, so register should run only
        // once.
        SteppeBisonGameTests.bootstrap();
        modEventBus.addListener(SteppeBisonGameTests::registerTests);

        modEventBus.addListener(SteppeBisonModule::registerAttributes);
        modEventBus.addListener(SteppeBisonModule::registerSpawnPlacements);
        modEventBus.addListener(SteppeBisonModule::fillCreativeTab);
    }

    private static void registerAttributes(final EntityAttributeCreationEvent event) {
        // Binds the attribute set from SteppeBison.createAttributes as the type's defaults.
        event.put(TYPE.get(), SteppeBison.createAttributes().build());
    }

    private static void registerSpawnPlacements(final RegisterSpawnPlacementsEvent event) {
        // ON_GROUND requires solid footing at the spawn position, found at the height of the
        // highest motion-blocking block ignoring leaves, and SteppeBison.checkSpawnRules makes the
        // final check. REPLACE overrides any placement already registered for this type.
        event.register(TYPE.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            SteppeBison::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(final BuildCreativeModeTabContentsEvent event) {
        // The event fires for every creative tab, and only the mod's tab receives the egg.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private SteppeBisonModule() {}
}
