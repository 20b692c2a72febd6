package com.weltatix.primitivecraft.entity.coal.fliers;

import com.weltatix.primitivecraft.registry.ModCaveFauna;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Bojophlebia — a cave fly that hatches over underground water. It dances around a home point that drifts toward block light
 * (or a player holding a light), scatters from threats, now and then naps on solid ground, and fades once its lifespan runs out.
 */
public class Bojophlebia extends AmbientCreature {

	public static final String ID = "bojophlebia";
	public static final MobCategory CATEGORY = MobCategory.AMBIENT;

	/**
	 * States. In {@link #DANCING} it flies around its home, wander point climbing in waves. {@link #RISING} climbs above its home
	 * for a short while after hatching over water. {@link #RESTING} is a rare short nap on solid ground; a nearby player or threat
	 * disturbs it. {@link #SPENT} is the end of its life.
	 */
	public static final int DANCING = 0;
	public static final int RISING = 1;
	public static final int RESTING = 2;
	public static final int SPENT = 3;
	/**
	 * Number of ticks it spends RISING before it switches to DANCING; at 20 ticks a second that is
	 * two seconds.
	 */
	public static final int RISE_TICKS = 40;

	/** Range of the lifespan rolled at spawn, in ticks. */
	public static final int LIFE_MIN = 1_800, LIFE_MAX = 3_000;
	/** Minimum ticks spent before it dies on landing on ground or water. */
	public static final int SPENT_TICKS = 60;
	/** Tick interval between light searches, how far it searches horizontally, and how much brighter a new spot must be. */
	public static final int LIGHT_CHECK = 40;
	public static final int LIGHT_RANGE = 8;
	public static final int LIGHT_STEP = 2;
	/** How near a player holding a light must be to draw its home to them. */
	public static final double LIGHT_PLAYER_RANGE = 10;
	/** How near a threat must be to scatter or wake it. */
	public static final double SCATTER_RANGE = 6;
	/** Ticks scattered after spotting a threat before it settles at a new home. */
	public static final int SCATTER_TICKS = 40;
	public static final int DANCE_RADIUS = 3;
	/** How far down through air it looks for water to hatch over. */
	public static final int HATCH_DEPTH = 6;

	private static final EntityDataAccessor<Byte> DATA_STATE = SynchedEntityData.defineId(Bojophlebia.class, EntityDataSerializers.BYTE);

	/** The point it dances around; set where it spawned and moved toward light. */
	private @Nullable Vec3 home;
	/** Lifespan left, in ticks — {@code -1} until rolled at spawn, and never counted down on a named one (a pet). */
	private int life = -1;
	/** Ticks spent in the current state. */
	private int stateTicks;
	/** How long a RESTING nap lasts before it takes off again. */
	private int restLength;
	/** Ticks left to scatter away from a threat. */
	private int scatterTicks;
	/** Block it is currently steering toward. */
	private @Nullable BlockPos target;

	/** Flight pose blend: 1 while flying, 0 otherwise. Eased per tick. */
	private float flyAnim = 1.0F;
	private float flyAnimO = 1.0F;
	/** Rising pose blend: 1 while rising. */
	private float riseAnim = 0F;
	private float riseAnimO = 0F;
	/** Spent pose blend: 1 once spent. */
	private float spentAnim = 0F;
	private float spentAnimO = 0F;

	public Bojophlebia(EntityType<? extends Bojophlebia> type, Level level) {
		super(type, level);
	}

	public static EntityType.Builder<Bojophlebia> configure(EntityType.Builder<Bojophlebia> builder) {
		return builder.sized(0.5F, 0.9F).eyeHeight(0.45F).clientTrackingRange(5);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Bat.createAttributes();
	}

	/** Whether water lies at or below {@code pos} with only air in between, looking at most {@link #HATCH_DEPTH} blocks down. */
	public static boolean overWater(LevelAccessor level, BlockPos pos) {
		var p = pos.mutable();
		// The loop runs HATCH_DEPTH + 1 times, so it tests pos itself and the six cells below it;
		// the water test comes first, so a waterlogged block also counts.
		for (int i = 0; i <= HATCH_DEPTH; i++) {
			if (level.getFluidState(p).is(FluidTags.WATER)) return true;
			if (!level.getBlockState(p).isAir()) return false;
			p.move(Direction.DOWN);
		}
		return false;
	}

