/*
 * Declares deferred registers for the mod's entity types and items and holds each registered type
 * and item. register attaches everything to the given mod event bus. The entity holders are
 * declared before the items whose lambdas call their get. The creative list, attributes and spawn
 * placements are read later by event listeners. Registry, attribute, placement, tab and game-test
 * listeners go on the mod bus, while the command listener goes on the NeoForge game bus.
 */
package com.weltatix.primitivecraft.entity.coal.oddities;

import com.weltatix.primitivecraft.gametest.coal.oddities.CoalOdditiesGameTests;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registrations for the coal forest oddities: entity types, items,
 * config, game tests, attributes, spawn placements, creative tab
 * entries and the showcase command.
 */
public final class ModCoalOddities {

    /**
     * Both registers use the primitivecraft namespace and hold nothing in the game until register
     * attaches them to the mod event bus.
     */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");

    /**
     * Each type takes its constructor, the spawn category declared on the entity class, and a
     * configure callback applied to the type builder.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Ophiderpeton>> OPHIDERPETON =
            ENTITIES.registerEntityType("ophiderpeton", Ophiderpeton::new,
                    Ophiderpeton.CATEGORY,
                    Ophiderpeton::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<Weigeltisaurus>> WEIGELTISAURUS =
            ENTITIES.registerEntityType("weigeltisaurus", Weigeltisaurus::new,
                    Weigeltisaurus.CATEGORY,
                    Weigeltisaurus::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<Amphibamus>> AMPHIBAMUS =
            ENTITIES.registerEntityType("amphibamus", Amphibamus::new,
                    Amphibamus.CATEGORY,
                    Amphibamus::configure);

    /**
     * OPHIDERPETON.get() sits inside the properties lambda, so the entity type is looked up when
     * the item is built, not when this class loads.
     */
    public static final DeferredItem<SpawnEggItem> OPHIDERPETON_SPAWN_EGG = ITEMS.registerItem(
            "ophiderpeton_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(OPHIDERPETON.get()));

    public static final DeferredItem<SpawnEggItem> WEIGELTISAURUS_SPAWN_EGG = ITEMS.registerItem(
            "weigeltisaurus_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(WEIGELTISAURUS.get()));

    /**
     * Releases an Ophiderpeton together with water using the axolotl bucket sound. It stacks to
     * one and starts with empty bucket entity data.
     */
    public static final DeferredItem<MobBucketItem> OPHIDERPETON_BUCKET = ITEMS.registerItem(
            "ophiderpeton_bucket",
            props -> new MobBucketItem(OPHIDERPETON.get(), Fluids.WATER,
                    SoundEvents.BUCKET_EMPTY_AXOLOTL, props),
            props -> props.stacksTo(1)
                    .component(DataComponents.BUCKET_ENTITY_DATA,
                            CustomData.EMPTY));

    public static final DeferredItem<Item> WEIGELTISAURUS_FAN =
            ITEMS.registerSimpleItem("weigeltisaurus_fan");

    /**
     * Eats like raw chicken, sharing both its food values and its on-eat consumable. The roasted
     * form takes cooked chicken's food values with the default consumable.
     */
    public static final DeferredItem<Item> RAW_WEIGELTISAURUS =
            ITEMS.registerSimpleItem("raw_weigeltisaurus",
                    p -> p.food(Foods.CHICKEN, Consumables.CHICKEN));

    public static final DeferredItem<Item> ROASTED_WEIGELTISAURUS =
            ITEMS.registerSimpleItem("roasted_weigeltisaurus",
                    p -> p.food(Foods.COOKED_CHICKEN));

    public static final DeferredItem<SpawnEggItem> AMPHIBAMUS_SPAWN_EGG = ITEMS.registerItem(
            "amphibamus_spawn_egg", SpawnEggItem::new,
            p -> p.spawnEgg(AMPHIBAMUS.get()));

    /**
     * The items are added to the tab in this order.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            OPHIDERPETON_SPAWN_EGG, OPHIDERPETON_BUCKET,
            WEIGELTISAURUS_SPAWN_EGG, WEIGELTISAURUS_FAN,
            RAW_WEIGELTISAURUS, ROASTED_WEIGELTISAURUS,
            AMPHIBAMUS_SPAWN_EGG);

    /**
     * The config and the game-test bootstrap run at once, during this call; the listeners run only
     * when their events fire.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        CoalOdditiesConfig.register();
        CoalOdditiesGameTests.bootstrap();
        modEventBus.addListener(CoalOdditiesGameTests::registerTests);
        modEventBus.addListener(ModCoalOddities::registerAttributes);
        modEventBus.addListener(ModCoalOddities::registerSpawnPlacements);
        modEventBus.addListener(ModCoalOddities::fillCreativeTab);
        // RegisterCommandsEvent fires on the game bus, not the mod bus, hence the different bus
        // here.
        NeoForge.EVENT_BUS.addListener(CoalOdditiesCommand::register);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(OPHIDERPETON.get(), Ophiderpeton.createAttributes().build());
        event.put(WEIGELTISAURUS.get(),
                Weigeltisaurus.createAttributes().build());
        event.put(AMPHIBAMUS.get(),
                Amphibamus.createAttributes().build());
    }

    /**
     * Ophiderpeton and Amphibamus use NO_RESTRICTIONS, so the placement type itself rejects no
     * spot and their checkSpawnRules decides. Weigeltisaurus uses ON_GROUND, which requires a
     * surface to stand on. All three use the MOTION_BLOCKING_NO_LEAVES heightmap.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // REPLACE overrides any placement registered earlier for these types
        event.register(OPHIDERPETON.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Ophiderpeton::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(WEIGELTISAURUS.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Weigeltisaurus::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(AMPHIBAMUS.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Amphibamus::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab receives the list; every other tab returns early.
        if (!event.getTabKey().equals(ModItems.TAB.getKey())) {
            return;
        }
        CREATIVE.forEach(item -> event.accept(item.get()));
    }

    private ModCoalOddities() {
    }
}
