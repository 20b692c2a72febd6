/*
 * Registers three NeoForge game tests for the steppe and holds their bodies. A static list of
 * entries (name, tick limit, body, padding) feeds two event handlers: registerFunctions puts each
 * body into the test-function registry, and registerTests builds a FunctionGameTestInstance
 * pointing at a key made from the same name, so the two must agree. The bodies share small
 * helpers: silk builds a Silk Touch tool, roll draws a block's seeded loot, sameNumbers compares
 * mining figures, count tallies blocks in a box, and stepFeatures reads a biome's feature keys for
 * one decoration step.
 */
package com.weltatix.primitivecraft.world.r10.steppe;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.core.ModR10Core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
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
 * Game tests for the steppe: the ground breaks exactly as grass does on its rung,
 * a test strip holds a wallow, a mound and a martin colony, the lone trees grow,
 * and the biomes carry their own features in place of the old ones.
 */
@EventBusSubscriber(modid = "primitivecraft")
public final class SteppeGameTests {

    /**
     * One test: its name becomes the id under both the function registry and the test registry,
     * maxTicks is its tick limit, and padding is handed to TestData as its last argument.
     */
    private record Entry(String name, int maxTicks, Consumer<GameTestHelper> function, int padding) {}

    /**
     * Filled by the static block during class initialisation, before either handler walks it, so
     * both handlers see the same three entries in the same order.
     */
    private static final List<Entry> TESTS = new ArrayList<>();

    static {
        TESTS.add(new Entry("steppe_blocks_match_their_rungs", 20, SteppeGameTests::blocksMatchTheirRungs, 0));
        // The only entry with padding above zero and a longer limit: its body lays ground from -10
        // to 18 in x and -10 to 32 in z, and it waits 60 ticks before succeeding, which a 20-tick
        // limit could not hold.
        TESTS.add(new Entry("steppe_landforms_and_lone_trees", 100, SteppeGameTests::landforms, 24));
        TESTS.add(new Entry("steppe_biomes_wear_their_ground", 20, SteppeGameTests::biomesWearTheirGround, 0));
    }

