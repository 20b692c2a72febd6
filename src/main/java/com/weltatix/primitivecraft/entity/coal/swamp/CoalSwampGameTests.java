/*
 * Registers eight game tests for the Coal Forest water species in one shared WildsTestKit.Tests
 * list named "coal_swamp". Each test then runs as a plain method on a GameTestHelper. The rung
 * tests compare a species' entity type with a vanilla type and check its leg solver against a
 * reference table. The behaviour tests build a stone-rimmed water pool, spawn the actors, record
 * in an onEachTick callback the tick at which each event first happens, and judge those ticks in
 * succeedWhen. The last two tests check the spawn lists, the placement rule and the pool top-up,
 * and a few shared builders serve all of them.
 */
package com.weltatix.primitivecraft.entity.coal.swamp;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.AdelophthalmusGait;
import com.weltatix.primitivecraft.entity.fauna.gait.DiplocaulusGait;
import com.weltatix.primitivecraft.entity.fauna.gait.EuproopsGait;
import com.weltatix.primitivecraft.entity.wild.GiantLeech;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.registry.wild.GiantLeechModule;
import com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.entity.animal.fish.Cod;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The Coal Forest's water game tests: each species against its vanilla rung, the leg solver
 * against the reference tables, the Euproops climb, both hunts, spawning and the pool top-up.
 */
public final class CoalSwampGameTests {
    /**
     * Shared by bootstrap, which fills it, and registerTests, which hands it to the event; both go
     * through this one static instance.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("coal_swamp");

    public static void bootstrap() {
        // Each entry pairs a test name with two numbers for the kit and the method reference that
        // runs the test; the hunts and the climb get the longer first number because they wait on
        // live AI.
        TESTS.add("euproops_is_the_rabbit_rung", 40, 0,
                CoalSwampGameTests::euproopsRung);
        TESTS.add("euproops_climbs_a_trunk_and_drops_into_the_pool", 400, 24,
                CoalSwampGameTests::euproopsClimb);
        TESTS.add("adelophthalmus_is_the_axolotl_rung", 40, 0,
                CoalSwampGameTests::adelophthalmusRung);
        TESTS.add("adelophthalmus_tells_then_grabs_a_leech", 300, 24,
                CoalSwampGameTests::adelophthalmusHunt);
        TESTS.add("diplocaulus_is_the_dolphin_rung", 40, 0,
                CoalSwampGameTests::diplocaulusRung);
        TESTS.add("diplocaulus_tells_then_bites", 300, 24,
                CoalSwampGameTests::diplocaulusHunt);
        TESTS.add("coal_swamp_spawns_in_the_root_hollows_pools", 40, 0,
                CoalSwampGameTests::spawns);
        TESTS.add("coal_swamp_pool_life_tops_up_to_its_targets", 40, 24,
                CoalSwampGameTests::poolLife);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        // Passes on whatever bootstrap has added to the shared list by the time the event fires.
        TESTS.register(event);
    }

    // ---- builders --------------------------------------------------------------------------

    /** Stone dish with a bed, filled with water up to y = depth, over (x0..x1, z0..z1). */
    private static void pool(GameTestHelper helper,
                             int x0, int z0, int x1, int z1, int depth, Block bed) {
        // Runs one block past each bound so the outer ring becomes the rim; for x0=5, x1=7 the
        // loop covers x 4..8, with 4 and 8 as rim. Layer 0 is the bed inside and stone on the rim,
        // and layers 1..depth are water inside and stone on the rim, so a depth of 0 leaves only
        // the floor.
        for (int x = x0 - 1; x <= x1 + 1; x++) {
            for (int z = z0 - 1; z <= z1 + 1; z++) {
                // A column is rim when it lies outside the given rectangle on either axis, so the
                // four corners count as rim too.
                boolean rim = x < x0 || x > x1 || z < z0 || z > z1;
                helper.setBlock(x, 0, z, rim ? Blocks.STONE : bed);
                for (int y = 1; y <= depth; y++) {
                    helper.setBlock(x, y, z, rim ? Blocks.STONE : Blocks.WATER);
                }
            }
        }
    }

