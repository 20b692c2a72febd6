/*
 * Registers three game tests for the giant cave owl in one WildsTestKit.Tests group. bootstrap
 * fills the group and registerTests hands it to the NeoForge event, so bootstrap has to run first
 * or nothing is registered. The rung test compares the owl's type with the fox's attributes,
 * shape, category, loot, experience range and prey tag, then checks its leg poses against a
 * reference table. The swoop test builds a pillar roost and records, tick by tick, when the tell,
 * the first damage and the carry happen. The watched test calls the owl's swoop, strike and carry
 * checks directly after a two-tick delay.
 */
package com.weltatix.primitivecraft.gametest.cave;

import com.weltatix.primitivecraft.entity.cave.GiantCaveOwl;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.gait.GiantCaveOwlGait;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModCaveFauna;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the giant cave owl.
 */
public final class GiantCaveOwlGameTests {

    private GiantCaveOwlGameTests() {}

    /**
     * Holds all three tests; add only queues them, and register is what makes them visible to the
     * framework.
     */
    private static final WildsTestKit.Tests TESTS =
            new WildsTestKit.Tests("cave_giant_cave_owl");

    /** Where the owl roosts, on top of the pillar, relative to the test. */
    private static final BlockPos ROOST = new BlockPos(6, 5, 4);

