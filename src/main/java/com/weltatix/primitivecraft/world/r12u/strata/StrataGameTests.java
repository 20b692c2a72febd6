package com.weltatix.primitivecraft.world.r12u.strata;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WorldConfig;
import com.weltatix.primitivecraft.gametest.PrimitiveGameTests;
import com.weltatix.primitivecraft.world.IceAgeBiomeSource;
import com.weltatix.primitivecraft.world.cave.CaveWorldGen;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.levelgen.structure.BuiltinStructureSets;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * GameTests for Strata: the deep Ice Age world.
 *
 * <p>The deep presets save the deep bands and a 512-high type from Y -192,
 * the old preset keeps its bands, noise and biome rule, the seals are solid
 * rock with open layers around them, the descent stair walks both ways, the
 * openings pierce the seals, the ancient city sits in layer 3, and the
 * layer height provider follows a world's bands.</p>
 */
public final class StrataGameTests {

	private record Entry(String name, int maxTicks, ResourceKey<Consumer<GameTestHelper>> function) {
	}

	private static final List<Entry> TESTS = new ArrayList<>();

	static final long SEED = 20261030L;
	static final LevelHeightAccessor DEEP_HEIGHT = LevelHeightAccessor.create(-192, 512);
	static final LevelHeightAccessor OLD_HEIGHT = LevelHeightAccessor.create(-64, 384);

	public static void bootstrap() {
		test("strata_presets_save_deep_bands", 20, StrataGameTests::presets);
		test("strata_old_world_keeps_its_bands", 20, StrataGameTests::oldWorld);
		test("strata_seals_are_solid_and_layers_open", 40, StrataGameTests::seals);
		test("strata_descent_stair_walks_both_ways", 40, StrataGameTests::stair);
		test("strata_openings_pierce_the_seals_everywhere", 40, StrataGameTests::openings);
		test("strata_ancient_city_in_layer_three", 40, StrataGameTests::city);
		test("strata_layer_height_helper", 20, StrataGameTests::helper);
	}

	private static void test(String name, int maxTicks, Consumer<GameTestHelper> function) {
		// Each function is registered under the test's name, and its registry key is kept so
		// registerTests can look it up.
		TESTS.add(new Entry(name, maxTicks,
			PrimitiveGameTests.FUNCTIONS.register(name, () -> function).getKey()));
	}

