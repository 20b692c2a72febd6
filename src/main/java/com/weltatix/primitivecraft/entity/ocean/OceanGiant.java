package com.weltatix.primitivecraft.entity.ocean;

import com.weltatix.primitivecraft.config.OceanGiantsConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jspecify.annotations.Nullable;

/**
 * Shared base for the multi-part ocean giants: a hand-steered swimmer with a phase
 * machine (cruise, hunt, bite, feed, plus each creature's own phases), a boss bar and
 * natural spawn rules.
 */
public abstract class OceanGiant extends WaterAnimal {

    // --- timings -------------------------------------------------------------------

    /** Ticks from the start of a bite until the jaws snap. */
    public static final int BITE_TELL = 10;
    /** Ticks after the snap before the bite phase ends. */
    public static final int BITE_RECOVER = 10;
    /** Ticks spent feeding at a kill. */
    public static final int FEED_TICKS = 160;
    /** Ticks of feeling full. */
    public static final int SATED_TICKS = 2400;

    // --- swimming ------------------------------------------------------------------

    /** Acceleration as a fraction of movement-speed, per tick, along the heading. */
    public static final float WATER_THRUST = 0.02f;
    /** Per-tick velocity multiplier while swimming. */
    public static final double WATER_DRAG = 0.9;
    /** Radius searched for a rival. */
    public static final double RIVAL_RANGE = 32.0;
    public static final double BOSS_BAR_RANGE = 48.0;
    /** Box radius around a natural spawn that must hold no other living giant. */
    public static final double SPAWN_SPACING = 128.0;

    /** Entity event broadcast when the jaws snap. */
    public static final byte EVENT_SNAP = 4;

    // --- synced state --------------------------------------------------------------

    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.defineId(OceanGiant.class, EntityDataSerializers.INT);

    // --- state ---------------------------------------------------------------------

    /** Body segments; their ids follow directly after the giant's own. */
    protected final OceanGiantPart[] parts;

    private final ServerBossEvent bossEvent;

    private OceanGiantPhase phase = OceanGiantPhase.CRUISE;
    protected int phaseTicks;
    /** Ticks since the last synced phase change, counted on the client. */
    private int clientPhaseTicks;
    /** Set by scripts; stops automatic retargeting and the cruise reaction to a target. */
    protected boolean scripted;

    protected int satedTicks;
    protected int biteCooldown;
    protected int boatCooldown;
    protected int giveUpTicks;
    /** Ticks since players were last rescanned for the boss bar. */
    private int bossBarScan;
    /** Where the last kill was, circled while feeding. */
    protected @Nullable Vec3 feedSpot;

    protected @Nullable Vec3 wanderTarget;
    protected int wanderTicks;

    /** Entity ids set aside by subclasses; cleared every 600 ticks. */
    protected final Set<Integer> ignored = new HashSet<>();
    protected int ignoreClear;

    // --- movement, cleared each server tick and written by whichever phase ran ------

    protected boolean wantActive;
    protected double wantX, wantY, wantZ;
    /** Multiplier on {@code MOVEMENT_SPEED} for the current steer. */
    protected double wantMod;
    /** Degrees of heading it can turn per tick. */
    protected float turnRate;
    /** Steepest it will let its nose slope up or down, in degrees. */
    protected float pitchLimit;
    /** Whether the steer target may rise above the usual depth below the surface. */
    protected boolean allowSurface;
    /** Velocity held while still in the water after a launch; once out it flies ballistically. */
    protected @Nullable Vec3 launch;
    protected boolean leftWater;

    /** Client-side tail animation state, computed in {@link #clientTick}. */
    public float swimPhase;
    public float swimPhaseO;
    public float swimAmp = 0.5F;
    public float swimAmpO = 0.5F;

    /** Client-side body bend, lagging the turn; computed in {@link #clientTick}. */
    public float bend, bendO;

    protected OceanGiant(EntityType<? extends OceanGiant> type, Level level, BossEvent.BossBarColor barColor) {
        super(type, level);
        this.parts = createParts();
        this.bossEvent = new ServerBossEvent(Mth.createInsecureUUID(random), getDisplayName(), barColor,
                BossEvent.BossBarOverlay.PROGRESS);
        this.bossEvent.setVisible(false);
        this.moveControl = new Steering(this);
        this.lookControl = new StillLook(this);
        this.turnRate = cruiseTurn();
        this.pitchLimit = 40f;
        // Reserve consecutive ids: one for the giant, then one per part.
        int ids = ENTITY_COUNTER.getAndAdd(parts.length + 1) + 1;
        setId(ids);
    }

    /** One per segment. */
    protected abstract OceanGiantPart[] createParts();

    /** Height of the body axis above the entity position. */
    public abstract double axis();

    public abstract double pivotForward();

    public abstract double jawForward();

    /** Jaw-to-target distance at which a bite connects. */
    public abstract double biteReach();

    /** Shallowest water a target can be reached in. */
    public abstract int minDepth();

    /** Speed multipliers for the shared states. */
    public abstract double cruiseMod();

    public abstract double huntMod();

    public abstract double ramMod();

    /** Degrees of heading it can turn per tick while cruising and while hunting. */
    public abstract float cruiseTurn();

    public abstract float huntTurn();

    /** Applies the giant's hit to a target. */
    public abstract boolean rungHit(ServerLevel level, LivingEntity target);