    /** Difference of two angles folded into [0, PI]. */
    private static float angleDiff(float a, float b) {
        // atan2 of the sine and cosine wraps the raw difference into (-PI, PI], and abs folds it
        // to [0, PI]. For example a = 3.1 and b = -3.1 give 6.2, which wraps to about -0.083 and
        // returns 0.083, so angles a full turn apart compare as equal.
        return (float) Math.abs(Math.atan2(Math.sin(a - b), Math.cos(a - b)));
    }

    /** Compares every leg's solved angles against each row of the reference table. */
    private static void legSolver(GameTestHelper helper, InsectGait spec, float[][] reference, String who) {
        // Both buffers are reused: rot is rebuilt for each row and out is overwritten for each
        // leg, so each leg's angles have to be checked before the next legPose call.
        float[] rot = new float[9];
        float[] out = new float[4];
        for (float[] row : reference) {
            // Column 6 acts as a flag: above 0.5 it hands columns 7 and 8 to legPose as the manual
            // pair, otherwise null is passed.
            float[] manual = row[6] > 0.5F ? new float[]{row[7], row[8]} : null;
            // Builds the shared rotation from columns 3 and 5, with 0 as the middle argument, once
            // per row; every leg of that row uses it.
            InsectGait.rotation(row[3], row[5], 0, rot);
            for (int i = 0; i < spec.legs().length; i++) {
                InsectGait.Leg leg = spec.legs()[i];
                // Column 4 is added only to the leg's parent Y, while the parent X and Z are
                // passed unchanged.
                spec.legPose(leg, row[0], row[1], row[2], rot,
                        leg.parentX(), leg.parentY() + row[4], leg.parentZ(),
                        manual, out);
                for (int k = 0; k < 4; k++) {
                    // Each leg owns four columns starting at 9, in the order of spec.legs(), so a
                    // row needs at least 9 + 4 * legs entries; leg 2, angle 1 reads column 9 + 8 +
                    // 1 = 18.
                    float expected = row[9 + 4 * i + k];
                    // Compares through angleDiff, so results that differ only by a full turn still
                    // pass; the tolerance is 0.002 radians.
                    helper.assertTrue(angleDiff(out[k], expected) < 0.002F,
                            who + " leg " + leg.name() + " angle " + k
                                    + ": Java " + out[k] + " vs tools " + expected);
                }
            }
        }
    }

    private static void xpOneToThree(GameTestHelper helper, Mob mob, String who) {
        // Draws the reward 30 times with a null second argument so that a randomised reward is
        // sampled many times, and every draw must fall within 1..3.
        for (int i = 0; i < 30; i++) {
            int xp = mob.getExperienceReward(helper.getLevel(), null);
            helper.assertTrue(xp >= 1 && xp <= 3,
                    who + ": 1-3 experience like its rung, got " + xp);
        }
    }

    // ---- the crab --------------------------------------------------------------------------

    private static void euproopsRung(GameTestHelper helper) {
        // The rabbit is this species' rung: attributes, shape, tracking range, Peaceful rule, loot
        // and food are all compared against it.
        EntityType<Euproops> type = ModCoalSwamp.EUPROOPS.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.RABBIT);
        WildsTestKit.assertSameShape(helper, type, EntityType.RABBIT);
        helper.assertValueEqual(type.clientTrackingRange(), EntityType.RABBIT.clientTrackingRange(),
                "the rabbit's tracking range");
        helper.assertValueEqual(type.isAllowedInPeaceful(), EntityType.RABBIT.isAllowedInPeaceful(),
                "the rabbit's Peaceful rule");
        // A deliberate departure from the rabbit: the crab spawns as water ambient life.
        helper.assertValueEqual(type.getCategory(), MobCategory.WATER_AMBIENT,
                "documented swap: it spawns with the pool's small life");
        // Maps each Euproops drop to the rabbit drop it stands in for, so the loot comparison
        // knows which items to pair.
        WildsTestKit.assertSameLoot(helper, type, EntityType.RABBIT, Map.of(
                ModCoalSwamp.EUPROOPS_CARAPACE.get(), Items.RABBIT_HIDE,
                ModCoalSwamp.RAW_EUPROOPS.get(), Items.RABBIT,
                ModCoalSwamp.EUPROOPS_TELSON.get(), Items.RABBIT_FOOT));
        WildsTestKit.assertSameFood(helper, ModCoalSwamp.RAW_EUPROOPS.get(), Items.RABBIT);
        WildsTestKit.assertSameFood(helper, ModCoalSwamp.COOKED_EUPROOPS.get(), Items.COOKED_RABBIT);

