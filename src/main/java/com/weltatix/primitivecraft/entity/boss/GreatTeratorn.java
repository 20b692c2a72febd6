/*
 * Server-side brain, motion and combat for a multipart flying boss. Each server tick,
 * customServerAiStep clears the wanted motion (wantMode, want coordinates, faceAt, response). It
 * runs the spiral entrance while invulnerable ticks remain; otherwise it runs head shots, the shot
 * queue, the wing smash and regeneration, then hands off to one phase method. Phase methods mostly
 * just record where to go and what to face, and travel() turns that into velocity and yaw. Phase
 * changes go through setPhase, which syncs the phase, recomputes grounded and gravity, and lets go
 * of a carried victim. The five hitbox parts take the ids right after the body's and are moved
 * every aiStep.
 */
package com.weltatix.primitivecraft.entity.boss;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModBosses;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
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
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCandleBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/**
 * The Great Teratorn, a flying multipart boss.
 *
 * <p>All decisions run on the server. The client only mirrors the phase
 * through synced entity data and plays animations from entity events.
 *
 * <h3>Phases</h3>
 * <ol>
 *   <li>{@link GreatTeratornPhase#ENTRANCE} - a spiral descent onto the
 *       home point while invulnerable and healing.</li>
 *   <li>{@link GreatTeratornPhase#ARRIVAL} - stands still for a while,
 *       then takes off (or stays down when powered).</li>
 *   <li>{@link GreatTeratornPhase#SOAR} - circles the target and decides
 *       when to swoop or gust.</li>
 *   <li>{@link GreatTeratornPhase#SWOOP} - hovers for a tell, then dives
 *       at the target to grab it.</li>
 *   <li>{@link GreatTeratornPhase#CARRY} - lifts the grabbed victim and
 *       drops it from height.</li>
 *   <li>{@link GreatTeratornPhase#GUST} - a wing gust in a forward cone.</li>
 *   <li>{@link GreatTeratornPhase#LANDING} - comes down near the target
 *       once below half health.</li>
 *   <li>{@link GreatTeratornPhase#GROUND} - fights on foot.</li>
 *   <li>{@link GreatTeratornPhase#TAKEOFF} - climbs back into the air.</li>
 * </ol>
 */
public class GreatTeratorn extends Monster {

    public static final String ID = "great_teratorn";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    public static final double MAX_HEALTH = 300.0D;
    /**
     * A float literal widened to double; createAttributes uses it as the base movement speed, and
     * on foot the speeds actually used come from chaseSpeed() instead.
     */
    public static final double MOVEMENT_SPEED = 0.6F;
    public static final double FLYING_SPEED = 0.6F;
    public static final double FOLLOW_RANGE = 40.0D;
    public static final double ARMOR = 4.0D;
    public static final int XP_REWARD = 50;

    public static final int TRACKING_RANGE = 10;

    /**
     * Length of the entrance in ticks; entrancePoint is parameterised over it. With CHARGE_HEAL 10
     * every CHARGE_HEAL_INTERVAL ticks, that is about 22 heals. Starting from a third of 300
     * (100), 100 + 220 would exceed the cap, so the entrance ends at full health.
     */
    public static final int INVULNERABLE_TICKS = 220;
    public static final int CHARGE_HEAL_INTERVAL = 10;
    public static final float CHARGE_HEAL = 10.0F;

    /** Explosion power of the arrival wingbeat. */
    public static final float SPAWN_BLAST_POWER = 7.0F;

    /** Passive regeneration: REGEN health every REGEN_INTERVAL ticks. */
    public static final int REGEN_INTERVAL = 20;
    public static final float REGEN = 1.0F;

    // Head micro-AI.

    /** Ticks between main-head shots. */
    public static final int MAIN_INTERVAL = 40;
    /** Distance scale for the main head's reload. */
    public static final float MAIN_RADIUS = 20.0F;
    /** Ticks between side-head checks. */
    public static final int SIDE_CHECK = 10;
    /** Side heads update at different times by adding a random amount to the check time. */
    public static final int SIDE_CHECK_RANDOM = 10;
    /** Side-head reload after a shot. */
    public static final int SIDE_RELOAD = 40;
    public static final int SIDE_RELOAD_RANDOM = 20;
    /**
     * Side heads only keep shooting a picked target within 30 blocks (30 squared is 900). New
     * targets are picked from the body box grown SIDE_PICK blocks sideways and SIDE_PICK_UP up and
     * down.
     */
    public static final double SIDE_RANGE_SQR = 900.0D;
    public static final double SIDE_PICK = 20.0D;
    public static final double SIDE_PICK_UP = 8.0D;
    /** Idle side-head checks before that head drops a bone at a random spot. */
    public static final int IDLE_LIMIT = 15;
    /** Idle count added to each side head when the boss is hurt. */
    public static final int HURT_IDLE_BONUS = 3;
    /** Horizontal spread of idle bone drops around the boss. */
    public static final double IDLE_SPREAD = 10.0D;
    public static final double IDLE_SPREAD_UP = 5.0D;
    /**
     * Per main-head shot, the chance of a bone instead of acid: one in a thousand.
     */
    public static final float DANGEROUS_MAIN_CHANCE = 0.001F;
    public static final int DESTROY_DELAY = 20;
    public static final double HOVER_ABOVE = 5.0D;
    public static final double CHASE_ACCEL = 0.3D;
    public static final double CHASE_DAMP = 0.6D;
    public static final double CHASE_NEAR_SQR = 9.0D;

    // == Physical shape ====================================

    public static final float WIDTH = 3.0F;
    public static final float HEIGHT = 3.5F;

    // Entrance.

    public static final int ENTRANCE_START_HEIGHT = 46;
    /**
     * The spiral starts this far out and ENTRANCE_START_HEIGHT above home, and sweeps
     * ENTRANCE_TURNS full circles (2.25 × 2π radians) before reaching it.
     */
    public static final double ENTRANCE_START_RADIUS = 26.0D;
    public static final float ENTRANCE_TURNS = 2.25F;

    // Attack tells.

    /** Ticks between the retch and the acid shot. */
    public static final int SPIT_TELL = 8;
    /** Ticks between the tell and the bone drop. */
    public static final int BONE_TELL = 6;

    // Swoop.

    public static final int SWOOP_TELL = 14;
    /**
     * Swoop ticks before giving up. The first SWOOP_TELL of them are spent hovering, so the dive
     * itself lasts at most about 46 ticks.
     */
    public static final int SWOOP_MAX = 60;
    public static final double SWOOP_SPEED = 0.85D;

    // Carry.

    public static final int CARRY_MAX = 90;
    /**
     * The victim is let go once its feet are this many blocks above the motion-blocking ground
     * below it. For example, ground at y 64 means release at y 75 or higher.
     */
    public static final double DROP_HEIGHT = 11.0D;
    /** Damage taken while carrying that makes it drop the victim. */
    public static final float GRAB_FREE_DAMAGE = 10.0F;

    // Gust.

    public static final int GUST_TELL = 16;
    /**
     * Gust timeline in phase ticks: the first blast at GUST_TELL (16), the second at 30, and the
     * phase ends at 46.
     */
    public static final int GUST_SECOND = 30;
    public static final int GUST_END = 46;
    public static final double GUST_RANGE = 16.0D;
    public static final double GUST_PUSH = 1.6D;
    public static final double GUST_LIFT = 0.35D;
    /** Half-size of the block cube the gust checks for lights. */
    public static final int GUST_BLOCK_REACH = 9;

    /**
     * ARRIVAL_TICKS is the stand-still time after landing from the entrance, and TAKEOFF_TICKS is
     * the climb before returning to SOAR. DEATH_TICKS is the minimum death animation length,
     * doubled when the corpse never lands.
     */
    public static final int ARRIVAL_TICKS = 50;
    public static final int TAKEOFF_TICKS = 24;
    public static final int DEATH_TICKS = 60;
    public static final double FIGHT_RANGE = 128.0D;
    public static final float GRAVITY = 0.08F;

    // == Synced/client state ==============================

    public static final byte EVENT_RETCH = 70;
    public static final byte EVENT_BONE = 71;
    public static final byte EVENT_SMASH = 72;
    public static final byte EVENT_SCREECH = 73;
    public static final byte EVENT_CRASH = 74;

    /**
     * The phase as a GreatTeratornPhase ordinal. Only the server writes it; the client turns it
     * back with byId in onSyncedDataUpdated.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.defineId(
            GreatTeratorn.class, EntityDataSerializers.INT);
    /**
     * Synced so the client can show entrance smoke in aiStep while the counter is above zero.
     */
    private static final EntityDataAccessor<Integer> DATA_INV = SynchedEntityData.defineId(
            GreatTeratorn.class, EntityDataSerializers.INT);
    /** The carried victim's entity id, 0 when empty. */
    private static final EntityDataAccessor<Integer> DATA_GRABBED = SynchedEntityData.defineId(
            GreatTeratorn.class, EntityDataSerializers.INT);

    /**
     * Shared by the nearest-target goal and the side-head picker. It excludes wither-friend types,
     * anything not attackable, and other teratorns.
     */
    private static final TargetingConditions.Selector LIVING_ENTITY_SELECTOR = (target, level) ->
            !target.is(EntityTypeTags.WITHER_FRIENDS) && target.attackable() && !(target instanceof GreatTeratorn);
    private static final TargetingConditions TARGETING_CONDITIONS = TargetingConditions.forCombat().range(20.0D).selector(LIVING_ENTITY_SELECTOR);

    /**
     * Modifier ids that cancel a carried victim's movement speed, jump strength and gravity.
     */
    private static final Identifier GRAB_MOVE = PrimitiveCraft.id("great_teratorn_grab_movement");
    /**
     * lock() adds each modifier only when its id is missing, so pinning every tick applies it
     * once. unlock() removes all three ids from all three attributes.
     */
    private static final Identifier GRAB_JUMP = PrimitiveCraft.id("great_teratorn_grab_jump");
    private static final Identifier GRAB_GRAVITY = PrimitiveCraft.id("great_teratorn_grab_gravity");

