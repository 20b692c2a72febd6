/*
 * Game tests for three grazing species (horse, reindeer, saiga) and the herd systems around them:
 * attributes, tags and loot, the herd table and route data, column travel, spawn density,
 * carcasses and scavenging, predator shadowing, far rendering and population placement. Each test
 * method is added to one shared test group by name. The group then hands the tests to the
 * registration event. Short tests assert everything at once and pass through an empty check. The
 * column and carcass tests record progress in an onEachTick callback and assert it in succeedWhen.
 */
package com.weltatix.primitivecraft.gametest.r12.herds;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.CaveHyena;
import com.weltatix.primitivecraft.entity.CaveLion;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsCarcass;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsColumns;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsEvents;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsFarRender;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsGrazer;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsPopulationFeature;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsRoutes;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsScavengeGoal;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsShadowGoal;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsTable;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsTags;
import com.weltatix.primitivecraft.entity.r12.herds.ModR12Herds;
import com.weltatix.primitivecraft.entity.r12.herds.Reindeer;
import com.weltatix.primitivecraft.entity.r12.herds.Saiga;
import com.weltatix.primitivecraft.entity.r12.herds.WildHorse;
import com.weltatix.primitivecraft.entity.wild.SteppeBison;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModEntities;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.registry.wild.SteppeBisonModule;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/** Herds: the new animals (horse, reindeer, saiga), data-driven spawning, herd movement, density, predation, scavenging, far rendering. */
public final class HerdsGameTests {

    /**
     * The single group that every test in this class is added to; bootstrap fills it and
     * registerTests passes it on to the event.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r12_herds");

    public static void bootstrap() {
        TESTS.add("r12_herds_new_animals", 40, 0, HerdsGameTests::newAnimals);
        TESTS.add("r12_herds_data_file_and_routes_load", 40, 0, HerdsGameTests::dataLoads);
        TESTS.add("r12_herds_group_walks_as_a_column", 400, 24, HerdsGameTests::column);
        TESTS.add("r12_herds_cap_and_density", 60, 24, HerdsGameTests::capAndDensity);
        TESTS.add("r12_herds_kill_leaves_a_carcass_for_scavengers", 600, 24, HerdsGameTests::carcass);
        TESTS.add("r12_herds_predators_find_a_herd", 60, 24, HerdsGameTests::shadow);
        TESTS.add("r12_herds_far_render_and_population", 60, 24, HerdsGameTests::farAndPopulation);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * Spawns at y 1 in test-relative coordinates. Passing ai false sets no-AI, so the mob stays
     * where it was put and stays static for checks that only inspect its goals, tags or position.
     */
    private static <T extends Mob> T spawn(GameTestHelper helper, EntityType<T> type, double x, double z, boolean ai) {
        T mob = helper.spawn(type, new Vec3(x, 1, z));
        mob.setNoAi(!ai);
        return mob;
    }

    // --- The three animals --------------------------------------------------

    private static void newAnimals(GameTestHelper helper) {
        // Expected base max health and movement speed for each species; assertValueEqual compares
        // them exactly against the default attribute supplier.
        check(helper, ModR12Herds.WILD_HORSE.get(), 22.0, 0.225);
        check(helper, ModR12Herds.REINDEER.get(), 10.0, 0.20);
        check(helper, ModR12Herds.SAIGA.get(), 8.0, 0.23);

        WildHorse horse = WildsTestKit.still(helper, ModR12Herds.WILD_HORSE.get(), 2, 2);
        Reindeer deer = WildsTestKit.still(helper, ModR12Herds.REINDEER.get(), 4, 4);
        Saiga saiga = WildsTestKit.still(helper, ModR12Herds.SAIGA.get(), 6, 6);
        // All three share the HerdsGrazer contract, so one loop checks the four-leg gait spec and
        // wheat as breeding food.
        for (HerdsGrazer g : List.of(horse, deer, saiga)) {
            helper.assertTrue(g.gaitSpec().legs().length == 4, g.getType() + " walks on four IK legs");
            helper.assertTrue(g.isFood(new ItemStack(Items.WHEAT)), g.getType() + " breeds on wheat");
        }
        // Reindeer also breed on their lichen.
        helper.assertTrue(deer.isFood(new ItemStack((ItemLike) ModWorld.REINDEER_LICHEN.get())), "reindeer breed on reindeer lichen");

        WildsTestKit.passWhen(helper, () -> {});
    }

