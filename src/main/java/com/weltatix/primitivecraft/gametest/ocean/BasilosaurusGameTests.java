package com.weltatix.primitivecraft.gametest.ocean;

import com.weltatix.primitivecraft.config.OceanHuntersConfig;
import com.weltatix.primitivecraft.entity.ocean.Basilosaurus;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModOceanHunters;

import java.util.Map;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The basilosaurus truth, plus the coil against flesh and the two things it can do to a boat: crush it (when griefing is on) or
 * capsize it.
 */
public final class BasilosaurusGameTests {
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("ocean_basilosaurus");

    public static void bootstrap() {
        TESTS.add("basilosaurus_is_the_hoglin_rung", 20, 24, BasilosaurusGameTests::isHoglin);
        TESTS.add("basilosaurus_coils_squeezes_and_breaks_free", 120, 24, BasilosaurusGameTests::coil);
        TESTS.add("basilosaurus_crushes_or_capsizes_a_boat", 200, 24, BasilosaurusGameTests::boat);
        TESTS.add("basilosaurus_backs_off_after_a_coil", 40, 24, BasilosaurusGameTests::recover);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    private static void isHoglin(GameTestHelper helper) {
        EntityType<Basilosaurus> type = ModOceanHunters.BASILOSAURUS.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.HOGLIN);
        WildsTestKit.assertSameShape(helper, type, EntityType.HOGLIN);
        WildsTestKit.assertSameCategory(helper, type, EntityType.HOGLIN);
        // Only the meat's item id changed -- the amount is the hoglin's.
        WildsTestKit.assertSameLoot(helper, type, EntityType.HOGLIN,
                Map.of(ModOceanHunters.RAW_BASILOSAURUS_MEAT.get(), Items.PORKCHOP));
        WildsTestKit.assertSameFood(helper, ModOceanHunters.RAW_BASILOSAURUS_MEAT.get(), Items.PORKCHOP);
        WildsTestKit.assertSameFood(helper, ModOceanHunters.COOKED_BASILOSAURUS_MEAT.get(), Items.COOKED_PORKCHOP);

        Basilosaurus basil = WildsTestKit.still(helper, type, 2, 2);
        Hoglin hoglin = WildsTestKit.still(helper, EntityType.HOGLIN, 6, 6);
        helper.assertValueEqual(basil.getExperienceReward(helper.getLevel(), null),
                hoglin.getExperienceReward(helper.getLevel(), null),
                "experience vs the hoglin");
        // The six parts are the multipart hit boxes along the body, checked on top of the copied
        // hoglin shape.
        helper.assertValueEqual(basil.getParts().length, 6, "six body hit boxes");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** On a cow in the pool, it coils, costs the cow health a squeeze at a time, and lets go when hit hard. */
    private static void coil(GameTestHelper helper) {
        OceanHuntersGameTests.pool(helper, 1, 1, 7, 7, 4);
        Cow cow = helper.spawn(EntityType.COW, new Vec3(4.5, 1.5, 4.5));
        cow.setNoAi(true);
        Basilosaurus basil = helper.spawn(ModOceanHunters.BASILOSAURUS.get(), new Vec3(1.8, 1.5, 4.5));
        basil.setNoAi(true);

        // The coil is started directly, because the basilosaurus has no AI here and would not
        // start one itself.
        helper.runAfterDelay(2L, () -> helper.assertTrue(basil.startCoil(cow), "it starts a coil"));
        // This check runs 32 ticks after the coil starts, long enough for at least one squeeze to
        // take health off the cow.
        helper.runAfterDelay(34L, () -> {
            helper.assertTrue(basil.getCoilVictim() == cow && Basilosaurus.isCoiled(cow),
                    "the cow is coiled and locked");
            helper.assertTrue(cow.getHealth() < cow.getMaxHealth(), "squeezed (" + cow.getHealth() + " health)");
            helper.assertTrue(basil.getSqueezes() >= 1, "one squeeze so far");
            // Held at the coil's centre: the cow cannot have walked out of it.
            Vec3 centre = cow.position();
            // The cow spawned at 4.5, 1.5, 4.5 relative, so this is the absolute coordinate of the
            // coil's centre.
            helper.assertTrue(centre.distanceTo(helper.absoluteVec(new Vec3(4.5, 1.5, 4.5))) < 1.0,
                    "held at the coil's centre");
            // A hard hit breaks it.
            ServerLevel level = helper.getLevel();
            // A hit of 11 damage counts as hard enough to break free. The release reason has to be
            // BROKEN_FREE, not some other release.
            basil.hurtServer(level, level.damageSources().generic(), 11.0F);
            helper.assertTrue(basil.getCoilVictim() == null && basil.getLastRelease() == Basilosaurus.Release.BROKEN_FREE,
                    "a hard hit breaks the coil (" + basil.getLastRelease() + ")");
            helper.assertFalse(Basilosaurus.isCoiled(cow), "the cow can move again");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /** Let go of a coil with its prey still in reach, it backs off before it hunts again. */
    private static void recover(GameTestHelper helper) {
        OceanHuntersGameTests.pool(helper, 1, 1, 7, 7, 4);
        Cow cow = helper.spawn(EntityType.COW, new Vec3(4.5, 1.5, 4.5));
        cow.setNoAi(true);
        Basilosaurus basil = helper.spawn(ModOceanHunters.BASILOSAURUS.get(), new Vec3(1.8, 1.5, 4.5));
        basil.setNoAi(true);
        helper.runAfterDelay(2L, () -> {
            helper.assertTrue(basil.startCoil(cow), "it starts a coil");
            basil.releaseCoil(Basilosaurus.Release.MANUAL);
            basil.setNoAi(false);
            basil.setTarget(cow);
        });
        helper.runAfterDelay(8L, () -> {
            helper.assertValueEqual(basil.getState(), Basilosaurus.State.RECOVER, "it backs off, not chases at once");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /**
     * On a boat with a rider: crushed when griefing is allowed, capsized when it is not -- and either way the rider ends up in
     * the water. Two rounds, one boat each; the second runs with boat breaking turned off.
     */
    private static void boat(GameTestHelper helper) {
        OceanHuntersGameTests.pool(helper, 1, 1, 7, 7, 4);
        ServerLevel level = helper.getLevel();
        Basilosaurus basil = helper.spawn(ModOceanHunters.BASILOSAURUS.get(), new Vec3(1.8, 1.5, 4.5));
        basil.setNoAi(true);
        AbstractBoat[] boats = new AbstractBoat[2];
        Pig[] pigs = new Pig[2];
        Runnable launch = () -> {
            // The first call fills slot 0 and every later call fills slot 1, so launch must run
            // exactly twice.
            int i = boats[0] == null ? 0 : 1;
            boats[i] = helper.spawn(EntityType.OAK_BOAT, new Vec3(4.5, 4.6, 4.5));
            pigs[i] = helper.spawn(EntityType.PIG, new Vec3(4.5, 4.8, 4.5));
            pigs[i].setNoAi(true);
            // The pig is forced to ride the boat, so the coil below goes to the boat instead of
            // the pig.
            pigs[i].startRiding(boats[i], true, false);
            basil.coilForCapture(pigs[i]);
        };

        // The first round sets the override for the second; the second clears it again, so the rest of the suite runs on the
        // shipped defaults.
        int squeezeDone = 64;
        helper.startSequence()
                .thenExecuteAfter(2, launch)
                .thenExecuteAfter(2, () ->
                        helper.assertTrue(basil.getCoilVictim() == boats[0], "it coils the boat, not the pig"))
                .thenExecuteAfter(squeezeDone, () -> {
                    // The first round reads back whichever griefing setting the basilosaurus used,
                    // so it passes under either mobGriefing value.
                    boolean griefing = basil.getLastBoatGriefing();
                    helper.assertValueEqual(boats[0].isRemoved(), griefing,
                            "mobGriefing " + griefing + ": the boat is crushed only with it on");
                    helper.assertFalse(pigs[0].isPassenger(), "its rider is in the water");
                    helper.assertValueEqual(basil.getLastRelease(),
                            griefing ? Basilosaurus.Release.BOAT_CRUSHED : Basilosaurus.Release.BOAT_CAPSIZED,
                            "release reason");
                    // The first pig is discarded so it cannot be picked as a target in round two.
                    pigs[0].discard();
                    // Setting this false makes the second round test capsizing, whatever the
                    // gamerule says.
                    OceanHuntersConfig.breakBoatsOverride = false;
                })
                .thenExecuteAfter(2, launch)
                .thenExecuteAfter(squeezeDone + 2, () -> {
                    // The override is cleared before the assertions run. If an assertion failed
                    // first, the override would leak into later tests.
                    OceanHuntersConfig.breakBoatsOverride = null;
                    helper.assertFalse(boats[1].isRemoved(), "breaking off: the boat survives");
                    helper.assertFalse(pigs[1].isPassenger(), "capsized: its rider is in the water");
                    helper.assertValueEqual(basil.getLastRelease(), Basilosaurus.Release.BOAT_CAPSIZED, "release reason");
                    WildsTestKit.clear(helper);
                })
                .thenSucceed();
    }

    private BasilosaurusGameTests() {}
}
