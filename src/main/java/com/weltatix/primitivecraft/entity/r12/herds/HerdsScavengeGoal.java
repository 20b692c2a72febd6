/*
 * Sends a mob to a carcass and feeds it there. canUse scans for the closest carcass that still has
 * meat, tick walks to it and bites once in reach, and stop imposes a long cooldown before the next
 * scan. The carcass field is set by canUse, read by tick and canContinueToUse, and cleared by
 * stop.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jspecify.annotations.Nullable;

/**
 * Sends a free mob to the nearest {@link HerdsCarcass} with meat left within
 * {@link #SEARCH} blocks, where it bites on a cadence and heals a little for each
 * successful bite.
 */
public class HerdsScavengeGoal extends Goal {

    public static final double SEARCH = 40.0D;

    private final PathfinderMob mob;
    private @Nullable HerdsCarcass carcass;
    private int wait, repath, bite, time, rest;

    public HerdsScavengeGoal(PathfinderMob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // rest drops by 2 per call, so the 1200 set by stop blocks 600 calls; wait starts counting
        // only after that, limiting scans to one every 20 calls.
        if (rest > 0) { rest -= 2; return false; }
        if (--wait > 0) return false;
        wait = 20;
        if (!HerdsShadowGoal.free(mob)) return false;
        long t0 = System.nanoTime();
        HerdsCarcass best = null;
        double bestD = Double.MAX_VALUE;
        for (HerdsCarcass c : mob.level().getEntitiesOfClass(HerdsCarcass.class,
                mob.getBoundingBox().inflate(SEARCH, 8.0D, SEARCH), HerdsCarcass::hasMeat)) {
            double d = c.distanceToSqr(mob);
            if (d < bestD) { bestD = d; best = c; }
        }
        HerdsColumns.nanos += System.nanoTime() - t0;
        carcass = best;
        return best != null;
    }

    @Override
    public boolean canContinueToUse() {
        return carcass != null && carcass.isAlive() && carcass.hasMeat()
                && time < 600 && HerdsShadowGoal.free(mob);
    }

    @Override
    public void start() { time = 0; repath = 0; bite = 30; }

    @Override
    public void stop() { carcass = null; rest = 1200; mob.getNavigation().stop(); }

    @Override
    public void tick() {
        HerdsCarcass c = carcass;
        if (c == null) return;
        time++;
        mob.getLookControl().setLookAt(c.getX(), c.getY(), c.getZ(), 30f, 30f);
        // With a carcass 2 wide and a mob 1 wide, reach is 1 + 0.5 + 1 = 2.5 blocks, compared
        // squared as 6.25.
        double reach = c.getBbWidth() * 0.5 + mob.getBbWidth() * 0.5 + 1.0;
        if (mob.distanceToSqr(c) > reach * reach) {
            if (--repath <= 0) {
                repath = 15;
                mob.getNavigation().moveTo(c.getX(), c.getY(), c.getZ(), 1.1);
            }
            return;
        }
        mob.getNavigation().stop();
        // bite counts down only on ticks spent in reach. The first bite comes 30 such ticks after
        // start, and later ones come every 40 to 59 ticks; the mob heals only when the carcass
        // accepts the bite.
        if (--bite <= 0) {
            bite = 40 + mob.getRandom().nextInt(20);
            if (c.bite(mob)) mob.heal(2.0F);
        }
    }

    public @Nullable HerdsCarcass carcass() {
        return carcass;
    }
}
