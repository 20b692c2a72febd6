package com.weltatix.primitivecraft.entity.plant;

import com.weltatix.primitivecraft.config.WildsConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Noose Root: a {@link RootedPlant} hanging from a ceiling that waits for prey to
 * pass beneath it, winds up, lashes down, and hoists what it catches by the neck,
 * squeezing it at intervals until it dies, breaks free or is dropped.
 */
@SuppressWarnings("null")
public class NooseRoot extends RootedPlant {
	public static final String ID = "noose_root";
	public static final MobCategory CATEGORY = MobCategory.MONSTER;

	/** Horizontal distance from the line that starts the wind-up. */
	public static final double TRIGGER_RADIUS = 2.0;
	public static final double GRAB_RADIUS = 2.5;
	/** Radius for the listening cue. */
	public static final double ALERT_RADIUS = 5.0;
	/** How far below the knot the top of the prey may be. */
	public static final double REACH_DOWN = 8.5;
	/** How high above where it was snagged it will hoist its prey. */
	public static final double MAX_LIFT = 6.0;
	/** How far below the knot the loop hangs. */
	public static final double LOOP_DROP = 0.9;
	/** Neck height as a fraction of the victim's height. */
	public static final double NECK = 0.85;
	/** Anything larger is not taken as prey. */
	public static final float MAX_PREY_WIDTH = 1.4f;
	public static final float MAX_PREY_HEIGHT = 2.0f;

	public static final int WINDUP_TICKS = 10;
	public static final int STRIKE_TICKS = 3;
	/** Duration of the hoist. */
	public static final int HOIST_TICKS = 30;
	public static final int SQUEEZE_INTERVAL = 30;
	/** Longest a hold lasts. */
	public static final int HOLD_TICKS = 200;
	public static final int DIGEST_TICKS = 600;

	public static final int MISS_RECOVER_TICKS = 40;
	public static final int CUT_REGROW_TICKS = 100;
	public static final int DROP_RECOVER_TICKS = 60;

	/** Damage needed to break free of the noose or to snap it. */
	public static final float BREAK_FREE_DAMAGE = 4.0f;

	// Sub-states.
	public static final int SUB_IDLE = 0;
	public static final int SUB_ALERT = 1;
	public static final int SUB_CAUGHT = 2;
	public static final int SUB_MISSED = 3;
	public static final int SUB_SNAPPED = 4;
	public static final int SUB_DROPPED = 5;

	private static final EntityDataAccessor<Integer> DATA_TARGET = SynchedEntityData.defineId(NooseRoot.class, EntityDataSerializers.INT);

	/** The hold point when the victim was snagged: the start of the hoist. */
	private @Nullable Vec3 hoistFrom;
	/** Where the hoist ends. */
	private @Nullable Vec3 hoistTo;

	public NooseRoot(EntityType<? extends NooseRoot> type, Level level) {
		super(type, level);
	}

	public static EntityType.Builder<NooseRoot> configure(EntityType.Builder<NooseRoot> builder) {
		return builder.sized(1.4f, 0.9f).eyeHeight(0.65f).clientTrackingRange(8);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
			.add(Attributes.MAX_HEALTH, 16.0)
			.add(Attributes.MOVEMENT_SPEED, 0.3f);
	}

	public static boolean checkSpawnRules(EntityType<NooseRoot> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		return reason != EntitySpawnReason.NATURAL && WildsConfig.allowsSpawn(ID, reason);
	}

	@Override
	public Direction groundDirection() {
		return Direction.UP;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder entityData) {
		super.defineSynchedData(entityData);
		entityData.define(DATA_TARGET, -1);
	}

