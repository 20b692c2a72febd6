/*
 * Registers three game tests and runs them on the server level. bootstrap fills the static TESTS
 * list and registers each test function with PrimitiveGameTests.FUNCTIONS. registerTests must run
 * after that, since it turns each entry into a test on one shared environment and the "arena"
 * structure. presets and calmer read world presets and build throwaway noise generators through
 * overworld, generator, vanillaShaped and random. landforms builds flat pads with pad, rolls
 * configured features with place, and measures the result with heights and maxStep.
 */
package com.weltatix.primitivecraft.world.r10.terrain;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.PrimitiveGameTests;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The terrain's in-server checks: the ice-age presets use our noise settings and
 * keep vanilla's climate, the ground is calmer than vanilla's, and the
 * three landforms (pingo, moraine, erratic) form the way they should.
 */
public final class TerrainGameTests {

    /**
     * One test to register: its name, its tick budget, and the key under which its function sits
     * in PrimitiveGameTests.FUNCTIONS.
     */
    private record Entry(String name, int maxTicks, ResourceKey<Consumer<GameTestHelper>> function) {}

    /**
     * Written only by bootstrap and read by registerTests, so calling registerTests first
     * registers no tests.
     */
    private static final List<Entry> TESTS = new ArrayList<>();
    /**
     * Shared by every RandomState built here, so the climate and height samples repeat from run to
     * run whatever the level's own seed is.
     */
    static final long SEED = 1234L;

    public static void bootstrap() {
        test("terrain_presets_use_ice_age_noise", 20, TerrainGameTests::presets);
        test("terrain_is_calmer_than_vanilla", 40, TerrainGameTests::calmer);
        test("terrain_landforms_blend_into_the_ground", 40, TerrainGameTests::landforms);
    }

    private static void test(String name, int maxTicks, Consumer<GameTestHelper> function) {
        // The supplier hands back the given function unchanged, and only the registry key of the
        // resulting holder is kept for registerTests.
        TESTS.add(new Entry(name, maxTicks, PrimitiveGameTests.FUNCTIONS.register(name, () -> function).getKey()));
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        // All three tests share this one environment and differ only in function and tick budget.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                PrimitiveCraft.id("r10_terrain"));
        for (Entry entry : TESTS) {
            event.registerTest(
                    PrimitiveCraft.id(entry.name()),
                    new FunctionGameTestInstance(
                            entry.function(),
                            new TestData<>(environment, PrimitiveCraft.id("arena"), entry.maxTicks(), 0, true)));
        }
    }

    static LevelStem overworld(GameTestHelper helper, ResourceKey<WorldPreset> preset) {
        // Throws if the preset is missing from the level's registries or has no overworld stem.
        return helper.getLevel().registryAccess().lookupOrThrow(Registries.WORLD_PRESET)
                .getOrThrow(preset).value().overworld().orElseThrow();
    }

    static NoiseBasedChunkGenerator generator(LevelStem stem) {
        // The cast throws ClassCastException if the preset's overworld generator is not
        // noise-based.
        return (NoiseBasedChunkGenerator) stem.generator();
    }

    /**
     * The control for every noise measurement: a generator with the same
     * biome source, but straight vanilla minecraft:overworld settings.
     */
    static NoiseBasedChunkGenerator vanillaShaped(GameTestHelper helper, NoiseBasedChunkGenerator ours) {
        // Only the noise settings differ from ours, so any gap in climate or height between the
        // two comes from the settings alone.
        return new NoiseBasedChunkGenerator(ours.getBiomeSource(),
                helper.getLevel().registryAccess().lookupOrThrow(Registries.NOISE_SETTINGS)
                        .getOrThrow(NoiseGeneratorSettings.OVERWORLD));
    }

    static RandomState random(GameTestHelper helper, NoiseBasedChunkGenerator generator) {
        // Built from the generator's settings and the level's noise registry with the fixed SEED,
        // not from the running level's random state.
        return RandomState.create(generator.generatorSettings().value(),
                helper.getLevel().registryAccess().lookupOrThrow(Registries.NOISE),
                TerrainGameTests.SEED);
    }

