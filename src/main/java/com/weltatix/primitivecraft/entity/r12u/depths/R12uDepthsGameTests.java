/*
 * Registers and runs NeoForge game tests for a cave layer's biome, its creatures, its feature
 * placers, its data file and its natural-spawn trim. One list of entries drives two event
 * handlers. The first registers each test body as a test function. The second registers a test
 * instance that points at that function under the same id, with one shared environment, the
 * "arena" structure and the entry's tick limit and padding. Each body builds blocks in the arena,
 * calls the mod's placers, spawn rules, data files or trim, and asserts on the results; several
 * clear what they built before succeeding.
 */
package com.weltatix.primitivecraft.entity.r12u.depths;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.cave.GiantVampireBat;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModCaveFauna;
import com.weltatix.primitivecraft.registry.ModWorld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Game tests for the Ancestral Depths layer: its spawn list, ground and food
 * web, the resident placers, the oilbird colony, the new species, the
 * cave-life file, surface placement and the natural spawn trim.
 */
@EventBusSubscriber(modid = "primitivecraft")
public final class R12uDepthsGameTests {
    /**
     * One test. The name becomes both the test function id and the test id, so the two
     * registrations stay in step. maxTicks is the time limit, and padding is passed through to the
     * test data.
     */
    private record Entry(String name, int maxTicks, int padding, Consumer<GameTestHelper> function) {}

    /**
     * Both handlers walk this list, so a new test needs only a new entry here. Names must be
     * unique, because each name becomes a registry id in two registries.
     */
    private static final List<Entry> TESTS = List.of(
            new Entry("r12u_depths_spawn_list", 20, 0, R12uDepthsGameTests::spawnList),
            new Entry("r12u_depths_ground_and_food_web", 20, 0, R12uDepthsGameTests::groundAndFoodWeb),
            new Entry("r12u_depths_residents_in_habitats", 40, 24, R12uDepthsGameTests::residents),
            new Entry("r12u_depths_oilbird_colony_takes_off", 900, 4, R12uDepthsGameTests::colony),
            new Entry("r12u_depths_new_species_rungs", 20, 0, R12uDepthsGameTests::rungs),
            new Entry("r12u_depths_cave_life_file", 20, 0, R12uDepthsGameTests::caveLifeFile),
            new Entry("r12u_depths_layer_surface_by_biome", 20, 8, R12uDepthsGameTests::layerSurface),
            new Entry("r12u_depths_natural_trim", 20, 0, R12uDepthsGameTests::naturalTrim));

