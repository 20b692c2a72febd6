/*
 * Runs a small amphibious animal whose main behaviour is a climb cycle driven by a synced state
 * byte: while ROAMING it samples nearby log columns, walks to a free spot beside one, climbs it,
 * clings with gravity off, then drops and returns to ROAMING once it lands. ClimbGoal starts the
 * climb through startClimb, which must set trunk and targetY before CLIMBING, and ends it by
 * switching to CLINGING. customServerAiStep then holds the clinging pose and handles dropping and
 * landing. climbCooldown is shared by the goal, drop and the tick countdown. On the client, tick
 * reads the synced state to ease the climb and fall animation values and to feed the gait tracker.
 */
package com.weltatix.primitivecraft.entity.coal.swamp;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.EuproopsGait;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Euproops – a small coal swamp creature that lives in shallow water, climbs nearby tree trunks,
 * clings there for a while and drops off when threatened.
 */
public class Euproops extends Animal {

    public static final String ID = "euproops";
    public static final MobCategory CATEGORY = MobCategory.WATER_AMBIENT;

    /** Blocks beneath the spawn water that the Euproops may spawn on. */
    public static final TagKey<Block> SPAWNABLE_ON = TagKey.create(Registries.BLOCK, PrimitiveCraft.id("euproops_spawnable_on"));

    /**
     * Scale factor passed to the gait tracker on every client tick.
     */
    public static final float MESH_SCALE = 1f;

    /**
     * Speed multipliers for the stroll, avoid and panic goals; panic is the fastest.
     */
    public static final double STROLL_SPEED = 0.6;
    public static final double FLEE_SPEED = 1.0;
    public static final double PANIC_SPEED = 1.2;

    /** Flee range from players and hunters. */
    public static final float AVOID_PLAYERS = 8.0f;
    /**
     * Used by the second avoid goal, which only reacts to entities accepted by isHunter.
     */
    public static final float AVOID_HUNTERS = 8.0f;

    /** Trunk search radius. */
    public static final int TRUNK_RANGE = 8;

    /**
     * findTrunk stops counting at 4 logs (base plus three above), so with this value a trunk
     * qualifies only when all four are logs; any value above 4 would reject every trunk.
     */
    public static final int MIN_TRUNK = 4;

    /** Climb height range in blocks. */
    public static final int CLIMB_MIN = 2;
    /**
     * ClimbGoal draws the height inclusively: nextInt(4) gives 0..3, so 2..5 blocks, then clamps
     * it to the logs actually present above the base.
     */
    public static final int CLIMB_MAX = 5;
    /** Range within which a player or hunter makes a climbing or clinging Euproops drop. */
    public static final double DROP_RANGE = 5.0;

    /** Cling time at the top (≈ 30–60 s). */
    public static final int CLING_MIN = 600;
    /**
     * In server ticks at 20 per second; ClimbGoal draws 600..1200 inclusive, and clingAt always
     * uses the maximum.
     */
    public static final int CLING_MAX = 1200;

    // synced behavior states
    public static final byte ROAMING = 0;
    public static final byte CLIMBING = 1;
    public static final byte CLINGING = 2;
    public static final byte DROPPING = 3;

    /**
     * Carries one of the four state bytes to clients, which read it only for animation.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(Euproops.class, EntityDataSerializers.BYTE);

    /**
     * Ticked only on the client, from tick.
     */
    private final InsectGait.Tracker gait = new InsectGait.Tracker(EuproopsGait.SPEC);

    /** Climbed trunk log while CLIMBING/CLINGING. */
    private @Nullable BlockPos trunk;
    /**
     * Absolute block Y, base log Y plus climb height; the climb ends once the entity's Y reaches
     * it.
     */
    private int targetY;
    /**
     * Counts down once per server tick while clinging and not scripted; the entity drops at zero
     * or below.
     */
    private int clingTicks;
    /**
     * Ticks before ClimbGoal may search again: 100..499 at spawn, 600..1199 after a drop, 200..399
     * after a failed search, and at least 300 after an aborted climb.
     */
    private int climbCooldown;
    /**
     * Reset to 0 only when the state actually changes; drives the every-10-ticks threat checks and
     * the 100-tick drop timeout.
     */
    private int stateTicks;
    /** Scripted use: suppresses autonomous behavior. */
    private boolean scripted;

    /**
     * Eased values in 0..1, with the O field holding the previous tick's value so rendering can
     * interpolate between ticks.
     */
    private float climbAnim, climbAnimO;
    private float fallAnim, fallAnimO;

