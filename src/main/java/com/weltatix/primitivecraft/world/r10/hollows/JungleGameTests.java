/*
 * Registers five NeoForge game tests for the jungle under the Root Hollows and holds their bodies.
 * One static list pairs each test name with its structure, tick limit and function. Both event
 * handlers read that list: the RegisterEvent handler registers each function under the mod id, and
 * the game-test handler registers a test that points back at that same key. The bodies compare the
 * new blocks with vanilla ones through the HollowsGameTests helpers and probe plant effects on
 * pigs with no AI. They also carve and decorate one hall inside a lab structure before scanning
 * it, and read biome generation settings from the level's registries.
 */
package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModWorld;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The jungle's tests: its blocks honour their rungs, its plants are as annoying as they
 * should be, the hall under it grows jungle, and the layers list the halls and keep their
 * coal forest on.
 */
@EventBusSubscriber(modid = "primitivecraft")
public final class JungleGameTests {

	private JungleGameTests() {
	}

	/**
	 * One test: name serves as both the test-function key and the test id, structure is the
	 * template id under the mod namespace, and maxTicks is the test's timeout.
	 */
	private record Entry(String name, String structure, int maxTicks, Consumer<GameTestHelper> function) {
	}

	/**
	 * Filled once by the static block below and read by both event handlers, in list order; a
	 * test's ResourceKey only finds its function because both handlers derive the id from the same
	 * name.
	 */
	private static final List<Entry> TESTS = new ArrayList<>();
	static {
		TESTS.add(new Entry("jungle_blocks_match_their_rungs", "arena", 20, JungleGameTests::rungs));
		TESTS.add(new Entry("jungle_annoying_plants_have_tells", "arena", 60, JungleGameTests::annoying));
		// The hall test gets the larger lab structure and 240 ticks because its checks run under
		// succeedWhen and may need many ticks before they pass.
		TESTS.add(new Entry("jungle_hall_is_green_lit_and_wooded", "r11_jungle_lab", 240, JungleGameTests::hall));
		TESTS.add(new Entry("jungle_layer_lists_halls_and_forest", "arena", 20, JungleGameTests::layer));
		TESTS.add(new Entry("jungle_floor_is_found_below_y_0", "arena", 20, JungleGameTests::deepFloor));
	}

