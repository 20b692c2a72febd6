/*
 * Declares every wood-ant game object in the "primitivecraft" namespace and hooks them into mod
 * loading: four deferred registers hold the entity type, its spawn egg, the mound block with its
 * item, an eggs item and the mound world feature, alongside two tag keys. Nothing is registered
 * when the class loads. register(modBus) must run once during mod construction so the registers
 * and the three private listeners attach to the mod bus. Those listeners then supply attributes,
 * spawn placement and creative-tab entries through TYPE and the item holders once the registries
 * are filled.
 */
package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.wild.WoodAntMoundBlock;
import com.weltatix.primitivecraft.entity.wild.WoodAnt;
import com.weltatix.primitivecraft.gametest.wild.WoodAntGameTests;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.wild.WoodAntMoundFeature;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Wood-ant wiring -- entity, spawn rules, spawn egg, mound block and feature, creative entries
 * and game tests.
 */
public final class WoodAntModule {

    /**
     * The four registers share one namespace and stay inert until register() attaches each to the
     * mod bus; any holder declared below is empty before then.
     */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    /**
     * The holder resolves only after entity registration has run, so TYPE.get() is called from
     * inside event listeners and lazily run lambdas rather than at class load.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WoodAnt>> TYPE =
            ENTITIES.registerEntityType("wood_ant", WoodAnt::new,
                    WoodAnt.CATEGORY, WoodAnt::configure);

    /**
     * The properties lambda runs when the item itself is built, so it needs the wood-ant entity
     * type to be registered already when TYPE.get() is called there.
     */
    public static final DeferredItem<SpawnEggItem> SPAWN_EGG = ITEMS.registerItem(
            "wood_ant_spawn_egg", SpawnEggItem::new,
            props -> props.spawnEgg(TYPE.get()));

    /**
     * randomTicks() makes the game deliver random ticks to placed mounds; without it the block
     * never gets them. ignitedByLava() lets nearby lava set the mound alight.
     */
    public static final DeferredBlock<WoodAntMoundBlock> MOUND = BLOCKS.registerBlock(
            "wood_ant_mound", WoodAntMoundBlock::new,
            props -> props
                    .mapColor(MapColor.PODZOL)
                    .strength(0.5f)
                    .sound(SoundType.LEAF_LITTER)
                    .randomTicks()
                    .ignitedByLava());
    /**
     * The block item takes the block's id, "wood_ant_mound", and places MOUND.
     */
    public static final DeferredItem<BlockItem> MOUND_ITEM = ITEMS.registerSimpleBlockItem(MOUND);

    public static final DeferredItem<Item> EGGS = ITEMS.registerSimpleItem("wood_ant_eggs");

    /**
     * The feature reuses the id "wood_ant_mound", which does not clash with the block because it
     * sits in the feature registry; it takes no configuration.
     */
    public static final DeferredHolder<Feature<?>, WoodAntMoundFeature> MOUND_FEATURE = FEATURES.register(
            "wood_ant_mound", () -> new WoodAntMoundFeature(NoneFeatureConfiguration.CODEC));

    /** Ground a mound may stand on. */
    public static final TagKey<Block> MOUND_GROUND =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("wood_ant_mound_ground"));

    /** Items wood ants carry. */
    public static final TagKey<Item> CARRIED =
            TagKey.create(Registries.ITEM, PrimitiveCraft.id("wood_ants_carry"));

    /**
     * fillCreativeTab adds these in list order, so this order is the order they appear in the tab.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE =
            List.of(SPAWN_EGG, MOUND_ITEM, EGGS);

    /** Registers deferred registers, game tests, and the bus listeners for this module. */
    public static void register(IEventBus modBus) {
        // Each register must be attached before the bus fires its registry events, which is why
        // this runs during mod construction.
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BLOCKS.register(modBus);
        FEATURES.register(modBus);
        WoodAntGameTests.bootstrap();
        modBus.addListener(WoodAntGameTests::registerTests);
        // addListener picks the event type from each method's parameter, so every method below is
        // called only for its own event.
        modBus.addListener(WoodAntModule::registerAttributes);
        modBus.addListener(WoodAntModule::registerSpawnPlacements);
        modBus.addListener(WoodAntModule::fillCreativeTab);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // createAttributes() supplies a builder that is built here, so a type without this entry
        // would have no attribute map to spawn with.
        event.put(TYPE.get(), WoodAnt.createAttributes().build());
    }

    /**
     * ON_GROUND with the no-leaves heightmap places ants on solid ground below any canopy, and
     * WoodAnt::checkSpawnRules decides whether each spawn attempt goes ahead.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // replaces any placement already registered for the type
        event.register(TYPE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                WoodAnt::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per creative tab; only the mod's own tab gets the three entries and
        // all other tabs are left as they are.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    private WoodAntModule() {}
}
