package com.weltatix.primitivecraft.entity.river;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Temporarily pins a victim at a point.
 *
 * <p>Movement speed, jump strength and gravity are each multiplied down to zero by a transient
 * {@linkplain AttributeModifier modifier} under the holder's own ids, which is also what lets
 * {@link #unlock} remove them by id.
 */
public final class RiverMonstersHold {

    /** Modifier amount that, as a total multiplier, brings an attribute down to zero. */
    private static final double HELD = -1.0D;

    /**
     * Ids must be distinct per holder and differ from other modifiers, since unlock removes
     * anything under them.
     */
    private final Identifier move;
    private final Identifier jump;
    private final Identifier gravity;

    public RiverMonstersHold(Identifier move, Identifier jump, Identifier gravity) {
        this.move = move;
        this.jump = jump;
        this.gravity = gravity;
    }

    /**
     * Locks {@code victim} and moves it to {@code point}: snapped there when far away, pulled
     * gently toward it when close.
     */
    public void pin(LivingEntity victim, Vec3 point) {
        lock(victim, Attributes.MOVEMENT_SPEED, this.move);
        lock(victim, Attributes.JUMP_STRENGTH, this.jump);
        // With gravity multiplied to zero the victim floats, which is why the pull or snap can
        // hold it mid-water or mid-air.
        lock(victim, Attributes.GRAVITY, this.gravity);
        // A pinned victim is taken off whatever it rides.
        if (victim.isPassenger()) {
            victim.stopRiding();
        }

        Vec3 d = point.subtract(victim.position());
        // Beyond 2.5 blocks a pull of 0.6 of the gap per tick would overshoot or lag, so it
        // teleports instead; at 2.5 the pull is 1.5 blocks.
        if (d.length() > 2.5D) {
            // Too far to pull: snap into place.
            victim.teleportTo(point.x, point.y, point.z);
            victim.setDeltaMovement(Vec3.ZERO);
        } else {
            // Close enough: pull toward the point.
            victim.setDeltaMovement(d.scale(0.6D));
        }
        // Clears fall distance so release after a hold in the air does not deal the accumulated
        // fall damage.
        victim.resetFallDistance();
        // Forces a motion sync so the client sees the pull or snap.
        victim.hurtMarked = true;
        if (victim instanceof Mob mob) {
            mob.getNavigation().stop();
        }
    }

    /** Whether {@link #pin} currently holds {@code victim}. */
    public boolean isPinned(LivingEntity victim) {
        AttributeInstance speed = victim.getAttribute(Attributes.MOVEMENT_SPEED);
        // Only the movement lock is checked; a victim missing that attribute reads as not pinned.
        return speed != null && speed.hasModifier(this.move);
    }

    /** Removes every lock this holder added. */
    public void unlock(LivingEntity victim) {
        for (var attribute : List.of(
                Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH, Attributes.GRAVITY)) {
            AttributeInstance instance = victim.getAttribute(attribute);
            if (instance != null) {
                // Every id is tried on every attribute; removing an absent modifier is harmless,
                // so partial locks clear too.
                instance.removeModifier(this.move);
                instance.removeModifier(this.jump);
                instance.removeModifier(this.gravity);
            }
        }
        victim.resetFallDistance();
    }

    private static void lock(LivingEntity victim, Holder<Attribute> attribute, Identifier id) {
        AttributeInstance instance = victim.getAttribute(attribute);
        // Skips an existing id so repeated pins each tick do not try to add a duplicate modifier.
        if (instance != null && !instance.hasModifier(id)) {
            instance.addTransientModifier(new AttributeModifier(id, HELD, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }
}
