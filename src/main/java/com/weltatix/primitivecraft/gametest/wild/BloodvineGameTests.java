/*
 * Registers the bloodvine game tests under one shared collection: bootstrap fills it and
 * registerTests hands it to the NeoForge event. Timed tests build the same scene: a grass-backed
 * 3x3 strand patch centred on (4, 4), a sown, forced-awake heart at (2, 2) beside it, and an
 * AI-less pig on the centre strand. Checks read the centre strand's STAGE, the heart's plant state
 * and drain count, and the pig's health, and append those values to each failure message through
 * status. Both escape tests share one routine that differs only in how the pig is freed.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.block.wild.BloodvineStrandBlock;
import com.weltatix.primitivecraft.entity.plant.Bloodvine;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.registry.wild.BloodvineModule;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the bloodvine: it matches the spider's numbers, its strands
 * coil, bind and drain what stands on them, and stepping off or cutting the
 * strand ends the drain.
 */
public final class BloodvineGameTests {

    /**
     * One instance collects every test that bootstrap adds, and registerTests passes that same
     * instance on.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_bloodvine");

    /** Station isolated from the other test rows. */
    private static final int ISO = 24;

    public static void bootstrap() {
        // The two static checks pass 0 as the third argument, while every timed test passes ISO so
        // it runs at the isolated station.
        TESTS.add("bloodvine_smoke", 20, 0, BloodvineGameTests::smoke);
        TESTS.add("bloodvine_is_the_spider_rung", 20, 0, BloodvineGameTests::spiderRung);
        TESTS.add("bloodvine_coils_then_binds_and_drains_what_stands_on_it",
                200, ISO, BloodvineGameTests::coilsAndDrains);
        TESTS.add("bloodvine_stepping_off_ends_the_drain", 260, ISO, BloodvineGameTests::stepOff);
        TESTS.add("bloodvine_cutting_the_strand_frees", 260, ISO, BloodvineGameTests::cutFree);
    }

    /**
     * Only tests that bootstrap has already added to TESTS reach the event.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    // ---- Fixtures ---------------------------------------------------------

    /** A single strand on grass at (x, z). */
    private static void strand(final GameTestHelper helper, final int x, final int z) {
        // The strand sits at y 1 on grass at y 0, the same heights the heart and pig fixtures use.
        helper.setBlock(new BlockPos(x, 0, z), Blocks.GRASS_BLOCK);
        helper.setBlock(new BlockPos(x, 1, z), BloodvineModule.STRAND.get());
    }

    /** A 3x3 strand patch around (4, 4). */
    private static void patch(final GameTestHelper helper) {
        // The patch covers x and z from 3 to 5, so the pig at (4, 4) has strands on every side,
        // and the heart at (2, 2) stands just outside it.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) strand(helper, 4 + dx, 4 + dz);
    }

    /** A sown, forced-awake heart planted on grass at (x, z). */
    private static Bloodvine heart(final GameTestHelper helper, final int x, final int z) {
        helper.setBlock(new BlockPos(x, 0, z), Blocks.GRASS_BLOCK);
        final Bloodvine heart = helper.spawn(BloodvineModule.TYPE.get(), new BlockPos(x, 1, z));
        heart.setSown(true);
        heart.setForcedAwake(true);
        return heart;
    }

    private static Pig pig(final GameTestHelper helper, final int x, final int z) {
        // The pig is placed at the block centre, for example (4.5, 1, 4.5), and has no AI, so it
        // stays on the strand under test unless a test moves it.
        final Pig pig = helper.spawn(EntityType.PIG, new Vec3(x + 0.5, 1, z + 0.5));
        pig.setNoAi(true);
        return pig;
    }

    private static BloodvineStrandBlock.Stage stage(final GameTestHelper helper,
                                                    final int x, final int z) {
        final BlockState state = helper.getBlockState(new BlockPos(x, 1, z));
        // Returns null once the block is no longer a strand, for example after it is broken,
        // instead of calling getValue on a state without STAGE.
        return state.getBlock() instanceof BloodvineStrandBlock
                ? state.getValue(BloodvineStrandBlock.STAGE) : null;
    }

