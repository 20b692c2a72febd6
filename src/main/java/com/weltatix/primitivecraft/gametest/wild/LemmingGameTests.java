/*
 * Registers and runs game tests for the lemming mob, comparing it with the vanilla rabbit and
 * checking its spawning, speed, crop gnawing, breeding, alarm, hunters, cliff behaviour, fences
 * and leg poses. bootstrap queues each test method into the shared TESTS collection, and
 * registerTests hands that collection to the NeoForge game-test event, so bootstrap has to run
 * first for the tests to be there. Each test builds a small arena through GameTestHelper, spawns
 * lemmings and comparison mobs, and asserts either at once, at fixed points of a helper sequence,
 * or through WildsTestKit.passWhen. Values seen by per-tick callbacks are kept in one-element
 * arrays, because lambdas can only capture effectively final variables, and the final assertions
 * read those latched flags or maxima.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.IceAgeDog;
import com.weltatix.primitivecraft.entity.wild.Lemming;
import com.weltatix.primitivecraft.entity.wild.LemmingGait;
import com.weltatix.primitivecraft.entity.wild.LemmingHunters;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.registry.wild.LemmingModule;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

import org.slf4j.Logger;

/**
 * Game tests for the lemming: rabbit parity, spawning, speed, crop gnawing,
 * colony booms, the alarm, its hunters, cliffs, fences and the gait solver.
 */
public final class LemmingGameTests {
    /**
     * Used only by realSpeed, to log the measured flee and stroll speeds of both animals in blocks
     * per second.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The one collection that bootstrap fills and registerTests hands on; it is built with the
     * name wild_lemming.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_lemming");
    /**
     * Passed as the last TESTS.add argument by the eight tests that build arenas or run mobs; the
     * five remaining tests pass 0.
     */
    private static final int ISO = 24;

    /**
     * Adds thirteen tests, each given a name, two numbers and the method that runs it; this has to
     * happen before registerTests forwards TESTS to the event.
     */
    public static void bootstrap() {
        TESTS.add("lemming_smoke", 20, 0, LemmingGameTests::smoke);
        TESTS.add("lemming_is_the_rabbit_rung", 20, 0, LemmingGameTests::isRabbitRung);
        TESTS.add("lemming_spawns_like_the_rabbit_in_the_tundra", 60, 0, LemmingGameTests::spawning);
        TESTS.add("lemming_runs_at_the_rabbits_real_speed", 380, ISO, LemmingGameTests::realSpeed);
        TESTS.add("lemming_gnaws_ripe_crops", 900, ISO, LemmingGameTests::gnawsCrops);
        TESTS.add("lemming_gnawing_needs_mob_griefing", 20, 0, LemmingGameTests::needsGriefing);
        TESTS.add("lemming_colony_booms_near_crops", 500, ISO, LemmingGameTests::booms);
        TESTS.add("lemming_colony_boom_stops_at_its_cap", 20, ISO, LemmingGameTests::boomCap);
        TESTS.add("lemming_rears_squeaks_and_the_colony_scatters", 600, ISO, LemmingGameTests::scatters);
        TESTS.add("lemming_hunted_by_foxes_and_guard_dogs", 300, ISO, LemmingGameTests::hunted);
        TESTS.add("lemming_never_leaps_off_a_cliff", 200, ISO, LemmingGameTests::noCliffLeap);
        TESTS.add("lemming_fence_keeps_a_field_whole", 900, ISO, LemmingGameTests::fenceKeepsField);
        TESTS.add("lemming_gait_solver_matches_preview_tool", 20, 0, LemmingGameTests::gaitParity);
    }

