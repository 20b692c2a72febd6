/*
 * Registers the Hornet entity type, a nest block with its block item, comb and grub items, and a
 * nest world-generation feature, using four deferred registers in the primitivecraft namespace.
 * register attaches all four registers to the mod event bus and subscribes the attribute, spawn
 * placement, game test and creative tab handlers. Holders stay unbound until their registry event
 * fires. So the spawn egg reads TYPE inside its properties lambda, NEST_ITEM takes the block
 * holder itself rather than a resolved block, and the listeners call get() only at event time.
 * register must be called during mod construction.
 */
package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.block.wild.HornetNestBlock;
import com.weltatix.primitivecraft.entity.wild.Hornet;
import com.weltatix.primitivecraft.gametest.wild.HornetGameTests;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.wild.HornetNestFeature;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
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
 * Let's keep it simple, the Hornet module is composed of the Hornet itself, a nest block and
 * its world feature, the comb and the grubs.
 */
public final class HornetModule {

    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    /**
     * Blocks get their own register here because this module also adds a placeable nest.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    /**
     * Features have no typed helper like the other three, so this uses the generic create with the
     * FEATURE registry key. The id hornet_nest can repeat the block's id because each registry
     * keeps its own ids.
     */
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    // Entities
    public static final DeferredHolder<EntityType<?>, EntityType<Hornet>> TYPE = ENTITIES.registerEntityType("hornet", Hornet::new, Hornet.CATEGORY, Hornet::configure);

    // Blocks and items
    public static final DeferredItem<SpawnEggItem> SPAWN_EGG = ITEMS.registerItem("hornet_spawn_egg", SpawnEggItem::new, props -> props.spawnEgg(TYPE.get()));
    /**
     * strength(0.3f) sets hardness and explosion resistance to the same low value. ignitedByLava
     * lets nearby lava set it on fire. randomTicks turns on random ticking, so HornetNestBlock's
     * random tick logic is actually called.
     */
    public static final DeferredBlock<HornetNestBlock> NEST = BLOCKS.registerBlock("hornet_nest", HornetNestBlock::new, props -> props.mapColor(MapColor.COLOR_LIGHT_GRAY).instrument(NoteBlockInstrument.BASS).strength(0.3f).sound(SoundType.WOOD).ignitedByLava().randomTicks());
    /**
     * The block item takes its id from the block holder, giving it the id hornet_nest, and places
     * NEST when used.
     */
    public static final DeferredItem<BlockItem> NEST_ITEM = ITEMS.registerSimpleBlockItem(NEST);
    /**
     * craftRemainder leaves a sheet of paper in the crafting grid for each comb used up in a
     * recipe.
     */
    public static final DeferredItem<Item> HORNET_COMB = ITEMS.registerSimpleItem("hornet_comb", props -> props.craftRemainder(Items.PAPER));
    /**
     * The raw grub reuses raw cod's food values, and the roasted one below reuses cooked cod's, so
     * roasting gives the same gain as cooking a cod.
     */
    public static final DeferredItem<Item> RAW_GRUB = ITEMS.registerSimpleItem("raw_grub", props -> props.food(Foods.COD));
    public static final DeferredItem<Item> ROASTED_GRUB = ITEMS.registerSimpleItem("roasted_grub", props -> props.food(Foods.COOKED_COD));

    // Features
    public static final DeferredHolder<Feature<?>, HornetNestFeature> NEST_FEATURE = FEATURES.register("hornet_nest", () -> new HornetNestFeature(NoneFeatureConfiguration.CODEC));

    // Creative Tab
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(SPAWN_EGG, NEST_ITEM, HORNET_COMB, RAW_GRUB, ROASTED_GRUB);

    /**
     * All four registers are attached before the listeners are added. bootstrap runs immediately,
     * while each listener waits for the event type named by its parameter.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCKS.register(modEventBus);
        FEATURES.register(modEventBus);
        HornetGameTests.bootstrap();
        modEventBus.addListener(HornetGameTests::registerTests);
        modEventBus.addListener(HornetModule::registerAttributes);
        modEventBus.addListener(HornetModule::registerSpawnPlacements);
        modEventBus.addListener(HornetModule::fillCreativeTab);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // Only the hornet is an entity here, so it is the one attribute map the game needs before
        // it can spawn.
        event.put(TYPE.get(), Hornet.createAttributes().build());
    }

    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // ON_GROUND requires a solid block below and free space at the position, with candidates
        // taken from the surface height ignoring leaves. REPLACE overrides any earlier placement
        // for this type.
        event.register(TYPE.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Hornet::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires for every creative tab. Only the mod tab, matched by key, receives the
        // five items, in list order from spawn egg to roasted grub.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    private HornetModule() { }
}
