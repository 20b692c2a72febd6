/*
 * Registers the "coal_fliers" game tests, which compare three mod creatures with vanilla mobs and
 * run their behavior loops in a live level. bootstrap queues each test method into the shared
 * TESTS holder, and registerTests later hands that holder to the NeoForge event. The rung tests
 * check static data and call succeed at once. The behavior tests spawn entities and record tick
 * stamps into one-element arrays from an onEachTick callback. A succeedWhen block then asserts on
 * those stamps until they hold. Every test except spawns ends with WildsTestKit.clear.
 */
package com.weltatix.primitivecraft.gametest.coal.fliers;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.fliers.Bojophlebia;
import com.weltatix.primitivecraft.entity.coal.fliers.CoalFliers;
import com.weltatix.primitivecraft.entity.coal.fliers.Gerarus;
import com.weltatix.primitivecraft.entity.coal.fliers.Mazothairos;
import com.weltatix.primitivecraft.entity.coal.fliers.ModCoalFliers;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The Coal Forest's flying small life checked against its vanilla rungs: Mazothairos
 * against the bee, Bojophlebia against the bat, Gerarus against the rabbit (plus its leg
 * gait against the reference table). The behavior tests run the real loops: Mazothairos's
 * two-blow stab and its trunk feeding, Bojophlebia's pull to the torchlight and its
 * 500-tick life, Gerarus eating a ripe spore cone. Spawns are checked in the Root Hollows.
 */
public final class CoalFliersGameTests {
    /**
     * Shared holder that collects every add call from bootstrap until register passes them to the
     * event.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("coal_fliers");

    /**
     * Biome key built from the mod's own id; only the spawn test reads it.
     */
    private static final ResourceKey<Biome> ROOT_HOLLOWS = ResourceKey.create(Registries.BIOME,
            PrimitiveCraft.id("root_hollows"));

    /**
     * Each entry pairs a test name and two integer settings with a method reference. The rung and
     * spawn tests all use 40 and 0, while the behavior tests use larger first values with 24.
     */
    public static void bootstrap() {
        TESTS.add("mazothairos_is_the_bee_rung", 40, 0, CoalFliersGameTests::mazothairosRung);
        TESTS.add("mazothairos_flees_then_stabs_when_cornered", 300, 24, CoalFliersGameTests::mazothairosStab);
        TESTS.add("mazothairos_taps_a_trunk_for_amber", 700, 24, CoalFliersGameTests::mazothairosSap);
        TESTS.add("bojophlebia_is_the_bat_rung", 40, 0, CoalFliersGameTests::bojophlebiaRung);
        TESTS.add("bojophlebia_dances_to_the_light_then_dies_spent", 900, 24, CoalFliersGameTests::bojophlebiaLife);
        TESTS.add("gerarus_is_the_rabbit_rung", 40, 0, CoalFliersGameTests::gerarusRung);
        TESTS.add("gerarus_eats_a_ripe_spore_cone", 600, 24, CoalFliersGameTests::gerarusCone);
        TESTS.add("coal_fliers_spawn_in_the_root_hollows", 40, 0, CoalFliersGameTests::spawns);
    }

    /**
     * Forwards to TESTS.register, so it only sees tests already added through bootstrap.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /** The mob's experience reward across n rolls, read through the protected method. */
    private static int[] xpRange(GameTestHelper helper, Mob mob, int n) {
        // getBaseExperienceReward is protected, so it is reached by reflection. Method.invoke
        // still dispatches to the mob's own override.
        try {
            java.lang.reflect.Method m = Mob.class.getDeclaredMethod("getBaseExperienceReward", net.minecraft.server.level.ServerLevel.class);
            m.setAccessible(true);
            // The extremes start inverted so the first roll sets both. With n of 0 the result
            // stays {MAX_VALUE, MIN_VALUE} and any bound check on it fails.
            int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
            // Rolled n times because the reward can vary per call. The callers then check only
            // that every roll fell inside the expected bounds.
            for (int i = 0; i < n; i++) {
                int v = (int) m.invoke(mob, helper.getLevel());
                lo = Math.min(lo, v);
                hi = Math.max(hi, v);
            }
            return new int[]{lo, hi};
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes a test assertion failure carrying the cause, rather
            // than an unchecked crash.
            throw helper.assertionException("cannot call getBaseExperienceReward: " + e);
        }
    }

