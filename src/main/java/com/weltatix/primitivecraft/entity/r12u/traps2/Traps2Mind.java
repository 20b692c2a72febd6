package com.weltatix.primitivecraft.entity.r12u.traps2;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Takes over a mob's movement: a high-priority goal that walks it to a point and faces
 * another, and a target goal that keeps it from hunting. {@link #tick()} also clears the
 * mob's target and the brain's ATTACK_TARGET memory, and re-paths while the goal is not
 * running.
 */
public final class Traps2Mind {

    /** Priority of both clamp goals. */
    public static final int PRIORITY = -20;

    /**
     * One mind per take(); its goals belong to this mob and must be removed through end().
     */
    private final Mob mob;
    private final Legs legs = new Legs();
    private final NoTarget noTarget = new NoTarget();
    private @Nullable Vec3 goTo;
    private @Nullable Vec3 lookAt;
    private double speed = 1.0D;
    private boolean ended;

    private Traps2Mind(Mob mob) {
        this.mob = mob;
    }

    /** Clear the mob's target and path and add the clamp goals. */
    public static Traps2Mind take(Mob mob) {
        var mind = new Traps2Mind(mob);
        // The target and path are cleared first so the mob does not finish an attack or walk
        // before the clamp goals first run.
        mob.setTarget(null);
        mob.getNavigation().stop();
        // Priority -20 sits ahead of normal goals, and both goals are non-interruptable, so they
        // hold the MOVE, LOOK, JUMP and TARGET flags until end().
        mob.goalSelector.addGoal(PRIORITY, mind.legs);
        mob.targetSelector.addGoal(PRIORITY, mind.noTarget);
        return mind;
    }

    public Mob mob() {
        return mob;
    }

    /** Set the destination (null = plain stand) and its speed. */
    public void goTo(@Nullable Vec3 point, double speedModifier) {
        this.goTo = point;
        this.speed = speedModifier;
    }

    /** Set the point to face (null = none). */
    public void lookAt(@Nullable Vec3 point) {
        this.lookAt = point;
    }

    /** Inside arrival slack of the current destination? */
    public boolean arrived(double within) {
        // Distances are compared squared; within 0.6 means within 0.36 squared blocks. With no
        // destination, the mob always counts as arrived.
        return goTo == null || mob.position().distanceToSqr(goTo) <= within * within;
    }

    /** Clear target and attack memory, and re-path every 10 ticks while the goal is not running. */
    public void tick() {
        if (ended) {
            return;
        }
        if (mob.getTarget() != null) {
            mob.setTarget(null);
        }
        // The brain can set its own attack target; erase it as well
        if (mob.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
            mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }
        // A fallback while Legs is not running, such as before the selector starts it; it re-paths
        // only every 10 ticks to limit pathfinding.
        if (mob.tickCount % 10 == 0 && !legs.running && goTo != null && mob.isAlive()) {
            mob.getNavigation().moveTo(goTo.x, goTo.y, goTo.z, speed);
        }
    }

    /** Remove the clamps and free the mob; idempotent. */
    public void end() {
        // ended is set before the goals are removed, so canContinueToUse is already false if
        // anything polls them.
        if (ended) {
            return;
        }
        ended = true;
        mob.goalSelector.removeGoal(legs);
        mob.targetSelector.removeGoal(noTarget);
        mob.getNavigation().stop();
    }

    public boolean ended() {
        return ended;
    }

    /** Was the mob struck within the last 10 ticks? */
    public boolean hurtRecently() {
        LivingEntity by = mob.getLastHurtByMob();
        // Ten ticks is measured on the mob's own tickCount, against the timestamp the game records
        // when it is hit.
        return by != null && (mob.tickCount - mob.getLastHurtByMobTimestamp()) < 10;
    }

    /** Walks to the destination and looks at the look point. */
    private final class Legs extends Goal {
        private boolean running;

        Legs() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override public boolean canUse() { return !ended; }
        @Override public boolean canContinueToUse() { return !ended; }
        @Override public boolean isInterruptable() { return false; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void start() {
            running = true;
        }

        @Override
        public void stop() {
            running = false;
            mob.getNavigation().stop();
        }

        @Override
        public void tick() {
            Mob m = mob;
            Vec3 to = goTo;
            // Re-paths when the path finishes or every 20 ticks, so a moving destination is
            // followed without computing a new path each tick.
            if (to != null && !arrived(0.6D)) {
                if (m.getNavigation().isDone() || m.tickCount % 20 == 0) {
                    m.getNavigation().moveTo(to.x, to.y, to.z, speed);
                }
            } else {
                // Stops at arrival, or with no destination, so the mob holds still instead of
                // drifting.
                m.getNavigation().stop();
            }
            Vec3 look = lookAt;
            if (look != null) {
                m.getLookControl().setLookAt(look.x, look.y, look.z, 20.0F, 20.0F);
            }
        }
    }

    /** The target clamp: keeps the mob without a target until ended. */
    private final class NoTarget extends Goal {
        NoTarget() {
            setFlags(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override public boolean canUse() { return !ended; }
        @Override public boolean canContinueToUse() { return !ended; }
        @Override public boolean isInterruptable() { return false; }

        @Override
        public void start() {
            mob.setTarget(null);
        }

        @Override
        public void tick() {
            // A target set after start is cleared again every tick
            mob.setTarget(null);
        }
    }
}
