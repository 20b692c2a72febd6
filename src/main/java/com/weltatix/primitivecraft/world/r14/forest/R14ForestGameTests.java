/*
 * Registers eight game tests in the "r14_forest" group and checks both loaded data and small built
 * scenes. The data tests need no world changes: they read biome spawn settings, the
 * SurfaceLifeData director tiers, biome feature lists and the insects.json resource. The scene
 * tests build inside the test structure with web rows, log columns, a spawned OrbWeaver and a leaf
 * crown, then check pathfinding, bites and feature placement. Where a test must wait for the
 * world, it uses runAfterDelay or succeedWhen, and succeedWhen keeps re-running its assertions
 * until they pass or the test times out. Each test that spawns mobs calls WildsTestKit.clear
 * before it succeeds.
 */
package com.weltatix.primitivecraft.world.r14.forest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.NooseRoot;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.world.r12.life.SurfaceLifeData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;

/**
 * Game tests for the forest zone: which animals live in which biomes, how busy each wood is,
 * hazard-aware pathfinding, the orb weaver and its web, the web and noose features, and the insect data.
 */
public final class R14ForestGameTests
{
    /**
     * Shared collector for the group; bootstrap fills it and then hands its register method to the
     * bus.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r14_forest");

    /**
     * All eight tests are added before TESTS::register is attached as a listener, so the list is
     * already complete whenever the bus calls it.
     */
    static void bootstrap(IEventBus modBus)
    {
        TESTS.add("r14_forest_animals_live_where_they_lived", 40, 0, R14ForestGameTests::rightPlaces);
        TESTS.add("r14_forest_every_wood_is_busy", 40, 0, R14ForestGameTests::busy);
        TESTS.add("r14_forest_mobs_path_round_hazards", 80, 24, R14ForestGameTests::pathsRoundHazards);
        TESTS.add("r14_forest_web_catches_and_the_spider_bites", 200, 24, R14ForestGameTests::webBites);
        TESTS.add("r14_forest_spider_drops_on_walkers_not_sneakers", 240, 24, R14ForestGameTests::spiderDrops);
        TESTS.add("r14_forest_spider_drops_on_a_tall_walker", 240, 24, R14ForestGameTests::spiderDropsOnTall);
        TESTS.add("r14_forest_webs_and_nooses_are_in_the_woods", 40, 24, R14ForestGameTests::features);
        TESTS.add("r14_forest_insect_data_covers_the_zone", 20, 0, R14ForestGameTests::insects);

        modBus.addListener(TESTS::register);
    }

    /**
     * Takes a full "namespace:path" id, as used in NEVER, LIVES and ZONE.
     */
    private static ResourceKey<Biome> biome(String id)
    {
        return ResourceKey.create(Registries.BIOME, Identifier.parse(id));
    }

    private static Holder<Biome> holder(GameTestHelper helper, String id)
    {
        // Looks up the level's live registry, so data-driven biomes such as
        // primitivecraft:cold_bog resolve too; getOrThrow throws and fails the test if an id is
        // not registered.
        return helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(biome(id));
    }

