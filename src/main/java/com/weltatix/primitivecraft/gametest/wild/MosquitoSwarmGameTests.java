/*
 * Game tests that check the mosquito swarm entity against the bee, and test its bite rhythm, prey
 * choice, repellents, break-up conditions, spawn rules and the herd's reaction to it. bootstrap
 * adds ten tests to the kit collection and queues two more in SKY_TESTS through sky, which also
 * stores their functions in PrimitiveGameTests.FUNCTIONS. registerTests then registers the kit's
 * tests and turns each queued entry into a test bound to one of two environments it creates. So
 * bootstrap must run before registerTests, or no sky tests get registered. Most tests record
 * values each tick in one-element arrays captured by lambdas and pass through
 * WildsTestKit.passWhen or helper.succeed.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.PrimitiveGameTests;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.wild.MosquitoSwarmModule;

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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the mosquito swarm: measured against the bee, kept off by
 * campfire smoke and torches, broken up by snow, wind and rain, where it
 * spawns, and the herd walking away from it.
 */
public final class MosquitoSwarmGameTests {
    /**
     * Collects the tests added in bootstrap until registerTests hands them to the event through
     * TESTS.register.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_mosquito_swarm");

    /** A test run in one of the two sky environments registered here. */
    private record SkyTest(String name, int maxTicks, String environment, ResourceKey<Consumer<GameTestHelper>> function) {}

    /**
     * Static and mutable: sky appends to it during bootstrap and registerTests reads it, so each
     * bootstrap call adds another copy of both entries.
     */
    private static final List<SkyTest> SKY_TESTS = new ArrayList<>();

    /**
     * Adds every test in this class, and must run before registerTests. The numbers after each
     * name are read by the kit or by sky, and differ per test.
     */
    public static void bootstrap() {
        TESTS.add("mosquito_swarm_smoke", 20, 0, MosquitoSwarmGameTests::smoke);
        TESTS.add("mosquito_swarm_rung", 40, 0, MosquitoSwarmGameTests::rung);
        TESTS.add("mosquito_swarm_bite", 500, 24, MosquitoSwarmGameTests::bite);
        TESTS.add("mosquito_swarm_prey", 120, 24, MosquitoSwarmGameTests::prey);
        TESTS.add("mosquito_swarm_campfire", 400, 24, MosquitoSwarmGameTests::campfire);
        TESTS.add("mosquito_swarm_torch", 400, 24, MosquitoSwarmGameTests::torch);
        TESTS.add("mosquito_swarm_snowfield", 200, 24, MosquitoSwarmGameTests::snowfield);
        TESTS.add("mosquito_swarm_wind", 200, 24, MosquitoSwarmGameTests::wind);
        TESTS.add("mosquito_swarm_swat", 40, 0, MosquitoSwarmGameTests::swat);
        TESTS.add("mosquito_swarm_herd_walks_away", 480, 24, MosquitoSwarmGameTests::herd);
        // These two tests are queued, not added to TESTS, because they need an environment of
        // their own. Only the environment string's "_rain" suffix matters later, in registerTests.
        sky("mosquito_swarm_rain", 300, "wild_mosquito_swarm_rain", MosquitoSwarmGameTests::rain);
        sky("mosquito_swarm_spawns", 100, "wild_mosquito_swarm_sky", MosquitoSwarmGameTests::spawns);
    }

    /**
     * Registers the function under the test's name in the shared function registry and keeps the
     * returned key, because FunctionGameTestInstance refers to its function by that key rather
     * than by the lambda.
     */
    private static void sky(String name, int maxTicks, String environment, java.util.function.Consumer<GameTestHelper> function) {
        SKY_TESTS.add(new SkyTest(name, maxTicks, environment,
                PrimitiveGameTests.FUNCTIONS.register(name, () -> function).getKey()));
    }

