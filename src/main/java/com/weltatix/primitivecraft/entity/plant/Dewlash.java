/*
 * Drives a rooted predator plant through the base class's dormant, tell, strike, holding,
 * digesting and recovering states. The flow runs in this order: think() regrows leaves and, while
 * dormant, picks the first noticed prey; tickTell aims the nearest whole leaf; tickStrike checks
 * reach and sight; tickReel drags the prey until glue() opens a base-class hold, whose ticks bite
 * and whose release leads to digesting or recovery. One synced sub-state integer carries the
 * snapped-leaf mask, the active leaf, the phase and a cage flag, and DATA_TARGET gives clients the
 * prey's entity id. Regrowth deadlines are absolute game times that are saved as time left.
 */
package com.weltatix.primitivecraft.entity.plant;

import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.registry.wild.DewlashModule;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Rooted plant with six leaves. It notices nearby prey, warns, lashes a glue
 * strand at it and reels it in; prey that reaches the centre is glued and bitten.
 * Leaves snap when the prey breaks free or the plant is hurt while reeling, and
 * regrow over time. Leaf mask, active leaf and phase are packed into the sub-state.
 */
public class Dewlash extends RootedPlant {

    /**
     * Also the key checkSpawnRules passes to WildsConfig.allowsSpawn.
     */
    public static final String ID = "dewlash";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    // ─── Tuning ───────────────────────────────────────────────────────

    public static final int TENTACLES = 6;
    /**
     * Notice radius for prey that is not stepping carefully, and the scan radius given to
     * findPrey. Later stages allow more room: tickTell drops prey beyond 7.5 blocks, tickStrike
     * beyond 7, and tickReel beyond 9 horizontal blocks.
     */
    public static final double LASH_RANGE = 6.0;
    public static final double SNEAK_RANGE = 3.0;     // notice range for prey stepping carefully
    /**
     * tickReel allows MAX_DY + 2 = 5 blocks of height difference before it lets go.
     */
    public static final double MAX_DY = 3.0;          // does not notice down a cliff

    public static final int TELL_TICKS = 16;          // warning before the strike
    public static final int STRIKE_TICKS = 4;
    /**
     * Also caps vertical pull on flyers. Unobstructed, pulling from 6 blocks to GLUE_RADIUS takes
     * about (6 - 0.7) / 0.16 ≈ 33 ticks.
     */
    public static final double REEL_SPEED = 0.16;     // blocks/tick
    /**
     * Measured horizontally from anchorPoint(); height is ignored.
     */
    public static final double GLUE_RADIUS = 0.7;
    public static final int REEL_MAX_TICKS = 300;     // 15 s of being dragged is enough
    /**
     * Progress means the horizontal distance dropped at least 0.05 below the best so far.
     */
    public static final int STALL_TICKS = 60;         // reel ticks without progress before the strand tears
    public static final int SIGHT_GRACE = 20;         // reel ticks out of sight before the strand tears
    public static final int BITE_INTERVAL = 20;
    public static final int GLUE_TICKS = 160;         // 8 s hold
    public static final int DIGEST_TICKS = 600;       // 30 s
    public static final int RECOVER_TICKS = 30;
    public static final int REGROW_TICKS = 400;       // 20 s per leaf
    /** Ticks a released body is ignored; also the hold's release grace. */
    public static final int STRAND_GRACE = 60;

    /** Prey wider or taller than this is left alone. */
    public static final float MAX_PREY_WIDTH = 1.0f;
    /**
     * Prey must pass both the width and the height limit.
     */
    public static final float MAX_PREY_HEIGHT = 2.0f;
    /**
     * The clasp starts opening at this held-body width and is fully open by
     * {@link #CLASP_FULL_WIDTH}.
     */
    public static final float CLASP_MIN_WIDTH = 0.45f;
    /**
     * Example: a held width of 0.6 gives (0.6 - 0.45) / 0.45 ≈ 0.33 clasp.
     */
    public static final float CLASP_FULL_WIDTH = 0.9f;

    // ─── Interior state ───────────────────────────────────────────────

    /** Bits 0–5: snapped leaf mask. */
    public static final int SNAPPED_MASK = 0x3f;
    /**
     * Phase occupies bits 12–13 of the sub-state, so at most four phases fit.
     */
    public static final int PHASE_NONE = 0;
    public static final int PHASE_REEL = 1;
    public static final int PHASE_GLUED = 2;

