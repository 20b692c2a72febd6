/*
 * Defines a small reptile whose synced byte state drives both its AI and its client animation. On
 * the server, tick counts down its fear, rest urge and den search cooldown, and raises fear when a
 * threat is near. HideGoal uses those counters: findDen picks a log side, the goal walks there,
 * then holds HIDDEN and switches to PEEK near the end. SnapGoal follows the prey picked by the
 * target selector, holds TELL, then hops and bites. On the client, tick eases the hide and tell
 * values toward the state, and the snap animation starts from entity event 4 sent by doHurtTarget.
 */
package com.weltatix.primitivecraft.entity.coal.reptiles;

import com.weltatix.primitivecraft.entity.herd.GaitTracker;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Small reptile that hides at the side of logs when scared or resting,
 * and hunts insects with a short tell followed by a snap.
 */
public class Hylonomus extends CoalReptile {

    public static final String ID = "hylonomus";
    public static final MobCategory CATEGORY = MobCategory.CREATURE;
    public static final float WIDTH = 0.4f;
    public static final float HEIGHT = 0.3f;

    /**
     * PLAYER_RANGE is the radius for player threats and the flee radius of the avoid goal;
     * HUNTER_RANGE is the radius passed for hunter threats.
     */
    public static final double PLAYER_RANGE = 6.0;
    public static final double HUNTER_RANGE = 10.0;
    public static final int DEN_RANGE = 8;
    /**
     * Ticks spent in TELL before the hop, and ticks after a snap before a new tell may start.
     */
    public static final int TELL_TICKS = 10;
    public static final int SNAP_COOLDOWN = 20;
    /**
     * A tell starts within TELL_RANGE, but the bite lands only within SNAP_REACH, since the prey
     * can move during the tell.
     */
    public static final double TELL_RANGE = 1.2;
    public static final double SNAP_REACH = 1.6;
    public static final double STROLL_SPEED = 0.4;
    public static final double FLEE_SPEED = 1.0;
    /**
     * Targets toward which the client eases hideAnim while HIDDEN or PEEK.
     */
    public static final float HIDDEN_DEPTH = 0.95f;
    public static final float PEEK_DEPTH = 0.62f;

    // States, synced to clients.
    public static final byte ROAM = 0;
    public static final byte TELL = 1;
    public static final byte SNAP = 2;
    public static final byte HIDDEN = 3;
    public static final byte PEEK = 4;

    /**
     * Holds one of the state bytes above and is sent to clients, which read it in tick to animate.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(Hylonomus.class, EntityDataSerializers.BYTE);

    /**
     * Ticked only on the client side, with a factor of 0.5.
     */
    private final GaitTracker gait = new GaitTracker(HylonomusGait.SPEC);

    /**
     * den is the log block, and denFace is the side of it where the body stands.
     */
    @Nullable private BlockPos den;
    @Nullable private Direction denFace;
    /**
     * Ticks until findDen may scan the area again.
     */
    private int denSearchCooldown;
    // Remaining ticks of fear and of the wish to rest, read by the den goal.
    private int scared;
    private int restUrge;
    /**
     * Remaining ticks inside the trunk, set on entry and counted down by HideGoal.
     */
    private int hideTicks;

    // Game times of the last tell, snap and hide.
    private long tellTime = -1, snapTime = -1, hideTime = -1;

    // Client-side smoothed animation values.
    private float hideAnim, hideAnimO;
    private float tellAnim, tellAnimO;

    // Client-local feedback events.
    private int snapAnim, tongueTicks;

