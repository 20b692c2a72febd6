/*
 * Declares every depths registry entry under the "primitivecraft" namespace and attaches it to the
 * game. Static field initialisers queue blocks, their items, features, a placement modifier type,
 * a biome modifier codec, a structure processor type and a load condition codec on deferred
 * registers; nothing is created until register() hands those registers to the mod event bus. The
 * block() helper pairs each block with an item and collects the items, which fillCreativeTab later
 * adds to the mod's own tab. Other classes reach the entries through the returned holders, whose
 * get() works only after registration has run.
 */
package com.weltatix.primitivecraft.world.r10.depths;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Registrations for the depths content: blocks and their items, world-gen
 * features, the cave-surface placement type, the spawn biome modifier, the
 * hall rock structure processor and the {@code r10_depths_enabled} condition.
 */
public final class ModR10Depths {

    /**
     * Each register turns a name passed to it into the id "primitivecraft:name", so renaming a
     * field's string changes the saved id that worlds and data files refer to.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "primitivecraft");
    public static final DeferredRegister<MapCodec<? extends BiomeModifier>> BIOME_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "primitivecraft");
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "primitivecraft");
    public static final DeferredRegister<StructureProcessorType<?>> PROCESSORS =
            DeferredRegister.create(Registries.STRUCTURE_PROCESSOR, "primitivecraft");

    /**
     * Only the tag keys are created here; which blocks belong to each tag is defined by tag data
     * files.
     */
    public static final TagKey<Block> COATABLE =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("r10_coatable"));
    public static final TagKey<Block> OUR_ROCK =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("r10_depths_rock"));

    // --- blocks ---------------------------------------------------------

    private static final List<DeferredItem<? extends Item>> CREATIVE = new ArrayList<>();

    /** Registers a block with a matching item and lists the item for the creative tab. */
    private static <B extends Block> DeferredBlock<B> block(
            String name, Function<BlockBehaviour.Properties, B> factory,
            UnaryOperator<BlockBehaviour.Properties> properties
    ) {
        DeferredBlock<B> block = BLOCKS.registerBlock(name, factory, properties);
        // The item factory calls block.get() lazily, when the item is built during item
        // registration after blocks are registered; reading the block eagerly here would fail
        // because the holder is not yet bound.
        CREATIVE.add(ITEMS.registerItem(name, p -> new DescribedBlockItem(block.get(), p),
                p -> p.useBlockDescriptionPrefix()));
        // CREATIVE gains items in field declaration order, which becomes their order in the
        // creative tab.
        return block;
    }

    /**
     * Scoria takes 1.5 to break but resists explosions at 6.0, while both flowstones below resist
     * only 1.0.
     */
    public static final DeferredBlock<Block> SCORIA = block("scoria", Block::new, p -> p
            .mapColor(MapColor.TERRACOTTA_BROWN)
            .instrument(NoteBlockInstrument.BASEDRUM)
            .requiresCorrectToolForDrops()
            .strength(1.5F, 6.0F)
            .sound(SoundType.TUFF));
    public static final DeferredBlock<Block> IRON_FLOWSTONE = block("iron_flowstone", Block::new, p -> p
            .mapColor(MapColor.TERRACOTTA_ORANGE)
            .instrument(NoteBlockInstrument.BASEDRUM)
            .requiresCorrectToolForDrops()
            .strength(1.5F, 1.0F)
            .sound(SoundType.DRIPSTONE_BLOCK));
    public static final DeferredBlock<Block> FLOWSTONE = block("flowstone", Block::new, p -> p
            .mapColor(MapColor.TERRACOTTA_WHITE)
            .instrument(NoteBlockInstrument.BASEDRUM)
            .requiresCorrectToolForDrops()
            .strength(1.5F, 1.0F)
            .sound(SoundType.DRIPSTONE_BLOCK));
    /**
     * The single-argument strength sets hardness and explosion resistance to the same 0.75.
     */
    public static final DeferredBlock<Block> SULPHUR_CRUST = block("sulphur_crust", Block::new, p -> p
            .mapColor(MapColor.COLOR_YELLOW)
            .instrument(NoteBlockInstrument.BASEDRUM)
            .requiresCorrectToolForDrops()
            .strength(0.75F)
            .sound(SoundType.CALCITE));
    public static final DeferredBlock<Block> FOSSIL_BONEBED = block("fossil_bonebed", Block::new, p -> p
            .mapColor(MapColor.SAND)
            .instrument(NoteBlockInstrument.XYLOPHONE)
            .requiresCorrectToolForDrops()
            .strength(2.0F)
            .sound(SoundType.BONE_BLOCK));
    /**
     * The thermal mat has no tool requirement, and its DESTROY push reaction makes pistons break
     * it instead of moving it.
     */
    public static final DeferredBlock<CarpetBlock> THERMAL_MAT = block("thermal_mat", CarpetBlock::new, p -> p
            .mapColor(MapColor.COLOR_ORANGE)
            .strength(0.1F)
            .sound(SoundType.MOSS_CARPET)
            .pushReaction(PushReaction.DESTROY));

    // --- features / placement / biome modifier --------------------------

    public static final DeferredHolder<Feature<?>, CaveCoatFeature> CAVE_COAT =
            FEATURES.register("r10_cave_coat", () -> new CaveCoatFeature(CaveCoatFeature.Config.CODEC));
    public static final DeferredHolder<Feature<?>, TerraceFeature> TERRACE =
            FEATURES.register("r10_terrace", () -> new TerraceFeature(TerraceFeature.Config.CODEC));
    public static final DeferredHolder<Feature<?>, FlowstonePillarFeature> PILLAR =
            FEATURES.register("r10_flowstone_pillar", () -> new FlowstonePillarFeature(FlowstonePillarFeature.Config.CODEC));
    public static final DeferredHolder<Feature<?>, VentFieldFeature> VENT_FIELD =
            FEATURES.register("r10_vent_field", () -> new VentFieldFeature(VentFieldFeature.Config.CODEC));

    /**
     * The outer lambda is the registry supplier; the inner lambda implements the type's single
     * codec method, so the type simply returns the placement's codec.
     */
    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<CaveSurfacePlacement>> CAVE_SURFACE =
            PLACEMENTS.register("r10_cave_surface", () -> () -> CaveSurfacePlacement.CODEC);

    /**
     * LayerSpawnsModifier.codec() returns this holder, so "primitivecraft:r10_layer_spawns" is the
     * type id that biome modifier data files must name to be decoded by it.
     */
    public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<LayerSpawnsModifier>> LAYER_SPAWNS =
            BIOME_MODIFIERS.register("r10_layer_spawns", () -> LayerSpawnsModifier.CODEC);

    /**
     * Built the same way as the placement type, and HallRockProcessor.getType() returns this
     * holder.
     */
    public static final DeferredHolder<StructureProcessorType<?>, StructureProcessorType<HallRockProcessor>> HALL_ROCK =
            PROCESSORS.register("r10_hall_rock", () -> () -> HallRockProcessor.CODEC);

    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<R10DepthsConfig.Enabled>> ENABLED =
            CONDITIONS.register("r10_depths_enabled", () -> R10DepthsConfig.Enabled.CODEC);

    /**
     * Call once, with the mod event bus, during mod construction; each deferred register can be
     * attached to only one bus, and registration events fire later on that bus.
     */
    public static void register(IEventBus modEventBus) {
        R10DepthsConfig.register();
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        FEATURES.register(modEventBus);
        PLACEMENTS.register(modEventBus);
        BIOME_MODIFIERS.register(modEventBus);
        CONDITIONS.register(modEventBus);
        PROCESSORS.register(modEventBus);

        // Creative tab contents are built on the mod bus, so this listener goes there rather than
        // on the game bus.
        modEventBus.addListener(ModR10Depths::fillCreativeTab);

        // Capture tooling is only hooked up when the captureRun system property is set.
        if (Boolean.getBoolean("primitivecraft.captureRun")) {
            // These listeners go on the game bus because command registration and spawn events are
            // game events; Boolean.getBoolean is true only when the property's value is "true",
            // ignoring case.
            NeoForge.EVENT_BUS.addListener(R10DepthsCaptureCommand::register);
            NeoForge.EVENT_BUS.addListener(R10DepthsCaptureCommand::onSpawn);
        }
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab, so this check keeps the depths items out of every tab but
        // the mod's own.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept((ItemLike) item.get()));
        }
    }

    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModR10Depths() {
    }
}
