/*
 * Registers three game tests on a shared WildsTestKit.Tests holder and runs them against the live
 * level. One compares each dawn redwood block with its spruce counterpart. One grows the giant
 * tree features on dirt patches and measures them. One places a snag and a windthrow, then
 * inspects several biomes' feature lists. The world tests lay their own dirt floors at
 * test-relative spots and place configured features by id with a few retries. They then count
 * blocks in a box around each, clear the area, and assert on the counts.
 */
package com.weltatix.primitivecraft.world.r10.taiga;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.bus.api.IEventBus;

/**
 * Game tests for the taiga worldgen: the dawn redwood wood set, the giant trees, dead wood and the
 * biome feature lists.
 */
public final class TaigaGameTests {
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r10_taiga");

    /** The giant tree features grown by the crown test. */
    public static final List<String> GIANTS = List.of("metasequoia_giant", "taiga_metasequoia_giant_rust", "metasequoia");

    private TaigaGameTests() {
    }

    /**
     * Queues the three tests on the kit, then subscribes the kit's register method to the mod
     * event bus.
     */
    static void bootstrap(IEventBus modBus) {
        TESTS.add("taiga_dawn_redwood_equals_spruce", 60, 0, TaigaGameTests::woodEqualsSpruce);
        TESTS.add("taiga_giants_keep_crowns", 100, 24, TaigaGameTests::giants);
        TESTS.add("taiga_dead_wood_and_feature_lists", 100, 24, TaigaGameTests::deadWood);
        modBus.addListener(TESTS::register);
    }