    public Hylonomus(EntityType<? extends Hylonomus> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<Hylonomus> configure(EntityType.Builder<Hylonomus> builder) {
        // Sets the hitbox to the WIDTH and HEIGHT constants, with an eye height of 0.22 and a
        // client tracking range of 8.
        return builder.sized(WIDTH, HEIGHT).eyeHeight(0.22f).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Reuses the rabbit's attribute set.
        return Rabbit.createAttributes();
    }

    public static boolean checkSpawnRules(EntityType<Hylonomus> type, ServerLevelAccessor level,
                                           EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return spawnRule(CoalReptilesConfig.HYLONOMUS_SPAWNS, level, reason, pos);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // HideGoal and PanicGoal share priority 1, so neither interrupts the other once it is
        // running.
        goalSelector.addGoal(1, new HideGoal());
        goalSelector.addGoal(1, new PanicGoal(this, FLEE_SPEED));
        // Flees from player or hunter threats, but only within PLAYER_RANGE, so hunters between 6
        // and 10 blocks away are not avoided by this goal.
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, LivingEntity.class,
                t -> isPlayerThreat(t) || isHunterThreat(t),
                (float) PLAYER_RANGE, FLEE_SPEED, FLEE_SPEED, t -> true));
        goalSelector.addGoal(3, new SnapGoal());
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, STROLL_SPEED));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Picks insect prey through isPrey, checked at a random interval of about 10 and only for
        // prey in sight.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10,
                true, false, (t, level) -> isPrey(t, INSECTS, null)));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STATE, ROAM);
    }

    public byte getState() {
        return entityData.get(DATA_STATE);
    }

    private void setState(byte state) {
        entityData.set(DATA_STATE, state);
    }

    /**
     * Sets the state directly.
     */
    public void forceState(int state) {
        // The int is narrowed to a byte, so the caller must pass one of the state constants.
        setState((byte) state);
    }

    /**
     * Both HIDDEN and PEEK count as being in the trunk.
     */
    public boolean isInTrunk() {
        byte s = getState();
        return s == HIDDEN || s == PEEK;
    }

    @Nullable
    public BlockPos den() {
        return den;
    }

    public long tellTime() { return tellTime; }
    public long snapTime() { return snapTime; }
    public long hideTime() { return hideTime; }

    /**
     * Scares this animal. With a known threat it also stops walking,
     * unless it is hunting or already in a trunk.
     */
    public void alarm(@Nullable LivingEntity threat) {
        // Fear lasts at least 80 ticks, and a longer remaining fear is kept.
        scared = Math.max(scared, 80);
        if (threat != null && getTarget() == null && !isInTrunk()) {
            getNavigation().stop();
        }
    }

    // While in a trunk it can't be hit, seen as an enemy or pushed.
    @Override
    public boolean isPickable() {
        return !isInTrunk() && super.isPickable();
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return !isInTrunk() && super.canBeSeenAsEnemy();
    }

    @Override
    public boolean isPushable() {
        return !isInTrunk() && super.isPushable();
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel) {
            if (scared > 0) scared--;
            if (denSearchCooldown > 0) denSearchCooldown--;
            if (restUrge > 0) restUrge--;
            // A threat nearby scares it.
            if (!isNoAi() && !isInTrunk() && (tickCount + getId()) % 10 == 0
                    && nearestThreat(PLAYER_RANGE, HUNTER_RANGE) != null) {
                scared = Math.max(scared, 60);
            }
            // Now and then, when calm, it wants to rest in a den.
            if (!isNoAi() && restUrge <= 0 && scared <= 0 && getTarget() == null
                    && random.nextInt(900) == 0) {
                restUrge = 200;
            }
        } else {
            gait.tick(this, 0.5f);

            byte state = getState();
            hideAnimO = hideAnim;
            float depth = state == HIDDEN ? HIDDEN_DEPTH : state == PEEK ? PEEK_DEPTH : 0;
            // Rises by at most 0.12 and falls by at most 0.08 per tick, so 0 to 0.95 takes 8 ticks
            // and the way back takes 12.
            hideAnim += Mth.clamp(depth - hideAnim, -0.08f, 0.12f);
            tellAnimO = tellAnim;
            // Reaches 1 within 3 ticks of entering TELL and returns to 0 within 5 ticks of
            // leaving.
            tellAnim += Mth.clamp((state == TELL ? 1f : 0f) - tellAnim, -0.2f, 0.35f);

            if (snapAnim > 0) snapAnim--;
            // Tongue flicks: rare while roaming, frequent during the tell
            // or while peeking, never while fully hidden.
            if (tongueTicks > 0) tongueTicks--;
            else if (state != HIDDEN && random.nextInt(state == TELL || state == PEEK ? 10 : 70) == 0) {
                tongueTicks = 6;
            }
        }
    }

    /**
     * Keeps the current den while valid and close, otherwise searches the
     * nearby logs for the closest open side, at most every 40 ticks.
     */
    private boolean findDen() {
        // A den is kept while it still validates and lies within 12 blocks (144 squared).
        if (den != null && denFace != null && validDen(den, denFace)
                && den.distSqr(blockPosition()) < 144) {
            return true;
        }
        den = null;
        denFace = null;
        // While on cooldown the den stays cleared, so callers see false until the next scan.
        if (denSearchCooldown > 0) return false;
        denSearchCooldown = 40;

        BlockPos at = blockPosition();
        double best = Double.MAX_VALUE;
        // Scans a 17x5x17 box around the mob and keeps the log side whose standing cell is
        // closest.
        for (BlockPos p : BlockPos.betweenClosed(
                at.offset(-DEN_RANGE, -2, -DEN_RANGE), at.offset(DEN_RANGE, 2, DEN_RANGE))) {
            if (!level().getBlockState(p).is(BlockTags.LOGS)) continue;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (!validDen(p, d)) continue;
                double dist = p.relative(d).distSqr(at);
                if (dist < best) {
                    best = dist;
                    // A copy is needed because betweenClosed reuses one mutable position for every
                    // step.
                    den = p.immutable();
                    denFace = d;
                }
            }
        }
        return den != null;
    }

    /** A log, free standing space on the given side, solid floor below it. */
    private boolean validDen(BlockPos log, Direction face) {
        Level level = level();
        if (!level.getBlockState(log).is(BlockTags.LOGS)) return false;
        BlockPos stand = log.relative(face);
        BlockPos below = stand.below();
        // The standing cell must have no collision and no fluid, and the block below it needs a
        // sturdy top.
        return level.getBlockState(stand).getCollisionShape(level, stand).isEmpty()
                && level.getFluidState(stand).isEmpty()
                && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    /** Where the body should be: centered beside the log, at floor level. */
    private Vec3 standSpot() {
        // Assumes den and denFace are set; HideGoal only calls this after findDen succeeded or
        // after its own null check.
        BlockPos stand = den.relative(denFace);
        return new Vec3(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
    }

    public boolean denIs(BlockPos log) {
        // Returns false while there is no den.
        return log.equals(den);
    }

    public GaitTracker gait() {
        return gait;
    }

    public float getHideDepth(float partialTicks) {
        return Mth.lerp(partialTicks, hideAnimO, hideAnim);
    }

    public float getTellAnim(float partialTicks) {
        return Mth.lerp(partialTicks, tellAnimO, tellAnim);
    }

    /** 1 right after the snap, decaying to 0. */
    public float getSnapAnim(float partialTicks) {
        // snapAnim runs from 6 to 0, giving 1 just after the snap and 0 six ticks later.
        return Math.max(0.0F, snapAnim - partialTicks) / 6.0F;
    }

    /** Tongue flick, 0..1 over 6 ticks. */
    public float getTongue(float partialTicks) {
        float t = Math.max(0.0F, tongueTicks - partialTicks);
        // The sine is 0 at the start and end of the flick and peaks at 1 at the midpoint, when 3
        // ticks are left.
        return Mth.sin(t / 6.0F * (float) Math.PI);
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Event 4 comes from doHurtTarget and restarts the 6-tick snap animation.
        if (id == 4) snapAnim = 6;
        else super.handleEntityEvent(id);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hurt = super.doHurtTarget(level, target);
        // The event, the sound and snapTime follow every attempt, whether or not the hit landed.
        level.broadcastEntityEvent(this, (byte) 4);
        playSound(SoundEvents.FROG_TONGUE, 0.7f, 1.6f);
        snapTime = level.getGameTime();
        return hurt;
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.FROG_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.FROG_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 1.6f;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.SILVERFISH_STEP, 0.08f, 1.4f);
    }

    /**
     * Walks to the den, hides there facing out, peeks near the end and
     * comes out when the time is up.
     */
    private class HideGoal extends Goal {
        /**
         * Ticks spent walking without reaching the spot; after 100 the goal gives up unless
         * already inside.
         */
        private int stuck;

        HideGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            Hylonomus self = Hylonomus.this;
            // findDen runs here for its side effects: it keeps, clears or searches the den.
            return (self.scared > 0 || self.restUrge > 0 || self.isInTrunk())
                    && self.findDen();
        }

        @Override
        public boolean canContinueToUse() {
            Hylonomus self = Hylonomus.this;
            // Once inside, the goal keeps running regardless of fear or urge, until tick sets ROAM
            // or the den is lost.
            return self.den != null
                    && (self.isInTrunk() || ((self.scared > 0 || self.restUrge > 0) && stuck < 100));
        }

        @Override
        public void start() {
            Hylonomus self = Hylonomus.this;
            stuck = 0;
            // Stop hunting while heading for the den.
            self.setTarget(null);
            if (!self.isInTrunk()) {
                // Faster when scared.
                Vec3 s = self.standSpot();
                // Scared mobs move at FLEE_SPEED, resting ones at 0.6.
                self.getNavigation().moveTo(s.x, s.y, s.z, self.scared > 0 ? FLEE_SPEED : STROLL_SPEED * 1.5);
            }
        }

        @Override
        public void stop() {
            Hylonomus self = Hylonomus.this;
            if (self.isInTrunk()) self.setState(ROAM);
            // Clearing the urge keeps the goal from restarting at once unless fear returns.
            self.restUrge = 0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            Hylonomus self = Hylonomus.this;
            if (self.den == null || self.denFace == null) return;
            Vec3 s = self.standSpot();
            float yaw = self.denFace.toYRot();

            if (!self.isInTrunk()) {
                double dx = self.getX() - s.x;
                double dz = self.getZ() - s.z;
                double d2 = dx * dx + dz * dz;
                // Arrival means within about 0.45 blocks horizontally and 0.8 vertically.
                if (d2 < 0.2 && Math.abs(self.getY() - s.y) < 0.8) {
                    self.getNavigation().stop();
                    self.snapTo(s.x, s.y, s.z, yaw, 0);
                    self.setState(HIDDEN);
                    // Resting without fear stays hidden longer.
                    self.hideTicks = self.restUrge > 0 && self.scared <= 0
                            ? 160 + self.random.nextInt(200)
                            : 120 + self.random.nextInt(120);
                    self.hideTime = self.level().getGameTime();
                    self.playSound(SoundEvents.SILVERFISH_STEP, 0.3f, 1.2f);
                } else {
                    stuck++;
                    double speed = self.scared > 0 ? FLEE_SPEED : STROLL_SPEED * 1.5;
                    // Close by, steer straight at the spot instead of pathing.
                    if (d2 < 6.0 && Math.abs(self.getY() - s.y) < 1.2) {
                        self.getNavigation().stop();
                        self.getMoveControl().setWantedPosition(s.x, s.y, s.z, speed);
                    } else if (self.getNavigation().isDone() || self.tickCount % 20 == 0) {
                        self.getNavigation().moveTo(s.x, s.y, s.z, speed);
                    }
                }
                return;
            }

            // Inside: hold still, face out, and decide whether to stay.
            self.setDeltaMovement(0, Math.min(0, self.getDeltaMovement().y), 0);
            self.setYRot(yaw);
            self.yBodyRot = yaw;
            self.yHeadRot = yaw;

            // Den and threat checks are staggered by the entity id and run every 10 ticks.
            if ((self.tickCount + self.getId()) % 10 == 0) {
                if (!self.validDen(self.den, self.denFace)) {
                    // The den is gone: come out scared.
                    self.setState(ROAM);
                    self.scared = 60;
                    self.den = null;
                    return;
                }
                // The threat radius is one block smaller than the flee radius.
                LivingEntity threat = self.nearestThreat(PLAYER_RANGE - 1, HUNTER_RANGE);
                if (threat != null) {
                    // A threat nearby: stay hidden longer and stop peeking.
                    self.scared = 0;
                    // A threat lifts the remaining time to at least 100, e.g. 20 ticks left
                    // becomes 100.
                    self.hideTicks = Math.max(self.hideTicks, 100);
                    if (self.getState() == PEEK) self.setState(HIDDEN);
                }
            }

            self.hideTicks--;
            // Clearing the state and both counters makes canContinueToUse false, so stop runs
            // next.
            if (self.hideTicks <= 0) {
                self.setState(ROAM);
                self.scared = 0;
                self.restUrge = 0;
            } else if (self.hideTicks < 50 && self.getState() == HIDDEN) {
                self.setState(PEEK);
            }
        }
    }

    /** Close prey: approach, hold the tell, then hop and bite. */
    private class SnapGoal extends Goal {
        private int tellTicks;
        /**
         * Kept between runs of the goal and counted down only while the goal ticks.
         */
        private int cooldown;

        SnapGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            Hylonomus self = Hylonomus.this;
            LivingEntity t = self.getTarget();
            // Fear and being in the trunk both block hunting.
            return t != null && t.isAlive() && self.scared <= 0 && !self.isInTrunk();
        }

        @Override
        public boolean canContinueToUse() {
            // The goal drops prey more than 16 blocks away (256 squared).
            return canUse() && Hylonomus.this.distanceToSqr(Hylonomus.this.getTarget()) < 256;
        }

        @Override
        public void stop() {
            Hylonomus self = Hylonomus.this;
            // Resets only the hunting states, leaving HIDDEN and PEEK to HideGoal.
            if (self.getState() == TELL || self.getState() == SNAP) self.setState(ROAM);
            self.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            Hylonomus self = Hylonomus.this;
            LivingEntity t = self.getTarget();
            if (t == null || !(self.level() instanceof ServerLevel level)) return;
            if (cooldown > 0) cooldown--;

            double d = self.distanceTo(t);
            if (self.getState() == TELL) {
                // Hold the tell, then hop toward the target.
                self.getNavigation().stop();
                // tellTicks restarts at 0, so the hop comes on the tenth tick after the tell
                // began.
                if (++tellTicks >= TELL_TICKS) {
                    Vec3 v = new Vec3(t.getX() - self.getX(), 0, t.getZ() - self.getZ());
                    // Skips the push when the target is straight above or below, since a zero
                    // vector can't be normalized.
                    if (v.lengthSqr() > 1.0e-6) {
                        // The hop moves 0.25 horizontally toward the prey and 0.12 up.
                        v = v.normalize().scale(0.25);
                        self.setDeltaMovement(v.x, 0.12, v.z);
                    }
                    // Bites only if the target is within reach.
                    if (d < SNAP_REACH) self.doHurtTarget(level, t);
                    self.setState(ROAM);
                    cooldown = SNAP_COOLDOWN;
                }
                return;
            }

            self.getLookControl().setLookAt(t, 30, 30);
            // The tell starts only with the target close and in sight.
            if (d < TELL_RANGE && cooldown <= 0 && self.hasLineOfSight(t)) {
                self.setState(TELL);
                self.tellTime = level.getGameTime();
                tellTicks = 0;
                self.getNavigation().stop();
            } else if (d < 3.0) {
                // Close by, steer straight at the target.
                self.getNavigation().stop();
                self.getMoveControl().setWantedPosition(t.getX(), t.getY(), t.getZ(), 0.5);
            } else if (self.getNavigation().isDone() || self.tickCount % 10 == 0) {
                // It re-paths when the path ends or every 10 ticks, faster beyond 6 blocks.
                self.getNavigation().moveTo(t, d > 6.0 ? 0.8 : 0.6);
            }
        }
    }
}
