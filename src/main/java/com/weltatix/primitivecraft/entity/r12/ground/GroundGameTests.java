/*
 * Defines and registers NeoForge game tests that check the mod's ground critters against the
 * vanilla mobs they copy, and check their burrowing, shells, tail shedding, hunting, spawn lists
 * and mob-cap handling. bootstrap adds each named test body, with two integer settings, to the
 * shared TESTS collection, and registerTests hands that filled collection to the game-test event.
 * Most tests create critters through the spawn helper, either frozen or with AI, and then either
 * assert at once and succeed or poll a condition through WildsTestKit.passWhen. Tests that leave
 * entities or items behind call WildsTestKit.clear before they succeed.
 */
package com.weltatix.primitivecraft.entity.r12.ground;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the ground critters: their rungs, burrowing, shells, tail shedding,
 * hunting, natural and top-up spawning, and the mob cap rules.
 */
public final class GroundGameTests {
    /**
     * Shared by bootstrap, which adds every test below to it, and registerTests, which registers
     * them.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r12_ground");

    public static void bootstrap() {
        // The behaviour tests that wait on AI (burrow, stoat, shrew) pass much larger first values
        // (300 to 1800) and 24 as the second value. The immediate checks pass 40 to 60 and 0.
        TESTS.add("ground_critters_sit_on_their_rungs", 40, 0, GroundGameTests::rungs);
        TESTS.add("ground_squirrel_burrows_and_comes_back_up", 300, 24, GroundGameTests::burrow);
        TESTS.add("ground_shell_and_ball_take_half_damage", 60, 0, GroundGameTests::shells);
        TESTS.add("ground_lizard_sheds_its_tail_once", 60, 0, GroundGameTests::tail);
        TESTS.add("ground_stoat_hunts_a_vole", 600, 24, GroundGameTests::stoat);
        TESTS.add("ground_shrew_eats_a_dung_beetle", 1800, 24, GroundGameTests::shrew);
        TESTS.add("ground_critters_spawn_naturally_and_data_loads", 40, 0, GroundGameTests::spawns);
        TESTS.add("ground_topup_critters_stay_out_of_the_caps", 40, 0, GroundGameTests::caps);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * Coordinates are relative to the test structure, and y is always 1. Persistence is required
     * so the critter is not despawned mid-test. With ai false the critter stands still, so it can
     * be hurt or hunted at a known spot.
     */
    private static GroundCritter spawn(GameTestHelper helper, GroundKind kind, double x, double z, boolean ai) {
        GroundCritter c = helper.spawn(
                ModR12Ground.type(kind), new Vec3(x, 1, z));
        c.setPersistenceRequired();
        c.setNoAi(!ai);
        return c;
    }

