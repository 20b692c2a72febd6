/*
 * Registers the herd entity types, their spawn eggs and the population world-gen feature through
 * three deferred registers in the primitivecraft namespace, and hooks attribute, spawn-placement
 * and creative-tab listeners onto the mod event bus. register must be called with the mod bus
 * during mod construction, before those registry and setup events fire, because nothing is created
 * until the registers run. The holders resolve lazily, so their get calls only work once the
 * registries have been filled.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

import com.weltatix.primitivecraft.gametest.r12.herds.HerdsGameTests;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registration for the herds module: entities, spawn eggs, the population
 * feature and the mod-bus listeners.
 */
public final class ModR12Herds {

    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    /**
     * Width 1.2 and height 1.5 set the hitbox, the eye height sits just below its top, and the
     * tracking range is counted in chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WildHorse>> WILD_HORSE =
        ENTITIES.registerEntityType("wild_horse", WildHorse::new, MobCategory.CREATURE,
            b -> b.sized(1.2F, 1.5F).eyeHeight(1.4F).clientTrackingRange(12));

    public static final DeferredHolder<EntityType<?>, EntityType<Reindeer>> REINDEER =
        ENTITIES.registerEntityType("reindeer", Reindeer::new, MobCategory.CREATURE,
            b -> b.sized(1.0F, 1.3F).eyeHeight(1.2F).clientTrackingRange(12));

    public static final DeferredHolder<EntityType<?>, EntityType<Saiga>> SAIGA =
        ENTITIES.registerEntityType("saiga", Saiga::new, MobCategory.CREATURE,
            b -> b.sized(0.8F, 0.95F).eyeHeight(0.85F).clientTrackingRange(12));

    /** A herd animal's carcass; it has no loot table. */
    public static final DeferredHolder<EntityType<?>, EntityType<HerdsCarcass>> CARCASS =
        ENTITIES.registerEntityType("herd_carcass", HerdsCarcass::new, MobCategory.MISC,
            b -> b.sized(1.5F, 0.7F).noLootTable().clientTrackingRange(10).updateInterval(40));

    /**
     * The properties lambda runs only when the item is registered, so WILD_HORSE must already be
     * bound by then; calling get on an unbound holder throws.
     */
    public static final DeferredItem<SpawnEggItem> WILD_HORSE_SPAWN_EGG =
            ITEMS.registerItem("wild_horse_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(WILD_HORSE.get()));
    public static final DeferredItem<SpawnEggItem> REINDEER_SPAWN_EGG =
            ITEMS.registerItem("reindeer_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(REINDEER.get()));
    public static final DeferredItem<SpawnEggItem> SAIGA_SPAWN_EGG =
            ITEMS.registerItem("saiga_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(SAIGA.get()));

    /** World-gen feature that places the herd population. */
    public static final DeferredHolder<Feature<?>, HerdsPopulationFeature> POPULATION =
        FEATURES.register("herds_population", () -> new HerdsPopulationFeature(NoneFeatureConfiguration.CODEC));

    /** Items added to the mod's creative tab. */
    public static final List<DeferredItem<? extends Item>> CREATIVE =
            List.of(WILD_HORSE_SPAWN_EGG, REINDEER_SPAWN_EGG, SAIGA_SPAWN_EGG);

    /**
     * The three registers attach first so their registration events are heard; the listeners that
     * follow use the same bus, and HerdsEvents.register is called last.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        FEATURES.register(modEventBus);
        HerdsConfig.register();
        HerdsGameTests.bootstrap();
        modEventBus.addListener(HerdsGameTests::registerTests);
        modEventBus.addListener(ModR12Herds::registerAttributes);
        modEventBus.addListener(ModR12Herds::registerSpawnPlacements);
        modEventBus.addListener(ModR12Herds::fillCreativeTab);
        HerdsEvents.register();
    }

    /**
     * Only the three animal types get an attribute set here; the carcass type is not listed.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(WILD_HORSE.get(), WildHorse.createAttributes().build());
        event.put(REINDEER.get(), Reindeer.createAttributes().build());
        event.put(SAIGA.get(), Saiga.createAttributes().build());
    }

    /**
     * REPLACE overrides any placement already registered for each type; spawns use the ground
     * surface from the heightmap that skips leaves, and each species' checkSpawnRules then
     * decides.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        event.register(WILD_HORSE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, WildHorse::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(REINDEER.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Reindeer::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(SAIGA.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Saiga::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab receives the eggs, in the order CREATIVE lists them.
        if (event.getTabKey().equals(ModItems.TAB.getKey()))
            CREATIVE.forEach(item -> event.accept((ItemLike) item.get()));
    }

    private ModR12Herds() {}
}
