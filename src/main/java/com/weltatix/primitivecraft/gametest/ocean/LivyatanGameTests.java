/*
 * Registers four game tests in the "ocean_livyatan" set. They compare the livyatan with the iron
 * golem, first on stats, loot and air, then on the damage range, upward toss and animation tick of
 * its bite. The third checks that it ignores an unprovoked boat, turns angry at whoever hits it
 * for 400-780 ticks and then unseats the rider. The fourth checks that a livyatan and a megalodon
 * target each other and that the survivor ends in the FEED phase. whale and dummy build the
 * spawned mobs, and the tests that span several ticks share state through one-element arrays
 * captured by their lambdas.
 */
package com.weltatix.primitivecraft.gametest.ocean;

import com.weltatix.primitivecraft.entity.ocean.Livyatan;
import com.weltatix.primitivecraft.entity.ocean.Megalodon;
import com.weltatix.primitivecraft.entity.ocean.OceanGiant;
import com.weltatix.primitivecraft.entity.ocean.OceanGiantPhase;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModOceanGiants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The leviathan's rung, plus its place in the rivalry: the shared stats
 * traced to the iron golem, the crush playing the golem's numbers, the
 * grudge (one provoking hit, twenty to thirty-nine seconds of anger, then
 * the boat of what angered it), and the two behemoths turning on each
 * other.
 */
public final class LivyatanGameTests {

    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("ocean_livyatan");

    public static void bootstrap() {
        TESTS.add("livyatan_is_the_iron_golem_rung", 60, 40,
                LivyatanGameTests::rung);
        TESTS.add("livyatan_crushing_bite_is_the_golem_hit", 40, 40,
                LivyatanGameTests::crush);
        TESTS.add("livyatan_is_neutral_until_hurt_then_rams_the_boat", 1400, 40,
                LivyatanGameTests::angerAndRam);
        TESTS.add("livyatan_and_megalodon_fight_and_the_winner_feeds", 2000, 40,
                LivyatanGameTests::rivalry);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * ai false turns the mob's AI off through setNoAi, and scripted is passed straight to
     * setScripted.
     */
    private static Livyatan whale(GameTestHelper helper,
                                  double x, double y, double z,
                                  boolean ai, boolean scripted) {
        Livyatan l = helper.spawn(ModOceanGiants.LIVYATAN.get(), new Vec3(x, y, z));
        l.setScripted(scripted);
        l.setNoAi(!ai);
        return l;
    }

    /**
     * A villager with AI off that holds still, used as a bite or knockback target.
     */
    private static Villager dummy(GameTestHelper helper,
                                  double x, double y, double z) {
        Villager v = helper.spawn(EntityType.VILLAGER, new Vec3(x, y, z));
        v.setNoAi(true);
        return v;
    }

    private static void rung(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        EntityType<Livyatan> type = ModOceanGiants.LIVYATAN.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.IRON_GOLEM);

        // Both under water without AI, so their air supply can be compared.
        OceanGiantsTestKit.tank(helper, -2, -2, 22, 10, 6);
        Livyatan l = whale(helper, 4.5, 1, 4.5, false, true);
        IronGolem g = helper.spawn(EntityType.IRON_GOLEM, new Vec3(16.5, 1, 4.5));
        g.setNoAi(true);

        // These values are read straight after spawning, so any damage or drift later in the test
        // cannot affect them.
        helper.assertValueEqual(l.getHealth(), g.getHealth(),
                "spawns at the golem's full health");
        helper.assertValueEqual(l.getExperienceReward(level, null),
                g.getExperienceReward(level, null), "the golem's (no) experience");
        helper.assertValueEqual(type.clientTrackingRange(),
                EntityType.IRON_GOLEM.clientTrackingRange(), "tracking range");
        helper.assertValueEqual(type.isAllowedInPeaceful(),
                EntityType.IRON_GOLEM.isAllowedInPeaceful(), "allowed in Peaceful");
        // A huge distance is passed so that both mobs answer as if they were far from every
        // player.
        helper.assertValueEqual(l.removeWhenFarAway(1e6), g.removeWhenFarAway(1e6),
                "never despawns, like the golem");
        helper.assertValueEqual(type.getCategory(), MobCategory.WATER_CREATURE,
                "the documented swap: a water creature");
        // The map pairs the livyatan tooth with the iron ingot and the ink sac with the poppy for
        // the loot comparison.
        WildsTestKit.assertSameLoot(helper, type, EntityType.IRON_GOLEM,
                Map.of(ModOceanGiants.LIVYATAN_TOOTH.get(), Items.IRON_INGOT,
                        Items.INK_SAC, Items.POPPY));

        // Forty ticks is the 2 s named in the message, enough time for air to have dropped if the
        // whale lost it under water.
        helper.runAfterDelay(40, () -> {
            helper.assertValueEqual(l.getAirSupply(), g.getAirSupply(),
                    "never runs out of air under water, like the golem");
            helper.assertValueEqual(l.getAirSupply(), l.getMaxAirSupply(),
                    "full air after 2 s under water");
            // With no conditions in the block, passing depends only on the two assertions above.
            WildsTestKit.passWhen(helper, () -> {
            });
        });
    }

