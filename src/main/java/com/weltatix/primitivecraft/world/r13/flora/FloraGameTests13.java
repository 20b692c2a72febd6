/*
 * Registers nine game tests for the round's flora with a shared WildsTestKit.Tests collection and
 * wires that collection's register method onto the mod event bus. Each test builds a small scene
 * at coordinates relative to the test structure, then calls plant blocks, block states or items
 * directly. It then asserts on block states, inventories or counts of dropped items. Three helpers
 * are shared across tests: column stands up a two-block tall plant, items sums dropped stacks near
 * the structure origin, and hit aims a click at a block's top face. Some tests finish through
 * WildsTestKit.passWhen instead of calling succeed themselves.
 */
package com.weltatix.primitivecraft.world.r13.flora;

import com.weltatix.primitivecraft.block.r13.flora.LowPlants;
import com.weltatix.primitivecraft.block.r13.flora.RipeningTallFloraBlock;
import com.weltatix.primitivecraft.block.r13.flora.TallFloraBlock;
import com.weltatix.primitivecraft.block.r13.flora.TallPlants;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;

/**
 * Game tests for the flora of {@link ModR13Flora}. Test names are prefixed {@code r13flora_}.
 */
public final class FloraGameTests13 {

    /**
     * Shared by all tests in this class: bootstrap fills it, and the event-bus listener hands it
     * to the game-test framework later.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r13_flora");

    /**
     * Must run while the mod event bus is still accepting listeners. The listener is added after
     * the nine add calls, but it only fires when the bus posts its event, so it sees every test
     * added here.
     */
    static void bootstrap(IEventBus modBus) {
        TESTS.add("r13flora_plants_are_in_their_biomes", 40, 0, FloraGameTests13::inBiomes);
        TESTS.add("r13flora_tall_plant_grows_and_falls_whole", 60, 0, FloraGameTests13::tallPlant);
        TESTS.add("r13flora_reeds_need_water", 20, 0, FloraGameTests13::reedsNeedWater);
        TESTS.add("r13flora_squirting_cucumber_bursts", 80, 24, FloraGameTests13::squirt);
        TESTS.add("r13flora_burdock_hooks_burrs", 20, 0, FloraGameTests13::burrs);
        TESTS.add("r13flora_fennel_carries_fire", 20, 0, FloraGameTests13::fennelFire);
        TESTS.add("r13flora_rockrose_and_teasel_give", 20, 0, FloraGameTests13::rockroseTeasel);
        TESTS.add("r13flora_cushion_moss_softens_a_fall", 20, 0, FloraGameTests13::cushion);
        TESTS.add("r13flora_harvests_and_primrose", 20, 0, FloraGameTests13::harvests);
        modBus.addListener(TESTS::register);
    }

    /**
     * Flattens every generation step's feature list into one set of registry id strings, so a
     * lookup does not depend on which step a feature was placed in. Features held directly without
     * a registry key have an empty unwrapKey and are skipped. The set also merges a feature that
     * appears in several steps.
     */
    private static Set<String> featureIds(Holder<Biome> biome) {
        Set<String> ids = new HashSet<>();
        for (HolderSet<PlacedFeature> step : biome.value().getGenerationSettings().features()) {
            step.forEach(f -> f.unwrapKey().ifPresent(k -> ids.add(k.identifier().toString())));
        }
        return ids;
    }

