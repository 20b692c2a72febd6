/*
 * Registers the deep's game tests and runs them against hall planning and carving, shaky
 * stalactites, the cave racer, the gecko, the glowworm snare, the olm and the cave life data.
 * bootstrap adds each test with its name, a tick budget, a setup value and a method reference to
 * the shared TESTS set, and registerTests passes that same set to NeoForge's registration event.
 * Planning is checked with no world at all, and carving goes through an Access adapter that maps
 * the carver's coordinates onto the test volume. The entity tests build small fixtures through
 * vault and hanging, then poll with WildsTestKit.passWhen until every assertion holds. The data
 * test walks the cave life entries and the two deep biomes' spawn lists.
 */
package com.weltatix.primitivecraft.world.r14.deep;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.fauna.CaveCricket;
import com.weltatix.primitivecraft.entity.r12u.cavelife.CaveLayer;
import com.weltatix.primitivecraft.entity.r12u.cavelife.CaveLifeData;
import com.weltatix.primitivecraft.entity.r12u.warrens.CaveBeetle;
import com.weltatix.primitivecraft.entity.r12u.warrens.ModR12uWarrens;
import com.weltatix.primitivecraft.entity.r14.deep.CaveGecko;
import com.weltatix.primitivecraft.entity.r14.deep.CaveRacer;
import com.weltatix.primitivecraft.entity.r14.deep.DeepTags;
import com.weltatix.primitivecraft.entity.r14.deep.Olm;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModFauna;
import com.weltatix.primitivecraft.world.r10.warrens.GlowwormStrandBlock;
import com.weltatix.primitivecraft.world.r10.warrens.ModR10Warrens;
import com.weltatix.primitivecraft.world.r12u.strata.Strata;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the deep: hall planning and carving, cracked vaults, the cave
 * racer, the gecko, the glowworm snare, the olm and the cave life lists.
 * Eleven tests on the top of this register.
 */
public final class R14DeepGameTests {

    /**
     * Shared set named "r14_deep". bootstrap fills it and registerTests hands it on, so both
     * methods work on this one instance.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r14_deep");

    /**
     * Passed as the third argument to add for every test that builds blocks or spawns entities in
     * the world. plan, olm and lists pass 0 instead.
     */
    private static final int ISO = 24;

    /**
     * The tests that wait with passWhen get the larger second argument (300 to 600). The one-shot
     * tests get 20.
     */
    public static void bootstrap() {
        TESTS.add("r14_deep_halls_keep_off_the_seals_and_fill_most_cells", 20, 0,
                R14DeepGameTests::plan);
        TESTS.add("r14_deep_hall_carves_a_dome", 20, ISO,
                R14DeepGameTests::carve);
        TESTS.add("r14_deep_cracked_vault_wakes_and_drops_its_stalactite", 400, ISO,
                R14DeepGameTests::crack);
        TESTS.add("r14_deep_cracked_vault_sleeps_through_sneaks_and_beetles", 20, ISO,
                R14DeepGameTests::crackSleeps);
        TESTS.add("r14_deep_cave_racer_hangs_and_strikes_below", 400, ISO,
                R14DeepGameTests::racerStrikes);
        TESTS.add("r14_deep_cave_racer_spares_a_sneaking_walker", 400, ISO,
                R14DeepGameTests::racerSpares);
        TESTS.add("r14_deep_cave_racer_snatches_bats", 400, ISO,
                R14DeepGameTests::racerSnatches);
        TESTS.add("r14_deep_cave_gecko_eats_crickets", 600, ISO,
                R14DeepGameTests::geckoEats);
        TESTS.add("r14_deep_glowworm_threads_snare_bats", 300, ISO,
                R14DeepGameTests::snare);
        TESTS.add("r14_deep_olm_rung_and_bucket", 20, 0,
                R14DeepGameTests::olm);
        TESTS.add("r14_deep_no_birds_deep_and_hyenas_only_at_dens", 20, 0,
                R14DeepGameTests::lists);
    }

