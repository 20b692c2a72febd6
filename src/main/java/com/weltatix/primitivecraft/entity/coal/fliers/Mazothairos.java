/*
 * A flying mob that shies from nearby threats, turns on an attacker after a second hit, and
 * periodically clings to a log to feed. customServerAiStep runs each server step: it counts down
 * the flee, alert, rest, recoil and feeding timers, drops stale stab targets, and scans for
 * threats and logs on staggered ticks. hurtServer and doHurtTarget change those timers and
 * targets. The prioritised goals read them: stab, then flee, then feed, then wander. The visible
 * phase is a synced byte, so client-side tick can ease the animation values that the getters
 * interpolate per frame.
 */
package com.weltatix.primitivecraft.entity.coal.fliers;

import com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.AirAndWaterRandomPos;
import net.minecraft.world.entity.ai.util.HoverRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

import org.jspecify.annotations.Nullable;

/**
 * A small bee-like flier that shies away from anything that comes too close.
 * A first hit makes it flee and leaves it on edge for a while; a second hit
 * while still on edge makes it wind up and lunge at the attacker, after which
 * it won't stab again for a long time.
 *
 * <p>When its feeding cooldown has run out it clings to a nearby log and stays
 * still for several seconds. With {@link CoalFliersConfig#MAZOTHAIROS_TAPS_SAP}
 * on, each finished visit drops a lump of amber resin beneath it.
 */
public class Mazothairos extends Animal implements FlyingAnimal {
	public static final String ID = "mazothairos";
	public static final MobCategory CATEGORY = MobCategory.AMBIENT;

	/**
	 * Phase values stored in DATA_STATE; tick, the goals and the sounds branch on them, and all
	 * four fit in the synced byte.
	 */
	public static final int FLYING = 0;
	public static final int FEEDING = 1;
	public static final int WINDUP = 2;
	public static final int STAB = 3;

	/**
	 * Synced so that tick, which also runs on the client, sees the phase when easing the animation
	 * values.
	 */
	private static final EntityDataAccessor<Byte> DATA_STATE = SynchedEntityData.defineId(Mazothairos.class, EntityDataSerializers.BYTE);

	/** Shows the lunge coming — held back, drawn, before it goes. */
	public static final int WINDUP_TICKS = 12;
	/** The stab itself. */
	public static final int STRIKE_TICKS = 8;
	/**
	 * Distance from body centre to aim point within which a windup may start; the stand-off spot
	 * sits at 0.75 of it, 1.8 blocks.
	 */
	public static final double LUNGE_RANGE = 2.4D;
	/**
	 * Initial lunge velocity per tick; the STAB branch scales it down as the strike runs.
	 */
	public static final double LUNGE_SPEED = 0.5D;
	/** Recovery after a lunge before it will take another offer. */
	public static final int RECOIL_TICKS = 20;

	/**
	 * Each flee call restarts the countdown at this full value rather than adding to it.
	 */
	public static final int FLEE_TICKS = 100;
	/** After a hit it stays alert (and will lunge back) this long; absence returns it to harmless. */
	public static final int CORNER_WINDOW = 200;
	/** After a stab, flee only — until calm for this long. */
	public static final int STAB_REST_TICKS = 600;
	/** Clinging time per feeding visit. */
	public static final int FEED_TICKS_MIN = 160;
	public static final int FEED_TICKS_MAX = 260;
	/** Time between feeding visits. */
	public static final int FEED_COOLDOWN_MIN = 2400; // ~2 minutes
	public static final int FEED_COOLDOWN_MAX = 4800;
	/** Log scan cadence in ticks, and how far it reaches for one. */
	public static final int TRUNK_SCAN_INTERVAL = 40;
	/**
	 * Length of each of the eight rays cast by findTrunk.
	 */
	public static final double TRUNK_REACH = 12.0D;
	/** How often it checks for something to shy away from, and how near is too near. */
	public static final int THREAT_SCAN_INTERVAL = 10;
	/**
	 * Radius handed to CoalFliers.nearestThreat during each threat scan.
	 */
	public static final double THREAT_RANGE = 8.0D;

