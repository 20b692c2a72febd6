package com.weltatix.primitivecraft.entity.cave;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.CaveFaunaConfig;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.GiantSalamanderGait;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * An aquatic ambusher that lurks in water and bites whatever comes
 * within reach of its mouth.
 *
 * <p>The state machine is one synced byte: {@link #LURKING} sits still,
 * {@link #ROAMING} wanders briefly before settling again, {@link #TELLING}
 * faces the chosen quarry with a bubbling telegraph before the strike, and
 * {@link #HOLDING} pins whoever the strike took ({@link CaveFaunaGrip}) and
 * keeps biting until the hold ends. Small prey is bitten but never held.
 */
public class GiantSalamander extends Animal {

	public static final String ID = "giant_salamander";
	public static final MobCategory CATEGORY = MobCategory.AXOLOTLS;

	/** Entity types the salamander hunts even outside water. */
	public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE,
			PrimitiveCraft.id("giant_salamander_prey"));

	/** Blocks the salamander may spawn on top of. */
	public static final TagKey<Block> SPAWNABLE_ON = TagKey.create(Registries.BLOCK,
			PrimitiveCraft.id("giant_salamanders_spawnable_on"));

	/** Render scale of the model. */
	public static final float MESH_SCALE = 1.0F;

	/** Horizontal bite reach from the mouth, in blocks. */
	public static final double STRIKE_RANGE = 2.5;
	/** Length of the telegraph before a strike. */
	public static final int TELL_TICKS = 20;
	/** How long a hold lasts. */
	public static final int HOLD_TICKS = 60;
	/** Ticks between bites while holding. */
	public static final int BITE_INTERVAL = 20;
	/** Ticks between strikes. */
	public static final int COOLDOWN = 60;
	/** Damage a held victim must deal to break free. */
	public static final float ESCAPE_DAMAGE = 4.0F;
	/** Widest victim a hold may take. */
	public static final float MAX_HOLD_WIDTH = 1.5F;

	/** Maximum air supply. */
	public static final int AIR = 6000;

	public static final byte LURKING = 0;
	public static final byte ROAMING = 1;
	public static final byte TELLING = 2;
	public static final byte HOLDING = 3;

	/** Entity event for a bite, drives the client-side snap. */
	public static final byte EVENT_STRIKE = 73;
	/** Length of the snap animation, in ticks. */
	private static final int STRIKE_ANIM = 8;

	private static final EntityDataAccessor<Byte> DATA_STATE =
			SynchedEntityData.defineId(GiantSalamander.class, EntityDataSerializers.BYTE);

	/**
	 * A shared instance built with the same kind, so its modifier ids equal every salamander's own
	 * grip; it is used only to test for those ids.
	 */
	private static final CaveFaunaGrip GRIP = new CaveFaunaGrip("giant_salamander", ESCAPE_DAMAGE);

	private final InsectGait.Tracker gait = new InsectGait.Tracker(GiantSalamanderGait.SPEC);
	/**
	 * Per-salamander grip that actually holds victims; its ids match GRIP's, which is what lets
	 * isHeldByOne see its pins.
	 */
	private final CaveFaunaGrip grip = new CaveFaunaGrip("giant_salamander", ESCAPE_DAMAGE);

	/** Target of the current tell. */
	private @Nullable LivingEntity quarry;
	/** Ticks in the current state. */
	private int stateTicks;
	/** Ticks until the next strike. */
	private int cooldown;
	/**
	 * Ticks left in the snap animation; counted down on both sides.
	 */
	private int strikeAnim;

	/** 1 while lurking or telling, eased client-side. */
	private float lurkAnim, lurkAnimO;
	/** 1 while telling. */
	private float tellAnim, tellAnimO;
	/** 1 while holding. */
	private float holdAnim, holdAnimO;
	/** 1 while swimming. */
	private float swimAnim, swimAnimO;

	public GiantSalamander(final EntityType<? extends GiantSalamander> type, final Level level) {
		super(type, level);
		this.setPathfindingMalus(PathType.WATER, 0.0F);
		// Smooth swimming control; water malus 0 lets paths run through water freely.
		this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.1F, 0.5F, false);
	}

	public static EntityType.Builder<GiantSalamander> configure(final EntityType.Builder<GiantSalamander> builder) {
		// eyeHeight near the body height keeps the eyes inside a low hitbox.
		return builder.sized(0.75F, 0.42F).eyeHeight(0.2751F).clientTrackingRange(10);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Same attributes as the vanilla axolotl.
		return Axolotl.createAttributes();
	}

	public static boolean checkSpawnRules(
			final EntityType<GiantSalamander> type,
			final ServerLevelAccessor level,
			final EntitySpawnReason spawnReason,
			final BlockPos pos,
			final RandomSource random) {
		return CaveFaunaConfig.allowsSpawn(CaveFaunaConfig.GIANT_SALAMANDER_SPAWNS, spawnReason)
				&& level.getBlockState(pos.below()).is(SPAWNABLE_ON);
	}

	@Override
	public boolean checkSpawnObstruction(final LevelReader level) {
		return level.isUnobstructed(this);
	}

	@Override
	protected void defineSynchedData(final SynchedEntityData.Builder entityData) {
		super.defineSynchedData(entityData);
		entityData.define(DATA_STATE, LURKING);
	}

	public byte getState() {
		return this.entityData.get(DATA_STATE);
	}

	private void setState(final byte state) {
		if (state != getState()) {
			this.entityData.set(DATA_STATE, state);
			this.stateTicks = 0;
		}
	}

	@Override
	protected PathNavigation createNavigation(final Level level) {
		// Paths through both water and land.
		return new AmphibiousPathNavigation(this, level);
	}

	@Override
	public boolean isFood(final ItemStack stack) {
		return false;
	}

	@Override
	public @Nullable AgeableMob getBreedOffspring(final ServerLevel level, final AgeableMob partner) {
		return null;
	}

	@Override
	public boolean canBreatheUnderwater() {
		return true;
	}

	@Override
	public boolean isPushedByFluid() {
		return false;
	}

	@Override
	public int getMaxAirSupply() {
		return AIR;
	}

	@Override
	public void baseTick() {
		// Out of water and rain, air drains one per tick; at -20 it resets
		// to 0 and the salamander takes dry-out damage. In water or rain
		// the air refills completely.
		final int air = getAirSupply();
		super.baseTick();
		// Skipped for no-AI entities, so such a salamander never dries out.
		if (!isNoAi()
				&& level() instanceof final ServerLevel serverLevel) {
			if (isAlive() && !isInWaterOrRain()) {
				setAirSupply(air - 1);
				// Air at -20 means 20 dry ticks below zero; after 6000 ticks out of water damage
				// comes every 20 ticks at 2 health each.
				if (getAirSupply() <= -20) {
					setAirSupply(0);
					hurtServer(serverLevel, damageSources().dryOut(), 2.0F);
				}
			} else {
				setAirSupply(getMaxAirSupply());
			}
		}
	}

	@Override
	protected void travelInWater(
			final Vec3 input,
			final double baseGravity,
			final boolean isFalling,
			final double oldY) {
		// Swim with 0.9 drag and a slow downward drift, except while the
		// navigation target lies above.
		this.moveRelative(this.getSpeed(), input);
		this.move(MoverType.SELF, this.getDeltaMovement());
		final Vec3 dm = this.getDeltaMovement().scale(0.9);
		// Sinking at 0.01 per tick is skipped only while the navigation target is more than half a
		// block above.
		final boolean rising = this.getNavigation().getTargetPos() != null
				&& this.getNavigation().getTargetPos().getY() > this.getY() + 0.5;
		this.setDeltaMovement(rising ? dm : dm.add(0.0, -0.01, 0.0));
	}

	@Override
	public boolean removeWhenFarAway(final double distSqr) {
		return !hasCustomName();
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return this.isInWater() ? SoundEvents.AXOLOTL_IDLE_WATER : SoundEvents.AXOLOTL_IDLE_AIR;
	}

	@Override
	protected SoundEvent getHurtSound(final DamageSource source) {
		return SoundEvents.AXOLOTL_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.AXOLOTL_DEATH;
	}

	@Override
	public float getVoicePitch() {
		// Pitched well below the axolotl sounds it borrows.
		return super.getVoicePitch() * 0.55F;
	}

	@Override
	public int getAmbientSoundInterval() {
		return 240;
	}

	/** Point just ahead of the body where bites land and victims are held. */
	public Vec3 mouth() {
		final Vec3 f = Vec3.directionFromRotation(0, this.yBodyRot);
		return this.position().add(f.scale(0.7)).add(0.0, 0.2, 0.0);
	}

	/** Whether {@code e} is a valid target within reach of the mouth. */
	public boolean wouldStrikeAt(final LivingEntity e) {
		if (e == this || !e.isAlive() || e.isSpectator()
				|| e instanceof GiantSalamander
				|| e.getBbWidth() > 2.0F) {
			return false;
		}
		// On peaceful players are never struck; creative players never, spectators already
		// excluded above.
		if (e instanceof final Player player && (player.isCreative() || this.level().getDifficulty() == Difficulty.PEACEFUL)) {
			return false;
		}
		// Anything other than tagged prey is only struck while in water.
		if (!e.typeHolder().is(PREY) && !e.isInWater()) {
			return false;
		}
		final Vec3 m = this.mouth();
		final double dx = e.getX() - m.x;
		final double dz = e.getZ() - m.z;
		final double dy = e.getY() - this.getY();
		// Range is horizontal from the mouth; height is measured from the body, allowing 1.2 below
		// to 1.6 above.
		return dx * dx + dz * dz <= STRIKE_RANGE * STRIKE_RANGE
				&& dy > -1.2 && dy < 1.6;
	}

	/** Prey narrow enough to be bitten without being held. */
	public static boolean isSmallPrey(final LivingEntity e) {
		return e.typeHolder().is(PREY) && e.getBbWidth() <= 0.6F;
	}

	public @Nullable LivingEntity held() {
		return this.grip.held();
	}

	public int getCooldown() {
		return cooldown;
	}

	// --- strike + hold ------------------------------------------------------

	public void startTell(final LivingEntity e) {
		this.quarry = e;
		setState(TELLING);
		this.getNavigation().stop();
	}

	/**
	 * The bite: pulls the target toward the mouth, attacks it, and starts a
	 * hold if the target survives, is not small prey and can be held.
	 *
	 * @return whether the attack hit
	 */
	public boolean strike(final ServerLevel level, final LivingEntity e) {
		this.strikeAnim = STRIKE_ANIM;
		level.broadcastEntityEvent(this, EVENT_STRIKE);
		this.playSound(SoundEvents.PLAYER_SPLASH_HIGH_SPEED, 0.6F, 1.4F);
		final Vec3 m = this.mouth();
		final Vec3 pull = m.subtract(e.position());
		// Skips normalising a near-zero vector when the target already sits at the mouth.
		if (pull.lengthSqr() > 1.0E-4) {
			e.setDeltaMovement(e.getDeltaMovement().add(pull.normalize().scale(0.6)));
			e.hurtMarked = true;
		}
		level.sendParticles(ParticleTypes.BUBBLE, m.x, m.y + 0.2, m.z, 12, 0.3, 0.2, 0.3, 0.1);
		final boolean hit = this.doHurtTarget(level, e);
		// Cooldown restarts whether or not the bite hit.
		this.cooldown = COOLDOWN;
		if (hit
				&& e.isAlive()
				&& !isSmallPrey(e)
				&& CaveFaunaGrip.holdable(e, this)) {
			this.grip.start(e, HOLD_TICKS, m);
			setState(HOLDING);
		} else {
			setState(LURKING);
		}
		return hit;
	}

	/** Let the victim go, whatever the cause. */
	public void release() {
		this.grip.release();
		if (this.getState() == HOLDING || this.getState() == TELLING) {
			setState(LURKING);
		}
		// Never shortens a longer pending cooldown, only raises it to at least COOLDOWN.
		this.cooldown = Math.max(this.cooldown, COOLDOWN);
	}

	public boolean isHolding(final LivingEntity victim) {
		// Both checks are needed: holding alone misses stripped pins, pinning alone matches
		// another salamander's hold.
		return this.grip.held() == victim && this.grip.isPinned(victim);
	}

	private void face(final Entity e) {
		final double dx = e.getX() - this.getX();
		final double dz = e.getZ() - this.getZ();
		final float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
		// Turning is limited to 30 degrees per tick, so a quarry behind takes six ticks to face.
		final float turned = Mth.approachDegrees(this.getYRot(), yaw, 30.0F);
		this.setYRot(turned);
		this.yBodyRot = turned;
		this.yHeadRot = turned;
	}

	@Override
	protected void customServerAiStep(final ServerLevel level) {
		super.customServerAiStep(level);
		this.stateTicks++;
		if (this.cooldown > 0) {
			this.cooldown--;
		}
		switch (getState()) {
			case LURKING, ROAMING -> {
				// Every fifth tick in water, look for the nearest valid
				// target around the mouth and start a tell on it.
				if (this.cooldown == 0
						&& this.isInWater()
						&& this.stateTicks % 5 == 0) {
					// The box only pre-filters; wouldStrikeAt applies the exact range and height
					// window.
					final AABB box = new AABB(this.mouth(), this.mouth()).inflate(STRIKE_RANGE, 1.6, STRIKE_RANGE);
					final LivingEntity target = level.getEntitiesOfClass(
							LivingEntity.class, box, this::wouldStrikeAt).stream()
							.min(Comparator.comparingDouble(e -> e.distanceToSqr(this.mouth())))
							.orElse(null);
					if (target != null) {
						startTell(target);
						// Returning skips the roam logic for the tick the tell begins.
						return;
					}
				}
				if (getState() == LURKING) {
					// Sit still; after a while, occasionally start roaming.
					this.getNavigation().stop();
					// After 20 seconds still, roughly one chance in 200 per tick to roam, about
					// ten seconds on average.
					if (this.stateTicks > 400 && this.random.nextInt(200) == 0) {
						setState(ROAMING);
					}
				} else if (this.getNavigation().isDone()) {
					// Roaming: short hops to nearby water, then back to lurking.
					if (this.stateTicks <= 160 && this.random.nextInt(3) != 0) {
						// Offsets range from -4 to 4 blocks on each horizontal axis at the same
						// height.
						final Vec3 to = this.position().add(this.random.nextInt(9) - 4, 0.0, this.random.nextInt(9) - 4);
						if (level.getFluidState(BlockPos.containing(to)).isSource()
								|| level.isWaterAt(BlockPos.containing(to))) {
							this.getNavigation().moveTo(to.x, to.y, to.z, 0.5);
						}
					} else {
						setState(LURKING);
					}
				}
				// Out of water with nowhere to go: head for the nearest water.
				if (!this.isInWater() && this.getNavigation().isDone()) {
					seekWater(level);
				}
			}
			case TELLING -> {
				final LivingEntity q = this.quarry;
				// 12.25 is 3.5 squared: the tell aborts if the quarry strays more than 3.5 blocks
				// from the mouth.
				if (q == null || !q.isAlive() || q.distanceToSqr(this.mouth()) > 12.25) {
					this.quarry = null;
					this.cooldown = BITE_INTERVAL;
					setState(LURKING);
					return;
				}
				face(q);
				if (this.stateTicks % 4 == 0) {
					final Vec3 m = this.mouth();
					level.sendParticles(ParticleTypes.BUBBLE, m.x, m.y + 0.1, m.z, 3, 0.15, 0.05, 0.15, 0.02);
					this.playSound(SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, 0.6F, 0.7F + 0.1F * this.random.nextFloat());
				}
				if (this.stateTicks >= TELL_TICKS) {
					this.quarry = null;
					// Striking needs 3 blocks (9 squared), tighter than the 3.5 that keeps the
					// tell alive.
					if (q.distanceToSqr(this.mouth()) <= 9.0) {
						strike(level, q);
					} else {
						// The quarry moved out of reach during the tell.
						this.cooldown = BITE_INTERVAL;
						setState(LURKING);
					}
				}
			}
			case HOLDING -> {
				final LivingEntity v = this.grip.held();
				// The hold breaks as soon as the salamander leaves water.
				if (v == null || !this.isInWater()) {
					release();
					return;
				}
				face(v);
				this.getNavigation().stop();
				if (!this.grip.tick(this, this.mouth())) {
					release();
					return;
				}
				// Ticks start at 1 after the opening bite, so follow-up bites land at 20 and 40;
				// at 60 the cap releases first.
				if (this.grip.ticks() % BITE_INTERVAL == 0) {
					this.strikeAnim = STRIKE_ANIM;
					level.broadcastEntityEvent(this, EVENT_STRIKE);
					this.doHurtTarget(level, v);
				}
			}
			default -> setState(LURKING);
		}
	}

	/**
	 * Walk toward the nearest water block within 8 blocks horizontally,
	 * 3 below and 2 above.
	 */
	private void seekWater(final ServerLevel level) {
		final BlockPos at = this.blockPosition();
		BlockPos best = null;
		double bestDist = Double.MAX_VALUE;
		// betweenClosed reuses one mutable position, hence the immutable copy for the best.
		for (final BlockPos p : BlockPos.betweenClosed(at.offset(-8, -3, -8), at.offset(8, 2, 8))) {
			if (level.isWaterAt(p)) {
				final double d = p.distSqr(at);
				if (d < bestDist) {
					bestDist = d;
					best = p.immutable();
				}
			}
		}
		if (best != null) {
			this.getNavigation().moveTo(best.getX() + 0.5, best.getY(), best.getZ() + 0.5, 1.0);
		}
	}

	/** Health lost may free the held victim; a hurt lurker starts roaming. */
	@Override
	public boolean hurtServer(final ServerLevel level, final DamageSource source, final float damage) {
		final float before = this.getHealth();
		final boolean hurt = super.hurtServer(level, source, damage);
		// Escape damage uses health actually lost, not the raw amount, so armour or absorption
		// reduce it.
		if (hurt && this.grip.onOwnerHurt(source, before - this.getHealth(), this)) {
			release();
		}
		// Checked after any release, so a salamander freed from a hold by damage also starts
		// roaming.
		if (hurt && getState() == LURKING) {
			setState(ROAMING);
		}
		return hurt;
	}

	@Override
	public void die(final DamageSource source) {
		// Pins are attribute modifiers on the victim, so they must be removed before the
		// salamander goes away.
		this.grip.release();
		super.die(source);
	}

	@Override
	public void remove(final RemovalReason reason) {
		this.grip.release();
		super.remove(reason);
	}

	@Override
	public void handleEntityEvent(final byte id) {
		if (id == EVENT_STRIKE) {
			this.strikeAnim = STRIKE_ANIM;
		} else {
			super.handleEntityEvent(id);
		}
	}

	// --- client tick --------------------------------------------------------

	@Override
	public void tick() {
		super.tick();
		if (this.strikeAnim > 0) {
			this.strikeAnim--;
		}
		if (this.level().isClientSide()) {
			final byte s = getState();
			this.lurkAnimO = this.lurkAnim;
			this.lurkAnim += Mth.clamp(
					((s == LURKING || s == TELLING ? 1.0F : 0.0F)) - this.lurkAnim, -0.1F, 0.1F);
			this.tellAnimO = this.tellAnim;
			this.tellAnim += Mth.clamp((s == TELLING ? 1.0F : 0.0F) - this.tellAnim, -0.2F, 0.25F);
			this.holdAnimO = this.holdAnim;
			this.holdAnim += Mth.clamp((s == HOLDING ? 1.0F : 0.0F) - this.holdAnim, -0.2F, 0.3F);
			this.swimAnimO = this.swimAnim;
			// Below 0.02 blocks per tick of movement in water the salamander counts as still.
			final boolean swimming = this.isInWater() && !this.onGround() && this.getDeltaMovement().lengthSqr() > 4.0E-4;
			this.swimAnim += Mth.clamp((swimming ? 1.0F : 0.0F) - this.swimAnim, -0.1F, 0.1F);
			// The legs only step while crawling; swimming feeds the gait no distance.
			final double dx = this.getX() - this.xo;
			final double dz = this.getZ() - this.zo;
			this.gait.tick(swimming ? 0.0F : (float) Math.sqrt(dx * dx + dz * dz), MESH_SCALE);
		}
	}

	public void showState(final String state) {
		setState(switch (state) {
			case "roam" -> ROAMING;
			case "tell" -> TELLING;
			case "hold" -> HOLDING;
			default -> LURKING;
		});
	}

	// --- animation-facing accessors -----------------------------------------

	public InsectGait.Tracker gait() {
		return this.gait;
	}

	public float getLurkAnim(final float partialTicks) {
		return Mth.lerp(partialTicks, this.lurkAnimO, this.lurkAnim);
	}

	public float getTellAnim(final float partialTicks) {
		return Mth.lerp(partialTicks, this.tellAnimO, this.tellAnim);
	}

	public float getHoldAnim(final float partialTicks) {
		return Mth.lerp(partialTicks, this.holdAnimO, this.holdAnim);
	}

	public float getSwimAnim(final float partialTicks) {
		return Mth.lerp(partialTicks, this.swimAnimO, this.swimAnim);
	}

	/** Snap envelope: a half sine over the strike animation, 0 when over. */
	public float getStrikeAnim(final float partialTicks) {
		// Runs from 0 up to 1 at the midpoint and back to 0 over eight ticks; partialTicks keeps
		// it smooth between ticks.
		return Mth.sin(Math.max(0.0F, this.strikeAnim - partialTicks) / STRIKE_ANIM * Mth.PI);
	}

	/** Whether {@code victim} is pinned by any giant salamander. */
	public static boolean isHeldByOne(final LivingEntity victim) {
		return GRIP.isPinned(victim);
	}
}
