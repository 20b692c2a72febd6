/*
 * Registers the Giant Leech entity type, its spawn egg and an edible leech item, then subscribes
 * attribute, spawn placement, game test and creative tab handlers on the mod event bus. The spawn
 * egg resolves TYPE only inside its properties lambda, because the holder is still unbound when
 * the static fields initialise. Every listener reads holders through get() at event time, after
 * registration has bound them. register must be called during mod construction for any of it to
 * take effect.
 */
package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.entity.wild.GiantLeech;
import com.weltatix.primitivecraft.gametest.wild.GiantLeechGameTests;
import com.weltatix.primitivecraft.item.wild.GiantLeechItem;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.Foods;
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
 * Everything about Giant Leech: its entity type, items, attributes, in-water spawn placement,
 * game tests and creative tab entries.
 */
public final class GiantLeechModule {

    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    // Entities
    public static final DeferredHolder<EntityType<?>, EntityType<GiantLeech>> TYPE = ENTITIES.registerEntityType("giant_leech", GiantLeech::new, GiantLeech.CATEGORY, GiantLeech::configure);

    // Items
    public static final DeferredItem<SpawnEggItem> SPAWN_EGG = ITEMS.registerItem("giant_leech_spawn_egg", SpawnEggItem::new, props -> props.spawnEgg(TYPE.get()));
    /**
     * The leech item takes the vanilla cod food values, so eating it restores the same hunger and
     * saturation as raw cod.
     */
    public static final DeferredItem<GiantLeechItem> LEECH = ITEMS.registerItem("leech", GiantLeechItem::new, props -> props.food(Foods.COD));

    // Creative Tab
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(SPAWN_EGG, LEECH);

    /**
     * Both registers are attached first. Test bootstrap runs immediately, while the listeners run
     * later when the bus posts the event matching each method's parameter type.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        GiantLeechGameTests.bootstrap();
        modEventBus.addListener(GiantLeechGameTests::registerTests);
        modEventBus.addListener(GiantLeechModule::registerAttributes);
        modEventBus.addListener(GiantLeechModule::registerSpawnPlacements);
        modEventBus.addListener(GiantLeechModule::fillCreativeTab);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // The built attribute map has to be in place for this living entity type before any leech
        // spawns.
        event.put(TYPE.get(), GiantLeech.createAttributes().build());
    }

    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // IN_WATER only accepts positions whose block is water. OCEAN_FLOOR gives the height of
        // the top motion-blocking block while ignoring water, so candidates start at the bed of a
        // water column. GiantLeech::checkSpawnRules then decides, and REPLACE drops any placement
        // registered earlier for this type.
        event.register(TYPE.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.OCEAN_FLOOR, GiantLeech::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Runs for every creative tab. Only the mod tab, compared by key, receives the spawn egg
        // and then the leech.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    private GiantLeechModule() { }
}
