package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.wild.Lemming;
import com.weltatix.primitivecraft.entity.wild.LemmingHunters;
import com.weltatix.primitivecraft.gametest.wild.LemmingGameTests;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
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
 * Owns the lemming's registrations and keeps every off-data piece of its
 * behavior in one self-contained place: the entity type and spawn egg, its
 * creative-tab entry, the spawn palette tags, the spawn tuning, the
 * hunting-pack duty, and its GameTests. Removing this class (plus its one
 * {@code register} call) removes the whole mob.
 */
public final class LemmingModule {

    /**
     * Each module owns its own deferred registers under the mod namespace, so its ids never
     * collide with another module's as long as the names stay unique.
     */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    /**
     * The spawn egg below reads this holder lazily through its properties, so the type must be
     * declared before the egg.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Lemming>> TYPE =
            ENTITIES.registerEntityType("lemming", Lemming::new, Lemming.CATEGORY, Lemming::configure);

    /**
     * TYPE.get() runs only when the item is built, after the entity type is registered; calling it
     * at class load would fail.
     */
    public static final DeferredItem<SpawnEggItem> SPAWN_EGG =
            ITEMS.registerItem("lemming_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(TYPE.get()));

    /** Blocks the lemming treats as crops. */
    public static final TagKey<Block> CROPS =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("lemming_crops"));

    /** Where the lemming can spawn. */
    public static final TagKey<Block> SPAWNABLE_ON =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("lemmings_spawnable_on"));

    /** Mobs that prey on the lemming. */
    public static final TagKey<EntityType<?>> PREDATORS =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("lemming_predators"));

    /** Creative-tab entries, added to {@link ModItems#TAB} by {@link #fillCreativeTab}. */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(SPAWN_EGG);

    /**
     * Hooks the lemming into the mod. Every load-bearing side lives here: the
     * registrations, the GameTests, and its hunting-pack duty.
     */
    public static void register(IEventBus modEventBus) {
        // Both registers must be attached to the mod bus here, or the holders above never resolve
        // and every get() throws.
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);

        // Bootstrap runs before the test listener is added so the tests exist when the
        // registration event fires.
        LemmingGameTests.bootstrap();
        modEventBus.addListener(LemmingGameTests::registerTests);

        modEventBus.addListener(LemmingModule::registerAttributes);
        modEventBus.addListener(LemmingModule::registerSpawnPlacements);
        modEventBus.addListener(LemmingModule::fillCreativeTab);

        // Runs for every entity that joins a level.
        NeoForge.EVENT_BUS.addListener(LemmingHunters::onJoin);
    }

    // -- Event buses --------------------------------------------------

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // Without attributes for this type the game cannot create a living entity of it.
        event.put(TYPE.get(), Lemming.createAttributes().build());
    }

    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // REPLACE discards any placement registered earlier for this type, so this one is the only
        // rule in force. The no-leaves heightmap lets spawns land under tree canopies.
        event.register(TYPE.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Lemming::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab; only the mod's own tab receives these items.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    private LemmingModule() {
    }
}
