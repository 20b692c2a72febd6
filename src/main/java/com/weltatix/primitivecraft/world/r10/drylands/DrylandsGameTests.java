package com.weltatix.primitivecraft.world.r10.drylands;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModWorld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The game tests for the drylands rungs:
 *
 * <ul>
 *   <li>The stone rungs wear the same numbers as the shipped blocks they stand beside.
 *   <li>The petrified site, the Wollemi coppice, the playa and the ventifact field build, and
 *       the dunes are asymmetric.
 *   <li>The drylands biomes carry their features and no longer run the replaced vanilla ones.
 * </ul>
 *
 * Each stands on an empty arena rather than on generated terrain, so the checks do not depend
 * on what the seed put there.
 */
@EventBusSubscriber(modid = "primitivecraft")
public final class DrylandsGameTests {

    /**
     * Padding is the room kept around the arena for a test that builds beyond it; only the
     * landforms test, which reaches from -24 to 32, asks for any.
     */
    private record Entry(String name, int maxTicks, Consumer<GameTestHelper> function, int padding) {}

    private static final List<Entry> TESTS = new ArrayList<>();

    static {
        // Each name is registered both as a test function and as a test, and both lookups rebuild
        // the same id from it, so names must stay unique.
        TESTS.add(new Entry("drylands_blocks_match_their_rungs", 20, DrylandsGameTests::blocksMatchTheirRungs, 0));
        TESTS.add(new Entry("drylands_landforms_stand", 60, DrylandsGameTests::landforms, 24));
        TESTS.add(new Entry("drylands_biomes_wear_their_ground", 20, DrylandsGameTests::biomesWearTheirGround, 0));
    }