    /**
     * Forwards the game-test event to TESTS, which registers whatever bootstrap added.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * Checks in a single tick that the type spawns, has default attributes, uses Lemming.CATEGORY
     * and is the type its spawn egg creates, then clears the arena and succeeds without waiting.
     */
    private static void smoke(GameTestHelper helper) {
        Lemming lemming = WildsTestKit.still(
            helper, LemmingModule.TYPE.get(), 4, 4);
        helper.assertTrue(lemming.isAlive(), "spawns");
        helper.assertTrue(
            DefaultAttributes.hasSupplier(LemmingModule.TYPE.get()), "has attributes");
        helper.assertValueEqual(
            LemmingModule.TYPE.get().getCategory(), Lemming.CATEGORY, "category");
        helper.assertTrue(
            SpawnEggItem.spawnsEntity(
                new ItemStack(LemmingModule.SPAWN_EGG.get()),
                LemmingModule.TYPE.get()),
            "the egg spawns it");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Compares the lemming with the rabbit: attributes, shape, category, loot,
     * health, experience, foods, leashing, pup size and tags.
     */
    @SuppressWarnings("unchecked")
    private static void isRabbitRung(GameTestHelper helper) {
        EntityType<Lemming> type = LemmingModule.TYPE.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.RABBIT);
        WildsTestKit.assertSameShape(helper, type, EntityType.RABBIT);
        WildsTestKit.assertSameCategory(helper, type, EntityType.RABBIT);
        // The empty map is passed as the extra argument of the loot comparison.
        WildsTestKit.assertSameLoot(helper, type, EntityType.RABBIT, java.util.Map.of());
        Lemming lemming = WildsTestKit.still(helper, type, 2, 2);
        Rabbit rabbit = WildsTestKit.still(helper, EntityType.RABBIT, 6, 6);
        // Three is the vanilla rabbit's maximum health, so this pins the lemming to the same value
        // directly rather than by comparing with the spawned rabbit.
        helper.assertValueEqual(lemming.getMaxHealth(), 3.0F, "three health, the rabbit's");
        // Experience is random, so the rabbit's 1-3 range is checked over many rolls.
        for (int i = 0; i < 40; i++) {
            // Each roll calls the reward with a null entity argument; one roll outside 1 to 3 in
            // the forty fails the test.
            int xp = lemming.getExperienceReward(helper.getLevel(), null);
            helper.assertTrue(xp >= 1 && xp <= 3,
                "the rabbit's 1-3 experience (got " + xp + ")");
        }
        for (Item food : List.of(
            Items.CARROT, Items.GOLDEN_CARROT, Items.DANDELION,
            Items.WHEAT, Items.WHEAT_SEEDS, Items.BEETROOT,
            Items.SWEET_BERRIES)) {
            // Compares the two answers rather than asserting true, so an item neither animal
            // accepts also passes; only a mismatch fails.
            helper.assertValueEqual(
                lemming.isFood(new ItemStack(food)),
                rabbit.isFood(new ItemStack(food)),
                "eats and breeds on " + food + " like the rabbit");
        }
        helper.assertValueEqual(
            lemming.canBeLeashed(), rabbit.canBeLeashed(), "leashed like the rabbit");
        // Both are turned into babies before their sizes are read, so the comparison covers the
        // baby bounding box and eye height rather than the adult ones.
        lemming.setBaby(true);
        rabbit.setBaby(true);
        helper.assertValueEqual(
            lemming.getBbWidth(), rabbit.getBbWidth(), "pup width vs the rabbit's kit");
        helper.assertValueEqual(
            lemming.getBbHeight(), rabbit.getBbHeight(), "pup height vs the rabbit's kit");
        helper.assertValueEqual(
            lemming.getEyeHeight(), rabbit.getEyeHeight(), "pup eye height vs the rabbit's kit");
        // Tags: the same membership as the rabbit.
        for (TagKey<EntityType<?>> tag : java.util.List.of(
            EntityTypeTags.POWDER_SNOW_WALKABLE_MOBS,
            EntityTypeTags.FOLLOWABLE_FRIENDLY_MOBS)) {
            // Membership is compared in both directions: the lemming must be out of a tag the
            // rabbit is out of as well as in one the rabbit is in.
            helper.assertValueEqual(type.builtInRegistryHolder().is(tag),
                EntityType.RABBIT.builtInRegistryHolder().is(tag),
                "in " + tag.location() + " like the rabbit");
        }
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Builds a biome key in this mod's namespace from a bare path, so that the lemming's own
     * tundra biome can sit in the same list as vanilla keys.
     */
    private static ResourceKey<Biome> ours(String path) {
        return ResourceKey.create(Registries.BIOME, PrimitiveCraft.id(path));
    }

    private static void spawning(GameTestHelper helper) {
        EntityType<Lemming> type = LemmingModule.TYPE.get();
        // Each biome in these two lists is checked for the CREATURE category only.
        for (var home : List.of(
            Biomes.SNOWY_PLAINS, Biomes.SNOWY_TAIGA, ours("lichen_tundra"))) {
            helper.assertTrue(
                WildsTestKit.spawnsIn(helper, home, MobCategory.CREATURE, type),
                "lemmings live in " + home.identifier());
        }
        for (var foreign : List.of(Biomes.DESERT, Biomes.PLAINS, Biomes.JUNGLE)) {
            helper.assertFalse(
                WildsTestKit.spawnsIn(helper, foreign, MobCategory.CREATURE, type),
                "no lemmings in " + foreign.identifier());
        }
        // Test the spawn decision itself: the same as the rabbit's on grass
        // and stone, and also allowed on tundra moss.
        helper.assertTrue(
            SpawnPlacements.getPlacementType(type)
                == SpawnPlacementTypes.ON_GROUND,
            "spawns on the ground like the rabbit");
        // Grass and moss are placed one block down; the third position gets no block here, so the
        // arena's own floor under it is what the stone comparison tests.
        helper.setBlock(2, 0, 2, Blocks.GRASS_BLOCK);
        helper.setBlock(6, 0, 6, Blocks.MOSS_BLOCK);
        // The positions are one block above the placed blocks, where a mob would stand, and are
        // turned into world coordinates because checkSpawnRules works on the level directly.
        BlockPos grass = helper.absolutePos(new BlockPos(2, 1, 2));
        BlockPos moss = helper.absolutePos(new BlockPos(6, 1, 6));
        BlockPos stone = helper.absolutePos(new BlockPos(4, 1, 6));
        // The rule checks run twenty ticks after setup, inside a sequence that succeeds only if
        // spawnRules throws no assertion.
        helper.startSequence()
            .thenExecuteAfter(20, () -> spawnRules(
                helper, type, grass, moss, stone))
            .thenSucceed();
    }

    private static void spawnRules(
        GameTestHelper helper, EntityType<Lemming> type,
        BlockPos grass, BlockPos moss, BlockPos stone) {
        // Sixteen seeds, each given to both types as a fresh XoroshiroRandomSource, so any random
        // part of the rules draws the same numbers for lemming and rabbit; seed 5, for example, is
        // checked on grass and then on stone.
        for (int seed = 0; seed < 16; seed++) {
            // Moss is left out of the parity loop because the lemming is meant to differ there; it
            // is checked on its own below.
            for (BlockPos pos : List.of(grass, stone)) {
                boolean lemming = SpawnPlacements.checkSpawnRules(
                    type, helper.getLevel(), EntitySpawnReason.NATURAL, pos,
                    new XoroshiroRandomSource(seed));
                boolean rabbit = SpawnPlacements.checkSpawnRules(
                    EntityType.RABBIT, helper.getLevel(),
                    EntitySpawnReason.NATURAL, pos,
                    new XoroshiroRandomSource(seed));
                helper.assertValueEqual(lemming, rabbit,
                    "spawn rule vs the rabbit's at " + pos);
            }
        }
        // A fixed seed of 1 makes these two positive checks repeat the same way on every run.
        helper.assertTrue(
            SpawnPlacements.checkSpawnRules(
                type, helper.getLevel(), EntitySpawnReason.NATURAL, grass,
                new XoroshiroRandomSource(1L)),
            "a lemming spawns on lit grass");
        helper.assertTrue(
            SpawnPlacements.checkSpawnRules(
                type, helper.getLevel(), EntitySpawnReason.NATURAL, moss,
                new XoroshiroRandomSource(1L)),
            "and on tundra moss, where a rabbit would not");
    }

    /**
     * Turns the two relative corners into world block coordinates and shifts them right by four to
     * get chunk coordinates, then forces every chunk in the rectangle. For example, world x from
     * 79 to 129 gives chunks 4 to 8. The arithmetic shift rounds down for negative values too, so
     * x of -1 lands in chunk -1, not 0.
     */
    private static void forceLoad(
        GameTestHelper helper, int x0, int z0, int x1, int z1) {
        BlockPos a = helper.absolutePos(new BlockPos(x0, 0, z0));
        BlockPos b = helper.absolutePos(new BlockPos(x1, 0, z1));
        for (int cx = Math.min(a.getX(), b.getX()) >> 4;
                cx <= Math.max(a.getX(), b.getX()) >> 4; cx++) {
            for (int cz = Math.min(a.getZ(), b.getZ()) >> 4;
                    cz <= Math.max(a.getZ(), b.getZ()) >> 4; cz++) {
                helper.getLevel().setChunkForced(cx, cz, true);
            }
        }
    }

    /** A long stone strip: the runway for the speed test. */
    private static void runway(GameTestHelper helper, int z0) {
        // Covers x from -21 to 29, three blocks wide from z0, but skips x 0 to 8, leaving the
        // arena's own floor under that stretch.
        for (int x = -21; x <= 29; x++) {
            for (int z = z0; z <= z0 + 2; z++) {
                if (x < 0 || x > 8) {
                    helper.setBlock(x, 0, z, Blocks.STONE);
                }
            }
        }
    }

    /**
     * Removes every goal and every target goal, since the predicate accepts all of them, so that
     * only the wanted position set each tick in realSpeed moves the mob.
     */
    private static void onlyFloat(Mob mob) {
        mob.goalSelector.removeAllGoals(g -> true);
        mob.targetSelector.removeAllGoals(g -> true);
    }

    /**
     * Rabbit and lemming on parallel runways, driven by their move controls
     * first at each one's flee speed, then at each one's stroll speed: the
     * lemming must cover within a quarter of the rabbit's ground.
     */
    private static void realSpeed(GameTestHelper helper) {
        // Forces the chunks under both runways so the mobs keep ticking once they run past the
        // loaded arena.
        forceLoad(helper, -21, 0, 29, 8);
        runway(helper, 0);
        runway(helper, 6);
        Vec3 rabbitStart = new Vec3(-19.5, 1.0, 1.5);
        Vec3 lemmingStart = new Vec3(-19.5, 1.0, 7.5);
        Rabbit rabbit = helper.spawn(EntityType.RABBIT, rabbitStart);
        Lemming lemming = helper.spawn(LemmingModule.TYPE.get(), lemmingStart);
        onlyFloat(rabbit);
        onlyFloat(lemming);
        // Speed modifiers for rabbit and lemming: the flee pair first.
        double[] mode = {2.2, 1.103};
        // Holds each mob's x at the start of a measuring window; speed is indexed first by mode (0
        // flee, 1 stroll) and then by animal.
        double[] from = new double[2];
        double[][] speed = new double[2][2];
        // Each tick resets the target to four blocks ahead in +x, so the goal moves with the mob
        // and it keeps running in a straight line along its runway.
        helper.onEachTick(() -> {
            rabbit.getMoveControl().setWantedPosition(
                rabbit.getX() + 4.0, rabbit.getY(), rabbit.getZ(), mode[0]);
            lemming.getMoveControl().setWantedPosition(
                lemming.getX() + 4.0, lemming.getY(), lemming.getZ(), mode[1]);
        });
        // The sequence waits 20 ticks, measures for 80, resets, waits 30 and measures for 200, 330
        // ticks in all; the waits let the mobs reach a steady pace before their x is sampled.
        helper.startSequence()
            .thenExecuteAfter(20, () -> {
                from[0] = rabbit.getX();
                from[1] = lemming.getX();
            })
            .thenExecuteAfter(80, () -> {
                // Distance per tick: 16 blocks over the 80 ticks gives 0.2, logged below as 4
                // blocks per second after multiplying by 20.
                speed[0][0] = (rabbit.getX() - from[0]) / 80.0;
                speed[0][1] = (lemming.getX() - from[1]) / 80.0;
                // Round two: the stroll pair, from the same starting points.
                mode[0] = 0.6;
                mode[1] = 0.387;
                // Both mobs are put back at their starting points with no momentum, so the stroll
                // run starts from the same place as the flee run and does not inherit flee speed.
                for (Mob mob : List.of(rabbit, lemming)) {
                    Vec3 start = helper.absoluteVec(
                        mob == (Mob)rabbit ? rabbitStart : lemmingStart);
                    mob.snapTo(
                        start.x, start.y, start.z, mob.getYRot(), 0.0F);
                    mob.setDeltaMovement(Vec3.ZERO);
                }
            })
            .thenExecuteAfter(30, () -> {
                from[0] = rabbit.getX();
                from[1] = lemming.getX();
            })
            .thenExecuteAfter(200, () -> {
                speed[1][0] = (rabbit.getX() - from[0]) / 200.0;
                speed[1][1] = (lemming.getX() - from[1]) / 200.0;
                String[] names = {"flee", "stroll"};
                for (int m = 0; m < 2; m++) {
                    double r = speed[m][0], l = speed[m][1];
                    LOGGER.info(
                        "lemming real speed, {}: rabbit {} b/s, lemming {} b/s",
                        names[m], r * 20.0, l * 20.0);
                    // 0.005 blocks per tick is 0.1 blocks per second; below that the rabbit counts
                    // as not moving, and the ratio check after it would say nothing useful.
                    helper.assertTrue(r > 0.005,
                        "the rabbit hops along (" + names[m] + ", " + r * 20.0 + " b/s)");
                    // The lemming passes only strictly between 75 and 125 percent of the rabbit's
                    // distance: with the rabbit at 0.2 blocks per tick, it must land between 0.15
                    // and 0.25.
                    helper.assertTrue(l > 0.75 * r && l < 1.25 * r,
                        "a " + names[m] + "ing lemming covers the rabbit's ground: "
                            + "rabbit " + r * 20.0 + " b/s, lemming "
                            + l * 20.0 + " b/s");
                }
                WildsTestKit.clear(helper);
            })
            .thenSucceed();
    }

    /**
     * Puts fully moist farmland (7 is the highest moisture) under the crop, so the soil stays wet
     * and supports the crop for the whole test.
     */
    private static void crop(
        GameTestHelper helper, int x, int z, BlockState state) {
        helper.setBlock(x, 0, z, Blocks.FARMLAND.defaultBlockState()
            .setValue(FarmlandBlock.MOISTURE, 7));
        helper.setBlock(x, 1, z, state);
    }

    /**
     * Casts to CropBlock, so it works only for crop blocks; any other block throws a
     * ClassCastException.
     */
    private static BlockState ripe(Block block) {
        return ((CropBlock) block).getStateForAge(((CropBlock) block).getMaxAge());
    }

    /**
     * Reads the age through Lemming.ageOf, the same lookup the lemming uses, so crops and berry
     * bushes are read alike; -1 means the block has no age property, as when it has become air.
     */
    private static int age(GameTestHelper helper, int x, int z) {
        BlockState state = helper.getBlockState(new BlockPos(x, 1, z));
        IntegerProperty age = Lemming.ageOf(state);
        return age == null ? -1 : state.getValue(age);
    }

    private static void gnawsCrops(GameTestHelper helper) {
        // The four ripe crops stand in a row at z 6, x 2 to 5; full keeps the age read back from
        // each, such as 7 for wheat and 3 for beetroot.
        Block[] kinds = {Blocks.WHEAT, Blocks.CARROTS, Blocks.POTATOES, Blocks.BEETROOTS};
        int[] full = new int[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            crop(helper, 2 + i, 6, ripe(kinds[i]));
            full[i] = age(helper, 2 + i, 6);
        }
        // Unripe wheat: must be left alone.
        crop(helper, 7, 6, ((CropBlock) Blocks.WHEAT).getStateForAge(3));
        // The cloudberry bush sits at age 3 on grass, away from the crop row, so the lemming has
        // to reach it on its own.
        helper.setBlock(1, 0, 3, Blocks.GRASS_BLOCK);
        helper.setBlock(1, 1, 3, ModWorld.CLOUDBERRY_BUSH.get().defaultBlockState()
            .setValue(SweetBerryBushBlock.AGE, 3));
        // The control: a sweet berry bush at the same age, which must be
        // left alone.
        helper.setBlock(8, 0, 0, Blocks.GRASS_BLOCK);
        helper.setBlock(8, 1, 0, Blocks.SWEET_BERRY_BUSH.defaultBlockState()
            .setValue(SweetBerryBushBlock.AGE, 3));
        // A single lemming, spawned between the bush and the crop row.
        Lemming lemming = helper.spawn(LemmingModule.TYPE.get(), new BlockPos(4, 1, 3));
        boolean[] nibbled = {false};
        helper.onEachTick(() -> {
            // Calls hurryRaid every 20 game ticks; it is keyed to the level's game time, not to
            // the test's own tick count.
            if (helper.getLevel().getGameTime() % 20 == 0) {
                lemming.hurryRaid();
            }
            // Latches true if isGnawing is seen on any tick, so a short nibble between checks is
            // not missed.
            nibbled[0] |= lemming.isGnawing();
        });
        WildsTestKit.passWhen(helper, () -> {
            int bitten = 0;
            for (int i = 0; i < kinds.length; i++) {
                int a = age(helper, 2 + i, 6);
                // An age of -1 fails this check, so a crop removed outright fails the test rather
                // than counting as bitten.
                helper.assertTrue(a >= full[i] - 1 && a >= 0,
                    kinds[i] + " should lose one stage at most, never be eaten whole (age " + a + ")");
                // Only a drop of exactly one stage counts, such as wheat going from 7 to 6; two of
                // the four ripe crops must show it before the check can pass.
                bitten += a == full[i] - 1 ? 1 : 0;
            }
            helper.assertTrue(bitten >= 2,
                "ripe crops should be gnawed one stage back (" + bitten + " so far)");
            // The unripe wheat may grow past 3 during the run but must never drop below it.
            helper.assertTrue(
                age(helper, 7, 6) >= 3,
                "a crop that is not ripe is left alone (it may grow, never shrink)");
            int cloudberry = age(helper, 1, 3);
            helper.assertTrue(cloudberry >= 2,
                "the cloudberry loses one stage at most (age " + cloudberry + ")");
            // The cloudberry must sit at exactly 2: one stage lost, no more and no less.
            helper.assertTrue(cloudberry == 2, "ripe cloudberries are gnawed too");
            helper.assertValueEqual(age(helper, 8, 0), 3,
                "the thorny sweet berry bush is left alone");
            helper.assertTrue(nibbled[0], "it sits up to nibble");
        });
    }

    private static void needsGriefing(GameTestHelper helper) {
        Lemming lemming = WildsTestKit.still(
            helper, LemmingModule.TYPE.get(), 4, 4);
        GameRules rules = helper.getLevel().getGameRules();
        // Keeps the level's current value so the finally block can put it back.
        boolean before = rules.get(GameRules.MOB_GRIEFING);
        try {
            rules.set(GameRules.MOB_GRIEFING, false, helper.getLevel().getServer());
            helper.assertFalse(lemming.mayRaid(), "no crop raids with mobGriefing off");
            rules.set(GameRules.MOB_GRIEFING, true, helper.getLevel().getServer());
            helper.assertTrue(lemming.mayRaid(), "raids with mobGriefing on");
        } finally {
            // Runs even when an assertion throws, so the rule is restored for anything else that
            // uses this level.
            rules.set(GameRules.MOB_GRIEFING, before, helper.getLevel().getServer());
        }
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void field(
        GameTestHelper helper, int x0, int z0, int x1, int z1) {
        // Fills the rectangle, ends included, with age-2 wheat on moist farmland; 1 to 7 by 6 to 7
        // plants fourteen crops.
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                crop(helper, x, z, ((CropBlock) Blocks.WHEAT).getStateForAge(2));
            }
        }
    }

