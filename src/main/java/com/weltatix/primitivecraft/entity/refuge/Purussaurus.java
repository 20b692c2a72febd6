package com.weltatix.primitivecraft.entity.refuge;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.RefugesConfig;
import com.weltatix.primitivecraft.entity.herd.GaitTracker;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jspecify.annotations.Nullable;

/**
 * Purussaurus — an amphibious ambush predator that hunts players and tagged prey in or beside
 * deep water.
 * <p>
 * The predation runs in four phases, all server-driven:
 * <ol>
 *   <li><b>Stalk</b> — {@link HuntGoal} swims it toward the water beside the prey, or under the
 *       boat the prey rides in; a rammed boat {@linkplain #capsize capsizes} and throws its riders
 *       out.</li>
 *   <li><b>Sink</b> — it drops and holds for a moment, telegraphed by a line of bubbles running
 *       toward the prey.</li>
 *   <li><b>Lunge</b> — it bursts at the target; a bite that lands {@linkplain #seize seizes} it.</li>
 *   <li><b>Death roll</b> — for up to 4.5 seconds it drags the prey toward deep water, biting
 *       every 1.5 seconds, until the victim breaks free (6 damage dealt), dies, or is lost.</li>
 * </ol>
 */
public class Purussaurus extends PathfinderMob implements Enemy {
    public static final String ID = "purussaurus";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;
    public static final float WIDTH = 1.95f;
    public static final float HEIGHT = 1.1f;
    /** Entity tag: what it hunts beyond players. */
    public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE,
            PrimitiveCraft.id("purussaurus_prey"));
    public static final int XP = 20;
    /** Ticks it stands still after a bite. */
    public static final int ATTACK_TICKS = 10;
    /** Ticks stunned after a shield stop. */
    public static final int STUN_TICKS = 40;
    /** Damage its post-stun thrash deals to everything in reach. */
    public static final float ROAR_DAMAGE = 6f;
    public static final double ROAR_RADIUS = 4.0;

    public static final double BASE_SPEED = 0.30;
    /** A touch faster while it has a target. */
    public static final double HUNT_SPEED = 0.35;
    /** Range within which it picks up targets. */
    public static final double AMBUSH_RANGE = 14.0;
    public static final double EDGE_REACH = 3.0;
    /** Distance from the prey at which it sinks to strike. */
    public static final double LUNGE_REACH = 4.5;
    /** Ticks sunk under the prey before it strikes; the bubble trail is the warning. */
    public static final int SINK_TICKS = 30;
    /** Ticks to land the bite or reach the boat before giving up. */
    public static final int LUNGE_TICKS = 14;
    /** Death-roll duration: ~4.5 seconds of being held under and waved around. */
    public static final int ROLL_TICKS = 90;
    /** Ticks between snaps while rolling. */
    public static final int TWIST_INTERVAL = 30;
    public static final float TWIST_DAMAGE = 6f;
    /** Damage dealt to it by its prey that breaks the death roll. */
    public static final float BREAK_FREE = 6f;
    /** Ticks before it is interested in anything again after a release. */
    public static final int COOLDOWN = 60;
    /** Forward distance of the mouth from the body centre — bites and grabs reach this far. */
    public static final double MOUTH_AHEAD = 2.6;

    // ---- multipart geometry: the tail, mid-body and chin are their own clickable boxes ---------

    /** How far ahead of the body centre each part sits (negative is behind). */
    private static final double[] PART_AHEAD = {2.3, -2.2, -3.5};
    /** Part hitbox widths; heights are 0.8 of these. */
    private static final float[] PART_SIZES = {1.1f, 1.2f, 0.85f};

    // ---- postures, synced to the client so the model can pose by phase -------------------------

    public static final byte IDLE = 0;
    /** Swimming toward the prey. */
    public static final byte STALK = 1;
    /** Sunk under its prey — the bubble-trail telegraph. */
    public static final byte SINK = 2;
    public static final byte LUNGE = 3;
    /** Death roll: it has the prey and is twisting with it. */
    public static final byte ROLL = 4;
    /** Shield-stopped. */
    public static final byte STUNNED = 5;
    /** Rising into the hull of the target's boat, then the capsize. */
    public static final byte RAM = 6;

    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(Purussaurus.class, EntityDataSerializers.BYTE);

    private static final RefugesHold HOLD = new RefugesHold(PrimitiveCraft.id("purussaurus_hold_movement"),
            PrimitiveCraft.id("purussaurus_hold_jump"), PrimitiveCraft.id("purussaurus_hold_gravity"));

    /**
     * One slot per PART_AHEAD entry; PART_AHEAD and PART_SIZES must stay the same length, as the
     * constructor and tickParts index both by the same i.
     */
    private final RefugesPart[] parts = new RefugesPart[PART_AHEAD.length];

    private final RefugesWarmth warmth = new RefugesWarmth(this, PrimitiveCraft.id("purussaurus_chill"));

    private int attackTick;
    private int stunnedTick;
    private int roarTick;
    private int cooldown;

    private int rollTicks;
    private int twists;
    private float victimDamage;
    private @Nullable LivingEntity held;
    /** Where the death roll drags the prey: deep water away from where it was caught, cleared on release. */
    private @Nullable Vec3 dragTo;

    /** Why the last hold ended. */
    public enum Release { TIMEOUT, BROKEN_FREE, ALLY, VICTIM_GONE, DIED, MANUAL }

    private @Nullable Release lastRelease;
    private boolean scripted;

    /** Game times of the last sink, bite and capsize; -1 until one happens. */
    private long sinkTime = -1;
    private long biteTime = -1;
    private long capsizeTime = -1;

    /** Death-roll flip angle, integrated on the client (pose only). */
    private float rollAngle, rollAngleO;

    /** 0 land, 1 water: blends the body pose between walking and swimming. */
    private float swimAnim, swimPhase, swimPhaseO;
    /** 0 closed, 1 full throw: the lunge pose. */
    private float lungeAnim, lungeAnimO;
    /** 0 jaws shut, 1 jaws wide: slightly open in the roll, wide while stunned. */
    private float gapeAnim, gapeAnimO;

    /** Client walk/swim cycle. */
    private final GaitTracker gait = new GaitTracker(PurussaurusGait.SPEC);

    public Purussaurus(EntityType<? extends Purussaurus> type, Level level) {
        super(type, level);
        this.xpReward = XP;
        this.setPathfindingMalus(PathType.WATER, 0.0f);
        this.moveControl = new RefugesMoveControl(this, 20, 8, 1.0f);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new RefugesPart(this, PART_SIZES[i], PART_SIZES[i] * 0.8f);
        }
        // The parent assigned an id before the parts existed; make room for the colliders.
        this.setId(ENTITY_COUNTER.getAndAdd(parts.length + 1) + 1);
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        for (int i = 0; i < parts.length; i++) {
            // Part ids follow the body id in order, so a part's id minus its index minus one is
            // always the body id; anything that reassigns the body id moves every part with it.
            parts[i].setId(id + i + 1);
        }
    }

    public static EntityType.Builder<Purussaurus> configure(EntityType.Builder<Purussaurus> builder) {
        return builder.sized(WIDTH, HEIGHT).eyeHeight(0.85f).clientTrackingRange(10).notInPeaceful();
    }

    /** Vanilla ravager attributes. */
    public static AttributeSupplier.Builder createAttributes() {
        return Ravager.createAttributes();
    }

    /** In water at least two blocks deep, dark enough unless the reason ignores light, one per
     *  48 blocks, never in peaceful; spawners skip the placement checks. */
    public static boolean checkSpawnRules(EntityType<Purussaurus> type, ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (!RefugesConfig.allows(RefugesConfig.PURUSSAURUS_SPAWNS, reason)
                || level.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        // Spawners skip water, light and spacing checks, but not the config and peaceful gate
        // above.
        if (EntitySpawnReason.isSpawner(reason)) return true;
        // The block and the block below must both be water, so spawns are at least two deep; one
        // Purussaurus within 48 blocks blocks another.
        return level.getFluidState(pos).is(FluidTags.WATER)
                && level.getFluidState(pos.below()).is(FluidTags.WATER)
                && (EntitySpawnReason.ignoresLightRequirements(reason)
                    || Monster.isDarkEnoughToSpawn(level, pos, random))
                && level.getEntitiesOfClass(Purussaurus.class, new AABB(pos).inflate(48)).isEmpty();
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new AmphibiousPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new RefugesWarmth.ReturnGoal(this, () -> warmth, 1.0));
        this.goalSelector.addGoal(1, new HuntGoal());
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10,
                true, false,
                (target, level) -> !scripted
                        && warmth.canHunt()
                        && (target instanceof Player || target.is(PREY))
                        && distanceToSqr(target) <= AMBUSH_RANGE * AMBUSH_RANGE
                        && withinReachOfWater(target)));
    }

    /** Whether the target is in or beside deep water, or riding a boat when capsizing is enabled. */
    public boolean withinReachOfWater(LivingEntity target) {
        if (target.isPassenger()) {
            // A rider is a target only in a boat and when capsizing is on; other vehicles are
            // never targeted.
            return target.getVehicle() instanceof AbstractBoat
                    && RefugesConfig.capsizesBoats();
        }
        return target.isInWater() || waterNear(target) != null;
    }

    /**
     * The water block (with water below it) horizontally nearest the target within a 3-block
     * reach, preferring the higher block on ties, or null.
     */
    public @Nullable BlockPos waterNear(LivingEntity target) {
        BlockPos at = target.blockPosition();
        final double horizon = 3.0;
        int r = Mth.ceil(horizon);
        BlockPos best = null;
        // The tiny margin admits blocks at exactly 3 blocks' horizontal distance; corner blocks
        // beyond that are skipped.
        double bestDist = horizon * horizon + 0.01;
        // Looks 3 blocks out each way on X and Z and from 2 below to level with the prey, so water
        // above the prey is never picked.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-r, -2, -r), at.offset(r, 0, r))) {
            if (!level().getFluidState(p).is(FluidTags.WATER)) continue;
            if (!level().getFluidState(p.below()).is(FluidTags.WATER)) continue; // open underneath only
            // Distance from the prey's real XZ; near-ties go to the higher block.
            double dx = p.getX() + 0.5 - target.getX();
            double dz = p.getZ() + 0.5 - target.getZ();
            double d = dx * dx + dz * dz;
            // Strictly closer by more than 1e-6 wins; a tie within 1e-6 goes to the higher block,
            // so iteration order decides nothing.
            if (d < bestDist - 1e-6
                    || (best != null && Math.abs(d - bestDist) < 1e-6 && p.getY() > best.getY())) {
                bestDist = d;
                best = p.immutable();
            }
        }
        return best;
    }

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

    public void setScripted(boolean scripted) {
        this.scripted = scripted;
    }

    /** Pins the warmth state; null clears the override. */
    public void setWarmthOverride(@Nullable Boolean warm) {
        warmth.setOverride(warm);
    }

    /** Sets the synced posture directly. */
    public void forceState(int state) {
        setState((byte) state);
    }

    public RefugesWarmth warmth() {
        return warmth;
    }

    public @Nullable LivingEntity held() {
        return held;
    }

    public @Nullable Release lastRelease() {
        return lastRelease;
    }

    public int twists() {
        return twists;
    }

    public long sinkTime() {
        return sinkTime;
    }

    public long biteTime() {
        return biteTime;
    }

    public long capsizeTime() {
        return capsizeTime;
    }

    public int stunnedTicks() {
        return stunnedTick;
    }

    public static boolean isHeld(LivingEntity e) {
        return HOLD.isPinned(e);
    }

    public boolean isMultipartEntity() {
        return true;
    }

    public PartEntity<?>[] getParts() {
        return parts;
    }

    /** Put the collision parts along the body: the chin over the mouth, then the mid-body and the
     *  tail out behind. */
    private void tickParts() {
        // Parts follow the body yaw, not the head, so turning the head does not move the hitboxes.
        Vec3 direction = Vec3.directionFromRotation(0.0f, yBodyRot);
        for (int i = 0; i < parts.length; i++) {
            RefugesPart part = parts[i];
            part.place(getX() + direction.x * PART_AHEAD[i],
                    getY() + 0.05,
                    getZ() + direction.z * PART_AHEAD[i]);
        }
    }

    /**
     * Swimming: it glides with light drag, holds its depth with a bob while idle or stalking, and
     * drops while sinking or while falling back from a ram.
     */
    @Override
    protected void travelInWater(Vec3 input, double baseGravity, boolean isFalling, double oldY) {
        this.moveRelative(0.1f, input);
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 v = this.getDeltaMovement().scale(0.9);
        byte state = getState();
        // Sinks while in SINK, and during RAM only once its rise has peaked, so the 0.7 upward
        // launch is not damped.
        if (state == SINK || state == RAM && getDeltaMovement().y <= 0) {
            v = v.add(0, -0.02, 0);
        } else if ((state == IDLE || state == STALK)
                && (getNavigation().isDone() || state == STALK)) {
            // Neutral buoyancy with a bob: rise while the eye is underwater, sink when it is above.
            BlockPos eye = BlockPos.containing(getX(), getEyeY() + 0.1, getZ());
            v = v.add(0, level().getFluidState(eye).is(FluidTags.WATER) ? 0.015 : -0.015, 0);
        }
        this.setDeltaMovement(v);
    }

    /** Only blocks collision matters; the water it spawns in does not count as an obstruction. */
    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        return level.isUnobstructed(this);
    }

    /** It swims through currents instead of being carried by them. */
    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    // ---- behaviour: the predation -------------------------------------------------------------

    @Override
    protected boolean isImmobile() {
        // Stands in place while biting, stunned or roaring.
        return super.isImmobile() || attackTick > 0 || stunnedTick > 0 || roarTick > 0;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!this.isAlive() || level().isClientSide()) return;

        // Attacks, stuns and roars stand it still.
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Zeroing the base speed also stops AI movement when the state has no pathing of its
            // own; the value is eased back up once it can move again.
            if (isImmobile()) {
                speed.setBaseValue(0.0);
            } else {
                // Glide toward the hunt or base speed instead of snapping to it.
                speed.setBaseValue(Mth.lerp(0.10, speed.getBaseValue(),
                        getTarget() != null ? HUNT_SPEED : BASE_SPEED));
            }
        }

        if (roarTick > 0) {
            roarTick--;
            // The thrash lands 10 ticks into the 20-tick roar; this is the only place thrash runs.
            if (roarTick == 10) {
                thrash();
            }
        }
        if (attackTick > 0) {
            attackTick--;
        }
        if (stunnedTick > 0) {
            stunnedTick--;
            // Reaches zero only once per stun, so the roar is set once; the posture resets only if
            // nothing else has since changed it.
            if (stunnedTick == 0) {
                // Recovered: roar, then thrash at everything in reach.
                playSound(SoundEvents.RAVAGER_ROAR, 1.2f, 0.6f);
                roarTick = 20;
                if (getState() == STUNNED) setState(IDLE);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel level) {
            warmth.tick();
            if (held != null) {
                tickRoll(level);
            }
            if (cooldown > 0) {
                cooldown--;
            }
        } else {
            // Visuals only: these read synced state and emit effects, never motion.
            clientTick();
        }
        tickParts();
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        attackTick = ATTACK_TICKS;
        playSound(SoundEvents.EVOKER_FANGS_ATTACK, 2.0f, 0.4f);
        return super.doHurtTarget(level, target);
    }

    /** A shield blocked the bite: half the time it is stunned and the defender is pushed away,
     *  otherwise the defender is thrown back hard. Nothing happens while it is roaring. */
    @Override
    protected void blockedByItem(LivingEntity defender) {
        // While roaring, shield blocks do nothing; roarTick is 20 right after a stun ends, which
        // keeps stuns from chaining.
        if (roarTick == 0) {
            if (random.nextDouble() < 0.5) {
                stun();
                defender.push(this);
            } else {
                strongKnockback(defender);
            }
            defender.hurtMarked = true;
        }
    }

    /** Startled: lets go of its prey and spends two seconds stunned. */
    public void stun() {
        // Releasing before STUNNED is set matters: release only resets ROLL, so the stun posture
        // survives. With nothing held release leaves the cooldown untouched.
        release(Release.MANUAL);
        stunnedTick = STUN_TICKS;
        setState(STUNNED);
        playSound(SoundEvents.RAVAGER_STUNNED, 1.0f, 0.6f);
    }

    /** The close-range thrash: everything in reach but its own kind takes damage, and all but
     *  players are knocked back. */
    private void thrash() {
        if (!isAlive() || !(level() instanceof ServerLevel level)) return;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(ROAR_RADIUS),
                candidate -> candidate != this && candidate.isAlive()
                        && !(candidate instanceof Purussaurus))) {
            e.hurtServer(level, damageSources().mobAttack(this), ROAR_DAMAGE);
            if (!(e instanceof Player)) strongKnockback(e);
        }
        level.sendParticles(isInWater() ? ParticleTypes.SPLASH : ParticleTypes.POOF,
                getX(), getY() + 0.5, getZ(), 30, 1.5, 0.3, 1.5, 0.1);
    }

    private void strongKnockback(Entity entity) {
        double xd = entity.getX() - getX();
        double zd = entity.getZ() - getZ();
        // Divides by the squared distance, so the push falls off with distance: at 1 block it is
        // 4, at 2 blocks about 2. The 0.001 floor keeps an entity standing on the centre from
        // dividing by zero.
        double dd = Math.max(xd * xd + zd * zd, 0.001);
        entity.push(xd / dd * 4.0, 0.2, zd / dd * 4.0);
    }

    // ---- the death roll ------------------------------------------------------------------------

    private boolean holdable(LivingEntity e) {
        return e.isAlive() && e.level() == level() && !e.isSpectator()
                && !(e instanceof Player player && player.isCreative());
    }

    /** Where the teeth are: {@link #MOUTH_AHEAD} ahead of the body, slightly raised. */
    public Vec3 mouthPoint() {
        return position().add(0, 0.2, 0)
                .add(Vec3.directionFromRotation(0.0f, yBodyRot).scale(MOUTH_AHEAD));
    }

    private Vec3 holdPoint(LivingEntity victim) {
        Vec3 direction = Vec3.directionFromRotation(0.0f, yBodyRot);
        Vec3 base = position().add(0, 0.2, 0);
        // Tries the mouth and then steps 0.4 back toward the body: 2.6, 2.2, 1.8, 1.4, 1.0; points
        // at 0.6 or closer are never tried.
        for (double d = MOUTH_AHEAD; d > 0.6; d -= 0.4) {
            Vec3 p = base.add(direction.scale(d));
            if (level().noCollision(victim,
                    victim.getDimensions(victim.getPose()).makeBoundingBox(p))) {
                return p;
            }
        }
        // No clear spot ahead: hold it above the body instead.
        return base.add(0, 0.8, 0);
    }

    /** Server: take {@code victim} into its jaws and start the death roll. */
    public void seize(LivingEntity victim) {
        // Creative players, spectators, dead entities or those in another level are never held.
        if (!holdable(victim)) return;
        // Dismounts first; pinning a rider would fight the vehicle's positioning.
        if (victim.isPassenger()) victim.stopRiding();
        held = victim;
        rollTicks = 0;
        twists = 0;
        victimDamage = 0;
        // Picked once per seize; a null target makes the in-water drag stop the navigation, so the
        // roll stays in place.
        dragTo = level() instanceof ServerLevel level ? deepWaterAway(level, victim.position()) : null;
        setState(ROLL);
        HOLD.pin(victim, holdPoint(victim));
    }

    private void tickRoll(ServerLevel level) {
        LivingEntity victim = held;
        if (victim == null) return;
        if (!holdable(victim)) {
            release(Release.VICTIM_GONE);
            return;
        }
        rollTicks++;

        // In water, drag toward the deep spot, re-plotting every 10 ticks; out of water, head for
        // the nearest water.
        if (isInWater()) {
            Vec3 to = dragTo;
            // Within about 1.4 blocks (squared 2.0) of the drag spot it stops and rolls in place.
            if (to != null && distanceToSqr(to) > 2.0) {
                // Re-plans when the path ends or every 10 roll ticks, rather than every tick.
                if (getNavigation().isDone() || rollTicks % 10 == 0) {
                    getNavigation().moveTo(to.x, to.y, to.z, 1.0);
                }
            } else {
                getNavigation().stop();
            }
        } else {
            BlockPos w = waterNear(this);
            if (w != null && (getNavigation().isDone() || rollTicks % 10 == 0)) {
                getNavigation().moveTo(w.getX() + 0.5, w.getY(), w.getZ() + 0.5, 1.0);
            }
        }

        // Re-pins every tick after moving, so the prey follows the mouth as the hunter turns and
        // drags.
        HOLD.pin(victim, holdPoint(victim));

        // With ROLL_TICKS 90 and TWIST_INTERVAL 30, bites land on roll ticks 30, 60 and 90; the
        // last one comes just before the timeout release on the same tick.
        if (rollTicks % TWIST_INTERVAL == 0) {
            twists++;
            playSound(SoundEvents.GENERIC_SPLASH, 1.5f, 0.6f);
            victim.hurtServer(level, damageSources().mobAttack(this), TWIST_DAMAGE);
            level.sendParticles(isInWater() ? ParticleTypes.SPLASH : ParticleTypes.POOF,
                    victim.getX(), victim.getY() + 0.5, victim.getZ(), 20, 0.6, 0.3, 0.6, 0.15);
            // A bite that kills ends the hold at once, so the timeout check below never sees a
            // dead victim.
            if (!victim.isAlive()) {
                release(Release.VICTIM_GONE);
                return;
            }
        }
        if (rollTicks >= ROLL_TICKS) {
            release(Release.TIMEOUT);
        }
    }

    /** Let go (server): unpin the held prey, record why, start the cooldown and drop the target. */
    public void release(Release why) {
        // Runs only on the server; the held, dragTo and pin state is kept server-side alone.
        if (level().isClientSide()) return;
        LivingEntity victim = held;
        held = null;
        dragTo = null;
        // Without prey the reason, cooldown and target stay as they were; only the state reset
        // below still runs.
        if (victim != null) {
            HOLD.unlock(victim);
            lastRelease = why;
            cooldown = COOLDOWN;
            this.setTarget(null);
        }
        // Only clears ROLL, so a STUNNED set just after a stun's release is not overwritten.
        if (getState() == ROLL) setState(IDLE);
    }

    /** Water two blocks deep sitting on a floor, within reach of the hunter, scored to be far from
     *  {@code from} and close to the hunter. Null when there is none — the roll then stays where
     *  the prey was caught. */
    private @Nullable Vec3 deepWaterAway(ServerLevel level, Vec3 from) {
        BlockPos at = blockPosition();
        Vec3 best = null;
        double bestScore = -Double.MAX_VALUE;
        // Searches 8 blocks around the hunter, from 4 below to 1 above; a 17x17x6 box, about 1700
        // fluid lookups, once per seize.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-8, -4, -8), at.offset(8, 1, 8))) {
            if (!level.getFluidState(p).is(FluidTags.WATER)
                    || !level.getFluidState(p.above()).is(FluidTags.WATER)
                    || level.getFluidState(p.below()).is(FluidTags.WATER)) {
                continue; // want a water block with water above and no water below
            }
            // Far from where the prey was, but not a long detour for the hunter.
            Vec3 c = Vec3.atBottomCenterOf(p);
            // Distance from the catch point counts fully, distance from the hunter half against: a
            // spot 6 away from the catch and 4 from the hunter scores 36 - 8 = 28.
            double score = c.distanceToSqr(from) - 0.5 * c.distanceToSqr(position());
            if (score > bestScore) {
                bestScore = score;
                best = c;
            }
        }
        return best;
    }

    /**
     * Capsize {@code boat}: throw its riders out to one side and flip the hull toward the other.
     */
    public void capsize(AbstractBoat boat) {
        if (!(level() instanceof ServerLevel level)) return;
        Vec3 side = Vec3.directionFromRotation(0.0f, getYRot() + 90.0f);
        for (Entity rider : boat.getPassengers()) {
            rider.stopRiding();
            rider.setDeltaMovement(side.x * 0.5, 0.45, side.z * 0.5);
            rider.hurtMarked = true;
        }
        boat.setDeltaMovement(boat.getDeltaMovement().add(-side.x * 0.4, 0.5, -side.z * 0.4));
        boat.hurtMarked = true;
        capsizeTime = level.getGameTime();
        playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 1.5f, 0.6f);
        level.sendParticles(ParticleTypes.SPLASH, boat.getX(), boat.getY() + 0.5, boat.getZ(), 40, 1.0, 0.3, 1.0, 0.2);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        float before = getHealth();
        boolean hurt = super.hurtServer(level, source, damage);
        float lost = before - getHealth();
        LivingEntity victim = held;
        // Compares health before and after, so absorbed or zeroed damage counts for nothing; only
        // health truly lost counts toward breaking free.
        if (hurt && victim != null && lost > 0) {
            Entity attacker = source.getEntity();
            if (attacker == victim) {
                // Hits from the held prey add up across the roll: two 3-point hits reach
                // BREAK_FREE of 6 and end the hold. seize resets the total to 0 for each new
                // victim.
                victimDamage += lost;
                if (victimDamage >= BREAK_FREE) {
                    release(Release.BROKEN_FREE);
                }
            } else if (attacker != null && attacker != this) {
                release(Release.ALLY);
            }
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        release(Release.DIED);
        super.die(source);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Also releases on removal, such as unloading or discard, so the held prey is never left
        // pinned by a hunter that is gone; release does nothing when nothing is held.
        release(Release.DIED);
        super.remove(reason);
    }

    // ---- body animation ------------------------------------------------------------------------

    /**
     * Client animation state and effects: swim blend, death-roll spin, lunge and jaw poses, and
     * bubbles while sinking. Nothing here moves the entity.
     */
    private void clientTick() {
        byte state = getState();
        gait.tick(this, 1.0f);

        // Swim blend; the swim phase advances faster with actual movement.
        swimAnim += ((isInWater() ? 1f : 0f) - swimAnim) * 0.15f;
        swimPhaseO = swimPhase;
        double speed = position().subtract(xo, yo, zo).length();
        swimPhase += 0.03f + (float) Mth.clamp(speed * 0.6, 0.0, 0.12);

        // Death roll: spins while rolling in water, then eases back to the nearest full turn.
        rollAngleO = rollAngle;
        if (state == ROLL && isInWater()) {
            rollAngle += 0.45f;
        } else {
            // Eases back to the nearest whole turn, so the model comes to rest upright; the step
            // is capped at the spin rate of 0.45.
            float rest = Mth.TWO_PI * Mth.floor(rollAngle / Mth.TWO_PI + 0.5f);
            rollAngle += Mth.clamp(rest - rollAngle, -0.45f, 0.45f);
        }

        // Lunge lerp: closed → thrown.
        lungeAnimO = lungeAnim;
        lungeAnim += Mth.clamp((state == LUNGE ? 1f : 0f) - lungeAnim, -0.2f, 0.5f);

        // Jaws: wide while stunned, slightly open during the roll.
        gapeAnimO = gapeAnim;
        float gape = state == STUNNED ? 0.6f : state == ROLL ? 0.15f : 0.0f;
        gapeAnim += Mth.clamp(gape - gapeAnim, -0.15f, 0.3f);

        if (state == SINK && random.nextInt(2) == 0) {
            level().addParticle(ParticleTypes.BUBBLE, getX(), getY() + 0.6, getZ(), 0, 0.05, 0);
        }
    }

    // ---- client animation accessors ------------------------------------------------------------

    public GaitTracker gait() {
        return gait;
    }

    public float getRollAngle(float partialTicks) {
        return Mth.lerp(partialTicks, rollAngleO, rollAngle);
    }

    public float getSwimAnim() {
        return swimAnim;
    }

    public float getSwimPhase(float partialTicks) {
        return Mth.lerp(partialTicks, swimPhaseO, swimPhase);
    }

    public float getLungeAnim(float partialTicks) {
        return Mth.lerp(partialTicks, lungeAnimO, lungeAnim);
    }

    public float getGapeAnim(float partialTicks) {
        return Mth.lerp(partialTicks, gapeAnimO, gapeAnim);
    }

    // ---- sounds --------------------------------------------------------------------------------

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // Rare, and lower-pitched than a ravager (see getVoicePitch).
        return random.nextInt(3) == 0 ? SoundEvents.RAVAGER_AMBIENT : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.RAVAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RAVAGER_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.6f;
    }

    // ---- the hunt ------------------------------------------------------------------------------

    /**
     * The predation dance. Approach the water beside the prey (stalk), sink, then burst at it
     * (lunge); a landed bite hands it over to the death roll. A boat-riding prey gets a ram into
     * the hull instead, which capsizes the boat.
     */
    private class HuntGoal extends Goal {
        private int sinkTicks;
        private int lungeTicks;
        /** Hesitation after a miss before it sinks again. */
        private int rest;
        /** Horizontal lunge speed, restored if a collision stalls it early in the lunge. */
        private double push;

        HuntGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /** A valid prey: holdable, the hunter warm enough to hunt, and the prey within reach of water. */
        private boolean valid(@Nullable LivingEntity target) {
            return target != null && holdable(target) && warmth.canHunt()
                    && withinReachOfWater(target);
        }

        @Override
        public boolean canUse() {
            // Holding prey keeps the goal running even past cooldown and with no target, so no
            // other MOVE goal takes over mid-roll.
            if (held != null) return true; // own a death roll: stay with it
            // Only starts from IDLE; a cooldown after a release blocks new hunts for 60 ticks.
            if (cooldown > 0 || getState() != IDLE) return false;
            return valid(getTarget());
        }

        @Override
        public boolean canContinueToUse() {
            byte state = getState();
            // A lunge, ram or stun in progress keeps the goal alive even if the target becomes
            // invalid, so the posture is finished or reset in stop rather than frozen.
            if (held != null || state == LUNGE || state == RAM || state == STUNNED) return true;
            return valid(getTarget());
        }

        @Override
        public void start() {
            sinkTicks = 0;
            lungeTicks = 0;
            rest = 0;
        }

        @Override
        public void stop() {
            byte state = getState();
            // STUNNED and ROLL are left alone; their own timers and release reset them.
            if (state == STALK || state == SINK || state == LUNGE || state == RAM) {
                setState(IDLE);
            }
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        /** Where the hunt should go: under a boat rider, to a prey in water, or to the water
         *  beside a prey on land. */
        private Vec3 approach(LivingEntity target) {
            if (target.isPassenger()) {
                // Come up from below the hull.
                return target.position().add(0, -1.5, 0);
            }
            if (target.isInWater()) return target.position();
            BlockPos edge = waterNear(target);
            return edge == null ? target.position()
                    : Vec3.atBottomCenterOf(edge).add(0, 0.1, 0);
        }

        @Override
        public void tick() {
            // While holding prey tickRoll drives movement; the hunt steps aside entirely.
            if (!(level() instanceof ServerLevel level) || held != null) return;
            LivingEntity target = getTarget();
            byte state = getState();
            if (target == null && (state == LUNGE || state == RAM)) setState(IDLE);
            if (target == null || state == STUNNED) return;

            getLookControl().setLookAt(target, 30.0f, 30.0f);
            boolean inBoat = target.isPassenger()
                    && target.getVehicle() instanceof AbstractBoat;

            if (state == SINK) {
                sinkTicks++;
                getNavigation().stop();
                bubbleLine(level, target);
                if (sinkTicks >= SINK_TICKS) {
                    // Range for the ram is measured to the boat with 1.5 of slack, since the prey
                    // may have drifted during the 30-tick sink.
                    if (inBoat && distanceTo(target.getVehicle()) <= EDGE_REACH + 1.5) {
                        // Rise beneath the hull.
                        setDeltaMovement(0, 0.7, 0);
                        setState(RAM);
                        lungeTicks = 0;
                    } else if (distanceTo(target) <= LUNGE_REACH + 1.0) {
                        lunge(target);
                    } else {
                        // The prey moved off while it was sinking.
                        setState(IDLE);
                        rest = 20;
                    }
                }
                return;
            }

            if (state == RAM) {
                // Rising: capsize as soon as it touches the hull, give up after LUNGE_TICKS.
                lungeTicks++;
                Entity boat = target.getVehicle();
                if (boat instanceof AbstractBoat b
                        && getBoundingBox().inflate(0.5, 1.2, 0.5).intersects(b.getBoundingBox())) {
                    capsize(b);
                    setState(IDLE);
                    rest = 15;
                } else if (lungeTicks > LUNGE_TICKS || boat == null) {
                    setState(IDLE);
                    rest = 20;
                }
                return;
            }

            if (state == LUNGE) {
                lungeTicks++;
                // Re-aim at the target every tick, and early in the lunge keep the horizontal push
                // up if a collision stalls it.
                Vec3 to = target.position().add(0, target.getBbHeight() * 0.4, 0).subtract(position());
                double flat = to.horizontalDistance();
                if (flat > 1.0e-4) {
                    Vec3 v = getDeltaMovement();
                    // Early in the lunge a wall or bank bump would zero the horizontal speed; for
                    // the first 8 ticks a collision restores the original push, so a lunge
                    // launched at 0.9 stays 0.9 along the aim line.
                    double keep = lungeTicks < 8 && horizontalCollision ? push : 0.0;
                    double hx = to.x / flat;
                    double hz = to.z / flat;
                    double along = v.x * hx + v.z * hz;
                    // Only tops the forward speed up to the kept push, never slows it; when keep
                    // is 0 (after tick 8 or with no collision) nothing is added along the heading.
                    if (along < keep) {
                        v = v.add(hx * (keep - along), 0, hz * (keep - along));
                    }
                    setDeltaMovement(v.add(to.normalize().scale(0.04)));
                    setYRot(((float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG)) - 90.0f);
                    yBodyRot = getYRot();
                }
                // Hits on either the mouth being within 1.6 of the prey's mid-height or a widened
                // body overlap, so a glancing pass still bites.
                if (mouthPoint().distanceTo(target.position().add(0, target.getBbHeight() * 0.5, 0)) < 1.6
                        || getBoundingBox().inflate(0.9, 0.5, 0.9).intersects(target.getBoundingBox())) {
                    bite(level, target);
                } else if (lungeTicks > LUNGE_TICKS) {
                    // Missed: back to idle to try again.
                    setState(IDLE);
                    rest = 20;
                }
                return;
            }

            // STALK: close in on the approach point, and sink once near enough.
            if (rest > 0) rest--;
            Vec3 goal = approach(target);
            double dGoal = distanceToSqr(goal);
            // Within about 1.2 blocks (squared 1.5) of the goal it stops pathing; the posture only
            // becomes STALK once in water.
            if (dGoal > 1.5) {
                if (getNavigation().isDone() || tickCount % 10 == 0) {
                    getNavigation().moveTo(goal.x, goal.y, goal.z, isInWater() ? 0.8 : 1.0);
                }
                if (isInWater() && state != STALK) setState(STALK);
            } else {
                getNavigation().stop();
            }

            Entity aim = inBoat ? target.getVehicle() : target;
            // Sinking needs rest spent and the aim within 4.5; in a boat the boat is the aim, and
            // in water line of sight is not required.
            if (rest <= 0 && aim != null && distanceTo(aim) <= LUNGE_REACH
                    && (inBoat || hasLineOfSight(target) || isInWater())) {
                setState(SINK);
                sinkTime = level.getGameTime();
                sinkTicks = 0;
                playSound(SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, 1.5f, 0.6f);
            }
        }

        /** The telegraph: bubbles that travel from its position toward the prey while it sinks,
         *  popping at the surface above. */
        private void bubbleLine(ServerLevel level, LivingEntity target) {
            if (sinkTicks % 3 != 0) return;
            Vec3 from = position();
            Vec3 to = target.position();
            // f runs from 0 to 1 over the sink, and the trail stops at 80% of the way: at sink
            // tick 15 of 30 the bubbles sit 40% along.
            double f = Math.min(1.0, sinkTicks / (double) SINK_TICKS);
            Vec3 p = from.lerp(to, f * 0.8);
            BlockPos surface = BlockPos.containing(p.x, getY(), p.z);
            // Climbs at most 4 blocks through water, so the pop marks the surface only in water up
            // to 4 above the hunter.
            for (int up = 0; up < 4 && level.getFluidState(surface.above()).is(FluidTags.WATER); up++) {
                surface = surface.above();
            }
            level.sendParticles(ParticleTypes.BUBBLE_POP, p.x, surface.getY() + 0.95, p.z, 4, 0.3, 0.0, 0.3, 0.02);
            level.sendParticles(ParticleTypes.BUBBLE, p.x, getY() + 0.5, p.z, 3, 0.3, 0.2, 0.3, 0.05);
        }

        /** Burst toward the prey: a horizontal push that grows with distance, and a rise that is
         *  small for prey in water and larger for prey on land, growing with its height above. */
        private void lunge(LivingEntity target) {
            Vec3 to = target.position().add(0, target.getBbHeight() * 0.4, 0).subtract(position());
            double flat = to.horizontalDistance();
            Vec3 dir = flat > 1.0e-4 ? new Vec3(to.x / flat, 0, to.z / flat)
                    : Vec3.directionFromRotation(0.0f, getYRot());
            // Push grows 0.12 per block: at 3 blocks 0.25 + 0.36 = 0.61, clamped into 0.30..0.90.
            this.push = Mth.clamp(0.25 + flat * 0.12, 0.30, 0.90);
            // Prey in water gets a small rise tracking height, within ±0.3; prey on land always
            // gets at least 0.45 of upward leap.
            double up = target.isInWater()
                    ? Mth.clamp(to.y * 0.15, -0.3, 0.3)
                    : Mth.clamp(0.4 + Math.max(0, to.y) * 0.22, 0.45, 0.95);
            setDeltaMovement(dir.x * push, up, dir.z * push);
            setState(LUNGE);
            getNavigation().stop();
            playSound(SoundEvents.GENERIC_SPLASH, 2.0f, 0.5f);
            if (level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.SPLASH, getX(), getY() + HEIGHT, getZ(), 40, 1.0, 0.2, 1.0, 0.2);
            }
            lungeTicks = 0;
        }

        /** The chomp connects (vanilla attack, shields and armour apply), and if the thing is
         *  still holdable afterwards, the jaws take it. */
        private void bite(ServerLevel level, LivingEntity target) {
            // Leaves LUNGE before the attack, so that a stun raised during doHurtTarget can set
            // STUNNED afterwards and win.
            setState(IDLE);
            biteTime = level.getGameTime();
            int stunBefore = stunnedTick;
            boolean hit = doHurtTarget(level, target);
            // doHurtTarget can run blockedByItem, which may stun it; comparing the stun counter
            // before and after is how a shield stop is seen here, and the bite must then not
            // seize.
            if (stunnedTick > stunBefore) {
                return; // a shield stopped the bite and stunned it
            }
            if (hit && holdable(target)) {
                seize(target);
            } else {
                rest = 20;
            }
        }
    }
}
