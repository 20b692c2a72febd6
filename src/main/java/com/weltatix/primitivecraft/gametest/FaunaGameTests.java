/*
 * Game tests that check the mod's giant centipede, cave cricket and giant beaver against the
 * spider, bat and cow they are modelled on, and that check the gait solvers against stored
 * reference tables. bootstrap fills the static TESTS list through test(), and registerTests later
 * turns each entry into a function test that runs in one shared "fauna" environment on the "arena"
 * structure. Comparison helpers read attributes, loot tables, dimensions, food components and
 * spawn rules from both types and assert that they are equal. Behaviour tests build blocks, spawn
 * mobs and watch them over ticks with sequences, onEachTick and passWhen. Tests that end early
 * call clear so that no spawned mob outlives its test.
 */
package com.weltatix.primitivecraft.gametest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.fauna.CaveCricket;
import com.weltatix.primitivecraft.entity.fauna.CentipedeTrail;
import com.weltatix.primitivecraft.entity.fauna.GiantBeaver;
import com.weltatix.primitivecraft.entity.fauna.GiantCentipede;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.CaveCricketGait;
import com.weltatix.primitivecraft.entity.fauna.gait.GiantCentipedeChain;
import com.weltatix.primitivecraft.entity.fauna.gait.GiantCentipedeGait;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.gait.GiantBeaverGait;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModFauna;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the fauna rungs. Most of them put the mod mob next to the vanilla mob it
 * stands in for and compare the two directly.
 */
public final class FaunaGameTests {

    /**
     * One test to register: its name, the tick limit it may run for, the padding around its arena,
     * and the registry key of the function that holds its body.
     */
    private record Entry(String name, int maxTicks, int padding, ResourceKey<Consumer<GameTestHelper>> function) {
    }

    /**
     * Filled only by bootstrap and read only by registerTests, so bootstrap has to run first;
     * otherwise registerTests finds the list empty and registers no fauna tests.
     */
    private static final List<Entry> TESTS = new ArrayList<>();

    /** Padding around the tests whose mobs move about the arena. */
    private static final int ISOLATION = 24;

    /**
     * Tests that only read registries or fight mobs with AI off get 20 ticks and no padding. Tests
     * where mobs walk, swim or breed get ISOLATION padding and 100 to 400 ticks. The spawn-rule
     * tests get 60 ticks because they wait 20 ticks before checking.
     */
    public static void bootstrap() {
        test("fauna_spawns_placements_and_eggs", 20, 0, FaunaGameTests::spawns);

        test("giant_centipede_is_the_spider_rung", 20, 0, FaunaGameTests::centipedeIsSpider);
        test("giant_centipede_spawn_rules_are_the_spiders", 60, 0, FaunaGameTests::centipedeSpawnRules);
        test("giant_centipede_bite_is_plain_damage", 20, 0, FaunaGameTests::centipedeBite);
        test("giant_centipede_climbs_walls", 200, ISOLATION, FaunaGameTests::centipedeClimbs);

        test("cave_cricket_is_the_bat_rung", 20, 0, FaunaGameTests::cricketIsBat);
        test("cave_cricket_spawn_rules_are_the_bats", 60, 0, FaunaGameTests::cricketSpawnRules);
        test("cave_crickets_hush_near_danger", 400, ISOLATION, FaunaGameTests::cricketsHush);

        test("giant_beaver_is_the_cow_rung", 20, 0, FaunaGameTests::beaverIsCow);
        test("giant_beaver_breeds_on_wheat", 200, ISOLATION, FaunaGameTests::beaverBreeds);
        test("giant_beaver_gnaws_saplings_near_water", 400, ISOLATION, FaunaGameTests::beaverGnaws);
        test("giant_beaver_swims_faster_than_a_cow", 100, ISOLATION, FaunaGameTests::beaverSwims);
        test("giant_beaver_panics_into_water", 200, ISOLATION, FaunaGameTests::beaverFleesToWater);

        test("fauna_gait_solvers_match_preview_tools", 20, 0, FaunaGameTests::gaitParity);
        test("fauna_showcase_command", 20, 0, FaunaGameTests::showcaseCommand);
    }

    /**
     * Registers the body in PrimitiveGameTests.FUNCTIONS under the test's own name and keeps only
     * the returned key, which FunctionGameTestInstance later uses to look the body up.
     */
    private static void test(String name, int maxTicks, int padding, Consumer<GameTestHelper> function) {
        TESTS.add(new Entry(name, maxTicks, padding,
                PrimitiveGameTests.FUNCTIONS.register(name, () -> function).getKey()));
    }

    /**
     * Every fauna test shares one environment and the "arena" structure. Only the name, tick limit
     * and padding vary from entry to entry.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> environment =
                event.registerEnvironment(PrimitiveCraft.id("fauna"));
        for (Entry entry : TESTS) {
            // The entry's maxTicks and padding go into TestData. Every other argument is the same
            // for all fauna tests.
            event.registerTest(PrimitiveCraft.id(entry.name()), new FunctionGameTestInstance(entry.function(),
                    new TestData<>(environment, PrimitiveCraft.id("arena"), entry.maxTicks(), 0, true,
                            Rotation.NONE, false, 1, 1, false, entry.padding())));
        }
    }

    /**
     * Succeed once {@code checks} holds, then remove every entity except players from the
     * arena.
     */
    private static void passWhen(GameTestHelper helper, Runnable checks) {
        // succeedWhen runs the lambda again each tick until it finishes without a failed
        // assertion. Because an assertion throws, clear is reached only on the tick on which every
        // check holds, so a mob is never removed while the test still depends on it.
        helper.succeedWhen(() -> {
            checks.run();
            // Clearing on success keeps the mobs that wandered in this test from leaking into
            // neighbouring test arenas.
            clear(helper);
        });
    }

    private static void clear(GameTestHelper helper) {
        // The padded bounds are grown by two more blocks so that mobs standing just past the edge
        // are caught too. Players are kept out of the filter, which excludes the mock players as
        // well.
        helper.getLevel().getEntities((Entity) null, helper.getBoundsWithPadding().inflate(2.0),
                        e -> !(e instanceof Player))
                .forEach(Entity::discard);
    }

