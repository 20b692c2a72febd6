package com.weltatix.primitivecraft.entity.plant;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WildsConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Base class for the plant monsters - plants that stay rooted to an anchor
 * block and grab the creatures that come close.
 *
 * <p>An anchored plant never moves: its travel, push and knockback routines
 * are neutralised and every server tick its position is snapped back onto
 * the anchor. A small synced state machine drives its animation, and a list
 * of {@link Hold}s tracks who it is currently holding.</p>
 *
 * <p>A held victim has its movement, jump and flight (and, when suspended,
 * gravity) locked by transient attribute modifiers and is kept at its hold
 * point until a {@link ReleaseReason} ends the grab.</p>
 */
public abstract class RootedPlant extends Monster
{
	/* ------------------------------------------------------------------ */
	/* Static state                                                        */
	/* ------------------------------------------------------------------ */

	/** Ids of the transient modifiers that lock a held victim. */
	public static final Identifier HOLD_MOVEMENT = PrimitiveCraft.id("plant_hold_movement");
	public static final Identifier HOLD_JUMP = PrimitiveCraft.id("plant_hold_jump");
	public static final Identifier HOLD_FLIGHT = PrimitiveCraft.id("plant_hold_flight");
	public static final Identifier HOLD_GRAVITY = PrimitiveCraft.id("plant_hold_gravity");

