/*
 * Petrolacosaurus is a small reptile mob whose server-side HuntGoal runs a three-state machine
 * (ROAM, STALK, POUNCE) kept in synced entity data. Each client tick reads that state and eases
 * the stalk and pounce blend values toward it for rendering. Bites go through doHurtTarget, which
 * broadcasts entity event 4; handleEntityEvent turns that event into an 8-tick recoil counter.
 * Float, panic and threat avoidance outrank the hunt. The target selector picks prey through the
 * inherited isPrey check. Game-time stamps for stalk, pounce and bite are written on the server
 * only.
 */
package com.weltatix.primitivecraft.entity.coal.reptiles;

import com.weltatix.primitivecraft.entity.herd.GaitTracker;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Petrolacosaurus: a small lizard that hunts small prey and insects. It stalks its target,
 * then pounces and bites. Uses Cat attributes and flees players and predators it sees as a threat.
 */
public class Petrolacosaurus extends CoalReptile
{
	public static final String ID = "petrolacosaurus";
	public static final MobCategory CATEGORY = MobCategory.CREATURE;
	public static final float WIDTH = 0.6f;
	public static final float HEIGHT = 0.45f;
	/** Cooldown between strikes while pouncing (ticks). */
	public static final int ATTACK_INTERVAL = 20;
	/**
	 * Applied as a raw Y velocity that replaces the current vertical motion when the leap starts.
	 */
	public static final float LEAP_UP = 0.3f; // vertical speed of the pounce leap
	public static final double WALK_SPEED = 0.8;
	/** Stalking speed modifier (slower) */
	public static final double STALK_SPEED = 0.6;
	public static final double DASH_SPEED = 1.33;
	public static final double PANIC_SPEED = 1.5;
	public static final float PLAYER_RANGE = 10.0f;
	/** Stalk window before pouncing (ticks). */
	public static final int STALK_TICKS = 12;
	/**
	 * Compared with distanceTo, so it is in blocks and not squared.
	 */
	public static final double STALK_RANGE = 6.0;
	public static final double POUNCE_RANGE = 3.0; // close enough to leap & attack
	/** States. */
	public static final byte ROAM = 0;
	public static final byte STALK = 1;
	/** Airborne attack/pounce — bite is checked continuously while jumping. */
	public static final byte POUNCE = 2;
	/**
	 * Written only by the server (setState) and read on the client in tick, which is how the
	 * animation follows the AI.
	 */
	private static final EntityDataAccessor<Byte> DATA_STATE = SynchedEntityData.defineId(
			Petrolacosaurus.class, EntityDataSerializers.BYTE);
	/** Procedural quadruped gait. */
	private final GaitTracker gait = new GaitTracker(PetrolacosaurusGait.SPEC);
	/**
	 * -1 marks "never happened" for this and the next two stamps.
	 */
	private long stalkTime = -1L;
	private long pounceTime = -1L;
	private long biteTime = -1L;
	/**
	 * Each *O field keeps the previous tick's value so the getters can interpolate by partial
	 * tick.
	 */
	private float stalkAnim;
	private float stalkAnimO;
	private float pounceAnim;
	private float pounceAnimO;
	/** 0..8 decaying bite-recoil kick. */
	private int biteAnim;

	public Petrolacosaurus(EntityType<? extends Petrolacosaurus> type, Level level)
	{
		super(type, level);
	}

	// ---- Lifecycle / config ---------------------------------------------

	public static EntityType.Builder<Petrolacosaurus> configure(EntityType.Builder<Petrolacosaurus> builder)
	{
		return builder
				.sized(WIDTH, HEIGHT)
				.eyeHeight(0.35f)
				.clientTrackingRange(8);
	}

	public static AttributeSupplier.Builder createAttributes()
	{
		// reuse the Cat attributes
		return Cat.createAttributes();
	}

	public static boolean checkSpawnRules(EntityType<Petrolacosaurus> type, ServerLevelAccessor level,
										  EntitySpawnReason reason, BlockPos pos, RandomSource random)
	{
		return spawnRule(CoalReptilesConfig.PETROLACOSAURUS_SPAWNS, level, reason, pos);
	}

	// ---- Goals ----------------------------------------------------------

