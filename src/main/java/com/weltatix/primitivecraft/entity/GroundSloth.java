/*
 * Defines a large passive mob whose server-side goals and client-side animation share a little
 * synced and event-driven state. On the server, HurtByTargetGoal sets a target, setTarget arms an
 * anger countdown that aiStep drains, and RearAndSwipeGoal walks to the target, raises the synced
 * rearing flag and times alternating swipes. Each swipe start is broadcast as entity event 4 or 5,
 * and the strike calls swipe at a fixed tick. BrowseGoal runs only without a target, picks leaves
 * through findLeaves and raises the synced browsing flag while eating. On the client, tick eases
 * the rear, browse, scratch and sniff blend values toward those flags and random idle timers, and
 * the renderer reads them through getters that interpolate by partial tick.
 */
package com.weltatix.primitivecraft.entity;

import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.gait.GroundSlothGait;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModTags;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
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
 * <b>Ground sloth</b> — a slow, heavily armoured browser, docile until provoked. Provoked,
 * it walks up to its target, rears and swats with a heavy claw.
 *
 * <p>Its signature is the <b>two-handed claw swipe</b>: when it holds a target it rears
 * then alternates paws (events 4/5), each swipe a sweeping strike with heavy knockback in
 * front of the body.
 *
 * <p>Babies never fight (they panic instead), anger wears off after a while, and the
 * ambient browse only searches leaf blocks close by and stops as soon as it has a target.
 */
public class GroundSloth extends Animal {
    /* ---------------- threat tuning ---------------- */

    public static final float SWIPE_REACH = 4.0F;
    /**
     * Compared with the dot product of the unit flat direction to a victim and the body's facing;
     * a larger value narrows the arc.
     */
    public static final double SWIPE_ARC_COS = 0.34;   // ~70 degrees either side of facing
    /**
     * Passed as the strength to LivingEntity.knockback in swipe, on top of a fixed 0.35 vertical
     * lift.
     */
    public static final float SWIPE_KNOCKBACK = 1.8F;

    /** Total swipe animation length in ticks (rear-up, claw, recover). */
    public static final int SWIPE_TICKS = 20;
    /** Tick at which the claw strike lands. */
    public static final int SWIPE_HIT_TICK = 11;

    /**
     * Anger window in ticks, 600 being 30 seconds at 20 ticks per second; refilled when a target
     * is acquired and decremented once per server aiStep while a target is held.
     */
    private static final int ANGER_TICKS = 600;

    /**
     * One synced byte holding the bit flags below, so rearing and browsing reach clients through
     * vanilla entity data.
     */
    private static final EntityDataAccessor<Byte> DATA_FLAGS =
        SynchedEntityData.defineId(GroundSloth.class, EntityDataSerializers.BYTE);
    /**
     * Bit masks within DATA_FLAGS; setFlag sets or clears each one without touching the other.
     */
    private static final int FLAG_REARING = 0x01;
    private static final int FLAG_BROWSING = 0x02;

    /**
     * Ids sent with broadcastEntityEvent when a swipe starts; handleEntityEvent on the client maps
     * them back to swipeTicks and the paw side.
     */
    private static final byte EVENT_SWIPE_LEFT = 4;
    private static final byte EVENT_SWIPE_RIGHT = 5;

    /**
     * Counts down from SWIPE_TICKS to 0 once per tick on both sides; 0 means no swipe is running,
     * and the fight goal starts a new one only at 0.
     */
    private int swipeTicks;
    /**
     * Toggled before each swipe on the server, so consecutive swipes alternate paws; clients take
     * it from the event id instead.
     */
    private boolean swipeLeft;
    /**
     * Server-side count of strikes that reached swipe, whether or not anything was hit.
     */
    private int swipes;
    private int angerTicks;
    /**
     * Counter until BrowseGoal searches for leaves; it drops by one on each canUse check made
     * without a target, so a new sloth waits 40 such checks.
     */
    private int browseDelay = 40;
    /**
     * Current and previous-tick blends, both held within 0 to 1 because each step is clamped to
     * the remaining gap, so getters can interpolate between ticks.
     */
    private float rearAnim, rearAnimO;
    private float browseAnim, browseAnimO;

