/*
 * Defines a harmful mob effect that holds its target down in two ways. The constructor attaches
 * attribute modifiers that cut ground and flying speed and remove jumping. The per-tick hook,
 * which runs every tick, damps horizontal motion and forces a downward pull while the entity is
 * neither on the ground nor in water.
 */
package com.weltatix.primitivecraft.effect;

import com.weltatix.primitivecraft.PrimitiveCraft;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Holds the target down: cuts movement and flying speed, blocks jumping, and while the
 * target is airborne damps its horizontal motion and pulls it downward.
 */
public class EntangledEffect extends MobEffect {

    public EntangledEffect() {
        super(MobEffectCategory.HARMFUL, 0x8A6A3A);
        // ADD_MULTIPLIED_TOTAL with -0.85 scales the final speed by 0.15, so a speed of 0.1 drops
        // to 0.015.
        addAttributeModifier(
            Attributes.MOVEMENT_SPEED,
            PrimitiveCraft.id("entangled_speed"),
            -0.85D,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addAttributeModifier(
            Attributes.FLYING_SPEED,
            PrimitiveCraft.id("entangled_flying"),
            -0.85D,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // A -1.0 total multiplier scales jump strength to zero.
        addAttributeModifier(
            Attributes.JUMP_STRENGTH,
            PrimitiveCraft.id("entangled_jump"),
            -1.0D,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int tickCount, int amplitude) {
        // Returning true every tick keeps the airborne pull continuous rather than pulsed.
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplitude) {
        if (!entity.onGround() && !entity.isInWater()) {
            Vec3 motion = entity.getDeltaMovement();
            entity.setDeltaMovement(
                motion.x * 0.5D,
                Math.min(motion.y, -0.35D),
                motion.z * 0.5D);
            // hurtMarked makes the server push the changed velocity to the client, which player
            // movement would otherwise override.
            entity.hurtMarked = true;
        }
        return true;
    }
}