	@Override
	protected void registerGoals()
	{
		goalSelector.addGoal(1, new FloatGoal(this));
		// Both priority-1 goals can preempt the hunt at priority 3. When the hunt is preempted,
		// its stop resets the state to ROAM.
		goalSelector.addGoal(1, new PanicGoal(this, PANIC_SPEED));
		// flee players and other predators seen as a threat
		goalSelector.addGoal(2, new AvoidEntityGoal<>(this, LivingEntity.class,
				o -> isPlayerThreat(o) || isHunterThreat(o),
				PLAYER_RANGE, WALK_SPEED, DASH_SPEED, e -> true));
		goalSelector.addGoal(3, new HuntGoal());
		goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, WALK_SPEED, 1.0000001e-5f));
		goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, PLAYER_RANGE));
		goalSelector.addGoal(7, new RandomLookAroundGoal(this));
		// Prey: small prey and insects.
		targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this,
				LivingEntity.class, 10, true, false,
				(target, level) -> isPrey(target, SMALL_PREY, INSECTS)));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder entityData)
	{
		super.defineSynchedData(entityData);
		// New entities start in ROAM.
		entityData.define(DATA_STATE, ROAM);
	}

	public byte getState() {return entityData.get(DATA_STATE);}

	private void setState(byte state)
	{
		entityData.set(DATA_STATE, state);
	}

	// Sets the state directly.
	public void forceState(int state)
	{
		// Narrows the int to a byte unchecked; only ROAM, STALK and POUNCE mean anything to tick
		// and HuntGoal.
		setState((byte)state);
	}

	/**
	 * Game time the last stalk began. Server-side only, not synced to the client.
	 */
	public long stalkTime()
	{
		return stalkTime;
	}

	/** Game time of the last pounce leap. */
	public long pounceTime()
	{
		return pounceTime;
	}

	/** Game time of the last bite. */
	public long biteTime()
	{
		return biteTime;
	}

	@Override
	public void tick()
	{
		super.tick();
		if (level().isClientSide())
		{
			gait.tick(this, 0.5f);
			byte state = getState();
			stalkAnimO = stalkAnim;
			// The step is clamped to +0.2 when rising and -0.15 when falling. From 0, entering
			// STALK reaches 1 in 5 ticks, and leaving takes 7 ticks (1/0.15 ≈ 6.7).
			stalkAnim += Mth.clamp((state == STALK ? 1f : 0f) - stalkAnim, -0.15f, 0.2f);
			pounceAnimO = pounceAnim;
			// Rises faster and falls slower than stalk: 0.4, 0.8, 1.0 over 3 ticks when entering,
			// and 5 ticks back to 0.
			pounceAnim += Mth.clamp((state == POUNCE ? 1f : 0f) - pounceAnim, -0.2f, 0.4f);
			if (biteAnim > 0) { biteAnim--; }
		}
	}

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target)
	{
		boolean hit = super.doHurtTarget(level, target);
		// The event, sound and biteTime are all set whether or not the hit landed.
		level.broadcastEntityEvent(this, (byte)4);
		playSound(SoundEvents.FOX_BITE, 0.8f, 1.4f);
		biteTime = level.getGameTime();
		return hit;
	}

	@Override
	public void handleEntityEvent(byte id)
	{
		// Any other id is passed to super so inherited events still work.
		if (id == 4) { biteAnim = 8; }
		else { super.handleEntityEvent(id); }
	}

	// ---- Animation accessors --------------------------------------------

	public GaitTracker gait() {return gait;}
	public float getStalkAnim(float a) {return Mth.lerp(a, stalkAnimO, stalkAnim);}
	public float getPounceAnim(float a) {return Mth.lerp(a, pounceAnimO, pounceAnim);}
	/** 0..1 bite-recoil kick (1 → decays over 8 ticks). */
	public float getBiteAnim(float a) {return Math.max(0f, biteAnim - a) / 8f;}

	// ---- Sounds ---------------------------------------------------------

	// silent
	@Override @Nullable protected SoundEvent getAmbientSound() {return null;}
	@Override protected SoundEvent getHurtSound(DamageSource source) {return SoundEvents.ARMADILLO_HURT;}
	@Override protected SoundEvent getDeathSound() {return SoundEvents.ARMADILLO_DEATH;}
	/**
	 * 30% above the inherited pitch.
	 */
	@Override public float getVoicePitch() {return super.getVoicePitch() * 1.3f;}
	// quiet, high-pitched footsteps
	@Override protected void playStepSound(BlockPos pos, BlockState state) { playSound(SoundEvents.FROG_STEP, 0.12f, 1.5f);}

	private class HuntGoal extends Goal
	{
		private int stalkTicks;
		private int attackTime;
		private int airTicks;

		HuntGoal()
		{
			// Claiming MOVE, LOOK and JUMP keeps the lower-priority stroll and look goals idle
			// while hunting.
			setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
		}

		@Override
		public boolean canUse()
		{
			LivingEntity t = getTarget();
			// There is no distance or visibility check here. Those limits live only in
			// canContinueToUse.
			return t != null && t.isAlive();
		}

		@Override
		public boolean canContinueToUse()
		{
			LivingEntity t = getTarget();
			// give up beyond 15 blocks
			return t != null && t.isAlive() && t.canBeSeenAsEnemy()
					&& distanceToSqr(t) < 225.0;
		}

		@Override
		public void start() {stalkTicks = 0;}

		@Override
		public void stop()
		{
			setState(ROAM);
			getNavigation().stop();
			// A target that is merely too far stays set, so canUse can start the hunt again next
			// time.
			if (getTarget() != null && !getTarget().canBeSeenAsEnemy())
			{
				setTarget(null);
			}
		}

		@Override
		public boolean requiresUpdateEveryTick()
		{
			// The counters below count real ticks. Without this the goal would tick less often and
			// STALK_TICKS and the cooldown would stretch.
			return true;
		}

		@Override
		public void tick()
		{
			LivingEntity t = getTarget();
			if (t == null || !(level() instanceof ServerLevel level))
			{
				return;
			}
			// The cooldown counts down once per tick and never goes below 0.
			attackTime = Math.max(attackTime - 1, 0);
			getLookControl().setLookAt(t, 30f, 30f);
			double d = distanceTo(t);
			// With width 0.6 this gives 1.2 blocks. The airborne bite reach below is therefore 1.5
			// blocks.
			double melee = getBbWidth() * 2.0f;
			// airborne pounce: bite is checked continuously
			if (getState() == POUNCE)
			{
				airTicks++;
				if (d <= melee + 0.3 && attackTime <= 0)
				{
					doHurtTarget(level, t);
					// A 20-tick cooldown normally allows one bite per leap.
					attackTime = ATTACK_INTERVAL;
				}
				// airTicks > 4 stops the landing check from firing on the launch ticks, while the
				// lizard may still count as on ground. Going back to STALK keeps the old
				// stalkTime, and the next pounce again needs STALK_TICKS.
				if (onGround() && airTicks > 4)
				{
					setState(STALK);
					stalkTicks = 0;
				}
				return;
			}
			// Beyond 6 blocks the lizard follows normally. It re-paths when idle or every 10 ticks
			// so the path keeps up with moving prey.
			if (d > STALK_RANGE)
			{
				// out of stalking range: follow at walking speed
				if (getState() != ROAM)
				{
					setState(ROAM);
				}
				stalkTicks = 0;
				if (getNavigation().isDone() || tickCount % 10 == 0)
				{
					getNavigation().moveTo(t, WALK_SPEED);
				}
				return;
			}
			if (getState() != STALK)
			{
				// entering stalking range: crouch & track
				setState(STALK);
				// Stamped only on entry into STALK, so staying in STALK does not refresh it.
				stalkTime = level.getGameTime();
				stalkTicks = 0;
				// a small warning hiss when the lizard locks on
				playSound(sound("entity.cat.hiss"), 0.35f, 1.5f);
			}
			stalkTicks++;
			// close & stalked long enough: pounce
			if (d <= POUNCE_RANGE && stalkTicks >= STALK_TICKS && attackTime <= 0 && onGround())
			{
				// leap at it; the strike itself applies next ticks
				Vec3 leap = new Vec3(t.getX() - getX(), 0, t.getZ() - getZ());
				// Prey straight above or below gives a near-zero vector. That vector cannot be
				// normalized, so it is used as is.
				if (leap.lengthSqr() > 1.0e-7)
				{
					// Horizontal speed is 0.4 toward the prey plus 20% of the current momentum.
					leap = leap.normalize().scale(0.4).add(getDeltaMovement().scale(0.2));
				}
				setDeltaMovement(leap.x, LEAP_UP, leap.z);
				setState(POUNCE);
				pounceTime = level.getGameTime();
				airTicks = 0;
				// Stopping navigation keeps path following from overriding the leap velocity.
				getNavigation().stop();
				return;
			}
			// keep pressure: slower stalking walk, then a quick dash to pounce range
			if (d > melee)
			{
				if (getNavigation().isDone() || tickCount % 5 == 0)
				{
					// The lizard dashes only within 4 blocks and after the stalk window, for
					// example at 3.5 blocks or while waiting for the cooldown. Otherwise it creeps
					// at STALK_SPEED.
					getNavigation().moveTo(t, d < 4.0 && stalkTicks >= STALK_TICKS
							? DASH_SPEED : STALK_SPEED);
				}
			}
			else
			{
				// Within 1.2 blocks it stops moving and waits until a pounce is allowed.
				getNavigation().stop();
			}
		}
	}
}
