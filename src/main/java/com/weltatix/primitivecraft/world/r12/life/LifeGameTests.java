/*
 * Registers four NeoForge game tests for the surface-life spawning and checks its data, its
 * director and its spawn-placement widening. The TESTS list drives both registration handlers:
 * registerFunctions puts each test's body into the test-function registry, and registerTests
 * builds a test instance that points back at that same key, all sharing one environment and the
 * "arena" structure. The test bodies swap shared static state, namely the loaded entries through
 * setForTest, the LifeConfig overrides and the arena's biome. Each one puts that state back in a
 * finally block, and clear removes the mobs the director spawned.
 */
package com.weltatix.primitivecraft.world.r12.life;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.commands.FillBiomeCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The surface life's game tests: the data loads, the director spawns on
 * the surface only, it holds its hard cap, and herds spawn on Ice Age ground.
 */
@EventBusSubscriber(modid = "primitivecraft")
public final class LifeGameTests {
    private LifeGameTests() {}

    /**
     * One row per test: name is the id path of both the test function and the test, maxTicks is
     * its time limit, function is its body, and padding becomes the last TestData argument.
     */
    private record Test(
            String name, int maxTicks, Consumer<GameTestHelper> function, int padding) {}

    /**
     * The single list both handlers read, so a test added here gets its function and its test
     * instance under the same id. The two director tests use padding 24 and the longest limits,
     * with 60 ticks for the 30 pulses of hardCap.
     */
    private static final List<Test> TESTS = List.of(
            new Test("r12_life_data_loads_and_covers_the_land", 20, LifeGameTests::dataLoads, 0),
            new Test(
                    "r12_life_director_spawns_on_the_surface_only",
                    40,
                    LifeGameTests::surfaceOnly,
                    24),
            new Test("r12_life_director_holds_its_hard_cap", 60, LifeGameTests::hardCap, 24),
            new Test(
                    "r12_life_herds_spawn_on_ice_age_ground",
                    20,
                    LifeGameTests::widerGround,
                    0));

    /**
     * RegisterEvent fires once per registry; register with the TEST_FUNCTION key only takes effect
     * for that registry, so this handler does nothing for the others.
     */
    @SubscribeEvent
    static void registerFunctions(RegisterEvent event) {
        for (Test t : TESTS) {
            // t::function is the supplier that hands the registry the test's body.
            event.register(
                    Registries.TEST_FUNCTION, PrimitiveCraft.id(t.name()), t::function);
        }
    }

