/*
 * Declares and registers the hollows content: blocks, their block items, loose items, world
 * features, placement modifier types and a carver. Each block field goes through block(), which
 * also registers a same-named item and appends it to a shared creative list, and item() appends
 * loose items to the same list. register() attaches every deferred register to the mod event bus
 * and hooks fillCreativeTab, which later pours that list into the mod's tab. All registrations use
 * the "primitivecraft" namespace.
 */
package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;
import com.weltatix.primitivecraft.world.r14.upper.GlowwormSnareBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.carver.CarverConfiguration;
import net.minecraft.world.level.levelgen.carver.WorldCarver;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModR10Hollows {
    //region registries
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    /**
     * Blocks and items get separate registers, so one name such as "root_mat" can label both a
     * block and its item.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "primitivecraft");
    public static final DeferredRegister<WorldCarver<?>> CARVERS =
            DeferredRegister.create(Registries.CARVER, "primitivecraft");

    /**
     * Static fields initialise in text order, and block() and item() write to this list while the
     * later fields initialise. It must therefore stay declared above every block and item field,
     * or those calls would find it null. Its order is the creative tab order.
     */
    private static final List<DeferredItem<? extends Item>> CREATIVE = new ArrayList<>();
    //endregion

    //region blocks
    public static final DeferredBlock<Block> ROOT_VEINED_STONE = block("root_veined_stone", Block::new,
            p -> p.mapColor(MapColor.STONE).instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops().strength(1.5f, 6.0f));

    /**
     * Like every field built with block(), this also yields a DescribedBlockItem named "root_mat",
     * appended to CREATIVE right after the root_veined_stone item.
     */
    public static final DeferredBlock<RootMatBlock> ROOT_MAT = block("root_mat", RootMatBlock::new,
            p -> p.mapColor(MapColor.DIRT).strength(0.5f).sound(SoundType.ROOTED_DIRT));

    public static final DeferredBlock<Block> HUMUS = block("humus", Block::new,
            p -> p.mapColor(MapColor.PODZOL).strength(0.5f).sound(SoundType.GRAVEL));

    /** Shelf fungi. */
    public static final DeferredBlock<Block> BRACKET_FUNGUS = block("bracket_fungus", Block::new,
            p -> p.mapColor(MapColor.TERRACOTTA_ORANGE).instrument(NoteBlockInstrument.BASS)
                    .strength(0.2f).sound(SoundType.WOOD).ignitedByLava());

    /**
     * PushReaction.DESTROY makes a piston break this block instead of moving it. The same setting
     * recurs on the plant-like blocks below.
     */
    public static final DeferredBlock<Block> SPIKEMOSS_TURF = block("spikemoss_turf", Block::new,
            p -> p.mapColor(MapColor.COLOR_GREEN).strength(0.1f).sound(SoundType.MOSS)
                    .pushReaction(PushReaction.DESTROY));

    /** Stone like root_veined_stone, in a green tint. */
    public static final DeferredBlock<Block> LIVERWORT_STONE = block("liverwort_stone", Block::new,
            p -> p.mapColor(MapColor.TERRACOTTA_GREEN).instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops().strength(1.5f, 6.0f));

    public static final DeferredBlock<EpiphyteMatBlock> EPIPHYTE_MAT = block("epiphyte_mat",
            EpiphyteMatBlock::new,
            p -> p.mapColor(MapColor.COLOR_GREEN).strength(0.5f).sound(SoundType.ROOTED_DIRT));

    /**
     * The light function ignores the state and always returns 12. The emissive predicate always
     * returns true, so every glowcap state glows at full brightness. With noCollision and
     * instabreak it acts as a walk-through decoration.
     */
    public static final DeferredBlock<GlowcapBlock> GLOWCAP = block("glowcap", GlowcapBlock::new,
            p -> p.mapColor(MapColor.COLOR_LIGHT_GREEN).instabreak().noCollision()
                    .lightLevel(s -> 12).emissiveRendering((s, l, pos) -> true)
                    .sound(SoundType.FUNGUS).pushReaction(PushReaction.DESTROY));

    /**
     * Gives off light 7, which is dimmer than glowcap's 12, in every state.
     */
    public static final DeferredBlock<LuminousMossBlock> LUMINOUS_MOSS = block("luminous_moss",
            LuminousMossBlock::new,
            p -> p.mapColor(MapColor.COLOR_LIGHT_GREEN).strength(0.1f)
                    .sound(SoundType.MOSS_CARPET).lightLevel(s -> 7)
                    .emissiveRendering((s, l, pos) -> true).pushReaction(PushReaction.DESTROY));

    /** Green hanging vines; ignited by lava. */
    public static final DeferredBlock<HangingPlantBlock> LIANA = block("liana", HangingPlantBlock::new,
            p -> p.mapColor(MapColor.PLANT).strength(0.2f).noCollision()
                    .sound(SoundType.CAVE_VINES).ignitedByLava().pushReaction(PushReaction.DESTROY));

    /** Hanging sheets of glowworm silk, dimly blue-lit. */
    public static final DeferredBlock<HangingPlantBlock> GLOWWORM_THREADS =
            block("glowworm_threads", GlowwormSnareBlock::new,
                    p -> p.mapColor(MapColor.COLOR_LIGHT_BLUE).instabreak().noCollision()
                            .lightLevel(s -> 8).emissiveRendering((s, l, pos) -> true)
                            .sound(SoundType.COBWEB).pushReaction(PushReaction.DESTROY));

    /**
     * replaceable() lets placing another block overwrite the fern, as with grass.
     */
    public static final DeferredBlock<ClimbingFernBlock> CLIMBING_FERN =
            block("climbing_fern", ClimbingFernBlock::new,
                    p -> p.mapColor(MapColor.PLANT).replaceable().noCollision().strength(0.2f)
                            .sound(SoundType.VINE).ignitedByLava().pushReaction(PushReaction.DESTROY));

    public static final DeferredBlock<RattanBlock> RATTAN = block("rattan", RattanBlock::new,
            p -> p.mapColor(MapColor.COLOR_GREEN).strength(0.6f).noCollision()
                    .sound(SoundType.VINE).ignitedByLava().pushReaction(PushReaction.DESTROY));

    public static final DeferredBlock<TanglerootBlock> TANGLEROOT =
            block("tangleroot", TanglerootBlock::new,
                    p -> p.mapColor(MapColor.TERRACOTTA_BROWN).strength(0.4f).noCollision()
                            .sound(SoundType.ROOTS).ignitedByLava().pushReaction(PushReaction.DESTROY));

    /**
     * randomTicks() is the only thing here that makes the game deliver random ticks to
     * SporeConeBlock.
     */
    public static final DeferredBlock<SporeConeBlock> SPORE_CONE = block("spore_cone", SporeConeBlock::new,
            p -> p.mapColor(MapColor.COLOR_YELLOW).strength(0.2f).noCollision().randomTicks()
                    .sound(SoundType.WOOD).ignitedByLava().pushReaction(PushReaction.DESTROY));

    /**
     * speedFactor 0.4 cuts walking speed on it to 40 percent, and jumpFactor 0.5 halves jump
     * height. noOcclusion keeps it from hiding the faces of neighbouring blocks.
     */
    public static final DeferredBlock<ResinSeepBlock> RESIN_SEEP = block("resin_seep", ResinSeepBlock::new,
            p -> p.mapColor(MapColor.COLOR_ORANGE).strength(0.5f).speedFactor(0.4f)
                    .jumpFactor(0.5f).noOcclusion().sound(SoundType.HONEY_BLOCK)
                    .pushReaction(PushReaction.DESTROY));
    //endregion

    //region inventory extras
    public static final WoodSet CALAMITES = WoodSet.builder("calamites",
                    MapColor.SAND, MapColor.COLOR_LIGHT_GREEN)
            .leafParticle(0xFF5E9A3A).build(BLOCKS, ITEMS);

    /**
     * item() registers a DescribedItem with default properties and queues it for the creative tab
     * after every block item declared above.
     */
    public static final DeferredItem<DescribedItem> LYCOPOD_POWDER = item("lycopod_powder");
    public static final DeferredItem<DescribedItem> AMBER_RESIN = item("amber_resin");
    //endregion

    //region features
    public static final DeferredHolder<Feature<?>, HollowsCoatFeature> COAT =
            FEATURES.register("hollows_coat", () -> new HollowsCoatFeature(NoneFeatureConfiguration.CODEC));

    // root columns from ceiling to floor, or hanging short of it
    public static final DeferredHolder<Feature<?>, RootColumnFeature> ROOT_COLUMN =
            FEATURES.register("root_column", () -> new RootColumnFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, RootCurtainFeature> ROOT_CURTAIN =
            FEATURES.register("root_curtain", () -> new RootCurtainFeature(NoneFeatureConfiguration.CODEC));

    /**
     * The name "bracket_fungus" is also the block's, but the feature registry is separate, so the
     * two do not clash.
     */
    public static final DeferredHolder<Feature<?>, BracketFungusFeature> BRACKET_FUNGUS_FEATURE =
            FEATURES.register("bracket_fungus", () -> new BracketFungusFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, BogWaterFeature> BOG_WATER =
            FEATURES.register("bog_water", () -> new BogWaterFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, HollowsSettleFeature> SETTLE =
            FEATURES.register("hollows_settle", () -> new HollowsSettleFeature(NoneFeatureConfiguration.CODEC));

    /**
     * The outer lambda is the deferred supplier. The inner lambda implements
     * PlacementModifierType, whose one method returns the filter's codec.
     */
    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<HollowsPocketFilter>> POCKET_FILTER =
            PLACEMENTS.register("hollows_pocket", () -> () -> HollowsPocketFilter.CODEC);

    // jungle
    public static final DeferredHolder<Feature<?>, JungleGiantFeature> JUNGLE_GIANT =
            FEATURES.register("jungle_giant", () -> new JungleGiantFeature(NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<Feature<?>, JungleDressFeature> JUNGLE_DRESS =
            FEATURES.register("jungle_dress", () -> new JungleDressFeature(NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<JungleFloorPlacement>> JUNGLE_FLOOR =
            PLACEMENTS.register("jungle_floor", () -> () -> JungleFloorPlacement.CODEC);

    /**
     * CarverConfiguration.CODEC is a MapCodec, and .codec() turns it into the plain Codec the
     * carver constructor takes.
     */
    public static final DeferredHolder<WorldCarver<?>, JungleHallCarver> JUNGLE_HALLS =
            CARVERS.register("jungle_halls", () -> new JungleHallCarver(CarverConfiguration.CODEC.codec()));
    public static final DeferredHolder<Feature<?>, HangCap.Pass> HANG_CAP =
            FEATURES.register("hang_cap", () -> new HangCap.Pass(NoneFeatureConfiguration.CODEC));

    // keeps placements out of hall lanes and trails
    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<JungleLanePlacement>> JUNGLE_LANE =
            PLACEMENTS.register("jungle_lane", () -> () -> JungleLanePlacement.CODEC);
    //endregion

    private static <B extends Block> DeferredBlock<B> block(String name,
                                                            Function<BlockBehaviour.Properties, B> factory,
                                                            UnaryOperator<BlockBehaviour.Properties> properties) {
        // The factory receives the properties after the operator has adjusted them, so each
        // field's lambda sets every block property.
        DeferredBlock<B> block = BLOCKS.registerBlock(name, factory, properties);
        // block.get() sits inside the item factory, so it runs only when items register, after the
        // block registry has filled. useBlockDescriptionPrefix makes the item use the block's
        // translation key.
        CREATIVE.add(ITEMS.registerItem(name, p -> new DescribedBlockItem(block.get(), p),
                p -> p.useBlockDescriptionPrefix()));
        return block;
    }

    private static DeferredItem<DescribedItem> item(String name) {
        // The identity operator leaves the item properties at their defaults.
        DeferredItem<DescribedItem> item = ITEMS.registerItem(name, DescribedItem::new, p -> p);
        CREATIVE.add(item);
        return item;
    }

    /**
     * Call this once with the mod event bus during mod setup. Every deferred register has to be
     * attached here before registration events fire, or its entries never reach the game.
     */
    public static void register(IEventBus modEventBus) {
        HollowsConfig.register();
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        FEATURES.register(modEventBus);
        PLACEMENTS.register(modEventBus);
        CARVERS.register(modEventBus);
        modEventBus.addListener(ModR10Hollows::fillCreativeTab);
        // Boolean.getBoolean is true only when the JVM runs with the system property
        // primitivecraft.captureRun set to "true". Only then does the listener go on the game bus,
        // NeoForge.EVENT_BUS, rather than the mod bus.
        if (Boolean.getBoolean("primitivecraft.captureRun")) {
            NeoForge.EVENT_BUS.addListener(HollowsCaptureCommand::register);
        }
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Other tabs receive nothing. The mod's tab gets every queued block item and item, in
        // declaration order.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * The private constructor keeps the class a static holder that is never instantiated.
     */
    private ModR10Hollows() {}
}
