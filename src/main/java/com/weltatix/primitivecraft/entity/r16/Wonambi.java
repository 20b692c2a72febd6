/*
 * A hostile snake mob that chases players and, after a landed melee hit, coils its victim through
 * a CaveFaunaGrip anchored just in front of its face. The grip is the shared state: the melee goal
 * stands down while it holds someone, and each server aiStep freezes movement and ticks the grip.
 * Every SQUEEZE_TICKS ticks of a hold the victim takes SQUEEZE damage. The hold ends through letGo
 * when the grip's tick fails or damage to the snake breaks it; letGo clears the synced flag and
 * starts the cooldown, and death or removal only releases the grip.
 */
package com.weltatix.primitivecraft.entity.r16;

import com.weltatix.primitivecraft.entity.cave.CaveFaunaGrip;
import com.weltatix.primitivecraft.world.r14.upper.CeilingAmbush;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A snake that coils around its victim after a successful melee hit, holding it
 * through the shared {@link CaveFaunaGrip} and squeezing it every
 * {@link #SQUEEZE_TICKS} ticks until the grip breaks, after which it waits
 * {@link #COIL_COOLDOWN} ticks before it can coil again.
 */
public class Wonambi extends PathfinderMob implements Enemy {

    /**
     * Also handed to the grip as its first constructor argument.
     */
    public static final String ID = "wonambi";

    public static final float SQUEEZE = 3f;
    /**
     * Squeeze period in grip ticks: a squeeze lands when grip.ticks() is a multiple of 25, such as
     * 25, 50 or 75.
     */
    public static final int SQUEEZE_TICKS = 25;
    /**
     * Passed to grip.start with each new hold.
     */
    public static final int COIL_TICKS = 120;
    /**
     * Set by letGo and counted down once per server aiStep, so coil refuses for 100 ticks after a
     * release.
     */
    public static final int COIL_COOLDOWN = 100;
    /**
     * Passed to the grip's constructor.
     */
    public static final float ESCAPE = 8f;

    /**
     * Synced so clients can read isCoiling; coil sets it true and letGo sets it false.
     */
    private static final EntityDataAccessor<Boolean> DATA_COILING =
            SynchedEntityData.defineId(Wonambi.class, EntityDataSerializers.BOOLEAN);

    private final CaveFaunaGrip grip = new CaveFaunaGrip(ID, ESCAPE);

    /**
     * Counts down even when nothing is held; coil returns false while it is above zero.
     */
    private int coilCooldown;

    // --- stats --------------------------------------------------------------

    public static int coils;

    public Wonambi(EntityType<? extends Wonambi> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_COILING, false);
    }

    public boolean isCoiling() {
        return entityData.get(DATA_COILING);
    }

    /** The prey currently coiled in the snake's grip, or null. */
    public @Nullable LivingEntity coiled() {
        return grip.held();
    }

    // --- goals --------------------------------------------------------------

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Blocks new melee attacks while the grip holds prey, so the snake never starts a second
        // coil mid-hold.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, true) {
            @Override
            public boolean canUse() {
                return grip.held() == null && super.canUse();
            }
        });
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // --- coiling ------------------------------------------------------------

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // Only a hit that landed on a living target tries to coil, and coil may still refuse.
        if (hit && target instanceof LivingEntity living) coil(living);
        return hit;
    }

    /** Latch the coil onto a reachable prey, if it can be held. */
    public boolean coil(LivingEntity victim) {
        // Checks run cheapest first: cooldown and an existing hold, then the grip's own holdable
        // test, then a size cap, so a victim 1.5 wide or 2.3 tall is never coiled.
        if (coilCooldown > 0 || grip.held() != null) return false;
        if (!CaveFaunaGrip.holdable(victim, this)) return false;
        if (victim.getBbWidth() > 1.4f || victim.getBbHeight() > 2.2f) return false;
        grip.start(victim, COIL_TICKS, holdPoint(victim));
        entityData.set(DATA_COILING, true);
        playSound(SoundEvents.ARMADILLO_ROLL, 1.4f, 0.5f);
        coils++;
        return true;
    }

    private Vec3 holdPoint(LivingEntity victim) {
        // Pitch 0 makes this a horizontal unit vector along the snake's facing.
        Vec3 look = Vec3.directionFromRotation(0, this.getYRot());
        // Half of each width plus 0.1 puts the prey just clear of the snake's box: a 0.6-wide
        // victim in front of a 1.0-wide snake sits 0.5 + 0.3 + 0.1 = 0.9 blocks ahead.
        return position().add(look.scale(getBbWidth() * 0.5 + victim.getBbWidth() * 0.5 + 0.1));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Clients return here, so the cooldown, grip and squeezes run only on the server.
        if (!(level() instanceof ServerLevel level)) return;
        if (coilCooldown > 0) coilCooldown--;

        LivingEntity victim = grip.held();
        if (victim == null) return;

        // While coiling: stand still, face the prey, and let go once the grip breaks.
        getNavigation().stop();
        getLookControl().setLookAt(victim);
        // A failed grip tick ends the hold, and the early return skips the squeeze on that tick.
        if (!grip.tick(this, holdPoint(victim))) {
            letGo();
            return;
        }

        // Squeeze the prey every SQUEEZE_TICKS ticks of the hold.
        if (grip.ticks() % SQUEEZE_TICKS == 0) {
            victim.hurtServer(level, damageSources().mobAttack(this), SQUEEZE);
            // A null player means every nearby player hears the squeeze.
            level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                    SoundEvents.ARMADILLO_HURT_REDUCED, SoundSource.HOSTILE, 1f, 0.5f);
        }
    }

    private void letGo() {
        grip.release();
        entityData.set(DATA_COILING, false);
        coilCooldown = COIL_COOLDOWN;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Health is read before the hit so that before - getHealth() is the damage actually taken
        // after armor: 40 falling to 35.5 passes 4.5 to the grip.
        float before = getHealth();
        boolean hurt = super.hurtServer(level, source, damage);
        // The grip decides whether the damage taken breaks the coil.
        if (hurt && grip.onOwnerHurt(source, before - getHealth(), this)) letGo();
        return hurt;
    }

    @Override
    public void remove(RemovalReason reason) {
        // Releases the prey so it is not left held once the snake leaves the level.
        grip.release();
        super.remove(reason);
    }

    @Override
    public void die(DamageSource source) {
        // Releasing on death frees the prey even though no letGo runs, so no cooldown is set.
        grip.release();
        super.die(source);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Unnamed snakes despawn when far from players; named ones stay at any distance.
        return !hasCustomName();
    }

    public boolean clinging() {
        return CeilingAmbush.clinging(this);
    }

    // --- sound --------------------------------------------------------------

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return SoundEvents.FIRE_EXTINGUISH;
    }

    @Override
    public float getVoicePitch() {
        // Gives a low voice pitch between 0.4 and 0.5.
        return 0.4f + random.nextFloat() * 0.1f;
    }

    @Override
    public int getAmbientSoundInterval() {
        // Ambient sound interval is 240 ticks.
        return 240;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ARMADILLO_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ARMADILLO_DEATH;
    }
}
