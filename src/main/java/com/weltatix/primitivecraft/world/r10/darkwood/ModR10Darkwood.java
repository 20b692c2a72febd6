/*
 * Registers the blocks, items, trunk placers, foliage placers, tree decorator and config flags
 * behind the darkwood biome variants, then wires them into the mod event bus. Every registry
 * object is a static field created during class initialisation, so the DeferredRegister fields
 * must stay above the holders that call register on them, or class loading would fail with a null
 * register. The single entry point is register, which hands each register to the bus and adds the
 * setup and creative-tab listeners. Block registration precedes item registration here, and the
 * item factories read their blocks through get only when the item registry fires.
 */
package com.weltatix.primitivecraft.world.r10.darkwood;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.core.BranchBlock;
import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;

import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.LeafLitterBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.UntintedParticleLeavesBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacerType;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * "The Darkwood": old-growth versions of the dark forest, the pale garden and the cherry grove.
 *
 * <ol>
 *   <li><b>Dark forests are the primeval darkwood</b> ({@code primevalDarkwood}): hollow ancient
 *       yews, yews among the dark oaks, dead dark oaks, rare huge-mushroom glades, a dark floor.
 *   <li><b>Pale gardens are the pale old growth</b> ({@code paleOldGrowth}): Archaeopteris relicts
 *       among fewer pale oaks (creaking hearts kept), dead pale oaks hung with pale moss.
 *   <li><b>Cherry groves are the elder grove</b> ({@code elderCherry}): magnolias with fallen
 *       petals among fewer cherries, dead magnolias.
 * </ol>
 *
 * <p>With a flag off, the vanilla features of that biome come back.
 */
public final class ModR10Darkwood {

    /**
     * Shared by both wood sets, the branches and the magnolia blocks; handed to the bus in
     * register.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");

    /**
     * Holds the three darkwood trunk placer types; a configured tree feature can only refer to a
     * placer once its type is registered here.
     */
    public static final DeferredRegister<TrunkPlacerType<?>> TRUNK_PLACERS =
            DeferredRegister.create(Registries.TRUNK_PLACER_TYPE, "primitivecraft");
    public static final DeferredRegister<FoliagePlacerType<?>> FOLIAGE_PLACERS =
            DeferredRegister.create(Registries.FOLIAGE_PLACER_TYPE, "primitivecraft");
    public static final DeferredRegister<TreeDecoratorType<?>> DECORATORS =
            DeferredRegister.create(Registries.TREE_DECORATOR_TYPE, "primitivecraft");

    /**
     * Each type wraps its placer's CODEC, which is how the placer is read from and written to a
     * configured tree feature.
     */
    public static final DeferredHolder<TrunkPlacerType<?>, TrunkPlacerType<DarkwoodHollowTrunkPlacer>> HOLLOW =
            TRUNK_PLACERS.register("darkwood_hollow", () -> new TrunkPlacerType<>(DarkwoodHollowTrunkPlacer.CODEC));
    public static final DeferredHolder<TrunkPlacerType<?>, TrunkPlacerType<DarkwoodTiersTrunkPlacer>> TIERS =
            TRUNK_PLACERS.register("darkwood_tiers", () -> new TrunkPlacerType<>(DarkwoodTiersTrunkPlacer.CODEC));
    public static final DeferredHolder<TrunkPlacerType<?>, TrunkPlacerType<DarkwoodLimbsTrunkPlacer>> LIMBS =
            TRUNK_PLACERS.register("darkwood_limbs", () -> new TrunkPlacerType<>(DarkwoodLimbsTrunkPlacer.CODEC));
    public static final DeferredHolder<FoliagePlacerType<?>, FoliagePlacerType<DarkwoodDomeFoliagePlacer>> DOME =
            FOLIAGE_PLACERS.register("darkwood_dome", () -> new FoliagePlacerType<>(DarkwoodDomeFoliagePlacer.CODEC));
    public static final DeferredHolder<FoliagePlacerType<?>, FoliagePlacerType<DarkwoodFrondFoliagePlacer>> FROND =
            FOLIAGE_PLACERS.register("darkwood_frond", () -> new FoliagePlacerType<>(DarkwoodFrondFoliagePlacer.CODEC));
    /**
     * The single decorator type, registered under the same namespace as the placers.
     */
    public static final DeferredHolder<TreeDecoratorType<?>, TreeDecoratorType<DarkwoodHangDecorator>> HANG =
            DECORATORS.register("darkwood_hang", () -> new TreeDecoratorType<>(DarkwoodHangDecorator.CODEC));

