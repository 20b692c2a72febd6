package com.weltatix.primitivecraft.gametest.cave;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Shared scaffolding for the cave fauna game tests. */
final class CaveFaunaTestKit {

    private CaveFaunaTestKit() {}

    /** A stone-walled basin with a gravel floor and {@code depth} layers of water over it. */
    static void pool(GameTestHelper helper, int x0, int z0, int x1, int z1, int depth) {
        // The loop runs one block past each bound, so the ring outside x0..x1, z0..z1 becomes the
        // stone rim; with x0=1, x1=7 it covers x 0 to 8.
        for (int x = x0 - 1; x <= x1 + 1; x++) {
            for (int z = z0 - 1; z <= z1 + 1; z++) {
                boolean rim = x < x0 || x > x1 || z < z0 || z > z1;
                helper.setBlock(x, 0, z, rim ? Blocks.STONE : Blocks.GRAVEL);
                // Water fills layers 1..depth over the gravel; a depth of 0 or less lays only the
                // floor and rim.
                for (int y = 1; y <= depth; y++) {
                    helper.setBlock(x, y, z, rim ? Blocks.STONE : Blocks.WATER);
                }
            }
        }
    }

    /** A pig without AI, with its health set by the test. */
    static Pig pig(GameTestHelper helper, double x, double y, double z, double health) {
        Pig p = helper.spawn(EntityType.PIG, new Vec3(x, y, z));
        p.setNoAi(true);
        p.setPersistenceRequired();
        // The maximum is raised before the health is set, since health above the current maximum
        // would be clamped.
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        p.setHealth((float) health);
        return p;
    }

    /** A villager without AI, used as an attacker other than the prey. */
    static Villager ally(
            GameTestHelper helper, double x, double y, double z) {
        Villager v = helper.spawn(
                EntityType.VILLAGER, new Vec3(x, y, z));
        v.setNoAi(true);
        v.setPersistenceRequired();
        return v;
    }

    /** A mob's base XP, read from its private {@code xpReward} field. */
    static int xpReward(GameTestHelper helper, Mob mob) {
        try {
            // A missing field or refused access ends up as a test failure through the catch below,
            // not as an unchecked error.
            Field f = Mob.class.getDeclaredField("xpReward");
            f.setAccessible(true);
            return f.getInt(mob);
        } catch (ReflectiveOperationException e) {
            throw helper.assertionException("cannot read Mob.xpReward: " + e);
        }
    }

    /**
     * The lowest and highest {@code getBaseExperienceReward} over {@code trials} draws.
     */
    static int[] xpRange(GameTestHelper helper, Mob mob, int trials) {
        try {
            Method m =
                    Mob.class.getDeclaredMethod("getBaseExperienceReward", ServerLevel.class);
            m.setAccessible(true);
            // With trials of 0 or less the loop never runs and the pair stays MAX_VALUE,
            // MIN_VALUE, which fails any lo >= 1 check.
            int lo = Integer.MAX_VALUE;
            int hi = Integer.MIN_VALUE;
            for (int i = 0; i < trials; i++) {
                // Each call is a fresh draw, so more trials widen the observed range toward the
                // true one.
                int v = (int) m.invoke(mob, helper.getLevel());
                lo = Math.min(lo, v);
                hi = Math.max(hi, v);
            }
            return new int[]{lo, hi};
        } catch (ReflectiveOperationException e) {
            throw helper.assertionException("cannot call getBaseExperienceReward: " + e);
        }
    }

    /** The {@code attackInterval} of a freshly built {@code MeleeAttackGoal}, read by reflection. */
    static int meleeInterval(GameTestHelper helper, PathfinderMob mob) {
        try {
            Field f = MeleeAttackGoal.class
                    .getDeclaredField("attackInterval");
            f.setAccessible(true);
            // A new goal is built on each call, so the value is the one the constructor sets, not
            // one a running goal has changed.
            return f.getInt(new MeleeAttackGoal(mob, 1.0, false));
        } catch (ReflectiveOperationException e) {
            throw helper.assertionException("cannot read MeleeAttackGoal.attackInterval: " + e);
        }
    }

    /** The absolute difference between two angles, in radians. */
    static float angleDiff(float a, float b) {
        // atan2 of sin and cos wraps the difference into [-pi, pi], so angles a full turn apart
        // compare as equal: 0.1 and 0.1 + 2pi give about 0.
        return (float) Math.abs(Math.atan2(Math.sin(a - b), Math.cos(a - b)));
    }
}
