/*
 * Builds and runs game tests for four cave organisms and for how they are placed in the world.
 * bootstrap queues every test into one shared WildsTestKit.Tests set, and registerTests hands that
 * set to the NeoForge registration event. Each test builds its own small scene through
 * GameTestHelper, using shared helpers that spawn an anchored, forced-awake organism, a still pig
 * or a rooted husk, or use an item on a block face. Timed behaviours are watched by onEachTick
 * callbacks that record the first tick of a state in AtomicLong holders, and the closing checks go
 * through WildsTestKit.passWhen. Tests that finish in one pass call WildsTestKit.clear before
 * succeed, except placement, which spawns nothing.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModTags;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the second traps set: the zombie fungus, the veiled stinkhorn, the many-headed
 * slime and the ring snare, how each matches its vanilla rung, how each strikes and resets, the
 * items that plant an own one, the shared dozing, and how the set is placed in the world.
 */
public final class Traps2GameTests {

    /**
     * One shared set under the name r12u_traps2; every test in bootstrap is added to it, and
     * registerTests hands it on.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r12u_traps2");
    /**
     * Passed as the third argument of every behavioural test; the rung checks and the placement
     * check pass 0 instead.
     */
    private static final int ISO = 24;

    /**
     * Queues each test with a name, a tick count and ISO or 0. The counts follow how long each
     * behaviour takes: rung checks get 20, the regrowth and reset tests, which wait at least 599
     * ticks, get 760 or 800, and the slime's creep to meat gets the most, 900.
     */
    public static void bootstrap() {
        TESTS.add("zombie_fungus_is_the_cave_spider_rung", 20, 0, Traps2GameTests::fungusRung);
        TESTS.add("zombie_fungus_tells_before_it_bursts", 140, ISO, Traps2GameTests::fungusTell);
        TESTS.add("zombie_fungus_addles_a_monster_which_drops_its_hunt_and_grips", 320, ISO,
                Traps2GameTests::fungusAddles);
        TESTS.add("zombie_fungus_regrows_its_heads_after_a_burst", 800, ISO,
                Traps2GameTests::fungusResets);
        TESTS.add("zombie_fungus_sprouts_from_a_monster_that_dies_addled", 200, ISO,
                Traps2GameTests::fungusSprouts);
        TESTS.add("zombie_fungus_head_hangs_your_own_and_players_only_cough", 60, ISO,
                Traps2GameTests::fungusHead);

        TESTS.add("veiled_stinkhorn_is_the_zombie_rung", 20, 0, Traps2GameTests::stinkhornRung);
        TESTS.add("veiled_stinkhorn_cracks_then_rises", 200, ISO,
                Traps2GameTests::stinkhornHatches);
        TESTS.add("veiled_stinkhorn_lures_a_monster_to_feed", 500, ISO,
                Traps2GameTests::stinkhornLures);
        TESTS.add("veiled_stinkhorn_collapses_and_grows_a_new_egg", 800, ISO,
                Traps2GameTests::stinkhornResets);
        TESTS.add("veiled_stinkhorn_egg_plants_your_own_bait", 40, ISO,
                Traps2GameTests::stinkhornEgg);

        TESTS.add("many_headed_slime_is_the_slime_rung", 20, 0, Traps2GameTests::slimeRung);
        TESTS.add("many_headed_slime_creeps_to_meat_and_leaves_a_trail", 900, ISO,
                Traps2GameTests::slimeCreeps);
        TESTS.add("many_headed_slime_engulfs_a_silverfish", 400, ISO,
                Traps2GameTests::slimeEngulfs);
        TESTS.add("many_headed_slime_slows_and_stings_until_you_step_out", 200, ISO,
                Traps2GameTests::slimeWades);
        TESTS.add("many_headed_slime_shrinks_from_light", 600, ISO, Traps2GameTests::slimeLight);
        TESTS.add("many_headed_slime_splits_and_its_jelly_grows_your_own", 60, ISO,
                Traps2GameTests::slimeSplits);

        TESTS.add("ring_snare_is_the_spider_rung", 20, 0, Traps2GameTests::snareRung);
        TESTS.add("ring_snare_swells_then_snaps_round_a_monster", 120, ISO,
                Traps2GameTests::snareSnaps);
        TESTS.add("ring_snare_ring_reopens", 760, ISO, Traps2GameTests::snareResets);
        TESTS.add("ring_snare_knot_grows_your_own_field", 40, ISO, Traps2GameTests::snareKnot);
        TESTS.add("ring_snare_rings_wither_when_the_heart_dies", 60, ISO,
                Traps2GameTests::snareWithers);

        // The 200 ticks must cover falling asleep, 60 ticks asleep and at least 25 ticks awake
        // afterwards.
        TESTS.add("traps2_organisms_doze_when_nobody_is_near", 200, ISO, Traps2GameTests::dozes);
        TESTS.add("traps2_placed_by_biome_in_the_layer_band", 20, 0, Traps2GameTests::placement);
        TESTS.add("traps2_feature_refuses_ground_outside_the_den_warrens", 40, ISO,
                Traps2GameTests::featureRefuses);
    }

    /**
     * Hands TESTS, which bootstrap fills, to the NeoForge event that registers game tests.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    /** Spawns an organism anchored where it stands and kept awake. */
    private static <T extends Traps2Organism> T organism(
        GameTestHelper helper, EntityType<T> type, BlockPos rel) {
        // The spawn position is relative to the test structure, but the anchor is stored in
        // absolute form, the same form later getAnchor checks build with helper.absolutePos.
        T org = helper.spawn(type, rel);
        org.setAnchor(helper.absolutePos(rel));
        // Forced awake so the dozing checked in dozes cannot thin out the organism's ticks during
        // a timed test; dozes itself spawns without this helper.
        org.setForcedAwake(true);
        return org;
    }

