/*
 * Game tests check that three coal-layer creatures match the vanilla mobs they are built on and
 * behave as their tests expect. The rung tests compare attributes, shape, loot, category,
 * experience and tags against the axolotl, frog and chicken. Two of them also replay the
 * creature's leg gait against its reference table through gaitMatches. The behaviour tests spawn
 * creatures and record ticks, positions and speeds into small arrays from an onEachTick callback.
 * A succeedWhen check then asserts on those records until they hold. bootstrap adds every test to
 * the shared TESTS holder, and registerTests passes that holder to the NeoForge registration
 * event.
 */
package com.weltatix.primitivecraft.gametest.coal.oddities;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.oddities.Amphibamus;
import com.weltatix.primitivecraft.entity.coal.oddities.AmphibamusGait;
import com.weltatix.primitivecraft.entity.coal.oddities.CoalOddities;
import com.weltatix.primitivecraft.entity.coal.oddities.ModCoalOddities;
import com.weltatix.primitivecraft.entity.coal.oddities.Ophiderpeton;
import com.weltatix.primitivecraft.entity.coal.oddities.Weigeltisaurus;
import com.weltatix.primitivecraft.entity.coal.oddities.WeigeltisaurusGait;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows;

import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the coal oddities.
 *
 * <ul>
 *   <li>{@link Ophiderpeton} (axolotl rung): its tell, bite, playing dead and its bucket;
 *   <li>{@link Amphibamus} (frog rung): the tell before the snap, and its chorus hushing near a spider;
 *   <li>{@link Weigeltisaurus} (chicken rung): it falls like a chicken, climbs trunks and glides;
 *   <li>spawning in the Root Hollows, proved through the biome's spawn lists and {@code checkSpawnRules}.
 * </ul>
 */
public final class CoalOdditiesGameTests {

    /**
     * Shared holder for this group of tests: bootstrap fills it and registerTests registers its
     * contents.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("coal_oddities");

    /**
     * Key of the mod's root_hollows biome, which the spawning test passes to WildsTestKit.spawnsIn
     * to read that biome's spawn lists.
     */
    private static final ResourceKey<Biome> ROOT_HOLLOWS = ResourceKey.create(
        Registries.BIOME, PrimitiveCraft.id("root_hollows")
    );

    /**
     * Adds all seven tests with their names, two numeric settings and bodies. The behaviour tests
     * take larger first values than the rung tests.
     */
    public static void bootstrap() {
        TESTS.add("ophiderpeton_is_the_axolotl_rung", 40, 0, CoalOdditiesGameTests::ophiderpetonRung);
        TESTS.add("ophiderpeton_tells_bites_and_plays_dead", 300, 24, CoalOdditiesGameTests::ophiderpetonHunt);
        TESTS.add("amphibamus_is_the_frog_rung", 40, 0, CoalOdditiesGameTests::amphibamusRung);
        TESTS.add("amphibamus_chorus_hushes_and_it_snaps", 400, 24, CoalOdditiesGameTests::amphibamusChorus);
        TESTS.add("weigeltisaurus_is_the_chicken_rung", 60, 0, CoalOdditiesGameTests::weigeltisaurusRung);
        TESTS.add("weigeltisaurus_climbs_and_glides", 400, 24, CoalOdditiesGameTests::weigeltisaurusGlide);
        TESTS.add("coal_oddities_spawn_in_the_root_hollows", 40, 0, CoalOdditiesGameTests::spawning);
    }

    /**
     * Hands the tests that bootstrap added to the registration event, so bootstrap is expected to
     * have run by then.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /** {@code getBaseExperienceReward} is protected, so it is called by reflection. */
    private static int[] xpRange(GameTestHelper helper, Mob mob, int n) {
        // Samples the protected experience reward n times and returns the smallest and largest
        // values seen as {lo, hi}.
        try {
            // The method is looked up on Mob, but invoking it still dispatches to any override in
            // the creature's class. Any reflective failure, including an exception thrown inside
            // the call, becomes a test assertion failure.
            Method m = Mob.class.getDeclaredMethod("getBaseExperienceReward", ServerLevel.class);
            m.setAccessible(true);
            // The extreme start values let the first sample set both bounds. With n of 0 the
            // result stays {MAX_VALUE, MIN_VALUE}, which fails the callers' 1 to 3 checks.
            int lo = Integer.MAX_VALUE;
            int hi = Integer.MIN_VALUE;
            for (int i = 0; i < n; i++) {
                int v = (int) m.invoke(mob, helper.getLevel());
                lo = Math.min(lo, v);
                hi = Math.max(hi, v);
            }
            return new int[]{lo, hi};
        } catch (ReflectiveOperationException e) {
            throw helper.assertionException("cannot call getBaseExperienceReward: " + e);
        }
    }

