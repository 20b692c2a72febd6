/*
 * Registers the Lashbriar entity type and a second whip entity type, plus a spawn egg and a cane
 * item, then subscribes setup handlers on the mod event bus. The spawn egg resolves TYPE only
 * inside its properties lambda, since holders are unbound while the static fields initialise. Only
 * TYPE gets attributes and a spawn placement. WHIP is configured entirely through its builder
 * lambda, with no attribute map, spawn rule or item here. register must be called during mod
 * construction.
 */
package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.entity.plant.Lashbriar;
import com.weltatix.primitivecraft.entity.plant.LashbriarWhip;
import com.weltatix.primitivecraft.gametest.wild.LashbriarGameTests;
import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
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
 * All connected to Lashbriar in a single module.
 */
public final class LashbriarModule {

    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    // Entities
    public static final DeferredHolder<EntityType<?>, EntityType<Lashbriar>> TYPE = ENTITIES.registerEntityType("lashbriar", Lashbriar::new, Lashbriar.CATEGORY, Lashbriar::configure);
    /**
     * The whip drops no loot and is not saved with the chunk. noSummon keeps it out of the summon
     * command, and fireImmune stops fire from damaging it. The box is 1.2 wide and 0.6 tall.
     * Clients track it within 8 chunks, and it sends position updates every 20 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LashbriarWhip>> WHIP = ENTITIES.registerEntityType("lashbriar_whip", LashbriarWhip::new, MobCategory.MISC, b -> b.noLootTable().noSave().noSummon().fireImmune().sized(1.2f, 0.6f).clientTrackingRange(8).updateInterval(20));

    // Items
    public static final DeferredItem<SpawnEggItem> SPAWN_EGG = ITEMS.registerItem("lashbriar_spawn_egg", SpawnEggItem::new, props -> props.spawnEgg(TYPE.get()));
    /**
     * The cane uses the mod's DescribedItem class with default properties rather than a plain
     * Item.
     */
    public static final DeferredItem<DescribedItem> CANE = ITEMS.registerItem("lashbriar_cane", DescribedItem::new);

    // Creative Tab
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(SPAWN_EGG, CANE);

    /**
     * Registers are attached first. bootstrap runs now, and the four listeners run later on the
     * event types given by their parameters.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        LashbriarGameTests.bootstrap();
        modEventBus.addListener(LashbriarGameTests::registerTests);
        modEventBus.addListener(LashbriarModule::registerAttributes);
        modEventBus.addListener(LashbriarModule::registerSpawnPlacements);
        modEventBus.addListener(LashbriarModule::fillCreativeTab);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // Only the Lashbriar type gets an attribute map, which it needs before it can spawn.
        event.put(TYPE.get(), Lashbriar.createAttributes().build());
    }

    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // NO_RESTRICTIONS accepts any position, and MOTION_BLOCKING_NO_LEAVES puts candidates on
        // the surface ignoring leaves. REPLACE drops any earlier placement registered for this
        // type.
        event.register(TYPE.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Lashbriar::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Runs for each creative tab being built. Only the mod tab, compared by key, gets the
        // spawn egg followed by the cane.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    private LashbriarModule() { }
}
