/*
 * Runs a large herd animal whose adult behaviour is a four-state machine (calm, warning, charging,
 * winded) kept in synced entity data so clients can pose the model from it. Target goals pick up a
 * player within ten blocks or whoever hurt an adult. ChargeGoal then advances the state once per
 * tick, while aiStep drops the target once the anger timer runs out, the target dies or it is over
 * 32 blocks away. Damage to an adult provokes every adult rhino near it, which shortens the
 * opening warning. On the client, tick eases three pose values toward the current state and counts
 * down the toss timer that hornToss and entity event 4 start.
 */
package com.weltatix.primitivecraft.entity;

import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.gait.WoollyRhinoGait;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsFarRender;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModTags;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Woolly Rhinoceros: a bulky herd beast. Adults that notice a player
 * within {@link #WARN_RANGE} lower the head, stomp and snort, then charge in
 * a line that turns only slowly, tossing whatever they hit with the horn.
 * After each charge the rhino stands WINDED before warning again.
 *
 * <p>Hurting an adult rhino sets {@link #provoked} on every adult rhino
 * nearby; a provoked rhino warns only briefly and does not calm down when the
 * attacker backs off.
 */
public class WoollyRhino extends Animal {

    /** Range at which the rhino NOTICES you and lowers its head. */
    public static final double WARN_RANGE = 10.0;
    /** Range at which an unprovoked rhino stops paying attention (hysteresis). */
    public static final double CALM_RANGE = 16.0;
    /** Warning length before the charge, in ticks. */
    public static final int WARN_TICKS = 50;
    /** Max turn rate while charging, degrees/tick — rhinos turn like tanks. */
    public static final float CHARGE_TURN = 2.5F;
    /** Move-control speed modifier while charging. */
    public static final double CHARGE_SPEED = 2.4;
    /** A charge that travels this far comes to a stop. */
    public static final double CHARGE_MAX_DISTANCE = 20.0;
    /** Horizontal knockback per gore. */
    public static final float HORN_KNOCKBACK = 2.0F;

    /**
     * Values stored in DATA_STATE. ChargeGoal's switch treats CALM, and any value not listed here,
     * as a cue to start a full warning.
     */
    public static final byte CALM = 0;
    public static final byte WARNING = 1;
    public static final byte CHARGING = 2;
    public static final byte WINDED = 3;

    /** Model scale; also scales the gait. */
    public static final float RENDER_SCALE = 1.2F;

    /** Synced behaviour state: CALM, WARNING, CHARGING or WINDED. */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(WoollyRhino.class, EntityDataSerializers.BYTE);

    /** Entity event: the horn toss connected; clients play the toss beat. */
    private static final byte EVENT_TOSS = 4;

    /** Anger lasts this long after a new target is taken; then calm again. */
    private static final int ANGER_TICKS = 600;

    /**
     * Set by hurtServer on each adult within the 16-block box and cleared by confront and
     * ChargeGoal.stop. While set, the first warning lasts 12 ticks and the CALM_RANGE give-up
     * check in warn is skipped.
     */
    private boolean provoked;
    /**
     * Reset to ANGER_TICKS only when setTarget receives a different non-null target. aiStep
     * pre-decrements it while a target exists, so from 600 the target is dropped on the 600th
     * server tick.
     */
    private int angerTicks;
    /**
     * Counts down from 10 in tick on both sides. The server sets it in hornToss, and clients set
     * it on EVENT_TOSS.
     */
    private int tossTicks;
    /**
     * Raised once per beginCharge and read only through getChargeCount.
     */
    private int charges;

    // Client render interpolation for the body-language poses.
    private float warnAnim;
    /**
     * Each *AnimO field holds the previous tick's value so the getters can interpolate across
     * partial ticks.
     */
    private float warnAnimO;
    private float chargeAnim;
    private float chargeAnimO;
    private float windedAnim;
    private float windedAnimO;

    /**
     * Advanced only on the client, scaled by RENDER_SCALE and halved for babies.
     */
    private final GaitTracker gait = new GaitTracker(WoollyRhinoGait.SPEC);

    public WoollyRhino(EntityType<? extends WoollyRhino> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.SAFE_FALL_DISTANCE, 4.0);
    }

    /**
     * Ignores type, reason and random; the only test is whether the block under pos carries the
     * spawnable tag.
     */
    public static boolean checkWoollyRhinoSpawnRules(EntityType<WoollyRhino> type,
            LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Same ground as the mammoth, no light requirement.
        return level.getBlockState(pos.below()).is(ModTags.MAMMOTH_SPAWNABLE_ON);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. Panic is limited to babies and ChargeGoal to adults through their
        // canUse checks. ChargeGoal's MOVE, LOOK and JUMP flags keep the follow, stroll and look
        // goals idle while it runs.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.6) {
            @Override
            public boolean canUse() {
                return isBaby() && super.canUse();
            }
        });
        this.goalSelector.addGoal(2, this.new ChargeGoal());
        this.goalSelector.addGoal(3, new FollowParentGoal(this, 1.1));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        // Both target goals skip babies. The player goal compares squared distance, so a player
        // qualifies only when closer than 10 blocks (squared 100).
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                return !isBaby() && super.canUse();
            }
        });
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class,
                10, true, false, (player, level) -> !isBaby() && distanceToSqr(player) < WARN_RANGE * WARN_RANGE));
    }

    /**
     * Targets the intruder with the normal, unprovoked warning.
     */
    public void confront(LivingEntity intruder) {
        // Clears provoked before targeting. If the intruder is already the target, the anger timer
        // is not refreshed.
        this.provoked = false;
        this.setTarget(intruder);
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // A fresh target restarts the anger timer.
        if (target != null && target != getTarget()) {
            // Setting null or the same target leaves the timer unchanged.
            this.angerTicks = ANGER_TICKS;
        }
        super.setTarget(target);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Provoking happens only when damage actually landed, the victim is an adult and the
        // source entity is a living non-rhino.
        boolean hurt = super.hurtServer(level, source, damage);
        if (hurt && !isBaby() && source.getEntity() instanceof LivingEntity attacker
                && !(attacker instanceof WoollyRhino)) {
            // Provoke every adult rhino nearby, this one included.
            for (WoollyRhino rhino : level.getEntitiesOfClass(WoollyRhino.class,
                    getBoundingBox().inflate(16.0), r -> !r.isBaby())) {
                // The inflated box is a cube reaching 16 blocks along each axis, not a sphere.
                // Provoked is set even on rhinos already chasing this attacker; for those the
                // guard skips setTarget, so their anger timer keeps running down.
                rhino.provoked = true;
                if (rhino.getTarget() != attacker) {
                    rhino.setTarget(attacker);
                }
            }
        }
        return hurt;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Server only. The 32-block limit is compared squared (1024) and does not depend on
        // provoked.
        if (!this.level().isClientSide() && this.getTarget() != null) {
            LivingEntity target = this.getTarget();
            if (--angerTicks <= 0 || !target.isAlive() || this.distanceToSqr(target) > 32.0 * 32.0) {
                this.setTarget(null);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Decremented before the client-only branch, so the server copy set by hornToss also runs
        // down.
        if (this.tossTicks > 0) this.tossTicks--;
        if (this.level().isClientSide()) {
            this.gait.tick(this, (this.isBaby() ? 0.5F : 1.0F) * RENDER_SCALE);
            this.warnAnimO = this.warnAnim;
            this.chargeAnimO = this.chargeAnim;
            this.windedAnimO = this.windedAnim;
            byte s = this.getState();
            // Each pose value moves toward 1 while its state is active and toward 0 otherwise, by
            // at most the clamp step per tick. Warn takes 10 ticks either way. Charge rises in 5
            // ticks (0.2) and falls in 10. Winded rises in 10 and falls in 20 (0.05).
            this.warnAnim += Mth.clamp((s == WARNING ? 1.0F : 0.0F) - this.warnAnim, -0.1F, 0.1F);
            this.chargeAnim += Mth.clamp((s == CHARGING ? 1.0F : 0.0F) - this.chargeAnim, -0.1F, 0.2F);
            this.windedAnim += Mth.clamp((s == WINDED ? 1.0F : 0.0F) - this.windedAnim, -0.05F, 0.1F);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        // EVENT_TOSS sent by hornToss restarts the client toss timer; every other id goes to the
        // default handling.
        if (id == EVENT_TOSS) {
            this.tossTicks = 10;
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_STATE, CALM);
    }

    public byte getState() {
        return this.entityData.get(DATA_STATE);
    }

    public void setState(byte state) {
        this.entityData.set(DATA_STATE, state);
    }

    public int getChargeCount() {
        return this.charges;
    }

    /**
     * pt is the partial tick, 0 to 1, blending the previous tick's value into the current one.
     */
    public float getWarnAnim(float pt) {
        return Mth.lerp(pt, this.warnAnimO, this.warnAnim);
    }

    public float getChargeAnim(float pt) {
        return Mth.lerp(pt, this.chargeAnimO, this.chargeAnim);
    }

    public float getWindedAnim(float pt) {
        return Mth.lerp(pt, this.windedAnimO, this.windedAnim);
    }

    public GaitTracker gait() {
        return this.gait;
    }

    public float getTossAnim(float pt) {
        // Runs from 1 down to 0 over ten ticks. With tossTicks 10 and pt 0 it gives 1.0; with
        // tossTicks 1 and pt 0.5 it gives 0.05; at 0 it stays 0.
        return Math.max(0.0F, this.tossTicks - pt) / 10.0F;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food for this animal.
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partnerMob) {
        // The partner is not consulted; the child is simply a new rhino created with the BREEDING
        // reason.
        return ModBeasts.WOOLLY_RHINO.get().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
            DifficultyInstance difficulty, EntitySpawnReason reason,
            @Nullable SpawnGroupData groupData) {
        // Without caller-supplied group data, each spawn gets a 0.25 chance to be a baby.
        if (groupData == null) groupData = new AgeableMob.AgeableMobGroupData(0.25F);
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.HOGLIN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.HOGLIN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.HOGLIN_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState block) {
        // Charging uses the louder ravager step at 0.6 volume; otherwise a hoglin step at 0.3.
        this.playSound(this.getState() == CHARGING ? SoundEvents.RAVAGER_STEP
                : SoundEvents.HOGLIN_STEP, this.getState() == CHARGING ? 0.6F : 0.3F, 0.9F);
    }

    @Override
    public float getVoicePitch() {
        // Babies range from 1.2 to 1.4 and adults from 0.65 to 0.75.
        return this.isBaby() ? 1.2F + this.random.nextFloat() * 0.2F
                : 0.65F + this.random.nextFloat() * 0.1F;
    }

    /**
     * Warn-and-ram. The rhino faces its target, stomps and snorts; then it
     * charges along a heading that turns at most {@link #CHARGE_TURN} degrees
     * a tick, tossing everything in front of its horn. A charge ends on a hit
     * of the target, when the target is passed, when the rhino is blocked or
     * has run too far; the rhino then stands winded before warning again.
     */
    private class ChargeGoal extends Goal {
        /**
         * Ticks spent in the current state, reset by beginWarning and beginCharge and set to 0 or
         * 25 by endCharge. stuckTicks counts consecutive blocked charge ticks, heading is a
         * horizontal unit vector, and start is where the charge began.
         */
        private int ticks;
        private int stuckTicks;
        private Vec3 heading = Vec3.ZERO;
        private Vec3 start = Vec3.ZERO;
        private int warnLength;

        ChargeGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = WoollyRhino.this.getTarget();
            return target != null && target.isAlive() && !WoollyRhino.this.isBaby();
        }

        @Override
        public boolean canContinueToUse() {
            // A running charge is always finished.
            return this.canUse() || WoollyRhino.this.getState() == CHARGING;
        }

        @Override
        public boolean isInterruptable() {
            // Blocks higher-priority goals from cutting in only while charging.
            return WoollyRhino.this.getState() != CHARGING;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            WoollyRhino.this.getNavigation().stop();
            this.beginWarning(WoollyRhino.this.provoked ? 12 : WARN_TICKS);
        }

        private void beginWarning(int length) {
            WoollyRhino.this.setState(WARNING);
            this.warnLength = length;
            this.ticks = 0;
        }

        @Override
        public void tick() {
            WoollyRhino rhino = WoollyRhino.this;
            LivingEntity target = rhino.getTarget();
            // Incremented before dispatch, so the first tick of any state sees 1.
            this.ticks++;
            switch (rhino.getState()) {
                case WARNING:
                    this.warn(rhino, target);
                    break;
                case CHARGING:
                    this.charge(rhino, target);
                    break;
                case WINDED:
                    rhino.getNavigation().stop();
                    // A miss starts the counter at 0, so the pause lasts 41 ticks; a hit starts it
                    // at 25, giving 16. The follow-up warning is always 20 ticks. With no target
                    // the rhino stays winded until the goal stops.
                    if (this.ticks > 40 && target != null) {
                        this.beginWarning(20);
                    }
                    break;
                default:
                    // Reached when the goal ticks in CALM; this always uses the full 50 ticks,
                    // even when provoked.
                    this.beginWarning(WARN_TICKS);
                    break;
            }
        }

        private void warn(WoollyRhino rhino, @Nullable LivingEntity target) {
            // With no target, ticks still count, but no turning, effects or charge happen.
            if (target == null) return;
            rhino.getNavigation().stop();
            this.turnToward(rhino, target, 6.0F);
            rhino.getLookControl().setLookAt(target, 30.0F, 30.0F);
            double distance = rhino.distanceTo(target);
            // Hysteresis: an unprovoked rhino keeps warning a target between 10 and 16 blocks away
            // and gives up only beyond 16.
            if (!rhino.provoked && distance > CALM_RANGE) {
                rhino.setTarget(null);
                return;
            }
            if (rhino.level() instanceof ServerLevel level) {
                Vec3 facing = Vec3.directionFromRotation(0.0F, rhino.yBodyRot);
                // Snort from the nose.
                if (this.ticks % 20 == 5) {
                    Vec3 nose = rhino.position().add(facing.scale(2.8)).add(0.0, 1.1, 0.0);
                    level.sendParticles(ParticleTypes.CLOUD, nose.x, nose.y, nose.z, 4, 0.1, 0.05, 0.1, 0.03);
                    rhino.playSound(SoundEvents.HOGLIN_ANGRY, 1.2F, 0.7F);
                }
                // Stomp a front foot.
                if (this.ticks % 8 == 0) {
                    // The foot point sits 0.9 ahead and 0.5 to one side. (-z, x) is the facing
                    // vector rotated a quarter turn in the horizontal plane.
                    Vec3 foot = rhino.position().add(facing.scale(0.9)).add(-facing.z * 0.5, 0.1, facing.x * 0.5);
                    BlockState ground = level.getBlockState(rhino.blockPosition().below());
                    if (!ground.isAir()) {
                        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                                foot.x, foot.y, foot.z, 5, 0.2, 0.05, 0.2, 0.1);
                        rhino.playSound(ground.getSoundType().getHitSound(), 0.8F, 0.7F);
                    }
                }
            }
            // The charge starts when the warning time is used up or as soon as the target is
            // within 4 blocks.
            if (this.ticks >= this.warnLength || distance < 4.0) {
                this.beginCharge(rhino, target);
            }
        }

        private void beginCharge(WoollyRhino rhino, LivingEntity target) {
            Vec3 to = target.position().subtract(rhino.position());
            this.heading = new Vec3(to.x, 0.0, to.z).normalize();
            // A target straight above or below flattens to a near-zero vector, so the rhino
            // charges along its body facing instead.
            if (this.heading.lengthSqr() < 0.0001) {
                this.heading = Vec3.directionFromRotation(0.0F, rhino.yBodyRot);
            }
            this.start = rhino.position();
            this.stuckTicks = 0;
            this.ticks = 0;
            rhino.setState(CHARGING);
            rhino.charges++;
            rhino.playSound(SoundEvents.GOAT_PREPARE_RAM, 1.5F, 0.6F);
        }

        private void charge(WoollyRhino rhino, @Nullable LivingEntity target) {
            if (target != null && target.isAlive()) {
                Vec3 to = target.position().subtract(rhino.position());
                // Angles come from atan2(z, x) in radians. wrapDegrees puts the difference in
                // -180..180 so the turn goes the short way, then it is clamped to ±2.5°. A target
                // 90° off needs 36 ticks of turning.
                double want = Mth.atan2(to.z, to.x);
                double have = Mth.atan2(this.heading.z, this.heading.x);
                double turn = Mth.clamp(Mth.wrapDegrees((want - have) * Mth.RAD_TO_DEG), -CHARGE_TURN, CHARGE_TURN)
                        * Mth.DEG_TO_RAD;
                this.heading = new Vec3(Math.cos(have + turn), 0.0, Math.sin(have + turn));
            }
            // Converts the heading to Minecraft yaw, where 0 faces +z. A heading of (0, 0, 1)
            // gives atan2 90°, minus 90, which is yaw 0.
            float yaw = (float) (Mth.atan2(this.heading.z, this.heading.x) * Mth.RAD_TO_DEG) - 90.0F;
            rhino.setYRot(yaw);
            rhino.yBodyRot = yaw;
            rhino.yHeadRot = yaw;
            // Aiming 4 blocks ahead and refreshing it every tick keeps the move control running
            // along the heading rather than toward the target.
            Vec3 aim = rhino.position().add(this.heading.scale(4.0));
            rhino.getMoveControl().setWantedPosition(aim.x, rhino.getY(), aim.z, CHARGE_SPEED);
            if (rhino.level() instanceof ServerLevel level) {
                for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                        rhino.getBoundingBox().inflate(0.6),
                        e -> e != rhino && e.isAlive() && !(e instanceof WoollyRhino) && !e.isSpectator())) {
                    Vec3 to = victim.position().subtract(rhino.position());
                    // Only what is in front of the horn.
                    if (new Vec3(to.x, 0.0, to.z).normalize().dot(this.heading) > 0.3) {
                        rhino.hornToss(level, victim, this.heading);
                        if (victim == target) {
                            this.endCharge(rhino, false);
                            return;
                        }
                    }
                }
            }
            // Collisions in the first three ticks do not count. stuckTicks above 2 means three
            // blocked ticks in a row.
            boolean blocked = rhino.horizontalCollision && this.ticks > 3;
            this.stuckTicks = blocked ? this.stuckTicks + 1 : 0;
            // Passed means the target lies more than a little behind the heading (dot below -0.2)
            // after tick 5. The normalized vector includes height.
            boolean passed = target != null && this.ticks > 5
                    && target.position().subtract(rhino.position()).normalize().dot(this.heading) < -0.2;
            // Distance is measured straight back to the start point; the 80-tick cap also ends
            // charges that circle.
            boolean tooFar = rhino.position().distanceTo(this.start) > CHARGE_MAX_DISTANCE || this.ticks > 80;
            if (this.stuckTicks > 2) {
                rhino.playSound(SoundEvents.RAVAGER_STUNNED, 1.0F, 0.8F);
                this.endCharge(rhino, true);
            } else if (passed || tooFar || target == null) {
                this.endCharge(rhino, true);
            }
        }

        private void endCharge(WoollyRhino rhino, boolean missed) {
            rhino.getNavigation().stop();
            // A wanted position at the rhino's own spot with speed 0 halts the move control at
            // once instead of letting it finish the last aim point.
            rhino.getMoveControl().setWantedPosition(rhino.getX(), rhino.getY(), rhino.getZ(), 0.0);
            rhino.setState(WINDED);
            // A hit shortens the winded pause.
            this.ticks = missed ? 0 : 25;
            if (missed) {
                rhino.playSound(SoundEvents.HORSE_BREATHE, 1.2F, 0.6F);
            }
        }

        /**
         * Used only during warning, where it turns at most 6° per tick via approachDegrees. The
         * head is left to the look control.
         */
        private void turnToward(WoollyRhino rhino, LivingEntity target, float maxTurn) {
            Vec3 d = target.position().subtract(rhino.position());
            float want = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90F;
            float present = Mth.approachDegrees(rhino.yBodyRot, want, maxTurn);
            rhino.setYRot(present);
            rhino.yBodyRot = present;
        }

        @Override
        public void stop() {
            // Clears provoked, so the next engagement opens with the full 50-tick warning unless
            // the rhino is hurt again.
            WoollyRhino.this.setState(CALM);
            WoollyRhino.this.provoked = false;
            WoollyRhino.this.getNavigation().stop();
        }
    }

    /**
     * The gore: damage, knockback along the charge heading and an upward pop,
     * with the toss event broadcast so every client plays the head toss.
     */
    private void hornToss(ServerLevel level, LivingEntity victim, Vec3 heading) {
        // The toss animation and event fire before damage, so they play even when the hit is
        // blocked.
        this.tossTicks = 10;
        level.broadcastEntityEvent(this, EVENT_TOSS);
        if (victim.hurtServer(level, this.damageSources().mobAttack(this),
                (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE))) {
            // LivingEntity.knockback pushes opposite to the given direction, so the negated
            // heading throws the victim forward along the charge. hurtMarked makes the server send
            // the new velocity.
            victim.knockback(HORN_KNOCKBACK, -heading.x, -heading.z);
            victim.setDeltaMovement(victim.getDeltaMovement().add(0.0, 0.6, 0.0));
            victim.hurtMarked = true;
            this.setLastHurtMob(victim);
            this.playSound(SoundEvents.GOAT_RAM_IMPACT, 1.5F, 0.6F);
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The far-distance render decision is passed entirely to HerdsFarRender.
        return HerdsFarRender.shouldRender(this, distance);
    }
}
