/*
 * Runs two marine mammal species in one amphibious mob, with the species read from the entity
 * type. Two counters drive the haul-out cycle. haulTimer counts down only in water and must reach
 * zero before HaulOutGoal will look for land. baskTicks counts down on land; when it runs out it
 * re-arms haulTimer. HaulOutGoal picks random dry ground near water, paths there and calls bask on
 * arrival. aiStep ends basking early in water, when the animal has a target, or soon after it is
 * hurt. Only baskTicks is saved.
 */
package com.weltatix.primitivecraft.entity.r15.water;

import com.weltatix.primitivecraft.world.r15.water.ModR15Water;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.polarbear.PolarBear;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * One class, two animals: the ringed seal and the walrus.
 *
 * <p>Both swim freely and periodically <em>haul out</em> onto ice, snow,
 * sand, gravel or stone near the water and bask there for a while.
 *
 * <p>The ringed seal is skittish and flees players, polar bears and
 * hunting sea beasts. The walrus fights back when hurt and attacks
 * players who come close without sneaking.
 */
public class Pinniped extends PathfinderMob {
    public static final double WALRUS_SPACE = 4.0D;

    /** Minimum ticks spent hauled out once basking starts. */
    public static final int BASK_MIN = 600;
    /**
     * The upper bound is exclusive: basking lasts 600 to 1799 ticks.
     */
    public static final int BASK_MAX = 1800;
    /** Ticks it has to be in water before it is "allowed" to haul out again. */
    public static final int SWIM_MIN = 300;
    /**
     * The upper bound is exclusive: the swim wait after basking is 300 to 899 ticks.
     */
    public static final int SWIM_MAX = 900;

    /**
     * Ticks left before hauling out is allowed. It falls only in water; HaulOutGoal sets it to
     * back off after a failed search, and it is not saved.
     */
    private int haulTimer;
    /**
     * Ticks of basking left on land; zero means not basking.
     */
    private int baskTicks;

