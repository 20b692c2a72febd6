package com.weltatix.primitivecraft.entity.boss;

import com.weltatix.primitivecraft.PrimitiveCraft;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.hurtingprojectile.AbstractHurtingProjectile;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Base for the Great Teratorn's projectiles.
 */
public abstract class TeratornProjectile extends AbstractHurtingProjectile {

    /** Damage of a direct hit when the projectile has a living owner. */
    public static final float DAMAGE = 8.0F;
    /** Magic damage of a direct hit without a living owner. */
    public static final float OWNERLESS_DAMAGE = 5.0F;
    /** Health restored to the owner when the hit kills. */
    public static final float KILL_HEAL = 5.0F;
    /** Power of the impact explosion. */
    public static final float BLAST_POWER = 1.0F;

    /** Wither time from a hit is 10s on normal, 40s on hard; none on
     *  peaceful or easy. */
    public static final int WITHER_SECONDS_NORMAL = 10;
    /**
     * Hit durations convert to ticks at 20 per second: 10s is 200 ticks, 40s is 800.
     */
    public static final int WITHER_SECONDS_HARD = 40;

    /**
     * Amplifier 1 is Wither II.
     */
    public static final int WITHER_AMPLIFIER = 1;

    public static final float PLAIN_INERTIA = 0.95F;
    /** Inertia of dangerous projectiles. */
    public static final float DANGEROUS_INERTIA = 0.73F;

    /**
     * Cap on the explosion resistance of breakable blocks in a dangerous projectile's blast.
     */
    public static final float DANGEROUS_RESISTANCE_CAP = 0.8F;

    protected TeratornProjectile(EntityType<? extends TeratornProjectile> type, Level level) {
        super(type, level);
    }

    protected TeratornProjectile(EntityType<? extends TeratornProjectile> type, LivingEntity owner,
                                 Vec3 direction, Level level) {
        super(type, owner, direction, level);
    }

    /** Whether the blast weakens blocks and the projectile uses the dangerous inertia. */
    public abstract boolean isDangerous();

    /** The damage type of a direct hit with a living owner. */
    protected abstract ResourceKey<DamageType> damageType();

    /** The particle of the impact explosion. */
    protected abstract ParticleOptions burstParticle();

    /** The burst sound. */
    protected abstract Holder<SoundEvent> burstSound();

    /** Damage type key in this mod's namespace. */
    public static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, PrimitiveCraft.id(name));
    }

    /** Wither seconds a hit inflicts at {@code difficulty}, or 0 for none. */
    public static int witherSeconds(Difficulty difficulty) {
        // Peaceful and easy fall through to 0, and the caller then adds no effect.
        return difficulty == Difficulty.NORMAL ? WITHER_SECONDS_NORMAL
                : difficulty == Difficulty.HARD ? WITHER_SECONDS_HARD : 0;
    }

    @Override
    protected float getInertia() {
        // Lower inertia means the dangerous shot keeps less of its speed each tick, 0.73 against
        // the plain value.
        return isDangerous() ? DANGEROUS_INERTIA : super.getInertia();
    }

    public float inertia() {
        return getInertia();
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    @Override
    public float getBlockExplosionResistance(Explosion explosion, BlockGetter level, BlockPos pos,
                                             BlockState block, FluidState fluid, float resistance) {
        // Only lowers resistance, never raises it: a block at 0.5 keeps 0.5, one at 6.0 drops to
        // 0.8. Wither-immune blocks keep their full value.
        return isDangerous() && canBreak(block, level, pos, this)
                ? Math.min(DANGEROUS_RESISTANCE_CAP, resistance)
                : resistance;
    }

    /** Can the blast break {@code state} at {@code pos}. */
    public static boolean canBreak(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Both conditions must hold: not in the wither-immune tag and destroyable by this entity.
        return !state.is(BlockTags.WITHER_IMMUNE) && state.canEntityDestroy(level, pos, entity);
    }

    /** Direct hit attributed to {@code owner}, so kill credit goes to the owner. */
    public DamageSource damageSource(LivingEntity owner) {
        // Throws if the damage type key is not registered in the level's registries.
        return new DamageSource(
                level().registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(damageType()),
                this, owner);
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        // The base hit runs first, then damage is applied on the server only.
        super.onHitEntity(hitResult);
        if (level() instanceof ServerLevel level) hit(level, hitResult.getEntity());
    }

    /** Apply this projectile's direct hit to {@code victim}. */
    public boolean hit(ServerLevel level, Entity victim) {
        final boolean damaged;
        if (getOwner() instanceof LivingEntity owner) {
            final DamageSource source = damageSource(owner);
            // Damage is applied once; every follow-up below depends on whether it landed.
            damaged = victim.hurtServer(level, source, DAMAGE);
            if (damaged) {
                // A victim that survived gets enchantment post-attack effects; a kill heals the
                // owner instead.
                if (victim.isAlive()) {
                    EnchantmentHelper.doPostAttackEffects(level, victim, source);
                } else {
                    owner.heal(KILL_HEAL);
                }
            }
        } else {
            // Without a living owner the hit is plain magic at the lower 5 damage and nobody is
            // healed.
            damaged = victim.hurtServer(level, damageSources().magic(), OWNERLESS_DAMAGE);
        }
        // Wither is applied only after damage landed and only to living victims, whichever branch
        // ran.
        if (damaged && victim instanceof LivingEntity living) {
            final int witherSeconds = witherSeconds(level.getDifficulty());
            if (witherSeconds > 0) {
                living.addEffect(new MobEffectInstance(
                        MobEffects.WITHER, 20 * witherSeconds, WITHER_AMPLIFIER), getEffectSource());
            }
        }
        return damaged;
    }

    @Override
    protected void onHit(HitResult hitResult) {
        super.onHit(hitResult);
        // The explosion and removal happen on the server only; the client just sees the result.
        if (!level().isClientSide()) {
            // The blast sets no fire and uses MOB interaction; the same particle serves as both
            // small and large explosion particle.
            level().explode(this, null, null, getX(), getY(), getZ(), BLAST_POWER,
                    false, Level.ExplosionInteraction.MOB,
                    burstParticle(), burstParticle(), WeightedList.of(),
                    burstSound());
            // Removed after any hit, entity or block, so each projectile explodes once.
            discard();
        }
    }
}
