/*
 * Registers and runs game tests for the Ice Age overworld: world presets, the biome source's
 * climate table and depth bands, ore and spawn removal, placed landforms, surface styles, flora,
 * panning, tar, hot springs and the maneater plant. bootstrap pairs each test method with a name
 * in the static TESTS list, and registerTests later turns that list into one registered test per
 * entry in a shared "world" environment. Climate tests build a Sampler from the NORMAL preset and
 * a seed, so a seed yields the same biome layout on every run. Landform and surface tests build
 * flat patches far from spawn with site, place one feature through placeFeature, and judge the
 * result by counting blocks in a box with count.
 */
package com.weltatix.primitivecraft.gametest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.ManeaterBlock;
import com.weltatix.primitivecraft.block.TravertineBlock;
import com.weltatix.primitivecraft.item.PanningTrayItem;
import com.weltatix.primitivecraft.registry.ModEffects;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.IceAgeBiomeSource;
import com.weltatix.primitivecraft.world.TerrainPreview;
import com.weltatix.primitivecraft.world.WorldMapRenderer;
import com.weltatix.primitivecraft.world.feature.IceAgeSurfaceFeature;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FeatureSorter;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the Ice Age world: presets, biomes, depth bands, ores, spawns,
 * landforms, surface styles and flora.
 */
public final class WorldGameTests {
    /**
     * Filled only by test() during bootstrap; registerTests reads it afterwards, so a test added
     * after registerTests has run is never registered.
     */
    private static final List<Entry> TESTS = new ArrayList<>();

    // Warm vanilla biomes an Ice Age world must never generate.
    private static final List<ResourceKey<Biome>> WARM = List.of(Biomes.PLAINS,
            Biomes.SUNFLOWER_PLAINS, Biomes.BEACH, Biomes.RIVER, Biomes.WARM_OCEAN, Biomes.LUKEWARM_OCEAN,
            Biomes.DEEP_LUKEWARM_OCEAN, Biomes.OCEAN, Biomes.DEEP_OCEAN, Biomes.STONY_PEAKS, Biomes.SAVANNA_PLATEAU,
            Biomes.WINDSWEPT_SAVANNA);

    // The biomes counted as forest in the layout check.
    private static final Set<ResourceKey<Biome>> FORESTS = Set.of(Biomes.FOREST, Biomes.FLOWER_FOREST,
            Biomes.BIRCH_FOREST, Biomes.OLD_GROWTH_BIRCH_FOREST, Biomes.DARK_FOREST, Biomes.PALE_GARDEN, Biomes.TAIGA,
            Biomes.SNOWY_TAIGA, Biomes.OLD_GROWTH_PINE_TAIGA, Biomes.OLD_GROWTH_SPRUCE_TAIGA, Biomes.GROVE,
            Biomes.WINDSWEPT_FOREST, Biomes.JUNGLE, Biomes.SPARSE_JUNGLE, Biomes.BAMBOO_JUNGLE, Biomes.CHERRY_GROVE,
            Biomes.MANGROVE_SWAMP, Biomes.SWAMP, ModWorld.BOREAL_GROVE);

    /**
     * name serves both as the key of the registered test function and as the test id in the mod
     * namespace; maxTicks is the timeout and required marks whether a failure fails the run.
     */
    private record Entry(String name, int maxTicks, ResourceKey<Consumer<GameTestHelper>> function, boolean required) {}

    /**
     * Wraps the method in a supplier, registers it under the name in PrimitiveGameTests.FUNCTIONS,
     * and keeps the returned key so registerTests can point each test instance at its function.
     */
    private static void test(String name, int maxTicks, Consumer<GameTestHelper> function, boolean required) {
        // The entry stores only the function's key, not the Consumer itself; the test framework
        // resolves the key when the test runs.
        TESTS.add(new Entry(name, maxTicks,
                PrimitiveGameTests.FUNCTIONS.register(name, () -> function).getKey(), required));
    }

    /**
     * Must run before registerTests, because registerTests only sees the entries this method has
     * put into TESTS.
     */
    public static void bootstrap() {
        test("ice_age_is_the_default_world_type", 20, WorldGameTests::defaultWorldType, true);
        // Gets 100 ticks where most tests get 20, since it samples biomes over three seeds.
        test("ice_age_biomes_generate", 100, WorldGameTests::biomesGenerate, true);
        test("no_diamond_or_gold_ore", 20, WorldGameTests::noDiamondOrGold, true);
        test("ice_age_biomes_spawn_only_vanilla_wildlife", 20, WorldGameTests::biomeSpawns, true);
        test("ice_age_rocks_and_ores_place", 40, WorldGameTests::rocksAndOres, true);
        test("ice_age_surface_painter", 40, WorldGameTests::surfacePainter, true);
        test("ice_age_flora_has_jobs", 40, WorldGameTests::floraJobs, true);
        test("panning_finds_gold", 20, WorldGameTests::panning, true);
        // Gets 100 ticks because it waits through succeedWhen until the plant has bitten,
        // entangled and reopened.
        test("maneater_grabs_and_bites", 100, WorldGameTests::maneaterBites, true);
        test("maneater_grows_into_a_wall", 20, WorldGameTests::maneaterGrows, true);
        test("world_showcase_command_present", 20, WorldGameTests::showcaseCommand, true);
        test("depth_bands_pick_layer_biomes", 40, WorldGameTests::depthBands, true);
        test("vanilla_biomes_reinterpreted", 20, WorldGameTests::reinterpreted, true);
        test("tar_pit_traps_animals", 60, WorldGameTests::tarTraps, true);
        test("hot_spring_heals_and_thaws", 100, WorldGameTests::hotSpring, true);
        test("round5_landforms_place", 40, WorldGameTests::landforms, true);
        test("classic_world_type_is_vanilla", 20, WorldGameTests::classicPreset, true);
        // The maps are only rendered when a worldmaps.request file sits in the game directory.
        if (Files.exists(FMLPaths.GAMEDIR.get().resolve("worldmaps.request"))) {
            // Registered as not required, so an error while writing the maps does not fail the
            // test run.
            test("render_world_maps", 20, WorldGameTests::renderMaps, false);
        }
    }

    /**
     * Creates one shared environment with no definitions, then registers an instance per TESTS
     * entry, all using the "arena" structure and each entry's own tick limit and required flag.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        var environment = event.registerEnvironment(
                PrimitiveCraft.id("world"),
                new TestEnvironmentDefinition<?>[0]
        );
        for (var entry : TESTS) {
            event.registerTest(PrimitiveCraft.id(entry.name()), new FunctionGameTestInstance(entry.function(),
                    new TestData<>(environment, PrimitiveCraft.id("arena"), entry.maxTicks(), 0, entry.required())));
        }
    }

    /**
     * Looks the preset up in the running server's registries and takes its overworld stem;
     * orElseThrow fails the test if the preset defines no overworld.
     */
    private static LevelStem presetOverworld(GameTestHelper helper, ResourceKey<WorldPreset> preset) {
        return helper.getLevel().registryAccess().lookupOrThrow(Registries.WORLD_PRESET)
                .getOrThrow(preset).value().overworld().orElseThrow();
    }

