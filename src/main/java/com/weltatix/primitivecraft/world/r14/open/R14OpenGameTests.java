/*
 * Game tests for the r14 open content. Nine tests share one kit named "r14_open" and are
 * registered when the mod's event bus starts. The first three touch only SurfaceLifeData: the
 * species each biome lists, territory noise, and exclusions between files. The other six build a
 * small scene in the test structure (an oak from tree, mock players, a pig or chicken) and drive
 * the leopard, the falling rock, the rock bee comb and the python through their public methods,
 * clearing the scene through WildsTestKit.clear once their checks pass.
 */
package com.weltatix.primitivecraft.world.r14.open;

import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.world.r12.life.SurfaceLifeData;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.IEventBus;

/**
 * The biome assemblage and its territories, a leopard hoisting its kill, a
 * python under a bough, a boulder coming off the cliff, a comb giving up bees.
 */
public final class R14OpenGameTests {

    /**
     * One registry holds every test below; bootstrap fills it, and the mod bus later hands it its
     * registration event.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r14_open");

    /**
     * All nine adds happen before the listener is attached, so TESTS already holds the full list
     * by the time register can be called.
     */
    static void bootstrap(IEventBus modBus) {
        TESTS.add("r14open_each_biome_holds_its_own_animals", 40, 0, R14OpenGameTests::assemblage);
        TESTS.add("r14open_territories_cover_their_share", 20, 0, R14OpenGameTests::territories);
        TESTS.add("r14open_exclude_takes_biomes_from_other_files", 20, 0, R14OpenGameTests::excludes);
        TESTS.add("r14open_leopard_caches_its_kill_and_guards_it", 40, 24,
                R14OpenGameTests::leopardCache);
        TESTS.add("r14open_leopard_drops_on_a_player_under_its_branch", 40, 24,
                R14OpenGameTests::leopardAmbush);
        TESTS.add("r14open_rockfall_hurts_and_breaks_into_scree", 200, 24,
                R14OpenGameTests::rockfall);
        TESTS.add("r14open_rock_bees_come_out_unless_smoked", 40, 24, R14OpenGameTests::rockBees);
        TESTS.add("r14open_python_drops_from_its_branch_and_coils", 200, 24,
                R14OpenGameTests::python);
        TESTS.add("r14open_python_knocked_from_its_branch_forgets_its_mark", 100, 24,
                R14OpenGameTests::pythonForgets);
        modBus.addListener(TESTS::register);
    }