    /**
     * Bit 14, above the phase bits. recover(true) and digesting set it; setPhase to REEL or GLUED
     * and the end of recovery clear it.
     */
    private static final int CAGE_BIT = 1 << 14;
    /**
     * Prey entity id for clients, or -1 for none. setPrey and clearPrey keep it in step with the
     * prey field.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET =
            SynchedEntityData.defineId(Dewlash.class, EntityDataSerializers.INT);

    // ─── Fields ───────────────────────────────────────────────────────

    private @Nullable LivingEntity prey;
    private int reelTicks;
    /**
     * Closest horizontal distance to the anchor reached during the current reel; tickReel measures
     * stalling against it.
     */
    private double bestDistance;
    private int stallTicks;
    /** Consecutive reel ticks out of sight. */
    private int unseenTicks;
    /**
     * Absolute game time at which each snapped leaf regrows. It is held only on this instance and
     * is not part of the synced data.
     */
    private final long[] regrowAt = new long[TENTACLES];
    /** The entity that planted it; never treated as prey. */
    private @Nullable UUID planter;
    /**
     * notices() skips this body until STRAND_GRACE ticks after lastReleasedAt.
     */
    private @Nullable UUID lastReleased;
    private long lastReleasedAt;
    /**
     * Client-side openness for this tick and the previous tick, used for interpolation in
     * getClasp.
     */
    private float clasp, claspO;

    public Dewlash(EntityType<? extends Dewlash> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<Dewlash> configure(EntityType.Builder<Dewlash> builder) {
        // Hitbox is 1.4 wide and 0.9 tall.
        return builder.sized(1.4f, 0.9f)
                .eyeHeight(0.65f)
                .clientTrackingRange(8);
    }

    /** Combat stats borrowed from the spider. */
    public static AttributeSupplier.Builder createAttributes() {
        return Spider.createAttributes();
    }

    /** It does not spawn naturally. */
    public static boolean checkSpawnRules(EntityType<Dewlash> type, ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Natural spawns are rejected before the config is consulted; any other reason is left to
        // WildsConfig.
        return reason != EntitySpawnReason.NATURAL && WildsConfig.allowsSpawn(ID, reason);
    }

    // ─── Synced state ─────────────────────────────────────────────────

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // -1 means no strand target.
        entityData.define(DATA_TARGET, -1);
    }

    public int getSnappedMask() {
        return getSubState() & SNAPPED_MASK;
    }

    public boolean isSnapped(int leaf) {
        // Leaf is expected in 0–5. Example: mask 0b000101 means leaves 0 and 2 are snapped.
        return (getSnappedMask() >> leaf & 1) != 0;
    }

    public int snappedCount() {
        return Integer.bitCount(getSnappedMask());
    }

    public int getActiveLeaf() {
        // Three bits at 8–10.
        return getSubState() >> 8 & 7;
    }

    public int getPhase() {
        return getSubState() >> 12 & 3;
    }

    public boolean isRecoveringFromHold() {
        return (getSubState() & CAGE_BIT) != 0;
    }

    private void setSub(int snapped, int active, int phase, boolean cage) {
        // Each field is masked before shifting so it cannot spill into its neighbours. Example:
        // snapped 0b11, active 4, phase 1, no cage gives 3 | 1024 | 4096 = 5123.
        setSubState((snapped & SNAPPED_MASK) | (active & 7) << 8 | (phase & 3) << 12 | (cage ? CAGE_BIT : 0));
    }

    private void setPhase(int phase) {
        // The cage bit survives only when the new phase is NONE; entering REEL or GLUED clears it.
        setSub(getSnappedMask(), getActiveLeaf(), phase, phase == PHASE_NONE && isRecoveringFromHold());
    }

    /** The entity the strand is aimed at, synced to clients. */
    public @Nullable Entity getStrandTarget() {
        int id = entityData.get(DATA_TARGET);
        // Resolves the synced id in the local level; an id that no longer resolves yields null.
        return id < 0 ? null : level().getEntity(id);
    }

    public @Nullable LivingEntity getPrey() {
        return prey;
    }

    public boolean isReeling(Entity e) {
        // Compares by reference, so it only matches the exact entity instance being reeled.
        return getPhase() == PHASE_REEL && prey == e;
    }

    public @Nullable UUID getPlanter() {
        return planter;
    }

