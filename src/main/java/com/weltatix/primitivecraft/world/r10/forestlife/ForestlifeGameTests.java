/*
 * Registers seven game tests for the forest-life content and holds their bodies. bootstrap queues
 * each one in a shared WildsTestKit.Tests set and subscribes that set's register method on the mod
 * event bus, so bootstrap has to be called before that bus posts its events. Three tests check
 * data and registries: biome feature lists and tags, the surface_life/forest.json entries, and the
 * ambience sound ids. The other four place blocks or spawn creatures in the test structure at
 * structure-relative positions, which helper.absolutePos or absoluteVec turn into world
 * coordinates. They check the liana length cap, squirrel climbing, woodpecker clinging, and that
 * the macaque threatens before it bites.
 */
package com.weltatix.primitivecraft.world.r10.forestlife;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;

public final class ForestlifeGameTests {

    /**
     * Every add below goes into this one instance, and its register method later hands them all
     * over together.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r12_forestlife");

    static void bootstrap(IEventBus modBus) {
        TESTS.add("forestlife_liana_never_hangs_past_five", 40, 24,
                ForestlifeGameTests::lianaCap);
        TESTS.add("forestlife_life_is_in_the_forests", 40, 0,
                ForestlifeGameTests::featuresInForests);
        TESTS.add("forestlife_surface_life_data_is_valid", 40, 0,
                ForestlifeGameTests::surfaceLifeData);
        TESTS.add("forestlife_ambience_sounds_exist", 20, 0,
                ForestlifeGameTests::ambienceSounds);
        TESTS.add("forestlife_squirrel_climbs_a_trunk", 120, 24,
                ForestlifeGameTests::squirrelClimbs);
        TESTS.add("forestlife_woodpecker_clings_to_bark", 80, 24,
                ForestlifeGameTests::woodpeckerClings);
        TESTS.add("forestlife_macaque_threatens_before_it_bites", 200, 24,
                ForestlifeGameTests::macaqueTell);
        // Only the subscription happens here; the queued tests reach the game when the bus fires
        // this listener.
        modBus.addListener(TESTS::register);
    }

    // ─────────────────────────────────────────────────────────────
    // Gnetum liana — five segments, and never a single one more.
    // ─────────────────────────────────────────────────────────────

    private static void lianaCap(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The leaf sits at y 12, which leaves room below for the five-segment cap; PERSISTENT
        // keeps this unconnected leaf from decaying during the 2000 rounds of random ticks.
        BlockPos leaf = new BlockPos(4, 12, 4);
        helper.setBlock(leaf, Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true));
        // The SOUTH face is set because the leaf lies south of top (top is leaf.north()), and
        // GnetumLianaBlock copies that face into each new segment.
        BlockState liana = ModR10Forestlife.GNETUM_LIANA.get().defaultBlockState()
                .setValue(GnetumLianaBlock.getPropertyForFace(Direction.SOUTH), true);
        BlockPos top = leaf.north();
        helper.setBlock(top, liana);
        // With two segments to start, the upper one has liana below it, so only the lower one can
        // grow.
        helper.setBlock(top.below(), liana);

        // A fixed seed makes the 1-in-4 growth rolls repeat the same way on every run, and 2000
        // rounds give the deepest segment far more chances than the three growth steps it needs to
        // get from 2 to 5.
        RandomSource random = RandomSource.create(12);
        for (int i = 0; i < 2000; i++) {
            // Tick the deepest segment, then the top one.
            BlockPos.MutableBlockPos p = helper.absolutePos(top).mutable();
            // Walks down to the lowest liana in the column, because only that segment has air
            // below it and so only it can grow.
            while (level.getBlockState(p.below()).is(ModR10Forestlife.GNETUM_LIANA.get())) {
                p.move(Direction.DOWN);
            }
            level.getBlockState(p).randomTick(level, p.immutable(), random);
            // The top segment is ticked as well, to check that a segment with liana below it adds
            // nothing; any spreading from it would show up in the sideways checks below.
            helper.getLevel().getBlockState(helper.absolutePos(top))
                    .randomTick(level, helper.absolutePos(top), random);
        }

        int len = 0;
        // The bound of 12 stops the count on a runaway column, and any count other than 5,
        // including 12, fails the assertion that follows.
        while (len < 12
                && level.getBlockState(helper.absolutePos(top.below(len)))
                        .is(ModR10Forestlife.GNETUM_LIANA.get())) {
            len++;
        }
        helper.assertValueEqual(len, GnetumLianaBlock.MAX_HANG,
                "a liana grows down to exactly 5");
        // And a liana never goes sideways.
        for (int y = 0; y < len; y++) {
            // Each segment's north, east and west neighbours must be free of liana; the south
            // side, where the leaf sits at the top, is not checked.
            for (Direction d : List.of(Direction.NORTH, Direction.EAST, Direction.WEST)) {
                helper.assertFalse(level.getBlockState(helper.absolutePos(top.below(y).relative(d)))
                        .is(ModR10Forestlife.GNETUM_LIANA.get()),
                        "a liana never spreads sideways (" + d + " at " + y + ")");
            }
        }
        // Clears a 14-block column that starts one block above top (the y = 0 pass hits
        // top.above()), covering the capped liana and anything grown past it. The leaf is removed
        // afterwards.
        for (int y = 0; y < 14; y++) {
            helper.setBlock(top.below(y).above(1), Blocks.AIR);
        }
        helper.setBlock(leaf, Blocks.AIR);
        helper.succeed();
    }

    // ─────────────────────────────────────────────────────────────
    // Forest life runs in the forest biomes, and not outside them.
    // ─────────────────────────────────────────────────────────────

    private static Set<String> featureIds(Holder<Biome> biome) {
        // Gathers the ids of keyed placed features from every generation step into one set, so
        // step order is lost. Inline features have no registry key and are skipped. Ids come out
        // as namespace:path, for example minecraft:vines.
        Set<String> ids = new HashSet<>();
        for (HolderSet<PlacedFeature> step
                : biome.value().getGenerationSettings().features()) {
            step.forEach(f -> f.unwrapKey().ifPresent(k -> ids.add(k.identifier().toString())));
        }
        return ids;
    }

    private static void featuresInForests(GameTestHelper helper) {
        Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        // Each row pairs a biome with the suffix of its feature ids, and biomes may share a
        // suffix: FOREST and FLOWER_FOREST both use wildwood. TAIGA's row, for example, expects
        // primitivecraft:forestlife_fallen_taiga and primitivecraft:forestlife_tree_life_taiga.
        Object[][] groups = {
                {Biomes.FOREST, "wildwood"}, {Biomes.FLOWER_FOREST, "wildwood"},
                {Biomes.BIRCH_FOREST, "birch"},
                {Biomes.TAIGA, "taiga"}, {Biomes.SNOWY_TAIGA, "snowy_taiga"},
                {Biomes.OLD_GROWTH_SPRUCE_TAIGA, "giant_taiga"},
                {Biomes.DARK_FOREST, "darkwood"}, {Biomes.PALE_GARDEN, "pale"},
                {Biomes.CHERRY_GROVE, "cherry"},
                {Biomes.JUNGLE, "jungle"}, {Biomes.BAMBOO_JUNGLE, "jungle"},
                {Biomes.MANGROVE_SWAMP, "mangrove"}};
        for (Object[] g : groups) {
            // The array holds mixed types, so the key is cast back; g[1] is only ever used through
            // string concatenation.
            @SuppressWarnings("unchecked")
            ResourceKey<Biome> key = (ResourceKey<Biome>) g[0];
            Set<String> f = featureIds(biomes.getOrThrow(key));
            for (String ours : List.of(
                    "forestlife_fallen_" + g[1], "forestlife_tree_life_" + g[1])) {
                helper.assertTrue(f.contains("primitivecraft:" + ours),
                        key.identifier() + " runs primitivecraft:" + ours);
            }
            // Besides its two features, each listed biome must also be in the
            // ModR10Forestlife.FORESTS tag.
            helper.assertTrue(biomes.getOrThrow(key).is(ModR10Forestlife.FORESTS),
                    key.identifier() + " is in #primitivecraft:forestlife/all");
        }

        // Jungles hang Gnetum lianas instead of vanilla's vines.
        for (ResourceKey<Biome> key : List.of(
                Biomes.JUNGLE, Biomes.SPARSE_JUNGLE, Biomes.BAMBOO_JUNGLE)) {
            // SPARSE_JUNGLE is checked here for lianas even though it has no row in the table
            // above, so it needs neither the fallen nor the tree-life feature.
            Set<String> f = featureIds(biomes.getOrThrow(key));
            helper.assertFalse(f.contains("minecraft:vines"),
                    key.identifier() + " no longer grows vanilla's endless vines");
            helper.assertTrue(f.contains("primitivecraft:forestlife_lianas_jungle"),
                    key.identifier() + " hangs Gnetum lianas");
        }
        // Plains is the only biome checked from outside the forests, and only for the wildwood
        // tree-life feature.
        helper.assertFalse(featureIds(biomes.getOrThrow(Biomes.PLAINS))
                .contains("primitivecraft:forestlife_tree_life_wildwood"),
                "no forest life outside the forests");
        helper.succeed();
    }

    // ─────────────────────────────────────────────────────────────
    // Surface life is data, so its rules get checked like code:
    // every entity resolves, every biome / tag is real, and every
    // value is one of the known ones.
    // ─────────────────────────────────────────────────────────────

    private static void surfaceLifeData(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        // The file is looked up in the mod's namespace and read through the server resource
        // manager, which holds the loaded data packs.
        Identifier file = PrimitiveCraft.id("surface_life/forest.json");
        JsonObject root;
        try {
            try (Reader reader = server.getResourceManager()
                    .getResourceOrThrow(file).openAsReader()) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (Exception e) {
            // A missing or unparsable file fails the test. The return keeps root definitely
            // assigned for the compiler, which cannot see that fail ends the method.
            helper.fail("can't read " + file + ": " + e);
            return;
        }
        Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        // These sets hold the allowed values for each string field; any other spelling fails that
        // field's assertion.
        Set<String> tiers = Set.of("sky", "ground", "big");
        Set<String> times = Set.of("day", "night", "dusk", "any");
        Set<String> nears = Set.of("water", "trees", "open", "any");
        Set<String> weathers = Set.of("any", "clear");
        int n = 0;
        // Each entry is read for entity, biomes, tier, time, near, weather, group and weight. Its
        // biomes field is either one biome id or a tag written with a leading #.
        for (JsonElement el : root.getAsJsonArray("entries")) {
            JsonObject e = el.getAsJsonObject();
            String id = e.get("entity").getAsString();
            helper.assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(Identifier.parse(id)),
                    "forest.json: " + id + " is a registered creature");
            String bs = e.get("biomes").getAsString();
            // A tag must exist and bind at least one biome; an unknown tag gives an empty
            // Optional, which maps to false.
            if (bs.startsWith("#")) {
                TagKey<Biome> tag = TagKey.create(
                        Registries.BIOME, Identifier.parse(bs.substring(1)));
                helper.assertTrue(biomes.get(tag).map(s -> s.size() > 0).orElse(false),
                        "forest.json: " + bs + " has biomes");
            } else {
                helper.assertTrue(biomes.get(ResourceKey.create(
                        Registries.BIOME, Identifier.parse(bs))).isPresent(),
                        "forest.json: biome " + bs);
            }
            helper.assertTrue(tiers.contains(e.get("tier").getAsString()),
                    "forest.json: tier of " + id);
            helper.assertTrue(times.contains(e.get("time").getAsString()),
                    "forest.json: time of " + id);
            helper.assertTrue(nears.contains(e.get("near").getAsString()),
                    "forest.json: near of " + id);
            helper.assertTrue(weathers.contains(e.get("weather").getAsString()),
                    "forest.json: weather of " + id);
            JsonArray group = e.getAsJsonArray("group");
            // group is a [min, max] pair. [2, 4] passes, while [0, 3] (min below 1) and [3, 2]
            // (max below min) fail, and so does an array of any other length.
            helper.assertTrue(group.size() == 2 && group.get(0).getAsInt() >= 1
                            && group.get(1).getAsInt() >= group.get(0).getAsInt(),
                    "forest.json: group of " + id);
            helper.assertTrue(e.get("weight").getAsInt() > 0,
                    "forest.json: weight of " + id);
            n++;
        }
        // At least three entries must be listed, so an empty entries array reaches this line with
        // n = 0 and fails.
        helper.assertTrue(n >= 3, "forest.json lists the forest animals (" + n + ")");
        helper.succeed();
    }

    private static void ambienceSounds(GameTestHelper helper) {
        // The forest air plays these.
        for (Identifier id : ModR10Forestlife.AMBIENCE_SOUNDS) {
            // Each id in ModR10Forestlife.AMBIENCE_SOUNDS must be a registered sound event; an
            // empty list passes with no checks.
            helper.assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id),
                    "the forest air's sound " + id + " exists");
        }
        helper.succeed();
    }

    // ─────────────────────────────────────────────────────────────
    // The animals, run against real log blocks.
    // ─────────────────────────────────────────────────────────────

    private static void trunk(GameTestHelper helper, int x, int z, int height) {
        // Stacks oak logs at structure-relative x, z from y 1 up to height inclusive, so a height
        // of 5 fills y 1 to 5.
        for (int y = 1; y <= height; y++) {
            helper.setBlock(new BlockPos(x, y, z), Blocks.OAK_LOG);
        }
    }

    private static void squirrelClimbs(GameTestHelper helper) {
        trunk(helper, 4, 4, 5);
        // The squirrel starts two blocks north of the trunk at ground level, so it has to walk
        // over before it can climb.
        RedSquirrel squirrel = helper.spawn(ModR10Forestlife.RED_SQUIRREL.get(),
                new BlockPos(4, 1, 2));
        squirrel.quietForTest();
        double startY = squirrel.getY();
        // The target is the centre of the trunk's top log at relative y 5, converted to world
        // coordinates once.
        Vec3 log = helper.absoluteVec(new Vec3(4.5, 5.0, 4.5));
        // Setting the wanted position on every tick keeps the trunk top as the move goal, even if
        // other behaviour changes it between ticks.
        helper.onEachTick(() -> squirrel.getMoveControl()
                .setWantedPosition(log.x, log.y, log.z, 1.0));
        // Passing needs both a rise of more than 2 blocks above the start height and isClimbing
        // true. The message prints the rise to two decimals and the flag, so it shows which part
        // failed.
        WildsTestKit.passWhen(helper, () -> helper.assertTrue(
                squirrel.getY() > startY + 2.0 && squirrel.isClimbing(),
                "the squirrel runs up the trunk (y "
                        + String.format("%.2f", squirrel.getY() - startY)
                        + ", climbing " + squirrel.isClimbing() + ")"));
    }

    private static void woodpeckerClings(GameTestHelper helper) {
        trunk(helper, 4, 4, 5);
        // The bird is spawned in the air block just north of the log at (4, 3, 4) and is told to
        // cling to that log's north face.
        SpottedWoodpecker bird = helper.spawn(ModR10Forestlife.SPOTTED_WOODPECKER.get(),
                new BlockPos(4, 3, 3));
        bird.cling(helper.absolutePos(new BlockPos(4, 3, 4)), Direction.NORTH);
        double y = bird.getY();
        // 40 ticks is two seconds at 20 ticks per second, and the bird's height may change by less
        // than 0.05 in that time.
        helper.runAfterDelay(40, () -> {
            helper.assertTrue(bird.isClinging(), "the woodpecker still clings after two seconds");
            helper.assertTrue(Math.abs(bird.getY() - y) < 0.05,
                    "clinging, it does not slide or fall");
            // A generic hit of 0.5 must end the cling right away, as checked on the next line
            // before WildsTestKit.clear runs.
            bird.hurtServer(helper.getLevel(), helper.getLevel().damageSources().generic(), 0.5F);
            helper.assertFalse(bird.isClinging(), "hit, it lets go");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    private static void macaqueTell(GameTestHelper helper) {
        BarbaryMacaque macaque = helper.spawn(ModR10Forestlife.BARBARY_MACAQUE.get(),
                new BlockPos(2, 1, 4));
        // The pig stands three blocks east with its AI off, so it stays where it is.
        Pig pig = helper.spawn(EntityType.PIG, new BlockPos(5, 1, 4));
        pig.setNoAi(true);
        // The pig's starting health is the baseline, and any drop below it counts as a bite.
        float health = pig.getHealth();
        macaque.setTarget(pig);
        // Records whether the threat face was shown; no damage may land while it is.
        boolean[] told = {false};
        // The boolean[] serves as a mutable holder because the lambda can only capture effectively
        // final locals. While isThreatening is true, a health drop on any tick fails the test at
        // once.
        helper.onEachTick(() -> {
            if (macaque.isThreatening()) {
                told[0] = true;
                helper.assertValueEqual(pig.getHealth(), health,
                        "no bite during the threat face");
            }
        });
        // A bite before any threat face would leave the health below the baseline when the face
        // appears, which fails the per-tick check. Together the two checks require the face to
        // come first and the bite after it.
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(told[0], "the macaque showed its threat face first");
            helper.assertTrue(pig.getHealth() < health, "then it bit");
        });
    }

    /**
     * Private constructor, since only the static methods are used.
     */
    private ForestlifeGameTests() {}
}
