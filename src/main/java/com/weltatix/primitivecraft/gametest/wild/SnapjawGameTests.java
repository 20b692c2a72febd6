/*
 * GameTests for the snapjaw, a rooted plant mob that traps prey in its jaws. bootstrap adds every
 * test to the shared TESTS table, and registerTests hands that table to the NeoForge registration
 * event, so bootstrap has to run first or nothing gets registered. The static checks (spawn,
 * spider-matched stats, mouth geometry, seedling loyalty, worldgen) assert straight away and then
 * call succeed. The ticking scenarios record what they see in one-element arrays, which the
 * onEachTick lambdas can still write to, and a final WildsTestKit.passWhen predicate checks those
 * records. Several scenarios step through a small phase counter, so that each action happens only
 * after the state the previous phase waited for.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.entity.plant.Snapjaw;
import com.weltatix.primitivecraft.registry.ModTags;
import com.weltatix.primitivecraft.registry.ModTribe;
import com.weltatix.primitivecraft.registry.wild.SnapjawModule;
import com.weltatix.primitivecraft.tribe.TribeMembership;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Snapjaw GameTests.
 */
public final class SnapjawGameTests {

    /**
     * Single table of test entries under the "wild_snapjaw" name; bootstrap fills it and
     * registerTests reads it, so both work on this same instance.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_snapjaw");

    /**
     * Third argument given to every ticking scenario below; the static checks pass 0 in that
     * position instead.
     */
    private static final int ISO = 24;

    /**
     * Adds thirteen tests. Each entry gives a name, a tick count, 0 or ISO, and the method to run,
     * and the tick counts are larger for scenarios that must wait out a grab, a digestion or an
     * 8-second hold.
     */
    public static void bootstrap() {
        TESTS.add("snapjaw_smoke", 20, 0, SnapjawGameTests::smoke);
        TESTS.add("snapjaw_spider_rung", 20, 0, SnapjawGameTests::spiderRung);
        TESTS.add("snapjaw_tell_snap_and_chew", 120, ISO, SnapjawGameTests::tellSnapAndChew);
        TESTS.add("snapjaw_walk_caught_sprint_and_jump_escape", 80, ISO, SnapjawGameTests::walkCaughtSprintAndJumpEscape);
        TESTS.add("snapjaw_pried_open_by_hits", 80, ISO, SnapjawGameTests::priedOpen);
        TESTS.add("snapjaw_dog_bites_it_open", 80, ISO, SnapjawGameTests::dogBitesItOpen);
        TESTS.add("snapjaw_fire_frees", 80, ISO, SnapjawGameTests::fireFrees);
        TESTS.add("snapjaw_digests_and_spits_bone_meal", 120, ISO, SnapjawGameTests::digests);
        TESTS.add("snapjaw_spits_out_after_hold", 240, ISO, SnapjawGameTests::spitsOut);
        TESTS.add("snapjaw_sprung_by_a_snowball", 160, ISO, SnapjawGameTests::sprungBySnowball);
        TESTS.add("snapjaw_mouth_reach", 20, 0, SnapjawGameTests::mouthReach);
        TESTS.add("snapjaw_seedling_spares_its_camp", 40, 0, SnapjawGameTests::seedlingSparesCamp);
        TESTS.add("snapjaw_worldgen", 40, 0, SnapjawGameTests::worldgen);
    }

    /**
     * Only forwards the event to TESTS, so a test appears here only if bootstrap added it
     * beforehand.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /** An awake snapjaw. */
    private static Snapjaw jaw(GameTestHelper helper, int x, int z) {
        // Spawns at relative height 1 and sets setForcedAwake(true). The scenarios that grab prey
        // use this helper, while the static checks build their snapjaws through
        // WildsTestKit.still.
        Snapjaw jaw = helper.spawn(SnapjawModule.TYPE.get(), new BlockPos(x, 1, z));
        jaw.setForcedAwake(true);
        return jaw;
    }

    /** A still mob of the given type. */
    private static <T extends Mob> T still(GameTestHelper helper, EntityType<T> type, int x, int z) {
        // Thin alias so the scenarios can write still(helper, type, x, z) for any Mob type.
        return WildsTestKit.still(helper, type, x, z);
    }

    // ---------------------------------------------------------------- cheap: reflect the spider's own shape