    private static void booms(GameTestHelper helper) {
        field(helper, 1, 6, 7, 7);
        // Adults, not pups: the pair must boom together.
        Lemming a = helper.spawn(LemmingModule.TYPE.get(), new BlockPos(3, 1, 3));
        Lemming b = helper.spawn(LemmingModule.TYPE.get(), new BlockPos(5, 1, 3));
        // Age 0 makes each lemming an adult, since a negative age marks a baby.
        a.setAge(0);
        b.setAge(0);
        helper.assertTrue(a.foodNearby(6) >= 6, "plenty of food near");
        // Near crops both come into breeding mood by themselves; with no one
        // feeding them, the love cause stays null.
        helper.assertTrue(a.tryBoom(true) && b.tryBoom(true),
            "both come into breeding mood by themselves near crops");
        // The null love cause shows the mood came from tryBoom and not from a player feeding them.
        helper.assertTrue(
            a.isInLove() && b.isInLove() && a.getLoveCause() == null,
            "in the mood, and no one fed them");
        // Passes once any baby lemming exists in the padded test bounds; either parent's pup
        // satisfies it.
        WildsTestKit.passWhen(helper, () ->
            helper.assertTrue(helper.getLevel().getEntities(
                LemmingModule.TYPE.get(), helper.getBoundsWithPadding(),
                AgeableMob::isBaby).size() > 0,
                "a lemming pup should be born"));
    }

