/*
 * Drives a large cave boss mob through a server-side phase state machine: each AI step advances a
 * phase clock, ticks the cooldowns, re-picks the target and then calls the handler for the current
 * phase, which moves the mob, plays its sounds and particles, and calls setPhase to move on. The
 * phase, a per-phase integer argument and the frenzy and hunting flags are synced to clients, and
 * the client keeps its own phase counter to drive the pose, gait footfalls, breath puffs and
 * screen shake. Light level steers the hunt: bright light makes it flinch and slow down, while
 * darkness lets it climb walls, hang from ceilings and drop on its target. Fire sends it into a
 * timed panic, dropping below half health starts a one-time frenzy, and a grabbed victim has its
 * movement, jump and gravity zeroed by attribute modifiers until the grab ends. A boss bar follows
 * the fight and is shown only to nearby players while the mob is hunting.
 */
package com.weltatix.primitivecraft.entity.boss;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.gait.YetiGait;
import com.weltatix.primitivecraft.registry.ModBosses;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/** Cave boss that hunts in the dark, flinches from bright light and panics at fire.
 * Drops its skull on death. */
public class Yeti extends Monster {
    public static final String ID = "yeti";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /**
     * Base attribute values, applied in createAttributes; FOLLOW_RANGE also limits the
     * nearest-player search when there is no target.
     */
    public static final double MAX_HEALTH = 500.0;
    public static final double MOVEMENT_SPEED = 0.3F;
    public static final double KNOCKBACK_RESISTANCE = 1.0;
    public static final double ATTACK_KNOCKBACK = 1.5;
    public static final double ATTACK_DAMAGE = 30.0;
    public static final double FOLLOW_RANGE = 24.0;
    public static final int XP = 5;

    /** Base volume for its sounds. */
    public static final float SOUND_VOLUME = 4.0F;
    public static final float STEP_VOLUME = 10.0F;
    /** Footstep cadence override: a step per ~half block travelled (the mob-level default is a full block). */
    public static final float STEP_DISTANCE = 0.55F;
    public static final float DISABLE_BLOCKING_SECONDS = 5.0F;
    /** Ticks between claw strikes (~0.9 s). */
    public static final int MELEE_COOLDOWN = 18;

    /**
     * Speed multipliers passed to the navigation's moveTo; SPEED_FIGHT is also used for fleeing in
     * panic and for walking to a stalking wall.
     */
    public static final float SPEED_IDLE = 0.5F;
    /** Hunting speed while standing in bright light. */
    public static final float SPEED_INVESTIGATE = 0.7F;
    public static final float SPEED_FIGHT = 1.2F;

    /**
     * Boulder throw tuning: the target must be at least 4 blocks away, within 15 blocks
     * horizontally and 20 vertically; the rock leaves at BOULDER_RELEASE of a
     * BOULDER_DURATION-tick phase, and BOULDER_COOLDOWN ticks must pass before the next throw.
     */
    public static final float BOULDER_DAMAGE = 10.0F;
    public static final double BOULDER_RANGE_XZ = 15.0;
    public static final double BOULDER_RANGE_Y = 20.0;
    public static final double BOULDER_PUSH = 2.5;
    public static final double BOULDER_PUSH_UP = 0.5;
    public static final int BOULDER_COOLDOWN = 40;
    /** Boulder cooldown applied when a new target is picked. */
    public static final int BOULDER_FIRST = 200;
    public static final int BOULDER_DURATION = 60;
    public static final int BOULDER_RELEASE = 34;

    /**
     * ENTRANCE_TICKS is both the landing deadline and the minimum length of the ceiling-drop
     * entrance; LEAVE_AFTER is compared against noScent to decide when an idle yeti leaves.
     */
    public static final int ENTRANCE_TICKS = 134;
    public static final int LEAVE_AFTER = 1200;
    public static final int LEAVE_TICKS = 100;

    /** Client tracking range. */
    public static final int TRACKING_RANGE = 16;
    public static final float HEIGHT = 2.9F;
    /** Passenger attachment height. */
    public static final float PASSENGER_HEIGHT = 3.15F;
    public static final float WIDTH = 1.4F;

    /** At or below this brightness it counts as dark; at or above {@link #BRIGHT} as bright. */
    public static final int DARK = 4;
    /**
     * Light 5 to 9 is neither dark nor bright, so in that band it neither flinches nor stalks but
     * still hunts at fight speed and may smash lamps.
     */
    public static final int BRIGHT = 10;
    /**
     * The hanging position is the roof block's Y minus this, so with a roof block at Y 70 the
     * yeti's feet sit at Y 66.
     */
    public static final double HANG_BELOW = 4.0;
    /**
     * A stalk needs the first solid block above both the target and the chosen wall spot to lie 8
     * to 24 blocks up; a lower or missing roof rules out stalking.
     */
    public static final int STALK_ROOF_MIN = 8;
    public static final int STALK_ROOF_MAX = 24;
    /** Minimum headroom for hanging from the ceiling on arrival. */
    public static final int ENTRANCE_ROOF_MIN = 6;
    public static final double HANG_SPEED = 0.12;
    public static final double CLIMB_SPEED = 0.2;
    /**
     * The pounce hits entities whose horizontal centre lies within this plus half the mob's width,
     * which for a 1.4-wide body is 1.6 + 0.7 = 2.3 blocks.
     */
    public static final double POUNCE_RADIUS = 1.6;
    /**
     * Grab reach is likewise extended by half the width, so a victim can be up to 2.8 + 0.7 = 3.5
     * blocks away horizontally.
     */
    public static final double GRAB_REACH = 2.8;
    /**
     * Damage the held victim must deal in total before the hold breaks; hits from anyone else
     * break it at once.
     */
    public static final float GRAB_ESCAPE_DAMAGE = 6.0F;
    public static final double SMASH_REACH = 3.2;
    /**
     * Radius of the lamp search made while hunting; startSmash instead searches only within the
     * rounded-up smash reach.
     */
    public static final int SMASH_SEARCH = 8;
    public static final int FRENZY_RADIUS = 8;
    public static final int CAVE_IN_RADIUS = 7;
    public static final int CAVE_IN_SPOTS = 8;
    /** Chest-beat tick at which the cave-in spots are marked. */
    public static final int CAVE_IN_MARK = 20;
    /**
     * Chest-beat tick on which the marked spots fall; the drums and the falling-dust warnings stop
     * before it.
     */
    public static final int CAVE_IN_FALL = 50;
    public static final double FRENZY_SPEED = 0.2;
    /** Post-scare lockout before a second fire can start the panic again. */
    public static final int PANIC_REFRACTORY = 100;
    public static final double BOSS_BAR_RANGE = 48.0;

    /**
     * Phase is synced by enum ordinal; DATA_ARG's meaning depends on the phase: the swing side in
     * MELEE, the grabbed victim's entity id in GRAB, the staging-or-climbing step in CLIMB and
     * LEAVE, and the landing tick in ENTRANCE_DROP.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
        SynchedEntityData.defineId(Yeti.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ARG =
        SynchedEntityData.defineId(Yeti.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_FRENZY =
        SynchedEntityData.defineId(Yeti.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_HUNTING =
        SynchedEntityData.defineId(Yeti.class, EntityDataSerializers.BOOLEAN);

    /**
     * Fixed ids let the modifiers be found again by hasModifier and removed by id, so repeated
     * calls never stack a second copy.
     */
    private static final Identifier FRENZY_ID = PrimitiveCraft.id("yeti_frenzy");
    private static final Identifier GRAB_MOVE = PrimitiveCraft.id("yeti_grab_movement");
    private static final Identifier GRAB_JUMP = PrimitiveCraft.id("yeti_grab_jump");
    private static final Identifier GRAB_GRAVITY = PrimitiveCraft.id("yeti_grab_gravity");

    /** Client hook for screen shake; wired from client code so this class stays free of client
     * classes. */
    public static BiConsumer<Yeti, Float> shakeListener = (y, a) -> {};

    private final ServerBossEvent bossEvent;
    /**
     * Gait, pose and lastLegCycle are used only by the client tick and currentPose; lastLegCycle
     * holds each leg's previous cycle position and needs at least as many slots as YetiGait.SPEC
     * has legs.
     */
    private final GaitTracker gait = new GaitTracker(YetiGait.SPEC);
    private final YetiPose pose = new YetiPose();
    private final float[] lastLegCycle = new float[4];

    /**
     * On the server this is set only through setPhase; on the client it is overwritten from
     * DATA_PHASE whenever that value changes.
     */
    private YetiPhase phase = YetiPhase.IDLE;
    /** Server-authoritative phase clock; the client keeps its own rising count for the animations. */
    private int phaseTicks;
    /**
     * Reset to zero on the client whenever a new phase arrives, so the client's timed effects line
     * up with the server's phaseTicks.
     */
    private int clientPhaseTicks;
    /** Climb animation progress, advanced by vertical movement on the client. */
    private float climbPhase;
    private float climbPhaseO;
    /**
     * While true, tickIdle and tickHunt return before choosing moves, the half-health frenzy is
     * not started automatically, there is no roar on first sighting, and noScent stays at zero.
     */
    private boolean scripted;
    /**
     * Counts up to 20 between boss-bar membership scans.
     */
    private int bossBarScan;

    // Cooldowns and per-fight state (server only).
    private long nextStrikeAt;
    /**
     * Each of these cooldowns is decremented once per AI step and floors at zero; a move is
     * allowed only when its cooldown reads zero, and the nonzero starting values hold stalking,
     * chest beats and grabs back after spawning.
     */
    private int boulderCooldown;
    private int smashCooldown;
    private int stalkCooldown = 200;
    private int beatCooldown = 200;
    private int grabCooldown = 120;
    private int flinchCooldown;
    private int scareCooldown;
    /**
     * Rises by 10 on each targeting pass that finds no target and drops to zero when one is found;
     * at LEAVE_AFTER an idle yeti starts leaving.
     */
    private int noScent;
    private int wanderTicks;
    private int stuckTicks;
    /**
     * Flipped before each swing and passed as the MELEE argument so the pose alternates sides.
     */
    private int meleeSide = 1;
    /**
     * Running total of health the held victim has taken from the yeti; reset when a new grab
     * closes.
     */
    private float grabVictimDamage;
    private @Nullable LivingEntity grabbed;
    private @Nullable Vec3 dragTo;
    private @Nullable BlockPos smashTarget;
    private @Nullable Vec3 wallStand;
    private @Nullable Direction wallDir;
    private @Nullable Vec3 dropAim;
    private @Nullable Vec3 fleeFrom;
    /**
     * Spots marked by markCaveIn, each an air block directly under a roof, consumed and cleared by
     * bringDownCaveIn.
     */
    private final List<BlockPos> caveIn = new ArrayList<>();
    /**
     * Entity ids already hurt by a landing in the current phase; setPhase clears it so a later
     * landing can hit again.
     */
    private final Set<Integer> pounced = new HashSet<>();

    /**
     * The boss bar starts hidden with a UUID drawn from the mob's random; updateBossBar later
     * shows it and manages its viewers.
     */
    public Yeti(EntityType<? extends Yeti> type, Level level) {
        super(type, level);
        this.xpReward = XP;
        this.bossEvent = new ServerBossEvent(Mth.createInsecureUUID(this.random), this.getDisplayName(),
            BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.PROGRESS);
        this.bossEvent.setPlayBossMusic(true);
        this.bossEvent.setVisible(false);
        this.getNavigation().setCanFloat(true);
    }

    /**
     * Extends the standard monster attributes with the boss values; registration code must pass
     * this builder for the entity type.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, MAX_HEALTH)
            .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
            .add(Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESISTANCE)
            .add(Attributes.ATTACK_KNOCKBACK, ATTACK_KNOCKBACK)
            .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE)
            .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE);
    }

    /**
     * Sets the hitbox and passenger attachment from the size constants and keeps the entity out of
     * peaceful worlds.
     */
    public static EntityType.Builder<Yeti> configure(EntityType.Builder<Yeti> builder) {
        return builder
            .sized(WIDTH, HEIGHT)
            .passengerAttachments(PASSENGER_HEIGHT)
            .clientTrackingRange(TRACKING_RANGE)
            .fireImmune()
            .notInPeaceful();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults match the field state a new instance starts in: IDLE, argument 0, not frenzied,
        // not hunting.
        builder.define(DATA_PHASE, YetiPhase.IDLE.ordinal());
        builder.define(DATA_ARG, 0);
        builder.define(DATA_FRENZY, false);
        builder.define(DATA_HUNTING, false);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Only a phase change resets the client clock; changes to the argument or flags leave it
        // running.
        if (this.level().isClientSide() && DATA_PHASE.equals(key)) {
            this.phase = YetiPhase.byId(this.entityData.get(DATA_PHASE));
            this.clientPhaseTicks = 0;
        }
    }