    private static String status(final Bloodvine heart, final Pig pig) {
        // The returned suffix is appended to every timed assertion message, so a failure shows the
        // heart's state, the pig's on-strand ticks, the drain count and the pig's health.
        return " [state " + heart.getPlantState()
                + ", on-strand ticks " + heart.getStrandTicks(pig)
                + ", drains " + heart.getDrains()
                + ", pig health " + pig.getHealth() + "]";
    }

    // ---- Tests ------------------------------------------------------------

    private static void smoke(final GameTestHelper helper) {
        final Bloodvine bloodvine = WildsTestKit.still(helper, BloodvineModule.TYPE.get(), 4, 4);
        helper.assertTrue(bloodvine.isAlive(), "spawns");
        helper.assertTrue(DefaultAttributes.hasSupplier(BloodvineModule.TYPE.get()),
                "has attributes");
        helper.assertValueEqual(BloodvineModule.TYPE.get().getCategory(), Bloodvine.CATEGORY,
                "category");
        helper.assertTrue(SpawnEggItem.spawnsEntity(
                        new ItemStack(BloodvineModule.SPAWN_EGG.get()), BloodvineModule.TYPE.get()),
                "the egg spawns it");
        helper.assertTrue(bloodvine instanceof RootedPlant, "a rooted plant");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Matches the spider: same attributes, shape, loot, category, tracking
     * range, experience, bite and health; unlike the spider it stays in Peaceful.
     */
    private static void spiderRung(final GameTestHelper helper) {
        final EntityType<Bloodvine> type = BloodvineModule.TYPE.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.SPIDER);
        WildsTestKit.assertSameShape(helper, type, EntityType.SPIDER);
        // Each bloodvine drop is paired with the spider drop it is compared against: thread for
        // string, seeds for spider eye.
        WildsTestKit.assertSameLoot(helper, type, EntityType.SPIDER, Map.of(
                BloodvineModule.THREAD.get(), Items.STRING,
                BloodvineModule.SEEDS.get(), Items.SPIDER_EYE));
        helper.assertValueEqual(type.getCategory(),
                EntityType.SPIDER.getCategory(), "the spider's category");
        helper.assertValueEqual(type.clientTrackingRange(),
                EntityType.SPIDER.clientTrackingRange(), "the spider's tracking range");
        // Both sides must hold: the bloodvine is allowed in Peaceful and the spider is not.
        helper.assertTrue(type.isAllowedInPeaceful() && !EntityType.SPIDER.isAllowedInPeaceful(),
                "a plant is scenery in Peaceful");
        // Experience, bite and health are compared against a spider spawned beside it.
        final Bloodvine heart = WildsTestKit.still(helper, type, 2, 2);
        final Spider spider = WildsTestKit.still(helper, EntityType.SPIDER, 6, 6);
        // Both experience rewards are read with a null player, so the comparison covers only the
        // base reward.
        helper.assertValueEqual(heart.getExperienceReward(helper.getLevel(), null),
                spider.getExperienceReward(helper.getLevel(), null), "experience vs the spider");
        // rungDamage is compared with the spider's attack damage attribute cast to float.
        helper.assertValueEqual(heart.rungDamage(),
                (float) spider.getAttributeValue(Attributes.ATTACK_DAMAGE),
                "the drain is the spider's bite");
        helper.assertValueEqual(heart.getMaxHealth(), spider.getMaxHealth(), "health vs the spider");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The whole loop: the ground coils, the coil binds, and a bound pig
     * drains for exactly the spider's bite.
     */
    private static void coilsAndDrains(final GameTestHelper helper) {
        final Bloodvine heart = heart(helper, 2, 2);
        patch(helper);
        final Pig pig = pig(helper, 4, 4);
        // Full health is read before the first tick, so every later health check measures against
        // the undamaged pig.
        final float full = pig.getHealth();

        // At tick 10 the pig has stood on the strand for less than a second, so the strand must
        // still be loose.
        helper.runAtTickTime(10, () -> helper.assertValueEqual(stage(helper, 4, 4),
                BloodvineStrandBlock.Stage.LOOSE,
                "under a second: the strand is still loose" + status(heart, pig)));
        // At tick 45 the strand must be coiled while the pig is still at full health and the heart
        // is in TELL.
        helper.runAtTickTime(45, () -> {
            helper.assertValueEqual(stage(helper, 4, 4), BloodvineStrandBlock.Stage.COILED,
                    "after a second the strand coils round its legs" + status(heart, pig));
            helper.assertValueEqual(pig.getHealth(), full,
                    "coiled, not yet drained" + status(heart, pig));
            helper.assertValueEqual(heart.getPlantState(), RootedPlant.State.TELL,
                    "the heart tells" + status(heart, pig));
        });
        // Health must equal exactly one bite below full: a 10-health pig losing the spider's 2
        // must read 8, so neither a missed drain nor a second one passes.
        WildsTestKit.passWhen(helper, () -> {
            helper.assertValueEqual(stage(helper, 4, 4), BloodvineStrandBlock.Stage.BOUND,
                    "after three seconds it is bound" + status(heart, pig));
            helper.assertValueEqual(pig.getHealth(), full - heart.rungDamage(),
                    "and drained for the spider's bite" + status(heart, pig));
            // Either STRIKE or HOLDING passes, because the check can land on either side of the
            // strike.
            helper.assertTrue(heart.getPlantState() == RootedPlant.State.STRIKE
                            || heart.getPlantState() == RootedPlant.State.HOLDING,
                    "the heart strikes and holds" + status(heart, pig));
        });
    }

    /** The pig teleported off the patch: the drain stops and the strand relaxes. */
    private static void stepOff(final GameTestHelper helper) {
        escape(helper, false);
    }

    /** The strand under the pig broken: the drain stops. */
    private static void cutFree(final GameTestHelper helper) {
        escape(helper, true);
    }

    /**
     * Waits for the bind and the first drain, frees the pig once, then watches for at least 50
     * ticks that the drain does not resume.
     */
    private static void escape(final GameTestHelper helper, final boolean cut) {
        final Bloodvine heart = heart(helper, 2, 2);
        patch(helper);
        final Pig pig = pig(helper, 4, 4);

        // One-element arrays let the lambda keep the health and tick of the escape across ticks; a
        // tick of -1 means the pig has not been freed yet.
        final float[] hp = {0};
        final long[] at = {-1};
        // Checks start once the bind has taken and the first drain has been dealt.
        helper.succeedWhen(() -> {
            // Until the escape, each tick fails at one of these asserts until the centre strand is
            // bound and at least one drain has landed.
            if (at[0] < 0) {
                helper.assertValueEqual(stage(helper, 4, 4), BloodvineStrandBlock.Stage.BOUND,
                        "waiting for the bind" + status(heart, pig));
                helper.assertTrue(heart.getDrains() >= 1,
                        "waiting for the first drain" + status(heart, pig));
                if (cut) {
                    // Breaks the centre strand without drops, converting the relative (4, 1, 4) to
                    // world coordinates first.
                    helper.getLevel().destroyBlock(helper.absolutePos(new BlockPos(4, 1, 4)), false);
                } else {
                    // (7.5, 1, 7.5) lies outside the patch's x and z range of 3 to 5, so the pig
                    // no longer stands on any strand.
                    final Vec3 off = helper.absoluteVec(new Vec3(7.5, 1, 7.5));
                    pig.teleportTo(off.x, off.y, off.z);
                }
                hp[0] = pig.getHealth();
                at[0] = helper.getTick();
                // This assert always fails, so the tick that frees the pig cannot pass; from the
                // next tick at[0] is set and only the watch checks below run.
                helper.assertTrue(false, "escaped at tick " + at[0] + ", watching");
            }
            helper.assertFalse(heart.isOnStrand(pig), "off the strands" + status(heart, pig));
            // Health must match the value recorded at the escape exactly, so any later drain fails
            // this check.
            helper.assertValueEqual(pig.getHealth(), hp[0],
                    "no more drain once free" + status(heart, pig));
            // For example, freed at tick 120, the test passes no earlier than tick 170.
            helper.assertTrue(helper.getTick() - at[0] >= 50,
                    "watching for 50 ticks" + status(heart, pig));
            // Only the step-off case checks the stage, since in the cut case the centre block is
            // no longer a strand and stage returns null.
            if (!cut) {
                helper.assertValueEqual(stage(helper, 4, 4), BloodvineStrandBlock.Stage.LOOSE,
                        "the empty strand relaxes" + status(heart, pig));
            }
            WildsTestKit.clear(helper);
        });
    }

    private BloodvineGameTests() {
    }
}
