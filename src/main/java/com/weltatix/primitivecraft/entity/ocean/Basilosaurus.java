/*
 * Defines a water-bound hostile mob whose behaviour is a server-side state machine driven mostly
 * by HuntGoal, with the current State mirrored to clients through a synced byte. Each tick runs in
 * a fixed order: inherited AI and movement first, then, while coiling, the head is placed on a
 * spiral that both sides compute from synced coil parameters, then the server advances the coil,
 * cooldowns and drying while the client eases its animation values, and finally the six hitbox
 * parts are laid along the spine behind the new head position. Coil data lives in server fields
 * plus the synced point, shape, start tick and target id; startCoil sets them all before
 * publishing the COIL state, and releaseCoil lifts the victim's attribute locks and starts the
 * cooldown. CruiseGoal wanders between deep-water points whenever there is no target.
 */
package com.weltatix.primitivecraft.entity.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.OceanHuntersConfig;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.goal.BreathAirGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TryFindWaterGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Basilosaurus — ocean predator with a multipart body.
 *
 * <p>Six {@link BasilosaurusPart} hitboxes trail the head along a recorded spine.
 *
 * <p>Small prey is bitten: the beast closes in, gapes and snaps. Prey tagged
 * {@link #COILS} and anyone riding a boat is circled first (the tell) and then
 * coiled: the victim is held at the coil centre, its movement speed and jump
 * strength are locked by transient modifiers, and it is squeezed at intervals.
 * The coil ends on a {@link Release} cause: timeout, enough damage to the beast,
 * the victim escaping or disappearing, or a boat being crushed (mob griefing on
 * and allowed by config) or capsized.
 *
 * <p>Out of water it dries out and flops about.
 */
public class Basilosaurus extends PathfinderMob implements Enemy {
    public static final String ID = "basilosaurus";
    /**
     * Spawn category for registration; checkSpawnRules separately refuses natural spawns on
     * peaceful.
     */
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /**
     * Entity types it may target at all: wantsToHunt rejects anything outside this tag before any
     * water or boat test.
     */
    public static final TagKey<EntityType<?>> PREY =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("basilosaurus_prey"));

    /** What it circles and coils. Other prey is bitten; boat riders are always coiled. */
    public static final TagKey<EntityType<?>> COILS =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("basilosaurus_coils"));

    /**
     * Ids of the transient modifiers that lock adds to a coiled victim; isCoiled tests for the
     * movement one, and clearCoilModifiers removes both together.
     */
    public static final Identifier COIL_MOVEMENT = PrimitiveCraft.id("basilosaurus_coil_movement");
    public static final Identifier COIL_JUMP = PrimitiveCraft.id("basilosaurus_coil_jump");

    /** How long the tell circles before the coil starts or the chase resumes. */
    public static final int TELL_TICKS = 40;
    /**
     * Radius in blocks of the circle HuntGoal steers around the target during the tell; at about
     * 0.17 radians per tick the steering point moves some 0.85 blocks per tick.
     */
    public static final double TELL_RADIUS = 5.0;
    /** Close enough when the tell runs out to coil. */
    public static final double COIL_RANGE = 9.0;
    /**
     * tickCoil increments coilTicks before testing, so a coil that nothing else breaks ends as
     * TIMEOUT on its 101st tick, after squeezes at ticks 30, 60 and 90.
     */
    public static final int COIL_MAX_TICKS = 100;
    public static final int SQUEEZE_INTERVAL = 30;
    /**
     * The squeeze on which a coiled boat is crushed or capsized; with a 30-tick interval that is
     * tick 60, well before the timeout.
     */
    public static final int BOAT_SQUEEZES = 2;
    /**
     * Health the beast must actually lose during one coil, summed over hits in hurtServer, to end
     * it as BROKEN_FREE.
     */
    public static final float BREAK_FREE_DAMAGE = 10.0F;
    /**
     * Set on every release and counted down once per server tick; while above zero HuntGoal skips
     * the tell and treats coil targets as bite targets.
     */
    public static final int COIL_COOLDOWN = 200;
    /**
     * Speed of the head along the coil path in blocks per tick; coilHead turns it into an angular
     * rate of COIL_SPEED divided by the current radius.
     */
    public static final double COIL_SPEED = 0.42;
    /**
     * Ticks over which coilHead shrinks the radius from the start distance to the ring radius.
     */
    public static final int COIL_CLOSE_TICKS = 15;
    /** Coil depth below / height above the victim's centre. */
    public static final double COIL_LOW = 1.5;
    /**
     * coilHead's 2.4-block climb is COIL_LOW plus this value, so the head finishes this far above
     * the victim's centre.
     */
    public static final double COIL_HIGH = 0.9;
    /**
     * Ticks over which the head rises from COIL_LOW below the coil point to COIL_HIGH above it.
     */
    public static final int COIL_WRAP_TICKS = 40;
    /**
     * Distance from the victim's mid-height to the coil point beyond which tickCoil releases with
     * ESCAPED.
     */
    public static final double ESCAPE_DISTANCE = 4.0;
    /**
     * Minimum ticks spent gaping before a bite can land.
     */
    public static final int GAPE_TICKS = 10;
    /** How far ahead of the body the mouth sits. */
    public static final double MOUTH_FORWARD = 1.7;
    /**
     * The target's box is grown by this on every side and must contain the mouth point for the
     * bite to land.
     */
    public static final double BITE_REACH = 1.3;
    /**
     * Ticks after a bite before HuntGoal may gape again.
     */
    public static final int BITE_COOLDOWN = 25;

    /**
     * Speed multipliers handed to the move control and navigation: CRUISE for wandering, HUNT or
     * fractions of it while hunting.
     */
    public static final double CRUISE = 0.5;
    public static final double HUNT = 1.0;

    /**
     * Large air store; increaseAirSupply refills it to this in one step.
     */
    public static final int MAX_AIR = 4800;
    /**
     * Ticks out of water and rain before drying damage begins; tickStranded resets it to full on
     * any tick in water or rain.
     */
    public static final int MAX_MOISTNESS = 2400;

    /** Spine segments the six hitbox parts sit on. */
    private static final int[] PART_SEGMENTS = {1, 3, 5, 7, 9, 11};

    /**
     * The ordinal is what DATA_STATE carries to clients, so adding or reordering constants changes
     * what clients read from the byte.
     */
    public enum State {
        CRUISE,
        CHASE,
        TELL,
        COIL,
        GAPE,
        RECOVER
    }

    /** Why a coil ended. */
    public enum Release {
        /**
         * Kept in lastRelease so scripted drivers can inspect how the last coil ended.
         */
        TIMEOUT,
        BROKEN_FREE,
        VICTIM_GONE,
        ESCAPED,
        BOAT_CRUSHED,
        BOAT_CAPSIZED,
        /** Released by a scripted driver. */
        MANUAL
    }

    /**
     * State ordinal as a byte; setState writes it and getState reads it on both sides.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(Basilosaurus.class, EntityDataSerializers.BYTE);

    /**
     * Network id of the coil victim (the boat when a rider was coiled), or -1 when not coiling;
     * the client uses it to find and hold a boat it steers.
     */
    private static final EntityDataAccessor<Integer> DATA_COIL_TARGET =
            SynchedEntityData.defineId(Basilosaurus.class, EntityDataSerializers.INT);
    /**
     * Coil centre, fixed at start to the victim's mid-height position.
     */
    private static final EntityDataAccessor<Vector3fc> DATA_COIL_POINT =
            SynchedEntityData.defineId(Basilosaurus.class, EntityDataSerializers.VECTOR3);
    /** {@code x} radius, {@code y} start distance, {@code z} start angle. */
    private static final EntityDataAccessor<Vector3fc> DATA_COIL_SHAPE =
            SynchedEntityData.defineId(Basilosaurus.class, EntityDataSerializers.VECTOR3);
    /** Game tick the coil began. */
    private static final EntityDataAccessor<Integer> DATA_COIL_START =
            SynchedEntityData.defineId(Basilosaurus.class, EntityDataSerializers.INT);

    /**
     * Holds the history of neck positions; tickBody records into it and reads joint points back
     * out.
     */
    private final BasilosaurusSpine spine = new BasilosaurusSpine();
    /**
     * Hitbox parts in head-to-tail order, index i sitting on spine segment PART_SEGMENTS[i].
     */
    private final BasilosaurusPart[] parts = new BasilosaurusPart[PART_SEGMENTS.length];
    /**
     * Scratch buffer of 14 joint points as x, y, z triples filled by spine.joints; the last part
     * reads up to index 38.
     */
    private final double[] joints = new double[42];

    /**
     * Goals and server ticks read this field; client code reads getState, which follows the synced
     * byte.
     */
    private State state = State.CRUISE;
    /**
     * Ticks in the current state, zeroed by setState and advanced only by HuntGoal.tick.
     */
    private int stateTicks;
    private int coilCooldown;
    private int biteCooldown;
    /**
     * Ticks since startCoil, incremented at the top of each tickCoil.
     */
    private int coilTicks;
    /**
     * Health lost during the current coil; reset by startCoil.
     */
    private float damageWhileCoiling;
    /**
     * Boat squeezes in this coil; squeezes counts every squeeze and is read through getSqueezes.
     */
    private int boatSqueezes;
    private int squeezes;
    /**
     * Server-only reference to the held entity; startCoil returns before setting it on the client,
     * so there it stays null.
     */
    private @Nullable Entity coilVictim;
    private @Nullable Release lastRelease;
    /** Set by scripted drivers to stop target acquisition. */
    private boolean noHunt;
    /** MOB_GRIEFING value seen at the last boat-breaking squeeze. */
    private boolean lastBoatGriefing;

    /**
     * The only value this class writes to saved data; state and coil are not saved, so a reloaded
     * beast starts out cruising.
     */
    private int moistness = MAX_MOISTNESS;

    /**
     * Angle in radians of the tell circle's steering point around the target, started from the
     * beast's own bearing.
     */
    private double tellAngle;
    /** Game time of the last tell or gape. */
    private long tellTime = -1L;
    /**
     * Game time of the last startCoil, or -1 if none yet.
     */
    private long coilTime = -1L;

    /** Client-side pose interpolation. */
    private float rearAnim;
    /**
     * Previous-tick values paired with the fields above them, so renderers can interpolate with
     * partialTick.
     */
    private float rearAnimO;
    private float gapeAnim;
    private float gapeAnimO;
    private float wavePhase;
    private float wavePhaseO;
    /**
     * Strength of the body wave, eased by at most 0.03 per client tick and read without
     * interpolation.
     */
    private float waveAmount;

    public Basilosaurus(EntityType<? extends Basilosaurus> type, Level level) {
        super(type, level);
        this.xpReward = 5;
        // Water adds no path cost.
        setPathfindingMalus(PathType.WATER, 0.0F);
        this.moveControl =
                new OceanHuntersSwimControl(this, 60, 6, 1.0F, 0.05F, false);
        this.lookControl = new SmoothSwimmingLookControl(this, 10);
        // Part sizes from the part nearest the head to the tail tip.
        float[] sizes = {1.2F, 1.25F, 1.25F, 1.0F, 0.8F, 0.55F};
        for (int i = 0; i < parts.length; i++) parts[i] = new BasilosaurusPart(this, sizes[i]);
        // getAndAdd(7) returns the old counter and advances it by seven, reserving a block: with
        // the counter at 100 the beast gets 101, setId gives the parts 102 to 107, and the counter
        // is left at 107.
        this.setId(ENTITY_COUNTER.getAndAdd(parts.length + 1) + 1);
    }

    /**
     * Runs from the constructor and on any later reassignment, so the parts follow the beast's id
     * each time and the seven ids stay contiguous.
     */
    @Override
    public void setId(int id) {
        // The parts take the ids directly after this one.
        super.setId(id);
        for (int i = 0; i < parts.length; i++) parts[i].setId(id + i + 1);
    }

    // ------------------------------------------------------------------------
    // Configuration
    // ------------------------------------------------------------------------

    public static EntityType.Builder<Basilosaurus> configure(EntityType.Builder<Basilosaurus> builder) {
        // Box of the head body, passenger attach height, and a client tracking range of 8 chunks.
        return builder.sized(1.3964844F, 1.4F)
                .passengerAttachments(1.49375F)
                .clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Borrows the hoglin attribute set; its ATTACK_DAMAGE is what each squeeze deals to a
        // living victim.
        return Hoglin.createAttributes();
    }

    public static boolean checkSpawnRules(
            EntityType<Basilosaurus> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random) {
        // Checks in order: config for this spawn reason, then peaceful, then spawners pass without
        // any placement test below.
        if (!OceanHuntersConfig.allows(OceanHuntersConfig.BASILOSAURUS_SPAWNS, reason)) return false;
        if (level.getDifficulty() == Difficulty.PEACEFUL) return false;
        if (EntitySpawnReason.isSpawner(reason)) return true;
        // Natural placements need water at the spawn block, the block above and two blocks down;
        // the block directly below is not tested.
        if (!level.getFluidState(pos).is(FluidTags.WATER)
                || !level.getFluidState(pos.above()).is(FluidTags.WATER)
                || !level.getFluidState(pos.below(2)).is(FluidTags.WATER)) {
            return false;
        }
        // Also needs monster-level darkness and no other Basilosaurus in the 129-block cube that
        // AABB(pos).inflate(64) spans.
        return Monster.isDarkEnoughToSpawn(level, pos, random)
                && level.getEntitiesOfClass(Basilosaurus.class, new AABB(pos).inflate(64.0)).isEmpty();
    }

    @Override
    protected void registerGoals() {
        // Breathing and returning to water share top priority; hunting outranks cruising, and the
        // look goal comes last.
        this.goalSelector.addGoal(0, new BreathAirGoal(this));
        this.goalSelector.addGoal(0, new TryFindWaterGoal(this));
        this.goalSelector.addGoal(1, new HuntGoal());
        this.goalSelector.addGoal(4, new CruiseGoal());
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Nearest living entity passing wantsToHunt, sampled with random interval 10, needing line
        // of sight but no reachable path; retaliation through HurtByTargetGoal is checked first
        // and is not filtered by wantsToHunt.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this,
                LivingEntity.class,
                10,
                true,
                false,
                (victim, victimLevel) -> wantsToHunt(victim, victimLevel)));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Plans paths only through water.
        return new WaterBoundPathNavigation(this, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_STATE, (byte) 0);
        builder.define(DATA_COIL_TARGET, -1);
        builder.define(DATA_COIL_POINT, new Vector3f());
        // A default radius of 1 equal to the start distance sends coilHead down its
        // constant-radius branch, so reading the pose before any coil divides by 1, not 0.
        builder.define(DATA_COIL_SHAPE, new Vector3f(1.0f, 1.0f, 0.0f));
        builder.define(DATA_COIL_START, 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Moistness", moistness);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key means fully moist.
        moistness = input.getIntOr("Moistness", MAX_MOISTNESS);
    }

    // ------------------------------------------------------------------------
    // Body: six parts trailing the recorded backbone
    // ------------------------------------------------------------------------

    @Override
    public boolean isMultipartEntity() {
        // Tells NeoForge that this entity exposes the parts returned by getParts.
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        // Returns the live array, not a copy.
        return parts;
    }

    public BasilosaurusSpine spine() {
        return spine;
    }

    /** Where the spine is attached: just behind the head, at mid-height of the box. */
    public static Vec3 neck(double x, double y, double z, float yRot, float xRot, float height) {
        // fwd is the unit facing from pitch and yaw; the neck sits 0.625 blocks behind the
        // position along it, lifted to half the box height. At yaw 0 and pitch 0 fwd is (0, 0, 1),
        // so with height 1.4 the neck is at (x, y + 0.7, z - 0.625).
        Vec3 fwd = Vec3.directionFromRotation(xRot, yRot);
        double attach = 0.25f * 2.5f;
        return new Vec3(
                x - fwd.x * attach,
                y + height * 0.5 - fwd.y * attach,
                z - fwd.z * attach);
    }

    /**
     * Runs last in tick so the neck comes from this tick's final position, including any coil
     * placement.
     */
    private void tickBody() {
        Vec3 n = neck(getX(), getY(), getZ(), getYRot(), getXRot(), getBbHeight());
        // The neck sample is recorded before joints are read, so the chain starts at this tick's
        // neck.
        spine.record(n.x, n.y, n.z, getYRot());
        spine.joints(n.x, n.y, n.z, getYRot(), joints);
        for (int i = 0; i < parts.length; i++) {
            int k = PART_SEGMENTS[i];
            BasilosaurusPart part = parts[i];
            // Each part sits at the midpoint of joints k and k+1; part 0, with k = 1, reads
            // joints[3..8], the second and third joint points.
            double x = (joints[3 * k] + joints[3 * k + 3]) * 0.5;
            // Entity positions are box bottoms, so half the part's height is subtracted to centre
            // its box on the spine.
            double y = (joints[3 * k + 1] + joints[3 * k + 4]) * 0.5 - part.getBbHeight() * 0.5;
            double z = (joints[3 * k + 2] + joints[3 * k + 5]) * 0.5;
            // Previous positions are set to the pre-move position each tick so rendering
            // interpolates from where the part was to where it is placed.
            part.xo = part.getX();
            part.yo = part.getY();
            part.zo = part.getZ();
            part.xOld = part.xo;
            part.yOld = part.yo;
            part.zOld = part.zo;
            part.setPos(x, y, z);
        }
    }

    // ------------------------------------------------------------------------
    // Stranding
    // ------------------------------------------------------------------------

    @Override
    public int getMaxAirSupply() {
        return MAX_AIR;
    }

    @Override
    protected int increaseAirSupply(int currentAir) {
        // Any breath refill restores the whole supply at once instead of adding a step.
        return getMaxAirSupply();
    }

    @Override
    public boolean isPushedByFluid() {
        // Currents do not push it.
        return false;
    }

    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        // Only the entity-collision test is made, so water filling the box does not block a spawn.
        return level.isUnobstructed(this);
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    // ------------------------------------------------------------------------
    // Locomotion
    // ------------------------------------------------------------------------

    @Override
    protected void travelInWater(Vec3 relative, double gravity, boolean falling, double fluidHeight) {
        // Accelerates by the input at a factor of 0.1, moves, then keeps 90% of the velocity; no
        // gravity term is added, so without input it slows to a stop instead of sinking.
        this.moveRelative(0.1f, relative);
        this.move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.9));
    }

    @Override
    public void travel(Vec3 relative) {
        // While coiling, the position is driven by tickCoilPosition.
        if (getState() == State.COIL) {
            // Uses the synced state, so both sides skip normal movement; tickCoilPosition sets the
            // position instead.
            return;
        }
        super.travel(relative);
    }

    /** What it hunts: prey in the water or in a boat on the water; no players on peaceful. */
    public boolean wantsToHunt(LivingEntity victim, ServerLevel level) {
        // Rejects in order: hunting switched off by a driver, another Basilosaurus, and types
        // outside PREY.
        if (noHunt
                || victim instanceof Basilosaurus
                || !victim.is(PREY)) {
            return false;
        }
        if (victim instanceof Player && level.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        // Otherwise the victim must be in water itself, or ride a boat that is in water.
        if (victim.isInWater()) return true;
        return
                victim.getVehicle() instanceof AbstractBoat boat && boat.isInWater();
    }

    /** Whether the target is coiled rather than bitten: tagged prey or anyone riding a boat. */
    public boolean coils(LivingEntity victim) {
        // Any boat rider counts, whether or not its type is tagged.
        return victim.is(COILS) || victim.getVehicle() instanceof AbstractBoat;
    }

    public State getState() {
        // Clamps the synced ordinal to the last constant: a byte of 9 gives min(5, 9) = 5,
        // RECOVER.
        return State.values()[Math.min(
                State.values().length - 1, entityData.get(DATA_STATE).byteValue())];
    }

    private void setState(State next) {
        // Writes the field and the synced byte together and always zeroes stateTicks, even when
        // re-entering the same state, so callers test the state first when they want to keep
        // counting.
        state = next;
        stateTicks = 0;
        entityData.set(DATA_STATE, (byte) next.ordinal());
    }

    /** Where the jaws are: the body centre, pushed forward along its facing. */
    public Vec3 mouth() {
        Vec3 fwd = Vec3.directionFromRotation(getXRot(), getYRot());
        // Lifted from the box bottom to mid-height, then moved 1.7 blocks along the facing; the
        // bite test checks this point.
        return position().add(0.0, getBbHeight() * 0.5, 0.0).add(fwd.scale(MOUTH_FORWARD));
    }

    // ------------------------------------------------------------------------
    // Coiling
    // ------------------------------------------------------------------------

    /**
     * Begins the coil. A victim riding a boat is replaced by the boat itself.
     */
    public boolean startCoil(Entity victim) {
        // Refused on the client, while already coiling, or for a removed victim; the coil cooldown
        // is not checked here.
        if (!(level() instanceof ServerLevel level) || getState() == State.COIL || victim.isRemoved()) {
            return false;
        }
        // Coiling a boat rider targets the boat, so the centre, radius, anchoring and squeezes all
        // use the boat.
        if (victim instanceof LivingEntity living && living.getVehicle() instanceof AbstractBoat boat) {
            victim = boat;
        }
        Vec3 centre = new Vec3(
                victim.getX(), victim.getY() + victim.getBbHeight() * 0.5, victim.getZ());
        // Ring radius is half the victim's width plus 0.85; a victim 0.6 wide gives 1.15.
        double radius = victim.getBbWidth() * 0.5 + 0.85;
        // Bearing from the victim to the beast, so the spiral starts on the beast's side.
        float startAngle = (float) Mth.atan2(getZ() - centre.z, getX() - centre.x);
        // Start distance is the current horizontal gap clamped between the ring radius and
        // COIL_RANGE - 3 = 6: a beast 8 blocks off starts at 6, one 1 block off starts on the
        // ring.
        double startDist = Math.max(radius, Math.min(COIL_RANGE - 3.0, Math.hypot(getX() - centre.x, getZ() - centre.z)));
        coilVictim = victim;
        coilTicks = 0;
        damageWhileCoiling = 0.0f;
        boatSqueezes = 0;
        squeezes = 0;
        coilTime = level.getGameTime();
        // Point, shape and start tick are all set before the state flips to COIL, since clients
        // and tickCoilPosition compute the head from them.
        entityData.set(DATA_COIL_POINT, new Vector3f((float) centre.x, (float) centre.y, (float) centre.z));
        entityData.set(DATA_COIL_SHAPE, new Vector3f((float) radius, (float) startDist, startAngle));
        entityData.set(DATA_COIL_START, (int) level.getGameTime());
        entityData.set(DATA_COIL_TARGET, victim.getId());
        // Pathing stops; while coiling, travel is skipped and the spiral sets the position.
        getNavigation().stop();
        setState(State.COIL);
        playSound(SoundEvents.RAVAGER_ROAR, 1.6f, 0.5f);
        return true;
    }

    /** Ends the coil, frees the victim and starts the cooldown. */
    public void releaseCoil(Release reason) {
        // The field is cleared first; a boat victim has no modifiers to clear.
        Entity victim = coilVictim;
        coilVictim = null;
        if (victim instanceof LivingEntity living) {
            clearCoilModifiers(living);
        }
        lastRelease = reason;
        // The cooldown starts on every release, whatever the cause or state.
        coilCooldown = COIL_COOLDOWN;
        entityData.set(DATA_COIL_TARGET, -1);
        // Only a live coil moves to RECOVER, so calling this outside COIL just records the reason
        // and the cooldown.
        if (getState() == State.COIL) setState(State.RECOVER);
    }

    /**
     * The head position for a given game time, along the spiral path. Server and
     * client both derive the pose from the synced coil parameters.
     *
     * @param out {@code [0]} head yaw in degrees
     */
    public Vec3 coilHead(double gameTime, float[] out) {
        // The shape holds ring radius, start distance and start angle.
        Vector3fc c = entityData.get(DATA_COIL_POINT);
        Vector3fc s = entityData.get(DATA_COIL_SHAPE);
        double ring = s.x();
        double startRing = s.y();
        // Elapsed ticks, floored at zero for times before the start tick; a fractional gameTime
        // gives in-between poses.
        double time = Math.max(0.0, gameTime - entityData.get(DATA_COIL_START));
        double springT = COIL_CLOSE_TICKS;
        double radius;
        double theta;
        // When the start distance is within 0.05 of the ring, the head just circles at the ring
        // radius at COIL_SPEED / ring radians per tick, with no division by the tiny gap.
        if (startRing - ring < 0.05) {
            radius = ring;
            theta = s.z() + time * COIL_SPEED / ring;
        } else if (time < springT) {
            // With ring 1.15 and start 6, by tick 15 the spiral has turned 0.42 * 15 / 4.85 * ln(6
            // / 1.15), about 2.15 radians.
            radius = ring + (startRing - ring) * (1.0 - time / springT);
            theta = s.z() + COIL_SPEED * springT / (startRing - ring) * Math.log(startRing / radius);
        } else {
            // After closing, theta continues from the spiral's end value at COIL_SPEED / ring per
            // tick, so the angle has no jump at tick 15; with ring 1.15 that is about 0.37 radians
            // per tick.
            radius = ring;
            theta = s.z() + COIL_SPEED * springT / (startRing - ring) * Math.log(startRing / ring)
                    + (time - springT) * COIL_SPEED / ring;
        }
        // Rises from below the victim's centre to just above it over the wrap.
        double rise = Math.min(1.0, time / COIL_WRAP_TICKS);
        // The 2.4 climb equals COIL_LOW + COIL_HIGH: from 1.5 below the centre at the start to 0.9
        // above it after 40 ticks.
        double midY = c.y() - COIL_LOW + 2.4 * rise;
        // Yaw in degrees, taken straight from the path angle.
        out[0] = (float) (theta * Mth.RAD_TO_DEG);
        // Half the beast's height is taken off because the returned point is the box bottom.
        return new Vec3(c.x() + radius * Math.cos(theta), midY - getBbHeight() * 0.5, c.z() + radius * Math.sin(theta));
    }

    private void tickCoilPosition() {
        float[] yaw = new float[1];
        // Runs on both sides from the same synced data, so client and server place the head alike.
        Vec3 head = coilHead(level().getGameTime(), yaw);
        // The step is stored as velocity so speed-based effects, such as the client's wave phase,
        // see the motion.
        setDeltaMovement(head.subtract(position()));
        setPos(head.x, head.y, head.z);
        setYRot(yaw[0]);
        yBodyRot = yaw[0];
        yHeadRot = yaw[0];
        // Fixed slight upward pitch while coiling.
        setXRot(-12.0F);
    }

    private void tickCoil(ServerLevel level) {
        Entity victim = coilVictim;
        Vector3fc c = entityData.get(DATA_COIL_POINT);
        Vec3 centre = new Vec3(c.x(), c.y(), c.z());
        // Incremented before the checks, so timeout and squeeze ticks count from 1.
        coilTicks++;

        Release broken = null;
        // Release checks in priority order: victim missing, removed or in another level; a dead
        // living victim; timeout; then escape. Only the first match counts.
        if (victim == null
                || victim.isRemoved()
                || victim.level() != level) {
            broken = Release.VICTIM_GONE;
        } else if (victim instanceof LivingEntity living && !living.isAlive()) {
            broken = Release.VICTIM_GONE;
        } else if (coilTicks > COIL_MAX_TICKS) {
            broken = Release.TIMEOUT;
        } else if (victim.position().add(0.0, victim.getBbHeight() * 0.5, 0.0).distanceTo(centre)
                > ESCAPE_DISTANCE) {
            broken = Release.ESCAPED;
        }
        if (broken != null) {
            releaseCoil(broken);
            return;
        }

        if (victim instanceof AbstractBoat boat) {
            // Anchor the hull; a player-steered boat is left to its rider's client.
            boat.setDeltaMovement(Vec3.ZERO);
            // A player-steered boat is pinned instead by its rider's client in clientTick.
            if (!(boat.getControllingPassenger() instanceof Player)) {
                boat.setPos(centre.x, boat.getY(), centre.z);
            }
        } else if (victim instanceof LivingEntity living) {
            // The locks run every tick, but lock adds each modifier only once; a -1
            // ADD_MULTIPLIED_TOTAL multiplies the final value by 1 + (-1), leaving zero speed and
            // jump.
            lock(living, Attributes.MOVEMENT_SPEED, COIL_MOVEMENT);
            lock(living, Attributes.JUMP_STRENGTH, COIL_JUMP);
            // Dismounts the victim from whatever it rides, since the hold below moves it directly.
            if (living.isPassenger()) living.stopRiding();
            // Feet target chosen so the victim's mid-height lands on the coil point.
            Vec3 hold = new Vec3(centre.x, centre.y - living.getBbHeight() * 0.5, centre.z);
            Vec3 to = hold.subtract(living.position());
            // Within 0.75 blocks the victim is pulled by half the remaining gap per tick as
            // velocity: 0.6 off gives a velocity of 0.3 toward the hold point.
            if (to.length() > 0.75) {
                // Too far off: teleport rather than pull.
                living.teleportTo(hold.x, hold.y, hold.z);
                living.setDeltaMovement(Vec3.ZERO);
            } else {
                living.setDeltaMovement(to.scale(0.5));
            }
            // Stops a mob's own pathing from fighting the hold.
            if (living instanceof Mob mob) mob.getNavigation().stop();
            // Players only pick up the changed motion when it is marked for sync.
            if (living instanceof ServerPlayer) living.hurtMarked = true;
        }

        // Squeezes on ticks 30, 60 and 90; a squeeze may release the coil, after which this tick
        // still sends its particles.
        if (coilTicks % SQUEEZE_INTERVAL == 0) squeeze(level, victim);

        if (coilTicks % 4 == 0) {
            // Bubbles every fourth tick around the coil point.
            level.sendParticles(
                    ParticleTypes.BUBBLE, centre.x, centre.y, centre.z, 6, 1.0, 0.8, 1.0, 0.05);
        }
    }

    private void squeeze(ServerLevel level, Entity victim) {
        // Counts every squeeze, boat or living, for getSqueezes.
        squeezes++;
        if (victim instanceof AbstractBoat boat) {
            boatSqueezes++;
            // Hurt time and a flipped hurt direction make the boat wobble as when struck.
            boat.setHurtTime(10);
            boat.setHurtDir(-boat.getHurtDir());
            playSound(SoundEvents.WOOD_HIT, 1.5f, 0.6f);
            if (boatSqueezes >= BOAT_SQUEEZES) {
                // Riders are copied before ejection empties the passenger list, so they can still
                // be flung and targeted below.
                List<Entity> riders = List.copyOf(boat.getPassengers());
                // Stored for scripted drivers through getLastBoatGriefing.
                lastBoatGriefing = level.getGameRules().get(GameRules.MOB_GRIEFING);
                if (lastBoatGriefing && OceanHuntersConfig.basilosaurusBreaksBoats()) {
                    // Mob griefing on and allowed by config: the boat is broken.
                    playSound(SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, 1.5f, 0.7f);
                    // 100 damage as a mob attack; if the boat survives it, the riders are still
                    // ejected.
                    boat.hurtServer(level, damageSources().mobAttack(this), 100.0f);
                    if (!boat.isRemoved()) boat.ejectPassengers();
                    releaseCoil(Release.BOAT_CRUSHED);
                } else {
                    // Otherwise the boat is capsized: riders thrown off, boat kept.
                    boat.ejectPassengers();
                    // The capsized boat is tossed up 0.35 with up to 0.2 sideways either way.
                    boat.setDeltaMovement(new Vec3(
                            (random.nextDouble() - 0.5) * 0.4,
                            0.35,
                            (random.nextDouble() - 0.5) * 0.4));
                    level.sendParticles(
                            ParticleTypes.SPLASH, boat.getX(), boat.getY() + 0.5, boat.getZ(),
                            40, 1.0, 0.2, 1.0, 0.2);
                    playSound(SoundEvents.GENERIC_SPLASH, 1.5f, 0.6f);
                    releaseCoil(Release.BOAT_CAPSIZED);
                }
                // In both outcomes each former rider is flung up 0.2 and up to 0.25 sideways and
                // marked for sync, and the first living rider becomes the target if the beast has
                // none.
                for (Entity rider : riders) {
                    rider.setDeltaMovement(rider.getDeltaMovement()
                            .add(
                                    (random.nextDouble() - 0.5) * 0.5,
                                    0.2,
                                    (random.nextDouble() - 0.5) * 0.5));
                    rider.hurtMarked = true;
                    if (rider instanceof LivingEntity living && getTarget() == null) {
                        setTarget(living);
                    }
                }
            }
        } else if (victim instanceof LivingEntity living) {
            // Living victims take the beast's ATTACK_DAMAGE value on each squeeze.
            float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
            living.hurtServer(level, damageSources().mobAttack(this), damage);
            playSound(SoundEvents.HOGLIN_ATTACK, 1.4f, 0.55f);
        }
    }

    private static void lock(LivingEntity victim, Holder<Attribute> attribute, Identifier id) {
        // Entities without the attribute are skipped, and an existing modifier with this id is
        // left alone, so repeated calls keep one copy.
        AttributeInstance instance = victim.getAttribute(attribute);
        if (instance == null || instance.hasModifier(id)) return;
        instance.addTransientModifier(new AttributeModifier(
                id, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /** Idempotent removal of both coil modifiers. */
    public static void clearCoilModifiers(LivingEntity victim) {
        // The null checks cover entities lacking either attribute.
        AttributeInstance speed = victim.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(COIL_MOVEMENT);
        AttributeInstance jump = victim.getAttribute(Attributes.JUMP_STRENGTH);
        if (jump != null) jump.removeModifier(COIL_JUMP);
    }

    /** Whether {@code entity} is currently held in a basilosaurus coil. */
    public static boolean isCoiled(LivingEntity entity) {
        // Only the movement modifier is tested, so an entity without a movement-speed attribute is
        // never reported as coiled.
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        return speed != null && speed.hasModifier(COIL_MOVEMENT);
    }

    /**
     * Counts the health lost while coiling; enough of it breaks the coil.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Counts health actually lost, not the requested amount, so armour and absorption slow
        // progress, and the loss is floored at zero; hits of 4 then 7 total 11 and break the coil
        // on the second. Drying damage from tickStranded counts too.
        float before = getHealth();
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && getState() == State.COIL) {
            damageWhileCoiling += Math.max(0.0f, before - getHealth());
            if (damageWhileCoiling >= BREAK_FREE_DAMAGE) {
                releaseCoil(Release.BROKEN_FREE);
                playSound(SoundEvents.HOGLIN_HURT, 1.6f, 0.4f);
            }
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        // Releases before death handling so the victim's locks are cleared and the cooldown set.
        if (coilVictim != null) releaseCoil(Release.VICTIM_GONE);
        super.die(source);
    }

    @Override
    public void onRemoval(net.minecraft.world.entity.Entity.RemovalReason reason) {
        // Clears the locks without releaseCoil, so there is no state change or cooldown; this
        // covers removals such as discards and unloads.
        if (coilVictim instanceof LivingEntity living) clearCoilModifiers(living);
        coilVictim = null;
        super.onRemoval(reason);
    }

    // ------------------------------------------------------------------------
    // Tick
    // ------------------------------------------------------------------------

    @Override
    public void tick() {
        // The inherited tick runs AI and movement first; coil placement then overrides any
        // movement made this tick.
        super.tick();
        if (getState() == State.COIL) tickCoilPosition();
        if (level() instanceof ServerLevel level) {
            // Server coil logic follows the server field, while the placement above follows the
            // synced state.
            if (state == State.COIL) tickCoil(level);
            if (coilCooldown > 0) coilCooldown--;
            if (biteCooldown > 0) biteCooldown--;
            tickStranded(level);
        } else {
            clientTick();
        }
        // Parts go last, after all position changes.
        tickBody();
    }

    /**
     * Out of water it dries out, taking damage once dry, and flops about on the ground.
     */
    private void tickStranded(ServerLevel level) {
        // A beast without AI neither dries out nor flops.
        if (isNoAi()) return;
        if (isInWaterOrRain()) {
            moistness = MAX_MOISTNESS;
            return;
        }
        // One point per tick out of water; from full, 2400 ticks pass before the first 1-damage
        // hit, which then repeats every tick while dry.
        moistness--;
        if (moistness <= 0) hurtServer(level, damageSources().dryOut(), 1.0f);
        // On land and not coiling it hops: 0.4 upward plus up to 0.2 sideways either way, facing a
        // random yaw.
        if (onGround() && state != State.COIL) {
            setDeltaMovement(getDeltaMovement().add(
                    (random.nextFloat() * 2.0f - 1.0f) * 0.2f,
                    0.4,
                    (random.nextFloat() * 2.0f - 1.0f) * 0.2f));
            setYRot(random.nextFloat() * 360.0f);
            setOnGround(false);
            // Flags the entity for sync so clients see the hop.
            needsSync = true;
        }
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // Ambient calls only in water and with air within 5 of full.
        return isInWater() && getAirSupply() >= MAX_AIR - 5 ? SoundEvents.HOGLIN_AMBIENT : null;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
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
    protected SoundEvent getSwimSound() {
        return SoundEvents.DOLPHIN_SWIM;
    }

    @Override
    public float getVoicePitch() {
        // Half the usual voice pitch.
        return super.getVoicePitch() * 0.5f;
    }

    @Override
    public int getMaxHeadXRot() {
        // Pitch and yaw limits, in degrees, for the look control.
        return 30;
    }

    @Override
    public int getMaxHeadYRot() {
        return 20;
    }

    // ------------------------------------------------------------------------
    // Client-side pose
    // ------------------------------------------------------------------------

    private void clientTick() {
        // Eases pose values toward per-state goals each client tick, keeping the previous values
        // for interpolation.
        State s = getState();
        rearAnimO = rearAnim;
        // Rearing heads to 1 in TELL and 0.35 in COIL at 0.06 per tick, so a full rear takes about
        // 17 ticks.
        rearAnim = Mth.approach(
                rearAnim, s == State.TELL ? 1.0f : s == State.COIL ? 0.35f : 0.0f, 0.06f);
        gapeAnimO = gapeAnim;
        // Jaws open to 0.9 in GAPE or TELL and 0.35 in COIL, moving 0.12 per tick.
        gapeAnim = Mth.approach(gapeAnim, s == State.GAPE || s == State.TELL ? 0.9f : s == State.COIL ? 0.35f : 0.0f, 0.12f);

        double speed = getDeltaMovement().length();
        wavePhaseO = wavePhase;
        // Phase advances 0.012 per tick plus 0.09 per block-per-tick of speed; at a speed of 0.5
        // that is 0.057.
        wavePhase += (float) (0.012 + speed * 0.09);
        // In water with no water above the head: swimming at the surface.
        boolean surface = isInWater()
                && !level()
                        .getFluidState(BlockPos.containing(getX(), getY() + 1.6, getZ()))
                        .is(FluidTags.WATER);
        // No wave while coiling, full wave only when cruising at the surface, otherwise 0.35.
        float wantWave = s == State.COIL ? 0.0f : s == State.CRUISE && surface ? 1.0f : 0.35f;
        waveAmount = Mth.approach(waveAmount, wantWave, 0.03f);

        // Hold the coiled boat in place on the client that controls it.
        if (getState() == State.COIL
                && level().getEntity(entityData.get(DATA_COIL_TARGET)) instanceof AbstractBoat boat
                && boat.isLocalInstanceAuthoritative()) {
            // Server anchoring skips player-steered boats, so the client that owns the boat's
            // motion pins it horizontally to the coil point here.
            Vector3fc c = entityData.get(DATA_COIL_POINT);
            boat.setDeltaMovement(Vec3.ZERO);
            boat.setPos(c.x(), boat.getY(), c.z());
        }

        // During the tell, splashes below the mouth on about one tick in three.
        if (s == State.TELL && random.nextInt(3) == 0) {
            Vec3 m = mouth();
            level().addParticle(ParticleTypes.SPLASH, m.x, m.y - 0.6, m.z, 0.0, 0.1, 0.0);
        }
    }

    // ------------------------------------------------------------------------
    // Animation and state accessors
    // ------------------------------------------------------------------------

    public float getRearAnim(float partialTick) {
        // Renderer accessors blend previous and current tick values by partialTick.
        return Mth.lerp(partialTick, rearAnimO, rearAnim);
    }

    public float getGapeAnim(float partialTick) {
        return Mth.lerp(partialTick, gapeAnimO, gapeAnim);
    }

    public float getWavePhase(float partialTick) {
        return Mth.lerp(partialTick, wavePhaseO, wavePhase);
    }

    public float getWaveAmount() {
        // Not interpolated.
        return waveAmount;
    }

    public @Nullable Entity getCoilVictim() {
        // Null on the client and after a release.
        return coilVictim;
    }

    public @Nullable Release getLastRelease() {
        // Null until the first coil ends.
        return lastRelease;
    }

    public boolean getLastBoatGriefing() {
        // Game-rule value at the last boat-ending squeeze.
        return lastBoatGriefing;
    }

    public int getSqueezes() {
        // Squeezes in the current or most recent coil; reset by startCoil.
        return squeezes;
    }

    public long getTellTime() {
        // -1 until the first tell or gape.
        return tellTime;
    }

    public long getCoilTime() {
        return coilTime;
    }

    // ------------------------------------------------------------------------
    // Scripted drivers
    // ------------------------------------------------------------------------

    public void setNoHunt(boolean value) {
        // Only wantsToHunt reads this; a target already held and retaliation through
        // HurtByTargetGoal are unaffected.
        noHunt = value;
    }

    /** Coils {@code target} at once, ignoring the coil cooldown. */
    public void coilForCapture(Entity target) {
        // startCoil still refuses on the client, when already coiling or for a removed target; its
        // result is dropped.
        coilCooldown = 0;
        startCoil(target);
    }

    /** Puts the beast into the tell state. */
    public void startTellForCapture() {
        // Only the state changes; tellTime and tellAngle keep their old values.
        setState(State.TELL);
    }

    /** Releases any coil and returns to cruising. */
    public void endPoseForCapture() {
        // Releases as MANUAL, which still starts the cooldown, then CRUISE replaces the RECOVER
        // state the release set.
        if (getState() == State.COIL) releaseCoil(Release.MANUAL);
        setState(State.CRUISE);
    }

    // ------------------------------------------------------------------------
    // Goals
    // ------------------------------------------------------------------------

    private class HuntGoal extends Goal {
        /**
         * Holding MOVE and LOOK blocks lower-priority goals that need either flag, such as
         * cruising and looking around, while hunting.
         */
        HuntGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * The current target, filtered: players on peaceful, dead targets, and targets neither in
         * water nor riding a boat give null. Unlike wantsToHunt, the boat need not be in water.
         */
        private @Nullable LivingEntity target() {
            LivingEntity t = getTarget();
            if (t instanceof Player && level().getDifficulty() == Difficulty.PEACEFUL) return null;
            return t != null
                            && t.isAlive()
                            && (t.isInWater() || t.getVehicle() instanceof AbstractBoat)
                    ? t
                    : null;
        }

        @Override
        public boolean canUse() {
            // Starts only while the beast is in water and not coiling.
            return target() != null && isInWater() && state != State.COIL;
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity t = target();
            // Keeps going out of water too, but stops beyond 32 blocks (1024 squared) or once a
            // coil begins, since the coil runs outside the goal.
            return state != State.COIL && t != null && distanceToSqr(t) < 32.0 * 32.0;
        }

        @Override
        public void start() {
            // Keeps RECOVER: the goal stops during a coil and restarts after it, and the retreat
            // must still play out.
            if (state != State.RECOVER) setState(State.CHASE);
        }

        @Override
        public void stop() {
            // Leaves COIL untouched, because stop runs once a coil has begun.
            if (state != State.COIL) setState(State.CRUISE);
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Runs every tick so stateTicks counts real ticks.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = target();
            if (target == null || !(level() instanceof ServerLevel level) || state == State.COIL) return;
            // Counted only here, so the state timers below stand still when the goal is not
            // ticking.
            stateTicks++;
            double dist = distanceTo(target);
            // RECOVER: for 40 ticks, steer toward a point 6 blocks straight away from the target
            // in the horizontal plane at the current depth, then chase.
            if (state == State.RECOVER) {
                Vec3 away = position()
                        .subtract(target.position())
                        .multiply(1.0, 0.0, 1.0);
                away = away.normalize().scale(6.0).add(position());
                getMoveControl().setWantedPosition(away.x, getY(), away.z, HUNT);
                if (stateTicks > 40) setState(State.CHASE);
                return;
            }
            // Coiled prey: close in, circle it (the tell), then coil if still in range.
            if (coils(target) && coilCooldown <= 0) {
                if (state == State.TELL) {
                    // About 0.17 radians per tick, so the 40-tick tell covers some 6.8 radians,
                    // just over one lap.
                    tellAngle += 0.16999999999999998;
                    Vec3 around =
                            target.position().add(Math.cos(tellAngle) * TELL_RADIUS, 0.0, Math.sin(tellAngle) * TELL_RADIUS);
                    // The target's height, but no higher than the point where the box top would
                    // sit 0.5 above surfaceY.
                    double y = Math.min(target.getY(), surfaceY() - getBbHeight() + 0.5);
                    getMoveControl().setWantedPosition(around.x, y, around.z, HUNT * 0.9);
                    getLookControl().setLookAt(target, 20.0f, 20.0f);
                    // When the tell runs out, coil if within COIL_RANGE, otherwise go back to
                    // chasing.
                    if (stateTicks >= TELL_TICKS) {
                        if (dist < COIL_RANGE) {
                            startCoil(target);
                        } else {
                            setState(State.CHASE);
                        }
                    }
                    return;
                }
                // Within 12 blocks the tell starts, its circle beginning at the beast's current
                // bearing from the target.
                if (dist <= 12.0) {
                    getNavigation().stop();
                    setState(State.TELL);
                    tellTime = level.getGameTime();
                    tellAngle = Math.atan2(getZ() - target.getZ(), getX() - target.getX());
                    playSound(SoundEvents.RAVAGER_ROAR, 2.0f, 0.55f);
                    return;
                }
                // Farther off it chases, entering CHASE only if not already there so stateTicks
                // keeps counting.
                if (state != State.CHASE) setState(State.CHASE);
                chase(target);
                return;
            }
            Vec3 mouth = mouth();
            // Bite path, for targets that are not coiled and for coil targets while the cooldown
            // runs.
            boolean inReach = target.getBoundingBox()
                    .inflate(BITE_REACH)
                    .contains(mouth);
            // GAPE: swim at 0.6 of hunt speed toward the target; bite after at least 10 ticks once
            // the mouth is in reach, or give up after 40.
            if (state == State.GAPE) {
                getLookControl().setLookAt(target, 20.0f, 20.0f);
                getMoveControl().setWantedPosition(
                        target.getX(), target.getY(), target.getZ(), HUNT * 0.6);
                if (stateTicks >= GAPE_TICKS && inReach) {
                    doHurtTarget(level, target);
                    biteCooldown = BITE_COOLDOWN;
                    setState(State.CHASE);
                } else if (stateTicks > 40) {
                    setState(State.CHASE);
                }
                return;
            }
            if (state != State.CHASE) setState(State.CHASE);
            // Within 4 blocks with the bite ready, start gaping; tellTime marks gapes too.
            if (dist < 4.0 && biteCooldown <= 0) {
                setState(State.GAPE);
                tellTime = level.getGameTime();
            } else {
                chase(target);
            }
        }
    }

    private void chase(LivingEntity target) {
        // Navigation first; only when moveTo reports no path does it steer directly.
        if (!getNavigation().moveTo(target, HUNT)) {
            // No path: steer straight at the target, staying below the surface.
            getMoveControl().setWantedPosition(
                    target.getX(),
                    Math.min(target.getY(), surfaceY() - getBbHeight() + 0.5),
                    target.getZ(),
                    HUNT);
        }
    }

    /** Top of the water column above the beast (up to 24 blocks), or the top of its box when out of water. */
    public double surfaceY() {
        BlockPos.MutableBlockPos cursor = BlockPos.containing(getX(), getY(), getZ()).mutable();
        if (!level().getFluidState(cursor).is(FluidTags.WATER)) return getY() + getBbHeight();
        // Climbs at most 24 blocks; with water from the start block up to block y 63 the result is
        // 63.9.
        for (int i = 0; i < 24 && level().getFluidState(cursor.above()).is(FluidTags.WATER); i++) {
            cursor.move(0, 1, 0);
        }
        return cursor.getY() + 0.9;
    }

    private class CruiseGoal extends Goal {
        private @Nullable Vec3 dest;
        private int ticks;

        CruiseGoal() {
            // Only MOVE, so looking around can run alongside.
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Only without a target, in water and not coiling.
            if (getTarget() != null || !isInWater() || state == State.COIL) return false;
            // Tries on 1 check in 10 when no destination is held, 1 in 60 otherwise.
            if (random.nextInt(dest == null ? 10 : 60) != 0) return false;
            dest = pick();
            return dest != null;
        }

        private @Nullable Vec3 pick() {
            // Up to 8 random points 10 to 22 blocks away; null if none lands on deep water.
            for (int tries = 0; tries < 8; tries++) {
                double a = random.nextDouble() * Math.PI * 2.0;
                double d = 10.0 + random.nextDouble() * 12.0;
                double x = getX() + Math.cos(a) * d;
                double z = getZ() + Math.sin(a) * d;
                // Search down for the first water block; accept it only if the water is three blocks deep.
                BlockPos.MutableBlockPos cursor = BlockPos.containing(x, getY() + 6.0, z).mutable();
                // Scans 16 blocks down from 6 above the beast's height.
                for (int i = 0; i < 16; i++) {
                    if (level().getFluidState(cursor).is(FluidTags.WATER)) {
                        if (level().getFluidState(cursor.below()).is(FluidTags.WATER)
                                && level().getFluidState(cursor.below(2)).is(FluidTags.WATER)) {
                            // With height 1.4 and the first water at block y 62 the box bottom
                            // aims at 62 + 0.9 - 1.4 + 0.45 = 61.95.
                            return new Vec3(x, cursor.getY() + 0.9 - getBbHeight() + 0.45, z);
                        }
                        // The first water found decides: if it is too shallow this direction is
                        // dropped rather than searched deeper.
                        break;
                    }
                    cursor.move(0, -1, 0);
                }
            }
            return null;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends on getting a target, coiling, 300 ticks, or coming within 2 blocks.
            return dest != null
                    && getTarget() == null
                    && state != State.COIL
                    && ticks < 300
                    && position().distanceTo(dest) > 2.0;
        }

        @Override
        public void start() {
            ticks = 0;
        }

        @Override
        public void stop() {
            // Clearing dest puts the next canUse back on the 1-in-10 rate.
            dest = null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            ticks++;
            // Steers straight at the point through the move control at CRUISE speed, without a
            // path.
            if (dest != null) getMoveControl().setWantedPosition(dest.x, dest.y, dest.z, CRUISE);
        }
    }
}
