/*
 * Registers the Coal Crawlers mobs, items and herd feature and wires their event listeners. Three
 * deferred registers under the "primitivecraft" namespace hold three entity types, their spawn
 * eggs, four drop items and one feature. register() attaches those registers to the mod bus, then
 * adds mod-bus listeners for attributes, spawn placements, creative-tab contents and game tests,
 * and a command listener on the game bus. The holders only hold values once registration has
 * fired, so every .get() here runs inside a lambda or an event handler rather than while the class
 * loads.
 */
package com.weltatix.primitivecraft.entity.coal.crawlers;

import com.weltatix.primitivecraft.gametest.coal.crawlers.CoalCrawlersGameTests;
import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The Coal Crawlers content — roachoid, euphoberia, eophrynus, their spawn eggs, their drops,
 * and the herd feature.
 */
public final class ModCoalCrawlers {
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(
            Registries.FEATURE, "primitivecraft");

    public static final DeferredHolder<EntityType<?>, EntityType<Roachoid>> ROACHOID = ENTITIES
            .registerEntityType(Roachoid.ID, Roachoid::new, Roachoid.CATEGORY, Roachoid::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Euphoberia>> EUPHOBERIA = ENTITIES
            .registerEntityType("euphoberia", Euphoberia::new, Euphoberia.CATEGORY, Euphoberia::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Eophrynus>> EOPHRYNUS = ENTITIES
            .registerEntityType("eophrynus", Eophrynus::new, Eophrynus.CATEGORY, Eophrynus::configure);

    /**
     * The egg's entity type is fetched with ROACHOID.get() inside the properties lambda, so it is
     * read when the item is built, not when this field is initialised.
     */
    public static final DeferredItem<SpawnEggItem> ROACHOID_SPAWN_EGG = ITEMS.registerItem(
            "roachoid_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(ROACHOID.get()));
    public static final DeferredItem<SpawnEggItem> EUPHOBERIA_SPAWN_EGG = ITEMS.registerItem(
            "euphoberia_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(EUPHOBERIA.get()));
    public static final DeferredItem<SpawnEggItem> EOPHRYNUS_SPAWN_EGG = ITEMS.registerItem(
            "eophrynus_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(EOPHRYNUS.get()));

    /**
     * Plain drop items with no per-item properties; ROACHOID_FRASS is the item Roachoid drops
     * after digesting.
     */
    public static final DeferredItem<DescribedItem> ROACHOID_FRASS = ITEMS.registerItem("roachoid_frass", DescribedItem::new);
    public static final DeferredItem<DescribedItem> EUPHOBERIA_SPINE = ITEMS.registerItem("euphoberia_spine", DescribedItem::new);
    public static final DeferredItem<DescribedItem> EOPHRYNUS_TENDON = ITEMS.registerItem("eophrynus_tendon", DescribedItem::new);
    public static final DeferredItem<DescribedItem> EOPHRYNUS_EYE = ITEMS.registerItem("eophrynus_eye", DescribedItem::new);

    public static final DeferredHolder<Feature<?>, CoalCrawlersHerdFeature> HERD = FEATURES
            .register("coal_crawlers_herd", CoalCrawlersHerdFeature::new);

    public static void register(IEventBus modEventBus) {
        CoalCrawlersConfig.register(); // config spec first — the spawn rules read it
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        FEATURES.register(modEventBus);
        CoalCrawlersGameTests.bootstrap();
        modEventBus.addListener(CoalCrawlersGameTests::registerTests);
        modEventBus.addListener(ModCoalCrawlers::registerAttributes);
        modEventBus.addListener(ModCoalCrawlers::registerSpawnPlacements);
        modEventBus.addListener(ModCoalCrawlers::fillCreativeTab);
        // commands ride the GAME bus
        NeoForge.EVENT_BUS.addListener(CoalCrawlersCommand::register);
    }

    /**
     * Pairs each of the three entity types with the attribute set built by its own class; a type
     * missing here would be left without attributes.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ROACHOID.get(), Roachoid.createAttributes().build());
        event.put(EUPHOBERIA.get(), Euphoberia.createAttributes().build());
        event.put(EOPHRYNUS.get(), Eophrynus.createAttributes().build());
    }

    /**
     * All three types share ground placement and the no-leaves heightmap and differ only in their
     * spawn-rule predicate; REPLACE overwrites any placement already registered for the same type.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        event.register(ROACHOID.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Roachoid::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(EUPHOBERIA.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Euphoberia::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(EOPHRYNUS.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Eophrynus::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * Only the mod's own tab receives these items; every other tab passes through untouched.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * Declared after the fields it lists, so Java's textual static initialisation order fills it
     * with the real holders instead of nulls; list order is the order the items appear in the tab.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            ROACHOID_SPAWN_EGG, EUPHOBERIA_SPAWN_EGG, EOPHRYNUS_SPAWN_EGG,
            ROACHOID_FRASS, EUPHOBERIA_SPINE, EOPHRYNUS_TENDON, EOPHRYNUS_EYE
    );

    /**
     * Static holder only, never instantiated.
     */
    private ModCoalCrawlers() {
    }
}
