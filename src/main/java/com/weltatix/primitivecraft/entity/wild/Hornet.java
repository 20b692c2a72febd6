/*
 * Implements a neutral flying hornet with two behaviours that exclude each other: calm hunting and
 * angry stinging. The server keeps a stinger flag, a carrying flag and an attack phase in synced
 * entity data, so client rendering sees the same state. Damage taken feeds both behaviours: hits
 * from prey set a hunt target, and other attackers anger every hornet nearby. Kills are carried to
 * a remembered nest block, and a spent stinger recovers there or after a rest period. Each tick,
 * smoothed animation values are advanced from that synced state and read back with partial-tick
 * interpolation.
 */
package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.wild.HornetNestBlock;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.registry.wild.HornetModule;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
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
import net.minecraft.util.TimeUtil;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.ResetUniversalAngerTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.AirAndWaterRandomPos;
import net.minecraft.world.entity.ai.util.HoverRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

import org.jspecify.annotations.Nullable;

/**
 * A neutral flying insect that hunts tagged prey, feeds kills to its nest, and
 * stings attackers once before its stinger recovers (at the nest or after a while).
 */
public class Hornet extends Animal implements FlyingAnimal, NeutralMob {
    /**
     * Key passed to WildsConfig.allowsSpawn when deciding whether natural spawning is allowed.
     */
    public static final String ID = "hornet";
    public static final MobCategory CATEGORY = MobCategory.CREATURE;
    public static final float MESH_SCALE = 0.7f;

