package com.weltatix.primitivecraft.entity.jungle;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.PulmonoscorpiusGait;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Pulmonoscorpius -- the lung scorpion, the jungle's patient stalker.
 * <h3>The stalk</h3>
 * Left alone on the ground it {@linkplain #BURIED buries} itself and waits. A target that comes
 * within {@link #AMBUSH_RANGE} blocks makes it emerge. When close enough it holds still for
 * {@link #TELL_TICKS} ticks (the {@link #TELL}), then strikes -- a bite plus a fling -- and
 * afterwards backs off before re-engaging.
 * <h3>Getting hurt</h3>
 * Damage taken through {@code hurtServer} flushes a buried scorpion out of the ground.
 * <h3>Fire</h3>
 * A lit campfire nearby pacifies it for a while and makes it move away from the fire.
 * <h3>Scripted mode</h3>
 * A {@code scripted} scorpion never picks targets on its own and never digs in.
 * <p>
 * Sounds are the spider's, pitched down.
 */
public class Pulmonoscorpius extends Monster {

	public static final String ID = "pulmonoscorpius";
	public static final MobCategory CATEGORY = MobCategory.MONSTER;
	public static final float WIDTH = 2.2f;
	public static final float HEIGHT = 1.3f;
	/** Render scale of the mesh. */
	public static final float MESH_SCALE = 2.0f;

	/** Entity set member: anything the scorpion treats as its intended prey. */
	public static final net.minecraft.tags.TagKey<net.minecraft.world.entity.EntityType<?>> PREY = net.minecraft.tags.TagKey
			.create(net.minecraft.core.registries.Registries.ENTITY_TYPE,
					PrimitiveCraft.id("pulmonoscorpius_prey"));

	public static final int XP = 5;
	/** Cooldown between strikes, in ticks. */
	public static final int ATTACK_INTERVAL = 40;
	/** A lit campfire within this many blocks pacifies the scorpion. */
	public static final int REPELLENT_RANGE = 8;
	public static final int REPELLENT_RANGE_Y = 4;
	public static final int PACIFY_TICKS = 200;
	/** How long the tell lasts before the strike lands. */
	public static final int TELL_TICKS = 15;
	/** Reach at which it stops and starts the tell. */
	public static final double TELL_REACH = 2.9f;
	/** Post-strike back-off before re-engaging, so the tell-strike cycle has rhythm. */
	public static final int BACK_OFF_TICKS = 25;
	/** Distance at which a buried scorpion notices its target. */
	public static final double AMBUSH_RANGE = 6.0;
	/** Idle ticks on the ground before it considers burying. */
	public static final int DIG_IN_AFTER = 160;

	/** States, networked for the animator. 0 idle, 1 buried, 2 the tell, 3 the strike. */
	public static final byte IDLE = 0;
	public static final byte BURIED = 1;
	public static final byte TELL = 2;
	public static final byte STRIKE = 3;
	private static final EntityDataAccessor<Byte> DATA_STATE = SynchedEntityData.defineId(Pulmonoscorpius.class,
			EntityDataSerializers.BYTE);

	private final InsectGait.Tracker gait = new InsectGait.Tracker(PulmonoscorpiusGait.SPEC);

	private int pacified;
	/** Ticks spent idle on the ground (ambush readiness). */
	private int idleTicks;
	private @Nullable BlockPos repellent;
	/** Scripted mode -- see class docs. */
	private boolean scripted;
	/**
	 * -1 means the event has not happened yet. Otherwise this holds the game time of the last
	 * tell.
	 */
	private long tellTime = -1;
	private long strikeTime = -1;
	private long emergeTime = -1;

	// Animation smoothing + event-driven strike.
	private float tellAnim;
	private float tellAnimO;
	private float buryAnim;
	private float buryAnimO;
	private int strikeAnim;

	public Pulmonoscorpius(EntityType<? extends Pulmonoscorpius> type, Level level) {
		super(type, level);
		// XP is set after super, overriding whatever the base class set.
		xpReward = XP;
	}

	public static EntityType.Builder<Pulmonoscorpius> configure(EntityType.Builder<Pulmonoscorpius> builder) {
		return builder
				.sized(WIDTH, HEIGHT)
				.eyeHeight(0.9f)
				.clientTrackingRange(8);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// The scorpion reuses the hoglin's attribute set: health, speed, damage and knockback.
		return Hoglin.createAttributes();
	}

	public static boolean checkSpawnRules(EntityType<Pulmonoscorpius> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		// Spawner spawns skip the usual monster light and position checks, but still respect the
		// config and Peaceful.
		return JungleConfig.allows(JungleConfig.PULMONOSCORPIUS_SPAWNS, reason)
				&& level.getDifficulty() != Difficulty.PEACEFUL
				&& (EntitySpawnReason.isSpawner(reason) || checkMonsterSpawnRules(type, level, reason, pos, random));
	}

	@Override
	public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
			EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
		var data = super.finalizeSpawn(level, difficulty, reason, groupData);
		// Spawned for an ambush it usually starts buried and waiting; the rest stand in the open.
		if (ModJungleFauna.startsInAmbush(reason) && level.getRandom().nextFloat() < 0.7f) {
			setState(BURIED);
		}
		return data;
	}

	@Override
	protected void registerGoals() {
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(1, new AvoidFireGoal());
		goalSelector.addGoal(2, new HuntGoal());
		goalSelector.addGoal(3, new LieInWaitGoal());
		// Drifts only slowly when just passing by.
		goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.4));
		goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
		goalSelector.addGoal(7, new RandomLookAroundGoal(this));

		targetSelector.addGoal(1, new HurtByTargetGoal(this));
		// Only players and tagged prey; while buried only what is within ambush range.
		targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
				(target, level) -> !scripted && pacified <= 0
						&& (target instanceof Player || target.is(PREY))
						&& (getState() != BURIED || distanceToSqr(target) < 36)));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder entityData) {
		super.defineSynchedData(entityData);
		entityData.define(DATA_STATE, IDLE);
	}

	public byte getState() {
		return entityData.get(DATA_STATE);
	}

	/** Every state change goes through here -- one authority for the animator's phase. */
	void setState(byte state) {
		entityData.set(DATA_STATE, state);
	}

	/**
	 * Only the low 8 bits of state are kept, and no range check is made against the four known
	 * states.
	 */
	public void forceState(int state) {
		setState((byte) state);
	}

	public void setScripted(boolean scripted) {
		this.scripted = scripted;
	}

	public boolean isBuried() {
		return getState() == BURIED;
	}

	/** Dig in, if standing on something solid. */
	public void bury() {
		// Being on the ground is enough. Otherwise the block below must be solid. If neither
		// holds, nothing changes.
		if (onGround() || level().getBlockState(blockPosition().below()).isSolid()) {
			setState(BURIED);
			getNavigation().stop();
		}
	}

	/** Remaining ticks during which it will not pick or hunt a target. */
	public int pacified() {
		return pacified;
	}

	public long tellTime() {
		return tellTime;
	}

	public long strikeTime() {
		return strikeTime;
	}

	public long emergeTime() {
		return emergeTime;
	}

	public InsectGait.Tracker gait() {
		return gait;
	}

	@Override
	protected boolean isImmobile() {
		// Buried it does not move: LieInWaitGoal holds the move flag and navigation is stopped,
		// while the AI keeps running so targets can still be picked.
		return super.isImmobile();
	}

	@Override
	public void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		// Only burial is saved. Pacify time, idle count, cooldowns and event times restart from
		// their defaults after loading.
		output.putBoolean("Buried", isBuried());
	}

	@Override
	public void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		if (input.getBooleanOr("Buried", false)) {
			setState(BURIED);
		}
	}

	@Override
	public void tick() {
		super.tick();
		if (level() instanceof ServerLevel level) {
			if (pacified > 0) {
				pacified--;
			}
			// Look for a lit campfire once a second; finding one drops the target and pacifies.
			if ((tickCount + getId()) % 20 == 0) {
				repellent = findRepellent(level);
				if (repellent != null) {
					// Every scan that still finds a fire refills the timer. The 200 ticks only
					// start to run down once no fire is in range.
					pacified = PACIFY_TICKS;
					setTarget(null);
					if (isBuried()) {
						emerge(level);
					}
				}
			}
			if (isBuried()) {
				// A live target within ambush range makes it emerge.
				var t = getTarget();
				if (t != null && t.isAlive() && distanceToSqr(t) < AMBUSH_RANGE * AMBUSH_RANGE) {
					// This emerges only for a live target within 6 blocks. Farther targets leave
					// it buried.
					emerge(level);
				} else if (random.nextInt(60) == 0) {
					var floor = level.getBlockState(blockPosition().below());
					level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floor),
							getX(), getY() + 0.3, getZ(), 3, 0.4, 0.05, 0.4, 0.02);
				}
			}
		} else {
			// Client: smooth the tell and the burial.
			byte state = getState();
			tellAnimO = tellAnim;
			// The tell blend rises by at most 0.25 a tick and falls by at most 0.15. It reaches
			// full in 4 ticks and takes about 7 to fade.
			tellAnim += Mth.clamp((state == TELL ? 1f : 0f) - tellAnim, -0.15f, 0.25f);
			buryAnimO = buryAnim;
			// The burial blend drops out fast, in 3 ticks at 0.34, and sinks in slowly, in about
			// 13 ticks at 0.08.
			buryAnim += Mth.clamp((state == BURIED ? 1f : 0f) - buryAnim, -0.34f, 0.08f);
			if (strikeAnim > 0) {
				strikeAnim--;
			}
			// Client-side horizontal speed from the last tick's position drives the leg gait.
			// Vertical movement is ignored.
			double dx = getX() - xo;
			double dz = getZ() - zo;
			gait.tick((float) Math.sqrt(dx * dx + dz * dz), 2.0f);
		}
	}

	/** Erupt from the ground: particles, sounds, state cleared. */
	void emerge(ServerLevel level) {
		// This only acts while buried. Calling it again does nothing, so fire, damage and target
		// triggers can overlap.
		if (!isBuried()) {
			return;
		}
		setState(IDLE);
		emergeTime = level.getGameTime();
		idleTicks = 0;
		var floor = level.getBlockState(blockPosition().below());
		level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floor),
				getX(), getY() + 0.4, getZ(), 40, 0.8, 0.3, 0.8, 0.15);
		playSound(floor.getSoundType().getBreakSound(), 1.5f, 0.6f);
		playSound(SoundEvents.SPIDER_AMBIENT, 1.2f, 0.45f);
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		boolean hurt = super.hurtServer(level, source, amount);
		// Taking damage flushes the ambusher out.
		if (hurt && isBuried()) {
			emerge(level);
		}
		return hurt;
	}

	/** A lit campfire within the repellent range, or null. */
	private @Nullable BlockPos findRepellent(ServerLevel level) {
		var at = blockPosition();
		// This scans a 17 × 9 × 17 box (2601 positions) and stops at the first lit campfire. Which
		// fire is found depends on iteration order, not on distance.
		for (var p : BlockPos.betweenClosed(
				at.offset(-REPELLENT_RANGE, -REPELLENT_RANGE_Y, -REPELLENT_RANGE),
				at.offset(REPELLENT_RANGE, REPELLENT_RANGE_Y, REPELLENT_RANGE))) {
			if (CampfireBlock.isLitCampfire(level.getBlockState(p))) {
				// betweenClosed reuses one mutable position, so the match must be copied before it
				// is stored in repellent.
				return p.immutable();
			}
		}
		return null;
	}

	/** The strike: a bite with randomized damage and a fling. */
	public boolean strikeAndToss(ServerLevel level, LivingEntity target) {
		float attack = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
		// Damage falls between half the attack and half plus attack minus one. For example, an
		// attack of 10 gives 5 + nextInt(10), so 5 to 14. An attack below 1 truncates to 0 and is
		// used as is, because nextInt(0) would throw.
		float damage = (int) attack > 0 ? attack / 2 + level.getRandom().nextInt((int) attack) : attack;
		DamageSource source = damageSources().mobAttack(this);
		boolean hurt = target.hurtServer(level, source, damage);
		if (hurt) {
			EnchantmentHelper.doPostAttackEffects(level, target, source);
			// Throw the target away from the scorpion, with a random sideways turn.
			double power = getAttributeValue(Attributes.ATTACK_KNOCKBACK)
					- target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
			// Knockback resistance is subtracted first. A target whose resistance matches or
			// exceeds the scorpion's knockback is not moved.
			if (power > 0.0) {
				double xd = target.getX() - getX();
				double zd = target.getZ() - getZ();
				// This is a random whole value from -10 to 10 degrees, converted to radians for yRot.
				float angle = level.getRandom().nextInt(21) - 10;
				// Horizontal push is 0.2 to 0.7 times the net knockback. Vertical push is 0 to 0.5
				// times it.
				double h = power * (level.getRandom().nextFloat() * 0.5f + 0.2f);
				Vec3 push = new Vec3(xd, 0.0, zd).normalize().scale(h).yRot(angle * Mth.DEG_TO_RAD);
				double v = power * level.getRandom().nextFloat() * 0.5;
				target.push(push.x, v, push.z);
				// This flags the new velocity so the server sends it to the target's client.
				target.hurtMarked = true;
			}
		}
		// Event 4 is sent whether or not the bite hurt. handleEntityEvent maps it to the strike
		// animation.
		level.broadcastEntityEvent(this, (byte) 4);
		playSound(SoundEvents.EVOKER_FANGS_ATTACK, 1.0f, 1.2f);
		strikeTime = level.getGameTime();
		return hurt;
	}

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		return target instanceof LivingEntity living ? strikeAndToss(level, living) : super.doHurtTarget(level, target);
	}

	@Override
	public void handleEntityEvent(byte id) {
		if (id == 4) {
			strikeAnim = 10;
		} else {
			super.handleEntityEvent(id);
		}
	}

	public float getTellAnim(float partialTicks) {
		return Mth.lerp(partialTicks, tellAnimO, tellAnim);
	}

	public float getBuryAnim(float partialTicks) {
		return Mth.lerp(partialTicks, buryAnimO, buryAnim);
	}

	public float getStrikeAnim(float partialTicks) {
		// strikeAnim counts down from 10, so this gives 1.0 right after event 4, down to 0 ten
		// ticks later.
		return Math.max(0f, strikeAnim - partialTicks) / 10f;
	}

	// Sounds: the spider's, pitched down; silent while buried.

	@Override
	protected @Nullable SoundEvent getAmbientSound() {
		return isBuried() ? null : SoundEvents.SPIDER_AMBIENT;
	}

	@Override
	public float getVoicePitch() {
		return super.getVoicePitch() * 0.55f;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.SPIDER_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.SPIDER_DEATH;
	}

	@Override
	protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
		playSound(SoundEvents.SPIDER_STEP, 0.3f, 0.6f);
	}

	/** Idle on dry ground without a target: dig in and wait. */
	private class LieInWaitGoal extends Goal {
		LieInWaitGoal() {
			setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			var self = Pulmonoscorpius.this;
			// Any disqualifying condition resets the idle count, so only 160 uninterrupted idle
			// ticks lead to digging in.
			if (self.scripted || self.getTarget() != null || self.isInWater() || !self.onGround()) {
				self.idleTicks = 0;
				return false;
			}
			if (self.isBuried()) {
				return true;
			}
			// Idle long enough: decide whether to dig in, now and then.
			if (++self.idleTicks > DIG_IN_AFTER && self.random.nextInt(20) == 0) {
				return true;
			}
			return false;
		}

		@Override
		public boolean canContinueToUse() {
			// It stays in the goal while buried and untargeted. Gaining a target ends it, and tick
			// then emerges it once the target is in range.
			return Pulmonoscorpius.this.isBuried() && Pulmonoscorpius.this.getTarget() == null;
		}

		@Override
		public void start() {
			var self = Pulmonoscorpius.this;
			if (!self.isBuried()) {
				// Dig-in sound from the floor block.
				var floor = self.level().getBlockState(self.blockPosition().below());
				self.playSound(floor.getSoundType().getStepSound(), 1f, 0.6f);
				self.bury();
			}
		}
	}

	/** The stalker's hunt: close in, tell, strike, back off, repeat. Chases whatever target
	 * {@link #targetSelector} granted. */
	private class HuntGoal extends Goal {
		private int attackCooldown;
		private int tellTicks;
		private int backOff;

		HuntGoal() {
			setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			var self = Pulmonoscorpius.this;
			var t = self.getTarget();
			return t != null && t.isAlive() && self.pacified <= 0 && !self.isBuried();
		}

		@Override
		public boolean canContinueToUse() {
			return canUse();
		}

		@Override
		public void start() {
			tellTicks = 0;
			backOff = 0;
		}

		@Override
		public void stop() {
			var self = Pulmonoscorpius.this;
			// A scorpion that buried itself keeps that state. Any other state, including a tell
			// cut short, drops back to IDLE.
			if (self.getState() != BURIED) {
				// Losing the target mid-tell: back to idle.
				self.setState(IDLE);
			}
			self.getNavigation().stop();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			var self = Pulmonoscorpius.this;
			var t = self.getTarget();
			// Goals run on the server. The level check also binds the ServerLevel that
			// doHurtTarget needs.
			if (t == null || !(self.level() instanceof net.minecraft.server.level.ServerLevel level)) {
				return;
			}
			if (attackCooldown > 0) {
				attackCooldown--;
			}
			self.getLookControl().setLookAt(t, 30.0F, 30.0F);
			// During the tell it stands still and only counts. Nothing here checks range or line
			// of sight again until the strike.
			if (self.getState() == TELL) {
				tellTicks++;
				self.getNavigation().stop();
				// Repeated warning sound during the tell.
				if (tellTicks % 5 == 1) {
					self.playSound(SoundEvents.SPIDER_AMBIENT, 1.0f, 1.6f);
				}
				if (tellTicks >= TELL_TICKS) {
					// STRIKE is set and then reset to IDLE within this same tick. The cooldown and
					// back-off start even when the target is out of reach and no bite is made.
					self.setState(STRIKE);
					// The fallback distance is 3.4 as a float widened to double. It is a little
					// wider than TELL_REACH, so a target that stepped back during the tell can
					// still be hit.
					if (self.isWithinMeleeAttackRange(t) || self.distanceTo(t) < 3.4000000238418577) {
						self.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
						self.doHurtTarget(level, t);
					}
					attackCooldown = ATTACK_INTERVAL;
					backOff = BACK_OFF_TICKS;
					self.setState(IDLE);
				}
				return;
			}
			// Back-off takes priority over a new tell. It picks a spot up to 5 blocks away from
			// the target, and only when no path is running.
			if (backOff > 0) {
				backOff--;
				if (self.getNavigation().isDone()) {
					// Step away from the target to reset the beat.
					Vec3 away = DefaultRandomPos.getPosAway(self, 5, 3, t.position());
					if (away != null) {
						self.getNavigation().moveTo(away.x, away.y, away.z, 1.0);
					}
				}
				return;
			}
			// A tell can only start when the cooldown is over, the target is within TELL_REACH and
			// in line of sight.
			if (attackCooldown <= 0 && self.distanceTo(t) < TELL_REACH && self.hasLineOfSight(t)) {
				self.setState(TELL);
				self.tellTime = level.getGameTime();
				tellTicks = 0;
				// Opening sound of the tell.
				self.playSound(SoundEvents.SPIDER_AMBIENT, 1.4f, 0.5f);
				return;
			}
			// It repaths every 10 ticks as well as when idle, so a moving target is followed.
			if (self.getNavigation().isDone() || self.tickCount % 10 == 0) {
				self.getNavigation().moveTo(t, 1.0);
			}
		}
	}

	/** Moves away from a nearby lit campfire. */
	private class AvoidFireGoal extends Goal {
		AvoidFireGoal() {
			setFlags(EnumSet.of(Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			// repellent is refreshed only by the once-a-second scan, so fleeing continues until a
			// scan finds no fire.
			return Pulmonoscorpius.this.repellent != null && !Pulmonoscorpius.this.isBuried();
		}

		@Override
		public void tick() {
			var self = Pulmonoscorpius.this;
			var fire = self.repellent;
			if (fire == null) {
				return;
			}
			if (self.getNavigation().isDone() || self.tickCount % 20 == 0) {
				// Flight aims up to 8 blocks away from the fire's center, repathing at least once
				// a second.
				Vec3 away = DefaultRandomPos.getPosAway(self, 8, 4, net.minecraft.world.phys.Vec3.atCenterOf(fire));
				if (away != null) {
					self.getNavigation().moveTo(away.x, away.y, away.z, 1.0);
				}
			}
		}
	}
}
