/*
 * The Great Teratorn's bone shot. It flies with the dangerous inertia. In its blast, the
 * resistance of any block it can break is capped at the base class's limit, so stronger blocks
 * give way. It bursts into bone block particles with the generic explosion sound. Its damage type
 * key comes from ID in the mod's namespace.
 */
package com.weltatix.primitivecraft.entity.boss;

import com.weltatix.primitivecraft.registry.ModBosses;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Dangerous bone projectile: its blast weakens the blocks it can break.
 */
public class TeratornBone extends TeratornProjectile {

    public static final String ID = "teratorn_bone";

    public static final ResourceKey<DamageType> DAMAGE_TYPE = key(ID);

    /**
     * The impact explosion throws bone block fragments as both of its particles. The shot has no
     * trail particle while it flies.
     */
    private static final ParticleOptions BURST = new BlockParticleOption(
            ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState());

    public TeratornBone(EntityType<? extends TeratornBone> type, Level level) {
        super(type, level);
    }

    public TeratornBone(Level level, LivingEntity owner, Vec3 direction) {
        super(ModBosses.TERATORN_BONE.get(), owner, direction, level);
    }

    @Override
    public boolean isDangerous() {
        return true;
    }

    @Override
    protected ResourceKey<DamageType> damageType() {
        return DAMAGE_TYPE;
    }

    @Override
    protected @Nullable ParticleOptions getTrailParticle() {
        // Null means no trail particle is spawned while the bone flies.
        return null;
    }

    @Override
    protected ParticleOptions burstParticle() {
        return BURST;
    }

    @Override
    protected Holder<SoundEvent> burstSound() {
        // SoundEvents.GENERIC_EXPLODE is already a Holder, so no registry wrapping is needed here,
        // unlike the acid's splash sound.
        return SoundEvents.GENERIC_EXPLODE;
    }
}
