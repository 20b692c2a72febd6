/*
 * Defines three game tests for the r10 core and registers them through a shared test kit.
 * bootstrap adds each test to the kit and then attaches the kit's register method to the mod event
 * bus. The wood test compares every larch block with its spruce counterpart property by property,
 * then checks the branch tags, the log-to-planks recipe and axe stripping. The crown test places
 * six configured tree features in a grid, counts logs and leaves over the whole span, clears the
 * area, then fails if any non-persistent leaf sits at distance 7 or more. The atmosphere test
 * reads frozen river's sky colour attribute and compares its low 24 bits with a constant.
 */
package com.weltatix.primitivecraft.world.r10.core;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.bus.api.IEventBus;

/**
 * Game tests for the shared core: larch wood matches spruce, the tree kit's crowns never decay,
 * and the atmosphere reaches vanilla biomes.
 */
public final class R10CoreGameTests {

    /**
     * One kit instance under the name "r10_core" collects all three tests below.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r10_core");

    /** The demo trees the crown test grows. */
    public static final List<String> DEMO_TREES = List.of("larch_giant", "r10_demo_scale_tree",
            "r10_demo_tree_fern", "r10_demo_coppice", "r10_demo_cypress", "r10_demo_template_tree");

    /** frozen_river's sky colour (0xB7C8DB). */
    public static final int FROZEN_RIVER_SKY = 0xB7C8DB;

    static void bootstrap(IEventBus modBus) {
        TESTS.add("r10_larch_wood_equals_spruce", 60, 0, R10CoreGameTests::woodEqualsSpruce);
        TESTS.add("r10_tree_kit_crowns_never_decay", 100, 24, R10CoreGameTests::treesKeepCrowns);
        TESTS.add("r10_atmosphere_reaches_vanilla_biomes", 40, 0, R10CoreGameTests::atmosphere);
        // The adds above run before the listener is attached, so the kit already holds all three
        // tests when the bus calls register.
        modBus.addListener(TESTS::register);
    }

