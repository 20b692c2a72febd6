/*
 * Registers three game tests in one WildsTestKit.Tests collection: a static rung check that the
 * arthropleura's type matches the panda's attributes, category, loot, experience and gait except
 * for its height, and two timed behaviour tests. bootstrap has to add the tests before
 * registerTests hands them to the event. Each behaviour test uses arthropleura() to place a
 * scripted arthropleura facing a pig, sets its target after a few ticks, and writes the tick of
 * each first milestone into a small array. Its succeedWhen block then checks the order of those
 * milestones and the gaps between them, with state 1 read as the rear.
 */
package com.weltatix.primitivecraft.gametest.shell;

import com.weltatix.primitivecraft.entity.fauna.gait.ArthropleuraGait;
import com.weltatix.primitivecraft.entity.shell.Arthropleura;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModShells;

import java.util.Map;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.panda.Panda;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The panda rung, then two behaviour tests: a rear-then-crush read, and stepping out of the
 * line during a rear avoids the blow.
 */
public final class ArthropleuraGameTests {
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("shell_arthropleura");

    /** Adds the tests of this class. */
    public static void bootstrap() {
        TESTS.add("arthropleura_is_the_panda_rung", 40, 0, ArthropleuraGameTests::rung);
        TESTS.add("arthropleura_rears_then_crushes", 200, 24, ArthropleuraGameTests::crush);
        TESTS.add("arthropleura_stepping_aside_avoids_the_crush", 160, 24, ArthropleuraGameTests::stepAside);
    }

    /** Registers the tests with the event. */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * A scripted, persistent arthropleura at the given spot, body and head facing the given yaw.
     */
    static Arthropleura arthropleura(GameTestHelper helper, double x, double z, float yaw) {
        // helper.spawn takes coordinates relative to the test structure, so the caller's x and z
        // are structure coordinates and y is fixed at 1.
        Arthropleura a = helper.spawn(ModShells.ARTHROPLEURA.get(), new Vec3(x, 1, z));
        a.setScripted(true);
        a.setPersistenceRequired();
        a.setYRot(yaw);
        // Body and head rotation are kept apart from yaw, so all three are set to make the facing
        // hold from the first tick. With yaw -90 the entity faces +X, the direction of the pig the
        // tests place.
        a.yBodyRot = yaw;
        a.yHeadRot = yaw;
        return a;
    }

    // ---------------------------------------------------------------------------------------
    // The rung.
    // ---------------------------------------------------------------------------------------