    /**
     * All flags below belong to this one config lane, which register sets up before any deferred
     * register is attached.
     */
    public static final R10Config.Lane CONFIG = R10Config.lane("darkwood");
    /**
     * Exposed as a BooleanSupplier so callers query the flag when they need it instead of
     * capturing a value at class load; the two strings are passed to flag alongside the key.
     */
    public static final BooleanSupplier PRIMEVAL_DARKWOOD = CONFIG.flag("primevalDarkwood",
            "Dark forests are the primeval darkwood: hollow ancient yews, yews among the dark oaks, dead dark oaks, rare huge-mushroom",
            "glades, a dark floor. Off: the vanilla dark forest features come back.");
    public static final BooleanSupplier PALE_OLD_GROWTH = CONFIG.flag("paleOldGrowth",
            "Pale gardens are the pale old growth: Archaeopteris relicts among fewer pale oaks (creaking hearts kept), dead pale oaks",
            "hung with pale moss. Off: the vanilla pale garden features come back.");
    public static final BooleanSupplier ELDER_CHERRY = CONFIG.flag("elderCherry",
            "Cherry groves are the elder grove: magnolias with fallen petals among fewer cherries, dead magnolias.",
            "Off: the vanilla cherry grove features come back.");

    /** Yew wood set, with a giant sapling. */
    public static final WoodSet YEW = WoodSet.builder("yew",
                    MapColor.TERRACOTTA_ORANGE, MapColor.TERRACOTTA_BROWN)
            .leafParticle(0xFF2C4628)
            .giantSapling()
            .build(BLOCKS, ITEMS);

    /** Archaeopteris wood set, with a giant sapling. */
    public static final WoodSet ARCHAEOPTERIS = WoodSet.builder("archaeopteris",
                    MapColor.SAND, MapColor.COLOR_GRAY)
            .leafParticle(0xFF4A7058)
            .giantSapling()
            .build(BLOCKS, ITEMS);

    /** Branch blocks of the dark and pale oaks. */
    public static final DeferredBlock<BranchBlock> DARK_OAK_BRANCH = branch("dark_oak_branch", Blocks.DARK_OAK_WOOD, MapColor.COLOR_BROWN);
    /**
     * Pale oak branches copy pale oak wood, with a stone map colour standing in for the grey bark.
     */
    public static final DeferredBlock<BranchBlock> PALE_OAK_BRANCH = branch("pale_oak_branch", Blocks.PALE_OAK_WOOD, MapColor.STONE);

    /**
     * ofFullCopy takes hardness, sound and flammability-independent behaviour from the given log
     * block, so the branch breaks and sounds like that wood.
     */
    private static DeferredBlock<BranchBlock> branch(String name, Block log, MapColor side) {
        // copies the wood's properties; a branch is not a full block, so it neither occludes nor counts as solid
        return BLOCKS.registerBlock(name, BranchBlock::new,
                () -> BlockBehaviour.Properties.ofFullCopy(log).mapColor(side)
                        .noOcclusion().forceSolidOff());
    }
    /**
     * Branch items are registered separately from their blocks, and after them, since item reads
     * the block through get.
     */
    public static final DeferredItem<BlockItem> DARK_OAK_BRANCH_ITEM = item("dark_oak_branch", DARK_OAK_BRANCH);
    public static final DeferredItem<BlockItem> PALE_OAK_BRANCH_ITEM = item("pale_oak_branch", PALE_OAK_BRANCH);

    // ---- Magnolia: leaves, blossom, sapling and fallen petals -------------

