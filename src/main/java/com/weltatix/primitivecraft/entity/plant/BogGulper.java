package com.weltatix.primitivecraft.entity.plant;

import com.weltatix.primitivecraft.config.WildsConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingBreatheEvent;

import org.jspecify.annotations.Nullable;

/**
 * Bog gulper — an aquatic rooted plant that guards the water column above its
 * anchor (measured up to {@value #MAX_DEPTH} blocks).
 *
 * <p>Swimming prey nearby puts it on TELL; prey entering the trap box is sucked
 * into the maw, held and bitten at intervals. A victim held underwater uses up
 * its air {@value #AIR_DRAIN_FACTOR}× faster.</p>
 */
public class BogGulper extends RootedPlant {
    public static final String ID = "bog_gulper";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    public static final double TELL_RANGE = 5.0;
    public static final int ARM_TICKS = 12;
    public static final int TELL_LINGER = 40;
    public static final double TRIGGER_RADIUS = 1.3;
    public static final double TRIGGER_MAX_HEIGHT = 2.5;
    public static final int SUCK_TICKS = 8;
    public static final int HOLD_TICKS = 140;
    public static final int BITE_INTERVAL = 60;
    public static final int AIR_DRAIN_FACTOR = 2;
    public static final int RESET_TICKS = 400;
    public static final int DIGEST_TICKS = 600;
    public static final double HOLD_REACH = 1.0;
    public static final float MAX_PREY_WIDTH = 1.4f;
    public static final float MAX_PREY_HEIGHT = 2.2f;
    public static final int MAX_DEPTH = 8;

    private int lastSeenPrey = -1000;
    /** Server: measured water-column depth (≥1), refreshed while waiting for prey. */
    private int waterDepth = 1;
    /** Server: where the suck starts (set at the instant of the grab). */
    private @Nullable Vec3 suckFrom;
    /** Server: the maw position the prey is pulled toward. */
    private @Nullable Vec3 mouth;

    public BogGulper(EntityType<? extends BogGulper> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<BogGulper> configure(EntityType.Builder<BogGulper> b) {
        return b.sized(0.6f, 1.95f).eyeHeight(1.74f).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.FOLLOW_RANGE, 35.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23F)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.SPAWN_REINFORCEMENTS_CHANCE)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    public static boolean checkSpawnRules(EntityType<BogGulper> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Natural spawning is always refused; other spawn reasons also need the config to allow
        // them.
        return reason != EntitySpawnReason.NATURAL && WildsConfig.allowsSpawn(ID, reason);
    }

    @Override
    public boolean isAquatic() {
        return true;
    }