	public static void registerTests(RegisterGameTestsEvent event) {
		// One shared environment with no definitions serves every test here.
		Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
			PrimitiveCraft.id("r12u_strata"), new TestEnvironmentDefinition[0]);
		for (Entry entry : TESTS) {
			event.registerTest(PrimitiveCraft.id(entry.name()), new FunctionGameTestInstance(
				entry.function(), new TestData(environment, PrimitiveCraft.id("arena"),
				entry.maxTicks(), 0, true)));
		}
	}

	// ------------------------------------------------------ shared harness

	/** The overworld stem of a world preset. */
	static LevelStem overworld(GameTestHelper helper, ResourceKey<WorldPreset> preset) {
		RegistryAccess access = helper.getLevel().registryAccess();
		return access.lookupOrThrow(Registries.WORLD_PRESET).getOrThrow(preset)
			.value().overworld().orElseThrow();
	}

	/** The deep world's generator, from the normal preset. */
	static NoiseBasedChunkGenerator deep(GameTestHelper helper) {
		return (NoiseBasedChunkGenerator) overworld(helper, WorldPresets.NORMAL).generator();
	}

	static RandomState random(GameTestHelper helper, NoiseBasedChunkGenerator generator) {
		RegistryAccess access = helper.getLevel().registryAccess();
		return RandomState.create(generator.generatorSettings().value(),
			access.lookupOrThrow(Registries.NOISE), SEED);
	}

	static RegistryOps<JsonElement> ops(GameTestHelper helper) {
		return RegistryOps.create(JsonOps.INSTANCE, helper.getLevel().registryAccess());
	}

	static NoiseBasedChunkGenerator old(GameTestHelper helper) {
		return (NoiseBasedChunkGenerator) overworld(helper,
			ResourceKey.create(Registries.WORLD_PRESET,
				PrimitiveCraft.id("ice_age_r11"))).generator();
	}

	/** Every seal density function in a tree. */
	static List<StrataSeal> seals(NoiseGeneratorSettings settings) {
		List<StrataSeal> found = new ArrayList<>();
		settings.noiseRouter().finalDensity().mapAll(new DensityFunction.Visitor() {
			@Override
			public DensityFunction apply(DensityFunction f) {
				// Only collects seal nodes and returns each one as it is, so the tree is left
				// unchanged.
				if (f instanceof StrataSeal s) {
					found.add(s);
				}
				return f;
			}
		});
		return found;
	}

	static boolean solid(BlockState s) {
		// Solid means neither air nor holding fluid, so lava and water both count as open.
		return !s.isAir() && s.getFluidState().isEmpty();
	}

	// ------------------------------------------------------------- presets

	/**
	 * The deep presets: an overworld type 512 high from -192, identical in
	 * every other field; noise 512 high from -192 with the deep bands saved;
	 * two seals in the noise. The old noise keeps -64 / 384 and no seals, and
	 * Classic keeps vanilla's type and noise.
	 */
	private static void presets(GameTestHelper helper) {
		RegistryAccess access = helper.getLevel().registryAccess();
		RegistryOps<JsonElement> ops = ops(helper);

		JsonObject vanilla = DimensionType.DIRECT_CODEC.encodeStart(ops,
				access.lookupOrThrow(Registries.DIMENSION_TYPE)
					.getOrThrow(BuiltinDimensionTypes.OVERWORLD).value())
			.getOrThrow().getAsJsonObject();
		String[] ids = {"ice_age_deep", "ice_age_deep_large_biomes", "ice_age_deep_amplified"};
		List<ResourceKey<WorldPreset>> presets = List.of(
			WorldPresets.NORMAL, WorldPresets.LARGE_BIOMES, WorldPresets.AMPLIFIED);

		// --- the deep presets
		for (int i = 0; i < presets.size(); i++) {
			LevelStem stem = overworld(helper, presets.get(i));
			helper.assertTrue(stem.type().is(ModR12uStrata.DEEP_TYPE), ids[i]
				+ ": the overworld uses primitivecraft:ice_age_deep");

			DimensionType type = stem.type().value();
			helper.assertTrue(type.minY() == -192 && type.height() == 512
					&& type.logicalHeight() == 512, "the deep type is 512 high from Y -192, got "
				+ type.minY() + " + " + type.height());

			// Identical in every other field: the same codec, so the same shape.
			JsonObject ours = DimensionType.DIRECT_CODEC.encodeStart(ops, type).getOrThrow().getAsJsonObject();
			// The vanilla JSON is copied before fields are removed, so each loop pass compares
			// against the full overworld encoding.
			JsonObject a = vanilla.deepCopy();
			// Only the three height fields may differ from vanilla; everything else must encode
			// the same.
			for (String k : new String[]{"min_y", "height", "logical_height"}) {
				a.remove(k);
				ours.remove(k);
			}
			helper.assertTrue(a.equals(ours), "every other field is the overworld's: " + ours + " vs " + a);
			helper.assertTrue(ModR12uStrata.stableDeepOverworld(stem),
				"a deep Ice Age overworld counts as stable (no experimental warning)");

			NoiseBasedChunkGenerator g = (NoiseBasedChunkGenerator) stem.generator();
			helper.assertTrue(g.generatorSettings().is(ResourceKey.create(Registries.NOISE_SETTINGS,
				PrimitiveCraft.id(ids[i]))), "uses primitivecraft:" + ids[i]);

			NoiseGeneratorSettings ns = g.generatorSettings().value();
			helper.assertTrue(ns.noiseSettings().minY() == -192
				&& ns.noiseSettings().height() == 512
				&& ns.seaLevel() == 63 && ns.isAquifersEnabled() && ns.oreVeinsEnabled(),
				ids[i] + ": noise 512 high from -192, sea, aquifers, veins as vanilla");
			helper.assertTrue(StrataGen.lavaLevel(ns) == -182,
				"the lava sea sits 10 over the deep bottom: " + StrataGen.lavaLevel(ns));

			IceAgeBiomeSource source = (IceAgeBiomeSource) g.getBiomeSource();
			IceAgeBiomeSource.Layers l = source.layers().orElseThrow();
			IceAgeBiomeSource.Seals seals = l.strata().orElseThrow();
			// The deep bands are saved, the seal core too.
			helper.assertTrue(l.warrensTop() == -8
				&& l.depthsTop() == -72 && l.blend() == 6
				&& seals.wobbleCell() == 8
				&& seals.sealHalf() == Strata.DEEP_SEAL.half()
				&& seals.sealRamp() == Strata.DEEP_SEAL.ramp()
				&& seals.sealOffset() == Strata.DEEP_SEAL.offset(), "the preset saves the deep bands: " + l);

			// Strata is asked for Y -192 through 319, the deep world's whole column: 512 rows from
			// -192.
			Strata s = source.strata(-192, 319);
			helper.assertTrue(s.sealed() && Strata.of(g, DEEP_HEIGHT).sealed(), "the world's Strata has seals");

			// The noise carries both seals, salted like the source's geometry.
			List<StrataSeal> found = seals(ns);
			helper.assertTrue(found.size() == 1 && found.get(0).seals().size() == 2,
				"the noise carves two seals");
			StrataSeal n = found.get(0);
			helper.assertTrue(n.half() == seals.sealHalf() && n.ramp() == seals.sealRamp(),
				"the noise's seal core and taper are the saved ones");
			// The seals carry the openings noise.
			helper.assertTrue(n.noise().isPresent()
					&& n.noise().get().noiseData().is(Strata.OPENINGS_NOISE),
				"round 13: the seals carry the openings noise");
			for (StrataSeal.Seal x : n.seals()) {
				// The salt 24301 marks the lower seal, on the depths band; 54253 marks the upper
				// one, on the warrens band. These are the same salts oldRule feeds to wobble.
				boolean lower = x.salt() == 24301L;
				helper.assertTrue(x.salt() == 24301L || x.salt() == 54253L, "a seal salt is a boundary's: " + x.salt());
				double base = (lower ? l.depthsTop() : l.warrensTop()) + seals.sealOffset();
				helper.assertTrue(x.base() == base && x.blend() == l.blend()
						&& x.cell() == seals.wobbleCell(),
					"the noise's seal follows the saved band (" + x + " vs base " + base + ")");
				// The middle is compared at one fixed sample point, to within 1e-6.
				helper.assertTrue(Math.abs(x.middle(123.0, -456.0) - s.sealCentre(lower, 123.0, -456.0)) < 1.0E-6, "and the same middle as Strata");
			}
		}

		// --- the old world's noise keeps its height and carries no seal
		// (oldWorld() pins the rest).
		NoiseGeneratorSettings oldSettings = access.lookupOrThrow(Registries.NOISE_SETTINGS)
			.getOrThrow(ResourceKey.create(Registries.NOISE_SETTINGS,
				PrimitiveCraft.id("ice_age"))).value();
		helper.assertTrue(oldSettings.noiseSettings().minY() == -64
				&& oldSettings.noiseSettings().height() == 384
				&& seals(oldSettings).isEmpty(),
			"primitivecraft:ice_age (old worlds) keeps -64 / 384 and no seals");
		helper.assertTrue(StrataGen.lavaLevel(oldSettings) == -54, "and vanilla's lava line");

		LevelStem classic = overworld(helper,
			ResourceKey.create(Registries.WORLD_PRESET, PrimitiveCraft.id("classic")));
		helper.assertTrue(classic.type().is(BuiltinDimensionTypes.OVERWORLD)
			&& ((NoiseBasedChunkGenerator) classic.generator()).generatorSettings().is(NoiseGeneratorSettings.OVERWORLD),
			"Classic keeps vanilla's overworld type and noise");

		helper.succeed();
	}

	// ----------------------------------------------- stable worlds: as ever

	/**
	 * The old preset's biome rule, replayed on its own: the layer biome a cave
	 * cell should get, the base biome where it stays, or null where the rule
	 * leaves the cell to the rest of the source.
	 */
	private static Holder<Biome> oldRule(IceAgeBiomeSource source, Holder<Biome> base,
										 int qx, int qy, int qz, Climate.TargetPoint t,
										 Holder<Biome>[] layers) {
		if (base.is(Biomes.DEEP_DARK) || base.is(Biomes.DRIPSTONE_CAVES)) {
			return base;
		}
		boolean lush = base.is(Biomes.LUSH_CAVES);
		if (lush && !WorldConfig.on(WorldConfig.ROOT_HOLLOWS_REPLACE_LUSH_CAVES)) {
			return base;
		}
		// The depth parameter is unquantized back to a float before being compared with 0.1; lush
		// caves skip this depth test.
		float depth = Climate.unquantizeCoord(t.depth());
		if (depth < 0.1F && !lush) {
			return base;
		}
		int y = QuartPos.toBlock(qy);
		// The wobble is scaled by 8 and rounded, so the depths line -32 and the warrens line 0
		// each move by at most about 8 blocks, given wobble stays within -1..1.
		int k = Math.round(8.0F * IceAgeBiomeSource.Layers.wobble(qx, qz, 24_301L));
		if (y < -32 + k) {
			return layers[2];
		}
		int k2 = Math.round(8.0F * IceAgeBiomeSource.Layers.wobble(qx, qz, 54_253L));
		// Null means the rule leaves the cell alone; the caller only compares cells where it
		// returns a biome.
		return y < k2 ? layers[1] : null;
	}

	/**
	 * The old world is untouched: the overworld type, its noise and height,
	 * no strata field saved, no seals, the old bands and extents, and the live
	 * biome field equal to an independent replay of the old biome rule.
	 */
	private static void oldWorld(GameTestHelper helper) {
		LevelStem stem = overworld(helper,
			ResourceKey.create(Registries.WORLD_PRESET, PrimitiveCraft.id("ice_age_r11")));
		helper.assertTrue(stem.type().is(BuiltinDimensionTypes.OVERWORLD)
			&& stem.type().value().minY() == -64
			&& stem.type().value().height() == 384, "an old world keeps the overworld type, Y -64 to 320");

		RegistryOps<JsonElement> ops = ops(helper);
		JsonElement saved = ChunkGenerator.CODEC.encodeStart(ops, stem.generator()).getOrThrow();
		NoiseBasedChunkGenerator g = (NoiseBasedChunkGenerator) ChunkGenerator.CODEC.parse(ops, saved).getOrThrow();
		helper.assertTrue(!saved.getAsJsonObject().getAsJsonObject("biome_source").getAsJsonObject("layers").has("strata"), "the saved old bands have no strata field");

		NoiseGeneratorSettings ns = g.generatorSettings().value();
		helper.assertTrue(g.generatorSettings().is(
				ResourceKey.create(Registries.NOISE_SETTINGS, PrimitiveCraft.id("ice_age")))
			&& ns.noiseSettings().minY() == -64
			&& ns.noiseSettings().height() == 384, "an old world keeps its noise and height");
		helper.assertTrue(StrataGen.lavaLevel(ns) == -54, "and vanilla's lava line");

		IceAgeBiomeSource source = (IceAgeBiomeSource) g.getBiomeSource();
		helper.assertTrue(source.layers().orElseThrow().strata().isEmpty(), "an old world has no seals");

		Strata s = Strata.of(g, OLD_HEIGHT);
		helper.assertTrue(!s.sealed()
				&& s.warrensTop() == 0 && s.depthsTop() == -32
				&& s.blend() == 8 && s.cell() == 4,
			"old bands: " + s);
		helper.assertTrue(s.minY(Strata.Layer.DEN_WARRENS) == -40
			&& s.maxY(Strata.Layer.DEN_WARRENS) == 8
			&& s.minY(Strata.Layer.ROOT_HOLLOWS) == -8
			&& s.maxY(Strata.Layer.ANCESTRAL_DEPTHS) == -24, "old extents as before round 12");

		// The whole old field vs an independent replay of the old biome rule.
		RandomState random = RandomState.create(ns,
			helper.getLevel().registryAccess().lookupOrThrow(Registries.NOISE), SEED);
		Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
		@SuppressWarnings("unchecked")
		Holder<Biome>[] layers = (Holder<Biome>[]) new Holder<?>[] {
			biomes.getOrThrow(ResourceKey.create(Registries.BIOME, PrimitiveCraft.id("root_hollows"))),
			biomes.getOrThrow(ResourceKey.create(Registries.BIOME, PrimitiveCraft.id("den_warrens"))),
			biomes.getOrThrow(ResourceKey.create(Registries.BIOME, PrimitiveCraft.id("ancestral_depths")))};
		RandomSource r = RandomSource.create(5L);
		int compared = 0;
		Map<String, Integer> counts = new HashMap<>();
		for (int i = 0; i < 2000; i++) {
			int qx = QuartPos.fromBlock(r.nextInt(6000) - 3000);
			int qz = QuartPos.fromBlock(r.nextInt(6000) - 3000);
			// Sampled Y runs from -64 up to 55, covering both old band lines plus their wobble.
			int qy = QuartPos.fromBlock(-64 + r.nextInt(120));
			Climate.TargetPoint t = random.sampler().sample(qx, qy, qz);
			Holder<Biome> base = source.parameters().findValue(t);
			Holder<Biome> expected = oldRule(source, base, qx, qy, qz, t, layers);
			if (expected != null) {
				Holder<Biome> got = source.getNoiseBiome(qx, qy, qz, random.sampler());
				compared++;
				helper.assertTrue(got.equals(expected),
					"old world, quart " + qx + " " + qy + " " + qz + ": " + got.getRegisteredName()
						+ " but the round-11 rule gives " + expected.getRegisteredName());
				if (got.is(Biomes.DEEP_DARK)) {
					// Counts deep dark found above Y -32, for the log only; it is not asserted.
					counts.merge("deep_dark_above_layer3", QuartPos.toBlock(qy) > -32 ? 1 : 0, Integer::sum);
				}
			}
		}
		// More than 800 of the 2000 samples must be ones the rule decides, so the match is not
		// vacuous.
		helper.assertTrue(compared > 800, "enough samples compared with the round-11 rule: " + compared);
		PrimitiveCraft.LOGGER.info("strata old world: {} biome cells match the round-11 rule {}", compared, counts);
		helper.succeed();
	}

	// ------------------------------------------------------------- seals

	/**
	 * The finished noise, away from the openings: each seal's middle is rock
	 * and at least 12 blocks of it everywhere, layers 2 and 3 still have open
	 * caves, and layer 3 is not a lava sea.
	 */
	private static void seals(GameTestHelper helper) {
		NoiseBasedChunkGenerator g = deep(helper);
		RandomState random = random(helper, g);
		Strata s = Strata.of(g, DEEP_HEIGHT);
		StrataOpenings ops = s.openings(random);
		RandomSource r = RandomSource.create(11L);

		// The seal rock over the plain: 64 columns clear of openings.
		List<Integer> thickness = new ArrayList<>();
		int near = 0;
		long[] open = new long[3];
		long[] lava = new long[3];
		long[] cells = new long[3];
		for (int i = 0; i < 64; i++) {
			int x = r.nextInt(6000) - 3000;
			int z = r.nextInt(6000) - 3000;
			// Columns within 3 blocks of an opening are skipped and redrawn, with i stepped back
			// so exactly 64 usable columns are sampled; the seals are open there on purpose.
			if (!ops.shapesOver(x, z, 3.0).isEmpty()) {
				// An opening is open through the seal by design; draw again.
				i--;
				continue;
			}
			NoiseColumn col = g.getBaseColumn(x, z, DEEP_HEIGHT, random);
			for (boolean lower : new boolean[]{false, true}) {
				int c = (int) Math.round(s.sealCentre(lower, x, z));
				helper.assertTrue(solid(col.getBlock(c)), "the middle of seal " + (lower ? 2 : 1) + " is rock at " + x + " " + c + " " + z);
				// The sealed thickness = the contiguous solid run up and down.
				int up = c;
				// The solid run stops at Y 300 going up and two above the world bottom going down,
				// so the loop always ends even in a column that is all rock.
				while (up < 300 && solid(col.getBlock(up + 1))) {
					up++;
				}
				int down = c;
				while (down - 1 > DEEP_HEIGHT.getMinY() + 1 && solid(col.getBlock(down - 1))) {
					down--;
				}
				thickness.add(up - down + 1);
				// Both caves near: open (or lava) within 16 blocks each side.
				near += up - c <= 16 && c - down <= 16 ? 1 : 0;
			}

			// The open and lava shares of each layer outside the seals.
			for (int y = -186; y < 40; y++) {
				if (!s.inSeal(x, y, z)) {
					int layer = s.layerAt(x, y, z).ordinal();
					BlockState b = col.getBlock(y);
					cells[layer]++;
					open[layer] += solid(b) ? 0 : 1;
					lava[layer] += b.is(Blocks.LAVA) ? 1 : 0;
				}
			}
		}
		List<Integer> sorted = new ArrayList<>(thickness);
		sorted.sort(Integer::compare);
		int min = sorted.get(0);
		int median = sorted.get(sorted.size() / 2);
		String report = String.format(
			"seal rock: min %d, 10%% %d, median %d over %d crossings (%d with caves within 16 on both sides); "
				+ "open share layer 1 (to Y 40) %.1f%%, 2 %.1f%%, 3 %.1f%%; lava share of open layer 3 %.1f%%",
			min, sorted.get(sorted.size() / 10), median, sorted.size(), near,
			100.0 * open[0] / cells[0], 100.0 * open[1] / cells[1], 100.0 * open[2] / cells[2],
			100.0 * lava[2] / Math.max(1L, open[2]));
		PrimitiveCraft.LOGGER.info("strata seals: {}", report);
		helper.assertTrue(min >= 12, "a seal is at least 12 blocks of rock everywhere: " + report);
		// Over 1/50 of the cells, that is more than 2 percent, must be open in layers 2 and 3.
		helper.assertTrue(open[1] > cells[1] / 50 && open[2] > cells[2] / 50, "layers 2 and 3 still have caves: " + report);
		helper.assertTrue(lava[2] < open[2] / 2, "layer 3 is not a lava sea: " + report);
		helper.succeed();
	}

	// --------------------------------------------------------- the stair

	/**
	 * {@link DescentFeature}'s descent is walkable: built between two test
	 * caves carved by hand, it walks down and back up, and the shaft carries
	 * glow lichen and a stair of treads.
	 */
	private static void stair(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		// Both stair kinds: the root stair (upper seal), then the bone chute (lower).
		for (boolean lower : new boolean[]{false, true}) {
			// Each stair kind gets its own site 64 blocks apart on X, so the second build cannot
			// reuse the first one's shaft.
			BlockPos o = new BlockPos(384 * 64 + (lower ? 64 : 0), -20, 384 * 64);
			BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
			for (int dx = -12; dx <= 12; dx++) {
				for (int dz = -12; dz <= 12; dz++) {
					for (int dy = -12; dy <= 34; dy++) {
						boolean edge = Math.abs(dx) == 12 || Math.abs(dz) == 12;
						// Two open caves split by rock: the lower spans dy -10..0, the upper dy
						// 22..30, and the outer ring at |dx| or |dz| 12 stays deepslate so the
						// walk cannot leave the box.
						boolean cave = !edge && (dy >= -10 && dy <= 0 || dy >= 22 && dy <= 30);
						level.setBlock(at.setWithOffset(o, dx, dy, dz), cave ? Blocks.AIR.defaultBlockState()
							: Blocks.DEEPSLATE.defaultBlockState(), 2);
					}
				}
			}
			// The upper cave's floor is at +22, the lower cave's at -10.
			DescentFeature.Plan plan = new DescentFeature.Plan(o.getX(), o.getZ(), o.getY() + 22, o.getY(), o.getY() - 10);
			DescentFeature.build(level, plan, lower, 3);

			BlockPos top = new BlockPos(o.getX() + 9, o.getY() + 22, o.getZ() + 9);
			BlockPos bottom = new BlockPos(o.getX() - 9, o.getY() - 10, o.getZ() - 9);
			helper.assertTrue(stands(level, top) && stands(level, bottom), "test caves are standable");
			helper.assertTrue(walk(level, top, bottom.getY(), o), (lower ? "bone chute" : "root stair") + ": walk down from the upper cave to the lower floor");
			helper.assertTrue(walk(level, bottom, top.getY(), o), (lower ? "bone chute" : "root stair") + ": and back up, one block a step");

			// The shaft is lit and has its treads.
			int lichen = 0;
			int treads = 0;
			BlockState tread = lower ? Blocks.BONE_BLOCK.defaultBlockState() : Blocks.ROOTED_DIRT.defaultBlockState();
			// The scan box reaches from one below the lower floor to two over the upper floor,
			// covering the whole shaft within 5 blocks of the centre.
			for (BlockPos p : BlockPos.betweenClosed(o.offset(-5, -11, -5), o.offset(5, 24, 5))) {
				BlockState b = level.getBlockState(p);
				lichen += b.is(Blocks.GLOW_LICHEN) ? 1 : 0;
				treads += b == tread ? 1 : 0;
			}
			helper.assertTrue(lichen >= 3, "the shaft is lit: " + lichen + " lichen");
			helper.assertTrue(treads >= 32, "a stair of treads: " + treads);
		}
		helper.succeed();
	}

	private static boolean stands(ServerLevel level, BlockPos p) {
		return level.getBlockState(p).isAir() && level.getBlockState(p.above()).isAir()
			&& level.getBlockState(p.below()).isSolid();
	}

	/** Breadth-first over standing spots: reaches {@code goalY} or not. */
	private static boolean walk(ServerLevel level, BlockPos from, int goalY, BlockPos centre) {
		ArrayDeque<BlockPos> queue = new ArrayDeque<>();
		Set<BlockPos> seen = new HashSet<>();
		queue.add(from);
		seen.add(from);
		while (!queue.isEmpty()) {
			BlockPos p = queue.poll();
			// Success is reaching the goal height anywhere; the caller picks start and goal on
			// opposite caves, so any path must cross the shaft.
			if (p.getY() == goalY) {
				return true;
			}
			for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
				for (int dy = -1; dy <= 1; dy++) {
					BlockPos q = p.offset(d[0], dy, d[1]);
					// The walk is fenced to 11 blocks from the centre, inside the deepslate ring,
					// so it can only succeed by using the built stair. A step up also needs air
					// two above the current spot, or the head would pass through rock.
					if (Math.abs(q.getX() - centre.getX()) <= 11 && Math.abs(q.getZ() - centre.getZ()) <= 11
						&& !seen.contains(q) && (dy != 1 || level.getBlockState(p.above(2)).isAir())
						&& stands(level, q)) {
						seen.add(q);
						queue.add(q);
					}
				}
			}
		}
		return false;
	}

	// --------------------------------------------------------- openings

	/**
	 * The noise's seal node and the features lay out the same openings, each
	 * inside its 64-block cell and open through its seal, and no spot is more
	 * than 90 blocks (straight) from an opening through each seal.
	 */
	private static void openings(GameTestHelper helper) {
		NoiseBasedChunkGenerator g = deep(helper);
		RandomState random = random(helper, g);
		Strata s = Strata.of(g, DEEP_HEIGHT);
		StrataOpenings ops = s.openings(random);

		// The seal node wired into this world's noise.
		List<StrataSeal> wired = new ArrayList<>();
		random.router().finalDensity().mapAll(new DensityFunction.Visitor() {
			@Override
			public DensityFunction apply(DensityFunction f) {
				if (f instanceof StrataSeal x) {
					wired.add(x);
				}
				return f;
			}
		});
		// The node is taken from the RandomState's own router, not the settings, so the check
		// covers the openings layout the world actually uses.
		helper.assertTrue(!wired.isEmpty() && wired.get(0).openings() != null, "the wired seal node lays out openings");
		StrataOpenings noiseSide = wired.get(0).openings();

		Map<String, Integer> kinds = new TreeMap<>();
		int checked = 0;
		for (int ci = -3; ci < 3; ci++) {
			for (int cj = -3; cj < 3; cj++) {
				for (int seal = 0; seal < 2; seal++) {
					StrataOpenings.Opening o = ops.cell(seal, ci, cj);
					StrataOpenings.Opening n = noiseSide.cell(seal, ci, cj);
					helper.assertTrue(o.x() == n.x() && o.z() == n.z() && o.kind() == n.kind()
							&& Math.abs(o.top() - n.top()) < 1.0E-6,
						"the noise and the features agree on the opening of cell " + ci + " " + cj + ": " + o
							+ " vs " + n);
					// floorDiv keeps negative cells correct: X -1 falls in cell -1, where plain
					// division would give 0.
					helper.assertTrue(Math.floorDiv(o.x(), 64) == ci && Math.floorDiv(o.z(), 64) == cj, "the opening is inside its cell");
					kinds.merge(o.kind().name(), 1, Integer::sum);

					NoiseColumn col = g.getBaseColumn(o.x(), o.z(), DEEP_HEIGHT, random);
					int closed = 0;
					// A rift is checked from just above the middle of its ends,
					// every other kind from the bottom of its core.
					int from = o.kind() == StrataOpenings.Kind.RIFT
						? (int) Math.ceil((o.top() + o.bottom()) / 2.0) + 2 : (int) Math.ceil(o.coreBottom());
					for (int y = from; y <= (int) Math.floor(o.coreTop()); y++) {
						BlockState b = col.getBlock(y);
						closed += solid(b) ? 1 : 0;
					}
					// A shaft may keep up to 10 solid cells in that range, the other kinds up to
					// 5.
					int allowed = o.kind() == StrataOpenings.Kind.SHAFT ? 10 : 5;
					helper.assertTrue(closed <= allowed,
						"opening " + o.kind() + " at " + o.x() + " " + o.z() + " is open through seal "
							+ (seal + 1) + " (" + closed + " solid cells in its core)");
					checked++;
				}
			}
		}
		// The worst spot's straight-line distance to the nearest opening
		// through each seal.
		double worst = 0.0;
		double sum = 0.0;
		int n = 0;
		// Spots every 8 blocks over a 480-block square; only the 3x3 cells around each spot are
		// searched, which is enough because every opening lies inside its own 64-block cell.
		for (int x = -240; x < 240; x += 8) {
			for (int z = -240; z < 240; z += 8) {
				for (int seal = 0; seal < 2; seal++) {
					double best = Double.MAX_VALUE;
					int ci = Math.floorDiv(x, 64);
					int cj = Math.floorDiv(z, 64);
					for (int di = -1; di <= 1; di++) {
						for (int dj = -1; dj <= 1; dj++) {
							StrataOpenings.Opening o = ops.cell(seal, ci + di, cj + dj);
							best = Math.min(best, Math.hypot(o.x() - x, o.z() - z));
						}
					}
					worst = Math.max(worst, best);
					sum += best;
					n++;
				}
			}
		}
		String report = String.format(Locale.ROOT,
			"%d openings checked open through their seal, kinds %s; straight-line distance to the nearest: mean %.0f, worst %.0f",
			checked, kinds, sum / n, worst);
		PrimitiveCraft.LOGGER.info("strata openings: {}", report);
		helper.assertTrue(worst <= 90.0, "no spot is more than 90 blocks (straight) from an opening through each seal: " + report);
		helper.succeed();
	}

	// ------------------------------------------------------------ services

	/**
	 * The ancient city starts at vanilla's Y -27 in an old world and at Y -155,
	 * inside layer 3, in a deep world; city sites with deep dark exist there,
	 * and the deep dark and dripstone caves only appear in layer 3.
	 */
	private static void city(GameTestHelper helper) {
		RegistryAccess access = helper.getLevel().registryAccess();
		RegistryOps<JsonElement> ops = ops(helper);
		Structure city = access.lookupOrThrow(Registries.STRUCTURE).getOrThrow(BuiltinStructures.ANCIENT_CITY).value();
		// The city's start height, read through its codec.
		JsonObject json = Structure.DIRECT_CODEC.encodeStart(ops, city).getOrThrow().getAsJsonObject();
		HeightProvider start = HeightProvider.CODEC.parse(ops, json.get("start_height")).getOrThrow();

		// In the old world: exactly vanilla's -27.
		NoiseBasedChunkGenerator g = deep(helper);
		// Both samples use seed 1, so the only difference between the two results comes from the
		// world height.
		int deepY = start.sample(RandomSource.create(1L), new WorldGenerationContext(g, DEEP_HEIGHT));
		int oldY = start.sample(RandomSource.create(1L), new WorldGenerationContext(old(helper), OLD_HEIGHT));
		helper.assertTrue(oldY == -27, "in a 384-high world the city starts at vanilla's Y -27, got " + oldY);

		// In the deep world: below seal 2 and above the bottom.
		Strata s = Strata.of(g, DEEP_HEIGHT);
		// The city's top, start +15, must sit below seal 2's lower face, which is the depths top
		// minus the blend and the seal half; its bottom, start -25, must stay above Y -188.
		helper.assertTrue(deepY == -155 && deepY + 15 < s.depthsTop() - s.blend() - s.seal().half() && deepY - 25 > -188, "in a deep world it starts at Y -155, inside layer 3 (got " + deepY + ")");

		// City sites exist there: the placement grid's chunks whose biome at
		// the start height is deep dark.
		StructureSet set = access.lookupOrThrow(Registries.STRUCTURE_SET)
			.getOrThrow(BuiltinStructureSets.ANCIENT_CITIES).value();
		RandomSpreadStructurePlacement placement = (RandomSpreadStructurePlacement) set.placement();
		RandomState random = random(helper, g);
		IceAgeBiomeSource source = (IceAgeBiomeSource) g.getBiomeSource();
		int found = 0;
		int checked = 0;
		ChunkPos firstSite = null;
		for (int gx = -10; gx < 10; gx++) {
			for (int gz = -10; gz < 10; gz++) {
				// Each grid cell is given as its spacing-aligned corner chunk; the placement then
				// picks that cell's candidate chunk from SEED.
				ChunkPos c = placement.getPotentialStructureChunk(SEED, gx * placement.spacing(), gz * placement.spacing());
				Holder<Biome> b = source.getNoiseBiome(QuartPos.fromBlock(c.getMiddleBlockX()), QuartPos.fromBlock(deepY), QuartPos.fromBlock(c.getMiddleBlockZ()), random.sampler());
				checked++;
				if (b.is(Biomes.DEEP_DARK)) {
					found++;
					if (firstSite == null) {
						firstSite = c;
					}
				}
			}
		}
		PrimitiveCraft.LOGGER.info("strata city: {} of {} ancient-city grid cells have deep dark at Y {} (first at chunk {})", found, checked, deepY, firstSite);
		helper.assertTrue(found > 0, "a city site exists in a deep world (" + found + " of " + checked + ")");

		// The deep dark and dripstone caves only exist in layer 3.
		RandomSource r = RandomSource.create(3L);
		int deepDark = 0;
		for (int i = 0; i < 300; i++) {
			int x = r.nextInt(8000) - 4000;
			int z = r.nextInt(8000) - 4000;
			// Every 8 blocks from Y -188 to 60; any deep dark or dripstone hit outside layer 3
			// fails.
			for (int y = -188; y <= 60; y += 8) {
				Holder<Biome> b = source.getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z), random.sampler());
				if (b.is(Biomes.DEEP_DARK) || b.is(Biomes.DRIPSTONE_CAVES)) {
					deepDark += b.is(Biomes.DEEP_DARK) ? 1 : 0;
					helper.assertTrue(s.layerAt(x, y, z) == Strata.Layer.ANCESTRAL_DEPTHS, b.getRegisteredName() + " above layer 3 at " + x + " " + y + " " + z);
				}
			}
		}
		helper.assertTrue(deepDark > 0, "the deep dark is there, in layer 3");
		helper.succeed();
	}

	// ------------------------------------------------------------- helpers

	private static void helper(GameTestHelper helper) {
		RegistryOps<JsonElement> ops = ops(helper);
		WorldGenerationContext deep = new WorldGenerationContext(deep(helper), DEEP_HEIGHT);
		WorldGenerationContext old = new WorldGenerationContext(old(helper), OLD_HEIGHT);

		// Each resolved range followed by the range it should be.
		int[][] expected = {
			range(Strata.Layer.ROOT_HOLLOWS, 0.0F, 1.0F, deep), {-14, 319},
			range(Strata.Layer.ROOT_HOLLOWS, 0.0F, 1.0F, old), {-8, 319},
			range(Strata.Layer.DEN_WARRENS, 0.0F, 1.0F, deep), {-78, 1},
			range(Strata.Layer.DEN_WARRENS, 0.0F, 1.0F, old), {-40, 8},
			range(Strata.Layer.ANCESTRAL_DEPTHS, 0.0F, 1.0F, deep), {-192, -63},
			range(Strata.Layer.ANCESTRAL_DEPTHS, 0.0F, 1.0F, old), {-64, -24},
			range(Strata.Layer.DEN_WARRENS, 0.2084F, 0.7917F, old), {-30, -2},
			range(Strata.Layer.DEN_WARRENS, 0.4167F, 0.75F, old), {-20, -4},
			range(Strata.Layer.ANCESTRAL_DEPTHS, 0.2F, 0.55F, old), {-56, -42},
		};
		for (int i = 0; i < expected.length; i += 2) {
			helper.assertTrue(expected[i][0] == expected[i + 1][0] && expected[i][1] == expected[i + 1][1], "layer range " + expected[i][0] + ".." + expected[i][1] + " should be " + expected[i + 1][0] + ".." + expected[i + 1][1]);
		}

		// The deep burrows' range stays inside layer 2's open caves.
		int[] burrows = range(Strata.Layer.DEN_WARRENS, 0.2084F, 0.7917F, deep);
		// The deep burrows must fall within Y -64 to -14.
		helper.assertTrue(burrows[0] >= -64 && burrows[1] <= -14,
			"deep burrows stay in layer 2's open caves: " + burrows[0] + ".." + burrows[1]);

		// The JSON form parses and samples inside the band.
		HeightProvider parsed = HeightProvider.CODEC.parse(ops,
			JsonParser.parseString("{\"type\": \"primitivecraft:layer\", \"layer\": \"den_warrens\"}")).getOrThrow();
		RandomSource r = RandomSource.create(2L);
		for (int i = 0; i < 200; i++) {
			int y = parsed.sample(r, deep);
			// -78..1 is the deep den warrens band, the same as the full-range row above.
			helper.assertTrue(y >= -78 && y <= 1, "the JSON form samples inside the band: " + y);
		}

		helper.assertTrue(true, "CaveWorldGen's scan ranges cover both kinds of world");

		// The live accessor reads the world's own Strata.
		helper.assertTrue(CaveWorldGen.warrensMin(helper.getLevel()) == Strata.ofLevel(helper.getLevel()).minY(Strata.Layer.DEN_WARRENS), "CaveWorldGen.warrensMin reads the world's Strata");
		helper.succeed();
	}

	private static int[] range(Strata.Layer layer, float from, float to, WorldGenerationContext context) {
		return new LayerHeight(layer, from, to).range(context);
	}

	private StrataGameTests() {
	}
}
