/*
 * Registers game tests that measure the gluewort plant and its assassin bugs against vanilla
 * reference mobs, then drive the plant through its capture cycle in a live level. bootstrap adds
 * each test method under a name to one shared WildsTestKit.Tests object, and registerTests hands
 * that object to the NeoForge event. Lifecycle tests spawn a forced-awake plant at block (4,1,4)
 * and AI-less pigs at measured offsets from its centre, then check results through per-tick
 * callbacks, delayed checks and passWhen. The status helper is appended to failure messages so a
 * stalled test reports what the plant and bugs were doing. The biome and gait tests only read
 * registries and static tables.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.plant.Gluewort;
import com.weltatix.primitivecraft.entity.plant.GluewortAssassinBug;
import com.weltatix.primitivecraft.entity.plant.GluewortAssassinBugGait;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.registry.ModTags;
import com.weltatix.primitivecraft.registry.wild.GluewortModule;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Game tests for the gluewort: its spider rung (stats, trophies and egg measured
 * straight against {@code minecraft:spider}), its bugs as the silverfish rung,
 * resin and seeds, the glue lifecycle — the tell, the glue, light hits as time
 * off the glue, a hard hit or fire as freedom — the bugs crawling out, going
 * home and scattering, where it grows, and the bug gait.
 *
 * <p>Every lifecycle test forces the plant awake.
 */
public final class GluewortGameTests {

    /**
     * One shared test collection: bootstrap fills it and registerTests passes this same object to
     * the event, so only tests added by then go with it.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_gluewort");

    /**
     * Passed as the third number for every test that spawns a plant and lets it act, seeds
     * included; the stat, biome and gait tests pass 0 there.
     */
    private static final int ISO = 24;

    /**
     * Each entry gives a test name, two numbers for the kit and the method to run; the lifecycle
     * tests that schedule work pass larger middle numbers than their latest scheduled check, such
     * as wearsOff's check at 130 against 160.
     */
    public static void bootstrap() {
        TESTS.add("gluewort_smoke", 20, 0, GluewortGameTests::smoke);
        TESTS.add("gluewort_is_the_spider_rung", 20, 0, GluewortGameTests::spiderRung);
        TESTS.add("gluewort_bug_is_the_silverfish_rung", 20, 0, GluewortGameTests::silverfishRung);
        TESTS.add("gluewort_resin_binds_and_seeds_plant_a_friendly_gluewort", 20, ISO,
                GluewortGameTests::seeds);
        TESTS.add("gluewort_tells_before_it_glues", 60, ISO, GluewortGameTests::tells);
        TESTS.add("gluewort_glues_what_steps_on_a_leaf", 60, ISO, GluewortGameTests::glues);
        TESTS.add("gluewort_glue_wears_off_and_the_plant_rests", 160, ISO, GluewortGameTests::wearsOff);
        TESTS.add("gluewort_hits_shorten_the_glue_and_a_hard_hit_frees", 60, ISO,
                GluewortGameTests::hitsFree);
        TESTS.add("gluewort_fire_frees_the_glued", 40, ISO, GluewortGameTests::fireFrees);
        TESTS.add("gluewort_bugs_crawl_out_and_bite_the_glued", 200, ISO,
                GluewortGameTests::bugsBite);
        TESTS.add("gluewort_bugs_go_home_when_nothing_is_glued", 300, ISO,
                GluewortGameTests::bugsGoHome);
        TESTS.add("gluewort_dead_plant_frees_and_its_bugs_scatter", 300, ISO,
                GluewortGameTests::bugsScatter);
        TESTS.add("gluewort_grows_in_bogs_and_root_hollows", 20, 0, GluewortGameTests::grows);
        TESTS.add("gluewort_bug_gait_matches_the_tools", 20, 0, GluewortGameTests::gaitParity);
    }

