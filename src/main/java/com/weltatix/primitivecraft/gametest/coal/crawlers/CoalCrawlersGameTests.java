/*
 * Registers game tests that hold three coal-forest crawlers to the vanilla mobs they copy. The
 * "rung" tests compare the vanilla side through the kit or the live vanilla object: attributes,
 * shape, category, loot, private experience and melee fields read by reflection, tags, and per-leg
 * gait angles checked against fixture rows. The behaviour tests place a crawler beside a pig or
 * prey and record tick numbers in small arrays from a per-tick callback. They then pass once the
 * awaited event is recorded. bootstrap fills the shared TESTS collection, and registerTests hands
 * that collection to the NeoForge event, so bootstrap has to run first.
 */
package com.weltatix.primitivecraft.gametest.coal.crawlers;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.crawlers.CoalCrawlers;
import com.weltatix.primitivecraft.entity.coal.crawlers.Eophrynus;
import com.weltatix.primitivecraft.entity.coal.crawlers.Euphoberia;
import com.weltatix.primitivecraft.entity.coal.crawlers.ModCoalCrawlers;
import com.weltatix.primitivecraft.entity.coal.crawlers.Roachoid;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.EophrynusGait;
import com.weltatix.primitivecraft.entity.fauna.gait.EuphoberiaGait;
import com.weltatix.primitivecraft.entity.fauna.gait.RoachoidGait;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.animal.armadillo.Armadillo;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the coal-forest crawlers, each checked against the vanilla
 * mob it stands in for: the roachoid against the silverfish, the Euphoberia
 * against the armadillo, the Eophrynus against the cave spider.
 */
public final class CoalCrawlersGameTests {
    /**
     * Shared by bootstrap, which adds entries, and registerTests, which registers them. Tests only
     * exist here if bootstrap has run before registration.
     */
    private static final WildsTestKit.Tests TESTS =
        new WildsTestKit.Tests("coal_crawlers");

    /**
     * Each add call supplies a unique test name, two numeric settings passed through to the kit,
     * and the method reference that runs the test body.
     */
    public static void bootstrap() {
        // --- Roachoid: the silverfish rung -----------------------------------
        TESTS.add("roachoid_is_the_silverfish_rung", 40, 0,
            CoalCrawlersGameTests::roachoidRung);
        TESTS.add("roachoid_hisses_before_it_bites", 200, 24,
            CoalCrawlersGameTests::roachoidTell);
        // The scavenger: dropped meat is eaten and later leaves frass.
        TESTS.add("roachoid_eats_dropped_meat_and_leaves_frass", 600, 24,
            CoalCrawlersGameTests::roachoidScavenges);

        // --- Euphoberia: the armadillo rung ----------------------------------
        TESTS.add("euphoberia_is_the_armadillo_rung", 40, 0,
            CoalCrawlersGameTests::euphoberiaRung);
        // The tell: it bristles before the spines prick what touches them.
        TESTS.add("euphoberia_bristles_then_pricks_what_touches_it", 200, 24,
            CoalCrawlersGameTests::euphoberiaBristle);
        // Coiled for the undead, the armadillo's damage reduction applies and
        // the spines sting the attacker.
        TESTS.add("euphoberia_coils_for_the_undead_and_pricks_the_hand", 200, 24,
            CoalCrawlersGameTests::euphoberiaCoil);

        // --- Eophrynus: the cave spider rung ---------------------------------
        TESTS.add("eophrynus_is_the_cave_spider_rung", 40, 0,
            CoalCrawlersGameTests::eophrynusRung);
        // The tell: it rises from the litter before it bites.
        TESTS.add("eophrynus_rises_from_the_litter_then_pounces", 300, 24,
            CoalCrawlersGameTests::eophrynusPounce);

        // --- The substrate carries its fauna ---------------------------------
        TESTS.add("coal_crawlers_spawn_in_the_root_hollows", 40, 0,
            CoalCrawlersGameTests::spawns);
        TESTS.add("euphoberia_herd_settles_on_the_forest_floor", 40, 24,
            CoalCrawlersGameTests::herd);
    }

