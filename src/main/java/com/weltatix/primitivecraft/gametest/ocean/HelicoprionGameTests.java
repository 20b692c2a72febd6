/*
 * Registers two game tests in the "ocean_helicoprion" set. The first checks the helicoprion type
 * against the dolphin: attributes, shape, category, loot, the range of its experience drop, and
 * its water breathing, which is the opposite of the dolphin's. The second spawns it in a pool
 * facing a motionless school of four cod and requires a tell before the cut and at least two kills
 * in one pass. bootstrap fills TESTS, so it has to run before registerTests hands TESTS to the
 * event.
 */
package com.weltatix.primitivecraft.gametest.ocean;

import com.weltatix.primitivecraft.entity.ocean.Helicoprion;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModOceanHunters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.entity.animal.fish.Cod;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The helicoprion's rung: the shared stats traced to the dolphin, then
 * the saw pass through a school, with the tell-then-cut order.
 */
public final class HelicoprionGameTests {

    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("ocean_helicoprion");

    public static void bootstrap() {
        TESTS.add("helicoprion_is_the_dolphin_rung", 20, 24,
                HelicoprionGameTests::isDolphin);
        TESTS.add("helicoprion_saw_pass_shreds_a_school", 240, 24,
                HelicoprionGameTests::sawPass);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    private static void isDolphin(GameTestHelper helper) {
        EntityType<Helicoprion> type = ModOceanHunters.HELICOPRION.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.DOLPHIN);
        WildsTestKit.assertSameShape(helper, type, EntityType.DOLPHIN);
        WildsTestKit.assertSameCategory(helper, type, EntityType.DOLPHIN);
        WildsTestKit.assertSameLoot(helper, type, EntityType.DOLPHIN, Map.of());
        // Both are spawned four blocks apart so each can be sampled for experience and breathing.
        Helicoprion heli = WildsTestKit.still(helper, type, 2, 2);
        Dolphin dolphin = WildsTestKit.still(helper, EntityType.DOLPHIN, 6, 6);
        // The extremes start inverted so the first sample sets both lo and hi.
        int lo = Integer.MAX_VALUE;
        int hi = Integer.MIN_VALUE;
        // Forty draws let both ends of 1-3 turn up; the later check needs lo to reach 1 and hi to
        // reach 3, not just values inside the range.
        for (int i = 0; i < 40; i++) {
            int a = heli.getExperienceReward(helper.getLevel(), null);
            int b = dolphin.getExperienceReward(helper.getLevel(), null);
            helper.assertTrue(a >= 1 && a <= 3 && b >= 1 && b <= 3,
                    "experience 1-3 like the dolphin's (got " + a + " / " + b + ")");
            lo = Math.min(lo, a);
            hi = Math.max(hi, a);
        }
        helper.assertTrue(lo == 1 && hi == 3,
                "the whole 1-3 range of the dolphin's experience");
        // This assertion demands opposite answers: true for the helicoprion and false for the
        // dolphin.
        helper.assertTrue(heli.canBreatheUnderwater()
                        && !dolphin.canBreatheUnderwater(),
                "a fish breathes water (the documented swap)");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void sawPass(GameTestHelper helper) {
        OceanHuntersGameTests.pool(helper, 1, 1, 7, 7, 4);
        Helicoprion heli = helper.spawn(ModOceanHunters.HELICOPRION.get(),
                new Vec3(1.6, 2.0, 4.5));
        heli.setPersistenceRequired();
        // A yaw of -90 faces +X, toward the school spawned about four blocks east of x 1.6.
        heli.setYRot(-90.0f);
        heli.setYBodyRot(-90.0f);
        List<Cod> school = new ArrayList<>();
        // The four cod sit within about a block of each other, so a single pass can reach more
        // than one.
        double[][] at = {{5.7, 2.3, 4.4}, {6.0, 2.7, 4.8},
                {6.2, 2.1, 4.3}, {5.8, 2.9, 4.0}};
        for (double[] p : at) {
            Cod cod = helper.spawn(EntityType.COD, new Vec3(p[0], p[1], p[2]));
            // Without AI the cod do not scatter, so the cluster is still there when the pass
            // arrives.
            cod.setNoAi(true);
            cod.setPersistenceRequired();
            school.add(cod);
        }
        // The target is set two ticks after spawning, and it is the first cod only; the other
        // kills have to come from the same pass.
        helper.runAfterDelay(2, () -> heli.setTarget(school.get(0)));
        WildsTestKit.passWhen(helper, () -> {
            // A tell time of zero or more counts as having played the tell, and the slash time
            // must be strictly later.
            helper.assertTrue(heli.getTellTime() >= 0,
                    "it played the tell (jaw dropped, whorl bared)");
            helper.assertTrue(heli.getSlashTime() > heli.getTellTime(),
                    "the cut came after the tell");
            long dead = school.stream().filter(c -> !c.isAlive()).count();
            // The best single pass and the total number of dead cod are both checked, so two kills
            // spread over separate passes do not satisfy it.
            helper.assertTrue(heli.getBestPass() >= 2,
                    "one pass cut " + heli.getBestPass() + " of the school (want 2+)");
            helper.assertTrue(dead >= 2, dead + " cod shredded (want 2+)");
        });
    }

    private HelicoprionGameTests() {
    }
}
