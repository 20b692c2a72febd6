/*
 * Runs a thrown item projectile that deals 2 damage to any entity it strikes and entangles living
 * targets for 80 ticks, credited to the thrower. The parent onHit dispatches to onHitEntity first;
 * afterwards, on the server, onHit either drops one copy of the item or broadcasts entity event 3,
 * then removes the projectile. handleEntityEvent answers event 3 on the client with eight item
 * particles.
 */
package com.weltatix.primitivecraft.entity;

import com.weltatix.primitivecraft.registry.ModEffects;
import com.weltatix.primitivecraft.registry.ModEntities;
import com.weltatix.primitivecraft.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** A bola in flight. It damages what it hits and entangles living targets; after any
 *  hit it drops back as an item with a 75% chance, otherwise it breaks apart. */
public class ThrownBola extends ThrowableItemProjectile {
    /**
     * 80 ticks is four seconds at 20 ticks per second.
     */
    public static final int ENTANGLE_TICKS = 80;
    /**
     * Compared with nextFloat, which lies in [0, 1), so recovery happens three times in four.
     */
    private static final float RECOVER_CHANCE = 0.75F;

    public ThrownBola(EntityType<? extends ThrownBola> type, Level level) {
        super(type, level);
    }

    /**
     * The given stack is the item carried in flight, dropped on recovery and shown as particles on
     * breaking.
     */
    public ThrownBola(Level level, LivingEntity thrower, ItemStack stack) {
        super(ModEntities.BOLA.get(), thrower, level, stack);
    }

    public ThrownBola(Level level, double x, double y, double z, ItemStack stack) {
        super(ModEntities.BOLA.get(), x, y, z, level, stack);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.BOLA.get();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        // Damage and effects are applied on the server only.
        if (level() instanceof ServerLevel serverLevel) {
            hit.getEntity().hurtServer(serverLevel, damageSources().thrown(this, getOwner()), 2.0F);
            if (hit.getEntity() instanceof LivingEntity living) {
                // The effect is added whatever hurtServer returned, so a blocked hit still
                // entangles.
                living.addEffect(new MobEffectInstance(ModEffects.ENTANGLED, ENTANGLE_TICKS), getOwner());
                serverLevel.playSound(null, living.getX(), living.getY(), living.getZ(),
                        SoundEvents.WOOL_PLACE, SoundSource.NEUTRAL, 1.0F, 0.7F); // the cords landing
            }
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (level() instanceof ServerLevel serverLevel) {
            if (canRecover() && random.nextFloat() < RECOVER_CHANCE) {
                // Drops exactly one item even when the carried stack holds more.
                spawnAtLocation(serverLevel, getItem().copyWithCount(1));
            } else {
                // Entity event 3 reaches clients, where handleEntityEvent draws the breaking
                // particles.
                serverLevel.broadcastEntityEvent(this, (byte) 3); // broken: item particles
            }
            // Discarded after every server-side hit, on blocks and entities alike, whether or not
            // an item dropped.
            discard();
        }
    }

    /** Projectiles marked intangible never drop back as an item. */
    private boolean canRecover() {
        return !getItem().has(DataComponents.INTANGIBLE_PROJECTILE);
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == 3) {
            ItemParticleOption particle = new ItemParticleOption(ParticleTypes.ITEM,
                    ItemStackTemplate.fromNonEmptyStack(getItem()));
            // Eight particles at the projectile's position with no velocity.
            for (int i = 0; i < 8; i++) {
                level().addParticle(particle, getX(), getY(), getZ(), 0.0, 0.0, 0.0);
            }
        }
    }
}