    /** A full colony, however close the crops, never produces another mouth. */
    private static void boomCap(GameTestHelper helper) {
        // Fourteen young wheat crops in rows 7 and 8, the food the colony is checked against.
        field(helper, 1, 7, 7, 8);
        // Twelve lemmings, spread over rows of seven.
        java.util.List<Lemming> colony = new java.util.ArrayList<>();
        // i % 7 gives x 1 to 7 and i / 7 * 2 gives z 1 or 3, so lemmings 0 to 6 fill row 1 and 7
        // to 11 sit in row 3; lemming 9, for example, lands at x 3, z 3.
        for (int i = 0; i < 12; i++) {
            colony.add(WildsTestKit.still(
                helper, LemmingModule.TYPE.get(), 1 + i % 7, 1 + i / 7 * 2));
        }
        Lemming one = colony.get(0);
        helper.assertValueEqual(one.colonySize(), 12,
            "the colony counts itself");
        helper.assertFalse(one.boomConditions(),
            "a full colony (12) does not boom");
        // Each call takes the last lemming off the list and discards it from the world, leaving
        // ten, so the colony has room again.
        colony.remove(colony.size() - 1).discard();
        colony.remove(colony.size() - 1).discard();
        helper.assertTrue(one.boomConditions(),
            "with room in the colony and food near, it booms");
        // And no food, no boom even with room to spare.
        for (int x = 1; x <= 7; x++) {
            for (int z = 7; z <= 8; z++) {
                helper.setBlock(x, 1, z, Blocks.AIR);
            }
        }
        helper.assertFalse(one.boomConditions(), "no crops near: no boom");
        // Pups do not breed.
        field(helper, 1, 7, 7, 8);
        // The same lemming is made a baby after the crops are back, so only its age can explain
        // the refusal.
        one.setBaby(true);
        helper.assertFalse(one.boomConditions(), "pups do not breed");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** A stone floor around the arena, extending the ground beyond it. */
    private static void floor(GameTestHelper helper, int from, int to) {
        // Fills the square from..to on both axes but skips x and z 0 to 8, the arena itself: -6 to
        // 14 gives 441 cells minus 81, or 360 stone blocks.
        for (int x = from; x <= to; x++) {
            for (int z = from; z <= to; z++) {
                if (x < 0 || x > 8 || z < 0 || z > 8) {
                    helper.setBlock(x, 0, z, Blocks.STONE);
                }
            }
        }
    }

    /**
     * When a lemming spots the fox it rears and squeaks, the others hear the
     * alarm, and every lemming gets away from the fox.
     */
    private static void scatters(GameTestHelper helper) {
        // The fox stands still; only the alarm should move anyone.
        Fox fox = WildsTestKit.still(helper, EntityType.FOX, 0, 0);
        // The three lemmings sit within a few blocks of the fox at the arena corner.
        java.util.List<Lemming> colony = java.util.List.of(
            helper.spawn(LemmingModule.TYPE.get(), new BlockPos(3, 1, 2)),
            helper.spawn(LemmingModule.TYPE.get(), new BlockPos(3, 1, 3)),
            helper.spawn(LemmingModule.TYPE.get(), new BlockPos(2, 1, 3)));
        // Start distances are fixed before any tick; furthest is updated each tick, so a lemming
        // that fled and then wandered back still counts as having got away.
        double[] start = colony.stream().mapToDouble(l -> l.distanceTo(fox)).toArray();
        double[] furthest = start.clone();
        boolean[] reared = {false};
        boolean[] heard = {false};
        helper.onEachTick(() -> {
            for (int i = 0; i < colony.size(); i++) {
                Lemming l = colony.get(i);
                // Either flag is set by any lemming on any tick; which lemming rears or hears does
                // not matter.
                reared[0] |= l.isAlarmed();
                // A reference comparison: the heard threat must be this fox.
                heard[0] |= l.getHeardThreat() == fox;
                furthest[i] = Math.max(furthest[i], l.distanceTo(fox));
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(reared[0], "the first lemming to see the fox rears up and squeaks");
            helper.assertTrue(heard[0], "the others hear the alarm");
            for (int i = 0; i < colony.size(); i++) {
                // Each lemming needs its own distance to have grown by more than 2.5 blocks at
                // some point; one that stays near the fox keeps the test from passing.
                helper.assertTrue(furthest[i] > start[i] + 2.5,
                    "lemming " + i + " should get away from the fox ("
                        + start[i] + " -> at most " + furthest[i]
                        + ", now " + colony.get(i).distanceTo(fox)
                        + ", alive " + colony.get(i).isAlive() + ")");
            }
        });
    }

    /**
     * Foxes and tamed dogs target lemmings, while a dog ordered to sit does
     * not; giant eagles count lemmings as prey.
     */
    private static void hunted(GameTestHelper helper) {
        // A wider stone floor around the arena.
        floor(helper, -6, 14);
        // Two lemmings at the near end of the arena, each lined up with one of the hunters.
        WildsTestKit.still(helper, LemmingModule.TYPE.get(), 1, 6);
        WildsTestKit.still(helper, LemmingModule.TYPE.get(), 7, 6);
        Fox fox = helper.spawn(EntityType.FOX, new BlockPos(1, 1, 1));
        // The guard and the sitter are the same dog type; they differ only in the sit order given
        // below.
        IceAgeDog guard = helper.spawn(ModHerds.ICE_AGE_DOG.get(), new BlockPos(7, 1, 1));
        IceAgeDog sitter = helper.spawn(ModHerds.ICE_AGE_DOG.get(), new BlockPos(4, 1, 1));
        // A mock player serves as owner for both dogs.
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        guard.tame(owner);
        sitter.tame(owner);
        sitter.setOrderedToSit(true);
        // Checks the hunter rule for the fox and the guard only; whether the sitter moves is
        // tested by its behaviour over the run.
        helper.assertTrue(LemmingHunters.hunts(fox) && LemmingHunters.hunts(guard),
            "foxes and dogs get the lemming goals");
        helper.assertTrue(
            LemmingModule.TYPE.get().builtInRegistryHolder()
                .is(ModBeasts.GIANT_EAGLE_PREY),
            "giant eagles prey on lemmings");
        boolean[] foxHunts = {false}, dogGuards = {false}, sitterWent = {false};
        helper.onEachTick(() -> {
            foxHunts[0] |= fox.getTarget() instanceof Lemming;
            dogGuards[0] |= guard.getTarget() instanceof Lemming;
            // Once the sitter targets a lemming the flag stays true, so the check below can no
            // longer pass after that.
            sitterWent[0] |= sitter.getTarget() instanceof Lemming;
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(foxHunts[0], "the fox goes for a lemming");
            helper.assertTrue(dogGuards[0], "the tamed dog guards the field: it goes for a lemming");
            helper.assertFalse(sitterWent[0], "a dog told to sit stays put");
        });
    }

    /**
     * A lemming hurt on top of a stone pillar runs about in a panic but
     * stays on top and alive.
     */
    private static void noCliffLeap(GameTestHelper helper) {
        // Builds a solid 3 by 3 stone pillar, y 1 to 4, whose top face is at y 5.
        for (int x = 3; x <= 5; x++) {
            for (int z = 3; z <= 5; z++) {
                for (int y = 1; y <= 4; y++) {
                    helper.setBlock(x, y, z, Blocks.STONE);
                }
            }
        }
        // Spawns the lemming on the centre of the pillar's top face.
        Lemming lemming = helper.spawn(LemmingModule.TYPE.get(), new net.minecraft.world.phys.Vec3(4.5, 5.0, 4.5));
        double[] moved = {0};
        double[] last = {lemming.getX(), lemming.getZ()};
        // Hurts it after five ticks, then for 150 ticks adds up the horizontal distance walked and
        // hurts it again each time its tick count is a multiple of 50. That happens three times in
        // 150 ticks, so these calls deal at most 2.0 damage, below three health.
        helper.startSequence()
            .thenExecuteAfter(5, () -> lemming.hurtServer(
                helper.getLevel(), helper.getLevel().damageSources().cactus(), 0.5F))
            .thenExecuteFor(150, () -> {
                moved[0] += Math.hypot(lemming.getX() - last[0], lemming.getZ() - last[1]);
                last[0] = lemming.getX();
                last[1] = lemming.getZ();
                if (lemming.tickCount % 50 == 0) {
                    lemming.hurtServer(helper.getLevel(),
                        helper.getLevel().damageSources().cactus(), 0.5F);
                }
            })
            .thenExecute(() -> {
                helper.assertTrue(lemming.isAlive(), "the lemming is alive");
                // Half a block of total horizontal movement is enough to show it moved at all
                // after being hurt.
                helper.assertTrue(moved[0] > 0.5,
                    "it ran about in a panic (" + moved[0] + " blocks)");
                // 4.9 sits just below the top face at 5, so only a lemming still standing on the
                // pillar passes.
                helper.assertTrue(lemming.getY() > helper.absoluteVec(new net.minecraft.world.phys.Vec3(0, 4.9, 0)).y,
                    "it is still on top of the pillar (y "
                        + (lemming.getY() - helper.absoluteVec(net.minecraft.world.phys.Vec3.ZERO).y) + ")");
                WildsTestKit.clear(helper);
            })
            .thenSucceed();
    }

    /**
     * An open ripe carrot is gnawed, while ripe carrots inside a closed fence
     * stay ripe and the lemming stays outside the fence.
     */
    private static void fenceKeepsField(GameTestHelper helper) {
        // The open control plot.
        crop(helper, 1, 3, ripe(Blocks.CARROTS));
        // The carrot's ripe age, against which both the open plot and the fenced carrots are
        // measured.
        int control = age(helper, 1, 3);
        // A field enclosed by a fence at y=1, closed on all four sides.
        for (int i = 4; i <= 8; i++) {
            for (BlockPos p : java.util.List.of(
                new BlockPos(i, 1, 4), new BlockPos(i, 1, 8),
                new BlockPos(4, 1, i), new BlockPos(8, 1, i))) {
                helper.setBlock(p, Blocks.OAK_FENCE);
            }
        }
        // Update each fence block from its neighbours so the posts connect
        // into a real fence.
        for (int i = 4; i <= 8; i++) {
            for (BlockPos p : java.util.List.of(
                new BlockPos(i, 1, 4), new BlockPos(i, 1, 8),
                new BlockPos(4, 1, i), new BlockPos(8, 1, i))) {
                BlockPos abs = helper.absolutePos(p);
                helper.getLevel().setBlockAndUpdate(abs,
                    net.minecraft.world.level.block.Block.updateFromNeighbourShapes(
                        helper.getLevel().getBlockState(abs), helper.getLevel(), abs));
            }
        }
        // Nine ripe carrots fill the inside of the fence, x and z 5 to 7.
        for (int x = 5; x <= 7; x++) {
            for (int z = 5; z <= 7; z++) {
                crop(helper, x, z, ripe(Blocks.CARROTS));
            }
        }
        Lemming lemming = helper.spawn(LemmingModule.TYPE.get(), new BlockPos(1, 1, 1));
        helper.onEachTick(() -> {
            if (helper.getLevel().getGameTime() % 20 == 0) {
                lemming.hurryRaid();
            }
        });
        helper.startSequence()
            .thenWaitUntil(() -> helper.assertTrue(
                age(helper, 1, 3) < control, "the open carrot is gnawed first"))
            .thenExecuteAfter(200, () -> {
                for (int x = 5; x <= 7; x++) {
                    for (int z = 5; z <= 7; z++) {
                        // Each fenced carrot must still equal the open carrot's starting ripe age,
                        // 200 ticks after the open one was gnawed.
                        helper.assertValueEqual(age(helper, x, z), control,
                            "the fenced carrot at " + x + "," + z + " stays ripe");
                    }
                }
                // Inside the fence means x and z both at 4 or more in arena coordinates; being
                // below 4 on either axis counts as outside.
                helper.assertTrue(lemming.getX() < helper.absoluteVec(new net.minecraft.world.phys.Vec3(4, 0, 0)).x
                        || lemming.getZ() < helper.absoluteVec(new net.minecraft.world.phys.Vec3(0, 0, 4)).z,
                    "the lemming stayed outside the fence");
                WildsTestKit.clear(helper);
            })
            .thenSucceed();
    }

    /**
     * Checks the GaitSpec leg solver against the preview tool's reference
     * rows, leg by leg and value by value.
     */
    private static void gaitParity(GameTestHelper helper) {
        // out is reused for every leg of every row, and its four values are read back right after
        // each legPose call.
        GaitSpec spec = LemmingGait.SPEC;
        float[] out = new float[4];
        for (float[] row : LemmingGait.REFERENCE) {
            // A flag above 0.5 in column 5 makes columns 6 and 7 the manual pair; otherwise null
            // is passed.
            float[] manual = row[5] > 0.5f ? new float[] { row[6], row[7] } : null;
            for (int i = 0; i < spec.legs().length; i++) {
                spec.legPose(spec.legs()[i], row[0], row[1], row[2],
                    spec.bodyY() + row[3], spec.bodyZ(), row[4], manual, out);
                for (int k = 0; k < 4; k++) {
                    // From column 8 each leg takes four values: leg 2's value 3, for example, is
                    // column 8 + 8 + 3 = 19.
                    float expected = row[8 + 4 * i + k];
                    // Values within 0.002 of the reference count as equal, allowing for float
                    // rounding.
                    helper.assertTrue(Math.abs(out[k] - expected) < 0.002f,
                        "lemming leg " + spec.legs()[i].name() + " value " + k
                            + " at phase " + row[0] + ": Java " + out[k]
                            + " vs tools " + expected);
                }
            }
        }
        helper.succeed();
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private LemmingGameTests() {}
}
