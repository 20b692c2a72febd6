package com.weltatix.primitivecraft.entity.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.OceanOdditiesConfig;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.TryFindWaterGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Giant Ammonite — a deep-water predator. It periodically hunts tagged prey,
 * reaching for it, biting and holding it briefly; when attacked it inks, jets
 * away and may charge its attacker. Large swimmers that come too close startle
 * it into a defensive jet.
 */
public class GiantAmmonite extends WaterAnimal {
    public static final String ID = "giant_ammonite";
    public static final MobCategory CATEGORY = MobCategory.WATER_CREATURE;
    /** Entity types it hunts. */
    public static final TagKey<EntityType<?>> PREY = TagKey.create(
        Registries.ENTITY_TYPE, PrimitiveCraft.id("giant_ammonite_prey"));

    /** How long it stays angry at its last attacker. While angry it charges:
     *  a wind-up, then a fixed-vector dash until contact or a
     *  {@link #MAX_CHARGE}-block overrun. */
    public static final int ANGER_TICKS = 20 * 20;
    public static final double CHARGE_SPEED = 0.6;
    public static final double MAX_CHARGE = 12.0;
    public static final double DETECTION = 11.0;
    public static final int CHARGE_COOLDOWN = 80;
    /** Time between hunt polls; each poll hunts with {@link #HUNT_CHANCE}. */
    public static final UniformInt HUNT_INTERVAL = UniformInt.of(20 * 120, 20 * 180);
    public static final float HUNT_CHANCE = 0.5f;
    /** Swimmers this close startle it into a defensive jet. */
    public static final double STARTLE_RANGE = 3.0;

    /** Duration of a jet. */
    public static final int JET_TICKS = 8;
    /** Wind-up before a charge or a hunting lunge. */
    public static final int REACH_TICKS = 10;
    /** Longest a hold lasts before the prey is let go. */
    public static final int HOLD_TICKS = 30;
    public static final double HUNT_REACH = 2.5;
    /** Entity-event 72: clients play the jet animation. Event 73: reach
     *  animation. */
    public static final byte EVENT_JET = 72;
    /**
     * The two events must stay distinct from each other and from the ids handled by the
     * superclass, because handleEntityEvent checks these first.
     */
    public static final byte EVENT_REACH = EVENT_JET + 1;

    /**
     * Entity id of the held prey, or -1. It is synced so clients can animate the grab and find the
     * prey.
     */
    private static final EntityDataAccessor<Integer> DATA_PREY =
        SynchedEntityData.defineId(GiantAmmonite.class, EntityDataSerializers.INT);

    /** Why a hold ended. */
    public enum Release { HIT, TIMEOUT, VICTIM_GONE, OUT_OF_WATER, ESCAPED }

    // ---- server state -------------------------------------------------------
    private @Nullable LivingEntity prey;
    private int holdTicks;
    private @Nullable LivingEntity angryAt;
    private int angerTicks;
    private int chargeCooldown;
    private int huntCooldown;
    private int jetTicks;
    private net.minecraft.world.phys.Vec3 jetVelocity = net.minecraft.world.phys.Vec3.ZERO;
    /** Number of jets fired so far. */
    private int inkClouds;
    private int startleCooldown;
    /** Game time the current hold began (-1 before any hold). */
    private long grabTime = -1;
    private @Nullable Release lastRelease;

    // ---- client animation state ---------------------------------------------
    private float phase, phaseO;
    private float swim, swimO;
    private int jetAnim;
    private int reachAnim;
    private float reach, reachO;
    private float grab, grabO;
    /** Set to make the next hunt poll skip its chance roll. */
    private boolean forceHunt;