    /**
     * Registers the kit's tests first, then two environments: one that sets rain weather and one
     * with no definitions. Each queued sky test is then bound to one of them.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
        var rain = event.registerEnvironment(PrimitiveCraft.id("wild_mosquito_swarm_rain"),
                        new TestEnvironmentDefinition.Weather(TestEnvironmentDefinition.Weather.Type.RAIN));
        var open = event.registerEnvironment(PrimitiveCraft.id("wild_mosquito_swarm_sky"));
        for (SkyTest test : SKY_TESTS) {
            // Picks the environment from the name suffix alone. "wild_mosquito_swarm_rain" gets
            // the rain environment; "wild_mosquito_swarm_sky", or any other name, gets the open
            // one.
            var env = test.environment().endsWith("_rain") ? rain : open;
            // Each test runs in the "arena" structure with its recorded tick limit, no setup
            // ticks, unrotated, one attempt and one required success. Sky access is turned on and
            // the padding is 24.
            event.registerTest(PrimitiveCraft.id(test.name()), new FunctionGameTestInstance(test.function(),
                    new TestData(env, PrimitiveCraft.id("arena"), test.maxTicks(), 0, true, Rotation.NONE, false, 1,
                            1, true, 24)));
        }
    }

    /**
     * Reads the type from the module's registry holder at call time, so it only works once
     * registration has run. That is why the tests call it inside their bodies and not in a static
     * field.
     */
    private static net.minecraft.world.entity.EntityType<
            com.weltatix.primitivecraft.entity.wild.MosquitoSwarm> type() {
        return MosquitoSwarmModule.TYPE.get();
    }

