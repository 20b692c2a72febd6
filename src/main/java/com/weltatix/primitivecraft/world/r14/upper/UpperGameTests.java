/*
 * Builds and registers game tests for the upper cave layer: icicles that drop on whoever stands
 * beneath them, centipedes that cling to the roof, glowworm threads, bat roosts, cave-mouth
 * dressing, spawn lists and the ways down through the seals. bootstrap must run first: it
 * registers each test body in PrimitiveGameTests.FUNCTIONS and keeps the resulting key, with its
 * name and tick budget, in TESTS. registerTests then turns every stored entry into a
 * FunctionGameTestInstance that shares one "r14_upper" environment and the "arena" structure. Most
 * tests carve a stone room with room(), set UpperConfig.forceAll to true, and clear it once their
 * success condition holds. Tests that need a real target join a survival player through
 * survivor().
 */
package com.weltatix.primitivecraft.world.r14.upper;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.cave.IcicleBlock;
import com.weltatix.primitivecraft.entity.jungle.JungleDirector;
import com.weltatix.primitivecraft.gametest.PrimitiveGameTests;
import com.weltatix.primitivecraft.gametest.TickGate;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.world.r10.hollows.JungleHalls;
import com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows;
import com.weltatix.primitivecraft.world.r12u.strata.Strata;
import com.weltatix.primitivecraft.world.r12u.strata.StrataOpenings;
import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the upper layer: icicles, ceiling ambushes, glowworm threads,
 * bat roosts, spawns and the ways down.
 */
public final class UpperGameTests {

    /**
     * Filled by bootstrap and read by registerTests, so the order of those two calls decides
     * whether any tests exist when registration happens.
     */
    private static final List<Entry> TESTS = new ArrayList<>();

    /**
     * Keeps what registerTests needs for each test: its name, which also becomes its id, its tick
     * budget, and the key of its registered function.
     */
    private record Entry(String name, int maxTicks, ResourceKey<Consumer<GameTestHelper>> function) {}

    /**
     * Registers nine tests. The tick budget of each is sized to its slowest wait, from 20 ticks
     * for the single-tick checks to 900 for the centipede ambush.
     */
    public static void bootstrap() {
        test("upper_icicle_cracks_then_falls_on_who_stands_under", 400, UpperGameTests::icicle);
        test("upper_ceiling_centipede_clings_and_drops", 900, UpperGameTests::centipedeDrops);
        test("upper_ceiling_centipede_lets_go_when_hit", 60, UpperGameTests::centipedeHit);
        test("upper_glowworm_threads_hold_a_flier", 600, UpperGameTests::glowworm);
        test("upper_bat_roost_bursts_when_approached", 160, UpperGameTests::roost);
        test("upper_cave_mouth_dressing_hangs_from_the_roof", 20, UpperGameTests::mouthDressing);
        test("upper_spawns_belong_to_layer_one_and_the_ice", 20, UpperGameTests::spawns);
        test("upper_ways_down_near_everywhere_and_chained", 60, UpperGameTests::waysDown);
        test("upper_hall_mouths_climb_walkably_to_the_surface", 20, UpperGameTests::mouths);
    }

    /**
     * Registers the function under the test's own name and keeps only the returned key. The
     * instance is built later from that key, not from the lambda.
     */
    private static void test(String name, int maxTicks, Consumer<GameTestHelper> function) {
        TESTS.add(new Entry(name, maxTicks,
                PrimitiveGameTests.FUNCTIONS.register(name, () -> function).getKey()));
    }