	@Override
	public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
		// Outside chunk generation, look up for a ceiling it can hang from and
		// anchor there when that is more than three blocks above the spawn point.
		if (reason != EntitySpawnReason.CHUNK_GENERATION) {
			BlockPos feet = blockPosition();
			for (int up = 0; up <= 10; up++) {
				BlockPos at = feet.above(up);
				if (!level.getBlockState(at).getCollisionShape(level, at).isEmpty()) break;
				BlockPos ceiling = at.above();
				if (canSurviveOn(level.getBlockState(ceiling), ceiling)) {
					// A ceiling within three blocks leaves the anchor unset.
					if (up > 3) setAnchor(at);
					break;
				}
			}
		}
		return super.finalizeSpawn(level, difficulty, reason, groupData);
	}

	@Override
	protected boolean wantsPrey(LivingEntity entity) {
		// Sneaking entities, and anything wider than 1.4 or taller than 2.0, are never taken.
		return (entity instanceof Mob || entity instanceof Player)
			&& !entity.isSteppingCarefully()
			&& entity.getBbWidth() <= MAX_PREY_WIDTH
			&& entity.getBbHeight() <= MAX_PREY_HEIGHT;
	}

	/** Below the knot, with its top within reach. */
	public boolean underneath(Entity entity) {
		double knot = getY();
		// Entities within 0.1 below the knot or above it are excluded; a 1.8-tall mob whose feet
		// are 10 below the knot has its top 8.2 below and is in reach.
		return entity.getY() < knot - 0.1 && knot - (entity.getY() + entity.getBbHeight()) <= REACH_DOWN;
	}

	/** Distance from the line through the knot, ignoring height. */
	public double fromLine(Entity entity) {
		double dx = entity.getX() - getX();
		double dz = entity.getZ() - getZ();
		return Math.sqrt(dx * dx + dz * dz);
	}

	/** No block between the knot and the neck. */
	public boolean clearReach(Entity entity) {
		// Starts just under the knot so the ray does not begin inside the ceiling block.
		Vec3 from = new Vec3(getX(), getY() - 0.05, getZ());
		Vec3 to = new Vec3(entity.getX(), entity.getY() + entity.getBbHeight() * NECK, entity.getZ());
		return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
	}

	/**
	 * First catchable thing underneath within {@code radius} of the line with a
	 * clear reach, or null.
	 */
	public @Nullable LivingEntity preyUnder(double radius) {
		for (LivingEntity e : findPrey(scanBox(radius))) {
			if (underneath(e) && fromLine(e) <= radius && clearReach(e)) return e;
		}
		return null;
	}

	private AABB scanBox(double radius) {
		double knot = getY();
		// The box reaches 2 blocks below REACH_DOWN so feet of tall prey whose tops are in reach
		// still fall inside it.
		return new AABB(getX() - radius, knot - REACH_DOWN - 2.0, getZ() - radius,
			getX() + radius, knot, getZ() + radius);
	}

	public @Nullable LivingEntity getNooseTarget() {
		// The synced id is -1 when there is no target; an unknown id or a non-living entity both
		// read as null.
		return level().getEntity(entityData.get(DATA_TARGET)) instanceof LivingEntity e ? e : null;
	}

	private void setNooseTarget(@Nullable LivingEntity target) {
		entityData.set(DATA_TARGET, target == null ? -1 : target.getId());
	}

	// ---------------------------------------------------------------- brain

	@Override
	protected int maxHoldTicks() {
		return HOLD_TICKS;
	}

	@Override
	protected float breakFreeDamage() {
		return BREAK_FREE_DAMAGE;
	}

	@Override
	protected void think(ServerLevel level) {
		// Only a dormant plant looks for prey; every other state is driven by tickAwake.
		if (getPlantState() != State.DORMANT) return;

		// Scan the alert radius; anything within the trigger radius with a clear
		// reach starts the wind-up.
		boolean near = false;
		for (LivingEntity e : findPrey(scanBox(ALERT_RADIUS))) {
			// The scan box is square, so corners beyond the radius are dropped here.
			if (!underneath(e) || fromLine(e) > ALERT_RADIUS) continue;
			near = true;
			// The first entity in the trigger radius wins, even after others have already counted
			// as near.
			if (fromLine(e) <= TRIGGER_RADIUS && clearReach(e)) {
				windUp(level, e);
				return;
			}
		}

		int sub = near ? SUB_ALERT : SUB_IDLE;
		// Writes the synced sub-state only when it changes.
		if (getSubState() != sub) setSubState(sub);
		if (near && random.nextInt(12) == 0) {
			level.playSound(null, getX(), getY(), getZ(),
				SoundEvents.HANGING_ROOTS_STEP, SoundSource.HOSTILE, 0.8f, 0.6f + random.nextFloat() * 0.3f);
		}
	}

	/** Starts the tell that precedes the strike. */
	public void windUp(ServerLevel level, LivingEntity target) {
		// TELL starts the WINDUP_TICKS countdown in tickAwake that leads to lash.
		setPlantState(State.TELL);
		setSubState(SUB_ALERT);
		setNooseTarget(target);
		level.playSound(null, getX(), getY(), getZ(), SoundEvents.CREAKING_TWITCH, SoundSource.HOSTILE, 1.2f, 0.8f);
		level.playSound(null, getX(), getY(), getZ(), SoundEvents.HANGING_ROOTS_BREAK, SoundSource.HOSTILE, 0.8f, 0.6f);
	}

	@Override
	protected void tickAwake(ServerLevel level) {
		int t = getStateTicks();
		switch (getPlantState()) {
			case TELL -> { if (t >= WINDUP_TICKS) lash(level); }
			case STRIKE -> {
				if (t >= STRIKE_TICKS) {
					// When the strike window ends with no hold, the lash missed; holds that
					// already exist carry the plant into HOLDING.
					if (getHolds().isEmpty()) recover(SUB_MISSED);
					else setPlantState(State.HOLDING);
				}
			}
			case HOLDING -> {
				// The hold list can empty without onRelease setting another state, so the plant
				// falls back to recovery here instead of hanging in HOLDING.
				if (getHolds().isEmpty()) recover(SUB_DROPPED);
			}
			case DIGESTING -> { if (t >= DIGEST_TICKS) rearm(); }
			case RECOVERING -> { if (t >= recoverTicks()) rearm(); }
			default -> { }
		}
	}

	// ---------------------------------------------------------------- strike

	public void lash(ServerLevel level) {
		// The target is read before the state change.
		LivingEntity target = getNooseTarget();
		setPlantState(State.STRIKE);
		level.playSound(null, getX(), getY(), getZ(),
			SoundEvents.FISHING_BOBBER_THROW, SoundSource.HOSTILE, 1.2f, 0.5f);

		Hold hold = null;
		// Checks the target again at the moment of the lash, using GRAB_RADIUS, which is wider
		// than TRIGGER_RADIUS, so prey that moved a little during the wind-up can still be caught.
		if (target != null && isValidPrey(target) && underneath(target)
				&& fromLine(target) <= GRAB_RADIUS && clearReach(target)) {
			// A null result means the hold was not taken; the strike then counts as a miss.
			hold = hold(target, target.position(), HOLD_TICKS, true);
		}
		if (hold == null) {
			setSubState(SUB_MISSED);
			setNooseTarget(null);
			return;
		}
		setSubState(SUB_CAUGHT);
		LivingEntity victim = hold.victim();
		level.playSound(null, victim.getX(), victim.getEyeY(), victim.getZ(),
			SoundEvents.LEAD_TIED, SoundSource.HOSTILE, 1.0f, 0.7f);
		level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.HANGING_ROOTS.defaultBlockState()),
			victim.getX(), victim.getY() + victim.getBbHeight() * NECK, victim.getZ(), 10, 0.25, 0.15, 0.25, 0.05);
	}

	/**
	 * Where the victim's feet hang after the hoist: under the knot, with the neck
	 * {@link #LOOP_DROP} below it, but never below the snag point and never more
	 * than {@link #MAX_LIFT} above it.
	 */
	public Vec3 hangPoint(LivingEntity victim, Vec3 from) {
		// Feet height that puts the neck LOOP_DROP under the knot: knot y 10.0 and a 1.8-tall
		// victim give 10.0 - 0.9 - 1.53 = 7.57.
		double feet = getY() - LOOP_DROP - NECK * victim.getBbHeight();
		// Clamps the hang height between the snag height and MAX_LIFT above it, so the hoist never
		// lowers the victim; snagged at 3.0 with the knot at 10.0, feet rise to 7.57, but snagged
		// at 0.0 they stop at 6.0.
		feet = Math.max(from.y, Math.min(feet, from.y + MAX_LIFT));
		return new Vec3(getX(), feet, getZ());
	}

	// The hoist runs over the first HOIST_TICKS of the hold; after that the
	// victim just hangs.
	@Override
	protected void onHoldStart(Hold hold) {
		hoistFrom = hold.point();
		// The end point is fixed at the start of the hold from the victim's size, so a resize
		// mid-hoist does not change it.
		hoistTo = hangPoint(hold.victim(), hoistFrom);
		setNooseTarget(hold.victim());
	}

	@Override
	protected void onHoldTick(ServerLevel level, Hold hold) {
		int t = hold.ticks();
		// The hoist runs for ticks 0 through HOIST_TICKS; after that the hold point stays where
		// the last lerp left it.
		if (hoistFrom != null && hoistTo != null && t <= HOIST_TICKS) {
			double f = t / (double) HOIST_TICKS;
			// At the half-way tick 15, f = 0.5 stays 0.5; at tick 6, f = 0.2 becomes 0.104, so the
			// hoist starts slow.
			f = f * f * (3 - 2 * f); // smoothstep: eases in and out
			hold.setPoint(hoistFrom.lerp(hoistTo, f));
			if (t == 15) {
				level.playSound(null, getX(), getY(), getZ(),
					SoundEvents.HANGING_ROOTS_PLACE, SoundSource.HOSTILE, 1.0f, 0.5f);
			}
		}
		// Squeeze the victim every SQUEEZE_INTERVAL ticks.
		if (t > 0 && t % SQUEEZE_INTERVAL == 0) {
			LivingEntity victim = hold.victim();
			hurtPrey(victim, rungDamage());
			level.playSound(null, victim.getX(), victim.getEyeY(), victim.getZ(),
				SoundEvents.LEAD_TIED, SoundSource.HOSTILE, 0.8f, 0.5f);
		}
	}

	@Override
	protected void onRelease(Hold hold, ReleaseReason reason) {
		hoistFrom = null;
		hoistTo = null;
		// Clears the hoist path on every release, then stops before touching state when the plant
		// itself is gone, so a removed plant does not start digesting or recovering.
		if (!(level() instanceof ServerLevel level) || reason == ReleaseReason.PLANT_GONE) return;
		setNooseTarget(null);

		LivingEntity victim = hold.victim();
		switch (reason) {
			// A kill puts the plant into digestion for DIGEST_TICKS before it re-arms.
			case VICTIM_DIED -> {
				setPlantState(State.DIGESTING);
				setSubState(SUB_CAUGHT);
			}
			case BROKEN_FREE, BURNED -> {
				recover(SUB_SNAPPED);
				level.playSound(null, victim.getX(), victim.getEyeY(), victim.getZ(),
					SoundEvents.LEAD_BREAK, SoundSource.HOSTILE, 1.0f, 0.9f);
				level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.HANGING_ROOTS.defaultBlockState()),
					victim.getX(), victim.getY() + victim.getBbHeight() * NECK, victim.getZ(), 16, 0.25, 0.2, 0.25, 0.08);
			}
			// Any other release reason counts as dropped prey.
			default -> {
				recover(SUB_DROPPED);
				level.playSound(null, victim.getX(), victim.getEyeY(), victim.getZ(),
					SoundEvents.LEAD_UNTIED, SoundSource.HOSTILE, 1.0f, 0.7f);
			}
		}
	}

	private void recover(int how) {
		setPlantState(State.RECOVERING);
		setSubState(how);
	}

	/** MISSED 2s · SNAPPED 5s · DROPPED 3s. */
	public int recoverTicks() {
		return switch (getSubState()) {
			case SUB_SNAPPED -> CUT_REGROW_TICKS;
			case SUB_DROPPED -> DROP_RECOVER_TICKS;
			default -> MISS_RECOVER_TICKS;
		};
	}

	private void rearm() {
		setPlantState(State.DORMANT);
		setSubState(SUB_IDLE);
		setNooseTarget(null);
	}

	// -------------------------------------------------------------- hostility

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
		// A heavy enough hit before the strike snaps the noose and sends it into
		// recovery.
		State before = getPlantState();
		float health = getHealth();
		boolean hurt = super.hurtServer(level, source, damage);
		// Only a hit taken while dormant or telling can snap the noose, and only when the state
		// did not change during the hit and it cost at least BREAK_FREE_DAMAGE health; comparing
		// health before and after counts damage actually taken, not the damage asked for.
		if (hurt && isAlive() && (before == State.DORMANT || before == State.TELL)
				&& getPlantState() == before && health - getHealth() >= BREAK_FREE_DAMAGE) {
			recover(SUB_SNAPPED);
			setNooseTarget(null);
			level.playSound(null, getX(), getY(), getZ(),
				SoundEvents.LEAD_BREAK, SoundSource.HOSTILE, 1.0f, 1.1f);
		}
		return hurt;
	}

	// --------------------------------------------------------------- FX+sound

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.HANGING_ROOTS_BREAK;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.ROOTED_DIRT_BREAK;
	}

	@Override
	protected void tickClient() {
		// Falling rooted dust: every tick while telling, often while holding, now
		// and then while alert.
		int chance = switch (getPlantState()) {
			case TELL -> 1;
			case HOLDING -> 6;
			// Zero means no dust; random.nextInt is only called with a positive bound.
			case DORMANT -> getSubState() == SUB_ALERT ? 10 : 0;
			default -> 0;
		};
		if (chance > 0 && random.nextInt(chance) == 0) {
			level().addParticle(new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.ROOTED_DIRT.defaultBlockState()),
				getX() + (random.nextDouble() - 0.5) * 1.1, getY() + NECK, getZ() + (random.nextDouble() - 0.5) * 1.1, 0, 0, 0);
		}
	}
}
