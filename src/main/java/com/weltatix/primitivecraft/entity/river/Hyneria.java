package com.weltatix.primitivecraft.entity.river;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.RiverMonstersConfig;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The hyneria — a river predator that hunts from the water. It winds up,
 * lunges at prey in or near the water, seizes it in its mouth and drags it
 * toward deep water, letting go after a while or once it has been hurt
 * enough by its victim. Out of the water it flops back toward the nearest
 * water.
 * <p>States (synced): idle, charge-up, lunge, hold.
 */
public class Hyneria extends Monster {
    public static final String ID = "hyneria";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    public static final float WIDTH = 1.5f;
    public static final float HEIGHT = 0.95f;

    /**
     * Additional targets besides players: lets datapacks add creatures the
     * hyneria hunts.
     */
    public static final TagKey<EntityType<?>> PREY = TagKey.create(
            Registries.ENTITY_TYPE, PrimitiveCraft.id("hyneria_prey"));

    /** Damage type dealt when the hyneria seizes its prey. */
    public static final ResourceKey<DamageType> SEIZE = ResourceKey.create(
            Registries.DAMAGE_TYPE, PrimitiveCraft.id("hyneria_seize"));

    /** Attack time from which the lunge may launch. */
    public static final int CHARGE_TICKS = 80;
    /** attackTime starts negative: a short delay before the charge-up counts. */
    public static final int CHARGE_START = -(CHARGE_TICKS / 8);
    /** Damage of the seize itself. */
    public static final float SEIZE_DAMAGE = 1.0f;
    /** Extra seize damage on hard difficulty. */
    public static final float SEIZE_HARD_BONUS = 2.0f;
    /** Interval passed to the random swimming goal. */
    public static final int STROLL_INTERVAL = 80;
    public static final int XP = 10;
    /** Damage taken each time the air supply runs out on land. */
    public static final float SUFFOCATE_DAMAGE = 2f;
    /** Horizontal distance within which the hyneria can lunge at a target. */
    public static final double LUNGE_REACH = 5;
    /** Horizontal reach around a target's feet in which water counts as near. */
    public static final double EDGE_REACH = 2.5;
    public static final int LUNGE_TICKS = 14;
    public static final int WAIT_TICKS = 40;
    /** How long a victim is held before it is let go. */
    public static final int HOLD_TICKS = 100;
    /** Damage the victim has to deal to break free. */
    public static final float ESCAPE_DAMAGE = 4.0f;
    public static final double MOUTH_AHEAD = 1.7;
    public static final byte IDLE = 0, CHARGING = 1, LUNGING = 2, HOLDING = 3;

    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(Hyneria.class, EntityDataSerializers.BYTE);

    /** Pins a held victim in place — see {@link RiverMonstersHold}. */
    private static final RiverMonstersHold HOLD = new RiverMonstersHold(
            PrimitiveCraft.id("hyneria_hold_movement"),
            PrimitiveCraft.id("hyneria_hold_jump"),
            PrimitiveCraft.id("hyneria_hold_gravity"));

    // ── held state (server-side) ─────────────────────────────────────────────
    private @Nullable LivingEntity held;
    private int holdTicks;
    private float victimDamage;
    /** Where the victim is dragged: picked once at seize, null if no deep
     *  water was found nearby. */
    private @Nullable Vec3 dragTo;

    /** While set, the target goal picks no targets of its own. */
    private boolean scripted;

    // ── animation accumulators (client-side; frozen on the server) ───────────
    private float wavePhase, wavePhaseO;
    private float swimAmount;
    private float turn, turnO;
    private float chargeAnim, chargeAnimO;
    private float lungeAnim, lungeAnimO;
    private float holdAnim, holdAnimO;
    private float flopAnim, flopAnimO;