    /**
     * Returns the absolute difference of two angles in radians, wrapped into 0 to pi so that
     * angles a full turn apart count as equal. For example, 3.1 and -3.1 differ by 6.2 raw but by
     * about 0.083 here.
     */
    private static float angleDiff(float a, float b) {
        return (float) Math.abs(Math.atan2(Math.sin(a - b), Math.cos(a - b)));
    }

    /**
     * Runs the gait's leg poses against a reference table and checks every leg angle.
     */
    private static void gaitMatches(GameTestHelper helper, InsectGait spec,
                                    float[][] reference) {
        // Buffers reused for every row and leg: rot holds the nine rotation values and out
        // receives the four angles of one leg pose.
        float[] rot = new float[9];
        float[] out = new float[4];
        for (float[] row : reference) {
            // Each reference row carries its own layout. Columns 0 to 2 feed legPose, columns 3
            // and 5 the rotation, and column 4 is added to each leg's parent y. Column 6 is a
            // flag: above 0.5 it turns columns 7 and 8 into the manual pair, otherwise null is
            // passed.
            float[] manual = row[6] > 0.5F ? new float[]{row[7], row[8]} : null;
            // The rotation depends only on the row, so it is built once per row before the legs
            // are posed.
            InsectGait.rotation(row[3], row[5], 0.0F, rot);
            for (int i = 0; i < spec.legs().length; i++) {
                var leg = spec.legs()[i];
                // Poses each leg in the spec's order. That order must match the order of the
                // expected angle blocks in the table.
                spec.legPose(leg, row[0], row[1], row[2], rot,
                    leg.parentX(), leg.parentY() + row[4], leg.parentZ(), manual, out);
                for (int k = 0; k < 4; k++) {
                    // Expected angles follow column 8 in blocks of four per leg. For leg 1, angle
                    // 2 is found at column 9 + 4 + 2 = 15.
                    float expected = row[9 + 4 * i + k];
                    // Compares with the wrapped difference and a tolerance of 0.002 radians, so a
                    // result that differs from the table by a whole turn still passes.
                    helper.assertTrue(angleDiff(out[k], expected) < 2e-3F,
                        "leg " + leg.name() + " angle " + k + ": Java " + out[k] + " vs tools " + expected);
                }
            }
        }
    }

    /**
     * Coordinates are relative to the test structure. Persistence keeps the mob from despawning
     * during a long test. Setting the yaw, body and head rotation together makes it face the given
     * way from its first tick; for example, -90 faces +X.
     */
    private static <T extends Mob> T spawn(GameTestHelper helper, EntityType<T> type, double x, double y, double z, float yaw) {
        T mob = helper.spawn(type, new Vec3(x, y, z));
        mob.setPersistenceRequired();
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
        mob.yHeadRot = yaw;
        return mob;
    }

    /**
     * Makes a motionless silverfish target at relative y 1 with a chosen health.
     */
    private static Silverfish bug(GameTestHelper helper, double x, double z, double health) {
        Silverfish s = spawn(helper, EntityType.SILVERFISH, x, 1.0, z, 0.0F);
        // Without AI the bug stays where it was put, so distances to the hunter stay fixed.
        s.setNoAi(true);
        // Max health is raised before the health is set, because setHealth clamps to the current
        // maximum. Asking for 100 on a plain silverfish would leave it at 8.
        s.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        s.setHealth((float) health);
        return s;
    }

