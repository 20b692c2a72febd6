/*
 * Registers four game tests under the "cameroceras" group, each checking that the Cameroceras
 * behaves as the vanilla Elder Guardian does. The first compares the two types' data and
 * constants, the second puts the mining-fatigue curse on a mock player, the third times the grab
 * and its two release rules, and the fourth covers the ink, hide and ram sequence. bootstrap adds
 * every test to the shared TESTS collection, and registerTests passes that same collection to the
 * NeoForge event. The scenario tests record per-tick observations in one-element arrays, because
 * lambdas can only capture effectively final locals, and check them in succeedWhen, which retries
 * its assertions each tick until they pass.
 */
package com.weltatix.primitivecraft.gametest.ocean;

import com.weltatix.primitivecraft.entity.ocean.Cameroceras;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModGuardians;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The Cameroceras is the Elder Guardian underneath: same attributes,
 * shape, category, tags, placement, curse and loot (plus a beak). And
 * its grab is the Elder Guardian's laser: a reaching tentacle is the
 * charge's tell, and the hold lets go on a hard hit or in the air.
 */
public final class CamerocerasGameTests {

    /**
     * Shared by bootstrap and registerTests, so what bootstrap adds is what gets registered.
     */
    private static final WildsTestKit.Tests TESTS =
            new WildsTestKit.Tests("cameroceras");
    private static final int PAD = 24;

