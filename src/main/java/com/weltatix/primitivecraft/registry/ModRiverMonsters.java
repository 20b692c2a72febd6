/*
 * Registers two river entity types and their spawn eggs under the primitivecraft namespace, with
 * one register call wiring them to the mod event bus. That call attaches both deferred registers,
 * runs config and GameTest setup, and subscribes handlers that put attribute maps, set water spawn
 * placements and fill the mod's creative tab. Each handler reads the static holders only after the
 * bus has bound them. Two more listeners go on the game-wide NeoForge bus.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.command.river.RiverMonstersShowcase;
import com.weltatix.primitivecraft.config.RiverMonstersConfig;
import com.weltatix.primitivecraft.entity.river.Hyneria;
import com.weltatix.primitivecraft.entity.river.Jaekelopterus;
import com.weltatix.primitivecraft.entity.river.RiverMonstersBeaverWary;
import com.weltatix.primitivecraft.gametest.river.HyneriaGameTests;
import com.weltatix.primitivecraft.gametest.river.JaekelopterusGameTests;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Jaekelopterus + Hyneria: one additive registrar. Owns this cluster's 2 spawn
 * eggs, creative-tab entries, attributes, spawn placement rules, game tests,
 * the showcase command and the beaver join-level hook.
 */
public final class ModRiverMonsters {

    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    /**
     * Each type is built from its constructor, its CATEGORY and its configure step, as in
     * ModRefuges. The string is the registry path and becomes the entity's id.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Jaekelopterus>> JAEKELOPTERUS =
            ENTITIES.registerEntityType("jaekelopterus", Jaekelopterus::new, Jaekelopterus.CATEGORY, Jaekelopterus::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Hyneria>> HYNERIA =
            ENTITIES.registerEntityType("hyneria", Hyneria::new, Hyneria.CATEGORY, Hyneria::configure);

    /**
     * The lambda defers JAEKELOPTERUS.get() until the item is built, because at class load the
     * entity holder is still unbound.
     */
    public static final DeferredItem<SpawnEggItem> JAEKELOPTERUS_SPAWN_EGG = ITEMS.registerItem("jaekelopterus_spawn_egg",
            SpawnEggItem::new, p -> p.spawnEgg(JAEKELOPTERUS.get()));
    public static final DeferredItem<SpawnEggItem> HYNERIA_SPAWN_EGG = ITEMS.registerItem("hyneria_spawn_egg",
            SpawnEggItem::new, p -> p.spawnEgg(HYNERIA.get()));

    /**
     * These two eggs, in this order, are the only entries this class adds to the tab.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            JAEKELOPTERUS_SPAWN_EGG, HYNERIA_SPAWN_EGG);

    /**
     * The call order matches ModRefuges.register: registers, config, tests, mod-bus handlers, then
     * game-bus listeners. It must run before the mod bus fires registration.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);

        RiverMonstersConfig.register();

        JaekelopterusGameTests.bootstrap();
        HyneriaGameTests.bootstrap();
        modEventBus.addListener(JaekelopterusGameTests::registerTests);
        modEventBus.addListener(HyneriaGameTests::registerTests);

        modEventBus.addListener(ModRiverMonsters::registerAttributes);
        modEventBus.addListener(ModRiverMonsters::registerSpawnPlacements);
        modEventBus.addListener(ModRiverMonsters::fillCreativeTab);

        // The showcase command and onJoinLevel take events posted on the game-wide bus, so they
        // are attached there and not to modEventBus.
        NeoForge.EVENT_BUS.addListener(RiverMonstersShowcase::register);
        NeoForge.EVENT_BUS.addListener(RiverMonstersBeaverWary::onJoinLevel);
    }

    /**
     * Both types need an attribute map here; without one they cannot be created as living
     * entities.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(JAEKELOPTERUS.get(), Jaekelopterus.createAttributes().build());
        event.put(HYNERIA.get(), Hyneria.createAttributes().build());
    }

    /**
     * Both creatures use IN_WATER placement with the leaf-skipping heightmap. REPLACE overwrites
     * any existing predicate for these types with their own checkSpawnRules.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        event.register(JAEKELOPTERUS.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Jaekelopterus::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(HYNERIA.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Hyneria::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * This runs for every tab being built but adds items only to the tab keyed by ModItems.TAB.
     * ModRefuges fills that same tab, so entries from both classes end up together.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * The constructor is private because the class is only a holder for static registrations.
     */
    private ModRiverMonsters() {
    }
}
