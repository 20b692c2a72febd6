/*
 * Tests a rooted plant mob, the cannon gorse, against the vanilla skeleton it copies: its
 * attributes, loot, XP, arrow-like seeds, firing rhythm, aiming, the ways to escape it, what it
 * targets, sleeping, its drops and worldgen. bootstrap adds each test body by name to the shared
 * TESTS collection, and registerTests passes the NeoForge event to that collection. Most live
 * tests spawn a gorse through gorse() so it stays awake and give it a sturdy pig as prey. They
 * sample the gorse's state every tick with onEachTick, assert at a scheduled tick, then clear the
 * area and succeed. Shots and SkeletonProbe let skeleton and gorse be measured with the same code.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.entity.SlingStone;
import com.weltatix.primitivecraft.entity.plant.CannonGorse;
import com.weltatix.primitivecraft.entity.plant.CannonGorseSeed;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.item.SlingShotItem;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.wild.CannonGorseModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.fish.Cod;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the cannon gorse. See {@code CannonGorse}.
 */
public final class CannonGorseGameTests {

    /**
     * Collects every test that bootstrap adds, under the group name "wild_cannon_gorse";
     * registerTests hands the registration event to it.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_cannon_gorse");

    /** The extra room the tests with live shooting ask for. */
    private static final int ISO = 24;

    /**
     * Each add call takes a test name, a tick count, an amount of extra room and the test body.
     * Tests given 0 room make only immediate assertions and succeed within the same call. Each
     * test given ISO schedules its final check a little before its tick count: 350 under 400, 130
     * under 160, 150 under 160, 430 under 440, 325 under 345, 250 under 260, 310 under 320 and 100
     * under 120.
     */
    public static void bootstrap() {
        TESTS.add("cannon_gorse_smoke", 20, 0, CannonGorseGameTests::smoke);
        TESTS.add("cannon_gorse_skeleton_stats", 40, 0, CannonGorseGameTests::skeletonStats);
        TESTS.add("cannon_gorse_skeleton_drops", 20, 0, CannonGorseGameTests::skeletonDrops);
        TESTS.add(
                "cannon_gorse_seed_is_skeleton_arrow",
                20,
                0,
                CannonGorseGameTests::seedIsArrow);
        TESTS.add(
                "cannon_gorse_fire_rate_is_skeletons",
                20,
                0,
                CannonGorseGameTests::fireRate);
        // The check at tick 350 needs at least five shots from each side, so this test gets the
        // longest wait but one.
        TESTS.add(
                "cannon_gorse_volley_vs_live_skeleton",
                400,
                ISO,
                CannonGorseGameTests::volleyVsSkeleton);
        TESTS.add(
                "cannon_gorse_tell_before_each_crack",
                160,
                ISO,
                CannonGorseGameTests::tellBeforeCrack);
        TESTS.add(
                "cannon_gorse_crown_turns_slowly",
                160,
                ISO,
                CannonGorseGameTests::turnsSlowly);
        // 440 ticks covers the 200-tick fast phase, the slower phase after it and the check at
        // tick 430.
        TESTS.add(
                "cannon_gorse_escape_by_circling",
                440,
                ISO,
                CannonGorseGameTests::circleEscape);
        TESTS.add(
                "cannon_gorse_escape_behind_cover",
                345,
                ISO,
                CannonGorseGameTests::coverEscape);
        TESTS.add(
                "cannon_gorse_escape_by_distance",
                260,
                ISO,
                CannonGorseGameTests::distanceEscape);
        TESTS.add(
                "cannon_gorse_fire_stops_the_volley",
                320,
                ISO,
                CannonGorseGameTests::fireStops);
        TESTS.add(
                "cannon_gorse_hits_livestock_like_an_arrow",
                260,
                ISO,
                CannonGorseGameTests::hitsLikeArrow);
        TESTS.add("cannon_gorse_who_it_shoots", 120, ISO, CannonGorseGameTests::whoItShoots);
        TESTS.add(
                "cannon_gorse_sleeps_without_players",
                120,
                ISO,
                CannonGorseGameTests::sleeps);
        TESTS.add("cannon_gorse_drops_have_jobs", 20, 0, CannonGorseGameTests::dropJobs);
        TESTS.add("cannon_gorse_grows_on_heaths", 20, 0, CannonGorseGameTests::worldgen);
    }

    /**
     * Hands the NeoForge registration event to TESTS, the collection that bootstrap fills.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /** A gorse facing +Z, kept awake. */
    private static CannonGorse gorse(GameTestHelper helper, int x, int z) {
        // Spawned on block height 1 of the test area, the same floor level the pigs and other
        // targets use.
        CannonGorse gorse = helper.spawn(CannonGorseModule.TYPE.get(), new BlockPos(x, 1, z));
        // A head yaw of 0 points the crown toward +Z. Most tests place their prey on that side, so
        // aiming starts close to the target; turnsSlowly puts its pig behind the gorse on purpose.
        gorse.setYHeadRot(0.0F);
        gorse.setForcedAwake(true); // no player is near in a test, so keep it awake
        return gorse;
    }

