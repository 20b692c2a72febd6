package com.weltatix.primitivecraft.world.r10.tundra;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModWorld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Game tests for the tundra. The names say what is asserted:
 *  - {@code tundra_blocks_match_their_rungs}: lichen turf has grass's numbers, tools and tags,
 *    is #dirt and drops as grass does; dwarf birch leaves have birch leaves' numbers, drop at
 *    most one stick by hand and themselves to shears.
 *  - {@code tundra_landforms_hold_and_stand}: a pond holds water under ice, a thaw slump digs
 *    its pit and melts out an animal, a pingo rises as frozen earth with an ice spire, and the
 *    pond does not spill.
 *  - {@code tundra_biomes_wear_their_ground}: the tundra biomes carry the expected features,
 *    lose the replaced vanilla ones, and the lichen tundra is snowy only in patches.
 */
@EventBusSubscriber(modid = "primitivecraft")
public final class TundraGameTests {

	/**
	 * Padding is passed into the TestData, so only the landform test, which builds far outside the
	 * arena, asks for 24.
	 */
	private record Entry(String name, int maxTicks, Consumer<GameTestHelper> function, int padding) {
		Entry(String name, int maxTicks, Consumer<GameTestHelper> function) { this(name, maxTicks, function, 0); }
	}

	private static final List<Entry> TESTS = new ArrayList<>();

	static {
		TESTS.add(new Entry("tundra_blocks_match_their_rungs", 20, TundraGameTests::blocksMatchTheirRungs));
		TESTS.add(new Entry("tundra_landforms_hold_and_stand", 100, TundraGameTests::landforms, 24));
		TESTS.add(new Entry("tundra_biomes_wear_their_ground", 20, TundraGameTests::biomesWearTheirGround));
	}