    public Pinniped(EntityType<? extends Pinniped> type, Level level) {
        super(type, level);
        // A water malus of zero means paths through water cost no more than paths over land.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
        // Smooth swimming controls let the animal turn and pitch gradually in water instead of
        // snapping its heading.
        this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 1.3F, 0.5F, false);
        this.lookControl = new SmoothSwimmingLookControl(this, 20);
        // The first wait is 150 to 1049 ticks, drawn per animal, so newly spawned groups do not
        // haul out together. It is drawn again on every load because it is not saved.
        this.haulTimer = 150 + level.getRandom().nextInt(900);
    }

    public WaterSpecies species() {
        return ModR15Water.speciesOf(this.getType());
    }

    public boolean isWalrus() {
        return this.species() == WaterSpecies.WALRUS;
    }

    public static AttributeSupplier.Builder ringedSeal() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 14.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    public static AttributeSupplier.Builder walrus() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 50.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.22D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.ARMOR, 4.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7D)
                .add(Attributes.FOLLOW_RANGE, 12.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    public static boolean checkSpawnRules(
            EntityType<? extends Pinniped> type,
            LevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random) {
        // Spawns that are neither natural nor from chunk generation skip the ground check and
        // always pass.
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
            return true;
        }
        // A natural spawn needs haul-out ground, plus water within 3 blocks horizontally at the
        // feet level or up to 2 blocks below.
        return haulOutGround(level, pos) && nearWater(level, pos, 3);
    }

    public static boolean haulOutGround(LevelAccessor level, BlockPos feet) {
        BlockState under = level.getBlockState(feet.below());
        boolean ground = under.is(BlockTags.ICE)
                || under.is(Blocks.SNOW_BLOCK)
                || under.is(BlockTags.SAND)
                || under.is(Blocks.GRAVEL)
                || under.is(Blocks.STONE)
                || under.is(Blocks.SNOW);
        // Beyond the right ground below, the feet block must have no collision and no water, and
        // the block above must be air, giving two clear blocks.
        return ground
                && level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                && !level.getFluidState(feet).is(FluidTags.WATER)
                && level.getBlockState(feet.above()).isAir();
    }

    public static boolean nearWater(LevelAccessor level, BlockPos feet, int r) {
        // Scans a (2r+1) by (2r+1) square over three layers and stops at the first water found;
        // with r = 3 that is at most 7 × 7 × 3 = 147 checks.
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                for (int y = -2; y <= 0; y++) {
                    if (level.getFluidState(feet.offset(x, y, z)).is(FluidTags.WATER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Amphibious navigation lets paths cross both land and water, which hauling out needs.
        return new AmphibiousPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        // Goals are fixed at construction, by species.
        if (this.isWalrus()) {
            this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.3D, true));
            // setAlertOthers makes nearby mobs of the same kind join in against whatever hurt this
            // one.
            this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
            // Only players who are not sneaking and are within 4 blocks (16 is 4 squared) are
            // targeted.
            this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true,
                    false, (target, level) -> !target.isShiftKeyDown() && this.distanceToSqr(target) < 16D));
        } else {
            // Skittish: flees players who are not sneaking, and polar bears.
            this.goalSelector.addGoal(0, new PanicGoal(this, 1.6D));
            // Flees non-sneaking players who are not spectators, within 8 blocks: speed multiplier
            // 1.2 when the threat is far, 1.5 when it is close.
            this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Player.class, 8.0F, 1.2D, 1.5D,
                    entity -> entity instanceof Player p && !p.isShiftKeyDown() && !p.isSpectator()));
            this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, PolarBear.class, 10.0F, 1.3D, 1.6D));
            // Only the hunting sea beasts make a seal flee.
            this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, SeaBeast.class, 10.0F, 1.3D, 1.6D,
                    entity -> entity instanceof SeaBeast b && b.hunts()));
        }
        // At priority 3, hauling out yields to fleeing and attacking, which have higher priority.
        this.goalSelector.addGoal(3, new HaulOutGoal(this));
        this.goalSelector.addGoal(5, new RandomSwimmingGoal(this, 1.0D, 40));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    public boolean isBasking() {
        return this.baskTicks > 0;
    }

    public void bask(int ticks) {
        // Stopping the current path keeps the animal from walking off its spot the moment it
        // starts basking.
        this.baskTicks = ticks;
        this.getNavigation().stop();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Timers run only on the server; the client never changes them.
        if (this.level().isClientSide()) {
            return;
        }
        if (this.isInWater()) {
            // Entering water ends basking at once.
            this.baskTicks = 0;
            // Counts down while swimming so the animal does not haul out
            // again right after returning to the water.
            if (this.haulTimer > 0) {
                this.haulTimer--;
            }
        } else if (this.baskTicks > 0 && --this.baskTicks == 0) {
            this.haulTimer = SWIM_MIN + this.random.nextInt(SWIM_MAX - SWIM_MIN);
        }
        // Getting hit or getting chased ends basking immediately.
        if (this.getTarget() != null || (this.getLastHurtByMob() != null
                && this.tickCount - this.getLastHurtByMobTimestamp() < 100)) {
            // A target, or damage from a mob within the last 100 ticks (5 seconds), clears
            // basking, which frees HaulOutGoal to stop.
            this.baskTicks = 0;
        }
    }

    @Override
    public void travel(Vec3 input) {
        if (this.isInWater()) {
            // Adds input scaled by speed, moves, then keeps 90% of the velocity each tick as water
            // drag.
            this.moveRelative(this.getSpeed(), input);
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(0.9D));
        } else {
            super.travel(input);
        }
    }

    @Override
    public boolean canBreatheUnderwater() {
        // Never drowns, however long it stays submerged.
        return true;
    }

    @Override
    public boolean isPushedByFluid() {
        // Currents do not push it, so swimming and hauling out follow only its own controls.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Despawns at a distance unless it has a custom name.
        return !this.hasCustomName();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Saving the bask lets an animal that is basking when the world saves resume basking after
        // a reload.
        output.putInt("Bask", this.baskTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing entry reads as 0, meaning not basking.
        this.baskTicks = input.getIntOr("Bask", 0);
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return this.isWalrus() ? SoundEvents.HOGLIN_AMBIENT : SoundEvents.FOX_AMBIENT;
    }

    @Override
    public float getVoicePitch() {
        // The base pitch times a random 0.9 to 1.1 factor gives a walrus 0.495 to 0.605 and a seal
        // 0.54 to 0.66.
        return (this.isWalrus() ? 0.55F : 0.6F) * (0.9F + this.random.nextFloat() * 0.2F);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return this.isWalrus() ? SoundEvents.HOGLIN_HURT : SoundEvents.FOX_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return this.isWalrus() ? SoundEvents.HOGLIN_DEATH : SoundEvents.FOX_DEATH;
    }

    /**
     * Swims to haul-out ground near the water and basks there.
     */
    static final class HaulOutGoal extends Goal {
        private final Pinniped seal;
        /**
         * The chosen landing block. It is null when no search has been made or after arrival or
         * stop.
         */
        private @Nullable BlockPos spot;
        /**
         * Ticks spent approaching the spot; they limit the attempt and set how often the path is
         * re-issued.
         */
        private int tries;

        HaulOutGoal(Pinniped seal) {
            this.seal = seal;
            // Claiming MOVE and JUMP keeps other movement goals, such as random swimming, from
            // running while this goal does.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // While basking, the goal stays selected so its tick can keep cancelling any
            // navigation.
            if (this.seal.isBasking()) {
                return true;
            }
            if (!this.seal.isInWater() || this.seal.haulTimer > 0 || this.seal.getTarget() != null) {
                return false;
            }
            this.spot = this.findSpot();
            if (this.spot == null) {
                // A failed search makes it wait 100 to 299 ticks of swimming before it tries
                // again.
                this.seal.haulTimer = 100 + this.seal.random.nextInt(200);
                return false;
            }
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // An approach ends after 400 ticks or as soon as a target appears; basking keeps the
            // goal running whatever happens.
            return this.seal.isBasking() || (this.spot != null && this.tries < 400
                    && this.seal.getTarget() == null);
        }

        @Override
        public void start() {
            this.tries = 0;
            // A goal that starts while the animal is already basking does not navigate.
            if (this.spot != null && !this.seal.isBasking()) {
                this.seal.getNavigation().moveTo(
                        this.spot.getX() + 0.5D, this.spot.getY(), this.spot.getZ() + 0.5D, 1.0D);
            }
        }

        @Override
        public void stop() {
            this.spot = null;
        }

        @Override
        public void tick() {
            if (this.seal.isBasking()) {
                // Stopping navigation every tick holds the animal still for the whole bask.
                this.seal.getNavigation().stop();
                return;
            }
            this.tries++;
            // It counts as arrived when it is out of the water, standing on the ground, and within
            // Manhattan distance 2 of the spot.
            if (!this.seal.isInWater() && this.seal.onGround()
                    && this.spot != null && this.seal.blockPosition().distManhattan(this.spot) <= 2) {
                // Basking lasts 600 to 1799 ticks; it then counts down in aiStep.
                this.seal.bask(BASK_MIN + this.seal.random.nextInt(BASK_MAX - BASK_MIN));
                this.spot = null;
                return;
            }
            // Sends the path again every 40 ticks in case the earlier one finished or failed
            // before arrival.
            if (this.tries % 40 == 0 && this.spot != null) {
                this.seal.getNavigation().moveTo(
                        this.spot.getX() + 0.5D, this.spot.getY(), this.spot.getZ() + 0.5D, 1.0D);
            }
        }

        private @Nullable BlockPos findSpot() {
            BlockPos at = this.seal.blockPosition();
            RandomSource r = this.seal.random;
            for (int t = 0; t < 24; t++) {
                // Picks x and z offsets from -12 to 12 and a y offset from -1 to 3, for up to 24
                // random tries.
                BlockPos p = at.offset(r.nextInt(25) - 12, r.nextInt(5) - 1, r.nextInt(25) - 12);
                // Positions in unloaded chunks are rejected before any block is read. The landing
                // spot must have water within 2 blocks, a tighter limit than the spawn rule's 3.
                if (this.seal.level().hasChunkAt(p)
                        && Pinniped.haulOutGround(this.seal.level(), p)
                        && Pinniped.nearWater(this.seal.level(), p, 2)) {
                    return p;
                }
            }
            return null;
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit && target instanceof LivingEntity living) {
            // Extra knockback on a successful hit.
            living.knockback(0.8D, this.getX() - living.getX(), this.getZ() - living.getZ());
        }
        return hit;
    }
}
