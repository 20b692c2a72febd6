/*
 * Registers the noose root game tests under one shared collection: bootstrap fills it and
 * registerTests hands it to the event. For the timed tests, hang builds a 3x3 rooted-dirt ceiling
 * at HIGH, clears barriers beneath it and anchors a forced-awake plant just below it, and standing
 * places a pig that cannot walk under the knot. Each timed test records events into one-element
 * arrays from an onEachTick callback, and the checks given to the local passWhen read those
 * arrays, so both lambdas share that state. hitTheKnot also drives a phase counter from 0 to 3 so
 * each hit happens once and in order.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.NooseRoot;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.registry.ModTags;
import com.weltatix.primitivecraft.registry.wild.NooseRootModule;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the noose root: it matches the spider's numbers, hangs from a
 * ceiling, tells before it lashes, hoists the pig 6 blocks under the knot, and
 * snaps when hit hard enough, dropping the pig. Spider numbers are compared
 * against a spider spawned beside it.
 */
public final class NooseRootGameTests {

    /**
     * One instance collects every test that bootstrap adds, and registerTests passes that same
     * instance on.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_noose_root");

    /** Station isolated from the other test rows. */
    private static final int ISO = 24;
    /** Height of the ceiling the noose hangs from. */
    private static final int HIGH = 10;

