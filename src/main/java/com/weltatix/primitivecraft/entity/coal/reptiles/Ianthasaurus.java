/*
 * Drives a small reptile mob through three synced states (idle, basking and threat display). The
 * server-side goal selector chooses the state, and the client eases animation values toward
 * whichever state the synced byte holds. DisplayGoal scans for threats, turns the body broadside
 * and alarms nearby Hylonomus. When a display ends, it may hand the threat to BoltGoal through the
 * shared fleeFrom and fleeTicks fields. BaskGoal walks to a block-lit spot and holds there. The
 * tick override counts down the three cooldown fields on the server only, so every goal timer
 * measured in ticks depends on it running.
 */
package com.weltatix.primitivecraft.entity.coal.reptiles;

import com.weltatix.primitivecraft.entity.herd.GaitTracker;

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
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.cow.AbstractCow;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Ianthasaurus. It idles, basks near block light, and answers threats with a broadside
 * display ({@link #DATA_SIDE} says which flank faces the threat), alarming nearby Hylonomus.
 * {@link #displayTime()} is the game time the last display began.
 */
public class Ianthasaurus extends CoalReptile {

    public static final String ID = "ianthasaurus";
    public static final MobCategory CATEGORY = MobCategory.CREATURE;

    /**
     * Hitbox size in blocks, applied through configure.
     */
    public static final float WIDTH = 0.8F;
    public static final float HEIGHT = 0.8F;

    /**
     * Speed multipliers passed to navigation; PanicGoal and a bolt both run at PANIC_SPEED.
     */
    public static final double WALK_SPEED = 1.0;
    public static final double PANIC_SPEED = 2.0;
    /**
     * Display radius for players in blocks; displayThreat compares its square against the squared
     * distance.
     */
    public static final double PLAYER_RANGE = 5.0;
    /** Display ranges by kind of threat. */
    public static final double SMALL_HUNTER_RANGE = 4.0;
    /**
     * This is also the widest range, so displayThreat sizes its search box from it.
     */
    public static final double BIG_HUNTER_RANGE = 12.0;
    /** Inside this, a display is cut short and the animal bolts. */
    public static final double BOLT_RANGE = 2.5;
    /** Radius within which Hylonomus are alarmed. */
    public static final double ALARM_RANGE = 10.0;

    /**
     * Timers in ticks: a display lasts at most 40 ticks (two seconds at 20 ticks per second), then
     * 120 ticks must pass before another can start on its own.
     */
    public static final int DISPLAY_TICKS = 40;
    public static final int DISPLAY_COOLDOWN = 120;
    /**
     * BASK_LIGHT is the minimum block-light level a bask spot needs; BASK_RANGE is the horizontal
     * half-width, in blocks, of the square BaskGoal samples.
     */
    public static final int BASK_LIGHT = 10;
    public static final int BASK_RANGE = 10;

    /**
     * Values written to DATA_STATE by the goals and read on clients to choose which animation
     * value rises.
     */
    public static final byte IDLE = 0;
    public static final byte BASK = 1;
    public static final byte DISPLAY = 2;

    /**
     * Synced so clients can ease displayAnim and baskAnim toward the current state without running
     * the goals.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(Ianthasaurus.class, EntityDataSerializers.BYTE);
    /** Flank facing the threat: -1 if the threat is to the right, +1 otherwise. Server writes, clients read. */
    private static final EntityDataAccessor<Byte> DATA_SIDE =
            SynchedEntityData.defineId(Ianthasaurus.class, EntityDataSerializers.BYTE);

    /**
     * Advanced only on the client, in tick.
     */
    private final GaitTracker gait = new GaitTracker(IanthasaurusGait.SPEC);

    /**
     * Set by DisplayGoal.stop and read by BoltGoal. While fleeTicks is above zero, DisplayGoal
     * cannot start on its own and basking ends.
     */
    private @Nullable LivingEntity fleeFrom;
    private int fleeTicks;
    /**
     * Countdowns, decremented in tick on the server and set by the goals when they stop or fail.
     */
    private int displayCooldown;
    private int baskCooldown;
    /** Game time the last display began, or -1 if none yet. */
    private long displayTime = -1;

    /** Client-only eased animation values. */
    private float displayAnim, displayAnimO;
    /**
     * Each eased value keeps a copy from the previous tick so the getters can interpolate by
     * partial tick.
     */
    private float baskAnim, baskAnimO;
    /** Yaw held during the current display, set when it begins. */
    private float displayYaw;

    public Ianthasaurus(EntityType<? extends Ianthasaurus> type, Level level) {
        super(type, level);
    }

    /**
     * Applies the hitbox size, an eye height of 0.45 blocks and a client tracking range of 10
     * chunks.
     */
    public static EntityType.Builder<Ianthasaurus> configure(EntityType.Builder<Ianthasaurus> builder) {
        return builder.sized(WIDTH, HEIGHT).eyeHeight(0.45F).clientTrackingRange(10);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Reuses the cow attribute set unchanged.
        return AbstractCow.createAttributes();
    }

    public static boolean checkSpawnRules(EntityType<Ianthasaurus> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Delegates to the shared spawnRule check with this species' config entry.
        return spawnRule(CoalReptilesConfig.IANTHASAURUS_SPAWNS, level, reason, pos);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: panic and bolting outrank the display, which outranks basking. A
        // display started mid-bask therefore takes the shared MOVE, LOOK and JUMP flags, and
        // BaskGoal is stopped.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, PANIC_SPEED));
        goalSelector.addGoal(1, new BoltGoal());
        goalSelector.addGoal(2, new DisplayGoal());
        goalSelector.addGoal(4, new BaskGoal());
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, WALK_SPEED));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STATE, IDLE);
        // DATA_SIDE starts at +1, the value used when the threat is not to the right.
        entityData.define(DATA_SIDE, (byte) 1);
    }

    public byte getState() {
        return entityData.get(DATA_STATE);
    }

    private void setState(byte state) {
        entityData.set(DATA_STATE, state);
    }

    /** Sets the state directly, bypassing the AI goals. */
    public void forceState(int state) {
        // The int is narrowed to a byte. DisplayGoal picks up a forced DISPLAY on its next canUse
        // check and searches for a threat if it holds none.
        setState((byte) state);
    }

    /** -1 if the threat is to the right, +1 otherwise. */
    public float getSide() {
        // Widens the synced byte; beginDisplay only ever writes -1 or 1, so callers get one of
        // those two as a float.
        return entityData.get(DATA_SIDE);
    }

    public long displayTime() {
        // Only beginDisplay assigns it, and that runs with a ServerLevel, so on a client instance
        // the value stays -1.
        return displayTime;
    }

    // -- helpers -----------------------------------------------------------------------------

    /** Nearest living entity close enough to display at, or null. */
    private @Nullable LivingEntity displayThreat() {
        // Searches a box reaching BIG_HUNTER_RANGE horizontally and 4 blocks up and down, then
        // keeps the nearest entity inside the range for its kind.
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(BIG_HUNTER_RANGE, 4.0, BIG_HUNTER_RANGE),
                e -> e != this && e.isAlive() && e.getType() != getType())) {
            double d = distanceToSqr(e);
            // The checks run in order, so a player is judged by PLAYER_RANGE even if it also
            // matches a tag, and anything matching none gets -1 and is skipped. Example: a small
            // hunter 3 blocks off gives d = 9, under 4 squared = 16, and qualifies; at 5 blocks d
            // = 25 and it is ignored.
            double range = isPlayerThreat(e) ? PLAYER_RANGE
                    : e.is(BIG_HUNTERS) || e.is(JUNGLE_RIVALS) ? BIG_HUNTER_RANGE
                    : e.is(SMALL_HUNTERS) || e instanceof Enemy ? SMALL_HUNTER_RANGE
                    : -1;
            // Squared distances skip the square root and still order the same.
            if (range > 0 && d < range * range && d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    /** Begin the display cycle toward a threat by hand. Server-side only. */
    public void display(LivingEntity threat) {
        // Only runs on the server; on a client the call does nothing.
        if (level() instanceof ServerLevel level) {
            beginDisplay(level, threat);
        }
    }

    private void beginDisplay(ServerLevel level, LivingEntity threat) {
        // Setting DISPLAY first lets DisplayGoal see the state on its next check and adopt this
        // display.
        setState(DISPLAY);
        displayTime = level.getGameTime();
        // Turn broadside to the threat and record which flank faces it.
        float toThreat = (float) (Mth.atan2(threat.getZ() - getZ(), threat.getX() - getX()) * 57.2957763671875) - 90.0f;
        float rel = Mth.wrapDegrees(toThreat - yBodyRot);
        // rel is wrapped into -180..180. Example: with body yaw 0 and the threat along +Z, rel =
        // 0, so right is false, DATA_SIDE becomes +1 and displayYaw = 0 + 90 = 90. That quarter
        // turn puts the threat on a flank.
        boolean right = rel > 0;
        entityData.set(DATA_SIDE, (byte) (right ? -1 : 1));
        displayYaw = toThreat + (right ? -90.0f : 90.0f);

        playSound(sound("entity.cat.hiss"), 1.2F, 0.55F);
        playSound(SoundEvents.TURTLE_AMBIENT_LAND, 1.0F, 0.6F);

        // The alarm area is a box, not a sphere, so Hylonomus near its corners, up to about 14
        // blocks away, are reached; vertical reach is 4 blocks.
        for (Hylonomus h : level.getEntitiesOfClass(Hylonomus.class, getBoundingBox().inflate(ALARM_RANGE, 4, ALARM_RANGE))) {
            h.alarm(threat);
        }
    }

    // -- ticking -----------------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Cooldowns only run down on the server, where the goals read them.
        if (level() instanceof ServerLevel) {
            if (displayCooldown > 0) displayCooldown--;
            if (baskCooldown > 0) baskCooldown--;
            if (fleeTicks > 0) fleeTicks--;
        } else {
            // Client side: advance the gait, then ease each animation value toward 1 while its
            // state is active and toward 0 otherwise.
            gait.tick(this, 0.5F);
            byte state = getState();
            displayAnimO = displayAnim;
            // The clamp caps each step: the display eases in by 0.25 per tick (full in 4 ticks)
            // and out by 0.10 (10 ticks).
            displayAnim += Mth.clamp((state == DISPLAY ? 1f : 0f) - displayAnim, -0.10f, 0.25f);
            baskAnimO = baskAnim;
            // Basking eases in more slowly, 0.05 per tick, so it takes 20 ticks to settle fully.
            baskAnim += Mth.clamp((state == BASK ? 1f : 0f) - baskAnim, -0.10f, 0.05f);
        }
    }

    public GaitTracker gait() {
        return gait;
    }

    public float getDisplayAnim(float partialTicks) {
        // Blends last tick's and this tick's value for smooth rendering between ticks;
        // partialTicks 0 gives the old value and 1 the new.
        return Mth.lerp(partialTicks, displayAnimO, displayAnim);
    }

    public float getBaskAnim(float partialTicks) {
        return Mth.lerp(partialTicks, baskAnimO, baskAnim);
    }

    // -- sounds ------------------------------------------------------------------------------

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // No idle call, so the animal is heard only when hurt, dying, stepping or displaying.
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.TURTLE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.TURTLE_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Scales the inherited voice pitch down to 85 percent.
        return super.getVoicePitch() * 0.85F;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // A quiet fixed step sound, the same on every block.
        playSound(SoundEvents.ARMADILLO_STEP, 0.2F, 0.8F);
    }

    // -- goals -------------------------------------------------------------------------------

    /** The threat display: stop, turn broadside to the threat, bolt if it comes too close. */
    private class DisplayGoal extends Goal {
        /**
         * The threat carries over from canUse into start, tick and stop, and is cleared in stop so
         * the next display searches afresh.
         */
        private @Nullable LivingEntity threat;
        private int ticks;

        DisplayGoal() {
            // Claims movement, look and jump so lower-priority goals such as basking and strolling
            // cannot steer the body during a display.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            Ianthasaurus self = Ianthasaurus.this;
            // A display state set by hand is picked up too.
            if (self.getState() == DISPLAY) {
                // A display already under way skips the cooldown and stagger checks, and reuses a
                // held threat before searching for one.
                return threat != null || (threat = self.displayThreat()) != null;
            }
            // While cooling down or fleeing, no new display starts on its own.
            if (self.displayCooldown > 0 || self.fleeTicks > 0) return false;
            // Scans only one tick in ten, offset by entity id so a group does not all scan on the
            // same tick. Example: id 7 scans at tickCount 3, 13, 23.
            if (((self.tickCount + self.getId()) % 10) != 0) return false;
            threat = self.displayThreat();
            return threat != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends after DISPLAY_TICKS ticks or when the threat dies; tick can force the end by
            // jumping ticks straight to DISPLAY_TICKS.
            return threat != null && threat.isAlive() && ticks < DISPLAY_TICKS;
        }

        @Override
        public void start() {
            Ianthasaurus self = Ianthasaurus.this;
            // Reset first, since the same goal instance is reused for every display.
            ticks = 0;
            self.getNavigation().stop();
            // Skipping beginDisplay keeps the side, yaw and display time already set by an earlier
            // display call.
            if (self.getState() == DISPLAY) return; // already displaying
            if (threat != null && self.level() instanceof ServerLevel level) {
                self.beginDisplay(level, threat);
            }
        }

        @Override
        public void stop() {
            Ianthasaurus self = Ianthasaurus.this;
            // Always returns to IDLE and starts the cooldown, whether the display ran its full
            // length or was cut short.
            self.setState(IDLE);
            self.displayCooldown = DISPLAY_COOLDOWN;
            // Bolt afterwards from big threats or ones that came too close.
            LivingEntity t = threat;
            // 3.5 blocks is wider than BOLT_RANGE, so a threat that cut the display short is
            // normally still close enough to trigger a bolt.
            if (t != null && t.isAlive()
                    && (t.is(BIG_HUNTERS) || t.is(JUNGLE_RIVALS) || self.distanceTo(t) < 3.5)) {
                self.fleeFrom = t;
                // 80 ticks of fleeing: BoltGoal runs while this counts down, and DisplayGoal stays
                // off meanwhile.
                self.fleeTicks = 80;
            }
            threat = null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Makes tick run on every game tick, so the yaw is re-applied and the display counted
            // at full rate.
            return true;
        }

        @Override
        public void tick() {
            Ianthasaurus self = Ianthasaurus.this;
            ticks++;
            // Stopping navigation each tick keeps any path set elsewhere from moving the animal
            // out of its pose.
            self.getNavigation().stop();
            // Hold the broadside yaw for the whole display.
            self.setYRot(self.displayYaw);
            // Body and head follow the same yaw so the whole animal stays broadside.
            self.yBodyRot = self.displayYaw;
            self.yHeadRot = self.displayYaw;

            // Threat pressed in: end the display early.
            LivingEntity t = threat;
            // The ticks > 10 guard gives the display its first ten ticks before a close threat can
            // end it.
            if (t != null && self.distanceTo(t) < BOLT_RANGE && ticks > 10) {
                ticks = DISPLAY_TICKS; // the stop() path sees the invader and bolts
            }
        }
    }

    /** Panic bolt from a pressed-in threat: run to a point away from it. */
    private class BoltGoal extends Goal {
        BoltGoal() {
            // Claims only movement, so looking goals may still run while fleeing.
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            Ianthasaurus self = Ianthasaurus.this;
            // With no canContinueToUse override, Goal's default re-checks this each tick, so the
            // bolt ends when fleeTicks reaches 0 or the threat dies.
            return self.fleeTicks > 0 && self.fleeFrom != null && self.fleeFrom.isAlive();
        }

        @Override
        public void stop() {
            // Clearing the target means a later bolt needs DisplayGoal.stop to set a new one.
            Ianthasaurus.this.fleeFrom = null;
        }

        @Override
        public void tick() {
            Ianthasaurus self = Ianthasaurus.this;
            LivingEntity from = self.fleeFrom;
            if (from == null) return;
            // Re-plans when the current path is finished, or once every 20 ticks, so the escape
            // point follows a moving threat.
            if (self.getNavigation().isDone() || self.tickCount % 20 == 0) {
                // Asks for a random spot up to 10 blocks across and 4 up or down, away from the
                // threat; a null result keeps the current path.
                Vec3 away = DefaultRandomPos.getPosAway(self, 10, 4, from.position());
                if (away != null) {
                    self.getNavigation().moveTo(away.x, away.y, away.z, PANIC_SPEED);
                }
            }
        }
    }

    /** Walk to a nearby block-lit spot, settle, and stay there a while. */
    private class BaskGoal extends Goal {
        /**
         * The target cell is chosen in canUse and walked to in start. ticks is the remaining bask
         * time, and setting it to 0 gives up.
         */
        private @Nullable BlockPos spot;
        private int ticks;

        BaskGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            Ianthasaurus self = Ianthasaurus.this;
            // Cheap checks first: on cooldown, or on a 119-in-120 roll, the block scan is skipped
            // entirely.
            if (self.baskCooldown > 0 || self.random.nextInt(120) != 0) return false;
            spot = findLight();
            if (spot == null) self.baskCooldown = 200; // no light this close: back off
            return spot != null;
        }

        private @Nullable BlockPos findLight() {
            Ianthasaurus self = Ianthasaurus.this;
            Level level = self.level();
            BlockPos at = self.blockPosition();
            // The current position counts as soon as its block light is high enough, without the
            // floor check used below.
            if (level.getBrightness(LightLayer.BLOCK, at) >= BASK_LIGHT) return at;
            // Sample random nearby columns, scanning each from three above to three below
            // for an open, lit spot on a sturdy floor.
            for (int i = 0; i < 24; i++) {
                // Offsets span -BASK_RANGE to +BASK_RANGE: nextInt(21) gives 0..20, minus 10.
                BlockPos p = at.offset(self.random.nextInt(BASK_RANGE * 2 + 1) - BASK_RANGE, 0,
                        self.random.nextInt(BASK_RANGE * 2 + 1) - BASK_RANGE);
                // Scanning top-down returns the highest fitting cell in each column; at most 24 ×
                // 7 = 168 cells are tested.
                for (int dy = 3; dy >= -3; dy--) {
                    BlockPos q = p.above(dy);
                    // A cell fits when it has no collision shape, the block under it has a sturdy
                    // top face, and its block light is at least BASK_LIGHT.
                    if (level.getBlockState(q).getCollisionShape(level, q).isEmpty()
                            && level.getBlockState(q.below()).isFaceSturdy(level, q.below(), Direction.UP)
                            && level.getBrightness(LightLayer.BLOCK, q) >= BASK_LIGHT) {
                        return q;
                    }
                }
            }
            return null;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends when the bask time runs out, when tick gives up on an unreachable spot, or as
            // soon as a bolt begins.
            return spot != null && ticks > 0
                    && Ianthasaurus.this.fleeTicks <= 0;
        }

        @Override
        public void start() {
            Ianthasaurus self = Ianthasaurus.this;
            // Bask time is 400 to 799 ticks, counted down only once the animal has settled.
            ticks = 400 + self.random.nextInt(400);
            if (spot != null) {
                // Aims at the block centre horizontally and at the cell's floor height.
                self.getNavigation().moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, WALK_SPEED);
            }
        }

        @Override
        public void stop() {
            Ianthasaurus self = Ianthasaurus.this;
            // Only BASK is cleared, so a DISPLAY set by the goal that took over is not
            // overwritten.
            if (self.getState() == BASK) self.setState(IDLE);
            // 600 ticks pass before the next bask attempt, however this one ended.
            self.baskCooldown = 600;
            spot = null;
        }

        @Override
        public void tick() {
            Ianthasaurus self = Ianthasaurus.this;
            BlockPos s = spot;
            if (s == null) return;
            // While walking, wait for navigation to finish, then settle if within 2 blocks of the
            // spot centre (squared distance under 4).
            if (self.getState() != BASK) {
                if (self.getNavigation().isDone()) {
                    if (s.distToCenterSqr(self.position()) < 4) {
                        self.setState(BASK);
                    } else {
                        ticks = 0; // couldn't reach it: let it go
                    }
                }
            } else {
                ticks--;
                // Keep navigation stopped while settled so no leftover path moves it off the spot.
                self.getNavigation().stop();
            }
        }
    }
}