    /**
     * Every test shares one environment holder that is registered once, before the loop, and each
     * entry becomes a test instance in the arena structure with its own tick budget.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> env =
                event.registerEnvironment(PrimitiveCraft.id("r14_upper"));
        for (Entry entry : TESTS) {
            event.registerTest(PrimitiveCraft.id(entry.name()), new FunctionGameTestInstance(
                    entry.function(),
                    new TestData(env, PrimitiveCraft.id("arena"), entry.maxTicks(), 24, true)));
        }
    }

    /** A stone room around (4, 4): floor at y=0, ceiling at {@code roof}, air out to {@code half}. */
    private static void room(GameTestHelper helper, int roof, int half) {
        // The loops reach one block past half on each side so the walls sit outside the air. For
        // half=3, x and z run from 0 to 8, cells 1..7 are air and 0 and 8 are stone. y runs from 0
        // to roof, both ends stone.
        for (int x = 4 - half - 1; x <= 4 + half + 1; x++) {
            for (int z = 4 - half - 1; z <= 4 + half + 1; z++) {
                for (int y = 0; y <= roof; y++) {
                    // A cell is shell if it lies on the floor or ceiling layer or outside the
                    // half-width square around (4, 4). Everything else is cleared to air, which
                    // also wipes whatever the arena held before.
                    boolean shell = y == 0 || y == roof
                            || Math.abs(x - 4) > half || Math.abs(z - 4) > half;
                    helper.setBlock(new BlockPos(x, y, z),
                            shell ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    // ---- icicles must drop onto whoever is actually standing under them --------

    private static void icicle(GameTestHelper helper) {
        // Forced on for the length of the test and cleared inside the success check, so the
        // layer's features act regardless of their normal settings while the test runs.
        UpperConfig.forceAll = true;
        room(helper, 7, 3);
        ServerLevel level = helper.getLevel();
        // Find a brittle ceiling spot near the room centre.
        BlockPos rel = null;
        // Scans a 5×5 patch at y=6, just under the roof at y=7. The rel == null guard stops both
        // loops at the first brittle spot, so the result leans toward the lowest dx, then the
        // lowest dz.
        for (int dx = -2; dx <= 2 && rel == null; dx++) {
            for (int dz = -2; dz <= 2 && rel == null; dz++) {
                BlockPos base = new BlockPos(4 + dx, 6, 4 + dz);
                if (IcicleFalls.brittle(helper.absolutePos(base))) {
                    rel = base;
                }
            }
        }
        helper.assertTrue(rel != null, "a brittle spot exists");
        // Copied into an effectively final local so the lambdas below can capture it.
        BlockPos base = rel;
        IcicleBlock icicle = ModCaveWorld.ICICLE.get();
        // Stacks three segments straight down from the brittle spot, from base to base.below(2).
        // The later checks look at the top segment and at the tip.
        for (int i = 0; i < 3; i++) {
            helper.setBlock(base.below(i), icicle.segment(Direction.DOWN, i, 3));
        }
        // Five below the brittle y=6 puts the pig at y=1, standing on the floor under the icicle.
        // With no AI it stays in the column.
        Pig pig = helper.spawn(EntityType.PIG, base.below(5));
        pig.setNoAi(true);
        float health = pig.getHealth();
        // Both scans use the same game time, so they differ only in where the pig is.
        long now = level.getGameTime();

        // A spot off to the side of the icicle starts nothing.
        int away = IcicleFalls.scan(level, helper.absolutePos(base.below(5).east(3)),
                helper.absolutePos(base.below(4).east(3)).getY(), now);
        // The side spot is the pig's position moved three blocks east. A zero count means no
        // icicle starts cracking from there.
        helper.assertTrue(away == 0, "no icicle cracks over an empty spot two blocks aside");

        // ...and standing under it starts the crack.
        int started = IcicleFalls.scan(level, helper.absolutePos(base.below(5)),
                helper.absolutePos(base.below(4)).getY(), now);
        // The same scan from directly under the column must start exactly one crack.
        helper.assertTrue(started == 1, "standing under it starts the brittle icicle cracking (" + started + ")");

        // Eight ticks in, the tip must still hang, so the crack delays the fall instead of
        // dropping the icicle at once.
        helper.runAfterDelay(8, () -> helper.assertBlockPresent(icicle, base.below(2)));
        // Rechecked every tick until all three hold: the top and the tip are gone and the pig has
        // lost health. The forced setting is cleared only once they all pass.
        helper.succeedWhen(() -> {
            helper.assertBlockNotPresent(icicle, base);
            helper.assertBlockNotPresent(icicle, base.below(2));
            helper.assertTrue(pig.getHealth() < health, "the falling icicle hurt what stood under it");
            UpperConfig.forceAll = null;
        });
    }

    // ---- a fake survivor, placed into the level ---------------------------------

    /** A live survival-mode player joined to the server over an embedded connection. */
    static ServerPlayer survivor(GameTestHelper helper) {
        // A fresh random UUID gives each call a distinct player, so two tests running side by side
        // don't collide on one profile.
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(
                new GameProfile(UUID.randomUUID(), "test-survivor"), false);
        // gameMode is overridden to report survival no matter what the player list assigns, so
        // code that spares creative or spectator players still treats this one as a target.
        ServerPlayer player = new ServerPlayer(helper.getLevel().getServer(),
                helper.getLevel(), cookie.gameProfile(), cookie.clientInformation()) {
            @Override
            public GameType gameMode() {
                return GameType.SURVIVAL;
            }
        };
        // The embedded channel takes the connection as its handler, which gives placeNewPlayer a
        // channel to send on without any real network.
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        new EmbeddedChannel(connection);
        helper.getLevel().getServer().getPlayerList().placeNewPlayer(connection, player, cookie);
        return player;
    }

    private static Mob centipede(GameTestHelper helper, BlockPos at) {
        // The entity type is looked up by its mod id at run time and the spawned entity is cast to
        // Mob, because the tests need noAi, noGravity and the target.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(PrimitiveCraft.id("giant_centipede"));
        return (Mob) helper.spawn(type, at);
    }

    // ---- the centipede holds the roof, lets go under you, and lands ------------

    private static void centipedeDrops(GameTestHelper helper) {
        UpperConfig.forceAll = true;
        room(helper, 7, 3); // ceiling shell at relative y=7
        ServerLevel level = helper.getLevel();
        // Spawned mid-room at y=4. cling has to lift it to the roof at y=7 by itself.
        Mob mob = centipede(helper, new BlockPos(4, 4, 4));
        helper.assertTrue(CeilingAmbush.cling(level, mob), "it clings to the roof");
        // The clinging state means three things at once: AI off, gravity off, and the tag that
        // CeilingAmbush.clinging reads.
        helper.assertTrue(mob.isNoAi() && mob.isNoGravity() && CeilingAmbush.clinging(mob),
                "clinging: AI asleep, weightless, tagged");
        // The roof block at relative y=7 has its lower face at that block's absolute Y. The mob's
        // top must be within 0.2 of that face.
        helper.assertTrue(mob.getY() + mob.getBbHeight()
                        > helper.absolutePos(new BlockPos(4, 7, 4)).getY() - 0.2,
                "its back against the roof");
        // Its Y while hanging is the baseline for both the "still hangs" check and the "fell"
        // check.
        double hangY = mob.getY();
        ServerPlayer player = survivor(helper);
        float health = player.getHealth();
        // A snapshot of the shared landing counter, so only landings during this test count.
        int landed = CeilingAmbush.landedOnTarget;
        // Walk under it: it holds on for the tell, and lets go above the player.
        TickGate.when(helper, mob)
                .at(80, () -> {
                    // Relative (4.5, 1.0, 4.5) is the centre of the floor cell under the spawn
                    // column. With zero flags and the final true argument the player is moved in
                    // place in the same level.
                    Vec3 spot = helper.absoluteVec(new Vec3(4.5, 1.0, 4.5));   // under it
                    player.teleportTo(level, spot.x, spot.y, spot.z, Set.of(), 0.0F, 0.0F, true);
                })
                .at(84, () -> helper.assertTrue(mob.getY() >= hangY - 0.05,
                        "the tell first: it still hangs a moment"));
        // Rechecked every tick. It passes once the mob has AI again, is more than a block below
        // its hang height, and has hurt the player, landed on a target or targeted the player.
        helper.succeedWhen(() -> {
            helper.assertFalse(mob.isNoAi(), "it let go");
            helper.assertTrue(mob.getY() < hangY - 1.0, "it fell from the roof");
            helper.assertTrue(player.getHealth() < health || CeilingAmbush.landedOnTarget > landed
                            || mob.getTarget() == player,
                    "it landed on the player or came for them");
            UpperConfig.forceAll = null;
        });
    }

    // ---- hit it on the roof and it lets go and drops ----------------------------

    private static void centipedeHit(GameTestHelper helper) {
        UpperConfig.forceAll = true;
        room(helper, 7, 3);
        ServerLevel level = helper.getLevel();
        Mob mob = centipede(helper, new BlockPos(4, 4, 4));
        helper.assertTrue(CeilingAmbush.cling(level, mob), "it clings");
        // One point of generic damage while it clings. The 60-tick budget leaves little time, so
        // letting go has to follow the hit quickly.
        mob.hurtServer(level, level.damageSources().generic(), 1.0F);
        helper.succeedWhen(() -> {
            helper.assertFalse(mob.isNoAi(), "a hit makes it let go");
            helper.assertFalse(mob.isNoGravity(), "and fall");
            UpperConfig.forceAll = null;
        });
    }

    // ---- glowworm threads hold a bat mid-flight (real, vanilla-flown bat) -------

    private static void glowworm(GameTestHelper helper) {
        UpperConfig.forceAll = true;
        room(helper, 7, 3);
        BlockState threads = ModR10Hollows.GLOWWORM_THREADS.get().defaultBlockState();
        // Fills a 3×3 column from y=6 down to y=2, 45 thread blocks, so the bat spawned at (4, 4,
        // 4) starts inside them.
        for (int y = 6; y >= 2; y--) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    helper.setBlock(new BlockPos(4 + dx, y, 4 + dz), threads);
                }
            }
        }
        Bat bat = helper.spawn(EntityType.BAT, new BlockPos(4, 4, 4));
        // Starts it awake and flying, so the bat's own movement and not a roost hold is what the
        // threads must stop.
        bat.setResting(false);
        // A one-element array, because the tick-0 lambda must store the start position where the
        // tick-40 lambda can read it.
        Vec3[] start = {null};
        TickGate.when(helper, bat)
                .at(0, () -> start[0] = bat.position())
                .at(40, () -> {
                    // Forty ticks later it must be within 0.8 blocks of where it started. This
                    // test ends by calling succeed directly instead of polling with succeedWhen.
                    helper.assertTrue(bat.position().distanceTo(start[0]) < 0.8,
                            "the threads hold the bat where it flew in (moved "
                                    + String.format("%.2f", bat.position().distanceTo(start[0])) + ")");
                    UpperConfig.forceAll = null;
                    helper.succeed();
                });
    }

    // ---- someone close, the colony wakes: the roost bursts ---------------------

    private static void roost(GameTestHelper helper) {
        UpperConfig.forceAll = true;
        room(helper, 7, 3);
        ServerLevel level = helper.getLevel();
        // Directly under the roof block at y=7.
        BlockPos at = new BlockPos(4, 6, 4);
        helper.setBlock(at, ModR14Upper.BAT_ROOST.get().defaultBlockState());
        helper.assertTrue(helper.getBlockState(at).getValue(BatRoostBlock.OCCUPIED), "a full roost");
        // A one-block box at the relative origin grown by 12 on every side reaches well past the
        // 9×9 room, so bats that have flown out of it are still counted.
        AABB box = new AABB(helper.absolutePos(new BlockPos(0, 0, 0))).inflate(12);
        // Bats already in the box are counted before the player arrives, so the later check
        // measures only new ones.
        int before = level.getEntitiesOfClass(Bat.class, box).size();
        ServerPlayer player = survivor(helper);
        // One block south of the column under the roost, standing on the floor.
        Vec3 spot = helper.absoluteVec(new Vec3(4.5, 1.0, 5.5)); // on the floor below the roost
        player.teleportTo(level, spot.x, spot.y, spot.z, Set.of(), 0.0F, 0.0F, true);
        helper.succeedWhen(() -> {
            helper.assertFalse(helper.getBlockState(at).getValue(BatRoostBlock.OCCUPIED),
                    "the colony woke and left the roost");
            // With before + 4 - 1 the box must gain at least three bats, and the roost must also
            // have cleared OCCUPIED.
            helper.assertTrue(level.getEntitiesOfClass(Bat.class, box).size() >= before + 4 - 1,
                    "bats poured out");
            UpperConfig.forceAll = null;
        });
    }

    // ---- cave-mouth dressing: a roost under the roof, moths on the walls --------

    private static void mouthDressing(GameTestHelper helper) {
        UpperConfig.forceAll = true;
        // A roof at 6 leaves air from y=1 to y=5, so (4, 5, 4) is the highest air cell and (4, 1,
        // 4) the lowest.
        room(helper, 6, 3);
        ServerLevel level = helper.getLevel();
        // A fixed seed makes the roost and moth placement the same on every run.
        RandomSource r = RandomSource.create(5L);
        BlockPos roofCell = helper.absolutePos(new BlockPos(4, 5, 4));
        BlockPos floorCell = helper.absolutePos(new BlockPos(4, 1, 4));
        helper.assertTrue(UpperLifeFeature.roost(level, roofCell, floorCell, r),
                "a roost hangs under the roof");
        // The roost has to appear in the exact roof cell that was passed in.
        helper.assertBlockPresent(ModR14Upper.BAT_ROOST.get(), new BlockPos(4, 5, 4));
        helper.assertTrue(UpperLifeFeature.moths(level, roofCell, 4, r),
                "herald moths settle on the walls and roof");
        // The moths landed somewhere in the room.
        int moths = 0;
        // betweenClosed includes both corners, so the scan covers the whole room, shell included:
        // 9 × 7 × 9 cells. Moths placed on the walls or roof are counted too.
        for (BlockPos p : BlockPos.betweenClosed(
                helper.absolutePos(new BlockPos(0, 0, 0)),
                helper.absolutePos(new BlockPos(8, 6, 8)))) {
            moths += level.getBlockState(p).is(ModR14Upper.HERALD_MOTHS.get()) ? 1 : 0;
        }
        helper.assertTrue(moths >= 1, "moths on the walls: " + moths);
        UpperConfig.forceAll = null;
        helper.succeed();
    }

    // ---- spawning: the Root Hollows keep layer 1's creatures, the glacier caves --
    // hold only what lives in the ice                                               --

    private static EntityType<?> type(String id) {
        // An id with a namespace, such as minecraft:goat, is parsed as it is written. A bare id is
        // taken from the mod's namespace.
        return BuiltInRegistries.ENTITY_TYPE.getValue(
                id.contains(":") ? Identifier.parse(id) : PrimitiveCraft.id(id));
    }

    /**
     * True as soon as any mob category lists the type for the biome, so a creature counts whatever
     * category it spawns under.
     */
    private static boolean anywhere(GameTestHelper helper, ResourceKey<Biome> biome, EntityType<?> t) {
        for (MobCategory c : MobCategory.values()) {
            if (WildsTestKit.spawnsIn(helper, biome, c, t)) {
                return true;
            }
        }
        return false;
    }

    private static void spawns(GameTestHelper helper) {
        var hollows = ResourceKey.create(net.minecraft.core.registries.Registries.BIOME,
                PrimitiveCraft.id("root_hollows"));
        var glacier = ResourceKey.create(net.minecraft.core.registries.Registries.BIOME,
                PrimitiveCraft.id("glacier_caves"));

        // Creatures that never lived beside a coal forest stay out of the Root Hollows.
        for (String gone : new String[]{"megalania", "titanoboa", "giant_vampire_bat", "giant_salamander"}) {
            // These four must be missing from every category in the Root Hollows, while the six
            // listed next must each appear in at least one.
            helper.assertFalse(anywhere(helper, hollows, type(gone)),
                    gone + " never lived beside a coal forest: not in the Root Hollows");
        }
        for (String kept : new String[]{"meganeura", "pulmonoscorpius", "eryops", "arthropleura",
                "giant_centipede", "roachoid"}) {
            helper.assertTrue(anywhere(helper, hollows, type(kept)), kept + " still lives in the Root Hollows");
        }

        // What does not live inside a glacier stays out of the glacier caves.
        for (String gone : new String[]{"minecraft:goat", "minecraft:polar_bear", "musk_ox",
                "giant_eagle", "marsupial_lion", "giant_vampire_bat", "giant_whip_spider",
                "giant_cave_owl", "giant_salamander"}) {
            helper.assertFalse(anywhere(helper, glacier, type(gone)),
                    gone + " does not live inside a glacier: not in the glacier caves");
        }
        // endsWith catches a member id both with and without a namespace prefix.
        for (var p : JungleDirector.PACKS) {
            for (var m : p.members()) {
                helper.assertFalse(m.id().endsWith("megalania") || m.id().endsWith("titanoboa")
                                || m.id().endsWith("giant_vampire_bat") || m.id().endsWith("giant_salamander"),
                        "the layer-1 director sends no " + m.id());
            }
        }
        helper.assertTrue(JungleDirector.pack("centipede_ceiling") != null,
                "the director has its ceiling pack");

        // The ice itself should hold what lives there.
        helper.assertTrue(anywhere(helper, glacier, type("wolf_spider"))
                        && anywhere(helper, glacier, type("cave_bear")),
                "the arctic wolf spider and the cave bear live in the glacier caves");

        // Vanilla's lush-cave axolotls still spawn in the Root Hollows.
        helper.assertTrue(anywhere(helper, hollows, type("minecraft:axolotl")),
                "vanilla's lush-cave axolotls stay in layer 1");
        helper.succeed();
    }

    // ---- the descent has ways down, and they are near ---------------------------

    private static void waysDown(GameTestHelper helper) {
        // Uses the normal world preset's overworld generator instead of the test level's own, so
        // the check follows what real worlds generate. The cast assumes that generator is
        // noise-based.
        LevelStem stem = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.WORLD_PRESET)
                .getOrThrow(WorldPresets.NORMAL).value()
                .overworld().orElseThrow();
        NoiseBasedChunkGenerator g = (NoiseBasedChunkGenerator) stem.generator();
        // Min y of -192 with a height of 512 gives a world from -192 up to 320.
        LevelHeightAccessor height = LevelHeightAccessor.create(-192, 512);
        // The noise state comes from a fixed seed, so openings and density are the same on every
        // run.
        RandomState random = RandomState.create(g.generatorSettings().value(),
                helper.getLevel().registryAccess().lookupOrThrow(Registries.NOISE), 20261030L);

        Strata s = Strata.of(g, height);
        helper.assertTrue(s.sealed(), "the normal preset makes deep worlds");
        StrataOpenings ops = s.openings(random);

        // Distance from random spots to the nearest way through seal 1 (seal index 0).
        RandomSource r = RandomSource.create(14L);
        double worst = 0, sum = 0;
        int n = 400;
        for (int i = 0; i < n; i++) {
            // Each spot falls in [-1024, 1023] on both axes.
            int x = r.nextInt(2048) - 1024;
            int z = r.nextInt(2048) - 1024;
            // If near returns no opening through seal 0, best stays at MAX_VALUE, worst takes that
            // value, and the 72-block check below fails.
            double best = Double.MAX_VALUE;
            for (StrataOpenings.Opening o : ops.near(x, z)) {
                if (o.seal() == 0) {
                    best = Math.min(best, Math.hypot(o.x() - x, o.z() - z));
                }
            }
            worst = Math.max(worst, best);
            sum += best;
        }
        PrimitiveCraft.LOGGER.info(String.format(java.util.Locale.ROOT,
                "upper ways down: straight to the nearest way through seal 1: mean %.0f, worst %.0f",
                sum / n, worst));
        // The check is on the worst spot, not the mean. A single spot farther than 72 blocks in
        // straight line fails the test.
        helper.assertTrue(worst <= 72.0,
                "every spot is within 72 blocks (straight) of a way through seal 1, worst " + worst);

        // Each cell's way through seal 2 starts a short gallery near its way through
        // seal 1, the gallery is open space in the noise, and the ways through seal 1
        // are joined to cave halls.
        DensityFunction density = random.router().finalDensity();
        int open = 0, samples = 0, chained = 0, linked = 0;
        long hallSeed = com.weltatix.primitivecraft.world.r10.hollows.HallPlan.seed(random);
        // An 8×8 grid of cells, -4 to 3 on each axis, which is the 64 used in the checks below.
        for (int i = -4; i < 4; i++) {
            for (int j = -4; j < 4; j++) {
                StrataOpenings.Opening a = ops.cell(0, i, j);
                StrataOpenings.Opening b = ops.cell(1, i, j);
                double d = Math.hypot(a.x() - b.x(), a.z() - b.z());
                // Chained needs both a seal-2 opening within 31 blocks of the cell's seal-1
                // opening and a gallery of exactly two tunnels.
                chained += (d <= 31 && b.gallery().size() == 2) ? 1 : 0;
                for (StrataOpenings.Tunnel t : b.gallery()) {
                    // Each tunnel is sampled at fractions stepping by 0.2 from 0.1, staying off
                    // its endpoints.
                    for (double u = 0.1; u <= 0.9; u += 0.2) {
                        double x = t.x0() + (t.x1() - t.x0()) * u;
                        double y = t.y0() + (t.y1() - t.y0()) * u;
                        double z = t.z0() + (t.z1() - t.z0()) * u;
                        double v = density.compute(new DensityFunction.SinglePointContext(
                                (int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)));
                        // A negative final density is a point the noise generator leaves as air,
                        // so it counts as open.
                        open += v < 0 ? 1 : 0;
                        samples++;
                    }
                }
                // Counts the seal-1 openings for which JungleHalls.link returns a hall connection
                // under the deep layout and the hall seed drawn from the same noise state.
                linked += com.weltatix.primitivecraft.world.r10.hollows.JungleHalls
                        .link(hallSeed, com.weltatix.primitivecraft.world.r10.hollows.JungleHalls.Layout.DEEP,
                                s, a) != null ? 1 : 0;
            }
        }
        PrimitiveCraft.LOGGER.info("upper ways down: {} of 64 cells chained, gallery open at {} of {} points, {} of 64 ways through seal 1 linked to a hall",
                chained, open, samples, linked);
        // Chaining has to hold in all 64 cells. Open space allows 5% of samples to miss, and links
        // allow up to four misses.
        helper.assertTrue(chained == 64,
                "every cell's way through seal 2 starts a short walk from its way through seal 1 (" + chained + ")");
        helper.assertTrue(open >= samples * 0.95,
                "the descending gallery is open space in the noise: " + open + " of " + samples);
        helper.assertTrue(linked >= 60,
                "the ways through seal 1 are joined to a hall: " + linked + " of 64");
        helper.succeed();
    }

    // ---- the hall mouths climb walkably from the halls to the surface -----------

    private static void mouths(GameTestHelper helper) {
        // Deep strata from -192 to 320 built directly, with no world preset involved.
        Strata s = Strata.deep(-192, 320);
        int halls = 0, mouths = 0, bad = 0;
        double[] dist = new double[1];
        StringBuilder why = new StringBuilder();
        // A 12×12 grid of 144 hall cells. Cells with no hall are skipped, and halls with no mouth
        // are counted as halls but not as mouths.
        for (int i = -6; i < 6; i++) {
            for (int j = -6; j < 6; j++) {
                JungleHalls.Hall h = JungleHalls.hall(20261030L, i, j, JungleHalls.Layout.DEEP, s);
                if (h == null) {
                    continue;
                }
                halls++;
                JungleHalls.Mouth m = JungleHalls.mouth(JungleHalls.Layout.DEEP, h);
                if (m == null) {
                    continue;
                }
                mouths++;
                // The mouth must start inside its hall, where radius2 is below 1.0, and its end
                // must be at least 60 blocks above its start.
                boolean ok = JungleHalls.radius2(h, (int) Math.floor(m.ax()), (int) Math.floor(m.az())) < 1.0
                        && m.by() - m.ay() >= 60;
                // Walk both legs in small steps: no step between samples may exceed one block.
                int last = Integer.MIN_VALUE;
                for (int leg = 0; leg < 2 && ok; leg++) {
                    // Leg 0 runs from the start (ax, az) to the bend (mx, mz), and leg 1 from the
                    // bend to the end (bx, bz).
                    double sx = leg == 0 ? m.ax() : m.mx(), sz = leg == 0 ? m.az() : m.mz();
                    double ex = leg == 0 ? m.mx() : m.bx(), ez = leg == 0 ? m.mz() : m.bz();
                    // Each leg is sampled at steps of 1/56 of its length. dist is filled in by
                    // mouthFloor and ignored here.
                    for (double t = 0; t <= 1.0; t += 1.0 / 56.0) {
                        int f = JungleHalls.mouthFloor(m, sx + (ex - sx) * t, sz + (ez - sz) * t, dist);
                        // A missing floor or a jump of more than one block between neighbouring
                        // samples marks the mouth as not walkable.
                        if (f == Integer.MIN_VALUE || (last != Integer.MIN_VALUE && Math.abs(f - last) > 1)) {
                            ok = false;
                            break;
                        }
                        last = f;
                    }
                }
                if (!ok) {
                    bad++;
                    // The failing cell's coordinates are added to the failure message, so a broken
                    // mouth can be found by its cell.
                    why.append(" ").append(i).append(",").append(j);
                }
            }
        }
        // Only 55% of halls need a mouth, but every mouth that exists must pass the walk.
        helper.assertTrue(mouths >= halls * 0.55,
                "most halls have a mouth to the surface: " + mouths + " of " + halls);
        helper.assertTrue(bad == 0, "every mouth climbs 60+ from inside its hall with no step over one block:" + why);
        helper.succeed();
    }

    private UpperGameTests() {}
}
