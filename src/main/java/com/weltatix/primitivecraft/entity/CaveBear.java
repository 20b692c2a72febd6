/*
 * Implements a neutral bear mob that claims a den at its spawn point, warns and then attacks
 * players who come near it, and sleeps through daylight. Server-side goals such as GuardDenGoal,
 * SleepInDenGoal and BearMeleeAttackGoal set the synced standing and asleep flags. Each client
 * tick turns those flags into smoothed animation values that the renderer reads with partial-tick
 * interpolation. Damage, nearby players and confrontIntruder all go through wakeUp, whose cooldown
 * keeps the sleep goal from restarting straight away. Anger toward players is stored through the
 * NeutralMob fields and saved together with the asleep flag.
 */
package com.weltatix.primitivecraft.entity;

import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.gait.CaveBearGait;
import com.weltatix.primitivecraft.registry.ModBeasts;

import java.util.EnumSet;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TimeUtil;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.ResetUniversalAngerTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The cave bear. It claims a den where it spawned, guards it against
 * intruders and sleeps there through daylight (wakeable). Gait comes
 * from {@link CaveBearGait}.
 */
public class CaveBear extends Animal implements NeutralMob {

    /**
     * Home radius set at spawn; aiStep reapplies it every 100 ticks and doubles it to 32 when it
     * is not bright outside.
     */
    public static final int DEN_RADIUS = 16;
    /** Warning begins at this range. */
    public static final double DEN_WARN = 6.0D;
    /** Charge distance. */
    public static final double DEN_CHARGE = 3.5D;
    /** Range at which a nearby player wakes a sleeping bear. */
    public static final double WAKE_RANGE = 5.0D;

    /**
     * Synced to clients so that the client tick can drive the rear-up animation and hitbox growth
     * from a flag set by server goals.
     */
    private static final EntityDataAccessor<Boolean> DATA_STANDING =
            SynchedEntityData.defineId(CaveBear.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set and cleared only by server logic (sleep goal, wakeUp, loading); clients read it for the
     * sleep blend and ambient sound choice.
     */
    private static final EntityDataAccessor<Boolean> DATA_ASLEEP =
            SynchedEntityData.defineId(CaveBear.class, EntityDataSerializers.BOOLEAN);

    /**
     * Anger length in ticks, sampled uniformly from 20 to 39 seconds each time the persistent
     * anger timer starts.
     */
    private static final UniformInt PERSISTENT_ANGER_TIME = TimeUtil.rangeOfSeconds(20, 39);
    /**
     * Number of client ticks a full rear-up takes; dividing standAnim by it yields a 0..1
     * fraction, which also drives the height scale.
     */
    private static final float STAND_TICKS = 6.0F;
    /** Entity event: play the swipe animation. */
    private static final byte EVENT_SWIPE = 4;

    /**
     * Ticked only on the client, at half speed for cubs.
     */
    private final GaitTracker gait = new GaitTracker(CaveBearGait.SPEC);

    /**
     * Client-only animation state; each "O" field holds the previous tick's value so getters can
     * interpolate between two ticks.
     */
    private float standAnim;
    private float standAnimO;
    private float sleepAnim;
    private float sleepAnimO;
    /**
     * Set to 10 on the server by doHurtTarget and on clients by the swipe entity event; counts
     * down in tick on both sides.
     */
    private int swipeTicks;
    /**
     * Throttles playWarningSound to one call per 40 ticks.
     */
    private int warningSoundTicks;
    /**
     * While positive the bear is not drowsy, so SleepInDenGoal cannot start or continue.
     */
    private int wakeCooldown;
    /**
     * Counters bumped by GuardDenGoal.start and by real sleep-to-awake transitions in wakeUp;
     * exposed only through getters.
     */
    private int denWarnings;
    private int wakes;
    /**
     * Handed over by confrontIntruder and consumed on the next GuardDenGoal.canUse check.
     */
    private @Nullable LivingEntity pendingIntruder;
    private long persistentAngerEndTime;
    private @Nullable EntityReference<LivingEntity> persistentAngerTarget;

    public CaveBear(EntityType<? extends CaveBear> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.FOLLOW_RANGE, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D);
    }

