/*
 * Runs a multipart boss mob whose server side is a phase machine: customServerAiStep advances
 * phaseTicks, refreshes the target every ten phase ticks and hands the tick to one handler per
 * phase, and each handler either renews a one-tick steer or face order or moves on through
 * setPhase. travel then carries out that order by hand, turning the yaw a few degrees per tick,
 * easing the speed and crushing tagged blocks ahead, while aiStep repositions the four parts from
 * the shared pose. Phase id, a phase argument and the enraged flag are synced, so the client runs
 * its own phase clock for footfall dust, screen shakes and breath. Damage arrives through parts,
 * is scaled and filtered in hurt, and feeds the brace, lick and grab counters. Death runs a fixed
 * 200-tick sequence that pays XP in instalments and then places remains.
 */
package com.weltatix.primitivecraft.entity.boss;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.GreatMammothConfig;
import com.weltatix.primitivecraft.entity.Mammoth;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.gait.GreatMammothGait;
import com.weltatix.primitivecraft.registry.ModBosses;
import com.weltatix.primitivecraft.registry.ModEntities;
import com.weltatix.primitivecraft.world.boss.GreatMammothLair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/**
 * GREAT MAMMOTH — a server-authoritative boss. One body with four part entities
 * ({@link GreatMammothPart}: head, chest, rump, tusks), a 200-HP pool, phases with visible tells,
 * a salt lick it heals at, guards called at 50 % HP (when enabled) together with its enrage, a slow
 * hand-steered body, and client-only footfall dust, shakes and breath ({@link #clientTick()}).
 */
public class GreatMammoth extends Mob implements Enemy {
	public static final String ID = "great_mammoth";
	public static final MobCategory CATEGORY = MobCategory.MONSTER;

	public static final double MAX_HEALTH = 200.0;
	/** Value of the camera distance attribute. */
	public static final double CAMERA_DISTANCE = 16.0;
	/**
	 * Damage of one head hit, dealt by the sweep, by the front of a charge and by each brace jab.
	 */
	public static final float HEAD_HIT_DAMAGE = 10.0F;
	/**
	 * Damage of a wing hit and of a flung grab victim; wingHit skips it while sitting or when the
	 * target was hurt by a mob in the last two ticks.
	 */
	public static final float WING_HIT_DAMAGE = 5.0F;
	/**
	 * Scale of the horizontal push in wingHit.
	 */
	public static final double WING_PUSH = 4.0;
	public static final double WING_PUSH_UP = 0.2F;
	/**
	 * Floor on the squared distance in wingHit, so a target standing on the push centre gets a
	 * bounded push rather than a division by zero.
	 */
	public static final double WING_PUSH_MIN = 0.1;
	/**
	 * Lick healing: HEAL_AMOUNT every HEAL_INTERVAL ticks of tickCount, so at most 20 HP over a
	 * full 200-tick lick.
	 */
	public static final int HEAL_INTERVAL = 10;
	public static final float HEAL_AMOUNT = 1.0F;
	/**
	 * Used both as the half-width of the block scan around the body and as the straight-line
	 * distance limit for any lick candidate.
	 */
	public static final double LICK_SEARCH_RANGE = 32.0;
	/**
	 * Damage taken through the head, with the attacker check bypassed, when a lick the mammoth is
	 * grounded at disappears.
	 */
	public static final float BROKEN_LICK_DAMAGE = 10.0F;
	public static final double BROKEN_LICK_PLAYER_RANGE = 64.0;
	/** Share of max health a sitting phase may take before the brace breaks. */
	public static final float SITTING_ALLOWED_DAMAGE = 0.25F;
	/**
	 * XP for the first kill in the GreatMammothKills record and for each later one. tickDeath pays
	 * it as ten 8 % splashes plus a 20 % tail: 10 × 960 + 2400 = 12000, and 10 × 40 + 100 = 500.
	 */
	public static final int XP_FIRST_KILL = 12000;
	public static final int XP_AFTER = 500;
	/**
	 * On this death tick the kill is recorded, the remains are placed and the entity is removed.
	 */
	public static final int DEATH_TICKS = 200;
	public static final float SOUND_VOLUME = 5.0F;
	/**
	 * The boss-bar viewer list is rebuilt once per this many ticks; progress and visibility still
	 * update every tick.
	 */
	public static final int PLAYER_SCAN_INTERVAL = 20;
	/** Client tracking range in chunks. */
	public static final int TRACKING_RANGE = 10;

	/**
	 * Size of the body's own box; the four parts carry separate boxes placed around it.
	 */
	public static final float WIDTH = 6.0F;
	public static final float HEIGHT = 9.5F;

	/** Wake trigger: players within 48 blocks. */
	public static final double WAKE_RANGE = 48.0;
	/** The boss bar shows to players within 96 blocks. */
	public static final double FIGHT_RANGE = 96.0;
	/** The lair is a box around the home: further than this and it calls off and returns. */
	public static final double LEASH = 56.0;

	// ---- movement (hand-steered, blocks/tick) ---------------------------------------------------
	public static final double ROAM_SPEED = 0.10;
	/**
	 * Speeds in blocks per tick handed to steerTo; roam and approach are multiplied by
	 * ENRAGED_SPEED when enraged, the charge by 1.2.
	 */
	public static final double APPROACH_SPEED = 0.14;
	/**
	 * travel keeps at least 70 % speed through turns above a wanted speed of 0.378 and accelerates
	 * at 0.06 instead of 0.02 above 0.3, so among this class's own steer calls only the charge
	 * gets both.
	 */
	public static final double CHARGE_SPEED = 0.42;
	public static final double ENRAGED_SPEED = 1.35;
	/** Enraged attacks start 25 % faster. */
	public static final float ENRAGED_TELL = 0.75F;

	// ---- attack geometry ------------------------------------------------------------------------
	public static final double SWEEP_REACH = 12.5;
	/**
	 * Outer radius of the stomp shockwave, and the distance past which a stomp may chain into a
	 * charge.
	 */
	public static final double STOMP_RING_MAX = 12.0;
	/**
	 * Reach of the grab cone; also the approach's distance for attacking at once, and, plus 4, the
	 * roam distance beyond which it closes in between attacks.
	 */
	public static final double GRAB_REACH = 10.0;
	/**
	 * Health the boss must lose through the head while holding a victim before it lets go.
	 */
	public static final float GRAB_FREE_DAMAGE = 10.0F;
	/**
	 * Length of STUNNED, entered when a charge runs into a wall.
	 */
	public static final int STUN_TICKS = 50;
	public static final int CALM_TICKS = 600;
	/**
	 * Licking ticks are counted from the moment the mammoth is grounded at its stand spot, not
	 * from the start of the phase.
	 */
	public static final int LICK_TICKS = 200;
	/** Guards that answer the trumpet at 50 % HP, when guards are enabled. */
	public static final int GUARDS = 3;

	/** Blocks walked between step sounds. */
	public static final float STRIDE = 2.6F;

	// ---- synced: phase id, phase-relative arg (grab victim / sweep side / grounding), enraged ----
	private static final EntityDataAccessor<Integer> DATA_PHASE =
			SynchedEntityData.defineId(GreatMammoth.class, EntityDataSerializers.INT);
	/**
	 * Meaning depends on the phase: grabbed entity id in TRUNK_GRAB, −1 or 1 for the side in
	 * TUSK_SWEEP, 0 while walking in and 1 once grounded in LICK.
	 */
	private static final EntityDataAccessor<Integer> DATA_ARG =
			SynchedEntityData.defineId(GreatMammoth.class, EntityDataSerializers.INT);
	/**
	 * The enraged flag lives only in synced data, so both sides read the same value; it is saved
	 * and loaded explicitly.
	 */
	private static final EntityDataAccessor<Boolean> DATA_ENRAGED =
			SynchedEntityData.defineId(GreatMammoth.class, EntityDataSerializers.BOOLEAN);

	/** The nearest player within this range of a broken lick is blamed for it. */
	private static final TargetingConditions LICK_BREAKER = TargetingConditions.forCombat().range(BROKEN_LICK_PLAYER_RANGE);

	/**
	 * Ids of the three transient −100 % modifiers a grab puts on its victim; unlock removes them
	 * by these ids.
	 */
	private static final Identifier GRAB_MOVE = PrimitiveCraft.id("great_mammoth_grab_movement");
	private static final Identifier GRAB_JUMP = PrimitiveCraft.id("great_mammoth_grab_jump");
	private static final Identifier GRAB_GRAVITY = PrimitiveCraft.id("great_mammoth_grab_gravity");

	/**
	 * Screen shake for footfalls / stomps / trumpets. Shaking is client-only and this entity is common
	 * code, so the call is routed through this listener, which the client side wires.
	 */
	public static BiConsumer<GreatMammoth, Float> shakeListener = (mob, amount) -> {};

	private final GreatMammothPart head;
	private final GreatMammothPart chest;
	private final GreatMammothPart rump;
	private final GreatMammothPart tusks;
	/**
	 * Array order fixes the part ids: head, chest, rump and tusks get body id + 1 to + 4.
	 */
	private final GreatMammothPart[] subEntities;
	/**
	 * Hidden until updateBossBar sees the boss awake and alive; that method also owns the viewer
	 * list.
	 */
	private final ServerBossEvent bossEvent;
	/**
	 * Client-side walk cycle that clientTick reads to time footfalls.
	 */
	private final GaitTracker gait = new GaitTracker(GreatMammothGait.SPEC);
	/**
	 * Pose calculator read through currentPose, both for the part boxes in placeParts and for the
	 * breath puffs in clientTick.
	 */
	private final GreatMammothPose pose = new GreatMammothPose();
	/**
	 * Last cycle value per leg; a footfall is detected when this value wraps from above the duty
	 * fraction back toward zero.
	 */
	private final float[] lastLegCycle = new float[4];

	// ---- server state ---------------------------------------------------------------------------
	private GreatMammothPhase phase = GreatMammothPhase.SLEEPING;
	/**
	 * Server phase clock: incremented once per customServerAiStep and zeroed by setPhase, and by
	 * tickLick when the mammoth grounds.
	 */
	private int phaseTicks;
	/** Client animation clock — leaps back to 0 when the synced phase sync lands. */
	private int clientPhaseTicks;

	private @Nullable BlockPos home;
	private boolean scripted;
	/**
	 * Set the first time the trumpet reaches tick 20, even with guards disabled, and saved, so
	 * guards come at most once per mammoth.
	 */
	private boolean guardsCalled;
	/**
	 * Ticks since the last boss-bar viewer rescan.
	 */
	private int bossBarScan;

	/**
	 * Ticks until the next attack pick; counted down only in ROAM while a target exists.
	 */
	private int attackCooldown = 40;
	/**
	 * Ticks until the next BRACE, also counted only in ROAM with a target; the initial 500 puts
	 * the first brace late into the fight.
	 */
	private int braceCooldown = 500;
	/**
	 * Ticks until the next lick search; counted down every server tick in every phase.
	 */
	private int lickCooldown = 200;
	/**
	 * ROAM ticks without a target; past 600 the mammoth heads home.
	 */
	private int idleTicks;
	/**
	 * Ticks left on the current wander goal.
	 */
	private int wanderTicks;
	/**
	 * Health lost in the current sitting phase; more than a quarter of max health (50) forces
	 * BRACE_BREAK.
	 */
	private float bracedDamage;
	/**
	 * Health lost during the current LICK; 20 or more ends the lick when there is a target.
	 */
	private float lickDamage;
	/**
	 * Health lost through the head while holding a victim.
	 */
	private float grabHeadDamage;
	/**
	 * Whether this grab caught anything; chooses the grab's end tick, fling + 14 or strike + 22.
	 */
	private boolean grabHadVictim;
	private int dyingTicks;
	/**
	 * Sum of the XP actually released, after the NeoForge experience-drop hook adjusted each
	 * amount.
	 */
	private int xpAwarded;
	/**
	 * Decided at death tick 1 from the kill record; selects XP_FIRST_KILL or XP_AFTER and is
	 * passed on when the remains are placed.
	 */
	private boolean awardedFirstKill;
	/**
	 * Optional fixed lick positions; when the list is empty findLick scans the blocks around the
	 * body instead.
	 */
	private final List<BlockPos> lickSpots = new ArrayList<>();
	private @Nullable BlockPos lickTarget;
	/**
	 * Point walked to before licking: 5.5 blocks from the lick on the mammoth's own side, at the Y
	 * the mammoth had when it chose it.
	 */
	private @Nullable Vec3 lickStand;
	/**
	 * Victim held at the trunk; released by releaseGrab on fling, interruption, enough head
	 * damage, death or removal.
	 */
	private @Nullable LivingEntity grabbed;
	/**
	 * Entity ids already hit in this attack; setPhase clears it, so the stomp ring and the charge
	 * hit each entity at most once per attack.
	 */
	private final Set<Integer> hitThisAttack = new HashSet<>();
	/**
	 * Point where the charge run begins, taken on the last tell tick; the distance travelled is
	 * measured from here.
	 */
	private double chargeStartX;
	private double chargeStartZ;
	private double chargeDirX;
	private double chargeDirZ;
	/**
	 * Length of the run: target distance plus 8, clamped to 16–40.
	 */
	private double chargeDistance;
	/**
	 * Ticks spent running after the tell; wall detection waits until 5 and the run stops after 70.
	 */
	private int chargeRun;
	/**
	 * −1 or 1; written by setPhase for a sweep and reused as the sideways part of a grab fling.
	 */
	private int sweepSide = 1;
	/**
	 * Set at stomp impact to a fixed point 3.2 blocks ahead; the ring keeps growing around it even
	 * if the body turns.
	 */
	private @Nullable Vec3 stompCentre;

