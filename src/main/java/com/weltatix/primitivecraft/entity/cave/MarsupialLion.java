/*
 * Runs a cave predator that finds a ledge above a drop, walks to the foot of the wall, climbs up,
 * perches, and leaps onto a target below to hold and bite it. One synced mode byte drives this:
 * customServerAiStep sends each server tick to the handler for GROUND, CLIMB, PERCHED, LEAP or
 * PIN. Each handler moves to the next mode through setMode, which resets the shared modeTicks
 * counter that every timeout reads. The ledge, drop and foot fields hold the current plan:
 * findLedge and climbTo fill them, the ground and climb handlers use them, and leaveLedge or a
 * failed path clears them. On the client, tick eases per-mode pose weights that the getters
 * interpolate for rendering, and bites arrive as an entity event.
 */
package com.weltatix.primitivecraft.entity.cave;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.CaveFaunaConfig;
import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.HerdAnimal;
import com.weltatix.primitivecraft.entity.herd.gait.MarsupialLionGait;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.polarbear.PolarBear;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Cave-dwelling ambush predator. It climbs cliff walls to a ledge, perches there, and drops onto
 * small prey or lone players below, pinning them with a bite grip.
 *
 * Five body modes:
 *  GROUND  walks around, or walks to the foot of a ledge it picked.
 *  CLIMB   climbs straight up the wall to the ledge; gives up after a while.
 *  PERCHED sits on the ledge facing the drop and watches for a target below.
 *  LEAP    jumps down at the target, steering toward it.
 *  PIN     holds the target with the shared CaveFaunaGrip and bites it periodically.
 */
public class MarsupialLion extends Animal implements HerdAnimal {

