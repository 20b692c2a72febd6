/*
 * Registers and runs game tests for the bog gulper entity, its empty and water flask items, and
 * its pool-floor world-generation feature. bootstrap adds each test to the shared TESTS collection
 * as a name, two integer settings and a method reference, and registerTests then passes that
 * collection to the RegisterGameTestsEvent. The fight tests build their own stage from three
 * helpers: pool walls in a water pool, plant spawns a gulper forced awake on the pool floor, and
 * pig places a pig at an exact point. Timing tests record tick numbers in one-element arrays,
 * which onEachTick or runAfterDelay callbacks write and a later passWhen or delayed callback
 * reads.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.BogGulper;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.registry.wild.BogGulperModule;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.phys.Vec3;

/** Game tests for the bog gulper: nothing but a drowned, waiting in a pool. */
public final class BogGulperGameTests {

    /**
     * Holds every test added in bootstrap under the "wild_bog_gulper" name, and is what
     * registerTests hands to the event.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_bog_gulper");

    /**
     * Static checks use the settings 20 and 0, while the entity fight tests use larger first
     * values (80 to 220) and 24 as the second.
     */
    public static void bootstrap() {
        TESTS.add("bog_gulper_smoke", 20, 0, BogGulperGameTests::smoke);
        // It is a drowned to the letter
        TESTS.add("bog_gulper_is_a_drowned", 20, 0, BogGulperGameTests::isADrowned);
        TESTS.add("bog_gulper_loot_is_the_drowneds", 20, 0, BogGulperGameTests::loot);
        // Its flask is a bottle of water
        TESTS.add("bog_gulper_flask_is_a_bottle", 20, 0, BogGulperGameTests::flaskIsABottle);
        TESTS.add("bog_gulper_flask_fills_and_pours", 20, 0, BogGulperGameTests::flaskFillsAndPours);
        // It gives a tell before it strikes
        TESTS.add("bog_gulper_tells_before_it_strikes", 80, 24, BogGulperGameTests::tellsBeforeStrike);
        // The fight: suck a mob under, hold it, and nothing else happens
        TESTS.add("bog_gulper_sucks_under_and_holds", 100, 24, BogGulperGameTests::sucksUnderAndHolds);
        TESTS.add("bog_gulper_drains_air_twice_as_fast", 80, 24, BogGulperGameTests::drainsAirTwice);
        // ...and the bargain: break the bladder to get out
        TESTS.add("bog_gulper_hit_it_to_get_out", 100, 24, BogGulperGameTests::hitToGetOut);
        TESTS.add("bog_gulper_lets_go_before_full_air_runs_out", 220, 24, BogGulperGameTests::letsGoInTime);
        // Only the water: dry land and boats are spared
        TESTS.add("bog_gulper_spares_dry_land_and_boats", 80, 24, BogGulperGameTests::sparesDryLandAndBoats);
        // And it needs the pool it was born in
        TESTS.add("bog_gulper_needs_water", 80, 24, BogGulperGameTests::needsWater);
        TESTS.add("bog_gulper_never_crushes_a_catch_into_the_bank", 80, 24, BogGulperGameTests::neverCrushesIntoTheBank);
        // Generation
        TESTS.add("bog_gulper_worldgen", 20, 0, BogGulperGameTests::worldgen);
    }