    // Every dawn redwood block must match its spruce counterpart in properties, tags, fuel and recipe.
    private static void woodEqualsSpruce(GameTestHelper helper) {
        // w is the dawn redwood wood set. Each row of pairs puts one of its blocks beside the
        // spruce block it must match, and the rust leaves are also checked against spruce leaves.
        var w = ModR10Taiga.METASEQUOIA;
        var level = helper.getLevel();
        Block[][] pairs = new Block[][]{
                {w.log.get(), Blocks.SPRUCE_LOG},
                {w.wood.get(), Blocks.SPRUCE_WOOD},
                {w.strippedLog.get(), Blocks.STRIPPED_SPRUCE_LOG},
                {w.strippedWood.get(), Blocks.STRIPPED_SPRUCE_WOOD},
                {w.planks.get(), Blocks.SPRUCE_PLANKS},
                {w.slab.get(), Blocks.SPRUCE_SLAB},
                {w.stairs.get(), Blocks.SPRUCE_STAIRS},
                {w.fence.get(), Blocks.SPRUCE_FENCE},
                {w.fenceGate.get(), Blocks.SPRUCE_FENCE_GATE},
                {w.door.get(), Blocks.SPRUCE_DOOR},
                {w.trapdoor.get(), Blocks.SPRUCE_TRAPDOOR},
                {w.button.get(), Blocks.SPRUCE_BUTTON},
                {w.pressurePlate.get(), Blocks.SPRUCE_PRESSURE_PLATE},
                {w.leaves.get(), Blocks.SPRUCE_LEAVES},
                {ModR10Taiga.METASEQUOIA_RUST_LEAVES.get(), Blocks.SPRUCE_LEAVES},
                {w.sapling.get(), Blocks.SPRUCE_SAPLING},
        };
        // A fixed spot inside the test area, used only as the position argument of the
        // flammability and fire-spread queries.
        var at = helper.absolutePos(new net.minecraft.core.BlockPos(4, 1, 4));
        for (Block[] pair : pairs) {
            Block ours = pair[0];
            Block spruce = pair[1];
            String what = ours + " vs " + spruce;
            helper.assertValueEqual(ours.defaultDestroyTime(), spruce.defaultDestroyTime(),
                    "hardness " + what);
            helper.assertValueEqual(ours.getExplosionResistance(), spruce.getExplosionResistance(),
                    "blast resistance " + what);
            // Sound types are compared by identity, so both blocks must return the same SoundType
            // object.
            helper.assertTrue(ours.defaultBlockState().getSoundType() == spruce.defaultBlockState().getSoundType(),
                    "sound " + what);
            helper.assertValueEqual(ours.defaultBlockState().getFlammability(level, at, Direction.UP),
                    spruce.defaultBlockState().getFlammability(level, at, Direction.UP),
                    "flammability " + what);
            helper.assertValueEqual(ours.defaultBlockState().getFireSpreadSpeed(level, at, Direction.UP),
                    spruce.defaultBlockState().getFireSpreadSpeed(level, at, Direction.UP),
                    "fire spread " + what);
            // Burn time is read from the level's fuel table for a one-item stack of each block.
            helper.assertValueEqual(level.fuelValues().burnDuration(new ItemStack(ours)),
                    level.fuelValues().burnDuration(new ItemStack(spruce)), "fuel " + what);
            for (net.minecraft.tags.TagKey<Block> tag : List.of(
                    net.minecraft.tags.BlockTags.LOGS_THAT_BURN, net.minecraft.tags.BlockTags.PLANKS,
                    net.minecraft.tags.BlockTags.WOODEN_SLABS, net.minecraft.tags.BlockTags.WOODEN_STAIRS,
                    net.minecraft.tags.BlockTags.WOODEN_FENCES, net.minecraft.tags.BlockTags.FENCE_GATES,
                    net.minecraft.tags.BlockTags.WOODEN_DOORS, net.minecraft.tags.BlockTags.WOODEN_TRAPDOORS,
                    net.minecraft.tags.BlockTags.WOODEN_BUTTONS,
                    net.minecraft.tags.BlockTags.WOODEN_PRESSURE_PLATES,
                    net.minecraft.tags.BlockTags.MINEABLE_WITH_AXE,
                    net.minecraft.tags.BlockTags.LEAVES, net.minecraft.tags.BlockTags.SAPLINGS)) {
                // Equality, not membership, is asserted: a block passes any tag that it and spruce
                // both lack, so one list serves logs, planks, leaves and the rest.
                helper.assertValueEqual(ours.defaultBlockState().is(tag),
                        spruce.defaultBlockState().is(tag),
                        what + " in #" + tag.location());
            }
            // This item list leaves out the axe, button and pressure-plate tags that are checked
            // on blocks.
            for (net.minecraft.tags.TagKey<Item> tag : List.of(
                    net.minecraft.tags.ItemTags.LOGS_THAT_BURN, net.minecraft.tags.ItemTags.PLANKS,
                    net.minecraft.tags.ItemTags.WOODEN_SLABS, net.minecraft.tags.ItemTags.WOODEN_STAIRS,
                    net.minecraft.tags.ItemTags.WOODEN_FENCES, net.minecraft.tags.ItemTags.FENCE_GATES,
                    net.minecraft.tags.ItemTags.WOODEN_DOORS, net.minecraft.tags.ItemTags.WOODEN_TRAPDOORS,
                    net.minecraft.tags.ItemTags.LEAVES, net.minecraft.tags.ItemTags.SAPLINGS)) {
                helper.assertValueEqual(new ItemStack(ours).is(tag),
                        new ItemStack(spruce).is(tag), what + " item in #" + tag.location());
            }
        }
        // the crafting result too: 4 planks per log
        var recipe = level.recipeAccess().getRecipeFor(net.minecraft.world.item.crafting.RecipeType.CRAFTING,
                net.minecraft.world.item.crafting.CraftingInput.of(1, 1,
                        List.of(new ItemStack(w.log.get()))), level);
        helper.assertTrue(recipe.isPresent(), "dawn redwood log -> planks recipe");
        // The first crafting recipe matching a one-by-one grid with a single log is assembled from
        // that same input. It must yield exactly four planks of this set, not spruce planks.
        var planks = recipe.get().value().assemble(net.minecraft.world.item.crafting.CraftingInput.of(1, 1,
                List.of(new ItemStack(w.log.get()))));
        helper.assertTrue(planks.is(w.planks.get().asItem()) && planks.getCount() == 4,
                "4 dawn redwood planks from a log, got " + planks);
        helper.succeed();
    }