    /** Footfall timing used by the renderer. */
    private final GaitTracker gait = new GaitTracker(GroundSlothGait.SPEC);

    /**
     * Idle life: {@code scratchTicks} is an active claw-scratch (with {@code scratchLeft}
     * picking the paw); {@code sniffTicks} a shorter sniff. Both are client-side visuals —
     * no flag, no sync beyond vanilla.
     */
    private int scratchTicks, sniffTicks;
    private boolean scratchLeft;
    /**
     * Blend values eased in tickIdleLife; each O copy holds last tick's value for interpolation.
     */
    private float scratchAnim, scratchAnimO, sniffAnim, sniffAnimO;

    public GroundSloth(EntityType<? extends GroundSloth> type, Level level) {
        super(type, level);
    }

    /**
     * Knockback resistance 1.0 makes the sloth ignore knockback, and ATTACK_DAMAGE is the
     * per-victim damage swipe reads.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
            .add(Attributes.MAX_HEALTH, 200.0D)
            .add(Attributes.ARMOR, 12.0D)
            .add(Attributes.ARMOR_TOUGHNESS, 4.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.17D)
            .add(Attributes.ATTACK_DAMAGE, 14.0D)
            .add(Attributes.FOLLOW_RANGE, 20.0D)
            .add(Attributes.STEP_HEIGHT, 1.0D)
            .add(Attributes.SAFE_FALL_DISTANCE, 5.0D);
    }

    public static boolean checkGroundSlothSpawnRules(EntityType<GroundSloth> type, LevelAccessor level,
                                                     EntitySpawnReason reason, BlockPos pos,
                                                     RandomSource random) {
        // Only the block directly below the spawn position decides, and it must carry the
        // MAMMOTH_SPAWNABLE_ON tag.
        return level.getBlockState(pos.below()).is(ModTags.MAMMOTH_SPAWNABLE_ON);
    }

    /**
     * Lower numbers take precedence when goals share flags: floating beats panic, panic beats
     * fighting, and the fight goal pre-empts following, browsing and strolling.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.6D) {
            @Override
            public boolean canUse() {
                // Panic is limited to babies; adults stand and fight through the target goal
                // instead.
                return GroundSloth.this.isBaby() && super.canUse();
            }
        });
        this.goalSelector.addGoal(2, new RearAndSwipeGoal());
        this.goalSelector.addGoal(3, new FollowParentGoal(this, 1.2D));
        this.goalSelector.addGoal(4, new BrowseGoal());
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Only adults retaliate. Starting the goal refills the anger timer even where setTarget
        // would not, such as switching from one attacker to another.
        this.targetSelector.addGoal(1,
            new HurtByTargetGoal(this) {
                @Override
                public boolean canUse() {
                    return !GroundSloth.this.isBaby() && super.canUse();
                }

                @Override
                public void start() {
                    super.start();
                    GroundSloth.this.angerTicks = ANGER_TICKS;
                }
            });
    }

    /* ---------------- server logic ---------------- */

    /**
     * Resolve one claw swipe (server). Heavy strike with knockback and a small upward toss
     * on everything in the arc in front of the body. Returns entities hit.
     */
    public int swipe(ServerLevel level) {
        // Horizontal unit vector of the body yaw with zero pitch, used as the arc axis and as the
        // fallback push direction.
        Vec3 facing = Vec3.directionFromRotation(0.0F, this.yBodyRot);
        // Reach is measured from the sloth's centre, so half its own width is added.
        double reach = SWIPE_REACH + this.getBbWidth() / 2.0;
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);