	// ---- hand-steering nav state ----------------------------------------------------------------
	private boolean wantActive;
	/**
	 * One-tick steering order written by steerTo or faceTowards and used by travel.
	 * customServerAiStep clears the active, face-only and speed fields at the start of every tick,
	 * so a handler must reissue the order each tick or the body brakes.
	 */
	private boolean wantFaceOnly;
	private double wantX;
	private double wantZ;
	private double wantSpeed;
	/**
	 * Largest yaw change per tick in degrees: 3.5, ×1.3 when enraged, and 0.6 while charging.
	 */
	private float turnRate = 3.5F;

	public GreatMammoth(EntityType<? extends GreatMammoth> type, Level level) {
		super(type, level);
		this.head = new GreatMammothPart(this, "head", 3.6F, 4.0F);
		this.chest = new GreatMammothPart(this, "chest", 6.0F, 9.5F);
		this.rump = new GreatMammothPart(this, "rump", 5.6F, 8.6F);
		this.tusks = new GreatMammothPart(this, "tusks", 7.0F, 5.0F);
		this.subEntities = new GreatMammothPart[] {this.head, this.chest, this.rump, this.tusks};
		// The bar gets a random UUID of its own and asks for boss music and world fog once it is
		// visible.
		this.bossEvent = new ServerBossEvent(Mth.createInsecureUUID(this.random), this.getDisplayName(),
				BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.PROGRESS);
		this.bossEvent.setPlayBossMusic(true).setCreateWorldFog(true);
		this.bossEvent.setVisible(false);
		// Starts at full health from the MAX_HEALTH attribute.
		this.setHealth(this.getMaxHealth());
		// All movement goes through Steering and travel instead of the vanilla move control.
		this.moveControl = new Steering(this);
		this.xpReward = 0; // the boss awards its XP by hand in tickDeath
		this.setPersistenceRequired();
		// Part entity ids follow the body's, so reserve one id per part after the body's.
		this.setId(ENTITY_COUNTER.getAndAdd(this.subEntities.length + 1) + 1);
	}

	/**
	 * Part i always gets id + i + 1. In the constructor, getAndAdd returns the old counter value v
	 * and advances it by five, so with the counter at 100 the body becomes 101, the parts 102–105
	 * and the counter stands at 105.
	 */
	@Override
	public void setId(int id) {
		super.setId(id);
		for (int i = 0; i < this.subEntities.length; i++) {
			this.subEntities[i].setId(id + i + 1);
		}
	}

