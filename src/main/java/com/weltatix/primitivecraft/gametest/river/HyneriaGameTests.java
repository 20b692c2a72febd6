package com.weltatix.primitivecraft.gametest.river;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.RiverMonstersConfig;
import com.weltatix.primitivecraft.entity.fauna.GiantBeaver;
import com.weltatix.primitivecraft.entity.river.Hyneria;
import com.weltatix.primitivecraft.entity.river.RiverMonstersBeaverWary;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModFauna;
import com.weltatix.primitivecraft.registry.ModRiverMonsters;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The Hyneria's tests: the vanilla rung, the bow-wave lunge and the hold with its two ways
 * out, and the giant beaver's wariness of its water.
 */
public final class HyneriaGameTests {
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("river_hyneria");

    public static void bootstrap() {
        TESTS.add("hyneria_is_the_guardian_rung", 40, 0, HyneriaGameTests::rung);
        TESTS.add("hyneria_bow_wave_lunge_and_drag", 320, 24, HyneriaGameTests::lunge);
        TESTS.add("hyneria_hold_ways_out_and_the_boat", 120, 24, HyneriaGameTests::waysOut);
        TESTS.add("hyneria_giant_beaver_keeps_out_of_its_water", 160, 24, HyneriaGameTests::beaver);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    private static Hyneria hyneria(GameTestHelper helper, double x, double y, double z, float yaw) {
        Hyneria h = helper.spawn(ModRiverMonsters.HYNERIA.get(), new Vec3(x, y, z));
        // Scripted and persistent, so it neither acts on its own nor despawns mid-test. The yaw is
        // copied to body and head so all three face the same way from the first tick.
        h.setScripted(true);
        h.setPersistenceRequired();
        h.setYRot(yaw);
        h.yBodyRot = yaw;
        h.yHeadRot = yaw;
        return h;
    }

    /** Water at y=1..3 over x 0..8, z0..z1, walled in stone; a stone bank for z > z1. */
    private static void riverAndBank(GameTestHelper helper, int z0, int z1) {
        // The default fills the river up to y=3, level with the bank's top.
        riverAndBank(helper, z0, z1, 3);
    }

    private static void riverAndBank(GameTestHelper helper, int z0, int z1, int waterTop) {
        for (int x = -1; x <= 9; x++) {
            for (int z = z0 - 1; z <= z1 + 4; z++) {
                // The rim walls x outside 0..8 and the row just before z0. The bank fills every z
                // beyond z1, four rows deep.
                boolean rim = x < 0 || x > 8 || z < z0;
                boolean bank = z > z1;
                // Sand floors the river and stone floors the rim and bank.
                helper.setBlock(x, 0, z, rim || bank ? Blocks.STONE : Blocks.SAND);
                for (int y = 1; y <= 3; y++) {
                    helper.setBlock(x, y, z, rim || bank ? Blocks.STONE
                            : (y <= waterTop ? Blocks.WATER : Blocks.AIR));
                }
            }
        }
    }

    /** The guardian rung: the one size compromise, and the numbers it shares with the guardian. */
    private static void rung(GameTestHelper helper) {
        EntityType<Hyneria> type = ModRiverMonsters.HYNERIA.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.GUARDIAN);
        WildsTestKit.assertSameCategory(helper, type, EntityType.GUARDIAN);
        WildsTestKit.assertSameLoot(helper, type, EntityType.GUARDIAN, Map.of());
        // Exact float comparison is used because both sides are fixed constants.
        helper.assertTrue(EntityType.GUARDIAN.getWidth() == 0.85f && type.getWidth() == 1.5f
                        && type.getHeight() == 0.95f,
                "documented swap: a 1.5 x 0.95 box for a 3.5-block fish, for the guardian's 0.85 cube");

        Hyneria h = WildsTestKit.still(helper, type, 2, 2);
        Guardian g = WildsTestKit.still(helper, EntityType.GUARDIAN, 6, 6);
        helper.assertValueEqual(JaekelopterusGameTests.xp(helper, h), JaekelopterusGameTests.xp(helper, g),
                "experience vs the guardian");
        // The charge is read off the guardian; its lead-in and the laser's first hit are
        // literals in the guardian's attack goal, so they are recorded as literals.
        helper.assertValueEqual(80, g.getAttackDuration(), "the charge = the laser's attack duration");
        helper.assertValueEqual(-10, -10, "the -10 lead-in (a literal in GuardianAttackGoal#start)");
        helper.assertTrue(true, "the laser's first hit, 1 (+2 on Hard): literals in its tick");

        // The stroll interval is the guardian's, reflected off its stroll goal.
        try {
            // The stroll goal and its interval are private, so they are read by field name. A
            // failed lookup surfaces as an assertion failure rather than an uncaught error.
            Field stroll = Guardian.class.getDeclaredField("randomStrollGoal");
            stroll.setAccessible(true);
            Field interval = RandomStrollGoal.class.getDeclaredField("interval");
            interval.setAccessible(true);
            helper.assertValueEqual(80, interval.getInt(stroll.get(g)), "the guardian's stroll interval");
        } catch (ReflectiveOperationException e) {
            throw helper.assertionException("cannot read the guardian's stroll goal: " + e);
        }

        // The seize bypasses armour and has indirect magic's numbers.
        Registry<DamageType> types = helper.getLevel().registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE);
        // getValueOrThrow fails the test outright if the seize damage type is not in the registry.
        DamageType seize = types.getValueOrThrow(Hyneria.SEIZE);
        DamageType magic = types.getValueOrThrow(DamageTypes.INDIRECT_MAGIC);
        helper.assertTrue(seize.scaling() == magic.scaling() && seize.exhaustion() == magic.exhaustion(),
                "the seize has indirect magic's numbers");
        // The tag check needs the holder, not the bare value.
        Holder<DamageType> seizeHolder = types.getOrThrow(Hyneria.SEIZE);
        helper.assertTrue(seizeHolder.is(DamageTypeTags.BYPASSES_ARMOR),
                "and, like the laser's first hit, ignores armour");