    public void setPlanter(@Nullable UUID planter) {
        this.planter = planter;
    }

    /** Ticks until the leaf finishes regrowing, or 0 if it is whole. */
    public int regrowTicksLeft(int leaf) {
        // Example: a leaf snapped at tick 1000 has regrowAt 1400, so at tick 1250 this returns
        // 150. It is clamped to 0 after the deadline until regrow() clears the bit.
        return isSnapped(leaf) ? (int) Math.max(0, regrowAt[leaf] - level().getGameTime()) : 0;
    }

    // ─── Prey policy ──────────────────────────────────────────────────

    @Override
    protected boolean wantsPrey(LivingEntity entity) {
        if (entity instanceof ArmorStand) return false;
        // Either dimension over its limit excludes the entity.
        if (entity.getBbWidth() > MAX_PREY_WIDTH || entity.getBbHeight() > MAX_PREY_HEIGHT) return false;
        // The planter is not prey.
        return planter == null || !planter.equals(entity.getUUID());
    }

    public boolean notices(LivingEntity entity) {
        // Cheaper checks come first and the line-of-sight raycast comes last. Prey under water is
        // never noticed.
        if (!isValidPrey(entity) || entity.isUnderWater()) return false;
        if (Math.abs(entity.getY() - getY()) > MAX_DY) return false;
        // Compares squared distances: a careful stepper must be within 3 blocks (squared 9) rather
        // than 6 (squared 36).
        if (entity.distanceToSqr(this) > sq(entity.isSteppingCarefully() ? SNEAK_RANGE : LASH_RANGE)) return false;
        // A body just released is ignored for a moment.
        if (entity.getUUID().equals(lastReleased) && level().getGameTime() - lastReleasedAt < STRAND_GRACE) return false;
        return hasLineOfSight(entity);
    }

    /** The free leaf whose sector best faces {@code entity}, or -1 if all six are snapped. */
    public int nearestLeaf(Entity entity) {
        // atan2(-dx, dz) puts 0° toward +Z, the same convention leafPoint uses with (-sin, cos),
        // so leaf sectors and leaf positions agree.
        float yaw = (float) (Mth.atan2(-(entity.getX() - getX()), entity.getZ() - getZ()) * Mth.RAD_TO_DEG);
        float relative = Mth.wrapDegrees(yaw - getYRot());
        int best = -1;
        float bestGap = Float.MAX_VALUE;
        for (int i = 0; i < TENTACLES; i++) {
            if (isSnapped(i)) continue;
            // Leaf i is centred at i·60° relative to the body yaw, and the wrapped gap lies in
            // 0–180. Example: relative 100° picks leaf 2 (gap 20) over leaf 1 (gap 40); strict <
            // keeps the lower index on ties.
            float gap = Math.abs(Mth.wrapDegrees(relative - i * (360f / TENTACLES)));
            if (gap < bestGap) {
                bestGap = gap;
                best = i;
            }
        }
        return best;
    }

    // ─── Think + encounter loop ───────────────────────────────────────

    @Override
    protected int thinkInterval() {
        // Ticks between think() calls.
        return 5;
    }

    @Override
    protected void think(ServerLevel level) {
        // Regrowth runs before the state check, so leaves recover in every state.
        regrow(level);
        if (getPlantState() != State.DORMANT) return;
        // The first entity in findPrey's order that passes notices() is chosen.
        for (LivingEntity e : findPrey(LASH_RANGE)) {
            if (notices(e)) {
                startTell(e);
                return;
            }
        }
    }

    @Override
    protected void tickAwake(ServerLevel level) {
        switch (getPlantState()) {
            case TELL -> tickTell(level);
            case STRIKE -> tickStrike(level);
            case HOLDING -> {
                // In the GLUED phase, work is done through the hold callbacks onHoldTick and
                // onRelease.
                if (getPhase() == PHASE_REEL) tickReel(level);
                // The hold ended elsewhere without a release callback.
                else if (getHolds().isEmpty()) recover(false);
            }
            case DIGESTING -> {
                // Digestion ends after 600 ticks through recover(true), which keeps the cage bit
                // set during recovery.
                if (getStateTicks() >= DIGEST_TICKS) recover(true);
            }
            case RECOVERING -> {
                if (getStateTicks() >= RECOVER_TICKS) {
                    // Clears the cage bit and phase so the next encounter starts clean.
                    setSub(getSnappedMask(), getActiveLeaf(), PHASE_NONE, false);
                    setPlantState(State.DORMANT);
                }
            }
            default -> { }
        }
    }

