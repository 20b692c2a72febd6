/*
 * Registers three flying creature entity types with the mod's deferred registers, plus a spawn egg
 * for each and four Gerarus items, two of them foods. One public register call wires everything to
 * the mod event bus and attaches listeners. These listeners later supply attributes, spawn
 * placement rules and the creative tab contents, and reach the registered objects through the
 * holders declared here. It also sets up config, game tests and a command listener on the game
 * bus.
 */
package com.weltatix.primitivecraft.entity.coal.fliers;

import com.weltatix.primitivecraft.gametest.coal.fliers.CoalFliersGameTests;
import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCoalFliers {
    /**
     * Both registers share the "primitivecraft" namespace, so every id below becomes
     * primitivecraft:<name>; they hold nothing until register hooks them to the mod bus.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    public static final DeferredHolder<EntityType<?>, EntityType<Mazothairos>> MAZOTHAIROS = ENTITIES.registerEntityType("mazothairos", Mazothairos::new, Mazothairos.CATEGORY, Mazothairos::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Bojophlebia>> BOJOPHLEBIA = ENTITIES.registerEntityType("bojophlebia", Bojophlebia::new, Bojophlebia.CATEGORY, Bojophlebia::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Gerarus>> GERARUS = ENTITIES.registerEntityType("gerarus", Gerarus::new, Gerarus.CATEGORY, Gerarus::configure);

    /**
     * The entity holder is read inside the properties lambda, so it is resolved when the item is
     * built rather than when this class loads, before the registry exists.
     */
    public static final DeferredItem<SpawnEggItem> MAZOTHAIROS_SPAWN_EGG = ITEMS.registerItem("mazothairos_spawn_egg", SpawnEggItem::new, (properties) -> properties.spawnEgg(MAZOTHAIROS.get()));
    public static final DeferredItem<SpawnEggItem> BOJOPHLEBIA_SPAWN_EGG = ITEMS.registerItem("bojophlebia_spawn_egg", SpawnEggItem::new, (properties) -> properties.spawnEgg(BOJOPHLEBIA.get()));
    public static final DeferredItem<SpawnEggItem> GERARUS_SPAWN_EGG = ITEMS.registerItem("gerarus_spawn_egg", SpawnEggItem::new, (properties) -> properties.spawnEgg(GERARUS.get()));

    /**
     * Food values are reused from vanilla rabbit, raw for this item and cooked for the roasted
     * one; the two items below get default properties.
     */
    public static final DeferredItem<DescribedItem> RAW_GERARUS = ITEMS.registerItem("raw_gerarus", DescribedItem::new, (properties) -> properties.food(Foods.RABBIT));
    public static final DeferredItem<DescribedItem> ROASTED_GERARUS = ITEMS.registerItem("roasted_gerarus", DescribedItem::new, (properties) -> properties.food(Foods.COOKED_RABBIT));
    public static final DeferredItem<DescribedItem> GERARUS_HIND_LEG = ITEMS.registerItem("gerarus_hind_leg", DescribedItem::new, (properties) -> properties);
    public static final DeferredItem<DescribedItem> GERARUS_TEGMEN = ITEMS.registerItem("gerarus_tegmen", DescribedItem::new, (properties) -> properties);

    /**
     * List order is the order the items appear in the creative tab.
     */
    public static final List<DeferredItem<? extends Item>>
        CREATIVE = List.of(
            MAZOTHAIROS_SPAWN_EGG,
            BOJOPHLEBIA_SPAWN_EGG,
            GERARUS_SPAWN_EGG,
            RAW_GERARUS,
            ROASTED_GERARUS,
            GERARUS_HIND_LEG,
            GERARUS_TEGMEN);

    /**
     * Must run once during mod construction, before registry events fire, or the deferred entries
     * are never registered.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        CoalFliersConfig.register();
        CoalFliersGameTests.bootstrap();
        modEventBus.addListener(CoalFliersGameTests::registerTests);
        modEventBus.addListener(ModCoalFliers::registerAttributes);
        modEventBus.addListener(ModCoalFliers::registerSpawnPlacements);
        modEventBus.addListener(ModCoalFliers::fillCreativeTab);
        // The command listener goes on the game event bus rather than the mod bus, because command
        // registration is a game-side event.
        NeoForge.EVENT_BUS.addListener(CoalFliersCommand::register);
    }

    /**
     * Each entity type gets its built attribute map here; a type left out would have no base
     * attributes for its entities.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(MAZOTHAIROS.get(), Mazothairos.createAttributes().build());
        event.put(BOJOPHLEBIA.get(), Bojophlebia.createAttributes().build());
        event.put(GERARUS.get(), Gerarus.createAttributes().build());
    }

    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // REPLACE overrides any placement already registered for the type, and
        // MOTION_BLOCKING_NO_LEAVES measures spawn heights ignoring leaves; the entity's own
        // checkSpawnRules makes the final decision.
        event.register(MAZOTHAIROS.get(),
            SpawnPlacementTypes.NO_RESTRICTIONS,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            Mazothairos::checkSpawnRules,
            RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(BOJOPHLEBIA.get(),
            SpawnPlacementTypes.NO_RESTRICTIONS,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            Bojophlebia::checkSpawnRules,
            RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(GERARUS.get(),
            SpawnPlacementTypes.NO_RESTRICTIONS,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            Gerarus::checkSpawnRules,
            RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // This listener sees every tab being built, so it adds items only to the mod's own tab.
        if (event.getTabKey().equals(ModItems.TAB.getKey()))
            CREATIVE.forEach(item -> event.accept((ItemLike) item.get()));
    }

    /**
     * The class holds only static state and is never instantiated.
     */
    private ModCoalFliers() {
    }
}