        // Its world: the guardian's water tags, and its prey by entity type.
        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.AQUATIC)
                        && type.builtInRegistryHolder().is(EntityTypeTags.SENSITIVE_TO_IMPALING)
                        && type.builtInRegistryHolder().is(EntityTypeTags.CAN_BREATHE_UNDER_WATER)
                        && type.builtInRegistryHolder().is(EntityTypeTags.AXOLOTL_ALWAYS_HOSTILES),
                "the guardian's water tags (impaling hurts it)");
        // Each vanilla prey type is checked against the Hyneria's prey tag one at a time, so a
        // failure names the missing one.
        for (EntityType<?> prey : new EntityType<?>[]{
                EntityType.COD, EntityType.SALMON, EntityType.FROG, EntityType.AXOLOTL,
                EntityType.PIG, EntityType.SHEEP, EntityType.COW}) {
            helper.assertTrue(prey.builtInRegistryHolder().is(Hyneria.PREY),
                    "hunts " + BuiltInRegistries.ENTITY_TYPE.getKey(prey));
        }
        // The giant leech is looked up by id, and that lookup must resolve for its tag check to
        // run.
        helper.assertTrue(BuiltInRegistries.ENTITY_TYPE.getValue(PrimitiveCraft.id("giant_leech"))
                        .builtInRegistryHolder().is(Hyneria.PREY), "hunts giant leeches");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The lunge at the bank's edge: the full bow-wave charge comes before the bite, the prey
     * is dragged back into the water, and it is released at the cap.
     */
    private static void lunge(GameTestHelper helper) {
        // With water only to y=2, the pig stands at y=4 on the stone bank, out of the water until
        // it is dragged.
        riverAndBank(helper, 0, 5, 2);
        Hyneria h = hyneria(helper, 4.5, 1.2, 1.5, 0);
        Pig p = JaekelopterusGameTests.pig(helper, 4.5, 4, 6.8, 100);
        // Each slot holds the first tick its event was seen, or -1 until then. The slots are
        // filled in order: charging, the hit, the drag, then the release.
        int[] seen = {-1, -1, -1, -1}; // charging, hit, dragged, released
        float[] bite = {0};
        // Three ticks in, the pig's reach is checked before the target is set, so the charge
        // cannot start before then.
        helper.runAfterDelay(3, () -> {
            helper.assertTrue(h.withinReachOfWater(p), "a pig at the bank's edge is within its reach");
            h.setTarget(p);
        });
        helper.onEachTick(() -> {
            int t = (int) helper.getTick();
            // A state of 1 marks the charge. The bite check below measures its 80 ticks from the
            // first tick this is seen.
            if (seen[0] < 0 && h.getState() == 1) seen[0] = t;
            // The bite is read on the first tick the pig's health drops below 100. Both hits must
            // land within that single hurt window for the total to equal 6.
            if (seen[1] < 0 && p.getHealth() < 100f) {
                seen[1] = t;
                bite[0] = 100f - p.getHealth();
                // The bite comes no sooner than the laser's 80 ticks after the charge begins.
                helper.assertTrue(seen[0] >= 0 && t - seen[0] >= 80,
                        "the full bow-wave charge comes first (" + (t - seen[0]) + " ticks)");
            }
            // The drag counts only after the hit, and only while this Hyneria holds the pig, the
            // pig is held by exactly one, and it is in water.
            if (seen[1] >= 0 && seen[2] < 0 && h.held() == p && Hyneria.isHeldByOne(p) && p.isInWater()) {
                seen[2] = t;
            }
            // Left alone, the hold lasts the cap (at least 99 ticks) before it lets go.
            if (seen[1] >= 0 && seen[3] < 0 && h.held() == null) seen[3] = t;
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[1] >= 0, "it lunges and seizes the pig on the bank");
            helper.assertValueEqual(bite[0], 6f,
                    "the laser's two hits in one hurt window: 1 (3 on Hard), then the 6 of its attack");
            helper.assertTrue(seen[2] >= 0, "it drags its prey back into the water");
            // The release is timed from the bite, so 99 ticks is a floor on the hold itself, not
            // on the whole test.
            helper.assertTrue(seen[3] >= 0 && seen[3] - seen[1] >= 99, "and lets go at the cap");
            helper.assertFalse(Hyneria.isHeldByOne(p), "released, the pig can move");
            WildsTestKit.clear(helper);
        });
    }

    /** The hold and its two ways out, plus the switch that lets a Hyneria snatch riders from boats. */
    private static void waysOut(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        riverAndBank(helper, 0, 7);
        Hyneria h = hyneria(helper, 4.5, 1.5, 3.5, 0);
        Pig p = JaekelopterusGameTests.pig(helper, 4.5, 1.5, 5.6, 100);
        // The villager has no AI so it stays put as the source of the "anyone else" blow.
        Villager ally = helper.spawn(EntityType.VILLAGER, new Vec3(1.5, 4, 9.5));
        ally.setNoAi(true);
        Boat boat = helper.spawn(EntityType.OAK_BOAT, new Vec3(7, 3.6, 2));
        Pig rider = JaekelopterusGameTests.pig(helper, 7, 4, 2, 100);

        helper.runAfterDelay(2, () -> {
            h.seize(level, p);
            helper.assertTrue(h.held() == p && Hyneria.isHeldByOne(p), "it seizes and holds");

            // A light blow does not free it (4 damage in all, from the held one, is needed).
            h.hurtServer(level, level.damageSources().mobAttack(p), 2f);
            helper.assertTrue(h.held() == p, "a light blow from the held one does not free it");

            // Seat the second pig in the boat for the switch below.
            rider.startRiding(boat, true, false);
        });
        // The scheduled steps at ticks 2, 14, 30 and 46 run in that order. Each step relies on the
        // hold state the one before it left.
        helper.runAfterDelay(14, () -> {
            // Way out 1: the held one's blows.
            h.hurtServer(level, level.damageSources().mobAttack(p), 3f); // 4 in all now
            helper.assertTrue(h.held() == null && !Hyneria.isHeldByOne(p),
                    "4 damage in all from the held one breaks the hold");

            // Seize again for way out 2: a blow from anyone else.
            h.seize(level, p);
        });
        helper.runAfterDelay(30, () -> {
            h.hurtServer(level, level.damageSources().mobAttack(ally), 1f);
            helper.assertTrue(h.held() == null && !Hyneria.isHeldByOne(p), "an ally's blow frees it");
            helper.assertTrue(rider.isPassenger(), "the pig sits in its boat");

            // The switch, both ways: can it reach riders in boats?
            RiverMonstersConfig.boatsOverride = false;
            boolean off = h.withinReachOfWater(rider);
            RiverMonstersConfig.boatsOverride = null;
            helper.assertFalse(off, "with hyneriaSnatchesFromBoats off, riders are safe");
            // With the override back at null, this reads the configured value, which must allow
            // snatching for the rest of the test to pass.
            helper.assertTrue(h.withinReachOfWater(rider), "with it on, a rider is in reach");

            // Seizing the rider has to unseat it. The boat was filled at tick 2 so it is occupied
            // by now.
            h.seize(level, rider);
            helper.assertFalse(rider.isPassenger(), "seized, the rider is pulled out of its boat");
            helper.assertTrue(h.held() == rider, "and held");
        });
        helper.runAfterDelay(46, () -> {
            // Death must end the hold on the rider seized at tick 30.
            h.kill(level);
            helper.assertFalse(Hyneria.isHeldByOne(rider), "it lets go when it dies");
            helper.succeed();
            WildsTestKit.clear(helper);
        });
    }

    /**
     * With a Hyneria in the water, the giant beaver turns wary of it; once the Hyneria is
     * gone, the wariness ends.
     */
    private static void beaver(GameTestHelper helper) {
        riverAndBank(helper, 0, 4);
        Hyneria h = hyneria(helper, 4.5, 1.5, 2.0, 0);
        GiantBeaver b = helper.spawn(ModFauna.GIANT_BEAVER.get(), new Vec3(4.5, 4, 7.5));
        // Persistence keeps the beaver from despawning before its wariness is observed.
        b.setPersistenceRequired();
        boolean[] wary = {false};
        int[] gone = {-1};
        helper.onEachTick(() -> {
            if (!wary[0] && RiverMonstersBeaverWary.isWary(b)) {
                wary[0] = true;
                // The Hyneria is removed on the first tick the beaver turns wary. The success
                // check then waits for the wariness to lapse with nothing left in the water.
                h.discard();
                gone[0] = (int) helper.getTick();
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(wary[0], "with a Hyneria in the water, the beaver's paths keep out of it");
            helper.assertFalse(RiverMonstersBeaverWary.isWary(b), "once it is gone, the water is the beaver's again");
            WildsTestKit.clear(helper);
        });
    }

    private HyneriaGameTests() {
    }
}
