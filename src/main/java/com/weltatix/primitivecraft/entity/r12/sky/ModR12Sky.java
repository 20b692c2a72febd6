/*
 * Registers an entity type and a spawn egg for each sky species, plus two wildfowl food items,
 * through deferred registers. It then hooks the event listeners that give those types attributes,
 * spawn placements and creative-tab entries. The static block runs when the class loads, so TYPES
 * and EGGS are filled before register hands both registers to the mod bus. register is meant to be
 * called with the mod event bus; it also hooks config, game tests, the command and the server-side
 * sky lifecycle onto the game bus. Entity types are reached through type(), which only has a value
 * once registration has run.
 */
package com.weltatix.primitivecraft.entity.r12.sky;

import com.weltatix.primitivecraft.gametest.r12.sky.SkyGameTests;
import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Every sky species gets an entity type, a spawn egg, and a creative-tab slot. */
public final class ModR12Sky {
    /**
     * Entries queued here become real only after register() attaches these registers to the mod
     * event bus.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    /** All sky species share MobCategory.MISC. */
    public static final MobCategory CATEGORY = MobCategory.MISC;

    /**
     * EnumMap iterates in enum declaration order, so the attribute, placement and creative-tab
     * loops visit species in that order, and the eggs appear in the tab in that order.
     */
    public static final Map<SkySpecies, DeferredHolder<EntityType<?>, EntityType<SkyFlock>>> TYPES =
            new EnumMap<>(SkySpecies.class);
    public static final Map<SkySpecies, DeferredItem<SpawnEggItem>> EGGS =
            new EnumMap<>(SkySpecies.class);

    static {
        for (SkySpecies s : SkySpecies.values()) {
            // The species id is the registry path, and the species' configure method receives the
            // builder to set its own entity-type properties.
            var type = ENTITIES.registerEntityType(s.id, SkyFlock::new, CATEGORY, s::configure);
            TYPES.put(s, type);
            // The properties lambda calls type.get() only when the item is built, not at class
            // load, when the holder does not resolve yet.
            EGGS.put(s, ITEMS.registerItem(s.id + "_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(type.get())));
        }
    }

    /** Wildfowl meat, with the plain chicken food values. */
    public static final DeferredItem<DescribedItem> RAW_WILDFOWL = ITEMS.registerItem(
            "raw_wildfowl", DescribedItem::new,
            p -> p.food(Foods.CHICKEN, Consumables.CHICKEN));
    public static final DeferredItem<DescribedItem> ROAST_WILDFOWL = ITEMS.registerItem(
            "roast_wildfowl", DescribedItem::new,
            p -> p.food(Foods.COOKED_CHICKEN));

    /**
     * The static block fills every species, so the map lookup is never null; get() on the holder
     * fails if called before registration has filled it.
     */
    public static EntityType<SkyFlock> type(SkySpecies s) { return TYPES.get(s).get(); }

    /**
     * The registers must be attached before their registry events fire, which is why they come
     * first.
     */
    public static void register(final IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        SkyConfig.register();
        SkyGameTests.bootstrap();
        modEventBus.addListener(SkyGameTests::registerTests);
        modEventBus.addListener(ModR12Sky::registerAttributes);
        modEventBus.addListener(ModR12Sky::registerSpawnPlacements);
        modEventBus.addListener(ModR12Sky::fillCreativeTab);
        // These three listeners go on the game bus, not the mod bus passed in, because commands,
        // reload listeners and server ticks are game events.
        NeoForge.EVENT_BUS.addListener(SkyCommand::register);
        NeoForge.EVENT_BUS.addListener(SkyLife::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(SkyLife::onServerTick);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // Each type gets its own attribute map, built from a fresh builder on every pass.
        for (var t : TYPES.values()) event.put(t.get(), SkyFlock.createAttributes().build());
    }

    /** Replaces any existing placement: no placement restriction, the flock's own spawn rules decide. */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        for (var t : TYPES.values()) {
            // REPLACE overrides any placement already registered for the type, and NO_RESTRICTIONS
            // leaves the spawn decision to SkyFlock.checkSpawnRules.
            event.register(t.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING,
                    SkyFlock::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        }
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Without this check, the eggs and food would be added to every creative tab being built.
        if (!event.getTabKey().equals(ModItems.TAB.getKey())) return;
        // Eggs go in first, then the two food items, so they stay grouped in the tab.
        EGGS.values().forEach(e -> event.accept(e.get()));
        event.accept(RAW_WILDFOWL.get());
        event.accept(ROAST_WILDFOWL.get());
    }

    /**
     * Holds only static state and is never instantiated.
     */
    private ModR12Sky() {}
}
