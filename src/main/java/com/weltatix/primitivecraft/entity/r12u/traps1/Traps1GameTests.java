/*
 * Game tests for four trap plants (hat-thrower, sensitive plant, birdcatcher tree and watermelon
 * snow). They cover registration, spawning by command, the niche and biome rules used for world
 * placement, deep sleep and per-tick cost, and then each plant's behaviour in a small staged
 * scene. bootstrap queues every test into the shared TESTS collector, and registerTests then hands
 * that collector to the NeoForge event, so bootstrap has to run first or TESTS is empty. The
 * helpers plant, puppet, still and floor build each scene. Most scenarios record what they see
 * each tick in one-element arrays, because lambdas can only capture effectively final locals, and
 * they keep their final assertions in the callback given to WildsTestKit.passWhen.
 */
package com.weltatix.primitivecraft.entity.r12u.traps1;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModGear;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Only static members; the private constructor at the end keeps it from being instantiated.
 */
public final class Traps1GameTests {

    /**
     * Single shared collector, named "r12u_traps1", that holds every test queued by bootstrap
     * until registerTests passes it on.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r12u_traps1");
    /**
     * Third argument to TESTS.add for every staged-scene test. The pure registry and placement
     * checks pass 0 and nicheRules passes 4. The value is handed on to WildsTestKit unchanged.
     */
    private static final int ISO = 24;

    /**
     * Each add takes a test name, two integers and the method to run. The second argument grows
     * with how long a scene has to play out. For example, treeRegrows waits at least 300 ticks
     * after a chain sheds before it checks, and it gets 760.
     */
    public static void bootstrap() {
        TESTS.add("traps1_registered_and_rooted", 20, 0, Traps1GameTests::registered);
        TESTS.add("traps1_summoned_plants_start_full", 40, 0, Traps1GameTests::summonedFull);
        TESTS.add("traps1_niche_rules", 20, 4, Traps1GameTests::nicheRules);
        TESTS.add("traps1_placed_by_biome_tag_only", 20, 0, Traps1GameTests::placedByBiome);
        // 160 covers the 30-tick settle before the census starts plus the 100 census ticks that
        // end at tick 130.
        TESTS.add("traps1_deep_sleep_and_tick_cost", 160, ISO, Traps1GameTests::deepSleepAndCost);

        // Hat-Thrower
        TESTS.add("hat_thrower_tells_then_glues_a_lit_monster", 140, ISO, Traps1GameTests::hatThrowerShot);
        TESTS.add("hat_thrower_ignores_the_dark", 160, ISO, Traps1GameTests::hatThrowerDark);
        TESTS.add("hat_thrower_caps_spend_and_regrow", 360, ISO, Traps1GameTests::hatThrowerRegrow);
        TESTS.add("hat_thrower_drops_caps_that_sling_as_glue", 120, ISO, Traps1GameTests::hatThrowerDrops);

        // Sensitive Plant
        TESTS.add("sensitive_plant_trembles_then_folds_and_pricks", 80, ISO, Traps1GameTests::sensitiveFold);
        TESTS.add("sensitive_plant_wave_and_alarm_call_monsters", 120, ISO, Traps1GameTests::sensitiveAlarm);
        TESTS.add("sensitive_plant_folded_pricks_a_monster_then_reopens", 360, ISO, Traps1GameTests::sensitiveReopen);
        TESTS.add("sensitive_plant_seeds_grow_an_alarm_hedge", 100, ISO, Traps1GameTests::sensitiveHedge);

        // Birdcatcher Tree
        TESTS.add("birdcatcher_tree_loads_a_monster_and_sheds_a_chain", 80, ISO, Traps1GameTests::treeLoads);
        TESTS.add("birdcatcher_tree_short_things_pass_under", 60, ISO, Traps1GameTests::treePassUnder);
        TESTS.add("birdcatcher_tree_full_load_glues_and_downs_a_bat", 140, ISO, Traps1GameTests::treeGlues);
        TESTS.add("birdcatcher_tree_chains_regrow", 760, ISO, Traps1GameTests::treeRegrows);
        TESTS.add("birdcatcher_seed_clusters_shed_wash_and_throw", 200, ISO, Traps1GameTests::seedClusters);

        // Watermelon Snow
        TESTS.add("watermelon_snow_slides_into_the_pan", 100, ISO, Traps1GameTests::snowSlides);
        TESTS.add("watermelon_snow_mires_a_monster_then_crusts", 480, ISO, Traps1GameTests::snowMiresAndCrusts);
        TESTS.add("watermelon_snow_creeps_to_light", 80, ISO, Traps1GameTests::snowCreeps);
        TESTS.add("watermelon_snow_drops_algae_for_a_crimson_slick", 80, ISO, Traps1GameTests::snowDrops);
    }

    /**
     * Must run after bootstrap, so that TESTS already holds every test when it is registered with
     * the event.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /** A plant at local (x,1,z), forced awake so it ticks at once. */
    private static <T extends RootedPlant> T plant(GameTestHelper helper, EntityType<T> type, int x, int z) {
        // The BlockPos overload places the plant on the block grid at local y 1, the layer just
        // above the floors the tests lay at y 0.
        T plant = helper.spawn(type, new BlockPos(x, 1, z));
        // deepSleepAndCost compares plants spawned through this helper with plain spawns, so
        // removing this call would erase that contrast.
        plant.setForcedAwake(true);
        return plant;
    }

    /** A mob at local (x,1,z) with all its goals and target goals removed, so only the test moves it. */
    private static <T extends Mob> T puppet(GameTestHelper helper, EntityType<T> type, double x, double z) {
        // The Vec3 overload keeps fractional coordinates, so 4.5 puts the mob at a block centre.
        // Tests pick this over still() where they push the mob with setDeltaMovement each tick or
        // at a chosen tick.
        T mob = helper.spawn(type, new Vec3(x, 1, z));
        // The predicate accepts every goal, so nothing is left to steer the mob against the test's
        // pushes.
        mob.goalSelector.removeAllGoals(g -> true);
        mob.targetSelector.removeAllGoals(g -> true);
        return mob;
    }

