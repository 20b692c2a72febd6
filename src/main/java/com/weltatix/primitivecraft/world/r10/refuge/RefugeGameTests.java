/*
 * Registers four game tests in two batches through WildsTestKit and runs them against the live
 * server level. The tree and Prototaxites tests follow one pattern. First, grow lays a ground pad
 * and retries a configured feature up to eight times. The test then scans a box of block states to
 * count what grew. Finally, clearAround empties the box before the count assertions run, so the
 * box is cleared even when one of them fails. The rungs and warmth tests only read blocks,
 * registries, recipes and biome data, apart from one horsetail stem that rungs places and removes
 * at a fixed spot.
 */
package com.weltatix.primitivecraft.world.r10.refuge;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModRefuges;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;
import com.weltatix.primitivecraft.world.r12.life.SurfaceLifeData;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.neoforged.bus.api.IEventBus;

/**
 * Game tests for the refuge content: the relict trees grow whole with no decaying leaves,
 * the Prototaxites stand forms banded pillars, the new blocks match their vanilla rungs,
 * and the relict giants keep their warm refuges.
 */
public final class RefugeGameTests {

    /**
     * Batch holding the tree, rungs and warmth tests.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r10_refuge");
    /** The Prototaxites stand is tested in its own batch. */
    private static final WildsTestKit.Tests ISLES = new WildsTestKit.Tests("r10_refuge_isles");

    /** Relict tree feature ids, grown in this order at the spots in treesGrowWhole. */
    public static final List<String> TREES = List.of(
            "scale_tree_giant", "scale_tree", "sigillaria", "tree_fern", "cycad");

    /** Expected jungle sky colour (RGB). */
    public static final int JUNGLE_SKY = 9748684;

    /**
     * Adds each test to its batch first, then hands each batch's register method to the mod event
     * bus as a listener.
     */
    static void bootstrap(IEventBus modBus) {
        TESTS.add("refuge_relict_trees_grow_whole", 100, 24, RefugeGameTests::treesGrowWhole);
        ISLES.add("refuge_prototaxites_stand_is_banded_pillars", 60, 24,
                RefugeGameTests::prototaxites);
        TESTS.add("refuge_blocks_match_vanilla_rungs", 40, 0, RefugeGameTests::rungs);
        TESTS.add("refuge_warm_giants_keep_their_refuges", 40, 0, RefugeGameTests::warmth);

        modBus.addListener(TESTS::register);
        modBus.addListener(ISLES::register);
    }

