package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the second set of cave traps and finds: the bat roost, the guano heap, the bone
 * pile, ink caps, cave pearls, the burrow mouth and deep root.
 */
public final class Traps2ThingsGameTests {

    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r13u_traps2_things");

    /**
     * One shared value is passed to every test as the third argument.
     */
    private static final int ISO = 24;

    public static void bootstrap() {
        // bat roost: stirs first, bursts at a closer step, settles if nothing comes closer,
        // restocks once empty, and its droppings build a heap below
        TESTS.add("bat_roost_stirs_then_bursts_into_bats", 80, ISO, Traps2ThingsGameTests::roostBursts);
        TESTS.add("bat_roost_settles_and_its_colony_returns", 120, ISO, Traps2ThingsGameTests::roostSettles);
        TESTS.add("bat_roost_droppings_build_a_guano_heap", 20, ISO, Traps2ThingsGameTests::roostDroppings);

        // guano heap: stepping on it boils its swarm out; it seethes again and digs to guano
        TESTS.add("guano_heap_swarm_boils_out_when_stepped_on", 40, ISO, Traps2ThingsGameTests::guanoBursts);
        TESTS.add("guano_heap_seethes_again_and_digs_to_guano", 20, ISO, Traps2ThingsGameTests::guanoResets);

        // bone pile: rattles only with a lurker inside; a search lets the lurker out, the next
        // gives bones
        TESTS.add("bone_pile_rattles_only_with_a_lurker", 20, ISO, Traps2ThingsGameTests::boneRattles);
        TESTS.add("bone_pile_search_lets_the_lurker_out_then_gives_loot", 40, ISO, Traps2ThingsGameTests::boneSearch);

        // ink caps: grow to ripe caps, picked ripe give ink caps, late give cap ink, left alone
        // melt back to buttons; grazers eat them back to buttons too
        TESTS.add("ink_cap_grows_is_picked_and_melts", 20, ISO, Traps2ThingsGameTests::inkCapGrows);
        TESTS.add("ink_cap_is_grazed_by_a_cricket", 20, ISO, Traps2ThingsGameTests::inkCapGrazed);

        // cave pearls: taken one at a time, regrown by a roof drip
        TESTS.add("cave_pearls_taken_and_regrown_under_a_drip", 20, ISO, Traps2ThingsGameTests::pearls);

        // burrow: the resident darts out and goes home when hurt; reaching in gives the lining,
        // bait lures the resident out
        TESTS.add("burrow_resident_darts_out_and_bolts_home_when_hurt", 500, ISO, Traps2ThingsGameTests::burrowHome);
        TESTS.add("burrow_reach_in_bait_and_lining", 40, ISO, Traps2ThingsGameTests::burrowUse);

        // deep root: climbable, shears take it whole, by hand it gives fibre; cut at the top,
        // the strand below lets go
        TESTS.add("deep_root_climbable_cut_whole_by_shears", 40, ISO, Traps2ThingsGameTests::deepRoot);
    }

    /**
     * The tests are only handed to the event here; bootstrap must run first, or nothing is
     * registered.
     */
    public static void registerTests(RegisterGameTestsEvent event) { TESTS.register(event); }

    // ===== geometry =====

