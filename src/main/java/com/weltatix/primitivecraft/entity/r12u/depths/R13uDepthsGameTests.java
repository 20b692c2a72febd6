/*
 * Registers five in-game tests of the depths content and runs each one in the shared arena
 * structure. Each entry in TESTS gives a test's name, tick limit, padding and function, and both
 * event handlers read that same list. The first handler binds each function under the mod's id in
 * the test-function registry. The second registers a test that points back to that function
 * through the identical key, so the names must match in both places. The build tests carve a
 * deepslate hall, call the builders with fixed random seeds, count block states in boxes relative
 * to the test origin, and fill the area with air before succeeding.
 */
package com.weltatix.primitivecraft.entity.r12u.depths;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.refuge.Megalania;
import com.weltatix.primitivecraft.registry.ModRefuges;
import com.weltatix.primitivecraft.world.r10.refuge.ModR10Refuge;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * In-game checks of the depths' landmarks, lairs and new blocks, in the arena.
 *
 * <ul>
 *   <li>Each landmark's sight builds — the reef's domes and the green matting between them, the
 *       Prototaxites grove's tall trunks and their foxfire, the walkable fossil ribcage — and is
 *       cleared away again</li>
 *   <li>Each large landmark builds complete in a hall, its lava and water stay in it</li>
 *   <li>Every cell of the grid picks EXACTLY one chunk to be a landmark, none at the cell's edge</li>
 *   <li>A megalania in its lair RUNS the whole warning before it attacks a player who stays</li>
 *   <li>Every new block has its rung: the hardness and tool need of its vanilla match, the foxfire
 *       shines, the stromatolite grinds, the nest needs a ledge</li>
 * </ul>
 */
@EventBusSubscriber(modid = "primitivecraft")
public final class R13uDepthsGameTests {

    /**
     * Private, so the class is only a holder for static test methods and event handlers.
     */
    private R13uDepthsGameTests() {
    }

    /**
     * The name becomes both the function id and the test id; maxTicks is the test's time limit and
     * padding goes into its TestData.
     */
    private record Entry(String name, int maxTicks, int padding, Consumer<GameTestHelper> function) {
    }

    /**
     * Padding follows how far each test builds from its origin: the landmarks hall spans -38 to 38
     * and gets 44, the sights hall spans -10 to 30 and gets 24, and grid and blocks build nothing
     * wide and get 0.
     */
    private static final List<Entry> TESTS = List.of(
            new Entry("r13u_depths_sights_build", 60, 24, R13uDepthsGameTests::sights),
            new Entry("r13u_depths_landmarks_build_and_hold", 80, 44, R13uDepthsGameTests::landmarks),
            new Entry("r13u_depths_landmark_grid", 20, 0, R13uDepthsGameTests::grid),
            new Entry("r13u_depths_megalania_warns_first", 20, 8, R13uDepthsGameTests::warns),
            new Entry("r13u_depths_new_blocks_rungs", 20, 0, R13uDepthsGameTests::blocks)
    );

