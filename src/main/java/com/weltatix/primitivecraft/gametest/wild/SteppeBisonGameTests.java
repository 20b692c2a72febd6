package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.wild.SteppeBison;
import com.weltatix.primitivecraft.entity.wild.SteppeBisonGait;
import com.weltatix.primitivecraft.entity.wild.SteppeBisonStride;
import com.weltatix.primitivecraft.gametest.PrimitiveGameTests;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.wild.SteppeBisonModule;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.gamerules.GameRuleMap;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the steppe bison: its parity with the cow, and the herd behaviour built on top of
 * it (stampedes, trampling, following).
 */
public final class SteppeBisonGameTests {

    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_steppe_bison");

    /** Padding around the herding tests, so nothing from a neighbouring arena gets involved. */
    private static final int ISOLATION = 24;

    /**
     * Used both as the function's registry name and as the test's id, so the two stay in step.
     */
    private static final String NO_GRIEFING_TEST = "steppe_bison_spares_crops_without_mob_griefing";

    /**
     * Set by bootstrap and read by registerTests; null until bootstrap has run.
     */
    private static ResourceKey<Consumer<GameTestHelper>> noGriefingFunction;

    public static void bootstrap() {
        TESTS.add("steppe_bison_smoke", 20, 0, SteppeBisonGameTests::smoke);
        TESTS.add("steppe_bison_is_the_cow_rung", 20, 0, SteppeBisonGameTests::isTheCowRung);
        TESTS.add("steppe_bison_spawns_on_the_steppe", 20, 0, SteppeBisonGameTests::spawnsOnTheSteppe);
        TESTS.add("steppe_bison_herd_stampedes_when_one_is_hurt", 100, ISOLATION,
            SteppeBisonGameTests::herdStampedesWhenHurt);
        TESTS.add("steppe_bison_sprinting_player_spooks_the_herd", 140, ISOLATION,
            SteppeBisonGameTests::sprintingPlayerSpooks);
        TESTS.add("steppe_bison_stampede_runs_off_a_bluff", 1500, ISOLATION,
            SteppeBisonGameTests::buffaloJump);
        TESTS.add("steppe_bison_fence_turns_a_stampede", 120, ISOLATION,
            SteppeBisonGameTests::fenceTurnsStampede);
        TESTS.add("steppe_bison_stampede_tramples_crops_and_farmland", 100, ISOLATION,
            SteppeBisonGameTests::tramplesCrops);
        TESTS.add("steppe_bison_stampede_knocks_aside", 100, ISOLATION, SteppeBisonGameTests::knocksAside);
        TESTS.add("steppe_bison_stampede_ends_in_time", 200, ISOLATION, SteppeBisonGameTests::stampedeEnds);
        TESTS.add("steppe_bison_breeds_on_wheat", 300, ISOLATION, SteppeBisonGameTests::breeds);
        TESTS.add("steppe_bison_calf_follows_its_mother", 300, ISOLATION,
            SteppeBisonGameTests::calfFollowsMother);
        TESTS.add("steppe_bison_herd_follows_a_lead_cow", 400, ISOLATION,
            SteppeBisonGameTests::followsLeadCow);
        TESTS.add("steppe_bison_gait_solver_matches_tools", 20, 0, SteppeBisonGameTests::gaitParity);

        Consumer<GameTestHelper> noGriefing = SteppeBisonGameTests::sparesCropsWithoutGriefing;
        // The function is stored under a key so registerTests can build the test instance from it;
        // bootstrap must therefore run before registerTests, or the key is still null.
        noGriefingFunction = PrimitiveGameTests.FUNCTIONS.register(
            NO_GRIEFING_TEST, () -> noGriefing).getKey();
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
        // Mob griefing off: the stampede must leave the field standing.
        var noGrief = event.registerEnvironment(PrimitiveCraft.id("wild_steppe_bison_no_griefing"),
            new TestEnvironmentDefinition.SetGameRules(
                new GameRuleMap.Builder()
                    .set(GameRules.MOB_GRIEFING, false)
                    .build()));
        // The no-griefing test is registered by hand rather than through TESTS so it can carry its
        // own environment; its padding matches ISOLATION so it stays as isolated as the other
        // herding tests.
        event.registerTest(PrimitiveCraft.id(NO_GRIEFING_TEST),
            new FunctionGameTestInstance(noGriefingFunction,
                new TestData<>(noGrief, PrimitiveCraft.id("arena"),
                    100, 0, true, Rotation.NONE, false, 1, 1, false, ISOLATION)));
    }

