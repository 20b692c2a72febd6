/*
 * Runs gametests for the cave content, each body kept in a static list of named entries that is
 * registered once as a test function and once as a test instance in one shared environment using
 * the "arena" structure. The harness helpers roll block loot tables with fixed seeds, compare a
 * block's numbers and drops against a vanilla block, and fill, clear and scan a 9 by 9 arena
 * addressed by relative positions 0 to 8 on x and z. Feature tests build terrain in that arena,
 * call the feature code directly with a fixed RandomSource and a predicate that bounds its writes,
 * then scan the result. Biome tests sample the normal preset's generator and read the loaded
 * registries, and one flips a static config switch and restores it.
 */
package com.weltatix.primitivecraft.gametest.cave;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.cave.IcicleBlock;
import com.weltatix.primitivecraft.config.CaveWorldConfig;
import com.weltatix.primitivecraft.config.CaveWorldEnabledCondition;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.registry.ModEntities;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.IceAgeBiomeSource;
import com.weltatix.primitivecraft.world.cave.BoneBedFeature;
import com.weltatix.primitivecraft.world.cave.CrawlwayFeature;
import com.weltatix.primitivecraft.world.cave.DenHollowFeature;
import com.weltatix.primitivecraft.world.cave.FrozenCarcassFeature;
import com.weltatix.primitivecraft.world.cave.GuanoMoundFeature;
import com.weltatix.primitivecraft.world.cave.IceSheathFeature;
import com.weltatix.primitivecraft.world.cave.IcicleFeature;
import com.weltatix.primitivecraft.world.cave.MeltwaterPoolFeature;
import com.weltatix.primitivecraft.world.cave.TrapShaftFeature;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Gametests for the Cave World: blocks against their vanilla counterparts
 * (hardness, blast resistance, friction, light, harvesting and drops),
 * guano as bone meal, frozen carcass loot against the living animal,
 * the glacier caves biome, and the generation features in a sealed arena.
 */
@EventBusSubscriber(modid = "primitivecraft")
public final class CaveWorldGameTests {

	/**
	 * One test: the id path shared by its function and its test, the tick limit the framework
	 * gives it, and the body that receives the helper.
	 */
	private record Entry(String name, int maxTicks, Consumer<GameTestHelper> function) {}

	/**
	 * Filled by the static block at class load and read by both event handlers, so an entry added
	 * here becomes both a function and a test. Each name becomes a registry id, so names must be
	 * unique.
	 */
	private static final List<Entry> TESTS = new ArrayList<>();
	static {
		TESTS.add(new Entry("caveworld_blocks_match_their_rungs", 20, CaveWorldGameTests::blocksMatchTheirRungs));
		TESTS.add(new Entry("caveworld_breccia_is_coal_ore_and_bones_a_dead_bush", 20,
			CaveWorldGameTests::brecciaAndBones));
		TESTS.add(new Entry("caveworld_guano_is_bone_meal", 20, CaveWorldGameTests::guanoIsBoneMeal));
		TESTS.add(new Entry("caveworld_frozen_carcass_is_one_animal", 20,
			CaveWorldGameTests::frozenCarcassIsOneAnimal));
		TESTS.add(new Entry("caveworld_den_hollow_bone_bed_and_guano_mound", 20,
			CaveWorldGameTests::denFeatures));
		TESTS.add(new Entry("caveworld_crawlway_links_two_chambers", 20,
			CaveWorldGameTests::crawlwayLinksChambers));
		TESTS.add(new Entry("caveworld_trap_shaft_opens_to_the_sky", 20,
			CaveWorldGameTests::trapShaft));
		TESTS.add(new Entry("caveworld_glacier_caves_under_glaciers", 40,
			CaveWorldGameTests::glacierCavesUnderGlaciers));
		TESTS.add(new Entry("caveworld_glacier_caves_keep_the_glacier", 20,
			CaveWorldGameTests::glacierCavesKeepTheGlacier));
		// Sixty ticks leaves room for the 20-tick delay before the thaw check at the end of
		// iceFeatures; most other tests finish within their first tick.
		TESTS.add(new Entry("caveworld_ice_walls_icicles_and_pools", 60,
			CaveWorldGameTests::iceFeatures));
	}

