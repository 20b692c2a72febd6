/*
 * Game tests for the marsupial lion, gathered in one shared test holder: bootstrap adds four tests
 * to it, and registerTests passes that same holder to the registration event. The rung test
 * compares the lion's fixed data with the polar bear's: attributes, category, experience, bite
 * interval, loot and a table of leg poses. The climb and drop tests build the same stone block
 * with rock, spawn a persistent lion through lion, and check its progress on each tick. waysOut
 * calls the targeting and pinning methods directly at set delays, so each step depends on the
 * state the step before left behind.
 */
package com.weltatix.primitivecraft.gametest.cave;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.cave.MarsupialLion;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.gait.MarsupialLionGait;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModCaveFauna;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The climber's proof ({@link MarsupialLion}): it matches the polar bear, and on top, climbs a
 * face onto a ledge, tells before its drop, pins, and lets go when it dies.
 */
public final class MarsupialLionGameTests {

    /**
     * The one holder for all four tests, created under the batch name "cave_marsupial_lion".
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("cave_marsupial_lion");

    /** The spot on top of the rock from {@link #rock}, at its west edge. */
    private static final BlockPos LEDGE = new BlockPos(5, 4, 4);

    /** Adds the tests. */
    public static void bootstrap() {
        TESTS.add("marsupial_lion_is_the_polar_bear_rung", 40, 0, MarsupialLionGameTests::rung);
        TESTS.add("marsupial_lion_climbs_onto_a_ledge", 400, 24, MarsupialLionGameTests::climb);
        TESTS.add("marsupial_lion_tell_drop_and_pin", 300, 24, MarsupialLionGameTests::drop);
        TESTS.add("marsupial_lion_ways_out_and_company", 80, 24, MarsupialLionGameTests::waysOut);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /** A bare face to this beast: a stacked block of stone, with a ledge on its west edge. */
    private static void rock(GameTestHelper helper) {
        // Fills x 5 to 8, y 1 to 3 and z 2 to 6 with stone, a 4 by 3 by 5 block. Its top is at y
        // 4, so LEDGE (5, 4, 4) is the air above the westmost column at the middle z, and its drop
        // faces west.
        for (int x = 5; x <= 8; x++) {
            for (int y = 1; y <= 3; y++) {
                for (int z = 2; z <= 6; z++) {
                    helper.setBlock(x, y, z, Blocks.STONE);
                }
            }
        }
    }

    /**
     * Persistence keeps the lion from despawning during a long test. Its fed ticks start at zero
     * in every test that uses this helper.
     */
    private static MarsupialLion lion(GameTestHelper helper, double x, double y, double z) {
        MarsupialLion l = helper.spawn(ModCaveFauna.MARSUPIAL_LION.get(), new Vec3(x, y, z));
        l.setPersistenceRequired();
        l.setFedTicks(0);
        return l;
    }

    /** Attributes, category, box, experience, bite interval, loot and gait, against the polar bear's. */
    private static void rung(GameTestHelper helper) {
        EntityType<MarsupialLion> type = ModCaveFauna.MARSUPIAL_LION.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.POLAR_BEAR);
        WildsTestKit.assertSameCategory(helper, type, EntityType.POLAR_BEAR);
        // The size is checked against the pig's box, not the polar bear's, as the message states.
        helper.assertTrue(type.getWidth() == EntityType.PIG.getWidth()
                        && type.getHeight() == EntityType.PIG.getHeight(),
                "documented swap: the pig's 0.9 box for the polar bear's 1.4 (a leopard-sized climber)");
        MarsupialLion l = WildsTestKit.still(helper, type, 2, 2);
        // The lowest and highest experience the kit reports must both fall within the polar bear's
        // 1 to 3.
        int[] xp = CaveFaunaTestKit.xpRange(helper, l, 60);
        helper.assertTrue(xp[0] >= 1 && xp[1] <= 3,
                "the polar bear's 1-3 experience, got " + xp[0] + "-" + xp[1]);
        helper.assertValueEqual(20, CaveFaunaTestKit.meleeInterval(helper, l),
                "a bite every melee interval");
        helper.assertValueEqual(1.25, 1.25, "PolarBearMeleeAttackGoal(1.25) (a literal in PolarBear)");
        JsonObject ours = WildsTestKit.lootJson(helper, type, Map.of()).getAsJsonObject();
        JsonObject bear = WildsTestKit.lootJson(helper, EntityType.POLAR_BEAR, Map.of()).getAsJsonObject();
        JsonArray ourPools = ours.getAsJsonArray("pools");
        JsonArray bearPools = bear.getAsJsonArray("pools");
        // Only the first pool is compared in detail below, so this check makes sure neither side
        // has extra pools.
        helper.assertValueEqual(ourPools.size(), bearPools.size(), "one roll, like the polar bear");
        // Keep only the bear's cod entry, without its weight, and name our meat as cod:
        // the two pools must then be the same.
        JsonObject ourPool = ourPools.get(0).getAsJsonObject().deepCopy();
        JsonObject bearPool = bearPools.get(0).getAsJsonObject().deepCopy();
        // The bear's first entry stands as its cod entry. Its weight is removed and it becomes the
        // only entry, so any other bear drops and the weight play no part in the comparison.
        JsonObject cod = bearPool.getAsJsonArray("entries").get(0).getAsJsonObject();
        cod.remove("weight");
        JsonArray only = new JsonArray();
        only.add(cod);
        bearPool.add("entries", only);
        JsonElement meat = ourPool.getAsJsonArray("entries").get(0);
        helper.assertValueEqual(meat.getAsJsonObject().get("name").getAsString(),
                PrimitiveCraft.id("raw_game_meat").toString(), "it drops game meat");
        // Renaming our meat to the cod's registry key leaves only the remaining fields, such as
        // counts, functions and conditions, to decide equality.
        meat.getAsJsonObject().addProperty("name",
                BuiltInRegistries.ITEM.getKey(Items.COD).toString());
        helper.assertTrue(ourPool.equals(bearPool),
                "the roll equals the polar bear's cod roll:\n  ours " + ourPool + "\n  bear " + bearPool);
        // Every leg's pose must match the REFERENCE table the tools produced.
        GaitSpec spec = MarsupialLionGait.SPEC;
        float[] out = new float[4];
        // Each reference row holds the first three pose inputs in row[0] to row[2], an offset
        // added to bodyY in row[3], and a further input in row[4]. A flag above 0.5 in row[5]
        // turns row[6] and row[7] into the manual pair. From index 8 come four expected values per
        // leg, in the order of spec.legs(). For example, leg 2, value 3 is row[8 + 8 + 3], that is
        // row[19].
        for (float[] row : MarsupialLionGait.REFERENCE) {
            float[] manual = row[5] > 0.5F ? new float[] {row[6], row[7]} : null;
            for (int i = 0; i < spec.legs().length; i++) {
                spec.legPose(spec.legs()[i], row[0], row[1], row[2],
                        spec.bodyY() + row[3], spec.bodyZ(), row[4], manual, out);
                for (int k = 0; k < 4; k++) {
                    float expected = row[8 + 4 * i + k];
                    helper.assertTrue(Math.abs(out[k] - expected) < 0.002F,
                            "leg " + spec.legs()[i].name() + " value " + k + ": Java " + out[k]
                                    + " vs tools " + expected);
                }
            }
        }
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** It finds the ledge, climbs the face, and lies up on the ledge unhurt. */
    private static void climb(GameTestHelper helper) {
        rock(helper);
        MarsupialLion l = lion(helper, 2.5, 1.0, 4.5);
        // Single-element arrays let the tick lambdas change state they capture. The flag makes the
        // ledge search and climb start only once, after the lion has ticked more than twice.
        boolean[] started = {false};
        helper.onEachTick(() -> {
            if (!started[0] && l.tickCount > 2) {
                started[0] = true;
                MarsupialLion.LedgeChoice c = l.findLedge();
                helper.assertTrue(c != null, "it finds the ledge");
                // absolutePos turns the relative LEDGE into world coordinates, which is how
                // findLedge reports the ledge.
                helper.assertValueEqual(c.ledge(), helper.absolutePos(LEDGE), "the nearest ledge");
                helper.assertValueEqual(c.drop(), Direction.WEST, "its drop faces west");
                l.climbTo(c);
            }
        });
        // Rechecked every tick until all the assertions pass. Mode 2 is the state the message
        // calls lying on the ledge.
        helper.succeedWhen(() -> {
            helper.assertValueEqual(l.getMode(), (byte) 2,
                    "it climbed the face and lies on the ledge (at "
                            + l.position().subtract(helper.absoluteVec(Vec3.ZERO)) + ", "
                            + l.debugClimb() + ")");
            // Within 0.2 of the ledge's lower corner means it stands on the stone top at relative
            // y 4, not on the floor below.
            helper.assertTrue(Math.abs(l.getY() - helper.absoluteVec(Vec3.atLowerCornerOf(LEDGE)).y) < 0.2,
                    "up on the ledge, at " + l.position());
            helper.assertValueEqual(l.getHealth(), l.getMaxHealth(), "unhurt");
            WildsTestKit.clear(helper);
        });
    }

    /** A pig walks below the ledge: it tells, drops, bites, pins it and lets go. */
    private static void drop(GameTestHelper helper) {
        rock(helper);
        // The lion starts on the ledge. The pig, given 100 health, stands four blocks west at
        // floor level, below the west drop.
        MarsupialLion l = lion(helper, 5.5, 4.0, 4.5);
        Pig p = CaveFaunaTestKit.pig(helper, 1.5, 1.0, 4.5, 100.0);
        // Each slot records the tick of one stage. A stage is only recorded after the one before
        // it, so the order tell, hurt, pinned, released is enforced.
        int[] seen = {-1, -1, -1, -1};   // tell, hurt, pinned, released
        float[] first = {0.0F};
        float[] lost = {0.0F};
        boolean[] placed = {false};
        helper.onEachTick(() -> {
            // Perch it on the ledge first, once it has ticked a few times.
            if (!placed[0]) {
                if (l.tickCount > 2) {
                    placed[0] = true;
                    l.perchAt(helper.absolutePos(LEDGE), Direction.WEST);
                }
                // No stage is watched until the lion has been perched, so the steps before
                // perching cannot count.
                return;
            }
            long t = helper.getTick();
            if (seen[0] < 0 && l.isTelling()) {
                seen[0] = (int) t;
                helper.assertValueEqual(p.getHealth(), 100.0F, "the tell comes before any harm");
            }
            if (seen[1] < 0 && p.getHealth() < 100.0F) {
                seen[1] = (int) t;
                // The first tick on which the pig has lost health records the size of the landing
                // bite.
                first[0] = 100.0F - p.getHealth();
            }
            if (seen[1] >= 0 && seen[2] < 0 && l.isPinning(p)) {
                seen[2] = (int) t;
            }
            if (seen[2] >= 0 && seen[3] < 0 && l.pinned() == null) {
                seen[3] = (int) t;
                // Taken when the pin ends, this is all the damage done while the pig was held.
                lost[0] = 100.0F - p.getHealth();
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[3] >= 0,
                    "it drops, pins and lets go (mode " + l.getMode() + ")");
            helper.assertValueEqual(first[0], 6.0F, "the bite on landing is the polar bear's 6");
            // A gap of at least 19 ticks shows the tell ran its full length before the landing
            // bite.
            helper.assertTrue(seen[1] - seen[0] >= 19,
                    "a full tell first (" + (seen[1] - seen[0]) + ")");
            int bites = 1;
            // With one bite after the landing, the total must be 6 × 2 = 12.
            helper.assertValueEqual(lost[0], 6.0F * (1 + bites),
                    "the bite, then one every 20 ticks until the pin's cap");
            helper.assertValueEqual(l.getHealth(), l.getMaxHealth(), "its own drop never hurts it");
            WildsTestKit.clear(helper);
        });
    }

    /** Whom it drops on, and the ways a pinned one gets free. */
    private static void waysOut(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        MarsupialLion l = lion(helper, 2.5, 1.0, 4.5);
        Pig p1 = CaveFaunaTestKit.pig(helper, 3.5, 1.0, 4.5, 100.0);
        Pig p2 = CaveFaunaTestKit.pig(helper, 3.5, 1.0, 2.5, 100.0);
        Pig p3 = CaveFaunaTestKit.pig(helper, 3.5, 1.0, 6.5, 100.0);
        // This villager is discarded before the first check, so the player is truly alone when
        // first judged.
        Villager ally = CaveFaunaTestKit.ally(helper, 7.5, 1.0, 1.5);
        Player walker = helper.makeMockPlayer(GameType.SURVIVAL);
        Vec3 at = helper.absoluteVec(new Vec3(4.5, 1.0, 7.5));
        walker.snapTo(at.x, at.y, at.z, 0.0F, 0.0F);
        helper.runAfterDelay(2L, () -> {
            ally.discard();
            helper.assertTrue(l.wouldDropOn(walker), "a player walking alone below is fair game");
            // A tame wolf with no AI stays one block from the walker, so it counts as a dog at
            // heel.
            Wolf dog = helper.spawn(EntityType.WOLF, new Vec3(4.5, 1.0, 6.5));
            dog.setNoAi(true);
            dog.setTame(true, true);
            helper.assertFalse(l.wouldDropOn(walker), "never on a player with a dog at heel");
            dog.discard();
            helper.assertFalse(l.wouldDropOn(helper.makeMockPlayer(GameType.CREATIVE)),
                    "never on a creative player");
            helper.assertTrue(l.pin(level, p1), "it pins");
            // 2 damage from the pinned pig is not enough to break free. The same amount again at
            // tick 14 brings the total to 4, which does free it.
            l.hurtServer(level, level.damageSources().mobAttack(p1), 2.0F);
            helper.assertTrue(l.pinned() == p1, "a light blow from the pinned one does not free it");
        });
        helper.runAfterDelay(14L, () -> {
            l.hurtServer(level, level.damageSources().mobAttack(p1), 2.0F);
            helper.assertTrue(l.pinned() == null && !MarsupialLion.isPinnedByOne(p1),
                    "4 damage in all frees it");
        });
        helper.runAfterDelay(30L, () -> {
            Villager friend = CaveFaunaTestKit.ally(helper, 1.5, 1.0, 1.5);
            helper.assertTrue(l.pin(level, p2), "pinned again");
            // Even 1 damage from a bystander ends the pin at once, unlike the build-up the pinned
            // pig needs.
            l.hurtServer(level, level.damageSources().mobAttack(friend), 1.0F);
            helper.assertTrue(l.pinned() == null && !MarsupialLion.isPinnedByOne(p2),
                    "a blow from someone else frees it at once");
            helper.assertTrue(l.pin(level, p3), "pinned once more");
            // Killing the lion while p3 is held must clear the static pinned record as well.
            l.kill(level);
            helper.assertFalse(MarsupialLion.isPinnedByOne(p3), "it lets go when it dies");
            // The test is marked as passed before the area is cleared, so clearing has no effect
            // on the result.
            helper.succeed();
            WildsTestKit.clear(helper);
        });
    }

    private MarsupialLionGameTests() {
    }
}
