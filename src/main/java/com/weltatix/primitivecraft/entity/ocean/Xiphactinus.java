package com.weltatix.primitivecraft.entity.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.OceanHuntersConfig;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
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
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The xiphactinus - an aquatic ambush predator.
 *
 * Two hunting repertoires:
 *  - Lunge ambush: chase swimming prey, open the jaws (GAPE) and burst forward
 *    (LUNGE); a mouth hit swallows small prey or bites.
 *  - Leap ambush: for a target out of the water, surge beneath a waterline spot
 *    near it and launch out of the water in an arc, snapping at the target,
 *    then RECOVER before hunting again.
 * Swallowed victims are kept in the stomach as NBT and released on death, or
 * lost once digested.
 */
public class Xiphactinus extends Monster {
    public static final String ID = "xiphactinus";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /** Entity types this fish targets. */
    public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("xiphactinus_prey"));

    /** Entity types small enough to be swallowed whole. */
    public static final TagKey<EntityType<?>> SWALLOWS = TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("xiphactinus_swallows"));

    public static final float SWALLOW_MAX_SIZE = 0.9F; // max width and height of swallowable prey
    public static final int DIGEST_TICKS = 2400; // ticks until a swallowed creature is digested

    // Lunge ambush
    public static final int GAPE_TICKS = 8;          // the mouth-open telegraph before a lunge
    public static final double LUNGE_RANGE = 3.5;    // distance at which the gape starts
    public static final double LUNGE_SPEED = 0.7;    // launch speed along the aim line
    public static final int LUNGE_MAX_TICKS = 12;    // missed the snap: settle back down
    public static final int LUNGE_COOLDOWN = 30;

    // Leap ambush
    public static final double LEAP_MAX_UP = 3.5;    // only targets within this of the surface are worth the launch
    public static final double LEAP_REACH = 4.0;     // horizontal search radius for waterline spots around the target
    public static final double LEAP_MIN_RUN = 2.0;   // spots closer than this to the target are only a fallback
    public static final int SURGE_MIN_TICKS = 16;    // minimum surge before launching
    public static final int SURGE_MAX_TICKS = 70;    // surged this long without reaching the spot: give up
    public static final int LEAP_COOLDOWN = 140;
    public static final double MOUTH_FORWARD = 1.4;  // how far ahead of centre the mouth snap/swallow check sits
    public static final double SNATCH_REACH = 1.1;   // lunge hit box inflation around the target
    public static final double LEAP_SNATCH_REACH = 0.5; // leap hit box inflation around the target
    // Relaxed cruising speed
    public static final double CRUISE = 0.4;

    /** Server state mirrored to the client for the opening-mouth animation and leap particles. */
    public enum Phase {
        CRUISE, CHASE, GAPE, LUNGE,
        // Leap hunting: SURGE = moving beneath a victim above open water;
        // LEAP = arcing through the air; RECOVER = pause after the leap.
        SURGE, LEAP, RECOVER;
    }

    private static final EntityDataAccessor<Byte> DATA_PHASE = SynchedEntityData.defineId(Xiphactinus.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_FULL = SynchedEntityData.defineId(Xiphactinus.class, EntityDataSerializers.BOOLEAN);

    private Phase phase = Phase.CRUISE;
    private int phaseTicks;
    private int lungeCooldown;
    private int leapCooldown;

    /** Saved swallowed creature; null = empty. Released on death, lost once digested. */
    private @Nullable CompoundTag stomach;
    private int digestTicks;

    private boolean noHunt; // when set, no target is accepted

    // Leap-attack server state.
    private @Nullable Vec3 launchPoint; // position at launch
    private @Nullable Vec3 leapAim;     // aim point at the victim; cleared once the snap lands
    private double waterSurface;          // y of the waterline at the launch spot - the splash plane
    private long tellTime = -1L;
    private long swallowTime = -1L;
    private long leapTime = -1L;
    private double maxAboveWater;       // highest the fish has risen above the waterline this arc

    private float gapeAnim, gapeAnimO; // eased mouth-open value
    private float fullAnim, fullAnimO; // eased stomach swell
    private float swimPhase, swimPhaseO; // accumulated swim phase, scaled by actual movement speed
    private float swimAmount; // how hard the body is currently being driven

    public Xiphactinus(EntityType<? extends Xiphactinus> type, Level level) {
        super(type, level);
        this.xpReward = 10;
        this.setPathfindingMalus(PathType.WATER, 0f);

        int angle = 85;
        int speed = 10;
        float smoothing = 1.0f;
        float maxAccel = 0.1f;
        boolean strafe = false;
        this.moveControl = new OceanHuntersSwimControl(this, angle, speed, smoothing, maxAccel, strafe);
        this.lookControl = new SmoothSwimmingLookControl(this, 10);
    }

    public static EntityType.Builder<Xiphactinus> configure(EntityType.Builder<Xiphactinus> builder) {
        return builder.sized(0.85F, 0.85F).eyeHeight(0.425F).passengerAttachments(new float[]{0.975F}).clientTrackingRange(8).notInPeaceful();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // vanilla guardian stats
        return Guardian.createAttributes();
    }

    public static boolean checkSpawnRules(EntityType<Xiphactinus> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (!OceanHuntersConfig.allows(OceanHuntersConfig.XIPHACTINUS_SPAWNS, reason) || level.getDifficulty() == Difficulty.PEACEFUL) return false;
        // Spawner spawns skip water, light and crowding checks, but still respect the config and
        // Peaceful.
        if (EntitySpawnReason.isSpawner(reason)) return true; // spawners skip the water checks

        return level.getFluidState(pos).is(FluidTags.WATER) && level.getFluidState(pos.above()).is(FluidTags.WATER)
                && level.getFluidState(pos.below(3)).is(FluidTags.WATER)
                && Monster.isDarkEnoughToSpawn(level, pos, random)
                && level.getEntitiesOfClass(Xiphactinus.class, new AABB(pos).inflate(32)).size() < 2;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new HuntGoal());
        // gentle wandering
        this.goalSelector.addGoal(4, new RandomSwimmingGoal(this, CRUISE, 40));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, (entity, level) -> wantsToHunt(entity, level))); // targets chosen by wantsToHunt
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new WaterBoundPathNavigation(this, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_PHASE, (byte) 0);
        entityData.define(DATA_FULL, false);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (stomach != null) {
            output.store("Stomach", CompoundTag.CODEC, stomach);
            output.putInt("Digest", digestTicks);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        stomach = input.read("Stomach", CompoundTag.CODEC).orElse(null);
        digestTicks = input.getIntOr("Digest", 0);
        entityData.set(DATA_FULL, stomach != null);
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        return level.isUnobstructed(this);
    }

    /** Out of water the fish loses air and drowns; in water its air is refilled. */
    @Override
    public void baseTick() {
        // The air supply is read before super.baseTick(), because the vanilla tick would change it
        // underwater. This logic then replaces that change: full 300 when in water or dead, and
        // one less per tick out of water.
        int air = this.getAirSupply();
        super.baseTick();
        if (!(this.level() instanceof ServerLevel level)) return;
        if (!this.isAlive() || this.isInWater()) {
            this.setAirSupply(300);
        } else {
            this.setAirSupply(air - 1);
            if (this.shouldTakeDrowningDamage()) {
                // Once drowning damage is due, air is pinned at 0 and the fish takes 2 damage on
                // every tick that shouldTakeDrowningDamage allows.
                this.setAirSupply(0);
                this.hurtServer(level, this.damageSources().drown(), 2.0F);
            }
        }
    }

    @Override
    protected void travelInWater(Vec3 input, double baseGravity, boolean isFalling, double oldY) {
        // During LEAP the velocity passes through unchanged in water too, so the launch speed is
        // not cut by the 0.9 drag while the fish is still rising through the water.
        if (this.phase == Phase.LEAP) {
            // the leap keeps its launch velocity - no water drag
            this.move(MoverType.SELF, this.getDeltaMovement());
            return;
        }
        this.moveRelative(0.1F, input);
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.9));
        if (this.getTarget() == null && this.phase == Phase.CRUISE && this.getNavigation().isDone()) {
            this.setDeltaMovement(this.getDeltaMovement().add(0, -0.005, 0)); // slow sink while idle
        }
    }

    @Override
    public void aiStep() {
        // Beached: flop toward the nearest water, or in a random direction if none is near.
        // The leap attack is left alone.
        if (!this.isInWater() && this.onGround() && this.phase != Phase.LEAP) {
            Vec3 water = this.nearestWater(4);
            Vec3 hop;
            if (water == null) {
                hop = new Vec3((this.random.nextFloat() * 2.0F - 1.0F) * 0.4F, 0.0, (this.random.nextFloat() * 2.0F - 1.0F) * 0.4F);
            } else {
                hop = water.subtract(this.position()).multiply(1.0, 0.0, 1.0).normalize().scale(0.3);
            }
            this.setDeltaMovement(this.getDeltaMovement().add(hop.x, 0.5, hop.z));
            // atan2 gives the angle from +X, and subtracting 90 converts it to Minecraft yaw,
            // where 0 faces +Z.
            this.setYRot(water == null ? this.random.nextFloat() * 360.0F : (float) (Mth.atan2(hop.z, hop.x) * (180.0F / Mth.PI)) - 90.0F);
            this.setOnGround(false);
            this.needsSync = true; // push the new motion to clients
            this.playSound(SoundEvents.GUARDIAN_FLOP, 1.0F, 0.8F);
        }
        super.aiStep();
    }

    /** Centre of the closest water block around the fish, or null if there is none. */
    private @Nullable Vec3 nearestWater(int radius) {
        BlockPos at = this.blockPosition();
        Vec3 best = null;
        double bestD = Double.MAX_VALUE;
        // The search box covers radius blocks sideways, 2 down and 1 up. Ties in distance keep the
        // first block found.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-radius, -2, -radius), at.offset(radius, 1, radius))) {
            if (!this.level().getFluidState(p).is(FluidTags.WATER)) continue;
            double d = p.distToCenterSqr(this.position());
            if (d < bestD) {
                bestD = d;
                best = Vec3.atCenterOf(p);
            }
        }
        return best;
    }

    // --- prey selection ---

    public boolean wantsToHunt(LivingEntity target, ServerLevel level) {
        // Other xiphactinus are never hunted, even when tagged as prey.
        if (this.noHunt || target instanceof Xiphactinus || !target.is(PREY)) return false;
        if (target instanceof Player && level.getDifficulty() == Difficulty.PEACEFUL) return false;
        // while digesting, only players are hunted
        if (this.stomach != null && !(target instanceof Player)) return false;

        // A target must be reachable by either repertoire. Non-swimmers need a valid leap spot
        // now.
        return swimming(target) || this.leapSpot(target) != null;
    }

    /** Actually swimming - in water and not in a boat. */
    public static boolean swimming(LivingEntity target) {
        return target.isInWater() && !(target.getVehicle() instanceof AbstractBoat);
    }

    public boolean canSwallow(LivingEntity prey) {
        return this.stomach == null && !(prey instanceof Player) && prey.is(SWALLOWS)
            && prey.getBbWidth() <= SWALLOW_MAX_SIZE && prey.getBbHeight() <= SWALLOW_MAX_SIZE
            && !prey.isVehicle() && (!prey.isPassenger() || prey.getVehicle() instanceof AbstractBoat);
    }

    /**
     * Waterline spot to leap at a target that is not swimming: a water surface
     * block with collision-free headroom and water below, with the target at
     * most LEAP_MAX_UP above it. Spots at least LEAP_MIN_RUN from the target are
     * preferred, nearest first. Null if the target is swimming or none is found.
     */
    public @Nullable Vec3 leapSpot(LivingEntity target) {
        if (swimming(target)) return null;
        Level level = this.level();
        BlockPos base = target.blockPosition();
        Vec3 best = null;
        double bestD = Double.MAX_VALUE;

        int r = (int) Math.ceil(LEAP_REACH);
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            // The scan covers a disc of radius LEAP_REACH, not a square. With r = 4, offsets like
            // (3, 3) at 18 > 16 are skipped.
            if (dx * dx + dz * dz > LEAP_REACH * LEAP_REACH) continue;
            // scan near the victim's height, top down
            for (int dy = 1; dy >= -5; dy--) {
                BlockPos p = base.offset(dx, dy, dz);
                // A surface cell is water with no water above it and a collision-free block above
                // it. Anything else means this column is still under the surface or is blocked, so
                // the scan keeps going down.
                if (!level.getFluidState(p).is(FluidTags.WATER)
                        || level.getFluidState(p.above()).is(FluidTags.WATER)
                        || !level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()) continue; // not an open surface cell - keep probing
                double surface = p.getY() + level.getFluidState(p).getHeight(level, p);
                double up = target.getY() - surface;
                // A value of -0.6 lets a target standing slightly below the waterline, such as on
                // a submerged step, still count. The water required below the cell leaves room for
                // the fish to sit under the surface.
                if (up >= -0.6 && up <= LEAP_MAX_UP && level.getFluidState(p.below()).is(FluidTags.WATER)) { // a surging fish needs depth under it
                    Vec3 spot = new Vec3(p.getX() + 0.5, surface, p.getZ() + 0.5);
                    double flat = Math.sqrt(spot.distanceToSqr(target.getX(), surface, target.getZ()));
                    // Spots nearer than LEAP_MIN_RUN get 100 added, so any spot with enough run
                    // beats every close one. Example: a spot 1.5 away scores 101.5 and loses to a
                    // spot 3.9 away. Within each group the smaller distance wins.
                    double d = flat >= LEAP_MIN_RUN ? flat : 100 + flat; // spots with enough run first, nearest wins
                    if (d < bestD) {
                        bestD = d;
                        best = spot;
                    }
                }
                // Only the topmost surface cell of each column is considered, even if it is
                // rejected. Deeper cells of the same column are never checked.
                break; // hit the waterline: this column is resolved either way
            }
        }
        return best;
    }

    // --- ambush ---

    /** Swallows 'prey' whole, storing its NBT in the stomach. Returns false if it can't be swallowed or saved. */
    public boolean swallow(LivingEntity prey) {
        if (!(this.level() instanceof ServerLevel level) || !this.canSwallow(prey)) return false;
        // The prey is unmounted before saving, so the saved tag holds no vehicle link.
        if (prey.isPassenger()) prey.stopRiding();
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        // If the entity refuses to save, for example when saveAsPassenger returns false, nothing
        // is swallowed and the caller falls back to a bite.
        if (!prey.saveAsPassenger(out)) return false;
        this.stomach = out.buildResult();
        this.digestTicks = DIGEST_TICKS;
        this.entityData.set(DATA_FULL, true);
        this.swallowTime = level.getGameTime();
        level.sendParticles(ParticleTypes.BUBBLE, prey.getX(), prey.getY(0.5), prey.getZ(), 12, 0.3, 0.3, 0.3, 0.05);
        this.playSound(SoundEvents.EVOKER_FANGS_ATTACK, 1.0F, 0.7F);
        this.playSound(SoundEvents.GENERIC_EAT.value(), 1.0F, 0.5F);
        // The live entity is removed only after its data is stored, so the stomach tag is the only
        // copy from here on.
        prey.discard();
        return true;
    }

    /** Empties the stomach, respawning the swallowed creature at the fish. */
    private void releaseStomach(ServerLevel level) {
        CompoundTag tag = this.stomach;
        // The stomach is cleared before loading, so a failed respawn can't leave a stale tag
        // behind.
        this.stomach = null;
        this.entityData.set(DATA_FULL, false);
        if (tag == null) return;

        Entity freed = EntityType.loadEntityRecursive(tag, level, EntitySpawnReason.LOAD, e -> {
            e.snapTo(this.getX(), this.getY() + 0.2, this.getZ(), e.getYRot(), 0.0F);
            return e;
        });
        if (freed == null) return;
        freed.setDeltaMovement(new Vec3((this.random.nextDouble() - 0.5) * 0.3, 0.2, (this.random.nextDouble() - 0.5) * 0.3));
        if (freed instanceof LivingEntity living) living.invulnerableTime = 20; // brief protection after release
        // A freed entity that can't be added is discarded rather than left half-loaded.
        if (!level.addFreshEntity(freed)) freed.discard();
    }

    /**
     * The bite, shared by the lunge and leap strikes: damages the target and,
     * if it isn't swimming, knocks it along 'dir' (out of a boat if riding one).
     */
    private void bite(ServerLevel level, LivingEntity target, Vec3 dir) {
        this.doHurtTarget(level, target);
        this.playSound(SoundEvents.EVOKER_FANGS_ATTACK, 1.0F, 0.8F);
        if (!swimming(target)) {
            // A rider in a boat is taken out first so the knockback moves the rider and not the
            // boat.
            if (target.getVehicle() instanceof AbstractBoat) target.stopRiding();
            Vec3 push = new Vec3(dir.x, 0.0, dir.z).normalize().scale(0.6);
            target.push(push.x, 0.25, push.z);
            // Player motion is client-authoritative, so a velocity change on a server player needs
            // hurtMarked to be sent.
            if (target instanceof ServerPlayer) target.hurtMarked = true; // send the new velocity to the player
        }
    }

    /** Leap strike: swallows the target if possible, otherwise bites it. */
    private void snatch(ServerLevel level, LivingEntity target, Vec3 dir) {
        this.leapTime = level.getGameTime();
        if (!this.swallow(target)) this.bite(level, target, dir);
    }

    // --- ticking ---

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            this.clientTick();
            return;
        }
        if (this.lungeCooldown > 0) this.lungeCooldown--;
        if (this.leapCooldown > 0) this.leapCooldown--;
        // Digestion only counts down while the stomach is full. Reaching 0 deletes the creature
        // for good, and it is not released.
        if (this.stomach != null && --this.digestTicks <= 0) {
            this.stomach = null; // fully digested
            this.entityData.set(DATA_FULL, false);
            this.playSound(SoundEvents.PLAYER_BURP, 0.8F, 0.5F);
        }
        if (this.phase == Phase.LEAP) this.tickLeap();
    }

    /**
     * Leap in flight: faces along the velocity, snaps when the mouth reaches the
     * target (or the bodies touch) once airborne, and ends in RECOVER on falling
     * back into water, landing or timing out.
     */
    private void tickLeap() {
        if (!(this.level() instanceof ServerLevel level)) return;
        this.phaseTicks++;
        this.maxAboveWater = Math.max(this.maxAboveWater, this.getY() - this.waterSurface);

        // face along the flight path
        Vec3 v = this.getDeltaMovement();
        if (v.horizontalDistanceSqr() > 1.0E-4) {
            this.setYRot((float) (Mth.atan2(v.z, v.x) * (180.0F / Mth.PI)) - 90.0F);
            this.yBodyRot = this.getYRot();
        }
        // The pitch follows the climb or dive angle, clamped to 70 degrees, so the mouth check
        // point tracks the arc.
        this.setXRot((float) Mth.clamp(-Mth.atan2(v.y, v.horizontalDistance()) * (180.0F / Mth.PI), -70.0, 70.0));

        LivingEntity target = this.getTarget();
        // no catch until the fish has left the water (or the leap has lasted a while)
        boolean airborne = this.getY() > this.waterSurface + 0.05 || this.phaseTicks > 10;
        if (target != null && target.isAlive() && this.leapAim != null && airborne) {
            Vec3 m = this.mouth();
            if (target.getBoundingBox().inflate(LEAP_SNATCH_REACH).contains(m) || target.getBoundingBox().intersects(this.getBoundingBox())) {
                // The knock direction is taken from the launch, not the current velocity, so the
                // victim is pushed along the original line of attack.
                Vec3 dir = this.leapAim.subtract(this.launchPoint == null ? this.position() : this.launchPoint);
                this.snatch(level, target, dir);
                // Clearing the aim allows at most one snap per leap, because the check above needs
                // leapAim to be non-null.
                this.leapAim = null;
                // bounce back slightly from the target
                Vec3 back = new Vec3(-dir.x, 0.0, -dir.z).normalize().scale(0.25);
                // The upward speed is capped at 0.1 so the fish drops back after the hit instead
                // of continuing to climb.
                this.setDeltaMovement(back.x, Math.min(this.getDeltaMovement().y, 0.1), back.z);
            }
        }

        // end of the leap: falling back into water after a few ticks, timeout, or landing
        if ((this.isInWater() && this.phaseTicks > 4 && this.getDeltaMovement().y < 0.0)
                || this.phaseTicks > 60 || (this.onGround() && this.phaseTicks > 2)) {
            if (this.isInWater()) { // splash only when landing in water
                level.sendParticles(ParticleTypes.SPLASH, this.getX(), this.waterSurface, this.getZ(), 30, 0.6, 0.1, 0.6, 0.1);
                this.playSound(SoundEvents.PLAYER_SPLASH_HIGH_SPEED, 1.0F, 0.7F);
            }
            this.setPhase(Phase.RECOVER);
        }
    }

    /** World position of the mouth - the swallow/snap check point. */
    public Vec3 mouth() {
        Vec3 look = Vec3.directionFromRotation(this.getXRot(), this.getYRot());
        // The mouth sits MOUTH_FORWARD (1.4) ahead of mid-body along the look vector, so pitch
        // moves it up or down during a leap.
        return this.position().add(0, this.getBbHeight() * 0.5, 0).add(look.scale(MOUTH_FORWARD));
    }

    public Phase getPhase() {
        // The byte is clamped to the last ordinal so an out-of-range synced value still maps to a
        // valid phase. A negative byte would not be caught here.
        return Phase.values()[Math.min(Phase.values().length - 1, this.entityData.get(DATA_PHASE))];
    }

    private void setPhase(Phase phase) {
        this.phase = phase;
        this.phaseTicks = 0;
        this.entityData.set(DATA_PHASE, (byte) phase.ordinal());
    }

    /** Launches the leap from below the waterline toward 'target'. */
    private void launch(ServerLevel level, LivingEntity target, double surfaceY) {
        Vec3 from = this.position();
        Vec3 to = new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.4, target.getZ());
        // vertical speed to reach an apex 1.2 above the higher of surface and aim point
        double g = 0.08;
        double apex = Math.max(surfaceY, to.y) + 1.2;
        // Vertical launch speed: with gravity g = 0.08, v^2 = 2*g*h reaches a rise of h = apex -
        // surfaceY, and dividing by 0.98 makes up for the per-tick vertical drag. Example: apex
        // 1.2 above the surface gives sqrt(0.192), about 0.438, over 0.98, about 0.447 per tick.
        double vy = Math.sqrt(2 * g * (apex - surfaceY)) / 0.98;
        // estimated ticks still underwater, rising and falling
        double tWater = Math.max(0, surfaceY - from.y) / vy;
        int tUp = (int) Math.ceil(vy / g);
        // Fall time from the apex to the aim point via t = sqrt(2h/g). The floor of 0.2 keeps this
        // positive even when the aim point is level with the apex.
        int tDown = (int) Math.ceil(Math.sqrt(2 * Math.max(0.2, apex - to.y) / g));
        // At least 3 air ticks, so the drift sum in the v0 formula never gets too small and
        // produces a runaway horizontal speed.
        int tAir = Math.max(3, tUp + tDown);
        Vec3 flat = new Vec3(to.x - from.x, 0, to.z - from.z);
        // horizontal speed so the drift over the planned flight (air drag 0.91 per tick) covers the distance
        double v0 = flat.length() / (tWater + (1 - Math.pow(0.91, tAir)) / (1 - 0.91));
        // A target straight overhead has no horizontal direction, and normalizing a zero vector
        // would give NaN, so the leap is kept purely vertical.
        Vec3 hv = flat.lengthSqr() > 1e-6 ? flat.normalize().scale(v0) : Vec3.ZERO;

        this.launchPoint = from;
        this.leapAim = to;
        this.waterSurface = surfaceY;
        this.maxAboveWater = 0.0;
        this.setDeltaMovement(hv.x, vy, hv.z);
        // Marks the velocity change so the jump is sent to clients this tick.
        this.hurtMarked = true;
        this.getNavigation().stop();
        this.setPhase(Phase.LEAP);
        this.leapCooldown = LEAP_COOLDOWN;

        level.sendParticles(ParticleTypes.SPLASH, this.getX(), this.waterSurface, this.getZ(), 40, 0.5, 0.1, 0.5, 0.2);
        level.sendParticles(ParticleTypes.BUBBLE, this.getX(), this.getY(), this.getZ(), 20, 0.4, 0.4, 0.4, 0.1);
        this.playSound(SoundEvents.GENERIC_SPLASH, 1.4F, 0.8F);
    }

    @Override
    public void die(DamageSource source) {
        if (this.level() instanceof ServerLevel level) this.releaseStomach(level);
        super.die(source);
    }

    // --- sounds ---

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.GUARDIAN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.GUARDIAN_DEATH;
    }

    @Override
    protected SoundEvent getSwimSound() {
        return SoundEvents.FISH_SWIM;
    }

    // unrestricted head pitch, so the fish can look straight up or down
    @Override
    public int getMaxHeadXRot() {
        return 180;
    }

    // --- client-side ---

    /** Eased animation values and surge particles. */
    private void clientTick() {
        Phase p = this.getPhase();

        this.gapeAnimO = this.gapeAnim;
        boolean gaping = p == Phase.GAPE || p == Phase.LUNGE || p == Phase.LEAP;
        this.gapeAnim = Mth.approach(this.gapeAnim, gaping ? 1.0F : 0.0F, gaping ? 0.2F : 0.12F);

        this.fullAnimO = this.fullAnim;
        this.fullAnim = Mth.approach(this.fullAnim, this.entityData.get(DATA_FULL) ? 1.0F : 0.0F, 0.08F);

        // swim cycle speeds up with movement
        double speed = this.getDeltaMovement().length();
        this.swimPhaseO = this.swimPhase;
        this.swimPhase += (float) (0.02 + speed * 0.16);
        this.swimAmount = Mth.lerp(0.2F, this.swimAmount, (float) Mth.clamp(0.25 + speed * 2.0, 0.25, 1.0));

        // the surge shows as bubbles around the fish and a disturbed surface above it
        if (p == Phase.SURGE && this.isInWater()) {
            for (int i = 0; i < 2; i++) {
                this.level().addParticle(ParticleTypes.BUBBLE, this.getRandomX(0.6), this.getRandomY(), this.getRandomZ(0.6), 0, 0.15, 0);
            }
            // find the surface, up to 6 blocks above
            BlockPos above = this.blockPosition();
            int dy = 0;

            // The surface search stops after 6 blocks, so for a deeper fish the ripple particles
            // appear underwater.
            while (dy < 6 && this.level().getFluidState(above).is(FluidTags.WATER)) {
                above = above.above();
                ++dy;
            }
            if (this.random.nextInt(2) == 0) {
                this.level().addParticle(ParticleTypes.FISHING, this.getRandomX(1.2), above.getY() + 0.05, this.getRandomZ(1.2), 0, 0.05, 0);
                this.level().addParticle(ParticleTypes.SPLASH, this.getRandomX(1.0), above.getY() + 0.1, this.getRandomZ(1.0), 0, 0.1, 0);
            }
        }
    }

    public float getGapeAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.gapeAnimO, this.gapeAnim);
    }

    public float getFullAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.fullAnimO, this.fullAnim);
    }

    public float getSwimPhase(float partialTicks) {
        return Mth.lerp(partialTicks, this.swimPhaseO, this.swimPhase);
    }

    public float getSwimAmount() {
        return this.swimAmount;
    }

    public boolean isFull() {
        return this.entityData.get(DATA_FULL);
    }

    public @Nullable CompoundTag getStomach() {
        return this.stomach;
    }

    public long getTellTime() {
        return this.tellTime;
    }

    public long getSwallowTime() {
        return this.swallowTime;
    }

    public long getLeapTime() {
        return this.leapTime;
    }

    public double getMaxAboveWater() {
        return this.maxAboveWater;
    }

    public void setNoHunt(boolean noHunt) {
        this.noHunt = noHunt;
    }

    public void startGapeForCapture() {
        this.setPhase(Phase.GAPE);
    }

    public void startSurgeForCapture() {
        this.setPhase(Phase.SURGE);
    }

    public void endPoseForCapture() {
        this.setPhase(Phase.CRUISE);
    }

    public void setFullForCapture(boolean full) {
        this.entityData.set(DATA_FULL, full);
    }

    // --- hunting behaviour ---

    /** The hunt: chase and lunge at swimming targets, leap at targets out of the water. */
    private class HuntGoal extends Goal {
        HuntGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        private @Nullable LivingEntity target() {
            LivingEntity t = Xiphactinus.this.getTarget();
            return t != null && t.isAlive() ? t : null;
        }

        @Override
        public boolean canUse() {
            Xiphactinus x = Xiphactinus.this;
            LivingEntity t = this.target();
            // Leaping needs the cooldown expired and a spot found now. Swimming targets bypass the
            // leap cooldown.
            return t != null && x.isInWater() && (swimming(t) || (x.leapCooldown <= 0 && x.leapSpot(t) != null));
        }

        @Override
        public boolean canContinueToUse() {
            Xiphactinus x = Xiphactinus.this;
            LivingEntity t = this.target();
            // a leap in progress is never abandoned
            if (x.phase == Phase.LEAP) return true;
            // 28 blocks is the leash distance. RECOVER is allowed out of water and without a spot
            // so the fish can settle after landing.
            return t != null && x.distanceToSqr(t) < 28 * 28 && (x.isInWater() || x.phase == Phase.RECOVER)
                && (swimming(t) || x.phase == Phase.SURGE || x.phase == Phase.RECOVER || x.leapSpot(t) != null);
        }

        @Override
        public void start() {
            Xiphactinus.this.setPhase(Phase.CHASE);
        }

        @Override
        public void stop() {
            Xiphactinus x = Xiphactinus.this;
            // LEAP is left in place so tickLeap can still finish the arc and move to RECOVER.
            if (x.phase != Phase.LEAP) x.setPhase(Phase.CRUISE); // a leap in progress keeps its phase until it lands
            x.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            Xiphactinus x = Xiphactinus.this;
            LivingEntity target = this.target();
            if (!(x.level() instanceof ServerLevel level) || x.phase == Phase.LEAP) return; // leaps are handled by tickLeap
            if (target == null) return;
            // phaseTicks only advances here for the non-leap phases. tickLeap counts the LEAP
            // phase itself.
            x.phaseTicks++;

            // after a leap: wait until back in water for a while, then chase again
            if (x.phase == Phase.RECOVER) {
                if (x.phaseTicks > 20 && x.isInWater()) x.setPhase(Phase.CHASE);
                return;
            }

            if (!swimming(target)) { this.tickLeapHunt(level, target); return; }

            // The aim is shifted so the fish's centre lines up with the target's centre height,
            // not its feet.
            Vec3 aim = target.position().add(0, target.getBbHeight() * 0.5 - x.getBbHeight() * 0.5, 0);
            double dist = x.position().distanceTo(aim);

            switch (x.phase) {
                case GAPE -> { // the telegraph: slow approach, mouth opening
                    x.getLookControl().setLookAt(target, 30, 30);
                    x.getMoveControl().setWantedPosition(aim.x, aim.y, aim.z, 0.3);
                    if (x.phaseTicks >= GAPE_TICKS) {
                        Vec3 dir = aim.subtract(x.position()).normalize();
                        x.setDeltaMovement(dir.scale(LUNGE_SPEED));
                        x.setPhase(Phase.LUNGE);
                    }
                }
                case LUNGE -> {
                    Vec3 m = x.mouth(); // hit when the mouth reaches the target or the bodies nearly touch
                    // The lunge's SNATCH_REACH inflation is more forgiving than the LEAP_SNATCH_REACH
                    // used in flight.
                    if (target.getBoundingBox().inflate(SNATCH_REACH).contains(m) || target.getBoundingBox().inflate(0.3).intersects(x.getBoundingBox())) {
                        if (!x.swallow(target)) x.bite(level, target, aim.subtract(x.position()));
                        // A hit sets the full LUNGE_COOLDOWN. A miss waits only 15 ticks.
                        x.lungeCooldown = LUNGE_COOLDOWN;
                        x.setPhase(Phase.CHASE);
                    } else if (x.phaseTicks >= LUNGE_MAX_TICKS) {
                        x.lungeCooldown = 15;
                        x.setPhase(Phase.CHASE);
                    }
                }
                default -> {
                    if (x.phase != Phase.CHASE) x.setPhase(Phase.CHASE);
                    if (dist <= LUNGE_RANGE && x.lungeCooldown <= 0 && x.hasLineOfSight(target)) {
                        x.getNavigation().stop();
                        x.setPhase(Phase.GAPE);
                        // tellTime marks the start of the telegraph in game ticks, for anything
                        // that reads getTellTime.
                        x.tellTime = level.getGameTime();
                    } else {
                        x.getNavigation().moveTo(target, 1.0);
                    }
                }
            }
        }

        /**
         * Leap approach for targets out of the water: swim to a point below the
         * waterline spot, surge there, and launch once close enough.
         */
        private void tickLeapHunt(ServerLevel level, LivingEntity target) {
            Xiphactinus x = Xiphactinus.this;
            Vec3 spot = x.leapSpot(target);
            // With no spot, or while on cooldown, the fish stays in CHASE with its navigation
            // stopped until a leap becomes possible again.
            if (spot == null || x.leapCooldown > 0) {
                // no spot or on cooldown: fall back to CHASE
                x.setPhase(Phase.CHASE);
                x.getNavigation().stop();
                return;
            }
            // launch point: just below the waterline spot
            Vec3 under = new Vec3(spot.x, spot.y - x.getBbHeight() - 0.35, spot.z);

            if (x.phase != Phase.SURGE) {
                // Within 7 blocks the surge takes over and steers by move control rather than
                // pathfinding.
                if (x.position().distanceTo(under) > 7.0) { // swim closer first
                    x.getNavigation().moveTo(under.x, under.y, under.z, 1.0);
                    return;
                }
                x.getNavigation().stop();
                x.setPhase(Phase.SURGE);
                x.tellTime = level.getGameTime();
                x.playSound(SoundEvents.GENERIC_SPLASH, 1.0F, 0.6F);
                x.playSound(SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, 1.2F, 0.8F);
            }

            // surging: move to the launch point while watching the target
            x.getMoveControl().setWantedPosition(under.x, under.y, under.z, 1.0);
            x.getLookControl().setLookAt(target, 30, 30);
            if (x.phaseTicks % 3 == 0) {
                level.sendParticles(ParticleTypes.SPLASH, x.getX(), spot.y + 0.1, x.getZ(), 6, 0.6, 0.05, 0.6, 0.05); // surface disturbance above the fish
            }
            // launch once at the point after the minimum surge; give up after the maximum
            boolean there = x.position().distanceTo(under) < 1.4;
            // The launch needs at least 16 surge ticks even when already in place. After 70 ticks
            // without reaching the point, the fish drops back to CHASE.
            if ((there && x.phaseTicks >= SURGE_MIN_TICKS) || x.phaseTicks >= SURGE_MAX_TICKS) {
                if (there) x.launch(level, target, spot.y);
                else x.setPhase(Phase.CHASE);
            }
        }
    }
}
