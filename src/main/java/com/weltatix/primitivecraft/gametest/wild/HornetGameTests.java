package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.wild.HornetNestBlock;
import com.weltatix.primitivecraft.entity.wild.Hornet;
import com.weltatix.primitivecraft.registry.ModFauna;
import com.weltatix.primitivecraft.registry.wild.HornetModule;
import com.weltatix.primitivecraft.world.wild.HornetNestFeature;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the hornet: what it shares with the bee and where it
 * differs, its sting and wind-up, anger at players, the nest harvest with
 * and without smoke, the comb and grub foods, hunting small prey, the
 * colony cap, how the nest hangs, and where nests generate.
 */
public final class HornetGameTests {

    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_hornet");
    /**
     * Passed as the third argument to every test that spawns or places things; the identity,
     * flavor, prey and biome tests pass 0 instead.
     */
    private static final int ISO = 24;

    public static void bootstrap() {
        TESTS.add("hornet_smoke", 20, 0, HornetGameTests::smoke);
        TESTS.add("hornet_is_bee", 20, 0, HornetGameTests::isBee);
        TESTS.add("hornet_sting_is_bee_sting", 20, ISO, HornetGameTests::stingIsBeeSting);
        TESTS.add("hornet_sting_then_home", 240, ISO, HornetGameTests::stingThenHome);
        TESTS.add("hornet_anger_spreads", 20, ISO, HornetGameTests::angerSpreads);
        TESTS.add("hornet_nest_anger", 20, ISO, HornetGameTests::nestAnger);
        TESTS.add("hornet_smoke_harvest", 20, ISO, HornetGameTests::smokeHarvest);
        TESTS.add("hornet_shears_without_smoke", 20, ISO, HornetGameTests::shearsWithoutSmoke);
        TESTS.add("hornet_comb_rung", 20, 0, HornetGameTests::combRung);
        TESTS.add("hornet_hunts_bees", 600, ISO, HornetGameTests::huntsBees);
        TESTS.add("hornet_prey_rules", 20, ISO, HornetGameTests::preyRules);
        TESTS.add("hornet_tell_before_sting", 240, ISO, HornetGameTests::tellBeforeSting);
        TESTS.add("hornet_hit_breaks_windup", 300, ISO, HornetGameTests::hitBreaksWindup);
        TESTS.add("hornet_colony_cap", 20, ISO, HornetGameTests::colonyCap);
        TESTS.add("hornet_nest_needs_branch", 40, ISO, HornetGameTests::nestNeedsBranch);
        TESTS.add("hornet_feeds_nest", 240, ISO, HornetGameTests::feedsNest);
        TESTS.add("hornet_nest_feature", 20, ISO, HornetGameTests::nestFeature);
        TESTS.add("hornet_worldgen_biomes", 20, 0, HornetGameTests::worldgenBiomes);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * Spawns a hornet that floats in place; with {@code free} off it has
     * no AI and a hunt cooldown long enough never to hunt.
     */
    private static Hornet hornet(GameTestHelper helper, double x, double y, double z, boolean free) {
        Hornet hornet = helper.spawn(HornetModule.TYPE.get(), new Vec3(x, y, z));
        hornet.setNoAi(!free);
        // No gravity keeps it at the spawn height, so the distances the tests rely on stay fixed
        // even when AI is off.
        hornet.setNoGravity(true);
        hornet.setHuntCooldown(free ? 0 : 100_000);
        return hornet;
    }

    /**
     * A nest with the given comb, hung under a stone block at
     * ({@code x,y+1,z}); returns its absolute position.
     */
    private static BlockPos nest(GameTestHelper helper, int x, int y, int z, int comb) {
        helper.setBlock(x, y + 1, z, Blocks.STONE);
        helper.setBlock(x, y, z, HornetModule.NEST.get().defaultBlockState().setValue(HornetNestBlock.COMB, comb));
        return helper.absolutePos(new BlockPos(x, y, z));
    }

    private static int comb(GameTestHelper helper, BlockPos absolute) {
        // Returns -1 when the block is no longer a nest, so a broken or replaced nest cannot pass
        // for an empty one (comb 0).
        BlockState state = helper.getLevel().getBlockState(absolute);
        return state.getBlock() instanceof HornetNestBlock ? state.getValue(HornetNestBlock.COMB) : -1;
    }

    /** Hornet comb items on the ground within a few blocks of an absolute position. */
    private static int combItems(GameTestHelper helper, BlockPos absolute) {
        int count = 0;
        // The box reaches 3 blocks around the nest. The count is the total of all comb on the
        // ground there, so a second harvest must leave it unchanged.
        for (ItemEntity item : helper.getLevel()
                .getEntitiesOfClass(ItemEntity.class, new AABB(absolute).inflate(3.0))) {
            if (item.getItem().is(HornetModule.HORNET_COMB.get())) {
                count += item.getItem().getCount();
            }
        }
        return count;
    }

    private static boolean angryAt(Hornet hornet, LivingEntity target) {
        // The null check comes first because a hornet can be angry with no persistent target
        // recorded.
        return hornet.isAngry()
                && hornet.getPersistentAngerTarget() != null
                && hornet.getPersistentAngerTarget().matches(target);
    }

    // --- identity ------------------------------------------------------------

    private static void smoke(GameTestHelper helper) {
        Hornet hornet = WildsTestKit.still(helper, HornetModule.TYPE.get(), 4, 4);
        helper.assertTrue(hornet.isAlive(), "spawns");
        helper.assertTrue(DefaultAttributes.hasSupplier(HornetModule.TYPE.get()), "has attributes");
        helper.assertValueEqual(HornetModule.TYPE.get().getCategory(), Hornet.CATEGORY, "category");
        helper.assertTrue(SpawnEggItem.spawnsEntity(
                new ItemStack(HornetModule.SPAWN_EGG.get()), HornetModule.TYPE.get()), "the egg spawns it");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void isBee(GameTestHelper helper) {
        EntityType<Hornet> hornet = HornetModule.TYPE.get();
        // Attributes, shape, category and loot against the real bee:
        WildsTestKit.assertSameAttributes(helper, hornet, EntityType.BEE);
        WildsTestKit.assertSameShape(helper, hornet, EntityType.BEE);
        WildsTestKit.assertSameCategory(helper, hornet, EntityType.BEE);
        WildsTestKit.assertSameLoot(helper, hornet, EntityType.BEE, Map.of());
        // The experience rolls give the same set of values as the bee's:
        Hornet hornetEntity = WildsTestKit.still(helper, hornet, 2, 2);
        Bee bee = WildsTestKit.still(helper, EntityType.BEE, 6, 6);
        // Sets compare only which values turn up, not how often. 80 rolls each is enough for a
        // small range such as 1-3 to show every value.
        Set<Integer> ourRolls = new HashSet<>();
        Set<Integer> beeRolls = new HashSet<>();
        for (int i = 0; i < 80; i++) {
            // A null player is passed because the roll is only compared here and no real killer is
            // needed.
            ourRolls.add(hornetEntity.getExperienceReward(helper.getLevel(), null));
            beeRolls.add(bee.getExperienceReward(helper.getLevel(), null));
        }
        helper.assertValueEqual(ourRolls, beeRolls, "experience values vs the bee (an animal's 1-3)");

        // It flies like the bee:
        helper.assertTrue(hornetEntity.getNavigation() instanceof FlyingPathNavigation, "it flies like the bee");
        helper.assertValueEqual(hornetEntity.isFlying(), bee.isFlying(), "flying state on the ground");

        // Arthropod, fall damage immunity, Bane of Arthropods — as the bee:
        for (TagKey<EntityType<?>> tag : List.of(
                EntityTypeTags.ARTHROPOD, EntityTypeTags.FALL_DAMAGE_IMMUNE,
                EntityTypeTags.SENSITIVE_TO_BANE_OF_ARTHROPODS)) {
            helper.assertValueEqual(
                    hornet.builtInRegistryHolder().is(tag),
                    EntityType.BEE.builtInRegistryHolder().is(tag),
                    "tag " + tag.location() + " like the bee");
        }
        // ... but a hornet never moves into a hive:
        helper.assertFalse(hornet.builtInRegistryHolder().is(EntityTypeTags.BEEHIVE_INHABITORS),
                "hornets never move into beehives");
        helper.assertTrue(hornetEntity.isFood(new ItemStack(Items.SWEET_BERRIES)), "bred with ripe fruit");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // --- the sting -----------------------------------------------------------

    /**
     * On every difficulty a hornet sting matches the bee's in damage and
     * Poison, but it leaves no stinger in the victim; the hornet lives,
     * its sting spent, and calms down after one sting.
     */
    private static void stingIsBeeSting(GameTestHelper helper) {
        Hornet hornet = WildsTestKit.still(helper, HornetModule.TYPE.get(), 2, 2);
        Bee bee = WildsTestKit.still(helper, EntityType.BEE, 2, 6);
        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The server difficulty is shared, so the finally block restores it even if an assertion
        // fails mid-loop.
        Difficulty original = level.getDifficulty();
        int column = 4;
        try {
            for (Difficulty difficulty : List.of(Difficulty.EASY, Difficulty.NORMAL, Difficulty.HARD)) {
                level.getServer().setDifficulty(difficulty, true);
                // Fresh pigs each round, one column further along, so earlier damage, poison and
                // stingers never carry into the next difficulty's comparison.
                Pig stung = WildsTestKit.still(helper, EntityType.PIG, column, 2);
                Pig control = WildsTestKit.still(helper, EntityType.PIG, column, 6);
                column += 1;
                // The hornet calms after each sting, so it is angered again every round to re-arm
                // its stinger.
                hornet.angerAt(player);
                helper.assertTrue(hornet.canSting(), "an angry hornet has its stinger armed");
                helper.assertTrue(hornet.doHurtTarget(level, stung), "the sting lands");
                helper.assertTrue(bee.doHurtTarget(level, control), "the bee's sting lands");
                helper.assertValueEqual(stung.getHealth(), control.getHealth(),
                        "a hornet sting does the bee's damage on " + difficulty);
                MobEffectInstance poison = stung.getEffect(MobEffects.POISON);
                MobEffectInstance beePoison = control.getEffect(MobEffects.POISON);
                // -1 stands for "no Poison", so a hornet that poisons where the bee does not, or
                // the reverse, fails here rather than throwing.
                helper.assertValueEqual(
                        poison == null ? -1 : poison.getDuration(),
                        beePoison == null ? -1 : beePoison.getDuration(),
                        "Poison duration vs the bee's on " + difficulty);
                helper.assertValueEqual(
                        poison == null ? -1 : poison.getAmplifier(),
                        beePoison == null ? -1 : beePoison.getAmplifier(),
                        "Poison level vs the bee's on " + difficulty);
                // Checks the bee's own behaviour, so that the equality above is not passing only
                // because neither sting poisons.
                helper.assertValueEqual(beePoison != null, difficulty != Difficulty.EASY,
                        "the bee's sting poisons on Normal and Hard only (" + difficulty + ")");
                helper.assertValueEqual(stung.getStingerCount(), 0, "no stinger left in the victim (unlike the bee's)");
                helper.assertValueEqual(control.getStingerCount(), 1, "the bee leaves its stinger");
                helper.assertTrue(hornet.isAlive() && hornet.hasStung(),
                        "the hornet lives, its sting spent");
                helper.assertFalse(hornet.isAngry(), "one sting per anger: it calms down");
            }
        } finally {
            level.getServer().setDifficulty(original, true);
        }
        helper.assertTrue(bee.hasStung(), "the bee is spent (it dies within the minute)");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The sting is telegraphed: a wind-up of at least 10 ticks comes before it lands. */
    private static void tellBeforeSting(GameTestHelper helper) {
        Hornet hornet = hornet(helper, 1.5, 2.0, 4.5, true);
        Pig pig = WildsTestKit.still(helper, EntityType.PIG, 6, 4);
        hornet.angerAt(pig);

        // Single-element arrays let the tick lambda update the counts.
        int[] windUp = {0};
        int[] hitAfter = {-1};
        helper.onEachTick(() -> {
            // attack phase 1 is the wind-up
            if (hornet.getAttackPhase() == 1) {
                windUp[0]++;
            }
            // Records how many wind-up ticks had passed at the first damage. For example, a sting
            // after 12 phase-1 ticks stores 12, which passes the check of 10 or more.
            if (hitAfter[0] < 0 && pig.getHealth() < pig.getMaxHealth()) {
                hitAfter[0] = windUp[0];
            }
        });

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(pig.getHealth() < pig.getMaxHealth(), "the sting lands");
            helper.assertTrue(hitAfter[0] >= 10,
                    "the wind-up (" + hitAfter[0] + " ticks) comes first");
            helper.assertTrue(hornet.hasStung() && !hornet.isAngry(), "then it is spent and calm");
        });
    }

    /** A hit mid-wind-up aborts the sting; the retry needs a fresh full wind-up. */
    private static void hitBreaksWindup(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Hornet hornet = hornet(helper, 1.5, 2.0, 4.5, true);
        Pig pig = WildsTestKit.still(helper, EntityType.PIG, 6, 4);
        hornet.angerAt(pig);

        int[] tick = {0};
        int[] peltedAt = {-1};
        int[] phaseAtHit = {0};
        int[] retryAt = {-1};
        int[] windUpAfterHit = {0};
        helper.onEachTick(() -> {
            tick[0] += 1;
            if (peltedAt[0] < 0) {
                // Mid-wind-up (phase 1), before any sting has landed: hit it.
                if (hornet.getAttackPhase() == 1 && pig.getHealth() == pig.getMaxHealth()) {
                    hornet.hurtServer(level, level.damageSources().mobAttack(pig), 1.0F);
                    peltedAt[0] = tick[0];
                    // Read straight after the hit, so it shows the phase the hit itself leaves,
                    // before another AI tick can move it on.
                    phaseAtHit[0] = hornet.getAttackPhase();
                }
            } else if (retryAt[0] < 0) {
                // Only phase-1 ticks after the hit count, so time spent recoiling is not mistaken
                // for wind-up.
                if (hornet.getAttackPhase() == 1) {
                    windUpAfterHit[0] += 1;
                }
                if (pig.getHealth() < pig.getMaxHealth()) {
                    retryAt[0] = tick[0]; // it tried again and stung
                }
            }
        });

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(peltedAt[0] >= 0, "it winds up and is hit");
            helper.assertValueEqual(phaseAtHit[0], 0, "the hit knocks it out of its wind-up");
            helper.assertTrue(retryAt[0] >= 0, "it tries again and stings");
            // At least 20 ticks of recoil, then a full new wind-up before the sting:
            helper.assertTrue(retryAt[0] - peltedAt[0] >= 20,
                    "no sting while it recoils (" + (retryAt[0] - peltedAt[0]) + " ticks)");
            helper.assertTrue(windUpAfterHit[0] >= 10,
                    "a fresh full wind-up before the sting (" + windUpAfterHit[0] + " ticks)");
        });
    }

