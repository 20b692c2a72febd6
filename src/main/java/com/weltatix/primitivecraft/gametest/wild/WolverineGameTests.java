/*
 * Registers and runs game tests that check the wolverine: registration basics, its match with the
 * fox, its leg gait against a table of reference values, where it spawns, raids on chests, barrels
 * and campfires, taking ground food, robbing a fox or hyena, eating, fighting back, fleeing dogs
 * and hunting rabbits. bootstrap only queues tests, either in TESTS or in NO_GRIEF, and
 * registerTests must run after it to hand both lists to the event. The tests in NO_GRIEF get their
 * own environment with mob griefing turned off. Many tests record something each tick in a
 * one-element array through onEachTick and check that array when passWhen or a sequence step
 * finally runs.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.CaveHyena;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.IceAgeDog;
import com.weltatix.primitivecraft.entity.wild.Wolverine;
import com.weltatix.primitivecraft.entity.wild.WolverineGait;
import com.weltatix.primitivecraft.gametest.PrimitiveGameTests;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.wild.WolverineModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.gamerules.GameRuleMap;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the wolverine.
 */
public final class WolverineGameTests {

    /**
     * Holds the tests queued by bootstrap until registerTests passes them to the event in one
     * call.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_wolverine");

    /**
     * Passed as the third argument of TESTS.add for every test where a loose wolverine or live mob
     * moves about, and as the last TestData argument (the padding) for the no-griefing tests.
     * Tests that only use still mobs and finish at once pass 0 instead.
     */
    private static final int ISOLATION = 24;

    /** A test that runs in the environment with mob griefing off. */
    private record NoGrief(String name, int maxTicks,
                           ResourceKey<Consumer<GameTestHelper>> function) {}
    /**
     * Filled only by bootstrap through noGrief and read only by registerTests. If registerTests
     * runs first, the list is empty and the no-griefing test is never registered.
     */
    private static final List<NoGrief> NO_GRIEF = new ArrayList<>();

    /**
     * Queues every test without touching the game's registries directly; the only registry write
     * is the function registration inside noGrief. Tick limits follow what each test waits for: 20
     * for checks that finish in the first tick, and 400 to 1200 for those that wait on the
     * wolverine's AI.
     */
    public static void bootstrap() {
        TESTS.add("wolverine_smoke", 20, 0, WolverineGameTests::smoke);
        TESTS.add("wolverine_is_the_fox_rung", 20, 0, WolverineGameTests::isFoxRung);
        TESTS.add("wolverine_gait_matches_python", 20, 0,
                WolverineGameTests::gaitMatchesPython);
        TESTS.add("wolverine_spawns_in_the_north", 20, 0,
                WolverineGameTests::spawns);
        TESTS.add("wolverine_drops_what_it_carries", 40, 0,
                WolverineGameTests::dropsWhatItCarries);
        TESTS.add("wolverine_breeds_on_berries", 600, ISOLATION,
                WolverineGameTests::breeds);

        TESTS.add("wolverine_raids_a_chest", 600, ISOLATION,
                WolverineGameTests::raidsChest);
        TESTS.add("wolverine_raids_a_barrel", 600, ISOLATION,
                WolverineGameTests::raidsBarrel);
        TESTS.add("wolverine_steals_from_a_campfire", 600, ISOLATION,
                WolverineGameTests::raidsCampfire);
        TESTS.add("wolverine_takes_food_off_the_ground", 1200, ISOLATION,
                WolverineGameTests::takesGroundFood);
        TESTS.add("wolverine_robs_a_fox", 600, ISOLATION,
                WolverineGameTests::robsFox);
        TESTS.add("wolverine_robs_a_hyena", 600, ISOLATION,
                WolverineGameTests::robsHyena);
        TESTS.add("wolverine_leaves_stores_alone_by_day", 160, ISOLATION,
                WolverineGameTests::daySparesStores);
        TESTS.add("wolverine_eats_what_it_stole", 800, ISOLATION,
                WolverineGameTests::eats);
        TESTS.add("wolverine_hungry_one_comes_back_soon", 800, ISOLATION,
                WolverineGameTests::hungryComesBack);
        TESTS.add("wolverine_snarls_then_fights_back", 600, ISOLATION,
                WolverineGameTests::fightsBack);
        TESTS.add("wolverine_drops_its_loot_to_fight", 100, ISOLATION,
                WolverineGameTests::dropsLootToFight);
        TESTS.add("wolverine_cornered_only_when_busy", 20, 0,
                WolverineGameTests::corneredRule);
        TESTS.add("wolverine_runs_from_two_dogs", 600, ISOLATION,
                WolverineGameTests::runsFromDogs);
        TESTS.add("wolverine_spares_a_guarded_store", 200, ISOLATION,
                WolverineGameTests::sparesGuardedStore);
        TESTS.add("wolverine_hunts_rabbits", 400, ISOLATION,
                WolverineGameTests::huntsRabbits);
        // This test needs a game rule the shared environment lacks, so it goes through noGrief
        // rather than TESTS.
        noGrief("wolverine_needs_mob_griefing", 160,
                WolverineGameTests::needsGriefing);
    }