	@SubscribeEvent
	static void registerFunctions(RegisterEvent event) {
		// Each test function is registered under the same id that registerTests uses to look it
		// up.
		for (Entry entry : TESTS) event.register(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()), entry::function);
	}

	@SubscribeEvent
	static void registerTests(RegisterGameTestsEvent event) {
		Holder<TestEnvironmentDefinition<?>> environment =
				event.registerEnvironment(PrimitiveCraft.id("r10_tundra"));
		for (Entry entry : TESTS) {
			ResourceKey<Consumer<GameTestHelper>> function =
					ResourceKey.create(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()));
			event.registerTest(PrimitiveCraft.id(entry.name()),
					new FunctionGameTestInstance(function, new TestData(environment,
							PrimitiveCraft.id("arena"), entry.maxTicks(), 0, true,
							Rotation.NONE, false, 1, 1, false, entry.padding())));
		}
	}

	// --- Block numbers and drops ---

	private static ItemStack silk(GameTestHelper helper, Item item) {
		ItemStack tool = new ItemStack(item);
		ItemEnchantments.Mutable enchants = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
		// Silk touch is looked up in the level's registries, since enchantments are data-driven
		// and keyed rather than fixed objects.
		enchants.set(helper.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
				.getOrThrow(Enchantments.SILK_TOUCH), 1);
		tool.set(DataComponents.ENCHANTMENTS, enchants.toImmutable());
		return tool;
	}

	/** What one block drops with the given tool and loot seed. */
	private static Map<Item, Integer> roll(GameTestHelper helper, BlockState state, ItemStack tool, long seed) {
		ServerLevel level = helper.getLevel();
		LootTable table = level.getServer().reloadableRegistries()
				.getLootTable(state.getBlock().getLootTable().orElseThrow());
		LootParams params = new LootParams.Builder(level)
				.withParameter(LootContextParams.ORIGIN, helper.absoluteVec(new Vec3(4, 1, 4)))
				.withParameter(LootContextParams.TOOL, tool)
				.withParameter(LootContextParams.BLOCK_STATE, state)
				.create(LootContextParamSets.BLOCK);
		Map<Item, Integer> out = new HashMap<>();
		// Empty stacks are dropped and counts are summed per item, so two maps compare equal when
		// the totals match.
		table.getRandomItems(params, seed).stream().filter(s -> !s.isEmpty())
				.forEach(s -> out.merge(s.getItem(), s.getCount(), Integer::sum));
		return out;
	}

	private static void sameNumbers(GameTestHelper helper, Block ours, Block theirs) {
		ServerLevel level = helper.getLevel();
		BlockPos pos = helper.absolutePos(new BlockPos(4, 1, 4));
		BlockState a = ours.defaultBlockState(), b = theirs.defaultBlockState();
		String n = BuiltInRegistries.BLOCK.getKey(ours) + " vs " + BuiltInRegistries.BLOCK.getKey(theirs) + ": ";
		helper.assertValueEqual(a.getDestroySpeed(level, pos), b.getDestroySpeed(level, pos), n + "hardness");
		helper.assertValueEqual(ours.getExplosionResistance(), theirs.getExplosionResistance(), n + "blast resistance");
		helper.assertValueEqual(a.requiresCorrectToolForDrops(), b.requiresCorrectToolForDrops(), n + "needs a tool");
		// Dig speed with each wooden tool and with shears.
		for (Item tool : List.of(Items.WOODEN_PICKAXE, Items.WOODEN_SHOVEL, Items.WOODEN_AXE, Items.WOODEN_HOE, Items.SHEARS))
			helper.assertValueEqual(new ItemStack(tool).getDestroySpeed(a), new ItemStack(tool).getDestroySpeed(b),
					n + "speed of " + tool);
		// The mining tags and the leaves tag match too.
		for (TagKey<Block> tag : List.of(BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.MINEABLE_WITH_SHOVEL,
				BlockTags.MINEABLE_WITH_AXE, BlockTags.MINEABLE_WITH_HOE, BlockTags.LEAVES))
			helper.assertValueEqual(a.is(tag), b.is(tag), n + "tag " + tag.location());
	}

	private static void blocksMatchTheirRungs(GameTestHelper helper) {
		// --- The turf: held level with grass, and proven to drop what grass drops ---
		Block turf = ModR10Tundra.LICHEN_TURF.get();
		sameNumbers(helper, turf, Blocks.GRASS_BLOCK);
		helper.assertTrue(turf.defaultBlockState().is(BlockTags.DIRT),
				"lichen turf is #dirt, so tundra plants and saplings take root on it");

		// Drops by hand, with a shovel and with a silk touch shovel, seed by seed.
		List<ItemStack> tools = List.of(ItemStack.EMPTY, new ItemStack(Items.IRON_SHOVEL), silk(helper, Items.IRON_SHOVEL));
		for (ItemStack tool : tools) {
			// Only the silk touch shovel has enchantments here, so this flag tells it apart from
			// the bare hand and the plain shovel.
			boolean silky = tool.has(DataComponents.ENCHANTMENTS)
					&& !tool.get(DataComponents.ENCHANTMENTS).isEmpty();
			for (long seed = 1; seed <= 10; seed++) {
				Map<Item, Integer> a = roll(helper, turf.defaultBlockState(), tool, seed);
				// With silk touch grass drops itself, where the turf drops itself.
				Map<Item, Integer> b = new HashMap<>();
				roll(helper, Blocks.GRASS_BLOCK.defaultBlockState(), tool, seed)
						.forEach((item, k) -> b.merge(silky && item == Items.GRASS_BLOCK ? turf.asItem() : item, k, Integer::sum));
				helper.assertValueEqual(a, b, "lichen turf drops as grass does, with " + tool.getItem());
			}
		}

		// --- The dwarf birch leaves: held to birch leaves' numbers ---
		Block leaves = ModR10Tundra.DWARF_BIRCH_LEAVES.get();
		sameNumbers(helper, leaves, Blocks.BIRCH_LEAVES);
		// By hand at most one stick per roll, sticks often enough overall, and shears keep the leaves.
		BlockState state = leaves.defaultBlockState();
		int sticks = 0;
		// Forty seeds keep the stick count steady: 8 sticks means a drop rate of about one in
		// five.
		for (long seed = 1; seed <= 40; seed++) {
			Map<Item, Integer> hand = roll(helper, state, ItemStack.EMPTY, seed);
			helper.assertTrue(hand.keySet().stream().allMatch(i -> i == Items.STICK) && hand.getOrDefault(Items.STICK, 0) <= 1,
					"dwarf birch leaves drop at most one stick by hand: " + hand);
			sticks += hand.getOrDefault(Items.STICK, 0);
			helper.assertValueEqual(roll(helper, state, new ItemStack(Items.SHEARS), seed),
					Map.of(leaves.asItem(), 1), "shears keep the leaves");
		}
		// Only the total is checked, so a rare run of unlucky seeds can't fail the test unless
		// sticks fall below 8.
		helper.assertTrue(sticks >= 8, "a dwarf birch gives sticks often enough to matter (" + sticks + " in 40)");

		helper.succeed();
	}

	// --- Landforms ---

	private static int count(GameTestHelper helper, Block block) {
		int n = 0;
		for (BlockPos p : BlockPos.betweenClosed(new BlockPos(0, 1, 0), new BlockPos(8, 5, 8)))
			n += helper.getBlockState(p).is(block) ? 1 : 0;
		return n;
	}

	private static boolean carcassIn(GameTestHelper helper, BlockPos from, BlockPos to) {
		for (BlockPos p : BlockPos.betweenClosed(from, to))
			if (BuiltInRegistries.BLOCK.getKey(helper.getBlockState(p).getBlock()).getPath().startsWith("frozen_")) return true;
		return false;
	}

	private static void landforms(GameTestHelper helper) {
		// The arena: level ground at y=3 from z=-6 southward, stepping down northward of it;
		// grass over two layers of dirt over permafrost.
		for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-8, -6, -20), new BlockPos(16, 9, 31))) {
			int y = p.getY();
			// North of z=-6 the ground steps down one block every 4 z: z=-10 tops out at y=2 and
			// z=-20 at y=0, giving the slump a slope.
			int top = p.getZ() < -6 ? 3 - (-6 - p.getZ()) / 4 : 3;
			helper.setBlock(p.immutable(), y > top ? Blocks.AIR
					: y == top ? Blocks.GRASS_BLOCK
					: y > top - 3 ? Blocks.DIRT : ModWorld.PERMAFROST.get());
		}
		ServerLevel level = helper.getLevel();

		// --- The pond: water under ice ---
		boolean pond = ThermokarstPondFeature.pond(level, helper.absolutePos(new BlockPos(4, 3, 4)), 2, false,
				RandomSource.create(7));
		helper.assertTrue(pond, "a pond fits on level ground");
		// The water count is taken before the delay so a spill shows up later as a different
		// count.
		int water = count(helper, Blocks.WATER);
		int ice = count(helper, Blocks.ICE);
		helper.assertTrue(water > 0 && ice > 0, "the pond holds water under ice (water " + water + ", ice " + ice + ")");

		// --- The slump: a pit dug out below the headwall, and an animal in it ---
		boolean slump = ThawSlumpFeature.slump(level, helper.absolutePos(new BlockPos(4, 3, -4)),
				Direction.NORTH, true, RandomSource.create(11));
		helper.assertTrue(slump, "a thaw slump opens on rolling ground");
		// y=0 and y=2 at z=-6 start as grass and dirt, so air there shows the slump dug its pit.
		helper.assertTrue(helper.getBlockState(new BlockPos(4, 0, -6)).isAir()
				&& helper.getBlockState(new BlockPos(4, 2, -6)).isAir(), "the slump's pit is dug out below the headwall");
		// Carcass blocks are found by their registry path beginning with frozen_, not by a list of
		// blocks.
		helper.assertTrue(carcassIn(helper, new BlockPos(-6, -5, -4), new BlockPos(14, 3, -1)),
				"an animal melts out of the headwall");

		// --- The pingo: a hill of frozen earth with an ice spire ---
		boolean pingo = TundraPingoFeature.pingo(level, helper.absolutePos(new BlockPos(4, 3, 20)), 6, true,
				RandomSource.create(5));
		helper.assertTrue(pingo, "a burst pingo rises");
		int earth = 0;
		boolean spire = false;
		// Heights 5 to 8 lie above the plain's grass at y=3, so blocks counted here belong to the
		// pingo.
		for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-4, 5, 12), new BlockPos(12, 8, 28))) {
			BlockState s = helper.getBlockState(p);
			earth += s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.DIRT) || s.is(Blocks.COARSE_DIRT)
					|| s.is(ModWorld.PERMAFROST.get()) ? 1 : 0;
		}
		// Only layer y=9 is searched, so the spire must rise at least six blocks above the ground.
		for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-2, 9, 14), new BlockPos(10, 9, 26)))
			spire |= helper.getBlockState(p).is(Blocks.PACKED_ICE) || helper.getBlockState(p).is(Blocks.BLUE_ICE);
		helper.assertTrue(earth >= 8, "the pingo is a hill of frozen earth, two blocks and more above the plain"
				+ " (" + earth + " blocks)");
		helper.assertTrue(spire, "its packed-ice core stands up in a spire");

		// --- Later: the pond has not spilled and its rim stays dry ---
		helper.runAfterDelay(60, () -> {
			helper.assertValueEqual(count(helper, Blocks.WATER), water, "the pond has not spilled");
			for (int x = 0; x <= 8; x++) for (int z = 0; z <= 8; z++)
				if (x == 0 || z == 0 || x == 8 || z == 8)
					helper.assertTrue(helper.getBlockState(new BlockPos(x, 3, z)).getFluidState().isEmpty(),
							"the rim stays dry at " + x + "," + z);
			helper.succeed();
		});
	}

	// --- Biome features ---

	private static Set<String> stepFeatures(Biome biome, GenerationStep.Decoration step) {
		Set<String> out = new HashSet<>();
		List<HolderSet<PlacedFeature>> steps = biome.getGenerationSettings().features();
		// Biomes list features by step ordinal and may have fewer steps than the enum, so a
		// missing step reads as empty.
		if (step.ordinal() < steps.size())
			for (Holder<PlacedFeature> f : steps.get(step.ordinal())) f.unwrapKey().ifPresent(k -> out.add(k.identifier().toString()));
		return out;
	}

	private static void biomesWearTheirGround(GameTestHelper helper) {
		Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
		Biome lichen = biomes.getOrThrow(ModWorld.LICHEN_TUNDRA).value();
		Biome snowy = biomes.getOrThrow(Biomes.SNOWY_PLAINS).value();
		Biome spikes = biomes.getOrThrow(Biomes.ICE_SPIKES).value();

		// All three biomes get the tundra ground, and the wind's snow after the freeze.
		for (Biome b : List.of(lichen, snowy, spikes)) {
			helper.assertTrue(stepFeatures(b, GenerationStep.Decoration.LOCAL_MODIFICATIONS)
					.contains("primitivecraft:tundra_ground"), "tundra ground");
			helper.assertTrue(stepFeatures(b, GenerationStep.Decoration.TOP_LAYER_MODIFICATION)
					.containsAll(List.of("minecraft:freeze_top_layer", "primitivecraft:tundra_snow")),
					"freeze, then the wind's snow");
		}

		// The lichen tundra grows dwarf birch, lichen and sedge, without the tundra flower feature.
		Set<String> veg = stepFeatures(lichen, GenerationStep.Decoration.VEGETAL_DECORATION);
		helper.assertTrue(veg.containsAll(List.of("primitivecraft:tundra_dwarf_birch",
				"primitivecraft:tundra_lichen", "primitivecraft:tundra_sedge"))
				&& !veg.contains("primitivecraft:flowers_tundra"),
				"lichen tundra: scrub, lichen and sedge clumps, flowers only in drifts: " + veg);
		// The snowy plains have their own dwarf birch.
		Set<String> snowVeg = stepFeatures(snowy, GenerationStep.Decoration.VEGETAL_DECORATION);
		helper.assertTrue(snowVeg.contains("primitivecraft:snowfield_dwarf_birch"),
				"the snowfield has its own scrub");

		// The snowy plains lose the vanilla trees, flowers and badlands grass patches.
		for (String gone : List.of("minecraft:trees_snowy", "minecraft:flower_default", "minecraft:patch_grass_badlands"))
			helper.assertTrue(!snowVeg.contains(gone), "snowy plains no longer grow " + gone);

		// The ice spikes lose the vanilla spike feature and get pingo ice instead.
		helper.assertTrue(!stepFeatures(spikes, GenerationStep.Decoration.SURFACE_STRUCTURES)
				.contains("minecraft:ice_spike")
				&& stepFeatures(spikes, GenerationStep.Decoration.LOCAL_MODIFICATIONS)
				.contains("primitivecraft:pingo_ice"), "the ice spikes stand on burst pingos");

		// The lichen tundra is cold enough to snow only in patches; the snowy plains are cold at the origin.
		int cold = 0, total = 0;
		// A 32 by 32 grid of samples, 8 blocks apart, makes 1024 columns.
		for (int x = 0; x < 256; x += 8) for (int z = 0; z < 256; z += 8) {
			total++;
			cold += lichen.coldEnoughToSnow(new BlockPos(x, 64, z), 63) ? 1 : 0;
		}
		// Between one sixth and five sixths of the samples must be cold: with 1024 samples, from
		// 171 to 852.
		helper.assertTrue(cold > total / 6 && cold < total * 5 / 6, "the lichen tundra is snowy in patches: "
				+ cold + " of " + total);
		helper.assertTrue(snowy.coldEnoughToSnow(new BlockPos(0, 64, 0), 63), "the snowfield stays snowy");

		helper.succeed();
	}

	private TundraGameTests() {}
}