    /**
     * Checks one species' registered defaults: attribute base values, the CREATURE category, and
     * membership in four herd tags through the type's built-in registry holder. If the type has no
     * default loot table key, orElseThrow throws and the test fails.
     */
    private static void check(GameTestHelper helper, EntityType<? extends HerdsGrazer> type, double health, double speed) {
        AttributeSupplier attrs = DefaultAttributes.getSupplier(type);
        helper.assertValueEqual(attrs.getBaseValue(Attributes.MAX_HEALTH), health, type + " health");
        helper.assertValueEqual(attrs.getBaseValue(Attributes.MOVEMENT_SPEED), speed, type + " speed");
        helper.assertValueEqual(type.getCategory(), MobCategory.CREATURE, type + " is a creature");
        for (TagKey<EntityType<?>> tag : List.of(HerdsTags.BIG, HerdsTags.COLUMN, HerdsTags.PREY, HerdsTags.LEAVE_CARCASS)) {
            helper.assertTrue(type.builtInRegistryHolder().is(tag), type + " in " + tag.location());
        }
        // Without a loot table a mob drops nothing.
        ResourceKey<LootTable> key = type.getDefaultLootTable().orElseThrow();
        // The reloadable registries return LootTable.EMPTY for a key with no loaded table, so an
        // identity comparison with it tells whether the table file actually loaded.
        helper.assertTrue(helper.getLevel().getServer().reloadableRegistries()
                .getLootTable(key) != LootTable.EMPTY, type + " has its loot table");
    }

    // --- Data-driven placement and routes ----------------------------------

    private static void dataLoads(GameTestHelper helper) {
        ResourceManager manager = helper.getLevel().getServer().getResourceManager();
        // Reads the herd spawn table from the server's resource manager, the same source that
        // placeHerd is given in the last test.
        List<HerdsTable.Entry> entries = HerdsTable.load(manager);
        // A lower bound rather than an exact count, so extra entries added to the data file do not
        // break the test.
        helper.assertTrue(entries.size() >= 12, "surface_life/herds.json has its entries (" + entries.size() + ")");
        Set<EntityType<?>> types = new HashSet<>();
        for (HerdsTable.Entry e : entries) {
            helper.assertValueEqual(e.tier(), "big", e.entity() + " is in the big tier");
            // A group size range must be non-empty and start at one or more: min 2 with max 4
            // passes, while min 0 or max below min fails.
            helper.assertTrue(e.weight() > 0 && e.min() >= 1 && e.max() >= e.min(), e.entity() + " weight and group");
            // Entries may be prey (BIG) or predators that follow herds (SHADOWERS); anything else
            // in the table fails.
            helper.assertTrue(HerdsTags.is(e.type(), HerdsTags.BIG) || HerdsTags.is(e.type(), HerdsTags.SHADOWERS),
                    e.entity() + " is a herd animal or a herd predator");
            types.add(e.type());
        }
        // Every one of these seven types, from several registries, must appear at least once among
        // the loaded entries' types.
        for (EntityType<?> t : List.<EntityType<?>>of(ModR12Herds.WILD_HORSE.get(), ModR12Herds.REINDEER.get(),
                ModR12Herds.SAIGA.get(), ModEntities.MAMMOTH.get(), ModHerds.MUSK_OX.get(),
                ModBeasts.WOOLLY_RHINO.get(), ModBeasts.CAVE_LION.get())) {
            helper.assertTrue(types.contains(t), t + " is declared in herds.json");
        }

        // Loaded routes must include at least one whose species list covers reindeer.
        List<HerdsRoutes.Route> routes = HerdsRoutes.load(manager);
        helper.assertTrue(routes.stream().anyMatch(r -> r.appliesTo(ModR12Herds.REINDEER.get())), "a herd route moves reindeer");
        // parse(): the parser itself, fed a known-good route read the way a data pack would.
        HerdsRoutes.Route visit = HerdsRoutes.parse(PrimitiveCraft.id("test_visit"), JsonParser.parseString(
                "{\"species\": [\"primitivecraft:saiga\"], \"block\": \"minecraft:water\", \"mode\": \"visit\", \"chance\": 1.0}"
        ).getAsJsonObject());
        // The parsed route names only saiga, so it must match saiga and reject reindeer.
        helper.assertTrue(visit.appliesTo(ModR12Herds.SAIGA.get()) && !visit.appliesTo(ModR12Herds.REINDEER.get()),
                "a route's species list");
        helper.assertValueEqual(visit.mode(), HerdsRoutes.Mode.VISIT, "a visit route");
        WildsTestKit.passWhen(helper, () -> {});
    }

