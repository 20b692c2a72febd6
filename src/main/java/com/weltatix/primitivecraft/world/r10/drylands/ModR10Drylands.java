/*
 * Registers the Drylands content through four deferred registers under the primitivecraft
 * namespace (blocks, items, world-gen features and placement modifier types), alongside a config
 * lane of on/off flags. Every block in this class goes through block(), which registers the block
 * and a same-named item together and records that item for the creative tab. The Wollemi wood set
 * is built into the same block and item registers. register() must receive the mod event bus so
 * the lane, each register and the tab listener are attached. The features read the flags at
 * placement time; for example, PetrifiedSiteFeature checks PETRIFIED_FOREST before building a
 * site.
 */
package com.weltatix.primitivecraft.world.r10.drylands;

import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The Drylands registrations: config flags, the Wollemi wood set,
 * petrified wood, dune sea blocks, features and placement filters for the
 * ochre badlands and the cold dune sea.
 */
public final class ModR10Drylands {

    /**
     * Blocks registered here through block() get a matching item in ITEMS under the same name.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("primitivecraft");
    /**
     * Holds the block items made by block() and is also handed to WoodSet.build for the Wollemi
     * set.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");
    /**
     * Receives the six world-gen features below; each feature object is built by its supplier only
     * when the register fires.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    /**
     * Receives the two placement filter types, drylands_switch and drylands_sheltered.
     */
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(
                    Registries.PLACEMENT_MODIFIER_TYPE, "primitivecraft");

    /**
     * Filled only by block(), in field declaration order, so fillCreativeTab lists the petrified
     * blocks, ventifact, playa crust and lyme grass in the order their fields appear; the wood
     * set's items never enter it, since the list is private and block() is its only writer.
     */
    private static final List<DeferredItem<? extends Item>> CREATIVE =
            new ArrayList<>();

    // --- Config ----------------------------------------------------------

    public static final R10Config.Lane CONFIG = R10Config.lane("drylands");

    /**
     * The flags are BooleanSuppliers read when needed rather than booleans captured at class load,
     * so callers such as PetrifiedSiteFeature.place see the lane's value at the time they run.
     */
    public static final BooleanSupplier BADLANDS = CONFIG.flag("badlands",
            "The badlands become the ochre badlands: petrified forests, "
            + "Wollemi gorges, fewer dead bushes and cacti, an ochre haze.",
            "Off: vanilla's badlands trees, grass, dead bushes, dry grass "
            + "and cacti come back (and our features stay out).");

    public static final BooleanSupplier DUNE_SEA = CONFIG.flag("duneSea",
            "The desert becomes the cold dune sea: dune ridges, playas, "
            + "ventifacts, lyme grass, a cold dusty haze.",
            "Off: vanilla's desert grass, dry grass, dead bushes, cacti "
            + "and flowers come back (and our features stay out).");

    /**
     * Checked at the top of PetrifiedSiteFeature.place; while it reads false that feature places
     * nothing and reports failure.
     */
    public static final BooleanSupplier PETRIFIED_FOREST =
            CONFIG.flag("petrifiedForest",
                    "Petrified logs and stumps weather out of the badlands.");

    public static final BooleanSupplier WOLLEMI_GORGES =
            CONFIG.flag("wollemiGorges",
                    "Green gorge floors with Wollemi pines in the badlands.");

    public static final BooleanSupplier DUNES =
            CONFIG.flag("dunes",
                    "Wind-built dune ridges (and lee snow) in the dune sea.");

    public static final BooleanSupplier PLAYAS =
            CONFIG.flag("playas",
                    "Salt and gypsum playas on the dune sea's flats.");

    public static final BooleanSupplier VENTIFACTS =
            CONFIG.flag("ventifacts",
                    "Wind-cut flint boulders on the dune sea's flats.");

    // --- The Wollemi set -------------------------------------------------

    /** The gorge pine wood set. */
    public static final WoodSet WOLLEMI = WoodSet.builder("wollemi",
                    MapColor.TERRACOTTA_ORANGE, MapColor.TERRACOTTA_BROWN)
            .leafParticle(0xFF34503A)
            .build(BLOCKS, ITEMS);

