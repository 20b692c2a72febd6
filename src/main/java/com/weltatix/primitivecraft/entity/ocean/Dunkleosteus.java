/*
 * A Guardian subclass turned into an ambush predator that stops, gapes and then bites with
 * suction. On the server, the target goal picks players or entities tagged as prey that are more
 * than three blocks away. StrikeGoal then holds the fish still while it stares, publishes the
 * target's id through synced data, and at the end of the charge calls snap(). Snap starts a short
 * pull of the victim toward the mouth, and tickSuction deals the bite once the pull ends. On the
 * client, the synced id drives the gape counter, the snap entity event drives a short jaw timer,
 * and swim eases between idle and moving.
 */
package com.weltatix.primitivecraft.entity.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class Dunkleosteus extends Guardian {

    public static final String ID = "dunkleosteus";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE,
            PrimitiveCraft.id("dunkleosteus_prey"));

    /**
     * Ticks from lock-on (attackTime 0) to the snap; also the divisor that turns clientChargeTime
     * into a 0..1 gape.
     */
    public static final int CHARGE_TICKS = 80;
    /**
     * StrikeGoal starts attackTime at minus this value, so lock-on happens 10 ticks after the goal
     * starts.
     */
    public static final int START_DELAY = 10;

    public static final float MAGIC_DAMAGE = 1.0F;
    public static final float HARD_BONUS = 2.0F;

    /**
     * Squared distance, so targets must be more than 3 blocks away both to be chosen and to keep a
     * strike going.
     */
    public static final double MIN_RANGE_SQR = 9.0;

    public static final float PLATE_DAMAGE = 2.0F;

    public static final int XP = 10;

    /**
     * The victim is pulled for 4 ticks, moving at most 0.9 blocks per tick, before the bite lands.
     */
    public static final int PULL_TICKS = 4;
    public static final double PULL_SPEED = 0.9;

    public static final int LAST_CLACK = 12;
    /**
     * Entity event id broadcast by snap() and handled in handleEntityEvent to start the client jaw
     * animation.
     */
    public static final byte EVENT_SNAP = 80;
    public static final float SNAP_TICKS = 10.0F;

    /**
     * Holds the strike target's entity id; 0 means not locked on.
     */
    private static final EntityDataAccessor<Integer> DATA_STRIKE_TARGET =
            SynchedEntityData.defineId(Dunkleosteus.class, EntityDataSerializers.INT);

    /**
     * Set by snap() and cleared when the bite lands or the victim is lost; it lives only in
     * memory.
     */
    private @Nullable LivingEntity suctionVictim;
    private int pullTicks;

    /**
     * Game times of the latest lock-on and bite; -1 until each first happens.
     */
    private long lockTime = -1L;
    private long biteTime = -1L;

    /**
     * Client-side gape progress, restarted from 0 whenever the synced strike target changes.
     */
    private int clientChargeTime;

    /**
     * Jaw snap timer in ticks; -1 means no snap is playing.
     */
    private float snapTicks = -1.0F;
    private float snapTicksO = -1.0F;

    /**
     * Swim blend between 0 (still) and 1 (moving in water), with the previous tick's value kept
     * for interpolation.
     */
    private float swim;
    private float swimO;

    public Dunkleosteus(EntityType<? extends Dunkleosteus> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<Dunkleosteus> configure(EntityType.Builder<Dunkleosteus> builder) {
        return builder.sized(0.85F, 0.85F)
                .eyeHeight(0.425F)
                .passengerAttachments(0.975F)
                .clientTrackingRange(8)
                .notInPeaceful();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Guardian.createAttributes();
    }

    @Override
    protected void registerGoals() {
        MoveTowardsRestrictionGoal restrictionGoal = new MoveTowardsRestrictionGoal(this, 1.0);
        this.randomStrollGoal = new RandomStrollGoal(this, 1.0, 80);
        this.goalSelector.addGoal(4, new StrikeGoal(this));
        this.goalSelector.addGoal(5, restrictionGoal);
        this.goalSelector.addGoal(7, this.randomStrollGoal);
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Guardian.class, 12.0F, 0.01F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // Giving stroll and restriction the MOVE and LOOK flags makes them clash with StrikeGoal,
        // so the higher-priority strike suspends them while it runs.
        this.randomStrollGoal.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        restrictionGoal.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        // Rescans every 10 ticks on average, requires line of sight, and only accepts players or
        // PREY-tagged entities beyond MIN_RANGE_SQR.
        this.targetSelector
                .addGoal(
                        1,
                        new NearestAttackableTargetGoal<>(
                                this,
                                LivingEntity.class,
                                10,
                                true,
                                false,
                                (target, ignored) -> (target instanceof Player || target.typeHolder().is(PREY))
                                        && target.distanceToSqr(this) > MIN_RANGE_SQR));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STRIKE_TARGET, 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // A new target, or a reset to 0, restarts the client gape from closed.
        if (DATA_STRIKE_TARGET.equals(accessor)) {
            this.clientChargeTime = 0;
        }
    }

    private void setStrikeTarget(int id) {
        this.entityData.set(DATA_STRIKE_TARGET, id);
    }

    public boolean isLockedOn() {
        return this.entityData.get(DATA_STRIKE_TARGET) != 0;
    }

    public @Nullable LivingEntity getStrikeTarget() {
        int id = this.entityData.get(DATA_STRIKE_TARGET);
        return id != 0 && this.level().getEntity(id) instanceof LivingEntity e ? e : null;
    }

    /**
     * For example, clientChargeTime 40 at partialTicks 0.5 gives 40.5 / 80, about 0.51; the clamp
     * holds it at 1 once the counter reaches 80.
     */
    public float getGape(float partialTicks) {
        if (!this.isLockedOn()) {
            return 0.0F;
        }
        return Mth.clamp((this.clientChargeTime + partialTicks) / CHARGE_TICKS, 0.0F, 1.0F);
    }

    /**
     * Returns -1 while idle. Clamping the old value to 0 keeps the interpolation from starting at
     * the idle -1.
     */
    public float getSnap(float partialTicks) {
        if (this.snapTicks < 0.0F) {
            return -1.0F;
        }
        return Mth.lerp(partialTicks, Math.max(0.0F, this.snapTicksO), this.snapTicks);
    }

    public float getSwim(float partialTicks) {
        return Mth.lerp(partialTicks, this.swimO, this.swim);
    }

    public long lockTime() {
        return this.lockTime;
    }

    public long biteTime() {
        return this.biteTime;
    }

    /**
     * A point 0.85 blocks ahead along the body yaw and 0.3 up; at yaw 0 that is +0.85 on z.
     */
    public Vec3 mouth() {
        float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
        return new Vec3(
                this.getX() - Mth.sin(yaw) * 0.85, this.getY() + 0.3, this.getZ() + Mth.cos(yaw) * 0.85);
    }

    /**
     * Starts the suction instead of dealing damage; tickSuction applies the bite after PULL_TICKS.
     * The 14 bubbles are spread along the line from the victim's middle to the mouth. With a count
     * of 0, sendParticles uses the offsets as each bubble's velocity, so all of them drift toward
     * the mouth.
     */
    private void snap(ServerLevel level, LivingEntity target) {
        this.suctionVictim = target;
        this.pullTicks = PULL_TICKS;
        level.broadcastEntityEvent(this, EVENT_SNAP);
        if (!this.isSilent()) {
            this.playSound(SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.6F, 1.3F);
            this.playSound(SoundEvents.EVOKER_FANGS_ATTACK, 1.2F, 0.6F);
        }

        Vec3 mouth = this.mouth();
        Vec3 bodyMid = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
        Vec3 d = mouth.subtract(bodyMid);
        for (int i = 0; i < 14; i++) {
            Vec3 p = bodyMid.add(d.scale(this.random.nextDouble()));
            Vec3 v = d.normalize().scale(0.4 + this.random.nextDouble() * 0.3);
            level.sendParticles(ParticleTypes.BUBBLE, p.x, p.y, p.z, 0, v.x, v.y, v.z, 1.0);
        }
    }

    /**
     * Runs every server AI step. It cancels without a bite if either mob dies or the victim
     * changes level.
     */
    private void tickSuction(ServerLevel level) {
        LivingEntity victim = this.suctionVictim;
        if (victim == null) {
            return;
        }

        if (!victim.isAlive() || victim.level() != this.level() || !this.isAlive()) {
            this.suctionVictim = null;
            this.pullTicks = 0;
            return;
        }

        // pullTicks counts 4, 3, 2, 1, 0, and the call that reaches 0 falls through to the bite,
        // so the victim is pulled on four ticks and bitten on the fourth.
        if (this.pullTicks > 0) {
            this.pullTicks--;
            if (victim.isInWater() && !victim.isPassenger()) {
                Vec3 d = this.mouth().subtract(victim.position().add(0.0, victim.getBbHeight() * 0.5, 0.0));
                double dist = d.length();
                if (dist > 0.3) {
                    // Speed is min(0.9, dist / 2). At a distance of 1 block the victim moves 0.5
                    // toward the mouth; at 4 blocks it is capped at 0.9. Within 0.3 blocks there
                    // is no pull.
                    victim.setDeltaMovement(d.scale(Math.min(PULL_SPEED, dist * 0.5) / dist));
                    // Marks the velocity change so it is sent to the client, which players need in
                    // order to actually move.
                    victim.hurtMarked = true;
                }
            }
            if (this.pullTicks > 0) {
                return;
            }
        }

        // The magic hit is 1, or 3 on Hard, and is followed by the normal melee attack.
        float magic = MAGIC_DAMAGE;
        if (level.getDifficulty() == Difficulty.HARD) {
            magic += HARD_BONUS;
        }
        victim.hurtServer(level, this.damageSources().indirectMagic(this, this), magic);
        this.doHurtTarget(level, victim);
        this.biteTime = level.getGameTime();
        this.suctionVictim = null;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        this.tickSuction(level);
    }

    @Override
    public void aiStep() {
        // Client-only animation state. Swim closes 12% of the gap to its target each tick, so
        // starting from 0 it reads 0.12 after one moving tick.
        if (this.level().isClientSide() && this.isAlive()) {
            this.swimO = this.swim;
            float target = this.isMoving() && this.isInWater() ? 1.0F : 0.0F;
            this.swim += (target - this.swim) * 0.12F;

            this.snapTicksO = this.snapTicks;
            if (this.snapTicks >= 0.0F) {
                this.snapTicks += 1.0F;
                if (this.snapTicks > SNAP_TICKS) {
                    this.snapTicks = -1.0F;
                }
            }

            if (this.isLockedOn()) {
                // The gape counter stops at CHARGE_TICKS, which getGape already treats as fully
                // open.
                if (this.clientChargeTime < CHARGE_TICKS) {
                    this.clientChargeTime++;
                }
                LivingEntity strikeTarget = this.getStrikeTarget();
                if (strikeTarget != null) {
                    this.getLookControl().setLookAt(strikeTarget, 90.0F, 90.0F);
                    // Ticking the look control here turns the head toward the target on the
                    // client.
                    this.getLookControl().tick();
                    if (this.random.nextInt(6) == 0) {
                        Vec3 m = this.mouth();
                        this.level().addParticle(ParticleTypes.BUBBLE, m.x, m.y - 0.15, m.z, 0.0, 0.04, 0.0);
                    }
                }
            }
        }

        super.aiStep();

        // While locked on, on both sides, the body yaw is forced to match the head so the fish
        // faces its target.
        if (this.isLockedOn()) {
            this.setYRot(this.yHeadRot);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_SNAP) {
            this.snapTicks = 0.0F;
            this.snapTicksO = 0.0F;
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!this.level().isClientSide()) {
            GuardiansSpawning.awardVanillaKill(this, source, "minecraft:guardian");
        }
    }

    /**
     * The plates count as flared whenever the fish is not moving.
     */
    public boolean platesFlared() {
        return !this.isMoving();
    }

    /**
     * Holds the fish still and facing its target through a delay and a charge, then snaps. Setting
     * the target to null, on a snap or on losing sight, ends the goal, and stop() then clears the
     * lock-on.
     */
    static class StrikeGoal extends Goal {

        private final Dunkleosteus fish;
        private int attackTime;

        StrikeGoal(Dunkleosteus fish) {
            this.fish = fish;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = this.fish.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            // The goal also ends once the target comes within 3 blocks.
            return super.canContinueToUse()
                    && this.fish.getTarget() != null
                    && this.fish.distanceToSqr(this.fish.getTarget()) > MIN_RANGE_SQR;
        }

        @Override
        public void start() {
            this.attackTime = -START_DELAY;
            this.fish.getNavigation().stop();
            LivingEntity target = this.fish.getTarget();
            if (target != null) {
                this.fish.getLookControl().setLookAt(target, 90.0F, 90.0F);
            }
            // Starting a strike sets the Guardian needsSync flag.
            this.fish.needsSync = true;
        }

        @Override
        public void stop() {
            // Clearing the synced id closes the gape on clients, and triggering the stroll makes
            // the fish move off again.
            this.fish.setStrikeTarget(0);
            this.fish.setTarget(null);
            if (this.fish.randomStrollGoal != null) {
                this.fish.randomStrollGoal.trigger();
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = this.fish.getTarget();
            if (target == null) {
                return;
            }

            this.fish.getNavigation().stop();
            this.fish.getLookControl().setLookAt(target, 90.0F, 90.0F);
            if (!this.fish.hasLineOfSight(target)) {
                this.fish.setTarget(null);
                return;
            }

            // Timeline from start(): tick 10 reaches 0 and locks on, tick 78 (68 ticks later)
            // plays the second warning clack, and tick 90 snaps.
            this.attackTime += 1;
            ServerLevel level = getServerLevel(this.fish);
            if (this.attackTime == 0) {
                this.fish.setStrikeTarget(target.getId());
                this.fish.lockTime = level.getGameTime();
                if (!this.fish.isSilent()) {
                    this.fish.playSound(SoundEvents.BONE_BLOCK_HIT, 1.6F, 0.5F);
                }
            } else if (this.attackTime == CHARGE_TICKS - 12 && !this.fish.isSilent()) {
                this.fish.playSound(SoundEvents.BONE_BLOCK_HIT, 2.0F, 0.7F);
            } else if (this.attackTime >= CHARGE_TICKS) {
                this.fish.snap(level, target);
                this.fish.setTarget(null);
            }
        }
    }
}