    /**
     * The static checks pass 0 as the third argument, while both timed tests pass ISO so they run
     * at the isolated station.
     */
    public static void bootstrap() {
        TESTS.add("noose_root_smoke", 20, 0, NooseRootGameTests::smoke);
        TESTS.add("noose_root_spider_rung", 20, 0, NooseRootGameTests::spiderRung);
        TESTS.add("noose_root_tell_then_hoist", 120, ISO, NooseRootGameTests::tellThenHoist);
        TESTS.add("noose_root_hit_the_knot_and_drop", 200, ISO, NooseRootGameTests::hitTheKnot);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    // ---- Fixtures ---------------------------------------------------------

    /**
     * Hangs a plant from a 3x3 rooted-dirt ceiling at {@code ceilingY} above
     * ({@code x}, {@code z}), first clearing barriers between y 5 and the
     * ceiling. The plant is anchored just below the ceiling.
     */
    private static NooseRoot hang(final GameTestHelper helper, final int x, final int ceilingY,
                                  final int z) {
        // The scan covers x and z from -1 to 9 and starts at HIGH - 5, which is y 5, rather than
        // at ceilingY, and it replaces only barriers, leaving every other block in place.
        for (int bx = -1; bx <= 9; bx++)
            for (int bz = -1; bz <= 9; bz++)
                for (int by = HIGH - 5; by < ceilingY; by++)
                    if (helper.getBlockState(new BlockPos(bx, by, bz)).is(Blocks.BARRIER)) {
                        helper.setBlock(new BlockPos(bx, by, bz), Blocks.AIR);
                    }
        // With (4, 10, 4) the ceiling covers x and z from 3 to 5 at y 10, centred over the knot.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                helper.setBlock(new BlockPos(x + dx, ceilingY, z + dz), Blocks.ROOTED_DIRT);
        // The plant spawns one block under the ceiling, at y 9 for a ceiling at 10.
        final BlockPos at = new BlockPos(x, ceilingY - 1, z);
        final NooseRoot plant = helper.spawn(NooseRootModule.TYPE.get(), at);
        // spawn takes test-relative coordinates, but the anchor is stored as the absolute world
        // position of the same block.
        plant.setAnchor(helper.absolutePos(at));
        plant.setForcedAwake(true);
        return plant;
    }

    /** A mob that can't walk, with its max and current health set to {@code health}. */
    private static <T extends Mob> T standing(final GameTestHelper helper, final EntityType<T> type,
                                              final double x, final double z, final float health) {
        final T mob = helper.spawn(type, new Vec3(x, 1, z));
        // Zero movement speed keeps the mob in place while its AI still runs.
        mob.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
        // The max health base is raised before setHealth, because setHealth clamps to max health:
        // a pig set to 40 without this would stop at its default 10.
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        mob.setHealth(health);
        return mob;
    }

    /** Succeeds once the checks pass, then removes the ceiling and clears the area. */
    private static void passWhen(final GameTestHelper helper, final Runnable checks) {
        // The checks run first and throw on any failure, so the ceiling is removed and the area
        // cleared only on the tick that passes.
        helper.succeedWhen(() -> {
            checks.run();
            // Removes rooted dirt only at y HIGH over x and z from -1 to 9, which matches the
            // ceiling only when hang was called with HIGH, as both timed tests do.
            for (int x = -1; x <= 9; x++) for (int z = -1; z <= 9; z++)
                if (helper.getBlockState(new BlockPos(x, HIGH, z)).is(Blocks.ROOTED_DIRT)) {
                    helper.setBlock(new BlockPos(x, HIGH, z), Blocks.AIR);
                }
            WildsTestKit.clear(helper);
        });
    }

    // ---- Tests ------------------------------------------------------------

    private static void smoke(final GameTestHelper helper) {
        helper.setBlock(new BlockPos(4, 3, 4), Blocks.STONE);
        final NooseRoot nooseRoot = WildsTestKit.still(helper, NooseRootModule.TYPE.get(), 4, 4);
        helper.assertTrue(nooseRoot.isAlive(), "spawns");
        helper.assertTrue(DefaultAttributes.hasSupplier(NooseRootModule.TYPE.get()),
                "has attributes");
        helper.assertValueEqual(NooseRootModule.TYPE.get().getCategory(),
                NooseRoot.CATEGORY, "category");
        helper.assertTrue(SpawnEggItem.spawnsEntity(
                        new ItemStack(NooseRootModule.SPAWN_EGG.get()), NooseRootModule.TYPE.get()),
                "the egg spawns it");
        helper.assertTrue(nooseRoot instanceof RootedPlant, "a rooted plant");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** Matches the spider: attributes, shape, category, tracking, loot, XP,
     *  and its drops work like string and spider eye; it stays in Peaceful. */
    private static void spiderRung(final GameTestHelper helper) {
        final EntityType<NooseRoot> type = NooseRootModule.TYPE.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.SPIDER);
        // Explicit checks on the spider's health and damage.
        helper.assertValueEqual(DefaultAttributes.getSupplier(type)
                .getBaseValue(Attributes.MAX_HEALTH), 16.0, "the spider's 16 health");
        // Beyond matching the spider, these pin the base values themselves to 16 health and 2
        // attack damage.
        helper.assertValueEqual(DefaultAttributes.getSupplier(type)
                .getBaseValue(Attributes.ATTACK_DAMAGE), 2.0, "the spider's 2 damage");
        WildsTestKit.assertSameShape(helper, type, EntityType.SPIDER);
        helper.assertValueEqual(type.getCategory(),
                EntityType.SPIDER.getCategory(), "the spider's category");
        helper.assertValueEqual(type.clientTrackingRange(),
                EntityType.SPIDER.clientTrackingRange(), "the spider's tracking range");
        // Only the plant's Peaceful flag is checked here, not the spider's.
        helper.assertTrue(type.isAllowedInPeaceful(),
                "plants stay (as scenery) in Peaceful, unlike the spider");
        // Each noose root drop is paired with the spider drop it is compared against: cord for
        // string, gall for spider eye.
        WildsTestKit.assertSameLoot(helper, type, EntityType.SPIDER, Map.of(
                NooseRootModule.CORD.get(), Items.STRING,
                NooseRootModule.GALL.get(), Items.SPIDER_EYE));
        // Experience is compared against a spider spawned beside it.
        helper.setBlock(new BlockPos(2, 3, 2), Blocks.STONE);
        final NooseRoot plant = WildsTestKit.still(helper, type, 2, 2);
        final Spider spider = WildsTestKit.still(helper, EntityType.SPIDER, 6, 6);
        helper.assertValueEqual(plant.getExperienceReward(helper.getLevel(), null),
                spider.getExperienceReward(helper.getLevel(), null), "experience vs the spider");

        // The drops work like string and spider eye: bindings, food, brewing and fermenting.
        helper.assertTrue(new ItemStack(NooseRootModule.CORD.get()).is(ModTags.BINDINGS),
                "noose cord lashes tools like string (bindings)");
        // String must carry the bindings tag too, so cord and string fill the same binding role.
        helper.assertTrue(new ItemStack(Items.STRING).is(ModTags.BINDINGS),
                "string is a binding too (the slot's value)");
        WildsTestKit.assertSameFood(helper, NooseRootModule.GALL.get(), Items.SPIDER_EYE);
        final PotionBrewing brewing = helper.getLevel().potionBrewing();
        final ItemStack awkward = PotionContents.createItemStack(Items.POTION, Potions.AWKWARD);
        final ItemStack gall = new ItemStack(NooseRootModule.GALL.get());
        helper.assertTrue(brewing.hasMix(awkward, gall),
                "the gall brews in an awkward potion, like a spider eye");
        // A result without potion contents falls back to EMPTY, which fails the poison check.
        helper.assertTrue(brewing.mix(gall, awkward).getOrDefault(
                DataComponents.POTION_CONTENTS, PotionContents.EMPTY).is(Potions.POISON),
                "into a potion of poison");
        // Looks up the fermenting recipe by its id in the mod's namespace and checks only that it
        // exists, not its ingredients or output.
        helper.assertTrue(helper.getLevel().recipeAccess().byKey(ResourceKey.create(Registries.RECIPE,
                        PrimitiveCraft.id("fermented_spider_eye_from_noose_gall"))).isPresent(),
                "the gall ferments like a spider eye");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The noose draws back (TELL), lashes about half a second later, and hoists
     * the pig 6 blocks to hang under the knot with no gravity, no walking and
     * no status effect.
     */
    private static void tellThenHoist(final GameTestHelper helper) {
        final NooseRoot plant = hang(helper, 4, HIGH, 4);
        // The pig stands at the block centre, directly under the knot at (4, 9, 4), with 40
        // health.
        final Pig pig = standing(helper, EntityType.PIG, 4.5, 4.5, 40);

        final int[] tick = {0};
        final int[] tell = {-1};
        final int[] caught = {-1};
        final double[] startY = {0};
        // The counter starts at 1 on the first callback, so 0 never marks a recorded event; each
        // recorder keeps only the first tick its condition holds.
        helper.onEachTick(() -> {
            tick[0]++;
            if (tell[0] < 0 && plant.getPlantState() == RootedPlant.State.TELL) tell[0] = tick[0];
            if (caught[0] < 0 && plant.isHolding(pig)) {
                caught[0] = tick[0];
                // The lift is measured from the hold point's height at the moment of capture, not
                // from the pig's spawn height.
                startY[0] = plant.getHold(pig).point().y;
            }
        });

        passWhen(helper, () -> {
            // A tell of -1 means TELL was never seen, and capture must come strictly after it.
            helper.assertTrue(tell[0] > 0, "the noose draws back first (TELL)");
            helper.assertTrue(caught[0] > tell[0], "then it lashes and loops the pig");
            final int delay = caught[0] - tell[0];
            // The delay must be 10 ticks give or take one: a tell at tick 5 and capture at 15
            // passes, while capture at 17 gives 12 and fails.
            helper.assertTrue(Math.abs(delay - 10) <= 1,
                    "the lash comes half a second after the tell (got " + delay + ")");
            // The pig must have been held at least 36 ticks before the lift is judged.
            helper.assertTrue(tick[0] - caught[0] >= 36, "hoisting");
            helper.assertTrue(plant.isHolding(pig) && RootedPlant.isHeld(pig), "still held");
            final double lift = pig.getY() - startY[0];
            // The lift must fall within 0.6 of 6: 5.5 passes, 5.3 fails.
            helper.assertTrue(Math.abs(lift - 6.0) < 0.6, "hoisted 6 blocks (got " + lift + ")");
            // The pig must hang within 0.3 of the plant on both x and z.
            helper.assertTrue(Math.abs(pig.getX() - plant.getX()) < 0.3
                    && Math.abs(pig.getZ() - plant.getZ()) < 0.3, "under the knot");
            helper.assertValueEqual(pig.getAttributeValue(Attributes.GRAVITY), 0.0,
                    "dangling (no gravity)");
            helper.assertValueEqual(pig.getAttributeValue(Attributes.MOVEMENT_SPEED), 0.0,
                    "can't walk");
            helper.assertTrue(pig.getActiveEffects().isEmpty(), "no status effect");
            helper.assertValueEqual(plant.getPlantState(), RootedPlant.State.HOLDING, "holding");
        });
    }

    /**
     * 3 damage doesn't snap the noose, 1.5 more does; the plant recovers and
     * the pig drops to the floor, taking fall damage.
     */
    private static void hitTheKnot(final GameTestHelper helper) {
        final NooseRoot plant = hang(helper, 4, HIGH, 4);
        final Pig pig = standing(helper, EntityType.PIG, 4.5, 4.5, 40);
        final ServerLevel level = helper.getLevel();

        // Phase 0 waits for a hold, 1 follows the 3-damage hit, 2 follows the snap, and 3 marks
        // the pig landing; at records the tick of the first hit.
        final int[] phase = {0};
        final int[] at = {0};
        final int[] tick = {0};
        final float[] atRelease = {0};
        helper.onEachTick(() -> {
            tick[0]++;
            final RootedPlant.Hold hold = plant.getHold(pig);
            // getHold returns null until the pig is caught, so the null check comes before reading
            // the hold's tick count.
            if (phase[0] == 0 && hold != null && hold.ticks() >= 32) {
                // 3 damage: the noose holds.
                plant.hurtServer(level, level.damageSources().generic(), 3.0f);
                helper.assertTrue(plant.isHolding(pig), "3 damage doesn't snap it");
                phase[0] = 1;
                at[0] = tick[0];
            } else if (phase[0] == 1 && tick[0] - at[0] == 12) {
                // 1.5 more: the noose snaps.
                plant.hurtServer(level, level.damageSources().generic(), 1.5f);
                // The second hit falls exactly 12 ticks after the first, bringing the total to
                // 4.5, and must release the pig from both the plant's side and the static held
                // check.
                helper.assertTrue(!plant.isHolding(pig) && !RootedPlant.isHeld(pig),
                        "4.5 damage while holding snaps the noose");
                helper.assertValueEqual(plant.getPlantState(),
                        RootedPlant.State.RECOVERING, "recovering");
                // Sub-state 4 is the value this test expects after the snap.
                helper.assertValueEqual(plant.getSubState(), 4, "cut");
                // Health is recorded at release, so the final check counts only damage taken after
                // the noose lets go.
                atRelease[0] = pig.getHealth();
                phase[0] = 2;
            } else if (phase[0] == 2) {
                // It must never loop the pig again while it regrows.
                helper.assertTrue(!plant.isHolding(pig), "not looped again while it regrows");
                // Phase 3 begins on the first tick the pig touches ground after the snap.
                if (pig.onGround()) phase[0] = 3;
            }
        });

        passWhen(helper, () -> {
            helper.assertValueEqual(phase[0], 3, "dropped and landed");
            // The pig must be more than 7.5 below the plant: a plant at y 9 and a pig back on the
            // floor at y 1 differ by 8.
            helper.assertTrue(pig.getY() < plant.getY() - 7.5, "on the floor");
            // The pig must have lost at least 2 health between release and landing.
            helper.assertTrue(atRelease[0] - pig.getHealth() >= 2.0f,
                    "the 6-block drop hurts (" + (atRelease[0] - pig.getHealth()) + ")");
        });
    }

    private NooseRootGameTests() {
    }
}