    /** The standard world presets make Ice Age worlds. */
    private static void defaultWorldType(GameTestHelper helper) {
        // Each of the three presets must both use the Ice Age biome source and keep the
        // noise-based generator, so only the biome layout differs from vanilla.
        for (var preset : List.of(WorldPresets.NORMAL, WorldPresets.LARGE_BIOMES, WorldPresets.AMPLIFIED)) {
            LevelStem overworld = presetOverworld(helper, preset);
            helper.assertTrue(overworld.generator().getBiomeSource() instanceof IceAgeBiomeSource,
                    preset.identifier() + " should make Ice Age worlds");
            helper.assertTrue(overworld.generator() instanceof NoiseBasedChunkGenerator,
                    preset.identifier() + " keeps vanilla terrain");
        }
        // Superflat is checked only for its biome source, not for its generator type.
        helper.assertFalse(presetOverworld(helper, WorldPresets.FLAT).generator().getBiomeSource()
                        instanceof IceAgeBiomeSource,
                "superflat stays vanilla");
        helper.succeed();
    }

    /**
     * Bundles what biome and height queries need for one seed: the NORMAL preset's generator, its
     * biome source and a RandomState built for that seed.
     */
    private record Sampler(
            ChunkGenerator generator,
            IceAgeBiomeSource source,
            RandomState random
    ) {
        /**
         * Builds a fresh sampler per call; the same seed always gives the same noise, so layout
         * counts repeat exactly from run to run.
         */
        static Sampler of(GameTestHelper helper, long seed) {
            ChunkGenerator generator = presetOverworld(helper, WorldPresets.NORMAL).generator();
            var access = helper.getLevel().registryAccess();
            // The casts throw ClassCastException if the NORMAL preset stops using a noise
            // generator or the Ice Age source; defaultWorldType asserts both with clearer
            // messages.
            NoiseBasedChunkGenerator noise = (NoiseBasedChunkGenerator) generator;
            // The RandomState is created from the preset's own noise settings and the given seed,
            // not from the running test level's seed.
            RandomState random = RandomState.create(
                    noise.generatorSettings().value(), access.lookupOrThrow(Registries.NOISE), seed);
            return new Sampler(generator, (IceAgeBiomeSource) generator.getBiomeSource(), random);
        }
    }

    /** All our regions generate, and forest and steppe take their shares of the land. */
    private static void biomesGenerate(GameTestHelper helper) {
        // The climate table check uses the first seed only, since possibleBiomes lists what the
        // source can ever emit.
        Sampler first = Sampler.of(helper, SEEDS[0]);

        // The climate table holds all our biomes and nothing warm.
        Set<ResourceKey<Biome>> possible = new HashSet<>();
        // Stores keys rather than holders so that the WARM and ModWorld.BIOMES keys can be looked
        // up directly.
        first.source().possibleBiomes().forEach(biome -> possible.add(biome.unwrapKey().orElseThrow()));
        for (ResourceKey<Biome> warm : WARM) {
            helper.assertFalse(possible.contains(warm), "no " + warm.identifier() + " in an Ice Age world");
        }
        for (ResourceKey<Biome> ours : ModWorld.BIOMES) {
            helper.assertTrue(possible.contains(ours), ours.identifier() + " is in the Ice Age climate table");
        }

        // The features of every biome the source can output must sort without conflict.
        FeatureSorter.buildFeaturesPerStep(List.copyOf(first.source().possibleBiomes()),
                biome -> biome.value().getGenerationSettings().features(), true);

        // Count the land biomes over several seeds.
        Map<ResourceKey<Biome>, Integer> total = new HashMap<>();
        // Counts land samples of all seeds together, so the shares below are pooled over the seeds
        // and not averaged per seed.
        int land = 0;
        for (long seed : SEEDS) {
            Sampler s = Sampler.of(helper, seed);
            // Each call returns an array of biome keys for one seed; only land biomes count, so
            // oceans and caves do not dilute the shares.
            ResourceKey<Biome>[] biomes = WorldMapRenderer.sampleBiomes(
                    s.source(), s.generator(), s.random(), helper.getLevel(), 0, 0, 8192, 256, null, 0);
            for (ResourceKey<Biome> biome : biomes) {
                if (!isLand(biome)) continue;
                total.merge(biome, 1, Integer::sum);
                land++;
            }
        }
        // Each of these six biomes must appear at least once on land across the pooled seeds, not
        // in every seed.
        for (ResourceKey<Biome> ours : List.of(ModWorld.MAMMOTH_STEPPE, ModWorld.LOESS_BLUFFS,
                ModWorld.LICHEN_TUNDRA, ModWorld.BOREAL_GROVE, ModWorld.COLD_BOG, ModWorld.GLACIER)) {
            helper.assertTrue(total.getOrDefault(ours, 0) > 0,
                    ours.identifier() + " should generate on land in the sampled worlds");
        }
        // Forests cover over 30% of the land; steppe plus loess stays between 10% and 35%.
        int forest = total.entrySet().stream().filter(e -> FORESTS.contains(e.getKey()))
                .mapToInt(Map.Entry::getValue).sum();
        // If no land sample was found, land is 0 and both shares become NaN, which fails every
        // comparison below. Example: 10000 land samples with 3500 forest give 0.35, which passes.
        double forestShare = forest / (double) land;
        // Steppe share is mammoth steppe plus loess bluffs over all land; e.g. 1200 + 400 of 10000
        // gives 0.16, inside the allowed 0.10 to 0.35.
        double steppe = (total.getOrDefault(ModWorld.MAMMOTH_STEPPE, 0)
                + total.getOrDefault(ModWorld.LOESS_BLUFFS, 0)) / (double) land;
        // Logs the rounded percentages before asserting, so the layout is visible in the log even
        // when an assertion fails.
        PrimitiveCraft.LOGGER.info("Ice Age layout over {} land samples: forest {}%, steppe+loess {}%",
                land, Math.round(forestShare * 100), Math.round(steppe * 100));
        helper.assertTrue(forestShare > 0.30, "forests should cover over 30% of the land, got "
                + (Math.round(forestShare * 100)) + "%");
        helper.assertTrue(steppe > 0.10 && steppe < 0.35, "the steppe should be big but no longer swamp "
                + "the land, got " + (Math.round(steppe * 100)) + "%");
        helper.succeed();
    }

    /**
     * Classifies by the identifier's path alone, whatever the namespace. Example: "frozen_river",
     * "stony_shore", "snowy_beach" and "dripstone_caves" are not land, while "deep_dark" is
     * excluded only by exact match.
     */
    private static boolean isLand(ResourceKey<Biome> biome) {
        String path = biome.identifier().getPath();
        return !path.contains("ocean") && !path.contains("river") && !path.contains("shore")
                && !path.contains("beach") && !path.contains("caves")
                && !path.equals("deep_dark");
    }