    /**
     * Turns a string id into the level's registered biome; getOrThrow throws on an unknown id, so
     * a mistyped biome fails the test with an exception instead of a readable assertion.
     */
    private static Holder<Biome> biome(GameTestHelper helper, String id) {
        return helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME)
                .getOrThrow(ResourceKey.create(Registries.BIOME, Identifier.parse(id)));
    }

    /**
     * Collects the entity ids listed for a biome across every Tier, keeping only the path. A
     * species that appears in two tiers counts once, and "mammoth" matches whatever namespace the
     * entry uses.
     */
    private static Set<String> species(GameTestHelper helper, String id) {
        Set<String> out = new HashSet<>();
        Holder<Biome> b = biome(helper, id);
        for (SurfaceLifeData.Tier t : SurfaceLifeData.Tier.values()) {
            SurfaceLifeData.forBiome(b, t)
                    .forEach(e -> out.add(e.entity().getPath()));
        }
        return out;
    }

    /**
     * Asserts each wanted name in turn, and the first missing one throws; the message prints the
     * whole set so a failure shows what the biome does carry.
     */
    private static void has(GameTestHelper helper, String biome, String... wanted) {
        Set<String> s = species(helper, biome);
        for (String w : wanted) {
            helper.assertTrue(s.contains(w), biome + " has " + w + " (it has " + s + ")");
        }
    }

    /**
     * Mirror of has: rebuilds the species set and fails on the first name that is present.
     */
    private static void lacks(GameTestHelper helper, String biome, String... unwanted) {
        Set<String> s = species(helper, biome);
        for (String w : unwanted) {
            helper.assertFalse(s.contains(w), biome + " has no " + w);
        }
    }

    /** Every biome carries the animals it was given, and not the ones that belong elsewhere. */
    private static void assemblage(GameTestHelper helper) {
        // The steppe.
        has(helper, "primitivecraft:mammoth_steppe", "mammoth", "steppe_bison", "wild_horse",
                "saiga", "ground_squirrel", "steppe_vole", "common_cranes",
                "migratory_locust");
        // Each has or lacks call rebuilds the species set, so each biome's tiers are walked once
        // per call.
        lacks(helper, "primitivecraft:mammoth_steppe", "glyptodon", "smilodon", "wild_boar",
                "snow_grouse", "roman_snail", "terror_bird", "ground_sloth", "hedgehog");

        // Savanna, hills, meadow, desert and badlands.
        has(helper, "minecraft:savanna", "aurochs", "giant_elk", "leopard", "glyptodon",
                "stag_beetle");
        lacks(helper, "minecraft:savanna", "woolly_rhino", "musk_ox", "mammoth", "polar_bear");
        has(helper, "minecraft:windswept_hills", "musk_ox", "goat", "steppe_pika",
                "griffon_vultures");
        has(helper, "minecraft:meadow", "goat", "apollo_butterflies", "snow_grouse");
        lacks(helper, "minecraft:meadow", "musk_ox", "aurochs", "roman_snail");
        has(helper, "minecraft:desert", "camel", "saiga", "horsfield_tortoise");
        has(helper, "minecraft:badlands", "glyptodon", "terror_bird", "goat", "armadillo");

        // The jungles.
        has(helper, "minecraft:jungle", "leopard", "reticulated_python",
                "barbary_macaque", "parrot");
        lacks(helper, "minecraft:jungle", "horsfield_tortoise", "sand_lizard", "roman_snail",
                "terror_bird", "clouded_yellows", "common_ravens", "arthropleura");
        has(helper, "minecraft:bamboo_jungle", "panda");

        // The shingle shore and the coal age grove.
        lacks(helper, "primitivecraft:shingle_shore", "coconut_crab", "sand_lizard");
        has(helper, "primitivecraft:shingle_shore", "polar_bear", "glaucous_gulls");
        lacks(helper, "primitivecraft:coal_age_grove", "parrot", "common_ravens", "noctule_bats");
        has(helper, "primitivecraft:coal_age_grove", "arthropleura", "meganeura");

        helper.succeed();
    }

    /** A species keeps to its patch of each biome, and the patch is a blob. */
    private static void territories(GameTestHelper helper) {
        // A habitat whose territory chance is 0.4, with empty lists for its other two arguments,
        // so only the territory noise is exercised here.
        SurfaceLifeData.Habitat h = new SurfaceLifeData.Habitat(0.4, 128, List.of(), List.of());
        Identifier who = Identifier.parse("primitivecraft:saiga");

        // Coverage matches the chance it was given.
        int in = 0;
        int n = 0;
        // The grid gives 217 x values (from -4000 up to 3992) and 196 z values (from -4000 up to
        // 3995), so n is 42532 samples, all under seed 12345.
        for (int x = -4000; x < 4000; x += 37) {
            for (int z = -4000; z < 4000; z += 41) {
                n++;
                if (h.inTerritory(12345L, who, x, z)) in++;
            }
        }
        // The cast comes before the division, since int division would give 0 here. For example,
        // 17013 hits out of 42532 gives about 0.40, inside the open 0.3 to 0.5 band.
        double share = (double) in / n;
        helper.assertTrue(share > 0.3 && share < 0.5, "a 0.4 patch covers about 40% of the land: " + share);

        // And a patch is a blob, not confetti: neighbours agree far more often
        // than a coin flip would.
        int same = 0;
        // 400 sample points spread along a line, each paired with a neighbour offset by (3, 2),
        // about 3.6 blocks away, under a different seed (9). More than 360 agreements means at
        // least 90%, where independent coin flips would give about 200.
        for (int i = 0; i < 400; i++) {
            if (h.inTerritory(9L, who, i * 97, i * 31)
                    == h.inTerritory(9L, who, i * 97 + 3, i * 31 + 2)) same++;
        }
        helper.assertTrue(same > 360, "territories are blobs: " + same + " of 400 neighbours agree");

        // The surface an entry stands on is read straight off its 'on'.
        SurfaceLifeData.Habitat onSand = SurfaceLifeData.parse("test",
                JsonParser.parseString("{\"entity\": \"primitivecraft:horsfield_tortoise\","
                        + " \"tier\": \"ground\", \"biomes\": \"*\","
                        + " \"on\": [\"#minecraft:sand\"]}").getAsJsonObject()).habitat();
        // Sand is in the sand tag and stone is not, so the two asserts check both sides of the
        // 'on' rule.
        helper.assertTrue(onSand.groundFits(net.minecraft.world.level.block.Blocks.SAND.defaultBlockState()),
                "a sand creature stands on sand");
        helper.assertFalse(onSand.groundFits(
                net.minecraft.world.level.block.Blocks.STONE.defaultBlockState()), "and not on stone");

        helper.succeed();
    }

    /**
     * A file can take biomes off another file's entries, while its own
     * entries keep them.
     */
    private static void excludes(GameTestHelper helper) {
        // Entry a, from a.json, gives glyptodons both the steppe and the badlands.
        SurfaceLifeData.Entry a = SurfaceLifeData.parse("a.json",
                JsonParser.parseString("{\"entity\": \"primitivecraft:glyptodon\","
                        + " \"tier\": \"big\","
                        + " \"biomes\": [\"primitivecraft:mammoth_steppe\", \"minecraft:badlands\"]}")
                        .getAsJsonObject());
        // Entry mine, from b.json, the same file the exclusion comes from, gives glyptodons only
        // the badlands.
        SurfaceLifeData.Entry mine = SurfaceLifeData.parse("b.json",
                JsonParser.parseString("{\"entity\": \"primitivecraft:glyptodon\","
                        + " \"tier\": \"big\", \"biomes\": \"minecraft:badlands\"}")
                        .getAsJsonObject());
        // An exclusion from b.json whose entity "*" matches any species, removing the steppe and
        // the badlands.
        SurfaceLifeData.Exclusion x = SurfaceLifeData.exclusion("b.json",
                JsonParser.parseString("{\"entity\": \"*\","
                        + " \"biomes\": [\"primitivecraft:mammoth_steppe\", \"minecraft:badlands\"]}")
                        .getAsJsonObject());

        // The asserts below index the result as a first and mine second, so they rely on
        // applyExcludes keeping input order. Here a loses both biomes, while mine keeps the
        // badlands because it shares the exclusion's file.
        List<SurfaceLifeData.Entry> out = SurfaceLifeData.applyExcludes(List.of(a, mine), List.of(x));

        helper.assertFalse(out.get(0).fitsBiome(biome(helper, "primitivecraft:mammoth_steppe")),
                "the older file gives up the steppe");
        helper.assertFalse(out.get(0).fitsBiome(biome(helper, "minecraft:badlands")),
                "and the badlands");
        helper.assertTrue(out.get(1).fitsBiome(biome(helper, "minecraft:badlands")),
                "the excluding file's own entry stays");
        helper.succeed();
    }

    // --- the leopard --------------------------------------------------------

    /** A tree with a crown to hide a kill in: oak with persistent leaves. */
    private static BlockPos tree(GameTestHelper helper) {
        // The trunk is six logs, from relative (4,1,4) up to (4,6,4).
        BlockPos base = new BlockPos(4, 1, 4);
        for (int y = 0; y < 6; y++) helper.setBlock(base.above(y), net.minecraft.world.level.block.Blocks.OAK_LOG);
        // 24 leaves in a 5 by 5 ring at relative y 6, level with the top log and skipping its
        // centre.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dx == 0 && dz == 0) continue;
                // PERSISTENT is set so the leaves stay where they are placed regardless of their
                // distance from a log.
                helper.setBlock(base.offset(dx, 5, dz), net.minecraft.world.level.block.Blocks.OAK_LEAVES
                        .defaultBlockState().setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true));
            }
        }
        return base;
    }

    private static void leopardCache(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        BlockPos base = tree(helper);
        // The leopard spawns at (4,7,5), just above the leaf at (4,6,5). perchAt takes absolute
        // positions, hence absolutePos on both the perch and the trunk base.
        Leopard cat = helper.spawn(ModR14Open.LEOPARD.get(), new BlockPos(4, 7, 5));
        cat.perchAt(helper.absolutePos(new BlockPos(4, 7, 5)), helper.absolutePos(base));

        helper.assertTrue(cat.placeCache(level), "the leopard drapes its kill over a branch");
        BlockPos cache = cat.getCache();
        // This assert throws if cache is null, so the y comparison below only ever runs with a
        // real position.
        helper.assertTrue(cache != null && level.getBlockState(cache).is(ModR14Open.LEOPARD_CACHE_BLOCK.get()),
                "the cache is in the tree");
        // The absolute base y plus 5 is the leaf layer, so the cache must sit at crown height or
        // higher.
        helper.assertTrue(cache.getY() >= helper.absolutePos(base).getY() + 5,
                "up in the crown, not on the ground");

        // A player at the foot of the tree only earns a snarl.
        Player thief = helper.makeMockPlayer(GameType.SURVIVAL);
        // The thief stands at ground level, three blocks from the trunk along z.
        thief.snapTo(net.minecraft.world.phys.Vec3.atCenterOf(helper.absolutePos(new BlockPos(4, 1, 7))));
        // While the cache block is still in place, guardCacheAgainst returns false: a snarl and no
        // attack.
        helper.assertFalse(cat.guardCacheAgainst(thief), "a player at the foot of the tree only gets a snarl");

        // They take it. The leopard comes down.
        level.removeBlock(cache, false);
        helper.assertTrue(cat.guardCacheAgainst(thief), "the leopard comes down for whoever took its kill");
        helper.assertTrue(cat.getTarget() == thief, "and goes for them");
        helper.assertTrue(cat.getCache() == null, "the cache is gone");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The ambush is a near certainty when it is open to it: by day a leopard
     * on its branch takes the player who walks straight under it.
     */
    private static void leopardAmbush(GameTestHelper helper) {
        BlockPos base = tree(helper);
        Leopard cat = helper.spawn(ModR14Open.LEOPARD.get(), new BlockPos(4, 7, 5));
        cat.perchAt(helper.absolutePos(new BlockPos(4, 7, 5)), helper.absolutePos(base));
        // Pins the leopard's night flag to false.
        cat.setNightOverride(false); // dropping on someone is a daylight business.

        Player walker = helper.makeMockPlayer(GameType.SURVIVAL);
        // (5,1,6) lies under the leaf ring and one block off the perch column. A yaw and pitch of
        // 0 face along +z and level, so the walker is not looking up at the cat.
        BlockPos under = helper.absolutePos(new BlockPos(5, 1, 6));
        walker.snapTo(under.getX() + 0.5, under.getY(), under.getZ() + 0.5, 0.0f, 0.0f);

        helper.assertTrue(cat.isPerched(), "the leopard lies on its branch");
        helper.assertTrue(cat.wouldAmbush(walker), "by day it drops on a player walking right under its branch");

        // A player who sneaks or who watches it is not taken...
        walker.setShiftKeyDown(true);
        // Sneaking alone turns the drop off, and the flag is reset before the next case so only
        // the gaze differs.
        helper.assertFalse(cat.wouldAmbush(walker), "a sneaking player gets past");
        walker.setShiftKeyDown(false);
        // Turn to look at it.
        net.minecraft.world.phys.Vec3 to = cat.getEyePosition().subtract(walker.getEyePosition());
        // Minecraft pitch is negative when looking up, hence the minus on atan2(dy, horizontal
        // distance). Yaw 0 faces +z, so subtracting 90 from atan2(dz, dx) lines up: a cat straight
        // along +z gives atan2(1,0) = 90°, which becomes 0.
        walker.setXRot((float) -Math.toDegrees(Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
        walker.setYRot((float) (Math.toDegrees(Math.atan2(to.z, to.x)) - 90.0));
        // The previous-tick and head rotations are set to the same values, so any check that reads
        // head or interpolated rotation sees the walker facing the cat.
        walker.xRotO = walker.getXRot();
        walker.yRotO = walker.getYRot();
        walker.setYHeadRot(walker.getYRot());
        walker.yHeadRotO = walker.getYRot();
        helper.assertFalse(cat.wouldAmbush(walker), "a leopard that is watched does not drop");

        // A player who walks past at a distance is not taken either.
        BlockPos far = helper.absolutePos(new BlockPos(9, 1, 9));
        walker.snapTo(far.getX() + 0.5, far.getY(), far.getZ() + 0.5, 0.0f, 0.0f);
        helper.assertFalse(cat.wouldAmbush(walker), "by day it lets a player pass at a distance");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // --- the rockfall -------------------------------------------------------

    private static void rockfall(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        net.minecraft.world.entity.animal.pig.Pig pig =
                helper.spawn(net.minecraft.world.entity.EntityType.PIG, new BlockPos(4, 1, 4));
        // With no AI the pig cannot wander off the spot the rock is aimed at.
        pig.setNoAi(true);
        float before = pig.getHealth();

        // The rock starts at the bottom centre of (4,4,4), three blocks above the pig.
        net.minecraft.world.phys.Vec3 from =
                net.minecraft.world.phys.Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(4, 4, 4)));
        FallingRock.fall(level, from, pig.position());

        // succeedWhen retries this block each tick until it runs without throwing. The clear at
        // its end is only reached on the attempt where both asserts pass.
        helper.succeedWhen(() -> {
            helper.assertTrue(pig.getHealth() < before, "the falling stone hurts what it lands on");
            // ...and it breaks into loose stone.
            net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                    helper.absolutePos(BlockPos.ZERO)).inflate(12.0);
            java.util.List<net.minecraft.world.entity.item.ItemEntity> items =
                    level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, box);
            helper.assertTrue(items.stream().anyMatch(i ->
                            i.getItem().is(net.minecraft.world.item.Items.GRAVEL)
                                    || i.getItem().is(net.minecraft.world.item.Items.FLINT)),
                    "it breaks into scree: gravel or a flint");
            WildsTestKit.clear(helper);
        });
    }

    // --- the rock comb ------------------------------------------------------

    private static void rockBees(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        // Stone above the comb gives it a rock to hang from.
        helper.setBlock(new BlockPos(2, 5, 2), net.minecraft.world.level.block.Blocks.STONE);
        BlockPos comb = new BlockPos(2, 4, 2);
        helper.setBlock(comb, ModR14Open.ROCK_BEE_COMB.get());
        helper.assertBlockPresent(ModR14Open.ROCK_BEE_COMB.get(), comb);

        // Rifled, with nothing smoking: out they come.
        Player robber = helper.makeMockPlayer(GameType.SURVIVAL);
        robber.snapTo(net.minecraft.world.phys.Vec3.atCenterOf(helper.absolutePos(new BlockPos(2, 1, 4))));
        // release returns how many bees it let out; with no smoke the test expects 5.
        int out = RockBeeCombBlock.release(level, helper.absolutePos(comb), robber);
        helper.assertValueEqual(out, 5, "unsmoked, the bees boil out");
        java.util.List<net.minecraft.world.entity.animal.bee.Bee> bees = level.getEntitiesOfClass(
                net.minecraft.world.entity.animal.bee.Bee.class,
                new net.minecraft.world.phys.AABB(helper.absolutePos(comb)).inflate(4.0));
        // allMatch is true on an empty list, so it is the count check above that guarantees bees
        // actually exist here.
        helper.assertTrue(bees.stream().allMatch(b -> b.getTarget() == robber),
                "every bee goes for the robber");
        // The first swarm is discarded before the smoke cases.
        bees.forEach(net.minecraft.world.entity.Entity::discard);

        // Held a torch in the hand they rifle with, and they stay put.
        robber.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.TORCH));
        helper.assertValueEqual(RockBeeCombBlock.release(level, helper.absolutePos(comb), robber),
                0, "a torch's smoke keeps them calm");
        // The torch is put away before the campfire is placed, so the campfire case is checked on
        // its own.
        robber.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                net.minecraft.world.item.ItemStack.EMPTY);

        // And so does a lit campfire below.
        helper.setBlock(new BlockPos(2, 1, 2), net.minecraft.world.level.block.Blocks.CAMPFIRE
                .defaultBlockState().setValue(net.minecraft.world.level.block.CampfireBlock.LIT, true));
        helper.assertValueEqual(RockBeeCombBlock.release(level, helper.absolutePos(comb), robber),
                0, "so does a lit campfire below");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // --- the python ---------------------------------------------------------

    private static void python(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        tree(helper);
        ReticulatedPython snake =
                helper.spawn(ModR14Open.RETICULATED_PYTHON.get(), new BlockPos(5, 4, 5));
        // The hang point (5,6,5) is a leaf in the tree's crown, one step diagonal from the trunk
        // top.
        snake.hangAt(helper.absolutePos(new BlockPos(5, 6, 5)));
        helper.assertTrue(snake.isHanging(), "the python hangs from the canopy");

        net.minecraft.world.entity.animal.pig.Pig pig =
                helper.spawn(net.minecraft.world.entity.EntityType.PIG, new BlockPos(5, 1, 5));
        pig.setNoAi(true);

        Player sneaker = helper.makeMockPlayer(GameType.SURVIVAL);
        sneaker.snapTo(net.minecraft.world.phys.Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(5, 1, 6))));
        // The player at (5,1,6) stands upright and the test expects a drop; crouching alone then
        // turns it off.
        helper.assertTrue(snake.wouldTake(sneaker), "it would drop on a player walking under it");
        sneaker.setShiftKeyDown(true);
        helper.assertFalse(snake.wouldTake(sneaker), "but not on one who sneaks past");

        // wouldTake rejects the pig, but startCoil is called on it directly, so the coil is
        // exercised anyway.
        helper.assertFalse(snake.wouldTake(pig), "a pig is too big for it here");

        snake.startCoil(pig);
        // Health is read after startCoil in the same tick, so the 45-tick check measures only the
        // squeezing.
        float before = pig.getHealth();
        helper.runAfterDelay(45, () -> {
            helper.assertTrue(snake.isCoiling(), "it holds its victim");
            helper.assertTrue(pig.getHealth() < before, "and squeezes");
            // It lets go when it takes enough.
            snake.hurtServer(level, level.damageSources().generic(), 6.0f);
        });
        helper.runAfterDelay(50, () -> {
            helper.assertFalse(snake.isCoiling(), "enough hits break the coil");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    private static void pythonForgets(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        tree(helper);
        ReticulatedPython snake =
                helper.spawn(ModR14Open.RETICULATED_PYTHON.get(), new BlockPos(5, 4, 5));
        snake.hangAt(helper.absolutePos(new BlockPos(5, 6, 5)));
        net.minecraft.world.entity.animal.chicken.Chicken chicken =
                helper.spawn(net.minecraft.world.entity.EntityType.CHICKEN, new BlockPos(5, 1, 5));
        chicken.setNoAi(true);
        // Mid-tell the python is hit from its branch, and the chicken it marked walks off.
        helper.runAfterDelay(12, () -> {
            helper.assertTrue(snake.getQuarry() == chicken, "the python marks the chicken under it");
            snake.hurtServer(level, level.damageSources().generic(), 1.0f);
            chicken.discard();
        });
        // Back on its branch, nothing is below it, so it stays there.
        helper.runAfterDelay(13, () -> snake.hangAt(helper.absolutePos(new BlockPos(5, 6, 5))));
        // Waits one full tell plus 6 ticks after re-hanging, so the python had time to drop if it
        // still held its old mark.
        helper.runAfterDelay(13 + ReticulatedPython.TELL_TICKS + 6, () -> {
            helper.assertTrue(snake.isHanging(), "it does not drop on the mark it lost when it fell");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /**
     * Only static members, so no instances.
     */
    private R14OpenGameTests() {
    }
}
