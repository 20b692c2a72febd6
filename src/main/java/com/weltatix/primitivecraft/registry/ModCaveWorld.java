/*
 * Declares the cave world's blocks, their block items, the guano item, ten worldgen features and a
 * config-gated load condition, all as deferred registrations under the primitivecraft namespace.
 * Every block field goes through block(), which pairs the block with a same-named item and,
 * through item(), appends that item to CREATIVE in declaration order. That list later fills the
 * mod's creative tab. Nothing reaches the game registries until register() attaches the four
 * deferred registers to the mod event bus, so it has to run before the registry events fire.
 * register() also hooks a common-setup step that gives guano the bone-meal dispenser behaviour.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.cave.FrozenFleshBlock;
import com.weltatix.primitivecraft.block.cave.GnawedBonesBlock;
import com.weltatix.primitivecraft.block.cave.HoarfrostBlock;
import com.weltatix.primitivecraft.block.cave.IcicleBlock;
import com.weltatix.primitivecraft.command.cave.CaveWorldCaptureCommand;
import com.weltatix.primitivecraft.command.cave.CaveWorldShowcase;
import com.weltatix.primitivecraft.config.CaveWorldConfig;
import com.weltatix.primitivecraft.config.CaveWorldEnabledCondition;
import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.world.cave.BoneBedFeature;
import com.weltatix.primitivecraft.world.cave.CrawlwayFeature;
import com.weltatix.primitivecraft.world.cave.DenHollowFeature;
import com.weltatix.primitivecraft.world.cave.FrozenCarcassFeature;
import com.weltatix.primitivecraft.world.cave.FrozenFallFeature;
import com.weltatix.primitivecraft.world.cave.GuanoMoundFeature;
import com.weltatix.primitivecraft.world.cave.IceSheathFeature;
import com.weltatix.primitivecraft.world.cave.IcicleFeature;
import com.weltatix.primitivecraft.world.cave.MeltwaterPoolFeature;
import com.weltatix.primitivecraft.world.cave.TrapShaftFeature;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The cave world's registry: feature blocks (claw-marks, bone breccia, den earth, gnawed bones,
 * guano block), the guano item, the glacier-cave blocks (icicles, hoarfrost, the frozen kill
 * sites), the cave features, the config-gated worldgen condition, and the creative-tab fill.
 */
public final class ModCaveWorld {