    /**
     * Passes the tests already added by bootstrap to the event.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    // hall planning

    /** Pure planning against the real deep profile, no world needed: halls stay in
     *  their band and out of the seals, the seed is fixed, and most cells carry a hall. */
    private static void plan(final GameTestHelper helper) {
        // The same deep profile is used in carve, so both tests check the halls against the same
        // bands and seals.
        final Strata deep = Strata.deep(-192, 320);
        // Reused buffer for every column. column writes [bottom, top] pairs into it and returns
        // how many it wrote, so its 32 ints hold up to 16 open spans.
        final int[] spans = new int[32];
        for (final DeepHalls.Kind kind : DeepHalls.Kind.values()) {
            int cells = 0;
            int halls = 0;
            double widest = 0;
            // A 16 by 16 grid of cells, cx and cz from -8 to 7, so cells reaches 256 for each
            // kind.
            for (int cx = -8; cx < 8; cx++) {
                for (int cz = -8; cz < 8; cz++) {
                    cells++;
                    // The seed is fixed, so the planned halls are the same on every run. A null
                    // result means that cell has no hall and is left out of the later checks.
                    final DeepHalls.Hall h = DeepHalls.hall(20_261_104L, kind, cx, cz);
                    if (h == null) continue;
                    halls++;
                    // Twice the larger radius is a diameter. A hall with rx 18 and rz 12 counts as
                    // 36 across.
                    widest = Math.max(widest, Math.max(h.rx(), h.rz()) * 2.0);
                    // Every column a hall touches stays in its kind's band and clear of
                    // every seal core, around the centre and toward the edges alike.
                    final List<DeepHalls.Hall> one = List.of(h);
                    // Samples an 11 by 11 grid of columns, 8 blocks apart, from 40 blocks before
                    // the hall centre to 40 after it. This reaches past the edges of most halls as
                    // well as through the middle.
                    for (int dx = -40; dx <= 40; dx += 8) {
                        for (int dz = -40; dz <= 40; dz += 8) {
                            // The cast truncates the hall's centre coordinate. The band is then
                            // sampled at the middle of that block column, x + .5.
                            final int x = (int) h.x() + dx;
                            final int z = (int) h.z() + dz;
                            final int[] band = DeepHalls.band(deep, kind, x + .5, z + .5);
                            // Only this one hall and an empty second list are passed, so any span
                            // here comes from h alone.
                            final int n = DeepHalls.column(deep, x, z, one, List.of(), spans, band);
                            for (int k = 0; k < n; k++) {
                                // Both ends of the band are inclusive. A span from band[0] up to
                                // band[1] passes.
                                helper.assertTrue(spans[k * 2] >= band[0] && spans[k * 2 + 1] <= band[1],
                                        kind + " hall stays in its band");
                                // Checks every block of the span, not just its ends, because a
                                // seal core could sit wholly inside a span.
                                for (int y = spans[k * 2]; y <= spans[k * 2 + 1]; y++) {
                                    helper.assertFalse(deep.inSeal(x, y, z),
                                            kind + " hall never opens a seal's core");
                                }
                            }
                        }
                    }
                }
            }
            // With 256 cells, 0.7 of them is 179.2, so a kind needs at least 180 halls to pass.
            helper.assertTrue(halls >= cells * 0.7,
                    kind + ": most cells have a hall: " + halls + " of " + cells);
            // DEPTHS needs a hall at least 70 across somewhere in the grid. Every other kind needs
            // only 36.
            helper.assertTrue(widest >= (kind == DeepHalls.Kind.DEPTHS ? 70 : 36),
                    kind + ": the widest hall is wide: " + widest);
        }
        // A profile built by forBottom with a bottom of -64 must report no seals.
        helper.assertFalse(Strata.forBottom(-64, 320).sealed(), "old worlds are not sealed");
        helper.succeed();
    }