	/**
	 * Puts each body in the test function registry under the mod's id for its name;
	 * entry::function supplies the stored consumer. registerTests builds keys from the same ids,
	 * so both handlers must agree on every name.
	 */
	@SubscribeEvent
	static void registerFunctions(RegisterEvent event) {
		for (Entry entry : TESTS) {
			event.register(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()), entry::function);
		}
	}

	@SubscribeEvent
	static void registerTests(RegisterGameTestsEvent event) {
		// Every test here shares this one environment holder.
		Holder<TestEnvironmentDefinition<?>> environment =
			event.registerEnvironment(PrimitiveCraft.id("caveworld"));
		for (Entry entry : TESTS) {
			// The key points at the function registered under the same id in registerFunctions; a
			// test whose name was not registered there would have no function to run.
			ResourceKey<Consumer<GameTestHelper>> function = ResourceKey.create(Registries.TEST_FUNCTION,
				PrimitiveCraft.id(entry.name()));
			// Each test places the arena structure and gets its own entry's tick limit.
			event.registerTest(PrimitiveCraft.id(entry.name()),
				new FunctionGameTestInstance(function,
					new TestData(environment, PrimitiveCraft.id("arena"), entry.maxTicks(), 0, true)));
		}
	}

	// --- Harness ---

	private static ItemStack enchanted(GameTestHelper helper, Item item, ResourceKey<Enchantment> key, int level) {
		// Builds a fresh stack of the item carrying one enchantment at the given level, looked up
		// through the level's enchantment registry; getOrThrow fails the test if the key is not
		// registered. Supplies the Silk Touch and Fortune tools below.
		ItemStack tool = new ItemStack(item);
		ItemEnchantments.Mutable enchants = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
		enchants.set(helper.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key),
			level);
		tool.set(DataComponents.ENCHANTMENTS, enchants.toImmutable());
		return tool;
	}

	/**
	 * Rolls a block's loot table once, as if the block were broken at relative (4, 1, 4) with the
	 * given tool. A given seed gives the same random draws, which is what lets callers compare two
	 * tables roll for roll. A block with no loot table makes orElseThrow fail the test.
	 */
	private static List<ItemStack> roll(GameTestHelper helper, BlockState state, ItemStack tool, long seed) {
		ServerLevel level = helper.getLevel();
		LootTable table = level.getServer().reloadableRegistries().getLootTable(
			state.getBlock().getLootTable().orElseThrow());
		LootParams params = new LootParams.Builder(level)
			.withParameter(LootContextParams.ORIGIN, helper.absoluteVec(new Vec3(4.0, 1.0, 4.0)))
			.withParameter(LootContextParams.TOOL, tool)
			.withParameter(LootContextParams.BLOCK_STATE, state)
			.create(LootContextParamSets.BLOCK);
		return table.getRandomItems(params, seed);
	}

	/**
	 * Sums counts per item and skips empty stacks: stacks of 1 and 2 bones give {bone: 3}. An
	 * empty list gives an empty map.
	 */
	private static Map<Item, Integer> count(List<ItemStack> stacks) {
		Map<Item, Integer> out = new HashMap<>();
		stacks.stream().filter(s -> !s.isEmpty()).forEach(s -> out.merge(s.getItem(), s.getCount(), Integer::sum));
		return out;
	}

	/**
	 * Total item count over all non-empty stacks, whatever the items are.
	 */
	private static int total(List<ItemStack> stacks) {
		return stacks.stream().filter(s -> !s.isEmpty()).mapToInt(ItemStack::getCount).sum();
	}

	/**
	 * Asserts that the default states of two blocks agree on hardness, blast resistance, needing a
	 * correct tool, friction, light, which of four tools harvest them, and membership of the
	 * pickaxe, shovel and hoe mineable tags. Values that depend on a position are read at relative
	 * (4, 1, 4). The first mismatch fails the test with a message naming both blocks and the
	 * property.
	 */
	private static void sameBlockNumbers(GameTestHelper helper, Block ours, Block theirs) {
		ServerLevel level = helper.getLevel();
		BlockPos pos = helper.absolutePos(new BlockPos(4, 1, 4));
		BlockState a = ours.defaultBlockState();
		BlockState b = theirs.defaultBlockState();
		String n = BuiltInRegistries.BLOCK.getKey(ours) + " vs " + BuiltInRegistries.BLOCK.getKey(theirs) + ": ";
		helper.assertValueEqual(a.getDestroySpeed(level, pos), b.getDestroySpeed(level, pos), n + "hardness");
		helper.assertValueEqual(ours.getExplosionResistance(), theirs.getExplosionResistance(), n + "blast resistance");
		helper.assertValueEqual(a.requiresCorrectToolForDrops(), b.requiresCorrectToolForDrops(), n + "needs a tool");
		helper.assertValueEqual(ours.getFriction(), theirs.getFriction(), n + "friction");
		helper.assertValueEqual(a.getLightEmission(level, pos), b.getLightEmission(level, pos), n + "light");
		// Three pickaxe tiers catch a differing harvest level; the shovel catches a differing tool
		// type.
		for (Item pick : List.of(Items.WOODEN_PICKAXE, Items.STONE_PICKAXE, Items.IRON_PICKAXE, Items.WOODEN_SHOVEL)) {
			helper.assertValueEqual(new ItemStack(pick).isCorrectToolForDrops(a),
				new ItemStack(pick).isCorrectToolForDrops(b), n + "harvest with " + pick);
		}
		for (TagKey<Block> tag : List.of(BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.MINEABLE_WITH_SHOVEL,
			BlockTags.MINEABLE_WITH_HOE)) {
			helper.assertValueEqual(a.is(tag), b.is(tag), n + "tag " + tag.location());
		}
	}

	/**
	 * Compares drops for an iron pickaxe, an iron shovel and a Silk Touch iron pickaxe over seeds
	 * 1 to 40. The vanilla block's drops are renamed before comparing: with Silk Touch its own
	 * item becomes ours, otherwise swap maps an item to ours and anything unmapped stays as it is.
	 * For the guano block against clay, clay balls become guano in the same count, and the two
	 * maps must then be equal.
	 */
	private static void sameDrops(GameTestHelper helper, BlockState ours, BlockState theirs, Map<Item, Item> swap) {
		ItemStack silk = enchanted(helper, Items.IRON_PICKAXE, Enchantments.SILK_TOUCH, 1);
		for (ItemStack tool : List.of(new ItemStack(Items.IRON_PICKAXE), new ItemStack(Items.IRON_SHOVEL), silk)) {
			for (long seed = 1L; seed <= 40L; seed += 1L) {
				Map<Item, Integer> a = count(roll(helper, ours, tool, seed));
				Map<Item, Integer> b = new HashMap<>();
				// Compared by reference, since silk is the one stack built above.
				boolean silky = tool == silk;
				// merge rather than put, so two vanilla items renamed to the same item add their
				// counts.
				count(roll(helper, theirs, tool, seed)).forEach((item, n) -> b.merge(
					silky && item == theirs.getBlock().asItem() ? ours.getBlock().asItem()
						: swap.getOrDefault(item, item), n, Integer::sum));
				helper.assertValueEqual(a, b, BuiltInRegistries.BLOCK.getKey(ours.getBlock())
					+ " drops with " + tool.getItem() + ", seed " + seed);
			}
		}
	}

	/**
	 * Sets every position from y 1 up to top over the whole 9 by 9 area; the floor layer at y 0 is
	 * never touched. immutable() is taken because betweenClosed hands out one mutable position
	 * reused on each step.
	 */
	private static void fill(GameTestHelper helper, int top, BlockState state) {
		for (BlockPos p : BlockPos.betweenClosed(new BlockPos(0, 1, 0), new BlockPos(8, top, 8))) {
			helper.setBlock(p.immutable(), state);
		}
	}

	/**
	 * Sets the inclusive box between the two relative corners to air.
	 */
	private static void clear(GameTestHelper helper, BlockPos from, BlockPos to) {
		for (BlockPos p : BlockPos.betweenClosed(from, to)) helper.setBlock(p.immutable(), Blocks.AIR);
	}

	/**
	 * Relative positions from y 0 to 5 whose state passes the test, in betweenClosed order. Unlike
	 * inArena, this range includes the floor layer at y 0, so counts here can include floor
	 * blocks.
	 */
	private static List<BlockPos> find(GameTestHelper helper, Predicate<BlockState> what) {
		List<BlockPos> out = new ArrayList<>();
		for (BlockPos p : BlockPos.betweenClosed(new BlockPos(0, 0, 0), new BlockPos(8, 5, 8))) {
			if (what.test(helper.getBlockState(p))) out.add(p.immutable());
		}
		return out;
	}

	/**
	 * Builds the bound handed to feature code: absolute positions inside the 9 by 9 footprint from
	 * y 1 to 5, the floor layer excluded. Min and max are taken on x and z because absolutePos
	 * applies the test's rotation, which can swap the order of the corners; y is not rotated, so
	 * lo's y stays the lowest.
	 */
	private static Predicate<BlockPos> inArena(GameTestHelper helper) {
		BlockPos lo = helper.absolutePos(BlockPos.ZERO);
		BlockPos hi = helper.absolutePos(new BlockPos(8, 5, 8));
		int x0 = Math.min(lo.getX(), hi.getX()), x1 = Math.max(lo.getX(), hi.getX());
		int z0 = Math.min(lo.getZ(), hi.getZ()), z1 = Math.max(lo.getZ(), hi.getZ());
		return p -> p.getX() >= x0 && p.getX() <= x1 && p.getZ() >= z0 && p.getZ() <= z1
			&& p.getY() >= lo.getY() + 1 && p.getY() <= hi.getY();
	}

	// --- Blocks against their rungs ---

	private static void blocksMatchTheirRungs(GameTestHelper helper) {
		// Pairs each block with the vanilla block whose numbers it copies, then compares drops
		// pair by pair; den earth and the guano block need a swap map because their partners drop
		// coarse dirt and clay balls.
		sameBlockNumbers(helper, ModCaveWorld.CLAW_MARKED_STONE.get(), Blocks.STONE);
		sameBlockNumbers(helper, ModCaveWorld.CLAW_MARKED_DEEPSLATE.get(), Blocks.DEEPSLATE);
		sameBlockNumbers(helper, ModCaveWorld.DEN_EARTH.get(), Blocks.COARSE_DIRT);
		sameBlockNumbers(helper, ModCaveWorld.GUANO_BLOCK.get(), Blocks.CLAY);
		sameBlockNumbers(helper, ModCaveWorld.ICICLE.get(), Blocks.ICE);
		sameBlockNumbers(helper, ModCaveWorld.HOARFROST.get(), Blocks.SCULK_VEIN);
		for (Block frozen : List.of(ModCaveWorld.FROZEN_CARCASS.get(), ModCaveWorld.FROZEN_HIDE.get(),
			ModCaveWorld.FROZEN_FLESH.get(), ModCaveWorld.FROZEN_TUSK.get(), ModCaveWorld.FROZEN_HORN.get())) {
			sameBlockNumbers(helper, frozen, Blocks.PACKED_ICE);
		}

		sameDrops(helper, ModCaveWorld.CLAW_MARKED_STONE.get().defaultBlockState(),
			Blocks.STONE.defaultBlockState(), Map.of());
		sameDrops(helper, ModCaveWorld.CLAW_MARKED_DEEPSLATE.get().defaultBlockState(),
			Blocks.DEEPSLATE.defaultBlockState(), Map.of());
		sameDrops(helper, ModCaveWorld.DEN_EARTH.get().defaultBlockState(),
			Blocks.COARSE_DIRT.defaultBlockState(), Map.of(Items.COARSE_DIRT, ModCaveWorld.DEN_EARTH.get().asItem()));
		sameDrops(helper, ModCaveWorld.GUANO_BLOCK.get().defaultBlockState(),
			Blocks.CLAY.defaultBlockState(), Map.of(Items.CLAY_BALL, ModCaveWorld.GUANO.get()));
		sameDrops(helper, ModCaveWorld.ICICLE.get().defaultBlockState(),
			Blocks.ICE.defaultBlockState(), Map.of());
		sameDrops(helper, ModCaveWorld.FROZEN_CARCASS.get().defaultBlockState(),
			Blocks.PACKED_ICE.defaultBlockState(), Map.of());
		// Both are compared with a north face set, since a multiface block's drops follow its
		// faces and its default state has none set.
		sameDrops(helper, ModCaveWorld.HOARFROST.get().defaultBlockState()
			.setValue(MultifaceBlock.getFaceProperty(Direction.NORTH), true),
			Blocks.SCULK_VEIN.defaultBlockState().setValue(MultifaceBlock.getFaceProperty(Direction.NORTH), true),
			Map.of());

		// Guano: four craft one guano block.
		RecipeManager recipes = helper.getLevel().getServer().getRecipeManager();
		ItemStack g = new ItemStack(ModCaveWorld.GUANO.get());
		CraftingInput grid = CraftingInput.of(2, 2, List.of(g, g, g, g));
		// A 2 by 2 grid of single guano; with no matching recipe, crafted stays empty and the
		// check below fails.
		ItemStack crafted = recipes.getRecipeFor(RecipeType.CRAFTING, grid, helper.getLevel())
			.map(r -> r.value().assemble(grid)).orElse(ItemStack.EMPTY);
		helper.assertTrue(crafted.is(ModCaveWorld.GUANO_BLOCK.get().asItem()) && crafted.getCount() == 1,
			"4 guano craft a guano block, got " + crafted);
		helper.succeed();
	}

	/**
	 * Compares bone breccia with coal ore on block numbers, XP range, bone counts under Fortune 0
	 * to 3 and Silk Touch, then gnawed bones with a dead bush on hardness, collision,
	 * replaceability and drop counts.
	 */
	private static void brecciaAndBones(GameTestHelper helper) {
		// Bone breccia against coal ore: block numbers, XP, drops with Fortune, Silk Touch.
		sameBlockNumbers(helper, ModCaveWorld.BONE_BRECCIA.get(), Blocks.COAL_ORE);
		ServerLevel level = helper.getLevel();
		BlockPos pos = helper.absolutePos(new BlockPos(4, 1, 4));
		// Tracks the extremes of 300 XP draws; with null player and entity, only the level's
		// random varies. Coal ore's range is 0 to 2, so both ends must turn up.
		int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
		for (int i = 0; i < 300; i++) {
			int xp = ModCaveWorld.BONE_BRECCIA.get().defaultBlockState().getExpDrop(
				level, pos, null, null, ItemStack.EMPTY);
			lo = Math.min(lo, xp);
			hi = Math.max(hi, xp);
		}
		helper.assertTrue(lo == 0 && hi == 2, "bone breccia drops 0-2 xp like coal ore, got " + lo + "-" + hi);
		// Fortune 0 uses a plain stone pickaxe, 1 to 3 an enchanted one; for each of 200 seeds
		// breccia must drop only bones, in the same total as coal ore's coal.
		for (int fortune = 0; fortune <= 3; fortune++) {
			ItemStack tool = fortune == 0 ? new ItemStack(Items.STONE_PICKAXE)
				: enchanted(helper, Items.STONE_PICKAXE, Enchantments.FORTUNE, fortune);
			for (long seed = 1L; seed <= 200L; seed += 1L) {
				List<ItemStack> a = roll(helper, ModCaveWorld.BONE_BRECCIA.get().defaultBlockState(), tool, seed);
				List<ItemStack> b = roll(helper, Blocks.COAL_ORE.defaultBlockState(), tool, seed);
				helper.assertTrue(a.stream().allMatch(s -> s.isEmpty() || s.is(Items.BONE)),
					"bone breccia drops bones");
				helper.assertValueEqual(total(a), total(b), "bones vs coal, Fortune " + fortune
					+ ", seed " + seed);
			}
		}
		// With Silk Touch, seed 3, the roll must be exactly one stack of the breccia item.
		List<ItemStack> silk = roll(helper, ModCaveWorld.BONE_BRECCIA.get().defaultBlockState(),
			enchanted(helper, Items.STONE_PICKAXE, Enchantments.SILK_TOUCH, 1), 3L);
		helper.assertTrue(silk.size() == 1 && silk.get(0).is(ModCaveWorld.BONE_BRECCIA.get().asItem()),
			"Silk Touch keeps the breccia");

		// Gnawed bones: like a dead bush, but dropping bones.
		BlockState bones = ModCaveWorld.GNAWED_BONES.get().defaultBlockState();
		helper.assertValueEqual(bones.getDestroySpeed(level, pos),
			Blocks.DEAD_BUSH.defaultBlockState().getDestroySpeed(level, pos), "gnawed bones break at once");
		helper.assertTrue(bones.getCollisionShape(level, pos).isEmpty() && bones.canBeReplaced(),
			"gnawed bones: no collision, replaceable, like a dead bush");
		// Rolled with an empty tool: only bones, and in each seed the same total as the dead
		// bush's sticks.
		for (long seed = 1L; seed <= 200L; seed += 1L) {
			List<ItemStack> a = roll(helper, bones, ItemStack.EMPTY, seed);
			List<ItemStack> b = roll(helper, Blocks.DEAD_BUSH.defaultBlockState(), ItemStack.EMPTY, seed);
			helper.assertTrue(a.stream().allMatch(s -> s.isEmpty() || s.is(Items.BONE)),
				"gnawed bones drop bones, got " + a);
			helper.assertValueEqual(total(a), total(b), "bones vs dead bush sticks, seed " + seed);
		}
		// Shears, seed 5: a single stack of the pile itself.
		List<ItemStack> sheared = roll(helper, bones, new ItemStack(Items.SHEARS), 5L);
		helper.assertTrue(sheared.size() == 1 && sheared.get(0).is(ModCaveWorld.GNAWED_BONES.get().asItem()),
			"shears keep the pile");
		helper.succeed();
	}

	/**
	 * Checks guano is a BoneMealItem, shares bone meal's dispenser behaviour object (compared by
	 * reference), and fertilises wheat as bone meal does.
	 */
	private static void guanoIsBoneMeal(GameTestHelper helper) {
		helper.assertTrue(ModCaveWorld.GUANO.get() instanceof BoneMealItem, "guano is a bone meal item");
		helper.assertTrue(DispenserBlock.DISPENSER_REGISTRY.get(ModCaveWorld.GUANO.get())
			== DispenserBlock.DISPENSER_REGISTRY.get(Items.BONE_MEAL), "a dispenser uses guano exactly as bone meal");
		ServerLevel level = helper.getLevel();
		// Two wheat crops, one fertilised with guano, one with bone meal.
		for (int x : new int[] { 2, 6 }) {
			helper.setBlock(new BlockPos(x, 1, 4), Blocks.FARMLAND);
			helper.setBlock(new BlockPos(x, 2, 4), Blocks.WHEAT);
		}
		ItemStack guano = new ItemStack(ModCaveWorld.GUANO.get(), 3);
		ItemStack meal = new ItemStack(Items.BONE_MEAL, 3);
		// Called with a null player; a true result means the item was applied to the crop.
		helper.assertTrue(BoneMealItem.applyBonemeal(guano, level, helper.absolutePos(new BlockPos(2, 2, 4)), null),
			"guano fertilises wheat");
		helper.assertTrue(BoneMealItem.applyBonemeal(meal, level, helper.absolutePos(new BlockPos(6, 2, 4)), null),
			"bone meal fertilises wheat");
		// Both stacks start at 3, so equal counts afterwards mean guano was spent one at a time
		// like bone meal.
		helper.assertValueEqual(guano.getCount(), meal.getCount(), "one used each");
		// Only the guano crop's age is checked here.
		helper.assertTrue(helper.getBlockState(new BlockPos(2, 2, 4)).getValue(CropBlock.AGE) > 0,
			"the guano'd wheat grew");
		helper.succeed();
	}

	/**
	 * Estimates the lowest and highest count of each item in an entity's default loot table over
	 * 400 seeds, with a generic damage source and no killer. The entity is created but never added
	 * to the level; it serves only as loot context. An item's range starts at the count of its
	 * first roll, and after every roll an item already seen but absent from this roll gets its
	 * minimum set to 0. Rolls of 2, then none, then 3 leather give [0, 3].
	 */
	private static Map<Item, int[]> lootRange(GameTestHelper helper, EntityType<?> type) {
		ServerLevel level = helper.getLevel();
		Entity entity = type.create(level, EntitySpawnReason.COMMAND);
		LootTable table = level.getServer().reloadableRegistries()
			.getLootTable(entity.getType().getDefaultLootTable().orElseThrow());
		Map<Item, int[]> range = new HashMap<>();
		for (long seed = 1L; seed <= 400L; seed += 1L) {
			LootParams params = new LootParams.Builder(level)
				.withParameter(LootContextParams.THIS_ENTITY, entity)
				.withParameter(LootContextParams.ORIGIN, entity.position())
				.withParameter(LootContextParams.DAMAGE_SOURCE, level.damageSources().generic())
				.create(LootContextParamSets.ENTITY);
			Map<Item, Integer> got = count(table.getRandomItems(params, seed));
			// The remapping function ignores its incoming array and widens the old range by this
			// roll's count n.
			got.forEach((item, n) -> range.merge(item, new int[] { n, n },
				(o, v) -> new int[] { Math.min(o[0], n), Math.max(o[1], n) }));
			// Absent on a roll means these rolls include zero of it.
			range.keySet().forEach(item -> {
				if (!got.containsKey(item)) range.get(item)[0] = 0;
			});
		}
		return range;
	}

	/**
	 * Checks that mining a whole frozen carcass yields the same per-item range as killing its
	 * animal, then places a rhino carcass into stone and checks where its horn, ice window and
	 * packed ice casing land.
	 */
	private static void frozenCarcassIsOneAnimal(GameTestHelper helper) {
		// Mined with an iron pickaxe, a whole carcass drops what its animal drops.
		for (FrozenCarcassFeature.Kind kind : FrozenCarcassFeature.Kind.values()) {
			Map<Item, int[]> animal = lootRange(helper, kind == FrozenCarcassFeature.Kind.MAMMOTH
				? ModEntities.MAMMOTH.get() : ModBeasts.WOOLLY_RHINO.get());
			Map<Item, int[]> carcass = new HashMap<>();
			// Sixty carcass seeds; plan gives the parts for a seed, and each part's block is
			// rolled with an iron pickaxe under its own loot seed, seed * 31 + u, so parts with
			// different u draw differently. Seed 2 with u 3 rolls seed 65.
			for (long seed = 1L; seed <= 60L; seed += 1L) {
				Map<Item, Integer> got = new HashMap<>();
				for (FrozenCarcassFeature.Part part : FrozenCarcassFeature.plan(kind, RandomSource.create(seed))) {
					count(roll(helper, part.state(), new ItemStack(Items.IRON_PICKAXE), seed * 31L + part.u()))
						.forEach((i, n) -> got.merge(i, n, Integer::sum));
				}
				// Items the animal drops count as zero when no part dropped them.
				animal.keySet().forEach(item -> got.putIfAbsent(item, 0));
				// Ranges across seeds are merged as in lootRange; both ends must then equal the
				// animal's, so sixty carcasses must reach the same extremes the animal showed in
				// 400 rolls.
				got.forEach((item, n) -> carcass.merge(item, new int[] { n, n },
					(o, v) -> new int[] { Math.min(o[0], n), Math.max(o[1], n) }));
			}
			for (var e : animal.entrySet()) {
				int[] c = carcass.getOrDefault(e.getKey(), new int[] { 0, 0 });
				helper.assertTrue(c[0] == e.getValue()[0] && c[1] == e.getValue()[1],
					kind + " carcass gives " + c[0] + "-" + c[1] + " " + e.getKey()
						+ ", the animal " + e.getValue()[0] + "-" + e.getValue()[1]);
			}
			// And nothing the animal doesn't drop.
			helper.assertTrue(animal.keySet().containsAll(carcass.keySet()),
				kind + " carcass drops only what the animal drops: " + carcass.keySet());
		}

		// A rhino carcass set into stone, facing north.
		fill(helper, 5, Blocks.AIR.defaultBlockState());
		// Stone fills z 5 to 8 at every height, leaving air over z 0 to 4 for the north-facing
		// carcass to look into.
		for (BlockPos p : BlockPos.betweenClosed(new BlockPos(0, 1, 5), new BlockPos(8, 5, 8))) {
			helper.setBlock(p.immutable(), Blocks.STONE);
		}
		// carcass returns the positions it set with their states; origin relative (1, 1, 5), rhino
		// kind, seed 11. The cells checked below hold for this seed and facing only, so changing
		// either moves them.
		Map<BlockPos, BlockState> placed = FrozenCarcassFeature.carcass(helper.getLevel(),
			helper.absolutePos(new BlockPos(1, 1, 5)), Direction.NORTH,
			FrozenCarcassFeature.Kind.RHINO, RandomSource.create(11L));
		helper.assertTrue(helper.getBlockState(new BlockPos(1, 3, 6)).is(ModCaveWorld.FROZEN_HORN.get()),
			"the horn at the front of the head");
		helper.assertTrue(helper.getBlockState(new BlockPos(1, 3, 5)).is(Blocks.ICE),
			"a window of clear ice in front of it");
		// Packed ice encases the body.
		helper.assertTrue(helper.getBlockState(new BlockPos(4, 2, 8)).is(Blocks.PACKED_ICE),
			"packed ice behind the body");
		helper.assertTrue(helper.getBlockState(new BlockPos(0, 2, 6)).is(Blocks.PACKED_ICE), "and round it");
		// Every state in the returned map must come from a block whose registry path starts with
		// frozen_, so the ice window and packed ice casing found above are placed without being
		// recorded in the map.
		helper.assertTrue(placed.values().stream().allMatch(st -> st.getBlock().builtInRegistryHolder()
			.key().identifier().getPath().startsWith("frozen_")), "only carcass blocks in the body");
		// Counting the four body block kinds in the arena must give the map's size, so every
		// recorded body block is still there and inside the scanned area.
		helper.assertValueEqual(find(helper, s -> s.is(ModCaveWorld.FROZEN_HORN.get())
			|| s.is(ModCaveWorld.FROZEN_HIDE.get()) || s.is(ModCaveWorld.FROZEN_FLESH.get())
			|| s.is(ModCaveWorld.FROZEN_CARCASS.get())).size(), placed.size(), "every body block is in place");
		helper.succeed();
	}

	// --- Den features, sealed ---

	private static void denFeatures(GameTestHelper helper) {
		// Builds three scenes in turn, each with a fixed seed and the arena predicate as bounds,
		// and clears the arena between them.
		ServerLevel level = helper.getLevel();
		Predicate<BlockPos> arena = inArena(helper);

		// A den hollow: a hollow in the rock floor, lined with den earth.
		fill(helper, 2, Blocks.STONE.defaultBlockState());
		for (int y = 3; y <= 5; y++) for (int z = 0; z <= 8; z++) {
			helper.setBlock(new BlockPos(0, y, z), Blocks.STONE);
			helper.setBlock(new BlockPos(8, y, z), Blocks.DEEPSLATE);
		}
		// den reports whether it placed; its origin is at floor level, y 3, over the centre.
		helper.assertTrue(DenHollowFeature.den(level, helper.absolutePos(new BlockPos(4, 3, 4)),
			RandomSource.create(5L), arena), "a den fits a flat floor");
		helper.assertTrue(helper.getBlockState(new BlockPos(4, 2, 4)).isAir()
			&& helper.getBlockState(new BlockPos(4, 1, 4)).is(ModCaveWorld.DEN_EARTH.get()),
			"the hollow is sunk one block into den earth");
		helper.assertTrue(find(helper, s -> s.is(ModCaveWorld.DEN_EARTH.get())).size() >= 9, "a bowl of den earth");
		helper.assertTrue(find(helper, s -> s.is(ModCaveWorld.GNAWED_BONES.get())).size() >= 2, "bones on the rim");
		// Claw marks only on rock beside the open den, and in the rock's own kind.
		helper.assertTrue(!find(helper, s -> s.is(ModCaveWorld.CLAW_MARKED_STONE.get())).isEmpty()
			&& !find(helper, s -> s.is(ModCaveWorld.CLAW_MARKED_DEEPSLATE.get())).isEmpty(),
			"claw marks on the stone wall and the deepslate wall");
		// Stone claw marks only at x 0 or 1, which is the stone wall and not the deepslate wall at
		// x 8.
		helper.assertTrue(find(helper, s -> s.is(ModCaveWorld.CLAW_MARKED_STONE.get())).stream()
			.allMatch(p -> p.getX() <= 1), "claw marks only on rock beside open air, stone kind on stone");

		// A bone bed: breccia in the floor.
		clear(helper, new BlockPos(0, 1, 0), new BlockPos(8, 5, 8));
		// Clearing and refilling puts each scene on the same stone floor, whatever the scene
		// before left behind.
		fill(helper, 2, Blocks.STONE.defaultBlockState());
		// bed reports how many breccia blocks it laid; the number must be at least 6 and equal to
		// a scan of the arena.
		int laid = BoneBedFeature.bed(level, helper.absolutePos(new BlockPos(4, 2, 4)),
			RandomSource.create(7L), arena);
		helper.assertTrue(laid >= 6 && laid == find(helper, s -> s.is(ModCaveWorld.BONE_BRECCIA.get())).size(),
			"a breccia floor, " + laid + " blocks");
		helper.assertTrue(find(helper, s -> s.is(ModCaveWorld.BONE_BRECCIA.get())).stream()
			.allMatch(p -> p.getY() <= 2), "breccia stays in the floor");

		// A guano mound: a low heap on the floor, apex in the middle.
		clear(helper, new BlockPos(0, 1, 0), new BlockPos(8, 5, 8));
		// A single floor layer at y 1 this time, so the mound rests on it from y 2 up.
		fill(helper, 1, Blocks.STONE.defaultBlockState());
		int used = GuanoMoundFeature.mound(level, helper.absolutePos(new BlockPos(4, 2, 4)),
			RandomSource.create(9L), arena);
		List<BlockPos> guano = find(helper, s -> s.is(ModCaveWorld.GUANO_BLOCK.get()));
		// The reported count must match the scan and lie between 5 and 45.
		helper.assertTrue(used == guano.size() && used >= 5 && used <= 45, "a low heap of guano, " + used + " blocks");
		// The apex in the middle: the block over the centre rests on the floor.
		helper.assertTrue(helper.getBlockState(new BlockPos(4, 2, 4)).is(ModCaveWorld.GUANO_BLOCK.get()),
			"heaped in the middle");
		helper.succeed();
	}

	// --- Crawlways and trap shafts ---

	private static boolean walkable(GameTestHelper helper, BlockPos p) {
		// A standing spot for a player: feet cell and head cell both without collision. Positions
		// are relative.
		return open(helper, p) && open(helper, p.above());
	}

	/**
	 * Reads the collision shape at the absolute position, as the level is queried directly.
	 */
	private static boolean open(GameTestHelper helper, BlockPos p) {
		return helper.getBlockState(p).getCollisionShape(helper.getLevel(), helper.absolutePos(p)).isEmpty();
	}

	/**
	 * Cuts a crawlway through solid stone between two air chambers, then searches for a walking
	 * route from one chamber to the other.
	 */
	private static void crawlwayLinksChambers(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		Predicate<BlockPos> arena = inArena(helper);
		// A 9x9 stone block with air boxes at each end: the wall in between.
		boolean cut = false;
		// Tries seeds 1 to 40 until crawl reports a cut; each try refills the stone and reopens
		// both chambers first, so a failed try leaves nothing for the next. The chambers are air
		// at x 0 to 1 and 7 to 8, y 2 to 3, z 3 to 5, and the crawl starts at the west chamber's
		// east edge heading east.
		for (long seed = 1L; seed <= 40L && !cut; seed += 1L) {
			fill(helper, 5, Blocks.STONE.defaultBlockState());
			clear(helper, new BlockPos(0, 2, 3), new BlockPos(1, 3, 5));
			clear(helper, new BlockPos(7, 2, 3), new BlockPos(8, 3, 5));
			cut = CrawlwayFeature.crawl(level, helper.absolutePos(new BlockPos(1, 2, 4)),
				Direction.EAST, RandomSource.create(seed), arena);
		}
		helper.assertTrue(cut, "a crawlway reaches the next chamber");
		// And walks: a player fits (and steps) through, from one side to the other.
		Set<BlockPos> seen = new HashSet<>();
		ArrayDeque<BlockPos> todo = new ArrayDeque<>(List.of(new BlockPos(1, 2, 4)));
		boolean reached = false;
		while (!todo.isEmpty() && !reached) {
			BlockPos p = todo.poll();
			if (!seen.add(p)) continue;
			reached = p.getX() >= 7;
			// Each move is one horizontal step, either level, one down or one up. Cells outside 0
			// to 8 on x and z or 1 to 4 on y are skipped, which keeps the head cell at y + 1
			// inside the arena.
			for (Direction d : Direction.Plane.HORIZONTAL) for (int dy = -1; dy <= 1; dy++) {
				BlockPos n = p.relative(d).above(dy);
				if (n.getX() < 0 || n.getX() > 8 || n.getZ() < 0 || n.getZ() > 8) continue;
				if (n.getY() < 1 || n.getY() > 4) continue;
				// A step up also needs the cell two above the current feet to be open, the
				// headroom to jump before moving across.
				if (walkable(helper, n) && (dy <= 0 || open(helper, p.above(2)))) todo.add(n);
			}
		}
		helper.assertTrue(reached, "a player can walk (and step) from one chamber to the other through the crawlway");
		helper.succeed();
	}

	/**
	 * Checks that a trap shaft refuses a site with water nearby and digs nothing, then on dry
	 * stone opens a column to the surface that is wider at the bottom, with a bone floor and bare
	 * ground round its mouth.
	 */
	private static void trapShaft(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		// Stone up to y 4, a layer of grass on top.
		fill(helper, 4, Blocks.STONE.defaultBlockState());
		for (int x = 0; x <= 8; x++) for (int z = 0; z <= 8; z++) {
			helper.setBlock(new BlockPos(x, 5, z), Blocks.GRASS_BLOCK);
		}
		// Absolute base of the centre column at relative y 0; every call asks for y 1 to 5 from
		// there, the floor layer up to the grass.
		BlockPos c = helper.absolutePos(new BlockPos(4, 0, 4));
		// Water off to the side: the shaft must refuse and dig nothing.
		helper.setBlock(new BlockPos(4, 1, 7), Blocks.WATER);
		// Seed 1 in every call, so the refusal, the blocker and the successful shaft all see the
		// same random choices.
		helper.assertFalse(TrapShaftFeature.shaft(level, c.getX(), c.getZ(),
			c.getY() + 1, c.getY() + 5, RandomSource.create(1L), 3, 2),
			"no shaft where it would spill water");
		helper.assertTrue(helper.getBlockState(new BlockPos(4, 5, 4)).is(Blocks.GRASS_BLOCK),
			"and nothing was dug");
		// With the water back to stone, blocker takes the same arguments and names whatever would
		// still stop the shaft; it feeds only the failure message.
		helper.setBlock(new BlockPos(4, 1, 7), Blocks.STONE);
		String blocker = TrapShaftFeature.blocker(level, c.getX(), c.getZ(),
			c.getY() + 1, c.getY() + 5, RandomSource.create(1L), 3, 2);
		helper.assertTrue(TrapShaftFeature.shaft(level, c.getX(), c.getZ(),
			c.getY() + 1, c.getY() + 5, RandomSource.create(1L), 3, 2),
			"a shaft from the surface down to the floor; in the way: " + blocker);

		// The centre column must be open from y 2 through the grass layer at y 5; y 1 is the floor
		// checked further down.
		for (int y = 2; y <= 5; y++) {
			helper.assertTrue(helper.getBlockState(new BlockPos(4, y, 4)).isAir(), "open from the floor to the sky, y " + y);
		}
		// A bell: wider at the floor than at the mouth, so a fall never climbs out.
		long bellAir = find(helper, BlockBehaviour.BlockStateBase::isAir).stream().filter(p -> p.getY() == 2).count();
		long mouthAir = find(helper, BlockBehaviour.BlockStateBase::isAir).stream().filter(p -> p.getY() == 5).count();
		helper.assertTrue(bellAir > mouthAir, "wider at the bottom (" + bellAir + ") than at the mouth (" + mouthAir + "): too wide to climb out");
		// A floor of old bones, and the tell written around the mouth.
		BlockState floor = helper.getBlockState(new BlockPos(4, 1, 4));
		helper.assertTrue(floor.is(ModCaveWorld.BONE_BRECCIA.get()) || floor.is(ModCaveWorld.DEN_EARTH.get())
			|| floor.is(Blocks.GRAVEL), "a floor of breccia, den earth or gravel, got " + floor);
		// At least three breccia blocks anywhere in the arena, y 0 to 5.
		helper.assertTrue(find(helper, s -> s.is(ModCaveWorld.BONE_BRECCIA.get())).size() >= 3,
			"old bones at the bottom: breccia");
		helper.assertTrue(find(helper, s -> s.is(Blocks.GRAVEL) || s.is(Blocks.COARSE_DIRT)).stream()
			.anyMatch(p -> p.getY() == 5), "the tell: bare gravel and coarse dirt round the mouth");
		helper.succeed();
	}

	// --- Layer 1 through the real generator ---

	private record Sampler(ChunkGenerator generator, IceAgeBiomeSource source, RandomState random) {
		/**
		 * Takes the overworld generator of the normal world preset from the level's registries and
		 * builds a RandomState for the given seed from its noise settings. Both casts fail the
		 * test unless that generator is noise-based and its biome source is an IceAgeBiomeSource.
		 */
		static Sampler of(GameTestHelper helper, long seed) {
			WorldPreset preset = helper.getLevel().registryAccess().lookupOrThrow(Registries.WORLD_PRESET)
				.getOrThrow(WorldPresets.NORMAL).value();
			ChunkGenerator generator = preset.overworld().orElseThrow().generator();
			var noise = (NoiseBasedChunkGenerator) generator;
			RandomState random = RandomState.create(noise.generatorSettings().value(),
				helper.getLevel().registryAccess().lookupOrThrow(Registries.NOISE), seed);
			return new Sampler(generator, (IceAgeBiomeSource) generator.getBiomeSource(), random);
		}

		/**
		 * Converts block coordinates to the biome source's quarter coordinates by shifting right
		 * 2, one biome cell per 4 blocks: x 17 gives 4, and -1 gives -1 because the shift rounds
		 * down.
		 */
		Holder<Biome> at(int x, int y, int z) {
			return source.getNoiseBiome(x >> 2, y >> 2, z >> 2, random.sampler());
		}
	}

	/**
	 * Samples the biome source directly: glacier caves must be among its possible biomes, replace
	 * the glacier at cave depth under glacier surfaces with the den warrens below, and give way to
	 * the glacier again when the override switch is turned off.
	 */
	private static void glacierCavesUnderGlaciers(GameTestHelper helper) {
		Sampler s = Sampler.of(helper, 1L);
		Set<ResourceKey<Biome>> possible = new HashSet<>();
		s.source().possibleBiomes().forEach(b -> possible.add(b.unwrapKey().orElseThrow()));
		helper.assertTrue(possible.contains(ModCaveWorld.GLACIER_CAVES),
			"the glacier caves can generate in new Ice Age worlds");

		// Glacier columns found under the real surface: layer 1 is the
		// glacier caves, and the Den Warrens still lie under them.
		List<int[]> under = new ArrayList<>();
		// A 48 by 48 grid 112 blocks apart, offset by 17, so each axis runs from -2671 to 2593;
		// the scan stops after 60 columns.
		for (int gx = -24; gx < 24 && under.size() < 60; gx++) for (int gz = -24; gz < 24 && under.size() < 60; gz++) {
			int x = gx * 112 + 17, z = gz * 112 + 17;
			int surface = s.generator().getBaseHeight(x, z,
				Heightmap.Types.OCEAN_FLOOR_WG,
				helper.getLevel(), s.random());
			// A column counts only if its worldgen surface is above y 100 and the biome two blocks
			// over it is the glacier. It is sampled 48 below the surface, with 24 as the floor: a
			// surface at 150 gives y 102.
			if (surface > 100 && s.at(x, surface + 2, z).is(ModWorld.GLACIER)) {
				under.add(new int[] { x, Math.max(24, surface - 48), z });
			}
		}
		// At least 6 sampled columns are needed before the ratios below are checked.
		helper.assertTrue(under.size() >= 6, "enough glacier columns sampled: " + under.size());
		Map<String, Integer> seen = new TreeMap<>();
		// seen tallies biome paths in sorted order for the failure message; the counters count
		// columns whose layer-1 point is glacier caves or glacier, and whose point at y -16 is in
		// the den warrens tag.
		int caves = 0, glacier = 0, warrens = 0;
		for (int[] c : under) {
			Holder<Biome> b = s.at(c[0], c[1], c[2]);
			seen.merge(b.unwrapKey().orElseThrow().identifier().getPath(), 1, Integer::sum);
			caves += b.is(ModCaveWorld.GLACIER_CAVES) ? 1 : 0;
			glacier += b.is(ModWorld.GLACIER) ? 1 : 0;
			warrens += s.at(c[0], -16, c[2])
				.is(ModCaveWorld.IS_DEN_WARRENS) ? 1 : 0;
		}
		// At least 30% glacier caves and at most 10% glacier at layer 1: with 20 columns, 6 or
		// more caves and 2 or fewer glacier.
		helper.assertTrue(caves >= under.size() * 0.3 && glacier <= under.size() * 0.1,
			"layer 1 inside glaciers is the glacier caves, not the glacier: " + seen);
		// With 20 columns, 12 or more must have the den warrens at y -16.
		helper.assertTrue(warrens >= under.size() * 0.6,
			"and the Den Warrens still lie under them: " + warrens + "/" + under.size());

		// The switch: off, the glacier shows through again at its own depth.
		try {
			// false turns the override off; the finally block sets it back to null whatever the
			// asserts do, so a failure here does not leave the switch off for later tests. The
			// sampler is reused, so only the switch differs from the first pass.
			CaveWorldConfig.glacierOverride = false;
			int off = 0, back = 0;
			for (int[] c : under) {
				Holder<Biome> b = s.at(c[0], c[1], c[2]);
				off += b.is(ModCaveWorld.GLACIER_CAVES) ? 1 : 0;
				back += b.is(ModWorld.GLACIER) ? 1 : 0;
			}
			helper.assertValueEqual(off, 0, "switch off: no glacier caves");
			// There must now be at least as many glacier columns as there were glacier caves
			// columns before.
			helper.assertTrue(back >= caves, "switch off: the glacier's own biome is back in its caves ("
				+ back + ")");
		} finally {
			CaveWorldConfig.glacierOverride = null;
		}
		helper.succeed();
	}

	/**
	 * Keys of the placed features a biome lists for one decoration step, as namespace:path
	 * strings. The feature list is indexed by the step's ordinal and can be shorter than the enum,
	 * so a step past its end gives an empty set; features held without a key are skipped.
	 */
	private static Set<String> stepFeatures(Biome biome, GenerationStep.Decoration step) {
		Set<String> out = new HashSet<>();
		List<HolderSet<PlacedFeature>> steps = biome.getGenerationSettings().features();
		if (step.ordinal() < steps.size()) {
			for (Holder<PlacedFeature> f : steps.get(step.ordinal())) {
				f.unwrapKey().ifPresent(k -> out.add(k.identifier().toString()));
			}
		}
		return out;
	}

	/**
	 * Reads the loaded registries to check that the glacier caves keep the glacier's underground
	 * features, monsters, most other spawns and the listed biome tags, that every cave switch is
	 * on by default, and that the cave placed features and den hollow modifier are registered.
	 */
	private static void glacierCavesKeepTheGlacier(GameTestHelper helper) {
		RegistryAccess access = helper.getLevel().registryAccess();
		Registry<Biome> biomes = access.lookupOrThrow(Registries.BIOME);
		Holder<Biome> caves = biomes.getOrThrow(ModCaveWorld.GLACIER_CAVES);
		Holder<Biome> glacier = biomes.getOrThrow(ModWorld.GLACIER);

		// The glacier's vanilla underground features, except disks, underwater
		// magma and surface features, are kept in its caves.
		for (GenerationStep.Decoration step : List.of(GenerationStep.Decoration.LAKES,
			GenerationStep.Decoration.LOCAL_MODIFICATIONS, GenerationStep.Decoration.UNDERGROUND_STRUCTURES,
			GenerationStep.Decoration.UNDERGROUND_ORES, GenerationStep.Decoration.UNDERGROUND_DECORATION,
			GenerationStep.Decoration.FLUID_SPRINGS)) {
			Set<String> ours = stepFeatures(caves.value(), step);
			for (String f : stepFeatures(glacier.value(), step)) {
				// Only vanilla features are required; disks, underwater magma and anything with
				// _surface in its key are left out.
				if (!f.startsWith("minecraft:") || f.contains("disk_")
					|| f.contains("underwater_magma") || f.contains("_surface")) continue;
				helper.assertTrue(ours.contains(f), "glacier caves keep " + f + " (" + step + ")");
			}
		}
		// The emerald ore placement is checked by name as well.
		helper.assertTrue(stepFeatures(caves.value(), GenerationStep.Decoration.UNDERGROUND_ORES)
			.contains("minecraft:ore_emerald"), "emeralds stay");
		Set<EntityType<?>> caveMonsters = new HashSet<>();
		caves.value().getMobSettings().getMobs(MobCategory.MONSTER).unwrap()
			.forEach(w -> caveMonsters.add(w.value().type()));
		// Every glacier monster except the creeper must also spawn in the caves, compared by
		// entity type alone.
		glacier.value().getMobSettings().getMobs(MobCategory.MONSTER).unwrap().forEach(w ->
			helper.assertTrue(w.value().type() == EntityType.CREEPER || caveMonsters.contains(w.value().type()),
				"glacier caves keep " + w.value().type()));

		// The beasts: the glacier's spawns, apart from those left out, are in its caves.
		for (MobCategory category : List.of(MobCategory.CREATURE, MobCategory.AMBIENT,
			MobCategory.UNDERGROUND_WATER_CREATURE)) {
			Set<String> a = new HashSet<>();
			Set<String> b = new HashSet<>();
			// Entries become the id, an x and the weight, so a kept spawn must keep its weight as
			// well; a mob with weight 10 reads as its id followed by x10. The gone set lists ids
			// the caves may leave out.
			caves.value().getMobSettings().getMobs(category).unwrap().forEach(w ->
				a.add(BuiltInRegistries.ENTITY_TYPE.getKey(w.value().type()) + "x" + w.weight()));
			Set<String> gone = Set.of("minecraft:goat", "minecraft:polar_bear",
				"primitivecraft:musk_ox", "primitivecraft:giant_eagle", "primitivecraft:marsupial_lion",
				"primitivecraft:giant_vampire_bat", "primitivecraft:giant_whip_spider",
				"primitivecraft:giant_cave_owl", "primitivecraft:giant_salamander");
			glacier.value().getMobSettings().getMobs(category).unwrap().stream()
				.filter(w -> !gone.contains(BuiltInRegistries.ENTITY_TYPE.getKey(w.value().type()).toString()))
				.forEach(w -> b.add(BuiltInRegistries.ENTITY_TYPE.getKey(w.value().type()) + "x" + w.weight()));
			helper.assertTrue(a.containsAll(b), "glacier caves keep the glacier's " + category
				+ " spawns: " + b + " in " + a);
		}

		// Biome tags.
		for (String tag : List.of("minecraft:is_overworld", "minecraft:has_structure/mineshaft",
			"minecraft:has_structure/trial_chambers", "minecraft:stronghold_biased_to", "minecraft:is_mountain",
			"primitivecraft:is_glacial", "primitivecraft:is_glacier_caves", "primitivecraft:is_ice_age_underground")) {
			// Each tag string is parsed into a biome tag key, and the caves holder must be in it.
			helper.assertTrue(caves.is(TagKey.create(Registries.BIOME,
				Identifier.parse(tag))), "glacier caves are in #" + tag);
		}
		// Every switch is on by default, in the config and as a data condition.
		for (String name : CaveWorldConfig.names()) {
			helper.assertTrue(CaveWorldConfig.enabled(name), name + " is on by default");
			helper.assertTrue(new CaveWorldEnabledCondition(name).test(
				ICondition.IContext.EMPTY), name + " data condition");
		}
		// The placed features exist; den hollows grow in the Den Warrens,
		// ice sheath in the glacier caves.
		for (String placed : List.of("den_hollow", "bone_bed", "guano_mound", "crawlway", "trap_shaft",
			"ice_sheath", "icicles", "hoarfrost", "frozen_fall", "meltwater_pool", "frozen_carcass")) {
			// Each name must exist as a placed feature under the mod's namespace.
			helper.assertTrue(access.lookupOrThrow(Registries.PLACED_FEATURE).get(
				ResourceKey.create(Registries.PLACED_FEATURE, PrimitiveCraft.id(placed))).isPresent(),
				"placed feature " + placed);
		}
		helper.assertTrue(stepFeatures(biomes.getOrThrow(ModWorld.DEN_WARRENS)
			.value(), GenerationStep.Decoration.UNDERGROUND_DECORATION)
			.contains("primitivecraft:den_hollow"), "the Den Warrens grow den hollows");
		helper.assertTrue(stepFeatures(caves.value(), GenerationStep.Decoration.UNDERGROUND_DECORATION)
			.contains("primitivecraft:ice_sheath"), "the glacier caves are sheathed in ice");
		// The modifier loads with the switch on.
		helper.assertTrue(access.lookupOrThrow(NeoForgeRegistries.Keys.BIOME_MODIFIERS).get(ResourceKey.create(
			NeoForgeRegistries.Keys.BIOME_MODIFIERS, PrimitiveCraft.id("caveworld_den_hollows"))).isPresent(),
			"the den hollow modifier loads while its switch is on");
		helper.succeed();
	}

	// --- Ice: walls, icicles, pools, sealed ---

	private static void iceFeatures(GameTestHelper helper) {
		// Sheaths a stone room in ice, hangs icicles from its vault, sinks a meltwater pool into
		// its floor, then thaws one icicle by light and checks that the pool keeps its water.
		ServerLevel level = helper.getLevel();
		Predicate<BlockPos> arena = inArena(helper);

		// A box of stone; sheath it.
		fill(helper, 5, Blocks.STONE.defaultBlockState());
		// The stone box spans y 1 to 5 with an air room at x and z 1 to 7, y 2 to 4: walls at 0
		// and 8 on x and z, floor at y 1, vault at y 5.
		clear(helper, new BlockPos(1, 2, 1), new BlockPos(7, 4, 7));
		// An ore set in the west wall, to check that sheathing leaves it in place.
		helper.setBlock(new BlockPos(0, 3, 4), Blocks.IRON_ORE);
		// column runs for all 81 columns from relative y 1 to 5, each bounded by the arena
		// predicate.
		for (int x = 0; x <= 8; x++) for (int z = 0; z <= 8; z++) {
			BlockPos col = helper.absolutePos(new BlockPos(x, 0, z));
			IceSheathFeature.column(level, col.getX(), col.getZ(), col.getY() + 1, col.getY() + 5, arena);
		}
		helper.assertTrue(helper.getBlockState(new BlockPos(0, 3, 4)).is(Blocks.IRON_ORE),
			"ores stay in the ice walls");
		Predicate<BlockState> wallIce = s -> s.is(Blocks.PACKED_ICE) || s.is(Blocks.BLUE_ICE);
		helper.assertTrue(wallIce.test(helper.getBlockState(new BlockPos(0, 3, 3))), "a wall turns to glacier ice");
		helper.assertTrue(wallIce.test(helper.getBlockState(new BlockPos(4, 5, 4))), "the vault turns to glacier ice");
		BlockState floor = helper.getBlockState(new BlockPos(4, 1, 4));
		helper.assertTrue(floor.is(Blocks.SNOW_BLOCK) || floor.is(Blocks.PACKED_ICE),
			"the floor turns to snow or ice, got " + floor);
		// (0, 1, 0) is a bottom corner that shares no face with an air cell.
		helper.assertTrue(helper.getBlockState(new BlockPos(0, 1, 0)).is(Blocks.STONE),
			"rock out of reach of the cave air stays rock");

		// Icicles hang from the ice vault and break without it.
		helper.assertValueEqual(IcicleFeature.hang(level, helper.absolutePos(new BlockPos(4, 4, 4)), 2,
			Direction.DOWN, arena), 2, "two icicles hang");
		helper.assertTrue(helper.getBlockState(new BlockPos(4, 4, 4)).getValue(IcicleBlock.THICKNESS)
			== DripstoneThickness.FRUSTUM
			&& helper.getBlockState(new BlockPos(4, 3, 4)).getValue(IcicleBlock.THICKNESS) == DripstoneThickness.TIP,
			"frustum over tip");
		// Removing the vault must break both icicles through the block updates that follow; the
		// vault is put back afterwards for the remaining checks.
		helper.setBlock(new BlockPos(4, 5, 4), Blocks.AIR);
		helper.assertTrue(helper.getBlockState(new BlockPos(4, 4, 4)).isAir()
			&& helper.getBlockState(new BlockPos(4, 3, 4)).isAir(),
			"without the vault the icicles break");
		helper.setBlock(new BlockPos(4, 5, 4), Blocks.PACKED_ICE);

		// A meltwater pool sinks into the floor.
		helper.assertTrue(MeltwaterPoolFeature.pool(level, helper.absolutePos(new BlockPos(3, 1, 3)),
			RandomSource.create(4L), 1, arena), "a pool fits the floor");
		// Water cells anywhere in the arena, kept to compare after the thaw.
		int water = find(helper, s -> s.getFluidState().is(FluidTags.WATER)).size();
		helper.assertTrue(water >= 1, "the pool holds water");

		// Thawing: an icicle lit by glowstone melts on a random tick,
		// and the pool keeps its water.
		helper.assertValueEqual(IcicleFeature.hang(level, helper.absolutePos(new BlockPos(6, 4, 6)), 1,
			Direction.DOWN, arena), 1, "an icicle hangs");
		helper.setBlock(new BlockPos(6, 3, 5), Blocks.GLOWSTONE);
		// The thaw check waits 20 ticks, and the test succeeds only inside this callback, within
		// the 60-tick limit. The random tick is called directly instead of waiting for one.
		helper.runAfterDelay(20L, () -> {
			BlockPos icicle = helper.absolutePos(new BlockPos(6, 4, 6));
			level.getBlockState(icicle).randomTick(level, icicle, level.getRandom());
			helper.assertTrue(level.getBlockState(icicle).isAir(), "glowstone light (15) thaws the icicle");
			// The arena's water count must be the same as before the thaw.
			helper.assertValueEqual(find(helper, s -> s.getFluidState().is(FluidTags.WATER)).size(),
				water, "no water ran out of the pool");
			helper.succeed();
		});
	}

	/**
	 * Not instantiable; everything here is static and reached through the two event handlers.
	 */
	private CaveWorldGameTests() {}
}
