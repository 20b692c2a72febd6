package com.weltatix.primitivecraft.entity.shell;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.river.RiverMonstersHold;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A seized victim: holds a mob pinned at a point and reports a pinch every
 * fixed interval, through the shared river-monster hold modifiers.
 *
 * Value class, not a Goal — the owner ticks it itself.
 *
 * Damage from any third party breaks the grip; a victim that deals enough
 * damage to the owner frees itself. The owner decides the escape damage.
 */
public final class ShellsGrip {
    private final RiverMonstersHold hold;
    private final int interval;
    private final int cap;
    private final float escape;

    private @Nullable LivingEntity held;
    private int ticks;
    private float victimDamage;

    /**
     * @param id          namespaced-path prefix for the three grip modifiers
     * @param interval    ticks between pinches
     * @param cap         ticks until the grip lets go on its own
     * @param escape      damage the victim must deal to the owner to break free
     */
    public ShellsGrip(String id, int interval, int cap, float escape) {
        this.hold = new RiverMonstersHold(
                PrimitiveCraft.id(id + "_hold_movement"),
                PrimitiveCraft.id(id + "_hold_jump"),
                PrimitiveCraft.id(id + "_hold_gravity"));
        this.interval = interval;
        this.cap = cap;
        this.escape = escape;
    }

    public @Nullable LivingEntity held() {
        return this.held;
    }

    public boolean holding() {
        return this.held != null;
    }

    public int ticks() {
        return this.ticks;
    }

    public boolean isPinned(LivingEntity e) {
        return this.hold.isPinned(e);
    }

    /** The standard seizure precondition. */
    public static boolean holdable(Entity self, LivingEntity e) {
        return e.isAlive()
                && e.level() == self.level()
                && !e.isSpectator()
                && !(e instanceof Player player && player.isCreative());
    }

    public void start(LivingEntity victim, Vec3 point) {
        this.held = victim;
        this.ticks = 0;
        this.victimDamage = 0.0F;
        this.hold.pin(victim, point);
    }

    /**
     * Advance one tick. Pins the victim to `point` every tick and reports
     * whether this is a pinch tick — the owner applies its own bite there.
     *
     * @return true when the pinch lands this tick
     */
    public boolean tick(Entity self, Vec3 point) {
        LivingEntity victim = this.held;
        if (victim == null) {
            return false;
        }
        // A victim that dies, changes level, turns spectator or creative is released without a
        // pinch.
        if (!holdable(self, victim)) {
            this.release();
            return false;
        }
        this.ticks++;
        this.hold.pin(victim, point);
        // Pinches fall on every interval-th tick counted from the start, so an interval of 20
        // pinches on ticks 20, 40 and so on.
        boolean pinch = this.ticks % this.interval == 0;
        // The pinch flag is computed before releasing, so a pinch that falls on the cap tick is
        // still reported.
        if (this.ticks >= this.cap) {
            this.release(); // the grip lets go on its own after cap ticks
        }
        return pinch;
    }

    /**
     * Hurt hook for the owning mob.
     * @return true if the grip broke
     */
    public boolean onHurt(Entity self, @Nullable Entity attacker, float lost) {
        LivingEntity victim = this.held;
        // Zero or negative damage never affects the grip.
        if (victim == null || lost <= 0.0F) {
            return false;
        }
        // Damage from the victim accumulates across hits until it reaches the escape amount; the
        // owner's own damage is ignored.
        if (attacker == victim) {
            this.victimDamage += lost;
            if (this.victimDamage >= this.escape) {
                this.release();
                return true;
            }
        } else if (attacker != null && attacker != self) {
            this.release(); // any other attacker breaks the grip
            return true;
        }
        return false;
    }

    public void release() {
        LivingEntity victim = this.held;
        // The field is cleared before unlocking, so holding() is already false when the hold
        // modifiers come off.
        this.held = null;
        if (victim != null) {
            this.hold.unlock(victim);
        }
    }
}