    /** A motionless pig with health to spare. */
    private static Pig sturdyPig(GameTestHelper helper, double x, double z) {
        // setNoAi keeps the pig where it was placed, so the distances and aim angles the tests
        // depend on stay fixed.
        Pig pig = helper.spawn(EntityType.PIG, new Vec3(x, 1.0, z));
        pig.setNoAi(true);
        // The attribute is raised before setHealth because health is capped at the current
        // maximum; in the other order the pig would keep its default maximum. 200 health lets the
        // pig survive many hits over hundreds of ticks.
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0);
        pig.setHealth(200.0F);
        return pig;
    }

    /**
     * A skeleton with a bow in its main hand and its AI left on. volleyVsSkeleton stops it walking
     * by zeroing its speed and gives it a target directly.
     */
    private static Skeleton archer(GameTestHelper helper, int x, int z) {
        Skeleton skeleton = helper.spawn(EntityType.SKELETON, new BlockPos(x, 1, z));
        skeleton.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        return skeleton;
    }

    /** The base damage a projectile carries, read off what the game itself saves. */
    private static double baseDamage(GameTestHelper helper, AbstractArrow arrow) {
        // Writes the arrow out the way the game stores it, with registry access available and any
        // problems during writing discarded.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,
                helper.getLevel().registryAccess());
        arrow.saveWithoutId(out);
        // Reads the stored "damage" value. A missing key returns -1, and no comparison in these
        // tests accepts -1 as a match for real damage.
        return out.buildResult().getDoubleOr("damage", -1.0);
    }

    /** Tallies shots: their directions, speed, loft and base damage. */
    private static final class Shots {
        /**
         * Only unit vectors are kept, so spread() compares directions regardless of speed.
         */
        private final List<Vec3> directions = new ArrayList<>();
        /**
         * speed, loft and damage are running sums. toString divides them by n, so calling it
         * before any add prints NaN.
         */
        int n;
        double speed;
        double loft;
        double damage;
        /**
         * These sentinels lie outside any real base damage, so the first add replaces both the
         * minimum and the maximum.
         */
        double minDamage = 99.0;
        double maxDamage = -99.0;

        /** Adds a shot: the shooter, the target it aims at, the projectile fired. */
        void add(GameTestHelper helper, LivingEntity shooter, LivingEntity target,
                AbstractArrow shot) {
            Vec3 v = shot.getDeltaMovement();
            // This is the horizontal distance from shooter to target, ignoring height, and it must
            // not be zero. The loft line below extends the launch velocity in a straight line,
            // without gravity, over that distance; v.y divided by the horizontal speed is the rise
            // per block. Example: a shot starts at y 2.5 with a rise of 0.2 per block, and the
            // target is 6 blocks off with its third-height point at y 1.3. The line passes 2.5 +
            // 1.2 − 1.3 = 2.4 above that point, so loft gains 0.4 per block.
            double distance = Math.sqrt(Mth.square(target.getX() - shooter.getX())
                    + Mth.square(target.getZ() - shooter.getZ()));
            this.directions.add(v.normalize());
            this.speed += v.length();
            // How far above a third of the target's height the launch line passes, per block.
            this.loft += (shot.getY() + v.y / v.horizontalDistance() * distance
                    - target.getY(1.0 / 3.0)) / distance;
            // The per-shot base damage feeds both the mean and the min-max range that seedIsArrow
            // compares.
            double base = baseDamage(helper, shot);
            this.damage += base;
            this.minDamage = Math.min(this.minDamage, base);
            this.maxDamage = Math.max(this.maxDamage, base);
            this.n++;
        }

        /**
         * Returns the root-mean-square angle, in radians, between each shot's direction and the
         * normalized mean direction. With three shots at 0, +0.02 and −0.02 rad from the mean, the
         * result is √((0 + 0.0004 + 0.0004) / 3) ≈ 0.0163. With no shots the loops add nothing,
         * and the max(1, …) divisor returns 0 instead of dividing by zero.
         */
        double spread() {
            Vec3 mean = Vec3.ZERO;
            for (Vec3 d : this.directions) {
                mean = mean.add(d);
            }
            mean = mean.normalize();
            double sum = 0.0;
            for (Vec3 d : this.directions) {
                // The clamp stops a dot product that rounds to just above 1 from turning acos into
                // NaN.
                double angle = Math.acos(Mth.clamp(d.dot(mean), -1.0, 1.0));
                sum += angle * angle;
            }
            return Math.sqrt(sum / Math.max(1, this.directions.size()));
        }

        @Override
        public String toString() {
            // Produces per-shot averages of damage, speed and loft, plus the damage range and the
            // spread, as text for seedIsArrow's failure messages.
            return String.format(
                    "damage %.3f [%.3f..%.3f], speed %.4f, spread %.4f rad, loft %.4f",
                    this.damage / this.n,
                    this.minDamage,
                    this.maxDamage,
                    this.speed / this.n,
                    spread(),
                    this.loft / this.n);
        }
    }

    /** A skeleton only for its protected shot-interval methods. */
    private static final class SkeletonProbe extends Skeleton {
        /**
         * Built only so the skeleton's protected attack-interval getters can be called. fireRate
         * never adds it to the level and discards it once done.
         */
        SkeletonProbe(Level level) {
            super(EntityType.SKELETON, level);
        }

        /**
         * Hard uses the separate hard interval, and Easy and Normal both use the normal one.
         * fireRate therefore expects the gorse to give those two difficulties the same interval as
         * well.
         */
        int interval(Difficulty difficulty) {
            return difficulty == Difficulty.HARD ? getHardAttackInterval() : getAttackInterval();
        }
    }

    // =============================================================================================
    // Lifecycle
    // =============================================================================================

    private static void smoke(GameTestHelper helper) {
        // Checks registration rather than behaviour: the entity spawns, has an attribute supplier
        // and uses CATEGORY, its spawn egg makes this type, and it is a RootedPlant.
        CannonGorse cannonGorse = WildsTestKit.still(helper, CannonGorseModule.TYPE.get(), 4, 4);
        helper.assertTrue(cannonGorse.isAlive(), "spawns");
        helper.assertTrue(
                DefaultAttributes.hasSupplier(CannonGorseModule.TYPE.get()),
                "has attributes");
        helper.assertValueEqual(
                CannonGorseModule.TYPE.get().getCategory(),
                CannonGorse.CATEGORY,
                "category");
        helper.assertTrue(
                SpawnEggItem.spawnsEntity(
                        new ItemStack(CannonGorseModule.SPAWN_EGG.get()),
                        CannonGorseModule.TYPE.get()),
                "the egg spawns it");
        helper.assertTrue(cannonGorse instanceof RootedPlant, "a rooted plant");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Compares the gorse type with the skeleton type one property at a time: attributes through
     * WildsTestKit, spawn category, tracking range, size class and XP. Being allowed in Peaceful
     * is asserted for the gorse alone.
     */
    private static void skeletonStats(GameTestHelper helper) {
        EntityType<CannonGorse> ours = CannonGorseModule.TYPE.get();
        WildsTestKit.assertSameAttributes(helper, ours, EntityType.SKELETON);
        helper.assertValueEqual(
                ours.getCategory(),
                EntityType.SKELETON.getCategory(),
                "the skeleton's spawn category");
        helper.assertValueEqual(
                ours.clientTrackingRange(),
                EntityType.SKELETON.clientTrackingRange(),
                "the skeleton's tracking range");
        helper.assertTrue(
                ours.isAllowedInPeaceful(),
                "a plant stays in Peaceful as scenery (the skeleton leaves)");
        // The same size class as a skeleton.
        EntityDimensions a = ours.getDimensions();
        EntityDimensions b = EntityType.SKELETON.getDimensions();
        // Each size is only held to the same limits, at most one block wide and under two tall;
        // the exact dimensions may differ.
        helper.assertTrue(
                a.width() <= 1.0F && b.width() <= 1.0F,
                "the skeleton's size class: no wider than a block");
        helper.assertTrue(
                a.height() < 2.0F && b.height() < 2.0F,
                "the skeleton's size class: under two blocks tall");
        // Slain, it gives the XP a skeleton with its bow gives.
        ServerLevel level = helper.getLevel();
        CannonGorse gorse = WildsTestKit.still(helper, ours, 2, 2);
        Skeleton skeleton = WildsTestKit.still(helper, EntityType.SKELETON, 6, 6);
        skeleton.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        // The TreeSets collect the distinct XP values seen over 300 draws. The gorse must produce
        // exactly the same set of rewards as a skeleton holding a bow, not just the same average,
        // so a value that turns up on one side but not the other within 300 draws fails the test.
        Set<Integer> mine = new TreeSet<>();
        Set<Integer> theirs = new TreeSet<>();
        for (int i = 0; i < 300; i++) {
            // A null player is passed, and the reward is read directly without any kill.
            mine.add(gorse.getExperienceReward(level, null));
            theirs.add(skeleton.getExperienceReward(level, null));
        }
        helper.assertValueEqual(mine, theirs, "XP the same as a skeleton with its bow");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void skeletonDrops(GameTestHelper helper) {
        // The map pairs each gorse drop with the skeleton drop it replaces, seeds with arrows and
        // the sprig with bones, so the loot is compared with those items swapped.
        WildsTestKit.assertSameLoot(
                helper,
                CannonGorseModule.TYPE.get(),
                EntityType.SKELETON,
                Map.of(CannonGorseModule.SEEDS.get(), Items.ARROW,
                        CannonGorseModule.SPRIG.get(), Items.BONE));
        helper.succeed();
    }

    /** A seed flies like a skeleton's arrow. */
    private static void seedIsArrow(GameTestHelper helper) {
        // Fires 300 skeleton arrows and 300 gorse seeds at matching pigs about six blocks away,
        // then compares the two sets of shots through Shots.
        ServerLevel level = helper.getLevel();
        // Side by side, a skeleton and a gorse, each with its own pig to shoot at.
        Skeleton skeleton = WildsTestKit.still(helper, EntityType.SKELETON, 2, 1);
        skeleton.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        Pig skeletonPig = sturdyPig(helper, 2.5, 7.5);
        CannonGorse gorse = WildsTestKit.still(helper, CannonGorseModule.TYPE.get(), 6, 1);
        Pig gorsePig = sturdyPig(helper, 6.5, 7.5);
        // Points the crown straight at its pig, so every seed leaves aimed at it just as the
        // skeleton's arrows are.
        gorse.setYHeadRot(gorse.yawTo(gorsePig));
        // A 20-tick draw gives the full bow power of 1.0, and every skeleton shot below uses that
        // power.
        helper.assertValueEqual(
                BowItem.getPowerForTime(20),
                1.0F,
                "the first swell is a full bow draw");
        // 300 shots each, so the averages compare closely.
        Shots arrows = new Shots();
        Shots seeds = new Shots();
        AbstractArrow arrow = null;
        CannonGorseSeed seed = null;
        // Each round fires one arrow and one seed. Both are discarded right after being measured,
        // so later rounds never count them again.
        for (int i = 0; i < 300; i++) {
            skeleton.performRangedAttack(skeletonPig, BowItem.getPowerForTime(20));
            // The arrow has to be found by its owner because performRangedAttack adds it to the
            // level instead of returning it.
            for (Arrow shot : level.getEntitiesOfClass(Arrow.class, helper.getBoundsWithPadding(),
                    a -> a.getOwner() == skeleton)) {
                arrows.add(helper, skeleton, skeletonPig, shot);
                arrow = shot;
                shot.discard(); // gone, so the next round finds only the new arrow
            }
            // Each of the three seeds of a volley in turn.
            seed = gorse.fire(level, gorsePig, i % 3);
            // fire() returns the seed directly. i % 3 cycles through volley positions 0, 1 and 2,
            // so each position is sampled 100 times.
            seeds.add(helper, gorse, gorsePig, seed);
            seed.discard();
        }
        // arrow is null only if no skeleton arrow was ever found. seed needs no such check,
        // because seeds.add would already have failed on a null seed.
        helper.assertTrue(
                arrow != null && arrows.n == 300 && seeds.n == 300,
                "300 shots each: " + arrows.n + " arrows, " + seeds.n + " seeds");
        String both = " (arrows " + arrows + "; seeds " + seeds + ")";
        // The tolerances are: mean base damage within 0.08, minimum and maximum within 0.2, mean
        // speed within 3 percent, a spread ratio from 0.85 to 1.18 and mean loft within 0.03 per
        // block. For example, a mean arrow damage of 2.00 allows a mean seed damage from 1.92 to
        // 2.08.
        helper.assertTrue(
                Math.abs(arrows.damage / arrows.n - seeds.damage / seeds.n) < 0.08,
                "the same mean base damage" + both);
        helper.assertTrue(
                Math.abs(arrows.minDamage - seeds.minDamage) < 0.2
                        && Math.abs(arrows.maxDamage - seeds.maxDamage) < 0.2,
                "the same base damage range" + both);
        helper.assertTrue(
                Math.abs(seeds.speed / arrows.speed - 1.0) < 0.03,
                "the same launch speed" + both);
        // The same spread of directions on this difficulty.
        double spread = seeds.spread() / arrows.spread();
        // The ratio is seed spread over arrow spread, so 1.0 means equal; the window reaches
        // further above 1 than below it.
        helper.assertTrue(spread > 0.85 && spread < 1.18,
                "the same spread on this difficulty" + both);
        // The same loft, on average.
        helper.assertTrue(
                Math.abs(arrows.loft / arrows.n - seeds.loft / seeds.n) < 0.03,
                "the same lofted aim" + both);
        // Gravity, the pickup rule, the size: read off the two things, not restated.
        helper.assertValueEqual(
                seed.getGravity(),
                arrow.getGravity(),
                "the arrow's gravity");
        // These fields come from the last arrow and seed kept from the loop. The entities are
        // discarded, but their fields can still be read.
        helper.assertValueEqual(
                seed.pickup,
                arrow.pickup,
                "a mob's arrow can't be picked up; nor can a seed");
        // The seed's entity type must match the arrow's width, height, eye height, tracking range
        // and update interval exactly.
        EntityType<CannonGorseSeed> type = CannonGorseModule.SEED.get();
        helper.assertValueEqual(
                type.getDimensions().width(),
                EntityType.ARROW.getDimensions().width(),
                "the arrow's width");
        helper.assertValueEqual(
                type.getDimensions().height(),
                EntityType.ARROW.getDimensions().height(),
                "the arrow's height");
        helper.assertValueEqual(
                type.getDimensions().eyeHeight(),
                EntityType.ARROW.getDimensions().eyeHeight(),
                "the arrow's eye height");
        helper.assertValueEqual(
                type.clientTrackingRange(),
                EntityType.ARROW.clientTrackingRange(),
                "the arrow's tracking range");
        helper.assertValueEqual(
                type.updateInterval(),
                EntityType.ARROW.updateInterval(),
                "the arrow's update interval");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The same rhythm as the skeleton's, on every difficulty. */
    private static void fireRate(GameTestHelper helper) {
        // For each of Easy, Normal and Hard, the gorse's copy of the skeleton interval must equal
        // the probe's. The volley cycle must equal three shots, each one interval plus a 20-tick
        // draw. Peaceful is not checked.
        SkeletonProbe probe = new SkeletonProbe(helper.getLevel());
        for (Difficulty d : List.of(Difficulty.EASY, Difficulty.NORMAL, Difficulty.HARD)) {
            helper.assertValueEqual(
                    CannonGorse.skeletonInterval(d),
                    probe.interval(d),
                    "the skeleton's shot interval on " + d);
            // Example: with an interval of 40 ticks the cycle must be 3 × (40 + 20) = 180. That
            // leaves a reload of 180 − 48 = 132 ticks, well above the 40-tick floor checked below.
            int cycle = CannonGorse.volleyCycle(d);
            helper.assertValueEqual(
                    cycle,
                    3 * (probe.interval(d) + 20),
                    "a volley lasts three skeleton shots on " + d);
            // Swells and cracks take 48 ticks; with the reload they fill the whole cycle.
            int parts = 48 + CannonGorse.reloadTicks(d);
            helper.assertValueEqual(
                    parts,
                    cycle,
                    "swells, cracks and reload fill the cycle on " + d);
            // Rules out a cycle so short that the fixed 48 ticks leave almost no time to reload.
            helper.assertTrue(
                    CannonGorse.reloadTicks(d) > 40,
                    "a real reload window on " + d
                    + ": " + CannonGorse.reloadTicks(d));
        }
        probe.discard();
        helper.succeed();
    }

    /** A skeleton and a gorse, each facing its own pig: the same rate of fire. */
    private static void volleyVsSkeleton(GameTestHelper helper) {
        // A live race: the skeleton and the gorse each shoot at their own pig about six blocks
        // away for 350 ticks, and their totals must match to within one shot.
        ServerLevel level = helper.getLevel();
        Skeleton skeleton = archer(helper, 1, 1);
        // Headgear against the daylight, and no walking about.
        skeleton.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
        skeleton.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.0);
        Pig skeletonPig = sturdyPig(helper, 1.5, 7.5);
        // Both targets are set by hand, so neither side spends ticks finding its pig.
        skeleton.setTarget(skeletonPig);
        CannonGorse gorse = gorse(helper, 7, 1);
        Pig gorsePig = sturdyPig(helper, 7.5, 7.5);
        gorse.setTarget(gorsePig);
        // Each arrow the skeleton looses, counted once.
        Set<Integer> arrows = new HashSet<>();
        // Scans every tick for arrows owned by the skeleton and stores their ids. The set makes an
        // arrow that stays in the world for many ticks count only once. Unlike in seedIsArrow, the
        // arrows are not discarded here.
        helper.onEachTick(
                () -> level.getEntitiesOfClass(Arrow.class,
                                helper.getBoundsWithPadding(),
                                a -> a.getOwner() == skeleton)
                        .forEach(a -> arrows.add(a.getId())));
        helper.runAtTickTime(350L, () -> {
            // The gorse keeps its own running count of seeds fired, so no seed entities need to be
            // scanned for.
            int seeds = gorse.getSeedsFired();
            helper.assertTrue(
                    arrows.size() >= 5 && seeds >= 5,
                    "both shoot: skeleton " + arrows.size() + ", gorse " + seeds);
            helper.assertTrue(
                    Math.abs(arrows.size() - seeds) <= 1,
                    "the same rate of fire: skeleton " + arrows.size()
                    + " arrows, gorse " + seeds + " seeds");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    // =============================================================================================
    // The volley: swell, crack, reload
    // =============================================================================================

    /** Every seed is told by a swelling pod first; and no status effects. */
    private static void tellBeforeCrack(GameTestHelper helper) {
        // Tracks the plant state every tick. Ticks spent in TELL add up until the seed count
        // rises; that total is then stored for the seed just fired and the counter restarts. If
        // the count rose by two in one tick only one entry would be stored, and the get(2) check
        // below would throw.
        CannonGorse gorse = gorse(helper, 4, 1);
        Pig pig = sturdyPig(helper, 4.5, 7.5);
        gorse.setTarget(pig);
        List<Integer> tellLengths = new ArrayList<>();
        // One-element arrays let the tick lambda update these counters.
        int[] tell = {0};
        int[] fired = {0};
        helper.onEachTick(() -> {
            if (gorse.getPlantState() == RootedPlant.State.TELL) {
                tell[0]++;
            }
            if (gorse.getSeedsFired() > fired[0]) {
                fired[0] = gorse.getSeedsFired();
                tellLengths.add(tell[0]);
                tell[0] = 0;
            }
        });
        // By tick 130 one full volley has fired and the gorse is in RECOVERING. If a second volley
        // had started, the count would no longer be 3.
        helper.runAtTickTime(130L, () -> {
            helper.assertValueEqual(
                    gorse.getSeedsFired(),
                    3,
                    "one volley of three seeds, then the reload");
            helper.assertValueEqual(
                    gorse.getPlantState(),
                    RootedPlant.State.RECOVERING,
                    "reloading after the volley");
            // The first seed swells for a full draw, every later one for at least 8 ticks.
            helper.assertTrue(
                    tellLengths.get(0) >= 20,
                    "the first pod swells for a full draw first: " + tellLengths);
            helper.assertTrue(
                    tellLengths.get(1) >= 8 && tellLengths.get(2) >= 8,
                    "every later pod swells before it cracks: " + tellLengths);
            // Seeds must deal damage only, so any effect on the pig fails here.
            helper.assertValueEqual(pig.getActiveEffects().size(), 0, "no status effects");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /**
     * The crown turns at most 3 degrees a tick, so a pig straight behind it is shot only after a
     * long turn, and only once the crown faces it.
     */
    private static void turnsSlowly(GameTestHelper helper) {
        // The gorse sits at z 6 facing +Z and the pig is at z 0.5, straight behind it, so the
        // crown must turn 180°. At 3° a tick that takes 60 ticks, and the check accepts a first
        // shot from tick 50 on.
        CannonGorse gorse = gorse(helper, 4, 6);
        Pig pig = sturdyPig(helper, 4.5, 0.5);
        gorse.setTarget(pig);
        // last holds the previous tick's head yaw, so each tick's change can be measured.
        float[] last = {gorse.getYHeadRot()};
        float[] fastest = {0.0F};
        int[] firstShot = {-1};
        float[] errorAtShot = {999.0F};
        int[] tick = {0};
        helper.onEachTick(() -> {
            tick[0]++;
            float now = gorse.getYHeadRot();
            // wrapDegrees maps the change into −180..180, so crossing from 359° to 1° counts as 2°
            // rather than 358°.
            fastest[0] = Math.max(fastest[0], Math.abs(Mth.wrapDegrees(now - last[0])));
            last[0] = now;
            // Only the first shot is recorded, together with how far off the pig the crown was
            // pointing at that moment.
            if (firstShot[0] < 0 && gorse.getSeedsFired() > 0) {
                firstShot[0] = tick[0];
                errorAtShot[0] = gorse.aimError(pig);
            }
        });
        helper.runAtTickTime(150L, () -> {
            // The 0.01 margin absorbs float rounding on a 3° step.
            helper.assertTrue(
                    fastest[0] <= 3.01F,
                    "the crown turns at most 3 degrees a tick, fastest " + fastest[0]);
            // The pig is straight behind it: half a turn before the first crack.
            helper.assertTrue(
                    firstShot[0] >= 50,
                    "turning half round takes it about 60 ticks before the first crack: "
                            + firstShot[0]);
            helper.assertTrue(
                    errorAtShot[0] <= 10.0F,
                    "it cracks only facing its prey: " + errorAtShot[0]);
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    // =============================================================================================
    // The escapes: circle it, hide behind cover, keep your distance
    // =============================================================================================

    /**
     * Circled faster than its crown turns, it never gets a shot; circled slowly, it tracks its
     * prey and shoots.
     */
    private static void circleEscape(GameTestHelper helper) {
        // The pig is moved by hand along a circle of radius 3 around the gorse's block centre. It
        // moves 6° a tick for the first 200 ticks, twice the crown's 3° limit, then 1° a tick
        // until the check at tick 430.
        CannonGorse gorse = gorse(helper, 4, 4);
        // absoluteVec turns the centre, given relative to the test area, into world coordinates,
        // which snapTo expects.
        Vec3 centre = helper.absoluteVec(new Vec3(4.5, 1.0, 4.5));
        Pig pig = sturdyPig(helper, 4.5, 7.5);
        gorse.setTarget(pig);
        double[] angle = {0.0};
        int[] tick = {0};
        int[] fastPhaseSeeds = {-1};
        helper.onEachTick(() -> {
            tick[0]++;
            double step = tick[0] <= 200 ? 6.0 : 1.0; // circling degrees per tick, by phase
            angle[0] += step * Mth.DEG_TO_RAD;
            // At angle 0, sin gives 0 and cos gives 1, so the first position is z 7.5, where the
            // pig spawned. As the angle grows the pig swings toward +X.
            pig.snapTo(centre.x + 3.0 * Math.sin(angle[0]), centre.y,
                    centre.z + 3.0 * Math.cos(angle[0]), 0.0F, 0.0F);
            // The seed count taken at tick 200 is the fast phase's total, and it must still be 0.
            if (tick[0] == 200) {
                fastPhaseSeeds[0] = gorse.getSeedsFired();
            }
        });
        helper.runAtTickTime(430L, () -> {
            helper.assertValueEqual(
                    fastPhaseSeeds[0],
                    0,
                    "circled at twice its turning speed, it never gets a shot");
            // The slow phase runs 230 ticks at 1° a tick, slower than the crown can turn.
            helper.assertTrue(
                    gorse.getSeedsFired() > 0,
                    "circled slowly, it tracks and cracks a pod");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /**
     * Behind cover it neither targets nor shoots; in the open it finds the pig and shoots; behind
     * cover again it shoots no more and within 3 s forgets the pig.
     */
    private static void coverEscape(GameTestHelper helper) {
        // No target is set here, so the gorse must find the pig on its own. A stone wall stands
        // from tick 0 to 120, is gone from 120 to 250, and stands again until the check at 325, 75
        // ticks later.
        CannonGorse gorse = gorse(helper, 4, 1);
        Pig pig = sturdyPig(helper, 4.5, 7.5);
        wall(helper, Blocks.STONE);
        int[] seedsAtCover = {-1};
        helper.runAtTickTime(120L, () -> {
            helper.assertValueEqual(gorse.getSeedsFired(), 0, "no line of sight, no shot");
            helper.assertTrue(gorse.getTarget() == null, "and no target");
            wall(helper, Blocks.AIR);
        });
        helper.runAtTickTime(250L, () -> {
            helper.assertTrue(gorse.getSeedsFired() > 0, "in the open it finds the pig and shoots");
            helper.assertTrue(gorse.getTarget() == pig, "the pig is its target");
            // This is the seed count when the wall goes back up; any rise after it fails the next
            // check.
            seedsAtCover[0] = gorse.getSeedsFired();
            wall(helper, Blocks.STONE); // behind the wall again
        });
        // This check runs 75 ticks after the wall returns, more than the 3 seconds (60 ticks)
        // within which the target must be dropped.
        helper.runAtTickTime(325L, () -> {
            helper.assertValueEqual(
                    gorse.getSeedsFired(),
                    seedsAtCover[0],
                    "behind cover again, not one more seed");
            helper.assertTrue(
                    gorse.getTarget() == null,
                    "and 3 s out of sight it has forgotten the pig");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /**
     * Fills x 1 to 7, y 1 to 4 at z 4 with the given block. That row lies between gorses placed at
     * z 1 and their pigs at z 7.5, and passing AIR removes the wall.
     */
    private static void wall(GameTestHelper helper, Block block) {
        for (int x = 1; x <= 7; x++) {
            for (int y = 1; y <= 4; y++) {
                helper.setBlock(new BlockPos(x, y, 4), block);
            }
        }
    }

    /** Beyond the skeleton's 16-block follow range, prey in plain sight is safe. */
    private static void distanceEscape(GameTestHelper helper) {
        // The gorse sits at z 0 and the pig at z 17.5, about 17 blocks away, one block beyond the
        // 16 that range() must return.
        CannonGorse gorse = gorse(helper, 4, 0);
        // Open a gap at z = 9 so the pig stays in sight.
        for (int x = 2; x <= 6; x++) {
            for (int y = 1; y <= 4; y++) {
                helper.setBlock(new BlockPos(x, y, 9), Blocks.AIR);
            }
        }
        Pig pig = sturdyPig(helper, 4.5, 17.5); // beyond the skeleton's 16-block follow range
        helper.assertValueEqual(
                gorse.range(),
                16.0,
                "the skeleton's follow range");
        // At tick 100 the pig is alive, valid prey and in sight, so only distance can account for
        // there being no shot and no target. The pig is then moved to z 12.5, 12 blocks away.
        helper.runAtTickTime(100L, () -> {
            helper.assertTrue(
                    pig.isAlive() && gorse.isValidPrey(pig) && gorse.hasLineOfSight(pig),
                    "the pig is prey in plain sight");
            helper.assertValueEqual(
                    gorse.getSeedsFired(),
                    0,
                    "17 blocks away is out of range");
            helper.assertTrue(gorse.getTarget() == null, "and not even a target");
            Vec3 near = helper.absoluteVec(new Vec3(4.5, 1.0, 12.5)); // 12 blocks away
            pig.snapTo(near.x, near.y, near.z, 0.0F, 0.0F);
        });
        // That leaves 150 more ticks for the gorse to find the pig, turn and finish a swell.
        helper.runAtTickTime(250L, () -> {
            helper.assertTrue(gorse.getSeedsFired() > 0, "12 blocks away it shoots");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    // =============================================================================================
    // Fire
    // =============================================================================================

    /** Set alight while a pod swells: no seed leaves, and the pods must regrow. */
    private static void fireStops(GameTestHelper helper) {
        // The gorse is set alight at tick 10 for 8 seconds (160 ticks), so it is still burning at
        // tick 140; the test puts the fire out by hand there rather than waiting.
        CannonGorse gorse = gorse(helper, 4, 1);
        Pig pig = sturdyPig(helper, 4.5, 7.5);
        gorse.setTarget(pig);
        boolean[] sawTell = {false};
        helper.runAtTickTime(10L, () -> {
            // The state is read before igniting, so the assertion at tick 140 can confirm the fire
            // caught mid-swell.
            sawTell[0] = gorse.getPlantState() == RootedPlant.State.TELL; // first pod swelling
            gorse.igniteForSeconds(8.0F);
        });
        helper.runAtTickTime(140L, () -> {
            helper.assertTrue(sawTell[0], "the first pod was swelling when the fire caught");
            helper.assertTrue(gorse.isOnFire(), "still burning");
            helper.assertValueEqual(gorse.getSeedsFired(), 0, "a burning gorse throws nothing");
            // RECOVERING after the fire shows the swelling pod was lost and the reload began
            // without any seed leaving.
            helper.assertValueEqual(
                    gorse.getPlantState(),
                    RootedPlant.State.RECOVERING,
                    "its pods are lost: it reloads");
            gorse.clearFire();
        });
        // The check comes 170 ticks after the fire is put out, enough for the reload and a new
        // swell.
        helper.runAtTickTime(310L, () -> {
            helper.assertTrue(
                    gorse.getSeedsFired() > 0,
                    "the fire out and the pods regrown, it shoots again");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    // =============================================================================================
    // What it hits
    // =============================================================================================

    /**
     * A cow in the line of fire takes a skeleton arrow's damage, as arrow damage credited to the
     * gorse, with no status effects; nothing is left stuck in it or lying about.
     */
    private static void hitsLikeArrow(GameTestHelper helper) {
        // The cow is not set as the target, so the gorse must find it on its own. Its health is
        // sampled every tick, and each drop is logged as one hit together with the damage source
        // at that tick.
        ServerLevel level = helper.getLevel();
        CannonGorse gorse = gorse(helper, 4, 1);
        // Kept still, so it stays in the line of fire.
        Cow cow = helper.spawn(EntityType.COW, new Vec3(4.5, 1.0, 6.5));
        cow.setNoAi(true);
        // Health enough to take every hit.
        cow.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0);
        cow.setHealth(200.0F);
        // Each hit, recorded the tick it lands.
        List<Float> hits = new ArrayList<>();
        // health holds the previous tick's value, and a drop from it counts as one hit. Two hits
        // landing on the same tick would show up as one larger hit.
        float[] health = {cow.getHealth()};
        DamageSource[] source = {null};
        helper.onEachTick(() -> {
            float now = cow.getHealth();
            if (now < health[0]) {
                hits.add(health[0] - now);
                source[0] = cow.getLastDamageSource();
            }
            health[0] = now;
        });
        // Each hit may be from 2 to 6, a margin around the 3 to 5 named in the message. source
        // keeps only the last hit's damage source, so only that hit's type and credit are checked.
        helper.runAtTickTime(250L, () -> {
            helper.assertTrue(
                    gorse.getTarget() == cow,
                    "it found the cow on its own");
            helper.assertTrue(
                    hits.size() >= 2,
                    "the cow was hit, volley after volley: " + hits);
            for (float hit : hits) {
                helper.assertTrue(
                        hit >= 2.0F && hit <= 6.0F,
                        "a skeleton arrow's damage at 5 blocks (3-5), got " + hits);
            }
            DamageSource lastSource = source[0];
            helper.assertTrue(
                    lastSource != null && lastSource.is(DamageTypes.ARROW),
                    "the arrow damage type");
            helper.assertTrue(
                    lastSource.is(DamageTypeTags.IS_PROJECTILE)
                            && !lastSource.is(DamageTypeTags.BYPASSES_SHIELD),
                    "a projectile a shield blocks");
            helper.assertTrue(lastSource.getEntity() == gorse, "credited to the gorse");
            helper.assertValueEqual(cow.getArrowCount(), 0, "no seed left stuck in it");
            helper.assertValueEqual(cow.getActiveEffects().size(), 0, "no status effects");
            helper.assertTrue(
                    level.getEntitiesOfClass(ItemEntity.class, helper.getBoundsWithPadding())
                            .isEmpty(),
                    "seeds shatter: nothing to pick up");
            // Any seed still in the area with almost no velocity (squared speed under 1e-6) would
            // be one lying where it landed.
            helper.assertTrue(
                    level.getEntitiesOfClass(CannonGorseSeed.class,
                                    helper.getBoundsWithPadding(),
                                    s -> s.getDeltaMovement().lengthSqr() < 1.0E-6)
                            .isEmpty(),
                    "and none lies stuck in the ground as an arrow would");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /**
     * Survival players, tame wolves and livestock are prey; creative players, monsters, other
     * plants, armor stands and fish are not, and in Peaceful it never hurts players.
     */
    private static void whoItShoots(GameTestHelper helper) {
        // isValidPrey and canHitEntity are asserted at once on the spawned entities and the mock
        // players. The wolf, sheep and cod are then discarded, leaving only the creeper, the other
        // gorse and the armor stand in front for the check at tick 100.
        CannonGorse gorse = gorse(helper, 4, 1);
        Creeper creeper = WildsTestKit.still(helper, EntityType.CREEPER, 4, 6);
        CannonGorse other = WildsTestKit.still(
                helper,
                CannonGorseModule.TYPE.get(),
                2,
                6);
        ArmorStand stand = helper.spawn(EntityType.ARMOR_STAND, new BlockPos(6, 1, 6));
        Wolf wolf = WildsTestKit.still(helper, EntityType.WOLF, 7, 8);
        wolf.setTame(true, false);
        Player survival = helper.makeMockPlayer(GameType.SURVIVAL);
        Player creative = helper.makeMockPlayer(GameType.CREATIVE);
        helper.assertTrue(gorse.isValidPrey(survival), "a survival player is prey");
        helper.assertTrue(gorse.isValidPrey(wolf), "a tame wolf is prey");
        Sheep sheep = WildsTestKit.still(helper, EntityType.SHEEP, 0, 8);
        Cod cod = WildsTestKit.still(helper, EntityType.COD, 8, 8);
        helper.assertTrue(gorse.isValidPrey(sheep), "livestock is prey");
        helper.assertFalse(gorse.isValidPrey(creative), "never a creative player");
        helper.assertFalse(gorse.isValidPrey(creeper), "monsters are its kind");
        helper.assertFalse(gorse.isValidPrey(other), "never another plant");
        helper.assertFalse(gorse.isValidPrey(stand), "never an armor stand");
        helper.assertFalse(gorse.isValidPrey(cod), "never a fish");
        // mayHurt is static and is checked with the survival player on both Normal and Peaceful.
        helper.assertTrue(
                RootedPlant.mayHurt(survival, Difficulty.NORMAL)
                        && !RootedPlant.mayHurt(survival, Difficulty.PEACEFUL),
                "in Peaceful it never hurts players");
        // A seed in flight hits what its plant may shoot and passes by a player it may not.
        CannonGorseSeed stray = new CannonGorseSeed(helper.getLevel(),
                gorse,
                gorse.position(),
                new ItemStack(CannonGorseModule.SEEDS.get()));
        // The stray seed is built with the gorse as its owner but never spawned. Only its
        // canHitEntity rule is used, and it is discarded afterwards.
        helper.assertTrue(
                stray.canHitEntity(survival) && stray.canHitEntity(sheep),
                "a seed hits a survival player or livestock in its way");
        helper.assertFalse(
                stray.canHitEntity(creative),
                "a stray seed passes by a player its plant may not take");
        stray.discard();
        wolf.discard();
        sheep.discard();
        cod.discard();
        helper.runAtTickTime(100L, () -> {
            helper.assertValueEqual(
                    gorse.getSeedsFired(),
                    0,
                    "with only a creeper, a plant and a stand in front, it holds fire");
            helper.assertTrue(gorse.getTarget() == null, "and picks no target");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    // =============================================================================================
    // Sleep
    // =============================================================================================

    /** With no player near it sleeps: dormant, no target, no shot. */
    private static void sleeps(GameTestHelper helper) {
        // Spawned directly rather than through gorse(), so setForcedAwake is never called and only
        // the no-player rule decides. The pig in front at z 6.5 still draws no target.
        CannonGorse gorse =
                helper.spawn(CannonGorseModule.TYPE.get(), new BlockPos(4, 1, 1));
        gorse.setYHeadRot(0.0F);
        sturdyPig(helper, 4.5, 6.5);
        helper.runAtTickTime(100L, () -> {
            helper.assertFalse(gorse.isAwake(), "no player near");
            helper.assertValueEqual(gorse.getSeedsFired(), 0, "it sleeps");
            helper.assertTrue(gorse.getTarget() == null, "and doesn't even look for prey");
            helper.assertValueEqual(gorse.getPlantState(), RootedPlant.State.DORMANT, "dormant");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    // =============================================================================================
    // The drops
    // =============================================================================================

    /** A seed is slung like a sling stone; a sprig burns like a stick and crushes like a bone. */
    private static void dropJobs(GameTestHelper helper) {
        // Checks the two drop items against the items whose jobs they copy: the seeds against the
        // sling stone and the sling, and the sprig against stick fuel and bone-meal crafting.
        ServerLevel level = helper.getLevel();
        ItemStack seeds = new ItemStack(CannonGorseModule.SEEDS.get());
        ItemStack stone = new ItemStack(ModItems.SLING_STONE.get());
        helper.assertTrue(seeds.is(ModGear.SLING_AMMO), "in #primitivecraft:sling_ammo");
        helper.assertTrue(
                ModItems.SLING.get().getAllSupportedProjectiles().test(seeds),
                "the sling takes it");
        // The casts require both items to be SlingShotItem; any other item class throws
        // ClassCastException and fails the test.
        helper.assertValueEqual(
                ((SlingShotItem) seeds.getItem()).kind(),
                ((SlingShotItem) stone.getItem()).kind(),
                "a sling stone's kind of shot");
        helper.assertValueEqual(
                seeds.getMaxStackSize(),
                stone.getMaxStackSize(),
                "stacks like sling stones");
        Player slinger = helper.makeMockPlayer(GameType.SURVIVAL);
        // A mock survival player slings the seeds with a sling stack. The resulting projectile is
        // checked for its kind, the item it shows and its base damage.
        AbstractArrow shot = ((SlingShotItem) seeds.getItem()).createArrow(
                level, seeds, slinger, new ItemStack(ModItems.SLING.get()));
        helper.assertTrue(
                shot instanceof SlingStone s
                        && s.kind()
                        == SlingShotItem.Kind.STONE
                        && s.getItem().is(CannonGorseModule.SEEDS.get()),
                "slung, it flies as a sling stone and looks like the seeds");
        // baseDamage reads the saved value, which must equal the STONE kind's declared damage
        // exactly.
        helper.assertValueEqual(
                baseDamage(helper, shot),
                SlingShotItem.Kind.STONE.baseDamage(),
                "a sling stone's damage");
        ItemStack sprig = new ItemStack(CannonGorseModule.SPRIG.get());
        // Both burn times come from the same level fuel table for smelting.
        helper.assertValueEqual(
                sprig.getBurnTime(RecipeType.SMELTING, level.fuelValues()),
                new ItemStack(Items.STICK).getBurnTime(RecipeType.SMELTING, level.fuelValues()),
                "a sprig burns as long as a stick");
        // The sprig's recipe and the bone recipe are each crafted from a single item, and both
        // must give bone meal in the same count.
        ItemStack fromSprig = craft(helper,
                Identifier.fromNamespaceAndPath("primitivecraft", "cannon_gorse_sprig_to_bone_meal"),
                sprig);
        ItemStack fromBone = craft(helper, Identifier.withDefaultNamespace("bone_meal"),
                new ItemStack(Items.BONE));
        helper.assertTrue(
                fromSprig.is(Items.BONE_MEAL)
                        && fromSprig.getCount() == fromBone.getCount()
                        && fromBone.is(Items.BONE_MEAL),
                "a sprig crushes into as much bone meal as a bone: " + fromSprig + " vs "
                        + fromBone);
        helper.succeed();
    }

    /** Crafts one lone item by recipe and says what it makes (empty if nothing). */
    private static ItemStack craft(GameTestHelper helper, Identifier id, ItemStack ingredient) {
        // Builds a 1×1 crafting input holding just the ingredient and looks the recipe up by key.
        // A missing key, a recipe that is not for crafting or one that does not match the grid all
        // give EMPTY, which fails the bone-meal check in dropJobs.
        CraftingInput grid = CraftingInput.of(1, 1, List.of(ingredient));
        return helper.getLevel().getServer().getRecipeManager()
                .byKey(ResourceKey.create(Registries.RECIPE, id))
                .map(h -> {
                    Recipe recipe = h.value();
                    // assemble builds the result stack from the grid, so the count compared is
                    // what the recipe actually yields.
                    return recipe instanceof CraftingRecipe r && r.matches(grid, helper.getLevel())
                            ? r.assemble(grid)
                            : ItemStack.EMPTY;
                })
                .orElse(ItemStack.EMPTY);
    }

    // =============================================================================================
    // Worldgen
    // =============================================================================================

    /** Grows in meadows, birch forests and windswept hills, never in the desert. */
    private static void worldgen(GameTestHelper helper) {
        // Looks up the placed feature by key and throws if it is not registered. For each biome it
        // reads the features in the vegetal decoration step, found by that step's ordinal, and
        // checks whether any entry has the feature's key. Meadow, birch forest and windswept hills
        // must contain it, and the desert must not.
        RegistryAccess access = helper.getLevel().registryAccess();
        Holder<PlacedFeature> feature = access.lookupOrThrow(Registries.PLACED_FEATURE)
                .getOrThrow(ResourceKey.create(Registries.PLACED_FEATURE,
                        Identifier.fromNamespaceAndPath("primitivecraft", "cannon_gorse")));
        for (ResourceKey<Biome> biome : List.of(
                Biomes.MEADOW,
                Biomes.BIRCH_FOREST,
                Biomes.WINDSWEPT_HILLS,
                Biomes.DESERT)) {
            HolderSet<PlacedFeature> vegetal = access.lookupOrThrow(Registries.BIOME)
                    .getOrThrow(biome)
                    .value()
                    .getGenerationSettings()
                    .features()
                    .get(GenerationStep.Decoration.VEGETAL_DECORATION.ordinal());
            boolean grows = vegetal.stream().anyMatch(f -> f.is(feature.unwrapKey().orElseThrow()));
            helper.assertValueEqual(
                    grows,
                    biome != Biomes.DESERT,
                    "cannon gorse in " + biome.identifier());
        }
        helper.succeed();
    }

    /**
     * The class holds only static tests and helpers; the private constructor keeps it from being
     * instantiated.
     */
    private CannonGorseGameTests() {}
}