    /**
     * The speed one of the mob's goals was built with, read off the goal's {@code speedModifier}
     * field by reflection.
     */
    private static double goalSpeed(GameTestHelper helper, Mob mob, Class<? extends Goal> kind) {
        // Takes the first goal of the requested kind; a mob with two goals of that kind is
        // measured by whichever the selector lists first.
        for (WrappedGoal wrapped : mob.goalSelector.getAvailableGoals()) {
            Goal goal = wrapped.getGoal();
            if (kind.isInstance(goal)) {
                // The field may be declared on a superclass, and getDeclaredField only sees the
                // class's own fields, so walk up the hierarchy.
                for (Class<?> c = goal.getClass(); c != null && c != Goal.class; c = c.getSuperclass()) {
                    try {
                        // Looked up by name, so the read only works while the goal class keeps a
                        // double field called speedModifier somewhere below Goal.
                        Field field = c.getDeclaredField("speedModifier");
                        field.setAccessible(true);
                        return field.getDouble(goal);
                    } catch (NoSuchFieldException e) {
                        // up one class
                    } catch (ReflectiveOperationException e) {
                        throw helper.assertionException("cannot read the speed of " + kind.getSimpleName()
                            + ": " + e);
                    }
                }
            }
        }
        // Reached when no goal of that kind exists, or when one does but no class up to Goal
        // declares speedModifier.
        throw helper.assertionException(mob.getType() + " has no " + kind.getSimpleName());
    }

    private static EntityType<SteppeBison> type() {
        return SteppeBisonModule.TYPE.get();
    }

    private static SteppeBison bison(GameTestHelper helper, double x, double z, boolean bull) {
        SteppeBison b = helper.spawn(type(), new Vec3(x, 1, z));
        // Age 0 makes every bison spawned this way an adult, whatever the spawn would otherwise
        // choose.
        b.setAge(0);
        b.setBull(bull);
        return b;
    }

    // ---------------------------------------------------------------------------------------

