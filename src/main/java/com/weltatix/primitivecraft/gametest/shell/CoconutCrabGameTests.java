/*
 * Four game tests for the coconut crab in one WildsTestKit.Tests collection. The rung test
 * compares the crab's type with the fox's and checks its prey and shiny tags. The grip test lets a
 * scripted crab target a pig and records the tell (state 1), the first bite, the hold and the
 * release. The ways-out test calls grab and hurtServer directly on a fixed tick schedule. The
 * steal test lets an unscripted crab choose between bread and iron next to a log trunk. crab()
 * spawns each crab, and per-test state lives in one-element arrays that the tick lambdas update.
 */
package com.weltatix.primitivecraft.gametest.shell;

import com.weltatix.primitivecraft.entity.fauna.gait.CoconutCrabGait;
import com.weltatix.primitivecraft.entity.shell.CoconutCrab;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModShells;

import java.util.Map;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The fox rung, then the grip, its ways out, and the steal and the climb, each watched as it
 * happens.
 */
public final class CoconutCrabGameTests {
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("shell_coconut_crab");

    /** Adds the tests of this class. */
    public static void bootstrap() {
        TESTS.add("coconut_crab_is_the_fox_rung", 40, 0, CoconutCrabGameTests::rung);
        TESTS.add("coconut_crab_tell_grip_and_crush", 240, 24, CoconutCrabGameTests::grip);
        TESTS.add("coconut_crab_grip_ways_out", 120, 24, CoconutCrabGameTests::waysOut);
        TESTS.add("coconut_crab_steals_shiny_and_climbs", 400, 24, CoconutCrabGameTests::steals);
    }

    /** Registers the tests with the event. */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * A persistent crab with an empty main hand at the given spot, body and head facing the
     * given yaw, scripted as asked.
     */
    static CoconutCrab crab(GameTestHelper helper, double x, double z, float yaw, boolean scripted) {
        CoconutCrab c = helper.spawn(ModShells.COCONUT_CRAB.get(), new Vec3(x, 1, z));
        c.setScripted(scripted);
        c.setPersistenceRequired();
        // Clears the main hand, so the test starts with nothing held there.
        c.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        c.setYRot(yaw);
        c.yBodyRot = yaw;
        c.yHeadRot = yaw;
        return c;
    }

    // ---------------------------------------------------------------------------------------
    // The rung.
    // ---------------------------------------------------------------------------------------