    /** Registers a test that runs with mob griefing off. */
    private static void noGrief(String name, int maxTicks,
                                Consumer<GameTestHelper> function) {
        // Registers the function under the test's own name and keeps only the resulting key;
        // registerTests later builds a FunctionGameTestInstance that refers to the function by
        // that key.
        NO_GRIEF.add(new NoGrief(name, maxTicks, PrimitiveGameTests
                .FUNCTIONS.register(name, () -> function).getKey()));
    }

    /**
     * Registers the ordinary tests first, then one extra environment that every queued no-griefing
     * test shares.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
        // A fresh rule map holding only MOB_GRIEFING set to false; the SetGameRules definition
        // applies it while these tests run.
        GameRuleMap rules = GameRuleMap.of();
        rules.set(GameRules.MOB_GRIEFING, false);
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                PrimitiveCraft.id("wild_wolverine_no_griefing"),
                new TestEnvironmentDefinition.SetGameRules(rules));
        for (NoGrief test : NO_GRIEF) {
            // TestData arguments in order: the shared environment, the "arena" structure, the
            // test's tick limit, 0 setup ticks, required, no rotation, not manual-only, 1 attempt,
            // 1 required success, no sky access, and ISOLATION as padding.
            event.registerTest(PrimitiveCraft.id(test.name()),
                    new FunctionGameTestInstance(test.function(), new TestData<>(
                            environment, PrimitiveCraft.id("arena"),
                            test.maxTicks(), 0, true, Rotation.NONE, false, 1,
                            1, false, ISOLATION)));
        }
    }

    /**
     * Reads the registered type on every call, so it only works once registration has finished.
     */
    private static EntityType<Wolverine> type() { return WolverineModule.TYPE.get(); }

    /** An adult wolverine that is free to move. */
    private static Wolverine loose(GameTestHelper helper, int x, int z) {
        // Spawns at relative y 1, on top of the floor at y 0 that tests such as spawns and
        // sparesGuardedStore replace block by block. setAge(0) makes it an adult, which breeds
        // needs for mating.
        Wolverine w = helper.spawn(type(), new BlockPos(x, 1, z));
        w.setAge(0);
        return w;
    }