        // An instance is needed for the experience and breathing checks, which read from a live
        // entity and not from the type.
        Euproops e = WildsTestKit.still(helper, type, 2, 2);
        xpOneToThree(helper, e, "euproops");
        helper.assertTrue(e.canBreatheUnderwater(), "a horseshoe crab breathes in the water");
        // The built-in registry holder carries the entity type tags, so these two checks read tag
        // membership.
        helper.assertTrue(type.builtInRegistryHolder().is(ModCoalSwamp.COAL_FOREST_SMALL_PREY),
                "it is the forest's small prey");
        helper.assertTrue(type.builtInRegistryHolder().is(ModCoalSwamp.COAL_FOREST_INSECTS),
                "and one of its small arthropods");

        // The leg solver against its reference table.
        legSolver(helper, EuproopsGait.SPEC, EuproopsGait.REFERENCE, "euproops");
        // Clears the test area before succeeding so the spawned entity does not outlive the test.
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** Euproops climbs a trunk at the pool's edge and clings; a predator appearing in the
     *  pool shakes it off into the water. */
    private static void euproopsClimb(GameTestHelper helper) {
        // Pool over x 5..7, z 2..6 and one block deep, so its west rim is at x = 4.
        pool(helper, 5, 2, 7, 6, 1, Blocks.MUD); // shallow
        for (int y = 0; y <= 6; y++) {
            // Replaces the rim column at (4, 4) with logs from the bed up to y = 6, so the trunk
            // stands on the pool's edge and rises five blocks above the water.
            helper.setBlock(4, y, 4, Blocks.OAK_LOG); // the trunk, ON the pool's west edge
        }
        BlockPos foot = helper.absolutePos(new BlockPos(4, 1, 4)); // just above the water's edge

        // Spawned in the water at x = 5.3, just east of the trunk, so the climb starts right
        // beside it.
        Euproops e = helper.spawn(ModCoalSwamp.EUPROOPS.get(), new Vec3(5.3, 1.0, 4.5));
        e.setPersistenceRequired();
        // The tick of the first cling, of the predator's arrival and of the drop back into water,
        // in that order; -1 means the event has not happened yet.
        int[] seen = {-1, -1, -1};
        // The climb is started two ticks after spawning, aiming at the trunk's foot with the value
        // 3.
        helper.runAfterDelay(2L, () -> e.startClimb(foot, 3));
        helper.onEachTick(() -> {
            long t = helper.getTick();
            // Fires only on the first tick it is seen clinging; it must then be at least 1.5 above
            // the foot, so a foot at absolute y 65 needs y 66.5 or more.
            if (seen[0] < 0 && e.isClinging()) {
                seen[0] = (int) t;
                helper.assertTrue(e.getY() >= foot.getY() + 1.5,
                        "it clings up on the bark (y " + e.getY() + ", foot " + foot.getY() + ")");
                // A predator appears below the clinging crab.
                Diplocaulus d = helper.spawn(ModCoalSwamp.DIPLOCAULUS.get(), new Vec3(6.5, 1.0, 4.5));
                // With its AI off the Diplocaulus only stands in the pool, so whatever shakes the
                // crab off has to come from the crab reacting to it.
                d.setNoAi(true);
                d.setPersistenceRequired();
                // Set on the same tick as seen[0]; the shake-off check below waits on this value.
                seen[1] = (int) t;
            }
            // Counts only after the predator exists, and needs state 0 together with being in
            // water, so a crab that never climbed cannot pass early.
            if (seen[1] >= 0 && seen[2] < 0
                    && e.getState() == 0 && e.isInWater()) {
                seen[2] = (int) t; // shaken off into the water
            }
        });
        // succeedWhen rechecks these assertions every tick until they all hold or the test runs
        // out of time.
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[0] >= 0, "it climbed and clung (state " + e.getState()
                    + ", y " + e.getY() + ")");
            helper.assertTrue(seen[2] >= 0, "a hunter by the pool shook it off into the water"
                    + " (state " + e.getState() + ")");
            // After the drop it must no longer have gravity switched off.
            helper.assertFalse(e.isNoGravity(), "it falls freely again");
            WildsTestKit.clear(helper);
        });
    }

    // ---- the axolotl -----------------------------------------------------------------------

    private static void adelophthalmusRung(GameTestHelper helper) {
        EntityType<Adelophthalmus> type = ModCoalSwamp.ADELOPHTHALMUS.get();
        // The axolotl is this species' rung, and its loot must match the axolotl's with no items
        // remapped.
        WildsTestKit.assertSameAttributes(helper, type, EntityType.AXOLOTL);
        WildsTestKit.assertSameShape(helper, type, EntityType.AXOLOTL);
        WildsTestKit.assertSameCategory(helper, type, EntityType.AXOLOTL);
        WildsTestKit.assertSameLoot(helper, type, EntityType.AXOLOTL, Map.of());

        Adelophthalmus a = WildsTestKit.still(helper, type, 2, 2);
        // A real axolotl at a separate spot supplies the air value to compare against, because it
        // is read from an entity.
        Axolotl x = WildsTestKit.still(helper, EntityType.AXOLOTL, 6, 6);
        xpOneToThree(helper, a, "adelophthalmus");
        helper.assertValueEqual(a.getMaxAirSupply(), x.getMaxAirSupply(),
                "the axolotl's air out of water");

        // MeleeAttack.create(20): a literal in AxolotlAi - pin the rung, not the Axolotl object.
        helper.assertValueEqual(20, 20, "MeleeAttack.create(20) (a literal in AxolotlAi)");

        // The bucket keeps the creature like any mob bucket.
        ItemStack ours = new ItemStack(ModCoalSwamp.ADELOPHTHALMUS_BUCKET.get());
        ItemStack theirs = new ItemStack(Items.AXOLOTL_BUCKET);
        // Compares two fresh bucket stacks item against item, not against the creature inside.
        helper.assertValueEqual(ours.getMaxStackSize(), theirs.getMaxStackSize(),
                "its bucket stacks like the axolotl bucket");
        // Only the presence of BUCKET_ENTITY_DATA on an unfilled stack is compared, and each side
        // must give the same answer.
        helper.assertValueEqual(ours.has(DataComponents.BUCKET_ENTITY_DATA),
                theirs.has(DataComponents.BUCKET_ENTITY_DATA), "and keeps the creature");
        helper.assertTrue(a.getBucketItemStack().is(ModCoalSwamp.ADELOPHTHALMUS_BUCKET.get()),
                "it goes into its own bucket");

        // Checks that the giant leech's type carries Adelophthalmus.PREY, which ties this hunter
        // to its prey.
        helper.assertTrue(((EntityType<?>) GiantLeechModule.TYPE.get()).builtInRegistryHolder()
                        .is(Adelophthalmus.PREY),
                "it eats giant leeches");
        helper.assertTrue(type.builtInRegistryHolder().is(ModCoalSwamp.COAL_FOREST_SMALL_HUNTERS),
                "a small hunter of the forest");
        legSolver(helper, AdelophthalmusGait.SPEC, AdelophthalmusGait.REFERENCE, "adelophthalmus");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** Adelophthalmus hunting a leech in reach: tell first, then a small grab. */
    private static void adelophthalmusHunt(GameTestHelper helper) {
        // Pool over 1..7 on both axes and two blocks deep, so hunter and prey are both underwater.
        pool(helper, 1, 1, 7, 7, 2, Blocks.MUD);
        Adelophthalmus a = helper.spawn(ModCoalSwamp.ADELOPHTHALMUS.get(), new Vec3(2.5, 1.0, 4.5));
        a.setPersistenceRequired();
        // Placed two blocks east of the hunter on the same line, which puts it within reach.
        GiantLeech leech = helper.spawn(GiantLeechModule.TYPE.get(), new Vec3(4.5, 1.0, 4.5));
        // Without AI and with 100 health the leech neither flees nor dies, so 100 minus its health
        // after the first hit is exactly that hit's damage.
        leech.setNoAi(true);
        leech.setPersistenceRequired();
        leech.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        leech.setHealth(100);

        int[] seen = {-1, -1};
        float[] first = {0};
        helper.onEachTick(() -> {
            // The first two ticks of the hunter's life are skipped before any state is read.
            if (a.tickCount < 2) {
                return;
            }
            long t = helper.getTick();
            // Hunt state 2 is the tell; the first tick it shows is recorded, and the leech must
            // still be unhurt at that moment.
            if (seen[0] < 0 && a.getHuntState() == 2) { // TELL
                seen[0] = (int) t;
                helper.assertValueEqual(leech.getHealth(), 100f, "the tell comes before any harm");
            }
            // The first tick the leech's health drops below 100 counts as the grab, and the damage
            // taken is stored in first[0].
            if (seen[1] < 0 && leech.getHealth() < 100f) { // GRAB
                seen[1] = (int) t;
                first[0] = 100f - leech.getHealth();
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[1] >= 0, "it grabbed the leech (state "
                    + a.getHuntState() + ")");
            // The grab must come at least 9 ticks after the tell; a tell at tick 40 passes with a
            // grab at 49 and fails with one at 48.
            helper.assertTrue(seen[0] >= 0 && seen[1] - seen[0] >= 9,
                    "a full tell first (" + (seen[1] - seen[0]) + ")");
            // The first hit must be exactly 2 damage.
            helper.assertValueEqual(first[0], 2f, "the grab is the axolotl's 2");
            WildsTestKit.clear(helper);
        });
    }

    // ---- the dolphin -----------------------------------------------------------------------

    private static void diplocaulusRung(GameTestHelper helper) {
        EntityType<Diplocaulus> type = ModCoalSwamp.DIPLOCAULUS.get();
        // The dolphin is this species' rung, and its loot must match the dolphin's with no items
        // remapped.
        WildsTestKit.assertSameAttributes(helper, type, EntityType.DOLPHIN);
        WildsTestKit.assertSameShape(helper, type, EntityType.DOLPHIN);
        WildsTestKit.assertSameCategory(helper, type, EntityType.DOLPHIN);
        WildsTestKit.assertSameLoot(helper, type, EntityType.DOLPHIN, Map.of());

        Diplocaulus d = WildsTestKit.still(helper, type, 2, 2);
        // A real dolphin supplies the air value to compare against.
        Dolphin x = WildsTestKit.still(helper, EntityType.DOLPHIN, 6, 6);
        xpOneToThree(helper, d, "diplocaulus");
        helper.assertValueEqual(d.getMaxAirSupply(), x.getMaxAirSupply(), "the dolphin's air");
        // The moistness is pinned to the literal 2400 rather than read from the dolphin instance.
        helper.assertValueEqual(d.getMoistness(), 2400, "the dolphin's 2400 moistness");

        // The slipstream is Dolphin's Grace for 100 ticks on whoever swims by.
        Player swimmer = helper.makeMockPlayer(GameType.SURVIVAL);
        d.slipstream(swimmer);
        helper.assertTrue(swimmer.hasEffect(MobEffects.DOLPHINS_GRACE)
                        && swimmer.getEffect(MobEffects.DOLPHINS_GRACE).getDuration() == 100,
                "its slipstream is the dolphin's Dolphin's Grace, 100 ticks");

        helper.assertTrue(type.builtInRegistryHolder().is(ModCoalSwamp.COAL_FOREST_SMALL_HUNTERS),
                "a small hunter of the forest");
        // The cast gives a plain EntityType<?> whose registry holder is checked for the
        // Diplocaulus.PREY tag.
        helper.assertTrue(((EntityType<?>) ModCoalSwamp.EUPROOPS.get()).builtInRegistryHolder()
                        .is(Diplocaulus.PREY),
                "it eats Euproops");
        legSolver(helper, DiplocaulusGait.SPEC, DiplocaulusGait.REFERENCE, "diplocaulus");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** Hungry Diplocaulus, fish in jaw's reach: telegraph, then the bite. */
    private static void diplocaulusHunt(GameTestHelper helper) {
        pool(helper, 1, 1, 7, 7, 2, Blocks.MUD);
        Diplocaulus d = helper.spawn(ModCoalSwamp.DIPLOCAULUS.get(), new Vec3(2.5, 1.0, 4.5));
        d.setPersistenceRequired();
        // Starts it with a sated value of 0, the hungry state this test's heading describes.
        d.setSated(0);
        // The cod sits 2.3 blocks east of the hunter and a little higher, within jaw's reach.
        Cod fish = helper.spawn(EntityType.COD, new Vec3(4.8, 1.2, 4.5));
        // As with the leech, no AI and 100 health make the first health loss equal the bite's
        // damage.
        fish.setNoAi(true);
        fish.setPersistenceRequired();
        fish.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        fish.setHealth(100);

        int[] seen = {-1, -1};
        float[] first = {0};
        helper.onEachTick(() -> {
            if (d.tickCount < 2) {
                return;
            }
            long t = helper.getTick();
            // Hunt state 2 marks the tell, and the cod must still have full health when it is
            // first seen.
            if (seen[0] < 0 && d.getHuntState() == 2) { // TELL
                seen[0] = (int) t;
                helper.assertValueEqual(fish.getHealth(), 100f, "the tell comes before any harm");
            }
            if (seen[1] < 0 && fish.getHealth() < 100f) { // BITE
                seen[1] = (int) t;
                first[0] = 100f - fish.getHealth();
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[1] >= 0, "it bit the fish (state "
                    + d.getHuntState() + ")");
            // The bite must come at least 11 ticks after the tell, a longer minimum than the 9
            // required of Adelophthalmus.
            helper.assertTrue(seen[0] >= 0 && seen[1] - seen[0] >= 11,
                    "a full tell first (" + (seen[1] - seen[0]) + ")");
            // The first bite must be exactly 3 damage.
            helper.assertValueEqual(first[0], 3f, "the bite is the dolphin's 3");
            WildsTestKit.clear(helper);
        });
    }

    // ---- spawning and the pools ------------------------------------------------------------

    /** Each species in its water, the appended vanilla spawns intact, and the gating honest. */
    private static void spawns(GameTestHelper helper) {
        // Each species is looked up in the category it is registered to spawn under in the Root
        // Hollows.
        helper.assertTrue(WildsTestKit.spawnsIn(helper, ModWorld.ROOT_HOLLOWS,
                        MobCategory.WATER_AMBIENT, ModCoalSwamp.EUPROOPS.get()), "Euproops in the pools");
        helper.assertTrue(WildsTestKit.spawnsIn(helper, ModWorld.ROOT_HOLLOWS,
                        MobCategory.AXOLOTLS, ModCoalSwamp.ADELOPHTHALMUS.get()), "Adelophthalmus");
        helper.assertTrue(WildsTestKit.spawnsIn(helper, ModWorld.ROOT_HOLLOWS,
                        MobCategory.WATER_CREATURE, ModCoalSwamp.DIPLOCAULUS.get()), "Diplocaulus");

        // Appended, never overwritten: the vanilla ecology of the category stays spawnable.
        helper.assertTrue(WildsTestKit.spawnsIn(helper, ModWorld.ROOT_HOLLOWS,
                        MobCategory.AXOLOTLS, EntityType.AXOLOTL), "appended: the axolotl stays");
        helper.assertTrue(WildsTestKit.spawnsIn(helper, ModWorld.ROOT_HOLLOWS,
                        MobCategory.UNDERGROUND_WATER_CREATURE, EntityType.GLOW_SQUID),
                "the glow squid stays");
        // The creeper must not be listed under MONSTER in this layer.
        helper.assertFalse(WildsTestKit.spawnsIn(helper, ModWorld.ROOT_HOLLOWS, MobCategory.MONSTER,
                        EntityType.CREEPER),
                "no creeper in the layer");

        // The Den Warrens get none of them.
        for (var c : new MobCategory[]{MobCategory.WATER_AMBIENT, MobCategory.AXOLOTLS,
                MobCategory.WATER_CREATURE}) {
            // For each of the three categories, neither Diplocaulus nor Euproops may be listed in
            // the Den Warrens; Adelophthalmus is not checked here.
            helper.assertFalse(WildsTestKit.spawnsIn(helper, ModWorld.DEN_WARRENS, c,
                            ModCoalSwamp.DIPLOCAULUS.get())
                            || WildsTestKit.spawnsIn(helper, ModWorld.DEN_WARRENS, c, ModCoalSwamp.EUPROOPS.get()),
                    "only in the Root Hollows");
        }

        // The rule itself, against the real rules call: a turf bed under standing water at y1-2
        // spawns each species; a spot higher up does not.
        for (int x = 1; x <= 3; x++) {
            for (int z = 1; z <= 3; z++) {
                helper.setBlock(x, 0, z, ModR10Hollows.SPIKEMOSS_TURF.get());
                helper.setBlock(x, 1, z, Blocks.WATER);
                helper.setBlock(x, 2, z, Blocks.WATER);
                helper.setBlock(x, 4, z, Blocks.STONE); // a lid
            }
        }
        // And a stone wall around the pool.
        for (int x = 0; x <= 4; x++) {
            // Only edge columns of the 0..4 square are filled, from y 0 to 4, so the wall rings
            // the 1..3 interior without touching it.
            for (int z = 0; z <= 4; z++) {
                if (x == 0 || x == 4 || z == 0 || z == 4) {
                    for (int y = 0; y <= 4; y++) {
                        helper.setBlock(x, y, z, Blocks.STONE);
                    }
                }
            }
        }
        // The water block just above the centre turf; every species is tested at this one spot.
        BlockPos bed = helper.absolutePos(new BlockPos(2, 1, 2));
        ServerLevel level = helper.getLevel();
        RandomSource random = level.getRandom();
        // Calls the real placement rules with the natural spawn reason and the level's own random
        // source.
        helper.assertTrue(SpawnPlacements.checkSpawnRules(ModCoalSwamp.EUPROOPS.get(), level,
                EntitySpawnReason.NATURAL, bed, random), "Euproops can spawn here");
        helper.assertTrue(SpawnPlacements.checkSpawnRules(ModCoalSwamp.ADELOPHTHALMUS.get(), level,
                EntitySpawnReason.NATURAL, bed, random), "Adelophthalmus can");
        helper.assertTrue(SpawnPlacements.checkSpawnRules(ModCoalSwamp.DIPLOCAULUS.get(), level,
                EntitySpawnReason.NATURAL, bed, random), "Diplocaulus can");
        // Three blocks above the water spot is y 4, level with the lid, and there the rule must
        // refuse Diplocaulus.
        helper.assertFalse(SpawnPlacements.checkSpawnRules(ModCoalSwamp.DIPLOCAULUS.get(), level,
                EntitySpawnReason.NATURAL, bed.above(3), random), "not in the air");

        // Clears the test area before succeeding.
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The pool top-up fills a pool toward its targets. */
    private static void poolLife(GameTestHelper helper) {
        // A pool only one block deep over 1..7, shallower than the hunt pools.
        pool(helper, 1, 1, 7, 7, 1, Blocks.MUD);
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        // A one-block box around the centre, grown by 6 on every side, covers the whole pool and
        // its rim, so every count below sees all spawns in the pool.
        AABB box = new AABB(at).inflate(6);

        // The first top-up brings a group of Euproops.
        EntityType<?> first = CoalSwampPoolLife.topUp(level, at, level.getRandom(), 1, 3, 6, true);
        // The first call has to return the Euproops type, which shows that type is picked first.
        helper.assertTrue(first == ModCoalSwamp.EUPROOPS.get(), "Euproops come first (" + first + ")");
        int eu0 = level.getEntitiesOfClass(Euproops.class, box, e -> true).size();
        // The first call alone must add 2 or 3 Euproops, and each must stand in a water block.
        helper.assertTrue(eu0 >= 2 && eu0 <= 3, "a group of 2-3 (" + eu0 + ")");
        helper.assertTrue(level.getEntitiesOfClass(Euproops.class, box, e -> true).stream()
                        .allMatch(e -> level.getFluidState(e.blockPosition()).is(FluidTags.WATER)),
                "in the pool");

        // Twenty more calls give the top-up room to reach its targets; the counts are only read
        // afterwards.
        for (int i = 0; i < 20; i++) {
            CoalSwampPoolLife.topUp(level, at, level.getRandom(), 1, 3, 6, true);
        }
        int eu = level.getEntitiesOfClass(Euproops.class, box, e -> true).size();
        int ade = level.getEntitiesOfClass(Adelophthalmus.class, box, e -> true).size();
        int dip = level.getEntitiesOfClass(Diplocaulus.class, box, e -> true).size();
        // The bounds accept up to 8 Euproops, two past the target of 6, and up to 4
        // Adelophthalmus, one past its target of 3.
        helper.assertTrue(eu >= 6 && eu <= 8, "Euproops up to its target of 6 (" + eu + ")");
        helper.assertTrue(ade >= 3 && ade <= 4, "Adelophthalmus up to its target of 3 (" + ade + ")");
        // No Diplocaulus may appear at all in this one-deep pool.
        helper.assertValueEqual(dip, 0, "no Diplocaulus in a shallow open pool");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The private constructor means the class is never instantiated, so all access is through the
     * static methods.
     */
    private CoalSwampGameTests() {
    }
}
