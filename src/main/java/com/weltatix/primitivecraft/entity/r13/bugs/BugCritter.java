package com.weltatix.primitivecraft.entity.r13.bugs;

import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The whole bug family in one entity: crawler, hopper, skater or larva, with the
 * behaviour chosen by {@link BugKind}.
 */
public class BugCritter extends PathfinderMob {
	/** Spawn category of all bugs. */
	public static final MobCategory CATEGORY = MobCategory.AMBIENT;

	/** How long two beetles square up before the duel resolves. */
	public static final int DUEL_TICKS = 60;

	private static final EntityDataAccessor<Byte> DATA_VARIANT = SynchedEntityData.defineId(BugCritter.class, EntityDataSerializers.BYTE);
	private static final EntityDataAccessor<Byte> DATA_ACT = SynchedEntityData.defineId(BugCritter.class, EntityDataSerializers.BYTE);

	/** Values of {@link #DATA_ACT}, the synced current action. */
	public static final byte ACT_NONE = 0;
	public static final byte ACT_FLYING = 1;
	public static final byte ACT_DUEL = 2;

	/** {@code EntityType} -> {@code BugKind}, cached so the hot paths never re-resolve. */
	private static final Map<EntityType<?>, BugKind> KINDS = new IdentityHashMap<>();

	/** Ticks of fear left. */
	private int scared;

	/** Remaining ticks of a beetle duel. 0 = not fighting. */
	private int duelTicks;

	/** Cooldown so a beetle doesn't re-issue challenges back-to-back. */
	private int rivalCooldown;

	/** Who scared us, so the flee goal knows which way is away. */
	private @Nullable Player fear;

	public BugCritter(EntityType<? extends BugCritter> type, Level level) {
		super(type, level);
	}

	public static BugKind kindOf(EntityType<?> type) {
		synchronized (KINDS) {
			// Holding the lock around computeIfAbsent keeps the IdentityHashMap consistent if
			// kinds are first resolved from more than one thread. Throws for an entity type whose
			// registry path names no BugKind, so only the four bug types may use this class.
			return KINDS.computeIfAbsent(type, t -> {
				BugKind k = BugKind.byId(BuiltInRegistries.ENTITY_TYPE.getKey(t).getPath());
				if (k == null) throw new IllegalStateException("not a bug: " + t);
				return k;
			});
		}
	}

	public BugKind kind() {
		return kindOf(getType());
	}

	@Override
	protected void registerGoals() {
		BugKind k = kindOf(getType());
		// Everything but the skater floats up in water; the skater holds the surface itself.
		if (k.habit != BugKind.Habit.SKATE) this.goalSelector.addGoal(0, new FloatGoal(this));

		if (k.habit == BugKind.Habit.SKATE) {
			// No pathfinding at all — direct steering on the film.
			this.goalSelector.addGoal(1, new SkateGoal());
			// The skater gets no stroll or look goals; its single always-running goal drives all
			// movement.
			return;
		}

		if (k.fleeRange > 0) this.goalSelector.addGoal(1, new FleeGoal());
		WaterAvoidingRandomStrollGoal stroll = new WaterAvoidingRandomStrollGoal(this, k.stroll) {
			@Override
			public boolean canUse() {
				// Strolling is suppressed during a duel so the beetles stay facing off.
				return duelTicks <= 0 && super.canUse();
			}
		};
		stroll.setInterval(k.habit == BugKind.Habit.LARVA ? 120 : 60);
		this.goalSelector.addGoal(5, stroll);
		this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
	}