    /**
     * In a cave, light is ignored: it only needs to be above y 0 on stone,
     * dirt or gravel. Outside, the usual animal rules apply, or the polar
     * bear's alternate blocks when bright enough.
     */
    public static boolean checkCaveBearSpawnRules(
            EntityType<CaveBear> type, LevelAccessor level, EntitySpawnReason reason,
            BlockPos pos, RandomSource random) {
        // Both branches test the block underneath, so it is read once up front.
        BlockState below = level.getBlockState(pos.below());
        if (isInCave(level, pos)) {
            return pos.getY() > 0
                    && (below.is(BlockTags.BASE_STONE_OVERWORLD) || below.is(BlockTags.DIRT)
                    || below.is(Blocks.GRAVEL));
        }
        // Because && binds tighter than ||, the alternate polar-bear blocks count only when bright
        // enough, while the normal animal rules pass on their own.
        return checkAnimalSpawnRules(type, level, reason, pos, random)
                || below.is(BlockTags.POLAR_BEARS_SPAWNABLE_ON_ALTERNATE)
                && isBrightEnoughToSpawn(level, pos);
    }

    /** No view of the sky, and the terrain surface lies more than four
     *  blocks above the position. */
    public static boolean isInCave(LevelAccessor level, BlockPos pos) {
        // Example: at y 30 a heightmap value of 35 exceeds 34 and counts as a cave, but a value of
        // 34 does not.
        return !level.canSeeSky(pos) && level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()) > pos.getY() + 4;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win; melee and panic share priority 1, and guarding outranks sleeping, so
        // an intruder check runs before a nap can begin.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new BearMeleeAttackGoal());
        // Cubs flee from every panic cause, while adults flee only from environmental ones such as
        // fire.
        goalSelector.addGoal(1, new PanicGoal(this, 2.0D,
                (PathfinderMob bear) -> bear.isBaby() ? DamageTypeTags.PANIC_CAUSES : DamageTypeTags.PANIC_ENVIRONMENTAL_CAUSES));
        goalSelector.addGoal(2, new GuardDenGoal());
        goalSelector.addGoal(3, new SleepInDenGoal());
        goalSelector.addGoal(4, new FollowParentGoal(this, 1.25D));
        goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 1.1D));
        goalSelector.addGoal(5, new RandomStrollGoal(this, 1.0D));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new BearHurtByTargetGoal());
        targetSelector.addGoal(2, new ProtectCubsGoal());
        // Players are only auto-targeted while the NeutralMob anger state says this bear is angry
        // at them.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, this::isAngryAt));
        // Only adults hunt foxes; the predicate ignores the candidate and checks this bear's age.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Fox.class, 10, true, true, (target, level) -> !isBaby()));
        targetSelector.addGoal(5, new ResetUniversalAngerTargetGoal<>(this, false));
    }

    @Override
    public void aiStep() {
        // Everything below is server-side; clients return right after the base step.
        super.aiStep();
        if (level().isClientSide()) {
            return;
        }
        if (wakeCooldown > 0) {
            wakeCooldown--;
        }
        // Refresh the den; the bear may roam twice as far at night.
        if (hasHome() && tickCount % 100 == 0) {
            setHomeTo(getHomePosition(), level().isBrightOutside() ? DEN_RADIUS : DEN_RADIUS * 2);
        }
        // Checked every 5 ticks to limit player scans; the predicate reuses disturbedBy, which
        // repeats the range test with squared distance 25.
        if (isAsleep() && tickCount % 5 == 0) {
            LivingEntity prowler = level().getNearestPlayer(getX(), getY(), getZ(), WAKE_RANGE,
                    p -> p instanceof Player player && disturbedBy(player));
            if (prowler != null) {
                wakeUp();
            }
        }
    }

    /** Whether a player this close wakes the bear; sneaking, spectating
     *  and creative players don't. */
    public boolean disturbedBy(Player player) {
        // Sneaking players can pass a sleeping bear, so quietly approaching the den does not
        // trigger the wake and warning.
        return !player.isShiftKeyDown() && !player.isSpectator() && !player.isCreative()
                && distanceToSqr(player) <= WAKE_RANGE * WAKE_RANGE;
    }

    /** Wakes the bear, keeps it awake for a while and hands it an
     *  intruder for the den guard to confront. */
    public void confrontIntruder(LivingEntity intruder) {
        // wakeUp already sets the cooldown to 600 when it actually wakes the bear; the max ensures
        // an awake bear also gets at least 30 seconds without cutting a longer cooldown short.
        wakeUp();
        wakeCooldown = Math.max(wakeCooldown, 20 * 30);
        // GuardDenGoal takes this intruder only if the bear is an adult without a target, within 8
        // blocks of its den, and the intruder is inside DEN_WARN of the den.
        this.pendingIntruder = intruder;
    }

    public void wakeUp() {
        // Does nothing for a bear that is awake, so wakes counts only real transitions and an
        // awake bear's cooldown is not reset.
        if (isAsleep()) {
            setAsleep(false);
            wakes++;
            wakeCooldown = 600;
            playWarningSound();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Wakes the bear before the base damage logic runs, even if that logic then rejects the
        // hit.
        wakeUp();
        return super.hurtServer(level, source, amount);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The server sets its own timer and broadcasts the event so every client starts the same
        // 10-tick swipe that getSwipeAnim turns into 1..0.
        swipeTicks = 10;
        level.broadcastEntityEvent(this, EVENT_SWIPE);
        return super.doHurtTarget(level, target);
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_SWIPE) {
            swipeTicks = 10;
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // These timers count down on both sides; the sound throttle matters only on the server,
        // where playWarningSound is called.
        if (swipeTicks > 0) {
            swipeTicks--;
        }
        if (warningSoundTicks > 0) {
            warningSoundTicks--;
        }
        if (level().isClientSide()) {
            gait.tick(this, isBaby() ? 0.5F : 1.0F);
            // Compares the values from the previous update, so the hitbox is recomputed on the
            // tick after standAnim changes, including the last step of a transition.
            if (standAnim != standAnimO) {
                refreshDimensions();
            }
            standAnimO = standAnim;
            // Moves one step per tick toward standing or sitting, clamped to 0..6, so a full
            // rear-up or drop takes six ticks.
            standAnim = Mth.clamp(standAnim + (isStanding() ? 1.0F : -1.0F), 0.0F, STAND_TICKS);
            sleepAnimO = sleepAnim;
            // Eases toward 1 when asleep and 0 when awake, rising at most 0.05 per tick (about 20
            // ticks to settle) but falling up to 0.15 (about 7 ticks to wake).
            sleepAnim += Mth.clamp((isAsleep() ? 1.0F : 0.0F) - sleepAnim, -0.15F, 0.05F);
        } else {
            // The server advances the NeutralMob anger state every tick.
            updatePersistentAnger((ServerLevel) level(), true);
        }
    }

    protected void playWarningSound() {
        // Repeated callers such as the guard and melee goals produce at most one warning every 40
        // ticks.
        if (warningSoundTicks <= 0) {
            makeSound(SoundEvents.POLAR_BEAR_WARNING);
            warningSoundTicks = 40;
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STANDING, false);
        entityData.define(DATA_ASLEEP, false);
    }

    public boolean isStanding() {
        return entityData.get(DATA_STANDING);
    }

    public void setStanding(boolean standing) {
        entityData.set(DATA_STANDING, standing);
    }

    public boolean isAsleep() {
        return entityData.get(DATA_ASLEEP);
    }

    public void setAsleep(boolean asleep) {
        entityData.set(DATA_ASLEEP, asleep);
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // Height grows linearly with the stand animation while width stays the same; for example
        // standAnim 3 gives 1 + 3/6 = 1.5 times the normal height, and 6 gives double.
        return standAnim > 0.0F ? super.getDefaultDimensions(pose).scale(1.0F, 1.0F + standAnim / STAND_TICKS)
                : super.getDefaultDimensions(pose);
    }

    // === Gait / animation accessors (client) ===

    public GaitTracker gait() {
        return gait;
    }

    /** 0..1 over the stand transition. */
    public float getStandAnim(float partialTicks) {
        // Interpolates the raw 0..6 count, then normalises it.
        return Mth.lerp(partialTicks, standAnimO, standAnim) / STAND_TICKS;
    }

    /** 0..1 over the sleep transition. */
    public float getSleepAnim(float partialTicks) {
        // sleepAnim is already stored as a 0..1 fraction, so no division is needed.
        return Mth.lerp(partialTicks, sleepAnimO, sleepAnim);
    }

    /** 1..0 over the swipe, 0 when idle. */
    public float getSwipeAnim(float partialTicks) {
        // Example: swipeTicks 5 and partialTicks 0.5 give (5 - 0.5) / 10 = 0.45.
        return Math.max(0.0F, swipeTicks - partialTicks) / 10.0F;
    }

    // === Public state counters ===

    public int getDenWarnings() {
        return denWarnings;
    }

    public int getWakes() {
        return wakes;
    }

    public boolean isNearDen(double range) {
        // Returns false for a bear without a home, so home-dependent goals stay inactive for it.
        return hasHome() && getHomePosition().closerToCenterThan(position(), range);
    }

    // === NeutralMob ===

    @Override
    public void startPersistentAngerTimer() {
        // Samples a fresh duration from PERSISTENT_ANGER_TIME on each call, so each provocation
        // restarts anger at a random length.
        setTimeToRemainAngry(PERSISTENT_ANGER_TIME.sample(random));
    }

    @Override
    public void setPersistentAngerEndTime(long endTime) {
        this.persistentAngerEndTime = endTime;
    }

    @Override
    public long getPersistentAngerEndTime() {
        return persistentAngerEndTime;
    }

    @Override
    public void setPersistentAngerTarget(@Nullable EntityReference<LivingEntity> target) {
        this.persistentAngerTarget = target;
    }

    @Override
    public @Nullable EntityReference<LivingEntity> getPersistentAngerTarget() {
        return persistentAngerTarget;
    }

    // === Breeding / spawn / persistence ===

    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food, so feeding cannot put the bear into breeding mode.
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return ModBeasts.CAVE_BEAR.get().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        // Supplies ageable group data when the caller passes none, so the base spawn logic always
        // receives some.
        if (groupData == null) {
            groupData = new AgeableMobGroupData(1.0F);
        }
        // The den is the block the bear spawned on, with the daytime radius, set before the base
        // spawn logic runs.
        setHomeTo(blockPosition(), DEN_RADIUS);
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Anger and the asleep flag are saved; a missing Asleep key loads as awake, and
        // SleepInDenGoal re-checks a loaded sleeper.
        addPersistentAngerSaveData(output);
        output.putBoolean("Asleep", isAsleep());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        readPersistentAngerSaveData(level(), input);
        setAsleep(input.getBooleanOr("Asleep", false));
    }

    // === Sounds (vanilla polar bear cues) ===

    @Override
    protected float getWaterSlowDown() {
        return 0.98F;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return isBaby() ? SoundEvents.POLAR_BEAR_AMBIENT_BABY : SoundEvents.POLAR_BEAR_AMBIENT;
    }

    @Override
    public void playAmbientSound() {
        if (isAsleep()) {
            // A sleeping bear uses the adult ambient cue at half volume and low pitch, even if it
            // is a cub.
            playSound(SoundEvents.POLAR_BEAR_AMBIENT, 0.5F, 0.55F); // a deep grunt in the den
        } else {
            super.playAmbientSound();
        }
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.POLAR_BEAR_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.POLAR_BEAR_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.POLAR_BEAR_STEP, 0.15F, 0.85F);
    }

    @Override
    public float getVoicePitch() {
        // Adults get a fixed low pitch between 0.8 and 0.9; cubs keep the default pitch.
        return isBaby() ? super.getVoicePitch() : 0.8F + random.nextFloat() * 0.1F;
    }

    // === Goals ===

    /** Melee that rears up on its haunches before swiping. */
    private class BearMeleeAttackGoal extends MeleeAttackGoal {
        BearMeleeAttackGoal() {
            // Runs at 1.25 speed and keeps chasing the target even when it is out of sight.
            super(CaveBear.this, 1.25D, true);
        }

        @Override
        public boolean canUse() {
            return !isAsleep() && super.canUse();
        }

        @Override
        protected void checkAndPerformAttack(LivingEntity target) {
            // Three cases: within attack reach it hits and drops to all fours; within width + 3
            // blocks it rears up as the next attack nears; farther away it resets and stands down.
            if (canPerformAttack(target)) {
                resetAttackCooldown();
                mob.doHurtTarget(getServerLevel(mob), target);
                setStanding(false);
            } else if (mob.distanceToSqr(target) < (target.getBbWidth() + 3.0F) * (target.getBbWidth() + 3.0F)) {
                // Being ready but out of reach restarts the cooldown and drops the stance, so the
                // rear-up and warning repeat until the target is close enough.
                if (isTimeToAttack()) {
                    setStanding(false);
                    this.resetAttackCooldown();
                }
                // Rears and warns during the last 10 ticks before an attack is allowed, so the
                // swipe is telegraphed.
                if (getTicksUntilNextAttack() <= 10) {
                    setStanding(true);
                    playWarningSound();
                }
            } else {
                resetAttackCooldown();
                setStanding(false);
            }
        }

        @Override
        public void stop() {
            // Clearing the stance here means an interrupted attack never leaves the bear rearing.
            setStanding(false);
            super.stop();
        }
    }

    /** Only adult bears answer calls for help; cubs are never alerted. */
    private class BearHurtByTargetGoal extends HurtByTargetGoal {
        BearHurtByTargetGoal() {
            super(CaveBear.this);
        }

        @Override
        public void start() {
            // A hurt cub calls for help, then ends its own goal at once so it never targets the
            // attacker itself.
            super.start();
            if (isBaby()) {
                alertOthers();
                stop();
            }
        }

        @Override
        protected void alertOther(Mob other, LivingEntity hurtByMob) {
            // Only adult cave bears take up the cub's attacker; other mobs and other cubs ignore
            // the call.
            if (other instanceof CaveBear && !other.isBaby()) {
                super.alertOther(other, hurtByMob);
            }
        }
    }

    /** Adult defends any cub within 8 blocks. */
    private class ProtectCubsGoal extends NearestAttackableTargetGoal<Player> {
        ProtectCubsGoal() {
            // Checks for a player about once every 20 ticks; the target must be visible and
            // reachable, and the null predicate accepts any player.
            super(CaveBear.this, Player.class, 20, true, true, null);
        }

        @Override
        public boolean canUse() {
            // Cubs never defend, and the base search must find a player before any cub is looked
            // for.
            if (isBaby() || !super.canUse()) {
                return false;
            }
            // The box reaches 8 blocks sideways and 4 vertically; the bear itself is in it but is
            // an adult, so only real cubs match.
            for (CaveBear bear : level().getEntitiesOfClass(CaveBear.class,
                    getBoundingBox().inflate(8.0D, 4.0D, 8.0D))) {
                if (bear.isBaby()) {
                    // Waking happens inside canUse, so a sleeping adult jumps up as soon as a
                    // player is found near a cub.
                    wakeUp();
                    return true;
                }
            }
            return false;
        }

        @Override
        protected double getFollowDistance() {
            // Halves the follow range, for example 20 blocks down to 10, so cub defence engages
            // only against closer players.
            return super.getFollowDistance() * 0.5D;
        }
    }

    /**
     * Territorial warning: when a player (or an intruder handed over by
     * {@link #confrontIntruder}) comes near the den, stand up, warn, and
     * if they press in, attack.
     */
    private class GuardDenGoal extends Goal {
        private @Nullable LivingEntity intruder;
        private int ticks;

        GuardDenGoal() {
            // Claims movement and looking, so strolling and look-around goals pause while the bear
            // stares down an intruder.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * Callers ensure a home exists first: canUse through isNearDen, and the other methods only
         * after canUse has passed.
         */
        private boolean inDen(LivingEntity entity, double range) {
            return getHomePosition().closerToCenterThan(entity.position(), range);
        }

        @Override
        public boolean canUse() {
            // Only an awake adult with no target, standing within 8 blocks of its den, can start
            // guarding.
            if (isBaby() || isAsleep() || getTarget() != null || !isNearDen(8.0)) {
                return false;
            }
            BlockPos den = getHomePosition();
            // An intruder handed over by confrontIntruder gets first claim.
            this.intruder = pendingIntruder;
            // Cleared right away, so a handed-over intruder gets one chance and is dropped if the
            // range check below rejects it.
            pendingIntruder = null;
            if (intruder == null) {
                // Searches from the den's block centre, not from the bear, and only counts
                // survival players the bear can see.
                this.intruder = level().getNearestPlayer(den.getX() + 0.5D, den.getY(), den.getZ() + 0.5D,
                        DEN_WARN, p -> p instanceof Player player && !player.isSpectator()
                                && !player.isCreative() && hasLineOfSight(player));
            }
            // The den range is checked again because a handed-over intruder did not come from the
            // den-centred search.
            return intruder != null && intruder.isAlive() && inDen(intruder, DEN_WARN);
        }

        @Override
        public boolean canContinueToUse() {
            // Guarding lasts at most 200 ticks and ends once the intruder leaves 8 blocks of the
            // den or a target is set.
            return intruder != null && intruder.isAlive() && getTarget() == null
                    && inDen(intruder, 8.0) && ticks < 200;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            ticks = 0;
            // The counter rises once per guard episode, not per warning sound.
            denWarnings++;
            getNavigation().stop();
            setStanding(true);
            playWarningSound();
        }

        @Override
        public void tick() {
            LivingEntity player = Objects.requireNonNull(intruder);
            ticks++;
            getLookControl().setLookAt(player, 30.0F, 30.0F);
            // Matches the sound throttle, so a warning sounds every 40 ticks for as long as
            // guarding lasts.
            if (ticks % 40 == 0) {
                playWarningSound();
            }
            // Stand for most of every 50-tick cycle.
            setStanding(ticks % 50 < 35);
            // 12.25 is 3.5 squared, so the intruder is pressing in when within DEN_CHARGE of the
            // den centre or of the bear.
            boolean pushedIn = inDen(player, DEN_CHARGE) || distanceToSqr(player) < 12.25;
            // The first 30 ticks are a grace period of pure warning; after that, pressing in sets
            // the target, which ends this goal on its next check.
            if (ticks > 30 && pushedIn) {
                setTarget(player);
                if (player instanceof Player) {
                    // Players also get persistent anger, so the isAngryAt target goal keeps
                    // choosing them after this goal ends.
                    setPersistentAngerTarget(EntityReference.of(player));
                    startPersistentAngerTimer();
                }
            }
        }

        @Override
        public void stop() {
            // Clearing the intruder stops tick from acting on a stale reference.
            setStanding(false);
            intruder = null;
        }
    }

    /** Daytime sleep. Only adults WITH a den sleep, after walking back to
     *  it; a cub settles only while an adult is asleep nearby. */
    private class SleepInDenGoal extends Goal {
        private int pathDelay;
        private int walking;

        SleepInDenGoal() {
            // Claims movement, looking and jumping, so no lower-priority goal moves the bear while
            // it walks home or sleeps.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        private boolean drowsy() {
            // Sleep needs daylight, no target, an expired wake cooldown, dry ground and no
            // remembered attacker.
            return level().isBrightOutside() && getTarget() == null && wakeCooldown <= 0
                    && !isInWater() && getLastHurtByMob() == null;
        }

        private boolean motherAsleep() {
            // Any sleeping adult within 6 blocks sideways and 3 vertically counts, not only the
            // cub's parent.
            return !level().getEntitiesOfClass(CaveBear.class, getBoundingBox().inflate(6.0D, 3.0D, 6.0D),
                    b -> !b.isBaby() && b.isAsleep()).isEmpty();
        }

        @Override
        public boolean canUse() {
            // A bear that is already asleep (for example after loading) resumes the goal at once,
            // or wakes if it can no longer sleep.
            if (isAsleep()) {
                // Keeps an already sleeping bear, for example one just loaded, asleep when it
                // still may sleep, and clears the flag when it may not.
                if (canContinueToUse()) {
                    return true;
                }
                setAsleep(false);
                return false;
            }
            // Once drowsy, a cub tries with a 1 in 20 chance per check and an adult with 1 in 200,
            // so naps begin at staggered times.
            if (!drowsy() || random.nextInt(isBaby() ? 20 : 200) != 0) {
                return false;
            }
            // Cubs need a sleeping adult nearby; adults need a den to walk back to.
            return isBaby() ? motherAsleep() : hasHome();
        }

        @Override
        public boolean canContinueToUse() {
            // Unlike canUse, this does not require a home, so a sleeping adult keeps sleeping
            // while drowsy; a cub keeps sleeping only while an adult sleeps nearby.
            return drowsy() && (!isBaby() || motherAsleep());
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            // Resets the repath timer and walk budget so each nap starts a fresh trip to the den.
            pathDelay = 0;
            walking = 0;
        }

        @Override
        public void tick() {
            // Once asleep the goal only holds its flags; waking comes from stop or wakeUp.
            if (isAsleep()) {
                return;
            }
            // Cubs sleep where they are; adults count as home within 2.5 blocks of the den centre.
            boolean home = isBaby() || isNearDen(2.5);
            // The walk is capped at 600 ticks, and a new path to the den is requested every 20
            // ticks while it lasts.
            if (!home && ++walking <= 600) {
                if (--pathDelay <= 0) {
                    pathDelay = 20;
                    Vec3 den = Vec3.atBottomCenterOf(getHomePosition());
                    getNavigation().moveTo(den.x, den.y, den.z, 1.0D);
                }
                return;
            }
            // Sleep here once home, or where it stands after giving up the walk.
            getNavigation().stop();
            // Sets the synced flag, which stops movement goals via the flags and starts the client
            // sleep blend.
            setAsleep(true);
        }

        @Override
        public void stop() {
            // Every way this goal ends, such as nightfall, a target, damage or a wake cooldown,
            // clears the asleep flag.
            setAsleep(false);
        }
    }
}