    /** Places a chest and returns its block entity. */
    private static ChestBlockEntity chest(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, Blocks.CHEST);
        return helper.getBlockEntity(pos, ChestBlockEntity.class);
    }

    /** Where a path lands, in the test's coordinates, for failure messages. */
    private static String describe(Path path, GameTestHelper helper) {
        // The end node is turned back into relative coordinates so the message matches the
        // positions used in the test code.
        if (path == null) return "null";
        return "reach " + path.canReach() + " nodes " + path.getNodeCount()
                + " end " + (path.getEndNode() == null ? "-"
                : helper.relativePos(path.getEndNode().asBlockPos()));
    }

    /** Total count of an item lying on the ground in the test area. */
    private static int itemsOnGround(GameTestHelper helper, Item item) {
        // Sums stack counts rather than counting entities: one ItemEntity of 5 bread and two
        // entities of 3 and 2 both give 5. The padded bounds also catch items that landed just
        // outside the structure.
        return helper.getLevel().getEntities(EntityType.ITEM,
                        helper.getBoundsWithPadding(),
                        e -> e.getItem().is(item)).stream()
                .mapToInt(e -> e.getItem().getCount()).sum();
    }

    private static void smoke(GameTestHelper helper) {
        // A still wolverine at (4, 4) only has to exist and be alive. Every other check reads
        // registration data, not behavior.
        Wolverine wolverine = WildsTestKit.still(helper, type(), 4, 4);
        helper.assertTrue(wolverine.isAlive(), "spawns");
        helper.assertTrue(DefaultAttributes.hasSupplier(type()),
                "has attributes");
        // Compares the type's category with the Wolverine.CATEGORY constant, so the two cannot
        // drift apart.
        helper.assertValueEqual(type().getCategory(), Wolverine.CATEGORY,
                "category");
        helper.assertTrue(SpawnEggItem.spawnsEntity(
                        new ItemStack(WolverineModule.SPAWN_EGG.get()), type()),
                "the egg spawns it");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The wolverine matches the fox: attributes, shape, category, loot,
     * breeding foods, experience, kit size and entity tags.
     */
    private static void isFoxRung(GameTestHelper helper) {
        // Registration-level comparisons run first, before any entity exists in the test.
        WildsTestKit.assertSameAttributes(helper, type(), EntityType.FOX);
        WildsTestKit.assertSameShape(helper, type(), EntityType.FOX);
        WildsTestKit.assertSameCategory(helper, type(), EntityType.FOX);
        WildsTestKit.assertSameLoot(helper, type(), EntityType.FOX, Map.of());

        // A live wolverine and a live fox are needed because isFood and getDimensions are instance
        // methods.
        Wolverine w = WildsTestKit.still(helper, type(), 2, 2);
        Fox fox = WildsTestKit.still(helper, EntityType.FOX, 6, 6);
        // Each item's answer must match the fox's whether it is yes or no, so foods the fox
        // refuses must be refused too.
        for (Item item : List.of(Items.SWEET_BERRIES, Items.GLOW_BERRIES,
                Items.WHEAT, Items.BEEF, Items.CARROT, Items.CHICKEN)) {
            helper.assertValueEqual(w.isFood(new ItemStack(item)),
                    fox.isFood(new ItemStack(item)),
                    "breeds on " + item + " like the fox");
        }
        // Experience is random, so 40 draws are taken and each one must fall within 1 to 3.
        for (int i = 0; i < 40; i++) {
            int xp = w.getExperienceReward(helper.getLevel(), null);
            helper.assertTrue(xp >= 1 && xp <= 3,
                    "the fox's 1-3 experience (got " + xp + ")");
        }

        // Kit size and the fox's entity tags.
        Wolverine kit = WildsTestKit.still(helper, type(), 2, 6);
        Fox foxKit = WildsTestKit.still(helper, EntityType.FOX, 6, 2);
        // Both are made babies before their dimensions are read, so the kit's size is compared
        // with the fox kit's scaled size.
        kit.setBaby(true);
        foxKit.setBaby(true);
        EntityDimensions a = kit.getDimensions(Pose.STANDING);
        EntityDimensions b = foxKit.getDimensions(Pose.STANDING);
        helper.assertValueEqual(a.width(), b.width(), "kit width vs fox kit");
        helper.assertValueEqual(a.height(), b.height(), "kit height vs fox kit");
        helper.assertValueEqual(a.eyeHeight(), b.eyeHeight(),
                "kit eye height vs fox kit");
        // Tags are read through the built-in registry holder of the type, not from an entity
        // instance.
        helper.assertTrue(type().builtInRegistryHolder().is(
                        EntityTypeTags.POWDER_SNOW_WALKABLE_MOBS),
                "walks on powder snow like the fox");
        helper.assertTrue(type().builtInRegistryHolder().is(
                        EntityTypeTags.FOLLOWABLE_FRIENDLY_MOBS),
                "a followable friendly mob like the fox");
        helper.assertFalse(type().builtInRegistryHolder().is(
                        EntityTypeTags.FALL_DAMAGE_IMMUNE),
                "takes fall damage like the fox");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Every leg pose from WolverineGait matches the reference values made
     * by the tools.
     */
    private static void gaitMatchesPython(GameTestHelper helper) {
        // Each REFERENCE row holds: phase in column 0, columns 1 to 4 passed to legPose (column 3
        // added to bodyY), a manual flag in column 5 with its two values in columns 6 and 7, then
        // four expected values per leg from column 8. For example, leg index 1, value 2 is read
        // from column 8 + 4 + 2 = 14. The out array is reused for every leg and row, and each
        // value must lie within 0.002 of the table.
        GaitSpec spec = WolverineGait.SPEC;
        float[] out = new float[4];
        for (float[] row : WolverineGait.REFERENCE) {
            // A flag above 0.5 stands for true, so manual is either the pair from columns 6 and 7
            // or null.
            float[] manual = row[5] > 0.5f ? new float[]{row[6], row[7]} : null;
            for (int i = 0; i < spec.legs().length; i++) {
                spec.legPose(spec.legs()[i], row[0], row[1], row[2],
                        spec.bodyY() + row[3], spec.bodyZ(), row[4], manual,
                        out);
                for (int k = 0; k < 4; k++) {
                    float expected = row[8 + 4 * i + k];
                    helper.assertTrue(Math.abs(out[k] - expected) < 0.002f,
                            "leg " + spec.legs()[i].name() + " value " + k
                                    + " at phase " + row[0] + ": Java "
                                    + out[k] + " vs tools " + expected);
                }
            }
        }
        helper.succeed();
    }

    /**
     * Spawns in the northern biomes but not in deserts, and follows the
     * fox's ground rule.
     */
    private static void spawns(GameTestHelper helper) {
        // Each northern biome must list the wolverine among its CREATURE spawns, and the desert
        // check below must find none.
        for (ResourceKey<Biome> biome : List.of(Biomes.TAIGA, Biomes.SNOWY_TAIGA,
                Biomes.GROVE, Biomes.OLD_GROWTH_SPRUCE_TAIGA,
                Biomes.SNOWY_PLAINS)) {
            helper.assertTrue(WildsTestKit.spawnsIn(helper, biome,
                            MobCategory.CREATURE, type()),
                    "wolverines live in " + biome.identifier());
        }
        helper.assertFalse(WildsTestKit.spawnsIn(helper, Biomes.DESERT,
                MobCategory.CREATURE, type()), "no wolverines in deserts");

        // Floor blocks go at y 0 and spawn checks run one block above at y 1. The positions are
        // made absolute because checkSpawnRules works in world coordinates.
        helper.setBlock(4, 0, 4, Blocks.SNOW_BLOCK);
        helper.setBlock(2, 0, 2, Blocks.STONE);
        var level = helper.getLevel();
        helper.assertTrue(Wolverine.checkSpawnRules(type(), level,
                        EntitySpawnReason.NATURAL,
                        helper.absolutePos(new BlockPos(4, 1, 4)),
                        level.getRandom()),
                "spawns on snow in the open");
        helper.assertFalse(Wolverine.checkSpawnRules(type(), level,
                        EntitySpawnReason.NATURAL,
                        helper.absolutePos(new BlockPos(2, 1, 2)),
                        level.getRandom()),
                "not on bare stone (the fox's ground rule)");
        helper.succeed();
    }

    /** A wolverine that dies drops the whole stack it carries. */
    private static void dropsWhatItCarries(GameTestHelper helper) {
        Wolverine w = WildsTestKit.still(helper, type(), 4, 4);
        // Five bread in the main hand before death. Waiting until exactly 5 lie on the ground
        // shows the stack is neither lost nor duplicated.
        w.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BREAD, 5));
        w.kill(helper.getLevel());
        WildsTestKit.passWhen(helper, () -> helper.assertValueEqual(
                itemsOnGround(helper, Items.BREAD), 5,
                "the whole stolen stack drops"));
    }

    /**
     * Two fed adults given sweet berries fall in love and have a kit.
     */
    private static void breeds(GameTestHelper helper) {
        Wolverine a = loose(helper, 3, 4);
        Wolverine b = loose(helper, 5, 4);
        // Both are kept fed well past the 600-tick limit, the state the eats test links with no
        // raids, so hunger does not pull them apart before they mate.
        a.setFedTicks(100_000);
        b.setFedTicks(100_000);
        Player player = helper.makeMockServerPlayerInLevel();

        // One stack in the player's hand is used for both interactions, one after the other.
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(Items.SWEET_BERRIES, 4));
        a.mobInteract(player, InteractionHand.MAIN_HAND);
        b.mobInteract(player, InteractionHand.MAIN_HAND);
        helper.assertTrue(a.isInLove() && b.isInLove(),
                "sweet berries put both in love");

        // Passes as soon as any baby wolverine exists within the padded test bounds.
        WildsTestKit.passWhen(helper, () -> helper.assertTrue(
                !helper.getLevel().getEntities(type(),
                        helper.getBoundsWithPadding(), AgeableMob::isBaby)
                        .isEmpty(), "a kit is born"));
    }

    /**
     * The chest raid: the wolverine opens the chest, takes one food stack,
     * leaves the other stacks, and lets the lid fall shut.
     */
    private static void raidsChest(GameTestHelper helper) {
        // The chest holds two food stacks in slots 0 and 4 with cobblestone between them. The test
        // waits on slot 0, so it expects the bread in the lower slot to be taken and the beef
        // left.
        BlockPos pos = new BlockPos(7, 1, 7);
        ChestBlockEntity chest = chest(helper, pos);
        chest.setItem(0, new ItemStack(Items.BREAD, 6));
        chest.setItem(2, new ItemStack(Items.COBBLESTONE, 10));
        chest.setItem(4, new ItemStack(Items.COOKED_BEEF, 3));
        Wolverine w = loose(helper, 1, 1);
        // Without this the raid would depend on the time of day; daySparesStores shows a wild one
        // does not raid by day.
        w.setRaidsByDay(true); // lets it raid by day

        // Records whether the wolverine ever held the lid open while raiding.
        var lidOpen = new boolean[]{false};
        // Sticky flag: it turns true on the first tick the wolverine both holds the chest open and
        // is raiding, and stays true after the lid closes.
        helper.onEachTick(() -> lidOpen[0] |= chest.getEntitiesWithContainerOpen()
                .contains(w) && w.isRaiding());

        // After slot 0 empties, the 10 extra ticks give a second theft, a dropped item or a lid
        // left open time to show before the checks.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(chest.getItem(0).isEmpty(),
                        "the first food stack is taken"))
                .thenExecuteAfter(10, () -> {
                    helper.assertValueEqual(w.getSteals(), 1, "one stack, no more");
                    helper.assertTrue(chest.getItem(4).is(Items.COOKED_BEEF)
                                    && chest.getItem(4).getCount() == 3,
                            "the other food stays");
                    helper.assertTrue(chest.getItem(2).is(Items.COBBLESTONE),
                            "it leaves what is not food");
                    helper.assertTrue(w.mouth().is(Items.BREAD)
                                    && w.mouth().getCount() == 6,
                            "it carries the whole bread stack off");
                    helper.assertValueEqual(
                            itemsOnGround(helper, Items.BREAD), 0,
                            "and drops none of it");
                    helper.assertTrue(lidOpen[0], "it opened the lid");
                    // getLastRaided holds a world position, so the chest's relative position is
                    // made absolute before comparing.
                    helper.assertValueEqual(w.getLastRaided(),
                            helper.absolutePos(pos), "it broke into this chest");
                    // Checked after the wait, so the wolverine must have left the chest's open
                    // list by then.
                    helper.assertFalse(chest.getEntitiesWithContainerOpen()
                            .contains(w), "and let the lid fall");
                })
                .thenExecute(() -> WildsTestKit.clear(helper))
                .thenSucceed();
    }

    /** A barrel is raided too: its lid opens and closes again. */
    private static void raidsBarrel(GameTestHelper helper) {
        BlockPos pos = new BlockPos(7, 1, 7);
        helper.setBlock(pos, Blocks.BARREL);
        BarrelBlockEntity barrel = helper.getBlockEntity(pos,
                BarrelBlockEntity.class);
        barrel.setItem(3, new ItemStack(Items.COOKED_MUTTON, 4));
        Wolverine w = loose(helper, 1, 1);
        w.setRaidsByDay(true);

        var opened = new boolean[]{false};
        // The block is checked to still be a barrel before reading OPEN, because getValue fails on
        // a state that lacks that property.
        helper.onEachTick(() -> opened[0] |= helper.getBlockState(pos)
                .is(Blocks.BARREL) && helper.getBlockState(pos)
                .getValue(BarrelBlock.OPEN));
        // All four checks must pass on the same tick: the lid opened at some point earlier and is
        // closed at that tick.
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(barrel.getItem(3).isEmpty(),
                    "the food stack is taken");
            helper.assertTrue(opened[0], "the barrel lid opened");
            helper.assertFalse(helper.getBlockState(pos)
                    .getValue(BarrelBlock.OPEN), "and closed again");
            helper.assertValueEqual(w.getSteals(), 1, "one stack");
        });
    }

    /**
     * Of two pieces of meat on a campfire, the wolverine takes one, carries
     * it and drops nothing.
     */
    private static void raidsCampfire(GameTestHelper helper) {
        BlockPos pos = new BlockPos(7, 1, 7);
        helper.setBlock(pos, Blocks.CAMPFIRE);
        CampfireBlockEntity fire = helper.getBlockEntity(pos,
                CampfireBlockEntity.class);
        // placeFood returns false when no slot is free; both assertions confirm the fire really
        // holds two pieces before the wolverine starts.
        helper.assertTrue(fire.placeFood(helper.getLevel(), null,
                new ItemStack(Items.BEEF)), "beef cooks on a campfire");
        helper.assertTrue(fire.placeFood(helper.getLevel(), null,
                new ItemStack(Items.MUTTON)), "and mutton beside it");
        Wolverine w = loose(helper, 1, 1);
        w.setRaidsByDay(true);

        // Waits until exactly one of the two pieces is left. The long message is built again on
        // every failed try so a timeout shows the wolverine's position, state and a fresh path to
        // the fire.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertValueEqual(fire.getItems()
                                .stream().filter(s -> !s.isEmpty()).count(), 1L,
                        "one piece of meat is gone off the campfire (wolverine at "
                                + helper.relativeVec(w.position())
                                + ", raiding " + w.isRaiding()
                                + ", path done " + w.getNavigation().isDone()
                                + ", steals " + w.getSteals()
                                + ", store food " + w.storeFood(
                                helper.absolutePos(pos)) + ", path "
                                + describe(w.getNavigation().createPath(
                                helper.absolutePos(pos), 1), helper) + ")"))
                .thenExecuteAfter(10, () -> {
                    helper.assertValueEqual(w.getSteals(), 1,
                            "the wolverine took one piece");
                    helper.assertTrue(w.mouth().is(Items.BEEF)
                                    || w.mouth().is(Items.MUTTON),
                            "and carries it");
                    helper.assertValueEqual(fire.getItems().stream()
                            .filter(s -> !s.isEmpty()).count(), 1L,
                            "the other piece stays on the fire");
                    helper.assertValueEqual(itemsOnGround(helper, Items.BEEF)
                            + itemsOnGround(helper, Items.MUTTON), 0,
                            "nothing dropped");
                })
                .thenExecute(() -> WildsTestKit.clear(helper))
                .thenSucceed();
    }

    /**
     * A wolverine picks up a stack of food from the ground once, without
     * duplicating it.
     */
    private static void takesGroundFood(GameTestHelper helper) {
        // The entity is made at the world origin and then moved to the centre of relative block
        // (7, 1, 7) before it is added to the level.
        ItemEntity bread = new ItemEntity(helper.getLevel(), 0, 0, 0,
                new ItemStack(Items.BREAD, 3));
        Vec3 at = helper.absoluteVec(new Vec3(7.5, 1.0, 7.5));
        bread.setPos(at.x, at.y, at.z);
        helper.getLevel().addFreshEntity(bread);
        Wolverine w = loose(helper, 1, 1);
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertFalse(bread.isAlive(),
                        "the bread is picked up"))
                .thenExecuteAfter(10, () -> {
                    helper.assertValueEqual(w.getSteals(), 1,
                            "by the wolverine, once");
                    helper.assertTrue(w.mouth().is(Items.BREAD)
                                    && w.mouth().getCount() == 3,
                            "it carries all three");
                    helper.assertValueEqual(itemsOnGround(helper, Items.BREAD),
                            0, "never two copies (no duplication)");
                })
                .thenExecute(() -> WildsTestKit.clear(helper))
                .thenSucceed();
    }

    /**
     * The wolverine charges a fox with a snarl and takes the food it
     * carries.
     */
    private static void robsFox(GameTestHelper helper) {
        // The fox is still at (7, 4) holding one cooked chicken; the wolverine starts six blocks
        // west on the same row.
        Fox fox = WildsTestKit.still(helper, EntityType.FOX, 7, 4);
        fox.setItemSlot(EquipmentSlot.MAINHAND,
                new ItemStack(Items.COOKED_CHICKEN));
        Wolverine w = loose(helper, 1, 4);

        var snarled = new boolean[]{false};
        helper.onEachTick(() -> snarled[0] |= w.isSnarling());
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(fox.getMainHandItem().isEmpty(),
                    "the fox dropped its chicken");
            // Either the wolverine still carries the chicken or it has already eaten it, which
            // leaves fedTicks above 0; both count as having it.
            helper.assertTrue(w.getSteals() >= 1
                            && (w.mouth().is(Items.COOKED_CHICKEN)
                            || w.getFedTicks() > 0),
                    "the wolverine has it");
            helper.assertTrue(snarled[0], "it charged with a snarl");
        });
    }

    /**
     * A cave hyena carrying meat is robbed too.
     */
    private static void robsHyena(GameTestHelper helper) {
        // Same setup as robsFox, but the victim is a cave hyena holding raw game meat, and only
        // the loss and one theft are checked.
        CaveHyena hyena = WildsTestKit.still(helper, ModBeasts.CAVE_HYENA.get(),
                7, 4);
        hyena.setItemSlot(EquipmentSlot.MAINHAND,
                new ItemStack(ModBeasts.RAW_GAME_MEAT.get()));
        Wolverine w = loose(helper, 1, 4);
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(hyena.mouth().isEmpty(),
                    "the hyena dropped its kill");
            helper.assertTrue(w.getSteals() >= 1, "the wolverine took it");
        });
    }

    /**
     * By day a wild wolverine leaves a stocked chest alone. The checks only
     * run if it is day when they are made.
     */
    private static void daySparesStores(GameTestHelper helper) {
        ChestBlockEntity chest = chest(helper, new BlockPos(7, 1, 7));
        chest.setItem(0, new ItemStack(Items.BREAD, 6));
        Wolverine w = loose(helper, 1, 1);
        // Checks run only if it is day after 140 ticks; at night the test passes without checks.
        // Clearing happens either way.
        helper.startSequence().thenExecuteAfter(140, () -> {
            if (helper.getLevel().isBrightOutside()) {
                helper.assertFalse(w.raidsNow(),
                        "a wild wolverine does not raid by day");
                helper.assertTrue(chest.getItem(0).is(Items.BREAD),
                        "the chest keeps its bread by day");
                helper.assertValueEqual(w.getSteals(), 0, "nothing stolen");
            }
            WildsTestKit.clear(helper);
        }).thenSucceed();
    }

    /**
     * With mob griefing off, the wolverine takes nothing from a chest or
     * from the ground, even though it may raid by day.
     */
    private static void needsGriefing(GameTestHelper helper) {
        // Two targets are set: bread in a chest and a stack of beef on the ground in the
        // wolverine's own row, six blocks east.
        ChestBlockEntity chest = chest(helper, new BlockPos(7, 1, 7));
        chest.setItem(0, new ItemStack(Items.BREAD, 6));
        ItemEntity meat = new ItemEntity(helper.getLevel(), 0, 0, 0,
                new ItemStack(Items.COOKED_BEEF, 2));
        Vec3 at = helper.absoluteVec(new Vec3(7.5, 1.0, 1.5));
        meat.setPos(at.x, at.y, at.z);
        helper.getLevel().addFreshEntity(meat);
        Wolverine w = loose(helper, 1, 1);
        w.setRaidsByDay(true); // only the game rule should stop it
        helper.startSequence().thenExecuteAfter(140, () -> {
            // The game rule is checked first, so the later checks can only pass with mob griefing
            // actually off.
            helper.assertFalse(helper.getLevel().getGameRules()
                    .get(GameRules.MOB_GRIEFING),
                    "this environment has mob griefing off");
            helper.assertTrue(chest.getItem(0).is(Items.BREAD),
                    "the chest keeps its bread");
            helper.assertTrue(meat.isAlive(), "the meat stays on the ground");
            helper.assertValueEqual(w.getSteals(), 0, "nothing stolen");
            WildsTestKit.clear(helper);
        }).thenSucceed();
    }

    /**
     * A wolverine lies down to eat the stack it carries and is fed
     * afterwards.
     */
    private static void eats(GameTestHelper helper) {
        // Three bread in the mouth; the sticky flag records whether it was ever in its eating
        // state before the stack ran out.
        Wolverine w = loose(helper, 4, 4);
        w.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BREAD, 3));
        var lay = new boolean[]{false};
        helper.onEachTick(() -> lay[0] |= w.isEating());
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(w.mouth().isEmpty(), "it ate all three");
            helper.assertTrue(lay[0], "lying down to eat");
            // A positive fedTicks is what the test takes as being fed, the state its message ties
            // to no raids.
            helper.assertTrue(w.getFedTicks() > 0,
                    "and is fed (no raids for a while)");
            helper.assertValueEqual(itemsOnGround(helper, Items.BREAD), 0,
                    "eaten, not dropped");
        });
    }

    /**
     * After eating, a wolverine that raids by day is fed only briefly; a
     * wild one stays fed for minutes.
     */
    private static void hungryComesBack(GameTestHelper helper) {
        // Two wolverines with one bread each differ only in raiding by day. Fed ticks are read
        // each tick and only the highest value is kept, so the checks do not depend on when the
        // counter is read.
        Wolverine hungry = loose(helper, 2, 2);
        Wolverine wild = loose(helper, 6, 6);
        hungry.setRaidsByDay(true);
        hungry.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BREAD));
        wild.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BREAD));
        var peak = new int[]{0, 0};
        helper.onEachTick(() -> {
            peak[0] = Math.max(peak[0], hungry.getFedTicks());
            peak[1] = Math.max(peak[1], wild.getFedTicks());
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(hungry.mouth().isEmpty()
                    && wild.mouth().isEmpty(), "both ate their bread");
            // 200 ticks is 10 seconds at 20 ticks per second; 2400 ticks is 2 minutes.
            helper.assertTrue(peak[0] > 0 && peak[0] <= 200,
                    "the hungry one is fed for 10 s only (" + peak[0] + ")");
            helper.assertTrue(peak[1] >= 2400,
                    "a wild one stays fed for minutes (" + peak[1] + ")");
        });
    }

    /**
     * Struck by a pig, the wolverine snarls first, then bites back, and
     * never flees.
     */
    private static void fightsBack(GameTestHelper helper) {
        // The pig is still, so it never attacks; the hit is faked 5 ticks in with a mob-attack
        // damage source naming the pig.
        Pig pig = WildsTestKit.still(helper, EntityType.PIG, 6, 4);
        Wolverine w = loose(helper, 2, 4);
        // Kept fed so hunger does not draw it away from the pig.
        w.setFedTicks(100_000);
        helper.runAfterDelay(5, () -> w.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().mobAttack(pig), 1.0F));
        var snarlAt = new long[]{-1};
        var biteAt = new long[]{-1};
        var fled = new boolean[]{false};
        helper.onEachTick(() -> {
            // Each time is recorded once, on the first tick it happens. A bite is detected as the
            // pig's health dropping below its maximum.
            if (snarlAt[0] < 0 && w.isSnarling()) snarlAt[0] = helper.getTick();
            if (biteAt[0] < 0 && pig.getHealth() < pig.getMaxHealth())
                biteAt[0] = helper.getTick();
            fled[0] |= w.isFleeing();
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(biteAt[0] >= 0, "it bites back");
            // The bite must come at least 19 ticks after the snarl starts: snarl at tick 6 with a
            // bite at tick 25 passes, a bite at tick 24 fails.
            helper.assertTrue(snarlAt[0] >= 0
                            && biteAt[0] - snarlAt[0] >= 19,
                    "it snarls first and bites only after the snarl (snarl at "
                            + snarlAt[0] + ", bite at " + biteAt[0] + ")");
            helper.assertFalse(fled[0], "it never runs from a fight");
        });
    }

    /**
     * To fight back, the wolverine drops the stack it carries.
     */
    private static void dropsLootToFight(GameTestHelper helper) {
        // Same faked hit as fightsBack, but the wolverine carries 4 bread. All 4 must end up on
        // the ground while it targets the pig.
        Pig pig = WildsTestKit.still(helper, EntityType.PIG, 6, 4);
        Wolverine w = loose(helper, 2, 4);
        w.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BREAD, 4));
        w.setFedTicks(100_000);
        helper.runAfterDelay(5, () -> w.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().mobAttack(pig), 1.0F));
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(w.getTarget() == pig, "it turns on the pig");
            helper.assertTrue(w.mouth().isEmpty(), "its jaws are free");
            helper.assertValueEqual(itemsOnGround(helper, Items.BREAD), 4,
                    "the bread is on the ground");
        });
    }

    /**
     * A nearby player corners the wolverine only while it carries food or
     * rests.
     */
    private static void corneredRule(GameTestHelper helper) {
        // The still wolverine and mock player cover four cases in order: idle at 2 blocks is not
        // cornered, carrying food at 2 blocks is, carrying food at 5 blocks is not, and resting
        // empty-handed at 2 blocks is.
        Wolverine w = WildsTestKit.still(helper, type(), 4, 4);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setPos(w.getX() + 2, w.getY(), w.getZ());
        helper.assertFalse(w.isCorneredBy(player),
                "idle, a player 2 blocks off is no threat");
        w.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BREAD));
        helper.assertTrue(w.isCorneredBy(player),
                "carrying food, a player 2 blocks off corners it");
        player.setPos(w.getX() + 5, w.getY(), w.getZ());
        helper.assertFalse(w.isCorneredBy(player), "5 blocks off is fine");
        w.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        w.setResting(true);
        player.setPos(w.getX() + 2, w.getY(), w.getZ());
        helper.assertTrue(w.isCorneredBy(player),
                "walking up on it resting corners it");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * One dog does not scare the wolverine; two make it run without
     * fighting.
     */
    private static void runsFromDogs(GameTestHelper helper) {
        // For the first 40 ticks only one dog stands three blocks east; fleeing is recorded in a
        // separate flag before and after that tick.
        Wolverine w = loose(helper, 3, 4);
        w.setFedTicks(100_000);
        IceAgeDog first = WildsTestKit.still(helper, ModHerds.ICE_AGE_DOG.get(),
                6, 4);
        var fledEarly = new boolean[]{false};
        var fled = new boolean[]{false};
        helper.onEachTick(() -> {
            if (helper.getTick() < 40) fledEarly[0] |= w.isFleeing();
            else fled[0] |= w.isFleeing();
        });
        helper.startSequence()
                .thenExecuteAfter(40, () -> {
                    helper.assertFalse(fledEarly[0],
                            "one dog does not scare it");
                    // A second dog appears beside the first at tick 40, after the one-dog check
                    // has passed.
                    WildsTestKit.still(helper, ModHerds.ICE_AGE_DOG.get(),
                            6, 5);
                })
                .thenWaitUntil(() -> {
                    helper.assertTrue(fled[0], "two dogs make it run");
                    // Getting more than 4 blocks from the first dog and dropping its target must
                    // hold on the same tick as the flee flag.
                    helper.assertTrue(w.distanceTo(first) > 4,
                            "it got away from them ("
                                    + w.distanceTo(first) + ")");
                    helper.assertTrue(w.getTarget() == null,
                            "and it is not fighting");
                })
                .thenExecute(() -> WildsTestKit.clear(helper))
                .thenSucceed();
    }

    /**
     * A chest guarded by two dogs is left alone.
     */
    private static void sparesGuardedStore(GameTestHelper helper) {
        // A stone road from the wolverine's start to the chest.
        for (int x = -14; x <= 8; x++)
            for (int z = 2; z <= 6; z++) helper.setBlock(x, 0, z, Blocks.STONE);
        // The chest is at x 2 and the two dogs stand at x 5, on either side of the chest's row z
        // 4.
        ChestBlockEntity chest = chest(helper, new BlockPos(2, 1, 4));
        chest.setItem(0, new ItemStack(Items.BREAD, 6));
        WildsTestKit.still(helper, ModHerds.ICE_AGE_DOG.get(), 5, 3);
        WildsTestKit.still(helper, ModHerds.ICE_AGE_DOG.get(), 5, 5);

        // Starts at x -13, outside the structure, so it must walk the stone road 15 blocks to
        // reach the chest.
        Wolverine w = loose(helper, -13, 4);
        w.setRaidsByDay(true); // lets it raid by day
        // After 160 ticks the bread must still be there. Stone left within x 0 to 8 stays as
        // floor.
        helper.startSequence().thenExecuteAfter(160, () -> {
            helper.assertTrue(chest.getItem(0).is(Items.BREAD),
                    "the guarded chest keeps its bread");
            helper.assertValueEqual(w.getSteals(), 0, "nothing stolen");
            // Clear the road outside x 0..8.
            for (int x = -14; x <= 8; x++)
                for (int z = 2; z <= 6; z++)
                    if (x < 0 || x > 8) helper.setBlock(x, 0, z, Blocks.AIR);
            WildsTestKit.clear(helper);
        }).thenSucceed();
    }

    /**
     * A wolverine hunts down a nearby rabbit.
     */
    private static void huntsRabbits(GameTestHelper helper) {
        // The rabbit is still at (6, 4) and the wolverine starts four blocks west; the wolverine
        // is not kept because only the rabbit's death is checked.
        Rabbit rabbit = WildsTestKit.still(helper, EntityType.RABBIT, 6, 4);
        loose(helper, 2, 4);
        WildsTestKit.passWhen(helper, () ->
                helper.assertFalse(rabbit.isAlive(), "the rabbit is caught"));
    }

    /**
     * Holds only static tests and helpers, so no instance is ever needed.
     */
    private WolverineGameTests() {}
}