    /**
     * Blocks a gust puts out or blows away.
     */
    public static final TagKey<Block> GUST_PUTS_OUT = TagKey.create(
            Registries.BLOCK, PrimitiveCraft.id("teratorn_gust_puts_out"));

    /**
     * Parts are kept in subEntities in this order. setId gives them body id + 1 through + 5 in the
     * same order.
     */
    private final GreatTeratornPart head;
    private final GreatTeratornPart leftWing;
    private final GreatTeratornPart rightWing;
    private final GreatTeratornPart leftTip;
    private final GreatTeratornPart rightTip;
    private final GreatTeratornPart[] subEntities;
    private final ServerBossEvent bossEvent;

    /** Client-side animation state. */
    public final GreatTeratornAnimation anim = new GreatTeratornAnimation();

    // == Server-authoritative state ========================

    private GreatTeratornPhase phase = GreatTeratornPhase.SOAR;
    /**
     * Set to 0 by setPhase and raised at the top of each server AI step before the phase method
     * runs, so a phase's first tick sees 1.
     */
    private int phaseTicks;
    private int clientPhaseTicks;
    /**
     * Anchor for the entrance descent and the idle loiter. It defaults to the current position on
     * the first normal AI tick.
     */
    private @Nullable Vec3 home;
    /**
     * When set, the boss makes no decisions of its own: no head attacks, no phase changes,
     * no swoops or gusts; these come from outside.
     */
    private boolean scripted;
    /**
     * Main-head countdown. -1 means unarmed; the first armed tick sets it, and a shot fires on the
     * tick it reaches exactly 0.
     */
    private int mainAttackTime = -1;

    /** Per side head: tick of the next check and idle counter. */
    private final int[] nextHeadUpdate = new int[2];
    /**
     * Index 0 and 1 are the two side heads; tickHeads loops i = 1..2 and uses i - 1.
     */
    private final int[] idleHeadUpdates = new int[2];
    /** Side-head target entity ids. */
    private final int[] altTargets = new int[2];
    /** Ticks left until the wing smash. */
    private int destroyBlocksTick;

    /** Shots waiting out their tell. */
    private final List<Shot> queued = new ArrayList<>();
    /**
     * Starting delays before the first swoop and gust. They only count down inside tickSoar and
     * tickGround while a target exists.
     */
    private int swoopCooldown = 260;
    private int gustCooldown = 200;
    /**
     * In radians. The entrance uses it as the spiral's start angle and SOAR uses it as the running
     * angle on the circle.
     */
    private double circleAngle;
    private int circleDir = 1;
    /**
     * Server-side reference only; clients read the carried victim through DATA_GRABBED.
     */
    private @Nullable LivingEntity grabbed;
    /**
     * Damage taken since the current grab; reaching GRAB_FREE_DAMAGE drops the victim.
     */
    private float grabDamage;
    private @Nullable Vec3 swoopAim;
    /** Ticks since the corpse hit the ground. */
    private int crashTicks;
    private boolean crashed;
    private boolean grounded;
    private int shotsFired;
    /** The wanted motion for this tick, read by travel(). */
    private int wantMode;
    private double wantX;
    private double wantY;
    private double wantZ;
    private double wantSpeed;
    /** How quickly the velocity turns toward the wanted motion. */
    private double response = 0.12;
    /** Point to face this tick, if any. */
    private @Nullable Vec3 faceAt;

    private static final int WANT_NONE = 0;
    private static final int WANT_FLY = 1;
    private static final int WANT_WALK = 2;

