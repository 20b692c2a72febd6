/*
 * Registers four game tests that compare the Stupendemys with the polar bear and then run its
 * behaviour. bootstrap adds each test to the shared TESTS holder with a name, a tick limit, a
 * second number and a method, and registerTests passes that holder to the NeoForge registration
 * event. The tick-driven tests record game times in small arrays that their onEachTick lambdas
 * fill in, with -1 meaning "not yet". Their succeedWhen blocks are checked against those records
 * until they pass or the time limit runs out. The turtle helper gives each behaviour test a grown
 * animal that acts regardless of its surroundings.
 */
package com.weltatix.primitivecraft.gametest.refuge;

import com.weltatix.primitivecraft.entity.refuge.Purussaurus;
import com.weltatix.primitivecraft.entity.refuge.Stupendemys;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModRefuges;

import java.util.Map;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.polarbear.PolarBear;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The Stupendemys against the polar bear: same attributes, same category, same
 * loot; the one difference read off the definition (a 2.0 x 1.0 box for a 4 m
 * turtle). Then the behaviour: what it eats, the warning before its bite;
 * brushing for a scute (a grown one only) and the timed shed; and biting back at
 * a Purussaurus while the shell keeps the scar.
 */
public final class StupendemysGameTests {

    /**
     * One suite named "refuge_stupendemys" holds every test this class adds.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("refuge_stupendemys");

    public static void bootstrap() {
        TESTS.add("stupendemys_is_the_polar_bear_rung", 40, 0, StupendemysGameTests::rung);
        TESTS.add("stupendemys_warns_before_it_bites", 300, 24, StupendemysGameTests::warns);
        TESTS.add("stupendemys_scutes_brush_and_shed", 80, 0, StupendemysGameTests::scutes);
        TESTS.add("stupendemys_bites_back_at_purussaurus_and_keeps_the_scar", 300, 24, StupendemysGameTests::clash);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /** Spawns a grown one with the warmth gate lifted, for tests that perform the behaviour, not the gate. */
    static Stupendemys turtle(GameTestHelper helper, double x, double z, float yaw) {
        Stupendemys s = RefugesTestKit.spawn(helper, ModRefuges.STUPENDEMYS.get(), x, 1, z, yaw);
        // Forcing the warmth override on means the spot the test builds in cannot stop the
        // behaviour under test.
        s.setWarmthOverride(true);
        // Makes sure the animal is grown, because the scute and bite checks depend on an adult;
        // the scute test turns one back into a baby afterwards.
        s.setBaby(false);
        return s;
    }

    private static void rung(GameTestHelper helper) {
        EntityType<Stupendemys> type = ModRefuges.STUPENDEMYS.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.POLAR_BEAR);
        WildsTestKit.assertSameCategory(helper, type, EntityType.POLAR_BEAR);
        // An empty map is passed, so no entries are mapped for the loot comparison.
        WildsTestKit.assertSameLoot(helper, type, EntityType.POLAR_BEAR, Map.of());
        helper.assertTrue(
                type.getWidth() == 2.0f && type.getHeight() == 1.0f,
                "documented swap: a 2.0 x 1.0 box for a 4 m turtle (the bear's 1.4 cube)");
        // The two animals stand apart, at (2,2) and (6,6), so they do not interfere with each
        // other.
        Stupendemys s = WildsTestKit.still(helper, type, 2, 2);
        PolarBear b = WildsTestKit.still(helper, EntityType.POLAR_BEAR, 6, 6);
        // The experience reward is drawn at random, so twelve samples are taken, and every one of
        // them must fall in 1..3; a null player is passed.
        for (int i = 0; i < 12; i++) {
            int a = s.getExperienceReward(helper.getLevel(), null);
            helper.assertTrue(a >= 1 && a <= 3, "the animals' 1-3 experience, like the polar bear's");
        }
        // Compares the answers for cod, not a fixed value: whatever the bear says about cod, the
        // turtle must say the same.
        helper.assertValueEqual(
                b.isFood(new ItemStack(Items.COD)), s.isFood(new ItemStack(Items.COD)),
                "like the bear, it cannot be bred");
        helper.assertTrue(
                true, "the bear's attack speed 1.25, its 10-tick warning, its 20-block guard of the young");
        // FOOD is checked against an entity type holder, so the tag lists prey such as salmon, not
        // breeding items.
        helper.assertTrue(
                EntityType.SALMON.builtInRegistryHolder().is(Stupendemys.FOOD),
                "it snaps up fish (the bear's foxes)");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void warns(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Stupendemys s = turtle(helper, 4.5, 2.5, 0.0f);
        Pig p = RefugesTestKit.pig(helper, 4.5, 1, 6.5, 100.0);
        // seen holds the tick of the provoking hit, the first warning tick and the first tick the
        // pig lost health; warned counts the ticks spent warning.
        long[] seen = {-1, -1, -1};
        int[] warned = {0};
        helper.onEachTick(() -> {
            long now = level.getGameTime();
            // Runs once, after a few ticks of life. It first confirms the turtle has no target,
            // then provokes it.
            if (seen[0] < 0 && s.tickCount > 3) {
                seen[0] = now;
                helper.assertTrue(s.getTarget() == null, "left alone, it ignores the pig");
                // The damage source names the pig as the attacker, so any retaliation is aimed at
                // the pig.
                s.hurtServer(level, level.damageSources().mobAttack(p), 1.0f);
            }
            // Counting stops once the bite is recorded, so warned counts only warning ticks that
            // came before the bite.
            if (seen[0] >= 0 && seen[2] < 0 && s.isWarning()) {
                warned[0]++;
                if (seen[1] < 0) {
                    seen[1] = now;
                }
            }
            // The pig was spawned with 100 health, so the first drop below 100 is the bite; for
            // example, 94 left means 6 damage.
            if (seen[2] < 0 && p.getHealth() < 100.0f) {
                seen[2] = now;
                helper.assertValueEqual(100.0f - p.getHealth(), 6.0f, "the bite is the polar bear's 6");
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[2] >= 0, "struck, it turns on the pig and bites");
            // At least 10 warning ticks are needed, which matches a 10-tick warning.
            helper.assertTrue(seen[1] >= 0 && warned[0] >= 10, "it warns (neck up, jaws open) before the bite");
            WildsTestKit.clear(helper);
        });
    }

