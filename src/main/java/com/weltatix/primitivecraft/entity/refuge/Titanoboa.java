package com.weltatix.primitivecraft.entity.refuge;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.RefugesConfig;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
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
 * The Titanoboa of The Refuges: an amphibious ambush predator. It only hunts
 * while its {@link RefugesWarmth warmth} allows and it is not digesting. Close
 * to a target it telegraphs ({@link #TELL}), lunges ({@link #STRIKE}) and, on a
 * hit, wraps the victim in a {@link #COIL} that squeezes it periodically.
 * Weakened prey from {@link #SWALLOWS} is swallowed whole, after which the boa
 * digests for {@link #FED_TICKS} ticks.
 */
public class Titanoboa extends PathfinderMob implements Enemy {
	public static final String ID = "titanoboa";
	public static final MobCategory CATEGORY = MobCategory.MONSTER;
	public static final float WIDTH = 1.4f;
	public static final float HEIGHT = 0.9f;

	/** Entity types the boa hunts besides players (a datapack tag). */
	public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE,
			PrimitiveCraft.id("titanoboa_prey"));
	/** Prey the boa swallows whole once squeezed weak enough. */
	public static final TagKey<EntityType<?>> SWALLOWS = TagKey.create(Registries.ENTITY_TYPE,
			PrimitiveCraft.id("titanoboa_swallows"));

	public static final int XP = 20;

	/** Ticks the boa stays still after a bite. */
	public static final int ATTACK_TICKS = 10;
	/** Ticks stunned after a shield block. */
	public static final int STUN_TICKS = 40;
	public static final float ROAR_DAMAGE = 6f;
	public static final double ROAR_RADIUS = 4;
	// Movement speeds: calm, and with a target.
	public static final double BASE_SPEED = 0.3;
	public static final double HUNT_SPEED = 0.35;

	// ===== the ambush =====================================================

	/** Targets farther than this are not picked. */
	public static final double AMBUSH_RANGE = 12;
	/** Telegraph ticks before the strike (1.5 s). */
	public static final int TELL_TICKS = 30;
	/** Distance at which the boa starts its tell. */
	public static final double STRIKE_REACH = 4;
	/** Strike clock: fly the lunge this long; miss → rest 20 ticks. */
	public static final int STRIKE_TICKS = 14;

	// ===== the coil =======================================================

	/** Longest a coil lasts before the boa lets go. */
	public static final int COIL_TICKS = 100;
	/** A squeeze every this many ticks. */
	public static final int SQUEEZE_INTERVAL = 30;
	public static final float SQUEEZE_DAMAGE = 6;
	/** Damage the victim must deal to the boa to break free. */
	public static final float BREAK_FREE = 6;
	/** Ticks after any release before the boa may hunt again. */
	public static final int COIL_COOLDOWN = 60;
	/** After a swallow the boa digests and does not hunt. */
	public static final int FED_TICKS = 2400;
	/** Ticks the bulge takes to travel down the body. */
	public static final int BULGE_TICKS = 80;

	/** Speed along the coil path, in blocks per tick. */
	public static final double COIL_SPEED = 0.35;
	/** Ticks the boa spends closing in to the coil radius. */
	public static final int COIL_CLOSE_TICKS = 10;
	/** Ticks until the coil has fully risen around the victim. */
	public static final int COIL_WRAP_TICKS = 40;
	/** A victim farther than this from the coil centre escapes. */
	public static final double ESCAPE_DISTANCE = 3;
	/** How far ahead of the body the strike's bite test sits. */
	public static final double MOUTH_AHEAD = 1;

	// ===== render segmentation ============================================

	/** Spine segments the five hitbox parts sit on. */
	private static final int[] PART_SEGMENTS = new int[]{1, 3, 5, 7, 9};
	private static final float[] PART_SIZES = new float[]{0.85f, 0.95f, 0.95f, 0.8f, 0.6f};

	// ===== synced behaviour ===============================================

	public static final byte IDLE = 0;
	public static final byte TELL = 1;
	public static final byte STRIKE = 2;
	public static final byte COIL = 3;
	public static final byte STUNNED = 4;

	/** Why a coil ended. */
	public enum Release {
		TIMEOUT, BROKEN_FREE, ALLY, VICTIM_GONE, ESCAPED, SWALLOWED, DIED, MANUAL
	}

	private static final EntityDataAccessor<Byte> DATA_STATE = SynchedEntityData.defineId(Titanoboa.class, EntityDataSerializers.BYTE);
	/** COIL: the coil centre. */
	private static final EntityDataAccessor<Vector3fc> DATA_COIL_POINT = SynchedEntityData.defineId(Titanoboa.class, EntityDataSerializers.VECTOR3);
	/** COIL: x = hold radius, y = start radius, z = start angle. */
	private static final EntityDataAccessor<Vector3fc> DATA_COIL_SHAPE = SynchedEntityData.defineId(Titanoboa.class, EntityDataSerializers.VECTOR3);
	/** COIL: x/y = rise start/end height, z = 0. Synced so every client sees the
	 *  same close-in animation. */
	private static final EntityDataAccessor<Vector3fc> DATA_COIL_RISE = SynchedEntityData.defineId(Titanoboa.class, EntityDataSerializers.VECTOR3);
	/** COIL: gameTime the close-in animation started. */
	private static final EntityDataAccessor<Integer> DATA_COIL_START = SynchedEntityData.defineId(Titanoboa.class, EntityDataSerializers.INT);
	/** gameTime the last bulge started at the mouth, or -1 for none. */
	private static final EntityDataAccessor<Integer> DATA_BULGE_START = SynchedEntityData.defineId(Titanoboa.class, EntityDataSerializers.INT);

	private static final RefugesHold HOLD = new RefugesHold(
			PrimitiveCraft.id("titanoboa_hold_movement"),
			PrimitiveCraft.id("titanoboa_hold_jump"),
			PrimitiveCraft.id("titanoboa_hold_gravity"));

	private final RefugesWarmth warmth = new RefugesWarmth(this, PrimitiveCraft.id("titanoboa_chill"));
	private final TitanoboaSpine spine = new TitanoboaSpine();
	private final RefugesPart[] parts = new RefugesPart[PART_SEGMENTS.length];
	private final double[] joints = new double[39];

	// server timing
	private int attackTick, stunnedTick, roarTick, coilTicks, coilCooldown, fedTicks;
	private float victimDamage;
	private int squeezes;
	private @Nullable LivingEntity coilVictim;
	private @Nullable Release lastRelease;
	private boolean scripted;
	private long tellTime = -1, biteTime = -1, lastSqueezeTime = -1, swallowTime = -1;

	// client motion
	private float travel, travelO, moveAmount, rearAnim, rearAnimO, gapeAnim, gapeAnimO;
	private int tongueTicks;

	public Titanoboa(EntityType<? extends Titanoboa> type, Level level) {
		super(type, level);
		this.xpReward = XP;
		this.setPathfindingMalus(PathType.WATER, 0.0f);
		this.moveControl = new RefugesMoveControl(this, 40, 10, 1.0f);
		for (int i = 0; i < parts.length; i++) parts[i] = new RefugesPart(this, PART_SIZES[i], PART_SIZES[i]);
		// Reserve one id for the body and one for each part.
		setId(ENTITY_COUNTER.getAndAdd(parts.length + 1) + 1);
	}

	/** Parts take the ids right after the parent's. */
	@Override
	public void setId(int id) {
		super.setId(id);
		for (int i = 0; i < parts.length; i++) parts[i].setId(id + i + 1);
	}

	public static EntityType.Builder<Titanoboa> configure(EntityType.Builder<Titanoboa> builder) {
		return builder.sized(WIDTH, HEIGHT).eyeHeight(0.6f).clientTrackingRange(10).notInPeaceful();
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Ravager.createAttributes();
	}

	/** Natural spawns need two blocks of water, darkness and no other boa within
	 *  64 blocks; spawners skip those checks. */
	public static boolean checkSpawnRules(EntityType<Titanoboa> type, ServerLevelAccessor level, EntitySpawnReason reason,
			BlockPos pos, RandomSource random) {
		if (!RefugesConfig.allows(RefugesConfig.TITANOBOA_SPAWNS, reason) || level.getDifficulty() == Difficulty.PEACEFUL) return false;
		// Spawners skip the water, light and crowding checks, but not the config or peaceful
		// check.
		if (EntitySpawnReason.isSpawner(reason)) return true;
		if (!level.getFluidState(pos).is(FluidTags.WATER)
				|| !level.getFluidState(pos.below()).is(FluidTags.WATER)) return false;
		if (!(EntitySpawnReason.ignoresLightRequirements(reason) || Monster.isDarkEnoughToSpawn(level, pos, random))) return false;
		// Only one boa may be within 64 blocks of a natural spawn.
		return level.getEntitiesOfClass(Titanoboa.class, new AABB(pos).inflate(64)).isEmpty();
	}

	@Override
	protected PathNavigation createNavigation(Level level) {
		return new AmphibiousPathNavigation(this, level);
	}

	@Override
	protected void registerGoals() {
		// Priority 0 — warmth first.
		goalSelector.addGoal(0, new RefugesWarmth.ReturnGoal(this, () -> warmth, 1.0));
		goalSelector.addGoal(1, new HuntGoal());
		goalSelector.addGoal(5, new SeekWaterGoal());
		goalSelector.addGoal(9, new RandomLookAroundGoal(this));
		targetSelector.addGoal(1, new HurtByTargetGoal(this));
		targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
				(target, level) -> wantsToHunt(target)));
	}

	private boolean wantsToHunt(LivingEntity target) {
		// Digesting, scripted or cold boas pick no targets. The range check keeps picks within
		// AMBUSH_RANGE, even though the selector's own range may be larger.
		return !scripted && fedTicks <= 0 && warmth.canHunt()
				&& (target instanceof Player || target.is(PREY))
				&& distanceToSqr(target) <= AMBUSH_RANGE * AMBUSH_RANGE;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder entityData) {
		super.defineSynchedData(entityData);
		entityData.define(DATA_STATE, IDLE);
		entityData.define(DATA_COIL_POINT, new Vector3f());
		entityData.define(DATA_COIL_SHAPE, new Vector3f(1, 1, 0));
		entityData.define(DATA_COIL_RISE, new Vector3f());
		entityData.define(DATA_COIL_START, 0);
		entityData.define(DATA_BULGE_START, -1);
	}

	public byte getState() {
		return entityData.get(DATA_STATE);
	}

	private void setState(byte state) {
		entityData.set(DATA_STATE, state);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putInt("FedTicks", fedTicks);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		fedTicks = input.getIntOr("FedTicks", 0);
	}

	/** Test hook: a scripted boa picks no targets on its own. */
	public void setScripted(boolean scripted) {
		this.scripted = scripted;
	}

	public void setWarmthOverride(@Nullable Boolean warm) {
		warmth.setOverride(warm);
	}

	// ===== test accessors =================================================

	public void forceState(int state) {
		// Deliberately bypasses stun/coil bookkeeping.
		setState((byte) state);
	}

	public RefugesWarmth warmth() {
		return warmth;
	}

	public TitanoboaSpine spine() {
		return spine;
	}

	public @Nullable LivingEntity coilVictim() {
		return coilVictim;
	}

	public @Nullable Release lastRelease() {
		return lastRelease;
	}

	public int fedTicks() {
		return fedTicks;
	}

	public int squeezes() {
		return squeezes;
	}

	public long tellTime() {
		return tellTime;
	}

	public long biteTime() {
		return biteTime;
	}

	public long swallowTime() {
		return swallowTime;
	}

	public int stunnedTicks() {
		return stunnedTick;
	}

	public static boolean isHeld(LivingEntity e) {
		return HOLD.isPinned(e);
	}

	// ===== multipart ======================================================

	@Override
	public boolean isMultipartEntity() {
		return true;
	}

	@Override
	public PartEntity<?>[] getParts() {
		return parts;
	}

	/** The neck point the spine hangs from: a little behind and above the
	 *  entity's position along its look direction. */
	public static Vec3 neck(double x, double y, double z, float yawDeg, float pitchDeg) {
		Vec3 look = Vec3.directionFromRotation(pitchDeg, yawDeg);
		double back = 0.375;
		return new Vec3(x - look.x * back, y + 0.45f - look.y * back, z - look.z * back);
	}

	/** Record this tick's neck point and place the five parts between the spine
	 *  joints. Runs on client and server. */
	private void tickBody() {
		Vec3 n = neck(getX(), getY(), getZ(), getYRot(), getXRot());
		spine.record(n.x, n.y, n.z, getYRot());
		spine.joints(n.x, n.y, n.z, getYRot(), joints);
		for (int i = 0; i < parts.length; i++) {
			int k = PART_SEGMENTS[i];
			RefugesPart part = parts[i];
			// Each part sits at the midpoint of joints k and k+1, with its box lowered by half its
			// height so that it is centred on the spine. The joint array needs 3 * 13 = 39 values
			// for k up to 9.
			double x = (joints[3 * k] + joints[3 * k + 3]) * 0.5;
			double y = (joints[3 * k + 1] + joints[3 * k + 4]) * 0.5 - part.getBbHeight() * 0.5;
			double z = (joints[3 * k + 2] + joints[3 * k + 5]) * 0.5;
			part.place(x, y, z);
		}
	}

	// ===== movement =======================================================

	@Override
	protected void travelInWater(Vec3 input, double baseGravity, boolean isFalling, double oldY) {
		this.moveRelative(0.1f, input);
		this.move(MoverType.SELF, this.getDeltaMovement());
		Vec3 v = this.getDeltaMovement().scale(0.9);
		// Idle with no path: drift up while the eyes are under water, down otherwise.
		if (this.getNavigation().isDone() && getState() == IDLE) {
			// The sample sits 0.15 above the eyes, so the boa floats with its eyes just at the
			// surface.
			var bp = BlockPos.containing(this.getX(), this.getEyeY() + 0.15, this.getZ());
			v = v.add(0, level().getFluidState(bp).is(FluidTags.WATER) ? 0.012 : -0.012, 0);
		}
		this.setDeltaMovement(v);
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
	public boolean canBeLeashed() {
		return false;
	}

	@Override
	protected boolean isImmobile() {
		return super.isImmobile() || attackTick > 0 || stunnedTick > 0 || roarTick > 0 || getState() == COIL;
	}

	@Override
	public void aiStep() {
		super.aiStep();
		if (!isAlive() || level().isClientSide()) return;

		AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) {
			// Speed is set to zero while immobile. Otherwise it eases 10% per tick toward the
			// hunting or calm speed.
			if (isImmobile()) speed.setBaseValue(0);
			else speed.setBaseValue(Mth.lerp(0.1, speed.getBaseValue(),
					getTarget() != null ? HUNT_SPEED : BASE_SPEED));
		}

		if (roarTick > 0) {
			roarTick--;
			// The thrash lands 10 ticks into a 20-tick roar.
			if (roarTick == 10) thrash();
		}
		if (attackTick > 0) attackTick--;
		if (stunnedTick > 0) {
			stunnedTick--;
			if (stunnedTick == 0) {
				playSound(RefugesSounds.hiss(), 2.0F, 0.4F);
				// Standing up after a stun starts a roar, which thrashes nearby entities 10 ticks
				// later.
				roarTick = 20; // Get up, hissing.
				if (getState() == STUNNED) setState(IDLE);
			}
		}
	}

	@Override
	public void tick() {
		super.tick();
		// The coil position must be set before tickBody, which reads the neck from the entity
		// position. Otherwise the spine and the hitbox parts would lag one tick behind the coil
		// curve.
		if (getState() == COIL) tickCoilPosition(); // BEFORE the body reads the neck
		if (level() instanceof ServerLevel level) {
			warmth.tick();
			if (getState() == COIL) tickCoil(level);
			if (coilCooldown > 0) coilCooldown--;
			if (fedTicks > 0) fedTicks--;
		} else {
			clientTick();
		}
		// This runs on both sides. The server needs parts at the current joints for hit tests and
		// the client needs them for picking.
		tickBody(); // client AND server — picking needs honest parts
	}

	// ===== combat =========================================================

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		attackTick = ATTACK_TICKS;
		playSound(SoundEvents.EVOKER_FANGS_ATTACK, 1.6F, 0.5F);
		return super.doHurtTarget(level, target);
	}

	@Override
	protected void blockedByItem(LivingEntity defender) {
		// While a roar is running, shield blocks neither stun nor knock back.
		if (roarTick != 0) return;
		// Half the time a shield block stuns the boa, otherwise it shoves the
		// defender away.
		if (random.nextDouble() < 0.5) {
			stun();
			defender.push(this);
		} else {
			strongKnockback(defender);
		}
		defender.hurtMarked = true;
	}

	public void stun() {
		releaseCoil(Release.MANUAL);
		stunnedTick = STUN_TICKS;
		setState(STUNNED);
		playSound(SoundEvents.TURTLE_HURT, 1.5F, 0.4F);
	}

	private void thrash() {
		if (!isAlive() || !(level() instanceof ServerLevel level)) return;
		for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(ROAR_RADIUS),
				e -> e != this && e.isAlive() && !(e instanceof Titanoboa))) {
			e.hurtServer(level, damageSources().mobAttack(this), ROAR_DAMAGE);
			if (!(e instanceof Player)) strongKnockback(e);
		}
		playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.5F, 0.5F);
		level.sendParticles(isInWater() ? ParticleTypes.SPLASH : ParticleTypes.POOF, getX(), getY() + 0.5, getZ(),
				30, 1.5, 0.3, 1.5f, 0.1);
	}

	private void strongKnockback(Entity entity) {
		double xd = entity.getX() - getX();
		double zd = entity.getZ() - getZ();
		// The squared distance is used as the divisor, so the push falls off as 1/d: a target 2
		// blocks away is pushed 2 blocks per tick horizontally. The floor of 0.001 avoids division
		// by zero when the entities overlap.
		double dd = Math.max(xd * xd + zd * zd, 0.001);
		entity.push(xd / dd * 4, 0.2, zd / dd * 4);
	}

	// ===== the coil =======================================================

	private boolean holdable(LivingEntity e) {
		return e.isAlive() && e.level() == level() && !e.isSpectator()
				&& !(e instanceof Player p && p.isCreative());
	}

	/** Snap a prey into the coil; the close-in starts from where the boa stands
	 *  relative to the prey. */
	public void startCoil(LivingEntity victim) {
		if (!holdable(victim)) return;
		coilVictim = victim;
		coilTicks = 0;
		squeezes = 0;
		victimDamage = 0;
		if (victim.isPassenger()) victim.stopRiding();
		// The hold radius is half the victim's width plus the girth of chain segment 3 scaled by
		// 1/32, plus a 0.05 gap.
		double r = victim.getBbWidth() * 0.5 + TitanoboaChain.GIRTH[3] / 32.0 + 0.05;
		double dx = getX() - victim.getX();
		double dz = getZ() - victim.getZ();
		// Starting from the boa's current distance keeps the close-in phase from snapping inward.
		// Taking at least r means the radius only ever shrinks toward the hold radius.
		double r0 = Math.max(r, Math.sqrt(dx * dx + dz * dz)); // never start inside the hold radius
		float angle = (float) Mth.atan2(dz, dx);
		// The rise target is at least 0.6 above the victim's feet, even for short victims.
		double high = victim.getY() + Math.max(0.6, victim.getBbHeight() * 0.8);
		entityData.set(DATA_COIL_POINT, new Vector3f((float) victim.getX(), (float) victim.getY(), (float) victim.getZ()));
		entityData.set(DATA_COIL_SHAPE, new Vector3f((float) r, (float) r0, angle));
		entityData.set(DATA_COIL_RISE, new Vector3f((float) victim.getY(), (float) high, 0));
		// The start time is truncated to int because it is synced as an INT, and every client
		// evaluates coilHead from this tick.
		entityData.set(DATA_COIL_START, (int) level().getGameTime());
		getNavigation().stop();
		setState(COIL);
		HOLD.pin(victim, victim.position());
	}

	/** The boa's head position at a given game time, plus its yaw in degrees.
	 *  The radius shrinks from the start radius to the hold radius over
	 *  {@link #COIL_CLOSE_TICKS} while moving at {@link #COIL_SPEED} along the
	 *  path, then circles at the hold radius; the height rises over
	 *  {@link #COIL_WRAP_TICKS}. Client and server evaluate the same curve from
	 *  the synced start. */
	public Vec3 coilHead(double time, float[] yawOut) {
		Vector3fc c = entityData.get(DATA_COIL_POINT);
		Vector3fc shape = entityData.get(DATA_COIL_SHAPE);
		Vector3fc rise = entityData.get(DATA_COIL_RISE);
		double r = shape.x(), r0 = shape.y();
		// Time is clamped to [0, COIL_WRAP_TICKS], so after 40 ticks the head stops advancing and
		// rests at its final point on the curve and height.
		double t = Mth.clamp(time - entityData.get(DATA_COIL_START), 0.0, COIL_WRAP_TICKS);
		double closeT = COIL_CLOSE_TICKS;
		double rad;
		double angle;
		// When the start radius is already within 0.05 of the hold radius the close-in is skipped.
		// This also keeps the division by (r0 - r) in the other branches away from zero.
		if (r0 - r < 0.05) {
			rad = r;
			angle = shape.z() + t * COIL_SPEED / r;
		} else if (t < closeT) {
			rad = r + (r0 - r) * (1.0 - t / closeT);
			// The radius falls linearly while the path speed stays at COIL_SPEED, so the angle is
			// the integral of speed over radius. That gives a log term, and it is continuous with
			// the circling branch at t = closeT.
			angle = shape.z() + COIL_SPEED * closeT / (r0 - r) * Math.log(r0 / rad);
		} else {
			rad = r;
			angle = shape.z() + COIL_SPEED * closeT / (r0 - r) * Math.log(r0 / r) + (t - closeT) * COIL_SPEED / r;
		}
		double y = rise.x() + (rise.y() - rise.x()) * (t / COIL_WRAP_TICKS);
		yawOut[0] = (float) (angle * Mth.RAD_TO_DEG);
		return new Vec3(c.x() + rad * Math.cos(angle), y, c.z() + rad * Math.sin(angle));
	}

	/** Put the boa on the coil curve. Runs on client and server alike, from the
	 *  synced coil data. */
	private void tickCoilPosition() {
		float[] yaw = new float[1];
		Vec3 p = coilHead(level().getGameTime(), yaw);
		setDeltaMovement(Vec3.ZERO);
		setPos(p.x, p.y, p.z);
		setYRot(yaw[0]);
		yBodyRot = yaw[0];
		yHeadRot = yaw[0];
		setXRot(0);
	}

	/** Ticks since the coil started. */
	public float coilAge(float partialTicks) {
		return level().getGameTime() + partialTicks - entityData.get(DATA_COIL_START);
	}

	private void tickCoil(ServerLevel level) {
		LivingEntity victim = coilVictim;
		Vector3fc c = entityData.get(DATA_COIL_POINT);
		Vec3 centre = new Vec3(c.x(), c.y(), c.z());
		coilTicks++;
		// This check comes first, so that the distance and pinning below never run on a victim
		// that is gone or in another level.
		if (victim == null || !holdable(victim)) {
			releaseCoil(Release.VICTIM_GONE);
			return;
		}
		// A victim pulled too far from the centre has escaped.
		if (victim.position().distanceTo(centre) > ESCAPE_DISTANCE) {
			releaseCoil(Release.ESCAPED);
			return;
		}
		// Because coilTicks is incremented before this check, the coil lasts COIL_TICKS ticks, and
		// a squeeze at tick 90 is the last one.
		if (coilTicks > COIL_TICKS) {
			releaseCoil(Release.TIMEOUT);
			return;
		}
		HOLD.pin(victim, centre);
		// With a 30-tick interval and a 100-tick coil, a victim is squeezed at most three times,
		// at ticks 30, 60 and 90.
		if (coilTicks % SQUEEZE_INTERVAL == 0) squeeze(level, victim);
		if (coilTicks % 5 == 0) {
			level.sendParticles(victim.isInWater() ? ParticleTypes.BUBBLE : ParticleTypes.CRIT,
					centre.x, centre.y + victim.getBbHeight() * 0.5, centre.z, 3, 0.6, 0.5, 0.6, 0.05);
		}
	}

	private void squeeze(ServerLevel level, LivingEntity victim) {
		squeezes++;
		lastSqueezeTime = level.getGameTime();
		playSound(SoundEvents.ARMOR_EQUIP_LEATHER.value(), 2.0F, 0.4F);
		// Weakened swallow-prey is eaten whole; players are never swallowed.
		boolean swallow = !(victim instanceof Player) && victim.is(SWALLOWS)
				&& RefugesConfig.on(RefugesConfig.TITANOBOA_SWALLOWS)
				&& victim.getHealth() <= SQUEEZE_DAMAGE;
		if (swallow) {
			swallow(level, victim);
		} else {
			victim.hurtServer(level, damageSources().mobAttack(this), SQUEEZE_DAMAGE);
			// A squeeze that kills the victim frees the coil at once rather than waiting for the
			// next tick's check.
			if (!victim.isAlive()) releaseCoil(Release.VICTIM_GONE);
		}
	}

	private void swallow(ServerLevel level, LivingEntity victim) {
		// The coil is released first so that HOLD unlocks the victim before it is discarded.
		// SWALLOWED keeps the target; the setTarget(null) call below then clears it.
		releaseCoil(Release.SWALLOWED);
		victim.discard();
		swallowTime = level.getGameTime();
		entityData.set(DATA_BULGE_START, (int) level.getGameTime());
		fedTicks = FED_TICKS;
		setTarget(null);
		playSound(SoundEvents.GENERIC_EAT.value(), 2.0F, 0.5F);
	}

	/** Free the victim and, if the boa was coiled, return it to idle with a
	 *  hunting cooldown. Server only. */
	public void releaseCoil(Release why) {
		// Releasing only changes server state. The synced state carries the result to clients.
		if (level().isClientSide()) return;
		LivingEntity victim = coilVictim;
		coilVictim = null;
		if (victim != null) HOLD.unlock(victim);
		// The cooldown and the release reason are only recorded when the boa was actually coiling.
		// Calls from stun, die and remove outside a coil only unlock any held victim.
		if (getState() == COIL) {
			lastRelease = why;
			coilCooldown = COIL_COOLDOWN;
			setState(IDLE);
			if (why != Release.SWALLOWED) setTarget(null);
		}
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
		// Health is read before and after the hit, so absorbed or reduced damage counts only as
		// the amount truly lost.
		float before = getHealth();
		boolean hurt = super.hurtServer(level, source, damage);
		float lost = before - getHealth();
		LivingEntity victim = coilVictim;
		if (hurt && victim != null && lost > 0) {
			Entity attacker = source.getEntity();
			if (attacker == victim) {
				// The victim fights its way out.
				victimDamage += lost;
				// Only damage the boa actually lost counts toward breaking free, and it
				// accumulates across hits within one coil. startCoil resets this total.
				if (victimDamage >= BREAK_FREE) releaseCoil(Release.BROKEN_FREE);
			} else if (attacker != null && attacker != this) {
				// Anyone else hurting the boa makes it let go.
				releaseCoil(Release.ALLY);
			}
		}
		return hurt;
	}

	@Override
	public void die(DamageSource source) {
		releaseCoil(Release.DIED);
		super.die(source);
	}

	@Override
	public void remove(Entity.RemovalReason reason) {
		// Dimension change / unload mid-coil frees the prey.
		releaseCoil(Release.DIED);
		super.remove(reason);
	}

	// ===== client =========================================================

	private void clientTick() {
		byte state = getState();
		double dx = getX() - xo;
		double dz = getZ() - zo;
		float dist = (float) Math.sqrt(dx * dx + dz * dz);
		// A jump of more than two blocks in one tick, or movement driven by the coil, does not
		// advance the crawl animation.
		if (dist > 2 || state == COIL) dist = 0; // teleports and coil moves are not crawling
		travelO = travel;
		travel += dist * 16;
		// Travel is wrapped to keep the float small enough to stay precise. Both travel and
		// travelO are shifted together so the interpolation between them does not jump.
		if (travel > 294912) {
			travel -= 294912;
			travelO -= 294912;
		}
		moveAmount += (Mth.clamp(dist / 0.12f, 0, 1) - moveAmount) * 0.15f;

		rearAnimO = rearAnim;
		rearAnim += Mth.clamp((state == TELL ? 1 : 0) - rearAnim, -0.15f, 0.2f);
		gapeAnimO = gapeAnim;
		float gape = state == TELL ? 0.7f : state == STRIKE ? 1.0f : state == COIL ? 0.25f : 0;
		gapeAnim += Mth.clamp(gape - gapeAnim, -0.2f, 0.35f);

		if (tongueTicks > 0) tongueTicks--;
		else if (random.nextInt(state == TELL ? 6 : 70) == 0) tongueTicks = 10;

		if (state == STUNNED && random.nextInt(4) == 0) {
			level().addParticle(ParticleTypes.CRIT, getX(), getY() + 0.9, getZ(), 0, 0.1, 0);
		}
	}

	public float getTravel(float partialTicks) {
		return Mth.lerp(partialTicks, travelO, travel);
	}

	public float getMoveAmount() {
		return moveAmount;
	}

	public float getRearAnim(float partialTicks) {
		return Mth.lerp(partialTicks, rearAnimO, rearAnim);
	}

	public float getGapeAnim(float partialTicks) {
		return Mth.lerp(partialTicks, gapeAnimO, gapeAnim);
	}

	public float getTongue(float partialTicks) {
		float t = Math.max(0, tongueTicks - partialTicks);
		return Mth.sin(t / 10f * Mth.PI);
	}

	/** Bulge position along the body, or -1 when there is none. */
	public float getBulge(float partialTicks) {
		int start = entityData.get(DATA_BULGE_START);
		if (start < 0) return -1;
		// The bulge travels from -1 to 12 across the body over BULGE_TICKS. For example, 40 ticks
		// after the start gives 40/80*13 - 1 = 5.5.
		float p = (level().getGameTime() + partialTicks - start) / (float) BULGE_TICKS * 13 - 1;
		return p > 12 ? -1 : p; // the bulge has passed the tail
	}

	/** Pulse strength after each squeeze, fading over eight ticks. */
	public float getSqueeze(float partialTicks) {
		if (getState() != COIL) return 0;
		float age = coilAge(partialTicks);
		// There is no pulse before the first squeeze. Squeezes land at multiples of
		// SQUEEZE_INTERVAL after the coil starts.
		if (age < SQUEEZE_INTERVAL) return 0;
		float since = age % SQUEEZE_INTERVAL;
		return Math.max(0, 1 - since / 8f);
	}

	// ===== sounds =========================================================

	@Override
	protected @Nullable SoundEvent getAmbientSound() {
		return null;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.TURTLE_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.TURTLE_DEATH;
	}

	@Override
	public float getVoicePitch() {
		return super.getVoicePitch() * 0.45f;
	}

	@Override
	protected float getSoundVolume() {
		return 1.6f;
	}

	// ===== goals ==========================================================

	/** Walks up to the target, then TELL → STRIKE → coil on a hit. Owns the
	 *  boa while it is coiled, striking or stunned. */
	private class HuntGoal extends Goal {
		private int tellTicks, strikeTicks, rest;

		HuntGoal() {
			setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		private boolean valid(@Nullable LivingEntity target) {
			return target != null && holdable(target) && warmth.canHunt() && fedTicks <= 0;
		}

		@Override
		public boolean canUse() {
			// While coiling this goal always runs, so lower goals cannot move the boa off the
			// coil.
			if (getState() == COIL) return true; // holding = owning the state
			return getState() == IDLE && coilCooldown <= 0 && valid(getTarget());
		}

		@Override
		public boolean canContinueToUse() {
			byte state = getState();
			// Strike and stun finish even when the target becomes invalid. TELL only continues
			// while the target is still valid.
			return state == COIL || state == STUNNED || state == STRIKE || valid(getTarget());
		}

		@Override
		public void start() {
			tellTicks = strikeTicks = rest = 0;
		}

		@Override
		public void stop() {
			// An interrupted tell or strike returns the boa to IDLE. Coil and stun are left to
			// their own timers.
			if (getState() == TELL || getState() == STRIKE) setState(IDLE);
			getNavigation().stop();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			if (!(level() instanceof ServerLevel level)) return;
			byte state = getState();
			LivingEntity target = getTarget();
			if (state == COIL || state == STUNNED) return;
			if (target == null) {
				if (state == STRIKE) setState(IDLE);
				return;
			}
			getLookControl().setLookAt(target, 30, 30);

			if (state == TELL) {
				// Hold still and face the target; strike if it is still in
				// reach when the tell ends, otherwise settle and rest.
				tellTicks++;
				getNavigation().stop();
				turnToward(target);
				if (tellTicks % 5 == 0) {
					level.sendParticles(isInWater() ? ParticleTypes.BUBBLE_COLUMN_UP : ParticleTypes.SMOKE,
							getX(), getY() + 0.8, getZ(), 6, 0.5, 0.3, 0.5, 0.05);
				}
				if (tellTicks >= TELL_TICKS) {
					// There is 1.5 blocks of slack beyond STRIKE_REACH, because the target may
					// step back during the tell.
					if (distanceTo(target) <= STRIKE_REACH + 1.5) strike(target);
					else {
						setState(IDLE);
						rest = 10;
					}
				}
			} else if (state == STRIKE) {
				strikeTicks++;
				// Steer the lunge toward the target while in flight.
				Vec3 to = target.position().add(0, target.getBbHeight() * 0.4, 0).subtract(position());
				setDeltaMovement(getDeltaMovement().add(to.normalize().scale(0.05)));
				turnToward(target);
				// Bite when the mouth point is near the target's middle or the
				// bodies touch.
				Vec3 mouth = position().add(0, 0.45f, 0)
						.add(Vec3.directionFromRotation(0, getYRot()).scale(MOUTH_AHEAD));
				if (mouth.distanceTo(target.position().add(0, target.getBbHeight() * 0.5, 0)) < 1.4
						|| getBoundingBox().inflate(0.6, 0.4, 0.6).intersects(target.getBoundingBox())) {
					bite(level, target);
				} else if (strikeTicks > STRIKE_TICKS) {
					setState(IDLE);
					rest = 20; // came up short: reset, re-aim, try again later
				}
			} else {
				// Approach; start the tell once close with line of sight.
				if (rest > 0) rest--;
				double d = distanceTo(target);
				if (d <= STRIKE_REACH && rest <= 0 && getSensing().hasLineOfSight(target)) {
					setState(TELL);
					tellTime = level.getGameTime();
					tellTicks = 0;
					getNavigation().stop();
					playSound(RefugesSounds.hiss(), 2.0F, 0.45F);
				} else if (getNavigation().isDone() || tickCount % 10 == 0) {
					getNavigation().moveTo(target, 1.0);
				}
			}
		}

		private void strike(LivingEntity target) {
			// Launch toward the target: horizontal push grows with distance,
			// the hop grows with how far above the boa the target is.
			Vec3 to = target.position().add(0, target.getBbHeight() * 0.4, 0).subtract(position());
			double flat = to.horizontalDistance();
			// The horizontal push is 0.25 + 0.12 per block, clamped to [0.3, 0.85]. At 4 blocks
			// that gives 0.73.
			double push = Mth.clamp(0.25 + flat * 0.12, 0.3, 0.85);
			// A target directly above or below has no horizontal direction, so the lunge goes
			// along the current yaw.
			Vec3 dir = flat > 1.0E-4 ? new Vec3(to.x / flat, 0, to.z / flat)
					: Vec3.directionFromRotation(0, getYRot());
			setDeltaMovement(dir.x * push, Mth.clamp(0.25 + Math.max(0, to.y) * 0.2, 0.25, 0.7), dir.z * push);
			setState(STRIKE);
			strikeTicks = 0;
			playSound(isInWater() ? SoundEvents.GENERIC_SPLASH : SoundEvents.PLAYER_ATTACK_SWEEP, 1.4F, 0.6F);
		}

		private void bite(ServerLevel level, LivingEntity target) {
			// The state drops to IDLE before the hit so that stun() or startCoil() can overwrite
			// it.
			setState(IDLE);
			biteTime = level.getGameTime();
			int stunBefore = stunnedTick;
			boolean hit = doHurtTarget(level, target);
			// A shield block stunned the boa: no coil.
			if (stunnedTick > stunBefore || getState() == STUNNED) return;
			if (hit && holdable(target)) startCoil(target);
			else rest = 20;
		}
	}

	private void turnToward(LivingEntity target) {
		double dx = target.getX() - getX();
		double dz = target.getZ() - getZ();
		// atan2 gives an angle from the +X axis. Subtracting 90 turns it into Minecraft yaw, where
		// 0 faces +Z.
		float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90;
		setYRot(Mth.approachDegrees(getYRot(), yaw, 20));
		yBodyRot = getYRot();
		yHeadRot = getYRot();
	}

	private class SeekWaterGoal extends Goal {
		private @Nullable BlockPos water;

		SeekWaterGoal() {
			setFlags(EnumSet.of(Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			// The 1-in-40 chance limits how often the 25×5×25 block scan runs while the boa is on
			// land.
			if (isInWater() || getTarget() != null || getState() != IDLE || random.nextInt(40) != 0) return false;
			BlockPos at = blockPosition();
			BlockPos best = null;
			double bestD = Double.MAX_VALUE;
			for (BlockPos p : BlockPos.betweenClosed(at.offset(-12, -3, -12), at.offset(12, 1, 12))) {
				if (level().getFluidState(p).is(FluidTags.WATER) && level().getFluidState(p.below()).is(FluidTags.WATER)) {
					double d = p.distSqr(at);
					if (d < bestD) {
						bestD = d;
						best = p.immutable();
					}
				}
			}
			water = best;
			return best != null;
		}

		@Override
		public void start() {
			if (water != null) getNavigation().moveTo(water.getX() + 0.5, water.getY(), water.getZ() + 0.5, 0.8);
		}

		@Override
		public boolean canContinueToUse() {
			return !isInWater() && !getNavigation().isDone() && getTarget() == null;
		}
	}
}