    public GreatTeratorn(EntityType<? extends GreatTeratorn> type, Level level) {
        super(type, level);
        this.head = new GreatTeratornPart(this, "head", 1.6F, 1.6F);
        this.leftWing = new GreatTeratornPart(this, "left_wing", 3.2F, 1.0F);
        this.rightWing = new GreatTeratornPart(this, "right_wing", 3.2F, 1.0F);
        this.leftTip = new GreatTeratornPart(this, "left_wing_tip", 3.0F, 1.0F);
        this.rightTip = new GreatTeratornPart(this, "right_wing_tip", 3.0F, 1.0F);
        this.subEntities = new GreatTeratornPart[]{
                this.head, this.leftWing, this.rightWing, this.leftTip, this.rightTip
        };
        this.bossEvent = new ServerBossEvent(
                Mth.createInsecureUUID(this.random), this.getDisplayName(),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
        this.bossEvent.setDarkenScreen(true);
        this.setHealth(this.getMaxHealth());
        this.xpReward = XP_REWARD;
        // Airborne by default; setPhase turns gravity back on whenever the new phase is grounded.
        this.setNoGravity(true);

        // Reserve ids for the parts right after the body's.
        this.setId(ENTITY_COUNTER.getAndAdd(this.subEntities.length + 1) + 1);
    }

    /**
     * Keeps part ids tied to the body id. When the id is replaced, as on the client from the spawn
     * packet, the parts follow and match the server's numbering.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        for (int i = 0; i < this.subEntities.length; i++) {
            this.subEntities[i].setId(id + i + 1);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.FLYING_SPEED, FLYING_SPEED)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                .add(Attributes.ARMOR, ARMOR);
    }

    public static EntityType.Builder<GreatTeratorn> configure(EntityType.Builder<GreatTeratorn> builder) {
        return builder.sized(WIDTH, HEIGHT).eyeHeight(2.1F).fireImmune()
                .immuneTo(Blocks.WITHER_ROSE).clientTrackingRange(TRACKING_RANGE)
                .notInPeaceful();
    }

    /**
     * Only target-selection goals are registered; all movement comes from the phase methods and
     * travel(). Retaliation (priority 1) outranks the nearest-target search (priority 2).
     */
    @Override
    protected void registerGoals() {
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 0, false, false, LIVING_ENTITY_SELECTOR));
    }

    // == Synced data ======================================

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_PHASE, GreatTeratornPhase.SOAR.ordinal());
        entityData.define(DATA_INV, 0);
        entityData.define(DATA_GRABBED, 0);
    }

    /**
     * Mirrors setPhase on the client. grounded is computed before phase is overwritten, so a gust
     * that starts while on foot stays grounded, as on the server.
     */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        if (this.level().isClientSide() && DATA_PHASE.equals(accessor)) {
            GreatTeratornPhase next = GreatTeratornPhase.byId(this.entityData.get(DATA_PHASE));
            this.grounded = next.onFoot() || (next == GreatTeratornPhase.GUST && this.phase.onFoot());
            this.phase = next;
            this.clientPhaseTicks = 0;
        }
    }

    // == Public state the animation reads ================================

    public GreatTeratornPhase getPhase() {
        return this.phase;
    }

    /**
     * Ticks in the current phase; on the client, counted since the last
     * phase sync.
     */
    public int getPhaseTicks() {
        // Server and client count separately, because the client only learns of a phase change
        // through the synced value.
        return this.level().isClientSide() ? this.clientPhaseTicks : this.phaseTicks;
    }

    public int getInvulnerableTicks() {
        return this.entityData.get(DATA_INV);
    }

    public void setInvulnerableTicks(int ticks) {
        this.entityData.set(DATA_INV, ticks);
    }

    /**
     * Half health or less; with 300 max health, that is 150 or below. This drives landing, arrow
     * immunity and the lower hover floor.
     */
    public boolean isPowered() {
        return this.getHealth() <= this.getMaxHealth() / 2.0F;
    }

    public ServerBossEvent bossEvent() {
        return this.bossEvent;
    }

    public @Nullable LivingEntity grabbed() {
        return this.grabbed;
    }

    /** Synced entity id of the carried victim, 0 when empty. */
    public int grabbedId() {
        return this.entityData.get(DATA_GRABBED);
    }

    public int idleCounter(int head) {
        return this.idleHeadUpdates[head];
    }

    /** Ticks left until the wing smash. */
    public int destroyBlocksTick() {
        return this.destroyBlocksTick;
    }

    public int shotsFired() {
        return this.shotsFired;
    }

    public GreatTeratornPart headPart() {
        return this.head;
    }

    public GreatTeratornPart leftWingPart() {
        return this.leftWing;
    }

    public @Nullable Vec3 home() {
        return this.home;
    }

    public void setHome(Vec3 home) {
        this.home = home;
    }

    /** Hand control to a script. */
    public void setScripted(boolean scripted) {
        this.scripted = scripted;
    }

    // == Immunities ======================================

    @Override
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        // Refuses every effect added through this overload.
        return false;
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        return !effect.is(MobEffects.WITHER) && super.canBeAffected(effect);
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        return false;
    }

    @Override
    public boolean canUsePortal(boolean ignorePassenger) {
        return false;
    }

    @Override
    public void makeStuckInBlock(BlockState blockState, Vec3 speedMultiplier) {
        // Cobwebs and the like don't slow it.
    }

    // == Despawn ======================================

    @Override
    public void checkDespawn() {
        // When the NeoForge hook returns true, the vanilla logic is skipped. Otherwise the boss
        // never despawns by distance: it is discarded only in Peaceful for a type not allowed
        // there, and noActionTime is reset so idleness never counts.
        if (EventHooks.checkMobDespawn(this)) {
            return;
        }
        if (this.level().getDifficulty() == Difficulty.PEACEFUL && !this.getType().isAllowedInPeaceful()) {
            this.discard();
        } else {
            this.noActionTime = 0;
        }
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        return false;
    }

    @Override
    public boolean isPushable() {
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

    @Override
    protected float sanitizeScale(float scale) {
        // Scale is fixed; the parts are placed for full size.
        return 1.0F;
    }

    // == Boss bar =========================================

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        this.bossEvent.setName(this.getDisplayName());
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        // Players get the boss bar while they track the entity, which is bounded by
        // TRACKING_RANGE, and lose it in stopSeenByPlayer.
        super.startSeenByPlayer(player);
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Visible out to 256 blocks.
        return distance < 65536.0D;
    }

    // == Sound ============================================

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    @Override
    protected float getSoundVolume() {
        return 4.0F;
    }

    @Override
    public float getVoicePitch() {
        // Pitch between 0.45 and 0.55.
        return 0.45F + this.random.nextFloat() * 0.1F;
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return SoundEvents.PHANTOM_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PHANTOM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PHANTOM_DEATH;
    }

    /** Screech nearby and tell clients to play the screech animation. */
    private void screech(float volume) {
        this.playSound(SoundEvents.ENDER_DRAGON_GROWL, volume, 1.15F);
        this.playSound(SoundEvents.PHANTOM_AMBIENT, volume, 0.50F);
        this.level().broadcastEntityEvent(this, EVENT_SCREECH);
    }

    /**
     * Every player in the level hears the growl; far ones hear it from
     * two blocks away in the boss's direction.
     */
    private void globalScreech(ServerLevel level) {
        Holder<SoundEvent> growl = BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.ENDER_DRAGON_GROWL);
        for (ServerPlayer p : level.players()) {
            Vec3 d = this.position().subtract(p.position());
            double len = d.length();
            Vec3 at = len > 32.0 ? p.position().add(d.scale(2.0 / len)) : this.position();
            p.connection.send(new ClientboundSoundPacket(growl, SoundSource.HOSTILE,
                    at.x, at.y, at.z, len > 32.0 ? 1.0F : 6.0F, 0.9F, level.getRandom().nextLong()));
        }
    }

    // == Entrance ==========================================

    /** Start the spiral entrance down onto [at]. */
    public void beginEntrance(Vec3 at) {
        this.home = at;
        this.setInvulnerableTicks(INVULNERABLE_TICKS);
        this.bossEvent.setProgress(0.0F);
        this.setHealth(this.getMaxHealth() / 3.0F); // heals to full during the entrance
        this.setPhase(GreatTeratornPhase.ENTRANCE);
        this.circleAngle = this.random.nextDouble() * 6.2831855F;
        this.circleDir = this.random.nextBoolean() ? 1 : -1;
        Vec3 p = this.entrancePoint(0.0F);
        this.snapTo(p.x, p.y, p.z, this.getYRot(), 0.0F);
        this.noPhysics = true;
    }

    /**
     * k runs from 0 to 1 over the entrance. At t = 110 (k = 0.5), the radius is 26 × 0.5^0.8 ≈
     * 14.9, the height is 46 × 0.5^1.25 ≈ 19.3, and the angle has turned 2.25 × (1 − 0.5^1.4) ≈
     * 1.40 circles. At t = 220, radius and height reach 0, which is home.
     */
    public Vec3 entrancePoint(float t) {
        Vec3 c = this.home != null ? this.home : this.position();
        float k = Mth.clamp(t / INVULNERABLE_TICKS, 0.0F, 1.0F);
        double r = ENTRANCE_START_RADIUS * Math.pow(1.0D - k, 0.8D);
        double a = this.circleAngle + this.circleDir * ENTRANCE_TURNS * 6.2831855F * (1.0 - Math.pow(1.0 - k, 1.4));
        double h = ENTRANCE_START_HEIGHT * Math.pow(1.0 - k, 1.25);
        return new Vec3(c.x + Math.cos(a) * r, c.y + h, c.z + Math.sin(a) * r);
    }

    /**
     * t counts up from 1 as the stored counter falls: a counter of 220 gives newCount 219 and t =
     * 1, which triggers the level-wide screech. The phantom call then repeats at t = 20, 60, 100
     * and so on. During the entrance, the bar shows time elapsed rather than health.
     */
    private void tickEntrance(ServerLevel level) {
        int inv = this.getInvulnerableTicks();
        int newCount = inv - 1;
        this.bossEvent.setProgress(1.0F - newCount / (float) INVULNERABLE_TICKS);
        int t = INVULNERABLE_TICKS - newCount;
        if (t == 1) {
            this.globalScreech(level); // the whole level hears it
        }
        if (t % 40 == 20) {
            this.playSound(SoundEvents.PHANTOM_AMBIENT, 6.0F, 0.42F);
        }

        Vec3 now = this.entrancePoint(t);
        Vec3 next = this.entrancePoint(t + 1);
        Vec3 v = next.subtract(now);
        // Position is set straight from the curve, and velocity is the step to the next point, so
        // clients interpolate smoothly and yaw follows the path.
        this.setPos(now.x, now.y, now.z);
        this.setDeltaMovement(v);
        // Skipped when the horizontal step is under 0.01 blocks, so a near-vertical step does not
        // snap the yaw.
        if (v.horizontalDistanceSqr() > 1.0E-4) {
            this.setYRot((float) (Mth.atan2(v.z, v.x) * Mth.RAD_TO_DEG) - 90.0F);
        }

        // At the end, physics return, the boss snaps exactly onto home, and the blast fires from
        // there before ARRIVAL.
        if (newCount <= 0) { // entrance over
            this.noPhysics = false;
            if (this.home != null) {
                this.setPos(this.home.x, this.home.y, this.home.z);
            }
            this.setDeltaMovement(Vec3.ZERO);
            this.wingbeatBlast(level);
            this.setPhase(GreatTeratornPhase.ARRIVAL);
        }

        // Stored after the end check, so the synced value reaches 0 on the same tick the phase
        // becomes ARRIVAL.
        this.setInvulnerableTicks(newCount);
        if (this.tickCount % CHARGE_HEAL_INTERVAL == 0) {
            this.heal(CHARGE_HEAL);
        }
    }

    /** The arrival wingbeat: a wind explosion, sounds, dust and a screech. */
    public void wingbeatBlast(ServerLevel level) {
        // A mob-caused explosion at eye height with wind-charge gust particles and sound, and an
        // empty list of block particles.
        level.explode(this, null, null, this.getX(), this.getEyeY(), this.getZ(),
                SPAWN_BLAST_POWER, false, Level.ExplosionInteraction.MOB,
                ParticleTypes.GUST_EMITTER_SMALL, ParticleTypes.GUST_EMITTER_LARGE,
                WeightedList.of(),
                SoundEvents.WIND_CHARGE_BURST);
        this.playSound(SoundEvents.ENDER_DRAGON_FLAP, 8.0F, 0.45F);
        this.playSound(SoundEvents.MACE_SMASH_GROUND_HEAVY, 5.0F, 0.6F);
        this.dustRing(level, this.position(), 6.0D, 40);
        this.screech(8.0F);
    }

    // == Save/load ======================================

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Invul", this.getInvulnerableTicks());
        output.storeNullable("Home", Vec3.CODEC, this.home);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // circleAngle and circleDir are not saved, so a resumed entrance follows the spiral from
        // their default values.
        this.home = input.read("Home", Vec3.CODEC).orElse(null);
        int inv = input.getIntOr("Invul", 0);
        this.setInvulnerableTicks(inv);
        if (inv > 0) {
            // resume the entrance
            this.setPhase(GreatTeratornPhase.ENTRANCE);
            this.noPhysics = true;
        }
        if (this.hasCustomName()) {
            this.bossEvent.setName(this.getDisplayName());
        }
    }

    // == Phase control ================================

    private void setPhase(GreatTeratornPhase next) {
        if (this.phase == GreatTeratornPhase.CARRY && next != GreatTeratornPhase.CARRY) {
            this.release();
        }
        this.grounded = next.onFoot() || (next == GreatTeratornPhase.GUST && this.phase.onFoot());
        this.phase = next;
        this.phaseTicks = 0;
        if (!this.level().isClientSide()) {
            this.entityData.set(DATA_PHASE, next.ordinal());
        }
        this.setNoGravity(!this.grounded);
    }

    /**
     * Enter a phase by name; SWOOP goes through startSwoop at the current
     * target.
     */
    public void startPhase(String name) {
        // Enum valueOf throws IllegalArgumentException for a name that is not a phase.
        GreatTeratornPhase next = GreatTeratornPhase.valueOf(name);
        if (next == GreatTeratornPhase.SWOOP) {
            this.startSwoop(this.getTarget());
        } else {
            this.setPhase(next);
        }
    }

    /**
     * Start a swoop, switching to [target] if one is given.
     */
    public void startSwoop(@Nullable LivingEntity target) {
        if (target != null) {
            this.setTarget(target);
        }
        this.swoopAim = null;
        this.mainAttackTime = -1;
        this.setPhase(GreatTeratornPhase.SWOOP);
    }

    // == Client ambient tick ==============================

    @Override
    public void tick() {
        super.tick();
        // Body yaw is forced to the entity yaw every tick, so the model turns only through setYRot
        // in travel().
        this.yBodyRot = this.getYRot();
        this.yBodyRotO = this.yRotO;
        if (this.level().isClientSide()) {
            this.clientPhaseTicks++;
            this.anim.tick(this);
        }
    }

    /** The head follows the body, at most 40 degrees off. */
    protected void tickHeadTurn(float yBodyRotT) {
        this.yBodyRot = this.getYRot();
        // Example: body at 90 and head at 150 gives an offset of 60, clamped to 40, so the head
        // ends at 130.
        this.yHeadRot = this.yBodyRot + Mth.clamp(Mth.wrapDegrees(this.yHeadRot - this.yBodyRot), -40.0F, 40.0F);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Parts are placed after super.aiStep has moved the body, on both sides, so hitboxes match
        // this tick's position and pose.
        this.placeParts();
        // Smoke while invulnerable during the entrance.
        if (this.level().isClientSide() && this.getInvulnerableTicks() > 0
                && this.random.nextInt(3) == 0) {
            this.level().addParticle(ParticleTypes.SMOKE,
                    this.getX() + this.random.nextGaussian() * 2.0,
                    this.getY() + 1.8,
                    this.getZ() + this.random.nextGaussian() * 2.0,
                    0.0D, -0.02D, 0.0D);
        }
    }

    // == The brain ====================================

    @Override
    protected void customServerAiStep(ServerLevel level) {
        // The wanted motion is cleared every tick. A phase that sets nothing leaves WANT_NONE, so
        // flight eases toward a stop and walking gets no drive.
        this.wantMode = WANT_NONE;
        this.faceAt = null;
        this.response = 0.12;
        this.phaseTicks++;

        // While invulnerable, the entrance replaces the whole step: no super step, heads, shot
        // queue, smash, regeneration or bar-from-health update.
        if (this.getInvulnerableTicks() > 0) {
            this.tickEntrance(level);
            return;
        }

        super.customServerAiStep(level);

        // Home anchors the idle flight.
        if (this.home == null) {
            this.home = this.position();
        }

        LivingEntity target = this.getTarget();
        // A dead target is ignored for this tick only; the goal's target is not cleared here.
        if (target != null && !target.isAlive()) {
            target = null;
        }

        // Scripted mode stops the automatic head attacks, but queued shots and the smash still
        // tick, so scripted spits and bone drops still land.
        if (!this.scripted) {
            this.tickHeads(level, target);
        }
        this.tickQueued(level);
        this.tickWingSmash(level);

        // One health every 20 ticks, about one per second outside the entrance.
        if (this.tickCount % REGEN_INTERVAL == 0) {
            this.heal(REGEN);
        }

        switch (this.phase) {
            // Reached when ENTRANCE is set with no invulnerable ticks left, for example through
            // startPhase; the boss moves straight on to ARRIVAL.
            case ENTRANCE -> this.setPhase(GreatTeratornPhase.ARRIVAL);
            case ARRIVAL -> this.tickArrival(level, target);
            case SOAR -> this.tickSoar(level, target);
            case SWOOP -> this.tickSwoop(level, target);
            case CARRY -> this.tickCarry(level);
            case GUST -> this.tickGust(level, target);
            case LANDING -> this.tickLanding(level, target);
            case GROUND -> this.tickGround(level, target);
            case TAKEOFF -> this.tickTakeoff(level);
            default -> {
            }
        }

        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
    }

    // == Heads: aim, fire the queue, the smash ==============================

    private void tickHeads(ServerLevel level, @Nullable LivingEntity target) {
        // The main head holds fire while swooping or carrying.
        boolean holding = this.phase == GreatTeratornPhase.SWOOP || this.phase == GreatTeratornPhase.CARRY;
        // The main head only counts down while it has a living target and is not swooping or
        // carrying.
        if (target != null && !holding) {
            double dist = this.distanceToSqr(target.getX(), target.getY(), target.getZ());
            boolean canSee = this.getSensing().hasLineOfSight(target);
            // If the countdown hits 0 without line of sight, nothing fires. On the next tick it is
            // -1 and gets re-armed, so losing sight costs a full wait. After a shot, the reload is
            // MAIN_INTERVAL ticks.
            if (--this.mainAttackTime == 0) {
                if (canSee) {
                    float r = (float) Math.sqrt(dist) / MAIN_RADIUS;
                    this.performRangedAttack(target, this.random.nextFloat() < DANGEROUS_MAIN_CHANCE);
                    this.mainAttackTime = Mth.floor(r * 0.0F + MAIN_INTERVAL);
                }
            } else if (this.mainAttackTime < 0) {
                // Re-arms at SIDE_RELOAD (40) ticks whatever the distance.
                this.mainAttackTime = Mth.floor(Mth.lerp(Math.sqrt(dist) / MAIN_RADIUS, SIDE_RELOAD, SIDE_RELOAD));
            }
        } else {
            // Swooping or carrying parks the countdown at 40, so shooting resumes 40 ticks after
            // the dive or carry ends. With no target it goes back to unarmed.
            this.mainAttackTime = holding ? MAIN_INTERVAL : -1;
        }

        for (int i = 1; i < 3; i++) {
            // Each side head checks every 10 to 19 ticks, on its own schedule.
            if (this.tickCount >= this.nextHeadUpdate[i - 1]) {
                this.nextHeadUpdate[i - 1] = this.tickCount + SIDE_CHECK + this.random.nextInt(SIDE_CHECK_RANDOM);
                // The post-increment compares the old value, so a head drops an idle bone on the
                // check where the counter was 16, which is its 17th idle check. Hurt bonuses of 3
                // shorten this. On Easy the counter is never raised, because the difficulty test
                // short-circuits.
                if ((level.getDifficulty() == Difficulty.NORMAL
                        || level.getDifficulty() == Difficulty.HARD)
                        && this.idleHeadUpdates[i - 1]++ > IDLE_LIMIT) {
                    // The bone goes to a random point within 10 blocks horizontally and 0 to 5
                    // blocks below the boss.
                    double xt = Mth.nextDouble(this.random, this.getX() - IDLE_SPREAD, this.getX() + IDLE_SPREAD);
                    double yt = this.getY() - Math.abs(Mth.nextDouble(this.random, -IDLE_SPREAD_UP, IDLE_SPREAD_UP));
                    double zt = Mth.nextDouble(this.random, this.getZ() - IDLE_SPREAD, this.getZ() + IDLE_SPREAD);
                    this.queueShot(true, null, xt, yt, zt);
                    this.idleHeadUpdates[i - 1] = 0;
                }
                int headTarget = this.altTargets[i - 1];
                if (headTarget > 0) {
                    Entity e = level.getEntity(headTarget);
                    // The stored target stays valid only if it is living, not being carried,
                    // attackable, within 30 blocks and visible. Otherwise the id is cleared and a
                    // new one is picked on the next check.
                    if (e instanceof LivingEntity current && current != this.grabbed && this.canAttack(current)
                            && !(this.distanceToSqr(current) > SIDE_RANGE_SQR)
                            && this.hasLineOfSight(current)) {
                        this.performRangedAttack(current, false);
                        // A side-head spit pushes the next check 40 to 59 ticks ahead and resets
                        // that head's idle count.
                        this.nextHeadUpdate[i - 1] = this.tickCount + SIDE_RELOAD + this.random.nextInt(SIDE_RELOAD_RANDOM);
                        this.idleHeadUpdates[i - 1] = 0;
                    } else {
                        this.altTargets[i - 1] = 0;
                    }
                } else {
                    // Picking only stores an id; the shot comes on a later check. The result is
                    // copied into an ArrayList so the carried victim can be removed. When nothing
                    // is carried, removing null leaves the list unchanged.
                    List<LivingEntity> entities = new ArrayList<>(level.getNearbyEntities(LivingEntity.class,
                            TARGETING_CONDITIONS, this,
                            this.getBoundingBox().inflate(SIDE_PICK, SIDE_PICK_UP, SIDE_PICK)));
                    entities.remove(this.grabbed); // never pick the carried victim
                    if (!entities.isEmpty()) {
                        this.altTargets[i - 1] =
                                entities.get(this.random.nextInt(entities.size())).getId();
                    }
                }
            }
        }
    }

    /**
     * Queue a shot at the target's middle; it fires after a tell.
     */
    private void performRangedAttack(LivingEntity target, boolean dangerous) {
        // Aims at half eye height so the shot heads for the body's middle.
        this.queueShot(dangerous, target, target.getX(), target.getY() + target.getEyeHeight() * 0.5,
                target.getZ());
    }

    private void queueShot(boolean dangerous, @Nullable LivingEntity target,
                           double x, double y, double z) {
        // The shot fires at tickCount + 6 for a bone or + 8 for acid. The broadcast event lets
        // clients play the retch or bone tell during that gap.
        this.queued.add(new Shot(this.tickCount + (dangerous ? BONE_TELL : SPIT_TELL),
                dangerous, target, x, y, z));
        this.level().broadcastEntityEvent(this, dangerous ? EVENT_BONE : EVENT_RETCH);
        if (dangerous) {
            this.playSound(SoundEvents.PHANTOM_SWOOP, 2.5F, 0.6F);
        } else {
            this.playSound(SoundEvents.PLAYER_BURP, 3.0F, 0.45F);
        }
    }

    private void tickQueued(ServerLevel level) {
        for (int k = 0; k < this.queued.size(); k++) {
            Shot s = this.queued.get(k);
            if (this.tickCount >= s.at()) {
                // Decrementing k after removal keeps the element that shifts down into slot k from
                // being skipped.
                this.queued.remove(k--);
                double x = s.x();
                double y = s.y();
                double z = s.z();
                // A living target is re-aimed at the moment of firing, so it cannot sidestep the
                // tell by moving. Otherwise the stored point is used.
                if (s.target() != null && s.target().isAlive()) {
                    x = s.target().getX();
                    y = s.target().getY() + s.target().getEyeHeight() * 0.5;
                    z = s.target().getZ();
                }
                this.fire(level, s.dangerous(), x, y, z);
            }
        }
    }

    /**
     * Fire a shot now: bones drop from the feet while flying, everything
     * else leaves the mouth.
     */
    public void fire(ServerLevel level, boolean dangerous, double tx, double ty, double tz) {
        // The projectile starts at the feet for a bone while airborne. It starts at the mouth for
        // acid, and for a bone while on foot.
        Vec3 from = dangerous && !this.phase.onFoot() ? this.feetPos() : this.mouthPos();
        Vec3 dir = new Vec3(tx - from.x, ty - from.y, tz - from.z).normalize();
        TeratornProjectile shot = dangerous
                ? new TeratornBone(level, this, dir)
                : new TeratornAcid(level, this, dir);
        shot.setOwner(this);
        shot.setPos(from.x, from.y, from.z);
        level.addFreshEntity(shot);
        this.shotsFired++;
        if (dangerous) {
            this.playSound(SoundEvents.EGG_THROW, 2.0F, 0.4F);
        } else {
            this.playSound(SoundEvents.LLAMA_SPIT, 3.0F, 0.55F);
        }
    }

    /** Scripted spit at [target]. */
    public void spitAt(LivingEntity target) {
        this.performRangedAttack(target, false);
    }

    /** Scripted bone drop at a fixed spot. */
    public void dropBoneAt(double x, double y, double z) {
        this.queueShot(true, null, x, y, z);
    }

    /** Scripted spit at the current target. */
    public void spitAtTarget() {
        if (this.getTarget() != null) {
            this.performRangedAttack(this.getTarget(), false);
        }
    }

    /** Scripted bone drop that follows the current target. */
    public void dropBoneOnTarget() {
        LivingEntity t = this.getTarget();
        if (t != null) {
            this.queueShot(true, t, t.getX(), t.getY(), t.getZ());
        }
    }

    public void beginEntranceHere() {
        this.beginEntrance(this.position());
    }

    public Vec3 mouthPos() {
        Vec3 f = this.forwardDir();
        // The mouth is 3.3 blocks ahead and 5.9 up on foot, and 4.9 ahead and 1.6 up in flight,
        // matching where placeParts puts the head.
        return this.phase.onFoot()
                ? this.position().add(f.x * 3.3, 5.9, f.z * 3.3) // height of the jaw, close enough
                : this.position().add(f.x * 4.9, 1.6, f.z * 4.9);
    }

    /** Just below and slightly ahead of the body. */
    public Vec3 feetPos() {
        Vec3 f = this.forwardDir();
        return this.position().add(f.x * 0.45, -0.8, f.z * 0.45);
    }

    // == Damage =======================================

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Rejections come first, in order: general invulnerability, wither-immune damage or other
        // teratorns, the entrance (unless the damage bypasses invulnerability), arrows and wind
        // charges while powered, and wither-friend attackers. A rejected hit neither arms the
        // smash nor raises the idle counters.
        if (this.isInvulnerableTo(level, source)) {
            return false;
        }
        if (source.is(DamageTypeTags.WITHER_IMMUNE_TO)
                || source.getEntity() instanceof GreatTeratorn) {
            return false;
        }
        if (this.getInvulnerableTicks() > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        if (this.isPowered()) {
            Entity direct = source.getDirectEntity();
            // While powered, arrows and wind charges glance off.
            if (direct instanceof AbstractArrow || direct instanceof WindCharge) {
                this.playSound(SoundEvents.SHIELD_BLOCK.value(), 1.5F, 0.55F);
                return false;
            }
        }
        if (source.getEntity() != null && source.getEntity().is(EntityTypeTags.WITHER_FRIENDS)) {
            return false;
        }

        // Getting hurt arms the wing smash and makes the side heads restless.
        if (this.destroyBlocksTick <= 0) {
            this.destroyBlocksTick = 20;
        }
        for (int i = 0; i < this.idleHeadUpdates.length; i++) {
            this.idleHeadUpdates[i] += HURT_IDLE_BONUS;
        }

        boolean hurt = super.hurtServer(level, source, damage);
        // Only hits that land count toward freeing a carried victim. Example: two hits of 6 add up
        // to 12, which reaches 10, so the boss screeches and setPhase(SOAR) lets go.
        if (this.grabbed != null && hurt) {
            this.grabDamage += damage;
            if (this.grabDamage >= GRAB_FREE_DAMAGE) {
                this.screech(4.0F);
                this.setPhase(GreatTeratornPhase.SOAR); // drops the victim
            }
        }
        return hurt;
    }

    /** Drops the storm heart and the skull. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        // The storm heart gets an extended lifetime on the ground; the skull is a plain drop.
        var heart = this.spawnAtLocation(level, new ItemStack(ModBosses.STORM_HEART.get()));
        if (heart != null) {
            heart.setExtendedLifetime();
        }
        this.spawnAtLocation(level, new ItemStack(ModBosses.TERATORN_SKULL_ITEM.get()));
    }

    // == The wing smash ==========================================

    private void tickWingSmash(ServerLevel level) {
        if (this.destroyBlocksTick > 0) {
            this.destroyBlocksTick--;
            if (this.destroyBlocksTick == 0) {
                this.wingSmash(level);
            }
        }
    }

    /**
     * Break the breakable blocks around the body; returns how many broke.
     */
    public int wingSmash(ServerLevel level) {
        if (!EventHooks.canEntityGrief(level, this)) {
            return 0;
        }
        int broken = 0;
        int width = Mth.floor(this.getBbWidth() / 2.0F + 1.0F);
        int height = Mth.floor(this.getBbHeight());
        for (BlockPos pos : BlockPos.betweenClosed(
                this.getBlockX() - width, this.getBlockY(), this.getBlockZ() - width,
                this.getBlockX() + width, this.getBlockY() + height, this.getBlockZ() + width)) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && TeratornProjectile.canBreak(state, level, pos, this)
                    && EventHooks.onEntityDestroyBlock(this, pos, state)
                    && level.destroyBlock(pos, true, this)) {
                broken++;
            }
        }
        if (broken > 0) {
            this.level().broadcastEntityEvent(this, EVENT_SMASH);
            this.playSound(SoundEvents.ENDER_DRAGON_FLAP, 6.0F, 0.5F);
            this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.5F, 1.2F);
        }
        return broken;
    }

    // == SOAR: above-arena AI ==============================

    public static double chaseSpeed() {
        return 0.5D;
    }

    /** Circle floor: five blocks above the target, level with it when powered. */
    public double hoverFloor(LivingEntity target) {
        // With a target at y 64, the floor is 69 normally and 64 when powered.
        return target.getY() + (this.isPowered() ? 0.0D : 5.0D);
    }

    /**
     * Top of the motion-blocking heightmap for that column, so leaves and fluids count as ground.
     */
    private double groundY(double x, double z) {
        return this.level().getHeight(Heightmap.Types.MOTION_BLOCKING,
                Mth.floor(x), Mth.floor(z));
    }

    private void flyTo(double x, double y, double z, double speed) {
        this.wantMode = WANT_FLY;
        this.wantX = x;
        // Stay at least four blocks above the ground.
        this.wantY = Math.max(y, this.groundY(x, z) + 4.0);
        this.wantZ = z;
        this.wantSpeed = speed;
    }

    /**
     * Hold position, facing [face] if given.
     */
    private void hover(@Nullable Entity face) {
        // Zero speed makes travelFlying's desired velocity zero, so the boss brakes at the current
        // response rate.
        this.wantMode = WANT_FLY;
        this.wantX = this.getX();
        this.wantY = this.getY();
        this.wantZ = this.getZ();
        this.wantSpeed = 0.0;
        if (face != null) {
            this.faceAt = face.position();
        }
    }

    /**
     * No Y is set; travelOnFoot handles vertical motion itself.
     */
    private void walkTo(double x, double z, double speed) {
        this.wantMode = WANT_WALK;
        this.wantX = x;
        this.wantZ = z;
        this.wantSpeed = speed;
    }

    private void tickArrival(ServerLevel level, @Nullable LivingEntity target) {
        if (target != null) {
            this.faceAt = target.position();
        }
        // Stands in place facing the target. After ARRIVAL_TICKS it lands (GROUND) when powered
        // and takes off otherwise. In scripted mode it stays until told otherwise.
        this.wantMode = WANT_WALK;
        this.wantSpeed = 0.0;
        this.wantX = this.getX();
        this.wantZ = this.getZ();
        if (this.phaseTicks == 14){
            screech(7.0F);
        }
        if (this.phaseTicks >= ARRIVAL_TICKS && !this.scripted) {
            this.setPhase(this.isPowered()
                    ? GreatTeratornPhase.GROUND : GreatTeratornPhase.TAKEOFF);
        }
    }

    private void tickSoar(ServerLevel level, @Nullable LivingEntity target) {
        // Unless scripted, reaching half health in the air always starts the landing.
        if (!this.scripted && this.isPowered()) {
            this.setPhase(GreatTeratornPhase.LANDING);
            return;
        }

        // The circle.
        double speed = chaseSpeed();
        Vec3 centre;
        double floor;
        double radius;
        if (target != null) {
            centre = target.position();
            floor = this.hoverFloor(target);
            // The radius swings between 8 and 14 with a period of 160π ≈ 503 ticks.
            radius = 11.0 + 3.0 * Math.sin(this.tickCount / 80.0);
            if (!this.scripted) {
                // swoopCooldown counts down on every SOAR tick with a target. A swoop also needs a
                // grabbable target under open sky within 30 blocks horizontally. If it fails, the
                // cooldown stays at or below zero and the swoop is retried on every later tick.
                if (--this.swoopCooldown <= 0
                        && this.grabbable(target)
                        && level.canSeeSky(target.blockPosition().above())
                        && this.horizontalDistanceTo(target) < 30.0) {
                    this.swoopCooldown = 320 + this.random.nextInt(220);
                    this.startSwoop(target);
                    return;
                }
                // The gust uses straight-line distance (under 16 blocks) and is only reached on
                // ticks when no swoop started.
                if (--this.gustCooldown <= 0 && this.distanceTo(target) < 16.0) {
                    this.gustCooldown = 240 + this.random.nextInt(160);
                    this.setPhase(GreatTeratornPhase.GUST);
                    return;
                }
            }
        } else {
            // Idle: a slow loiter above the home anchor.
            centre = this.home != null ? this.home : this.position();
            // Idle loitering is 14 blocks above home on a 16-block circle at 60% speed.
            floor = centre.y + 14.0;
            radius = 16.0;
            speed = chaseSpeed() * 0.6;
        }

        if (this.random.nextInt(600) == 0) {
            this.circleDir = -this.circleDir; // now and then reverse direction
        }
        // An angle step of speed / radius makes the arc about speed blocks per tick. At 0.5 on
        // radius 11 that is about 0.045 radians per tick, or one lap in roughly 138 ticks.
        this.circleAngle += this.circleDir * speed / radius;
        // Aim a little ahead on the circle.
        double lead = this.circleAngle + this.circleDir * 0.55;
        // Altitude rises and falls between floor + 3 and floor + 8 over about 377 ticks. Example:
        // floor 69 gives 72 to 77 before flyTo's ground clearance.
        double alt = floor + 3.0 + 2.5 * (1.0 + Math.sin(this.tickCount / 60.0));
        this.flyTo(centre.x + Math.cos(lead) * radius,
                alt,
                centre.z + Math.sin(lead) * radius, speed);
    }

    // == SWOOP =============================

    private boolean grabbable(LivingEntity e) {
        // A survival player (0.6 by 1.8) qualifies; anything wider than 2 or taller than 3 does
        // not.
        return e.getBbWidth() <= 2.0F && e.getBbHeight() <= 3.0F
                && !(e instanceof GreatTeratorn)
                && !e.isPassenger()
                && !(e instanceof Player p && (p.isCreative() || p.isSpectator()));
    }

    private void tickSwoop(ServerLevel level, @Nullable LivingEntity target) {
        int t = this.phaseTicks;
        if (target == null || !target.isAlive()) {
            this.setPhase(GreatTeratornPhase.SOAR);
            return;
        }

        if (t == 1) {
            this.screech(5.0F);
        }

        // The tell: hover facing the target.
        if (t < SWOOP_TELL) {
            this.hover(target);
            this.response = 0.08;
            return;
        }
        if (t == SWOOP_TELL) {
            this.playSound(SoundEvents.PHANTOM_SWOOP, 5.0F, 0.5F);
        }

        // Aim above the target, ahead of its motion.
        Vec3 aim = target.position()
                .add(target.getDeltaMovement().scale(4.0))
                .add(0.0, target.getBbHeight() + 0.9, 0.0);
        this.response = 0.22;
        // No ground clearance here, since the dive must get down to the target.
        this.flyToRaw(aim.x, aim.y, aim.z, SWOOP_SPEED);

        if (this.grabbable(target) && this.feetBox().intersects(target.getBoundingBox())) {
            this.seize(target);
            return;
        }
        if (t > SWOOP_MAX) {
            this.setPhase(GreatTeratornPhase.SOAR);
        }
    }

    /** Like flyTo, without the ground clearance. */
    private void flyToRaw(double x, double y, double z, double speed) {
        this.wantMode = WANT_FLY;
        this.wantX = x;
        this.wantY = y;
        this.wantZ = z;
        this.wantSpeed = speed;
    }

    public AABB feetBox() {
        Vec3 f = this.feetPos();
        // A box 2.8 wide and 2.2 tall, from 1.2 below the feet point to 1.0 above it.
        return new AABB(f.x - 1.4, f.y - 1.2, f.z - 1.4, f.x + 1.4, f.y + 1.0, f.z + 1.4);
    }

    // == CARRY =======================

    public void seize(LivingEntity victim) {
        // grabbed is set before setPhase(CARRY). Coming from SWOOP, setPhase does not release,
        // because release only runs when leaving CARRY.
        this.grabbed = victim;
        this.grabDamage = 0.0F;
        this.entityData.set(DATA_GRABBED, victim.getId());
        this.playSound(SoundEvents.PHANTOM_BITE, 4.0F, 0.5F);
        this.playSound(SoundEvents.PLAYER_ATTACK_KNOCKBACK, 3.0F, 0.6F);
        this.setPhase(GreatTeratornPhase.CARRY);
        this.grabbed = victim;
        this.entityData.set(DATA_GRABBED, victim.getId());
    }

    private void tickCarry(ServerLevel level) {
        LivingEntity victim = this.grabbed;
        // The carry ends if the victim died, changed level, or is a spectator or creative player.
        if (victim == null || !victim.isAlive() || victim.level() != this.level()
                || victim.isSpectator() || victim instanceof Player p && p.isCreative()) {
            this.setPhase(GreatTeratornPhase.SOAR);
            return;
        }

        Vec3 f = this.forwardDir();
        double drop = victim.getY() - this.groundY(victim.getX(), victim.getZ());
        // The carry also ends after CARRY_MAX ticks. Ceiling hits are ignored for the first 5
        // ticks.
        if (drop >= DROP_HEIGHT || this.phaseTicks >= CARRY_MAX
                // Hitting something overhead also drops the victim.
                || this.verticalCollision && this.phaseTicks > 5) {
            this.screech(4.0F);
            this.setPhase(GreatTeratornPhase.SOAR);
            return;
        }
        // Each tick the target point is 3 blocks up and 1.5 ahead at a slow 0.28, so the boss
        // climbs while drifting forward.
        this.flyToRaw(this.getX() + f.x * 1.5, this.getY() + 3.0, this.getZ() + f.z * 1.5, 0.28);
        this.response = 0.20;
        this.pin(victim);
    }

    /**
     * Hold the victim under the feet: lock its movement, pull it along,
     * and teleport it there if it is too far off or has no AI.
     */
    private void pin(LivingEntity victim) {
        lock(victim, Attributes.MOVEMENT_SPEED, GRAB_MOVE);
        lock(victim, Attributes.JUMP_STRENGTH, GRAB_JUMP);
        lock(victim, Attributes.GRAVITY, GRAB_GRAVITY);
        if (victim.isPassenger()) {
            victim.stopRiding();
        }
        // Placed so the victim's top sits 0.3 above the feet point.
        Vec3 point = this.feetPos().add(0.0, -victim.getBbHeight() + 0.3, 0.0);
        Vec3 d = point.subtract(victim.position());
        // More than 3 blocks off, or a mob with no AI, gets teleported. Otherwise the victim moves
        // 60% of the gap plus the boss's own velocity each tick.
        if (d.length() > 3.0 || victim instanceof Mob still && still.isNoAi()) {
            victim.teleportTo(point.x, point.y, point.z);
            victim.setDeltaMovement(Vec3.ZERO);
        } else {
            victim.setDeltaMovement(d.scale(0.6).add(this.getDeltaMovement()));
        }
        // Reset every tick, so fall damage counts only from the moment of release.
        victim.resetFallDistance();

        // Marks the velocity as changed so it is sent to the victim's client; for players, that
        // client controls its own movement.
        victim.hurtMarked = true;
        if (victim instanceof Mob mob) {
            mob.getNavigation().stop();
        }
    }

    private static void lock(LivingEntity victim, Holder<Attribute> attribute, Identifier id) {
        AttributeInstance instance = victim.getAttribute(attribute);
        // Missing attributes are skipped.
        if (instance != null && !instance.hasModifier(id)) {
            instance.addTransientModifier(new AttributeModifier(
                    id, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Remove the grab modifiers.
     */
    private static void unlock(LivingEntity victim) {
        for (Holder<Attribute> attribute : List.of(
                Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH, Attributes.GRAVITY)) {
            AttributeInstance instance = victim.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(GRAB_MOVE);
                instance.removeModifier(GRAB_JUMP);
                instance.removeModifier(GRAB_GRAVITY);
            }
        }
    }

    /**
     * Let go of the carried victim, giving it half of the boss's
     * horizontal motion.
     */
    private void release() {
        // Clearing grabbed first keeps later logic from acting on a victim being let go. Called
        // from setPhase when leaving CARRY, on the first death tick and on removal; with nothing
        // held, it only syncs 0.
        LivingEntity victim = this.grabbed;
        this.grabbed = null;
        if (!this.level().isClientSide()) {
            this.entityData.set(DATA_GRABBED, 0);
        }
        if (victim != null) {
            unlock(victim);
            // Half the boss's horizontal velocity and no vertical push, so after unlock restores
            // gravity the victim falls from where it was dropped.
            victim.setDeltaMovement(this.getDeltaMovement().multiply(0.5, 0.0, 0.5));
            victim.resetFallDistance();
            victim.hurtMarked = true;
        }
    }

    // == GUST: the wing cone ============================

    private void tickGust(ServerLevel level, @Nullable LivingEntity target) {
        int t = this.phaseTicks;
        // On foot the boss plants itself and faces the target; in the air it hovers with response
        // 0.10.
        if (this.grounded) {
            this.wantMode = WANT_WALK;
            this.wantSpeed = 0.0;
            this.wantX = this.getX();
            this.wantZ = this.getZ();
            if (target != null) {
                this.faceAt = target.position();
            }
        } else {
            this.hover(target);
            this.response = 0.10;
        }
        if (t == 2) {
            this.playSound(SoundEvents.PHANTOM_AMBIENT, 4.0F, 0.4F);
        }
        if (t == GUST_TELL || t == GUST_SECOND) {
            this.gust(level, target);
        }
        if (t >= GUST_END && !this.scripted) {
            // Not in scripted mode. When powered, it goes to GROUND if already standing and
            // LANDING otherwise; unpowered, it returns to SOAR.
            this.setPhase(this.isPowered()
                    ? (this.onGround() ? GreatTeratornPhase.GROUND : GreatTeratornPhase.LANDING)
                    : GreatTeratornPhase.SOAR);
        }
    }

    /**
     * Wing gust toward the target: deflects projectiles and pushes living
     * things in a cone, then blows out lights; returns how many were pushed.
     */
    public int gust(ServerLevel level, @Nullable LivingEntity target) {
        // The origin is 1.8 above the feet. The aim points at the target's feet, or straight ahead
        // when there is no target.
        Vec3 c = this.position().add(0.0, 1.8, 0.0);
        Vec3 aim = target != null
                ? target.position().subtract(c).normalize()
                : this.forwardDir();

        this.playSound(SoundEvents.ENDER_DRAGON_FLAP, 7.0F, 0.5F);
        this.playSound(SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 4.0F, 0.6F);
        level.sendParticles(ParticleTypes.GUST_EMITTER_SMALL,
                c.x + aim.x * 4.0, c.y + aim.y * 4.0, c.z + aim.z * 4.0, 1, 0, 0, 0, 0);

        int pushed = 0;
        // The box is grown 16 each way, then trimmed to a 16-block sphere. Entities at the origin
        // are skipped so their direction is never normalised from zero.
        for (Entity e : level.getEntities(this, this.getBoundingBox().inflate(GUST_RANGE),
                other -> !(other instanceof GreatTeratornPart))) {
            Vec3 to = e.position().add(0.0, e.getBbHeight() * 0.5, 0.0).subtract(c);
            double dist = to.length();
            if (dist > GUST_RANGE || dist < 1.0E-3) {
                continue;
            }
            // Within 50 degrees of the aim, or close by.
            boolean inCone = to.normalize().dot(aim) > Math.cos(Math.toRadians(50.0))
                    || dist < 5.0;
            if (!inCone) {
                continue;
            }
            if (e instanceof Projectile p) {
                // Its own shots are left alone.
                if (p instanceof TeratornProjectile) {
                    continue;
                }
                if (p.getDeltaMovement().lengthSqr() > 0.001) {
                    // Blow moving projectiles away from the boss.
                    Vec3 away = to.normalize();
                    // Moving projectiles are sent straight away from the gust origin at their own
                    // speed (at least 0.8) plus 0.2 upward.
                    p.setDeltaMovement(away.scale(Math.max(0.8, p.getDeltaMovement().length()))
                            .add(0.0, 0.2, 0.0));
                    p.hurtMarked = true;
                    p.needsSync = true;
                }
            } else if (e instanceof LivingEntity living && e != this.grabbed
                    && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(e)) {
                // Weaker with distance, down to half at the edge.
                double fall = 1.0 - 0.5 * (dist / GUST_RANGE);
                living.knockback(GUST_PUSH * fall, c.x - e.getX(), c.z - e.getZ());
                living.setDeltaMovement(living.getDeltaMovement().add(0.0, GUST_LIFT * fall, 0.0));
                living.hurtMarked = true;
                pushed++;
            }
        }

        // Blocks are only touched when the NeoForge griefing hook allows it; entities are pushed
        // regardless.
        if (EventHooks.canEntityGrief(level, this)) {
            blowOut(level, c, aim);
        }
        return pushed;
    }

    /** Put out campfires, candles and fire in the gust's path and break
     *  other unlit blocks from the tag; returns how many were affected. */
    public int blowOut(ServerLevel level, Vec3 c, Vec3 aim) {
        // The cube is 19 blocks on a side (6859 positions) and centred 8 blocks along the aim. A
        // block counts if it is within 16 blocks, and either within 55 degrees of the aim or
        // within 3 blocks.
        int n = 0;
        int r = GUST_BLOCK_REACH;
        BlockPos centre = BlockPos.containing(c.add(aim.scale(8.0)));
        for (BlockPos pos : BlockPos.betweenClosed(
                centre.offset(-r, -r, -r), centre.offset(r, r, r))) {
            Vec3 to = Vec3.atCenterOf(pos).subtract(c);
            double dist = to.length();
            // Within 55 degrees of the aim, or close by.
            if (dist > GUST_RANGE
                    || dist > 3.0 && to.normalize().dot(aim) < Math.cos(Math.toRadians(55.0))) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            // Only blocks in GUST_PUTS_OUT are affected. Unlit campfires and candles are left
            // alone and not counted. Tagged blocks with a LIT property that are neither campfires
            // nor candles are also left alone. Tagged blocks without LIT are broken with drops if
            // the hook allows.
            if (!state.is(GUST_PUTS_OUT)) {
                continue;
            }
            if (state.is(BlockTags.CAMPFIRES)) {
                if (state.getValue(CampfireBlock.LIT)) {
                    CampfireBlock.dowse(this, level, pos, state);
                    level.setBlock(pos, state.setValue(CampfireBlock.LIT, false), Block.UPDATE_ALL);
                    level.levelEvent(null, 1009, pos, 0);
                    n++;
                }
            } else if (state.hasProperty(BlockStateProperties.LIT)
                    && state.getBlock() instanceof AbstractCandleBlock) {
                if (state.getValue(BlockStateProperties.LIT)) {
                    AbstractCandleBlock.extinguish(null, state, level, pos);
                    n++;
                }
            } else if (state.is(BlockTags.FIRE)) {
                level.removeBlock(pos, false);
                level.levelEvent(null, 1009, pos, 0);
                n++;
            } else if (!state.hasProperty(BlockStateProperties.LIT)
                    && EventHooks.onEntityDestroyBlock(this, pos, state)
                    && level.destroyBlock(pos, true, this)) {
                n++;
            }
        }
        return n;
    }

    // == LANDING -> GROUND -> TAKEOFF ===============================

    private void tickLanding(ServerLevel level, @Nullable LivingEntity target) {
        // Example: the boss at x 10 and the target at x 0 on the same z gives a landing spot at x
        // 6.
        Vec3 spot = target != null
                // Six blocks from the target, on the boss's side.
                ? target.position().add(this.position().subtract(target.position())
                .multiply(1.0, 0.0, 1.0).normalize().scale(6.0))
                : this.position();
        double gy = this.groundY(spot.x, spot.z);
        this.response = 0.10;
        // Heads for ground height itself, using flyToRaw since flyTo would hold it 4 blocks up.
        this.flyToRaw(spot.x, gy, spot.z, chaseSpeed() * 0.7);

        // Settle once landed, near the ground, or after a while.
        if (this.onGround() || this.phaseTicks > 140
                || this.getY() - this.groundY(this.getX(), this.getZ()) < 0.3) {
            this.playSound(SoundEvents.MACE_SMASH_GROUND_HEAVY, 4.0F, 0.7F);
            this.dustRing(level, this.position(), 4.0D, 28);
            this.level().broadcastEntityEvent(this, EVENT_CRASH);
            this.setPhase(GreatTeratornPhase.GROUND);
            this.screech(6.0F);
        }
    }

    private void tickGround(ServerLevel level, @Nullable LivingEntity target) {
        // Example: at 150 health with regeneration of one per 20 ticks, it reaches 156 (above 155)
        // after 120 ticks and takes off.
        if (!this.scripted && this.getHealth() > this.getMaxHealth() / 2.0F + 5.0F) { // up only once healed back above the liftoff line
            this.setPhase(GreatTeratornPhase.TAKEOFF);
            return;
        }

        if (target == null) {
            this.wantMode = WANT_WALK;
            this.wantSpeed = 0.0;
            this.wantX = this.getX();
            this.wantZ = this.getZ();
            return;
        }
        this.faceAt = target.position();

        // Close targets get a gust.
        if (!this.scripted && --this.gustCooldown <= 0 && this.distanceTo(target) < 10.0) {
            this.gustCooldown = 160 + this.random.nextInt(120);
            this.setPhase(GreatTeratornPhase.GUST);
            return;
        }

        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        // Walks at chase speed toward a target more than 3 blocks away horizontally, and otherwise
        // stands still facing it.
        if (dx * dx + dz * dz > 9.0) {
            this.walkTo(target.getX(), target.getZ(), chaseSpeed());
        } else {
            this.walkTo(this.getX(), this.getZ(), 0.0);
        }
    }

    private void tickTakeoff(ServerLevel level) {
        // Each tick aims 4 up and 3 ahead of the current position with response 0.20, so it keeps
        // climbing for all TAKEOFF_TICKS before SOAR.
        this.flyToRaw(this.getX() + this.forwardDir().x * 3.0,
                this.getY() + 4.0,
                this.getZ() + this.forwardDir().z * 3.0, 0.30);
        this.response = 0.20;
        if (this.phaseTicks == 1) {
            this.playSound(SoundEvents.ENDER_DRAGON_FLAP, 6.0F, 0.5F);
        }
        if (this.phaseTicks >= TAKEOFF_TICKS) {
            this.setPhase(GreatTeratornPhase.SOAR);
        }
    }

    // == Motion =======================================

    @Override
    public void travel(Vec3 input) {
        // The client uses the vanilla movement path; the server drives motion itself.
        if (this.level().isClientSide()) {
            super.travel(input);
            return;
        }
        // Entrance positions are set directly in tickEntrance, so no motion or turning is applied
        // here.
        if (this.noPhysics) {
            return;
        }
        Vec3 v = this.getDeltaMovement();
        if (this.isDeadOrDying()) {
            // A dying body falls under GRAVITY with 0.96 horizontal drag, then 0.98 on all axes,
            // and keeps its yaw.
            this.setDeltaMovement(v.x * 0.96D, v.y - GRAVITY, v.z * 0.96D);
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.98D, 0.98D, 0.98D));
            return;
        } else if (this.grounded) {
            this.travelOnFoot(v);
        } else {
            this.travelFlying(v);
        }

        // Turn toward faceAt, or the direction of motion, at most 10 degrees a tick.
        float wantYaw = this.getYRot();
        if (this.faceAt != null) {
            // atan2 minus 90 converts to the game's yaw, where 0 faces +Z. Turning at 10 degrees
            // per tick, a reversal takes 18 ticks.
            wantYaw = (float) (Mth.atan2(this.faceAt.z - this.getZ(), this.faceAt.x - this.getX())
                    * Mth.RAD_TO_DEG) - 90.0F;
        } else if (this.getDeltaMovement().horizontalDistanceSqr() > 0.0025) {
            Vec3 m = this.getDeltaMovement();
            wantYaw = (float) (Mth.atan2(m.z, m.x) * Mth.RAD_TO_DEG) - 90.0F;
        }
        this.setYRot(this.getYRot() + Mth.clamp(Mth.wrapDegrees(wantYaw - this.getYRot()), -10.0F, 10.0F));
    }

    private void travelFlying(Vec3 v) {
        Vec3 desired = Vec3.ZERO;
        if (this.wantMode == WANT_FLY) {
            Vec3 d = new Vec3(this.wantX - this.getX(), this.wantY - this.getY(),
                    this.wantZ - this.getZ());
            double dist = d.length();
            if (dist > 0.05) {
                // Speed is capped at 30% of the remaining distance, so the boss slows on approach.
                // At 1 block with wantSpeed 0.5, it wants 0.3. Within 0.05 blocks it wants to
                // stop.
                desired = d.scale(Math.min(this.wantSpeed, dist * 0.3) / dist);
            }
        }
        // Closes a fraction of the velocity gap equal to response each tick; at 0.12 that is 12%.
        Vec3 nv = v.add(desired.subtract(v).scale(this.response));
        this.setDeltaMovement(nv);
        this.move(MoverType.SELF, nv);
        // A sideways bump adds 0.12 upward so the boss rises over the obstacle.
        if (this.horizontalCollision) {
            // Climb over obstacles.
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.12, 0.0));
        }
    }

    private void travelOnFoot(Vec3 v) {
        double tx = 0.0;
        double tz = 0.0;
        double vy = v.y - GRAVITY;
        if (this.wantMode == WANT_WALK && this.wantSpeed > 0.0) {
            double dx = this.wantX - this.getX();
            double dz = this.wantZ - this.getZ();
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Stops steering within 0.3 blocks, and caps speed at 40% of the distance.
            if (dist > 0.3) {
                double speed = Math.min(this.wantSpeed, dist * 0.4);
                tx = dx / dist * speed;
                tz = dz / dist * speed;
            }
        }
        LivingEntity target = this.getTarget();
        // Rise when the target is well above.
        if (target != null && this.getY() < target.getY() - 1.5) {
            double yd = Math.max(0.0, v.y);
            vy = yd + (0.30 - yd * 0.6);
        }
        double hx;
        double hz;
        // Idle keeps 55% of horizontal speed. Driving keeps 40% plus a push of up to 0.3, so the
        // steady walking speed settles at h = 0.4h + 0.3, which is 0.5 blocks per tick.
        if (tx == 0.0 && tz == 0.0) {
            hx = v.x * 0.55;
            hz = v.z * 0.55;
        } else {
            double len = Math.sqrt(tx * tx + tz * tz);
            double push = 0.3 * Math.min(1.0, len / chaseSpeed());
            hx = v.x * 0.4 + (tx / len) * push;
            hz = v.z * 0.4 + (tz / len) * push;
        }
        this.setDeltaMovement(hx, vy, hz);
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 after = this.getDeltaMovement();
        this.setDeltaMovement(after.x, after.y * 0.98D, after.z);
        // A standing boss blocked sideways hops with 0.42 upward to step up.
        if (this.horizontalCollision && this.onGround()) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.42, 0.0));
        }
    }

    // == Death ===========================================

    @Override
    protected void tickDeath() {
        // Replaces the vanilla death. On the first tick it drops any victim, restores gravity and
        // physics, and cancels pending shots.
        this.deathTime++;
        if (this.deathTime == 1) {
            this.release();
            this.setNoGravity(false);
            this.noPhysics = false;
            this.queued.clear();
            this.playSound(SoundEvents.ENDER_DRAGON_GROWL, 6.0F, 0.7F);
        }
        // Runs on both sides, so the client sets crashed too and lowers the parts itself; sounds
        // and dust come only from the server.
        if (!this.crashed && (this.onGround() || this.isInWater())) {
            this.crashed = true;
            if (this.level() instanceof ServerLevel level) {
                this.playSound(SoundEvents.MACE_SMASH_GROUND_HEAVY, 5.0F, 0.55F);
                this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.5F, 0.5F);
                this.dustRing(level, this.position(), 5.0D, 40);
                this.level().broadcastEntityEvent(this, EVENT_CRASH);
            }
        }
        if (this.crashed) {
            this.crashTicks++;
        }
        // Once crashed, linger a little; otherwise give up after a longer fall.
        boolean done = this.crashed
                ? this.crashTicks >= 30 && this.deathTime >= DEATH_TICKS
                : this.deathTime >= DEATH_TICKS * 2;
        if (done && !this.level().isClientSide() && !this.isRemoved()) {
            this.level().broadcastEntityEvent(this, (byte) 60); // death poof
            this.remove(RemovalReason.KILLED);
        }
    }

    public boolean isCrashed() {
        return this.crashed;
    }

    public boolean isGrounded() {
        return this.grounded;
    }

    @Override
    public void remove(RemovalReason reason) {
        // Releasing here too means a removed boss does not leave its victim with locked movement;
        // all players are dropped from the bar.
        super.remove(reason);
        this.release();
        this.bossEvent.removeAllPlayers();
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_RETCH || id == EVENT_BONE || id == EVENT_SMASH
                || id == EVENT_SCREECH || id == EVENT_CRASH) {
            this.anim.event(this, id);
        } else {
            super.handleEntityEvent(id);
        }
    }

    // == Geometry helpers ========================================

    public Vec3 forwardDir() {
        // Yaw 0 gives (0, 0, 1), and yaw 90 gives (−1, 0, 0).
        float yaw = this.getYRot() * ((float) Math.PI / 180.0F);
        return new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
    }

    private double horizontalDistanceTo(Entity e) {
        return Math.hypot(e.getX() - this.getX(), e.getZ() - this.getZ());
    }

    /** Ring of block dust from the ground below; snow when it is air. */
    private void dustRing(ServerLevel level, Vec3 centre, double radius, int count) {
        // Samples the block half a block below the centre.
        BlockState ground = level.getBlockState(
                BlockPos.containing(centre.x, centre.y - 0.5, centre.z));
        if (ground.isAir()) {
            ground = Blocks.SNOW_BLOCK.defaultBlockState();
        }
        BlockParticleOption dust = new BlockParticleOption(ParticleTypes.BLOCK, ground);
        // Points are spaced evenly around the ring, with 3 dust particles at each and a poof at
        // every third point: 40 points give 14 poofs.
        for (int i = 0; i < count; i++) {
            double a = 6.2831855F * i / count;
            double x = centre.x + Math.cos(a) * radius;
            double z = centre.z + Math.sin(a) * radius;
            level.sendParticles(dust, x, centre.y + 0.2, z, 3, 0.4, 0.1, 0.4, 0.15);
            if (i % 3 == 0) {
                level.sendParticles(ParticleTypes.POOF, x, centre.y + 0.4, z, 1, 0.2, 0.1, 0.2, 0.03);
            }
        }
    }

    /** Place the hitbox parts around the body for the current pose. */
    private void placeParts() {
        float yaw = this.getYRot() * ((float) Math.PI / 180.0F);
        double fx = -Mth.sin(yaw);
        double fz = Mth.cos(yaw);
        // The side vector is the forward vector turned 90 degrees. Wings and tips go out along it
        // in both directions, mirrored for the right side.
        double lx = fz;
        double lz = -fx;
        // Standing pose: the head is high and close in, and the wings are folded near the body.
        // Flying pose: wings spread 3.6 and tips 6.6 to each side, so the tip centres are 13.2
        // apart.
        if (this.grounded && !this.isDeadOrDying()) {
            this.movePart(this.head, fx * 2.8, 4.9, fz * 2.8);
            this.movePart(this.leftWing, lx * 3.0 + fx * 0.6, 2.4, lz * 3.0 + fz * 0.6);
            this.movePart(this.rightWing, -lx * 3.0 + fx * 0.6, 2.4, -lz * 3.0 + fz * 0.6);
            this.movePart(this.leftTip, lx * 4.6 + fx * 1.2, 0.8, lz * 4.6 + fz * 1.2);
            this.movePart(this.rightTip, -lx * 4.6 + fx * 1.2, 0.8, -lz * 4.6 + fz * 1.2);
        } else {
            // Flying pose, lowered once the corpse has crashed.
            double low = this.isDeadOrDying() && this.crashed ? -1.3 : 0.0;
            this.movePart(this.head, fx * 4.0, 1.0 + low, fz * 4.0);
            this.movePart(this.leftWing, lx * 3.6 - fx * 0.3, 1.9 + low, lz * 3.6 - fz * 0.3);
            this.movePart(this.rightWing, -lx * 3.6 - fx * 0.3, 1.9 + low, -lz * 3.6 - fz * 0.3);
            this.movePart(this.leftTip, lx * 6.6 - fx * 0.8, 1.9 + low, lz * 6.6 - fz * 0.8);
            this.movePart(this.rightTip, -lx * 6.6 - fx * 0.8, 1.9 + low, -lz * 6.6 - fz * 0.8);
        }
    }

    private void movePart(GreatTeratornPart part, double x, double y, double z) {
        // Keep the last position for interpolation.
        part.xo = part.getX();
        part.yo = part.getY();
        part.zo = part.getZ();
        part.xOld = part.xo;
        part.yOld = part.yo;
        part.zOld = part.zo;
        part.setPos(this.getX() + x, this.getY() + y, this.getZ() + z);
    }

    /**
     * at is the tickCount when the shot fires. A living target re-aims it at fire time; otherwise
     * x, y, z are used.
     */
    private record Shot(int at, boolean dangerous, @Nullable LivingEntity target,
                        double x, double y, double z) {
    }
}