	/** Natural spawns need an empty cell underground with water below it. */
	public static boolean checkSpawnRules(EntityType<Bojophlebia> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos,
			RandomSource random) {
		if (!CoalFliersConfig.allowsSpawn(CoalFliersConfig.BOJOPHLEBIA_SPAWNS, reason)) return false;
		// Other spawn reasons skip the placement checks.
		if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) return true;
		return CoalFliers.underground(level, pos)
				&& level.getBlockState(pos).isAir()
				&& overWater(level, pos.below());
	}

	/** Sets its home and rolls its lifespan; one spawned over water starts rising with a splash. */
	@Override
	public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
			@Nullable SpawnGroupData groupData) {
		this.home = position();
		// nextInt's bound is exclusive, so the +1 makes LIFE_MAX reachable; the roll lands between
		// 1800 and 3000 ticks inclusive.
		this.life = LIFE_MIN + random.nextInt(LIFE_MAX - LIFE_MIN + 1);
		// The check starts one block below its own cell, which is the same cell that
		// checkSpawnRules passes to overWater.
		if (overWater(level, blockPosition().below())) {
			setState(RISING);
			playSound(SoundEvents.GENERIC_SPLASH, 0.3F, 1.6F);
		}
		return super.finalizeSpawn(level, difficulty, reason, groupData);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_STATE, (byte) DANCING);
	}

	public int getState() {
		return entityData.get(DATA_STATE);
	}

	public void setState(int state) {
		entityData.set(DATA_STATE, (byte) state);
		// Every state change resets stateTicks, so RISE_TICKS, restLength and SPENT_TICKS always
		// count from the moment that state began.
		stateTicks = 0;
	}

	public int getLife() {
		return life;
	}

	public void setLife(int ticks) {
		this.life = ticks;
	}

	public @Nullable Vec3 getHome() {
		return home;
	}

	public void setHome(Vec3 pos) {
		this.home = pos;
		this.target = null;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putInt("Life", life);
		output.putByte("State", (byte) getState());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// A missing Life reads back as -1, and customServerAiStep then rolls a fresh lifespan; the
		// home point is not saved and is reset to the load position on the first AI step.
		this.life = input.getIntOr("Life", -1);
		int state = input.getByteOr("State", (byte) DANCING);
		// Only resting and spent survive a reload; anything else wakes dancing.
		entityData.set(DATA_STATE, (byte) (state == SPENT || state == RESTING ? state : DANCING));
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	protected void doPush(Entity entity) {
		// Nothing pushes it and it pushes nothing.
	}

	@Override
	protected void pushEntities() {
	}

	@Override
	protected Entity.MovementEmission getMovementEmission() {
		return Entity.MovementEmission.EVENTS;
	}

	@Override
	protected void checkFallDamage(double yd, boolean onGround, BlockState onState, BlockPos pos) {
	}

	@Override
	public boolean isIgnoringBlockTriggers() {
		return true;
	}

	public boolean isFlapping() {
		int state = getState();
		// In a flying state this is true on one tick in every ten.
		return (state == DANCING || state == RISING) && tickCount % 10 == 0;
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		if (isInvulnerableTo(level, source)) return false;
		// Being hit wakes a resting one.
		if (getState() == RESTING) {
			setState(DANCING);
		}
		return super.hurtServer(level, source, amount);
	}

	@Override
	public void tick() {
		super.tick();
		int state = getState();
		if (state == DANCING || state == RISING) {
			// Scaling vertical speed by 0.6 on every tick damps bobbing, so steer has to keep
			// pushing it upward.
			setDeltaMovement(getDeltaMovement().multiply(1, 0.6, 1));
		} else if (state == RESTING) {
			// While RESTING its horizontal motion is zeroed but gravity still acts, which lets it
			// settle onto the ground.
			setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
		}
		// The previous values are stored before easing so the getters can interpolate between the
		// two ticks by partial tick.
		flyAnimO = flyAnim;
		riseAnimO = riseAnim;
		spentAnimO = spentAnim;
		boolean flying = state == DANCING || state == RISING;
		flyAnim = approach(flyAnim, flying ? 1 : 0, 0.2F);
		riseAnim = approach(riseAnim, state == RISING ? 1 : 0, 0.1F);
		spentAnim = approach(spentAnim, state == SPENT ? 1 : 0, 0.1F);
	}

	private static float approach(float value, float target, float speed) {
		// Moves value by at most speed toward target without overshooting; at 0.2 per tick, a
		// change from 0 to 1 takes 5 ticks.
		return value < target ? Math.min(target, value + speed) : Math.max(target, value - speed);
	}

	@Override
	protected void customServerAiStep(ServerLevel serverLevel) {
		super.customServerAiStep(serverLevel);
		stateTicks++;
		if (home == null) home = position();
		// A natural one fades when its time comes; a named one (a pet) is never counted out.
		if (life < 0 && !hasCustomName()) life = LIFE_MIN + random.nextInt(LIFE_MAX - LIFE_MIN + 1);
		int state = getState();
		// The pre-decrement reaches zero only once, so SPENT is entered exactly once, and a life
		// of 0 or below never counts down.
		if (state != SPENT && life > 0 && !hasCustomName() && --life == 0) {
			setState(SPENT);
			return;
		}
		switch (state) {
			case RISING -> {
				// It climbs toward the block four above home until RISE_TICKS have elapsed.
				steer(BlockPos.containing(home.add(0, 4, 0)));
				if (stateTicks >= RISE_TICKS) setState(DANCING);
			}
			case RESTING -> {
				// Neighbours are checked only every ten ticks to keep the lookups cheap; losing
				// the ground under it also wakes it.
				boolean disturbed = stateTicks % 10 == 0
						&& (serverLevel.getNearestPlayer(this, 4) != null || CoalFliers.nearestThreat(this, SCATTER_RANGE) != null);
				if (disturbed || stateTicks > restLength || !onGround()) {
					setState(DANCING);
					// The new home is set two blocks above where it napped, and the upward kick
					// lifts it clear of the ground.
					home = position().add(0, 2, 0);
					setDeltaMovement(getDeltaMovement().add(0, 0.4, 0));
				}
			}
			case SPENT -> {
				setDeltaMovement(getDeltaMovement().multiply(0.7, 1, 0.7));
				// It dies once it lands after at least SPENT_TICKS, or after SPENT_TICKS * 4 (240
				// ticks) no matter what.
				if ((stateTicks >= SPENT_TICKS && (onGround() || isInWater())) || stateTicks > SPENT_TICKS * 4) {
					kill(serverLevel);
				}
			}
			default -> dance(serverLevel);
		}
	}

	private void dance(ServerLevel level) {
		// Adding the entity id staggers the periodic checks, so flies spawned on the same tick do
		// not all search at once.
		int phase = tickCount + getId();
		// Check for threats every 10 ticks and flee flat away from the nearest one.
		if (phase % 10 == 0) {
			LivingEntity threat = CoalFliers.nearestThreat(this, SCATTER_RANGE);
			if (threat != null) {
				Vec3 away = CoalFliers.flatAway(threat.position(), position(), random);
				scatterTicks = SCATTER_TICKS;
				// The flee point lies five blocks away and 2.5 blocks up from its current
				// position.
				target = BlockPos.containing(position().add(away.scale(5)).add(0, 2.5, 0));
			}
		}
		if (scatterTicks > 0) {
			if (--scatterTicks == 0) {
				// When scattering ends, it settles at wherever it stopped.
				home = position();
				target = null;
			}
		} else {
			if (phase % LIGHT_CHECK == 0) seekLight(level);
			// A waypoint is replaced when it is missing, when it is within 1.5 blocks, or with a 1
			// in 30 chance on any tick.
			if (target == null || random.nextInt(30) == 0 || target.closerToCenterThan(position(), 1.5)) {
				// Alternate every 60 ticks between climbing high above home and staying low.
				boolean climb = tickCount / 60 % 2 == 0;
				// The X and Z offsets fall within ±DANCE_RADIUS; the Y offset is 3 to 5 when
				// climbing and 0 to 1 when low.
				target = BlockPos.containing(home.x + random.nextInt(DANCE_RADIUS * 2 + 1) - DANCE_RADIUS,
						home.y + (climb ? 3 + random.nextInt(DANCE_RADIUS) : random.nextInt(2)),
						home.z + random.nextInt(DANCE_RADIUS * 2 + 1) - DANCE_RADIUS);
			}
			// Rare nap on solid ground below.
			if (random.nextInt(1200) == 0 && stateTicks > 200 && groundBelow(level) != null) {
				setState(RESTING);
				restLength = 100 + random.nextInt(200);
				return;
			}
		}
		// Never try to occupy a solid cell — move the waypoint to the space above instead.
		if (target != null && !level.isEmptyBlock(target)) target = target.above();
		steer(target);
	}

	/** The first non-air block within four below if its top is sturdy, or null. */
	private @Nullable BlockPos groundBelow(ServerLevel level) {
		var p = blockPosition().mutable();
		for (int i = 0; i < 4; i++) {
			p.move(Direction.DOWN);
			BlockState s = level.getBlockState(p);
			// The scan stops at the first non-air block, so ground that is not sturdy returns null
			// instead of searching further down.
			if (!s.isAir()) return s.isFaceSturdy(level, p, Direction.UP) ? p.immutable() : null;
		}
		return null;
	}

	/**
	 * Moves its home to a nearby player holding a light, or else to a clearly brighter empty spot found among a few random
	 * samples around it.
	 */
	public void seekLight(ServerLevel level) {
		Player player = level.getNearestPlayer(this, LIGHT_PLAYER_RANGE);
		if (player != null && !player.isSpectator()
				&& (player.getMainHandItem().is(ModCaveFauna.LIGHTS) || player.getOffhandItem().is(ModCaveFauna.LIGHTS))) {
			home = player.getEyePosition().add(0, 0.5, 0);
			return;
		}
		int here = level.getBrightness(LightLayer.BLOCK, BlockPos.containing(home));
		var best = (BlockPos) null;
		// Only move for a spot at least LIGHT_STEP brighter than home.
		int bestLight = here + LIGHT_STEP - 1;
		BlockPos me = blockPosition();
		for (int i = 0; i < 4; i++) {
			BlockPos p = me.offset(random.nextInt(LIGHT_RANGE * 2 + 1) - LIGHT_RANGE,
					random.nextInt(7) - 2,
					random.nextInt(LIGHT_RANGE * 2 + 1) - LIGHT_RANGE);
			// The isLoaded check keeps the sampling from touching chunks that are not loaded.
			if (!level.isLoaded(p) || !level.isEmptyBlock(p)) continue;
			int light = level.getBrightness(LightLayer.BLOCK, p);
			if (light > bestLight) {
				bestLight = light;
				best = p;
			}
		}
		if (best != null) {
			home = Vec3.atCenterOf(best);
			target = null;
		}
	}

	private void steer(@Nullable BlockPos to) {
		if (to == null) return;
		double dx = to.getX() + 0.5 - getX();
		double dy = to.getY() + 0.1 - getY();
		double dz = to.getZ() + 0.5 - getZ();
		Vec3 movement = getDeltaMovement();
		// Each axis eases 10% of the way toward a fixed speed (0.5 horizontal, 0.7 vertical) in
		// the waypoint's direction, whatever the distance.
		movement = movement.add((Math.signum(dx) * 0.5 - movement.x) * 0.10000000149011612,
				(Math.signum(dy) * 0.699999988079071 - movement.y) * 0.10000000149011612,
				(Math.signum(dz) * 0.5 - movement.z) * 0.10000000149011612);
		setDeltaMovement(movement);
		// Converts the heading to degrees; the -90 matches Minecraft's convention that yaw 0 faces
		// +Z.
		float yaw = (float) (Mth.atan2(movement.z, movement.x) * 57.2957763671875) - 90.0F;
		zza = 0.5F;
		setYRot(getYRot() + Mth.wrapDegrees(yaw - getYRot()));
	}

	/** Quiet; the pitch is raised in {@link #getVoicePitch()}. */
	@Override
	protected float getSoundVolume() {
		// The low volume keeps the frequent flap sound quiet.
		return 0.25F;
	}

	@Override
	public @Nullable SoundEvent getAmbientSound() {
		int state = getState();
		return state == DANCING || state == RISING ? SoundEvents.PHANTOM_FLAP : null;
	}

	@Override
	public float getVoicePitch() {
		return super.getVoicePitch() * 1.8F;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.SILVERFISH_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.SILVERFISH_DEATH;
	}

	public float getFlyAnim(float partial) {
		return Mth.lerp(partial, flyAnimO, flyAnim);
	}

	public float getRiseAnim(float partial) {
		return Mth.lerp(partial, riseAnimO, riseAnim);
	}

	public float getSpentAnim(float partial) {
		return Mth.lerp(partial, spentAnimO, spentAnim);
	}
}