    /** The carver opens a dome in a stone mass, only where the hall is, and keeps
     *  its hands off the frame around it. */
    private static void carve(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        final Strata deep = Strata.deep(-192, 320);
        // A known hall, centred on the middle column of the test volume.
        final DeepHalls.Hall h = new DeepHalls.Hall(DeepHalls.Kind.WARRENS, 1000.5, 1000.5,
                5.5, 4.5, 1.0, 0.0, 12, 0.5, 14L);
        final int[] spans = new int[32];
        // The band comes from the hall's own kind at the hall centre, as in plan, so this plan
        // matches what plan checks.
        final int n0 = DeepHalls.column(deep, 1000, 1000, List.of(h), List.of(), spans,
                DeepHalls.band(deep, h.kind(), 1000.5, 1000.5));
        // A difference of at least 5 means the one open span is at least six blocks tall.
        helper.assertTrue(n0 == 1 && spans[1] - spans[0] >= 5,
                "the plan opens the middle column: " + spans[0] + ".." + spans[1]);

        // The region is solid stone; the plan is shifted so the middle column's
        // open span starts just above the origin.
        final BlockPos origin = helper.absolutePos(new BlockPos(1, 1, 1));
        // Moves the plan's heights into the test volume so that spans[0] lands one block above
        // origin. With spans[0] at -150 and origin at y 65, shift is 216, and -150 maps to 66.
        final int shift = origin.getY() + 1 - spans[0];
        // A 15 by 11 by 15 block of stone from relative y 1 to 11. Its outer layer is the frame
        // that carving must leave standing.
        for (final BlockPos p : BlockPos.betweenClosed(new BlockPos(0, 1, 0), new BlockPos(14, 11, 14))) {
            helper.setBlock(p.immutable(), Blocks.STONE);
        }
        // With x0 and z0 at 993, world column 1000 lands at relative 8 through at(), since origin
        // is relative 1. That puts the hall centre in the middle of the volume.
        final int x0 = 993;
        final int z0 = 993;
        final DeepHallCarver.Access access = new DeepHallCarver.Access() {
            BlockPos at(final int x, final int y, final int z) {
                return new BlockPos(origin.getX() + x - x0, y + shift, origin.getZ() + z - z0);
            }

            public BlockState get(final int x, final int y, final int z) {
                return level.getBlockState(at(x, y, z));
            }

            // Only clears blocks strictly above origin and below origin plus 10, which is relative
            // y 2 to 10, and below relative 14 in x and z. Anything the carver asks for outside
            // that box is ignored, so the frame and the world beyond it stay intact.
            public void carve(final int x, final int y, final int z) {
                final BlockPos p = at(x, y, z);
                final BlockPos test = origin;
                if (p.getY() > test.getY() && p.getY() < test.getY() + 10
                        && p.getX() < test.getX() + 13 && p.getZ() < test.getZ() + 13) {
                    // Sends the change to clients without asking for neighbour updates.
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }

            // This stub answers true at every position.
            public boolean layer(final int x, final int y, final int z) {
                return true;
            }

            // This stub reports no fluid at any height.
            public boolean fluidNear(final int y) {
                return false;
            }
        };
        // The predicate matches only stone, the block the volume was filled with. The returned
        // count must exceed 150 blocks.
        final int carved = DeepHallCarver.carve(deep, x0, z0, 14, List.of(h), List.of(), access,
                s -> s.is(Blocks.STONE));
        helper.assertTrue(carved > 150, "the hall opens a chamber: " + carved + " blocks");
        // Relative (8, 1, 8), the column that world x and z of 1000 map to through at().
        final BlockPos centre = new BlockPos(1001 - x0, 1, 1001 - z0);
        int open = 0;
        // Counts air in the ten blocks above the centre floor, relative y 2 to 11.
        for (int y = 1; y <= 10; y++) open += helper.getBlockState(centre.above(y)).isAir() ? 1 : 0;
        helper.assertTrue(open >= 5, "a dome over the middle: " + open + " open");
        // The corner column lies outside the hall outline, so its stone must survive.
        helper.assertTrue(helper.getBlockState(new BlockPos(0, 4, 0)).is(Blocks.STONE),
                "the walls stay outside the outline");
        // Clears the volume back to air, so stone from this test does not linger around the test
        // area.
        for (final BlockPos p : BlockPos.betweenClosed(new BlockPos(0, 1, 0), new BlockPos(14, 11, 14))) {
            helper.setBlock(p.immutable(), Blocks.AIR);
        }
        helper.succeed();
    }

    // stalactites

    /** A stone ceiling with a shaky stalactite in its middle and a two-block
     *  dripstone hanging under it. */
    private static BlockPos vault(final GameTestHelper helper) {
        // A 7 by 7 stone ceiling at relative y 7, with the crack in its middle at (4, 7, 4).
        for (final BlockPos p : BlockPos.betweenClosed(new BlockPos(1, 7, 1), new BlockPos(7, 7, 7))) {
            helper.setBlock(p.immutable(), Blocks.STONE);
        }
        final BlockPos crack = new BlockPos(4, 7, 4);
        helper.setBlock(crack, ModR14Deep.SHAKY_STALACTITE.get().defaultBlockState());
        // FRUSTUM directly under the crack and TIP below it, at relative y 6 and 5, make the
        // two-block hanging dripstone.
        helper.setBlock(crack.below(), drip(DripstoneThickness.FRUSTUM));
        helper.setBlock(crack.below(2), drip(DripstoneThickness.TIP));
        return crack;
    }

    private static BlockState drip(final DripstoneThickness t) {
        return Blocks.POINTED_DRIPSTONE.defaultBlockState()
                .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.DOWN)
                .setValue(PointedDripstoneBlock.THICKNESS, t);
    }

