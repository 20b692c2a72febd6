/*
 * Declares the refuge content and its registration: three switches in the "refuge" config lane,
 * two wood sets, five more blocks with items, a pillar-stand feature, a placement modifier type
 * and a tree decorator type, all in deferred registers under the primitivecraft namespace. Blocks
 * made through block() also get an item and a place in the creative list. register() binds every
 * register to the mod event bus. It then hooks common setup, which sets fire odds, and the
 * creative-tab event, which adds the listed items.
 */
package com.weltatix.primitivecraft.world.r10.refuge;

import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.UntintedParticleLeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The refuge: the jungle, mangrove swamp and mushroom field changes, with their
 * switches, blocks, features, placement filter and tree decorator.
 */
public final class ModR10Refuge
{
    /**
     * The static fields below queue their entries when the class initialises, which happens no
     * later than the first call to register(), so every entry is queued before these registers are
     * bound.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS = DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "primitivecraft");
    public static final DeferredRegister<TreeDecoratorType<?>> DECORATORS = DeferredRegister.create(Registries.TREE_DECORATOR_TYPE, "primitivecraft");

    /**
     * Only items made through block() are added here, in declaration order; the wood sets' items
     * do not go through this list.
     */
    private static final List<DeferredItem<? extends net.minecraft.world.item.Item>> CREATIVE = new ArrayList<>();

    public static final R10Config.Lane CONFIG = R10Config.lane("refuge");

    /**
     * The arguments are the switch name, then the text for the on state and the text for the off
     * state. The flag is handed out as a BooleanSupplier, so callers query it instead of holding a
     * value.
     */
    public static final BooleanSupplier JUNGLE = CONFIG.flag(
            "jungle",
            "Jungles become the refuge forest: Lepidodendron giants, tree ferns, cycads, giant horsetail, hot springs, warm air.",
            "Off: vanilla's jungle trees, warm flowers, grass and bamboo come back (and our plants stay out)."
    );

    public static final BooleanSupplier MANGROVES = CONFIG.flag(
            "mangroves",
            "The mangrove swamp becomes a steaming Sigillaria swamp with horsetail banks (a few old mangroves remain).",
            "Off: vanilla's mangrove trees, grass and dead bushes come back (and our plants stay out)."
    );

    public static final BooleanSupplier ISLES = CONFIG.flag(
            "isles",
            "Mushroom fields become the Prototaxites isles: banded giant-fungus pillars over moss and mycelium.",
            "Off: vanilla's huge mushrooms come back (and our pillars stay out)."
    );

    // --- Jungle wood + plants ---

    public static final WoodSet TREE_FERN = WoodSet.builder("tree_fern", MapColor.TERRACOTTA_BROWN, MapColor.COLOR_BROWN)
            .leafParticle(0xFF4E8A3A).build(BLOCKS, ITEMS);

    /**
     * Of the two wood sets, only the scale tree asks for a giant sapling.
     */
    public static final WoodSet SCALE_TREE = WoodSet.builder("scale_tree", MapColor.SAND, MapColor.TERRACOTTA_GREEN)
            .leafParticle(0xFF587E3C).giantSapling().build(BLOCKS, ITEMS);