    /**
     * "Matches the corresponding vanilla block" — every block of the set, checked against
     * spruce: hardness, blast resistance, sound type, flammability, spread chances, the burn
     * duration of its item, and every tag membership (log / plank / wood families).
     */
    private static void woodEqualsSpruce(GameTestHelper helper) {
        WoodSet w = ModR10Core.LARCH;
        var level = helper.getLevel();

        // Each row is {ours, spruce}; a block missing from this table is not checked at all, so a
        // new block in the set needs a row here.
        Block[][] pairs = {
                { w.log.get(), Blocks.SPRUCE_LOG },
                { w.wood.get(), Blocks.SPRUCE_WOOD },
                { w.strippedLog.get(), Blocks.STRIPPED_SPRUCE_LOG },
                { w.strippedWood.get(), Blocks.STRIPPED_SPRUCE_WOOD },
                { w.planks.get(), Blocks.SPRUCE_PLANKS },
                { w.slab.get(), Blocks.SPRUCE_SLAB },
                { w.stairs.get(), Blocks.SPRUCE_STAIRS },
                { w.fence.get(), Blocks.SPRUCE_FENCE },
                { w.fenceGate.get(), Blocks.SPRUCE_FENCE_GATE },
                { w.door.get(), Blocks.SPRUCE_DOOR },
                { w.trapdoor.get(), Blocks.SPRUCE_TRAPDOOR },
                { w.button.get(), Blocks.SPRUCE_BUTTON },
                { w.pressurePlate.get(), Blocks.SPRUCE_PRESSURE_PLATE },
        };
        // The flammability and spread queries below use this position and face for both blocks, so
        // only the block itself differs; nothing is placed here for those checks.
        var at = helper.absolutePos(new BlockPos(4, 1, 4));
        for (var pair : pairs) {
            var ours = pair[0];
            var vanilla = pair[1];
            var what = ours + " vs " + vanilla;
            helper.assertValueEqual(ours.defaultDestroyTime(), vanilla.defaultDestroyTime(), "hardness " + what);
            helper.assertValueEqual(ours.getExplosionResistance(), vanilla.getExplosionResistance(),
                    "blast resistance " + what);
            // Sound types are compared by reference, which passes for a type copied from spruce
            // but would fail for a separate instance with equal values.
            helper.assertTrue(ours.defaultBlockState().getSoundType() == vanilla.defaultBlockState().getSoundType(),
                    "sound " + what);
            helper.assertValueEqual(ours.defaultBlockState().getFlammability(level, at, Direction.UP),
                    vanilla.defaultBlockState().getFlammability(level, at, Direction.UP), "flammability " + what);
            helper.assertValueEqual(ours.defaultBlockState().getFireSpreadSpeed(level, at, Direction.UP),
                    vanilla.defaultBlockState().getFireSpreadSpeed(level, at, Direction.UP), "fire spread " + what);
            // An ItemStack built from a Block uses that block's item, so this compares the burn
            // times of the two block items.
            helper.assertValueEqual(level.fuelValues().burnDuration(new ItemStack(ours)),
                    level.fuelValues().burnDuration(new ItemStack(vanilla)), "fuel " + what);
            // Membership must match, not merely exist: spruce planks are in #planks, so larch
            // planks must be too; the spruce log is not, so the larch log must not be either.
            for (TagKey<Block> tag : List.of(BlockTags.LOGS_THAT_BURN, BlockTags.PLANKS,
                    BlockTags.WOODEN_SLABS, BlockTags.WOODEN_STAIRS, BlockTags.WOODEN_FENCES,
                    BlockTags.FENCE_GATES, BlockTags.WOODEN_DOORS, BlockTags.WOODEN_TRAPDOORS,
                    BlockTags.WOODEN_BUTTONS, BlockTags.WOODEN_PRESSURE_PLATES, BlockTags.MINEABLE_WITH_AXE)) {
                helper.assertValueEqual(ours.defaultBlockState().is(tag), vanilla.defaultBlockState().is(tag),
                        what + " in #" + tag.location());
            }
            // Same check for item tags; the axe-mineable tag is a block-only tag, so it appears
            // only in the list above.
            for (TagKey<Item> tag : List.of(ItemTags.LOGS_THAT_BURN, ItemTags.PLANKS, ItemTags.WOODEN_SLABS,
                    ItemTags.WOODEN_STAIRS, ItemTags.WOODEN_FENCES, ItemTags.FENCE_GATES, ItemTags.WOODEN_DOORS,
                    ItemTags.WOODEN_TRAPDOORS, ItemTags.WOODEN_BUTTONS, ItemTags.WOODEN_PRESSURE_PLATES)) {
                helper.assertValueEqual(new ItemStack(ours).is(tag), new ItemStack(vanilla).is(tag),
                        what + " item in #" + tag.location());
            }
        }

        // The branch counts as a log and keeps nearby leaves from decaying.
        helper.assertTrue(w.branch.get().defaultBlockState().is(BlockTags.LOGS)
                && w.branch.get().defaultBlockState().is(BlockTags.PREVENTS_NEARBY_LEAF_DECAY),
                "the branch block holds leaves like a log");

        // Crafting: log -> 4 planks, through the registered recipe.
        var recipe = level.recipeAccess().getRecipeFor(RecipeType.CRAFTING,
                CraftingInput.of(1, 1, List.of(new ItemStack(w.log.get()))), level);
        // assertTrue throws on failure, so the get() on the next line never runs on an empty
        // result.
        helper.assertTrue(recipe.isPresent(), "larch log -> planks recipe");
        // The recipe is assembled from a fresh one-log input, and the result must be exactly 4
        // larch planks.
        var planks = recipe.get().value().assemble(CraftingInput.of(1, 1, List.of(new ItemStack(w.log.get()))));
        helper.assertTrue(planks.is(w.planks.asItem()) && planks.getCount() == 4,
                "4 larch planks from a log, got " + planks);

        // Stripping: an axe strips the log (keeping its axis).
        BlockPos logPos = new BlockPos(4, 1, 4);
        // Axis X is set because the default axis is Y; only a non-default axis shows whether
        // stripping keeps it.
        helper.setBlock(logPos, w.log.get().defaultBlockState()
                .setValue(BlockStateProperties.AXIS, Direction.Axis.X));
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        // A survival mock player holding an iron axe uses the block, which drives the normal
        // stripping path; the result is then read back from the world.
        helper.useBlock(logPos, player);
        var stripped = helper.getBlockState(logPos);
        helper.assertTrue(stripped.is(w.strippedLog.get()) && stripped.getValue(BlockStateProperties.AXIS) == Direction.Axis.X,
                "an axe strips a larch log (axis kept), got " + stripped);
        // The log spot is reset to air so the structure is left as it was found.
        helper.setBlock(logPos, Blocks.AIR);
        helper.succeed();
    }

    /**
     * The whole feature kit grows and not one leaf is left to decay.
     */
    private static void treesKeepCrowns(GameTestHelper helper) {
        var level = helper.getLevel();
        var features = level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE);