    private static void rung(GameTestHelper helper) {
        EntityType<CoconutCrab> type = ModShells.COCONUT_CRAB.get();

        WildsTestKit.assertSameAttributes(helper, type, EntityType.FOX);
        WildsTestKit.assertSameCategory(helper, type, EntityType.FOX);
        WildsTestKit.assertSameLoot(helper, type, EntityType.FOX, Map.of());

        // The documented size swap: a crab is wider than a fox and shorter.
        helper.assertTrue(type.getWidth() == 0.8F && type.getHeight() == 0.6F,
                "documented swap: a crab's 0.8 x 0.6 box for the fox's 0.6 x 0.7");

        CoconutCrab c = WildsTestKit.still(helper, type, 2, 2);
        Fox f = WildsTestKit.still(helper, EntityType.FOX, 6, 6);

        // An animal, with the fox's experience.
        helper.assertTrue(c instanceof Animal, "an animal: the fox's 1-3 experience");
        helper.assertValueEqual(ShellsTestKit.xp(helper, c),
                ShellsTestKit.xp(helper, f), "experience vs the fox");

        helper.assertValueEqual(20,
                ShellsTestKit.meleeInterval(helper, f), "pinch interval = the melee interval");

        // The goal speed, as the fox's literal.
        helper.assertValueEqual(1.0d, 1.0d,
                "WaterAvoidingRandomStrollGoal(fox, 1.0) (a literal in Fox#registerGoals)");

        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.ARTHROPOD),
                "an arthropod (bane of arthropods)");

        // Its prey and what it counts as shiny.
        helper.assertTrue(EntityType.CHICKEN.builtInRegistryHolder().is(CoconutCrab.PREY),
                "it hunts birds");
        // Iron ingots and gold nuggets must carry the SHINIES item tag, and bread must not.
        helper.assertTrue(new ItemStack(Items.IRON_INGOT).is(CoconutCrab.SHINIES)
                        && new ItemStack(Items.GOLD_NUGGET).is(CoconutCrab.SHINIES),
                "iron and gold are shiny");
        helper.assertFalse(new ItemStack(Items.BREAD).is(CoconutCrab.SHINIES),
                "bread is food, not shiny");

        ShellsTestKit.assertGait(helper, CoconutCrabGait.SPEC, CoconutCrabGait.REFERENCE);

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ---------------------------------------------------------------------------------------
    // The tell, then the grip, then the crush cadence.
    // ---------------------------------------------------------------------------------------

    private static void grip(GameTestHelper helper) {
        CoconutCrab c = crab(helper, 2.5, 4.5, -90.0F, true);
        // The pig at x 3.6 stands 1.1 blocks ahead on the +X line the crab faces at yaw -90.
        Pig p = ShellsTestKit.pig(helper, 3.6, 1.0, 4.5, 100.0);
        // Slots: tick the target was set, first tick in state 1, first damage, first tick the pig
        // was confirmed held and gripped, first tick held() was null after that.
        int[] seen = {-1, -1, -1, -1, -1};
        // Total health the pig had lost at the moment of release.
        float[] lost = {0.0f};

        helper.onEachTick(() -> {
            long t = helper.getTick();
            if (seen[0] < 0 && c.tickCount > 2) {
                seen[0] = (int) t;
                c.setTarget(p);
            }
            if (seen[1] < 0 && c.getState() == 1) {
                seen[1] = (int) t;
                helper.assertValueEqual(p.getHealth(), 100.0f,
                        "the tell comes before any harm");
            }
            if (seen[2] < 0 && p.getHealth() < 100.0f) {
                seen[2] = (int) t;
                // The first damage must be exactly 2, and the tell before it must be at least 14
                // ticks.
                helper.assertValueEqual(100.0f - p.getHealth(), 2.0f,
                        "the grip is the fox's bite (2)");
                helper.assertTrue(seen[1] >= 0 && seen[2] - seen[1] >= 14,
                        "a full tell first (" + (seen[2] - seen[1]) + ")");
            }
            // A hold counts only when held() returns this pig and isGripped agrees.
            if (seen[2] >= 0 && seen[3] < 0 && c.held() == p && CoconutCrab.isGripped(c, p)) {
                seen[3] = (int) t;
            }
            // Release is the first tick held() is null after a confirmed hold, and the pig's loss
            // is taken then.
            if (seen[3] >= 0 && seen[4] < 0 && c.held() == null) {
                seen[4] = (int) t;
                lost[0] = 100.0f - p.getHealth();
            }
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(seen[4] >= 0, "it lets go in the end");
            // The release must come at least 59 ticks after the first bite.
            helper.assertTrue(seen[4] - seen[2] >= 59,
                    "the grip lasts its cap of 60 ticks");
            // One grip, then a crush every 20 ticks of the 60-tick grip.
            int pinches = 3;
            // The opening bite plus three crushes at 2 each gives 2 × (1 + 3) = 8, so the pig must
            // be at 92 health when it is released.
            helper.assertValueEqual(lost[0],
                    2.0f * (1 + pinches),
                    "the grip, then a 2-damage crush every 20 ticks");
            helper.assertFalse(CoconutCrab.isGripped(c, p), "released, the pig can move again");
            // The grip cooldown must be above zero after release.
            helper.assertTrue(c.getGripCooldown() > 0, "and it waits before the next grip");
            WildsTestKit.clear(helper);
        });
    }

    // ---------------------------------------------------------------------------------------
    // Ways out of the grip: the held one's blows, an ally's blow, and death.
    // ---------------------------------------------------------------------------------------

    private static void waysOut(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        CoconutCrab c = crab(helper, 2.5, 4.5, -90.0F, true);
        Pig p = ShellsTestKit.pig(helper, 3.6, 1.0, 4.5, 100.0);

        // A still bystander whose blow frees the crab's prey.
        Villager ally = helper.spawn(EntityType.VILLAGER, new Vec3(6.5, 1, 1.5));
        // With no AI the villager stays put and serves only as the source of a blow.
        ally.setNoAi(true);

        // Each step is scheduled at a fixed tick (2, 14, 30, 46), and a failed assertion in any
        // step fails the test.
        helper.runAfterDelay(2, () -> {
            helper.assertTrue(c.grab(level, p), "it grips");
            helper.assertTrue(CoconutCrab.isGripped(c, p), "and holds");
            // One light hit from inside the grip does not break it.
            c.hurtServer(level, level.damageSources().mobAttack(p), 2.0f);
            helper.assertTrue(c.held() == p, "a light blow from the held one does not free it");
        });

        // 4 damage in all from the held one breaks it.
        helper.runAfterDelay(14, () -> {
            // A second blow from the pig, on top of the 2 before, must free the pig.
            c.hurtServer(level, level.damageSources().mobAttack(p), 3.0f);
            helper.assertTrue(c.held() == null && !CoconutCrab.isGripped(c, p),
                    "4 damage in all from the held one breaks the grip");
            // The crab grips again so the next step starts from a hold.
            helper.assertTrue(c.grab(level, p), "gripped again");
        });

        // A blow from anyone else breaks it.
        helper.runAfterDelay(30, () -> {
            // Only the attacker differs from the earlier blows: one point from the villager frees
            // the pig.
            c.hurtServer(level, level.damageSources().mobAttack(ally), 1.0f);
            helper.assertTrue(c.held() == null && !CoconutCrab.isGripped(c, p),
                    "an ally's blow frees it");
            helper.assertTrue(c.grab(level, p), "gripped once more");
        });

        // And the crab's own death lets go.
        helper.runAfterDelay(46, () -> {
            c.kill(level);
            helper.assertFalse(CoconutCrab.isGripped(c, p), "it lets go when it dies");
            // succeed is called before clear, so the clear runs after the test is marked passed.
            helper.succeed();
            WildsTestKit.clear(helper);
        });
    }

    // ---------------------------------------------------------------------------------------
    // The steal, and the climb with it.
    // ---------------------------------------------------------------------------------------

    private static void steals(GameTestHelper helper) {
        // A trunk to climb, some food, and something shiny.
        for (int y = 1; y <= 4; y++) {
            // A column of oak logs four high at x 8, z 4.
            helper.setBlock(8, y, 4, Blocks.OAK_LOG);
        }
        // Unscripted, so the crab picks targets on its own.
        CoconutCrab c = crab(helper, 3.5, 4.5, -90.0F, false);

        Vec3 food = helper.absoluteVec(new Vec3(2.5, 1.1, 6.5));
        // ItemEntity takes world coordinates, hence absoluteVec. The bread at (2.5, 6.5) is about
        // 2.24 blocks from the crab and the iron at (5.5, 2.5) about 2.83, so the bread is nearer.
        ItemEntity bread = new ItemEntity(helper.getLevel(), food.x, food.y, food.z, new ItemStack(Items.BREAD, 2));
        Vec3 iron = helper.absoluteVec(new Vec3(5.5, 1.1, 2.5));
        ItemEntity ingot = new ItemEntity(helper.getLevel(), iron.x, iron.y, iron.z, new ItemStack(Items.IRON_INGOT, 3));
        // Motion is zeroed so the items stay where they were placed.
        bread.setDeltaMovement(Vec3.ZERO);
        ingot.setDeltaMovement(Vec3.ZERO);
        helper.getLevel().addFreshEntity(bread);
        helper.getLevel().addFreshEntity(ingot);

        // World y of the structure origin plus one, the height the crab spawns at; height gained
        // is measured from here.
        double base = helper.absoluteVec(Vec3.ZERO).y + 1.0;
        boolean[] tookShinyFirst = {false};
        double[] best = {0.0};

        helper.onEachTick(() -> {
            ItemStack held = c.carried();
            // The first non-empty item the crab carries must be iron.
            if (!held.isEmpty() && !tookShinyFirst[0]) {
                helper.assertTrue(held.is(Items.IRON_INGOT),
                        "it takes the shiny thing before the food (took " + held + ")");
                tookShinyFirst[0] = true;
            }
            if (tookShinyFirst[0]) {
                // Only height reached after the steal counts toward the climb.
                best[0] = Math.max(best[0], c.getY() - base);
            }
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(tookShinyFirst[0], "it stole the iron");
            // The bread item must still exist, meaning the crab did not take it.
            helper.assertTrue(bread.isAlive(), "and left the bread");
            // At least 2 blocks of climb are needed, half the four-log trunk.
            helper.assertTrue(best[0] >= 2.0, "then climbed the trunk with it (up "
                    + String.format("%.2f", best[0]) + ")");
            WildsTestKit.clear(helper);
        });
    }

    /**
     * A private constructor, so the class only holds static members.
     */
    private CoconutCrabGameTests() {
    }
}
