package com.weltatix.primitivecraft.entity.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Grip used by the two ocean predators ({@link Anomalocaris} and {@link GiantAmmonite}) to hold
 * prey. {@link #pin} applies a full slowdown to movement, swim, jump, flying and gravity, and
 * pulls or teleports the victim to the hold point; {@link #release} removes every modifier. A
 * 20-tick server sweep ({@link #sweep}) frees any victim no longer held by a predator.
 */
public final class OceanOdditiesGrip {
    /** Shared modifier ids for all grip sources. */
    public static final Identifier MOVE =
            PrimitiveCraft.id("ocean_grip_movement");
    public static final Identifier SWIM =
            PrimitiveCraft.id("ocean_grip_swim");
    public static final Identifier JUMP =
            PrimitiveCraft.id("ocean_grip_jump");
    public static final Identifier FLY =
            PrimitiveCraft.id("ocean_grip_flight");
    public static final Identifier FALL =
            PrimitiveCraft.id("ocean_grip_gravity");

    /** Beyond this distance the victim is teleported to the hold point instead of pulled. */
    public static final double SNAP_DISTANCE = 1.5;
    /** Beyond this the victim has broken loose — drop its grip. */
    public static final double ESCAPE_DISTANCE = 6.0;

    private OceanOdditiesGrip() {}

    /**
     * Locks {@code victim} in place at {@code point} (its "feet" position). Modifiers already
     * present are left as they are, so re-pinning only refreshes the pull.
     */
    public static void pin(LivingEntity victim, Vec3 point) {
        lock(victim, Attributes.MOVEMENT_SPEED, MOVE);
        lock(victim, NeoForgeMod.SWIM_SPEED, SWIM);
        lock(victim, Attributes.JUMP_STRENGTH, JUMP);
        lock(victim, Attributes.FLYING_SPEED, FLY);
        lock(victim, Attributes.GRAVITY, FALL);

        if (victim.isPassenger()) {
            // A ridden mount would carry the victim away from the hold point, so it is dismounted
            // first.
            victim.stopRiding();
        }
        Vec3 d = point.subtract(victim.position());
        double distance = d.length();
        // SNAP_DISTANCE 1.5: a victim 2.0 blocks away is teleported, one 1.2 away is pulled.
        if (distance > SNAP_DISTANCE) {
            // Too far to pull — move it there directly.
            victim.teleportTo(point.x, point.y, point.z);
            victim.setDeltaMovement(Vec3.ZERO);
        } else {
            // Half the gap per call; a victim 1.0 block off gets a 0.5 block-per-tick pull.
            victim.setDeltaMovement(d.scale(0.5));
        }
        // With gravity at zero the victim can hang in place, and clearing fall distance keeps it
        // from taking fall damage once released.
        victim.resetFallDistance();
        if (victim instanceof net.minecraft.world.entity.Mob mob) {
            mob.getNavigation().stop();
        }
        // Players take velocity from their connection, not ticking: flag it so the snap lands.
        if (victim instanceof ServerPlayer) {
            victim.hurtMarked = true;
        }
    }

    /**
     * Feet position for a victim whose body is centred at {@code middle}.
     */
    public static Vec3 feetFor(LivingEntity victim, Vec3 middle) {
        // For a 1.8-tall victim centred at y=10, the feet sit at y=9.1.
        return middle.subtract(0.0, victim.getBbHeight() * 0.5, 0.0);
    }

    private static void lock(LivingEntity victim, net.minecraft.core.Holder<Attribute> attribute,
                             Identifier id) {
        AttributeInstance instance = victim.getAttribute(attribute);
        // Skipping an id already present keeps repeated pins from stacking, and
        // addTransientModifier means the grip is not saved with the entity.
        if (instance != null && !instance.hasModifier(id)) {
            // ADD_MULTIPLIED_TOTAL with -1.0 multiplies the final value by zero, so each locked
            // attribute ends at 0 whatever other modifiers exist.
            instance.addTransientModifier(new AttributeModifier(
                    id, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /** Removes every grip modifier from the victim. */
    public static void release(LivingEntity victim) {
        for (net.minecraft.core.Holder<Attribute> attribute : List.of(
                Attributes.MOVEMENT_SPEED, NeoForgeMod.SWIM_SPEED, Attributes.JUMP_STRENGTH,
                Attributes.FLYING_SPEED, Attributes.GRAVITY)) {
            AttributeInstance instance = victim.getAttribute(attribute);
            if (instance == null) {
                continue;
            }
            // Every id is removed from every attribute, so release does not depend on which id was
            // put on which attribute.
            instance.removeModifier(MOVE);
            instance.removeModifier(SWIM);
            instance.removeModifier(JUMP);
            instance.removeModifier(FLY);
            instance.removeModifier(FALL);
        }
    }

    public static boolean isGripped(LivingEntity entity) {
        // Only the movement modifier is checked; an entity with no movement attribute never counts
        // as gripped.
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        return speed != null && speed.hasModifier(MOVE);
    }

    /**
     * True while any nearby oddity has the victim as its {@code getPrey()}.
     */
    public static boolean heldByAnyone(LivingEntity victim) {
        // Scans a 16-block inflated box, so a predator holding prey from farther away is not seen
        // and the sweep will release that victim.
        return !victim.level()
                .getEntitiesOfClass(Anomalocaris.class, victim.getBoundingBox().inflate(16.0),
                        a -> a.getPrey() == victim).isEmpty()
                || !victim.level()
                .getEntitiesOfClass(GiantAmmonite.class, victim.getBoundingBox().inflate(16.0),
                        a -> a.getPrey() == victim).isEmpty();
    }

    /** 20-tick sweep: release victims nobody holds anymore. */
    public static void sweep(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity victim)) {
            return;
        }
        // Runs once a second per entity, at tick phase 7, and only on the server so client copies
        // never strip modifiers.
        if (victim.tickCount % 20 != 7 || !(victim.level() instanceof ServerLevel)) {
            return;
        }
        if (isGripped(victim) && !heldByAnyone(victim)) {
            release(victim);
        }
    }
}