    /**
     * Resolves the id in the mod namespace from the level's configured-feature registry; getValue
     * gives null for an unknown id, and the failed assertTrue throws, so callers never receive
     * null.
     */
    private static ConfiguredFeature<?, ?> feature(GameTestHelper helper, String id) {
        var f = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.CONFIGURED_FEATURE)
                .getValue(PrimitiveCraft.id(id));
        helper.assertTrue(f != null, "configured feature primitivecraft:" + id);
        return f;
    }

    /**
     * Reports whether any attempt placed the feature; place may return false depending on the
     * level's random source, so up to eight tries are made before giving up.
     */
    private static boolean grow(GameTestHelper helper, ConfiguredFeature<?, ?> f,
            BlockPos at, Block ground) {
        ServerLevel level = helper.getLevel();
        // The inclusive range -2 to 3 on x and z makes a 6 by 6 ground square one block below the
        // origin; flag 2 sends the change to clients without neighbour updates.
        for (BlockPos p : BlockPos.betweenClosed(
                at.offset(-2, -1, -2), at.offset(3, -1, 3))) {
            level.setBlock(p, ground.defaultBlockState(), 2);
        }
        for (int attempt = 0; attempt < 8; attempt++) {
            if (f.place(level, level.getChunkSource().getGenerator(),
                    level.getRandom(), at)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns every non-air block in the inclusive box into air, except the floor cells kept below.
     */
    private static void clearAround(GameTestHelper helper, BlockPos lo, BlockPos hi) {
        ServerLevel level = helper.getLevel();
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            BlockPos rel = helper.relativePos(p);
            // Keeps the 9 by 9 cells at relative y 0 with x and z from 0 to 8, so only blocks
            // outside that layer are removed.
            boolean arena = rel.getX() >= 0 && rel.getX() <= 8
                    && rel.getZ() >= 0 && rel.getZ() <= 8 && rel.getY() == 0;
            if (!arena && !level.getBlockState(p).isAir()) {
                // UPDATE_KNOWN_SHAPE skips neighbour shape updates, so removing blocks one at a
                // time does not make neighbouring blocks react before they are cleared too.
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS
                        | Block.UPDATE_KNOWN_SHAPE);
            }
        }
    }

    private static void treesGrowWhole(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Relative x,z pairs, matched by index with TREES; the giant sits at (-12,-10) and the
        // cycad at (20,18), and no other spot lies within 14 blocks of the giant on both axes.
        int[][] spots = {
                {-12, -10}, {20, -10}, {-12, 18}, {4, 18}, {20, 18}};
        BlockPos giant = null;
        BlockPos cycad = null;
        for (int i = 0; i < TREES.size(); i++) {
            BlockPos at = helper.absolutePos(new BlockPos(spots[i][0], 1, spots[i][1]));
            // Sigillaria, index 2, gets a mud pad and the others dirt; the test stops at the first
            // tree that will not place.
            helper.assertTrue(grow(helper, feature(helper, TREES.get(i)), at,
                            i == 2 ? Blocks.MUD : Blocks.DIRT),
                    "primitivecraft:" + TREES.get(i) + " grew");
            // Index 0 is the giant and index 4 the cycad; their origins are kept for the crown and
            // cone checks below.
            if (i == 0) {
                giant = at;
            } else if (i == 4) {
                cycad = at;
            }
        }
        // The scan box reaches 12 blocks past the outermost spots on each side: x from -12-12 =
        // -24 to 20+12 = 32, z from -10-12 = -22 to 18+12 = 30, and 44 layers up.
        BlockPos lo = helper.absolutePos(new BlockPos(-24, 0, -22));
        BlockPos hi = helper.absolutePos(new BlockPos(32, 44, 30));
        int leaves = 0;
        int decaying = 0;
        int wood = 0;
        int giantReach = 0;
        boolean cone = false;
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            BlockState s = level.getBlockState(p);
            // Logs are counted and skipped, so a block is never also judged as a leaf.
            if (s.is(BlockTags.LOGS)) {
                wood++;
                continue;
            }
            // Only leaves carrying both DISTANCE and PERSISTENT are counted, since the decay check
            // reads both.
            if (s.is(BlockTags.LEAVES) && s.hasProperty(BlockStateProperties.DISTANCE)
                    && s.hasProperty(BlockStateProperties.PERSISTENT)) {
                leaves++;
                // A non-persistent leaf at distance 7 or more has no log close enough to hold it,
                // so it would decay after generation.
                if (s.getValue(BlockStateProperties.DISTANCE) >= 7
                        && !s.getValue(BlockStateProperties.PERSISTENT)) {
                    decaying++;
                }
                // Only scale-tree leaves within 14 blocks of the giant's origin count. For
                // example, a leaf at giant.x+5 with the same z gives |5-1| = 4, while one at
                // giant.x-5 gives 5.
                if (Math.abs(p.getX() - giant.getX()) <= 14
                        && Math.abs(p.getZ() - giant.getZ()) <= 14
                        && s.is(ModR10Refuge.SCALE_TREE.leaves.get())) {
                    // Chebyshev distance from the bole, counted from its edge on the positive side.
                    giantReach = Math.max(giantReach, Math.max(
                            Math.abs(p.getX() - giant.getX()
                                    - (p.getX() > giant.getX() ? 1 : 0)),
                            Math.abs(p.getZ() - giant.getZ()
                                    - (p.getZ() > giant.getZ() ? 1 : 0))));
                }
            } else if (s.is(ModR10Refuge.CYCAD_CONE.get())
                    && Math.abs(p.getX() - cycad.getX()) <= 1
                    && Math.abs(p.getZ() - cycad.getZ()) <= 1) {
                // The cone counts at any height, as long as it lies within one block of the cycad
                // origin on x and z.
                cone = true;
            }
        }
        // Clearing precedes the assertions so the grown trees never outlast the test.
        clearAround(helper, lo, hi);
        helper.assertTrue(wood > 60 && leaves > 150,
                TREES.size() + " trees: " + wood + " wood, " + leaves + " leaves");
        helper.assertValueEqual(decaying, 0, "leaves left to decay among " + leaves);
        // A reach of 0 means no giant leaves were found, so the lower bound also proves the crown
        // exists.
        helper.assertTrue(giantReach > 3 && giantReach <= 12,
                "the giant's crown reaches " + giantReach
                        + " blocks from its bole (want 4-12)");
        helper.assertTrue(cone, "the cycad carries its cone");
        helper.succeed();
    }

    private static void prototaxites(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The stand is grown at relative (-10,1,-10), outside the 0-8 floor that clearAround
        // keeps.
        BlockPos at = helper.absolutePos(new BlockPos(-10, 1, -10));
        // Offsets -1 to 18 give 20 layers over a 13 by 13 area. Only the bottom layer becomes
        // mycelium and the rest air, so the stand grows into empty space.
        for (BlockPos p : BlockPos.betweenClosed(
                at.offset(-6, -1, -6), at.offset(6, 18, 6))) {
            level.setBlock(p, p.getY() < at.getY()
                    ? Blocks.MYCELIUM.defaultBlockState() : Blocks.AIR.defaultBlockState(),
                    Block.UPDATE_CLIENTS);
        }
        helper.assertTrue(grow(helper, feature(helper, "prototaxites_giant"), at,
                        Blocks.MYCELIUM), "a giant Prototaxites stand grew");
        int column = 0;
        int foot = 0;
        int caps = 0;
        int highest = 0;
        // The scan is one block wider on each side and two layers taller than the prepared box, so
        // blocks placed beyond it are still seen.
        for (BlockPos p : BlockPos.betweenClosed(
                at.offset(-7, -1, -7), at.offset(7, 20, 7))) {
            BlockState s = level.getBlockState(p);
            if (s.is(ModR10Refuge.PROTOTAXITES.get())) {
                // Heights count the origin layer as 1; a block at at.y+16 gives 17, the most the
                // assertion allows.
                highest = Math.max(highest, p.getY() - at.getY() + 1);
                // Counts every Prototaxites cell in the origin's column, whether or not the cells
                // touch.
                if (p.getX() == at.getX() && p.getZ() == at.getZ()) {
                    column++;
                }
                // The foot is the plus-shaped set of five cells on the origin layer with Manhattan
                // distance at most 1.
                if (p.getY() == at.getY()
                        && Math.abs(p.getX() - at.getX())
                        + Math.abs(p.getZ() - at.getZ()) <= 1) {
                    foot++;
                }
            } else if (s.is(ModR10Refuge.PROTOTAXITES_CAP.get())) {
                caps++;
            }
        }
        // Clearing starts at the origin layer, so the mycelium layer below stays in place.
        clearAround(helper, at.offset(-7, 0, -7), at.offset(7, 20, 7));
        helper.assertTrue(column >= 5,
                "the oldest pillar stands " + column + " blocks in one column");
        helper.assertTrue(foot >= 3,
                "the oldest pillar has a thick rounded foot: " + foot + " of 5 cells");
        helper.assertTrue(caps >= 1, "rounded crowns: " + caps);
        helper.assertTrue(highest <= 17, "no pillar over 17 high: " + highest);
        helper.succeed();
    }

    /**
     * The same relative spot (4,1,4) serves as the flammability query position and later as the
     * horsetail test site.
     */
    private static void rungs(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        for (WoodSet w : List.of(ModR10Refuge.TREE_FERN, ModR10Refuge.SCALE_TREE)) {
            // Each modded block is paired with its spruce counterpart, which it must match on
            // hardness, flammability and fuel.
            Block[][] pairs = {
                    {w.log.get(), Blocks.SPRUCE_LOG},
                    {w.planks.get(), Blocks.SPRUCE_PLANKS},
                    {w.door.get(), Blocks.SPRUCE_DOOR}};
            for (Block[] pair : pairs) {
                String what = pair[0] + " vs " + pair[1];
                helper.assertValueEqual(pair[0].defaultDestroyTime(),
                        pair[1].defaultDestroyTime(), "hardness " + what);
                // Both blocks are queried at the same position and face, so only the block itself
                // can make the values differ.
                helper.assertValueEqual(
                        pair[0].defaultBlockState().getFlammability(level, at, Direction.UP),
                        pair[1].defaultBlockState().getFlammability(level, at, Direction.UP),
                        "flammability " + what);
                helper.assertValueEqual(
                        level.fuelValues().burnDuration(new ItemStack(pair[0])),
                        level.fuelValues().burnDuration(new ItemStack(pair[1])),
                        "fuel " + what);
            }
            // Besides the paired values, each wood set's log must carry the burnable-log tag and
            // its leaves the leaves tag.
            helper.assertTrue(w.log.get().defaultBlockState().is(BlockTags.LOGS_THAT_BURN)
                    && w.leaves.get().defaultBlockState().is(BlockTags.LEAVES),
                    w.name + " log and leaves are tagged");
        }

        // The horsetail breaks like sugar cane and burns like bamboo.
        Block horsetail = ModR10Refuge.GIANT_HORSETAIL.get();
        helper.assertValueEqual(horsetail.defaultDestroyTime(),
                Blocks.SUGAR_CANE.defaultDestroyTime(), "horsetail hardness = sugar cane");
        helper.assertValueEqual(
                level.fuelValues().burnDuration(new ItemStack(horsetail)),
                level.fuelValues().burnDuration(new ItemStack(Items.BAMBOO)),
                "horsetail burns like bamboo");

        // Prototaxites burns like a log; cycad dyes; stems make a stick.
        helper.assertValueEqual(
                level.fuelValues().burnDuration(
                        new ItemStack(ModR10Refuge.PROTOTAXITES.get())),
                level.fuelValues().burnDuration(new ItemStack(Blocks.SPRUCE_LOG)),
                "Prototaxites burns like a log");
        // The recipe is looked up from a 1 by 1 grid holding one cone, then assembled from a fresh
        // copy of that grid. Its output must be orange dye.
        Optional<RecipeHolder<CraftingRecipe>> dye = level.recipeAccess().getRecipeFor(
                RecipeType.CRAFTING, CraftingInput.of(1, 1,
                        List.of(new ItemStack(ModR10Refuge.CYCAD_CONE.get()))), level);
        helper.assertTrue(dye.isPresent()
                        && dye.get().value().assemble(CraftingInput.of(1, 1,
                        List.of(new ItemStack(ModR10Refuge.CYCAD_CONE.get())))).is(Items.ORANGE_DYE),
                "a cycad cone makes orange dye");
        // Width 1 and height 2 stack the two stems vertically in the crafting grid.
        CraftingInput two = CraftingInput.of(1, 2,
                List.of(new ItemStack(horsetail), new ItemStack(horsetail)));
        Optional<RecipeHolder<CraftingRecipe>> stick = level.recipeAccess()
                .getRecipeFor(RecipeType.CRAFTING, two, level);
        helper.assertTrue(stick.isPresent()
                        && stick.get().value().assemble(two).is(Items.STICK),
                "two horsetail stems make a stick");

        // A stem stands on dirt and not on glass.
        helper.setBlock(new BlockPos(4, 1, 4), Blocks.DIRT);
        helper.setBlock(new BlockPos(4, 2, 4), horsetail);
        // canSurvive is asked directly of the stem's state at its absolute position, so the answer
        // depends only on the block beneath it.
        helper.assertTrue(helper.getBlockState(new BlockPos(4, 2, 4))
                .canSurvive(level, helper.absolutePos(new BlockPos(4, 2, 4))),
                "horsetail survives on dirt");
        // Swapping the dirt for glass changes only the support, so the same stem is judged again.
        helper.setBlock(new BlockPos(4, 1, 4), Blocks.GLASS);
        helper.assertFalse(helper.getBlockState(new BlockPos(4, 2, 4))
                .canSurvive(level, helper.absolutePos(new BlockPos(4, 2, 4))),
                "horsetail cannot stand on glass");
        // The stem is removed before its support, and the spot is left as air.
        helper.setBlock(new BlockPos(4, 2, 4), Blocks.AIR);
        helper.setBlock(new BlockPos(4, 1, 4), Blocks.AIR);
        helper.succeed();
    }

    private static void warmth(GameTestHelper helper) {
        // The refuge biomes are warm enough for the giants.
        Registry<Biome> biomes = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.BIOME);
        List<ResourceKey<Biome>> refuges = List.of(Biomes.JUNGLE, Biomes.SPARSE_JUNGLE,
                Biomes.BAMBOO_JUNGLE, Biomes.MANGROVE_SWAMP);
        for (var key : refuges) {
            // Each of the four refuge biomes must have a base temperature of at least 0.8.
            float t = biomes.getOrThrow(key).value().getBaseTemperature();
            helper.assertTrue(t >= 0.8F,
                    key.identifier() + " is warm enough for the refuge giants: " + t);
        }
        // Each jungle giant still spawns in the jungle...
        List<EntityType<?>> giants = List.of(ModRefuges.TITANOBOA.get(),
                ModRefuges.PURUSSAURUS.get(), ModRefuges.STUPENDEMYS.get());
        for (EntityType<?> type : giants) {
            boolean any = false;
            // A giant passes if any mob category reports it spawning in the jungle, so the
            // category it is registered under does not matter.
            for (MobCategory c : MobCategory.values()) {
                any |= WildsTestKit.spawnsIn(helper, Biomes.JUNGLE, c, type);
            }
            helper.assertTrue(any, type + " still spawns in the jungle refuge");
        }
        // ...and the Megalania and the terror bird live in the badlands.
        for (EntityType<?> type : List.of(ModRefuges.MEGALANIA.get(), ModRefuges.TERROR_BIRD.get())) {
            // SurfaceLifeData entries are matched by entity id, so each type is turned into its
            // registry key first.
            var id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            helper.assertTrue(SurfaceLifeData
                            .forBiome(biomes.getOrThrow(Biomes.BADLANDS),
                                    SurfaceLifeData.Tier.BIG)
                            .stream().anyMatch(e -> e.entity().equals(id)),
                    type + " lives in the open warm refuge (the badlands)");
        }

        // The jungle carries the refuge sky colour.
        var jungle = biomes.getValueOrThrow(Biomes.JUNGLE);
        // The sky colour attribute is read from the jungle biome's own attributes.
        var sky = jungle.getAttributes().get(EnvironmentAttributes.SKY_COLOR);
        // A missing attribute fails through the null check. Otherwise the modifier is applied to
        // 0, cast to int and masked to its low 24 bits before being compared with JUNGLE_SKY.
        helper.assertTrue(sky != null
                        && ((int) sky.applyModifier(0) & 0xFFFFFF)
                        == JUNGLE_SKY,
                "the jungle wears the refuge sky");
        helper.succeed();
    }

    private RefugeGameTests() {
    }
}
