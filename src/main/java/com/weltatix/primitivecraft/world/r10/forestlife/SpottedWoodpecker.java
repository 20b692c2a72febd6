/*
 * A small flying animal that picks a vertical tree trunk, flies beside it, parks against one
 * horizontal face and drums on it at intervals. Clinging lives in a single synced byte: the
 * server-side ClingGoal sets it through cling and clears it through letGo, while tick and travel
 * on both sides read it to freeze motion and face the log. Drumming crosses sides by entity event:
 * the goal broadcasts DRUM_EVENT, handleEntityEvent starts a client countdown, and the client tick
 * toggles the pose and plays one tap per tick. Panic and damage both call letGo first so that
 * movement is no longer zeroed.
 */
package com.weltatix.primitivecraft.world.r10.forestlife;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Spotted Woodpecker: a small flying bird that picks upright tree trunks,
 * clings to their sides and periodically drums on them.
 */
public class SpottedWoodpecker extends Animal implements FlyingAnimal {
    public static final String ID = "spotted_woodpecker";
    public static final MobCategory CATEGORY = MobCategory.CREATURE;

    /**
     * Holds 0 when not clinging; clingFace treats only 2 to 5 as a face, so any other value also
     * reads as not clinging.
     */
    private static final EntityDataAccessor<Byte> DATA_CLING = SynchedEntityData.defineId(SpottedWoodpecker.class, EntityDataSerializers.BYTE);

    // --- Flap animation ---
    public float flap;
    /**
     * Previous-tick flap value kept for interpolation; flap only grows, by 0.9 per client tick
     * while flying.
     */
    public float flapO;

    // --- Drum (woodpecker "drumming" on trees) animation ---
    private int drumTicks;
    /**
     * drumTicks counts the ticks left in the current client-side bout; drumAnim and drumAnimO are
     * this tick's and last tick's pose, blended by getDrumAnim.
     */
    private float drumAnim;
    private float drumAnimO;

    /**
     * Entity event id sent from the server by ClingGoal and caught in handleEntityEvent; if it
     * matched an id the superclass handles, that superclass handling would be skipped.
     */
    public static final byte DRUM_EVENT = 72;
    /** Number of ticks a drum bout lasts; one tap sound is played per tick. */
    public static final int DRUM_STRIKES = 14;

    // --- Factories ---

    public static EntityType.Builder<SpottedWoodpecker> configure(EntityType.Builder<SpottedWoodpecker> builder) {
        return builder.sized(0.4f, 0.55f).eyeHeight(0.45f).clientTrackingRange(8);
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        // Reuses the parrot attribute set unchanged.
        return net.minecraft.world.entity.animal.parrot.Parrot.createAttributes();
    }

    // --- Constructor ---

    public SpottedWoodpecker(EntityType<? extends SpottedWoodpecker> type, Level level) {
        super(type, level);
        // Flying move control with a turn limit of 10 that does not hover in place when it has no
        // target.
        this.moveControl = new FlyingMoveControl(this, 10, false);
        // A malus of -1 marks fire cells and cells next to fire as impassable for pathfinding.
        this.setPathfindingMalus(net.minecraft.world.level.pathfinder.PathType.FIRE_IN_NEIGHBOR, -1.0f);
        this.setPathfindingMalus(net.minecraft.world.level.pathfinder.PathType.FIRE, -1.0f);
    }

    // --- Spawn rules ---

    public static boolean checkSpawnRules(EntityType<SpottedWoodpecker> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Spawns only on leaves, logs or overworld substrate, and also needs enough light unless
        // the spawn reason ignores light.
        var below = level.getBlockState(pos.below());
        return (below.is(BlockTags.LEAVES) || below.is(BlockTags.LOGS) || below.is(BlockTags.SUBSTRATE_OVERWORLD))
                && (EntitySpawnReason.ignoresLightRequirements(reason) || Animal.isBrightEnoughToSpawn(level, pos));
    }