    /** Both types have the same attributes, with the same base values. */
    private static void assertSameAttributes(GameTestHelper helper,
                                             EntityType<? extends LivingEntity> ours,
                                             EntityType<? extends LivingEntity> vanilla) {
        AttributeSupplier a = DefaultAttributes.getSupplier(ours);
        AttributeSupplier b = DefaultAttributes.getSupplier(vanilla);
        // Walks every registered attribute, not only those of the two types, so an attribute that
        // only one of the types has also fails the check.
        for (Holder<Attribute> attribute : BuiltInRegistries.ATTRIBUTE.asHolderIdMap()) {
            // Presence is compared in both directions first. A mismatch throws here, so the base
            // value below is read only when both suppliers have the attribute.
            helper.assertValueEqual(a.hasAttribute(attribute), b.hasAttribute(attribute),
                    ours + " has " + attribute.getRegisteredName() + " like " + vanilla);
            // When the vanilla type lacks the attribute, ours lacks it too by the check above, and
            // there is no base value to compare.
            if (b.hasAttribute(attribute)) {
                helper.assertValueEqual(a.getBaseValue(attribute), b.getBaseValue(attribute),
                        ours + " " + attribute.getRegisteredName() + " vs " + vanilla);
            }
        }
    }

    /**
     * The type's default loot table encoded as JSON, without its random sequence, and with
     * every item id in {@code swap} replaced by the id it maps to.
     */
    private static JsonElement lootJson(GameTestHelper helper, EntityType<?> type, Map<Item, Item> swap) {
        // Throws if the type has no default loot table, so the test fails rather than comparing
        // nothing.
        ResourceKey<LootTable> key = type.getDefaultLootTable().orElseThrow();
        LootTable table = helper.getLevel().getServer().reloadableRegistries().getLootTable(key);
        JsonElement json = LootTable.DIRECT_CODEC
                .encodeStart(helper.getLevel().registryAccess().createSerializationContext(JsonOps.INSTANCE), table)
                .getOrThrow();
        // The random sequence entry is removed before comparing, so that only the pools and
        // functions of the two tables have to match.
        json.getAsJsonObject().remove("random_sequence");
        String text = json.toString();
        // Each swap rewrites quoted item ids in the JSON text. With RAW_GAME_MEAT mapped to BEEF,
        // every quoted raw game meat id becomes the beef id. Keeping the quotes means only a whole
        // id is replaced, never an id that merely contains it.
        for (Map.Entry<Item, Item> e : swap.entrySet()) {
            text = text.replace("\"" + BuiltInRegistries.ITEM.getKey(e.getKey()) + "\"",
                    "\"" + BuiltInRegistries.ITEM.getKey(e.getValue()) + "\"");
        }
        // Parsed back to a tree so that the comparison below is structural JSON equality rather
        // than a string match.
        return JsonParser.parseString(text);
    }

    private static void assertSameLoot(GameTestHelper helper, EntityType<?> ours, EntityType<?> vanilla,
                                       Map<Item, Item> swap) {
        // Only our table is rewritten. The vanilla table is encoded with no swaps, so after the
        // rewrite both should name the same items.
        JsonElement mine = lootJson(helper, ours, swap);
        JsonElement theirs = lootJson(helper, vanilla, Map.of());
        helper.assertTrue(mine.equals(theirs),
                ours + " drops should equal " + vanilla + "'s:\n  ours    " + mine + "\n  vanilla " + theirs);
    }

    /** Both items have the same food and consumable components. */
    private static void assertSameFood(GameTestHelper helper, Item ours, Item vanilla) {
        // Fresh single stacks carry the items' default components, so the food and consumable
        // values compared are the registered defaults.
        ItemStack a = new ItemStack(ours);
        ItemStack b = new ItemStack(vanilla);
        helper.assertValueEqual(a.get(DataComponents.FOOD), b.get(DataComponents.FOOD),
                ours + " food value vs " + vanilla);
        helper.assertValueEqual(a.get(DataComponents.CONSUMABLE), b.get(DataComponents.CONSUMABLE),
                ours + " eating vs " + vanilla);
    }

    /** Both types have the same width, height and eye height. */
    private static void assertSameShape(GameTestHelper helper, EntityType<?> ours, EntityType<?> vanilla) {
        EntityDimensions a = ours.getDimensions();
        EntityDimensions b = vanilla.getDimensions();
        helper.assertValueEqual(a.width(), b.width(), ours + " width vs " + vanilla);
        helper.assertValueEqual(a.height(), b.height(), ours + " height vs " + vanilla);
        helper.assertValueEqual(a.eyeHeight(), b.eyeHeight(), ours + " eye height vs " + vanilla);
    }

    /** Spawns an entity at the given cell; a mob gets its AI switched off. */
    private static <T extends Entity> T loose(GameTestHelper helper, EntityType<T> type, int x, int z) {
        // y = 1 is the first layer above the arena floor, and x and z are relative cells inside
        // the test structure.
        T entity = helper.spawn(type, new BlockPos(x, 1, z));
        // With AI off the mob stays where it was spawned and does nothing on its own, so
        // comparisons between two mobs are not disturbed by movement.
        if (entity instanceof Mob mob) {
            mob.setNoAi(true);
        }
        return entity;
    }