    // --- Petrified wood --------------------------------------------------

    public static final DeferredBlock<RotatedPillarBlock> PETRIFIED_LOG =
            block("petrified_log", RotatedPillarBlock::new,
                    p -> BlockBehaviour.Properties.ofFullCopy(Blocks.GRANITE)
                            .mapColor(MapColor.TERRACOTTA_ORANGE), true);

    /**
     * Serves as the bark block in PetrifiedSiteFeature: stump roots and about three in ten loose
     * pieces use it, each with its axis set.
     */
    public static final DeferredBlock<RotatedPillarBlock> PETRIFIED_WOOD =
            block("petrified_wood", RotatedPillarBlock::new,
                    p -> BlockBehaviour.Properties.ofFullCopy(Blocks.GRANITE)
                            .mapColor(MapColor.TERRACOTTA_BROWN), true);

    /**
     * Also the source of the stairs' base state, fetched through get() inside the stair factory
     * below.
     */
    public static final DeferredBlock<Block> POLISHED_PETRIFIED_WOOD =
            block("polished_petrified_wood", Block::new,
                    p -> BlockBehaviour.Properties
                            .ofFullCopy(Blocks.POLISHED_GRANITE)
                            .mapColor(MapColor.TERRACOTTA_ORANGE), true);

    /**
     * Slab and stairs pass false, so their items are plain BlockItems instead of
     * DescribedBlockItems.
     */
    public static final DeferredBlock<SlabBlock> POLISHED_PETRIFIED_WOOD_SLAB =
            block("polished_petrified_wood_slab", SlabBlock::new,
                    p -> BlockBehaviour.Properties
                            .ofFullCopy(Blocks.POLISHED_GRANITE_SLAB)
                            .mapColor(MapColor.TERRACOTTA_ORANGE), false);

    /**
     * The factory calls POLISHED_PETRIFIED_WOOD.get() only when the register builds the stairs, so
     * the polished block must already exist then; it is added to BLOCKS ahead of the stairs.
     */
    public static final DeferredBlock<StairBlock> POLISHED_PETRIFIED_WOOD_STAIRS =
            block("polished_petrified_wood_stairs",
                    p -> new StairBlock(POLISHED_PETRIFIED_WOOD.get()
                            .defaultBlockState(), p),
                    p -> BlockBehaviour.Properties
                            .ofFullCopy(Blocks.POLISHED_GRANITE_STAIRS)
                            .mapColor(MapColor.TERRACOTTA_ORANGE), false);

    // --- Stone & dust ----------------------------------------------------

    /** Wind-cut stone of the dune sea's flats. */
    public static final DeferredBlock<Block> VENTIFACT =
            block("ventifact", Block::new,
                    p -> BlockBehaviour.Properties.ofFullCopy(Blocks.STONE)
                            .mapColor(MapColor.COLOR_GRAY), true);

    /** The pale salt crust of the playas. */
    public static final DeferredBlock<Block> PLAYA_CRUST =
            block("playa_crust", Block::new,
                    p -> BlockBehaviour.Properties.ofFullCopy(Blocks.SAND)
                            .mapColor(MapColor.SNOW)
                            .sound(SoundType.CALCITE), true);

    // --- The dune sea's grass --------------------------------------------

    public static final DeferredBlock<LymeGrassBlock> LYME_GRASS =
            block("lyme_grass", LymeGrassBlock::new,
                    p -> p.mapColor(MapColor.COLOR_LIGHT_BLUE)
                            .replaceable().noCollision().instabreak()
                            .sound(SoundType.GRASS)
                            .offsetType(BlockBehaviour.OffsetType.XYZ)
                            .ignitedByLava()
                            .pushReaction(PushReaction.DESTROY), true);

    // --- Features --------------------------------------------------------

    /** Fallen logs / stumps / scattered bark, weathered out of the soil. */
    public static final DeferredHolder<Feature<?>,
            PetrifiedSiteFeature> PETRIFIED_SITE = FEATURES.register(
            "drylands_petrified_site", () -> new PetrifiedSiteFeature(
                    PetrifiedSiteFeature.Config.CODEC));

