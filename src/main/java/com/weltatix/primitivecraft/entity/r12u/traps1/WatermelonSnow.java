package com.weltatix.primitivecraft.entity.r12u.traps1;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * <b>Watermelon Snow</b> — a slick bloom lying on snow ground.
 *
 * <p><b>The bloom.</b> Anything standing on it is chilled and, unless it
 * walks carefully, skids: its horizontal motion is amplified and nudged toward
 * the centre. A victim reaching the heart of a dormant bloom is mired for a
 * short hold.
 *
 * <p><b>Recovery.</b> Once every hold is gone the bloom refreezes and stays
 * crusted ({@code RECOVERING}) for {@link #REFREEZE_TICKS} before it is
 * dormant again. The {@link #SUB_WET} sub-state marks someone being on it and
 * drives the client splash particles.
 *
 * <p><b>The creep.</b> While dormant it periodically moves one block toward
 * brighter block light, never straying more than {@link #CREEP_HOME} blocks
 * from home.
 */
public class WatermelonSnow extends Traps1Plant {

    /**
     * Registry id; spawn rules pass it to placedOnly, so natural spawning is decided by that id
     * rather than here.
     */
    public static final String ID = "watermelon_snow";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    // Reach is measured horizontally from the anchor's centre.
    public static final double SLICK_RADIUS = 1.35;
    /**
     * The heart: a dormant bloom mires a victim only within this horizontal distance of the anchor
     * centre.
     */
    public static final double PAN_RADIUS = 0.5;

    // A crossing victim's horizontal motion is amplified by SKID and capped at
    // MAX_SKID.
    public static final double SKID = 1.6;
    /**
     * Example: a horizontal speed of 0.2 becomes 0.32 after SKID, while 0.4 would become 0.64 and
     * is scaled back to 0.45 keeping its direction.
     */
    public static final double MAX_SKID = 0.45;
    // A skidding victim is also steered gently at the heart; it nudges the walk
    // without deciding it.
    public static final double PULL = 0.025;

    /**
     * Frozen ticks added per chill; accumulation stops 20 ticks past the freeze threshold.
     */
    public static final int CHILL = 4;

    // How long a mire holds: two seconds.
    public static final int MIRE_TICKS = 40;

    /**
     * Ticks a crusted bloom stays RECOVERING before it goes dormant again: fifteen seconds.
     */
    public static final int REFREEZE_TICKS = 300;

    // A dormant bloom tries to creep every CREEP_INTERVAL ticks, staying within
    // CREEP_HOME blocks (Manhattan) of home.
    public static final int CREEP_INTERVAL = 400;
    public static final int CREEP_HOME = 4;

    /**
     * Lazily pinned to the first anchor seen; stays fixed while the anchor creeps, and is saved
     * and restored.
     */
    private @Nullable BlockPos home;

    // Sub-state: 0 = dry, 1 = wet — someone is on the bloom.
    public static final int SUB_WET = 1;

    // Ticks left of per-tick scanning after prey was last seen.
    private int busy;
    /**
     * Count of successful mires; only ever incremented here.
     */
    private int mired;
    /**
     * Count of successful creeps; only ever incremented here.
     */
    private int creeps;

    public WatermelonSnow(EntityType<? extends WatermelonSnow> type, Level level) { super(type, level); }

    public static EntityType.Builder<WatermelonSnow> configure(EntityType.Builder<WatermelonSnow> b) {
        return b.sized(1.4F, 0.25F).eyeHeight(0.1F).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 12.0).add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    public static boolean checkSpawnRules(EntityType<WatermelonSnow> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return placedOnly(ID, reason);
    }

    /* ---------- helpers ---------- */

    /** Grows only on the sturdy top face of snow-bloom ground. */
    @Override
    protected boolean canSurviveOn(net.minecraft.world.level.block.state.BlockState ground,
                                    BlockPos groundPos) {
        return ground.is(ModR12uTraps1.SNOW_BLOOM_GROUND)
                && ground.isFaceSturdy(level(), groundPos, Direction.UP);
    }

    /**
     * Null home is filled from the current anchor on first use, so this must run before the anchor
     * ever moves.
     */
    public BlockPos getHome() { if (home == null) home = getAnchor(); return home; }

    public int mired() { return mired; }

    public int creeps() { return creeps; }

    /**
     * A crusted bloom is the RECOVERING state: no scanning, skidding or client particles.
     */
    public boolean isCrusted() { return getPlantState() == RootedPlant.State.RECOVERING; }

    @Override protected String id() { return ID; }

    /**
     * Horizontal disc test plus a vertical band: the entity's feet must be within 0.6 of the
     * anchor height.
     */
    public boolean onBloom(LivingEntity e, double radius) {
        Vec3 c = anchorPoint();
        double dx = e.getX() - c.x, dz = e.getZ() - c.z;
        return dx * dx + dz * dz <= radius * radius && Math.abs(e.getY() - c.y) < 0.6;
    }

    public List<LivingEntity> onBloom() {
        Vec3 c = anchorPoint();
        // The search box is padded by PAN_RADIUS beyond the slick radius; the exact disc filter
        // below trims it back.
        List<LivingEntity> found = findPrey(new AABB(
                c.x - SLICK_RADIUS - PAN_RADIUS, c.y - 0.3, c.z - SLICK_RADIUS - PAN_RADIUS,
                c.x + SLICK_RADIUS + PAN_RADIUS, c.y + 0.8, c.z + SLICK_RADIUS + PAN_RADIUS));
        // Drops box hits in the corners or outside the vertical band of the disc test.
        found.removeIf(e -> !onBloom(e, SLICK_RADIUS));
        return found;
    }

    /* ---------- tick ---------- */

    @Override protected void tickAwake(ServerLevel level) {
        // Inactive blooms neither scan, refreeze, creep nor recover.
        if (!active()) return;
        int t = getStateTicks();
        switch (getPlantState()) {
            case DORMANT, HOLDING -> {
                // Scan every tick while someone was recently on the bloom,
                // otherwise only every fourth tick.
                if (busy > 0 || (tickCount + getId()) % 4 == 0) {
                    List<LivingEntity> on = onBloom();
                    // Seeing prey resets the busy window to 20 ticks; an empty scan counts it down
                    // but never below zero.
                    busy = on.isEmpty() ? Math.max(0, busy - 1) : 20;
                    int wet = on.isEmpty() ? 0 : SUB_WET;
                    // Sub-state is only written on change.
                    if (getSubState() != wet) setSubState(wet);
                    for (LivingEntity e : on) {
                        // Victims already held are neither chilled nor skidded again.
                        if (isHolding(e)) continue;
                        // Everyone is chilled; careful walkers don't skid.
                        chill(e);
                        if (!careful(e)) skid(e);
                        // State is rechecked each pass: after one mire the bloom is HOLDING and
                        // the loop breaks, so one scan mires at most one victim.
                        if (getPlantState() == RootedPlant.State.DORMANT && onBloom(e, PAN_RADIUS)
                                && mire(level, e)) break;
                    }
                }
                if (getPlantState() == RootedPlant.State.HOLDING) {
                    // Refreeze once every hold is gone.
                    if (getHolds().isEmpty()) refreeze(level);
                }
                // Creeps every CREEP_INTERVAL ticks by the same staggered clock.
                if (getPlantState() == RootedPlant.State.DORMANT
                        && (tickCount + getId()) % CREEP_INTERVAL == 0) creep(level);
            }
            case RECOVERING -> {
                if (t >= REFREEZE_TICKS) {
                    setPlantState(RootedPlant.State.DORMANT);
                    level.playSound(null, getX(), getY(), getZ(),
                            SoundEvents.POWDER_SNOW_BREAK, SoundSource.HOSTILE, 0.8F, 0.6F);
                }
            }
        }
    }

    /* ---------- the grip ---------- */

    private void skid(LivingEntity e) {
        // For players the movement they are making is read rather than the delta, which the client
        // steers.
        Vec3 v = e instanceof Player p ? p.getKnownMovement() : e.getDeltaMovement();
        double hx = v.x * SKID, hz = v.z * SKID;
        double h = Math.sqrt(hx * hx + hz * hz);
        // Scaling both parts by MAX_SKID / h keeps direction and caps the length at MAX_SKID.
        if (h > MAX_SKID) { hx *= MAX_SKID / h; hz *= MAX_SKID / h; }
        Vec3 c = anchorPoint();
        Vec3 to = new Vec3(c.x - e.getX(), 0, c.z - e.getZ());
        // Nearly at the centre there is no usable direction, so normalising is skipped and the
        // tiny raw offset is added instead.
        if (to.lengthSqr() > 1.0E-4) to = to.normalize().scale(PULL);
        // Vertical motion is kept; only horizontal motion skids.
        e.setDeltaMovement(hx + to.x, v.y, hz + to.z);
        // Marks the motion change so it is sent to the client.
        e.hurtMarked = true;
    }

    private void chill(LivingEntity e) {
        if (e.canFreeze()) e.setTicksFrozen(
                Math.min(e.getTicksRequiredToFreeze() + 20, e.getTicksFrozen() + CHILL));
    }

    /** Mire a victim. Returns false when the hold could not be taken. */
    public boolean mire(ServerLevel level, LivingEntity e) {
        Vec3 c = anchorPoint();
        // Pins the victim at the anchor point for MIRE_TICKS.
        RootedPlant.Hold hold = hold(e, new Vec3(c.x, c.y, c.z), MIRE_TICKS, false);
        // Returns false without state change when the hold cannot be taken, so the caller keeps
        // scanning other victims.
        if (hold == null) return false;
        mired++;
        setPlantState(RootedPlant.State.HOLDING);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.MUD_STEP, SoundSource.HOSTILE, 1.2F, 0.6F);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 0.8F, 1.0F);
        level.sendParticles(ParticleTypes.SPLASH, c.x, c.y + 0.1, c.z, 16, 0.4, 0.05, 0.4, 0.05);
        return true;
    }

    @Override protected int maxHoldTicks() { return MIRE_TICKS; }

    @Override protected float breakFreeDamage() { return 3.0F; }

    /**
     * At most two victims held at once.
     */
    @Override protected int maxHolds() { return 2; }

    @Override protected void onHoldTick(ServerLevel level, RootedPlant.Hold hold) {
        chill(hold.victim());
    }

    @Override protected void onRelease(RootedPlant.Hold hold, RootedPlant.ReleaseReason reason) {
        // When the plant itself goes, nothing is refrozen; otherwise the last release starts
        // recovery.
        if (reason != RootedPlant.ReleaseReason.PLANT_GONE
                && level() instanceof ServerLevel level && getHolds().isEmpty()) {
            refreeze(level);
        }
    }

    /**
     * Entering RECOVERING clears wetness and the busy window so scanning returns to its slow rate
     * after recovery.
     */
    private void refreeze(ServerLevel level) {
        setPlantState(RootedPlant.State.RECOVERING);
        setSubState(0); // the puddle freezes over
        busy = 0;
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.POWDER_SNOW_STEP, SoundSource.HOSTILE, 1.0F, 0.6F);
        level.sendParticles(ParticleTypes.SNOWFLAKE, getX(), getY() + 0.2, getZ(),
                12, 0.8, 0.05, 0.8, 0.01);
    }

    /* ---------- the creep ---------- */

    /**
     * Move the anchor one block to the brightest neighbouring cell (same level
     * or one up or down) that has more block light than here, is air, stands on
     * valid ground and stays within {@link #CREEP_HOME} of home.
     */
    public boolean creep(ServerLevel level) {
        BlockPos at = getAnchor();
        // Only block light counts; a neighbour must be strictly brighter than here to be chosen.
        int here = level.getBrightness(LightLayer.BLOCK, at);
        BlockPos best = null;
        int bestLight = here;
        // Checks the four horizontal neighbours at the same height and one up or down: twelve
        // cells.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            for (int dy = -1; dy <= 1; dy++) {
                BlockPos p = at.relative(dir).above(dy);
                // Manhattan distance from home, so a bloom at most CREEP_HOME steps away in total
                // can be reached.
                if (p.distManhattan(getHome()) > CREEP_HOME) continue;
                // Only creep into air.
                if (!level.getBlockState(p).isAir()) continue;
                BlockPos ground = p.below();
                if (!canSurviveOn(level.getBlockState(ground), ground)) continue;
                int light = level.getBrightness(LightLayer.BLOCK, p);
                // Strict comparison keeps the first brightest cell on ties.
                if (light > bestLight) { best = p; bestLight = light; }
            }
        }
        if (best == null) return false;
        getHome(); // pin home before the anchor moves
        setAnchor(best);
        creeps++;
        level.sendParticles(ParticleTypes.SPLASH, getX(), getY() + 0.1, getZ(),
                10, 0.8, 0.02, 0.8, 0.02);
        return true;
    }

    /* ---------- client ---------- */

    @Override protected void tickClient() {
        // A crusted bloom shows no particles.
        if (getPlantState() == RootedPlant.State.RECOVERING) return;
        boolean wet = (getSubState() & SUB_WET) != 0 || getPlantState() == RootedPlant.State.HOLDING;
        // Occasional drips while still; frequent splashes while wet or holding.
        if (random.nextInt(wet ? 2 : 30) == 0) {
            double angle = random.nextDouble() * Math.PI * 2;
            // The square root spreads particles evenly over the disc rather than bunching them at
            // the centre.
            double radius = Math.sqrt(random.nextDouble()) * SLICK_RADIUS;
            level().addParticle(wet ? ParticleTypes.SPLASH : ParticleTypes.DRIPPING_WATER,
                    getX() + Math.cos(angle) * radius, getY() + 0.08, getZ() + Math.sin(angle) * radius,
                    0, 0, 0);
        }
    }

    /* ---------- save ---------- */

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.store("Home", BlockPos.CODEC, getHome());
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Home is only replaced when saved; otherwise it stays null and is re-pinned from the
        // loaded anchor.
        input.read("Home", BlockPos.CODEC).ifPresent(p -> home = p.immutable());
    }
}
