/*
 * Runs in-game tests that check the wolf spider and its spiderling against vanilla mobs and
 * against their own hunting, burrow and brood behaviour. bootstrap queues each test by name in the
 * shared TESTS collection, and registerTests hands that collection to the NeoForge game-test
 * event. bootstrap must therefore run before the event fires, or nothing is registered. Each test
 * builds its scene through GameTestHelper in structure-relative coordinates and converts them with
 * absolutePos or absoluteVec wherever a WolfSpider method takes or returns world coordinates. The
 * spider and denned helpers set up a broodless male, or one already dug into a claimed burrow, so
 * behaviour tests start from a known state.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.wild.WolfSpider;
import com.weltatix.primitivecraft.entity.wild.WolfSpiderGait;
import com.weltatix.primitivecraft.entity.wild.WolfSpiderling;
import com.weltatix.primitivecraft.registry.wild.WolfSpiderModule;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class WolfSpiderGameTests {
    /**
     * Holds every test in this class under the one group name given here. bootstrap fills this
     * shared instance and registerTests passes the same instance on.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_wolf_spider");

    /**
     * Only adds entries and registers nothing itself. Each entry pairs a test name with two
     * numbers and the method that runs it. The tests that wait through tick sequences get the
     * largest first numbers: letsGo waits 3, 2 and 405 ticks and gets 460, while the single-tick
     * checks get 20.
     */
    public static void bootstrap() {
        TESTS.add("wolf_spider_smoke", 20, 0, WolfSpiderGameTests::smoke);

        // The spider is their shared bones.
        TESTS.add("wolf_spider_is_the_spider_rung", 20, 0, WolfSpiderGameTests::isSpider);
        TESTS.add("wolf_spider_spawn_rules_are_the_spiders", 60, 0, WolfSpiderGameTests::spawnRules);
        TESTS.add("wolf_spider_bite_is_plain_damage", 20, 0, WolfSpiderGameTests::bite);

        // And the spawn table together with the burrows.
        TESTS.add("wolf_spider_spawns_in_its_biomes", 20, 0, WolfSpiderGameTests::biomes);

        // Spawning with the den.
        TESTS.add("wolf_spider_digs_a_burrow_where_it_spawns", 20, 4, WolfSpiderGameTests::digsBurrow);
        TESTS.add("wolf_spider_burrow_drops_like_a_cobweb", 20, 0, WolfSpiderGameTests::burrowBlock);

        // The hunt from the den.
        TESTS.add("wolf_spider_notices_from_its_burrow", 20, 0, WolfSpiderGameTests::notices);
        TESTS.add("wolf_spider_tells_before_it_lunges", 200, 24, WolfSpiderGameTests::tellThenLunge);
        TESTS.add("wolf_spider_drags_small_prey_home", 400, 24, WolfSpiderGameTests::dragsPrey);
        TESTS.add("wolf_spider_lets_go_when_hit_or_in_time", 460, 24, WolfSpiderGameTests::letsGo);

        // Motherhood.
        TESTS.add("wolf_spider_mother_scatters_spiderlings", 120, 24, WolfSpiderGameTests::scatter);
        TESTS.add("wolf_spider_spiderling_is_a_tiny_nipper", 20, 0, WolfSpiderGameTests::spiderlingNumbers);
        TESTS.add("wolf_spider_spiderlings_crawl_back_or_die_off", 300, 24, WolfSpiderGameTests::spiderlingsGoHome);
        TESTS.add("wolf_spider_goes_home_and_dens", 400, 24, WolfSpiderGameTests::goesHome);

        // Gait parity with the preview tools.
        TESTS.add("wolf_spider_gait_matches_preview_tools", 20, 0, WolfSpiderGameTests::gaitParity);
    }

    /**
     * Hands over the whole collection in one call. It holds only what bootstrap added beforehand.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * Builds a biome key in this mod's namespace through PrimitiveCraft.id. That way
     * ours("den_warrens") names the mod's biome, and biomes can test it beside vanilla keys such
     * as Biomes.PLAINS.
     */
    private static ResourceKey<Biome> ours(String name) {
        return ResourceKey.create(Registries.BIOME, PrimitiveCraft.id(name));
    }

    /** A male wolf spider with no brood, with its AI on or off. */
    private static WolfSpider spider(GameTestHelper helper, int x, int z, boolean ai) {
        // Spawned at y 1, the layer right above the floor at y 0; burrowBlock removes that floor
        // to show a burrow needs ground beneath it.
        WolfSpider spider = helper.spawn(WolfSpiderModule.TYPE.get(), new BlockPos(x, 1, z));
        // setNoAi takes the opposite of the flag, so ai=false freezes the spider for tests that
        // drive it by hand, such as letsGo and scatter.
        spider.setNoAi(!ai);
        // Brood and sex are set explicitly so no spiderlings start on its back and a test can
        // change either afterwards from a known starting point.
        spider.setBrood(0);
        spider.setFemale(false);
        return spider;
    }

    /**
     * A spider with its AI on, sitting dug in inside a burrow placed at
     * its feet and claimed as its home.
     */
    private static WolfSpider denned(GameTestHelper helper, int x, int z) {
        // The burrow block is placed before the spider exists, so the claimed position already
        // holds a burrow when claimBurrow and den run.
        helper.setBlock(x, 1, z, WolfSpiderModule.BURROW.get());
        WolfSpider spider = spider(helper, x, z, true);
        // claimBurrow takes an absolute position, hence absolutePos. The same conversion is used
        // wherever a test compares a position with getBurrow.
        spider.claimBurrow(helper.absolutePos(new BlockPos(x, 1, z)));
        // den runs after the claim, so the spider starts dug in rather than walking home first.
        // goesHome covers walking home separately.
        spider.den();
        return spider;
    }

    /**
     * Checks that the registrations exist: the type spawns, has a default attribute supplier,
     * reports the category held in WolfSpider.CATEGORY, and the spawn egg item produces this type.
     */
    private static void smoke(GameTestHelper helper) {
        WolfSpider wolfSpider = WildsTestKit.still(helper, WolfSpiderModule.TYPE.get(), 4, 4);
        helper.assertTrue(wolfSpider.isAlive(), "spawns");
        helper.assertTrue(DefaultAttributes.hasSupplier(WolfSpiderModule.TYPE.get()), "has attributes");
        helper.assertValueEqual(WolfSpiderModule.TYPE.get().getCategory(), WolfSpider.CATEGORY, "category");
        helper.assertTrue(
            SpawnEggItem.spawnsEntity(new ItemStack(WolfSpiderModule.SPAWN_EGG.get()), WolfSpiderModule.TYPE.get()),
            "the egg spawns it"
        );
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ── the spider is their shared bones ─────────────────────────────────

    /**
     * Ours must not differ from the vanilla spider: attributes, shape,
     * category, loot, Peaceful, tracking range, passenger seat, experience,
     * wall climbing, poison immunity, the spider's entity tags, and no
     * skeleton jockey.
     */
    private static void isSpider(GameTestHelper helper) {
        var type = WolfSpiderModule.TYPE.get();

        WildsTestKit.assertSameAttributes(helper, type, EntityType.SPIDER);
        WildsTestKit.assertSameShape(helper, type, EntityType.SPIDER);
        WildsTestKit.assertSameCategory(helper, type, EntityType.SPIDER);
        // Compares the loot against the vanilla spider's with an empty map, the same form
        // spiderlingNumbers uses for the silverfish.
        WildsTestKit.assertSameLoot(helper, type, EntityType.SPIDER, Map.of());

        helper.assertValueEqual(type.isAllowedInPeaceful(), EntityType.SPIDER.isAllowedInPeaceful(), "gone in Peaceful, like the spider");
        helper.assertValueEqual(type.clientTrackingRange(), EntityType.SPIDER.clientTrackingRange(), "tracking range vs the spider");
        // Reads the first PASSENGER attachment point (index 0) at yaw 0f for both types, so only
        // that one seat position is compared.
        helper.assertValueEqual(
            type.getDimensions().attachments().get(EntityAttachment.PASSENGER, 0, 0f),
            EntityType.SPIDER.getDimensions().attachments().get(EntityAttachment.PASSENGER, 0, 0f),
            "passenger seat vs the spider"
        );

        WolfSpider ours = WildsTestKit.still(helper, type, 2, 2);
        // A live vanilla spider is placed in a separate cell so its experience reward can be read
        // through the same call as ours, with a null player for both.
        Spider spider = WildsTestKit.still(helper, EntityType.SPIDER, 6, 6);

        // Experience, compared against a live spider.
        helper.assertValueEqual(ours.getExperienceReward(helper.getLevel(), null), spider.getExperienceReward(helper.getLevel(), null), "experience vs the spider");

        // Its behaviours: the climbing creature, immune to what a spider is immune to.
        helper.assertTrue(ours.getNavigation() instanceof WallClimberNavigation, "it climbs walls like the spider");
        // The 100-tick poison instance is only a probe; canBeAffected must refuse it for the check
        // to pass.
        helper.assertFalse(ours.canBeAffected(new MobEffectInstance(MobEffects.POISON, 100)), "immune to poison like the spider");
        helper.assertTrue(ours.typeHolder().is(EntityTypeTags.ARTHROPOD), "an arthropod (Bane of Arthropods)");
        helper.assertTrue(ours.typeHolder().is(EntityTypeTags.SENSITIVE_TO_BANE_OF_ARTHROPODS), "Bane of Arthropods works on it");
        helper.assertTrue(ours.typeHolder().is(EntityTypeTags.NO_ANGER_FROM_WIND_CHARGE), "wind charges don't anger it, like the spider");
        helper.assertTrue(ours.typeHolder().is(EntityTypeTags.DISMOUNTS_UNDERWATER), "riders dismount under water, like the spider's");

        // No skeleton jockey, over many spawn rolls.
        for (int i = 0; i < 300; i++) {
            // Each of the 300 rolls makes a fresh entity with EntityType.create, which does not
            // add it to the level. create can return null, so the roll is only checked when an
            // entity was made.
            WolfSpider fresh = type.create(helper.getLevel(), EntitySpawnReason.COMMAND);
            if (fresh != null) {
                // Places the entity inside the test area first, so getCurrentDifficultyAt reads
                // the local difficulty at a real block there. finalizeSpawn is the step that could
                // seat a rider, so the passenger check follows it.
                fresh.snapTo(helper.absoluteVec(new Vec3(4.5, 1.0, 4.5)), 0.0f, 0.0f);
                fresh.finalizeSpawn(
                    helper.getLevel(),
                    helper.getLevel().getCurrentDifficultyAt(fresh.blockPosition()),
                    EntitySpawnReason.COMMAND,
                    null
                );
                helper.assertTrue(fresh.getPassengers().isEmpty(), "no skeleton jockey on a wolf spider");
                // Discards each probe after checking it, so the 300 rolls leave nothing behind.
                fresh.discard();
            }
        }

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Spider rules. Not ours: the spider's, compared draw by draw in a
     * dark stone cell and in the open.
     */
    private static void spawnRules(GameTestHelper helper) {
        var ours = WolfSpiderModule.TYPE.get();

        // A dark cell in dark stone, the spider's own rule's situation.
        BlockPos cell = new BlockPos(4, 1, 4);
        // Fills the block x 3..5, z 3..5, y 1..3 with stone except the centre column at y 1 and 2.
        // The condition is true for every outer column at all heights but only at y 3 in the
        // centre, which leaves a two-high air pocket at (4,1,4) with a stone roof.
        for (int x = 3; x <= 5; x++) {
            for (int z = 3; z <= 5; z++) {
                for (int y = 1; y <= 3; y++) {
                    if (!(x == 4 && z == 4) || y == 3) {
                        helper.setBlock(x, y, z, Blocks.STONE);
                    }
                }
            }
        }

        // The placement table matches the spider's.
        helper.assertTrue(
            SpawnPlacements.getPlacementType(ours) == SpawnPlacements.getPlacementType(EntityType.SPIDER),
            "placement type"
        );
        // Identity comparison is enough here because placement types and heightmap types are
        // shared constants, not fresh objects.
        helper.assertTrue(
            SpawnPlacements.getHeightmapType(ours) == SpawnPlacements.getHeightmapType(EntityType.SPIDER),
            "spawn heightmap"
        );

        // The draws run in a sequence step 20 ticks after the stone was placed rather than in the
        // same tick. thenSucceed ends the test only after that step has run without a failed
        // assertion.
        helper.startSequence().thenExecuteAfter(20, () -> {
            // Two positions are tested: the dark cell, and (1,1,1), which lies outside the stone
            // block at x 3..5 and so stands in the open.
            for (BlockPos rel : List.of(cell, new BlockPos(1, 1, 1))) {
                BlockPos pos = helper.absolutePos(rel);
                int spawned = 0;
                for (int seed = 0; seed < 64; seed++) {
                    // Each type gets its own new XoroshiroRandomSource with the same seed for each
                    // draw. Any random roll inside the two rules therefore sees the same sequence,
                    // so the results can be compared draw by draw over seeds 0 to 63.
                    boolean oursSpawns = SpawnPlacements.checkSpawnRules(ours, helper.getLevel(), EntitySpawnReason.NATURAL, pos, new XoroshiroRandomSource(seed));
                    boolean spiderSpawns = SpawnPlacements.checkSpawnRules(
                        EntityType.SPIDER, helper.getLevel(), EntitySpawnReason.NATURAL, pos, new XoroshiroRandomSource(seed)
                    );
                    helper.assertValueEqual(oursSpawns, spiderSpawns, "spawn rule vs the spider at " + rel + " (draw " + seed + ")");
                    // Only our successes are counted. Every draw has already been asserted equal
                    // to the spider's, so this count is the spider's as well.
                    spawned += oursSpawns ? 1 : 0;
                }
                // Only the cell must produce at least one spawn, and only off Peaceful, where the
                // vanilla monster rule refuses every draw. The open position only has to agree
                // with the spider draw for draw.
                if (rel.equals(cell) && helper.getLevel().getDifficulty() != Difficulty.PEACEFUL) {
                    helper.assertTrue(spawned > 0, "it should spawn in a dark stone cell like the spider");
                }
            }
        }).thenSucceed();
    }

    /**
     * The bite is the spider's: the same damage, and nothing sticks.
     */
    private static void bite(GameTestHelper helper) {
        WolfSpider ours = WildsTestKit.still(helper, WolfSpiderModule.TYPE.get(), 1, 2);
        Spider spider = WildsTestKit.still(helper, EntityType.SPIDER, 1, 6);

        // Two pigs at matching offsets give a control: the vanilla spider's hit on control sets
        // the health that the wolf spider's hit on bitten must reach.
        Pig bitten = WildsTestKit.still(helper, EntityType.PIG, 3, 2);
        Pig control = WildsTestKit.still(helper, EntityType.PIG, 3, 6);

        ours.doHurtTarget(helper.getLevel(), bitten);
        spider.doHurtTarget(helper.getLevel(), control);
        // Health is compared with health rather than a fixed number, so the check follows whatever
        // damage the vanilla spider does.
        helper.assertValueEqual(bitten.getHealth(), control.getHealth(), "a wolf spider bite does the spider's damage");
        // Rules out the case where neither hit did anything, which would also leave the two
        // healths equal.
        helper.assertTrue(bitten.getHealth() < bitten.getMaxHealth(), "the bite hurts");

        // Nothing sticks: no effect, no status icon.
        helper.assertTrue(bitten.getActiveEffects().isEmpty(), "no venom effect, no status icon");

        // A pig is too big to be dragged anywhere.
        helper.assertFalse(WolfSpider.isHeldBySpider(bitten), "a pig is too big to be dragged off");

        // Prey already held by one spider is not taken by another's bite.
        WolfSpider holder = WildsTestKit.still(helper, WolfSpiderModule.TYPE.get(), 6, 4);
        Chicken chicken = WildsTestKit.still(helper, EntityType.CHICKEN, 7, 4);
        // holder grabs the chicken directly, so it is already held before ours bites it on the
        // next line.
        holder.grab(chicken);
        ours.doHurtTarget(helper.getLevel(), chicken);
        // Both halves must hold: the chicken survives the second bite, and ours ends with nothing
        // dragged.
        helper.assertTrue(chicken.isAlive() && ours.getDragged() == null, "a second spider's bite doesn't take prey that is already held");
        helper.assertTrue(holder.getDragged() == chicken, "the first spider still holds it");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ── and the spawn table ──────────────────────────────────────────────

    /**
     * Where wolf spiders spawn and where they don't; ancestral depths is
     * not theirs.
     */
    private static void biomes(GameTestHelper helper) {
        var type = WolfSpiderModule.TYPE.get();
        // Each spawnsIn call names a biome key, the MONSTER category and the type. MONSTER matches
        // the category isSpider requires to equal the vanilla spider's.
        helper.assertTrue(WildsTestKit.spawnsIn(helper, ours("den_warrens"), MobCategory.MONSTER, type), "wolf spiders hunt the Den Warrens floors");
        helper.assertTrue(WildsTestKit.spawnsIn(helper, ours("mammoth_steppe"), MobCategory.MONSTER, type), "and the steppe at night");
        helper.assertTrue(WildsTestKit.spawnsIn(helper, ours("lichen_tundra"), MobCategory.MONSTER, type), "and the tundra at night");
        helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.PLAINS, MobCategory.MONSTER, type), "vanilla plains (steppe) too");
        helper.assertFalse(WildsTestKit.spawnsIn(helper, Biomes.DESERT, MobCategory.MONSTER, type), "not in deserts");
        helper.assertFalse(WildsTestKit.spawnsIn(helper, ours("ancestral_depths"), MobCategory.MONSTER, type), "Layer 3 is not theirs");
        // Identity comparison with the shared ON_GROUND constant.
        helper.assertTrue(SpawnPlacements.getPlacementType(type) == SpawnPlacementTypes.ON_GROUND, "spawns on the ground");
        helper.succeed();
    }

    // ── spawning with the den ────────────────────────────────────────────

    /**
     * A wolf spider spawning naturally digs its burrow where it stands,
     * unless another burrow is nearby, it was summoned, or mobGriefing is off.
     */
    private static void digsBurrow(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Block burrow = WolfSpiderModule.BURROW.get();

        // A natural spawn digs a burrow where it stands and claims it.
        WolfSpider first = helper.spawn(WolfSpiderModule.TYPE.get(), new Vec3(2.5, 1.0, 2.5), EntitySpawnReason.NATURAL);
        helper.assertBlockPresent(burrow, new BlockPos(2, 1, 2));
        // getBurrow returns an absolute position, so the expected block is converted with
        // absolutePos.
        helper.assertValueEqual(first.getBurrow(), helper.absolutePos(new BlockPos(2, 1, 2)), "the spawned spider calls it home");

        // Another right beside it digs nothing and claims nothing.
        WolfSpider second = helper.spawn(WolfSpiderModule.TYPE.get(), new Vec3(2.5, 1.0, 4.5), EntitySpawnReason.NATURAL);
        // (2,1,4) is two blocks from the first burrow. That is close enough that the second spider
        // digs nothing and claims nothing.
        helper.assertBlockNotPresent(burrow, new BlockPos(2, 1, 4));
        helper.assertTrue(second.getBurrow() == null, "no second burrow right beside the first");

        // A summoned spider digs no burrow at all.
        WolfSpider summoned = helper.spawn(WolfSpiderModule.TYPE.get(), new Vec3(6.5, 1.0, 2.5), EntitySpawnReason.COMMAND);
        // Same NATURAL-free setup but with the COMMAND reason, which is expected to leave both the
        // block and the claim empty.
        helper.assertBlockNotPresent(burrow, new BlockPos(6, 1, 2));
        helper.assertTrue(summoned.getBurrow() == null, "summoned: no burrow yet");

        // With mobGriefing off nothing is dug; the rule is restored afterwards.
        boolean griefing = level.getGameRules().get(GameRules.MOB_GRIEFING);
        level.getGameRules().set(GameRules.MOB_GRIEFING, false, level.getServer());
        WolfSpider polite;
        try {
            polite = helper.spawn(WolfSpiderModule.TYPE.get(), new Vec3(6.5, 1.0, 6.5), EntitySpawnReason.NATURAL);
        } finally {
            // Runs whether or not the spawn succeeded, restoring the rule before any assertion
            // below can fail the test.
            level.getGameRules().set(GameRules.MOB_GRIEFING, griefing, level.getServer());
        }
        helper.assertBlockNotPresent(burrow, new BlockPos(6, 1, 6));
        helper.assertTrue(polite.getBurrow() == null, "mobGriefing off: no burrow dug");

        // A spider spawning near an existing burrow takes it and digs none
        // of its own.
        helper.setBlock(4, 1, 7, burrow);
        // The lodger spawns at (7,1,4), three blocks along each axis from the placed burrow at
        // (4,1,7), about 4.2 blocks away. It must claim that burrow instead of digging at its own
        // feet.
        WolfSpider lodger = helper.spawn(WolfSpiderModule.TYPE.get(), new Vec3(7.5, 1.0, 4.5), EntitySpawnReason.NATURAL);
        helper.assertValueEqual(lodger.getBurrow(), helper.absolutePos(new BlockPos(4, 1, 7)), "it takes the empty burrow nearby");
        helper.assertBlockNotPresent(burrow, new BlockPos(7, 1, 4));

        // With its burrow gone, the dig cooldown still keeps the first
        // spider from digging a new one.
        helper.setBlock(2, 1, 2, Blocks.AIR);
        // 6000 ticks is 5 minutes at 20 ticks per second, matching the message below. The value
        // still reads the full 6000 because this whole method runs within one tick, so no cooldown
        // has ticked down since first was spawned.
        helper.assertValueEqual(first.getDigCooldown(), 6000, "the dig cooldown starts when it digs");
        // (2,1,2) was just emptied, so canDigAt-style checks alone would allow a dig there.
        // settleAt must still return false and leave the block empty while the cooldown runs.
        helper.assertFalse(first.settleAt(level, helper.absolutePos(new BlockPos(2, 1, 2)), true), "no second burrow within 5 minutes");
        helper.assertBlockNotPresent(burrow, new BlockPos(2, 1, 2));

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Turns a block's loot table into JSON so two tables can be compared as data trees. The swap
     * map rewrites quoted strings, so a table that names its own block can match one that names
     * another.
     */
    private static JsonElement blockLoot(GameTestHelper helper, Block block, Map<String, String> swap) {
        // orElseThrow fails the test if the block has no loot table key at all.
        ResourceKey<LootTable> key = block.getLootTable().orElseThrow();
        LootTable table = helper.getLevel().getServer().reloadableRegistries().getLootTable(key);
        // Encodes through the level's registry-aware serialization context, so references inside
        // the table are written out as ids that can be compared.
        JsonElement json = LootTable.DIRECT_CODEC
            .encodeStart(helper.getLevel().registryAccess().createSerializationContext(JsonOps.INSTANCE), table)
            .getOrThrow();
        // random_sequence is set per table, so it would differ between the two blocks even when
        // their drops match.
        json.getAsJsonObject().remove("random_sequence");
        String text = json.toString();
        for (Map.Entry<String, String> e : swap.entrySet()) {
            // Only whole quoted values are replaced: "primitivecraft:wolf_spider_burrow" becomes
            // "minecraft:cobweb", but a longer string that merely contains the id is left
            // untouched.
            text = text.replace("\"" + e.getKey() + "\"", "\"" + e.getValue() + "\"");
        }
        // Parsed back so equals compares JSON trees rather than raw text.
        return JsonParser.parseString(text);
    }

    /**
     * The burrow drops what a cobweb drops, has no collision, and needs a
     * floor under it.
     */
    private static void burrowBlock(GameTestHelper helper) {
        // The burrow's own id is swapped for the cobweb's, so self-references do not break the
        // equality.
        var ours = blockLoot(helper, WolfSpiderModule.BURROW.get(), Map.of("primitivecraft:wolf_spider_burrow", "minecraft:cobweb"));
        var cobweb = blockLoot(helper, Blocks.COBWEB, Map.of());
        helper.assertTrue(ours.equals(cobweb), "the burrow drops what a cobweb drops:\n  ours   " + ours + "\n  cobweb " + cobweb);

        // Open collision, like a cobweb.
        helper.setBlock(4, 1, 4, WolfSpiderModule.BURROW.get());
        // Reads the collision shape of the default state at the placed burrow. An empty shape
        // means entities pass through it.
        helper.assertTrue(
            WolfSpiderModule.BURROW.get().defaultBlockState()
                .getCollisionShape(helper.getLevel(), helper.absolutePos(new BlockPos(4, 1, 4))).isEmpty(),
            "no collision, like a cobweb"
        );

        // Take the floor away and the burrow goes with it; none can be dug
        // over the hole.
        helper.setBlock(4, 0, 4, Blocks.AIR);
        // The burrow must already be gone in the same tick as the setBlock that removed its floor.
        // No wait or sequence is used.
        helper.assertBlockNotPresent(WolfSpiderModule.BURROW.get(), new BlockPos(4, 1, 4));
        // canDigAt takes an absolute position. (4,1,4) now has air under it.
        helper.assertFalse(WolfSpider.canDigAt(helper.getLevel(), helper.absolutePos(new BlockPos(4, 1, 4))), "no burrow over a hole");
        // (2,1,2) still has its floor at y 0, so the same check must succeed there.
        helper.assertTrue(WolfSpider.canDigAt(helper.getLevel(), helper.absolutePos(new BlockPos(2, 1, 2))), "a burrow fits on the stone floor");

        helper.succeed();
    }

    // ── the hunt from the den ────────────────────────────────────────────

    /**
     * What the spider notices from its burrow: players within 5 blocks
     * unless sneaking beyond 2.5 or in creative, small prey within 5, and
     * nothing through a wall.
     */
    private static void notices(GameTestHelper helper) {
        // The spider stands at (4,1,1), and every position below varies only in z. Measured from z
        // 1.5, the walker sits 3.9 blocks away at "four", 2.1 at "two" and 5.9 at "six", which
        // match the messages. No burrow is placed or claimed, so noticesFromBurrow is exercised as
        // a direct check.
        WolfSpider spider = WildsTestKit.still(helper, WolfSpiderModule.TYPE.get(), 4, 1);
        Player walker = helper.makeMockPlayer(GameType.SURVIVAL);

        Vec3 four = helper.absoluteVec(new Vec3(4.5, 1.0, 5.4));
        walker.snapTo(four.x, four.y, four.z, 0.0f, 0.0f);
        helper.assertTrue(spider.noticesFromBurrow(walker), "a player walking up within 5 blocks is lunged at");

        // The shift key is how a mock player sneaks. At 3.9 blocks, sneaking must make the spider
        // miss it.
        walker.setShiftKeyDown(true);
        helper.assertFalse(spider.noticesFromBurrow(walker), "a sneaking player 4 blocks off slips past");
        Vec3 two = helper.absoluteVec(new Vec3(4.5, 1.0, 3.6));
        walker.snapTo(two.x, two.y, two.z, 0.0f, 0.0f);
        // At 2.1 blocks, inside the 2.5-block limit, sneaking no longer hides the player.
        helper.assertTrue(spider.noticesFromBurrow(walker), "but not within 2.5 blocks");

        // Sneaking is switched off again so the "six" check tests distance alone.
        walker.setShiftKeyDown(false);
        Vec3 six = helper.absoluteVec(new Vec3(4.5, 1.0, 7.4));
        walker.snapTo(six.x, six.y, six.z, 0.0f, 0.0f);
        helper.assertFalse(spider.noticesFromBurrow(walker), "6 blocks off is out of reach: go round");

        // Creative players sail past; small prey is noticed within 5.
        Player creative = helper.makeMockPlayer(GameType.CREATIVE);
        // Placed at the 2.1-block spot where even sneaking fails, so only game mode can explain a
        // miss.
        creative.snapTo(two.x, two.y, two.z, 0.0f, 0.0f);
        helper.assertFalse(spider.noticesFromBurrow(creative), "never creative players");

        Rabbit rabbit = WildsTestKit.still(helper, EntityType.RABBIT, 4, 5);
        // The rabbit sits about 4 blocks away and the pig about 2.8. Both are within 5, so the pig
        // is refused for what it is, not for how far away it is.
        Pig pig = WildsTestKit.still(helper, EntityType.PIG, 2, 3);
        helper.assertTrue(spider.noticesFromBurrow(rabbit), "small prey within 5 blocks");
        helper.assertFalse(spider.noticesFromBurrow(pig), "a pig is not its prey");

        // Not through a wall.
        for (int x = 0; x <= 8; x++) {
            // A two-high stone wall along z 3 from x 0 to 8 stands between the spider at z 1 and
            // the rabbit at z 5.
            helper.setBlock(x, 1, 3, Blocks.STONE);
            helper.setBlock(x, 2, 3, Blocks.STONE);
        }
        helper.assertFalse(spider.noticesFromBurrow(rabbit), "not through a wall");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The tell: no lunge without warning, and the wind-up is long enough
     * to step out of the spring.
     */
    private static void tellThenLunge(GameTestHelper helper) {
        // A denned spider with its AI on at (4,1,1). The rabbit starts at z 8, 7 blocks off and
        // outside the 5-block reach.
        WolfSpider spider = denned(helper, 4, 1);
        Rabbit rabbit = WildsTestKit.still(helper, EntityType.RABBIT, 4, 8);
        double startZ = spider.getZ();

        // Single-element arrays let the tick lambda update these values, because locals captured
        // by a lambda must be effectively final. A value of -1 means the event has not been seen
        // yet.
        int[] tick = { 0 };
        int[] tellAt = { -1 };
        int[] lungeAt = { -1 };
        helper.onEachTick(() -> {
            // Counts ticks since onEachTick started. The first 40 must pass with the spider still
            // denned and not telling.
            tick[0]++;
            if (tick[0] < 40) {
                helper.assertTrue(spider.isDenned() && !spider.isTelling(), "7 blocks off: it stays put in its burrow, no tell");
            } else if (tick[0] == 40) {
                // At tick 40 the rabbit is moved to z 5.5, 4 blocks from the burrow centre at z
                // 1.5 and inside the 5-block reach.
                Vec3 near = helper.absoluteVec(new Vec3(4.5, 1.0, 5.5));
                rabbit.snapTo(near.x, near.y, near.z, 0.0f, 0.0f);
            }
            // Records only the first tick on which the tell is seen.
            if (spider.isTelling() && tellAt[0] < 0) {
                tellAt[0] = tick[0];
            }
            // Leaving the den after tick 40 counts as the lunge. Before tick 40, the first branch
            // already fails the test if the spider is not denned.
            if (tick[0] > 40 && !spider.isDenned() && lungeAt[0] < 0) {
                lungeAt[0] = tick[0];
            }
        });

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(lungeAt[0] > 0, "it should lunge once the rabbit is within 5 blocks");
            helper.assertTrue(tellAt[0] > 0 && tellAt[0] < lungeAt[0], "the tell comes first (tell " + tellAt[0] + ", lunge " + lungeAt[0] + ")");
            // Accepts a gap of 13 ticks or more while the message says 14. That allows one tick of
            // slack between the ticks on which telling and leaving the den happen to be sampled.
            helper.assertTrue(lungeAt[0] - tellAt[0] >= 13, "the wind-up lasts 14 ticks (was " + (lungeAt[0] - tellAt[0]) + ")");
            // The rabbit lies in the +z direction, so a spring toward it must carry the spider
            // more than a block past its starting z.
            helper.assertTrue(spider.getZ() > startZ + 1.0, "it springs out toward the rabbit");
        });
    }

    /**
     * The full hunt: lunge, catch, then drag the prey back to the burrow
     * mouth and finish it there.
     */
    private static void dragsPrey(GameTestHelper helper) {
        WolfSpider spider = denned(helper, 4, 1);
        // home is the centre of the burrow block at (4,1,1), which denned placed on the line
        // above.
        Vec3 home = helper.absoluteVec(new Vec3(4.5, 1.0, 1.5));
        // The rabbit starts at z 5, about 3.5 blocks from home and inside the reach, so the hunt
        // can begin without moving it.
        Rabbit rabbit = WildsTestKit.still(helper, EntityType.RABBIT, 4, 5);

        boolean[] held = { false };
        Vec3[] last = { rabbit.position() };
        helper.onEachTick(() -> {
            // The |= latches the value: once the rabbit is held on any tick, held stays true after
            // release or death.
            held[0] |= WolfSpider.isHeldBySpider(rabbit);
            // The position is only updated while the rabbit lives, so last ends up as where it
            // died.
            if (rabbit.isAlive()) {
                last[0] = rabbit.position();
            }
        });

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(held[0], "the rabbit should be taken in its fangs");
            // On failure, report where everyone is.
            helper.assertFalse(
                rabbit.isAlive(),
                String.format(
                    "and finished at the burrow (rabbit %.1f hp; spider %.2f, %.2f from home, dragging %s for %d ticks, denned %s, target %s)",
                    rabbit.getHealth(), spider.getX() - home.x, spider.getZ() - home.z,
                    spider.isDragging(), spider.getDragTicks(), spider.isDenned(), spider.getTarget()
                )
            );
            // Horizontal distance only; height is ignored. For example, a death point at (5.5,
            // 2.5) against home (4.5, 1.5) gives about 1.41, which passes the 1.8 limit.
            double d = Math.sqrt(Math.pow(last[0].x - home.x, 2) + Math.pow(last[0].z - home.z, 2));
            helper.assertTrue(d < 1.8, "the rabbit dies at the burrow mouth (" + d + " blocks away)");
            helper.assertTrue(rabbit.getActiveEffects().isEmpty(), "no status effects");
        });
    }

    /**
     * While held the rabbit stands still — by a zeroed speed attribute,
     * which leaves no effect and no icon. Being hurt or set on fire opens
     * the jaws, and the hold runs out in time.
     */
    private static void letsGo(GameTestHelper helper) {
        // AI is off, so the spider neither hunts nor bites on its own. Every grab below is driven
        // by hand.
        WolfSpider spider = spider(helper, 2, 4, false);
        Rabbit rabbit = WildsTestKit.still(helper, EntityType.RABBIT, 4, 4);
        // The pig is only there to be the source of the mobAttack damage that hurts the spider.
        Pig ally = WildsTestKit.still(helper, EntityType.PIG, 7, 7);

        // The base speed is read before the grab, so the release can be checked against it
        // exactly.
        double base = rabbit.getAttributeBaseValue(Attributes.MOVEMENT_SPEED);
        spider.grab(rabbit);
        helper.assertTrue(WolfSpider.isHeldBySpider(rabbit), "held in its fangs");
        // The value must be exactly 0.0, and the next line requires that no effect was used to get
        // it.
        helper.assertValueEqual(rabbit.getAttributeValue(Attributes.MOVEMENT_SPEED), 0.0, "its legs stop");
        helper.assertTrue(rabbit.getActiveEffects().isEmpty(), "no status effect, no icon");

        helper.startSequence()
            // The held mob follows the fangs.
            .thenExecuteAfter(3, () -> {
                // Three ticks let the hold bring the rabbit to the jaws; it started two blocks
                // from the spider.
                helper.assertTrue(rabbit.distanceTo(spider) < 1.5, "carried at the jaws");
                // Any hurt opens the jaws.
                spider.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(ally), 1.0f);
                // The hurt comes through hurtServer with a mob source, and the release must have
                // happened by the time that call returns.
                helper.assertFalse(WolfSpider.isHeldBySpider(rabbit), "hit it and it lets go");
                helper.assertTrue(spider.getDragged() == null, "nothing in its fangs");
                // The exact base value must come back, so nothing of the zeroing may linger after
                // release.
                helper.assertValueEqual(rabbit.getAttributeValue(Attributes.MOVEMENT_SPEED), base, "the rabbit can run again");

                // Light it afire and the jaws open too.
                spider.grab(rabbit);
                // Burning for 2 seconds, and checked 2 ticks later. The release has to come well
                // before the fire would end on its own.
                spider.igniteForSeconds(2);
            })
            .thenExecuteAfter(2, () -> {
                helper.assertFalse(WolfSpider.isHeldBySpider(rabbit), "set alight, it lets go");
                // Fire is cleared before the third grab, so burning cannot end this hold early and
                // only the timeout is left to release it.
                spider.clearFire();
                spider.grab(rabbit);
            })
            // The hold times out.
            .thenExecuteAfter(405, () -> {
                // This runs 405 ticks after the last grab. By then the hold must have ended on its
                // own, with no hit and no fire.
                helper.assertFalse(WolfSpider.isHeldBySpider(rabbit), "time runs out: it lets go");
                WildsTestKit.clear(helper);
            })
            .thenSucceed();
    }

    // ── motherhood ───────────────────────────────────────────────────────

    /**
     * A mother with spiderlings who is hit lets all go, and they come for
     * the thing that hit her.
     */
    private static void scatter(GameTestHelper helper) {
        // AI is off so the mother cannot fight back or move while the tests count her spiderlings.
        WolfSpider mother = spider(helper, 2, 4, false);
        // spider() set her male, so setBrood alone must make her female for the assertion on the
        // next line to pass.
        mother.setBrood(5);
        helper.assertTrue(mother.isFemale(), "a mother carrying spiderlings");

        Pig attacker = WildsTestKit.still(helper, EntityType.PIG, 5, 4);
        // The damage uses a mobAttack source naming the pig, which is how the spiderlings learn
        // whom to target.
        mother.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(attacker), 1.0f);

        // Counts every spiderling within the padded test bounds. The mother's five must all appear
        // in this same tick.
        var lings = helper.getLevel().getEntities(WolfSpiderModule.SPIDERLING.get(), helper.getBoundsWithPadding(), e -> true);
        helper.assertValueEqual(lings.size(), 5, "her five spiderlings pour off her back");
        helper.assertValueEqual(mother.getBrood(), 0, "her back is empty");
        for (WolfSpiderling ling : lings) {
            helper.assertTrue(ling.getTarget() == attacker, "each goes for the attacker");
            helper.assertTrue(ling.getMother() == mother, "and knows its mother");
        }

        // Release is once: a second hit scatters no more.
        mother.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(attacker), 1.0f);
        // The count is taken again after the second hit and must still be exactly 5.
        helper.assertValueEqual(
            helper.getLevel().getEntities(WolfSpiderModule.SPIDERLING.get(), helper.getBoundsWithPadding(), e -> true).size(),
            5,
            "a second hit sends no more"
        );

        // The pig's health is the only sign the spiderlings reached it and bit.
        WildsTestKit.passWhen(helper, () -> helper.assertTrue(attacker.getHealth() < attacker.getMaxHealth(), "the spiderlings nip the attacker"));
    }

    /**
     * The spiderling's numbers are the silverfish's, except 1 health (the
     * smallest slime's) and no experience.
     */
    private static void spiderlingNumbers(GameTestHelper helper) {
        var type = WolfSpiderModule.SPIDERLING.get();

        // Attributes read off the built suppliers.
        AttributeSupplier ours = DefaultAttributes.getSupplier(type);
        AttributeSupplier silverfish = DefaultAttributes.getSupplier(EntityType.SILVERFISH);
        helper.assertValueEqual(
            ours.getBaseValue(Attributes.ATTACK_DAMAGE), silverfish.getBaseValue(Attributes.ATTACK_DAMAGE), "the silverfish's bite"
        );
        helper.assertValueEqual(
            ours.getBaseValue(Attributes.MOVEMENT_SPEED), silverfish.getBaseValue(Attributes.MOVEMENT_SPEED), "the silverfish's speed"
        );
        helper.assertValueEqual(ours.getBaseValue(Attributes.FOLLOW_RANGE), silverfish.getBaseValue(Attributes.FOLLOW_RANGE), "follow range");
        // Max health matches a size-1 slime.
        Slime slime = WildsTestKit.still(helper, EntityType.SLIME, 7, 7);
        // setSize(1, true) also resets health, so getMaxHealth reads the size-1 value of 1.
        slime.setSize(1, true);
        // getBaseValue returns a double, so the float max health is cast to compare like with
        // like.
        helper.assertValueEqual(ours.getBaseValue(Attributes.MAX_HEALTH), (double)slime.getMaxHealth(), "1 health, the smallest slime's");
        WildsTestKit.assertSameShape(helper, type, EntityType.SILVERFISH);
        WildsTestKit.assertSameCategory(helper, type, EntityType.SILVERFISH);
        WildsTestKit.assertSameLoot(helper, type, EntityType.SILVERFISH, Map.of());
        helper.assertValueEqual(type.isAllowedInPeaceful(), EntityType.SILVERFISH.isAllowedInPeaceful(), "gone in Peaceful, like the silverfish");
        helper.assertValueEqual(type.clientTrackingRange(), EntityType.SILVERFISH.clientTrackingRange(), "tracking range vs the silverfish");

        WolfSpiderling ling = WildsTestKit.still(helper, type, 1, 2);
        Silverfish fish = WildsTestKit.still(helper, EntityType.SILVERFISH, 1, 6);
        // A flat 0, not a comparison with the silverfish.
        helper.assertValueEqual(ling.getExperienceReward(helper.getLevel(), null), 0, "no experience: it is the mother's brood");
        helper.assertTrue(ling.typeHolder().is(EntityTypeTags.ARTHROPOD), "an arthropod");

        // The nip does the silverfish's damage.
        Pig nipped = WildsTestKit.still(helper, EntityType.PIG, 3, 2);
        Pig control = WildsTestKit.still(helper, EntityType.PIG, 3, 6);
        // The same control pattern as bite: the silverfish's hit on control sets the health the
        // nip must reach.
        ling.doHurtTarget(helper.getLevel(), nipped);
        fish.doHurtTarget(helper.getLevel(), control);
        helper.assertValueEqual(nipped.getHealth(), control.getHealth(), "a nip does the silverfish's damage");
        helper.assertTrue(nipped.getHealth() < nipped.getMaxHealth(), "the nip hurts");

        // One player hit finishes it.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A 1.0 hit matches the 1 max health asserted above, so a single player hit must kill it.
        ling.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 1.0f);
        helper.assertFalse(ling.isAlive(), "one hit kills it");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * When its life runs out, a spiderling with a mother crawls back onto
     * her back; without one it dies off.
     */
    private static void spiderlingsGoHome(GameTestHelper helper) {
        // AI is off so the mother stays put. She is made female but keeps brood 0, so a brood of 1
        // later can only come from the returning spiderling.
        WolfSpider mother = spider(helper, 2, 4, false);
        mother.setFemale(true);

        WolfSpiderling homing = helper.spawn(WolfSpiderModule.SPIDERLING.get(), new BlockPos(5, 1, 4));
        homing.setMother(mother);
        // Both spiderlings get the same life value, so they run out together and only having a
        // mother decides the outcome.
        homing.setLife(398);
        WolfSpiderling orphan = helper.spawn(WolfSpiderModule.SPIDERLING.get(), new BlockPos(7, 1, 8));
        orphan.setLife(398);

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(orphan.isRemoved(), "with no mother it dies off when its time is up");
            helper.assertTrue(homing.isRemoved(), "the other crawls back onto its mother");
            // Brood goes from 0 to exactly 1: the one homing spiderling climbs on, and the orphan
            // adds nothing.
            helper.assertValueEqual(mother.getBrood(), 1, "back on her back");
        });
    }

    /**
     * A calm spider away from its claimed burrow walks back to it and
     * dens there.
     */
    private static void goesHome(GameTestHelper helper) {
        // The burrow at (5,1,6) is 3 blocks along x and 4 along z from the spider at (2,1,2), a
        // 5-block walk in a straight line.
        helper.setBlock(5, 1, 6, WolfSpiderModule.BURROW.get());
        WolfSpider spider = spider(helper, 2, 2, true);
        // Claimed but not denned, and with AI on, so the spider must walk the distance itself.
        spider.claimBurrow(helper.absolutePos(new BlockPos(5, 1, 6)));

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(spider.isDenned(), "calm, it walks back to its burrow and settles in");
            // Must stand in the exact burrow block, not merely close to it.
            helper.assertTrue(spider.blockPosition().equals(helper.absolutePos(new BlockPos(5, 1, 6))), "at the mouth");
        });
    }

    // ── gait parity ──────────────────────────────────────────────────────

    private static float angleDiff(float a, float b) {
        // Wraps the difference into the range -pi..pi through atan2 of its sine and cosine, so
        // angles a full turn apart compare as equal. For example, a=3.1 and b=-3.1 give about
        // 0.083 rather than 6.2.
        return (float) Math.abs(Math.atan2(Math.sin(a - b), Math.cos(a - b)));
    }

    /**
     * The shared InsectGait rig against the preview tools' reference rows:
     * every leg's four angles must match within a small tolerance.
     */
    private static void gaitParity(GameTestHelper helper) {
        // rot and out are scratch buffers reused across every row and leg. rot receives what
        // InsectGait.rotation writes, and out receives the four angles legPose writes for one leg.
        var spec = WolfSpiderGait.SPEC;
        float[] rot = new float[9];
        float[] out = new float[4];

        // Row layout: columns 0 to 2 go to legPose, 3 and 5 to rotation, 4 is added to each leg's
        // parent Y, and 6 above 0.5 enables the manual pair in 7 and 8. From column 9 on come four
        // expected angles per leg, in leg order.
        for (float[] row : WolfSpiderGait.REFERENCE) {
            // A flag at 0.5 or below passes null, so legPose gets no manual values for that row.
            float[] manual = row[6] > 0.5f ? new float[]{ row[7], row[8] } : null;
            // The rotation is built once per row and shared by all legs in that row.
            InsectGait.rotation(row[3], row[5], 0.0f, rot);
            for (int i = 0; i < spec.legs().length; i++) {
                InsectGait.Leg leg = spec.legs()[i];
                spec.legPose(leg, row[0], row[1], row[2], rot,
                    leg.parentX(), leg.parentY() + row[4], leg.parentZ(), manual, out);
                for (int k = 0; k < 4; k++) {
                    // The column is 9 + 4·i + k. For example, leg 2, angle 1 reads column 18.
                    float expected = row[9 + 4 * i + k];
                    // The angles are compared after wrapping, so a value and its full-turn
                    // equivalent pass. The tolerance is 0.002.
                    helper.assertTrue(
                        angleDiff(out[k], expected) < 0.002f,
                        "wolf spider leg " + leg.name() + " angle " + k + " at phase " + row[0]
                            + ": Java " + out[k] + " vs tools " + expected
                    );
                }
            }
        }
        helper.succeed();
    }

    /**
     * The class has only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private WolfSpiderGameTests() {}
}
