/*
 * Runs a water mob that hunts prey in shallow water, rears up as a warning, lunges, and then rides
 * pinned to the prey's flank. While attached it bites on a fixed schedule until it is full, hurt,
 * burned, picked off, or separated from its host. Server ticks advance fullness, the grace
 * countdown and the attached state in tickAttached. Host id, latch angle, latch height and
 * fullness travel through synched data, so clients place the body with the same static latchPoint
 * and latchYaw geometry the server uses. The three goals share fed, graceTicks and noHunt through
 * wantsToHunt and speedFor, and LeechMoveControl turns their navigation targets into pitched
 * swimming or a slow crawl. Every letting-go goes through release(Release), which clears the host
 * state and sets the re-strike grace.
 */
package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.registry.wild.GiantLeechModule;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Giant Leech — a water-dwelling parasite that hunts submerged prey and latches onto
 * a host's flank, draining it until sated or driven off.
 *
 * Attributes come from {@code Endermite}. While attached it is pinned to the host each
 * tick; out of water it only crawls back toward water.
 */
public class GiantLeech extends Monster {
    /**
     * Also the key passed to WildsConfig.allowsSpawn, so spawn settings are looked up under this
     * name.
     */
    public static final String ID = "giant_leech";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /**
     * Entity types in this tag are refused by canHost, so a leech never hunts or rides them.
     */
    public static final TagKey<EntityType<?>> IGNORES = TagKey.create(Registries.ENTITY_TYPE,
            PrimitiveCraft.id("giant_leech_ignores"));
    /**
     * Holding one of these items while interacting with an attached leech makes it let go with
     * Release.HEAT (see mobInteract).
     */
    public static final TagKey<Item> REPELLENTS = TagKey.create(Registries.ITEM,
            PrimitiveCraft.id("giant_leech_repellents"));
    /**
     * For natural spawns, the block directly under the water column must be in this tag.
     */
    public static final TagKey<Block> SPAWNS_ON = TagKey.create(Registries.BLOCK,
            PrimitiveCraft.id("giant_leech_spawnable_on"));
    /**
     * Looked up from the registry on every bite in drain; getOrThrow throws if the data entry is
     * absent.
     */
    public static final ResourceKey<DamageType> BITE = ResourceKey.create(Registries.DAMAGE_TYPE,
            PrimitiveCraft.id("giant_leech_bite"));

    /**
     * Enforced through countOn, which only sees leeches within one block of the host's box; both
     * canLatchOnto and latchOnto refuse a fourth.
     */
    public static final int MAX_PER_HOST = 3;
    /** Hard cap on one feed cycle: 30s of drain, then it detaches full. */
    public static final int LATCH_TICKS = 600;
    /** First bite comes two seconds in; each one after four seconds on. */
    public static final int FIRST_BITE = 40;
    /**
     * With FIRST_BITE at 40, bites land at latch ticks 40, 120, 200 … 520, which is seven bites.
     * Tick 600 would also match, but the LATCH_TICKS check runs first and releases.
     */
    public static final int BITE_INTERVAL = 80;
    /** A leech won't kill the host: biting stops once the host is at 4 health or less. */
    public static final float LAST_HEARTS = 4.0F;
    /**
     * Measured with distanceToBox, from this leech's centre to the prey's box edge. The search box
     * reaches only 3 blocks vertically.
     */
    public static final double HUNT_RANGE = 6.0;
    /**
     * At this box distance LatchGoal starts the tell. The lunge stays committed within TELL_RANGE
     * + 1.5 and may still latch at its end within TELL_RANGE + 0.5.
     */
    public static final double TELL_RANGE = 2.0;
    /**
     * Server-side length of the rear-up. Clients run their own 20-tick timer from EVENT_TELL and
     * show rearing while it exceeds TELL_TICKS - 4 = 8, which is the first 12 client ticks.
     */
    public static final int TELL_TICKS = 12;
    /**
     * Number of ticks the lunge velocity is reapplied before the strike is given up.
     */
    public static final int LUNGE_TICKS = 8;
    /** After being driven off, a leech won't re-strike for 5 s. */
    public static final int RELEASE_GRACE = 100;
    /** Below this fullness it hunts. */
    public static final float HUNGRY = 0.3F;
    /**
     * An unattached leech loses 1/2400 fullness per server tick. Full drops to HUNGRY (0.3) after
     * 0.7 × 2400 = 1680 ticks.
     */
    public static final int DIGEST_TICKS = 2400;
    /**
     * The total water column at a natural spawn may be at most this many blocks. Three water
     * blocks on a tagged floor pass; a fourth fails.
     */
    public static final int MAX_DEPTH = 3;
    /**
     * A natural spawn fails once this many leeches are already within 12 blocks horizontally and 6
     * vertically.
     */
    public static final int CROWD = 4;

    /**
     * Speed modifiers given to navigation. Each goes through speedFor first, so a full leech uses
     * only 55% of them.
     */
    public static final double WANDER = 0.6;
    public static final double HUNT = 1.0;
    public static final double TO_WATER = 0.8;

    /**
     * Entity-event byte sent from server to clients. handleEntityEvent starts the client rear
     * timer on it and hands every other byte to super.
     */
    public static final byte EVENT_TELL = 72;

