/*
 * Registers four game tests with NeoForge and runs each one as a single function call that ends
 * with succeed. The static TESTS list is what both event handlers read. registerFunctions puts
 * each consumer into the test-function registry under the entry's name, and registerTests builds
 * the same keys to bind each function to a structure, a tick limit and one shared environment.
 * Three tests build a stone cube with lab and carve halls and tunnels into it through
 * JungleHallCarver. They then coat, plant giants, dress and cap hanging plants, and scan the
 * blocks to assert counts. The layout test works on plans alone.
 */
package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r12u.strata.Strata;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVinesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Game tests for the jungle halls: hanging strands capped by the space round them, open and
 * walkable lanes, and the deep hall layout.
 */
@EventBusSubscriber(modid = "primitivecraft")
public final class OpenHallGameTests {

    /**
     * One test: name becomes both the function id and the test id, structure is the template id
     * passed to TestData, and maxTicks is the test's time limit.
     */
    private record Entry(String name, String structure, int maxTicks,
                         java.util.function.Consumer<GameTestHelper> function) {}

    /**
     * Filled once in the static block; both registration handlers iterate it in the same order, so
     * each name must appear once to give distinct ids.
     */
    private static final java.util.List<Entry> TESTS = new java.util.ArrayList<>();
    static {
        TESTS.add(new Entry("vines_capped_by_space", "r11_jungle_lab", 200, OpenHallGameTests::capped));
        TESTS.add(new Entry("hall_lanes_open_and_crossable", "r11_jungle_lab", 200, OpenHallGameTests::lanes));
        // The layout test places no blocks and reads only plans and column maths, so it runs on
        // the arena structure with a 20-tick limit.
        TESTS.add(new Entry("deep_halls_fill_layer1", "arena", 20, OpenHallGameTests::deepPlan));
        TESTS.add(new Entry("deep_domes_and_smooth_lanes", "r11_jungle_lab", 100, OpenHallGameTests::deepCarve));
    }

