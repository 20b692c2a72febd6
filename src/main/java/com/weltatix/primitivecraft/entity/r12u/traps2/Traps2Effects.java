package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * <b>Transient attribute modifications</b>. Two conditions: the spore cough (movement
 * speed) and slime contact (movement speed and jump). Both stamp
 * {@code ADD_MULTIPLIED_TOTAL} modifiers and are tracked by expiry tick; a server-side
 * sweep over living entities removes the modifiers when their time has elapsed.
 */
public final class Traps2Effects {

    public static final Identifier COUGH = PrimitiveCraft.id("traps2_spore_cough");
    public static final Identifier SLIMED = PrimitiveCraft.id("traps2_slimed");
    public static final Identifier SLIMED_JUMP = PrimitiveCraft.id("traps2_slimed_jump");

    /** -30% movement while coughing. */
    public static final double COUGH_SLOW = -0.30;
    /** -50% movement (and jump) inside the slime. */
    public static final double SLIME_SLOW = -0.50;

    /**
     * Keyed by UUID, server-side static state; entries are never saved, so after a reload a
     * modifier can exist with no tracked expiry.
     */
    private static final Map<UUID, Long> COUGH_UNTIL = new HashMap<>();
    private static final Map<UUID, Long> SLIMED_UNTIL = new HashMap<>();

    /** Stamp (or refresh) the cough modifier; expires on the shared sweep. */
    public static void cough(LivingEntity entity, int ticks) {
        if (!has(entity, Attributes.MOVEMENT_SPEED, COUGH)) {
            COUGH_UNTIL.remove(entity.getUUID());
        }
        put(entity, Attributes.MOVEMENT_SPEED, COUGH, COUGH_SLOW);
        // merge with max means a shorter re-stamp never cuts an existing longer duration; e.g.
        // until 500 then now 400 plus 50 keeps 500.
        COUGH_UNTIL.merge(entity.getUUID(), entity.level().getGameTime() + ticks, Math::max);
    }

    /** Stamp (or refresh) the slime modifiers (movement and jump). */
    public static void slime(LivingEntity entity, int ticks) {
        if (!has(entity, Attributes.MOVEMENT_SPEED, SLIMED)) {
            SLIMED_UNTIL.remove(entity.getUUID());
        }
        put(entity, Attributes.MOVEMENT_SPEED, SLIMED, SLIME_SLOW);
        // Jump uses the same -50%, so with ADD_MULTIPLIED_TOTAL a jump strength of 0.42 becomes
        // 0.21.
        put(entity, Attributes.JUMP_STRENGTH, SLIMED_JUMP, SLIME_SLOW);
        SLIMED_UNTIL.merge(entity.getUUID(), entity.level().getGameTime() + ticks, Math::max);
    }

    public static boolean coughing(LivingEntity entity) {
        // Reads the live attribute, not the expiry map, so it also reports modifiers left over
        // from before a reload.
        return has(entity, Attributes.MOVEMENT_SPEED, COUGH);
    }

    public static boolean slimed(LivingEntity entity) {
        return has(entity, Attributes.MOVEMENT_SPEED, SLIMED);
    }

    /** Strip both conditions now. */
    public static void clear(LivingEntity entity) {
        remove(entity, Attributes.MOVEMENT_SPEED, COUGH);
        remove(entity, Attributes.MOVEMENT_SPEED, SLIMED);
        remove(entity, Attributes.JUMP_STRENGTH, SLIMED_JUMP);
        COUGH_UNTIL.remove(entity.getUUID());
        SLIMED_UNTIL.remove(entity.getUUID());
    }

    /**
     * The expiry sweep: drop every condition whose time has elapsed. A modifier with no
     * tracked expiry (e.g. after a reload) is dropped at once.
     */
    public static void sweep(EntityTickEvent.Post event) {
        // Server only, and only one tick in five per entity (tickCount 3, 8, 13...), so expiry can
        // lag by up to 4 ticks.
        if (!(event.getEntity() instanceof LivingEntity living)
                || living.level().isClientSide() || living.tickCount % 5 != 3) {
            return;
        }
        long now = living.level().getGameTime();
        UUID id = living.getUUID();
        Long coughUntil = COUGH_UNTIL.get(id);
        // With no tracked expiry, the cough modifier is treated as already expired and removed.
        if (coughUntil != null ? now >= coughUntil : has(living, Attributes.MOVEMENT_SPEED, COUGH)) {
            remove(living, Attributes.MOVEMENT_SPEED, COUGH);
            COUGH_UNTIL.remove(id);
        }
        Long slimedUntil = SLIMED_UNTIL.get(id);
        if (slimedUntil != null ? now >= slimedUntil : has(living, Attributes.MOVEMENT_SPEED, SLIMED)) {
            remove(living, Attributes.MOVEMENT_SPEED, SLIMED);
            remove(living, Attributes.JUMP_STRENGTH, SLIMED_JUMP);
            SLIMED_UNTIL.remove(id);
        }
        // Prune long-expired entries of entities that are gone
        if (COUGH_UNTIL.size() + SLIMED_UNTIL.size() > 512) {
            COUGH_UNTIL.values().removeIf(t -> now - t > 1200L);
            SLIMED_UNTIL.values().removeIf(t -> now - t > 1200L);
        }
    }

    private static void put(LivingEntity entity, Holder<Attribute> attribute,
                            Identifier id, double amount) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // An existing modifier is left untouched; a refresh only extends the expiry, and adding a
        // second modifier with the same id would be rejected.
        if (instance != null && !instance.hasModifier(id)) {
            instance.addTransientModifier(new AttributeModifier(
                    id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static boolean has(LivingEntity entity,
                               Holder<Attribute> attribute,
                               Identifier id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance != null && instance.hasModifier(id);
    }

    private static void remove(LivingEntity entity,
                               Holder<Attribute> attribute,
                               Identifier id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(id);
        }
    }

    private Traps2Effects() {
    }
}
