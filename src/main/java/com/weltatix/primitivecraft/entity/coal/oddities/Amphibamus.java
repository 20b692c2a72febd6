package com.weltatix.primitivecraft.entity.coal.oddities;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Amphibamus — a small, four-legged swamp amphibian of river margins and
 * ponds. It snaps at small things near the water's edge and hushes when
 * something threatening or loud comes close.
 *
 * <h2>Chorus &amp; Hush</h2>
 * A member croaks on a jittered beat; each croak prompts nearby
 * conspecifics that are not about to call and haven't called recently to
 * answer within a few ticks. A hostile or threat, or a player loudly moving
 * in, hushes it; the hush wears off {@value #CALM_TICKS} ticks after the
 * last such sighting.
 *
 * <h2>Tell-then-snap</h2>
 * It approaches small prey, holds still in a tell once in tongue range and
 * snaps after {@value #TELL_TICKS} ticks. Prey = the {@code frog_food} tag
 * (as far as frogs may eat it) plus the {@code amphibamus_prey} tag, for
 * anything no wider than {@value #MAX_PREY_WIDTH} blocks. Breeding is off.
 *
 * <h2>Amphibious</h2>
 * Smooth-swimming move control and the amphibious path navigator; the
 * model's legs run off an {@link InsectGait} tracker. Water costs extra to
 * path through; trapdoors are avoided.
 */
public class Amphibamus extends Animal {
	public static final String ID = "amphibamus";
	public static final MobCategory CATEGORY = MobCategory.AMBIENT;

	/** Snap-worthy prey beyond the frog-food tag. */
	public static final TagKey<EntityType<?>> PREY = CoalOddities.entityTag("amphibamus_prey");

	public static final float MESH_SCALE = 1.0F;
	public static final int HUSH_RANGE = 12;
	public static final int PLAYER_HUSH = 4;
	public static final int CALM_TICKS = 60;
	public static final int TELL_TICKS = 10;
	public static final double HUNT_RANGE = 6.0D;
	public static final double SNAP_REACH = 1.5D;
	public static final float MAX_PREY_WIDTH = 0.6F;
	public static final int COOLDOWN = 60;
	public static final double CHORUS_RANGE = 10.0D;

	private static final int FLAG_HUSHED = 1;
	private static final int FLAG_TELLING = 2;

	/**
	 * {@link net.minecraft.world.level.Level#broadcastEntityEvent} codes for
	 * the croak and the snap. Both animations are started on the server;
	 * clients mirror them through these events.
	 */
	public static final byte EVENT_CROAK = 75;
	public static final byte EVENT_SNAP = 76;
	private static final int CROAK_ANIM = 14;
	private static final int SNAP_ANIM = 6;

	private static final EntityDataAccessor<Byte> DATA_FLAGS = SynchedEntityData.defineId(
		Amphibamus.class,
		EntityDataSerializers.BYTE
	);

	private final InsectGait.Tracker gait = new InsectGait.Tracker(AmphibamusGait.SPEC);

	private int calmTicks;
	private int croakIn = 40;
	/**
	 * Starting far in the past means a fresh mob never counts as having croaked recently. At
	 * tickCount 0, 0 - (-1000) = 1000, which is greater than 60, so it can join a chorus right
	 * away.
	 */
	private int lastCroak = -1000;
	private int cooldown;
	private int tellTicks;
	private int hushScanIn;
	private int croakAnim;
	private int snapAnim;
	/** Last spot in or near water; BackToPoolGoal heads back here. */
	@Nullable
	private BlockPos pool;

	/** Number of croaks so far. */
	public int croaks;

	// Client-side hush / tell ramps and swim blend, lerped by the renderer.
	private float hushAnim;
	private float hushAnimO;
	private float tellAnim;
	private float tellAnimO;
	private float swimAnim;
	private float swimAnimO;

	public Amphibamus(EntityType<? extends Amphibamus> type, Level level) {
		super(type, level);
		// A water malus of 4 makes paths prefer land. The -1 trapdoor malus makes trapdoors
		// unpathable.
		this.setPathfindingMalus(PathType.WATER, 4.0F);
		this.setPathfindingMalus(PathType.TRAPDOOR, -1.0F);
		this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.02F, 0.1F, true);
	}

	public static EntityType.Builder<Amphibamus> configure(EntityType.Builder<Amphibamus> builder) {
		return builder.sized(0.5F, 0.5F).clientTrackingRange(10);
	}

	/** Vanilla frog attributes. */
	public static AttributeSupplier.Builder createAttributes() {
		return Frog.createAttributes();
	}

	/** Spawns on floor blocks in shallow water or near water, if the config allows it. */
	public static boolean checkSpawnRules(
		EntityType<Amphibamus> type,
		ServerLevelAccessor level,
		EntitySpawnReason spawnType,
		BlockPos pos,
		RandomSource random
	) {
		if (!CoalOdditiesConfig.allowsSpawn(CoalOdditiesConfig.AMPHIBAMUS, spawnType)) {
			return false;
		}
		// Shallows means water at pos with no water above it, so exactly one block deep.
		boolean shallows = level.getFluidState(pos).is(FluidTags.WATER) && !level.getFluidState(pos.above()).is(FluidTags.WATER);
		boolean bank = level.getBlockState(pos.below()).is(CoalOddities.FLOOR) && (shallows || CoalOddities.waterWithin(level, pos, 2));
		return bank;
	}

	@Override
	public float getWalkTargetValue(BlockPos pos, LevelReader level) {
		// A flat value everywhere means random strolls have no preferred ground.
		return 0.0F; // no preferred ground
	}

	@Nullable
	@Override
	public SpawnGroupData finalizeSpawn(
		ServerLevelAccessor level,
		DifficultyInstance difficulty,
		EntitySpawnReason spawnType,
		@Nullable SpawnGroupData groupData
	) {
		this.pool = this.blockPosition();
		// The first croak lands 20 to 139 ticks after spawn, so a group spawned together doesn't
		// start in unison.
		this.croakIn = 20 + this.random.nextInt(120);
		return super.finalizeSpawn(level, difficulty, spawnType, groupData);
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new PanicGoal(this, 2.0D));
		this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, LivingEntity.class, 8.0F, 1.0D, 2.0D, entity -> CoalOddities.isThreat(this, entity)));
		this.goalSelector.addGoal(2, this.new HuntGoal());
		this.goalSelector.addGoal(3, this.new BackToPoolGoal());
		this.goalSelector.addGoal(4, new RandomStrollGoal(this, 1.0D, 100) {
			@Override
			public boolean canUse() {
				// Strolling and looking around are both suppressed while hushed, so the mob stays
				// still.
				return !Amphibamus.this.isHushed() && super.canUse();
			}
		});
		this.goalSelector.addGoal(5, new RandomLookAroundGoal(this) {
			@Override
			public boolean canUse() {
				return !Amphibamus.this.isHushed() && super.canUse();
			}
		});
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder entityData) {
		super.defineSynchedData(entityData);
		entityData.define(DATA_FLAGS, (byte) 0);
	}

	private boolean flag(int bit) {
		return (this.entityData.get(DATA_FLAGS) & bit) != 0;
	}

	private void setFlag(int bit, boolean on) {
		byte flags = this.entityData.get(DATA_FLAGS);
		this.entityData.set(DATA_FLAGS, (byte) (on ? flags | bit : flags & ~bit));
	}

	public boolean isHushed() {
		return this.flag(FLAG_HUSHED);
	}

	/** Whether the pre-snap tell is showing; synced so the renderer can read it. */
	public boolean isTelling() {
		return this.flag(FLAG_TELLING);
	}

	@Override
	protected PathNavigation createNavigation(Level level) {
		return new AmphibiousPathNavigation(this, level);
	}

	@Override
	public boolean isFood(ItemStack stack) {
		return false;
	}

	@Nullable
	@Override
	public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
		return null;
	}

	@Override
	public boolean canBreatheUnderwater() {
		return true;
	}

	@Override
	public boolean isPushedByFluid() {
		// Currents do not push it, which keeps the swim motion steady.
		return false;
	}

	@Override
	protected int calculateFallDamage(double fallDistance, float damageModifier) {
		return super.calculateFallDamage(fallDistance, damageModifier) - 5;
	}

	/**
	 * Paddles with {@code moveRelative} at the current speed, moves, then
	 * damps the velocity so the motion reads floaty.
	 */
	@Override
	protected void travelInWater(Vec3 input, double baseGravity, boolean isFalling, double oldY) {
		this.moveRelative(this.getSpeed(), input);
		this.move(MoverType.SELF, this.getDeltaMovement());
		this.setDeltaMovement(this.getDeltaMovement().scale(0.9));
	}

	@Override
	public boolean removeWhenFarAway(double distSqr) {
		// Unnamed mobs may despawn at a distance. Named ones stay.
		return !this.hasCustomName();
	}

	@Nullable
	@Override
	protected SoundEvent getAmbientSound() {
		return null; // the croak sound is played from croak()
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.FROG_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.FROG_DEATH;
	}

	@Override
	protected void playStepSound(BlockPos pos, BlockState state) {
		this.playSound(SoundEvents.FROG_STEP, 0.15F, 1.2F);
	}

	/**
	 * Whether {@code target} hushes the chorus: a loud player close by, or a
	 * living hostile that isn't prey, or a threat, within {@link #HUSH_RANGE}.
	 */
	public boolean silences(LivingEntity target) {
		if (CoalOddities.isLoudPlayer(this, target, PLAYER_HUSH)) {
			return true; // a loud player
		}
		// A hostile that is also prey does not hush the chorus. A threat hushes it either way.
		boolean hushed = (target instanceof Enemy && !this.isPrey(target)) || CoalOddities.isThreat(this, target);
		// The limit is strictly less than HUSH_RANGE², so under 144.
		return hushed && target.isAlive() && target.distanceToSqr(this) < (HUSH_RANGE * HUSH_RANGE);
	}

	/** The jittered re-croak interval. */
	private static final int CROAK_GAP_MIN = 70;
	private static final int CROAK_GAP_SPAN = 130;

	/** Croaks once and prompts nearby, unhushed peers to answer. */
	public void croak(ServerLevel level) {
		this.croaks++;
		this.lastCroak = this.tickCount;
		this.croakAnim = CROAK_ANIM;
		level.broadcastEntityEvent(this, EVENT_CROAK);
		this.playSound(SoundEvents.FROG_AMBIENT, 1.2F, 0.75F + 0.3F * this.random.nextFloat());
		// The next croak comes 70 to 199 ticks later, because nextInt(130) returns 0..129.
		this.croakIn = CROAK_GAP_MIN + this.random.nextInt(CROAK_GAP_SPAN);

		// Chorus: peers that aren't due soon and haven't croaked recently
		// answer within a few ticks.
		List<Amphibamus> near = level.getEntitiesOfClass(
			Amphibamus.class,
			this.getBoundingBox().inflate(CHORUS_RANGE),
			peer -> peer != this && !peer.isHushed()
		);
		for (Amphibamus peer : near) {
			// Peers due to croak within CROAK_ANIM ticks, or that croaked within the last 60
			// ticks, keep their own timing. Every other unhushed peer in range is pulled in to
			// answer 4 to 13 ticks from now, because nextInt(10) returns 0..9.
			if (peer.croakIn <= CROAK_ANIM || peer.tickCount - peer.lastCroak <= 60) {
				continue;
			}
			peer.croakIn = 4 + this.random.nextInt(10);
		}
	}

	private void tickChorus(ServerLevel level) {
		// The threat scan runs once every 10 ticks. The counter starts at 0, so the first tick
		// scans at once. Each sighting resets the calm timer to CALM_TICKS, so the hush lasts
		// about 60 ticks past the last scan that found something.
		if (--this.hushScanIn <= 0) {
			this.hushScanIn = 10;
			boolean danger = !level.getEntitiesOfClass(
				LivingEntity.class,
				this.getBoundingBox().inflate(HUSH_RANGE, 6.0D, HUSH_RANGE),
				this::silences
			).isEmpty();
			if (danger) {
				this.calmTicks = CALM_TICKS;
			}
		}
		if (this.calmTicks > 0) {
			this.calmTicks--;
		}

		boolean hushed = this.calmTicks > 0;
		// The synced flag is only written when the state flips. Entering the hush also stops the
		// path and drops any tell, so the mob freezes in place.
		if (hushed != this.isHushed()) {
			this.setFlag(FLAG_HUSHED, hushed);
			if (hushed) {
				this.getNavigation().stop();
				this.setTellFlag(false);
			}
		}

		// Short-circuit order matters here. While hushed or telling, croakIn is not decremented,
		// so the countdown pauses instead of firing the moment the hush lifts.
		if (!hushed && !this.isTelling() && --this.croakIn <= 0) {
			this.croak(level);
		}
	}

	/** The tell flag also owns its beat counter: every call restarts the clock. */
	private void setTellFlag(boolean on) {
		// tellTicks resets on every call, even when the flag is already set. Calling this each
		// tick with true would keep the tell from ever reaching TELL_TICKS. HuntGoal only sets it
		// while not already telling.
		if (on != this.isTelling()) {
			this.setFlag(FLAG_TELLING, on);
		}
		this.tellTicks = 0;
	}

	/**
	 * Tongue-food: something else, alive and no wider than
	 * {@link #MAX_PREY_WIDTH}. {@code frog_food} entries count when a frog
	 * could eat them; otherwise the {@link #PREY} tag decides, slimes excluded.
	 */
	public boolean isPrey(LivingEntity target) {
		if (target == this || !target.isAlive() || target.getBbWidth() > MAX_PREY_WIDTH) {
			return false;
		}

		if (target.typeHolder().is(EntityTypeTags.FROG_FOOD)) {
			return Frog.canEat(target);
		}
		return target.typeHolder().is(PREY) && !(target instanceof Slime);
	}

	/** Tongue strike at the target; starts the cooldown. */
	public boolean snap(ServerLevel level, LivingEntity target) {
		this.snapAnim = SNAP_ANIM;
		level.broadcastEntityEvent(this, EVENT_SNAP);
		this.playSound(SoundEvents.FROG_TONGUE, 1.0F, 1.0F);
		Vec3 to = target.position().subtract(this.position());
		// This guards against normalizing a zero vector when the target sits exactly on this mob.
		if (to.lengthSqr() > 0.0001D) {
			// A small horizontal lunge toward the target, with a little hop.
			Vec3 h = new Vec3(to.x, 0.0D, to.z).normalize().scale(0.25D);
			this.setDeltaMovement(this.getDeltaMovement().add(h.x, 0.15D, h.z));
		}
		boolean hit = this.doHurtTarget(level, target);
		// A killing snap is a swallow.
		if (hit && !target.isAlive()) {
			this.playSound(SoundEvents.FROG_EAT, 1.5F, 1.0F);
		}

		this.cooldown = COOLDOWN;
		return hit;
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);
		if (this.cooldown > 0) {
			this.cooldown--;
		}
		if (this.isTelling()) {
			this.tellTicks++;
		}
		// Remember a spot in or near water as the pool.
		if ((this.isInWater() || CoalOddities.waterNear(level, this.blockPosition())) && this.tickCount % 40 == 0) {
			this.pool = this.blockPosition();
		}
		this.tickChorus(level);
	}

	@Override
	public void handleEntityEvent(byte id) {
		if (id == EVENT_CROAK) {
			this.croakAnim = CROAK_ANIM;
		} else if (id == EVENT_SNAP) {
			this.snapAnim = SNAP_ANIM;
		} else {
			super.handleEntityEvent(id);
		}
	}

	@Override
	public void tick() {
		super.tick();
		if (this.croakAnim > 0) {
			this.croakAnim--;
		}
		if (this.snapAnim > 0) {
			this.snapAnim--;
		}
		if (this.level().isClientSide()) {
			this.hushAnimO = this.hushAnim;
			// The asymmetric clamps make the hush come on faster than it fades. Rising at 0.25 per
			// tick it is full after 4 ticks, and falling at 0.12 per tick it clears in about 9.
			this.hushAnim += Mth.clamp((this.isHushed() ? 1.0F : 0.0F) - this.hushAnim, -0.12F, 0.25F);

			this.tellAnimO = this.tellAnim;
			this.tellAnim += Mth.clamp((this.isTelling() ? 1.0F : 0.0F) - this.tellAnim, -0.25F, 0.3F);

			this.swimAnimO = this.swimAnim;
			boolean swimming = this.isInWater() && !this.onGround();
			this.swimAnim += Mth.clamp((swimming ? 1.0F : 0.0F) - this.swimAnim, -0.1F, 0.1F);

			double dx = this.getX() - this.xo;
			double dz = this.getZ() - this.zo;
			// The feet only walk on land — while swimming they're held still.
			this.gait.tick((float) (swimming ? 0.0 : Math.sqrt(dx * dx + dz * dz)), MESH_SCALE);
		}
	}

	/** Being hurt hushes it and drops any tell. */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
		// Damage hushes for a full CALM_TICKS and cancels the tell before vanilla handling runs.
		this.calmTicks = CALM_TICKS;
		this.setTellFlag(false);
		return super.hurtServer(level, source, damage);
	}

	// --- Test hooks -----------------------------------------------------------

	/** Forces a state for testing: {@code "croak"}, {@code "hush"}, {@code "tell"}, or reset. */
	public void showState(String state) {
		// On the client this is a no-op, since croak and the flags need the server.
		if (!(this.level() instanceof ServerLevel level)) {
			return;
		}
		switch (state) {
			case "croak" -> this.croak(level);
			case "hush" -> {
				// The forced hush lasts 400 ticks unless threats keep renewing it.
				this.calmTicks = 400;
				this.setFlag(FLAG_HUSHED, true);
			}
			case "tell" -> this.setTellFlag(true);
			default -> {
				this.calmTicks = 0;
				this.setFlag(FLAG_HUSHED, false);
				this.setTellFlag(false);
			}
		}
	}

	// --- Renderer read accessors ------------------------------------------------

	/** Ticks left on the cooldown after a snap. */
	public int getCooldown() {
		return this.cooldown;
	}

	public InsectGait.Tracker gait() {
		return this.gait;
	}

	/** 0..1 hush value for the renderer (client-lerped). */
	public float getHushAnim(float partialTicks) {
		return Mth.lerp(partialTicks, this.hushAnimO, this.hushAnim);
	}

	/** 0..1 tell value for the renderer (client-lerped). */
	public float getTellAnim(float partialTicks) {
		return Mth.lerp(partialTicks, this.tellAnimO, this.tellAnim);
	}

	/** 0..1 swim blend for the renderer (client-lerped). */
	public float getSwimAnim(float partialTicks) {
		return Mth.lerp(partialTicks, this.swimAnimO, this.swimAnim);
	}

	/** 0..1 croak pulse over the beat. */
	public float getCroakAnim(float partialTicks) {
		// t runs from 1 down to 0 as croakAnim counts down, so t > 0.7 is the first 30% of the
		// beat. For example, t = 0.85 gives (1 - 0.85) / 0.3 = 0.5 on the way up.
		float t = Math.max(0.0F, this.croakAnim - partialTicks) / CROAK_ANIM;
		// Rise fast, sag slow: a triangle peaking 30% into the beat.
		return t > 0.7F ? (1.0F - t) / 0.3F : t / 0.7F;
	}

	/** 0..1 snap flick over the snap animation. */
	public float getSnapAnim(float partialTicks) {
		// This is half a sine over the animation: 0 at both ends, peaking at 1 midway, at 3 of the
		// 6 ticks left.
		return Mth.sin(Math.max(0.0F, this.snapAnim - partialTicks) / SNAP_ANIM * Mth.PI);
	}

	// --- AI -----------------------------------------------------------------

	/**
	 * Leaves the prey choice to {@link Amphibamus#isPrey} and the
	 * {@code hushed}/{@code cooldown} gates — the goal only asks "closest
	 * prey in range?"
	 */
	private class HuntGoal extends Goal {
		@Nullable
		private LivingEntity prey;
		private int scanIn;

		HuntGoal() {
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
		}

		@Override
		public boolean canUse() {
			if (Amphibamus.this.cooldown > 0 || Amphibamus.this.isHushed()) {
				return false;
			}
			// The scan is throttled to every 10 ticks. The first call scans immediately because
			// the counter starts at 0.
			if (--this.scanIn > 0) {
				return false;
			}
			this.scanIn = 10;

			this.prey = Amphibamus.this.level()
				.getEntitiesOfClass(
					LivingEntity.class,
					Amphibamus.this.getBoundingBox().inflate(HUNT_RANGE, 2.0D, HUNT_RANGE),
					Amphibamus.this::isPrey
				)
				.stream()
				.min(Comparator.comparingDouble(Amphibamus.this::distanceToSqr))
				.orElse(null);
			return this.prey != null;
		}

		/**
		 * Keeps stalking past {@link #HUNT_RANGE}, up to half again, while the
		 * target is still prey, the frog isn't hushed and the cooldown is over.
		 */
		@Override
		public boolean canContinueToUse() {
			Amphibamus self = Amphibamus.this;
			return this.prey != null
				&& self.isPrey(this.prey)
				&& !self.isHushed()
				&& self.cooldown == 0
				&& self.distanceToSqr(this.prey) < (HUNT_RANGE * 1.5D) * (HUNT_RANGE * 1.5D);
		}

		@Override
		public void stop() {
			this.prey = null;
			Amphibamus.this.setTellFlag(false);
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			Amphibamus self = Amphibamus.this;
			if (this.prey == null || !(self.level() instanceof ServerLevel level)) {
				return;
			}
			// Stare at the prey; during the tell it holds still until the strike.
			self.getLookControl().setLookAt(this.prey, 40.0F, 40.0F);

			// The reach is measured from the edges of both boxes, not their centres. For example,
			// prey 0.4 wide and this mob 0.5 wide give 1.5 + 0.2 + 0.25 = 1.95 blocks.
			double reach = SNAP_REACH + this.prey.getBbWidth() / 2.0 + self.getBbWidth() / 2.0;
			boolean inReach = self.distanceToSqr(this.prey) <= reach * reach;

			// During the tell, navigation is stopped every tick so the mob holds still until it
			// strikes.
			if (self.isTelling()) {
				self.getNavigation().stop();
				// When the tell runs out, it ends whether or not the strike lands. If the prey
				// slipped out of reach, the next tick goes back to approaching. A snap sets the
				// cooldown, and that ends the goal through canContinueToUse.
				if (self.tellTicks >= TELL_TICKS) {
					self.setTellFlag(false);
					if (inReach) {
						self.snap(level, this.prey);
					}
				}
				return;
			}
			if (!inReach) {
				self.getNavigation().moveTo(this.prey, 1.0D);
				return;
			}
			self.getNavigation().stop();
			self.setTellFlag(true);
		}
	}

	/** Every 60 ticks, heads back to the pool when more than 6 blocks away. */
	private class BackToPoolGoal extends Goal {
		private int checkIn;

		BackToPoolGoal() {
			this.setFlags(EnumSet.of(Goal.Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			if (Amphibamus.this.pool == null || Amphibamus.this.isHushed()) {
				return false;
			}
			// The check is throttled to every 60 ticks and fires on the first call.
			if (--this.checkIn > 0) {
				return false;
			}
			this.checkIn = 60;
			// The distance is compared squared on block positions: 36 = 6².
			return Amphibamus.this.pool.distSqr(Amphibamus.this.blockPosition()) > 36.0D;
		}

		@Override
		public boolean canContinueToUse() {
			return !Amphibamus.this.getNavigation().isDone();
		}

		@Override
		public void start() {
			BlockPos pool = Amphibamus.this.pool;
			if (pool != null) {
				Amphibamus.this.getNavigation().moveTo(pool.getX() + 0.5D, pool.getY(), pool.getZ() + 0.5D, 1.0D);
			}
		}
	}
}