    /**
     * Hands over whatever bootstrap has already added to TESTS.
     */
    public static void registerTests(net.neoforged.neoforge.event.RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    // ---- Shared rig ---------------------------------------------------------------------

    private static Gluewort plant(final GameTestHelper helper, final int x, final int z) {
        // The BlockPos is relative to the test structure, so the plant stands on the floor at
        // column (4,4). The pig offsets in the tests are measured from 4.5, the middle of that
        // column.
        final Gluewort plant = helper.spawn(GluewortModule.TYPE.get(), new BlockPos(x, 1, z));
        // Awake whatever the time of day.
        plant.setForcedAwake(true);
        return plant;
    }

    private static Pig pig(final GameTestHelper helper, final double x, final double z) {
        // Vec3 coordinates are structure-relative too, so x and z here are exact offsets such as
        // 4.5 + 0.9 for a spot 0.9 blocks east of the plant's centre.
        final Pig pig = helper.spawn(EntityType.PIG, new Vec3(x, 1.0, z));
        // Frozen, so it stays where it was put.
        pig.setNoAi(true);
        return pig;
    }

    /**
     * The whole lifecycle at once, so a timed-out test says what the plant and
     * its bugs were actually doing — not just that the wait ran out.
     */
    private static String status(final GameTestHelper helper, final Gluewort plant) {
        // Queried once and reused, so the near count, the scattering count and the per-bug list
        // all describe the same set of bugs.
        final java.util.List<GluewortAssassinBug> near = bugsNear(helper, plant);
        // Starts with a space and is wrapped in brackets so callers can append it straight onto an
        // assertion message.
        return " [tick " + helper.getTick()
                + ", state " + plant.getPlantState()
                + ", holds " + plant.getHolds().size()
                + ", home " + plant.getBugsHome()
                + ", out " + plant.getBugsOut().size()
                + ", near " + near.size()
                + ", scattering " + near.stream().filter(GluewortAssassinBug::isScattering).count()
                + ", difficulty " + helper.getLevel().getDifficulty()
                // Each bug's own description, relative to the plant.
                + ", bugs " + near.stream()
                .map(b -> b.describe(plant.position()))
                .toList()
                + ", lost " + plant.getBugLosses() + "]";
    }

    /** Every assassin bug within 12 blocks of the plant. */
    private static java.util.List<GluewortAssassinBug> bugsNear(final GameTestHelper helper,
                                                                final Gluewort plant) {
        // The plant's bounding box grown by 12 blocks on every side. A bug counts if its box
        // touches that area, so a bug that has burrowed or walked farther off drops out of the
        // near count.
        return helper.getLevel().getEntitiesOfClass(
                GluewortAssassinBug.class, plant.getBoundingBox().inflate(12.0));
    }

    // ---- Lifecycle 1: the rung gate ------------------------------------------------------

    private static void smoke(final GameTestHelper helper) {
        // Placed at (4,4) with no pigs or other mobs around, so this test only checks
        // registration: attributes, category, the spawn egg and the RootedPlant base type.
        final Gluewort gluewort = WildsTestKit.still(helper, GluewortModule.TYPE.get(), 4, 4);
        helper.assertTrue(gluewort.isAlive(), "spawns");
        helper.assertTrue(net.minecraft.world.entity.ai.attributes.DefaultAttributes
                .hasSupplier(GluewortModule.TYPE.get()), "has attributes");
        helper.assertValueEqual(GluewortModule.TYPE.get().getCategory(), Gluewort.CATEGORY, "category");
        helper.assertTrue(net.minecraft.world.item.SpawnEggItem.spawnsEntity(
                new net.minecraft.world.item.ItemStack(GluewortModule.SPAWN_EGG.get()),
                GluewortModule.TYPE.get()), "the egg spawns it");
        helper.assertTrue(gluewort instanceof RootedPlant, "a rooted plant");
        // Removes the spawned mobs before succeed, as every other test that spawns through the kit
        // does.
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The spider rung: the plant kit measured straight against {@code minecraft:spider}. */
    private static void spiderRung(final GameTestHelper helper) {
        final EntityType<Gluewort> type = GluewortModule.TYPE.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.SPIDER);
        WildsTestKit.assertSameShape(helper, type, EntityType.SPIDER);
        // Loot is compared item for item with the spider's, with resin standing in for string and
        // seeds for the spider eye.
        WildsTestKit.assertSameLoot(helper, type, EntityType.SPIDER, java.util.Map.of(
                GluewortModule.RESIN.get(), Items.STRING,
                GluewortModule.SEEDS.get(), Items.SPIDER_EYE));
        helper.assertValueEqual(type.getCategory(), EntityType.SPIDER.getCategory(), "the spider's category");
        helper.assertValueEqual(type.clientTrackingRange(), EntityType.SPIDER.clientTrackingRange(),
                "the spider's tracking range");
        // Both halves must hold. The plant may exist in Peaceful while the spider may not, so this
        // is the one place the plant deliberately differs from the spider's type settings.
        helper.assertTrue(type.isAllowedInPeaceful() && !EntityType.SPIDER.isAllowedInPeaceful(),
                "a plant is scenery in Peaceful");
        final Gluewort gluewort = WildsTestKit.still(helper, type, 2, 2);
        final net.minecraft.world.entity.monster.spider.Spider spider =
                WildsTestKit.still(helper, EntityType.SPIDER, 6, 6);
        // Both rewards are asked for with no killer, so neither side gets a killer-dependent
        // bonus.
        helper.assertValueEqual(gluewort.getExperienceReward(helper.getLevel(), null),
                spider.getExperienceReward(helper.getLevel(), null), "experience vs the spider");
        // rungDamage returns a float while the attribute is a double, hence the cast before
        // comparing.
        helper.assertValueEqual(gluewort.rungDamage(),
                (float) spider.getAttributeValue(Attributes.ATTACK_DAMAGE),
                "the sting is the spider's bite");
        helper.assertValueEqual(gluewort.getMaxHealth(), spider.getMaxHealth(), "health vs the spider");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The smallest rung, as the rosette's bugs: the silverfish, measured. */
    private static void silverfishRung(final GameTestHelper helper) {
        final EntityType<GluewortAssassinBug> type = GluewortModule.BUG.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.SILVERFISH);
        WildsTestKit.assertSameShape(helper, type, EntityType.SILVERFISH);
        WildsTestKit.assertSameCategory(helper, type, EntityType.SILVERFISH);
        // An empty map: the bug's loot is compared with the silverfish's with no item swapped for
        // another.
        WildsTestKit.assertSameLoot(helper, type, EntityType.SILVERFISH, java.util.Map.of());
        final GluewortAssassinBug bug = WildsTestKit.still(helper, type, 2, 2);
        final net.minecraft.world.entity.monster.Silverfish silverfish =
                WildsTestKit.still(helper, EntityType.SILVERFISH, 6, 6);
        helper.assertValueEqual(bug.getExperienceReward(helper.getLevel(), null),
                silverfish.getExperienceReward(helper.getLevel(), null), "experience vs the silverfish");
        helper.assertTrue(bug.typeHolder().is(net.minecraft.tags.EntityTypeTags.ARTHROPOD),
                "an arthropod like the silverfish");
        helper.assertTrue(bug.typeHolder().is(
                        net.minecraft.tags.EntityTypeTags.SENSITIVE_TO_BANE_OF_ARTHROPODS),
                "Bane of Arthropods works on it");
        // Not saved with the chunk. The plant's own counters (home, out, losses) are what track
        // how many bugs it has.
        helper.assertFalse(bug.shouldBeSaved(), "bugs are counted by their plant, never saved");
        // Despawn parity holds only while no plant owns the bug.
        helper.assertValueEqual(bug.removeWhenFarAway(1_000_000.0),
                silverfish.removeWhenFarAway(1_000_000.0),
                "a bug without a plant despawns like a silverfish");
        // Giving the bug a plant as home flips the despawn answer to false at the same distance.
        bug.setHome(WildsTestKit.still(helper, GluewortModule.TYPE.get(), 6, 2));
        helper.assertFalse(bug.removeWhenFarAway(1_000_000.0),
                "a plant's bug never despawns (its plant counts it and takes it home)");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ---- Lifecycle 2: binding and seeds --------------------------------------------------

    /** Resin is a binding; a seed on moss plants a gluewort that spares its own. */
    private static void seeds(final GameTestHelper helper) {
        // The tag: the spider's string, by another name.
        helper.assertTrue(new ItemStack(GluewortModule.RESIN.get()).is(ModTags.BINDINGS),
                "gluewort resin is a binding (the spider's string)");
        // A survival mock player holding two seeds. After one planting one seed remains, so the
        // stone attempt later can show the count staying at 1.
        final Player planter = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
        planter.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(GluewortModule.SEEDS.get(), 2));
        // The moss is laid at floor level y 0, so the seed's plant belongs at moss.above(), which
        // the anchor check below expects.
        helper.setBlock(new BlockPos(4, 0, 4), Blocks.MOSS_BLOCK);
        final BlockPos moss = helper.absolutePos(new BlockPos(4, 0, 4));
        // Simulates clicking the moss's top face. The hit point is the block's centre raised 0.5,
        // so it lies on the upper surface.
        planter.getItemInHand(InteractionHand.MAIN_HAND).useOn(new net.minecraft.world.item.context.UseOnContext(
                planter, InteractionHand.MAIN_HAND,
                new net.minecraft.world.phys.BlockHitResult(
                        Vec3.atCenterOf(moss).add(0, 0.5, 0), net.minecraft.core.Direction.UP, moss, false)));
        // Searches only the block above the moss, grown by 0.5, so the wild plant placed later at
        // (7,1) is never counted here.
        java.util.List<Gluewort> planted = helper.getLevel().getEntitiesOfClass(
                Gluewort.class, new net.minecraft.world.phys.AABB(moss.above()).inflate(0.5));
        // Exactly one plant, and the stack dropping from 2 to 1, together show that one use plants
        // one gluewort.
        helper.assertValueEqual(planted.size(), 1, "one seed plants one gluewort on the moss");
        helper.assertValueEqual(planter.getItemInHand(InteractionHand.MAIN_HAND).getCount(), 1,
                "the seed is used up");
        Gluewort own = planted.getFirst();
        helper.assertValueEqual(own.getAnchor(), moss.above(), "rooted on the moss");
        helper.assertValueEqual(own.getOwner(), planter.getUUID(), "it belongs to the planter");
        // Stone never grows.
        final BlockPos stone = helper.absolutePos(new BlockPos(1, 0, 1));
        planter.getItemInHand(InteractionHand.MAIN_HAND).useOn(new net.minecraft.world.item.context.UseOnContext(
                planter, InteractionHand.MAIN_HAND,
                new net.minecraft.world.phys.BlockHitResult(
                        Vec3.atCenterOf(stone).add(0, 0.5, 0), net.minecraft.core.Direction.UP, stone, false)));
        helper.assertValueEqual(planter.getItemInHand(InteractionHand.MAIN_HAND).getCount(), 1,
                "nothing grows on bare stone");

        // Who it strikes: everything alive that is not its planter's.
        final Wolf dog = helper.spawn(EntityType.WOLF, new BlockPos(1, 1, 7));
        dog.setNoAi(true);
        dog.tame(planter);
        final Villager villager = helper.spawn(EntityType.VILLAGER, new BlockPos(7, 1, 7));
        villager.setNoAi(true);
        Gluewort wild = WildsTestKit.still(helper, GluewortModule.TYPE.get(), 7, 1);
        // What a wild plant should decide about a survival player: yes only outside Peaceful and
        // only when the config lets plants attack players.
        final boolean playersOk = helper.getLevel().getDifficulty() != net.minecraft.world.Difficulty.PEACEFUL
                && com.weltatix.primitivecraft.config.WildsConfig.plantsAttackPlayers();
        // The planted gluewort spares its planter, the planter's tamed wolf and the villager. The
        // wild one takes the wolf and villager, takes the player only under playersOk, and never
        // takes a creative player.
        helper.assertFalse(own.isValidPrey(planter), "an own gluewort never glues its planter");
        helper.assertFalse(own.isValidPrey(dog), "nor the planter's dog");
        helper.assertFalse(own.isValidPrey(villager), "nor the tribe");
        helper.assertValueEqual(wild.isValidPrey(planter), playersOk,
                "a wild gluewort takes a player (not in Peaceful)");
        helper.assertTrue(wild.isValidPrey(dog) && wild.isValidPrey(villager),
                "a wild gluewort takes pets and villagers too");
        helper.assertFalse(wild.isValidPrey(
                        helper.makeMockPlayer(net.minecraft.world.level.GameType.CREATIVE)),
                "never a creative player");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ---- Lifecycle 3: telegraphed capture ------------------------------------------------

    /** A creature nearing the rosette makes the margins stand up (the tell) before anything sticks. */
    private static void tells(final GameTestHelper helper) {
        // Worked distances from the plant's centre at 4.5: 3.1 here brings the tell but no glue,
        // 1.7 in glues() still lies in tell reach and off the leaves, and 0.8 to 0.9 lies on a
        // leaf and glues.
        final Gluewort plant = plant(helper, 4, 4);
        // 3.1 m out: near, but off the leaves.
        final Pig near = pig(helper, 4.5 + 3.1, 4.5);
        // The block keeps being checked until it passes or the test runs out. Passing needs the
        // TELL state while the nearby pig is not held.
        WildsTestKit.passWhen(helper, () -> {
            helper.assertValueEqual(plant.getPlantState(), RootedPlant.State.TELL,
                    "a creature near: the margins stand up (the tell)");
            helper.assertFalse(RootedPlant.isHeld(near), "near is not glued: only a leaf glues");
        });
    }

    /** One creature on the rosette is gripped by its blade — pinned, speed gone, no effect. */
    private static void glues(final GameTestHelper helper) {
        final Gluewort plant = plant(helper, 4, 4);
        // 0.9 east lands on a leaf, while the other pig at 1.7 north gets the tell but is never
        // stuck.
        final Pig onLeaf = pig(helper, 4.5 + 0.9, 4.5);   // on the ground leaf
        final Pig offLeaf = pig(helper, 4.5, 4.5 + 1.7);  // inside tell reach, off the leaves
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(plant.isHolding(onLeaf) && RootedPlant.isHeld(onLeaf),
                    "the pig on a leaf is glued");
            // Gluing works by zeroing movement speed and jump strength on the pig itself, with no
            // potion effect, so both attributes and the empty effect list are checked.
            helper.assertValueEqual(onLeaf.getAttributeValue(Attributes.MOVEMENT_SPEED), 0.0,
                    "glued: it can't walk");
            helper.assertValueEqual(onLeaf.getAttributeValue(Attributes.JUMP_STRENGTH), 0.0,
                    "glued: it can't jump");
            helper.assertTrue(onLeaf.getActiveEffects().isEmpty(),
                    "no status effect: the leaf holds it");
            helper.assertFalse(RootedPlant.isHeld(offLeaf), "beside the rosette nothing sticks");
            // Either state is accepted because the check can land while the leaves are still
            // rolling in (STRIKE) or after they have closed (HOLDING).
            helper.assertTrue(plant.getPlantState() == RootedPlant.State.STRIKE
                            || plant.getPlantState() == RootedPlant.State.HOLDING,
                    "the leaves roll in (strike, then hold)");
        });
    }