    private void startTell(LivingEntity entity) {
        int leaf = nearestLeaf(entity);
        // With every leaf snapped there is no tell; the plant stays dormant and retries on a later
        // think.
        if (leaf < 0) return;
        setPrey(entity);
        // Records the aiming leaf and clears phase and cage before the state change.
        setSub(getSnappedMask(), leaf, PHASE_NONE, false);
        setPlantState(State.TELL);
        playSound(SoundEvents.SLIME_SQUISH_SMALL, 0.7f, 1.3f);       // wet rustle
        playSound(SoundEvents.BIG_DRIPLEAF_TILT_UP, 0.9f, 1.15f);
    }

    private void tickTell(ServerLevel level) {
        LivingEntity entity = prey;
        // 1.25 × 6 = 7.5 blocks, compared squared as 56.25.
        if (entity == null || !isValidPrey(entity) || entity.distanceToSqr(this) > sq(LASH_RANGE * 1.25)) {
            clearPrey();
            setPlantState(State.DORMANT);
            return;
        }
        int leaf = nearestLeaf(entity);
        // A negative result (all snapped) keeps the previous leaf.
        if (leaf >= 0 && leaf != getActiveLeaf()) setSub(getSnappedMask(), leaf, PHASE_NONE, false); // follow the prey
        if (getStateTicks() >= TELL_TICKS) {
            setPlantState(State.STRIKE);
            playSound(SoundEvents.FISHING_BOBBER_THROW, 1.0f, 0.55f); // whip crack
        }
    }

    private void tickStrike(ServerLevel level) {
        // Validation happens only once the wind-up ends.
        if (getStateTicks() < STRIKE_TICKS) return;
        LivingEntity entity = prey;
        // The active leaf must still be whole, and the prey must be within 7 blocks, out of water
        // and in sight.
        if (entity == null || !isValidPrey(entity) || isSnapped(getActiveLeaf())
                || entity.distanceToSqr(this) > sq(LASH_RANGE + 1.0) || entity.isUnderWater()
                || !hasLineOfSight(entity)) { // out of reach, or the line of sight broke
            clearPrey();
            recover(false);
            return;
        }
        startReel(level, entity);
    }