    private static void crush(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        OceanGiantsTestKit.tank(helper, -4, -4, 22, 18, 0);
        Livyatan l = whale(helper, 4.5, 1, 1.5, false, true);
        // The golem whose own hit is the reference.
        IronGolem g = helper.spawn(EntityType.IRON_GOLEM, new Vec3(16.5, 1, 1.5));
        g.setNoAi(true);
        // The target of the repeated bites, healed back to full before each.
        IronGolem tough = helper.spawn(EntityType.IRON_GOLEM, new Vec3(4.5, 1, 9.5));
        tough.setNoAi(true);
        Villager v1 = dummy(helper, 4.5, 1, 14.5);
        Villager v2 = dummy(helper, 16.5, 1, 6.5);

        // Waiting two ticks lets both spawned golems and villagers settle into the level before
        // the bites.
        helper.runAfterDelay(2, () -> {
            List<Float> hits = new ArrayList<>();
            // The crushing bite, 24 times: each hit must fall in the
            // golem's 15 / 2 + random(15) = 7.5-21.5. The damage cooldown
            // is cleared first.
            for (int i = 0; i < 24; i++) {
                // Without this reset, each bite after the first would land inside the damage
                // cooldown and be ignored or reduced.
                tough.invulnerableTime = 0;
                tough.setHealth(tough.getMaxHealth());
                l.rungHit(level, tough);
                // The damage is read as health lost: from a full 100, a remaining 88 records a hit
                // of 12.
                hits.add(tough.getMaxHealth() - tough.getHealth());
            }
            for (float h : hits) {
                helper.assertTrue(h >= 7.5f && h <= 21.5f,
                        "the golem's 15 / 2 + random(15): " + h);
            }
            // More than three distinct values among 24 hits rules out a fixed damage inside the
            // range.
            helper.assertTrue(hits.stream().distinct().count() > 3,
                    "the hit varies like the golem's: " + hits);

            // The upward toss of our bite must match the golem's own hit.
            double y1 = v1.getDeltaMovement().y;
            double y2 = v2.getDeltaMovement().y;
            // Two separate villagers take the two hits, so neither measured change contains the
            // other's toss.
            l.rungHit(level, v1);
            g.doHurtTarget(level, v2);
            helper.assertTrue(Math.abs((v1.getDeltaMovement().y - y1)
                            - (v2.getDeltaMovement().y - y2)) < 1.0e-4,
                    "the golem's toss: ours " + (v1.getDeltaMovement().y - y1)
                            + " vs " + (v2.getDeltaMovement().y - y2));

            // Each attacker has made exactly one hit by now, so the animation counters should have
            // started from the same value.
            helper.assertValueEqual(l.getAttackAnimationTick(),
                    g.getAttackAnimationTick(), "the 10-tick attack animation");
            WildsTestKit.passWhen(helper, () -> {
            });
        });
    }