	/**
	 * Full knockback resistance and a step height of 2 suit the hand-steered body; follow range
	 * equals the boss-bar range.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, MAX_HEALTH)
				.add(Attributes.CAMERA_DISTANCE, CAMERA_DISTANCE)
				.add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
				.add(Attributes.STEP_HEIGHT, 2.0)
				.add(Attributes.FOLLOW_RANGE, FIGHT_RANGE)
				.add(Attributes.MOVEMENT_SPEED, ROAM_SPEED);
	}

	/**
	 * Fire-immune body of 6 × 9.5 with eyes at 8.6, tracked by clients within TRACKING_RANGE
	 * chunks.
	 */
	public static EntityType.Builder<GreatMammoth> configure(EntityType.Builder<GreatMammoth> builder) {
		return builder.sized(WIDTH, HEIGHT)
				.eyeHeight(8.6F)
				.fireImmune()
				.clientTrackingRange(TRACKING_RANGE);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_PHASE, GreatMammothPhase.SLEEPING.ordinal());
		builder.define(DATA_ARG, 0);
		builder.define(DATA_ENRAGED, false);
	}

	/**
	 * Clients never call setPhase: they mirror the synced phase here and restart their animation
	 * clock on every phase change.
	 */
	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
		super.onSyncedDataUpdated(data);
		if (!this.level().isClientSide()) {
			return;
		}
		if (DATA_PHASE.equals(data)) {
			this.phase = GreatMammothPhase.byId(this.entityData.get(DATA_PHASE));
			this.clientPhaseTicks = 0;
		} else if (DATA_ARG.equals(data) && this.phase == GreatMammothPhase.LICK) {
			this.clientPhaseTicks = 0; // grounding started — reruns the trunk-raise on the client
		}
	}

	// ---- accessors ------------------------------------------------------------------------------

	public GreatMammothPhase getPhase() {
		return this.phase;
	}

	/** Phase ticks on the caller's side — the client animation clock on the client, the server's phase timer on the server. */
	public int getPhaseTicks() {
		return this.level().isClientSide() ? this.clientPhaseTicks : this.phaseTicks;
	}

	/** Phase-relative synced arg (grabbed entity id / sweep side / grounding flag). */
	public int getPhaseArg() {
		return this.entityData.get(DATA_ARG);
	}

	public boolean isEnraged() {
		return this.entityData.get(DATA_ENRAGED);
	}

	/** The tell scales: enraged attacks telegraph 25 % faster. */
	public float tellScale() {
		return this.isEnraged() ? ENRAGED_TELL : 1.0F;
	}

	/** True while the current phase is a sitting one. */
	public boolean isBraced() {
		return this.phase.isSitting();
	}

	public GaitTracker gait() {
		return this.gait;
	}

	public int getDyingTicks() {
		return this.dyingTicks;
	}

	public ServerBossEvent bossEvent() {
		return this.bossEvent;
	}

	/** XP released so far during the death sequence. Server side. */
	public int xpAwarded() {
		return this.xpAwarded;
	}

	public GreatMammothPart headPart() {
		return this.head;
	}

	public GreatMammothPart chestPart() {
		return this.chest;
	}

	public GreatMammothPart rumpPart() {
		return this.rump;
	}

	public GreatMammothPart tusksPart() {
		return this.tusks;
	}

	public @Nullable LivingEntity grabbed() {
		return this.grabbed;
	}

	public @Nullable BlockPos home() {
		return this.home;
	}

	public void setHome(BlockPos home) {
		this.home = home.immutable();
	}

	public void setLickSpots(List<BlockPos> spots) {
		this.lickSpots.clear();
		spots.forEach(pos -> this.lickSpots.add(pos.immutable()));
	}

	/** Scripted mode: no spontaneous waking, no roaming decisions, no search for a new player target. */
	public void setScripted(boolean scripted) {
		this.scripted = scripted;
	}

	// ---- scripted / manual control (server) -----------------------------------------------------

	public void wakeUp() {
		// Starts the 90-tick wake sequence from any phase; tickSleeping and a hit from an allowed
		// attacker while asleep also call it.
		this.setPhase(GreatMammothPhase.WAKING, 0);
	}

	/**
	 * Goes straight to SLEEPING, skipping the walk home and SETTLE.
	 */
	public void sleepNow() {
		this.setPhase(GreatMammothPhase.SLEEPING, 0);
	}

	/**
	 * Sets only the flag: the trumpet that tickRoam plays at 50 % health does not run and
	 * guardsCalled stays as it was.
	 */
	public void setEnragedNow(boolean enraged) {
		this.entityData.set(DATA_ENRAGED, enraged);
	}

	/** Starts a phase by its enum name, aimed at the current target. */
	public void startPhase(String name) {
		// Enum valueOf throws IllegalArgumentException on an unknown name.
		this.startPhase(GreatMammothPhase.valueOf(name), this.getTarget());
	}

	/** Starts a phase aimed at the given target; the sweep side and charge direction follow it. */
	public void startPhase(GreatMammothPhase next, @Nullable LivingEntity target) {
		if (target != null) {
			this.setTarget(target);
		}
		// With no target a sweep swings to side 1, and a charge runs 24 + 8 = 32 blocks along the
		// current facing.
		switch (next) {
			case TUSK_SWEEP -> this.setPhase(next, target != null && this.sideOf(target) < 0.0 ? -1 : 1);
			case CHARGE -> this.beginCharge(target);
			default -> this.setPhase(next, 0);
		}
	}

	/** Licks a specific spot from where the mammoth stands now. */
	public void startLicking(BlockPos lick) {
		// Skips findLick: the stand spot is the current position and arg 1 marks it grounded at
		// once, so licking starts on the next tick; lickCooldown is left as it was.
		this.lickTarget = lick.immutable();
		this.lickStand = this.position();
		this.lickDamage = 0.0F;
		this.setPhase(GreatMammothPhase.LICK, 1); // skip the walk — the scene put it there
	}

	public @Nullable BlockPos lickTarget() {
		return this.lickTarget;
	}

	// ---- immobility: nothing stuns / knocks / leashes / despawns this boss ----------------------

	@Override
	public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
		// Every effect from every source is refused, and canBeAffected agrees.
		return false;
	}

	@Override
	public boolean canBeAffected(MobEffectInstance effect) {
		return false;
	}

	@Override
	protected boolean canRide(Entity vehicle) {
		return false;
	}

	@Override
	public boolean canUsePortal(boolean allowPassengers) {
		return false;
	}

	/**
	 * Empty, so the boss never despawns; persistence is also required in the constructor and in
	 * finalizeSpawn.
	 */
	@Override
	public void checkDespawn() {
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	public boolean isPickable() {
		return false;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	/**
	 * Entity pushes and knockback are dropped; the body moves only through travel.
	 */
	@Override
	public void push(double x, double y, double z) {
	}

	@Override
	public void knockback(double power, double xd, double zd) {
	}

	@Override
	protected float sanitizeScale(float scale) {
		return 1.0F; // the boss keeps its fixed size
	}

	// ---- sounds ---------------------------------------------------------------------------------

	@Override
	public SoundSource getSoundSource() {
		return SoundSource.HOSTILE;
	}

	@Override
	protected float getSoundVolume() {
		return SOUND_VOLUME;
	}

	/**
	 * Every voiced sound is pitched between 0.5 and 0.58.
	 */
	@Override
	public float getVoicePitch() {
		return 0.5F + this.random.nextFloat() * 0.08F;
	}

	/**
	 * Any entity that can be seen as an enemy may be attacked; validTarget adds the range,
	 * dimension and game-mode checks.
	 */
	@Override
	public boolean canAttack(LivingEntity target) {
		return target.canBeSeenAsEnemy();
	}

	@Override
	public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
		return false;
	}

	@Override
	public boolean canBeLeashed() {
		return false;
	}

	@Override
	public boolean isMultipartEntity() {
		return true;
	}

	@Override
	public PartEntity<?>[] getParts() {
		return this.subEntities;
	}

	/**
	 * Keeps the boss-bar title in step with a rename.
	 */
	@Override
	public void setCustomName(@Nullable Component name) {
		super.setCustomName(name);
		this.bossEvent.setName(this.getDisplayName());
	}

	/**
	 * Silent while asleep.
	 */
	@Override
	protected @Nullable SoundEvent getAmbientSound() {
		return this.phase == GreatMammothPhase.SLEEPING ? null : SoundEvents.RAVAGER_AMBIENT;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource damageSource) {
		return SoundEvents.RAVAGER_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.RAVAGER_DEATH;
	}

	/**
	 * The next step sound is due after STRIDE more blocks of walked distance, about one per 2.6
	 * blocks.
	 */
	@Override
	protected float nextStep() {
		return this.moveDist + STRIDE;
	}

	@Override
	protected void playStepSound(BlockPos pos, BlockState block) {
		this.playSound(SoundEvents.RAVAGER_STEP, 3.0F, 0.42F + this.random.nextFloat() * 0.06F);
		this.playSound(SoundEvents.MACE_SMASH_GROUND, 0.45F, 0.55F); // the footfall's mass
	}

	/** A trumpet: a goat horn with a ravager roar under it. */
	private void trumpet(float volume) {
		// Fixed entry of the goat-horn variant list, played at half pitch under the ravager roar.
		Holder.Reference<SoundEvent> horn = SoundEvents.GOAT_HORN_SOUND_VARIANTS.get(5);
		this.playSound(horn.value(), volume, 0.5F);
		this.playSound(SoundEvents.RAVAGER_ROAR, volume, 0.45F);
	}

	// ---- persistence ----------------------------------------------------------------------------

	@Override
	public @Nullable SpawnGroupData finalizeSpawn(
			ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
			@Nullable SpawnGroupData data) {
		// A home set beforehand, for example by setHome, is kept; otherwise the spawn block
		// becomes home.
		if (this.home == null) {
			this.home = this.blockPosition();
		}
		this.setPersistenceRequired();
		return super.finalizeSpawn(level, difficulty, reason, data);
	}

	/**
	 * Only awake or asleep is saved, not the exact phase; cooldowns, target, grab and lick target
	 * are not saved either.
	 */
	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.storeNullable("Home", BlockPos.CODEC, this.home);
		output.putBoolean("Awake", this.phase.isAwake());
		output.putBoolean("Enraged", this.isEnraged());
		output.putBoolean("GuardsCalled", this.guardsCalled);
		output.putInt("DeathTicks", this.dyingTicks);
		output.store("LickSpots", BlockPos.CODEC.listOf(), List.copyOf(this.lickSpots));
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		this.home = input.read("Home", BlockPos.CODEC).orElse(null);
		// An awake mammoth resumes in ROAM; setPhase also writes the synced phase.
		this.setPhase(input.getBooleanOr("Awake", false) ? GreatMammothPhase.ROAM : GreatMammothPhase.SLEEPING, 0);
		this.entityData.set(DATA_ENRAGED, input.getBooleanOr("Enraged", false));
		this.guardsCalled = input.getBooleanOr("GuardsCalled", false);
		this.dyingTicks = input.getIntOr("DeathTicks", 0);
		this.setLickSpots(input.read("LickSpots", BlockPos.CODEC.listOf()).orElse(List.of()));
	}

	// ---- the brain ------------------------------------------------------------------------------

	private void setPhase(GreatMammothPhase next, int arg) {
		// Single entry point for phase changes: a grab cut short drops its victim, then the
		// per-phase counters and hit set are reset so the new phase starts clean.
		if (this.phase == GreatMammothPhase.TRUNK_GRAB && next != GreatMammothPhase.TRUNK_GRAB) {
			this.releaseGrab(false); // interrupted grab: the victim drops, no hit
		}
		this.phase = next;
		this.phaseTicks = 0;
		this.hitThisAttack.clear();
		this.bracedDamage = 0.0F;
		this.grabHadVictim = false;
		this.stompCentre = null;
		// Only the server writes synced data; clients pick up the phase through
		// onSyncedDataUpdated.
		if (!this.level().isClientSide()) {
			this.entityData.set(DATA_PHASE, next.ordinal());
			this.entityData.set(DATA_ARG, arg);
		}
		// sweepSide is the only part of arg kept in a field, so a later grab fling still has a
		// side.
		if (next == GreatMammothPhase.TUSK_SWEEP) {
			this.sweepSide = arg < 0 ? -1 : 1;
		}
	}

	/** Cooldown then back to walking — or, when enraged, chain straight into the next attack. */
	private void endAttack(@Nullable GreatMammothPhase chained) {
		// Cooldown is 40–70 ticks calm and 20–35 enraged. Chaining needs the enraged flag, a
		// requested phase and a target; otherwise the mammoth returns to ROAM, where the cooldown
		// runs down.
		boolean enraged = this.isEnraged();
		this.attackCooldown = enraged
				? 20 + this.random.nextInt(16)
				: 40 + this.random.nextInt(31);
		if (enraged && chained != null && this.getTarget() != null) {
			this.startPhase(chained, this.getTarget());
		} else {
			this.setPhase(GreatMammothPhase.ROAM, 0);
		}
	}

	@Override
	public void tick() {
		super.tick();
		// The body always points along the steering heading; vanilla body-rotation easing is
		// bypassed.
		this.yBodyRot = this.getYRot();
		this.yBodyRotO = this.yRotO;
		if (this.level().isClientSide()) {
			this.clientPhaseTicks++;
			this.clientTick();
		}
		// server half of the animation clock is phaseTicks, bumped in customServerAiStep
	}

	@Override
	protected void tickHeadTurn(float yBodyRotT) {
		// The body follows its own heading; only the head turns, within ±25°.
		this.yBodyRot = this.getYRot();
		this.yHeadRot = this.yBodyRot + Mth.clamp(Mth.wrapDegrees(this.yHeadRot - this.yBodyRot), -25.0F, 25.0F);
	}

	@Override
	public int getMaxHeadYRot() {
		return 25;
	}

	@Override
	public void aiStep() {
		super.aiStep();
		// Parts move after the whole vanilla step, so they match this tick's final position on
		// both sides.
		this.placeParts();
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		// Clear the steering order; the handler below reissues it if the body should move or turn
		// this tick.
		this.wantActive = false;
		this.wantFaceOnly = false;
		this.wantSpeed = 0.0;
		// Reset every tick, before the handlers; tickCharge lowers it afterwards for its run.
		this.turnRate = 3.5F * (this.isEnraged() ? 1.3F : 1.0F);

		// Fallback home for a mammoth that has neither a saved home nor one from finalizeSpawn.
		if (this.home == null) {
			this.home = this.blockPosition();
		}

		this.phaseTicks++;
		// Target upkeep is keyed to the phase clock, so its 10-tick rhythm restarts with each
		// phase change.
		if (this.phaseTicks % 10 == 0) {
			this.updateTarget(level);
		}
		if (this.lickCooldown > 0) {
			this.lickCooldown--;
		}

		switch (this.phase) {
			case SLEEPING -> this.tickSleeping(level);
			case WAKING -> this.tickWaking(level);
			case ROAM -> this.tickRoam(level);
			case APPROACH -> this.tickApproach(level);
			case RETURN -> this.tickReturn(level);
			case LICK -> this.tickLick(level);
			case TRUMPET -> this.tickTrumpet(level);
			case TUSK_SWEEP -> this.tickSweep(level);
			case STOMP, BRACE_BREAK -> this.tickStomp(level);
			case CHARGE -> this.tickCharge(level);
			case TRUNK_GRAB -> this.tickGrab(level);
			case BRACE -> this.tickBrace(level);
			case STUNNED -> {
				if (this.phaseTicks == 1) {
					this.playSound(SoundEvents.RAVAGER_STUNNED, 3.0F, 0.6F);
				}
				if (this.phaseTicks >= STUN_TICKS) {
					this.setPhase(GreatMammothPhase.ROAM, 0);
				}
			}
			// SETTLE lasts 60 ticks after arriving home, then the mammoth sleeps.
			case SETTLE -> {
				if (this.phaseTicks >= 60) {
					this.setPhase(GreatMammothPhase.SLEEPING, 0);
				}
			}
			// Phases without a case here do nothing until something calls setPhase.
			default -> { }
		}

		// Runs after the phase logic, so bar progress and visibility reflect this tick's damage
		// and phase.
		this.updateBossBar(level);
	}

	// ---- sleeping / waking ----------------------------------------------------------------------

	private void tickSleeping(ServerLevel level) {
		// Scripted mammoths never wake on their own; others check every 20 ticks. Any
		// non-spectator within 48 blocks wakes it, but one failing validTarget, such as a creative
		// player, wakes it with no target.
		if (this.scripted || this.phaseTicks % 20 != 0) {
			return;
		}
		Player nearest = level.getNearestPlayer(this.getX(), this.getY(), this.getZ(), WAKE_RANGE,
				player -> !player.isSpectator());
		if (nearest != null) {
			this.setTarget(this.validTarget(nearest) ? nearest : null);
			this.wakeUp();
		}
	}

	/**
	 * Wake timeline in ticks: turn toward the target or nearest player on 25–39, trumpet on 40,
	 * first footfall and dust on 64, ROAM on 90 with a 20-tick attack cooldown. The client shakes
	 * on 42 and 64, and updateBossBar fills the bar from 40 to 90.
	 */
	private void tickWaking(ServerLevel level) {
		int t = this.phaseTicks;
		LivingEntity target = this.getTarget();
		if (target == null) {
			// no target yet: face the nearest player during the rise
			Player nearest = level.getNearestPlayer(this.getX(), this.getY(), this.getZ(), WAKE_RANGE,
					player -> !player.isSpectator());
			if (nearest != null && t > 24 && t < 40) {
				this.faceTowards(nearest.getX(), nearest.getZ());
			}
		} else if (t > 24 && t < 40) {
			this.faceTowards(target.getX(), target.getZ());
		}
		if (t == 40) {
			this.trumpet(8.0F);
			this.playSound(SoundEvents.ENDER_DRAGON_GROWL, 4.0F, 0.55F);
		}
		if (t == 64) { // first footfall — the world shudders back to life
			this.playSound(SoundEvents.MACE_SMASH_GROUND_HEAVY, 4.0F, 0.6F);
			this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 2.0F, 0.45F);
			this.dustRing(level, this.forward(3.0), 4.0, 32);
		}
		if (t >= 90) {
			this.attackCooldown = 20;
			this.setPhase(GreatMammothPhase.ROAM, 0);
		}
	}

	// ---- roaming / approaching / returning ------------------------------------------------------

	private void tickRoam(ServerLevel level) {
		// Priority each tick: leash, enrage, lick, wander without a target, brace, then the attack
		// pick. At 8 blocks and 20° with r = 0.5 it sweeps; r below 0.3 would grab a small enough
		// target. At 20 blocks and 10° with r = 0.4 it charges, and at 12 blocks it approaches.
		if (this.scripted) {
			return;
		}
		LivingEntity target = this.getTarget();
		// The leash uses full 3D distance from the home's bottom centre: beyond 56 blocks it goes
		// home, with or without a target.
		if (this.home != null && this.distanceToSqr(Vec3.atBottomCenterOf(this.home)) > LEASH * LEASH) {
			this.setPhase(GreatMammothPhase.RETURN, 0);
			return;
		}
		// Enrage fires once, below 100 of 200 HP, and leads into the trumpet that calls guards.
		if (!this.isEnraged() && this.getHealth() < this.getMaxHealth() * 0.5F) {
			this.entityData.set(DATA_ENRAGED, true);
			this.setPhase(GreatMammothPhase.TRUMPET, 0);
			return;
		}
		// Below 85 % health (170) it looks for a lick at most every 300 ticks; the cooldown
		// restarts even when no lick is found.
		if (this.getHealth() < this.getMaxHealth() * 0.85F && this.lickCooldown <= 0) {
			this.lickCooldown = 300;
			if (this.findLick(level)) {
				this.lickDamage = 0.0F;
				this.setPhase(GreatMammothPhase.LICK, 0);
				return;
			}
		}
		if (target == null) {
			this.wander();
			// idle for too long without a target: go home
			if (++this.idleTicks > 600) {
				this.setPhase(GreatMammothPhase.RETURN, 0);
			}
			return;
		}
		this.idleTicks = 0;
		this.getLookControl().setLookAt(target, 4.0F, 20.0F);

		// A brace comes every 460–659 ticks of targeted roaming, or 320–519 when enraged, and
		// takes precedence over the attack pick.
		if (--this.braceCooldown <= 0) {
			this.braceCooldown = (this.isEnraged() ? 320 : 460) + this.random.nextInt(200);
			this.setPhase(GreatMammothPhase.BRACE, 0);
			return;
		}

		double d = this.horizontalDistanceTo(target);
		float a = Math.abs(this.angleTo(target));
		// Once the cooldown set by endAttack reaches 0 or below, an attack is picked in this same
		// tick.
		if (--this.attackCooldown > 0) {
			// between attacks: close in when far, otherwise just keep facing the target
			if (d > GRAB_REACH + 4.0) {
				this.steerTo(target.getX(), target.getZ(), ROAM_SPEED * this.speedFactor());
			} else {
				this.faceTowards(target.getX(), target.getZ());
			}
			return;
		}
		// One roll decides: when a grab is possible, below 0.3 grabs, 0.3 to 0.68 sweeps and the
		// rest stomps; otherwise below 0.68 sweeps.
		float r = this.random.nextFloat();
		if (d < SWEEP_REACH - 1.5 && a < 70.0F) {
			if (d > 3.5 && a < 35.0F && r < 0.3F && this.grabbable(target)) {
				this.setPhase(GreatMammothPhase.TRUNK_GRAB, 0);
			} else if (r < 0.68F) {
				this.setPhase(GreatMammothPhase.TUSK_SWEEP, this.sideOf(target) < 0.0 ? -1 : 1);
			} else {
				this.setPhase(GreatMammothPhase.STOMP, 0);
			}
		} else if (d < STOMP_RING_MAX - 3.0) {
			this.setPhase(GreatMammothPhase.STOMP, 0);
		} else if (d >= 14.0 && d <= 42.0 && a < 22.0F && r < 0.6F) {
			this.beginCharge(target);
		} else {
			this.setPhase(GreatMammothPhase.APPROACH, 0);
		}
	}

	/**
	 * The goal is a random point in a 28 × 28 square around home, renewed every 160–319 ticks; the
	 * mammoth walks for all but the last 60 ticks of each period and then stands. The goal is held
	 * in wantX/wantZ, the fields steerTo also writes.
	 */
	private void wander() {
		if (this.home == null) {
			return;
		}
		if (--this.wanderTicks <= 0) {
			this.wanderTicks = 160 + this.random.nextInt(160);
			this.wantX = this.home.getX() + 0.5 + (this.random.nextDouble() - 0.5) * 28.0;
			this.wantZ = this.home.getZ() + 0.5 + (this.random.nextDouble() - 0.5) * 28.0;
		}
		if (this.wanderTicks > 60) {
			this.steerTo(this.wantX, this.wantZ, ROAM_SPEED);
		}
	}

	/**
	 * Walks at APPROACH_SPEED for at most 140 ticks. Reaching 10 blocks within 50° zeroes
	 * attackCooldown, so ROAM picks an attack on its next tick.
	 */
	private void tickApproach(ServerLevel level) {
		LivingEntity target = this.getTarget();
		if (target == null || this.phaseTicks > 140) { // no target or taking too long — back to roaming
			this.setPhase(GreatMammothPhase.ROAM, 0);
			return;
		}
		this.getLookControl().setLookAt(target, 4.0F, 20.0F);
		double d = this.horizontalDistanceTo(target);
		// in reach and roughly ahead: attack at once
		if (d < GRAB_REACH && Math.abs(this.angleTo(target)) < 50.0F) {
			this.attackCooldown = 0;
			this.setPhase(GreatMammothPhase.ROAM, 0);
			return;
		}
		this.steerTo(target.getX(), target.getZ(), APPROACH_SPEED * this.speedFactor());
	}

	/**
	 * Walks home at 0.12. A target within 24 blocks of home sends it back to ROAM; arriving within
	 * 3 blocks (9 squared) settles it to sleep, or resumes ROAM if a target exists.
	 */
	private void tickReturn(ServerLevel level) {
		if (this.home == null) {
			this.setPhase(GreatMammothPhase.ROAM, 0);
			return;
		}
		Vec3 h = Vec3.atBottomCenterOf(this.home);
		LivingEntity target = this.getTarget();
		if (target != null && this.distanceToSqr(h) < 24.0 * 24.0) {
			this.setPhase(GreatMammothPhase.ROAM, 0); // someone followed us home
			return;
		}
		if (this.horizontalDistanceToSqr(h) < 9.0) {
			this.idleTicks = 0;
			this.setPhase(target == null ? GreatMammothPhase.SETTLE : GreatMammothPhase.ROAM, 0);
			return;
		}
		this.steerTo(h.x, h.z, 0.12);
	}

	// ---- attacks --------------------------------------------------------------------------------

	private void tickTrumpet(ServerLevel level) {
		// Trumpet on tick 10, guards on 20, ROAM on 60 with a 10-tick cooldown; the client shakes
		// on 12.
		int t = this.phaseTicks;
		if (t == 10) {
			this.trumpet(10.0F);
			this.playSound(SoundEvents.ENDER_DRAGON_GROWL, 5.0F, 0.5F);
		}
		if (t == 20 && !this.guardsCalled) {
			this.guardsCalled = true;
			if (GreatMammothConfig.guardsEnabled()) {
				this.callGuards(level);
			}
		}
		if (t >= 60) {
			this.attackCooldown = 10;
			this.setPhase(GreatMammothPhase.ROAM, 0);
		}
	}

	/**
	 * Counts wild adult mammoths near the body and spawns only the shortfall to GUARDS: with one
	 * already near, two spawn. Each lands at a random bearing 16–24 blocks out, on the surface of
	 * that column.
	 */
	private void callGuards(ServerLevel level) {
		int existing = level.getEntitiesOfClass(Mammoth.class, this.getBoundingBox().inflate(32.0),
				mammoth -> !mammoth.isTamed() && !mammoth.isBaby()).size();
		LivingEntity target = this.getTarget();
		for (int i = existing; i < GUARDS; i++) {
			double ang = this.random.nextDouble() * Mth.TWO_PI;
			double dist = 16.0 + this.random.nextDouble() * 8.0;
			// MOTION_BLOCKING_NO_LEAVES puts the guard above the highest motion-blocking block in
			// that column that is not leaves.
			BlockPos at = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					BlockPos.containing(this.getX() + Math.cos(ang) * dist, this.getY(), this.getZ() + Math.sin(ang) * dist));
			Mammoth guard = ModEntities.MAMMOTH.get().spawn(level, at, EntitySpawnReason.REINFORCEMENT);
			if (guard != null) {
				guard.setAge(0); // guards arrive grown — they are here to fight
				guard.setPersistenceRequired();
				if (target != null) {
					guard.alertHerd(target, 4.0);
				}
			}
		}
	}

	/**
	 * TUSK SWEEP — a head hit on everything in the arc ahead, after a 1 s tell; 2.2 s in total.
	 */
	private void tickSweep(ServerLevel level) {
		int t = this.phaseTicks;
		// Tell is 20 ticks, 15 enraged. The sound comes on tell + 1, the hit on tell + 4 (24 or
		// 19) and the end on 44 or 39, so an enraged sweep is 5 ticks shorter overall.
		int tell = Math.round(20 * this.tellScale());
		LivingEntity target = this.getTarget();
		if (t == 1) {
			this.playSound(SoundEvents.RAVAGER_ROAR, 3.0F, 0.7F);
		}
		// It keeps turning toward the target only during the tell; the swing lands wherever it
		// then faces.
		if (t < tell && target != null) {
			this.faceTowards(target.getX(), target.getZ());
		}
		if (t == tell + 1) {
			this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 4.0F, 0.45F);
			this.playSound(SoundEvents.RAVAGER_ATTACK, 3.0F, 0.6F);
		}
		if (t == tell + 4) {
			this.sweepHit(level);
		}
		if (t >= 44 - (20 - tell)) {
			// 60 % of sweeps ask to chain into a stomp; endAttack follows that only when enraged.
			this.endAttack(this.random.nextFloat() < 0.6F ? GreatMammothPhase.STOMP : null);
		}
	}

	/**
	 * Candidates come from the body box grown by 13.5 sideways and 4 vertically and are then
	 * trimmed by the arc; the sweep hits once, so hitThisAttack is not used.
	 */
	public int sweepHit(ServerLevel level) {
		int n = 0;
		for (LivingEntity e : this.victims(level, this.getBoundingBox().inflate(SWEEP_REACH + 1, 4.0, SWEEP_REACH + 1))) {
			if (this.inSweepArc(e)) {
				this.headHit(level, e);
				n++;
			}
		}
		return n;
	}

	/** The arc: ahead of the body, 3 blocks to swing reach out, within ±80°, at about body height. */
	public boolean inSweepArc(Entity e) {
		// along is the distance ahead along the facing and along / dist is the cosine of the
		// bearing, cos 80° ≈ 0.17. 10 ahead and 5 aside gives dist 11.18 and cosine 0.89, inside;
		// 2 ahead and 2.5 aside gives dist 3.2, along 2 > 1.5 and cosine 0.62, also inside.
		Vec3 f = this.forwardDir();
		double dx = e.getX() - this.getX();
		double dz = e.getZ() - this.getZ();
		double dist = Math.sqrt(dx * dx + dz * dz);
		double along = dx * f.x + dz * f.z;
		double dy = e.getY() - this.getY();
		return along > 1.5
				&& dist >= 3.0 && dist <= SWEEP_REACH
				&& along / Math.max(1.0E-6, dist) >= Math.cos(Math.toRadians(80.0))
				&& dy > -2.0 && dy < 7.0;
	}

	private void tickStomp(ServerLevel level) {
		int t = this.phaseTicks;
		boolean ringStomp = this.phase == GreatMammothPhase.STOMP;
		// STOMP tells for 30 ticks and BRACE_BREAK for 16; enraged they round to 23 and 12. Impact
		// is tell + 3, the ring runs 11 ticks from impact, and the phase ends at 60 − (30 − tell):
		// 60 and 46 when calm.
		int tell = Math.round((ringStomp ? 30 : 16) * this.tellScale());
		if (t == 1) {
			Holder.Reference<SoundEvent> horn = SoundEvents.GOAT_HORN_SOUND_VARIANTS.get(5);
			this.playSound(horn.value(), 6.0F, 0.65F);
			this.playSound(SoundEvents.RAVAGER_ROAR, 4.0F, 0.5F);
		}
		int impact = tell + 3;
		if (t == impact) {
			this.playSound(SoundEvents.MACE_SMASH_GROUND_HEAVY, 5.0F, 0.6F);
			this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 3.0F, 0.45F);
			this.stompCentre = this.forward(3.2);
		}
		// Each tick hits the band between the previous and current radius: 0–2 on the impact tick,
		// then 2–3, 3–4 and so on up to 11–12 ten ticks later. Only grounded entities are hit, so
		// jumping over the band dodges it, and hitThisAttack keeps it to one hit each.
		if (this.stompCentre != null && t >= impact && t <= impact + 10) {
			double r0 = this.ringRadius(t - impact - 1);
			double r1 = this.ringRadius(t - impact);
			this.ringHit(level, this.stompCentre, r0, r1);
			this.dustRing(level, this.stompCentre, r1, 18 + (int) (r1 * 3.0));
		}
		if (t >= 60 - (30 - tell)) {
			// target far out: an enraged mammoth may chain straight into a charge
			boolean far = this.getTarget() != null && this.horizontalDistanceTo(this.getTarget()) > STOMP_RING_MAX;
			this.endAttack(far && this.random.nextFloat() < 0.35F ? GreatMammothPhase.CHARGE : null);
		}
	}

	/** The ring starts at 2 blocks and grows one block per tick, up to {@link #STOMP_RING_MAX}. */
	public double ringRadius(int k) {
		return k < 0 ? 0.0 : Math.min(STOMP_RING_MAX, 2.0 + k);
	}

	public int ringHit(ServerLevel level, Vec3 centre, double r0, double r1) {
		int n = 0;
		// The query box is the square around the ring plus one block, from 2 below to 3 above the
		// centre; the ±0.6 slack then widens the band a little.
		AABB box = new AABB(centre.x - r1 - 1, centre.y - 2.0, centre.z - r1 - 1,
				centre.x + r1 + 1, centre.y + 3.0, centre.z + r1 + 1);
		for (LivingEntity e : this.victims(level, box)) {
			double d = Math.hypot(e.getX() - centre.x, e.getZ() - centre.z);
			if (d >= r0 - 0.6 && d <= r1 + 0.6 && e.onGround() && this.hitThisAttack.add(e.getId())) {
				this.wingHit(level, e, centre.x, centre.z);
				n++;
			}
		}
		return n;
	}

	/**
	 * Aims at where the target stands now and runs 8 blocks past it, clamped: a target 20 away
	 * gives 28, 5 away gives 16, 40 away gives 40.
	 */
	private void beginCharge(@Nullable LivingEntity target) {
		Vec3 f = this.forwardDir();
		double dist = 24.0;
		if (target != null) {
			double dx = target.getX() - this.getX();
			double dz = target.getZ() - this.getZ();
			// The 1e-4 floor keeps a target on the body's centre from causing a division by zero.
			double len = Math.max(1.0E-4, Math.sqrt(dx * dx + dz * dz));
			f = new Vec3(dx / len, 0.0, dz / len);
			dist = len;
		}
		this.chargeDirX = f.x;
		this.chargeDirZ = f.z;
		this.chargeDistance = Mth.clamp(dist + 8.0, 16.0, 40.0);
		this.chargeRun = 0;
		this.setPhase(GreatMammothPhase.CHARGE, 0);
	}

	private void tickCharge(ServerLevel level) {
		int t = this.phaseTicks;
		// Tell is 30 ticks, 23 enraged, spent turning toward the locked direction with stamping
		// sounds; the start point is taken on the last tell tick.
		int tell = Math.round(30 * this.tellScale());
		if (t == 1) {
			this.playSound(SoundEvents.RAVAGER_ROAR, 4.0F, 0.6F);
		}
		if (t < tell) {
			// line up along the charge direction
			this.faceTowards(this.getX() + this.chargeDirX * 10.0, this.getZ() + this.chargeDirZ * 10.0);
			if (t % 8 == 4) {
				this.playSound(SoundEvents.RAVAGER_STEP, 2.0F, 0.5F);
			}
			if (t == tell - 1) {
				this.chargeStartX = this.getX();
				this.chargeStartZ = this.getZ();
			}
			return;
		}
		this.chargeRun++;
		double travelled = Math.hypot(this.getX() - this.chargeStartX, this.getZ() - this.chargeStartZ);
		// A wall is a horizontal collision that has slowed the body below 0.12 blocks per tick,
		// checked only after 4 run ticks so the run can build up speed.
		boolean wall = this.chargeRun > 4 && this.horizontalCollision
				&& this.getDeltaMovement().horizontalDistance() < 0.12;
		if (wall) {
			// ran into a wall: stunned
			this.playSound(SoundEvents.MACE_SMASH_GROUND_HEAVY, 4.0F, 0.5F);
			this.setPhase(GreatMammothPhase.STUNNED, 0);
			return;
		}
		// The run ends after chargeDistance of travel or 70 run ticks, with no chained attack.
		if (travelled >= this.chargeDistance || this.chargeRun > 70) {
			this.endAttack(null);
			return;
		}
		// Set after customServerAiStep's reset, so the run holds close to a straight line.
		this.turnRate = 0.6F;
		double speed = CHARGE_SPEED * (this.isEnraged() ? 1.2 : 1.0);
		// Steers at a point 30 blocks out along the locked direction, not at the target, so the
		// run does not follow a target that sidesteps.
		this.steerTo(this.getX() + this.chargeDirX * 30.0, this.getZ() + this.chargeDirZ * 30.0, speed);
		this.trampleHit(level);
		if (this.chargeRun % 3 == 0) {
			level.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 0.3, this.getZ(),
					6, 2.5, 0.2, 2.5, 0.02);
		}
	}

	/**
	 * The front box over tusks and head, grown by 0.5, deals head hits; anything else touching the
	 * body gets a wing hit pushing it away from the body centre. The shared hitThisAttack set
	 * stops a second hit in the same charge, and the head hit is checked first.
	 */
	public int trampleHit(ServerLevel level) {
		int n = 0;
		AABB front = this.tusks.getBoundingBox()
				.inflate(0.5)
				.minmax(this.head.getBoundingBox().inflate(0.5));
		for (LivingEntity e : this.victims(level, front)) {
			if (this.hitThisAttack.add(e.getId())) {
				this.headHit(level, e);
				n++;
			}
		}
		for (LivingEntity e : this.victims(level, this.getBoundingBox().inflate(0.6, 0.0, 0.6))) {
			if (this.hitThisAttack.add(e.getId())) {
				this.wingHit(level, e, this.getX(), this.getZ());
				n++;
			}
		}
		return n;
	}

	/**
	 * TRUNK GRAB — snatch a small enough mob out of the cone ahead, lift and hold it at the trunk tip,
	 * then fling it forward for wing-hit damage. Enough head damage frees the victim early.
	 */
	private void tickGrab(ServerLevel level) {
		int t = this.phaseTicks;
		int tell = Math.round(16 * this.tellScale()); // ~0.8 s, enraged 0.6
		int strike = tell + 3;
		// Calm timeline: tell 16, strike 19, lift over the next 12 ticks, hold, fling 56, end 70;
		// a miss ends at strike + 22 = 41. The enraged tell of 12 moves every mark 4 ticks
		// earlier.
		int fling = tell + 6 + 12 + 22;
		LivingEntity target = this.getTarget();
		if (t == 1) {
			this.playSound(SoundEvents.RAVAGER_AMBIENT, 4.0F, 0.45F);
		}
		if (t < tell && target != null) {
			this.faceTowards(target.getX(), target.getZ());
		}
		if (t == strike) {
			this.playSound(SoundEvents.RAVAGER_ATTACK, 3.0F, 0.55F);
			// Prefers the current target when it is in the cone and small enough, otherwise the
			// nearest such victim.
			LivingEntity victim = this.findGrabVictim(level, target);
			if (victim != null) {
				this.grabbed = victim;
				this.grabHadVictim = true;
				this.grabHeadDamage = 0.0F;
				this.entityData.set(DATA_ARG, victim.getId()); // clients pin it to the trunk while it rides
			}
		}
		if (this.grabbed != null) {
			LivingEntity victim = this.grabbed;
			// A victim that died, left the dimension, became a spectator or is a creative player
			// is dropped without a fling.
			if (!victim.isAlive() || victim.level() != this.level()
					|| victim.isSpectator() || (victim instanceof Player p && (p.isCreative()))) {
				this.releaseGrab(false);
			} else if (t >= fling) {
				this.releaseGrab(true);
			} else {
				// (t − strike) / 12 reaches 1 twelve ticks after the strike; smooth shapes it
				// before grabPoint maps it onto the trunk path.
				float k = GreatMammothPose.smooth((t - strike) / 12.0F);
				this.pin(victim, this.grabPoint(k));
			}
		}
		// A grab that caught something runs to fling + 14; a miss ends 22 ticks after the strike.
		int end = this.grabHadVictim
				? fling + 14
				: strike + 22;
		if (t >= end) {
			this.endAttack(null);
		}
	}

	/** Trunk tip in world space: 10.8 → 12.6 blocks ahead, 0 → 10.1 blocks up. */
	public Vec3 grabPoint(float lift) {
		// Height is 10.2 × lift − 0.1, floored at 0: lift 0 gives 10.8 ahead at ground level, lift
		// 1 gives 12.6 ahead and 10.1 up.
		return this.forward(10.8 + 1.8 * lift)
				.add(0.0, Math.max(0.0, 0.9 + 10.2 * lift - 1.0), 0.0);
	}

	/**
	 * Candidates come from the body box grown by 12 sideways and 4 vertically; the cone test then
	 * trims them.
	 */
	private @Nullable LivingEntity findGrabVictim(ServerLevel level, @Nullable LivingEntity preferred) {
		if (preferred != null && this.inGrabCone(preferred) && this.grabbable(preferred)) {
			return preferred;
		}
		LivingEntity best = null;
		double bestD = Double.MAX_VALUE;
		for (LivingEntity e : this.victims(level, this.getBoundingBox().inflate(GRAB_REACH + 2, 4.0, GRAB_REACH + 2))) {
			double d = this.distanceToSqr(e);
			if (this.inGrabCone(e) && this.grabbable(e) && d < bestD) {
				best = e;
				bestD = d;
			}
		}
		return best;
	}

	/**
	 * Narrower than the sweep: at least 3 blocks ahead, within 10, inside ±40° (cosine at least
	 * 0.77) and from 2 below to 6 above the feet.
	 */
	public boolean inGrabCone(Entity e) {
		Vec3 f = this.forwardDir();
		double dx = e.getX() - this.getX();
		double dz = e.getZ() - this.getZ();
		double dist = Math.sqrt(dx * dx + dz * dz);
		double along = dx * f.x + dz * f.z;
		double dy = e.getY() - this.getY();
		return along >= 3.0 && dist <= GRAB_REACH
				&& along / Math.max(1.0E-6, dist) >= Math.cos(Math.toRadians(40.0))
				&& dy > -2.0 && dy < 6.0;
	}

	/** Sub-mammoth-sized mobs only — and never the boss's own kind. */
	private boolean grabbable(LivingEntity e) {
		// A player at 0.6 × 1.8 qualifies; anything wider than 2 or taller than 3 does not.
		return e.getBbWidth() <= 2.0F && e.getBbHeight() <= 3.0F && !(e instanceof GreatMammoth);
	}

	/**
	 * Pin a victim to the trunk tip: speed, jump and gravity are cancelled (−100 %), the victim is
	 * pulled toward the point (teleported if it is far off) and marked for a full sync each tick.
	 */
	private void pin(LivingEntity victim, Vec3 point) {
		// Modifiers are added once and stay until unlock; lock skips ids already present.
		lock(victim, Attributes.MOVEMENT_SPEED, GRAB_MOVE);
		lock(victim, Attributes.JUMP_STRENGTH, GRAB_JUMP);
		lock(victim, Attributes.GRAVITY, GRAB_GRAVITY);
		// A riding victim is dismounted first, so the pin moves the victim and not its mount.
		if (victim.isPassenger()) {
			victim.stopRiding();
		}
		Vec3 d = point.subtract(victim.position());
		// More than 3 blocks off, it jumps straight to the point; otherwise its velocity is half
		// the gap, closing 50 % of it per tick.
		if (d.length() > 3.0) {
			victim.teleportTo(point.x, point.y, point.z);
			victim.setDeltaMovement(Vec3.ZERO);
		} else {
			victim.setDeltaMovement(d.scale(0.5)); // servo on the client step too (hurtMarked = full sync)
		}
		// Resetting fall distance every tick keeps the lift from building up fall distance for the
		// later drop.
		victim.resetFallDistance();
		victim.hurtMarked = true;
		if (victim instanceof Mob mob) {
			mob.getNavigation().stop();
		}
	}

	/**
	 * ADD_MULTIPLIED_TOTAL with −1 multiplies the final value by 0. The hasModifier check matters
	 * because adding a modifier whose id is already present throws.
	 */
	private static void lock(LivingEntity victim, Holder<Attribute> attribute, Identifier id) {
		AttributeInstance instance = victim.getAttribute(attribute);
		if (instance != null && !instance.hasModifier(id)) {
			instance.addTransientModifier(new AttributeModifier(id, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		}
	}

	/**
	 * Removes all three ids from all three attributes; removing an absent id does nothing, so this
	 * also runs without effect on a victim that was never locked.
	 */
	private static void unlock(LivingEntity victim) {
		for (Holder<Attribute> attribute
				: List.of(Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH, Attributes.GRAVITY)) {
			AttributeInstance instance = victim.getAttribute(attribute);
			if (instance != null) {
				instance.removeModifier(GRAB_MOVE);
				instance.removeModifier(GRAB_JUMP);
				instance.removeModifier(GRAB_GRAVITY);
			}
		}
	}

	/**
	 * grabbed is cleared first, so repeated calls do nothing. A fling gives the victim 1.3
	 * forward, 0.25 toward sweepSide and 0.55 up, and deals WING_HIT_DAMAGE as a mob attack.
	 */
	private void releaseGrab(boolean fling) {
		LivingEntity victim = this.grabbed;
		this.grabbed = null;
		if (victim == null) {
			return;
		}
		unlock(victim);
		if (fling && this.level() instanceof ServerLevel level) {
			Vec3 f = this.forwardDir();
			Vec3 right = new Vec3(-f.z, 0.0, f.x);
			victim.setDeltaMovement(f.scale(1.3).add(right.scale(0.25 * this.sweepSide)).add(0.0, 0.55, 0.0));
			victim.hurtMarked = true;
			DamageSource source = this.damageSources().mobAttack(this);
			victim.hurtServer(level, source, WING_HIT_DAMAGE);
			EnchantmentHelper.doPostAttackEffects(level, victim, source);
			this.playSound(SoundEvents.PLAYER_ATTACK_KNOCKBACK, 3.0F, 0.5F);
		}
	}

	/**
	 * BRACE — holds its ground for 8 s, jabbing with the tusks every 2.5 s until the last few ticks.
	 */
	private void tickBrace(ServerLevel level) {
		int t = this.phaseTicks;
		if (t == 1) {
			this.playSound(SoundEvents.RAVAGER_ROAR, 3.0F, 0.4F);
		}
		LivingEntity target = this.getTarget();
		if (target != null && t % 20 == 0) {
			this.getLookControl().setLookAt(target, 2.0F, 10.0F); // a slow re-aim, not free tracking
		}
		// 50-tick cycle: a grunt on 28 and a jab on 42, so jabs land on ticks 42, 92 and 142; the
		// cut-off at 146 prevents a fourth, and the brace ends at 160.
		int cyc = t % 50;
		if (t < 146) {
			if (cyc == 28) {
				this.playSound(SoundEvents.RAVAGER_AMBIENT, 3.0F, 0.5F);
			}
			if (cyc == 42) {
				this.playSound(SoundEvents.RAVAGER_ATTACK, 3.0F, 0.55F);
				this.jabHit(level);
			}
		}
		if (t >= 160) {
			this.setPhase(GreatMammothPhase.ROAM, 0);
		}
	}

	/**
	 * Hits everything touching the tusk box grown by 0.6 sideways and 0.5 vertically; without a
	 * hitThisAttack check, each jab can hit the same entity again.
	 */
	public int jabHit(ServerLevel level) {
		int n = 0;
		for (LivingEntity e : this.victims(level, this.tusks.getBoundingBox().inflate(0.6, 0.5, 0.6))) {
			this.headHit(level, e);
			n++;
		}
		return n;
	}

	// ---- hit resolution -------------------------------------------------------------------------

	/** HEAD HIT (tusks/trunk): a mob attack for {@link #HEAD_HIT_DAMAGE}. */
	public void headHit(ServerLevel level, LivingEntity target) {
		// After the damage, EnchantmentHelper runs its post-attack effects for the same source.
		DamageSource source = this.damageSources().mobAttack(this);
		target.hurtServer(level, source, HEAD_HIT_DAMAGE);
		EnchantmentHelper.doPostAttackEffects(level, target, source);
	}

	/** WING HIT (stomp ring / charge body): pushes the target away from (xm, zm) and, unless sitting, hurts it. */
	public void wingHit(ServerLevel level, LivingEntity target, double xm, double zm) {
		double xd = target.getX() - xm;
		double zd = target.getZ() - zm;
		// The push is offset divided by squared distance times WING_PUSH, so it falls off as 1/d:
		// a target 2 blocks east is pushed 2.0 east, one 10 blocks east 0.4.
		double dd = Math.max(xd * xd + zd * zd, WING_PUSH_MIN);
		target.push(xd / dd * WING_PUSH, WING_PUSH_UP, zd / dd * WING_PUSH);
		// hurtMarked makes the server send the new velocity to the target's client.
		target.hurtMarked = true;
		// no damage if the target was hurt by a mob within the last two ticks
		if (!this.phase.isSitting() && target.getLastHurtByMobTimestamp() < target.tickCount - 2) {
			DamageSource source = this.damageSources().mobAttack(this);
			target.hurtServer(level, source, WING_HIT_DAMAGE);
			EnchantmentHelper.doPostAttackEffects(level, target, source);
		}
	}

	/**
	 * One filter for every attack: alive, not this body or any great mammoth, not a wild mammoth,
	 * not creative or spectator.
	 */
	private List<LivingEntity> victims(ServerLevel level, AABB area) {
		return level.getEntitiesOfClass(LivingEntity.class, area, entity -> entity != this
				&& entity.isAlive()
				// wild mammoths are spared; tame ones are fair game
				&& !(entity instanceof GreatMammoth)
				&& !(entity instanceof Mammoth mammoth && !mammoth.isTamed())
				&& EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity));
	}

	// ---- the salt lick: heal for up to 200 ticks, then leave ------------------------------------

	private boolean findLick(ServerLevel level) {
		// Candidates are the lick list or, when it is empty, every salt lick in a 65 × 17 × 65 box
		// around the body (32 sideways, 4 below, 12 above), about 72,000 block reads. Each
		// candidate is rechecked as still a salt lick within 32 blocks in a straight line, and the
		// nearest wins.
		BlockPos best = null;
		double bestD = Double.MAX_VALUE;
		List<BlockPos> candidates = new ArrayList<>(this.lickSpots);
		if (candidates.isEmpty()) {
			// No lick list given: scan the area around the body.
			int r = (int) LICK_SEARCH_RANGE;
			BlockPos c = this.blockPosition();
			for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -4, -r), c.offset(r, 12, r))) {
				if (level.getBlockState(p).is(ModBosses.SALT_LICK.get())) {
					candidates.add(p.immutable());
				}
			}
		}
		for (BlockPos p : candidates) {
			if (!level.getBlockState(p).is(ModBosses.SALT_LICK.get())) {
				continue;
			}
			double d = this.distanceToSqr(Vec3.atCenterOf(p));
			if (d < LICK_SEARCH_RANGE * LICK_SEARCH_RANGE && d < bestD) {
				best = p;
				bestD = d;
			}
		}
		if (best == null) {
			return false;
		}
		this.lickTarget = best;
		// The stand spot lies 5.5 blocks from the lick's bottom centre toward the mammoth: a
		// mammoth 11 blocks east of the lick stands 5.5 east of it.
		Vec3 c = Vec3.atBottomCenterOf(best);
		double dx = this.getX() - c.x;
		double dz = this.getZ() - c.z;
		double len = Math.max(1.0E-4, Math.sqrt(dx * dx + dz * dz));
		this.lickStand = new Vec3(c.x + dx / len * 5.5, this.getY(), c.z + dz / len * 5.5);
		return true;
	}

	private void tickLick(ServerLevel level) {
		BlockPos lick = this.lickTarget;
		if (lick == null || this.lickStand == null) {
			this.setPhase(GreatMammothPhase.ROAM, 0);
			return;
		}
		// The client reads the same arg to raise the trunk only once grounded.
		boolean licking = this.entityData.get(DATA_ARG) == 1;
		// A lick that vanishes while licking punishes the boss; one that vanishes during the walk
		// only cancels the trip.
		if (!level.getBlockState(lick).is(ModBosses.SALT_LICK.get())) {
			if (licking) {
				this.brokenLick(level, lick);
			}
			this.lickTarget = null;
			this.setPhase(GreatMammothPhase.ROAM, 0);
			return;
		}
		if (!licking) {
			if (this.horizontalDistanceToSqr(this.lickStand) < 1.5 * 1.5) {
				this.entityData.set(DATA_ARG, 1); // grounded — the trunk raises, the lick begins
				// Restarting the phase clock here keeps the walk timeout and LICK_TICKS apart.
				this.phaseTicks = 0;
			} else if (this.phaseTicks > 200) {
				this.setPhase(GreatMammothPhase.ROAM, 0); // took too long to get there — back to walking
			} else {
				this.steerTo(this.lickStand.x, this.lickStand.z, APPROACH_SPEED * this.speedFactor());
			}
			return;
		}
		this.faceTowards(lick.getX() + 0.5, lick.getZ() + 0.5);
		// Healing is keyed to tickCount, not phaseTicks: one HP per 10 ticks.
		if (this.tickCount % HEAL_INTERVAL == 0 && this.getHealth() < this.getMaxHealth()) {
			this.setHealth(this.getHealth() + HEAL_AMOUNT);
		}
		if (this.phaseTicks % 20 == 5) {
			this.playSound(SoundEvents.GENERIC_EAT.value(), 1.5F, 0.5F);
			level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
							ModBosses.SALT_LICK.get().defaultBlockState()),
					lick.getX() + 0.5, lick.getY() + 0.5, lick.getZ() + 0.5, 6, 0.4, 0.3, 0.4, 0.05);
		}
		// Ends at 200 ticks, at full health, or after 20 health lost while a target exists; a
		// scripted mammoth keeps licking until its scene moves it on.
		boolean done = this.phaseTicks >= LICK_TICKS
				|| this.getHealth() >= this.getMaxHealth()
				|| this.lickDamage >= 20.0F && this.getTarget() != null;
		if (done && !this.scripted) {
			this.attackCooldown = 0; // attack right away
			this.setPhase(GreatMammothPhase.ROAM, 0);
		}
	}

	/**
	 * Blames the nearest player within 64 blocks of the lick for 100 ticks, then deals
	 * BROKEN_LICK_DAMAGE through the head with the attacker check bypassed, so the part reduction
	 * does not apply.
	 */
	public void brokenLick(ServerLevel level, BlockPos pos) {
		Player player = level.getNearestPlayer(LICK_BREAKER, pos.getX(), pos.getY(), pos.getZ());
		if (player != null) {
			this.setLastHurtByPlayer(player, 100); // the breaker gets the credit
		}
		this.hurt(level, this.head, this.damageSources().generic(), BROKEN_LICK_DAMAGE, true);
		this.trumpet(5.0F);
	}

	// ---- part damage ----------------------------------------------------------------------------

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
		// Damage that reaches the body directly counts as a chest hit and takes the non-head
		// reduction: a 20-point hit removes 20 / 4 + 1 = 6.
		return this.hurt(level, this.chest, source, damage);
	}

	/**
	 * Damage to a part: non-head parts pass on a quarter of the damage plus up to 1; only allowed
	 * attackers deal it, and a real hit wakes a sleeping mammoth.
	 */
	public boolean hurt(ServerLevel level, GreatMammothPart part, DamageSource source, float damage) {
		return this.hurt(level, part, source, damage, false);
	}

	private boolean hurt(ServerLevel level, GreatMammothPart part, DamageSource source, float damage, boolean always) {
		if (this.isDeadOrDying()) {
			return false;
		}
		// Sitting blocks arrows and wind charges completely, before the part rule.
		damage = this.onHurtInPhase(source, damage);
		// 8 becomes 2 + 1 = 3 and 0.5 becomes 0.125 + 0.5 = 0.625.
		if (part != this.head) {
			// a quarter of the damage plus up to 1
			damage = damage / 4.0F + Math.min(damage, 1.0F);
		}
		if (damage < 0.01F) { // no-op hits never wake or enrage it
			return false;
		}
		// Without always, the attacker must pass isAllowedAttacker; either way the method returns
		// true once past the 0.01 check.
		if (always || isAllowedAttacker(source)) {
			float before = this.getHealth();
			super.hurtServer(level, source, damage);
			// lost is the health actually removed after vanilla damage handling, and it feeds
			// every counter below.
			float lost = before - this.getHealth();
			// Only a hit that passed the attacker check wakes the mammoth, and only from SLEEPING
			// or SETTLE; the attacker becomes the target if valid.
			if ((this.phase == GreatMammothPhase.SLEEPING || this.phase == GreatMammothPhase.SETTLE)
					&& !this.scripted) {
				if (source.getEntity() instanceof LivingEntity attacker && this.validTarget(attacker)) {
					this.setTarget(attacker);
				}
				this.wakeUp();
			}
			if (this.phase.isSitting()) {
				this.bracedDamage += lost;
				// More than 50 health lost within one sitting phase breaks it into BRACE_BREAK.
				if (this.bracedDamage > SITTING_ALLOWED_DAMAGE * this.getMaxHealth()) {
					this.bracedDamage = 0.0F;
					this.setPhase(GreatMammothPhase.BRACE_BREAK, 0);
				}
			}
			if (this.phase == GreatMammothPhase.LICK) {
				this.lickDamage += lost;
			}
			if (this.grabbed != null && part == this.head) {
				this.grabHeadDamage += lost;
				if (this.grabHeadDamage >= GRAB_FREE_DAMAGE) {
					this.releaseGrab(false);
				}
			}
		}
		return true;
	}

	private float onHurtInPhase(DamageSource source, float damage) {
		if (this.phase.isSitting() && (source.getDirectEntity() instanceof AbstractArrow
				|| source.getDirectEntity() instanceof WindCharge)) {
			this.playSound(SoundEvents.SHIELD_BLOCK.value(), 1.0F, 0.6F); // blocked like a shield
			return 0.0F;
		}
		return damage;
	}

	/**
	 * Allowed attackers: players, damage that always hurts ender dragons, owned pets whose owner is a
	 * player or not loaded, and iron golems.
	 */
	public static boolean isAllowedAttacker(DamageSource source) {
		// A pet counts when it has an owner reference and that owner is either not loaded or a
		// player; damage from every other mob is ignored by hurt.
		Entity e = source.getEntity();
		if (e instanceof Player || source.is(DamageTypeTags.ALWAYS_HURTS_ENDER_DRAGONS)) {
			return true;
		}
		return (e instanceof OwnableEntity owned && owned.getOwnerReference() != null
				&& (owned.getOwner() == null || owned.getOwner() instanceof Player))
				|| e instanceof IronGolem;
	}

	// ---- death ----------------------------------------------------------------------------------

	public void kill(ServerLevel level) {
		// Calls the vanilla damage path directly, bypassing the part rule and the attacker check,
		// with damage large enough to kill.
		super.hurtServer(level, this.damageSources().genericKill(), Float.MAX_VALUE);
	}

	@Override
	protected void tickDeath() {
		// Counts on both sides: placeParts uses it to lower the parts and the client shakes on
		// 118.
		this.dyingTicks++;
		this.bossEvent.setProgress(0.0F);
		if (!(this.level() instanceof ServerLevel level)) {
			return;
		}
		// At tick 1 the kill record decides the XP tier, before this kill is recorded at the end,
		// and any held victim is dropped.
		if (this.dyingTicks == 1) {
			GreatMammothKills kills = GreatMammothKills.get(level.getServer());
			this.awardedFirstKill = !kills.previouslyKilled();
			this.releaseGrab(false); // the boss lets go
		}
		int xp = this.awardedFirstKill ? XP_FIRST_KILL : XP_AFTER;
		if (this.dyingTicks == 44) { // crash landing: heavy goat horn + ravager death under it
			Holder.Reference<SoundEvent> horn = SoundEvents.GOAT_HORN_SOUND_VARIANTS.get(7);
			this.playSound(horn.value(), 10.0F, 0.42F);
			this.playSound(SoundEvents.RAVAGER_DEATH, 6.0F, 0.4F);
		}
		if (this.dyingTicks == 118) { // the body hits the ground
			this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 4.0F, 0.4F);
			this.playSound(SoundEvents.MACE_SMASH_GROUND_HEAVY, 6.0F, 0.45F);
			this.dustRing(level, this.position(), 5.0, 48);
			level.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 2.0, this.getZ(),
					60, 4.0, 1.5, 4.0, 0.05);
		}
		// Ticks 155, 160 … 200 each release 8 % of the tier, ten times, and tick 200 adds the 20 %
		// tail, for 100 % in all; both obey the mob-drops game rule.
		if (this.dyingTicks > 150 && this.dyingTicks % 5 == 0 && level.getGameRules().get(GameRules.MOB_DROPS)) {
			this.awardXp(level, Mth.floor(xp * 0.08F)); // the XP splatter
		}
		if (this.dyingTicks >= DEATH_TICKS) {
			if (level.getGameRules().get(GameRules.MOB_DROPS)) {
				this.awardXp(level, Mth.floor(xp * 0.2F)); // held-back tail on the carcass
			}
			// Recording the kill, placing the remains and removing the entity all happen on the
			// last death tick.
			GreatMammothKills.get(level.getServer()).recordKill();
			GreatMammothLair.placeRemains(level, this.blockPosition(), this.getYRot(), this.awardedFirstKill);
			this.bossEvent.removeAllPlayers();
			this.bossEvent.setVisible(false);
			this.remove(RemovalReason.KILLED);
			this.gameEvent(GameEvent.ENTITY_DIE);
		}
	}

	/**
	 * Credits the last player who hurt it, which brokenLick can set; the NeoForge hook may change
	 * the amount, and the orbs appear 3 blocks up moving upward.
	 */
	private void awardXp(ServerLevel level, int amount) {
		Player killer = this.getLastHurtByPlayer() instanceof Player p ? p : null;
		int award = EventHooks.getExperienceDrop(this, killer, amount);
		this.xpAwarded += award;
		ExperienceOrb.awardWithDirection(level, this.position().add(0.0, 3.0, 0.0),
				new Vec3(0.0, 1.0, 0.0), award);
	}

	/**
	 * Any removal, not only death, drops a held victim with its modifiers cleared and empties the
	 * boss bar.
	 */
	@Override
	public void remove(RemovalReason reason) {
		super.remove(reason);
		this.releaseGrab(false);
		this.bossEvent.removeAllPlayers();
	}

	// ---- boss bar -------------------------------------------------------------------------------

	private void updateBossBar(ServerLevel level) {
		boolean awake = this.phase.isAwake() && this.isAlive();
		this.bossEvent.setVisible(awake);
		float health = this.getHealth() / this.getMaxHealth();
		// At waking tick 65 the bar shows at most (65 − 40) / 50 = 0.5.
		if (this.phase == GreatMammothPhase.WAKING) {
			// fills from 0 to full over waking ticks 40 to 90 instead of snapping
			health = Math.min(health, Mth.clamp((this.phaseTicks - 40) / 50.0F, 0.0F, 1.0F));
		}
		this.bossEvent.setProgress(health);
		// Viewers are rescanned every PLAYER_SCAN_INTERVAL ticks; between scans only visibility
		// and progress change.
		if (++this.bossBarScan < PLAYER_SCAN_INTERVAL) {
			return;
		}
		this.bossBarScan = 0;
		// Players within FIGHT_RANGE see the bar while it is awake; everyone else loses it.
		Set<ServerPlayer> inRange = new HashSet<>();
		if (awake) {
			for (ServerPlayer player : level.players()) {
				if (this.inFightRange(player)) {
					inRange.add(player);
					this.bossEvent.addPlayer(player);
				}
			}
		}
		// Removes each current viewer not found in range on this scan, walking a copy of the
		// viewer set while removing from it.
		for (ServerPlayer player : List.copyOf(this.bossEvent.getPlayers())) {
			if (!inRange.contains(player)) {
				this.bossEvent.removePlayer(player);
			}
		}
	}

	/**
	 * Alive, same dimension and within 96 blocks in 3D.
	 */
	public boolean inFightRange(Player player) {
		return player.isAlive() && player.level() == this.level()
				&& player.distanceToSqr(this) <= FIGHT_RANGE * FIGHT_RANGE;
	}

	// ---- target acquisition ---------------------------------------------------------------------

	/** Target upkeep while awake (every 10 ticks): keep a valid target, favour attackers, else the nearest valid player. */
	private void updateTarget(ServerLevel level) {
		if (!this.phase.isAwake()) {
			return;
		}
		LivingEntity t = this.getTarget();
		if (t != null && !this.validTarget(t)) {
			t = null;
		}
		LivingEntity attacker = this.getLastHurtByMob();
		// An attacker replaces a valid existing target only on one check in four, so the target
		// does not switch on every hit.
		if (attacker != null && this.validTarget(attacker) && (t == null || this.random.nextInt(4) == 0)) {
			t = attacker; // you hit it, you're the problem
		}
		if (t == null && !this.scripted) {
			Player p = level.getNearestPlayer(this.getX(), this.getY(), this.getZ(), WAKE_RANGE,
					e -> e instanceof LivingEntity l && this.validTarget(l));
			t = p;
		}
		this.setTarget(t);
	}

	public boolean validTarget(LivingEntity e) {
		if (!e.isAlive() || e.level() != this.level() || e == this
				|| e instanceof GreatMammoth) {
			return false;
		}
		if (e instanceof Player p && (p.isCreative() || p.isSpectator())) {
			return false;
		}
		// 5184 is 72², so anything more than 72 blocks from home is not a valid target, beyond the
		// 56-block leash.
		if (this.home != null && e.distanceToSqr(Vec3.atBottomCenterOf(this.home)) > 5184.0) {
			return false;
		}
		return this.canAttack(e);
	}

	// ---- hand-steering --------------------------------------------------------------------------

	private double speedFactor() {
		return this.isEnraged() ? ENRAGED_SPEED : 1.0;
	}

	/**
	 * steerTo and faceTowards both write the same one-tick order; the last call in a tick wins.
	 */
	public void steerTo(double x, double z, double speed) {
		this.wantActive = true;
		this.wantFaceOnly = false;
		this.wantX = x;
		this.wantZ = z;
		this.wantSpeed = speed;
	}

	public void faceTowards(double x, double z) {
		this.wantActive = true;
		this.wantFaceOnly = true;
		this.wantX = x;
		this.wantZ = z;
		this.wantSpeed = 0.0;
	}

	/** Client: vanilla travel. Server: hand-steered toward the wanted point, crushing blocks ahead. */
	@Override
	public void travel(Vec3 input) {
		if (this.level().isClientSide()) {
			super.travel(input);
			return;
		}
		Vec3 v = this.getDeltaMovement();
		double tx = 0.0;
		double tz = 0.0;
		if (this.wantActive && !this.isDeadOrDying()) {
			double dx = this.wantX - this.getX();
			double dz = this.wantZ - this.getZ();
			double dist = Math.sqrt(dx * dx + dz * dz);
			if (dist > 0.05) {
				// Vanilla yaw: 0 faces +Z, so the wanted yaw is the atan2 angle in degrees minus
				// 90.
				float wantYaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
				float diff = Mth.wrapDegrees(wantYaw - this.getYRot());
				// Yaw turns at most turnRate degrees per tick toward the goal, also when only
				// facing.
				this.setYRot(this.getYRot() + Mth.clamp(diff, -this.turnRate, this.turnRate));
				if (!this.wantFaceOnly && dist > 0.6) {
					// turn first, then walk: speed drops with the heading error
					double floor = this.wantSpeed > 0.378 ? 0.7 : 0.15;
					double speed = this.wantSpeed * Mth.clamp(1.0 - Math.abs(diff) / 110.0, floor, 1.0);
					speed = Math.min(speed, dist * 0.4); // never step across the target (no orbit)
					if (this.isInWater()) {
						speed *= 0.6;
					}
					float yaw = this.getYRot() * Mth.DEG_TO_RAD;
					tx = -Mth.sin(yaw) * speed;
					tz = Mth.cos(yaw) * speed;
				}
			}
		}
		// Velocity moves toward the wanted one by at most 0.06 per tick above a wanted speed of
		// 0.3, else 0.02: a charge reaches 0.42 from rest in 7 ticks, and after a run it brakes at
		// 0.02, taking 21 ticks to stop.
		double accel = this.wantSpeed > 0.3 ? 0.06 : 0.02; // lumbering hooves spin up slowly, hit the brakes late
		double hx = v.x + Mth.clamp(tx - v.x, -accel, accel);
		double hz = v.z + Mth.clamp(tz - v.z, -accel, accel);
		// Gravity is applied by hand, and vertical speed is damped by 0.98 after the move.
		double vy = v.y - this.getEffectiveGravity();
		this.setDeltaMovement(hx, vy, hz);
		this.move(MoverType.SELF, this.getDeltaMovement());
		Vec3 after = this.getDeltaMovement();
		this.setDeltaMovement(after.x, after.y * 0.98, after.z);
		// Crushing runs every second tick while horizontal velocity exceeds 0.02 blocks per tick.
		if (this.level() instanceof ServerLevel level && hx * hx + hz * hz > 0.0004 && this.tickCount % 2 == 0) {
			this.crushAhead(level);
		}
	}

	/** Breaks crushable blocks just ahead of the body and inside the head and tusks. */
	public int crushAhead(ServerLevel level) {
		// Checks three boxes: the body shifted 1.6 blocks forward, then the head and tusk parts
		// where they stand now.
		Vec3 f = this.forwardDir();
		AABB body = this.getBoundingBox();
		AABB lead = body.move(f.x * 1.6, 0.0, f.z * 1.6);
		int n = this.crushBlocksIn(level, lead);
		n += this.crushBlocksIn(level, this.head.getBoundingBox());
		n += this.crushBlocksIn(level, this.tusks.getBoundingBox());
		return n;
	}

	/**
	 * Every block whose cell touches the box is tested, bounds inclusive; broken blocks drop
	 * nothing.
	 */
	public int crushBlocksIn(ServerLevel level, AABB box) {
		int x0 = Mth.floor(box.minX);
		int y0 = Mth.floor(box.minY);
		int z0 = Mth.floor(box.minZ);
		int x1 = Mth.floor(box.maxX);
		int y1 = Mth.floor(box.maxY);
		int z1 = Mth.floor(box.maxZ);
		int broken = 0;
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				for (int z = z0; z <= z1; z++) {
					pos.set(x, y, z);
					BlockState state = level.getBlockState(pos);
					// only blocks in the crushes tag, never dragon-immune ones
					if (!state.isAir() && state.is(ModBosses.CRUSHES) && !state.is(BlockTags.DRAGON_IMMUNE)
							&& CommonHooks.canEntityDestroy(level, pos, this) && level.destroyBlock(pos, false, this)) {
						broken++;
					}
				}
			}
		}
		return broken;
	}

	/** Horizontal look direction (+Z is the snout). */
	public Vec3 forwardDir() {
		// Yaw 0 gives (0, 0, 1) and yaw 90 gives (−1, 0, 0), the vanilla convention.
		float yaw = this.getYRot() * Mth.DEG_TO_RAD;
		return new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
	}

	public Vec3 forward(double blocks) {
		Vec3 f = this.forwardDir();
		return this.position().add(f.x * blocks, 0.0, f.z * blocks);
	}

	private double horizontalDistanceTo(Entity e) {
		return Math.hypot(e.getX() - this.getX(), e.getZ() - this.getZ());
	}

	private double horizontalDistanceToSqr(Vec3 p) {
		double dx = p.x - this.getX();
		double dz = p.z - this.getZ();
		return dx * dx + dz * dz;
	}

	/** Body-relative bearing of an entity, wrapped to ±180° (vanilla yaw convention). */
	private float angleTo(Entity e) {
		// 0 is straight ahead; tickRoam compares the absolute value with 70, 35 and 22 degrees.
		float want = (float) (Mth.atan2(e.getZ() - this.getZ(), e.getX() - this.getX()) * Mth.RAD_TO_DEG) - 90.0F;
		return Mth.wrapDegrees(want - this.getYRot());
	}

	/** Signed side (+ = right of the body's forward). */
	private double sideOf(Entity e) {
		// Dot product with the right vector (−f.z, 0, f.x): facing +Z the right is −X, so an
		// entity toward −X gives a positive value.
		Vec3 f = this.forwardDir();
		return (e.getX() - this.getX()) * -f.z + (e.getZ() - this.getZ()) * f.x;
	}

	/**
	 * Samples the block half a block below the body's height under the ring centre, falling back
	 * to snow particles over air, then sends count points spaced evenly around the circle with a
	 * poof at every third.
	 */
	private void dustRing(ServerLevel level, Vec3 centre, double radius, int count) {
		BlockState ground = level.getBlockState(BlockPos.containing(centre.x, this.getY() - 0.5, centre.z));
		if (ground.isAir()) {
			ground = Blocks.SNOW_BLOCK.defaultBlockState();
		}
		BlockParticleOption dust = new BlockParticleOption(ParticleTypes.BLOCK, ground);
		for (int i = 0; i < count; i++) {
			double a = Mth.TWO_PI * i / count;
			double x = centre.x + Math.cos(a) * radius;
			double z = centre.z + Math.sin(a) * radius;
			level.sendParticles(dust, x, this.getY() + 0.2, z, 3, 0.3, 0.1, 0.3, 0.15);
			if (i % 3 == 0) {
				level.sendParticles(ParticleTypes.POOF, x, this.getY() + 0.4, z, 1, 0.2, 0.1, 0.2, 0.02);
			}
		}
	}

	// ---- part placement (derived from the shared pose) ------------------------------------------

	private void placeParts() {
		// Parts are placed from the body yaw and the pose: chest 2.5 ahead, rump 2.6 behind, head
		// and tusks along the body yaw plus 0.8 of the pose's head yaw; head and tusk heights
		// never go below the body's feet.
		GreatMammothPose p = this.currentPose();
		float yaw = this.getYRot() * Mth.DEG_TO_RAD;
		double fx = -Mth.sin(yaw);
		double fz = Mth.cos(yaw);
		// dying ramps from 0 to 1 over the first 100 death ticks and lowers every part with it.
		float dying = this.dyingTicks > 0 ? Math.min(1.0F, this.dyingTicks / 100.0F) : 0.0F;
		double low = p.sleep * 2.7 + dying * 3.0; // the body settles when asleep / sinks when dying
		float headYaw = yaw + p.headYaw * 0.8F;
		double hfx = -Mth.sin(headYaw);
		double hfz = Mth.cos(headYaw);
		double headFwd = p.headForward();
		double headY = p.headBottom() - dying * 3.0;
		this.movePart(this.chest, fx * 2.5, -low * 0.5 + p.rear * 1.5, fz * 2.5);
		this.movePart(this.rump, -fx * 2.6, -low * 0.5, -fz * 2.6);
		this.movePart(this.head, hfx * headFwd, Math.max(0.0, headY), hfz * headFwd);
		double tuskFwd = headFwd + 3.4 - 2.0 * p.rear;
		double tuskY = 2.6 + 4.0 * p.rear - 4.5 * Math.max(0.0F, p.headPitch) - p.drop - 2.2 * p.sleep - dying * 2.0;
		this.movePart(this.tusks, hfx * tuskFwd, Math.max(0.0, tuskY), hfz * tuskFwd);
	}

	/** {@link net.minecraft.world.entity.boss.enderdragon.EnderDragonPart}'s trick: move with the parent, no easing. */
	private void movePart(GreatMammothPart part, double x, double y, double z) {
		// Previous and old positions are set to the current ones before the move, so interpolation
		// runs from last tick's spot to the new one, in step with the body.
		part.xo = part.getX();
		part.yo = part.getY();
		part.zo = part.getZ();
		part.xOld = part.xo;
		part.yOld = part.yo;
		part.zOld = part.zo;
		part.setPos(this.getX() + x, this.getY() + y, this.getZ() + z);
	}

	// ---- the shared pose ------------------------------------------------------------------------

	public GreatMammothPose currentPose() {
		// Built from synced phase and arg, so server and client get the same pose once the data
		// has arrived; the clock comes from getPhaseTicks on each side.
		GreatMammothPhase phase = this.phase;
		int arg = this.entityData.get(DATA_ARG);
		if (phase == GreatMammothPhase.LICK && arg == 0) {
			phase = GreatMammothPhase.ROAM; // the approach walk in — the trunk raises only on the spot
		}
		return this.pose.compute(phase, this.getPhaseTicks(), arg, this.tellScale());
	}

	// ---- client: footfalls, shakes and breath ---------------------------------------------------

	private void clientTick() {
		// Footfalls are detected from the gait cycle, not from server movement.
		this.gait.tick(this, 2.0F);
		GaitSpec spec = GreatMammothGait.SPEC;
		float run = this.gait.run(1.0F);
		float amount = this.gait.amount(1.0F);
		float duty = Mth.lerp(run, spec.walkDuty(), spec.runDuty());
		GaitSpec.Leg[] legs = spec.legs();
		for (int i = 0; i < legs.length; i++) {
			float q = Mth.frac(this.gait.phase(1.0F) + Mth.lerp(run, legs[i].walk(), legs[i].run()));
			// A leg lands when its cycle wraps: the last value is above the duty fraction and the
			// new one more than 0.5 lower. With duty 0.6, going from 0.95 to 0.05 counts as
			// landed.
			boolean landed = this.lastLegCycle[i] > duty && q < this.lastLegCycle[i] - 0.5F; // contact = wrap
			// Gait amount must exceed 0.4, so a slow shuffle makes no dust or shake.
			if (landed && amount > 0.4F && !this.isDeadOrDying()) {
				this.footfall(legs[i]);
			}
			this.lastLegCycle[i] = q;
		}
		int t = this.clientPhaseTicks; // impact shakes, mirroring the server beats
		float tell = this.tellScale();
		// Same tell formula as tickStomp: STOMP impact on 33 (26 enraged), BRACE_BREAK on 19 (15).
		if (this.phase == GreatMammothPhase.STOMP && t == Math.round(30 * tell) + 3
				|| this.phase == GreatMammothPhase.BRACE_BREAK && t == Math.round(16 * tell) + 3) {
			shakeListener.accept(this, 3.0F);
		} else if (this.phase == GreatMammothPhase.WAKING && t == 64) {
			shakeListener.accept(this, 2.2F);
		} else if (this.phase == GreatMammothPhase.TRUMPET && t == 12 || this.phase == GreatMammothPhase.WAKING && t == 42) {
			shakeListener.accept(this, 0.9F);
		}
		if (this.dyingTicks == 118) {
			shakeListener.accept(this, 3.5F);
		}
		// Breath chance per tick: 1 in 70 asleep, 1 in 18 during an attack, 1 in 40 otherwise.
		int every = this.phase == GreatMammothPhase.SLEEPING ? 70 : this.phase.isAttack() ? 18 : 40;
		if (!this.isDeadOrDying() && this.random.nextInt(every) == 0) {
			GreatMammothPose p = this.currentPose();
			Vec3 f = this.forwardDir();
			double up = Math.max(0.8, p.headBottom() + 0.2); // breath puff in front of the head
			double fwd = p.headForward() + 1.6;
			for (int i = 0; i < 5; i++) {
				this.level().addParticle(ParticleTypes.WHITE_SMOKE,
						this.getX() + f.x * fwd + (this.random.nextDouble() - 0.5) * 0.6,
						this.getY() + up,
						this.getZ() + f.z * fwd + (this.random.nextDouble() - 0.5) * 0.6,
						f.x * 0.06, 0.02, f.z * 0.06);
			}
		}
	}

	/** Step dust under one foot plus a small screen shake. */
	private void footfall(GaitSpec.Leg leg) {
		// The leg's hip offset divided by 8, plus the spec's body offset, gives a body-local point
		// that is rotated by the yaw into world space. Dust needs a non-air block under it; the
		// poof appears on half the footfalls.
		float yaw = this.getYRot() * Mth.DEG_TO_RAD;
		double lx = leg.hipX() / 8.0;
		double lz = (leg.hipZ() + GreatMammothGait.SPEC.bodyZ()) / 8.0;
		double x = this.getX() + lx * Mth.cos(yaw) + lz * Mth.sin(yaw);
		double z = this.getZ() + lx * Mth.sin(yaw) - lz * Mth.cos(yaw);
		BlockState ground = this.level().getBlockState(BlockPos.containing(x, this.getY() - 0.5, z));
		if (!ground.isAir()) {
			BlockParticleOption dust = new BlockParticleOption(ParticleTypes.BLOCK, ground);
			for (int i = 0; i < 10; i++) {
				double a = this.random.nextDouble() * Mth.TWO_PI;
				this.level().addParticle(dust, x + Math.cos(a) * 0.9, this.getY() + 0.1, z + Math.sin(a) * 0.9,
						Math.cos(a) * 0.12, 0.08, Math.sin(a) * 0.12);
			}
		}
		if (this.random.nextInt(2) == 0) {
			this.level().addParticle(ParticleTypes.POOF, x, this.getY() + 0.2, z, 0.0, 0.02, 0.0);
		}
		shakeListener.accept(this, 0.7F);
	}

	// ---- the hand-steering MoveControl ----------------------------------------------------------

	private static final class Steering extends MoveControl {
		/**
		 * Turns vanilla move orders into this class's steering: a MOVE_TO becomes a single steerTo
		 * at speedModifier × ROAM_SPEED, so a modifier of 1.0 walks at 0.10, and travel does the
		 * moving.
		 */
		Steering(GreatMammoth mob) {
			super(mob);
		}

		@Override
		public void tick() {
			if (this.operation == Operation.MOVE_TO) {
				this.operation = Operation.WAIT; // goTo* callers still work: they just become one-tick steer orders
				((GreatMammoth) this.mob).steerTo(this.wantedX, this.wantedZ, this.speedModifier * ROAM_SPEED);
			}
		}
	}
}
