/*
 * Simulates a drifting jellyfish that stings what touches it. aiStep does its work only on the
 * server and only while the jellyfish is alive. It picks a fresh horizontal drift direction every
 * 100 ticks, shapes its velocity with damping and an upward pulse, and stings every entity it
 * overlaps every STING_EVERY ticks. travel moves it by exactly that velocity while it is in water,
 * so aiStep alone decides how it moves. A static counter, shared by all jellyfish, records
 * successful stings.
 */
package com.weltatix.primitivecraft.entity.r15.water;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The lion's mane jellyfish — {@code Cyanea capillata}. Drifts slowly in
 * the water with a periodic bell pulse.
 *
 * <p>The mechanic: every few ticks it "stings" anything in range that is
 * not itself a jellyfish, not a sea beast, and not a player in creative or
 * spectator mode. The victim takes a small amount of damage and is
 * poisoned.
 */
public class LionsMane extends WaterAnimal {
    /**
     * Damage dealt by each sting, in health points.
     */
    public static final float STING = 2.0F;
    /**
     * Poison lasts 80 ticks, which is 4 seconds at 20 ticks per second.
     */
    public static final int POISON_TICKS = 80;
    /**
     * Gap between sting checks, in ticks.
     */
    public static final int STING_EVERY = 10;

    /** Total number of stings delivered. */
    public static int stings;

    /**
     * A horizontal unit vector. It starts as the shared Vec3.ZERO constant, which the identity
     * check in aiStep uses to spot a jellyfish with no direction yet.
     */
    private Vec3 drift = Vec3.ZERO;

    public LionsMane(EntityType<? extends LionsMane> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return WaterAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8.0D)
                // it drifts; it does not chase anything.
                .add(Attributes.MOVEMENT_SPEED, 0.0D);
    }

    public static boolean checkSpawnRules(
            EntityType<? extends LionsMane> type,
            LevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random) {
        return R15WaterRules.surfaceWater(level, pos, 3, reason);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Client copies skip everything below; the pattern binding gives the ServerLevel that the
        // damage calls need.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) {
            return;
        }
        // Slow drift with a gentle bell-pulse up and down the column.
        if ((this.tickCount + this.getId()) % 100 == 0 || this.drift == Vec3.ZERO) {
            // Runs on the first tick, while drift is still ZERO, and then every 100 ticks. Adding
            // the entity id offsets each jellyfish's schedule, so a group does not turn all at
            // once.
            double angle = this.random.nextDouble() * Math.PI * 2D;
            this.drift = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
        }
        if (this.isInWater()) {
            // Horizontal speed keeps 80% and gains 0.006 toward the drift, which settles at 0.006
            // / (1 - 0.8) = 0.03 blocks per tick. Vertically it sinks 0.003 faster each tick until
            // a pulse every 40 ticks sets it to 0.08 upward.
            boolean pulse = (this.tickCount + this.getId()) % 40 == 0;
            Vec3 v = this.getDeltaMovement();
            this.setDeltaMovement(v.x * 0.8D + this.drift.x * 0.006D,
                    pulse ? 0.08D : v.y - 0.003D,
                    v.z * 0.8D + this.drift.z * 0.006D);
        }
        // Stinging: anything close and not one of us.
        if (this.tickCount % STING_EVERY == 0) {
            // The box is grown by 0.15, so a sting needs near contact. The timing uses plain
            // tickCount, with no id offset.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    this.getBoundingBox().inflate(0.15D),
                    candidate -> candidate.isAlive()
                            && !(candidate instanceof LionsMane)
                            && !(candidate instanceof SeaBeast)
                            && !(candidate instanceof Player p
                                    && (p.isCreative() || p.isSpectator())))) {
                sting(level, e);
            }
        }
    }

    public void sting(ServerLevel level, LivingEntity victim) {
        // Poison is applied and the counter raised only if hurtServer reports the damage landed,
        // so a blocked or cancelled hit poisons nothing.
        if (victim.hurtServer(level, this.damageSources().mobAttack(this), STING)) {
            victim.addEffect(new MobEffectInstance(MobEffects.POISON, POISON_TICKS, 0), this);
            // A static field, so it sums stings from every jellyfish in the JVM and is not saved
            // with any entity.
            stings++;
        }
    }

    @Override
    public void travel(Vec3 input) {
        // In water, player-style input is ignored and the velocity from aiStep is applied as it
        // is; out of water the normal movement handles falling and ground physics.
        if (this.isInWater()) {
            this.move(MoverType.SELF, this.getDeltaMovement());
        } else {
            super.travel(input);
        }
    }

    @Override
    public boolean isPushedByFluid() {
        // Water currents do not push it, so its drift comes only from aiStep.
        return false;
    }

    @Override
    public void knockback(double power, double x, double z) {
        // Takes only 30% of any knockback: a power of 1.0 becomes 0.3.
        super.knockback(power * 0.3D, x, z);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Despawns at a distance unless it has a custom name.
        return !this.hasCustomName();
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SLIME_HURT_SMALL;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SLIME_DEATH_SMALL;
    }
}
