package com.weltatix.primitivecraft.entity.coal.oddities;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Weigeltisaurus — a small gliding reptile of the coal forest.
 * <ul>
 *   <li><b>Perching</b> — walks the ground, finds a trunk and clings to it, climbing up the
 *       bark to a chosen height.</li>
 *   <li><b>Glide</b> — launched from the bark along a sampled line, it sails
 *       ({@code GLIDE_SPEED}) until it hits a surface, lands, enters water, or the time cap.</li>
 *   <li><b>Display</b> — a nearby threat or loud player makes it raise its folds for a beat;
 *       when clinging, it then glides away.</li>
 * </ul>
 */
public class Weigeltisaurus extends Animal {

    public static final String ID = "weigeltisaurus";
    public static final MobCategory CATEGORY = MobCategory.AMBIENT;
    public static final float MESH_SCALE = 1.0f;

    /** vertical fall multiplier while airborne. */
    public static final double SLOW_FALL = 0.6;
    /** horizontal glide speed after launch. */
    public static final double GLIDE_SPEED = 0.28;
    /** trunk-climb rise per tick. */
    public static final double CLIMB_SPEED = 0.06;
    /** ticks the display lasts. */
    public static final int DISPLAY_TICKS = 16;
    /** alarm trigger range. */
    public static final double ALARM_RANGE = 6D;
    /** loud-nearby-player radius. */
    public static final double PLAYER_ALARM = 4D;
    /** line-of-sight scan range for launches. */
    public static final double GLIDE_REACH = 16D;
    /** shortest usable glide line. */
    public static final double GLIDE_MIN = 3D;
    /** hard cap on glide duration if nothing else stops it. */
    public static final int MAX_GLIDE_TICKS = 160;

    private static final int FLAG_CLINGING = 1;
    private static final int FLAG_GLIDING = 1 << 1;
    private static final int FLAG_DISPLAY = 1 << 2;

    private static final EntityDataAccessor<Byte> DATA_FLAGS = SynchedEntityData.defineId(
            Weigeltisaurus.class, EntityDataSerializers.BYTE);
    /** 3D data value of the clung trunk face, or 0 when not clinging. */
    private static final EntityDataAccessor<Byte> DATA_WALL = SynchedEntityData.defineId(
            Weigeltisaurus.class, EntityDataSerializers.BYTE);

    private final InsectGait.Tracker gait = new InsectGait.Tracker(WeigeltisaurusGait.SPEC);

    /** target height to climb to on the trunk. */
    private double perchY;
    private int restTicks;
    private int glideTicks;
    private int displayTicks;
    private int alarmScanIn;
    /** glide away from the trunk once the display ends, if still clinging. */
    private boolean fleeAfterDisplay;
    /** horizontal launch direction. */
    private Vec3 glideDir = Vec3.ZERO;

    // number of launches so far
    public int glides;

    // smoothed client motion for the renderer
    private float glideAnim;
    private float glideAnimO;
    private float displayAnim;
    private float displayAnimO;
    private float clingAnim;
    private float clingAnimO;

