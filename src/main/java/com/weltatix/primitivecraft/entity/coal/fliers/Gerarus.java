/*
 * Defines a small ground mob that walks, breeds, flees at speed with a crouch-then-leap, and
 * grazes ripe spore cones until they burst. The server AI step turns fast wanted movement into a
 * crouch countdown and then a hop, and ConeGoal steers the mob to a cone, nibbles it and bursts
 * it. Both publish their pose through three bits of one synced byte. The tick on each side eases
 * the animation values toward those bits, and only on the client does it advance the gait tracker;
 * renderers read the eased values through the partial-tick getters. ConeGoal, eatCone() and the
 * server step share coneTarget and coneCooldown.
 */
package com.weltatix.primitivecraft.entity.coal.fliers;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.GerarusGait;
import com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows;
import com.weltatix.primitivecraft.world.r10.hollows.SporeConeBlock;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/**
 * Gerarus &mdash; spiny-headed protorthopterans of the Root Hollows floor. They walk, crouch and leap
 * away when fleeing at speed, and graze ripe spore cones, which burst when eaten
 * ({@link SporeConeBlock#burst}).
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class Gerarus extends Animal {

    public static final String ID = "gerarus";
    public static final MobCategory CATEGORY = MobCategory.AMBIENT;
    /** Render scale of the model mesh. */
    public static final float MESH_SCALE = 0.6F;

    // TemptGoal and isFood both test this one tag, so it controls both luring and breeding.
    public static final TagKey<Item> FOOD = TagKey.create(Registries.ITEM, PrimitiveCraft.id("gerarus_food"));
    /** Blocks it may naturally spawn on. */
    public static final TagKey<Block> SPAWNABLE_ON = TagKey.create(Registries.BLOCK,
            PrimitiveCraft.id("gerarus_spawnable_on"));

    /** Ticks spent grazing on a cone until it bursts. */
    public static final int NIBBLE_TICKS = 40;
    /** Horizontal range a Gerarus searches for a cone to eat. */
    public static final double NIBBLE_REACH_UNUSED_PLACEHOLDER = 0.0;
    // Horizontal search radius given to findCone; the vertical search extent there is 2.
    public static final int CONE_RANGE = 8;
    /** Reach to put the mouth on the cone before biting. */
    public static final double NIBBLE_REACH = 1.3;
    /** Ticks of crouch-charge before a flee hop springs. */
    public static final int CROUCH_TICKS = 3;
    /** Move-speed threshold (panic and avoid run at 2.2) at which a Gerarus crouch-leaps. */
    public static final double HOP_FROM_SPEED = 1.5;

    // Babies get this fixed box in place of the adult 0.49 by 0.6 box set in configure().
    private static final EntityDimensions BABY_DIMENSIONS =
            EntityDimensions.scalable(0.24F, 0.4F).withEyeHeight(0.39F);

    // Distinct bits of DATA_FLAGS, so setFlag can turn each pose on or off without touching the
    // others.
    private static final int FLAG_FEEDING = 1;
    private static final int FLAG_CROUCH = 2;
    private static final int FLAG_AIRBORNE = 4;
    // Synced to clients so their animation follows the pose the server sets.
    private static final EntityDataAccessor<Byte> DATA_FLAGS =
            SynchedEntityData.defineId(Gerarus.class, EntityDataSerializers.BYTE);

    private final InsectGait.Tracker gait = new InsectGait.Tracker(GerarusGait.SPEC);
    /** Ticks until allowed to look for another cone. */
    private int coneCooldown;
    /** Ticks until another hop, so running animals don't chain-leap. */
    private int hopCooldown;
    /** Crouch-to-hop countdown (server). */
    private int crouchTicks;
    /** The cone block being eaten. */
    private @Nullable BlockPos coneTarget;
    /** Animation accumulators: hop arc, crouch tuck, feeding crouch. */
    private float hopAnim, hopAnimO, crouchAnim, crouchAnimO, feedAnim, feedAnimO;

    public Gerarus(EntityType<? extends Gerarus> type, Level level) {
        super(type, level);
        // The first cone search waits 100 to 399 ticks, so mobs spawned together start looking at
        // different times.
        coneCooldown = 100 + random.nextInt(300);
    }

    public static EntityType.Builder<Gerarus> configure(EntityType.Builder<Gerarus> builder) {
        return builder.sized(0.49F, 0.6F)
                .eyeHeight(0.59F)
                .clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Uses rabbit attributes unchanged.
        return Rabbit.createAttributes();
    }

    /** Natural spawns only underground, in air, above a {@link #SPAWNABLE_ON} block within three blocks below. */
    public static boolean checkSpawnRules(EntityType<Gerarus> type, ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (!CoalFliersConfig.allowsSpawn(CoalFliersConfig.GERARUS_SPAWNS, reason)) return false;
        // Non-natural reasons have already passed the config gate and skip the terrain checks
        // entirely.
        if (!(reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION)) return true;
        if (!CoalFliers.underground(level, pos) || !level.getBlockState(pos).isAir()) return false;
        BlockPos.MutableBlockPos p = pos.mutable();
        // Looks down at most three blocks, and the first non-air block decides. Example: if two
        // blocks are air and a tagged block lies third, the spawn is allowed. A non-tagged solid
        // block one below refuses it, and three air blocks also refuse it.
        for (int i = 0; i < 3; i++) {
            p.move(Direction.DOWN);
            BlockState below = level.getBlockState(p);
            if (!below.isAir()) {
                return below.is(SPAWNABLE_ON);
            }
        }
        return false;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Panic and both avoid goals run at 2.2, above HOP_FROM_SPEED, so they trigger leaps.
        // Tempt, cone-seeking and strolling run at 1.0 or less, so they never do.
        goalSelector.addGoal(1, new PanicGoal(this, 2.2));
        goalSelector.addGoal(2, new BreedGoal(this, 0.8));
        goalSelector.addGoal(3, new TemptGoal(this, 1.0, stack -> stack.is(FOOD), false));
        // Flee from players, and from anything CoalFliers counts as a threat.
        goalSelector.addGoal(4, new AvoidEntityGoal<>(this, Player.class, 8.0F, 2.2, 2.2));
        goalSelector.addGoal(4, new AvoidEntityGoal<>(this, LivingEntity.class, 10.0F, 2.2, 2.2, CoalFliers::isThreat));
        // ConeGoal claims MOVE and LOOK, so any of the lower-numbered goals can take over from it.
        goalSelector.addGoal(5, new ConeGoal());
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(11, new LookAtPlayerGoal(this, Player.class, 10.0F));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // Zero means every pose bit starts off.
        entityData.define(DATA_FLAGS, (byte) 0);
    }

    private boolean flag(int bit) {
        return (entityData.get(DATA_FLAGS) & bit) != 0;
    }

    public void setFlag(int bit, boolean on) {
        byte flags = entityData.get(DATA_FLAGS);
        // Example: with flags 0b101, setFlag(FLAG_AIRBORNE, false) leaves 0b001.
        entityData.set(DATA_FLAGS, (byte) (on ? flags | bit : flags & ~bit));
    }

    public boolean isFeeding() {
        return flag(FLAG_FEEDING);
    }

    public boolean isAirborne() {
        return flag(FLAG_AIRBORNE);
    }

    /** Server: pose flags for the matching client animation. */
    public void setPose(boolean feeding, boolean crouch, boolean airborne) {
        setFlag(FLAG_FEEDING, feeding);
        setFlag(FLAG_CROUCH, crouch);
        setFlag(FLAG_AIRBORNE, airborne);
    }

    public @Nullable BlockPos getConeTarget() {
        return coneTarget;
    }

    /** Server: sets the cone to eat and clears the cone cooldown. */
    public void eatCone(BlockPos pos) {
        // Stores an immutable copy, since the caller's position may be mutable. Zeroing the
        // cooldown lets ConeGoal.canUse accept this target on its next check without a scan, as
        // long as the cone is ripe and cone eating is allowed.
        coneTarget = pos.immutable();
        coneCooldown = 0;
    }

    public InsectGait.Tracker gait() {
        return gait;
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return isBaby() ? BABY_DIMENSIONS : super.getDefaultDimensions(pose);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            double dx = getX() - xo;
            double dz = getZ() - zo;
            // No virtual displacement while airborne, so the launch pose holds (no phase jump on landing).
            gait.tick(isAirborne() ? 0.0F : (float) Math.sqrt(dx * dx + dz * dz), MESH_SCALE * getAgeScale());
        }
        // The previous values are saved before updating, so the getters can interpolate between
        // ticks.
        hopAnimO = hopAnim;
        crouchAnimO = crouchAnim;
        feedAnimO = feedAnim;
        // Runs on both sides from the synced bits. A step of 0.34 goes from 0 to 1 in three ticks
        // (0.34, 0.68, then clamped to 1), and the feed step of 0.2 takes five ticks.
        hopAnim = approach(hopAnim, isAirborne() ? 1.0F : 0.0F, 0.34F);
        crouchAnim = approach(crouchAnim, flag(FLAG_CROUCH) ? 1.0F : 0.0F, 0.34F);
        feedAnim = approach(feedAnim, isFeeding() ? 1.0F : 0.0F, 0.2F);
    }

    private static float approach(float value, float target, float step) {
        // Moves by at most one step and clamps at the target, so it never overshoots.
        return value < target ? Math.min(target, value + step) : Math.max(target, value - step);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (coneCooldown > 0) coneCooldown--;
        if (hopCooldown > 0) hopCooldown--;
        // While airborne, the mob only damps its fall and watches for landing, and the crouch
        // logic is skipped.
        if (isAirborne()) {
            Vec3 v = getDeltaMovement();
            if (v.y < 0.0) {
                // Each tick scales downward speed by 0.75, so -0.4 becomes -0.3.
                setDeltaMovement(v.x, v.y * 0.75, v.z); // a hopper floats down, not falls
            }
            // Landing also needs velocity that is not rising, so the take-off tick, while still
            // touching the ground with upward speed, does not clear the flag.
            if (onGround() && v.y <= 0.0) {
                setFlag(FLAG_AIRBORNE, false);
                // The next hop is blocked for 4 to 9 ticks after landing.
                hopCooldown = 4 + random.nextInt(6);
            }
            return;
        }
        if (crouchTicks > 0) {
            // With CROUCH_TICKS at 3, the hop fires on the third server step after the crouch
            // begins; returning early keeps a new crouch from starting meanwhile.
            if (--crouchTicks == 0) {
                setFlag(FLAG_CROUCH, false);
                hop();
            }
            return;
        }
        // Crouch before a hop only when moving at flee speed.
        boolean fleeing = getMoveControl().hasWanted() && getMoveControl().getSpeedModifier() >= HOP_FROM_SPEED;
        if (fleeing && onGround() && hopCooldown == 0 && !isInWater()) {
            crouchTicks = CROUCH_TICKS;
            setFlag(FLAG_CROUCH, true);
        }
    }

    /** The leap: a jump plus a forward push along the wanted direction. */
    private void hop() {
        Vec3 wanted = new Vec3(
                getMoveControl().getWantedX() - getX(), 0.0, getMoveControl().getWantedZ() - getZ());
        // If the wanted point is within 0.01 blocks horizontally (squared length 1e-4), the leap
        // follows the body's yaw instead.
        Vec3 dir = wanted.lengthSqr() > 1.0E-4 ? wanted.normalize() : Vec3.directionFromRotation(0.0F, getYRot());
        jumpFromGround();
        // Adds a horizontal push of 0.30 blocks per tick along the chosen direction, on top of the
        // jump.
        setDeltaMovement(getDeltaMovement().add(dir.x * 0.30, 0.0, dir.z * 0.30));
        setFlag(FLAG_AIRBORNE, true);
        playSound(SoundEvents.PHANTOM_FLAP, 0.25F, 2.0F);
    }

    private boolean mayEatCones(ServerLevel level) {
        // Cone eating needs both the config toggle and the griefing check to pass.
        return CoalFliersConfig.on(CoalFliersConfig.GERARUS_EATS_CONES)
                && EventHooks.canEntityGrief(level, this);
    }

    private static boolean ripeCone(BlockState state) {
        // The block type is checked first, because reading RIPE from a block state without that
        // property would throw.
        return state.is(ModR10Hollows.SPORE_CONE.get()) && state.getValue(SporeConeBlock.RIPE);
    }

    /** The nearest ripe cone within {@link #CONE_RANGE}, or null. */
    private @Nullable BlockPos findCone(ServerLevel level) {
        // Searches a horizontal radius of 8 and a vertical extent of 2 around the mob's block. The
        // match is copied to an immutable position because the search position is mutable.
        Optional<BlockPos> found = BlockPos.findClosestMatch(blockPosition(), CONE_RANGE, 2,
                p -> ripeCone(level.getBlockState(p)));
        return found.map(BlockPos::immutable).orElse(null);
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        // Wild mobs always despawn when far away; bred young escape this only through
        // setPersistenceRequired below.
        return true;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(FOOD);
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // create() can return null, so the offspring may be null.
        Gerarus young = ModCoalFliers.GERARUS.get().create(level, EntitySpawnReason.BREEDING);
        if (young != null) young.setPersistenceRequired();
        return young;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.SILVERFISH_STEP, 0.10F, 1.4F);
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SILVERFISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 1.3F; // higher, insect-like pitch
    }

    /** Client: 0..1 hop arc across the leap. */
    public float getHopAnim(float partial) {
        // Each getter interpolates from the previous tick's value to the current one by partial
        // ticks, giving a result from 0 to 1.
        return Mth.lerp(partial, hopAnimO, hopAnim);
    }

    /** Client: 0..1 crouch tuck before the leap. */
    public float getCrouchAnim(float partial) {
        return Mth.lerp(partial, crouchAnimO, crouchAnim);
    }

    /** Client: 0..1 feeding crouch. */
    public float getFeedAnim(float partial) {
        return Mth.lerp(partial, feedAnimO, feedAnim);
    }

    /** Find a ripe cone; approach, bite through {@link #NIBBLE_TICKS}, then the cone bursts. */
    private class ConeGoal extends Goal {

        /**
         * nextScan counts down the calls until the next full cone scan. tries counts the ticks
         * spent in this run, up to 300. nibble counts the ticks spent at reach.
         */
        private int nextScan;
        private int tries;
        private int nibble;

        ConeGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Gated to the server, to an expired cooldown, and to cone eating being allowed.
            if (!(level() instanceof ServerLevel level) || coneCooldown > 0 || !mayEatCones(level)) {
                return false;
            }
            // A standing target is kept while it is still a ripe cone.
            if (coneTarget != null && ripeCone(level.getBlockState(coneTarget))) {
                return true;
            }
            // nextScan starts at 0, so the first call drops it to -1 and scans at once. After
            // that, scans come every 100 to 199 calls.
            if (--nextScan > 0) return false; // full scans are throttled
            nextScan = 100 + random.nextInt(100);
            coneTarget = findCone(level);
            return coneTarget != null;
        }

        @Override
        public boolean canContinueToUse() {
            BlockPos cone = coneTarget;
            // The goal gives up after 300 ticks, or as soon as the cone is gone or no longer ripe.
            return cone != null && tries < 300 && ripeCone(level().getBlockState(cone));
        }

        @Override
        public void start() {
            tries = 0;
            // Nibble progress resets each run, so an interrupted bite starts over.
            nibble = 0;
        }

        @Override
        public void stop() {
            // Clearing the target means the next canUse has to scan again, subject to the scan
            // throttle.
            coneTarget = null;
            setFlag(FLAG_FEEDING, false);
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticking every game tick makes tries and nibble count real ticks, so the bite lasts
            // 40 ticks.
            return true;
        }

        @Override
        public void tick() {
            BlockPos cone = coneTarget;
            if (cone == null || !(level() instanceof ServerLevel level)) return;
            tries++;
            Vec3 centre = Vec3.atBottomCenterOf(cone);
            getLookControl().setLookAt(centre.x, centre.y + 0.2, centre.z);
            double dx = centre.x - getX();
            double dz = centre.z - getZ();
            // The mob is at reach when it is within 1.3 blocks horizontally and 1.5 blocks
            // vertically of the cone's bottom centre.
            boolean atReach = dx * dx + dz * dz < NIBBLE_REACH * NIBBLE_REACH
                    && Math.abs(centre.y - getY()) < 1.5;
            if (atReach) {
                getNavigation().stop();
                // Holding its own position at speed 0 and zeroing horizontal velocity keeps the
                // mob still, while gravity still acts.
                getMoveControl().setWantedPosition(getX(), getY(), getZ(), 0.0);
                setDeltaMovement(getDeltaMovement().multiply(0.0, 1.0, 0.0));
                setFlag(FLAG_FEEDING, true);
                // After 40 ticks at reach the cone bursts, the mob rests 600 to 1199 ticks, and
                // the null target makes canContinueToUse fail.
                if (++nibble >= NIBBLE_TICKS) {
                    SporeConeBlock.burst(level, cone, level.getBlockState(cone));
                    playSound(SoundEvents.GENERIC_EAT.value(), 0.4F, 1.6F);
                    coneCooldown = 600 + random.nextInt(600); // rest before the next cone
                    coneTarget = null;
                }
                return;
            }
            setFlag(FLAG_FEEDING, false);
            double d = Math.sqrt(dx * dx + dz * dz);
            // The stand point is 0.9 blocks short of the cone centre, on the mob's side. Example:
            // with the mob at x=10 and the cone at x=14, d is 4 and k is 0.225, so sx is 13.1,
            // inside reach. Within 0.001 blocks the stand point is the centre.
            double k = d > 1.0E-3 ? 0.9 / d : 0.0;
            double sx = centre.x - dx * k;
            double sz = centre.z - dz * k;
            // On ticks 1, 21, 41 and so on, when farther than 2.5 blocks, the mob repaths. Between
            // those ticks it leaves an active path alone. When close, or once the navigator is
            // done, it steers straight with the move control.
            if (tries % 20 == 1 && d > 2.5) {
                getNavigation().moveTo(sx, centre.y, sz, 1.0); // terrain-aware for longer routes
            } else if (d > 2.5 && !getNavigation().isDone()) {
                // keep the navigator's route
            } else {
                getMoveControl().setWantedPosition(sx, centre.y, sz, 1.0);
            }
        }
    }
}