    // ---- Read-only view for renderers and scripts ----

    public YetiPhase getPhase() { return this.phase; }

    /** Ticks spent in the current phase — runs on the server and the client alike. */
    public int getPhaseTicks() { return this.level().isClientSide() ? this.clientPhaseTicks : this.phaseTicks; }

    /**
     * Reads the synced argument so the server and the client see the same value.
     */
    public int getPhaseArg() { return this.entityData.get(DATA_ARG); }

    public boolean isFrenzied() { return this.entityData.get(DATA_FRENZY); }

    /** True while a target is picked and the fight is live. */
    public boolean isHunting() { return this.entityData.get(DATA_HUNTING); }

    public GaitTracker gait() { return this.gait; }

    /**
     * Interpolates between the previous and current client tick's climb progress for smooth
     * rendering between ticks.
     */
    public float climbPhase(float partialTick) { return Mth.lerp(partialTick, this.climbPhaseO, this.climbPhase); }

    public ServerBossEvent bossEvent() { return this.bossEvent; }

    /** The victim the yeti is holding, if any (server only). */
    public @Nullable LivingEntity grabbed() { return this.grabbed; }

    /** The marked cave-in spots awaiting collapse (server only, immutable copy). */
    public List<BlockPos> caveInSpots() { return List.copyOf(this.caveIn); }

    /** Hands control to a script: the autonomous decisions stand down and the script drives the
     * phase transitions. Cooldowns and targeting still run. */
    public void setScripted(boolean scripted) { this.scripted = scripted; }

    /** Scripted transition by phase name. */
    public void startPhase(String idOrAnim) {
        // Enum valueOf throws IllegalArgumentException for an unknown or wrongly cased name, and
        // the current target is kept.
        startPhase(YetiPhase.valueOf(idOrAnim), this.getTarget());
    }

    /**
     * Scripted entry point: a non-null target replaces the current one first, then phases that
     * need setup get it here instead of going straight through setPhase.
     */
    public void startPhase(YetiPhase next, @Nullable LivingEntity target) {
        if (target != null) {
            this.setTarget(target);
        }
        switch (next) {
            case MELEE -> { this.setPhase(next, this.meleeSide); }
            case CLIMB -> {
                // A climb needs a target and a planned wall spot; otherwise the yeti falls back to
                // hunting. The level is cast to ServerLevel, so this branch is for server-side
                // callers.
                if (target != null && this.planStalk((ServerLevel) this.level(), target)) this.setPhase(next, 0);
                else this.setPhase(YetiPhase.HUNT, 0);
            }
            // Turns gravity off before the phase switch so a script can start a hang without first
            // climbing.
            case HANG -> { this.setNoGravity(true); this.setPhase(next, 0); }
            case FRENZY -> this.beginFrenzy();
            default -> { this.setPhase(next, 0); }
        }
    }

    /** Starts a smash on a lamp within reach. @return false if none is in reach. */
    public boolean startSmash() {
        // Searches within ceil(3.2) = 4 blocks, then applies the exact reach test, which also
        // needs the lamp to be within 3 blocks vertically of the yeti's chest height.
        if (this.level() instanceof ServerLevel level) {
            BlockPos lamp = this.findLight(level, (int) Math.ceil(SMASH_REACH));
            if (lamp == null || !this.withinReach(lamp, SMASH_REACH)) return false;
            this.smashTarget = lamp;
            this.setPhase(YetiPhase.SMASH, 0);
            return true;
        }
        return false;
    }

    /** Hangs from the ceiling above, if one is in range. @return false if no ceiling was found. */
    public boolean hangFromRoof() {
        // Needs a roof 6 to 24 blocks above; unlike startEntrance it places the yeti without
        // testing the hanging spot for collisions.
        if (!(this.level() instanceof ServerLevel level)) return false;
        int roof = roofAbove(level, this.blockPosition(), ENTRANCE_ROOF_MIN, STALK_ROOF_MAX);
        if (roof == Integer.MIN_VALUE) return false;
        this.setPos(this.getX(), roof - HANG_BELOW, this.getZ());
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
        this.setPhase(YetiPhase.HANG, 0);
        return true;
    }

    // ---- Tuned overrides ----

    @Override
    protected boolean canRide(Entity vehicle) { return false; }

    public float getSecondsToDisableBlocking() { return DISABLE_BLOCKING_SECONDS; }

    /**
     * The next footstep fires after 0.55 more blocks of travel, so a 2-block walk plays about
     * three to four steps.
     */
    @Override
    protected float nextStep() { return this.moveDist + STEP_DISTANCE; }

    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    protected float getSoundVolume() { return SOUND_VOLUME; }

    /**
     * Pitch is drawn from 0.55 up to 0.65, giving a deep voice.
     */
    @Override
    public float getVoicePitch() { return 0.55F + this.random.nextFloat() * 0.1F; }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Invulnerable during the arrival phases and while rising out on leave; damage that
        // bypasses invulnerability still lands.
        boolean arriving = this.phase.isInvulnerable()
            || (this.phase == YetiPhase.LEAVE && this.getPhaseArg() == 1);
        // The arrival phases, and leaving with argument 1, block all damage except sources tagged
        // to bypass invulnerability; otherwise the normal checks apply.
        return (arriving && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            || super.isInvulnerableTo(level, source);
    }