    /**
     * Horizontal distance only, ignoring height, because the swarm hovers above ground. An entity
     * at (3, 10, 4) against the point (0, 2, 0) gives sqrt(9 + 16) = 5.0.
     */
    private static double flat(net.minecraft.world.entity.Entity a, Vec3 b) {
        double dx = a.getX() - b.x;
        double dz = a.getZ() - b.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Quick sanity check that the type spawns, has default attributes, carries the category
     * constant, and is the type the registered spawn egg produces.
     */
    private static void smoke(GameTestHelper helper) {
        var swarm = WildsTestKit.still(helper, type(), 4, 4);
        helper.assertTrue(swarm.isAlive(), "spawns");
        helper.assertTrue(DefaultAttributes.hasSupplier(type()), "has attributes");
        helper.assertValueEqual(type().getCategory(), com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.CATEGORY,
                "category");
        helper.assertTrue(SpawnEggItem.spawnsEntity(new ItemStack((ItemLike) MosquitoSwarmModule.SPAWN_EGG.get()), type()),
                "the egg spawns it");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Everything the swarm shares with the bee, compared field by field.
     */
    private static void rung(GameTestHelper helper) {
        // The level is needed below to sample experience and to deliver the bite and the sting.
        ServerLevel level = helper.getLevel();
        WildsTestKit.assertSameAttributes(helper, type(), EntityType.BEE);
        WildsTestKit.assertSameShape(helper, type(), EntityType.BEE);
        WildsTestKit.assertSameLoot(helper, type(), EntityType.BEE, Map.of());
        helper.assertValueEqual(type().clientTrackingRange(), EntityType.BEE.clientTrackingRange(),
                "the bee's tracking range");
        helper.assertValueEqual(type().getCategory(), MobCategory.MONSTER,
                "a swarm is hostile: the MONSTER category, not the bee's CREATURE");
        helper.assertFalse(type().isAllowedInPeaceful(), "no swarms in Peaceful (the MONSTER rule)");
        var swarm = WildsTestKit.still(helper, type(), 2, 2);
        // A real bee, to compare tags, experience and sting against.
        var bee = WildsTestKit.still(helper, EntityType.BEE, 6, 2);
        // Each tag must match the bee's either way: present on both or absent on both.
        for (TagKey<EntityType<?>> tag : List.of(EntityTypeTags.ARTHROPOD, EntityTypeTags.FALL_DAMAGE_IMMUNE)) {
            helper.assertValueEqual(swarm.typeHolder().is(tag), bee.typeHolder().is(tag),
                    "the bee's tag " + tag.location());
        }
        helper.assertTrue(swarm.getMoveControl() instanceof FlyingMoveControl
                        && swarm.getNavigation() instanceof FlyingPathNavigation,
                "it flies the bee's way (flying move control, flying navigation)");
        // The bee's XP, not by eye but by its range sampled.
        int[] ours = {99, -1};
        int[] bees = {99, -1};
        for (int i = 0; i < 300; i++) {
            // The player argument is passed as null, so the reward is sampled without any killer.
            int a = swarm.getExperienceReward(level, null);
            int b = bee.getExperienceReward(level, null);
            ours = new int[] {Math.min(ours[0], a), Math.max(ours[1], a)};
            bees = new int[] {Math.min(bees[0], b), Math.max(bees[1], b)};
        }
        helper.assertTrue(ours[0] == bees[0] && ours[1] == bees[1],
                "the bee's experience " + bees[0] + "-" + bees[1] + ", got " + ours[0] + "-" + ours[1]);
        // The sting's number: a bite takes what the bee's sting takes.
        var bitten = WildsTestKit.still(helper, EntityType.PIG, 2, 6);
        var stung = WildsTestKit.still(helper, EntityType.PIG, 6, 6);
        float a = bitten.getHealth();
        float b = stung.getHealth();
        // The bite is called directly here, not through the swarm's AI, so this checks the damage
        // and damage type apart from targeting.
        helper.assertTrue(swarm.bite(level, bitten), "the bite lands");
        helper.assertTrue(bee.doHurtTarget(level, stung), "the sting lands");
        helper.assertValueEqual(a - bitten.getHealth(), b - stung.getHealth(),
                "a bite takes what the bee's sting takes");
        helper.assertTrue(bitten.getLastDamageSource() != null
                && bitten.getLastDamageSource().is(DamageTypes.STING), "a bite is the sting damage type");
        helper.assertTrue(bitten.getActiveEffects().isEmpty(), "a bite gives no effect (no Poison)");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The bite's shape: three bites on one pig, 40 ticks apart, one pig at a
     * time.
     */
    private static void bite(GameTestHelper helper) {
        // Two pigs, to see it feed on one before it moves to the other.
        var pigs = List.of(WildsTestKit.still(helper, EntityType.PIG, 6, 6),
                WildsTestKit.still(helper, EntityType.PIG, 7, 2));
        // Spawned with helper.spawn rather than still, because this test needs the swarm to move
        // between the pigs.
        var swarm = helper.spawn(type(), new BlockPos(2, 2, 2));
        // One list of tick numbers per pig, in the same order as pigs, filled by the tick handler
        // below.
        List<List<Long>> bites = List.of(new ArrayList<>(), new ArrayList<>());
        // Last seen health per pig. It is updated each tick so that each drop is seen once. Two
        // hits landing on the same tick would be counted as one drop, and would then fail the 2.0
        // check.
        float[] last = {pigs.get(0).getHealth(), pigs.get(1).getHealth()};
        boolean[] wrapped = {false};
        helper.onEachTick(() -> {
            for (int i = 0; i < 2; i++) {
                var pig = pigs.get(i);
                if (pig.getHealth() < last[i]) {
                    bites.get(i).add(helper.getTick());
                    // Every drop must be exactly 2.0, the bee's sting damage. Any other damage
                    // source on the pig fails the test.
                    helper.assertValueEqual(last[i] - pig.getHealth(), 2.0F, "each bite takes the bee's 2");
                    helper.assertTrue(pig.getLastDamageSource() != null
                            && pig.getLastDamageSource().is(DamageTypes.STING), "each bite is the sting damage type");
                    // Mode 2: wrapped round its victim.
                    wrapped[0] |= swarm.getMode() == 2;
                }
                last[i] = pig.getHealth();
            }
        });
        // Throws until both pigs have three recorded bites. The same lambda is then re-checked
        // later, so the ordering and count assertions only pass once the watch window below has
        // elapsed.
        WildsTestKit.passWhen(helper, () -> {
            var a = bites.get(0);
            var b = bites.get(1);
            helper.assertTrue(a.size() >= 3 && b.size() >= 3,
                    "three bites on each pig (" + a.size() + ", " + b.size() + ")");
            // The earlier-bitten pig's list comes first. On a tie for the first bite, the second
            // pig's list is taken as first.
            List<Long> first = a.get(0) < b.get(0) ? a : b;
            List<Long> second = first == a ? b : a;
            // Holds the pass for 90 ticks after the later pig's third bite, so that a fourth bite
            // in that window shows up in the size checks. Example: a third bite at tick 200 means
            // the checks can pass only from tick 290.
            helper.assertTrue(helper.getTick() >= second.get(2) + 90,
                    "watching for a fourth bite on either pig");
            // Exact spacing. Bites at ticks 100, 140 and 180 pass; bites at 100, 141 and 180 fail.
            helper.assertValueEqual(first.get(1) - first.get(0), 40L, "bites 40 ticks apart");
            helper.assertValueEqual(first.get(2) - first.get(1), 40L, "bites 40 ticks apart");
            // The later pig's first bite must come after the earlier pig's third, so the swarm
            // finishes one victim before starting on the next.
            helper.assertTrue(second.get(0) > first.get(2), "it moves on to the second pig only once it has fed on the first");
            helper.assertValueEqual(first.size(), 3, "fed after three bites: it leaves the first pig alone, also after feeding on the second");
            helper.assertValueEqual(second.size(), 3, "fed after three bites: it leaves the second pig alone");
            helper.assertTrue(wrapped[0], "it bites while wrapped round its victim");
            helper.assertTrue(pigs.get(0).getActiveEffects().isEmpty()
                    && pigs.get(1).getActiveEffects().isEmpty(), "no effects");
        });
    }

    /**
     * Which creatures count as warm-blooded prey, and the hunt picking the pig
     * over the zombie.
     */
    private static void prey(GameTestHelper helper) {
        // Each type is built with create and never added to the world, so isWarmBlooded is judged
        // on a bare instance. The cast assumes every listed type is a living entity.
        ServerLevel level = helper.getLevel();
        for (EntityType<?> warm : List.of(EntityType.PIG, EntityType.VILLAGER, EntityType.WOLF, EntityType.PILLAGER,
                EntityType.BAT, ModHerds.AUROCHS.get())) {
            helper.assertTrue(com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.isWarmBlooded(
                    (LivingEntity) warm.create(level, net.minecraft.world.entity.EntitySpawnReason.COMMAND)), warm + " is warm-blooded");
        }
        // The bee and the swarm's own type are included, so neither its model nor itself counts as
        // prey.
        for (EntityType<?> cold : List.of(EntityType.SPIDER, EntityType.CAVE_SPIDER, EntityType.SILVERFISH, EntityType.ZOMBIE,
                EntityType.SKELETON, EntityType.FROG, EntityType.COD, EntityType.NAUTILUS, EntityType.IRON_GOLEM,
                EntityType.CREEPER, EntityType.BEE, type())) {
            helper.assertFalse(com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.isWarmBlooded(
                    (LivingEntity) cold.create(level, net.minecraft.world.entity.EntitySpawnReason.COMMAND)), cold + " is not prey");
        }
        // A zombie nearer the swarm than the pig: it must pass the zombie by
        // for warm blood.
        var zombie = WildsTestKit.still(helper, EntityType.ZOMBIE, 2, 4);
        var pig = WildsTestKit.still(helper, EntityType.PIG, 7, 4);
        var swarm = helper.spawn(type(), new BlockPos(1, 2, 4));
        // Mock players check isPrey by game mode alone: survival counts as prey, creative does
        // not.
        var survivor = helper.makeMockPlayer(GameType.SURVIVAL);
        var builder = helper.makeMockPlayer(GameType.CREATIVE);
        helper.assertTrue(swarm.isPrey(survivor), "a survival player is prey");
        helper.assertFalse(swarm.isPrey(builder), "a creative player is not");
        // Passes once the swarm has chosen the pig and the zombie is still alive. The zombie check
        // catches a swarm that attacked the zombie first.
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(swarm.getTarget() == pig, "it goes for the pig, not the zombie"
                    + " (" + swarm.getTarget() + ")");
            helper.assertTrue(zombie.isAlive(), "the zombie is left alone");
        });
    }

    private static void campfire(GameTestHelper helper) {
        // The campfire's default state is lit. The pig stands right next to it, and the swarm
        // starts at the far corner of the arena.
        helper.setBlock(1, 1, 1, Blocks.CAMPFIRE.defaultBlockState());
        var pig = WildsTestKit.still(helper, EntityType.PIG, 2, 1);
        var swarm = helper.spawn(type(), new Vec3(7.5, 2.0, 7.5));
        // Centre of the fire block. Its height is ignored, because flat measures only
        // horizontally.
        Vec3 fire = helper.absoluteVec(new Vec3(1.5, 1.0, 1.5));
        float hp = pig.getHealth();
        double[] closest = {99.0};
        boolean[] held = {false};
        helper.onEachTick(() -> {
            // Only the first 160 ticks are measured, while the fire burns. After the fire goes out
            // the swarm is free to approach.
            if (helper.getTick() < 160) {
                closest[0] = Math.min(closest[0], flat(swarm, fire));
                // Mode 3: held off at the smoke's edge.
                held[0] |= swarm.getMode() == 3;
            }
        });
        // At tick 160 the swarm must have stayed at least 5.6 blocks away horizontally, bitten
        // nothing and been seen in mode 3. The fire is then put out by replacing it with an unlit
        // campfire.
        helper.runAtTickTime(160, () -> {
            helper.assertTrue(closest[0] >= 5.6, "it kept out of the smoke"
                    + " (came within " + closest[0] + " of the fire)");
            helper.assertValueEqual(pig.getHealth(), hp, "no bites by the fire");
            helper.assertTrue(held[0], "held off, whining at the smoke's edge");
            helper.setBlock(1, 1, 1, Blocks.CAMPFIRE.defaultBlockState()
                    .setValue(CampfireBlock.LIT, false));
        });
        WildsTestKit.passWhen(helper, () -> {
            // Without this tick check, a bite landing before tick 160 would let passWhen pass
            // before the lit-fire checks ever ran.
            helper.assertTrue(helper.getTick() > 160, "the fire is out");
            helper.assertTrue(pig.getHealth() < hp, "with the fire out it bites");
        });
    }

    private static void torch(GameTestHelper helper) {
        // The villager holds a torch in its main hand. The swarm starts about three blocks away on
        // each horizontal axis.
        var villager = WildsTestKit.still(helper, EntityType.VILLAGER, 4, 4);
        villager.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TORCH));
        var swarm = helper.spawn(type(), new Vec3(1.5, 2.0, 1.5));
        float hp = villager.getHealth();
        double[] closest = {99.0};
        helper.onEachTick(() -> {
            if (helper.getTick() < 160) {
                closest[0] = Math.min(closest[0], flat(swarm, villager.position()));
            }
        });
        helper.runAtTickTime(160, () -> {
            // A horizontal distance of at least 2.6 blocks to the villager's own position, over
            // the first 160 ticks.
            helper.assertTrue(closest[0] >= 2.6, "it kept 3 blocks off the torch"
                    + " (came within " + closest[0] + ")");
            helper.assertValueEqual(villager.getHealth(), hp, "no bites while the torch is held");
            // The swarm must still be targeting the villager: the torch keeps it at a distance,
            // but does not make it drop its target.
            helper.assertValueEqual(swarm.getTarget(), villager, "it still hovers over its victim, whining");
            // Emptying the main hand takes the torch away. The pass condition then needs a bite
            // after tick 160.
            villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(helper.getTick() > 160, "the torch is away");
            helper.assertTrue(villager.getHealth() < hp, "without the torch it bites");
        });
    }

    private static void snowfield(GameTestHelper helper) {
        // Lays a 9 by 9 floor of snow blocks at y 0 under the whole arena, x and z from 0 to 8, so
        // the swarm is over snow wherever it drifts.
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 9; z++) {
                helper.setBlock(x, 0, z, Blocks.SNOW_BLOCK);
            }
        }
        var swarm = WildsTestKit.still(helper, type(), 4, 4);
        // Checked once on the spawn tick, so a failure points at the snow check rather than at the
        // break-up.
        helper.assertTrue(swarm.isSnowyGround(swarm.blockPosition()), "over snow");
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(swarm.isRemoved() && swarm.getRemovalReason()
                    == net.minecraft.world.entity.Entity.RemovalReason.DISCARDED, "the cloud broke up over the snow");
            // Break-up must be a discard, not a death. No experience orbs within the padded bounds
            // is taken as the sign that the swarm was not killed.
            helper.assertTrue(helper.getLevel().getEntitiesOfClass(ExperienceOrb.class,
                    helper.getBoundsWithPadding()).isEmpty(), "dispersed, not killed");
        });
    }

    /**
     * The cloud is sheltered in the arena, then lifted high above it, where
     * the wind breaks it up.
     */
    private static void wind(GameTestHelper helper) {
        var swarm = WildsTestKit.still(helper, type(), 4, 4);
        // Before the teleport the swarm must not count as windswept, so the later removal can be
        // put down to the new height.
        helper.assertFalse(swarm.isWindswept(), "sheltered in the arena");
        BlockPos above = helper.absolutePos(new BlockPos(4, 14, 4));
        // Height is the larger of sea level plus 40 and the arena's y 14. With sea level 63 and y
        // 14 lying below it, that gives 103.
        double high = Math.max(helper.getLevel().getSeaLevel() + 32 + 8, above.getY());
        // Centred on the block column above the arena's x 4, z 4.
        swarm.teleportTo(above.getX() + 0.5, high, above.getZ() + 0.5);
        WildsTestKit.passWhen(helper, () -> helper.assertTrue(swarm.isRemoved()
                        && swarm.getRemovalReason() == net.minecraft.world.entity.Entity.RemovalReason.DISCARDED,
                "the wind broke the cloud up"));
    }

    private static void swat(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Two swarms apart from each other, each hit once for 3.0 by a different player.
        var swordHit = WildsTestKit.still(helper, type(), 2, 2);
        var stickHit = WildsTestKit.still(helper, type(), 6, 6);
        var swordsman = helper.makeMockPlayer(GameType.SURVIVAL);
        swordsman.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.STONE_SWORD));
        var swatter = helper.makeMockPlayer(GameType.SURVIVAL);
        swatter.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        swordHit.hurtServer(level, level.damageSources().playerAttack(swordsman), 3.0F);
        stickHit.hurtServer(level, level.damageSources().playerAttack(swatter), 3.0F);
        // The expected values imply 10 max health, the bee's value that rung checks. The sword hit
        // does double, 10 − 6 = 4, and the stick hit does its plain 3.0, 10 − 3 = 7.
        helper.assertValueEqual(swordHit.getHealth(), 4.0F, "a sword swats twice as hard");
        helper.assertValueEqual(stickHit.getHealth(), 7.0F, "anything else hits for its damage");
        // The second argument is fixed at 0.0F for both calls, so only the health fraction varies.
        // At full health the result is 40; at 4 of 10 health (0.4) it is 16, that is 40 × 0.4.
        int full = com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.visibleMosquitoes(1.0F, 0.0F);
        int hurt = com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.visibleMosquitoes(
                swordHit.getHealth() / swordHit.getMaxHealth(), 0.0F);
        helper.assertValueEqual(full, 40, "a whole cloud at full health");
        helper.assertTrue(hurt < full && hurt == 16,
                "it thins as it is hurt (" + hurt + " of " + full + ")");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The aurochs is in the shy tag, has the goal to walk away from swarms and
     * does walk away, and a bitten herd beast doesn't fight the cloud.
     */
    private static void herd(GameTestHelper helper) {
        // The aurochs starts two blocks from the swarm, and the swarm is held still so that only
        // the aurochs's movement changes the distance.
        var swarm = WildsTestKit.still(helper, type(), 1, 4);
        var aurochs = helper.spawn(ModHerds.AUROCHS.get(), new BlockPos(3, 1, 4));
        helper.assertTrue(aurochs.typeHolder().is(com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.SHY),
                "the aurochs is a shy herd animal");
        helper.assertTrue(aurochs.goalSelector.getAvailableGoals().stream()
                .anyMatch(g -> g.getGoal() instanceof
                        com.weltatix.primitivecraft.registry.wild.MosquitoSwarmModule.ShyGoal),
                "it learned to walk away from swarms");
        // A separate aurochs is bitten directly, so this check does not depend on the swarm
        // targeting it.
        var bitten = WildsTestKit.still(helper, ModHerds.AUROCHS.get(), 7, 1);
        helper.assertTrue(swarm.bite(helper.getLevel(), bitten), "the bite lands on a herd beast");
        // A bite must not record the swarm as the attacker. Otherwise the herd's retaliation would
        // aim at the cloud.
        helper.assertTrue(bitten.getLastHurtByMob() == null,
                "a bitten herd beast doesn't fight the cloud (no bull charges it)");
        // Distance at spawn. The test passes once the aurochs is more than 2.5 blocks farther than
        // this.
        double start = aurochs.distanceTo(swarm);
        WildsTestKit.passWhen(helper, () -> helper.assertTrue(
                aurochs.distanceTo(swarm) > start + 2.5, "the aurochs walked away"
                        + " (" + aurochs.distanceTo(swarm) + " from " + start + ")"));
    }

    /** Rain breaks the cloud, asserted by the break-up itself. */
    private static void rain(GameTestHelper helper) {
        var swarm = WildsTestKit.still(helper, type(), 4, 4);
        // Uses succeedWhen directly. The weather reset runs only after the removal assertion
        // passes, because a failed assertion throws before reaching it.
        helper.succeedWhen(() -> {
            helper.assertTrue(swarm.isRemoved() && swarm.getRemovalReason()
                    == net.minecraft.world.entity.Entity.RemovalReason.DISCARDED, "the rain broke the cloud up");
            // Clear the weather again for the tests that follow.
            ServerLevel level = helper.getLevel();
            // Clear weather for 100000 ticks, with rain and thunder off. The rain and thunder
            // levels are then zeroed so that the change takes effect at once rather than fading
            // out.
            level.getServer().setWeatherParameters(100000, 0, false, false);
            level.setRainLevel(0.0F);
            level.setThunderLevel(0.0F);
            WildsTestKit.clear(helper);
        });
    }

    /**
     * Where swarms spawn: biome by biome, at which hours, and on which spots.
     */
    private static void spawns(GameTestHelper helper) {
        var type = type();
        // Three vanilla wet biomes plus two of this mod's biomes, built by ours. Each must list
        // this type among its MONSTER spawns.
        for (var home : List.of(Biomes.SWAMP, Biomes.MANGROVE_SWAMP, Biomes.RIVER,
                ours("cold_bog"), ours("lichen_tundra"))) {
            helper.assertTrue(WildsTestKit.spawnsIn(helper, home, MobCategory.MONSTER, type),
                    "swarms rise in " + home.identifier());
        }
        for (var away : List.of(Biomes.PLAINS, Biomes.DESERT, Biomes.SNOWY_PLAINS)) {
            helper.assertFalse(WildsTestKit.spawnsIn(helper, away, MobCategory.MONSTER, type),
                    "no swarms in " + away.identifier());
        }
        // The swarm clock: asleep in full day and full night, stirring at the
        // edges, dormant in the rain.
        helper.assertFalse(com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.isSwarmHour(0, false),
                "not in full day");
        helper.assertTrue(com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.isSwarmHour(2, false)
                && com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.isSwarmHour(6, false)
                && com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.isSwarmHour(10, false), "at dusk and dawn");
        helper.assertFalse(com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.isSwarmHour(11, false),
                "not in full night");
        helper.assertFalse(com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.isSwarmHour(6, true), "not in the rain");

        // The arena has no water at this point, so the first isSpawnSpot check at (3, 1, 3) fails
        // on the water requirement alone.
        ServerLevel level = helper.getLevel();
        // The water gate: open ground with no water carries nothing.
        helper.assertFalse(com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.isSpawnSpot(level,
                helper.absolutePos(new BlockPos(3, 1, 3))), "not away from water");
        // Water in reach, a snow block and a snow layer nearby.
        helper.setBlock(1, 0, 1, Blocks.WATER);
        // Snow block under (5, 1, 5), and a snow layer placed at (3, 1, 5) itself. These test
        // standing on snow and standing in snow.
        helper.setBlock(5, 0, 5, Blocks.SNOW_BLOCK);
        helper.setBlock(3, 1, 5, Blocks.SNOW);
        // A stone roof over one spot, for the open-sky check.
        helper.setBlock(2, 3, 2, Blocks.STONE);
        // Spawn-egg use skips the spot rules: it passes even at (2, 1, 2), which the stone roof at
        // y 3 keeps from the open sky.
        helper.assertTrue(com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.checkSpawnRules(type, level,
                net.minecraft.world.entity.EntitySpawnReason.SPAWN_ITEM_USE,
                helper.absolutePos(new BlockPos(2, 1, 2)), level.getRandom()), "eggs work anywhere");
        // The spot checks run inside passWhen, so they are retried until all four hold rather than
        // asserted once on the tick the blocks were placed. (3, 1, 3) is the same spot that failed
        // before the water was set.
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.isSpawnSpot(level,
                    helper.absolutePos(new BlockPos(3, 1, 3))), "on open ground by water");
            // Standing on the snow block.
            helper.assertFalse(com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.isSpawnSpot(level,
                    helper.absolutePos(new BlockPos(5, 1, 5))), "not on snow");
            // Standing in the snow layer.
            helper.assertFalse(com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.isSpawnSpot(level,
                    helper.absolutePos(new BlockPos(3, 1, 5))), "not in a snow layer");
            // Under the stone roof.
            helper.assertFalse(com.weltatix.primitivecraft.entity.wild.MosquitoSwarm.isSpawnSpot(level,
                    helper.absolutePos(new BlockPos(2, 1, 2))), "only under the open sky");
        });
    }

    /**
     * Builds a biome key in this mod's namespace, for biomes not found in the vanilla Biomes
     * constants.
     */
    private static ResourceKey<Biome> ours(String name) {
        return ResourceKey.create(Registries.BIOME, PrimitiveCraft.id(name));
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private MosquitoSwarmGameTests() {}
}