    // --- Herds move as columns ----------------------------------------------

    private static void column(GameTestHelper helper) {
        // Four reindeer with AI on, standing within about two blocks of each other, so that herd
        // grouping can put them together.
        List<Reindeer> herd = List.of(
                spawn(helper, ModR12Herds.REINDEER.get(), 1.5, 1.5, true),
                spawn(helper, ModR12Herds.REINDEER.get(), 2.5, 2.5, true),
                spawn(helper, ModR12Herds.REINDEER.get(), 1.5, 3.5, true),
                spawn(helper, ModR12Herds.REINDEER.get(), 3.0, 1.5, true));
        // The travel target is converted to absolute coordinates, because HerdsColumns works in
        // world positions.
        BlockPos target = helper.absolutePos(new BlockPos(8, 1, 8));
        // One-element arrays let the tick lambda change state; -1 means the herd has not been sent
        // yet, and afterwards it holds the game time of the send.
        long[] sent = {-1};
        double[] start = {0};
        // Seen so far: travelling, the leader closing in, a follower moving.
        boolean[] seen = {false, false, false};
        // Each follower's distance to the target and its position when the herd was sent.
        Map<Reindeer, Double> from = new HashMap<>();
        Map<Reindeer, Vec3> stood = new HashMap<>();

        // Phase one waits until every reindeer belongs to a herd and the first one is older than
        // 30 ticks, then tells the leader to travel. If no leader exists yet or forceTravel
        // returns false, it tries again on the next tick. Phase two watches the progress.
        helper.onEachTick(() -> {
            if (sent[0] < 0 && herd.stream().allMatch(r -> HerdsColumns.herdOf(r) != null)
                    && herd.get(0).tickCount > 30) {
                Mob leader = herd.stream().filter(HerdsColumns::isLeader).findFirst().orElse(null);
                if (leader != null && HerdsColumns.forceTravel(leader, target, 1200)) {
                    // Distances and positions are recorded on the tick of the send, so later
                    // progress is measured from that exact moment.
                    sent[0] = helper.getLevel().getGameTime();
                    start[0] = leader.position().distanceTo(Vec3.atBottomCenterOf(target));
                    herd.forEach(r -> from.put(r, r.position().distanceTo(Vec3.atBottomCenterOf(target))));
                    herd.forEach(r -> stood.put(r, r.position()));
                }
            }
            // The seen flags only ever turn on through |=, so one qualifying tick is enough even
            // if the herd later stops or turns.
            if (sent[0] >= 0) {
                Mob leader = herd.stream().filter(HerdsColumns::isLeader).findFirst().orElse(null);
                if (leader != null) {
                    // Example: if the leader started 9 blocks away, seen[1] sets once it is under
                    // 7.5 blocks, or under 2.5 at any time.
                    double d = leader.position().distanceTo(Vec3.atBottomCenterOf(target));
                    seen[0] |= HerdsColumns.isTravelling(leader);
                    // The leader closed 1.5 blocks on the target, or has arrived.
                    seen[1] |= d < start[0] - 1.5 || d < 2.5;
                    // A follower closed on the target or walked 1.5 blocks from where it stood.
                    seen[2] |= herd.stream().filter(r -> r != leader && from.containsKey(r))
                            .anyMatch(r -> r.position().distanceTo(Vec3.atBottomCenterOf(target)) < from.get(r) - 1.0
                                    || r.position().distanceTo(stood.get(r)) > 1.5);
                }
            }
        });
        // succeedWhen re-runs these assertions each tick until they all pass or the test times
        // out, so they may fail early while the herd is still forming.
        helper.succeedWhen(() -> {
            helper.assertTrue(herd.stream().allMatch(HerdsEvents::hasColumnGoal), "every reindeer has the column goal");
            // The whole group must be ONE herd.
            long ids = herd.stream().map(HerdsColumns::herdOf).filter(Objects::nonNull).map(h -> h.id).distinct().count();
            helper.assertValueEqual(ids, 1L, "the group is one herd");
            // Exactly one member may report itself as leader.
            helper.assertValueEqual(herd.stream().filter(HerdsColumns::isLeader).count(), 1L, "one leader");
            helper.assertTrue(sent[0] >= 0, "the herd was sent travelling");
            helper.assertTrue(seen[0], "it travels");
            helper.assertTrue(seen[1], "the leader walks toward the target");
            helper.assertTrue(seen[2], "the others follow");
            WildsTestKit.clear(helper);
        });
    }

