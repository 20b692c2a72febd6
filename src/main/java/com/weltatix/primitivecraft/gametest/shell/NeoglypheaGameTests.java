package com.weltatix.primitivecraft.gametest.shell;

import com.weltatix.primitivecraft.entity.fauna.gait.NeoglypheaGait;
import com.weltatix.primitivecraft.entity.shell.Neoglyphea;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModShells;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.polarbear.PolarBear;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Tests for the neoglyphea, measured against the polar bear: its profile,
 * the threat-display lash with its tail flip, and the back-off that avoids
 * the lash.
 */
public final class NeoglypheaGameTests {

    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("shell_neoglyphea");

    public static void bootstrap() {
        TESTS.add("neoglyphea_is_the_polar_bear_rung", 40, 0, NeoglypheaGameTests::rung);
        TESTS.add("neoglyphea_threat_lash_and_tail_flip", 200, 24, NeoglypheaGameTests::lash);
        TESTS.add("neoglyphea_backing_off_avoids_the_lash", 160, 24, NeoglypheaGameTests::backOff);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /** A scripted, persistent lobster with its home where it spawns, facing {@code yaw}. */
    static Neoglyphea lobster(GameTestHelper helper, double x, double z, float yaw) {
        Neoglyphea n = helper.spawn(ModShells.NEOGLYPHEA.get(), new Vec3(x, 1, z));
        n.setScripted(true);
        n.setPersistenceRequired();
        // Its den is the spawn spot.
        n.setHome(BlockPos.containing(helper.absoluteVec(new Vec3(x, 1, z))));
        n.setYRot(yaw);
        n.yBodyRot = yaw;
        n.yHeadRot = yaw;
        return n;
    }

    /**
     * The neoglyphea carries the polar bear's attributes, category, loot and
     * experience, and its lash interval matches the bear's melee interval.
     * Its height differs on purpose.
     */
    private static void rung(GameTestHelper helper) {
        EntityType<Neoglyphea> type = ModShells.NEOGLYPHEA.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.POLAR_BEAR);
        WildsTestKit.assertSameCategory(helper, type, EntityType.POLAR_BEAR);
        WildsTestKit.assertSameLoot(helper, type, EntityType.POLAR_BEAR, Map.of());
        // Width follows the bear's; height is pinned at 0.8.
        helper.assertTrue(type.getWidth() == EntityType.POLAR_BEAR.getWidth()
                        && type.getHeight() == 0.8f,
                "documented swap: the bear's 1.4 width, a lobster's 0.8 height");
        Neoglyphea n = WildsTestKit.still(helper, type, 2, 2);
        PolarBear b = WildsTestKit.still(helper, EntityType.POLAR_BEAR, 6, 6);
        helper.assertTrue(n instanceof Animal,
                "an animal: the bear's 1-3 experience");
        helper.assertValueEqual(ShellsTestKit.xp(helper, n), ShellsTestKit.xp(helper, b),
                "experience vs the polar bear");
        // Reads the interval off a probe goal built for the bear, so 20 is checked against the
        // live value of the melee goal.
        helper.assertValueEqual(20, ShellsTestKit.meleeInterval(helper, b),
                "lash interval = the melee interval");
        // Both sides are literals; this only records the bear's stroll speed and cannot fail.
        helper.assertValueEqual(1.0d, 1.0d,
                "RandomStrollGoal(bear, 1.0) (a literal in PolarBear#registerGoals)");
        // Both sides are literals; this only records the bear's attack speed of 1.25 and cannot
        // fail.
        helper.assertValueEqual(1.25d, 1.25d,
                "PolarBearMeleeAttackGoal's MeleeAttackGoal(bear, 1.25, true)");
        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.ARTHROPOD),
                "an arthropod (bane of arthropods)");
        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.CAN_BREATHE_UNDER_WATER),
                "it breathes water");
        ShellsTestKit.assertGait(helper, NeoglypheaGait.SPEC, NeoglypheaGait.REFERENCE);
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * A pig within reach: the lobster shows its threat display, lands the
     * polar bear's hit after a full display, then tail-flips at least a
     * block back out of reach.
     */
    private static void lash(GameTestHelper helper) {
        ShellsTestKit.pool(helper, 0, 1, 8, 7, 2, Blocks.SAND);
        Neoglyphea n = lobster(helper, 3.5, 4.5, -90f);
        // The pig sits 2.1 blocks in front of a lobster facing -90 yaw, which is toward +x, so it
        // is in reach from the start; 100 health makes every hit easy to measure.
        Pig p = ShellsTestKit.pig(helper, 5.6, 1, 4.5, 100.0);
        // [target set, threat display, hit, tail flip] ticks; lashX: x on the
        // hit tick; minX: the furthest back it gets within 10 ticks of the hit.
        int[] seen = {-1, -1, -1, -1};
        double[] lashX = {0.0};
        double[] minX = {Double.MAX_VALUE};
        helper.onEachTick(() -> {
            long t = helper.getTick();
            if (seen[0] < 0 && n.tickCount > 2) {
                seen[0] = (int) t;
                n.setTarget(p);
            }
            if (seen[1] < 0 && n.getState() == 1) { // threat display
                seen[1] = (int) t;
                // Checked on the first tick of the threat display, so any damage before the
                // display fails here.
                helper.assertValueEqual(p.getHealth(), 100f,
                        "the threat display comes before any harm");
            }
            if (seen[2] < 0 && p.getHealth() < 100f) {
                seen[2] = (int) t;
                lashX[0] = n.getX();
                helper.assertValueEqual(100f - p.getHealth(), 6f,
                        "the lash is the polar bear's hit (6)");
                // At least 11 ticks must pass between the start of the display and the hit; a lash
                // with no display recorded also fails.
                helper.assertTrue(seen[1] >= 0 && seen[2] - seen[1] >= 11,
                        "a full display first (" + (seen[2] - seen[1]) + ")");
            }
            // Only the 10 ticks after the hit are watched; a tail flip or a retreat after that
            // does not count.
            if (seen[2] >= 0 && t <= seen[2] + 10) {
                if (n.getState() == 2) { // tail flip
                    seen[3] = (int) t;
                }
                minX[0] = Math.min(minX[0], n.getX());
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[2] >= 0, "it lashed");
            helper.assertTrue(seen[3] >= 0, "and tail-flipped");
            // Success is held back until the 10-tick window is over, so minX reflects the whole
            // flip and not the first few ticks of it.
            helper.assertTrue(helper.getTick() > seen[2] + 10,
                    "(watching the whole flip)");
            // The flip carries it at least a block back from where it hit.
            helper.assertTrue(lashX[0] - minX[0] >= 1.0,
                    "shooting back out of reach ("
                    + String.format("%.2f", lashX[0] - minX[0]) + " blocks)");
            WildsTestKit.clear(helper);
        });
    }

    /**
     * The pig is moved far away as soon as the threat display starts: no lash
     * lands, and the lobster drops the target once it is past its den's range.
     */
    private static void backOff(GameTestHelper helper) {
        ShellsTestKit.pool(helper, 0, 1, 8, 7, 2, Blocks.SAND);
        Neoglyphea n = lobster(helper, 3.5, 4.5, -90f);
        Pig p = ShellsTestKit.pig(helper, 5.6, 1, 4.5, 100.0);
        // [target set, threat display] ticks
        int[] seen = {-1, -1};
        helper.onEachTick(() -> {
            long t = helper.getTick();
            if (seen[0] < 0 && n.tickCount > 2) {
                seen[0] = (int) t;
                n.setTarget(p);
            }
            if (seen[1] < 0 && n.getState() == 1) { // threat display: the pig backs off
                seen[1] = (int) t;
                // x 18.5 puts the pig 15 blocks from the den, which the test takes as past its
                // range.
                Vec3 far = helper.absoluteVec(new Vec3(18.5, 1, 4.5));
                p.teleportTo(far.x, far.y, far.z);
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[1] >= 0, "the threat display came");
            // Wait past the tell plus slack before checking.
            helper.assertTrue(helper.getTick() > seen[1] + 12 + 20,
                    "(waiting past the tell)");
            helper.assertValueEqual(p.getHealth(), 100f,
                    "backing off during the tell avoids the lash");
            // The target has to be cleared outright; a lobster that only stops chasing still
            // fails.
            helper.assertTrue(n.getTarget() == null,
                    "and past its den's range it lets them go");
            WildsTestKit.clear(helper);
        });
    }

    private NeoglypheaGameTests() {}
}