    public Weigeltisaurus(EntityType<? extends Weigeltisaurus> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<Weigeltisaurus> configure(
            EntityType.Builder<Weigeltisaurus> builder) {
        return builder.sized(0.4f, 0.7f).eyeHeight(0.644f).clientTrackingRange(10);
    }

    /** reuses the chicken's attributes. */
    public static AttributeSupplier.Builder createAttributes() {
        return Chicken.createAttributes();
    }

    /**
     * Spawns only when the config allows the reason, on forest floor or trunk blocks, and with a
     * trunk in clear sight within five blocks along one of the eight horizontal directions.
     */
    public static boolean checkSpawnRules(EntityType<Weigeltisaurus> type, ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (!CoalOdditiesConfig.allowsSpawn(CoalOdditiesConfig.WEIGELTISAURUS, reason)) {
            return false;
        }
        BlockState below = level.getBlockState(pos.below());
        if (!below.is(CoalOddities.FLOOR) && !below.is(CoalOddities.TRUNKS)) {
            return false;
        }
        // must be near a trunk
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                // Each ray walks up to five blocks and stops at the first solid block, so a trunk
                // hidden behind another block does not count. Diagonal steps cover (±r, ±r), so
                // they reach further in true distance than the straight ones.
                for (int r = 1; r <= 5; r++) {
                    BlockPos p = pos.offset(dx * r, 0, dz * r);
                    if (level.getBlockState(p).is(CoalOddities.TRUNKS)) {
                        return true;
                    }
                    if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) {
                        break;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public float getWalkTargetValue(BlockPos pos, LevelReader level) {
        // A flat walk-target value means random wandering prefers no block.
        return 0f;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.4) {
            @Override
            public boolean canUse() {
                // Panic runs only on the ground, so it never steers a clinging or gliding body.
                return Weigeltisaurus.this.onGround() && super.canUse();
            }
        });
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, LivingEntity.class, (float) ALARM_RANGE, 1.0, 1.4,
                this::alarmedBy) {
            @Override
            public boolean canUse() {
                return Weigeltisaurus.this.onGround() && !Weigeltisaurus.this.isClinging()
                        && super.canUse();
            }
        });
        goalSelector.addGoal(3, new ToTrunkGoal());
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0) {
            @Override
            public boolean canUse() {
                return !Weigeltisaurus.this.isClinging() && !Weigeltisaurus.this.isGliding()
                        && super.canUse();
            }
        });
        goalSelector.addGoal(5, new RandomLookAroundGoal(this) {
            @Override
            public boolean canUse() {
                return !Weigeltisaurus.this.isGliding() && super.canUse();
            }
        });
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_FLAGS, (byte) 0);
        entityData.define(DATA_WALL, (byte) 0);
    }

    private boolean flag(int bit) {
        return (entityData.get(DATA_FLAGS) & bit) != 0;
    }

    private void setFlag(int bit, boolean on) {
        byte flags = entityData.get(DATA_FLAGS);
        entityData.set(DATA_FLAGS, (byte) (on ? (flags | bit) : (flags & ~bit)));
    }

    public boolean isClinging() {
        return flag(FLAG_CLINGING);
    }

    public boolean isGliding() {
        return flag(FLAG_GLIDING);
    }

    public boolean isDisplaying() {
        return flag(FLAG_DISPLAY);
    }

    /** the trunk face being clung to, or null when not clinging. */
    public @Nullable Direction getWall() {
        byte id = entityData.get(DATA_WALL);
        // Only horizontal faces (2 to 5) are valid; 0 marks the unattached state.
        return id >= 2 && id <= 5 ? Direction.from3DDataValue(id) : null;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null; // cannot breed
    }

    // ==========================================================
    // Movement and gliding physics.
    // ==========================================================

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        return !hasCustomName();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // While clinging, no gravity applies and tickCling sets motion, so the fall damping is
        // skipped.
        if (isClinging()) {
            // pinned to the trunk
            return;
        }
        Vec3 m = getDeltaMovement();
        // Only downward motion is damped, so the launch's upward throw is kept whole.
        if (!onGround() && m.y < 0D) {
            // slow any fall while airborne
            setDeltaMovement(m.multiply(1D, SLOW_FALL, 1D));
        }
        // Vertical speed is left alone, so the glide descends under gravity slowed by SLOW_FALL
        // while the horizontal speed stays at GLIDE_SPEED.
        if (isGliding() && !level().isClientSide()) {
            // keep the launch heading's horizontal speed; vertical motion stays free
            Vec3 now = getDeltaMovement();
            setDeltaMovement(glideDir.x * GLIDE_SPEED, now.y, glideDir.z * GLIDE_SPEED);
        }
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return random.nextInt(4) == 0 ? SoundEvents.ARMADILLO_AMBIENT : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ARMADILLO_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ARMADILLO_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.ARMADILLO_STEP, 0.1f, 1.6f);
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 1.5f; // little reptile voice
    }

    // ==========================================================
    // Behavior helpers.
    // ==========================================================

    /** startle test: loud players near enough, or any threat close enough. */
    public boolean alarmedBy(LivingEntity e) {
        // Loud players alarm within PLAYER_ALARM; threats within ALARM_RANGE, compared squared: 6
        // gives 36.
        return CoalOddities.isLoudPlayer(this, e, PLAYER_ALARM)
                || CoalOddities.isThreat(this, e) && e.distanceToSqr(this) < (ALARM_RANGE * ALARM_RANGE);
    }

    /** raise the display for a beat; optionally glide off the trunk afterwards. */
    public void display(boolean thenFlee) {
        displayTicks = DISPLAY_TICKS;
        fleeAfterDisplay = thenFlee;
        setFlag(FLAG_DISPLAY, true);
        // startled squeak + wing rush
        playSound(SoundEvents.ARMADILLO_PEEK, 0.8f, 1.6f);
        playSound(SoundEvents.PARROT_FLY, 0.6f, 0.7f);
    }

    /** an adjacent trunk at least two blocks tall, if any. */
    public @Nullable Direction findTrunk() {
        BlockPos pos = blockPosition();
        for (Direction dir : Direction.Plane.HORIZONTAL.shuffledCopy(random)) {
            BlockPos t = pos.relative(dir);
            if (level().getBlockState(t).is(CoalOddities.TRUNKS)
                    && level().getBlockState(t.above()).is(CoalOddities.TRUNKS)) {
                return dir;
            }
        }
        return null;
    }

    /** attach to the trunk face in the given direction and climb up to the given height. */
    public void cling(Direction dir, double height) {
        BlockPos pos = blockPosition();
        // snap to the bark surface so it is really against the trunk
        double half = getBbWidth() / 2D;
        // The bark face is the block edge at 0.5 from centre; the body's half-width (0.2 for width
        // 0.4) plus 0.01 is subtracted so the box sits just short of the trunk, e.g. stepX = 1
        // gives x = block + 0.5 + 0.29 = block + 0.79. Only the axis facing the wall is snapped;
        // the other keeps its position.
        double x = dir.getStepX() == 0 ? getX() : pos.getX() + 0.5 + dir.getStepX() * (0.5 - half - 0.01);
        double z = dir.getStepZ() == 0 ? getZ() : pos.getZ() + 0.5 + dir.getStepZ() * (0.5 - half - 0.01);
        setPos(x, getY(), z);
        perchY = getY() + height;
        restTicks = 0;
        entityData.set(DATA_WALL, (byte) dir.get3DDataValue());
        setFlag(FLAG_CLINGING, true);
        setFlag(FLAG_GLIDING, false);
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);
        getNavigation().stop();
        faceWall(dir);
    }

    /** let go of the bark entirely. */
    public void letGo() {
        setFlag(FLAG_CLINGING, false);
        entityData.set(DATA_WALL, (byte) 0);
        setNoGravity(false);
    }

    private void faceWall(Direction dir) {
        float yaw = dir.toYRot();
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    private void tickCling(ServerLevel level) {
        Direction dir = getWall();
        // The flag can say clinging while the synced wall is invalid; the entity then drops rather
        // than staying stuck with no face.
        if (dir == null) {
            letGo();
            return;
        }
        faceWall(dir);
        BlockPos at = blockPosition();
        // let go once the bark face beside it is gone
        if (!level.getBlockState(at.relative(dir)).is(CoalOddities.TRUNKS)) {
            letGo();
            return;
        }
        // rise only while bark continues above and the space above is clear, and not while
        // displaying
        boolean barkAbove = level.getBlockState(at.above().relative(dir)).is(CoalOddities.TRUNKS)
                && level.getBlockState(at.above()).getCollisionShape(level, at.above()).isEmpty();
        // The climb is capped at CLIMB_SPEED and by the distance left to perchY. It can be
        // negative when perchY is below the current height, so the next line clamps it to zero
        // instead of sliding down.
        double up = displayTicks > 0 || !barkAbove ? 0D : Math.min(CLIMB_SPEED, perchY - getY());
        setDeltaMovement(0D, Math.max(0D, up), 0D);
        // restTicks counts only ticks with no real climb, so the rest timer starts once the perch
        // height is reached or the bark runs out.
        if (up <= 0.001D) {
            restTicks++;
        }
        // after resting a while, occasionally glide off
        if (displayTicks == 0 && restTicks > 60 && random.nextInt(200) == 0) {
            glideFromTrunk(level);
        }
    }

    /**
     * Samples ten headings away from the wall. Prefers the longest line that ends on a trunk
     * face at least GLIDE_MIN away; otherwise the longest other line, if it reaches GLIDE_MIN.
     */
    public @Nullable Vec3 findGlideLine(ServerLevel level) {
        Direction wall = getWall();
        float away = wall != null ? wall.getOpposite().toYRot() : getYRot();
        Vec3 eye = position().add(0D, 0.35, 0D);
        Vec3 bestTrunk = null;
        double bestTrunkDist = 0D;
        Vec3 bestOpen = null;
        double bestOpenDist = 0D;
        for (int i = 0; i < 10; i++) {
            // Headings spread over ±80 degrees around the direction facing away from the wall, so
            // no sample points back into the trunk.
            float yaw = away + (random.nextFloat() - 0.5f) * 160f;
            Vec3 dir = Vec3.directionFromRotation(0f, yaw);
            // the ray reaches GLIDE_REACH blocks out and drops 6.4 blocks, following the glide's descent
            Vec3 to = eye.add(dir.scale(GLIDE_REACH)).add(0D, -6.4, 0D);
            BlockHitResult hit = level.clip(new ClipContext(eye, to, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.ANY, this));
            // Only horizontal distance is compared, so a line that ends lower but further out
            // still counts as longer.
            double d = hit.getLocation().subtract(eye).horizontalDistance();
            // A trunk counts only when a side face is hit, since the glide clings to trunks by
            // colliding with them sideways. A trunk hit closer than GLIDE_MIN falls through to the
            // open-line branch.
            if (hit.getType() == HitResult.Type.BLOCK && hit.getDirection().getAxis().isHorizontal()
                    && level.getBlockState(hit.getBlockPos()).is(CoalOddities.TRUNKS) && d >= GLIDE_MIN) {
                if (d > bestTrunkDist) {
                    bestTrunkDist = d;
                    bestTrunk = dir;
                }
            } else if (d > bestOpenDist) {
                bestOpenDist = d;
                bestOpen = dir;
            }
        }
        // prefer a trunk to land on; otherwise a long enough open line; otherwise none
        return bestTrunk != null ? bestTrunk : bestOpenDist >= GLIDE_MIN ? bestOpen : null;
    }

    /** launch outward from the bark; no usable line means stay. */
    public boolean glideFromTrunk(ServerLevel level) {
        Vec3 dir = findGlideLine(level);
        if (dir == null) {
            restTicks = 0; // rest again before the next try
            return false;
        }
        launch(dir);
        return true;
    }

    public void launch(Vec3 dir) {
        Vec3 flat = new Vec3(dir.x, 0D, dir.z).normalize();
        // The wall is read before letGo clears DATA_WALL, because the push-off below still needs
        // it.
        Direction wall = getWall();
        // always off the trunk first
        if (isClinging()) {
            letGo();
        }
        // the launch must carry the body clear of its own bark.
        if (wall != null) {
            // The outward normal points away from the clung face. If the heading's outward
            // component is below 0.2, the missing part is added along the normal before
            // renormalising, so a heading parallel to the bark (dot 0) becomes (flat +
            // 0.2·out).normalize().
            Vec3 out = new Vec3(-wall.getStepX(), 0D, -wall.getStepZ());
            double into = flat.dot(out);
            if (into < 0.2) {
                flat = flat.add(out.scale(0.2 - into)).normalize();
            }
        }
        glideDir = flat;
        glideTicks = 0;
        glides++;
        setFlag(FLAG_GLIDING, true);
        getNavigation().stop();
        // atan2 measures from +X while Minecraft yaw 0 faces +Z, so 90 degrees is subtracted to
        // turn the heading into a yaw; e.g. flat = (0, 0, 1) gives 90 - 90 = 0.
        float yaw = (float) (Mth.atan2(flat.z, flat.x) * Mth.RAD_TO_DEG) - 90f;
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
        // a small upward throw at launch; aiStep then carries the heading speed
        setDeltaMovement(flat.x * GLIDE_SPEED, 0.08, flat.z * GLIDE_SPEED);
        playSound(SoundEvents.BAT_TAKEOFF, 0.5f, 1.4f);
    }

    private void tickGlide(ServerLevel level) {
        glideTicks++;
        // On a timeout or entering water, only the flag is cleared, with no landing sound.
        if (isInWater() || glideTicks > MAX_GLIDE_TICKS) {
            setFlag(FLAG_GLIDING, false);
            return;
        }
        if (horizontalCollision) {
            // hit something: the glide ends, and if it is a trunk, cling to it
            Direction face = Direction.getApproximateNearest(glideDir.x, 0D, glideDir.z);
            BlockPos t = blockPosition().relative(face);
            setFlag(FLAG_GLIDING, false);
            if (level.getBlockState(t).is(CoalOddities.TRUNKS)) {
                // Cling heights after a glide run from 1.5 to 5.5 blocks above the landing point,
                // lower than the 2 to 10 used when walking up.
                cling(face, 1.5 + random.nextDouble() * 4D);
                playSound(SoundEvents.ARMADILLO_LAND, 0.6f, 1.5f);
            }
            return;
        }
        // The first two ticks are skipped because the launch may start on the ground before the
        // upward throw lifts it.
        if (onGround() && glideTicks > 2) {
            setFlag(FLAG_GLIDING, false);
            playSound(SoundEvents.ARMADILLO_LAND, 0.6f, 1.5f);
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // The decrement happens only while displayTicks is positive, so the counter stops at zero
        // and the end-of-display branch runs once.
        if (displayTicks > 0 && --displayTicks == 0) {
            setFlag(FLAG_DISPLAY, false);
            if (fleeAfterDisplay && isClinging()) {
                glideFromTrunk(level);
            }
        }
        // alarm scan every 10 ticks, never mid-glide or mid-display
        if (--alarmScanIn <= 0) {
            alarmScanIn = 10;
            if (displayTicks == 0 && !isGliding()) {
                boolean alarmed = !level.getEntitiesOfClass(LivingEntity.class,
                        getBoundingBox().inflate(ALARM_RANGE, 4D, ALARM_RANGE),
                        this::alarmedBy).isEmpty();
                if (alarmed) {
                    // Only a clinging animal flees after its display; one on the ground just shows
                    // it and leaves escape to the avoid and panic goals.
                    display(isClinging());
                }
            }
        }
        if (isClinging()) {
            tickCling(level);
        } else if (isGliding()) {
            tickGlide(level);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        if (hurt && isAlive() && isClinging()) {
            // a hit on the bark makes it glide off
            glideFromTrunk(level);
        }
        return hurt;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            glideAnimO = glideAnim;
            // Rises are eased at up to 0.3 per tick and falls at up to 0.2, so the glide pose
            // settles in about four ticks and leaves in five.
            glideAnim += Mth.clamp((isGliding() ? 1F : 0F) - glideAnim, -0.2F, 0.3F);
            displayAnimO = displayAnim;
            displayAnim += Mth.clamp((isDisplaying() ? 1F : 0F) - displayAnim, -0.15F, 0.35F);
            clingAnimO = clingAnim;
            clingAnim += Mth.clamp((isClinging() ? 1F : 0F) - clingAnim, -0.25F, 0.25F);
            // the gait advances by distance moved, except while airborne
            double dx = getX() - xo;
            double dy = getY() - yo;
            double dz = getZ() - zo;
            // The gait stops only in free fall or a glide; while clinging the climbing distance
            // still drives it.
            boolean airborne = isGliding() || !onGround() && !isClinging();
            gait.tick(airborne ? 0F : (float) Math.sqrt(dx * dx + dy * dy + dz * dz), MESH_SCALE);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The wall is saved only while clinging, so the stored value is 0 otherwise and loading
        // does not reattach.
        output.putByte("Wall", isClinging() ? entityData.get(DATA_WALL) : (byte) 0);
        output.putDouble("PerchY", perchY);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        byte wall = input.getByteOr("Wall", (byte) 0);
        // Without a saved value the perch target is the current height, so it does not climb after
        // loading.
        perchY = input.getDoubleOr("PerchY", getY());
        // 2 to 5 are the 3D data values of the horizontal directions; any other stored value
        // leaves the entity unattached.
        if (wall >= 2 && wall <= 5) {
            entityData.set(DATA_WALL, wall);
            setFlag(FLAG_CLINGING, true);
            setNoGravity(true);
        }
    }

    /** command a glide along a heading. */
    public void glideYaw(float yawDeg) {
        launch(Vec3.directionFromRotation(0f, yawDeg));
    }

    /** force a pose: "glide", "display", or anything else to clear both. */
    public void showState(String state) {
        switch (state) {
            case "glide" -> {
                setFlag(FLAG_GLIDING, true);
                glideDir = Vec3.directionFromRotation(0f, getYRot());
                setNoGravity(true);
                // A large negative start means MAX_GLIDE_TICKS is only reached after more than
                // 100000 ticks. No gravity keeps the pose level.
                glideTicks = -100000; // keeps the glide from timing out
            }
            case "display" -> display(false);
            default -> {
                setFlag(FLAG_GLIDING, false);
                setFlag(FLAG_DISPLAY, false);
            }
        }
    }

    public InsectGait.Tracker gait() {
        return gait;
    }

    public float getGlideAnim(float partialTicks) {
        return Mth.lerp(partialTicks, glideAnimO, glideAnim);
    }

    public float getDisplayAnim(float partialTicks) {
        return Mth.lerp(partialTicks, displayAnimO, displayAnim);
    }

    public float getClingAnim(float partialTicks) {
        return Mth.lerp(partialTicks, clingAnimO, clingAnim);
    }

    // ==========================================================

    /**
     * Walk to bark: look for a trunk at least two blocks tall nearby, walk beside it, then cling
     * at a random height.
     */
    private class ToTrunkGoal extends Goal {

        private @Nullable BlockPos foot;
        private int lookIn;

        ToTrunkGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            Weigeltisaurus self = Weigeltisaurus.this;
            if (self.isClinging() || self.isGliding() || !self.onGround()) {
                return false;
            }
            // lookIn starts at 0, so the first call searches at once; later searches wait 60 to
            // 119 ticks.
            if (--lookIn > 0) {
                return false;
            }
            lookIn = 60 + self.random.nextInt(60);
            Direction here = self.findTrunk();
            // A trunk already beside it is climbed at once, and the goal itself does not start.
            if (here != null) {
                self.cling(here, 2D + self.random.nextDouble() * 8D);
                return false;
            }
            foot = nearestFoot();
            return foot != null;
        }

        /** the nearest open block beside a two-high trunk within 6 blocks on this level. */
        private @Nullable BlockPos nearestFoot() {
            Weigeltisaurus self = Weigeltisaurus.this;
            BlockPos at = self.blockPosition();
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            // Only the animal's own height is scanned, over a 13 by 13 area. Distances are
            // compared squared.
            for (BlockPos p : BlockPos.betweenClosed(at.offset(-6, 0, -6), at.offset(6, 0, 6))) {
                if (self.level().getBlockState(p).is(CoalOddities.TRUNKS)
                        && self.level().getBlockState(p.above()).is(CoalOddities.TRUNKS)) {
                    for (Direction d : Direction.Plane.HORIZONTAL) {
                        BlockPos f = p.relative(d);
                        if (self.level().getBlockState(f).getCollisionShape(self.level(), f).isEmpty()) {
                            double dist = f.distSqr(at);
                            if (dist < bestD) {
                                bestD = dist;
                                // betweenClosed reuses one mutable position, so the result is
                                // copied before the next step changes it.
                                best = f.immutable();
                            }
                        }
                    }
                }
            }
            return best;
        }

        @Override
        public boolean canContinueToUse() {
            Weigeltisaurus self = Weigeltisaurus.this;
            // The goal ends when the path is done or when cling or glide starts from tick.
            return !self.isClinging() && !self.isGliding() && !self.getNavigation().isDone();
        }

        @Override
        public void start() {
            BlockPos f = foot;
            if (f != null) {
                Weigeltisaurus.this.getNavigation().moveTo(f.getX() + 0.5, f.getY(),
                        f.getZ() + 0.5, 1.2);
            }
        }

        @Override
        public void tick() {
            // once it has gotten close, whichever trunk is beside it will do
            Weigeltisaurus self = Weigeltisaurus.this;
            Direction d = self.findTrunk();
            if (d != null) {
                self.cling(d, 2D + self.random.nextDouble() * 8D);
            }
        }
    }
}