    @SubscribeEvent
    static void registerFunctions(RegisterEvent event) {
        for (Entry entry : TESTS) {
            // The method reference supplies the stored Consumer as the registered value, keyed by
            // the mod id plus the entry's name.
            event.register(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()), entry::function);
        }
    }

    @SubscribeEvent
    static void registerTests(RegisterGameTestsEvent event) {
        // One environment, registered once, is shared by every test below.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
            PrimitiveCraft.id("r10_steppe"));
        for (Entry entry : TESTS)   {
            // Rebuilt from the same id as in registerFunctions, so the instance resolves to the
            // body registered there; a name mismatch would leave the test without a function.
            ResourceKey<Consumer<GameTestHelper>> function = ResourceKey.create(
                Registries.TEST_FUNCTION,
                PrimitiveCraft.id(entry.name())
            );
            // Every test runs in the mod's "arena" structure with Rotation.NONE; only the tick
            // limit and the padding vary per entry, the other arguments are fixed.
            event.registerTest(
                PrimitiveCraft.id(entry.name()),
                new FunctionGameTestInstance(
                    function,
                    new TestData<>(
                        environment,
                        PrimitiveCraft.id("arena"),
                        entry.maxTicks(),
                        0,
                        true,
                        Rotation.NONE,
                        false,
                        1,
                        1,
                        false,
                        entry.padding()
                    )
                )
            );
        }
    }

    /**
     * Builds a stack of the given item carrying Silk Touch at level 1, looked up from the level's
     * enchantment registry; getOrThrow fails the test if that enchantment is absent.
     */
    private static ItemStack silk(GameTestHelper helper, Item item) {
        ItemStack tool = new ItemStack(item);
        // Starts from the empty enchantment set, so Silk Touch is the tool's only enchantment.
        ItemEnchantments.Mutable enchants = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchants.set(
            helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SILK_TOUCH),
            1
        );
        tool.set(DataComponents.ENCHANTMENTS, enchants.toImmutable());
        return tool;
    }

    /** Rolls one block's loot against a tool, as a seeded count of each item. */
    private static Map<Item, Integer> roll(GameTestHelper helper, BlockState state, ItemStack tool, long seed) {
        ServerLevel level = helper.getLevel();
        // orElseThrow fails if the block has no loot table, rather than comparing two empty
        // results.
        LootTable table = level.getServer().reloadableRegistries().getLootTable(
            state.getBlock().getLootTable().orElseThrow()
        );
        // The origin sits at relative (4, 1, 4), the same spot sameNumbers uses, so
        // position-dependent loot is judged at one place.
        LootParams params = new LootParams.Builder(level)
            .withParameter(LootContextParams.ORIGIN, helper.absoluteVec(new Vec3(4, 1, 4)))
            .withParameter(LootContextParams.TOOL, tool)
            .withParameter(LootContextParams.BLOCK_STATE, state)
            .create(LootContextParamSets.BLOCK);
        Map<Item, Integer> out = new HashMap<>();
        // The fixed seed makes each draw repeatable, so two blocks rolled with the same seed can
        // be compared directly; empty stacks are dropped and stacks of one item are summed, so two
        // stacks of one stick become STICK=2, and nothing dropped gives an empty map.
        table.getRandomItems(params, seed).stream()
            .filter(s -> !s.isEmpty())
            .forEach(s -> out.merge(s.getItem(), s.getCount(), Integer::sum));
        return out;
    }

    /** The numbers a block breaks by, stated equal to its rung's: hardness,
     *  resistance, tool need, tool speeds, and membership of every mining tag. */
    private static void sameNumbers(GameTestHelper helper, Block ours, Block theirs) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(4, 1, 4));
        BlockState a = ours.defaultBlockState();
        BlockState b = theirs.defaultBlockState();
        // Prefix naming both blocks, so a failed assertion says which pair and which figure
        // differ.
        String n = BuiltInRegistries.BLOCK.getKey(ours) + " vs " + BuiltInRegistries.BLOCK.getKey(theirs) + ": ";
        helper.assertValueEqual(a.getDestroySpeed(level, pos), b.getDestroySpeed(level, pos), n + "hardness");
        helper.assertValueEqual(ours.getExplosionResistance(), theirs.getExplosionResistance(), n + "blast resistance");
        helper.assertValueEqual(a.requiresCorrectToolForDrops(), b.requiresCorrectToolForDrops(), n + "needs a tool");
        // The wooden tier of each tool plus shears; stack destroy speed for each must match, which
        // also catches a block that one tool type is fast on and the other not.
        for (Item tool : List.of(
            Items.WOODEN_PICKAXE, Items.WOODEN_SHOVEL, Items.WOODEN_AXE, Items.WOODEN_HOE, Items.SHEARS
        )) {
            helper.assertValueEqual(
                new ItemStack(tool).getDestroySpeed(a), new ItemStack(tool).getDestroySpeed(b),
                n + "speed of " + tool
            );
        }
        // Membership is compared, not required: both blocks in a tag or both out passes.
        for (TagKey<Block> tag : List.of(
            BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.MINEABLE_WITH_SHOVEL,
            BlockTags.MINEABLE_WITH_AXE, BlockTags.MINEABLE_WITH_HOE
        )) {
            helper.assertValueEqual(a.is(tag), b.is(tag), n + "tag " + tag.location());
        }
    }

    private static void blocksMatchTheirRungs(GameTestHelper helper) {
        // The sod is grass with another name: same numbers, same drop table, and
        // the same places grass may stand.
        Block sod = ModR10Steppe.STEPPE_SOD.get();
        // Hardness, resistance, tool need, tool speeds and mining tags must equal grass's.
        sameNumbers(helper, sod, Blocks.GRASS_BLOCK);
        BlockState s = sod.defaultBlockState();
        helper.assertTrue(
            s.is(BlockTags.SUPPORTS_VEGETATION) && s.is(BlockTags.SUBSTRATE_OVERWORLD),
            "steppe sod is turf: plants and saplings root in it"
        );
        helper.assertTrue(
            s.is(BlockTags.ANIMALS_SPAWNABLE_ON)
                && ModWorld.LOESS.get().defaultBlockState().is(BlockTags.ANIMALS_SPAWNABLE_ON),
            "the herds spawn on sod and bare loess as on grass"
        );

        // And it breaks into what grass breaks into, with and without silk touch.
        // With silk touch, grass's own block drop stands for the sod's.
        for (ItemStack tool : List.of(
            ItemStack.EMPTY, new ItemStack(Items.IRON_SHOVEL), silk(helper, Items.IRON_SHOVEL)
        )) {
            // True only for the third tool; the empty hand and the plain iron shovel carry no
            // enchantments.
            boolean silky = tool.has(DataComponents.ENCHANTMENTS)
                && !tool.get(DataComponents.ENCHANTMENTS).isEmpty();
            // Ten seeds per tool, each rolled once for sod and once for grass, so both tables see
            // identical randomness.
            for (long seed = 1; seed <= 10; seed++) {
                Map<Item, Integer> a = roll(helper, s, tool, seed);
                Map<Item, Integer> b = new HashMap<>();
                // Under Silk Touch the grass table yields a grass block item, which is renamed to
                // the sod's item before comparing; e.g. {GRASS_BLOCK=1} becomes {sod=1}. Without
                // silk every item is kept as it is.
                roll(helper, Blocks.GRASS_BLOCK.defaultBlockState(), tool, seed).forEach(
                    (item, k) -> b.merge(silky && item == Items.GRASS_BLOCK ? sod.asItem() : item, k, Integer::sum)
                );
                // Map equality demands the same items with the same counts for that seed.
                helper.assertValueEqual(a, b, "steppe sod drops as grass does, with " + tool.getItem());
            }
        }

        // Sagebrush is the dead bush's rung: weight for weight, and shears keep it.
        Block sage = ModR10Steppe.SAGE_BUSH.get();
        sameNumbers(helper, sage, Blocks.DEAD_BUSH);
        // Running total of sticks over all 40 hand rolls, checked after the loop.
        int sticks = 0;
        for (long seed = 1; seed <= 40; seed++) {
            Map<Item, Integer> hand = roll(helper, sage.defaultBlockState(), ItemStack.EMPTY, seed);
            // An empty drop passes: allMatch holds on no items and the default count is 0.
            helper.assertTrue(
                hand.keySet().stream().allMatch(i -> i == Items.STICK) && hand.getOrDefault(Items.STICK, 0) <= 2,
                "sagebrush drops 0-2 sticks by hand: " + hand
            );
            sticks += hand.getOrDefault(Items.STICK, 0);
            // With shears every seed must give exactly one sagebrush item and nothing else.
            helper.assertValueEqual(
                roll(helper, sage.defaultBlockState(), new ItemStack(Items.SHEARS), seed),
                Map.of(sage.asItem(), 1), "shears keep the sagebrush"
            );
        }
        // At least 20 sticks in 40 rolls, an average of half a stick per break.
        helper.assertTrue(sticks >= 20, "sagebrush gives sticks often enough to matter (" + sticks + " in 40)");
        helper.succeed();
    }

    /**
     * Counts matches in the inclusive box between two relative corners; helper.getBlockState turns
     * each position into world coordinates.
     */
    private static int count(GameTestHelper helper, Block block, BlockPos from, BlockPos to) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(from, to)) {
            n += helper.getBlockState(p).is(block) ? 1 : 0;
        }
        return n;
    }

    private static void landforms(GameTestHelper helper) {
        // Level ground: sod at y = 3 over loess, stone below y = 0.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-10, -3, -10), new BlockPos(18, 26, 32))) {
            int y = p.getY();
            // From z = 24 the ground stands at y = 9: a bluff face for the colony.
            int top = p.getZ() >= 24 ? 9 : 3;
            // immutable() is needed because betweenClosed hands out one mutable position that
            // changes on each step.
            helper.setBlock(p.immutable(), y > top ? Blocks.AIR : y == top ? ModR10Steppe.STEPPE_SOD.get()
                : y >= 0 ? ModWorld.LOESS.get() : Blocks.STONE);
        }
        ServerLevel level = helper.getLevel();

        // Placed at y=4, just above the sod at y=3; the fixed random seed makes the shape
        // repeatable from run to run.
        boolean wallow = SteppeWallowFeature.wallow(
            level, helper.absolutePos(new BlockPos(4, 4, 8)), 3, RandomSource.create(5)
        );
        helper.assertTrue(wallow, "a wallow fits on level ground");
        // Count only within the box around the wallow.
        BlockPos wa = new BlockPos(-2, 0, 2);
        BlockPos wb = new BlockPos(10, 4, 14);
        int water = count(helper, Blocks.WATER, wa, wb);
        int mud = count(helper, Blocks.MUD, wa, wb);
        helper.assertTrue(
            water > 0 && mud > 0,
            "the wallow holds a puddle on a mud floor (water " + water + ", mud " + mud + ")"
        );

        // The mound rises as loess from the turf, with one mouth dropping to ground.
        BlockPos mound = helper.absolutePos(new BlockPos(4, 4, 18));
        helper.assertTrue(
            SteppeLandformFeature.mound(level, mound.getX(), mound.getZ(), RandomSource.create(9)),
            "a marmot mound rises"
        );
        // At y=4, one above the sod, within three blocks of the mound's column at (4, 18), at
        // least three loess blocks must stand.
        helper.assertTrue(
            count(helper, ModWorld.LOESS.get(), new BlockPos(1, 4, 15), new BlockPos(7, 4, 21)) >= 3,
            "the mound is loess thrown up above the turf"
        );
        // (4, 3, 18) was laid as sod, so air there means the mouth cuts down into the ground.
        helper.assertTrue(helper.getBlockState(new BlockPos(4, 3, 18)).isAir(), "the burrow mouth drops into the ground");

        // The colony digs into the bluff face, facing north.
        BlockPos face = helper.absolutePos(new BlockPos(4, 9, 24));
        // The feature returns how many holes it dug; at least two are required.
        int holes = SteppeLandformFeature.colony(level, face.getX(), face.getZ(), Direction.NORTH, RandomSource.create(2));
        helper.assertTrue(holes >= 2, "martins dig a row of holes in the loess face (" + holes + ")");

        // And the trees stand: one of each kind.
        int[][] spots = {{-4, -2}, {4, -2}, {12, -2}};
        SteppeTreeFeature.Kind[] kinds = SteppeTreeFeature.Kind.values();
        // Takes the first three Kind constants in declaration order, one per spot along z=-2; the
        // enum must have at least three constants or indexing fails.
        for (int i = 0; i < 3; i++) {
            boolean grown = SteppeTreeFeature.grow(
                level, helper.absolutePos(new BlockPos(spots[i][0], 4, spots[i][1])), kinds[i], RandomSource.create(3 + i)
            );
            helper.assertTrue(grown, "a lone " + kinds[i].getSerializedName() + " grows");
        }

        // The needles lean to the lee, and no leaf is left to decay into the scene.
        int east = 0, west = 0, leaves = 0;
        java.util.Set<Block> wood = new java.util.HashSet<>();
        // Scans from y=4 upward across the three tree spots, z from -9 to 5.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-10, 4, -9), new BlockPos(18, 26, 5))) {
            BlockState s = helper.getBlockState(p);
            if (s.getBlock() instanceof LeavesBlock) {
                leaves++;
                // Leaves at distance 7 that are not persistent have no log within reach, so each
                // leaf must either be nearer a log or be marked persistent.
                helper.assertTrue(
                    s.getValue(LeavesBlock.DISTANCE) < 7 || s.getValue(LeavesBlock.PERSISTENT),
                    "no leaf is left to decay at " + p.immutable()
                );
                if (s.is(ModWorld.LARCH_NEEDLES.get())) {
                    east += p.getX() > -4 ? 1 : 0;
                    west += p.getX() < -4 ? 1 : 0;
                }
            } else if (s.is(BlockTags.LOGS)) {
                wood.add(s.getBlock());
            }
        }
        // Collects every log-tagged block met; the set must include all four woods, and extra
        // kinds do not fail it.
        helper.assertTrue(
            wood.containsAll(List.of(
                ModR10Core.LARCH.log.get(), ModR10Core.LARCH.branch.get(),
                Blocks.SPRUCE_LOG, Blocks.ACACIA_LOG
            )),
            "larch (with branch arms), pine and acacia wood stand: " + wood
        );
        helper.assertTrue(leaves > 30, "the crowns are in leaf (" + leaves + ")");
        helper.assertTrue(east > west, "the larch is flagged to the lee: needles east " + east + ", west " + west);

        // The puddle is in the ground, not falling through it.
        helper.runAfterDelay(60, () -> {
            helper.assertValueEqual(count(helper, Blocks.WATER, wa, wb), water, "the wallow has not spilled");
            helper.succeed();
        });
    }

    /**
     * Returns the registry ids of the features a biome lists for one decoration step, as
     * "namespace:path" strings.
     */
    private static java.util.Set<String> stepFeatures(Biome biome, GenerationStep.Decoration step) {
        java.util.Set<String> out = new java.util.HashSet<>();
        var steps = biome.getGenerationSettings().features();
        // The per-step feature lists are indexed by the step's ordinal; a biome with fewer lists
        // than that yields an empty set instead of failing.
        if (step.ordinal() < steps.size()) {
            for (var f : steps.get(step.ordinal())) {
                // Only features held by a registry key are recorded; a feature without a key is
                // skipped.
                f.unwrapKey().ifPresent(k -> out.add(k.identifier().toString()));
            }
        }
        return out;
    }

    private static void biomesWearTheirGround(GameTestHelper helper) {
        // Each getOrThrow fails the test if the biome is not registered.
        Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        Biome steppe = biomes.getOrThrow(ResourceKey.create(Registries.BIOME, PrimitiveCraft.id("mammoth_steppe"))).value();
        Biome loess = biomes.getOrThrow(ResourceKey.create(Registries.BIOME, PrimitiveCraft.id("loess_bluffs"))).value();
        Biome savanna = biomes.getOrThrow(Biomes.SAVANNA).value();

        // Every steppe biome carries the conversion itself.
        for (Biome b : List.of(steppe, loess, savanna)) {
            helper.assertTrue(
                stepFeatures(b, GenerationStep.Decoration.LOCAL_MODIFICATIONS)
                    .contains("primitivecraft:steppe_ground"),
                "every steppe biome wears the steppe ground"
            );
        }

        // The steppe's vegetation is the steppe's own, and the old features are gone.
        java.util.Set<String> veg = stepFeatures(steppe, GenerationStep.Decoration.VEGETAL_DECORATION);
        helper.assertTrue(
            veg.containsAll(List.of(
                "primitivecraft:steppe_trees", "primitivecraft:steppe_tussocks",
                "primitivecraft:steppe_sage", "primitivecraft:steppe_madder_drift"
            )),
            "the steppe: hollow trees, tussocks, sagebrush, drifts: " + veg
        );
        // The removed features must be absent from the steppe's vegetation step.
        for (String gone : List.of(
            "primitivecraft:flowers_steppe", "primitivecraft:patch_steppe_grass", "primitivecraft:trees_steppe_lone"
        )) {
            helper.assertTrue(!veg.contains(gone), "the steppe no longer spreads " + gone);
        }

        // The bluffs carry their own landforms.
        helper.assertTrue(
            stepFeatures(loess, GenerationStep.Decoration.LOCAL_MODIFICATIONS)
                .containsAll(List.of("primitivecraft:loess_gully", "primitivecraft:loess_martins")),
            "the bluffs carry gullies and martin colonies"
        );

        // The parkland stands the biome's own trees and keeps the relict acacias;
        // the savanna's trees, flowers and grass are gone.
        java.util.Set<String> park = stepFeatures(savanna, GenerationStep.Decoration.VEGETAL_DECORATION);
        helper.assertTrue(
            park.containsAll(List.of("primitivecraft:parkland_trees", "primitivecraft:parkland_acacia")),
            "the parkland: larch and pine stands and the relict acacias: " + park
        );
        // The vanilla savanna tree, flower and grass features must be gone from the savanna's
        // vegetation step.
        for (String gone : List.of("minecraft:trees_savanna", "minecraft:flower_warm", "minecraft:patch_grass_savanna")) {
            helper.assertTrue(!park.contains(gone), "the savanna no longer grows " + gone);
        }
        helper.succeed();
    }

    /**
     * No instances: every member is static and reached only through the two event handlers.
     */
    private SteppeGameTests() {}
}