    /** A mob at local (x,1,z) with its AI switched off. */
    private static <T extends Mob> T still(GameTestHelper helper, EntityType<T> type, double x, double z) {
        T mob = helper.spawn(type, new Vec3(x, 1, z));
        // Used for targets that should stay where they are put, such as the husks the hat-thrower
        // aims at.
        mob.setNoAi(true);
        return mob;
    }

    /** A 9x9 floor of the given block at local y 0. */
    private static void floor(GameTestHelper helper, Block block) {
        // Covers local x and z from 0 to 8, the same square all scene coordinates in this class
        // fall inside.
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 9; z++) {
                helper.setBlock(x, 0, z, block);
            }
        }
    }

    /** Counts dropped items of the given kind in and around the test bounds. */
    private static int dropped(GameTestHelper helper, Item item) {
        int n = 0;
        // The bounds are widened by 4 blocks on every side, so drops that bounce or scatter just
        // past the test area still count.
        for (ItemEntity e : helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                helper.getBounds().inflate(4))) {
            // Adds stack sizes, not entities: two dropped stacks of 3 caps give 6.
            if (e.getItem().is(item)) n += e.getItem().getCount();
        }
        return n;
    }

    // ===== content =====

    private static void registered(GameTestHelper helper) {
        // The types, eggs and health lists are parallel, so index i refers to the same plant in
        // each of them.
        List<EntityType<? extends Traps1Plant>> types = List.of(
                ModR12uTraps1.HAT_THROWER.get(), ModR12uTraps1.SENSITIVE_PLANT.get(),
                ModR12uTraps1.BIRDCATCHER_TREE.get(), ModR12uTraps1.WATERMELON_SNOW.get());
        List<Item> eggs = List.of(
                ModR12uTraps1.HAT_THROWER_SPAWN_EGG.get(), ModR12uTraps1.SENSITIVE_PLANT_SPAWN_EGG.get(),
                ModR12uTraps1.BIRDCATCHER_TREE_SPAWN_EGG.get(), ModR12uTraps1.WATERMELON_SNOW_SPAWN_EGG.get());
        // Expected base max health in list order: hat-thrower 8, sensitive plant 20, birdcatcher
        // tree 20, watermelon snow 12.
        double[] health = {8, 20, 20, 12};
        for (int i = 0; i < types.size(); i++) {
            EntityType<? extends Traps1Plant> type = types.get(i);
            helper.assertTrue(DefaultAttributes.hasSupplier(type), type + " has attributes");
            // This runs only after the hasSupplier assertion above, because a failed
            // GameTestHelper assertion throws and stops the test before getSupplier is called.
            helper.assertValueEqual(DefaultAttributes.getSupplier(type).getBaseValue(Attributes.MAX_HEALTH),
                    health[i], type + " health (its rung)");
            helper.assertTrue(SpawnEggItem.spawnsEntity(new ItemStack(eggs.get(i)), type),
                    "the egg spawns " + type);
            helper.assertTrue(type.isAllowedInPeaceful(), type + " stays as scenery in Peaceful");
            // Created with the spawn-egg reason, so the default-state checks below see the same
            // path a player's egg would take.
            Entity e = type.create(helper.getLevel(), EntitySpawnReason.SPAWN_ITEM_USE);
            helper.assertTrue(e instanceof RootedPlant && e instanceof Traps1Plant,
                    type + " is a rooted plant");
            // The pattern variable p exists only when the instanceof test holds, so a non-plant
            // fails here instead of throwing.
            helper.assertTrue(e instanceof Traps1Plant p && p.active(), type + " switch on by default");

            // Natural spawns refused, spawn eggs still allowed
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath();
            // The config is keyed by the registry path, e.g. "hat_thrower" for
            // primitivecraft:hat_thrower. A natural spawn must be refused while the egg reason on
            // the next check is accepted.
            helper.assertTrue(!Traps1Config.allowsSpawn(id, EntitySpawnReason.NATURAL),
                    type + " never spawns naturally");
            helper.assertTrue(Traps1Config.allowsSpawn(id, EntitySpawnReason.SPAWN_ITEM_USE),
                    type + " eggs always work");
        }
        helper.succeed();
    }

    /**
     * Spawns two plants through /summon instead of helper.spawn, then checks that plants made this
     * way start fully loaded.
     */
    private static void summonedFull(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Output is suppressed so the summon commands don't post feedback messages while the test
        // runs.
        CommandSourceStack source = level.getServer().createCommandSourceStack()
                .withLevel(level).withSuppressedOutput();
        // inside the test bounds, where the check looks for them
        var a = helper.absolutePos(new BlockPos(2, 1, 2));
        // Commands need world coordinates, so both local spots are turned into absolute positions
        // first.
        var b = helper.absolutePos(new BlockPos(6, 1, 6));
        level.getServer().getCommands().performPrefixedCommand(source,
                "summon primitivecraft:hat_thrower " + a.getX() + " " + a.getY() + " " + a.getZ());
        level.getServer().getCommands().performPrefixedCommand(source,
                "summon primitivecraft:birdcatcher_tree " + b.getX() + " " + b.getY() + " " + b.getZ());
        // Waits 3 ticks before looking, which gives the summoned entities time to be added to the
        // level.
        helper.runAfterDelay(3, () -> {
            List<HatThrower> hats = level.getEntitiesOfClass(HatThrower.class, helper.getBounds());
            List<BirdcatcherTree> trees = level.getEntitiesOfClass(BirdcatcherTree.class, helper.getBounds());
            helper.assertTrue(hats.size() == 1 && trees.size() == 1, "both summoned");
            // 4 caps and 6 chains are the full counts. Later tests treat 3 caps and 5 chains as
            // exactly one spent.
            helper.assertValueEqual(hats.getFirst().caps(), 4,
                    "a summoned hat-thrower carries every cap");
            helper.assertValueEqual(trees.getFirst().chainsWithSeeds(), 6,
                    "a summoned tree hangs every chain");
            // Clears the scene before succeeding so the summoned plants don't outlive this test.
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    // ===== the niche, pure =====

    private static void nicheRules(GameTestHelper helper) {
        // openHall takes four distances and accepts a spot only when none of them is short.
        // {8,8,8,8} passes, while one distance of 2 in {8,8,2,8} fails.
        helper.assertTrue(Traps1OrganismFeature.openHall(new int[]{8, 8, 8, 8}),
                "open 8 every way = hall floor");
        helper.assertTrue(!Traps1OrganismFeature.openHall(new int[]{8, 8, 2, 8}),
                "a wall 2 away = not the open middle");

        // Two stone walls three blocks apart: a passage
        ServerLevel level = helper.getLevel();
        // Stone walls at local x 2 and x 6, three blocks high along the whole z range, leave the
        // open columns x 3, 4 and 5: a passage three blocks wide.
        for (int z = 0; z < 9; z++) {
            for (int y = 1; y <= 3; y++) {
                helper.setBlock(2, y, z, Blocks.STONE);
                helper.setBlock(6, y, z, Blocks.STONE);
            }
        }
        var passage = List.of(Traps1OrganismFeature.Niche.PASSAGE);
        var edge = List.of(Traps1OrganismFeature.Niche.EDGE);
        var alcove = List.of(Traps1OrganismFeature.Niche.ALCOVE);
        var pool = List.of(Traps1OrganismFeature.Niche.POOL);
        // x 4 is the middle of that passage, and x 3 (checked next) touches the wall at x 2.
        var mid = helper.absolutePos(new BlockPos(4, 1, 4));
        helper.assertTrue(Traps1OrganismFeature.niche(level, mid, passage), "a 3-wide passage is a passage");
        helper.assertTrue(Traps1OrganismFeature.niche(level, helper.absolutePos(new BlockPos(3, 1, 4)), edge),
                "by the wall is an edge");
        helper.assertTrue(!Traps1OrganismFeature.niche(level, mid, alcove),
                "the passage itself is no alcove");

        // wall in (5,1,4) on three sides
        for (int y = 1; y <= 3; y++) {
            // With the long wall at x 6, these two pillars close (5,1,4) on the east, north and
            // south sides, leaving only the west side toward the passage open.
            helper.setBlock(5, y, 3, Blocks.STONE);
            helper.setBlock(5, y, 5, Blocks.STONE);
        }
        helper.assertTrue(Traps1OrganismFeature.niche(level, helper.absolutePos(new BlockPos(5, 1, 4)), alcove),
                "walled on three sides = alcove");
        // The ordering matters: the pool check has to fail before the water is placed and succeed
        // after it.
        helper.assertTrue(!Traps1OrganismFeature.niche(level, mid, pool), "no water, no pool");
        // The water sits one block lower than mid, one block west and two blocks along +z from it,
        // i.e. at offset (-1,-1,+2).
        helper.setBlock(3, 0, 6, Blocks.WATER);
        helper.assertTrue(Traps1OrganismFeature.niche(level, mid, pool), "water two blocks off = pool edge");
        helper.succeed();
    }

    // ===== placement =====

    private static void placedByBiome(GameTestHelper helper) {
        // Reads the registries the running server loaded, so the checks cover the data that world
        // generation actually uses.
        var biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        var placed = helper.getLevel().registryAccess().lookupOrThrow(Registries.PLACED_FEATURE);
        var hollows = biomes.getOrThrow(ResourceKey.create(Registries.BIOME,
                PrimitiveCraft.id("root_hollows"))).value();
        var glacier = biomes.getOrThrow(ResourceKey.create(Registries.BIOME,
                PrimitiveCraft.id("glacier_caves"))).value();
        var plains = biomes.getOrThrow(ResourceKey.create(Registries.BIOME,
                Identifier.withDefaultNamespace("plains"))).value();
        // A biome's feature lists are indexed by decoration step, so the step's ordinal selects
        // the vegetal-decoration list.
        int step = GenerationStep.Decoration.VEGETAL_DECORATION.ordinal();
        // Each plant is paired with the one biome it should appear in. Map.of iterates in no fixed
        // order, but each entry is checked on its own.
        Map<String, Biome> home = Map.of(
                "traps1_hat_thrower", hollows, "traps1_sensitive_plant", hollows,
                "traps1_birdcatcher_tree", hollows, "traps1_watermelon_snow", glacier);
        for (var e : home.entrySet()) {
            var feature = placed.getOrThrow(ResourceKey.create(Registries.PLACED_FEATURE,
                    PrimitiveCraft.id(e.getKey())));
            helper.assertTrue(has(e.getValue(), step, feature), e.getKey() + " is in its layer biome");
            helper.assertTrue(!has(plains, step, feature), e.getKey() + " is not on the surface");
            // Each plant is checked against the other underground biome: hollows plants against
            // glacier caves, and the watermelon snow against root hollows.
            helper.assertTrue(!has(e.getValue() == hollows ? glacier : hollows, step, feature),
                    e.getKey() + " stays in its own layer");
            // Every placement modifier is inspected. A single HeightRangePlacement fails the test,
            // because placement should come from the biome alone.
            for (var modifier : feature.value().placement()) {
                helper.assertTrue(!(modifier instanceof HeightRangePlacement),
                        e.getKey() + " has no height range: biome tag only");
            }
        }
        helper.succeed();
    }

    private static boolean has(Biome biome, int step, Holder<PlacedFeature> feature) {
        List<HolderSet<PlacedFeature>> steps = biome.getGenerationSettings().features();
        // If a biome has fewer step lists than the index, the guard returns false instead of
        // throwing IndexOutOfBoundsException.
        return step < steps.size() && steps.get(step).contains(feature);
    }

    // ===== deep sleep and census =====

    private static void deepSleepAndCost(GameTestHelper helper) {
        // Snow floor under the watermelon snow column
        for (int x = 6; x < 9; x++) {
            // Snow under local x 6 to 8, the columns where the two watermelon snow plants stand at
            // x 7.
            for (int z = 0; z < 9; z++) {
                helper.setBlock(x, 0, z, Blocks.SNOW_BLOCK);
            }
        }
        // Four plants forced awake, four left to fall into deep sleep
        List<Traps1Plant> awake = List.of(
                plant(helper, ModR12uTraps1.HAT_THROWER.get(), 1, 1),
                plant(helper, ModR12uTraps1.SENSITIVE_PLANT.get(), 3, 1),
                plant(helper, ModR12uTraps1.BIRDCATCHER_TREE.get(), 5, 1),
                plant(helper, ModR12uTraps1.WATERMELON_SNOW.get(), 7, 1));
        // The second row, at z 7, is spawned without setForcedAwake, so with no player near these
        // plants should drop into deep sleep.
        List<Traps1Plant> asleep = new ArrayList<>();
        asleep.add(helper.spawn(ModR12uTraps1.HAT_THROWER.get(), new BlockPos(1, 1, 7)));
        asleep.add(helper.spawn(ModR12uTraps1.SENSITIVE_PLANT.get(), new BlockPos(3, 1, 7)));
        asleep.add(helper.spawn(ModR12uTraps1.BIRDCATCHER_TREE.get(), new BlockPos(5, 1, 7)));
        asleep.add(helper.spawn(ModR12uTraps1.WATERMELON_SNOW.get(), new BlockPos(7, 1, 7)));
        // After 30 ticks, each unforced plant must be asleep and each forced one awake. Only then
        // does the census start, over all eight plants.
        helper.runAfterDelay(30, () -> {
            for (Traps1Plant p : asleep) {
                helper.assertTrue(p.deepAsleep(), p.getType() + " sleeps with nobody near");
            }
            for (Traps1Plant p : awake) {
                helper.assertTrue(!p.deepAsleep(), p.getType() + " forced awake runs every tick");
            }
            List<Traps1Plant> all = new ArrayList<>(awake);
            all.addAll(asleep);
            Traps1Census.start(all);
        });
        // Stopping at tick 130 gives the census 100 ticks, the span named in the log line.
        helper.runAfterDelay(130, () -> {
            Map<String, long[]> cost = Traps1Census.stop();
            // The census results are read under the keys "awake" and "asleep". Both are compared
            // in microseconds, as the assertion messages show.
            double up = Traps1Census.micros(cost, "awake");
            double down = Traps1Census.micros(cost, "asleep");
            PrimitiveCraft.LOGGER.info("traps1 tick cost (GameTest, 100 ticks): {}", Traps1Census.formatCost(cost));
            // Both values have to be positive, so a census that recorded nothing cannot pass the
            // comparison that follows.
            helper.assertTrue(up > 0 && down > 0, "both measured");
            helper.assertTrue(down < up, "asleep (" + down + " us) costs less than awake (" + up + " us)");
            // Each awake plant's tick stays under 0.4 ms
            helper.assertTrue(up < 400, "awake under 0.4 ms a tick each, was " + up);
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    // ===== Hat-Thrower =====

    private static void hatThrowerShot(GameTestHelper helper) {
        // Plant at block (4,1,1) and husk at (4.5,1,7.5), so the target is about six blocks away
        // along +z.
        HatThrower ht = plant(helper, ModR12uTraps1.HAT_THROWER.get(), 4, 1);
        // Still and lit: aiming is the organism's job, the test only loads the scenario
        Husk husk = still(helper, EntityType.HUSK, 4.5, 7.5);
        // A torch held in the main hand is what makes the husk count as lit here. Compare
        // hatThrowerDark, where there is no light until tick 70.
        husk.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TORCH));
        float full = husk.getHealth();
        final int[] tick = {0};
        // -1 means not yet seen. Each of the two entries stores the first tick its event was
        // observed and is never overwritten after that.
        final int[] tell = {-1};
        final int[] glued = {-1};
        helper.onEachTick(() -> {
            tick[0]++;
            if (tell[0] < 0 && ht.getPlantState() == RootedPlant.State.TELL) tell[0] = tick[0];
            if (glued[0] < 0 && Traps1Glue.isGlued(husk)) glued[0] = tick[0];
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(glued[0] > 0, "the husk is glued by a cap");
            // The swell must come at least 16 ticks before the glue: TELL at tick 30 with glue at
            // tick 46 passes, while glue at tick 45 fails.
            helper.assertTrue(tell[0] > 0 && glued[0] - tell[0] >= 16,
                    "the swell came first, 16+ ticks before");
            helper.assertTrue(husk.getHealth() < full, "the cap stings (1)");
            // One shot lowers the carried cap count by exactly one, to 3.
            helper.assertValueEqual(ht.caps(), 3, "one cap spent");
        });
    }

    private static void hatThrowerDark(GameTestHelper helper) {
        HatThrower ht = plant(helper, ModR12uTraps1.HAT_THROWER.get(), 4, 1);
        // Still and unlit until tick 70
        Husk husk = still(helper, EntityType.HUSK, 4.5, 6.5);
        boolean[] early = {false};
        final int[] tick = {0};
        helper.onEachTick(() -> {
            tick[0]++;
            // Any state other than DORMANT during ticks 1 to 69 marks the plant as having reacted
            // in the dark.
            if (tick[0] < 70) {
                early[0] |= ht.getPlantState() != RootedPlant.State.DORMANT;
            } else if (tick[0] == 70) {
                // The light goes into the off hand, so this also checks that a light source held
                // in either hand counts.
                husk.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.LANTERN));
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            // tick greater than 70 keeps the check from passing before the whole dark window has
            // run out.
            helper.assertTrue(tick[0] > 70 && !early[0], "in the dark it stays still for 3.5 s");
            // Either the swell is in progress or a shot has already been fired, so both timings
            // pass.
            helper.assertTrue(ht.getPlantState() == RootedPlant.State.TELL || ht.shotsFired() > 0,
                    "a lantern in hand and it swells");
        });
    }

    private static void hatThrowerRegrow(GameTestHelper helper) {
        HatThrower ht = plant(helper, ModR12uTraps1.HAT_THROWER.get(), 4, 1);
        // With a single cap, the first shot empties the plant. The second shot therefore has to
        // come from a regrown cap.
        ht.setCaps(1);
        Husk husk = still(helper, EntityType.HUSK, 4.5, 6.5);
        husk.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TORCH));
        boolean[] swellWhileEmpty = {false};
        boolean[] wasEmpty = {false};
        helper.onEachTick(() -> {
            // Each tick with no caps is watched. A TELL state in any of them fails the test.
            if (ht.caps() == 0) {
                wasEmpty[0] = true;
                swellWhileEmpty[0] |= ht.getPlantState() == RootedPlant.State.TELL;
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(wasEmpty[0], "the only cap was spent");
            helper.assertTrue(!swellWhileEmpty[0], "capless, it never swells");
            // Exactly two shots: one from the starting cap and one from a cap that grew back
            // afterwards.
            helper.assertValueEqual(ht.shotsFired(), 2, "a regrown cap fired again");
        });
    }

    private static void hatThrowerDrops(GameTestHelper helper) {
        ItemStack cap = new ItemStack(ModR12uTraps1.HAT_THROWER_CAP.get());
        // The cap must carry the sling-ammo tag but not the vanilla arrows tag.
        helper.assertTrue(cap.is(ModGear.SLING_AMMO), "caps are sling ammo");
        helper.assertTrue(!cap.is(ItemTags.ARROWS), "but no bow fires them");

        // Killed right after spawning, so its drops can be counted later by dropped().
        HatThrower ht = helper.spawn(ModR12uTraps1.HAT_THROWER.get(), new BlockPos(1, 1, 1));
        ht.kill(helper.getLevel());
        Pig pig = still(helper, EntityType.PIG, 4.5, 7.5);
        // Five ticks in, a GlueShot carrying a copy of the cap starts at (4.5,1.5,3.5) and flies
        // along +z toward the pig four blocks away. It is aimed slightly upward at speed 1.5 with
        // zero inaccuracy.
        helper.runAfterDelay(5, () -> {
            var from = helper.absoluteVec(new Vec3(4.5, 1.5, 3.5));
            GlueShot shot = new GlueShot(helper.getLevel(), from.x, from.y, from.z, cap.copy());
            shot.shoot(0, 0.05, 1, 1.5f, 0);
            helper.getLevel().addFreshEntity(shot);
        });
        boolean[] glued = {false};
        // The OR makes the flag stick, so glue that wears off before the final check still counts.
        helper.onEachTick(() -> glued[0] |= Traps1Glue.isGlued(pig));
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(dropped(helper, ModR12uTraps1.HAT_THROWER_CAP.get()) >= 1,
                    "a dead hat-thrower leaves its caps");
            helper.assertTrue(glued[0], "a flung cap glues the pig");
        });
    }

    // ===== Sensitive Plant =====

    private static void sensitiveFold(GameTestHelper helper) {
        SensitivePlant sp = plant(helper, ModR12uTraps1.SENSITIVE_PLANT.get(), 4, 4);
        Pig pig = still(helper, EntityType.PIG, 4.5, 7.5); // three blocks off
        float full = pig.getHealth();
        boolean[] trembled = {false};
        final int[] tick = {0};
        helper.onEachTick(() -> {
            tick[0]++;
            // Bit 0 of the sub-state, seen while the plant is still open, is read as trembling.
            // The flag stays set once it is seen.
            if (sp.isOpen() && (sp.getSubState() & 1) != 0) trembled[0] = true;
            // At tick 20 the pig has only been seen, not touched. It is then moved to 1.2 blocks
            // from the plant's z, close enough to brush it.
            if (tick[0] == 20) {
                helper.assertTrue(trembled[0] && sp.isOpen(),
                        "it trembles at a pig three blocks off but stays open");
                pig.teleportTo(pig.getX(), pig.getY(), sp.getZ() + 1.2); // body grazes the fronds
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(tick[0] > 20 && sp.isFolded(), "brushed, it folds");
            // A fold has to cost the pig at least 2 health.
            helper.assertTrue(pig.getHealth() <= full - 2f, "the prickles hurt as it slams shut");
        });
    }

    private static void sensitiveAlarm(GameTestHelper helper) {
        // Two plants four blocks apart along x. Only a is touched, and b has to react through a's
        // wave.
        SensitivePlant a = plant(helper, ModR12uTraps1.SENSITIVE_PLANT.get(), 2, 4);
        SensitivePlant b = plant(helper, ModR12uTraps1.SENSITIVE_PLANT.get(), 6, 4);
        // Unlike the other husks, this one keeps its full AI, because the test reads where its
        // navigation is heading.
        Husk husk = helper.spawn(EntityType.HUSK, new BlockPos(7, 1, 8));
        Pig pig = still(helper, EntityType.PIG, 2.5, 0.5);
        final int[] tick = {0};
        boolean[] called = {false};
        helper.onEachTick(() -> {
            tick[0]++;
            // At tick 5 the pig is moved to 0.9 blocks east of plant a, which counts as a touch.
            if (tick[0] == 5) pig.teleportTo(a.getX() + 0.9, a.getY(), a.getZ()); // a touch
            // Once a has alarmed, the husk's path goal is checked each tick. It counts if it lies
            // within Manhattan distance 2 of a; a null goal means it has no path. After a tick
            // that counts, the check stops.
            if (!called[0] && a.alarms() > 0) {
                BlockPos goal = husk.getNavigation().getTargetPos();
                called[0] = goal != null && goal.distManhattan(a.blockPosition()) <= 2;
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertValueEqual(a.alarms(), 1, "the first fold cracks the alarm");
            helper.assertTrue(called[0], "the husk is called to the thicket");
            // b must fold exactly once and raise no alarm of its own.
            helper.assertTrue(b.folds() == 1 && b.alarms() == 0,
                    "the neighbour folds in the wave without a second alarm");
        });
    }

    private static void sensitiveReopen(GameTestHelper helper) {
        SensitivePlant sp = plant(helper, ModR12uTraps1.SENSITIVE_PLANT.get(), 4, 4);
        final Husk[] husk = {null};
        final float[] full = {0};
        final int[] tick = {0};
        boolean[] pricked = {false};
        boolean[] reopened = {false};
        helper.onEachTick(() -> {
            tick[0]++;
            // At tick 2 the plant is folded directly, which stands in for a touch.
            if (tick[0] == 2) sp.fold(helper.getLevel(), null, false); // folded by hand
            if (tick[0] == 10) {
                // a husk pacing back and forth beside the folded plant
                husk[0] = puppet(helper, EntityType.HUSK, 4.5, 5.4);
                full[0] = husk[0].getHealth();
            }
            Husk h = husk[0];
            if (h != null && !h.isRemoved()) {
                // Integer division flips the direction every 6 ticks. Ticks 12 to 17 give 2 (even,
                // so +0.12 along x), and ticks 18 to 23 give 3 (odd, so -0.12).
                h.setDeltaMovement(tick[0] / 6 % 2 == 0 ? 0.12 : -0.12,
                        h.getDeltaMovement().y, 0);
                // A health drop while the plant is folded counts as a prick. The husk is discarded
                // then, so it can't be hurt again or keep the plant shut.
                if (h.getHealth() < full[0] && sp.isFolded()) {
                    pricked[0] = true;
                    h.discard();
                }
            }
            // Reopening counts only after a prick, so the plant's open state before the fold
            // doesn't satisfy this.
            reopened[0] |= pricked[0] && sp.isOpen();
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(pricked[0], "folded, it pricks a husk moving through");
            helper.assertTrue(reopened[0], "and reopens after 240 ticks");
        });
    }

    private static void sensitiveHedge(GameTestHelper helper) {
        // Wild seeding
        SensitivePlant wild = helper.spawn(ModR12uTraps1.SENSITIVE_PLANT.get(), new BlockPos(1, 1, 1));
        // A plant killed in the wild, whose seed-pod drops are checked at the end.
        wild.kill(helper.getLevel());
        // Grass is placed under (4,1,4), the spot where the seeds are planted next.
        helper.setBlock(4, 0, 4, Blocks.GRASS_BLOCK);

        // Hand planting: grown, it spares its planter
        Player chief = helper.makeMockPlayer(GameType.SURVIVAL);
        // plant may return null, which the assertion that follows reports as a failure.
        SensitivePlant hedge = SensitivePlantSeedsItem.plant(helper.getLevel(),
                helper.absolutePos(new BlockPos(4, 1, 4)), chief);
        helper.assertTrue(hedge != null && hedge.isSprout(), "the seeds plant a sprout");
        // 3600 growth is enough to leave the sprout stage, which the next assertion confirms.
        hedge.setGrowth(3600);
        hedge.setForcedAwake(true);
        helper.assertTrue(!hedge.isSprout() && hedge.spares(chief), "grown, it spares its planter");

        // The wolf sits at z 5.3, inside the hedge whose block is z 4. It is tamed to the planter.
        Wolf dog = still(helper, EntityType.WOLF, 4.5, 5.3); // the planter's dog, in the hedge
        dog.tame(chief);
        Husk husk = still(helper, EntityType.HUSK, 7.5, 7.5);
        final int[] tick = {0};
        helper.onEachTick(() -> {
            tick[0]++;
            // At tick 15 the hedge must still be open with the dog inside it. Then the husk is
            // moved to 0.9 blocks west of the hedge.
            if (tick[0] == 15) {
                helper.assertTrue(hedge.isOpen(), "the planter's dog in the hedge doesn't fold it");
                husk.teleportTo(hedge.getX() - 0.9, hedge.getY(), hedge.getZ());
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(dropped(helper, ModR12uTraps1.SENSITIVE_PLANT_SEEDS.get()) >= 1,
                    "a wild thicket drops seed pods");
            // tick greater than 15 keeps the check from passing on a fold that came before the
            // husk was moved in.
            helper.assertTrue(tick[0] > 15 && hedge.isFolded(), "a monster folds it");
            helper.assertTrue(husk.hasEffect(MobEffects.GLOWING), "the intruder is marked");
            helper.assertTrue(dog.getTarget() == husk, "the planter's dog goes for it");
        });
    }

    // ===== Birdcatcher Tree =====

    /** Places a mob at a chain's point, 'up' above the tree's base. */
    private static <T extends Mob> T atChain(GameTestHelper helper, BirdcatcherTree tree,
                                             int chain, EntityType<T> type, double up, boolean ai) {
        // chainPoint is in world coordinates. It is converted to local coordinates for the spawn,
        // then teleportTo sets the exact world height tree.getY() + up, because spawning always
        // puts the mob at local y 1.
        var p = tree.chainPoint(chain);
        var r = rel(helper, new Vec3(p.x, tree.getY() + up, p.z));
        T mob = ai ? puppet(helper, type, r.x, r.z) : still(helper, type, r.x, r.z);
        mob.teleportTo(p.x, tree.getY() + up, p.z);
        return mob;
    }

    private static Vec3 rel(GameTestHelper helper, Vec3 absolute) {
        // Subtracting the test's world origin turns a world position into a local one.
        return absolute.subtract(helper.absoluteVec(Vec3.ZERO));
    }

    private static void treeLoads(GameTestHelper helper) {
        BirdcatcherTree tree = plant(helper, ModR12uTraps1.BIRDCATCHER_TREE.get(), 4, 4);
        Husk husk = atChain(helper, tree, 0, EntityType.HUSK, 0, false);
        boolean[] swayed = {false};
        // alert() is ORed in every tick, so a sway seen even once is kept.
        helper.onEachTick(() -> swayed[0] |= tree.alert());
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(swayed[0], "the chains swing toward it");
            helper.assertTrue(Traps1Glue.seeds(husk) >= 1, "the husk carries a sticky seed");
            // The brushed chain gives up its seeds, so 6 loaded chains become 5.
            helper.assertValueEqual(tree.chainsWithSeeds(), 5,
                    "the chain it brushed hangs bare");
            // The seed slowdown is looked up by its own modifier id, and it must have a negative
            // amount.
            var slow = husk.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(Traps1Glue.SEED_MOVEMENT);
            helper.assertTrue(slow != null && slow.amount() < 0, "and it is slowed");
        });
    }

    private static void treePassUnder(GameTestHelper helper) {
        BirdcatcherTree tree = plant(helper, ModR12uTraps1.BIRDCATCHER_TREE.get(), 4, 4);
        // Chain 1 at base height. The pig is short enough that it should pass under the seeds.
        Pig pig = atChain(helper, tree, 1, EntityType.PIG, 0, false); // short: under the seeds
        final int[] tick = {0};
        helper.onEachTick(() -> tick[0]++);
        WildsTestKit.passWhen(helper, () -> {
            // The check can't pass before 40 ticks have been watched, so a quiet first few ticks
            // don't count as passing under.
            helper.assertTrue(tick[0] >= 40, "watched for 2 s");
            helper.assertValueEqual(Traps1Glue.seeds(pig), 0, "a pig passes under the seed chains");
            helper.assertValueEqual(tree.chainsWithSeeds(), 6,
                    "no chain gave its seeds");
        });
    }

    private static void treeGlues(GameTestHelper helper) {
        BirdcatcherTree tree = plant(helper, ModR12uTraps1.BIRDCATCHER_TREE.get(), 4, 4);
        Husk husk = atChain(helper, tree, 0, EntityType.HUSK, 0, false);
        // The husk already carries 4 seeds, so one more from the chain makes a full load.
        Traps1Glue.addSeeds(husk, 4);
        // The bat goes 3 blocks up at chain 3, flying and weightless, also with 4 seeds already on
        // it.
        Bat bat = atChain(helper, tree, 3, EntityType.BAT, 3, false);
        bat.setResting(false);
        bat.setNoGravity(true);
        Traps1Glue.addSeeds(bat, 4);
        // Local y 1 in world coordinates, the height where the ground surface of these scenes
        // sits.
        double floor = helper.absoluteVec(new Vec3(0, 1, 0)).y; // ground level, local y 1

        boolean[] huskGlued = {false};
        boolean[] batDown = {false};
        helper.onEachTick(() -> {
            huskGlued[0] |= Traps1Glue.isGlued(husk);
            // The bat counts as down only with exactly 5 seeds and within 0.3 blocks of the floor.
            batDown[0] |= Traps1Glue.seeds(bat) == 5
                    && bat.getY() - floor < 0.3;
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(huskGlued[0], "a full load glues the husk fast");
            helper.assertTrue(batDown[0], "the bat sinks to the ground");
            // The tree's glue counter has to include both the husk and the bat.
            helper.assertTrue(tree.glued() >= 2, "both counted");
        });
    }

    private static void treeRegrows(GameTestHelper helper) {
        BirdcatcherTree tree = plant(helper, ModR12uTraps1.BIRDCATCHER_TREE.get(), 4, 4);
        Husk husk = atChain(helper, tree, 2, EntityType.HUSK, 0, false);
        final int[] shedAt = {-1};
        final int[] tick = {0};
        boolean[] bareAfterwards = {false};
        helper.onEachTick(() -> {
            tick[0]++;
            // The first tick with fewer than 6 loaded chains marks the shed. The husk is removed
            // then so it can't strip more chains.
            if (shedAt[0] < 0 && tree.chainsWithSeeds() < 6) {
                shedAt[0] = tick[0];
                husk.discard(); // the husk goes once a chain has shed
            }
            // Exactly 300 ticks after the shed, the chain must still be bare. A shed at tick 25 is
            // checked at tick 325.
            if (shedAt[0] > 0 && tick[0] == shedAt[0] + 300) {
                bareAfterwards[0] = tree.chainsWithSeeds() == 5;
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(shedAt[0] > 0 && bareAfterwards[0], "the chain stays bare for a while");
            // A later count of 6 shows the bare chain grew its seeds back.
            helper.assertValueEqual(tree.chainsWithSeeds(), 6, "then regrows its seeds");
        });
    }

    private static void seedClusters(GameTestHelper helper) {
        Pig pig = still(helper, EntityType.PIG, 1.5, 1.5);
        // At 0.15 per seed, three seeds give a speed modifier of -0.45, compared to within 1e-6.
        Traps1Glue.addSeeds(pig, 3);
        var slow = pig.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(Traps1Glue.SEED_MOVEMENT);
        helper.assertTrue(slow != null && Math.abs(slow.amount() + 0.15 * 3) < 1.0e-6,
                "three seeds, 45% slower");

        // Killed at once so its seed-cluster drops can be counted.
        BirdcatcherTree tree = helper.spawn(ModR12uTraps1.BIRDCATCHER_TREE.get(), new BlockPos(7, 1, 1));
        tree.kill(helper.getLevel());
        Bat bat = still(helper, EntityType.BAT, 4.5, 6.5);
        bat.setResting(false);
        bat.setNoGravity(true);
        // The bat is raised 2 blocks to local y 3, flying and weightless.
        bat.teleportTo(bat.getX(), bat.getY() + 2, bat.getZ());
        double floor = helper.absoluteVec(new Vec3(0, 1, 0)).y;
        final int[] tick = {0};
        boolean[] shed = {false};
        boolean[] batDown = {false};
        helper.onEachTick(() -> {
            tick[0]++;
            // At tick 85 the seed count is checked first: one seed shed gives 2. Only then is
            // water placed on the pig's block to wash off the rest.
            if (tick[0] == 85) {
                shed[0] = Traps1Glue.seeds(pig) == 2; // one seed shed after 80 ticks
                // water where the pig stands
                helper.setBlock(1, 1, 1, Blocks.WATER);
            }
            // At tick 10 a seed cluster is launched from (4.5,3.4,2.5) along +z at speed 1 with
            // gravity off, so it flies level toward the bat four blocks away.
            if (tick[0] == 10) { // thrown flat toward the bat
                var from = helper.absoluteVec(new Vec3(4.5, 3.4, 2.5));
                ThrownSeedCluster thrown = new ThrownSeedCluster(helper.getLevel(),
                        from.x, from.y, from.z, new ItemStack(ModR12uTraps1.STICKY_SEED_CLUSTER.get()));
                thrown.shoot(0, 0, 1, 1.0f, 0);
                thrown.setNoGravity(true);
                helper.getLevel().addFreshEntity(thrown);
            }
            // The bat counts as down with 3 or more seeds and within 0.3 blocks of the floor.
            batDown[0] |= Traps1Glue.seeds(bat) >= 3 && bat.getY() - floor < 0.3;
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(dropped(helper, ModR12uTraps1.STICKY_SEED_CLUSTER.get()) >= 1,
                    "a dead tree drops seed clusters");
            helper.assertTrue(shed[0], "one seed falls off after 80 ticks");
            helper.assertValueEqual(Traps1Glue.seeds(pig), 0, "water washes the rest off");
            helper.assertTrue(batDown[0], "a thrown cluster brings the bat down");
        });
    }

    // ===== Watermelon Snow =====

    private static void snowSlides(GameTestHelper helper) {
        floor(helper, Blocks.SNOW_BLOCK);
        // The bloom's block is local x 4. The slider starts at x 3.2, just west of it.
        WatermelonSnow bloom = plant(helper, ModR12uTraps1.WATERMELON_SNOW.get(), 4, 4);
        // Just west of the bloom
        Pig slider = puppet(helper, EntityType.PIG, 3.2, 4.5);
        // a control on bare snow gets the same push
        Pig control = puppet(helper, EntityType.PIG, 1.5, 7.5);
        // The control's starting x in world coordinates, used to measure how far its push carries
        // it.
        double controlStart = helper.absoluteVec(new Vec3(1.5, 1, 7.5)).x;
        final int[] tick = {0};
        boolean[] wet = {false};
        helper.onEachTick(() -> {
            tick[0]++;
            // At tick 3 both pigs get the same +0.2 push along x, so only the ground under them
            // differs.
            if (tick[0] == 3) {
                slider.setDeltaMovement(0.2, 0, 0);
                control.setDeltaMovement(0.2, 0, 0);
            }
            // Bit 0 of the bloom's sub-state is read as something resting on it. It stays set once
            // seen.
            wet[0] |= (bloom.getSubState() & 1) != 0;
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(wet[0], "the bloom glistens with something on it");
            helper.assertTrue(bloom.isHolding(slider), "the slider ends in the slush pan");
            helper.assertTrue(slider.getTicksFrozen() > 0, "with cold feet");
            // On plain snow the push must carry the control less than 0.7 blocks.
            helper.assertTrue(control.getX() - controlStart < 0.7,
                    "the same push on snow stops short (" + (control.getX() - controlStart) + ")");
        });
    }

    private static void snowMiresAndCrusts(GameTestHelper helper) {
        floor(helper, Blocks.SNOW_BLOCK);
        WatermelonSnow bloom = plant(helper, ModR12uTraps1.WATERMELON_SNOW.get(), 4, 4);
        // The husk starts right on the bloom's block centre.
        Husk husk = puppet(helper, EntityType.HUSK, 4.5, 4.5);
        final int[] frozen = {0};
        boolean[] mired = {false};
        boolean[] crusted = {false};
        boolean[] miredWhileCrusted = {false};
        boolean[] thawed = {false};
        Pig[] pig = {null};
        helper.onEachTick(() -> {
            mired[0] |= bloom.isHolding(husk);
            // The highest frozen-tick count seen is kept, so a thaw after the husk is removed
            // doesn't lower it.
            frozen[0] = Math.max(frozen[0], husk.getTicksFrozen());
            // On the first crusted tick after the husk was mired, the husk is removed and a pig is
            // put on the same spot. This tests whether the crusted pan can hold anything.
            if (mired[0] && bloom.isCrusted() && !crusted[0]) {
                crusted[0] = true;
                husk.discard();
                pig[0] = puppet(helper, EntityType.PIG, 4.5, 4.5);
            }
            if (crusted[0] && bloom.isCrusted() && pig[0] != null && bloom.isHolding(pig[0])) {
                miredWhileCrusted[0] = true;
            }
            // back to dormant once the crust has thawed
            if (crusted[0] && bloom.getPlantState() == RootedPlant.State.DORMANT) thawed[0] = true;
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(mired[0], "the husk is mired in the pan");
            // More than 40 frozen ticks shows the cold acted for a while and didn't just touch the
            // husk once.
            helper.assertTrue(frozen[0] > 40, "and freezing (" + frozen[0] + " frozen ticks)");
            helper.assertTrue(crusted[0] && !miredWhileCrusted[0], "crusted, the pan holds nothing");
            // The bloom has to return to DORMANT after it crusted.
            helper.assertTrue(thawed[0], "after 300 ticks it is a bloom again");
        });
    }

    private static void snowCreeps(GameTestHelper helper) {
        floor(helper, Blocks.SNOW_BLOCK);
        WatermelonSnow bloom = plant(helper, ModR12uTraps1.WATERMELON_SNOW.get(), 4, 4);
        // The anchor before creeping, used below as both the expected home and the origin of the
        // one-block move.
        BlockPos home = bloom.getAnchor();
        // A torch three blocks east of the bloom, at local x 7.
        helper.setBlock(7, 1, 4, Blocks.TORCH); // light three blocks east
        helper.runAfterDelay(20, () -> {
            // creep is called directly after 20 ticks instead of waiting for the plant to do it,
            // and it has to report that it moved.
            helper.assertTrue(bloom.creep(helper.getLevel()), "it creeps");
            helper.assertValueEqual(bloom.getAnchor(), home.east(), "one block toward the torch");
            helper.assertValueEqual(bloom.getHome(), home, "it remembers where it grew");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    private static void snowDrops(GameTestHelper helper) {
        floor(helper, Blocks.SNOW_BLOCK);
        // A killed bloom drops algae
        WatermelonSnow bloom = helper.spawn(ModR12uTraps1.WATERMELON_SNOW.get(), new BlockPos(2, 1, 2));
        // A bloom killed at once, whose algae drop is counted at the end.
        bloom.kill(helper.getLevel());

        // The slick is as slippery as blue ice and has a recipe
        helper.assertValueEqual(ModR12uTraps1.CRIMSON_SLICK.get().getFriction(),
                Blocks.BLUE_ICE.getFriction(), "blue ice's slipperiness");
        // The recipe is looked up by its id in the running server's recipe manager.
        helper.assertTrue(helper.getLevel().getServer().getRecipeManager()
                        .byKey(ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id("crimson_slick"))).isPresent(),
                "the crimson slick recipe");

        // A pig standing on the slick freezes
        helper.setBlock(6, 0, 6, ModR12uTraps1.CRIMSON_SLICK.get());
        // The pig stands on the slick placed one block below it at (6,0,6). More than 20 frozen
        // ticks shows the block chills it.
        Pig pig = puppet(helper, EntityType.PIG, 6.5, 6.5);
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(dropped(helper, ModR12uTraps1.SNOW_ALGAE.get()) >= 1,
                    "the bloom leaves snow algae");
            helper.assertTrue(pig.getTicksFrozen() > 20, "the slick chills what stands on it");
        });
    }

    /**
     * Keeps the class from being instantiated.
     */
    private Traps1GameTests() {}
}
