package com.weltatix.primitivecraft.entity.fauna;

import com.weltatix.primitivecraft.entity.fauna.gait.CaveCricketGait;
import com.weltatix.primitivecraft.registry.ModFauna;

import java.util.EnumSet;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * ================================================================================
 * CAVE CRICKET
 * ================================================================================
 *
 * A small cave-dwelling insect. It wanders on the ground, clings to cave walls,
 * and hops away from anything that scares it.
 *
 * <h3>Behaviour</h3>
 * <ul>
 *   <li><b>{@link ClingGoal}</b> - now and then climbs onto a nearby wall and
 *   stays there for a while before hopping off.</li>
 *   <li><b>{@link HopGoal}</b> - a hop in a random direction, or off the wall once
 *   the dwell is over.</li>
 *   <li><b>{@link StartleGoal}</b> - hops away from whatever hurt it less than two
 *   seconds ago, or from a nearby threat or player that isn't sneaking.</li>
 *   <li><b>{@link net.minecraft.world.entity.ai.goal.RandomStrollGoal}</b> - the
 *   shuffle between events, low priority so anything urgent pre-empts it.</li>
 * </ul>
 *
 * <h3>The hush</h3>
 * Every fifth tick each cricket looks for a {@link #isThreat threat} within
 * {@link #HUSH_RANGE} blocks. While one is near, and for {@link #CALM_TICKS} after,
 * it is hushed: no hopping, clinging, strolling or climbing.
 * ================================================================================
 */
public class CaveCricket extends PathfinderMob {
	/** Threats within this many blocks hush the crickets. */
	public static final int HUSH_RANGE = 12;
	/** Scale the cricket's model is drawn at. */
	public static final float MESH_SCALE = 0.6f;
	/** How long a hush lingers after the last threat was found: ~3 s. */
	public static final int CALM_TICKS = 60;
	/** Entity event that starts the crouch before a hop on clients. */
	public static final byte EVENT_CROUCH = 61;
	private static final int CROUCH_TICKS = 4;

	private static final int FLAG_HUSHED = 1;
	private static final int FLAG_CLINGING = 2;
	private static final EntityDataAccessor<Byte> DATA_FLAGS =
			SynchedEntityData.defineId(CaveCricket.class, EntityDataSerializers.BYTE);
	/** Horizontal {@link Direction} id while clinging, 0 otherwise. Synced for the client. */
	private static final EntityDataAccessor<Byte> DATA_WALL =
			SynchedEntityData.defineId(CaveCricket.class, EntityDataSerializers.BYTE);

	/** Called every client tick for each cricket; does nothing unless replaced. */
	public static Consumer<CaveCricket> clientTick = cricket -> {};

	// ---- Animation -----------------------------------------------------------
	private final InsectGait.Tracker gait = new InsectGait.Tracker(CaveCricketGait.SPEC);
	private int calmTicks;
	private int crouchTicks;
	/** >0: a scheduled leap. The crouch lands first, the spring {@code hopIn} ticks later. */
	private int hopIn;
	private Vec3 hopDir = Vec3.ZERO;
	private double hopPower;
	/** Clinging: counts up from a negative dwell; from 0 on the cricket hops off. */
	private int clingTicks;
	/** Clinging: the roost height - the climb target. */
	private double clingTop;
	private float hopAnim, hopAnimO;
	private float hushAnim, hushAnimO;
	private float clingAnim, clingAnimO;
	public @Nullable Object chirp;
	public float chirpLevel;

	public CaveCricket(EntityType<? extends CaveCricket> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Bat.createAttributes(); // bat stats
	}


	/**
	 * Spawns only below the surface, in darkness, on blocks tagged
	 * {@code CAVE_CRICKETS_SPAWNABLE_ON}.
	 */
	public static boolean checkCaveCricketSpawnRules(
			EntityType<CaveCricket> type, LevelAccessor level, EntitySpawnReason spawnReason, BlockPos pos, RandomSource random) {
		// This is the WORLD_SURFACE heightmap, so any spot with blocks overhead qualifies,
		// including under trees.
		if (pos.getY() >= level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, pos).getY()) {
			return false; // at or above the surface
		}
		if (random.nextBoolean()) { // half of the attempts fail
			return false;
		}
		// The brightness must be at most a random 0..3, so light 0 always passes and light 3
		// passes a quarter of the time.
		if (level.getMaxLocalRawBrightness(pos) > random.nextInt(4)) { // too bright
			return false;
		}
		return level.getBlockState(pos.below()).is(ModFauna.CAVE_CRICKETS_SPAWNABLE_ON)
				&& checkMobSpawnRules(type, level, spawnReason, pos, random);
	}

	@Override
	protected void registerGoals() {
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(1, new StartleGoal());
		goalSelector.addGoal(2, new ClingGoal());
		goalSelector.addGoal(3, new HopGoal());
		goalSelector.addGoal(4, new RandomStrollGoal(this, 0.15, 60) {
			@Override
			public boolean canUse() {
				return !isHushed() && !isClinging() && super.canUse();
			}
		});
		goalSelector.addGoal(5, new RandomLookAroundGoal(this) {
			@Override
			public boolean canUse() {
				return !isHushed() && !isClinging() && super.canUse();
			}
		});
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_FLAGS, (byte) 0);
		builder.define(DATA_WALL, (byte) 0);
	}

	private boolean flag(int bit) {
		return (entityData.get(DATA_FLAGS) & bit) != 0;
	}

	private void setFlag(int bit, boolean on) {
		byte flags = entityData.get(DATA_FLAGS);
		// Read, modify, write of a single synced byte; each flag is a separate bit, so setting one
		// keeps the others.
		entityData.set(DATA_FLAGS, (byte) (on ? flags | bit : flags & ~bit));
	}

	/** A threat is close enough that the cricket keeps still. */
	public boolean isHushed() {
		return flag(FLAG_HUSHED);
	}

	public boolean isClinging() {
		return flag(FLAG_CLINGING);
	}

	/** The face this cricket clings to, or null clinging nowhere. */
	public @Nullable Direction getWall() {
		byte id = entityData.get(DATA_WALL);
		// 0 means no wall. Only 2..5 map to horizontal faces, so vertical ids or junk values give
		// null.
		return id >= 2 && id <= 5 ? Direction.from3DDataValue(id) : null;
	}

	// ---- Physics ---------------------------------------------------------------

	@Override
	public boolean canBeLeashed() {
		return false;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	protected void doPush(Entity pusher) {
	}

	@Override
	protected void pushEntities() {
	}

	@Override
	protected MovementEmission getMovementEmission() {
		return MovementEmission.EVENTS; // game events only, no step sounds
	}

	@Override
	protected void checkFallDamage(double y, boolean onGround, BlockState onState, BlockPos pos) {
		// no fall damage
	}

	@Override
	public boolean isIgnoringBlockTriggers() {
		return true;
	}

	// ---- Sounds ----------------------------------------------------------------

	@Override
	protected float getSoundVolume() {
		return 0.1f;
	}

	@Override
	protected @Nullable SoundEvent getAmbientSound() {
		return null;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.SILVERFISH_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.SILVERFISH_DEATH;
	}

	@Override
	public float getVoicePitch() {
		return super.getVoicePitch() * 1.6f; // tiny
	}

	// ---- The hush -----------------------------------------------------------------

	/**
	 * Hostile mobs, plus anything tagged {@code HUSHES_CAVE_CRICKETS}, silence the
	 * crickets.
	 */
	public static boolean isThreat(Entity entity) {
		return entity.isAlive() && !entity.isSpectator()
				&& (entity instanceof Enemy || entity.typeHolder().is(ModFauna.HUSHES_CAVE_CRICKETS));
	}

	/** Whether a threat is within {@link #HUSH_RANGE} blocks. */
	public boolean threatNear() {
		AABB box = getBoundingBox().inflate(HUSH_RANGE);
		double range2 = HUSH_RANGE * (double) HUSH_RANGE;
		return !level().getEntities(this, box,
				entity -> isThreat(entity) && entity.distanceToSqr(this) <= range2).isEmpty();
	}

	@Override
	public void tick() {
		super.tick();

		if (!level().isClientSide()) {
			// Scan every fifth tick, staggered by entity id.
			if ((tickCount + getId()) % 5 == 0 && threatNear()) {
				calmTicks = CALM_TICKS;
			} else if (calmTicks > 0) {
				calmTicks--;
			}
			// Only writes the synced flag when it actually changes, so clients get an update only
			// on a transition.
			boolean hushed = calmTicks > 0;
			if (hushed != isHushed()) {
				setFlag(FLAG_HUSHED, hushed);
				if (hushed) {
					getNavigation().stop(); // stop moving at once
				}
			}
			tickCling();
			// The leap fires on the tick the counter reaches 0, so a delay of 3 springs on the
			// third server tick after the crouch is broadcast.
			if (hopIn > 0 && --hopIn == 0) {
				leap(hopDir, hopPower);
			}
		} else {
			hopAnimO = hopAnim;
			boolean airborne = !onGround() && !isClinging() && !isInWater();
			// Eases toward 1 while in the air and toward 0 otherwise, at most 0.34 per tick, so a
			// full swing takes three ticks.
			hopAnim += Mth.clamp((airborne ? 1f : 0f) - hopAnim, -0.34f, 0.34f);
			hushAnimO = hushAnim;
			// Rises at 0.25 per tick (four ticks) and falls at 0.15 (about seven ticks).
			hushAnim += Mth.clamp((isHushed() ? 1f : 0f) - hushAnim, -0.15f, 0.25f);
			clingAnimO = clingAnim;
			clingAnim += Mth.clamp((isClinging() ? 1f : 0f) - clingAnim, -0.25f, 0.25f);
			double mx = getX() - xo, my = getY() - yo, mz = getZ() - zo;
			// Airborne movement doesn't drive the leg gait.
			gait.tick(airborne ? 0f : (float) Math.sqrt(mx * mx + my * my + mz * mz), MESH_SCALE);
			clientTick.accept(this);
		}

		if (crouchTicks > 0) {
			crouchTicks--;
		}
	}

	@Override
	public void handleEntityEvent(byte id) {
		if (id == EVENT_CROUCH) {
			crouchTicks = CROUCH_TICKS;
		} else {
			super.handleEntityEvent(id);
		}
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
		if (isClinging()) {
			// Lets go before the damage is applied, so the knockback acts on a body that has
			// gravity again.
			letGo(); // drop off the wall when hit
		}
		return super.hurtServer(level, source, damage);
	}

	// ---- Wall walking -----------------------------------------------------

	/**
	 * A random horizontal side whose block and the block above it offer a sturdy
	 * face, with free space above the cricket.
	 */
	private @Nullable Direction findWall() {
		BlockPos pos = blockPosition();
		for (Direction dir : Direction.Plane.HORIZONTAL.shuffledCopy(random)) {
			BlockPos wall = pos.relative(dir);
			if (level().getBlockState(wall).isFaceSturdy(level(), wall, dir.getOpposite()) // backing
					// the wall goes on one block higher
					&& level().getBlockState(wall.above()).isFaceSturdy(level(), wall.above(), dir.getOpposite())
					&& level().getBlockState(pos.above()).getCollisionShape(level(), pos.above()).isEmpty()) {
				return dir;
			}
		}
		return null;
	}

	public void cling(Direction dir, double top) {
		BlockPos pos = blockPosition();
		double half = getBbWidth() / 2d;
		double x = dir.getStepX() == 0 ? getX() : pos.getX() + 0.5 + dir.getStepX() * (0.5 - half - 0.01);
		// Only the axis the wall lies on is moved, placing the box flush against the wall face
		// with a 0.01 gap. The other axis keeps its current coordinate.
		double z = dir.getStepZ() == 0 ? getZ() : pos.getZ() + 0.5 + dir.getStepZ() * (0.5 - half - 0.01);
		setPos(x, getY(), z);
		// top is relative: a roost 0.3 to 1.2 blocks above the height at which it latched on.
		clingTop = getY() + top;
		entityData.set(DATA_WALL, (byte) dir.get3DDataValue());
		setFlag(FLAG_CLINGING, true);
		setNoGravity(true);
		getNavigation().stop();
		faceWall(dir);
	}

	public void letGo() {
		setFlag(FLAG_CLINGING, false);
		entityData.set(DATA_WALL, (byte) 0);
		setNoGravity(false);
		clingTicks = 0;
	}

	private void faceWall(Direction dir) {
		float yaw = dir.toYRot();
		setYRot(yaw);
		yBodyRot = yaw;
		yHeadRot = yaw;
	}

	private void tickCling() {
		Direction dir = getWall();
		if (!isClinging() || dir == null) {
			return;
		}
		faceWall(dir);
		// Backing gone: drop off
		BlockPos wall = blockPosition().relative(dir);
		if (!level().getBlockState(wall).isFaceSturdy(level(), wall, dir.getOpposite())) {
			letGo();
			return;
		}
		// Creep up toward the roost height unless hushed
		double climb = isHushed() ? 0d : Math.min(0.04, clingTop - getY());
		setDeltaMovement(0, Math.max(0d, climb), 0);
		// Counts up from the negative dwell that ClingGoal sets. HopGoal releases the cricket once
		// this reaches 0.
		clingTicks++;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		// Writes 0 when not clinging, so a stale wall id is never read back as a cling.
		output.putByte("Wall", isClinging() ? entityData.get(DATA_WALL) : (byte) 0);
		output.putDouble("RoostY", clingTop);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		byte wall = input.getByteOr("Wall", (byte) 0);
		// With no saved roost, the current height is used, so the cricket does not climb after
		// loading.
		clingTop = input.getDoubleOr("RoostY", getY());
		// Only the horizontal direction ids 2..5 count as a wall; the same range check is used in
		// getWall.
		if (wall >= 2 && wall <= 5) {
			entityData.set(DATA_WALL, wall);
			setFlag(FLAG_CLINGING, true);
			setNoGravity(true);
		}
	}

	// ---- Render side ----------------------------------------------------------------

	public InsectGait.Tracker gait() {
		return gait;
	}

	public float getHopAnim(float partialTicks) {
		return Mth.lerp(partialTicks, hopAnimO, hopAnim);
	}

	/**
	 * 0 not hushed.. 1 hushed. Lags the flag so the hush eases in, and rises a touch
	 * faster than it falls.
	 */
	public float getHushAnim(float partialTicks) {
		return Mth.lerp(partialTicks, hushAnimO, hushAnim);
	}

	/** 0 walking.. 1 clinging. */
	public float getClingAnim(float partialTicks) {
		return Mth.lerp(partialTicks, clingAnimO, clingAnim);
	}

	/** The crouch pose, easing out over {@link #CROUCH_TICKS} after a crouch starts. */
	public float getCrouchAnim(float partialTicks) {
		float t = Math.max(0f, crouchTicks - partialTicks) / CROUCH_TICKS;
		// At the start, t = 1 gives sin(pi) * 0.6 + 0.4 = 0.4; it peaks near t = 0.5 at 0.6 + 0.2
		// = 0.8 and falls to 0 as t reaches 0. The pose rises and settles within CROUCH_TICKS.
		return Mth.sin(t * Mth.PI) * 0.6f + (t > 0 ? 0.4f * t : 0f);
	}

	// ---- The leap ---------------------------------------------------------------------

	/**
	 * A ballistic leap away from {@code away}, scaled by {@code power}; off the wall
	 * first if clinging.
	 */
	private void leap(Vec3 away, double power) {
		if (isClinging()) {
			Direction dir = getWall();
			letGo();
			// Pushing the launch vector one unit away from the face means a leap from a wall never
			// aims into the block it was clinging to, even when the flee direction points at the
			// wall.
			if (dir != null) { // launch OFF the wall, not into it
				away = away.add(-dir.getStepX(), 0, -dir.getStepZ());
			}
		}
		Vec3 flat = new Vec3(away.x, 0, away.z);
		// A threat standing exactly above or below (or a zero hop direction) leaves no horizontal
		// component; normalizing that would give NaN, so a random heading is used instead.
		if (flat.lengthSqr() < 1e-4) { // no direction to flee: any heading
			float angle = random.nextFloat() * Mth.TWO_PI;
			flat = new Vec3(Mth.cos(angle), 0, Mth.sin(angle));
		}
		flat = flat.normalize();
		// Face the leap direction
		setYRot((float) (Mth.atan2(flat.z, flat.x) * Mth.RAD_TO_DEG) - 90f);
		yBodyRot = getYRot();
		// With power 1.2 (a startle) the launch is 0.384 horizontally and 0.504 up per tick; with
		// a random hop at 0.8 it is 0.256 and 0.336.
		setDeltaMovement(flat.x * 0.32 * power, 0.42 * power, flat.z * 0.32 * power);
		// The velocity is set directly on the server, so this forces a motion update to clients
		// right away instead of waiting for the next periodic sync.
		needsSync = true;
	}

	/** Crouch, then spring {@code delay} ticks later. */
	public void hop(Vec3 away, double power, int delay) {
		crouchTicks = CROUCH_TICKS;
		level().broadcastEntityEvent(this, EVENT_CROUCH); // clients show the crouch
		hopDir = away;
		hopPower = power;
		// The delay is kept at 1 or more, because the tick only springs when the counter drops
		// from 1 to 0. A delay of 0 would never fire, and isAboutToHop would stay false.
		hopIn = Math.max(1, delay);
	}

	/** A hop in a random direction. */
	public void hop() {
		float angle = random.nextFloat() * Mth.TWO_PI;
		hop(new Vec3(Mth.cos(angle), 0, Mth.sin(angle)), 0.8, 3);
	}

	/** A leap is scheduled. */
	public boolean isAboutToHop() {
		return hopIn > 0;
	}

	// ---- Goals ------------------------------------------------------------------------

	/** Anything it was hit by, or anything close-by-and-scary, and it is gone. */
	private class StartleGoal extends Goal {
		private @Nullable Entity from;

		StartleGoal() {
			setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
		}

		@Override
		public boolean canUse() {
			if (!onGround() && !isClinging()) {
				return false; // only from the ground or a wall
			}
			LivingEntity attacker = getLastHurtByMob();
			// 40 ticks is two seconds. The attacker is fled even if it is far away.
			if (attacker != null && tickCount - getLastHurtByMobTimestamp() < 40) {
				from = attacker;
				return true;
			}
			from = null;
			double best = Double.MAX_VALUE;
			for (LivingEntity mob : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4),
					mob -> mob != CaveCricket.this)) {
				double dist = mob.distanceToSqr(CaveCricket.this);
				// Checks range again because the inflated box reaches past the 4-block radius at
				// its corners.
				boolean scares = (isThreat(mob) && dist < 4 * 4)
						// Sneaking, creative and spectator players don't scare it
						|| (mob instanceof Player player && !player.isSpectator() && !player.isCreative()
								&& !player.isShiftKeyDown() && dist < 3 * 3);
				if (scares && dist < best) {
					best = dist;
					from = mob;
				}
			}
			return from != null;
		}

		@Override
		public void start() {
			if (from != null) {
				// This points away from the source. If the source stands straight above or below,
				// leap picks a random heading.
				hop(position().subtract(from.position()), 1.2, 2);
			}
		}

		@Override
		public boolean canContinueToUse() {
			// Holds MOVE and JUMP until the scheduled leap fires, which keeps the stroll from
			// starting mid-crouch.
			return isAboutToHop();
		}
	}

	/** Now and then climbs onto a nearby cave wall. */
	private class ClingGoal extends Goal {
		@Override
		public boolean canUse() {
			return !isClinging() && !isHushed() && onGround()
					&& random.nextInt(reducedTickDelay(160)) == 0;
		}

		@Override
		public void start() {
			Direction dir = findWall();
			if (dir != null) {
				cling(dir, 0.3 + random.nextDouble() * 0.9);
				// Dwell is 400 to 1599 ticks. It is only set when a wall was found, so a failed
				// search leaves the cricket on the ground.
				clingTicks = -(400 + random.nextInt(1200)); // dwell: 20-80 SECONDS
			}
		}

		@Override
		public boolean canContinueToUse() {
			return false; // one-shot
		}
	}

	/** Now and then hops somewhere, or off the wall once the dwell is over. */
	private class HopGoal extends Goal {
		HopGoal() {
			setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
		}

		@Override
		public boolean canUse() {
			if (isHushed()) {
				return false;
			}
			if (isClinging()) { // hop off once the dwell is over
				// A hush blocks this even after the dwell is over, so a hushed cricket stays on
				// the wall.
				return clingTicks >= 0;
			}
			return onGround() && random.nextInt(reducedTickDelay(100)) == 0;
		}

		@Override
		public void start() {
			hop();
		}

		@Override
		public boolean canContinueToUse() {
			return isAboutToHop();
		}
	}
}
