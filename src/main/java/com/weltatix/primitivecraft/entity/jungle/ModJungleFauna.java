/*
 * Registers the jungle mobs and their items through deferred registers, and wires listeners on the
 * mod bus and the game bus. register takes the mod event bus. It registers the config, attaches
 * both deferred registers and bootstraps the game tests. It then adds listeners that supply
 * attributes, replace spawn placements and append the CREATIVE list to the shared tab. Entity
 * holders are resolved only inside suppliers and listeners, never at class load.
 */
package com.weltatix.primitivecraft.entity.jungle;

import com.weltatix.primitivecraft.gametest.jungle.JungleFaunaGameTests;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.Foods;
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
 * Registration hub for the jungle fauna: mobs, spawn eggs, drops, attributes,
 * spawn placements and creative tab entries.
 * <ul>
 *   <li>The creative tab is shared with {@code ModItems} — entries are
 *       appended via the build-contents event gated on its tab key.</li>
 *   <li>Game tests: {@link JungleFaunaGameTests} is bootstrapped here and its
 *       tests registered on the mod bus.</li>
 * </ul>
 */
public final class ModJungleFauna {
    /**
     * Both registers use the primitivecraft namespace and take effect once register attaches them
     * to the mod bus.
     */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");

    /**
     * Each configure method adjusts the type builder before the type is built.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Meganeura>> MEGANEURA =
            ENTITIES.registerEntityType(Meganeura.ID, Meganeura::new,
                    Meganeura.CATEGORY, Meganeura::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Pulmonoscorpius>> PULMONOSCORPIUS =
            ENTITIES.registerEntityType("pulmonoscorpius", Pulmonoscorpius::new,
                    Pulmonoscorpius.CATEGORY, Pulmonoscorpius::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Eryops>> ERYOPS =
            ENTITIES.registerEntityType("eryops", Eryops::new,
                    Eryops.CATEGORY, Eryops::configure);

    /**
     * The properties lambda delays MEGANEURA.get() until the item is built during registration,
     * instead of resolving it at class load.
     */
    public static final DeferredItem<SpawnEggItem> MEGANEURA_SPAWN_EGG =
            ITEMS.registerItem("meganeura_spawn_egg", SpawnEggItem::new,
                    props -> props.spawnEgg(MEGANEURA.get()));
    public static final DeferredItem<SpawnEggItem> PULMONOSCORPIUS_SPAWN_EGG =
            ITEMS.registerItem("pulmonoscorpius_spawn_egg", SpawnEggItem::new,
                    props -> props.spawnEgg(PULMONOSCORPIUS.get()));
    public static final DeferredItem<SpawnEggItem> ERYOPS_SPAWN_EGG =
            ITEMS.registerItem("eryops_spawn_egg", SpawnEggItem::new,
                    props -> props.spawnEgg(ERYOPS.get()));

    public static final DeferredItem<Item> MEGANEURA_WING =
            ITEMS.registerSimpleItem("meganeura_wing");
    /**
     * The raw and roasted tails reuse the porkchop and cooked porkchop food values.
     */
    public static final DeferredItem<Item> RAW_PULMONOSCORPIUS_TAIL =
            ITEMS.registerSimpleItem("raw_pulmonoscorpius_tail", props -> props.food(Foods.PORKCHOP));
    public static final DeferredItem<Item> ROASTED_PULMONOSCORPIUS_TAIL =
            ITEMS.registerSimpleItem("roasted_pulmonoscorpius_tail", props -> props.food(Foods.COOKED_PORKCHOP));
    public static final DeferredItem<Item> PULMONOSCORPIUS_CHITIN =
            ITEMS.registerSimpleItem("pulmonoscorpius_chitin");
    public static final DeferredItem<Item> ERYOPS_HIDE =
            ITEMS.registerSimpleItem("eryops_hide");

    /** Creative tab entries, in order: spawn eggs first, then drops. */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            MEGANEURA_SPAWN_EGG, PULMONOSCORPIUS_SPAWN_EGG, ERYOPS_SPAWN_EGG,
            MEGANEURA_WING,
            RAW_PULMONOSCORPIUS_TAIL, ROASTED_PULMONOSCORPIUS_TAIL, PULMONOSCORPIUS_CHITIN,
            ERYOPS_HIDE);

    public static void register(IEventBus modEventBus) {
        // The config is registered before the listeners that query it are attached.
        JungleConfig.register();
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);

        // Bootstrap runs before its registerTests listener is added to the mod bus.
        JungleFaunaGameTests.bootstrap();
        modEventBus.addListener(JungleFaunaGameTests::registerTests);
        modEventBus.addListener(ModJungleFauna::registerAttributes);
        modEventBus.addListener(ModJungleFauna::registerSpawnPlacements);
        modEventBus.addListener(ModJungleFauna::fillCreativeTab);

        // Server-bus listeners: the director tick, rivals on join and the
        // command tree.
        NeoForge.EVENT_BUS.addListener(JungleDirector::onServerTick);
        NeoForge.EVENT_BUS.addListener(JungleRivals::onJoin);
        NeoForge.EVENT_BUS.addListener(JungleCommand::register);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // Each living entity type registered above gets its attribute map here.
        event.put(MEGANEURA.get(), Meganeura.createAttributes().build());
        event.put(PULMONOSCORPIUS.get(), Pulmonoscorpius.createAttributes().build());
        event.put(ERYOPS.get(), Eryops.createAttributes().build());
    }

    /**
     * Replaces any existing placements: Meganeura and Pulmonoscorpius spawn on
     * the ground, Eryops in water.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // All three placements use the heightmap that ignores leaves, so spawn heights are taken
        // as if leaves were absent.
        event.register(MEGANEURA.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Meganeura::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(PULMONOSCORPIUS.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Pulmonoscorpius::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Eryops alone is placed in water.
        event.register(ERYOPS.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Eryops::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Runs for every tab build; the key check limits the additions to the shared mod tab,
        // added in CREATIVE order.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /** Whether a spawn for this reason starts in ambush (natural, chunk generation or event). */
    static boolean startsInAmbush(EntitySpawnReason reason) {
        // Returns false for every other reason, including spawners, spawn eggs and commands.
        return reason == EntitySpawnReason.NATURAL
                || reason == EntitySpawnReason.CHUNK_GENERATION
                || reason == EntitySpawnReason.EVENT;
    }

    /**
     * Holder for static members only; not instantiable.
     */
    private ModJungleFauna() {
    }
}