    /**
     * All four registers use the primitivecraft namespace, so an id such as claw_marked_stone
     * becomes primitivecraft:claw_marked_stone. Entries are only queued here and are created when
     * the registry event for their type fires.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    /** Condition codecs; holds the config-gated caveworld_enabled condition. */
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "primitivecraft");

    /**
     * Registers the codec under primitivecraft:caveworld_enabled, the id that data files use to
     * name this condition. The supplier hands back the shared CaveWorldEnabledCondition.CODEC
     * rather than building a new one.
     */
    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<CaveWorldEnabledCondition>> CAVEWORLD_ENABLED =
            CONDITIONS.register("caveworld_enabled", () -> CaveWorldEnabledCondition.CODEC);

    /** The Glacier Caves biome. */
    public static final ResourceKey<Biome> GLACIER_CAVES =
            ResourceKey.create(Registries.BIOME, PrimitiveCraft.id("glacier_caves"));

    /**
     * This is only a key. Creating it registers nothing, and which biomes carry the tag comes from
     * tag data, not from this class.
     */
    public static final TagKey<Biome> IS_GLACIER_CAVES =
            TagKey.create(Registries.BIOME, PrimitiveCraft.id("is_glacier_caves"));
    /**
     * The same applies to the Den Warrens tag, primitivecraft:is_den_warrens.
     */
    public static final TagKey<Biome> IS_DEN_WARRENS =
            TagKey.create(Registries.BIOME, PrimitiveCraft.id("is_den_warrens"));

    /** The cave world's items, in registration order, for the creative tab. */
    private static final List<DeferredItem<? extends Item>> CREATIVE = new ArrayList<>();

    /** Stone with claw marks; drops only with the correct tool. */
    public static final DeferredBlock<Block> CLAW_MARKED_STONE = block("claw_marked_stone", Block::new,
            properties -> properties.mapColor(MapColor.STONE)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(1.5f, 6f));

    /** The deep twin. */
    public static final DeferredBlock<Block> CLAW_MARKED_DEEPSLATE = block("claw_marked_deepslate", Block::new,
            properties -> properties.mapColor(MapColor.DEEPSLATE)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(3f, 6f)
                    .sound(SoundType.DEEPSLATE));

    /** The Den Warrens floor: soft soil with rooted-dirt sounds. */
    public static final DeferredBlock<Block> DEN_EARTH = block("den_earth", Block::new,
            properties -> properties.mapColor(MapColor.DIRT)
                    .strength(0.5f)
                    .sound(SoundType.ROOTED_DIRT));

    /** The Bone Beds filler: bone-packed rock that drops 0-2 experience. */
    public static final DeferredBlock<DropExperienceBlock> BONE_BRECCIA = block("bone_breccia",
            properties -> new DropExperienceBlock(UniformInt.of(0, 2), properties),
            properties -> properties.mapColor(MapColor.SAND)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(3f, 3f)
                    .sound(SoundType.BONE_BLOCK));

    /** Decorative gnaw marks: mineable by hand, consumed by any placed block. */
    public static final DeferredBlock<GnawedBonesBlock> GNAWED_BONES = block("gnawed_bones", GnawedBonesBlock::new,
            properties -> properties.mapColor(MapColor.SAND)
                    .replaceable()
                    .noCollision()
                    .instabreak()
                    .sound(SoundType.BONE_BLOCK)
                    .pushReaction(PushReaction.DESTROY));

    /** A crumbly guano block. */
    public static final DeferredBlock<Block> GUANO_BLOCK = block("guano_block", Block::new,
            properties -> properties.mapColor(MapColor.TERRACOTTA_BROWN)
                    .instrument(NoteBlockInstrument.FLUTE)
                    .strength(0.6f)
                    .sound(SoundType.MUD));

    /** Works as bone meal, including from dispensers (see commonSetup). */
    public static final DeferredItem<BoneMealItem> GUANO = item(ITEMS.registerItem(
            "guano", BoneMealItem::new));

    /** Slippery, randomly ticking icicle that never conducts redstone. */
    public static final DeferredBlock<IcicleBlock> ICICLE = block("icicle", IcicleBlock::new,
            properties -> properties.mapColor(MapColor.ICE)
                    .friction(0.98f)
                    .strength(0.5f)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .randomTicks()
                    .dynamicShape()
                    .pushReaction(PushReaction.DESTROY)
                    .isRedstoneConductor((state, level, pos) -> false));

    /** The cosmetic frost coat; no collision. */
    public static final DeferredBlock<HoarfrostBlock> HOARFROST = block("hoarfrost", HoarfrostBlock::new,
            properties -> properties.mapColor(MapColor.SNOW)
                    .forceSolidOn()
                    .noCollision()
                    .strength(.2f)
                    .sound(SoundType.GLASS)
                    .pushReaction(PushReaction.DESTROY));

    /** The Frozen Kill Sites' blocks, all sharing the packed-ice properties. */
    public static final DeferredBlock<Block> FROZEN_CARCASS = block("frozen_carcass", Block::new, ModCaveWorld::packedIce);
    /**
     * Passing ModCaveWorld::packedIce as the operator gives all five kill-site blocks the same map
     * colour, chime instrument, 0.98 friction, 0.5 strength and glass sound, so editing packedIce
     * changes all five at once.
     */
    public static final DeferredBlock<Block> FROZEN_HIDE = block("frozen_hide", Block::new, ModCaveWorld::packedIce);
    /**
     * Frozen flesh is the only kill-site block with its own class; the other four are plain Block
     * instances.
     */
    public static final DeferredBlock<FrozenFleshBlock> FROZEN_FLESH =
            block("frozen_flesh", FrozenFleshBlock::new, ModCaveWorld::packedIce);
    public static final DeferredBlock<Block> FROZEN_TUSK = block("frozen_tusk", Block::new, ModCaveWorld::packedIce);
    public static final DeferredBlock<Block> FROZEN_HORN = block("frozen_horn", Block::new, ModCaveWorld::packedIce);

    /* === Features ===
     *
     * One NoneFeatureConfiguration feature per cave structure. */

    public static final DeferredHolder<Feature<?>, DenHollowFeature> DEN_HOLLOW =
            FEATURES.register("den_hollow", () -> new DenHollowFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, BoneBedFeature> BONE_BED =
            FEATURES.register("bone_bed", () -> new BoneBedFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, GuanoMoundFeature> GUANO_MOUND =
            FEATURES.register("guano_mound", () -> new GuanoMoundFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, CrawlwayFeature> CRAWLWAY =
            FEATURES.register("crawlway", () -> new CrawlwayFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, TrapShaftFeature> TRAP_SHAFT =
            FEATURES.register("trap_shaft", () -> new TrapShaftFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, IceSheathFeature> ICE_SHEATH =
            FEATURES.register("ice_sheath", () -> new IceSheathFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, IcicleFeature> ICICLES =
            FEATURES.register("icicles", () -> new IcicleFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, FrozenFallFeature> FROZEN_FALL =
            FEATURES.register("frozen_fall", () -> new FrozenFallFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, MeltwaterPoolFeature> MELTWATER_POOL =
            FEATURES.register("meltwater_pool", () -> new MeltwaterPoolFeature(NoneFeatureConfiguration.CODEC));

    /**
     * The id frozen_carcass is also used by the block, which is allowed because features and
     * blocks live in separate registries.
     */
    public static final DeferredHolder<Feature<?>, FrozenCarcassFeature> FROZEN_CARCASS_FEATURE =
            FEATURES.register("frozen_carcass", () -> new FrozenCarcassFeature(NoneFeatureConfiguration.CODEC));

    /**
     * Chains setters onto the incoming properties. The single-argument strength(0.5f) sets both
     * destroy time and explosion resistance to 0.5, whereas CLAW_MARKED_STONE's strength(1.5f, 6f)
     * sets them separately.
     */
    private static BlockBehaviour.Properties packedIce(final BlockBehaviour.Properties properties) {
        return properties.mapColor(MapColor.ICE).instrument(NoteBlockInstrument.CHIME).friction(0.98f).strength(0.5f).sound(SoundType.GLASS);
    }

    /**
     * Registers the block and a same-named DescribedBlockItem, then records that item for the
     * creative tab. Because every block field uses this helper, each block gets exactly one item
     * and one tab entry, in field order.
     */
    private static <B extends Block> DeferredBlock<B> block(final String name, final Function<BlockBehaviour.Properties, B> factory,
                                                            final java.util.function.UnaryOperator<BlockBehaviour.Properties> props) {
        final var block = BLOCKS.registerBlock(name, factory, props);
        // block.get() sits inside the factory so it resolves only when the item is built during
        // item registration, since at class load the block has not been created yet.
        // useBlockDescriptionPrefix makes the item take the block's translation key.
        item(ITEMS.registerItem(name, p -> new DescribedBlockItem(block.get(), p), p -> p.useBlockDescriptionPrefix()));
        return block;
    }

    /**
     * Appends to CREATIVE and returns the same holder, so it can wrap a field initialiser. Static
     * fields initialise top to bottom, so CREATIVE must stay declared above the first block or
     * item field; if it were moved below them, this would run against a null list. Guano comes
     * through here directly, which places it between the guano block and the icicle in the tab.
     */
    private static <I extends Item> DeferredItem<I> item(final DeferredItem<I> item) {
        CREATIVE.add(item);
        return item;
    }

    /**
     * Call this once, while the mod is being constructed, so the registers are on the bus before
     * the registry events fire.
     */
    public static void register(final IEventBus modEventBus) {
        CaveWorldConfig.register();
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        FEATURES.register(modEventBus);
        CONDITIONS.register(modEventBus);
        // Both listeners go on the mod bus because creative-tab building and common setup are mod
        // lifecycle events.
        modEventBus.addListener(ModCaveWorld::fillCreativeTab);
        modEventBus.addListener(ModCaveWorld::commonSetup);
        // The showcase command goes on the game bus, where command registration events fire.
        NeoForge.EVENT_BUS.addListener(CaveWorldShowcase::register);
        // The capture command exists only when the primitivecraft.captureRun system property is set.
        if (Boolean.getBoolean("primitivecraft.captureRun")) {
            NeoForge.EVENT_BUS.addListener(CaveWorldCaptureCommand::register);
        }
    }

    /** Dispensers use guano the same way as bone meal. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs the lambda on the main thread after the parallel setup phase, because
        // the dispenser registry is a shared map. It copies whatever behaviour is registered for
        // bone meal onto guano, so a dispenser uses guano exactly as it uses bone meal.
        // GUANO.get() is valid here because item registration has finished by common setup.
        event.enqueueWork(() -> DispenserBlock.registerBehavior(GUANO.get(), DispenserBlock.DISPENSER_REGISTRY.get(Items.BONE_MEAL)));
    }

    private static void fillCreativeTab(final BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab, ModItems.TAB, receives these items; every other tab passes
        // through untouched. Items go in CREATIVE order, with claw-marked stone first and frozen
        // horn last.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * Holds static registrations only and is never instantiated.
     */
    private ModCaveWorld() {
    }
}
