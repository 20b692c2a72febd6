/*
 * Declares the wetlands content and hands it to the mod event bus: config flags, two wood sets,
 * three blocks with their items, and the trunk placer, tree decorator, placement filter, biome
 * modifier codec and features used to generate these biomes. Every entry is queued in a deferred
 * register while the class initialises, and only register() attaches those registers to the bus.
 * Static fields run top to bottom, so each register is declared before anything that adds to it.
 * After registration, commonSetup makes the two new logs burnable and fillCreativeTab lists the
 * three block items in the mod's tab.
 */
package com.weltatix.primitivecraft.world.r10.wetlands;

import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The wetlands: the cold bog, the cypress swamps, the rivers, shores and cold seas — their config
 * flags, wood sets, blocks and world generation types.
 */
public final class ModR10Wetlands {

	/**
	 * Every register here uses the same namespace, so an id may appear only once within each
	 * registry. BLOCKS and ITEMS must stay above the wood sets, because WoodSet.build receives
	 * them and registers its entries into them.
	 */
	public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
	public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "primitivecraft");
	public static final DeferredRegister<TrunkPlacerType<?>> TRUNK_PLACERS =
			DeferredRegister.create(Registries.TRUNK_PLACER_TYPE, "primitivecraft");
	public static final DeferredRegister<TreeDecoratorType<?>> DECORATORS =
			DeferredRegister.create(Registries.TREE_DECORATOR_TYPE, "primitivecraft");
	public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
			DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "primitivecraft");
	public static final DeferredRegister<MapCodec<? extends BiomeModifier>> BIOME_MODIFIERS =
			DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "primitivecraft");

	// -------------------------------------------------------------------------------------------------
	// Config lanes
	// -------------------------------------------------------------------------------------------------

	public static final R10Config.Lane CFG = R10Config.lane("wetlands");

	/**
	 * Each flag is a BooleanSupplier read when generation runs. For example,
	 * WetlandsBeaverLodgeFeature.place checks RIVERS first and returns false without placing
	 * anything when the flag is off.
	 */
	public static final BooleanSupplier COLD_BOG = CFG.flag("coldBog",
			"The cold bog's own ground (sphagnum hummocks, pools, peat banks), buried bog oak and kauri, drowned larches,",
			"bald cypress at the pools and Glossopteris on the islands. Off: none of these place; the bog keeps its",
			"tar pits, maneaters, cloudberries and fallen birches on unpainted ground.");

	public static final BooleanSupplier ANCIENT_SWAMP = CFG.flag("ancientSwamp",
			"Swamps become bald cypress swamps: vanilla's swamp oaks, blue orchid carpet, grass and dead bushes give way to",
			"cypress, a few swamp oaks, orchid drifts and sedge. Off: the vanilla swamp features come back.");

	public static final BooleanSupplier RIVERS = CFG.flag("rivers",
			"Meltwater and frozen rivers: braided gravel bars, shore ice, gravel and silt banks, beaver lodges and dams.",
			"Off: the frozen river is vanilla again; the meltwater river keeps its terrain unpainted.");

	public static final BooleanSupplier SHORES = CFG.flag("shores",
			"Shingle shore, snowy beach and stony shore: storm ridges of shingle, wrack lines, driftwood, stranded whale bones.");

	public static final BooleanSupplier ICEBERGS = CFG.flag("icebergs",
			"Real icebergs in the frozen oceans (vanilla's own iceberg shapes; vanilla's placement never fires in this world).");

	public static final BooleanSupplier SEAS = CFG.flag("seas",
			"The cold and frozen oceans' own water, sky and fog colours.");

	// -------------------------------------------------------------------------------------------------
	// Wood sets
	// -------------------------------------------------------------------------------------------------

	public static final WoodSet BALD_CYPRESS = WoodSet.builder("bald_cypress", MapColor.TERRACOTTA_ORANGE, MapColor.TERRACOTTA_GRAY)
			.leafParticle(0xFFB0602C).giantSapling().build(BLOCKS, ITEMS);
	/**
	 * Built the same way as the cypress set but without giantSapling(), so it has only what the
	 * builder gives by default.
	 */
	public static final WoodSet GLOSSOPTERIS = WoodSet.builder("glossopteris", MapColor.TERRACOTTA_BROWN, MapColor.COLOR_BROWN)
			.leafParticle(0xFF3E5A2A).build(BLOCKS, ITEMS);

	// -------------------------------------------------------------------------------------------------
	// Blocks — the bog's own ground, and the two barks the wetlands grow that vanilla does not
	// -------------------------------------------------------------------------------------------------

	/** Sphagnum — a moss-like block, the bog's ground cover. */
	public static final DeferredBlock<Block> SPHAGNUM = BLOCKS.registerBlock("sphagnum", Block::new, () ->
			BlockBehaviour.Properties.ofFullCopy(Blocks.MOSS_BLOCK).mapColor(MapColor.TERRACOTTA_RED)
					.sound(SoundType.MOSS));

	/** Bog oak — a black log, found buried in the bog. */
	public static final DeferredBlock<RotatedPillarBlock> BOG_OAK_LOG = BLOCKS.registerBlock("bog_oak_log", RotatedPillarBlock::new, () ->
			BlockBehaviour.Properties.ofFullCopy(Blocks.DARK_OAK_LOG).mapColor(MapColor.COLOR_BLACK));

	/** Swamp kauri — a brown log, found buried in the bog. */
	public static final DeferredBlock<RotatedPillarBlock> SWAMP_KAURI_LOG = BLOCKS.registerBlock("swamp_kauri_log", RotatedPillarBlock::new, () ->
			BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_LOG).mapColor(MapColor.TERRACOTTA_BROWN));

	// -------------------------------------------------------------------------------------------------
	// Registration + world kit
	// -------------------------------------------------------------------------------------------------

	private static final List<DeferredItem<? extends Item>> CREATIVE = new ArrayList<>();

	static {
		// This block must come after CREATIVE and after the three block fields. Static
		// initialisers run in textual order, so placed any earlier, the list or the blocks would
		// still be null here.
		for (DeferredBlock<? extends Block> block : List.of(SPHAGNUM, BOG_OAK_LOG, SWAMP_KAURI_LOG)) {
			// The item reuses the block's id path, so the item for SPHAGNUM is also named
			// "sphagnum". block.get() sits inside the item factory, which runs only after the
			// block has been registered. useBlockDescriptionPrefix gives the item the block's
			// translation key. Only these three items reach CREATIVE; the wood sets' items are not
			// added to the tab here.
			CREATIVE.add(ITEMS.registerItem(block.getId().getPath(),
					p -> new DescribedBlockItem(block.get(), p), p -> p.useBlockDescriptionPrefix()));
		}
	}

	/**
	 * The type wraps the placer's codec, which lets tree configurations in data name
	 * "wetlands_crown" and decode a WetlandsCrownTrunkPlacer.
	 */
	public static final DeferredHolder<TrunkPlacerType<?>, TrunkPlacerType<WetlandsCrownTrunkPlacer>> CROWN =
			TRUNK_PLACERS.register("wetlands_crown", () -> new TrunkPlacerType<>(WetlandsCrownTrunkPlacer.CODEC));

	public static final DeferredHolder<TreeDecoratorType<?>, TreeDecoratorType<WetlandsKneesDecorator>> KNEES =
			DECORATORS.register("wetlands_knees", () -> new TreeDecoratorType<>(WetlandsKneesDecorator.CODEC));

	/**
	 * The outer lambda is the registry supplier. The inner lambda is the PlacementModifierType
	 * itself: its only method, codec(), returns the filter's codec.
	 */
	public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<WetlandsSwitchFilter>> SWITCH =
			PLACEMENTS.register("wetlands_switch", () -> () -> WetlandsSwitchFilter.CODEC);

	/**
	 * Only the codec is registered here. The biome modifiers themselves are decoded from data that
	 * names "wetlands_plain_grass".
	 */
	public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<WetlandsGrassModifier>> PLAIN_GRASS =
			BIOME_MODIFIERS.register("wetlands_plain_grass", () -> WetlandsGrassModifier.CODEC);

	/**
	 * GROUND and BURIED_LOG decode their own configs. BEAVER_LODGE and WHALE_BONES take
	 * NoneFeatureConfiguration, so everything they do comes from their code and the flags.
	 */
	public static final DeferredHolder<Feature<?>, WetlandsGroundFeature> GROUND =
			FEATURES.register("wetlands_ground", () -> new WetlandsGroundFeature(WetlandsGroundFeature.Styles.CODEC));
	public static final DeferredHolder<Feature<?>, WetlandsBuriedLogFeature> BURIED_LOG =
			FEATURES.register("wetlands_buried_log", () -> new WetlandsBuriedLogFeature(WetlandsBuriedLogFeature.Config.CODEC));
	public static final DeferredHolder<Feature<?>, WetlandsBeaverLodgeFeature> BEAVER_LODGE =
			FEATURES.register("wetlands_beaver_lodge", () -> new WetlandsBeaverLodgeFeature(NoneFeatureConfiguration.CODEC));
	public static final DeferredHolder<Feature<?>, WetlandsWhaleBonesFeature> WHALE_BONES =
			FEATURES.register("wetlands_whale_bones", () -> new WetlandsWhaleBonesFeature(NoneFeatureConfiguration.CODEC));

	/**
	 * Must be called once, during mod construction, before the registry events fire, so that every
	 * queued entry is still accepted.
	 */
	public static void register(IEventBus modBus) {
		CFG.register();
		BLOCKS.register(modBus);
		ITEMS.register(modBus);
		FEATURES.register(modBus);
		TRUNK_PLACERS.register(modBus);
		DECORATORS.register(modBus);
		PLACEMENTS.register(modBus);
		BIOME_MODIFIERS.register(modBus);
		// Both handlers are static, so nothing holds state between events. They rely only on the
		// registered holders having been filled by the time the events arrive.
		modBus.addListener(ModR10Wetlands::commonSetup);
		modBus.addListener(ModR10Wetlands::fillCreativeTab);
		// The test setup receives the same mod bus as the registers above.
		WetlandsGameTests.bootstrap(modBus);
	}

	private static void commonSetup(FMLCommonSetupEvent event) {
		// enqueueWork defers the change to the main thread, because the fire block's flammability
		// table is shared game state.
		event.enqueueWork(() -> {
			// Blocks.FIRE is typed as Block, so the cast is needed to reach setFlammable.
			FireBlock fire = (FireBlock) Blocks.FIRE;
			// The arguments are encouragement and flammability, set to 5 and 5, the pair vanilla
			// uses for its own logs.
			fire.setFlammable(BOG_OAK_LOG.get(), 5, 5);
			fire.setFlammable(SWAMP_KAURI_LOG.get(), 5, 5);
		});
	}

	private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
		// Events for other tabs are ignored, so these items appear only in the mod's own tab.
		if (event.getTabKey().equals(ModItems.TAB.getKey())) {
			CREATIVE.forEach(item -> event.accept((ItemLike) item.get()));
		}
	}

	/**
	 * The class holds only static registrations and is never instantiated.
	 */
	private ModR10Wetlands() {
	}
}
