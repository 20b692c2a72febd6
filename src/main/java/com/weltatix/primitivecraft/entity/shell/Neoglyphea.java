/*
 * Neoglyphea is a water-bound creature whose server AI picks out players near its home position,
 * closes in, holds a telegraph window in the THREAT state, then strikes and launches itself away.
 * Being hurt by any entity triggers the same launch. The server writes the synced DATA_STATE byte,
 * and the client tick reads it to ease the threat and flip animation values that rendering
 * interpolates. Counters decremented in aiStep (lashCooldown, flipCooldown, flipTicks) gate
 * LashGoal, tailFlip and the sink nudge. Home and moisture persist through save data, and the
 * ShellsSeabed helpers refill moisture in water or rain and deal dry-out damage once it runs out.
 */
package com.weltatix.primitivecraft.entity.shell;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.ShellsConfig;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.NeoglypheaGait;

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
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityEvent;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.polarbear.PolarBear;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Neoglyphea — an armored seabed crawler. It strolls only at night, stays
 * near its home position, telegraphs and lashes players that come close to
 * home, and tail-flips away from anything that hurts it.
 */
public class Neoglyphea extends Animal {
    public static final String ID = "neoglyphea";

    public static final MobCategory CATEGORY = MobCategory.CREATURE;
    public static final float WIDTH = 1.4F;
    public static final float HEIGHT = 0.8F;

    /**
     * Bed-block tag that ShellsSeabed.onBed checks beneath the spawn position, only for natural
     * and chunk-generation spawns.
     */
    public static final TagKey<Block> SPAWNS_ON = TagKey.create(Registries.BLOCK, PrimitiveCraft.id("neoglyphea_spawnable_on"));

    /** Speed of the night stroll. */
    public static final double STROLL_SPEED = 1.0;
    /**
     * Speed modifier LashGoal passes to moveTo while chasing a target.
     */
    public static final double ATTACK_SPEED = 1.25;

    /** Ticks between tail-hooks once a target is committed. */
    public static final int LASH_INTERVAL = 20;
    /** Telegraph window before a hook lands. */
    public static final int TELL_TICKS = 12;
    /** Horizontal inflation of the body box that the hook reaches. */
    public static final double LASH_REACH = 1.2;

    /** Players within this distance of home are picked as targets. */
    public static final int DEN_RANGE = 4;
    /** Stroll targets stay within this distance of home. */
    public static final int HOME_RANGE = 8;

    /** Tail-flip launch speed. */
    public static final double FLIP_SPEED = 0.9;
    /**
     * While flipTicks is above zero, the sink nudge is skipped and LashGoal does nothing. aiStep
     * counts it down and turns FLIPPING back into ROAMING when it reaches zero.
     */
    public static final int FLIP_TICKS = 10;
    /**
     * tailFlip returns early while this is above zero; since it also counts down in aiStep,
     * another flip becomes possible 20 ticks after the 10-tick flip ends.
     */
    public static final int FLIP_COOLDOWN = 30;

    /**
     * Values of the synced state byte: the server sets THREAT when a telegraph starts and FLIPPING
     * in tailFlip, and the client tick eases the animations toward them.
     */
    public static final byte ROAMING = 0;
    public static final byte THREAT = 1;
    public static final byte FLIPPING = 2;

    /**
     * Synced so the client-side animation code sees what the server AI is doing; it starts as
     * ROAMING in defineSynchedData.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(Neoglyphea.class, EntityDataSerializers.BYTE);

    /**
     * Advanced on the client by horizontal distance moved per tick, and by zero while flipping.
     */
    private final InsectGait.Tracker gait = new InsectGait.Tracker(NeoglypheaGait.SPEC);
    /**
     * Stays null until finalizeSpawn, setHome, a save load with HomeX, or the first living server
     * aiStep sets it.
     */
    @Nullable
    private BlockPos home;
    /**
     * Starts at the full reserve of 1200 ticks; moistureTick resets it in water or rain and lowers
     * it by one per tick otherwise.
     */
    private int moisture = ShellsSeabed.MOISTURE;
    /**
     * Ticks before a new telegraph may begin: LASH_INTERVAL after a strike, 10 after a whiff.
     */
    private int lashCooldown;
    private int flipCooldown;
    private int flipTicks;
    /** Scripted mobs skip player targeting and the return to the den. */
    private boolean scripted;

