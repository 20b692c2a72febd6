/*
 * Registers three reptile entity types, their spawn eggs, eight drop items and one population
 * feature through deferred registers under the primitivecraft namespace. register() attaches those
 * registers to the mod bus and wires the lifecycle listeners. These give each type its attributes
 * and ground spawn placement, and put every item in CREATIVE into the mod's creative tab. It also
 * registers the reptiles' config, bootstraps their game tests and adds a command on the game bus,
 * so it must run once while the mod is being constructed.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.entity.coal.reptiles.CoalReptilesCommand;
import com.weltatix.primitivecraft.entity.coal.reptiles.CoalReptilesConfig;
import com.weltatix.primitivecraft.entity.coal.reptiles.CoalReptilesPopulationFeature;
import com.weltatix.primitivecraft.entity.coal.reptiles.Hylonomus;
import com.weltatix.primitivecraft.entity.coal.reptiles.Ianthasaurus;
import com.weltatix.primitivecraft.entity.coal.reptiles.Petrolacosaurus;
import com.weltatix.primitivecraft.gametest.coal.reptiles.CoalReptilesGameTests;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The coal-era reptile entities, their spawn eggs, their drops, and their population feature.
 */
public final class ModCoalReptiles {
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    /**
     * Each type is built from the species' constructor, its CATEGORY constant and its configure
     * method, which adjusts the EntityType builder before the type is created.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Hylonomus>> HYLONOMUS =
            ENTITIES.registerEntityType("hylonomus", Hylonomus::new, Hylonomus.CATEGORY, Hylonomus::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<Petrolacosaurus>> PETROLACOSAURUS =
            ENTITIES.registerEntityType("petrolacosaurus", Petrolacosaurus::new, Petrolacosaurus.CATEGORY,
                    Petrolacosaurus::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<Ianthasaurus>> IANTHASAURUS =
            ENTITIES.registerEntityType("ianthasaurus", Ianthasaurus::new, Ianthasaurus.CATEGORY,
                    Ianthasaurus::configure);

    /**
     * ModCoalReptiles.HYLONOMUS.get() sits inside the properties lambda, so the entity type is
     * looked up when the egg item is built during registration, not when this class loads.
     */
    public static final DeferredItem<SpawnEggItem> HYLONOMUS_SPAWN_EGG = ITEMS.registerItem(
            "hylonomus_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(ModCoalReptiles.HYLONOMUS.get()));

    public static final DeferredItem<SpawnEggItem> PETROLACOSAURUS_SPAWN_EGG = ITEMS.registerItem(
            "petrolacosaurus_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(ModCoalReptiles.PETROLACOSAURUS.get()));

    public static final DeferredItem<SpawnEggItem> IANTHASAURUS_SPAWN_EGG = ITEMS.registerItem(
            "ianthasaurus_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(ModCoalReptiles.IANTHASAURUS.get()));

    /* Drops: Hylonomus meat eats like rabbit, with skin, tail and sinew alongside. */

    public static final DeferredItem<Item> RAW_HYLONOMUS = ITEMS.registerSimpleItem(
            "raw_hylonomus", properties -> properties.food(Foods.RABBIT));

    /**
     * Foods.COOKED_RABBIT gives the roast the same nutrition and saturation as cooked rabbit, just
     * as the raw form above matches raw rabbit.
     */
    public static final DeferredItem<Item> ROAST_HYLONOMUS = ITEMS.registerSimpleItem(
            "roast_hylonomus", properties -> properties.food(Foods.COOKED_RABBIT));

    /**
     * Plain items with default properties; nothing here ties them to the entity that yields them.
     */
    public static final DeferredItem<Item> HYLONOMUS_SKIN = ITEMS.registerSimpleItem("hylonomus_skin");

    public static final DeferredItem<Item> HYLONOMUS_TAIL = ITEMS.registerSimpleItem("hylonomus_tail");

    public static final DeferredItem<Item> PETROLACOSAURUS_SINEW = ITEMS.registerSimpleItem("petrolacosaurus_sinew");

    /* Ianthasaurus meat eats like beef, and it drops a hide. */

    public static final DeferredItem<Item> IANTHASAURUS_HIDE = ITEMS.registerSimpleItem("ianthasaurus_hide");

    public static final DeferredItem<Item> RAW_IANTHASAURUS = ITEMS.registerSimpleItem(
            "raw_ianthasaurus", properties -> properties.food(Foods.BEEF));

    public static final DeferredItem<Item> ROAST_IANTHASAURUS = ITEMS.registerSimpleItem(
            "roast_ianthasaurus", properties -> properties.food(Foods.COOKED_BEEF));

    /** Holds the feature that populates the three species (see CoalReptilesPopulationFeature). */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    /**
     * The feature takes NoneFeatureConfiguration, so any data that places it passes no settings.
     */
    public static final DeferredHolder<Feature<?>, CoalReptilesPopulationFeature> POPULATION =
            FEATURES.register("coal_reptiles_population",
                    () -> new CoalReptilesPopulationFeature(NoneFeatureConfiguration.CODEC));

    /**
     * Immutable and in tab order: the three eggs, then the Hylonomus and Petrolacosaurus drops,
     * then the Ianthasaurus items. An item left out of this list is still registered but never
     * appears in the tab.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            HYLONOMUS_SPAWN_EGG, PETROLACOSAURUS_SPAWN_EGG, IANTHASAURUS_SPAWN_EGG,
            RAW_HYLONOMUS, ROAST_HYLONOMUS, HYLONOMUS_SKIN, HYLONOMUS_TAIL, PETROLACOSAURUS_SINEW,
            IANTHASAURUS_HIDE, RAW_IANTHASAURUS, ROAST_IANTHASAURUS
    );

    /**
     * CoalReptilesGameTests.bootstrap() runs before its registerTests listener is attached.
     * CoalReptilesCommand goes on the game bus because command registration is a game event, not a
     * mod lifecycle one.
     */
    public static void register(final IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        FEATURES.register(modEventBus);
        CoalReptilesConfig.register();
        CoalReptilesGameTests.bootstrap();
        modEventBus.addListener(CoalReptilesGameTests::registerTests);
        modEventBus.addListener(ModCoalReptiles::registerAttributes);
        modEventBus.addListener(ModCoalReptiles::registerSpawnPlacements);
        modEventBus.addListener(ModCoalReptiles::fillCreativeTab);
        NeoForge.EVENT_BUS.addListener(CoalReptilesCommand::register);
    }

    /**
     * Each living entity type needs its attribute map supplied here, and a type left out cannot be
     * spawned. The maps come from each species' createAttributes() builder.
     */
    private static void registerAttributes(final EntityAttributeCreationEvent event) {
        event.put(HYLONOMUS.get(), Hylonomus.createAttributes().build());
        event.put(PETROLACOSAURUS.get(), Petrolacosaurus.createAttributes().build());
        event.put(IANTHASAURUS.get(), Ianthasaurus.createAttributes().build());
    }

    /** Ground placement with each species' own spawn check, replacing any existing rules. */
    private static void registerSpawnPlacements(final RegisterSpawnPlacementsEvent event) {
        // Spawns need solid ground, with the surface height read from the heightmap that ignores
        // leaves. REPLACE overwrites any placement that another mod registered for the same type.
        event.register(HYLONOMUS.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Hylonomus::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(PETROLACOSAURUS.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Petrolacosaurus::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(IANTHASAURUS.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Ianthasaurus::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(final BuildCreativeModeTabContentsEvent event) {
        // Only ModItems.TAB receives these items. The holders resolve with get() at event time,
        // which is after item registration.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * Holds static registrations only and is never instantiated.
     */
    private ModCoalReptiles() {
    }
}