	/**
	 * Any block in the logs tag counts, both when choosing a spot and in the once-a-second check
	 * while clinging.
	 */
	public static final TagKey<Block> TRUNKS = BlockTags.LOGS;

	/**
	 * Set by clingTo and read by FeedGoal to pin the body facing into the log.
	 */
	private static final EntityDataAccessor<Float> DATA_CLING_YAW = SynchedEntityData
		.defineId(Mazothairos.class, EntityDataSerializers.FLOAT);

	/**
	 * fleeTicks, cornerTicks, restTicks and recoil count down by one per server AI step while
	 * positive; isFleeing, isCornered and hasStabbed only test them for non-zero.
	 */
	private int fleeTicks;
	private int cornerTicks;
	private int restTicks;
	private int recoil;
	/**
	 * Also counted down per AI step; feeding is wanted once it reaches zero, and it is the only
	 * timer written to save data.
	 */
	private int feedCooldown;
	/**
	 * Counted down only by FeedGoal while clinging; reaching zero ends the visit through
	 * finishFeeding.
	 */
	private int feedTicks;
	/**
	 * Consecutive AI steps spent in water; any step out of water resets it to zero.
	 */
	private int underWaterTicks;
	/**
	 * Set by flee and cleared when fleeTicks reaches zero; FleeGoal needs it to be non-null.
	 */
	@Nullable
	private LivingEntity fleeFrom;
	/**
	 * Set only by the second-hit branch of hurtServer; cleared on striking, on being hit
	 * mid-lunge, on the target's death, or past 24 blocks.
	 */
	@Nullable
	private LivingEntity stabTarget;
	/**
	 * feedLog and clingPos are set together by clingTo and cleared together by stopFeeding.
	 */
	@Nullable
	private BlockPos feedLog;
	@Nullable
	private Vec3 clingPos;
	/**
	 * Each pair holds the previous and current tick's value, so getters can interpolate by partial
	 * tick.
	 */
	private float tellAnim, tellAnimO;
	private float stabAnim, stabAnimO;
	private float clingAnim, clingAnimO;
	/**
	 * Starts at 1 so a fresh entity renders as flying before its first tick.
	 */
	private float flyAnim = 1.0F, flyAnimO = 1.0F;

	public Mazothairos(EntityType<? extends Mazothairos> type, Level level) {
		super(type, level);
		// Max turn of 20 degrees per tick; true lets it hover in place without sinking.
		this.moveControl = new FlyingMoveControl(this, 20, true);
		// A malus of -1 rules those path types out; 16 makes water edges costly but still usable.
		this.setPathfindingMalus(PathType.FIRE_IN_NEIGHBOR, -1.0F);
		this.setPathfindingMalus(PathType.WATER, -1.0F);
		this.setPathfindingMalus(PathType.WATER_BORDER, 16.0F);
		this.setPathfindingMalus(PathType.COCOA, -1.0F);
		this.setPathfindingMalus(PathType.FENCE, -1.0F);
		// A new entity feeds within 100 to 499 ticks, and the random part staggers a group.
		this.feedCooldown = 100 + this.random.nextInt(400);
	}

	public static EntityType.Builder<Mazothairos> configure(EntityType.Builder<Mazothairos> builder) {
		// Hitbox 0.7 wide and 0.6 tall, with the eye at mid-height.
		return builder.sized(0.7F, 0.6F).eyeHeight(0.3F).clientTrackingRange(8);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Reuses the bee attribute set, which includes the ATTACK_DAMAGE that doHurtTarget reads.
		return Bee.createAttributes();
	}