    // --- The cap holds --------------------------------------------------------

    private static void capAndDensity(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A wild big-herd animal is persistent.
        Reindeer first = spawn(helper, ModR12Herds.REINDEER.get(), 4.5, 4.5, false);
        helper.assertTrue(first.isPersistenceRequired(), "a wild big-herd animal is left out of the creature cap");

        // Density: reindeer are the crowd, the saiga asks to spawn beside them.
        Saiga lone = ModR12Herds.SAIGA.get().create(level, EntitySpawnReason.NATURAL);
        lone.snapTo(helper.absoluteVec(new Vec3(1.5, 1, 1.5)));
        // Sixteen reindeer in a 4 by 4 grid with 2-block spacing: i = 5 gives x 2.5, z 2.5, and
        // the grid covers 0.5 to 6.5 on both axes around the saiga at 1.5, 1.5.
        for (int i = 0; i < 16; i++) {
            spawn(helper, ModR12Herds.REINDEER.get(), 0.5 + (i % 4) * 2.0, 0.5 + (i / 4) * 2.0, false);
        }
        helper.assertTrue(HerdsEvents.crowded(level, lone), "too many big animals near: a natural spawn is refused");
        // Only checks that a natural reindeer can be created; it is never added to the level.
        Reindeer far = ModR12Herds.REINDEER.get().create(level, EntitySpawnReason.NATURAL);
        helper.assertTrue(far != null, "reindeer");
        lone.discard();
        far.discard();
        WildsTestKit.passWhen(helper, () -> {});
    }

    // --- Killed, left, reused ---------------------------------------------------

    private static void carcass(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Both animals have AI off, so neither moves or fights before the scripted kill.
        SteppeBison bison = spawn(helper, SteppeBisonModule.TYPE.get(), 4.5, 4.5, false);
        CaveLion lion = spawn(helper, ModBeasts.CAVE_LION.get(), 8.5, 8.5, false);
        // The bison dies to an attack credited to the lion.
        bison.hurtServer(level, level.damageSources().mobAttack(lion), 1000f);
        // The lion is removed right after the blow, and the kill credit travels in the damage
        // source.
        lion.discard();

        HerdsCarcass[] found = {null};
        int[] meat0 = {-1};
        helper.onEachTick(() -> {
            // The search runs only until the first carcass is found, so the hyena is spawned
            // exactly once.
            if (found[0] == null) {
                List<HerdsCarcass> list = level.getEntitiesOfClass(HerdsCarcass.class, helper.getBoundsWithPadding());
                if (!list.isEmpty()) {
                    found[0] = list.get(0);
                    // The meat count at discovery is the baseline that feeding must lower.
                    meat0[0] = found[0].meat();
                    // Now a scavenger comes: a cave hyena walks in and feeds.
                    // It is kept persistent through the test.
                    CaveHyena hyena = spawn(helper, ModBeasts.CAVE_HYENA.get(), 1.5, 1.5, true);
                    hyena.setPersistenceRequired();
                }
            }
        });
        // Passes on the first tick on which the carcass holds less meat than at discovery, proving
        // the hyena ate at least once.
        helper.succeedWhen(() -> {
            helper.assertTrue(found[0] != null, "the bison killed by a lion left a carcass");
            // Either stored drops or positive meat count as the bison's remains.
            helper.assertTrue(!found[0].loot().isEmpty() || meat0[0] > 0, "the carcass holds the bison's drops");
            helper.assertTrue(found[0].meat() < meat0[0], "a hyena fed at it (" + meat0[0] + " -> " + found[0].meat() + ")");
            WildsTestKit.clear(helper);
        });
    }