    @Override
    public boolean isPushable() { return !this.phase.isInvulnerable() && !this.phase.isClimbing() && super.isPushable(); }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource source) {
        // No fall damage in the drop, hang and climb phases.
        if (this.phase == YetiPhase.POUNCE || this.phase == YetiPhase.LAND
            || this.phase == YetiPhase.ENTRANCE_DROP || this.phase == YetiPhase.HANG
            || this.phase == YetiPhase.DROP_TELL || this.phase == YetiPhase.CLIMB) {
            return false;
        }
        return super.causeFallDamage(fallDistance, damageModifier, source);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        this.bossEvent.setName(this.getDisplayName());
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Reassigning the current target leaves the cooldown alone; a different target raises it
        // to at least 200 ticks without shortening a longer wait.
        if (target != null && target != this.getTarget()) {
            // A new target delays the first boulder.
            this.boulderCooldown = Math.max(this.boulderCooldown, BOULDER_FIRST);
        }
        super.setTarget(target);
    }

    public boolean canTargetEntity(@Nullable Entity entity) {
        // All conditions must hold: a living entity in the same level, not creative or spectator,
        // not allied, not an armor stand, warden or another yeti, not invulnerable or dying, and
        // inside the world border.
        return entity instanceof LivingEntity living
            && this.level() == entity.level()
            && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity)
            && !this.isAlliedTo(entity)
            && !living.is(EntityType.ARMOR_STAND)
            && !living.is(EntityType.WARDEN)
            && !(living instanceof Yeti)
            && !living.isInvulnerable()
            && !living.isDeadOrDying()
            && this.level().getWorldBorder().isWithinBounds(living.getBoundingBox());
    }

    // ---- Sounds ----

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // Returning null silences the ambient sound during the arrival phases.
        return this.phase.isInvulnerable() ? null : SoundEvents.POLAR_BEAR_AMBIENT;
    }

    @Override
    public void playAmbientSound() {
        if (this.phase.isInvulnerable()) return;
        // Plays two layered sounds instead of the single one the base call would play, and stays
        // silent during the arrival phases.
        this.playSound(SoundEvents.POLAR_BEAR_AMBIENT, SOUND_VOLUME, 0.5F + this.random.nextFloat() * 0.08F);
        this.playSound(SoundEvents.HOGLIN_AMBIENT, SOUND_VOLUME * 0.6F, 0.45F);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // The extra hurt layer is played here as a side effect each time the hurt sound is
        // requested.
        this.playSound(SoundEvents.RAVAGER_HURT, SOUND_VOLUME * 0.5F, 0.6F);
        return SoundEvents.POLAR_BEAR_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.POLAR_BEAR_DEATH; }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // No footsteps while on a wall or ceiling, since movement there still counts toward the
        // step distance.
        if (this.phase.isClimbing()) return;
        this.playSound(SoundEvents.RAVAGER_STEP, STEP_VOLUME, 0.5F + this.random.nextFloat() * 0.06F);
        this.playSound(SoundEvents.POLAR_BEAR_STEP, 1.5F, 0.55F);
    }

    public void roar(float volume) {
        this.playSound(SoundEvents.RAVAGER_ROAR, volume, 0.5F);
        this.playSound(SoundEvents.POLAR_BEAR_WARNING, volume * 0.8F, 0.45F);
        this.playSound(SoundEvents.HOGLIN_ANGRY, volume * 0.6F, 0.42F);
    }

    private void grunt() {
        this.playSound(SoundEvents.HOGLIN_AMBIENT, 2.5F, 0.4F);
        this.playSound(SoundEvents.POLAR_BEAR_AMBIENT, SOUND_VOLUME * 0.5F, 0.42F);
    }

    private void drumBeat() {
        this.playSound(SoundEvents.NOTE_BLOCK_BASEDRUM.value(), 3.5F, 0.5F + this.random.nextFloat() * 0.06F);
        this.playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 0.9F, 0.45F);
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  EntitySpawnReason reason, @Nullable SpawnGroupData spawnData) {
        // Only triggered spawns get the arrival sequence; any other spawn reason starts in IDLE
        // with normal gravity.
        if (reason == EntitySpawnReason.TRIGGERED) this.startEntrance(level.getLevel());
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }

    /** Starts the arrival: hang from a ceiling above and drop, or climb out of the ground if there
     * is no usable ceiling. */
    public void startEntrance(ServerLevel level) {
        // The roof must be 6 to 24 blocks up, and the body must fit at the hanging spot, or it
        // climbs out of the ground instead.
        int roof = roofAbove(level, this.blockPosition(), ENTRANCE_ROOF_MIN, STALK_ROOF_MAX);
        if (roof != Integer.MIN_VALUE) {
            Vec3 hang = new Vec3(this.getX(), roof - HANG_BELOW, this.getZ());
            if (level.noCollision(this, this.getDimensions(this.getPose()).makeBoundingBox(hang))) {
                this.setPos(hang);
                this.setNoGravity(true);
                this.setPhase(YetiPhase.ENTRANCE_DROP, 0);
                return;
            }
        }
        // No usable ceiling: climb out instead.
        this.setPhase(YetiPhase.ENTRANCE_CLIMB, 0);
        this.playSound(SoundEvents.GRAVEL_BREAK, 3.0F, 0.5F);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the frenzy flag and noScent are saved; the phase is not, so a reloaded yeti starts
        // in IDLE with fresh cooldowns.
        output.putBoolean("Frenzied", this.isFrenzied());
        output.putInt("NoScent", this.noScent);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Setting the synced flag directly skips beginFrenzy, so loading does not replay the
        // frenzy roar; the speed modifier is reapplied and its id check prevents a duplicate.
        this.entityData.set(DATA_FRENZY, input.getBooleanOr("Frenzied", false));
        this.noScent = input.getIntOr("NoScent", 0);
        if (this.isFrenzied()) this.applyFrenzySpeed();
    }

    // ---- State machine ----

    private void setPhase(YetiPhase next, int arg) {
        // Any change away from GRAB lets the victim go first, so no phase can leave a victim with
        // zeroed attributes.
        if (this.phase == YetiPhase.GRAB && next != YetiPhase.GRAB) this.releaseGrab();
        // Leaving the ceiling/wall: fall again unless the next phase keeps us weightless.
        if (!next.isClimbing() && next != YetiPhase.CLIMB && next != YetiPhase.LEAVE
            && next != YetiPhase.ENTRANCE_DROP) this.setNoGravity(false);
        this.phase = next;
        // Handlers test phaseTicks against exact values; since customServerAiStep increments
        // before dispatch, the first handler call in a new phase sees 1.
        this.phaseTicks = 0;
        this.pounced.clear();
        // Clients only mirror the synced values; writing them is left to the server.
        if (!this.level().isClientSide()) {
            this.entityData.set(DATA_PHASE, next.ordinal());
            this.entityData.set(DATA_ARG, arg);
        }
    }

    private void setArg(int arg) { this.entityData.set(DATA_ARG, arg); }

    @Override
    public void tick() {
        // The client counter advances after the base tick, and its effects run from clientTick
        // only on the client.
        super.tick();
        if (this.level().isClientSide()) {
            this.clientPhaseTicks++;
            this.clientTick();
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // The clock advances before any checks, so every handler and the every-10-ticks target
        // scan count from 1 in a fresh phase.
        this.phaseTicks++;
        this.tickCooldowns();
        // Targeting runs every tenth phase tick; the arrival phases skip it entirely.
        if (this.phaseTicks % 10 == 0 && !this.phase.isInvulnerable()) this.updateTarget(level);
        // Touching fire panics it, with a refractory gap after each scare.
        if (!this.phase.isInvulnerable() && this.phase != YetiPhase.PANIC
            && this.scareCooldown == 0 && this.touchingFire(level)) this.scare(this.position());
        // The frenzy begins only from HUNT or IDLE and only once, because the flag stays set; at
        // 500 max health it starts when health drops below 250.
        if (!this.isFrenzied() && !this.scripted && this.getHealth() < this.getMaxHealth() * 0.5F
            && this.isAlive() && (this.phase == YetiPhase.HUNT || this.phase == YetiPhase.IDLE)) {
            this.beginFrenzy();
        }

        // A handler may switch phase mid-tick; the new phase's handler first runs on the next AI
        // step.
        switch (this.phase) {
            case IDLE -> this.tickIdle(level);
            case HUNT -> this.tickHunt(level);
            case MELEE -> this.tickMelee(level);
            case SMASH -> this.tickSmash(level);
            case BOULDER -> this.tickBoulder(level);
            case CHEST_BEAT -> this.tickChestBeat(level);
            case GRAB -> this.tickGrab(level);
            case CLIMB, LEAVE -> this.tickClimb(level, this.phase == YetiPhase.LEAVE);
            case HANG -> this.tickHang(level);
            case DROP_TELL -> this.tickDropTell(level);
            case POUNCE -> this.tickPounce(level);
            // A 16-tick recovery after landing before the hunt resumes.
            case LAND -> this.after(16, YetiPhase.HUNT);
            case FLINCH -> {
                this.getNavigation().stop();
                if (this.phaseTicks == 1) this.playSound(SoundEvents.POLAR_BEAR_WARNING, SOUND_VOLUME * 0.4F, 0.9F);
                this.after(16, YetiPhase.HUNT);
            }
            case STAGGER -> {
                this.getNavigation().stop();
                if (this.phaseTicks == 1) this.playSound(SoundEvents.RAVAGER_STUNNED, SOUND_VOLUME * 0.5F, 0.6F);
                this.after(20, YetiPhase.HUNT);
            }
            case PANIC -> this.tickPanic(level);
            case FRENZY -> this.tickFrenzy(level);
            case ENTRANCE_DROP -> this.tickEntranceDrop(level);
            case ENTRANCE_CLIMB -> this.tickEntranceClimb(level);
        }
        // Hunting requires a target outside the arrival phases; clients read this flag for the
        // boss bar and faster breath puffs.
        this.entityData.set(DATA_HUNTING, this.getTarget() != null && !this.phase.isInvulnerable());
        this.updateBossBar(level);
    }

    /**
     * Moves on once the phase has lasted the given number of ticks; the comparison is at least, so
     * a late call still switches.
     */
    private void after(int ticks, YetiPhase next) {
        if (this.phaseTicks >= ticks) this.setPhase(next, 0);
    }

    /**
     * Each counter decreases by one per AI step and stops at zero.
     */
    private void tickCooldowns() {
        if (this.boulderCooldown > 0) this.boulderCooldown--;
        if (this.smashCooldown > 0) this.smashCooldown--;
        if (this.stalkCooldown > 0) this.stalkCooldown--;
        if (this.beatCooldown > 0) this.beatCooldown--;
        if (this.grabCooldown > 0) this.grabCooldown--;
        if (this.flinchCooldown > 0) this.flinchCooldown--;
        if (this.scareCooldown > 0) this.scareCooldown--;
    }

    // ---- The awareness question, answered from where the mob stands ----

    /** Light where the mob stands: the brighter of the block at its feet and at its eyes. */
    public int lightHere() {
        // Sampling both the feet and the eye block means a lamp at head height counts even when
        // the floor is dark.
        BlockPos feet = this.blockPosition();
        BlockPos head = BlockPos.containing(this.getX(), this.getEyeY(), this.getZ());
        return Math.max(this.level().getMaxLocalRawBrightness(feet),
            this.level().getMaxLocalRawBrightness(head));
    }

    public static boolean isDark(int light) { return light <= DARK; }

    public static boolean isBright(int light) { return light >= BRIGHT; }

    /**
     * Bright light slows it to 0.7; any other level, including the middle band, hunts at 1.2.
     */
    public static float huntSpeed(int light) { return isBright(light) ? SPEED_INVESTIGATE : SPEED_FIGHT; }

    // ---- Senses and targeting ----

    private void updateTarget(ServerLevel level) {
        LivingEntity t = this.getTarget();
        // 1296 is 36 squared, so a target more than 36 blocks away, or one no longer valid, is
        // dropped.
        if (t != null && (!this.canTargetEntity(t) || this.distanceToSqr(t) > 1296.0)) {
            t = null;
        }
        LivingEntity attacker = this.getLastHurtByMob();
        // A valid attacker takes over at once if there is no current target, and otherwise with a
        // one-in-three chance per scan.
        if (attacker != null && this.canTargetEntity(attacker) && attacker != t
            && (t == null || this.random.nextInt(3) == 0)) {
            t = attacker;
        }
        if (t == null) {
            // With no target left, the nearest valid player within FOLLOW_RANGE is chosen; null if
            // none qualifies.
            t = level.getNearestPlayer(this.getX(), this.getY(), this.getZ(), FOLLOW_RANGE, this::canTargetEntity);
        }
        if (t != this.getTarget()) {
            // Roars only when going from no target to a target, not when switching between
            // targets.
            if (t != null && this.getTarget() == null && !this.scripted) this.roar(4.0F);
            this.setTarget(t);
        }
        // Because the scan runs every ten phase ticks and adds 10, noScent roughly counts ticks
        // without a target; LEAVE_AFTER of 1200 is about a minute at 20 ticks per second.
        if (t == null) this.noScent += 10;
        else this.noScent = 0;
        // Persistence holders never count toward the early-leave clock.
        if (this.isPersistenceRequired() || this.requiresCustomPersistence() || this.scripted) this.noScent = 0;
    }

    /**
     * A target sends it hunting; a long stretch without one starts the leave; otherwise it wanders
     * every 80 to 159 ticks to a random spot up to 10 blocks away and 4 up or down.
     */
    private void tickIdle(ServerLevel level) {
        if (this.getTarget() != null && !this.scripted) {
            this.setPhase(YetiPhase.HUNT, 0);
            return;
        }
        if (this.noScent >= LEAVE_AFTER) {
            this.beginLeave(level);
            return;
        }
        if (this.scripted) return;
        // Without a target, wander.
        if (--this.wanderTicks <= 0) {
            this.wanderTicks = 80 + this.random.nextInt(80);
            Vec3 to = DefaultRandomPos.getPos(this, 10, 4);
            if (to != null) this.getNavigation().moveTo(to.x, to.y, to.z, SPEED_IDLE);
        }
    }

    /**
     * Checks run in priority order and the first that fires sets the phase and returns: flinch,
     * lamp smash, melee, grab, chest beat, stalk, boulder, then plain chasing.
     */
    private void tickHunt(ServerLevel level) {
        LivingEntity target = this.getTarget();
        if (target == null) {
            this.setPhase(YetiPhase.IDLE, 0);
            return;
        }
        if (this.scripted) return;
        int light = this.lightHere();
        boolean bright = isBright(light);
        boolean dark = isDark(light);
        double dist = Math.sqrt(this.distanceToSqr(target));
        this.getLookControl().setLookAt(target, 30.0F, 30.0F);

        // Too bright: flinch.
        if (bright && this.flinchCooldown == 0) {
            // Flinch is only retried after 50 to 89 ticks, so standing in bright light causes
            // repeated short flinches rather than constant ones.
            this.flinchCooldown = 50 + this.random.nextInt(40);
            this.setPhase(YetiPhase.FLINCH, 0);
            return;
        }
        // A lamp nearby: go and smash it.
        if (this.smashCooldown == 0 && light > DARK && this.canGrief(level)) {
            // Only happens above darkness and with mob griefing allowed; a lamp in reach is
            // smashed at once, and a farther one is walked to unless the target is within 3
            // blocks.
            BlockPos lamp = this.findLight(level, SMASH_SEARCH);
            if (lamp != null) {
                if (this.withinReach(lamp, SMASH_REACH)) {
                    this.smashTarget = lamp;
                    this.setPhase(YetiPhase.SMASH, 0);
                    return;
                }
                // When the target is close the lamp is ignored for this tick and the later checks
                // run instead.
                if (dist > 3.0) {
                    this.getNavigation().moveTo(lamp.getX() + 0.5, lamp.getY(), lamp.getZ() + 0.5, huntSpeed(light));
                    return;
                }
            }
        }
        boolean sees = this.hasLineOfSight(target);
        // The swing starts 6 ticks before the cooldown ends because its hit lands on phase tick 6,
        // so hits stay at least MELEE_COOLDOWN ticks apart.
        if (this.isWithinMeleeAttackRange(target) && sees && this.tickCount + 6 >= this.nextStrikeAt) {
            this.meleeSide = -this.meleeSide;
            this.setPhase(YetiPhase.MELEE, this.meleeSide);
            return;
        }
        // A grab needs less than bright light, the target within 3.3 blocks and small enough, and
        // passes a one-in-four roll each tick it is eligible.
        if (!bright && this.grabCooldown == 0 && dist < 3.3 && this.grabbable(target)
            && this.random.nextInt(4) == 0) {
            this.setPhase(YetiPhase.GRAB, 0);
            return;
        }
        // A chest beat needs the target 3 to 14 blocks away under a roof 3 to 16 blocks above it,
        // and at least 21 ticks into the hunt phase.
        if (!bright && this.beatCooldown == 0 && dist > 3.0 && dist < 14.0 && this.phaseTicks > 20
            && roofAbove(level, target.blockPosition(), 3, 16) != Integer.MIN_VALUE) {
            this.setPhase(YetiPhase.CHEST_BEAT, 0);
            return;
        }
        // Stalking is tried at most once per 20 ticks in the dark with the target at least 5
        // blocks away; a failed plan delays the next try by 60 ticks.
        if (dark && this.stalkCooldown == 0 && dist >= 5.0 && this.phaseTicks % 20 == 0) {
            if (this.planStalk(level, target)) {
                this.setPhase(YetiPhase.CLIMB, 0);
                return;
            }
            this.stalkCooldown = 60;
        }
        // Throws only with line of sight and the target between 4 blocks and the boulder range.
        if (this.boulderCooldown == 0 && dist >= 4.0 && sees && this.closerThan(target, BOULDER_RANGE_XZ, BOULDER_RANGE_Y)) {
            this.setPhase(YetiPhase.BOULDER, 0);
            return;
        }
        // Nothing else fired, so it chases the target at the light-dependent speed.
        this.getNavigation().moveTo(target, huntSpeed(light));
    }

    // ---- Melee scratch ----

    private void tickMelee(ServerLevel level) {
        // The swing lasts 14 ticks: sound on tick 2, the hit on tick 6 if the target is still in
        // range, then back to HUNT.
        LivingEntity target = this.getTarget();
        this.getNavigation().stop();
        if (target != null) {
            this.getLookControl().setLookAt(target, 60.0F, 30.0F);
            if (this.phaseTicks < 6) this.faceTowards(target);
        }
        if (this.phaseTicks == 2) this.playSound(SoundEvents.RAVAGER_ATTACK, SOUND_VOLUME * 0.5F, 0.55F);
        if (this.phaseTicks == 6) {
            // The cooldown starts at the strike tick even if the target has moved out of range.
            this.nextStrikeAt = this.tickCount + MELEE_COOLDOWN;
            if (target != null && this.isWithinMeleeAttackRange(target)) this.doHurtTarget(level, target);
        }
        this.after(14, YetiPhase.HUNT);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        this.playSound(SoundEvents.PLAYER_ATTACK_KNOCKBACK, SOUND_VOLUME * 0.5F, 0.5F);
        this.playSound(SoundEvents.RAVAGER_ATTACK, SOUND_VOLUME * 0.5F, 0.6F);
        // Keep the boulder from following straight after a hit.
        this.boulderCooldown = Math.max(this.boulderCooldown, BOULDER_COOLDOWN);
        // Raising rather than resetting the cooldown keeps a longer pending wait such as the
        // first-target delay.
        return super.doHurtTarget(level, target);
    }

    // ---- Light-smashing — gated by mob griefing ----

    private boolean canGrief(ServerLevel level) { return EventHooks.canEntityGrief(level, this); }

    /** True for a block in the {@link ModBosses#YETI_SMASHES} set that currently emits light. */
    public static boolean isSmashableLight(Level level, BlockPos pos, BlockState state) {
        // Both conditions must hold, so a tagged block that is currently unlit is ignored.
        return state.is(ModBosses.YETI_SMASHES) && state.getLightEmission(level, pos) > 0;
    }

    /**
     * Scans a box radius wide and 2 down to 4 up, keeps only points within radius of the chest
     * point one block above the feet, and returns the closest one, or null.
     */
    public @Nullable BlockPos findLight(ServerLevel level, int radius) {
        BlockPos at = this.blockPosition();
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-radius, -2, -radius), at.offset(radius, 4, radius))) {
            BlockState state = level.getBlockState(p);
            if (!isSmashableLight(level, p, state)) continue;
            double d = p.distToCenterSqr(this.getX(), this.getY() + 1.0, this.getZ());
            // The radius test turns the box into a sphere; with radius 8 a lamp at offsets 6, 0, 6
            // is about 8.5 blocks from the chest point and is skipped.
            if (d < bestD && d <= radius * radius) {
                best = p.immutable();
                bestD = d;
            }
        }
        return best;
    }

    /**
     * Horizontal distance is measured from the yeti's centre, vertical from 1.4 blocks above its
     * feet, and the vertical gap must stay under 3 blocks whatever the reach.
     */
    private boolean withinReach(BlockPos pos, double reach) {
        Vec3 c = Vec3.atCenterOf(pos);
        double dx = c.x - this.getX();
        double dz = c.z - this.getZ();
        double dy = c.y - (this.getY() + 1.4);
        return dx * dx + dz * dz <= reach * reach && Math.abs(dy) < 3.0;
    }

    /** Knocks one light to the ground. @return true if it broke. */
    public boolean smashLight(ServerLevel level, BlockPos pos) {
        // Re-checks griefing and that the block is still a lit smashable light, so stale positions
        // are skipped; the block drops as an item.
        BlockState state = level.getBlockState(pos);
        if (!this.canGrief(level) || !isSmashableLight(level, pos, state)) return false;
        boolean broken = level.destroyBlock(pos, true, this);
        if (broken) {
            level.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                8, 0.2, 0.2, 0.2, 0.02);
            this.playSound(SoundEvents.MACE_SMASH_GROUND, 1.5F, 0.7F);
        }
        return broken;
    }

    /** Smashes every accessible light within radius (the frenzy tantrum). @return how many broke. */
    public int smashLightsAround(ServerLevel level, int radius) {
        // Covers a cube and skips points outside the sphere around the chest point; returns how
        // many lights broke.
        int n = 0;
        BlockPos at = this.blockPosition();
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-radius, -radius, -radius), at.offset(radius, radius, radius))) {
            if (p.distToCenterSqr(this.getX(), this.getY() + 1.0, this.getZ()) > radius * radius) continue;
            if (this.smashLight(level, p.immutable())) n++;
        }
        return n;
    }

    /**
     * Turns toward the lamp for 10 ticks, grunts on tick 3, strikes on tick 10 and returns to HUNT
     * at tick 20.
     */
    private void tickSmash(ServerLevel level) {
        this.getNavigation().stop();
        BlockPos lamp = this.smashTarget;
        if (lamp != null && this.phaseTicks < 10) {
            this.faceTowards(Vec3.atCenterOf(lamp));
            this.getLookControl().setLookAt(Vec3.atCenterOf(lamp));
        }
        if (this.phaseTicks == 3) this.grunt();
        if (this.phaseTicks == 10) {
            // The strike uses a looser 4.2-block reach than the 3.2 needed to start, so turning in
            // place does not lose the lamp.
            if (lamp != null && this.withinReach(lamp, 4.2)) this.smashLight(level, lamp);
            this.smashTarget = null;
            this.smashCooldown = 20;
        }
        this.after(20, YetiPhase.HUNT);
    }

    // ---- Boulder throw: crouch, scrape a rock free, lift, release ----

    private void tickBoulder(ServerLevel level) {
        // Timeline: grunt on tick 1, tear rock on 12, roar on 22, release on BOULDER_RELEASE, and
        // back to HUNT at BOULDER_DURATION with the cooldown reset.
        LivingEntity target = this.getTarget();
        this.getNavigation().stop();
        if (target != null) {
            this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            this.faceTowards(target);
        }
        int t = this.phaseTicks;
        if (t == 1) this.grunt();
        if (t == 12) this.tearRock(level);
        if (t == 22) this.playSound(SoundEvents.RAVAGER_ROAR, 1.5F, 0.7F);
        if (t == BOULDER_RELEASE && target != null && this.canTargetEntity(target)) this.throwBoulder(level, target);
        if (t >= BOULDER_DURATION) {
            this.boulderCooldown = BOULDER_COOLDOWN;
            this.setPhase(YetiPhase.HUNT, 0);
        }
    }

    /** Tears a nearby boulder rock out of the ground, or just scrapes the floor, for the throw. */
    private void tearRock(ServerLevel level) {
        // Looks for boulder-tagged rock without a block entity in a 7 by 4 by 7 box around the
        // feet, only when griefing is allowed; the rock is removed without drops.
        BlockPos rock = null;
        if (this.canGrief(level)) {
            BlockPos at = this.blockPosition();
            double bestD = Double.MAX_VALUE;
            for (BlockPos p : BlockPos.betweenClosed(at.offset(-3, -1, -3), at.offset(3, 2, 3))) {
                BlockState s = level.getBlockState(p);
                if (!s.is(ModBosses.YETI_BOULDER_ROCK) || s.hasBlockEntity()) continue;
                // Rock below the feet gets 6 added to its squared distance, so a block at the feet
                // wins over a slightly closer one underneath.
                double d = p.distToCenterSqr(this.getX(), this.getY() + 0.5, this.getZ())
                    + (p.getY() < at.getY() ? 6.0 : 0.0); // prefer rock at or above the feet
                if (d < bestD) {
                    bestD = d;
                    rock = p.immutable();
                }
            }
        }
        BlockState dust;
        double x, y, z;
        if (rock != null) {
            dust = level.getBlockState(rock);
            // The state is read before destroying so the dust shows the removed rock.
            level.destroyBlock(rock, false, this);
            x = rock.getX() + 0.5;
            y = rock.getY() + 0.5;
            z = rock.getZ() + 0.5;
        } else {
            BlockState floor = level.getBlockState(this.blockPosition().below());
            // Without rock, dust comes from the floor under the feet, or gravel if that is air,
            // 1.2 blocks in front.
            dust = floor.isAir() ? Blocks.GRAVEL.defaultBlockState() : floor;
            Vec3 f = this.forwardDir();
            x = this.getX() + f.x * 1.2;
            y = this.getY() + 0.1;
            z = this.getZ() + f.z * 1.2;
        }
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, dust),
            x, y, z, 24, 0.4, 0.4, 0.4, 0.1);
        this.playSound(SoundEvents.STONE_BREAK, SOUND_VOLUME * 0.5F, 0.6F);
        this.playSound(SoundEvents.GRAVEL_BREAK, 1.5F, 0.5F);
    }

    /** Throws a boulder at the target. @return the projectile, for scripts and tests. */
    public YetiBoulder throwBoulder(ServerLevel level, LivingEntity target) {
        // The boulder starts 3.2 blocks up and 0.6 ahead and is aimed at the target's eyes; the
        // torn rock is not reused as the projectile.
        Vec3 f = this.forwardDir();
        Vec3 from = new Vec3(this.getX() + f.x * 0.6, this.getY() + 3.2, this.getZ() + f.z * 0.6);
        YetiBoulder boulder = new YetiBoulder(level, this, from);
        Vec3 aim = target.getEyePosition().subtract(from);
        double flat = Math.sqrt(aim.x * aim.x + aim.z * aim.z);
        // Flight time is one tick per 1.1 blocks, rounded up, with a floor of 4: a target 12
        // blocks away gets 11 ticks, one 3 blocks away still gets 4.
        int ticks = Math.max(4, (int) Math.ceil(flat / 1.1));
        // Aim by summing the tick-step motion (gravity and drag) over the flight time.
        double sum = 0.0;
        double keep = 1.0;
        double fall = 0.0;
        double v = 0.0;
        // The loop assumes 0.99 drag per tick and 0.05 gravity; for 4 ticks sum is about 3.901 and
        // fall about -0.490, so the start speed must climb an extra 0.49 blocks over the flight.
        for (int k = 0; k < ticks; k++) {
            keep *= 0.99;
            sum += keep;
            v = (v - 0.05) * 0.99;
            fall += v;
        }
        // Dividing by sum gives the launch speed that covers the offset in the chosen number of
        // ticks under the assumed drag and gravity.
        boulder.setDeltaMovement(aim.x / sum, (aim.y - fall) / sum, aim.z / sum);
        level.addFreshEntity(boulder);
        this.playSound(SoundEvents.WITCH_THROW, SOUND_VOLUME * 0.5F, 0.4F);
        this.playSound(SoundEvents.RAVAGER_ATTACK, SOUND_VOLUME * 0.5F, 0.5F);
        return boulder;
    }

    // ---- Chest beat + cave-in: slow, telegraphed, dodgeable ----

    private void tickChestBeat(ServerLevel level) {
        // Timeline: drum beats from tick 12 every 5 ticks to tick 47, eight in all; spots marked
        // on tick 20, dust warnings every third tick between, the fall and roar on 50, and HUNT at
        // 70.
        this.getNavigation().stop();
        LivingEntity target = this.getTarget();
        int t = this.phaseTicks;
        if (target != null && t < 12) this.faceTowards(target);
        // Drum beats until the cave-in falls.
        if (t >= 10 && t < CAVE_IN_FALL && (t - 10) % 5 == 2) this.drumBeat();
        if (t == CAVE_IN_MARK) this.markCaveIn(level, target);
        // Dust falls every third tick from 21 to 48 at each spot, using the roof block or gravel
        // when that is air.
        if (t > CAVE_IN_MARK && t < CAVE_IN_FALL && t % 3 == 0) {
            for (BlockPos spot : this.caveIn) {
                BlockState roof = level.getBlockState(spot.above());
                level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST,
                        roof.isAir() ? Blocks.GRAVEL.defaultBlockState() : roof),
                    spot.getX() + 0.5, spot.getY() + 0.9, spot.getZ() + 0.5, 2, 0.25, 0.05, 0.25, 0.0);
            }
        }
        if (t == CAVE_IN_FALL) {
            this.roar(6.0F);
            this.bringDownCaveIn(level);
        }
        if (t >= 70) {
            // The next chest beat waits 240 ticks when frenzied, 400 otherwise.
            this.beatCooldown = this.isFrenzied() ? 240 : 400;
            this.setPhase(YetiPhase.HUNT, 0);
        }
    }

    /** Marks the ceiling spots that will fall: one over the target, the rest scattered around
     * the yeti. */
    public void markCaveIn(ServerLevel level, @Nullable LivingEntity target) {
        // Tries n times 3 random points, so some spots may fail and fewer than n can be marked;
        // the target's spot counts toward n.
        this.caveIn.clear();
        // n is 8, or 8 plus 4 = 12 when frenzied.
        int n = CAVE_IN_SPOTS + (this.isFrenzied() ? CAVE_IN_SPOTS / 2 : 0);
        if (target != null) this.addCaveInSpot(level, target.getX(), target.getY(), target.getZ());
        // Scatter points lie 1.8 to 7.0 blocks from the yeti at its feet height.
        for (int i = 0; i < n * 3 && this.caveIn.size() < n; i++) {
            double a = this.random.nextDouble() * Mth.TWO_PI;
            double r = 1.8 + this.random.nextDouble() * 5.2;
            this.addCaveInSpot(level, this.getX() + Math.cos(a) * r, this.getY(), this.getZ() + Math.sin(a) * r);
        }
    }

    private void addCaveInSpot(ServerLevel level, double x, double y, double z) {
        // The spot is the block just under the first roof found 3 to 16 blocks above; it is
        // dropped if not air or already marked.
        BlockPos base = BlockPos.containing(x, y, z);
        int roof = roofAbove(level, base, 3, 16);
        if (roof == Integer.MIN_VALUE) return;
        BlockPos spot = new BlockPos(base.getX(), roof - 1, base.getZ());
        if (level.getBlockState(spot).isAir() && !this.caveIn.contains(spot)) this.caveIn.add(spot);
    }

    /** Drops a stalactite tip or gravel from every marked spot. @return how many fell. */
    public int bringDownCaveIn(ServerLevel level) {
        // Spots that are no longer air are skipped; the list is cleared either way and the shake
        // fires even if nothing fell.
        boolean grief = this.canGrief(level);
        int fell = 0;
        for (BlockPos spot : this.caveIn) {
            if (!level.getBlockState(spot).isAir()) continue;
            // Each spot rolls separately: 60 percent a downward dripstone tip, otherwise gravel.
            boolean stalactite = this.random.nextFloat() < 0.6F;
            BlockState state = stalactite
                ? Blocks.POINTED_DRIPSTONE.defaultBlockState()
                    .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.DOWN)
                    .setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.TIP)
                : Blocks.GRAVEL.defaultBlockState();
            FallingBlockEntity falling = FallingBlockEntity.fall(level, spot, state);
            if (stalactite) {
                // With length 1 the damage per block is max(1, 6) = 6, capped at 40; stalactites
                // never drop an item, and gravel drops only when griefing is allowed.
                falling.setHurtsEntities(stalactiteDamagePerBlock(1), 40);
                falling.disableDrop();
            } else if (!grief) {
                falling.disableDrop();
            }
            fell++;
        }
        this.caveIn.clear();
        shakeListener.accept(this, 2.5F);
        return fell;
    }

    /** Damage per block fallen for a falling stalactite of the given length. */
    public static float stalactiteDamagePerBlock(int length) { return 1.0F * Math.max(length, 6); }

    // ---- Grab, drag, slam ----

    private boolean grabbable(LivingEntity e) {
        // Only entities up to 1 block wide and 2 tall, valid as targets and not riding anything,
        // can be grabbed.
        return e.getBbWidth() <= 1.0F && e.getBbHeight() <= 2.0F && !(e instanceof Yeti)
            && this.canTargetEntity(e) && !e.isPassenger();
    }

    private boolean inGrabReach(LivingEntity e) {
        // The victim must be within reach, not behind the yeti (its offset dotted with the facing
        // direction is at least -0.2), and between 1.5 below and 2.5 above its feet.
        Vec3 f = this.forwardDir();
        double dx = e.getX() - this.getX();
        double dz = e.getZ() - this.getZ();
        double d = Math.sqrt(dx * dx + dz * dz);
        double dy = e.getY() - this.getY();
        return d <= GRAB_REACH + this.getBbWidth() * 0.5
            && dx * f.x + dz * f.z >= -0.2
            && dy > -1.5 && dy < 2.5;
    }

    private void tickGrab(ServerLevel level) {
        // Timeline: 10-tick wind-up, the catch on tick 10, dragging until 69, holding still from
        // 70, the slam on 76, and HUNT at 80, or at 20 when nothing was caught.
        int t = this.phaseTicks;
        LivingEntity target = this.getTarget();
        if (t < 10) {
            this.getNavigation().stop();
            if (target != null) this.faceTowards(target);
            if (t == 1) this.playSound(SoundEvents.POLAR_BEAR_WARNING, 2.5F, 0.5F);
            return;
        }
        if (t == 10) {
            // The hand closes over whoever is actually in reach, target first.
            LivingEntity victim = null;
            if (target != null && this.grabbable(target) && this.inGrabReach(target)) {
                victim = target;
            } else {
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    this.getBoundingBox().inflate(GRAB_REACH))) {
                    if (e != this && this.grabbable(e) && this.inGrabReach(e)) {
                        victim = e;
                        break;
                    }
                }
            }
            // The cooldown is set whether or not anything was caught, so a missed grab still waits
            // 160 or 240 ticks.
            this.grabCooldown = this.isFrenzied() ? 160 : 240;
            if (victim == null) return;
            this.grabbed = victim;
            this.grabVictimDamage = 0.0F;
            // The victim's entity id goes into the argument, which clients can read for the pose
            // and which the phase end uses to pick its length.
            this.setArg(victim.getId());
            this.dragTo = this.darkestSpotAway(level, victim);
            this.playSound(SoundEvents.RAVAGER_ATTACK, 2.5F, 0.5F);
        }

        LivingEntity victim = this.grabbed;
        if (victim != null) {
            if (!victim.isAlive() || victim.level() != this.level() || victim.isSpectator()
                || (victim instanceof Player p && p.isCreative())) {
                this.releaseGrab();
            } else if (t < 70) {
                // Drag the victim toward the dark.
                Vec3 to = this.dragTo;
                // Walks while farther than about 1.4 blocks (2 squared) from the darkest spot, and
                // stops there or when no spot was found.
                if (to != null && this.distanceToSqr(to) > 2.0) {
                    this.getNavigation().moveTo(to.x, to.y, to.z, 0.7F);
                } else {
                    this.getNavigation().stop();
                }
                this.pin(victim, this.holdPoint());
            } else if (t == 76) {
                // The slam; until then the victim is held still.
                this.releaseGrab();
                this.slam(level, victim);
            } else {
                this.getNavigation().stop();
                this.pin(victim, this.holdPoint());
            }
        }
        // A positive argument marks a catch, giving the 80-tick version; a miss ends at tick 20.
        boolean hadVictim = this.getPhaseArg() > 0;
        if (t >= (hadVictim ? 80 : 20)) this.setPhase(YetiPhase.HUNT, 0);
    }

    /** Where the grabbed victim is held: just ahead of the yeti and off to its right. */
    public Vec3 holdPoint() {
        // Right is the forward vector turned a quarter turn; facing +Z the point is 1.1 blocks
        // toward +Z, 0.55 toward -X and 0.7 up.
        Vec3 f = this.forwardDir();
        Vec3 right = new Vec3(-f.z, 0.0, f.x);
        return this.position().add(f.scale(1.1)).add(right.scale(0.55)).add(0.0, 0.7, 0.0);
    }

    /** The darkest spot found among random points away from the victim. Null when no point
     * turns up. */
    private @Nullable Vec3 darkestSpotAway(ServerLevel level, LivingEntity victim) {
        // Samples up to 12 random points up to 12 blocks away and 6 up or down, heading away from
        // the victim, keeping the lowest light; ties keep the earlier point.
        Vec3 best = null;
        int bestLight = Integer.MAX_VALUE;
        for (int i = 0; i < 12; i++) {
            Vec3 p = DefaultRandomPos.getPosAway(this, 12, 6, victim.position());
            if (p == null) continue;
            int light = level.getMaxLocalRawBrightness(BlockPos.containing(p));
            if (light < bestLight) {
                bestLight = light;
                best = p;
            }
        }
        return best;
    }

    private void pin(LivingEntity victim, Vec3 point) {
        // Zeroes the victim's own movement, jump and gravity, then moves it toward the hold point
        // by velocity each tick.
        lock(victim, Attributes.MOVEMENT_SPEED, GRAB_MOVE);
        lock(victim, Attributes.JUMP_STRENGTH, GRAB_JUMP);
        lock(victim, Attributes.GRAVITY, GRAB_GRAVITY);
        // A riding victim is pulled off its mount.
        if (victim.isPassenger()) victim.stopRiding();
        Vec3 d = point.subtract(victim.position());
        // Within 2.5 blocks it is pulled at 0.6 of the offset per tick; beyond that it is
        // teleported so it cannot trail behind.
        if (d.length() > 2.5) { // too far to pull: teleport it into the hand
            victim.teleportTo(point.x, point.y, point.z);
            victim.setDeltaMovement(Vec3.ZERO);
        } else {
            victim.setDeltaMovement(d.scale(0.6));
        }
        victim.resetFallDistance();
        victim.hurtMarked = true; // sync the motion to the client
        if (victim instanceof Mob mob) mob.getNavigation().stop();
    }

    private static void lock(LivingEntity victim, Holder<Attribute> attribute, Identifier id) {
        // ADD_MULTIPLIED_TOTAL with -1.0 multiplies the final value by zero; transient modifiers
        // are not saved, and existing ones are not added twice.
        AttributeInstance i = victim.getAttribute(attribute);
        if (i != null && !i.hasModifier(id)) {
            i.addTransientModifier(new AttributeModifier(id, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void unlock(LivingEntity victim) {
        // Removes all three grab ids from all three attributes, so it does not matter which
        // modifier went on which attribute.
        for (Holder<Attribute> attribute : List.of(Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH, Attributes.GRAVITY)) {
            AttributeInstance i = victim.getAttribute(attribute);
            if (i == null) continue;
            i.removeModifier(GRAB_MOVE);
            i.removeModifier(GRAB_JUMP);
            i.removeModifier(GRAB_GRAVITY);
        }
    }

    private void releaseGrab() {
        // The field is cleared before unlocking, and the fall distance is reset so the drop from
        // the hand causes no fall damage.
        LivingEntity victim = this.grabbed;
        this.grabbed = null;
        if (victim != null) {
            unlock(victim);
            victim.resetFallDistance();
        }
    }

    /** The slam: the hit, dust at the victim's feet, and the shake. */
    private void slam(ServerLevel level, LivingEntity victim) {
        // Goes through doHurtTarget, so the slam deals normal melee damage and also pushes back
        // the boulder cooldown.
        this.doHurtTarget(level, victim);
        this.playSound(SoundEvents.MACE_SMASH_GROUND_HEAVY, 2.5F, 0.6F);
        BlockState floor = level.getBlockState(victim.blockPosition().below());
        if (!floor.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floor),
                victim.getX(), victim.getY() + 0.1, victim.getZ(), 30, 0.6, 0.1, 0.6, 0.15);
        }
        shakeListener.accept(this, 1.5F);
    }

    /** Lets go of the victim and staggers. */
    private void breakHold() {
        // A broken hold always ends in a 20-tick stagger.
        this.releaseGrab();
        this.setPhase(YetiPhase.STAGGER, 0);
    }

    // ---- Stalking: wall, roof, drop ----

    /** Y of the first block with collision above {@code from} within {@code max} blocks, or
     * {@link Integer#MIN_VALUE} if there is none or it is closer than {@code min}. */
    public static int roofAbove(Level level, BlockPos from, int min, int max) {
        // Stops at the first block with collision, so a low block hides any higher roof; from Y 60
        // with min 8, a solid block at Y 66 returns MIN_VALUE.
        BlockPos.MutableBlockPos p = from.mutable();
        for (int dy = 1; dy <= max; dy++) {
            p.setY(from.getY() + dy);
            if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) {
                return dy >= min ? from.getY() + dy : Integer.MIN_VALUE;
            }
        }
        return Integer.MIN_VALUE;
    }

    /** Finds the nearest standing spot beside a climbable wall under a high roof, provided the
     * target is under a high roof too. @return true and the plan recorded if one exists. */
    public boolean planStalk(ServerLevel level, LivingEntity target) {
        // Scans 21 by 21 cells horizontally and 5 vertically around the yeti, each with four
        // directions, and keeps the cell nearest the yeti.
        if (roofAbove(level, target.blockPosition(), STALK_ROOF_MIN, STALK_ROOF_MAX) == Integer.MIN_VALUE) return false;
        BlockPos at = this.blockPosition();
        double bestD = Double.MAX_VALUE;
        Vec3 bestStand = null;
        Direction bestDir = null;
        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = -10; dz <= 10; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos cell = at.offset(dx, dy, dz);
                    // A cell must be free, stand on a floor with collision, have a free block
                    // above, and have its own roof 8 to 24 blocks up.
                    if (!level.getBlockState(cell).getCollisionShape(level, cell).isEmpty()
                        || level.getBlockState(cell.below()).getCollisionShape(level, cell.below()).isEmpty()
                        || !level.getBlockState(cell.above()).getCollisionShape(level, cell.above()).isEmpty()
                        || roofAbove(level, cell, STALK_ROOF_MIN, STALK_ROOF_MAX) == Integer.MIN_VALUE) continue;
                    for (Direction dir : Direction.Plane.HORIZONTAL) {
                        // The wall next to the spot must be solid up the climb.
                        BlockPos wall = cell.relative(dir);
                        // The wall must have sturdy tops at 0, 1, 2 and 4 blocks up; the block at
                        // 3 is not checked.
                        if (!isSolid(level, wall) || !isSolid(level, wall.above())
                            || !isSolid(level, wall.above(2)) || !isSolid(level, wall.above(4))) continue;
                        double d = cell.distToCenterSqr(this.getX(), this.getY(), this.getZ());
                        if (d < bestD) {
                            bestD = d;
                            bestStand = Vec3.atBottomCenterOf(cell);
                            bestDir = dir;
                        }
                    }
                }
            }
        }
        if (bestStand == null) return false;
        this.wallStand = bestStand;
        this.wallDir = bestDir;
        this.stuckTicks = 0;
        return true;
    }

    private static boolean isSolid(Level level, BlockPos pos) {
        // Sturdy means the block's top face can support things, not that the whole block is solid.
        return level.getBlockState(pos).isFaceSturdy(level, pos, Direction.UP);
    }

    private void tickClimb(ServerLevel level, boolean leaving) {
        // Argument 0 is the walk to the wall, argument 1 the climb; the same handler serves
        // stalking and leaving.
        int t = this.phaseTicks;
        if (this.getPhaseArg() == 0) {
            // Staging: walk to the chosen wall face.
            Vec3 stand = this.wallStand;
            if (stand == null || t > 120) {
                this.endClimb(leaving);
                return;
            }
            double dx = stand.x - this.getX();
            double dz = stand.z - this.getZ();
            double d2 = dx * dx + dz * dz;
            // Start climbing when close, when pressed against the wall, or when the path has
            // finished nearby after the first few ticks.
            if (d2 < 1.7 || (this.horizontalCollision && d2 < 4.0)
                || (t > 5 && this.getNavigation().isDone() && d2 < 6.0)) {
                // Facing the wall and turning off gravity before setting argument 1 means the
                // climb starts stuck to the wall rather than falling.
                this.getNavigation().stop();
                Direction dir = this.wallDir == null ? Direction.NORTH : this.wallDir;
                this.setYRot(dir.toYRot());
                this.yBodyRot = this.getYRot();
                this.yHeadRot = this.getYRot();
                this.setNoGravity(true);
                this.stuckTicks = 0;
                this.setArg(1);
                this.playSound(SoundEvents.STONE_HIT, 1.5F, 0.6F);
                return;
            }
            // Re-paths every 10 ticks starting on tick 1; a leaving yeti walks slowly, a stalking
            // one at fight speed.
            if (t % 10 == 1) this.getNavigation().moveTo(stand.x, stand.y, stand.z,
                leaving ? SPEED_IDLE : SPEED_FIGHT);
            return;
        }

        // Climbing: face the wall and move up it, or step toward it when not touching.
        Direction dir = this.wallDir == null ? Direction.NORTH : this.wallDir;
        this.setYRot(dir.toYRot());
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
        // Probes 0.15 blocks past the body's front edge at 1.2 blocks up to see whether the wall
        // is there.
        double reach = this.getBbWidth() * 0.5 + 0.15;
        BlockPos front = BlockPos.containing(
            this.getX() + dir.getStepX() * reach, this.getY() + 1.2, this.getZ() + dir.getStepZ() * reach);
        boolean touching = !level.getBlockState(front).getCollisionShape(level, front).isEmpty();
        // A rise through rock moves 0.1 up per tick, a climb against the wall 0.2 up, and
        // otherwise it steps 0.15 toward the wall.
        Vec3 step = noPhysics
            ? new Vec3(0.0, 0.1, 0.0)
            : touching ? new Vec3(0.0, CLIMB_SPEED, 0.0)
            : new Vec3(dir.getStepX() * 0.15, 0.0, dir.getStepZ() * 0.15);
        double x0 = this.getX();
        double y0 = this.getY();
        double z0 = this.getZ();
        this.move(MoverType.SELF, step);
        this.setDeltaMovement(Vec3.ZERO);
        // Velocity is cleared after the move so no leftover motion carries over; movement under
        // 0.02 blocks counts as stuck.
        boolean moved = Math.abs(this.getY() - y0) > 0.02
            || Math.abs(this.getX() - x0) + Math.abs(this.getZ() - z0) > 0.02;

        if (t % 6 == 0) {
            this.playSound(SoundEvents.STONE_STEP, 1.2F, 0.6F);
            BlockState wall = level.getBlockState(this.blockPosition().relative(dir).above());
            if (!wall.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, wall),
                    this.getX(), this.getY() + 0.5, this.getZ(), 2, 0.3, 0.2, 0.3, 0.0);
            }
        }
        // Leaving: vanish at the top or after the deadline.
        if (leaving && (t >= 120 || this.verticalCollision)) {
            level.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 2.0, this.getZ(),
                12, 0.5, 0.5, 0.5, 0.02);
            this.discard();
            return;
        }
        if (!leaving) {
            // Reached the roof: hang under it.
            int roof = roofAbove(level, this.blockPosition(), 1, STALK_ROOF_MIN);
            // Looks for a roof 1 to 8 blocks up and snaps to the hanging height once the feet are
            // within 0.2 of roof minus HANG_BELOW.
            if (roof != Integer.MIN_VALUE && this.getY() + HANG_BELOW >= roof - 0.2) {
                this.setPos(this.getX(), roof - HANG_BELOW, this.getZ());
                this.setDeltaMovement(Vec3.ZERO);
                this.setPhase(YetiPhase.HANG, 0);
                this.setNoGravity(true);
                return;
            }
        }
        if (!moved) {
            // Eleven ticks in a row without progress end the climb.
            if (++this.stuckTicks > 10) {
                this.endClimb(leaving);
                return;
            }
        } else {
            this.stuckTicks = 0;
        }
        // A hard limit of 200 ticks in the climb phase.
        if (t > 200) this.endClimb(leaving);
    }

    private void endClimb(boolean leaving) {
        // A stalking yeti returns to hunting with 120 ticks before the next stalk; a leaving one
        // switches to rising through blocks with no physics.
        this.setNoGravity(false);
        this.stalkCooldown = 120;
        if (leaving) {
            // Could not reach or climb the wall: rise straight up through the rock instead.
            this.noPhysics = true;
            this.setNoGravity(true);
            this.setPhase(YetiPhase.LEAVE, 1);
            this.wallStand = null;
        } else {
            this.setPhase(YetiPhase.HUNT, 0);
        }
    }

    /** Starts leaving: walk to a nearby wall and climb out when a player is around, otherwise
     * rise through the rock where it stands. */
    private void beginLeave(ServerLevel level) {
        // With no player within 64 blocks, or no wall found, it rises straight out with argument
        // 1; otherwise it walks to the wall and climbs.
        LivingEntity far = level.getNearestPlayer(this.getX(), this.getY(), this.getZ(), 64.0, EntitySelector.NO_SPECTATORS);
        if (far == null || !this.planWall(level)) this.wallStand = null;
        this.roar(4.0F);
        this.setPhase(YetiPhase.LEAVE, this.wallStand == null ? 1 : 0);
        if (this.wallStand == null) {
            this.noPhysics = true;
            this.setNoGravity(true);
        }
    }

    /** Finds the nearest open cell beside a solid wall. @return true with the stand set. */
    private boolean planWall(ServerLevel level) {
        // Searches rings 1 to 10 blocks out and returns the first hit, so nearer rings win but the
        // order within a ring depends on the direction order.
        BlockPos at = this.blockPosition();
        for (int r = 1; r <= 10; r++) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                for (int s = -r; s <= r; s++) {
                    // s runs along the ring side, so at r = 2 each direction covers cells 2 blocks
                    // out and up to 2 blocks to either side.
                    BlockPos cell = at.relative(dir, r).relative(dir.getClockWise(), s);
                    BlockPos wall = cell.relative(dir);
                    if (!level.getBlockState(cell).getCollisionShape(level, cell).isEmpty()
                        || !isSolid(level, wall) || !isSolid(level, wall.above(2))) continue;
                    this.wallStand = Vec3.atBottomCenterOf(cell);
                    this.wallDir = dir;
                    return true;
                }
            }
        }
        return false;
    }

    // ---- Roof hang and the drop on passersby ----

    private void tickHang(ServerLevel level) {
        // Gravity is forced off each tick so nothing else can make it fall while hanging.
        this.getNavigation().stop();
        this.setNoGravity(true);
        LivingEntity target = this.getTarget();
        // The roof just above the head.
        int roof = roofAbove(level, BlockPos.containing(this.getX(), this.getY() + HEIGHT, this.getZ()), 1, 3);
        if (roof == Integer.MIN_VALUE || target == null || isBright(this.lightHere()) || this.phaseTicks > 200) {
            // Lost the roof, the target or the dark, or hung too long: let go.
            this.dropAim = null;
            this.letGo();
            return;
        }
        double wantY = roof - HANG_BELOW;
        // Height corrections are limited to 0.2 blocks per tick, so it follows an uneven roof
        // smoothly.
        double dy = Mth.clamp(wantY - this.getY(), -0.2, 0.2);
        this.setDeltaMovement(Vec3.ZERO);

        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        double d = Math.sqrt(dx * dx + dz * dz);
        // Within 1.3 blocks horizontally it records the target's position and starts the drop
        // warning.
        if (d < 1.3) { // hanging right over them
            this.dropAim = target.position();
            this.setDeltaMovement(0.0, dy, 0.0);
            this.setPhase(YetiPhase.DROP_TELL, 0);
            this.grunt();
            return;
        }
        if (this.horizontalCollision && this.phaseTicks > 5) {
            // Bumped into something: drop from here.
            this.dropAim = target.position();
            this.setDeltaMovement(Vec3.ZERO);
            this.setPhase(YetiPhase.DROP_TELL, 0);
            this.grunt();
            return;
        }
        // Crawl along the roof toward the target.
        this.setYRot((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F);
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
        // Moves 0.12 blocks per tick along the unit direction to the target; with dx 3 and dz 4
        // the step is 0.072, 0.096.
        this.move(MoverType.SELF, new Vec3(dx / d * HANG_SPEED, dy, dz / d * HANG_SPEED));
        this.setDeltaMovement(Vec3.ZERO);
        if (this.phaseTicks % 12 == 0) {
            this.playSound(SoundEvents.STONE_HIT, 1.0F, 0.5F);
            BlockState rock = level.getBlockState(BlockPos.containing(this.getX(), roof, this.getZ()));
            level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST,
                    rock.isAir() ? Blocks.GRAVEL.defaultBlockState() : rock),
                this.getX(), this.getY() + 3.9, this.getZ(), 3, 0.4, 0.05, 0.4, 0.0);
        }
    }

    private void tickDropTell(ServerLevel level) {
        // Holds still for 20 ticks with dust every other tick and a warning on tick 10, then
        // drops.
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
        int t = this.phaseTicks;
        if (t % 2 == 0) {
            int roof = roofAbove(level, BlockPos.containing(this.getX(), this.getY() + HEIGHT, this.getZ()), 1, 3);
            BlockState rock = roof == Integer.MIN_VALUE ? Blocks.GRAVEL.defaultBlockState()
                : level.getBlockState(BlockPos.containing(this.getX(), roof, this.getZ()));
            level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST,
                    rock.isAir() ? Blocks.GRAVEL.defaultBlockState() : rock),
                this.getX(), this.getY() - 0.5, this.getZ(), 4, 0.5, 0.1, 0.5, 0.0);
        }
        if (t == 10) {
            this.grunt();
            this.playSound(SoundEvents.GRAVEL_FALL, 1.5F, 0.6F);
        }
        if (t >= 20) this.letGo();
    }

    private void letGo() {
        // Gravity comes back on and POUNCE follows; without an aim it falls straight.
        this.setNoGravity(false);
        // Aimed fall: nudge toward where the target stood when the drop was decided.
        Vec3 aim = this.dropAim;
        if (aim != null) {
            Vec3 d = aim.subtract(this.position());
            double flat = Math.sqrt(d.x * d.x + d.z * d.z);
            // Horizontal push is 0.12 per block of offset, capped at 0.35: 2 blocks away gives
            // 0.24, 5 blocks gives 0.35; the tiny floor avoids dividing by zero when directly
            // above.
            double push = Math.min(0.35, flat * 0.12);
            this.setDeltaMovement(d.x * (push / Math.max(1.0E-4, flat)), 0.0, d.z * (push / Math.max(1.0E-4, flat)));
        }
        this.roar(4.0F);
        this.setPhase(YetiPhase.POUNCE, 0);
    }

    private void tickPounce(ServerLevel level) {
        // Lands on touching ground after the first tick or after 80 ticks at most; the next stalk
        // waits 80 ticks when frenzied, 300 otherwise.
        if ((this.onGround() && this.phaseTicks > 1) || this.phaseTicks > 80) {
            this.land(level, true);
            this.setPhase(YetiPhase.LAND, 0);
            this.stalkCooldown = this.isFrenzied() ? 80 : 300;
        }
    }

    /** The ground impact: optionally hurts everything under the footprint once, then the rumble
     * and the shake. @return how many were hurt. */
    private int land(ServerLevel level, boolean hit) {
        // Hit is false for the entrance landing, which only makes the effects.
        int n = 0;
        if (hit) {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(POUNCE_RADIUS, 0.5, POUNCE_RADIUS))) {
                // The add fails for an id already hit this phase, so each entity is hurt at most
                // once per phase.
                if (e == this || !this.canTargetEntity(e) || !this.pounced.add(e.getId())) continue;
                double dx = e.getX() - this.getX();
                double dz = e.getZ() - this.getZ();
                // The bounding box query is a square; this distance test trims it to a circle of
                // radius 2.3 around the yeti.
                if (dx * dx + dz * dz <= (POUNCE_RADIUS + this.getBbWidth() * 0.5) * (POUNCE_RADIUS + this.getBbWidth() * 0.5)
                    && this.doHurtTarget(level, e)) {
                    n++;
                }
            }
        }
        this.playSound(SoundEvents.MACE_SMASH_GROUND_HEAVY, SOUND_VOLUME, 0.5F);
        this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.5F, 0.45F);
        this.dustRing(level, 2.5, 24);
        shakeListener.accept(this, 3.0F);
        return n;
    }

    // ---- Scare reaction: flee when fire touches it ----

    /** Sends it fleeing from where it was scared. @return true if this scare took. */
    public boolean scare(@Nullable Vec3 from) {
        // No refire during the refractory gap, and a cutscene phase always plays out.
        if (this.scareCooldown > 0 || this.phase.isInvulnerable() || this.phase == YetiPhase.PANIC
            || (this.phase == YetiPhase.LEAVE && this.getPhaseArg() == 1)
            || this.isDeadOrDying()) return false;
        // Returns false while the refractory gap runs, during arrival, panic, rising leave, or
        // death; otherwise it drops any victim, restores gravity, and flees from the given point
        // or its own position.
        this.releaseGrab();
        this.setNoGravity(false);
        this.fleeFrom = from != null ? from : this.position();
        this.playSound(SoundEvents.POLAR_BEAR_HURT, SOUND_VOLUME * 0.75F, 0.75F);
        this.playSound(SoundEvents.RAVAGER_HURT, SOUND_VOLUME * 0.5F, 0.9F);
        this.playSound(SoundEvents.FIRE_EXTINGUISH, SOUND_VOLUME * 0.25F, 0.8F);
        this.setPhase(YetiPhase.PANIC, 0);
        return true;
    }

    /** Catching fire scares it. */
    @Override
    public void igniteForTicks(int ticks) {
        // Only positive durations on the server cause a scare, and the last attacker's position is
        // used as the source when there is one.
        super.igniteForTicks(ticks);
        if (ticks > 0 && !this.level().isClientSide()) {
            Entity cause = this.getLastHurtByMob();
            this.scare(cause != null ? cause.position() : null);
        }
    }

    /** True when fire, lava or a lit campfire touches it; checked every 5 ticks. */
    private boolean touchingFire(ServerLevel level) {
        // Checks every fifth tick and scans blocks in the hitbox grown by 0.15, so adjacent fire
        // counts too.
        if (this.tickCount % 5 != 0) return false;
        AABB box = this.getBoundingBox().inflate(0.15);
        for (BlockPos p : BlockPos.betweenClosed(
            BlockPos.containing(box.minX, box.minY, box.minZ),
            BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockState s = level.getBlockState(p);
            if (s.is(BlockTags.FIRE) || s.is(Blocks.LAVA)) return true;
            // Campfires count only when lit.
            if (s.is(BlockTags.CAMPFIRES) && s.getValue(CampfireBlock.LIT)) return true;
        }
        return false;
    }

    /** Flint and steel or a fire charge used on it scares it off. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The condition reads as (neither item) or invulnerable phase, so any other item, or any
        // item during arrival, gets the normal interaction.
        if (!stack.is(Items.FLINT_AND_STEEL) && !stack.is(Items.FIRE_CHARGE) || this.phase.isInvulnerable()) {
            return super.mobInteract(player, hand);
        }
        if (!this.level().isClientSide() && this.scare(player.position())) {
            this.playSound(stack.is(Items.FIRE_CHARGE) ? SoundEvents.FIRECHARGE_USE : SoundEvents.FLINTANDSTEEL_USE,
                1.0F, 1.0F);
            if (stack.is(Items.FIRE_CHARGE)) stack.consume(1, player);
            else stack.hurtAndBreak(1, player, hand.asEquipmentSlot());
        }
        // SUCCESS is returned even when the scare was refused, so the item still counts as used on
        // both sides but is only consumed when the scare took.
        return InteractionResult.SUCCESS;
    }

    private void tickPanic(ServerLevel level) {
        int t = this.phaseTicks;
        // Run away from the scare, re-pathing on entry and every second.
        if (t == 1 || t % 20 == 0) {
            // Paths up to 12 blocks away from the scare point on tick 1 and every 20 ticks; when
            // no point is found it keeps its current path.
            Vec3 away = DefaultRandomPos.getPosAway(this, 12, 6, this.fleeFrom == null ? this.position() : this.fleeFrom);
            if (away != null) this.getNavigation().moveTo(away.x, away.y, away.z, SPEED_FIGHT);
        }
        if (t % 4 == 0) {
            level.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 2.4,
                this.getZ(), 3, 0.4, 0.3, 0.4, 0.01);
        }
        // After 60 ticks it resumes hunting and a new scare is refused for PANIC_REFRACTORY ticks.
        if (t >= 60) {
            this.scareCooldown = PANIC_REFRACTORY;
            this.setPhase(YetiPhase.HUNT, 0);
        }
    }

    // ---- Frenzy at half health: faster, and the lights die ----

    private void beginFrenzy() {
        // The flag is synced first so clients see the frenzy along with the new phase; any held
        // victim is released.
        this.entityData.set(DATA_FRENZY, true);
        this.applyFrenzySpeed();
        this.releaseGrab();
        this.setNoGravity(false);
        this.setPhase(YetiPhase.FRENZY, 0);
    }

    private void applyFrenzySpeed() {
        AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        // ADD_MULTIPLIED_TOTAL of 0.2 gives 20 percent more speed, from 0.3 to 0.36; the id check
        // prevents a second copy after reload.
        if (speed != null && !speed.hasModifier(FRENZY_ID)) {
            speed.addPermanentModifier(new AttributeModifier(FRENZY_ID, FRENZY_SPEED,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private void tickFrenzy(ServerLevel level) {
        this.getNavigation().stop();
        int t = this.phaseTicks;
        // Timeline: roar and shake on tick 6, smash lights within 8 blocks on 20, drums on ticks
        // 33 to 51 every 3, and HUNT at 60.
        if (t == 6) {
            this.roar(8.0F);
            this.playSound(SoundEvents.ENDER_DRAGON_GROWL, SOUND_VOLUME * 0.5F, 0.6F);
            shakeListener.accept(this, 2.0F);
        }
        if (t == 20) this.smashLightsAround(level, FRENZY_RADIUS);
        if (t > 30 && t < 54 && t % 3 == 0) this.drumBeat();
        if (t >= 60) {
            // Shortens any longer stalk wait to at most 40 ticks after the frenzy.
            this.stalkCooldown = Math.min(this.stalkCooldown, 40);
            this.setPhase(YetiPhase.HUNT, 0);
        }
    }

    // ---- Arrival choreography (ceiling drop / climb out of the ground) ----

    private void tickEntranceDrop(ServerLevel level) {
        int t = this.phaseTicks;
        // The argument stays 0 until touchdown and then holds the landing tick, which times the
        // second roar and the end.
        int landed = this.getPhaseArg();
        if (t < ENTRANCE_DROP_START) {
            // Hang before the drop.
            this.setNoGravity(true);
            this.setDeltaMovement(Vec3.ZERO);
            if (t >= 16 && t % 2 == 0) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.GRAVEL.defaultBlockState()),
                    this.getX(), this.getY() - 0.4, this.getZ(), 3, 0.5, 0.1, 0.5, 0.0);
            }
            if (t == 24 || t == 44) this.grunt();
            if (t == 36) this.playSound(SoundEvents.GRAVEL_FALL, SOUND_VOLUME * 0.5F, 0.5F);
            return;
        }
        if (t == ENTRANCE_DROP_START) {
            // Let go.
            this.setNoGravity(false);
            this.roar(4.0F);
        }
        // Land on touchdown, or after the deadline; the landing tick is kept as the arg.
        if (landed == 0 && (this.onGround() || t > ENTRANCE_TICKS)) {
            // max(1, t) keeps the argument positive so a landing on tick 0 still counts as landed.
            this.setArg(Math.max(1, t));
            this.land(level, false);
            return;
        }
        // Second roar 16 ticks after landing; the phase ends at the later of ENTRANCE_TICKS and 50
        // ticks after landing, so a touchdown at 60 ends at 134, one at 100 ends at 150.
        if (landed > 0 && t == landed + 16) this.roar(8.0F);
        // Settle once the landing has played out.
        if (landed > 0 && t >= Math.max(ENTRANCE_TICKS, landed + 50)) {
            // The first boulder waits at least 200 ticks after arriving.
            this.boulderCooldown = Math.max(this.boulderCooldown, 200);
            this.setPhase(this.getTarget() != null ? YetiPhase.HUNT : YetiPhase.IDLE, 0);
        }
    }

    /** Tick at which the entrance hang ends and the drop starts. */
    private static final int ENTRANCE_DROP_START = 56;

    private void tickEntranceClimb(ServerLevel level) {
        // Timeline: floor dust every 5 ticks until 70, grunts at 30 and 55, a roar and shake at
        // 76, and the end at 134 with the same boulder delay as the ceiling drop.
        int t = this.phaseTicks;
        // Stay in place while climbing out; only downward motion is kept.
        this.getNavigation().stop();
        // Only downward velocity is kept so knockback or upward motion cannot move it while
        // surfacing.
        this.setDeltaMovement(0.0, Math.min(0.0, this.getDeltaMovement().y), 0.0);
        if (t < 70 && t % 5 == 0) {
            BlockState floor = level.getBlockState(this.blockPosition().below());
            if (!floor.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floor), this.getX(), this.getY() + 0.1, this.getZ(),
                    10, 0.7, 0.1, 0.7, 0.1);
            }
            this.playSound(SoundEvents.GRAVEL_BREAK, 1.5F, 0.5F + this.random.nextFloat() * 0.1F);
        }
        if (t == 30 || t == 55) this.grunt();
        // Roar as it surfaces.
        if (t == 76) {
            this.roar(8.0F);
            shakeListener.accept(this, 1.5F);
        }
        if (t >= 134) {
            this.boulderCooldown = Math.max(this.boulderCooldown, 200);
            this.setPhase(this.getTarget() != null ? YetiPhase.HUNT : YetiPhase.IDLE, 0);
        }
    }

    // ---- Damage ----

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Fire damage scares it.
        if (source.is(DamageTypeTags.IS_FIRE) && !this.isInvulnerableTo(level, source)) {
            // The scare uses the attacker's position when there is one, else the source position,
            // which can be null; scare then falls back to its own position.
            Entity cause = source.getEntity();
            this.scare(cause != null ? cause.position() : source.getSourcePosition());
        }
        // Damage from the held victim adds up toward an escape; a hit from anyone else breaks
        // the hold at once.
        float before = this.getHealth();
        // Health is read before and after so only damage that actually got through counts toward
        // an escape.
        boolean hurt = super.hurtServer(level, source, amount);
        float lost = before - this.getHealth();
        LivingEntity victim = this.grabbed;
        if (hurt && victim != null && lost > 0.0F) {
            Entity attacker = source.getEntity();
            // At 6 total from the victim the hold breaks into a stagger; damage without an
            // attacking entity never breaks it.
            if (attacker == victim) {
                this.grabVictimDamage += lost;
                if (this.grabVictimDamage >= GRAB_ESCAPE_DAMAGE) this.breakHold();
            } else if (attacker != null && attacker != this) {
                this.breakHold(); // someone else got the hit in
            }
        }
        // Retaliate when it has no target yet.
        if (hurt && !this.scripted && source.getEntity() instanceof LivingEntity attacker
            && this.getTarget() == null && this.canTargetEntity(attacker)) {
            // Only fills an empty target; an attacker replacing a current target is left to
            // updateTarget's one-in-three roll.
            this.setTarget(attacker);
        }
        return hurt;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // The skull is added on top of the normal death loot.
        this.spawnAtLocation(level, new ItemStack(ModBosses.YETI_SKULL_ITEM.get()));
    }

    @Override
    public void die(DamageSource source) {
        // Releases the victim and restores gravity before the base death logic so nothing is left
        // pinned or floating.
        this.releaseGrab();
        this.setNoGravity(false);
        super.die(source);
    }

    @Override
    protected void tickDeath() {
        // Replaces the default death handling: the bar empties, sounds and dust play on ticks 4
        // and 36, and the body is removed at tick 60.
        this.deathTime++;
        this.bossEvent.setProgress(0.0F);
        if (!(this.level() instanceof ServerLevel level)) return;
        if (this.deathTime == 4) this.playSound(SoundEvents.RAVAGER_DEATH, SOUND_VOLUME * 0.75F, 0.5F);
        if (this.deathTime == 36) {
            this.playSound(SoundEvents.MACE_SMASH_GROUND_HEAVY, SOUND_VOLUME * 0.75F, 0.5F);
            this.dustRing(level, 2.0, 20);
        }
        // The removed check stops the removal and event from running twice.
        if (this.deathTime >= 60 && !this.isRemoved()) {
            level.broadcastEntityEvent(this, (byte) 60);
            this.bossEvent.removeAllPlayers();
            this.remove(RemovalReason.KILLED);
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        // Covers every removal path, including discard, so a victim is always unlocked and the
        // boss bar cleared.
        this.releaseGrab();
        this.bossEvent.removeAllPlayers();
        super.remove(reason);
    }

    // ---- Boss bar: visible only while it hunts ----

    private void updateBossBar(ServerLevel level) {
        // Visibility and progress update every tick; the viewer list is rebuilt only every 20
        // ticks.
        boolean show = this.isHunting() && this.isAlive();
        this.bossEvent.setVisible(show);
        float health = this.getHealth() / this.getMaxHealth();
        this.bossEvent.setProgress(health);
        if (++this.bossBarScan < 20) return;
        this.bossBarScan = 0;
        Set<ServerPlayer> inRange = new HashSet<>();
        if (show) {
            for (ServerPlayer p : level.players()) {
                if (this.inBossBarRange(p)) {
                    inRange.add(p);
                    this.bossEvent.addPlayer(p);
                }
            }
        }
        // Works on a copy because players are removed while iterating; when the bar is hidden
        // inRange stays empty and every viewer is removed.
        for (ServerPlayer p : List.copyOf(this.bossEvent.getPlayers())) {
            if (!inRange.contains(p)) this.bossEvent.removePlayer(p);
        }
    }

    /** Whether the boss bar is shown to this player. */
    public boolean inBossBarRange(Player player) {
        // 48 blocks, compared as a squared distance of 2304.
        return player.isAlive() && !player.isSpectator()
            && player.level() == this.level()
            && player.distanceToSqr(this) <= BOSS_BAR_RANGE * BOSS_BAR_RANGE;
    }

    public Vec3 forwardDir() {
        // Yaw 0 points to +Z and yaw 90 to -X, since the vector is (-sin, 0, cos).
        float yaw = this.getYRot() * ((float) Math.PI / 180.0F);
        return new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
    }

    private void faceTowards(Entity e) { this.faceTowards(e.position()); }

    private void faceTowards(Vec3 p) {
        // Below about 0.01 blocks of offset the facing is left as is, so it does not spin when
        // standing on the point.
        double dx = p.x - this.getX();
        double dz = p.z - this.getZ();
        if (dx * dx + dz * dz < 1.0E-4) return;
        // The angle is turned by at most 20 degrees per call, so large turns take several ticks; a
        // target due +Z gives 90 - 90 = 0.
        float want = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        this.setYRot(Mth.approachDegrees(this.getYRot(), want, 20.0F));
        this.yBodyRot = this.getYRot();
    }

    private void dustRing(ServerLevel level, double radius, int count) {
        // The ground just below the feet, or deepslate if that is air, supplies dust at count
        // evenly spaced points on the ring, with a plume at every third one.
        BlockState ground = level.getBlockState(BlockPos.containing(this.getX(), this.getY() - 0.5, this.getZ()));
        if (ground.isAir()) ground = Blocks.DEEPSLATE.defaultBlockState();
        BlockParticleOption dust = new BlockParticleOption(ParticleTypes.BLOCK, ground);
        for (int i = 0; i < count; i++) {
            double a = Mth.TWO_PI * i / count;
            double x = this.getX() + Math.cos(a) * radius;
            double z = this.getZ() + Math.sin(a) * radius;
            level.sendParticles(dust, x, this.getY() + 0.2, z, 3, 0.3, 0.1, 0.3, 0.12);
            if (i % 3 == 0) {
                level.sendParticles(ParticleTypes.DUST_PLUME, x, this.getY() + 0.3, z, 1, 0.2, 0.1, 0.2, 0.02);
            }
        }
    }

    // ---- Client side: pose, gait and the particle effects ----

    public YetiPose currentPose() {
        // Works on both sides, since phase ticks and the argument each come from the right source.
        return this.pose.compute(this.phase, this.getPhaseTicks(), this.getPhaseArg());
    }

    private void clientTick() {
        // The gait ticks first so the footfall checks below use this tick's cycle.
        this.gait.tick(this, 1.0F);
        this.climbPhaseO = this.climbPhase;
        if ((this.phase == YetiPhase.CLIMB || this.phase == YetiPhase.LEAVE) && this.getPhaseArg() == 1) {
            // Progress grows by vertical distance over one sixteenth of the gait's standing cycle
            // length, only during the climbing step.
            this.climbPhase += (float) Math.abs(this.getY() - this.yo)
                / (YetiGait.SPEC.cycle(0.0F) / 16.0F);
        }
        // Footfalls from the gait: a front leg planting while walking kicks up knuckle dust.
        GaitSpec spec = YetiGait.SPEC;
        // Duty and each leg's offset are blended between walk and run values by how much it is
        // running.
        float run = this.gait.run(1.0F);
        float amount = this.gait.amount(1.0F);
        float duty = Mth.lerp(run, spec.walkDuty(), spec.runDuty());
        GaitSpec.Leg[] legs = spec.legs();
        boolean grounded = !this.phase.isClimbing() && this.phase != YetiPhase.CLIMB
            && this.phase != YetiPhase.POUNCE && !this.isDeadOrDying();
        for (int i = 0; i < legs.length; i++) {
            float q = Mth.frac(this.gait.phase(1.0F) + Mth.lerp(run, legs[i].walk(), legs[i].run()));
            // A footfall is detected when a leg's cycle wraps: last at 0.95 above the duty and now
            // 0.05, which is below 0.45.
            boolean landed = this.lastLegCycle[i] > duty && q < this.lastLegCycle[i] - 0.5F;
            // Dust is made only for legs whose name ends in front, while moving enough and on the
            // ground.
            if (landed && amount > 0.4F && grounded && legs[i].name().endsWith("front")) {
                this.knuckleFall(legs[i]);
            }
            this.lastLegCycle[i] = q;
        }
        // Shake and chest dust on the drum beats, mirroring the server timing.
        int t = this.clientPhaseTicks;
        // Uses the same tick tests as the server's drum and frenzy beats, so shake and dust fall
        // on the beats.
        if (this.phase == YetiPhase.CHEST_BEAT && t >= 10 && t < CAVE_IN_FALL && (t - 10) % 5 == 2) {
            shakeListener.accept(this, 0.6F);
            this.chestDust();
        } else if (this.phase == YetiPhase.FRENZY && t > 30 && t < 54 && t % 3 == 0) {
            shakeListener.accept(this, 0.5F);
            this.chestDust();
        }
        // Breath puffs from the mouth, more often while hunting.
        int every = this.isHunting() ? 22 : 45;
        // Breath appears on average once every 22 ticks while hunting and every 45 otherwise,
        // never during arrival or death.
        if (!this.isDeadOrDying() && !this.phase.isInvulnerable() && this.random.nextInt(every) == 0) {
            Vec3 f = this.forwardDir();
            for (int i = 0; i < 3; i++) {
                this.level().addParticle(ParticleTypes.WHITE_SMOKE,
                    this.getX() + f.x * 1.25, this.getY() + 2.35, this.getZ() + f.z * 1.25,
                    f.x * 0.04, 0.01, f.z * 0.04);
            }
        }
    }

    private void chestDust() {
        // Four ash particles at chest height 0.7 blocks ahead, spread up to 0.3 blocks to each
        // side.
        Vec3 f = this.forwardDir();
        for (int i = 0; i < 4; i++) {
            this.level().addParticle(ParticleTypes.WHITE_ASH,
                this.getX() + f.x * 0.7 + (this.random.nextDouble() - 0.5) * 0.6,
                this.getY() + 2.3,
                this.getZ() + f.z * 0.7 + (this.random.nextDouble() - 0.5) * 0.6,
                0.0, 0.02, 0.0);
        }
    }

    private void knuckleFall(GaitSpec.Leg leg) {
        float yaw = this.getYRot() * ((float) Math.PI / 180.0F);
        // Hip offsets are in model units, divided by 16 into blocks and rotated by the yaw to find
        // the knuckle's ground spot.
        double lx = leg.hipX() / 16.0;
        double lz = (leg.hipZ() + YetiGait.SPEC.bodyZ()) / 16.0;
        double x = this.getX() + lx * Mth.cos(yaw) + lz * Mth.sin(yaw);
        double z = this.getZ() + lx * Mth.sin(yaw) - lz * Mth.cos(yaw);
        BlockState ground = this.level().getBlockState(BlockPos.containing(x, this.getY() - 0.5, z));
        if (!ground.isAir()) {
            BlockParticleOption dust = new BlockParticleOption(ParticleTypes.BLOCK, ground);
            for (int i = 0; i < 5; i++) {
                double a = this.random.nextDouble() * Mth.TWO_PI;
                this.level().addParticle(dust, x + Math.cos(a) * 0.4, this.getY() + 0.1, z + Math.sin(a) * 0.4,
                    Math.cos(a) * 0.08, 0.06, Math.sin(a) * 0.08);
            }
        }
        shakeListener.accept(this, 0.45F);
    }
}