    /** A step under a crack wakes it (dust and a creak), the fall is timed, and
     *  it drops and hits what stands below. */
    private static void crack(final GameTestHelper helper) {
        final BlockPos crack = vault(helper);
        final ServerLevel level = helper.getLevel();
        final Husk husk = helper.spawnWithNoFreeWill(EntityType.HUSK, new BlockPos(4, 1, 4));
        husk.setPersistenceRequired();
        final float before = husk.getHealth();
        // The husk has no free will and would not walk, so the step event is fired directly at its
        // position.
        level.gameEvent(husk, GameEvent.STEP, husk.blockPosition());
        // Checked at once after the event: the state must already be primed and a tick must be
        // scheduled for the crack block. The dripstone must also still hang.
        helper.assertTrue(helper.getBlockState(crack).getValue(ShakyStalactiteBlock.PRIMED),
                "the crack wakes: dust and a creak");
        helper.assertTrue(level.getBlockTicks().hasScheduledTick(
                        helper.absolutePos(crack), ModR14Deep.SHAKY_STALACTITE.get()),
                "the fall is timed");
        helper.assertTrue(helper.getBlockState(crack.below()).is(Blocks.POINTED_DRIPSTONE),
                "it still hangs during the warning");
        // Polls until every assertion holds. No FallingBlockEntity may remain within 3 blocks
        // sideways and 8 up or down of the crack, so this only passes after the block has landed.
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(helper.getBlockState(crack).getValue(ShakyStalactiteBlock.SPENT),
                    "the crack is spent");
            helper.assertFalse(helper.getBlockState(crack.below()).is(Blocks.POINTED_DRIPSTONE),
                    "the stalactite fell");
            // Dead also counts, in case the hit killed the husk.
            helper.assertTrue(husk.getHealth() < before || !husk.isAlive(),
                    "it hit what stood under it");
            helper.assertTrue(level.getEntitiesOfClass(FallingBlockEntity.class,
                    new net.minecraft.world.phys.AABB(helper.absolutePos(crack)).inflate(3, 8, 3))
                    .isEmpty(), "landed");
        });
    }

    /** A sneaker, a beetle and a step off to the side leave a crack asleep; a step
     *  under it wakes it. */
    private static void crackSleeps(final GameTestHelper helper) {
        final BlockPos crack = vault(helper);
        final ServerLevel level = helper.getLevel();
        final ShakyStalactiteBlock block = (ShakyStalactiteBlock) ModR14Deep.SHAKY_STALACTITE.get();
        // A sneaking player, taken through the block's own rule.
        final Player sneaker = helper.makeMockPlayer(GameType.SURVIVAL);
        sneaker.setShiftKeyDown(true);
        helper.assertFalse(ShakyStalactiteBlock.wakes(sneaker),
                "a sneaking player never wakes it");
        // A cave beetle, by the rule and by an actual step.
        final CaveBeetle beetle = helper.spawnWithNoFreeWill(
                ModR12uWarrens.CAVE_BEETLE.get(), new BlockPos(4, 1, 4));
        helper.assertFalse(ShakyStalactiteBlock.wakes(beetle),
                "a cave beetle is too light to wake it");
        level.gameEvent(beetle, GameEvent.STEP, beetle.blockPosition());
        helper.assertFalse(helper.getBlockState(crack).getValue(ShakyStalactiteBlock.PRIMED),
                "the beetle's step left it asleep");
        // A step to the side and a step under it.
        final net.minecraft.world.level.block.state.BlockState state = helper.getBlockState(crack);
        // A step at x 8 is four blocks to the side of the crack, and the one at x 5 is one block
        // to the side. Together they bound how far sideways the crack listens.
        helper.assertFalse(block.hear(level, helper.absolutePos(crack), state,
                        net.minecraft.world.phys.Vec3.atBottomCenterOf(
                                helper.absolutePos(new BlockPos(8, 1, 4)))),
                "a step off to the side leaves it asleep");
        helper.assertTrue(block.hear(level, helper.absolutePos(crack), state,
                        net.minecraft.world.phys.Vec3.atBottomCenterOf(
                                helper.absolutePos(new BlockPos(5, 1, 4)))),
                "a step under it wakes it");
        // Clear the fixture by hand.
        WildsTestKit.clear(helper);
        // Puts stone back where the crack was and removes the hanging dripstone.
        helper.setBlock(crack, Blocks.STONE);
        helper.setBlock(crack.below(), Blocks.AIR);
        helper.setBlock(crack.below(2), Blocks.AIR);
        helper.succeed();
    }

    // the racer

    private static CaveRacer hanging(final GameTestHelper helper) {
        // A 7 by 7 stone roof at relative y 6.
        for (final BlockPos p : BlockPos.betweenClosed(new BlockPos(1, 6, 1), new BlockPos(7, 6, 7))) {
            helper.setBlock(p.immutable(), Blocks.STONE);
        }
        // Created and then added to the world by hand, so it can be placed at an exact position
        // before hang is called.
        final CaveRacer racer = ModR14Deep.CAVE_RACER.get().create(
                helper.getLevel(), EntitySpawnReason.SPAWN_ITEM_USE);
        helper.assertTrue(racer != null, "a cave racer");
        // 0.6 below the underside of the roof at relative y 6, over the middle of the fixture.
        final var at = helper.absoluteVec(new net.minecraft.world.phys.Vec3(4.5, 5.4, 4.5));
        racer.snapTo(at.x, at.y, at.z, 0, 0);
        racer.setPersistenceRequired();
        helper.getLevel().addFreshEntity(racer);
        // hang must succeed, and the racer must then report hanging with gravity off. Otherwise
        // the test stops here.
        helper.assertTrue(racer.hang(), "it takes hold of the roof");
        helper.assertTrue(racer.isHanging() && racer.isNoGravity(), "it hangs");
        return racer;
    }

    /** A walker under a hanging racer is struck down, bitten, left a slowed moment,
     *  and the racer still hangs. */
    private static void racerStrikes(final GameTestHelper helper) {
        final CaveRacer racer = hanging(helper);
        final Husk husk = helper.spawnWithNoFreeWill(EntityType.HUSK, new BlockPos(4, 1, 4));
        husk.setPersistenceRequired();
        final float before = husk.getHealth();
        // Keep the walker moving slowly under the racer.
        helper.onEachTick(() -> husk.setDeltaMovement(0.03, 0, 0));
        WildsTestKit.passWhen(helper, () -> {
            // strikes is the racer's own counter of strikes made.
            helper.assertTrue(racer.strikes >= 1, "it struck down");
            helper.assertTrue(husk.getHealth() < before, "the bite landed");
            helper.assertTrue(husk.hasEffect(MobEffects.SLOWNESS), "the coil held it a moment");
            helper.assertTrue(racer.isHanging(), "and it hangs on");
        });
    }

    /** A hanging racer over a sneaking walker holds: never striking, the strike
     *  clock never started. */
    private static void racerSpares(final GameTestHelper helper) {
        final CaveRacer racer = hanging(helper);
        final Husk husk = helper.spawnWithNoFreeWill(EntityType.HUSK, new BlockPos(4, 1, 4));
        husk.setPersistenceRequired();
        husk.setShiftKeyDown(true);
        // The same slow push as in racerStrikes, so sneaking is the only difference between the
        // two tests.
        helper.onEachTick(() -> husk.setDeltaMovement(0.03, 0, 0));
        WildsTestKit.passWhen(helper, () -> {
            // Without this guard the zero checks would pass on the first poll, before the racer
            // has had any chance to strike.
            helper.assertTrue(racer.tickCount > 60, "it has hung over the walker a while");
            helper.assertTrue(racer.strikes == 0 && racer.strikeClock() == 0,
                    "a sneaking walker is never struck");
        });
    }

    /** A bat flying under a hanging racer is snatched out of the air. */
    private static void racerSnatches(final GameTestHelper helper) {
        final CaveRacer racer = hanging(helper);
        // One block to the side of the racer in x and below the roof.
        final Bat bat = helper.spawnWithNoFreeWill(EntityType.BAT, new BlockPos(5, 4, 4));
        bat.setPersistenceRequired();
        // The long message reports both entities' state on failure, since the assertion alone
        // would not show why no snatch happened.
        WildsTestKit.passWhen(helper, () -> helper.assertTrue(racer.snatches >= 1 && !bat.isAlive(),
                "it took the bat out of the air (racer ticks " + racer.tickCount
                        + ", hanging " + racer.isHanging() + ", removed " + racer.isRemoved()
                        + "; bat ticks " + bat.tickCount + ", alive " + bat.isAlive() + ", "
                        + String.format("%.2f", bat.distanceTo(racer)) + " away)"));
    }

    // the gecko

    /** A free gecko catches a cricket held still nearby. */
    private static void geckoEats(final GameTestHelper helper) {
        // The gecko keeps its AI and the cricket is held still, three blocks away along x.
        final CaveGecko gecko = helper.spawn(ModR14Deep.CAVE_GECKO.get(), new BlockPos(2, 1, 4));
        gecko.setPersistenceRequired();
        final CaveCricket cricket = helper.spawnWithNoFreeWill(ModFauna.CAVE_CRICKET.get(), new BlockPos(5, 1, 4));
        cricket.setPersistenceRequired();
        // Checked first, so a missing tag fails at once rather than at the end of the tick budget.
        helper.assertTrue(cricket.is(DeepTags.GECKO_PREY), "crickets are gecko prey");
        WildsTestKit.passWhen(helper, () -> helper.assertTrue(!cricket.isAlive() && gecko.meals >= 1,
                "the gecko caught the cricket"));
    }

    // the snare

    /** Threads hanging from a ceiling hold a bat spawned among them. */
    private static void snare(final GameTestHelper helper) {
        // A 3 by 3 stone ceiling at relative y 6.
        for (final BlockPos p : BlockPos.betweenClosed(new BlockPos(3, 6, 3), new BlockPos(5, 6, 5))) {
            helper.setBlock(p.immutable(), Blocks.STONE);
        }
        final net.minecraft.world.level.block.state.BlockState strand =
                ModR10Warrens.GLOWWORM_STRAND.get().defaultBlockState();
        // Strands hang at (4, 5, 4) down to (4, 3, 4). TIP is true only on the lowest one, at y 3.
        for (int y = 3; y <= 5; y++) {
            helper.setBlock(new BlockPos(4, y, 4),
                    strand.setValue(GlowwormStrandBlock.TIP, y == 3));
        }
        // Spawned with its AI, among the strands, so it would fly off if the snare did not hold
        // it.
        final Bat bat = helper.spawn(EntityType.BAT, new BlockPos(4, 4, 4));
        bat.setPersistenceRequired();
        final var start = bat.position();
        WildsTestKit.passWhen(helper, () -> {
            // The tick guard keeps the test from passing on the first poll, before the bat has
            // moved at all.
            helper.assertTrue(bat.tickCount > 30, "the bat has been flying a while");
            helper.assertTrue(bat.position().distanceTo(start) < 1.2,
                    "the bat is held in the threads: moved " + bat.position().distanceTo(start));
        });
    }

    // the olm

    private static void olm(final GameTestHelper helper) {
        // Created but never added to the world, since only its stats, category and bucket item are
        // checked. The racer must share the cave spider's mob category.
        final Olm olm = ModR14Deep.OLM.get().create(helper.getLevel(),
                net.minecraft.world.entity.EntitySpawnReason.SPAWN_ITEM_USE);
        helper.assertTrue(olm != null, "an olm");
        helper.assertValueEqual(olm.getMaxHealth(), 8.0f, "olm health");
        helper.assertValueEqual(ModR14Deep.OLM.get().getCategory(),
                net.minecraft.world.entity.MobCategory.WATER_AMBIENT, "olm category");
        helper.assertTrue(olm.getBucketItemStack().is(ModR14Deep.OLM_BUCKET.get()),
                "a bucket of olm");
        helper.assertValueEqual(ModR14Deep.CAVE_RACER.get().getCategory(),
                net.minecraft.world.entity.EntityType.CAVE_SPIDER.getCategory(),
                "racer: the cave spider's category");
        helper.succeed();
    }

    // data

    private static final Set<String> BIRDS = Set.of("oilbird", "giant_cave_owl");

    /**
     * Checks the two deep layers' cave life entries and then the two biomes' spawn lists. The bird
     * names in BIRDS must appear nowhere, as an entry or a companion.
     */
    private static void lists(final GameTestHelper helper) {
        for (final CaveLayer layer : List.of(CaveLayer.DEN_WARRENS, CaveLayer.ANCESTRAL_DEPTHS)) {
            final List<String> kinds = new ArrayList<>();
            for (final CaveLifeData.Entry e : CaveLifeData.entries(layer)) {
                // Only the path of the id is compared, so an entry matches a name here whatever
                // its namespace.
                final String id = e.entity().getPath();
                kinds.add(id);
                helper.assertFalse(BIRDS.contains(id), layer.id + ": no birds in the deep (" + e.name() + ")");
                // Companions that come along with an entry are checked against the bird list as
                // well.
                for (final CaveLifeData.Companion c : e.with()) {
                    helper.assertFalse(BIRDS.contains(c.entity().getPath()),
                            layer.id + ": no birds come along (" + e.name() + ")");
                }
                // A hyena entry must carry a near value, or the test fails.
                if (id.equals("cave_hyena")) {
                    helper.assertTrue(e.near() != null, layer.id + ": hyenas only at their dens");
                }
            }
            // Both layers must list olms.
            helper.assertTrue(kinds.contains("olm"), layer.id + " has olms in its pools");
            // The ancestral depths must list all three kinds, and den warrens must list none of
            // the four.
            if (layer == CaveLayer.ANCESTRAL_DEPTHS) {
                for (final String id : List.of("cave_racer", "cave_gecko", "guano_roaches")) {
                    helper.assertTrue(kinds.contains(id), "the warm deep has " + id);
                }
            } else {
                for (final String id : List.of("cave_racer", "cave_gecko", "giant_vampire_bat", "marsupial_lion")) {
                    helper.assertFalse(kinds.contains(id), "the cool Warrens have no " + id);
                }
            }
        }
        // Biomes are looked up in the running level's registry, so this half checks the loaded
        // data rather than CaveLifeData.
        final var biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        for (final String biome : List.of("den_warrens", "ancestral_depths")) {
            // getValueOrThrow fails the test if either biome is missing from the registry.
            final Biome b = biomes.getValueOrThrow(ResourceKey.create(Registries.BIOME, PrimitiveCraft.id(biome)));
            // Every mob category is scanned, so a bird added under any category is caught.
            for (final MobCategory cat : MobCategory.values()) {
                // Each weighted entry is unwrapped to its SpawnerData to get the entity type.
                for (final MobSpawnSettings.SpawnerData s : b.getMobSettings()
                        .getMobs(cat).unwrap().stream().map(w -> (MobSpawnSettings.SpawnerData) w.value()).toList()) {
                    final var id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(s.type());
                    helper.assertFalse(BIRDS.contains(id.getPath()), biome + " spawns no birds: " + id);
                    // Only den_warrens also has to leave out the vampire bat and the marsupial
                    // lion.
                    if (biome.equals("den_warrens")) {
                        helper.assertFalse(Set.of("giant_vampire_bat", "marsupial_lion")
                                        .contains(id.getPath()),
                                "den_warrens spawns no " + id);
                    }
                }
            }
        }
        helper.succeed();
    }
}