    /**
     * Each add call pairs a test name and two numbers with the method that sets the test up; all
     * four tests use the same PAD.
     */
    public static void bootstrap() {
        TESTS.add("cameroceras_is_the_elder_guardian_rung", 40, PAD,
                CamerocerasGameTests::rung);
        TESTS.add("cameroceras_curse_is_the_elders_mining_fatigue", 40, PAD,
                CamerocerasGameTests::curse);
        TESTS.add("cameroceras_grab_is_the_elder_laser_and_the_hold_lets_go",
                200, PAD, CamerocerasGameTests::grab);
        TESTS.add("cameroceras_inks_and_rams_from_the_dark", 260, PAD,
                CamerocerasGameTests::inkAndRam);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * Builds a target that stands still and can take several hits. The base max health is raised
     * first and the current health is set afterwards, so the villager starts at a full 100; damage
     * is then read as max minus current.
     */
    private static Villager dummy(GameTestHelper helper, double x, double y,
            double z) {
        Villager v = helper.spawn(EntityType.VILLAGER, new Vec3(x, y, z));
        v.setNoAi(true);
        v.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        v.setHealth(100.0F);
        return v;
    }

    /**
     * Yaw, body and head rotation are all set to one value so the mob starts facing a single way.
     * At -90 that is +X, toward the villagers that the callers place at x = 6.5.
     */
    private static Cameroceras kraken(GameTestHelper helper, double x, double y,
            double z, float yaw) {
        Cameroceras c = helper.spawn(ModGuardians.CAMEROCERAS.get(),
                new Vec3(x, y, z));
        c.setYRot(yaw);
        c.yBodyRot = yaw;
        c.yHeadRot = yaw;
        return c;
    }

    private static void rung(GameTestHelper helper) {
        EntityType<Cameroceras> ours = ModGuardians.CAMEROCERAS.get();
        WildsTestKit.assertSameAttributes(helper, ours,
                EntityType.ELDER_GUARDIAN);
        WildsTestKit.assertSameShape(helper, ours, EntityType.ELDER_GUARDIAN);
        WildsTestKit.assertSameCategory(helper, ours, EntityType.ELDER_GUARDIAN);
        DunkleosteusGameTests.assertSameVanillaTags(helper, ours,
                EntityType.ELDER_GUARDIAN);
        DunkleosteusGameTests.assertSamePlacement(helper, ours,
                EntityType.ELDER_GUARDIAN);

        // Both loot tables are read as JSON and passed empty maps, so the two tables are compared
        // under the same inputs.
        JsonElement mine = WildsTestKit.lootJson(helper, ours, Map.of());
        JsonElement theirs =
                WildsTestKit.lootJson(helper, EntityType.ELDER_GUARDIAN, Map.of());
        JsonArray pools = mine.getAsJsonObject().getAsJsonArray("pools");
        JsonElement beak = null;
        // Keeps the last pool whose text names the beak item. The assertion below fails before
        // remove is reached if no such pool exists.
        for (JsonElement pool : pools) {
            if (pool.toString().contains("\"primitivecraft:kraken_beak\"")) {
                beak = pool;
            }
        }
        helper.assertTrue(beak != null
                        && beak.toString().contains("minecraft:killed_by_player"),
                "a Kraken Beak pool, killed by a player");
        // Removing the beak pool changes mine in place, so the equality check that follows
        // compares only the remaining pools with the elder's table.
        pools.remove(beak);
        helper.assertTrue(mine.equals(theirs),
                "otherwise the Elder Guardian's loot (wet sponge, shards, fish, trim):"
                        + "\n  ours    " + mine + "\n  vanilla " + theirs);

        ElderGuardian e = WildsTestKit.still(helper, EntityType.ELDER_GUARDIAN, 2, 2);
        Cameroceras c = WildsTestKit.still(helper, ours, 6, 6);
        helper.assertTrue(c instanceof ElderGuardian, "an Elder Guardian underneath");
        helper.assertValueEqual(
                DunkleosteusGameTests.field(helper, Mob.class, c, "xpReward"),
                DunkleosteusGameTests.field(helper, Mob.class, e, "xpReward"),
                "the elder's experience");
        // The entity is created without being added to the level, so the assertion checks
        // persistence set at construction and not by spawning.
        Cameroceras fresh = ours.create(helper.getLevel(), EntitySpawnReason.COMMAND);
        helper.assertTrue(fresh != null && fresh.isPersistenceRequired(),
                "it never despawns, like the elder (persistent from birth)");

        // The laser's charge is its reach's tell; the curse is the
        // elder's, exactly:
        helper.assertValueEqual(60, e.getAttackDuration(),
                "the elder laser's charge is the reach's tell");
        // The elder's 60 is asserted just above, so this also fixes the Cameroceras charge at 60
        // ticks, the bound the grab test relies on.
        helper.assertValueEqual(c.getAttackDuration(), e.getAttackDuration(),
                "attack duration");
        // Reads the private stroll goal from each mob by reflection, then its interval, and
        // compares the two.
        helper.assertValueEqual(
                DunkleosteusGameTests.field(helper, RandomStrollGoal.class,
                        DunkleosteusGameTests.field(helper, Guardian.class, c,
                                "randomStrollGoal"),
                        "interval"),
                DunkleosteusGameTests.field(helper, RandomStrollGoal.class,
                        DunkleosteusGameTests.field(helper, Guardian.class, e,
                                "randomStrollGoal"),
                        "interval"),
                "the elder's 400-tick stroll");
        // A null instance reads these as static fields of ElderGuardian; the constants must match
        // the numbers the curse test checks.
        helper.assertValueEqual(1200, DunkleosteusGameTests.field(helper,
                ElderGuardian.class, null, "EFFECT_INTERVAL"),
                "curse interval");
        helper.assertValueEqual(50, DunkleosteusGameTests.field(helper,
                ElderGuardian.class, null, "EFFECT_RADIUS"),
                "curse radius");
        helper.assertValueEqual(6000, DunkleosteusGameTests.field(helper,
                ElderGuardian.class, null, "EFFECT_DURATION"),
                "curse duration");
        helper.assertValueEqual(2, DunkleosteusGameTests.field(helper,
                ElderGuardian.class, null, "EFFECT_AMPLIFIER"),
                "curse amplifier");
        helper.assertValueEqual(1200, DunkleosteusGameTests.field(helper,
                ElderGuardian.class, null, "EFFECT_DISPLAY_LIMIT"),
                "curse refresh limit");

        helper.assertValueEqual(c.shellParts().length, 6,
                "the shell has its own hit boxes");
        // Every check above runs at once, so the pass condition has nothing left to wait for.
        WildsTestKit.passWhen(helper, () -> {
        });
    }

    private static void curse(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Cameroceras c = WildsTestKit.still(helper, ModGuardians.CAMEROCERAS.get(),
                4, 4);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        try {
            player.setGameMode(GameType.SURVIVAL);
            // The player stands 20 blocks along z in test coordinates, well inside the 50-block
            // curse radius.
            Vec3 at = helper.absoluteVec(new Vec3(4.5, 1.0, 20.0));
            player.teleportTo(level, at.x, at.y, at.z, Set.of(), 0.0F,
                    0.0F, true);
            List<ServerPlayer> cursed = c.curse(level);
            helper.assertTrue(cursed.contains(player),
                    "a player within 50 blocks is cursed");
            MobEffectInstance fatigue = player.getEffect(MobEffects.MINING_FATIGUE);
            helper.assertTrue(fatigue != null, "with Mining Fatigue");
            helper.assertValueEqual(fatigue.getAmplifier(), 2, "III, the elder's");
            helper.assertValueEqual(fatigue.getDuration(), 6000,
                    "for the elder's 6000 ticks");
            // The first call left 6000 ticks of fatigue, more than the 1200-tick refresh limit, so
            // a second call right away must skip this player.
            helper.assertFalse(c.curse(level).contains(player),
                    "not again while more than 1200 ticks of it are left "
                            + "(vanilla's rule)");
        } finally {
            // Runs even when an assertion throws, so the mock player never stays in the server's
            // player list after the test.
            level.getServer().getPlayerList().remove(player);
        }
        WildsTestKit.passWhen(helper, () -> {
        });
    }

    /** The grab is the Elder Guardian laser: the reach is the charge's
     *  tell, the constriction deals the laser's damage, and only a
     *  hard hit, or holding something out of the water, frees the
     *  prey. */
    private static void grab(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        DunkleosteusGameTests.tank(helper, 0, 0, 8, 4, 4);
        DunkleosteusGameTests.tank(helper, 0, 4, 8, 8, 4);
        // The elder attacks a and the Cameroceras attacks b from the same x and the same distance,
        // so the damage each deals can be compared directly.
        ElderGuardian elder = helper.spawn(EntityType.ELDER_GUARDIAN,
                new Vec3(2.2, 1.2, 2.5));
        Cameroceras c = kraken(helper, 2.2, 1.2, 6.5, -90.0F);
        Villager a = dummy(helper, 6.5, 1.0, 2.5);
        Villager b = dummy(helper, 6.5, 1.0, 6.5);
        Villager dry = dummy(helper, 4.5, 6.0, 6.5);

        boolean[] reached = {false};
        boolean[] hurtEarly = {false};
        // Targets are set after a two-tick delay, so the entities exist in the level before they
        // are aimed.
        helper.runAfterDelay(2L, () -> {
            elder.setTarget(a);
            c.setTarget(b);
        });
        helper.onEachTick(() -> {
            reached[0] |= c.isReaching();
            // A negative grabTime means the grab has not happened yet, so any health b loses
            // before then counts as an early hit.
            if (c.grabTime() < 0 && b.getHealth() < b.getMaxHealth()) {
                hurtEarly[0] = true;
            }
        });

        boolean[] escaped = {false};
        helper.succeedWhen(() -> {
            // The escaped flag makes the hits and the seizure of the roof villager run only once;
            // later retries only wait for the release into air.
            if (!escaped[0]) {
                helper.assertTrue(c.grabTime() > 0 && a.getHealth() < a.getMaxHealth(),
                        "both struck");
                helper.assertTrue(reached[0],
                        "a tentacle reached out first (the tell)");
                helper.assertFalse(hurtEarly[0], "nothing lands before the grab");
                helper.assertTrue(c.grabTime() - c.reachTime()
                        >= 60L,
                        "the reach lasts the elder laser's charge");
                helper.assertValueEqual(b.getMaxHealth() - b.getHealth(),
                        a.getMaxHealth() - a.getHealth(),
                        "the constrict is the elder laser's damage");
                // Both hits land in one tick, and during invulnerability frames a second, larger
                // hit only adds its excess over the first: 3 then 8 totals 8.
                helper.assertValueEqual(a.getMaxHealth() - a.getHealth(), 8.0F,
                        "3 magic and the 8 attack in one tick (Normal): 8");
                helper.assertTrue(c.held() == b, "then it holds its prey");

                // A 3.0 hit must leave the hold in place. The invulnerability timer is then reset
                // to 0, because otherwise the 4.0 hit would only count for its excess over the 3.0
                // hit.
                c.hurtServer(level, level.damageSources().mobAttack(b), 3.0F);
                helper.assertTrue(c.held() == b, "a light blow does not");
                c.invulnerableTime = 0;
                c.hurtServer(level, level.damageSources().mobAttack(b), 4.0F);
                helper.assertTrue(c.held() == null
                                && c.lastRelease() == Cameroceras.Release.HARD_HIT,
                        "a hard hit does");

                // dry stands at y = 6, above the water, so holding it should trigger the AIR
                // release on a later tick.
                c.grabNow(dry);
                helper.assertTrue(c.held() == dry, "it seizes the one on the roof");
                escaped[0] = true;
            }
            // The villager on the roof is out of the water: holding it
            // there means letting go at once.
            helper.assertTrue(c.held() == null
                            && c.lastRelease() == Cameroceras.Release.AIR,
                    "and lets go at once: reaching air frees you");
            // Clears the test area once the assertions pass.
            WildsTestKit.clear(helper);
        });
    }

    /** Struck, it inks and hides; its next strike comes as a ram from
     *  the dark, and no tentacle shows while it hides. */
    private static void inkAndRam(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        DunkleosteusGameTests.tank(helper, 0, 0, 8, 8, 5);
        Cameroceras c = kraken(helper, 2.2, 1.5, 4.5, -90.0F);
        Villager v = dummy(helper, 6.5, 1.0, 4.5);

        // The onEachTick check below sets this flag if a tentacle shows while mode is 1.
        boolean[] reachedWhileHidden = {false};
        float[] before = {0.0F};
        helper.runAfterDelay(2L, () -> {
            // A 1.0 hit is enough to set mode 1. Health is recorded right after it, so only the
            // later ram's damage is counted against before.
            c.hurtServer(level, level.damageSources().mobAttack(v), 1.0F);
            before[0] = v.getHealth();
            helper.assertValueEqual(c.getMode(), (byte) 1,
                    "struck, it squirts its ink and hides");
            helper.assertTrue(c.inkTime() > 0, "the cloud hangs where it was");
            // The target is set only after the hiding has been checked, so the next strike comes
            // while hidden.
            c.setTarget(v);
        });
        helper.onEachTick(() -> {
            if (c.getMode() == 1 && c.isReaching()) {
                reachedWhileHidden[0] = true;
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(c.ramHitTime() > 0,
                    "its next strike is a ram from the dark");
            helper.assertFalse(reachedWhileHidden[0],
                    "no tentacle shows while it hides: it turns its shell instead");
            // Must equal the 8 that the grab test measured, so the ram and the constriction deal
            // the same strike.
            helper.assertValueEqual(before[0] - v.getHealth(), 8.0F,
                    "the ram deals the same strike, the elder laser's damage");
            helper.assertValueEqual(c.getMode(), (byte) 0,
                    "and then it is in the open again");
            WildsTestKit.clear(helper);
        });
    }

    /**
     * The class has only static members, so it is never instantiated.
     */
    private CamerocerasGameTests() {
    }
}
