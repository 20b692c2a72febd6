/*
 * Registers four game tests that check the Dunkleosteus against the vanilla Guardian. The first
 * test compares what the two share: attributes, shape, loot, tags, placement, experience, timings
 * and despawning. The second checks that the suction strike's wind-up and damage equal the laser's
 * and that the strike pulls the prey. The third checks that the bone plates cut a melee attacker
 * only while the fish holds still, and that it flops on land. The fourth checks the monument spawn
 * swap. bootstrap adds the tests to TESTS before registerTests hands that set to the event, and
 * the swap test sets static override flags that its finally block puts back to null.
 */
package com.weltatix.primitivecraft.gametest.ocean;

import com.weltatix.primitivecraft.config.GuardiansConfig;
import com.weltatix.primitivecraft.entity.ocean.Dunkleosteus;
import com.weltatix.primitivecraft.entity.ocean.GuardiansSpawning;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModGuardians;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Dunkleosteus is compared against the vanilla Guardian wherever it builds on it; on top of
 * that these tests cover the suction strike, the bone plates and the monument swap.
 */
public final class DunkleosteusGameTests {
    /**
     * The shared test set named "dunkleosteus"; each of the four tests below is added to it with
     * its own tick count and PAD as the third argument.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("dunkleosteus");
    private static final int PAD = 24;

    public static void bootstrap() {
        TESTS.add("dunkleosteus_is_the_guardian_rung", 40, PAD, DunkleosteusGameTests::rung);
        TESTS.add("dunkleosteus_suction_strike_is_the_laser", 240, PAD, DunkleosteusGameTests::strike);
        TESTS.add("dunkleosteus_bone_plates_cut_when_still_and_it_flops_on_land", 120, PAD, DunkleosteusGameTests::plates);
        TESTS.add("dunkleosteus_and_cameroceras_replace_only_the_monument_spawns", 40, PAD, DunkleosteusGameTests::swap);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    // ==================================================================================
    // Reflection helpers for private fields and methods the kit does not expose.
    // ==================================================================================

    static Object field(GameTestHelper helper, Class<?> owner, Object on, String name) {
        // getDeclaredField finds only fields declared on owner itself, so owner must be the
        // declaring class, e.g. Mob for xpReward. Any lookup or access failure becomes a test
        // assertion failure instead of an unchecked error.
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(on);
        } catch (ReflectiveOperationException e) {
            throw helper.assertionException("cannot read " + owner.getSimpleName() + "." + name + ": " + e);
        }
    }

    /**
     * Invokes a one-argument declared method of owner and discards its result. type must match the
     * parameter exactly, e.g. boolean.class for setMoving(boolean), and a failure is reported as
     * an assertion.
     */
    static void call(GameTestHelper helper, Class<?> owner, Object on, String name,
                     Class<?> type, Object arg) {
        try {
            Method m = owner.getDeclaredMethod(name, type);
            m.setAccessible(true);
            m.invoke(on, arg);
        } catch (ReflectiveOperationException e) {
            throw helper.assertionException("cannot call " + owner.getSimpleName() + "#" + name + ": " + e);
        }
    }

