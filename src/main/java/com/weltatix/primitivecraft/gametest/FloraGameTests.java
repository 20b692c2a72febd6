/*
 * Registers and implements the game tests for the mod's wild plants, their items and their world
 * generation. `bootstrap()` records each test in `TESTS` and registers its body in
 * `PrimitiveGameTests.FUNCTIONS`; `registerTests` later turns every recorded entry into a function
 * test in one shared "flora" environment on the "arena" structure, so `bootstrap()` has to run
 * before the register event fires. Most tests build blocks in the arena, call block callbacks such
 * as `entityInside`, `useWithoutItem` and `getDrops` directly on AI-less mobs or mock players,
 * then assert; `walkingPig` and `touch` let several tests measure a mod plant against its vanilla
 * counterpart in the same way. The worldgen tests read the biome, feature and biome-modifier
 * registries, and they place configured features in hollows or grass pads built far from the
 * arena.
 */
package com.weltatix.primitivecraft.gametest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.BaneberryBushBlock;
import com.weltatix.primitivecraft.block.PitcherPlantBlock;
import com.weltatix.primitivecraft.block.PuffballBlock;
import com.weltatix.primitivecraft.block.RootStrandBlock;
import com.weltatix.primitivecraft.block.StranglerVineBlock;
import com.weltatix.primitivecraft.block.ThornThicketBlock;
import com.weltatix.primitivecraft.entity.SporeCloud;
import com.weltatix.primitivecraft.entity.ThrownPuffball;
import com.weltatix.primitivecraft.registry.FloraConfig;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.flora.NearBlocksFilter;
import com.weltatix.primitivecraft.world.flora.ToggledFeatures;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Game tests for the mod's flora. */
public final class FloraGameTests {

    /**
     * Appends every flora test to `TESTS` in this order and registers each body under its name.
     * The second argument is the tick budget that `registerTests` hands to `TestData`. Tests that
     * wait for something later get larger budgets: the vine slackening gets 220, the pitcher
     * digesting gets 160 and the puffball cloud gets 100. Tests that assert everything at once and
     * then call `succeed()` get 20 or 40. Calling this twice would append every name to `TESTS` a
     * second time.
     */
    public static void bootstrap() {
        test("strangler_vine_grabs_and_holds", 220, FloraGameTests::vineGrabs);
        test("strangler_vine_is_cut_with_knife_or_shears", 20, FloraGameTests::vineCut);
        test("thorn_thicket_hurts_slows_and_hedges", 20, FloraGameTests::thorns);
        test("pitcher_plant_digests_small_prey", 160, FloraGameTests::pitcher);
        test("puffball_bursts_into_a_blinding_cloud", 100, FloraGameTests::puffball);
        test("baneberries_mimic_cloudberries_and_poison", 20, FloraGameTests::baneberries);
        test("root_hollows_tangle_and_light_shaft", 40, FloraGameTests::rootHollows);
        test("flora_worldgen_is_wired_and_toggleable", 20, FloraGameTests::worldgen);
        test("root_hollows_keep_lush_cave_resources", 20, FloraGameTests::lushEquivalence);
        test("stinging_nettle_stings_like_a_berry_bush", 20, FloraGameTests::nettleStings);
        test("stinging_nettle_gives_plant_fiber_like_berries", 20, FloraGameTests::nettleFiber);
        test("water_hemlock_root_is_a_poisonous_potato", 20, FloraGameTests::hemlockRoot);
        test("wild_carrot_drops_like_a_ripe_carrot_crop", 20, FloraGameTests::wildCarrot);
        test("giant_hogweed_burns_only_in_sunlight", 40, FloraGameTests::hogweed);
        test("nettle_hemlock_hogweed_worldgen", 20, FloraGameTests::newFloraWorldgen);
    }

    /**
     * This static list is shared state between `test` and `registerTests`. It is filled during
     * `bootstrap()` and only read afterwards, so it stays empty, and no tests get registered, if
     * bootstrap has not run.
     */
    private static final List<Entry> TESTS = new java.util.ArrayList<>();

    /**
     * One recorded test: its name, which also becomes its id, its tick budget, and the key under
     * which its body sits in the shared function registry.
     */
    private record Entry(String name, int maxTicks,
                         net.minecraft.resources.ResourceKey<java.util.function.Consumer<GameTestHelper>> function) {}

    /**
     * Registers a supplier that returns the body, and keeps only the resulting key in the entry.
     * The game test framework later resolves that key to find the code to run.
     */
    private static void test(String name, int maxTicks, Consumer<GameTestHelper> body) {
        TESTS.add(new Entry(name, maxTicks,
                PrimitiveGameTests.FUNCTIONS.register(name, () -> body).getKey()));
    }

    /** Registers every test recorded by {@link #bootstrap()}. */
    public static void registerTests(net.neoforged.neoforge.event.RegisterGameTestsEvent event) {
        // One environment, "flora", is created per event and shared by every test in this class.
        var env = event.registerEnvironment(com.weltatix.primitivecraft.PrimitiveCraft.id("flora"));
        for (var tc : TESTS) {
            // Each test is registered under the mod id built from its name. Its `TestData` points
            // at the shared environment and the "arena" structure, and it carries the test's own
            // tick budget from the entry.
            event.registerTest(com.weltatix.primitivecraft.PrimitiveCraft.id(tc.name()),
                    new net.minecraft.gametest.framework.FunctionGameTestInstance(tc.function(),
                            new net.minecraft.gametest.framework.TestData(env,
                                    com.weltatix.primitivecraft.PrimitiveCraft.id("arena"),
                                    tc.maxTicks(), 0, true)));
        }
    }

    /// Asserts that the entity carries no potion effects.
    private static void noEffects(GameTestHelper helper, LivingEntity entity, String source) {
        // Several tests call this after checking damage or slowdown. It shows that the effect
        // comes from the block acting on the entity directly, not from a status effect it applied.
        helper.assertTrue(entity.getActiveEffects().isEmpty(),
                source + " must work without potion effects, got "
                        + entity.getActiveEffects());
    }

    // ---- Strangler vine: grabs, holds, goes slack ----

    /// A pig on the vine is held fast, a free pig moves normally, the hold uses no potion
    /// effects, and the vine goes slack and then primes itself again.
    private static void vineGrabs(GameTestHelper helper) {
        // The vine is set at arena cell (4,1,4). `abs` converts that cell to world coordinates,
        // because the block and entity calls below work in level space.
        ServerLevel level = helper.getLevel();
        BlockPos cell = new BlockPos(4, 1, 4);
        helper.setBlock(cell, ModFlora.STRANGLER_VINE.get());
        BlockPos abs = helper.absolutePos(cell);

        // `spawn` puts the pig roughly on the cell. `setNoAi` keeps it from walking off by itself,
        // and `setPos` then centres it on the block so it is fully inside the vine.
        Pig pig = helper.spawn(EntityType.PIG, cell);
        pig.setNoAi(true);
        pig.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);

        Player stepper = helper.makeMockPlayer(GameType.SURVIVAL);
        stepper.setShiftKeyDown(true);
        // Uses a mock survival player with the sneak flag set. The static `grabs` check must
        // reject it, so sneaking is enough to cross a vine without being caught.
        helper.assertFalse(StranglerVineBlock.grabs(stepper), "a sneaking player walks over it");

        // The pig steps in and the vine grips it.
        level.getBlockState(abs).entityInside(level, abs, pig,
                net.minecraft.world.entity.InsideBlockEffectApplier.NOOP, true);
        // The first `entityInside` call must have switched `GRIP` to `GRIPPING`. The second call
        // below re-reads the block state because of that change; reusing the old state would run
        // the primed behaviour again instead of the hold.
        helper.assertBlockProperty(cell, StranglerVineBlock.GRIP,
                StranglerVineBlock.Grip.GRIPPING);
        // Inside the gripping vine it is held fast.
        level.getBlockState(abs).entityInside(level, abs, pig,
                net.minecraft.world.entity.InsideBlockEffectApplier.NOOP, true);
        // With the vine gripping, a self-move of 0.5 blocks along x must shift the pig by less
        // than 0.05.
        double held = pig.getX();
        pig.move(net.minecraft.world.entity.MoverType.SELF, new net.minecraft.world.phys.Vec3(0.5, 0, 0));
        helper.assertTrue(Math.abs(pig.getX() - held) < 0.05,
                "held fast: moved " + (pig.getX() - held));

        // A second pig, off the vine, walks normally.
        Pig free = helper.spawn(EntityType.PIG, new BlockPos(1, 1, 7));
        // The control pig at (1,1,7) is off the vine and must cover more than 0.4 of the same 0.5
        // step. This shows that the held pig's near-zero move comes from the vine and not from
        // `move()` in this arena.
        free.setNoAi(true);
        double freeMove = free.getX();
        free.move(net.minecraft.world.entity.MoverType.SELF, new net.minecraft.world.phys.Vec3(0.5, 0, 0));
        helper.assertTrue(free.getX() - freeMove > 0.4, "a free pig moves normally");

        // The grip must have held the pig through block logic alone, without any status effect on
        // it.
        noEffects(helper, pig, "the vine");