    /**
     * Passes on whatever bootstrap has already added to TESTS.
     */
    public static void registerTests(net.neoforged.neoforge.event.RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    // ---- Helpers ----

    /** A stone-walled pool of the given depth over the given floor. */
    private static void pool(GameTestHelper helper, int x0, int z0, int x1, int z1, int depth, Block floor) {
        // Loops one block past each edge so the surrounding ring becomes stone. For example,
        // pool(4,4,4,4,1,STONE) covers x and z 3..5: a single water block sits at (4,1,4) over the
        // floor at (4,0,4), and the other eight columns are stone at y=0 and y=1.
        for (int x = x0 - 1; x <= x1 + 1; x++) {
            for (int z = z0 - 1; z <= z1 + 1; z++) {
                // Decides per column whether it gets floor and water or rim stone.
                boolean inside = x >= x0 && x <= x1 && z >= z0 && z <= z1;
                // Walls at the rim so nothing wanders off the stage
                helper.setBlock(new net.minecraft.core.BlockPos(x, 0, z), inside ? floor : Blocks.STONE);
                // Water fills y=1 through depth inside the rim. A depth of 0 would leave only the
                // floor layer and the rim at y=0.
                for (int y = 1; y <= depth; y++) {
                    helper.setBlock(new net.minecraft.core.BlockPos(x, y, z), inside ? Blocks.WATER : Blocks.STONE);
                }
            }
        }
    }

    /**
     * The spawn is at block y=1, the lowest water layer of pool, so the plant sits on the floor
     * block.
     */
    private static BogGulper plant(GameTestHelper helper, int x, int z) {
        BogGulper plant = helper.spawn(BogGulperModule.TYPE.get(), new net.minecraft.core.BlockPos(x, 1, z));
        plant.setForcedAwake(true); // keep it awake throughout the test
        return plant;
    }

    /**
     * Takes exact coordinates, so a test can put the pig beside the stem, over the mouth or on a
     * slab.
     */
    private static Pig pig(GameTestHelper helper, double x, double y, double z) {
        return helper.spawn(EntityType.PIG, new Vec3(x, y, z));
    }

    /**
     * Checks one instance for spawning, attribute supplier, spawn category, spawn egg link and the
     * RootedPlant type, then clears the stage.
     */
    private static void smoke(GameTestHelper helper) {
        BogGulper bogGulper = WildsTestKit.still(helper, BogGulperModule.TYPE.get(), 4, 4);
        helper.assertTrue(bogGulper.isAlive(), "spawns");
        helper.assertTrue(DefaultAttributes.hasSupplier(BogGulperModule.TYPE.get()), "has attributes");
        helper.assertValueEqual(BogGulperModule.TYPE.get().getCategory(), BogGulper.CATEGORY, "category");
        helper.assertTrue(SpawnEggItem.spawnsEntity(new ItemStack(BogGulperModule.SPAWN_EGG.get()),
                BogGulperModule.TYPE.get()), "the egg spawns it");
        helper.assertTrue(bogGulper instanceof RootedPlant, "a rooted plant");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ---- It is a drowned to the letter ----

    private static void isADrowned(GameTestHelper helper) {
        // Attributes, shape, category and tracking range are all compared against the vanilla
        // drowned type rather than fixed numbers.
        EntityType<BogGulper> type = BogGulperModule.TYPE.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.DROWNED);
        WildsTestKit.assertSameShape(helper, type, EntityType.DROWNED);
        helper.assertValueEqual(type.getCategory(), EntityType.DROWNED.getCategory(), "the drowned's spawn category");
        helper.assertValueEqual(type.clientTrackingRange(), EntityType.DROWNED.clientTrackingRange(), "the drowned's tracking range");
        // Peaceful is the one property required to differ: the gulper type must be allowed there
        // and the drowned must not.
        helper.assertTrue(type.isAllowedInPeaceful() && !EntityType.DROWNED.isAllowedInPeaceful(),
                "the one difference: plants stay as scenery in Peaceful, the drowned doesn't");

        BogGulper plant = WildsTestKit.still(helper, type, 2, 2);
        Drowned drowned = WildsTestKit.still(helper, EntityType.DROWNED, 6, 6);
        // Both rewards are taken with a null killer, so this compares only that case.
        helper.assertValueEqual(plant.getExperienceReward(helper.getLevel(), null),
                drowned.getExperienceReward(helper.getLevel(), null), "experience vs the drowned");
        helper.assertTrue(plant.canBreatheUnderwater() && drowned.canBreatheUnderwater(),
                "breathes under water like the drowned");
        helper.assertTrue(plant.getActiveEffects().isEmpty(), "no effects of its own");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * No stage is built. The assertion compares the two types' loot, with the map pairing the
     * flask with the copper ingot it stands in for.
     */
    private static void loot(GameTestHelper helper) {
        // The drowned's loot, with the flask in place of its copper ingot
        WildsTestKit.assertSameLoot(helper, BogGulperModule.TYPE.get(), EntityType.DROWNED,
                java.util.Map.of(BogGulperModule.FLASK.get(), Items.COPPER_INGOT));
        helper.succeed();
    }

    // ---- Its flask is a bottle of water ----

    private static void flaskIsABottle(GameTestHelper helper) {
        // Builds four fresh stacks: the two flasks, plus the vanilla glass bottle and potion item
        // used as references.
        net.minecraft.world.item.ItemStack empty = new net.minecraft.world.item.ItemStack(BogGulperModule.FLASK.get());
        net.minecraft.world.item.ItemStack full = new net.minecraft.world.item.ItemStack(BogGulperModule.WATER_FLASK.get());
        net.minecraft.world.item.ItemStack bottle = new net.minecraft.world.item.ItemStack(Items.GLASS_BOTTLE);
        net.minecraft.world.item.ItemStack water = new net.minecraft.world.item.ItemStack(Items.POTION);

        // Stacks like the bottles it mirrors
        helper.assertValueEqual(empty.getMaxStackSize(), bottle.getMaxStackSize(), "empty flask stacks like a glass bottle");
        helper.assertValueEqual(full.getMaxStackSize(), water.getMaxStackSize(), "water flask stacks like a water bottle");

        // A water bottle's item, all of it: drinking, the finish, the remainder
        helper.assertValueEqual(full.get(DataComponents.CONSUMABLE), water.get(DataComponents.CONSUMABLE),
                "drunk like a water bottle");
        // Only checks that each has a use remainder, not that the remainders match; which item is
        // left is checked below through finishUsingItem.
        helper.assertTrue(full.get(DataComponents.USE_REMAINDER) != null
                        && water.get(DataComponents.USE_REMAINDER) != null,
                "a container is left after drinking, as with a water bottle");
        helper.assertTrue(full.get(DataComponents.FOOD) == null && full.get(DataComponents.POTION_CONTENTS) == null,
                "no food, no potion: plain water");

        // Drinking it does nothing but empty it
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Runs on a copy so full keeps its water for the pouring check below. The returned stack
        // is what the player holds after drinking.
        net.minecraft.world.item.ItemStack after = full.copy().finishUsingItem(helper.getLevel(), player);
        helper.assertTrue(after.is(BogGulperModule.FLASK.get()), "drinking leaves the empty flask");
        helper.assertTrue(player.getActiveEffects().isEmpty(), "water does nothing else");

        // And pours like one: onto dirt it makes mud, and the flask is empty again
        net.minecraft.core.BlockPos rel = new net.minecraft.core.BlockPos(4, 1, 4);
        helper.setBlock(rel, Blocks.DIRT);
        // setBlock and getBlockState take positions relative to the test, but the hit result needs
        // world coordinates.
        net.minecraft.core.BlockPos pos = helper.absolutePos(rel);
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, full.copy());
        // Clicks the top face of the dirt: the aim point is the block centre raised by 0.5, with
        // Direction.UP and no inside-block flag.
        player.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND).useOn(new net.minecraft.world.item.context.UseOnContext(
                player, net.minecraft.world.InteractionHand.MAIN_HAND, new net.minecraft.world.phys.BlockHitResult(
                Vec3.atCenterOf(pos).add(0, 0.5, 0), net.minecraft.core.Direction.UP, pos, false)));
        helper.assertTrue(helper.getBlockState(rel).is(Blocks.MUD), "poured on dirt it makes mud, like a water bottle");
        helper.assertTrue(player.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND)
                .is(BogGulperModule.FLASK.get()), "and the flask is empty again");
        // Resets the block so later checks on this stage start from air.
        helper.setBlock(rel, Blocks.AIR);
        helper.succeed();
    }

    private static void flaskFillsAndPours(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        // Gives a 3x3 stone patch with one water source at (4,1,4).
        pool(helper, 4, 4, 4, 4, 1, Blocks.STONE); // a water source to fill from
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Aim the player straight down at the source
        Vec3 above = helper.absoluteVec(new Vec3(4.5, 2.2, 4.5));
        // A pitch of 90 looks straight down from y=2.2 onto the water's top at y=2, so use()
        // targets the source below.
        player.snapTo(above.x, above.y, above.z, 0, 90);

        // A stack of flasks fills at the water like bottles: one of the three is filled
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                new net.minecraft.world.item.ItemStack(BogGulperModule.FLASK.get(), 3));
        // Mirrors the vanilla bottle: one flask of the three is turned to water, and the filled
        // one may land in the inventory or stay in hand.
        player.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND).use(
                level, player, net.minecraft.world.InteractionHand.MAIN_HAND);
        // Either place is accepted because, with a stack of 3, the filled flask goes to the
        // inventory rather than replacing the held stack.
        helper.assertTrue(player.getInventory().contains(
                        stack -> stack.is(BogGulperModule.WATER_FLASK.get()))
                        || player.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND)
                        .is(BogGulperModule.WATER_FLASK.get()), "filled at the water source");
        // The held stack must drop from 3 to 2, so exactly one empty flask was spent.
        helper.assertValueEqual(player.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND)
                .getCount(), 2, "one empty flask used");

        // Cauldron interplay, both ways, one level a flask
        net.minecraft.core.BlockPos rel = new net.minecraft.core.BlockPos(2, 1, 2);
        net.minecraft.core.BlockPos pos = helper.absolutePos(rel);
        // Starts from a full cauldron, level 3, so taking water can be measured as 3 to 2.
        helper.setBlock(rel, Blocks.WATER_CAULDRON.defaultBlockState()
                .setValue(LayeredCauldronBlock.LEVEL, 3));
        net.minecraft.world.item.ItemStack empty = new net.minecraft.world.item.ItemStack(BogGulperModule.FLASK.get());
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, empty);
        var state = helper.getBlockState(rel);
        // Calls the water cauldron's handler for the flask item directly instead of clicking the
        // block. The same stack object is both in hand and passed as the item.
        net.minecraft.core.cauldron.CauldronInteractions.WATER.get(empty)
                .interact(state, level, pos, player, net.minecraft.world.InteractionHand.MAIN_HAND, empty);
        helper.assertValueEqual(helper.getBlockState(rel).getValue(LayeredCauldronBlock.LEVEL), 2,
                "an empty flask takes one level");
        helper.assertTrue(player.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND)
                .is(BogGulperModule.WATER_FLASK.get()), "and comes away full");

        // Uses the filled flask now in hand, which should raise the cauldron back from 2 to 3.
        net.minecraft.world.item.ItemStack full = player.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND);
        net.minecraft.core.cauldron.CauldronInteractions.WATER.get(full)
                .interact(helper.getBlockState(rel), level, pos, player, net.minecraft.world.InteractionHand.MAIN_HAND, full);
        helper.assertValueEqual(helper.getBlockState(rel).getValue(LayeredCauldronBlock.LEVEL), 3,
                "a water flask adds a level");

        // And pouring into an empty cauldron gives one level of water
        helper.setBlock(rel, Blocks.CAULDRON);
        // A plain cauldron uses the EMPTY interaction map, so the flask must be registered there
        // too to turn it into a level-1 water cauldron.
        net.minecraft.world.item.ItemStack full2 = new net.minecraft.world.item.ItemStack(BogGulperModule.WATER_FLASK.get());
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, full2);
        net.minecraft.core.cauldron.CauldronInteractions.EMPTY.get(full2)
                .interact(helper.getBlockState(rel), level, pos, player, net.minecraft.world.InteractionHand.MAIN_HAND, full2);
        helper.assertTrue(helper.getBlockState(rel).is(Blocks.WATER_CAULDRON)
                && helper.getBlockState(rel).getValue(LayeredCauldronBlock.LEVEL) == 1,
                "poured into an empty cauldron: one level of water");
        helper.assertTrue(player.getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND)
                .is(BogGulperModule.FLASK.get()), "and the flask is empty again");
        // Clears the cauldron before succeeding.
        helper.setBlock(rel, Blocks.AIR);
        helper.succeed();
    }

    // ---- The tell comes before the strike ----

    private static void tellsBeforeStrike(GameTestHelper helper) {
        // A 5x5 pool two blocks deep over mud, with the plant at its centre column.
        pool(helper, 2, 2, 6, 6, 2, Blocks.MUD);
        BogGulper plant = plant(helper, 4, 4);
        Pig pig = pig(helper, 4.5, 2, 3.5); // paddling beside the plant
        // One-element arrays let the tick lambda write the results. -1 means the event has not
        // been seen yet.
        long[] tellAt = {-1};
        long[] holdAt = {-1};
        helper.onEachTick(() -> {
            // Keeps only the first tick on which each event happens; later ticks leave the stored
            // value alone.
            if (tellAt[0] < 0 && plant.getPlantState() == RootedPlant.State.TELL) tellAt[0] = helper.getTick();
            if (holdAt[0] < 0 && plant.isHolding(pig)) holdAt[0] = helper.getTick();
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(holdAt[0] >= 0, "the paddling pig is taken");
            // If the tell is seen at tick 30, a hold at tick 45 passes (a gap of 15) and a hold at
            // tick 40 fails (a gap of 10). A tell that is never seen fails outright.
            helper.assertTrue(tellAt[0] >= 0 && holdAt[0] - tellAt[0] >= 12,
                    "the tell came at least 12 ticks before the strike (tell " + tellAt[0]
                            + ", strike " + holdAt[0] + ")");
        });
    }

    // ---- The fight: suck a mob under, hold it, and nothing else happens ----

    private static void sucksUnderAndHolds(GameTestHelper helper) {
        // Three blocks deep, so a pig placed at y=2.6 floats well above the floor and has to be
        // pulled down.
        pool(helper, 2, 2, 6, 6, 3, Blocks.MUD);
        BogGulper plant = plant(helper, 4, 4);
        Pig pig = pig(helper, 4.5, 2.6, 3.4);
        long[] heldSince = {-1};
        helper.onEachTick(() -> {
            // Records when the hold first starts, so the check below measures how long it has
            // lasted since then.
            if (heldSince[0] < 0 && plant.isHolding(pig)) heldSince[0] = helper.getTick();
        });
        WildsTestKit.passWhen(helper, () -> {
            // Well after the suck, still held
            helper.assertTrue(heldSince[0] >= 0 && helper.getTick() - heldSince[0] >= 48,
                    "held for 40 ticks after the suck");
            helper.assertTrue(plant.isHolding(pig) && RootedPlant.isHeld(pig), "still held");
            // Held by force, inside the mouth: on the floor in the bladder's mouth, not floating
            net.minecraft.world.phys.Vec3 spot = plant.holdSpot();
            // The pig's position must be within 0.35 blocks of holdSpot, so a pig left floating
            // above the mouth fails here.
            helper.assertTrue(pig.position().distanceTo(spot) < 0.35,
                    "on the floor in the bladder's mouth: " + pig.position() + " vs " + spot);
            helper.assertTrue(pig.getY() < plant.getY() + 0.3, "pulled down to the bottom (it floats otherwise)");
            helper.assertTrue(plant.getPlantState() == RootedPlant.State.HOLDING, "the plant is holding");
            helper.assertTrue(pig.getActiveEffects().isEmpty(), "held without any status effect");
        });
    }

    /**
     * A held pig's air drains twice as fast as a free pig's.
     * Two pools, the held pig in one and a free pig in the other, both measured
     * over the same window.
     */
    private static void drainsAirTwice(GameTestHelper helper) {
        // The two pools share the stone rim at x=5: the first spans x 2..4 and the second only
        // x=6, each two deep.
        pool(helper, 2, 2, 4, 6, 2, Blocks.MUD);  // the trap's pocket
        pool(helper, 6, 2, 6, 6, 2, Blocks.MUD);  // the free pig's pocket
        BogGulper plant = plant(helper, 3, 4);
        Pig held = pig(helper, 3.5, 1, 3);
        Pig free = pig(helper, 6.5, 1, 4.5);
        // With no AI the free pig does not swim up, so it stays submerged for the whole window, as
        // the held pig does.
        free.setNoAi(true);

        // start[0] is the held pig's air and start[1] is the free pig's, both taken at the same
        // tick.
        int[] start = new int[2];
        // Take the pig straight off, then measure the same 40-tick window for both
        helper.runAfterDelay(3, () -> helper.assertTrue(plant.strike(helper.getLevel(), held), "the plant takes the pig"));
        // The window runs from tick 15 to tick 55, which is 40 ticks long, matching the expected
        // free-pig use of 40.
        helper.runAfterDelay(15, () -> { // both fully in the water, same window
            start[0] = held.getAirSupply();
            start[1] = free.getAirSupply();
        });
        helper.runAfterDelay(55, () -> {
            int heldUsed = start[0] - held.getAirSupply();
            int freeUsed = start[1] - free.getAirSupply();
            helper.assertTrue(plant.isHolding(held), "still held");
            // Both checks are exact. For example, the free pig going from 300 to 260 uses 40, so
            // the held pig must go from 300 to exactly 220, using 80.
            helper.assertTrue(freeUsed == 40, "a free pig under water uses 1 air a tick (used " + freeUsed + ")");
            helper.assertTrue(heldUsed == 2 * freeUsed,
                    "the held pig uses twice as much (used " + heldUsed + " vs " + freeUsed + ")");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    // ---- ...and the bargain: break the bladder to get out ----

    private static void hitToGetOut(GameTestHelper helper) {
        pool(helper, 2, 2, 6, 6, 2, Blocks.MUD);
        BogGulper plant = plant(helper, 4, 4);
        Pig pig = pig(helper, 4.5, 1, 3.2);
        Player ally = helper.makeMockPlayer(GameType.SURVIVAL);
        // The strike is forced at tick 3 rather than waiting for the plant to trigger on its own.
        helper.runAfterDelay(3, () -> helper.assertTrue(plant.strike(helper.getLevel(), pig), "the plant takes the pig"));
        helper.runAfterDelay(20, () -> {
            helper.assertTrue(plant.isHolding(pig), "held");
            // Health is read before and after the blow, and lost becomes the difference.
            float lost = plant.getHealth();
            // One blow worth a quarter of its health bursts the bladder
            plant.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(ally), 6);
            lost -= plant.getHealth();
            // With a max health of 20, this needs at least 5 lost.
            helper.assertTrue(lost >= plant.getMaxHealth() * 0.25F, "lost a quarter of its health (" + lost + ")");
            helper.assertTrue(!plant.isHolding(pig) && !RootedPlant.isHeld(pig), "the bladder burst: let go");
            helper.assertTrue(plant.getPlantState() == RootedPlant.State.RECOVERING, "the spent trap rests");
            helper.assertTrue(pig.getDeltaMovement().y > 0.1, "the burst lifts the victim off the floor");
            // Right after the burst, strike must return false for the same pig.
            helper.assertTrue(!plant.strike(helper.getLevel(), pig), "the same victim is not re-grabbed straight away");
        });
        // At tick 80, about 60 ticks after the burst, the plant must still be recovering and
        // holding nothing.
        helper.runAfterDelay(80, () -> {
            helper.assertTrue(plant.getPlantState() == RootedPlant.State.RECOVERING
                    && !RootedPlant.isHeld(pig), "while resetting it takes nothing, though the pig paddles over it");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    // ---- It lets go before the victim's air runs out ----

    private static void letsGoInTime(GameTestHelper helper) {
        pool(helper, 2, 2, 6, 6, 2, Blocks.MUD);
        BogGulper plant = plant(helper, 4, 4);
        Pig pig = pig(helper, 4.5, 1, 3.2);
        long[] heldAt = {-1};
        helper.runAfterDelay(3, () -> {
            // Start the hold at full air
            pig.setAirSupply(pig.getMaxAirSupply());
            helper.assertTrue(plant.strike(helper.getLevel(), pig), "the plant takes the pig");
            heldAt[0] = helper.getTick();
        });
        // Starts at Integer.MAX_VALUE so the first tick's reading replaces it. It then tracks the
        // minimum air seen over the whole test.
        int[] lowest = {Integer.MAX_VALUE};
        helper.onEachTick(() -> lowest[0] = Math.min(lowest[0], pig.getAirSupply()));
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(heldAt[0] >= 0 && !plant.isHolding(pig), "let go");
            // The number of ticks from the strike to the tick on which the release is seen.
            long held = helper.getTick() - heldAt[0];
            // Released within the hold's limit, with the trap spent but not dead
            helper.assertTrue(held <= 142, "within the hold's limit (" + held + " ticks)");
            helper.assertTrue(plant.getPlantState() == RootedPlant.State.RECOVERING, "the spent trap rests");
            helper.assertTrue(pig.isAlive(), "alive");
            // The air must never go below 0, which is when drowning damage would start.
            helper.assertTrue(lowest[0] >= 0, "air never ran out, so it never drowned (lowest " + lowest[0] + ")");
        });
    }

    private static void sparesDryLandAndBoats(GameTestHelper helper) {
        // A one-block pool beside a bank, and a wider pool with a boat on it
        pool(helper, 2, 2, 2, 2, 1, Blocks.MUD);
        // Replaces the rim stone at y=1 beside the one-block pool. A bottom slab's top is at
        // y=1.5, which is where the bank pig is placed.
        helper.setBlock(new net.minecraft.core.BlockPos(3, 1, 2), Blocks.STONE_SLAB); // the bank
        BogGulper dry = plant(helper, 2, 2);
        // The pig stands within the dry plant's reach, on solid ground
        Pig bank = pig(helper, 3.6, 1.5, 2.5);
        // With no AI the bank pig stays on the slab instead of walking into the water.
        bank.setNoAi(true);
        // The second pool (x 5..7, z 4..7) has its own rim that does not touch the first.
        pool(helper, 5, 4, 7, 7, 2, Blocks.MUD);
        BogGulper wet = plant(helper, 6, 6);
        // Spawned at y=3, the top of the two water layers, so the boat floats on the surface.
        net.minecraft.world.entity.vehicle.boat.AbstractBoat boat =
                helper.spawn(EntityType.OAK_BOAT, new Vec3(6.5, 3, 6.5));
        Pig rider = pig(helper, 6.5, 3.6, 6.5);
        // Mounting is delayed to tick 2 and must succeed, or the later passenger check has no
        // meaning.
        helper.runAfterDelay(2, () -> helper.assertTrue(rider.startRiding(boat, true, false), "the pig rides the boat"));
        helper.runAfterDelay(60, () -> {
            // Neither trap takes anything
            helper.assertTrue(bank.getBoundingBox().intersects(dry.trapBox()), "the bank pig is within the trap's reach");
            helper.assertTrue(!bank.isInWater() && !RootedPlant.isHeld(bank), "but on dry land, so never taken");
            helper.assertTrue(rider.isPassenger() && !rider.isInWater() && !RootedPlant.isHeld(rider),
                    "a boat's passenger is not in the water");
            // DORMANT, not just "not holding": the plant under the boat must never have woken
            // during the 60 ticks.
            helper.assertTrue(wet.getPlantState() == RootedPlant.State.DORMANT, "the boat doesn't even wake the trap");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    private static void needsWater(GameTestHelper helper) {
        pool(helper, 3, 3, 5, 5, 3, Blocks.MUD);
        // The SPAWN_ITEM_USE reason at y=3 makes it act like an egg used at the water's surface,
        // which should sink it to its root.
        BogGulper sunk = helper.spawn(BogGulperModule.TYPE.get(),
                new Vec3(4.5, 3, 4.5), net.minecraft.world.entity.EntitySpawnReason.SPAWN_ITEM_USE);
        // With three water layers (y 1..3), the anchor must be the floor-level block at y=1, two
        // below the spawn point.
        helper.assertValueEqual(sunk.getAnchor(), helper.absolutePos(new net.minecraft.core.BlockPos(4, 1, 4)),
                "spawned on the surface, it roots on the pool floor");
        // The pool drains
        helper.runAfterDelay(25, () -> {
            helper.assertTrue(sunk.isAlive(), "alive in its pool");
            // Removes all 27 water blocks (x and z 3..5, y 1..3) at tick 25; the floor and rim
            // stay.
            for (int x = 3; x <= 5; x++)
                for (int z = 3; z <= 5; z++)
                    for (int y = 1; y <= 3; y++) helper.setBlock(new net.minecraft.core.BlockPos(x, y, z), Blocks.AIR);
        });
        helper.runAfterDelay(60, () -> {
            // Either state counts, because by tick 60 the entity may still be in its death
            // animation or may already be removed.
            helper.assertTrue(sunk.isDeadOrDying() || sunk.isRemoved(), "with its pool drained it dies");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    // ---- The strike never crushes its catch into the bank behind it ----

    private static void neverCrushesIntoTheBank(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        // A narrow pool: the bank stands where the mouth would hold a pig
        pool(helper, 3, 3, 5, 4, 2, Blocks.MUD);
        BogGulper plant = plant(helper, 4, 4);
        net.minecraft.world.phys.Vec3 front = plant.holdSpot();
        // A null entity checks blocks only. The pig-sized box at holdSpot must hit the bank, or
        // the test is not checking anything.
        helper.assertTrue(!level.noBlockCollision(
                        null, EntityType.PIG.getDimensions().makeBoundingBox(front)),
                "the set-up puts the bank where the mouth would hold a pig");
        // The pig swims right beside the stem
        Pig pig = pig(helper, 4.5, 1, 3.5);
        helper.runAfterDelay(3, () -> helper.assertTrue(plant.strike(level, pig), "the plant takes the pig"));
        // Tick 31 is 28 ticks after the forced strike.
        helper.runAfterDelay(31, () -> { // after the suck
            helper.assertTrue(plant.isHolding(pig), "held");
            // Deflating by 0.001 stops boxes that only touch a block face from counting as
            // overlap.
            helper.assertTrue(level.noBlockCollision(pig, pig.getBoundingBox().deflate(0.001))
                            && !pig.isInWall(), "not pressed into the bank");
            // Checks against anchorPoint, not holdSpot, because the blocked mouth means the pig is
            // kept at the stem.
            helper.assertTrue(pig.position().distanceTo(plant.anchorPoint()) < 0.35,
                    "held on the stem: " + pig.position());
            // Full health shows that no damage was taken, neither from a wall nor from the plant
            // itself.
            helper.assertValueEqual(pig.getHealth(), pig.getMaxHealth(), "no suffocation (the first bite comes later)");
        });
        // A plant from an egg beside a bank turns to face the open water
        pool(helper, 1, 7, 3, 7, 2, Blocks.MUD);
        BogGulper egg = helper.spawn(BogGulperModule.TYPE.get(),
                new Vec3(2.5, 1, 7.5), net.minecraft.world.entity.EntitySpawnReason.SPAWN_ITEM_USE);
        // A player-sized box at the egg plant's holdSpot must be free of blocks. This box is
        // larger than a pig's, so the check is stricter than for a pig.
        helper.assertTrue(level.noBlockCollision(null, EntityType.PLAYER.getDimensions()
                        .makeBoundingBox(egg.holdSpot()).deflate(0.001)),
                "an egg's plant faces open water, not the bank (yaw " + egg.getYRot() + ")");
        // The delay runs past the tick-31 check above before the stage is cleared.
        helper.runAfterDelay(35, () -> {
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    // ---- Generation: in swamps and rivers, on the pool floor ----

    private static void worldgen(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        // Looks up the mod's "bog_gulper" placed feature as an Optional, so a missing entry fails
        // the assertion instead of throwing.
        java.util.Optional<net.minecraft.core.Holder.Reference<net.minecraft.world.level.levelgen.placement.PlacedFeature>> placed =
                level.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE)
                        .get(ResourceKey.create(Registries.PLACED_FEATURE, PrimitiveCraft.id("bog_gulper")));
        helper.assertTrue(placed.isPresent(), "the placed feature loads");
        helper.assertTrue(level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE)
                .get(ResourceKey.create(Registries.CONFIGURED_FEATURE, PrimitiveCraft.id("bog_gulper"))).isPresent(),
                "the configured feature loads");
        net.minecraft.world.level.levelgen.placement.PlacedFeature feature = placed.get().value();
        // The same feature instance must appear in both the swamp and river generation settings.
        for (ResourceKey<net.minecraft.world.level.biome.Biome> biome : java.util.List.of(Biomes.SWAMP, Biomes.RIVER)) {
            net.minecraft.world.level.biome.Biome b = level.registryAccess()
                    .lookupOrThrow(Registries.BIOME).getOrThrow(biome).value();
            helper.assertTrue(b.getGenerationSettings().hasFeature(feature), "it generates in " + biome.identifier());
        }
        net.minecraft.world.level.biome.Biome plains = level.registryAccess()
                .lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.PLAINS).value();
        helper.assertTrue(!plains.getGenerationSettings().hasFeature(feature), "not on dry plains");

        // And the feature itself: from a try placed high up it sinks to the pool's floor and roots
        pool(helper, 3, 3, 5, 5, 2, Blocks.MUD);
        net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> ground =
                net.minecraft.tags.TagKey.create(Registries.BLOCK, PrimitiveCraft.id("bog_gulper_ground"));
        // A configuration built directly for this test, with the mod's ground tag and a constant
        // count of 1; the other arguments are passed in order.
        com.weltatix.primitivecraft.world.wild.BogGulperPoolConfiguration config =
                new com.weltatix.primitivecraft.world.wild.BogGulperPoolConfiguration(
                        ground, net.minecraft.util.valueproviders.ConstantInt.of(1), 1, 0, 24, 1, 6);
        // Starts at y=5, above the two water layers at y 1..2, so the search must pass through air
        // and then water.
        net.minecraft.core.BlockPos top = helper.absolutePos(new net.minecraft.core.BlockPos(4, 5, 4));
        com.weltatix.primitivecraft.world.wild.BogGulperPoolFeature pools = BogGulperModule.POOL_FEATURE.get();
        helper.assertValueEqual(com.weltatix.primitivecraft.world.wild.BogGulperPoolFeature.findPoolFloor(level, config, top),
                helper.absolutePos(new net.minecraft.core.BlockPos(4, 1, 4)), "followed the air down to the water and the water down to its floor");
        // A fixed Xoroshiro seed of 5 makes the placement outcome the same on each run.
        helper.assertTrue(pools.place(config, level, level.getChunkSource().getGenerator(),
                new net.minecraft.world.level.levelgen.XoroshiroRandomSource(5), top), "placed");
        // Searches a 3x3x3 box around the floor block (4,1,4), so a plant rooted anywhere nearby
        // is found.
        java.util.List<BogGulper> found = level.getEntitiesOfClass(BogGulper.class,
                new net.minecraft.world.phys.AABB(helper.absolutePos(new net.minecraft.core.BlockPos(4, 1, 4))).inflate(1));
        helper.assertTrue(found.size() == 1
                && found.getFirst().getAnchor().equals(helper.absolutePos(new net.minecraft.core.BlockPos(4, 1, 4))),
                "one plant, rooted on the pool floor");
        // Persistence means the generated plant is not despawned like a normally spawned mob.
        helper.assertTrue(found.getFirst().isPersistenceRequired(), "worldgen plants persist");
        // Ice over the water turns the try away
        helper.setBlock(new net.minecraft.core.BlockPos(3, 2, 3), Blocks.ICE);
        helper.assertTrue(com.weltatix.primitivecraft.world.wild.BogGulperPoolFeature.findPoolFloor(level, config,
                helper.absolutePos(new net.minecraft.core.BlockPos(3, 5, 3))) == null,
                "never under ice");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * A private constructor: the class holds only static tests and helpers.
     */
    private BogGulperGameTests() {}
}