    @Override
    protected boolean canSurviveOn(BlockState ground, BlockPos groundPos) {
        // The anchor block itself must also hold water.
        return super.canSurviveOn(ground, groundPos)
                && level().getFluidState(getAnchor()).is(FluidTags.WATER);
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, groupData);
        // Sink the anchor through water (at most 16 blocks) to the bottom, so the
        // whole column above it counts as its depth.
        BlockPos anchor = getAnchor();
        BlockPos floor = anchor;
        // Capped at 16 steps so a deep ocean column cannot make the spawn loop unbounded.
        for (int i = 0; i < 16; i++) {
            // Only plain water blocks count here, while waterDepth tests the water fluid tag, so a
            // waterlogged block below stops the sink.
            if (!level.getBlockState(floor.below()).is(Blocks.WATER))
                break;
            floor = floor.below();
        }
        if (!floor.equals(anchor)) setAnchor(floor);
        // Runs after the anchor move, since mouthAt is measured from the final anchor point.
        faceOpenWater(level); // turn the maw toward a spot with room
        setYBodyRot(getYRot());
        setYHeadRot(getYRot());
        return data;
    }

    /** The water column above a root block, capped at {@link #MAX_DEPTH}. */
    public static int waterDepth(BlockGetter level, BlockPos anchor) {
        int d = 0;
        while (d < MAX_DEPTH && level.getFluidState(anchor.above(d)).is(FluidTags.WATER))
            d++;
        // Never below 1, so trapBox always keeps some height even if the anchor block has no
        // water.
        return Math.max(1, d);
    }

    public int getWaterDepth() {
        return waterDepth;
    }

    @Override
    protected boolean wantsPrey(LivingEntity entity) {
        // Only prey that is in water and fits within the size limits is targeted, so large mobs
        // are never grabbed.
        return entity.isInWater()
                && entity.getBbWidth() <= MAX_PREY_WIDTH
                && entity.getBbHeight() <= MAX_PREY_HEIGHT;
    }

    /** The box over the anchor that trips a strike, no taller than the water (or {@link #TRIGGER_MAX_HEIGHT}). */
    public AABB trapBox() {
        Vec3 c = anchorPoint();
        // With depth 1 the box is 1 block tall; with depth 2 it is 2; from depth 3 up it stays
        // 2.5.
        double top = Math.min(TRIGGER_MAX_HEIGHT, waterDepth);
        return new AABB(c.x - TRIGGER_RADIUS, c.y,
                c.z - TRIGGER_RADIUS, c.x + TRIGGER_RADIUS, c.y + top,
                c.z + TRIGGER_RADIUS);
    }

    /**
     * The maw — {@link #HOLD_REACH} ahead of the anchor in the facing direction,
     * where prey is pulled and held (per victim see {@link #holdSpotFor}).
     */
    public Vec3 holdSpot() {
        return mouthAt(getYRot());
    }

    private Vec3 mouthAt(float yaw) {
        // Yaw 0 puts the maw at +z, yaw 90 at -x, matching Minecraft's facing convention.
        float r = yaw * Mth.DEG_TO_RAD;
        return anchorPoint().add(-Mth.sin(r) * HOLD_REACH, 0.0, Mth.cos(r) * HOLD_REACH);
    }

    /**
     * Where to hold the victim: the maw if its standing hitbox fits there, else
     * the anchor point, else where it already is.
     */
    public Vec3 holdSpotFor(LivingEntity victim) {
        EntityDimensions size = victim.getDimensions(Pose.STANDING);
        for (Vec3 spot : List.of(holdSpot(), anchorPoint()))
            if (roomAt(level(), victim, size, spot)) return spot;
        return victim.position(); // no room at either: hold it in place
    }

    private static boolean roomAt(CollisionGetter level, @Nullable LivingEntity victim,
            EntityDimensions size, Vec3 at) {
        // Deflated so flush contact doesn't count as a hit.
        return level.noBlockCollision(victim, size.makeBoundingBox(at).deflate(1.0e-3));
    }

    /**
     * Turns in 45° steps to the first direction whose maw position has room for
     * a player-sized hitbox; keeps the current facing if none has.
     */
    private void faceOpenWater(ServerLevelAccessor level) {
        // Sized for a player whatever the real prey will be; holdSpotFor checks the actual victim
        // later.
        EntityDimensions size = EntityType.PLAYER.getDimensions();
        float yaw = getYRot();
        for (int i = 0; i < 8; i++) {
            // Tries the current facing first (i = 0), then each 45° turn clockwise in yaw, up to
            // 315°.
            float tried = yaw + i * 45.0f;
            if (roomAt(level, null, size, mouthAt(tried))) {
                setYRot(Mth.wrapDegrees(tried));
                return;
            }
        }
    }

    @Override
    protected int thinkInterval() {
        return 2;
    }

    @Override
    protected void think(ServerLevel level) {
        State state = getPlantState();
        // Only waiting states scan for prey; once struck, holds and recovery are handled in
        // tickAwake and onHoldTick.
        if (state != State.DORMANT && state != State.TELL) return;

        // Re-measured each think so the trap box follows the water if the level changes.
        waterDepth = waterDepth(level, getAnchor()); // re-measure the column

        List<LivingEntity> near = findPrey(TELL_RANGE);
        if (near.isEmpty()) {
            // TELL lasts TELL_LINGER ticks after the last sighting before dropping back to
            // DORMANT.
            if (state == State.TELL && tickCount - lastSeenPrey > TELL_LINGER)
                setPlantState(State.DORMANT);
            return;
        }
        // Recorded before the state checks so the linger time restarts even on the tick that
        // enters TELL.
        lastSeenPrey = tickCount;

        if (state == State.DORMANT) {
            setPlantState(State.TELL);
            level.playSound(null, getX(), getY() + 0.5, getZ(),
                    SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_AMBIENT, SoundSource.HOSTILE,
                    1.0f, 0.8f + random.nextFloat() * 0.2f);
            gameEvent(GameEvent.ENTITY_ACTION);
            // Returning here means the first sighting never strikes; the plant must stay in TELL
            // for ARM_TICKS first.
            return;
        }

        if (getStateTicks() < ARM_TICKS) return; // armed only after a while in TELL
        AABB trap = trapBox();
        for (LivingEntity prey : near)
            if (prey.getBoundingBox().intersects(trap) && strike(level, prey)) return;
    }

    /** Grabs {@code victim} and starts sucking it into the maw. False if the hold couldn't be made. */
    public boolean strike(ServerLevel level, LivingEntity victim) {
        Hold hold = hold(victim, victim.position(), HOLD_TICKS, false);
        // No state changes or effects happen when the hold is refused.
        if (hold == null) return false;
        // Captured after the hold is made, so the suck starts from where the victim was when
        // grabbed.
        suckFrom = victim.position();
        mouth = holdSpotFor(victim);
        setPlantState(State.STRIKE);
        level.playSound(null, mouth.x, mouth.y + 0.5, mouth.z,
                SoundEvents.PUFFER_FISH_BLOW_UP, SoundSource.HOSTILE, 1.4f, 0.5f);
        level.playSound(null, mouth.x, mouth.y + 0.5, mouth.z,
                SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE, SoundSource.HOSTILE,
                1.0f, 1.2f);
        level.sendParticles(ParticleTypes.BUBBLE, mouth.x, mouth.y + 0.6, mouth.z,
                30, 0.5, 0.4, 0.5, 0.15);
        gameEvent(GameEvent.ENTITY_ACTION);
        return true;
    }

    @Override
    protected void tickAwake(ServerLevel level) {
        State state = getPlantState();
        boolean holding = !getHolds().isEmpty();
        // Covers holds ending by any path that did not go through onRelease state changes, so
        // STRIKE or HOLDING never persist without a victim.
        if ((state == State.STRIKE || state == State.HOLDING) && !holding) {
            // Struck but no longer holding anything: cool off.
            setPlantState(State.RECOVERING);
        } else if (state == State.TELL && (getStateTicks() % 30 == 15)) {
            level.playSound(null, getX(), getY() + 0.5, getZ(),
                    SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.HOSTILE,
                    0.8f, 0.9f + random.nextFloat() * 0.2f);
        } else if (state == State.DIGESTING && getStateTicks() >= DIGEST_TICKS) {
            setPlantState(State.DORMANT);
        } else if (state == State.RECOVERING && getStateTicks() >= RESET_TICKS) {
            setPlantState(State.DORMANT);
        }
    }

    @Override
    protected void onHoldTick(ServerLevel level, Hold hold) {
        int t = hold.ticks();
        LivingEntity victim = hold.victim();
        if (t <= SUCK_TICKS) {
            // Pull from the grab point toward this victim's hold spot.
            Vec3 from = suckFrom != null ? suckFrom : hold.point();
            Vec3 to = mouth != null ? mouth : holdSpotFor(victim);
            // Linear pull: at t = 4 of 8 the hold point sits halfway from the grab point to the
            // maw, and at t = 8 it reaches the maw. The fallbacks cover holds made without
            // strike(), such as after a reload where suckFrom and mouth are null.
            hold.setPoint(from.lerp(to, t / (double) SUCK_TICKS));
            // HOLDING is entered on the last suck tick only; earlier ticks stay in STRIKE.
            if (t == SUCK_TICKS) setPlantState(State.HOLDING);
            return;
        }
        // Bite every BITE_INTERVAL ticks once the suck is done.
        int held = t - SUCK_TICKS;
        if (held % BITE_INTERVAL == 0) {
            hurtPrey(victim, rungDamage());
            setSubState(getSubState() + 1);
            level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                    SoundEvents.HONEY_BLOCK_SLIDE, SoundSource.HOSTILE, 1.0f, 0.6f);
        }
        // Bubbles only while the victim's eyes are under water, every 6 hold ticks.
        if (t % 6 == 0 && victim.isEyeInFluid(FluidTags.WATER))
            level.sendParticles(ParticleTypes.BUBBLE, victim.getX(), victim.getEyeY(),
                    victim.getZ(), 3, 0.15, 0.1, 0.15, 0.05);
    }

    @Override
    protected void onRelease(Hold hold, ReleaseReason reason) {
        // Keeps the maw position before the fields are cleared, so release sounds play there;
        // falls back to the current facing if no strike set it.
        Vec3 mouth = this.mouth != null ? this.mouth : holdSpot();
        suckFrom = null;
        this.mouth = null;
        // Fields are cleared even on PLANT_GONE or off-server, so a stale suck origin or maw can
        // never carry over into the next hold.
        if (reason == ReleaseReason.PLANT_GONE || !(level() instanceof ServerLevel level)) return;
        LivingEntity victim = hold.victim();
        switch (reason) {
            case VICTIM_DIED -> {
                // The kill is digested before the plant goes dormant again.
                setPlantState(State.DIGESTING);
                level.playSound(null, mouth.x, mouth.y + 0.5, mouth.z,
                        SoundEvents.HONEY_BLOCK_SLIDE, SoundSource.HOSTILE, 1.0f, 0.4f);
            }
            case BROKEN_FREE -> {
                setPlantState(State.RECOVERING);
                level.playSound(null, mouth.x, mouth.y + 0.5, mouth.z,
                        SoundEvents.PUFFER_FISH_BLOW_OUT, SoundSource.HOSTILE, 1.4f, 0.6f);
                level.playSound(null, mouth.x, mouth.y + 0.5, mouth.z,
                        SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, SoundSource.HOSTILE, 1.0f, 0.8f);
                level.sendParticles(ParticleTypes.BUBBLE, mouth.x, mouth.y + 0.8, mouth.z,
                        40, 0.5, 0.6, 0.5, 0.3);
                // The upward push is given only to a living victim still in water, so one freed
                // onto land is not flung.
                if (victim.isAlive() && victim.isInWater()) {
                    // Spit the escaped victim upward.
                    victim.setDeltaMovement(victim.getDeltaMovement().add(0.0, 0.35, 0.0));
                    // Marks velocity as changed so the server sends the new motion to the client.
                    victim.hurtMarked = true;
                }
            }
            default -> {
                // Any other release: reset quietly.
                setPlantState(State.RECOVERING);
                level.playSound(null, mouth.x, mouth.y + 0.5, mouth.z,
                        SoundEvents.PUFFER_FISH_BLOW_OUT, SoundSource.HOSTILE, 0.8f, 0.9f);
            }
        }
    }

    /**
     * A victim held by a gulper that is already losing air loses it
     * {@value #AIR_DRAIN_FACTOR}× as fast.
     */
    public static void onBreathe(LivingBreatheEvent event) {
        LivingEntity entity = event.getEntity();
        // Only scales air loss that is already happening. A held entity that can breathe, or loses
        // no air this tick, is left alone, so the factor never creates drain from nothing.
        if (event.canBreathe() || event.getConsumeAirAmount() <= 0 || !isHeld(entity)) return;
        if (!(entity.level() instanceof ServerLevel level)) return;
        // isHeld alone may be true for another plant's grip; the 6-block search makes sure it is a
        // gulper doing the holding before doubling.
        if (level.getEntitiesOfClass(BogGulper.class, entity.getBoundingBox().inflate(6.0),
                g -> g.isHolding(entity)).isEmpty()) return;
        event.setConsumeAirAmount(event.getConsumeAirAmount() * AIR_DRAIN_FACTOR);
    }

    // --- client juice ---

    @Override
    protected void tickClient() {
        State state = getPlantState();
        RandomSource r = random;
        Vec3 c = position();
        if (state == State.TELL) {
            // Rising bubble columns around the plant; occasional pops at the
            // water's surface.
            int depth = waterDepth(level(), blockPosition());
            for (int i = 0; i < 2; i++) {
                double a = r.nextDouble() * Mth.TWO_PI;
                double d = 0.3 + r.nextDouble() * 1.0;
                level().addParticle(ParticleTypes.BUBBLE_COLUMN_UP,
                        c.x + Math.cos(a) * d, c.y + 0.2 + r.nextDouble() * 0.8, c.z + Math.sin(a) * d,
                        0, 0.05, 0);
            }
            if (r.nextInt(3) == 0)
                level().addParticle(ParticleTypes.BUBBLE_POP,
                        c.x + (r.nextDouble() - 0.5) * 1.6,
                        blockPosition().getY() + depth - 0.1,
                        c.z + (r.nextDouble() - 0.5) * 1.6, 0, 0.02, 0);
        } else if (state == State.DORMANT && r.nextInt(40) == 0) {
            level().addParticle(ParticleTypes.BUBBLE, c.x + (r.nextDouble() - 0.5), c.y + 0.4,
                    c.z + (r.nextDouble() - 0.5), 0, 0.04, 0);
        } else if ((state == State.HOLDING || state == State.DIGESTING) && r.nextInt(8) == 0) {
            // Bubbles while holding or digesting.
            level().addParticle(ParticleTypes.BUBBLE,
                    c.x + (r.nextDouble() - 0.5) * 0.8, c.y + 0.5,
                    c.z + (r.nextDouble() - 0.5) * 0.8, 0, 0.03, 0);
        }
    }
}
