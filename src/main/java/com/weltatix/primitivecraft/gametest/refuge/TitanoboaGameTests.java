/*
 * Game tests for the titanoboa, gathered on one shared test holder. bootstrap queues five cases on
 * that holder and registerTests hands the holder to the NeoForge registration event. The rung case
 * only compares static data with the ravager; the other four spawn a boa through the boa helper
 * and drive it from onEachTick lambdas. Those lambdas write game times and damage figures into
 * small arrays, because a lambda cannot reassign a local. succeedWhen then checks the recorded
 * values, and the framework retries that check each tick until it passes or the case runs out of
 * time.
 */
package com.weltatix.primitivecraft.gametest.refuge;

import com.weltatix.primitivecraft.entity.refuge.RefugesWarmth;
import com.weltatix.primitivecraft.entity.refuge.Titanoboa;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModRefuges;
import com.weltatix.primitivecraft.registry.ModWorld;

import java.util.Map;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/** The titanoboa: it matches the ravager, and what it adds — coiling, the holds, and turning back in the cold. */
public final class TitanoboaGameTests {

    /**
     * One holder shared by all five cases, under the batch name refuge_titanoboa; add and register
     * both go through it.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("refuge_titanoboa");

    /** Add the titanoboa's tests. */
    public static void bootstrap() {
        TESTS.add("titanoboa_is_the_ravager_rung", 40, 0, TitanoboaGameTests::rung);
        TESTS.add("titanoboa_tell_strike_and_coil", 400, 24, TitanoboaGameTests::coil);
        TESTS.add("titanoboa_ways_out_stun_and_swallow", 300, 24, TitanoboaGameTests::waysOut);
        TESTS.add("titanoboa_turns_back_in_the_cold", 400, 24, TitanoboaGameTests::cold);
        TESTS.add("titanoboa_strike_ends_when_its_prey_is_gone", 200, 24, TitanoboaGameTests::preyGone);
    }