    @SubscribeEvent
    static void registerFunctions(RegisterEvent event) {
        for (Entry entry : TESTS) {
            // The function is registered under the same id the test later resolves by ResourceKey;
            // renaming one side alone leaves the test without its function.
            event.register(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()), entry::function);
        }
    }

    /** Registers each test on the arena structure, in the drylands test environment. */
    @SubscribeEvent
    static void registerTests(RegisterGameTestsEvent event) {
        var environment = event.registerEnvironment(PrimitiveCraft.id("r10_drylands"));
        for (Entry entry : TESTS) {
            var function = ResourceKey.create(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()));
            event.registerTest(
                    PrimitiveCraft.id(entry.name()),
                    new FunctionGameTestInstance(function,
                            new TestData(environment, PrimitiveCraft.id("arena"), entry.maxTicks(), 0,
                                    true, Rotation.NONE, false, 1, 1, false, entry.padding())));
        }
    }

    private static Map<Item, Integer> roll(GameTestHelper helper, BlockState state, ItemStack tool, long seed) {
        var level = helper.getLevel();
        LootTable table = level.getServer().reloadableRegistries()
                .getLootTable(state.getBlock().getLootTable().orElseThrow());
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, helper.absoluteVec(new Vec3(4, 1, 4)))
                .withParameter(LootContextParams.TOOL, tool)
                .withParameter(LootContextParams.BLOCK_STATE, state)
                .create(LootContextParamSets.BLOCK);
        var out = new HashMap<Item, Integer>();
        // Empty stacks are dropped and counts summed per item, so two tables that split the same
        // drop into different stacks still compare equal.
        table.getRandomItems(params, seed).stream()
                .filter(s -> !s.isEmpty())
                .forEach(s -> out.merge(s.getItem(), s.getCount(), Integer::sum));
        return out;
    }

    /** A drylands block wears the hardness, blast resistance, tool-need, tool speeds and
     *  mineable tags of the shipped block it stands beside. */
    private static void sameNumbers(GameTestHelper helper, Block ours, Block theirs) {
        var level = helper.getLevel();
        var pos = helper.absolutePos(new BlockPos(4, 1, 4));
        BlockState a = ours.defaultBlockState();
        BlockState b = theirs.defaultBlockState();
        String n = BuiltInRegistries.BLOCK.getKey(ours) + " vs " + BuiltInRegistries.BLOCK.getKey(theirs) + ": ";

        // Hardness is read at a real position because getDestroySpeed takes the level and
        // position; both states are measured at the same spot.
        helper.assertValueEqual(a.getDestroySpeed(level, pos), b.getDestroySpeed(level, pos), n + "hardness");
        helper.assertValueEqual(ours.getExplosionResistance(), theirs.getExplosionResistance(), n + "blast resistance");
        helper.assertValueEqual(a.requiresCorrectToolForDrops(), b.requiresCorrectToolForDrops(), n + "needs a tool");

        // Measured per tool, shears included, so both blocks are timed and dropped alike.
        for (Item tool : List.of(Items.WOODEN_PICKAXE, Items.STONE_PICKAXE, Items.WOODEN_SHOVEL,
                Items.WOODEN_AXE, Items.SHEARS)) {
            // Tool speed and correct-tool checks are compared per item, so a tag that makes one
            // block mine faster or drop with one tool shows up here.
            helper.assertValueEqual(new ItemStack(tool).getDestroySpeed(a), new ItemStack(tool).getDestroySpeed(b),
                    n + "speed of " + tool);
            helper.assertValueEqual(new ItemStack(tool).isCorrectToolForDrops(a),
                    new ItemStack(tool).isCorrectToolForDrops(b), n + "drops with " + tool);
        }

        // Membership of every mineable tool tag.
        for (TagKey<net.minecraft.world.level.block.Block> tag : List.of(BlockTags.MINEABLE_WITH_PICKAXE,
                BlockTags.MINEABLE_WITH_SHOVEL, BlockTags.MINEABLE_WITH_AXE, BlockTags.MINEABLE_WITH_HOE)) {
            helper.assertValueEqual(a.is(tag), b.is(tag), n + "tag " + tag.location());
        }
    }

    private static void blocksMatchTheirRungs(GameTestHelper helper) {
        // The drylands stone blocks against the shipped blocks they stand beside.
        sameNumbers(helper, ModR10Drylands.PETRIFIED_LOG.get(), Blocks.GRANITE);
        // Both petrified stems stand beside granite, so a change to either must keep them matching
        // granite's numbers and tags.
        sameNumbers(helper, ModR10Drylands.PETRIFIED_WOOD.get(), Blocks.GRANITE);
        sameNumbers(helper, ModR10Drylands.POLISHED_PETRIFIED_WOOD.get(), Blocks.POLISHED_GRANITE);
        sameNumbers(helper, ModR10Drylands.POLISHED_PETRIFIED_WOOD_SLAB.get(), Blocks.POLISHED_GRANITE_SLAB);
        sameNumbers(helper, ModR10Drylands.POLISHED_PETRIFIED_WOOD_STAIRS.get(), Blocks.POLISHED_GRANITE_STAIRS);
        sameNumbers(helper, ModR10Drylands.VENTIFACT.get(), Blocks.STONE);
        sameNumbers(helper, ModR10Drylands.PLAYA_CRUST.get(), Blocks.SAND);

        // The petrified stems count among the stone tool and crafting materials, yet are not
        // in minecraft:logs.
        for (var b : List.of(ModR10Drylands.PETRIFIED_LOG.get(), ModR10Drylands.PETRIFIED_WOOD.get())) {
            var stack = new ItemStack(b);
            helper.assertTrue(stack.is(net.minecraft.tags.ItemTags.STONE_TOOL_MATERIALS)
                            && stack.is(net.minecraft.tags.ItemTags.STONE_CRAFTING_MATERIALS),
                    BuiltInRegistries.BLOCK.getKey(b) + " is a stone tool and crafting material");
            helper.assertTrue(!b.defaultBlockState().is(BlockTags.LOGS),
                    "petrified wood is stone, not a log that burns or holds leaves");
        }

        ItemStack pick = new ItemStack(Items.IRON_PICKAXE);

        // The ventifact drops as flint nodules do.
        for (long seed = 1; seed <= 12; seed++) {
            helper.assertValueEqual(
                    roll(helper, ModR10Drylands.VENTIFACT.get().defaultBlockState(), pick, seed),
                    roll(helper, ModWorld.FLINT_NODULES.get().defaultBlockState(), pick, seed),
                    "a ventifact gives flint as flint nodules do");
        }

        // The petrified log and the crust drop themselves.
        helper.assertValueEqual(
                roll(helper, ModR10Drylands.PETRIFIED_LOG.get().defaultBlockState(), pick, 1),
                Map.of(ModR10Drylands.PETRIFIED_LOG.get().asItem(), 1),
                "a petrified log drops itself");
        helper.assertValueEqual(
                roll(helper, ModR10Drylands.PLAYA_CRUST.get().defaultBlockState(), new ItemStack(Items.IRON_SHOVEL), 1),
                Map.of(ModR10Drylands.PLAYA_CRUST.get().asItem(), 1),
                "playa crust drops itself");

        // Lyme grass gives what the steppe's own short grass gives: a land that wears one
        // cannot drop more than the other.
        for (long seed = 1; seed <= 12; seed++) {
            // With no tool, as a hand breaks it; a shears or tool drop would be a different table
            // branch.
            var ours = roll(helper, ModR10Drylands.LYME_GRASS.get().defaultBlockState(), ItemStack.EMPTY, seed);
            helper.assertValueEqual(ours,
                    roll(helper, ModWorld.STEPPE_GRASS.get().defaultBlockState(), ItemStack.EMPTY, seed),
                    "lyme grass drops as steppe grass does");
        }

        // And it roots in bare sand.
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.SAND);
        // The grass is tested one block above the sand, the position it would stand on.
        helper.assertTrue(ModR10Drylands.LYME_GRASS.get().defaultBlockState()
                .canSurvive(helper.getLevel(), helper.absolutePos(new BlockPos(2, 2, 2))),
                "lyme grass roots in bare sand");
        helper.succeed();
    }

    /** Counts the given blocks between two corners, relative to the arena. */
    private static int count(GameTestHelper helper, BlockPos from, BlockPos to, net.minecraft.world.level.block.Block... blocks) {
        var want = java.util.Set.of(blocks);
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(from, to)) {
            n += want.contains(helper.getBlockState(p).getBlock()) ? 1 : 0;
        }
        return n;
    }

    private static void landforms(GameTestHelper helper) {
        // A flat floor: sandstone below, a layer of sand at y = 1, air above.
        // West of x = 0 the flats are red sand.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-24, -2, -24), new BlockPos(32, 8, 32))) {
            int y = p.getY();
            var ground = p.getX() < 0 ? Blocks.RED_SAND : Blocks.SAND;
            // immutable() because betweenClosed reuses one mutable position for every step.
            helper.setBlock(p.immutable(),
                    y > 1 ? Blocks.AIR : y == 1 ? ground : Blocks.SANDSTONE);
        }
        var level = helper.getLevel();

        // The petrified site lies on the red sand.
        boolean site = PetrifiedSiteFeature.site(level, helper.absolutePos(new BlockPos(-10, 2, 14)),
                RandomSource.create(3L), 6);
        helper.assertTrue(site, "a petrified site lies on the red sand");
        // The count box spans past the site's origin on every side, since the site spreads its
        // logs by a random amount around it.
        int stone = count(helper, new BlockPos(-24, 0, -12), new BlockPos(16, 8, 32),
                ModR10Drylands.PETRIFIED_LOG.get(), ModR10Drylands.PETRIFIED_WOOD.get());
        helper.assertTrue(stone >= 6, "the site is a field of stone logs (" + stone + " blocks)");

        // A Wollemi coppice grows on a patch of coarse dirt.
        for (int x = -20; x <= -14; x++) {
            for (int z = -20; z <= -14; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.COARSE_DIRT);
            }
        }
        var features = level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.CONFIGURED_FEATURE);
        var wollemi = features.getValue(PrimitiveCraft.id("wollemi"));
        helper.assertTrue(wollemi != null, "the wollemi tree is registered");
        BlockPos root = helper.absolutePos(new BlockPos(-17, 2, -17));
        boolean grew = false;
        // Up to six seeds are tried, as one placement can refuse its ground; the test asks only
        // that some seed grows the tree.
        for (long seed = 1; seed <= 6 && !grew; seed++) {
            grew = wollemi.place(level, level.getChunkSource().getGenerator(), RandomSource.create(seed), root);
        }
        helper.assertTrue(grew, "a Wollemi coppice grows on gorge soil");
        var log = ModR10Drylands.WOLLEMI.log.get();
        int stems = 0;
        for (int x = -20; x <= -14; x++) {
            for (int z = -20; z <= -14; z++) {
                stems += helper.getBlockState(new BlockPos(x, 2, z)).is(log) ? 1 : 0;
            }
        }
        helper.assertTrue(stems >= 2, "it is a coppice clump of several stems (" + stems + ")");
        int leaves = 0;
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-24, 2, -24), new BlockPos(-8, 30, -8))) {
            var s = helper.getBlockState(p);
            if (s.getBlock() == ModR10Drylands.WOLLEMI.leaves.get()) {
                leaves++;
                // Leaves not placed as persistent must lie within distance 6 of a log, or they
                // would decay after generation.
                helper.assertTrue(s.getValue(LeavesBlock.PERSISTENT) || s.getValue(LeavesBlock.DISTANCE) < 7,
                        "no Wollemi leaf decays at " + p);
            }
        }
        helper.assertTrue(leaves >= 20, "the coppice has its crowns (" + leaves + " leaves)");

        // The playa forms on the flats, its crust level with the plain.
        boolean playa = PlayaFeature.playa(level, helper.absolutePos(new BlockPos(16, 2, -8)),
                RandomSource.create(5L));
        helper.assertTrue(playa, "a playa forms on the flat sand");
        int crust = count(helper, new BlockPos(0, 0, -24), new BlockPos(32, 2, 10),
                ModR10Drylands.PLAYA_CRUST.get());
        helper.assertTrue(crust >= 30, "the playa is a white crust (" + crust + " blocks)");
        // The layer above the floor must hold no crust, so the playa is sunk to the plain rather
        // than built up on it.
        helper.assertTrue(count(helper, new BlockPos(0, 2, -24), new BlockPos(32, 3, 10),
                ModR10Drylands.PLAYA_CRUST.get()) == 0, "the playa lies flat, its crust at the level of the plain");

        // A ventifact field forms on the flats, on a gravel pavement.
        boolean field = VentifactFieldFeature.field(level, helper.absolutePos(new BlockPos(26, 2, 24)),
                RandomSource.create(9L));
        helper.assertTrue(field, "a ventifact field forms on the flat sand");
        helper.assertTrue(count(helper, new BlockPos(18, 1, 16), new BlockPos(32, 4, 32),
                ModR10Drylands.VENTIFACT.get()) >= 2, "the field has its wind-cut stones");
        helper.assertTrue(count(helper, new BlockPos(18, 1, 16), new BlockPos(32, 1, 32),
                Blocks.GRAVEL) >= 2, "the stones lie on a gravel pavement");

        // The dunes are asymmetric: the lee slip face is steeper than the windward slope.
        var n = DrylandsGen.noises(1L);
        // Heights are sampled along one wave at fractions of its length: 0.25 to 0.5 on the
        // windward side, 0.70 to 0.83 on the lee, so the slopes are height gain per unit of wave
        // over 0.25 and 0.13.
        var stoss = DuneSeaFeature.height(n, 0, 0, .5) - DuneSeaFeature.height(n, 0, 0, .25);
        var slip = DuneSeaFeature.height(n, 0, 0, .70) - DuneSeaFeature.height(n, 0, 0, .83);
        // The lee must be at least 1.4 times as steep; a dune under 0.01 high at 0.70 passes, as
        // it has no slip face to measure.
        helper.assertTrue(slip / .13 >= stoss / .25 * 1.4
                        || DuneSeaFeature.height(n, 0, 0, .70) < 0.01, // a small dune has no slip face to have
                "the slip face is steeper than the windward slope ("
                        + (slip / .13) + " vs " + (stoss / .25) + " per unit of the wave)");

        // Clear everything built above the floor.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-24, 2, -24), new BlockPos(32, 30, 32))) {
            if (!helper.getBlockState(p).isAir()) {
                helper.setBlock(p.immutable(), Blocks.AIR);
            }
        }

        // A dead bush on the dry flats is no water over them: a ventifact field still forms there.
        helper.setBlock(new BlockPos(8, 2, 24), Blocks.DEAD_BUSH);
        helper.assertTrue(VentifactFieldFeature.field(level, helper.absolutePos(new BlockPos(8, 2, 24)),
                RandomSource.create(9L)), "a ventifact field forms where a dead bush grows on the sand");
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(0, 2, 16), new BlockPos(16, 4, 32))) {
            helper.setBlock(p.immutable(), Blocks.AIR);
        }

        helper.succeed();
    }

    private static java.util.Set<String> stepFeatures(Biome biome, GenerationStep.Decoration step) {
        var out = new java.util.HashSet<String>();
        var steps = biome.getGenerationSettings().features();
        // A biome lists features only up to the last step it uses, so a step past the end has none
        // rather than throwing.
        if (step.ordinal() < steps.size()) {
            for (var f : steps.get(step.ordinal())) {
                // Only features held by a registry key are counted; an inline feature has no id to
                // match against.
                f.unwrapKey().ifPresent(k -> out.add(k.identifier().toString()));
            }
        }
        return out;
    }

    private static void biomesWearTheirGround(GameTestHelper helper) {
        var biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);

        // The badlands carry the gorges, the petrified forest and the bone field, and grow
        // Wollemi, dead bush and cactus in place of the vanilla vegetation.
        for (var key : List.of(Biomes.BADLANDS, Biomes.ERODED_BADLANDS, Biomes.WOODED_BADLANDS)) {
            // All three badlands variants are held to the same lists, so a change to one biome's
            // modifier must reach the others.
            var b = biomes.getOrThrow(key).value();
            var local = stepFeatures(b, GenerationStep.Decoration.LOCAL_MODIFICATIONS);
            var veg = stepFeatures(b, GenerationStep.Decoration.VEGETAL_DECORATION);
            helper.assertTrue(local.containsAll(List.of(
                            "primitivecraft:drylands_wollemi_gorge",
                            "primitivecraft:drylands_gorge_ground",
                            "primitivecraft:drylands_petrified_forest",
                            "primitivecraft:bone_field")),
                    key.identifier() + " has its gorges, petrified forest and bone field: " + local);
            helper.assertTrue(veg.containsAll(List.of(
                            "primitivecraft:badlands_wollemi",
                            "primitivecraft:badlands_dead_bush",
                            "primitivecraft:badlands_cactus")),
                    key.identifier() + " grows Wollemi in the gorges, and dead bush and cactus, rarer");
            for (String gone : List.of(
                    "minecraft:patch_dead_bush_badlands", "minecraft:patch_cactus_decorated",
                    "minecraft:patch_grass_badlands", "minecraft:patch_dry_grass_badlands",
                    "minecraft:trees_badlands")) {
                helper.assertTrue(!veg.contains(gone), key.identifier() + " no longer runs " + gone);
            }
        }

        // The desert is the dune sea, with its playa, ventifacts and bone field, and grows
        // lyme grass, cactus and dead bush in place of the vanilla vegetation.
        var desert = biomes.getOrThrow(Biomes.DESERT).value();
        var local = stepFeatures(desert, GenerationStep.Decoration.LOCAL_MODIFICATIONS);
        helper.assertTrue(local.containsAll(List.of(
                        "primitivecraft:drylands_dune_sea",
                        "primitivecraft:drylands_playa",
                        "primitivecraft:drylands_ventifacts",
                        "primitivecraft:bone_field")),
                "the desert is the dune sea: " + local);
        var veg = stepFeatures(desert, GenerationStep.Decoration.VEGETAL_DECORATION);
        helper.assertTrue(veg.containsAll(List.of(
                        "primitivecraft:dune_lyme_grass",
                        "primitivecraft:dune_cactus",
                        "primitivecraft:dune_dead_bush")),
                "the dune sea grows lyme grass, and cactus and dead bush, rarer: " + veg);
        // patch_grass_badlands is checked in the desert too, so the badlands grass cannot drift
        // into the dune sea.
        for (String gone : List.of(
                "minecraft:patch_cactus_desert", "minecraft:patch_dead_bush_2",
                "minecraft:patch_dry_grass_desert", "minecraft:flower_default",
                "minecraft:patch_grass_badlands")) {
            helper.assertTrue(!veg.contains(gone), "the dune sea no longer runs " + gone);
        }

        helper.succeed();
    }

    private DrylandsGameTests() {}
}