        // Later the vine goes slack and lets go.
        boolean[] wentSlack = {false};
        // The lambda runs every tick and needs an effectively final variable, so it writes to a
        // one-element array. The first tick that shows `GRIP == SLACK` sets the flag and removes
        // the pig, so nothing is left in the vine while the test waits for it to prime again.
        helper.onEachTick(() -> {
            if (!wentSlack[0] && helper.getBlockState(cell).getValue(StranglerVineBlock.GRIP)
                    == StranglerVineBlock.Grip.SLACK) {
                wentSlack[0] = true;
                pig.discard();
            }
        });
        // `succeedWhen` retries these assertions each tick until they all pass or the 220-tick
        // budget runs out. The test therefore passes only after the vine has gone slack and has
        // then been seen back at `PRIMED`.
        helper.succeedWhen(() -> {
            helper.assertTrue(wentSlack[0], "the vine goes slack after 100 ticks");
            // And then it primes itself, ready to grab again.
            helper.assertBlockProperty(cell, StranglerVineBlock.GRIP,
                    StranglerVineBlock.Grip.PRIMED);
        });
    }

    // ---- Strangler vine: cuttable with a knife or shears, keep the vine ----

    /// Shears and a knife cut the vine at once and keep it; bare hands are slow and ruin it.
    private static void vineCut(GameTestHelper helper) {
        // The vine sits at (4,1,4). Its state is read once and reused below, since cutting is only
        // measured here and the block is never actually broken.
        ServerLevel level = helper.getLevel();
        BlockPos cell = new BlockPos(4, 1, 4);
        helper.setBlock(cell, ModFlora.STRANGLER_VINE.get());

        BlockPos abs = helper.absolutePos(cell);
        BlockState state = level.getBlockState(abs);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // Tearing it by hand is slow.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // `getDestroyProgress` is the share of the block broken per tick. Below 0.05, tearing it
        // by hand takes more than 20 ticks, while each cutter below must reach 1.0 or more and
        // break it in a single tick.
        float byHand = state.getDestroyProgress(player, level, abs);
        helper.assertTrue(byHand < 0.05F, "tearing it by hand is slow, got " + byHand + " per tick");

        // Shears or a knife cut it at once.
        for (ItemStack cutter : List.of(new ItemStack(Items.SHEARS),
                new ItemStack(ModGear.FLINT_SHEARS.get()), new ItemStack(ModItems.FLINT.knife().get()))) {
            // Three cutters are tried in turn in the main hand: vanilla shears, flint shears and
            // the flint knife. Each one must reach instant break on its own.
            player.setItemInHand(InteractionHand.MAIN_HAND, cutter);
            helper.assertTrue(state.getDestroyProgress(player, level, abs) >= 1.0F,
                    cutter.getHoverName().getString() + " cuts it at once");
        }

        // Cut, it drops the vine itself.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
        // `getDrops` gets a null block entity and an explicit tool stack. The shears and the knife
        // must each yield the vine item itself, so the trap can be replanted.
        helper.assertTrue(Block.getDrops(state, level, abs, null, player,
                new ItemStack(Items.SHEARS)).stream()
                        .anyMatch(stack -> stack.is(ModFlora.STRANGLER_VINE_ITEM.get())),
                "shears keep the vine, to plant as a trap");
        helper.assertTrue(Block.getDrops(state, level, abs, null, player,
                new ItemStack(ModItems.FLINT.knife().get())).stream()
                        .anyMatch(stack -> stack.is(ModFlora.STRANGLER_VINE_ITEM.get())),
                "so does a knife");
        // Torn by hand, it gives plant fiber instead of the vine.
        int fibre = 0;
        // Bare-hand drops are random, so 40 rolls are taken. No roll may include the vine, and
        // together they must give more than 10 plant fiber, which is an average above 0.25 per
        // tear.
        for (int i = 0; i < 40; i++) {
            for (ItemStack stack : Block.getDrops(state, level, abs, null, player, ItemStack.EMPTY)) {
                helper.assertFalse(stack.is(ModFlora.STRANGLER_VINE_ITEM.get()),
                        "torn by hand it is ruined");
                fibre += stack.is(ModItems.PLANT_FIBER.get()) ? stack.getCount() : 0;
            }
        }
        helper.assertTrue(fibre > 10, "torn vine gives plant fiber, got " + fibre);

        // Being in the sword-instant-mine block tag is what makes swords, and the knives the
        // assertion message speaks of, cut the vine at once.
        helper.assertTrue(state.is(net.minecraft.tags.BlockTags.SWORD_INSTANTLY_MINES),
                "knives and swords cut it instantly");
        helper.succeed();
    }

    // ---- Thorn thicket: hurts, slows movement, hard for mobs to path ----

    /// A creature moving through a grown thicket is hurt and slowed without potion effects, and
    /// pathfinding treats the thicket as damaging. Cuttings root, grow, and come back when it is cut.
    private static void thorns(GameTestHelper helper) {
        // The thicket is set at age 2 on grass, and later checks read `DAMAGE[2]`, the damage
        // entry for that age.
        ServerLevel level = helper.getLevel();
        BlockPos cell = new BlockPos(4, 1, 4);
        helper.setBlock(cell.below(), Blocks.GRASS_BLOCK);
        helper.setBlock(cell, ModFlora.THORN_THICKET.get()
                .defaultBlockState().setValue(ThornThicketBlock.AGE, 2));
        BlockPos abs = helper.absolutePos(cell);
        BlockState state = level.getBlockState(abs);

        Pig pig = helper.spawn(EntityType.PIG, cell);
        pig.setNoAi(true);
        pig.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);
        // Setting `xOld` 0.2 below the current x makes the pig look as if it moved since the last
        // tick. The nettle test shows that when `xOld` equals x, no damage is dealt.
        pig.xOld = pig.getX() - 0.2; // looks like it is moving

        float before = pig.getHealth();
        state.entityInside(level, abs, pig,
                net.minecraft.world.entity.InsideBlockEffectApplier.NOOP, true);
        // The health lost in one `entityInside` call must reach the age-2 damage value. The 0.01
        // margin absorbs float rounding.
        helper.assertTrue(before - pig.getHealth() >= ThornThicketBlock.DAMAGE[2] - 0.01F,
                "the thorns tear at a moving pig");
        double moved = pig.getX();
        // A 0.5 step through the thicket must cover between 0.05 and 0.25 blocks: slowed to under
        // half, but not stopped like the vine.
        pig.move(net.minecraft.world.entity.MoverType.SELF, new net.minecraft.world.phys.Vec3(0.5, 0, 0));
        double travelled = pig.getX() - moved;
        helper.assertTrue(travelled < 0.25 && travelled > 0.05,
                "and slow it down (" + travelled + " of 0.5)");
        noEffects(helper, pig, "thorns");

        // The pathfinding type is queried with the pig as the mob. `DAMAGING` is what makes mobs
        // route around a grown thicket.
        helper.assertValueEqual(
                state.getBlock().getBlockPathType(state, level, abs, pig),
                net.minecraft.world.level.pathfinder.PathType.DAMAGING,
                "creatures path round a grown thicket");

        // Cuttings root in dirt and grow with bonemeal.
        BlockPos cuttings = new BlockPos(2, 1, 2);
        // The cuttings are placed on dirt in their default state, and the `canSurvive` check below
        // proves dirt can carry them.
        helper.setBlock(cuttings.below(), Blocks.DIRT);
        helper.setBlock(cuttings, ModFlora.THORN_THICKET.get());
        helper.assertTrue(level.getBlockState(helper.absolutePos(cuttings))
                .canSurvive(level, helper.absolutePos(cuttings)), "cuttings root in dirt");
        ThornThicketBlock block = ModFlora.THORN_THICKET.get();
        // Bonemeal is applied twice, reading the block state fresh each time because the first
        // call changes it. Starting from the default state, two applications must reach age 2.
        for (int i = 0; i < 2; i++) {
            block.performBonemeal(level, level.getRandom(), helper.absolutePos(cuttings),
                    level.getBlockState(helper.absolutePos(cuttings)));
        }
        helper.assertBlockProperty(cuttings, ThornThicketBlock.AGE, 2);

        // And a cut thicket gives its cuttings back.
        helper.assertTrue(Block.getDrops(state, level, abs, null).stream()
                        .anyMatch(stack -> stack.is(ModFlora.THORN_CUTTING.get())),
                "a cut thicket gives cuttings to plant");
        helper.succeed();
    }

    // ---- Pitcher plant: lures and digests small prey ----

    private static void placePitcher(GameTestHelper helper, BlockPos cell) {
        // Both halves are set by hand, lower then upper, on moss. `setBlock` places only the given
        // state, so the upper half has to be set explicitly for the plant to stand whole.
        helper.setBlock(cell.below(), Blocks.MOSS_BLOCK);
        BlockState half = ModFlora.PITCHER_PLANT.get().defaultBlockState();
        helper.setBlock(cell, half.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER));
        helper.setBlock(cell.above(), half.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));
    }

    private static void pitcher(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos cell = new BlockPos(4, 1, 4);
        placePitcher(helper, cell);
        BlockPos abs = helper.absolutePos(cell);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // What may fall in at all: small animals. Not players, not the big ones.
        Cow cow = helper.spawn(EntityType.COW, new BlockPos(1, 1, 7));
        cow.setNoAi(true);
        // `isPrey` is static and decides size alone. A mock player and a cow must both be
        // rejected, and the cow then stays nearby as a control for the final check.
        helper.assertFalse(PitcherPlantBlock.isPrey(player) || PitcherPlantBlock.isPrey(cow),
                "players and big animals are too big to fall in");
        // Its nectar lures a rabbit over from across the arena.
        Rabbit rabbit = helper.spawn(EntityType.RABBIT, new BlockPos(1, 1, 1));
        // The flag is set once, on the first tick where three things hold at once: the rabbit is
        // grounded, `lure` reports at least 1 at the pitcher, and the rabbit's navigation is
        // running. The rabbit is then removed, so it plays no further part.
        boolean[] lured = {false};
        helper.onEachTick(() -> {
            if (!lured[0] && rabbit.onGround()
                    && PitcherPlantBlock.lure(level, abs) >= 1
                    && rabbit.getNavigation().isInProgress()) {
                lured[0] = true;
                rabbit.discard(); // the rabbit is on its way over
            }
        });

        // The chicken is centred inside the lower half with no AI, so only the pitcher's own logic
        // acts on it.
        Chicken chicken = helper.spawn(EntityType.CHICKEN, cell);
        chicken.setNoAi(true);
        chicken.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);
        helper.assertTrue(PitcherPlantBlock.isPrey(chicken), "a chicken is prey");

        // The framework polls these assertions until the 160-tick budget ends. The chicken must be
        // dead, raw chicken must lie within 2 blocks of the cell, `FED` must be true, and the cow
        // must still have full health.
        helper.succeedWhen(() -> {
            helper.assertTrue(lured[0], "the nectar lures a rabbit over");
            helper.assertFalse(chicken.isAlive(), "the pitcher digests the chicken");
            helper.assertItemEntityPresent(Items.CHICKEN, cell, 2.0);
            helper.assertBlockProperty(cell, PitcherPlantBlock.FED, true);
            helper.assertTrue(cow.getHealth() == cow.getMaxHealth(), "the cow nearby is untouched");
        });
    }

    // ---- Puffball: bursts when hit/thrown (releases a blinding spore cloud), keeps as an item ----

    private static java.util.List<SporeCloud> clouds(GameTestHelper helper) {
        // The box is one block at the structure origin, grown by 16 in every direction, which
        // covers the whole arena. Every spore cloud inside it is returned.
        return helper.getLevel().getEntitiesOfClass(SporeCloud.class,
                new AABB(helper.absolutePos(BlockPos.ZERO)).inflate(16.0));
    }

    private static void puffball(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos cell = new BlockPos(4, 1, 4);
        // The ripe puffball at (4,1,4) is for the zombie, and a second one at (1,1,1) is for the
        // clean cut. Both stand on moss.
        helper.setBlock(cell.below(), Blocks.MOSS_BLOCK);
        helper.setBlock(cell, ModFlora.PUFFBALL_BLOCK.get());
        BlockPos abs = helper.absolutePos(cell);

        // Cut, it gives a puffball item; thrown or hit, it bursts into a spore cloud.
        BlockPos cut = new BlockPos(1, 1, 1);
        helper.setBlock(cut.below(), Blocks.MOSS_BLOCK);
        helper.setBlock(cut, ModFlora.PUFFBALL_BLOCK.get());

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack shears = new ItemStack(Items.SHEARS);
        player.setItemInHand(InteractionHand.MAIN_HAND, shears);
        BlockPos cutAbs = helper.absolutePos(cut);
        // Shears are used on the top face of the second puffball. It must drop a puffball item,
        // move to `STAGE` 2, and spawn no cloud; the empty cloud list is what proves the cut is
        // clean.
        level.getBlockState(cutAbs).useItemOn(shears, level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(cutAbs), Direction.UP, cutAbs, false));
        helper.assertItemEntityPresent(ModFlora.PUFFBALL.get(), cut, 2.0);
        helper.assertBlockProperty(cut, PuffballBlock.STAGE, 2);
        helper.assertTrue(clouds(helper).isEmpty(), "a clean cut doesn't burst it");

        // A zombie stepping into it bursts it into a spore cloud.
        Zombie trouble = helper.spawn(EntityType.ZOMBIE, cell);
        trouble.setNoAi(true);
        trouble.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);
        // The player stands one block south of the zombie and becomes its target. That is what
        // allows the later check that the zombie in the cloud loses its target.
        player.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 1.5);
        trouble.setTarget(player);
        BlockState ripe = level.getBlockState(abs);
        // A single `entityInside` call from the zombie must move the block to `STAGE` 2 and make
        // exactly one cloud, the first one.
        ripe.entityInside(level, abs, trouble, net.minecraft.world.entity.InsideBlockEffectApplier.NOOP, true);
        helper.assertBlockProperty(cell, PuffballBlock.STAGE, 2);
        helper.assertTrue(clouds(helper).size() == 1, "the puffball bursts into a spore cloud");

        // A player in the spores is hidden from a zombie outside them.
        Zombie outsider = helper.spawn(EntityType.ZOMBIE, new BlockPos(8, 1, 8));
        outsider.setNoAi(true);
        // `getVisibilityPercent` seen from the zombie at (8,1,8) must fall below 0.01 while the
        // player stands in the cloud.
        helper.assertTrue(player.getVisibilityPercent(outsider) < 0.01,
                "a player in the spores is hidden from a zombie outside");

        // A thrown puffball bursts too.
        ThrownPuffball thrown = new ThrownPuffball(level,
                helper.absoluteVec(new Vec3(1.5, 3.0, 7.5)).x,
                helper.absoluteVec(new Vec3(1.5, 3.0, 7.5)).y,
                helper.absoluteVec(new Vec3(1.5, 3.0, 7.5)).z,
                new ItemStack(ModFlora.PUFFBALL.get()));
        thrown.setDeltaMovement(0, -0.8, 0);
        level.addFreshEntity(thrown);

        // These checks are polled until the 100-tick budget ends. They pass once the zombie has no
        // target and the thrown puffball's cloud has joined the first, giving at least 2 clouds,
        // with neither the zombie nor the player carrying effects.
        helper.succeedWhen(() -> {
            helper.assertTrue(trouble.getTarget() == null, "the zombie in the cloud loses its target");
            helper.assertTrue(clouds(helper).size() >= 2, "the thrown puffball burst too");
            noEffects(helper, trouble, "spores");
            noEffects(helper, player, "spores");
        });
    }

    // ---- Baneberries: look and feed like cloudberries, but poison you ----

    private static void baneberries(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos cell = new BlockPos(4, 1, 4);
        helper.setBlock(cell.below(), Blocks.GRASS_BLOCK);
        // The bush starts at age 3 on grass. Picking it without an item must drop baneberries and
        // set it back to age 1.
        helper.setBlock(cell, ModFlora.BANEBERRY_BUSH.get()
                .defaultBlockState().setValue(SweetBerryBushBlock.AGE, 3));

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos abs = helper.absolutePos(cell);
        BlockState state = level.getBlockState(abs);
        state.useWithoutItem(level, player,
                new BlockHitResult(Vec3.atCenterOf(abs), Direction.UP, abs, false));
        helper.assertItemEntityPresent(ModFlora.BANEBERRIES.get(), cell, 2.0);
        helper.assertBlockProperty(cell, SweetBerryBushBlock.AGE, 1);

        // As food they are cloudberries.
        helper.assertValueEqual(new ItemStack(ModFlora.BANEBERRIES.get()).get(DataComponents.FOOD),
                new ItemStack(ModWorld.CLOUDBERRIES.get()).get(DataComponents.FOOD),
                "baneberries mimic cloudberries");
        helper.assertTrue(new ItemStack(ModFlora.BANEBERRIES.get()).is(Tags.Items.FOODS_FOOD_POISONING),
                "tagged as food poisoning for other mods");

        // Starting from food 18 and saturation 5 leaves room to see a loss of 4 or more food and
        // saturation falling to exactly 0.
        player.getFoodData().setFoodLevel(18);
        player.getFoodData().setSaturation(5.0F);
        float before = player.getHealth();

        // Eaten, they come back up: food and saturation are lost, and they hurt.
        ItemStack baneberries = new ItemStack(ModFlora.BANEBERRIES.get(), 2);
        // A stack of two is used, but `finishUsingItem` consumes one portion. The food, saturation
        // and health checks that follow measure that single bite.
        baneberries.finishUsingItem(level, player);
        int hunger = player.getFoodData().getFoodLevel();
        helper.assertTrue(hunger <= 14, "the berries come back up: food " + hunger);
        helper.assertTrue(player.getFoodData().getSaturationLevel() == 0.0F, "and saturation is gone");
        helper.assertTrue(player.getHealth() < before, "poison damage");
        noEffects(helper, player, "baneberries");

        // But they never kill.
        player.setHealth(2.0F);
        // With health set to 2.0, eating one more portion must leave health at 2.0 or higher.
        new ItemStack(ModFlora.BANEBERRIES.get()).finishUsingItem(level, player);
        helper.assertTrue(player.getHealth() >= 2.0F, "baneberries don't kill");

        // They make red dye.
        RecipeManager recipes = level.getServer().getRecipeManager();
        // Only the recipe id `red_dye_from_baneberries` is looked up in the server's recipe
        // manager. What the recipe takes and gives is not checked.
        helper.assertTrue(recipes.byKey(ResourceKey.create(Registries.RECIPE,
                        PrimitiveCraft.id("red_dye_from_baneberries"))).isPresent(),
                "baneberries make red dye");
        // The bush at the cell must still be a `BaneberryBushBlock` after picking and the later
        // checks.
        helper.assertTrue(level.getBlockState(abs).getBlock() instanceof BaneberryBushBlock,
                "the bush stays");
        helper.succeed();
    }

    // ---- Root Hollows: a great root down in a hollow, foxfire + light shafts, tested in built hollows ----

    /// Builds a stone hollow {@code chamber} blocks tall under a roof {@code height} blocks thick,
    /// each {@code column} far from the others; {@code open} tops the roof with dirt and grass.
    /// Returns the top air block of the hollow.
    private static BlockPos cave(GameTestHelper helper, int column, int height, int chamber,
                                 boolean open) {
        // The column index shifts each hollow 96 blocks along x, far from the arena and from each
        // other. Each hollow spans 25 blocks and so can never overlap another. For example,
        // `cave(helper, 0, 6, 12, false)` gives stone up to y 0, an 19 by 19 air room at y 1 to
        // 12, solid roof y 13 to 18 and open air from y 19 to 26. It returns y 12, the top of the
        // room.
        ServerLevel level = helper.getLevel();
        BlockPos origin = new BlockPos(-16384 - column * 96, 0, -16384);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // `s` is the half-width: 12 gives a 25-block square, and the room keeps a 3-block stone
        // wall on each side because it spans only |x|, |z| ≤ 9.
        int s = 12;
        int ceiling = chamber + height;
        for (int x = -s; x <= s; x++) {
            for (int z = -s; z <= s; z++) {
                for (int y = -3; y <= ceiling + 8; y++) {
                    boolean room = Math.abs(x) <= s - 3 && Math.abs(z) <= s - 3
                            && y > 0 && y <= chamber;
                    // The checks run in order: above the ceiling is air, then the room, then, for
                    // an open roof only, grass on the top layer and dirt on the two layers below
                    // it; everything else is stone. With chamber 8 and height 5, the roof is stone
                    // at 9 and 10, dirt at 11 and 12, and grass at 13.
                    BlockState block = y > ceiling ? Blocks.AIR.defaultBlockState()
                            : room ? Blocks.AIR.defaultBlockState()
                            : y == ceiling && open ? Blocks.GRASS_BLOCK.defaultBlockState()
                            : y > ceiling - 3 && open ? Blocks.DIRT.defaultBlockState()
                            : Blocks.STONE.defaultBlockState();
                    // Flag 2 sends the change to clients without updating neighbours, so the roof
                    // and walls are not disturbed while the box is being built.
                    level.setBlock(pos.setWithOffset(origin, x, y, z), block, 2);
                }
            }
        }
        return origin.above(chamber);
    }

    /**
     * Looks the configured feature up by the mod id and places it once at `at` using the level's
     * own generator. The fixed seed makes the result repeat from run to run, and the feature's own
     * success flag is returned.
     */
    private static boolean place(GameTestHelper helper, String id, BlockPos at, long seed) {
        ServerLevel level = helper.getLevel();
        ConfiguredFeature<?, ?> feature = level.registryAccess()
                .lookupOrThrow(Registries.CONFIGURED_FEATURE)
                .getOrThrow(ResourceKey.create(Registries.CONFIGURED_FEATURE,
                        PrimitiveCraft.id(id))).value();
        return feature.place(level, level.getChunkSource().getGenerator(),
                RandomSource.create(seed), at);
    }

    private static int count(GameTestHelper helper, BlockPos apex, int radius, int below, int above,
                             Block block) {
        // Counts the matching blocks in a box: ±`radius` horizontally, from `below` blocks under
        // `apex` up to `above` blocks over it. With radius 6, below 13 and above 1, that is 13 ×
        // 15 × 13 positions.
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(apex.offset(-radius, -below, -radius),
                apex.offset(radius, above, radius))) {
            if (helper.getLevel().getBlockState(p).is(block)) {
                n++;
            }
        }
        return n;
    }

    private static void rootHollows(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();

        // A closed hollow: a great root hangs down to the floor, hanging roots round it,
        // and foxfire glows at its foot.
        BlockPos roof = cave(helper, 0, 6, 12, false);
        // Seed 3 under a 6-block roof over a 12-tall room. The great-root count below reaches 13
        // blocks down, which includes the floor.
        helper.assertTrue(place(helper, "root_tangle", roof, 3L), "a root tangle forms under the roof");
        // At least 8 great-root blocks must lie in the column box for the root to span the room,
        // and at least 6 strand blocks must be found within the room's 12 layers.
        int great = count(helper, roof, 6, 13, 1, ModFlora.GREAT_ROOT.get());
        int strands = count(helper, roof, 6, 12, 0, ModFlora.ROOT_STRAND.get());
        helper.assertTrue(great >= 8, "a great root comes down to the floor, got " + great);
        helper.assertTrue(strands >= 6, "hanging roots round it, got " + strands);
        helper.assertTrue(count(helper, roof, 4, 13, 0, ModFlora.FOXFIRE.get()) > 0,
                "foxfire glows at its foot");
        helper.assertTrue(ModFlora.ROOT_STRAND.get().defaultBlockState()
                        .is(net.minecraft.tags.BlockTags.CLIMBABLE),
                "hanging roots are climbable");
        helper.assertTrue(ModFlora.FOXFIRE.get().defaultBlockState().getLightEmission() >= 9,
                "foxfire gives light");

        // Roots hang whole: the lowest strand of each is its tip.
        for (BlockPos p : BlockPos.betweenClosed(roof.offset(-6, -12, -6), roof.offset(6, 0, 6))) {
            BlockState state = level.getBlockState(p);
            if (state.is(ModFlora.ROOT_STRAND.get())) {
                helper.assertValueEqual(state.getValue(RootStrandBlock.TIP),
                        !level.getBlockState(p.below()).is(ModFlora.ROOT_STRAND.get()),
                        "root tips at the bottom of each strand");
            }
        }

        // A thin roof under grass: a light shaft opens it.
        BlockPos shallow = cave(helper, 1, 5, 8, true);
        // Seed 9 under a 5-block roof of stone, dirt and grass, placed at the top of an 8-tall
        // room.
        helper.assertTrue(place(helper, "light_shaft", shallow, 9L), "a light shaft opens the thin roof");
        // Daylight reaches the floor, and vines hang down the shaft walls to climb out.
        helper.assertTrue(level.canSeeSky(shallow), "daylight comes down the shaft");
        helper.assertTrue(level.canSeeSky(shallow.below(6)), "all the way to the floor");
        BlockPos bottom = shallow;
        boolean way = false;
        // Searches a 7 × 7 area from the room's top block up 6 levels into the shaft. A single
        // vine block anywhere in it is enough to pass.
        for (BlockPos p : BlockPos.betweenClosed(bottom.offset(-3, 0, -3), bottom.offset(3, 6, 3))) {
            way |= level.getBlockState(p).is(Blocks.VINE);
        }
        helper.assertTrue(way, "vines hang down the shaft walls, a way out");

        // Under a thick roof no shaft is carved.
        BlockPos deep = cave(helper, 2, 30, 8, true);
        // The same feature with the same seed must report failure under a 30-block roof, so the
        // height of the roof alone decides whether a shaft is carved.
        helper.assertFalse(place(helper, "light_shaft", deep, 9L),
                "no shaft through 30 blocks of rock");
        helper.succeed();
    }

    // ---- Worldgen: present in the right biomes, and behind the toggles ----

    private static java.util.Set<String> featureIds(Holder<Biome> biome) {
        // Collects the ids from every decoration step. Only features that have a registry key are
        // recorded; direct, unkeyed holders are skipped.
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (HolderSet<PlacedFeature> step : biome.value().getGenerationSettings().features()) {
            step.forEach(feature -> feature.unwrapKey()
                    .ifPresent(key -> ids.add(key.identifier().toString())));
        }
        return ids;
    }

    private static void worldgen(GameTestHelper helper) {
        RegistryAccess access = helper.getLevel().registryAccess();

        // The boreal grove must carry five flora features, while the glacier must carry neither
        // the strangler vines nor the maneater grove.
        Holder<Biome> grove = access.lookupOrThrow(Registries.BIOME).getOrThrow(ModWorld.BOREAL_GROVE);
        java.util.Set<String> trees = featureIds(grove);
        for (String flora : List.of("strangler_vines", "thorn_thickets", "puffballs",
                "maneater_grove", "polypores_on_trunks")) {
            helper.assertTrue(trees.contains("primitivecraft:" + flora),
                    "boreal groves grow " + flora);
        }
        java.util.Set<String> bog = featureIds(access.lookupOrThrow(Registries.BIOME).getOrThrow(ModWorld.COLD_BOG));
        helper.assertTrue(bog.contains("primitivecraft:pitcher_plants"),
                "bogs grow pitcher plants");
        java.util.Set<String> tundra = featureIds(access.lookupOrThrow(Registries.BIOME)
                .getOrThrow(ModWorld.LICHEN_TUNDRA));
        helper.assertTrue(tundra.contains("primitivecraft:baneberries"),
                "baneberries hide among the tundra's cloudberries");
        java.util.Set<String> glacier = featureIds(access.lookupOrThrow(Registries.BIOME).getOrThrow(ModWorld.GLACIER));
        helper.assertFalse(glacier.stream().anyMatch(id -> id.equals("primitivecraft:strangler_vines")
                || id.equals("primitivecraft:maneater_grove")),
                "nothing grows on the ice sheet");

        // Flora placements come through toggled_features modifiers with known switches.
        Registry<BiomeModifier> modifiers = access.lookupOrThrow(NeoForgeRegistries.Keys.BIOME_MODIFIERS);
        int toggled = 0;
        // Every biome modifier of type `ToggledFeatures` is counted. Its toggle must be one of
        // three known switch names or begin with "wilds:", or the test fails with the unknown
        // name.
        for (Holder.Reference<BiomeModifier> holder : modifiers.listElements().toList()) {
            if (holder.value() instanceof ToggledFeatures toggle) {
                toggled++;
                helper.assertTrue(List.of("dangerous_flora", "root_hollows", "r14_upper")
                                .contains(toggle.toggle())
                                || toggle.toggle().startsWith("wilds:"),
                        "known switch " + toggle.toggle());
            }
        }
        // At least 3 toggled modifiers must exist. `FloraConfig.enabled` must report both
        // "dangerous_flora" and "root_hollows" as on in the test environment.
        helper.assertTrue(toggled >= 3,
                "flora worldgen comes through toggled_features modifiers, found " + toggled);
        helper.assertTrue(FloraConfig.enabled("dangerous_flora") && FloraConfig.enabled("root_hollows"),
                "switches default to on");
        helper.succeed();
    }

    // ---- Root Hollows hold the vanilla lush-cave resources ----

    /// The Root Hollows keep vanilla's lush cave features at the vegetal step, add the mod's own
    /// flora, and still spawn axolotls and tropical fish.
    private static void lushEquivalence(GameTestHelper helper) {
        RegistryAccess access = helper.getLevel().registryAccess();
        Holder<Biome> hollows = access.lookupOrThrow(Registries.BIOME).getOrThrow(ModWorld.ROOT_HOLLOWS);
        // The biome must belong to the `HAS_ROOT_HOLLOWS` tag before its contents are checked.
        helper.assertTrue(hollows.is(ModFlora.HAS_ROOT_HOLLOWS),
                "Layer 1 is decorated as the Root Hollows");

        Biome biome = hollows.value();
        java.util.Set<String> features = new java.util.HashSet<>();
        // Only the vegetal-decoration step is read, by indexing the feature list with that step's
        // ordinal. A pocket placed at any other step would be missing from `features`.
        biome.getGenerationSettings().features()
                .get(GenerationStep.Decoration.VEGETAL_DECORATION.ordinal())
                .forEach(feature -> feature.unwrapKey()
                        .ifPresent(key -> features.add(key.identifier().toString())));

        // Each of our pocket features sits at the vegetal step and places vanilla's own
        // configured feature.
        Registry<PlacedFeature> placed = access.lookupOrThrow(Registries.PLACED_FEATURE);
        // Maps each of the mod's placed features to the vanilla configured feature it must wrap.
        // There are seven pairs, covering moss, vines, clay, azalea and spore blossom.
        java.util.Map<String, String> byVanillaName = java.util.Map.of(
                "hollows_lush_ceiling", "moss_patch_ceiling",
                "hollows_lush_cave_vines", "cave_vine",
                "hollows_lush_clay", "lush_caves_clay",
                "hollows_lush_floor", "moss_patch",
                "hollows_lush_azalea", "rooted_azalea_tree",
                "hollows_lush_spore_blossom", "spore_blossom",
                "hollows_lush_vines", "vines");
        byVanillaName.forEach((pocket, vanilla) -> {
            helper.assertTrue(features.contains("primitivecraft:" + pocket),
                    "the Root Hollows keep minecraft:" + vanilla + " at the vanilla step");
            // `getValue` can return null for a missing id. `theirs` stays non-null only when the
            // placed feature exists and its configured feature is the keyed vanilla one, for
            // example `hollows_lush_clay` → `minecraft:lush_caves_clay`.
            PlacedFeature ours = placed.getValue(PrimitiveCraft.id(pocket));
            PlacedFeature theirs = ours == null ? null : ours.feature()
                    .is(ResourceKey.create(Registries.CONFIGURED_FEATURE,
                            Identifier.withDefaultNamespace(vanilla))) ? ours : null;
            helper.assertTrue(theirs != null,
                    pocket + " places vanilla's " + vanilla);
        });

        for (String ours : List.of("root_tangles", "foxfire_floor", "strangler_roots",
                "cave_pitchers", "cave_puffballs")) {
            helper.assertTrue(features.contains("primitivecraft:" + ours),
                    "and grow " + ours);
        }
        // The light shafts are looked up across all steps through `featureIds`, since only the
        // pocket features are tied to the vegetal step.
        helper.assertTrue(featureIds(hollows).contains("primitivecraft:light_shafts"), "with light shafts");

        // Fauna: this is still a lush cave.
        helper.assertTrue(biome.getMobSettings().getMobs(MobCategory.AXOLOTLS).unwrap().stream()
                .anyMatch(w -> w.value().type() == EntityType.AXOLOTL), "axolotls still spawn in Layer 1");
        helper.assertTrue(biome.getMobSettings().getMobs(MobCategory.WATER_AMBIENT).unwrap().stream()
                .anyMatch(w -> w.value().type() == EntityType.TROPICAL_FISH), "and tropical fish");

        // Replacing lush caves is on by default.
        helper.assertTrue(FloraConfig.replaceLushCaves(), "the Root Hollows replace lush caves by default");
        helper.succeed();
    }

    // ---- Stinging nettle: hurts and slows like a berry bush ----

    /// The nettle must match a sweet berry bush: damage, slowdown, seedlings, standing still,
    /// foxes, path type, damage type, growth and fall damage.
    private static void nettleStings(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos nettle = new BlockPos(1, 1, 4);
        BlockPos seedling = new BlockPos(1, 1, 7);
        BlockPos bush = new BlockPos(1, 1, 1);
        BlockPos bushSeedling = new BlockPos(4, 1, 7);
        // All four plants stand on grass: the grown nettle, the nettle seedling, the grown berry
        // bush and the bush seedling. Each pair is measured in the same way.
        for (BlockPos pos : List.of(nettle, seedling, bush, bushSeedling)) {
            helper.setBlock(pos.below(), Blocks.GRASS_BLOCK);
        }
        helper.setBlock(nettle, ModFlora.STINGING_NETTLE.get()
                .defaultBlockState().setValue(SweetBerryBushBlock.AGE, SweetBerryBushBlock.MAX_AGE));
        helper.setBlock(seedling, ModFlora.STINGING_NETTLE.get().defaultBlockState());
        // One berry bush next to it, to have something to be equal to.
        helper.setBlock(bush, Blocks.SWEET_BERRY_BUSH.defaultBlockState()
                .setValue(SweetBerryBushBlock.AGE, SweetBerryBushBlock.MAX_AGE));
        // And a berry bush seedling to match the nettle seedling.
        helper.setBlock(bushSeedling, Blocks.SWEET_BERRY_BUSH.defaultBlockState());

        // Each plant gets its own fresh walking pig. The nettle's damage must equal the bush's and
        // be exactly 1.0, and the share of the step kept must match to within 1e-9 and stay below
        // 0.9.
        double[] berry = touch(helper, bush, walkingPig(helper, bush));
        Pig stung = walkingPig(helper, nettle);
        double[] sting = touch(helper, nettle, stung);
        helper.assertTrue(sting[0] == berry[0] && sting[0] == 1.0F,
                "damage " + sting[0] + " vs berry bush " + berry[0]);
        helper.assertTrue(Math.abs(sting[1] - berry[1]) < 1e-9 && berry[1] < 0.9,
                "speed kept " + sting[1] + " vs berry bush " + berry[1]);
        noEffects(helper, stung, "nettles");

        // Seedlings do not sting, and slow like a young bush.
        double[] young = touch(helper, seedling, walkingPig(helper, seedling));
        double[] youngBush = touch(helper, bushSeedling, walkingPig(helper, bushSeedling));
        helper.assertTrue(young[0] == 0F && youngBush[0] == 0F && Math.abs(young[1] - youngBush[1]) < 1e-9,
                "seedlings: no sting, same slowdown");

        // Standing still in it is safe.
        {
            // Setting `xOld` to x makes the pig appear to have stood still. The nettle must then
            // leave its health exactly unchanged.
            BlockPos abs = helper.absolutePos(nettle);
            Pig rested = walkingPig(helper, nettle);
            rested.xOld = rested.getX();
            float before = rested.getHealth();
            level.getBlockState(abs).entityInside(level, abs, rested,
                    net.minecraft.world.entity.InsideBlockEffectApplier.NOOP, true);
            helper.assertTrue(rested.getHealth() == before, "standing still doesn't sting");
        }

        // Foxes move through it unharmed, exactly like through berry bushes.
        Fox fox = helper.spawn(EntityType.FOX, nettle);
        fox.setNoAi(true);
        fox.xOld = fox.getX() - 0.2;
        double[] foxThrough = touch(helper, nettle, fox);
        helper.assertTrue(foxThrough[0] == 0F && foxThrough[1] > 0.99,
                "foxes slip through nettles as through berry bushes");

        // Pathfinding prices the cell exactly like the bush's.
        net.minecraft.world.level.pathfinder.PathType bushType =
                net.minecraft.world.level.pathfinder.WalkNodeEvaluator.getPathTypeStatic(stung,
                        helper.absolutePos(bush));
        helper.assertValueEqual(
                net.minecraft.world.level.pathfinder.WalkNodeEvaluator.getPathTypeStatic(stung,
                        helper.absolutePos(nettle)),
                bushType, "path type");
        helper.assertValueEqual(bushType, net.minecraft.world.level.pathfinder.PathType.DAMAGING,
                "berry bush path type");

        // The damage type matches the berry bush's fields and tags.
        Registry<net.minecraft.world.damagesource.DamageType> types =
                level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE);
        // The exhaustion, scaling and effects of the two damage types are compared with `==`, and
        // then their full tag sets.
        Holder<net.minecraft.world.damagesource.DamageType> ours = types.getOrThrow(ModFlora.NETTLE_DAMAGE);
        Holder<net.minecraft.world.damagesource.DamageType> theirs = types.getOrThrow(
                net.minecraft.world.damagesource.DamageTypes.SWEET_BERRY_BUSH);
        helper.assertTrue(ours.value().exhaustion() == theirs.value().exhaustion()
                        && ours.value().scaling() == theirs.value().scaling()
                        && ours.value().effects() == theirs.value().effects(),
                "damage type fields match sweet_berry_bush");
        helper.assertValueEqual(tagsOf(ours), tagsOf(theirs), "damage type tags");

        // Grows like a bush: random ticks on young plants only, bonemeal advances it.
        BlockState state = ModFlora.STINGING_NETTLE.get().defaultBlockState();
        // A seedling in its default state must tick randomly, and the max-age state must not. This
        // means growth stops once the nettle is fully grown.
        helper.assertTrue(state.isRandomlyTicking()
                        && !state.setValue(SweetBerryBushBlock.AGE, SweetBerryBushBlock.MAX_AGE)
                        .isRandomlyTicking(), "grows by random ticks");
        // Bonemeal is passed the default state directly, and the seedling must then read age 1.
        ModFlora.STINGING_NETTLE.get().performBonemeal(level, level.getRandom(),
                helper.absolutePos(seedling), state);
        helper.assertBlockProperty(seedling, SweetBerryBushBlock.AGE, 1);

        // A nettle bed breaks a fall like a berry bush does.
        helper.assertTrue(level.getBlockState(helper.absolutePos(nettle))
                        .is(net.minecraft.tags.BlockTags.FALL_DAMAGE_RESETTING),
                "a nettle bed breaks a fall like a bush");
        helper.succeed();
    }

    private static <T> java.util.Set<net.minecraft.tags.TagKey<T>> tagsOf(Holder<T> holder) {
        // The holder's tags are copied into a `HashSet`, so two sets compare equal regardless of
        // order.
        java.util.Set<net.minecraft.tags.TagKey<T>> tags = new java.util.HashSet<>();
        holder.tags().forEach(tags::add);
        return tags;
    }

    /// Counts the given item among the item entities around the cell, discarding every item entity there.
    private static int countDropped(GameTestHelper helper, BlockPos at, Item item) {
        // Every item entity within 2 blocks of the cell is removed, but only the chosen item is
        // counted. The next pick therefore starts with no drops lying around.
        int n = 0;
        for (ItemEntity entity : helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                new AABB(helper.absolutePos(at)).inflate(2.0))) {
            if (entity.getItem().is(item)) {
                n += entity.getItem().getCount();
            }
            entity.discard();
        }
        return n;
    }

    // ---- Stinging nettle: plant fiber in berry amounts ----

    /// Picking or breaking a nettle gives plant fiber in the same amounts as a berry bush gives
    /// berries, at each age; shears lift the whole plant, and a seedling gives nothing.
    private static void nettleFiber(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos nettle = new BlockPos(2, 1, 2);
        BlockPos bush = new BlockPos(6, 1, 6);
        helper.setBlock(nettle.below(), Blocks.GRASS_BLOCK);
        helper.setBlock(bush.below(), Blocks.GRASS_BLOCK);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        /// Widens a {min, max} range to take in one more sample.
        java.util.function.BiFunction<int[], Integer, int[]> range =
                (into, count) -> new int[]{Math.min(into[0], count), Math.max(into[1], count)};

        // Picking: fiber against berries, at each age.
        for (int age : new int[]{3, 2}) {
            int[] fiber = {99, -1}; // {min, max} over every pick at this age, asserted against the bush
            int[] berries = {99, -1};
            // Both plants are re-placed at the chosen age before every one of the 40 picks,
            // because a pick leaves them at age 1. Only the observed min and max are compared, not
            // how often each count turns up.
            for (int i = 0; i < 40; i++) {
                helper.setBlock(nettle, ModFlora.STINGING_NETTLE.get().defaultBlockState()
                        .setValue(SweetBerryBushBlock.AGE, age));
                helper.setBlock(bush, Blocks.SWEET_BERRY_BUSH.defaultBlockState()
                        .setValue(SweetBerryBushBlock.AGE, age));
                BlockPos a = helper.absolutePos(nettle);
                BlockPos b = helper.absolutePos(bush);
                level.getBlockState(a).useWithoutItem(level, player,
                        new BlockHitResult(Vec3.atCenterOf(a), Direction.UP, a, false));
                level.getBlockState(b).useWithoutItem(level, player,
                        new BlockHitResult(Vec3.atCenterOf(b), Direction.UP, b, false));
                fiber = range.apply(fiber, countDropped(helper, nettle, ModItems.PLANT_FIBER.get()));
                berries = range.apply(berries, countDropped(helper, bush, net.minecraft.world.item.Items.SWEET_BERRIES));
                // After a pick the nettle must always drop back to age 1.
                helper.assertBlockProperty(nettle, SweetBerryBushBlock.AGE, 1);
            }
            helper.assertTrue(fiber[0] == berries[0] && fiber[1] == berries[1],
                    "picking at age " + age + ": fiber " + fiber[0] + "-" + fiber[1]
                            + ", berries " + berries[0] + "-" + berries[1]);

            // Breaking: the loot tables compared.
            int[] broken = {99, -1};
            int[] brokenBush = {99, -1};
            BlockState nettleState = ModFlora.STINGING_NETTLE.get().defaultBlockState()
                    .setValue(SweetBerryBushBlock.AGE, age);
            BlockState bushState = Blocks.SWEET_BERRY_BUSH.defaultBlockState()
                    .setValue(SweetBerryBushBlock.AGE, age);
            // The breaking drops are rolled from a fixed state with an empty hand and a null block
            // entity, 40 times for each block. Fiber and berry counts are summed per roll before
            // the ranges are widened.
            for (int i = 0; i < 40; i++) {
                broken = range.apply(broken, Block.getDrops(nettleState, level, helper.absolutePos(nettle),
                                null, player, net.minecraft.world.item.ItemStack.EMPTY).stream()
                        .filter(s -> s.is(ModItems.PLANT_FIBER.get()))
                        .mapToInt(net.minecraft.world.item.ItemStack::getCount).sum());
                brokenBush = range.apply(brokenBush, Block.getDrops(bushState, level, helper.absolutePos(bush),
                                null, player, net.minecraft.world.item.ItemStack.EMPTY).stream()
                        .filter(s -> s.is(net.minecraft.world.item.Items.SWEET_BERRIES))
                        .mapToInt(net.minecraft.world.item.ItemStack::getCount).sum());
            }
            helper.assertTrue(broken[0] == brokenBush[0] && broken[1] == brokenBush[1],
                    "breaking at age " + age + ": fiber " + broken[0] + "-" + broken[1]
                            + ", berries " + brokenBush[0] + "-" + brokenBush[1]);
        }

        // Shears lift the whole nettle; a seedling gives nothing, like a bush.
        BlockState grown = ModFlora.STINGING_NETTLE.get().defaultBlockState()
                .setValue(SweetBerryBushBlock.AGE, 3);
        // Shears on a grown nettle must return exactly one stack, and it must be the nettle item.
        java.util.List<net.minecraft.world.item.ItemStack> sheared = Block.getDrops(grown, level,
                helper.absolutePos(nettle), null, player,
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.SHEARS));
        helper.assertTrue(sheared.size() == 1 && sheared.getFirst().is(ModFlora.STINGING_NETTLE_ITEM.get()),
                "shears lift the whole nettle, got " + sheared);
        // A default-state seedling broken by hand must drop nothing.
        helper.assertTrue(Block.getDrops(ModFlora.STINGING_NETTLE.get().defaultBlockState(), level,
                helper.absolutePos(nettle), null, player, net.minecraft.world.item.ItemStack.EMPTY).isEmpty(),
                "a seedling gives nothing, like a berry bush");

        // Plant fiber twists into cordage.
        helper.assertTrue(level.getServer().getRecipeManager()
                        .byKey(ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id("cordage"))).isPresent(),
                "plant fiber twists into cordage");

        // It composts like sweet berries.
        helper.assertValueEqual(compost(ModFlora.STINGING_NETTLE_ITEM.get()),
                compost(net.minecraft.world.item.Items.SWEET_BERRIES), "compost chance");
        helper.succeed();
    }

    /// The NeoForge Compostable data-map chance for one item (-1 when it has none).
    private static float compost(net.minecraft.world.item.Item item) {
        // Looks up the item's NeoForge compostable data-map entry. Both items' missing entries
        // return -1, so "neither composts" still compares as equal.
        net.neoforged.neoforge.registries.datamaps.builtin.Compostable entry =
                item.builtInRegistryHolder().getData(
                        net.neoforged.neoforge.registries.datamaps.builtin.NeoForgeDataMaps.COMPOSTABLES);
        return entry == null ? -1 : entry.chance();
    }

    // ---- Water hemlock root: eats exactly like a poisonous potato, goes wrong exactly as often ----

    /// The root eats like a poisonous potato, poisons about as often, is tagged and composts
    /// like it, and replants the hemlock it came from.
    private static void hemlockRoot(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        net.minecraft.world.item.ItemStack root =
                new net.minecraft.world.item.ItemStack(ModFlora.WATER_HEMLOCK_ROOT.get());
        net.minecraft.world.item.ItemStack potato =
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.POISONOUS_POTATO);

        // Food and consume effects equal the potato's.
        helper.assertValueEqual(
                root.get(net.minecraft.core.component.DataComponents.FOOD),
                potato.get(net.minecraft.core.component.DataComponents.FOOD), "food");
        helper.assertValueEqual(
                root.get(net.minecraft.core.component.DataComponents.CONSUMABLE),
                potato.get(net.minecraft.core.component.DataComponents.CONSUMABLE), "consume effects");

        // Eat both and compare hunger and saturation.
        Player a = helper.makeMockPlayer(GameType.SURVIVAL);
        Player b = helper.makeMockPlayer(GameType.SURVIVAL);
        // Both players start at food 10 and saturation 0. After one bite each, both must read 12
        // food, and their saturation levels must match.
        for (Player p : List.of(a, b)) {
            p.getFoodData().setFoodLevel(10);
            p.getFoodData().setSaturation(0F);
        }
        new net.minecraft.world.item.ItemStack(ModFlora.WATER_HEMLOCK_ROOT.get())
                .finishUsingItem(level, a);
        new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.POISONOUS_POTATO)
                .finishUsingItem(level, b);
        helper.assertTrue(a.getFoodData().getFoodLevel() == b.getFoodData().getFoodLevel()
                        && a.getFoodData().getFoodLevel() == 10 + 2,
                "hunger " + a.getFoodData().getFoodLevel() + " vs potato "
                        + b.getFoodData().getFoodLevel());
        helper.assertTrue(a.getFoodData().getSaturationLevel()
                == b.getFoodData().getSaturationLevel(), "saturation");

        // Poisoned about as often as with the potato, always Poison I for 5 s.
        int poisoned = 0;
        // Before each of the 300 bites, effects are cleared and food is reset to 10, so each roll
        // is seen on its own. Every poison found must last 100 ticks at amplifier 0.
        int n = 300;
        for (int i = 0; i < n; i++) {
            a.removeAllEffects();
            a.getFoodData().setFoodLevel(10);
            new net.minecraft.world.item.ItemStack(ModFlora.WATER_HEMLOCK_ROOT.get())
                    .finishUsingItem(level, a);
            net.minecraft.world.effect.MobEffectInstance eaten =
                    a.getEffect(net.minecraft.world.effect.MobEffects.POISON);
            if (eaten != null) {
                poisoned++;
                helper.assertTrue(eaten.getDuration() == 100 && eaten.getAmplifier() == 0,
                        "Poison I for 5 s, got " + eaten);
            }
        }
        // The accepted range is 0.48 to 0.72, which is 0.6 ± 0.12. With 300 trials the standard
        // deviation is about 0.028, so the margin is about four deviations.
        double chance = (double) poisoned / n;
        helper.assertTrue(chance > 0.48 && chance < 0.72,
                "poisoned " + chance + " of the time (the potato: 0.6)");

        // Tagged as food poisoning, like the potato.
        helper.assertTrue(root.is(Tags.Items.FOODS_FOOD_POISONING)
                        && potato.is(Tags.Items.FOODS_FOOD_POISONING), "c:foods/food_poisoning");
        // Composts like the potato.
        helper.assertValueEqual(compost(ModFlora.WATER_HEMLOCK_ROOT.get()),
                compost(net.minecraft.world.item.Items.POISONOUS_POTATO),
                "compost (neither composts)");

        // Breaking the plant gives its root, which replants it.
        BlockPos plant = new BlockPos(4, 1, 4);
        // Water hemlock's drops are rolled with no tool or player. They must be a single stack of
        // its root.
        helper.setBlock(plant.below(), Blocks.GRASS_BLOCK);
        helper.setBlock(plant, ModFlora.WATER_HEMLOCK.get());
        java.util.List<net.minecraft.world.item.ItemStack> drops = Block.getDrops(
                level.getBlockState(helper.absolutePos(plant)), level, helper.absolutePos(plant), null);
        helper.assertTrue(drops.size() == 1 && drops.getFirst()
                        .is(ModFlora.WATER_HEMLOCK_ROOT.get()),
                "water hemlock gives its root, got " + drops);
        // The root's item must be a `BlockItem` whose block is water hemlock, which is how
        // planting the root puts the hemlock back.
        helper.assertTrue(root.getItem() instanceof net.minecraft.world.item.BlockItem bi
                        && bi.getBlock() == ModFlora.WATER_HEMLOCK.get(),
                "the root replants the hemlock");
        helper.succeed();
    }

    // ---- Wild carrot: a ripe crop's drop ----

    /// A wild carrot drops like a ripe carrot crop, and pick block gives a carrot.
    private static void wildCarrot(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos cell = new BlockPos(4, 1, 4);
        helper.setBlock(cell.below(), Blocks.GRASS_BLOCK);
        helper.setBlock(cell, ModFlora.WILD_CARROT.get());
        BlockPos abs = helper.absolutePos(cell);
        BlockState wild = level.getBlockState(abs);
        // A carrot crop at age 7 is the full-grown reference. Both states are rolled at the wild
        // carrot's position.
        BlockState ripe = Blocks.CARROTS.defaultBlockState().setValue(CropBlock.AGE, 7);

        // Same drop range (2-5) and mean as a full-grown crop.
        int[] w = {99, -1};
        int[] c = {99, -1};
        double wSum = 0;
        double cSum = 0;
        int n = 400;
        // 400 paired rolls track each block's {min, max} and total. The range must be exactly 2 to
        // 5 for both, and the means must differ by less than 0.25 carrots.
        for (int i = 0; i < n; i++) {
            int a = Block.getDrops(wild, level, abs, null).stream()
                    .filter(s -> s.is(net.minecraft.world.item.Items.CARROT))
                    .mapToInt(net.minecraft.world.item.ItemStack::getCount).sum();
            int b = Block.getDrops(ripe, level, abs, null).stream()
                    .filter(s -> s.is(net.minecraft.world.item.Items.CARROT))
                    .mapToInt(net.minecraft.world.item.ItemStack::getCount).sum();
            w = new int[]{Math.min(w[0], a), Math.max(w[1], a)};
            c = new int[]{Math.min(c[0], b), Math.max(c[1], b)};
            wSum += a;
            cSum += b;
        }
        helper.assertTrue(w[0] == c[0] && w[1] == c[1] && w[0] == 2 && w[1] == 5,
                "carrots " + w[0] + "-" + w[1] + " vs crop " + c[0] + "-" + c[1]);
        helper.assertTrue(Math.abs(wSum - cSum) / n < 0.25,
                "mean " + (wSum / n) + " vs crop " + (cSum / n));
        // `getCloneItemStack` on the wild carrot must give a carrot.
        helper.assertTrue(wild.getCloneItemStack(level, abs, false).is(net.minecraft.world.item.Items.CARROT),
                "pick block gives a carrot");
        helper.succeed();
    }

    // ---- Giant hogweed: burns by the sap, only in the sun ----

    private static void setClock(ServerLevel level, long gameTime) {
        // Sets the dimension's default world clock to an absolute tick count through the server's
        // clock manager. It throws if the dimension has no default clock.
        Holder<net.minecraft.world.clock.WorldClock> clock = level.dimensionType().defaultClock().orElseThrow();
        level.getServer().clockManager().setTotalTicks(clock, gameTime);
        // Drop the per-tick cached values so the new time is seen at once.
        level.environmentAttributes().invalidateTickCache();
        level.updateSkyBrightness(); // and recompute the sky brightness for it
    }

    private static void placeHogweed(GameTestHelper helper, BlockPos cell) {
        // On grass, both halves are set lower then upper, as in `placePitcher`.
        helper.setBlock(cell.below(), Blocks.GRASS_BLOCK);
        BlockState half = ModFlora.GIANT_HOGWEED.get().defaultBlockState();
        helper.setBlock(cell, half.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER));
        helper.setBlock(cell.above(), half.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));
    }

    private static void hogweed(GameTestHelper helper) {
        // Two hogweeds and a berry bush to compare with.
        BlockPos sunny = new BlockPos(1, 1, 1);
        BlockPos shaded = new BlockPos(1, 1, 6);
        BlockPos bush = new BlockPos(6, 1, 1);
        placeHogweed(helper, sunny);
        placeHogweed(helper, shaded);
        // A stone overhang shades the second hogweed.
        for (int x = 0; x <= 2; x++) {
            for (int z = 5; z <= 7; z++) {
                helper.setBlock(new BlockPos(x, 4, z), Blocks.STONE);
            }
        }
        // A grown berry bush at (6,1,1) gives the damage that the hogweed's burn must equal. The
        // checks then run 10 ticks later.
        helper.setBlock(bush.below(), Blocks.GRASS_BLOCK);
        helper.setBlock(bush, Blocks.SWEET_BERRY_BUSH.defaultBlockState()
                .setValue(SweetBerryBushBlock.AGE, SweetBerryBushBlock.MAX_AGE));

        // The checks run a few ticks later.
        helper.runAfterDelay(10, () -> hogweedChecks(helper, sunny, shaded, bush));
    }

    private static void hogweedChecks(GameTestHelper helper, BlockPos sunny, BlockPos shaded, BlockPos bush) {
        ServerLevel level = helper.getLevel();
        // The sun check looks at the block above the sunny plant's top half. The shade check looks
        // at the shaded plant's lower half itself.
        helper.assertTrue(level.canSeeSky(helper.absolutePos(sunny.above(2))),
                "the test spot is under open sky");
        helper.assertFalse(level.canSeeSky(helper.absolutePos(shaded)),
                "the overhang shades the other one");

        // Set the time and clear the rain, restoring both afterwards.
        Holder<net.minecraft.world.clock.WorldClock> clock = level.dimensionType().defaultClock().orElseThrow();
        // The clock ticks and the rain level are saved before changing them. The `finally` block
        // puts both back even when an assertion throws partway through.
        long savedTime = level.getServer().clockManager().getTotalTicks(clock);
        float savedRain = level.getRainLevel(1.0F);
        level.setRainLevel(0.0F);
        try {
            // At tick 6000 and with rain at 0, a moving pig in the sunny hogweed must take exactly
            // the bush's 1.0 damage and keep over 0.99 of its step.
            setClock(level, 6000L); // noon
            { // in the sun it burns a moving pig like a berry bush, without slowing it
                Pig baskingPig = walkingPig(helper, sunny);
                double[] burn = touch(helper, sunny, baskingPig);
                double[] berryTouch = touch(helper, bush, walkingPig(helper, bush));
                helper.assertTrue(burn[0] == 1.0F && burn[0] == berryTouch[0],
                        "in the sun it burns " + burn[0] + " (berry bush " + berryTouch[0] + ")");
                helper.assertTrue(burn[1] > 0.99, "but it doesn't slow you, kept " + burn[1]);
                noEffects(helper, baskingPig, "hogweed sap");
            }
            // The shaded plant must deal 0 damage to a fresh walking pig at the same time of day.
            helper.assertTrue(touch(helper, shaded, walkingPig(helper, shaded))[0] == 0.0F,
                    "in the shade it doesn't");

            // Standing still in it is safe.
            {
                Pig rested = walkingPig(helper, sunny);
                // A pig whose `xOld` equals x must take no burn from the sunny plant.
                rested.xOld = rested.getX();
                helper.assertTrue(touch(helper, sunny, rested)[0] == 0.0F,
                        "standing still in it doesn't, like a berry bush");
            }

            // Cutting it in the sun burns the cutter.
            {
                Player cutter = helper.makeMockPlayer(GameType.SURVIVAL);
                BlockPos source = helper.absolutePos(sunny);
                // Each player is placed beside a plant, and `playerWillDestroy` is called directly
                // without breaking the block. In the sun, the cutter must lose exactly 1.0 health;
                // in the shade, nothing.
                cutter.setPos(source.getX() + 0.5, source.getY(), source.getZ() - 0.5);
                float before = cutter.getHealth();
                ModFlora.GIANT_HOGWEED.get().playerWillDestroy(level, source,
                        level.getBlockState(source), cutter);
                helper.assertTrue(before - cutter.getHealth() == 1.0F, "cutting it in the sun burns");
                // In the shade it is safe.
                Player safe = helper.makeMockPlayer(GameType.SURVIVAL);
                BlockPos shadeSource = helper.absolutePos(shaded);
                safe.setPos(shadeSource.getX() + 0.5, shadeSource.getY(), shadeSource.getZ() + 0.5);
                float shadeBefore = safe.getHealth();
                ModFlora.GIANT_HOGWEED.get().playerWillDestroy(level, shadeSource,
                        level.getBlockState(shadeSource), safe);
                helper.assertTrue(safe.getHealth() == shadeBefore, "cutting it in the shade is safe");
            }

            // At tick 18000, the same sunny plant must neither burn a walking pig nor hurt a
            // cutter.
            setClock(level, 18000L); // midnight
            { // ...and the very spot that burns at noon is safe at night
                helper.assertTrue(touch(helper, sunny, walkingPig(helper, sunny))[0] == 0.0F,
                        "at night it doesn't burn");
                Player cutter = helper.makeMockPlayer(GameType.SURVIVAL);
                BlockPos source = helper.absolutePos(sunny);
                cutter.setPos(source.getX() + 0.5, source.getY(), source.getZ() - 0.5);
                float before = cutter.getHealth();
                ModFlora.GIANT_HOGWEED.get().playerWillDestroy(level, source,
                        level.getBlockState(source), cutter);
                helper.assertTrue(cutter.getHealth() == before, "cutting it at night is safe");
            }
        } finally {
            // The saved tick count and rain level are restored here whether the checks passed or
            // failed.
            setClock(level, savedTime);
            level.setRainLevel(savedRain);
        }

        // It drops itself from the lower half, and nothing from the upper.
        BlockPos source = helper.absolutePos(sunny);
        // The lower half must drop exactly one hogweed item. The upper half at the block above
        // must drop nothing.
        java.util.List<net.minecraft.world.item.ItemStack> drops =
                Block.getDrops(level.getBlockState(source), level, source, null);
        helper.assertTrue(drops.size() == 1 && drops.getFirst().is(ModFlora.GIANT_HOGWEED_ITEM.get()),
                "it drops itself, got " + drops);
        helper.assertTrue(Block.getDrops(level.getBlockState(source.above()), level, source.above(), null)
                .isEmpty(), "the top half drops nothing");

        // Bonemeal makes it drop another hogweed.
        ModFlora.GIANT_HOGWEED.get().performBonemeal(level, level.getRandom(), source,
                level.getBlockState(source));
        helper.assertItemEntityPresent(ModFlora.GIANT_HOGWEED_ITEM.get(), sunny, 2.0);

        // Mobs treat it as damaging, like a bush.
        helper.assertValueEqual(
                ModFlora.GIANT_HOGWEED.get().getBlockPathType(level.getBlockState(source), level, source, null),
                net.minecraft.world.level.pathfinder.PathType.DAMAGING, "path type");
        // Composts like a sunflower.
        helper.assertValueEqual(compost(ModFlora.GIANT_HOGWEED_ITEM.get()),
                compost(net.minecraft.world.item.Items.SUNFLOWER), "compost chance");
        // Its damage type is tagged like the berry bush's.
        Registry<net.minecraft.world.damagesource.DamageType> damage =
                level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE);
        // The full tag sets of the hogweed damage type and the sweet berry bush damage type must
        // be equal.
        helper.assertValueEqual(tagsOf(damage.getOrThrow(ModFlora.HOGWEED_DAMAGE)),
                tagsOf(damage.getOrThrow(net.minecraft.world.damagesource.DamageTypes.SWEET_BERRY_BUSH)),
                "damage type tags (the berry bush's)");
        helper.succeed();
    }

    /// An AI-less pig centred on the cell that looks as if it is walking.
    private static Pig walkingPig(GameTestHelper helper, BlockPos at) {
        // Centres a new AI-less pig on the cell and sets `xOld` 0.2 below x. Callers that want a
        // still pig reset `xOld` to x afterwards.
        BlockPos abs = helper.absolutePos(at);
        Pig pig = helper.spawn(EntityType.PIG, at);
        pig.setNoAi(true);
        pig.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);
        pig.xOld = pig.getX() - 0.2;
        return pig;
    }

    /// The entity touches the block once and tries a 0.5 step; returns {damage taken, share of the step kept}.
    private static double[] touch(GameTestHelper helper, BlockPos at, LivingEntity pig) {
        // Health is read before and after one `entityInside` call, and then the entity is moved
        // 0.5 along x. It returns the health lost and the share of the step kept; for example, a
        // move of 0.2 returns 0.4. The entity is left displaced, so callers use a fresh one for
        // each measurement.
        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(at);
        float before = pig.getHealth();
        level.getBlockState(abs).entityInside(level, abs, pig,
                net.minecraft.world.entity.InsideBlockEffectApplier.NOOP, true);
        float dealt = before - pig.getHealth();
        double from = pig.getX();
        pig.move(net.minecraft.world.entity.MoverType.SELF, new net.minecraft.world.phys.Vec3(0.5, 0, 0));
        return new double[]{dealt, (pig.getX() - from) / 0.5};
    }

    // ---- Worldgen: nettles/hemlock where they grow, hogweed in meadows, all only via the toggles ----

    /// Lays a flat grass pad far from the arena, one per {@code index}, and returns its corner.
    private static BlockPos pad(GameTestHelper helper, int index) {
        ServerLevel level = helper.getLevel();
        // Each pad sits 64 blocks further along x than the last. It spans 32 × 32 blocks, from -8
        // to 23 on x and z, so pads never overlap. It has dirt at y -2 and -1, grass at y 0 and
        // air from y 1 to 12. The returned origin lies 8 blocks in from the pad's low x and z
        // edges, so offset (8,1,8) is near the middle, just above the grass.
        BlockPos origin = new BlockPos(16384 + index * 64, 0, -16384);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -8; x < 24; x++) {
            for (int z = -8; z < 24; z++) {
                for (int y = -2; y <= 12; y++) {
                    BlockState state = y < 0 ? Blocks.DIRT.defaultBlockState()
                            : y == 0 ? Blocks.GRASS_BLOCK.defaultBlockState()
                            : Blocks.AIR.defaultBlockState();
                    level.setBlock(cursor.setWithOffset(origin, x, y, z), state, 2);
                }
            }
        }
        return origin;
    }

    private static void newFloraWorldgen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        RegistryAccess access = level.registryAccess();
        Registry<Biome> biomes = access.lookupOrThrow(Registries.BIOME);
        // Which biomes grow which of the new plants.
        java.util.Set<String> forest = featureIds(biomes.getOrThrow(Biomes.FOREST));
        for (String flora : List.of("nettles_forest_edge", "nettles_by_water", "nettles_rich_ground",
                "water_hemlock", "giant_hogweed")) {
            helper.assertTrue(forest.contains("primitivecraft:" + flora), "forests grow " + flora);
        }
        java.util.Set<String> river = featureIds(biomes.getOrThrow(ModWorld.MELTWATER_RIVER));
        for (String flora : List.of("nettles_by_water", "water_hemlock", "giant_hogweed")) {
            helper.assertTrue(river.contains("primitivecraft:" + flora), "meltwater rivers grow " + flora);
        }
        helper.assertTrue(featureIds(biomes.getOrThrow(ModWorld.COLD_BOG)).contains("primitivecraft:water_hemlock"),
                "bogs grow water hemlock");
        java.util.Set<String> meadow = featureIds(biomes.getOrThrow(Biomes.MEADOW));
        helper.assertTrue(meadow.contains("primitivecraft:giant_hogweed")
                && meadow.contains("primitivecraft:wild_carrots"), "meadows: hogweed, wild carrots");
        java.util.Set<String> steppe = featureIds(biomes.getOrThrow(ModWorld.MAMMOTH_STEPPE));
        helper.assertTrue(steppe.contains("primitivecraft:nettles_rich_ground"),
                "nettles round the steppe's bone fields and camps");

        // Neither hogweed nor hemlock grows on the glacier.
        java.util.Set<String> glacier = featureIds(biomes.getOrThrow(ModWorld.GLACIER));
        helper.assertFalse(glacier.contains("primitivecraft:giant_hogweed")
                        || glacier.contains("primitivecraft:water_hemlock"),
                "not on the ice");

        // Each of these modifiers is a toggled_features modifier switched by dangerous_flora.
        for (Holder.Reference<BiomeModifier> holder : access.lookupOrThrow(NeoForgeRegistries.Keys.BIOME_MODIFIERS)
                .listElements().toList()) {
            // Only the path of each modifier's id is matched. Each of the five listed modifiers
            // must be a `ToggledFeatures` on the "dangerous_flora" switch.
            String id = holder.key().identifier().getPath();
            if (List.of("stinging_nettles", "nettles_on_rich_ground", "water_hemlock", "wild_carrots",
                    "giant_hogweed").contains(id)) {
                helper.assertTrue(holder.value() instanceof ToggledFeatures t
                                && t.toggle().equals("dangerous_flora"),
                        id + " is behind dangerousFloraInWorldgen");
            }
        }

        // The rich ground filter: bones 5 blocks off count, 9 off do not.
        BlockPos initial = pad(helper, 0);
        // A bone block is put on the grass at offset (8,1,8), near the middle of the first pad,
        // and the rich-ground block tag is resolved from the registry.
        BlockPos bones = initial.offset(8, 1, 8);
        level.setBlock(bones, Blocks.BONE_BLOCK.defaultBlockState(), 2);
        HolderSet<Block> rich = access.lookupOrThrow(Registries.BLOCK)
                .getOrThrow(TagKey.create(Registries.BLOCK, PrimitiveCraft.id("rich_ground")));
        // With arguments 6 and 3, a bone block at horizontal offset (5, -4) from the queried
        // position must be found. One at offset (9, 0) must not be found.
        helper.assertTrue(NearBlocksFilter.near(level, bones.offset(5, 0, -4), rich, 6, 3),
                "bones 5 blocks off are found");
        helper.assertFalse(NearBlocksFilter.near(level, bones.offset(9, 0, 0), rich, 6, 3),
                "bones 9 blocks off are not");

        // Placed through the biome check, the feature grows a nettle patch round the bones.
        PlacedFeature nettles = access.lookupOrThrow(Registries.PLACED_FEATURE).getOrThrow(
                ResourceKey.create(Registries.PLACED_FEATURE, PrimitiveCraft.id("nettles_rich_ground"))).value();
        // Builds a generator whose biome source always returns the biome the level reports at the
        // first pad, and which uses the overworld noise settings. Both placements below use it.
        net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator generator =
                new net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator(
                        new net.minecraft.world.level.biome.FixedBiomeSource(level.getBiome(initial)),
                        access.lookupOrThrow(Registries.NOISE_SETTINGS)
                                .getOrThrow(net.minecraft.world.level.levelgen.NoiseGeneratorSettings.OVERWORLD));
        // The rich-ground placed feature is run with seed 11 from the pad origin. At least 6
        // nettles must then appear within 9 blocks horizontally of the bones, between 1 below and
        // 2 above them.
        nettles.placeWithBiomeCheck(level, generator, RandomSource.create(11), initial);
        int round = count(helper, bones, 9, 1, 2, ModFlora.STINGING_NETTLE.get());
        helper.assertTrue(round >= 6, "a nettle patch round the bones, got " + round);

        // On a second pad without rich ground it places nothing.
        BlockPos barePad = pad(helper, 1);
        // The second pad has no rich-ground block. The same feature with the same seed must place
        // no nettle anywhere within 12 blocks of its middle.
        nettles.placeWithBiomeCheck(level, generator, RandomSource.create(11), barePad);
        helper.assertTrue(count(helper, barePad.offset(8, 1, 8), 12, 1, 2, ModFlora.STINGING_NETTLE.get())
                == 0, "no rich ground, no nettles");
        helper.succeed();
    }
}