    /** What to chase, or null. */
    protected abstract @Nullable LivingEntity pickTarget(ServerLevel level);

    /** Called when the target rides a boat and the boat cooldown has run out. */
    protected abstract void onBoatTarget(ServerLevel level, AbstractBoat boat);

    /** Ticks the phases beyond the shared ones. */
    protected abstract void tickSpecial(ServerLevel level);

    protected abstract boolean spawnsEnabled();

    /** Called on the client when the synced phase changes. */
    protected void onClientPhase(OceanGiantPhase phase) {}

    // --- parts ----------------------------------------------------------------------

    @Override
    public void setId(int id) {
        super.setId(id);
        // super's constructor calls setId before the parts array is assigned, so parts is still
        // null on that first call and the loop must be skipped.
        if (parts == null) return;
        // Parts take the ids right after the giant's own.
        for (int i = 0; i < parts.length; i++) {
            // With id 100 and three parts, the parts get 101, 102 and 103; clients find a part
            // from the giant's id by this same offset, so both sides must keep the parts in the
            // same order.
            parts[i].setId(id + i + 1);
        }
    }

    // --- synced state ---------------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PHASE, OceanGiantPhase.CRUISE.ordinal());
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Only the client copies the phase from synced data, because the server already set the
        // field in setPhase before writing the value.
        if (DATA_PHASE.equals(key) && level().isClientSide()) {
            // The synced value is the enum ordinal, so reordering OceanGiantPhase changes what a
            // stored or sent number means.
            this.phase = OceanGiantPhase.byId(entityData.get(DATA_PHASE));
            // The client restarts its own tick count here because phaseTicks is never synced.
            this.clientPhaseTicks = 0;
            onClientPhase(phase);
        }
    }

    public OceanGiantPhase getPhase() {
        return phase;
    }

    /** Ticks in the current phase, from whichever side is asking. */
    public int getPhaseTicks() {
        return level().isClientSide() ? clientPhaseTicks : phaseTicks;
    }

    public OceanGiantPart[] parts() {
        return parts;
    }

    public net.minecraft.server.level.ServerBossEvent bossEvent() {
        return bossEvent;
    }

    /** True while fed. */
    public boolean isSated() {
        return satedTicks > 0;
    }

    public void setScripted(boolean scripted) {
        this.scripted = scripted;
    }

    /** Switches phase by its enum name, for scripts. */
    public void startPhase(String name) {
        // valueOf throws IllegalArgumentException for a name that is not an exact, case-sensitive
        // constant name.
        setPhase(OceanGiantPhase.valueOf(name));
    }

    /**
     * Setting the same phase again still resets phaseTicks, restarting timed phases such as BITE
     * and FEED.
     */
    protected void setPhase(OceanGiantPhase next) {
        this.phase = next;
        this.phaseTicks = 0;
        this.entityData.set(DATA_PHASE, next.ordinal());
    }

    // --- the body is its parts -------------------------------------------------------

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return parts;
    }

    @Override
    public boolean isPickable() {
        // The giant's own box is not hit by player attacks or picking; interaction goes through
        // the parts.
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void push(double x, double y, double z) {}

    @Override
    protected void doPush(Entity entity) {}

    // --- never leashed or ridden -----------------------------------------------------

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        return false;
    }

    @Override
    public int getMaxHeadYRot() {
        return 10;
    }

    @Override
    public int getMaxHeadXRot() {
        return 10;
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        bossEvent.setName(getDisplayName());
    }

    /** Body and head always follow the yaw. */
    @Override
    protected void tickHeadTurn(float targetYRot) {
        // Head and body are pinned to the yaw each tick, which together with StillLook keeps all
        // three angles equal.
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
    }

    @Override
    protected void tickDeath() {
        // Unlike the usual death handling, the body keeps drifting, slowed by 0.8 a tick and
        // lifted 0.004 a tick, so it sinks to a stop and slowly rises.
        deathTime++;
        setDeltaMovement(getDeltaMovement().multiply(0.8, 0.8, 0.8).add(0, 0.004, 0));
        // The isRemoved check keeps the poof event and removal from running twice if tickDeath is
        // reached again after removal.
        if (deathTime >= 40 && !level().isClientSide() && !isRemoved()) {
            // Death poof on the clients, then gone.
            level().broadcastEntityEvent(this, (byte) 60);
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        // Every removal reason clears the boss bar, so a despawned or unloaded giant leaves no bar
        // on any screen.
        bossEvent.removeAllPlayers();
    }

    // --- saving ----------------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the sated timer and the scripted flag persist; phase, target and cooldowns start
        // fresh after a reload.
        output.putInt("Sated", satedTicks);
        output.putBoolean("Scripted", scripted);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        satedTicks = input.getIntOr("Sated", 0);
        scripted = input.getBooleanOr("Scripted", false);
    }

    // =================================================================================
    // The body axis, pivoting at pivotForward.
    // =================================================================================

    /** Unit forward in world space from yaw and pitch. */
    public Vec3 heading() {
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        float pitch = getXRot() * Mth.DEG_TO_RAD;
        // Minecraft's yaw convention: yaw 0 faces +Z and positive pitch points the nose down,
        // hence the negated sine terms.
        return new Vec3(-Mth.sin(yaw) * Mth.cos(pitch), -Mth.sin(pitch), Mth.cos(yaw) * Mth.cos(pitch));
    }

    /** A point on the body axis, {@code forward} blocks ahead, tilted with the pitch about
     *  the pivot at {@link #pivotForward()}. */
    public Vec3 alongAxis(double forward) {
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        double pf = pivotForward();
        // The pivot sits pf blocks ahead along the flat yaw at axis() height, so pitching turns
        // the body about that point and not about the entity position.
        Vec3 pivot = new Vec3(getX() - Mth.sin(yaw) * pf, getY() + axis(), getZ() + Mth.cos(yaw) * pf);
        // Stepping forward minus pf along the pitched heading: with pf 4, a point at forward 10
        // lies 6 blocks ahead of the pivot along the nose.
        return pivot.add(heading().scale(forward - pf));
    }

    /** Where the jaws are, in the world. */
    public Vec3 jawPoint() {
        return alongAxis(jawForward()).add(0, -0.4, 0);
    }

    /** Moves every segment to its spot on the axis. Sets old positions too, so a segment
     *  does not lerp in from where it was last frame. */
    protected void placeParts() {
        for (OceanGiantPart part : parts) {
            Vec3 c = alongAxis(part.forward);
            // The previous position is copied into both the old and the lerp-old fields before
            // moving, so interpolation runs from the last tick's spot.
            part.xo = part.getX();
            part.yo = part.getY();
            part.zo = part.getZ();
            part.xOld = part.xo;
            part.yOld = part.yo;
            part.zOld = part.zo;
            // The axis point marks the part's vertical centre, so half its height is taken off to
            // get its feet.
            part.setPos(c.x, c.y - part.getBbHeight() / 2.0, c.z);
        }
    }

    // =================================================================================
    // Distance from the jaws, not from the body centre. Against another giant, the
    // nearest of its parts counts.
    // =================================================================================

    public double jawDistance(Entity target) {
        Vec3 jaw = jawPoint();
        if (target instanceof OceanGiant other) {
            // If the other giant has no parts this stays at Double.MAX_VALUE, so it can never be
            // bitten.
            double best = Double.MAX_VALUE;
            for (OceanGiantPart p : other.parts) {
                best = Math.min(best, distanceToBox(jaw, p.getBoundingBox()));
            }
            return best;
        }
        return distanceToBox(jaw, target.getBoundingBox());
    }

    public static double distanceToBox(Vec3 p, AABB box) {
        // Per axis the gap is zero inside the box's extent, so a point inside the box gives
        // distance 0.
        double dx = Math.max(0, Math.max(box.minX - p.x, p.x - box.maxX));
        double dy = Math.max(0, Math.max(box.minY - p.y, p.y - box.maxY));
        double dz = Math.max(0, Math.max(box.minZ - p.z, p.z - box.maxZ));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Whether the body or any of its parts overlaps this box. */
    public boolean touches(AABB box) {
        if (getBoundingBox().intersects(box)) return true;
        for (OceanGiantPart p : parts) {
            if (p.getBoundingBox().intersects(box)) return true;
        }
        return false;
    }

    // =================================================================================
    // Water. Depth is measured, not assumed.
    // =================================================================================

    /** The first Y above {@code from} that is not water, searching at most 64 up. Returns
     *  {@code from}'s own Y when it is not water. */
    public static int surfaceY(LevelAccessor level, BlockPos from) {
        BlockPos.MutableBlockPos p = from.mutable();
        int y = from.getY();
        int top = Math.min(level.getMaxY(), y + 64);
        // A non-water start returns its own Y, so callers get no surface above a dry block.
        if (!level.getFluidState(p).is(FluidTags.WATER)) return y;
        // The surface is the first block up that is not water.
        while (y < top) {
            p.setY(y + 1);
            if (!level.getFluidState(p).is(FluidTags.WATER)) break;
            y++;
        }
        // Running into the 64 cap or the world top returns one above the last checked block even
        // if it is still water.
        return y + 1;
    }

    /** Water depth from the surface down to the bed, searching at most 64 down. Zero when
     *  neither {@code at} nor the block below it is water. */
    public static int waterDepth(LevelAccessor level, BlockPos at) {
        // Checking one block down lets a position at the surface, often just above the top water
        // block, still measure the water beneath.
        if (!level.getFluidState(at).is(FluidTags.WATER)
                && !level.getFluidState(at.below()).is(FluidTags.WATER)) return 0;
        BlockPos start = level.getFluidState(at).is(FluidTags.WATER) ? at : at.below();
        int surface = surfaceY(level, start);
        BlockPos.MutableBlockPos p = start.mutable();
        int y = start.getY();
        int bottom = Math.max(level.getMinY(), y - 64);
        while (y > bottom) {
            p.setY(y - 1);
            if (!level.getFluidState(p).is(FluidTags.WATER)) break;
            y--;
        }
        // Counts the column from the bed block up to the first air: water at Y 50 to 62 gives a
        // surface of 63 and a depth of 13.
        return surface - y;
    }

    public int surfaceHere() {
        // Half a block up keeps a position sitting exactly on a block boundary from sampling the
        // block beneath.
        return surfaceY(level(), BlockPos.containing(getX(), getY() + 0.5, getZ()));
    }

    /** Whether an entity, or the boat it rides, is in water at least {@link #minDepth()} deep. */
    public boolean inReachableWater(Entity e) {
        Entity body = e.getVehicle() instanceof AbstractBoat boat ? boat : e;
        // A boat counts as in water even when its isInWater is false, since a floating boat often
        // reports it is not.
        if (!body.isInWater() && !(body instanceof AbstractBoat)) return false;
        // Sampling 0.2 below the body lands inside the water under a boat on the surface.
        return waterDepth(level(), BlockPos.containing(body.getX(), body.getY() - 0.2, body.getZ())) >= minDepth();
    }

    @Override
    public void tick() {
        super.tick();
        this.yBodyRot = getYRot();
        // yBodyRotO is taken from the previous yaw so client interpolation of the body matches the
        // head.
        this.yBodyRotO = yRotO;
        if (level().isClientSide()) {
            clientPhaseTicks++;
            clientTick();
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Parts are placed after movement, so they match the position this tick ended at.
        placeParts();
    }

    // =================================================================================
    // The state machine, server side only. Each creature adds its own phases through
    // tickSpecial().
    // =================================================================================

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);

        // Cleared each tick; the running phase sets them again.
        wantActive = false;
        allowSurface = false;
        turnRate = cruiseTurn();
        pitchLimit = 40f;

        phaseTicks++;
        if (satedTicks > 0) satedTicks--;
        if (biteCooldown > 0) biteCooldown--;
        if (boatCooldown > 0) boatCooldown--;
        // With the counter going past 600, ignored ids are cleared every 601 ticks.
        if (++ignoreClear > 600) {
            ignoreClear = 0;
            ignored.clear();
        }

        // Retargeting is tried every 10 ticks; pickTarget returning null drops the current target.
        if (!scripted && phaseTicks % 10 == 0 && canRetarget()) {
            LivingEntity t = pickTarget(level);
            if (t != getTarget()) setTarget(t);
        }

        LivingEntity target = getTarget();
        // A target picked this tick is checked too, so an out-of-range pick is dropped at once.
        if (target != null && !keepTarget(target)) {
            setTarget(null);
        }

        // Phases other than the four shared ones are all passed to tickSpecial.
        switch (phase) {
            case CRUISE -> tickCruise(level);
            case HUNT -> tickHunt(level);
            case BITE -> tickBite(level);
            case FEED -> tickFeed(level);
            default -> tickSpecial(level);
        }

        // Terrain avoidance runs after the phase so it adjusts the steer that phase just wrote.
        avoidTerrain(level);
        updateBossBar(level);
    }

    /** Phases in which a new target may be picked. */
    protected boolean canRetarget() {
        return phase == OceanGiantPhase.CRUISE || phase == OceanGiantPhase.HUNT
                || phase == OceanGiantPhase.FEED;
    }

    /** Whether to keep chasing this one: not creative or spectator players, no players on
     *  peaceful, and nothing beyond one and a half follow ranges (at least 48). */
    protected boolean keepTarget(LivingEntity target) {
        if (!target.isAlive() || target.level() != level()) return false;
        if (target instanceof Player p && (p.isCreative() || p.isSpectator()
                || level().getDifficulty() == Difficulty.PEACEFUL)) return false;
        // A follow range of 40 gives 60 blocks; anything under 32 still keeps targets up to 48.
        double range = Math.max(48.0, getAttributeValue(Attributes.FOLLOW_RANGE) * 1.5);
        return distanceToSqr(target) < range * range;
    }

    /** Wanders; a target not in a boat starts a hunt, a boat target goes to onBoatTarget. */
    protected void tickCruise(ServerLevel level) {
        LivingEntity t = getTarget();
        if (t != null && !scripted) {
            if (t.getVehicle() instanceof AbstractBoat boat) {
                if (boatCooldown <= 0) onBoatTarget(level, boat);
            } else {
                setPhase(OceanGiantPhase.HUNT);
                return;
            }
        }
        wander(level);
    }

    protected void wander(ServerLevel level) {
        // A new point is picked when none exists, when 200 to 399 ticks have run out, or when
        // within 4 blocks of it.
        if (wanderTarget == null || --wanderTicks <= 0 || position().distanceToSqr(wanderTarget) < 16) {
            int surface = surfaceHere();
            // The ring of candidates runs from 10 to 24 blocks away in a random direction.
            double ang = random.nextDouble() * (float) (Math.PI * 2);
            double r = 10 + random.nextDouble() * 14;
            double x = getX() + Math.cos(ang) * r;
            double z = getZ() + Math.sin(ang) * r;
            int depth = waterDepth(level, BlockPos.containing(x, surface - 2, z));
            // Pick a height between just above the bed and a body-height below the surface;
            // keep the current height when that band is empty.
            double lo = surface - Math.max(minDepth(), depth) + 2;
            double hi = surface - getBbHeight() - 3;
            // In water shallower than the body plus clearance the band is empty and the current
            // height is kept.
            double y = hi > lo ? lo + random.nextDouble() * (hi - lo) : getY();
            wanderTarget = new Vec3(x, y, z);
            wanderTicks = 200 + random.nextInt(200);
        }
        steer(wanderTarget.x, wanderTarget.y, wanderTarget.z, cruiseMod());
    }

    // --- hunt ------------------------------------------------------------------------

    protected void tickHunt(ServerLevel level) {
        LivingEntity t = getTarget();
        if (t == null) {
            setPhase(OceanGiantPhase.CRUISE);
            return;
        }

        // A boat rider is dealt with through the boat: acted on when off cooldown,
        // circled from below otherwise.
        if (t.getVehicle() instanceof AbstractBoat boat) {
            if (boatCooldown <= 0) onBoatTarget(level, boat);
            else circle(boat.position(), 10, cruiseMod() * 1.5, -5);
            return;
        }

        if (!inReachableWater(t)) {
            // Out of reach: circle below for up to 100 ticks, then give up.
            if (++giveUpTicks > 100) {
                giveUpTicks = 0;
                setTarget(null);
                setPhase(OceanGiantPhase.CRUISE);
                return;
            }
            // Circling below by body height plus 2 keeps it under the target while waiting.
            circle(t.position(), 12, cruiseMod(), -getBbHeight() - 2);
            return;
        }
        giveUpTicks = 0;

        turnRate = huntTurn();
        pitchLimit = 55f;

        // The aim puts the target's centre at the body axis height, plus 0.4 to offset jawPoint's
        // lower jaw.
        Vec3 aim = t.position().add(0, t.getBbHeight() * 0.5 - axis() + 0.4, 0);
        // Lead by where the jaws are, so the mouth rather than the body centre meets the target.
        Vec3 offset = jawPoint().subtract(position());
        // Taking 35 percent of the horizontal jaw offset steers the position short of the target,
        // so the jaws rather than the centre arrive there.
        steer(aim.x - offset.x * 0.35, aim.y, aim.z - offset.z * 0.35, huntMod());

        chooseAttack(level, t);
    }

    /** Starts a bite when the cooldown is over and the jaws are close enough. */
    protected void chooseAttack(ServerLevel level, LivingEntity t) {
        if (biteCooldown > 0) return;
        // Starting the bite 1.5 beyond reach gives the BITE_TELL closing ticks room to bring the
        // jaws in.
        if (jawDistance(t) < biteReach() + 1.5) {
            setPhase(OceanGiantPhase.BITE);
        }
    }

    // --- bite ------------------------------------------------------------------------

    /**
     * Closes in for {@link #BITE_TELL} ticks, then snaps and hits through {@link #rungHit}
     * if the jaws are within reach, then recovers for {@link #BITE_RECOVER} ticks.
     */
    protected void tickBite(ServerLevel level) {
        LivingEntity t = getTarget();

        // Ticks 1 to BITE_TELL close in at 80 percent of hunt speed; after that the steer is left
        // cleared and it coasts.
        if (phaseTicks <= BITE_TELL && t != null) {
            turnRate = huntTurn();
            pitchLimit = 55f;
            Vec3 aim = t.position().add(0, t.getBbHeight() * 0.5 - axis() + 0.4, 0);
            steer(aim.x, aim.y, aim.z, huntMod() * 0.8);
        }

        // Only on the exact tick BITE_TELL is the hit tried, and it uses the strict reach with no
        // 1.5 slack.
        if (phaseTicks == BITE_TELL) {
            level.broadcastEntityEvent(this, EVENT_SNAP);
            snapSound();
            if (t != null && t.isAlive() && jawDistance(t) <= biteReach()) {
                rungHit(level, t);
            }
        }

        if (phaseTicks >= BITE_TELL + BITE_RECOVER) {
            // Leaving the phase sets biteCooldown to 0, so a new bite can start as soon as hunting
            // resumes.
            biteCooldown = 0;
            // The whole bite lasts BITE_TELL plus BITE_RECOVER, which is 20 ticks.
            setPhase(getTarget() != null ? OceanGiantPhase.HUNT : OceanGiantPhase.CRUISE);
        }
    }

    /** The snap sound; overridden per creature. */
    protected void snapSound() {
        playSound(SoundEvents.EVOKER_FANGS_ATTACK, 2.5f, 0.5f);
    }

    /** Melee against a living target goes through {@link #rungHit}. */
    @Override
    public boolean doHurtTarget(ServerLevel level, net.minecraft.world.entity.Entity target) {
        // Living targets hit by vanilla melee paths also go through rungHit; mobAttack reaches the
        // plain mob hit.
        return target instanceof LivingEntity living ? rungHit(level, living) : super.doHurtTarget(level, target);
    }

    /** Plain mob melee, bypassing this class's {@link #doHurtTarget} override. */
    protected boolean mobAttack(ServerLevel level, Entity target) {
        return super.doHurtTarget(level, target);
    }

    /** After killing anything but a player, drop the target and feed at the spot. */
    @Override
    public boolean killedEntity(ServerLevel level, LivingEntity entity, DamageSource source) {
        boolean result = super.killedEntity(level, entity, source);
        // A killed player leaves the phase and target untouched; any other kill starts feeding at
        // the victim's last position.
        if (!(entity instanceof Player)) {
            feedSpot = entity.position();
            setTarget(null);
            setPhase(OceanGiantPhase.FEED);
        }
        return result;
    }

    // --- feed ------------------------------------------------------------------------

    /** Circles the feed spot for {@link #FEED_TICKS}, eating noisily, then is sated. */
    protected void tickFeed(ServerLevel level) {
        // Without a stored spot it circles its own position, which moves as it swims.
        Vec3 spot = feedSpot != null ? feedSpot : position();
        circle(spot, 5, cruiseMod() * 0.8, -axis());

        // Sounds and bubbles play every 12 ticks, about 13 times in one 160-tick feed.
        if (phaseTicks % 12 == 0) {
            playSound(SoundEvents.GENERIC_EAT.value(), 2.0f, 0.4f);
            Vec3 jaw = jawPoint();
            level.sendParticles(ParticleTypes.BUBBLE, jaw.x, jaw.y, jaw.z, 12, 0.8, 0.6, 0.8, 0.05);
        }

        if (phaseTicks >= FEED_TICKS) {
            satedTicks = SATED_TICKS;
            feedSpot = null;
            setPhase(OceanGiantPhase.CRUISE);
        }
    }

    // =================================================================================
    // Steering
    // =================================================================================

    /** Ask to swim toward a point. Applied by {@link #travel}. */
    public void steer(double x, double y, double z, double mod) {
        wantActive = true;
        wantX = x;
        wantY = y;
        wantZ = z;
        wantMod = mod;
    }

    /** Steers to a point a little further round a circle about {@code centre}. */
    protected void circle(Vec3 centre, double radius, double mod, double dy) {
        Vec3 off = position().subtract(centre);
        // 0.35 radians, about 20 degrees, ahead of its current angle keeps the steer point moving
        // round the circle.
        double ang = Math.atan2(off.z, off.x) + 0.35;
        steer(centre.x + Math.cos(ang) * radius, centre.y + dy, centre.z + Math.sin(ang) * radius, mod);
    }

    // =================================================================================
    // Terrain
    // =================================================================================

    /**
     * Keeps the steer target below the surface, and lifts and sidesteps it when blocks
     * lie ahead of the nose or under the body.
     */
    protected void avoidTerrain(ServerLevel level) {
        // A launch follows its own path, so terrain checks would only change a steer it ignores.
        if (!wantActive || launch != null) return;

        int surface = surfaceHere();
        // 0.6 below a body-height under the surface keeps its top under water unless a phase
        // allowed surfacing.
        if (!allowSurface) wantY = Math.min(wantY, surface - getBbHeight() - 0.6);

        Vec3 h = heading();
        Vec3 flat = new Vec3(h.x, 0, h.z).normalize();
        Vec3 nose = alongAxis(jawForward());

        // Probes 2, 5 and 8 blocks ahead of the nose; the nearest blocked one decides and ends the
        // loop.
        for (double d : new double[] {2, 5, 8}) {
            BlockPos ahead = BlockPos.containing(nose.x + flat.x * d, nose.y - 0.5, nose.z + flat.z * d);
            // Also check below the body's height at the same spot.
            BlockPos below = BlockPos.containing(nose.x + flat.x * d, getY() - 1.0, nose.z + flat.z * d);
            if (!level.getBlockState(ahead).blocksMotion() && !level.getBlockState(below).blocksMotion()) continue;
            // The raise only lifts the steer target, never lowers one already higher.
            wantY = Math.max(wantY, getY() + 5);
            // Sidestep to a side fixed by the entity id.
            double side = (getId() & 1) == 0 ? 1 : -1;
            wantX += -flat.z * side * 10;
            wantZ += flat.x * side * 10;
            // Clearing the wander point makes cruising pick a new one after the sidestep.
            wanderTarget = null;
            break;
        }
        // Rise off a floor right under the body.
        BlockPos floor = BlockPos.containing(getX(), getY() - 1.5, getZ());
        // This floor check runs even when a probe ahead already lifted the target.
        if (level.getBlockState(floor).blocksMotion()) wantY = Math.max(wantY, getY() + 3);
    }

    // =================================================================================
    // Movement
    // =================================================================================

    @Override
    public void travel(Vec3 input) {
        if (level().isClientSide()) {
            // The client only runs the default travel; the server's steering decides the real
            // movement.
            super.travel(input);
            return;
        }

        // A launched giant follows its own arc instead of the steering below.
        if (launch != null) {
            travelLaunched();
            return;
        }

        if (!isInWater()) {
            // Out of the water: fall normally, the nose following the motion.
            super.travel(Vec3.ZERO);
            Vec3 v = getDeltaMovement();
            // Below 0.1 blocks per tick the pitch is left alone, since the direction of so slow a
            // motion is noise.
            if (v.lengthSqr() > 0.01) setXRot((float) (Mth.atan2(-v.y, v.horizontalDistance()) * Mth.RAD_TO_DEG));
            return;
        }

        Vec3 v = getDeltaMovement();

        if (!wantActive || !isAlive() || locked()) {
            // Not told to go anywhere: level out and let the drag take the speed.
            setXRot(rotlerp(getXRot(), 0, 2.0f));
        } else {
            double dx = wantX - getX();
            double dy = wantY - getY();
            double dz = wantZ - getZ();
            double horiz = Math.sqrt(dx * dx + dz * dz);

            // Turn toward the target first and let the thrust follow the nose.
            float wantYaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90f;
            float diff = Mth.wrapDegrees(wantYaw - getYRot());
            // Only turn when not almost on top of the target, where the bearing is noise.
            if (horiz > 0.3) setYRot(getYRot() + Mth.clamp(diff, -turnRate, turnRate));
            float wantPitch = Mth.clamp(
                    (float) (-Mth.atan2(dy, Math.max(horiz, 0.5)) * Mth.RAD_TO_DEG),
                    -pitchLimit, pitchLimit);
            // Pitch turns by 2.5 degrees plus 40 percent of the turn rate per tick.
            setXRot(rotlerp(getXRot(), wantPitch, 2.5f + turnRate * 0.4f));

            // Thrust along the nose, scaled by how well-aimed it is.
            double speed = getAttributeValue(Attributes.MOVEMENT_SPEED) * wantMod * WATER_THRUST;
            // Thrust falls off with the heading error: 60 degrees off gives half, and 84 or more
            // gives the 0.3 floor.
            speed *= Mth.clamp(1.0 - Math.abs(diff) / 120.0, 0.3, 1.0);
            // Ease off when close to the target.
            double dist = Math.sqrt(horiz * horiz + dy * dy);
            // Inside 1.5 blocks thrust shrinks in proportion, so 0.75 away gives half.
            if (dist < 1.5) speed *= dist / 1.5;
            Vec3 push = heading().scale(speed);
            v = v.add(push);
        }

        setDeltaMovement(v);
        move(MoverType.SELF, getDeltaMovement());
        // Drag is applied after the move, so the velocity kept for next tick is 0.9 of what was
        // used.
        setDeltaMovement(getDeltaMovement().scale(WATER_DRAG));
        this.yBodyRot = getYRot();
    }

    private void travelLaunched() {
        Vec3 l = launch;
        // leftWater stays set, so falling back into the water does not resume the held launch
        // velocity.
        if (isInWater() && !leftWater) {
            // Hold the launch velocity until it leaves the water.
            setDeltaMovement(l);
        } else {
            leftWater = true;
            Vec3 v = getDeltaMovement();
            // Airborne: drag and gravity.
            setDeltaMovement(v.x * 0.98, v.y - 0.08, v.z * 0.98);
        }
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        if (v.lengthSqr() > 0.01) {
            setXRot((float) (Mth.atan2(-v.y, v.horizontalDistance()) * Mth.RAD_TO_DEG));
            setYRot((float) (Mth.atan2(v.z, v.x) * Mth.RAD_TO_DEG) - 90f);
        }
    }

    protected float rotlerp(float from, float to, float max) {
        float d = Mth.wrapDegrees(to - from);
        // The shortest wrapped turn is clamped to max, so 350 to 10 moves by +20, not -340.
        return from + Mth.clamp(d, -max, max);
    }

    /** Whether steering is suspended; overridden by subclasses. */
    public boolean locked() {
        return false;
    }

    // =================================================================================
    // Boats
    // =================================================================================

    /** Living boats within 10 blocks whose box, grown by {@code inflate}, touches the giant. */
    protected java.util.List<AbstractBoat> boatsTouching(ServerLevel level, double inflate) {
        java.util.List<AbstractBoat> out = new java.util.ArrayList<>();
        // Only boats within 10 blocks of the giant's own box are checked against the box and all
        // parts.
        for (AbstractBoat b : level.getEntitiesOfClass(AbstractBoat.class,
                getBoundingBox().inflate(10), Entity::isAlive)) {
            if (touches(b.getBoundingBox().inflate(inflate))) out.add(b);
        }
        return out;
    }

    /**
     * Throws the boat and its riders away from the giant, and breaks the boat when mob
     * griefing allows it.
     */
    public void capsize(ServerLevel level, AbstractBoat boat) {
        Vec3 away = new Vec3(boat.getX() - getX(), 0, boat.getZ() - getZ());
        // A boat almost exactly over the giant is thrown along the flattened heading instead of a
        // zero vector.
        away = away.lengthSqr() < 1e-4 ? heading().multiply(1, 0, 1) : away.normalize();

        // Riders are copied before ejecting, since ejecting empties the boat's passenger list.
        java.util.List<Entity> riders = java.util.List.copyOf(boat.getPassengers());
        boat.ejectPassengers();
        boat.setDeltaMovement(away.x * 0.5, 0.95, away.z * 0.5);
        // hurtMarked makes the new velocity be sent to clients, including a player's own client.
        boat.hurtMarked = true;
        for (Entity r : riders) {
            r.setDeltaMovement(away.x * 0.7 + (random.nextDouble() - 0.5) * 0.3, 0.75,
                    away.z * 0.7 + (random.nextDouble() - 0.5) * 0.3);
            r.hurtMarked = true;
        }
        level.playSound(null, boat.getX(), boat.getY(), boat.getZ(),
                SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.HOSTILE, 2.5f, 0.6f);
        level.playSound(null, boat.getX(), boat.getY(), boat.getZ(),
                SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.HOSTILE, 3.0f, 0.5f);
        level.sendParticles(ParticleTypes.SPLASH, boat.getX(), boat.getY() + 0.5, boat.getZ(),
                120, 2.0, 0.6, 2.0, 0.3);
        level.sendParticles(ParticleTypes.BUBBLE, boat.getX(), boat.getY() - 0.5, boat.getZ(),
                60, 1.5, 1.0, 1.5, 0.1);
        // Broken with one huge hit, only when mob griefing is allowed.
        if (net.neoforged.neoforge.event.EventHooks.canEntityGrief(level, this)) {
            boat.hurtServer(level, damageSources().mobAttack(this), 1000f);
        }
        // The cooldown is set even when the boat was not broken.
        boatCooldown = 100;
    }

    // =================================================================================
    // Rivalry
    // =================================================================================

    /** The nearest living, in-water giant of the given class within {@link #RIVAL_RANGE},
     *  or null when rivalry is off or there is none. */
    protected @Nullable OceanGiant nearestRival(ServerLevel level, Class<? extends OceanGiant> rivalClass) {
        if (!OceanGiantsConfig.rivalry()) return null;
        OceanGiant best = null;
        // Starting at the squared range makes anything farther than RIVAL_RANGE lose, even inside
        // the box corners.
        double bestD = RIVAL_RANGE * RIVAL_RANGE;
        // The search box includes the giant itself when rivalClass matches its own class.
        for (OceanGiant g : level.getEntitiesOfClass(rivalClass, getBoundingBox().inflate(RIVAL_RANGE),
                e -> e.isAlive() && e.isInWater())) {
            double d = g.distanceToSqr(this);
            if (d < bestD) {
                bestD = d;
                best = g;
            }
        }
        return best;
    }

    // =================================================================================
    // Boss bar: shown while hunting a player; the players within BOSS_BAR_RANGE are
    // rescanned every 20 ticks.
    // =================================================================================

    private void updateBossBar(ServerLevel level) {
        boolean hunting = isAlive() && OceanGiantsConfig.bossBar() && getTarget() instanceof Player;
        bossEvent.setVisible(hunting);
        // Progress is updated every tick even while hidden, so it is current when the bar appears.
        bossEvent.setProgress(getHealth() / getMaxHealth());
        if (++bossBarScan >= 20) {
            bossBarScan = 0;
            Set<ServerPlayer> inRange = new HashSet<>();
            // When not hunting inRange stays empty, so every viewer is removed at the next scan.
            if (hunting) {
                for (ServerPlayer p : level.players()) {
                    if (p.isAlive() && p.distanceToSqr(this) <= BOSS_BAR_RANGE * BOSS_BAR_RANGE) {
                        inRange.add(p);
                        bossEvent.addPlayer(p);
                    }
                }
            }
            // The viewer list is copied because removePlayer changes the set being looped over.
            for (ServerPlayer p : List.copyOf(bossEvent.getPlayers())) {
                if (!inRange.contains(p)) {
                    bossEvent.removePlayer(p);
                }
            }
        }
    }

    // =================================================================================
    // Spawning
    // =================================================================================

    /**
     * Non-natural spawns always pass. Natural ones need the one-in-{@code rarity} roll,
     * water at least 12 below sea level and 16 deep, and no living giant within
     * {@link #SPAWN_SPACING}.
     */
    public static boolean checkGiantSpawnRules(
            EntityType<? extends OceanGiant> type,
            LevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random,
            boolean enabled,
            int rarity
    ) {
        // Spawn eggs, commands, spawners and every other reason skip all checks below.
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
            return true;
        }
        // nextInt throws if rarity is 0 or less; with 1 every natural attempt passes the roll.
        if (!enabled || random.nextInt(rarity) != 0) {
            return false;
        }
        // Sea level 63 allows positions at Y 51 and below.
        if (!level.getFluidState(pos).is(FluidTags.WATER) || pos.getY() > level.getSeaLevel() - 12) {
            return false;
        }
        if (waterDepth(level, pos) < 16) {
            return false;
        }
        AABB area = new AABB(pos).inflate(SPAWN_SPACING);
        // The spacing box is 256 blocks across, centred on the spawn block.
        return level.getEntitiesOfClass(OceanGiant.class, area, Entity::isAlive).isEmpty();
    }

    // =================================================================================
    // Client animation state
    // =================================================================================

    /** How far the tail beat advances per tick at the given speed. */
    protected abstract float beatRate(float velocity);

    protected void clientTick() {
        double dx = getX() - xo;
        double dy = getY() - yo;
        double dz = getZ() - zo;
        // Speed is this tick's real movement in blocks, so the tail beat stops when the giant is
        // held still.
        float speed = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

        swimPhaseO = swimPhase;
        swimAmpO = swimAmp;
        bendO = bend;

        // Driven by the actual movement, not the clock.
        swimPhase += beatRate(speed);

        // Amplitude rises from 0.35 at rest by 2.6 per block of speed, capped at 1.35.
        float wantAmp = Mth.clamp(0.35f + speed * 2.6f, 0.3f, 1.35f);
        if (!isInWater()) wantAmp = 0.25f;
        if (isDeadOrDying()) wantAmp = 0f;
        // Each tick the amplitude closes 8 percent of the gap, easing changes over many ticks.
        swimAmp += (wantAmp - swimAmp) * 0.08f;

        float turn = Mth.wrapDegrees(getYRot() - yRotO);
        // Bend aims at a quarter of this tick's turn in degrees, capped at 1.2, and eases 15
        // percent a tick.
        bend += (Mth.clamp(turn * 0.25f, -1.2f, 1.2f) - bend) * 0.15f;
    }

    // =================================================================================
    // Controls
    // =================================================================================

    /** Turns move-control requests into {@link OceanGiant#steer} calls at cruise speed. */
    private static final class Steering extends MoveControl {
        Steering(OceanGiant mob) {
            super(mob);
        }

        @Override
        public void tick() {
            // Only MOVE_TO requests are handled; strafe and jump requests are ignored.
            if (this.operation != Operation.MOVE_TO) return;
            // Take the request once.
            this.operation = Operation.WAIT;
            OceanGiant g = (OceanGiant) mob;
            g.steer(wantedX, wantedY, wantedZ, g.cruiseMod() * speedModifier);
        }
    }

    /** Does nothing; the head always follows the body's yaw. */
    private static final class StillLook extends LookControl {
        StillLook(OceanGiant mob) {
            super(mob);
        }

        @Override
        public void tick() {}
    }
}