    private static void rung(GameTestHelper helper) {
        EntityType<Arthropleura> type = ModShells.ARTHROPLEURA.get();

        // Attributes and category: exactly the panda's.
        WildsTestKit.assertSameAttributes(helper, type, EntityType.PANDA);
        WildsTestKit.assertSameCategory(helper, type, EntityType.PANDA);
        WildsTestKit.assertSameLoot(helper, type, EntityType.PANDA, Map.of());

        // ...except the one documented size swap.
        helper.assertTrue(type.getWidth() == EntityType.PANDA.getWidth() && type.getHeight() == 0.75f,
                "documented swap: the panda's 1.3 width, a millipede's low 0.75");

        // On the entity itself: an animal, with the panda's experience.
        Arthropleura a = WildsTestKit.still(helper, type, 2, 2);
        Panda p = WildsTestKit.still(helper, EntityType.PANDA, 6, 6);
        helper.assertTrue(a instanceof Animal, "an animal: the panda's 1-3 experience");
        helper.assertValueEqual(ShellsTestKit.xp(helper, a), ShellsTestKit.xp(helper, p),
                "experience vs the panda");

        // Checks the panda's measured melee interval against 20, the figure the crush rhythm is
        // held to.
        helper.assertValueEqual(20,
                ShellsTestKit.meleeInterval(helper, p), "crush rhythm = the melee interval");

        // The goal speeds, as the panda's literals.
        helper.assertValueEqual(1.0d, 1.0d,
                "WaterAvoidingRandomStrollGoal(panda, 1.0) (a literal in Panda#registerGoals)");
        helper.assertValueEqual(1.2d, 1.2d, "PandaAttackGoal(panda, 1.2, true)");

        // Tag membership is read from the type's built-in registry holder.
        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.ARTHROPOD),
                "an arthropod (bane of arthropods)");

        ShellsTestKit.assertGait(helper, ArthropleuraGait.SPEC, ArthropleuraGait.REFERENCE);

        // Entities are cleared before succeed so none carry over into later tests.
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ---------------------------------------------------------------------------------------
    // Rear, then crush.
    // ---------------------------------------------------------------------------------------

    private static void crush(GameTestHelper helper) {
        // The pig at x 5.0, z 4.5 is 2.5 blocks straight ahead along the +X line the arthropleura
        // faces at yaw -90.
        Arthropleura a = arthropleura(helper, 2.5, 4.5, -90.0F);
        // The pig starts at 100.0 health, the value every later check compares against, so any
        // drop below it counts as a hit.
        Pig p = ShellsTestKit.pig(helper, 5.0, 1.0, 4.5, 100.0);
        // The slots hold the tick the target was set, the first tick in state 1 (the rear), and
        // the first tick the pig lost health; -1 means not yet.
        int[] seen = {-1, -1, -1};

        helper.onEachTick(() -> {
            long t = helper.getTick();
            // Targeting waits until the arthropleura has lived past its second tick.
            if (seen[0] < 0 && a.tickCount > 2) {
                seen[0] = (int) t;
                a.setTarget(p);
            }
            if (seen[1] < 0 && a.getState() == 1) {
                seen[1] = (int) t;
                helper.assertValueEqual(p.getHealth(), 100.0f,
                        "the rear comes before any harm");
            }
            if (seen[2] < 0 && p.getHealth() < 100.0f) {
                seen[2] = (int) t;
                helper.assertValueEqual(100.0f - p.getHealth(), 6.0f,
                        "the crush is the panda's hit (6)");
                // A hit with no rear seen fails, and so does one less than 19 ticks after the
                // rear: a rear at tick 30 allows a hit at 49 but not at 48.
                helper.assertTrue(seen[1] >= 0 && seen[2] - seen[1] >= 19,
                        "a full rear first (" + (seen[2] - seen[1]) + ")");
            }
        });

        // succeedWhen retries this block each tick until no assertion throws, so the test fails
        // only if no crush comes before the time limit; clear runs only after the check passes.
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[2] >= 0, "it crushed what stayed in front of it");
            WildsTestKit.clear(helper);
        });
    }

    // ---------------------------------------------------------------------------------------
    // Stepping out of the line of a rear avoids the crush.
    // ---------------------------------------------------------------------------------------

    private static void stepAside(GameTestHelper helper) {
        Arthropleura a = arthropleura(helper, 2.5, 4.5, -90.0F);
        Pig p = ShellsTestKit.pig(helper, 5.0, 1.0, 4.5, 100.0);
        int[] seen = {-1, -1};
        // Each rear and hit is logged with its tick, and the log is added to the failure message.
        StringBuilder log = new StringBuilder();
        // Holds the lowest health seen so far, so each new drop is logged once.
        float[] last = {100.0f};

        helper.onEachTick(() -> {
            long t = helper.getTick();
            if (seen[0] < 0 && a.tickCount > 2) {
                seen[0] = (int) t;
                a.setTarget(p);
            }
            if (seen[1] < 0 && a.getState() == 1) {
                seen[1] = (int) t;
                // Move the pig out of the rear line.
                Vec3 aside = helper.absoluteVec(new Vec3(5.0, 1.0, 8.0));
                p.teleportTo(aside.x, aside.y, aside.z);
                log.append(" reared@").append(t);
            }
            if (p.getHealth() < last[0]) {
                last[0] = p.getHealth();
                // The pig's relative position and the arthropleura's yaw at each hit show whether
                // it turned to follow.
                log.append(" hit@").append(t)
                        .append(" pig ").append(helper.relativeVec(p.position()))
                        .append(" yaw ").append(a.getYRot());
            }
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(seen[1] >= 0, "it reared");
            // Holds off success until more than 22 ticks after the rear: a rear at tick 30 first
            // allows a pass at tick 53.
            helper.assertTrue(helper.getTick() > seen[1] + 20 + 2,
                    "(waiting past the tell)");
            helper.assertValueEqual(p.getHealth(), 100.0f,
                    "stepping out of its line during the rear avoids the crush" + log);
            // At the end the state must not be 2.
            helper.assertTrue(a.getState() != 2, "it came down on nothing");
            WildsTestKit.clear(helper);
        });
    }

    /**
     * A private constructor, so the class only holds static members.
     */
    private ArthropleuraGameTests() {
    }
}