    /**
     * Depth bands: the open air above ground is (almost) never a layer, under
     * lowlands each depth has its layer, the boundary near Y 0 wanders, and the
     * deep dark and dripstone caves stay.
     */
    private static void depthBands(GameTestHelper helper) {
        // Depth bands are checked for the first seed only.
        Sampler s = Sampler.of(helper, SEEDS[0]);
        // layers() returns an Optional; a source without bands fails here before any layer is
        // sampled.
        helper.assertTrue(s.source().layers().isPresent(), "new Ice Age worlds use the depth bands");

        // Same key collection as in biomesGenerate, so layer biomes are checked against what the
        // source can emit.
        Set<ResourceKey<Biome>> possible = new HashSet<>();
        s.source().possibleBiomes().forEach(biome -> possible.add(biome.unwrapKey().orElseThrow()));
        for (ResourceKey<Biome> layer : ModWorld.LAYER_BIOMES) {
            helper.assertTrue(possible.contains(layer), layer.identifier() + " can generate");
        }
        helper.assertTrue(possible.contains(Biomes.DEEP_DARK) && possible.contains(Biomes.DRIPSTONE_CAVES),
                "deep dark and dripstone stay");
        helper.assertFalse(possible.contains(Biomes.LUSH_CAVES),
                "root hollows take over lush caves");

        // Each layer is in its own tag, and the deepest one still hosts trial chambers.
        var registry = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        // Each layer biome must carry its own tag, because the counts below test tag membership,
        // not biome identity.
        helper.assertTrue(registry.getOrThrow(ModWorld.ROOT_HOLLOWS).is(ModWorld.IS_ROOT_HOLLOWS)
                && registry.getOrThrow(ModWorld.DEN_WARRENS).is(ModWorld.IS_DEN_WARRENS)
                && registry.getOrThrow(ModWorld.ANCESTRAL_DEPTHS).is(ModWorld.IS_ANCESTRAL_DEPTHS),
                "each layer is in its tag");
        // Checks the vanilla trial chambers structure tag directly, since the depths layer takes
        // ground where that structure would otherwise place.
        helper.assertTrue(registry.getOrThrow(ModWorld.ANCESTRAL_DEPTHS)
                        .is(TagKey.create(Registries.BIOME,
                                Identifier.withDefaultNamespace("has_structure/trial_chambers"))),
                "trial chambers still find their biome");

        // Sample a grid of lowland columns and count which layer each depth picks.
        Map<String, Integer> counts = new HashMap<>();
        // The grid is 24 by 24 columns, 160 blocks apart and shifted by 40; gx = -12 gives x =
        // -1880 and gx = 11 gives x = 1800.
        int columns = 0;
        for (int gx = -12; gx < 12; gx++) {
            for (int gz = -12; gz < 12; gz++) {
                int x = gx * 160 + 40;
                int z = gz * 160 + 40;
                // OCEAN_FLOOR_WG gives the generated solid surface height, computed from noise
                // without loading chunks.
                int surface = s.generator().getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
                        helper.getLevel(), s.random());
                // Only columns with a surface between 70 and 100 are counted, so mountains and sea
                // floors do not skew the depth counts.
                if (surface < 70 || surface > 100) continue;                        // lowlands only
                columns++;
                // getNoiseBiome takes quart coordinates, so block coordinates are shifted right by
                // two; x = -1880 becomes -470, one biome cell per four blocks.
                IntFunction<Holder<Biome>> at = y -> s.source()
                        .getNoiseBiome(x >> 2, y >> 2, z >> 2, s.random().sampler());
                // Each key counts how many columns hit the tag at one depth; merging 0 for a miss
                // still creates the key, so counts.get below never returns null.
                counts.merge("air", at.apply(surface + 2).is(ModWorld.IS_ICE_AGE_UNDERGROUND) ? 1 : 0, Integer::sum);
                counts.merge("y30_root", at.apply(30).is(ModWorld.IS_ROOT_HOLLOWS) ? 1 : 0, Integer::sum);
                counts.merge("y-16_den", at.apply(-16).is(ModWorld.IS_DEN_WARRENS) ? 1 : 0, Integer::sum);
                counts.merge("y-58_depths", at.apply(-100).is(ModWorld.IS_ANCESTRAL_DEPTHS) ? 1 : 0, Integer::sum);
                // The boundary wanders: near Y 0 different columns pick different layers.
                counts.merge("y0_root", at.apply(-8).is(ModWorld.IS_ROOT_HOLLOWS) ? 1 : 0, Integer::sum);
                counts.merge("y0_den", at.apply(-8).is(ModWorld.IS_DEN_WARRENS) ? 1 : 0, Integer::sum);
            }
        }
        // Needs more than 40 lowland columns, out of 576, for the percentages below to mean
        // anything.
        helper.assertTrue(columns > 40, "enough lowland columns sampled: " + columns);
        int n = columns;
        // The allowance is one per hundred columns but at least one; e.g. 200 columns allow 2 air
        // hits and 50 columns allow 1.
        helper.assertTrue(counts.get("air") <= Math.max(1, n / 100),
                "the open air above ground is (almost) never a layer: " + counts);
        // Integer arithmetic: with 200 columns, n * 7 / 10 is 140, so at least 141 columns must
        // show root hollows at Y 30.
        helper.assertTrue(counts.get("y30_root") > n * 7 / 10,
                "layer 1 under lowlands at Y 30: " + counts);
        helper.assertTrue(counts.get("y-16_den") > n * 7 / 10,
                "layer 2 at Y -16: " + counts);
        // Only a majority is needed here, leaving room for columns where the deep dark wins.
        helper.assertTrue(counts.get("y-58_depths") > n / 2,
                "layer 3 at Y -58 (deep dark keeps its share): " + counts);
        helper.assertTrue(counts.get("y0_root") > 0 && counts.get("y0_den") > 0,
                "the Y 0 boundary wanders, never a flat cut: " + counts);
        helper.succeed();
    }

    /** The reinterpreted vanilla biomes carry their new features, colour, climate and tags. */
    private static void reinterpreted(GameTestHelper helper) {
        // Checks run against the server's live biome registry, after data packs and biome
        // modifiers have applied.
        var biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        // Each reinterpreted biome grows its ancient giant.
        Map<ResourceKey<Biome>, String> giants = Map.of(
                Biomes.FOREST, "primitivecraft:wildwood_giants",
                Biomes.DARK_FOREST, "primitivecraft:darkwood_giants",
                Biomes.BIRCH_FOREST, "primitivecraft:oldbirch_giants",
                Biomes.TAIGA, "primitivecraft:taiga_giants_ancient",
                Biomes.CHERRY_GROVE, "primitivecraft:elder_giants",
                Biomes.JUNGLE, "primitivecraft:refuge_lepidodendron_jungle",
                Biomes.MUSHROOM_FIELDS, "primitivecraft:refuge_prototaxites_giant_isles");
        // Map.of gives no set iteration order, so a failure may report any missing giant first.
        giants.forEach((biome, feature) -> helper.assertTrue(featureIds(biomes.getOrThrow(biome)).contains(feature),
                biome.identifier() + " grows its ancient giant " + feature));
        // The forest keeps its trees, with dead wood among them.
        Set<String> forest = featureIds(biomes.getOrThrow(Biomes.FOREST));
        helper.assertTrue(forest.contains("primitivecraft:wildwood_trees"),
                "the forest keeps its trees (vanilla oak and birch among ours)");
        helper.assertTrue(forest.contains("primitivecraft:wildwood_deadwood")
                        && forest.contains("primitivecraft:deadfall_oak"),
                "with dead trees and deadfall");
        // Jungles get hot springs.
        helper.assertTrue(featureIds(biomes.getOrThrow(Biomes.JUNGLE))
                        .contains("primitivecraft:refuge_hot_spring_jungle"),
                "jungles are geothermal refuges");
        // The wildwood has its own mossy grass colour and a colder climate.
        Biome forestBiome = biomes.getOrThrow(Biomes.FOREST).value();
        // The colour is masked to its low 24 bits so only the RGB part is compared, whatever sits
        // in the top byte.
        helper.assertTrue((forestBiome.getGrassColor(0.0, 0.0) & 0xffffff) == 0x6E8A4C,
                "the ancient wildwood has its own mossy green");
        // An exact float comparison; the biome's base temperature must be exactly 0.5F.
        helper.assertTrue(forestBiome.getBaseTemperature() == 0.5F,
                "and a colder climate");
        helper.assertTrue(biomes.getOrThrow(Biomes.FOREST)
                        .is(TagKey.create(Registries.BIOME, PrimitiveCraft.id("has_dangerous_undergrowth"))),
                "forests offer the dangerous-undergrowth slot to r5-flora");
        helper.succeed();
    }

    /** A pig in a tar pit is held and sinks in, and tar drops asphalt. */
    private static void tarTraps(GameTestHelper helper) {
        // The 3 by 3 pit is set at relative coordinates, so the pig spawned at its centre has tar
        // under it on every side.
        BlockPos pit = new BlockPos(4, 1, 4);
        for (int dx = -1; dx <= 1; dx++)
        for (int dz = -1; dz <= 1; dz++) {
            helper.setBlock(pit.offset(dx, 0, dz), ModWorld.TAR.get());
        }
        Pig pig = helper.spawn(EntityType.PIG, pit);
        // With no AI the pig only moves as pushed, so any hold comes from the tar block.
        pig.setNoAi(true);
        // Push the pig sideways every tick; the tar must keep it from getting far.
        Vec3[] start = new Vec3[1];
        // The start is recorded at tick 5, after the pig has settled, so spawn movement does not
        // count toward the distance.
        helper.runAfterDelay(5, () -> start[0] = pig.position());
        // Pushing 0.1 blocks per tick for the 40 ticks between start and check would carry a free
        // pig about 4 blocks; the tar must keep it under 1.
        helper.onEachTick(() -> pig.setDeltaMovement(0.1, pig.getDeltaMovement().y, 0.0));
        helper.runAfterDelay(45, () -> {
            helper.assertTrue(pig.position().distanceTo(start[0]) < 1.0,
                    "the tar holds the pig: moved " + pig.position().distanceTo(start[0]));
            // Sinking is judged against the pit's absolute Y plus half a block.
            helper.assertTrue(pig.getY() < helper.absolutePos(pit).getY() + 0.5, "it sinks in");
            // Drops are computed for a fresh tar state with no block entity, not from the block in
            // the pit.
            var drops = Block.getDrops(ModWorld.TAR.get().defaultBlockState(),
                    helper.getLevel(), helper.absolutePos(pit), null);
            helper.assertTrue(drops.stream().anyMatch(s -> s.is(ModWorld.ASPHALT.get())), "tar gives asphalt");
            helper.assertTrue(new ItemStack(ModWorld.ASPHALT.get()).is(TagKey
                            .create(Registries.ITEM, PrimitiveCraft.id("bindings"))),
                    "asphalt binds tools");
            helper.succeed();
        });
    }

    /** Water over travertine is a hot spring: it melts nearby snow, and bathing heals and thaws. */
    private static void hotSpring(GameTestHelper helper) {
        // A travertine floor with a travertine rim around it, water in the middle.
        BlockPos floor = new BlockPos(4, 1, 4);
        // A travertine floor with a ring of eight travertine blocks one level up; the water on the
        // floor sits inside that ring.
        helper.setBlock(floor, ModWorld.TRAVERTINE.get());
        for (int dx = -1; dx <= 1; dx++)
        for (int dz = -1; dz <= 1; dz++) {
            if (dx == 0 && dz == 0) continue;
            helper.setBlock(floor.offset(dx, 1, dz), ModWorld.TRAVERTINE.get());
        }
        helper.setBlock(floor.above(), Blocks.WATER);
        // The snow is two blocks from the floor on both horizontal axes, on the floor's level and
        // outside the rim.
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.SNOW);

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setPos(Vec3.atBottomCenterOf(helper.absolutePos(floor.above())));
        // Health 10 and 100 frozen ticks give the bath something to heal and thaw, checked further
        // down.
        player.setHealth(10.0f);
        player.setTicksFrozen(100);
        helper.assertTrue(ModWorld.inHotSpring(helper.getLevel(), helper.absolutePos(floor.above())),
                "water over travertine is a hot spring");
        helper.assertTrue(TravertineBlock.wet(helper.getLevel(), helper.absolutePos(floor)),
                "the crust steams by water");
        // Random ticks of the crust melt the snow nearby...
        var crust = ModWorld.TRAVERTINE.get().defaultBlockState();
        // Ticks until the snow is gone, capped at 20000 so a crust that never melts ends the loop
        // and fails the assertion below.
        for (int i = 0; i < 20000 && helper.getBlockState(new BlockPos(2, 1, 2)).is(Blocks.SNOW); i++) {
            // The crust state is ticked at the floor position directly, not through the level's
            // random tick scheduling.
            crust.randomTick(helper.getLevel(), helper.absolutePos(floor), helper.getLevel().getRandom());
        }
        helper.assertBlockNotPresent(Blocks.SNOW, new BlockPos(2, 1, 2));

        // ...and the bath heals and thaws.
        helper.assertTrue(ModWorld.bathe(player), "the player bathes in the hot spring");
        helper.assertTrue(player.getHealth() > 10.0f, "the bath heals");
        helper.assertTrue(player.getTicksFrozen() == 0, "and thaws");

        // Away from the spring there is no bath.
        player.setPos(Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(1, 1, 7))));
        // (1,1,7) is outside the travertine ring, so the same player must get no bath there.
        helper.assertFalse(ModWorld.bathe(player), "dry land is no bath");
        helper.succeed();
    }

    /**
     * The landforms place their signature blocks on flat test sites, not
     * merely as features that returned true.
     */
    private static void landforms(GameTestHelper helper) {
        // Each landform gets its own patch index, 9 to 13, so no two features share ground.
        BlockPos tar = site(helper, 9, 6);
        // placeFeature's own true result is not enough; each feature is also judged by the blocks
        // it left.
        helper.assertTrue(placeFeature(helper, "tar_pit", tar, 3), "a tar pit forms on flat ground");
        // The box is 13 by 13 wide and 4 tall, reaching three below the anchor, so it holds 676
        // blocks in all.
        helper.assertTrue(count(helper, tar, 6, 3, 0, ModWorld.TAR.get()) > 10, "full of tar");
        helper.assertTrue(count(helper, tar, 8, 1, 4, Blocks.BONE_BLOCK) > 0, "with the bones of what it caught");

        BlockPos spring = site(helper, 10, 6);
        helper.assertTrue(placeFeature(helper, "hot_spring", spring, 5), "a hot spring forms");
        helper.assertTrue(count(helper, spring, 7, 4, 0, ModWorld.TRAVERTINE.get()) > 10
                && count(helper, spring, 5, 3, 0, Blocks.WATER) > 5, "a travertine basin of water");

        BlockPos moraine = site(helper, 11, 6);
        helper.assertTrue(placeFeature(helper, "moraine", moraine, 7), "a moraine ridge forms");
        // Gravel and cobblestone are counted together, in a box reaching 14 sideways and 6 up from
        // the anchor.
        helper.assertTrue(count(helper, moraine, 14, 0, 6, Blocks.GRAVEL, Blocks.COBBLESTONE) > 20, "of gravel and stones");

        BlockPos bones = site(helper, 12, 6);
        helper.assertTrue(placeFeature(helper, "bone_field", bones, 9), "a bone field forms");
        helper.assertTrue(count(helper, bones, 12, 1, 4, Blocks.BONE_BLOCK) > 6, "with skeletons of great beasts");

        BlockPos fungus = site(helper, 13, 6);
        helper.assertTrue(placeFeature(helper, "prototaxites", fungus, 1), "Prototaxites grows");
        // A radius of 1 keeps the count to the trunk column and its neighbours, so five stems
        // means height, not spread.
        helper.assertTrue(count(helper, fungus, 1, 0, 12, Blocks.MUSHROOM_STEM) >= 5,
                "as a tall fungal trunk");
        helper.succeed();
    }

    /** The "Classic" world type keeps the vanilla overworld biome source. */
    private static void classicPreset(GameTestHelper helper) {
        // The classic preset is looked up under the mod's namespace; presetOverworld throws if it
        // is missing.
        LevelStem classic = presetOverworld(helper,
                ResourceKey.create(Registries.WORLD_PRESET, PrimitiveCraft.id("classic")));
        helper.assertTrue(classic.generator().getBiomeSource() instanceof MultiNoiseBiomeSource,
                "the Classic world type keeps the vanilla overworld");
        helper.succeed();
    }

    /** Every placed feature a biome would grow, by id, in no particular order. */
    private static Set<String> featureIds(Holder<Biome> biome) {
        // Collects ids across all generation steps into one set, so step and order are lost.
        Set<String> ids = new HashSet<>();
        for (HolderSet<PlacedFeature> step : biome.value().getGenerationSettings().features()) {
            // Only features registered under a key are counted; inline features without a key have
            // no id and are skipped.
            step.forEach(f -> f.unwrapKey().ifPresent(key -> ids.add(key.identifier().toString())));
        }
        return ids;
    }

    // Vanilla gold and diamond ore features that no overworld biome may keep.
    private static final Set<String> REMOVED_ORES = Set.of(
            "ore_gold", "ore_gold_lower", "ore_gold_extra",
            "ore_diamond", "ore_diamond_medium", "ore_diamond_large", "ore_diamond_buried");

    /** No biome able to generate keeps gold or diamond ore, while the other ores and our rocks stay. */
    private static void noDiamondOrGold(GameTestHelper helper) {
        // The biomes checked are the union of what the Ice Age source can emit for seed 1 and the
        // vanilla overworld tag; the HashSet drops duplicates.
        var access = helper.getLevel().registryAccess();
        Set<Holder<Biome>> biomes = new HashSet<>(Sampler.of(helper, 1L).source().possibleBiomes());
        access.lookupOrThrow(Registries.BIOME).getTagOrEmpty(BiomeTags.IS_OVERWORLD).forEach(biomes::add);
        for (Holder<Biome> biome : biomes) {
            for (String id : featureIds(biome)) {
                // substring(10) strips the ten characters of "minecraft:"; e.g.
                // "minecraft:ore_gold_lower" becomes "ore_gold_lower", a removed ore.
                helper.assertFalse(id.startsWith("minecraft:") && REMOVED_ORES.contains(id.substring(10)),
                        biome.getRegisteredName() + " must not generate " + id);
            }
        }
        // Our biomes keep the other vanilla ores.
        for (ResourceKey<Biome> ours : List.of(ModWorld.MAMMOTH_STEPPE, ModWorld.LICHEN_TUNDRA,
                ModWorld.BOREAL_GROVE, ModWorld.GLACIER)) {
            Set<String> ids = featureIds(access.lookupOrThrow(Registries.BIOME).getOrThrow(ours));
            for (String kept : List.of("minecraft:ore_coal_upper", "minecraft:ore_iron_upper",
                    "minecraft:ore_copper", "minecraft:ore_redstone")) {
                helper.assertTrue(ids.contains(kept), ours.identifier() + " keeps " + kept);
            }
        }
        helper.assertTrue(featureIds(access.lookupOrThrow(Registries.BIOME).getOrThrow(ModWorld.GLACIER))
                .contains("minecraft:ore_emerald"), "glaciers keep the mountains' emeralds");

        // Chalk and obsidian are checked on the three open-ground biomes; obsidian is checked
        // again on a vanilla cold biome below.
        for (ResourceKey<Biome> ours : List.of(ModWorld.MAMMOTH_STEPPE, ModWorld.LOESS_BLUFFS, ModWorld.LICHEN_TUNDRA)) {
            Set<String> ids = featureIds(access.lookupOrThrow(Registries.BIOME).getOrThrow(ours));
            helper.assertTrue(ids.contains("primitivecraft:chalk_bed"), ours.identifier() + " has chalk with flint");
            helper.assertTrue(ids.contains("primitivecraft:obsidian_outcrop"), ours.identifier() + " has obsidian outcrops");
        }
        // Kept vanilla cold biomes get obsidian outcrops too.
        helper.assertTrue(featureIds(access.lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.SNOWY_PLAINS))
                .contains("primitivecraft:obsidian_outcrop"), "the kept vanilla cold biomes get outcrops too");
        helper.succeed();
    }

    // Vanilla spawn tables must not reference these anymore in Ice Age biomes.
    private static final Set<EntityType<?>> REPLACED_ANIMALS = Set.of(
            EntityType.COW, EntityType.PIG, EntityType.SHEEP, EntityType.CHICKEN,
            EntityType.HORSE, EntityType.DONKEY, EntityType.LLAMA,
            EntityType.WOLF, EntityType.ARMADILLO);

    /** The biome modifier has done its job on every Ice Age biome's spawn tables. */
    private static void biomeSpawns(GameTestHelper helper) {
        // Set while scanning spawns; only the mammoth steppe can set it.
        boolean steppeHasModCreatures = false;
        for (ResourceKey<Biome> ours : ModWorld.BIOMES) {
            Biome biome = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME)
                    .getOrThrow(ours).value();
            for (MobCategory category : MobCategory.values()) {
                // Every mob category is scanned, so a replaced animal listed under any category
                // fails the test.
                for (Weighted<MobSpawnSettings.SpawnerData> spawn : biome.getMobSettings().getMobs(category).unwrap()) {
                    EntityType<?> type = spawn.value().type();
                    helper.assertFalse(REPLACED_ANIMALS.contains(type),
                            ours.identifier() + " must not list " + EntityType.getKey(type));
                    // Matched by path alone, then by the entity type's namespace, so any creature
                    // from the mod counts.
                    if (ours.identifier().getPath().equals("mammoth_steppe")
                            && EntityType.getKey(type).getNamespace().equals("primitivecraft")) {
                        steppeHasModCreatures = true;
                    }
                }
            }
        }
        helper.assertTrue(steppeHasModCreatures, "the mammoth steppe gets creatures from the biome modifiers");
        helper.succeed();
    }

    /**
     * Builds a flat 32 by 32 patch far from spawn (stone, three dirt, grass, air above)
     * and returns the position just above the grass at its center.
     */
    private static BlockPos site(GameTestHelper helper, int index, int stoneDepth) {
        // Blocks are written with absolute coordinates far outside the test structure, so callers
        // must read the patch through the level and not through the helper's relative methods.
        var level = helper.getLevel();
        // Indexes are spaced 96 blocks apart, wider than the 32-block patch; e.g. index 9 is
        // centred on x 17248.
        BlockPos origin = new BlockPos(16384 + index * 96, -40, 16384);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = -16; x < 16; x++) {
            for (int z = -16; z < 16; z++) {
                // Relative heights run from -stoneDepth to 24: stone below -3, dirt at -3 to -1,
                // grass at 0, air above; with stoneDepth 3 or less no stone is placed.
                for (int y = -stoneDepth; y <= 24; y++) {
                    BlockState s = y < -3 ? Blocks.STONE.defaultBlockState()
                            : y < 0 ? Blocks.DIRT.defaultBlockState()
                            : y == 0 ? Blocks.GRASS_BLOCK.defaultBlockState()
                            : Blocks.AIR.defaultBlockState();
                    // Flag 2 sends the change to clients without neighbour updates, so sand and
                    // water in the patch are not disturbed while it is built.
                    level.setBlock(pos.setWithOffset(origin, x, y, z), s, 2);
                }
            }
        }
        // Returns the absolute position one above the grass, where features are anchored.
        return origin.above();
    }

    /**
     * Looks up the mod's configured feature by name and places it with the level's own generator
     * and a fixed seed, so each call places the same shape.
     */
    private static boolean placeFeature(GameTestHelper helper, String name, BlockPos at, long seed) {
        var level = helper.getLevel();
        var feature = level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE)
                .getOrThrow(ResourceKey.create(Registries.CONFIGURED_FEATURE, PrimitiveCraft.id(name))).value();
        // Returns the feature's own result; callers also count blocks to confirm something was
        // placed.
        return feature.place(level, level.getChunkSource().getGenerator(), RandomSource.create(seed), at);
    }

    /**
     * Counts wanted blocks in the inclusive box from centre minus (r, down, r) to centre plus (r,
     * up, r); r 6 with down 3 and up 0 checks 13 × 13 × 4 = 676 positions.
     */
    private static int count(GameTestHelper helper, BlockPos center, int r, int down, int up, Block... blocks) {
        // Set.of throws if the same block is passed twice.
        Set<Block> wanted = Set.of(blocks);
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-r, -down, -r), center.offset(r, up, r))) {
            if (wanted.contains(helper.getLevel().getBlockState(p).getBlock())) n++;
        }
        return n;
    }

    /** Chalk beds with flint, erratic boulders, obsidian outcrops and pingos place as intended. */
    private static void rocksAndOres(GameTestHelper helper) {
        // The chalk bed is placed fourteen blocks down, inside the deep stone of this site.
        BlockPos chalkSite = site(helper, 0, 24);
        // The chalk site has 24 layers below grass; anchoring 14 below the grass puts the bed's
        // centre inside the stone.
        helper.assertTrue(placeFeature(helper, "chalk_bed", chalkSite.below(14), 7L), "a chalk bed forms in stone");
        // Chalk and flint are counted in the same 25 by 25 by 11 box around the bed's anchor.
        int chalk = count(helper, chalkSite.below(14), 12, 5, 5, ModWorld.CHALK.get());
        int flint = count(helper, chalkSite.below(14), 12, 5, 5, ModWorld.FLINT_NODULES.get());
        helper.assertTrue(chalk > 40, "chalk bed of more than 40 blocks, got " + chalk);
        helper.assertTrue(flint > 0, "flint nodules sit in the chalk");

        BlockPos rockSite = site(helper, 1, 6);
        helper.assertTrue(placeFeature(helper, "erratic_boulder", rockSite, 3L), "an erratic boulder lands on grass");
        // Any of these stones above the grass counts, as the boulder may be made of several stone
        // types.
        int rock = count(helper, rockSite, 6, 0, 6, Blocks.GRANITE, Blocks.DIORITE, Blocks.ANDESITE,
                Blocks.STONE, Blocks.TUFF, Blocks.MOSSY_COBBLESTONE);
        helper.assertTrue(rock > 8, "the boulder stands above the ground, got " + rock);

        BlockPos glassSite = site(helper, 2, 6);
        helper.assertTrue(placeFeature(helper, "obsidian_outcrop", glassSite, 11L), "an obsidian outcrop forms");
        int obsidian = count(helper, glassSite, 7, 2, 6, Blocks.OBSIDIAN, Blocks.CRYING_OBSIDIAN);
        helper.assertTrue(obsidian >= 3, "obsidian spines to knap, got " + obsidian);

        // A pingo is a hill above the plain with an ice core showing at the crown.
        BlockPos pingoSite = site(helper, 3, 6);
        helper.assertTrue(placeFeature(helper, "pingo", pingoSite, 5L), "a pingo rises on flat tundra");
        // Counts soil, ice and permafrost above the plain's grass level; the flat patch has only
        // air there, so every counted block is part of the hill.
        int hill = count(helper, pingoSite, 8, 0, 10, Blocks.GRASS_BLOCK, Blocks.DIRT,
                Blocks.PACKED_ICE, ModWorld.PERMAFROST.get());
        helper.assertTrue(hill > 80, "the pingo is a hill, got " + hill + " blocks above the plain");
        helper.assertTrue(count(helper, pingoSite, 4, 0, 12, Blocks.PACKED_ICE) > 0, "with an ice core showing at the crown");
        helper.succeed();
    }

    /** Each surface style paints its own blocks into the ground. */
    private static void surfacePainter(GameTestHelper helper) {
        // Painter tests use patch indexes 4 to 7 with 16 layers of stone, deep enough for the
        // boxes checked below.
        var level = helper.getLevel();
        Holder<Biome> plains = level.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.PLAINS);
        IceAgeSurfaceFeature painter = ModWorld.ICE_AGE_SURFACE.get();
        int index = 4;
        for (var style : List.of(IceAgeSurfaceFeature.Style.LOESS, IceAgeSurfaceFeature.Style.TUNDRA,
                IceAgeSurfaceFeature.Style.GLACIER, IceAgeSurfaceFeature.Style.BOG)) {
            // site returns the block above the grass; below() anchors the painter on the grass
            // block itself.
            BlockPos at = site(helper, index++, 16).below();
            // The single rule maps a set holding only plains to the style under test.
            var config = new IceAgeSurfaceFeature.Config(List.of(new IceAgeSurfaceFeature.StyleRule(
                    HolderSet.direct(plains), style)));
            // The context has no configured feature and a fixed random seed, so the result repeats
            // from run to run.
            painter.place(new FeaturePlaceContext<>(Optional.empty(), level, level.getChunkSource().getGenerator(),
                    RandomSource.create(1), at, config));
            // Check the middle of the chunk the anchor lies in.
            BlockPos column = new BlockPos(at.getX() & ~15, at.getY(), at.getZ() & ~15).offset(8, 0, 8);
            // The default branch covers no listed style; each style in the list has its own case.
            switch (style) {
                case LOESS -> helper.assertTrue(level.getBlockState(column.below(3)).is(ModWorld.LOESS.get()),
                        "loess bluffs are loess inside");
                case TUNDRA -> helper.assertTrue(
                        count(helper, column, 7, 9, 0, ModWorld.PERMAFROST.get()) > 100, "tundra lies on permafrost");
                case GLACIER -> {
                    helper.assertTrue(level.getBlockState(column).is(Blocks.SNOW_BLOCK), "a glacier is snow on top");
                    helper.assertTrue(count(helper, column, 7, 12, 0, Blocks.PACKED_ICE, Blocks.BLUE_ICE) > 200,
                            "and ice below");
                }
                case BOG -> helper.assertTrue(count(helper, column, 7, 6, 0, ModWorld.PEAT.get()) > 100,
                        "a bog is peat under the moss");
                default -> {}
            }
        }
        helper.succeed();
    }

    /**
     * Every new plant has a job: steppe grass gives fiber, the dye and lichen recipes
     * exist, lichen and yarrow carry their tags, cloudberries are picked and eaten,
     * and larches grow from their saplings.
     */
    private static void floraJobs(GameTestHelper helper) {
        var level = helper.getLevel();
        // Break steppe grass a hundred times and add up the fiber.
        int fiber = 0;
        // Drops are rolled on the grass state alone, without placing the block, 100 times in a
        // row.
        for (int i = 0; i < 100; i++) {
            for (var stack : Block.getDrops(
                    ModWorld.STEPPE_GRASS.get().defaultBlockState(), level,
                    helper.absolutePos(new BlockPos(1, 1, 1)), null)) {
                if (stack.is(ModItems.PLANT_FIBER.get())) fiber += stack.getCount();
            }
        }
        // More than 35 fiber from 100 breaks means over 0.35 fiber per break on average.
        helper.assertTrue(fiber > 35, "steppe grass yields plant fiber, got " + fiber + " from 100");

        // The dye recipes, the panning tray and the lichen torch exist.
        var recipes = level.getServer().getRecipeManager();
        for (String recipe : List.of("blue_dye_from_woad", "red_dye_from_madder", "yellow_dye_from_arctic_poppy",
                "magenta_dye_from_fireweed", "purple_dye_from_pasqueflower", "white_dye_from_cottongrass",
                "light_gray_dye_from_yarrow", "torch_from_lichen", "panning_tray")) {
            // Only the presence of each recipe key is checked, not its ingredients or output.
            helper.assertTrue(recipes.byKey(ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id(recipe))).isPresent(),
                    "recipe " + recipe);
        }
        helper.assertTrue(new ItemStack(ModWorld.REINDEER_LICHEN.get()).is(ModWorld.TINDER), "lichen is tinder");
        helper.assertTrue(new ItemStack(ModWorld.YARROW.get()).is(ModWorld.MEDICINAL_HERBS),
                "yarrow is a medicinal herb");

        // A ripe cloudberry bush is a bush: right-click drops the fruit and rewinds it.
        BlockPos bush = new BlockPos(2, 2, 2);
        // Grass is set under the bush before the bush itself.
        helper.setBlock(bush.below(), Blocks.GRASS_BLOCK);
        helper.setBlock(bush, ModWorld.CLOUDBERRY_BUSH.get().defaultBlockState()
                .setValue(SweetBerryBushBlock.AGE, 3));
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos abs = helper.absolutePos(bush);
        // A right-click with no item; a ripe bush at age 3 should drop fruit and fall back to age
        // 1.
        level.getBlockState(abs).useWithoutItem(level, player, new BlockHitResult(
                Vec3.atCenterOf(abs), Direction.UP, abs, false));
        helper.assertBlockProperty(bush, SweetBerryBushBlock.AGE, 1);
        // The fruit item entity must lie within 2 blocks of the bush.
        helper.assertItemEntityPresent(ModWorld.CLOUDBERRIES.get(), bush, 2.0);
        helper.assertTrue(new ItemStack(ModWorld.CLOUDBERRIES.get()).has(DataComponents.FOOD),
                "cloudberries are food");

        // The larch sapling grows a larch.
        BlockPos larchSite = site(helper, 8, 6);
        // Flag 3 updates neighbours and clients; the sapling is on the grass of patch 8.
        level.setBlock(larchSite, ModWorld.LARCH_SAPLING.get().defaultBlockState(), 3);
        // Grows directly through the tree grower with a fixed seed, so the same tree shape forms
        // on every run.
        ModWorld.LARCH_GROWER.growTree(level, level.getChunkSource().getGenerator(), larchSite,
                level.getBlockState(larchSite), RandomSource.create(4));
        helper.assertTrue(count(helper, larchSite, 4, 0, 14, ModWorld.LARCH_NEEDLES.get()) > 10,
                "a larch grows from the sapling");
        helper.succeed();
    }

    /** Only gravel under water can be panned, and panning yields about 0.16 gold nuggets per pan. */
    private static void panning(GameTestHelper helper) {
        // Gravel and water are set at relative positions in the test structure.
        var level = helper.getLevel();
        BlockPos gravel = new BlockPos(4, 1, 4);
        helper.setBlock(gravel, Blocks.GRAVEL);
        helper.assertFalse(PanningTrayItem.canPan(level, helper.absolutePos(gravel)), "dry gravel can't be panned");
        helper.setBlock(gravel.above(), Blocks.WATER);
        helper.assertTrue(PanningTrayItem.canPan(level, helper.absolutePos(gravel)), "gravel under water can be panned");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // After panning the water above the gravel must still be there.
        PanningTrayItem.pan(level, helper.absolutePos(gravel), player);
        helper.assertBlockPresent(Blocks.WATER, gravel);

        // Roll the panning loot table many times and average the gold nuggets.
        var table = level.getServer().reloadableRegistries().getLootTable(PanningTrayItem.LOOT);
        int nuggets = 0;
        // With 6000 pans the allowed range of 0.13 to 0.19 per pan means more than 780 and fewer
        // than 1140 nuggets in total.
        int pans = 6000;
        for (int i = 0; i < pans; i++) {
            // A fresh LootParams per roll, with the gravel's centre as origin and the mock player
            // as the entity, under the gift parameter set.
            LootParams params = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(helper.absolutePos(gravel)))
                    .withParameter(LootContextParams.THIS_ENTITY, player)
                    .create(LootContextParamSets.GIFT);
            // Only gold nuggets count; other loot from the table is ignored.
            for (ItemStack stack : table.getRandomItems(params)) {
                if (stack.is(Items.GOLD_NUGGET)) nuggets += stack.getCount();
            }
        }
        // ~0.16 nuggets per pan, with room for the RNG.
        double perPan = nuggets / (double) pans;
        helper.assertTrue(perPan > 0.13 && perPan < 0.19,
                "gold per pan should be ~0.16 nuggets, got " + perPan);
        helper.succeed();
    }

    /** A fully grown maneater. */
    private static BlockState grown() {
        // Sets only AGE to 3; every other property keeps its default value.
        return ModWorld.MANEATER.get().defaultBlockState().setValue(ManeaterBlock.AGE, 3);
    }

    /**
     * The maneater grabs and bites a wild animal that touches it and snaps its jaws;
     * players, villagers and tamed animals are spared.
     */
    private static void maneaterBites(GameTestHelper helper) {
        var level = helper.getLevel();
        // The plant sits on dirt at (4,1,4); spared entities are spawned away from it at (1,1,1)
        // and (1,1,7).
        BlockPos tree = new BlockPos(4, 1, 4);
        helper.setBlock(tree.below(), Blocks.DIRT);
        helper.setBlock(tree, grown());
        BlockPos abs = helper.absolutePos(tree);

        // Those who are spared.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        Villager villager = helper.spawn(EntityType.VILLAGER, new BlockPos(1, 1, 1));
        villager.setNoAi(true);
        Wolf pet = helper.spawn(EntityType.WOLF, new BlockPos(1, 1, 7));
        pet.setNoAi(true);
        // The wolf is tamed by the mock player, which makes it a pet and not prey.
        pet.tame(player);
        helper.assertFalse(ManeaterBlock.isPrey(player)
                || ManeaterBlock.isPrey(villager) || ManeaterBlock.isPrey(pet),
                "players, villagers and tamed animals are spared");
        // Each spared entity is fed to entityInside directly, so the check does not depend on it
        // walking into the plant.
        for (var spared : List.of(villager, (AgeableMob) pet)) {
            level.getBlockState(abs).entityInside(level, abs, spared,
                    InsideBlockEffectApplier.NOOP, true);
            helper.assertTrue(spared.getHealth() == spared.getMaxHealth() && !spared.hasEffect(ModEffects.ENTANGLED),
                    "spared " + spared);
        }

        // Place the pig right beside the plant, its side just reaching into the block.
        Pig pig = helper.spawn(EntityType.PIG, new BlockPos(5, 1, 4));
        pig.setNoAi(true);
        // The pig's left edge lands at the block's east face minus 0.0625 plus 0.005; for a pig
        // 0.9 wide its centre is 1.3925 east of the block's west side, its side 0.0575 inside the
        // block.
        pig.setPos(abs.getX() + 1.0 - 0.0625 + pig.getBbWidth() / 2.0f + 0.005, abs.getY(), abs.getZ() + 0.5);
        helper.assertTrue(ManeaterBlock.isPrey(pig), "a wild pig is prey");
        // Remember whether the jaws ever snapped shut.
        boolean[] snapped = {false};
        // Set once any tick sees SNAPPING true, and never cleared, so a snap that reopens before
        // the check still counts.
        helper.onEachTick(() -> snapped[0] |= helper.getBlockState(tree).getValue(ManeaterBlock.SNAPPING));
        // succeedWhen retries these checks every tick until all pass or the 100-tick limit runs
        // out.
        helper.succeedWhen(() -> {
            helper.assertTrue(pig.getHealth() < pig.getMaxHealth(), "the maneater bites the pig");
            helper.assertTrue(pig.hasEffect(ModEffects.ENTANGLED), "and holds it fast");
            helper.assertTrue(snapped[0], "its jaws snap shut");
            // Fails only while the jaws are shut on a living pig with more than 6 health, so the
            // test waits for the jaws to reopen or the pig to weaken.
            helper.assertFalse(helper.getBlockState(tree).getValue(ManeaterBlock.SNAPPING)
                    && pig.isAlive() && pig.getHealth() > 6.0f, "and open again for the next bite");
        });
    }

    /**
     * Feeding meat raises the maneater's age, and growing stacks it into a wall
     * three blocks tall whose top is grown too.
     */
    private static void maneaterGrows(GameTestHelper helper) {
        var level = helper.getLevel();
        BlockPos sprout = new BlockPos(4, 1, 4);
        helper.setBlock(sprout.below(), Blocks.GRASS_BLOCK);
        helper.setBlock(sprout, ModWorld.MANEATER.get().defaultBlockState());
        // Checks survival on a spot of the test structure the test has not given soil.
        helper.assertFalse(ModWorld.MANEATER.get().defaultBlockState()
                        .canSurvive(level, helper.absolutePos(new BlockPos(6, 1, 6))),
                "a maneater needs soil, not bare stone");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos abs = helper.absolutePos(sprout);
        // Feed it three times.
        for (int i = 0; i < 3; i++) {
            ItemStack meat = new ItemStack(Items.MUTTON, 1);
            player.setItemInHand(InteractionHand.MAIN_HAND, meat);
            // The meat stack itself is passed to useItemOn, so eating it must empty that same
            // stack.
            level.getBlockState(abs).useItemOn(meat, level, player,
                    InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(abs), Direction.UP, abs, false));
            helper.assertTrue(meat.isEmpty(), "the maneater eats the meat");
        }
        // Three feedings must reach AGE 3.
        helper.assertBlockProperty(sprout, ManeaterBlock.AGE, 3);

        // Twelve growth steps end in a wall three blocks tall.
        var block = ModWorld.MANEATER.get();
        // Twelve grow calls, each on the current top of the stem; growth past three blocks must
        // stop on its own, since the loop does not stop early.
        for (int i = 0; i < 12; i++) {
            // Grow from the top of the current stem.
            BlockPos top = abs;
            while (level.getBlockState(top.above()).is(block)) top = top.above();
            // The top is found again on each step by walking up while the block above is still a
            // maneater.
            block.grow(level, top, level.getBlockState(top));
        }
        helper.assertBlockPresent(block, sprout.above());
        helper.assertBlockPresent(block, sprout.above(2));
        helper.assertBlockNotPresent(block, sprout.above(3));
        // The third block must also count as grown, not just present.
        helper.assertTrue(ManeaterBlock.isGrown(level.getBlockState(abs.above(2))), "the top grows up too");
        helper.succeed();
    }

    /** The world showcase, world map and beasts showcase commands are registered. */
    private static void showcaseCommand(GameTestHelper helper) {
        // Each findNode walks the command tree by child name and returns null if any step in the
        // path is missing.
        var dispatcher = helper.getLevel().getServer().getCommands().getDispatcher();
        helper.assertTrue(dispatcher.findNode(List.of("primitivecraft", "showcase", "world")) != null,
                "/primitivecraft showcase world");
        helper.assertTrue(dispatcher.findNode(List.of("primitivecraft", "showcase", "world", "glacier")) != null,
                "/primitivecraft showcase world <biome>");
        helper.assertTrue(dispatcher.findNode(List.of("primitivecraft", "worldmap")) != null,
                "/primitivecraft worldmap");
        helper.assertTrue(dispatcher.findNode(List.of("primitivecraft", "showcase", "beasts")) != null,
                "the beasts showcase is still there");
        helper.succeed();
    }

    // The seeds the layout checks and the world maps sample.
    public static final long[] SEEDS = {1L, 42L, 20261030L};

    /** Renders biome maps of several seeds and terrain previews to build/worldmaps. */
    private static void renderMaps(GameTestHelper helper) {
        Path out = FMLPaths.GAMEDIR.get().resolve("..").resolve("build").resolve("worldmaps").normalize();
        try {
            for (long seed : SEEDS) {
                Sampler s = Sampler.of(helper, seed);
                // The full map of each seed.
                WorldMapRenderer.render(s.source(), s.generator(), s.random(), helper.getLevel(),
                        63, 0, 0, 4096, 16, 32, out.resolve("ice_age_seed_" + seed + ".png"),
                        "ice age seed " + seed);
                // A closer zoom on the first seed.
                if (seed == SEEDS[0]) {
                    WorldMapRenderer.render(s.source(), s.generator(), s.random(), helper.getLevel(),
                            63, 0, 0, 1024, 4, 32, out.resolve("ice_age_seed_" + seed + "_zoom.png"),
                            "seed " + seed + " zoom");
                }
            }
            // Terrain previews of our biomes for the first seed.
            ServerLevel preview =
                    TerrainPreview.createLevel(helper.getLevel().getServer(), presetOverworld(helper, WorldPresets.NORMAL), SEEDS[0]);
            TerrainPreview.renderBiomes(preview, ModWorld.BIOMES, out.resolve("terrain"), "seed_" + SEEDS[0]);
        } catch (IOException | ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        PrimitiveCraft.LOGGER.info("World maps written to {}", out);
        helper.succeed();
    }

    /**
     * Only static members; the class is never instantiated.
     */
    private WorldGameTests() {}
}