    public static final String ID = "marsupial_lion";
    public static final MobCategory CATEGORY = MobCategory.CREATURE;
    /**
     * Entity types in this tag are the only non-player targets wouldDropOn accepts, and they must
     * also pass the MAX_PREY_WIDTH test.
     */
    public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE,
            PrimitiveCraft.id("marsupial_lion_prey"));
    /**
     * Natural spawns need the block under the spawn position to carry this tag; spawn eggs and
     * spawners skip the check.
     */
    public static final TagKey<Block> SPAWNABLE_ON = TagKey.create(Registries.BLOCK,
            PrimitiveCraft.id("marsupial_lions_spawnable_on"));

    public static final int MIN_PERCH = 3;           // minimum drop below a ledge
    public static final int MAX_PERCH = 8;           // maximum drop below a ledge
    public static final int LEDGE_RADIUS = 10;       // scan range in blocks
    public static final double POUNCE_RANGE = 6.0D;  // horizontal pounce reach
    public static final double MIN_DROP = 2.0D;      // target must be at least this far below
    public static final int TELL_TICKS = 20;         // warning ticks before the pounce
    /**
     * Hold length for non-player victims, passed to the grip when a pin starts.
     */
    public static final int PIN_TICKS = 40;
    public static final int PLAYER_PIN_TICKS = 30;   // players are held for a shorter time
    public static final int BITE_INTERVAL = 20;
    public static final float ESCAPE_DAMAGE = 4.0F;
    public static final int ALONE_RADIUS = 10;       // no one else may be within this radius of a player target
    public static final double CLIMB_SPEED = 0.15D;
    public static final int WATCH_INTERVAL = 10;
    /**
     * Perch countdown; it pauses during the warning phase, because tickPerched returns before
     * decrementing it.
     */
    public static final int PERCH_TICKS = 1800;
    /**
     * Set when a pinned victim dies; while above zero the perched scan for targets is skipped.
     */
    public static final int FED_TICKS = 2400;
    public static final double ATTACK_SPEED = 1.25D;
    public static final float MAX_PREY_WIDTH = 1.0F; // widest prey it drops on
    /**
     * Values stored in DATA_MODE; the server tick resets any other value to GROUND.
     */
    public static final byte GROUND = 0, CLIMB = 1, PERCHED = 2, LEAP = 3, PIN = 4;
    /**
     * Entity event byte that tells clients to restart the bite animation.
     */
    private static final byte EVENT_BITE = 74;
    /**
     * Length of the bite animation in ticks; getBiteAnim maps it onto a half sine wave.
     */
    private static final int BITE_ANIM = 8;
    /**
     * Synced so the client pose easing and getAmbientSound see the same mode as the server.
     */
    private static final EntityDataAccessor<Byte> DATA_MODE =
            SynchedEntityData.defineId(MarsupialLion.class, EntityDataSerializers.BYTE);
    /**
     * Static grip built with the same id and escape damage as each lion's own grip, used by
     * isPinnedByOne, which has no lion instance.
     */
    private static final CaveFaunaGrip GRIP_ID = new CaveFaunaGrip("marsupial_lion", ESCAPE_DAMAGE);
    private final GaitTracker gait = new GaitTracker(MarsupialLionGait.SPEC);
    /**
     * This lion's grip, whose single held entity is returned by held(); it is started in pin,
     * advanced in the PIN tick, and released by endPin, die and remove.
     */
    private final CaveFaunaGrip grip = new CaveFaunaGrip("marsupial_lion", ESCAPE_DAMAGE);

    /**
     * Block the lion perches in; while non-null, ClimbGoal treats the plan as already chosen and
     * skips a new search.
     */
    @Nullable
    private BlockPos ledge;
    /**
     * Horizontal side of the ledge that faces the open drop; the lion faces the opposite way while
     * climbing and this way once perched.
     */
    private Direction drop = Direction.NORTH;
    @Nullable
    private BlockPos foot; // stand block to climb from
    /**
     * Ticks since the last actual mode change; every timeout in the mode handlers counts against
     * it.
     */
    private int modeTicks;
    /**
     * Counts down only while in GROUND with no target.
     */
    private int groundTicks = 100;      // ticks on the ground before looking for a ledge
    private int perchTicks;
    private int fedTicks;               // after a kill it stops hunting for a while
    /**
     * Set to 100 on every ledge scan by ClimbGoal, so the large block scan does not repeat each
     * tick.
     */
    private int searchCooldown;
    @Nullable
    private LivingEntity quarry;
    /**
     * Warning countdown; while non-zero, a hit does not knock the perched lion off its ledge.
     */
    private int tellTicks;
    /** Set before a deliberate drop so that landing takes no fall damage. */
    private boolean ownDrop;
    /**
     * Ticks left of the bite animation, counted down in tick on both server and client.
     */
    private int biteAnim;
    /**
     * Each pose weight is paired with its previous-tick value so the getters can interpolate
     * between ticks.
     */
    private float climbAnim;
    private float climbAnimO;
    private float perchAnim;
    private float perchAnimO;
    private float tellAnim;
    private float tellAnimO;
    private float leapAnim;
    private float leapAnimO;
    private float pinAnim;
    private float pinAnimO;
    private float standAnim;
    private float standAnimO;
    /**
     * Climbing stride phase, advanced by the server in tickClimb and by the client from vertical
     * movement.
     */
    private float climbPhase;
    private float climbPhaseO;

    public MarsupialLion(EntityType<? extends MarsupialLion> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<MarsupialLion> configure(EntityType.Builder<MarsupialLion> b) {
        // Hitbox is 0.9 by 0.9; clientTrackingRange is given in chunks.
        return b.sized(0.9F, 0.9F).clientTrackingRange(10);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Uses the polar bear attribute set unchanged.
        return PolarBear.createAttributes()
                ;
    }

    public static boolean checkSpawnRules(EntityType<MarsupialLion> type, LevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The config gate comes first; natural spawns then also need a position below the
        // world-surface heightmap, light 7 or less, and a tagged floor block.
        if (!CaveFaunaConfig.allowsSpawn(CaveFaunaConfig.MARSUPIAL_LION_SPAWNS, reason)) return false;
        if (reason != EntitySpawnReason.SPAWN_ITEM_USE && !EntitySpawnReason.isSpawner(reason)) {
            return pos.getY() < level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, pos).getY()
                    && level.getMaxLocalRawBrightness(pos) <= 7
                    && level.getBlockState(pos.below()).is(SPAWNABLE_ON);
        }
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // Both bytes start at zero: GROUND with no flags set.
        b.define(DATA_MODE, GROUND);
        b.define(DATA_FLAGS, (byte) 0);
    }

    public byte getMode() {
        return entityData.get(DATA_MODE);
    }

    private void setMode(byte mode) {
        // Writes only on an actual change, so calling it with the current mode keeps modeTicks
        // running instead of restarting every timeout.
        if (mode == getMode()) return;
        entityData.set(DATA_MODE, mode);
        this.modeTicks = 0;
        // While climbing the position is set directly each tick, so gravity is off.
        setNoGravity(mode == CLIMB);
    }

    /**
     * Bit masks inside the one synced DATA_FLAGS byte; the tell bit drives the client tell pose.
     */
    private static final int FLAG_TELL = 1;
    /** Standing pose shown while winding up a melee bite. */
    private static final int FLAG_STAND = 2;
    private static final EntityDataAccessor<Byte> DATA_FLAGS =
            SynchedEntityData.defineId(MarsupialLion.class, EntityDataSerializers.BYTE);

    private boolean flag(int bit) {
        return (entityData.get(DATA_FLAGS) & bit) != 0;
    }

    private void setFlag(int bit, boolean on) {
        // Read-modify-write on the whole byte: with both bits set (3), clearing FLAG_TELL leaves 2
        // and keeps the stand pose.
        byte f = entityData.get(DATA_FLAGS);
        entityData.set(DATA_FLAGS, (byte) (on ? f | bit : f & ~bit));
    }

    public boolean isTelling() {
        return flag(FLAG_TELL);
    }

    public boolean isStanding() {
        return flag(FLAG_STAND);
    }

    public void setStanding(boolean standing) {
        setFlag(FLAG_STAND, standing);
    }

    @Override
    protected void registerGoals() {
        // BusyGoal takes MOVE, LOOK and JUMP at top priority in every non-GROUND mode, which keeps
        // the stroll and look goals from moving or turning the lion while the mode handlers place
        // it.
        goalSelector.addGoal(0, new BusyGoal());
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new LionMeleeAttackGoal());
        // The lambda returns the environmental panic damage tag for any mob, so only damage types
        // in that tag cause panic.
        goalSelector.addGoal(1, new PanicGoal(this, 2.0D,
                (PathfinderMob l) -> DamageTypeTags.PANIC_ENVIRONMENTAL_CAUSES));
        goalSelector.addGoal(3, new ClimbGoal());
        goalSelector.addGoal(5, new RandomStrollGoal(this, 1.0D));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Retaliation is the only target goal; endPin also targets a surviving non-player victim.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // A perched lion makes no idle sound; other modes use the polar bear ambient.
        return getMode() == PERCHED ? null : SoundEvents.POLAR_BEAR_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.POLAR_BEAR_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.POLAR_BEAR_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(SoundEvents.POLAR_BEAR_STEP, 0.15F, 1.0F);
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.85F;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        // The first fall-damage check after ownDrop is set consumes the flag, so one deliberate
        // drop skips one landing's damage and later falls count normally.
        if (ownDrop) { // its own drop or leap: no fall damage
            ownDrop = false;
            return false;
        }
        return super.causeFallDamage(fallDistance, damageModifier, damageSource);
    }

    @Override
    public boolean onClimbable() {
        // In CLIMB the lion counts as on a climbable block for the base movement code, besides
        // whatever the base class already treats as climbable.
        return getMode() == CLIMB || super.onClimbable();
    }

    @Override
    public boolean isPushable() {
        return getMode() == GROUND && super.isPushable(); // no shoving a perched lion into the abyss
    }

    /** True if no other living non-spectator player, tamed animal or villager is within
     *  ALONE_RADIUS of the player. */
    public static boolean isAlone(Player player) {
        // The box grows by ALONE_RADIUS on every axis, so it covers a cube rather than a sphere;
        // dead or spectating players, untamed animals and other mobs don't count as company.
        AABB box = player.getBoundingBox().inflate(ALONE_RADIUS);
        return player.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != player && e.isAlive()
                        && ((e instanceof Player other && !other.isSpectator())
                        || (e instanceof TamableAnimal t && t.isTame())
                        || e instanceof AbstractVillager)).isEmpty();
    }

    /** Whether a perched lion would drop onto this entity: a lone, non-creative player outside
     *  peaceful, or prey from the tag no wider than MAX_PREY_WIDTH. */
    public boolean wouldDropOn(LivingEntity e) {
        // Other marsupial lions are never targets. Example: a tagged non-player of width 0.9
        // passes, one of width 1.4 does not.
        if (e == this || !e.isAlive() || e.isSpectator() || e instanceof MarsupialLion) return false;
        if (e instanceof Player p) {
            return !p.isCreative() && level().getDifficulty() != Difficulty.PEACEFUL && isAlone(p);
        }
        return e.typeHolder().is(PREY) && e.getBbWidth() <= MAX_PREY_WIDTH;
    }

    /** Within horizontal pounce range, at least MIN_DROP below, and in sight. */
    private boolean inPounceReach(LivingEntity e) {
        // Horizontal distance is compared squared. Example: a target 4 east and 3 south gives 16 +
        // 9 = 25, within 36, and it must also be at least 2 blocks lower and in sight.
        double dx = e.getX() - getX();
        double dz = e.getZ() - getZ();
        double below = getY() - e.getY(); // positive while the target is below
        return dx * dx + dz * dz <= POUNCE_RANGE * POUNCE_RANGE
                && below >= MIN_DROP && hasLineOfSight(e);
    }

    // ---------- Ledge search ----------

    private static boolean solid(Level level, BlockPos p) {
        // Needs a sturdy top face and a non-empty collision shape, so the block can carry the lion
        // and serve as wall.
        return level.getBlockState(p).isFaceSturdy(level, p, Direction.UP)
                && !level.getBlockState(p).getCollisionShape(level, p).isEmpty();
    }

    private static boolean open(Level level, BlockPos p) {
        // Passable and free of fluid, so water or lava in the drop column rules out a ledge.
        return level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                && level.getFluidState(p).isEmpty();
    }

    /** If {@code spot} is a ledge with a solid floor and head room, facing {@code d} over an open
     *  drop of MIN_PERCH..MAX_PERCH blocks along an unbroken solid wall, the stand block at the
     *  bottom to climb from; otherwise null. */
    @Nullable
    public static BlockPos ledgeFoot(Level level, BlockPos spot, Direction d) {
        // The ledge spot needs a solid floor and two open blocks for the body.
        if (!solid(level, spot.below()) || !open(level, spot) || !open(level, spot.above())) return null;
        BlockPos col = spot.relative(d);
        if (!open(level, col) || !open(level, col.above())) return null; // brace room
        // Walks down the drop column to the first non-open block at depth k; the k - 1 open blocks
        // above it form the drop. Example: k = 5 gives four open blocks, which passes MIN_PERCH,
        // requires spot.below(1) through spot.below(4) to be solid, and returns col.below(4), four
        // blocks under the spot.
        for (int k = 1; k <= MAX_PERCH; k++) {
            BlockPos c = col.below(k);
            if (!open(level, c)) {
                if (k - 1 < MIN_PERCH) return null;  // drop too short
                for (int j = 1; j < k; j++) {
                    if (!solid(level, spot.below(j))) return null; // gap in the wall
                }
                return c.above();
            }
        }
        // The column stayed open for MAX_PERCH blocks, so the drop is too deep to use.
        return null;
    }

    @Nullable
    public LedgeChoice findLedge() {
        // Scans x and z from -10 to 10 and heights 2 to MAX_PERCH + 1 above the lion, 3528
        // positions with four drop sides each, so about fourteen thousand ledgeFoot calls.
        Level level = level();
        BlockPos at = blockPosition();
        LedgeChoice best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-LEDGE_RADIUS, 2, -LEDGE_RADIUS),
                at.offset(LEDGE_RADIUS, MAX_PERCH + 1, LEDGE_RADIUS))) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos foot = ledgeFoot(level, p, d);
                // Only feet within two blocks of the lion's height count; of those the smallest
                // squared distance wins, and ties keep the first one found.
                if (foot != null && Math.abs(foot.getY() - at.getY()) <= 2) {
                    double dist = foot.distSqr(at);
                    if (dist < bestDist) {
                        bestDist = dist;
                        // Immutable copies are needed because betweenClosed reuses one mutable
                        // position for every step.
                        best = new LedgeChoice(p.immutable(), d, foot.immutable());
                    }
                }
            }
        }
        return best;
    }

    public record LedgeChoice(BlockPos ledge, Direction drop, BlockPos foot) {
    }

    public void climbTo(LedgeChoice choice) {
        this.ledge = choice.ledge();
        this.drop = choice.drop();
        this.foot = choice.foot();
        // The result of moveTo is not checked here; tickGroundToClimb repaths or drops the plan
        // when the path fails.
        getNavigation().moveTo(foot.getX() + 0.5D, foot.getY(), foot.getZ() + 0.5D, 1.0D);
    }

    /** Starts heading for the nearest ledge, if there is one. */
    public boolean climbNearestLedge() {
        LedgeChoice c = findLedge();
        if (c != null) climbTo(c);
        return c != null;
    }

    public void perchAt(BlockPos spot, Direction d) {
        // Skips the walk and the climb: puts the lion straight onto the ledge with a full perch,
        // and foot keeps its old value.
        this.ledge = spot.immutable();
        this.drop = d;
        this.setPos(spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D);
        setMode(PERCHED);
        this.perchTicks = PERCH_TICKS;
        faceDir(d);
    }

    @Nullable
    public BlockPos getLedge() {
        return ledge;
    }

    /** Climb state readout for debugging. */
    public String debugClimb() {
        return "foot " + foot + ", mode ticks " + modeTicks + ", nav done " + getNavigation().isDone()
                + ", climbing goal " + goalSelector.getAvailableGoals().stream()
                .filter(g -> g.isRunning()).map(g -> g.getGoal().getClass().getSimpleName()).toList();
    }

    private void faceDir(Direction d) {
        // Sets yaw, body and head rotation together so the turn is immediate and the body and look
        // controls do not ease it.
        float yaw = d.toYRot();
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    // ---------- The drop ----------

    public void startTell(LivingEntity e) {
        // Starts the warning phase: tickPerched counts tellTicks down and decides at zero whether
        // to leap, while the synced flag drives the client tell pose.
        this.quarry = e;
        this.tellTicks = TELL_TICKS;
        setFlag(FLAG_TELL, true);
        playSound(SoundEvents.POLAR_BEAR_WARNING, 1.0F, 0.8F); // the pre-pounce warning
    }

    public void leapAt(LivingEntity e) {
        this.quarry = e;
        setFlag(FLAG_TELL, false);
        setMode(LEAP);
        this.ownDrop = true; // the drop is not a fall
        Vec3 to = e.position().subtract(position());
        Vec3 flat = new Vec3(to.x, 0, to.z);
        // Horizontal launch speed grows with distance: a target 3.5 blocks away gives 0.5, and
        // 5.25 blocks or more gives the 0.75 cap; the upward kick is a fixed 0.3.
        double h = Math.min(0.75D, flat.length() / 7.0D);
        // A target almost straight below gives no usable direction, so the current facing is used.
        Vec3 dir = flat.lengthSqr() > 1.0E-4 ? flat.normalize()
                : Vec3.directionFromRotation(0.0F, getYRot());
        setDeltaMovement(dir.x * h, 0.3D, dir.z * h);
        // The heading is turned into a yaw and snapped to the nearest horizontal side, so the lion
        // faces one of four ways.
        faceDir(Direction.fromYRot((float) (Mth.atan2(dir.z, dir.x) * 57.2957763671875D) - 90.0F));
        playSound(SoundEvents.POLAR_BEAR_WARNING, 1.0F, 1.1F);
    }

    /** Bites the target and pins it if it can be held. {@return true if the target is held} */
    public boolean pin(ServerLevel level, LivingEntity e) {
        // The hold starts only if doHurtTarget reports a hit and the victim survives and can be
        // held; otherwise endPin sends a leaping lion back to GROUND.
        biteAnim = BITE_ANIM;
        level.broadcastEntityEvent(this, EVENT_BITE);
        boolean hit = doHurtTarget(level, e);
        if (hit && e.isAlive() && CaveFaunaGrip.holdable(e, this)) {
            // Players are held for 30 ticks, other victims for 40.
            grip.start(e, e instanceof Player ? PLAYER_PIN_TICKS : PIN_TICKS, pinPoint());
            setMode(PIN);
            return true;
        }
        endPin();
        return false;
    }

    /** Where a clamped body hangs: in front of its snout. */
    public Vec3 pinPoint() {
        // Pitch zero keeps the point level with the lion's position, 0.75 blocks along its yaw.
        Vec3 f = Vec3.directionFromRotation(0.0F, getYRot());
        return position().add(f.scale(0.75D));
    }

    @Nullable
    public LivingEntity pinned() {
        return grip.held();
    }

    public boolean isPinning(LivingEntity e) {
        // Checks both that this lion's grip holds e and that the grip still reports e as pinned.
        return grip.held() == e && grip.isPinned(e);
    }

    public static boolean isPinnedByOne(LivingEntity e) {
        // Asks the static GRIP_ID rather than one lion's grip, so callers need no lion instance.
        return GRIP_ID.isPinned(e);
    }

    private void endPin() {
        // Can run in any mode: the grip is always released and the tell flag cleared, but only a
        // PIN or LEAP lion returns to GROUND, with 300 to 599 ground ticks before its next ledge
        // search.
        LivingEntity v = grip.held();
        grip.release();
        setFlag(FLAG_TELL, false);
        if (getMode() == PIN || getMode() == LEAP) {
            setMode(GROUND);
            groundTicks = 300 + random.nextInt(300);
            // A surviving non-player victim stays targeted so the melee goal can finish it;
            // players are not chased after a pin.
            if (v != null && v.isAlive() && !(v instanceof Player)) setTarget(v);
        }
    }

    // ---------- AI ----------

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Counters tick first, then one mode handler runs.
        modeTicks++;
        if (fedTicks > 0) fedTicks--;
        if (searchCooldown > 0) searchCooldown--;
        // Fighting pauses this count, so combat delays the next ledge search.
        if (getMode() == GROUND && groundTicks > 0 && getTarget() == null) groundTicks--;
        switch (getMode()) {
            case GROUND -> tickGroundToClimb();
            case CLIMB -> tickClimb(level);
            case PERCHED -> tickPerched(level);
            case LEAP -> tickLeap(level);
            case PIN -> {
                LivingEntity v = grip.held();
                // A null victim or a grip tick that returns false ends the hold and the rest of
                // the step.
                if (v == null || !grip.tick(this, pinPoint())) {
                    endPin();
                    return;
                }
                getNavigation().stop();
                getLookControl().setLookAt(v, 30.0F, 30.0F);
                // Bites whenever the grip's tick count is a multiple of BITE_INTERVAL; a kill sets
                // fedTicks, which pauses the perched search for targets.
                if (grip.ticks() % BITE_INTERVAL == 0) {
                    biteAnim = BITE_ANIM;
                    level.broadcastEntityEvent(this, EVENT_BITE);
                    doHurtTarget(level, v); // periodic bite while holding
                    if (!v.isAlive()) fedTicks = FED_TICKS;
                }
            }
            // Unknown mode bytes fall back to GROUND.
            default -> setMode(GROUND);
        }
    }

    private void tickGroundToClimb() {
        BlockPos f = foot;
        // Runs every GROUND tick but does nothing without a plan.
        if (f == null || ledge == null) return;
        double dx = getX() - (f.getX() + 0.5D);
        double dz = getZ() - (f.getZ() + 0.5D);
        double d2 = dx * dx + dz * dz;
        // Cases in order: within about 0.55 blocks horizontally (0.3 squared) and one block
        // vertically it snaps to the foot center and starts climbing, facing the wall; within 2.5
        // blocks (6.25 squared) with the path finished it steers straight to the foot; otherwise,
        // once the path is finished, it repaths every 20 ticks.
        if (d2 < 0.3D && Math.abs(getY() - f.getY()) < 1.0D) {
            getNavigation().stop();
            setPos(f.getX() + 0.5D, getY(), f.getZ() + 0.5D);
            setMode(CLIMB);
            faceDir(drop.getOpposite());
        } else if (d2 < 6.25D && Math.abs(getY() - f.getY()) < 1.0D && getNavigation().isDone()) {
            // close, but the path ended short: walk the last stretch directly
            getMoveControl().setWantedPosition(f.getX() + 0.5D, f.getY(), f.getZ() + 0.5D, 1.0D);
        } else if (getNavigation().isDone() && modeTicks % 20 == 0
                && (!getNavigation().moveTo(f.getX() + 0.5D, f.getY(), f.getZ() + 0.5D, 1.0D) || modeTicks > 400)) {
            // modeTicks counts from entering GROUND, not from picking the ledge, so after 400
            // ground ticks the plan is dropped at the next 20-tick retry even when the path
            // succeeds.
            foot = null; // could not path there, or took too long
            ledge = null;
        }
    }

    private void tickClimb(ServerLevel level) {
        // Sets the position each tick with gravity off; at CLIMB_SPEED 0.15, a four-block wall
        // takes about 27 ticks, well inside the 200-tick limit.
        BlockPos spot = ledge;
        BlockPos f = foot;
        if (spot == null || f == null) {
            setMode(GROUND);
            return;
        }

        faceDir(drop.getOpposite());
        climbPhase += 0.08F;

        // Stay against the wall above the foot block.
        double x = (double) f.getX() + 0.5D - drop.getStepX() * 0.05D;
        // Both axes shift 0.05 toward the wall, the side opposite the drop.
        double z = (double) f.getZ() + 0.5D - drop.getStepZ() * 0.05D;

        // At ledge height the lion snaps to the ledge center, stops, and starts a full perch
        // facing the drop.
        if (getY() >= spot.getY()) {
            setPos(spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D);
            setDeltaMovement(Vec3.ZERO);
            setMode(PERCHED);
            this.perchTicks = PERCH_TICKS;
            faceDir(drop); // now looking down-range over the lip
            return;
        }
        setDeltaMovement(Vec3.ZERO);
        // Clamped to the ledge height so the last step does not overshoot; the check above fires
        // on the next tick.
        setPos(x, Math.min(spot.getY(), getY() + CLIMB_SPEED), z);

        // dust off the rock face the lion is clinging to, with a scrape sound
        if (modeTicks % 6 == 0) {
            // The block behind the lion, on the wall side, gives the dust texture; air gives no
            // particles, but the scrape sound still plays.
            BlockPos rock = blockPosition().relative(drop.getOpposite());
            BlockState state = level.getBlockState(rock);
            if (!state.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, state),
                        getX(), getY() + 0.5D, getZ(), 2, 0.2D, 0.2D, 0.2D, 0.0D);
            }
            playSound(SoundEvents.POLAR_BEAR_STEP, 0.25F, 1.4F);
        }

        if (modeTicks > 200) {
            // setMode restores gravity, but ledge and foot are kept, so the ground handler heads
            // back to the same foot.
            setMode(GROUND); // gave up climbing
        }
    }

    private void tickPerched(ServerLevel level) {
        // Each tick either runs the warning countdown or watches and counts down the perch; during
        // the warning, perchTicks does not change.
        BlockPos spot = ledge;
        // Only the floor under the ledge is checked; if it is no longer solid, the lion hops off.
        if (spot == null || !solid(level, spot.below())) { // the ledge is gone
            leaveLedge();
            return;
        }
        getNavigation().stop();
        // Keeps only vertical motion so horizontal drift cannot carry the lion off the lip.
        setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
        if (tellTicks > 0) {
            // Warning phase: pounce when it ends if the quarry is still in reach
            LivingEntity q = quarry;
            // The warning ends without a pounce if the quarry died or stopped qualifying, for
            // example a player who now has company nearby.
            if (q == null || !q.isAlive() || !wouldDropOn(q)) {
                tellTicks = 0;
                setFlag(FLAG_TELL, false);
                return;
            }
            getLookControl().setLookAt(q, 30.0F, 60.0F);
            if (tellTicks % 5 == 0) {
                BlockState rock = level.getBlockState(spot.below());
                level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, rock),
                        getX(), getY(), getZ(), 3, 0.3D, 0.05D, 0.3D, 0.0D);
            }
            // At zero the lion pounces only if the quarry is still in reach; otherwise it clears
            // the flag and watches again.
            if (--tellTicks == 0) {
                if (inPounceReach(q)) {
                    leapAt(q);
                } else {
                    setFlag(FLAG_TELL, false);
                }
            }
            return;
        }
        faceDir(drop);
        // Scans every WATCH_INTERVAL ticks unless fed; the box reaches POUNCE_RANGE sideways and
        // MAX_PERCH + 2 blocks up and down, inPounceReach narrows the candidates, and the closest
        // one wins.
        if (modeTicks % WATCH_INTERVAL == 0 && fedTicks == 0) {
            AABB box = getBoundingBox().inflate(POUNCE_RANGE, MAX_PERCH + 2.0D, POUNCE_RANGE);
            LivingEntity q = level.getEntitiesOfClass(LivingEntity.class, box,
                    this::wouldDropOn).stream().filter(this::inPounceReach)
                    .min(Comparator.comparingDouble(e -> e.distanceToSqr(this))).orElse(null);
            if (q != null) {
                startTell(q);
                return;
            }
        }
        // Out of perch time with nothing found, the lion drops back to the ground.
        if (--perchTicks <= 0) {
            leaveLedge();
        }
    }

    public void leaveLedge() {
        // The hop is 0.25 toward the drop plus 0.1 up; the plan is cleared, and the lion waits 400
        // to 799 ground ticks before another ledge search.
        setFlag(FLAG_TELL, false);
        this.ownDrop = true; // jumping is not falling
        // hop out toward the drop
        Vec3 out = new Vec3(drop.getStepX(), 0.0D, drop.getStepZ()).scale(0.25D);
        setDeltaMovement(out.add(0.0D, 0.1D, 0.0D));
        ledge = null;
        foot = null;
        setMode(GROUND);
        groundTicks = 400 + random.nextInt(400);
    }

    private void tickLeap(ServerLevel level) {
        // Steering blends half of the current horizontal velocity with half of a desired speed of
        // min(0.6, distance times 0.35); at 1 block the desired speed is 0.35. Vertical motion is
        // left to gravity.
        LivingEntity q = quarry;
        if (q != null && q.isAlive()) {
            Vec3 to = q.position().subtract(position());
            Vec3 flat = new Vec3(to.x, 0, to.z);
            Vec3 dm = getDeltaMovement();
            if (flat.length() > 0.3D) {
                Vec3 want = flat.normalize().scale(Math.min(0.6D, flat.length() * 0.35D));
                setDeltaMovement(dm.x * 0.5D + want.x * 0.5D, dm.y, dm.z * 0.5D + want.z * 0.5D); // guided, not magnetic
            }
            // Touching the target's box, with this lion's box grown by 0.6, pins the target in
            // mid-air.
            if (getBoundingBox().inflate(0.6D).intersects(q.getBoundingBox())) {
                pin(level, q);
                return;
            }
        }
        // The first three ticks are skipped, so the lion still standing on the ledge at launch
        // does not count as landed; a landing within 2.6 blocks pins, and a farther one ends the
        // leap.
        if (modeTicks > 3 && (onGround() || isInWater())) {
            if (q != null && q.isAlive() && distanceToSqr(q) < 2.6D * 2.6D) {
                pin(level, q);
            } else {
                endPin();
            }
        }
        // Hard limit of 60 ticks in LEAP; a pin made earlier in this tick already reset modeTicks
        // through setMode, so this check does not undo it.
        if (modeTicks > 60) {
            endPin();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // biteAnim counts down on both server and client; the rest of this method is client-only
        // pose state.
        if (biteAnim > 0) biteAnim--;
        if (level().isClientSide()) {
            byte m = getMode();
            // Pose weights ease toward their target with a per-tick rate limit.
            climbAnimO = climbAnim;
            // Each weight moves toward 1 in its mode and toward 0 otherwise, limited per tick: the
            // perch weight rises at 0.15 and fills in 7 ticks but empties in 5 at 0.20, and the
            // leap weight fills in 3 ticks at 0.34.
            climbAnim += Mth.clamp((m == CLIMB ? 1.0F : 0.0F) - climbAnim, -0.20F, 0.20F);
            perchAnimO = perchAnim;
            perchAnim += Mth.clamp((m == PERCHED ? 1.0F : 0.0F) - perchAnim, -0.20F, 0.15F);
            tellAnimO = tellAnim;
            tellAnim += Mth.clamp((isTelling() ? 1.0F : 0.0F) - tellAnim, -0.20F, 0.20F);
            leapAnimO = leapAnim;
            leapAnim += Mth.clamp((m == LEAP ? 1.0F : 0.0F) - leapAnim, -0.25F, 0.34F); // lands fast
            pinAnimO = pinAnim;
            pinAnim += Mth.clamp((m == PIN ? 1.0F : 0.0F) - pinAnim, -0.20F, 0.30F);
            standAnimO = standAnim;
            standAnim += Mth.clamp((isStanding() ? 1.0F : 0.0F) - standAnim, -0.15F, 0.20F);
            climbPhaseO = climbPhase;
            // The stride advances with real vertical movement: climbing at 0.15 per tick gives
            // 0.145 per tick.
            if (m == CLIMB) climbPhase += (float) Math.abs(getY() - yo) * 0.9F + 0.01F;
            HerdAnimal.tickGait(this);
        }
    }


    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Health before and after the hit is compared, so the grip sees only the damage actually
        // taken.
        float before = getHealth();
        boolean hurt = super.hurtServer(level, source, damage);
        if (hurt && grip.onOwnerHurt(source, before - getHealth(), this)) {
            endPin(); // shaken off
        }
        // a perched lion that is hit leaves its ledge unless it is about to pounce
        if (hurt && getMode() == PERCHED && tellTicks == 0) leaveLedge();
        // A hit while climbing drops the lion off the wall, and the landing takes no fall damage.
        if (hurt && getMode() == CLIMB) {
            ownDrop = true;
            setMode(GROUND); // knocked off the wall
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        // Releasing here keeps a victim from staying held by a dead or removed lion.
        grip.release();
        super.die(source);
    }

    @Override
    public void remove(RemovalReason reason) {
        grip.release();
        super.remove(reason);
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Client side of EVENT_BITE restarts the bite animation; other ids go to the base class.
        if (id == EVENT_BITE) biteAnim = BITE_ANIM;
        else super.handleEntityEvent(id);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Fed is always saved, but the ledge and drop only while perched, so a lion saved
        // mid-climb or mid-leap reloads in GROUND.
        super.addAdditionalSaveData(output);
        output.putInt("Fed", fedTicks);
        if (getMode() == PERCHED && ledge != null) {
            output.putLong("Ledge", ledge.asLong());
            output.putInt("Drop", drop.get3DDataValue());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        fedTicks = input.getIntOr("Fed", 0);
        // Long.MIN_VALUE marks an absent ledge; 2 is the 3D data value of NORTH, which matches the
        // field's default.
        long ledgePos = input.getLongOr("Ledge", Long.MIN_VALUE);
        if (ledgePos != Long.MIN_VALUE) {
            this.ledge = BlockPos.of(ledgePos);
            this.drop = Direction.from3DDataValue(input.getIntOr("Drop", 2));
            entityData.set(DATA_MODE, PERCHED);
            // The perch restarts at full length, so a reloaded lion waits the whole perch again.
            this.perchTicks = PERCH_TICKS;
        }
    }

    public void setFedTicks(int ticks) {
        this.fedTicks = ticks;
    }

    public void showStand(boolean on) {
        setStanding(on);
    }

    @Override
    public GaitTracker gait() {
        return gait;
    }

    @Override
    public float meshScale() {
        return 1.0F;
    }

    /** Interpolated climb pose weight, 0..1. */
    public float getClimbAnim(float pt) {
        return Mth.lerp(pt, climbAnimO, climbAnim);
    }

    /**
     * These getters blend the previous and current tick weights by the partial tick pt.
     */
    public float getPerchAnim(float pt) {
        return Mth.lerp(pt, perchAnimO, perchAnim);
    }

    public float getTellAnim(float pt) {
        return Mth.lerp(pt, tellAnimO, tellAnim);
    }

    public float getLeapAnim(float pt) {
        return Mth.lerp(pt, leapAnimO, leapAnim);
    }

    public float getPinAnim(float pt) {
        return Mth.lerp(pt, pinAnimO, pinAnim);
    }

    public float getStandAnim(float pt) {
        return Mth.lerp(pt, standAnimO, standAnim);
    }

    /** Climbing stride phase. */
    public float getClimbPhase(float pt) {
        return Mth.lerp(pt, climbPhaseO, climbPhase);
    }

    public float getBiteAnim(float pt) {
        // Half sine over the animation: 0 when it starts (biteAnim 8), 1 at biteAnim 4, and back
        // to 0 when it runs out.
        return Mth.sin(Math.max(0.0F, biteAnim - pt) / BITE_ANIM * Mth.PI);
    }

    /** Blocks move, look and jump goals while in any non-GROUND mode. */
    private class BusyGoal extends Goal {
        BusyGoal() {

            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        /**
         * With no canContinueToUse override, it keeps running as long as canUse holds.
         */
        @Override
        public boolean canUse() {
            return getMode() != GROUND;
        }
    }

    /** On the ground with no target: pick a nearby ledge and walk to its foot. */
    private class ClimbGoal extends Goal {
        ClimbGoal() {

            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // An existing plan is taken up at once; a new scan needs both groundTicks and
            // searchCooldown at zero, and every scan starts a 100-tick cooldown.
            if (getMode() != GROUND || getTarget() != null) return false;
            if (ledge != null) return true;
            if (groundTicks > 0 || searchCooldown > 0) return false;
            searchCooldown = 100;
            LedgeChoice c = findLedge();
            if (c == null) {
                groundTicks = 200; // nothing around, wait before scanning again
                return false;
            }
            climbTo(c);
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            return getMode() == GROUND && ledge != null && getTarget() == null;
        }
    }

    /** Ordinary melee with a standing wind-up and a warning growl before the bite. */
    private class LionMeleeAttackGoal extends MeleeAttackGoal {
        LionMeleeAttackGoal() {
            super(MarsupialLion.this, ATTACK_SPEED, true);
        }

        @Override
        public boolean canUse() {
            // Starts only in GROUND, so a perched, climbing or pinning lion does not path to its
            // target.
            return getMode() == GROUND && super.canUse();
        }

        @Override
        protected void checkAndPerformAttack(LivingEntity target) {
            // Three bands: in bite reach with the cooldown done, it bites. Within the target width
            // plus 3 blocks, it rears up once 10 or fewer cooldown ticks remain and growls only
            // when it first stands. Farther out, it resets the cooldown and drops the pose.
            // Example: width 0.6 gives a 3.6-block band, 12.96 squared.
            if (canPerformAttack(target)) {
                resetAttackCooldown();
                biteAnim = BITE_ANIM;
                getServerLevel(mob).broadcastEntityEvent(mob, EVENT_BITE);
                mob.doHurtTarget(getServerLevel(mob), target);
                setStanding(false);
            } else if (mob.distanceToSqr(target) < (target.getBbWidth() + 3.0F) * (target.getBbWidth() + 3.0F)) {
                // In the band but out of bite reach with the cooldown done, it restarts the
                // cooldown, so the stand and the growl repeat.
                if (isTimeToAttack()) {
                    setStanding(false);
                    resetAttackCooldown();
                }
                if (getTicksUntilNextAttack() <= 10) {
                    if (!isStanding()) {
                        playSound(SoundEvents.POLAR_BEAR_WARNING, 1.0F, 0.85F); // warning growl
                    }
                    setStanding(true);
                }
            } else {
                resetAttackCooldown();
                setStanding(false);
            }
        }

        @Override
        public void stop() {
            // Clears the pose so an interrupted attack does not leave the lion standing.
            setStanding(false);
            super.stop();
        }
    }
}