	public static boolean checkSpawnRules(
		EntityType<Mazothairos> type,
		ServerLevelAccessor level,
		EntitySpawnReason reason,
		BlockPos pos,
		RandomSource random
	) {
		// Config gate first; only natural and chunk-generation spawns get the terrain checks
		// below, and every other reason passes once the gate allows it.
		if (!CoalFliersConfig.allowsSpawn(CoalFliersConfig.MAZOTHAIROS_SPAWNS, reason))
			return false;
		if (reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION) {
			if (!CoalFliers.underground(level, pos))
				return false;
			if (!level.getBlockState(pos).isAir())
				return false;
			// Walks down at most 12 blocks, and the first non-air block decides: air at pos and
			// four below, then stone at five below, gives true, while water at three below gives
			// false.
			BlockPos.MutableBlockPos probe = pos.mutable();
			for (int i = 0; i < 12; i++) {
				probe.move(Direction.DOWN);
				if (!level.getBlockState(probe).isAir())
					return level.getFluidState(probe).isEmpty();
			}
			// Twelve blocks of air beneath means no ground in reach, so no spawn.
			return false;
		}
		return true;
	}

	@Override
	protected void registerGoals() {
		// Lower numbers win; stab and flee both take MOVE, and FleeGoal also steps aside whenever
		// a stab target exists.
		this.goalSelector.addGoal(0, new StabGoal());
		this.goalSelector.addGoal(1, new FleeGoal());
		this.goalSelector.addGoal(2, new FeedGoal());
		this.goalSelector.addGoal(8, new WanderGoal());
		this.goalSelector.addGoal(9, new FloatGoal(this));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_STATE, (byte) FLYING);
		builder.define(DATA_CLING_YAW, 0.0F);
	}

	public int getState() {
		return this.entityData.get(DATA_STATE);
	}

	public void setState(int state) {
		this.entityData.set(DATA_STATE, (byte) state);
	}

	public float getClingYaw() {
		return this.entityData.get(DATA_CLING_YAW);
	}

	public boolean isFleeing() {
		return this.fleeTicks > 0;
	}

	public boolean isCornered() {
		return this.cornerTicks > 0;
	}

	public boolean hasStabbed() {
		return this.restTicks > 0;
	}

	@Nullable
	public LivingEntity getStabTarget() {
		return this.stabTarget;
	}

	public int getFeedCooldown() {
		return this.feedCooldown;
	}

	public void setFeedCooldown(int ticks) {
		this.feedCooldown = ticks;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putInt("FeedCooldown", this.feedCooldown);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// An entity without the key feeds after 600 ticks; timers, targets and the cling spot are
		// not saved and start empty after loading.
		this.feedCooldown = input.getIntOr("FeedCooldown", 600);
	}

	public void flee(LivingEntity from) {
		this.fleeFrom = from;
		this.fleeTicks = FLEE_TICKS;
		// Dropping the cling here lets FeedGoal's continue check fail on its next pass, so any
		// fright ends a visit.
		stopFeeding();
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		if (this.isInvulnerableTo(level, source))
			return false;
		// Read before the damage is applied, so the branch below reflects what it was doing when
		// struck.
		int stateBeforeHit = getState();
		boolean hurt = super.hurtServer(level, source, amount);
		// Only a successful hit from another living entity, neither itself nor another
		// Mazothairos, changes behaviour.
		if (!hurt || !(source.getEntity() instanceof LivingEntity attacker) || attacker == this || attacker instanceof Mazothairos)
			return hurt;
		if (stateBeforeHit == WINDUP || stateBeforeHit == STAB) {
			// caught mid-lunge: it loses its nerve and turns away instead
			setState(FLYING);
			this.stabTarget = null;
			// recoil then blocks a fresh windup for 20 ticks; cornerTicks is left running.
			this.recoil = RECOIL_TICKS;
			flee(attacker);
		} else if (this.cornerTicks > 0 && this.restTicks == 0 && canAttack(attacker)) {
			// second strike while still on edge: it turns on the attacker
			stopFeeding();
			// With stabTarget set, FleeGoal cannot start and the threat scan is skipped. For
			// example, a hit at tick 0 opens a 200-tick window, so a second hit at tick 150 lands
			// here.
			this.fleeTicks = 0;
			this.stabTarget = attacker;
		} else {
			// Covers a first hit and any hit during the 600-tick rest after a stab; each reopens
			// the full alert window.
			flee(attacker);
			this.cornerTicks = CORNER_WINDOW;
		}
		return hurt;
	}

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		DamageSource source = this.damageSources().mobAttack(this);
		// The attribute is truncated to an int, so fractional attack damage is dropped.
		boolean hurt = target.hurtServer(level, source, (int) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
		if (hurt) {
			EnchantmentHelper.doPostAttackEffects(level, target, source);
			this.playSound(SoundEvents.BEE_STING, 1.0F, 0.7F);
		}
		// having struck, it has said everything it intended to: the whole beat
		// resets, and it will not do this again for a very long time
		this.restTicks = STAB_REST_TICKS;
		this.cornerTicks = 0;
		this.stabTarget = null;
		setState(FLYING);
		// Whether or not the blow landed, it then flees from what it struck.
		if (target instanceof LivingEntity living)
			flee(living);
		return hurt;
	}

	/** Looks for something to cling to nearby. */
	public boolean findTrunk() {
		Vec3 eye = this.getEyePosition();
		// Random start angle, then eight rays 45 degrees apart, each with a random pitch component
		// within ±0.25 before normalising.
		float start = this.random.nextFloat() * (float) (Math.PI * 2);
		for (int i = 0; i < 8; i++) {
			float angle = start + i * (float) (Math.PI * 2) / 8;
			Vec3 dir = new Vec3(Mth.cos(angle), (this.random.nextFloat() - 0.5F) * 0.5F, Mth.sin(angle)).normalize();
			// Fluid blocks count as hits, so water cuts a ray short.
			BlockHitResult hit = this.level().clip(new ClipContext(eye, eye.add(dir.scale(TRUNK_REACH)), ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
			// Only side faces qualify; tops and bottoms of blocks are skipped.
			if (hit.getType() != HitResult.Type.BLOCK || !hit.getDirection().getAxis().isHorizontal())
				continue;
			BlockState state = this.level().getBlockState(hit.getBlockPos());
			// The first log face where clingTo finds room wins; later rays are not tried.
			if (state.is(TRUNKS) && clingTo(hit.getBlockPos(), hit.getDirection(), hit.getLocation().y))
				return true;
		}
		return false;
	}

	public boolean clingTo(BlockPos log, Direction face, double y) {
		// head out past the block face, like a bee at the hive mouth
		double out = this.getBbWidth() / 2.0 + 0.04;
		// With width 0.7, out is 0.39; for the east face of a log at x=10 the spot is at x=11.39,
		// so the hitbox edge sits 0.04 off the face at x=11, vertically centred on the hit point.
		Vec3 spot = new Vec3(
			log.getX() + 0.5 + face.getStepX() * (0.5 + out),
			y - this.getBbHeight() * 0.5,
			log.getZ() + 0.5 + face.getStepZ() * (0.5 + out)
		);
		// A spot whose hitbox would overlap anything is refused and leaves feedLog and clingPos
		// untouched.
		if (!this.level().noCollision(this, this.getDimensions(this.getPose()).makeBoundingBox(spot)))
			return false;
		this.feedLog = log.immutable();
		this.clingPos = spot;
		// Yaw points back into the log, using the same convention as StabGoal.face: the east face
		// gives atan2(0, -1), 180 degrees, minus 90, which is 90, facing -X.
		this.entityData.set(DATA_CLING_YAW, (float) (Mth.atan2(-face.getStepZ(), -face.getStepX()) * Mth.RAD_TO_DEG) - 90.0F);
		return true;
	}

	@Nullable
	public BlockPos getFeedLog() {
		return this.feedLog;
	}

	@Nullable
	public Vec3 getClingPos() {
		return this.clingPos;
	}

	private void stopFeeding() {
		// Gravity is restored only if it was actually clinging; the spot is cleared in every case
		// so the next scan can pick a new one.
		if (getState() == FEEDING) {
			setState(FLYING);
			setNoGravity(false);
		}
		this.feedLog = null;
		this.clingPos = null;
		this.feedTicks = 0;
	}

	/** Wraps up a feeding visit, possibly producing something. */
	public void finishFeeding(ServerLevel level) {
		// Resin drops only while a log is still recorded and the config option is on.
		if (this.feedLog != null && CoalFliersConfig.on(CoalFliersConfig.MAZOTHAIROS_TAPS_SAP)) {
			this.spawnAtLocation(level, new ItemStack(ModR10Hollows.AMBER_RESIN.get()), new Vec3(0.0D, -0.2D, 0.0D));
			this.playSound(SoundEvents.HONEY_BLOCK_SLIDE, 0.6F, 1.4F);
		}
		// nextInt excludes its bound, so the cooldown lands in 2400 to 4799 ticks.
		this.feedCooldown = FEED_COOLDOWN_MIN + this.random.nextInt(FEED_COOLDOWN_MAX - FEED_COOLDOWN_MIN);
		stopFeeding();
	}

	private boolean wantsToFeed() {
		// Feeding waits while fleeing, while holding a stab target, or mid-lunge.
		return this.feedCooldown <= 0
			&& this.fleeTicks <= 0
			&& this.stabTarget == null
			&& getState() != WINDUP
			&& getState() != STAB;
	}

	@Override
	public void tick() {
		// Runs on both sides; the steps mean the windup pose fills in 4 ticks, the stab in 2 and
		// the cling in 5.
		super.tick();
		this.tellAnimO = this.tellAnim;
		this.stabAnimO = this.stabAnim;
		this.clingAnimO = this.clingAnim;
		this.flyAnimO = this.flyAnim;
		int state = getState();
		this.tellAnim = approach(this.tellAnim, state == WINDUP ? 1.0F : 0.0F, 0.25F);
		this.stabAnim = approach(this.stabAnim, state == STAB ? 1.0F : 0.0F, 0.5F);
		this.clingAnim = approach(this.clingAnim, state == FEEDING ? 1.0F : 0.0F, 0.2F);
		// Counts as still when clinging, or when grounded with speed under 0.01 blocks per tick.
		boolean still = state == FEEDING || (this.onGround() && this.getDeltaMovement().lengthSqr() < 1.0E-4D);
		this.flyAnim = approach(this.flyAnim, still ? 0.0F : 1.0F, 0.2F);
	}

	private static float approach(float value, float target, float step) {
		// Moves by at most step without overshooting: 0.9 toward 1 with step 0.25 gives 1.0.
		return value < target ? Math.min(target, value + step) : Math.max(target, value - step);
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		// Takes drowning damage once it has been under water for a second.
		this.underWaterTicks = this.isInWater() ? this.underWaterTicks + 1 : 0;
		// Damage starts on the 21st consecutive tick in water and repeats every tick after; the
		// drown source has no entity, so it causes no flee.
		if (this.underWaterTicks > 20)
			hurtServer(level, this.damageSources().drown(), 1.0F);
		// fleeFrom is dropped exactly on the tick the countdown hits zero.
		if (this.fleeTicks > 0 && --this.fleeTicks == 0)
			this.fleeFrom = null;
		if (this.cornerTicks > 0)
			this.cornerTicks--;
		if (this.restTicks > 0)
			this.restTicks--;
		if (this.recoil > 0)
			this.recoil--;
		if (this.feedCooldown > 0)
			this.feedCooldown--;
		// 24 blocks is compared as a squared distance, 576.
		if (this.stabTarget != null && (!this.stabTarget.isAlive() || this.distanceToSqr(this.stabTarget) > 24.0D * 24.0D))
			this.stabTarget = null;
		// Without a target, a leftover windup or stab phase falls back to flying.
		if ((getState() == WINDUP || getState() == STAB) && this.stabTarget == null)
			setState(FLYING);

		// Adding the entity id spreads the periodic scans of many entities across different ticks.
		int phase = this.tickCount + this.getId();
		// shies away from anything nearby; only being hit makes it turn on something
		if (this.fleeTicks <= 0 && this.stabTarget == null && phase % THREAT_SCAN_INTERVAL == 0) {
			LivingEntity threat = CoalFliers.nearestThreat(this, THREAT_RANGE);
			if (threat != null)
				flee(threat);
		}
		// Babies never search; adults try every 40 ticks until clingTo records a spot.
		if (wantsToFeed() && this.clingPos == null && !this.isBaby() && phase % TRUNK_SCAN_INTERVAL == 0)
			findTrunk();
	}

	@Override
	protected PathNavigation createNavigation(Level level) {
		FlyingPathNavigation navigation = new FlyingPathNavigation(this, level) {
			@Override
			public boolean isStableDestination(BlockPos pos) {
				// Only a cell with a non-air block beneath it counts as a place to end a path.
				return !this.level.getBlockState(pos.below()).isAir();
			}
		};
		navigation.setCanOpenDoors(false);
		navigation.setCanFloat(false);
		navigation.setRequiredPathLength(48.0F);
		return navigation;
	}

	@Override
	public float getWalkTargetValue(BlockPos pos, LevelReader level) {
		// Air cells score 10 and every other cell 0, so random targets stay in open air.
		return level.getBlockState(pos).isAir() ? 10.0F : 0.0F;
	}

	@Override
	public boolean isFlying() {
		return !this.onGround();
	}

	public boolean isFlapping() {
		// True only on ticks that are multiples of the bee flap period, while airborne and not
		// clinging.
		return isFlying() && getState() != FEEDING && this.tickCount % Bee.TICKS_PER_FLAP == 0;
	}

	@Override
	protected void checkFallDamage(double fallDistance, boolean onGround, BlockState state, BlockPos pos) {}

	@Override
	@Deprecated
	protected void jumpInLiquid(TagKey<Fluid> fluid) {
		// A small upward push each call keeps it drifting up in liquid.
		this.setDeltaMovement(this.getDeltaMovement().add(0.0D, 0.01D, 0.0D));
	}

	@Override
	public void jumpInFluid(FluidType type) {
		this.setDeltaMovement(this.getDeltaMovement().add(0.0D, 0.01D, 0.0D));
	}

	@Override
	public boolean removeWhenFarAway(double distanceSqr) {
		// Always eligible for distance despawning.
		return true;
	}

	@Override
	public boolean isFood(ItemStack stack) {
		return false;
	}

	@Override
	@Nullable
	public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
		return null;
	}

	@Override
	protected void playStepSound(BlockPos pos, BlockState state) {}

	@Override
	@Nullable
	protected SoundEvent getAmbientSound() {
		// Silent while clinging.
		return getState() == FEEDING ? null : SoundEvents.BEE_LOOP;
	}

	@Override
	public int getAmbientSoundInterval() {
		return 240;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.BEE_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.BEE_DEATH;
	}

	@Override
	protected float getSoundVolume() {
		return 0.5F;
	}

	@Override
	public float getVoicePitch() {
		return super.getVoicePitch() * 0.6F;
	}

	public float getTellAnim(float partial) {
		return Mth.lerp(partial, this.tellAnimO, this.tellAnim);
	}

	public float getStabAnim(float partial) {
		return Mth.lerp(partial, this.stabAnimO, this.stabAnim);
	}

	public float getClingAnim(float partial) {
		return Mth.lerp(partial, this.clingAnimO, this.clingAnim);
	}

	/** 1 while flying, 0 while clinging or sitting still on the ground. */
	public float getFlyAnim(float partial) {
		return Mth.lerp(partial, this.flyAnimO, this.flyAnim);
	}

	/**
	 * Winds up (the telegraph), then lunges at the stab target. Being hit
	 * during the sequence cancels the strike and sends it away.
	 */
	private class StabGoal extends Goal {
		/**
		 * phaseTicks counts within the windup or stab phase; cooldown is 20 ticks after a stab
		 * that missed; lunge is the direction fixed when the windup ends.
		 */
		private int phaseTicks;
		private int cooldown;
		private Vec3 lunge = Vec3.ZERO;

		StabGoal() {
			// Taking LOOK as well as MOVE stops lower goals from steering or turning it during the
			// sequence.
			this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			LivingEntity target = stabTarget;
			// Blocked during the 600-tick rest, even if a target is somehow held.
			return target != null && target.isAlive() && restTicks == 0;
		}

		@Override
		public boolean canContinueToUse() {
			return canUse();
		}

		@Override
		public void start() {
			this.phaseTicks = 0;
			this.cooldown = 0;
			setState(FLYING);
			getNavigation().stop();
		}

		@Override
		public void stop() {
			// Never leaves the entity stuck in a windup or stab phase once the goal ends.
			if (getState() == WINDUP || getState() == STAB)
				setState(FLYING);
			getNavigation().stop();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			LivingEntity target = stabTarget;
			// Damage can only be dealt on the server, so the client side does nothing here.
			if (target == null || !(level() instanceof ServerLevel serverLevel))
				return;
			getLookControl().setLookAt(target, 30.0F, 30.0F);
			// Aims at 55% of the target's height from its own body centre.
			Vec3 aim = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
			Vec3 me = position().add(0.0D, getBbHeight() * 0.5D, 0.0D);
			switch (getState()) {
				case WINDUP -> {
					// held, turned toward it, drawing back — this is the warning
					setDeltaMovement(getDeltaMovement().scale(0.6D));
					face(aim, me);
					if (++this.phaseTicks >= WINDUP_TICKS) {
						// The direction is fixed now, so a target that sidesteps during the stab
						// can dodge it.
						this.lunge = aim.subtract(me).normalize();
						setDeltaMovement(this.lunge.scale(LUNGE_SPEED));
						setState(STAB);
						this.phaseTicks = 0;
					}
				}
				case STAB -> {
					this.phaseTicks++;
					// the lunge slows over the strike, but never below 30% of its speed
					double fade = Math.max(0.3D, 1.0D - this.phaseTicks / 10.0D);
					// At phase 1 the speed is 0.45; from phase 7 on it stays at the 0.15 floor.
					setDeltaMovement(this.lunge.scale(LUNGE_SPEED * fade));
					face(aim, me);
					// Touching within a 0.3 margin lands the blow and clears the target, which
					// ends the goal; eight ticks without contact give up and wait 20 ticks.
					if (getBoundingBox().inflate(0.3D).intersects(target.getBoundingBox()))
						doHurtTarget(serverLevel, target);
					else if (this.phaseTicks >= STRIKE_TICKS) {
						setState(FLYING);
						this.cooldown = 20;
					}
				}
				default -> {
					if (this.cooldown > 0)
						this.cooldown--;
					double dist = me.distanceTo(aim);
					// A windup needs no cooldown, no recoil, range within 2.4 and a clear line of
					// sight.
					if (this.cooldown == 0 && recoil == 0 && dist <= LUNGE_RANGE && hasLineOfSight(target)) {
						getNavigation().stop();
						setState(WINDUP);
						this.phaseTicks = 0;
						playSound(SoundEvents.BEE_POLLINATE, 1.0F, 0.5F);
						playSound(SoundEvents.PHANTOM_FLAP, 0.8F, 1.6F);
						break;
					}
					// not close enough yet: stand off a stab's length rather than point-blank
					Vec3 away = me.subtract(aim);
					// If it sits exactly on the aim point there is no bearing, so it rises one
					// block above instead.
					Vec3 spot = away.lengthSqr() < 1.0E-4D
						? aim.add(0.0D, 1.0D, 0.0D)
						: aim.add(away.normalize().scale(LUNGE_RANGE * 0.75D));
					// Speed 1.4 toward a spot 1.8 blocks from the aim along its current bearing.
					getMoveControl().setWantedPosition(spot.x, spot.y, spot.z, 1.4D);
				}
			}
		}

		private void face(Vec3 aim, Vec3 me) {
			// Same yaw convention as the cling yaw: the atan2 angle in degrees minus 90.
			float yaw = (float) (Mth.atan2(aim.z - me.z, aim.x - me.x) * Mth.RAD_TO_DEG) - 90.0F;
			setYRot(yaw);
			setYBodyRot(yaw);
			setYHeadRot(yaw);
		}
	}

	private class FleeGoal extends Goal {
		/**
		 * Ticks until the next flee spot is chosen; it starts at 0 so the first tick picks one at
		 * once.
		 */
		private int retarget;

		FleeGoal() {
			this.setFlags(EnumSet.of(Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			return fleeTicks > 0 && fleeFrom != null && stabTarget == null;
		}

		@Override
		public void start() {
			this.retarget = 0;
		}

		@Override
		public void stop() {
			getNavigation().stop();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			LivingEntity from = fleeFrom;
			if (from == null || --this.retarget > 0)
				return;
			this.retarget = 20;
			// CoalFliers.flatAway supplies the direction, which biases the hover search below.
			Vec3 away = CoalFliers.flatAway(from.position(), position(), random);
			Vec3 spot = HoverRandomPos.getPos(Mazothairos.this, 10, 6, away.x, away.z, Mth.HALF_PI, 4, 1);
			if (spot == null)
				spot = position().add(away.scale(6.0D)).add(0.0D, 2.0D, 0.0D);
			getMoveControl().setWantedPosition(spot.x, spot.y, spot.z, 1.6D);
		}
	}

	private class FeedGoal extends Goal {
		/**
		 * Counts approach ticks only; after 300 without reaching the spot the goal gives up.
		 */
		private int tries;

		FeedGoal() {
			this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			return wantsToFeed() && clingPos != null;
		}

		@Override
		public boolean canContinueToUse() {
			return clingPos != null && fleeTicks <= 0 && stabTarget == null && this.tries < 300;
		}

		@Override
		public void start() {
			this.tries = 0;
			getNavigation().stop();
		}

		@Override
		public void stop() {
			// Always clears the cling, so a visit cut short drops no resin and the next scan
			// starts fresh.
			stopFeeding();
			getNavigation().stop();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			Vec3 spot = clingPos;
			BlockPos log = feedLog;
			if (spot == null || log == null || !(level() instanceof ServerLevel serverLevel))
				return;
			if (getState() == FEEDING) {
				// holding on: pinned in place, facing the log
				setDeltaMovement(Vec3.ZERO);
				// Re-placed every tick so nothing can knock it off the spot.
				setPos(spot.x, spot.y, spot.z);
				float yaw = getClingYaw();
				setYRot(yaw);
				setYBodyRot(yaw);
				setYHeadRot(yaw);
				// Once a second it checks the log still exists; if not, it leaves early through
				// stopFeeding, with no resin.
				if (Mazothairos.this.tickCount % 20 == 0 && !serverLevel.getBlockState(log).is(TRUNKS)) {
					stopFeeding();
					return;
				}
				if (--feedTicks <= 0)
					finishFeeding(serverLevel);
				return;
			}
			this.tries++;
			// Within 0.35 blocks it latches on and switches gravity off until stopFeeding.
			if (position().distanceToSqr(spot) < 0.35D * 0.35D) {
				setState(FEEDING);
				setNoGravity(true);
				// The +1 makes FEED_TICKS_MAX reachable: 160 to 260 inclusive.
				feedTicks = FEED_TICKS_MIN + Mazothairos.this.random.nextInt(FEED_TICKS_MAX - FEED_TICKS_MIN + 1);
			} else {
				getMoveControl().setWantedPosition(spot.x, spot.y, spot.z, 1.0D);
			}
		}
	}

	private class WanderGoal extends Goal {
		WanderGoal() {
			this.setFlags(EnumSet.of(Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			// Only from idle flight, and with a one-in-ten chance per check, so it pauses between
			// hops.
			return getNavigation().isDone()
				&& getState() == FLYING
				&& Mazothairos.this.random.nextInt(10) == 0;
		}

		@Override
		public boolean canContinueToUse() {
			return getNavigation().isInProgress();
		}

		@Override
		public void start() {
			Vec3 direction = getViewVector(0.0F);
			// Prefers a hover spot ahead in its look direction, then an air-and-water spot; if
			// both fail it simply stays put.
			Vec3 hover = HoverRandomPos.getPos(Mazothairos.this, 8, 7, direction.x, direction.z, Mth.HALF_PI, 3, 1);
			Vec3 spot = hover != null ? hover
				: AirAndWaterRandomPos.getPos(Mazothairos.this, 8, 4, -2, direction.x, direction.z, Mth.HALF_PI);
			if (spot != null)
				getNavigation().moveTo(getNavigation().createPath(BlockPos.containing(spot), 1), 1.0D);
		}
	}
}
