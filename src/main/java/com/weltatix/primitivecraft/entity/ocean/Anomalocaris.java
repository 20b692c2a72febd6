package com.weltatix.primitivecraft.entity.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.OceanOdditiesConfig;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.TryFindWaterGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Anomalocaris — a water predator with ONE attack: a two-stage grab-and-hold. Telltale shudders warn
 * the target, then a quick snap (or a short lunge) seizes it; the anomalocaris <i>holds</i> the prey
 * pinned at its grip point, biting it at intervals until the hold times out, the victim escapes or
 * dies, or the anomalocaris is hurt. Prey are mobs in {@code #primitivecraft:anomalocaris_prey} and,
 * when the config allows or after they struck it, players within {@link #PLAYER_RANGE}.
 * <p>
 * Extends {@link WaterAnimal} with water-bound navigation. The motion hooks it overrides are
 * {@link #travelInWater} and {@link #isPushable()}.
 */
public class Anomalocaris extends WaterAnimal {
    public static final String ID = "anomalocaris";
    public static final MobCategory CATEGORY = MobCategory.WATER_CREATURE;

    /** Entity types it hunts (besides players). */
    public static final TagKey<EntityType<?>> PREY = TagKey.create(
            Registries.ENTITY_TYPE, PrimitiveCraft.id("anomalocaris_prey"));

    /** Player engagement radius. */
    public static final double PLAYER_RANGE = 8.0;
    /** Distance at which the approach gives way to the shudder. */
    public static final double TELL_RANGE = 3.0;
    /** Ticks of shudder before the snap or lunge — the only avoidance window. */
    public static final int TELL_TICKS = 12;
    /** Lunge duration in ticks (a forward burst toward the target). */
    public static final int LUNGE_TICKS = 6;
    /** Lunge burst speed (blocks/tick). */
    public static final double LUNGE_SPEED = 0.6;
    /** Ticks the anomalocaris holds a victim before it gives up and releases it. */
    public static final int HOLD_TICKS = 60;
    /** Ticks between bites while holding. */
    public static final int BITE_INTERVAL = 20;
    /** Ticks before it will strike again after a hold ends. */
    public static final int COOLDOWN = 100;
    /** Short cooldown after a miss. */
    public static final int MISS_COOLDOWN = 40;
    /**
     * Ticks an anomalocaris stays sated after a non-player victim dies in its hold. A player victim or a
     * victim that is still alive on release does not sate it (see {@link #release}).
     */
    public static final int SATED_MIN = 20 * 60;
    public static final int SATED_MAX = 20 * 120;

    /** Pursuit speed. */
    public static final double HUNT_SPEED = 1.2;

    /** Server → client: start the shudder tell animation. */
    public static final byte EVENT_TELL = 70;
    /** Server → client: a bite moment (fires the bite animation). */
    public static final byte EVENT_BITE = 71;
    /** Synced: network id of the held prey, or −1 when not holding anything. */
    private static final EntityDataAccessor<Integer> DATA_PREY =
            SynchedEntityData.defineId(Anomalocaris.class, EntityDataSerializers.INT);

    /** Why a hold ended. */
    public enum Release { HIT, TIMEOUT, VICTIM_GONE, OUT_OF_WATER, ESCAPED, NOT_ALLOWED }

    /** Server only: the current held target, or null. Mirrors {@link #DATA_PREY} (which clients read). */
    private @org.jspecify.annotations.Nullable LivingEntity prey;
    /** Server only: ticks spent holding the current prey. */
    private int holdTicks;
    /** Server only: cooldown before the next grab attempt. */
    private int cooldown;
    /** Server only: ticks to stay sated (ignore prey mobs) after a kill. Not synced. */
    private int satedTicks;

    /* ------------------------ instrumentation ------------------------ */
    /** Server only: ticks left in the current shudder (tell), or −1 when not telling. */
    private int tellLeft = -1;
    /** Server only: ticks left in the current lunge, or 0. */
    private int lungeLeft;
    /** Server only: why the last hold ended (null until the first release). */
    private @org.jspecify.annotations.Nullable Release lastRelease;
    /** Server: {@code level().getGameTime()} when the current shudder began, or −1. */
    private long tellTime = -1;
    /** Server: {@code level().getGameTime()} when prey was latched, or −1. */
    private long grabTime = -1;
    /** Server: bites delivered to the current/last hold (resets on grab). */
    private int bites;

    /* ------------------------ client-side, interpolated by the model ------------------------ */
    private float phase, phaseO;   // swim cycle phase, advanced by velocity
    private float swim, swimO;     // smoothed swim speed
    private int tellAnim;          // ticks left of the shudder flare (started by EVENT_TELL)
    private float tell, tellO;     // smoothed tell ramp (0..1)
    private float grab, grabO;     // smoothed hold ramp (0..1)
    private int biteAnim;          // ticks left of the bite pulse (0 = none)

    public Anomalocaris(EntityType<? extends Anomalocaris> type, Level level) {
        super(type, level);
        // The move control turns at most 85 degrees of yaw and 10 of pitch per tick; the last flag
        // lets the body pitch to follow vertical motion.
        this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.02F, 0.1F, true);
        this.lookControl = new SmoothSwimmingLookControl(this, 10);
    }

    public static EntityType.Builder<Anomalocaris> configure(EntityType.Builder<Anomalocaris> builder) {
        return builder.sized(0.9F, 0.6F).eyeHeight(0.3F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Dolphin.createAttributes();
    }

    /**
     * Spawns only in the band from 13 blocks below sea level up to sea level, with water below and
     * above the spawn position, and only when the config allows it.
     */
    public static boolean checkSpawnRules(EntityType<Anomalocaris> type, ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (!OceanOdditiesConfig.allowsSpawn(OceanOdditiesConfig.ANOMALOCARIS, reason)) return false;
        int sea = level.getSeaLevel();
        // Example: at sea level 63 the band is y 50 to 63 inclusive; anything outside it is
        // refused before the fluid checks run.
        if (pos.getY() < sea - 13 || pos.getY() > sea) return false;
        // The block below is tested by fluid state, so waterlogged blocks count, while the block
        // above must be a water block.
        return level.getFluidState(pos.below()).is(FluidTags.WATER)
                && level.getBlockState(pos.above()).is(Blocks.WATER);
    }

    /* ------------------------------ AI ------------------------------ */

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new TryFindWaterGoal(this));
        // Priority 1 sits above idle wandering, so its MOVE and LOOK flags push the wander and
        // look goals out for as long as it runs.
        this.goalSelector.addGoal(1, new GrabGoal());
        // Idle: wander and look around.
        this.goalSelector.addGoal(4, new RandomSwimmingGoal(this, 1.0, 10));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 6.0F));

        /* TARGETING — whoever struck us, else prey mobs (while not sated) and players within PLAYER_RANGE
           (when the config allows). SELECTS targets only; GrabGoal does the latching. */
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<LivingEntity>(
                this, LivingEntity.class, 10, true, false, (target, level) -> wantsToGrab(target)));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new WaterBoundPathNavigation(this, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // −1 means no prey; isHolding tests for a value of 0 or more, so an entity id of 0 still
        // counts as held.
        entityData.define(DATA_PREY, -1);
    }

    /**
     * Plain water movement: apply the swim input, move, damp the velocity, and sink slowly while it
     * has no target.
     */
    @Override
    protected void travelInWater(Vec3 input, double baseGravity, boolean isFalling, double oldY) {
        moveRelative(this.getSpeed(), input);
        this.move(MoverType.SELF, this.getDeltaMovement());
        // A factor of 0.9 per tick damps drift quickly: a speed of 1.0 falls to about 0.35 after
        // 10 ticks.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.9));
        if (this.getTarget() == null) {
            // With no target it sinks 0.005 per tick before the next damping, so idle individuals
            // settle slowly downward.
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, -0.005, 0.0));
        }
    }

    @Override
    public boolean isPushable() {
        // Not while holding — the grip stays put instead of being shoved around.
        return !this.isHolding() && super.isPushable();
    }

    /* No ambient sound. */
    @Override protected @org.jspecify.annotations.Nullable SoundEvent getAmbientSound() { return null; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SILVERFISH_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.SILVERFISH_DEATH; }
    @Override protected SoundEvent getSwimSound() { return SoundEvents.DOLPHIN_SWIM; }
    @Override protected SoundEvent getSwimSplashSound() { return SoundEvents.DOLPHIN_SPLASH; }
    @Override public float getVoicePitch() { return 0.55F + this.random.nextFloat() * 0.1F; }

    /* ------------------------------ targeting / grab ------------------------------ */

    /** Whether {@code e} is an acceptable grab: allowed prey type, config gate, in water, in range. */
    public boolean wantsToGrab(LivingEntity e) {
        if (!canGrab(e)) return false;
        if (e instanceof Player) {
            // The last attacker is grabbed even when the config bars players, but only inside
            // PLAYER_RANGE.
            return (OceanOdditiesConfig.anomalocarisGrabsPlayers() || e == this.getLastHurtByMob())
                    && this.distanceTo(e) <= PLAYER_RANGE;
        }
        // While sated, players stay valid prey; only the tagged mobs are ignored.
        return e.typeHolder().is(PREY) && satedTicks <= 0;   // a fed anomalocaris leaves prey mobs be
    }

    /** Whether a specific {@code e} is currently a legal grab (used by the hold loop to release bad targets). */
    public boolean canGrab(LivingEntity e) {
        // This is rechecked every tick of a hold, so a victim that turns creative, leaves the
        // water or hits peaceful difficulty is let go.
        if (e == this || !e.isAlive() || !e.isInWater()) return false;
        if (e instanceof Anomalocaris) return false;
        if (e.isInvulnerable()) return false;
        if (e instanceof Player player) {
            return !player.isCreative() && !player.isSpectator()
                    && this.level().getDifficulty() != Difficulty.PEACEFUL;
        }
        return true;
    }

    /** Synced: true while an anomalocaris is holding prey. */
    public boolean isHolding() {
        return this.entityData.get(DATA_PREY) >= 0;
    }

    /** The held prey on either side (client resolves it from the synced id). */
    public @org.jspecify.annotations.Nullable LivingEntity getPrey() {
        // The server answers from the field; a client only has the synced id, which may point to
        // an entity it has not loaded, giving null.
        if (!this.level().isClientSide()) return this.prey;
        int id = this.entityData.get(DATA_PREY);
        return id >= 0 && this.level().getEntity(id) instanceof LivingEntity living ? living : null;
    }

    /** World point where the victim is pinned: just ahead of the mouth, slightly above the feet. */
    public Vec3 gripPoint() {
        float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
        double reach = this.getBbWidth() * 0.5 + 0.2;          // a little in front of the mouth
        // yaw 0 gives (x, z + reach); a 0.9 wide body puts the grip 0.65 blocks ahead of the
        // centre.
        return new Vec3(this.getX() - Mth.sin(yaw) * reach,
                this.getY() + 0.12,
                this.getZ() + Mth.cos(yaw) * reach);
    }

    /** Begin the shudder tell: record the time, flare the model, play the cue. */
    public void startTell() {
        this.tellTime = this.level().getGameTime();
        this.level().broadcastEntityEvent(this, EVENT_TELL);
        this.playSound(SoundEvents.SILVERFISH_AMBIENT, 1.0F, 0.45F);
    }

    /**
     * Latch onto {@code victim}: pin it at the grip point and start the hold. No-op (false) if it
     * isn't a legal grab. The hold loop in {@link #customServerAiStep} keeps it pinned and bites.
     */
    public boolean grab(LivingEntity victim) {
        // Never on a client, and never a second victim: a new grab needs release to reset
        // DATA_PREY to −1 first.
        if (this.level().isClientSide() || this.isHolding() || !canGrab(victim)) return false;
        this.prey = victim;
        this.holdTicks = 0;
        this.bites = 0;
        this.grabTime = this.level().getGameTime();
        // Held state is set before the pin so isHolding turns true at once, which ends the goal's
        // approach and stops pushes.
        this.entityData.set(DATA_PREY, victim.getId());
        this.getNavigation().stop();
        // The snap cue the moment the grip closes.
        this.playSound(SoundEvents.EVOKER_FANGS_ATTACK, 0.9F, 1.35F);
        OceanOdditiesGrip.pin(victim, OceanOdditiesGrip.feetFor(victim, this.gripPoint()));
        return true;
    }

    /** Let go of the held prey for {@code reason} and start the retry cooldown. */
    public void release(Release reason) {
        LivingEntity victim = this.prey;
        // The field is cleared before the victim is handled, so release runs only once even if it
        // is reached again through later hooks.
        this.prey = null;
        this.entityData.set(DATA_PREY, -1);
        this.lastRelease = reason;
        // Every release, including a kill, sets the full COOLDOWN; the shorter MISS_COOLDOWN is
        // used only by the goal after a missed lunge.
        this.cooldown = COOLDOWN;
        this.holdTicks = 0;
        if (victim != null) {
            // Unpin, then push a living victim a little away from us (and slightly up) so it visibly comes free.
            OceanOdditiesGrip.release(victim);
            if (victim.isAlive()) {
                Vec3 away = victim.position().subtract(this.position()).multiply(1, 0, 1);
                // If the two positions coincide horizontally there is no direction to push, so the
                // victim gets only the upward 0.1.
                away = away.lengthSqr() > 1.0E-6 ? away.normalize() : Vec3.ZERO;
                victim.setDeltaMovement(away.x * 0.3, 0.1, away.z * 0.3);
                // Marking the victim hurt makes the new velocity reach the client at once, which
                // player victims need.
                victim.hurtMarked = true;
            } else if (!(victim instanceof Player)) {
                // A mob died in the hold — stay sated and leave prey mobs alone for a stretch.
                this.satedTicks = Mth.nextInt(this.random, SATED_MIN, SATED_MAX);
            }
            if (this.getTarget() == victim) this.setTarget(null);
        }
    }

    /** Per-tick hold: check for an end condition, bite, and keep the prey pinned at the grip point. */
    private void tickHold(ServerLevel level) {
        LivingEntity victim = this.prey;
        Release reason = null;
        if (victim == null || victim.isRemoved() || !victim.isAlive() || victim.level() != level) {
            reason = Release.VICTIM_GONE;
        } else if (!this.isInWater() || (!victim.isInWater() && this.holdTicks > 5)) {
            reason = Release.OUT_OF_WATER;
        } else if (this.holdTicks >= HOLD_TICKS) {
            reason = Release.TIMEOUT;
        } else if (!canGrab(victim)) {
            reason = Release.NOT_ALLOWED;
        } else if (victim.position().distanceTo(OceanOdditiesGrip.feetFor(victim, this.gripPoint())) > 6.0) {
            reason = Release.ESCAPED;   // hold broke (the victim got too far from the grip) — no bite
        }

        if (reason != null) { this.release(reason); return; }

        // The bite comes before the increment, so the first bite lands on the same tick the hold
        // starts.
        if (this.holdTicks % BITE_INTERVAL == 0) this.bite(level, victim);
        this.holdTicks++;

        // Stay put while holding.
        this.getNavigation().stop();
        this.setDeltaMovement(this.getDeltaMovement().scale(0.7));

        // A bite may have killed the victim; it is then not re-pinned, and the next tick releases
        // it as VICTIM_GONE.
        if (victim.isAlive()) OceanOdditiesGrip.pin(victim, OceanOdditiesGrip.feetFor(victim, this.gripPoint()));
    }

    /** A single bite: the bite event, the eat cue and a melee hit. */
    private void bite(ServerLevel level, LivingEntity victim) {
        this.level().broadcastEntityEvent(this, EVENT_BITE);
        this.playSound(SoundEvents.GENERIC_EAT.value(), 0.8F, 0.6F);
        if (this.doHurtTarget(level, victim)) this.bites++;
    }

    /* ------------------------------ combat ------------------------------ */

    /** Pain breaks the hold. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // Any damage that gets through, whoever deals it, ends the hold and starts the full
        // cooldown.
        if (hurt && this.isHolding()) this.release(Release.HIT);
        return hurt;
    }

    /** A dying anomalocaris lets go of its victim. */
    @Override
    public void die(DamageSource source) {
        // Released before the superclass death handling, so the victim is free even when the body
        // stays for the death animation.
        if (this.isHolding()) this.release(Release.VICTIM_GONE);
        super.die(source);
    }

    /** Never leave a prey pinned if the anomalocaris is unloaded/despawned mid-hold. */
    @Override
    public void remove(Entity.RemovalReason reason) {
        // Only unpins; the held id is left as it is because the entity is gone anyway.
        if (this.prey != null) OceanOdditiesGrip.release(this.prey);
        super.remove(reason);
    }

    /* ------------------------------ server tick: hold loop ------------------------------ */

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (this.cooldown > 0) this.cooldown--;
        if (this.satedTicks > 0) this.satedTicks--;

        // The hold runs before the target check below, so a release this tick lets that check
        // clear an illegal target in the same tick.
        if (this.isHolding()) this.tickHold(level);

        // Drop a target the anomalocaris can no longer legally take — but not while holding (the hold
        // loop handles releasing it).
        LivingEntity target = this.getTarget();
        if (target != null && !this.isHolding() && !this.canGrab(target)) this.setTarget(null);
    }

    /* ------------------------------ client tick ------------------------------ */

    @Override
    public void tick() {
        super.tick();
        // Everything below is only animation state, so the server skips it.
        if (!this.level().isClientSide()) return;

        this.phaseO = this.phase;
        this.swimO = this.swim;
        this.tellO = this.tell;
        this.grabO = this.grab;

        /* Ramp the swim amount toward the actual movement speed since last tick. */
        Vec3 motion = new Vec3(this.getX() - this.xo, this.getY() - this.yo, this.getZ() - this.zo);
        // Speed is normalised against 0.2 blocks per tick, so moving 0.1 per tick asks for half
        // swim.
        float want = (float) Mth.clamp(motion.length() / 0.2, 0.0, 1.0);
        this.swim += (want - this.swim) * 0.15F;

        /* Cycle advance: a slow idle drift plus a part scaled by swim speed, so it undulates even at rest. */
        this.phase += 0.025F + 0.06F * this.swim;

        /* Telltale flare: counts down then ramps out; held at 0 whenever it is pinning prey. */
        if (this.tellAnim > 0) this.tellAnim--;
        boolean holding = this.isHolding();
        float tellWant = (this.tellAnim > 0 && !holding) ? 1.0F : 0.0F;
        // The ramp climbs by at most 0.25 and falls by at most 0.15 per tick, taking 4 ticks to
        // reach full flare and about 7 to fade out.
        this.tell += Mth.clamp(tellWant - this.tell, -0.15F, 0.25F);

        // The hold ramp reaches 1 in 2 ticks and falls back to 0 over 5.
        this.grab += Mth.clamp((holding ? 1.0F : 0.0F) - this.grab, -0.2F, 0.5F);

        if (this.biteAnim > 0) this.biteAnim--;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Flare and bite lengths are client animation ticks; 8 must stay in step with the divisor
        // in getBite.
        if (id == EVENT_TELL) this.tellAnim = 18;
        else if (id == EVENT_BITE) this.biteAnim = 8;
        else super.handleEntityEvent(id);
    }

    /* Client-read interpolated accessors for the model. */
    public float getPhase(float partialTicks) { return Mth.lerp(partialTicks, this.phaseO, this.phase); }
    public float getSwim(float partialTicks) { return Mth.lerp(partialTicks, this.swimO, this.swim); }
    public float getTell(float partialTicks) { return Mth.lerp(partialTicks, this.tellO, this.tell); }
    public float getGrab(float partialTicks) { return Mth.lerp(partialTicks, this.grabO, this.grab); }
    /** 0..1 bite pulse (peaks mid-bite) for the bite animation. */
    public float getBite(float partialTicks) {
        // t falls from 1 to 0 over the 8 ticks, so sin(t·π) is 0 at both ends and peaks at 1
        // halfway through.
        float t = (this.biteAnim - partialTicks) / 8.0F;
        return t <= 0 ? 0 : Mth.sin(t * Mth.PI);
    }

    /* ------------------------------ instrumentation accessors ------------------------------ */

    public @org.jspecify.annotations.Nullable Release getLastRelease() { return this.lastRelease; }
    public long getTellTime() { return this.tellTime; }
    public long getGrabTime() { return this.grabTime; }
    public int getBites() { return this.bites; }
    public int getHoldTicks() { return this.holdTicks; }

    /* ------------------------------ test setters ------------------------------ */

    /** Forces the hold clock to a value, e.g. so a release-by-timeout can be exercised. */
    public void setHoldTicks(int ticks) {
        this.holdTicks = ticks;
    }

    /** Whether this anomalocaris is currently sated after a kill. */
    public boolean isSated() {
        return this.satedTicks > 0;
    }

    /** Broadcasts the tell event alone, without starting a tell. */
    public void startTellForCapture() {
        this.level().broadcastEntityEvent(this, EVENT_TELL);
    }

    /**
     * The grab goal: approach the target, telltale-shudder, lunge, and latch. Writes its state straight
     * onto {@link #tellLeft}/{@link #lungeLeft} so there is a single source of truth. The bite loop is
     * {@link #tickHold}; this only handles deciding <i>when</i> to latch.
     */
    private class GrabGoal extends Goal {
        GrabGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private boolean ready(@org.jspecify.annotations.Nullable LivingEntity target) {
            return target != null && Anomalocaris.this.cooldown <= 0
                    && Anomalocaris.this.isInWater() && Anomalocaris.this.canGrab(target);
        }

        @Override
        public boolean canUse() {
            // Starts only when not holding; canContinueToUse then keeps the goal running through a
            // hold so idle goals cannot take movement.
            return !Anomalocaris.this.isHolding() && ready(Anomalocaris.this.getTarget());
        }

        @Override
        public boolean canContinueToUse() {
            return Anomalocaris.this.isHolding() || ready(Anomalocaris.this.getTarget());
        }

        @Override
        public void start() {
            Anomalocaris.this.tellLeft = -1;
            Anomalocaris.this.lungeLeft = 0;
        }

        @Override
        public void stop() {
            Anomalocaris.this.tellLeft = -1;
            Anomalocaris.this.lungeLeft = 0;
            Anomalocaris.this.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            Anomalocaris self = Anomalocaris.this;
            LivingEntity target = self.getTarget();
            // During a hold tickHold owns movement; the goal only blocks other goals.
            if (self.isHolding() || target == null) return;

            self.getLookControl().setLookAt(target, 30.0F, 30.0F);

            if (self.tellLeft < 0) {
                // Approaching: close to shudder-range, then start the telltale.
                if (self.distanceTo(target) <= TELL_RANGE) {
                    // The tell runs for TELL_TICKS (12 ticks, 0.6 s) and is the target's only
                    // warning before the snap.
                    self.tellLeft = TELL_TICKS;
                    self.startTell();
                    self.getNavigation().stop();
                } else {
                    self.getNavigation().moveTo(target, HUNT_SPEED);
                }
            } else if (self.tellLeft > 0) {
                // Telegraphing: creep toward the target; on the last tick commit to the snap or lunge.
                self.tellLeft--;
                // It keeps closing at half speed during the tell, so the target has to act to get
                // out of melee range.
                self.getNavigation().moveTo(target, 0.5);
                if (self.tellLeft == 0) {
                    if (self.isWithinMeleeAttackRange(target)) {
                        self.grab(target);   // already in mouth range — snap immediately
                    } else {
                        self.lungeLeft = LUNGE_TICKS;
                    }
                }
            } else if (self.lungeLeft > 0) {
                // Lunging: a forward burst toward the target until the mouth closes on it.
                self.lungeLeft--;
                Vec3 dir = target.getBoundingBox().getCenter().subtract(self.position()).normalize();
                self.setDeltaMovement(dir.scale(LUNGE_SPEED));
                if (self.isWithinMeleeAttackRange(target)) {
                    self.lungeLeft = 0;
                    self.grab(target);
                } else if (self.lungeLeft == 0) {
                    // A lunge spent with no contact costs only MISS_COOLDOWN, and setting tellLeft
                    // to −1 sends the next attempt back to the approach.
                    self.cooldown = MISS_COOLDOWN;
                    self.tellLeft = -1;
                }
            }
        }

    }
}
