/*
 * Registers the cannon gorse plant entity and a separate seed entity, plus a spawn egg and seed
 * and sprig items, through two deferred registers under "primitivecraft". It then attaches them to
 * the mod bus with the game tests and three listeners. Only the plant type gets attributes and a
 * spawn placement. The seed type is configured entirely inline and has no spawn egg, so it only
 * comes into the world when other code creates it.
 */
package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.entity.plant.CannonGorse;
import com.weltatix.primitivecraft.entity.plant.CannonGorseSeed;
import com.weltatix.primitivecraft.gametest.wild.CannonGorseGameTests;
import com.weltatix.primitivecraft.item.SlingShotItem;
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
 * Aggregates everything the cannon gorse needs: its plant entity type, the
 * separate seed entity, spawn egg, and items.
 */
public final class CannonGorseModule {

    // ─── Registers ────────────────────────────────────────────────────────────────

    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");

    /**
     * Item register, attached in register alongside ENTITIES.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");

    // ─── Entity ───────────────────────────────────────────────────────────────────

    public static final DeferredHolder<EntityType<?>, EntityType<CannonGorse>> TYPE = ENTITIES.registerEntityType(
            "cannon_gorse",
            CannonGorse::new,
            CannonGorse.CATEGORY,
            CannonGorse::configure
    );

    /**
     * A MISC entity with no loot table and a 0.5 by 0.5 box, with its eye height of 0.13 near the
     * bottom of that box. clientTrackingRange is counted in chunks, so clients within 4 chunks (64
     * blocks) track it. updateInterval 20 means the server sends its position once every 20 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CannonGorseSeed>> SEED = ENTITIES.registerEntityType(
            "cannon_gorse_seed",
            CannonGorseSeed::new,
            MobCategory.MISC,
            b -> b.noLootTable()
                    .sized(0.5F, 0.5F)
                    .eyeHeight(0.13F)
                    .clientTrackingRange(4)
                    .updateInterval(20)
    );

    // ─── Items ────────────────────────────────────────────────────────────────────

    public static final DeferredItem<SpawnEggItem> SPAWN_EGG = ITEMS.registerItem(
            "cannon_gorse_spawn_egg",
            SpawnEggItem::new,
            p -> p.spawnEgg(TYPE.get())
    );

    /**
     * The lambda receives the default properties from registerItem and builds a SlingShotItem of
     * Kind.STONE around them.
     */
    public static final DeferredItem<SlingShotItem> SEEDS = ITEMS.registerItem(
            "cannon_gorse_seeds",
            p -> new SlingShotItem(SlingShotItem.Kind.STONE, p)
    );

    /**
     * Uses default item properties and no special behaviour.
     */
    public static final DeferredItem<Item> SPRIG =
            ITEMS.registerSimpleItem("cannon_gorse_sprig");

    /**
     * Every item this module registers, in the order it appears in the mod tab.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            SPAWN_EGG,
            SEEDS,
            SPRIG
    );

    // ─── Wiring ───────────────────────────────────────────────────────────────────

    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        // Runs immediately, so its setup exists before registerTests is posted.
        CannonGorseGameTests.bootstrap();
        modEventBus.addListener(CannonGorseGameTests::registerTests);
        modEventBus.addListener(CannonGorseModule::registerAttributes);
        modEventBus.addListener(CannonGorseModule::registerSpawnPlacements);
        modEventBus.addListener(CannonGorseModule::fillCreativeTab);
    }

    /**
     * Only TYPE gets an attribute entry; SEED has none here.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(TYPE.get(), CannonGorse.createAttributes().build());
    }

    /**
     * No placement-type restriction; spawning is left to
     * {@link CannonGorse#checkSpawnRules}, replacing any existing rule.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // NO_RESTRICTIONS skips any ground or water check, so checkSpawnRules alone decides. The
        // heightmap sets the starting height, and leaves are ignored when picking the surface.
        event.register(
                TYPE.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                CannonGorse::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event is posted once for each tab, and this key check keeps the items in the mod's
        // own tab.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * The private constructor means the class only holds static members.
     */
    private CannonGorseModule() {}
}