    private static void smoke(GameTestHelper helper) {
        // Uses a still snapjaw because this check only needs a live instance, not one that reacts
        // to prey.
        Snapjaw snapjaw = WildsTestKit.still(helper, SnapjawModule.TYPE.get(), 4, 4);
        helper.assertTrue(snapjaw.isAlive(), "spawns");
        helper.assertTrue(DefaultAttributes.hasSupplier(SnapjawModule.TYPE.get()), "has attributes");
        helper.assertValueEqual(SnapjawModule.TYPE.get().getCategory(), Snapjaw.CATEGORY, "category");
        // Builds a fresh stack of the registered spawn egg and asks SpawnEggItem whether that
        // stack produces this entity type.
        helper.assertTrue(SpawnEggItem.spawnsEntity(new ItemStack(SnapjawModule.SPAWN_EGG.get()),
                SnapjawModule.TYPE.get()), "the egg spawns it");
        helper.assertTrue(snapjaw instanceof RootedPlant, "a rooted plant");
        // Removes spawned entities before succeeding, because this test ends immediately and does
        // not wait for the framework's own cleanup.
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The shared shape: the spider's attributes, footprint, melee interval, loot and XP. */
    private static void spiderRung(GameTestHelper helper) {
        // Every comparison here is against vanilla EntityType.SPIDER, so a change to spider values
        // in the game carries through. The 16 health and 2 damage are also pinned as literal
        // numbers.
        EntityType<Snapjaw> type = SnapjawModule.TYPE.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.SPIDER);
        helper.assertValueEqual(DefaultAttributes.getSupplier(type).getBaseValue(Attributes.MAX_HEALTH), 16.0,
                "the spider's 16 health");
        helper.assertValueEqual(DefaultAttributes.getSupplier(type).getBaseValue(Attributes.ATTACK_DAMAGE), 2.0,
                "the spider's 2 bite");
        WildsTestKit.assertSameShape(helper, type, EntityType.SPIDER);
        helper.assertValueEqual(type.getCategory(), EntityType.SPIDER.getCategory(), "the spider's category");
        helper.assertValueEqual(type.clientTrackingRange(), EntityType.SPIDER.clientTrackingRange(),
                "the spider's tracking range");
        // This is the one deliberate difference from the spider: the type must be allowed in
        // Peaceful.
        helper.assertTrue(type.isAllowedInPeaceful(), "plants stay (as scenery) in Peaceful, unlike the spider");
        // The map pairs each snapjaw drop with the spider drop it replaces (teeth for string,
        // seedling for spider eye), and assertSameLoot compares the two loot tables through that
        // mapping.
        WildsTestKit.assertSameLoot(helper, type, EntityType.SPIDER,
                Map.of(SnapjawModule.TEETH.get(), Items.STRING,
                        SnapjawModule.SEEDLING.get(), Items.SPIDER_EYE));
        Snapjaw jaw = WildsTestKit.still(helper, type, 2, 2);
        Spider spider = WildsTestKit.still(helper, EntityType.SPIDER, 6, 6);
        // Passes null as the attacker, so both rewards are computed the same way without a killer.
        helper.assertValueEqual(jaw.getExperienceReward(helper.getLevel(), null),
                spider.getExperienceReward(helper.getLevel(), null), "experience vs the spider");
        // Its teeth stand in for string as a binding.
        helper.assertTrue(new ItemStack(SnapjawModule.TEETH.get()).is(ModTags.BINDINGS),
                "snapjaw teeth lash tools like string (bindings)");
        // Also checks that string carries the tag, so the teeth are shown to share the BINDINGS
        // tag with the item they replace.
        helper.assertTrue(new ItemStack(Items.STRING).is(ModTags.BINDINGS),
                "string is a binding too (the slot's value)");
        // The spider's melee attack interval, read off its registered goal.
        helper.assertValueEqual(20, spiderAttackInterval(helper, spider),
                "a bite every spider melee interval");
        // Clears the spawned snapjaw and spider before succeeding.
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The spider's melee attack interval, read off its own registered goal. */
    private static int spiderAttackInterval(GameTestHelper helper, Spider spider) {
        // Walks the spider's registered goals and uses the first MeleeAttackGoal it finds. The
        // interval is read through reflection on getAttackInterval, and setAccessible lets that
        // call through whatever access the method is declared with. The caller expects 20 ticks.
        for (WrappedGoal wrapped : spider.goalSelector.getAvailableGoals()) {
            if (wrapped.getGoal() instanceof MeleeAttackGoal melee) {
                try {
                    Method interval = MeleeAttackGoal.class
                            .getDeclaredMethod("getAttackInterval");
                    interval.setAccessible(true);
                    return (int) interval.invoke(melee);
                } catch (ReflectiveOperationException e) {
                    // helper.fail throws, so a reflection failure ends the test here instead of
                    // falling through to the next goal.
                    helper.fail("can't read the spider's attack interval: " + e);
                }
            }
        }
        helper.fail("the spider has no melee attack goal");
        // Never reached, because fail above throws; the return only satisfies the compiler.
        return -1;
    }

    // ---------------------------------------------------------------- reach: walking straight through

    /**
     * Three pigs moved +x across three jaws: the walker through the middle is caught;
     * the sprinter, half a block off the middle, trips the hairs but gets across; the
     * jumper, a block up, never trips them.
     */
    private static void walkCaughtSprintAndJumpEscape(GameTestHelper helper) {
        // Per-tick step sizes. Starting at x 2.0 and stopping at 7.5, a walker takes 5.5 / 0.216 ≈
        // 25.5, so 26 ticks, to cross. A sprinter takes 5.5 / 0.2806 ≈ 19.6, so 20 ticks, and
        // therefore spends fewer ticks over the mouth.
        double walk = 0.216; // a walking player
        double sprint = 0.2806; // a sprinting player
        // Three separate lanes at z 1, 4 and 7, three blocks apart, so each pig can only meet its
        // own jaw.
        Snapjaw[] jaws = {jaw(helper, 4, 1), jaw(helper, 4, 4), jaw(helper, 4, 7)};
        Pig[] pigs = {still(helper, EntityType.PIG, 1, 1), still(helper, EntityType.PIG, 1, 4),
                still(helper, EntityType.PIG, 1, 7)};
        double[] speed = {walk, sprint, walk};
        // Lane centre z is 1.5 + 3·i. With these offsets the pigs run at z 1.5, 5.0 and 7.5, which
        // puts the sprinter half a block off its jaw's middle at 4.5.
        double[] side = {0.0, 0.5, 0.0};     // middle, half a block off the middle, middle
        double[] lift = {0.0, 0.0, 1.0};     // a jumper clears the trigger plane
        double[] x = {2.0, 2.0, 2.0};
        // Sticky flags: once set they stay set, so a momentary state change counts even if the jaw
        // goes back to rest.
        boolean[] tripped = new boolean[3];
        boolean[] caught = new boolean[3];

        // Gravity is off because each pig is placed by setPos every tick; the jumper, lifted to y
        // 2.0, would otherwise fall back into the trigger plane.
        for (Pig pig : pigs) pig.setNoGravity(true); // they are moved by hand below
        helper.onEachTick(() -> {
            for (int i = 0; i < 3; i++) {
                // Any state other than DORMANT counts as tripped, so TELL, STRIKE or later states
                // all register.
                tripped[i] |= jaws[i].getPlantState() != RootedPlant.State.DORMANT;
                caught[i] |= jaws[i].isHolding(pigs[i]);
                // A pig stops moving once it is caught or has reached x 7.5. That way the walker
                // stays in the jaw, and the others end exactly past the far side.
                if (!caught[i] && x[i] < 7.5) {
                    x[i] += speed[i];
                    // setPos takes absolute coordinates, so the relative lane position goes
                    // through absoluteVec first.
                    pigs[i].setPos(helper.absoluteVec(new Vec3(x[i], 1.0 + lift[i], 1.5 + 3 * i + side[i])));
                }
            }
        });
        // All four conditions are checked together. For example, the test cannot pass while the
        // sprinter is still mid-crossing, because x[1] is still below 7.5.
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(caught[0], "walking through the middle, it is caught");
            helper.assertTrue(x[1] >= 7.5 && x[2] >= 7.5, "the sprinter and the jumper got across");
            helper.assertTrue(tripped[1] && !caught[1], "a sprint off the middle trips the hairs but beats the lobes");
            helper.assertTrue(!tripped[2], "going over it a block up never touches the hairs");
        });
    }

    // ---------------------------------------------------------------- the contract: grab and chew

    /** Standing on the middle trips the hairs, then the lobes snap a quarter second later, and it chews. */
    private static void tellSnapAndChew(GameTestHelper helper) {
        // The pig is spawned on the same block as the jaw, so it starts standing in the middle of
        // the mouth.
        Snapjaw jaw = jaw(helper, 4, 4);
        Pig pig = still(helper, EntityType.PIG, 4, 4);
        // The base value is raised before setHealth, because health is clamped to the maximum; 40
        // survives twenty bites of 2.
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(40.0);
        pig.setHealth(40.0F);
        // -1 marks "not seen yet". The tick counter is incremented before use, so a recorded tick
        // is always at least 1, and the assertions can check > 0.
        int[] tell = {-1};
        int[] snap = {-1};
        List<int[]> bites = new ArrayList<>();
        float[] last = {40.0F};
        int[] tick = {0};
        helper.onEachTick(() -> {
            tick[0]++;
            if (tell[0] < 0 && jaw.getPlantState() == RootedPlant.State.TELL) tell[0] = tick[0];
            if (snap[0] < 0 && jaw.isHolding(pig)) snap[0] = tick[0];
            // Any fall in health is logged as one bite: the tick it happened and the damage times
            // 100, rounded to an int. This way a float 2.0 compares exactly as 200.
            if (pig.getHealth() < last[0]) {
                bites.add(new int[]{tick[0], Math.round((last[0] - pig.getHealth()) * 100.0F)});
                last[0] = pig.getHealth();
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(tell[0] > 0, "the hairs trip first (TELL)");
            helper.assertTrue(snap[0] > tell[0], "then the lobes snap shut");
            // At 20 ticks per second a quarter second is 5 ticks. The 4 to 6 window allows one
            // tick of slack on either side for when the state change is observed.
            int delay = snap[0] - tell[0];
            helper.assertTrue(delay >= 4 && delay <= 6,
                    "the snap comes a quarter second after the tell (got " + delay + " ticks)");
            helper.assertTrue(RootedPlant.isHeld(pig)
                    && pig.getAttributeValue(Attributes.MOVEMENT_SPEED) == 0.0
                    && pig.getAttributeValue(Attributes.JUMP_STRENGTH) == 0.0,
                    "held: no walking, no jumping");
            helper.assertTrue(pig.getActiveEffects().isEmpty(), "no status effect");
            helper.assertTrue(bites.size() >= 3, "three bites so far");
            for (int i = 0; i < bites.size(); i++) {
                helper.assertValueEqual(bites.get(i)[1], 200, "each bite is the spider's 2 damage");
                if (i > 0) {
                    // Each gap between consecutive bites must be exactly 20 ticks, so a one-second
                    // melee interval like the spider's.
                    helper.assertValueEqual(bites.get(i)[0] - bites.get(i - 1)[0], 20, "a bite every second");
                }
            }
        });
    }

    // ---------------------------------------------------------------- damage: pry it open

    /** Hits adding up to 6.5 while it holds pry it open; 5 alone does not. */
    private static void priedOpen(GameTestHelper helper) {
        // The pig gets 40 health so that it is still alive and held when the hits land.
        Snapjaw jaw = jaw(helper, 4, 4);
        Pig pig = still(helper, EntityType.PIG, 4, 4);
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(40.0);
        pig.setHealth(40.0F);
        ServerLevel level = helper.getLevel();
        // The phase counter orders the steps; each branch runs only after the previous phase's
        // condition has been met on an earlier tick.
        int[] phase = {0}; // 0: waiting for the grab, 1: hit for 5, 2: pried open, 3: stayed open
        int[] at = {0};
        int[] tick = {0};
        helper.onEachTick(() -> {
            tick[0]++;
            if (phase[0] == 0 && jaw.isHolding(pig)) {
                // The first hit of 5 lands on the same tick the grab is first seen, and the jaw
                // must still be holding after it.
                jaw.hurtServer(level, level.damageSources().generic(), 5.0F);
                helper.assertTrue(jaw.isHolding(pig), "5 damage doesn't pry it open");
                phase[0] = 1;
                at[0] = tick[0];
            } else if (phase[0] == 1 && tick[0] - at[0] == 12) {
                jaw.hurtServer(level, level.damageSources().generic(), 1.5F);
                helper.assertTrue(!jaw.isHolding(pig) && !RootedPlant.isHeld(pig),
                        "6.5 damage while holding pries it open");
                helper.assertValueEqual(jaw.getPlantState(), RootedPlant.State.RECOVERING, "recovering");
                // Sub-state 2 is the value checked for "pried open", as opposed to 3 after
                // spitting and 4 after a meal.
                helper.assertValueEqual(jaw.getSubState(), 2, "pried open");
                phase[0] = 2;
                at[0] = tick[0];
            } else if (phase[0] == 2) {
                // The pig still stands in the mouth during this phase. For 30 ticks the recovering
                // jaw must leave it alone, and only then does the phase reach 3.
                helper.assertTrue(!jaw.isHolding(pig), "not grabbed again while it recovers");
                if (tick[0] - at[0] >= 30) phase[0] = 3;
            }
        });
        WildsTestKit.passWhen(helper, () -> helper.assertValueEqual(phase[0], 3, "pried open and stayed open"));
    }

    /** Two wolf bites open its jaws; under the threshold it shrugs a hit off. */
    private static void dogBitesItOpen(GameTestHelper helper) {
        // The same threshold as priedOpen, but the damage comes from a wolf's own attack instead
        // of a generic damage source.
        Snapjaw jaw = jaw(helper, 4, 4);
        Pig pig = still(helper, EntityType.PIG, 4, 4);
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(40.0);
        pig.setHealth(40.0F);
        Wolf wolf = still(helper, EntityType.WOLF, 6, 4);
        ServerLevel level = helper.getLevel();
        int[] phase = {0};
        int[] at = {0};
        int[] tick = {0};
        helper.onEachTick(() -> {
            tick[0]++;
            if (phase[0] == 0 && jaw.isHolding(pig)) {
                // doHurtTarget is called directly, so the wolf's AI plays no part and the bite
                // lands on an exact tick.
                helper.assertTrue(wolf.doHurtTarget(level, jaw), "the dog bites the plant");
                helper.assertTrue(jaw.isHolding(pig), "one bite isn't enough");
                phase[0] = 1;
                at[0] = tick[0];
            } else if (phase[0] == 1 && tick[0] - at[0] == 12) {
                helper.assertTrue(wolf.doHurtTarget(level, jaw), "the dog bites again");
                helper.assertTrue(!jaw.isHolding(pig) && !RootedPlant.isHeld(pig), "two bites free the pig");
                helper.assertValueEqual(jaw.getSubState(), 2, "pried open");
                phase[0] = 2;
            }
        });
        WildsTestKit.passWhen(helper, () -> helper.assertValueEqual(phase[0], 2, "freed by the dog"));
    }

    // ---------------------------------------------------------------- fire

    /** Setting it alight opens it at once; the pig lives. */
    private static void fireFrees(GameTestHelper helper) {
        // The pig has 40 health, so it outlasts the grab even if the jaw bites before the fire
        // takes effect.
        Snapjaw jaw = jaw(helper, 4, 4);
        Pig pig = still(helper, EntityType.PIG, 4, 4);
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(40.0);
        pig.setHealth(40.0F);
        int[] phase = {0};
        helper.onEachTick(() -> {
            if (phase[0] == 0 && jaw.isHolding(pig)) {
                // Fire is set on the tick the grab is first seen, and the very next tick must
                // already show the pig freed. The opening has to happen at once, not when burning
                // damage adds up.
                jaw.igniteForSeconds(3.0F);
                phase[0] = 1;
            } else if (phase[0] == 1) {
                helper.assertTrue(!jaw.isHolding(pig) && !RootedPlant.isHeld(pig), "fire frees the pig");
                helper.assertValueEqual(jaw.getPlantState(), RootedPlant.State.RECOVERING,
                        "the burning trap springs open");
                phase[0] = 2;
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertValueEqual(phase[0], 2, "freed by fire");
            helper.assertTrue(pig.isAlive(), "the pig lives");
        });
    }

    // ---------------------------------------------------------------- digestion and consent

    /** Kill while held: the block is safe (shut), then the loot lands and it spits a bone meal. */
    private static void digests(GameTestHelper helper) {
        // A chicken has little health, so the jaw's own bites kill it and lead into DIGESTING
        // without any outside help.
        Snapjaw jaw = jaw(helper, 4, 4);
        Chicken chicken = still(helper, EntityType.CHICKEN, 4, 4);
        ServerLevel level = helper.getLevel();
        // The item search box is the test bounds grown by 2 blocks, so drops that scatter a little
        // past the structure are still found.
        AABB area = helper.getBounds().inflate(2.0);
        int[] phase = {0};
        int[] at = {0};
        int[] tick = {0};
        Pig[] pig = {null};
        helper.onEachTick(() -> {
            tick[0]++;
            // Phase 0 waits for DIGESTING. At that point the chicken must be dead and its drops
            // held in getSwallowed, with no item entities in the world yet.
            if (phase[0] == 0 && jaw.getPlantState() == RootedPlant.State.DIGESTING) {
                helper.assertTrue(!chicken.isAlive(), "the chicken was eaten");
                helper.assertTrue(!jaw.getSwallowed().isEmpty(), "its drops are inside the jaws");
                helper.assertTrue(level.getEntitiesOfClass(ItemEntity.class, area)
                        .isEmpty(), "nothing fell out yet");
                // Digestion is safe: a pig parked on the shut bed is not taken.
                pig[0] = still(helper, EntityType.PIG, 4, 4);
                // The pig is placed on the shut jaw at this tick, and the next phase checks it 20
                // ticks later.
                phase[0] = 1;
                at[0] = tick[0];
            } else if (phase[0] == 1 && tick[0] - at[0] == 20) {
                helper.assertTrue(!jaw.isHolding(pig[0]) && jaw.getPlantState() == RootedPlant.State.DIGESTING,
                        "shut while digesting: safe to walk past");
                // finishDigesting is called directly rather than waiting for digestion to end by
                // itself. The checks on drops then happen right after the reopening.
                jaw.finishDigesting(level);
                helper.assertValueEqual(jaw.getPlantState(), RootedPlant.State.RECOVERING, "then it reopens");
                helper.assertValueEqual(jaw.getSubState(), 4, "reopening after a meal");
                phase[0] = 2;
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertValueEqual(phase[0], 2, "digested");
            List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, area);
            // Both the bone meal and the chicken's drops must appear as item entities. The chicken
            // drop may be raw or cooked, and either one passes.
            helper.assertTrue(items.stream().anyMatch(e -> e.getItem().is(Items.BONE_MEAL)),
                    "a bone meal falls out");
            helper.assertTrue(items.stream().anyMatch(
                            e -> e.getItem().is(Items.CHICKEN) || e.getItem().is(Items.COOKED_CHICKEN)),
                    "with the chicken's drops");
            helper.assertTrue(jaw.getSwallowed().isEmpty(), "nothing left inside");
        });
    }

    /** After an 8 second hold the jaws open and it spits the prey out. */
    private static void spitsOut(GameTestHelper helper) {
        // The jaw is spawned on the pig's block, so the grab starts as soon as the trap triggers.
        Snapjaw jaw = jaw(helper, 4, 4);
        Pig pig = still(helper, EntityType.PIG, 4, 4);
        // 100 health keeps the pig alive through the whole 8-second hold and its bites, so the
        // release comes from the timer, not from a death.
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        pig.setHealth(100.0F);
        int[] start = {-1};
        int[] end = {-1};
        int[] tick = {0};
        helper.onEachTick(() -> {
            tick[0]++;
            if (start[0] < 0 && jaw.isHolding(pig)) start[0] = tick[0];
            // start[0] > 0 ensures a release is only counted after a grab has begun. end[0] < 0
            // makes the state checks run once, on the first tick the pig is free.
            if (start[0] > 0 && end[0] < 0 && !jaw.isHolding(pig)) {
                end[0] = tick[0];
                helper.assertValueEqual(jaw.getPlantState(), RootedPlant.State.RECOVERING,
                        "recovering after spitting");
                helper.assertValueEqual(jaw.getSubState(), 3, "spat out");
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(end[0] > 0, "let go");
            int held = end[0] - start[0];
            // 8 seconds at 20 ticks per second is 160 ticks. Up to 2 extra ticks are allowed for
            // when the release is observed.
            helper.assertTrue(held >= 160 && held <= 162, "held for 8 s (got " + held + ")");
            helper.assertTrue(pig.isAlive() && !RootedPlant.isHeld(pig), "alive and free");
        });
    }

    // ---------------------------------------------------------------- snowball

    /** A snowball springs an empty trap; a pig is safe while it reopens and taken once it is armed again. */
    private static void sprungBySnowball(GameTestHelper helper) {
        Snapjaw jaw = jaw(helper, 4, 4);
        ServerLevel level = helper.getLevel();
        // The snowball is created but never added to the level; it exists only to build a thrown
        // damage source with a null owner.
        Snowball snowball = EntityType.SNOWBALL.create(level, EntitySpawnReason.TRIGGERED);
        // Zero damage from a thrown projectile is enough to spring the trap. The state changes at
        // once, within this call, before any tick runs.
        jaw.hurtServer(level, level.damageSources().thrown(snowball, null), 0.0F);
        helper.assertValueEqual(jaw.getPlantState(), RootedPlant.State.STRIKE, "the snowball springs it");
        // Sub-state 0 is the value asserted for a strike that closed on no prey.
        helper.assertValueEqual(jaw.getSubState(), 0, "on nothing");
        int[] tick = {0};
        Pig[] pig = {null};
        boolean[] safe = {false};
        helper.onEachTick(() -> {
            tick[0]++;
            // By tick 10 the sprung jaw must be RECOVERING. The pig is placed only then, so it
            // enters a trap that is reopening rather than one that is armed.
            if (tick[0] == 10) {
                helper.assertValueEqual(jaw.getPlantState(), RootedPlant.State.RECOVERING, "reopening");
                pig[0] = still(helper, EntityType.PIG, 4, 4); // into the reopening trap
            } else if (pig[0] != null && jaw.getPlantState() == RootedPlant.State.RECOVERING) {
                helper.assertTrue(!jaw.isHolding(pig[0]), "safe while it reopens");
                safe[0] = true;
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(safe[0], "a pig stood in the reopening trap");
            // Passing needs both conditions: the pig stood in the trap while it was reopening, and
            // the jaw later holds it once re-armed.
            helper.assertTrue(pig[0] != null && jaw.isHolding(pig[0]), "armed again, it takes the pig");
        });
    }

    // ---------------------------------------------------------------- the mouth (pure geometry + predicate, no ticking)

    /** The mouth footprint and the consent predicates at their edges. */
    private static void mouthReach(GameTestHelper helper) {
        // A still jaw is enough, because inMouth and isValidPrey are called directly and nothing
        // depends on ticking.
        Snapjaw jaw = WildsTestKit.still(helper, SnapjawModule.TYPE.get(), 4, 4);
        Pig pig = still(helper, EntityType.PIG, 2, 2);
        // Each case moves the pig relative to the jaw's own position, so the offsets read as
        // distance from the middle.
        Vec3 c = jaw.position();

        pig.setPos(c);
        helper.assertTrue(jaw.inMouth(pig, 0.75), "standing in the middle trips the hairs");
        // The offset (0.6, 0, 0.3) is about 0.67 horizontally from the centre, which is under the
        // 0.75 argument.
        pig.setPos(c.add(0.6, 0.0, 0.3));
        helper.assertTrue(jaw.inMouth(pig, 0.75), "near the rim too");
        // A full block to the side must fail with both 0.75 and 0.95, so the larger argument does
        // not reach that far either.
        pig.setPos(c.add(1.0, 0.0, 0.0));
        helper.assertTrue(!jaw.inMouth(pig, 0.75) && !jaw.inMouth(pig, 0.95),
                "a block from the middle is out of reach");
        // The same horizontal point one block up must fail even with 0.95, so height is part of
        // the check, not only horizontal distance.
        pig.setPos(c.add(0.0, 1.0, 0.0));
        helper.assertTrue(!jaw.inMouth(pig, 0.95), "jumping over it doesn't touch the hairs");

        helper.assertTrue(jaw.isValidPrey(pig), "livestock is prey");
        // Size: a ravager is too wide for the mouth.
        Ravager ravager = still(helper, EntityType.RAVAGER, 7, 7);
        // The ravager is placed away from the jaw; only the prey predicate is tested, not any
        // grab.
        helper.assertTrue(!jaw.isValidPrey(ravager), "too wide for the mouth: it walks over");
        // Creative never, survival only with plants-attack-players and not in Peaceful.
        Player creative = helper.makeMockPlayer(GameType.CREATIVE);
        // A creative player is rejected whatever the difficulty or config.
        helper.assertTrue(!jaw.isValidPrey(creative), "never a creative player");
        Player survivor = helper.makeMockPlayer(GameType.SURVIVAL);
        // The expected answer is computed from the live difficulty and config. The assertion
        // therefore holds under either setting, rather than fixing one of them.
        boolean playersOk = helper.getLevel().getDifficulty() != Difficulty.PEACEFUL
                && WildsConfig.plantsAttackPlayers();
        helper.assertValueEqual(jaw.isValidPrey(survivor), playersOk,
                "a wild snapjaw takes players (never in Peaceful)");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ---------------------------------------------------------------- the seedling: camp loyalty

    /** A planted seedling roots to its block, takes bone meal to grow, and spares its camp. */
    private static void seedlingSparesCamp(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Moss is set under the planting spot before planting; the seedling is used on that
        // block's top face.
        helper.setBlock(4, 0, 4, Blocks.MOSS_BLOCK);
        Player worker = helper.makeMockPlayer(GameType.SURVIVAL);
        // Two seedlings in hand, so the count afterwards shows that exactly one was spent.
        worker.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SnapjawModule.SEEDLING.get(), 2));
        BlockPos ground = helper.absolutePos(new BlockPos(4, 0, 4));
        BlockHitResult hit = new BlockHitResult(
                Vec3.atCenterOf(ground).add(0.0, 0.5, 0.0), Direction.UP, ground, false);
        SnapjawModule.SEEDLING.get()
                .useOn(new UseOnContext(worker, InteractionHand.MAIN_HAND, hit));

        // The search is limited to the block above the moss, grown by half a block, so only a
        // snapjaw planted there is counted.
        var planted = level.getEntitiesOfClass(Snapjaw.class,
                new AABB(ground.above()).inflate(0.5));
        helper.assertTrue(planted.size() == 1, "the seedling planted one snapjaw");
        Snapjaw sprout = planted.getFirst();
        helper.assertValueEqual(worker.getMainHandItem().getCount(), 1, "the seedling is used up");
        // The sprout stores the planting player's UUID; the loyalty checks further down use it.
        helper.assertValueEqual(sprout.getPlanter(), worker.getUUID(), "it remembers its planter");
        helper.assertTrue(sprout.isSprout() && sprout.getBbWidth() == 0.7f, "a half-size sprout");
        helper.assertValueEqual(sprout.getAnchor(), ground.above(), "rooted where it was planted");

        // Bone meal hurries growth.
        worker.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE_MEAL));
        // With bone meal in hand, the interaction must bring growth to exactly 1200.
        sprout.interact(worker, InteractionHand.MAIN_HAND, sprout.position());
        helper.assertValueEqual(sprout.getGrowth(), 1200, "bone meal hurries it");
        // Growth is set straight to 6000, and the check on the next line expects the sprout state
        // and size to follow at once, without a tick.
        sprout.setGrowth(6000);
        helper.assertTrue(!sprout.isSprout() && sprout.getBbWidth() == 1.4f, "grown to full size");

        // Camp loyalty: the planter, their dog, tribespeople and golems are spared;
        // strangers, a stray dog and a rival tribe's villager are prey. A wild snapjaw
        // spares nobody.
        Player stranger = helper.makeMockPlayer(GameType.SURVIVAL);
        // Same live difficulty and config rule as in mouthReach, so the stranger check holds
        // either way.
        boolean playersOk = level.getDifficulty() != Difficulty.PEACEFUL && WildsConfig.plantsAttackPlayers();
        helper.assertTrue(!sprout.isValidPrey(worker), "it spares its planter");
        helper.assertValueEqual(sprout.isValidPrey(stranger), playersOk, "but takes strangers");
        Wolf dog = still(helper, EntityType.WOLF, 1, 1);
        // Only dog is tamed by the worker; strayDog stays untamed and must remain prey.
        dog.tame(worker);
        Wolf strayDog = still(helper, EntityType.WOLF, 1, 7);
        Villager tribesman = still(helper, EntityType.VILLAGER, 7, 1);
        Villager rival = still(helper, EntityType.VILLAGER, 7, 7);
        // The rival is given a membership in a freshly generated tribe UUID, while the tribesman
        // keeps its default membership.
        rival.setData(ModTribe.MEMBERSHIP, TribeMembership.NONE.joining(UUID.randomUUID()));
        IronGolem golem = still(helper, EntityType.IRON_GOLEM, 1, 4);
        helper.assertTrue(!sprout.isValidPrey(dog) && sprout.isValidPrey(strayDog),
                "it spares the planter's dog, not a stray");
        helper.assertTrue(!sprout.isValidPrey(tribesman) && sprout.isValidPrey(rival),
                "it spares tribespeople, not a rival tribe's");
        helper.assertTrue(!sprout.isValidPrey(golem), "it spares golems");
        Snapjaw wild = WildsTestKit.still(helper, SnapjawModule.TYPE.get(), 7, 4);
        // The wild snapjaw was spawned plainly, not planted, and it must take both the planter's
        // dog and the tribesman.
        helper.assertTrue(wild.isValidPrey(dog) && wild.isValidPrey(tribesman),
                "a wild snapjaw spares nobody");

        // No experience for a sprout.
        Snapjaw young = SnapjawModule.TYPE.get().create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        // young is created but not added to the level. Setting growth to 0 makes it a sprout, and
        // a sprout must not drop experience.
        young.setGrowth(0);
        helper.assertTrue(young.isSprout() && !young.shouldDropExperience(),
                "a sprout gives no experience");

        // Clears everything this test spawned, including the grown sprout and the wild snapjaw.
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ---------------------------------------------------------------- worldgen

    private static void worldgen(GameTestHelper helper) {
        // Looks up both placed features by id with getOrThrow, so a missing registration throws
        // right away instead of failing an assertion later.
        Registry<PlacedFeature> placed = helper.getLevel().registryAccess().lookupOrThrow(Registries.PLACED_FEATURE);
        PlacedFeature surface = placed.getOrThrow(
                ResourceKey.create(Registries.PLACED_FEATURE, PrimitiveCraft.id("snapjaw"))).value();
        PlacedFeature hollows = placed.getOrThrow(
                ResourceKey.create(Registries.PLACED_FEATURE, PrimitiveCraft.id("snapjaw_hollows"))).value();
        Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        Biome swamp = biomes.getOrThrow(Biomes.SWAMP).value();
        Biome plains = biomes.getOrThrow(Biomes.PLAINS).value();
        Biome lush = biomes.getOrThrow(Biomes.LUSH_CAVES).value();
        // The enable check runs first, because the biome assertions after it depend on the snapjaw
        // being switched on.
        helper.assertTrue(WildsConfig.enabled("snapjaw"), "the switch is on by default");
        // Swamp must have the surface feature and plains must not, while lush caves must have the
        // separate hollows feature.
        helper.assertTrue(swamp.getGenerationSettings().hasFeature(surface), "snapjaws grow in swamps");
        helper.assertTrue(!plains.getGenerationSettings().hasFeature(surface), "not on the plains");
        helper.assertTrue(lush.getGenerationSettings().hasFeature(hollows),
                "and on the moss floors of lush caves");

        // The cave feature itself: a patch of moss under air roots snapjaws on it.
        ConfiguredFeature<?, ?> configured = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.CONFIGURED_FEATURE)
                .getOrThrow(ResourceKey.create(Registries.CONFIGURED_FEATURE,
                        PrimitiveCraft.id("snapjaw_hollows"))).value();
        // A 9×9 moss floor at relative y 0 gives the cave feature ground to root on around the
        // target spot.
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 8; z++) {
                helper.setBlock(x, 0, z, Blocks.MOSS_BLOCK);
            }
        }
        BlockPos spot = helper.absolutePos(new BlockPos(4, 1, 4));
        // The feature is placed three blocks above the spot with a fixed seed of 3, so every run
        // produces the same placement; place returns whether anything was placed.
        boolean done = configured.place(helper.getLevel(), helper.getLevel().getChunkSource().getGenerator(),
                new XoroshiroRandomSource(3L), spot.above(3));
        helper.assertTrue(done, "the cave feature placed a snapjaw");
        var found = helper.getLevel().getEntitiesOfClass(Snapjaw.class, new AABB(spot).inflate(4.0));
        // Every snapjaw found within 4 blocks must be anchored at the spot's height, which is
        // relative y 1, directly on the moss.
        helper.assertTrue(!found.isEmpty() && found.stream().allMatch(j -> j.getAnchor().getY() == spot.getY()),
                "rooted on the moss");
        // Clears the placed snapjaws before succeeding.
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * A private constructor, because the class holds only static tests and is never instantiated.
     */
    private SnapjawGameTests() {
    }
}
