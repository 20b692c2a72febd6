/*
 * Defines and runs the cold-zone game tests. bootstrap must run first: it queues the kit tests in
 * TESTS, and it queues the open tests in OPEN after registering each open test's function in
 * PrimitiveGameTests.FUNCTIONS. registerTests then hands TESTS the event and gives every open test
 * one shared environment. The table tests read the spawn tables through director and skyFlocks,
 * which resolve a biome id through the level registry and filter the entries. The live tests spawn
 * entities into the test area, set static switches in ColdSky or IcicleFringeFeature, and finish
 * through WildsTestKit.passWhen or succeed.
 */
package com.weltatix.primitivecraft.world.r14.cold;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.cave.IcicleBlock;
import com.weltatix.primitivecraft.entity.r12.sky.ModR12Sky;
import com.weltatix.primitivecraft.entity.r12.sky.SkyFlock;
import com.weltatix.primitivecraft.entity.r12.sky.SkyLife;
import com.weltatix.primitivecraft.entity.r12.sky.SkySpecies;
import com.weltatix.primitivecraft.gametest.PrimitiveGameTests;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.world.r12.life.SurfaceLifeData;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/** Cold-zone game tests; the timed hunts run in the open. */
public final class ColdGameTests {

    /**
     * Holds the tests added through add in bootstrap until registerTests passes the event to it.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r14_cold");

    /**
     * The two biomes that must carry the full set of snowfield big and ground animals in
     * assemblage; both are also listed in ZONE, so they pass the zone-wide checks as well.
     */
    static final String[] SNOWFIELD = {"minecraft:snowy_plains", "minecraft:ice_spikes"};
    /**
     * Every biome that assemblage checks. The two ids containing "ocean" count as sea and skip the
     * ground-tier count. Those two plus snowy_beach are the only ids where polar bears must
     * appear; every other id here must lack them.
     */
    static final String[] ZONE = {"minecraft:snowy_plains", "minecraft:ice_spikes", "minecraft:snowy_taiga",
        "minecraft:snowy_slopes", "minecraft:frozen_peaks", "minecraft:jagged_peaks", "minecraft:grove",
        "minecraft:snowy_beach", "minecraft:frozen_river", "minecraft:frozen_ocean", "minecraft:deep_frozen_ocean",
        "primitivecraft:glacier", "primitivecraft:lichen_tundra", "primitivecraft:meltwater_river"};
    /**
     * Entity ids that must be absent from every tier of every ZONE biome. They are compared as
     * strings against entity().toString(), so each must match that form exactly, namespace
     * included.
     */
    static final String[] NEVER = {"primitivecraft:ground_sloth", "primitivecraft:smilodon", "primitivecraft:aurochs",
        "primitivecraft:wild_boar", "primitivecraft:dire_wolf", "primitivecraft:cave_hyena", "primitivecraft:glyptodon",
        "primitivecraft:terror_bird", "primitivecraft:megalania", "primitivecraft:coconut_crab",
        "primitivecraft:cave_bear", "primitivecraft:barbary_macaque", "minecraft:rabbit", "minecraft:bat",
        "minecraft:bee", "minecraft:parrot", "primitivecraft:hedgehog", "primitivecraft:sand_lizard"};

    /**
     * Must run before registerTests, which reads OPEN. The three open calls bypass the kit and
     * take the shared open environment built in registerTests.
     */
    public static void bootstrap() {
        TESTS.add("r14_cold_zone_life_is_native_and_full", 40, 0, ColdGameTests::assemblage);
        TESTS.add("r14_cold_sky_keeps_each_bird_to_its_habitat", 40, 0, ColdGameTests::sky);
        TESTS.add("r14_cold_director_shifts_the_snow_life_to_the_ground", 20, 0, ColdGameTests::shift);
        TESTS.add("r14_cold_lammergeier_bone_falls_and_cracks", 200, 24, ColdGameTests::bone);
        TESTS.add("r14_cold_botflies_keep_to_a_reindeer", 300, 24, ColdGameTests::botflies);
        TESTS.add("r14_cold_icicle_cracks_and_falls_on_a_walker", 120, 0, ColdGameTests::icicle);
        open("r14_cold_icicle_fringe_hangs_under_a_cliff_lip", 40, ColdGameTests::fringe);
        open("r14_cold_snowy_owl_dives_at_an_intruder", 300, ColdGameTests::owlStrikes);
        open("r14_cold_a_raised_stick_turns_the_owl", 300, ColdGameTests::owlTurned);
    }