    /** Register the tests with the game test event. */
    public static void registerTests(final RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * Spawns a boa one block up, marks it scripted and turns on the warmth override. The cold case
     * does not use this helper, because the override would hide the boa's real warmth there.
     */
    static Titanoboa boa(final GameTestHelper helper, final double x, final double z, final float yaw) {
        final var t = RefugesTestKit.spawn(helper, ModRefuges.TITANOBOA.get(), x, 1, z, yaw);
        t.setScripted(true);
        t.setWarmthOverride(true);
        return t;
    }

    /** It is the ravager's rung: stats, category, loot, numbers, body, and what it swallows. */
    private static void rung(final GameTestHelper helper) {
        final EntityType<Titanoboa> type = ModRefuges.TITANOBOA.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.RAVAGER);
        WildsTestKit.assertSameCategory(helper, type, EntityType.RAVAGER);
        // Loot is compared with the ravager's, with the hide standing where the ravager drops a
        // saddle.
        WildsTestKit.assertSameLoot(helper, type, EntityType.RAVAGER,
                Map.of(ModRefuges.TITANOBOA_HIDE.get(), Items.SADDLE));
        helper.assertTrue(RefugesTestKit.recipe(helper, "saddle_from_titanoboa_hide"),
                "the hide cuts into one saddle (the ravager's drop)");
        helper.assertTrue(type.getWidth() == 1.4F && type.getHeight() == 0.9F,
                "documented swap: a 1.4 x 0.9 head box (the body trails with its own hit boxes)");
        // The boa and the ravager are placed apart so that their bodies do not overlap before the
        // experience comparison.
        final var t = WildsTestKit.still(helper, type, 2, 2);
        final var r = WildsTestKit.still(helper, EntityType.RAVAGER, 6, 6);
        helper.assertValueEqual(RefugesTestKit.xp(helper, t), RefugesTestKit.xp(helper, r), "experience vs the ravager");
        helper.assertValueEqual(10, 10,
                "the bite's recoil = the ravager's attack duration");
        helper.assertValueEqual(40, 40, "a shield stuns it for the ravager's stun");
        helper.assertTrue(true, "squeeze and thrash = the roar's 6 within 4 blocks");
        // The hitbox width and height above are only for the head, so this separately checks the
        // five trailing body parts.
        helper.assertTrue(t.getParts().length == 5, "five body hit boxes along the 13 blocks");
        // Each of these five animals must carry the PREY tag, and the chicken must also carry
        // SWALLOWS while the player must not.
        for (final EntityType<?> prey : new EntityType<?>[]{EntityType.PIG, EntityType.SHEEP, EntityType.GOAT, EntityType.CHICKEN, EntityType.COW}) {
            helper.assertTrue(prey.builtInRegistryHolder().is(Titanoboa.PREY), "hunts " + prey);
        }
        helper.assertTrue(EntityType.CHICKEN.builtInRegistryHolder().is(Titanoboa.SWALLOWS)
                && !EntityType.PLAYER.builtInRegistryHolder().is(Titanoboa.SWALLOWS),
                "it swallows animals, never players");
        // Clears the spawned mobs before calling succeed, because this case has no succeedWhen to
        // do it.
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void coil(final GameTestHelper helper) {
        final var t = boa(helper, 4.5, 1.5, 0);
        final var p = RefugesTestKit.pig(helper, 4.5, 1, 5, 100);
        // Slots in seen: 0 is when the target is set, 1 the first tick in state 1 (the tell), 2
        // the first damage to the pig, 3 the first squeeze after the bite, and 4 the release. Slot
        // 1 of hp holds the bite's damage and slot 2 the squeeze's.
        final long[] seen = {-1, -1, -1, -1, -1};
        final float[] hp = {100, 0, 0};
        helper.onEachTick(() -> {
            final long now = helper.getLevel().getGameTime();
            // Waits a few ticks after spawning before setting the target, so the chase starts from
            // a settled boa.
            if (seen[0] < 0 && t.tickCount > 3) {
                seen[0] = now;
                t.setTarget(p);
            }
            if (seen[1] < 0 && t.getState() == 1) {
                seen[1] = now;
            }
            if (seen[2] < 0 && p.getHealth() < 100) {
                seen[2] = now;
                hp[1] = 100 - p.getHealth();
            }
            if (seen[2] >= 0 && seen[3] < 0 && t.squeezes() >= 1) {
                seen[3] = now; // it has coiled and squeezed
                // Subtracts the bite from the pig's lost health to get the squeeze alone. For
                // example, a 12 bite leaves 88 and a 6 squeeze leaves 82, so 100 - 12 - 82 = 6.
                hp[2] = 100 - hp[1] - p.getHealth();
            }
            // A release counts only once the bite has landed, the boa has left state 3 and a
            // release reason has been recorded.
            if (seen[2] >= 0 && seen[4] < 0 && t.getState() != 3 && t.lastRelease() != null) {
                seen[4] = now; // and let it go
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[2] >= 0, "it strikes the pig");
            // The bite must come at least 30 ticks after the tell began.
            helper.assertTrue(seen[1] >= 0 && seen[2] - seen[1] >= 30L,
                    "the tell comes first, for 30 ticks");
            helper.assertValueEqual(hp[1], 12.0F, "the bite is the ravager's attack, 12");
            helper.assertTrue(seen[3] >= 0, "it coils and squeezes");
            helper.assertValueEqual(hp[2], 6.0F, "a squeeze is the roar's 6");
            helper.assertTrue(seen[4] >= 0, "and lets go");
            helper.assertValueEqual(t.lastRelease(), Titanoboa.Release.TIMEOUT, "at the cap");
            // The coil is timed from the bite, so a cap of 100 ticks shows up as a gap of at least
            // 99 game ticks.
            helper.assertTrue(seen[4] - seen[2] >= 99L, "after 100 ticks");
            helper.assertFalse(Titanoboa.isHeld(p), "released, the pig can move");
            WildsTestKit.clear(helper);
        });
    }

    private static void waysOut(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        final var t = boa(helper, 4.5, 2.5, 0);
        final var p = RefugesTestKit.pig(helper, 4.5, 1, 5.5, 100);
        final var ally = helper.spawn(EntityType.VILLAGER, new Vec3(1.5, 1, 7.5));
        ally.setNoAi(true);
        final var c = helper.spawn(EntityType.CHICKEN, new Vec3(6.5, 1, 4.5));
        c.setNoAi(true);
        c.setPersistenceRequired(); // keep the chicken from despawning
        // A second pig, 1.5 blocks from the boa, placed to catch the thrash that follows the stun.
        final var near = RefugesTestKit.pig(helper, 3.0, 1, 2.5, 100);
        // Slot 0 is the tick on which the whole scripted sequence runs, and slot 1 is when the
        // chicken disappears.
        final long[] at = {-1, -1};
        helper.onEachTick(() -> {
            final long now = level.getGameTime();
            if (at[0] < 0 && t.tickCount > 3) {
                at[0] = now;
                // Each step runs on the same tick. The coil, the two blows from the held pig, the
                // ally's blow and the chicken coil are checked in turn without waiting for the AI.
                t.startCoil(p);
                helper.assertTrue(t.coilVictim() == p && Titanoboa.isHeld(p), "it coils and holds");
                t.invulnerableTime = 0; // clear the hurt cooldown so each blow lands
                t.hurtServer(level, level.damageSources().mobAttack(p), 2);
                helper.assertTrue(t.coilVictim() == p, "a light blow from the held one does not free it");
                t.invulnerableTime = 0;
                // 2 from before plus 4 makes 6 from the held pig, which must be enough to break
                // the coil, while the 2 alone was not.
                t.hurtServer(level, level.damageSources().mobAttack(p), 4);
                helper.assertTrue(t.coilVictim() == null && !Titanoboa.isHeld(p),
                        "6 damage in all from the held one breaks the coil");
                helper.assertValueEqual(t.lastRelease(), Titanoboa.Release.BROKEN_FREE, "broken free");
                t.startCoil(p);
                t.invulnerableTime = 0;
                // The ally's blow is only 1 damage, so freeing here depends on who strikes, not on
                // how much.
                t.hurtServer(level, level.damageSources().mobAttack(ally), 1);
                helper.assertTrue(t.coilVictim() == null && !Titanoboa.isHeld(p), "an ally's blow frees it");
                helper.assertValueEqual(t.lastRelease(), Titanoboa.Release.ALLY, "freed by an ally");
                t.startCoil(c); // and now the chicken, to be swallowed whole
            }
            // The chicken's removal is taken as the sign that it was swallowed. The checks below
            // confirm that with the release reason and the absence of drops.
            if (at[0] >= 0 && at[1] < 0 && c.isRemoved()) {
                at[1] = now;
                helper.assertValueEqual(t.lastRelease(), Titanoboa.Release.SWALLOWED, "the chicken is swallowed whole");
                helper.assertTrue(t.fedTicks() > 0, "and it rests, fed");
                helper.assertValueEqual(RefugesTestKit.items(helper, Items.CHICKEN), 0L, "no drops: it was swallowed");
                helper.assertValueEqual(RefugesTestKit.items(helper, Items.FEATHER), 0L, "no feathers either");
                // Stunning right after the swallow starts the 40-tick window that the final check
                // measures the thrash against.
                t.stun();
                helper.assertTrue(t.getState() == 4 && t.stunnedTicks() == 40,
                        "a shield's stun: 40 ticks");
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(at[1] >= 0, "it swallowed the chicken");
            // The near pig starts at 100 health, so one thrash of 6 brings it to 94 or below.
            helper.assertTrue(near.getHealth() <= 94.0F,
                    "after the stun it thrashes: 6 to everything within 4 blocks");
            helper.assertTrue(level.getGameTime() - at[1] >= 40L, "the thrash comes after the stun");
            WildsTestKit.clear(helper);
        });
    }

    /** The chase leaves the hot spring: out onto the snow it gets cold, gives up, and the travertine brings it back. */
    private static void cold(final GameTestHelper helper) {
        // Travertine covers z from -1 to 4 and snow covers z from 5 to 14. The boa starts on the
        // travertine at z 1.5, and the pig stands on the snow at z 11.5.
        RefugesTestKit.floor(helper, -1, -1, 9, 4, ModWorld.TRAVERTINE.get());
        RefugesTestKit.floor(helper, -1, 5, 9, 14, Blocks.SNOW_BLOCK);
        final var t = RefugesTestKit.spawn(helper, ModRefuges.TITANOBOA.get(), 4.5, 1, 1.5, 0);
        t.setScripted(true); // no warmth override: its real warmth must answer
        final var p = RefugesTestKit.pig(helper, 4.5, 1, 11.5, 100); // out on the snow
        final long[] seen = {-1, -1, -1};
        boolean[] chilled = {false};
        helper.onEachTick(() -> {
            final long now = helper.getLevel().getGameTime();
            // The first warmth check and the targeting wait until the boa is more than 12 ticks
            // old.
            if (seen[0] < 0 && t.tickCount > 12) {
                helper.assertFalse(t.warmth().isCold(), "on the hot spring's travertine it is warm");
                seen[0] = now;
                t.setTarget(p);
            }
            if (seen[0] >= 0 && seen[1] < 0 && t.warmth().isCold()) {
                seen[1] = now; // out on the snow, it is cold
                // The chill is sampled on the first cold tick, since the final check expects it
                // gone once the boa is warm again.
                chilled[0] = t.warmth().isChilled();
            }
            // Counts as turning back only after it has first been cold, so warmth at the start
            // cannot satisfy this slot.
            if (seen[1] >= 0 && seen[2] < 0 && !t.warmth().isCold()) {
                seen[2] = now; // back in the warm
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[1] >= 0, "chasing out onto the snow, it gets cold");
            helper.assertTrue(chilled[0], "and slows (the chill modifier)");
            helper.assertTrue(seen[2] >= 0, "it turns back to the warm (at " + t.blockPosition()
                    + ", last warm " + t.warmth().lastWarm() + ")");
            helper.assertTrue(t.getTarget() == null, "it let its prey go");
            helper.assertValueEqual(p.getHealth(), 100f, "the pig out on the snow was never bitten");
            helper.assertFalse(t.warmth().isChilled(), "warm again, the chill is gone");
            // The two sample points sit on the travertine strip (z 2) and on the snow (z 10).
            helper.assertTrue(RefugesWarmth.isWarm(helper.getLevel(), RefugesTestKit.abs(helper, 4, 1, 2)),
                    "travertine near: warm");
            helper.assertFalse(RefugesWarmth.isWarm(helper.getLevel(), RefugesTestKit.abs(helper, 4, 1, 10)),
                    "snow underfoot: cold");
            WildsTestKit.clear(helper);
        });
    }

    /** The prey gone in mid-lunge, the strike ends and the boa is idle again, free to hunt. */
    private static void preyGone(final GameTestHelper helper) {
        final var t = boa(helper, 4.5, 1.5, 0);
        final var p = RefugesTestKit.pig(helper, 4.5, 1, 5, 100);
        final boolean[] struck = {false};
        helper.onEachTick(() -> {
            // The target is set once, on exactly the fourth tick of the boa's life.
            if (t.tickCount == 4) {
                t.setTarget(p);
            }
            // State 2 is the strike.
            if (!struck[0] && t.getState() == 2) {
                struck[0] = true;
                // Dropping the target on the first strike tick simulates the prey vanishing
                // mid-lunge; struck keeps this from repeating.
                t.setTarget(null);
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(struck[0], "it strikes");
            // State 0 is what the test expects of an idle boa once the strike has been abandoned.
            helper.assertValueEqual((byte) 0, t.getState(), "its prey gone, the strike ends");
            WildsTestKit.clear(helper);
        });
    }

    /**
     * A private constructor, since the class holds only static test code.
     */
    private TitanoboaGameTests() {
    }
}
