package com.weltatix.primitivecraft.entity.shell;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.ShellsConfig;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.SpiderCrabGait;

import java.util.EnumSet;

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
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Japanese spider crab: the spider's rung on the dark sea floor. It crouches on the bed
 * between hunts, rears its long legs in a tell before it strikes, bites, and then pins its prey
 * to the bottom under its legs, crushing it until the pin runs out or is broken.
 */
public class SpiderCrab extends Monster {
    /**
     * Also names the grip.
     */
    public static final String ID = "spider_crab";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;
    /** The spider's size. */
    public static final float WIDTH = 1.4F;
    public static final float HEIGHT = 0.9F;

    // ---- data tags ---------------------------------------------------------

    public static final TagKey<EntityType<?>> PREY =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("spider_crab_prey"));
    public static final TagKey<Block> SPAWNS_ON =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("spider_crab_spawnable_on"));

    // ---- tuning (blocks / ticks) -------------------------------------------

    /** The spider's literals: strolling at 0.8, attacking at 1.0. */
    public static final double STROLL_SPEED = 0.8;
    public static final double ATTACK_SPEED = 1.0;
    /** The spider only hunts players in light below this value. */
    public static final float HUNT_LIGHT = 0.5F;
    /** A crush every melee interval. */
    public static final int PINCH_INTERVAL = 20;
    /**
     * Ticks the crab stands reared before it strikes.
     */
    public static final int TELL_TICKS = 15;
    /** How long a pin lasts at most: two and a half seconds. */
    public static final int PIN_TICKS = 50;
    public static final float ESCAPE_DAMAGE = 4.0F;
    /**
     * Ticks after every strike or release before another hunt may start; counted down only on the
     * server, in aiStep.
     */
    public static final int PIN_COOLDOWN = 40;
    /** How far past its body the legs reach to strike. */
    public static final double PIN_REACH = 1.0;
    /** Time between lying down to lurk, on average. */
    public static final int LURK_CHANCE = 200;

    // ---- state machine -----------------------------------------------------

    public static final byte ROAMING = 0;
    /**
     * The state is synced to clients, which ease their animations toward it.
     */
    public static final byte CROUCHING = 1;
    public static final byte TELLING = 2;
    public static final byte PINNING = 3;

    /**
     * Not saved with the entity, so a reloaded crab always starts roaming.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(SpiderCrab.class, EntityDataSerializers.BYTE);

    /**
     * Ticked only on the client.
     */
    private final InsectGait.Tracker gait = new InsectGait.Tracker(SpiderCrabGait.SPEC);
    private final ShellsGrip grip = new ShellsGrip(ID, PINCH_INTERVAL, PIN_TICKS, ESCAPE_DAMAGE);
    private int pinCooldown;
    /**
     * Saved as Moisture; a missing tag falls back to the seabed default.
     */
    private int moisture = ShellsSeabed.MOISTURE;
    /** Scripted: no automatic targeting and no lurking. */
    private boolean scripted;

    /**
     * Each animation keeps the previous tick's value so renderers can blend between ticks.
     */
    private float tellAnim;
    private float tellAnimO;
    private float pinAnim;
    private float pinAnimO;
    private float crouchAnim;
    private float crouchAnimO;

    public SpiderCrab(EntityType<? extends SpiderCrab> type, Level level) {
        super(type, level);
        // A zero water malus lets the amphibious navigator path through water as freely as over
        // land.
        setPathfindingMalus(PathType.WATER, 0.0F);
    }

    // ---- setup -------------------------------------------------------------

    public static EntityType.Builder<SpiderCrab> configure(EntityType.Builder<SpiderCrab> builder) {
        // Spider size, a tracking range of 8 chunks, and no spawning on peaceful.
        return builder.sized(WIDTH, HEIGHT).eyeHeight(0.65F).passengerAttachments(0.765F).clientTrackingRange(8).notInPeaceful();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Health, speed and damage are the spider's own.
        return Spider.createAttributes();
    }

    /** Spawns in water over its bed blocks, never on peaceful, when enabled in the config. */
    public static boolean checkSpawnRules(EntityType<SpiderCrab> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Peaceful is ruled out first, then the config switch for the spawn reason, then the bed
        // blocks under the water.
        return level.getDifficulty() != Difficulty.PEACEFUL
                && ShellsSeabed.switchAllows(ShellsConfig.on(ShellsConfig.SPIDER_CRAB), reason)
                && ShellsSeabed.onBed(level, reason, pos, SPAWNS_ON);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Amphibious navigation plans paths both on the bed and through water.
        return new AmphibiousPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        // A lower number is the higher priority, so getting back into water comes before any hunt.
        goalSelector.addGoal(1, ShellsSeabed.returnToWater(this, ATTACK_SPEED));
        goalSelector.addGoal(2, new PinGoal());
        goalSelector.addGoal(4, new LurkGoal());
        goalSelector.addGoal(5, ShellsSeabed.waterStroll(this, STROLL_SPEED));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Like the spider it hunts players only in the dark.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (target, level) -> !scripted && getLightLevelDependentMagicValue() < HUNT_LIGHT));
        // Other prey comes from the spider_crab_prey entity tag.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<LivingEntity>(this, LivingEntity.class, 10,
                true, false, (target, level) -> !scripted && target.is(PREY)));
    }

    // ---- synced data -------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // Every crab, fresh or reloaded, starts roaming.
        entityData.define(DATA_STATE, ROAMING);
    }

    public byte getState() {
        return entityData.get(DATA_STATE);
    }

    private void setState(byte state) {
        entityData.set(DATA_STATE, state);
    }

    public void setScripted(boolean scripted) {
        this.scripted = scripted;
    }

    /** Sets the synced state directly. */
    public void forceState(int state) {
        // Only ROAMING, CROUCHING, TELLING and PINNING are read by this class.
        setState((byte) state);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Moisture", moisture);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        moisture = input.getIntOr("Moisture", ShellsSeabed.MOISTURE);
    }

    // ---- sea floor ---------------------------------------------------------

    /** Water currents don't push it. */
    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        // Only other entities block a spawn here, so the crab can spawn under water.
        return level.isUnobstructed(this);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Sinking runs on both sides, after the base movement.
        ShellsSeabed.sink(this);
        // Moisture and the pin cooldown change only on a living crab on the server.
        if (level() instanceof ServerLevel server && isAlive()) {
            moisture = ShellsSeabed.moistureTick(this, server, moisture);
            if (pinCooldown > 0) {
                pinCooldown--;
            }
        }
    }

    // ---- sounds ------------------------------------------------------------

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SPIDER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SPIDER_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.SPIDER_STEP, 0.15F, 0.8F);
    }

    // ---- tick --------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // The server stops here; all that follows is client animation.
        if (!level().isClientSide()) {
            return;
        }
        // Client side: ease the animation channels and feed the gait tracker.
        byte state = getState();
        tellAnimO = tellAnim;
        // The tell rears up over five ticks.
        tellAnim += Mth.clamp((state == TELLING ? 1.0F : 0.0F) - tellAnim, -0.2F, 0.2F);
        pinAnimO = pinAnim;
        // The legs slam down in three ticks and lift off over five.
        pinAnim += Mth.clamp((state == PINNING ? 1.0F : 0.0F) - pinAnim, -0.2F, 0.4F);
        crouchAnimO = crouchAnim;
        // It settles slowly onto the bed and rises quickly.
        crouchAnim += Mth.clamp((state == CROUCHING ? 1.0F : 0.0F) - crouchAnim, -0.2F, 0.08F);

        double dx = getX() - xo;
        double dz = getZ() - zo;
        // Pinning or crouched, the legs hold still.
        boolean still = state == PINNING || state == CROUCHING;
        // The stride is the horizontal distance moved this tick, or 0 while the legs are held
        // still.
        gait.tick(still ? 0.0F : (float) Math.sqrt(dx * dx + dz * dz), 1.0F);
    }

    public InsectGait.Tracker gait() {
        return gait;
    }

    public float getTellAnim(float partialTicks) {
        return Mth.lerp(partialTicks, tellAnimO, tellAnim);
    }

    public float getPinAnim(float partialTicks) {
        return Mth.lerp(partialTicks, pinAnimO, pinAnim);
    }

    public float getCrouchAnim(float partialTicks) {
        return Mth.lerp(partialTicks, crouchAnimO, crouchAnim);
    }

    // ---- pin ---------------------------------------------------------------

    public @Nullable LivingEntity held() {
        return grip.held();
    }

    public boolean isPinning(LivingEntity e) {
        // Both must hold: this crab holds e, and the grip reports e as pinned.
        return grip.held() == e && grip.isPinned(e);
    }

    /** Horizontal direction the body faces. */
    private Vec3 forward() {
        // Uses yaw only, with the pitch at 0, so the pin point stays level.
        return Vec3.directionFromRotation(0.0F, getYRot());
    }

    /** The point under the legs, on the bed in front of the body, where the prey is held. */
    public Vec3 pinPoint() {
        // 1.4 / 2 + 1.0 / 2 puts the pin point 1.2 blocks in front of the crab's centre.
        return position().add(forward().scale(WIDTH / 2.0 + PIN_REACH / 2.0));
    }

    /** True when the legs can reach {@code extra} further than their usual strike. */
    public boolean inPinReach(LivingEntity target, double extra) {
        // Grown 1 + extra blocks sideways but only 0.5 up and down; with extra at 0.5 the legs
        // reach 1.5 blocks.
        AABB legs = getBoundingBox().inflate(PIN_REACH + extra, 0.5, PIN_REACH + extra);
        return legs.intersects(target.getBoundingBox());
    }

    /**
     * Holds {@code target} down on the bed under the legs; the crush that follows is
     * {@link ShellsGrip}'s. Returns whether the pin started.
     */
    public boolean pin(ServerLevel level, LivingEntity target) {
        if (!ShellsGrip.holdable(this, target)) {
            return false;
        }
        // The grip starts before the state changes, so PINNING always comes with a held victim.
        grip.start(target, pinPoint());
        setState(PINNING);
        playSound(SoundEvents.SPIDER_STEP, 1.0F, 0.6F);
        return true;
    }

    /** The strike at the end of a tell: the spider's bite, then the pin. */
    private void strike(ServerLevel level, LivingEntity target) {
        // Set first, so a strike that fails also waits 40 ticks.
        pinCooldown = PIN_COOLDOWN;
        // The pin is tried only if the bite landed and the target lived; otherwise the crab goes
        // back to roaming.
        if (doHurtTarget(level, target) && target.isAlive() && pin(level, target)) {
            return;
        }
        setState(ROAMING);
    }

    private void tickPin(ServerLevel level) {
        LivingEntity victim = grip.held();
        // No victim means the grip has already let go; letGo below still clears the state.
        if (victim != null) {
            getLookControl().setLookAt(victim, 30.0F, 30.0F);
            getNavigation().stop();
            // Each pinch tick the legs crush with an ordinary melee hit.
            if (grip.tick(this, pinPoint())) {
                playSound(SoundEvents.SPIDER_STEP, 0.8F, 0.5F);
                doHurtTarget(level, victim);
            }
        }
        // Also runs on the tick the grip ran out inside grip.tick.
        if (!grip.holding()) {
            letGo();
        }
    }

    /** Release any pin; server side only. */
    public void release() {
        // Does nothing on the client.
        if (!level().isClientSide()) {
            grip.release();
            letGo();
        }
    }

    private void letGo() {
        pinCooldown = PIN_COOLDOWN;
        // Only the hunt states are cleared; a crouching or roaming crab keeps its state.
        if (getState() == PINNING || getState() == TELLING) {
            setState(ROAMING);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Health is read before the hit, so the grip gets the loss after armour: 16 down to 12
        // counts as 4.
        float before = getHealth();
        boolean hurt = super.hurtServer(level, source, damage);
        // The grip sees the health actually lost: enough from the pinned one, or any blow from
        // someone else, breaks the pin.
        if (hurt && grip.onHurt(this, source.getEntity(), before - getHealth())) {
            letGo();
        }
        // A struck crab rises from its crouch.
        if (hurt && getState() == CROUCHING) {
            setState(ROAMING);
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        // A dead or removed crab never leaves its victim pinned.
        release();
        super.die(source);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Removal of any kind frees the victim as well, not only death.
        release();
        super.remove(reason);
    }

    private boolean validTarget(@Nullable LivingEntity target) {
        // Players on peaceful never count, even one the crab was hurt by.
        return target != null && ShellsGrip.holdable(this, target)
                && !(target instanceof Player && level().getDifficulty() == Difficulty.PEACEFUL);
    }

    /** Turn toward the target in steps of at most 25 degrees. */
    private void face(LivingEntity target) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // atan2 measures from +X; subtracting 90 gives yaw, where 0 faces +Z. A target due +Z
        // gives 90 − 90 = 0.
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        setYRot(Mth.approachDegrees(getYRot(), yaw, 25.0F));
        // Body and head turn together with the yaw, so the facing shows at once.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    // ---- goals -------------------------------------------------------------

    /** Stalks the target, tells, strikes and pins it, then ticks the pin through to its end. */
    private class PinGoal extends Goal {
        /**
         * -1 means no tell is running.
         */
        private int tell = -1;
        private int repath;

        PinGoal() {
            // Holding MOVE lets this higher-priority goal break a lurk, and start then lifts the
            // crouch.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // A pin in progress keeps the goal running, so the hold is always ticked to its end.
            return grip.holding() || validTarget(getTarget()) && pinCooldown == 0;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void start() {
            tell = -1;
            repath = 0;
            if (getState() == CROUCHING) {
                setState(ROAMING);
            }
        }

        @Override
        public void stop() {
            // Whenever the goal is cut off mid-pin, the victim is freed.
            if (grip.holding()) {
                release();
            }
            if (getState() == TELLING) {
                setState(ROAMING);
            }
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticked every tick, so the tell and pinch counts run in real ticks.
            return true;
        }

        @Override
        public void tick() {
            if (!(level() instanceof ServerLevel level)) {
                return;
            }
            if (grip.holding()) {
                tickPin(level);
                return;
            }
            LivingEntity target = getTarget();
            if (target == null) {
                return;
            }
            getLookControl().setLookAt(target, 30.0F, 30.0F);

            // tell is -1 when no tell is running; from 0 it counts up to TELL_TICKS while the
            // crab stands reared, facing the target.
            if (tell >= 0) {
                getNavigation().stop();
                face(target);
                // A hiss at tell 0, 5 and 10.
                if (tell % 5 == 0) {
                    playSound(SoundEvents.SPIDER_AMBIENT, 0.6F, 0.6F);
                }
                tell++;
                // The strike comes after the 15th tell tick.
                if (tell >= TELL_TICKS) {
                    tell = -1;
                    // Half a block of slack, so a target edging back is still caught.
                    if (inPinReach(target, 0.5)) {
                        strike(level, target);
                    } else {
                        setState(ROAMING);
                        // A missed tell waits 20 ticks before another try.
                        pinCooldown = PINCH_INTERVAL;
                    }
                }
                return;
            }

            // The tell starts at the bare reach; only the final check allows the extra half block.
            if (inPinReach(target, 0.0)) {
                tell = 0;
                setState(TELLING);
                getNavigation().stop();
                return;
            }

            // Re-path every 10 ticks rather than every tick.
            if (--repath <= 0) {
                repath = 10;
                getNavigation().moveTo(target, ATTACK_SPEED);
            }
        }
    }

    /** Between hunts it now and then crouches on the bed and lies still until something comes. */
    private class LurkGoal extends Goal {
        private int ticks;

        LurkGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // About one chance in 200 per check, and only underwater on the bed with no target.
            return !scripted && getTarget() == null && isInWater() && onGround()
                    && getRandom().nextInt(LURK_CHANCE) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            // The lurk ends when its time runs out, a target appears, or something else changes
            // the state, such as a hit raising the crab.
            return getTarget() == null && ticks > 0 && getState() == CROUCHING;
        }

        @Override
        public void start() {
            // Lies still for 10 to 30 seconds.
            ticks = 200 + getRandom().nextInt(400);
            getNavigation().stop();
            setState(CROUCHING);
        }

        @Override
        public void tick() {
            ticks--;
        }

        @Override
        public void stop() {
            // Only a crab still crouching is reset, so a state set by another goal is kept.
            if (getState() == CROUCHING) {
                setState(ROAMING);
            }
        }
    }
}