    /**
     * The environment is registered once, outside the loop, so every test shares the same
     * "r12_life" environment holder.
     */
    @SubscribeEvent
    static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> environment =
                event.registerEnvironment(PrimitiveCraft.id("r12_life"));
        for (Test t : TESTS) {
            // Must be built from the same id as in registerFunctions, or the instance would point
            // at a function that was never registered.
            ResourceKey<Consumer<GameTestHelper>> function = ResourceKey.create(
                    Registries.TEST_FUNCTION, PrimitiveCraft.id(t.name()));
            // Zero setup ticks, no rotation and a single attempt needing one success. Each test
            // gets its own maxTicks, and the last argument carries its padding.
            event.registerTest(
                    PrimitiveCraft.id(t.name()),
                    new FunctionGameTestInstance(
                            function,
                            new TestData<>(
                                    environment,
                                    PrimitiveCraft.id("arena"),
                                    t.maxTicks(),
                                    0,
                                    true,
                                    net.minecraft.world.level.block.Rotation.NONE,
                                    false,
                                    1,
                                    1,
                                    true,
                                    t.padding())));
        }
    }

    /**
     * getOrThrow fails at once on an unknown id such as a misspelt "primitivecraft:root_hollows",
     * so a missing biome stops the test with an error instead of matching nothing.
     */
    private static Holder<Biome> biome(GameTestHelper helper, String id) {
        return helper.getLevel()
                .registryAccess()
                .lookupOrThrow(Registries.BIOME)
                .getOrThrow(ResourceKey.create(Registries.BIOME, Identifier.parse(id)));
    }

    /** Paints the arena to a biome and returns the one it replaced, for the caller to restore. */
    private static Holder<Biome> paint(GameTestHelper helper, Holder<Biome> biome) {
        // Only the biome at the player's spot, relative (4, 1, 4), is saved; the caller's restore
        // fills the whole box with that one biome.
        Holder<Biome> before = helper.getLevel().getBiome(helper.absolutePos(new BlockPos(4, 1, 4)));
        // The box runs from (-6, -1, -6) to (14, 8, 14) relative, 21 by 10 by 21 blocks, reaching
        // well around the player so that the director's candidate spots near it also read the
        // painted biome.
        FillBiomeCommand.fill(
                helper.getLevel(),
                helper.absolutePos(new BlockPos(-6, -1, -6)),
                helper.absolutePos(new BlockPos(14, 8, 14)),
                biome);
        return before;
    }

    private static Player player(GameTestHelper helper) {
        // A survival mock player is the reference the director measures from; it is not a real
        // connected player.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        Vec3 at = helper.absoluteVec(new Vec3(4.5, 1, 4.5));
        // The x and z of 4.5 put it at the centre of block (4, 1, 4), the same cell paint samples,
        // with yaw and pitch 0.
        player.snapTo(at.x, at.y, at.z, 0, 0);
        return player;
    }

    /** A ground-tier lemming entry for the given biomes, in groups of two or three. */
    private static SurfaceLifeData.Entry lemmings(String biomes) {
        // The %s goes in as a plain JSON string, so biomes is either "*" or one id. The group of
        // [2, 3] is why surfaceOnly expects at least two lemmings from a successful spawn.
        com.google.gson.JsonObject o = com.google.gson.JsonParser.parseString(
                        """
                        {"entity": "primitivecraft:lemming", "tier": "ground",
                         "biomes": "%s", "group": [2, 3]}
                        """
                                .formatted(biomes))
                .getAsJsonObject();
        // The source "test" never ends with "surface_life/existing.json", so these entries are
        // never mistaken for the base table.
        return SurfaceLifeData.parse("test", o);
    }

    /** A clean floor: the tracked list is static and a test leaves nothing behind. */
    private static void clear(GameTestHelper helper) {
        // Forgets the director's tracked mobs first, then discards every non-player entity in the
        // padded test bounds grown by 2 blocks. That also reaches spawned mobs that stood at the
        // edge or walked a little way out.
        SurfaceLifeDirector.clearAll();
        helper.getLevel()
                .getEntities(
                        (net.minecraft.world.entity.Entity) null,
                        helper.getBoundsWithPadding().inflate(2),
                        e -> !(e instanceof Player))
                .forEach(net.minecraft.world.entity.Entity::discard);
    }

    // --- 1: the data loads, every field parses, every land biome covered ---

    private static void dataLoads(GameTestHelper helper) {
        // Every field parses exactly: tier, biomes with a tag, not_biomes,
        // weight, group, time, near, weather, height, max, cost, in_water.
        SurfaceLifeData.Entry full = SurfaceLifeData.parse(
                "test",
                com.google.gson.JsonParser.parseString(
                                """
                                {"entity": "primitivecraft:mammoth", "tier": "big",
                                 "biomes": ["#primitivecraft:is_tundra", "minecraft:plains"],
                                 "not_biomes": "minecraft:ice_spikes",
                                 "weight": 7, "group": [2, 5], "time": "dusk",
                                 "near": "water", "weather": "clear",
                                 "height": [3, 9], "max": 4, "cost": 2, "in_water": false}
                                """)
                        .getAsJsonObject());
        // Group [2, 5] gives min 2 and max 5, while the JSON "max" of 4 lands in maxAlive. The tag
        // "#primitivecraft:is_tundra" and the plain id "minecraft:plains" are counted separately,
        // one each.
        helper.assertTrue(
                full.tier() == SurfaceLifeData.Tier.BIG
                        && full.weight() == 7
                        && full.min() == 2
                        && full.max() == 5
                        && full.maxAlive() == 4
                        && full.cost() == 2
                        && full.biomes().tags().size() == 1
                        && full.biomes().ids().size() == 1,
                "every field parses: " + full);

        // Defaults carry the fields most entries leave out.
        SurfaceLifeData.Entry bare = SurfaceLifeData.parse(
                "test",
                com.google.gson.JsonParser.parseString(
                                """
                                {"entity": "minecraft:fox", "tier": "ground", "biomes": "*"}
                                """)
                        .getAsJsonObject());
        // A bare entry must come out with weight 10, a group of exactly one, ANY for time, near
        // and weather, and "*" read as any biome.
        helper.assertTrue(
                bare.weight() == 10
                        && bare.min() == 1
                        && bare.max() == 1
                        && bare.time() == SurfaceLifeData.Time.ANY
                        && bare.near() == SurfaceLifeData.Near.ANY
                        && bare.weather() == SurfaceLifeData.Weather.ANY
                        && bare.biomes().any(),
                "the defaults");

        // Bad tiers are refused with a reason.
        boolean refused = false;
        // refused stays false if parse accepts the tier. It also stays false if the message does
        // not name "tier", and an exception of another type is not caught, so the test fails in
        // every case except the expected one.
        try {
            SurfaceLifeData.parse(
                    "test",
                    com.google.gson.JsonParser.parseString(
                                    """
                                    {"entity": "minecraft:fox", "tier": "swimming", "biomes": "*"}
                                    """)
                            .getAsJsonObject());
        } catch (IllegalArgumentException e) {
            refused = e.getMessage().contains("tier");
        }
        helper.assertTrue(refused, "a bad tier is refused with its reason");

        // The base table loads, and every entity in it is a registered mob.
        List<SurfaceLifeData.Entry> existing = SurfaceLifeData.entries().stream()
                .filter(e -> e.source().endsWith("surface_life/existing.json"))
                .toList();
        // Entries are told apart only by the suffix of their source path; at least 15 must come
        // from the base table.
        helper.assertTrue(existing.size() >= 15, "existing.json loads (" + existing.size() + " entries)");
        // An entry of another surface_life file doubling one of existing.json is wrong. Find every biome
        // where that happens.
        List<SurfaceLifeData.Entry> laneEntries = SurfaceLifeData.entries().stream()
                .filter(e -> !e.source().endsWith("surface_life/existing.json"))
                .toList();
        // Every biome is checked against every base entry, and each base entry against all lane
        // entries, so a double is found wherever the biome rules of the two overlap, not only
        // where they name the same biome.
        List<String> doubles = new java.util.ArrayList<>();
        for (net.minecraft.core.Holder.Reference<Biome> b : helper.getLevel()
                .registryAccess()
                .lookupOrThrow(Registries.BIOME)
                .listElements()
                .toList()) {
            // A double is an entity both existing.json and another surface_life file place in the same biome;
            // each one is reported once per biome.
            for (SurfaceLifeData.Entry e : existing) {
                if (e.fitsBiome(b)
                        && laneEntries.stream().anyMatch(l -> l.entity().equals(e.entity()) && l.fitsBiome(b))) {
                    // For example, a fox placed in the plains by both files is reported as
                    // "minecraft:fox in minecraft:plains".
                    doubles.add(e.entity() + " in " + b.key().identifier());
                }
            }
        }
        // The message shows at most six doubles, but any one of them fails the test.
        helper.assertTrue(doubles.isEmpty(), "existing.json doubles a lane's entry: " + doubles.stream().limit(6).toList());
        ServerLevel level = helper.getLevel();
        for (SurfaceLifeData.Entry e : existing) {
            helper.assertTrue(
                    BuiltInRegistries.ENTITY_TYPE.containsKey(e.entity()), "registered: " + e.entity());
            // A test instance is built with the EVENT reason only to check its class; it is never
            // added to the level and is discarded right away.
            net.minecraft.world.entity.Entity made = BuiltInRegistries.ENTITY_TYPE
                    .getValue(e.entity())
                    .create(level, net.minecraft.world.entity.EntitySpawnReason.EVENT);
            helper.assertTrue(made instanceof net.minecraft.world.entity.Mob, "a mob: " + e.entity());
            if (made != null) {
                made.discard();
            }
            // Every biome tag they name exists and is not empty: a missing tag
            // would leave the entry matching nothing.
            for (TagKey<Biome> tag : e.biomes().tags()) {
                // An unknown tag gives an empty Optional and so false, and a known tag with no
                // biomes also fails through the size check.
                helper.assertTrue(
                        level.registryAccess()
                                .lookupOrThrow(Registries.BIOME)
                                .get(tag)
                                .map(set -> set.size() > 0)
                                .orElse(false),
                        "the biome tag "
                                + tag.location()
                                + " of "
                                + e.entity()
                                + " exists and is not empty");
            }
        }
        List<String> gaps = new java.util.ArrayList<>();
        // The land is the minecraft: and primitivecraft: overworld, without
        // caves, water, beaches, mushroom fields and the void.
        for (net.minecraft.core.Holder.Reference<Biome> b : level.registryAccess()
                .lookupOrThrow(Registries.BIOME)
                .listElements()
                .toList()) {
            // The && binds before the || chain, so the first clause skips any namespace other than
            // minecraft and primitivecraft; each clause after it skips one kind of non-land biome.
            String ns = b.key().identifier().getNamespace();
            if (!ns.equals("minecraft") && !ns.equals("primitivecraft")
                    || b.is(BiomeTags.IS_NETHER)
                    || b.is(BiomeTags.IS_END)
                    || SurfaceLifeData.isCave(b)
                    || b.is(BiomeTags.IS_OCEAN)
                    || b.is(BiomeTags.IS_RIVER)
                    || b.is(BiomeTags.IS_BEACH)
                    || b.is(Biomes.MUSHROOM_FIELDS)
                    || b.key().identifier().getPath().equals("the_void")) {
                continue;
            }
            // Each land biome left must have at least one entry in both the GROUND tier and the
            // BIG tier; a gap is recorded as the biome id followed by the tier.
            for (SurfaceLifeData.Tier t : List.of(SurfaceLifeData.Tier.GROUND, SurfaceLifeData.Tier.BIG)) {
                if (SurfaceLifeData.forBiome(b, t).isEmpty()) {
                    gaps.add(b.key().identifier() + " " + t);
                }
            }
        }
        helper.assertTrue(
                gaps.isEmpty(),
                "every land biome has ground and big life: missing " + gaps);

        // And the universal rule the table was built on: "*" ends at the cave
        // threshold, so no layer biome is ever open ground, and "*" reaches
        // everything above ground.
        List<SurfaceLifeData.Entry> saved = SurfaceLifeData.entries();
        // setForTest replaces the whole entry list, so the real table is saved here and put back
        // in the finally block even when an assertion throws.
        try {
            // With a single "*" entry as the whole table, any match below comes from the wildcard
            // alone.
            SurfaceLifeData.setForTest(List.of(lemmings("*")));
            for (String cave : List.of(
                    "primitivecraft:root_hollows",
                    "primitivecraft:den_warrens",
                    "primitivecraft:ancestral_depths",
                    "primitivecraft:glacier_caves",
                    "minecraft:deep_dark",
                    "minecraft:dripstone_caves",
                    "minecraft:lush_caves")) {
                // Includes vanilla cave biomes as well as the mod's, so the cave threshold must
                // hold for both; each id must exist, because biome throws otherwise.
                helper.assertTrue(
                        SurfaceLifeData.forBiome(biome(helper, cave), SurfaceLifeData.Tier.GROUND).isEmpty(),
                        "no surface life in " + cave);
            }
            helper.assertTrue(
                    !SurfaceLifeData.forBiome(biome(helper, "minecraft:plains"), SurfaceLifeData.Tier.GROUND)
                            .isEmpty(),
                    "\"*\" matches the plains");
        } finally {
            SurfaceLifeData.setForTest(saved);
        }
        helper.succeed();
    }

    // --- 2: the director spawns on the surface and never beneath it ---

    private static void surfaceOnly(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player player = player(helper);
        List<SurfaceLifeData.Entry> saved = SurfaceLifeData.entries();
        // before holds the arena's own biome and is the only one restored later, even though the
        // arena is painted twice.
        Holder<Biome> before = paint(helper, biome(helper, "minecraft:plains"));
        try {
            SurfaceLifeData.setForTest(List.of(lemmings("minecraft:plains")));
            // The arena floor is the surface.
            helper.assertTrue(
                    SurfaceLifeDirector.onSurface(level, player.blockPosition()),
                    "the arena floor is the surface");
            int n = 0;
            // Spawning is random, so it retries up to 20 times and stops at the first attempt that
            // sends anything.
            for (int i = 0; i < 20 && n == 0; i++) {
                n = SurfaceLifeDirector.spawnGroup(
                        level, player, level.getRandom(), SurfaceLifeData.Tier.GROUND, null, false, 1, 4,
                        10, java.util.Map.of());
            }
            helper.assertTrue(n >= 2, "a group of lemmings arrives on the plains (" + n + ")");
            // Every tracked mob is tagged, persistent, and on the surface.
            int tagged = 0;
            for (SurfaceLifeDirector.Tracked t : SurfaceLifeDirector.tracked()) {
                net.minecraft.world.entity.Mob m = t.mob();
                helper.assertTrue(
                        m.entityTags().contains("primitivecraft.surface_life") && m.isPersistenceRequired(),
                        "tagged and off the vanilla caps");
                // MOTION_BLOCKING_NO_LEAVES gives the first free y above the highest blocking
                // block, so a mob standing on grass at y 64 reads top 65 and y 65 passes. The
                // minus one allows one block of slack, but a mob two blocks down fails.
                int top = level.getHeight(
                        net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        m.getBlockX(),
                        m.getBlockZ());
                helper.assertTrue(m.getBlockY() >= top - 1, "on the surface, never under it (y " + m.getBlockY() + ", top " + top + ")");
                tagged++;
            }
            // Every tracked mob was counted, so this checks that the director tracks exactly what
            // spawnGroup reported, and no more.
            helper.assertValueEqual(tagged, n, "the director tracks what it sent");
            // A tier with nothing in it is missing from units and counts as 0.
            helper.assertTrue(
                    SurfaceLifeDirector.countNear(level, player.position()).units().getOrDefault(SurfaceLifeData.Tier.GROUND, 0) == n,
                    "and counts it in its tier");
            // Clears before repainting so the cave half starts from no tracked mobs and no
            // leftover lemmings.
            clear(helper);

            // Now the same air under a cave layer: not the surface, whatever
            // the arena, and the same lemmings spawn nowhere.
            paint(helper, biome(helper, "primitivecraft:root_hollows"));
            // A "*" entry matches any biome, so only the cave-layer rule can keep this half at
            // zero.
            SurfaceLifeData.setForTest(List.of(lemmings("*")));
            helper.assertFalse(
                    SurfaceLifeDirector.onSurface(level, player.blockPosition()),
                    "a cave layer biome is never the surface");
            int cave = 0;
            // Unlike the first loop, this one sums all 20 attempts without stopping early, so a
            // single spawn anywhere fails the assertion.
            for (int i = 0; i < 20; i++) {
                cave += SurfaceLifeDirector.spawnGroup(
                        level, player, level.getRandom(), SurfaceLifeData.Tier.GROUND, null, false, 1, 4,
                        10, java.util.Map.of());
            }
            helper.assertValueEqual(cave, 0, "nothing from the surface director in a cave layer");
        } finally {
            SurfaceLifeData.setForTest(saved);
            // Refills the same box as paint with the arena's original biome.
            FillBiomeCommand.fill(
                    level,
                    helper.absolutePos(new BlockPos(-6, -1, -6)),
                    helper.absolutePos(new BlockPos(14, 8, 14)),
                    before);
            clear(helper);
        }
        helper.succeed();
    }

    // --- 3: the hard cap holds however the pulses come ---

    private static void hardCap(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player player = player(helper);
        List<SurfaceLifeData.Entry> saved = SurfaceLifeData.entries();
        Holder<Biome> before = paint(helper, biome(helper, "minecraft:plains"));
        // A tiny cap so the test reaches it fast.
        LifeConfig.hardCapOverride = 5;
        try {
            SurfaceLifeData.setForTest(List.of(lemmings("minecraft:plains")));
            int sent = 0;
            int refused = 0;
            // Thirty pulses, each checked on its own: after every pulse the count near the player
            // must not pass 5.
            for (int i = 0; i < 30; i++) {
                int n = SurfaceLifeDirector.pulse(level, player, level.getRandom(), false, 1, 4);
                sent += n;
                int total = SurfaceLifeDirector.countNear(level, player.position()).total();
                helper.assertTrue(total <= 5, "never past the hard cap (" + total + ")");
                // A refused pulse is one that sent nothing while the count was already at the cap;
                // one pulse that sent nothing below the cap does not count.
                if (n == 0 && total >= 5) {
                    refused++;
                }
            }
            // Five or more sent proves the cap was reached, and at least one refusal proves it
            // then held.
            helper.assertTrue(sent >= 5, "it fills up to the cap (" + sent + ")");
            helper.assertTrue(refused > 0, "and then sends no more");
        } finally {
            LifeConfig.hardCapOverride = null;
            SurfaceLifeData.setForTest(saved);
            FillBiomeCommand.fill(
                    level,
                    helper.absolutePos(new BlockPos(-6, -1, -6)),
                    helper.absolutePos(new BlockPos(14, 8, 14)),
                    before);
            clear(helper);
        }
        helper.succeed();
    }

    // --- 4: herds spawn on Ice Age ground, and only such ---

    private static void widerGround(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos rel = new BlockPos(4, 1, 4);
        BlockPos pos = helper.absolutePos(rel);
        // Moss under the spawn point.
        helper.setBlock(rel.below(), Blocks.MOSS_BLOCK);
        // The override is a Boolean and may be null, so the saved value is put back exactly as it
        // was, null included.
        Boolean before = LifeConfig.plumbingOverride;
        try {
            net.minecraft.world.entity.EntityType<?> muskOx =
                    BuiltInRegistries.ENTITY_TYPE.getValue(PrimitiveCraft.id("musk_ox"));
            LifeConfig.plumbingOverride = false;
            // The same kind, spot and reason are checked twice, and only plumbingOverride differs,
            // so any difference in the result comes from that override alone.
            boolean withoutWidening = net.minecraft.world.entity.SpawnPlacements.checkSpawnRules(
                    muskOx, level, net.minecraft.world.entity.EntitySpawnReason.NATURAL, pos, level.getRandom());
            LifeConfig.plumbingOverride = true;
            boolean after = net.minecraft.world.entity.SpawnPlacements.checkSpawnRules(
                    muskOx, level, net.minecraft.world.entity.EntitySpawnReason.NATURAL, pos, level.getRandom());
            helper.assertTrue(!withoutWidening, "before: the musk ox's own rule refuses moss (the bug)");
            helper.assertTrue(after, "with widerGround: the musk ox spawns on moss");
            // Other kinds are never widened, and only natural and chunk
            // spawns are.
            helper.assertFalse(
                    LifePlumbing.widens(
                            net.minecraft.world.entity.EntityType.ZOMBIE,
                            level,
                            net.minecraft.world.entity.EntitySpawnReason.NATURAL,
                            pos),
                    "never widens a vanilla monster");
            // SPAWN_ITEM_USE is neither NATURAL nor CHUNK_GENERATION, so widens returns false at
            // its first check.
            helper.assertFalse(
                    LifePlumbing.widens(
                            muskOx,
                            level,
                            net.minecraft.world.entity.EntitySpawnReason.SPAWN_ITEM_USE,
                            pos),
                    "only natural and chunk spawns");
            // Planks never widen, and neither does moss under a roof.
            helper.setBlock(rel.below(), Blocks.OAK_PLANKS);
            helper.assertFalse(
                    LifePlumbing.widens(
                            muskOx,
                            level,
                            net.minecraft.world.entity.EntitySpawnReason.NATURAL,
                            pos),
                    "planks (a floor, a roof) stay refused");
            helper.setBlock(rel.below(), Blocks.MOSS_BLOCK);
            // Stone two blocks above the spawn point at y P raises the heightmap to P + 3, so the
            // surface test P >= P + 2 fails.
            helper.setBlock(rel.above(2), Blocks.STONE);
            helper.assertFalse(
                    LifePlumbing.widens(
                            muskOx,
                            level,
                            net.minecraft.world.entity.EntitySpawnReason.NATURAL,
                            pos),
                    "under a roof (not the surface) stays refused");
            // The stone is taken out before the tag assertion so nothing from the roof check is
            // left in the arena.
            helper.setBlock(rel.above(2), Blocks.AIR);
            helper.assertTrue(
                    Blocks.MOSS_BLOCK.defaultBlockState().is(LifePlumbing.WIDER_GROUND),
                    "moss is Ice Age ground");
        } finally {
            // Restored in finally, so a failed assertion cannot leave the widening forced on or
            // off for the tests that run after it.
            LifeConfig.plumbingOverride = before;
        }
        helper.succeed();
    }
}