    /** Whether the biome's spawn list for the category contains the type. */
    private static boolean spawnsIn(GameTestHelper helper, ResourceKey<Biome> biome, MobCategory category,
                                    EntityType<?> type) {
        Biome b = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME)
                .getOrThrow(biome).value();
        // Identity comparison on the entity type, so a different type that shares the mob's class
        // would not count.
        return b.getMobSettings().getMobs(category).unwrap().stream()
                .anyMatch(s -> s.value().type() == type);
    }

    private static ResourceKey<Biome> ours(String name) {
        return ResourceKey.create(Registries.BIOME, PrimitiveCraft.id(name));
    }

    private static boolean eggFor(EntityType<?> type, Item egg) {
        // A type with no registered spawn egg yields an empty Optional, which counts as false.
        return SpawnEggItem.byId(type).map(h -> h.value() == egg).orElse(false);
    }

    private static void spawns(GameTestHelper helper) {
        EntityType<GiantCentipede> centipede = ModFauna.GIANT_CENTIPEDE.get();
        EntityType<CaveCricket> cricket = ModFauna.CAVE_CRICKET.get();
        EntityType<GiantBeaver> beaver = ModFauna.GIANT_BEAVER.get();

        // The two mod biomes are looked up by the mod's own namespace through ours(), and the
        // other biomes are the built-in keys.
        helper.assertTrue(spawnsIn(helper, ours("den_warrens"), MobCategory.MONSTER, centipede),
                "giant centipedes hunt the Den Warrens");
        helper.assertFalse(spawnsIn(helper, Biomes.PLAINS, MobCategory.MONSTER, centipede),
                "no giant centipedes on the surface");
        helper.assertFalse(spawnsIn(helper, ours("ancestral_depths"), MobCategory.MONSTER, centipede),
                "Layer 3 is not theirs");

        helper.assertTrue(spawnsIn(helper, ours("den_warrens"), MobCategory.AMBIENT, cricket),
                "cave crickets live in the Den Warrens");
        helper.assertFalse(spawnsIn(helper, Biomes.PLAINS, MobCategory.AMBIENT, cricket),
                "no cave crickets on the surface");

        // The beaver must be in the creature spawn list of each of these seven biomes, and one
        // missing biome fails the test with that biome's id in the message.
        for (ResourceKey<Biome> home : List.of(Biomes.RIVER, Biomes.FROZEN_RIVER, Biomes.SWAMP, Biomes.TAIGA,
                ours("cold_bog"), ours("boreal_grove"), ours("meltwater_river"))) {
            helper.assertTrue(spawnsIn(helper, home, MobCategory.CREATURE, beaver),
                    "giant beavers live in " + home.identifier());
        }
        helper.assertFalse(spawnsIn(helper, Biomes.DESERT, MobCategory.CREATURE, beaver),
                "no giant beavers in deserts");

        // All three fauna types must use the ON_GROUND placement type, the cricket included.
        for (EntityType<?> type : List.of(centipede, cricket, beaver)) {
            helper.assertTrue(SpawnPlacements.getPlacementType(type) == SpawnPlacementTypes.ON_GROUND,
                    type + " spawns on the ground");
        }

        helper.assertTrue(eggFor(centipede, ModFauna.GIANT_CENTIPEDE_SPAWN_EGG.get()), "giant centipede spawn egg");
        helper.assertTrue(eggFor(cricket, ModFauna.CAVE_CRICKET_SPAWN_EGG.get()), "cave cricket spawn egg");
        helper.assertTrue(eggFor(beaver, ModFauna.GIANT_BEAVER_SPAWN_EGG.get()), "giant beaver spawn egg");
        helper.succeed();
    }

    /**
     * Asks the spawn rules of both types at the same positions with the same 64 random draws
     * and expects identical answers. Inside the dark stone cell at least one draw has to
     * pass unless the difficulty is Peaceful.
     */
    private static void compareSpawnRules(GameTestHelper helper, EntityType<?> ours, EntityType<?> vanilla) {
        // The stone cell's air pocket sits at this position, and spawn rules are checked at it and
        // at an open spot outside the cell.
        BlockPos cell = new BlockPos(4, 1, 4);
        // A closed stone cell around a two-block air pocket at (4, 1..2, 4).
        for (int x = 3; x <= 5; x++) {
            for (int z = 3; z <= 5; z++) {
                for (int y = 1; y <= 3; y++) {
                    // For the 27 cells with x and z from 3 to 5 and y from 1 to 3, stone goes
                    // everywhere except the centre column at heights 1 and 2. Those 25 stone
                    // blocks leave a two-high pocket roofed at (4, 3, 4).
                    if (x != 4 || z != 4 || y == 3) {
                        helper.setBlock(x, y, z, Blocks.STONE);
                    }
                }
            }
        }
        // Checked after a delay so the light inside the new cell has settled.
        helper.startSequence().thenExecuteAfter(20, () -> {
            // (1, 1, 1) lies outside the stone cell. There the two types only have to agree with
            // each other, and no spawn is required.
            for (BlockPos rel : List.of(cell, new BlockPos(1, 1, 1))) {
                BlockPos pos = helper.absolutePos(rel);
                int spawned = 0;
                // Each draw seeds a new random source with the same seed for both types, so a rule
                // that rolls dice sees the same sequence for ours and for the vanilla type, and
                // any disagreement comes from the rule itself.
                for (int seed = 0; seed < 64; seed++) {
                    boolean a = SpawnPlacements.checkSpawnRules(ours, helper.getLevel(),
                            EntitySpawnReason.NATURAL, pos, new XoroshiroRandomSource(seed));
                    boolean b = SpawnPlacements.checkSpawnRules(vanilla, helper.getLevel(),
                            EntitySpawnReason.NATURAL, pos, new XoroshiroRandomSource(seed));
                    helper.assertValueEqual(a, b, ours + " spawn rule vs " + vanilla + " at " + rel
                            + " (draw " + seed + ")");
                    spawned += a ? 1 : 0;
                }
                // On Peaceful both rules may refuse every draw, so the at-least-one-spawn check is
                // skipped there. On any other difficulty 0 spawns out of 64 in the dark pocket
                // fails, and the message reports the measured brightness.
                if (rel.equals(cell) && helper.getLevel().getDifficulty() != Difficulty.PEACEFUL) {
                    helper.assertTrue(spawned > 0, ours + " should spawn in a dark stone cell like "
                            + vanilla + " (raw brightness " + helper.getLevel().getMaxLocalRawBrightness(pos) + ")");
                }
            }
        }).thenSucceed();
    }

    private static void centipedeIsSpider(GameTestHelper helper) {
        EntityType<GiantCentipede> type = ModFauna.GIANT_CENTIPEDE.get();
        assertSameAttributes(helper, type, EntityType.SPIDER);
        assertSameLoot(helper, type, EntityType.SPIDER, Map.of());
        assertSameShape(helper, type, EntityType.SPIDER);
        helper.assertValueEqual(type.getCategory(), EntityType.SPIDER.getCategory(), "category");
        helper.assertValueEqual(type.isAllowedInPeaceful(), EntityType.SPIDER.isAllowedInPeaceful(),
                "kept out of Peaceful like the spider");

        // The two mobs stand four cells apart in both x and z with AI off, so each can be asked
        // for its experience reward without a player.
        GiantCentipede centipede = loose(helper, type, 2, 2);
        Spider spider = loose(helper, EntityType.SPIDER, 6, 6);
        helper.assertValueEqual(centipede.getExperienceReward(helper.getLevel(), null),
                spider.getExperienceReward(helper.getLevel(), null), "experience vs the spider");

        helper.assertTrue(centipede.getNavigation() instanceof WallClimberNavigation,
                "it climbs walls like the spider");
        helper.assertFalse(centipede.canBeAffected(new MobEffectInstance(MobEffects.POISON, 100)),
                "immune to poison like the spider");
        helper.assertTrue(centipede.typeHolder().is(EntityTypeTags.ARTHROPOD), "an arthropod (Bane of Arthropods)");
        helper.assertTrue(centipede.typeHolder().is(EntityTypeTags.SENSITIVE_TO_BANE_OF_ARTHROPODS),
                "Bane of Arthropods works on it");

        // Many natural spawns, none of which may come with a rider.
        for (int i = 0; i < 500; i++) {
            // create may return null, and such draws are skipped. Each created centipede is placed
            // in the arena, finalised as a natural spawn, checked for passengers and then
            // discarded, so the 500 draws never leave mobs behind.
            GiantCentipede fresh = type.create(helper.getLevel(), EntitySpawnReason.NATURAL);
            if (fresh != null) {
                // finalizeSpawn reads the difficulty at the mob's position, so the mob is moved
                // into the arena before it is finalised.
                fresh.snapTo(helper.absoluteVec(new Vec3(4.5, 1.0, 4.5)), 0.0f, 0.0f);
                fresh.finalizeSpawn(helper.getLevel(),
                        helper.getLevel().getCurrentDifficultyAt(fresh.blockPosition()),
                        EntitySpawnReason.NATURAL, null);
                // Any passenger counts as a failure, whatever its kind.
                helper.assertTrue(fresh.getPassengers().isEmpty(), "no skeleton jockey on a centipede");
                fresh.discard();
            }
        }
        clear(helper);
        helper.succeed();
    }

    private static void centipedeSpawnRules(GameTestHelper helper) {
        compareSpawnRules(helper, ModFauna.GIANT_CENTIPEDE.get(), EntityType.SPIDER);
    }

    /**
     * A centipede and a spider each bite a pig: both pigs lose the same health and the
     * bitten one gets no effect.
     */
    private static void centipedeBite(GameTestHelper helper) {
        // Each attacker stands two cells from its pig along x, at the same spacing for both pairs.
        // With AI off, the only damage a pig takes is from the single doHurtTarget call below.
        GiantCentipede centipede = loose(helper, ModFauna.GIANT_CENTIPEDE.get(), 1, 2);
        Spider spider = loose(helper, EntityType.SPIDER, 1, 6);
        Pig bitten = loose(helper, EntityType.PIG, 3, 2);
        Pig control = loose(helper, EntityType.PIG, 3, 6);

        // Both bites land in the same tick with no other source of harm, so equal remaining health
        // means equal damage.
        centipede.doHurtTarget(helper.getLevel(), bitten);
        spider.doHurtTarget(helper.getLevel(), control);

        // Equality alone would also pass if neither attack did anything. The next check rules that
        // out by requiring that the bitten pig lost health.
        helper.assertValueEqual(bitten.getHealth(), control.getHealth(), "a centipede bite does the spider's damage");
        helper.assertTrue(bitten.getHealth() < bitten.getMaxHealth(), "the bite hurts");
        helper.assertTrue(bitten.getActiveEffects().isEmpty(), "no venom effect, no status icon");
        clear(helper);
        helper.succeed();
    }

    /** A centipede sent to the top of a 3-block stone wall climbs up its face. */
    private static void centipedeClimbs(GameTestHelper helper) {
        // A stone wall along z = 6 from x = 0 to 8 and y = 1 to 3, three blocks high, stands
        // between the centipede at z = 2 and its target.
        for (int x = 0; x <= 8; x++) {
            for (int y = 1; y <= 3; y++) {
                helper.setBlock(x, y, 6, Blocks.STONE);
            }
        }
        // Spawned with AI on, since climbing needs the centipede's own navigation and movement.
        GiantCentipede centipede = helper.spawn(ModFauna.GIANT_CENTIPEDE.get(), new BlockPos(4, 1, 2));
        double startY = centipede.getY();
        // One-element arrays let the tick lambda below update values that the success check reads
        // later.
        double[] best = {startY};
        boolean[] climbing = {false};
        // On top of the wall.
        Vec3 top = helper.absoluteVec(new Vec3(4.5, 4.0, 6.5));
        // The path is issued again whenever the navigation reports that it is done, so a path that
        // fails or ends early does not leave the centipede standing still for the rest of the
        // test.
        helper.onEachTick(() -> {
            if (centipede.getNavigation().isDone()) {
                centipede.getNavigation().moveTo(top.x, top.y, top.z, 1.0);
            }
            best[0] = Math.max(best[0], centipede.getY());
            // Climbing counts only once the centipede is both climbing and more than half a block
            // above its start, so touching the wall at ground level is not enough.
            climbing[0] |= centipede.isClimbing() && centipede.getY() > startY + 0.5;
        });
        passWhen(helper, () -> {
            helper.assertTrue(climbing[0], "the centipede should go up the wall face");
            // More than 2.5 blocks above the start means the centipede got most of the way up the
            // three-block wall. The highest height reached is reported if it falls short.
            helper.assertTrue(best[0] > startY + 2.5,
                    "it should climb the 3-block wall (highest " + (best[0] - startY) + ")");
        });
    }

    private static void cricketIsBat(GameTestHelper helper) {
        EntityType<CaveCricket> type = ModFauna.CAVE_CRICKET.get();
        assertSameAttributes(helper, type, EntityType.BAT);
        assertSameLoot(helper, type, EntityType.BAT, Map.of());
        assertSameShape(helper, type, EntityType.BAT);
        helper.assertValueEqual(type.getCategory(), MobCategory.AMBIENT, "ambient, like the bat");

        CaveCricket cricket = loose(helper, type, 2, 2);
        Bat bat = loose(helper, EntityType.BAT, 6, 6);
        helper.assertValueEqual(cricket.getExperienceReward(helper.getLevel(), null),
                bat.getExperienceReward(helper.getLevel(), null), "experience vs the bat");

        // Unlike the other comparisons, the maximum health is pinned to 6.0 directly rather than
        // compared with the bat.
        helper.assertValueEqual(cricket.getMaxHealth(), 6.0f, "six health");
        helper.assertValueEqual(cricket.canBeLeashed(), bat.canBeLeashed(), "leash like the bat");
        helper.assertValueEqual(cricket.isPushable(), bat.isPushable(), "pushed like the bat");
        helper.assertValueEqual(cricket.isIgnoringBlockTriggers(), bat.isIgnoringBlockTriggers(), "pressure plates like the bat");
        // Both types must carry the fall damage immune tag, so the check fails if either one lacks
        // it.
        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.FALL_DAMAGE_IMMUNE)
                        && EntityType.BAT.builtInRegistryHolder().is(EntityTypeTags.FALL_DAMAGE_IMMUNE),
                "no fall damage, like the bat");
        helper.assertFalse(cricket instanceof Enemy, "passive");
        clear(helper);
        helper.succeed();
    }

    private static void cricketSpawnRules(GameTestHelper helper) {
        compareSpawnRules(helper, ModFauna.CAVE_CRICKET.get(), EntityType.BAT);
    }

    /**
     * A cricket goes quiet while a centipede or cave hyena is close, and stays quiet a while
     * after the threat is gone.
     */
    private static void cricketsHush(GameTestHelper helper) {
        // The cricket's AI is off, but isHushed and threatNear are still read from it on each step
        // of the sequence below.
        CaveCricket cricket = loose(helper, ModFauna.CAVE_CRICKET.get(), 4, 4);
        // A harmless neighbour that must not count as a threat.
        Cow cow = loose(helper, EntityType.COW, 6, 4);
        // The centipede starts at z = 20, 16 blocks along z from the cricket at z = 4, which is
        // outside the range the cricket should react to.
        GiantCentipede centipede = helper.spawn(ModFauna.GIANT_CENTIPEDE.get(), new BlockPos(4, 1, 20));
        centipede.setNoAi(true);
        // With AI and gravity off, the centipede stays exactly where the teleport puts it, so the
        // distance at each step is known.
        centipede.setNoGravity(true);

        // The steps run at ticks 20, 35, 65, 110 and 125 from the start, well inside the 400-tick
        // limit.
        helper.startSequence().thenExecuteAfter(20, () -> {
            helper.assertFalse(cricket.isHushed(), "a cricket sings with nothing dangerous near (a cow is fine)");
            helper.assertTrue(cow.isAlive(), "the cow is still there");
            helper.assertFalse(cricket.threatNear(), "a centipede 16 blocks away is out of range");
            // Moving 7 blocks toward the cricket puts the centipede at z = 13, 9 blocks away,
            // which is inside the 12-block range named in the next message.
            centipede.teleportTo(centipede.getX(), centipede.getY(), centipede.getZ() - 7.0);
        }).thenExecuteAfter(15, () -> helper.assertTrue(cricket.isHushed(),
                "a centipede within 12 blocks hushes the cricket")).thenExecute(centipede::discard)
                .thenExecuteAfter(30, () -> helper.assertTrue(cricket.isHushed(),
                        "it stays quiet a while after the danger has gone"))
                .thenExecuteAfter(45, () -> {
                    // The centipede was discarded at tick 35. The cricket must still be hushed 30
                    // ticks later and singing again 75 ticks later, so the hush must last after
                    // the threat for somewhere between those two spans.
                    helper.assertFalse(cricket.isHushed(), "then it sings again");
                    // A hyena with AI off is placed 4 blocks from the cricket. isThreat is checked
                    // directly, and the next step checks that the cricket reacts within 15 ticks.
                    LivingEntity hyena = loose(helper, ModBeasts.CAVE_HYENA.get(), 4, 8);
                    helper.assertTrue(CaveCricket.isThreat(hyena), "an Ice Age predator counts as danger");
                })
                .thenExecuteAfter(15, () -> helper.assertTrue(cricket.isHushed(),
                        "a cave hyena hushes it too"))
                .thenExecute(() -> clear(helper))
                .thenSucceed();
    }

    private static AbstractCookingRecipe cooking(GameTestHelper helper, Identifier id) {
        // Fails with an exception if the recipe id is missing. The cast assumes the recipe is a
        // cooking recipe, which holds for the furnace, smoker and campfire ids passed in here.
        return (AbstractCookingRecipe) helper.getLevel().getServer().getRecipeManager()
                .byKey(ResourceKey.create(Registries.RECIPE, id)).orElseThrow().value();
    }

    /**
     * The giant beaver matches the cow in attributes, drops, meat, cooking, diet, experience
     * and tags, but gives no milk.
     */
    private static void beaverIsCow(GameTestHelper helper) {
        EntityType<GiantBeaver> type = ModFauna.GIANT_BEAVER.get();
        assertSameAttributes(helper, type, EntityType.COW);
        // Raw game meat takes the place of beef in the drops.
        assertSameLoot(helper, type, EntityType.COW, Map.of(ModBeasts.RAW_GAME_MEAT.get(), Items.BEEF));
        // Both the raw and the cooked meat must have the same food and consumable components as
        // raw and cooked beef.
        assertSameFood(helper, ModBeasts.RAW_GAME_MEAT.get(), Items.BEEF);
        assertSameFood(helper, ModBeasts.COOKED_GAME_MEAT.get(), Items.COOKED_BEEF);

        // Each game meat cooking recipe matches its beef counterpart.
        for (String kind : List.of("", "_from_smoking", "_from_campfire_cooking")) {
            // The empty suffix compares the furnace recipes, cooked_game_meat against cooked_beef.
            // The other two suffixes pair the smoker and campfire versions of the same names.
            AbstractCookingRecipe ours = cooking(helper, PrimitiveCraft.id("cooked_game_meat" + kind));
            AbstractCookingRecipe beef = cooking(helper, Identifier.withDefaultNamespace("cooked_beef" + kind));
            helper.assertValueEqual(ours.cookingTime(), beef.cookingTime(), "game meat cooks like beef" + kind);
            helper.assertValueEqual(ours.experience(), beef.experience(), "game meat cooking experience" + kind);
        }

        helper.assertValueEqual(type.getCategory(), EntityType.COW.getCategory(), "category");

        GiantBeaver beaver = loose(helper, type, 2, 2);
        Cow cow = loose(helper, EntityType.COW, 6, 6);
        for (Item item : List.of(Items.WHEAT, Items.CARROT, Items.WHEAT_SEEDS, Items.OAK_SAPLING,
                Items.APPLE, Items.HAY_BLOCK)) {
            helper.assertValueEqual(beaver.isFood(new ItemStack(item)), cow.isFood(new ItemStack(item)),
                    "eats " + item + " like the cow");
        }
        // Forty samples are taken because the reward may be random. Each sample must lie within 1
        // to 3 inclusive.
        for (int i = 0; i < 40; i++) {
            int xp = beaver.getExperienceReward(helper.getLevel(), null);
            helper.assertTrue(xp >= 1 && xp <= 3, "the cow's 1-3 experience (got " + xp + ")");
        }

        // A survival mock player holding an empty bucket, which is what a cow would answer by
        // filling the bucket with milk.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        // PASS means the beaver does not handle the interaction, and the following check makes
        // sure the bucket was not swapped for anything else.
        helper.assertValueEqual(beaver.mobInteract(player, InteractionHand.MAIN_HAND),
                InteractionResult.PASS, "a giant beaver gives no milk");
        helper.assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).is(Items.BUCKET),
                "the bucket stays empty");

        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.FOLLOWABLE_FRIENDLY_MOBS)
                        && EntityType.COW.builtInRegistryHolder().is(EntityTypeTags.FOLLOWABLE_FRIENDLY_MOBS),
                "a followable friendly mob like the cow");
        clear(helper);
        helper.succeed();
    }

    /** Two adult beavers fed wheat fall in love and produce a kit. */
    private static void beaverBreeds(GameTestHelper helper) {
        // Two beavers two cells apart with AI on, since love-making and breeding depend on their
        // own goals.
        GiantBeaver a = helper.spawn(ModFauna.GIANT_BEAVER.get(), new BlockPos(3, 1, 4));
        GiantBeaver b = helper.spawn(ModFauna.GIANT_BEAVER.get(), new BlockPos(5, 1, 4));
        // Age 0 makes both adults that can breed at once, whatever age they were spawned with.
        a.setAge(0);
        b.setAge(0);
        // Keep gnawing out of the way for the whole test.
        a.setGnawCooldown(100_000);
        b.setGnawCooldown(100_000);
        Player player = helper.makeMockServerPlayerInLevel();
        // A stack of four wheat, enough for both feedings even if each one uses up an item.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WHEAT, 4));
        a.mobInteract(player, InteractionHand.MAIN_HAND);
        b.mobInteract(player, InteractionHand.MAIN_HAND);

        helper.assertTrue(a.isInLove() && b.isInLove(), "wheat puts both beavers in love");
        // Success needs at least one baby beaver inside the padded bounds. The parents themselves
        // are adults and are not counted.
        passWhen(helper, () -> helper.assertTrue(helper.getLevel()
                        .getEntities(ModFauna.GIANT_BEAVER.get(), helper.getBoundsWithPadding(), AgeableMob::isBaby)
                        .size() > 0, "a beaver kit should be born"));
    }

    /**
     * A beaver gnaws the sapling next to water down into two sticks and leaves the sapling
     * far from water standing.
     */
    private static void beaverGnaws(GameTestHelper helper) {
        // The water is two cells along x from the oak sapling and one level lower. The birch
        // sapling at (8, 1, 8) is far from it, and both saplings sit on dirt.
        helper.setBlock(1, 0, 4, Blocks.WATER);
        helper.setBlock(3, 0, 4, Blocks.DIRT);
        helper.setBlock(3, 1, 4, Blocks.OAK_SAPLING);
        helper.setBlock(8, 0, 8, Blocks.DIRT);
        helper.setBlock(8, 1, 8, Blocks.BIRCH_SAPLING);

        GiantBeaver beaver = helper.spawn(ModFauna.GIANT_BEAVER.get(), new BlockPos(5, 1, 1));
        beaver.setAge(0);
        // A cooldown of 0 allows gnawing to start right away rather than after a rest.
        beaver.setGnawCooldown(0);

        boolean[] satUp = {false};
        // Gnawing may be brief, so the flag latches true on any tick the beaver is seen gnawing,
        // even if it stopped before the success check runs.
        helper.onEachTick(() -> satUp[0] |= beaver.isGnawing());

        // All five conditions must hold in the same tick for the test to pass. Until they do,
        // passWhen keeps retrying.
        passWhen(helper, () -> {
            helper.assertTrue(helper.getBlockState(new BlockPos(3, 1, 4)).isAir(),
                    "the sapling by the water should be gnawed down");
            // Counts the sticks inside the item entities near the arena rather than the entities
            // themselves, so a single stack of two also gives 2.
            int sticks = helper.getLevel()
                    .getEntities(EntityType.ITEM, helper.getBounds().inflate(2.0),
                            e -> e.getItem().is(Items.STICK)).stream()
                    .mapToInt(e -> e.getItem().getCount()).sum();
            helper.assertValueEqual(sticks, 2, "it falls as sticks");
            helper.assertTrue(satUp[0], "the beaver sits up to gnaw");
            helper.assertTrue(helper.getBlockState(new BlockPos(8, 1, 8)).is(Blocks.BIRCH_SAPLING),
                    "a sapling far from water is left alone");
            // A positive cooldown after the gnaw shows that the beaver starts resting rather than
            // looking for the next sapling at once.
            helper.assertTrue(beaver.getGnawCooldown() > 0, "then it rests a while");
        });
    }

    /** A two-block-deep pool of water over z0..z1, rimmed with stone on every side. */
    private static void pool(GameTestHelper helper, int z0, int z1) {
        // For z0 = 2 and z1 = 6, stone rims at x = 0, x = 8, z = 1 and z = 7 enclose water over x
        // = 1 to 7 and z = 2 to 6, at y = 1 and 2.
        for (int x = 0; x <= 8; x++) {
            for (int z = z0 - 1; z <= z1 + 1; z++) {
                for (int y = 1; y <= 2; y++) {
                    // Every cell on the outer ring is stone. Only the cells strictly inside the
                    // ring become water.
                    boolean rim = x == 0 || x == 8 || z == z0 - 1 || z == z1 + 1;
                    helper.setBlock(x, y, z, rim ? Blocks.STONE : Blocks.WATER);
                }
            }
        }
    }

    /**
     * With every goal but floating removed, both mobs are steered only through their move
     * control, so the distance each covers shows its swimming speed.
     */
    private static void beaverSwims(GameTestHelper helper) {
        pool(helper, 2, 6);
        // Both mobs start in the x = 1 column of the pool, two lanes apart, facing about six
        // blocks of water toward the rim at x = 8.
        GiantBeaver beaver = helper.spawn(ModFauna.GIANT_BEAVER.get(), new Vec3(1.6, 1.0, 3.5));
        Cow cow = helper.spawn(EntityType.COW, new Vec3(1.6, 1.0, 5.5));
        // Both mobs get the same treatment, so any difference in distance comes from the mobs and
        // not from their goals.
        for (Mob mob : List.<Mob>of(beaver, cow)) {
            mob.goalSelector.removeAllGoals(g -> true);
            mob.targetSelector.removeAllGoals(g -> true);
            // FloatGoal is put back alone so that both mobs stay up at the water's surface while
            // they are driven.
            mob.goalSelector.addGoal(0, new FloatGoal(mob));
        }
        double beaverStart = beaver.getX();
        double cowStart = cow.getX();
        // The target is reset every tick to 4 blocks ahead along +x, so it never arrives and each
        // mob is pushed along at its own swim speed.
        helper.onEachTick(() -> {
            beaver.getMoveControl().setWantedPosition(beaver.getX() + 4.0, beaver.getY(), beaver.getZ(), 1.0);
            cow.getMoveControl().setWantedPosition(cow.getX() + 4.0, cow.getY(), cow.getZ(), 1.0);
        });
        // 60 ticks are the three seconds named in the message. The beaver must cover more than 3
        // blocks and more than 2.5 times the cow's distance, so with the cow at 1 block the beaver
        // needs over 3; with the cow at 1.6 it needs over 4.
        helper.startSequence().thenExecuteAfter(60, () -> {
            double b = beaver.getX() - beaverStart;
            double c = cow.getX() - cowStart;
            helper.assertTrue(beaver.isInWater(), "the beaver is in the water");
            helper.assertTrue(b > 3.0, "a giant beaver swims (went " + b + " blocks in 3 s)");
            // If the cow barely moves, c is near zero and this ratio check adds nothing beyond b >
            // 3.
            helper.assertTrue(b > 2.5 * c, "it swims much faster than a cow (" + b + " vs " + c + " blocks)");
            clear(helper);
        }).thenSucceed();
    }

    /** A beaver hurt by a player runs for the nearby water. */
    private static void beaverFleesToWater(GameTestHelper helper) {
        // A 2 by 2 patch of water sunk into the floor at x and z from 6 to 7, several cells
        // diagonally from the beaver at (1, 1, 1).
        for (int x = 6; x <= 7; x++) {
            for (int z = 6; z <= 7; z++) {
                helper.setBlock(x, 0, z, Blocks.WATER);
            }
        }
        GiantBeaver beaver = helper.spawn(ModFauna.GIANT_BEAVER.get(), new BlockPos(1, 1, 1));
        // Keep the beaver from stopping to gnaw.
        beaver.setGnawCooldown(100_000);

        Player hunter = helper.makeMockPlayer(GameType.SURVIVAL);
        // One point of player attack damage is what makes the beaver frightened. The hunter is
        // only the attacking player here, not an entity placed in the arena.
        beaver.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(hunter), 1.0f);

        // The test passes on the first tick the beaver is in water, within the 200-tick limit.
        passWhen(helper, () -> helper.assertTrue(beaver.isInWater(), "a frightened beaver makes for the water"));
    }

    // The gait solvers are checked against reference values taken from the preview tools.

    private static float angleDiff(float a, float b) {
        // atan2 of the sine and cosine wraps the difference into -π to π, so angles one turn apart
        // count as equal. For a = 3.1 and b = -3.1 the raw gap of 6.2 becomes about 0.083.
        return (float) Math.abs(Math.atan2(Math.sin(a - b), Math.cos(a - b)));
    }

    private static void insectParity(GameTestHelper helper, String name, InsectGait spec, float[][] reference) {
        // The nine-element rotation buffer and the four-element pose buffer are reused for every
        // row and leg. Each result is checked before the next call overwrites it.
        float[] rot = new float[9];
        float[] out = new float[4];
        for (float[] row : reference) {
            // Column 6 acts as a flag. When it is above 0.5, columns 7 and 8 are passed as the
            // manual pair; otherwise the pose is solved without one.
            float[] manual = row[6] > 0.5f ? new float[]{row[7], row[8]} : null;
            // The rotation depends only on the row, so it is computed once and shared by every leg
            // of that row.
            InsectGait.rotation(row[3], row[5], 0.0f, rot);
            // Rows must hold four expected values for each leg in spec order. A table made for a
            // spec with a different number of legs would index the wrong columns or run past the
            // row.
            for (int i = 0; i < spec.legs().length; i++) {
                InsectGait.Leg leg = spec.legs()[i];
                // Each leg's parent position is taken from the spec, with column 4 of the row
                // added to its y.
                spec.legPose(leg, row[0], row[1], row[2], rot,
                        leg.parentX(), leg.parentY() + row[4], leg.parentZ(), manual, out);
                for (int k = 0; k < 4; k++) {
                    // Expected values start at column 9, four per leg: leg 2's angle 1 is read
                    // from column 9 + 8 + 1 = 18. Every angle is compared with wrapping and must
                    // be within 0.002 radians.
                    float expected = row[9 + 4 * i + k];
                    helper.assertTrue(angleDiff(out[k], expected) < 0.002f,
                            name + " leg " + leg.name() + " angle " + k + " at phase " + row[0]
                                    + ": Java " + out[k] + " vs tools " + expected);
                }
            }
        }
    }

    private static void chainParity(GameTestHelper helper, String name, float[][] path, float[][] normals,
                                    float[][] expected) {
        int n = path.length;
        // The reference path and normals are stored as floats, but the chain solver takes doubles,
        // so each point is widened into new arrays.
        double[][] p = new double[n][3];
        double[][] nr = new double[n][3];
        for (int i = 0; i < n; i++) {
            for (int a = 0; a < 3; a++) {
                p[i][a] = path[i][a];
                nr[i][a] = normals[i][a];
            }
        }
        // Six values per segment, 14 segments.
        float[] out = new float[84];
        // All n path points are passed and 14 segments are asked for. The 84-float output is
        // filled six values per segment.
        CentipedeTrail.chain(p, nr, n, 2.3f, 14, 3.0f, out);
        for (int k = 0; k < 14; k++) {
            for (int c = 0; c < 6; c++) {
                float got = out[6 * k + c];
                float want = expected[k][c];
                // The first three values of a segment are compared by plain absolute difference.
                // The last three are compared as angles, so values that differ by a full turn
                // still match.
                float diff = c < 3 ? Math.abs(got - want) : angleDiff(got, want);
                helper.assertTrue(diff < 0.002f, "centipede " + name + " segment " + k
                        + " value " + c + ": Java " + got + " vs tools " + want);
            }
        }
    }

    private static void gaitParity(GameTestHelper helper) {
        // Two insect specs and two chain cases are checked. Any failed assertion throws and ends
        // the test before the beaver table is reached.
        insectParity(helper, "giant centipede", GiantCentipedeGait.SPEC, GiantCentipedeGait.REFERENCE);
        insectParity(helper, "cave cricket", CaveCricketGait.SPEC, CaveCricketGait.REFERENCE);
        chainParity(helper, "bend", GiantCentipedeChain.BEND_PATH, GiantCentipedeChain.BEND_NORMALS,
                GiantCentipedeChain.BEND_FRAMES);
        chainParity(helper, "climb", GiantCentipedeChain.CLIMB_PATH, GiantCentipedeChain.CLIMB_NORMALS,
                GiantCentipedeChain.CLIMB_FRAMES);

        GaitSpec spec = GiantBeaverGait.SPEC;
        float[] out = new float[4];
        for (float[] row : GiantBeaverGait.REFERENCE) {
            // In the beaver table the flag sits in column 5 and the manual pair in columns 6 and
            // 7, one column earlier than in the insect tables, since there is no rotation to build
            // first.
            float[] manual = row[5] > 0.5f ? new float[]{row[6], row[7]} : null;
            for (int i = 0; i < spec.legs().length; i++) {
                // The spec's bodyY is offset by column 3 of the row, and bodyZ is passed as it is.
                spec.legPose(spec.legs()[i], row[0], row[1], row[2], spec.bodyY() + row[3],
                        spec.bodyZ(), row[4], manual, out);
                for (int k = 0; k < 4; k++) {
                    // Expected values start at column 8, four per leg, so leg 1's value 3 is
                    // column 8 + 4 + 3 = 15. These are compared without angle wrapping.
                    float expected = row[8 + 4 * i + k];
                    helper.assertTrue(Math.abs(out[k] - expected) < 0.002f,
                            "giant beaver leg " + spec.legs()[i].name() + " value " + k + " at phase "
                                    + row[0] + ": Java " + out[k] + " vs tools " + expected);
                }
            }
        }
        helper.succeed();
    }

    /**
     * {@code /primitivecraft showcase fauna} is registered and executable, and
     * {@code /primitivecraft showcase beasts} is still there.
     */
    private static void showcaseCommand(GameTestHelper helper) {
        // Walks the command tree from the root to the primitivecraft literal and then to its
        // showcase child.
        CommandNode<CommandSourceStack> showcase = helper.getLevel().getServer().getCommands()
                .getDispatcher().getRoot().getChild("primitivecraft").getChild("showcase");
        // A missing showcase node leaves fauna null, which fails the first assertion with its own
        // message.
        CommandNode<CommandSourceStack> fauna = showcase == null ? null : showcase.getChild("fauna");
        helper.assertTrue(fauna != null && fauna.getCommand() != null,
                "/primitivecraft showcase fauna is registered");
        helper.assertTrue(showcase.getChild("beasts") != null,
                "/primitivecraft showcase beasts is still there");
        helper.succeed();
    }

    /**
     * Only static methods; no instance is ever created.
     */
    private FaunaGameTests() {
    }
}