    private static void presets(GameTestHelper helper) {
        // Row i names the vanilla preset at presets.get(i) and the settings key it must resolve
        // to, so the two lists must stay in the same order.
        String[][] expected = {
                {"normal", "ice_age_deep"},
                {"large_biomes", "ice_age_deep_large_biomes"},
                {"amplified", "ice_age_deep_amplified"},
        };
        List<ResourceKey<WorldPreset>> presets = List.of(
                WorldPresets.NORMAL, WorldPresets.LARGE_BIOMES, WorldPresets.AMPLIFIED);
        for (int i = 0; i < presets.size(); i++) {
            NoiseBasedChunkGenerator g = generator(overworld(helper, presets.get(i)));
            helper.assertTrue(
                    g.generatorSettings().is(ResourceKey.create(Registries.NOISE_SETTINGS,
                            PrimitiveCraft.id(expected[i][1]))),
                    expected[i][0] + " uses primitivecraft:" + expected[i][1]);

            // Apart from the terrain, the settings match vanilla's.
            NoiseGeneratorSettings s = g.generatorSettings().value();
            // Compared with fixed literals rather than read from the vanilla settings: a minimum
            // of -192 with a height of 512 spans y -192 up to 319.
            helper.assertTrue(
                    s.seaLevel() == 63
                            && s.noiseSettings().minY() == -192 && s.noiseSettings().height() == 512
                            && s.isAquifersEnabled() && s.oreVeinsEnabled(),
                    expected[i][1] + " keeps vanilla's sea level, height, aquifers and ore veins");
        }
        NoiseBasedChunkGenerator classic = generator(overworld(helper,
                ResourceKey.create(Registries.WORLD_PRESET, PrimitiveCraft.id("classic"))));
        helper.assertTrue(classic.generatorSettings().is(NoiseGeneratorSettings.OVERWORLD),
                "Classic keeps minecraft:overworld");
        helper.assertTrue(
                BuiltInRegistries.DENSITY_FUNCTION_TYPE.containsKey(PrimitiveCraft.id("aligned_noise"))
                        && BuiltInRegistries.MATERIAL_RULE.containsKey(PrimitiveCraft.id("vanilla_overworld")),
                "our terrain types are registered");

        helper.assertTrue(TerrainConfig.iceAgeTerrain(),
                "the iceAgeTerrain switch is on by default");

        // The climate sampled from our settings must equal vanilla's at
        // random spots, so only the terrain shape differs.
        NoiseBasedChunkGenerator ours = generator(overworld(helper, WorldPresets.NORMAL));
        Climate.Sampler a = random(helper, ours).sampler();
        Climate.Sampler b = random(helper, vanillaShaped(helper, ours)).sampler();
        // The fixed seed 7 picks the same 64 spots on every run.
        RandomSource r = RandomSource.create(7);
        for (int i = 0; i < 64; i++) {
            // The block coordinate falls in [-4000, 3999] and is converted to quart units, four
            // blocks each, so -4000 becomes -1000. The message multiplies by 4 to report blocks
            // again.
            int qx = QuartPos.fromBlock(r.nextInt(8000) - 4000);
            int qz = QuartPos.fromBlock(r.nextInt(8000) - 4000);
            // Quart y 16 is block y 64, so both samplers are read at the same height and point.
            Climate.TargetPoint p = a.sample(qx, 16, qz);
            Climate.TargetPoint q = b.sample(qx, 16, qz);
            // The climate values are compared with ==, so any difference at all in any of the five
            // fails the test.
            helper.assertTrue(
                    p.temperature() == q.temperature() && p.humidity() == q.humidity()
                            && p.continentalness() == q.continentalness()
                            && p.erosion() == q.erosion() && p.weirdness() == q.weirdness(),
                    "the climate is vanilla's at " + qx * 4 + ", " + qz * 4);
        }
        helper.succeed();
    }

    /**
     * At two fixed spots, our ground's mean step between dry columns must
     * be under 90% of vanilla's, and the mean dry height within 6 blocks
     * of vanilla's.
     */
    private static void calmer(GameTestHelper helper) {
        NoiseBasedChunkGenerator ours = generator(overworld(helper, WorldPresets.NORMAL));
        NoiseBasedChunkGenerator vanilla = vanillaShaped(helper, ours);
        for (int[] spot : new int[][] {{448, 1952}, {-1300, 640}}) {
            double[] o = roughness(helper, ours, spot[0], spot[1]);
            double[] v = roughness(helper, vanilla, spot[0], spot[1]);
            // If vanilla's mean step at a spot is 2.0, ours must come in under 1.8.
            helper.assertTrue(o[0] < v[0] * 0.9, String.format("calmer ground at %d, %d: mean step %.3f vs vanilla %.3f",
                    spot[0], spot[1], o[0], v[0]));
            // The gap may go either way, so a mean dry height of 70.0 against vanilla's 75.5
            // passes, but 69.0 fails.
            helper.assertTrue(Math.abs(o[1] - v[1]) < 6.0, String.format(
                    "the plain stays at its height at %d, %d: %.1f vs vanilla %.1f",
                    spot[0], spot[1], o[1], v[1]));
        }
        helper.succeed();
    }

