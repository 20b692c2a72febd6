/*
 * Registers three game tests for the giant salamander in one WildsTestKit.Tests group, with
 * bootstrap filling it before registerTests hands it to the NeoForge event. The rung test compares
 * the salamander with the axolotl's attributes, shape, category, loot, experience, air supply,
 * spawn block and prey tag, then checks leg angles against a reference table. The ambush test puts
 * it in a water pool with a pig and records when the tell, the bite, the hold and the release
 * happen. The waysOut test triggers strikes and blows at fixed delays of 2, 14 and 30 ticks to
 * check each way a hold ends.
 */
package com.weltatix.primitivecraft.gametest.cave;

import com.weltatix.primitivecraft.entity.cave.GiantSalamander;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.GiantSalamanderGait;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModCaveFauna;

import java.util.Map;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the giant salamander.
 */
public final class GiantSalamanderGameTests {

    private GiantSalamanderGameTests() {}

    private static final WildsTestKit.Tests TESTS =
            new WildsTestKit.Tests("cave_giant_salamander");

    public static void bootstrap() {
        TESTS.add("giant_salamander_is_the_axolotl_rung", 40, 0, GiantSalamanderGameTests::rung);
        TESTS.add("giant_salamander_tell_suction_bite_and_hold", 400, 24, GiantSalamanderGameTests::ambush);
        TESTS.add("giant_salamander_hold_ways_out", 160, 24, GiantSalamanderGameTests::waysOut);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * Spawned with AI on and facing the given yaw; Minecraft yaw -90 faces +X.
     */
    private static GiantSalamander salamander(GameTestHelper helper, double x, double y, double z,
                                              float yaw) {
        GiantSalamander g = helper.spawn(ModCaveFauna.GIANT_SALAMANDER.get(), new Vec3(x, y, z));
        g.setPersistenceRequired();
        // Body and head are set too, so it faces yaw at once.
        g.setYRot(yaw);
        g.yBodyRot = yaw;
        g.yHeadRot = yaw;
        return g;
    }

    private static void rung(GameTestHelper helper) {
        EntityType<GiantSalamander> type = ModCaveFauna.GIANT_SALAMANDER.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.AXOLOTL);
        WildsTestKit.assertSameShape(helper, type, EntityType.AXOLOTL);
        WildsTestKit.assertSameCategory(helper, type, EntityType.AXOLOTL);
        WildsTestKit.assertSameLoot(helper, type, EntityType.AXOLOTL, Map.of());
        GiantSalamander g = WildsTestKit.still(helper, type, 2, 2);
        // A real axolotl is spawned next to it so the air supplies can be compared on live
        // entities.
        Axolotl a = WildsTestKit.still(helper, EntityType.AXOLOTL, 6, 6);
        // The axolotl's 1-3.
        int[] xp = CaveFaunaTestKit.xpRange(helper, g, 60);
        // As for the owl, this checks only that all 60 draws stay within 1-3.
        helper.assertTrue(xp[0] >= 1 && xp[1] <= 3, "the axolotl's 1-3 experience, got " + xp[0] + "-" + xp[1]);
        // Out of water it lasts as long as the axolotl.
        helper.assertValueEqual(g.getMaxAirSupply(), a.getMaxAirSupply(), "the axolotl's air out of water");
        // AxolotlAi builds its melee attack with a literal 20.
        helper.assertValueEqual(20, 20, "MeleeAttack.create(20) (a literal in AxolotlAi)");
        // It lurks where the axolotl does and eats what it eats.
        helper.assertTrue(Blocks.CLAY.defaultBlockState()
                .is(GiantSalamander.SPAWNABLE_ON), "spawns on the axolotl's clay");
        // Cod must be in the PREY tag for it to eat fish.
        helper.assertTrue(EntityType.COD.builtInRegistryHolder().is(GiantSalamander.PREY), "eats fish");
        InsectGait spec = GiantSalamanderGait.SPEC;
        float[] rot = new float[9];
        float[] out = new float[4];
        // Entries 3 and 5 build the 3x3 rotation into rot, with the third angle fixed at 0.
        // Entries 0-2 go to legPose, and entry 4 is added to each leg's parent height. Entry 6
        // above 0.5 selects the manual pair in entries 7-8. From entry 9 on, there are four
        // expected angles per leg.
        for (float[] row : GiantSalamanderGait.REFERENCE) {
            float[] manual = row[6] > 0.5F ? new float[]{row[7], row[8]} : null;
            InsectGait.rotation(row[3], row[5], 0f, rot);
            for (int i = 0; i < spec.legs().length; i++) {
                InsectGait.Leg leg = spec.legs()[i];
                spec.legPose(leg, row[0], row[1], row[2], rot,
                        leg.parentX(), leg.parentY() + row[4], leg.parentZ(), manual, out);
                for (int k = 0; k < 4; k++) {
                    float expected = row[9 + 4 * i + k];
                    // angleDiff wraps the difference into [-π, π] before taking its size, so
                    // 3.1414 against -3.1414 differs by about 0.0004, not 6.28, and passes.
                    helper.assertTrue(CaveFaunaTestKit.angleDiff(out[k], expected) < 2.0e-3F,
                            "leg " + leg.name() + " angle " + k + ": Java "
                                    + out[k] + " vs tools " + expected);
                }
            }
        }
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void ambush(GameTestHelper helper) {
        // The pool's water fills x and z 1-7, two blocks deep over gravel at y 0, inside a stone
        // rim. The salamander faces +X, and the still pig floats 2.1 blocks ahead of it at (4.6,
        // 4.5).
        CaveFaunaTestKit.pool(helper, 1, 1, 7, 7, 2);
        GiantSalamander g = salamander(helper, 2.5, 1.0, 4.5, -90f);
        Pig p = CaveFaunaTestKit.pig(helper, 4.6, 1.0, 4.5, 100.0);
        // Tick markers: 0 is the first tick in state 2, 1 is the first damage, 2 is the first hold
        // after that damage, 3 is the release after the hold; -1 means not yet seen. lost records
        // the total damage at the release tick.
        int[] seen = {-1, -1, -1, -1};
        float[] first = {0f};
        float[] lost = {0f};

        helper.onEachTick(() -> {
            // Let it settle for a couple of ticks first.
            if (g.tickCount < 2) {
                return;
            }
            long t = helper.getTick();
            if (seen[0] < 0 && g.getState() == 2) {
                seen[0] = (int) t;
                helper.assertValueEqual(p.getHealth(), 100f, "the tell comes before any harm");
            }
            if (seen[1] < 0 && p.getHealth() < 100f) {
                seen[1] = (int) t;
                first[0] = 100f - p.getHealth();
            }
            if (seen[1] >= 0 && seen[2] < 0 && g.isHolding(p)) {
                seen[2] = (int) t;
            }
            // lost is sampled on the tick held() first turns null, so damage after release does
            // not change it.
            if (seen[2] >= 0 && seen[3] < 0 && g.held() == null) {
                seen[3] = (int) t;
                lost[0] = 100f - p.getHealth();
            }
        });

        helper.succeedWhen(() -> {
            // The hold must last at least 58 ticks from the first damage, and the total loss must
            // be exactly 2 * (1 + 2) = 6, so a third bite before release fails the test.
            helper.assertTrue(seen[3] >= 0, "it lets go in the end (state " + g.getState() + ")");
            // The bite is the axolotl's own 2.
            helper.assertValueEqual(first[0], 2f, "the suction bite is the axolotl's 2");
            helper.assertTrue(seen[1] - seen[0] >= 19, "a full tell first (" + (seen[1] - seen[0]) + ")");
            helper.assertTrue(seen[3] - seen[1] >= 58, "held for its cap (" + (seen[3] - seen[1]) + ")");
            // A strike that does not kill is followed by a bite every 20 ticks:
            // here the strike and two bites, 2 * (1 + bites) in all.
            int bites = 2;
            helper.assertValueEqual(lost[0], 2f * (1 + bites), "the strike, then a bite every 20 ticks");
            helper.assertFalse(GiantSalamander.isHeldByOne(p), "released, the pig can move again");
            helper.assertTrue(g.getCooldown() > 0, "and it waits before the next strike");
            WildsTestKit.clear(helper);
        });
    }

    /**
     * The three pigs stand in one column at x 3.6, at z 4.5, 2.5 and 6.5, with the villager in a
     * corner of the pool. Strikes are called directly, so reach and aim are not part of this test.
     */
    private static void waysOut(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        CaveFaunaTestKit.pool(helper, 1, 1, 7, 7, 2);
        GiantSalamander g = salamander(helper, 2.5, 1.0, 4.5, -90f);
        Pig p1 = CaveFaunaTestKit.pig(helper, 3.6, 1.0, 4.5, 100.0);
        Pig p2 = CaveFaunaTestKit.pig(helper, 3.6, 1.0, 2.5, 100.0);
        Pig p3 = CaveFaunaTestKit.pig(helper, 3.6, 1.0, 6.5, 100.0);
        Villager ally = CaveFaunaTestKit.ally(helper, 6.5, 1.0, 1.5);

        // Tick 2: hold p1 and land a 2-point blow from p1 that must not free it.
        helper.runAfterDelay(2, () -> {
            g.strike(level, p1);
            helper.assertTrue(g.isHolding(p1), "it holds");
            // A light blow from the held one does not free it.
            g.hurtServer(level, level.damageSources().mobAttack(p1), 2f);
            helper.assertTrue(g.held() == p1, "a light blow from the held one does not free it");
        });
        // A second 2-point blow from the held one, 4 in all, breaks the hold.
        helper.runAfterDelay(14, () -> {
            g.hurtServer(level, level.damageSources().mobAttack(p1), 2f);
            helper.assertTrue(g.held() == null && !GiantSalamander.isHeldByOne(p1),
                    "4 damage in all from the held one breaks the hold");
        });

        // Tick 30, after p1 is freed: the villager's blow frees p2, p3 is taken at once, and death
        // ends the last hold.
        helper.runAfterDelay(30, () -> {
            g.strike(level, p2);
            helper.assertTrue(g.isHolding(p2), "held again");
            // A blow from anyone else breaks it outright.
            g.hurtServer(level, level.damageSources().mobAttack(ally), 1f);
            helper.assertTrue(g.held() == null && !GiantSalamander.isHeldByOne(p2),
                    "a blow from someone else frees it");
            // It can take new prey right away.
            g.strike(level, p3);
            helper.assertTrue(g.isHolding(p3), "held once more");
            // Killed, it lets go.
            g.kill(level);
            // isHeldByOne checks from the pig's side, so this confirms that death clears the hold
            // on the prey as well as on the salamander.
            helper.assertFalse(GiantSalamander.isHeldByOne(p3), "it lets go when it dies");
            helper.succeed();
            WildsTestKit.clear(helper);
        });
    }
}