    /**
     * Client-only eased values in the 0 to 1 range; each O field keeps the previous tick's value
     * so the getters can lerp by partial tick.
     */
    private float threatAnim, threatAnimO;
    private float flipAnim, flipAnimO;
    /**
     * Counts down from 8 after a START_ATTACKING entity event; getLashAnim maps it to the hook
     * swing.
     */
    private int lashAnim;

    public Neoglyphea(EntityType<? extends Neoglyphea> type, Level level) {
        super(type, level);
        // Zero malus lets paths cross water at no extra cost.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
    }

    public static EntityType.Builder<Neoglyphea> configure(EntityType.Builder<Neoglyphea> builder) {
        return builder.sized(WIDTH, HEIGHT).eyeHeight(0.5F).clientTrackingRange(10);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Reuses the polar bear attribute set, so doHurtTarget damage and health follow those
        // values.
        return PolarBear.createAttributes();
    }

    public static boolean checkSpawnRules(EntityType<Neoglyphea> type, ServerLevelAccessor level,
                                           EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Both checks bind only natural and chunk-generation spawns; spawners and every other
        // reason pass regardless of the config switch or the ground.
        return ShellsSeabed.switchAllows(ShellsConfig.on(ShellsConfig.NEOGLYPHEA), reason)
                && ShellsSeabed.onBed(level, reason, pos, SPAWNS_ON);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Amphibious navigation plans paths on land and underwater alike.
        return new AmphibiousPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        // Top priority: with no target and out of water, it may head for the nearest water block
        // within 12 blocks.
        this.goalSelector.addGoal(1, ShellsSeabed.returnToWater(this, 1.0));
        // LashGoal and DenGoal both claim MOVE; the lower number wins, so chasing a target
        // overrides walking home.
        this.goalSelector.addGoal(2, new LashGoal());
        this.goalSelector.addGoal(3, new DenGoal());
        this.goalSelector.addGoal(5, new RandomStrollGoal(this, STROLL_SPEED) {
            @Override
            protected @Nullable Vec3 getPosition() {
                // Rejects default stroll points that are not in water or lie HOME_RANGE or more
                // from home's center; returning null makes this stroll attempt fail.
                Vec3 target = super.getPosition();
                return target != null
                        && level().getFluidState(BlockPos.containing(target)).is(FluidTags.WATER)
                        && (home == null || home.closerToCenterThan(target, HOME_RANGE))
                        ? target : null;
            }

            @Override
            public boolean canUse() {
                /* Only strolls while it is dark outside. */
                return !level().isBrightOutside() && super.canUse();
            }
        });
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Only players with a squared distance from home's center below 16 (DEN_RANGE 4) are
        // picked, and never while scripted. Once a player is picked, validTarget keeps them as the
        // target out to 10 blocks.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (target, level) -> !this.scripted && this.home != null
                        && target.distanceToSqr(Vec3.atCenterOf(this.home)) < DEN_RANGE * DEN_RANGE));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // Nothing counts as food, so no item can breed or lure it.
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                   EntitySpawnReason reason, @Nullable SpawnGroupData spawnData) {
        /* The spawn position becomes home. */
        this.home = this.blockPosition();
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // Both sides start in ROAMING.
        entityData.define(DATA_STATE, ROAMING);
    }

    public byte getState() {
        return this.entityData.get(DATA_STATE);
    }

    private void setState(byte state) {
        this.entityData.set(DATA_STATE, state);
    }

    public void setScripted(boolean scripted) {
        this.scripted = scripted;
    }

    /** Sets the synced state directly. */
    public void forceState(int state) {
        // The int is cast to a byte, so only 0 to 2 match a state the goals and animations test
        // for.
        this.setState((byte) state);
    }

    @Nullable
    public BlockPos home() {
        return this.home;
    }

    public void setHome(BlockPos pos) {
        // Stored immutable, so later changes to a mutable position passed in cannot move home.
        this.home = pos.immutable();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Home is written only when set, and reading uses the presence of HomeX to decide whether
        // to restore it.
        output.putInt("Moisture", this.moisture);
        if (this.home != null) {
            output.putInt("HomeX", this.home.getX());
            output.putInt("HomeY", this.home.getY());
            output.putInt("HomeZ", this.home.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.moisture = input.getIntOr("Moisture", ShellsSeabed.MOISTURE);
        // Only HomeX is checked; a missing HomeY or HomeZ is read as 0.
        if (input.getInt("HomeX").isPresent()) {
            this.home = new BlockPos(input.getIntOr("HomeX", 0), input.getIntOr("HomeY", 0), input.getIntOr("HomeZ", 0));
        }
    }

    /** Water currents don't push it. */
    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        return level.isUnobstructed(this);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Skipping the downward nudge during a flip keeps the small upward launch from being
        // cancelled.
        if (this.flipTicks <= 0) {
            ShellsSeabed.sink(this);
        }

        if (this.level() instanceof ServerLevel server && this.isAlive()) {
            // A mob with no home takes its current block on its first living server tick.
            if (this.home == null) {
                this.home = this.blockPosition();
            }
            // Out of water and rain the reserve drops by one each tick; at zero, moistureTick
            // deals 1 dry-out damage every tick until it is wet again.
            this.moisture = ShellsSeabed.moistureTick(this, server, this.moisture);
            if (this.lashCooldown > 0) this.lashCooldown--;
            if (this.flipCooldown > 0) this.flipCooldown--;
            // The state reverts only on the tick the counter reaches zero, and only if it is still
            // FLIPPING; a state set in the meantime is left alone.
            if (this.flipTicks > 0 && --this.flipTicks == 0 && this.getState() == FLIPPING) {
                this.setState(ROAMING);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            byte state = this.getState();
            this.threatAnimO = this.threatAnim;
            // Moves at most 0.2 per tick toward 1 in THREAT and toward 0 otherwise, so a full open
            // or close takes 5 ticks.
            this.threatAnim += Mth.clamp((state == THREAT ? 1.0F : 0.0F) - this.threatAnim, -0.2F, 0.2F);
            this.flipAnimO = this.flipAnim;
            // Rises by up to 0.6 per tick, so it is full after 2 ticks, but falls by only 0.2 per
            // tick, taking 5 ticks to settle.
            this.flipAnim += Mth.clamp((state == FLIPPING ? 1.0F : 0.0F) - this.flipAnim, -0.2F, 0.6F);
            if (this.lashAnim > 0) this.lashAnim--;

            double dx = this.getX() - this.xo;
            double dz = this.getZ() - this.zo;
            // Uses the horizontal distance moved since the last tick; passing zero while flipping
            // keeps the legs from cycling during the launch.
            this.gait.tick(state == FLIPPING ? 0.0F : (float) Math.sqrt(dx * dx + dz * dz), 1.0F);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        // The event broadcast by lash restarts the 8-tick hook animation on clients; every other
        // event id takes the default handling.
        if (id == EntityEvent.START_ATTACKING) {
            this.lashAnim = 8;
        } else {
            super.handleEntityEvent(id);
        }
    }

    // -- animation accessors (render reads) --
    public InsectGait.Tracker gait() {
        return this.gait;
    }

    public float getThreatAnim(float partial) {
        return Mth.lerp(partial, this.threatAnimO, this.threatAnim);
    }

    public float getFlipAnim(float partial) {
        return Mth.lerp(partial, this.flipAnimO, this.flipAnim);
    }

    /** 0 -> 1 hook snap over the 8 ticks after an attack event. */
    public float getLashAnim(float partial) {
        // Example: with lashAnim at 4 and partial 0.5 the phase is 3.5/8 = 0.4375, so it returns
        // 0.5625. With 1 and partial 1 the phase is 0 and it returns 0, so the swing snaps back
        // after nearing 1.
        float phase = Math.max(0.0F, this.lashAnim - partial) / 8.0F;
        return phase <= 0.0F ? 0.0F : 1.0F - phase;
    }

    private Vec3 forward() {
        // Zero pitch gives a horizontal unit vector along the body's yaw.
        return Vec3.directionFromRotation(0.0F, this.getYRot());
    }

    /**
     * True when `target` touches the inflated body box and is not behind
     * the body.
     */
    public boolean inLashReach(LivingEntity target, double reachBonus) {
        // The body box grows by 1.2 plus the bonus on each horizontal side and by 0.6 vertically.
        // The strike checks again with a 0.4 bonus, so a target that stepped back a little during
        // the telegraph is still hit.
        if (!this.getBoundingBox().inflate(LASH_REACH + reachBonus, 0.6, LASH_REACH + reachBonus)
                .intersects(target.getBoundingBox())) {
            return false;
        }
        Vec3 to = target.position().subtract(this.position());
        Vec3 fwd = this.forward();
        // The offset is not normalised, so the cutoff is about distance along the facing. A target
        // straight to the side gives 0 and passes, while one 2 blocks straight behind gives -2 and
        // fails.
        return (to.x * fwd.x + to.z * fwd.z) > -0.2; // roughly in front
    }

    /** One tail-hook: melee damage, sound and knockback. */
    public boolean lash(ServerLevel level, LivingEntity target) {
        // Broadcast before the damage so clients play the hook animation even when the hit fails.
        this.level().broadcastEntityEvent(this, EntityEvent.START_ATTACKING);
        this.playSound(SoundEvents.SHULKER_CLOSE, 1.0F, 1.2F);
        boolean hit = this.doHurtTarget(level, target);
        if (hit) {
            Vec3 fwd = this.forward();
            // Passing the reversed forward vector pushes the target along the shell's facing, away
            // from it.
            target.knockback(0.6, -fwd.x, -fwd.z);
        }
        // The cooldown is set whether or not the hit landed.
        this.lashCooldown = LASH_INTERVAL;
        return hit;
    }

    /**
     * The tail-flip: launches the body away from `from` and kicks up
     * particles, unless still on cooldown.
     */
    public void tailFlip(Vec3 from) {
        if (this.flipCooldown > 0 || !(this.level() instanceof ServerLevel server)) {
            return;
        }
        Vec3 away = this.position().subtract(from);
        // The offset is flattened to horizontal; if the source sits almost straight above or below
        // (squared length under 0.0001), the flip goes backward from the facing instead.
        away = new Vec3(away.x, 0.0, away.z);
        if (away.lengthSqr() < 1.0E-4) {
            away = this.forward().scale(-1.0);
        }
        this.getNavigation().stop();
        // Example: a source due west launches it 0.9 per tick to the east, plus 0.12 upward.
        this.setDeltaMovement(away.normalize().scale(FLIP_SPEED).add(0.0, 0.12, 0.0));
        // Marks the new velocity to be sent to clients.
        this.hurtMarked = true;

        this.flipTicks = FLIP_TICKS;
        this.flipCooldown = FLIP_COOLDOWN;
        this.setState(FLIPPING);
        this.playSound(SoundEvents.SQUID_SQUIRT, 1.0F, 0.7F);

        /* Particles of the bed block below, plus bubbles. */
        BlockState underfoot = server.getBlockState(this.blockPosition().below());
        // 40 particles of the block underfoot, spread 0.7 by 0.2 by 0.7, plus 12 bubbles.
        server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, underfoot),
                this.getX(), this.getY() + 0.2, this.getZ(), 40, 0.7, 0.2, 0.7, 0.05);
        server.sendParticles(ParticleTypes.BUBBLE, this.getX(), this.getY() + 0.4, this.getZ(), 12, 0.4, 0.2, 0.4, 0.05);
    }

    public int getFlipTicks() {
        return this.flipTicks;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // Only damage with an entity source triggers the flip; dry-out damage from moistureTick
        // has none, and a mob killed by the hit does not flip.
        if (hurt && source.getEntity() != null && this.isAlive()) {
            this.tailFlip(source.getEntity().position());
        }
        return hurt;
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SHULKER_HURT_CLOSED;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.TURTLE_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(SoundEvents.SPIDER_STEP, 0.15F, 1.2F);
    }

    // -- target logic --

    private boolean validTarget(@Nullable LivingEntity target) {
        // Creative players and spectators never count, and players are ignored on Peaceful. A
        // squared distance under 100 keeps targets within 10 blocks of home, wider than the
        // 4-block pick range, so a chase ends only once the target leaves that radius.
        return target != null && target.isAlive() && !target.isSpectator()
                && !(target instanceof Player player && player.isCreative())
                && (!(target instanceof Player) || this.level().getDifficulty() != Difficulty.PEACEFUL)
                && (this.home == null || target.distanceToSqr(Vec3.atCenterOf(this.home)) < 100.0);
    }

    /**
     * The tail-hook loop: approach the target, telegraph once in reach, hook,
     * tail-flip away, and start over when the cooldown allows.
     */
    private class LashGoal extends Goal {
        /**
         * -1 means no telegraph is running; otherwise it counts telegraph ticks up to TELL_TICKS.
         */
        private int tell = -1;
        private int repath;

        LashGoal() {
            // Claiming MOVE and LOOK keeps the stroll, the walk home and the look-around goal from
            // running alongside the chase.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return validTarget(Neoglyphea.this.getTarget());
        }

        @Override
        public boolean canContinueToUse() {
            // Clearing the target lets the target selectors choose again and lets DenGoal, which
            // needs a null target, take over.
            if (!validTarget(Neoglyphea.this.getTarget())) {
                Neoglyphea.this.setTarget(null);
                return false;
            }
            return true;
        }

        @Override
        public void start() {
            this.tell = -1;
            this.repath = 0;
        }

        @Override
        public void stop() {
            // Only THREAT is reset here; FLIPPING is left for aiStep to end when flipTicks runs
            // out.
            if (Neoglyphea.this.getState() == THREAT) {
                Neoglyphea.this.setState(ROAMING);
            }
            Neoglyphea.this.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Runs every tick so the telegraph counts real ticks.
            return true;
        }

        @Override
        public void tick() {
            Neoglyphea self = Neoglyphea.this;
            LivingEntity target = self.getTarget();
            // The whole loop pauses while a flip is in progress.
            if (target == null || !(self.level() instanceof ServerLevel server) || self.flipTicks > 0) {
                return;
            }
            self.getLookControl().setLookAt(target, 30.0F, 30.0F);

            if (this.tell >= 0) {
                self.getNavigation().stop();
                // Pings at telegraph ticks 0, 4 and 8, three times over the 12-tick window.
                if (this.tell % 4 == 0) {
                    self.playSound(SoundEvents.SHULKER_OPEN, 0.5F, 1.7F); // the tell pings
                }
                // When the window closes the state returns to ROAMING. If the target is still in
                // the 0.4-bonus reach, the hook lands and the shell flips away from the target's
                // position.
                if (++this.tell >= TELL_TICKS) {
                    this.tell = -1;
                    self.setState(ROAMING);
                    if (self.inLashReach(target, 0.4)) {
                        self.lash(server, target);
                        self.tailFlip(target.position());
                    } else {
                        // This is half of LASH_INTERVAL, so a missed swing can be telegraphed
                        // again sooner.
                        self.lashCooldown = 10; // the swing whiffed; re-set quickly
                    }
                }
                return;
            }

            // A telegraph starts only once the cooldown has run out and the target is within reach
            // with no bonus.
            if (self.lashCooldown == 0 && self.inLashReach(target, 0.0)) {
                this.tell = 0;
                self.setState(THREAT); // open the plates
                self.getNavigation().stop();
                return;
            }

            // repath starts at 0, so the first tick paths at once, then every 10 ticks.
            if (--this.repath <= 0) {
                this.repath = 10;
                self.getNavigation().moveTo(target, ATTACK_SPEED);
            }
        }
    }

    /**
     * Walks back home when far from it, or by day when not right at home.
     */
    private class DenGoal extends Goal {
        DenGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            Neoglyphea self = Neoglyphea.this;
            // Works only in water; scripted mobs, mobs without a home and mobs with a target never
            // head home.
            if (self.scripted || self.home == null || self.getTarget() != null || !self.isInWater()) {
                return false;
            }
            double dist = self.home.distToCenterSqr(self.position());
            // With DEN_RANGE 4 the far limit is 4*4*4 = 64 squared, beyond 8 blocks. By day,
            // anything past about 1.41 blocks (squared 2) triggers the walk home.
            return dist > DEN_RANGE * DEN_RANGE * 4.0 || (self.level().isBrightOutside() && dist > 2.0);
        }

        @Override
        public boolean canContinueToUse() {
            // Ends when within about 1.22 blocks of home (squared 1.5), when the path finishes, or
            // when a target appears.
            return Neoglyphea.this.home != null
                    && Neoglyphea.this.getTarget() == null
                    && !Neoglyphea.this.getNavigation().isDone()
                    && Neoglyphea.this.home.distToCenterSqr(Neoglyphea.this.position()) > 1.5;
        }

        @Override
        public void start() {
            BlockPos h = Neoglyphea.this.home;
            if (h != null) {
                // Aims at the horizontal center of the home block, at normal speed.
                Neoglyphea.this.getNavigation().moveTo(h.getX() + 0.5, h.getY(), h.getZ() + 0.5, 1.0);
            }
        }
    }
}