    /** Mean step to the east and south neighbors where both columns are
     * dry (sea level or higher), and mean height of the dry columns, over
     * a 128-block square around the given center. */
    static double[] roughness(GameTestHelper helper, NoiseBasedChunkGenerator g, int cx, int cz) {
        RandomState random = random(helper, g);
        ServerLevel level = helper.getLevel();
        // A 64 by 64 grid sampled every 2 blocks covers 128 blocks: for cx 448 the columns run
        // from x 384 to 510.
        int n = 64;
        int[] h = new int[n * n];
        for (int z = 0; z < n; z++) {
            for (int x = 0; x < n; x++) {
                // The OCEAN_FLOOR_WG height is computed from noise alone for the given
                // RandomState, so nothing is generated or loaded in the level.
                h[z * n + x] = g.getBaseHeight(cx - 64 + x * 2, cz - 64 + z * 2,
                        Heightmap.Types.OCEAN_FLOOR_WG, level, random);
            }
        }
        double sum = 0, pairs = 0, height = 0, dry = 0;
        // The loops stop one short so every east and south neighbor exists, which also leaves the
        // last row and column out of the dry mean.
        for (int z = 0; z < n - 1; z++) {
            for (int x = 0; x < n - 1; x++) {
                int here = h[z * n + x];
                // Sea level is the literal 63 here, not read from the generator's settings.
                if (here < 63) continue;
                dry++;
                height += here;
                for (int other : new int[] {h[z * n + x + 1], h[(z + 1) * n + x]}) {
                    if (other < 63) continue; // steps down into the sea don't count
                    sum += Math.abs(here - other);
                    pairs++;
                }
            }
        }
        // Math.max(1, ...) keeps an all-wet square from dividing by zero, in which case both
        // results are 0.
        return new double[] {sum / Math.max(1, pairs), height / Math.max(1, dry)};
    }