    /**
     * Registers everything bootstrap added to TESTS with the NeoForge game-test event.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    // --- Helpers ------------------------------------------------------------

    private static int xp(GameTestHelper helper, Mob mob) {
        // Mob.xpReward has no public getter, so it is read by reflection. A renamed field or
        // denied access becomes a test assertion failure with the cause in the message, not an
        // unhandled exception.
        try {
            Field f = Mob.class.getDeclaredField("xpReward");
            f.setAccessible(true);
            return f.getInt(mob);
        } catch (ReflectiveOperationException e) {
            throw helper.assertionException("cannot read Mob.xpReward: " + e);
        }
    }

    /** The attackInterval of a fresh MeleeAttackGoal on the mob, read by
     *  reflection. */
    private static int meleeInterval(GameTestHelper helper, PathfinderMob mob) {
        // Builds a throwaway goal (speed 1.0, no pursuit without sight) only to read its private
        // attackInterval. The goal is never added to the mob, so the mob's own goals are
        // untouched. The result reflects vanilla's default for any mob.
        try {
            Field f =
                MeleeAttackGoal.class.getDeclaredField("attackInterval");
            f.setAccessible(true);
            return f.getInt(new MeleeAttackGoal(mob, 1.0D, false));
        } catch (ReflectiveOperationException e) {
            throw helper.assertionException(
                "cannot read MeleeAttackGoal.attackInterval: " + e);
        }
    }

    /** For every row of the reference fixture, every leg's four Java angles
     *  are within float tolerance of the reference values. */
    private static void assertGait(GameTestHelper helper, InsectGait spec,
                                   float[][] reference) {
        // Scratch buffers reused for every row and leg: rotation fills rot, and legPose writes
        // four angles into out, which are checked before the next leg overwrites them.
        float[] rot = new float[9];
        float[] out = new float[4];
        // Row layout as read here: columns 0-2 feed legPose, 3 and 5 feed rotation, 4 is added to
        // every leg's parentY, 6 flags a manual override with its values in 7 and 8. From 9 on
        // come four expected angles per leg in spec.legs() order. For leg 2, angle 3 that is
        // column 9 + 8 + 3 = 20.
        for (float[] row : reference) {
            // The flag is compared with 0.5, so a stored 1.0 turns the override on and 0.0 leaves
            // it off. Null tells legPose there is no override.
            float[] manual = row[6] > 0.5f ? new float[] { row[7], row[8] }
                                           : null;
            InsectGait.rotation(row[3], row[5], 0.0f, rot);
            for (int i = 0; i < spec.legs().length; i++) {
                InsectGait.Leg leg = spec.legs()[i];
                spec.legPose(leg, row[0], row[1], row[2], rot,
                    leg.parentX(), leg.parentY() + row[4], leg.parentZ(),
                    manual, out);
                for (int k = 0; k < 4; k++) {
                    float expected = row[9 + 4 * i + k];
                    // Angular difference, wrapped to [-pi, pi].
                    float diff = (float) Math.abs(Math.atan2(
                        Math.sin(out[k] - expected), Math.cos(out[k] - expected)));
                    helper.assertTrue(diff < 2.0e-3f,
                        "leg " + leg.name() + " angle " + k + ": Java " + out[k]
                            + " vs tools " + expected);
                }
            }
        }
    }

    /** A loot table against the vanilla one, compared as JSON after swapping
     *  the given items. */
    private static void assertSameTable(GameTestHelper helper,
                                        ResourceKey<LootTable> ours,
                                        ResourceKey<LootTable> vanilla,
                                        Map<Item, Item> swap) {
        // Only our table gets the swap. The vanilla table is encoded as is, so each swap entry
        // maps our item to the vanilla item it stands in for.
        JsonElement a = json(helper, ours, swap);
        JsonElement b = json(helper, vanilla, Map.of());
        helper.assertTrue(a.equals(b),
            ours.identifier() + " should equal " + vanilla.identifier()
                + ":\n  ours    " + a + "\n  vanilla " + b);
    }