    /** Entity types hornets hunt. */
    public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("hornet_prey"));
    /** Items used for breeding and tempting. */
    public static final TagKey<Item> FOOD = TagKey.create(Registries.ITEM, PrimitiveCraft.id("hornet_food"));

    /** Radius within which hornets join a fight. */
    public static final int ALERT_RANGE = 16;
    /** Hunters only chase prey within this radius. */
    public static final int HUNT_RANGE = 8;
    /**
     * Ticks between prey scans. HuntGoal offsets each hornet by its entity id, so hornets nearby
     * do not all scan on the same tick.
     */
    public static final int HUNT_SCAN_INTERVAL = 40;

    /** Ticks spent hovering (charging) before lunging at the target. */
    public static final int WINDUP_TICKS = 10;
    /** Ticks the stinger punches forward before retracting. */
    public static final int STRIKE_TICKS = 8;
    /**
     * Greatest distance in blocks, from the hornet's centre to the aim point on the target, at
     * which the wind-up may begin.
     */
    public static final double LUNGE_RANGE = 2.6;
    /**
     * Initial lunge speed in blocks per tick, taken along the unit vector toward the target.
     */
    public static final double LUNGE_SPEED = 0.5;
    /** Delay before a new sting after being hit mid-attack. */
    public static final int HIT_RECOIL_TICKS = 20;
    /** A spent stinger recovers after this many ticks, or sooner at the nest. */
    public static final int STINGER_REST_TICKS = 20 * 30;
    /**
     * Distance in blocks from the nest block's centre that counts as being at the nest; it is
     * compared squared (6.25).
     */
    public static final double HOME_REACH = 2.5;

    /**
     * Attack phases stored in DATA_PHASE as a byte. StingGoal moves through them in order: none,
     * then wind-up, then strike, then back to none.
     */
    public static final int PHASE_NONE = 0;
    public static final int PHASE_WINDUP = 1;
    public static final int PHASE_STRIKE = 2;

    /**
     * Anger duration in ticks, sampled uniformly from 400 to 780, which is 20 to 39 seconds.
     */
    private static final UniformInt PERSISTENT_ANGER_TIME = TimeUtil.rangeOfSeconds(20, 39);

    /**
     * Bit masks packed into DATA_FLAGS; each one owns a single bit of the byte.
     */
    private static final int FLAG_STUNG = 1;
    private static final int FLAG_CARRYING = 2;

    /**
     * Synced to clients so rendering can show a spent stinger and carried prey.
     */
    private static final EntityDataAccessor<Byte> DATA_FLAGS =
            SynchedEntityData.defineId(Hornet.class, EntityDataSerializers.BYTE);
    /**
     * Holds one of the PHASE_ constants. Both the server goal logic and the client animation in
     * tick read it.
     */
    private static final EntityDataAccessor<Byte> DATA_PHASE =
            SynchedEntityData.defineId(Hornet.class, EntityDataSerializers.BYTE);
    /**
     * Game tick at which persistent anger ends. -1 means not angry, as defineSynchedData and
     * setAngryForCapture use it.
     */
    private static final EntityDataAccessor<Long> DATA_ANGER_END_TIME =
            SynchedEntityData.defineId(Hornet.class, EntityDataSerializers.LONG);

    /** Client-side hook run every tick. */
    public static Consumer<Hornet> clientTick = hornet -> {};

    public @Nullable Object buzz;

    /**
     * Who the hornet stays angry at; read and written by the NeutralMob anger bookkeeping.
     */
    @Nullable
    private EntityReference<LivingEntity> persistentAngerTarget;

    /**
     * Immutable copy of the nest position, or null when the hornet has no home. Saved to disk and
     * inherited by bred offspring.
     */
    @Nullable
    private BlockPos nestPos;
    /**
     * Prey that hit this hornet, set in hurtServer. HuntGoal prefers it over scanning, and a
     * killing bite clears it.
     */
    @Nullable
    private LivingEntity huntTarget;
    /** Ticks until the hornet looks for prey again; set to 600–1200 after a catch. */
    private int huntCooldown;
    /** Ticks after a hit during which no new sting starts. */
    private int stingRecoil;
    /**
     * Ticks since the stinger was spent; reset by every setHasStung call. Recovery happens after
     * STINGER_REST_TICKS.
     */
    private int stungTicks;
    /**
     * Ticks spent carrying prey; reset by every setCarryingPrey call. Used to drop the prey after
     * 200 ticks when no nest is valid.
     */
    private int carryTicks;
    /**
     * Consecutive ticks in water. Any tick out of water resets it to zero.
     */
    private int underWaterTicks;

    // Smoothed animation values.
    private float windupAnim, windupAnimO;
    /**
     * Each pair holds the current and the previous tick value, so the getters below can
     * interpolate between frames.
     */
    private float strikeAnim, strikeAnimO;
    private float angryAnim, angryAnimO;
    /**
     * Starts at 1 so a newly spawned hornet renders as flying until tick sees it resting on the
     * ground.
     */
    private float flyAnim = 1f, flyAnimO = 1f;

    public Hornet(EntityType<? extends Hornet> type, Level level) {
        super(type, level);
        // Flying move control with turn limit 20 and hovering in place, so the hornet does not
        // sink when idle.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        // A malus of -1 makes the pathfinder treat these node types as blocked. A water border
        // costs 16, so paths avoid it but may still cross it.
        this.setPathfindingMalus(PathType.FIRE_IN_NEIGHBOR, -1f);
        this.setPathfindingMalus(PathType.WATER, -1f);
        this.setPathfindingMalus(PathType.WATER_BORDER, 16f);
        this.setPathfindingMalus(PathType.COCOA, -1f);
        this.setPathfindingMalus(PathType.FENCE, -1f);
    }

    public static EntityType.Builder<Hornet> configure(EntityType.Builder<Hornet> builder) {
        // Hitbox 0.7 wide and 0.6 tall, eyes 0.3 above the feet, tracked by clients within 8
        // chunks.
        return builder.sized(0.7f, 0.6f).eyeHeight(0.3f).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Reuses the bee's attribute set, so health, flying speed and attack damage match a bee.
        return Bee.createAttributes();
    }

    public static boolean checkSpawnRules(EntityType<Hornet> type, ServerLevelAccessor level, EntitySpawnReason spawnType,
                                          BlockPos pos, RandomSource random) {
        // The config check runs first and short-circuits the standard animal spawn checks when
        // spawning is disabled for this reason.
        return WildsConfig.allowsSpawn(ID, spawnType) && Animal.checkAnimalSpawnRules(type, level, spawnType, pos, random);
    }

    /**
     * Lower numbers win when goals compete for the same flags. StingGoal (0) and HuntGoal (1) both
     * take MOVE and LOOK, so an angry sting pre-empts hunting, breeding and tempting. FloatGoal
     * shares no flag with the MOVE goals, so it can run alongside them.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new StingGoal());
        this.goalSelector.addGoal(1, new HuntGoal());
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(3, new TemptGoal(this, 1.25, stack -> stack.is(FOOD), false));
        this.goalSelector.addGoal(4, new GoHomeGoal());
        this.goalSelector.addGoal(5, new FollowParentGoal(this, 1.25));
        this.goalSelector.addGoal(8, new WanderGoal());
        this.goalSelector.addGoal(9, new FloatGoal(this));
        this.targetSelector.addGoal(1, new HornetHurtByOtherGoal());
        // Only angry hornets with a stinger left target players.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, this::isAngryAt) {
            @Override
            public boolean canUse() {
                // Player targeting starts only while angry with a stinger left. The parent goal's
                // predicate still restricts candidates to those isAngryAt accepts, within a random
                // interval of 10 ticks and requiring sight.
                return Hornet.this.canSting() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                // Once the sting is spent or anger ends, the stored target is cleared as well, so
                // the goal does not hand the same player back on stop.
                if (!Hornet.this.canSting() || this.mob.getTarget() == null) {
                    this.targetMob = null;
                    return false;
                }
                return super.canContinueToUse();
            }
        });
        // Clears universal anger when it lapses; the true argument also alerts other mobs of the
        // same type.
        this.targetSelector.addGoal(3, new ResetUniversalAngerTargetGoal<>(this, true));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FLAGS, (byte) 0);
        builder.define(DATA_PHASE, (byte) 0);
        // Starts at -1, so a new hornet is not angry.
        builder.define(DATA_ANGER_END_TIME, -1L);
    }

    // --- State accessors ------------------------------------------------------

    private boolean flag(int mask) {
        // Reads one bit of the synced flag byte. Other bits are unaffected by the mask.
        return (this.entityData.get(DATA_FLAGS) & mask) != 0;
    }

    private void setFlag(int mask, boolean value) {
        // Widens to int, then ORs the mask in or ANDs it out. Example: cur = 3 (stung and
        // carrying) with FLAG_STUNG cleared gives 3 & ~1 = 2 (carrying only).
        int cur = this.entityData.get(DATA_FLAGS);
        this.entityData.set(DATA_FLAGS, (byte) (value ? (cur | mask) : (cur & ~mask)));
    }

    public boolean hasStung() {
        return flag(FLAG_STUNG);
    }

    public void setHasStung(boolean stung) {
        // Restarts the rest counter even when the value is unchanged, so loading or re-arming
        // always begins a fresh count.
        setFlag(FLAG_STUNG, stung);
        this.stungTicks = 0;
    }

    public boolean isCarryingPrey() {
        return flag(FLAG_CARRYING);
    }

    public void setCarryingPrey(boolean carrying) {
        // Restarts the carry timer on both pick-up and drop.
        setFlag(FLAG_CARRYING, carrying);
        this.carryTicks = 0;
    }

    public int getAttackPhase() {
        return this.entityData.get(DATA_PHASE);
    }

    public void setAttackPhase(int phase) {
        this.entityData.set(DATA_PHASE, (byte) phase);
    }

    public @Nullable BlockPos getNestPos() {
        return this.nestPos;
    }

    public void setNestPos(@Nullable BlockPos pos) {
        // Stores an immutable copy so later changes to a mutable position passed in do not move
        // the nest.
        this.nestPos = pos == null ? null : pos.immutable();
    }

    /** True when the remembered nest is still a hornet nest block. */
    public boolean hasValidNest() {
        // isLoaded is checked before getBlockState, so an unloaded nest counts as invalid and its
        // chunk is not read. customServerAiStep, GoHomeGoal and WanderGoal call this before they
        // dereference nestPos.
        return this.nestPos != null
                && this.level().isLoaded(this.nestPos)
                && this.level().getBlockState(this.nestPos).getBlock() instanceof HornetNestBlock;
    }

    /** A hornet can sting while angry and not yet discharged. */
    public boolean canSting() {
        // Drives the sting goals, the player targeting goal and GoHomeGoal; a discharged or calm
        // hornet cannot sting.
        return isAngry() && !hasStung();
    }

    public void setHuntCooldown(int ticks) {
        this.huntCooldown = ticks;
    }

    /** Forces persistent anger on (for a very long time) or off. */
    public void setAngryForCapture(boolean angry) {
        // One million ticks from now keeps the hornet angry for the rest of any normal session; -1
        // turns anger off at once.
        this.setPersistentAngerEndTime(angry ? this.level().getGameTime() + 1_000_000L : -1L);
    }

    // --- Persistence ----------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Omitted when there is no nest, and read back as null in that case.
        output.storeNullable("nest_pos", BlockPos.CODEC, this.nestPos);
        output.putBoolean("HasStung", hasStung());
        output.putBoolean("CarryingPrey", isCarryingPrey());
        output.putInt("HuntCooldown", this.huntCooldown);
        this.addPersistentAngerSaveData(output);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.nestPos = input.read("nest_pos", BlockPos.CODEC).orElse(null);
        // Going through the setters also resets stungTicks and carryTicks to zero, so rest and
        // carry timers restart after a reload.
        setHasStung(input.getBooleanOr("HasStung", false));
        setCarryingPrey(input.getBooleanOr("CarryingPrey", false));
        this.huntCooldown = input.getIntOr("HuntCooldown", 0);
        // Restores the anger end time and the anger target written by addPersistentAngerSaveData.
        this.readPersistentAngerSaveData(this.level(), input);
    }

    // --- Persistent anger (NeutralMob) ---------------------------------------

    @Override
    public long getPersistentAngerEndTime() {
        // Backed by synced data, so clients see the same anger state and isAngry drives angryAnim
        // on both sides.
        return this.entityData.get(DATA_ANGER_END_TIME);
    }

    @Override
    public void setPersistentAngerEndTime(long endTime) {
        this.entityData.set(DATA_ANGER_END_TIME, endTime);
    }

    @Override
    public @Nullable EntityReference<LivingEntity> getPersistentAngerTarget() {
        return this.persistentAngerTarget;
    }

    @Override
    public void setPersistentAngerTarget(@Nullable EntityReference<LivingEntity> target) {
        this.persistentAngerTarget = target;
    }

    @Override
    public void startPersistentAngerTimer() {
        // Sets the remaining anger time from PERSISTENT_ANGER_TIME, between 400 and 780 ticks.
        setTimeToRemainAngry(PERSISTENT_ANGER_TIME.sample(this.random));
    }

    public void angerAt(LivingEntity entity) {
        // Other hornets, prey and anything canAttack rejects never become anger targets, and the
        // hornet's state is left unchanged for them.
        if (entity instanceof Hornet || !canAttack(entity) || isPrey(entity)) {
            return;
        }
        // Fresh stinger for the new fight.
        setHasStung(false);
        // Sets the direct target and the persistent anger target together, so StingGoal can act at
        // once and anger survives target resets.
        setTarget(entity);
        setPersistentAngerTarget(EntityReference.of(entity));
        startPersistentAngerTimer();
    }

    /**
     * Every living hornet within {@link #ALERT_RANGE} of {@code around}
     * becomes hostile toward {@code cause}.
     *
     * @return how many hornets are angry afterwards
     */
    public static int angerNearby(ServerLevel level, Vec3 around, LivingEntity cause) {
        // Creative and spectator players alert nobody; the scan is skipped and 0 is returned.
        if (cause instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return 0;
        }

        int count = 0;
        // The box is a cube of side 32 blocks around the point. The predicate then trims it to a
        // sphere of radius 16 by comparing squared distances with 256.
        AABB box = new AABB(around, around).inflate(ALERT_RANGE);
        double range2 = ALERT_RANGE * ALERT_RANGE;
        for (Hornet hornet : level.getEntitiesOfClass(Hornet.class, box,
                h -> h.isAlive() && h.position().distanceToSqr(around) <= range2)) {
            // Every hornet in range is asked to anger. One that angerAt rejects is still counted
            // if it was already angry for another reason.
            hornet.angerAt(cause);
            if (hornet.isAngry()) {
                count++;
            }
        }
        return count;
    }

    public static boolean isPrey(@Nullable Entity entity) {
        // Hornets are excluded even if the prey tag lists their type, so hornets never hunt each
        // other.
        return entity instanceof LivingEntity
                && !(entity instanceof Hornet)
                && entity.typeHolder().is(PREY);
    }

    // --- Combat ---------------------------------------------------------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Rejected before the parent runs, so invulnerable hits neither alert nearby hornets nor
        // interrupt a sting.
        if (isInvulnerableTo(level, source)) {
            return false;
        }

        // Reactions below happen only when the parent actually applied the damage.
        boolean hurt = super.hurtServer(level, source, amount);
        if (!hurt) {
            return false;
        }

        // A hit alerts nearby hornets and interrupts a sting in progress.
        if (source.getEntity() instanceof LivingEntity attacker && attacker != this) {
            // Prey attackers never trigger anger; HuntGoal picks them up within 16 blocks. Sources
            // without a living entity, such as drowning, skip this whole block.
            if (isPrey(attacker)) {
                // Prey that fights back gets hunted.
                this.huntTarget = attacker;
            } else if (!(attacker instanceof Hornet)) {
                // The struck hornet lies inside its own alert radius, so it re-angers too and gets
                // a fresh stinger through angerAt.
                Hornet.angerNearby(level, position(), attacker);
                if (getAttackPhase() != PHASE_NONE) {
                    setAttackPhase(PHASE_NONE);
                    // Cancels the wind-up or strike and blocks a new wind-up for 20 ticks;
                    // StingGoal checks stingRecoil before charging.
                    this.stingRecoil = HIT_RECOIL_TICKS;
                }
            }
        }
        return true;
    }

    /** Poison seconds per difficulty: 10 on normal, 18 on hard, none otherwise. */
    public static int poisonSeconds(Difficulty difficulty) {
        // Returned in seconds; callers multiply by 20 for ticks. Peaceful and easy return 0, and
        // no effect is added.
        return difficulty == Difficulty.NORMAL ? 10 : difficulty == Difficulty.HARD ? 18 : 0;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        DamageSource source = damageSources().sting(this);
        // Attack damage is truncated to a whole number before it is applied.
        final float damage = (int) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Everything after this runs only when the target accepted the hit. On failure the stinger
        // stays armed and anger is unchanged.
        if (target.hurtServer(level, source, damage)) {
            EnchantmentHelper.doPostAttackEffects(level, target, source);
            if (target instanceof LivingEntity living) {
                int poison = poisonSeconds(level().getDifficulty());
                if (poison > 0) {
                    // Amplifier 0; on normal difficulty this is 10 * 20 = 200 ticks of poison,
                    // credited to this hornet.
                    living.addEffect(new MobEffectInstance(MobEffects.POISON, poison * 20, 0), this);
                }
            }
            // Spending the stinger and dropping anger makes canSting false. That ends StingGoal
            // and lets GoHomeGoal run.
            setHasStung(true);
            stopBeingAngry();
            setAttackPhase(PHASE_NONE);
            playSound(SoundEvents.BEE_STING, 1f, 1f);
            return true;
        }
        return false;
    }

    /** Hunter bite — a kill is carried home for the nest. */
    public boolean bite(ServerLevel level, LivingEntity prey) {
        // Uses ordinary mob-attack damage rather than the sting source and leaves the stinger
        // untouched.
        if (prey.hurtServer(level, damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE))) {
            // Only a killing bite counts; a wounded prey stays the target and HuntGoal keeps
            // biting on its cooldown.
            if (prey.isDeadOrDying()) {
                setCarryingPrey(true);
                // 600 ticks plus 0 to 599 random gives 600 to 1199 ticks before the next prey
                // scan.
                this.huntCooldown = 20 * 30 + this.random.nextInt(600);
                this.huntTarget = null;
                return true;
            }
        }
        return false;
    }

    // --- Tick -----------------------------------------------------------------

    @Override
    public void tick() {
        // Runs on both server and client, so both sides advance the same smoothed values from the
        // synced phase and anger.
        super.tick();

        // Saves last tick's values first, so the interpolating getters blend between the old and
        // new value.
        this.windupAnimO = this.windupAnim;
        this.strikeAnimO = this.strikeAnim;
        this.angryAnimO = this.angryAnim;
        this.flyAnimO = this.flyAnim;

        int phase = getAttackPhase();
        // Steps of 0.25 reach the wind-up pose in 4 ticks. The strike step of 0.5 reaches it in 2,
        // and the angry step of 0.15 takes 7.
        this.windupAnim = approach(this.windupAnim, phase == PHASE_WINDUP ? 1f : 0f, 0.25f);
        this.strikeAnim = approach(this.strikeAnim, phase == PHASE_STRIKE ? 1f : 0f, 0.5f);
        this.angryAnim = approach(this.angryAnim, (isAngry() || phase != PHASE_NONE) ? 1f : 0f, 0.15f);
        // Squared speed under 1e-4 means slower than 0.01 blocks per tick, so a hornet that is
        // just touching ground while moving still counts as flying.
        boolean grounded = onGround() && this.getDeltaMovement().lengthSqr() < 1.0E-4;
        this.flyAnim = approach(this.flyAnim, grounded ? 0f : 1f, 0.2f);

        if (this.level().isClientSide()) {
            // Runs only on the logical client; the default hook does nothing.
            clientTick.accept(this);
        }
    }

    private static float approach(float value, float target, float step) {
        // Moves value toward target by at most step and never past it. Example: approach(0.9, 1,
        // 0.25) gives 1, not 1.15.
        return value < target ? Math.min(target, value + step) : Math.max(target, value - step);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        // Counts consecutive ticks in water; leaving water resets the count.
        if (this.isInWater()) {
            this.underWaterTicks++;
        } else {
            this.underWaterTicks = 0;
        }
        // From the 21st straight tick in water, 1 point of drowning damage lands each tick. The
        // drown source has no entity, so no hornets are alerted.
        if (this.underWaterTicks > 20) {
            // Hornets dislike water — drown fast.
            hurtServer(level, damageSources().drown(), 1f);
        }

        if (this.huntCooldown > 0) {
            this.huntCooldown--;
        }
        if (this.stingRecoil > 0) {
            this.stingRecoil--;
        }

        // Computed once per tick and shared by the prey and stinger checks. The hasValidNest check
        // also makes sure nestPos is non-null before it is dereferenced.
        boolean atNest = hasValidNest() && position().distanceToSqr(Vec3.atCenterOf(this.nestPos)) <= HOME_REACH * HOME_REACH;

        if (isCarryingPrey()) {
            this.carryTicks++;
            if (atNest) {
                HornetNestBlock.feed(level, this.nestPos);
                setCarryingPrey(false);
            } else if (!hasValidNest() && this.carryTicks > 200) {
                // No nest to bring it home to — eat on the move.
                setCarryingPrey(false);
            }
        }

        if (hasStung()) {
            this.stungTicks++;
            // A spent stinger recovers on reaching the nest, or after 600 ticks wherever the
            // hornet is.
            if (atNest || this.stungTicks > STINGER_REST_TICKS) {
                setHasStung(false);
            }
        }

        // Without a usable sting, the attack phase drops back to idle.
        if (getAttackPhase() != PHASE_NONE && !canSting()) {
            setAttackPhase(PHASE_NONE);
        }

        // Advances and expires persistent anger based on the stored end time.
        updatePersistentAnger(level, false);
    }

    // --- Navigation & movement ------------------------------------------------

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level) {
            @Override
            public boolean isStableDestination(BlockPos pos) {
                // A flying path may end only where a non-air block lies below, so destinations are
                // spots the hornet can settle on.
                return !this.level.getBlockState(pos.below()).isAir();
            }
        };
        // The hornet cannot open doors or float, and paths may be searched up to 48 blocks.
        nav.setCanOpenDoors(false);
        nav.setCanFloat(false);
        nav.setRequiredPathLength(48f);
        return nav;
    }

    @Override
    public float getWalkTargetValue(BlockPos pos, LevelReader level) {
        // Random position pickers favour air blocks (10) over solid or fluid ones (0).
        return level.getBlockState(pos).isAir() ? 10f : 0f;
    }

    @Override
    public boolean isFlying() {
        // Any tick off the ground counts as flying, including while falling.
        return !this.onGround();
    }

    @Override
    public boolean isFlapping() {
        // Reports a wing flap once every Bee.TICKS_PER_FLAP ticks while airborne.
        return this.isFlying() && this.tickCount % Bee.TICKS_PER_FLAP == 0;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // Flyers: no fall damage, ever.
    }

    @Deprecated
    protected void jumpInLiquid(TagKey<Fluid> fluid) {
        // Adds a small upward push of 0.01 per call instead of the usual liquid jump, so the
        // hornet drifts up slowly and stays in water longer.
        this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.01, 0.0));
    }

    public void jumpInFluid(FluidType type) {
        this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.01, 0.0));
    }

    @Override
    public Vec3 getLeashOffset() {
        // Leash attaches at half eye height and 20 percent of the hitbox width forward.
        return new Vec3(0.0, 0.5f * this.getEyeHeight(), this.getBbWidth() * 0.2f);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // Breeding and tempting both use the same item tag.
        return stack.is(FOOD);
    }

    @Override
    public @Nullable Hornet getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // The child takes this parent's nest, so both return to the same home; a null result from
        // create is passed through unchanged.
        Hornet child = HornetModule.TYPE.get().create(level, EntitySpawnReason.BREEDING);
        if (child != null) {
            child.setNestPos(this.nestPos);
        }
        return child;
    }

    // --- Sounds ---------------------------------------------------------------

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // No idle sound; the rest of the sound set borrows bee sounds.
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.BEE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BEE_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        // Quieter than default for all sounds this mob plays.
        return 0.4f;
    }

    @Override
    public float getVoicePitch() {
        // Deeper than a bee.
        return super.getVoicePitch() * 0.75f;
    }

    // --- Animation accessors (client) ----------------------------------------

    /** 0..1 wind-up progress before a sting. */
    public float getWindupAnim(float partial) {
        // partial is the fraction of the tick since the last update; 0 gives the previous value
        // and 1 the current one.
        return Mth.lerp(partial, this.windupAnimO, this.windupAnim);
    }

    /** 0..1 lunge progress. */
    public float getStrikeAnim(float partial) {
        return Mth.lerp(partial, this.strikeAnimO, this.strikeAnim);
    }

    /** 0..1 angry posture. */
    public float getAngryAnim(float partial) {
        return Mth.lerp(partial, this.angryAnimO, this.angryAnim);
    }

    /** 0..1 flight weight: 0 while settled. */
    public float getFlyAnim(float partial) {
        return Mth.lerp(partial, this.flyAnimO, this.flyAnim);
    }

    // ------------------------------------------------------------------------
    // AI Goals
    // ------------------------------------------------------------------------

    /** Retaliates, but never against other hornets or prey. */
    private class HornetHurtByOtherGoal extends HurtByTargetGoal {
        HornetHurtByOtherGoal() {
            // The Hornet.class argument makes the parent goal ignore damage from other hornets.
            super(Hornet.this, Hornet.class);
        }

        @Override
        public boolean canUse() {
            // The prey check runs before the parent logic, so a prey attacker never becomes the
            // target through retaliation.
            return !isPrey(Hornet.this.getLastHurtByMob()) && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            // Drops the revenge target once anger ends, which doHurtTarget does right after a
            // landed sting.
            return Hornet.this.isAngry() && super.canContinueToUse();
        }
    }

    /**
     * Hover → wind-up → strike → retract while angry with a stinger left.
     * The state machine runs on the server and is synced via DATA_PHASE;
     * actual damage lands only on the strike frame.
     */
    private class StingGoal extends Goal {
        /**
         * Unit direction fixed when the wind-up ends, so the strike keeps its line even if the
         * target moves.
         */
        private Vec3 lunge = Vec3.ZERO;
        /**
         * Ticks spent in the current phase; reset at each phase change.
         */
        private int phaseTicks;
        /**
         * Ticks after a strike before the next wind-up may begin.
         */
        private int cooldown;

        StingGoal() {
            // Takes movement and look, pre-empting HuntGoal and the lower-priority movement goals
            // while it runs.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            // The target must also pass canAttack to start. Once running, the goal keeps going
            // until the target is 32 blocks away or dies, or the sting is no longer possible.
            return canSting() && target != null && target.isAlive() && canAttack(target);
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = getTarget();
            return canSting() && target != null && target.isAlive() && distanceToSqr(target) < 32 * 32;
        }

        @Override
        public void start() {
            this.phaseTicks = 0;
            this.cooldown = 0;
            // Starts and ends in the idle phase, so an interrupted goal never leaves a wind-up or
            // strike pose behind.
            setAttackPhase(PHASE_NONE);
            getNavigation().stop();
        }

        @Override
        public void stop() {
            setAttackPhase(PHASE_NONE);
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticks every game tick so the wind-up and strike counts use real ticks.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null || !(level() instanceof ServerLevel level)) {
                return;
            }
            getLookControl().setLookAt(target, 30f, 30f);
            // Aims at 55 percent of the target's height and measures from the hornet's own centre,
            // so the lunge tends slightly upward toward the body.
            Vec3 aim = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
            Vec3 self = position().add(0.0, getBbHeight() * 0.5, 0.0);

            switch (getAttackPhase()) {
                case PHASE_WINDUP -> {
                    // Brake to a hover and face the target; the abdomen charges.
                    setDeltaMovement(getDeltaMovement().scale(0.6));
                    faceTowards(aim, self);
                    if (++this.phaseTicks >= WINDUP_TICKS) {
                        // The direction is normalized once here and reused for every strike tick.
                        this.lunge = aim.subtract(self).normalize();
                        setDeltaMovement(this.lunge.scale(LUNGE_SPEED));
                        setAttackPhase(PHASE_STRIKE);
                        this.phaseTicks = 0;
                    }
                }
                case PHASE_STRIKE -> {
                    this.phaseTicks++;
                    // Speed falls off linearly with a floor: tick 1 gives 0.5 * 0.9 = 0.45, tick 5
                    // gives 0.25, and ticks 7 and 8 stay at 0.5 * 0.3 = 0.15.
                    setDeltaMovement(this.lunge.scale(LUNGE_SPEED * Math.max(0.3, 1.0 - this.phaseTicks / 10.0)));
                    faceTowards(aim, self);
                    // Contact uses the hitbox grown by 0.3, so a near pass still lands.
                    // doHurtTarget spends the stinger, which makes this goal end on its next
                    // check.
                    if (getBoundingBox().inflate(0.3).intersects(target.getBoundingBox())) {
                        doHurtTarget(level, target);
                        setAttackPhase(PHASE_NONE);
                        this.cooldown = 20;
                    } else if (this.phaseTicks >= STRIKE_TICKS) {
                        setAttackPhase(PHASE_NONE);
                        this.cooldown = 20;
                    }
                }
                default -> {
                    if (this.cooldown > 0) {
                        this.cooldown--;
                    }
                    double dist = self.distanceTo(aim);
                    // A wind-up needs all four: no own cooldown, no hit recoil, within 2.6 blocks
                    // of the aim point, and a clear line of sight.
                    if (this.cooldown == 0 && Hornet.this.stingRecoil == 0 && dist <= LUNGE_RANGE && hasLineOfSight(target)) {
                        getNavigation().stop();
                        setAttackPhase(PHASE_WINDUP);
                        this.phaseTicks = 0;
                        playSound(SoundEvents.BEE_POLLINATE, 1f, 0.6f); // Charge hum.
                    } else {
                        // Close in and hover about 2 blocks from the target.
                        Vec3 away = self.subtract(aim);
                        // Hovers 2 blocks from the aim point, on the side where the hornet already
                        // is. When the two points coincide, the direction cannot be normalized, so
                        // it rises 1 block above the aim point instead.
                        Vec3 goal = away.lengthSqr() < 1.0E-4 ? aim.add(0.0, 1.0, 0.0) : aim.add(away.normalize().scale(2.0));
                        getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, 1.4);
                    }
                }
            }
        }

        private void faceTowards(Vec3 aim, Vec3 self) {
            // atan2 gives the angle from +X; subtracting 90 degrees converts it to the game's yaw
            // convention. Body and head are set to match so the model faces the target at once.
            float yaw = (float) (Mth.atan2(aim.z - self.z, aim.x - self.x) * Mth.RAD_TO_DEG) - 90f;
            setYRot(yaw);
            setYBodyRot(yaw);
            setYHeadRot(yaw);
        }
    }

    /** Chases and bites prey while calm and unburdened. */
    private class HuntGoal extends Goal {
        @Nullable
        private LivingEntity prey;
        private int ticks;
        private int biteCooldown;

        HuntGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private boolean ready() {
            // A hornet that is angry, spent, carrying or a baby never hunts. Because carrying
            // breaks this, a killing bite ends the goal.
            return !isAngry() && !hasStung() && !isCarryingPrey() && !isBaby();
        }

        @Override
        public boolean canUse() {
            if (!ready()) {
                return false;
            }
            LivingEntity provoker = huntTarget;
            // HUNT_RANGE squared times 4 is 256, so a provoker is chased from up to 16 blocks,
            // twice the scan radius.
            if (provoker != null && provoker.isAlive() && distanceToSqr(provoker) < HUNT_RANGE * HUNT_RANGE * 4) {
                this.prey = provoker;
                return true;
            }
            // Scans only every 40 ticks, offset by entity id, and only once the post-catch
            // cooldown has run out.
            if (huntCooldown <= 0 && (tickCount + getId()) % HUNT_SCAN_INTERVAL == 0) {
                this.prey = findPrey();
                return this.prey != null;
            }
            return false;
        }

        @Nullable
        private LivingEntity findPrey() {
            // Searches 8 blocks out horizontally and 4 vertically, keeping living prey the hornet
            // can see.
            AABB box = getBoundingBox().inflate(HUNT_RANGE, HUNT_RANGE / 2.0, HUNT_RANGE);
            List<LivingEntity> candidates = level().getEntitiesOfClass(LivingEntity.class, box,
                    e -> isPrey(e) && e.isAlive() && hasLineOfSight(e));
            LivingEntity best = null;
            double bestDist = Double.MAX_VALUE;
            for (LivingEntity candidate : candidates) {
                // Keeps the closest candidate by squared distance; on ties the first one in list
                // order stays.
                double dist = distanceToSqr(candidate);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = candidate;
                }
            }
            return best;
        }

        @Override
        public boolean canContinueToUse() {
            // Gives up after 400 ticks, beyond 24 blocks, or once the hornet stops being ready.
            return this.prey != null && this.prey.isAlive() && ready() && this.ticks < 400
                    && distanceToSqr(this.prey) < 24 * 24;
        }

        @Override
        public void start() {
            this.ticks = 0;
            this.biteCooldown = 0;
            getNavigation().stop();
        }

        @Override
        public void stop() {
            this.prey = null;
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity prey = this.prey;
            if (prey == null || !(level() instanceof ServerLevel level)) {
                return;
            }
            this.ticks++;
            if (this.biteCooldown > 0) {
                this.biteCooldown--;
            }
            getLookControl().setLookAt(prey, 30f, 30f);
            // Bites only on contact (hitbox grown by 0.35) and at most once every 20 ticks.
            // Otherwise it flies straight at the middle of the prey.
            if (getBoundingBox().inflate(0.35).intersects(prey.getBoundingBox())) {
                if (this.biteCooldown == 0) {
                    this.biteCooldown = 20;
                    if (bite(level, prey)) {
                        // Clearing prey makes canContinueToUse fail, which hands movement to
                        // GoHomeGoal.
                        this.prey = null; // It carries the prey home now.
                    }
                }
            } else {
                Vec3 aim = prey.position().add(0.0, prey.getBbHeight() * 0.5, 0.0);
                getMoveControl().setWantedPosition(aim.x, aim.y, aim.z, 1.4);
            }
        }
    }

    /** Returns to the nest with prey, after stinging, or when straying too far. */
    private class GoHomeGoal extends Goal {
        GoHomeGoal() {
            // Takes only movement, so it does not block looking goals.
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        private boolean wantsHome() {
            // Without a valid nest there is nowhere to return to, and the goal stays idle.
            if (!hasValidNest()) {
                return false;
            }
            double dist2 = position().distanceToSqr(Vec3.atCenterOf(nestPos));
            // Stops once within half the squared reach (3.125, about 1.77 blocks). This is well
            // inside HOME_REACH, so customServerAiStep registers the hornet as at the nest before
            // the goal lets go.
            if (dist2 <= HOME_REACH * HOME_REACH / 2.0) {
                return false;
            }
            // Heads home to deliver prey, to rest a spent stinger, or when more than 22 blocks
            // away.
            return isCarryingPrey() || hasStung() || dist2 > 22.0 * 22.0;
        }

        @Override
        public boolean canUse() {
            // A hornet that can still sting stays in the fight instead.
            return !canSting() && wantsHome();
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }

        @Override
        public void tick() {
            BlockPos nest = nestPos;
            if (nest == null) {
                return;
            }
            double x = nest.getX() + 0.5;
            // Aims half a block inside the nest block horizontally and 0.9 below its base, so the
            // hornet hovers under the nest.
            double y = nest.getY() - 0.9;
            double z = nest.getZ() + 0.5;
            // Within 4 blocks (16 squared) it steers directly with the move control; farther out
            // it starts a path only when none is running, so the path is not rebuilt every tick.
            if (position().distanceToSqr(x, y, z) < 16) {
                getMoveControl().setWantedPosition(x, y, z, 1.0);
            } else if (!getNavigation().isInProgress()) {
                getNavigation().moveTo(x, y, z, 1.0);
            }
        }
    }

    /** Random hovering that drifts back toward the nest when far away. */
    private class WanderGoal extends Goal {
        WanderGoal() {
            // Takes only movement and yields to any higher-priority movement goal.
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Starts only when navigation is idle, with a 1 in 10 chance per check.
            return getNavigation().isDone() && random.nextInt(10) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends as soon as the path finishes or fails.
            return getNavigation().isInProgress();
        }

        @Override
        public void start() {
            Vec3 target = findPos();
            if (target != null) {
                // Paths to the chosen spot with accuracy 1. If findPos returns null, the goal does
                // nothing and ends on its next check.
                getNavigation().moveTo(getNavigation().createPath(BlockPos.containing(target), 1), 1.0);
            }
        }

        @Nullable
        private Vec3 findPos() {
            Vec3 up;
            // More than 22 blocks from the nest centre, the wander direction points back to the
            // nest. Otherwise it follows where the hornet is looking.
            if (hasValidNest() && !nestPos.closerToCenterThan(position(), 22.0)) {
                up = Vec3.atCenterOf(nestPos).subtract(position()).normalize();
            } else {
                up = getViewVector(0f);
            }
            // Tries a hover spot up to 8 blocks out and 7 up within a 90-degree cone around the
            // chosen direction. If none is found, it falls back to an air or water spot with a
            // vertical range of 4 and offset of -2.
            Vec3 pos = HoverRandomPos.getPos(Hornet.this, 8, 7, up.x, up.z, Mth.HALF_PI, 3, 1);
            if (pos == null) {
                pos = AirAndWaterRandomPos.getPos(Hornet.this, 8, 4, -2, up.x, up.z, Mth.HALF_PI);
            }
            return pos;
        }
    }
}