	/** Damage type dealt by the plant itself. */
	public static final ResourceKey<DamageType> PLANT_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
			PrimitiveCraft.id("plant"));

	/* ------------------------------------------------------------------ */
	/* Synced data                                                         */
	/* ------------------------------------------------------------------ */

	private static final EntityDataAccessor<Byte> DATA_STATE =
			SynchedEntityData.defineId(RootedPlant.class, EntityDataSerializers.BYTE);
	private static final EntityDataAccessor<Integer> DATA_SUB_STATE =
			SynchedEntityData.defineId(RootedPlant.class, EntityDataSerializers.INT);
	/** The first held entity's id, or -1. */
	private static final EntityDataAccessor<Integer> DATA_HELD =
			SynchedEntityData.defineId(RootedPlant.class, EntityDataSerializers.INT);

	/** The plant's synced behaviour state. */
	public enum State
	{
		DORMANT,
		TELL,
		STRIKE,
		HOLDING,
		DIGESTING,
		RECOVERING
	}

	private @Nullable BlockPos anchor;

	private int stateTicks;

	/** A player is near enough to wake the plant. */
	private boolean awake;

	/** Keeps the plant awake regardless of nearby players. */
	private boolean forcedAwake;

	/* ------------------------------------------------------------------ */
	/* Construction                                                        */
	/* ------------------------------------------------------------------ */

	protected RootedPlant(EntityType<? extends RootedPlant> type, Level level)
	{
		super(type, level);
	}

	public static AttributeSupplier.Builder createPlantAttributes()
	{
		return Monster.createMonsterAttributes();
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder)
	{
		super.defineSynchedData(builder);
		builder.define(DATA_STATE, (byte) State.DORMANT.ordinal());
		builder.define(DATA_SUB_STATE, 0);
		builder.define(DATA_HELD, -1);
	}

	/* ------------------------------------------------------------------ */
	/* Subclass hooks                                                      */
	/* ------------------------------------------------------------------ */

	/** Runs every tick while the plant is awake and has AI. */
	protected void tickAwake(ServerLevel level)
	{
	}

	/** Runs every {@link #thinkInterval} ticks while awake, staggered by entity id. */
	protected void think(ServerLevel level)
	{
	}

	/** The modulus for {@link #think} - lower thinks more often. */
	protected int thinkInterval()
	{
		return 4;
	}

	/** Client-side per-tick hook. */
	protected void tickClient()
	{
	}

	/**
	 * Whether this entity is worth holding at all.
	 *
	 * <p>This is species policy only; the rules that hold for every grab are in
	 * {@link #allowedVictim}.</p>
	 */
	protected boolean wantsPrey(LivingEntity candidate)
	{
		return true;
	}

	/** Called once a grab actually takes. */
	protected void onHoldStart(Hold hold)
	{
	}

	/** Called every tick a grab is kept. */
	protected void onHoldTick(ServerLevel level, Hold hold)
	{
	}

	/** Cleanup for the behaviour's own state. The modifiers are already off. */
	protected void onRelease(Hold hold, ReleaseReason reason)
	{
	}

	/** How many grabs it can hold at once. */
	protected int maxHolds()
	{
		return 1;
	}

	/** The duration cap used by {@link #hold(LivingEntity, Vec3)}. */
	protected int maxHoldTicks()
	{
		return 200;
	}

	/** The longest a single hold may ever run, whatever the grab asked for. */
	public static final int HARD_MAX_HOLD_TICKS = 600;

	/** How far a held victim may get from its hold point before the grab lets go. */
	public static final double ESCAPE_DISTANCE = 4.0;

	/** Beyond this distance a held victim is teleported back to its point; within it, it is nudged. */
	public static final double SNAP_DISTANCE = 0.75;

	/** How often, in ticks, the periodic checks run. */
	public static final int CHECK_INTERVAL = 20;

	/** Damage taken while holding before every grab is let go. */
	protected float breakFreeDamage()
	{
		// With max health 20 this is 5; the 2 floor keeps tiny plants from letting go on a
		// scratch.
		return Math.max(2F, getMaxHealth() * 0.25F);
	}

	/**
	 * After letting go, how long before the same victim may be grabbed again.
	 * 40 ticks is two seconds.
	 */
	protected int releaseGraceTicks()
	{
		return 40;
	}

	/** Whether being on fire makes the plant let go. */
	protected boolean releasesWhenBurning()
	{
		return true;
	}

	/* ------------------------------------------------------------------ */
	/* Anchoring                                                           */
	/* ------------------------------------------------------------------ */

	/** Whether the plant is pinned to its anchor block at all. */
	public boolean isAnchored()
	{
		return true;
	}

	/**
	 * Which way the ground is, seen from the plant. Down for a plant standing on
	 * a floor; up for one hanging from a ceiling.
	 */
	public Direction groundDirection()
	{
		return Direction.DOWN;
	}

	/** Aquatic plants breathe underwater and take no drowning damage. */
	public boolean isAquatic()
	{
		return false;
	}

	/** Whether the ground block can hold the plant - used both on placement and by the periodic check. */
	protected boolean canSurviveOn(BlockState ground, BlockPos groundPos)
	{
		return ground.isFaceSturdy(level(), groundPos, groundDirection().getOpposite());
	}

	/**
	 * Where the plant's position sits for its anchor: the bottom centre of the
	 * cell, or hanging down from the top of the cell for ceiling plants.
	 */
	public Vec3 anchorPoint()
	{
		BlockPos a = getAnchor();
		if (groundDirection() == Direction.UP) {
			// Hanging: the top of the bounding box meets the ceiling.
			return new Vec3(a.getX() + 0.5, a.getY() + 1.0 - getBbHeight(), a.getZ() + 0.5);
		}
		return Vec3.atBottomCenterOf(a);
	}

	/**
	 * The cell this plant stands in. A plant without one takes wherever it
	 * currently is.
	 */
	public BlockPos getAnchor()
	{
		// Lazily resolved from the plant's current position.
		if (anchor == null) {
			anchor = defaultAnchor();
		}
		return anchor;
	}

	/** Pins the plant to a cell and, if anchored, moves it there. */
	public void setAnchor(BlockPos cell)
	{
		anchor = cell.immutable();
		if (isAnchored()) {
			setPos(anchorPoint());
		}
	}

	/** The block the plant grows from. */
	public BlockPos getGroundPos()
	{
		return getAnchor().relative(groundDirection());
	}

	/** Whether the ground still holds the plant. Unloaded ground counts as valid. */
	public boolean isGroundValid()
	{
		if (!isAnchored()) {
			return true;
		}
		BlockPos ground = getGroundPos();
		// Unloaded ground is not checked, so a plant at a chunk edge is not uprooted before the
		// neighbouring chunk loads.
		return !level().isLoaded(ground) || canSurviveOn(level().getBlockState(ground), ground);
	}

	private BlockPos defaultAnchor()
	{
		if (groundDirection() == Direction.UP) {
			// The first cell from the feet upward, at most three up, whose
			// ceiling it can hang from.
			BlockPos feet = blockPosition();
			for (int up = 0; up <= 3; up++) {
				BlockPos at = feet.above(up);
				BlockPos ceiling = at.above();
				// Unloaded ceilings are skipped here, while isGroundValid treats unloaded ground
				// as valid. Finding an anchor therefore requires loaded blocks, but keeping one
				// does not.
				if (level().isLoaded(ceiling) && canSurviveOn(level().getBlockState(ceiling), ceiling)) {
					return at;
				}
			}
			// No ceiling found: fall back to the cell at the top of the bounding
			// box, and the ground check will clean it up.
			return BlockPos.containing(getX(), getBoundingBox().maxY - 0.01, getZ());
		}
		// The foot cell.
		return blockPosition();
	}

	/* ------------------------------------------------------------------ */
	/* State                                                               */
	/* ------------------------------------------------------------------ */

	/** The ground is gone. Kills the plant by default. */
	protected void uproot(ServerLevel level)
	{
		kill(level);
	}

	/** The current {@link State}, as synced. */
	public State getPlantState()
	{
		State[] states = State.values();
		// The ordinal is synced as a byte, so an out-of-range value wraps
		// instead of throwing.
		return states[Math.floorMod(entityData.get(DATA_STATE), states.length)];
	}

	public void setPlantState(State state)
	{
		// Setting the same state again keeps stateTicks counting, so repeated calls do not restart
		// animations.
		if (state != getPlantState()) {
			entityData.set(DATA_STATE, (byte) state.ordinal());
			stateTicks = 0;
		}
	}

	public int getStateTicks()
	{
		return stateTicks;
	}

	/** {@link #getStateTicks()} with sub-tick smoothing, for client animation. */
	public float getStateTime(float partialTick)
	{
		return stateTicks + partialTick;
	}

	/** A synced value subclasses may use alongside the state. */
	public int getSubState()
	{
		return entityData.get(DATA_SUB_STATE);
	}

	public void setSubState(int subState)
	{
		entityData.set(DATA_SUB_STATE, subState);
	}

	/** What is currently held, on server and client alike. */
	public @Nullable Entity getHeldEntity()
	{
		int id = entityData.get(DATA_HELD);
		return id < 0 ? null : level().getEntity(id);
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> data)
	{
		super.onSyncedDataUpdated(data);
		if (DATA_STATE.equals(data)) {
			// A new state counts from its own beginning on the client as well.
			stateTicks = 0;
		}
	}

	/** Awake while a player is near, while forced awake, or while holding something. */
	public boolean isAwake()
	{
		return awake || forcedAwake || !holds.isEmpty();
	}

	/** Holds the plant awake regardless of players - or lets it sleep again. */
	public void setForcedAwake(boolean awake)
	{
		forcedAwake = awake;
	}

	/* ------------------------------------------------------------------ */
	/* Ticking and movement                                                */
	/* ------------------------------------------------------------------ */

	@Override
	public void tick()
	{
		super.tick();
		if (level() instanceof ServerLevel level) {
			if (!isRemoved()) {
				serverPlantTick(level);
			}
		} else {
			tickClient();
		}
		stateTicks++;
	}

	private void serverPlantTick(ServerLevel level)
	{
		// Anchor first, even while dying, so the plant never drifts.
		if (isAnchored()) {
			pinToAnchor();
		}
		if (isDeadOrDying()) {
			return;
		}

		// The grabs tick before the abilities run.
		tickHolds(level);

		// tickCount == 1 forces the first check right after spawn or load, so awake and ground
		// validity are known before the staggered cycle reaches this plant. Uprooting returns at
		// once, because the plant may be dead after it.
		if ((tickCount + getId()) % CHECK_INTERVAL == 0 || tickCount == 1) {
			awake = level.hasNearbyAlivePlayer(getX(), getY(), getZ(), WildsConfig.plantWakeRange());
			if (!isGroundValid()) {
				uproot(level);
				return;
			}
		}
		if (isAwake() && !isNoAi() && isAlive()) {
			tickAwake(level);

			// Staggered by id so a group of plants doesn't decide in the same tick.
			if ((tickCount + getId()) % Math.max(1, thinkInterval()) == 0) {
				think(level);
			}
		}

		// Sync what is held so the client can follow it.
		int held = holds.isEmpty() ? -1 : holds.getFirst().victim().getId();
		if (entityData.get(DATA_HELD) != held) {
			entityData.set(DATA_HELD, held);
		}
	}

	/** Keeps the plant on its anchor point with no motion. */
	private void pinToAnchor()
	{
		Vec3 point = anchorPoint();
		// The threshold is squared, so this re-anchors when the plant is more than 2 blocks from
		// its point, such as after a teleport. Smaller drifts are snapped back onto the existing
		// anchor.
		if (position().distanceToSqr(point) > 4.0) {
			// Far off the anchor point: re-resolve the anchor from where the
			// plant now is instead of yanking it back.
			anchor = defaultAnchor();
			point = anchorPoint();
		}
		// A squared distance of 1e-6 is a 0.001-block tolerance, which avoids calling setPos when
		// the plant already sits on its point.
		if (position().distanceToSqr(point) > 1.0e-6) {
			setPos(point);
		}
		setDeltaMovement(Vec3.ZERO);
		// Ceiling plants are not marked on ground, so hanging ones do not count as standing.
		setOnGround(groundDirection() == Direction.DOWN);
	}

	/** Anchored plants never move. */
	@Override
	public void travel(Vec3 input)
	{
		if (!isAnchored()) {
			super.travel(input);
		}
	}

	@Override
	public void move(MoverType type, Vec3 offset)
	{
		if (!isAnchored()) {
			super.move(type, offset);
		}
	}

	@Override
	public boolean isPushable()
	{
		return !isAnchored() && super.isPushable();
	}

	/** Anchored plants are not pushed by others. */
	@Override
	public void push(Entity entity)
	{
		if (!isAnchored()) {
			super.push(entity);
		}
	}

	/** Anchored plants do not push other entities. */
	@Override
	protected void pushEntities()
	{
		if (!isAnchored()) {
			super.pushEntities();
		}
	}

	/** Water currents shove mobs; a rooted thing stays where it grew. */
	@Override
	public boolean isPushedByFluid()
	{
		return !isAnchored() && super.isPushedByFluid();
	}

	@Override
	public void knockback(double power, double x, double z)
	{
		if (!isAnchored()) {
			super.knockback(power, x, z);
		}
	}

	@Override
	public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource)
	{
		return false;
	}

	@Override
	public boolean isInvulnerableTo(ServerLevel level, DamageSource source)
	{
		// Immune to falling, suffocation and cramming; aquatic plants to drowning too.
		return source.is(DamageTypeTags.IS_FALL)
				|| source.is(DamageTypes.IN_WALL)
				|| source.is(DamageTypes.CRAMMING)
				|| isAquatic() && source.is(DamageTypes.DROWN)
				|| super.isInvulnerableTo(level, source);
	}

	/** Aquatic plants breathe underwater. */
	@Override
	public boolean canBreatheUnderwater()
	{
		return isAquatic() || super.canBreatheUnderwater();
	}

	/** Plants cannot be leashed. */
	@Override
	public boolean canBeLeashed()
	{
		return false;
	}

	/** A rooted thing does not despawn for being far away. */
	@Override
	public boolean removeWhenFarAway(double distSqr)
	{
		return false;
	}

	@Override
	public boolean requiresCustomPersistence()
	{
		return true;
	}

	/** Plants make no step sounds. */
	@Override
	protected void playStepSound(BlockPos pos, BlockState block)
	{
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource damageSource)
	{
		return SoundEvents.BIG_DRIPLEAF_HIT;
	}

	@Override
	protected SoundEvent getDeathSound()
	{
		return SoundEvents.BIG_DRIPLEAF_BREAK;
	}

	@Override
	public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
			EntitySpawnReason reason, @Nullable SpawnGroupData groupData)
	{
		setPersistenceRequired();
		// A stored or explicitly set anchor is kept; only a fresh spawn resolves one from its
		// spawn position.
		if (anchor == null) {
			anchor = defaultAnchor();
		}
		return super.finalizeSpawn(level, difficulty, reason, groupData);
	}

	/* ------------------------------------------------------------------ */
	/* Prey                                                                */
	/* ------------------------------------------------------------------ */

	/** Players may not be hurt on peaceful; everything else may. */
	public static boolean mayHurt(Entity entity, Difficulty difficulty)
	{
		return !(entity instanceof Player)
			|| difficulty != Difficulty.PEACEFUL;
	}

	/**
	 * The rules for every grab and strike, whatever the species wants: never
	 * itself, nothing dead, removed or spectating, no other plants, no creative
	 * or spectator players (nor any player when plant attacks are disabled), and
	 * nothing {@link #mayHurt} refuses.
	 */
	private boolean allowedVictim(LivingEntity entity)
	{
		if (entity == this || !entity.isAlive() || entity.isRemoved() || entity.isSpectator()) {
			return false;
		}

		if (entity instanceof RootedPlant) {
			return false;
		}

		if (entity instanceof Player player
			&& (player.isCreative() || player.isSpectator() || !WildsConfig.plantsAttackPlayers())) {
			return false;
		}

		return mayHurt(entity, level().getDifficulty());
	}

	/** {@link #allowedVictim}, not invulnerable, and wanted by {@link #wantsPrey}. */
	public final boolean isValidPrey(@Nullable Entity entity)
	{
		return entity instanceof LivingEntity living
			&& allowedVictim(living)
			&& !living.isInvulnerable()
			&& wantsPrey(living);
	}

	/** Valid prey inside {@code box}, nearest first. */
	public List<LivingEntity> findPrey(AABB box)
	{
		List<LivingEntity> found = level().getEntitiesOfClass(LivingEntity.class, box, this::isValidPrey);
		found.sort(Comparator.comparingDouble(this::distanceToSqr));
		return found;
	}

	/** Valid prey within {@code radius}, nearest first. */
	public List<LivingEntity> findPrey(double radius)
	{
		List<LivingEntity> found = findPrey(getBoundingBox().inflate(radius));
		// The box is inflated per axis, so corners reach farther than the radius; this trims
		// results to a true sphere by centre distance.
		found.removeIf(entity -> entity.distanceToSqr(this) > radius * radius);
		return found;
	}

	/** The nearest of {@link #findPrey}, or null. */
	public @Nullable LivingEntity nearestPrey(double radius)
	{
		List<LivingEntity> found = findPrey(radius);
		return found.isEmpty() ? null : found.getFirst();
	}

	/** A {@link #PLANT_DAMAGE} source with the plant as both direct and causing entity. */
	public DamageSource plantDamage()
	{
		Holder<DamageType> type = level().registryAccess()
			.lookupOrThrow(Registries.DAMAGE_TYPE)
			.getOrThrow(PLANT_DAMAGE);
		return new DamageSource(type, this, this);
	}

	/** The plant's attack damage attribute, or 1 without one. */
	public float rungDamage()
	{
		AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
		return attack == null ? 1F : (float) attack.getValue();
	}

	/** Hurts {@code victim} with {@link #plantDamage()} if it is an allowed victim. */
	public boolean hurtPrey(LivingEntity victim, float amount)
	{
		if (level() instanceof ServerLevel level && allowedVictim(victim)) {
			boolean hurt = victim.hurtServer(level, plantDamage(), amount);
			if (hurt) {
				setLastHurtMob(victim);
			}
			return hurt;
		}
		return false;
	}

	/**
	 * Pulls the victim toward {@code toward}, moving it at most {@code strength}
	 * per call. Motion, not a teleport.
	 */
	public void pull(LivingEntity victim, Vec3 toward, double strength)
	{
		if (!allowedVictim(victim)) {
			return;
		}
		Vec3 delta = toward.subtract(victim.position());
		double distance = delta.length();
		// A victim within 0.001 blocks is left alone, which also avoids dividing by a near-zero
		// length.
		if (distance < 1.0E-3) {
			return;
		}
		// The step is capped at the remaining distance, so a strength of 1.0 with the target 0.3
		// away adds only 0.3 and does not overshoot. The velocity is added on top of existing
		// motion.
		victim.setDeltaMovement(victim.getDeltaMovement().add(delta.scale(Math.min(strength, distance) / distance)));
		victim.hurtMarked = true;
	}

	/* ------------------------------------------------------------------ */
	/* Holds                                                               */
	/* ------------------------------------------------------------------ */

	/** One held victim, its hold point and how long it may last. */
	public static final class Hold
	{
		private final LivingEntity victim;
		private final int maxTicks;
		private final boolean suspended;
		private Vec3 point;
		private int ticks;

		Hold(LivingEntity victim, Vec3 point, int maxTicks, boolean suspended)
		{
			this.victim = victim;
			this.point = point;
			this.maxTicks = maxTicks;
			this.suspended = suspended;
		}

		public LivingEntity victim()
		{
			return victim;
		}

		public Vec3 point()
		{
			return point;
		}

		/** Where the victim is held. */
		public void setPoint(Vec3 point)
		{
			this.point = point;
		}

		public int ticks()
		{
			return ticks;
		}

		public int maxTicks()
		{
			return maxTicks;
		}

		public int ticksLeft()
		{
			return Math.max(0, maxTicks - ticks);
		}

		/** Gravity is locked too. */
		public boolean suspended()
		{
			return suspended;
		}
	}

	/** The grabs taken, oldest first. */
	private final List<Hold> holds = new ArrayList<>();

	/** When each released victim was let go, in game time. */
	private final Map<UUID, Long> releasedAt = new HashMap<>();

	/** Damage soaked while holding, toward {@link #breakFreeDamage()}. */
	private float damageWhileHolding;

	/**
	 * Seizes {@code victim} at {@code point} with the default duration cap.
	 *
	 * <p>Returns null when the grab is refused - not on the server, not valid
	 * prey, already held, no free slot, or released too recently. Grabbing a
	 * victim this plant already holds just moves its hold point.</p>
	 */
	public @Nullable Hold hold(LivingEntity victim, Vec3 point)
	{
		return hold(victim, point, maxHoldTicks(), false);
	}

	/** How long, in ticks, release times are remembered. */
	private static final long HELD_BOND_MAX = 1200L;

	/** With explicit duration cap and suspension. */
	public @Nullable Hold hold(LivingEntity victim, Vec3 point, int maxTicks, boolean suspendGravity)
	{
		if (!(level() instanceof ServerLevel level)) {
			return null;
		}
		Hold existing = getHold(victim);
		if (existing != null) {
			// Already held here: just refresh where the victim is held.
			existing.setPoint(point);
			return existing;
		}

		Long released = releasedAt.get(victim.getUUID());
		// isHeld reads the movement lock, so a victim held by any other plant is refused here, not
		// just one held by this plant. Holds by this plant were already handled above as a point
		// refresh.
		if (!isValidPrey(victim) || isHeld(victim) || holds.size() >= maxHolds()
				|| released != null && level.getGameTime() - released < releaseGraceTicks()) {
			return null;
		}
		// The requested duration is clamped to 1..600, so 0 or a negative value still gives a
		// one-tick hold, and 10000 gives 600.
		Hold hold = new Hold(victim, point, Math.clamp(maxTicks, 1, HARD_MAX_HOLD_TICKS), suspendGravity);
		holds.add(hold);
		// A grab and a mount are mutually exclusive.
		victim.stopRiding();

		pin(hold);
		onHoldStart(hold);
		return hold;
	}

	/** The grabs being worked, oldest first. */
	public java.util.List<Hold> getHolds()
	{
		return java.util.List.copyOf(holds);
	}

	/** Whether {@code thing} is held by this plant. */
	public boolean isHolding(Entity thing)
	{
		return getHold(thing) != null;
	}

	/** {@code thing}'s grab, if {@code this} is holding it. */
	public @Nullable Hold getHold(Entity thing)
	{
		for (Hold hold : holds) {
			if (hold.victim() == thing) {
				return hold;
			}
		}
		return null;
	}

	/**
	 * Lets {@code hold} go: the modifiers drop, the release time is remembered
	 * for the grace period, and {@link #onRelease} tidies the behaviour.
	 */
	public void release(Hold hold, ReleaseReason reason)
	{
		if (!holds.remove(hold)) {
			return;
		}
		clearHoldModifiers(hold.victim());
		// The grace period is keyed by UUID, so it survives the victim's entity id changing, e.g.
		// after a dimension change or reload.
		releasedAt.put(hold.victim().getUUID(), level().getGameTime());
		// The tally resets only when the last hold ends, so damage taken across overlapping holds
		// adds up.
		if (holds.isEmpty()) {
			// Nothing held any more: the break-free tally starts over.
			damageWhileHolding = 0;
		}
		onRelease(hold, reason);
	}

	/** Releases {@code thing} if this plant holds it; returns whether it did. */
	public boolean release(Entity thing, ReleaseReason reason)
	{
		Hold hold = getHold(thing);
		if (hold != null) {
			release(hold, reason);
		}
		return hold != null;
	}

	public void releaseAll(ReleaseReason reason)
	{
		for (Hold hold : java.util.List.copyOf(holds)) {
			release(hold, reason);
		}
	}

	/** Lets go of every grab that has a reason to end, and keeps the rest pinned. */
	private void tickHolds(ServerLevel level)
	{
		if (holds.isEmpty()) {
			return;
		}
		// Forget release times older than the remembered window.
		long now = level.getGameTime();
		// Entries older than 1200 ticks (a minute) are dropped so the map does not grow with every
		// victim ever released. This purge runs only while something is held, so stale entries can
		// persist through idle periods.
		releasedAt.values().removeIf(time -> now - time > HELD_BOND_MAX);

		boolean burning = isOnFire() && releasesWhenBurning();
		for (Hold hold : java.util.List.copyOf(holds)) {
			LivingEntity victim = hold.victim();
			ReleaseReason lost = null;

			if (victim.isRemoved() || victim.level() != level) {
				lost = ReleaseReason.VICTIM_GONE;
			} else if (!victim.isAlive()) {
				lost = ReleaseReason.VICTIM_DIED;
			} else if (burning) {
				lost = ReleaseReason.BURNED;
			} else if (++hold.ticks > hold.maxTicks()) {
				lost = ReleaseReason.TIMEOUT;
			} else if (!allowedVictim(victim)) {
				lost = ReleaseReason.NOT_ALLOWED;
			} else if (victim.position().distanceToSqr(hold.point()) > ESCAPE_DISTANCE * ESCAPE_DISTANCE) {
				lost = ReleaseReason.ESCAPED;
			}

			if (lost != null) {
				release(hold, lost);
				continue;
			}
			pin(hold);
			onHoldTick(level, hold);
		}
	}

	/** Applies the locks and keeps the victim at its hold point. */
	private void pin(Hold hold)
	{
		LivingEntity victim = hold.victim();
		applyHoldModifiers(victim, hold.suspended());
		// Re-checked every tick, since the victim may mount something after the grab began.
		if (victim.isPassenger()) {
			victim.stopRiding();
		}

		Vec3 point = hold.point();
		Vec3 offset = point.subtract(victim.position());
		double distance = offset.length();
		// The victim is teleported from beyond 0.75 blocks. Closer in, it gets half the remaining
		// offset as velocity, e.g. 0.4 away gives a 0.2 step, so it eases in without jitter.
		if (distance > SNAP_DISTANCE) {
			victim.teleportTo(point.x, point.y, point.z);
			victim.setDeltaMovement(Vec3.ZERO);
		} else {
			// Close enough: nudge it the rest of the way instead of teleporting.
			victim.setDeltaMovement(offset.scale(0.5));
		}
		if (hold.suspended()) {
			// Suspended victims never accumulate fall distance, so release does not deal a
			// long-fall hit.
			victim.resetFallDistance();
		}

		if (victim instanceof Mob mob) {
			mob.getNavigation().stop();
		}
		// hurtMarked pushes the new velocity to the client. Players move client-side, so without
		// it they would slide away from the hold point; near-still unsuspended holds skip the
		// packet.
		if (victim instanceof ServerPlayer && (distance > 0.02 || hold.suspended())) {
			victim.hurtMarked = true;
		}
	}

	/** Enough damage taken while holding breaks every grab. */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount)
	{
		float before = getHealth();
		boolean hurt = super.hurtServer(level, source, amount);
		if (hurt && !holds.isEmpty()) {
			// Only the health this strike actually cost counts.
			damageWhileHolding += Math.max(0F, before - getHealth());
			if (damageWhileHolding >= breakFreeDamage()) {
				releaseAll(ReleaseReason.BROKEN_FREE);
			}
		}
		return hurt;
	}

	/**
	 * A plant that dies, or is removed for any reason at all, lets go.
	 * Otherwise a victim would stay locked in place.
	 */
	@Override
	public void die(DamageSource source)
	{
		// Release happens before super.die so the victims are unlocked while the plant is still in
		// the world.
		releaseAll(ReleaseReason.PLANT_GONE);
		super.die(source);
	}

	@Override
	public void onRemoval(Entity.RemovalReason reason)
	{
		// This also runs on unloading and dimension changes, not only death, so holds never
		// outlive the plant's presence in the level.
		releaseAll(ReleaseReason.PLANT_GONE);
		super.onRemoval(reason);
	}

	/** Whether a plant's movement lock is on this entity. */
	public static boolean isHeld(LivingEntity entity)
	{
		AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
		return speed != null && speed.hasModifier(HOLD_MOVEMENT);
	}

	private static void applyHoldModifiers(LivingEntity victim, boolean suspend)
	{
		lock(victim, Attributes.MOVEMENT_SPEED, HOLD_MOVEMENT);
		lock(victim, Attributes.JUMP_STRENGTH, HOLD_JUMP);

		lock(victim, Attributes.FLYING_SPEED, HOLD_FLIGHT);
		if (suspend) {
			lock(victim, Attributes.GRAVITY, HOLD_GRAVITY);
		}

	}

	/** ADD_MULTIPLIED_TOTAL of -1 takes the whole total: the attribute drops to zero. */
	private static void lock(LivingEntity victim, Holder<Attribute> attribute, Identifier id)
	{
		AttributeInstance instance = victim.getAttribute(attribute);
		if (instance != null && !instance.hasModifier(id)) {
			// The multiplier -1 applies after other modifiers, so speed 0.1 with any bonuses ends
			// at 0. A lock already present is left as is, so repeated pinning each tick adds
			// nothing.
			instance.addTransientModifier(new AttributeModifier(id, -1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		}
	}

	/** Removes every hold modifier from the victim. */
	public static void clearHoldModifiers(LivingEntity victim)
	{
		// Every id is removed from every listed attribute, so this clears locks whether or not the
		// hold was suspended. Removing an absent modifier is harmless.
		for (Holder<Attribute> attribute : java.util.List.of(Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH, Attributes.FLYING_SPEED, Attributes.GRAVITY)) {
			AttributeInstance instance = victim.getAttribute(attribute);
			if (instance != null) {
				instance.removeModifier(HOLD_MOVEMENT);
				instance.removeModifier(HOLD_JUMP);
				instance.removeModifier(HOLD_FLIGHT);
				instance.removeModifier(HOLD_GRAVITY);
			}
		}
	}

	/**
	 * Once a second, clears the hold modifiers from a held entity that no plant
	 * within 16 blocks is holding - for plants that went away without releasing.
	 */
	public static void sweepOrphanedHolds(EntityTickEvent.Post event)
	{
		// The remainder 11 against the 20-tick interval offsets this sweep from the plants' own
		// tick-1 and id-staggered checks. Each entity is looked at once a second, on its own
		// tickCount.
		if (!(event.getEntity() instanceof LivingEntity victim) || victim.tickCount % CHECK_INTERVAL != 11) {
			return;
		}
		// Proceeds only on the server, only for an entity carrying the movement lock, and only
		// when no plant within 16 blocks reports holding it. A plant holding from farther than 16
		// blocks away would have its victim's locks cleared here, and its own pin re-applies them
		// the next tick.
		if (!(victim.level() instanceof ServerLevel level) || !(isHeld(victim) && level.getEntitiesOfClass(RootedPlant.class, victim.getBoundingBox().inflate(16), p -> p.isHolding(victim)).isEmpty())) {
			return;
		}
		clearHoldModifiers(victim);
	}

	/** Why a grab ended. */
	public enum ReleaseReason
	{
		/** The behaviour let go on its own terms. */
		MANUAL,
		/** The grab ran out its clock. */
		TIMEOUT,
		/** The plant took too much damage while holding. */
		BROKEN_FREE,
		/** The plant caught fire. */
		BURNED,
		/** The victim died. */
		VICTIM_DIED,
		/** The victim was removed or changed dimension. */
		VICTIM_GONE,
		/** The victim got too far from its hold point. */
		ESCAPED,
		/** The victim is no longer allowed prey. */
		NOT_ALLOWED,
		/** The plant itself died or was removed. */
		PLANT_GONE
	}

	/* ------------------------------------------------------------------ */
	/* Persistence                                                         */
	/* ------------------------------------------------------------------ */

	@Override
	protected void addAdditionalSaveData(ValueOutput output)
	{
		super.addAdditionalSaveData(output);
		output.store("Anchor", BlockPos.CODEC, getAnchor());
		output.putString("PlantState", getPlantState().name());
		output.putInt("StateTicks", stateTicks);
		output.putInt("SubState", getSubState());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input)
	{
		super.readAdditionalSaveData(input);
		// A missing Anchor leaves the field null, so getAnchor resolves it from the loaded
		// position on first use.
		input.read("Anchor", BlockPos.CODEC).ifPresent(pos -> anchor = pos.immutable());
		State state = State.DORMANT;
		try {
			state = State.valueOf(input.getStringOr("PlantState", State.DORMANT.name()));
		} catch (IllegalArgumentException ignored) {
			// Unknown state name: stay dormant.
		}
		// Holds are not saved, so a plant saved mid-strike or mid-hold recovers instead.
		entityData.set(DATA_STATE, (byte) (state == State.HOLDING || state == State.STRIKE ? State.RECOVERING : state).ordinal());
		stateTicks = input.getIntOr("StateTicks", 0);
		setSubState(input.getIntOr("SubState", 0));
	}
}
