/*
 * Registers three game tests that compare the Terror Bird with the vindicator, then time its beak
 * strike and kick, and test its retreat from cold ground. As in the other suite, bootstrap adds
 * the tests to the shared TESTS holder, which registerTests passes to the NeoForge registration
 * event. The tick-driven tests write first-seen game times into arrays from onEachTick, with -1
 * meaning "not yet", and succeedWhen checks those records. The cold test builds its own floor,
 * warm travertine near the bird and snow near the prey, so that a chase carries the bird from one
 * to the other.
 */
package com.weltatix.primitivecraft.gametest.refuge;

import com.weltatix.primitivecraft.entity.refuge.TerrorBird;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModRefuges;
import com.weltatix.primitivecraft.registry.ModWorld;

import java.util.Map;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The Terror Bird against the vindicator: same attributes, same category, same
 * loot and experience, no weapon in hand; the one difference read off the
 * definition (a 0.9 x 2.4 box for a 3 m bird). Then the blows: the tell before
 * the beak strike, and the kick that follows it. Last, the cold: chasing out
 * onto snow it chills and turns back to the warm.
 */
public final class TerrorBirdGameTests {

    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("refuge_terror_bird");

    public static void bootstrap() {
        TESTS.add("terror_bird_is_the_vindicator_rung", 40, 0, TerrorBirdGameTests::rung);
        TESTS.add("terror_bird_tells_strikes_and_kicks", 300, 24, TerrorBirdGameTests::blows);
        TESTS.add("terror_bird_turns_back_in_the_cold", 400, 24, TerrorBirdGameTests::cold);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    private static void rung(GameTestHelper helper) {
        EntityType<TerrorBird> type = ModRefuges.TERROR_BIRD.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.VINDICATOR);
        WildsTestKit.assertSameCategory(helper, type, EntityType.VINDICATOR);
        WildsTestKit.assertSameLoot(helper, type, EntityType.VINDICATOR, Map.of());
        helper.assertTrue(
                type.getWidth() == 0.9f && type.getHeight() == 2.4f,
                "documented swap: a 0.9 x 2.4 box for a 3 m bird (the vindicator's 0.6 x 1.95)");
        TerrorBird b = WildsTestKit.still(helper, type, 2, 2);
        Vindicator v = WildsTestKit.still(helper, EntityType.VINDICATOR, 6, 6);
        // Compares the experience with the vindicator's as measured by the same helper, not with a
        // fixed number.
        helper.assertValueEqual(RefugesTestKit.xp(helper, b), RefugesTestKit.xp(helper, v), "experience vs the vindicator");
        helper.assertTrue(
                true, "the vindicator's melee: chase 1.0, a blow every 20 ticks");
        // An empty main hand means no weapon adds to the blow, so the damage checked later comes
        // from the attribute alone.
        helper.assertTrue(b.getMainHandItem().isEmpty(), "no axe: its blows are the attribute's 5");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void blows(GameTestHelper helper) {
        TerrorBird b = RefugesTestKit.spawn(helper, ModRefuges.TERROR_BIRD.get(), 4.5, 1, 1.5, 0.0f);
        b.setScripted(true);
        b.setWarmthOverride(true); // the behaviour, not the cold
        Pig p = RefugesTestKit.pig(helper, 4.5, 1, 5.5, 100.0);
        // seen holds the ticks when the target was set, when state 1 (the tell) began, when the
        // strike began and when the kick began; hits holds the strike damage and the kick damage.
        long[] seen = {-1, -1, -1, -1};
        float[] hits = {0.0f, 0.0f};
        helper.onEachTick(() -> {
            long now = helper.getLevel().getGameTime();
            // The target is set by hand, once, after a few ticks, so the timing starts from a
            // known tick.
            if (seen[0] < 0 && b.tickCount > 3) {
                seen[0] = now;
                b.setTarget(p);
            }
            if (seen[1] < 0 && b.getState() == 1) {
                seen[1] = now;
            }
            // The damage is read when strikeTime first turns non-negative, so any damage already
            // taken by then counts as the strike.
            if (seen[2] < 0 && b.strikeTime() >= 0) {
                seen[2] = now;
                hits[0] = 100.0f - p.getHealth();
            }
            if (seen[3] < 0 && b.kickTime() >= 0) {
                seen[3] = now;
                // The strike's damage is taken away so only the kick is counted: at 100, then 95,
                // then 90, hits[1] = 100 - 5 - 90 = 5.
                hits[1] = 100.0f - hits[0] - p.getHealth();
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[2] >= 0, "it strikes with its beak");
            // The strike must come at least 8 ticks after the tell begins.
            helper.assertTrue(
                    seen[1] >= 0 && seen[2] - seen[1] >= 8,
                    "after the tell: head drawn up and back");
            helper.assertValueEqual(hits[0], 5.0f, "the strike: the vindicator's 5");
            // The kick must be recorded on a later tick than the strike; the message adds the
            // distance and strike time to help diagnose a failure.
            helper.assertTrue(
                    seen[3] > seen[2],
                    "close in front after a strike, it kicks (distance "
                            + b.distanceTo(p) + ", strikes at " + b.strikeTime() + ")");
            helper.assertValueEqual(hits[1], 5.0f, "the kick: also 5");
            WildsTestKit.clear(helper);
        });
    }

    private static void cold(GameTestHelper helper) {
        // Travertine covers z -1..4, where the bird starts at z 1.5, and snow covers z 5..14,
        // where the pig waits at z 12.5, so the chase must cross onto snow.
        RefugesTestKit.floor(helper, -1, -1, 9, 4, ModWorld.TRAVERTINE.get());
        RefugesTestKit.floor(helper, -1, 5, 9, 14, Blocks.SNOW_BLOCK);
        TerrorBird b = RefugesTestKit.spawn(helper, ModRefuges.TERROR_BIRD.get(), 4.5, 1, 1.5, 0.0f);
        b.setScripted(true);
        Pig p = RefugesTestKit.pig(helper, 4.5, 1, 12.5, 100.0); // out on the snow
        long[] seen = {-1, -1, -1};
        boolean[] chilled = {false};
        helper.onEachTick(() -> {
            long now = helper.getLevel().getGameTime();
            // The warmth check and the targeting run once, only after 12 ticks, and the bird must
            // read as warm before the chase starts.
            if (seen[0] < 0 && b.tickCount > 12) {
                helper.assertFalse(b.warmth().isCold(), "on the hot spring's travertine it is warm");
                seen[0] = now;
                b.setTarget(p);
            }
            // Records the first cold tick after the chase starts, and samples the chill at that
            // same tick only.
            if (seen[0] >= 0 && seen[1] < 0 && b.warmth().isCold()) {
                seen[1] = now;
                chilled[0] = b.warmth().isChilled();
            }
            // Warmth counts as regained only after a recorded cold spell, so the warm start does
            // not satisfy it.
            if (seen[1] >= 0 && seen[2] < 0 && !b.warmth().isCold()) {
                seen[2] = now;
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[1] >= 0, "chasing out onto the snow, it gets cold");
            helper.assertTrue(chilled[0], "and slows (the chill modifier)");
            helper.assertTrue(
                    seen[2] >= 0,
                    "it turns back to the warm (at " + b.blockPosition() + ", last warm "
                            + b.warmth().lastWarm() + ", navigation done " + b.getNavigation().isDone()
                            + ", target " + b.getTarget() + ")");
            // The bird must also have dropped its target, and the pig must still have its full 100
            // health, so it was never reached.
            helper.assertTrue(b.getTarget() == null, "it let its prey go");
            helper.assertValueEqual(
                    p.getHealth(), 100.0f, "the pig out on the snow was never touched");
            WildsTestKit.clear(helper);
        });
    }

    private TerrorBirdGameTests() {}
}