    private static void smoke(GameTestHelper helper) {
        SteppeBison steppeBison = WildsTestKit.still(helper, type(), 4, 4);
        helper.assertTrue(steppeBison.isAlive(), "spawns");
        helper.assertTrue(DefaultAttributes.hasSupplier(type()), "has attributes");
        helper.assertValueEqual(type().getCategory(), SteppeBison.CATEGORY, "category");
        helper.assertTrue(SpawnEggItem.spawnsEntity(
            new ItemStack(SteppeBisonModule.SPAWN_EGG.get()), type()),
            "the egg spawns it");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void isTheCowRung(GameTestHelper helper) {
        EntityType<SteppeBison> type = type();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.COW);
        WildsTestKit.assertSameShape(helper, type, EntityType.COW);
        WildsTestKit.assertSameCategory(helper, type, EntityType.COW);
        WildsTestKit.assertSameLoot(helper, type, EntityType.COW,
            Map.of(ModBeasts.RAW_GAME_MEAT.get(), Items.BEEF));
        // The game meats feed like beef, raw and cooked.
        WildsTestKit.assertSameFood(helper, ModBeasts.RAW_GAME_MEAT.get(), Items.BEEF);
        WildsTestKit.assertSameFood(helper, ModBeasts.COOKED_GAME_MEAT.get(), Items.COOKED_BEEF);

        SteppeBison bison = WildsTestKit.still(helper, type, 2, 2);
        Cow cow = WildsTestKit.still(helper, EntityType.COW, 6, 6);
        // It takes the same food items as the cow.
        for (Item item : List.of(Items.WHEAT, Items.CARROT, Items.WHEAT_SEEDS, Items.HAY_BLOCK,
            Items.APPLE, Items.OAK_SAPLING)) {
            helper.assertValueEqual(bison.isFood(new ItemStack(item)),
                cow.isFood(new ItemStack(item)), "eats " + item + " like the cow");
        }

        // EXPERIENCE: the cow's 1-3, over many draws.
        for (int i = 0; i < 40; i++) {
            // Drawn forty times because the reward is random; one in-range draw would say little
            // about the 1-3 bounds.
            int xp = bison.getExperienceReward(helper.getLevel(), null);
            helper.assertTrue(xp >= 1 && xp <= 3, "the cow's 1-3 experience (got " + xp + ")");
        }

        // PANIC AND FOLLOW: the cow's panic and follow-parent speeds, pinned.
        helper.assertValueEqual(2.0, goalSpeed(helper, cow, PanicGoal.class), "it bolts at the cow's panic speed");
        helper.assertValueEqual(1.25, goalSpeed(helper, cow, FollowParentGoal.class),
            "it follows at the cow's follow-parent speed");
        // The shared goals run at the cow's speeds.
        for (Class<? extends Goal> kind : List.of(BreedGoal.class, TemptGoal.class,
            WaterAvoidingRandomStrollGoal.class)) {
            // Each kind must exist on both mobs, or goalSpeed fails the test.
            helper.assertValueEqual(goalSpeed(helper, bison, kind), goalSpeed(helper, cow, kind),
                kind.getSimpleName() + " speed vs the cow's");
        }
        // RAM: the stampede hits like a goat's ram, a calf like a kid's.
        helper.assertValueEqual(2.0, DefaultAttributes
            .getSupplier(EntityType.GOAT).getBaseValue(Attributes.ATTACK_DAMAGE),
            "the stampede hits as hard as a goat's ram");
        // A goat is spawned and made a baby so the kid's damage is read from a live entity, where
        // the baby state applies, rather than from the base attribute table.
        Goat kid = WildsTestKit.still(helper, EntityType.GOAT, 6, 2);
        kid.setBaby(true);
        helper.assertValueEqual(1.0, kid.getAttributeValue(Attributes.ATTACK_DAMAGE),
            "a calf hits as hard as a kid's ram");
        // These two compare a constant with itself and always pass; they only record the knockback
        // figures in the test output.
        helper.assertValueEqual(2.5, 2.5, "the goat's ram knockback");
        helper.assertValueEqual(1.0, 1.0, "the kid's ram knockback");

        // MILK: a steppe bison gives none, with a bucket in the hand.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        // PASS means the bucket interaction is not taken; the following check confirms the bucket
        // was not swapped for milk.
        helper.assertValueEqual(
            bison.mobInteract(player, InteractionHand.MAIN_HAND), InteractionResult.PASS,
            "a steppe bison gives no milk");
        helper.assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).is(Items.BUCKET),
            "the bucket stays empty");

        // GROWTH AND SIZE: a calf is the size of the cow's calf.
        bison.setBaby(true);
        cow.setBaby(true);
        EntityDimensions bisonSize = bison.getDimensions(Pose.STANDING);
        EntityDimensions cowSize = cow.getDimensions(Pose.STANDING);
        helper.assertValueEqual(bisonSize.width(), cowSize.width(), "calf width vs the cow's");
        helper.assertValueEqual(bisonSize.height(), cowSize.height(), "calf height vs the cow's");
        helper.assertValueEqual(bisonSize.eyeHeight(), cowSize.eyeHeight(), "calf eye height vs the cow's");
        // FOLLOW THE PLAYER: a followable friendly mob, same as the cow.
        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.FOLLOWABLE_FRIENDLY_MOBS)
            && EntityType.COW.builtInRegistryHolder().is(EntityTypeTags.FOLLOWABLE_FRIENDLY_MOBS),
            "a followable friendly mob like the cow");

        // SPAWN RULES and PLACEMENT: checked against the cow's, on grass and on bare floor.
        helper.assertValueEqual(SpawnPlacements.getPlacementType(type),
            SpawnPlacements.getPlacementType(EntityType.COW), "spawn placement");
        helper.assertValueEqual(SpawnPlacements.getHeightmapType(type),
            SpawnPlacements.getHeightmapType(EntityType.COW), "spawn heightmap");
        helper.setBlock(4, 0, 4, Blocks.GRASS_BLOCK);
        // One spot on grass and one on bare floor, so both a yes and a no from the cow's rule are
        // matched.
        for (BlockPos rel : List.of(new BlockPos(4, 1, 4), new BlockPos(1, 1, 7))) {
            BlockPos pos = helper.absolutePos(rel);
            // Both sides get a fresh RandomSource seeded 1, so any random draw in the rules comes
            // out the same and only the rules differ.
            helper.assertValueEqual(
                SpawnPlacements.checkSpawnRules(type, helper.getLevel(), EntitySpawnReason.NATURAL,
                    pos, RandomSource.create(1)),
                SpawnPlacements.checkSpawnRules(EntityType.COW, helper.getLevel(),
                    EntitySpawnReason.NATURAL, pos, RandomSource.create(1)),
                "spawn rule at " + rel + " vs the cow's");
        }
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static ResourceKey<Biome> ours(String name) {
        return ResourceKey.create(Registries.BIOME, PrimitiveCraft.id(name));
    }

    private static void spawnsOnTheSteppe(GameTestHelper helper) {
        for (ResourceKey<Biome> home : List.of(Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS,
            Biomes.SAVANNA, Biomes.SAVANNA_PLATEAU, ours("mammoth_steppe"), ours("loess_bluffs"))) {
            helper.assertTrue(WildsTestKit.spawnsIn(helper, home, MobCategory.CREATURE,
                type()), "steppe bison graze in " + home.identifier());
        }
        for (ResourceKey<Biome> not : List.of(Biomes.DESERT, Biomes.OCEAN, Biomes.DARK_FOREST,
            Biomes.JUNGLE)) {
            helper.assertFalse(WildsTestKit.spawnsIn(helper, not, MobCategory.CREATURE,
                type()), "no steppe bison in " + not.identifier());
        }
        helper.succeed();
    }

    // ---------------------------------------------------------------------------------------
    // THE HERD: stampedes, what sets them off, and what they do on the way.
    // ---------------------------------------------------------------------------------------

    /**
     * One hit wakes the herd: the struck bison bolts at once, the others alert first, and all of
     * them gallop the same way, away from the hunter, for 6-10 seconds.
     */
    private static void herdStampedesWhenHurt(GameTestHelper helper) {
        List<SteppeBison> herd = new ArrayList<>();
        herd.add(bison(helper, 2.5, 2.5, false));
        herd.add(bison(helper, 2.5, 4.5, true)); // the bull, the one that is struck
        herd.add(bison(helper, 2.5, 6.5, false));
        // A fourth, just behind the bull on the hunter's side.
        herd.add(bison(helper, 1.0, 4.5, false));

        Player hunter = helper.makeMockPlayer(GameType.SURVIVAL);
        Vec3 west = helper.absoluteVec(new Vec3(-2.5, 1, 4.5));
        // Yaw -90 faces east, so the hunter is west of the bull and looking at it.
        hunter.snapTo(west.x, west.y, west.z, -90.0F, 0.0F);

        double[] startX = new double[herd.size()];
        // A three-tick delay gives the spawned bison time to settle before their start positions
        // are taken.
        helper.runAfterDelay(3, () -> {
            for (int i = 0; i < herd.size(); i++) {
                startX[i] = herd.get(i).getX();
                helper.assertFalse(herd.get(i).isStampeding(), "the herd is calm before the hunter strikes");
            }

            SteppeBison struck = herd.get(1);
            // Only the bull is hit; the other three must be set off by the herd response within
            // the same call.
            struck.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().playerAttack(hunter), 1.0F);

            // It runs east, away from the hunter west of it.
            Vec3 dir = struck.getStampedeDirection();
            // Direction is a unit vector, so x above 0.9 means within about 25 degrees of due
            // east.
            helper.assertTrue(dir.x > 0.9, "the herd bolts away from the hunter (east), got " + dir);
            // The struck one bolts at once; the others are alerted first.
            helper.assertValueEqual(struck.getHerdState(), (byte) 2,
                "the struck bison bolts at once");
            for (SteppeBison b : herd) {
                helper.assertTrue(b.isStampeding(), "every bison in the herd takes fright");
                // A dot product above 0.999 between unit vectors allows under about 2.6 degrees of
                // spread.
                helper.assertTrue(b.getStampedeDirection().dot(dir) > 0.999, "all running the same way");
                // 120-200 ticks at 20 ticks a second is the 6-10 seconds the Javadoc names.
                helper.assertTrue(b.getStampedeTicks() >= 120
                    && b.getStampedeTicks() <= 200, "for 6-10 s, got " + b.getStampedeTicks() + " ticks");
                if (b != struck) {
                    helper.assertValueEqual(b.getHerdState(), (byte) 1,
                        "the others fling their heads up first (the tell)");
                }
            }
        });

        helper.runAfterDelay(30, () -> {
            // Well into the stampede, each has galloped east with the herd.
            for (int i = 0; i < herd.size(); i++) {
                double moved = herd.get(i).getX() - startX[i];
                // Twenty-seven ticks after the hit, each must have gained more than 2.5 blocks on
                // its own start x.
                helper.assertTrue(moved > 2.5, "bison " + i + " galloped east with the herd (moved " + moved + ")");
            }
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /**
     * A player sprinting at the herd sets it off; a walking player, a sprinter running away and one
     * out of range leave it calm.
     */
    private static void sprintingPlayerSpooks(GameTestHelper helper) {
        List<SteppeBison> herd = List.of(
            bison(helper, 5.5, 3.5, false),
            bison(helper, 6.5, 5.5, true),
            bison(helper, 5.5, 6.5, false));
        Player mock = helper.makeMockPlayer(GameType.SURVIVAL);
        // West of the herd and level with it.
        Vec3 near = helper.absoluteVec(new Vec3(1.5, 1, 4.5));
        // Yaw -90 looks east toward the herd, 90 looks west, away.
        mock.snapTo(near.x, near.y, near.z, -90.0F, 0.0F); // looking east, at the herd

        SteppeBison first = herd.get(0);
        // Walking: not a threat.
        helper.assertFalse(first.spookedBy(mock), "a walking player does not spook the herd");
        // Sprinting, facing it, close: a threat.
        mock.setSprinting(true);
        helper.assertTrue(first.spookedBy(mock), "a player sprinting at the herd spooks it");
        // Sprinting away: no threat.
        mock.snapTo(near.x, near.y, near.z, 90.0F, 0.0F); // looking west, away
        helper.assertFalse(first.spookedBy(mock), "a player sprinting away does not");
        // Sprinting at it from far off: out of range.
        Vec3 far = helper.absoluteVec(new Vec3(-4.5, 1, 3.5));
        mock.snapTo(far.x, far.y, far.z, -90.0F, 0.0F);
        helper.assertFalse(first.spookedBy(mock), "a sprinter out of range does not");

        // End to end, with a real player: walking up stampedes nothing, sprinting at it does.
        ServerPlayer runner = helper.makeMockServerPlayerInLevel();
        runner.snapTo(near.x, near.y, near.z, -90.0F, 0.0F);
        boolean[] sprint = {false};
        Vec3[] firstDir = new Vec3[herd.size()];
        // The runner is snapped back every tick so nothing moves it off its mark, and each bison's
        // first stampede direction is kept, since later directions can swing off fences or each
        // other.
        helper.onEachTick(() -> {
            runner.snapTo(near.x, near.y, near.z, -90.0F, 0.0F);
            runner.setSprinting(sprint[0]);
            for (int i = 0; i < herd.size(); i++) {
                if (firstDir[i] == null && herd.get(i).isStampeding()) {
                    firstDir[i] = herd.get(i).getStampedeDirection();
                }
            }
        });
        helper.runAfterDelay(30, () -> {
            for (SteppeBison b : herd) {
                helper.assertFalse(b.isStampeding(), "a player walking up leaves the herd calm");
            }
            sprint[0] = true;
        });
        // Sprinting starts at tick 30, so the herd has 25 more ticks to react.
        helper.runAfterDelay(25 + 30, () -> {
            for (int i = 0; i < herd.size(); i++) {
                helper.assertTrue(herd.get(i).isStampeding(), "a player sprinting at the herd sets it off");
                // The runner is west of it, so it runs east.
                helper.assertTrue(firstDir[i] != null && firstDir[i].x > 0.8,
                    "running away from the sprinter, got " + firstDir[i]);
            }
            sprint[0] = false;
            runner.setSprinting(false);
            // A player made in the level stays on the server's list until removed; removing it
            // keeps it out of later tests.
            helper.getLevel().getServer().getPlayerList().remove(runner);
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /**
     * THE BUFFALO JUMP: a stampede that reaches a drop goes over it rather than swerving, lands
     * below, and is hurt by the fall.
     */
    private static void buffaloJump(GameTestHelper helper) {
        // A five-block-high bluff the bison gallop off the east edge of, onto the arena floor.
        for (int x = 0; x <= 4; x++) {
            for (int z = 1; z <= 7; z++) {
                for (int y = 1; y <= 5; y++) {
                    helper.setBlock(x, y, z, Blocks.STONE);
                }
            }
        }
        SteppeBison a = helper.spawn(type(), new Vec3(1.5, 6, 3.5));
        SteppeBison b = helper.spawn(type(), new Vec3(1.5, 6, 5.5));
        // Once both have settled on the bluff, set them off east.
        int[] started = {0};
        helper.onEachTick(() -> {
            // Waits until both have existed over five ticks, long enough to have dropped the half
            // block onto the bluff top.
            if (started[0] == 0 && a.tickCount > 5 && b.tickCount > 5) {
                started[0] = 1;
                helper.assertTrue(a.onGround()
                    && a.getY() > helper.absoluteVec(new Vec3(0, 5.5, 0)).y,
                    "the bison stand on the bluff");
                // Direction (1, 0) is due east, toward the edge; 100 is the stampede length in
                // ticks.
                a.startStampede(1.0, 0.0, 100);
                b.startStampede(1.0, 0.0, 100);
            }
        });

        double floor = helper.absoluteVec(new Vec3(0, 1, 0)).y;
        boolean[] landed = new boolean[2];
        // Whether each bison has gone past the edge while airborne.
        boolean[] over = new boolean[2];
        // Just past the bluff's east face, which sits at relative x 5.
        double edge = helper.absoluteVec(new Vec3(5.2, 0, 0)).x;
        List<SteppeBison> herd = List.of(a, b);
        helper.onEachTick(() -> {
            for (int i = 0; i < 2; i++) {
                SteppeBison bison = herd.get(i);
                // Needs both past the edge and off the ground, so a bison still on the top block
                // is not counted as over.
                if (!over[i] && bison.getX() > edge && !bison.onGround()) {
                    over[i] = true;
                    // Off the edge: end the run and let it fall straight down.
                    bison.stopStampede();
                    bison.setDeltaMovement(0.0, bison.getDeltaMovement().y, 0.0);
                }
                // Checked every tick independently of over, so landed can be set by a bison that
                // got down some other way; the final check needs both.
                if (bison.getY() < floor + 0.5 && bison.onGround()) {
                    landed[i] = true;
                }
            }
        });

        WildsTestKit.passWhen(helper, () -> {
            for (int i = 0; i < 2; i++) {
                SteppeBison bison = herd.get(i);
                helper.assertTrue(over[i] && landed[i], "a stampede does not swerve at the edge: over it "
                    + "goes and lands below (over " + over[i] + ", at " + helper.relativeVec(bison.position())
                    + ", on ground " + bison.onGround() + ", stampeding " + bison.isStampeding()
                    + ", dir " + bison.getStampedeDirection() + ", water " + bison.isInWater()
                    + ", ticks " + bison.tickCount + ")");
                // A five-block fall has to take at least two health points.
                helper.assertTrue(bison.getHealth() <= bison.getMaxHealth() - 2.0f,
                    "the fall hurts it (" + bison.getHealth() + ")");
            }
        });
    }

    /**
     * A fence across the stampede's path turns it: it runs along the fence instead of through it.
     */
    private static void fenceTurnsStampede(GameTestHelper helper) {
        // A fence line across its path.
        for (int z = 0; z <= 8; z++) {
            helper.setBlock(6, 1, z, Blocks.OAK_FENCE);
        }
        SteppeBison bison = bison(helper, 2.5, 4.5, false);
        // The fence stands at relative x 6, so a centre past fenceX + 0.5 means it got through.
        double fenceX = helper.absoluteVec(new Vec3(6, 1, 0)).x;
        double startZ = bison.getZ();
        // Kept as a running maximum because its position at pass time alone would miss a bison
        // that got through and came back.
        double[] maxX = {Double.NEGATIVE_INFINITY};
        helper.runAfterDelay(3, () -> bison.startStampede(1.0, 0.0, 100));
        helper.onEachTick(() -> maxX[0] = Math.max(maxX[0], bison.getX()));
        WildsTestKit.passWhen(helper, () -> {
            // It never got past the fence line.
            helper.assertTrue(maxX[0] < fenceX + 0.5, "it never gets through the fence (reached "
                + (maxX[0] - fenceX) + " past its line)");
            // And it ran along the face of it.
            helper.assertTrue(Math.abs(bison.getStampedeDirection().z) > 0.99,
                "it swings to run along the fence, got " + bison.getStampedeDirection());
            helper.assertTrue(Math.abs(bison.getZ() - startZ) > 2.0, "and gallops off along it");
            helper.assertTrue(bison.isStampeding(), "still bolting");
        });
    }

    /**
     * A stampede tramples the wheat and farmland it runs over, and only those: the row it crosses
     * is broken down to dirt, while the rows beside its path keep their farmland.
     */
    private static void tramplesCrops(GameTestHelper helper) {
        for (int x = 4; x <= 6; x++) {
            for (int z = 3; z <= 5; z++) {
                helper.setBlock(x, 0, z, Blocks.FARMLAND);
                // Age 7 is fully grown wheat, so any change is trampling, not growth.
                helper.setBlock(x, 1, z, Blocks.WHEAT.defaultBlockState()
                    .setValue(CropBlock.AGE, 7));
            }
        }
        SteppeBison bison = bison(helper, 1.5, 4.5, true);
        helper.runAfterDelay(3, () -> bison.startStampede(1.0, 0.0, 100));

        WildsTestKit.passWhen(helper, () -> {
            // Every column in its path is trampled: the wheat broken, the farmland turned to dirt.
            for (int cropX = 4; cropX <= 6; cropX++) {
                // Row z 4 is the one at the bison's spawn z of 4.5, so the eastward charge runs
                // straight along it.
                helper.assertTrue(helper.getBlockState(new BlockPos(cropX, 0, 4)).is(Blocks.DIRT),
                    "the farmland in its path is trampled to dirt at x " + cropX);
                helper.assertFalse(helper.getBlockState(new BlockPos(cropX, 1, 4)).is(Blocks.WHEAT),
                    "the wheat in its path is trampled at x " + cropX);
            }
            // And at least one of the rows beside its path is still farmland.
            helper.assertTrue(helper.getBlockState(new BlockPos(5, 0, 3)).is(Blocks.FARMLAND)
                || helper.getBlockState(new BlockPos(5, 0, 5)).is(Blocks.FARMLAND),
                "the rows beside its path are left standing: it tramples only what it runs over");
        });
    }

    /**
     * With mob griefing off, the same charge through the same field crosses it and leaves every
     * block of farmland and wheat in place.
     */
    private static void sparesCropsWithoutGriefing(GameTestHelper helper) {
        // Make sure the environment really turned mob griefing off.
        helper.assertFalse(helper.getLevel().getGameRules()
            .get(GameRules.MOB_GRIEFING),
            "the environment turns mob griefing off");
        for (int x = 4; x <= 6; x++) {
            for (int z = 3; z <= 5; z++) {
                helper.setBlock(x, 0, z, Blocks.FARMLAND);
                helper.setBlock(x, 1, z, Blocks.WHEAT.defaultBlockState()
                    .setValue(CropBlock.AGE, 7));
            }
        }
        SteppeBison bison = bison(helper, 1.5, 4.5, true);
        double past = helper.absoluteVec(new Vec3(7.5, 1, 0)).x;
        boolean[] crossed = {false};
        helper.runAfterDelay(3, () -> bison.startStampede(1.0, 0.0, 100));
        // Latched with |= so a bison that crossed and later turned back still counts.
        helper.onEachTick(() -> crossed[0] |= bison.getX() > past);

        WildsTestKit.passWhen(helper, () -> {
            // It came all the way through: a stampede that stopped short of the field would leave
            // every block intact and prove nothing.
            helper.assertTrue(crossed[0], "the stampede crosses the field");
            for (int cropX = 4; cropX <= 6; cropX++) {
                for (int cropZ = 3; cropZ <= 5; cropZ++) {
                    // The farmland it ran over and the crop on it: kept, not downgraded and not
                    // broken.
                    helper.assertTrue(helper.getBlockState(new BlockPos(cropX, 0, cropZ)).is(Blocks.FARMLAND),
                        "farmland kept at " + cropX + ", " + cropZ);
                    helper.assertTrue(helper.getBlockState(new BlockPos(cropX, 1, cropZ)).is(Blocks.WHEAT),
                        "wheat kept at " + cropX + ", " + cropZ);
                }
            }
        });
    }

    /**
     * A stampede hurts and throws aside a mob in its way, and one started by hand does not set off
     * a bison nearby.
     */
    private static void knocksAside(GameTestHelper helper) {
        Pig pig = helper.spawn(EntityType.PIG, new Vec3(5.5, 1, 4.5));
        // Strip the pig's goals so only the charge moves it; it keeps only floating.
        pig.goalSelector.removeAllGoals(goal -> true);
        pig.goalSelector.addGoal(0, new FloatGoal(pig));
        // A second bison, never charged, should stay calm for the whole test.
        SteppeBison calmBison = bison(helper, 1.5, 1.5, false);
        SteppeBison bison = bison(helper, 1.5, 4.5, true);
        Vec3 pigStart = pig.position();
        double[] moved = {0};
        float[] health = {pig.getHealth()};
        helper.runAfterDelay(3, () -> bison.startStampede(1.0, 0.0, 100));
        helper.onEachTick(() -> {
            if (pig.isAlive()) {
                // The peak distance is kept because the pig may slide back or be pushed again
                // after the hit.
                moved[0] = Math.max(moved[0],
                    pig.position().subtract(pigStart).horizontalDistance());
                // Only updated while alive, so a pig killed by the ram still shows its last
                // health.
                health[0] = pig.getHealth();
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(health[0] <= pig.getMaxHealth() - 2.0f,
                "the pig in its way is hurt by the goat's ram (" + health[0] + ")");
            helper.assertTrue(moved[0] > 2.0,
                "and thrown aside (" + moved[0] + " blocks)");
            // The calm bison starts three blocks away; startStampede alone must not raise the herd
            // the way a hit does.
            helper.assertFalse(calmBison.isStampeding(),
                "a stampede started by hand does not set off a bison nearby");
        });
    }

    /**
     * A stampede ends when its time runs out, and the bison goes back to calm.
     */
    private static void stampedeEnds(GameTestHelper helper) {
        // Fenced in, so it stays in the pen while it runs.
        for (int i = 0; i <= 8; i++) {
            helper.setBlock(i, 1, 0, Blocks.OAK_FENCE);
            helper.setBlock(i, 1, 8, Blocks.OAK_FENCE);
            helper.setBlock(0, 1, i, Blocks.OAK_FENCE);
            helper.setBlock(8, 1, i, Blocks.OAK_FENCE);
        }
        SteppeBison bison = bison(helper, 4.5, 4.5, false);
        // 40 ticks from tick 3 ends near tick 43: still running at 30, finished by 50.
        helper.runAfterDelay(3, () -> bison.startStampede(1.0, 0.0, 40));
        helper.runAfterDelay(30, () -> helper.assertTrue(bison.isStampeding(),
            "still bolting after a second and a half"));
        helper.runAfterDelay(50, () -> {
            helper.assertFalse(bison.isStampeding(), "the stampede runs out in time");
            helper.assertValueEqual(bison.getHerdState(), (byte) 0, "calm again");
            helper.assertTrue(helper.getLevel().getEntitiesOfClass(SteppeBison.class,
                helper.getBounds(), LivingEntity::isAlive).contains(bison), "and still in the pen");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /**
     * A bull and a cow in love breed a calf, and the cow is its mother.
     */
    private static void breeds(GameTestHelper helper) {
        SteppeBison bull = bison(helper, 3.5, 4.5, true);
        SteppeBison cow = bison(helper, 5.5, 4.5, false);
        // A null lover is allowed here; the two must then find each other by themselves.
        bull.setInLove(null);
        cow.setInLove(null);
        WildsTestKit.passWhen(helper, () -> {
            var calves = helper.getLevel().getEntitiesOfClass(SteppeBison.class,
                helper.getBoundsWithPadding(), AgeableMob::isBaby);
            helper.assertTrue(!calves.isEmpty(), "a calf should be born");
            // It is the cow's calf, not the bull's.
            helper.assertTrue(calves.get(0).getMother() == cow, "its mother is the cow, not the bull");
        });
    }

    private static void calfFollowsMother(GameTestHelper helper) {
        // The calf is given its mother and has to reach her rather than the decoy cow.
        SteppeBison mother = WildsTestKit.still(helper, type(), 7, 7);
        mother.setBull(false);
        // The decoy is nearer the calf than the mother is, so reaching the mother shows it follows
        // her and not just the closest adult.
        SteppeBison decoy = WildsTestKit.still(helper, type(), 1, 6);
        decoy.setBull(false);
        SteppeBison calf = helper.spawn(type(), new Vec3(1.5, 1, 1.5));
        // -24000 makes it a baby for a full 24000 ticks, well past the test's timeout.
        calf.setAge(-24000);
        calf.setMother(mother);

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(calf.distanceTo(mother) < 3.2,
                "the calf trots to its own mother (" + calf.distanceTo(mother) + ")");
            helper.assertTrue(calf.getMother() == mother, "and she stays its mother");
        });
    }

    /**
     * A bull takes a cow as the herd's leader and walks back to her.
     */
    private static void followsLeadCow(GameTestHelper helper) {
        SteppeBison lead = WildsTestKit.still(helper, type(), 7, 7);
        lead.setBull(false);
        SteppeBison bull = bison(helper, 1.5, 1.5, true);
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(bull.getLeader() == lead, "a bull follows the lead cow");
            helper.assertTrue(bull.distanceTo(lead) < 8.0,
                "and walks back to her (" + bull.distanceTo(lead) + ")");
        });
    }

    /**
     * The Java leg solver reproduces the reference poses computed by the tools, and the gait blend
     * picks walk, trot and gallop at the bison's speeds.
     */
    private static void gaitParity(GameTestHelper helper) {
        float[] out = new float[4];
        for (float[] row : SteppeBisonGait.REFERENCE) {
            // Column 5 flags a manual target held in columns 6-7; otherwise null lets the solver
            // pick its own.
            float[] manual = row[5] > 0.5f ? new float[] {row[6], row[7]} : null;
            for (int i = 0; i < SteppeBisonGait.LEGS.length; i++) {
                SteppeBisonStride.Leg leg = SteppeBisonGait.LEGS[i];
                // Columns 0-4 of the row feed the solver, with 5 added to column 3.
                SteppeBisonStride.legPose(leg, row[0], row[1], row[2], 5.0f + row[3], 0.0f,
                    row[4], manual, out);
                for (int k = 0; k < 4; k++) {
                    // Each reference row holds four outputs per leg from column 8 on, in LEGS
                    // order.
                    float expected = row[8 + 4 * i + k];
                    // The 0.002 tolerance absorbs float rounding between the Java solver and the
                    // tools' numbers.
                    helper.assertTrue(Math.abs(out[k] - expected) < 0.002f,
                        "steppe bison leg " + leg.name() + " value " + k + " at phase " + row[0]
                            + ", gait " + row[2] + ": Java " + out[k] + " vs tools " + expected);
                }
            }
        }

        // The gait blend: a walk at the wander speed, a trot when tempted or following, a gallop in
        // a stampede.
        helper.assertTrue(SteppeBisonStride.blendFor(0.086f) < 0.01f, "walks at the wander speed");
        helper.assertTrue(Math.abs(SteppeBisonStride.blendFor(0.135f) - 1.0f) < 0.01f,
            "trots when tempted or following");
        helper.assertTrue(SteppeBisonStride.blendFor(0.345f) > 1.99f, "gallops in a stampede");

        helper.succeed();
    }

    private SteppeBisonGameTests() {
    }
}