    public Hyneria(EntityType<? extends Hyneria> type, Level level) {
        super(type, level);
        this.xpReward = XP;
        // A water malus of 0 lets paths run through water at no extra cost.
        this.setPathfindingMalus(PathType.WATER, 0f);
        this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.1f, 0.0f, false);
        this.lookControl = new SmoothSwimmingLookControl(this, 10);
        this.wavePhase = this.random.nextFloat() * Mth.TWO_PI;
    }

    public static EntityType.Builder<Hyneria> configure(EntityType.Builder<Hyneria> builder) {
        return builder.sized(WIDTH, HEIGHT)
                .eyeHeight(0.45f)
                .clientTrackingRange(8)
                .notInPeaceful();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Guardian.createAttributes();
    }

    /**
     * Spawns only in water with water below it, in the dark, and then only
     * one time in fifteen. Natural spawns can be turned off in the config.
     */
    public static boolean checkSpawnRules(EntityType<Hyneria> type, ServerLevelAccessor level, EntitySpawnReason spawnReason,
            BlockPos pos, RandomSource random) {
        // The config switch blocks natural spawns only; spawn eggs, commands and spawners are
        // unaffected.
        if (!RiverMonstersConfig.hyneriaSpawns() && spawnReason == EntitySpawnReason.NATURAL)
            return false;
        if (EntitySpawnReason.isSpawner(spawnReason)) {
            // spawners only check the difficulty
            return level.getDifficulty() != Difficulty.PEACEFUL;
        }
        // Needs water at the position and below it, darkness unless the spawn reason ignores
        // light, and then a 1-in-15 roll.
        return level.getDifficulty() != Difficulty.PEACEFUL
                && level.getFluidState(pos).is(FluidTags.WATER)
                && level.getFluidState(pos.below()).is(FluidTags.WATER)
                && (EntitySpawnReason.ignoresLightRequirements(spawnReason) || isDarkEnoughToSpawn(level, pos, random))
                && random.nextInt(15) == 0;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new WaterBoundPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(4, new HuntGoal());
        goalSelector.addGoal(7, new RandomSwimmingGoal(this, 1, STROLL_INTERVAL));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Checks targets every 10 ticks, needs sight of them, and ignores all of them while
        // scripted.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                (target, level) -> !scripted
                        && (target instanceof Player || target.is(PREY))
                        && withinReachOfWater(target)));
    }

    /** Whether a target is in the water, next to it, or riding a boat. */
    public boolean withinReachOfWater(LivingEntity target) {
        // A passenger is reachable only from a boat, and only if the config allows snatching from
        // boats.
        if (target.isPassenger())
            // boat passengers only, and only if the config allows it
            return target.getVehicle() instanceof AbstractBoat
                    && RiverMonstersConfig.hyneriaSnatchesFromBoats();
        if (target.isInWater())
            return true;
        return waterNear(target) != null;
    }

    /** The nearest water cell with water beneath it within {@link #EDGE_REACH}
     *  of the target's feet; on ties the higher cell wins. */
    public @Nullable BlockPos waterNear(LivingEntity target) {
        BlockPos at = target.blockPosition();
        // Rounded up so the box covers every cell whose centre can fall inside the 2.5 radius.
        int r = Mth.ceil(EDGE_REACH);
        BlockPos best = null;
        // Starts at 6.26, just above 2.5² = 6.25, so only cells whose column centre lies within
        // EDGE_REACH of the target count; a cell exactly 2.5 away still passes.
        double bestDist = 6.26;
        // The scan covers a 7×3×7 box from two blocks below the feet up to their level, with r =
        // ceil(2.5) = 3.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-r, -2, -r), at.offset(r, 0, r))) {
            if (!level().getFluidState(p).is(FluidTags.WATER)
                    || !level().getFluidState(p.below()).is(FluidTags.WATER))
                continue;
            double dx = p.getX() + 0.5 - target.getX();
            double dz = p.getZ() + 0.5 - target.getZ();
            double d = dx * dx + dz * dz;
            // A strictly closer cell wins; at an equal distance within 1e-6 the higher cell
            // replaces the one kept, so of two stacked candidates the one nearer the surface is
            // returned.
            if (d < bestDist - 1e-6
                    || best != null && Math.abs(d - bestDist) < 1e-6 && p.getY() > best.getY()) {
                bestDist = d;
                best = p.immutable();
            }
        }
        return best;
    }

    // ── synced state ─────────────────────────────────────────────────────────

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STATE, IDLE);
    }

    public byte getState() {
        return entityData.get(DATA_STATE);
    }

    private void setState(byte state) {
        entityData.set(DATA_STATE, state);
    }

    /** Sets the synced behavioural state directly. */
    public void forceState(int state) {
        // The int is cut down to a byte; values other than 0–3 are stored as they are.
        setState((byte) state);
    }

    /** While scripted, the target goal leaves players and prey alone. */
    public void setScripted(boolean scripted) {
        this.scripted = scripted;
    }

    public @Nullable LivingEntity held() {
        return held;
    }

    // ── movement ─────────────────────────────────────────────────────────────

    @Override
    protected void travelInWater(Vec3 input, double baseGravity, boolean isFalling, double oldY) {
        this.moveRelative(0.1f, input);
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.9));
        // An idle hyneria with no path and no target sinks slowly, by 0.005 per tick.
        if (this.getNavigation().isDone() && getTarget() == null && getState() == IDLE) {
            this.setDeltaMovement(this.getDeltaMovement().add(0, -0.005, 0));
        }
    }

    @Override
    public int getMaxHeadXRot() {
        return 180;
    }

    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        return level.isUnobstructed(this);
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public float getWalkTargetValue(BlockPos pos, LevelReader level) {
        if (level.getFluidState(pos).is(FluidTags.WATER)) {
            return 10f + level.getPathfindingCostFromLightLevels(pos);
        }
        return super.getWalkTargetValue(pos, level);
    }

    @Override
    public void baseTick() {
        // Air is read before super.baseTick(), which may change it. The value is then managed
        // here: full at 300 in water, and one less per tick on land.
        int air = this.getAirSupply();
        super.baseTick();
        if (level() instanceof ServerLevel level && this.isAlive()) {
            if (isInWater()) {
                setAirSupply(300);
            } else {
                setAirSupply(air - 1);
                // On land the air runs down to −20, then resets to 0 with SUFFOCATE_DAMAGE. That
                // is one hit every 20 ticks once the supply is spent.
                if (this.getAirSupply() <= -20) {
                    setAirSupply(0);
                    hurtServer(level, damageSources().drown(), SUFFOCATE_DAMAGE);
                }
            }
        }
    }

    @Override
    public void aiStep() {
        if (this.isAlive() && !level().isClientSide()) {
            byte state = getState();
            // Flopping is skipped mid-lunge and during a hold, because those movements are driven
            // by the hunt goal.
            if (!isInWater() && onGround() && state != LUNGING && held == null) {
                // Stranded on land: hop toward the nearest water with a little
                // random sideways spread.
                Vec3 toWater = towardWater();
                this.setDeltaMovement(this.getDeltaMovement().add(
                        0.3 * toWater.x + (this.random.nextFloat() - 0.5f) * 0.15, 0.45,
                        0.3 * toWater.z + (this.random.nextFloat() - 0.5f) * 0.15));
                // The random facing on each hop makes a stranded fish thrash.
                this.setYRot(random.nextFloat() * 360f);
                this.setOnGround(false);
                // The velocity was changed on the server outside normal movement, so it is pushed
                // to clients.
                this.needsSync = true;
                playSound(SoundEvents.GUARDIAN_FLOP, 1f, 0.6f);
            }
            // mid-lunge out of the water the body pitches along its flight path
            if (!isInWater() && state == LUNGING) {
                Vec3 v = this.getDeltaMovement();
                // Negated because Minecraft pitch is positive when looking down; rising flight
                // tilts the nose up.
                setXRot((float) (-Mth.atan2(v.y, v.horizontalDistance()) * Mth.RAD_TO_DEG));
            }
        }
        super.aiStep();
    }

    /** Horizontal unit vector toward the nearest water cell within a few
     *  blocks, or zero if there is none or it is right underneath. */
    private Vec3 towardWater() {
        BlockPos at = blockPosition();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // Searches a 13×4×13 box from two below to one above; the cell closest in 3D wins, with
        // the first found kept on ties.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-6, -2, -6), at.offset(6, 1, 6))) {
            if (level().getFluidState(p).is(FluidTags.WATER)) {
                double d = p.distSqr(at);
                if (d < bestDist) {
                    bestDist = d;
                    best = p.immutable();
                }
            }
        }
        if (best == null)
            return Vec3.ZERO;
        Vec3 d = Vec3.atCenterOf(best).subtract(position());
        Vec3 flat = new Vec3(d.x, 0, d.z);
        // A target under 1 cm away horizontally would give no usable direction.
        if (flat.lengthSqr() < 1e-4)
            return Vec3.ZERO; // standing on the cell: no shove
        return flat.normalize();
    }

    @Override
    public void tick() {
        super.tick();
        // Animation runs only on the client; on the server these fields stay unchanged.
        if (!level().isClientSide())
            return;

        byte state = getState();
        double speed = position().subtract(xo, yo, zo).length();
        // Smoothed toward speed/0.25, where 0.25 blocks per tick or more counts as full swimming.
        swimAmount += ((float) Mth.clamp(speed / 0.25, 0, 1) - swimAmount) * 0.2f;

        chargeAnimO = chargeAnim;
        // Each animation value eases toward 0 or 1 with separate rise and fall caps per tick.
        // Example: a lunge rises 0→0.5→1 in two ticks and falls over five.
        chargeAnim += Mth.clamp((state == CHARGING ? 1f : 0f) - chargeAnim, -0.15f, 0.15f);
        lungeAnimO = lungeAnim;
        lungeAnim += Mth.clamp((state == LUNGING ? 1f : 0f) - lungeAnim, -0.2f, 0.5f);
        holdAnimO = holdAnim;
        holdAnim += Mth.clamp((state == HOLDING ? 1f : 0f) - holdAnim, -0.2f, 0.4f);
        flopAnimO = flopAnim;
        boolean stranded = !isInWater() && state != LUNGING && state != HOLDING;
        flopAnim += Mth.clamp((stranded ? 1f : 0f) - flopAnim, -0.15f, 0.25f);

        wavePhaseO = wavePhase;
        wavePhase += 0.25f + 0.55f * swimAmount + 0.5f * chargeAnim + 0.35f * holdAnim;
        // The phase wraps to keep float precision. The previous value shifts by the same amount so
        // interpolation does not jump.
        if (wavePhase > 4096f) {
            wavePhase -= 4096f;
            wavePhaseO -= 4096f;
        }

        turnO = turn;
        float yawDelta = Mth.wrapDegrees(yBodyRot - yBodyRotO) * Mth.DEG_TO_RAD;
        // The body's yaw change is scaled ×4 and clamped to ±0.6 radians, then eased at 30% per
        // tick.
        turn += (Mth.clamp(yawDelta * 4f, -0.6f, 0.6f) - turn) * 0.3f;
    }

    // ── render getters ───────────────────────────────────────────────────────

    public float getWavePhase(float partialTick) {
        return Mth.lerp(partialTick, wavePhaseO, wavePhase);
    }

    public float getSwimAmount() {
        return swimAmount;
    }

    public float getTurn(float partialTick) {
        return Mth.lerp(partialTick, turnO, turn);
    }

    public float getChargeAnim(float partialTick) {
        return Mth.lerp(partialTick, chargeAnimO, chargeAnim);
    }

    public float getLungeAnim(float partialTick) {
        return Mth.lerp(partialTick, lungeAnimO, lungeAnim);
    }

    public float getHoldAnim(float partialTick) {
        return Mth.lerp(partialTick, holdAnimO, holdAnim);
    }

    public float getFlopAnim(float partialTick) {
        return Mth.lerp(partialTick, flopAnimO, flopAnim);
    }

    // ── the mouth ────────────────────────────────────────────────────────────

    private Vec3 forward() {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    /** Where a seized victim is held: {@link #MOUTH_AHEAD} blocks ahead of the
     *  body along its facing, slightly raised. */
    public Vec3 mouthPoint() {
        // Raised 0.38 above the body's feet, and follows the pitch, so during a lunge the mouth
        // tilts with the body.
        return position().add(0, 0.38f, 0).add(forward().scale(MOUTH_AHEAD));
    }

    // ── the grab ─────────────────────────────────────────────────────────────

    /** Valid prey for the duration of a hold. */
    private boolean holdable(LivingEntity e) {
        return e.isAlive() && e.level() == level()
                && !e.isSpectator()
                && (!(e instanceof Player p) || !p.isCreative());
    }

    /** Line of sight, or else a clear ray from just above the water surface
     *  over the hyneria (up to four blocks up) to the target's eyes. */
    public boolean seesFromSurface(LivingEntity target) {
        if (getSensing().hasLineOfSight(target))
            return true;
        BlockPos.MutableBlockPos p = BlockPos.containing(getX(), getEyeY(), getZ()).mutable();
        // Climbs at most four cells through water, so the ray starts above the surface when it is
        // within four blocks.
        for (int rise = 0; rise < 4 && level().getFluidState(p).is(FluidTags.WATER); rise++)
            p.move(0, 1, 0);
        Vec3 from = new Vec3(getX(), p.getY() + 0.3, getZ());
        Vec3 to = target.getEyePosition();
        // Fluids are ignored, so water between the two points does not block the view.
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    /** Within lunge reach horizontally and at most three blocks apart vertically. */
    public boolean inLungeReach(LivingEntity target) {
        Vec3 d = target.position().subtract(position());
        return d.horizontalDistance() <= LUNGE_REACH && Math.abs(d.y) <= 3.0;
    }

    /** The strike: hurts the target, pulls it off any vehicle and, if it can
     *  still be held, starts the hold and picks where to drag it. */
    public void seize(ServerLevel level, LivingEntity target) {
        float damage = SEIZE_DAMAGE;
        if (level.getDifficulty() == Difficulty.HARD)
            damage += SEIZE_HARD_BONUS;
        playSound(SoundEvents.EVOKER_FANGS_ATTACK, 1.5f, 0.55f);
        target.hurtServer(level, damageSources().source(SEIZE, this), damage);
        doHurtTarget(level, target);
        if (target.isPassenger())
            target.stopRiding(); // snatched off the boat
        // The damage may have killed the target, or it may be in creative or spectator mode. Then
        // there is no hold and the hyneria goes back to idle.
        if (!holdable(target)) {
            setState(IDLE);
            return;
        }

        held = target;
        holdTicks = 0;
        victimDamage = 0;
        // Chosen once from the victim's spot at the moment of the seize; tickHold reuses it and
        // never searches again.
        dragTo = deepWaterAway(level, target.position());
        // seized out of the water: head back toward it
        if (!isInWater()) {
            Vec3 w = towardWater();
            Vec3 v = getDeltaMovement();
            // Slows the body and caps its rise at 0.1, so the lunge arc does not carry a victim
            // further inland.
            setDeltaMovement(w.x * 0.2, Math.min(v.y, 0.1), w.z * 0.2);
        }
        setState(HOLDING);
        // Pinned on the same tick the hold begins, so the victim cannot move for even one tick.
        HOLD.pin(target, mouthPoint());
    }

    private void tickHold(ServerLevel level) {
        LivingEntity victim = held;
        if (victim == null)
            return;
        if (!holdable(victim)) {
            release();
            return;
        }
        // Counted before the checks below, so the victim is let go on exactly the HOLD_TICKS-th
        // tick.
        holdTicks++;

        if (!isInWater()) {
            // still ashore: hop back toward the water, facing it
            Vec3 w = towardWater();
            if (onGround()) {
                setDeltaMovement(w.x * 0.35, 0.3, w.z * 0.35);
                playSound(SoundEvents.GUARDIAN_FLOP, 1f, 0.6f);
            }
            if (w.lengthSqr() > 0) {
                // Turns the hyneria to face the water. The −90 converts an atan2 angle into
                // Minecraft yaw, where 0 faces +Z.
                setYRot((float) (Mth.atan2(w.z, w.x) * Mth.RAD_TO_DEG) - 90);
                yBodyRot = getYRot();
            }
        } else if (dragTo != null && distanceToSqr(dragTo) > 2.0) {
            // drag the victim toward the deep water picked at seize
            if (getNavigation().isDone() || holdTicks % 10 == 0)
                getNavigation().moveTo(dragTo.x, dragTo.y, dragTo.z, 1.0);
        } else {
            getNavigation().stop();
        }
        // Re-pinned every tick at the mouth, so the victim follows the hyneria's movement and
        // turning.
        HOLD.pin(victim, mouthPoint());

        if (holdTicks % 20 == 0) {
            level.sendParticles(ParticleTypes.BUBBLE, victim.getX(),
                    victim.getY() + victim.getBbHeight() * 0.5, victim.getZ(),
                    6, 0.3, 0.3, 0.3, 0.05);
        }
        if (holdTicks >= HOLD_TICKS)
            release();
    }

    public void release() {
        // The hold is server state, so clients never touch it.
        if (level().isClientSide())
            return;
        var victim = held;
        // The field is cleared before unlocking, so anything called during the unlock already sees
        // no victim.
        held = null;
        dragTo = null;
        if (victim != null)
            HOLD.unlock(victim);
        if (getState() != IDLE)
            setState(IDLE);
    }

    public static boolean isHeldByOne(LivingEntity e) {
        return HOLD.isPinned(e);
    }

    /** A bottom water cell (water above, none below) nearby that lies far from
     *  {@code from} while staying fairly close to the hyneria. */
    private @Nullable Vec3 deepWaterAway(ServerLevel level, Vec3 from) {
        BlockPos at = blockPosition();
        Vec3 best = null;
        double bestScore = -Double.MAX_VALUE;
        // Searches a 17×6×17 box around the hyneria; if the water has no bottom layer in it, the
        // result is null and the hold drags nowhere.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-8, -4, -8), at.offset(8, 1, 8))) {
            if (!level.getFluidState(p).is(FluidTags.WATER)
                    || !level.getFluidState(p.above()).is(FluidTags.WATER)
                    || level.getFluidState(p.below()).is(FluidTags.WATER))
                continue; // only the bottom layer of the water
            Vec3 c = Vec3.atBottomCenterOf(p);
            // Favours cells far from the victim's old spot, with nearness to the hyneria counting
            // half as much. Example: a cell 6 from the spot and 2 from the hyneria scores 36 −
            // 0.5·4 = 34.
            double score = c.distanceToSqr(from) - 0.5 * c.distanceToSqr(position());
            if (score > bestScore) {
                bestScore = score;
                best = c;
            }
        }
        return best;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        float before = getHealth();
        boolean hurt = super.hurtServer(level, source, damage);
        // health actually lost, after armor and absorption
        float lost = before - getHealth();
        var victim = held;
        if (hurt && victim != null && lost > 0) {
            Entity attacker = source.getEntity();
            // Hits from the victim add up across the hold, and ESCAPE_DAMAGE of them frees it. Any
            // third party hitting the hyneria frees the victim at once, while damage with no
            // attacker, such as drowning, does not.
            if (attacker == victim) {
                victimDamage += lost;
                if (victimDamage >= ESCAPE_DAMAGE)
                    release(); // the victim fought its way free
            } else if (attacker != null && attacker != this) {
                // anyone else hitting it makes it let go
                release();
            }
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        // The victim is released before death and removal, so it is never left pinned to an entity
        // that is gone.
        release();
        super.die(source);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        release();
        super.remove(reason);
    }

    // ── sound ────────────────────────────────────────────────────────────────

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SALMON_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SALMON_DEATH;
    }

    @Override
    protected SoundEvent getSwimSound() {
        return SoundEvents.DOLPHIN_SWIM;
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.5f;
    }

    // ── the predator's plan ──────────────────────────────────────────────────

    /**
     * Swims toward the target while charging up, lunges once the charge is
     * done and the target is in reach and visible, seizes on contact, and
     * then runs the hold.
     */
    private class HuntGoal extends Goal {
        /** Charge-up counter; starts at {@link #CHARGE_START}. */
        private int attackTime;
        private int lungeTicks;
        /** The horizontal launch speed of the current lunge. */
        private double push;

        HuntGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private boolean valid(@Nullable LivingEntity target) {
            return target != null
                    && holdable(target)
                    && withinReachOfWater(target);
        }

        @Override
        public boolean canUse() {
            // A hunt starts only from the water, but an ongoing hold keeps the goal running
            // wherever the hyneria is.
            return held != null || valid(getTarget()) && isInWater();
        }

        @Override
        public boolean canContinueToUse() {
            // While something is held the goal always continues, and tickHold decides when to let
            // go.
            if (held != null)
                return true;
            byte state = getState();
            if (state == LUNGING)
                return lungeTicks <= LUNGE_TICKS && getTarget() != null;
            // 120 is the attackTime limit: charging that drags on 40 ticks past CHARGE_TICKS
            // without a lunge ends the goal, and stop() then clears the target.
            return valid(getTarget()) && attackTime < 120;
        }

        @Override
        public void start() {
            // CHARGE_START is −10, so attackTime reaches 0 after ten ticks. That is when the
            // splash sound and bow wave begin, and the lunge becomes possible 80 ticks later.
            attackTime = CHARGE_START;
            lungeTicks = 0;
            // A fresh charge sets CHARGING only when nothing is held, so a restart during a hold
            // does not overwrite HOLDING.
            if (held == null)
                setState(CHARGING);
        }

        @Override
        public void stop() {
            // stop() always releases, so no victim stays pinned once the goal ends for any reason.
            release();
            setTarget(null);
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        /** Where to swim: the target itself when it swims, below it when it
         *  rides, otherwise the water next to it — one block further out if
         *  that is still water. */
        private Vec3 approach(LivingEntity target) {
            if (target.isInWater() && !target.isPassenger())
                return target.position();
            // A boat passenger is approached from 1.2 blocks below, under the boat.
            if (target.isPassenger())
                return target.position().add(0, -1.2, 0);
            BlockPos edge = waterNear(target);
            if (edge == null)
                return target.position();
            Vec3 c = Vec3.atBottomCenterOf(edge).add(0, 0.1, 0);
            // The vector points from the target toward the edge cell. Stepping one block further
            // along it goes deeper into the water, which is kept only if that spot is still water.
            Vec3 back = new Vec3(c.x - target.getX(), 0, c.z - target.getZ());
            if (back.lengthSqr() > 1e-4) {
                Vec3 out = c.add(back.normalize());
                if (level().getFluidState(BlockPos.containing(out)).is(FluidTags.WATER))
                    return out;
            }
            return c;
        }

        @Override
        public void tick() {
            if (!(level() instanceof ServerLevel level))
                return;
            if (held != null) {
                tickHold(level);
                return;
            }
            LivingEntity target = getTarget();
            if (target == null)
                return;
            getLookControl().setLookAt(target, 90f, 90f);

            if (getState() == LUNGING) {
                lungeTicks++;
                // The aim point is 40% up the target's height, the same point lunge() aimed at.
                Vec3 to = target.position().add(0, target.getBbHeight() * 0.4, 0).subtract(position());
                double flat = to.horizontalDistance();
                if (flat > 1e-4) {
                    Vec3 v = getDeltaMovement();
                    // The launch speed is kept up only during the first seven lunge ticks and only
                    // while pressed against a wall; otherwise keep is 0 and only a backward slide
                    // along the target line is cancelled.
                    double keep = lungeTicks < 8 && horizontalCollision ? push : 0;
                    double hx = to.x / flat;
                    double hz = to.z / flat;
                    // keep at least the launch speed toward the target
                    double along = v.x * hx + v.z * hz;
                    if (along < keep)
                        v = v.add(hx * (keep - along), 0, hz * (keep - along));
                    // Adds a small homing nudge of 0.04 per tick toward a point 40% up the
                    // target's height.
                    setDeltaMovement(v.add(to.normalize().scale(0.04)));
                    setYRot((float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90f);
                    yBodyRot = getYRot();
                }
                // Contact is either the mouth coming within 1.5 blocks of the target's mid-height
                // or the body box, widened by 0.8 sideways and 0.5 vertically, touching the
                // target's box.
                if (mouthPoint().distanceTo(target.position().add(0, target.getBbHeight() * 0.5, 0)) < 1.5
                        || getBoundingBox().inflate(0.8, 0.5, 0.8).intersects(target.getBoundingBox()))
                    seize(level, target);
                return;
            }

            // Back to idle after a hold or a failed seize: the charge-up starts over.
            if (getState() == IDLE) {
                attackTime = CHARGE_START;
                setState(CHARGING);
            }
            attackTime++;
            Vec3 goal = approach(target);
            if (distanceToSqr(goal) > 1.0) {
                // The path is refreshed every fifth tick because the goal point moves with the
                // target.
                if (getNavigation().isDone() || attackTime % 5 == 0)
                    getNavigation().moveTo(goal.x, goal.y, goal.z, 1.0);
            } else {
                getNavigation().stop();
            }
            // Plays only once per charge, on the tick attackTime crosses zero.
            if (attackTime == 0)
                playSound(SoundEvents.DOLPHIN_SPLASH, 1.5f, 0.5f);
            bowWave(level, target);
            if (attackTime >= CHARGE_TICKS && inLungeReach(target) && seesFromSurface(target))
                lunge(target);
        }

        /** Every other charge tick: splashes at the bow near the surface,
         *  bubbles when deeper down. */
        private void bowWave(ServerLevel level, LivingEntity target) {
            // Negative attackTime is the pre-charge delay, so there are no effects during it.
            if (attackTime >= 0 && attackTime % 2 == 0) {
                BlockPos above = BlockPos.containing(getX(), getY() + HEIGHT + 0.6, getZ());
                // Being near the surface means the cell 0.6 above the top of the body is not
                // water.
                boolean nearSurface = !level.getFluidState(above).is(FluidTags.WATER);
                Vec3 f = Vec3.directionFromRotation(0f, getYRot());
                Vec3 side = new Vec3(-f.z, 0, f.x);
                Vec3 nose = position().add(f.scale(2.0));
                if (nearSurface) {
                    // Splashes are placed just under the top of the block holding the body's top,
                    // which is roughly the water surface.
                    double y = Math.floor(getY() + HEIGHT) + 0.95;
                    for (int k = -1; k <= 1; k += 2) {
                        Vec3 p = nose.add(side.scale(k * 0.5)).subtract(f.scale(0.4));
                        level.sendParticles(ParticleTypes.FISHING, p.x, y, p.z, 2, 0.15, 0.0, 0.15, 0.02);
                        level.sendParticles(ParticleTypes.SPLASH, p.x, y + 0.1, p.z, 3, 0.2, 0.05, 0.2, 0.1);
                    }
                    if (attackTime % 10 == 0)
                        playSound(SoundEvents.BOAT_PADDLE_WATER, 1.2f, 0.6f + random.nextFloat() * 0.2f);
                } else {
                    level.sendParticles(ParticleTypes.BUBBLE, nose.x, getY() + HEIGHT * 0.5f, nose.z, 3, 0.25,
                            0.2, 0.25, 0.05);
                }
            }
        }

        /** Launches toward the target: flat-ish at swimming prey, in an upward
         *  arc at prey on land or in a boat. */
        private void lunge(LivingEntity target) {
            Vec3 to = target.position().add(0, target.getBbHeight() * 0.4, 0).subtract(position());
            double flat = to.horizontalDistance();
            // If the target is straight above or below, the lunge goes along the current facing.
            Vec3 dir = flat > 1e-4 ? new Vec3(to.x / flat, 0, to.z / flat)
                    : Vec3.directionFromRotation(0f, getYRot());
            // The launch speed grows with distance and is clamped to 0.3 to 0.9. Example: 4 blocks
            // gives 0.25 + 0.48 = 0.73, and 1 block gives 0.37.
            push = Mth.clamp(0.25 + flat * 0.12, 0.3, 0.9);
            // Against swimming prey the rise follows the height difference, within ±0.3. Prey on
            // land or riding gets an upward arc of at least 0.4 and at most 0.95. Example: 2
            // blocks up gives 0.35 + 0.44 = 0.79.
            double up = target.isInWater() && !target.isPassenger() ? Mth.clamp(to.y * 0.15, -0.3, 0.3)
                    : Mth.clamp(0.35 + Math.max(0, to.y) * 0.22, 0.4, 0.95);
            setDeltaMovement(dir.x * push, up, dir.z * push);
            setState(LUNGING);
            getNavigation().stop();
            playSound(SoundEvents.GENERIC_SPLASH, 1.5f, 0.7f);
            if (level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.SPLASH, getX(), getY() + HEIGHT, getZ(), 30,
                        0.8, 0.2, 0.8, 0.2);
            }
            // lungeTicks is reset here because tick() counts it up from the next tick, and
            // canContinueToUse ends the goal once it passes LUNGE_TICKS.
            lungeTicks = 0;
        }
    }
}