    @SubscribeEvent
    static void registerFunctions(RegisterEvent event) {
        // entry::function acts as the supplier the registry calls to obtain the consumer for this
        // id.
        for (Entry entry : TESTS) {
            event.register(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()), entry::function);
        }
    }

    @SubscribeEvent
    static void registerTests(RegisterGameTestsEvent event) {
        // A single environment holder is created here and shared by all four tests below.
        Holder<TestEnvironmentDefinition<?>> environment =
                event.registerEnvironment(PrimitiveCraft.id("r12u_vines"));
        for (Entry entry : TESTS) {
            // Rebuilds the exact key registerFunctions used, so a test finds its function only
            // while both sides derive the id from the same entry name.
            ResourceKey<java.util.function.Consumer<GameTestHelper>> function =
                    ResourceKey.create(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()));
            // TestData gets the shared environment, the entry's structure id and tick limit, zero
            // setup ticks and true for required.
            event.registerTest(PrimitiveCraft.id(entry.name()),
                    new FunctionGameTestInstance(function, new TestData(environment,
                            PrimitiveCraft.id(entry.structure()), entry.maxTicks(), 0, true)));
        }
    }

    // ---------------------------------------------------------------------------------
    //  Shared setup: a solid cube to carve a hall into.
    // ---------------------------------------------------------------------------------

    /** Stone cube, the hall's air-pocket rule, and the roof level. */
    private record Lab(ServerLevel level, int x0, int y0, int z0, int size, int top,
                       HollowsCoatFeature.Inside inside) {}

    /**
     * Fills a 32 by 32 footprint starting one block in from the structure origin with stone from
     * y0 up to top inclusive. With origin Y = oy that is oy+1 through oy+34, 34 layers. Flag 2
     * sends the change to clients without neighbour updates, so the stone does not trigger block
     * updates while it is placed.
     */
    private static Lab lab(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos o = helper.absolutePos(BlockPos.ZERO);
        int x0 = o.getX() + 1, z0 = o.getZ() + 1, y0 = o.getY() + 1;
        int size = 32;
        int top = o.getY() + 34;
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x < x0 + size; x++) {
            for (int z = z0; z < z0 + size; z++) {
                for (int y = y0; y <= top; y++) level.setBlock(p.set(x, y, z), stone, 2);
            }
        }
        // Strict bounds on every face leave the outer one-block stone shell outside: x and z run
        // x0+1 to x0+30 and y runs y0+1 to top-1.
        HollowsCoatFeature.Inside inside = (x, y, z) -> x > x0 && x < x0 + size - 1
                && z > z0 && z < z0 + size - 1 && y > y0 && y < top;
        return new Lab(level, x0, y0, z0, size, top, inside);
    }

    /** Carves halls and tunnels into the lab's stone. */
    private static int carve(Lab lab, List<JungleHalls.Hall> halls, List<JungleHalls.Tunnel> tunnels) {
        ServerLevel level = lab.level();
        // One mutable position is shared by get and carve and is reset on every call, so the
        // carver must not keep a returned position between calls.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The adapter reads and writes the level directly, reports every block as in the layer and
        // no fluid nearby, and gives the cube's roof as the ground height in every column. Only
        // stone may be carved. The returned count is what capped checks against 1500.
        return JungleHallCarver.carve(lab.x0(), lab.z0(), lab.size(), halls, tunnels,
                new JungleHallCarver.Access() {
                    @Override public BlockState get(int x, int y, int z) {
                        return level.getBlockState(p.set(x, y, z));
                    }

                    @Override public void carve(int x, int y, int z) {
                        level.setBlock(p.set(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                    }

                    @Override public boolean layer(int x, int y, int z) { return true; }

                    @Override public int ground(int x, int z) { return lab.top(); }

                    @Override public boolean fluidNear(int y) { return false; }
                },
                s -> s.is(Blocks.STONE), Integer.MIN_VALUE);
    }

    // ---------------------------------------------------------------------------------
    //  Hanging strands capped by the space round them.
    // ---------------------------------------------------------------------------------

    private static boolean rock(BlockState s) { return HangCap.rock(s); }

    /** Y of the lowest non-rock block in the column (feet block), or -1 if the column is solid rock. */
    private static int feet(Lab lab, int x, int z) {
        // Scans upward from y0+1, so y0 itself is never tested. Any block HangCap.rock rejects,
        // air or plant alike, counts as the feet.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = lab.y0() + 1; y < lab.top(); y++) {
            if (!rock(lab.level().getBlockState(p.set(x, y, z)))) return y;
        }
        // -1 is returned only when every block from y0+1 to top-1 is rock.
        return -1;
    }

    /** Grows a hanging plant {@code n} blocks down from just under the roof at (x, z). Returns the top. */
    private static BlockPos hangFromRoof(Lab lab, int x, int z, BlockState body, BlockState tip, int n) {
        ServerLevel level = lab.level();
        // Climbs from the feet block through air to the first non-air block and treats the block
        // just under it as the strand's top. Example: feet at 10, air up to 19 and roof at 20 give
        // top 19. With n = 3 that fills 19, 18 and 17, and 17 gets the tip state. The column must
        // have air at its feet for the climb to start.
        int f = feet(lab, x, z);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, f, z);
        while (level.getBlockState(p).isAir()) p.move(Direction.UP);
        BlockPos top = p.below().immutable();
        for (int k = 0; k < n; k++) {
            // Blocks are written top-down, and only the last one, k == n-1, is the tip state.
            level.setBlock(top.below(k), k == n - 1 ? tip : body, 2);
        }
        return top;
    }

    /** A hanging strand: its top, its length, the air left under it, the gap below its top and the width of the space. */
    private record Strand(BlockPos top, int length, int clear, int gap, int width) {}

    /** Every hanging strand under a solid block, log or leaves in the lab. */
    private static java.util.List<Strand> strands(Lab lab) {
        // Walks every inner column from the roof down, finding each run of one hanging family and
        // recording it as a strand.
        ServerLevel level = lab.level();
        java.util.List<Strand> out = new java.util.ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = lab.x0() + 1; x < lab.x0() + lab.size() - 1; x++) {
            for (int z = lab.z0() + 1; z < lab.z0() + lab.size() - 1; z++) {
                for (int y = lab.top() - 1; y > lab.y0(); y--) {
                    BlockState s = level.getBlockState(p.set(x, y, z));
                    int fam = HangCap.family(s);
                    BlockState above = level.getBlockState(p.set(x, y + 1, z));
                    // A block starts a strand only when it has a family, the block above is a
                    // different family, and that block above renders solid or is a log or leaves.
                    // Anything else, such as the middle of a run, is skipped.
                    if (fam == 0 || HangCap.family(above) == fam || (!above.isSolidRender()
                            && !above.is(BlockTags.LOGS) && !above.is(BlockTags.LEAVES))) continue;
                    int bottom = y;
                    while (HangCap.family(level.getBlockState(p.set(x, bottom - 1, z))) == fam) bottom--;
                    BlockState under = level.getBlockState(p.set(x, bottom - 1, z));
                    // Keeping the loop position at bottom means the loop's own y-- resumes just
                    // under the skipped run rather than rescanning it.
                    if (fam == 3 && !under.isAir()) { // a family 3 run resting on a block is not a strand
                        y = bottom;
                        continue;
                    }
                    BlockPos top = new BlockPos(x, y, z);
                    // The gap includes the strand's own blocks, which is why clear below is gap
                    // minus length. Example: top 30, bottom 27, gap 12 give length 4 and clear 8.
                    int gap = HangCap.gapBelow(level, top, 64);
                    // y - gap + 1 is the lowest block of the gap, so width is measured over the
                    // whole gap's height from the bottom up.
                    int width = HangCap.width(level, x, y - gap + 1, z, gap);
                    out.add(new Strand(top, y - bottom + 1, gap - (y - bottom + 1), gap, width));
                    // After the loop's y-- the scan continues just below this strand's bottom, so
                    // one run is never counted twice.
                    y = bottom; // next stack below this one
                }
            }
        }
        return out;
    }

    /**
     * Strands hung to the floor are cut back in the wide hall and kept in the narrow passage;
     * after giants and dressing every strand in wide space still keeps to the cap.
     */
    private static void capped(GameTestHelper helper) {
        Lab lab = lab(helper);
        ServerLevel level = lab.level();
        int x0 = lab.x0();
        int z0 = lab.z0();
        int y0 = lab.y0();

        // The hall, and a passage leading out of it.
        JungleHalls.Hall hall = new JungleHalls.Hall(x0 + 12.5, z0 + 16.0, 11.5, 11.0, 1.0, 0.0,
                y0 + 3, 30, 23L);
        // The passage runs east from the hall centre and ends past the 32-block cube, so it is cut
        // off at the cube's edge.
        JungleHalls.Tunnel passage = new JungleHalls.Tunnel(x0 + 12.5, z0 + 16.0,
                x0 + 26.0, z0 + 16.0, x0 + 40.0, z0 + 16.0, y0 + 3, y0 + 3, 2.6, 11);
        int carved = carve(lab, List.of(hall), List.of(passage));
        // assertTrue throws on failure, so every later step can rely on the carve having happened.
        helper.assertTrue(carved > 1500, "the hall and its passage are carved: " + carved);

        // Coating runs before any strand is hung, so the strands hang from the coated roof.
        HollowsCoatFeature.coat(level, x0, z0, lab.size(), y0, lab.top(), lab.inside());

        // A strand of each kind, hung from the roof of the hall and of the passage.
        BlockState liana = ModR10Hollows.LIANA.get().defaultBlockState()
                .setValue(HangingPlantBlock.TIP, false);
        BlockState lianaTip = liana.setValue(HangingPlantBlock.TIP, true);
        BlockState vine = Blocks.CAVE_VINES_PLANT.defaultBlockState();
        BlockState vineTip = Blocks.CAVE_VINES.defaultBlockState();
        BlockState rattan = ModR10Hollows.RATTAN.get().defaultBlockState();
        // Per strand: its top, the length hung, and whether it hangs in the hall.
        record Hung(BlockPos top, int length, boolean wide) {}
        java.util.List<Hung> hung = new java.util.ArrayList<>();
        // Three spots inside the hall and three inside the passage, one per plant kind; index i
        // picks the kind for both lists.
        int[][] hallSpots = {{x0 + 12, z0 + 15}, {x0 + 13, z0 + 17}, {x0 + 11, z0 + 17}};
        int[][] passageSpots = {{x0 + 28, z0 + 16}, {x0 + 29, z0 + 15}, {x0 + 27, z0 + 17}};
        // With i outer and the two spot lists inner, the hung list alternates hall and passage for
        // each kind, giving six strands.
        for (int i = 0; i < 3; i++) {
            for (int[][] spots : new int[][][]{hallSpots, passageSpots}) {
                int x = spots[i][0], z = spots[i][1];
                int f = feet(lab, x, z);
                BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos(x, f, z);
                int gap = 0;
                // Counts the air from the feet block up to the first non-air block; this gap is
                // the free height at that spot.
                while (level.getBlockState(q).isAir()) { gap++; q.move(Direction.UP); }
                // Liana hangs to two blocks above the floor and the others to one. Example: gap 20
                // gives a liana of 18 and a vine or rattan of 19.
                int n = i == 0 ? gap - 2 : gap - 1;
                BlockPos top = switch (i) {
                    case 0 -> hangFromRoof(lab, x, z, liana, lianaTip, n);
                    case 1 -> hangFromRoof(lab, x, z, vine, vineTip, n);
                    default -> hangFromRoof(lab, x, z, rattan, rattan, n);
                };
                // The recorded length is what was hung, so the passage check can demand that the
                // cap left it unchanged.
                hung.add(new Hung(top, n, spots == hallSpots));
            }
        }

        HangCap.capAll(level, x0, z0, lab.size(), y0, lab.top(), lab.inside());

        StringBuilder log = new StringBuilder();
        for (Hung h : hung) {
            int gap = HangCap.gapBelow(level, h.top(), 64);
            int len = 0;
            while (HangCap.family(level.getBlockState(h.top().below(len))) != 0) len++;
            int width = HangCap.width(level, h.top().getX(), h.top().getY() - gap + 1,
                    h.top().getZ(), gap);
            log.append(String.format(" [%s %s len %d of %d, gap %d, width %d]",
                    h.wide() ? "hall" : "passage",
                    level.getBlockState(h.top()).getBlock().getName().getString(),
                    len, h.length(), gap, width));
            if (h.wide()) {
                helper.assertTrue(width >= 15, "the hall is wide round the strand:" + log);
                // At most a third of the gap, and at least four blocks of air left below.
                helper.assertTrue(len >= 1 && len <= Math.max(1, gap / 3) && gap - len >= 4,
                        "in the hall a strand hangs a third of the height at most, over your head:" + log);
                // len is at least 1 here because the assertion above throws otherwise, so len - 1
                // indexes the last remaining block.
                BlockState tip = level.getBlockState(h.top().below(len - 1));
                if (tip.is(Blocks.CAVE_VINES)) {
                    // A cut cave vine's tip must sit at age 25 for the test to pass.
                    helper.assertValueEqual(tip.getValue(CaveVinesBlock.AGE), 25,
                            "a cut cave vine grows no further");
                }
                if (tip.hasProperty(HangingPlantBlock.TIP)) {
                    helper.assertTrue(tip.getValue(HangingPlantBlock.TIP),
                            "a cut liana ends in its tip");
                }
            } else {
                helper.assertTrue(width <= 10, "the passage is narrow round the strand:" + log);
                // A narrow passage, width 10 or less, must leave the strand at exactly its hung
                // length.
                helper.assertValueEqual(len, h.length(), "in the narrow passage a strand keeps its length:" + log);
            }
        }

        // Giants and dressing in the hall, then the cap once more over everything they hung.
        RandomSource random = RandomSource.create(20261102L);
        HallPlan plan = HallPlan.of(java.util.List.of(hall), java.util.List.of(passage));
        JungleGiantFeature.Species[] kinds = JungleGiantFeature.Species.values();
        // Four offsets around the hall centre. floorNear searches from y0+6 within 6 blocks, and
        // spots where it finds no floor are skipped.
        int[][] spots = {{-5, -6}, {5, 6}, {-6, 6}, {4, -6}};
        for (int spot = 0; spot < spots.length; spot++) {
            BlockPos floor = HollowsGen.floorNear(level,
                    new BlockPos((int) hall.x() + spots[spot][0], y0 + 6, (int) hall.z() + spots[spot][1]), 6);
            if (floor != null) {
                // Species cycle by spot index, so with fewer species than spots some are built
                // twice.
                JungleGiantFeature.build(level, random, floor, kinds[spot % kinds.length], plan);
            }
        }
        JungleDressFeature.dress(level, random,
                x0, z0, lab.size(), y0, lab.top(), lab.inside(), plan);
        // Capping again covers the strands that giants and dressing added after the first cap.
        HangCap.capAll(level, x0, z0, lab.size(), y0, lab.top(), lab.inside());

        int wide = 0, narrow = 0, bad = 0;
        StringBuilder worst = new StringBuilder();
        for (Strand s : strands(lab)) {
            // Only strands with width 15 or more and a gap of at least 8 are held to the cap; all
            // others count as narrow.
            if (s.width() >= 15 && s.gap() >= 8) {
                wide++;
                // Over a third of the gap, or under four blocks of air below: over the cap.
                if (s.length() > Math.max(1, s.gap() / 3) || s.clear() < 4) {
                    bad++;
                    worst.append(" ").append(s);
                }
            } else {
                narrow++;
            }
        }
        String report = "strands in wide space " + wide + " (over the cap " + bad
                + "), elsewhere " + narrow;
        PrimitiveCraft.LOGGER.info("vines capped by space: {}", report);
        helper.assertTrue(bad == 0, "every strand in the hall keeps to the cap: " + report + worst);
        // Requires at least four capped strands in wide space and 25 in all, so capping cannot
        // pass simply by removing strands.
        helper.assertTrue(wide >= 4 && wide + narrow >= 25, "and the hall's roof is still busy with strands: " + report);
        helper.succeed();
    }

    // ---------------------------------------------------------------------------------
    //  Lanes stay open and walkable.
    // ---------------------------------------------------------------------------------

    private static boolean walkThrough(BlockState s) { return HallPlan.walkThrough(s); }

    /**
     * Giants are built off the lanes, the lanes stay open and level, a sight line runs most of
     * the hall's length, and the hall keeps its giants, its green and its open floor.
     */
    private static void lanes(GameTestHelper helper) {
        Lab lab = lab(helper);
        ServerLevel level = lab.level();
        int x0 = lab.x0(), z0 = lab.z0(), y0 = lab.y0();

        // The hall is centred two blocks south of the cube's middle, and its tunnel runs south
        // from the centre well past the cube's edge.
        double cx = x0 + 16.0, cz = z0 + 14.0;
        JungleHalls.Hall hall = new JungleHalls.Hall(cx, cz, 12.5, 10.5, 1.0, 0.0, y0 + 3, 30, 126318L);
        JungleHalls.Tunnel tunnel = new JungleHalls.Tunnel(cx, cz, cx, cz + 24.0, cx, cz + 48.0,
                y0 + 3, y0 + 3, 3.5, 9);
        carve(lab, java.util.List.of(hall), java.util.List.of(tunnel));
        HollowsCoatFeature.coat(level, x0, z0, lab.size(), y0, lab.top(), lab.inside());

        HallPlan plan = HallPlan.of(java.util.List.of(hall), java.util.List.of(tunnel));
        RandomSource random = RandomSource.create(1202L);
        JungleGiantFeature.Species[] kinds = JungleGiantFeature.Species.values();
        int tried = 0, built = 0, onLane = 0;
        // A 5 by 5 grid of candidate points, x offsets -10 to 10 by 5 and z offsets -8 to 8 by 4,
        // each dropped to a nearby floor.
        for (int dx = -10; dx <= 10; dx += 5) {
            for (int dz = -8; dz <= 8; dz += 4) {
                BlockPos floor = HollowsGen.floorNear(level,
                        new BlockPos((int) cx + dx, y0 + 6, (int) cz + dz), 6);
                if (floor == null) continue;
                tried++;
                // Whether the spot is in a lane is read before build, so a giant built on a lane
                // is counted even if building changes the area.
                boolean lane = plan.spot(floor.getX(), floor.getZ()).inLane(4.0);
                // tried is increased before indexing, so the first candidate uses kinds[1 %
                // length].
                if (JungleGiantFeature.build(level, random, floor, kinds[tried % kinds.length], plan)) {
                    built++;
                    if (lane) onLane++;
                }
            }
        }
        JungleDressFeature.dress(level, random, x0, z0, lab.size(), y0, lab.top(),
                lab.inside(), plan);
        HangCap.capAll(level, x0, z0, lab.size(), y0, lab.top(), lab.inside());

        // Lanes must have refused every giant; a giant refused by build does not count as on a
        // lane.
        helper.assertTrue(onLane == 0, "no giant stands on a lane");

        // Three lanes: the axis across the hall, the spoke towards the tunnel, and the trail beyond the hall.
        double best = 0.0, length = 0.0;
        java.util.List<int[]> axis = new java.util.ArrayList<>();
        java.util.List<int[]> spoke = new java.util.ArrayList<>();
        for (int x = x0 + 1; x < x0 + lab.size() - 1; x++) {
            // The axis is the cz row west to east, limited to cells well inside the hall (radius2
            // under 0.8).
            if (JungleHalls.radius2(hall, x, (int) cz) < 0.8) axis.add(new int[] {x, (int) cz});
        }
        java.util.List<int[]> trail = new java.util.ArrayList<>();
        for (int z = (int) cz; z < z0 + lab.size() - 1; z++) {
            // The spoke and trail share one southward walk along cx. Cells with radius2 from 0.8
            // to 1.05, the hall's rim, are left out of both lists.
            if (JungleHalls.radius2(hall, (int) cx, z) < 0.8) spoke.add(new int[] {(int) cx, z});
            else if (JungleHalls.radius2(hall, (int) cx, z) > 1.05
                    && plan.spot((int) cx, z).onTrail()) trail.add(new int[] {(int) cx, z});
        }

        StringBuilder fails = new StringBuilder();
        int steps = 0;
        for (java.util.List<int[]> lane : java.util.List.of(axis, spoke, trail)) {
            // last resets for each lane, so a step is never measured between the end of one lane
            // and the start of the next.
            int last = Integer.MIN_VALUE;
            for (int[] c : lane) {
                int f = feet(lab, c[0], c[1]);
                BlockState feet = level.getBlockState(new BlockPos(c[0], f, c[1]));
                BlockState eye = level.getBlockState(new BlockPos(c[0], f + 1, c[1]));
                BlockState head = level.getBlockState(new BlockPos(c[0], f + 2, c[1]));
                // Each lane cell needs a passable feet block and two air blocks above it.
                if (!walkThrough(feet) || !eye.isAir() || !head.isAir()) {
                    // Coordinates in the report are relative to the cube's corner so failures can
                    // be found in the structure.
                    fails.append(String.format(" (%d,%d,%d: %s/%s/%s)", c[0] - x0, f - y0, c[1] - z0,
                            feet.getBlock().getName().getString(), eye.getBlock().getName().getString(),
                            head.getBlock().getName().getString()));
                }
                // A rise or drop of more than one block between cells that follow each other in
                // the list counts as an unwalkable step.
                if (last != Integer.MIN_VALUE && Math.abs(f - last) > 1) {
                    fails.append(String.format(" (%d,%d: a step of %d)", c[0] - x0, c[1] - z0, f - last));
                }
                last = f;
                steps++;
            }
        }
        if (!axis.isEmpty()) {
            int[] a = axis.get(0);
            int[] b = axis.get(axis.size() - 1);
            // length is the x span from the first to the last axis cell; the sight threshold is
            // three quarters of it, so 24 requires 18.
            length = b[0] - a[0];
            // From the first three axis cells, rays at eye level and half a block and a block above it.
            for (int i = 0; i < 3 && i < axis.size(); i++) {
                int[] from = axis.get(i);
                // 1.62 above the feet is the eye height. The target keeps that same y, so every
                // ray is horizontal.
                Vec3 eye = new Vec3(from[0] + 0.5, feet(lab, from[0], from[1]) + 1.62, from[1] + 0.5);
                Vec3 to = new Vec3(b[0] + 0.5, eye.y, b[1] + 0.5);
                // Lifts of 0, 0.5 and 1.0 give three rays per start, and the longest free distance
                // of all nine rays is kept.
                for (double lift = 0.0; lift <= 1.0; lift += 0.5) {
                    Vec3 e = eye.add(0.0, lift, 0.0), t = to.add(0.0, lift, 0.0);
                    HitResult hit = level.clip(new ClipContext(e, t,
                            ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, CollisionContext.empty()));
                    // A miss counts the whole ray length; a hit counts the distance from the eye
                    // to the hit point.
                    best = Math.max(best, hit.getType() == HitResult.Type.MISS
                            ? e.distanceTo(t) : hit.getLocation().distanceTo(e));
                }
            }
        }

        // Green exposed faces, logs, and open floor inside the hall.
        int exposed = 0, green = 0, logs = 0, floor = 0, open = 0;
        BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos();
        for (int x = x0 + 1; x < x0 + lab.size() - 1; x++) {
            for (int z = z0 + 1; z < z0 + lab.size() - 1; z++) {
                // radius2 under 0.9 keeps the floor count off the hall's rim.
                if (JungleHalls.radius2(hall, x, z) < 0.9) {
                    int f = feet(lab, x, z);
                    // Only floor that does not stand over fluid counts.
                    BlockState below = level.getBlockState(q.set(x, f - 1, z));
                    // Columns whose feet rest on a fluid block are left out of both floor and
                    // open.
                    if (below.getFluidState().isEmpty()) {
                        floor++;
                        open += walkThrough(level.getBlockState(q.set(x, f, z)))
                                && level.getBlockState(q.set(x, f + 1, z)).isAir()
                                && level.getBlockState(q.set(x, f + 2, z)).isAir() ? 1 : 0;
                    }
                }
                // Logs and exposed faces are counted over every inner column of the cube, not only
                // those inside the hall.
                for (int y = y0 + 1; y < lab.top(); y++) {
                    BlockState s = level.getBlockState(q.set(x, y, z));
                    logs += s.is(BlockTags.LOGS) ? 1 : 0;
                    // Logs are skipped as faces so that green measures the coated and dressed rock
                    // rather than tree trunks.
                    if (!s.isSolidRender() || s.is(BlockTags.LOGS)) continue;
                    for (Direction d : Direction.values()) {
                        BlockPos n = new BlockPos(x, y, z).relative(d);
                        // A solid block counts once if any neighbour inside the cube is not solid;
                        // the break stops a block with several open sides from counting more than
                        // once.
                        if (lab.inside().test(n.getX(), n.getY(), n.getZ())
                                && !level.getBlockState(n).isSolidRender()) {
                            exposed++;
                            green += JungleGameTests.green(s) ? 1 : 0;
                            break;
                        }
                    }
                }
            }
        }

        String report = String.format("lane steps %d, sight %.1f of %.0f, giants %d of %d tried, "
                + "logs %d, open floor %d of %d, green %d of %d", steps, best, length, built,
                tried, logs, open, floor, green, exposed);
        PrimitiveCraft.LOGGER.info("hall lanes: {}", report);
        helper.assertTrue(fails.isEmpty(), "every step of the lanes is open, walkable floor: " + report + fails);
        helper.assertTrue(best >= length * 0.75, "a clear sight line runs most of the hall's length: " + report);
        helper.assertTrue(built >= 2 && logs >= 80, "the hall still has its giants: " + report);
        // Green must make up at least 70 percent of exposed faces, and there must be more than 500
        // of them. Example: 600 exposed needs 420 green.
        helper.assertTrue(exposed > 500 && green * 10 >= exposed * 7, "and it is still green: " + report);
        // At least 60 percent of counted floor must be open. Example: 300 floor cells need 180
        // open.
        helper.assertTrue(open * 10 >= floor * 6, "most of its floor is open: " + report);
        helper.succeed();
    }

    // ---------------------------------------------------------------------------------
    //  The deep hall layout.
    // ---------------------------------------------------------------------------------

    /**
     * Plans the deep halls over a 1024-block square and checks how much of it is hall, how far
     * any spot is from a hall, that every hall stands over the seal, that most links are burrows
     * and that the halls form one network; then checks the classic layout is unchanged.
     */
    private static void deepPlan(GameTestHelper helper) {
        Strata strata = Strata.deep(-192, 320);
        long seed = 20261030L;
        int size = 1024;
        // Plans halls and tunnels for the square 0 to 1023 on both axes with the deep layout over
        // these strata.
        HallPlan plan = HallPlan.of(seed, JungleHalls.Layout.DEEP, strata,
                0, 0, size - 1, size - 1);

        // The ground plan on a 4-block grid: which cells lie in a hall.
        int g = size / 4;
        // Each of the 256 by 256 cells is tested at its corner, i * 4 and j * 4, against every
        // hall until one contains it.
        boolean[] hall = new boolean[g * g];
        int halls = 0;
        for (int i = 0; i < g; i++) {
            for (int j = 0; j < g; j++) {
                for (JungleHalls.Hall h : plan.halls()) {
                    if (JungleHalls.radius2(h, i * 4, j * 4) < 1.0) {
                        hall[i * g + j] = true;
                        halls++;
                        break;
                    }
                }
            }
        }
        // Grid distance from every cell to the nearest hall cell.
        int[] dist = new int[g * g];
        java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<>();
        for (int k = 0; k < g * g; k++) {
            // Breadth-first search from every hall cell at once gives each cell its number of
            // 4-neighbour steps to the nearest hall cell.
            dist[k] = hall[k] ? 0 : Integer.MAX_VALUE;
            if (hall[k]) queue.add(k);
        }
        while (!queue.isEmpty()) {
            int k = queue.poll(), i = k / g, j = k % g;
            for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                int ni = i + d[0], nj = j + d[1];
                // A cell is given a distance the first time it is reached, which in a
                // breadth-first queue is its shortest distance.
                if (ni >= 0 && nj >= 0 && ni < g && nj < g && dist[ni * g + nj] == Integer.MAX_VALUE) {
                    dist[ni * g + nj] = dist[k] + 1;
                    queue.add(ni * g + nj);
                }
            }
        }
        int far = 0;
        // far is in grid steps and is multiplied by 4 to report blocks, so 56 blocks means 14
        // steps.
        for (int k = 0; k < g * g; k++) far = Math.max(far, dist[k]);
        double share = (double) halls / (g * g);

        // Every hall stands on layer 1's own floor: inside the band, over the seal.
        int bad = 0;
        for (JungleHalls.Hall h : plan.halls()) {
            int top = JungleHalls.sealTop(strata, h.x(), h.z(), Math.max(h.rx(), h.rz()));
            // A hall passes when its floor is one to five blocks above the seal top at its centre
            // and not below the seal floor. Example: seal top 40 allows floors 41 to 45.
            if (h.floor() < top + 1 || h.floor() > top + 5
                    || h.floor() < JungleHalls.sealFloor(strata, (int) h.x(), (int) h.z())) bad++;
        }

        // How many of the links are burrows.
        int burrows = 0;
        for (JungleHalls.Tunnel t : plan.tunnels()) burrows += t.burrow() ? 1 : 0;

        // Union-find over the tunnels joining halls: the size of the largest network.
        java.util.Map<JungleHalls.Hall, Integer> index = new java.util.HashMap<>();
        // Each hall gets the next index in map order; parent then starts with every hall as its
        // own group.
        for (JungleHalls.Hall h : plan.halls()) index.put(h, index.size());
        int[] parent = new int[index.size()];
        for (int k = 0; k < parent.length; k++) parent[k] = k;
        for (JungleHalls.Tunnel t : plan.tunnels()) {
            Integer a = null, b = null;
            for (java.util.Map.Entry<JungleHalls.Hall, Integer> e : index.entrySet()) {
                // A tunnel end belongs to a hall when it matches that hall's centre to within
                // 1e-9. Tunnels with either end matching no centre join nothing.
                if (Math.abs(e.getKey().x() - t.ax()) < 1e-9 && Math.abs(e.getKey().z() - t.az()) < 1e-9) a = e.getValue();
                if (Math.abs(e.getKey().x() - t.bx()) < 1e-9 && Math.abs(e.getKey().z() - t.bz()) < 1e-9) b = e.getValue();
            }
            // Joining roots rather than raw indices merges the two whole groups.
            if (a != null && b != null) parent[find(parent, a)] = find(parent, b);
        }
        java.util.Map<Integer, Integer> groups = new java.util.HashMap<>();
        for (int k = 0; k < parent.length; k++) groups.merge(find(parent, k), 1, Integer::sum);
        int biggest = groups.values().stream().mapToInt(Integer::intValue).max().orElse(0);

        String report = String.format("%d halls, %.0f%% of the ground plan, farthest %d blocks from a hall, "
                + "%d of %d links burrows, biggest network %d halls, %d floors off the seal",
                plan.halls().size(), share * 100.0, far * 4, burrows, plan.tunnels().size(),
                biggest, bad);
        PrimitiveCraft.LOGGER.info("deep halls: {}", report);
        helper.assertTrue(share >= 0.33, "at least a third of layer 1's ground plan is hall: " + report);
        helper.assertTrue(far * 4 <= 56, "no spot is farther than 56 blocks from a hall (walking the grid): " + report);
        helper.assertTrue(bad == 0, "every hall stands on layer 1's floor, over seal 1: " + report);
        // Burrows must be between half and four fifths of the links. Example: 20 tunnels need 10
        // to 16 burrows.
        helper.assertTrue(burrows * 2 >= plan.tunnels().size() && burrows * 5 <= plan.tunnels().size() * 4,
                "most links are small burrows: " + report);
        // The largest group must hold at least 90 percent of the halls. Example: 40 halls need a
        // group of 36.
        helper.assertTrue(biggest * 10 >= plan.halls().size() * 9, "the halls form one network: " + report);

        // The classic layout is unchanged: known seeds and cells give known halls.
        JungleHalls.Hall classic = JungleHalls.hall(12345L, 3, -2);
        // Fixed seed and cell coordinates are compared with fixed expected values, so any change
        // to classic generation makes this fail.
        helper.assertTrue(classic != null
                && Math.abs(classic.x() - 262.9389410018921) < 1e-9
                && Math.abs(classic.z() + 113.30555844306946) < 1e-9
                && classic.floor() == 17 && classic.height() == 34
                && classic.salt() == -6295602488747571777L,
                "the classic layout is unchanged: " + classic);
        JungleHalls.Hall classic2 = JungleHalls.hall(12345L, 0, 0);
        helper.assertTrue(classic2 != null && classic2.floor() == 15 && classic2.height() == 42
                && classic2.salt() == 4485889915006811463L,
                "the classic layout is unchanged: " + classic2);
        // hall returns null for a cell with no hall, and this cell must stay empty.
        helper.assertTrue(JungleHalls.hall(12345L, -5, 7) == null, "a classic empty cell stays empty");
        // The layout follows the world's strata.
        helper.assertValueEqual(JungleHalls.Layout.of(Strata.legacy(-64, 320)), JungleHalls.Layout.CLASSIC,
                "an old world keeps the classic halls");
        helper.assertValueEqual(JungleHalls.Layout.of(strata), JungleHalls.Layout.DEEP,
                "a deep world gets the deep halls");
        helper.succeed();
    }

    /**
     * Finds a root with path halving: each step points a node at its grandparent before moving on.
     * Example: for parent [1, 2, 2], find(0) sets parent[0] to 2 and returns 2.
     */
    private static int find(int[] parent, int k) {
        while (parent[k] != k) {
            parent[k] = parent[parent[k]];
            k = parent[k];
        }
        return k;
    }

    // ---------------------------------------------------------------------------------
    //  Deep domes and smooth lanes.
    // ---------------------------------------------------------------------------------

    /**
     * The deep dome rises with the ground and stays under the layer's top, the classic dome
     * keeps its own height, and a lane carved over an old basin runs level.
     */
    private static void deepCarve(GameTestHelper helper) {
        // The dome rises with the ground: read straight off the column.
        JungleHalls.Hall h = new JungleHalls.Hall(0.0, 0.0, 25.0, 22.0, 1.0, 0.0, 6, 30, 77L);
        // The spans buffer is shared by the three calls below. Each call's spans[1] is read
        // straight after it, before the next call overwrites it.
        int[] spans = new int[32];
        // A result above zero is taken as at least one span, and spans[1] is read as the dome's
        // top. Otherwise the top is -1, which fails the assertions below.
        int low = JungleHalls.column(0, 0, java.util.List.of(h), java.util.List.of(), spans, Integer.MIN_VALUE, 70, true) > 0
                ? spans[1] : -1;
        int high = JungleHalls.column(0, 0, java.util.List.of(h), java.util.List.of(), spans, Integer.MIN_VALUE, 110, true) > 0
                ? spans[1] : -1;
        int classic = JungleHalls.column(0, 0, java.util.List.of(h), java.util.List.of(), spans, Integer.MIN_VALUE) > 0
                ? spans[1] : -1;
        helper.assertTrue(high > low + 20,
                "the dome rises with the ground: under 70 to " + low + ", under 110 to " + high);
        // Both limits sit 16 below the ground height given: 70 - 16 = 54 and 110 - 16 = 94.
        helper.assertTrue(low <= 54 && high <= 94, "and stays under the layer's top");
        // The classic dome stays at or under 60.
        helper.assertTrue(classic > 6 && classic <= 60.0, "the classic dome keeps its own height: " + classic);

        // A deep hall carved in the lab over an old basin.
        Lab lab = lab(helper);
        ServerLevel level = lab.level();
        int x0 = lab.x0(), z0 = lab.z0(), y0 = lab.y0();
        double cx = x0 + 16.0, cz = z0 + 16.0;
        // This hall's floor is at y0+8, just above the basin cut below.
        JungleHalls.Hall hall = new JungleHalls.Hall(cx, cz, 13.0, 11.0, 1.0, 0.0, y0 + 8, 20, 24301L);
        // The old basin: a strip of air below the hall's floor.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Seven columns along the cz row, y0+2 to y0+7, are opened to air under where the hall's
        // floor will lie.
        for (int x = (int) cx - 3; x <= (int) cx + 3; x++) {
            for (int y = y0 + 2; y <= y0 + 7; y++) {
                level.setBlock(p.set(x, y, (int) cz), Blocks.AIR.defaultBlockState(), 2);
            }
        }
        Strata deep = new Strata(-192, 320, y0 - 40, y0 - 90, 6, 8, Strata.DEEP_SEAL);
        JungleHallCarver.carve(x0, z0, lab.size(), java.util.List.of(hall), java.util.List.of(),
                new JungleHallCarver.Access() {
                    @Override public BlockState get(int x, int y, int z) {
                        return level.getBlockState(p.set(x, y, z));
                    }
                    @Override public void carve(int x, int y, int z) {
                        level.setBlock(p.set(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                    }
                    @Override public boolean layer(int x, int y, int z) { return true; }
                    // Ground is reported 16 above the cube's roof in every column.
                    @Override public int ground(int x, int z) { return lab.top() + 16; }
                    @Override public boolean fluidNear(int y) { return false; }
                    // Unlike the shared carve adapter, this one supplies fill and writes stone
                    // there, so the carver can put back rock it asks to fill.
                    @Override public void fill(int x, int y, int z) {
                        level.setBlock(p.set(x, y, z), Blocks.STONE.defaultBlockState(), 2);
                    }
                }, s -> s.is(Blocks.STONE), Integer.MIN_VALUE, JungleHalls.Layout.DEEP, deep);
        StringBuilder holes = new StringBuilder();
        int last = Integer.MIN_VALUE, steps = 0;
        // Scans eleven columns across the basin along the cz row, finding each one's floor height.
        for (int x = (int) cx - 5; x <= (int) cx + 5; x++) {
            int f = y0 + 14;
            while (f > y0 && !rock(level.getBlockState(p.set(x, f - 1, (int) cz)))) f--;
            // A jump of more than one block between neighbouring columns is logged as x:floor
            // relative to the cube's corner. Example: floors y0+8 then y0+2 log a step of six.
            if (last != Integer.MIN_VALUE && Math.abs(f - last) > 1) {
                steps++;
                holes.append(" ").append(x - x0).append(":").append(f - y0);
            }
            last = f;
        }
        helper.assertTrue(steps == 0, "the lane runs level over the old basin:" + holes);
        helper.succeed();
    }

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private OpenHallGameTests() {}
}