    /** Every critter matches its rung's attributes, tracking range and loot; the snail items match chicken. */
    private static void rungs(GameTestHelper helper) {
        for (GroundKind k : GroundKind.values()) {
            var type = ModR12Ground.type(k);
            // Unchecked cast of the rung's entity type so it can be compared as a living entity's
            // type.
            var rung = (EntityType<? extends LivingEntity>) k.rung.type();
            WildsTestKit.assertSameAttributes(helper, type, rung);
            // Every kind must be AMBIENT, whatever its rung's category.
            helper.assertValueEqual(type.getCategory(), MobCategory.AMBIENT,
                    k.id + ": documented swap, AMBIENT (never the creature cap)");
            helper.assertValueEqual(type.clientTrackingRange(), rung.clientTrackingRange(),
                    k.id + " tracking range vs " + rung);
            helper.assertTrue(type.isAllowedInPeaceful(), k.id + " stays in Peaceful (like its rung)");

            // Loot: same JSON as the rung's, apart from the listed item swaps.
            switch (k) {
                case MOUNTAIN_HARE, STEPPE_PIKA, GROUND_SQUIRREL ->
                        WildsTestKit.assertSameLoot(helper, type, EntityType.RABBIT, Map.of());
                case STEPPE_VOLE, COMMON_SHREW, VIVIPAROUS_LIZARD, SAND_LIZARD ->
                        WildsTestKit.assertSameLoot(helper, type, EntityType.BAT, Map.of());
                case STOAT ->
                        WildsTestKit.assertSameLoot(helper, type, EntityType.FOX, Map.of());
                case HEDGEHOG ->
                        WildsTestKit.assertSameLoot(helper, type, EntityType.ARMADILLO, Map.of());
                case COMMON_TOAD ->
                        WildsTestKit.assertSameLoot(helper, type, EntityType.FROG, Map.of());
                case DUNG_BEETLE ->
                        WildsTestKit.assertSameLoot(helper, type, EntityType.BAT, Map.of());
                case HORSFIELD_TORTOISE ->
                        WildsTestKit.assertSameLoot(helper, type, EntityType.TURTLE,
                                Map.of(Items.DRY_SHORT_GRASS, Items.SEAGRASS));
                case ROMAN_SNAIL -> {
                    // Our loot, with the snail read as chicken meat, must equal the
                    // chicken's meat pool alone.
                    JsonObject mine = WildsTestKit.lootJson(
                            helper, type, Map.of(ModR12Ground.ROMAN_SNAIL.get(), Items.CHICKEN)).getAsJsonObject().deepCopy();
                    JsonObject chicken = WildsTestKit.lootJson(helper, EntityType.CHICKEN, Map.of())
                            .getAsJsonObject().deepCopy();
                    // Keep only the chicken's last pool; pool names are ignored.
                    JsonArray pools = chicken.getAsJsonArray("pools");
                    JsonArray meat = new JsonArray();
                    // Only the final pool survives. For example, with two pools (feathers, then
                    // meat) index 1 is kept. An empty pools array would make the index -1 and
                    // throw.
                    meat.add(pools.get(pools.size() - 1)); // the meat pool
                    chicken.add("pools", meat);
                    for (JsonObject o : List.of(mine, chicken)) {
                        // Pool names are stripped from both sides before comparing, so differently
                        // named but otherwise identical pools still match.
                        o.getAsJsonArray("pools").forEach(pl -> pl.getAsJsonObject().remove("name"));
                    }
                    // Gson compares the trees structurally, so every remaining field, including
                    // array element order, must match.
                    helper.assertTrue(mine.equals(chicken),
                            "roman snail drops the chicken's meat pool:\n  ours "
                                    + mine + "\n  rung " + chicken);
                }
            }
        }
        // Food items: same food properties as the matching chicken items.
        WildsTestKit.assertSameFood(helper, ModR12Ground.ROMAN_SNAIL.get(), Items.CHICKEN);
        // The cooked snail is compared with cooked chicken, and the raw snail with raw chicken.
        WildsTestKit.assertSameFood(helper, ModR12Ground.COOKED_SNAIL.get(), Items.COOKED_CHICKEN);
        // Each of the three snail cooking recipes must be registered under the mod's namespace.
        // The lookup goes through the running server's recipe manager.
        for (String r : List.of("cooked_snail", "cooked_snail_from_smoking",
                "cooked_snail_from_campfire_cooking")) {
            helper.assertTrue(helper.getLevel().getServer().getRecipeManager()
                    .byKey(ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id(r)))
                    .isPresent(), "recipe " + r);
        }
        // Every check above runs in the same tick, so the test can succeed at once.
        helper.succeed();
    }

    /** A scared ground squirrel burrows, can't be hit or hunted there, and comes back up later. */
    private static void burrow(GameTestHelper helper) {
        GroundCritter c = spawn(helper, GroundKind.GROUND_SQUIRREL, 4.5, 4.5, true);
        // seen[0] holds the game time of the scare and seen[1] the first time the squirrel is out
        // again, with -1 meaning not yet. An array is used so the tick lambda can write to it.
        long[] seen = {-1, -1};
        helper.onEachTick(() -> {
            long now = helper.getLevel().getGameTime();
            // The scare runs once, after the squirrel has ticked a few times, and the seen[0]
            // guard stops it repeating.
            if (seen[0] < 0 && c.tickCount > 5) {
                c.scare(null);
                helper.assertTrue(c.isBurrowed(), "a frightened ground squirrel dives into its burrow");
                helper.assertFalse(c.isPickable(), "down the burrow it can't be hit");
                helper.assertFalse(c.canBeSeenAsEnemy(), "down the burrow it can't be hunted");
                float before = c.getHealth();
                // A 2-point generic hit must leave health unchanged while burrowed.
                c.hurtServer(helper.getLevel(), helper.getLevel().damageSources().generic(), 2);
                helper.assertValueEqual(c.getHealth(), before, "out of reach in its burrow");
                seen[0] = now;
            }
            // Surfacing is judged by isHidden, not isBurrowed, and only the first tick after the
            // scare that satisfies it is recorded.
            if (seen[0] >= 0 && seen[1] < 0 && !c.isHidden()) seen[1] = now;
        });
        // Needs at least 60 ticks between diving and surfacing. For example, a scare at 100 and
        // surfacing at 170 gives 70 and passes, while surfacing at 140 gives 40 and fails.
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(seen[1] > 0 && seen[1] - seen[0] >= 60,
                    "it comes back up when the coast is clear");
        });
    }

    /** Withdrawn shell critters take half damage; the hedgehog's spines hurt what bites it. */
    private static void shells(GameTestHelper helper) {
        // All three shell critters and the biter have AI off, so the damage arithmetic is not
        // disturbed by movement.
        GroundCritter tortoise = spawn(helper, GroundKind.HORSFIELD_TORTOISE, 2.5, 2.5, false);
        GroundCritter hedgehog = spawn(helper, GroundKind.HEDGEHOG, 6.5, 6.5, false);
        GroundCritter snail = spawn(helper, GroundKind.ROMAN_SNAIL, 2.5, 6.5, false);
        Silverfish biter = helper.spawn(EntityType.SILVERFISH, new Vec3(6.5, 1, 4.5));
        biter.setNoAi(true);

        // Unlike the burrowing squirrel, these hide in place: hidden, not burrowed, and still
        // pickable, so hits still land.
        for (GroundCritter c : List.of(tortoise, hedgehog, snail)) {
            c.hide(helper.getLevel());
            helper.assertTrue(c.isHidden() && !c.isBurrowed() && c.isPickable(),
                    c.kind().id + " withdraws where it stands (still hittable)");
        }
        float t0 = tortoise.getHealth();
        tortoise.hurtServer(helper.getLevel(), helper.getLevel().damageSources().generic(), 9);
        // A 9-point hit must cost exactly 4 health, which is (9 - 1) / 2.
        helper.assertValueEqual(t0 - tortoise.getHealth(), 4.0F, "in its shell: the rolled armadillo's (9 - 1) / 2");
        float h0 = hedgehog.getHealth();
        float b0 = biter.getHealth();
        // The source names the silverfish as attacker, which is what lets the spines hit back at
        // it.
        hedgehog.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().mobAttack(biter), 3);
        // A 3-point bite costs the hedgehog (3 - 1) / 2 = 1, and the silverfish must lose exactly
        // 1 as well.
        helper.assertValueEqual(h0 - hedgehog.getHealth(), 1.0F, "rolled up: (3 - 1) / 2");
        helper.assertValueEqual(b0 - biter.getHealth(), 1.0F, "the spines prick what bites the ball");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The hurt lizard sheds its tail once, and the tail is fishing bait. */
    private static void tail(GameTestHelper helper) {
        GroundCritter lizard = spawn(helper, GroundKind.VIVIPAROUS_LIZARD, 4.5, 4.5, false);
        // Raising max health to 100 ensures the two 1-point hits can never kill the lizard,
        // whatever its rung's health.
        lizard.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        lizard.setHealth(100);
        lizard.hurtServer(helper.getLevel(), helper.getLevel().damageSources().generic(), 1);
        // Clearing the hurt cooldown lets the second hit register as a fresh hurt instead of being
        // absorbed. It is this second hurt that must not shed another tail.
        lizard.invulnerableTime = 0;
        lizard.hurtServer(helper.getLevel(), helper.getLevel().damageSources().generic(), 1);
        helper.assertTrue(lizard.isTailless(), "the hurt lizard has shed its tail");
        List<ItemEntity> tails = helper.getLevel().getEntitiesOfClass(
                ItemEntity.class, lizard.getBoundingBox().inflate(3),
                i -> i.getItem().is(ModR12Ground.LIZARD_TAIL.get()));
        // Tail counts of all matching items within 3 blocks are summed, so two separate drops or
        // one stack of two would both fail.
        helper.assertValueEqual(tails.stream().mapToInt(i -> i.getItem().getCount()).sum(), 1,
                "one tail, once (it regrows in ten minutes)");
        // Bait status comes from membership in the common c:fishing_baits item tag.
        helper.assertTrue(new ItemStack(ModR12Ground.LIZARD_TAIL.get())
                        .is(TagKey.create(Registries.ITEM,
                                Identifier.fromNamespaceAndPath("c", "fishing_baits"))),
                "the tail is fishing bait");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The stoat kills the vole and then rests. */
    private static void stoat(GameTestHelper helper) {
        GroundCritter stoat = spawn(helper, GroundKind.STOAT, 2.5, 4.5, true);
        // The vole has AI off so it neither flees nor moves; only the stoat acts.
        GroundCritter vole = spawn(helper, GroundKind.STEPPE_VOLE, 5.5, 4.5, false);
        // Checked before any ticks pass, so the stoat must want the vole from its freshly spawned
        // state.
        helper.assertTrue(stoat.wantsToHunt(vole), "a hungry stoat wants the vole");
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(!vole.isAlive(), "the stoat killed the vole");
            // Both conditions must hold in the same check: the vole dead and a positive rest timer
            // on the stoat.
            helper.assertTrue(stoat.huntRest() > 0, "and rests before it hunts again");
        });
    }

    /** The shrew eats a beetle from the cluster. */
    private static void shrew(GameTestHelper helper) {
        GroundCritter shrew = spawn(helper, GroundKind.COMMON_SHREW, 2.5, 4.5, true);
        GroundCritter beetles = spawn(helper, GroundKind.DUNG_BEETLE, 5.5, 4.5, false);
        // The cluster size is captured before the shrew acts. The test passes if the count drops
        // below it or the whole cluster entity is gone.
        int start = beetles.beetleCount();
        helper.assertTrue(shrew.canEat(beetles), "a shrew eats dung beetles");
        WildsTestKit.passWhen(helper, () ->
                helper.assertTrue(!beetles.isAlive() || beetles.beetleCount() < start,
                        "the shrew ate one beetle of the cluster"));
    }

    // ---- spawning ----

    private static ResourceKey<Biome> ours(String path) {
        // Builds a biome key in the mod's own namespace.
        return ResourceKey.create(Registries.BIOME, PrimitiveCraft.id(path));
    }

    /**
     * Pairs each kind with one biome it must spawn in. FOREST appears twice, for the shrew and the
     * hedgehog.
     */
    private static void spawns(GameTestHelper helper) {
        // A biome where each critter should spawn.
        Object[][] where = {
                {Biomes.SNOWY_PLAINS, GroundKind.MOUNTAIN_HARE},
                {Biomes.MEADOW, GroundKind.STEPPE_PIKA},
                {ours("lichen_tundra"), GroundKind.GROUND_SQUIRREL},
                {Biomes.PLAINS, GroundKind.STEPPE_VOLE},
                {Biomes.FOREST, GroundKind.COMMON_SHREW},
                {Biomes.FOREST, GroundKind.HEDGEHOG},
                {Biomes.TAIGA, GroundKind.STOAT},
                {Biomes.SWAMP, GroundKind.COMMON_TOAD},
                {ours("cold_bog"), GroundKind.VIVIPAROUS_LIZARD},
                {Biomes.BADLANDS, GroundKind.SAND_LIZARD},
                {Biomes.DESERT, GroundKind.HORSFIELD_TORTOISE},
                {ours("mammoth_steppe"), GroundKind.DUNG_BEETLE},
                {Biomes.FLOWER_FOREST, GroundKind.ROMAN_SNAIL},
        };
        // Object rows need casts back to a biome key and a kind.
        for (Object[] w : where) {
            @SuppressWarnings("unchecked")
            ResourceKey<Biome> biome = (ResourceKey<Biome>) w[0];
            GroundKind k = (GroundKind) w[1];
            // Each kind must be on its biome's AMBIENT list and absent from its CREATURE list.
            helper.assertTrue(WildsTestKit.spawnsIn(helper, biome, MobCategory.AMBIENT, ModR12Ground.type(k)),
                    k.id + " spawns (ambient) in " + biome.identifier());
            helper.assertFalse(WildsTestKit.spawnsIn(helper, biome, MobCategory.CREATURE, ModR12Ground.type(k)),
                    k.id + " never takes the creature list");
        }
        // None in the cave layers.
        helper.assertFalse(WildsTestKit.spawnsIn(helper, ours("root_hollows"), MobCategory.AMBIENT,
                ModR12Ground.type(GroundKind.STEPPE_VOLE)), "no ground critters in the cave layers");

        // ground.json lists every kind on the ground tier, plus the reused mobs.
        var mine = GroundLifeData.entries().stream()
                .filter(e -> e.file().equals("primitivecraft:ground")).toList();
        for (GroundKind k : GroundKind.values()) {
            // Every kind must appear with the "ground" tier. The reused mobs below are matched by
            // id alone, in any tier.
            helper.assertTrue(mine.stream().anyMatch(e -> e.entity().equals(PrimitiveCraft.id(k.id))
                            && e.tier().equals("ground")),
                    "ground.json lists " + k.id);
        }
        for (String reused : List.of("primitivecraft:lemming", "primitivecraft:snow_grouse",
                "minecraft:rabbit", "minecraft:frog")) {
            helper.assertTrue(mine.stream().anyMatch(e -> e.entity().toString().equals(reused)),
                    "ground.json lists the reused " + reused);
        }
        // The skipped list must hold no entry starting with the ground file's id. The whole list
        // is printed on failure.
        helper.assertTrue(GroundLifeData.skipped().stream()
                        .noneMatch(s -> s.startsWith("primitivecraft:ground")),
                "no bad entry in ground.json: " + GroundLifeData.skipped());
        // Tag membership of the entity types.
        for (GroundKind k : GroundKind.values()) {
            // Every kind must be in the GROUND_LIFE entity tag.
            helper.assertTrue(ModR12Ground.type(k).builtInRegistryHolder()
                            .is(GroundCritter.GROUND_LIFE),
                    k.id + " is in #ground_critters (the top-up count)");
        }
        helper.assertTrue(ModR12Ground.type(GroundKind.STOAT).builtInRegistryHolder()
                        .is(GroundCritter.PREDATORS), "the stoat is a hunter of critters");
        helper.assertTrue(ModR12Ground.type(GroundKind.STEPPE_VOLE).builtInRegistryHolder()
                        .is(GroundCritter.PREY), "voles are its prey");
        helper.succeed();
    }

    /** A natural critter counts toward the ambient cap; a top-up critter stays outside every vanilla cap. */
    private static void caps(GameTestHelper helper) {
        // Two steppe voles differ only in spawn reason: NATURAL for a normal spawn, EVENT for a
        // top-up spawn.
        ServerLevel level = helper.getLevel();
        GroundCritter natural = ModR12Ground.type(GroundKind.STEPPE_VOLE)
                .create(level, EntitySpawnReason.NATURAL);
        GroundCritter topUp = ModR12Ground.type(GroundKind.STEPPE_VOLE)
                .create(level, EntitySpawnReason.EVENT);
        // If creation fails the assertion throws here, before either entity is dereferenced.
        helper.assertTrue(natural != null && topUp != null, "created");
        // Place both, then finalize their spawns.
        natural.snapTo(helper.absoluteVec(new Vec3(2.5, 1, 2.5)));
        topUp.snapTo(helper.absoluteVec(new Vec3(6.5, 1, 6.5)));
        natural.finalizeSpawn(level, level.getCurrentDifficultyAt(natural.blockPosition()),
                EntitySpawnReason.NATURAL, null);
        topUp.finalizeSpawn(level, level.getCurrentDifficultyAt(topUp.blockPosition()),
                EntitySpawnReason.EVENT, null);
        // The top-up vole is marked managed only after its spawn is finalized.
        topUp.markManaged();
        // removeWhenFarAway takes a squared distance, so 10000 stands for 100 blocks away.
        helper.assertTrue(natural.isWild() && natural.removeWhenFarAway(10000)
                        && !natural.requiresCustomPersistence(),
                "a natural critter counts toward the ambient cap and despawns like a bat");
        helper.assertTrue(topUp.isManaged() && topUp.requiresCustomPersistence()
                        && !topUp.removeWhenFarAway(10000),
                "a top-up critter is left out of every vanilla mob cap (it removes itself "
                        + "when nobody is near)");
        // Both voles are added to the level only after the flag checks, so the area count below
        // can see them.
        level.addFreshEntity(natural);
        level.addFreshEntity(topUp);
        // The area count must include both.
        int n = GroundSpawner.count(level, helper.absoluteVec(new Vec3(4.5, 1, 4.5)));
        // The check is at least 2, not exactly 2, because other ground life near the centre also
        // counts.
        helper.assertTrue(n >= 2, "both count as ground life for the top-up target (" + n + ")");
        // The call is given the count n just measured and a 0.0F argument, and it must report zero
        // critters added.
        helper.assertValueEqual(GroundSpawner.topUp(level,
                        helper.absoluteVec(new Vec3(4.5, 1, 4.5)),
                        0.0F, n, level.getRandom()), 0, "nothing is added once the target is met");
        // A far-off spot whose chunks aren't loaded is never sampled.
        helper.assertFalse(GroundSpawner.areaLoaded(level,
                        helper.absolutePos(new BlockPos(4, 1, 4)).offset(400000, 0, 400000),
                        10), "the spawner never reads a spot whose chunks aren't loaded (it would generate them)");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Only static test methods; no instances.
     */
    private GroundGameTests() {
    }

    private static boolean alive(Mob m) {
        return m.isAlive();
    }
}