    public GiantAmmonite(EntityType<? extends GiantAmmonite> type, Level level) {
        super(type, level);
        // Max turn speeds and the in-water speed factor for smooth swimming. The final true lets
        // it move vertically.
        this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.011f, 0.0f, true);
        this.lookControl = new SmoothSwimmingLookControl(this, 10);
        this.huntCooldown = HUNT_INTERVAL.sample(this.random);
    }

    public static EntityType.Builder<GiantAmmonite> configure(
            EntityType.Builder<GiantAmmonite> builder) {
        // Width 0.875 and height 0.95, written as half of 1.75 and 1.9.
        return builder.sized(1.75f * 0.5f, 1.9f * 0.5f).eyeHeight(0.2751f).clientTrackingRange(10);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractNautilus.createAttributes();
    }

    public static boolean checkSpawnRules(
        EntityType<GiantAmmonite> type,
        ServerLevelAccessor level,
        EntitySpawnReason reason,
        BlockPos pos,
        RandomSource random
    ) {
        if (!OceanOdditiesConfig.allowsSpawn(OceanOdditiesConfig.GIANT_AMMONITE, reason)) return false;
        int sea = level.getSeaLevel();
        // It spawns only between 25 and 5 blocks below sea level, with water both below and above
        // the spawn position.
        return pos.getY() >= sea - 25 && pos.getY() <= sea - 5
            && level.getFluidState(pos.below()).is(FluidTags.WATER)
            && level.getBlockState(pos.above()).is(Blocks.WATER);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new TryFindWaterGoal(this));
        this.goalSelector.addGoal(1, new ChargeGoal());
        this.goalSelector.addGoal(2, new HuntGoal());
        this.goalSelector.addGoal(4, new RandomSwimmingGoal(this, 1.0, 40));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new WaterBoundPathNavigation(this, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PREY, -1);
    }

    @Override
    protected void travelInWater(
        net.minecraft.world.phys.Vec3 input,
        double baseGravity,
        boolean isFalling,
        double oldY
    ) {
        /* While jetting, the jet vector replaces the swim input. */
        if (jetTicks > 0) this.setDeltaMovement(jetVelocity);
        else this.moveRelative(this.getSpeed(), input);
        this.move(net.minecraft.world.entity.MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.9));
    }

    @Override
    public boolean isPushable() {
        return !this.isHolding() && super.isPushable();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return this.isInWater() ? SoundEvents.NAUTILUS_AMBIENT : SoundEvents.NAUTILUS_AMBIENT_ON_LAND;
    }

    @Override
    protected SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource source) {
        return this.isInWater() ? SoundEvents.NAUTILUS_HURT : SoundEvents.NAUTILUS_HURT_ON_LAND;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return this.isInWater() ? SoundEvents.NAUTILUS_DEATH : SoundEvents.NAUTILUS_DEATH_ON_LAND;
    }

    @Override
    protected SoundEvent getSwimSound() {
        return SoundEvents.NAUTILUS_SWIM;
    }

    /* Lower-pitched than the nautilus. */
    @Override
    public float getVoicePitch() {
        return 0.7f + this.random.nextFloat() * 0.1f;
    }

    /** Releases an ink cloud and jets away from {@code from}, or forward
     *  along the body heading when there is no source. */
    public void inkAndJet(@Nullable Entity from) {
        if (!(this.level() instanceof ServerLevel level)) return;
        net.minecraft.world.phys.Vec3 away;
        if (from != null) {
            away = this.position().subtract(from.position());
        } else {
            float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
            away = new net.minecraft.world.phys.Vec3(Mth.sin(yaw), 0.0, -Mth.cos(yaw));
        }
        /* A zero vector can't be normalized; jet straight up instead. */
        away = away.lengthSqr() < 1.0e-6 ? new net.minecraft.world.phys.Vec3(0.0, 0.3, 0.0) : away.normalize();
        // The 0.15 upward bias is added before normalizing, so the jet always climbs slightly and
        // has a length of exactly CHARGE_SPEED.
        this.jetVelocity = away.add(0, 0.15, 0).normalize().scale(CHARGE_SPEED);
        this.jetTicks = JET_TICKS;
        this.inkClouds++;
        level.broadcastEntityEvent(this, EVENT_JET);
        this.playSound(SoundEvents.SQUID_SQUIRT, 1.0f, 0.7f);
        /* Ink burst, biased backwards against the jet direction. */
        net.minecraft.world.phys.Vec3 c = this.position().add(0, 0.4, 0);
        for (int i = 0; i < 40; i++) {
            net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(
                this.random.nextFloat() - 0.5f,
                this.random.nextFloat() - 0.5f,
                this.random.nextFloat() - 0.5f)
                .subtract(away.scale(0.6)).normalize().scale(0.3 + this.random.nextFloat() * 1.6f);
            // With a count of 0, sendParticles treats dx, dy and dz as the velocity of a single
            // particle rather than a spread.
            level.sendParticles(ParticleTypes.SQUID_INK, c.x, c.y, c.z, 0, dir.x, dir.y, dir.z, 0.1f);
        }
    }

    public boolean isJetting() {
        return jetTicks > 0;
    }

    /** Number of jets fired so far. */
    public int getInkClouds() {
        return inkClouds;
    }

    /** The current anger target, or null once anger has run out. */
    public @Nullable LivingEntity getAngryAt() {
        return angerTicks > 0 ? angryAt : null;
    }

    private boolean canFight(LivingEntity entity) {
        if (!entity.isAlive() || !entity.isInWater() || entity == this || entity.isInvulnerable()) return false;
        if (entity instanceof Player player) {
            return !player.isCreative() && !player.isSpectator() && level().getDifficulty() != Difficulty.PEACEFUL;
        }
        return true;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean handled = super.hurtServer(level, source, amount);
        if (handled) {
            // A hit while holding drops the prey first. The release jets away from the prey, and
            // the aggressor jet below then overwrites jetVelocity, so the last jet points away
            // from the attacker.
            if (this.isHolding()) this.release(Release.HIT);
            if (
                source.getEntity() instanceof LivingEntity aggressor
                && aggressor != this && this.isAlive()
            ) {
                // Players count as aggressors even when they are out of water, which canFight
                // alone would reject. They still can't be creative or spectator, and the
                // difficulty can't be peaceful.
                boolean angered = canFight(aggressor)
                    || aggressor instanceof Player player
                        && !player.isCreative() && !player.isSpectator()
                        && level.getDifficulty() != Difficulty.PEACEFUL;
                if (angered) {
                    this.angryAt = aggressor;
                    this.angerTicks = ANGER_TICKS;
                }
                // Every aggressor triggers the ink and jet, even one that doesn't anger it. The
                // cooldown is raised to at least 20 ticks so a charge can't start during the jet.
                this.inkAndJet(aggressor);
                this.chargeCooldown = Math.max(this.chargeCooldown, 20);
            }
        }
        return handled;
    }

    // ---- the grip ------------------------------------------------------------

    public boolean isHolding() {
        // The synced id is -1 when nothing is held. Client and server both use it, so this check
        // agrees on both sides.
        return this.entityData.get(DATA_PREY) >= 0;
    }

    public @Nullable LivingEntity getPrey() {
        // Only the server keeps the entity reference. Clients resolve the synced id, so they get
        // null until the prey entity is loaded on their side.
        if (!this.level().isClientSide()) return this.prey;
        int id = this.entityData.get(DATA_PREY);
        return id >= 0 && this.level().getEntity(id) instanceof LivingEntity living ? living : null;
    }

    /** Where the held prey is kept: just in front of the mouth. */
    public net.minecraft.world.phys.Vec3 gripPoint() {
        float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
        double ahead = this.getBbWidth() * 0.5 + 0.55;
        return new net.minecraft.world.phys.Vec3(
            this.getX() - Mth.sin(yaw) * ahead, this.getY() + 0.2, this.getZ() + Mth.cos(yaw) * ahead);
    }

    /** Starts the reach animation on clients and plays the wind-up sound. */
    public void startReach() {
        this.level().broadcastEntityEvent(this, EVENT_REACH);
        this.playSound(SoundEvents.NAUTILUS_DASH_READY, 0.8f, 0.8f);
    }

    /** Bites the target and starts holding it at {@link #gripPoint()}.
     *  Returns false if it is already holding or the target can't be fought. */
    public boolean grab(LivingEntity targetEntity) {
        // Clearing jetTicks stops any running jet from carrying it away from the prey it just
        // grabbed.
        if (!(this.level() instanceof ServerLevel level) || this.isHolding() || !canFight(targetEntity)) return false;
        this.prey = targetEntity;
        this.holdTicks = 0;
        this.grabTime = level.getGameTime();
        this.entityData.set(DATA_PREY, targetEntity.getId());
        this.getNavigation().stop();
        this.jetTicks = 0;
        OceanOdditiesGrip.pin(
            targetEntity,
            OceanOdditiesGrip.feetFor(targetEntity, this.gripPoint()));
        this.playSound(SoundEvents.NAUTILUS_EAT, 1.0f, 0.7f);
        this.doHurtTarget(level, targetEntity);
        return true;
    }

    public void release(Release why) {
        // Clearing prey and the synced id before releasing the grip means isHolding() is already
        // false when inkAndJet runs. That call is also skipped when the target is dead.
        LivingEntity targetEntity = prey;
        prey = null;
        this.entityData.set(DATA_PREY, -1);
        this.lastRelease = why;
        this.holdTicks = 0;
        this.chargeCooldown = CHARGE_COOLDOWN;
        if (targetEntity != null) {
            OceanOdditiesGrip.release(targetEntity);
            if (targetEntity.isAlive()) this.inkAndJet(targetEntity);
        }
    }

    /** Keeps the held prey pinned, or releases it when it is gone, out of
     *  water, held too long or has got too far from the grip point. */
    private void tickHold(ServerLevel level) {
        LivingEntity targetEntity = this.prey;
        Release why = null;
        if (targetEntity == null || targetEntity.isRemoved() || !targetEntity.isAlive()
            || targetEntity.level() != level) {
            why = Release.VICTIM_GONE;
        } else if (!this.isInWater() || (!targetEntity.isInWater() && holdTicks > 5)) {
            why = Release.OUT_OF_WATER;
        } else if (holdTicks >= HOLD_TICKS) {
            why = Release.TIMEOUT;
        }
        // This test runs only after the null and liveness checks have left why unset, so
        // targetEntity is non-null here. Prey more than 6 blocks from where it should be pinned
        // counts as having escaped.
        if (why == null
            && targetEntity.position().distanceTo(OceanOdditiesGrip.feetFor(
                targetEntity, this.gripPoint())) > 6.0) {
            why = Release.ESCAPED;
        }
        // release() resets holdTicks and sets the charge cooldown, so a hold that ends here is not
        // counted and the prey is not pinned again this tick.
        if (why != null) {
            this.release(why);
            return;
        }
        this.holdTicks++;
        this.getNavigation().stop();
        this.setDeltaMovement(this.getDeltaMovement().scale(0.7));
        OceanOdditiesGrip.pin(
            targetEntity,
            OceanOdditiesGrip.feetFor(targetEntity, this.gripPoint()));
    }

    /** Lets the prey go on death so it isn't left pinned. */
    @Override
    public void die(DamageSource source) {
        if (this.isHolding()) this.release(Release.VICTIM_GONE);
        super.die(source);
    }

    /** Frees the prey when this entity is removed. */
    @Override
    public void remove(RemovalReason reason) {
        // Release goes through the grip directly, not through release(), so the removed entity
        // fires no jet.
        if (this.prey != null) OceanOdditiesGrip.release(this.prey);
        super.remove(reason);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (this.jetTicks > 0) this.jetTicks--;
        if (this.chargeCooldown > 0) this.chargeCooldown--;
        if (this.startleCooldown > 0) this.startleCooldown--;
        if (this.huntCooldown > 0) this.huntCooldown--;
        // The pre-decrement clears the target on the exact tick anger reaches zero. getAngryAt()
        // also reports null once anger is at zero.
        if (this.angerTicks > 0 && --this.angerTicks == 0) this.angryAt = null;
        // While holding, the startle scan is skipped. Cooldowns and anger still tick down before
        // this point.
        if (this.isHolding()) {
            this.tickHold(level);
            return;
        }
        /* A large enough swimmer close by startles it into a jet. */
        if (startleCooldown <= 0 && this.getAngryAt() == null && this.jetTicks <= 0
                && tickCount % 5 == 0 && this.isInWater()) {
            for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                    this.getBoundingBox().inflate(STARTLE_RANGE),
                    e -> e != this && e.isAlive() && e.isInWater() && !(e instanceof GiantAmmonite)
                        && !e.typeHolder().is(PREY) && e.getBbHeight() * e.getBbWidth() >= 0.5f
                        && !(e instanceof Player pp && (pp.isCreative() || pp.isSpectator())))) {
                this.inkAndJet(near);
                this.startleCooldown = 80;
                break;
            }
        }
    }

    // ---- client animation ----------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Everything below is client animation state only. The server never updates it.
        if (!this.level().isClientSide()) return;
        phaseO = phase; swimO = swim; reachO = reach; grabO = grab;
        /* Swim intensity follows actual movement speed and speeds up the
         * animation phase. */
        double speed = new net.minecraft.world.phys.Vec3(
            this.getX() - this.xo, this.getY() - this.yo, this.getZ() - this.zo).length();
        // A movement speed of 0.1 blocks per tick or more counts as full swimming. swim then eases
        // towards it by 10% of the gap each tick.
        float want = (float) Mth.clamp(speed / 0.1, 0.0, 1.0);
        swim += (want - swim) * 0.1f;
        phase += 0.012f + 0.03f * swim;
        if (jetAnim > 0) jetAnim--;
        if (reachAnim > 0) reachAnim--;
        /* Reach and grab blend towards their targets independently. */
        boolean holding = isHolding();
        // Blending up is capped at 0.25 per tick and down at 0.15 per tick. Reach fades out once a
        // hold starts, so reach and grab don't both show.
        reach += Mth.clamp((reachAnim > 0 && !holding ? 1f : 0f) - reach, -0.15f, 0.25f);
        grab += Mth.clamp((holding ? 1f : 0f) - grab, -0.15f, 0.4f);
    }

    @Override
    public void handleEntityEvent(byte eventId) {
        // 12 ticks matches the divisor in getJet, and reach lasts 6 ticks longer than the wind-up
        // so the pose outlives the lunge.
        if (eventId == EVENT_JET) jetAnim = 12;
        else if (eventId == EVENT_REACH) reachAnim = REACH_TICKS + 6;
        else super.handleEntityEvent(eventId);
    }

    /** Animation values read by the renderer. */
    public float getPhase(float partialTicks) {
        return Mth.lerp(partialTicks, phaseO, phase);
    }
    public float getSwim(float partialTicks) {
        return Mth.lerp(partialTicks, swimO, swim);
    }
    public float getJet(float partialTicks) {
        // This gives one sine arch over 12 ticks. It is 0 at both ends and 1 halfway through, at
        // jetAnim 6.
        float t = (jetAnim - partialTicks) / 12.0f;
        return t <= 0f ? 0f : Mth.sin(t * Mth.PI);
    }
    public float getReach(float partialTicks) {
        return Mth.lerp(partialTicks, reachO, reach);
    }
    public float getGrab(float partialTicks) {
        return Mth.lerp(partialTicks, grabO, grab);
    }

    /** How the last hold ended, or null. */
    public @Nullable Release getLastRelease() {
        return lastRelease;
    }

    /** Game time the last hold began, or -1. */
    public long getGrabTime() {
        return grabTime;
    }

    public boolean isAngry() {
        return getAngryAt() != null;
    }

    /** Makes the next hunt poll happen now and skip its chance roll. */
    public void setHungry() {
        this.huntCooldown = 0;
        this.forceHunt = true;
    }

    /** Plays only the reach animation. */
    public void startReachForCapture() {
        this.level().broadcastEntityEvent(this, EVENT_REACH);
    }

    /** Fires the ink jet alone. */
    public void inkForCapture() {
        this.inkAndJet(null);
    }

    // ---- goals ---------------------------------------------------------------

    /** The angered charge: a {@link #REACH_TICKS}-tick wind-up slowing down
     *  in the water, then a straight dash along a fixed vector until contact,
     *  the {@link #MAX_CHARGE}-block overrun, or the target leaving
     *  detection range. */
    private class ChargeGoal extends Goal {
        private net.minecraft.world.phys.Vec3 start = net.minecraft.world.phys.Vec3.ZERO;
        private net.minecraft.world.phys.Vec3 velocity = net.minecraft.world.phys.Vec3.ZERO;
        private int windUp;

        ChargeGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private boolean ready() {
            LivingEntity target = getAngryAt();
            return target != null && !isHolding() && chargeCooldown <= 0 && jetTicks <= 0
                && isInWater()
                && canFight(target)
                && distanceTo(target) <= DETECTION
                && hasLineOfSight(target);
        }

        @Override
        public boolean canUse() {
            return ready();
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = getAngryAt();
            // Leaving detection range, getting a MAX_CHARGE overrun from start, or losing the
            // anger all end the charge. stop() then applies the full cooldown.
            return !isHolding() && target != null && canFight(target)
                && position().distanceTo(start) < MAX_CHARGE
                && distanceTo(target) <= DETECTION;
        }

        @Override
        public void start() {
            start = GiantAmmonite.this.position();
            windUp = REACH_TICKS;
            GiantAmmonite.this.startReach();
            GiantAmmonite.this.getNavigation().stop();
        }

        @Override
        public void stop() {
            chargeCooldown = Math.max(chargeCooldown, CHARGE_COOLDOWN);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = getAngryAt();
            if (target == null) return;
            GiantAmmonite.this.lookAt(target, 360, 360);
            if (windUp > 0) {
                windUp--;
                GiantAmmonite.this.setDeltaMovement(GiantAmmonite.this.getDeltaMovement().scale(0.6));
                if (windUp == 0) {
                    // start is reset after the wind-up so the overrun distance counts only the
                    // dash, not drift during the wind-up.
                    start = GiantAmmonite.this.position();
                    // The dash vector is fixed at this moment and not re-aimed, so a target that
                    // moves sideways can dodge it.
                    velocity = target.getBoundingBox().getCenter()
                        .subtract(GiantAmmonite.this.position()).normalize().scale(CHARGE_SPEED);
                    GiantAmmonite.this.playSound(SoundEvents.NAUTILUS_DASH, 1f, 0.8f);
                }
                return;
            }
            // Re-applying the fixed velocity each tick overrides both the damping and the swim
            // input.
            GiantAmmonite.this.setDeltaMovement(velocity);
            // Contact is tested with a 0.3-block margin. grab() returns false if the target is no
            // longer fightable.
            if (GiantAmmonite.this.getBoundingBox().inflate(0.3).intersects(target.getBoundingBox())) {
                GiantAmmonite.this.grab(target);
            }
        }
    }

    /** Periodic hunt: every {@link #HUNT_INTERVAL} it may pick the nearest
     *  visible prey-tagged swimmer — with {@link #HUNT_CHANCE}, unless forced —
     *  swim in to {@link #HUNT_REACH}, reach, lunge and bite. */
    private class HuntGoal extends Goal {
        private @Nullable LivingEntity fish;
        private int windUp;

        HuntGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Only a poll that gets past this check resamples the cooldown, so a failed chance
            // roll waits a whole new interval, 120 to 180 seconds, before the next try.
            if (huntCooldown > 0 || isHolding() || isAngry() || !isInWater()) return false;
            // Read before the cooldown is resampled. The flag is cleared only once prey is found,
            // so a forced hunt keeps retrying until it finds a target.
            boolean forcedBeat = forceHunt;
            huntCooldown = HUNT_INTERVAL.sample(random);
            /* A forced poll skips the chance roll but still needs prey nearby. */
            if (!forcedBeat && random.nextFloat() >= HUNT_CHANCE) return false;
            fish = level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(DETECTION),
                e -> e.isAlive() && e.isInWater() && e.typeHolder().is(PREY)
                    && hasLineOfSight(e))
                .stream().min(java.util.Comparator.comparingDouble(GiantAmmonite.this::distanceToSqr))
                .orElse(null);
            if (fish != null) forceHunt = false;
            else if (forcedBeat) huntCooldown = 20; /* no prey found: retry a forced hunt soon */
            return fish != null;
        }

        @Override
        public boolean canContinueToUse() {
            // The extra 4 blocks of slack past DETECTION stop the hunt from flickering off when
            // the prey drifts near the edge.
            return fish != null && fish.isAlive() && fish.isInWater() && !isHolding() && !isAngry()
                && distanceTo(fish) <= DETECTION + 4.0;
        }

        @Override
        public void start() {
            // -1 means approaching, a positive value means winding up, and 0 means the lunge has
            // been made and it is closing for the bite.
            windUp = -1; /* swimming in first */
        }

        @Override
        public void stop() {
            fish = null;
            GiantAmmonite.this.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = fish;
            if (target == null) return;
            GiantAmmonite.this.getLookControl().setLookAt(target, 30, 30);
            if (windUp < 0) {
                if (GiantAmmonite.this.distanceTo(target) <= HUNT_REACH) {
                    windUp = REACH_TICKS;
                    GiantAmmonite.this.startReach();
                    GiantAmmonite.this.getNavigation().stop();
                } else {
                    GiantAmmonite.this.getNavigation().moveTo(target, 1.0);
                }
            } else if (windUp > 0) {
                windUp--;
                GiantAmmonite.this.lookAt(target, 360, 360);
                if (windUp == 0) {
                    /* The lunge: one push towards the target's center. */
                    net.minecraft.world.phys.Vec3 dir = target.getBoundingBox().getCenter()
                        .subtract(GiantAmmonite.this.position()).normalize();
                    // A single push of 0.3. Every later tick before contact re-aims and pushes
                    // again, so it tracks moving prey.
                    GiantAmmonite.this.setDeltaMovement(dir.scale(0.3));
                }
            } else if (GiantAmmonite.this.getBoundingBox().inflate(0.6).intersects(target.getBoundingBox())
                || GiantAmmonite.this.isWithinMeleeAttackRange(target)) {
                GiantAmmonite.this.grab(target);
            } else {
                net.minecraft.world.phys.Vec3 dir = target.getBoundingBox().getCenter()
                    .subtract(GiantAmmonite.this.position()).normalize();
                GiantAmmonite.this.setDeltaMovement(dir.scale(0.3));
            }
        }
    }
}