    /** Whether the biome's loaded vanilla spawn settings list the entity in any mob category. */
    private static boolean naturallySpawns(Holder<Biome> b, String entity)
    {
        // Walks every MobCategory, so a species counts even if it is listed under an unexpected
        // category.
        MobSpawnSettings s = b.value().getMobSettings();
        for (MobCategory c : MobCategory.values())
        {
            for (Weighted<MobSpawnSettings.SpawnerData> w : s.getMobs(c).unwrap())
            {
                // Matches on the registry key string, so the entity must be given as the full
                // "namespace:path" id; the spawn weight plays no part.
                if (BuiltInRegistries.ENTITY_TYPE.getKey(w.value().type()).toString().equals(entity))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks every SurfaceLifeData tier for the biome and returns true at the first entry whose
     * entity id string matches.
     */
    private static boolean directorSpawns(Holder<Biome> b, String entity)
    {
        for (SurfaceLifeData.Tier t : SurfaceLifeData.Tier.values())
        {
            for (SurfaceLifeData.Entry e : SurfaceLifeData.forBiome(b, t))
            {
                if (e.entity().toString().equals(entity))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** Species and the biomes they must never appear in, neither naturally nor through the director. */
    private static final String[][] NEVER = {
            {"primitivecraft:smilodon", "minecraft:taiga"},
            {"primitivecraft:smilodon", "minecraft:old_growth_spruce_taiga"},
            {"primitivecraft:smilodon", "primitivecraft:boreal_grove"},
            {"primitivecraft:dire_wolf", "minecraft:forest"},
            {"primitivecraft:dire_wolf", "minecraft:taiga"},
            {"primitivecraft:ground_sloth", "minecraft:taiga"},
            {"primitivecraft:ground_sloth", "primitivecraft:cold_bog"},
            {"primitivecraft:mammoth", "minecraft:old_growth_spruce_taiga"},
            {"primitivecraft:mammoth", "minecraft:taiga"},
            {"minecraft:rabbit", "minecraft:taiga"},
            {"primitivecraft:steppe_vole", "minecraft:forest"},
            {"primitivecraft:snow_grouse", "minecraft:forest"},
            {"primitivecraft:jaekelopterus", "primitivecraft:cold_bog"},
            {"primitivecraft:jaekelopterus", "minecraft:river"},
            {"primitivecraft:titanoboa", "minecraft:swamp"},
            {"primitivecraft:wild_boar", "minecraft:swamp"},
            {"primitivecraft:glaucous_gulls", "primitivecraft:cold_bog"},
            {"primitivecraft:cave_hyena", "minecraft:old_growth_pine_taiga"},
            {"primitivecraft:aurochs", "minecraft:old_growth_spruce_taiga"},
    };

    /**
     * Pairs the director must bring; unlike NEVER, only director tiers are checked here, not
     * natural spawns.
     */
    private static final String[][] LIVES = {
            {"minecraft:wolf", "minecraft:taiga"},
            {"minecraft:wolf", "minecraft:pale_garden"},
            {"primitivecraft:reindeer", "minecraft:taiga"},
            {"primitivecraft:smilodon", "minecraft:swamp"},
            {"primitivecraft:dire_wolf", "minecraft:swamp"},
            {"primitivecraft:ground_sloth", "minecraft:swamp"},
            {"primitivecraft:giant_elk", "primitivecraft:cold_bog"},
            {"primitivecraft:wild_boar", "minecraft:dark_forest"},
            {"primitivecraft:cave_bear", "minecraft:old_growth_spruce_taiga"},
            {"primitivecraft:lemming", "primitivecraft:cold_bog"},
            {"primitivecraft:mammoth", "primitivecraft:boreal_grove"},
            {"primitivecraft:aurochs", "minecraft:forest"},
            {"primitivecraft:lynx", "minecraft:pale_garden"},
    };

    private static void rightPlaces(GameTestHelper helper)
    {
        for (String[] p : NEVER)
        {
            Holder<Biome> b = holder(helper, p[1]);
            // Each NEVER pair is checked both ways, so a species slipping in through either the
            // vanilla settings or the director fails the test.
            helper.assertFalse(naturallySpawns(b, p[0]), p[0] + " never spawns naturally in " + p[1]);
            helper.assertFalse(directorSpawns(b, p[0]), "the surface director never brings " + p[0] + " to " + p[1]);
        }
        for (String[] p : LIVES)
        {
            // For example, the pair {"minecraft:wolf", "minecraft:taiga"} passes only if some
            // director tier for taiga lists minecraft:wolf.
            helper.assertTrue(directorSpawns(holder(helper, p[1]), p[0]),
                    "the surface director brings " + p[0] + " to " + p[1]);
        }
        helper.succeed();
    }

    /**
     * The biomes of the forest zone; both the busyness test and the insect test walk this
     * list.
     */
    private static final List<String> ZONE = List.of(
            "minecraft:taiga", "minecraft:old_growth_pine_taiga", "minecraft:old_growth_spruce_taiga",
            "primitivecraft:boreal_grove", "minecraft:forest", "minecraft:flower_forest",
            "minecraft:birch_forest", "minecraft:old_growth_birch_forest", "minecraft:dark_forest",
            "minecraft:pale_garden", "minecraft:cherry_grove", "minecraft:windswept_forest",
            "minecraft:swamp", "primitivecraft:cold_bog", "minecraft:river");

    /** Every biome in the zone has at least six director species and at least one big-tier entry. */
    private static void busy(GameTestHelper helper)
    {
        for (String id : ZONE)
        {
            Holder<Biome> b = holder(helper, id);

            // The set removes duplicates across tiers, so an entity listed in two tiers counts
            // once toward the six, while big counts BIG-tier entries rather than distinct species.
            Set<String> species = new HashSet<>();
            int big = 0;
            for (SurfaceLifeData.Tier t : SurfaceLifeData.Tier.values())
            {
                for (SurfaceLifeData.Entry e : SurfaceLifeData.forBiome(b, t))
                {
                    species.add(e.entity().toString());
                    if (t == SurfaceLifeData.Tier.BIG)
                    {
                        big++;
                    }
                }
            }
            helper.assertTrue(species.size() >= 6,
                    id + " has at least six director species, got " + species.size() + " " + species);
            // A biome with six distinct species but an empty BIG tier still fails here.
            helper.assertTrue(big >= 1, id + " has big life");
        }
        helper.succeed();
    }

    /** Whether any node of the path lies on a position the predicate flags. */
    private static boolean through(GameTestHelper helper, Path path, Predicate<BlockPos> bad)
    {
        for (int i = 0; i < path.getNodeCount(); i++)
        {
            Node n = path.getNode(i);
            // Path nodes carry world coordinates, so the predicate is tested on absolute
            // positions.
            if (bad.test(new BlockPos(n.x, n.y, n.z)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A pig paths round a row of web blocks through the gap beside it, and round the floor under an
     * orb weaver's hub, which stops being a costly zone once the spider is gone.
     */
    private static void pathsRoundHazards(GameTestHelper helper)
    {
        ServerLevel level = helper.getLevel();

        // A row of web across x 0..4, leaving the way open from x 5 on.
        for (int x = 0; x <= 4; x++)
        {
            // The row at relative z 4 lies between the pig's start at z 2 and its goal at z 6, so
            // the only open crossing is at relative x 5 or beyond.
            helper.setBlock(new BlockPos(x, 1, 4), ModR14Forest.ORB_WEB.get().defaultBlockState());
        }

        // Let the pig land before its paths are measured.
        Pig pig = helper.spawn(EntityType.PIG, new BlockPos(1, 1, 2));
        // Ten ticks give the pig time to settle before the path is built.
        helper.runAfterDelay(10L, () -> pathsRoundHazardsLanded(helper, level, pig));
    }

    private static void pathsRoundHazardsLanded(GameTestHelper helper, ServerLevel level, Pig pig)
    {
        // Put the pig on the centre of its start block.
        BlockPos start0 = helper.absolutePos(new BlockPos(1, 1, 2));
        // Snapping to the block centre makes the pathfinder start from the intended block rather
        // than wherever the pig came to rest.
        pig.snapTo(start0.getX() + 0.5, start0.getY(), start0.getZ() + 0.5, 0.0f, 0.0f);
        BlockPos goal = helper.absolutePos(new BlockPos(1, 1, 6));
        // The 2 lets a path that ends within two blocks of the goal count as reaching it.
        Path path = pig.getNavigation().createPath(goal, 2);
        helper.assertTrue(path != null && path.canReach(), "the pig finds a way to the far side ("
                + describe(helper, pig, path) + ")");
        // Every node is tested against the HAZARDS block tag, so a single node inside a web fails
        // the check.
        helper.assertFalse(through(helper, path,
                p -> level.getBlockState(p).is(HazardAvoidance.HAZARDS)), "and it never steps into the web");
        // Node x minus the structure origin's x gives a relative x; any node at 5 or more shows
        // the path went round the end of the row.
        helper.assertTrue(through(helper, path,
                p -> p.getX() - helper.absolutePos(BlockPos.ZERO).getX() >= 5), "it goes round by the gap");

        // Clear the web so the second check is only about the floor under the spider's hub.
        for (int x = 0; x <= 4; x++)
        {
            helper.setBlock(new BlockPos(x, 1, 4), Blocks.AIR.defaultBlockState());
        }

        // An orb weaver settled at a hub above the floor.
        BlockPos hub = new BlockPos(4, 6, 4);
        OrbWeaver spider = helper.spawn(ModR14Forest.ORB_WEAVER.get(), hub);
        spider.settleIn(helper.absolutePos(hub), Direction.Axis.X, true);

        // The floor under the hub is marked as a costly zone.
        BlockPos under = helper.absolutePos(new BlockPos(4, 1, 4));
        helper.assertValueEqual(HazardAvoidance.zoneAt(level, under), 1, "the floor under the web is a costly zone");

        // The start at relative (4, 1, 0) and the goal at (4, 1, 8) share the column x 4, so the
        // straight route would cross the marked floor at (4, 1, 4) and the path has to bend.
        BlockPos start = helper.absolutePos(new BlockPos(4, 1, 0));
        pig.snapTo(start.getX() + 0.5, start.getY(), start.getZ() + 0.5, 0.0f, 0.0f);

        // It still finds a way across, and the way it takes is the one not under the web.
        Path round = pig.getNavigation().createPath(helper.absolutePos(new BlockPos(4, 1, 8)), 2);
        helper.assertTrue(round != null && round.canReach(), "a path across still exists");
        // Every node is checked, not only the ends, so the path must miss each position whose zone
        // value is above 0.
        helper.assertFalse(through(helper, round, p -> HazardAvoidance.zoneAt(level, p) > 0),
                "it goes round the floor under the web");

        spider.discard();
        // The zone is read two ticks after discard, not immediately, so the check depends on the
        // spider's removal having been processed over those ticks.
        helper.runAfterDelay(2L, () ->
        {
            helper.assertValueEqual(HazardAvoidance.zoneAt(level, under), 0,
                    "the zone clears when the spider is gone");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    private static String describe(GameTestHelper helper, Pig pig, Path path)
    {
        StringBuilder b = new StringBuilder("onGround=" + pig.onGround()
                + " at " + helper.relativePos(pig.blockPosition()));
        if (path == null)
        {
            return b.append(" no path").toString();
        }
        b.append(" nodes=").append(path.getNodeCount())
                .append(" end=").append(helper.relativePos(
                        path.getEndNode() == null ? BlockPos.ZERO : path.getEndNode().asBlockPos()));
        // Sample the path type and floor block at a few spots to see what got marked, if anything.
        for (int[] c : new int[][] {{6, 4}, {7, 3}, {7, 4}, {7, 5}, {8, 3}, {8, 4}, {8, 5}, {8, 0}, {1, 7}})
        {
            BlockPos p = helper.absolutePos(new BlockPos(c[0], 1, c[1]));
            b.append(" (").append(c[0]).append(',').append(c[1]).append(")=")
                    .append(WalkNodeEvaluator.getPathTypeStatic(pig, p))
                    .append('/').append(helper.getLevel().getBlockState(p.below()).getBlock().getName().getString());
        }
        return b.toString();
    }

    /**
     * Logs and the spider are placed with relative positions, while the web feature and settleIn
     * get absolute ones through absolutePos.
     */
    private static OrbWeaver webWithSpider(GameTestHelper helper, BlockPos hub)
    {
        // A web needs anchors, so put a log column two blocks either side of the hub.
        for (int y = hub.getY() - 2; y <= hub.getY() + 1; y++)
        {
            helper.setBlock(hub.west(2).atY(y), Blocks.OAK_LOG.defaultBlockState());
            helper.setBlock(hub.east(2).atY(y), Blocks.OAK_LOG.defaultBlockState());
        }

        OrbWebFeature.place(helper.getLevel(), helper.absolutePos(hub), Direction.Axis.X);

        OrbWeaver spider = helper.spawn(ModR14Forest.ORB_WEAVER.get(), hub);
        spider.settleIn(helper.absolutePos(hub), Direction.Axis.X, true);
        return spider;
    }

    private static void webBites(GameTestHelper helper)
    {
        webWithSpider(helper, new BlockPos(4, 2, 4));
        // The pig starts at (3, 1, 4), one block west of the hub and one below it, between the log
        // columns at x 2 and x 6.
        Pig pig = helper.spawn(EntityType.PIG, new BlockPos(3, 1, 4));
        // With no AI, the pig stays in the web rather than walking out before it is bitten.
        pig.setNoAi(true);
        // Health is recorded before the first tick, so any later drop counts as a bite.
        float full = pig.getHealth();
        helper.succeedWhen(() ->
        {
            helper.assertTrue(pig.getHealth() < full, "the spider has bitten the pig caught in its web");
            // A pig that has already died also passes, since it can no longer show the effect.
            helper.assertTrue(pig.hasEffect(MobEffects.POISON) || !pig.isAlive(), "the bite poisons");
            WildsTestKit.clear(helper);
        });
    }

    private static void spiderDrops(GameTestHelper helper)
    {
        // The hub hangs well above the floor, so the spider has to drop on its line to reach the pig.
        OrbWeaver spider = webWithSpider(helper, new BlockPos(4, 7, 4));
        ServerLevel level = helper.getLevel();

        // The mock player is only handed to wouldDropOn; it is never added to the scene, and only
        // its position under the hub and its sneaking flag matter.
        Player walker = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos below = helper.absolutePos(new BlockPos(4, 1, 4));
        // Relative (4, 1, 4) is directly below the hub at height 7.
        walker.snapTo(below.getX() + 0.5, below.getY(), below.getZ() + 0.5, 0.0f, 0.0f);
        walker.setShiftKeyDown(true);
        helper.assertFalse(spider.wouldDropOn(level, walker), "it never drops on a sneaking player");

        Pig pig = helper.spawn(EntityType.PIG, new BlockPos(4, 1, 4));
        pig.setNoAi(true);
        float full = pig.getHealth();
        helper.succeedWhen(() ->
        {
            helper.assertTrue(pig.getHealth() < full, "it dropped on its line and bit the pig under the web");
            // The mode must be 4 or 0 when the bite is seen; any other value keeps succeedWhen
            // polling.
            helper.assertTrue(spider.getMode() == 4 || spider.getMode() == 0, "and climbs back to its hub");
            WildsTestKit.clear(helper);
        });
    }

    private static void spiderDropsOnTall(GameTestHelper helper)
    {
        // A walker as tall as a player: its head, not its feet, is what the dropping spider reaches.
        webWithSpider(helper, new BlockPos(4, 7, 4));
        // The llama stands directly below the hub at relative (4, 1, 4), with no AI so it cannot
        // wander out from under it.
        Llama llama = helper.spawn(EntityType.LLAMA, new BlockPos(4, 1, 4));
        llama.setNoAi(true);
        float full = llama.getHealth();
        helper.succeedWhen(() ->
        {
            helper.assertTrue(llama.getHealth() < full, "it dropped on its line and bit the tall walker under the web");
            WildsTestKit.clear(helper);
        });
    }

    private static Set<String> featureIds(Holder<Biome> biome)
    {
        Set<String> ids = new HashSet<>();
        for (HolderSet<PlacedFeature> step : biome.value().getGenerationSettings().features())
        {
            // Features held without a registry key are skipped by unwrapKey().ifPresent, so only
            // named placed features can satisfy the check.
            step.forEach(f -> f.unwrapKey().ifPresent(k -> ids.add(k.identifier().toString())));
        }
        return ids;
    }

    private static void features(GameTestHelper helper)
    {
        // That they run, in the biome where each belongs, is asked of the loaded data.
        Map<String, String> where = Map.of(
                "minecraft:pale_garden", "primitivecraft:r14f_orb_webs_dense",
                "minecraft:dark_forest", "primitivecraft:r14f_orb_webs_dense",
                "minecraft:old_growth_spruce_taiga", "primitivecraft:r14f_orb_webs",
                "primitivecraft:cold_bog", "primitivecraft:r14f_canopy_nooses_bog",
                "minecraft:swamp", "primitivecraft:r14f_canopy_nooses_bog");
        for (Map.Entry<String, String> e : where.entrySet())
        {
            helper.assertTrue(featureIds(holder(helper, e.getKey())).contains(e.getValue()),
                    e.getKey() + " runs " + e.getValue());
        }

        // The web feature, placed between two trunks, strings a full 3 x 3 orb.
        ServerLevel level = helper.getLevel();
        BlockPos hub = new BlockPos(4, 4, 4);
        // Spruce trunks at relative x 2 and x 6, from y 1 to y 6, flank the hub column at x 4.
        for (int y = 1; y <= 6; y++)
        {
            helper.setBlock(hub.west(2).atY(y), Blocks.SPRUCE_LOG.defaultBlockState());
            helper.setBlock(hub.east(2).atY(y), Blocks.SPRUCE_LOG.defaultBlockState());
        }
        // The fixed seed 7 makes placement the same on every run; the origin is the floor block
        // under the hub, at relative (4, 1, 4).
        boolean placed = ModR14Forest.ORB_WEB_FEATURE.get().place(new FeaturePlaceContext<>(
                Optional.empty(), level, level.getChunkSource().getGenerator(),
                RandomSource.create(7L), helper.absolutePos(new BlockPos(4, 1, 4)),
                new OrbWebFeature.Config(1f, 64)));
        helper.assertTrue(placed, "the feature strings a web between the two trunks");
        int webs = 0;
        // The box spans relative x 1..7, y 1..7, z 3..5, taking in both trunks and the space
        // between them; exactly nine web blocks must be found there.
        for (BlockPos p : BlockPos.betweenClosed(helper.absolutePos(new BlockPos(1, 1, 3)), helper.absolutePos(new BlockPos(7, 7, 5))))
        {
            if (level.getBlockState(p).is(ModR14Forest.ORB_WEB.get()))
            {
                webs++;
            }
        }
        helper.assertValueEqual(webs, 9, "a full 3 x 3 orb");

        // The noose: a persistent leaf crown at y 5 with logs in it, and a root hung from it.
        for (int x = 0; x <= 8; x++)
        {
            for (int z = 0; z <= 8; z++)
            {
                // PERSISTENT leaves do not decay, so the crown stays in place while the test runs.
                helper.setBlock(new BlockPos(x, 5, z), Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
            }
        }
        helper.setBlock(new BlockPos(4, 5, 4), Blocks.OAK_LOG.defaultBlockState());

        // This second log sits off the crown's centre, at (1, 5, 7).
        helper.setBlock(new BlockPos(1, 5, 7), Blocks.OAK_LOG.defaultBlockState());
        BlockPos col = helper.absolutePos(new BlockPos(3, 1, 6));
        // hangAt returns null when the root hangs; otherwise it returns a reason, which the
        // failure message prints.
        String why = CanopyNooseFeature.hangAt(level, RandomSource.create(3L),
                BuiltInRegistries.ENTITY_TYPE.getValue(PrimitiveCraft.id("noose_root")),
                col.getX(), col.getY(), col.getZ());
        helper.assertTrue(why == null, "a noose root hangs from the crown (" + why + ")");
        // The search box is one block at relative (0, 4, 0) grown by 10 blocks in x and z and 5 in
        // y, so it covers the whole crown and the space beneath it.
        helper.assertTrue(!level.getEntitiesOfClass(NooseRoot.class,
                new AABB(helper.absolutePos(new BlockPos(0, 4, 0))).inflate(10, 5, 10)).isEmpty(),
                "and it is there, under the leaves");

        WildsTestKit.clear(helper);
        // This clears the whole 9 x 9 layer at y 5, including the two logs set into it, so no
        // blocks from this test are left behind.
        for (int x = 0; x <= 8; x++)
        {
            for (int z = 0; z <= 8; z++)
            {
                helper.setBlock(new BlockPos(x, 5, z), Blocks.AIR.defaultBlockState());
            }
        }
        helper.succeed();
    }

    private static void insects(GameTestHelper helper)
    {
        // The insect manifest ships with the mod, every sprite it names exists, and each biome of the
        // zone has insects by day, dusk and night.
        JsonObject root;
        // The path starts with "/", so it is resolved from the classpath root and not from the
        // class's package.
        try (InputStream in = PrimitiveCraft.class.getResourceAsStream(
                "/assets/primitivecraft/r14_forest/insects.json"))
        {
            // A missing resource fails here, before the stream is parsed.
            helper.assertTrue(in != null, "assets/primitivecraft/r14_forest/insects.json is in the mod");
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        catch (IOException e)
        {
            // IOException is wrapped in an unchecked exception because the test method cannot
            // declare it.
            throw new IllegalStateException(e);
        }

        JsonObject species = root.getAsJsonObject("species");
        helper.assertTrue(species.size() >= 14, "14+ insect species, got " + species.size());

        for (Map.Entry<String, JsonElement> s : species.entrySet())
        {
            for (JsonElement sprite : s.getValue().getAsJsonObject().getAsJsonArray("sprites"))
            {
                Identifier id = Identifier.parse(sprite.getAsString());
                // A sprite "a:b" is looked up as "/assets/a/textures/particle/b.png".
                String path = "/assets/" + id.getNamespace() + "/textures/particle/" + id.getPath() + ".png";
                helper.assertTrue(PrimitiveCraft.class.getResource(path) != null,
                        s.getKey() + " has its sprite " + path);
            }
        }

        for (String id : ZONE)
        {
            int day = 0, dusk = 0, night = 0;
            for (JsonElement h : root.getAsJsonArray("habitats"))
            {
                JsonObject o = h.getAsJsonObject();
                boolean hit = false;
                for (JsonElement b : o.getAsJsonArray("biomes"))
                {
                    String spec = b.getAsString();
                    // An entry starting with "#" names a biome tag that the biome must be in; any
                    // other entry must equal the biome id exactly, and a single match is enough
                    // for the habitat to count.
                    hit |= spec.startsWith("#")
                            ? holder(helper, id).is(TagKey.create(Registries.BIOME, Identifier.parse(spec.substring(1))))
                            : spec.equals(id);
                }
                if (hit)
                {
                    // Counts add up over every matching habitat, so several habitats together can
                    // reach the four needed in each period.
                    day += sum(o, "day");
                    dusk += sum(o, "dusk");
                    night += sum(o, "night");
                }
            }
            // The floor is four per period; for example, 5/3/6 fails because dusk is below four.
            helper.assertTrue(day >= 4 && dusk >= 4 && night >= 4,
                    id + " has insects by day, dusk and night: " + day + "/" + dusk + "/" + night);
        }

        helper.succeed();
    }

    private static int sum(JsonObject o, String key)
    {
        // A missing period key adds 0; when the key is present, each value in its object must be
        // an integer, and all of them are added, so {"a": 2, "b": 3} gives 5.
        int n = 0;
        if (o.has(key))
        {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject(key).entrySet())
            {
                n += e.getValue().getAsInt();
            }
        }
        return n;
    }

    /**
     * Holds only static tests, so it is never instantiated.
     */
    private R14ForestGameTests()
    {
    }
}