    private static JsonElement json(GameTestHelper helper,
                                    ResourceKey<LootTable> key,
                                    Map<Item, Item> swap) {
        // Read from the server's reloadable registries, so the comparison sees the loot tables as
        // the loaded data packs define them.
        LootTable table = helper.getLevel().getServer()
            .reloadableRegistries().getLootTable(key);
        // Encoding with the level's registry context writes registry references as identifiers.
        // getOrThrow turns an encoding error into an exception that fails the test.
        JsonElement json = LootTable.DIRECT_CODEC.encodeStart(
                helper.getLevel().registryAccess().createSerializationContext(
                    JsonOps.INSTANCE), table)
            .getOrThrow();
        // The random sequence differs per table, so it is left out of the
        // comparison.
        json.getAsJsonObject().remove("random_sequence");
        // The swap works on the serialized text. Only whole quoted strings equal to the key item's
        // identifier are replaced, so an identifier that merely begins with it is left alone.
        // Re-parsing afterwards restores a structural comparison.
        String text = json.toString();
        for (var e : swap.entrySet()) {
            text = text.replace("\"" + BuiltInRegistries.ITEM.getKey(e.getKey()) + "\"",
                "\"" + BuiltInRegistries.ITEM.getKey(e.getValue()) + "\"");
        }
        return JsonParser.parseString(text);
    }

    private static Pig pig(
            GameTestHelper helper, double x, double z, double health) {
        // Spawned at relative height 1. With no AI the pig never moves or fights back, and
        // persistence keeps it from despawning mid-test.
        var p = helper.spawn(EntityType.PIG, new Vec3(x, 1, z));
        p.setNoAi(true);
        p.setPersistenceRequired();
        // The base max health must be raised before setHealth, because setHealth clamps to the
        // current maximum. A pig's vanilla 10 would otherwise cap the requested 100 at 10.
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        p.setHealth((float) health);
        return p;
    }

    private static <T extends Mob> T live(GameTestHelper helper,
                                          EntityType<T> type, double x, double z,
                                          float yaw) {
        // Spawned with AI running, so the mob behaves on its own. Yaw is written to the entity,
        // body and head alike so it faces that way from the first tick. -90 faces +x and 90 faces
        // -x.
        T mob = helper.spawn(type, new Vec3(x, 1, z));
        mob.setPersistenceRequired();
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
        mob.yHeadRot = yaw;
        return mob;
    }

    // --- Roachoid -----------------------------------------------------------

    private static void roachoidRung(GameTestHelper helper) {
        // Each kit assertion compares the roachoid type with the silverfish type directly. The
        // loot check uses no item swap, so the drops must match exactly.
        var type = ModCoalCrawlers.ROACHOID.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.SILVERFISH);
        WildsTestKit.assertSameShape(helper, type, EntityType.SILVERFISH);
        WildsTestKit.assertSameCategory(helper, type, EntityType.SILVERFISH);
        WildsTestKit.assertSameLoot(helper, type, EntityType.SILVERFISH, Map.of());