        // Broad phase: the bounding box grown by SWIPE_REACH sideways and 1.5 vertically. Other
        // ground sloths, spectators and dead entities are filtered out, so a herd never strikes
        // itself.
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class,
            this.getBoundingBox().inflate(SWIPE_REACH, 1.5, SWIPE_REACH),
            e -> e != this && e.isAlive() && !(e instanceof GroundSloth) && !e.isSpectator());

        int hits = 0;
        for (LivingEntity victim : victims) {
            Vec3 to = victim.position().subtract(this.position());
            Vec3 flat = new Vec3(to.x, 0.0, to.z);
            // Only horizontal distance counts; height is already bounded by the box query.
            double distance = flat.length();
            // If the sloth were 2 blocks wide, reach would be 5, and a victim 0.6 wide would be
            // struck up to 5.3 blocks away, centre to centre.
            if (distance > reach + victim.getBbWidth() / 2.0) {
                continue;
            }
            // Victims within 0.5 blocks skip the arc test and are hit from any side; farther ones
            // need the cosine of their angle from facing to be at least SWIPE_ARC_COS.
            if (distance > 0.5 && flat.normalize().dot(facing) < SWIPE_ARC_COS) {
                continue;
            }
            // Knockback and lift follow only a successful hurt, so a victim that took no damage is
            // neither flung nor counted.
            if (victim.hurtServer(level, this.damageSources().mobAttack(this), damage)) {
                // Unit flat direction from sloth to victim; at near-zero distance the facing
                // vector stands in, avoiding a division by zero.
                Vec3 push = distance > 0.01 ? flat.scale(1.0 / distance) : facing;
                // knockback pushes against the given direction, so the negated vector sends the
                // victim outward from the sloth.
                victim.knockback(SWIPE_KNOCKBACK, -push.x, -push.z);
                victim.setDeltaMovement(victim.getDeltaMovement().add(0.0, 0.35, 0.0));
                // Marks the velocity change for sending to clients, so players see the toss at
                // once.
                victim.hurtMarked = true;
                hits++;
            }
        }

        // Effects play hit or miss: three sweep particles about 2.5 blocks ahead at a height of
        // 1.6, plus the sweep sound; the impact sound needs at least one hit.
        Vec3 front = this.position().add(facing.scale(2.5)).add(0.0, 1.6, 0.0);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, front.x, front.y, front.z,
            3, 1.2, 0.3, 1.2, 0.0);
        this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 2.0F, 0.5F);
        if (hits > 0) {
            this.playSound(SoundEvents.RAVAGER_ATTACK, 1.0F, 0.7F);
        }
        return hits;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Anger runs only server-side and only while a target is held. The target is dropped when
        // the timer ends, when it dies, or when it is over 24 blocks away, compared squared to
        // skip a square root.
        if (!this.level().isClientSide() && this.getTarget() != null) {
            LivingEntity target = this.getTarget();
            if (--this.angerTicks <= 0 || !target.isAlive()
                || this.distanceToSqr(target) > 24.0 * 24.0) {
                this.setTarget(null);
            }
        }
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // The timer is armed only on a change from no target to a target, so replacing a target
        // here does not extend anger, and clearing with null leaves it alone.
        if (target != null && this.getTarget() == null) {
            this.angerTicks = ANGER_TICKS;
        }
        super.setTarget(target);
    }

    @Override
    public void tick() {
        super.tick();
        // Counted down on both sides so the client animation and the server strike timing stay in
        // step once the event has synced the start.
        if (this.swipeTicks > 0) {
            this.swipeTicks--;
        }
        if (this.level().isClientSide()) {
            this.rearAnimO = this.rearAnim;
            this.browseAnimO = this.browseAnim;
            // Browsing also lifts the body, so the rear blend heads for 1 under either flag.
            float rearGoal = this.isRearing() || this.isBrowsing() ? 1.0F : 0.0F;
            // The clamp is asymmetric: rising by at most 0.08 per tick reaches full in 13 ticks,
            // and falling by 0.06 returns to zero in 17.
            this.rearAnim += Mth.clamp(rearGoal - this.rearAnim, -0.06F, 0.08F);
            this.browseAnim += Mth.clamp((this.isBrowsing() ? 1.0F : 0.0F) - this.browseAnim, -0.08F, 0.08F);
            this.gait.tick(this, this.isBaby() ? 0.5F : 1.0F);
            this.tickIdleLife();
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Other ids go to the vanilla handler, so the standard events keep their behaviour.
        if (id != EVENT_SWIPE_LEFT && id != EVENT_SWIPE_RIGHT) {
            super.handleEntityEvent(id);
        } else {
            // Client mirror of a swipe started on the server.
            this.swipeTicks = SWIPE_TICKS;
            this.swipeLeft = id == EVENT_SWIPE_LEFT;
        }
    }

    /**
     * The idle-life beats: rare scratch and sniff, started only while standing still
     * (no gait, not rearing/browsing/swiping).
     */
    private void tickIdleLife() {
        boolean idle = this.gait.speed() < 0.005F && !this.isRearing() && !this.isBrowsing()
            && this.swipeTicks == 0;
        if (this.scratchTicks > 0) {
            this.scratchTicks--;
        } else if (idle && this.random.nextInt(500) == 0) {
            this.scratchTicks = 50 + this.random.nextInt(30);
            this.scratchLeft = this.random.nextBoolean();
        }
        if (this.sniffTicks > 0) {
            this.sniffTicks--;
        } else if (idle && this.random.nextInt(300) == 0) {
            this.sniffTicks = 30 + this.random.nextInt(30);
        }
        this.scratchAnimO = this.scratchAnim;
        this.sniffAnimO = this.sniffAnim;
        // The scratch blend falls away as soon as the sloth stops being idle, while the sniff
        // keeps playing through movement until its timer runs out.
        this.scratchAnim += Mth.clamp((this.scratchTicks > 0 && idle ? 1.0F : 0.0F) - this.scratchAnim, -0.1F, 0.1F);
        this.sniffAnim += Mth.clamp((this.sniffTicks > 0 ? 1.0F : 0.0F) - this.sniffAnim, -0.12F, 0.12F);
    }

    /** The renderer's reference to this sloth's own footfall timing. */
    public GaitTracker gait() {
        return this.gait;
    }

    public float getScratchAnim(float partialTicks) {
        // Interpolates linearly between last tick's and this tick's value by partialTicks, from 0
        // to 1; the other blend getters work the same way.
        return Mth.lerp(partialTicks, this.scratchAnimO, this.scratchAnim);
    }

    /** Which of the two claws is doing this scratch (valid while one is running). */
    public boolean isScratchLeft() {
        return this.scratchLeft;
    }

    public float getSniffAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.sniffAnimO, this.sniffAnim);
    }

    /**
     * Trigger a long scratch now (the idle-life beat otherwise fires randomly while idle).
     */
    public void scratchNow(boolean left) {
        // Overwrites any running scratch; the blend still rises only while the sloth is idle, as
        // tickIdleLife requires.
        this.scratchTicks = 60;
        this.scratchLeft = left;
    }

    /** Number of swipes resolved (counted when the strike lands). */
    public int getSwipeCount() {
        return this.swipes;
    }

    /* ---------------- client render accessors ---------------- */

    public float getRearAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.rearAnimO, this.rearAnim);
    }

    public float getBrowseAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.browseAnimO, this.browseAnim);
    }

    /** 1 right at swipe start, falling to 0 at the end of the recover frames. */
    public float getSwipeAnim(float partialTicks) {
        // At swipeTicks 20 and partialTicks 0 this gives 1.0; at swipeTicks 9, where the strike
        // lands, 0.45; the max keeps it from going below zero at the end.
        return Math.max(0.0F, this.swipeTicks - partialTicks) / (float) SWIPE_TICKS;
    }

    public boolean isSwipeLeft() {
        return this.swipeLeft;
    }

    /* ---------------- animal plumbing ---------------- */

    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food, so the sloth cannot be bred or fed by hand.
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return ModBeasts.GROUND_SLOTH.get().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  EntitySpawnReason reason,
                                                  @Nullable SpawnGroupData groupData) {
        // When the caller passes no group data, one is supplied with a 0.2 baby chance.
        if (groupData == null) {
            groupData = new AgeableMob.AgeableMobGroupData(0.2F);
        }
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SNIFFER_IDLE;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SNIFFER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SNIFFER_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(SoundEvents.SNIFFER_STEP, 0.6F, 0.6F);
    }

    @Override
    public float getVoicePitch() {
        // Babies speak at pitch 1.1 to 1.3, adults at 0.55 to 0.65.
        return this.isBaby()
            ? 1.1F + this.random.nextFloat() * 0.2F
            : 0.55F + this.random.nextFloat() * 0.1F;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    /* ---------------- synced state ---------------- */

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_FLAGS, (byte) 0);
    }

    private void setFlag(int flag, boolean on) {
        byte flags = this.entityData.get(DATA_FLAGS);
        // Read-modify-write of the synced byte; setting a bit that is already on, or clearing one
        // that is off, leaves the byte unchanged.
        this.entityData.set(DATA_FLAGS, on ? (byte) (flags | flag) : (byte) (flags & ~flag));
    }

    public boolean isRearing() {
        return (this.entityData.get(DATA_FLAGS) & FLAG_REARING) != 0;
    }

    public void setRearing(boolean rearing) {
        this.setFlag(FLAG_REARING, rearing);
    }

    public boolean isBrowsing() {
        return (this.entityData.get(DATA_FLAGS) & FLAG_BROWSING) != 0;
    }

    public void setBrowsing(boolean browsing) {
        this.setFlag(FLAG_BROWSING, browsing);
    }

    /* ---------------- rear-and-swipe goal ---------------- */

    /**
     * Fight routine: walk to the target; once in reach, rear up and alternate claw swipes,
     * repeating until the target dies or gets away.
     */
    private class RearAndSwipeGoal extends Goal {
        /**
         * rearTicks counts ticks spent reared; cooldown is the number of goal ticks until the next
         * swipe may start; pathDelay spaces out path recomputation.
         */
        private int rearTicks;
        private int cooldown;
        private int pathDelay;

        RearAndSwipeGoal() {
            // Claiming move, look and jump keeps lower-priority goals that need them, such as
            // browsing and strolling, from running alongside.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = GroundSloth.this.getTarget();
            return target != null && target.isAlive() && !GroundSloth.this.isBaby();
        }

        /**
         * Swipe timing compares swipeTicks with one exact value while it counts down every tick.
         * If this goal were ticked less often, that value could be stepped over and the strike
         * skipped.
         */
        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            this.rearTicks = 0;
            this.cooldown = 0;
            this.pathDelay = 0;
            // Clears browsing in case the fight begins in the middle of a browse.
            GroundSloth.this.setBrowsing(false);
        }

        @Override
        public void tick() {
            LivingEntity target = GroundSloth.this.getTarget();
            if (target == null) {
                return;
            }
            GroundSloth sloth = GroundSloth.this;
            sloth.getLookControl().setLookAt(target, 20.0F, 30.0F);
            // Distance to the target's near edge rather than its centre.
            double distance = Math.sqrt(sloth.distanceToSqr(target)) - target.getBbWidth() / 2.0;
            // This is 3D distance, at least the flat distance swipe tests, and 0.3 short of
            // swipe's limit. So any target counted in reach here also passes swipe's distance
            // check.
            boolean inReach = distance < SWIPE_REACH + sloth.getBbWidth() / 2.0 - 0.3;

            if (!sloth.isRearing()) {
                if (inReach) {
                    sloth.getNavigation().stop();
                    this.face(target);
                    sloth.setRearing(true);
                    sloth.playSound(SoundEvents.POLAR_BEAR_WARNING, 2.0F, 0.45F);
                    this.rearTicks = 0;
                    this.cooldown = 14; // first swipe after the rear-up settles
                } else if (--this.pathDelay <= 0) {
                    this.pathDelay = 10;
                    sloth.getNavigation().moveTo(target, 1.4D);
                }
                return;
            }

            // Rearing up.
            this.rearTicks++;
            sloth.getNavigation().stop();
            // The sloth stays reared while the target is only slightly out of reach. It drops back
            // down only once the target is over 7 blocks off and no swipe is mid-animation, after
            // which the approach branch resumes.
            if (!inReach && distance > 7.0 && sloth.swipeTicks == 0) {
                sloth.setRearing(false);
                return;
            }
            // A new swipe needs the last animation finished and the cooldown spent. Because of the
            // short circuit, cooldown only counts down between swipes, so swipes start about 20 +
            // 32 = 52 ticks apart, and the first comes 14 ticks after rearing.
            if (sloth.swipeTicks == 0 && --this.cooldown <= 0) {
                this.face(target);
                sloth.swipeLeft = !sloth.swipeLeft;
                sloth.swipeTicks = SWIPE_TICKS;
                // Clients start the same animation and paw from the event, while the server keeps
                // its own swipeTicks.
                sloth.level().broadcastEntityEvent(sloth,
                    sloth.swipeLeft ? EVENT_SWIPE_LEFT : EVENT_SWIPE_RIGHT);
                this.cooldown = 32;
            }
            // swipeTicks counts down, so the strike lands SWIPE_HIT_TICK ticks into the swipe.
            if (sloth.swipeTicks == SWIPE_TICKS - SWIPE_HIT_TICK && sloth.level() instanceof ServerLevel level) {
                // Runs once per swipe, as swipeTicks passes through 9 (20 − 11), and only on a
                // server level.
                sloth.swipe(level);
                sloth.swipes++;
            }
        }

        private void face(LivingEntity target) {
            Vec3 to = target.position().subtract(GroundSloth.this.position());
            // atan2 gives the angle from +X; subtracting 90 converts it to Minecraft yaw, where 0
            // faces +Z. A target due +Z gives 90 − 90 = 0.
            float yaw = (float) (Mth.atan2(to.z, to.x) * (double) Mth.RAD_TO_DEG) - 90.0F;
            // Body and head are snapped as well, so swipe's arc, built from yBodyRot, points at
            // the target at once.
            GroundSloth.this.setYRot(yaw);
            GroundSloth.this.yBodyRot = yaw;
            GroundSloth.this.yHeadRot = yaw;
        }

        @Override
        public void stop() {
            // Losing the target mid-rear lowers the sloth, because rearing is cleared here.
            GroundSloth.this.setRearing(false);
        }
    }

    /* ---------------- ambient browse goal ---------------- */

    /**
     * Ambient leaf browsing: every so often the sloth looks for the nearest leaves a little
     * above it within a short radius, walks up to them and muzzles them in short bursts of
     * leaf particles + a slow heal, until it gets a target, the leaves are gone or the time
     * runs out.
     */
    private class BrowseGoal extends Goal {
        private @Nullable BlockPos leaves;
        private int browseTicks;
        private int pathDelay;

        BrowseGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            GroundSloth sloth = GroundSloth.this;
            // This check comes before the decrement, so the browse delay does not run down while
            // the sloth is fighting.
            if (sloth.getTarget() != null) {
                return false;
            }
            // Only search for leaves once the browse delay has run out.
            if (--sloth.browseDelay > 0) {
                return false;
            }
            // The delay is rearmed whether or not leaves are found: babies wait 300 to 499 checks,
            // adults 120 to 319.
            sloth.browseDelay = (sloth.isBaby() ? 300 : 120) + sloth.random.nextInt(200);
            // A range of 8 scans 17 × 17 × 4 = 1156 block positions, one reason the delay spaces
            // these checks out.
            this.leaves = sloth.findLeaves(8);
            return this.leaves != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends on a new target, on the leaves being broken or replaced, at 140 ticks, or once
            // tick nulls the leaves after giving up.
            return this.leaves != null
                && GroundSloth.this.getTarget() == null
                && this.browseTicks < 140
                && GroundSloth.this.level().getBlockState(this.leaves).is(BlockTags.LEAVES);
        }

        @Override
        public void start() {
            this.browseTicks = 0;
            this.pathDelay = 0;
        }

        @Override
        public void tick() {
            if (this.leaves == null) {
                return;
            }
            GroundSloth sloth = GroundSloth.this;
            Vec3 leafCentre = Vec3.atCenterOf(this.leaves);
            sloth.getLookControl().setLookAt(leafCentre.x, leafCentre.y, leafCentre.z, 20.0F, 40.0F);

            double flat = Math.hypot(leafCentre.x - sloth.getX(), leafCentre.z - sloth.getZ());
            if (!sloth.isBrowsing()) {
                // Browsing starts within 2 blocks, horizontally, of the sloth's edge; height goes
                // unchecked because findLeaves only returns leaves 2 to 5 blocks above the feet.
                if (flat < sloth.getBbWidth() / 2.0 + 2.0) {
                    sloth.getNavigation().stop();
                    sloth.setBrowsing(true);
                } else if (--this.pathDelay <= 0) {
                    this.pathDelay = 20;
                    // Walks toward the leaf column at the sloth's own height, since the leaves
                    // themselves sit above it.
                    sloth.getNavigation().moveTo(leafCentre.x, sloth.getY(), leafCentre.z, 0.8D);
                }
                // Give up if the leaves are unreachable too long.
                if (++this.browseTicks > 120 && !sloth.isBrowsing()) {
                    this.leaves = null;
                }
                return;
            }

            // browseTicks carries on from the approach count, so the 140-tick limit covers walking
            // and eating together.
            this.browseTicks++;
            // Every 12 ticks, leaf particles and the block's hit sound; every 36, also the eat
            // sound and 2 health. So ticks 12 and 24 only crumble, and 36 heals too.
            if (this.browseTicks % 12 == 0 && sloth.level() instanceof ServerLevel level) {
                BlockState state = level.getBlockState(this.leaves);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    leafCentre.x, leafCentre.y - 0.3, leafCentre.z, 6, 0.4, 0.3, 0.4, 0.05);
                sloth.playSound(state.getSoundType().getHitSound(), 0.8F, 0.8F);
                if (this.browseTicks % 36 == 0) {
                    sloth.playSound(SoundEvents.SNIFFER_EAT, 1.0F, 0.6F);
                    sloth.heal(2.0F);
                }
            }
        }

        @Override
        public void stop() {
            GroundSloth.this.setBrowsing(false);
            // Nulling the leaves lets the next search start from scratch rather than reuse a stale
            // position.
            this.leaves = null;
        }
    }

    /**
     * Make this sloth look for leaves on its very next goal check instead of waiting out
     * the browse delay. Browsing still needs leaves in range.
     */
    public void browseSoon() {
        // Zero makes the next canUse decrement the counter to −1, which passes the delay check.
        this.browseDelay = 0;
    }

    /** Nearest leaves block within {@code range} horizontally, 2 to 5 blocks above the feet. */
    public @Nullable BlockPos findLeaves(int range) {
        BlockPos feet = this.blockPosition();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // With range r the box holds (2r + 1)² columns by 4 layers, from 2 to 5 above the feet;
        // null comes back when none of them are leaves.
        for (BlockPos pos : BlockPos.betweenClosed(
            feet.offset(-range, 2, -range), feet.offset(range, 5, range))) {
            if (this.level().getBlockState(pos).is(BlockTags.LEAVES)) {
                // Squared distance to the feet block; on a tie the first position found is kept.
                double distance = pos.distSqr(feet);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    // immutable() is needed because betweenClosed reuses one mutable position
                    // across iterations.
                    best = pos.immutable();
                }
            }
        }
        return best;
    }
}
