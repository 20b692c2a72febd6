/*
 * Registers and runs the game tests for the Dewlash, a rooted plant that lashes, reels in, glues
 * and bites nearby creatures. bootstrap adds each test to the shared TESTS set, and registerTests
 * then hands that set to the NeoForge event, so bootstrap is called first. The static checks
 * compare the plant's type, attributes, loot and interval with the vanilla spider. The behaviour
 * tests spawn a plant with dewlash and a prey with prey, record what they see each tick into
 * one-element arrays, and then hand their assertions to WildsTestKit.passWhen. The worldgen test
 * reads biome feature lists from the level's registries.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.plant.Dewlash;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.item.wild.DewlashSeedsItem;
import com.weltatix.primitivecraft.registry.ModTags;
import com.weltatix.primitivecraft.registry.wild.DewlashModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class DewlashGameTests {

    /**
     * The one instance shared by every test: bootstrap fills it and registerTests passes it on.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_dewlash");
    /**
     * Padding passed to TESTS.add for the tests where the plant actually hunts; the static checks
     * and the worldgen check pass 0 instead.
     */
    private static final int PAD = 24;

    private DewlashGameTests() {}

    public static void bootstrap() {
        // Each add call takes a name, a number, a padding and the test method; the number grows
        // with how long a test waits, up to 560 for hitSnapsLeaf, which waits out a 400-tick
        // regrowth.
        TESTS.add("dewlash_smoke", 20, 0, DewlashGameTests::smoke);
        TESTS.add("dewlash_is_spider", 20, 0, DewlashGameTests::isSpider);
        TESTS.add("dewlash_loot_is_spiders", 20, 0, DewlashGameTests::loot);

        TESTS.add("dewlash_tell_lash_reel_glue", 120, PAD, DewlashGameTests::lashReelGlue);
        TESTS.add("dewlash_reel_speed", 120, PAD, DewlashGameTests::reelSpeed);
        TESTS.add("dewlash_reel_resisted_still_wins", 200, PAD, DewlashGameTests::reelResisted);
        TESTS.add("dewlash_glued_bite_is_spiders", 160, PAD, DewlashGameTests::gluedBite);
        TESTS.add("dewlash_hit_snaps_leaf_regrows", 560, PAD, DewlashGameTests::hitSnapsLeaf);
        TESTS.add("dewlash_glued_break_free", 120, PAD, DewlashGameTests::gluedBreakFree);
        TESTS.add("dewlash_fire_frees", 120, PAD, DewlashGameTests::fireFrees);
        TESTS.add("dewlash_cover_hides", 160, PAD, DewlashGameTests::cover);
        TESTS.add("dewlash_water_shelters", 160, PAD, DewlashGameTests::waterShelters);
        TESTS.add("dewlash_who_it_notices", 20, PAD, DewlashGameTests::whoItNotices);
        TESTS.add("dewlash_planter_spared", 20, PAD, DewlashGameTests::planterSpared);
        TESTS.add("dewlash_sated_after_a_meal", 260, PAD, DewlashGameTests::sated);

        TESTS.add("dewlash_worldgen", 20, 0, DewlashGameTests::worldgen);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * GameTestHelper.spawn with a BlockPos puts the entity at that block's bottom centre, so block
     * (4, 4) places the plant at (4.5, 1, 4.5) relative to the test. All three rotations are
     * zeroed so every test starts with the plant facing the same way.
     */
    private static Dewlash dewlash(GameTestHelper helper, int x, int z) {
        Dewlash plant = helper.spawn(DewlashModule.TYPE.get(), new BlockPos(x, 1, z));
        plant.setYRot(0.0F);
        plant.setYBodyRot(0.0F);
        plant.setYHeadRot(0.0F);
        plant.setForcedAwake(true);
        return plant;
    }

    /** A prey clear of every AI goal, so each test drives it itself. */
    private static <T extends Mob> T prey(GameTestHelper helper, EntityType<T> type, double x, double z) {
        T mob = helper.spawn(type, new Vec3(x, 1.0, z));
        // With every goal and target removed, the prey moves only when a test drives it itself, as
        // reelResisted does through the move control.
        mob.goalSelector.removeAllGoals(g -> true);
        mob.targetSelector.removeAllGoals(g -> true);
        return mob;
    }

    /**
     * Horizontal distance from the plant's anchorPoint, ignoring height; a mob 3 blocks off in x
     * and 4 in z gives sqrt(9 + 16) = 5.
     */
    private static double toCentre(Dewlash plant, Mob mob) {
        net.minecraft.world.phys.Vec3 c = plant.anchorPoint();
        double dx = c.x - mob.getX();
        double dz = c.z - mob.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Whether the plant may attack players: never in Peaceful, otherwise as the config says.
     * Player assertions are checked for consistency with this.
     */
    private static boolean playersAreFair(GameTestHelper helper) {
        // Tests compare player results with this value instead of a fixed true, so they pass under
        // any difficulty and config.
        return helper.getLevel().getDifficulty() != Difficulty.PEACEFUL
                && WildsConfig.plantsAttackPlayers();
    }

    /**
     * The interval the vanilla spider's melee goal bites at. Asserts that the spider's goal
     * doesn't override {@code getAttackInterval()}, then reads the interval through a probe
     * subclass, since the getter is protected.
     */
    private static int spiderMeleeInterval(GameTestHelper helper, Spider spider) {
        // Takes the first MeleeAttackGoal among the spider's registered goals, or null if there is
        // none.
        net.minecraft.world.entity.ai.goal.Goal melee = spider.goalSelector.getAvailableGoals().stream()
                .map(net.minecraft.world.entity.ai.goal.WrappedGoal::getGoal)
                .filter(MeleeAttackGoal.class::isInstance)
                .findFirst()
                .orElse(null);
        // assertTrue throws when it fails, so melee is never dereferenced while null.
        helper.assertTrue(melee != null, "the spider bites with a melee attack goal");
        boolean overridden = false;
        // Walks from the goal's runtime class up to MeleeAttackGoal and checks each level's
        // declared methods. If the goal is a plain MeleeAttackGoal, the loop body never runs and
        // overridden stays false.
        for (Class<?> c = melee.getClass(); c != MeleeAttackGoal.class; c = c.getSuperclass()) {
            overridden |= Arrays.stream(c.getDeclaredMethods())
                    .anyMatch(m -> m.getName().equals("getAttackInterval"));
        }
        helper.assertTrue(!overridden, "the spider's melee goal keeps MeleeAttackGoal's interval");

        // The probe is a fresh goal on the same spider. Since no class in the chain overrides the
        // getter, its interval equals the spider goal's interval.
        var probe = new MeleeAttackGoal(spider, 1.0, true) {
            int interval() {
                return this.getAttackInterval();
            }
        };
        return probe.interval();
    }

    /** Spawns, has attributes, its category, an egg, and is a rooted plant. */
    private static void smoke(GameTestHelper helper) {
        // Spawned through WildsTestKit.still at (4, 4).
        Dewlash dewlash = WildsTestKit.still(helper, DewlashModule.TYPE.get(), 4, 4);
        helper.assertTrue(dewlash.isAlive(), "spawns");
        helper.assertTrue(DefaultAttributes.hasSupplier(DewlashModule.TYPE.get()), "has attributes");
        helper.assertValueEqual(DewlashModule.TYPE.get().getCategory(), Dewlash.CATEGORY, "category");
        helper.assertTrue(SpawnEggItem.spawnsEntity(
                new ItemStack(DewlashModule.SPAWN_EGG.get()), DewlashModule.TYPE.get()),
                "the egg spawns it");
        // Spawn, attribute supplier, category, spawn egg and type are each checked in turn, and
        // the test fails at the first one that does not hold.
        helper.assertTrue(dewlash instanceof RootedPlant, "a rooted plant");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The dewlash matches the vanilla spider, with one difference: it stays in Peaceful.
     * Attributes, shape, category, tracking range, experience, bite damage and bite interval
     * are asserted against {@code EntityType.SPIDER}.
     */
    private static void isSpider(GameTestHelper helper) {
        EntityType<Dewlash> type = DewlashModule.TYPE.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.SPIDER);
        WildsTestKit.assertSameShape(helper, type, EntityType.SPIDER);

        helper.assertValueEqual(type.getCategory(), EntityType.SPIDER.getCategory(), "the spider's category");
        helper.assertValueEqual(type.clientTrackingRange(), EntityType.SPIDER.clientTrackingRange(),
                "the spider's tracking range");
        // Both halves must hold: the dewlash is allowed in Peaceful, and the vanilla spider is
        // not.
        helper.assertTrue(type.isAllowedInPeaceful() && !EntityType.SPIDER.isAllowedInPeaceful(),
                "the one difference: a plant stays in Peaceful as scenery (it never hurts players there)");

        Dewlash plant = WildsTestKit.still(helper, type, 2, 2);
        Spider spider = WildsTestKit.still(helper, EntityType.SPIDER, 6, 6);
        // Both rewards are read with a null attacker, so they are compared on equal terms.
        helper.assertValueEqual(plant.getExperienceReward(helper.getLevel(), null),
                spider.getExperienceReward(helper.getLevel(), null), "the spider's experience");
        // rungDamage is compared with the spider's default ATTACK_DAMAGE base value, not with the
        // plant's own attribute.
        helper.assertValueEqual((double) plant.rungDamage(),
                DefaultAttributes.getSupplier(EntityType.SPIDER).getBaseValue(Attributes.ATTACK_DAMAGE),
                "the bite is the spider's attack damage");
        // The literal 20 pins the vanilla interval that the probe reads, and gluedBite then checks
        // that the plant bites at that same interval.
        helper.assertValueEqual(20, spiderMeleeInterval(helper, spider), "bitten at the spider's melee rate");

        // Vanilla passes a squared distance to removeWhenFarAway, so 10000.0 means a player 100
        // blocks away.
        helper.assertTrue(!plant.removeWhenFarAway(10000.0), "never despawns (a rooted plant)");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * It drops the spider's loot, with glue standing in for string and seeds for the spider
     * eye; glue and seeds also bind and stack like what they stand in for.
     */
    private static void loot(GameTestHelper helper) {
        // The map swaps glue in for string and seeds in for the spider eye before the two loot
        // outputs are compared.
        WildsTestKit.assertSameLoot(helper, DewlashModule.TYPE.get(), EntityType.SPIDER,
                Map.of(DewlashModule.GLUE.get(), Items.STRING, DewlashModule.SEEDS.get(), Items.SPIDER_EYE));
        ItemStack glue = new ItemStack(DewlashModule.GLUE.get());
        // Both halves are asserted, so the test also fails if string itself stops being in the
        // bindings tag.
        helper.assertTrue(glue.is(ModTags.BINDINGS) && new ItemStack(Items.STRING).is(ModTags.BINDINGS),
                "sundew glue binds tools, like string");
        helper.assertValueEqual(glue.getMaxStackSize(), new ItemStack(Items.STRING).getMaxStackSize(),
                "glue stacks like string");
        helper.assertValueEqual(new ItemStack(DewlashModule.SEEDS.get()).getMaxStackSize(),
                new ItemStack(Items.SPIDER_EYE).getMaxStackSize(), "seeds stack like the spider eye");
        helper.succeed();
    }

    // -------------------------------------------------------------------------------------
    // The lash sequence and the spider-pace bite
    // -------------------------------------------------------------------------------------

    /** TELL for 16 ticks, aimed with the leaf nearest the prey, then STRIKE: the prey is
     *  reeled in and glued at the centre without any status effect. */
    private static void lashReelGlue(GameTestHelper helper) {
        Dewlash plant = dewlash(helper, 4, 4);
        // The pig stands at (4.5, 0.5), 4 blocks along z from the plant's spawn point at (4.5,
        // 4.5).
        Pig pig = prey(helper, EntityType.PIG, 4.5, 0.5);

        // The lambdas can only capture effectively final locals, so mutable state lives in
        // one-element arrays, and -1 marks "not seen yet".
        long[] tell = {-1};
        long[] strike = {-1};
        boolean[] reeled = {false};
        helper.onEachTick(() -> {
            long now = helper.getTick();
            // Only the first TELL tick is recorded, and the aim is checked on that same tick.
            if (tell[0] < 0 && plant.getPlantState() == RootedPlant.State.TELL) {
                tell[0] = now;
                helper.assertTrue(plant.getPrey() == pig, "the tell is aimed at the pig");
                helper.assertValueEqual(plant.getActiveLeaf(), plant.nearestLeaf(pig),
                        "the leaf nearest the pig rears");
            }
            // Likewise only the first STRIKE tick is kept, so a later lash cannot move it.
            if (strike[0] < 0 && plant.getPlantState() == RootedPlant.State.STRIKE) strike[0] = now;
            // Checked every tick, so a short reel is not missed.
            reeled[0] |= plant.isReeling(pig);
        });

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(plant.isHolding(pig) && RootedPlant.isHeld(pig), "glued at the centre");
            // The gap must be exactly 16 ticks; for example, a tell at tick 30 needs a strike at
            // tick 46.
            helper.assertTrue(tell[0] >= 0 && strike[0] - tell[0] == 16,
                    "the tell lasts 16 ticks before the lash (tell " + tell[0] + ", strike " + strike[0] + ")");
            helper.assertTrue(reeled[0], "it was reeled in by the strand first");
            // 0.8 blocks of horizontal distance from anchorPoint counts as "at the centre".
            helper.assertTrue(toCentre(plant, pig) < 0.8, "the pig sits at the centre");
            helper.assertTrue(pig.getActiveEffects().isEmpty(), "held without any status effect");
        });
    }

    /** The reel pulls the prey in at 0.16 blocks per tick. */
    private static void reelSpeed(GameTestHelper helper) {
        Dewlash plant = dewlash(helper, 4, 4);
        Pig pig = prey(helper, EntityType.PIG, 4.5, 0.5);
        long[] start = {-1};
        double[] at = {-1, -1};
        helper.onEachTick(() -> {
            // Nothing is measured until the reel begins, so start is the first tick on which
            // isReeling is true.
            if (!plant.isReeling(pig)) return;
            long now = helper.getTick();
            if (start[0] < 0) start[0] = now;
            // Distances are sampled 4 and 14 ticks into the reel, which leaves 10 ticks between
            // them. For example, 3.2 then 1.6 gives (3.2 - 1.6) / 10 = 0.16.
            if (now - start[0] == 4) at[0] = toCentre(plant, pig);
            else if (now - start[0] == 14) at[1] = toCentre(plant, pig);
        });
        WildsTestKit.passWhen(helper, () -> {
            // If the reel ends before its 14th tick, at[1] stays -1 and this assertion fails.
            helper.assertTrue(at[0] > 0 && at[1] > 0, "measured the reel");
            double rate = (at[0] - at[1]) / 10.0;
            // Any rate from 0.13 to 0.19 blocks per tick passes.
            helper.assertTrue(Math.abs(rate - 0.16) < 0.03,
                    "reels at 0.16 b/t (measured " + rate + ")");
        });
    }

    /**
     * A pig pulling away only slows the reel: it still ends glued, later than an unresisted
     * reel would take.
     */
    private static void reelResisted(GameTestHelper helper) {
        Dewlash plant = dewlash(helper, 4, 4);
        // The pig starts 4 blocks along z from the plant, on the side where z is smaller.
        Pig pig = prey(helper, EntityType.PIG, 4.5, 0.5);
        long[] start = {-1};
        long[] glued = {-1};
        helper.onEachTick(() -> {
            if (plant.isReeling(pig)) {
                if (start[0] < 0) start[0] = helper.getTick();
                // Re-set every tick so the pig keeps pulling away from the plant.
                pig.getMoveControl().setWantedPosition(pig.getX(), pig.getY(), pig.getZ() - 4.0, 1.25);
            }
            // The glue tick is kept only once, so holding on later ticks does not move it.
            if (glued[0] < 0 && plant.isHolding(pig)) glued[0] = helper.getTick();
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(glued[0] > 0, "the reel wins: the pig is glued");
            // Compared against the ticks an unresisted reel takes.
            long took = glued[0] - start[0];
            double free = 20.625;
            // took must exceed 20.625 * 1.4 = 28.875, so the glue must take at least 29 ticks
            // after the reel starts.
            helper.assertTrue(took > free * 1.4,
                    "pulling against it slowed the reel (" + took + " ticks, " + Math.round(free) + " unresisted)");
        });
    }

    /** Glued: bitten at the spider's melee interval for the spider's attack damage, with no
     *  movement and no jump. */
    private static void gluedBite(GameTestHelper helper) {
        Dewlash plant = dewlash(helper, 4, 4);
        // This pig stands 2 blocks from the plant's spawn point, closer than in the reel tests.
        Pig pig = prey(helper, EntityType.PIG, 4.5, 2.5);
        // A vanilla spider to read the expected interval from.
        Spider vanishing = EntityType.SPIDER.create(helper.getLevel(),
                net.minecraft.world.entity.EntitySpawnReason.LOAD);
        helper.assertTrue(vanishing != null, "a spider to compare with");
        int interval = spiderMeleeInterval(helper, vanishing);
        // The expected bite comes from the spider's default attributes, independent of anything
        // the plant reports.
        double bite = DefaultAttributes.getSupplier(EntityType.SPIDER)
                .getBaseValue(Attributes.ATTACK_DAMAGE);

        long[] glued = {-1};
        float[] last = {0f};
        List<Long> biteTicks = new ArrayList<>();
        List<Float> biteDamage = new ArrayList<>();
        helper.onEachTick(() -> {
            // Until the glue tick, the lambda only watches for it, and takes the pig's health then
            // as the baseline. After that, every drop in health is logged as a bite with its tick
            // and its amount, and the baseline moves down.
            if (glued[0] < 0) {
                if (plant.isHolding(pig)) {
                    glued[0] = helper.getTick();
                    last[0] = pig.getHealth();
                }
                return;
            }
            if (pig.getHealth() < last[0]) {
                biteTicks.add(helper.getTick());
                biteDamage.add(last[0] - pig.getHealth());
                last[0] = pig.getHealth();
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(glued[0] > 0 && biteTicks.size() >= 2, "glued and bitten twice");
            // Two consecutive bites, separated by the spider's interval.
            helper.assertValueEqual(biteTicks.get(1) - biteTicks.get(0), (long) interval,
                    "the bites come at the spider's melee interval");
            // ...the first within one interval of the glue...
            helper.assertTrue(biteTicks.get(0) - glued[0] <= interval,
                    "the first bite within one interval of the glue");
            // ...and each for the spider's attack damage.
            helper.assertValueEqual((double) biteDamage.get(0), bite, "first bite: the spider's attack damage");
            helper.assertValueEqual((double) biteDamage.get(1), bite, "second bite: the spider's attack damage");
            helper.assertTrue(RootedPlant.isHeld(pig), "still glued");
            // MOVEMENT_SPEED and JUMP_STRENGTH are read as full attribute values, so this checks
            // what the glue does to them; gluedBreakFree checks that speed returns to its base.
            helper.assertValueEqual(pig.getAttributeValue(Attributes.MOVEMENT_SPEED), 0.0, "glued: no movement");
            helper.assertValueEqual(pig.getAttributeValue(Attributes.JUMP_STRENGTH), 0.0, "glued: no jump");
        });
    }

    /** A hit snaps the reeling leaf, drops the strand and starts the 400-tick regrowth; the
     *  next lash comes from another leaf. */
    private static void hitSnapsLeaf(GameTestHelper helper) {
        Dewlash plant = dewlash(helper, 4, 4);
        // The pig starts 4 blocks out, so there is a reel to interrupt.
        Pig pig = prey(helper, EntityType.PIG, 4.5, 0.5);
        Player ally = helper.makeMockPlayer(GameType.SURVIVAL);

        int[] snapped = {-1};
        boolean[] otherLeaf = {false};
        helper.onEachTick(() -> {
            // Runs once, on the first reeling tick, and all of its checks follow the 1.0
            // player-attack hit on that same tick.
            if (snapped[0] < 0 && plant.isReeling(pig)) {
                int leaf = plant.getActiveLeaf();
                plant.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(ally), 1.0F);
                helper.assertTrue(!plant.isReeling(pig), "one hit: the strand lets go");
                helper.assertTrue(plant.isSnapped(leaf) && plant.snappedCount() == 1, "the holding leaf snapped");
                // Anything above 395 passes, so the countdown need not read exactly 400 right
                // after the hit.
                helper.assertTrue(plant.regrowTicksLeft(leaf) > 395, "it regrows in 400 ticks");
                helper.assertValueEqual(plant.getPlantState(), RootedPlant.State.RECOVERING,
                        "the plant recoils");
                snapped[0] = leaf;
            } else if (snapped[0] >= 0 && !otherLeaf[0] && plant.getPlantState() == RootedPlant.State.TELL) {
                // The next tell after the snap must come from a different leaf.
                helper.assertTrue(plant.getActiveLeaf() != snapped[0], "a snapped leaf can't lash: another one does");
                otherLeaf[0] = true;
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(snapped[0] >= 0 && otherLeaf[0], "snapped, then lashed with another leaf");
            // The same leaf must be unsnapped again and the count back to 0, which means the full
            // regrowth has to pass inside the test's budget.
            helper.assertTrue(!plant.isSnapped(snapped[0]) && plant.snappedCount() == 0,
                    "the snapped leaf has regrown");
        });
    }

    /** One 2-damage hit doesn't free a glued pig; a second one does and snaps the leaf. */
    private static void gluedBreakFree(GameTestHelper helper) {
        Dewlash plant = dewlash(helper, 4, 4);
        // This pig starts 2 blocks out, as in gluedBite.
        Pig pig = prey(helper, EntityType.PIG, 4.5, 2.5);
        Player ally = helper.makeMockPlayer(GameType.SURVIVAL);
        boolean[] freed = {false};

        helper.onEachTick(() -> {
            // freed is set after the second hit, so both hits land on the first tick the pig is
            // glued, and only then.
            if (!freed[0] && plant.isHolding(pig)) {
                plant.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(ally), 2.0F);
                // Asserted between the hits, so 2 damage alone must leave the pig held.
                helper.assertTrue(plant.isHolding(pig), "2 damage is not enough to tear free");
                // Cleared so the second hit isn't absorbed by the first one's invulnerability.
                plant.invulnerableTime = 0;
                plant.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(ally), 2.0F);
                freed[0] = true;
            }
        });

        WildsTestKit.passWhen(helper, () -> {
            // The two hits add up to 4 damage in total.
            helper.assertTrue(freed[0] && !plant.isHolding(pig) && !RootedPlant.isHeld(pig),
                    "4 damage tears the pig free");
            helper.assertValueEqual(plant.snappedCount(), 1, "the leaf that held it snapped");
            // Free means speed is back at the attribute's base value, not at some fixed number.
            helper.assertValueEqual(pig.getAttributeValue(Attributes.MOVEMENT_SPEED),
                    pig.getAttributeBaseValue(Attributes.MOVEMENT_SPEED), "free to walk");
        });
    }

    /** Set alight while reeling, the plant lets go. */
    private static void fireFrees(GameTestHelper helper) {
        Dewlash plant = dewlash(helper, 4, 4);
        Pig pig = prey(helper, EntityType.PIG, 4.5, 0.5);
        long[] lit = {-1};
        helper.onEachTick(() -> {
            if (lit[0] < 0 && plant.isReeling(pig)) {
                // 4 seconds of fire is 80 ticks, and it is lit once, on the first reeling tick.
                plant.igniteForSeconds(4.0F);
                lit[0] = helper.getTick();
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            // At least 2 ticks must pass after lighting before release is accepted, so letting go
            // cannot be read off the lighting tick itself.
            helper.assertTrue(lit[0] > 0 && helper.getTick() - lit[0] >= 2, "set alight while reeling");
            helper.assertTrue(!plant.isReeling(pig) && !plant.isHolding(pig) && !RootedPlant.isHeld(pig),
                    "burning, it lets go");
        });
    }

    // -------------------------------------------------------------------------------------
    // Cover
    // -------------------------------------------------------------------------------------

    /** Stone between plant and pig: the pig is neither noticed nor lashed; once the wall is
     *  gone, it is lashed. */
    private static void cover(GameTestHelper helper) {
        Dewlash plant = dewlash(helper, 4, 4);
        Pig pig = prey(helper, EntityType.PIG, 4.5, 0.5);
        // The wall runs from x 2 to 6, y 1 to 3, at z 2, between the plant at z 4.5 and the pig at
        // z 0.5: five blocks wide and three tall.
        for (int x = 2; x <= 6; x++) {
            for (int y = 1; y <= 3; y++) helper.setBlock(new BlockPos(x, y, 2), Blocks.STONE);
        }
        // At tick 60 the plant must still be DORMANT and unaware of the pig, and only then is the
        // wall removed.
        helper.runAfterDelay(60, () -> {
            helper.assertValueEqual(plant.getPlantState(), RootedPlant.State.DORMANT,
                    "behind cover the pig is never lashed");
            helper.assertTrue(!plant.notices(pig), "it doesn't notice a hidden pig");
            // Lift the wall.
            for (int x = 2; x <= 6; x++) {
                for (int y = 1; y <= 3; y++) helper.setBlock(new BlockPos(x, y, 2), Blocks.AIR);
            }
        });
        // Checking starts two ticks after the wall comes down, and passes once the pig is the
        // plant's prey.
        helper.runAfterDelay(62, () -> WildsTestKit.passWhen(helper,
            () -> helper.assertTrue(plant.getPrey() == pig, "in the open, it lashes")));
    }

    /**
     * A creature under water is not noticed, even in plain sight; once the water is gone,
     * it is lashed.
     */
    private static void waterShelters(GameTestHelper helper) {
        // A one-block pool walled in by slabs.
        BlockPos pool = new BlockPos(4, 1, 1);
        for (BlockPos rim : new BlockPos[] {pool.west(), pool.east(), pool.north(), pool.south()}) {
            helper.setBlock(rim, Blocks.STONE_SLAB);
        }
        helper.setBlock(pool, Blocks.WATER);
        Pig pig = prey(helper, EntityType.PIG, 4.5, 1.5);
        Dewlash[] plant = {null};
        // The plant is spawned a few ticks after the pool is built.
        helper.runAfterDelay(5, () -> plant[0] = dewlash(helper, 4, 4));
        helper.runAfterDelay(45, () -> {
            helper.assertTrue(pig.isUnderWater(), "the pig is under water");
            // hasLineOfSight must be true here, so it is the water, not a wall, that keeps the pig
            // unnoticed.
            helper.assertTrue(plant[0].hasLineOfSight(pig), "in plain sight");
            helper.assertValueEqual(plant[0].getPlantState(), RootedPlant.State.DORMANT,
                    "under water the pig is never lashed");
            helper.assertTrue(!plant[0].notices(pig), "it doesn't notice a creature under water");
            // Drain the pool.
            helper.setBlock(pool, Blocks.AIR);
        });
        // Checking starts two ticks after the water is removed.
        helper.runAfterDelay(47, () -> WildsTestKit.passWhen(helper,
            () -> helper.assertTrue(plant[0].getPrey() == pig, "out of the water, it lashes")));
    }

    // -------------------------------------------------------------------------------------
    // Who it takes
    // -------------------------------------------------------------------------------------

    private static void whoItNotices(GameTestHelper helper) {
        // Checks which entities count as valid prey and when players are noticed, using fixed
        // positions and no ticking.
        Dewlash plant = dewlash(helper, 4, 4);
        Mob cow = WildsTestKit.still(helper, EntityType.COW, 2, 4); // prey
        Mob horse = WildsTestKit.still(helper, EntityType.HORSE, 6, 4); // too wide
        Mob spider = WildsTestKit.still(helper, EntityType.SPIDER, 4, 7); // too wide
        Dewlash other = WildsTestKit.still(helper, DewlashModule.TYPE.get(), 1, 1); // another plant: never

        helper.assertTrue(plant.isValidPrey(cow), "a cow is prey");
        helper.assertTrue(!plant.isValidPrey(horse) && !plant.isValidPrey(spider),
                "too wide: horses and spiders are not");
        helper.assertTrue(!plant.isValidPrey(other), "never another plant");
        // The armour stand is spawned inline at (7, 7) just for this check.
        helper.assertTrue(!plant.isValidPrey(helper.spawn(EntityType.ARMOR_STAND, new BlockPos(7, 1, 7))),
                "never an armour stand");

        // Players are noticed only where they may be attacked; sneaking shortens the distance
        // at which they are noticed.
        Player walker = helper.makeMockPlayer(GameType.SURVIVAL);
        Vec3 centre = plant.position();
        boolean fair = playersAreFair(helper);
        // The player is placed 4.5 blocks along -z from the plant's position, then moved to 2.5
        // blocks.
        walker.setPos(centre.add(0, 0, -4.5));
        // While standing, at 4.5 blocks, and while sneaking, at 2.5 blocks, the result must match
        // playersAreFair.
        helper.assertValueEqual(plant.notices(walker), fair, "a player walking 4.5 blocks off is noticed");
        walker.setShiftKeyDown(true);
        // A sneaking player at 4.5 blocks must go unnoticed whatever playersAreFair returns.
        helper.assertTrue(!plant.notices(walker), "a sneaking player 4.5 blocks off is not");
        walker.setPos(centre.add(0, 0, -2.5));
        helper.assertValueEqual(plant.notices(walker), fair, "a sneaking player 2.5 blocks off is");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // -------------------------------------------------------------------------------------
    // The planter and the meal
    // -------------------------------------------------------------------------------------

    /** Seeds root in moss, mud and grass, not in stone; the plant knows its planter, never
     *  takes them, and keeps the planter across a save. */
    private static void planterSpared(GameTestHelper helper) {
        // canRootIn is checked on default block states alone, with no world involved.
        helper.assertTrue(DewlashSeedsItem.canRootIn(Blocks.MOSS_BLOCK.defaultBlockState())
                && DewlashSeedsItem.canRootIn(Blocks.MUD.defaultBlockState())
                && DewlashSeedsItem.canRootIn(Blocks.GRASS_BLOCK.defaultBlockState()), "seeds root in moss, mud, grass");
        helper.assertTrue(!DewlashSeedsItem.canRootIn(Blocks.STONE.defaultBlockState()), "not in stone");

        Player planter = helper.makeMockPlayer(GameType.SURVIVAL);
        Player stranger = helper.makeMockPlayer(GameType.SURVIVAL);
        // plant takes an absolute position, unlike helper.spawn, which takes one relative to the
        // test, so the position is converted with absolutePos.
        Dewlash plant = DewlashSeedsItem.plant(helper.getLevel(),
                helper.absolutePos(new BlockPos(4, 1, 4)), planter);
        helper.assertTrue(plant != null && plant.isAlive(), "the seed planted a dewlash");
        helper.assertTrue(planter.getUUID().equals(plant.getPlanter()), "it knows its planter");
        helper.assertTrue(!plant.isValidPrey(planter), "it never takes its planter");
        // A player other than the planter is prey exactly when players may be attacked.
        helper.assertValueEqual(plant.isValidPrey(stranger), playersAreFair(helper),
                "it takes anyone else");

        // Round trip through save data: the plant is saved without its id into a TagValueOutput, a
        // fresh entity is made with the LOAD reason, and the result is loaded into it. Only the
        // planter is compared afterwards.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,
                helper.getLevel().registryAccess());
        plant.saveWithoutId(out);
        Dewlash copy = DewlashModule.TYPE.get().create(helper.getLevel(), net.minecraft.world.entity.EntitySpawnReason.LOAD);
        helper.assertTrue(copy != null, "a copy can be made");
        copy.load(TagValueInput.create(ProblemReporter.DISCARDING, helper.getLevel().registryAccess(), out.buildResult()));
        helper.assertTrue(planter.getUUID().equals(copy.getPlanter()), "the planter is saved");
        copy.discard();
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** After a kill the plant digests and leaves other prey alone. */
    private static void sated(GameTestHelper helper) {
        Dewlash plant = dewlash(helper, 4, 4);
        // The chicken stands 2 blocks from the plant. The pig at (7.5, 7.5) is 3 blocks off on
        // each axis, about 4.24 blocks away.
        Chicken chicken = prey(helper, EntityType.CHICKEN, 4.5, 2.5);
        Pig pig = prey(helper, EntityType.PIG, 7.5, 7.5);

        long[] digesting = {-1};
        helper.onEachTick(() -> {
            // Only the first DIGESTING tick is recorded, and the chicken must already be dead by
            // then.
            if (digesting[0] < 0 && plant.getPlantState() == RootedPlant.State.DIGESTING) {
                digesting[0] = helper.getTick();
                helper.assertTrue(!chicken.isAlive(), "it digests only after a kill");
            }
            // Every later tick asserts that there is no prey and no hold on the pig, so any lash
            // at the pig fails at once.
            if (digesting[0] > 0) {
                helper.assertTrue(plant.getPrey() == null && !plant.isHolding(pig),
                        "sated: it leaves the pig alone");
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            // The plant must have been digesting for at least 100 ticks and still be digesting.
            helper.assertTrue(digesting[0] > 0 && helper.getTick() - digesting[0] >= 100, "digesting for 100 ticks");
            helper.assertValueEqual(plant.getPlantState(), RootedPlant.State.DIGESTING, "still digesting");
            // Full health means the pig was never bitten at all.
            helper.assertTrue(pig.isAlive() && pig.getHealth() == pig.getMaxHealth(), "the pig is untouched");
        });
    }

    // -------------------------------------------------------------------------------------
    // Worldgen
    // -------------------------------------------------------------------------------------

    private static java.util.Set<String> featureIds(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome) {
        // Collects the string ids of the placed features across all of a biome's generation steps
        // into one set, ignoring which step each came from. Features held without a registry key
        // are skipped, since unwrapKey is empty for them.
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (net.minecraft.core.HolderSet<net.minecraft.world.level.levelgen.placement.PlacedFeature> step
                : biome.value().getGenerationSettings().features()) {
            step.forEach(f -> f.unwrapKey().ifPresent(
                    k -> ids.add(k.identifier().toString())));
        }
        return ids;
    }

    private static void worldgen(GameTestHelper helper) {
        net.minecraft.core.Registry<net.minecraft.world.level.biome.Biome> biomes =
                helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        helper.assertTrue(WildsConfig.enabled("dewlash"), "on by default");
        // Two placed-feature ids: "dewlash" for swamps and cold bogs, "dewlash_tundra" for snowy
        // plains.
        String bog = PrimitiveCraft.id("dewlash").toString();
        String tundra = PrimitiveCraft.id("dewlash_tundra").toString();
        helper.assertTrue(featureIds(biomes.getOrThrow(net.minecraft.world.level.biome.Biomes.SWAMP)).contains(bog),
                "dewlashes grow in swamps");
        helper.assertTrue(featureIds(biomes.getOrThrow(com.weltatix.primitivecraft.registry.ModWorld.COLD_BOG)).contains(bog),
                "and in cold bogs");
        helper.assertTrue(featureIds(biomes.getOrThrow(net.minecraft.world.level.biome.Biomes.SNOWY_PLAINS)).contains(tundra),
                "rarer on the tundra");
        // The desert is checked only for the swamp feature id.
        helper.assertTrue(!featureIds(biomes.getOrThrow(net.minecraft.world.level.biome.Biomes.DESERT)).contains(bog),
                "never in a desert");
        // The swamp feature id must also resolve in the level's placed-feature registry.
        helper.assertTrue(helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.PLACED_FEATURE)
                .get(ResourceKey.create(Registries.PLACED_FEATURE, PrimitiveCraft.id("dewlash"))).isPresent(),
                "the placed feature loads");
        helper.succeed();
    }
}