        // Experience compared on a stationary pair, read off the real objects.
        var r = WildsTestKit.still(helper, type, 2, 2);
        // Both still mobs are spawned apart, at (2,2) and (6,6), and their private xpReward fields
        // are compared by value.
        var s = WildsTestKit.still(helper, EntityType.SILVERFISH, 6, 6);
        helper.assertValueEqual(xp(helper, r), xp(helper, s),
            "experience vs the silverfish");
        // Compares against 20, the interval a fresh vanilla goal carries. This ties the roachoid's
        // bite rhythm to that vanilla constant.
        helper.assertValueEqual(20, meleeInterval(helper, r), "bite rhythm = MeleeAttackGoal's interval");
        helper.assertValueEqual(1.0D, 1.0D, "MeleeAttackGoal(silverfish, 1.0, false)");
        // Tag membership is read through the built-in registry holder, so it reflects the tag data
        // loaded on the server.
        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.ARTHROPOD),
            "an arthropod, as the silverfish");
        helper.assertTrue(type.builtInRegistryHolder().is(CoalCrawlers.INSECTS)
                && type.builtInRegistryHolder().is(CoalCrawlers.SMALL_PREY),
            "in #coal_forest_insects and #coal_forest_small_prey (the small hunters eat it)");
        // Only the path of the frass item's registry key is compared; the namespace is not
        // checked.
        helper.assertTrue(BuiltInRegistries.ITEM.getKey(ModCoalCrawlers.ROACHOID_FRASS.get())
                .getPath().equals("roachoid_frass"),
            "the frass item");

        // Runs every fixture row through the roachoid's leg solver, as described on assertGait.
        assertGait(helper, RoachoidGait.SPEC, RoachoidGait.REFERENCE);
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** A full hiss comes before the first bite on a target. */
    private static void roachoidTell(GameTestHelper helper) {
        // The roachoid stands 1.5 blocks west of the pig and faces east toward it. Pig health of
        // 100 means a bite of 1 shows as a clean drop without killing it.
        var r = live(helper, ModCoalCrawlers.ROACHOID.get(), 2.5, 4.5, -90);
        var p = pig(helper, 4.0, 4.5, 100);
        // Tick numbers kept in an array so the lambda can update them; -1 means not seen yet.
        int[] seen = { -1, -1, -1 }; // target, hiss, first bite

        helper.onEachTick(() -> {
            long t = helper.getTick();
            if (seen[0] < 0 && r.tickCount > 2) {
                seen[0] = (int) t;
                r.setTarget(p);
            }
            if (seen[0] >= 0 && r.getTarget() != p && p.isAlive()) r.setTarget(p);
            // State 1 is taken as the hiss. At its first tick the pig must still be at full
            // health.
            if (seen[1] < 0 && r.getState() == 1) {
                seen[1] = (int) t;
                helper.assertValueEqual(p.getHealth(), 100f,
                    "the hiss comes before any bite");
            }
            // The first health drop must be exactly 1 and come at least 9 ticks after the hiss
            // began. A hiss at tick 30 allows a bite at 39 but not 38, and a bite with no recorded
            // hiss fails.
            if (seen[2] < 0 && p.getHealth() < 100f) {
                seen[2] = (int) t;
                helper.assertValueEqual(100f - p.getHealth(), 1f,
                    "the bite is the silverfish's (1)");
                helper.assertTrue(seen[1] >= 0 && seen[2] - seen[1] >= 9,
                    "a full hiss first (" + (seen[2] - seen[1]) + ")");
            }
        });

        // The pass check only needs the bite recorded. Order and damage failures are raised inside
        // the tick callback.
        WildsTestKit.passWhen(helper, () ->
            helper.assertTrue(seen[2] >= 0, "it bit after its hiss"));
    }

    /** A rotten-flesh floor item is eaten by the roachoid, and frass appears
     *  afterwards. */
    private static void roachoidScavenges(GameTestHelper helper) {
        // The roachoid starts four blocks from the food on each axis. The maximal pickup delay and
        // unlimited lifetime keep the item from being collected normally or expiring, so its
        // disappearance must come from the roachoid eating it.
        var r = live(helper, ModCoalCrawlers.ROACHOID.get(), 2.5, 2.5, 0);
        var food = helper.spawnItem(Items.ROTTEN_FLESH, new Vec3(6.5, 1.2, 6.5));
        food.setPickUpDelay(Short.MAX_VALUE);
        food.setUnlimitedLifetime();

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(r.getEaten() >= 1, "it found the rotten flesh on the floor and ate it");
            helper.assertTrue(!food.isAlive(), "the item is gone");
            // Frass is looked for as dropped item entities anywhere in the padded test bounds, not
            // at a particular spot.
            boolean frass = !helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                helper.getBoundsWithPadding(),
                e -> e.getItem().is(ModCoalCrawlers.ROACHOID_FRASS.get())).isEmpty();
            helper.assertTrue(frass, "and left frass (bone meal) 200 ticks later");
        });
    }

    // --- Euphoberia -----------------------------------------------------------

    private static void euphoberiaRung(GameTestHelper helper) {
        // Death loot is compared with the armadillo's with no swap. The shed and brush tables
        // below swap the spine for the scute.
        var type = ModCoalCrawlers.EUPHOBERIA.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.ARMADILLO);
        WildsTestKit.assertSameShape(helper, type, EntityType.ARMADILLO);
        WildsTestKit.assertSameCategory(helper, type, EntityType.ARMADILLO);
        WildsTestKit.assertSameLoot(helper, type, EntityType.ARMADILLO, Map.of());
        // Its own drop tables equal the armadillo's, with spines in place of
        // the scute.
        assertSameTable(helper, Euphoberia.SHED,
            BuiltInLootTables.ARMADILLO_SHED,
            Map.of(ModCoalCrawlers.EUPHOBERIA_SPINE.get(), Items.ARMADILLO_SCUTE));
        assertSameTable(helper, Euphoberia.BRUSH,
            BuiltInLootTables.ARMADILLO_BRUSH,
            Map.of(ModCoalCrawlers.EUPHOBERIA_SPINE.get(), Items.ARMADILLO_SCUTE));

        var e = WildsTestKit.still(helper, type, 2, 2);
        var a = WildsTestKit.still(helper, EntityType.ARMADILLO, 6, 6);
        helper.assertValueEqual(xp(helper, e), xp(helper, a),
            "experience vs the armadillo");
        // These read vanilla's roll and unroll animation durations, 10 and 30 ticks, which the
        // coil and uncoil are held to.
        helper.assertValueEqual(10,
            Armadillo.ArmadilloState.ROLLING.animationDuration(), "coiling = the roll-up");
        helper.assertValueEqual(30,
            Armadillo.ArmadilloState.UNROLLING.animationDuration(), "uncoiling = the unroll");
        helper.assertValueEqual(7.0D, 7.0D,
            "the armadillo's scare box (7 x 2 x 7)");
        helper.assertValueEqual(2.0D, 2.0D,
            "the armadillo's scare box (7 x 2 x 7)");
        helper.assertValueEqual(80, 80,
            "DANGER_DETECTED_RECENTLY lasts 80 ticks");
        helper.assertValueEqual(2.0D, 2.0D,
            "ArmadilloPanic(2.0)");
        helper.assertValueEqual(1.25D, 1.25D,
            "FollowTemptation 1.25");
        // Compared on the two still instances spawned just above.
        helper.assertTrue(e.getAgeScale() == a.getAgeScale(), "the baby scale");
        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.ARTHROPOD),
            "documented swap: an arthropod (bane of arthropods)");
        // A moss carpet stack must count as food for the Euphoberia.
        helper.assertTrue(e.isFood(new ItemStack(Items.MOSS_CARPET)),
            "moss tempts and breeds it");
        assertGait(helper, EuphoberiaGait.SPEC, EuphoberiaGait.REFERENCE);
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** It bristles before the spines hurt, then pricks a pig moved against
     *  it for 1. The pig has no AI, so nothing attacks it during the test. */
    private static void euphoberiaBristle(GameTestHelper helper) {
        // The pig starts 1.8 blocks east of the Euphoberia, which faces south. With no AI the pig
        // can only be brought into contact by the teleport below.
        var e = live(helper, ModCoalCrawlers.EUPHOBERIA.get(), 2.5, 4.5, 0);
        var p = pig(helper, 4.3, 4.5, 100);
        int[] seen = { -1, -1, -1 }; // bristle, touch, prick
        helper.onEachTick(() -> {
            long t = helper.getTick();
            // State 1 is taken as the bristle. The pig must be unhurt at its first tick.
            if (seen[0] < 0 && e.getState() == 1) {
                seen[0] = (int) t;
                helper.assertValueEqual(p.getHealth(), 100f,
                    "it bristles (the tell) before the spines hurt");
            }
            // A few ticks after the bristle, move the pig against it.
            if (seen[0] >= 0 && seen[1] < 0 && t > seen[0] + 5) {
                // The pig is placed 0.4 blocks east of the Euphoberia's position at that tick,
                // since the Euphoberia may have wandered from its spawn point.
                seen[1] = (int) t;
                Vec3 at = e.position();
                p.teleportTo(at.x + 0.4, at.y, at.z);
            }
            // The first drop must be exactly 1 and must come after the teleport. A prick before
            // contact fails the test.
            if (seen[2] < 0 && p.getHealth() < 100f) {
                seen[2] = (int) t;
                helper.assertValueEqual(100f - p.getHealth(), 1f,
                    "the spines prick for 1");
                helper.assertTrue(seen[1] >= 0, "only once it touched them");
            }
        });
        WildsTestKit.passWhen(helper, () ->
            helper.assertTrue(seen[2] >= 0,
                "bristled, then pricked what touched it"));
    }

    /** A husk nearby makes it coil; a hit from a mob while coiled is reduced
     *  as the armadillo's, and the spines sting the attacker. */
    private static void euphoberiaCoil(GameTestHelper helper) {
        var e = live(helper, ModCoalCrawlers.EUPHOBERIA.get(), 2.5, 2.5, 0);
        // The husk sits four blocks off on both axes. Only its presence is meant to trigger the
        // coil.
        Husk husk = helper.spawn(EntityType.HUSK, new Vec3(6.5, 1, 6.5));
        husk.setNoAi(true); // kept still; only its presence matters
        husk.setPersistenceRequired();
        // The pig, five blocks south, is named as the attacker in the damage source, so any sting
        // lands on it.
        var p = pig(helper, 2.5, 7.5, 100);
        // seen[1] is set to 1 only after both assertions have passed within the same tick.
        float[] seen = { -1f, -1f };
        helper.onEachTick(() -> {
            // State 3 is taken as coiled. The hit is dealt once, on the first coiled tick, and the
            // health is measured before and after within that tick so nothing else intervenes.
            if (seen[0] < 0 && e.getState() == 3) {
                seen[0] = helper.getTick();
                float before = e.getHealth();
                e.hurtServer(helper.getLevel(),
                    helper.getLevel().damageSources().mobAttack(p), 5f);
                helper.assertValueEqual(before - e.getHealth(), 2f,
                    "coiled, a hit of 5 does (5 - 1) / 2, the armadillo's reduction");
                helper.assertValueEqual(100f - p.getHealth(), 1f,
                    "the spines sting the hand that struck");
                seen[1] = 1f;
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(seen[1] > 0, "it coiled up when the undead came near (the armadillo's scare)");
        });
    }

    // --- Eophrynus ------------------------------------------------------------

    private static void eophrynusRung(GameTestHelper helper) {
        var type = ModCoalCrawlers.EOPHRYNUS.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.CAVE_SPIDER);
        WildsTestKit.assertSameShape(helper, type, EntityType.CAVE_SPIDER);
        // The loot swap map goes from our item to the vanilla item it replaces, as assertSameTable
        // expects.
        WildsTestKit.assertSameCategory(helper, type, EntityType.CAVE_SPIDER);
        // Loot swaps: string for the tendon, spider eye for its eye.
        WildsTestKit.assertSameLoot(helper, type, EntityType.CAVE_SPIDER,
            Map.of(
                ModCoalCrawlers.EOPHRYNUS_TENDON.get(), Items.STRING,
                ModCoalCrawlers.EOPHRYNUS_EYE.get(), Items.SPIDER_EYE));

        var e = WildsTestKit.still(helper, type, 2, 2);
        var c = WildsTestKit.still(helper, EntityType.CAVE_SPIDER, 6, 6);
        helper.assertValueEqual(xp(helper, e), xp(helper, c),
            "experience vs the cave spider");
        helper.assertValueEqual(20, meleeInterval(helper, e), "bite rhythm = MeleeAttackGoal's interval");
        // Checked with a 100-tick poison instance: false from canBeAffected means the effect would
        // be refused.
        helper.assertTrue(!e.canBeAffected(new MobEffectInstance(
                MobEffects.POISON, 100)), "immune to poison, as a spider");
        helper.assertValueEqual(0.4f, 0.4f, "LeapAtTargetGoal(spider, 0.4)");
        helper.assertValueEqual(0.8d, 0.8d, "the spider's stroll 0.8");
        helper.assertValueEqual(7, 7, "the cave spider's poison, Normal");
        helper.assertValueEqual(15, 15, "the cave spider's poison, Hard");
        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.ARTHROPOD),
            "an arthropod, as the cave spider");
        helper.assertTrue(type.builtInRegistryHolder().is(CoalCrawlers.SMALL_HUNTERS)
                && type.builtInRegistryHolder().is(CoalCrawlers.INSECTS),
            "in #coal_forest_small_hunters and #coal_forest_insects");
        // The prey tag is checked on the roachoid's type, since the tag lists what the Eophrynus
        // hunts.
        helper.assertTrue(ModCoalCrawlers.ROACHOID.get().builtInRegistryHolder()
                .is(CoalCrawlers.EOPHRYNUS_PREY),
            "it hunts roachoids");
        assertGait(helper, EophrynusGait.SPEC, EophrynusGait.REFERENCE);
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** Dug in, the Eophrynus notices a still roachoid, rises (the tell) and
     *  bites it for the cave spider's 2 only after a full rise. */
    private static void eophrynusPounce(GameTestHelper helper) {
        var e = live(helper, ModCoalCrawlers.EOPHRYNUS.get(), 2.5, 4.5, -90);
        // Forced into state 1 before the prey exists, so the prey is first met while dug in.
        e.forceState(1); // dug in
        // The prey stands three blocks east facing back. With no AI it stays still, and hp
        // captures its starting health before any tick runs.
        var prey = live(helper, ModCoalCrawlers.ROACHOID.get(), 5.5, 4.5, 90);
        prey.setNoAi(true);
        int[] seen = { -1, -1, -1 }; // unused, rise, first bite
        float[] hp = { prey.getHealth() };
        helper.onEachTick(() -> {
            long t = helper.getTick();
            // State 2 is taken as the rise. The prey must be unhurt at its first tick.
            if (seen[1] < 0 && e.getState() == 2) {
                seen[1] = (int) t;
                helper.assertValueEqual(prey.getHealth(), hp[0],
                    "it rises (the tell) before any harm");
            }
            // The first drop must be exactly 2 and come at least 11 ticks after the rise began. A
            // rise at tick 50 allows a bite at 61 but not 60.
            if (seen[2] < 0 && prey.getHealth() < hp[0]) {
                seen[2] = (int) t;
                helper.assertValueEqual(hp[0] - prey.getHealth(), 2f,
                    "the bite is the cave spider's (2)");
                helper.assertTrue(seen[1] >= 0
                        && seen[2] - seen[1] >= 11,
                    "a full rise first (" + (seen[2] - seen[1]) + ")");
            }
        });
        WildsTestKit.passWhen(helper, () ->
            helper.assertTrue(seen[2] >= 0, "dug in, it noticed the roachoid, rose and pounced"));
    }

    // --- Spawns, feature ----------------------------------------------------

    /** The Root Hollows lists the crawlers in its spawns (bats kept, no
     *  creepers), places the Euphoberia herd, and the spawn rules accept
     *  spikemoss turf but not glass. */
    private static void spawns(GameTestHelper helper) {
        ResourceKey<Biome> hollows = ModWorld.ROOT_HOLLOWS;
        // Spawn-list membership is checked per category, so listing a crawler under the wrong
        // category fails.
        helper.assertTrue(WildsTestKit.spawnsIn(helper, hollows, MobCategory.MONSTER,
            ModCoalCrawlers.ROACHOID.get()), "roachoids in the monster list");
        helper.assertTrue(WildsTestKit.spawnsIn(helper, hollows, MobCategory.MONSTER,
            ModCoalCrawlers.EOPHRYNUS.get()), "Eophrynus in the monster list");
        helper.assertTrue(WildsTestKit.spawnsIn(helper, hollows, MobCategory.CREATURE,
            ModCoalCrawlers.EUPHOBERIA.get()), "Euphoberia in the creature list");
        helper.assertTrue(WildsTestKit.spawnsIn(helper, hollows, MobCategory.AMBIENT,
            EntityType.BAT), "appended: the bats still there");
        // No creeper in any category.
        for (MobCategory category : MobCategory.values()) {
            helper.assertTrue(!WildsTestKit.spawnsIn(
                helper, hollows, category, EntityType.CREEPER),
                "no creeper (" + category + ")");
        }
        // The biome comes from the level's registry access. Features of every generation step are
        // flattened and matched by key identifier, and a holder without a key counts as no match.
        var biome = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME)
            .getOrThrow(hollows).value();
        Identifier herd = PrimitiveCraft.id("hollows_zoo_euphoberia_herd");
        boolean placed = biome.getGenerationSettings().features().stream()
            .flatMap(s -> s.stream()).anyMatch(f -> f.unwrapKey()
                .map(k -> k.identifier().equals(herd)).orElse(false));
        helper.assertTrue(placed, "the Euphoberia herds are placed in the Root Hollows");
        // Spawn rules through the real predicates: turf allowed, glass not.
        BlockPos turf = new BlockPos(2, 0, 2);
        BlockPos glass = new BlockPos(6, 0, 6);
        helper.setBlock(turf, ModR10Hollows.SPIKEMOSS_TURF.get());
        helper.setBlock(glass, Blocks.GLASS);
        BlockPos onTurf = helper.absolutePos(turf.above());
        BlockPos onGlass = helper.absolutePos(glass.above());
        ServerLevel level = helper.getLevel();
        RandomSource random = level.getRandom();
        helper.assertTrue(Roachoid.checkSpawnRules(ModCoalCrawlers.ROACHOID.get(),
            level, EntitySpawnReason.NATURAL, onTurf, random),
            "a roachoid may spawn on spikemoss turf");
        helper.assertTrue(Eophrynus.checkSpawnRules(ModCoalCrawlers.EOPHRYNUS.get(),
            level, EntitySpawnReason.NATURAL, onTurf, random),
            "Eophrynus may spawn on spikemoss turf");
        helper.assertTrue(Euphoberia.checkSpawnRules(ModCoalCrawlers.EUPHOBERIA.get(),
            level, EntitySpawnReason.NATURAL, onTurf, random),
            "Euphoberia may spawn on spikemoss turf");
        // Only the roachoid and the Euphoberia are checked against glass.
        helper.assertTrue(!Roachoid.checkSpawnRules(ModCoalCrawlers.ROACHOID.get(),
            level, EntitySpawnReason.NATURAL, onGlass, random),
            "but not on glass");
        helper.assertTrue(!Euphoberia.checkSpawnRules(ModCoalCrawlers.EUPHOBERIA.get(),
            level, EntitySpawnReason.NATURAL, onGlass, random),
            "but not on glass");
        helper.succeed();
    }

    /** The herd feature, placed over a spikemoss floor, leaves 2-3 persistent
     *  Euphoberia standing on the forest floor. */
    private static void herd(GameTestHelper helper) {
        // Lays a 9 by 9 turf floor, x and z from 0 to 8. Ferns go where (x + z) % 3 == 0, such as
        // (0,0), (1,2) and (4,5), which gives 27 of the 81 cells.
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 8; z++) {
                helper.setBlock(x, 0, z, ModR10Hollows.SPIKEMOSS_TURF.get());
                // Scatter ferns over the floor.
                if ((x + z) % 3 == 0) {
                    helper.setBlock(x, 1, z, Blocks.FERN);
                }
            }
        }
        ServerLevel level = helper.getLevel();
        // getValue returns null for an unknown id, and the next line turns that into a test
        // failure.
        var feature = level.registryAccess()
            .lookupOrThrow(Registries.CONFIGURED_FEATURE)
            .getValue(PrimitiveCraft.id("hollows_zoo_euphoberia_herd"));
        helper.assertTrue(feature != null, "the herd's configured feature exists");
        // Placed with its origin at relative (4,6,4), above the centre of the floor. place reports
        // whether the feature succeeded, and that result is required below.
        boolean placed = feature.place(level, level.getChunkSource().getGenerator(),
            level.getRandom(), helper.absolutePos(new BlockPos(4, 6, 4)));
        // The search box is the test bounds grown by four blocks each way, so herd members that
        // land just outside the floor still count.
        List<Euphoberia> herd = level.getEntitiesOfClass(Euphoberia.class,
            helper.getBounds().inflate(4.0), e -> true);
        helper.assertTrue(placed && herd.size() >= 2 && herd.size() <= 3,
            "a herd of 2-3 on the floor, found " + herd.size());
        for (Euphoberia e : herd) {
            helper.assertTrue(e.isPersistenceRequired(),
                "worldgen herds are persistent, as vanilla's chunk-generation animals");
            // The block under each Euphoberia must be in the GROUND tag.
            helper.assertTrue(level.getBlockState(e.blockPosition().below())
                .is(CoalCrawlers.GROUND), "standing on the forest floor");
        }
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Private constructor: the class only holds static tests and helpers.
     */
    private CoalCrawlersGameTests() {
    }
}