    // The giants, each grown on its own dirt patch, then measured.
    private static void giants(GameTestHelper helper) {
        var level = helper.getLevel();
        var features = level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.CONFIGURED_FEATURE);
        // one spot per giant; a placement may fail, so each is retried a few times
        int[][] spots = new int[][]{{-10, -12}, {20, -12}, {4, 20}};
        int wood = 0, leaves = 0, decaying = 0, branches = 0, reach = 0, tallest = 0;
        // GIANTS and spots are read by the same index, so the list needs one spot per entry. The
        // spots sit far enough apart that the 28-wide scan boxes around them do not overlap, so no
        // block is counted twice.
        for (int i = 0; i < GIANTS.size(); i++) {
            String id = GIANTS.get(i);
            // Looked up by identifier in the configured feature registry; a missing entry fails at
            // the next assertion before the null is used.
            var feature = features.getValue(PrimitiveCraft.id(id));
            helper.assertTrue(feature != null, "configured feature primitivecraft:" + id);
            var at = helper.absolutePos(new BlockPos(spots[i][0], 1, spots[i][1]));
            // A 14 by 14 dirt layer one below the origin, running from -6 to +7, gives the tree
            // ground to grow on.
            for (BlockPos p : BlockPos.betweenClosed(at.offset(-6, -1, -6), at.offset(7, -1, 7))) {
                level.setBlock(p, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            boolean ok = false;
            // Up to eight tries with the level's own random source; the loop ends at the first
            // success.
            for (int attempt = 0; attempt < 8 && !ok; attempt++) {
                ok = feature.place(level, level.getChunkSource().getGenerator(), level.getRandom(), at);
            }
            helper.assertTrue(ok, "primitivecraft:" + id + " grew");
            // Scans 28 by 28 columns, 49 blocks high from the origin's level, around this giant.
            for (BlockPos p : BlockPos.betweenClosed(at.offset(-13, 0, -13), at.offset(14, 48, 14))) {
                BlockState s = level.getBlockState(p);
                if (s.is(net.minecraft.tags.BlockTags.LOGS)) {
                    wood++;
                    // Height counts the origin layer as 1, so a log 25 above the origin gives 26.
                    tallest = Math.max(tallest, p.getY() - at.getY() + 1);
                    // Branch blocks are counted only when they are also in the logs tag, because
                    // this check sits inside the log branch.
                    if (s.getBlock() instanceof com.weltatix.primitivecraft.world.r10.core.BranchBlock) {
                        branches++;
                    }
                } else if (s.is(net.minecraft.tags.BlockTags.LEAVES)
                        && s.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.DISTANCE)) {
                    // Leaves lacking a DISTANCE property are not counted at all.
                    leaves++;
                    // Reach is the larger of the x and z offsets from the origin, so it is a
                    // square measure, not a circle.
                    reach = Math.max(reach, Math.max(Math.abs(p.getX() - at.getX()), Math.abs(p.getZ() - at.getZ())));
                    // persistent leaves never decay; every other leaf must be connected
                    if (s.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.DISTANCE) >= 7
                            && !s.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.PERSISTENT)) {
                        decaying++;
                    }
                }
            }
        }
        // The area is cleared before any count is asserted, since a failing assertion throws and
        // would leave the trees standing. The box covers every scan box and dirt patch, and clear
        // keeps only the arena floor.
        clear(helper, new BlockPos(-24, 0, -26), new BlockPos(34, 50, 36));
        // wood, leaves and branches are totals over all three giants, while tallest and reach are
        // maxima over any one of them.
        helper.assertTrue(wood > 150 && leaves > 300,
                GIANTS.size() + " trees: " + wood + " wood, " + leaves + " leaves");
        helper.assertTrue(branches > 20, "real limbs of branch blocks, found " + branches);
        helper.assertTrue(tallest >= 26, "the giant stands at least 26 tall, got " + tallest);
        helper.assertTrue(reach <= 13, "crown radius at most 12 from the trunk (13 from a 2x2 corner), got " + reach);
        helper.assertValueEqual(decaying, 0, "leaves left to decay among " + leaves);

        helper.succeed();
    }

    // Snag and windthrow shapes, then the taiga biome feature lists.
    private static void deadWood(GameTestHelper helper) {
        var level = helper.getLevel();
        var features = level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.CONFIGURED_FEATURE);
        // each feature on its own dirt floor
        var snagAt = helper.absolutePos(new BlockPos(-12, 1, -12));
        var fallAt = helper.absolutePos(new BlockPos(18, 1, 16));
        // Each feature gets a 23 by 23 dirt floor one below its origin. The two floors and the
        // later scan boxes are far enough apart not to overlap.
        for (var at : List.of(snagAt, fallAt)) {
            for (BlockPos p : BlockPos.betweenClosed(at.offset(-11, -1, -11), at.offset(11, -1, 11))) {
                level.setBlock(p, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        place(helper, features.getValue(PrimitiveCraft.id("taiga_snag_spruce")), snagAt, "taiga_snag_spruce");
        place(helper, features.getValue(PrimitiveCraft.id("taiga_windthrow_spruce")), fallAt, "taiga_windthrow_spruce");
        int bark = 0, bare = 0, leaves = 0, twigs = 0, top = 0;
        // The snag box is 13 by 13 and 25 high from the origin level. bark counts plain spruce
        // logs and bare counts stripped ones.
        for (BlockPos p : BlockPos.betweenClosed(snagAt.offset(-6, 0, -6), snagAt.offset(6, 24, 6))) {
            BlockState s = level.getBlockState(p);
            bark += s.is(Blocks.SPRUCE_LOG) ? 1 : 0;
            bare += s.is(Blocks.STRIPPED_SPRUCE_LOG) ? 1 : 0;
            leaves += s.is(net.minecraft.tags.BlockTags.LEAVES) ? 1 : 0;
            if (s.getBlock() instanceof com.weltatix.primitivecraft.world.r10.core.BranchBlock) {
                twigs++;
            }
            if (s.is(net.minecraft.tags.BlockTags.LOGS)) {
                // Counted from the origin layer as 1, as in the giants test.
                top = Math.max(top, p.getY() - snagAt.getY() + 1);
            }
        }
        int lying = 0, plate = 0;
        // The windthrow box spans 31 by 31 and 9 high.
        for (BlockPos p : BlockPos.betweenClosed(fallAt.offset(-15, 0, -15), fallAt.offset(15, 8, 15))) {
            BlockState s = level.getBlockState(p);
            // Only upright spruce logs are excluded; logs on the x or z axis count as lying.
            if (s.is(Blocks.SPRUCE_LOG) && s.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS).isHorizontal()) {
                lying++;
            }
            // Dirt-type blocks in the first layer above the floor are not counted; only those from
            // the second layer up count toward the plate.
            if (p.getY() > fallAt.getY() && (s.is(Blocks.ROOTED_DIRT) || s.is(Blocks.COARSE_DIRT) || s.is(Blocks.DIRT))) {
                plate++;
            }
        }
        // As in giants, the area is cleared before the assertions. The box covers both dirt floors
        // except where clear keeps the arena floor.
        clear(helper, new BlockPos(-24, 0, -24), new BlockPos(34, 26, 34));
        helper.assertTrue(bark > 0 && bark + bare >= 2,
                "the snag keeps some bark: " + bark + " bark, " + bare + " bare");
        helper.assertValueEqual(leaves, 0, "a snag has no leaves");
        // A snag under 6 tall passes with no twigs. At 6 or more it needs at least two branch
        // blocks, so top 8 with 1 twig fails.
        helper.assertTrue(top < 6 || twigs >= 2,
                "a tall dead spruce keeps dead twigs: " + twigs + " on a snag " + top + " tall");
        helper.assertTrue(lying >= 4, "the windthrow trunk lies along the ground: " + lying + " horizontal logs");
        helper.assertTrue(plate >= 6, "the windthrow root plate stands on edge: " + plate + " earth blocks above the ground");
        // every checked biome carries the forest floor and a snag step, and none keeps the replaced features
        Registry<net.minecraft.world.level.biome.Biome> biomes =
                level.registryAccess().lookupOrThrow(Registries.BIOME);
        // Four vanilla taiga biomes plus this mod's boreal_grove; each must resolve, or
        // getValueOrThrow ends the test.
        for (var key : List.of(Biomes.TAIGA, Biomes.SNOWY_TAIGA, Biomes.OLD_GROWTH_SPRUCE_TAIGA,
                Biomes.OLD_GROWTH_PINE_TAIGA, ResourceKey.create(Registries.BIOME, PrimitiveCraft.id("boreal_grove")))) {
            var biome = biomes.getValueOrThrow(key);
            var steps = biome.getGenerationSettings().features();
            helper.assertTrue(has(steps, PrimitiveCraft.id("taiga_floor")), key + " has the painted forest floor");
            // Any one of the three snag features is enough.
            helper.assertTrue(has(steps, PrimitiveCraft.id("taiga_snags_ancient"))
                    || has(steps, PrimitiveCraft.id("taiga_snags_giant"))
                    || has(steps, PrimitiveCraft.id("taiga_snags_boreal")), key + " has real snags");
            for (String gone : List.of("snag_spruce", "snag_birch", "ancient_spruce")) {
                helper.assertFalse(has(steps, PrimitiveCraft.id(gone)),
                        key + " still has the round-5 primitivecraft:" + gone);
            }
            // the replaced vanilla plantings are gone
            for (String gone : List.of("trees_taiga", "trees_old_growth_spruce_taiga",
                    "trees_old_growth_pine_taiga", "patch_large_fern")) {
                // Vanilla ids are built in the default namespace, so a feature with the same path
                // under this mod's namespace does not trip this check.
                helper.assertFalse(has(steps, net.minecraft.resources.Identifier.withDefaultNamespace(gone)),
                        key + " still has vanilla minecraft:" + gone);
            }
        }
        helper.succeed();
    }

    private static boolean has(List<HolderSet<PlacedFeature>> steps, net.minecraft.resources.Identifier id) {
        // Searches every generation step's set, matching holders by their registry identifier.
        return steps.stream().anyMatch(set -> set.stream().anyMatch(h -> h.is(id)));
    }

    private static void place(GameTestHelper helper,
                              net.minecraft.world.level.levelgen.feature.ConfiguredFeature<?, ?> feature,
                              BlockPos at, String id) {
        // Checked before the first place call, so a missing feature fails with its id rather than
        // a null dereference.
        helper.assertTrue(feature != null, "configured feature primitivecraft:" + id);
        var level = helper.getLevel();
        boolean ok = false;
        // Up to twelve tries, stopping at the first success.
        for (int attempt = 0; attempt < 12 && !ok; attempt++) {
            ok = feature.place(level, level.getChunkSource().getGenerator(), level.getRandom(), at);
        }
        helper.assertTrue(ok, "primitivecraft:" + id + " placed");
    }

    /** Erase every non-air block in a box (test-relative) except the 9x9 arena floor at y 0. */
    private static void clear(GameTestHelper helper, BlockPos lo, BlockPos hi) {
        var level = helper.getLevel();
        for (BlockPos p : BlockPos.betweenClosed(helper.absolutePos(lo), helper.absolutePos(hi))) {
            // The arena check works in test-relative coordinates, so each absolute position in the
            // box is mapped back.
            BlockPos rel = helper.relativePos(p);
            boolean arena = rel.getX() >= 0 && rel.getX() <= 8 && rel.getZ() >= 0 && rel.getZ() <= 8
                    && rel.getY() == 0;
            // Air is left alone, which spares a setBlock for cells that are already empty.
            if (!arena && !level.getBlockState(p).isAir()) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), 18);
            }
        }
    }
}