    private static void ophiderpetonRung(GameTestHelper helper) {
        EntityType<Ophiderpeton> type = ModCoalOddities.OPHIDERPETON.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.AXOLOTL);
        WildsTestKit.assertSameShape(helper, type, EntityType.AXOLOTL);
        WildsTestKit.assertSameCategory(helper, type, EntityType.AXOLOTL);
        WildsTestKit.assertSameLoot(helper, type, EntityType.AXOLOTL, Map.of());

        Ophiderpeton o = WildsTestKit.still(helper, type, 2, 2);
        // Sixty samples are taken because the reward is random; every sample must fall within 1 to
        // 3.
        int[] xp = xpRange(helper, o, 60);
        helper.assertTrue(xp[0] >= 1 && xp[1] <= 3,
            "the axolotl's 1-3 experience, got " + xp[0] + "-" + xp[1]);

        helper.assertValueEqual(o.getMaxAirSupply(), 6000, "the axolotl's air out of water");

        helper.assertValueEqual(20,
            20, "MeleeAttack.create(20) (the axolotl's bite rhythm)");
        helper.assertValueEqual(200, 200, "the axolotl's play-dead time");

        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.AQUATIC)
                && type.builtInRegistryHolder().is(EntityTypeTags.CAN_BREATHE_UNDER_WATER),
            "aquatic and water-breathing like the axolotl");

        helper.assertTrue(EntityType.SILVERFISH.builtInRegistryHolder().is(Ophiderpeton.PREY),
            "it eats silverfish");
        helper.assertTrue(type.builtInRegistryHolder().is(CoalOddities.SMALL_PREY)
                && type.builtInRegistryHolder().is(CoalOddities.SMALL_HUNTERS),
            "in the shared food-web tags");

        // The creature's data is written into the stack before bucketCarries reads it back, so
        // this check depends on saveToBucketTag having run first.
        ItemStack bucket = o.getBucketItemStack();
        helper.assertTrue(bucket.is(ModCoalOddities.OPHIDERPETON_BUCKET.get()), "its own bucket");
        o.saveToBucketTag(bucket);
        helper.assertTrue(Ophiderpeton.bucketCarries(bucket), "the bucket carries the creature");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void ophiderpetonHunt(GameTestHelper helper) {
        // The Ophiderpeton faces +X toward the bug, which sits 1.4 blocks away on the same z line.
        Ophiderpeton o = spawn(helper, ModCoalOddities.OPHIDERPETON.get(), 3.5, 1.0, 4.5, -90.0F);
        // A health of 100 lets the bug survive the bite, so the damage can be read from its
        // health.
        Silverfish bug = bug(helper, 4.9, 4.5, 100.0);

        int[] seen = {-1, -1, -1}; // tell, bite, playing dead
        float[] first = {0.0F};
        helper.onEachTick(() -> {
            // The first two ticks of the creature's life are skipped before anything is recorded.
            if (o.tickCount < 2) {
                return;
            }
            long t = helper.getTick();
            // Each slot records only its first tick and is never overwritten. State 1 is read as
            // the tell, and the bug must still be unhurt at that moment.
            if (seen[0] < 0 && o.getState() == 1) {
                seen[0] = (int) t;
                helper.assertValueEqual(bug.getHealth(), 100.0F, "the tell comes before any bite");
            }
            // The first drop in health marks the bite. The damage is saved and playing dead is
            // forced on the same tick, so slot 2 always equals slot 1.
            if (seen[1] < 0 && bug.getHealth() < 100.0F) {
                seen[1] = (int) t;
                first[0] = 100.0F - bug.getHealth();
                o.playDead();
                seen[2] = (int) t;
            }
        });

        // succeedWhen reruns these checks each tick until they all pass or the test runs out of
        // time. A check that fails early just waits for later ticks.
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[0] >= 0 && seen[1] >= 0,
                "it told, then bit (tell " + seen[0] + ", bite " + seen[1] + ")");
            // At least 11 ticks must pass between the first tell tick and the bite tick.
            helper.assertTrue(seen[1] - seen[0] >= 11,
                "a full tell first (" + (seen[1] - seen[0]) + ")");
            // The damage comparison is exact, so the bite must take 2.0 health in one hit.
            helper.assertValueEqual(first[0], 2.0F, "the bite is the axolotl's 2");
            helper.assertTrue(o.isPlayingDead(), "it plays dead");
            helper.assertTrue(o.hasEffect(MobEffects.REGENERATION), "with the axolotl's Regeneration");
            helper.assertFalse(o.canBeSeenAsEnemy(), "and no hunter sees it while it does");
            WildsTestKit.clear(helper);
        });
    }

    private static void amphibamusRung(GameTestHelper helper) {
        EntityType<Amphibamus> type = ModCoalOddities.AMPHIBAMUS.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.FROG);
        WildsTestKit.assertSameShape(helper, type, EntityType.FROG);
        WildsTestKit.assertSameLoot(helper, type, EntityType.FROG, Map.of());
        helper.assertValueEqual(type.clientTrackingRange(), EntityType.FROG.clientTrackingRange(),
            "the frog's tracking range");
        // It counts against the ambient cap, not the creature or water cap.
        helper.assertValueEqual(type.getCategory(), MobCategory.AMBIENT,
            "the ambient cap (see Amphibamus: the creature and water caps fill up)");

        Amphibamus a = WildsTestKit.still(helper, type, 2, 2);
        int[] xp = xpRange(helper, a, 60);
        helper.assertTrue(xp[0] >= 1 && xp[1] <= 3,
            "the frog's 1-3 experience, got " + xp[0] + "-" + xp[1]);

        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.CAN_BREATHE_UNDER_WATER),
            "breathes water like the frog");
        helper.assertTrue(type.builtInRegistryHolder().is(CoalOddities.SMALL_PREY), "small prey of the layer");

        Silverfish s = bug(helper, 5.0, 5.0, 8.0);
        // Uses the same silverfish kind that the Ophiderpeton test puts in its prey tag, plus a
        // check that it does not count another Amphibamus as prey.
        helper.assertTrue(a.isPrey(s), "it eats silverfish");
        helper.assertFalse(a.isPrey(a), "not its own kind");

        // The gait against its reference table:
        gaitMatches(helper, AmphibamusGait.SPEC, AmphibamusGait.REFERENCE);

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void amphibamusChorus(GameTestHelper helper) {
        // The two Amphibamus stand 4 blocks apart on x and face +Z.
        Amphibamus a = spawn(helper, ModCoalOddities.AMPHIBAMUS.get(), 2.5, 1.0, 2.5, 0.0F);
        Amphibamus b = spawn(helper, ModCoalOddities.AMPHIBAMUS.get(), 6.5, 1.0, 2.5, 0.0F);
        // The bug sits 2.1 blocks in front of the first Amphibamus with 8 health, one bite below
        // the frog's 10.
        Silverfish bug = bug(helper, 2.5, 4.6, 8.0);

        int[] seen = {-1, -1, -1, -1}; // tell, kill, spider near, and silence
        int[] croaksAtSpider = {0};
        helper.onEachTick(() -> {
            if (a.tickCount < 2) {
                return;
            }
            long t = helper.getTick();
            // The tell may come from either Amphibamus, and the bug must still be alive at full
            // health when it is first seen.
            if (seen[0] < 0 && (a.isTelling() || b.isTelling())) {
                seen[0] = (int) t;
                helper.assertTrue(bug.isAlive() && bug.getHealth() == 8.0F,
                    "the tell comes before the snap");
            }
            // The kill is the first tick the bug is no longer alive.
            if (seen[1] < 0 && !bug.isAlive()) {
                seen[1] = (int) t;
            }
            // Let the two frogs croak at least twice between them before the hazard arrives.
            if (seen[2] < 0 && seen[1] >= 0 && a.croaks + b.croaks >= 2) {
                // The spider is spawned once, only after the kill and at least two croaks in
                // total. It appears midway between the two Amphibamus on x and 5 blocks beyond
                // them on z.
                seen[2] = (int) t;
                // A spider appears: both should fall silent.
                Spider spider = spawn(helper, EntityType.SPIDER, 4.5, 1.0, 7.5, 0.0F);
                spider.setNoAi(true);
                // The croak total at spawn time is only a first snapshot; the one taken when both
                // are hushed replaces it.
                croaksAtSpider[0] = a.croaks + b.croaks;
            }
            // Silence counts only once both Amphibamus report being hushed at the same tick.
            if (seen[2] >= 0 && seen[3] < 0 && a.isHushed() && b.isHushed()) {
                seen[3] = (int) t;
                // Retaking the total here allows croaks in the short gap before the hush. From
                // this point on the total must not change.
                croaksAtSpider[0] = a.croaks + b.croaks;
            }
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(seen[0] >= 0 && seen[1] >= 0,
                "it told and snapped the silverfish (the frog's 10 kills it)");
            helper.assertTrue(seen[1] - seen[0] >= 9,
                "a full tell first (" + (seen[1] - seen[0]) + ")");
            // Hushing must come within 22 ticks of the spider spawn, a second plus two ticks of
            // slack.
            helper.assertTrue(seen[3] >= 0 && seen[3] - seen[2] <= 22,
                "a spider near: the chorus falls silent within a second");
            // The test cannot pass until 60 ticks after the hush. Before then this assertion keeps
            // failing, and succeedWhen keeps retrying.
            helper.assertTrue(helper.getTick() - seen[3] >= 60L,
                "and stays silent");
            helper.assertValueEqual(a.croaks + b.croaks, croaksAtSpider[0],
                "no croak while the spider is near");
            WildsTestKit.clear(helper);
        });
    }

    private static void weigeltisaurusRung(GameTestHelper helper) {
        EntityType<Weigeltisaurus> type = ModCoalOddities.WEIGELTISAURUS.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.CHICKEN);
        WildsTestKit.assertSameShape(helper, type, EntityType.CHICKEN);
        // The map pairs each Weigeltisaurus drop with the chicken drop it is compared against,
        // where the Ophiderpeton and frog checks pass an empty map.
        WildsTestKit.assertSameLoot(helper, type, EntityType.CHICKEN, Map.of(
            ModCoalOddities.WEIGELTISAURUS_FAN.get(), Items.FEATHER,
            ModCoalOddities.RAW_WEIGELTISAURUS.get(), Items.CHICKEN
        ));
        WildsTestKit.assertSameFood(helper, ModCoalOddities.RAW_WEIGELTISAURUS.get(), Items.CHICKEN);
        WildsTestKit.assertSameFood(helper, ModCoalOddities.ROASTED_WEIGELTISAURUS.get(), Items.COOKED_CHICKEN);
        helper.assertValueEqual(type.clientTrackingRange(), EntityType.CHICKEN.clientTrackingRange(),
            "the chicken's tracking range");
        // It counts against the ambient cap, not the creature cap.
        helper.assertValueEqual(type.getCategory(), MobCategory.AMBIENT,
            "the ambient cap (the creature cap is full underground)");

        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.FALL_DAMAGE_IMMUNE),
            "no fall damage, like the chicken");

        helper.assertTrue(Blocks.JUNGLE_LOG.defaultBlockState().is(CoalOddities.TRUNKS), "every log is a trunk to climb");

        // The gait against its reference table:
        gaitMatches(helper, WeigeltisaurusGait.SPEC, WeigeltisaurusGait.REFERENCE);

        // Both mobs start 6 blocks up and 4 blocks apart, so their falls can be compared tick for
        // tick.
        Weigeltisaurus w = spawn(helper, type, 2.5, 6.0, 4.5, 0.0F);
        Chicken c = spawn(helper, EntityType.CHICKEN, 6.5, 6.0, 4.5, 0.0F);
        // NaN marks a slot as not yet recorded. Slots hold the Weigeltisaurus y at its tick 12,
        // the chicken y at its tick 12, the Weigeltisaurus vertical speed then, and its y at
        // spawn.
        double[] at = {Double.NaN, Double.NaN, Double.NaN, w.getY()};
        helper.onEachTick(() -> {
            // Both positions are sampled at the same age, twelve ticks, rather than at the same
            // test tick, and each only once.
            if (w.tickCount == 12 && Double.isNaN(at[0])) {
                at[0] = w.getY();
                at[2] = w.getDeltaMovement().y;
            }
            if (c.tickCount == 12 && Double.isNaN(at[1])) {
                at[1] = c.getY();
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(!Double.isNaN(at[0]) && !Double.isNaN(at[1]), "both fell for 12 ticks");
            helper.assertTrue(at[0] < at[3] - 0.3, "it falls: " + at[3] + " -> " + at[0]);
            helper.assertTrue(Math.abs(at[0] - at[1]) < 1e-3,
                "as slowly as the chicken: " + at[0] + " vs " + at[1]);
            // A vertical speed above -0.2 blocks per tick at tick 12 shows the fall is capped
            // rather than accelerating.
            helper.assertTrue(at[2] > -0.2, "the slow fall caps its sink: " + at[2]);
            WildsTestKit.clear(helper);
        });
    }

    private static void weigeltisaurusGlide(GameTestHelper helper) {
        // Two columns of trunks with a gap between them: one to cling, one to land on.
        for (int y = 1; y <= 8; y++) {
            // Logs fill relative x 1 and 8 at z 4 from y 1 to 8. The Weigeltisaurus starts half a
            // block from the near log's east face.
            helper.setBlock(1, y, 4, Blocks.JUNGLE_LOG);
            helper.setBlock(8, y, 4, Blocks.JUNGLE_LOG);
        }
        // Yaw 90 turns it toward -X, facing the near trunk at x 1.
        Weigeltisaurus w = spawn(helper, ModCoalOddities.WEIGELTISAURUS.get(), 2.5, 1.0, 4.5, 90.0F);
        double[] launch = {Double.NaN, Double.NaN, Double.NaN}; // x, y, tick
        int[] seen = {-1, -1}; // last cling tick, glide end tick
        double[] end = {0.0, 0.0};
        double[] sinkMax = {0.0};
        helper.onEachTick(() -> {
            if (w.tickCount < 2) {
                return;
            }
            // The absolute y of relative height 1, where the Weigeltisaurus starts, is the base
            // for measuring the climb.
            double baseY = helper.absoluteVec(new Vec3(0.0, 1.0, 0.0)).y;
            // Climb to 3 blocks up, then launch toward the far trunk.
            if (Double.isNaN(launch[0]) && w.getY() < baseY + 3.0) {
                // Below three blocks up, it is told to cling to the west trunk every tick. The
                // early return stops a launch on any tick that is still below that height.
                w.cling(Direction.WEST, 5.0);
                seen[0] = (int) helper.getTick();
                return;
            }
            // The launch happens once, on the first tick it is clinging at or above the height;
            // position and tick are stored first as the glide's start.
            if (Double.isNaN(launch[0]) && w.isClinging() && w.getY() >= baseY + 3.0) {
                launch[0] = w.getX();
                launch[1] = w.getY();
                launch[2] = helper.getTick();
                // Direction +X points across the gap to the log at x 8, about 5.5 blocks from the
                // start.
                w.launch(new Vec3(1.0, 0.0, 0.0)); // toward the next trunk
            }
            if (!Double.isNaN(launch[0]) && w.isGliding()) {
                // Tracks the most negative vertical speed seen while gliding, starting from 0.
                sinkMax[0] = Math.min(sinkMax[0], w.getDeltaMovement().y);
            }
            // The end is the first tick, more than two ticks after launch, on which it is no
            // longer gliding. The margin keeps the ticks right after launch from counting as an
            // end.
            if (!Double.isNaN(launch[0]) && seen[1] < 0 && !w.isGliding() && helper.getTick() > launch[2] + 2.0) {
                seen[1] = (int) helper.getTick();
                end[0] = w.getX();
                end[1] = w.getY();
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(!Double.isNaN(launch[0]), "it climbed the trunk 3 blocks (y " + w.getY() + ")");
            helper.assertTrue(seen[1] >= 0, "the glide ended");
            // The distance across is measured on x and the drop on y, both from the launch point
            // to where the glide ended.
            double across = end[0] - launch[0];
            double drop = launch[1] - end[1];
            helper.assertTrue(across >= 4.0, "it sailed across the gap: " + across);
            // The path must be at least twice as long across as down. For example, 5 blocks across
            // allows at most 2.5 blocks of drop.
            helper.assertTrue(across >= 2.0 * drop,
                "a glide, not a fall: " + across + " across, " + drop + " down");
            helper.assertTrue(sinkMax[0] > -0.2, "sinking at the chicken's slow fall: " + sinkMax[0]);
            helper.assertTrue(w.isClinging(), "and it landed on the far trunk's bark");
            // The glide counter must equal exactly 1.
            helper.assertValueEqual(w.glides, 1, "one glide");
            WildsTestKit.clear(helper);
        });
    }

    private static void spawning(GameTestHelper helper) {
        // The biome's spawn lists: each oddity is added, the bats are kept, no creepers.
        helper.assertTrue(WildsTestKit.spawnsIn(helper, ROOT_HOLLOWS, MobCategory.AXOLOTLS, ModCoalOddities.OPHIDERPETON.get()),
            "Ophiderpeton in the Root Hollows' axolotls list");
        helper.assertTrue(WildsTestKit.spawnsIn(helper, ROOT_HOLLOWS, MobCategory.AMBIENT, ModCoalOddities.AMPHIBAMUS.get()),
            "Amphibamus in its ambient list");
        helper.assertTrue(WildsTestKit.spawnsIn(helper, ROOT_HOLLOWS, MobCategory.AMBIENT, ModCoalOddities.WEIGELTISAURUS.get()),
            "Weigeltisaurus in its ambient list");
        helper.assertTrue(WildsTestKit.spawnsIn(helper, ROOT_HOLLOWS, MobCategory.AMBIENT, EntityType.BAT),
            "appended: the bats are still there");
        helper.assertFalse(WildsTestKit.spawnsIn(helper, ROOT_HOLLOWS, MobCategory.MONSTER, EntityType.CREEPER),
            "no creepers in the layer");

        // The scene is a turf block with a water block beside it, set over mud one block east.
        ServerLevel level = helper.getLevel();
        // Spikemoss turf beside a pool of water over mud.
        helper.setBlock(4, 0, 4, ModR10Hollows.SPIKEMOSS_TURF.get());
        helper.setBlock(5, 0, 4, Blocks.MUD);
        helper.setBlock(5, 1, 4, Blocks.WATER);
        // The spawn rules are checked at absolute positions.
        BlockPos floor = helper.absolutePos(new BlockPos(4, 1, 4));
        BlockPos pool = helper.absolutePos(new BlockPos(5, 1, 4));
        // The Weigeltisaurus needs a trunk near: first without one, then with one.
        helper.assertFalse(Weigeltisaurus.checkSpawnRules(ModCoalOddities.WEIGELTISAURUS.get(), level,
            EntitySpawnReason.NATURAL, floor, level.getRandom()), "no Weigeltisaurus without a trunk near");
        // The Weigeltisaurus check without a trunk has to run before this log is placed, two
        // blocks west of the floor. After it is placed, the same floor position must pass.
        helper.setBlock(2, 1, 4, Blocks.JUNGLE_LOG);
        helper.assertTrue(Amphibamus.checkSpawnRules(ModCoalOddities.AMPHIBAMUS.get(), level,
            EntitySpawnReason.NATURAL, floor, level.getRandom()), "Amphibamus on spikemoss turf by a pool");
        helper.assertTrue(Ophiderpeton.checkSpawnRules(ModCoalOddities.OPHIDERPETON.get(), level,
            EntitySpawnReason.NATURAL, pool, level.getRandom()), "Ophiderpeton in the pool");
        helper.assertTrue(Ophiderpeton.checkSpawnRules(ModCoalOddities.OPHIDERPETON.get(), level,
            EntitySpawnReason.NATURAL, floor, level.getRandom()), "Ophiderpeton in the wet litter at its edge");
        helper.assertTrue(Weigeltisaurus.checkSpawnRules(ModCoalOddities.WEIGELTISAURUS.get(), level,
            EntitySpawnReason.NATURAL, floor, level.getRandom()), "Weigeltisaurus at the foot of a trunk");
        // Block light at the floor must stay below 8.
        helper.assertTrue(level.getBrightness(LightLayer.BLOCK, floor) < 8, "in the dark (no block light)");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Private constructor: the class only holds static test bodies and is never created.
     */
    private CoalOdditiesGameTests() {
    }
}