    private void startReel(ServerLevel level, LivingEntity entity) {
        // Setting REEL clears the cage bit left by an earlier hold.
        setPhase(PHASE_REEL);
        setPlantState(State.HOLDING);
        reelTicks = 0;
        stallTicks = 0;
        unseenTicks = 0;
        // Stall progress is measured from the distance at the moment of the strike.
        bestDistance = horizontalDistance(entity);
        // Dismounting lets the pull act on the prey itself rather than on a vehicle.
        if (entity.isPassenger()) entity.stopRiding();
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.SLIME_BLOCK_PLACE, getSoundSource(), 1.0f, 0.8f);     // whip wraps
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.HONEY_BLOCK_PLACE, getSoundSource(), 0.8f, 0.9f);
        // Glue splash on the prey.
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, DewlashModule.GLUE.get()),
                entity.getX(), entity.getY(0.5), entity.getZ(), 10, 0.25, 0.3, 0.25, 0.05);
    }

    private void tickReel(ServerLevel level) {
        LivingEntity entity = prey;
        if (entity == null || entity.isRemoved() || !entity.isAlive() || entity.level() != level
                || !isValidPrey(entity)) {
            endReel(level, false);
            return;
        }
        // Fire or water breaks the reel.
        if (isOnFire() || entity.isUnderWater()) {
            endReel(level, false);
            return;
        }
        Vec3 anchor = anchorPoint();
        double dx = anchor.x - entity.getX();
        double dz = anchor.z - entity.getZ();
        // Horizontal only; height is checked separately below.
        double distance = Math.sqrt(dx * dx + dz * dz);
        // The glue check runs before the range, stall and timeout checks, so reaching the centre
        // wins even on a tick that would otherwise tear the strand.
        if (distance <= GLUE_RADIUS) {
            glue(level, entity);
            return;
        }
        // Too far away or too high above or below: let go.
        if (distance > LASH_RANGE + 3.0 || Math.abs(entity.getY() - getY()) > MAX_DY + 2.0) {
            endReel(level, false);
            return;
        }
        reelTicks++;
        // Any tick with sight resets the unseen count to zero.
        unseenTicks = hasLineOfSight(entity) ? 0 : unseenTicks + 1;
        // Example: best 4.00 and distance 3.97 counts as a stall, because the improvement is under
        // 0.05.
        if (distance < bestDistance - 0.05) {
            bestDistance = distance;
            stallTicks = 0;
        } else {
            stallTicks++;
        }
        // The comparisons are strict, so the strand tears on the 21st unseen tick, the 61st stall
        // tick or the 301st reel tick.
        if (unseenTicks > SIGHT_GRACE || stallTicks > STALL_TICKS || reelTicks > REEL_MAX_TICKS) {
            endReel(level, true); // the strand tears
            return;
        }
        // Unit direction toward the anchor; distance exceeds GLUE_RADIUS here, so there is no
        // division by zero.
        reel(entity, dx / distance, dz / distance, anchor);
        if (reelTicks % 8 == 0) {
            // Plays every 8th reel tick, with pitch varied between 0.75 and 0.95.
            playSound(SoundEvents.HONEY_BLOCK_SLIDE, 0.8f, 0.75f + random.nextFloat() * 0.2f);
        }
    }

    /**
     * Drags the prey horizontally toward the anchor. Players are never lifted;
     * flyers and no-gravity mobs are pulled toward the anchor's height at a capped speed.
     */
    private void reel(LivingEntity entity, double nx, double nz, Vec3 anchor) {
        Vec3 motion = entity.getDeltaMovement();
        double vy = motion.y;
        if (entity instanceof Player) {
            // On the ground a player gets no vertical motion; in the air only downward motion is
            // kept, so the reel cannot lift them.
            vy = entity.onGround() ? 0.0 : Math.min(vy, 0.0);
        } else if (entity instanceof FlyingAnimal || entity.isNoGravity()) {
            // Example: a flyer 2 blocks above anchor.y + 0.4 gives -0.2, which is clamped to
            // -0.16. Other mobs keep their own vertical motion.
            vy = Mth.clamp((anchor.y + 0.4 - entity.getY()) * 0.1, -REEL_SPEED, REEL_SPEED);
        }
        entity.setDeltaMovement(nx * REEL_SPEED, vy, nz * REEL_SPEED);
        // Flags the velocity change so the server sends it to the entity's client.
        entity.hurtMarked = true;
        // Stopping navigation keeps pathfinding from steering against the pull each tick.
        if (entity instanceof Mob mob) mob.getNavigation().stop();
    }

    private void glue(ServerLevel level, LivingEntity entity) {
        Hold hold = hold(entity, anchorPoint(), GLUE_TICKS, false);
        // When hold() gives no hold, the reel ends as an untorn release.
        if (hold == null) {
            endReel(level, false);
            return;
        }
        // The state stays HOLDING; only the phase changes, which stops tickReel.
        setPhase(PHASE_GLUED);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.HONEY_BLOCK_STEP, getSoundSource(), 1.0f, 0.7f); // muffled wet thud
        playSound(SoundEvents.BIG_DRIPLEAF_TILT_DOWN, 1.0f, 0.8f);
    }

    private void endReel(ServerLevel level, boolean torn) {
        LivingEntity entity = prey;
        if (entity != null) {
            // Starts the grace window during which notices() ignores this body.
            lastReleased = entity.getUUID();
            lastReleasedAt = level.getGameTime();
            if (torn) {
                level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        SoundEvents.LEAD_UNTIED, getSoundSource(), 0.9f, 0.8f);  // the strand lets go
            }
        }
        clearPrey();
        // Every end of a reel passes through recover(false), so the cage bit is clear afterwards.
        recover(false);
    }

    @Override
    protected void onHoldTick(ServerLevel level, Hold hold) {
        LivingEntity victim = hold.victim();
        // Bites land on every BITE_INTERVAL-th hold tick.
        if (hold.ticks() % BITE_INTERVAL != 0) return;
        hurtPrey(victim, rungDamage());
        level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                SoundEvents.SLIME_SQUISH, getSoundSource(), 0.8f, 0.7f);
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, DewlashModule.GLUE.get()),
                victim.getX(), victim.getY(0.3), victim.getZ(), 5, 0.3, 0.2, 0.3, 0.02);
    }

    @Override
    protected void onRelease(Hold hold, ReleaseReason reason) {
        // When the plant is gone or this is the client, only the local reference is dropped, and
        // neither synced data nor state is touched.
        if (reason == ReleaseReason.PLANT_GONE || !(level() instanceof ServerLevel level)) {
            prey = null;
            return;
        }
        LivingEntity victim = hold.victim();
        lastReleased = victim.getUUID();
        lastReleasedAt = level.getGameTime();
        clearPrey();

        // The prey died in the hold: digest it.
        if (reason == ReleaseReason.VICTIM_DIED) {
            // Sets the cage flag and clears the phase while digesting.
            setSub(getSnappedMask(), getActiveLeaf(), PHASE_NONE, true);
            setPlantState(State.DIGESTING);
            playSound(SoundEvents.SLIME_SQUISH, 1.0f, 0.5f); // wet pop
            return;
        }

        // Breaking free snaps the holding leaf.
        if (reason == ReleaseReason.BROKEN_FREE) snapLeaf(level, getActiveLeaf());
        recover(true);
    }

    @Override
    protected int releaseGraceTicks() {
        return STRAND_GRACE;
    }

    /** Taking damage while reeling snaps the active leaf and ends the reel. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Sampled before the damage is applied, then rechecked afterwards, so a reel that
        // super.hurtServer already ended or that killed the plant does not snap a leaf.
        boolean reeling = getPhase() == PHASE_REEL && prey != null;
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && reeling && getPhase() == PHASE_REEL && isAlive()) {
            snapLeaf(level, getActiveLeaf());
            endReel(level, false);
        }
        return hurt;
    }

    // ─── Snapping and regrowth ────────────────────────────────────────

    private void snapLeaf(ServerLevel level, int leaf) {
        // Snapping an already snapped leaf does nothing, so its regrow deadline is not pushed
        // back.
        if (isSnapped(leaf)) return;
        regrowAt[leaf] = level.getGameTime() + REGROW_TICKS;
        // Also makes the snapped leaf the active leaf, while phase and cage are kept.
        setSub(getSnappedMask() | (1 << leaf), leaf, getPhase(), isRecoveringFromHold());
        playSound(SoundEvents.LEAD_BREAK, 1.0f, 1.2f);
        playSound(SoundEvents.BIG_DRIPLEAF_BREAK, 0.8f, 1.1f);
        Vec3 at = leafPoint(leaf, 0.9);
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, DewlashModule.GLUE.get()),
                at.x, at.y, at.z, 10, 0.2, 0.15, 0.2, 0.08); // the stump bleeds
    }

    private void regrow(ServerLevel level) {
        int mask = getSnappedMask();
        // With nothing snapped there is no sub-state write.
        if (mask == 0) return;
        long now = level.getGameTime();
        for (int i = 0; i < TENTACLES; i++) {
            if ((mask >> i & 1) != 0 && now >= regrowAt[i]) {
                mask &= ~(1 << i);
                // Resets the deadline of a regrown leaf.
                regrowAt[i] = 0;
                playSound(SoundEvents.BIG_DRIPLEAF_PLACE, 0.6f, 1.3f);
            }
        }
        // Writes the sub-state even when no leaf regrew this call.
        setSub(mask, getActiveLeaf(), getPhase(), isRecoveringFromHold());
    }

    private void recover(boolean freshGlue) {
        // The cage bit marks recovery after a hold.
        setSub(getSnappedMask(), getActiveLeaf(), PHASE_NONE, freshGlue);
        setPlantState(State.RECOVERING);
    }

    private void setPrey(LivingEntity entity) {
        prey = entity;
        // The entity id is what clients resolve in getStrandTarget.
        entityData.set(DATA_TARGET, entity.getId());
    }

    private void clearPrey() {
        prey = null;
        entityData.set(DATA_TARGET, -1);
    }

    private double horizontalDistance(Entity e) {
        Vec3 c = anchorPoint();
        double dx = c.x - e.getX();
        double dz = c.z - e.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static double sq(double v) {
        return v * v;
    }

    // ─── Geometry — shared client/server ──────────────────────────────

    /** World position of leaf {@code i} at {@code outward} blocks from the plant's centre. */
    public Vec3 leafPoint(int i, double outward) {
        float yaw = (getYRot() + i * (360f / TENTACLES)) * Mth.DEG_TO_RAD;
        // Example: yaw 0, leaf 0 and outward 1 give an offset of (0, 0.3, 1) from the plant's
        // feet.
        return position().add(-Mth.sin(yaw) * outward, 0.3, Mth.cos(yaw) * outward);
    }

    // ─── Death + animation plumbing ───────────────────────────────────

    @Override
    public void die(DamageSource source) {
        if (!level().isClientSide()) {
            // On the server, the snapped mask is kept while the active leaf, phase and cage bit
            // are reset.
            clearPrey();
            setSub(getSnappedMask(), 0, PHASE_NONE, false);
        }
        super.die(source);
    }

    /** 0–1 openness of the clasping leaves, from the held body's width. */
    public float getClasp(float partialTicks) {
        return Mth.lerp(partialTicks, claspO, clasp);
    }

    @Override
    protected void tickClient() {
        // Saved before updating so getClasp can interpolate between ticks.
        claspO = clasp;
        float wanted = 0f;
        if (getPlantState() == State.HOLDING && getPhase() == PHASE_GLUED) {
            Entity held = getHeldEntity();
            // Widths at or below 0.45 give 0, and widths at or above 0.9 give 1.
            if (held != null) wanted = Mth.clamp((held.getBbWidth() - CLASP_MIN_WIDTH) / (CLASP_FULL_WIDTH - CLASP_MIN_WIDTH), 0f, 1f);
        }
        // Ease toward the target, at most 0.2 per tick.
        clasp += Mth.clamp(wanted - clasp, -0.2f, 0.2f);

        if (isDeadOrDying()) return;
        RandomSource r = random;
        // One random leaf is tried per tick; if that leaf is snapped, this tick shows no
        // particles.
        int leaf = r.nextInt(TENTACLES);
        if (isSnapped(leaf)) return;
        // Glue drips: rare when calm, frequent while telling or holding.
        State state = getPlantState();
        // A drip chance of 1 in 4 while telling or holding, otherwise 1 in 30.
        int rate = state == State.TELL || state == State.HOLDING ? 4 : 30;
        if (r.nextInt(rate) == 0) {
            Vec3 tip = leafPoint(leaf, 0.85 + r.nextDouble() * 0.35);
            level().addParticle(ParticleTypes.FALLING_NECTAR, tip.x, tip.y, tip.z, 0, 0, 0);
        }
        // Wax glints on the leaves in daylight under open sky.
        if (r.nextInt(16) == 0 && level().isBrightOutside()
                && level().canSeeSky(blockPosition().above())) {
            // Spread 0.4–1.2 blocks along the leaf.
            Vec3 tip = leafPoint(leaf, 0.4 + r.nextDouble() * 0.8);
            level().addParticle(ParticleTypes.WAX_OFF, tip.x, tip.y + 0.08, tip.z, 0, 0.01, 0);
        }
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return SoundEvents.POINTED_DRIPSTONE_DRIP_WATER;
    }

    @Override
    public int getAmbientSoundInterval() {
        // Ticks between ambient sounds.
        return 160;
    }

    // ─── Persistence ──────────────────────────────────────────────────

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        long now = level().getGameTime();
        int[] left = new int[TENTACLES];
        for (int i = 0; i < TENTACLES; i++) {
            // Example: regrowAt 1400 saved at tick 1250 stores 150. The minimum of 1 keeps a leaf
            // that is due this tick saved as snapped.
            left[i] = isSnapped(i) ? (int) Math.max(1, regrowAt[i] - now) : 0; // store time-left, not absolute
        }
        output.putIntArray("Regrow", left);
        output.storeNullable("Planter", UUIDUtil.CODEC, planter);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        long now = level().getGameTime();
        // A missing array reads as empty, which means no snapped leaves.
        int[] left = input.getIntArray("Regrow").orElse(new int[0]);
        int mask = 0;
        // Entries past the sixth are ignored, and a short array leaves the remaining leaves whole.
        for (int i = 0; i < Math.min(TENTACLES, left.length); i++) {
            if (left[i] > 0) {
                mask |= 1 << i;
                // Rebuilt against the current game time, so the time left carries over across the
                // save.
                regrowAt[i] = now + left[i];
            }
        }
        // A missing planter reads as null, so nothing is exempt from being prey.
        planter = input.read("Planter", UUIDUtil.CODEC).orElse(null);
        // Encounter phases are not saved; the plant reloads idle.
        setSub(mask, 0, PHASE_NONE, false);
        clearPrey();
    }
}