    private static void angerAndRam(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // tank returns the surface height, and the boat is placed at it.
        int surface = OceanGiantsTestKit.tank(helper, -26, -26, 34, 34, 13);
        Boat boat = OceanGiantsTestKit.boat(helper, 4.5, surface, 4.5,
                EntityType.VILLAGER);
        // The villager spawned into the boat is taken as the rider and used as the attacker in the
        // provoking hit.
        LivingEntity rider = (LivingEntity) boat.getPassengers().getFirst();
        // With AI, so that it ignoring the unprovoked boat is checked
        // under live AI.
        Livyatan l = whale(helper, 4.5, 3, 22.5, true, false);
        // One-element arrays let the tick lambdas keep changing the start tick and the flag, since
        // a captured local has to be effectively final.
        long[] start = {-1};
        boolean[] angered = {false};
        helper.onEachTick(() -> {
            if (start[0] < 0) {
                // Wait until the tank is ticking and the whale has ticked.
                if (OceanGiantsTestKit.ticking(helper, -26, -26, 34, 34)
                        && l.tickCount > 2) {
                    start[0] = helper.getTick();
                }
                return;
            }
            // After 60 AI ticks in which it could have sought a target.
            if (!angered[0] && helper.getTick() >= start[0] + 60) {
                angered[0] = true;
                helper.assertTrue(l.getTarget() == null,
                        "it ignores a boat that has done it no harm");
                // A 1-point mob attack credited to the rider provokes the whale without coming
                // close to killing it.
                l.hurtServer(level, level.damageSources().mobAttack(rider), 1);
                helper.assertTrue(l.isAngryAt(rider, level),
                        "a hit makes it angry at the attacker");
                // The ticks of anger left, 400-780, are 20 to 39 seconds at 20 ticks per second.
                long left = l.getPersistentAngerEndTime() - level.getGameTime();
                helper.assertTrue(left >= 400 && left <= 780,
                        "for the golem's 20-39 s: " + left);
            }
        });
        // The condition needs the provoking hit to have happened and the rider to have left the
        // boat, so a rider lost before the hit cannot pass the test.
        helper.succeedWhen(() -> {
            helper.assertTrue(angered[0], "angered first");
            // The failure message carries the whale's phase, target and both positions for
            // diagnosing a missed ram.
            helper.assertTrue(!rider.isPassenger(),
                    "the boat of what angered it is rammed and capsized"
                            + ": phase " + l.getPhase()
                            + " target " + l.getTarget()
                            + " at " + helper.relativeVec(l.position())
                            + ", boat at " + helper.relativeVec(boat.position()));
            WildsTestKit.clear(helper);
        });
    }

    private static void rivalry(GameTestHelper helper) {
        // One pool for the two of them, both starting at 30 health so the
        // fight ends inside the window.
        OceanGiantsTestKit.tank(helper, -20, -20, 28, 28, 14);
        // The two giants start 26 blocks apart along x in the shared pool.
        Livyatan l = whale(helper, -8.5, 4, 4.5, true, false);
        Megalodon m = helper.spawn(ModOceanGiants.MEGALODON.get(), new Vec3(17.5, 4, 4.5));
        l.setHealth(30);
        m.setHealth(30);
        boolean[] engaged = {false};
        // engaged latches on the first tick where each targets the other, because their targets
        // can change once the fight ends.
        helper.onEachTick(() -> {
            if (l.getTarget() == m && m.getTarget() == l) {
                engaged[0] = true;
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(engaged[0], "they turned on each other");
            // If both have died, this picks the livyatan, the winner becomes the megalodon, and
            // the survival check fails.
            OceanGiant dead = !l.isAlive() ? l : (!m.isAlive() ? m : null);
            helper.assertTrue(dead != null, "one of them dies");
            OceanGiant winner = dead == l ? m : l;
            helper.assertTrue(winner.isAlive(), "the other survives");
            // The phase is checked after a death, so the survivor must already have switched to
            // FEED.
            helper.assertValueEqual(winner.getPhase(), OceanGiantPhase.FEED,
                    "and the winner feeds");
            WildsTestKit.clear(helper);
        });
    }

    private LivyatanGameTests() {
    }
}