    /** Glass walls and a glass lid, filled with water from y=1 up to top. */
    static void tank(GameTestHelper helper, int x0, int z0, int x1, int z1, int top) {
        // Example: tank(0, 0, 8, 3, 3) makes glass border columns at x 0 and 8 and z 0 and 3, from
        // y=1 to y=4. It fills the 7 by 2 interior with water at y=1..3 and caps it with a glass
        // lid at y=4, leaving y=0 untouched.
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // A cell is wall if it lies on any of the four edges of the rectangle, corners
                // included.
                boolean wall = x == x0 || x == x1 || z == z0 || z == z1;
                for (int y = 1; y <= top + 1; y++) {
                    // Interior cells get water up to top, and the layer at top + 1 is glass
                    // everywhere, which forms the lid.
                    helper.setBlock(new BlockPos(x, y, z), !wall && y != top + 1 ? Blocks.WATER : Blocks.GLASS);
                }
            }
        }
    }

    /** Ours is in exactly the vanilla-owned tags the vanilla one is in. */
    static void assertSameVanillaTags(GameTestHelper helper, EntityType<?> ours, EntityType<?> vanilla) {
        // Walks every tag bound in the entity type registry, keeps only the "minecraft" namespace
        // and compares membership for each one. Ours therefore must be in each vanilla tag the
        // reference type is in and absent from every other, while tags of other namespaces are
        // ignored.
        BuiltInRegistries.ENTITY_TYPE.getTags().map(HolderSet.Named::key)
                .filter(t -> t.location().getNamespace().equals("minecraft"))
                .forEach(tag -> helper.assertValueEqual(ours.builtInRegistryHolder().is(tag),
                        vanilla.builtInRegistryHolder().is(tag), ours + " in #" + tag.location() + " like " + vanilla));
    }

    /** Spawn placement type and heightmap match the vanilla type's. */
    static void assertSamePlacement(GameTestHelper helper, EntityType<?> ours, EntityType<?> vanilla) {
        // Both the placement type and the heightmap must match, because either one alone changes
        // where natural spawns may land.
        helper.assertValueEqual(SpawnPlacements.getPlacementType(ours),
                SpawnPlacements.getPlacementType(vanilla), ours + " spawn placement");
        helper.assertValueEqual(SpawnPlacements.getHeightmapType(ours),
                SpawnPlacements.getHeightmapType(vanilla), ours + " spawn heightmap");
    }

    /**
     * Spawns an AI-less villager with 100 health so that strikes land without killing it and the
     * damage can be read as 100 minus health. The base max health is raised before setHealth,
     * since setHealth clamps to the current maximum.
     */
    static Villager dummy(GameTestHelper helper, double x, double y, double z) {
        Villager v = helper.spawn(EntityType.VILLAGER, new Vec3(x, y, z));
        v.setNoAi(true);
        v.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        v.setHealth(100.0F);
        return v;
    }

    // ==================================================================================
    // 1. The rung: attributes, shape, category, loot, tags, placement, experience,
    //    timings and despawning all match the Guardian's.
    // ==================================================================================

    private static void rung(GameTestHelper helper) {
        EntityType<Dunkleosteus> ours = ModGuardians.DUNKLEOSTEUS.get();
        WildsTestKit.assertSameAttributes(helper, ours, EntityType.GUARDIAN);
        WildsTestKit.assertSameShape(helper, ours, EntityType.GUARDIAN);
        WildsTestKit.assertSameCategory(helper, ours, EntityType.GUARDIAN);
        WildsTestKit.assertSameLoot(helper, ours, EntityType.GUARDIAN, Map.of());
        assertSameVanillaTags(helper, ours, EntityType.GUARDIAN);
        assertSamePlacement(helper, ours, EntityType.GUARDIAN);

        // The two are spawned apart so their instance values, such as xpReward, can be read side
        // by side.
        Guardian g = WildsTestKit.still(helper, EntityType.GUARDIAN, 2, 2);
        Dunkleosteus d = WildsTestKit.still(helper, ours, 6, 6);
        // It must be a Guardian subclass but not an ElderGuardian, so it inherits the plain
        // Guardian's movement and behaviour.
        helper.assertTrue(Guardian.class.isInstance(d) && !ElderGuardian.class.isInstance(d),
                "a Guardian underneath (moves, breathes, flops as one)");
        // xpReward is declared on Mob, so it is read through Mob.class for both instances.
        helper.assertValueEqual(field(helper, Mob.class, d, "xpReward"),
                field(helper, Mob.class, g, "xpReward"), "the Guardian's experience");
        // Pinning the absolute value of 10 catches a change that would affect both types equally.
        helper.assertValueEqual(10, (int) field(helper, Mob.class, g, "xpReward"), "10 experience");
        // The strike test relies on this 80: it requires the lock to precede the bite by at least
        // 80 ticks.
        helper.assertValueEqual(80, g.getAttackDuration(), "the laser's charge is the strike's tell");
        helper.assertValueEqual(d.getAttackDuration(), g.getAttackDuration(), "attack duration");
        helper.assertValueEqual(d.getAmbientSoundInterval(), g.getAmbientSoundInterval(), "ambient interval");
        helper.assertValueEqual(d.getMaxHeadXRot(), g.getMaxHeadXRot(), "head pitch");
        // A fresh, unadded instance created with the COMMAND reason must not be persistent. It
        // must also give the Guardian's answer to removeWhenFarAway at a huge distance.
        Dunkleosteus fresh = ours.create(helper.getLevel(), EntitySpawnReason.COMMAND);
        helper.assertTrue(fresh != null && !fresh.isPersistenceRequired()
                && fresh.removeWhenFarAway(1e6) == g.removeWhenFarAway(1e6), "despawns like the Guardian");
        // Every check above throws on failure, so the empty passWhen only ends the test once the
        // kit allows it.
        WildsTestKit.passWhen(helper, () -> {});
    }

    // ==================================================================================
    // 2. The suction strike: timed and dealing damage like the Guardian's laser, and
    //    pulling the prey toward the jaws.
    // ==================================================================================

    private static void strike(GameTestHelper helper) {
        // The two tanks span z 0..3 and z 5..8, leaving z=4 unbuilt, so each attacker and its
        // villager stay in separate water.
        tank(helper, 0, 0, 8, 3, 3);    // Guardian's water
        tank(helper, 0, 5, 8, 8, 3);    // ours
        Guardian guardian = helper.spawn(EntityType.GUARDIAN, new Vec3(1.6, 1.5, 2.0));
        Dunkleosteus fish = helper.spawn(ModGuardians.DUNKLEOSTEUS.get(), new Vec3(1.6, 1.5, 7.0));
        // Each villager stands at x=6.5 in its own tank, about 4.9 blocks from its attacker at
        // x=1.6.
        Villager a = dummy(helper, 6.5, 1.0, 2.0);
        Villager b = dummy(helper, 6.5, 1.0, 7.0);

        // One-element arrays let the tick lambdas update values that must be effectively final.
        float[] pull = {0};
        boolean[] hurtEarly = {false};
        // Targets are assigned 2 ticks after spawning rather than at once.
        helper.runAfterDelay(2, () -> {
            guardian.setTarget(a);
            fish.setTarget(b);
        });
        // A negative biteTime means no bite has happened yet, so any health loss on b in that
        // state is damage that landed early.
        helper.onEachTick(() -> {
            // Nothing may land before the bite.
            if (fish.biteTime() < 0L && b.getHealth() < b.getMaxHealth()) hurtEarly[0] = true;
            // Strongest motion of the prey toward the jaws seen so far.
            Vec3 toFish = fish.position().subtract(b.position()).normalize();
            // This is the dot product of b's velocity with the unit vector toward the fish. For a
            // velocity of (-0.4, 0, 0) and a direction of (-1, 0, 0) it gives 0.4, which passes
            // the 0.3 threshold below, while motion away from the fish counts as negative.
            pull[0] = Math.max(pull[0], (float) b.getDeltaMovement().dot(toFish));
        });

        helper.succeedWhen(() -> {
            // A positive biteTime marks the bite, and a's lost health shows that the Guardian's
            // laser has also fired.
            helper.assertTrue(fish.biteTime() > 0L && a.getHealth() < a.getMaxHealth(), "both struck");
            helper.assertFalse(hurtEarly[0], "nothing lands before the bite");
            // The lock must precede the bite by at least the laser's 80-tick charge.
            helper.assertTrue(fish.lockTime() > 0L && fish.biteTime() - fish.lockTime() >= 80L,
                    "the tell (locked on, jaw agape) lasts the laser's whole charge: "
                            + (fish.biteTime() - fish.lockTime()));
            // The threshold only has to be crossed once, because pull keeps the maximum seen over
            // all ticks.
            helper.assertTrue(pull[0] > 0.3f, "the water rushing in pulls the prey toward the jaws: " + pull[0]);
            // Same damage as the Guardian's laser.
            helper.assertValueEqual(b.getMaxHealth() - b.getHealth(), a.getMaxHealth() - a.getHealth(),
                    "the bite is the laser's damage");
            // Pinning a's loss to 6.0 catches a change that would alter both damages together.
            helper.assertValueEqual(a.getMaxHealth() - a.getHealth(), 6.0F, "1 magic and the 6 attack in one tick (Normal)");
            WildsTestKit.clear(helper);
        });
    }

    // ==================================================================================
    // 3. The bone plates: while it holds still they are flared and cut a melee attacker
    //    like the Guardian's spikes; swimming, they lie flat. Out of water it flops.
    // ==================================================================================

    private static void plates(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();

        // One tank spans x 0..8 and z 0..4 with water at y=1..3, while both villagers at z=6 and
        // the beached fish at z=7.5 stand outside it.
        tank(helper, 0, 0, 8, 4, 3);
        Guardian guardian = helper.spawn(EntityType.GUARDIAN, new Vec3(2.5, 1.5, 2.5));
        Dunkleosteus fish = helper.spawn(ModGuardians.DUNKLEOSTEUS.get(), new Vec3(6.5, 1.5, 2.5));
        // Without AI neither one swims, so both count as still and their spikes and plates are
        // active.
        guardian.setNoAi(true);
        fish.setNoAi(true);
        Villager hitsG = helper.spawn(EntityType.VILLAGER, new BlockPos(1, 1, 6));
        Villager hitsD = helper.spawn(EntityType.VILLAGER, new BlockPos(3, 1, 6));
        hitsG.setNoAi(true);
        hitsD.setNoAi(true);

        // Out of the water: flops like the Guardian does.
        Dunkleosteus beached = helper.spawn(ModGuardians.DUNKLEOSTEUS.get(), new Vec3(6.5, 1.0, 7.5));
        // highest tracks how far the beached fish rises above relative y=1, its spawn height. A
        // value above 0.3 therefore means it left the ground by more than 0.3 block.
        double[] highest = {0};
        helper.onEachTick(() -> highest[0] = Math.max(highest[0],
                beached.getY() - helper.absoluteVec(new Vec3(0, 1, 0)).y));

        // Still, in the water: armored — and the spike costs the attacker.
        helper.runAfterDelay(2, () -> {
            // At tick 2 the AI-less fish has not moved, so its plates must be flared.
            helper.assertTrue(fish.platesFlared(), "hanging still, its plates are flared");
            // Each creature is hit for 1 by its own villager, so the two attackers' losses can be
            // compared directly.
            guardian.hurtServer(level, level.damageSources().mobAttack(hitsG), 1.0f);
            fish.hurtServer(level, level.damageSources().mobAttack(hitsD), 1.0f);
            // Exactly the Guardian's spikes: 2 damage to the attacker.
            helper.assertValueEqual(hitsD.getMaxHealth() - hitsD.getHealth(), 2.0f,
                    "a melee attacker is cut for 2");
            // Both villagers start with the same default health, so equal remaining health means
            // an equal cut.
            helper.assertValueEqual(hitsD.getHealth(), hitsG.getHealth(), "the Guardian's spikes, exactly");
        });

        // Swimming: the plates lie flat, and the same touch is free.
        helper.runAfterDelay(30, () -> {
            // setMoving is private on Guardian and is set through reflection, since the AI that
            // would normally set it is switched off.
            call(helper, Guardian.class, fish, "setMoving", boolean.class, true);
            call(helper, Guardian.class, guardian, "setMoving", boolean.class, true);
            // Health is sampled after the earlier cut, so only damage from these new hits is
            // compared.
            float d0 = hitsD.getHealth();
            float g0 = hitsG.getHealth();
            guardian.hurtServer(level, level.damageSources().mobAttack(hitsG), 1.0f);
            fish.hurtServer(level, level.damageSources().mobAttack(hitsD), 1.0f);
            helper.assertFalse(fish.platesFlared(), "swimming, its plates lie flat");
            helper.assertValueEqual(hitsD.getHealth(), d0, "and strikes are free");
            helper.assertValueEqual(hitsG.getHealth(), g0, "as on the Guardian");
        });

        // The flop height is checked only from tick 80 on, once the beached fish has had time to
        // jump.
        helper.runAfterDelay(80, () -> WildsTestKit.passWhen(helper, () ->
                helper.assertTrue(highest[0] > 0.3, "out of water it flops, as the Guardian does: " + highest[0])));
    }

    // ==================================================================================
    // 4. The swap: with the toggle on, the monument's natural Guardians and its placed
    //    Elder Guardian are cancelled and a Dunkleosteus or Cameroceras comes instead;
    //    commands, spawn eggs and spawns outside a monument are left alone.
    // ==================================================================================

    private static <T extends Mob> T finalized(GameTestHelper helper, EntityType<T> type, BlockPos rel,
                                               EntitySpawnReason reason) {
        // Creates the mob without adding it to the level, centres it on the block and fires the
        // finalize-spawn event so that listeners can cancel it. The mob is returned either way,
        // and the caller decides whether to add it.
        ServerLevel level = helper.getLevel();
        T mob = type.create(level, reason);
        BlockPos abs = helper.absolutePos(rel);
        mob.snapTo(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5, 0, 0);
        EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(abs), reason, null);
        return mob;
    }

    /**
     * A one-block box inflated by 1.5 on every side is a 4 by 4 by 4 region around the block, wide
     * enough to find a replacement spawned at that spot.
     */
    private static int countAt(GameTestHelper helper, EntityType<?> type, BlockPos rel) {
        AABB box = new AABB(helper.absolutePos(rel)).inflate(1.5);
        return helper.getLevel().getEntities(type, box, e -> true).size();
    }

    private static void swap(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        tank(helper, 0, 0, 8, 8, 4);
        // The finally block resets both overrides to null even when an assertion throws, so the
        // forced values never outlive this test.
        try {
            // Both overrides are forced on, so the swap applies whatever the loaded config holds
            // or wherever the test is built.
            GuardiansConfig.replaceGuardiansOverride = true;
            GuardiansSpawning.inMonumentOverride = true;

            // A NATURAL Guardian is the case that gets replaced, and the countAt check below looks
            // for its Dunkleosteus at the same block.
            Guardian natural = finalized(helper, EntityType.GUARDIAN, new BlockPos(2, 2, 2), EntitySpawnReason.NATURAL);
            // Because && short-circuits, addFreshEntity is tried only once the spawn has been seen
            // as cancelled, and it must then refuse the mob.
            helper.assertTrue(natural.isSpawnCancelled() && !level.addFreshEntity(natural),
                    "the monument's own Guardian never joins");
            helper.assertValueEqual(countAt(helper, ModGuardians.DUNKLEOSTEUS.get(), new BlockPos(2, 2, 2)), 1,
                    "a Dunkleosteus comes in its place");

            // The Elder Guardian is finalized with the STRUCTURE reason, and its replacement is
            // looked for at the same block.
            ElderGuardian elder = finalized(helper, EntityType.ELDER_GUARDIAN, new BlockPos(5, 2, 5), EntitySpawnReason.STRUCTURE);
            helper.assertTrue(elder.isSpawnCancelled() && !level.addFreshEntity(elder),
                    "the monument's placed Elder Guardian never joins");
            helper.assertValueEqual(countAt(helper, ModGuardians.CAMEROCERAS.get(), new BlockPos(5, 2, 5)), 1,
                    "a Cameroceras comes in its place");
            // The Cameroceras is persistent, like the Elder Guardian it stands in for.
            helper.assertTrue(level.getEntities(ModGuardians.CAMEROCERAS.get(),
                            helper.getBoundsWithPadding(), e -> true).get(0).isPersistenceRequired(),
                    "the warden stays, like the elder");

            // Only a NATURAL monument spawn is replaced — not summon, not a spawn egg.
            Guardian summoned = EntityType.GUARDIAN.spawn(level, helper.absolutePos(new BlockPos(6, 2, 2)), EntitySpawnReason.COMMAND);
            // EntityType.spawn adds the mob directly, so a non-null, living result shows the
            // COMMAND reason bypasses the swap.
            helper.assertTrue(summoned != null && summoned.isAlive(), "a /summon Guardian is never replaced");
            Guardian egg = EntityType.GUARDIAN.spawn(level, helper.absolutePos(new BlockPos(6, 2, 6)), EntitySpawnReason.SPAWN_ITEM_USE);
            helper.assertTrue(egg != null && egg.isAlive(), "nor a spawn-egg one");

            // Outside any monument, a Guardian is never ours to remove — even with the toggle on.
            GuardiansSpawning.inMonumentOverride = false;
            // With the toggle still on but the monument check forced off, a NATURAL Guardian must
            // go through untouched.
            Guardian elsewhere = finalized(helper, EntityType.GUARDIAN, new BlockPos(2, 2, 6), EntitySpawnReason.NATURAL);
            helper.assertFalse(elsewhere.isSpawnCancelled(), "nor a natural one outside a monument (another mod's)");
            // The monument check is restored so that only the replace toggle differs in the next
            // case.
            GuardiansSpawning.inMonumentOverride = true;

            // replaceGuardians OFF puts the vanilla mobs back.
            GuardiansConfig.replaceGuardiansOverride = false;
            // Both vanilla types are finalized again with the toggle off, using the same reasons
            // as the replaced cases above.
            Guardian off = finalized(helper, EntityType.GUARDIAN, new BlockPos(4, 2, 4), EntitySpawnReason.NATURAL);
            ElderGuardian offElder = finalized(helper, EntityType.ELDER_GUARDIAN, new BlockPos(4, 2, 2), EntitySpawnReason.STRUCTURE);
            helper.assertFalse(off.isSpawnCancelled() || offElder.isSpawnCancelled(),
                    "with replaceGuardians off the vanilla mobs come");
            helper.assertTrue(level.addFreshEntity(off), "and join the world");
        } finally {
            GuardiansConfig.replaceGuardiansOverride = null;
            GuardiansSpawning.inMonumentOverride = null;
        }
        // passWhen runs after the finally block, so the overrides are already null when the test
        // ends.
        WildsTestKit.passWhen(helper, () -> {});
    }

    /**
     * Private constructor: the class holds only static members.
     */
    private DunkleosteusGameTests() {
    }
}