    /** Half the box height: the latch point is the box centre, the box base sits this far below. */
    private static final double HALF_BOX = 0.15;
    /** Lowest latch height above the host's feet, in blocks. */
    public static final double MIN_LATCH_Y = 0.32;
    /** Diagonal latch slots on a host that isn't upright. */
    private static final float[] CORNERS = {45.0F, -45.0F, 135.0F, -135.0F};
    /**
     * Subtracted after the 0.9 damping each water tick. With no input, vertical speed settles
     * where v = 0.9v - 0.004, a steady sink of 0.04 blocks per tick.
     */
    private static final double SINK = 0.004;

    /**
     * Host entity id, or -1 when free. isAttached reads this, so client and server give the same
     * answer.
     */
    private static final EntityDataAccessor<Integer> DATA_HOST =
            SynchedEntityData.defineId(GiantLeech.class, EntityDataSerializers.INT);
    /**
     * Slot angle around the host in degrees; latchPoint and latchYaw read it on both sides.
     */
    private static final EntityDataAccessor<Float> DATA_ANGLE =
            SynchedEntityData.defineId(GiantLeech.class, EntityDataSerializers.FLOAT);
    /**
     * Fraction of host height. Defaults to 0.2; latchOnto sets 0.12 to 0.30.
     */
    private static final EntityDataAccessor<Float> DATA_HEIGHT =
            SynchedEntityData.defineId(GiantLeech.class, EntityDataSerializers.FLOAT);
    /**
     * Client copy of fed. It is pushed every 10 ticks while attached, every 20 while digesting,
     * and at once through setFed.
     */
    private static final EntityDataAccessor<Float> DATA_FED =
            SynchedEntityData.defineId(GiantLeech.class, EntityDataSerializers.FLOAT);

    /**
     * Recorded in lastRelease. Only SATED skips the RELEASE_GRACE wait before hunting again.
     */
    public enum Release {
        SATED,
        HIT,
        HEAT,
        PICKED,
        HOST_GONE
    }

    /**
     * Client-side body animation state, ticked in tick() only on the client.
     */
    private final GiantLeechBody.Tracker body = new GiantLeechBody.Tracker();
    /**
     * Server-side host reference; clients resolve the host from DATA_HOST in getHost instead.
     */
    private @Nullable LivingEntity host;
    /**
     * Host position from the previous attached tick. A jump of more than 8 blocks (64 squared) in
     * one tick is treated as the host being gone.
     */
    private @Nullable Vec3 lastHostPos;
    /**
     * Ticks since latching; drives the bite schedule and the LATCH_TICKS cap, and resets to 0 on
     * latch and release.
     */
    private int latchTicks;
    /**
     * Counts down once per server tick. wantsToHunt stays false until it reaches 0.
     */
    private int graceTicks;
    /**
     * Fullness 0 to 1, kept on the server and saved as "Fed"; DATA_FED mirrors it.
     */
    private float fed;
    /**
     * When set, wantsToHunt is false and LatchGoal drops any hunt in progress.
     */
    private boolean noHunt;
    private @Nullable Release lastRelease;

    // Tell (strike signal) + rear-up
    private int tellTicks;
    /**
     * Client rear amount 0 to 1 with the previous tick's value kept in rearO, so getRear can
     * interpolate between frames.
     */
    private float rear;
    private float rearO;
    /**
     * Game-time stamps of the last tell and the last latch; -1 until each first happens.
     */
    private long tellTime = -1L;
    private long latchTime = -1L;

    /**
     * A zero malus for water and water edges makes the pathfinder treat them as ordinary ground.
     */
    public GiantLeech(EntityType<? extends GiantLeech> type, Level level) {
        super(type, level);
        this.xpReward = 3;
        this.moveControl = new LeechMoveControl(this);
        this.setPathfindingMalus(PathType.WATER, 0.0F);
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
    }

    /**
     * The 0.3 height is why HALF_BOX is 0.15: latchPoint subtracts it to turn the latch centre
     * into the feet position setPos expects.
     */
    public static EntityType.Builder<GiantLeech> configure(EntityType.Builder<GiantLeech> b) {
        return b.sized(0.4F, 0.3F)
                .eyeHeight(0.13F)
                .passengerAttachments(new float[]{0.2375F})
                .clientTrackingRange(8)
                .notInPeaceful();
    }

    /**
     * Health, attack damage and movement speed all come from the Endermite set; drain and
     * LeechMoveControl read the last two.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Endermite.createAttributes();
    }

    /**
     * Worked case: natural spawn at water with two water blocks below it, then a tagged floor, and
     * air above. The downward count gives 3 and the upward loop adds nothing, so the check passes
     * if no player is within 5 blocks and fewer than 4 leeches are near.
     */
    public static boolean checkSpawnRules(EntityType<GiantLeech> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (!WildsConfig.allowsSpawn(ID, reason)
                || level.getDifficulty() == Difficulty.PEACEFUL
                || !level.getFluidState(pos).is(FluidTags.WATER)) {
            return false;
        }
        // Spawner spawns skip the depth, floor, player-distance and crowd checks; only config,
        // difficulty and water at pos apply.
        if (EntitySpawnReason.isSpawner(reason)) {
            return true;
        }

        // shallow water over the biome's floor, not any water
        BlockPos.MutableBlockPos p = pos.mutable();
        int depth = 0;
        // Counts pos itself and every water block below it. The loop stops one past MAX_DEPTH, so
        // p then rests on the first non-water block, which is the floor that is tested.
        while (depth <= MAX_DEPTH && level.getFluidState(p).is(FluidTags.WATER)) {
            p.move(Direction.DOWN);
            depth++;
        }
        if (depth > MAX_DEPTH || !level.getBlockState(p).is(SPAWNS_ON)) {
            return false;
        }

        // the whole water column counts toward the depth, and not in anyone's face
        p.set(pos).move(Direction.UP);
        // Keeps adding to the same counter, so water above pos uses up the same budget. Two blocks
        // below pos plus two above gives 4 and fails.
        while (depth <= MAX_DEPTH && level.getFluidState(p).is(FluidTags.WATER)) {
            p.move(Direction.UP);
            depth++;
        }
        if (depth > MAX_DEPTH) {
            return false;
        }
        // Measured from the block centre of pos with a 5-block radius.
        if (level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 5.0, true) != null) {
            return false;
        }