        // Where each demo tree grows, relative to the structure: two rows of three.
        int[][] cells = { { -12, -8 }, { 4, -8 }, { 20, -8 }, { -12, 16 }, { 4, 16 }, { 20, 16 } };
        // Index i reads both DEMO_TREES and cells, so each tree needs a matching cell; both hold
        // six entries.
        for (int i = 0; i < DEMO_TREES.size(); i++) {
            var id = DEMO_TREES.get(i);
            var feature = features.getValue(PrimitiveCraft.id(id));
            // A missing feature fails here, before place() could be called on null.
            helper.assertTrue(feature != null, "configured feature primitivecraft:" + id);
            var abs = helper.absolutePos(new BlockPos(cells[i][0], 1, cells[i][1]));
            // A 6×6 dirt patch under each tree.
            for (BlockPos p : BlockPos.betweenClosed(abs.offset(-2, -1, -2), abs.offset(3, -1, 3))) {
                // Offsets -2 to +3 inclusive give 6 blocks per side, one block below the tree
                // base; only clients are updated, so no neighbour updates run.
                level.setBlock(p, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            boolean placed = false;
            // place() can return false on a given random roll, so up to 8 attempts are made,
            // stopping at the first success.
            for (int attempt = 0; attempt < 8 && !placed; attempt++) {
                placed = feature.place(level, level.getChunkSource().getGenerator(),
                        level.getRandom(), abs);
            }
            helper.assertTrue(placed, "primitivecraft:" + id + " grew");
        }

        // Count wood and leaves over the whole span; a non-persistent leaf at distance 7
        // is one left to decay.
        var lo = helper.absolutePos(new BlockPos(-22, 0, -18));
        // Cells span x -12..20 and z -8..16, and the dirt patches reach 2 to 3 blocks further, so
        // this box leaves a margin around every tree and runs 45 blocks high.
        var hi = helper.absolutePos(new BlockPos(30, 44, 26));
        int leaves = 0;
        int decaying = 0;
        int wood = 0;
        // betweenClosed is inclusive: 53 × 45 × 45 = 107,325 positions are scanned.
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            var state = level.getBlockState(p);
            // Logs are checked first; a leaf is counted only if it has both DISTANCE and
            // PERSISTENT, so leaves without those properties are ignored.
            if (state.is(BlockTags.LOGS)) {
                wood++;
            } else if (state.is(BlockTags.LEAVES)
                    && state.hasProperty(BlockStateProperties.DISTANCE)
                    && state.hasProperty(BlockStateProperties.PERSISTENT)) {
                leaves++;
                // Distance 7 is the largest value, meaning no log is in reach; a non-persistent
                // leaf there would decay.
                if (state.getValue(BlockStateProperties.DISTANCE) >= 7
                        && !state.getValue(BlockStateProperties.PERSISTENT)) {
                    decaying++;
                }
            }
        }
        // Clear the grid (but not the structure's own marked floor) so reruns stay repeatable.
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            // The 9×9 floor at relative y 0 is kept; everything else that is not already air is
            // set to air.
            var rel = helper.relativePos(p);
            boolean marked = rel.getX() >= 0 && rel.getX() <= 8
                    && rel.getZ() >= 0 && rel.getZ() <= 8 && rel.getY() == 0;
            if (!marked && !level.getBlockState(p).isAir()) {
                // Clearing runs before the assertions, so a failed check still leaves the area
                // cleared for the next run.
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        // The totals are compared with a floor of over 100 each, which catches trees that grew as
        // bare stubs.
        helper.assertTrue(wood > 100 && leaves > 100,
                DEMO_TREES.size() + " trees: " + wood + " wood, " + leaves + " leaves");
        helper.assertValueEqual(decaying, 0, "leaves left to decay among " + leaves);
        helper.succeed();
    }

    /**
     * The atmosphere reaches vanilla biomes: the frozen river carries our sky colour.
     */
    private static void atmosphere(GameTestHelper helper) {
        Biome frozenRiver = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME)
                .getValueOrThrow(Biomes.FROZEN_RIVER);
        var entry = frozenRiver.getAttributes().get(EnvironmentAttributes.SKY_COLOR);
        helper.assertTrue(entry != null, "frozen river has a sky colour attribute");
        // The entry's modifier is applied to an input of 0, and the mask drops the alpha byte, so
        // for example 0xFFB7C8DB becomes 0xB7C8DB.
        int sky = entry.applyModifier(0) & 0xFFFFFF;
        helper.assertValueEqual(sky, FROZEN_RIVER_SKY, "frozen river sky (ours)");
        // The biome's fog colour is still there.
        helper.assertTrue(frozenRiver.getAttributes().contains(EnvironmentAttributes.FOG_COLOR),
                "frozen river keeps a fog colour");
        helper.succeed();
    }

    /**
     * The class holds only static members, so it is never instantiated.
     */
    private R10CoreGameTests() {
    }
}
