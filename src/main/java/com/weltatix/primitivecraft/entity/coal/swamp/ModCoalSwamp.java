/*
 * Registers three water-dwelling creatures, their drops, a bucket and spawn eggs through NeoForge
 * deferred registers, then hooks listeners that give the creatures attributes, spawn rules and
 * creative-tab entries. Callers must call register with the mod event bus while the mod is being
 * constructed. That call attaches both registers, runs the config and game-test setup, and adds
 * every listener. Deferred holders resolve only after registration, so each get() call sits inside
 * a lambda or an event handler that runs later, never in a field initializer.
 */
package com.weltatix.primitivecraft.entity.coal.swamp;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;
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

public final class ModCoalSwamp {
    /**
     * Both registers use the primitivecraft namespace and stay inert until register attaches them
     * to the mod bus.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    /**
     * Only the tag keys are created here; which entity types belong to each tag is not set in this
     * class.
     */
    public static final TagKey<EntityType<?>> COAL_FOREST_INSECTS = entityTag("coal_forest_insects");
    public static final TagKey<EntityType<?>> COAL_FOREST_SMALL_PREY = entityTag("coal_forest_small_prey");
    public static final TagKey<EntityType<?>> COAL_FOREST_SMALL_HUNTERS = entityTag("coal_forest_small_hunters");
    public static final TagKey<EntityType<?>> COAL_FOREST_BIG_HUNTERS = entityTag("coal_forest_big_hunters");

    /**
     * Each type is registered with its constructor, the class's own CATEGORY and its configure
     * hook for the type builder.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Euproops>> EUPROOPS = ENTITIES.registerEntityType("euproops", Euproops::new, Euproops.CATEGORY, Euproops::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Adelophthalmus>> ADELOPHTHALMUS = ENTITIES.registerEntityType("adelophthalmus", Adelophthalmus::new, Adelophthalmus.CATEGORY, Adelophthalmus::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Diplocaulus>> DIPLOCAULUS = ENTITIES.registerEntityType("diplocaulus", Diplocaulus::new, Diplocaulus.CATEGORY, Diplocaulus::configure);

    public static final DeferredItem<Item> EUPROOPS_CARAPACE = ITEMS.registerSimpleItem("euproops_carapace");
    /**
     * Raw and cooked items reuse the vanilla rabbit food values.
     */
    public static final DeferredItem<Item> RAW_EUPROOPS = ITEMS.registerSimpleItem("raw_euproops", properties -> properties.food(Foods.RABBIT));
    public static final DeferredItem<Item> COOKED_EUPROOPS = ITEMS.registerSimpleItem("cooked_euproops", properties -> properties.food(Foods.COOKED_RABBIT));
    public static final DeferredItem<Item> EUPROOPS_TELSON = ITEMS.registerSimpleItem("euproops_telson");
    /**
     * The bucket holds water plus one Adelophthalmus, stacks to one, and starts with empty
     * bucket-entity data, which the vanilla bucket fills with the caught mob's saved state.
     */
    public static final DeferredItem<MobBucketItem> ADELOPHTHALMUS_BUCKET = ITEMS.registerItem("adelophthalmus_bucket", properties -> new MobBucketItem(ADELOPHTHALMUS.get(), Fluids.WATER, SoundEvents.BUCKET_EMPTY_AXOLOTL, properties), properties -> properties.stacksTo(1).component(DataComponents.BUCKET_ENTITY_DATA, CustomData.EMPTY));
    public static final DeferredItem<SpawnEggItem> EUPROOPS_SPAWN_EGG = ITEMS.registerItem("euproops_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(EUPROOPS.get()));
    public static final DeferredItem<SpawnEggItem> ADELOPHTHALMUS_SPAWN_EGG = ITEMS.registerItem("adelophthalmus_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(ADELOPHTHALMUS.get()));
    public static final DeferredItem<SpawnEggItem> DIPLOCAULUS_SPAWN_EGG = ITEMS.registerItem("diplocaulus_spawn_egg", SpawnEggItem::new, properties -> properties.spawnEgg(DIPLOCAULUS.get()));

    /**
     * Items are added to the tab in this list's order, with the spawn eggs first.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            EUPROOPS_SPAWN_EGG,
            ADELOPHTHALMUS_SPAWN_EGG,
            DIPLOCAULUS_SPAWN_EGG,
            EUPROOPS_CARAPACE,
            RAW_EUPROOPS,
            COOKED_EUPROOPS,
            EUPROOPS_TELSON,
            ADELOPHTHALMUS_BUCKET
    );

    /**
     * For example, entityTag("coal_forest_insects") gives a key in the entity-type registry whose
     * id comes from PrimitiveCraft.id.
     */
    private static TagKey<EntityType<?>> entityTag(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id(name));
    }

    public static void register(IEventBus modEventBus) {
        // Calling this twice would attach the same registers twice, so it must run exactly once.
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        CoalSwampConfig.register();
        CoalSwampGameTests.bootstrap();

        modEventBus.addListener(CoalSwampGameTests::registerTests);
        modEventBus.addListener(ModCoalSwamp::registerAttributes);
        modEventBus.addListener(ModCoalSwamp::registerSpawnPlacements);
        modEventBus.addListener(ModCoalSwamp::fillCreativeTab);
        // The command and per-tick listeners go on the game bus, because those events are not
        // fired on the mod bus.
        NeoForge.EVENT_BUS.addListener(CoalSwampCommand::register);
        NeoForge.EVENT_BUS.addListener(CoalSwampPoolLife::onServerTick);
    }

    /**
     * Each of the three types gets its attribute set from its own createAttributes builder; a type
     * left out here would have no attribute set.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(EUPROOPS.get(), Euproops.createAttributes().build());
        event.put(ADELOPHTHALMUS.get(), Adelophthalmus.createAttributes().build());
        event.put(DIPLOCAULUS.get(), Diplocaulus.createAttributes().build());
    }

    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // REPLACE overrides any placement already set for the type. All three use in-water
        // placement on the heightmap that ignores leaves, and each type's checkSpawnRules decides
        // the rest.
        event.register(EUPROOPS.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Euproops::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ADELOPHTHALMUS.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Adelophthalmus::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(DIPLOCAULUS.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Diplocaulus::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for each tab, so this key check keeps the items out of every tab
        // except the mod's own.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept((ItemLike) item.get()));
        }
    }

    /**
     * The private constructor blocks instantiation, because the class only holds static registries
     * and handlers.
     */
    private ModCoalSwamp() {
    }
}
