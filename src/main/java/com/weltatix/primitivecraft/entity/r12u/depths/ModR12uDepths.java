/*
 * Registers a cave content set for a NeoForge mod: two entity types with their spawn eggs, food
 * and a fish bucket, six decorative blocks with block items, two world-gen features, two placement
 * modifier types and a condition codec. Static fields fill the deferred registers as the class
 * initialises, and register() then attaches each register and listener to the mod event bus and
 * hooks game-bus handlers from sibling classes. Block items are gathered by block() into
 * BLOCK_ITEMS, which fillCreativeTab adds after the fixed CREATIVE list, so the tab shows those
 * six items first and then the blocks in declaration order.
 */
package com.weltatix.primitivecraft.entity.r12u.depths;

import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Holds only static state and static methods; the private constructor keeps it from being
 * instantiated.
 */
public final class ModR12uDepths {
    /**
     * Every register uses the same namespace, so ids must be unique within each register; a block
     * and its item share a name because they live in separate registers.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    // Collected here so the single creative-tab listener covers them too; read only after every
    // static block registration field has initialised, by the event handler registered later.
    private static final List<DeferredItem<? extends Item>> BLOCK_ITEMS = new ArrayList<>();
    /**
     * Static fields initialise top to bottom, so BLOCKS, BLOCK_ITEMS and ITEMS must all be
     * declared above the first block(...) field, or block() would see null and throw during class
     * initialisation.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE,
            "primitivecraft");
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS = DeferredRegister.create(
            Registries.PLACEMENT_MODIFIER_TYPE,
            "primitivecraft");
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS = DeferredRegister.create(
            NeoForgeRegistries.Keys.CONDITION_CODECS,
            "primitivecraft");

    /**
     * The holder is resolved only after the entity registry event has run; calling get() during
     * class initialisation would fail.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Oilbird>> OILBIRD =
            ENTITIES.registerEntityType(
                    "oilbird", Oilbird::new, Oilbird.CATEGORY, Oilbird::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<BlindCavefish>> BLIND_CAVEFISH =
            ENTITIES.registerEntityType(
                    "blind_cavefish", BlindCavefish::new, BlindCavefish.CATEGORY, BlindCavefish::configure);

    /**
     * The properties lambda reads OILBIRD.get() when the item is built during item registration
     * rather than at class load, so it depends on entity types being registered before items.
     */
    public static final DeferredItem<SpawnEggItem> OILBIRD_SPAWN_EGG =
            ITEMS.registerItem("oilbird_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(OILBIRD.get()));

    public static final DeferredItem<SpawnEggItem> BLIND_CAVEFISH_SPAWN_EGG =
            ITEMS.registerItem(
                    "blind_cavefish_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(BLIND_CAVEFISH.get()));

    public static final DeferredItem<Item> OILBIRD_FAT =
            ITEMS.registerSimpleItem("oilbird_fat");

    public static final DeferredItem<Item> RAW_CAVEFISH =
            ITEMS.registerSimpleItem("raw_cavefish", p -> p.food(Foods.COD));

    public static final DeferredItem<Item> COOKED_CAVEFISH =
            ITEMS.registerSimpleItem("cooked_cavefish", p -> p.food(Foods.COOKED_COD));

    /**
     * Stacks to one, and starts with an empty bucket entity data component that is filled when a
     * fish is scooped up; the constructor lambda defers BLIND_CAVEFISH.get() in the same way as
     * the spawn eggs.
     */
    public static final DeferredItem<MobBucketItem> BLIND_CAVEFISH_BUCKET =
            ITEMS.registerItem(
                    "blind_cavefish_bucket",
                    p -> new MobBucketItem(BLIND_CAVEFISH.get(), Fluids.WATER, SoundEvents.BUCKET_EMPTY_FISH, p),
                    p -> p.stacksTo(1).component(DataComponents.BUCKET_ENTITY_DATA, CustomData.EMPTY));

    /**
     * Goes through block(), so a matching block item is registered and queued for the creative tab
     * as well.
     */
    public static final DeferredBlock<Block> STROMATOLITE = block(
            "stromatolite",
            Block::new,
            p -> p.mapColor(MapColor.TERRACOTTA_LIGHT_GRAY)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(0.75F)
                    .sound(SoundType.CALCITE));

    /**
     * Both mats are carpets that break rather than move when a piston pushes them.
     */
    public static final DeferredBlock<CarpetBlock> CYANOBACTERIA_MAT = block(
            "cyanobacteria_mat",
            CarpetBlock::new,
            p -> p.mapColor(MapColor.COLOR_GREEN)
                    .strength(0.1F)
                    .sound(SoundType.MOSS_CARPET)
                    .pushReaction(PushReaction.DESTROY));

    public static final DeferredBlock<CarpetBlock> SULFUR_MAT = block(
            "sulfur_mat",
            CarpetBlock::new,
            p -> p.mapColor(MapColor.COLOR_YELLOW)
                    .strength(0.1F)
                    .sound(SoundType.MOSS_CARPET)
                    .pushReaction(PushReaction.DESTROY));

    public static final DeferredBlock<DepthsPlants.Nest> OILBIRD_NEST = block(
            "oilbird_nest",
            DepthsPlants.Nest::new,
            p -> p.mapColor(MapColor.COLOR_BROWN)
                    .strength(0.1F)
                    .sound(SoundType.MOSS)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY));

    /**
     * replaceable lets placement overwrite this block, and the XZ offset shifts the model
     * horizontally by an amount derived from the block position.
     */
    public static final DeferredBlock<DepthsPlants.CavePlant> PALE_SEEDLINGS = block(
            "pale_seedlings",
            DepthsPlants.CavePlant::new,
            p -> p.mapColor(MapColor.SAND)
                    .replaceable()
                    .noCollision()
                    .instabreak()
                    .sound(SoundType.GRASS)
                    .offsetType(BlockBehaviour.OffsetType.XZ)
                    .pushReaction(PushReaction.DESTROY));

    /**
     * The light function ignores the state, so every state emits level 8.
     */
    public static final DeferredBlock<DepthsPlants.Foxfire> FOXFIRE_MUSHROOMS = block(
            "foxfire_mushrooms",
            DepthsPlants.Foxfire::new,
            p -> p.mapColor(MapColor.COLOR_LIGHT_GREEN)
                    .noCollision()
                    .instabreak()
                    .sound(SoundType.GRASS)
                    .lightLevel(state -> 8)
                    .offsetType(BlockBehaviour.OffsetType.XZ)
                    .pushReaction(PushReaction.DESTROY));

    /**
     * Each feature is built with its Config codec, which decodes the configured-feature data that
     * points at this id.
     */
    public static final DeferredHolder<Feature<?>, DepthsResidentsFeature> RESIDENTS = FEATURES.register(
            "r12u_depths_residents", () -> new DepthsResidentsFeature(DepthsResidentsFeature.Config.CODEC));

    public static final DeferredHolder<Feature<?>, DepthsSightFeature> SIGHTS = FEATURES.register(
            "r13u_depths_sight", () -> new DepthsSightFeature(DepthsSightFeature.Config.CODEC));

    /**
     * The outer lambda is the registry supplier; the inner lambda is the PlacementModifierType
     * itself, whose single method returns the codec.
     */
    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<GridPlacement>> GRID =
            PLACEMENTS.register("r13u_grid", () -> () -> GridPlacement.CODEC);
    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<LayerSurfacePlacement>>
            LAYER_SURFACE = PLACEMENTS.register("r12u_layer_surface", () -> () -> LayerSurfacePlacement.CODEC);

    /**
     * Registering the codec lets data files refer to this condition by id, so loading can depend
     * on the R12uDepthsConfig setting.
     */
    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<R12uDepthsConfig.Enabled>> ENABLED =
            CONDITIONS.register("r12u_depths_enabled", () -> R12uDepthsConfig.Enabled.CODEC);

    /**
     * Registers a block together with its {@link DescribedBlockItem}, which is collected for the creative tab.
     */
    private static <B extends Block> DeferredBlock<B> block(
            String name, Function<BlockBehaviour.Properties, B> factory, UnaryOperator<BlockBehaviour.Properties> properties) {
        // The block is registered first so the item factory below can capture its holder;
        // block.get() inside the lambda runs only when items are built.
        DeferredBlock<B> block = BLOCKS.registerBlock(name, factory, properties);
        // useBlockDescriptionPrefix gives the item the block's translation key, so one name entry
        // covers both.
        BLOCK_ITEMS.add(ITEMS.registerItem(
                name, p -> new DescribedBlockItem(block.get(), p), p -> p.useBlockDescriptionPrefix()));
        return block;
    }

    /**
     * List.of is immutable, so this order is the fixed order in which these items enter the
     * creative tab.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            OILBIRD_SPAWN_EGG,
            OILBIRD_FAT,
            BLIND_CAVEFISH_SPAWN_EGG,
            BLIND_CAVEFISH_BUCKET,
            RAW_CAVEFISH,
            COOKED_CAVEFISH);

    /**
     * Must be called once from the mod constructor, before registry events fire; registering later
     * leaves every holder here unresolved.
     */
    public static void register(IEventBus modEventBus) {
        // Config is registered before the registers so the condition codec has settings to read
        // once data loading starts.
        R12uDepthsConfig.register();
        ENTITIES.register(modEventBus);
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        FEATURES.register(modEventBus);
        PLACEMENTS.register(modEventBus);
        CONDITIONS.register(modEventBus);
        // These three listeners handle mod-bus lifecycle events, whereas the handlers below go on
        // the game bus because they react to in-game events.
        modEventBus.addListener(ModR12uDepths::registerAttributes);
        modEventBus.addListener(ModR12uDepths::registerSpawnPlacements);
        modEventBus.addListener(ModR12uDepths::fillCreativeTab);
        NeoForge.EVENT_BUS.addListener(DepthsLifeStats::onServerTick);
        NeoForge.EVENT_BUS.addListener(DepthsLifeStats::onSpawn);
        NeoForge.EVENT_BUS.addListener(DepthsLifeCommand::register);
        NeoForge.EVENT_BUS.addListener(DepthsNaturalTrim::onPotentialSpawns);
        NeoForge.EVENT_BUS.addListener(MegalaniaLair::onJoin);
        NeoForge.EVENT_BUS.addListener(MegalaniaLair::onChangeTarget);
    }

    /**
     * Each living entity type needs an attribute set supplied here; put maps the type to its built
     * attributes.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(OILBIRD.get(), Oilbird.createAttributes().build());
        event.put(BLIND_CAVEFISH.get(), BlindCavefish.createAttributes().build());
    }

    /**
     * REPLACE overrides any placement already registered for the type; the oilbird spawns on
     * ground and the cavefish in water, both using the heightmap that skips leaves.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        event.register(
                OILBIRD.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Oilbird::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(
                BLIND_CAVEFISH.get(),
                SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlindCavefish::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab, so the key check limits additions to the mod's own tab.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
            // By now every block() call has run during class initialisation, so BLOCK_ITEMS holds
            // all six block items.
            BLOCK_ITEMS.forEach(item -> event.accept(item.get()));
        }
    }

    private ModR12uDepths() {}
}