    public static final DeferredBlock<Block> MAGNOLIA_LEAVES = BLOCKS.registerBlock(
            "magnolia_leaves",
            properties -> new UntintedParticleLeavesBlock(0.01f, ColorParticleOption.create(ParticleTypes.TINTED_LEAVES, 0xFF3E6A3A), properties),
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_LEAVES).mapColor(MapColor.PLANT));
    /**
     * The blossom drops leaf particles three times as often as the plain leaves (0.03 against
     * 0.01), and both copy spruce leaf properties.
     */
    public static final DeferredBlock<Block> MAGNOLIA_BLOSSOM = BLOCKS.registerBlock(
            "magnolia_blossom",
            properties -> new UntintedParticleLeavesBlock(0.03f, ColorParticleOption.create(ParticleTypes.TINTED_LEAVES, 0xFFEEE0E2), properties),
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_LEAVES).mapColor(MapColor.SNOW));

    // a 2x2 of saplings grows the giant magnolia, a single sapling the regular one
    public static final TreeGrower MAGNOLIA_GROWER = new TreeGrower("primitivecraft_magnolia",
            Optional.of(feature("magnolia_giant")), Optional.of(feature("magnolia")),
            Optional.empty());
    /**
     * The grower field is read inside this factory, which runs only when the block registry fires,
     * after class initialisation has set it.
     */
    public static final DeferredBlock<SaplingBlock> MAGNOLIA_SAPLING = BLOCKS.registerBlock("magnolia_sapling",
            properties -> new SaplingBlock(MAGNOLIA_GROWER, properties),
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_SAPLING));

    /**
     * Fallen petals reuse the vanilla leaf litter block class and copy its properties, only
     * recoloured for the map.
     */
    public static final DeferredBlock<LeafLitterBlock> MAGNOLIA_PETALS = BLOCKS.registerBlock("magnolia_petals",
            LeafLitterBlock::new,
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.LEAF_LITTER).mapColor(MapColor.SNOW));

    /**
     * Four magnolia items, one per magnolia block, each sharing its block's name.
     */
    public static final DeferredItem<BlockItem> MAGNOLIA_LEAVES_ITEM = item("magnolia_leaves", MAGNOLIA_LEAVES);
    public static final DeferredItem<BlockItem> MAGNOLIA_BLOSSOM_ITEM = item("magnolia_blossom", MAGNOLIA_BLOSSOM);
    public static final DeferredItem<BlockItem> MAGNOLIA_SAPLING_ITEM = item("magnolia_sapling", MAGNOLIA_SAPLING);
    public static final DeferredItem<BlockItem> MAGNOLIA_PETALS_ITEM = item("magnolia_petals", MAGNOLIA_PETALS);

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModR10Darkwood() {
    }

    /**
     * The block is fetched with get inside the factory rather than here, because at field
     * initialisation the block does not exist yet.
     */
    private static DeferredItem<BlockItem> item(String name, DeferredBlock<? extends Block> block) {
        // useBlockDescriptionPrefix gives the item the block's translation key, so one language
        // entry names both.
        return ITEMS.registerItem(name, properties -> new BlockItem(block.get(), properties),
                properties -> properties.useBlockDescriptionPrefix());
    }

    /**
     * Builds the configured-feature key for a tree under the mod's namespace; the grower looks the
     * feature up by this key when a sapling grows.
     */
    private static net.minecraft.resources.ResourceKey<net.minecraft.world.level.levelgen.feature.ConfiguredFeature<?, ?>> feature(String name) {
        return net.minecraft.resources.ResourceKey.create(Registries.CONFIGURED_FEATURE,
                PrimitiveCraft.id(name));
    }

    /**
     * Must run during mod construction, before the registry events fire, so that every deferred
     * register above is on the bus in time.
     */
    public static void register(IEventBus modBus) {
        CONFIG.register();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        TRUNK_PLACERS.register(modBus);
        FOLIAGE_PLACERS.register(modBus);
        DECORATORS.register(modBus);
        // Flammability is set in common setup, after the blocks exist, rather than at
        // registration.
        modBus.addListener(ModR10Darkwood::commonSetup);
        modBus.addListener(ModR10Darkwood::fillCreativeTab);
        // Game tests get the same mod bus so they can hook into its events.
        DarkwoodGameTests.bootstrap(modBus);
    }

    /**
     * enqueueWork moves the changes to the main thread, since the fire block's flammability tables
     * are not meant to be edited from the parallel setup threads.
     */
    private static void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            // setFlammable takes ignite odds then burn odds; higher numbers catch and burn faster.
            FireBlock fire = (FireBlock) Blocks.FIRE;
            // Branches use 5 and 5, the same odds vanilla gives logs, so they burn like the wood
            // they copy.
            fire.setFlammable(DARK_OAK_BRANCH.get(), 5, 5);
            fire.setFlammable(PALE_OAK_BRANCH.get(), 5, 5);
            // Magnolia leaves and blossom use 30 and 60, matching vanilla leaves.
            fire.setFlammable(MAGNOLIA_LEAVES.get(), 30, 60);
            fire.setFlammable(MAGNOLIA_BLOSSOM.get(), 30, 60);
            // Petals get the highest odds here, 60 and 100, so a fallen carpet is the first thing
            // to catch and burns away fastest.
            fire.setFlammable(MAGNOLIA_PETALS.get(), 60, 100);
        });
    }

    /**
     * The listener fires once per creative tab being built, so the key check limits these entries
     * to the mod's own tab.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            // Items are added in this listed order, branches first, then the magnolia blocks from
            // leaves to petals.
            List.of(DARK_OAK_BRANCH_ITEM, PALE_OAK_BRANCH_ITEM,
                            MAGNOLIA_LEAVES_ITEM, MAGNOLIA_BLOSSOM_ITEM,
                            MAGNOLIA_SAPLING_ITEM, MAGNOLIA_PETALS_ITEM)
                    .forEach(item -> event.accept(item.get()));
        }
    }
}