	@SubscribeEvent
	static void registerFunctions(RegisterEvent event) {
		for (Entry entry : TESTS) {
			// The method reference works as the supplier of the consumer, so the registry holds
			// the test body itself.
			event.register(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()), entry::function);
		}
	}

	@SubscribeEvent
	static void registerTests(RegisterGameTestsEvent event) {
		// One environment is registered and shared by every test in the list.
		Holder<TestEnvironmentDefinition<?>> environment = event
				.registerEnvironment(PrimitiveCraft.id("r11_jungle"));
		for (Entry entry : TESTS) {
			// Rebuilt from the same name as in registerFunctions; if the two ids ever differed,
			// the test would reference a function that was never registered.
			ResourceKey<Consumer<GameTestHelper>> function = ResourceKey.create(Registries.TEST_FUNCTION,
					PrimitiveCraft.id(entry.name()));
			// The TestData gets the shared environment, the structure id, the tick limit, zero
			// setup ticks and a required flag.
			event.registerTest(PrimitiveCraft.id(entry.name()), new FunctionGameTestInstance(function,
					new TestData(environment, PrimitiveCraft.id(entry.structure()), entry.maxTicks(), 0, true)));
		}
	}

	/**
	 * Tries seeds 1 through 20 with HollowsGameTests.roll and returns true on the first roll whose
	 * result map holds the item. A chance drop passes if it shows up on any of the twenty fixed
	 * seeds, and the outcome repeats from run to run.
	 */
	private static boolean drops(GameTestHelper helper, Block block, ItemStack tool, net.minecraft.world.item.Item item) {
		for (long seed = 1; seed <= 20; seed++) {
			if (HollowsGameTests.roll(helper, block.defaultBlockState(), tool, seed).containsKey(item)) {
				return true;
			}
		}
		return false;
	}

	/** The blocks honour their rungs in the mining helpers: numbers, drops and rules. */
	private static void rungs(GameTestHelper helper) {
		// Each mod block is paired with a vanilla block. The map given to sameDrops pairs the
		// vanilla item with the mod block's own item, and liverwort stone gets an empty map.
		HollowsGameTests.sameNumbers(helper, ModR10Hollows.SPIKEMOSS_TURF.get(), Blocks.MOSS_BLOCK);
		HollowsGameTests.sameDrops(helper, ModR10Hollows.SPIKEMOSS_TURF.get(), Blocks.MOSS_BLOCK,
				Map.of(Items.MOSS_BLOCK, ModR10Hollows.SPIKEMOSS_TURF.get().asItem()));
		HollowsGameTests.sameNumbers(helper, ModR10Hollows.LIVERWORT_STONE.get(), Blocks.STONE);
		HollowsGameTests.sameDrops(helper, ModR10Hollows.LIVERWORT_STONE.get(), Blocks.STONE, Map.of());
		HollowsGameTests.sameNumbers(helper, ModR10Hollows.EPIPHYTE_MAT.get(), Blocks.ROOTED_DIRT);
		HollowsGameTests.sameDrops(helper, ModR10Hollows.EPIPHYTE_MAT.get(), Blocks.ROOTED_DIRT,
				Map.of(Items.ROOTED_DIRT, ModR10Hollows.EPIPHYTE_MAT.get().asItem()));
		helper.assertTrue(ModR10Hollows.SPIKEMOSS_TURF.get().defaultBlockState()
				.is(net.minecraft.tags.BlockTags.SUPPORTS_VEGETATION), "ferns grow on spikemoss turf");
		helper.assertTrue(
				ModR10Hollows.LIVERWORT_STONE.get().defaultBlockState()
						.is(net.minecraft.tags.BlockTags.BASE_STONE_OVERWORLD),
				"liverwort stone is rock");
		helper.assertTrue(
				ModR10Hollows.EPIPHYTE_MAT.get().defaultBlockState().is(net.minecraft.tags.BlockTags.DIRT),
				"the epiphyte mat is soil");

		// One assertion covers both blocks, so a failure does not say which of them lacks the
		// climbable tag.
		helper.assertTrue(ModR10Hollows.LIANA.get().defaultBlockState().is(net.minecraft.tags.BlockTags.CLIMBABLE)
				&& ModR10Hollows.CLIMBING_FERN.get().defaultBlockState().is(net.minecraft.tags.BlockTags.CLIMBABLE),
				"lianas and climbing ferns are ladders");

		// Only default states are read here, not placed blocks; light emission is asked at one
		// fixed cell. Glowcap must emit exactly 12, luminous moss exactly 7, and glowworm threads
		// at least 7.
		net.minecraft.server.level.ServerLevel level = helper.getLevel();
		net.minecraft.core.BlockPos at = helper.absolutePos(new net.minecraft.core.BlockPos(4, 1, 4));
		helper.assertValueEqual(
				ModR10Hollows.GLOWCAP.get().defaultBlockState().getLightEmission(level, at), 12, "glowcap light");
		helper.assertValueEqual(ModR10Hollows.LUMINOUS_MOSS.get().defaultBlockState().getLightEmission(level, at), 7,
				"luminous moss light");
		helper.assertTrue(ModR10Hollows.GLOWWORM_THREADS.get().defaultBlockState().getLightEmission(level, at) >= 7,
				"glowworm threads glow");

		// An empty stack stands for the bare hand; shears and, for the resin seep, an iron shovel
		// are the tools that matter.
		net.minecraft.world.item.ItemStack hand = net.minecraft.world.item.ItemStack.EMPTY;
		net.minecraft.world.item.ItemStack shears = new net.minecraft.world.item.ItemStack(Items.SHEARS);
		helper.assertTrue(
				drops(helper, ModR10Hollows.RATTAN.get(), hand, Items.STICK)
						&& drops(helper, ModR10Hollows.RATTAN.get(), hand, Items.STRING),
				"rattan canes give sticks and cord");
		helper.assertTrue(drops(helper, ModR10Hollows.RATTAN.get(), shears, ModR10Hollows.RATTAN.get().asItem()),
				"shears take rattan whole");
		helper.assertTrue(drops(helper, ModR10Hollows.TANGLEROOT.get(), hand, Items.STICK),
				"tangleroot gives sticks");
		helper.assertTrue(drops(helper, ModR10Hollows.SPORE_CONE.get(), hand,
				ModR10Hollows.LYCOPOD_POWDER.get()), "spore cones give lycopod powder");
		helper.assertTrue(drops(helper, ModR10Hollows.RESIN_SEEP.get(), new net.minecraft.world.item.ItemStack(Items.IRON_SHOVEL),
				ModR10Hollows.AMBER_RESIN.get()), "resin seeps give amber resin");

		helper.assertTrue(drops(helper, ModR10Hollows.GLOWCAP.get(), hand, ModR10Hollows.GLOWCAP.get().asItem())
				&& drops(helper, ModR10Hollows.LIANA.get(), hand, ModR10Hollows.LIANA.get().asItem()),
				"glowcaps and lianas can be carried off");

		// Burn time is asked for the smelting recipe type against the level's fuel values; any
		// positive value passes.
		for (var fuel : java.util.List.of(ModR10Hollows.LYCOPOD_POWDER.get(), ModR10Hollows.AMBER_RESIN.get())) {
			helper.assertTrue(new net.minecraft.world.item.ItemStack(fuel)
					.getBurnTime(net.minecraft.world.item.crafting.RecipeType.SMELTING, level.fuelValues()) > 0,
					fuel + " is a fuel");
		}
		helper.assertTrue(ModR10Hollows.RATTAN.get().defaultBlockState()
				.is(net.minecraft.tags.BlockTags.SWORD_INSTANTLY_MINES), "a sword cuts rattan at once");
		helper.succeed();
	}

	/** A pig without AI in the middle of the cell, made to look as if moving when asked. */
	private static Pig pig(GameTestHelper helper, net.minecraft.core.BlockPos rel, boolean moving) {
		// The pig is spawned, its AI is switched off, and it is set to the block's horizontal
		// centre at the block's bottom Y, so later moves start from a known spot.
		Pig pig = helper.spawn(net.minecraft.world.entity.EntityType.PIG, rel);
		pig.setNoAi(true);
		net.minecraft.core.BlockPos abs = helper.absolutePos(rel);
		pig.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);
		// Only xOld is changed: the pig does not move, but any check comparing x with xOld sees a
		// 0.2-block shift.
		if (moving) {
			pig.xOld = pig.getX() - 0.2;
		}
		return pig;
	}

	/** How far one step forward carries it. */
	private static double push(Pig pig) {
		double x = pig.getX();
		// Entity.move scales the motion by any stuck-in-block multiplier that an earlier
		// entityInside call set, then clears it. The returned distance therefore shows the
		// slowdown from the last effect applied, out of a full 0.5.
		pig.move(net.minecraft.world.entity.MoverType.SELF, new net.minecraft.world.phys.Vec3(0.5, 0, 0));
		return pig.getX() - x;
	}

	/**
	 * What the annoying plants do: rattan hooks the flank of a moving creature and holds it
	 * back, tangleroot slows a walker and trips a runner, a ripe spore cone lets go and its
	 * cloud finds what stands too close, resin holds like honey, a glowcap hangs on bark.
	 */
	private static void annoying(GameTestHelper helper) {
		net.minecraft.server.level.ServerLevel level = helper.getLevel();

		// The rattan: on a roof, hooking past a moving pig's flank, holding it back.
		net.minecraft.core.BlockPos whip = new net.minecraft.core.BlockPos(2, 2, 2);
		// The stone above gives the rattan a roof to hang from, and canSurvive is asserted against
		// it.
		helper.setBlock(whip.above(), Blocks.STONE);
		helper.setBlock(whip, ModR10Hollows.RATTAN.get());
		// The state is read back from the level rather than taken from the block's default, so
		// anything set on placement takes part.
		net.minecraft.world.level.block.state.BlockState rattan = level.getBlockState(helper.absolutePos(whip));
		helper.assertTrue(rattan.canSurvive(level, helper.absolutePos(whip)), "rattan hangs from a roof");
		Pig snagged = pig(helper, whip, true);
		float before = snagged.getHealth();
		// entityInside is called directly, without waiting for a tick, so the effect lands on the
		// pig at once.
		rattan.entityInside(level, helper.absolutePos(whip), snagged,
				net.minecraft.world.entity.InsideBlockEffectApplier.NOOP, true);
		// At least 0.99 damage is required, which accepts one point of damage despite float
		// rounding.
		helper.assertTrue(before - snagged.getHealth() >= 0.99f, "the hooks scratch a moving pig");

		double moved = push(snagged);
		// With a 0.5 step, the window 0.05 to 0.25 means the hooks must leave between a tenth and
		// a half of the motion.
		helper.assertTrue(moved < 0.25 && moved > 0.05, "and hold it back (" + moved + " of 0.5)");
		helper.assertValueEqual(rattan.getBlock().getBlockPathType(rattan, level, helper.absolutePos(whip), snagged),
				net.minecraft.world.level.pathfinder.PathType.DAMAGING, "creatures path round rattan");
		// Each pig is discarded once its checks are done, so it cannot stand in the next plant's
		// area.
		snagged.discard();

		// The tangleroot: a walking pig is slowed, a sprinter trips.
		net.minecraft.core.BlockPos mat = new net.minecraft.core.BlockPos(6, 1, 2);
		helper.setBlock(mat, ModR10Hollows.TANGLEROOT.get());
		net.minecraft.world.level.block.state.BlockState tangle = level.getBlockState(helper.absolutePos(mat));
		Pig walker = pig(helper, mat, false);
		tangle.entityInside(level, helper.absolutePos(mat), walker,
				net.minecraft.world.entity.InsideBlockEffectApplier.NOOP, true);
		double walked = push(walker);
		// Out of 0.5, a walker must cover more than 0.1 and less than 0.4, so between a fifth and
		// four fifths of the step.
		helper.assertTrue(walked < 0.4 && walked > 0.1, "tangleroot slows a walker (" + walked + " of 0.5)");

		// Sprinting is set and entityInside is called again, because the previous push cleared the
		// stuck multiplier. This second call must both end the sprint and slow the pig more than
		// the walk did.
		walker.setSprinting(true);
		tangle.entityInside(level, helper.absolutePos(mat), walker,
				net.minecraft.world.entity.InsideBlockEffectApplier.NOOP, true);
		helper.assertTrue(!walker.isSprinting(), "and trips a runner: the sprint stops");
		double tripped = push(walker);
		helper.assertTrue(tripped < walked, "a stumble is slower than a walk (" + tripped + ")");
		walker.discard();

		// The resin seep holds like honey.
		helper.assertValueEqual(ModR10Hollows.RESIN_SEEP.get().getSpeedFactor(), Blocks.HONEY_BLOCK.getSpeedFactor(),
				"resin holds like honey");
		helper.assertValueEqual(ModR10Hollows.RESIN_SEEP.get().getJumpFactor(), Blocks.HONEY_BLOCK.getJumpFactor(),
				"and keeps you from jumping");

		// The spore cone: a bumped ripe cone lets go, its cloud finds what stands too close,
		// and random ticks ripen it again.
		net.minecraft.core.BlockPos cone = new net.minecraft.core.BlockPos(2, 1, 6);
		helper.setBlock(cone, ModR10Hollows.SPORE_CONE.get());
		net.minecraft.core.BlockPos coneAbs = helper.absolutePos(cone);
		Pig blunderer = pig(helper, cone, true);
		level.getBlockState(coneAbs).entityInside(level, coneAbs, blunderer,
				net.minecraft.world.entity.InsideBlockEffectApplier.NOOP, true);
		// After one bump the cone must no longer be ripe.
		helper.assertBlockProperty(cone, SporeConeBlock.RIPE, false);
		// Spore clouds are looked up within three blocks of the cone. clouds.get(0) below is
		// reached only when the list is non-empty, because a failed assertTrue stops the test
		// first.
		java.util.List<com.weltatix.primitivecraft.entity.SporeCloud> clouds = level
				.getEntitiesOfClass(com.weltatix.primitivecraft.entity.SporeCloud.class,
						new net.minecraft.world.phys.AABB(coneAbs).inflate(3));
		helper.assertTrue(!clouds.isEmpty() && clouds.get(0).getDuration() <= 60,
				"it puffs a short spore cloud: " + clouds);
		helper.assertTrue(clouds.get(0).contains(blunderer), "and the pig is inside it, seeing nothing");
		SporeConeBlock block = (SporeConeBlock) ModR10Hollows.SPORE_CONE.get();
		net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create(7);
		// Random ticks are driven by hand with a seeded source until the cone is ripe again. The
		// cap of 200 keeps a cone that never ripens from looping forever.
		for (int i = 0; i < 200 && !level.getBlockState(coneAbs).getValue(SporeConeBlock.RIPE); i++) {
			block.randomTick(level.getBlockState(coneAbs), level, coneAbs, random);
		}
		helper.assertBlockProperty(cone, SporeConeBlock.RIPE, true);
		blunderer.discard();

		// Glowcaps hang on bark: attachable, and on the scale-tree there is bark.
		net.minecraft.core.BlockPos bark = new net.minecraft.core.BlockPos(6, 1, 6);
		// A scale-tree log is placed as the bark. The glowcap state from attachedTo(EAST) is then
		// checked at the cell west of the log.
		helper.setBlock(bark, com.weltatix.primitivecraft.world.r10.refuge.ModR10Refuge.SCALE_TREE.log.get());
		net.minecraft.world.level.block.state.BlockState cap = ModR10Hollows.GLOWCAP.get()
				.attachedTo(net.minecraft.core.Direction.EAST);
		helper.assertTrue(cap.canSurvive(level, helper.absolutePos(bark.west())), "a glowcap holds on to bark");
		helper.succeed();
	}

	/**
	 * Decides which surface blocks count as green in the hall scan: the three jungle ground
	 * blocks, any leaves, vanilla moss and calamites leaves.
	 */
	static boolean green(net.minecraft.world.level.block.state.BlockState s) {
		return s.is(ModR10Hollows.SPIKEMOSS_TURF.get()) || s.is(ModR10Hollows.LIVERWORT_STONE.get())
				|| s.is(ModR10Hollows.EPIPHYTE_MAT.get()) || s.is(net.minecraft.tags.BlockTags.LEAVES)
				|| s.is(Blocks.MOSS_BLOCK) || s.is(ModR10Hollows.CALAMITES.leaves.get());
	}

	/**
	 * One hall, carved in the lab the way the carver would cut it, then coated, grown with
	 * giants and dressed. Its surface must be mostly green, half its floor lit, and giants
	 * and climbers must stand in it.
	 */
	private static void hall(GameTestHelper helper) {
		net.minecraft.server.level.ServerLevel level = helper.getLevel();
		// o is the lab's absolute origin. The work area is 32 by 32 starting one block in, and it
		// runs from y0 up to top inclusive.
		net.minecraft.core.BlockPos o = helper.absolutePos(net.minecraft.core.BlockPos.ZERO);
		// The lab's inside, one block in from its corner.
		int x0 = o.getX() + 1, z0 = o.getZ() + 1, y0 = o.getY() + 1, size = 32, top = o.getY() + 34;

		// Fill the lab with stone, so the carver has rock to cut.
		net.minecraft.world.level.block.state.BlockState stone = Blocks.STONE.defaultBlockState();
		// This single mutable position serves both the stone fill and the Access callbacks, and
		// each use sets it right before reading or writing.
		net.minecraft.core.BlockPos.MutableBlockPos p = new net.minecraft.core.BlockPos.MutableBlockPos();
		// UPDATE_CLIENTS alone is passed, so filling about 35 thousand cells does not set off
		// neighbour updates.
		for (int x = x0; x < x0 + size; x++) {
			for (int z = z0; z < z0 + size; z++) {
				for (int y = y0; y <= top; y++) {
					level.setBlock(p.set(x, y, z), stone, Block.UPDATE_CLIENTS);
				}
			}
		}
		// Carve one hall out of it.
		JungleHalls.Hall h = new JungleHalls.Hall(x0 + 16.0, z0 + 16.0, 13.5, 12.5, 1.0, 0.0,
				y0 + 3, 30, 11);
		// The Access adapter reads and writes the level directly, reports every cell as in the
		// layer, gives top as the ground height everywhere and reports no fluid. The predicate
		// lets only stone be cut, and the result is a count that must exceed 3000.
		int carved = JungleHallCarver.carve(x0, z0, size, List.of(h), List.of(),
				new JungleHallCarver.Access() {
					@Override
					public net.minecraft.world.level.block.state.BlockState get(int x, int y, int z) {
						return level.getBlockState(p.set(x, y, z));
					}

					@Override
					public void carve(int x, int y, int z) {
						level.setBlock(p.set(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
					}

					@Override
					public boolean layer(int x, int y, int z) {
						return true;
					}

					@Override
					public int ground(int x, int z) {
						return top;
					}

					@Override
					public boolean fluidNear(int y) {
						return false;
					}
				}, s -> s.is(Blocks.STONE), Integer.MIN_VALUE);
		helper.assertTrue(carved > 3000, "the hall is carved: " + carved);

		// The inside test is strictly within the filled box, leaving out its outer ring of columns
		// and the y0 and top layers. Coating, dressing, capping and the scan all share this same
		// test.
		HollowsCoatFeature.Inside inside = (x, y, z) -> x > x0 && x < x0 + size - 1 && z > z0 && z < z0 + size - 1
				&& y > y0 && y < top;
		HollowsCoatFeature.coat(level, x0, z0, size, y0, top, inside);
		// Giants on the floor near fixed spots, one species after another.
		net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create(20261102L);
		int giants = 0;
		JungleGiantFeature.Species[] kinds = JungleGiantFeature.Species.values();
		HallPlan plan = HallPlan.of(List.of(h), List.of());
		// Each offset is taken from the hall centre and searched from y0 + 6. Species are cycled
		// with i % kinds.length, so they repeat when there are fewer species than spots. A giant
		// counts only if a floor was found and build returned true.
		int[][] spots = {
				{ -6, -7 }, { 6, 6 }, { -5, 7 }, { 5, -7 }, { 0, 0 }, { 9, 0 }, { -10, -6 }, { 10, 6 } };
		for (int i = 0; i < spots.length; i++) {
			net.minecraft.core.BlockPos floor = HollowsGen.floorNear(level,
					new net.minecraft.core.BlockPos(x0 + 16 + spots[i][0], y0 + 6, z0 + 16 + spots[i][1]), 6);
			if (floor != null && JungleGiantFeature.build(level, random, floor, kinds[i % kinds.length], plan)) {
				giants++;
			}
		}
		// The dressing and the caps go in before the first check.
		JungleDressFeature.dress(level, random, x0, z0, size, y0, top, inside, plan);
		HangCap.capAll(level, x0, z0, size, y0, top, inside);
		// The count is copied into an effectively final local so the lambda can read it.
		int built = giants;
		// succeedWhen reruns the check each tick until every assertion passes or the 240-tick
		// limit runs out. This gives the block light computed after the placements time to settle
		// before lit floor is counted.
		helper.succeedWhen(() -> {
			int exposed = 0, greenFaces = 0, floor = 0, lit = 0, logs = 0, climbers = 0;
			net.minecraft.core.BlockPos.MutableBlockPos q = new net.minecraft.core.BlockPos.MutableBlockPos();
			// The scan bounds match the inside test horizontally and vertically, one block in from
			// the filled box.
			for (int x = x0 + 1; x < x0 + size - 1; x++) {
				for (int z = z0 + 1; z < z0 + size - 1; z++) {
					for (int y = y0 + 1; y < top; y++) {
						net.minecraft.world.level.block.state.BlockState s = level.getBlockState(q.set(x, y, z));
						if (s.is(net.minecraft.tags.BlockTags.LOGS)) {
							logs++;
						}
						if (s.is(ModR10Hollows.LIANA.get()) || s.is(ModR10Hollows.CLIMBING_FERN.get())) {
							climbers++;
						}
						// A solid block other than a log counts as exposed surface when any of its
						// six neighbours is inside and not solid. Logs are left out so giant
						// trunks neither help nor hurt the green share.
						if (s.isSolidRender() && !s.is(net.minecraft.tags.BlockTags.LOGS)) {
							boolean faces = false;
							for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
								net.minecraft.core.BlockPos n = new net.minecraft.core.BlockPos(x, y, z).relative(d);
								if (inside.test(n.getX(), n.getY(), n.getZ())
										&& !level.getBlockState(n).isSolidRender()) {
									faces = true;
									break;
								}
							}
							if (faces) {
								exposed++;
								greenFaces += green(s) ? 1 : 0;
							}
						} else {
							net.minecraft.core.BlockPos here = new net.minecraft.core.BlockPos(x, y, z);
							// Solid logs also fall into this branch, so the non-solid test is
							// needed. A floor cell is a non-solid inside cell over a solid block,
							// and it counts as lit at block light 7 or more.
							if (!s.isSolidRender() && level.getBlockState(here.below()).isSolidRender()
									&& inside.test(x, y, z)) {
								floor++;
								lit += level.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, here) >= 7 ? 1
										: 0;
							}
						}
					}
				}
			}
			String report = "exposed " + exposed + " green " + greenFaces + ", floor " + floor + " lit " + lit
					+ ", giants " + built + " logs " + logs + ", climbers " + climbers;
			// The comparison stays in integers: with 1000 exposed faces, at least 700 must be
			// green.
			helper.assertTrue(exposed > 500 && greenFaces * 10 >= exposed * 7,
					"at least 70% of the hall's surface is green: " + report);
			// For example, a floor of 200 cells needs at least 100 of them lit.
			helper.assertTrue(floor > 100 && lit * 2 >= floor,
					"at least half its floor is lit to 7 or more: " + report);
			helper.assertTrue(built >= 2 && logs >= 80, "giants stand in it: " + report);
			helper.assertTrue(climbers >= 30, "lianas and climbing ferns everywhere: " + report);
			// The report is logged only on the tick when every assertion has passed.
			com.weltatix.primitivecraft.PrimitiveCraft.LOGGER.info("jungle hall: {}", report);
		});
	}

	private static boolean hasCarver(net.minecraft.world.level.biome.Biome biome) {
		for (net.minecraft.core.Holder<net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver<?>> c : biome
				.getGenerationSettings().getCarvers()) {
			// Only carvers with a registry key can match, because a holder without a key maps to
			// false.
			if (c.unwrapKey().map(k -> k.identifier().equals(PrimitiveCraft.id("jungle_halls"))).orElse(false)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * What the layers carry: the Root Hollows and the layer under them list the halls
	 * carver, the jungle giants come before the dressing under VEGETAL, the glacier caves
	 * grow no jungle, and the coal forest is on.
	 */
	private static void layer(GameTestHelper helper) {
		// The biomes come from the level's registry access, so the checks see the loaded data
		// rather than code defaults.
		net.minecraft.core.Registry<net.minecraft.world.level.biome.Biome> biomes = helper.getLevel()
				.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.BIOME);
		net.minecraft.world.level.biome.Biome hollows = biomes.getOrThrow(ModWorld.ROOT_HOLLOWS).value();
		helper.assertTrue(hasCarver(hollows), "the Root Hollows list the halls carver");
		// The layer below lists the carver as well.
		helper.assertTrue(hasCarver(biomes.getOrThrow(ModWorld.DEN_WARRENS).value()),
				"so does the layer under them (Y 0 decides the carvers)");

		// The feature sets are indexed by the decoration step's ordinal, and only keyed features
		// give a name.
		net.minecraft.core.HolderSet<net.minecraft.world.level.levelgen.placement.PlacedFeature> veg = hollows
				.getGenerationSettings().features()
				.get(net.minecraft.world.level.levelgen.GenerationStep.Decoration.VEGETAL_DECORATION.ordinal());
		java.util.List<String> names = veg.stream().flatMap(f -> f.unwrapKey().stream())
				.map(k -> k.identifier().getPath()).toList();
		// indexOf gives -1 for a missing name, so giants at 0 or more with dress after it means
		// both are present and the giants come first.
		int giants = names.indexOf("hollows_jungle_giants"), dress = names.indexOf("hollows_jungle_dress");
		helper.assertTrue(giants >= 0 && dress > giants,
				"the giants grow before the dressing hangs from them: " + names);

		// The glacier caves carry none of the jungle features.
		java.util.List<net.minecraft.core.HolderSet<net.minecraft.world.level.levelgen.placement.PlacedFeature>> glacier = biomes
				.getOrThrow(com.weltatix.primitivecraft.registry.ModCaveWorld.GLACIER_CAVES).value()
				.getGenerationSettings().features();
		// Every decoration step of the glacier caves is flattened, and no feature path may start
		// with hollows_jungle.
		helper.assertTrue(glacier.stream().flatMap(set -> set.stream()).flatMap(f -> f.unwrapKey().stream())
				.noneMatch(k -> k.identifier().getPath().startsWith("hollows_jungle")),
				"the glacier caves grow no jungle");

		// The coal forest decorations are all on by default.
		for (String name : HollowsConfig.COAL_FOREST) {
			// Every name in the coal-forest list must be reported enabled by HollowsConfig.
			helper.assertTrue(HollowsConfig.enabled(name), name + " is on by default");
		}
		helper.assertTrue(BuiltInRegistries.CARVER.containsKey(PrimitiveCraft.id("jungle_halls")),
				"the carver type is registered");
		helper.succeed();
	}

	/** The floor placement finds a Root Hollows floor below Y 0 as it does one above it. */
	private static void deepFloor(GameTestHelper helper) {
		net.minecraft.server.level.ServerLevel level = helper.getLevel();
		// A pocket four blocks high over a stone floor at Y -10, under the arena's middle.
		net.minecraft.core.BlockPos floor = helper.absolutePos(new net.minecraft.core.BlockPos(4, 0, 4)).atY(-10);
		// The biome above the floor is saved so it can be put back after the probe.
		Holder<net.minecraft.world.level.biome.Biome> before = level.getBiome(floor.above());
		for (int y = 1; y <= 4; y++) level.setBlock(floor.above(y), Blocks.AIR.defaultBlockState(), 2);
		net.minecraft.server.commands.FillBiomeCommand.fill(level, floor.above(), floor.above(4),
				level.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(ModWorld.ROOT_HOLLOWS));
		// The placement is asked from Y 64 in the same column, and it is expected to return
		// exactly the cell over the floor at Y -10.
		List<net.minecraft.core.BlockPos> found = new JungleFloorPlacement(4, "bracketFungi").getPositions(
				new net.minecraft.world.level.levelgen.placement.PlacementContext(level,
						level.getChunkSource().getGenerator(), java.util.Optional.empty()),
				net.minecraft.util.RandomSource.create(1L), floor.atY(64)).toList();
		// Stone and the old biome are restored before the assertion, so a failing check still
		// leaves the world as it was.
		for (int y = 1; y <= 4; y++) level.setBlock(floor.above(y), Blocks.STONE.defaultBlockState(), 2);
		net.minecraft.server.commands.FillBiomeCommand.fill(level, floor.above(), floor.above(4), before);
		helper.assertValueEqual(List.of(floor.above()), found, "the spot found over the floor at Y -10");
		helper.succeed();
	}
}