    // --- Predators find the herd ------------------------------------------------

    private static void shadow(GameTestHelper helper) {
        // AI is off, but goal lists are still populated, so the goals can be inspected without
        // them running.
        CaveLion lion = spawn(helper, ModBeasts.CAVE_LION.get(), 1.5, 1.5, false);
        Reindeer deer = spawn(helper, ModR12Herds.REINDEER.get(), 7.5, 7.5, false);
        helper.assertTrue(lion.goalSelector.getAvailableGoals().stream().anyMatch(w -> w.getGoal() instanceof HerdsShadowGoal),
                "a cave lion has the shadowing goal");
        // Identity comparison: within a 48-block search the reindeer placed about 8.5 blocks away
        // must be the prey found.
        helper.assertTrue(HerdsShadowGoal.nearestPrey(lion, 48) == deer, "it finds the herd animal to shadow");
        // Scavenging carnivores feed at kills.
        CaveHyena hyena = spawn(helper, ModBeasts.CAVE_HYENA.get(), 3.5, 1.5, false);
        helper.assertTrue(hyena.goalSelector.getAvailableGoals().stream().anyMatch(w -> w.getGoal() instanceof HerdsScavengeGoal),
                "a cave hyena scavenges");
        // Pre-existing herd animals get the column goal too.
        helper.assertTrue(HerdsEvents.hasColumnGoal(spawn(helper, ModEntities.MAMMOTH.get(), 4.5, 7.5, false)),
                "existing herds (mammoths) walk in columns too");
        WildsTestKit.passWhen(helper, () -> {});
    }

    // --- Far away they are still there -------------------------------------------

    private static void farAndPopulation(GameTestHelper helper) {
        // Vanilla's render distance scales with the bounding box size.
        Reindeer deer = spawn(helper, ModR12Herds.REINDEER.get(), 4.5, 4.5, false);
        // Bounding box size is the mean of the box's three side lengths; vanilla's cut-off is that
        // times 64, so a box averaging 1.5 would vanish past 96 blocks.
        double vanilla = deer.getBoundingBox().getSize() * 64.0;
        helper.assertTrue(vanilla < 120, "vanilla would hide a reindeer at 120 blocks (" + vanilla + ")");
        // shouldRender takes a squared distance: 120 blocks is 14400 and 400 blocks is 160000.
        helper.assertTrue(HerdsFarRender.shouldRender(deer, 120.0 * 120.0), "herds are drawn at 120 blocks");
        helper.assertFalse(HerdsFarRender.shouldRender(deer, 400.0 * 400.0), "but not at 400");
        deer.discard();

        // placeHerd lays out a group around a seed position.
        BlockPos head = helper.absolutePos(new BlockPos(4, 1, 4));
        // Uses the first saiga entry from the herd table. If the table has none, orElseThrow ends
        // the test with an exception.
        int placed = HerdsPopulationFeature.placeHerd(helper.getLevel(), head, helper.getLevel().getRandom(),
                HerdsTable.load(helper.getLevel().getServer().getResourceManager()).stream()
                        .filter(e -> e.type() == ModR12Herds.SAIGA.get()).findFirst().orElseThrow());
        // Any count of two or more passes, since placement draws on the level's random source.
        helper.assertTrue(placed >= 2, "the population lays out a herd (" + placed + ")");
        WildsTestKit.passWhen(helper, () -> {});
    }

    /**
     * Static members only; the class is never instantiated.
     */
    private HerdsGameTests() {}
}