    /** The green gorges: floor blocks + Wollemi pines. */
    public static final DeferredHolder<Feature<?>,
            WollemiGorgeFeature> WOLLEMI_GORGE = FEATURES.register(
            "drylands_wollemi_gorge",
            () -> new WollemiGorgeFeature(NoneFeatureConfiguration.CODEC));

    /** Gorge-floor ground cover. */
    public static final DeferredHolder<Feature<?>,
            GorgeGroundFeature> GORGE_GROUND = FEATURES.register(
            "drylands_gorge_ground",
            () -> new GorgeGroundFeature(NoneFeatureConfiguration.CODEC));

    /** Dune ridges + lee snow. */
    public static final DeferredHolder<Feature<?>,
            DuneSeaFeature> DUNE_SEA_FEATURE = FEATURES.register(
            "drylands_dune_sea",
            () -> new DuneSeaFeature(NoneFeatureConfiguration.CODEC));

    /** Salt and gypsum playas on the flats. */
    public static final DeferredHolder<Feature<?>,
            PlayaFeature> PLAYA = FEATURES.register(
            "drylands_playa",
            () -> new PlayaFeature(NoneFeatureConfiguration.CODEC));

    /** Wind-cut flint boulders on the flats. */
    public static final DeferredHolder<Feature<?>,
            VentifactFieldFeature> VENTIFACT_FIELD = FEATURES.register(
            "drylands_ventifact_field",
            () -> new VentifactFieldFeature(NoneFeatureConfiguration.CODEC));

    // --- Placement filters -----------------------------------------------

    public static final DeferredHolder<PlacementModifierType<?>,
            PlacementModifierType<DrylandsFilters.Switch>> SWITCH_FILTER =
            PLACEMENTS.register("drylands_switch",
                    () -> () -> DrylandsFilters.Switch.CODEC);

    /**
     * Like the switch filter above, the outer supplier yields a lambda that implements
     * PlacementModifierType, whose single codec method returns the filter's codec.
     */
    public static final DeferredHolder<PlacementModifierType<?>,
            PlacementModifierType<DrylandsFilters.Sheltered>> SHELTERED_FILTER =
            PLACEMENTS.register("drylands_sheltered",
                    () -> () -> DrylandsFilters.Sheltered.CODEC);

    // ---------------------------------------------------------------------

    private static <B extends Block> DeferredBlock<B> block(String name,
            Function<BlockBehaviour.Properties, B> factory,
            UnaryOperator<BlockBehaviour.Properties> props,
            boolean described) {
        // The props operator edits the register's fresh properties before the factory receives
        // them; the ofFullCopy lambdas ignore that argument and start from a vanilla block's full
        // property set, while lyme grass builds on it directly.
        DeferredBlock<B> block = BLOCKS.registerBlock(name, factory, props);
        // The item factory calls block.get() only when the item register runs, after blocks exist;
        // described picks DescribedBlockItem over BlockItem, and useBlockDescriptionPrefix makes
        // the item use the block's translation key.
        CREATIVE.add(ITEMS.registerItem(name,
                p -> described
                        ? new DescribedBlockItem(block.get(), p)
                        : new BlockItem(block.get(), p),
                p -> p.useBlockDescriptionPrefix()));
        // Returned so each static field holds the block holder; the item holder is kept only in
        // CREATIVE.
        return block;
    }

    /**
     * Calling this initializes the class, which queues every entry through the static fields; the
     * calls below then attach each register to the mod bus so those entries are created when the
     * registry events fire.
     */
    public static void register(IEventBus modBus) {
        CONFIG.register();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        FEATURES.register(modBus);
        PLACEMENTS.register(modBus);
        // The listener runs for every creative tab being built; fillCreativeTab filters to the
        // mod's own tab.
        modBus.addListener(ModR10Drylands::fillCreativeTab);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Other tabs are skipped; for the mod's tab each recorded item is resolved with get()
        // here, after registration has finished.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * No instances; the class only holds static registrations.
     */
    private ModR10Drylands() {
    }
}