    // --- Synced data ---

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CLING, (byte) 0); // 0 = not clinging, else 3D data value of the clung log face
    }

    // --- Navigation ---

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        return nav;
    }

    // --- Goals ---

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new net.minecraft.world.entity.ai.goal.FloatGoal(this));
        // Letting go before panicking matters because tick and travel zero all movement while
        // clinging, so the bird could not flee otherwise.
        this.goalSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.PanicGoal(this, 1.25D) {
            @Override
            public void start() {
                letGo();
                super.start();
            }
        });
        // Ranked above random flight and below panic.
        this.goalSelector.addGoal(2, new ClingGoal());
        this.goalSelector.addGoal(3, new net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal(this, 1.0D));
        this.goalSelector.addGoal(4, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(this, net.minecraft.world.entity.player.Player.class, 8.0F));
    }

    // --- Cling state ---

    /** Log face the woodpecker is clinging to, or null if not clinging. Stored as the 3D data value of the face (2..5 horizontal). */
    public @org.jspecify.annotations.Nullable Direction clingFace() {
        byte v = this.entityData.get(DATA_CLING);
        // Example: a stored 3 reads as south and 0 reads as null; the values follow Direction's 3D
        // data numbering.
        return v >= 2 && v <= 5 ? Direction.from3DDataValue(v) : null;
    }

    public boolean isClinging() {
        return clingFace() != null;
    }

    void cling(BlockPos log, Direction face) {
        // Park just outside the log's face, centered on it.
        double offset = 0.5D + (double) this.getBbWidth() * 0.5D + 0.03D;
        // Example: with a width of 0.4 the offset is 0.5 + 0.2 + 0.03 = 0.73, so on the east face
        // x becomes logX + 1.23 and the box edge sits 0.03 outside the log; height is left as it
        // is.
        this.setPos(log.getX() + 0.5D + (double) face.getStepX() * offset, this.getY(), log.getZ() + 0.5D + (double) face.getStepZ() * offset);
        this.setDeltaMovement(Vec3.ZERO);
        // Without gravity the bird would slide down the trunk; letGo switches gravity back on.
        this.setNoGravity(true);
        this.getNavigation().stop();
        // Face toward the log.
        float yaw = face.getOpposite().toYRot();
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
        // Written last; clients read this value to apply the same freeze and facing in their own
        // tick.
        this.entityData.set(DATA_CLING, (byte) face.get3DDataValue());
    }

    /**
     * Safe to call when not clinging: it still clears the byte and restores gravity, but only adds
     * a push when a face was set, 0.25 outward and 0.15 up.
     */
    void letGo() {
        Direction face = clingFace();
        this.entityData.set(DATA_CLING, (byte) 0);
        this.setNoGravity(false);
        if (face != null) {
            this.setDeltaMovement((double) face.getStepX() * 0.25D, 0.15D, (double) face.getStepZ() * 0.25D);
        }
    }

    @Override
    public boolean hurtServer(net.minecraft.server.level.ServerLevel level, DamageSource source, float amount) {
        // Lets go before damage is applied so knockback is not cancelled by the cling freeze.
        letGo();
        return super.hurtServer(level, source, amount);
    }

    // --- Tick ---

    @Override
    public void tick() {
        super.tick();
        // Hold a clinging bird frozen against the log so physics/goals can't knock it off.
        Direction face = clingFace();
        if (face != null) {
            this.setDeltaMovement(Vec3.ZERO);
            // Navigation only runs on the server, so stopping it is skipped on clients.
            if (!this.level().isClientSide()) {
                this.getNavigation().stop();
            }
            float yaw = face.getOpposite().toYRot();
            this.setYRot(yaw);
            this.yBodyRot = yaw;
            this.yHeadRot = yaw;
        }

        if (this.level().isClientSide()) {
            this.flapO = this.flap;
            // Stays still while grounded or clinging, since isFlying is false in both cases.
            this.flap += this.isFlying() ? 0.9f : 0.0f;

            this.drumAnimO = this.drumAnim;
            if (this.drumTicks > 0) {
                this.drumTicks--;
                // Alternate between swing peak and rest on every tick of the bout.
                this.drumAnim = ((this.drumTicks & 1) == 0) ? 1.0f : 0.0f;
                // Softer taps at the tail of the bout.
                float drumVolume = this.drumTicks < 4 ? 0.5f : 0.8f;
                // Trace: a bout starts at 14; the first tick counts down to 13 (odd, pose 0), the
                // next to 12 (pose 1), and so on down to 0. That gives 14 taps, and the last four
                // (counts 3 to 0) are played at half volume, with pitch between 1.45 and 1.55.
                this.level().playLocalSound(this.getX(), this.getY() + 0.3D, this.getZ(), net.minecraft.sounds.SoundEvents.WOOD_HIT, SoundSource.NEUTRAL, drumVolume, 1.45f + this.random.nextFloat() * 0.1f, false);
            } else {
                // Sets the pose back to rest once a bout ends.
                this.drumAnim = 0.0f;
            }
        }
    }

    // --- Travel ---

    @Override
    public void travel(net.minecraft.world.phys.Vec3 input) {
        // Skips all movement input while clinging, so nothing can drift the bird off the log.
        if (this.isClinging()) {
            this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            return;
        }
        super.travel(input);
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == DRUM_EVENT) {
            // A new event restarts the bout at full length even when one is already running.
            this.drumTicks = DRUM_STRIKES;
        } else {
            super.handleEntityEvent(id);
        }
    }

    /** Lerped 0→1 drum swing pose for the model. */
    public float getDrumAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.drumAnimO, this.drumAnim);
    }

    // --- FlyingAnimal ---

    @Override
    public boolean isFlying() {
        // Also false while clinging, which freezes the flap animation on the trunk.
        return !this.onGround() && !this.isClinging();
    }

    // --- Fall / food ---

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        // Never takes fall damage.
        return false;
    }

    /**
     * Empty, so none of the superclass fall handling runs.
     */
    @Override
    protected void checkFallDamage(double ya, boolean onGround, BlockState onState, BlockPos pos) {
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // Breeding food is the SQUIRREL_FOOD tag.
        return stack.is(ModR10Forestlife.SQUIRREL_FOOD);
    }

    @Override
    public @org.jspecify.annotations.Nullable SpottedWoodpecker getBreedOffspring(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.AgeableMob partner) {
        // Creates the baby from the registered type with the breeding spawn reason; the result may
        // be null.
        return ModR10Forestlife.SPOTTED_WOODPECKER.get().create(level, EntitySpawnReason.BREEDING);
    }

    // --- Sounds ---

    @Override
    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        return SoundEvents.PARROT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PARROT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PARROT_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Pitch falls between 1.55 and 1.75.
        return 1.55f + this.random.nextFloat() * 0.2f;
    }

    @Override
    protected float getSoundVolume() {
        return 0.6f;
    }

    @Override
    public int getAmbientSoundInterval() {
        // At most one ambient call per 200 ticks on average.
        return 200;
    }

    // --- Inner Goals ---

    /**
     * Finds an upright log somewhere nearby, flies to it, and clings
     * against the side. Stays put for a while, drumming periodically, then
     * lets go.
     */
    class ClingGoal extends Goal {
        /**
         * The chosen trunk block and the side to cling on; the log is set to null in stop, which
         * ends canContinueToUse.
         */
        private @org.jspecify.annotations.Nullable BlockPos log;
        private @org.jspecify.annotations.Nullable Direction face;
        /**
         * timer is the tick budget first for reaching the log and then for clinging; nextDrum
         * counts clinging ticks until the next drum.
         */
        private int timer;
        private int nextDrum;

        ClingGoal() {
            // Takes MOVE and LOOK, so goals that use those flags cannot run while this one is
            // active.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            var bird = SpottedWoodpecker.this;
            // Tries a search on only about one check in 50.
            if (bird.isClinging() || bird.random.nextInt(50) != 0) {
                return false;
            }
            Level level = bird.level();
            BlockPos at = bird.blockPosition();
            for (int i = 0; i < 30; i++) {
                // Samples 30 random blocks with x and z within 10 and y within 4 of the bird.
                BlockPos p = at.offset(bird.random.nextInt(21) - 10, bird.random.nextInt(9) - 4, bird.random.nextInt(21) - 10);
                var s = level.getBlockState(p);
                // Blocks without an AXIS property are skipped, since their axis cannot be tested.
                if (!s.is(BlockTags.LOGS) || !s.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS)) {
                    continue;
                }
                if (s.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS) != Direction.Axis.Y) {
                    continue; // only clings to vertical trunks, not fallen horizontal logs
                }
                // Need a log one or two blocks below, so this is part of a real trunk.
                if (!level.getBlockState(p.below()).is(BlockTags.LOGS) && !level.getBlockState(p.below(2)).is(BlockTags.LOGS)) {
                    continue;
                }
                // Tests only one random side per sample; if that side is blocked, the sample
                // fails.
                Direction d = Direction.Plane.HORIZONTAL.getRandomDirection(bird.random);
                BlockPos air = p.relative(d);
                // The cell beside the log and the cells above and below it must all be air.
                if (level.getBlockState(air).isAir() && level.getBlockState(air.above()).isAir() && level.getBlockState(air.below()).isAir()) {
                    this.log = p;
                    this.face = d;
                    return true;
                }
            }
            return false;
        }

        @Override
        public void start() {
            BlockPos air = this.log.relative(this.face);
            // Sends the bird to the bottom center of the air cell beside the log.
            SpottedWoodpecker.this.getNavigation().moveTo(air.getX() + 0.5D, air.getY(), air.getZ() + 0.5D, 1.0D);
            // Gives 160 ticks to arrive; arriving resets the timer for the cling itself.
            this.timer = 160;
            // nextDrum only counts down while clinging, so the first drum comes 30 to 89 ticks
            // after the cling starts.
            this.nextDrum = 30 + SpottedWoodpecker.this.random.nextInt(60);
        }

        @Override
        public boolean canContinueToUse() {
            // Ends when time runs out or when the log block is no longer a log, for example
            // because it was broken.
            return this.log != null && this.timer > 0 && SpottedWoodpecker.this.level().getBlockState(this.log).is(BlockTags.LOGS);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticks every game tick so the timer and nextDrum count real ticks.
            return true;
        }

        @Override
        public void tick() {
            var bird = SpottedWoodpecker.this;
            this.timer--;
            if (!bird.isClinging()) {
                BlockPos air = this.log.relative(this.face);
                // Squared distance under 0.9 means within about 0.95 blocks of a point 0.1 above
                // the air cell's floor center.
                if (bird.distanceToSqr(air.getX() + 0.5D, air.getY() + 0.1D, air.getZ() + 0.5D) < 0.9D) {
                    bird.cling(this.log, this.face);
                    // Clings for 200 to 599 ticks.
                    this.timer = 200 + bird.random.nextInt(400);
                } else if (bird.getNavigation().isDone()) {
                    // Once the path is finished but the bird is still short of the spot, it steers
                    // straight there with the move control.
                    bird.getMoveControl().setWantedPosition(air.getX() + 0.5D, air.getY() + 0.1D, air.getZ() + 0.5D, 1.0D);
                }
                return;
            }
            // Clinging: periodically drum on the tree.
            if (--this.nextDrum <= 0) {
                // Every client receives this event in handleEntityEvent.
                bird.level().broadcastEntityEvent(bird, DRUM_EVENT);
                // The next drum comes 50 to 169 ticks later.
                this.nextDrum = 50 + bird.random.nextInt(120);
            }
        }

        @Override
        public void stop() {
            // Releases the bird and clears the target, so every way the goal ends drops it off the
            // log.
            SpottedWoodpecker.this.letGo();
            this.log = null;
        }
    }
}