    /** After its sting the hornet lives, stays calm, flies home and re-arms at the nest. */
    private static void stingThenHome(GameTestHelper helper) {
        // The nest sits five blocks along z from the hornet, so reaching it within 2.5 blocks
        // means it really flew there.
        BlockPos nest = nest(helper, 4, 4, 6, 0);
        Hornet hornet = hornet(helper, 4.5, 1.5, 1.5, true);
        hornet.setNestPos(nest);
        Pig pig = WildsTestKit.still(helper, EntityType.PIG, 2, 1);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        hornet.angerAt(player);
        // The sting is driven directly rather than waiting for the AI, so the test starts with a
        // spent hornet.
        hornet.doHurtTarget(helper.getLevel(), pig); // the sting lands
        helper.assertTrue(hornet.hasStung(), "spent after its sting");

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(hornet.isAlive(), "the hornet survives its sting");
            helper.assertFalse(hornet.isAngry(), "it stays calm");
            helper.assertTrue(hornet.position().distanceTo(Vec3.atCenterOf(nest)) < 2.5,
                    "it flies home to its nest");
            helper.assertFalse(hornet.hasStung(), "at home its stinger is armed again");
        });
    }

    // --- anger ---------------------------------------------------------------

    /** Hitting one hornet angers every hornet within 16 blocks at the player. */
    private static void angerSpreads(GameTestHelper helper) {
        Hornet hit = hornet(helper, 2.5, 1.5, 2.5, false);
        // From the struck hornet: dx 4, dy 1, dz 4, about 5.7 blocks. The one above is dx 2, dy 3,
        // dz 2, about 4.1 blocks. Both are inside 16.
        Hornet near = hornet(helper, 6.5, 2.5, 6.5, false); // ~6 away
        Hornet above = hornet(helper, 4.5, 4.5, 4.5, false); // three blocks up
        Hornet far = hornet(helper, 2.5, 1.5, 22.5, false); // 20 away
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        hit.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 1.0F);
        for (Hornet swarm : List.of(hit, near, above)) {
            helper.assertTrue(angryAt(swarm, player), "a hornet within 16 blocks is angry at the player");
            helper.assertTrue(swarm.canSting(), "with its stinger armed");
        }
        helper.assertFalse(far.isAngry(), "a hornet 20 blocks away stays calm");

        // Creative players never anger it:
        Player creative = helper.makeMockPlayer(GameType.CREATIVE);
        far.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(creative), 1.0F);
        helper.assertFalse(far.isAngry(), "never angry at a creative player");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** Hitting the nest angers the hornets homed on it. */
    private static void nestAnger(GameTestHelper helper) {
        BlockPos nest = nest(helper, 4, 3, 4, 2);
        Hornet a = hornet(helper, 4.5, 1.5, 2.5, false);
        Hornet b = hornet(helper, 6.5, 1.5, 6.5, false);
        a.setNestPos(nest);
        b.setNestPos(nest);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // Calls the block's attack handling directly, as a player's left click on the nest would.
        helper.getLevel().getBlockState(nest).attack(helper.getLevel(), nest, player);
        helper.assertTrue(angryAt(a, player) && angryAt(b, player),
                "hitting the nest angers its hornets at the player");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // --- the harvest ---------------------------------------------------------

    private static void shear(GameTestHelper helper, BlockPos nest, Player player) {
        ItemStack shears = new ItemStack(Items.SHEARS);
        player.setItemInHand(InteractionHand.MAIN_HAND, shears);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(nest), Direction.DOWN, nest, false);
        helper.getLevel().getBlockState(nest).useItemOn(shears, helper.getLevel(), player, InteractionHand.MAIN_HAND, hit);
    }

    /** Under smoke the hornets stay calm and 3 hornet comb come free; an empty nest yields nothing. */
    private static void smokeHarvest(GameTestHelper helper) {
        BlockPos nest = nest(helper, 4, 4, 4, 5);
        // The campfire is three blocks under the nest. It is the only thing that separates this
        // test from shearsWithoutSmoke.
        helper.setBlock(4, 1, 4, Blocks.CAMPFIRE.defaultBlockState()); // smoke under the nest
        Hornet a = hornet(helper, 2.5, 2.5, 4.5, false); // in range of the nest
        a.setNestPos(nest);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        shear(helper, nest, player);
        helper.assertValueEqual(combItems(helper, nest), 3, "a full nest gives 3 hornet comb");
        helper.assertValueEqual(comb(helper, nest), 0, "the nest is emptied");
        helper.assertFalse(a.isAngry(), "under smoke the hornets stay calm");

        shear(helper, nest, player);
        // combItems counts all comb on the ground, so still 3 means the second shearing added
        // none.
        helper.assertValueEqual(combItems(helper, nest), 3, "an empty nest gives nothing more");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** Without smoke the hornets come out angry and the player still gets the comb. */
    private static void shearsWithoutSmoke(GameTestHelper helper) {
        BlockPos nest = nest(helper, 4, 4, 4, 5);
        Hornet a = hornet(helper, 2.5, 2.5, 4.5, false); // homed on the nest
        // Hornet b is not homed on the nest, so this checks that the anger reaches nearby hornets
        // too, not only the nest's own.
        Hornet b = hornet(helper, 6.5, 1.5, 2.5, false); // not homed, but nearby
        a.setNestPos(nest);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        shear(helper, nest, player);
        helper.assertValueEqual(combItems(helper, nest), 3, "the comb comes out anyway");
        helper.assertTrue(angryAt(a, player) && angryAt(b, player),
                "without smoke the hornets are angry at the player");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // --- the flavor ------------------------------------------------------------

    /**
     * A loot table as JSON, without its random sequence, with every quoted
     * {@code from} replaced by {@code to}.
     */
    private static JsonElement lootJson(GameTestHelper helper, ResourceKey<LootTable> key, String from, String to) {
        LootTable table = helper.getLevel().getServer().reloadableRegistries().getLootTable(key);
        JsonElement json = LootTable.DIRECT_CODEC
                .encodeStart(helper.getLevel().registryAccess().createSerializationContext(JsonOps.INSTANCE), table)
                .getOrThrow();
        // The random sequence names the table itself, so it would always differ between two
        // tables. It is dropped before comparing.
        json.getAsJsonObject().remove("random_sequence");
        // Only whole quoted strings are replaced, so an id is swapped but a longer id that merely
        // contains it is left alone. An empty from string just turns "" into "", which leaves the
        // beehive table as it is.
        return JsonParser.parseString(json.toString().replace("\"" + from + "\"", "\"" + to + "\""));
    }

    private static AbstractCookingRecipe cooking(GameTestHelper helper, Identifier id) {
        return (AbstractCookingRecipe) helper.getLevel().getServer().getRecipeManager()
                .byKey(ResourceKey.create(Registries.RECIPE, id))
                .orElseThrow()
                .value();
    }

    /**
     * The nest's harvest table equals the beehive's with hornet comb for
     * honeycomb; the grubs eat and roast like cod, three raw ones equal a
     * honey bottle, and the comb leaves its paper in the crafting grid.
     */
    private static void combRung(GameTestHelper helper) {
        JsonElement hornet = lootJson(helper, HornetNestBlock.HARVEST,
                "primitivecraft:hornet_comb", "minecraft:honeycomb");
        JsonElement bees = lootJson(helper,
                ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("harvest/beehive")), "", "");
        helper.assertTrue(hornet.equals(bees),
                "the nest's harvest equals the beehive's:\n  ours " + hornet + "\n  hive " + bees);

        // Raw and roasted grubs eat like raw and cooked cod:
        WildsTestKit.assertSameFood(helper, HornetModule.RAW_GRUB.get(), Items.COD);
        WildsTestKit.assertSameFood(helper, HornetModule.ROASTED_GRUB.get(), Items.COOKED_COD);

        // ... roasting mirrors it too: same cook times, same XP, in all
        // three appliances:
        for (String kind : List.of("", "_from_smoking", "_from_campfire_cooking")) {
            AbstractCookingRecipe grub = cooking(helper, PrimitiveCraft.id("roasted_grub" + kind));
            AbstractCookingRecipe cod = cooking(helper, Identifier.withDefaultNamespace("cooked_cod" + kind));
            helper.assertValueEqual(grub.cookingTime(), cod.cookingTime(), "grubs roast like cod" + kind);
            helper.assertValueEqual(grub.experience(), cod.experience(), "roasting experience like cod" + kind);
        }
        // Three raw: a honey bottle, in hunger and saturation:
        FoodProperties cod = new ItemStack(HornetModule.RAW_GRUB.get()).get(DataComponents.FOOD);
        FoodProperties bottle = new ItemStack(Items.HONEY_BOTTLE).get(DataComponents.FOOD);
        helper.assertValueEqual(3 * cod.nutrition(), bottle.nutrition(), "three raw grubs: a honey bottle's hunger");
        // Saturation is a float, so it is compared with a small tolerance instead of exact
        // equality.
        helper.assertTrue(Math.abs(3 * cod.saturation() - bottle.saturation()) < 1.0e-4F,
                "three raw grubs: a honey bottle's saturation");

        // The comb leaves paper behind in the crafting grid:
        ItemStack ring = new ItemStack(HornetModule.HORNET_COMB.get());
        // The remainder may be null for an item with none, so it is checked before create().
        ItemStackTemplate remainder = ring.getItem().getCraftingRemainder(ring);
        helper.assertTrue(remainder != null && remainder.create().is(Items.PAPER),
                "the comb's paper stays in the crafting grid");
        // ... and crafts into a raw grub:
        helper.assertTrue(helper.getLevel().getServer().getRecipeManager().byKey(
                ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id("raw_grub_from_hornet_comb"))).isPresent(),
                "hornet comb crafts into a raw grub");
        helper.succeed();
    }

    // --- the hunt ---------------------------------------------------------------

    /** A hornet with AI kills a nearby bee, survives the fight and carries its kill. */
    private static void huntsBees(GameTestHelper helper) {
        // With AI on, its hunt cooldown starts at zero:
        Hornet hunter = hornet(helper, 1.5, 2.0, 1.5, true);
        Bee bee = helper.spawn(EntityType.BEE, new Vec3(5.5, 2.0, 5.5));

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(!bee.isAlive(), "the bee is killed");
            helper.assertTrue(hunter.isAlive(), "the hornet survives the fight");
            helper.assertTrue(hunter.isCarryingPrey(), "it carries its kill");
        });
    }

    /**
     * Bees, cave crickets and mosquito swarms are prey; pigs, chickens,
     * sheep, wolves, cats, hornets and players are not.
     */
    private static void preyRules(GameTestHelper helper) {
        // Looked up by id, so the value is null if no such type is registered.
        EntityType<?> swarm = BuiltInRegistries.ENTITY_TYPE.getValue(PrimitiveCraft.id("mosquito_swarm"));
        for (EntityType<?> prey : List.of(EntityType.BEE, ModFauna.CAVE_CRICKET.get(), swarm)) {
            // create can return null. Each created entity is discarded once checked, so none is
            // left behind in the level.
            Entity entity = prey.create(helper.getLevel(), EntitySpawnReason.COMMAND);
            helper.assertTrue(Hornet.isPrey(entity), prey + " is hornet prey");
            if (entity != null) {
                entity.discard();
            }
        }
        for (EntityType<?> safe : List.of(EntityType.PIG, EntityType.CHICKEN, EntityType.SHEEP, EntityType.WOLF,
                EntityType.CAT, HornetModule.TYPE.get())) {
            Entity entity = safe.create(helper.getLevel(), EntitySpawnReason.COMMAND);
            helper.assertFalse(Hornet.isPrey(entity), safe + " is not hornet prey");
            if (entity != null) {
                entity.discard();
            }
        }
        helper.assertFalse(Hornet.isPrey(helper.makeMockPlayer(GameType.SURVIVAL)), "players are not prey");
        helper.succeed();
    }

    // --- the cap ----------------------------------------------------------------

    /**
     * A full nest with three hornets homed on it, two of them 20 blocks
     * away, hatches nothing and keeps its comb; with one of them gone it
     * hatches a third and uses up comb.
     */
    private static void colonyCap(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos nest = nest(helper, 4, 4, 4, 5);
        Hornet home = hornet(helper, 4.5, 1.5, 4.5, false); // right below it
        Hornet away1 = hornet(helper, 4.5, 2.0, 24.5, false); // 20 blocks out
        // The nest is at z 4, so both z 24.5 and z -15.5 are 20 blocks away, well inside the
        // 40-block box that homed() searches.
        Hornet away2 = hornet(helper, 4.5, 2.0, -15.5, false); // 20 blocks out the other way
        for (Hornet h : List.of(home, away1, away2)) {
            h.setNestPos(nest);
        }
        // A fixed seed makes the 200 random ticks, and so the hatch outcome, the same on every
        // run.
        RandomSource random = RandomSource.create(11L);
        for (int i = 0; i < 200; i++) {
            level.getBlockState(nest).randomTick(level, nest, random);
        }
        helper.assertValueEqual(homed(helper, nest), 3, "three hornets (two of them 20 blocks out): no hatching");
        helper.assertValueEqual(comb(helper, nest), 5, "the comb is untouched");

        // One of the far hornets goes: with two homed hornets left, the
        // same full nest hatches a third:
        away2.discard();
        // Stops as soon as a third hornet is homed, so a second hatch cannot push the count past 3
        // and fail the check below.
        for (int i = 0; i < 200 && homed(helper, nest) < 3; i++) {
            level.getBlockState(nest).randomTick(level, nest, random);
        }
        helper.assertValueEqual(homed(helper, nest), 3, "with two left, the full nest hatches a third");
        helper.assertTrue(comb(helper, nest) < 5, "hatching uses up comb");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static int homed(GameTestHelper helper, BlockPos nest) {
        // Counts only living hornets whose nest position is exactly this nest. The box is large
        // enough to include the ones 20 blocks out.
        return helper.getLevel().getEntitiesOfClass(Hornet.class, new AABB(nest).inflate(40.0),
                h -> h.isAlive() && nest.equals(h.getNestPos())).size();
    }

    // --- the hang ----------------------------------------------------------------

    /** A nest hangs under leaves, not from air, and drops off when the block above goes. */
    private static void nestNeedsBranch(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockState state = HornetModule.NEST.get().defaultBlockState();
        // Persistent leaves never decay, so the branch cannot disappear during the test.
        helper.setBlock(2, 4, 2, Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
        helper.assertTrue(state.canSurvive(level, helper.absolutePos(new BlockPos(2, 3, 2))), "hangs under leaves");
        helper.assertFalse(state.canSurvive(level, helper.absolutePos(new BlockPos(6, 3, 6))), "can't hang from air");

        nest(helper, 4, 3, 4, 0);
        // Take away the block it hangs from:
        helper.setBlock(4, 4, 4, Blocks.AIR);
        // Polled every tick until the nest has gone, since it may drop off on a later tick rather
        // than at once.
        helper.succeedWhen(() -> {
            helper.assertBlockNotPresent(HornetModule.NEST.get(), new BlockPos(4, 3, 4));
            WildsTestKit.clear(helper);
        });
    }

    // --- the nest ----------------------------------------------------------------

    /** The hunter's trip home stocks the comb. */
    private static void feedsNest(GameTestHelper helper) {
        BlockPos nest = nest(helper, 4, 4, 6, 0);
        Hornet hornet = hornet(helper, 4.5, 1.5, 1.5, true);
        hornet.setNestPos(nest);
        // It starts out carrying a kill:
        hornet.setCarryingPrey(true);

        WildsTestKit.passWhen(helper, () -> {
            helper.assertValueEqual(comb(helper, nest), 1, "the kill fills the comb");
            helper.assertFalse(hornet.isCarryingPrey(), "delivered");
        });
    }

    /**
     * The spot finder picks the cell under a leaf canopy and refuses a
     * leaf too close to the floor; placing the feature sets the nest and
     * two or three hornets homed on it.
     */
    private static void nestFeature(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A 3x3 canopy of persistent leaves:
        for (int x = 3; x <= 5; x++) {
            for (int z = 3; z <= 5; z++) {
                // Persistent leaves, so the canopy stays put while the spot is searched.
                helper.setBlock(x, 5, z, Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
            }
        }
        // The search starts above the canopy at y 6. The expected spot is the cell just under the
        // leaves at y 4, directly below the centre leaf.
        BlockPos spot = HornetNestFeature.findSpot(level, helper.absolutePos(new BlockPos(4, 6, 4)));
        BlockPos expected = helper.absolutePos(new BlockPos(4, 4, 4));
        helper.assertTrue(expected.equals(spot), "the spot under the leaves: " + expected + ", got " + spot);

        // A leaf only one block above the floor leaves no room.
        helper.setBlock(1, 2, 1, Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
        helper.assertTrue(HornetNestFeature.findSpot(level, helper.absolutePos(new BlockPos(1, 3, 1))) == null,
                "no room under a leaf 1 block up");

        // Uses the spot found under the canopy. The fixed seed keeps the hornet count
        // reproducible.
        HornetNestFeature.place(level, spot, RandomSource.create(7L));
        helper.assertBlockPresent(HornetModule.NEST.get(), new BlockPos(4, 4, 4));
        // A 3-block box around the nest, so only the hornets that came with the feature are
        // counted.
        List<Hornet> hornets = level.getEntitiesOfClass(Hornet.class, new AABB(spot).inflate(3.0));
        helper.assertTrue(hornets.size() >= 2 && hornets.size() <= 3,
                "two or three hornets come with the nest (" + hornets.size() + ")");
        for (Hornet h : hornets) {
            helper.assertTrue(spot.equals(h.getNestPos()), "each is homed on the nest");
        }

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static Set<String> features(Holder<Biome> biome) {
        Set<String> ids = new HashSet<>();
        for (HolderSet<PlacedFeature> step : biome.value().getGenerationSettings().features()) {
            // Features held directly, without a registry key, are skipped, so only registered ids
            // are compared.
            step.forEach(f -> f.unwrapKey().ifPresent(k -> ids.add(k.identifier().toString())));
        }
        return ids;
    }

    /** Hornet nests generate in the forest, birch forest, dark forest and grove, not on the plains. */
    private static void worldgenBiomes(GameTestHelper helper) {
        Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        for (ResourceKey<Biome> forest : List.of(Biomes.FOREST, Biomes.BIRCH_FOREST, Biomes.DARK_FOREST, Biomes.GROVE)) {
            helper.assertTrue(features(biomes.getOrThrow(forest)).contains("primitivecraft:hornet_nest"),
                    "hornet nests in " + forest.identifier());
        }
        helper.assertFalse(features(biomes.getOrThrow(Biomes.PLAINS)).contains("primitivecraft:hornet_nest"),
                "no hornet nests on the plains");
        helper.succeed();
    }

    private HornetGameTests() {}
}