    public static void bootstrap() {
        TESTS.add("giant_cave_owl_is_the_fox_rung", 40, 0, GiantCaveOwlGameTests::rung);
        TESTS.add("giant_cave_owl_tell_swoop_and_carry", 300, 24, GiantCaveOwlGameTests::swoop);
        TESTS.add("giant_cave_owl_spares_a_watcher", 60, 24, GiantCaveOwlGameTests::watched);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * A stone pillar for the owl to roost on, so it swoops down to the floor and
     * climbs back up again.
     */
    private static void pillar(GameTestHelper helper) {
        // The pillar fills x 6-7, y 1-4, z 3-5, so its top face is at y 5; ROOST (6, 5, 4) and the
        // owl's spawn point (6.5, 5.0, 4.5) sit on the block at (6, 4, 4).
        for (int x = 6; x <= 7; x++) {
            for (int y = 1; y <= 4; y++) {
                for (int z = 3; z <= 5; z++) {
                    helper.setBlock(x, y, z, Blocks.STONE);
                }
            }
        }
    }

    private static GiantCaveOwl owl(GameTestHelper helper) {
        // The owl spawns on the pillar top with AI on, unlike the rabbit, and persistence keeps it
        // from despawning during the test.
        GiantCaveOwl o = helper.spawn(ModCaveFauna.GIANT_CAVE_OWL.get(),
                new Vec3(6.5, 5.0, 4.5));
        o.setPersistenceRequired();
        o.setFedTicks(0);
        return o;
    }

    private static Rabbit rabbit(GameTestHelper helper, double x, double z) {
        // With no AI the rabbit stays where it spawns on the floor at y 1.0. Max health is raised
        // before setHealth because setHealth clamps to the current maximum. At 100 health one
        // strike cannot kill it, and damage reads as 100 minus health: a 2-point strike leaves 98.
        Rabbit r = helper.spawn(EntityType.RABBIT, new Vec3(x, 1.0, z));
        r.setNoAi(true);
        r.setPersistenceRequired();
        r.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        r.setHealth(100.0F);
        return r;
    }

    private static void rung(GameTestHelper helper) {
        EntityType<GiantCaveOwl> type = ModCaveFauna.GIANT_CAVE_OWL.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.FOX);
        WildsTestKit.assertSameShape(helper, type, EntityType.FOX);
        WildsTestKit.assertSameCategory(helper, type, EntityType.FOX);
        WildsTestKit.assertSameLoot(helper, type, EntityType.FOX, Map.of());
        GiantCaveOwl o = WildsTestKit.still(helper, type, 2, 2);
        // The fox's 1-3 experience.
        int[] xp = CaveFaunaTestKit.xpRange(helper, o, 60);
        // Only bounds are checked: every one of the 60 draws must fall in 1-3, but 1 and 3 need
        // not both appear.
        helper.assertTrue(xp[0] >= 1 && xp[1] <= 3, "the fox's 1-3 experience, got " + xp[0] + "-" + xp[1]);
        // It hunts rabbits, chickens and bats.
        for (EntityType<?> prey : new EntityType<?>[]{EntityType.RABBIT, EntityType.CHICKEN, EntityType.BAT}) {
            helper.assertTrue(prey.builtInRegistryHolder().is(GiantCaveOwl.PREY), "hunts " + prey);
        }
        GaitSpec spec = GiantCaveOwlGait.SPEC;
        float[] out = new float[4];
        // Each reference row passes entries 0-2 and 4 to legPose and adds entry 3 to the body
        // height. Entry 5 above 0.5 selects the manual pair in entries 6-7, otherwise null. From
        // entry 8 on, there are four expected values per leg in spec.legs() order, so leg 1, value
        // 2 is entry 8 + 4 + 2 = 14. The tolerance is an absolute 2e-3.
        for (float[] row : GiantCaveOwlGait.REFERENCE) {
            float[] manual = row[5] > 0.5F ? new float[]{row[6], row[7]} : null;
            for (int i = 0; i < spec.legs().length; i++) {
                spec.legPose(spec.legs()[i], row[0], row[1], row[2],
                        spec.bodyY() + row[3], spec.bodyZ(), row[4], manual, out);
                for (int k = 0; k < 4; k++) {
                    float expected = row[8 + 4 * i + k];
                    helper.assertTrue(Math.abs(out[k] - expected) < 2.0e-3F,
                            "leg " + spec.legs()[i].name() + " value " + k + ": Java "
                                    + out[k] + " vs tools " + expected);
                }
            }
        }
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void swoop(GameTestHelper helper) {
        pillar(helper);
        GiantCaveOwl o = owl(helper);
        Rabbit r = rabbit(helper, 1.5, 4.5);
        // Tick markers: 0 is the tell, 1 is the first damage, 2 is the first carry after that
        // damage; -1 means not yet seen. One-element arrays let the tick lambdas update them,
        // since captured locals must be effectively final.
        int[] seen = {-1, -1, -1};
        float[] first = {0f};
        boolean[] placed = {false};

        helper.onEachTick(() -> {
            // Until the owl is placed nothing is tracked. roostAt runs once, on the first tick
            // with tickCount 3, and faces the owl west, toward the rabbit five blocks away at x
            // 1.5 on the floor.
            if (!placed[0]) {
                // Let the owl settle for a few ticks, then put it on its roost.
                if (o.tickCount > 2) {
                    placed[0] = true;
                    o.roostAt(helper.absolutePos(ROOST), Direction.WEST);
                }
                return;
            }
            long t = helper.getTick();
            // Each marker is set only once. A carry only counts after damage, so a grab with no
            // strike never satisfies the test.
            if (seen[0] < 0 && o.isTelling()) {
                seen[0] = (int) t;
                helper.assertValueEqual(r.getHealth(), 100f, "the tell comes before any harm");
            }
            if (seen[1] < 0 && r.getHealth() < 100f) {
                seen[1] = (int) t;
                first[0] = 100f - r.getHealth();
            }
            if (seen[1] >= 0 && seen[2] < 0 && o.isCarrying(r)) {
                seen[2] = (int) t;
            }
        });

        // succeedWhen retries this block each tick until every assertion holds, failing at the
        // time limit. The tell must start at least 15 ticks before the first damage, and the mode
        // must be 3 or 1 at that point.
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[2] >= 0, "it swoops, strikes and carries its prey (mode " + o.getMode() + ")");
            // The talon strike is a fox bite's own 2.
            helper.assertValueEqual(first[0], 2f, "the talon strike is the fox's 2");
            helper.assertTrue(seen[1] - seen[0] >= 15, "a full tell first (" + (seen[1] - seen[0]) + ")");
            helper.assertTrue(o.getMode() == 3 || o.getMode() == 1, "and flaps back up to its roost");
            WildsTestKit.clear(helper);
        });
    }

    /**
     * The mock player stands at (3.5, 4, 4.5), three blocks west of the roost and one block lower.
     * Yaw -90 faces +X, toward the owl; yaw 90 faces -X, away from it. The far spot at x -6.5 is
     * thirteen blocks west of the roost.
     */
    private static void watched(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        pillar(helper);
        GiantCaveOwl o = owl(helper);
        Rabbit r = rabbit(helper, 2.5, 7.5);
        Villager ally = CaveFaunaTestKit.ally(helper, 1.5, 1.0, 1.5);

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        Vec3 at = helper.absoluteVec(new Vec3(3.5, 4.0, 4.5));
        helper.runAfterDelay(2, () -> {
            o.roostAt(helper.absolutePos(ROOST), Direction.WEST);
            // Near the roost and looking at it, the player is watching it; turned away,
            // it swoops.
            player.snapTo(at.x, at.y, at.z, -90f, 4f);
            player.setYHeadRot(-90f);
            helper.assertTrue(o.isWatchedBy(player),
                    "the player looks at it (line of sight " + player.hasLineOfSight(o) + ")");
            helper.assertFalse(o.wouldSwoopAt(player), "it never swoops at a player who watches it");
            player.snapTo(at.x, at.y, at.z, 90f, 0f);
            player.setYHeadRot(90f);
            helper.assertTrue(o.wouldSwoopAt(player), "turned away near its roost, it does");
            // Far from its roost, it lets a player be even when turned away.
            Vec3 far = helper.absoluteVec(new Vec3(-6.5, 1.0, 4.5));
            player.snapTo(far.x, far.y, far.z, 90f, 0f);
            helper.assertFalse(o.wouldSwoopAt(player), "far from its roost a player is let be");
            helper.assertFalse(o.wouldSwoopAt(helper.makeMockPlayer(
                    GameType.CREATIVE)), "never a creative player");
            // The rabbit at (2.5, 7.5) is on the floor below the roost, off the owl's west-facing
            // line.
            helper.assertTrue(o.wouldSwoopAt(r), "small prey anywhere below");

            o.strike(level, r);
            helper.assertTrue(o.isCarrying(r), "it carries the rabbit");
            // A blow makes the owl drop what it carries.
            o.hurtServer(level, level.damageSources().mobAttack(ally), 1f);
            helper.assertFalse(o.isCarrying(r), "a blow makes it drop what it carries");
            helper.succeed();
            WildsTestKit.clear(helper);
        });
    }
}