    /**
     * RegisterEvent fires once per registry; register with a registry key only takes effect for
     * the test-function registry, and entry::function supplies the value when it is needed.
     */
    @SubscribeEvent
    static void registerFunctions(RegisterEvent event) {
        for (Entry entry : TESTS) {
            event.register(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()), entry::function);
        }
    }

    /**
     * All five tests share one environment, r13u_depths, and one arena structure.
     */
    @SubscribeEvent
    static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                PrimitiveCraft.id("r13u_depths"));
        for (Entry entry : TESTS) {
            // This key must equal the id used in registerFunctions, or the test would name a
            // function that was never registered.
            ResourceKey<Consumer<GameTestHelper>> function = ResourceKey.create(Registries.TEST_FUNCTION,
                    PrimitiveCraft.id(entry.name()));
            // Apart from each entry's tick limit and padding, every test gets the same settings,
            // with the arena unrotated.
            event.registerTest(PrimitiveCraft.id(entry.name()),
                    new FunctionGameTestInstance(function,
                            new TestData(environment, PrimitiveCraft.id("arena"), entry.maxTicks(), 0, true,
                                    Rotation.NONE, false, 1, 1, false, entry.padding())));
        }
    }

    /**
     * Positions are relative to the test origin, and the setBlock call maps them to the world.
     */
    private static void fill(GameTestHelper helper, BlockPos from, BlockPos to, BlockState state) {
        for (BlockPos p : BlockPos.betweenClosed(from, to)) {
            // betweenClosed reuses one mutable position while iterating, so each position is made
            // immutable before it is handed on.
            helper.setBlock(p.immutable(), state);
        }
    }

    /** A deepslate shell hollowed out to the given height. */
    private static void hall(GameTestHelper helper, BlockPos lo, BlockPos hi, int height) {
        // The solid shell runs from three below lo up to one above the hollow. For lo (-10,0,-10),
        // hi (30,0,10) and height 14, deepslate fills y -3..15.
        fill(helper, lo.below(3), new BlockPos(hi.getX(), lo.getY() + height + 1, hi.getZ()),
                Blocks.DEEPSLATE.defaultBlockState());
        // The air is one block in on x and z and starts one above lo. In the same example it
        // covers x -9..29, y 1..14 and z -9..9, which leaves a floor at y 0 and a roof at y 15.
        fill(helper, lo.offset(1, 1, 1), new BlockPos(hi.getX() - 1, lo.getY() + height, hi.getZ() - 1),
                Blocks.AIR.defaultBlockState());
    }

    /**
     * Counts the states in the inclusive box, given in relative coordinates, that match the
     * predicate. The mutable position from betweenClosed is only read here, so it is not copied.
     */
    private static int count(GameTestHelper helper, BlockPos lo, BlockPos hi,
                             java.util.function.Predicate<BlockState> what) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            n += what.test(helper.getBlockState(p)) ? 1 : 0;
        }
        return n;
    }

    // --- build, check, clear away ----------------------------------------------------------

    private static void sights(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A fixed seed makes the builders' random choices repeat from run to run.
        RandomSource random = RandomSource.create(13L);
        // Passed to every builder as its position predicate, and it accepts every position.
        java.util.function.Predicate<BlockPos> any = p -> true;
        // One hall holds all three sights side by side, at x -2, 12 and 24.
        hall(helper, new BlockPos(-10, 0, -10), new BlockPos(30, 0, 10), 14);

        // the reef: stromatolite domes rise from the floor, cyanobacteria mats between them
        int domes = DepthsSightFeature.reef(level, helper.absolutePos(new BlockPos(-2, 2, 0)),
                random, any, 6, 5);
        // The builder's return value is checked against a floor of 6.
        helper.assertTrue(domes >= 6, "a stromatolite reef rises from the floor: " + domes + " blocks");
        // The box x -9..5 is the reef's strip of the hall interior, so mats placed by the other
        // sights are not counted.
        helper.assertTrue(count(helper, new BlockPos(-9, 1, -9), new BlockPos(5, 13, 9),
                s -> s.is(ModR12uDepths.CYANOBACTERIA_MAT.get())) > 0,
                "green cyanobacteria between the domes");

        // the Prototaxites grove: tall trunks, glowing foxfire beneath
        int trunks = DepthsSightFeature.grove(level, helper.absolutePos(new BlockPos(12, 2, 0)),
                random, any, 4, 6, 12, 4);
        helper.assertTrue(trunks >= 2, "a Prototaxites grove: " + trunks + " trunks");
        // The box x 6..18 is the grove's strip, and it needs at least 10 Prototaxites blocks.
        helper.assertTrue(count(helper, new BlockPos(6, 1, -9), new BlockPos(18, 13, 9),
                s -> s.is(ModR10Refuge.PROTOTAXITES.get())) >= 10, "the trunks stand tall");
        helper.assertTrue(count(helper, new BlockPos(6, 1, -9), new BlockPos(18, 13, 9),
                s -> s.is(ModR12uDepths.FOXFIRE_MUSHROOMS.get())) > 0, "foxfire glows at their feet");

        // the bone hall: a fossil ribcage whose ribs arch high
        int bones = DepthsSightFeature.skeleton(level, helper.absolutePos(new BlockPos(24, 2, 0)),
                random, any, 10, 4);
        helper.assertTrue(bones >= 15, "a fossil ribcage you can walk under: " + bones + " bone blocks");
        // The hall floor of air starts at y 1, so the box y 5..9 only finds bone that stands at
        // least four blocks above the floor.
        helper.assertTrue(count(helper, new BlockPos(19, 5, -9), new BlockPos(29, 9, 9),
                s -> s.is(net.minecraft.world.level.block.Blocks.BONE_BLOCK)) > 0, "the ribs arch high");

        // Clears y -3..16 across the hall's full width, which takes in the shell's floor and roof
        // as well as everything built inside.
        fill(helper, new BlockPos(-10, -3, -10), new BlockPos(30, 16, 10), Blocks.AIR.defaultBlockState());
        helper.succeed();
    }

    // --- whole, and their fluids stay put --------------------------------------------------

    private static void landmarks(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A fixed seed, as in sights, so the landmark layouts repeat.
        RandomSource random = RandomSource.create(7L);
        java.util.function.Predicate<BlockPos> any = p -> true;
        // Deepslate fills y -3..21 and air fills x and z -37..37, y 1..20, leaving room for five
        // landmarks.
        hall(helper, new BlockPos(-38, 0, -38), new BlockPos(38, 0, 38), 20);

        // The four corner sites sit 21 blocks out from the centre, and the magma heart sits at the
        // origin.
        java.util.Map<String, BlockPos> sites = java.util.Map.of(
                "great_spring", new BlockPos(-21, 1, -21),
                "reef_lake", new BlockPos(21, 1, -21),
                "giant_grove", new BlockPos(-21, 1, 21),
                "bone_hall", new BlockPos(21, 1, 21),
                "magma_heart", new BlockPos(0, 1, 0));
        // Collects the names the builder returns, where null counts as not built; a set folds
        // repeats into one.
        Set<String> built = new HashSet<>();
        for (java.util.Map.Entry<String, BlockPos> e : sites.entrySet()) {
            String name = DepthsSightFeature.landmark(level, helper.absolutePos(e.getValue()),
                    random, any, e.getKey());
            if (name != null) {
                built.add(name);
            }
        }
        // Passes only if every name in DepthsSightFeature.LANDMARKS was returned at least once.
        helper.assertTrue(built.containsAll(DepthsSightFeature.LANDMARKS),
                "every landmark builds in a big hall: " + built);

        // each one's fluid is real, right now
        int lava = count(helper, new BlockPos(-7, -1, -7), new BlockPos(7, 3, 7),
                s -> s.getFluidState().is(net.minecraft.tags.FluidTags.LAVA));
        // Both boxes reach below the hall floor at y 0. The lava box spans ±7 around the magma
        // heart; the water box spans x 9..33, z -33..-9 around the reef lake at (21, -21).
        int water = count(helper, new BlockPos(9, -2, -33), new BlockPos(33, 3, -9),
                s -> s.getFluidState().is(net.minecraft.tags.FluidTags.WATER));
        // These counts are kept as the baseline for the check 50 ticks later.
        helper.assertTrue(lava >= 6 && water >= 20,
                "the magma heart's lava (" + lava + ") and the reef lake's water (" + water + ")");

        // Schedules a fluid tick one tick ahead at every fluid block in the hall interior, so
        // placed fluids start flowing now instead of sitting until a neighbour update. The call
        // works on level directly, so the corners are turned into absolute positions first.
        for (BlockPos p : BlockPos.betweenClosed(helper.absolutePos(new BlockPos(-37, -2, -37)),
                helper.absolutePos(new BlockPos(37, 8, 37)))) {
            if (!level.getFluidState(p).isEmpty()) {
                level.scheduleTick(p.immutable(), level.getFluidState(p).getType(), 1);
            }
        }
        // 50 ticks falls within this test's 80-tick limit and gives the scheduled fluids time to
        // spread.
        helper.runAfterDelay(50, () -> {
            int lava2 = count(helper, new BlockPos(-7, -1, -7), new BlockPos(7, 3, 7),
                    s -> s.getFluidState().is(net.minecraft.tags.FluidTags.LAVA));
            int water2 = count(helper, new BlockPos(9, -2, -33), new BlockPos(33, 3, -9),
                    s -> s.getFluidState().is(net.minecraft.tags.FluidTags.WATER));
            // Equal counts mean no lava or water spread into or out of the counted boxes.
            helper.assertValueEqual(lava2, lava, "no lava ran out of the magma heart");
            helper.assertValueEqual(water2, water, "no water ran out of the reef lake");
            // Clears y -3..22, which takes in the shell's roof at y 21.
            fill(helper, new BlockPos(-38, -3, -38), new BlockPos(38, 22, 38), Blocks.AIR.defaultBlockState());
            helper.succeed();
        });
    }

    // --- 10 x 10 cells: exactly one landmark chunk per cell --------------------------------

    private static void grid(GameTestHelper helper) {
        long seed = 20261030L;
        // The loops cover 10 by 10 cells of 12 by 12 chunks each, that is chunks 0..119 on both
        // axes.
        int spacing = 12;
        int cells = 0;
        for (int cx = 0; cx < 10; cx++) {
            for (int cz = 0; cz < 10; cz++) {
                int chosen = 0;
                for (int x = 0; x < spacing; x++) {
                    for (int z = 0; z < spacing; z++) {
                        // For example, cell (2,3) with local x 5 and z 7 checks chunk (29, 43).
                        int chunkX = cx * spacing + x;
                        int chunkZ = cz * spacing + z;
                        if (GridPlacement.chosen(seed, chunkX, chunkZ, spacing, 13)) {
                            chosen++;
                            // With a spacing of 12, a chosen chunk must lie at local 1..10 on both
                            // axes, so the rows at 0 and 11 are never allowed.
                            helper.assertTrue(x >= 1 && x <= spacing - 2 && z >= 1 && z <= spacing - 2,
                                    "never at a cell's edge");
                        }
                    }
                }
                // Zero or two chosen chunks in a cell both fail here.
                helper.assertValueEqual(chosen, 1, "exactly one landmark chunk in cell " + cx + "," + cz);
                cells++;
            }
        }
        // Confirms that both cell loops ran through all 100 cells.
        helper.assertValueEqual(cells, 100, "100 cells checked");
        helper.succeed();
    }

    // --- the warning: hiss, THEN attack ----------------------------------------------------

    private static void warns(GameTestHelper helper) {
        helper.getLevel();
        // Spawned with no free will, so its own goals do not run and only the goal ticked by hand
        // below drives it.
        Megalania mob = helper.spawnWithNoFreeWill(ModRefuges.MEGALANIA.get(), new BlockPos(2, 1, 4));
        // With this tag, the test expects the setTarget call below to leave the target empty.
        mob.addTag("primitivecraft.depths_lair");
        net.minecraft.world.entity.player.Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The mock player stands 10 blocks along x from the mob, at the same height.
        player.setPos(mob.getX() + 10.0, mob.getY(), mob.getZ());
        // a target is set — but a lair megalania must NOT attack it yet
        mob.setTarget(player);
        helper.assertTrue(mob.getTarget() == null, "a lair megalania does not attack a player it has not warned");

        // The goal is built and ticked by hand, which makes the tick counts exact: after 40 ticks
        // getState() must read 2 with no target, and after 120 ticks the player must be the
        // target.
        MegalaniaLair.WarnGoal goal = new MegalaniaLair.WarnGoal(mob);
        goal.begin(player);
        for (int i = 0; i < 40; i++) {
            goal.tick();
        }
        helper.assertTrue(mob.getTarget() == null && mob.getState() == 2,
                "half-way through the warning it hisses, throat puffed (TELL)");

        for (int i = 0; i < 80; i++) {
            goal.tick();
        }
        helper.assertTrue(mob.getTarget() == player, "a player who stays through the warning is attacked");

        // a megalania outside a lair takes its target at once
        Megalania other = helper.spawnWithNoFreeWill(ModRefuges.MEGALANIA.get(), new BlockPos(6, 1, 4));
        // With no lair tag, the target set here must hold at once.
        other.setTarget(player);
        helper.assertTrue(other.getTarget() == player, "a megalania met elsewhere is not held back");

        // Both mobs are removed so no lizard is left in the arena.
        mob.discard();
        other.discard();
        helper.succeed();
    }

    // --- the new blocks have their rungs ---------------------------------------------------

    private static void blocks(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The absolute position of (4,1,4) is passed to getDestroySpeed. Both states in each pair
        // are measured at that same position, so whatever stands there does not favour either one.
        BlockPos pos = helper.absolutePos(new BlockPos(4, 1, 4));

        // Maps each new block to the vanilla block whose hardness and tool requirement it must
        // equal.
        java.util.Map<net.minecraft.world.level.block.Block,
                net.minecraft.world.level.block.Block> rungs = java.util.Map.of(
                ModR12uDepths.STROMATOLITE.get(), net.minecraft.world.level.block.Blocks.CALCITE,
                ModR12uDepths.CYANOBACTERIA_MAT.get(), net.minecraft.world.level.block.Blocks.MOSS_CARPET,
                ModR12uDepths.SULFUR_MAT.get(), net.minecraft.world.level.block.Blocks.MOSS_CARPET);
        for (java.util.Map.Entry<net.minecraft.world.level.block.Block, net.minecraft.world.level.block.Block> e
                : rungs.entrySet()) {
            BlockState a = e.getKey().defaultBlockState();
            BlockState b = e.getValue().defaultBlockState();
            helper.assertValueEqual(a.getDestroySpeed(level, pos), b.getDestroySpeed(level, pos),
                    e.getKey() + " hardness");
            helper.assertValueEqual(a.requiresCorrectToolForDrops(), b.requiresCorrectToolForDrops(),
                    e.getKey() + " needs a tool");
        }

        // foxfire gives light 8
        helper.assertValueEqual(ModR12uDepths.FOXFIRE_MUSHROOMS.get()
                .defaultBlockState().getLightEmission(), 8, "foxfire gives light 8");

        // the stromatolite grinds to bone meal
        helper.assertTrue(level.getServer().getRecipeManager()
                .byKey(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.RECIPE,
                        PrimitiveCraft.id("bone_meal_from_stromatolite"))).isPresent(),
                "stromatolite grinds to bone meal");

        // the nest survives on a ledge, but not over air
        helper.setBlock(new BlockPos(4, 1, 4), Blocks.STONE);
        // Stone at y 1 gives the nest at y 2 a solid block to stand on.
        helper.setBlock(new BlockPos(4, 2, 4), ModR12uDepths.OILBIRD_NEST.get());
        helper.assertTrue(helper.getBlockState(new BlockPos(4, 2, 4))
                .canSurvive(level, helper.absolutePos(new BlockPos(4, 2, 4))), "a nest sits on a ledge");
        // Removing the stone leaves only air under the nest's position.
        helper.setBlock(new BlockPos(4, 1, 4), Blocks.AIR);
        // Asks the block's default state rather than what now stands at (4,2,4). The answer then
        // depends only on the air below, and not on whether the placed nest reacted to losing its
        // support.
        helper.assertFalse(ModR12uDepths.OILBIRD_NEST.get().defaultBlockState()
                .canSurvive(level, helper.absolutePos(new BlockPos(4, 2, 4))),
                "a nest cannot hang in the air");
        // Clears the nest; the stone under it is already gone.
        helper.setBlock(new BlockPos(4, 2, 4), Blocks.AIR);
        helper.succeed();
    }
}