    public Euproops(EntityType<? extends Euproops> type, Level level) {
        super(type, level);
        // A zero water malus lets the pathfinder route through water as cheaply as across land.
        this.setPathfindingMalus(PathType.WATER, 0.0f);
        this.climbCooldown = 100 + this.random.nextInt(400);
    }

    public static EntityType.Builder<Euproops> configure(EntityType.Builder<Euproops> builder) {
        // Width 0.49 also sets how far clingAt places the body from the log face.
        return builder.sized(0.49f, 0.60f).eyeHeight(0.59f).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Rabbit.createAttributes();
    }

    public static boolean checkSpawnRules(EntityType<Euproops> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The config gate is checked before any block lookups.
        if (!CoalSwampConfig.allowsSpawn(CoalSwampConfig.EUPROOPS_SPAWNS, reason)) return false;
        // Needs water at the spawn spot, a tagged floor block below it and no water two blocks up,
        // so only water at most two blocks deep qualifies.
        return level.getFluidState(pos).is(FluidTags.WATER)
                && level.getBlockState(pos.below()).is(SPAWNABLE_ON)
                && !level.getFluidState(pos.above(2)).is(FluidTags.WATER);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new AmphibiousPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. A running avoid or panic goal that claims movement preempts
        // ClimbGoal, and ClimbGoal's stop then returns a mid-climb entity to ROAMING.
        this.goalSelector.addGoal(1, new PanicGoal(this, PANIC_SPEED));
        // flee from players and tagged hunters
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Player.class, AVOID_PLAYERS, FLEE_SPEED, FLEE_SPEED));
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, LivingEntity.class, AVOID_HUNTERS, FLEE_SPEED, FLEE_SPEED, Euproops::isHunter));
        this.goalSelector.addGoal(3, new ClimbGoal());
        this.goalSelector.addGoal(6, new RandomStrollGoal(this, STROLL_SPEED));
        this.goalSelector.addGoal(11, new LookAtPlayerGoal(this, Player.class, 10.0f));
    }

    /** Hunter = alive mob tagged as a swamp hunter and not another Euproops. */
    public static boolean isHunter(LivingEntity e) {
        // Excludes other Euproops, requires the entity to be alive and accepts either of the two
        // hunter tags.
        return !(e instanceof Euproops) && e.isAlive()
                && (e.typeHolder().is(ModCoalSwamp.COAL_FOREST_SMALL_HUNTERS)
                || e.typeHolder().is(ModCoalSwamp.COAL_FOREST_BIG_HUNTERS));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food, so none can lead or breed it.
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null; // does not breed
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        // Only named individuals survive despawning at distance.
        return !this.hasCustomName();
    }

    // Near-silent: no ambient sound
    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.TURTLE_HURT_BABY;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.TURTLE_DEATH_BABY;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Very quiet, high-pitched step sound.
        this.playSound(SoundEvents.SILVERFISH_STEP, 0.12f, 1.4f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STATE, ROAMING);
    }

    public byte getState() {
        return this.entityData.get(DATA_STATE);
    }

    /**
     * Skips equal states so that repeated calls do not restart stateTicks.
     */
    private void setState(byte state) {
        if (state != this.getState()) {
            this.entityData.set(DATA_STATE, state);
            this.stateTicks = 0;
        }
    }

    public boolean isClinging() {
        return this.getState() == CLINGING;
    }

    public @Nullable BlockPos trunk() {
        return this.trunk;
    }

    /** Suppresses autonomous climb/drop behavior. */
    public void setScripted(boolean scripted) {
        // While set, ClimbGoal will not start a climb and the timer and threat drops are off;
        // taking damage still calls drop.
        this.scripted = scripted;
    }

    /** While climbing/clinging on a trunk the animal behaves like it is on a ladder. */
    @Override
    public boolean onClimbable() {
        // Reporting a climbable spot lets vanilla living-entity movement lift the entity while it
        // pushes into the trunk and cap its fall speed, the same as on a ladder.
        byte s = this.getState();
        return s == CLIMBING || s == CLINGING || super.onClimbable();
    }

    /** Starts climbing the trunk starting at {@code log}, for {@code height} blocks up. */
    public void startClimb(BlockPos log, int height) {
        // Stores an immutable copy so a mutable position passed in cannot move the trunk later.
        this.trunk = log.immutable();
        this.targetY = log.getY() + height;
        this.getNavigation().stop();
        this.setState(CLIMBING);
    }

    /** Lets go of the trunk: a small push away from it with a drop sound. */
    public void drop() {
        // Returns early unless on a trunk, which lets hurtServer call this on every hit.
        if (this.getState() != CLIMBING && this.getState() != CLINGING) return;
        this.setNoGravity(false);
        Vec3 away = awayFromTrunk();
        // Example: standing 0.6 blocks east of the trunk centre, away is (1,0,0), so the push is
        // 0.18 east plus a 0.05 hop.
        this.setDeltaMovement(away.x * 0.18, 0.05, away.z * 0.18);
        // Marks the new velocity to be sent to clients right away.
        this.hurtMarked = true;
        this.playSound(SoundEvents.ARMADILLO_SCUTE_DROP, 0.5f, 1.6f);
        this.setState(DROPPING);
        this.climbCooldown = 600 + this.random.nextInt(600);
    }

    private Vec3 awayFromTrunk() {
        // Gives a horizontal unit vector from the trunk centre to the entity, or zero with no
        // trunk or within 0.01 blocks of the centre.
        if (this.trunk == null) return Vec3.ZERO;
        Vec3 d = new Vec3(this.getX() - (this.trunk.getX() + 0.5), 0, this.getZ() - (this.trunk.getZ() + 0.5));
        return d.lengthSqr() < 1e-4 ? Vec3.ZERO : d.normalize();
    }

    /** Turns body and head to face the trunk. */
    private void faceTrunk() {
        if (this.trunk == null) return;
        double dx = this.trunk.getX() + 0.5 - this.getX();
        double dz = this.trunk.getZ() + 0.5 - this.getZ();
        // Minecraft yaw 0 faces +Z while atan2 measures from +X, hence the -90: a trunk due south
        // (dx 0, dz 1) gives 90 - 90 = 0.
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90f;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
    }

    private boolean threatened(ServerLevel level) {
        // Players count within DROP_RANGE unless they are spectators; hunters are checked with an
        // inflated box, so they count a little farther out at the corners.
        Player p = level.getNearestPlayer(this, DROP_RANGE);
        if (p != null && !p.isSpectator()) return true;
        return !level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(DROP_RANGE), Euproops::isHunter).isEmpty();
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        this.stateTicks++;
        if (this.climbCooldown > 0) this.climbCooldown--;

        switch (this.getState()) {
            case CLIMBING -> {
                // abort if the trunk disappeared
                if (this.trunk == null || !level.getBlockState(this.trunk).is(BlockTags.LOGS)) {
                    this.trunk = null;
                    this.setState(ROAMING);
                    break;
                }
                // Threat scans run only every 10 state ticks, and never while scripted.
                if (this.stateTicks % 10 == 0 && !this.scripted && threatened(level)) {
                    this.drop();
                }
            }
            case CLINGING -> {
                // Reapplied every tick to pin the entity in place: no gravity, no velocity, facing
                // the log.
                this.setNoGravity(true);
                this.setDeltaMovement(Vec3.ZERO);
                faceTrunk();
                this.getNavigation().stop();
                // Because && binds tighter than ||, the countdown only decrements when not
                // scripted, and threats are scanned every 10 ticks.
                if (!this.scripted && (--this.clingTicks <= 0 || this.stateTicks % 10 == 0 && threatened(level))) {
                    this.drop();
                }
            }
            case DROPPING -> {
                // Landing in water or on ground ends the drop, and so does a 100-tick (5 s)
                // timeout if neither happens.
                if (this.isInWater() || this.onGround() || this.stateTicks > 100) {
                    if (this.isInWater()) {
                        this.playSound(SoundEvents.GENERIC_SPLASH, 0.35f, 1.8f);
                        // Eight splash particles, spread 0.2 horizontally, 0.3 above the feet.
                        level.sendParticles(ParticleTypes.SPLASH, this.getX(), this.getY() + 0.3, this.getZ(), 8, 0.2, 0.05, 0.2, 0.1);
                    }
                    this.trunk = null;
                    this.setState(ROAMING);
                }
            }
            // ROAMING restores gravity every tick in case it was left off.
            default -> this.setNoGravity(false);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        if (hurt) this.drop(); // falls off the trunk when hurt (drop() ignores non-climbing states)
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        // Restores gravity before death so the body falls instead of hanging on the trunk.
        this.setNoGravity(false);
        super.die(source);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            byte s = this.getState();
            this.climbAnimO = this.climbAnim;
            // Eases toward 1 while clinging or while climbing against the trunk, otherwise toward
            // 0, by at most 0.25 per tick, so a full swing takes 4 ticks.
            this.climbAnim += Mth.clamp((((s == CLIMBING && this.horizontalCollision) || s == CLINGING) ? 1f : 0f) - this.climbAnim, -0.25f, 0.25f);
            this.fallAnimO = this.fallAnim;
            // Rises by up to 0.3 per tick but falls by only 0.15: 0 to 1 takes 4 ticks, 1 to 0
            // takes 7.
            this.fallAnim += Mth.clamp((s == DROPPING ? 1f : 0f) - this.fallAnim, -0.15f, 0.3f);

            double dx = this.getX() - this.xo, dz = this.getZ() - this.zo;
            // Gives the gait the horizontal distance moved since the last tick, or zero once the
            // climb pose is past half.
            this.gait.tick(this.climbAnim > 0.5f ? 0f : (float) Math.sqrt(dx * dx + dz * dz), MESH_SCALE);
        }
    }

    // === trunk ===

    /**
     * Result: {@code [0]} the lowest log (base the animal climbs), {@code [1]} a free horizontal
     * block adjacent to the trunk base, where the animal walks to before climbing. {@code null} if
     * there is no suitable trunk.
     */
    public @Nullable BlockPos[] findTrunk() {
        Level level = this.level();
        BlockPos at = this.blockPosition();
        BlockPos[] best = null;
        int bestScore = -1;

        // 24 random samples in a 17 by 5 by 17 box around the entity (offsets -8..8, -2..2,
        // -8..8); the best-scoring candidate wins.
        for (int i = 0; i < 24; i++) {
            BlockPos p = at.offset(this.random.nextInt(17) - 8, this.random.nextInt(5) - 2, this.random.nextInt(17) - 8);
            if (!level.getBlockState(p).is(BlockTags.LOGS)) continue;

            // walk down to the base of the column (at most 3 logs)
            BlockPos foot = p;
            int walked = 0;
            // Descends at most 3 logs, so on a taller column the base found may not be the true
            // bottom.
            while (walked < 3 && level.getBlockState(foot.below()).is(BlockTags.LOGS)) {
                foot = foot.below();
                walked++;
            }
            // the trunk must be at least MIN_TRUNK logs tall
            int up = 1;
            while (up < 4 && level.getBlockState(foot.above(up)).is(BlockTags.LOGS)) up++;
            // up counts the base plus the logs directly above it, capped at 4.
            if (up < MIN_TRUNK) continue;

            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos stand = foot.relative(d);
                BlockState s = level.getBlockState(stand);
                // The stand spot and the block above it both need empty collision shapes.
                boolean free = s.getCollisionShape(level, stand).isEmpty()
                        && level.getBlockState(stand.above()).getCollisionShape(level, stand.above()).isEmpty();
                if (!free) continue;

                // prefer swamp water around/below the standing spot, then the nearer tree
                int score = (level.getFluidState(stand).is(FluidTags.WATER)
                        || level.getFluidState(stand.below()).is(FluidTags.WATER)) ? 10 : 0;
                // The integer cast happens before dividing by 8. Dry spots score 0 only when
                // distSqr is below 8; at 8..15 they reach -1 and lose to the starting bestScore.
                // Water spots stay acceptable up to distSqr 87 (10 - 87/8 = 0).
                score -= (int) stand.distSqr(at) / 8;
                if (score > bestScore) {
                    bestScore = score;
                    best = new BlockPos[]{foot.immutable(), stand.immutable()};
                }
            }
        }
        // Stays null if no sample found a log column tall enough with a free side.
        return best;
    }

    /** Walks to the trunk and climbs a random 2–5 blocks, then clings for 30–60 seconds. */
    private class ClimbGoal extends Goal {
        /**
         * A null stand means steering straight at the trunk centre instead of pathing.
         */
        private @Nullable BlockPos stand;
        /**
         * Ticks since start; canContinueToUse gives up at 400 (20 s).
         */
        private int time;
        /**
         * Highest Y reached so far; stalled counts ticks without a gain of more than 0.02.
         */
        private double bestY;
        private int stalled;

        ClimbGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // An entity already in CLIMBING with a trunk set is resumed without a new search,
            // approaching the trunk directly.
            if (Euproops.this.getState() == CLIMBING && Euproops.this.trunk != null) {
                this.stand = null; // already climbing
                return true;
            }
            if (Euproops.this.scripted || Euproops.this.getState() != ROAMING
                    || Euproops.this.climbCooldown > 0
                    || Euproops.this.random.nextInt(reducedTickDelay(40)) != 0) return false;
            BlockPos[] found = Euproops.this.findTrunk();
            if (found == null) {
                // A failed search backs off for 200..399 ticks.
                Euproops.this.climbCooldown = 200 + Euproops.this.random.nextInt(200);
                return false;
            }
            // climb height: 2–5 blocks, clamped to the free trunk above the found base
            int top = found[0].getY();
            // findTrunk guarantees 3 logs above the base, so top - base is at least 3 and the
            // chosen height at least 2. Example: base 64 with logs up to 67 gives min(2..5, 3).
            while (top - found[0].getY() < 6
                    && Euproops.this.level().getBlockState(new BlockPos(found[0].getX(), top + 1, found[0].getZ())).is(BlockTags.LOGS)) {
                top++;
            }
            int height = Math.min(CLIMB_MIN + Euproops.this.random.nextInt(CLIMB_MAX - CLIMB_MIN + 1), top - found[0].getY());
            // State is CLIMBING before canUse returns true; start then resets the counters.
            Euproops.this.startClimb(found[0], height);
            this.stand = found[1];
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Runs until something moves the state off CLIMBING (cling, drop or abort) or 400
            // ticks pass.
            return Euproops.this.getState() == CLIMBING && this.time < 400;
        }

        @Override
        public void start() {
            this.time = 0;
            this.stalled = 0;
            this.bestY = Euproops.this.getY();
        }

        @Override
        public void stop() {
            Euproops me = Euproops.this;
            me.getNavigation().stop();
            // Only a climb still in progress (a timeout or a preempting goal) is undone; CLINGING
            // and DROPPING are left for customServerAiStep.
            if (me.getState() == CLIMBING) {
                me.trunk = null;
                me.setState(ROAMING);
                me.climbCooldown = Math.max(me.climbCooldown, 300);
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Per-tick updates keep time and stalled counting real ticks.
            return true;
        }

        @Override
        public void tick() {
            Euproops me = Euproops.this;
            BlockPos log = me.trunk;
            if (log == null) return;
            this.time++;

            double cx = log.getX() + 0.5, cz = log.getZ() + 0.5;
            // More than 1.3 blocks from the trunk centre with no wall contact still counts as
            // approaching.
            double dx = cx - me.getX(), dz = cz - me.getZ();

            // walking to the trunk first
            if (dx * dx + dz * dz > 1.3 * 1.3 && !me.horizontalCollision) {
                // Re-paths every 20 ticks or whenever navigation finishes.
                if (this.stand != null && (me.getNavigation().isDone() || this.time % 20 == 0)) {
                    me.getNavigation().moveTo(this.stand.getX() + 0.5, this.stand.getY(), this.stand.getZ() + 0.5, 0.8999999999999999);
                } else if (this.stand == null) {
                    me.getMoveControl().setWantedPosition(cx, me.getY(), cz, 0.8999999999999999);
                }
                return;
            }

            // climbing straight up the trunk
            me.getNavigation().stop();
            // The target is one block above targetY so the move control keeps pushing into the
            // column, and onClimbable turns that push into lift.
            me.faceTrunk();
            me.getMoveControl().setWantedPosition(cx, me.targetY + 1.0, cz, 0.8999999999999999);

            if (me.getY() > this.bestY + 0.02) {
                this.bestY = me.getY();
                this.stalled = 0;
            } else {
                this.stalled++;
            }
            // Clings at targetY, or earlier once stalled for over 30 ticks while at least 1.5
            // blocks above the base log.
            if (me.getY() >= me.targetY || this.stalled > 30 && me.getY() >= log.getY() + 1.5) {
                me.clingTicks = CLING_MIN + me.random.nextInt(CLING_MAX - CLING_MIN + 1);
                me.setDeltaMovement(Vec3.ZERO);
                me.setState(CLINGING);
            }
        }
    }

    /**
     * Scripted setup: places the Euproops clinging to the side of a trunk block.
     */
    public void clingAt(BlockPos log, Direction side, double height) {
        this.trunk = log.immutable();
        // Offset along the side is 0.5 + 0.49/2 + 0.01 = 0.755, so the bounding box sits just
        // outside the log face; height is added to the log's bottom Y.
        Vec3 face = Vec3.atBottomCenterOf(log).add(side.getStepX() * (0.5 + this.getBbWidth() / 2 + 0.01), height,
                side.getStepZ() * (0.5 + this.getBbWidth() / 2 + 0.01));
        this.setPos(face.x, face.y, face.z);
        this.faceTrunk();
        this.clingTicks = CLING_MAX;
        this.setState(CLINGING);
        // Gravity goes off now rather than on the next server step, so the entity does not sag
        // first.
        this.setNoGravity(true);
    }

    public InsectGait.Tracker gait() {
        return this.gait;
    }

    public float getClimbAnim(float partialTicks) {
        // Interpolates between ticks for smooth rendering; partialTicks runs from 0 to 1.
        return Mth.lerp(partialTicks, this.climbAnimO, this.climbAnim);
    }

    public float getFallAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.fallAnimO, this.fallAnim);
    }
}