    /** A 3x3 stone roof at height y around (x, z); a roost hangs off a ceiling. */
    private static void roof(GameTestHelper helper, int x, int y, int z) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                helper.setBlock(new BlockPos(x + dx, y, z + dz), Blocks.STONE);
    }

    private static BlockHitResult hit(GameTestHelper helper, BlockPos rel) {
        BlockPos abs = helper.absolutePos(rel);
        // This aims at the block's centre on its top face, as a click from above would, with
        // inside left false.
        return new BlockHitResult(Vec3.atCenterOf(abs), Direction.UP, abs, false);
    }

    private static int items(GameTestHelper helper, Item item, BlockPos rel, double r) {
        // This sums stack counts rather than counting entities, so dropped stacks that merge still
        // add up to the same number.
        return helper.getLevel()
                .getEntitiesOfClass(ItemEntity.class, new AABB(helper.absolutePos(rel)).inflate(r),
                        e -> e.getItem().is(item))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    private static <T extends Entity> List<T> near(GameTestHelper helper, Class<T> type, BlockPos rel, double r) {
        // Only living entities count, so things killed or discarded earlier in a test are ignored.
        return helper.getLevel().getEntitiesOfClass(type, new AABB(helper.absolutePos(rel)).inflate(r), Entity::isAlive);
    }

    /** Random-ticks a state in place (seeded) until the predicate holds or the budget runs out. */
    private static boolean tickUntil(GameTestHelper helper, BlockPos rel, int max,
                                     Predicate<BlockState> done) {
        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(rel);
        // A fixed seed makes every random tick the same from run to run, so the tick budgets below
        // are reproducible.
        RandomSource random = RandomSource.create(42L);
        // The predicate is checked before each tick, so a state that already satisfies it gets no
        // ticks at all. A budget of zero only tests the current state.
        for (int i = 0; i < max && !done.test(level.getBlockState(abs)); i++)
            level.getBlockState(abs).randomTick(level, abs, random);
        // This is tested once more after the loop, because the last allowed tick may be the one
        // that reached the goal.
        return done.test(level.getBlockState(abs));
    }

    // ===== the roost: stir, burst, settle, restock =====

    private static void roostBursts(GameTestHelper helper) {
        roof(helper, 4, 5, 4);
        BlockPos rel = new BlockPos(4, 4, 4);
        set(helper, rel, ModR12uTraps2.BAT_ROOST.get().defaultBlockState());
        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(rel);
        BatRoostBlockEntity be = (BatRoostBlockEntity) level.getBlockEntity(abs);
        helper.assertTrue(be != null, "the roost has its ears");
        BatRoostBlock block = ModR12uTraps2.BAT_ROOST.get();

        // a footfall 7 blocks off: it stirs
        Vec3 far = Vec3.atCenterOf(abs).add(7, -3, 0);
        helper.assertTrue(block.hear(level, abs, level.getBlockState(abs), far, be),
                "a footstep 7 blocks off stirs it");
        helper.assertTrue(level.getBlockState(abs).getValue(BatRoostBlock.STIRRING),
                "STIRRING (the tell)");

        // a close step too soon after stirring doesn't burst it yet; a later one does
        helper.assertFalse(block.hear(level, abs, level.getBlockState(abs),
                        Vec3.atCenterOf(abs).add(2, -3, 0), be),
                "too soon after stirring, even close: it doesn't burst yet");
        // The 16-tick wait lets the too-soon window after stirring run out. The burst still has to
        // happen inside this test's 80-tick budget.
        helper.runAfterDelay(16, () -> {
            helper.assertTrue(block.hear(level, abs, level.getBlockState(abs),
                            Vec3.atCenterOf(abs).add(2, -3, 0), be),
                    "stirring, a step 2 blocks off makes it burst");
            WildsTestKit.passWhen(helper, () -> {
                helper.assertFalse(level.getBlockState(abs).getValue(BatRoostBlock.ROOSTING),
                        "the roost is empty");
                helper.assertTrue(near(helper, Bat.class, rel, 6.0).size() >= 4, "a cloud of bats");
                helper.assertTrue(items(helper, ModCaveWorld.GUANO.get(), rel, 6.0) >= 1,
                        "and a lump of guano fell");
            });
        });
    }

    private static void roostSettles(GameTestHelper helper) {
        roof(helper, 4, 5, 4);
        BlockPos rel = new BlockPos(4, 4, 4);
        set(helper, rel, ModR12uTraps2.BAT_ROOST.get().defaultBlockState());
        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(rel);
        BatRoostBlockEntity be = (BatRoostBlockEntity) level.getBlockEntity(abs);

        // stir it, then leave it be: it settles
        ModR12uTraps2.BAT_ROOST.get()
                .hear(level, abs, level.getBlockState(abs), Vec3.atCenterOf(abs).add(7, -3, 0), be);
        // 65 ticks with no closer sound is expected to be enough for the roost to settle, well
        // inside the 120-tick budget.
        helper.runAfterDelay(65, () -> {
            helper.assertFalse(level.getBlockState(abs).getValue(BatRoostBlock.STIRRING),
                    "nobody came closer: it settled");
            helper.assertTrue(level.getBlockState(abs).getValue(BatRoostBlock.ROOSTING), "still roosting");
            // an empty roost restocks on its own
            level.setBlock(abs, level.getBlockState(abs).setValue(BatRoostBlock.ROOSTING, false), 3);
            helper.assertTrue(tickUntil(helper, rel, 64,
                            s -> s.getValue(BatRoostBlock.ROOSTING)),
                    "the colony comes back to an empty roost");
            helper.succeed();
        });
    }

    private static void roostDroppings(GameTestHelper helper) {
        roof(helper, 4, 5, 4);
        BlockPos rel = new BlockPos(4, 4, 4);
        set(helper, rel, ModR12uTraps2.BAT_ROOST.get().defaultBlockState());
        BlockPos abs = helper.absolutePos(rel);
        // the droppings fall through the air below the roost to the floor
        BlockPos heap = BatRoostBlock.dropGuano(helper.getLevel(), abs);
        // The droppings must fall through the three air blocks to land at y 1, straight below the
        // roost, and the returned position is absolute. A null return fails the check.
        helper.assertTrue(heap != null && heap.equals(helper.absolutePos(new BlockPos(4, 1, 4))),
                "droppings start a heap on the floor below: " + heap);
        // A second drop lands on the same spot and adds a layer to the heap instead of starting a
        // new one.
        BatRoostBlock.dropGuano(helper.getLevel(), abs);
        helper.assertValueEqual(helper.getBlockState(new BlockPos(4, 1, 4))
                        .getValue(GuanoHeapBlock.LAYERS),
                2, "and build it up");
        helper.succeed();
    }

    // ===== the guano heap: stepped on, seethes again, dug for guano =====

    private static void guanoBursts(GameTestHelper helper) {
        BlockPos rel = new BlockPos(4, 1, 4);
        BlockState state = set(helper, rel, ModR12uTraps2.GUANO_HEAP.get().defaultBlockState()
                .setValue(GuanoHeapBlock.LAYERS, 3));
        // a monster sets it off, its own swarm doesn't
        Husk husk = helper.spawn(EntityType.HUSK, new Vec3(1.5, 1, 1.5));
        husk.setNoAi(true);
        helper.assertTrue(GuanoHeapBlock.triggers(husk),
                "a careless monster sets it off");
        // The cricket is spawned through the same release call the heap uses, at the far corner.
        // release can return null, which the assert below catches before discard.
        Mob cricket = Traps2Things.release(helper.getLevel(), EntityType.SILVERFISH,
                helper.absoluteVec(new Vec3(7.5, 1, 7.5)), RandomSource.create());
        helper.assertTrue(cricket != null
                && !GuanoHeapBlock.triggers(cricket),
                "its own swarm doesn't");
        // It is discarded before the step, so the swarm counted below is only what stepOn
        // released.
        cricket.discard();
        // stepped on, it stops seething and releases its swarm
        BlockPos abs = helper.absolutePos(rel);
        ModR12uTraps2.GUANO_HEAP.get()
                .stepOn(helper.getLevel(), abs, state, husk);
        helper.assertFalse(helper.getBlockState(rel)
                        .getValue(GuanoHeapBlock.SEETHING),
                "stepped on, it lies still");
        // count only the swarm's types, not the husk
        List<Mob> swarm = helper.getLevel()
                .getEntitiesOfClass(Mob.class, new AABB(abs).inflate(3),
                        m -> m.typeHolder().is(Traps2Things.GUANO_SWARM));
        // The box is 3 blocks around the heap and is filtered by the swarm tag, so the husk never
        // counts.
        helper.assertTrue(swarm.size() >= 2, "its swarm boiled out: " + swarm.size());
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void guanoResets(GameTestHelper helper) {
        BlockPos rel = new BlockPos(4, 1, 4);
        set(helper, rel, ModR12uTraps2.GUANO_HEAP.get().defaultBlockState()
                .setValue(GuanoHeapBlock.LAYERS, 3)
                .setValue(GuanoHeapBlock.SEETHING, false));
        helper.assertTrue(tickUntil(helper, rel, 64,
                        s -> s.getValue(GuanoHeapBlock.SEETHING)),
                "it seethes again in the dark");
        // dug, it gives one guano a layer
        BlockState state = helper.getBlockState(rel);
        // No entity and no block entity are given; the wooden shovel stands for digging by tool.
        List<ItemStack> drops = Block.getDrops(state, helper.getLevel(), helper.absolutePos(rel),
                null, null, new ItemStack(Items.WOODEN_SHOVEL));
        int guano = drops.stream().filter(s -> s.is(ModCaveWorld.GUANO.get()))
                .mapToInt(ItemStack::getCount).sum();
        // A heap set to 3 layers is expected to give exactly 3 guano.
        helper.assertValueEqual(guano, 3, "dug, one guano a layer");
        // The check is on the item's class, so guano is expected to be a BoneMealItem or a
        // subclass of it.
        helper.assertTrue(new ItemStack(ModCaveWorld.GUANO.get()).getItem() instanceof BoneMealItem,
                "guano is a fertiliser");
        helper.succeed();
    }

    // ===== the bone pile: rattles with a lurker, bursts on a search, gives bones when searched =====

    private static void boneRattles(GameTestHelper helper) {
        // two piles: one with something in it to be annoyed, one bare
        BlockPos withRel = new BlockPos(2, 1, 2);
        // The two piles sit on opposite diagonals from the husk at (4.5, 4.5), the same distance
        // away, so only the lurker flag differs between them.
        BlockPos emptyRel = new BlockPos(6, 1, 6);
        set(helper, withRel, ModR12uTraps2.BONE_PILE.get().defaultBlockState()
                .setValue(BonePileBlock.LURKER, true));
        set(helper, emptyRel, ModR12uTraps2.BONE_PILE.get().defaultBlockState());
        // a husk stands in for the footstep
        Husk husk = helper.spawn(EntityType.HUSK, new Vec3(4.5, 1, 4.5));
        husk.setNoAi(true);
        ServerLevel level = helper.getLevel();
        BonePileBlockEntity with = (BonePileBlockEntity) level.getBlockEntity(helper.absolutePos(withRel));
        BonePileBlockEntity empty = (BonePileBlockEntity) level.getBlockEntity(helper.absolutePos(emptyRel));

        helper.assertTrue(with.getListener().handleGameEvent(level, GameEvent.STEP,
                        GameEvent.Context.of(husk), husk.position()),
                "a footstep near a pile with a hider makes it rattle (the tell)");
        // An immediate second step on the same pile returns false, so a rattle cannot repeat
        // straight away.
        helper.assertFalse(with.getListener().handleGameEvent(level, GameEvent.STEP,
                        GameEvent.Context.of(husk), husk.position()),
                "not again straight away");
        helper.assertFalse(empty.getListener().handleGameEvent(level, GameEvent.STEP,
                        GameEvent.Context.of(husk), husk.position()),
                "an empty pile stays quiet");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void boneSearch(GameTestHelper helper) {
        BlockPos rel = new BlockPos(4, 1, 4);
        set(helper, rel, ModR12uTraps2.BONE_PILE.get().defaultBlockState()
                .setValue(BonePileBlock.LURKER, true));
        // the searcher stands a few blocks off the pile
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The player stands 3 blocks from the pile, inside the 3-block box the lurker is then
        // searched for.
        player.snapTo(helper.absoluteVec(new Vec3(4.5, 1, 1.5)));
        // first search: the lurker comes out
        helper.getBlockState(rel).useWithoutItem(helper.getLevel(), player, hit(helper, rel));
        List<Mob> out = helper.getLevel().getEntitiesOfClass(Mob.class,
                new AABB(helper.absolutePos(rel)).inflate(3.0),
                m -> m.typeHolder().is(Traps2Things.BONE_PILE_LURKERS));
        helper.assertValueEqual(out.size(), 1, "searched, the hider bursts out");
        helper.assertFalse(helper.getBlockState(rel).getValue(BonePileBlock.LURKER), "and is gone from the pile");
        // The lurker is removed so it cannot step near the pile or be counted again later in the
        // test.
        out.forEach(Entity::discard);
        // searched again: bones, then nothing more
        helper.getBlockState(rel).useWithoutItem(helper.getLevel(), player, hit(helper, rel));
        helper.assertTrue(items(helper, Items.BONE, rel, 3.0) >= 1,
                "searched again: bones");
        helper.assertTrue(helper.getBlockState(rel).getValue(BonePileBlock.SEARCHED), "once");
        // The bone count is taken after the first loot, so the next search must add exactly
        // nothing.
        AtomicInteger before = new AtomicInteger(items(helper, Items.BONE, rel, 3.0));
        helper.getBlockState(rel).useWithoutItem(helper.getLevel(), player, hit(helper, rel));
        helper.assertValueEqual(items(helper, Items.BONE, rel, 3.0),
                before.get(), "a searched pile gives nothing more");
        // in time the pile refills and something moves back in
        helper.assertTrue(tickUntil(helper, rel, 200,
                        s -> !s.getValue(BonePileBlock.SEARCHED) && s.getValue(BonePileBlock.LURKER)),
                "scavengers bring more bones and something moves back in");
        // the director's read of it: it's a carcass for scavenging mobs
        helper.assertTrue(helper.getBlockState(rel).is(TagKey.create(
                        Registries.BLOCK,
                        PrimitiveCraft.id("cave_life/carcass"))),
                "the director's scavengers home in on it (carcass tag)");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ===== ink caps: grow as buttons, picked for caps or ink, melt when ignored =====

    private static void inkCapGrows(GameTestHelper helper) {
        BlockPos rel = new BlockPos(4, 1, 4);
        // The cap is placed on dirt, which gives it soil to stand on.
        helper.setBlock(new BlockPos(4, 0, 4), Blocks.DIRT); // soil under the cap
        set(helper, rel, ModR12uTraps2.INK_CAP.get().defaultBlockState());
        // random ticks grow it to ripe (AGE 2)
        helper.assertTrue(tickUntil(helper, rel, 64,
                        s -> s.getValue(InkCapBlock.AGE) == 2),
                "it grows to ripe shaggy caps");
        // picked ripe by hand: ink caps, and it goes back to buttons
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.getBlockState(rel).useWithoutItem(helper.getLevel(), player, hit(helper, rel));
        helper.assertTrue(items(helper, ModR12uTraps2.INK_CAP_ITEM.get(), rel, 2.0) >= 1,
                "picked ripe: ink caps");
        // Picking ripe resets to AGE 0, not to the previous stage.
        helper.assertValueEqual(helper.getBlockState(rel).getValue(InkCapBlock.AGE), 0, "back to buttons");
        // overripe (AGE 3): cap ink instead
        helper.getLevel().setBlock(helper.absolutePos(rel),
                helper.getBlockState(rel).setValue(InkCapBlock.AGE, 3), 3);
        helper.getBlockState(rel).useWithoutItem(helper.getLevel(), player, hit(helper, rel));
        helper.assertTrue(items(helper, ModR12uTraps2.CAP_INK.get(), rel, 2.0) >= 1,
                "picked late: cap ink");
        // neglected, an overripe cap melts all the way down
        helper.getLevel().setBlock(helper.absolutePos(rel),
                helper.getBlockState(rel).setValue(InkCapBlock.AGE, 3), 3);
        // Melting must go from 3 all the way to 0 within 64 seeded ticks.
        helper.assertTrue(tickUntil(helper, rel, 64,
                        s -> s.getValue(InkCapBlock.AGE) == 0),
                "left alone, it melts away to buttons");
        // cap ink is a black dye; the cap eats like sweet berries
        helper.assertTrue(new ItemStack(ModR12uTraps2.CAP_INK.get())
                        .is(TagKey.create(Registries.ITEM,
                                Identifier.fromNamespaceAndPath("c", "dyes/black"))),
                "cap ink is a black dye");
        WildsTestKit.assertSameFood(helper, ModR12uTraps2.INK_CAP_ITEM.get(), Items.SWEET_BERRIES);
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void inkCapGrazed(GameTestHelper helper) {
        BlockPos rel = new BlockPos(4, 1, 4);
        helper.setBlock(new BlockPos(4, 0, 4), Blocks.DIRT);
        set(helper, rel, ModR12uTraps2.INK_CAP.get().defaultBlockState()
                .setValue(InkCapBlock.AGE, 2));
        // a fungus grazer next to it eats the patch back to buttons
        List<EntityType<?>> grazers = Traps2Things.types(Traps2Things.FUNGUS_GRAZERS);
        helper.assertFalse(grazers.isEmpty(), "the grazers' tag names someone");
        // getFirst needs a non-empty list, which the assert just above ensures; the first grazer
        // in the tag is used.
        Mob grazer = Traps2Things.release(helper.getLevel(), grazers.getFirst(),
                helper.absoluteVec(new Vec3(5.5, 1, 4.5)), RandomSource.create());
        helper.assertTrue(grazer != null, "a grazer");
        // With no AI the grazer cannot wander off; the grazed call below does the eating directly.
        grazer.setNoAi(true);
        helper.assertTrue(ModR12uTraps2.INK_CAP.get()
                        .grazed(helper.getLevel(), helper.absolutePos(rel), helper.getBlockState(rel)),
                "it eats the patch");
        helper.assertValueEqual(helper.getBlockState(rel).getValue(InkCapBlock.AGE), 0, "back to buttons");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ===== cave pearls: taken one at a time, regrown by a drip =====

    private static void pearls(GameTestHelper helper) {
        roof(helper, 4, 5, 4);
        BlockPos rel = new BlockPos(4, 1, 4);
        set(helper, rel, ModR12uTraps2.CAVE_PEARL_CUP.get().defaultBlockState());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // take one: 3 -> 2
        helper.getBlockState(rel).useWithoutItem(helper.getLevel(), player, hit(helper, rel));
        // Exactly one pearl is dropped per use, not the whole cup.
        helper.assertTrue(items(helper, ModR12uTraps2.CAVE_PEARL.get(), rel, 2.0) == 1, "one pearl taken");
        // A fresh cup holds 3 pearls, so one use leaves 2.
        helper.assertValueEqual(helper.getBlockState(rel).getValue(CavePearlBlock.PEARLS), 2, "one fewer in the cup");
        // a roof over it counts as a drip: the cup regrows to three
        helper.assertTrue(CavePearlBlock.underDrip(helper.getLevel(), helper.absolutePos(rel)),
                "a roof drips into it");
        helper.assertTrue(tickUntil(helper, rel, 64, s -> s.getValue(CavePearlBlock.PEARLS) == 3),
                "the drip grows another");
        // pearls are sling ammunition
        helper.assertTrue(new ItemStack(ModR12uTraps2.CAVE_PEARL.get()).is(ModGear.SLING_AMMO),
                "pearls are sling ammunition");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ===== the burrow: darts out, bolts home when hurt; reach in for the lining or bait it =====

    /** A burrow mouth at (4, 1, 0) facing south, with the given number of residents. */
    private static BlockPos burrow(GameTestHelper helper, int residents) {
        // z 0 puts the mouth on the structure's edge, and facing south points it into the test
        // area.
        BlockPos rel = new BlockPos(4, 1, 0);
        set(helper, rel, ModR12uTraps2.BURROW_MOUTH.get().defaultBlockState()
                .setValue(BurrowMouthBlock.FACING, Direction.SOUTH)
                .setValue(BurrowMouthBlock.RESIDENTS, residents));
        return rel;
    }

    private static void burrowHome(GameTestHelper helper) {
        BlockPos rel = burrow(helper, 1);
        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(rel);
        // one darts out
        Mob out = ModR12uTraps2.BURROW_MOUTH.get()
                .dartOut(level, abs, level.getBlockState(abs), null);
        helper.assertTrue(out != null, "a resident darts out");
        // A burrow set up with one resident is empty after that one darts out.
        helper.assertValueEqual(level.getBlockState(abs).getValue(BurrowMouthBlock.RESIDENTS), 0, "nobody left inside");

        // a set speed, and no despawning before it gets home
        out.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.3);
        out.setPersistenceRequired();
        Husk husk = helper.spawn(EntityType.HUSK, new Vec3(7.5, 1, 7.5));
        husk.setNoAi(true);
        // a few ticks in, the husk hurts it a little, once
        boolean[] hurt = {false};
        helper.onEachTick(() -> {
            // onEachTick runs every tick, so the flag keeps the hurt to a single hit; waiting
            // until tickCount reaches 3 gives the resident a few ticks out of the hole first.
            if (!hurt[0] && out.tickCount >= 3) {
                hurt[0] = true;
                // Half a point of damage is meant to hurt it without killing it, so that the pass
                // condition below sees it removed by going home rather than by dying.
                out.hurtServer(level, level.damageSources().mobAttack(husk), 0.5F);
            }
        });
        // wait until it's home; the message gives its distance from the mouth if not
        WildsTestKit.passWhen(helper, () -> {
            // isRemoved is the only condition here. The message reports type, age, distance and
            // aliveness, so a failure shows whether it died, stalled or never turned back.
            helper.assertTrue(out.isRemoved(), "hurt, it bolted back into the hole ("
                    + BuiltInRegistries.ENTITY_TYPE.getKey(out.getType()).getPath()
                    + ", ticks " + out.tickCount
                    + ", at " + String.format("%.2f", out.position().distanceTo(Vec3.atCenterOf(abs)))
                    + " from the mouth, alive " + out.isAlive() + ")");
            // Going home must add the resident back to the count, not only remove the mob.
            helper.assertValueEqual(level.getBlockState(abs).getValue(BurrowMouthBlock.RESIDENTS), 1, "home again");
        });
    }

    private static void burrowUse(GameTestHelper helper) {
        // an empty hole: reach in for the nest lining, once
        BlockPos rel = burrow(helper, 0);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.getBlockState(rel).useWithoutItem(helper.getLevel(), player, hit(helper, rel));
        // The lining drops as plant fibre.
        helper.assertTrue(items(helper, ModItems.PLANT_FIBER.get(), rel, 3.0) >= 1,
                "nobody home: reach in for the nest lining");
        // LINED cleared means the lining can be taken once.
        helper.assertFalse(helper.getBlockState(rel).getValue(BurrowMouthBlock.LINED), "once");

        // occupied: bait it with seeds and the resident comes out
        helper.getLevel().setBlock(helper.absolutePos(rel),
                helper.getBlockState(rel).setValue(BurrowMouthBlock.RESIDENTS, 1), 3);
        // Two seeds are held so the count can show exactly one was taken as bait.
        ItemStack seeds = new ItemStack(Items.WHEAT_SEEDS, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, seeds);
        helper.getBlockState(rel).useItemOn(seeds, helper.getLevel(), player,
                InteractionHand.MAIN_HAND, hit(helper, rel));
        helper.assertValueEqual(seeds.getCount(), 1, "the bait is taken");
        helper.assertValueEqual(helper.getBlockState(rel).getValue(BurrowMouthBlock.RESIDENTS), 0,
                "and lures the resident out");
        List<Mob> out = helper.getLevel().getEntitiesOfClass(Mob.class,
                new AABB(helper.absolutePos(rel)).inflate(3.0),
                m -> m.typeHolder().is(Traps2Things.BURROW_RESIDENTS));
        // Baiting with one resident inside lets out exactly one mob of the burrow tag.
        helper.assertValueEqual(out.size(), 1, "one came out");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ===== deep root: by hand it gives fibre, shears take it whole, and it climbs =====

    private static void deepRoot(GameTestHelper helper) {
        // a three-block strand hanging from the roof
        roof(helper, 4, 5, 4);
        // The strand is built top down from y 4 to y 2, and only the lowest block is marked TIP.
        for (int y = 4; y >= 2; y--)
            helper.setBlock(new BlockPos(4, y, 4), ModR12uTraps2.DEEP_ROOT.get().defaultBlockState()
                    .setValue(DeepRootBlock.TIP, y == 2));
        // the strand climbs (a vine)
        BlockState mid = helper.getBlockState(new BlockPos(4, 3, 4));
        helper.assertTrue(mid.is(BlockTags.CLIMBABLE), "you can climb it");
        // shears take it whole
        List<ItemStack> sheared = Block.getDrops(mid, helper.getLevel(),
                helper.absolutePos(new BlockPos(4, 3, 4)), null, null, new ItemStack(Items.SHEARS));
        helper.assertTrue(sheared.stream().anyMatch(s -> s.is(ModR12uTraps2.DEEP_ROOT_ITEM.get())),
                "shears take it whole");
        // by hand it gives plant fibre
        List<ItemStack> torn = Block.getDrops(mid, helper.getLevel(),
                helper.absolutePos(new BlockPos(4, 3, 4)), null, null, ItemStack.EMPTY);
        helper.assertTrue(torn.stream().anyMatch(s -> s.is(ModItems.PLANT_FIBER.get())), "by hand: plant fibre");
        // cut the top block: the strand below lets go too
        helper.getLevel().destroyBlock(helper.absolutePos(new BlockPos(4, 4, 4)), false);
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(helper.getBlockState(new BlockPos(4, 3, 4)).isAir()
                            && helper.getBlockState(new BlockPos(4, 2, 4)).isAir(),
                    "cut at the top, the strand below lets go");
        });
    }

    // ===== helpers =====

    private static BlockState set(GameTestHelper helper, BlockPos rel, BlockState state) {
        // The state is read back after placing, so callers get what the level actually holds,
        // which can differ from what was passed if placement changes it.
        helper.setBlock(rel, state);
        return helper.getBlockState(rel);
    }

    /**
     * Static methods only; the class is not meant to be instantiated.
     */
    private Traps2ThingsGameTests() {}
}