    /** Frond leaves of the cycads. */
    public static final DeferredBlock<UntintedParticleLeavesBlock> CYCAD_FRONDS = block(
            "cycad_fronds", p -> new UntintedParticleLeavesBlock(0.01F,
                    ColorParticleOption.create(ParticleTypes.TINTED_LEAVES, 0xFF2F5C30), p),
            p -> BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_LEAVES), false);

    /** The cycad's cone; breaks when pushed by a piston. */
    public static final DeferredBlock<CycadConeBlock> CYCAD_CONE = block("cycad_cone", CycadConeBlock::new,
            p -> p.mapColor(MapColor.COLOR_ORANGE).strength(0.5F).sound(SoundType.WOOD).noOcclusion().pushReaction(PushReaction.DESTROY), true);

    /**
     * Copies every sugar cane property and changes only the map colour.
     */
    public static final DeferredBlock<GiantHorsetailBlock> GIANT_HORSETAIL = block("giant_horsetail", GiantHorsetailBlock::new,
            p -> BlockBehaviour.Properties.ofFullCopy(Blocks.SUGAR_CANE).mapColor(MapColor.PLANT), true);

    // --- Mushroom fields ---

    public static final DeferredBlock<RotatedPillarBlock> PROTOTAXITES = block("prototaxites", RotatedPillarBlock::new,
            p -> p.mapColor(MapColor.TERRACOTTA_WHITE).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.STEM).ignitedByLava(), true);

    /**
     * Unlike the stem block, the cap sets noOcclusion. Both can be ignited by lava and also get
     * fire odds in commonSetup.
     */
    public static final DeferredBlock<PrototaxitesCapBlock> PROTOTAXITES_CAP = block("prototaxites_cap", PrototaxitesCapBlock::new,
            p -> p.mapColor(MapColor.TERRACOTTA_WHITE).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.STEM)
                    .ignitedByLava().noOcclusion(), true);

    // --- Worldgen ---

    public static final DeferredHolder<Feature<?>, PrototaxitesStandFeature> PROTOTAXITES_STAND =
            FEATURES.register("prototaxites_stand", () -> new PrototaxitesStandFeature(PrototaxitesStandFeature.Config.CODEC));

    /**
     * The outer lambda is the registry supplier; the inner one implements PlacementModifierType's
     * single codec() method and returns RefugeSwitchFilter.CODEC.
     */
    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<RefugeSwitchFilter>> SWITCH_FILTER =
            PLACEMENTS.register("refuge_switch", () -> () -> RefugeSwitchFilter.CODEC);

    /**
     * CrownConeDecorator.type() returns this holder's value, which ties the decorator to its codec
     * whenever a configured tree is read or written.
     */
    public static final DeferredHolder<TreeDecoratorType<?>, TreeDecoratorType<CrownConeDecorator>> CROWN_CONE =
            DECORATORS.register("refuge_crown_cone", () -> new TreeDecoratorType<>(CrownConeDecorator.CODEC));

    /** Registers a block and its item; described blocks get a {@link DescribedBlockItem}. */
    private static <B extends net.minecraft.world.level.block.Block> DeferredBlock<B> block(
            String name, Function<BlockBehaviour.Properties, B> factory, UnaryOperator<BlockBehaviour.Properties> props,
            boolean described)
    {
        DeferredBlock<B> block = BLOCKS.registerBlock(name, factory, props);
        // block.get() sits inside the item factory, so it runs only when the item is built, after
        // the block has been registered. The item takes the block's description key, and its
        // holder is queued for the creative tab.
        CREATIVE.add(ITEMS.registerItem(name,
                p -> described ? new DescribedBlockItem(block.get(), p) : new BlockItem(block.get(), p),
                p -> p.useBlockDescriptionPrefix()));
        return block;
    }

    /**
     * Call this with the mod event bus. The config lane is registered first, then the five content
     * registers are bound, then the listeners are added.
     */
    public static void register(IEventBus modBus)
    {
        CONFIG.register();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        FEATURES.register(modBus);
        PLACEMENTS.register(modBus);
        DECORATORS.register(modBus);
        modBus.addListener(ModR10Refuge::commonSetup);
        modBus.addListener(ModR10Refuge::fillCreativeTab);
        RefugeGameTests.bootstrap(modBus);
    }

    private static void commonSetup(FMLCommonSetupEvent event)
    {
        // Common setup runs in parallel across mods, so the changes to the fire block's shared
        // odds table are queued onto the main thread.
        event.enqueueWork(() -> {
            FireBlock fire = (FireBlock) Blocks.FIRE;
            // The odds are catch chance, then burn rate: 5 and 5 for the stem and the cap, as for
            // vanilla logs, and 30 and 60 for the fronds, as for vanilla leaves.
            fire.setFlammable(PROTOTAXITES.get(), 5, 5);
            fire.setFlammable(PROTOTAXITES_CAP.get(), 5, 5);
            fire.setFlammable(CYCAD_FRONDS.get(), 30, 60);
        });
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event)
    {
        // This event fires for every tab, and only the mod's own tab receives these items.
        if (event.getTabKey().equals(ModItems.TAB.getKey()))
        {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * The class holds only static state and is never instantiated.
     */
    private ModR10Refuge() {}
}
