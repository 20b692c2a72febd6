/*
 * Game tests for the wood ant mob and its mound block. They check that the mob matches the vanilla
 * silverfish in attributes, shape, loot, damage and spawn rules, and that mounds release, hold
 * back or take back their ants when trodden on, hit, broken, smoked, or disturbed in Peaceful.
 * They also cover a hurt ant calling the colony, foragers fetching meat and returning, how the egg
 * item compares with wheat seeds, which biomes grow mounds, and whether the Java leg solver
 * matches a table of reference angles. bootstrap adds each test to the shared TESTS object, and
 * registerTests hands that object to the NeoForge event.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.wild.WoodAntMoundBlock;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.herd.SnowGrouse;
import com.weltatix.primitivecraft.entity.wild.WoodAnt;
import com.weltatix.primitivecraft.entity.wild.WoodAntGait;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.wild.WoodAntModule;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.datamaps.builtin.Compostable;
import net.neoforged.neoforge.registries.datamaps.builtin.NeoForgeDataMaps;

/** The wood ant: the silverfish rung, the mound, the colony, and the legs. */
public final class WoodAntGameTests {
    /**
     * Shared collection built under the wild_wood_ant string; bootstrap fills it and registerTests
     * passes this one instance to the event.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_wood_ant");
    /**
     * Common item tag c:fishing_baits, created here because eggs checks that the ant egg item
     * belongs to it.
     */
    private static final TagKey<Item> FISHING_BAITS =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "fishing_baits"));
    /**
     * Mound centre, relative to the test structure; mound and worldgen turn it into a level
     * position with absolutePos, and worldgen's 9x9 floor from 0 to 8 spans four blocks on each
     * side of it.
     */
    private static final BlockPos CENTRE = new BlockPos(4, 1, 4);

    /**
     * Adds each test by name, with two numbers the kit receives unchanged, and a method reference.
     * Tests that wait on live mob AI get the larger first numbers, e.g. 1200 for carriesMeat
     * against 20 for the plain assertion tests.
     */
    public static void bootstrap() {
        // — the rung on the ladder —
        TESTS.add("wood_ant_smoke", 20, 0, WoodAntGameTests::smoke);
        TESTS.add("wood_ant_is_the_silverfish_rung", 20, 24, WoodAntGameTests::isSilverfish);
        TESTS.add(
                "wood_ant_spawn_rule_is_the_silverfishs",
                40,
                0,
                WoodAntGameTests::spawnRule);
        // The ant here keeps its AI and must spray and then bite on its own, so it gets 80 rather
        // than the 20 of the direct-call tests.
        TESTS.add("wood_ant_sprays_before_it_bites", 80, 24, WoodAntGameTests::spraysFirst);

        // — the mound —
        TESTS.add(
                "wood_ant_mound_pours_out_when_trodden",
                40,
                24,
                WoodAntGameTests::trodden);
        TESTS.add(
                "wood_ant_mound_pours_out_when_hit_or_broken",
                40,
                24,
                WoodAntGameTests::hitOrBroken);
        TESTS.add(
                "wood_ant_smoke_keeps_the_colony_in",
                40,
                24,
                WoodAntGameTests::smoked);

        // — the colony —
        TESTS.add(
                "wood_ant_hurt_ant_calls_the_colony",
                200,
                24,
                WoodAntGameTests::hurtCalls);
        // The colony tests get the largest values because they wait for ants to walk out, hunt and
        // walk back.
        TESTS.add(
                "wood_ant_swarm_gives_up_and_goes_home",
                600,
                24,
                WoodAntGameTests::givesUp);
        TESTS.add(
                "wood_ant_foragers_carry_meat_home",
                1200,
                24,
                WoodAntGameTests::carriesMeat);
        TESTS.add(
                "wood_ant_foragers_come_out_and_go_back",
                400,
                24,
                WoodAntGameTests::foragers);
        TESTS.add(
                "wood_ant_forager_at_a_full_mound_forages_again",
                400,
                24,
                WoodAntGameTests::fullMound);

        // — the food —
        TESTS.add(
                "wood_ant_eggs_are_seed_valued_grouse_food_and_bait",
                20,
                0,
                WoodAntGameTests::eggs);

        // — worldgen and the legs —
        TESTS.add("wood_ant_mound_worldgen", 20, 0, WoodAntGameTests::worldgen);
        TESTS.add(
                "wood_ant_gait_solver_matches_tools",
                20,
                0,
                WoodAntGameTests::gaitParity);
    }

    /**
     * Passes whatever bootstrap has already added to TESTS on to the registration event.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /** A ready mound with {@code ants} in it, and the centre it stands on (absolute). */
    private static BlockPos mound(GameTestHelper helper, boolean large, int ants) {
        // Works in absolute coordinates because the block's build method acts on the level itself,
        // not on test-relative positions.
        BlockPos centre = helper.absolutePos(CENTRE);
        // Seed 7 fixes the random shape, so each run builds the same mound; a returned count of 0
        // or less means nothing was placed and fails setup at once.
        int placed = WoodAntMoundBlock.build(helper.getLevel(), centre, large, ants,
                new XoroshiroRandomSource(7L), 3, false);
        helper.assertTrue(placed > 0, "the mound stands on the arena floor");
        // Reads the stored ants back, so a build that stores fewer ants than asked fails here
        // rather than in a later count.
        helper.assertValueEqual(colony(helper, centre), ants, "ants in the new mound");
        return centre;
    }

    private static int colony(GameTestHelper helper, BlockPos centre) {
        // Sums the ants stored in mound blocks around the centre; the 4 and 3 are the same extents
        // nest passes to findNest and fullMound uses as offsets for its box scan.
        return WoodAntMoundBlock.antsIn(helper.getLevel(), centre, 4, 3);
    }

    private static List<WoodAnt> antsOut(GameTestHelper helper) {
        // Only ants that exist as entities are counted: living WoodAnt entities in the padded test
        // bounds grown 2 blocks further each way, so an ant that ran a little past the arena still
        // counts. Ants stored inside mound blocks never appear here.
        return helper.getLevel()
                .getEntitiesOfClass(WoodAnt.class, helper.getBoundsWithPadding().inflate(2.0),
                        LivingEntity::isAlive);
    }

    private static <T extends LivingEntity> T still(
            GameTestHelper helper, EntityType<T> type, double x, double y, double z) {
        // Spawns at exact relative coordinates; for a Mob the AI is switched off so it neither
        // wanders nor fights back, while a LivingEntity that is not a Mob is left as spawned.
        T e = helper.spawn(type, new Vec3(x, y, z));
        if (e instanceof Mob mob) mob.setNoAi(true);
        return e;
    }

    /** A mound block around the centre that holds ants (absolute). */
    private static BlockPos nest(GameTestHelper helper, BlockPos centre) {
        // A null from findNest fails the test here, so callers can use the returned position
        // without checking it.
        BlockPos nest = WoodAntMoundBlock.findNest(helper.getLevel(), centre, 4, 3);
        helper.assertTrue(nest != null, "a mound block holds ants");
        return nest;
    }

    private static void smoke(GameTestHelper helper) {
        // Checks only the registration wiring (entity, attribute supplier, spawn category and
        // spawn egg), so no ticks need to pass.
        WoodAnt woodAnt = WildsTestKit.still(helper, WoodAntModule.TYPE.get(), 4, 4);
        helper.assertTrue(woodAnt.isAlive(), "spawns");
        helper.assertTrue(DefaultAttributes.hasSupplier(WoodAntModule.TYPE.get()), "has attributes");
        helper.assertValueEqual(WoodAntModule.TYPE.get().getCategory(), WoodAnt.CATEGORY, "category");
        helper.assertTrue(
                SpawnEggItem.spawnsEntity(new ItemStack(WoodAntModule.SPAWN_EGG.get()), WoodAntModule.TYPE.get()),
                "the egg spawns it");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // — the rung: the wood ant IS the silverfish —

    private static void isSilverfish(GameTestHelper helper) {
        EntityType<WoodAnt> type = WoodAntModule.TYPE.get();
        // Each kit assertion compares the wood ant type directly with EntityType.SILVERFISH, so a
        // change on either side to attributes, hitbox, category or loot fails here.
        WildsTestKit.assertSameAttributes(helper, type, EntityType.SILVERFISH);
        WildsTestKit.assertSameShape(helper, type, EntityType.SILVERFISH);
        WildsTestKit.assertSameCategory(helper, type, EntityType.SILVERFISH);
        // No item may drop that the silverfish never drops.
        WildsTestKit.assertSameLoot(helper, type, EntityType.SILVERFISH, Map.of());

        // The two mobs stand apart on the z axis, at 1 and 7, so the pigs below can each sit near
        // their own attacker.
        WoodAnt ant = WildsTestKit.still(helper, type, 1, 1);
        Silverfish fish =
                WildsTestKit.still(helper, EntityType.SILVERFISH, 1, 7);

        // Pins the number itself, 8, the vanilla silverfish's maximum health, as well as the
        // comparisons below.
        helper.assertValueEqual(ant.getMaxHealth(), 8.0F, "eight health");
        // Both calls get the same null argument, so only the two mobs' own rewards are compared.
        helper.assertValueEqual(
                ant.getExperienceReward(helper.getLevel(), null),
                fish.getExperienceReward(helper.getLevel(), null),
                "experience vs the silverfish");
        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.ARTHROPOD), "an arthropod, like the silverfish");
        helper.assertTrue(
                type.builtInRegistryHolder().is(EntityTypeTags.SENSITIVE_TO_BANE_OF_ARTHROPODS),
                "Bane of Arthropods works on it");
        // Compares tag membership on both sides rather than asserting a fixed answer, so it
        // follows the silverfish's tag.
        helper.assertValueEqual(
                type.builtInRegistryHolder().is(EntityTypeTags.FALL_DAMAGE_IMMUNE),
                EntityType.SILVERFISH.builtInRegistryHolder().is(EntityTypeTags.FALL_DAMAGE_IMMUNE),
                "fall damage like the silverfish");

        // The bite: a silverfish's melee damage.
        Pig bitten = still(helper, EntityType.PIG, 3.5, 1.0, 1.5);
        Pig control = still(helper, EntityType.PIG, 3.5, 1.0, 7.5);
        // Each attacker hits its own pig of equal starting health, and the control pig turns the
        // silverfish's damage into the expected value without hard-coding it. doHurtTarget is
        // called directly, so the AI's approach and timing play no part.
        ant.doHurtTarget(helper.getLevel(), bitten);
        fish.doHurtTarget(helper.getLevel(), control);
        helper.assertValueEqual(
                bitten.getHealth(), control.getHealth(), "a wood ant bite does the silverfish's damage");
        // Without this, two attacks that both did nothing would also leave equal health and pass
        // the check above.
        helper.assertTrue(bitten.getHealth() < bitten.getMaxHealth(), "the bite hurts");

        // A spray does no damage at all.
        float before = bitten.getHealth();
        // The bitten pig is set as the ant's target before the spray is fired, and its health is
        // read just before, so any change comes from the spray alone.
        ant.setTarget(bitten);
        ant.spray();
        helper.assertValueEqual(bitten.getHealth(), before, "the formic acid spray does no damage");
        // Checked after both the bite and the spray, so a poison or other effect from either one
        // fails; removeWhenFarAway below is given 10000, the squared distance of 100 blocks.
        helper.assertTrue(bitten.getActiveEffects().isEmpty(), "no status effect from bite or spray");

        // A stray ant despawns when far away, like a silverfish.
        helper.assertTrue(ant.removeWhenFarAway(10000.0), "a stray ant despawns like a silverfish");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void spawnRule(GameTestHelper helper) {
        // Placement types are compared first; the live rule checks wait until the roof below has
        // been built.
        helper.assertValueEqual(
                SpawnPlacements.getPlacementType(WoodAntModule.TYPE.get()),
                SpawnPlacements.getPlacementType(EntityType.SILVERFISH),
                "spawn placement type vs the silverfish");
        // A 3x3 stone slab at y 3 over x and z 3 to 5 roofs the spot (4,1,4) and leaves (1,1,1)
        // open, so the rules are compared with and without a roof overhead.
        for (int x = 3; x <= 5; x++) {
            for (int z = 3; z <= 5; z++) {
                helper.setBlock(x, 3, z, Blocks.STONE);
            }
        }
        // The checks run 10 ticks after the roof is placed, on a later tick than the block
        // changes.
        helper.startSequence()
                .thenExecuteAfter(
                        10,
                        () -> {
                            // One spot under the stone roof, one in the open: the check must be
                            // the silverfish's at both.
                            for (BlockPos rel : List.of(new BlockPos(4, 1, 4), new BlockPos(1, 1, 1))) {
                                BlockPos pos = helper.absolutePos(rel);
                                for (EntitySpawnReason reason :
                                        List.of(EntitySpawnReason.NATURAL, EntitySpawnReason.SPAWNER)) {
                                    // Each call in a pair gets a new random source with the same
                                    // seed, so random draws inside either rule see the same
                                    // numbers; 2 spots times 2 reasons times 32 seeds gives 128
                                    // comparisons.
                                    for (int seed = 0; seed < 32; seed++) {
                                        boolean a = SpawnPlacements.checkSpawnRules(
                                                WoodAntModule.TYPE.get(),
                                                helper.getLevel(),
                                                reason,
                                                pos,
                                                new XoroshiroRandomSource(seed));
                                        boolean b = SpawnPlacements.checkSpawnRules(
                                                EntityType.SILVERFISH,
                                                helper.getLevel(),
                                                reason,
                                                pos,
                                                new XoroshiroRandomSource(seed));
                                        // The message carries the spot, reason and seed, so a
                                        // failing draw can be repeated with that one seed.
                                        helper.assertValueEqual(
                                                a,
                                                b,
                                                "spawn rule vs the silverfish at "
                                                        + rel
                                                        + " ("
                                                        + reason
                                                        + ", draw "
                                                        + seed
                                                        + ")");
                                    }
                                }
                            }
                        })
                .thenSucceed();
    }

    private static void spraysFirst(GameTestHelper helper) {
        // The pig stands still with its AI off, one block east of the ant, while the ant keeps its
        // AI so its real attack behaviour runs.
        Pig prey = still(helper, EntityType.PIG, 4.5, 1.0, 4.5);
        WoodAnt ant = helper.spawn(WoodAntModule.TYPE.get(), new Vec3(3.5, 1.0, 4.5));
        ant.setTarget(prey);
        // Read before any tick, so both later checks compare against the untouched health.
        float full = prey.getHealth();
        helper.startSequence()
                .thenExecuteAfter(
                        8, // inside the warning delay: no bite yet
                        () -> {
                            helper.assertTrue(ant.getTarget() == prey, "the ant is after the pig");
                            helper.assertValueEqual(prey.getHealth(), full, "no bite before the warning has had its time");
                        })
                .thenWaitUntil(() -> {
                    // thenWaitUntil retries this assertion on each tick until it passes, so the
                    // bite may come at any point after the 8-tick check.
                    helper.assertTrue(prey.getHealth() < full, "then it bites");
                })
                .thenExecute(() -> helper.assertTrue(
                        ant.hasWarned(prey), "it sprayed at the pig before the bite"))
                .thenExecute(() -> WildsTestKit.clear(helper))
                .thenSucceed();
    }

    // — the mound —

    private static void trodden(GameTestHelper helper) {
        // Seven ants. The Peaceful checks run first, so the steps after them can still count all 7
        // as stored.
        BlockPos centre = mound(helper, false, 7);
        BlockPos nest = nest(helper, centre);
        ServerLevel level = helper.getLevel();
        BlockState state = level.getBlockState(nest);
        // Difficulty is server-wide, so the old value is saved and put back in finally, even when
        // an assertion throws inside the try.
        Difficulty difficulty = level.getDifficulty();
        try {
            // The second argument forces the change.
            level.getServer().setDifficulty(Difficulty.PEACEFUL, true);
            // In Peaceful the ants won't come out: disturb releases nothing and no forager leaves.
            helper.assertValueEqual(
                    WoodAntMoundBlock.disturb(level, nest, still(helper, EntityType.PIG, 1.5, 1.0, 7.5)),
                    0,
                    "nothing pours out in Peaceful");
            // releaseForager gives null when no ant leaves the block.
            helper.assertTrue(
                    WoodAntMoundBlock.releaseForager(level, nest) == null,
                    "no foragers come out in Peaceful");
        } finally {
            level.getServer().setDifficulty(difficulty, true);
        }
        // Read after the difficulty is restored: the stored count must still be 7, so Peaceful
        // neither released ants nor lost them.
        helper.assertValueEqual(colony(helper, centre), 7, "in Peaceful the colony stays in");
        // A careful step — the sneaking mock player, like a real shift-step — does not pour them out.
        Player sneaker = helper.makeMockPlayer(GameType.SURVIVAL);
        sneaker.setShiftKeyDown(true);
        // stepOn is called directly with the block's current state, so nothing has to move; the
        // sneak flag set above is the only difference from the cow's step below.
        state.getBlock().stepOn(level, nest, state, sneaker);
        helper.assertValueEqual(colony(helper, centre), 7, "a careful (sneaking) step leaves the ants in");
        helper.assertTrue(antsOut(helper).isEmpty(), "no ant came out for the sneaker");
        // Run over the nest and the whole colony pours out, on the intruder.
        Cow cow = still(helper, EntityType.COW, 1.5, 1.0, 1.5);
        // The cow has its AI off but still counts as the one stepping on the nest, because stepOn
        // is handed it directly.
        state.getBlock().stepOn(level, nest, state, cow);
        // Both totals are checked: the stored count falls to 0 and exactly 7 entities appear, so
        // no ant is lost or doubled on the way out.
        helper.assertValueEqual(colony(helper, centre), 0, "the whole colony pours out");
        List<WoodAnt> out = antsOut(helper);
        helper.assertValueEqual(out.size(), 7, "every ant of the mound is out");
        for (WoodAnt ant : out) {
            helper.assertTrue(ant.getTarget() == cow, "each ant goes for the cow that trod on the mound");
            // A home must be set, because the swarm's return tested in givesUp depends on each ant
            // knowing its mound.
            helper.assertTrue(ant.getHome() != null, "each ant knows its mound");
        }
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void hitOrBroken(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Punched: the colony comes out on the attacker.
        BlockPos centre = mound(helper, true, 10);
        // The player is placed at relative (1,1,1) before the hit, a few blocks from the mound.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setPos(Vec3.atCenterOf(helper.absolutePos(new BlockPos(1, 1, 1))));
        BlockPos nest = nest(helper, centre);
        // BlockState.attack is the left-click hook, called here directly as a punch would call it.
        level.getBlockState(nest).attack(level, nest, player);
        helper.assertValueEqual(colony(helper, centre), 0, "a hit on the mound brings the whole colony out");
        // The large mound was built with 10, so all of them must be out.
        helper.assertValueEqual(antsOut(helper).size(), 10, "ten ants out");
        helper.assertTrue(
                antsOut(helper).stream().allMatch(a -> a.getTarget() == player),
                "they go for the player who hit it");

        // Broken: the block's own ants come out.
        WildsTestKit.clear(helper);
        // After the clear, the nest block is set to hold exactly 3 ants, so the number released by
        // breaking it is known.
        BlockState full = level.getBlockState(nest).setValue(WoodAntMoundBlock.ANTS, 3);
        level.setBlock(nest, full, 3);
        // Only the break hook runs here; the block is then written again with 3 ants so disturb
        // below has a known count to release.
        full.getBlock().playerWillDestroy(level, nest, full, player);
        helper.assertValueEqual(antsOut(helper).size(), 3, "breaking a block lets its ants out");
        level.setBlock(nest, full, 3);
        // A creative player still brings them out, but they are never sent for him.
        Player builder = helper.makeMockPlayer(GameType.CREATIVE);
        // disturb returns how many ants came out, and it must still be 3 for a creative player.
        helper.assertValueEqual(
                WoodAntMoundBlock.disturb(level, nest, builder),
                3,
                "they come out for a creative player too");
        // antsOut still includes the 3 ants from the break, so none of all 6 may be targeting the
        // creative player.
        helper.assertTrue(
                antsOut(helper).stream().noneMatch(a -> a.getTarget() == builder),
                "but never go for a creative player");
        // The block drops one stack of 1-2 eggs, every roll.
        for (int i = 0; i < 20; i++) {
            // Loot is rolled 20 times with no breaking entity; a roll giving 0 or 3 eggs, a second
            // stack or another item fails on that roll.
            List<ItemStack> drops = Block.getDrops(full, level, nest, null);
            helper.assertValueEqual(drops.size(), 1, "one stack per block");
            helper.assertTrue(
                    drops.getFirst().is(WoodAntModule.EGGS.get())
                            && drops.getFirst().getCount() >= 1
                            && drops.getFirst().getCount() <= 2,
                    "a broken mound block gives 1-2 ant eggs (got " + drops.getFirst() + ")");
        }
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void smoked(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos centre = mound(helper, false, 8);
        // Three blocks east of the centre on the x axis; the mound is left untouched.
        BlockPos fire = helper.absolutePos(new BlockPos(7, 1, 4)); // outside the mound
        level.setBlock(fire, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true), 3);
        Cow cow = still(helper, EntityType.COW, 1.5, 1.0, 1.5);
        // The intruder in smoke is not attacked (nothing comes out), and the colony stays put.
        BlockPos nest = nest(helper, centre);
        // Smoke detection is checked before disturb, so a failure shows which of the two broke.
        helper.assertTrue(WoodAntMoundBlock.isSmoked(level, nest), "the campfire smokes the mound");
        helper.assertValueEqual(WoodAntMoundBlock.disturb(level, nest, cow), 0, "smoked: nothing comes out");
        helper.assertValueEqual(colony(helper, centre), 8, "the colony stays inside");
        // Fire out, and the ants pour out again.
        level.setBlock(fire, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false), 3);
        // The same campfire, now unlit, must give no smoke, so detection follows LIT and not just
        // the block being present.
        helper.assertFalse(WoodAntMoundBlock.isSmoked(level, nest), "an unlit campfire makes no smoke");
        // All 8 come out now, which shows the smoked disturb left them stored and did not lose
        // them.
        helper.assertValueEqual(WoodAntMoundBlock.disturb(level, nest, cow), 8, "fire out: the colony pours out");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // — the colony —

    private static void hurtCalls(GameTestHelper helper) {
        // An ant that is hurt calls: the whole colony comes out on the attacker.
        BlockPos centre = mound(helper, false, 7);
        // The scout is a separate ant with AI at relative (8,1,8), not one taken from the mound,
        // and only it is hurt.
        WoodAnt scout = helper.spawn(WoodAntModule.TYPE.get(), new BlockPos(8, 1, 8));
        Pig attacker = still(helper, EntityType.PIG, 8.5, 1.0, 1.5);
        // A mobAttack source names the pig as attacker, and 1 damage leaves the 8-health scout
        // alive.
        scout.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(attacker), 1.0F);
        WildsTestKit.passWhen(helper, () -> {
            helper.assertValueEqual(colony(helper, centre), 0, "the hurt ant's call brings the colony out");
            long hunting = antsOut(helper).stream().filter(a -> a.getTarget() == attacker).count();
            // At least 7 rather than exactly 7, since the scout may also be targeting the pig,
            // which would make 8.
            helper.assertTrue(hunting >= 7L, "the colony goes for the attacker (" + hunting + " ants)");
        });
    }

    private static void givesUp(GameTestHelper helper) {
        // The cow is moved far off; the swarm gives up and goes back in, the whole colony intact.
        BlockPos centre = mound(helper, false, 6);
        Cow cow = still(helper, EntityType.COW, 1.5, 1.0, 1.5);
        // disturb must release all 6 for the return count below to start from a known total.
        helper.assertValueEqual(
                WoodAntMoundBlock.disturb(helper.getLevel(), nest(helper, centre), cow), 6, "the colony pours out");
        helper.startSequence()
                .thenExecuteAfter(15, () -> {
                    helper.assertTrue(
                            antsOut(helper).stream().anyMatch(a -> a.getTarget() == cow), "the swarm is after the cow");
                    // Gravity is turned off so the moved cow stays at its height, and it is moved
                    // 28 blocks along x, far from the swarm.
                    cow.setNoGravity(true);
                    cow.teleportTo(cow.getX() + 28.0, cow.getY(), cow.getZ());
                })
                .thenWaitUntil(() -> {
                    // Foragers (outLimit > 0) may still be out; every other ant must be back in,
                    // and together with the foragers they make the whole colony.
                    long swarm = antsOut(helper).stream().filter(a -> !forager(a)).count();
                    // Foragers are counted apart from the swarm, because they may still be out on
                    // their own trips.
                    long foragers = antsOut(helper).stream().filter(WoodAntGameTests::forager).count();
                    helper.assertValueEqual(swarm, 0L, "every ant of the swarm went back in");
                    // Stored ants plus foragers out must equal the 6 released: 5 stored with 1
                    // forager out passes, while an ant that is lost or still out as swarm fails.
                    helper.assertValueEqual(colony(helper, centre) + (int) foragers, 6, "the whole colony is home");
                })
                .thenExecute(() -> WildsTestKit.clear(helper))
                .thenSucceed();
    }

    private static boolean forager(WoodAnt ant) {
        // Any time left outside marks a forager; givesUp relies on swarm ants from disturb reading
        // 0 here.
        return ant.getOutLimit() > 0;
    }

    private static void carriesMeat(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos centre = mound(helper, false, 6);
        // Releases one ant as a forager straight from the nest block, without waiting for one to
        // leave by itself.
        WoodAnt forager = WoodAntMoundBlock.releaseForager(level, nest(helper, centre));
        helper.assertTrue(forager != null, "a forager comes out");
        // A piece of meat and a stone on the floor nearby.
        ItemEntity beef =
                helper.spawnItem(Items.BEEF, new Vec3(1.5, 1.2, 4.5));
        // Both items lose their pickup delay, so either could be taken at once; only the meat may
        // go.
        beef.setNoPickUpDelay();
        ItemEntity stone =
                helper.spawnItem(Items.COBBLESTONE, new Vec3(1.5, 1.2, 5.5));
        stone.setNoPickUpDelay();
        // With mobGriefing off the forager finds no food.
        GameRules rules = level.getGameRules();
        // mobGriefing is a world rule, so its value is saved and put back in finally.
        boolean griefing = rules.get(GameRules.MOB_GRIEFING);
        try {
            rules.set(GameRules.MOB_GRIEFING, false, level.getServer());
            // findFood is called directly, so the choice is read at once without waiting for the
            // AI.
            helper.assertTrue(forager.findFood() == null, "with mobGriefing off the forager leaves dropped meat alone");
            rules.set(GameRules.MOB_GRIEFING, true, level.getServer());
            helper.assertTrue(forager.findFood() == beef, "with mobGriefing on it goes for the steak, not the stone");
        } finally {
            rules.set(GameRules.MOB_GRIEFING, griefing, level.getServer());
        }
        // The ant carries it home: gone from the ground, the forager back in the mound.
        boolean[] carried = {false};
        // Carrying only lasts while the ant walks home, so each tick ORs it into a one-element
        // array the lambda may change; once true it stays true.
        helper.onEachTick(() -> carried[0] |= forager.isCarrying() && forager.getMainHandItem().is(Items.BEEF));
        // All four must hold at once: the flag latched above, the beef gone from the ground, the
        // forager removed from the world after entering the mound, and the stone still lying
        // there.
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(carried[0], "the forager picked the steak up");
            helper.assertFalse(beef.isAlive(), "the steak is gone from the ground");
            helper.assertTrue(forager.isRemoved(), "the forager went back into the mound with it");
            helper.assertTrue(stone.isAlive(), "a stone is not food: it stays");
        });
    }

    private static void foragers(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Large mound with 9 ants; after one forager leaves, 8 remain stored.
        BlockPos centre = mound(helper, true, 9);
        WoodAnt forager = WoodAntMoundBlock.releaseForager(level, nest(helper, centre));
        helper.assertTrue(forager != null && forager.getHome() != null, "a forager comes out and knows its mound");
        // The forager's time left must start at 600 or more.
        helper.assertTrue(forager.getOutLimit() >= 600, "it stays out a while");
        helper.assertValueEqual(colony(helper, centre), 8, "one ant less inside");
        // The trail heading is the same one block up the mound's column.
        helper.assertValueEqual(
                WoodAnt.trailHeading(forager.getHome()),
                WoodAnt.trailHeading(forager.getHome().offset(0, 1, 0)),
                "a mound's trail keeps its heading");
        // Setting the time left to 0 after 40 ticks sends the forager home early. The final count
        // allows for other foragers: 8 stored with 1 ant still out passes, since 8 >= 9 - 1.
        helper.startSequence()
                .thenExecuteAfter(40, () -> forager.setOutLimit(0))
                .thenWaitUntil(
                        () -> helper.assertTrue(forager.isRemoved(), "its time up, the forager goes back in"))
                .thenExecute(() -> helper.assertTrue(
                        colony(helper, centre) >= 9 - antsOut(helper).size(), "the ant is back in the mound"))
                .thenExecute(() -> WildsTestKit.clear(helper))
                .thenSucceed();
    }

    private static void fullMound(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos centre = mound(helper, false, 6);
        WoodAnt forager = WoodAntMoundBlock.releaseForager(level, nest(helper, centre));
        helper.assertTrue(forager != null, "a forager comes out");
        // Every column of the mound is full, so the forager cannot go back in.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-4, -3, -4), centre.offset(4, 3, 4))) {
            // Every mound block within -4..4, -3..3 of the centre, the same extents colony reads,
            // is raised to MAX_ANTS before the forager is sent back.
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof WoodAntMoundBlock) {
                // UPDATE_ALL notifies neighbours and clients of each changed block.
                level.setBlock(p, s.setValue(WoodAntMoundBlock.ANTS, WoodAntMoundBlock.MAX_ANTS), Block.UPDATE_ALL);
            }
        }
        // Time left set to 0 sends the forager home straight away, to meet the full mound.
        forager.setOutLimit(0);
        // Turned away at the full mound it gets a new trip; then it goes for the meat laid nearby.
        boolean[] carried = {false};
        helper.onEachTick(() -> {
            // The time left was set to 0 before this hook was added, so it reads FORAGE_TICKS only
            // after something has given the forager a new trip. Meat is laid only then, and only
            // while no item lies in the padded bounds, so one piece at most is down at a time.
            if (forager.getOutLimit() == WoodAnt.FORAGE_TICKS && helper.getLevel().getEntitiesOfClass(
                    ItemEntity.class, helper.getBoundsWithPadding()).isEmpty()) {
                helper.spawnItem(Items.BEEF, new Vec3(1.5, 1.2, 4.5)).setNoPickUpDelay();
            }
            // Latched like in carriesMeat, since carrying lasts only while the ant walks home.
            carried[0] |= forager.isCarrying();
        });
        WildsTestKit.passWhen(helper, () -> helper.assertTrue(carried[0], "turned away, the forager forages again"));
    }

    // — the food —

    private static void eggs(GameTestHelper helper) {
        // Each property of the egg is checked against wheat seeds in the same way, so the pair
        // stays in step.
        Item eggs = WoodAntModule.EGGS.get();
        helper.assertTrue(
                new ItemStack(eggs).get(DataComponents.FOOD) == null
                        && new ItemStack(Items.WHEAT_SEEDS).get(DataComponents.FOOD) == null,
                "ant eggs are no food, like seeds");
        helper.assertTrue(
                new ItemStack(eggs).get(DataComponents.CONSUMABLE) == null
                        && new ItemStack(Items.WHEAT_SEEDS).get(DataComponents.CONSUMABLE) == null,
                "ant eggs can't be eaten, like seeds");
        helper.assertValueEqual(
                new ItemStack(eggs).getMaxStackSize(),
                new ItemStack(Items.WHEAT_SEEDS).getMaxStackSize(),
                "stack size vs seeds");
        // Composts like a seed.
        Compostable a = eggs.builtInRegistryHolder().getData(NeoForgeDataMaps.COMPOSTABLES);
        // Both data map entries must exist, and their chances are compared with == as floats, so
        // the egg needs the identical value, not a close one.
        Compostable b = Items.WHEAT_SEEDS.builtInRegistryHolder().getData(NeoForgeDataMaps.COMPOSTABLES);
        helper.assertTrue(a != null && b != null && a.chance() == b.chance(), "ant eggs compost like wheat seeds");
        // Chicken food, like seeds, and a grouse eats them.
        helper.assertTrue(new ItemStack(eggs).is(ItemTags.CHICKEN_FOOD), "chicken (and grouse) food, like seeds");
        // Uses the common tag created at the top of the class.
        helper.assertTrue(new ItemStack(eggs).is(FISHING_BAITS), "fishing bait (c:fishing_baits)");
        SnowGrouse grouse =
                WildsTestKit.still(helper, ModHerds.SNOW_GROUSE.get(), 4, 4);
        // isFood is asked of a live grouse, so the grouse's own food rule is checked, not only the
        // tag.
        helper.assertTrue(grouse.isFood(new ItemStack(eggs)), "a snow grouse treat: it breeds on ant eggs");
        helper.assertTrue(grouse.isFood(new ItemStack(Items.WHEAT_SEEDS)), "as it does on seeds");
        // What the colony carries home: meat and bones, not seeds.
        helper.assertTrue(
                new ItemStack(Items.BEEF).is(WoodAntModule.CARRIED)
                        && new ItemStack(Items.BONE).is(WoodAntModule.CARRIED),
                "ants carry off meat and bones");
        // The CARRIED tag is the same one a forager's carried items are checked against in
        // carriesMeat; seeds must be left out of it.
        helper.assertFalse(
                new ItemStack(Items.WHEAT_SEEDS).is(WoodAntModule.CARRIED), "but not seeds");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // — worldgen and the legs —

    private static void worldgen(GameTestHelper helper) {
        // The taigas and forests grow mounds; desert, plains and swamp do not.
        ServerLevel level = helper.getLevel();
        // Fetches the placed feature by the mod's id; getValueOrThrow throws at once if it is not
        // registered.
        PlacedFeature placed =
                level.registryAccess()
                        .lookupOrThrow(Registries.PLACED_FEATURE)
                        .getValueOrThrow(ResourceKey.create(
                                Registries.PLACED_FEATURE,
                                PrimitiveCraft.id("wood_ant_mound")));
        for (ResourceKey<Biome> home :
                List.of(
                        Biomes.TAIGA,
                        Biomes.OLD_GROWTH_SPRUCE_TAIGA,
                        Biomes.SNOWY_TAIGA,
                        Biomes.FOREST,
                        ResourceKey.create(
                                Registries.BIOME,
                                PrimitiveCraft.id("boreal_grove")))) {
            // Each biome in the list must name this exact placed feature among its generation
            // settings.
            helper.assertTrue(
                    level.registryAccess()
                            .lookupOrThrow(Registries.BIOME)
                            .getValueOrThrow(home)
                            .getGenerationSettings()
                            .hasFeature(placed),
                    "wood ant mounds in " + home.identifier());
        }
        for (ResourceKey<Biome> not :
                List.of(
                        Biomes.DESERT,
                        Biomes.PLAINS,
                        Biomes.SWAMP)) {
            // The same lookup, which must come out false for these three biomes.
            helper.assertFalse(
                    level.registryAccess()
                            .lookupOrThrow(Registries.BIOME)
                            .getValueOrThrow(not)
                            .getGenerationSettings()
                            .hasFeature(placed),
                    "no wood ant mounds in " + not.identifier());
        }

        // The feature itself: place a mound with the real configured feature and read it —
        // a dome of needle thatch, a seeded colony of 6-12 ants.
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 8; z++) {
                // A 9x9 podzol floor at y 0, centred on CENTRE, gives the feature ground to build
                // on.
                helper.setBlock(x, 0, z, Blocks.PODZOL);
            }
        }
        ConfiguredFeature<?, ?> feature = level
                .registryAccess()
                .lookupOrThrow(Registries.CONFIGURED_FEATURE)
                .getValueOrThrow(ResourceKey.create(
                        Registries.CONFIGURED_FEATURE, PrimitiveCraft.id("wood_ant_mound")));
        BlockPos centre = helper.absolutePos(CENTRE);
        // Seed 11 fixes the placement; place returns false when the feature placed nothing.
        helper.assertTrue(
                feature
                        .place(
                                level,
                                level.getChunkSource().getGenerator(),
                                new XoroshiroRandomSource(11L),
                                centre),
                "the feature places a mound");
        int ants = colony(helper, centre);
        // Counted with the same helper as the other tests, so the range is read from the stored
        // ants across the mound.
        helper.assertTrue(ants >= 6 && ants <= 12, "6-12 ants in a new mound (got " + ants + ")");
        BlockState middle = level.getBlockState(centre);
        // The diagonal neighbour of the centre serves as the dome's shoulder.
        BlockState edge = level.getBlockState(centre.offset(1, 0, 1));
        helper.assertTrue(
                middle.is(WoodAntModule.MOUND.get()) && edge.is(WoodAntModule.MOUND.get()),
                "a mound of needle thatch");
        // A dome: the middle column stands at least as high as its shoulder; compare column
        // totals, a stacked block above included.
        int hMiddle = middle.getValue(WoodAntMoundBlock.LAYERS)
                + (level.getBlockState(centre.above()).is(WoodAntModule.MOUND.get())
                        ? 8 + level.getBlockState(centre.above()).getValue(WoodAntMoundBlock.LAYERS)
                        : 0);
        // Each column total is the block's own LAYERS, plus 8 and the upper block's LAYERS when a
        // mound block sits above; e.g. a middle of 6 layers with nothing above gives 6, an edge of
        // 4 gives 4, and 6 >= 4 passes.
        int hEdge = edge.getValue(WoodAntMoundBlock.LAYERS)
                + (level.getBlockState(centre.offset(1, 1, 1)).is(WoodAntModule.MOUND.get())
                        ? 8 + level.getBlockState(centre.offset(1, 1, 1)).getValue(WoodAntMoundBlock.LAYERS)
                        : 0);
        helper.assertTrue(
                hMiddle >= hEdge,
                "a dome: the middle at least as high as its shoulder (" + hMiddle + " vs " + hEdge + ")");
        // Sets the same 9x9 square back to stone once the mound has been read.
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 8; z++) {
                helper.setBlock(x, 0, z, Blocks.STONE);
            }
        }
        helper.succeed();
    }

    private static float angleDiff(float a, float b) {
        // atan2 of the sine and cosine wraps the difference into -π..π before abs, giving the
        // shortest turn: a of 3.1 and b of -3.1 are 6.2 apart raw, but 2π - 6.2 ≈ 0.083 here.
        return (float) Math.abs(Math.atan2(Math.sin(a - b), Math.cos(a - b)));
    }

    /**
     * The wood ant's leg solver in Java against {@link WoodAntGait#REFERENCE}: every leg of
     * every reference pose, all four angles of each leg.
     */
    private static void gaitParity(GameTestHelper helper) {
        InsectGait spec = WoodAntGait.SPEC;
        // Scratch buffers reused across rows and legs: rot takes the nine values
        // InsectGait.rotation writes for a row, and out takes the four angles legPose writes for a
        // leg.
        float[] rot = new float[9];
        float[] out = new float[4];
        for (float[] row : WoodAntGait.REFERENCE) {
            // Column 6 acts as a switch: above 0.5 the row's columns 7 and 8 are passed as the
            // manual pair, otherwise null.
            float[] manual = row[6] > 0.5F ? new float[] {row[7], row[8]} : null;
            // Worked out once per row from columns 3 and 5, with 0 as the third input, and shared
            // by every leg of that row.
            InsectGait.rotation(row[3], row[5], 0.0F, rot);
            for (int i = 0; i < spec.legs().length; i++) {
                InsectGait.Leg leg = spec.legs()[i];
                // Columns 0 to 2 go in as given, and column 4 is added to each leg's parentY
                // before the call.
                spec.legPose(
                        leg,
                        row[0],
                        row[1],
                        row[2],
                        rot,
                        leg.parentX(),
                        leg.parentY() + row[4],
                        leg.parentZ(),
                        manual,
                        out);
                for (int k = 0; k < 4; k++) {
                    // Expected values start at column 9, four per leg in spec.legs() order, so leg
                    // i angle k sits at 9 + 4i + k; the third leg's second angle (i 2, k 1) is
                    // column 18.
                    float expected = row[9 + 4 * i + k];
                    // Compared by wrapped difference under 0.002, so two values a full turn apart
                    // still match.
                    helper.assertTrue(
                            angleDiff(out[k], expected) < 0.002F,
                            "wood ant leg "
                                    + leg.name()
                                    + " angle "
                                    + k
                                    + " at phase "
                                    + row[0]
                                    + ": Java "
                                    + out[k]
                                    + " vs tools "
                                    + expected);
                }
            }
        }
        helper.succeed();
    }

    /**
     * Private constructor: the class is only a holder of static tests.
     */
    private WoodAntGameTests() {}
}
