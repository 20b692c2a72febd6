package com.weltatix.primitivecraft.world.r10.core;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.UntintedParticleLeavesBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * One custom wood type in full — log, planks, leaves, sapling, and the whole set-of-blocks
 * grid, each block started by <em>cloning a spruce block</em>.
 *
 * <h2>Why nothing here can be misspelled</h2>
 * Every physical property is <em>copied from the real vanilla block</em> with
 * {@link BlockBehaviour.Properties#ofFullCopy}. There is no second copy of any number for a
 * typo to live in — a value we want equal to vanilla's cannot drift from it.
 * The builder is for the only things vanilla cannot supply: names and colours. The GameTest
 * checks every block in the set against spruce.
 *
 * <h2>Modders</h2>
 * Call {@link #builder(String, MapColor, MapColor)} on a register of your own. To use a
 * leaf or sapling of your own, pass it in and the set is stamped around it:
 * <pre>{@code
 * public static final WoodSet OAK = WoodSet.builder("oak", MapColor.WOOD, MapColor.QUARTZ)
 *         .leaves(MY_LEAVES)
 *         .sapling(MY_SAPLING)
 *         .build(BLOCKS, ITEMS);
 * }</pre>
 */
public final class WoodSet {

    private static final List<WoodSet> ALL = new ArrayList<>();

    public final String name;
    public final BlockSetType setType;
    public final WoodType woodType;

    public final DeferredBlock<RotatedPillarBlock> log;
    public final DeferredBlock<RotatedPillarBlock> wood;
    public final DeferredBlock<RotatedPillarBlock> strippedLog;
    public final DeferredBlock<RotatedPillarBlock> strippedWood;
    public final DeferredBlock<Block> planks;
    public final DeferredBlock<SlabBlock> slab;
    public final DeferredBlock<StairBlock> stairs;
    public final DeferredBlock<FenceBlock> fence;
    public final DeferredBlock<FenceGateBlock> fenceGate;
    public final DeferredBlock<DoorBlock> door;
    public final DeferredBlock<TrapDoorBlock> trapdoor;
    public final DeferredBlock<ButtonBlock> button;
    public final DeferredBlock<PressurePlateBlock> pressurePlate;
    /** The branch block, copied from spruce wood without occlusion. */
    public final DeferredBlock<BranchBlock> branch;

    /** Whatever leaf the tree grows — the kit's own, or one the builder was handed. */
    public final Supplier<? extends Block> leaves;
    public final Supplier<? extends Block> sapling;
    /** Our items only — modder-supplied leaves/saplings are theirs to register. */
    public final Map<String, DeferredItem<? extends Item>> items = new LinkedHashMap<>();
    /** The sapling's grower, when the kit owns one. */
    public final Optional<TreeGrower> grower;

    private WoodSet(Builder b, DeferredRegister.Blocks blocks, DeferredRegister.Items itemsReg) {
        this.name = b.name;
        // A set type and wood type registered under the same name each time make the constructor
        // usable once per name.
        this.setType = BlockSetType.register(new BlockSetType("primitivecraft:" + b.name));
        this.woodType = WoodType.register(new WoodType("primitivecraft:" + b.name, setType));

        // Spruce is the benchmark; colours and names come from the builder.
        MapColor pc = b.plankColor;
        MapColor bc = b.barkColor;

        // Log ends, on the Y axis, show the plank colour on maps; the sides show the bark colour.
        this.log = blocks.registerBlock(b.name + "_log", RotatedPillarBlock::new, () -> copy(Blocks.SPRUCE_LOG)
                .mapColor(s -> s.getValue(RotatedPillarBlock.AXIS) == Direction.Axis.Y ? pc : bc));
        this.wood = blocks.registerBlock(b.name + "_wood", RotatedPillarBlock::new, () -> copy(Blocks.SPRUCE_WOOD).mapColor(bc));
        this.strippedLog = blocks.registerBlock("stripped_" + b.name + "_log", RotatedPillarBlock::new,
                () -> copy(Blocks.STRIPPED_SPRUCE_LOG).mapColor(pc));
        this.strippedWood = blocks.registerBlock("stripped_" + b.name + "_wood", RotatedPillarBlock::new,
                () -> copy(Blocks.STRIPPED_SPRUCE_WOOD).mapColor(pc));
        this.planks = blocks.registerBlock(b.name + "_planks", Block::new, () -> copy(Blocks.SPRUCE_PLANKS).mapColor(pc));
        this.slab = blocks.registerBlock(b.name + "_slab", SlabBlock::new, () -> copy(Blocks.SPRUCE_SLAB).mapColor(pc));
        // Stairs read planks.get() only when the block is built, after planks is registered, so
        // the lambda must not run any earlier.
        this.stairs = blocks.registerBlock(b.name + "_stairs",
                props -> new StairBlock(planks.get().defaultBlockState(), props),
                () -> copy(Blocks.SPRUCE_STAIRS).mapColor(pc));
        this.fence = blocks.registerBlock(b.name + "_fence", FenceBlock::new, () -> copy(Blocks.SPRUCE_FENCE).mapColor(pc));
        this.fenceGate = blocks.registerBlock(b.name + "_fence_gate", props -> new FenceGateBlock(woodType, props),
                () -> copy(Blocks.SPRUCE_FENCE_GATE).mapColor(pc));
        this.door = blocks.registerBlock(b.name + "_door", props -> new DoorBlock(setType, props),
                () -> copy(Blocks.SPRUCE_DOOR).mapColor(pc));
        this.trapdoor = blocks.registerBlock(b.name + "_trapdoor", props -> new TrapDoorBlock(setType, props),
                () -> copy(Blocks.SPRUCE_TRAPDOOR).mapColor(pc));
        // The button keeps spruce's map colour; 30 is passed as the button's press duration.
        this.button = blocks.registerBlock(b.name + "_button", props -> new ButtonBlock(setType, 30, props),
                () -> copy(Blocks.SPRUCE_BUTTON));
        this.pressurePlate = blocks.registerBlock(b.name + "_pressure_plate",
                props -> new PressurePlateBlock(setType, props),
                () -> copy(Blocks.SPRUCE_PRESSURE_PLATE).mapColor(pc));
        // The branch is spruce wood without occlusion and with forceSolidOff, so it neither hides
        // the faces next to it nor counts as solid.
        this.branch = blocks.registerBlock(b.name + "_branch", BranchBlock::new,
                () -> copy(Blocks.SPRUCE_WOOD).mapColor(bc).noOcclusion().forceSolidOff());

        // The leaf: the builder's, else a particle-only one of the kit's own.
        if (b.leaves != null) {
            // A builder-supplied leaf is used as-is and gets no item here; its owner registers
            // that.
            this.leaves = b.leaves;
        } else {
            int color = b.leafParticle;
            this.leaves = blocks.registerBlock(b.name + "_leaves",
                    props -> new UntintedParticleLeavesBlock(0.01F,
                            ColorParticleOption.create(ParticleTypes.TINTED_LEAVES, color), props),
                    () -> copy(Blocks.SPRUCE_LEAVES));
        }

        // The sapling: the builder's, else a kit grower reading the configured features
        // <name> and, for a giant sapling, <name>_giant as the mega tree.
        if (b.sapling != null) {
            this.sapling = b.sapling;
            this.grower = Optional.empty();
        } else {
            // A giant grower holds the <name>_giant mega feature next to the normal <name>
            // feature; both keys must exist as configured features.
            TreeGrower g = new TreeGrower("primitivecraft_" + b.name,
                    b.giant ? Optional.of(feature(b.name + "_giant")) : Optional.empty(),
                    Optional.of(feature(b.name)), Optional.empty());
            this.grower = Optional.of(g);
            this.sapling = blocks.registerBlock(b.name + "_sapling",
                    props -> new SaplingBlock(g, props), () -> copy(Blocks.SPRUCE_SAPLING));
        }

        // Items for every block we registered; the door gets a double-high item.
        for (var blockEntry : List.<DeferredBlock<? extends Block>>of(log, wood, strippedLog, strippedWood,
                planks, stairs, slab, fence, fenceGate, trapdoor, button, pressurePlate, branch)) {
            String id = blockEntry.getId().getPath();
            items.put(id, itemsReg.registerItem(id,
                    props -> new BlockItem(blockEntry.get(), props), props -> props.useBlockDescriptionPrefix()));
        }
        // The door is kept out of the loop so that it gets a DoubleHighBlockItem.
        String doorId = door.getId().getPath();
        items.put(doorId, itemsReg.registerItem(doorId,
                props -> new DoubleHighBlockItem(door.get(), props), props -> props.useBlockDescriptionPrefix()));
        if (b.leaves == null) {
            items.put(b.name + "_leaves", itemsReg.registerItem(b.name + "_leaves",
                    props -> new BlockItem(leaves.get(), props), props -> props.useBlockDescriptionPrefix()));
        }
        if (b.sapling == null) {
            items.put(b.name + "_sapling", itemsReg.registerItem(b.name + "_sapling",
                    props -> new BlockItem(sapling.get(), props), props -> props.useBlockDescriptionPrefix()));
        }

        // Every built set is recorded in construction order for all().
        ALL.add(this);
    }

    /** The one true way to start a block's properties: from vanilla, so nothing is typed. */
    private static BlockBehaviour.Properties copy(Block vanilla) {
        return BlockBehaviour.Properties.ofFullCopy(vanilla);
    }

    private static ResourceKey<ConfiguredFeature<?, ?>> feature(String path) {
        return ResourceKey.create(Registries.CONFIGURED_FEATURE, PrimitiveCraft.id(path));
    }

    /** Every wood set built so far. */
    public static List<WoodSet> all() {
        // Callers get a read-only view and cannot add or remove sets.
        return Collections.unmodifiableList(ALL);
    }

    /** The set's log-like blocks, including the branch. */
    List<Block> logLike() {
        // The branch counts as log-like here, to match its place in the log tag.
        return List.of(log.get(), wood.get(), strippedLog.get(), strippedWood.get(), branch.get());
    }

    /** The set's plank-like blocks: planks, slab, stairs, fence and fence gate. */
    List<Block> plankLike() {
        return List.of(planks.get(), slab.get(), stairs.get(), fence.get(), fenceGate.get());
    }

    /** See the class doc — for modders with a register of their own. */
    public static Builder builder(String name, MapColor plankColor, MapColor barkColor) {
        return new Builder(name, plankColor, barkColor);
    }

    /** Fluent builder — only names, colours and tree choices; block numbers pass through from vanilla. */
    public static final class Builder {
        private final String name;
        private final MapColor plankColor;
        private final MapColor barkColor;
        private Supplier<? extends Block> leaves;
        private Supplier<? extends Block> sapling;
        /**
         * Default particle colour in ARGB; the top byte is alpha.
         */
        private int leafParticle = 0xFF5E7A3A;
        private boolean giant;

        private Builder(String name, MapColor plankColor, MapColor barkColor) {
            this.name = name;
            this.plankColor = plankColor;
            this.barkColor = barkColor;
        }

        /** Use these leaves instead of the kit's particle-only default. */
        public Builder leaves(Supplier<? extends Block> leaves) {
            this.leaves = leaves;
            return this;
        }

        /** Use this sapling instead of the kit's own grower. */
        public Builder sapling(Supplier<? extends Block> sapling) {
            this.sapling = sapling;
            return this;
        }

        /** Colour of the kit's default leaves' particles. */
        public Builder leafParticle(int argb) {
            this.leafParticle = argb;
            return this;
        }

        /** Also grow {@code <name>_giant} as the sapling's mega tree (kit grower only). */
        public Builder giantSapling() {
            this.giant = true;
            return this;
        }

        /**
         * Each call registers a full set of blocks and items, so call it only once per name and
         * register.
         */
        public WoodSet build(DeferredRegister.Blocks blocks, DeferredRegister.Items items) {
            return new WoodSet(this, blocks, items);
        }
    }
}