    /**
     * Each row holds species, feature group suffix and biome id. The expected feature id is built
     * from the first two columns: the first row must find
     * primitivecraft:r13flora_giant_fennel_steppe among the features of
     * primitivecraft:mammoth_steppe. The eighteen rows name eighteen different species.
     */
    private static final String[][] WHERE = {
            {"giant_fennel", "steppe", "primitivecraft:mammoth_steppe"},
            {"common_reed", "wet", "minecraft:swamp"},
            {"wild_banana", "warm", "minecraft:jungle"},
            {"cattail", "wet", "primitivecraft:cold_bog"},
            {"mullein", "heights", "minecraft:windswept_hills"},
            {"giant_taro", "warm", "minecraft:mangrove_swamp"},
            {"teasel", "meadow", "minecraft:meadow"},
            {"burdock", "broadleaf", "minecraft:forest"},
            {"foxglove", "dark", "minecraft:dark_forest"},
            {"evening_primrose", "steppe", "primitivecraft:loess_bluffs"},
            {"squirting_cucumber", "dry", "minecraft:badlands"},
            {"rockrose", "steppe", "minecraft:savanna"},
            {"ephedra", "dry", "minecraft:desert"},
            {"cushion_moss", "conifer", "minecraft:taiga"},
            {"purple_saxifrage", "tundra", "primitivecraft:lichen_tundra"},
            {"crowberry", "snowy_woods", "minecraft:snowy_taiga"},
            {"labrador_tea", "tundra", "minecraft:snowy_plains"},
            {"sea_kale", "coast", "primitivecraft:shingle_shore"},
    };

    private static void inBiomes(GameTestHelper helper) {
        // lookupOrThrow and getOrThrow make a missing registry or an unknown biome id throw, so a
        // typo in WHERE fails the test instead of being skipped.
        Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        Set<String> species = new HashSet<>();
        for (String[] w : WHERE) {
            Set<String> f = featureIds(biomes.getOrThrow(ResourceKey.create(Registries.BIOME,
                    Identifier.parse(w[2]))));
            // For the row mullein, heights, minecraft:windswept_hills this yields
            // primitivecraft:r13flora_mullein_heights.
            String id = "primitivecraft:r13flora_" + w[0] + "_" + w[1];
            helper.assertTrue(f.contains(id), w[2] + " grows " + id);
            // Collected into a set, so a species listed for two biomes would count once in the
            // size check below.
            species.add(w[0]);
        }
        // every new plant grows in at least one biome
        helper.assertValueEqual(species.size(), ModR13Flora.PLANTS.size(), "every new plant grows somewhere");
        helper.succeed();
    }

    /**
     * Places ground under the foot, the block's default state at the foot and the same state with
     * PART set to UPPER one block up. This gives a two-block plant without running any placement
     * logic. All positions are relative to the test structure.
     */
    private static void column(GameTestHelper helper, Block block, BlockPos foot, Block ground) {
        helper.setBlock(foot.below(), ground);
        BlockState lower = block.defaultBlockState();
        helper.setBlock(foot, lower);
        helper.setBlock(foot.above(),
                lower.setValue(TallFloraBlock.PART, TallFloraBlock.Part.UPPER));
    }