    /**
     * Builds a still, persistent target with 100 health, so damage taken reads directly as 100
     * minus health; for example, a stab of 2 leaves 98.
     */
    private static Pig pig(GameTestHelper helper, double x, double y, double z) {
        Pig p = helper.spawn(EntityType.PIG, new Vec3(x, y, z));
        p.setNoAi(true);
        p.setPersistenceRequired();
        // The base maximum is raised first because setHealth clamps to the current maximum health,
        // which would otherwise cap the 100.
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0D);
        p.setHealth(100.0F);
        return p;
    }

    /** The insect, small-prey and arthropod tags every coal flier carries. */
    private static void ourTags(GameTestHelper helper, EntityType<?> type) {
        // Tag membership is read from the type's built-in registry holder, so these checks test
        // the loaded tag data rather than any entity instance.
        helper.assertTrue(type.builtInRegistryHolder().is(CoalFliers.INSECTS),
                type + " is in #coal_forest_insects");
        helper.assertTrue(type.builtInRegistryHolder().is(CoalFliers.SMALL_PREY),
                type + " is in #coal_forest_small_prey");
        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.ARTHROPOD),
                type + " is an arthropod");
    }

    /**
     * Mazothairos is the bee: attributes, shape, tracking range, Peaceful rule, loot, fall
     * immunity, experience and attack damage match it. Its one documented swap is the
     * category: AMBIENT where the bee is CREATURE.
     */
    private static void mazothairosRung(GameTestHelper helper) {
        EntityType<Mazothairos> type = ModCoalFliers.MAZOTHAIROS.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.BEE);
        WildsTestKit.assertSameShape(helper, type, EntityType.BEE);
        helper.assertValueEqual(type.clientTrackingRange(), EntityType.BEE.clientTrackingRange(),
                "tracking range vs the bee");
        // Compared with the AMBIENT constant rather than the bee, because this is the one field
        // expected to differ.
        helper.assertValueEqual(type.getCategory(), MobCategory.AMBIENT,
                "documented swap: AMBIENT (the bee is CREATURE)");
        helper.assertValueEqual(type.isAllowedInPeaceful(), EntityType.BEE.isAllowedInPeaceful(),
                "Peaceful like the bee");
        // An empty swap map means the loot must match the bee's with no item substitutions.
        WildsTestKit.assertSameLoot(helper, type, EntityType.BEE, Map.of());
        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.FALL_DAMAGE_IMMUNE),
                "no fall damage, like the bee");
        ourTags(helper, type);

        Mazothairos m = WildsTestKit.still(helper, type, 2, 2);
        // Sixty rolls; the check only bounds the rolls to 1 through 3 and does not require every
        // value to appear.
        int[] xp = xpRange(helper, m, 60);
        helper.assertTrue(xp[0] >= 1 && xp[1] <= 3,
                "the bee's 1-3 experience, got " + xp[0] + "-" + xp[1]);
        // The stab deals the bee's attack damage of 2.
        helper.assertValueEqual((float) m.getAttributeValue(Attributes.ATTACK_DAMAGE), 2.0F,
                "the stab is the bee's 2");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The first blow sends it fleeing without striking back; a second blow within the
     * window corners it, and only then does it show its tell and stab the attacker once
     * for 2, before flying off again.
     */
    private static void mazothairosStab(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The pig stands three blocks west of the flier at the same z, and is the source of both
        // blows.
        Pig attacker = pig(helper, 2.5D, 1.0D, 4.5D);
        Mazothairos m = helper.spawn(ModCoalFliers.MAZOTHAIROS.get(), new Vec3(5.5D, 2.0D, 4.5D));
        m.setPersistenceRequired();
        // The feed cooldown is pushed far out so feeding cannot take over during the fight; the
        // sap test sets it to 0 to allow feeding.
        m.setFeedCooldown(100000);
        // The stamps are the ticks of the first blow, the second blow, the tell and the first
        // harm, with -1 meaning not yet. Arrays are used because the lambdas can only capture
        // effectively final locals.
        int[] t = {-1, -1, -1, -1};
        float[] lost = {0.0F};
        helper.onEachTick(() -> {
            long now = helper.getTick();
            if (t[0] < 0) {
                // The first blow waits until the mob has ticked a few times in the level.
                if (m.tickCount > 2) {
                    t[0] = (int) now;
                    // mobAttack(attacker) names the pig as the source of the hit, which is what
                    // later makes it the stab target.
                    m.hurtServer(level, level.damageSources().mobAttack(attacker), 1.0F);
                    helper.assertTrue(m.isFleeing(), "the first blow sends it off");
                    helper.assertTrue(m.getStabTarget() == null, "no stab after one blow");
                    helper.assertTrue(m.isCornered(), "and it remembers the blow");
                }
                // Returning here keeps the later stages from running in the same tick as the first
                // blow.
                return;
            }
            // Ten ticks after the first blow, still inside the cornering window.
            if (t[1] < 0 && now >= t[0] + 10) {
                t[1] = (int) now;
                // Between the blows the pig must still be at full health, proving the fleeing mob
                // did not strike.
                helper.assertValueEqual(attacker.getHealth(), 100.0F, "fleeing, it never struck");
                m.hurtServer(level, level.damageSources().mobAttack(attacker), 1.0F);
                helper.assertTrue(m.getStabTarget() == attacker,
                        "a second blow within the window corners it: it turns on the attacker");
            }
            // State 2 is the tell before the stab.
            if (t[1] >= 0 && t[2] < 0 && m.getState() == 2) {
                t[2] = (int) now;
                helper.assertValueEqual(attacker.getHealth(), 100.0F, "the tell comes before any harm");
            }
            // Records the first tick after the tell on which the pig is hurt; lost holds the
            // damage, for example 100 - 98 = 2.
            if (t[2] >= 0 && t[3] < 0 && attacker.getHealth() < 100.0F) {
                t[3] = (int) now;
                lost[0] = 100.0F - attacker.getHealth();
            }
        });
        // The block is retried each tick and passes only once every stage has been stamped, so a
        // missing stab ends in a timeout with the state shown.
        helper.succeedWhen(() -> {
            helper.assertTrue(t[3] >= 0, "it stabbed (state " + m.getState() + ")");
            // The tell-to-harm gap must be at least 12; for example, a tell at tick 40 with harm
            // at tick 52 passes.
            helper.assertTrue(t[3] - t[2] >= 12, "a full tell of 12 ticks first (" + (t[3] - t[2]) + ")");
            helper.assertValueEqual(lost[0], 2.0F, "the stab is the bee's 2");
            helper.assertTrue(m.hasStabbed() && m.isFleeing(), "one stab, then it flies off");
            WildsTestKit.clear(helper);
        });
    }

    /** Sent to a log, it clings to the bark and feeds, amber resin drops, and it is sated for minutes. */
    private static void mazothairosSap(GameTestHelper helper) {
        // A six-block oak column at x 4, z 4 gives the flier a trunk to cling to.
        for (int y = 1; y <= 6; y++) {
            helper.setBlock(4, y, 4, Blocks.OAK_LOG);
        }
        // The flier spawns at z 1.5, on the north side of the column, which matches the NORTH face
        // passed to clingTo.
        Mazothairos m = helper.spawn(ModCoalFliers.MAZOTHAIROS.get(), new Vec3(4.5D, 3.0D, 1.5D));
        m.setPersistenceRequired();
        boolean[] fed = {false};
        boolean[] sent = {false};
        helper.onEachTick(() -> {
            if (!sent[0] && m.tickCount > 2) {
                sent[0] = true;
                // Zeroing the cooldown lets it feed as soon as it is sent.
                m.setFeedCooldown(0);
                BlockPos log = helper.absolutePos(new BlockPos(4, 3, 4));
                // The cling height is the middle of the log at relative y 3. clingTo returns false
                // when it cannot take the spot, which fails the test.
                helper.assertTrue(m.clingTo(log, Direction.NORTH, log.getY() + 0.5D),
                        "room on the bark");
            }
            // State 1 is clinging to the bark and feeding.
            if (m.getState() == 1) {
                fed[0] = true;
                // On every tick in the feeding state it must sit within 0.4 blocks of its cling
                // position.
                helper.assertTrue(m.getClingPos() != null
                        && m.position().distanceTo(m.getClingPos()) < 0.4D, "held on the bark");
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(fed[0], "it landed on the trunk and fed");
            // A box around the structure origin, grown by 12 blocks, is wide enough to catch resin
            // that drops near the trunk.
            var box = new net.minecraft.world.phys.AABB(
                    helper.absolutePos(new BlockPos(0, 0, 0))).inflate(12.0D);
            java.util.List<net.minecraft.world.entity.item.ItemEntity> resin = helper.getLevel()
                    .getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, box,
                            e -> e.getItem().is(com.weltatix.primitivecraft.world.r10.hollows
                                    .ModR10Hollows.AMBER_RESIN.get()));
            helper.assertTrue(!resin.isEmpty(), "a bead of amber resin dropped from the bark");
            // 2350 ticks is just under two minutes at 20 ticks a second, hence "minutes".
            helper.assertTrue(m.getFeedCooldown() > 2350, "then it is sated for minutes");
            // State 0 is free flight.
            helper.assertTrue(m.getState() == 0, "and flies off");
            WildsTestKit.clear(helper);
        });
    }

    /**
     * Bojophlebia is the bat: attributes, shape, category, loot and fall immunity match it,
     * it gives no experience and is never leashed or pushed.
     */
    private static void bojophlebiaRung(GameTestHelper helper) {
        EntityType<Bojophlebia> type = ModCoalFliers.BOJOPHLEBIA.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.BAT);
        WildsTestKit.assertSameShape(helper, type, EntityType.BAT);
        WildsTestKit.assertSameCategory(helper, type, EntityType.BAT);
        WildsTestKit.assertSameLoot(helper, type, EntityType.BAT, Map.of());
        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.FALL_DAMAGE_IMMUNE),
                "no fall damage, like the bat");
        ourTags(helper, type);

        Bojophlebia b = WildsTestKit.still(helper, type, 2, 2);
        // Twenty rolls, and every one must be exactly 0.
        int[] xp = xpRange(helper, b, 20);
        helper.assertTrue(xp[0] == 0 && xp[1] == 0,
                "the bat's no experience, got " + xp[0] + "-" + xp[1]);
        helper.assertFalse(b.canBeLeashed(), "never leashed, like the bat");
        helper.assertFalse(b.isPushable(), "never pushed, like the bat");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * A torch a few blocks from its home draws its dance; with a 500-tick life set through
     * setLife it then lies spent, dies after 60 ticks, and leaves no drop (the bat's).
     */
    private static void bojophlebiaLife(GameTestHelper helper) {
        // The torch sits in one corner and the flier spawns in the opposite corner, about 8.5
        // blocks away (the square root of 36 + 1 + 36), well outside the 4-block mark.
        helper.setBlock(1, 1, 1, Blocks.TORCH);
        Vec3 torch = helper.absoluteVec(new Vec3(1.5D, 1.5D, 1.5D));
        Bojophlebia b = helper.spawn(ModCoalFliers.BOJOPHLEBIA.get(), new Vec3(7.5D, 2.5D, 7.5D));
        b.setPersistenceRequired();
        int[] seen = {-1, -1, -1};
        boolean[] started = {false};
        helper.onEachTick(() -> {
            if (!started[0]) {
                if (b.tickCount > 2) {
                    started[0] = true;
                    // Home and life are set only after the mob has ticked, so its home is where it
                    // actually stands. The 500-tick life starts counting from here.
                    b.setHome(b.position());
                    b.setLife(500);
                }
                return;
            }
            long now = helper.getTick();
            // Stamps the first tick the living flier comes within 4 blocks of the torch center.
            if (seen[0] < 0 && b.isAlive() && b.position().distanceTo(torch) < 4.0D) {
                seen[0] = (int) now;
            }
            // State 3 is spent.
            if (seen[1] < 0 && b.getState() == 3) {
                seen[1] = (int) now;
            }
            // Death is only counted after the spent state was seen, so an early death from another
            // cause cannot satisfy the ordering checks.
            if (seen[1] >= 0 && seen[2] < 0 && !b.isAlive()) {
                seen[2] = (int) now;
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[0] >= 0, "it moved its dance to the torchlight (home " + b.getHome() + ")");
            // The approach to the light must come strictly before the spent state.
            helper.assertTrue(seen[1] >= 0 && seen[0] < seen[1], "then its life ran out: spent");
            helper.assertTrue(seen[2] >= 0, "and it died");
            helper.assertTrue(seen[2] - seen[1] >= 60, "after lying spent for 60 ticks");
            // The box grown by 14 blocks covers the whole area it could have died in; any item
            // entity there fails the no-drop check.
            var box = new net.minecraft.world.phys.AABB(
                    helper.absolutePos(new BlockPos(0, 0, 0))).inflate(14.0D);
            helper.assertTrue(helper.getLevel()
                    .getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, box).isEmpty(),
                    "no drops (the bat's)");
            WildsTestKit.clear(helper);
        });
    }

    /**
     * Gerarus is the rabbit: attributes, shape, tracking range, loot (with its own items
     * swapped in), food values, recipes and experience match it; it breeds on lycopod
     * spores, is AMBIENT where the rabbit is CREATURE, and its leg solver agrees with the
     * reference gait table.
     */
    private static void gerarusRung(GameTestHelper helper) {
        EntityType<Gerarus> type = ModCoalFliers.GERARUS.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.RABBIT);
        WildsTestKit.assertSameShape(helper, type, EntityType.RABBIT);
        helper.assertValueEqual(type.clientTrackingRange(), EntityType.RABBIT.clientTrackingRange(),
                "tracking range vs the rabbit");
        helper.assertValueEqual(type.getCategory(), MobCategory.AMBIENT,
                "documented swap: AMBIENT (the rabbit is CREATURE)");
        // Maps each mod item to the rabbit item it stands for, so the loot tables can be compared
        // entry by entry.
        java.util.Map<net.minecraft.world.item.Item, net.minecraft.world.item.Item> swap = java.util.Map.of(
                ModCoalFliers.RAW_GERARUS.get(), net.minecraft.world.item.Items.RABBIT,
                ModCoalFliers.GERARUS_TEGMEN.get(), net.minecraft.world.item.Items.RABBIT_HIDE,
                ModCoalFliers.GERARUS_HIND_LEG.get(), net.minecraft.world.item.Items.RABBIT_FOOT);
        WildsTestKit.assertSameLoot(helper, type, EntityType.RABBIT, swap);
        WildsTestKit.assertSameFood(helper, ModCoalFliers.RAW_GERARUS.get(),
                net.minecraft.world.item.Items.RABBIT);
        WildsTestKit.assertSameFood(helper, ModCoalFliers.ROASTED_GERARUS.get(),
                net.minecraft.world.item.Items.COOKED_RABBIT);
        ourTags(helper, type);
        net.minecraft.world.item.crafting.RecipeManager recipes =
                helper.getLevel().getServer().getRecipeManager();
        // Each id is looked up under the mod's namespace in the server recipe manager, and must be
        // present.
        for (String id : new String[]{"rabbit_foot_from_gerarus_hind_leg", "rabbit_hide_from_gerarus_tegmen",
                "roasted_gerarus", "roasted_gerarus_from_smoking", "roasted_gerarus_from_campfire_cooking"}) {
            helper.assertTrue(recipes.byKey(net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.RECIPE, com.weltatix.primitivecraft.PrimitiveCraft.id(id)))
                    .isPresent(), "recipe " + id);
        }

        Gerarus g = WildsTestKit.still(helper, type, 2, 2);
        int[] xp = xpRange(helper, g, 60);
        helper.assertTrue(xp[0] >= 1 && xp[1] <= 3,
                "the rabbit's 1-3 experience, got " + xp[0] + "-" + xp[1]);
        // Breeding food is checked against a single lycopod powder stack.
        helper.assertTrue(g.isFood(new net.minecraft.world.item.ItemStack(
                com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows.LYCOPOD_POWDER.get())),
                "it breeds on lycopod spores");

        // Each reference row is laid out as follows: entries 0 to 2 feed legPose, entries 3 and 5
        // feed rotation, entry 4 raises every leg's parent Y, and entry 6 above 0.5 selects the
        // manual pair in entries 7 and 8. From entry 9 on come the expected angles, four per leg
        // in legs() order.
        com.weltatix.primitivecraft.entity.fauna.InsectGait spec = com.weltatix.primitivecraft.entity.fauna.gait.GerarusGait.SPEC;
        // rot is a nine-float buffer filled by rotation, and out receives the four angles of one
        // leg. Both buffers are reused for every row and leg.
        float[] rot = new float[9];
        float[] out = new float[4];
        for (float[] row : com.weltatix.primitivecraft.entity.fauna.gait.GerarusGait.REFERENCE) {
            float[] manual = row[6] > 0.5F ? new float[]{row[7], row[8]} : null;
            com.weltatix.primitivecraft.entity.fauna.InsectGait.rotation(row[3], row[5], 0.0F, rot);
            for (int i = 0; i < spec.legs().length; i++) {
                com.weltatix.primitivecraft.entity.fauna.InsectGait.Leg leg = spec.legs()[i];
                spec.legPose(leg, row[0], row[1], row[2], rot,
                        leg.parentX(), leg.parentY() + row[4], leg.parentZ(), manual, out);
                for (int k = 0; k < 4; k++) {
                    // The expected angle sits at index 9 + 4i + k; for example, leg 2, angle 1
                    // reads entry 18.
                    float expected = row[9 + 4 * i + k];
                    // Angular difference wrapped to [-pi, pi].
                    float d = (float) Math.abs(Math.atan2(
                            Math.sin(out[k] - expected), Math.cos(out[k] - expected)));
                    // With the wrap, an angle of 3.1410 against an expected -3.1410 differs by
                    // about 0.0012 and passes, though their raw difference is 6.282.
                    helper.assertTrue(d < 0.002F, "leg " + leg.name() + " angle " + k
                            + ": Java " + out[k] + " vs tools " + expected);
                }
            }
        }
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * A ripe spore cone stands a few blocks from the gerarus; sent to it, it walks there,
     * nibbles until the cone bursts into a husk, then leaves it.
     */
    private static void gerarusCone(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        // The cone sits four blocks east of the spawn point on the same row, so reaching it needs
        // a short walk.
        BlockPos coneRel = new BlockPos(6, 1, 4);
        helper.setBlock(coneRel, com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows.SPORE_CONE.get()
                .defaultBlockState()
                .setValue(com.weltatix.primitivecraft.world.r10.hollows.SporeConeBlock.RIPE, true));
        BlockPos cone = helper.absolutePos(coneRel);
        Gerarus g = helper.spawn(ModCoalFliers.GERARUS.get(), new Vec3(2.5D, 1.0D, 4.5D));
        g.setPersistenceRequired();
        int[] seen = {-1, -1};
        boolean[] sent = {false};
        helper.onEachTick(() -> {
            if (!sent[0]) {
                if (g.tickCount > 2) {
                    sent[0] = true;
                    // eatCone gets the absolute position, because the block state checks below
                    // read the level directly.
                    g.eatCone(cone);
                }
                return;
            }
            long now = helper.getTick();
            // Counts as ripe only while the block is still a spore cone with RIPE set; any other
            // block there counts as not ripe.
            boolean ripe = level.getBlockState(cone).is(
                    com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows.SPORE_CONE.get())
                    && level.getBlockState(cone).getValue(
                    com.weltatix.primitivecraft.world.r10.hollows.SporeConeBlock.RIPE);
            // On the first feeding tick, the cone must still be ripe.
            if (seen[0] < 0 && g.isFeeding()) {
                seen[0] = (int) now;
                helper.assertTrue(ripe, "it nibbles a ripe cone");
            }
            // Stamps the first tick the cone is no longer ripe.
            if (seen[1] < 0 && !ripe) {
                seen[1] = (int) now;
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[0] >= 0, "it walked to the cone and fed (target "
                    + g.getConeTarget() + ", at " + g.position() + ", path done " + g.getNavigation().isDone() + ")");
            helper.assertTrue(seen[1] >= 0, "the cone burst and is a husk");
            // Both stamps come from the same per-tick check, so the bound is 39 rather than the 40
            // in the message.
            helper.assertTrue(seen[1] - seen[0] >= 39, "after 40 ticks of nibbling ("
                    + (seen[1] - seen[0]) + ")");
            helper.assertFalse(g.isFeeding(), "then it leaves it");
            WildsTestKit.clear(helper);
        });
    }

    /**
     * All three spawn AMBIENT in the Root Hollows, no creeper does, and the bats are still
     * there; Gerarus may spawn on spikemoss turf and moss; Bojophlebia's over-water check is
     * true two blocks over a pool and false over stone.
     */
    private static void spawns(GameTestHelper helper) {
        for (EntityType<?> type : List.of(ModCoalFliers.MAZOTHAIROS.get(),
                ModCoalFliers.BOJOPHLEBIA.get(), ModCoalFliers.GERARUS.get())) {
            // Each flier is checked under the AMBIENT category, matching the category swap
            // asserted in the rung tests.
            helper.assertTrue(WildsTestKit.spawnsIn(helper, ROOT_HOLLOWS, MobCategory.AMBIENT, type),
                    type + " spawns (ambient) in the Root Hollows");
        }
        helper.assertFalse(WildsTestKit.spawnsIn(helper, ROOT_HOLLOWS, MobCategory.MONSTER, EntityType.CREEPER),
                "no creeper in the Root Hollows");
        // The bat must still be listed beside the new fliers.
        helper.assertTrue(WildsTestKit.spawnsIn(helper, ROOT_HOLLOWS, MobCategory.AMBIENT, EntityType.BAT),
                "the bats are still there (appended, not replaced)");
        // Spawn blocks are checked as tag membership of each block's default state.
        helper.assertTrue(com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows.SPIKEMOSS_TURF.get()
                .defaultBlockState().is(Gerarus.SPAWNABLE_ON), "Gerarus spawns on spikemoss turf");
        helper.assertTrue(Blocks.MOSS_BLOCK.defaultBlockState().is(Gerarus.SPAWNABLE_ON), "and on moss");
        // A single water block is placed at floor level so the position two blocks above it can be
        // tested.
        helper.setBlock(1, 1, 1, Blocks.WATER);
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        helper.assertTrue(Bojophlebia.overWater(level, helper.absolutePos(new BlockPos(1, 3, 1))),
                "two blocks over a pool is a hatch spot");
        // This position has no water beneath it in the structure, so the check must come back
        // false.
        helper.assertFalse(Bojophlebia.overWater(level, helper.absolutePos(new BlockPos(3, 3, 3))),
                "over stone is not");
        // The water is removed again before succeeding.
        helper.setBlock(1, 1, 1, Blocks.AIR);
        helper.succeed();
    }

    /**
     * Private, because the class only holds static test code.
     */
    private CoalFliersGameTests() {
    }
}