    /**
     * The method reference entry::function acts as the supplier the register call expects: it
     * hands back the entry's Consumer, so the registered value is the test body itself.
     */
    @SubscribeEvent
    static void registerFunctions(RegisterEvent event) {
        for (var entry : TESTS) {
            event.register(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()), entry::function);
        }
    }

    /**
     * Links each function registered above to a test instance by building the same id from
     * entry.name(). If the two ids differ, the function key no longer resolves. All tests share
     * one environment, the "arena" structure and zero setup ticks. Only the tick limit and padding
     * vary per entry; the other positional arguments are fixed for every test.
     */
    @SubscribeEvent
    static void registerTests(RegisterGameTestsEvent event) {
        // An empty definitions array gives an environment that sets nothing up before the tests
        // run.
        var environment = event.registerEnvironment(
                PrimitiveCraft.id("r12u_depths"), new TestEnvironmentDefinition<?>[0]);
        for (var entry : TESTS) {
            var function = ResourceKey.create(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()));
            event.registerTest(PrimitiveCraft.id(entry.name()), new FunctionGameTestInstance(function,
                    new TestData<>(environment, PrimitiveCraft.id("arena"), entry.maxTicks(), 0,
                            true, Rotation.NONE, false, 1, 1, false, entry.padding())));
        }
    }

    /**
     * Only static members; the class is never instantiated.
     */
    private R12uDepthsGameTests() {}

    // ---- biomes: keep the classics out, carry the layer --------------------------

    private static EntityType<?> type(String id) {
        return BuiltInRegistries.ENTITY_TYPE.getValue(PrimitiveCraft.id(id));
    }

    /**
     * Sums the weights per entity type, so duplicate entries collapse into one key. For example,
     * two zombie entries of 95 and 5 give zombie → 100. A type missing from the category is simply
     * absent from the map.
     */
    private static Map<EntityType<?>, Integer> weights(Biome biome, MobCategory category) {
        Map<EntityType<?>, Integer> out = new HashMap<>();
        biome.getMobSettings().getMobs(category).unwrap().forEach(w ->
                out.merge(w.value().type(), w.weight(), Integer::sum));
        return out;
    }

    /**
     * Reads the Ancestral Depths biome from the running level's registries, so the check covers
     * the loaded data and not a hard-coded list.
     */
    private static void spawnList(GameTestHelper helper) {
        var depths = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME)
                .getOrThrow(ModWorld.ANCESTRAL_DEPTHS).value();
        var monsters = weights(depths, MobCategory.MONSTER);
        for (var gone : List.of(EntityType.CREEPER, EntityType.WITCH, EntityType.ZOMBIE_VILLAGER)) {
            helper.assertFalse(monsters.containsKey(gone), gone + " never spawns in the Ancestral Depths");
        }
        // A third at most stays vanilla: the layer carries itself.
        int total = monsters.values().stream().mapToInt(Integer::intValue).sum();
        // Vanilla weight is the part whose registry namespace is "minecraft". The next check stays
        // in integers: with a total of 300, a vanilla weight of 100 passes (300 ≤ 300) and 101
        // fails.
        int vanilla = monsters.entrySet().stream()
                .filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getKey()).getNamespace().equals("minecraft"))
                .mapToInt(Map.Entry::getValue).sum();
        helper.assertTrue(vanilla * 3 <= total,
                "vanilla monsters at most a third of the weight: " + vanilla + " of " + total);
        // Each of the three mod hunters needs a summed weight of at least 40. The message uses
        // get, so a missing type prints as null.
        for (String id : List.of("giant_whip_spider", "giant_vampire_bat", "megalania")) {
            helper.assertTrue(monsters.getOrDefault(type(id), 0) >= 40,
                    id + " carries the layer, weight " + monsters.get(type(id)));
        }
        // Oilbirds never spawn loose in the ambient list.
        helper.assertFalse(weights(depths, MobCategory.AMBIENT).containsKey(type("oilbird")),
                "round 13: no loose oilbirds, only their roost colonies");
        // Resident crickets stay on the thermal mats.
        helper.assertTrue(weights(depths, MobCategory.AMBIENT).getOrDefault(type("cave_cricket"), 0) > 0,
                "crickets on the mats");
        // Vanilla bats keep at most a small weight.
        helper.assertTrue(weights(depths, MobCategory.AMBIENT).getOrDefault(EntityType.BAT, 0) <= 5,
                "vanilla bats no longer fill the ambient cap");
        // The pools: salamanders and cavefish, and no cave owl.
        helper.assertTrue(weights(depths, MobCategory.AXOLOTLS).getOrDefault(type("giant_salamander"), 0) > 0,
                "salamanders in the pools");
        // Cavefish are checked under WATER_AMBIENT, while salamanders above are under AXOLOTLS;
        // each must sit in its own category to pass.
        helper.assertTrue(weights(depths, MobCategory.WATER_AMBIENT).getOrDefault(type("blind_cavefish"), 0) > 0,
                "cavefish in the pools");
        // Absence is checked under CREATURE only; an owl entry in any other category would not
        // fail this line.
        helper.assertFalse(weights(depths, MobCategory.CREATURE).containsKey(type("giant_cave_owl")),
                "the cave owl stays in layer 2 and the glacier caves");
        // Glow squid still spawn.
        helper.assertTrue(weights(depths, MobCategory.UNDERGROUND_WATER_CREATURE).getOrDefault(EntityType.GLOW_SQUID, 0) > 0,
                "glow squid (glow ink) still spawn there");
        // Reached only if no assertion above threw, because each failed assertion ends the test at
        // once.
        helper.succeed();
    }

    // ---- ground and food web ------------------------------------------------------

    private static boolean in(TagKey<EntityType<?>> tag, EntityType<?> type) {
        // Tests membership through the built-in registry holder, so it sees the tags bound to that
        // holder in the loaded data.
        return type.builtInRegistryHolder().is(tag);
    }

    private static TagKey<EntityType<?>> etag(String path) {
        return TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id(path));
    }

    /**
     * First checks that travertine carries both spawnable-on block tags. Then it builds a
     * one-block water column on a travertine bed and runs the real spawn rule, and finally checks
     * the food-web entity tags one by one.
     */
    private static void groundAndFoodWeb(GameTestHelper helper) {
        var travertine = ModWorld.TRAVERTINE.get().defaultBlockState();
        helper.assertTrue(travertine.is(TagKey.create(Registries.BLOCK,
                PrimitiveCraft.id("giant_salamanders_spawnable_on"))),
                "giant salamanders spawn over the hot pools' travertine");
        helper.assertTrue(travertine.is(TagKey.create(Registries.BLOCK,
                PrimitiveCraft.id("marsupial_lions_spawnable_on"))), "marsupial lions spawn on travertine");
        // A travertine bed under water holds the salamander's spawn rule.
        helper.setBlock(new BlockPos(4, 1, 4), travertine);
        // Two water blocks above the bed. The rule is tested at y=2, the lower water block,
        // directly over the travertine at y=1.
        helper.setBlock(new BlockPos(4, 2, 4), Blocks.WATER);
        helper.setBlock(new BlockPos(4, 3, 4), Blocks.WATER);
        var level = helper.getLevel();
        // Uses the absolute position, because the spawn rule reads the world and not test-relative
        // coordinates.
        helper.assertTrue(rules(type("giant_salamander"), level,
                helper.absolutePos(new BlockPos(4, 2, 4))),
                "the giant salamander's spawn rule passes on a travertine bed");
        // The water food web and the cave-life roles.
        helper.assertTrue(in(etag("giant_salamander_prey"), type("blind_cavefish")), "giant salamanders eat cavefish");
        helper.assertTrue(in(etag("megalania_prey"), type("giant_salamander")), "megalania take salamanders at the pools");
        helper.assertTrue(in(etag("cave_life/hunters"), type("megalania")), "megalania is a hunter for the cave-life director");
        helper.assertTrue(in(etag("cave_life/prey"), type("blind_cavefish")), "cavefish are prey");
        helper.assertTrue(in(etag("cave_life/scavengers"), type("cave_cricket")), "crickets scavenge");
        helper.succeed();
    }

    /**
     * Runs the registered spawn placement check as a NATURAL spawn. The fixed seed 1 makes any
     * random part of a rule give the same answer on every run.
     */
    private static <T extends Entity> boolean rules(EntityType<T> type, ServerLevel level, BlockPos pos) {
        return SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL,
                pos, RandomSource.create(1));
    }

    // ---- the placers run for real -------------------------------------------------

    private static void fill(GameTestHelper helper, BlockPos from, BlockPos to, BlockState state) {
        // betweenClosed reuses one mutable position while iterating, so each position is copied
        // before it is handed to setBlock.
        for (var p : BlockPos.betweenClosed(from, to)) {
            helper.setBlock(p.immutable(), state);
        }
    }

    /**
     * Looks up a configured feature by id and casts its config. This throws if the feature uses a
     * different config type. It asserts that the feature is restricted to the depths tag, then
     * returns a copy.
     */
    private static DepthsResidentsFeature.Config config(GameTestHelper helper, String name) {
        var feature = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.CONFIGURED_FEATURE)
                .getOrThrow(ResourceKey.create(Registries.CONFIGURED_FEATURE, PrimitiveCraft.id(name)))
                .value();
        var c = (DepthsResidentsFeature.Config) feature.config();
        helper.assertTrue(c.biomes().isPresent() && c.biomes().get().equals(DepthsLife.ANCESTRAL_DEPTHS),
                name + " keeps to the Ancestral Depths");
        // The test arena is not in the Ancestral Depths, so the copy drops
        // only the biome restriction and keeps the rest of the config.
        return new DepthsResidentsFeature.Config(c.habitat(), c.members(), c.radius(), c.prop(),
                c.props(), c.near(), java.util.Optional.empty(), c.carpet(), c.carpets());
    }

    /**
     * The box starts as the single block at rel and grows by r on every side. With r = 6 it is 13
     * blocks wide on each axis.
     */
    private static <T extends Mob> List<T> around(GameTestHelper helper, Class<T> cls, BlockPos rel, double r) {
        return helper.getLevel().getEntitiesOfClass(cls, new AABB(helper.absolutePos(rel)).inflate(r));
    }

    /** The resident placers at work: bats under a vault, a school in a pool, a megalania lair and crickets on a mat. */
    private static void residents(GameTestHelper helper) {
        var level = helper.getLevel();
        // One seeded random is shared by every placement below. Reordering or adding placements
        // changes what later ones draw.
        var random = RandomSource.create(12);
        var rock = Blocks.DEEPSLATE.defaultBlockState();
        var air = Blocks.AIR.defaultBlockState();
        // Builds a rock shell from x,z −6..6 and y 1..11, then hollows x,z −5..5 and y 2..10. The
        // rock at y=11 is the vault roof. A rock bank then fills z −5..−4 up to y 8.
        fill(helper, new BlockPos(-6, 1, -6), new BlockPos(6, 11, 6), rock);
        fill(helper, new BlockPos(-5, 2, -5), new BlockPos(5, 10, 5), air);
        fill(helper, new BlockPos(-5, 2, -5), new BlockPos(5, 8, -4), rock);
        // The depths get no oilbird colony feature.
        helper.assertFalse(helper.getLevel().registryAccess().lookupOrThrow(Registries.PLACED_FEATURE)
                .containsKey(PrimitiveCraft.id("r12u_depths_oilbird_colony")),
                "no oilbird colonies in the deep");
        // Vampire bats roost under the vault.
        int bats = DepthsResidentsFeature.place(level, helper.absolutePos(new BlockPos(3, 10, 3)),
                random, config(helper, "r12u_depths_bat_roost"));
        var roost = around(helper, GiantVampireBat.class, new BlockPos(3, 9, 3), 6);
        // The count must equal the bats found within 6 of (3,9,3), so every bat the placer reports
        // must land inside that box.
        helper.assertTrue(bats >= 2 && roost.size() == bats, "vampire bats hang under the vault: " + bats);
        // Every bat found must report state 0 and have persistence set.
        helper.assertTrue(roost.stream().allMatch(b -> b.getState() == 0
                && b.isPersistenceRequired()), "roosting, persistent");

        // The formed pool: travertine bed, water, rim air above - and a school in the middle.
        fill(helper, new BlockPos(10, 1, -3), new BlockPos(16, 4, 3), rock);
        fill(helper, new BlockPos(11, 2, -2), new BlockPos(15, 2, 2), ModWorld.TRAVERTINE.get().defaultBlockState());
        fill(helper, new BlockPos(11, 3, -2), new BlockPos(15, 4, 2), Blocks.WATER.defaultBlockState());
        fill(helper, new BlockPos(10, 5, -3), new BlockPos(16, 7, 3), air);
        // Placement starts at y=4, the top water layer.
        int fish = DepthsResidentsFeature.place(level, helper.absolutePos(new BlockPos(13, 4, 0)),
                random, config(helper, "r12u_depths_pool_life"));
        var school = around(helper, BlindCavefish.class, new BlockPos(13, 3, 0), 5);
        // A fish passes if it is in water or its block holds a fluid source. At least three must
        // be found within 5 of the pool's centre.
        helper.assertTrue(school.size() >= 3
                        && school.stream().allMatch(f -> f.isInWater() || level.getFluidState(f.blockPosition()).isSource()),
                "a school of cavefish in the pool: " + school.size() + " (" + fish + " residents)");

        // The megalania lair: one megalania in a room, with bone piles around it.
        fill(helper, new BlockPos(-6, 1, 10), new BlockPos(6, 1, 22), rock);
        fill(helper, new BlockPos(-6, 2, 10), new BlockPos(6, 8, 22), air);
        int lair = DepthsResidentsFeature.place(level, helper.absolutePos(new BlockPos(0, 2, 16)),
                random, config(helper, "r12u_depths_megalania_lair"));
        helper.assertValueEqual(lair, 1, "one megalania at home");
        var bones = BuiltInRegistries.BLOCK.getValue(PrimitiveCraft.id("gnawed_bones"));
        int bonePiles = 0;
        // Counts gnawed bone blocks in the two lowest air layers (y 2..3) across the whole room.
        for (var p : BlockPos.betweenClosed(new BlockPos(-6, 2, 10), new BlockPos(6, 3, 22))) {
            bonePiles += helper.getBlockState(p).is(bones) ? 1 : 0;
        }
        helper.assertTrue(bonePiles >= 3, "its kills lie round it: " + bonePiles + " bone piles");

        // No lair in a crawlway.
        fill(helper, new BlockPos(10, 1, 10), new BlockPos(16, 4, 14), rock);
        fill(helper, new BlockPos(11, 2, 12), new BlockPos(15, 3, 12), air);
        helper.assertValueEqual(DepthsResidentsFeature.place(level, helper.absolutePos(new BlockPos(13, 2, 12)),
                random, config(helper, "r12u_depths_megalania_lair")), 0, "no lair in a crawlway");

        // Crickets settle by a thermal mat.
        fill(helper, new BlockPos(10, 1, 17), new BlockPos(18, 1, 22), rock);
        fill(helper, new BlockPos(10, 2, 17), new BlockPos(18, 5, 22), air);
        helper.setBlock(new BlockPos(12, 2, 19), BuiltInRegistries.BLOCK.getValue(PrimitiveCraft.id("thermal_mat")));
        int crickets = DepthsResidentsFeature.place(level, helper.absolutePos(new BlockPos(13, 2, 20)),
                random, config(helper, "r12u_depths_mat_crickets"));
        helper.assertTrue(crickets >= 2, "crickets on the mat: " + crickets);
        // Removes the mat so no later placement in this test can find it.
        helper.setBlock(new BlockPos(12, 2, 19), air);

        // Without a warm mat there are no crickets.
        fill(helper, new BlockPos(-6, 1, -16), new BlockPos(6, 1, -10), rock);
        fill(helper, new BlockPos(-6, 2, -16), new BlockPos(6, 5, -10), air);
        helper.assertValueEqual(DepthsResidentsFeature.place(level, helper.absolutePos(new BlockPos(0, 2, -13)),
                random, config(helper, "r12u_depths_mat_crickets")), 0, "no crickets where there is no warm mat");

        // minmax joins the two one-block boxes into one box from (−8,0,−18) to (20,13,24). Every
        // mob the placers made inside it is discarded before the test succeeds.
        level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                new AABB(helper.absolutePos(new BlockPos(-8, 0, -18)))
                        .minmax(new AABB(helper.absolutePos(new BlockPos(20, 13, 24)))))
                .forEach(net.minecraft.world.entity.Entity::discard);
        // Clears every block layer built above, including the vault, pool, lair, crawlway and
        // cricket rooms, so nothing is left in the arena.
        fill(helper, new BlockPos(-6, 1, -16), new BlockPos(18, 11, 22), air);
        helper.succeed();
    }

    // ---- the roost colony takes off together -------------------------------------

    /** Three perched oilbirds and a spider nearby: every bird of the colony takes off, alarmed. */
    private static void colony(GameTestHelper helper) {
        var level = helper.getLevel();
        // A deepslate roof over the colony.
        for (var p : BlockPos.betweenClosed(new BlockPos(1, 5, 1), new BlockPos(7, 5, 7))) {
            helper.setBlock(p.immutable(), Blocks.DEEPSLATE);
        }
        List<Oilbird> birds = new ArrayList<>();
        // Three birds at x = 2, 4 and 6 along z=2. Each uses its own seed (0, 1, 2), so their
        // spawns are repeatable and independent of one another.
        for (int i = 0; i < 3; i++) {
            var m = DepthsResidentsFeature.spawn(level, ModR12uDepths.OILBIRD.get(),
                    helper.absolutePos(new BlockPos(2 + 2 * i, 1, 2)), RandomSource.create(i),
                    DepthsResidentsFeature.Where.FLOOR);
            // The pattern match checks both the type and the perched state before the cast on the
            // next line.
            helper.assertTrue(m instanceof Oilbird o && o.isPerched(), "a perched oilbird");
            birds.add((Oilbird) m);
        }
        helper.assertTrue(Oilbird.perchable(level, helper.absolutePos(new BlockPos(2, 1, 2))), "the ledge is a perch");
        // A spider with no AI, placed at the colony's edge. Its presence alone must trigger the
        // take-off.
        var spider = helper.spawnWithNoFreeWill(EntityType.SPIDER, new BlockPos(7, 1, 4));
        // succeedWhen retries this block each tick until it runs without throwing, or the 900-tick
        // limit ends the test. The cleanup below runs only once every bird has passed, because a
        // failed assertion throws before it.
        helper.succeedWhen(() -> {
            for (var bird : birds) {
                helper.assertTrue(!bird.isPerched() && bird.getAlarm() > 0, "every bird of the colony took off, alarmed");
            }
            spider.discard();
            birds.forEach(Entity::discard);
            for (var p : BlockPos.betweenClosed(new BlockPos(1, 5, 1), new BlockPos(7, 5, 7))) {
                helper.setBlock(p.immutable(), Blocks.AIR);
            }
        });
    }

    // ---- the new species match their vanilla rungs --------------------------------

    private static void rungs(GameTestHelper helper) {
        var level = helper.getLevel();
        // create may return null; both results are checked on the next line before any use.
        var bird = ModR12uDepths.OILBIRD.get().create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        var fish = ModR12uDepths.BLIND_CAVEFISH.get().create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        helper.assertTrue(bird != null && fish != null, "both exist");
        // Rung for rung: health and category match the bat and the cod.
        helper.assertValueEqual(bird.getAttributeValue(Attributes.MAX_HEALTH), 6.0, "oilbird: the bat's health");
        helper.assertValueEqual(ModR12uDepths.OILBIRD.get().getCategory(), EntityType.BAT.getCategory(),
                "oilbird: the bat's category");
        helper.assertValueEqual(fish.getAttributeValue(Attributes.MAX_HEALTH), 3.0, "cavefish: the cod's health");
        helper.assertValueEqual(ModR12uDepths.BLIND_CAVEFISH.get().getCategory(), EntityType.COD.getCategory(),
                "cavefish: the cod's category");
        // Only the hitbox width is compared with the cod's; height is not checked.
        helper.assertValueEqual(ModR12uDepths.BLIND_CAVEFISH.get().getDimensions().width(),
                EntityType.COD.getDimensions().width(), "cavefish: the cod's box");
        // The same drops and meals as the cod.
        WildsTestKit.assertSameLoot(helper, ModR12uDepths.BLIND_CAVEFISH.get(), EntityType.COD,
                Map.of(ModR12uDepths.RAW_CAVEFISH.get(), Items.COD));
        WildsTestKit.assertSameFood(helper, ModR12uDepths.RAW_CAVEFISH.get(), Items.COD);
        WildsTestKit.assertSameFood(helper, ModR12uDepths.COOKED_CAVEFISH.get(), Items.COOKED_COD);
        // The bucket, the fat as fuel and the candle recipe.
        helper.assertTrue(fish.getBucketItemStack().is(ModR12uDepths.BLIND_CAVEFISH_BUCKET.get()),
                "a bucket of cavefish");
        // Fuel is checked against the level's own fuel values for smelting; any positive burn time
        // passes.
        helper.assertTrue(new ItemStack(ModR12uDepths.OILBIRD_FAT.get())
                .getBurnTime(RecipeType.SMELTING, level.fuelValues()) > 0, "oilbird fat burns");
        helper.assertTrue(level.getServer().getRecipeManager()
                .byKey(ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id("candle_from_oilbird_fat"))).isPresent(),
                "fat and string make a candle");
        // The dark rule: natural spawns refuse open-sky pools, the spawn egg does not.
        helper.setBlock(new BlockPos(4, 1, 4), Blocks.WATER);
        var water = helper.absolutePos(new BlockPos(4, 1, 4));
        helper.assertFalse(BlindCavefish.checkSpawnRules(ModR12uDepths.BLIND_CAVEFISH.get(), level,
                EntitySpawnReason.NATURAL, water, level.getRandom()), "no cavefish under the open sky");
        helper.assertTrue(BlindCavefish.checkSpawnRules(ModR12uDepths.BLIND_CAVEFISH.get(), level,
                EntitySpawnReason.SPAWN_ITEM_USE, water, level.getRandom()), "a spawn egg always works");
        // Cavefish feel movement, not a still body.
        var spider = helper.spawnWithNoFreeWill(EntityType.SPIDER, new BlockPos(2, 1, 2));
        helper.assertFalse(BlindCavefish.feels(spider), "a still body goes unfelt");
        // Gives the still spider a speed of 0.2 along x; the same body must now be felt.
        spider.setDeltaMovement(0.2, 0.0, 0.0);
        helper.assertTrue(BlindCavefish.feels(spider), "a moving body is felt");
        spider.discard();
        // Clear the pool; a torch carries the lights tag.
        helper.setBlock(new BlockPos(4, 1, 4), Blocks.AIR);
        helper.assertTrue(new ItemStack(Items.TORCH).is(ModCaveFauna.LIGHTS),
                "a torch is a light the colony shuns");
        helper.succeed();
    }

    // ---- the food web as data: the file behaves ------------------------------------

    private static void caveLifeFile(GameTestHelper helper) {
        var level = helper.getLevel();
        // The id keeps the .json extension, because getResource takes a full resource path and not
        // a registry-style id.
        var id = PrimitiveCraft.id("cave_life/depths.json");
        var res = level.getServer().getResourceManager().getResource(id);
        helper.assertTrue(res.isPresent(), "data/primitivecraft/cave_life/depths.json is in the data pack");
        com.google.gson.JsonArray entries;
        // Try-with-resources closes the reader whether parsing succeeds or fails.
        try (var reader = res.get().openAsReader()) {
            entries = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("entries");
        } catch (Exception e) {
            // helper.fail throws, but the return keeps entries definitely assigned for the
            // compiler.
            helper.fail("depths.json does not parse: " + e); return;
        }
        helper.assertTrue(entries.size() >= 8, "a full food web: " + entries.size() + " entries");
        var places = java.util.Set.of("floor", "wall", "ceiling", "water", "lava_edge");
        var roles = java.util.Set.of("prey", "hunter", "scavenger", "ambient");
        var kinds = new java.util.HashSet<String>();
        for (var el : entries) {
            var e = el.getAsJsonObject();
            String entity = e.get("entity").getAsString();
            helper.assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(
                    net.minecraft.resources.Identifier.parse(entity)), entity + " is a registered creature");
            helper.assertValueEqual(e.get("layer").getAsString(), "ancestral_depths", entity + ": the layer");
            helper.assertTrue(e.get("weight").getAsInt() >= 1, entity + ": a weight");
            if (e.has("group")) {
                var g = e.getAsJsonArray("group");
                // group is [min, max] and must satisfy 1 ≤ min ≤ max ≤ 8. For example, [2,4]
                // passes, while [0,3], [5,3] and [1,9] each fail.
                helper.assertTrue(g.get(0).getAsInt() >= 1 && g.get(1).getAsInt() <= 8 && g.get(0).getAsInt() <= g.get(1).getAsInt(),
                        entity + ": group in 1..8");
            }
            // place, role and light are optional. An absent key passes, but a present key must
            // hold one of the listed values.
            helper.assertTrue(!e.has("place") || places.contains(e.get("place").getAsString()), entity + ": a known place");
            helper.assertTrue(!e.has("role") || roles.contains(e.get("role").getAsString()), entity + ": a known role");
            helper.assertTrue(!e.has("light") || java.util.Set.of("dark", "any").contains(e.get("light").getAsString()),
                    entity + ": a known light");
            // `near` names a block, or a block tag after a '#'.
            if (e.has("near")) {
                String near = e.get("near").getAsString();
                // For a '#' value, the tag lookup gives a present result only if that block tag is
                // bound in the registry. A plain value must be a registered block id.
                boolean ok = near.startsWith("#")
                        ? BuiltInRegistries.BLOCK.get(
                                TagKey.create(Registries.BLOCK, net.minecraft.resources.Identifier.parse(near.substring(1)))).isPresent()
                        : BuiltInRegistries.BLOCK.containsKey(net.minecraft.resources.Identifier.parse(near));
                helper.assertTrue(ok, entity + ": near " + near + " is a block or a block tag");
            }
            if (e.has("with")) for (var w : e.getAsJsonArray("with")) {
                String with = w.getAsJsonObject().get("entity").getAsString();
                helper.assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(
                        net.minecraft.resources.Identifier.parse(with)), with + " is a registered companion");
            }
            // Collects the roles used across all entries. The check below needs hunter, prey and
            // scavenger each at least once; ambient is allowed but not required.
            if (e.has("role")) {
                kinds.add(e.get("role").getAsString());
            }
        }
        helper.assertTrue(kinds.containsAll(java.util.Set.of("hunter", "prey", "scavenger")),
                "hunters, prey and scavengers: " + kinds);
        helper.succeed();
    }

    // ---- placement is biome-authored: the floor cell finds its own caves -------------

    /** Surface placement finds floor and vault cells by the biome's tag, and nothing under a tag the biome does not carry. */
    private static void layerSurface(GameTestHelper helper) {
        var level = helper.getLevel();
        // Rock at y=1 gives the floor cell at y=2, and rock at y=6 gives the vault cell at y=5;
        // both cells are found by scanning the one column at x,z 4.
        helper.setBlock(new BlockPos(4, 1, 4), Blocks.DEEPSLATE);
        helper.setBlock(new BlockPos(4, 6, 4), Blocks.DEEPSLATE); // the roof over the vault cell
        var floor = helper.absolutePos(new BlockPos(4, 2, 4));
        var vault = helper.absolutePos(new BlockPos(4, 5, 4));
        // Takes whatever tag the arena biome lists first, so the positive checks do not depend on
        // which biome the arena sits in.
        var here = level.getBiome(floor).tags().findFirst();
        helper.assertTrue(here.isPresent(), "the test biome has a tag");
        var floors = LayerSurfacePlacement
                .candidates(level, floor.getX(), floor.getZ(),
                        LayerSurfacePlacement.Surface.FLOOR, here.get(), 2);
        var vaults = LayerSurfacePlacement
                .candidates(level, floor.getX(), floor.getZ(),
                        LayerSurfacePlacement.Surface.CEILING, here.get(), 2);
        helper.assertTrue(floors.contains(floor),
                "the floor cell is found by the biome's tag: " + floors);
        helper.assertTrue(vaults.contains(vault),
                "the vault cell is found by the biome's tag: " + vaults);
        // The gate is per tag, not a blanket pass: a tag
        // the biome does not wear answers nothing, anywhere.
        helper.assertTrue(LayerSurfacePlacement
                .candidates(level, floor.getX(), floor.getZ(), LayerSurfacePlacement.Surface.FLOOR,
                        DepthsLife.ANCESTRAL_DEPTHS, 2).isEmpty(),
                "outside the Ancestral Depths nothing is found, at any height");
        // Removes the two rock blocks placed at the start.
        helper.setBlock(new BlockPos(4, 1, 4), Blocks.AIR);
        helper.setBlock(new BlockPos(4, 6, 4), Blocks.AIR);
        helper.succeed();
    }

    /** The natural-spawn trim keeps its share of attempts, answers the same for the same attempt, and leaves spawns outside the layer alone. */
    private static void naturalTrim(GameTestHelper helper) {
        // Checks only the config default, not any value currently set.
        helper.assertValueEqual(R12uDepthsConfig.NATURAL_SHARE.getDefault(), 0.25,
                "the layer keeps a quarter of its natural spawns by default");
        // A fixed seed makes the 20000 attempts the same on every run, so the tolerance check is
        // repeatable.
        var random = RandomSource.create(3);
        // Tests both extremes and the default share.
        for (double share : new double[]{0.0, 0.25, 1.0}) {
            int kept = 0;
            for (int i = 0; i < 20000; i++) {
                // Positions span x and z from −2000 to 1999 and y from −64 to 135; the two other
                // arguments are drawn fresh for each attempt.
                var p = new BlockPos(random.nextInt(4000) - 2000, random.nextInt(200) - 64,
                        random.nextInt(4000) - 2000);
                kept += DepthsNaturalTrim.keeps(p, random.nextInt(7), random.nextInt(100000), share) ? 1 : 0;
            }
            double got = kept / 20000.0;
            // With 20000 attempts and a tolerance of 0.02, share 0.25 passes only if between 4601
            // and 5399 attempts are kept.
            helper.assertTrue(Math.abs(got - share) < 0.02,
                    "share " + share + " keeps that share of the attempts, got " + got);
        }
        var p = new BlockPos(12, -40, 7);
        helper.assertValueEqual(DepthsNaturalTrim.keeps(p, 0, 777, 0.25),
                DepthsNaturalTrim.keeps(p, 0, 777, 0.25), "one attempt, one answer");
        // Through the real event: even with the share forced to 0, a natural
        // MONSTER spawn outside the layer is not cancelled.
        var level = helper.getLevel();
        // A real PotentialSpawns event for MONSTER at the arena floor, with an empty spawn list.
        var event = new net.neoforged.neoforge.event.level.LevelEvent.PotentialSpawns(level, MobCategory.MONSTER, helper.absolutePos(new BlockPos(4, 1, 4)), WeightedList.of());
        // Saves the override, which may be null, and restores it in finally. This keeps the forced
        // 0 from outliving this test even if the handler throws.
        Double before = DepthsNaturalTrim.override;
        DepthsNaturalTrim.override = 0.0;
        try {
            DepthsNaturalTrim.onPotentialSpawns(event);
        } finally {
            DepthsNaturalTrim.override = before;
        }
        // The arena is outside the layer, so a share of 0 must still leave the event uncancelled.
        helper.assertFalse(event.isCanceled(), "spawns outside the layer are never trimmed");
        helper.succeed();
    }

}