    /**
     * Sums stack counts rather than entities, so one ItemEntity holding three items counts as 3.
     * The search box is the unit cube at the structure origin grown 12 blocks on every side, a
     * 25-block cube, so drops from any test spot are found.
     */
    private static int items(GameTestHelper helper, Item item) {
        return helper.getLevel()
                .getEntitiesOfClass(ItemEntity.class,
                        new AABB(helper.absolutePos(BlockPos.ZERO)).inflate(12.0),
                        e -> e.getItem().is(item))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    private static void tallPlant(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos foot = new BlockPos(4, 1, 4);
        TallFloraBlock fennel = ModR13Flora.GIANT_FENNEL.get();
        column(helper, fennel, foot, Blocks.COARSE_DIRT);
        BlockPos abs = helper.absolutePos(foot);
        // The state is read again for each call because the first bonemeal changes the column.
        // Starting from the two-block column built above, the two calls must bring the height to
        // 4.
        fennel.performBonemeal(level, level.getRandom(), abs, level.getBlockState(abs));
        fennel.performBonemeal(level, level.getRandom(), abs, level.getBlockState(abs));
        helper.assertValueEqual(fennel.height(level, abs), 4, "giant fennel grows to 4");
        helper.assertFalse(fennel.isValidBonemealTarget(level, abs, level.getBlockState(abs)),
                "and no further");
        // abs.above(3) is the fourth block of a four-tall plant, so this checks that the topmost
        // block carries the UPPER part.
        helper.assertTrue(level.getBlockState(abs.above(3)).getValue(TallFloraBlock.PART)
                        == TallFloraBlock.Part.UPPER, "with a top");

        // Breaking only the foot with drops on must take the whole column down. The check runs
        // through passWhen, since drops and neighbour updates need not be finished on this tick.
        level.destroyBlock(abs, true);
        WildsTestKit.passWhen(helper, () -> {
            for (int y = 0; y < 4; y++) helper.assertBlockNotPresent(fennel, foot.above(y));
            // Four blocks include three above the foot, hence the lower bound of 3 stalks.
            helper.assertTrue(items(helper, ModR13Flora.FENNEL_STALK.get()) >= 3,
                    "each upper part dropped a fennel stalk ("
                            + items(helper, ModR13Flora.FENNEL_STALK.get()) + ")");
        });
    }

    /**
     * canSurvive is asked for a reed position without placing a reed. The first spot has sand and
     * no water nearby. The second has water directly beside the sand at the same height, one block
     * below the reed position.
     */
    private static void reedsNeedWater(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockState reed = ModR13Flora.COMMON_REED.get().defaultBlockState();
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.SAND);
        helper.assertFalse(reed.canSurvive(level, helper.absolutePos(new BlockPos(2, 2, 2))),
                "no reed on dry sand");
        helper.setBlock(new BlockPos(6, 1, 6), Blocks.SAND);
        helper.setBlock(new BlockPos(7, 1, 6), Blocks.WATER);
        helper.assertTrue(reed.canSurvive(level, helper.absolutePos(new BlockPos(6, 2, 6))),
                "a reed by water");
        helper.succeed();
    }