	// ───────────────────────────── state ─────────────────────────────

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder entityData) {
		super.defineSynchedData(entityData);
		entityData.define(DATA_VARIANT, (byte) 0);
		entityData.define(DATA_ACT, ACT_NONE);
	}

	public int getVariant() {
		return entityData.get(DATA_VARIANT);
	}

	public void setVariant(int v) {
		// Clamped to the kind's variant count, so a saved or requested value out of range lands on
		// the nearest valid index: a locust given 5 stores 1, and a strider (one variant) always
		// stores 0.
		entityData.set(DATA_VARIANT, (byte) Mth.clamp(v, 0, kind().variants().length - 1));
	}

	public byte getAct() {
		return entityData.get(DATA_ACT);
	}

	public void setAct(byte act) {
		entityData.set(DATA_ACT, act);
	}

	public boolean isMale() {
		return kind() == BugKind.STAG_BEETLE && getVariant() == 0;
	}

	/**
	 * Picks the spawn variant: beetles are 60% male / 40% female; locusts are brown in hot
	 * biomes and one in four elsewhere. Other kinds keep variant 0.
	 */
	@Override
	public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
			EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
		RandomSource r = level.getRandom();
		switch (kind()) {
			// nextInt(5) < 3 hits 3 of 5 values, giving 60% male (variant 0).
			case STAG_BEETLE -> setVariant(r.nextInt(5) < 3 ? 0 : 1);
			// Mostly green-phase swarms; a share of gregarious brown locusts already formed.
			case MIGRATORY_LOCUST -> {
				// Any biome warmer than 0.95 gives brown; elsewhere nextInt(4) == 0 gives brown
				// one time in four.
				boolean hot = level.getBiome(blockPosition()).value().getBaseTemperature() > 0.95f;
				setVariant(hot || r.nextInt(4) == 0 ? 1 : 0);
			}
			default -> {}
		}
		return super.finalizeSpawn(level, difficulty, reason, groupData);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putByte("BugVariant", (byte) getVariant());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		setVariant(input.getByteOr("BugVariant", (byte) 0));
	}

	// ──────────────────────── catching — bare-hand, quiet ────────────────────────

	@Override
	protected int getBaseExperienceReward(ServerLevel level) {
		return 0;
	}

	/** The item a caught bug turns into. */
	public ItemStack catchStack() {
		return switch (kind()) {
			case STAG_BEETLE -> new ItemStack(ModR13Bugs.STAG_BEETLE_ITEM.get());
			case MIGRATORY_LOCUST -> new ItemStack(ModR13Bugs.LOCUST_ITEM.get());
			case WATER_STRIDER -> new ItemStack(ModR13Bugs.WATER_STRIDER_ITEM.get());
			case WILD_SILKMOTH -> new ItemStack(ModR13Bugs.SILK_COCOON.get());
		};
	}

	/**
	 * The bare-hand catch: with catching enabled, an empty hand puts the bug's item straight
	 * into the inventory (or drops it when full), no animation.
	 */
	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		if (player.getItemInHand(hand).isEmpty() && BugsConfig.on(BugsConfig.CATCHING) && isAlive()) {
			if (level() instanceof ServerLevel) {
				ItemStack caught = catchStack();
				// When the inventory is full, the stack is dropped at the player instead.
				if (!player.getInventory().add(caught)) player.drop(caught, false);
				playSound(SoundEvents.ITEM_PICKUP, 0.4f, 1.6f);
				// The catch runs only on the server; the client still returns SUCCESS so the hand
				// swings without waiting.
				discard();
			}
			return InteractionResult.SUCCESS;
		}
		return super.mobInteract(player, hand);
	}

	// ───────────────────────────── movement ─────────────────────────────

	@Override
	public void tick() {
		super.tick();
		if (kind().habit == BugKind.Habit.SKATE) rideTheFilm();
	}

	/**
	 * The surface film is not a block, so it reports as not-solid and a mob sinks through it.
	 * This fakes it: if there's water directly beneath and an open column above, hold the
	 * surface plane. Anything else (dry ground, submerged) falls back to normal gravity.
	 */
	private void rideTheFilm() {
		// Probes just below the feet so a bug sitting exactly on the surface plane still finds the
		// water block under it.
		BlockPos at = BlockPos.containing(getX(), getY() - 0.05, getZ());
		FluidState f = level().getFluidState(at);
		// Holds the film only when the block above is not fluid; a submerged skater gets gravity
		// back and sinks or floats normally.
		if (f.is(FluidTags.WATER) && level().getFluidState(at.above()).isEmpty()) {
			double surface = at.getY() + f.getHeight(level(), at);
			setNoGravity(true);
			Vec3 v = getDeltaMovement();
			// Hold the plane, glide a little, never climb up out of the water.
			setDeltaMovement(v.x * 0.9, 0, v.z * 0.9);
			// The 0.01 tolerance avoids snapping every tick for tiny drift, which would jitter on
			// clients.
			if (Math.abs(getY() - surface) > 0.01) setPos(getX(), surface, getZ());
		} else if (isNoGravity()) {
			setNoGravity(false);
		}
	}

	@Override
	public boolean isPushedByFluid() {
		return kind().habit != BugKind.Habit.SKATE && super.isPushedByFluid();
	}

	@Override
	public boolean canStandOnFluid(FluidState fluid) {
		return kind().habit == BugKind.Habit.SKATE && fluid.is(FluidTags.WATER) || super.canStandOnFluid(fluid);
	}

	/**
	 * Fear and habits. Every 10 ticks the nearest non-creative player inside the kind's
	 * flee range scares the bug; crouching quadruples the squared distance, so a crouching
	 * player gets twice as close.
	 */
	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);
		if (isNoAi()) return;

		BugKind k = kind();
		// Adding the entity id spreads the 10- and 40-tick checks across bugs, so a crowd doesn't
		// all run them on the same tick.
		int phase = tickCount + getId();

		if (phase % 10 == 0 && k.fleeRange > 0) {
			// The search radius is twice the flee range so a crouching player can still be found;
			// the crouch test below does the real cut.
			Player p = level.getNearestPlayer(getX(), getY(), getZ(), k.fleeRange * 2,
				EntitySelector.NO_CREATIVE_OR_SPECTATOR);
			if (p != null) {
				// Scaling the squared distance by 4 equals doubling the real distance, so a
				// crouching player must come within half the flee range. With range 4, a player
				// crouching 2.5 blocks away counts as 5 and is ignored.
				double d = distanceToSqr(p) * (p.isCrouching() ? 4.0 : 1.0);
				if (d < k.fleeRange * k.fleeRange) scare(p);
			}
		}
		if (scared > 0) scared--;

		switch (k.habit) {
			case HOP -> hop(level);
			case CRAWL -> duel(level, phase);
			default -> {}
		}
	}

	// ─────────────────────────── fear ───────────────────────────

	public void scare(@Nullable Player by) {
		scared = Math.max(scared, 40);
		fear = by;
		// Only the hopper leaps away at once; the others run through their goals.
		if (kind().habit == BugKind.Habit.HOP && onGround()) launch(by);
	}

	/** Jump away from the source, or in a random direction when there is none. */
	public void launch(@Nullable Player from) {
		Vec3 away = from == null
			? new Vec3(random.nextGaussian(), 0, random.nextGaussian())
			: position().subtract(from.position());
		Vec3 h = new Vec3(away.x, 0, away.z);
		// A zero horizontal vector, such as the player standing exactly overhead, can't be
		// normalised, so the leap falls back to +X.
		h = h.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : h.normalize();

		setDeltaMovement(h.x * 0.45, 0.42, h.z * 0.45);
		// atan2 gives the angle from +X; the -90 converts it into the entity yaw convention so the
		// bug faces its direction of travel.
		setYRot((float) (Mth.atan2(h.z, h.x) * Mth.RAD_TO_DEG) - 90.0F);
		setYBodyRot(getYRot());
		setAct(ACT_FLYING);
		playSound(SoundEvents.BAT_TAKEOFF, 0.15f, 2.0f);
	}

	private void hop(ServerLevel level) {
		if (getAct() == ACT_FLYING) {
			// Airborne until it meets the ground. Glide the descent instead of free-falling.
			Vec3 v = getDeltaMovement();
			// Scaling a falling y-velocity by 0.6 each tick slows the descent into a glide; a
			// rising bug is left alone.
			if (!onGround() && v.y < -0.05) setDeltaMovement(v.x * 0.98, v.y * 0.6, v.z * 0.98);
			// Landing clears the flying state only once downward motion has stopped, so the leap's
			// first ground contact doesn't end it early.
			if (onGround() && tickCount % 2 == 0 && v.y <= 0) setAct(ACT_NONE);
			return;
		}
		// While walking, an occasional hop.
		if (onGround() && !getNavigation().isDone() && random.nextInt(8) == 0) jumpFromGround();
	}

	// ─────────────────────────── duel ───────────────────────────

	private void duel(ServerLevel level, int phase) {
		if (duelTicks > 0) {
			duelTicks--;
			if (duelTicks == 0) setAct(ACT_NONE);
			return;
		}
		if (rivalCooldown > 0) {
			rivalCooldown--;
			return;
		}
		// Only males challenge, at most every 40 ticks, and never while frightened.
		if (!isMale() || phase % 40 != 0 || scared > 0) return;

		// Pairs with the first eligible male in range, then returns so a beetle duels one rival at
		// a time.
		for (BugCritter other : level.getEntitiesOfClass(BugCritter.class,
				getBoundingBox().inflate(3.0, 1.0, 3.0),
				o -> o != this && o.isMale() && o.duelTicks <= 0 && !o.isNoAi())) {
			// Both sides square up, so each faces the other, holds ACT_DUEL and gets its own
			// cooldown.
			squareUp(other);
			other.squareUp(this);
			return;
		}
	}

	public void squareUp(BugCritter rival) {
		duelTicks = DUEL_TICKS;
		rivalCooldown = 400 + random.nextInt(400);
		getNavigation().stop();

		Vec3 d = rival.position().subtract(position());
		setYRot((float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90.0F);
		setYBodyRot(getYRot());
		setYHeadRot(getYRot());
		setAct(ACT_DUEL);

		// Beetles at the same spot give no direction, so no shove is applied.
		if (d.lengthSqr() > 1.0e-4) {
			Vec3 push = d.normalize().scale(-0.12);
			// Pushes the rival away from this beetle with a slight lift; each side's call shoves
			// the other.
			rival.push(-push.x, 0.05, -push.z);
		}
	}

	public int duelTicks() {
		return duelTicks;
	}

	// ─────────────────────────── sound ───────────────────────────

	/** Bugs are silent when idle. */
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
	protected float getSoundVolume() {
		return 0.3f;
	}

	@Override
	public float getVoicePitch() {
		return super.getVoicePitch() * 1.5f;
	}

	@Override
	protected void playStepSound(BlockPos pos, BlockState state) {
		playSound(SoundEvents.SILVERFISH_STEP, 0.04f, 1.6f);
	}

	// ─────────────────────────── goals ───────────────────────────

	/** Run from whatever scared it, repathing every second. */
	private class FleeGoal extends Goal {
		private int repath;

		FleeGoal() {
			setFlags(EnumSet.of(Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			return scared > 0 && getAct() != ACT_FLYING;
		}

		@Override
		public void start() {
			repath = 0;
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			BugCritter self = BugCritter.this;
			// Repaths when the counter runs out or the current path is done, so a bug that arrives
			// early picks a new escape at once.
			if (--repath > 0 && !self.getNavigation().isDone()) return;
			repath = 20;

			// With no known source, flees from a random point near itself.
			Vec3 from = fear != null ? fear.position() : self.position().add(
				self.random.nextGaussian(), 0, self.random.nextGaussian());
			Vec3 to = DefaultRandomPos.getPosAway(self, 6, 3, from);
			if (to != null) self.getNavigation().moveTo(to.x, to.y, to.z, kind().flee);
		}
	}

	/** Surface skating: straight-line glides on the film, never a path. */
	private class SkateGoal extends Goal {
		/** Ticks until the next heading change. */
		private int wait;

		SkateGoal() {
			setFlags(EnumSet.of(Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			// Always running — a skater that stops looks dead, one that glides looks alive.
			return true;
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			BugCritter self = BugCritter.this;
			// While frightened the skater re-steers every tick, so it keeps turning away from the
			// threat.
			if (--wait > 0 && self.scared <= 0) return;
			wait = 15 + self.random.nextInt(40);

			// Pick a heading onto water and commit to it. No A*, no sticky paths.
			double ang;
			if (self.scared > 0 && self.fear != null) {
				Vec3 d = self.position().subtract(self.fear.position());
				ang = Mth.atan2(d.z, d.x) + (self.random.nextDouble() - 0.5) * 0.8;
				// Each frightened re-steer spends 15 ticks of fear, so a 40-tick scare lasts at
				// most three turns.
				self.scared = Math.max(0, self.scared - 15);
			} else {
				ang = self.random.nextDouble() * Mth.TWO_PI;
			}

			// Tries up to six headings 60 degrees apart, a full circle, looking for water 1.6
			// blocks ahead; if none is found, the current motion is kept.
			for (int i = 0; i < 6; i++) {
				double tx = self.getX() + Math.cos(ang) * 1.6;
				double tz = self.getZ() + Math.sin(ang) * 1.6;
				BlockPos t = BlockPos.containing(tx, self.getY() - 0.05, tz);
				if (!self.level().getFluidState(t).is(FluidTags.WATER)
					&& (self.isInWater() || self.isNoGravity())) {
					ang += Mth.PI / 3;
					continue;
				}
				double speed = self.scared > 0 ? 0.32 : 0.16 + self.random.nextDouble() * 0.08;
				self.setDeltaMovement(Math.cos(ang) * speed, 0, Math.sin(ang) * speed);
				self.setYRot((float) (ang * Mth.RAD_TO_DEG) - 90.0F);
				self.setYBodyRot(self.getYRot());
				return;
			}
		}
	}
}