    /**
     * A pad of flat ground far from the arena: stone, dirt, capped by
     * grass, open air above. Each pad keeps its distance from the others
     * so two landforms never meet.
     */
    static BlockPos pad(GameTestHelper helper, int index) {
        ServerLevel level = helper.getLevel();
        // Pad 0 sits at x 20480 and pad 1 at 20608. Each pad spans 64 blocks, so 64 blocks of
        // untouched world lie between neighbors.
        BlockPos origin = new BlockPos(20480 + index * 128, -40, 20480);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = -32; x < 32; x++) {
            for (int z = -32; z < 32; z++) {
                for (int y = -6; y <= 20; y++) {
                    // From y -6 to -4 is stone, -3 to -1 dirt, 0 grass, and 1 to 20 air, which
                    // also clears anything left from an earlier run.
                    BlockState s = y < -3 ? Blocks.STONE.defaultBlockState()
                            : y < 0 ? Blocks.DIRT.defaultBlockState()
                            : y == 0 ? Blocks.GRASS_BLOCK.defaultBlockState()
                            : Blocks.AIR.defaultBlockState();
                    // Flag 2 alone tells clients of the change without updating neighboring
                    // blocks, so the pad is written as is.
                    level.setBlock(pos.setWithOffset(origin, x, y, z), s, 2);
                }
            }
        }
        // The returned position is the first air block above the grass, so relative height 0 means
        // untouched ground in heights.
        return origin.above();
    }

    /** Roll one of our datapack features by hand at a fixed seed. */
    static boolean place(GameTestHelper helper, String name, BlockPos at, long seed) {
        ServerLevel level = helper.getLevel();
        // Throws if the datapack has no configured feature under that name.
        ConfiguredFeature<?, ?> feature = (ConfiguredFeature<?, ?>) level.registryAccess()
                .lookupOrThrow(Registries.CONFIGURED_FEATURE)
                .getOrThrow(ResourceKey.create(Registries.CONFIGURED_FEATURE, PrimitiveCraft.id(name))).value();
        // Uses the level's own chunk generator, and the feature's own success flag becomes the
        // result the tests assert on.
        return feature.place(level, level.getChunkSource().getGenerator(), RandomSource.create(seed), at);
    }

    /** The ground level of each column of the 40x40 around {@code at}, relative to it. */
    static int[] heights(GameTestHelper helper, BlockPos at) {
        ServerLevel level = helper.getLevel();
        // Columns run from -20 to 19 on each axis around at, stored row by row along z.
        int[] h = new int[40 * 40];
        for (int x = 0; x < 40; x++) {
            for (int z = 0; z < 40; z++) {
                int y = 20;
                // Scans down from 20 above at to at itself. With no solid block the loop ends at
                // -1, giving height 0. A top solid block at 5 gives height 6.
                while (y > -1 && !level.getBlockState(at.offset(x - 20, y, z - 20)).isSolid()) {
                    y--;
                }
                h[z * 40 + x] = y + 1;
            }
        }
        return h;
    }

    /**
     * The largest height difference between any column and its east or south neighbor, assuming
     * the 40 by 40 layout from heights.
     */
    static int maxStep(int[] h) {
        int max = 0;
        for (int z = 0; z < 39; z++) {
            for (int x = 0; x < 39; x++) {
                max = Math.max(max, Math.max(
                        Math.abs(h[z * 40 + x] - h[z * 40 + x + 1]),
                        Math.abs(h[z * 40 + x] - h[(z + 1) * 40 + x])));
            }
        }
        return max;
    }

    /**
     * The three landforms, each placed on flat ground. The pingo also
     * shows its split crown and forms no cliff; the moraine reads as a
     * low ridge of gravel and stones; the erratic is partly buried, not
     * perched.
     */
    private static void landforms(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();

        // PINGO
        BlockPos pingo = pad(helper, 0);
        helper.assertTrue(place(helper, "pingo", pingo, 5), "a pingo rises on flat tundra");
        int[] h = heights(helper, pingo);
        // peak is the tallest column, and raised counts columns above the flat pad.
        int peak = 0, raised = 0;
        for (int v : h) {
            peak = Math.max(peak, v);
            raised += v > 0 ? 1 : 0;
        }
        // 200 columns is about the area of a disc 16 blocks across, since pi times 8 squared is
        // about 201.
        helper.assertTrue(peak >= 6 && raised > 200, "a hill over 6 high and 16 across, got "
                + peak + " high over " + raised + " columns");
        // A step of 3 passes and 4 fails, measured between adjacent columns anywhere in the 40 by
        // 40 square.
        helper.assertTrue(maxStep(h) <= 3, "no cliff anywhere on the pingo, got a "
                + maxStep(h) + "-block step");
        int ice = 0;
        // A 9 by 9 box up to 14 above the surface around the center is where the packed ice must
        // show.
        for (BlockPos p : BlockPos.betweenClosed(pingo.offset(-4, 0, -4), pingo.offset(4, 14, 4))) {
            ice += level.getBlockState(p).is(Blocks.PACKED_ICE) ? 1 : 0;
        }
        helper.assertTrue(ice > 0, "the split crown shows its ice");

        // MORAINE
        BlockPos moraine = pad(helper, 1);
        helper.assertTrue(place(helper, "moraine", moraine, 7), "a moraine forms");
        int[] m = heights(helper, moraine);
        int top = 0;
        for (int v : m) {
            top = Math.max(top, v);
        }
        // The highest column must stand between 2 and 5 blocks above the flat pad.
        helper.assertTrue(top >= 2 && top <= 5, "a low ridge (2-5 high, stones on the crest), got " + top);
        int gravel = 0;
        // Gravel or cobblestone anywhere in a 41 by 41 box, up to 4 above the surface, counts
        // toward the 20.
        for (BlockPos p : BlockPos.betweenClosed(moraine.offset(-20, 0, -20), moraine.offset(20, 4, 20))) {
            gravel += level.getBlockState(p).is(Blocks.GRAVEL)
                    || level.getBlockState(p).is(Blocks.COBBLESTONE) ? 1 : 0;
        }
        helper.assertTrue(gravel > 20, "made of gravel and stones, got " + gravel);

        // ERRATIC
        BlockPos rock = pad(helper, 2);
        helper.assertTrue(place(helper, "erratic_boulder", rock, 3), "an erratic lands");
        int below = 0;
        // The box reaches from the grass layer at -1 down into the dirt at -4. The pad's own stone
        // starts at -7, so any stone counted here was placed by the feature.
        for (BlockPos p : BlockPos.betweenClosed(rock.offset(-6, -4, -6), rock.offset(6, -1, 6))) {
            BlockState s = level.getBlockState(p);
            below += s.is(Blocks.GRANITE) || s.is(Blocks.DIORITE) || s.is(Blocks.ANDESITE)
                    || s.is(Blocks.TUFF) || s.is(Blocks.MOSSY_COBBLESTONE) || s.is(Blocks.STONE) ? 1 : 0;
        }
        helper.assertTrue(below > 4, "part of the boulder is under the ground, got " + below);

        helper.succeed();
    }

    /**
     * Only static members, so no instances are made.
     */
    private TerrainGameTests() {}
}