    private static void squirt(GameTestHelper helper) {
        BlockPos at = new BlockPos(4, 1, 4);
        helper.setBlock(at.below(), Blocks.COARSE_DIRT);
        // AGE 3 is the ripe stage here: the check below expects contact to reset it to 0.
        helper.setBlock(at, ModR13Flora.SQUIRTING_CUCUMBER_PLANT.get().defaultBlockState()
                .setValue(LowPlants.SquirtingCucumber.AGE, 3));
        // The pig spawns on the plant's own block so that it touches it. It is discarded inside
        // the passing check so that it does not keep brushing the plant once the burst is
        // confirmed.
        Pig pig = helper.spawn(EntityType.PIG, at);
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(helper.getLevel().getBlockState(helper.absolutePos(at))
                    .getValue(LowPlants.SquirtingCucumber.AGE) == 0,
                    "the ripe fruit burst when the pig brushed it");
            helper.assertTrue(items(helper, ModR13Flora.SQUIRTING_CUCUMBER.get()) >= 1,
                    "and a fruit dropped");
            pig.discard();
        });
    }

    private static void burrs(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos foot = new BlockPos(4, 1, 4);
        TallPlants.Burdock burdock = ModR13Flora.BURDOCK.get();
        column(helper, burdock, foot, Blocks.GRASS_BLOCK);
        BlockPos abs = helper.absolutePos(foot);
        Player walker = helper.makeMockPlayer(GameType.SURVIVAL);
        // The freshly placed column is not ripe, so hook must return false and give nothing.
        // setRipe then makes the same call succeed, and exactly one burr must reach the player's
        // inventory.
        helper.assertFalse(burdock.hook(level, abs, walker), "an unripe burdock has no burrs");
        burdock.setRipe(level, abs, true);
        helper.assertTrue(burdock.hook(level, abs, walker), "a ripe one hooks a burr");
        helper.assertTrue(walker.getInventory().countItem(ModR13Flora.BURDOCK_BURR.get()) == 1,
                "into the walker's inventory");
        helper.succeed();
    }

    private static BlockHitResult hit(GameTestHelper helper, BlockPos rel) {
        BlockPos abs = helper.absolutePos(rel);
        // The hit point lies half a block above the block centre, on its top face, with direction
        // UP and inside set to false, as a player clicking down on the block would produce.
        return new BlockHitResult(Vec3.atCenterOf(abs).add(0, 0.5, 0), Direction.UP, abs, false);
    }

    private static void fennelFire(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos fire = new BlockPos(2, 1, 4);
        BlockPos cold = new BlockPos(6, 1, 4);
        // Two campfires are placed four blocks apart, one lit and one unlit, so the stalk can
        // first catch fire and then carry it to the other.
        helper.setBlock(fire, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
        helper.setBlock(cold, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false));
        Player chief = helper.makeMockPlayer(GameType.SURVIVAL);
        chief.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModR13Flora.FENNEL_STALK.get()));
        chief.getMainHandItem().useOn(new UseOnContext(chief, InteractionHand.MAIN_HAND,
                hit(helper, fire)));
        // Success is read from the inventory rather than the hand, so it does not matter where the
        // smouldering stalk ends up.
        helper.assertTrue(chief.getInventory().countItem(ModR13Flora.SMOULDERING_FENNEL_STALK.get()) == 1,
                "the stalk caught at the fire");

        // A fresh smouldering stack is used for the second step, so its damage value reflects only
        // this one use on the cold campfire.
        ItemStack lit = new ItemStack(ModR13Flora.SMOULDERING_FENNEL_STALK.get());
        chief.setItemInHand(InteractionHand.MAIN_HAND, lit);
        lit.useOn(new UseOnContext(chief, InteractionHand.MAIN_HAND, hit(helper, cold)));
        helper.assertTrue(level.getBlockState(helper.absolutePos(cold))
                .getValue(CampfireBlock.LIT), "and lit the cold campfire");
        helper.assertTrue(lit.getDamageValue() >= 600, "burning some of the stalk");
        helper.succeed();
    }

    private static void rockroseTeasel(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos bush = new BlockPos(2, 1, 2);
        helper.setBlock(bush.below(), Blocks.COARSE_DIRT);
        helper.setBlock(bush, ModR13Flora.ROCKROSE.get().defaultBlockState());

        Player chief = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack shears = new ItemStack(Items.SHEARS);
        chief.setItemInHand(InteractionHand.MAIN_HAND, shears);
        // Shears are applied through useItemOn on the block state, bypassing player ray-casting.
        // After this the RESIN property must be false and at least one resin item must lie on the
        // ground.
        level.getBlockState(helper.absolutePos(bush))
                .useItemOn(shears, level, chief, InteractionHand.MAIN_HAND, hit(helper, bush));
        helper.assertFalse(level.getBlockState(helper.absolutePos(bush))
                .getValue(LowPlants.Rockrose.RESIN), "the resin was tapped");
        helper.assertTrue(items(helper, ModR13Flora.LABDANUM_RESIN.get()) >= 1,
                "labdanum resin dropped");

        BlockPos foot = new BlockPos(6, 1, 6);
        column(helper, ModR13Flora.TEASEL.get(), foot, Blocks.GRASS_BLOCK);
        ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE);
        chief.setItemInHand(InteractionHand.MAIN_HAND, bottle);
        // The teasel is clicked at its foot. The bottle turning into exactly one potion, with the
        // plant no longer ripe, shows the water was taken.
        level.getBlockState(helper.absolutePos(foot))
                .useItemOn(bottle, level, chief, InteractionHand.MAIN_HAND, hit(helper, foot));
        helper.assertTrue(chief.getInventory().countItem(Items.POTION) == 1,
                "the teasel's leaf cups filled a bottle");
        helper.assertFalse(ModR13Flora.TEASEL.get().isRipe(level, helper.absolutePos(foot)),
                "and are empty now");
        helper.succeed();
    }

    private static void cushion(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The two pigs stand apart so that their health values stay independent.
        Pig soft = WildsTestKit.still(helper, EntityType.PIG, 2, 4);
        Pig hard = WildsTestKit.still(helper, EntityType.PIG, 6, 4);
        BlockPos moss = helper.absolutePos(new BlockPos(2, 1, 4));
        // Both falls use the same position, entity type and distance of 10; only the block whose
        // fallOn runs differs, so any health gap comes from the cushion moss alone.
        ModR13Flora.CUSHION_MOSS.get().fallOn(level, ModR13Flora.CUSHION_MOSS.get().defaultBlockState(),
                moss, soft, 10);
        Blocks.STONE.fallOn(level, Blocks.STONE.defaultBlockState(), moss, hard, 10);
        helper.assertTrue(soft.getHealth() > hard.getHealth(),
                "cushion moss softened the fall (" + soft.getHealth() + " vs " + hard.getHealth() + ")");
        // Removes entities left by the test before it reports success.
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Four unrelated harvests share one player and are placed in separate corners so their drops
     * can be told apart by item type in the shared search box.
     */
    private static void harvests(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player chief = helper.makeMockPlayer(GameType.SURVIVAL);

        BlockPos banana = new BlockPos(1, 1, 1);
        TallPlants.WildBanana wb = ModR13Flora.WILD_BANANA.get();
        column(helper, wb, banana, Blocks.GRASS_BLOCK);
        wb.setRipe(level, helper.absolutePos(banana), true);
        // The banana is picked from its foot block with an empty hand and must yield at least two
        // bananas.
        level.getBlockState(helper.absolutePos(banana)).useWithoutItem(level, chief, hit(helper, banana));
        helper.assertTrue(items(helper, ModR13Flora.BANANA.get()) >= 2, "a hand of bananas");

        BlockPos cattail = new BlockPos(4, 1, 1);
        TallPlants.Cattail ct = ModR13Flora.CATTAIL.get();
        // Water at y 0 lies beside the mud under the cattail, so the ground has water next to it.
        // The cattail is then picked from its upper block rather than its foot.
        helper.setBlock(new BlockPos(5, 0, 1), Blocks.WATER);
        column(helper, ct, cattail, Blocks.MUD);
        ct.setRipe(level, helper.absolutePos(cattail), true);
        level.getBlockState(helper.absolutePos(cattail.above()))
                .useWithoutItem(level, chief, hit(helper, cattail.above()));
        helper.assertTrue(items(helper, ModR13Flora.CATTAIL_FLUFF.get()) >= 1, "cattail fluff");

        BlockPos berry = new BlockPos(7, 1, 1);
        helper.setBlock(berry.below(), Blocks.GRAVEL);
        helper.setBlock(berry, ModR13Flora.CROWBERRY.get().defaultBlockState()
                .setValue(LowPlants.Crowberry.AGE, 3));
        level.getBlockState(helper.absolutePos(berry)).useWithoutItem(level, chief, hit(helper, berry));
        helper.assertTrue(items(helper, ModR13Flora.CROWBERRIES.get()) >= 1, "crowberries");

        BlockPos rose = new BlockPos(1, 1, 6);
        RipeningTallFloraBlock primrose = ModR13Flora.EVENING_PRIMROSE.get();
        column(helper, primrose, rose, Blocks.GRASS_BLOCK);
        // setRipe is called on the foot, but OPEN is read from the upper block, so the check also
        // proves that ripeness reaches the top of the column.
        primrose.setRipe(level, helper.absolutePos(rose), true);
        helper.assertTrue(level.getBlockState(helper.absolutePos(rose.above()))
                .getValue(TallPlants.EveningPrimrose.OPEN), "the primrose opened");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Private and empty: every member is static, so the class is never instantiated.
     */
    private FloraGameTests13() {}
    private static final List<String> NOTE = List.of();
}
