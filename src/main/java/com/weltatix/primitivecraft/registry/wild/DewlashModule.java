/*
 * Registers the Dewlash entity type and its spawn egg, glue and seeds items through two deferred
 * registers in the primitivecraft namespace, then hooks the rest of its setup onto the mod event
 * bus. The holders in the static fields stay unbound until the bus fires the registry events. For
 * that reason every get() on them sits inside a lambda or a listener that runs later, never in a
 * field initializer. register has to be called during mod construction, before the bus posts its
 * events, or nothing here takes effect.
 */
package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.entity.plant.Dewlash;
import com.weltatix.primitivecraft.gametest.wild.DewlashGameTests;
import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.item.wild.DewlashSeedsItem;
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
 * Bundles everything Dewlash: its entity type, items, attributes, spawn placement,
 * game tests and creative tab entries.
 */
public final class DewlashModule {

    /**
     * Both registers write into the shared primitivecraft namespace that the other modules also
     * use, so an id like dewlash_glue must not be reused by any of them.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    // Entities
    public static final DeferredHolder<EntityType<?>, EntityType<Dewlash>> TYPE = ENTITIES.registerEntityType("dewlash", Dewlash::new, Dewlash.CATEGORY, Dewlash::configure);

    // Items
    public static final DeferredItem<SpawnEggItem> SPAWN_EGG = ITEMS.registerItem("dewlash_spawn_egg", SpawnEggItem::new, props -> props.spawnEgg(TYPE.get()));
    public static final DeferredItem<DescribedItem> GLUE = ITEMS.registerItem("dewlash_glue", DescribedItem::new);
    public static final DeferredItem<DewlashSeedsItem> SEEDS = ITEMS.registerItem("dewlash_seeds", DewlashSeedsItem::new);

    // Creative Tab
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(SPAWN_EGG, GLUE, SEEDS);

    /**
     * Hands both registers to the bus and subscribes four listeners. bootstrap runs right away.
     * registerTests and the three private handlers run only when the bus posts the event type
     * named by each method's parameter.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        DewlashGameTests.bootstrap();
        modEventBus.addListener(DewlashGameTests::registerTests);
        modEventBus.addListener(DewlashModule::registerAttributes);
        modEventBus.addListener(DewlashModule::registerSpawnPlacements);
        modEventBus.addListener(DewlashModule::fillCreativeTab);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // createAttributes returns a builder, and build() turns it into the fixed attribute map
        // the game requires before this living entity type can be spawned.
        event.put(TYPE.get(), Dewlash.createAttributes().build());
    }

    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // NO_RESTRICTIONS accepts any block position. MOTION_BLOCKING_NO_LEAVES takes the surface
        // height while ignoring leaves, so candidates land on top of terrain. REPLACE discards any
        // placement already registered for this type instead of combining predicates with it.
        event.register(TYPE.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Dewlash::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for every creative tab being built. Only the mod's own tab, matched
        // by registry key, gets the items, in list order: spawn egg, glue, seeds.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    private DewlashModule() { }
}