    /** The glue wears off, then the plant rests and does not glue the same victim again at once. */
    private static void wearsOff(final GameTestHelper helper) {
        final Gluewort plant = plant(helper, 4, 4);
        // No bugs at home means none crawl out, so the test sees only the glue timer and the rest
        // state.
        plant.setBugsHome(0);
        final Pig pig = pig(helper, 4.5, 4.5 + 0.8);
        // The tick the pig was first seen glued.
        final long[] gluedAt = {-1};
        helper.onEachTick(() -> {
            if (gluedAt[0] < 0 && plant.isHolding(pig)) gluedAt[0] = helper.getTick();
        });
        // With 4 s of glue being 80 ticks, a pig glued in the first few ticks has to be free well
        // before tick 110. The plant must also be in RECOVERING and the pig's speed restored.
        helper.runAfterDelay(110, () -> {
            helper.assertTrue(gluedAt[0] >= 0, "the pig was glued");
            helper.assertFalse(RootedPlant.isHeld(pig), "after 4 s the glue wears off");
            helper.assertValueEqual(plant.getPlantState(), RootedPlant.State.RECOVERING,
                    "then the plant rests");
            helper.assertTrue(pig.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.0,
                    "free to walk off");
        });
        // A second later it is still free.
        helper.runAfterDelay(130, () -> {
            helper.assertFalse(RootedPlant.isHeld(pig), "a rested victim still on the leaf is not glued again at once");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /** Light hits are time off the glue; one hard hit tears the leaf off. */
    private static void hitsFree(final GameTestHelper helper) {
        final Gluewort plant = plant(helper, 4, 4);
        // No bugs, so only the test's own hits change the glue timer.
        plant.setBugsHome(0);
        final Pig pig = pig(helper, 4.5 + 0.8, 4.5);
        final Player ally = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
        // By tick 6 the pig at 0.8 east is expected to be held; the hits below are made against
        // that hold.
        helper.runAfterDelay(6, () -> {
            helper.assertTrue(plant.isHolding(pig), "glued");
            // Ticks of glue left on this pig. The two light hits must take at least 40 ticks off
            // it, for example 70 down to 30 or fewer.
            final int before = plant.getGlueLeft(pig);
            // Two light blows, with the hurt cooldown cleared before each.
            plant.invulnerableTime = 0;
            plant.hurtServer(helper.getLevel(), helper.getLevel().damageSources()
                    .playerAttack(ally), 1.0F);
            plant.invulnerableTime = 0;
            plant.hurtServer(helper.getLevel(), helper.getLevel().damageSources()
                    .playerAttack(ally), 1.0F);
            final int after = plant.getGlueLeft(pig);
            helper.assertTrue(before - after >= 40,
                    "two light hits take 2 s off the glue (" + before + " -> " + after + ")");
            helper.assertTrue(plant.isHolding(pig), "light hits alone don't free it yet");
            // A third blow, hard: the leaf tears.
            plant.invulnerableTime = 0;
            // 8 damage counts as a hard hit and 1 as light, so the tearing threshold lies above 1
            // and at or below 8.
            plant.hurtServer(helper.getLevel(), helper.getLevel().damageSources()
                    .playerAttack(ally), 8.0F);
            helper.assertFalse(plant.isHolding(pig) || RootedPlant.isHeld(pig),
                    "a hard hit tears it free");
        });
        // Runs after the tick-6 block, so succeed is reached only if none of that block's
        // assertions threw.
        helper.runAfterDelay(8, () -> {
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /** Fire burns the glue: a burning plant frees what is pinned. */
    private static void fireFrees(final GameTestHelper helper) {
        final Gluewort plant = plant(helper, 4, 4);
        plant.setBugsHome(0);
        // 0.9 west of the centre (4.5 − 0.9), the mirror of the east leaf used elsewhere.
        final Pig pig = pig(helper, 3.6, 4.5); // the west ground leaf
        helper.runAfterDelay(6, () -> {
            helper.assertTrue(plant.isHolding(pig), "glued");
            // Lit three ticks before the check at 9, so the glue must burn off within those ticks.
            plant.igniteForSeconds(5.0F);
        });
        helper.runAfterDelay(9, () -> {
            helper.assertFalse(RootedPlant.isHeld(pig), "fire burns the glue: the pig is free");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    // ---- Lifecycle 4: launched bugs ------------------------------------------------------

    /** The rosette empties and its bugs crawl from the leaf onto the pig. */
    private static void bugsBite(final GameTestHelper helper) {
        final Gluewort plant = plant(helper, 4, 4);
        final Pig pig = pig(helper, 4.5 + 0.9, 4.5); // on the ground leaf
        // Enough health to outlast the bites.
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        pig.setHealth(100.0F);
        final int expected = plant.maxBugs();
        // maxBugs depends on the level's difficulty: 0 in Peaceful, then 3, 4 and 5 from Easy to
        // Hard.
        helper.assertValueEqual(expected, switch (helper.getLevel().getDifficulty()) {
            case PEACEFUL -> 0;
            case EASY -> 3;
            case NORMAL -> 4;
            case HARD -> 5;
        }, "3 bugs on Easy, 4 on Normal, 5 on Hard, none in Peaceful");
        // At tick 4 no bug may be near yet: bugs only exist once the plant sends them out.
        helper.runAfterDelay(4, () ->
                helper.assertTrue(bugsNear(helper, plant).isEmpty(), "no bugs before the rustle"));
        // Sampled every tick: the most bugs out at once, whether the rosette was empty
        // then, and whether a bug of this plant has bitten the pig.
        final int[] mostOut = {0};
        final boolean[] emptied = {false};
        final boolean[] bitten = {false};
        helper.onEachTick(() -> {
            final int out = plant.getBugsOut().size();
            // The home count is sampled only on a tick that sets a new maximum, so emptied says
            // whether the rosette was empty at the moment the most bugs were out.
            if (out > mostOut[0]) {
                mostOut[0] = out;
                emptied[0] = plant.getBugsHome() == 0;
            }
            // Set with |= so one recorded bite by a bug whose home is this plant is remembered,
            // even after the pig is later hurt by something else.
            bitten[0] |= pig.getLastHurtByMob() instanceof GluewortAssassinBug bug
                    && bug.getHome() == plant;
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertValueEqual(mostOut[0], expected, "every bug at home crawls out" + status(helper, plant));
            // In Peaceful expected is 0, so only the zero-out count is checked and the empty and
            // bite checks are skipped.
            if (expected > 0) {
                helper.assertTrue(emptied[0],
                        "the rosette is empty while they are out" + status(helper, plant));
                helper.assertTrue(bitten[0],
                        "a bug of this plant has bitten the glued pig (last hurt by "
                                + pig.getLastHurtByMob() + ")" + status(helper, plant));
            }
        });
    }

    /** With nothing glued, the bugs crawl back home. */
    private static void bugsGoHome(final GameTestHelper helper) {
        final Gluewort plant = plant(helper, 4, 4);
        final Pig pig = pig(helper, 4.5 + 0.9, 4.5);
        final int expected = plant.maxBugs();
        // Once every bug is out, free the pig and remove it.
        final boolean[] released = {false};
        // Waits until every bug is out and past tick 20, then releases and discards the pig once.
        // With nothing left to glue, the bugs have to return.
        helper.onEachTick(() -> {
            if (!released[0] && expected > 0 && plant.getBugsOut().size() == expected
                    && helper.getTick() > 20) {
                released[0] = true;
                plant.releaseAll(RootedPlant.ReleaseReason.MANUAL);
                pig.discard();
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(released[0] || expected == 0,
                    "the bugs came out first" + status(helper, plant));
            helper.assertTrue(bugsNear(helper, plant).isEmpty(),
                    "with nothing glued the bugs crawl back into the rosette" + status(helper, plant));
            // The home count must be back to maxBugs, and getSubState, the synced value read for
            // the model, must match it.
            helper.assertValueEqual(plant.getBugsHome(), expected,
                    "all of them are home again" + status(helper, plant));
            // The synced counter the model reads is back to all at home.
            helper.assertValueEqual(plant.getSubState(), expected,
                    "and crawl on its leaves again (synced for the model)");
        });
    }

    /** A dying plant frees what it gripped and its bugs scatter, burrowing away. */
    private static void bugsScatter(final GameTestHelper helper) {
        final Gluewort plant = plant(helper, 4, 4);
        final Pig pig = pig(helper, 4.5 + 0.9, 4.5);
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        pig.setHealth(100.0F);
        final int expected = plant.maxBugs();
        final boolean[] killed = {false};
        helper.onEachTick(() -> {
            // Unlike bugsGoHome there is no expected > 0 guard: in Peaceful, 0 out equals 0
            // expected, so the plant is killed right after tick 20.
            if (!killed[0] && plant.getBugsOut().size() == expected && helper.getTick() > 20) {
                killed[0] = true;
                plant.kill(helper.getLevel());
                // Checked in the same tick as the kill: the pig is no longer held and every nearby
                // bug is already scattering.
                helper.assertFalse(RootedPlant.isHeld(pig), "a dead plant holds nothing");
                helper.assertTrue(bugsNear(helper, plant).stream()
                        .allMatch(GluewortAssassinBug::isScattering), "its bugs scatter");
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(killed[0], "the plant was killed with its bugs out"
                    + status(helper, plant));
            // No bug may remain within 20 blocks of the pig, so scattered bugs must leave or
            // vanish rather than linger.
            helper.assertTrue(helper.getLevel().getEntitiesOfClass(GluewortAssassinBug.class,
                            pig.getBoundingBox().inflate(20.0)).isEmpty(),
                    "scattered bugs burrow away");
            // The tick check only holds outside Peaceful, so the bugs are not counted as gone too
            // early after the kill.
            helper.assertTrue(helper.getTick() >= 100L || expected == 0, "after running about a while");
        });
    }

    // ---- Lifecycle 5: biome ecology ------------------------------------------------------

    private static java.util.Set<String> featureIds(final net.minecraft.core.Holder<Biome> biome) {
        // Gathers the ids of the placed features in every generation step of the biome. Features
        // with no registry key give nothing to unwrapKey and are skipped.
        final java.util.Set<String> ids = new java.util.HashSet<>();
        for (final net.minecraft.core.HolderSet<net.minecraft.world.level.levelgen.placement.PlacedFeature> step
                : biome.value().getGenerationSettings().features()) {
            step.forEach(feature -> feature.unwrapKey()
                    .ifPresent(key -> ids.add(key.identifier().toString())));
        }
        return ids;
    }

    /** Glueworts grow on damp ground: swamps, cold bogs, riverbanks, the hollows. */
    private static void grows(final GameTestHelper helper) {
        final net.minecraft.core.Registry<Biome> biomes =
                helper.getLevel().registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.BIOME);
        // The swamp, the cold bog and the river must list the plain gluewort feature, while the
        // Root Hollows must list its own gluewort_hollows variant.
        helper.assertTrue(featureIds(biomes.getOrThrow(Biomes.SWAMP)).contains("primitivecraft:gluewort"),
                "glueworts in swamps");
        helper.assertTrue(featureIds(biomes.getOrThrow(com.weltatix.primitivecraft.registry.ModWorld.COLD_BOG))
                .contains("primitivecraft:gluewort"), "glueworts in cold bogs");
        helper.assertTrue(featureIds(biomes.getOrThrow(Biomes.RIVER)).contains("primitivecraft:gluewort"),
                "glueworts on riverbanks");
        helper.assertTrue(featureIds(biomes.getOrThrow(com.weltatix.primitivecraft.registry.ModWorld.ROOT_HOLLOWS))
                        .contains("primitivecraft:gluewort_hollows"),
                "glueworts on the wet moss of the Root Hollows");
        // The plains and desert checks look only for the plain gluewort id.
        helper.assertFalse(featureIds(biomes.getOrThrow(Biomes.PLAINS)).contains("primitivecraft:gluewort"),
                "none on dry plains");
        helper.assertFalse(featureIds(biomes.getOrThrow(Biomes.DESERT)).contains("primitivecraft:gluewort"),
                "none in deserts");
        helper.succeed();
    }

    /** The bug's leg poses match the reference table from the tools. */
    private static void gaitParity(final GameTestHelper helper) {
        final InsectGait spec = GluewortAssassinBugGait.SPEC;
        // Scratch buffers reused for every row and leg: rot is filled by InsectGait.rotation and
        // out gets four angles per leg from legPose.
        final float[] rot = new float[9];
        final float[] out = new float[4];
        // Row layout as read here: 0 to 2 go into legPose (0 is the phase in the message), 3 and 5
        // into rotation, 4 shifts the hip's Y, 6 above 0.5 turns on a manual target made from 7
        // and 8, and from 9 come four expected angles per leg, in the spec's leg order.
        for (final float[] row : GluewortAssassinBugGait.REFERENCE) {
            final float[] manual = row[6] > 0.5F ? new float[] {row[7], row[8]} : null;
            InsectGait.rotation(row[3], row[5], 0.0F, rot);
            for (int i = 0; i < spec.legs().length; i++) {
                final InsectGait.Leg leg = spec.legs()[i];
                // Hip at the leg's parent, its Y shifted by the row's offset.
                spec.legPose(leg, row[0], row[1], row[2], rot,
                        leg.parentX(), leg.parentY() + row[4], leg.parentZ(), manual, out);
                for (int k = 0; k < 4; k++) {
                    // Leg i's k-th angle sits at 9 + 4i + k, so leg 1's angles are at 13 to 16.
                    final float expected = row[9 + 4 * i + k];
                    // Wrapped angle distance, with a small tolerance for float rounding.
                    final float diff = Math.abs(((out[k] - expected) % 6.2831855F + 3 * (float) Math.PI)
                            % 6.2831855F - (float) Math.PI);
                    // 2e-3 radians, small enough that only float rounding can pass it.
                    helper.assertTrue(diff < 2e-3f, "assassin bug leg " + leg.name()
                            + " angle " + k + " at phase " + row[0] + ": Java " + out[k]
                            + " vs tools " + expected);
                }
            }
        }
        helper.succeed();
    }

    /**
     * Only static members, so no instances.
     */
    private GluewortGameTests() {}
}