    /**
     * One open test: its name, its tick limit and the key under which its function sits in
     * PrimitiveGameTests.FUNCTIONS; registerTests builds the test instance from these three.
     */
    private record OpenTest(String name, int maxTicks, ResourceKey<java.util.function.Consumer<GameTestHelper>> function) {}

    /**
     * Filled only by open and read only by registerTests; calling bootstrap a second time would
     * append each open test again.
     */
    private static final java.util.List<OpenTest> OPEN = new java.util.ArrayList<>();

    /**
     * Registers the consumer under the test's own name, so every open test name has to be distinct
     * in that registry; the supplier hands back the same function object each time.
     */
    private static void open(String name, int maxTicks, java.util.function.Consumer<GameTestHelper> function) {
        OPEN.add(new OpenTest(name, maxTicks, PrimitiveGameTests.FUNCTIONS.register(name, () -> function).getKey()));
    }

    /**
     * TESTS registers its own tests first. One environment is then registered and shared by all
     * three open tests. Each open test gets TestData with the "arena" structure, its own maxTicks
     * and the same fixed remaining arguments.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
        Holder<net.minecraft.gametest.framework.TestEnvironmentDefinition<?>> environment =
            event.registerEnvironment(PrimitiveCraft.id("r14_cold_open"));
        for (OpenTest t : OPEN) {
            event.registerTest(PrimitiveCraft.id(t.name()),
                new net.minecraft.gametest.framework.FunctionGameTestInstance(t.function(),
                    new net.minecraft.gametest.framework.TestData(environment, PrimitiveCraft.id("arena"),
                        t.maxTicks(), 0, true, net.minecraft.world.level.block.Rotation.NONE, false, 1, 1, true, 0)));
        }
    }

    /**
     * Identifier.parse and getOrThrow throw on a malformed or unregistered id, so a mistyped biome
     * id fails the test instead of yielding null.
     */
    static Holder<Biome> biome(GameTestHelper helper, String id) {
        return helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME)
            .getOrThrow(ResourceKey.create(Registries.BIOME, Identifier.parse(id)));
    }

    /** The tier assembly at a biome, from the surface life tables. */
    static Map<SurfaceLifeData.Tier, Set<String>> director(GameTestHelper helper, String biomeId) {
        // Resolved once per call; assemblage calls director twice for each snowfield id, once per
        // tier it reads.
        Holder<Biome> b = biome(helper, biomeId);
        Map<SurfaceLifeData.Tier, Set<String>> out = new EnumMap<>(SurfaceLifeData.Tier.class);
        // Every tier starts with an empty set, so out.get(tier) is never null. For example, a sea
        // biome with no ground entries returns an empty GROUND set, and callers can use size or
        // isEmpty on it without a null check.
        for (SurfaceLifeData.Tier t : SurfaceLifeData.Tier.values()) out.put(t, new java.util.HashSet<>());
        // Each entry whose fitsBiome holds goes into the set for its own tier; an entity listed
        // twice in a tier collapses to one string.
        for (SurfaceLifeData.Entry e : SurfaceLifeData.entries())
            if (e.fitsBiome(b)) out.get(e.tier()).add(e.entity().toString());
        return out;
    }

    /**
     * Same filtering as director but over SkyLife entries with inBiome, flattened into one set
     * with no tiers; a biome with no flocks yields an empty set.
     */
    static Set<String> skyFlocks(GameTestHelper helper, String biomeId) {
        Holder<Biome> b = biome(helper, biomeId);
        Set<String> out = new java.util.HashSet<>();
        for (SkyLife.Entry e : SkyLife.entries()) if (e.inBiome(b)) out.add(e.entity().toString());
        return out;
    }

    private static void assemblage(GameTestHelper helper) {
        // For each zone biome, all tiers are merged into one set, so the NEVER and polar-bear
        // checks see every tier at once.
        for (String id : ZONE) {
            Map<SurfaceLifeData.Tier, Set<String>> d = director(helper, id);
            Set<String> all = new java.util.HashSet<>();
            d.values().forEach(all::addAll);
            for (String bad : NEVER)
                helper.assertFalse(all.contains(bad), bad + " must not live in " + id + " (" + all + ")");
            // Sea is decided by substring: "minecraft:deep_frozen_ocean" is sea, while
            // "minecraft:frozen_river" is not and still needs two ground entries.
            boolean sea = id.contains("ocean");
            // Every zone biome, sea included, needs at least one big-tier entity; only land biomes
            // must also have two or more ground-tier ones.
            helper.assertTrue(!d.get(SurfaceLifeData.Tier.BIG).isEmpty(), "big life in " + id);
            if (!sea) helper.assertTrue(d.get(SurfaceLifeData.Tier.GROUND).size() >= 2,
                "ground life in " + id + ": " + d.get(SurfaceLifeData.Tier.GROUND));
            // the bear waits on the coast and rides out on the sea ice
            boolean coast = id.equals("minecraft:snowy_beach") || sea;
            // Comparing with == makes the check run both ways. At snowy_beach, coast is true and
            // polar bears must be present; at glacier, coast is false and they must be absent.
            helper.assertTrue(coast == all.contains("minecraft:polar_bear"),
                "polar bears only on the coast and the sea ice: " + id);
        }
        // Each snowfield biome must hold three named big animals and four named ground animals;
        // other entries may be present too.
        for (String id : SNOWFIELD) {
            Set<String> big = director(helper, id).get(SurfaceLifeData.Tier.BIG);
            Set<String> ground = director(helper, id).get(SurfaceLifeData.Tier.GROUND);
            for (String want : List.of("primitivecraft:musk_ox", "primitivecraft:reindeer", "minecraft:wolf"))
                helper.assertTrue(big.contains(want), want + " on the snowfield " + id);
            for (String want : List.of("primitivecraft:lemming", "primitivecraft:snow_grouse", "minecraft:fox",
                "primitivecraft:mountain_hare"))
                helper.assertTrue(ground.contains(want), want + " on the snowfield " + id);
        }
        // the summer tundra holds the mammoth steppe-tundra
        Set<String> tundra = director(helper, "primitivecraft:lichen_tundra").get(SurfaceLifeData.Tier.BIG);
        // All three animals must share the big tier of lichen_tundra for this to pass.
        helper.assertTrue(tundra.contains("primitivecraft:mammoth")
                && tundra.contains("primitivecraft:wild_horse")
                && tundra.contains("primitivecraft:cave_lion"),
            "the summer tundra holds the mammoth steppe-tundra: " + tundra);
        // the ibex leaps on the crags; the herds stay below it
        Set<String> peaks = director(helper, "minecraft:jagged_peaks").get(SurfaceLifeData.Tier.BIG);
        // Reads only the big tier of jagged_peaks: goats are required there, and musk oxen and
        // mammoths are forbidden.
        helper.assertTrue(peaks.contains("minecraft:goat")
                && !peaks.contains("primitivecraft:musk_ox") && !peaks.contains("primitivecraft:mammoth"),
            "the ibex lives on the crags, not the herds: " + peaks);
        // Reached only when no assertion above has thrown.
        helper.succeed();
    }

    private static void sky(GameTestHelper helper) {
        // Bare flock names; the namespace is added when they are compared below.
        String[] notInSnow = {"western_jackdaws", "pacific_swifts", "starlings", "griffon_vultures",
            "apollo_butterflies", "chaser_dragonflies", "green_drake_mayflies", "noctule_bats", "sand_martins",
            "greylag_geese", "common_cranes", "great_hornbills"};
        // Each of these six snow biomes must have no listed flock and at least one flock of some
        // kind.
        for (String id : List.of("minecraft:snowy_plains", "minecraft:ice_spikes", "minecraft:snowy_slopes",
            "minecraft:frozen_peaks", "minecraft:jagged_peaks", "primitivecraft:glacier")) {
            Set<String> sky = skyFlocks(helper, id);
            for (String bad : notInSnow)
                helper.assertFalse(sky.contains("primitivecraft:" + bad), bad + " does not fly over " + id);
            helper.assertFalse(sky.isEmpty(), "birds over " + id);
        }
        // the snowfield keeps its own
        helper.assertTrue(skyFlocks(helper, "minecraft:snowy_plains").contains("primitivecraft:snow_buntings"),
            "snow buntings on the snowfield");
        helper.assertTrue(skyFlocks(helper, "minecraft:ice_spikes").contains("primitivecraft:snowy_owl"),
            "snowy owls on the pingos");
        helper.assertTrue(skyFlocks(helper, "minecraft:frozen_peaks").contains("primitivecraft:lammergeier"),
            "the lammergeier on the peaks");
        helper.assertTrue(skyFlocks(helper, "minecraft:frozen_ocean").contains("primitivecraft:ivory_gulls"),
            "ivory gulls on the pack ice");
        helper.assertTrue(skyFlocks(helper, "minecraft:snowy_taiga").contains("primitivecraft:redpolls"),
            "redpolls in the snowy taiga");
        helper.assertTrue(skyFlocks(helper, "primitivecraft:glacier").contains("primitivecraft:glacier_fleas"),
            "glacier fleas on the ice");
        // the summer tundra is where the geese breed; the jackdaws keep to the plains
        helper.assertTrue(skyFlocks(helper, "primitivecraft:lichen_tundra").contains("primitivecraft:greylag_geese"),
            "geese breed on the tundra");
        // Confirms that jackdaws are kept out of the snow biomes rather than missing from the sky
        // tables altogether.
        helper.assertTrue(skyFlocks(helper, "minecraft:plains").contains("primitivecraft:western_jackdaws"),
            "jackdaws still on the plains");
        helper.succeed();
    }

    private static void shift(GameTestHelper helper) {
        // Fixed expected results from ColdLife.shift: sky 16 becomes 10, ground 24 becomes 31 and
        // big 20 becomes 23. All three are checked at once, with no ticking.
        helper.assertValueEqual(ColdLife.shift(SurfaceLifeData.Tier.SKY, 16), 10, "sky 16 -> 10 in the snow");
        helper.assertValueEqual(ColdLife.shift(SurfaceLifeData.Tier.GROUND, 24), 31, "ground 24 -> 31");
        helper.assertValueEqual(ColdLife.shift(SurfaceLifeData.Tier.BIG, 20), 23, "big 20 -> 23");
        helper.succeed();
    }

    static SkyFlock flock(GameTestHelper helper, SkySpecies s, Vec3 at) {
        // The cast requires the type registered for the species to create a SkyFlock; otherwise it
        // throws ClassCastException.
        SkyFlock f = (SkyFlock) helper.spawn(ModR12Sky.type(s), at);
        // helper.spawn takes coordinates relative to the test, so the home is read back from the
        // spawned flock's world position.
        f.setHome(f.position());
        return f;
    }

    private static void owlStrikes(GameTestHelper helper) {
        // The owl spawns three blocks above the player and two blocks away along z.
        SkyFlock owl = flock(helper, SkySpecies.SNOWY_OWL, new Vec3(4.5, 4.0, 5.5));
        Player player =
            helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
        // snapTo takes world coordinates, so the relative spot goes through absoluteVec first.
        player.snapTo(helper.absoluteVec(new Vec3(4.5, 1.0, 7.5)));
        float full = player.getHealth();
        // These are static switches in ColdSky; the player is removed from TEST_PLAYERS inside the
        // callback, but anyGameMode and testWindUp stay at these values after the test.
        ColdSky.TEST_PLAYERS.add(player);
        ColdSky.anyGameMode = true;
        ColdSky.testWindUp = 1;
        // The player is removed and the owl discarded only after the health check inside the
        // callback has passed.
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(player.getHealth() < full,
                "the owl struck the intruder: " + player.getHealth() + " of " + full);
            ColdSky.TEST_PLAYERS.remove(player);
            owl.discard();
        });
    }

    private static void owlTurned(GameTestHelper helper) {
        SkyFlock owl = flock(helper, SkySpecies.SNOWY_OWL, new Vec3(4.5, 4.0, 5.5));
        Player player =
            helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
        player.snapTo(helper.absoluteVec(new Vec3(4.5, 1.0, 7.5)));
        // The stick in the main hand is what separates this test from owlStrikes; the spawn spot
        // and switches are the same.
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
            new ItemStack(net.minecraft.world.item.Items.STICK));
        float full = player.getHealth();
        ColdSky.TEST_PLAYERS.add(player);
        ColdSky.anyGameMode = true;
        ColdSky.testWindUp = 1;
        // Each tick the player turns to face the centre of the owl's bounding box.
        helper.onEachTick(() -> player.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
            owl.getBoundingBox().getCenter()));
        WildsTestKit.passWhen(helper, () -> {
            // Passes only if the owl's traitCooldown is above 300 and the player's health is
            // exactly unchanged.
            helper.assertTrue(owl.traitCooldown > 300, "the owl hit the stick and gave up: cooldown "
                + owl.traitCooldown);
            helper.assertValueEqual(player.getHealth(), full, "the player was not hurt");
            ColdSky.TEST_PLAYERS.remove(player);
            owl.discard();
        });
    }

    private static void bone(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        SkyFlock bird = flock(helper, SkySpecies.LAMMERGEIER, new Vec3(4.5, 4.5, 4.5));
        // With its AI off, the lammergeier does not act on its own; the drop comes only from the
        // release call below.
        bird.setNoAi(true);
        net.minecraft.world.entity.animal.pig.Pig pig = (net.minecraft.world.entity.animal.pig.Pig)
            helper.spawn(EntityType.PIG, new BlockPos(4, 1, 4));
        pig.setNoAi(true);
        float full = pig.getHealth();
        // the bird releases a bone over the pig
        DroppedBone dropped = ColdSky.release(bird, level, pig.position());
        // Checked at once, before any tick: release must return a live bone.
        helper.assertTrue(dropped.isAlive(), "a bone falls");
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(pig.getHealth() < full, "the bone hit what stood under it");
            // Looks for a bone item anywhere in the test bounds grown by two blocks.
            helper.assertTrue(!level.getEntitiesOfClass(ItemEntity.class, helper.getBounds().inflate(2),
                i -> i.getItem().is(Items.BONE)).isEmpty(), "it cracked into a bone on the ground");
        });
    }

    private static void botflies(GameTestHelper helper) {
        // The reindeer type is looked up by id, so this test depends on that id being registered
        // under the mod namespace.
        EntityType<?> reindeerType = BuiltInRegistries.ENTITY_TYPE.getValue(PrimitiveCraft.id("reindeer"));
        Entity deer = helper.spawn(reindeerType, new BlockPos(7, 1, 7));
        // The instanceof guard stops the AI only when the spawned entity is a Mob; the reindeer
        // then stays in place.
        if (deer instanceof Mob m) m.setNoAi(true);
        // The flies start at the opposite corner, roughly six blocks away along both x and z, and
        // must close to within 3.0 blocks of the reindeer.
        SkyFlock flies = flock(helper, SkySpecies.REINDEER_BOTFLIES, new Vec3(1.5, 2.0, 1.5));
        WildsTestKit.passWhen(helper, () -> helper.assertTrue(flies.distanceTo(deer) < 3.0,
            "the bot flies came to the reindeer: " + flies.distanceTo(deer)));
    }

    private static void icicle(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        // a stone roof with the icicle hanging under it
        for (int x = 3; x <= 5; x++) for (int z = 3; z <= 5; z++)
            helper.setBlock(new BlockPos(x, 7, z), Blocks.STONE);
        IcicleBlock ice = (IcicleBlock) ModCaveWorld.ICICLE.get();
        // Three segments hang under the roof at y 6, 5 and 4, so the tip is at y 4.
        for (int k = 0; k < 3; k++)
            helper.setBlock(new BlockPos(4, 6 - k, 4),
                ice.segment(net.minecraft.core.Direction.DOWN, k, 3));
        BlockPos tip = helper.absolutePos(new BlockPos(4, 4, 4));
        BlockPos feet = helper.absolutePos(new BlockPos(4, 1, 4));
        // the column finds its hanging root through the air, and from the side too
        helper.assertValueEqual(ColdHazards.icicleAbove(level, feet), tip, "the icicle over a walker is found");
        helper.assertValueEqual(ColdHazards.icicleAbove(level, helper.absolutePos(new BlockPos(4, 1, 5))), tip,
            "found from the side column too");
        // a walker under it, then the tip cracks
        net.minecraft.world.entity.animal.pig.Pig pig = (net.minecraft.world.entity.animal.pig.Pig)
            helper.spawn(EntityType.PIG, new BlockPos(4, 1, 4));
        pig.setNoAi(true);
        float full = pig.getHealth();
        // The pig stands under the tip before the crack, so falling ice can hit it.
        ColdHazards.crack(level, tip);
        // Checked right after crack, with no tick: the tip is still in place.
        helper.assertBlockPresent(ice, new BlockPos(4, 4, 4)); // the crack alone does not fall
        WildsTestKit.passWhen(helper, () -> {
            // Passes only after both the top segment at y 6 and the tip at y 4 are gone and the
            // pig has lost health.
            helper.assertBlockNotPresent(ice, new BlockPos(4, 6, 4)); // the whole icicle came down
            helper.assertBlockNotPresent(ice, new BlockPos(4, 4, 4));
            helper.assertTrue(pig.getHealth() < full, "the falling ice hurt what stood under it");
        });
    }

    /**
     * The icicle fringe feature on a stone ledge: some seed and chunk corner must place a cornice.
     */
    private static void fringe(GameTestHelper helper) {
        // A solid stone block over x 0 to 2, z 2 to 6, y 1 to 7; its faces at x 2 and at z 2 and 6
        // form the ledge.
        for (int x = 0; x <= 2; x++) for (int z = 2; z <= 6; z++) for (int y = 1; y <= 7; y++)
            helper.setBlock(new BlockPos(x, y, z), Blocks.STONE);
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        IcicleFringeFeature feature = (IcicleFringeFeature) ModR14Cold.ICICLE_FRINGE.get();
        // Static switch on the feature; it is set back to null right after the search, before the
        // assertion can throw.
        IcicleFringeFeature.anyBiome = true;
        boolean any = false;
        // Tries up to twelve seeds, each at the four origins (0,0), (0,8), (8,0) and (8,8). The
        // stop check is in the seed loop only, so once any placement succeeds, the remaining
        // origins for that seed still run. For example, a hit at seed 1, origin (0,8) still runs
        // (8,0) and (8,8) for seed 1, then the search stops.
        for (int seed = 0; seed < 12 && !any; seed++) for (int cx = 0; cx <= 8; cx += 8)
            for (int cz = 0; cz <= 8; cz += 8) any |= feature.place(new FeaturePlaceContext<>(Optional.empty(),
                level, level.getChunkSource().getGenerator(), RandomSource.create(seed),
                helper.absolutePos(new BlockPos(cx, 1, cz)), NoneFeatureConfiguration.INSTANCE));
        IcicleFringeFeature.anyBiome = null;
        helper.assertTrue(any, "a cornice with icicles on the ledge");
        helper.succeed();
    }

    /**
     * No instances; every member is static.
     */
    private ColdGameTests() {}
}