    /**
     * Lays a 3 by 3 stone roof one block above (x, z) and hangs a zombie fungus under its middle.
     * For x = 4, z = 4 the roof spans x and z from 3 to 5 at y 4, and the fungus spawns at (4, 3,
     * 4), where fungusRung expects its ground direction to be UP.
     */
    private static ZombieFungus fungus(GameTestHelper helper, int x, int z) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                helper.setBlock(new BlockPos(x + dx, 4, z + dz), Blocks.STONE);
            }
        }
        return organism(helper, ModR12uTraps2.ZOMBIE_FUNGUS.get(), new BlockPos(x, 3, z));
    }

    /** A pig without AI standing on the floor. */
    private static Pig stillPig(GameTestHelper helper, double x, double z) {
        Pig pig = helper.spawn(EntityType.PIG, new Vec3(x, 1, z));
        // Without AI the pig neither flees nor wanders, so it stays wherever a test placed it as
        // prey or as a target.
        pig.setNoAi(true);
        return pig;
    }

    /** A husk with no movement speed: it stays where it was spawned. */
    private static Husk rootedHusk(GameTestHelper helper, double x, double z) {
        Husk husk = helper.spawn(EntityType.HUSK, new Vec3(x, 1, z));
        // Zero base speed keeps it on its spot while its AI, and with it its targeting, still
        // runs; fungusAddles relies on this to see a hunt dropped.
        husk.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
        return husk;
    }

    private static void use(
        GameTestHelper helper, Player player, ItemStack stack, BlockPos rel, Direction face) {
        // The stack goes into the main hand first, the same hand named in the UseOnContext below.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Use the stack on the centre of the given face of the block.
        BlockPos abs = helper.absolutePos(rel);
        // Example: face UP on block (2, 0, 2) gives the block centre plus (0, 0.5, 0), the middle
        // of its top face; face DOWN gives the middle of its underside, where fungusHead hangs a
        // fungus.
        Vec3 hit = Vec3.atCenterOf(abs).add(
            face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        // useOn is called on the stack itself, so the item's own use-on-block code runs; the false
        // flag marks the hit as not inside the block.
        stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
            new BlockHitResult(hit, face, abs, false)));
    }

    /** Living organisms of the given class within {@code r} of {@code rel}. */
    private static <T extends Traps2Organism> List<T> near(
        GameTestHelper helper, Class<T> type, BlockPos rel, double r) {
        // The box is the unit cube at rel grown by r on every side, so r = 1.0 at (4, 3, 4) spans
        // 3 to 6 on each axis in relative terms. Only living entities count, so killed or
        // discarded ones are left out.
        return helper.getLevel().getEntitiesOfClass(
            type, new AABB(helper.absolutePos(rel)).inflate(r), LivingEntity::isAlive);
    }

    /** Whether wild organisms may take players here: not in Peaceful, and only if the config allows it. */
    private static boolean playersOk(GameTestHelper helper) {
        // Both conditions must hold; the result is used as the expected answer for whether a wild
        // organism takes a player, so those checks pass under whatever difficulty and config the
        // test world has.
        return helper.getLevel().getDifficulty() != Difficulty.PEACEFUL
            && WildsConfig.plantsAttackPlayers();
    }

    // ------------------------------------------------------------------
    // The zombie fungus
    // ------------------------------------------------------------------

    /**
     * The zombie fungus matches the cave spider: attributes, shape, loot, category, tracking
     * range, health and experience. Unlike it, it is allowed in Peaceful, as scenery.
     */
    private static void fungusRung(GameTestHelper helper) {
        EntityType<ZombieFungus> type = ModR12uTraps2.ZOMBIE_FUNGUS.get();

        // Fails on its own if no default attributes are registered for the type.
        helper.assertTrue(DefaultAttributes.hasSupplier(type), "has attributes");
        WildsTestKit.assertSameAttributes(helper, type, EntityType.CAVE_SPIDER);
        WildsTestKit.assertSameShape(helper, type, EntityType.CAVE_SPIDER);
        // The map pairs each own drop with the cave spider drop it takes the place of, cord for
        // string and head for spider eye, so the two tables can be compared.
        WildsTestKit.assertSameLoot(helper, type, EntityType.CAVE_SPIDER, Map.of(
            ModR12uTraps2.ZOMBIE_FUNGUS_CORD.get(), Items.STRING,
            ModR12uTraps2.ZOMBIE_FUNGUS_HEAD.get(), Items.SPIDER_EYE));
        helper.assertValueEqual(type.getCategory(), EntityType.CAVE_SPIDER.getCategory(),
            "the cave spider's category");
        helper.assertValueEqual(type.clientTrackingRange(),
            EntityType.CAVE_SPIDER.clientTrackingRange(), "the cave spider's tracking range");
        // The one rule where the fungus is expected to differ from its rung.
        helper.assertTrue(type.isAllowedInPeaceful(),
            "scenery in Peaceful (the plant rule)");

        helper.assertTrue(SpawnEggItem.spawnsEntity(
                new ItemStack(ModR12uTraps2.ZOMBIE_FUNGUS_SPAWN_EGG.get()), type),
            "the egg spawns it");

        // Hanging from the stone roof that fungus() lays above it.
        ZombieFungus fungus = fungus(helper, 4, 4);
        // Health and experience are read off a spawned fungus because they come from the entity
        // rather than the type.
        helper.assertValueEqual(fungus.getMaxHealth(), 12.0F, "the cave spider's 12 health");
        helper.assertValueEqual(
            fungus.getExperienceReward(helper.getLevel(), null), 5,
            "the cave spider's 5 experience");
        // An UP ground direction matches the roof that fungus() lays one block above the spawn.
        helper.assertTrue(fungus instanceof RootedPlant && fungus.groundDirection() == Direction.UP,
            "a rooted plant hanging from a roof");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The tell: heads swell first, then they burst, at least 23 ticks later. */
    private static void fungusTell(GameTestHelper helper) {
        ZombieFungus fungus = fungus(helper, 4, 4);
        stillPig(helper, 4.5, 4.5); // prey right under the heads

        // -1 means not seen yet; each holder keeps only the first tick its state was seen, since
        // the < 0 checks skip every later sighting.
        AtomicLong tell = new AtomicLong(-1L);
        AtomicLong burst = new AtomicLong(-1L);
        helper.onEachTick(() -> {
            RootedPlant.State s = fungus.getPlantState();
            if (s == RootedPlant.State.TELL && tell.get() < 0L) tell.set(helper.getTick());
            // RECOVERING also counts as a burst, so a burst whose STRIKE state falls between two
            // samples is still caught on its first recovering tick.
            if ((s == RootedPlant.State.STRIKE || s == RootedPlant.State.RECOVERING)
                && burst.get() < 0L) burst.set(helper.getTick());
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(tell.get() >= 0L, "the heads swell first (TELL)");
            helper.assertTrue(burst.get() >= 0L, "then they burst");
            // Example: TELL first seen at tick 40 and the burst at tick 63 gives a gap of 23, the
            // least this accepts.
            helper.assertTrue(burst.get() - tell.get() >= 23L,
                "a full tell before the burst: " + (burst.get() - tell.get()));
        });
    }

    /**
     * A monster under the burst is addled: it drops its hunt, is gripped and held, and the
     * hyphae bite it.
     */
    private static void fungusAddles(GameTestHelper helper) {
        ZombieFungus fungus = fungus(helper, 4, 4);
        // The pig stands more than four blocks from the husk, so only the husk is under the burst.
        Pig pig = stillPig(helper, 1.5, 1.5); // the husk's target, away from the heads
        Husk husk = rootedHusk(helper, 4.5, 4.5); // right under the heads
        // A set target gives the addling a hunt to drop; the closing check expects getTarget to be
        // null.
        husk.setTarget(pig);

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(fungus.isAddled(husk), "the husk under the burst is addled");
            helper.assertTrue(husk.getTarget() == null, "it dropped its hunt");
            // Both the fungus's own grip and the shared held state on RootedPlant must name the
            // husk.
            helper.assertTrue(fungus.isGripping(husk) && RootedPlant.isHeld(husk),
                "and grips (held) once it has climbed what it can");
            helper.assertTrue(husk.getHealth() < husk.getMaxHealth(), "the hyphae bit it");
        });
    }

    /** Spent, then ready again after a regrowth of at least 599 ticks. */
    private static void fungusResets(GameTestHelper helper) {
        ZombieFungus fungus = fungus(helper, 4, 4);
        stillPig(helper, 4.5, 4.5);

        // recovering keeps the first RECOVERING tick; ready is set on the first later tick with
        // any other state, so their difference is the length of that first recovery.
        AtomicLong recovering = new AtomicLong(-1L);
        AtomicLong ready = new AtomicLong(-1L);
        helper.onEachTick(() -> {
            RootedPlant.State s = fungus.getPlantState();
            if (s == RootedPlant.State.RECOVERING && recovering.get() < 0L) {
                recovering.set(helper.getTick());
            }
            if (recovering.get() >= 0L && ready.get() < 0L
                    && s != RootedPlant.State.RECOVERING) {
                ready.set(helper.getTick());
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(recovering.get() >= 0L && ready.get() >= 0L, "spent, then ready again");
            // 599 ticks is one short of 600, which is 30 seconds at the game's 20 ticks per
            // second.
            helper.assertTrue(ready.get() - recovering.get() >= 599L,
                "after a full 30 s regrowth");
        });
    }

    /** A monster that dies addled sprouts a new fungus on the roof right over where it fell. */
    private static void fungusSprouts(GameTestHelper helper) {
        // Its roof spans x and z 5 to 7, apart from the 1 to 3 roof laid below for the husk, so a
        // fungus found over the husk cannot be this one.
        ZombieFungus fungus = fungus(helper, 6, 6); // its own roof, clear of the husk's
        // A random UUID that matches no player in the test.
        fungus.setOwner(UUID.randomUUID()); // owned by a stranger
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                helper.setBlock(new BlockPos(2 + dx, 4, 2 + dz), Blocks.STONE);
            }
        }
        Husk husk = rootedHusk(helper, 2.5, 2.5);

        // addle is called by hand after 2 ticks, so no burst is needed, and the kill follows 4
        // ticks later, at tick 6, so the husk dies addled.
        helper.runAfterDelay(2, () -> {
            helper.assertTrue(fungus.addle(husk), "the husk is addled");
            helper.runAfterDelay(4, () -> husk.kill(helper.getLevel()));
        });
        WildsTestKit.passWhen(helper, () -> {
            // The sprout count is read on the fungus that addled the husk.
            helper.assertTrue(fungus.getSprouted() >= 1, "a new fungus sprouted from the dead husk");
            // Within 1.5 of (2, 3, 2) only the new sprout can stand, since the original is
            // anchored at (6, 3, 6); the sprout's anchor must sit exactly under the husk's roof.
            List<ZombieFungus> all = near(helper, ZombieFungus.class, new BlockPos(2, 3, 2), 1.5);
            helper.assertTrue(!all.isEmpty()
                    && all.getFirst().getAnchor().equals(helper.absolutePos(new BlockPos(2, 3, 2))),
                "on the roof right over it");
        });
    }

    /**
     * A fungus head hangs an own fungus under a roof, which spares its planter; a wild one may
     * take players. Coughing slows a player without an effect icon and comes off again.
     */
    private static void fungusHead(GameTestHelper helper) {
        Player planter = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.setBlock(new BlockPos(4, 4, 4), Blocks.STONE);
        // Used on the underside of the single stone block, the head should hang a fungus in the
        // air block below, at (4, 3, 4).
        use(helper, planter, new ItemStack(ModR12uTraps2.ZOMBIE_FUNGUS_HEAD.get(), 2),
            new BlockPos(4, 4, 4), Direction.DOWN);

        List<ZombieFungus> hung = near(helper, ZombieFungus.class, new BlockPos(4, 3, 4), 1.0);
        // Exactly one is expected; the wild fungus at (1, 1) is spawned only afterwards and lies
        // outside this box anyway.
        helper.assertValueEqual(hung.size(), 1, "the head hangs one zombie fungus under the roof");
        ZombieFungus own = hung.getFirst();
        helper.assertValueEqual(own.getAnchor(), helper.absolutePos(new BlockPos(4, 3, 4)),
            "right under the roof");
        helper.assertValueEqual(own.getOwner(), planter.getUUID(), "it belongs to the planter");
        helper.assertFalse(own.isValidPrey(planter), "an own fungus never takes its planter");

        ZombieFungus wild = fungus(helper, 1, 1);
        // The expected value follows playersOk, so in Peaceful or with the config off a wild
        // fungus must refuse the player as well.
        helper.assertValueEqual(wild.isValidPrey(planter), playersOk(helper),
            "a wild one takes a player (not in Peaceful)");

        // The cough is cleared by hand below, so the test does not depend on how long a cough of
        // 10 lasts.
        Traps2Effects.cough(planter, 10);
        // An empty effect list shows the slowing comes from an attribute modifier rather than from
        // a mob effect.
        helper.assertTrue(Traps2Effects.coughing(planter) && planter.getActiveEffects().isEmpty(),
            "coughing: a modifier, no effect icon");
        // A player's base movement speed is 0.1, so any value under 0.099 shows the cough's
        // slowing is applied.
        helper.assertTrue(
            planter.getAttributeValue(Attributes.MOVEMENT_SPEED) < 0.099,
            "slower while coughing");
        Traps2Effects.clear(planter);
        helper.assertFalse(Traps2Effects.coughing(planter), "and it comes off");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ------------------------------------------------------------------
    // The veiled stinkhorn
    // ------------------------------------------------------------------

    /**
     * The veiled stinkhorn matches the zombie: attributes, shape, category, tracking range, food,
     * health and experience. Its first loot pool is the zombie's rotten flesh pool, and its rare
     * pool drops a stinkhorn egg at the chance of the zombie's rare drop.
     */
    private static void stinkhornRung(GameTestHelper helper) {
        EntityType<VeiledStinkhorn> type = ModR12uTraps2.VEILED_STINKHORN.get();

        WildsTestKit.assertSameAttributes(helper, type, EntityType.ZOMBIE);
        WildsTestKit.assertSameShape(helper, type, EntityType.ZOMBIE);
        helper.assertValueEqual(type.getCategory(), EntityType.ZOMBIE.getCategory(),
            "the zombie's category");
        helper.assertValueEqual(type.clientTrackingRange(),
            EntityType.ZOMBIE.clientTrackingRange(), "the zombie's tracking range");

        WildsTestKit.assertSameFood(helper, ModR12uTraps2.STINKHORN_GLEBA.get(), Items.ROTTEN_FLESH);
        // The map pairs gleba with rotten flesh so the first pool can equal the zombie's; the
        // zombie's own table is read with no swaps.
        JsonArray ours = loot(helper, type,
            Map.of(ModR12uTraps2.STINKHORN_GLEBA.get(), Items.ROTTEN_FLESH)).getAsJsonArray("pools");
        JsonArray zombie = loot(helper, EntityType.ZOMBIE, Map.of()).getAsJsonArray("pools");
        // Gson compares JSON trees by content, so the whole pool, rolls and conditions included,
        // must match.
        helper.assertTrue(ours.get(0).equals(zombie.get(0)),
            "the rotten flesh pool: ours " + ours.get(0) + " vs " + zombie.get(0));
        JsonElement rare = ours.get(1).getAsJsonObject().get("conditions");
        // Our rare pool and the zombie's rare drop are both the pool at index 1; only
        // their conditions (the chance) must match.
        helper.assertTrue(rare.equals(zombie.get(1).getAsJsonObject().get("conditions")),
            "the rare drop's chance: " + rare);
        // A plain text search of pool 1 for the egg's item id, which no swap touches.
        helper.assertTrue(ours.get(1).toString().contains("primitivecraft:stinkhorn_egg"),
            "the rare drop is a stinkhorn egg");

        VeiledStinkhorn s = organism(helper, type, new BlockPos(4, 1, 4));
        helper.assertValueEqual(s.getExperienceReward(helper.getLevel(), null), 5,
            "the zombie's 5 experience");
        helper.assertValueEqual(s.getMaxHealth(), 20.0F, "the zombie's 20 health");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** A low egg cracks (TELL), then rises man-high and starts luring. */
    private static void stinkhornHatches(GameTestHelper helper) {
        VeiledStinkhorn s = organism(helper, ModR12uTraps2.VEILED_STINKHORN.get(), new BlockPos(4, 1, 4));
        // The height is taken at spawn, while it is still an egg, and compared with its standing
        // height at the end.
        float eggHeight = s.getBbHeight();
        stillPig(helper, 4.5, 7.5); // prey nearby

        AtomicLong tell = new AtomicLong(-1L);
        AtomicLong rose = new AtomicLong(-1L);
        helper.onEachTick(() -> {
            if (s.getPlantState() == RootedPlant.State.TELL && tell.get() < 0L) {
                tell.set(helper.getTick());
            }
            // rose keeps the first tick isLuring is true, taken as the moment it has risen.
            if (s.isLuring() && rose.get() < 0L) rose.set(helper.getTick());
        });
        WildsTestKit.passWhen(helper, () -> {
            // Example: an egg 0.6 high passes and one 0.62 high fails; once luring it must stand
            // over 1.9.
            helper.assertTrue(eggHeight <= 0.61F, "an egg is a low lump: " + eggHeight);
            helper.assertTrue(tell.get() >= 0L && rose.get() >= 0L, "it cracked, then rose");
            // 58 ticks is the least gap between the first TELL and the first luring tick, so the
            // crack and the rise together take close to 3 seconds.
            helper.assertTrue(rose.get() - tell.get() >= 58L,
                "a full crack and rise before it stinks");
            helper.assertTrue(s.getBbHeight() > 1.9F, "and it stands man-high: " + s.getBbHeight());
        });
    }

    /** A nearby husk is drawn to a luring stinkhorn and feeds on its gleba, hunting nothing meanwhile. */
    private static void stinkhornLures(GameTestHelper helper) {
        VeiledStinkhorn s = organism(helper, ModR12uTraps2.VEILED_STINKHORN.get(), new BlockPos(4, 1, 4));
        // Spawned with its AI and speed intact, about 5.7 blocks from the stinkhorn, so it has to
        // walk over; the arena holds no other prey.
        Husk husk = helper.spawn(EntityType.HUSK, new Vec3(8.5, 1, 8.5));

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(s.isLuring(), "it hatched and stinks");
            helper.assertTrue(s.isFeeding(husk), "the husk was drawn to it");
            helper.assertTrue(husk.distanceTo(s) < 2.4F,
                "and came to the cap: " + husk.distanceTo(s));
            // A gleba value below 100 shows the feeding has eaten into it.
            helper.assertTrue(s.getGleba() < 100, "and is eating its slime: " + s.getGleba());
            helper.assertTrue(husk.getTarget() == null, "hunting nothing meanwhile");
        });
    }

    /** Set alight once it lures, a stinkhorn collapses into a new egg that is not yet ripe. */
    private static void stinkhornResets(GameTestHelper helper) {
        VeiledStinkhorn s = organism(helper, ModR12uTraps2.VEILED_STINKHORN.get(), new BlockPos(4, 1, 4));
        stillPig(helper, 4.5, 6.5);

        AtomicLong burnt = new AtomicLong(-1L);
        helper.onEachTick(() -> {
            // Ignited only once, on the first luring tick, for 2 seconds; burnt also marks that
            // tick for the timing check.
            if (s.isLuring() && burnt.get() < 0L) {
                burnt.set(helper.getTick());
                s.igniteForSeconds(2.0F);
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(burnt.get() >= 0L, "it hatched and was set alight");
            helper.assertTrue(s.isEgg(), "it collapsed and a new egg grew");
            helper.assertFalse(s.isRipe(), "which must ripen before it hatches again");
            // The check only passes once 400 or more ticks, 20 seconds, have gone by since the
            // burning.
            helper.assertTrue(helper.getTick() - burnt.get() >= 400L,
                "after the collapse");
        });
    }

    /**
     * The stinkhorn egg plants a ripe stinkhorn owned by the planter. Its bait pulls even a
     * hunting monster, while a wild one only pulls idle ones, and it never takes its planter.
     */
    private static void stinkhornEgg(GameTestHelper helper) {
        Player planter = helper.makeMockPlayer(GameType.SURVIVAL);
        // Used on the top face of (2, 0, 2), the egg should plant its stinkhorn on (2, 1, 2).
        use(helper, planter, new ItemStack(ModR12uTraps2.STINKHORN_EGG.get()),
            new BlockPos(2, 0, 2), Direction.UP);

        List<VeiledStinkhorn> planted = near(helper, VeiledStinkhorn.class, new BlockPos(2, 1, 2), 1.0);
        helper.assertValueEqual(planted.size(), 1, "the egg plants one stinkhorn");
        VeiledStinkhorn own = planted.getFirst();
        // getOwner is checked for null first, so an ownerless stinkhorn fails the assertion
        // instead of throwing.
        helper.assertTrue(own.isRipe() && own.getOwner() != null
            && own.getOwner().equals(planter.getUUID()), "ripe and the planter's");

        // a husk already hunting a pig
        Pig pig = stillPig(helper, 7.5, 7.5);
        Husk hunting = helper.spawn(EntityType.HUSK, new Vec3(6.5, 1, 2.5));
        hunting.setNoAi(false);
        hunting.setTarget(pig);

        VeiledStinkhorn wild = organism(helper, ModR12uTraps2.VEILED_STINKHORN.get(), new BlockPos(6, 1, 6));
        // The same husk, hunting the pig, is judged by the planted and the wild stinkhorn, and the
        // two must give opposite answers.
        helper.assertTrue(own.wouldLure(hunting), "the chief's bait pulls even a hunting monster");
        helper.assertFalse(wild.wouldLure(hunting), "a wild one only pulls idle ones");
        helper.assertFalse(own.isValidPrey(planter), "and never smears its planter");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ------------------------------------------------------------------
    // The many-headed slime
    // ------------------------------------------------------------------

    /**
     * The many-headed slime matches the slime: shape, category and tracking range, and at each
     * tested size its health, speed, attack, width and experience. Its first loot pool drops the
     * slime's slime ball, from a size-1 fragment only.
     */
    private static void slimeRung(GameTestHelper helper) {
        EntityType<ManyHeadedSlime> type = ModR12uTraps2.MANY_HEADED_SLIME.get();

        WildsTestKit.assertSameShape(helper, type, EntityType.SLIME);
        helper.assertValueEqual(type.getCategory(), EntityType.SLIME.getCategory(),
            "the slime's category");
        helper.assertValueEqual(type.clientTrackingRange(), EntityType.SLIME.clientTrackingRange(),
            "the slime's tracking range");

        // compared at a few slime sizes
        for (int size : new int[] {1, 2, 4}) {
            // A fresh pair is spawned for every size and discarded at the end of the pass, so each
            // size compares new entities.
            ManyHeadedSlime ours = WildsTestKit.still(helper, type, 2, 2);
            Slime slime = WildsTestKit.still(helper, EntityType.SLIME, 6, 6);
            // In the vanilla slime, setSize sets max health to the size squared, so size 4 must
            // give 16 on both.
            ours.setSize(size, true);
            slime.setSize(size, true);
            for (Holder<Attribute> a : List.of(Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED, Attributes.ATTACK_DAMAGE)) {
                helper.assertValueEqual(ours.getAttributeValue(a), slime.getAttributeValue(a),
                    "size " + size + " " + a);
            }
            helper.assertValueEqual(ours.getBbWidth(), slime.getBbWidth(), "size " + size + " width");
            helper.assertValueEqual(ours.getExperienceReward(helper.getLevel(), null),
                slime.getExperienceReward(helper.getLevel(), null), "size " + size + " experience");
            ours.discard();
            slime.discard();
        }

        // the slime ball pool, frog rule included
        JsonObject ours = loot(helper, type, Map.of(ModR12uTraps2.SLIME_MOULD_JELLY.get(), Items.SLIME_BALL));
        JsonObject slime = loot(helper, EntityType.SLIME, Map.of());
        JsonObject a = ours.getAsJsonArray("pools").get(0).getAsJsonObject();
        JsonObject b = slime.getAsJsonArray("pools").get(0).getAsJsonObject();
        // Only the entries are compared here; the pool's condition is checked on its own below.
        helper.assertTrue(a.get("entries").equals(b.get("entries")),
            "the slime ball's drop, frog rule and all: " + a.get("entries"));
        // A vanilla slime saves its size one lower, so Size:0 in the condition text means a size-1
        // slime.
        helper.assertTrue(a.get("conditions").toString().contains("Size:0"),
            "from a size-1 fragment only");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The slime creeps to meat, eats it and leaves a slime trail behind. */
    private static void slimeCreeps(GameTestHelper helper) {
        ManyHeadedSlime slime = organism(helper, ModR12uTraps2.MANY_HEADED_SLIME.get(), new BlockPos(1, 1, 4));

        // Created at the origin and moved afterwards, because its position must be the absolute
        // form of (6.5, 1, 4.5).
        ItemEntity meat = new ItemEntity(helper.getLevel(), 0, 0, 0, new ItemStack(Items.ROTTEN_FLESH));
        Vec3 at = helper.absoluteVec(new Vec3(6.5, 1, 4.5));
        meat.setPos(at);
        // Zero velocity keeps the item on its spot, about five blocks east of the slime on the
        // same row, z 4.
        meat.setDeltaMovement(Vec3.ZERO);
        meat.setUnlimitedLifetime(); // don't despawn during the test
        helper.getLevel().addFreshEntity(meat);

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(!meat.isAlive(), "it crept to the meat and ate it (slime at "
                + slime.position() + ")");
            // Either a counted meal or a slime still digesting is accepted, so the check passes
            // whether or not digestion has finished.
            helper.assertTrue(slime.getMeals() >= 1 || slime.getPlantState() == RootedPlant.State.DIGESTING,
                "a meal");
            boolean trail = false;
            // The trail is searched only along row z 4 at y 1, the straight line from the slime to
            // the meat; the loop stops at the first trail block.
            for (int x = 0; x <= 8 && !trail; x++) {
                trail = helper.getBlockState(new BlockPos(x, 1, 4)).is(ModR12uTraps2.SLIME_TRAIL.get());
            }
            helper.assertTrue(trail, "and left its trail behind");
        });
    }

    /** Engulfment: the front heaves up first (TELL), then a silverfish is engulfed and digested. */
    private static void slimeEngulfs(GameTestHelper helper) {
        ManyHeadedSlime slime = organism(helper, ModR12uTraps2.MANY_HEADED_SLIME.get(), new BlockPos(4, 1, 4));
        // The silverfish stands on the slime's own spot and, without AI, cannot leave it.
        Silverfish silverfish = helper.spawn(EntityType.SILVERFISH, new Vec3(4.5, 1, 4.5));
        silverfish.setNoAi(true);

        AtomicLong tell = new AtomicLong(-1L);
        helper.onEachTick(() -> {
            if (slime.getPlantState() == RootedPlant.State.TELL && tell.get() < 0L) {
                tell.set(helper.getTick());
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(tell.get() >= 0L, "the front heaved up first (TELL)");
            helper.assertTrue(!silverfish.isAlive(), "the silverfish was engulfed and digested");
            helper.assertTrue(slime.getMeals() >= 1, "a meal for the slime");
        });
    }

    /**
     * A pig in the slime is slowed and stung, and walks free soon after it steps out. The slime
     * stays.
     */
    private static void slimeWades(GameTestHelper helper) {
        ManyHeadedSlime slime = organism(helper, ModR12uTraps2.MANY_HEADED_SLIME.get(), new BlockPos(4, 1, 4));
        Pig pig = stillPig(helper, 4.5, 4.5);

        AtomicLong out = new AtomicLong(-1L);
        helper.onEachTick(() -> {
            // The pig is moved out only once, on the first tick it is both slimed and hurt, so
            // both effects are shown before it steps out.
            if (out.get() < 0L && Traps2Effects.slimed(pig) && pig.getHealth() < pig.getMaxHealth()) {
                out.set(helper.getTick());
                // (0.5, 1, 0.5) lies about 5.7 blocks from the slime; teleportTo takes absolute
                // coordinates, hence absoluteVec.
                Vec3 away = helper.absoluteVec(new Vec3(0.5, 1, 0.5));
                pig.teleportTo(away.x, away.y, away.z); // step out of the slime
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(out.get() >= 0L, "a pig in it wades slowed and is stung");
            helper.assertFalse(Traps2Effects.slimed(pig), "and walks free soon after it steps out");
            helper.assertTrue(slime.isAlive(), "the slime stays");
        });
    }

    /** A slime creeps away from a light beside it and settles at least 4 blocks from it. */
    private static void slimeLight(GameTestHelper helper) {
        ManyHeadedSlime slime = organism(helper, ModR12uTraps2.MANY_HEADED_SLIME.get(), new BlockPos(4, 1, 4));
        // Glowstone one block east of the slime gives off light level 15 right beside it.
        helper.setBlock(new BlockPos(5, 1, 4), Blocks.GLOWSTONE);
        BlockPos glow = helper.absolutePos(new BlockPos(5, 1, 4));

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(slime.isAnchored(), "settled");
            // Manhattan distance from the glowstone: an anchor at (1, 1, 4) in relative terms
            // gives 4 and passes, one at (2, 1, 4) gives 3 and fails.
            helper.assertTrue(slime.getAnchor().distManhattan(glow) >= 4,
                "it crept away from the light: " + slime.getAnchor());
        });
    }

    /**
     * A size-2 slime cut up lives on in 2-4 pieces of size 1. The jelly starts a slime mould that
     * belongs to the planter and spares them, and it is a slime ball ({@code c:slime_balls}).
     */
    private static void slimeSplits(GameTestHelper helper) {
        ManyHeadedSlime slime = organism(helper, ModR12uTraps2.MANY_HEADED_SLIME.get(), new BlockPos(4, 1, 4));
        // Size 2 so that the pieces, at size 1, can be told apart; the true flag, as in the
        // vanilla slime, resets health to the new maximum.
        slime.setSize(2, true);

        helper.runAfterDelay(2, () -> {
            // Killed after 2 ticks; the pieces are counted 30 ticks after that.
            slime.kill(helper.getLevel());
            helper.runAfterDelay(30, () -> {
                // Counted within 3 blocks of the slime's spot; the dead original is left out by
                // the alive filter in near.
                List<ManyHeadedSlime> pieces = near(helper, ManyHeadedSlime.class, new BlockPos(4, 1, 4), 3.0);
                helper.assertTrue(pieces.size() >= 2 && pieces.size() <= 4,
                    "cut up, it lives on in 2-4 pieces: " + pieces.size());
                helper.assertTrue(pieces.stream().allMatch(p -> p.getSize() == 1),
                    "each half the size");

                Player planter = helper.makeMockPlayer(GameType.SURVIVAL);
                // The jelly is used on top of (1, 0, 7), away from the pieces, and is expected to
                // start exactly one mould within 0.9 of (1, 1, 7).
                use(helper, planter, new ItemStack(ModR12uTraps2.SLIME_MOULD_JELLY.get()),
                    new BlockPos(1, 0, 7), Direction.UP);
                List<ManyHeadedSlime> own = near(helper, ManyHeadedSlime.class, new BlockPos(1, 1, 7), 0.9);
                helper.assertValueEqual(own.size(), 1, "the jelly starts one slime mould");
                helper.assertTrue(own.getFirst().getOwner().equals(planter.getUUID())
                    && !own.getFirst().isValidPrey(planter), "the planter's, sparing them");

                // c:slime_balls is the common tag that mods share for slime balls.
                helper.assertTrue(new ItemStack(ModR12uTraps2.SLIME_MOULD_JELLY.get()).is(
                        TagKey.create(Registries.ITEM,
                            Identifier.fromNamespaceAndPath("c", "slime_balls"))),
                    "jelly is a slime ball (c:slime_balls)");
                WildsTestKit.clear(helper);
                helper.succeed();
            });
        });
    }

    // ------------------------------------------------------------------
    // The ring snare
    // ------------------------------------------------------------------

    /**
     * The ring snare matches the spider: attributes, shape, loot, category, tracking range,
     * experience and bite damage.
     */
    private static void snareRung(GameTestHelper helper) {
        EntityType<RingSnare> type = ModR12uTraps2.RING_SNARE.get();

        WildsTestKit.assertSameAttributes(helper, type, EntityType.SPIDER);
        WildsTestKit.assertSameShape(helper, type, EntityType.SPIDER);
        WildsTestKit.assertSameLoot(helper, type, EntityType.SPIDER, Map.of(
            ModR12uTraps2.SNARE_FELT.get(), Items.STRING,
            ModR12uTraps2.SNARE_KNOT.get(), Items.SPIDER_EYE));
        helper.assertValueEqual(type.getCategory(), EntityType.SPIDER.getCategory(),
            "the spider's category");
        helper.assertValueEqual(type.clientTrackingRange(),
            EntityType.SPIDER.clientTrackingRange(), "the spider's tracking range");

        RingSnare heart = organism(helper, type, new BlockPos(4, 1, 4));
        helper.assertValueEqual(heart.getExperienceReward(helper.getLevel(), null), 5,
            "the spider's 5 experience");
        // rungDamage is read off the heart and compared with a fixed 2.0, not with the spider
        // type.
        helper.assertValueEqual(heart.rungDamage(), 2.0F, "the spider's bite");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The ring swells first (TELL), then snaps shut round the prey's foot; the heart holds it and
     * the hyphae bite.
     */
    private static void snareSnaps(GameTestHelper helper) {
        RingSnare heart = organism(helper, ModR12uTraps2.RING_SNARE.get(), new BlockPos(4, 1, 4));
        // The ring sits three blocks east of the heart, and the husk is rooted on top of it.
        BlockPos ring = new BlockPos(7, 1, 4);
        helper.setBlock(ring, ModR12uTraps2.SNARE_RING.get());
        Husk husk = rootedHusk(helper, 7.5, 4.5);

        AtomicLong tell = new AtomicLong(-1L);
        helper.onEachTick(() -> {
            if (heart.getPlantState() == RootedPlant.State.TELL && tell.get() < 0L) {
                tell.set(helper.getTick());
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(tell.get() >= 0L, "the ring swelled first (TELL)");
            helper.assertFalse(SnareRingBlock.isOpen(helper.getBlockState(ring)),
                "then snapped shut");
            // Both the shared held state and the heart's own hold must name the husk.
            helper.assertTrue(RootedPlant.isHeld(husk) && heart.isHolding(husk),
                "round the husk's foot");
            helper.assertTrue(husk.getHealth() < husk.getMaxHealth(), "and the hyphae bit");
        });
    }

    /** A sprung ring opens again at least 599 ticks later. */
    private static void snareResets(GameTestHelper helper) {
        // The heart is spawned but not kept: the ring is sprung by hand, so only its reset is
        // timed.
        organism(helper, ModR12uTraps2.RING_SNARE.get(), new BlockPos(4, 1, 4));
        BlockPos ring = new BlockPos(7, 1, 4);
        helper.setBlock(ring, ModR12uTraps2.SNARE_RING.get());
        AtomicLong shut = new AtomicLong(-1L);

        // sprung by hand, to time the reset
        helper.runAfterDelay(1, () -> {
            // The state is read right after spring, on the same tick, and must already be shut.
            SnareRingBlock.spring(helper.getLevel(), helper.absolutePos(ring));
            shut.set(helper.getTick());
            helper.assertFalse(SnareRingBlock.isOpen(helper.getBlockState(ring)),
                "sprung, it is a shut knot");
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(shut.get() >= 0L && SnareRingBlock.isOpen(helper.getBlockState(ring)),
                "the ring opened again");
            // Example: sprung at tick 1, the ring can pass this check from tick 600 on.
            helper.assertTrue(helper.getTick() - shut.get() >= 599L, "after 30 s");
        });
    }

    /**
     * A planted snare knot grows one heart with at least three rings round it, which spares its
     * planter. Snare felt and zombie-fungus cord are both bindings.
     */
    private static void snareKnot(GameTestHelper helper) {
        Player planter = helper.makeMockPlayer(GameType.SURVIVAL);
        // The knot is used on top of (4, 0, 4), so the heart is expected at (4, 1, 4).
        use(helper, planter, new ItemStack(ModR12uTraps2.SNARE_KNOT.get()), new BlockPos(4, 0, 4), Direction.UP);

        List<RingSnare> hearts = near(helper, RingSnare.class, new BlockPos(4, 1, 4), 1.0);
        helper.assertValueEqual(hearts.size(), 1, "the knot grows one heart");
        int rings = 0;
        // Every position of the 9 by 9 layer at y 1 is scanned, x and z from 0 to 8, and each ring
        // block adds one.
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 8; z++) {
                rings += helper.getBlockState(new BlockPos(x, 1, z)).is(ModR12uTraps2.SNARE_RING.get()) ? 1 : 0;
            }
        }
        helper.assertTrue(rings >= 3, "with its first rings round it: " + rings);
        helper.assertFalse(hearts.getFirst().isValidPrey(planter), "never snaring its planter");
        // BINDINGS is the mod's own item tag; both fibre drops must be in it.
        helper.assertTrue(new ItemStack(ModR12uTraps2.SNARE_FELT.get()).is(ModTags.BINDINGS),
            "snare felt binds");
        helper.assertTrue(new ItemStack(ModR12uTraps2.ZOMBIE_FUNGUS_CORD.get()).is(ModTags.BINDINGS),
            "and so does zombie-fungus cord");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** When the heart dies, its rings wither away. */
    private static void snareWithers(GameTestHelper helper) {
        RingSnare heart = organism(helper, ModR12uTraps2.RING_SNARE.get(), new BlockPos(4, 1, 4));
        // Two rings on different sides of the heart, at (7, 1, 4) and (1, 1, 2); both must become
        // air.
        helper.setBlock(new BlockPos(7, 1, 4), ModR12uTraps2.SNARE_RING.get());
        helper.setBlock(new BlockPos(1, 1, 2), ModR12uTraps2.SNARE_RING.get());

        // Killed after 2 ticks through kill, and the rings must wither after that.
        helper.runAfterDelay(2, () -> heart.kill(helper.getLevel()));
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(!heart.isAlive(), "the heart is dead");
            helper.assertTrue(helper.getBlockState(new BlockPos(7, 1, 4)).isAir()
                && helper.getBlockState(new BlockPos(1, 1, 2)).isAir(), "and its rings withered");
        });
    }

    // ------------------------------------------------------------------

    /**
     * The shared dozing, on a ring snare that is not kept awake: with nobody near it falls
     * asleep and runs only a few full ticks over 60 ticks asleep; woken, it ticks fully again.
     */
    private static void dozes(GameTestHelper helper) {
        // Spawned with helper.spawn, not organism(), so this test sets no anchor and does not
        // force it awake, which leaves it free to fall asleep.
        RingSnare heart = helper.spawn(ModR12uTraps2.RING_SNARE.get(), new BlockPos(4, 1, 4));
        AtomicLong slept = new AtomicLong(-1L);
        // Holds the full-tick count at the moment it fell asleep, and later the number of full
        // ticks it ran while asleep.
        AtomicLong ticksAsleep = new AtomicLong();
        AtomicLong woke = new AtomicLong(-1L);
        helper.onEachTick(() -> {
            if (slept.get() < 0L && heart.isDozing()) {
                slept.set(helper.getTick());
                ticksAsleep.set(heart.getFullTicks());
            }
            // Example: getFullTicks reads 100 when dozing is first seen at tick 40; at tick 100 it
            // reads 103, so ticksAsleep becomes 3, within the limit of 5.
            if (slept.get() >= 0L && woke.get() < 0L && helper.getTick() - slept.get() >= 60L) {
                // after 60 ticks asleep: count the full ticks it ran, then wake it
                ticksAsleep.set(heart.getFullTicks() - ticksAsleep.get());
                // Forcing it awake ends the dozing; woke marks the tick the 25-tick check counts
                // from.
                heart.setForcedAwake(true);
                woke.set(helper.getTick());
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(woke.get() >= 0L, "it fell asleep and slept 3 s");
            // 60 ticks are 3 seconds, so a full tick about once a second gives 3; up to 5 is
            // accepted.
            helper.assertTrue(ticksAsleep.get() <= 5L,
                "asleep it ran about once a second, not 60 full ticks: "
                    + ticksAsleep.get());
            helper.assertTrue(!heart.isDozing() && helper.getTick() - woke.get() >= 25L,
                "woken, it ticks fully again");
        });
    }

    // ------------------------------------------------------------------
    // Placement: biome + band, no absolute Y
    // ------------------------------------------------------------------

    private static final String[] PLACED = {
        "traps2_zombie_fungus", "traps2_veiled_stinkhorn", "traps2_many_headed_slime",
        "traps2_ring_snare",
        "traps2_bat_roost", "traps2_guano_heap", "traps2_bone_pile", "traps2_ink_cap",
        "traps2_cave_pearl", "traps2_burrow_mouth", "traps2_deep_root",
    };

    /**
     * Each name in PLACED is looked up as a placed feature in the mod's namespace, encoded to JSON
     * and searched as text; getOrThrow makes a name that is not registered fail the test.
     */
    private static void placement(GameTestHelper helper) {
        Registry<PlacedFeature> placed = helper.getLevel().registryAccess()
            .lookupOrThrow(Registries.PLACED_FEATURE);
        for (String name : PLACED) {
            PlacedFeature feature = placed.getOrThrow(
                ResourceKey.create(Registries.PLACED_FEATURE, PrimitiveCraft.id(name))).value();
            // The registry-aware serialization context lets the codec write registry entries such
            // as biome filters; getOrThrow fails the test on an encoding error.
            String json = PlacedFeature.DIRECT_CODEC.encodeStart(
                helper.getLevel().registryAccess().createSerializationContext(JsonOps.INSTANCE),
                feature).getOrThrow().toString();
            // A vertical anchor in JSON names its kind as a key, so a quoted absolute key would
            // mean a fixed height.
            helper.assertFalse(json.contains("\"absolute\""),
                name + " uses no absolute Y: " + json);
            helper.assertTrue(json.contains("minecraft:biome"),
                name + " is filtered by biome: " + json);
            // Both the mod's layer placement id and the Den Warrens name must appear somewhere in
            // the text.
            helper.assertTrue(json.contains("primitivecraft:layer") && json.contains("den_warrens"),
                name + " uses the Den Warrens' own band: " + json);
        }
        helper.succeed();
    }

    /**
     * Behind the biome filter, the configured ring snare feature itself refuses to grow outside
     * the Den Warrens, even on good floor.
     */
    private static void featureRefuses(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ConfiguredFeature<?, ?> configured = level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE)
            .getOrThrow(ResourceKey.create(Registries.CONFIGURED_FEATURE,
                PrimitiveCraft.id("traps2_ring_snare")))
            .value();
        // A 9 by 9 stone floor at y 0 gives the feature good ground to grow on.
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 8; z++) {
                helper.setBlock(x, 0, z, Blocks.STONE);
            }
        }
        // The arena's biome must not carry the Den Warrens tag, or the refusal checked below would
        // show nothing about the layer.
        helper.assertFalse(level.getBiome(helper.absolutePos(new BlockPos(4, 1, 4)))
            .is(Traps2Tags.DEN_WARRENS), "the arena is no warren");
        // A fixed seed of 5 makes the feature's random choices the same on every run; the origin
        // lies two blocks above the floor.
        boolean placed = configured.place(level, level.getChunkSource().getGenerator(),
            new XoroshiroRandomSource(5L), helper.absolutePos(new BlockPos(4, 2, 4)));
        helper.assertFalse(placed, "good floor, wrong layer: nothing grows");
        // A radius of 6 around the middle covers the whole 9 by 9 floor.
        helper.assertTrue(near(helper, RingSnare.class, new BlockPos(4, 1, 4), 6.0).isEmpty(),
            "no ring snare there");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The loot table of {@code type} as JSON, with the given items swapped. */
    private static JsonObject loot(
        GameTestHelper helper, EntityType<?> type, Map<Item, Item> swap) {
        // Passes the swap map on to WildsTestKit.lootJson and returns its result as an object,
        // from which callers read the pools array.
        return WildsTestKit.lootJson(helper, type, swap).getAsJsonObject();
    }

    /**
     * Private: the class only holds static test methods and is never instantiated.
     */
    private Traps2GameTests() {}
}
