package com.weltatix.primitivecraft.entity.refuge;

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
 * Holds a victim in the great reptiles' jaws: zeroes the victim's movement speed, jump strength
 * and gravity by adding a -100% total-multiplier modifier to each of those attributes, so the
 * hold works on any living entity. {@link #unlock} strips all three modifiers again.
 */
public final class RefugesHold {
    /**
     * Ids of the three hold modifiers; all three are removed from every attribute in unlock, so
     * they must be distinct from any other modifier id on those attributes.
     */
    private final Identifier move, jump, gravity;

    public RefugesHold(Identifier move, Identifier jump, Identifier gravity) {
        this.move = move;
        this.jump = jump;
        this.gravity = gravity;
    }

    /** Locks the victim, lifts them out of any vehicle, and pulls (or snaps) them onto the bite point. */
    public void pin(LivingEntity victim, Vec3 point) {
        // A -1.0 total multiplier takes each attribute to zero whatever its base value, e.g. 0.1
        // speed becomes 0.1 * (1 - 1) = 0. Locking skips an id that is already present, so calling
        // pin every tick does not stack modifiers.
        lock(victim, Attributes.MOVEMENT_SPEED, move);
        lock(victim, Attributes.JUMP_STRENGTH, jump);
        lock(victim, Attributes.GRAVITY, gravity);
        // Dismount first, otherwise the vehicle keeps moving the victim and the pull below has no
        // effect.
        if (victim.isPassenger()) victim.stopRiding();
        Vec3 d = point.subtract(victim.position());
        // A victim more than 2.5 blocks away is snapped onto the point; nearer, 60% of the gap is
        // set as velocity, so a 2-block gap gives a 1.2-block step.
        if (d.length() > 2.5) {
            victim.teleportTo(point.x, point.y, point.z);
            victim.setDeltaMovement(Vec3.ZERO);
        } else {
            // Close enough: pull the victim part of the way toward the bite point each call.
            victim.setDeltaMovement(d.scale(0.6));
        }
        // With gravity at zero the victim can hang above the ground; clearing the fall distance
        // keeps an early release from dealing landing damage built up during the hold.
        victim.resetFallDistance();
        // Flags the velocity change to be sent to the client, which players need because they
        // drive their own motion.
        victim.hurtMarked = true;
        if (victim instanceof Mob mob) mob.getNavigation().stop();
    }

    /**
     * Only the movement-speed lock is checked, so an entity without that attribute is never
     * reported as pinned.
     */
    public boolean isPinned(LivingEntity victim) {
        AttributeInstance a = victim.getAttribute(Attributes.MOVEMENT_SPEED);
        return a != null && a.hasModifier(move);
    }

    /** Strips all three locks and clears the accumulated fall distance. */
    public void unlock(LivingEntity victim) {
        // Tries every id on every attribute, so unlock never fails when an attribute is missing or
        // a modifier was never added.
        for (Holder<Attribute> a :
                List.of(Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH, Attributes.GRAVITY)) {
            AttributeInstance inst = victim.getAttribute(a);
            if (inst != null) {
                inst.removeModifier(move);
                inst.removeModifier(jump);
                inst.removeModifier(gravity);
            }
        }
        victim.resetFallDistance();
    }

    private static void lock(LivingEntity victim, Holder<Attribute> attr, Identifier id) {
        AttributeInstance a = victim.getAttribute(attr);
        if (a != null && !a.hasModifier(id))
            a.addTransientModifier(new AttributeModifier(id, -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }
}