        // a loose group, not a swarm
        AABB box = new AABB(pos).inflate(12.0, 6.0, 12.0);
        // Counts leeches that already exist. Three nearby gives 3 < 4 and passes; the next try
        // sees 4 and fails.
        return level.getEntitiesOfClass(GiantLeech.class, box).size() < CROWD;
    }

    // ---- AI ----

    @Override
    protected void registerGoals() {
        // Lower numbers win, so a hunt can pre-empt both the water seek and wandering, which share
        // only the MOVE flag with it.
        this.goalSelector.addGoal(1, new LatchGoal());
        this.goalSelector.addGoal(2, new SeekWaterGoal());
        this.goalSelector.addGoal(3, new WanderGoal());
        // Sets the target that findPrey checks before searching for the nearest candidate.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Lets paths run both through water and across land, which SeekWaterGoal needs to get back
        // to water.
        return new AmphibiousPathNavigation(this, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // -1 is the unattached state; the other defaults hold until latchOnto overwrites them.
        builder.define(DATA_HOST, -1);
        builder.define(DATA_ANGLE, 0.0F);
        builder.define(DATA_HEIGHT, 0.2F);
        builder.define(DATA_FED, 0.0F);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only fullness is written here. The host id is not, so a reloaded leech starts from the
        // -1 default, unattached.
        output.putFloat("Fed", this.fed);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Goes through setFed so a stored value outside 0..1 is clamped and sent to clients.
        setFed(input.getFloatOr("Fed", 0.0F));
    }

    // ---- physics: it swims and slowly sinks ----

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    /** Currents don't carry it. */
    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    /** Water doesn't count as an obstruction; only other entities do. */
    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        return level.isUnobstructed(this);
    }

    @Override
    protected void travelInWater(Vec3 input, double gravity, boolean fluidFalling, double moveFactor) {
        // Ignores the vanilla water-drag parameters and uses its own 0.9 damping plus SINK.
        this.moveRelative(this.getSpeed(), input);
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 v = this.getDeltaMovement().scale(0.9);
        this.setDeltaMovement(v.x, v.y - SINK, v.z);
    }

    @Override
    public void travel(Vec3 input) {
        // Zeroing velocity stops the vanilla move step from carrying it away; tick() then places
        // it on the flank with snapToHost.
        if (isAttached()) {
            // pinned to the host's flank
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }
        super.travel(input);
    }

    @Override
    public boolean isPushable() {
        // an attached leech moves only with its host
        return !isAttached() && super.isPushable();
    }

    @Override
    protected void pushEntities() {
        if (!isAttached()) {
            super.pushEntities();
        }
    }

    @Override
    public boolean requiresCustomPersistence() {
        // An attached leech counts as persistent, so it is not despawned while riding.
        return super.requiresCustomPersistence() || isAttached();
    }

    /** An attached leech goes wherever its host goes; don't shred it on the way. */
    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Being carried inside or against the host's box, and through its falls or dives, would
        // otherwise cause these four damage types.
        if (isAttached() && (source.is(DamageTypes.IN_WALL) || source.is(DamageTypes.CRAMMING)
                || source.is(DamageTypes.FALL) || source.is(DamageTypes.DROWN))) {
            return true;
        }
        return super.isInvulnerableTo(level, source);
    }

    @Override
    protected Entity.MovementEmission getMovementEmission() {
        // EVENTS gives off movement game events but no step sounds.
        return Entity.MovementEmission.EVENTS;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SLIME_HURT_SMALL;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SLIME_DEATH_SMALL;
    }

    // ---- attachment ----

    public boolean isAttached() {
        return entityData.get(DATA_HOST) >= 0;
    }

    /**
     * On clients the id is resolved on every call; the result is null if the host is not loaded or
     * not a LivingEntity.
     */
    public @Nullable LivingEntity getHost() {
        if (!level().isClientSide()) {
            return host;
        }
        int id = entityData.get(DATA_HOST);
        return id >= 0 && level().getEntity(id) instanceof LivingEntity victim ? victim : null;
    }

    /** Degrees around the host, measured from the host's front (+Z). */
    public float getLatchAngle() {
        return entityData.get(DATA_ANGLE);
    }

    /** Mouth height as a fraction of the host's height. */
    public float getLatchHeight() {
        return entityData.get(DATA_HEIGHT);
    }

    public float getFed() {
        return entityData.get(DATA_FED);
    }

    /**
     * Pushes to clients at once, unlike the throttled updates in tick and tickAttached.
     */
    private void setFed(float value) {
        this.fed = Mth.clamp(value, 0.0F, 1.0F);
        entityData.set(DATA_FED, this.fed);
    }

    public int getLatchTicks() {
        return latchTicks;
    }

    /** What last pulled it off its host. */
    public @Nullable Release getLastRelease() {
        return lastRelease;
    }

    public long getTellTime() {
        return tellTime;
    }

    public long getLatchTime() {
        return latchTime;
    }

    /** Whether the strike rules say this leech should be hunting. */
    public boolean wantsToHunt() {
        // All five conditions must hold. A free leech in water at fed 0.29 with no grace left
        // hunts; at exactly 0.3 it does not.
        return !noHunt && !isAttached() && fed < HUNGRY && graceTicks <= 0 && isInWater();
    }

    /** Test handle: holds the strike rules off. */
    public void setNoHunt(boolean noHunt) {
        this.noHunt = noHunt;
    }

    /** Test handle: sets the fullness for a prepared scene. */
    public void setFedForCapture(float v) {
        setFed(v);
    }

    /** Test handle: sets the latch tick count for a prepared scene. */
    public void setLatchTicks(int ticks) {
        this.latchTicks = ticks;
    }

    /** Test handle: plays the rear-up on every client tracking it. */
    public void startTellForCapture() {
        // Only clients act on the event; the server's tellTicks is left untouched.
        level().broadcastEntityEvent(this, EVENT_TELL);
    }

    // ---- attachment geometry, shared with the model ----

    /** A tall, narrow host (like a player): free-angle slots instead of corners. */
    public static boolean upright(Entity host) {
        // A 0.6 × 1.8 player gives 1.8 >= 1.44, so upright. A 0.9-wide, 1.4-tall mob gives 1.4 <
        // 2.16, so corner slots.
        return host.getBbHeight() >= host.getBbWidth() * 2.4F;
    }

    /**
     * The world position a leech at {@code angle}/{@code height} sits at — on the host's
     * flank, rotated with the host's yaw.
     */
    public static Vec3 latchPoint(Entity host, double hx, double hy, double hz, float hostYaw, float angle, float height) {
        // Worked case: an upright host 0.6 wide and 1.8 tall at yaw 0, angle 90, height 0.2. fore
        // = 0, side = 0.6 × 0.42 = 0.252, so x = hx - 0.252 and z = hz. y = hy + max(0.32, 0.36) -
        // 0.15 = hy + 0.21.
        double w = host.getBbWidth();
        double th = Math.toRadians(angle);
        double fore;
        double side;
        if (upright(host)) {
            // an ellipse around the body, narrower front to back
            fore = w * 0.21 * Math.cos(th);
            side = w * 0.42 * Math.sin(th);
        } else {
            // snapped to the nearest corner of the body
            fore = w * 0.38 * (Math.cos(th) >= 0.0 ? 1.0 : -1.0);
            side = w * 0.35 * (Math.sin(th) >= 0.0 ? 1.0 : -1.0);
        }
        double yaw = Math.toRadians(hostYaw);
        // (-sin yaw, cos yaw) is the host's facing direction in world space, so fore runs along it
        // and side runs across it.
        double x = hx - Math.sin(yaw) * fore - Math.cos(yaw) * side;
        double z = hz + Math.cos(yaw) * fore - Math.sin(yaw) * side;
        // The MIN_LATCH_Y floor lifts the mouth on short hosts. A host 1.0 tall at height 0.12
        // gives 0.12, which is raised to 0.32.
        double y = hy + Math.max(MIN_LATCH_Y, host.getBbHeight() * height) - HALF_BOX;
        return new Vec3(x, y, z);
    }

    /** The body's yaw on the flank: it faces outward. */
    public static float latchYaw(Entity host, float hostYaw, float angle) {
        if (upright(host)) {
            return hostYaw + angle + 180.0F;
        }
        // Corner slots only face straight out to one side: the sign of the sine picks +90 or -90,
        // plus the same 180 turn as the upright case.
        return hostYaw + (Mth.sin(angle * Mth.DEG_TO_RAD) >= 0.0F ? 90.0F : -90.0F) + 180.0F;
    }

    /**
     * tick() calls this after super.tick on both sides, so the vanilla movement step never leaves
     * the leech behind. Fall distance is cleared because it rides through the host's falls.
     */
    private void snapToHost(LivingEntity victim) {
        Vec3 p = latchPoint(victim, victim.getX(), victim.getY(), victim.getZ(),
                victim.yBodyRot, getLatchAngle(), getLatchHeight());
        setPos(p.x, p.y, p.z);
        float yaw = latchYaw(victim, victim.yBodyRot, getLatchAngle());
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
        setDeltaMovement(Vec3.ZERO);
        resetFallDistance();
    }

    /**
     * tickAttached re-checks this every tick. A player host who switches to creative, or a
     * difficulty change to peaceful, releases the leech with HOST_GONE.
     */
    public boolean canHost(LivingEntity target) {
        if (target == this || !target.isAlive() || target instanceof GiantLeech
                || target instanceof RootedPlant || target.isSpectator() || target.isInvulnerable()
                || target.typeHolder().is(IGNORES)) {
            return false;
        }
        if (target instanceof Player player) {
            return !player.isCreative() && level().getDifficulty() != Difficulty.PEACEFUL;
        }
        return true;
    }

    public boolean canLatchOnto(LivingEntity target) {
        // Water is required only at the moment of latching; tickAttached does not check it, so the
        // leech stays on when the host climbs out.
        return canHost(target) && target.isInWater() && countOn(target) < MAX_PER_HOST;
    }

    /**
     * Counts only leeches whose getHost() is this victim inside the victim's box grown by one
     * block. On clients getHost resolves through the synched id.
     */
    public static int countOn(LivingEntity victim) {
        return victim.level().getEntitiesOfClass(GiantLeech.class, victim.getBoundingBox().inflate(1.0),
                leech -> leech.getHost() == victim).size();
    }

    /** Attach to a host, taking a free slot so a group spreads round the host. */
    public boolean latchOnto(LivingEntity target) {
        // Runs on the server only. Water is not checked here, unlike canLatchOnto.
        if (level().isClientSide() || isAttached() || !canHost(target) || countOn(target) >= MAX_PER_HOST) {
            return false;
        }

        double dx = getX() - target.getX();
        double dz = getZ() - target.getZ();
        // Bearing of this leech seen from the host, relative to the host's body yaw, in the same
        // convention as latchPoint. A leech straight along +Z from a host at yaw 0 gets atan2(0,
        // dz) = 0, the host's front.
        float from = Mth.wrapDegrees((float) (Mth.atan2(-dx, dz) * Mth.RAD_TO_DEG) - target.yBodyRot);

        List<GiantLeech> others = level().getEntitiesOfClass(GiantLeech.class, target.getBoundingBox().inflate(1.0),
                leech -> leech.getHost() == target);
        float angle = from;
        if (upright(target)) {
            // step round in 110-degree jumps until a slot is free
            for (int tries = 0; tries < 4 && taken(others, angle); tries++) {
                angle = Mth.wrapDegrees(angle + 110.0F);
            }
        } else {
            // the closest free corner
            float best = Float.MAX_VALUE;
            for (float corner : CORNERS) {
                float off = Math.abs(Mth.wrapDegrees(corner - from));
                if (off < best && !taken(others, corner)) {
                    best = off;
                    angle = corner;
                }
            }
        }

        host = target;
        lastHostPos = target.position();
        latchTicks = 0;
        latchTime = level().getGameTime();
        // Angle and height are written before snapToHost, which reads them back from synched data.
        entityData.set(DATA_ANGLE, angle);
        entityData.set(DATA_HEIGHT, 0.12F + random.nextFloat() * 0.18F);
        // Written after the slot fields, so isAttached turns true with the slot already in place.
        entityData.set(DATA_HOST, target.getId());
        // Drops the path and target so navigation and the move control do not fight the pinning.
        getNavigation().stop();
        setTarget(null);
        snapToHost(target);
        playSound(SoundEvents.SLIME_ATTACK, 0.8F, 0.6F + random.nextFloat() * 0.1F);
        return true;
    }

    private static boolean taken(List<GiantLeech> others, float angle) {
        for (GiantLeech other : others) {
            // A slot within 70 degrees of another leech's counts as taken. Corners 90 apart can
            // therefore both be used, and upright 110-degree steps clear a neighbour.
            if (Math.abs(Mth.wrapDegrees(other.getLatchAngle() - angle)) < 70.0F) {
                return true;
            }
        }
        return false;
    }

    public void release() {
        release(Release.SATED);
    }

    /** Let go. Sated, it may hunt again at once; for any other reason it waits out a
     *  grace period first. */
    public void release(Release reason) {
        // Kept in a local because host is cleared before the push-away below still needs the
        // victim.
        LivingEntity victim = host;
        // Returns early when neither the synched id nor the field is set, so a second release call
        // changes nothing.
        if (!isAttached() && victim == null) {
            return;
        }
        host = null;
        lastHostPos = null;
        latchTicks = 0;
        lastRelease = reason;
        entityData.set(DATA_HOST, -1);
        // A sated leech may hunt on its next check; any other reason blocks hunting for 100 ticks.
        graceTicks = reason == Release.SATED ? 0 : RELEASE_GRACE;
        resetFallDistance();

        if (victim != null) {
            // drop off away from the host
            Vec3 away = position().subtract(victim.position()).multiply(1.0, 0.0, 1.0);
            // Guards against normalising a zero vector when the leech is level with the host's
            // centre; it then just pops straight up.
            away = away.lengthSqr() > 1e-6 ? away.normalize() : Vec3.ZERO;
            setDeltaMovement(away.x * 0.15, 0.12, away.z * 0.15);
        }

        // driven off by heat: hiss and smoke
        if (reason == Release.HEAT && level() instanceof ServerLevel server) {
            playSound(SoundEvents.FIRE_EXTINGUISH, 0.5F, 1.6F);
            server.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 0.15, getZ(), 6, 0.1, 0.1, 0.1, 0.01);
        }
    }

    private void tickAttached(ServerLevel level) {
        LivingEntity victim = host;
        // Any failed check lets go with HOST_GONE: a missing, dead, removed or cross-dimension
        // host, one canHost now rejects, or a jump of more than 8 blocks in a tick.
        if (victim == null || !victim.isAlive() || victim.isRemoved() || victim.level() != level
                || !canHost(victim) || (lastHostPos != null && victim.position().distanceToSqr(lastHostPos) > 64.0)) {
            release(Release.HOST_GONE);
            return;
        }
        lastHostPos = victim.position();
        latchTicks++;
        // Fills 1/600 per tick, so 0 to full takes exactly LATCH_TICKS. Clients see it only every
        // 10th tick.
        fed = Math.min(1.0F, fed + 1.0F / LATCH_TICKS);
        if (latchTicks % 10 == 0) {
            entityData.set(DATA_FED, fed);
        }

        // fire drives it off: on the leech, on the host, or a lit campfire next to the host
        if (isOnFire() || victim.isOnFire() || (latchTicks % 10 == 0 && nearLitCampfire(level, victim))) {
            release(Release.HEAT);
            return;
        }

        if (latchTicks >= LATCH_TICKS) {
            // Forces fed to exactly 1 in case float steps left it just short.
            setFed(1.0F);
            release(Release.SATED);
            return;
        }
        // Tick 40 gives (0 % 80) = 0, a bite; tick 120 gives 80 % 80 = 0, a bite; tick 100 gives
        // 60, no bite.
        if (latchTicks >= FIRST_BITE && (latchTicks - FIRST_BITE) % BITE_INTERVAL == 0) {
            // Health is checked only on bite ticks, right before the bite would land.
            if (victim.getHealth() <= LAST_HEARTS) {
                // leave the host alive and let go with at least enough to stop hunting
                setFed(Math.max(fed, HUNGRY));
                release(Release.SATED);
                return;
            }
            drain(level, victim);
        }
    }

    /** The bite: attack damage of the leech's bite type, with a drinking sound on a hit. */
    public boolean drain(ServerLevel level, LivingEntity victim) {
        Holder<DamageType> type = level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(BITE);
        // This leech is both the direct and the causing entity. The amount is the ATTACK_DAMAGE
        // attribute from the Endermite-based set.
        boolean hurt = victim.hurtServer(level, new DamageSource(type, this, this),
                (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        if (hurt) {
            // Runs only when the hit landed, which is also the only case that plays the drinking
            // sound.
            setLastHurtMob(victim);
            playSound(SoundEvents.GENERIC_DRINK.value(), 0.6F, 0.5F + random.nextFloat() * 0.15F);
        }
        return hurt;
    }

    public static boolean nearLitCampfire(Level level, Entity host) {
        // For a 0.6 × 1.8 host standing at a block centre, this covers blocks one out on each side
        // and from one below to two above: 3 × 4 × 3 = 36 positions.
        AABB box = host.getBoundingBox().inflate(1.0, 0.5, 1.0);
        BlockPos from = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos to = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            if (CampfireBlock.isLitCampfire(level.getBlockState(pos))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Only a hit that lands while attached makes it let go; fire-tagged damage counts as heat.
        boolean wasAttached = isAttached();
        boolean hurt = super.hurtServer(level, source, amount);
        if (wasAttached && hurt) {
            release(source.is(DamageTypeTags.IS_FIRE) ? Release.HEAT : Release.HIT);
        }
        return hurt;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!isAttached()) {
            return super.mobInteract(player, hand);
        }
        ItemStack stack = player.getItemInHand(hand);
        // The server performs the release. Both sides return SUCCESS so the client plays the hand
        // swing.
        if (stack.is(REPELLENTS)) {
            if (!level().isClientSide()) {
                release(Release.HEAT);
            }
            return InteractionResult.SUCCESS;
        }
        // Only an empty main hand picks the leech up; an empty off hand falls through to super.
        if (stack.isEmpty() && hand == InteractionHand.MAIN_HAND) {
            if (!level().isClientSide()) {
                release(Release.PICKED);
                playSound(SoundEvents.BUCKET_FILL_FISH, 0.6F, 1.4F);
                // Uses the vanilla inventory helper, which drops the item if there is no room. The
                // entity is discarded right after.
                player.getInventory().placeItemBackInInventory(new ItemStack((ItemLike) GiantLeechModule.LEECH.get()));
                discard();
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public void tick() {
        // Order matters here: server state updates first, then vanilla ticking, then snapping onto
        // the host, then client animation.
        if (level() instanceof ServerLevel server) {
            if (graceTicks > 0) {
                graceTicks--;
            }
            if (isAttached()) {
                tickAttached(server);
            } else if (fed > 0.0F) {
                fed = Math.max(0.0F, fed - 1.0F / DIGEST_TICKS);
                if (tickCount % 20 == 0) {
                    entityData.set(DATA_FED, fed);
                }
            }
        }

        if (!isAttached()) {
            // While free, the body yaw follows the yaw set by the move control.
            yBodyRot = getYRot();
        }
        super.tick();

        LivingEntity victim = getHost();
        // On clients the host may not be loaded; the leech is then not snapped that tick.
        if (isAttached() && victim != null) {
            snapToHost(victim);
        }

        if (level().isClientSide()) {
            body.tick(this, isAttached());
            rearO = rear;
            boolean rearing = tellTicks > TELL_TICKS - 4;
            if (tellTicks > 0) {
                tellTicks--;
            }
            // Moves toward the goal by at most +0.3 or -0.2 per tick, so 0 reaches 1 in 4 ticks
            // and falls back in 5.
            rear += Mth.clamp((rearing ? 1.0F : 0.0F) - rear, -0.2F, 0.3F);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_TELL) {
            // Always 20 client ticks, separate from the server's TELL_TICKS.
            tellTicks = 20;
        } else {
            super.handleEntityEvent(id);
        }
    }

    public GiantLeechBody.Tracker body() {
        return body;
    }

    public float getRear(float partialTicks) {
        // Blends last tick's rear with this tick's by the frame fraction.
        return Mth.lerp(partialTicks, rearO, rear);
    }

    /** Fuller leeches move slower. */
    private double speedFor(double base) {
        // Full (fed 1) gives 0.55 × base; HUNT at fed 0.5 gives 0.775.
        return base * (1.0 - 0.45 * fed);
    }

    /** Swim when there is water, crawl when there isn't. */
    static final class LeechMoveControl extends MoveControl {
        private final GiantLeech leech;
        private float pitch;

        LeechMoveControl(GiantLeech leech) {
            super(leech);
            this.leech = leech;
        }

        @Override
        public void tick() {
            // When attached or with no pending MOVE_TO, every movement input is zeroed so the
            // leech holds still.
            if (leech.isAttached() || this.operation != MoveControl.Operation.MOVE_TO) {
                mob.setSpeed(0.0F);
                mob.setXxa(0.0F);
                mob.setYya(0.0F);
                mob.setZza(0.0F);
                return;
            }
            // Uses up this request; navigation issues a fresh MOVE_TO each tick it still wants to
            // move.
            this.operation = MoveControl.Operation.WAIT;

            double xd = this.wantedX - mob.getX();
            double yd = this.wantedY - mob.getY();
            double zd = this.wantedZ - mob.getZ();
            double dd = xd * xd + yd * yd + zd * zd;
            // Squared-distance threshold: within about 0.0005 blocks the forward and vertical
            // inputs are dropped.
            if (dd < 2.5E-7F) {
                mob.setZza(0.0F);
                mob.setYya(0.0F);
                return;
            }

            // Target yaw in Minecraft's convention (0 faces +Z); the turn is limited to 12 degrees
            // per tick.
            float yRotD = (float) (Mth.atan2(zd, xd) * Mth.RAD_TO_DEG) - 90.0F;
            mob.setYRot(this.rotlerp(mob.getYRot(), yRotD, 12.0F));
            mob.yBodyRot = mob.getYRot();
            mob.yHeadRot = mob.getYRot();

            float speed = (float) (this.speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
            if (mob.isInWater()) {
                // slower in water, pitching toward the target
                speed *= 0.36F;
                mob.setSpeed(speed);
                double flat = Math.sqrt(xd * xd + zd * zd);
                float xRotD = -(float) (Mth.atan2(yd, flat) * Mth.RAD_TO_DEG);
                // xRotD is negative when the target is above. Pitch is clamped to ±60 and turns at
                // most 5 degrees a tick.
                pitch = this.rotateTowards(pitch, Mth.clamp(xRotD, -60.0F, 60.0F), 5.0F);
                mob.setXRot(pitch);
                float cos = Mth.cos(pitch * Mth.DEG_TO_RAD);
                float sin = Mth.sin(pitch * Mth.DEG_TO_RAD);
                mob.zza = cos * speed;
                mob.yya = -sin * speed;
            } else {
                // a slow crawl on land, slower still while turning
                pitch = this.rotateTowards(pitch, 0.0F, 10.0F);
                mob.setXRot(pitch);
                float left = Math.abs(Mth.wrapDegrees(mob.getYRot() - yRotD));
                // Up to 10 degrees off keeps full speed; 35 off gives 0.5; 60 or more stops
                // forward crawl until the yaw catches up.
                float turning = 1.0F - Mth.clamp((left - 10.0F) / 50.0F, 0.0F, 1.0F);
                mob.setSpeed(speed * 0.5F * turning);
            }
        }
    }

    /** Distance from this leech's centre to another entity's box, not to its centre. */
    double distanceToBox(Entity e) {
        AABB b = e.getBoundingBox();
        Vec3 c = getBoundingBox().getCenter();
        // Each axis contributes only the gap outside the box, so the result is 0 when the centre
        // lies inside the other entity's box.
        double dx = Math.max(0.0, Math.max(b.minX - c.x, c.x - b.maxX));
        double dy = Math.max(0.0, Math.max(b.minY - c.y, c.y - b.maxY));
        double dz = Math.max(0.0, Math.max(b.minZ - c.z, c.z - b.maxZ));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Hunt in water and latch: close in on prey, rear up as a tell, then lunge. */
    final class LatchGoal extends Goal {
        private @Nullable LivingEntity prey;
        private int tell;
        private int lunge;
        private int time;
        private int repath;

        LatchGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        private @Nullable LivingEntity findPrey() {
            LivingEntity target = getTarget();
            // The current target wins whenever it is eligible and in range, even if another
            // candidate is closer.
            if (target != null && canLatchOnto(target) && distanceToBox(target) <= HUNT_RANGE) {
                return target;
            }
            LivingEntity best = null;
            double bestDist = Double.MAX_VALUE;
            for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(HUNT_RANGE, 3.0, HUNT_RANGE), GiantLeech.this::canLatchOnto)) {
                double d = distanceToBox(e);
                if (d < bestDist) {
                    bestDist = d;
                    best = e;
                }
            }
            return best;
        }

        @Override
        public boolean canUse() {
            // The search runs once every 10 ticks, staggered by entity id so leeches do not all
            // search on the same tick.
            if (!wantsToHunt() || (tickCount + getId()) % 10 != 0) {
                return false;
            }
            prey = findPrey();
            return prey != null;
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity p = prey;
            // Any hunt is dropped after 300 ticks, as soon as the leech is attached, or when
            // noHunt is set.
            if (p == null || isAttached() || !p.isAlive() || time > 300 || noHunt) {
                return false;
            }
            // through the tell and the lunge it commits as long as the prey stays close
            if (tell > 0 || lunge > 0) {
                // During tell and lunge, water and eligibility are not re-checked; only distance
                // ends the strike.
                return distanceToBox(p) <= TELL_RANGE + 1.5;
            }
            // Outside a strike it needs an eligible prey within 8 blocks and the leech still in
            // water.
            return canLatchOnto(p) && distanceToBox(p) <= 8.0 && isInWater();
        }

        @Override
        public void start() {
            tell = 0;
            lunge = 0;
            time = 0;
            repath = 0;
        }

        @Override
        public void stop() {
            // Grace is only ever raised to 20, never shortened, so a longer RELEASE_GRACE
            // survives.
            if (tell > 0 || lunge > 0) {
                // an aborted strike: a short pause before hunting again
                graceTicks = Math.max(graceTicks, 20);
            }
            prey = null;
            tell = 0;
            lunge = 0;
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity p = prey;
            if (p == null) {
                return;
            }
            time++;
            double dist = distanceToBox(p);
            getLookControl().setLookAt(p, 30.0F, 30.0F);

            if (tell == 0 && lunge == 0) {
                // Starting the tell stops the path, broadcasts EVENT_TELL for the client rear, and
                // stamps tellTime.
                if (dist <= TELL_RANGE) {
                    tell = TELL_TICKS;
                    tellTime = level().getGameTime();
                    getNavigation().stop();
                    level().broadcastEntityEvent(GiantLeech.this, EVENT_TELL);
                    playSound(SoundEvents.SLIME_SQUISH_SMALL, 0.9F, 0.7F);
                } else if (--repath <= 0) {
                    repath = 10;
                    getNavigation().moveTo(p, speedFor(HUNT));
                }
                return;
            }

            if (tell > 0) {
                // slow down while rearing up
                setDeltaMovement(getDeltaMovement().multiply(0.5, 1.0, 0.5));
                if (--tell == 0) {
                    lunge = LUNGE_TICKS;
                }
                return;
            }

            // lunge: straight at the prey horizontally, toward its front latch point vertically
            Vec3 aim = latchPoint(p, p.getX(), p.getY(), p.getZ(), p.yBodyRot, 0.0F, 0.2F).subtract(position());
            // Horizontal aim runs between the two centres; only the vertical part comes from the
            // front latch point.
            Vec3 aimFlat = new Vec3(p.getX() - getX(), aim.y, p.getZ() - getZ());
            if (aimFlat.lengthSqr() > 1.0E-6) {
                // A fixed 0.35 blocks per tick, reapplied each lunge tick.
                setDeltaMovement(aimFlat.normalize().scale(0.35));
            }
            lunge--;
            // It latches on contact (0.8), or on the last lunge tick if within 2.5; the prey must
            // still be in water and eligible.
            boolean close = dist <= 0.8 || (lunge == 0 && dist <= TELL_RANGE + 0.5);
            if (close && p.isInWater() && canLatchOnto(p)) {
                latchOnto(p);
            } else if (lunge == 0) {
                // Missing ends the hunt on the next continue check. Both counters are 0 by then,
                // so stop adds no grace.
                prey = null;
            }
        }
    }

    /** Out of water, head for the nearest water. */
    final class SeekWaterGoal extends Goal {
        private @Nullable BlockPos water;
        private int cooldown;

        SeekWaterGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // The cooldown counts down only on checks that reach it: on ground, out of water and
            // free. The block search then runs every 40 such checks.
            if (isAttached() || isInWater() || !onGround() || --cooldown > 0) {
                return false;
            }
            cooldown = 40;
            // Searches within 6 blocks horizontally and 2 vertically for the closest water block.
            Optional<BlockPos> found = BlockPos.findClosestMatch(blockPosition(), 6, 2,
                    pos -> level().getFluidState(pos).is(FluidTags.WATER));
            water = found.orElse(null);
            return water != null;
        }

        @Override
        public void start() {
            BlockPos w = water;
            if (w != null) {
                // Heads for the block centre at the TO_WATER modifier scaled by fullness.
                getNavigation().moveTo(w.getX() + 0.5, w.getY(), w.getZ() + 0.5, speedFor(TO_WATER));
            }
        }

        @Override
        public boolean canContinueToUse() {
            // Ends on reaching water or when the path finishes or fails.
            return !isAttached() && !isInWater() && !getNavigation().isDone();
        }
    }

    /** Drifts around the water, usually toward the bottom. */
    final class WanderGoal extends Goal {
        private double tx;
        private double ty;
        private double tz;

        WanderGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // About one check in 80 starts a wander, and only while free and in water.
            if (isAttached() || !isInWater() || getRandom().nextInt(80) != 0) {
                return false;
            }
            RandomSource random = getRandom();
            BlockPos base = blockPosition();
            for (int i = 0; i < 10; i++) {
                // Offsets run -6..6 horizontally and -2..2 vertically; up to 10 tries for a water
                // block.
                BlockPos p = base.offset(random.nextInt(13) - 6, random.nextInt(5) - 2, random.nextInt(13) - 6);
                if (!level().getFluidState(p).is(FluidTags.WATER)) {
                    continue;
                }
                // usually settle deeper — a leech lurks, it doesn't sweep the surface
                if (random.nextFloat() < 0.7F) {
                    int drop = 0;
                    while (drop < 4 && level().getFluidState(p.below()).is(FluidTags.WATER)) {
                        p = p.below();
                        drop++;
                    }
                }
                tx = p.getX() + 0.5;
                // The target is the block's bottom face, which keeps the leech low in the water.
                ty = p.getY();
                tz = p.getZ() + 0.5;
                return true;
            }
            return false;
        }

        @Override
        public void start() {
            getNavigation().moveTo(tx, ty, tz, speedFor(WANDER));
        }

        @Override
        public boolean canContinueToUse() {
            // Wandering ends on arrival, on a path failure, or on latching.
            return !isAttached() && !getNavigation().isDone();
        }
    }
}
