/*
 * The Great Teratorn's acid shot. It leaves dust particles in the bile colour as it flies, and it
 * bursts with larger dust and a splash sound. It is not dangerous, so the base class keeps its
 * normal block resistance and inertia. Its damage type key is built from ID in the mod's
 * namespace, so a damage type with that name must exist.
 */
package com.weltatix.primitivecraft.entity.boss;

import com.weltatix.primitivecraft.registry.ModBosses;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Not dangerous: no weakened block resistance and the plain inertia.
 */
public class TeratornAcid extends TeratornProjectile {

    public static final String ID = "teratorn_acid";

    public static final ResourceKey<DamageType> DAMAGE_TYPE = key(ID);

    /** Colour of the acid's dust particles. */
    public static final int BILE = 0x8C9452;
    /**
     * The trail and the burst use the same colour. The burst's larger scale, 3.0 against 2.4,
     * makes the impact stand out from the trail.
     */
    private static final ParticleOptions TRAIL = new DustParticleOptions(BILE, 2.4F);
    private static final ParticleOptions BURST = new DustParticleOptions(BILE, 3.0F);

    public TeratornAcid(EntityType<? extends TeratornAcid> type, Level level) {
        super(type, level);
    }

    public TeratornAcid(Level level, LivingEntity owner, Vec3 direction) {
        super(ModBosses.TERATORN_ACID.get(), owner, direction, level);
    }

    @Override
    public boolean isDangerous() {
        return false;
    }

    @Override
    protected ResourceKey<DamageType> damageType() {
        return DAMAGE_TYPE;
    }

    @Override
    protected @Nullable ParticleOptions getTrailParticle() {
        return TRAIL;
    }

    @Override
    protected ParticleOptions burstParticle() {
        return BURST;
    }

    @Override
    protected Holder<SoundEvent> burstSound() {
        // SoundEvents.GENERIC_SPLASH is a plain SoundEvent here. It is wrapped from the sound
        // registry because burstSound must return a Holder.
        return BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.GENERIC_SPLASH);
    }
}