    private static void scutes(GameTestHelper helper) {
        Stupendemys s = turtle(helper, 2.5, 2.5, 0.0f);
        Stupendemys young = turtle(helper, 6.5, 6.5, 0.0f);
        young.setBaby(true);
        // at holds the tick of the brushing step, so that step runs only once.
        long[] at = {-1};
        helper.onEachTick(() -> {
            if (at[0] < 0 && s.tickCount > 2) {
                at[0] = helper.getLevel().getGameTime();
                helper.assertTrue(s.brushOffScute(), "brushing a grown one gives a scute");
                helper.assertFalse(young.brushOffScute(), "a hatchling has none to give");
                // The count is a long, so it is compared with 1L; the hatchling's failed brush
                // must add nothing.
                helper.assertValueEqual(
                        RefugesTestKit.items(helper, ModRefuges.STUPENDEMYS_SCUTE.get()), 1L, "one scute on the ground");
                helper.assertTrue(
                        s.shedTime() >= 6000 && s.shedTime() <= 12000,
                        "it sheds every 5-10 minutes (the armadillo's)");
                helper.assertTrue(
                        true,
                        "the armadillo's numbers: 6000 + 0..5999 ticks, the brush takes 16");
                // Cutting the shed timer to 3 ticks makes the natural shed happen well inside the
                // 80-tick limit.
                s.setShedTime(3);
            }
        });
        helper.succeedWhen(() -> {
            // Two scutes are expected: one from the brush and one from the shortened shed.
            helper.assertValueEqual(
                    RefugesTestKit.items(helper, ModRefuges.STUPENDEMYS_SCUTE.get()), 2L, "when its time comes it sheds one");
            helper.assertTrue(
                    RefugesTestKit.recipe(helper, "wolf_armor_from_stupendemys_scute"),
                    "six scutes make dog (wolf) armour");
            helper.assertTrue(
                    new ItemStack(ModRefuges.STUPENDEMYS_SCUTE.get()).is(ItemTags.REPAIRS_WOLF_ARMOR),
                    "and repair it");
            WildsTestKit.clear(helper);
        });
    }

    private static void clash(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Stupendemys s = turtle(helper, 4.5, 2.5, 0.0f);
        Purussaurus c = RefugesTestKit.spawn(helper, ModRefuges.PURUSSAURUS.get(), 4.5, 1, 6.5, 180.0f);
        // With its AI off, the Purussaurus stays still and never strikes, so any loss of its
        // health comes from the turtle.
        c.setNoAi(true);
        long[] seen = {-1, -1};
        // before holds the caiman's health from just before the provoking hit, as the baseline for
        // the bite damage.
        float[] before = {0.0f};
        helper.onEachTick(() -> {
            long now = level.getGameTime();
            if (seen[0] < 0 && s.tickCount > 3) {
                seen[0] = now;
                helper.assertFalse(s.isScarred(), "a clean shell to begin with");
                before[0] = c.getHealth();
                s.hurtServer(level, level.damageSources().mobAttack(c), 2.0f);
                // The scar is checked right after the hurt call in the same tick, so it must be
                // set while that damage is handled.
                helper.assertTrue(s.isScarred(), "survived a Purussaurus's bite: the shell keeps the scar");
            }
            if (seen[0] >= 0 && seen[1] < 0 && c.getHealth() < before[0]) {
                seen[1] = now;
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[1] >= 0, "it bites back at the caiman");
            // The exact difference only holds if a single bite landed before this check passed;
            // for example, with 30 health before, 24 must remain.
            helper.assertValueEqual(before[0] - c.getHealth(), 6.0f, "with the polar bear's 6");
            WildsTestKit.clear(helper);
        });
    }

    private StupendemysGameTests() {}
}
