package com.weltatix.primitivecraft.entity.r12u.depths;

import com.weltatix.primitivecraft.registry.ModCaveFauna;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Oilbird (Steatornis): an ambient cave bird that flies through the dark,
 * perches on ledges or nest blocks and remembers a home spot. Nearby players,
 * held lights and hostile mobs startle it, and a startled bird alarms the rest
 * of its colony.
 */
public class Oilbird extends AmbientCreature {

    public static final String ID = "oilbird";
    public static final MobCategory CATEGORY = MobCategory.AMBIENT;

    /** A non-sneaking player this close startles the bird. */
    public static final double STARTLE_RANGE = 5.0;

    /** Players within this range are checked for held lights. */
    public static final double LIGHT_RANGE = 12.0;

    /** Startled birds spread the word to colony mates this close. */
    public static final double COLONY_RANGE = 10.0;

    /** Block light at or above this keeps a spot from being a flight target or perch. */
    public static final int LIT = 8;

    /** Five seconds of screaming after the last disturbance. */
    public static final int ALARM_TICKS = 100;

    private static final EntityDataAccessor<Byte> DATA_FLAGS =
            SynchedEntityData.defineId(Oilbird.class, EntityDataSerializers.BYTE);
    private static final int PERCHED = 1;
    private static final int SCREAMING = 2;

    /** Current flight target: a point in open dark air. */
    private @Nullable BlockPos target;
    /** The nest block (if the world gave us one), else the first spot we sat. */
    private @Nullable BlockPos home;
    /** A surface to settle on, found while flying and flown to. */
    private @Nullable BlockPos perch;
    private int alarm;
    private int flying;
    /** Countdown to the next flight-call click. */
    private int nextClick;
    /** 0..1 perch pose, eased client-side so takeoff and landing blend. */
    private float perchAnim;
    private float perchAnimO;

    public Oilbird(EntityType<? extends Oilbird> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<Oilbird> configure(EntityType.Builder<Oilbird> type) {
        return type
                .sized(0.6f, 0.6f)
                .eyeHeight(0.4f)
                .clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 6.0);
    }

    /**
     * Natural spawns only below the surface, in the dark, on ground bats can
     * spawn on.
     */
    public static boolean checkSpawnRules(
            EntityType<Oilbird> type,
            LevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random) {
        // The switch gates only natural and chunk-generation spawns (see allowsSpawn); any other
        // reason that passes it skips the dark-cave checks below.
        if (!R12uDepthsConfig.allowsSpawn("oilbirdSpawns", reason)) return false;
        if (reason != EntitySpawnReason.NATURAL) return true;
        // Natural spawns must be under the world-surface heightmap. Half of the attempts are then
        // dropped, and the light level must not exceed a random 0..3, so darker spots pass more
        // often. The floor must be bat-spawnable, and the usual mob rules still apply.
        return pos.getY() < level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, pos).getY()
                && !random.nextBoolean()
                && level.getMaxLocalRawBrightness(pos) <= random.nextInt(4)
                && level.getBlockState(pos.below()).is(BlockTags.BATS_SPAWNABLE_ON)
                && checkMobSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Bit field holding PERCHED (1) and SCREAMING (2); it is synced so the client can pose and
        // animate the bird.
        builder.define(DATA_FLAGS, (byte) 0);
    }

    private boolean flag(int f) {
        return (entityData.get(DATA_FLAGS) & f) != 0;
    }

    private void setFlag(int f, boolean on) {
        byte b = entityData.get(DATA_FLAGS);
        // Sets or clears only the given bit and keeps the others, e.g. flags 3 with SCREAMING
        // cleared gives 1.
        entityData.set(DATA_FLAGS, (byte) (on ? b | f : b & ~f));
    }

    public boolean isPerched() {
        return flag(PERCHED);
    }

    public boolean isScreaming() {
        return flag(SCREAMING);
    }

    /**
     * Perching records the current block as the perch, and as home only if none is set yet. It
     * also stops all motion and restarts the flight counter that gates perch-seeking.
     */
    public void setPerched(boolean perched) {
        setFlag(PERCHED, perched);
        if (perched) {
            perch = blockPosition();
            if (home == null) home = perch;
            setDeltaMovement(Vec3.ZERO);
            flying = 0;
        }
    }

    public int getAlarm() {
        return alarm;
    }

    // ---- sound and presence ----

    /** Flap: every eighth tick while in flight. */
    public boolean isFlapping() {
        // The bird flaps only in flight, on ticks where tickCount is a multiple of 8.
        return !isPerched() && tickCount % 8 == 0;
    }

    @Override
    protected float getSoundVolume() {
        return 0.6f;
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.6f; // lower, deeper cries
    }

    /** A parrot call one time in three; the flight clicks come from
     *  {@link #customServerAiStep}. */
    @Override
    public @Nullable SoundEvent getAmbientSound() {
        return random.nextInt(3) == 0 ? SoundEvents.PARROT_AMBIENT : null;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 160;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PARROT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PARROT_DEATH;
    }

    /** Neither pushed by nor pushing other entities. */
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {}

    @Override
    protected void pushEntities() {}

    @Override
    protected void checkFallDamage(double ya, boolean onGround, BlockState onState, BlockPos pos) {}

    @Override
    public boolean isIgnoringBlockTriggers() {
        return true; // pressure plates don't hear birds
    }

    // Emits movement game events but no step sounds.
    @Override
    protected MovementEmission getMovementEmission() {
        return MovementEmission.EVENTS;
    }

    // ---- tick: the perch pose, the flight loop, threat detection ----

    @Override
    public void tick() {
        super.tick();
        if (isPerched()) {
            // Perched: no horizontal drift.
            setDeltaMovement(getDeltaMovement().multiply(0.0, 1.0, 0.0));
        } else {
            // In flight: damp the vertical motion.
            setDeltaMovement(getDeltaMovement().multiply(1.0, 0.6, 1.0));
        }
        if (level().isClientSide()) {
            // The old value is kept before easing so getPerchAnim can interpolate between ticks.
            perchAnimO = perchAnim;
            // About five ticks to tuck the wings away or shake them out.
            perchAnim += Mth.clamp((isPerched() ? 1.0f : 0.0f) - perchAnim, -0.2f, 0.2f);
        }
    }

    public float getPerchAnim(float partialTick) {
        return Mth.lerp(partialTick, perchAnimO, perchAnim);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // SCREAMING is cleared only on the tick alarm reaches zero, so a new startle, which resets
        // alarm to ALARM_TICKS, keeps the scream going without a gap.
        if (alarm > 0 && --alarm == 0) setFlag(SCREAMING, false);
        // Check for threats every ten ticks rather than every tick.
        if (tickCount % 10 == 0 && threatened(level)) startle(level, true);

        if (isPerched()) {
            BlockPos on = blockPosition().below();
            boolean nest = level.getBlockState(blockPosition()).is(ModR12uDepths.OILBIRD_NEST.get());
            // No nest and no solid floor, or alarmed: take off.
            if (!nest && !level.getBlockState(on).isFaceSturdy(level, on, Direction.UP)
                    || alarm > 0) {
                setPerched(false);
            } else if (random.nextInt(200) == 0) {
                yHeadRot = random.nextInt(360); // looks over the cavern
            }
            // An occasional quiet click while perched.
            if (random.nextInt(140) == 0) {
                level.playSound(null, getX(), getY(), getZ(), SoundEvents.NOTE_BLOCK_HAT.value(),
                        SoundSource.NEUTRAL, 0.25f, 1.5f + random.nextFloat() * 0.4f);
            }
            // A perched bird skips flight, clicking and landing logic entirely.
            return;
        }

        // Flight: a click every few ticks.
        flying++;
        if (--nextClick <= 0) {
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.NOTE_BLOCK_HAT.value(),
                    SoundSource.NEUTRAL, 0.35f, 1.7f + random.nextFloat() * 0.3f);
            // The next click comes 6 to 19 ticks later.
            nextClick = 6 + random.nextInt(14);
        }
        fly(level);

        // After flying a while and when calm, now and then look for a perch.
        if (alarm == 0 && perch == null && flying > 40 && random.nextInt(15) == 0) {
            seekPerch(level);
        }
        BlockPos p = perch;
        // Land once close enough above the perch.
        if (p != null
                && alarm == 0
                && position().subtract(Vec3.atBottomCenterOf(p)).horizontalDistanceSqr() < 0.6
                && Math.abs(getY() - p.getY()) < 1.4) {
            // The nest is a thin block: settle on its top.
            double top = level.getBlockState(p).is(ModR12uDepths.OILBIRD_NEST.get()) ? 0.375 : 0.0;
            // Snaps to the block centre and levels the pitch so the perched pose sits square on
            // the spot.
            snapTo(p.getX() + 0.5, p.getY() + top, p.getZ() + 0.5, getYRot(), 0.0f);
            setPerched(true);
        }
    }

    /** Is the colony under threat? Close players, players with lights, hostiles. */
    private boolean threatened(ServerLevel level) {
        for (Player p : level.players()) {
            if (p.isSpectator() || p.distanceToSqr(this) > LIGHT_RANGE * LIGHT_RANGE) continue;
            // Sneaking players can come closer than STARTLE_RANGE unnoticed, but a held light
            // still startles the bird.
            if (p.distanceToSqr(this) < STARTLE_RANGE * STARTLE_RANGE && !p.isShiftKeyDown()) {
                return true;
            }
            // A light held in either hand.
            if (p.getMainHandItem().is(ModCaveFauna.LIGHTS)
                    || p.getOffhandItem().is(ModCaveFauna.LIGHTS)) {
                return true;
            }
        }
        // Hostile mobs close by, other oilbirds excluded.
        return !level.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(4.0),
                        e -> e instanceof Enemy && e.isAlive() && !(e instanceof Oilbird))
                .isEmpty();
    }

    /**
     * The scream: full alarm, off the perch, and - when spread is set - passed
     * on to every calm colony mate close by.
     */
    public void startle(ServerLevel level, boolean spread) {
        // This must be read before alarm is overwritten; it decides whether the scream sound
        // plays.
        boolean fresh = alarm == 0;
        alarm = ALARM_TICKS;
        setFlag(SCREAMING, true);
        perch = null;
        if (isPerched()) {
            // Launch straight up off the perch.
            setPerched(false);
            // Set after setPerched(false), because setPerched(true) zeroes motion but
            // setPerched(false) does not, so the launch speed stands.
            setDeltaMovement(0, 0.25, 0);
        }
        if (fresh && random.nextInt(2) == 0) {
            // Half the time, a scream when newly alarmed.
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.FOX_SCREECH, SoundSource.NEUTRAL,
                    0.9f, 0.55f + random.nextFloat() * 0.2f);
        }
        if (spread) {
            for (Oilbird bird : level.getEntitiesOfClass(Oilbird.class, getBoundingBox().inflate(COLONY_RANGE),
                    b -> b != this && b.alarm == 0)) {
                bird.startle(level, false);
            }
        }
    }

    // ---- flight ----

    private void fly(ServerLevel level) {
        // Drop a target that is blocked or at the world's floor.
        if (target != null && !(level.isEmptyBlock(target) && target.getY() > level.getMinY())) {
            target = null;
        }
        BlockPos p = perch;
        // While calm with a chosen perch, the bird steers to it instead of wandering. For a nest
        // it aims one block higher so it can descend onto the nest top.
        if (p != null && alarm == 0) {
            // Fly to the perch itself, or the space above a nest block.
            target = level.getBlockState(p).is(ModR12uDepths.OILBIRD_NEST.get())
                    ? p.above() : p;
        } else if (target == null || random.nextInt(30) == 0 || target.closerToCenterThan(position(), 2.0)) {
            // A fresh dark point nearby; around home instead if it drifted
            // more than 24 blocks away.
            BlockPos base = home != null && home.distSqr(blockPosition()) > 24.0 * 24.0 ? home : blockPosition();
            for (int t = 0; t < 4; t++) {
                BlockPos c = BlockPos.containing(
                        base.getX() + random.nextInt(9) - random.nextInt(9),
                        base.getY() + random.nextInt(6) - 2.0,
                        base.getZ() + random.nextInt(9) - random.nextInt(9));
                if (level.isEmptyBlock(c) && level.getBrightness(LightLayer.BLOCK, c) < LIT) {
                    target = c;
                    break;
                }
            }
            // All four candidates may fail (solid or lit); the bird then gets no steering this
            // tick and retries on the next.
            if (target == null) return;
        }
        BlockPos t = target;
        double dx = t.getX() + 0.5 - getX();
        double dy = t.getY() + 0.1 - getY();
        double dz = t.getZ() + 0.5 - getZ();
        Vec3 m = getDeltaMovement();
        double speed = alarm > 0 ? 0.7 : 0.5; // startled birds fly faster
        // Each tick, velocity moves 10% of the way to the signed cruise speed. For example, from
        // rest toward a target 0.5 away it rises to 0.05, then 0.095. The vertical aim of 0.7 is
        // damped by the 0.6 factor in tick().
        m = m.add(
                (Math.signum(dx) * speed - m.x) * 0.1f,
                (Math.signum(dy) * 0.7f - m.y) * 0.1f,
                (Math.signum(dz) * speed - m.z) * 0.1f);
        setDeltaMovement(m);
        // Minecraft yaw is measured from +Z, hence atan2(z, x) minus 90 degrees.
        float yaw = (float) (Mth.atan2(m.z, m.x) * Mth.RAD_TO_DEG) - 90.0f;
        zza = 0.5f;
        // wrapDegrees makes the bird turn the short way round, e.g. from 170 to -170 it turns by
        // +20, not -340.
        setYRot(getYRot() + Mth.wrapDegrees(yaw - getYRot()));
    }

    /** Picks a perch: the home nest, else a nest nearby, else a nearby
     *  perchable spot. */
    private void seekPerch(ServerLevel level) {
        // Searches centre on home when one exists, so a bird that has strayed looks back near its
        // colony.
        BlockPos base = home != null ? home : blockPosition();
        if (home != null
                && level.getBlockState(home).is(ModR12uDepths.OILBIRD_NEST.get())
                && level.getBlockState(home.above()).isAir()) {
            // The home nest wins whenever it still exists and has air above it to sit in.
            perch = home;
            return;
        }
        for (int t = 0; t < 40; t++) {
            // Nests are sought in a 25 × 13 × 25 box, 40 tries. A nest found this way replaces
            // home.
            BlockPos c = base.offset(
                    random.nextInt(25) - 12, random.nextInt(13) - 6, random.nextInt(25) - 12);
            if (!level.getBlockState(c).is(ModR12uDepths.OILBIRD_NEST.get())
                    || !level.getBlockState(c.above()).isAir()) continue;
            perch = c;
            home = c;
            return;
        }
        for (int t = 0; t < 10; t++) {
            // Then plain perches in a smaller 13 × 9 × 13 box, 10 tries. These set home only if
            // the bird had none. If all tries fail, perch stays null and seeking repeats later.
            BlockPos c = base.offset(random.nextInt(13) - 6, random.nextInt(9) - 4, random.nextInt(13) - 6);
            if (!perchable(level, c)) continue;
            perch = c;
            if (home == null) home = c;
            return;
        }
    }

    /** A dark, open spot on a sturdy floor with a ceiling not far above. */
    public static boolean perchable(LevelAccessor level, BlockPos c) {
        // Both the spot and the block above must be air, the floor must be sturdy on top, and
        // block light must be under LIT.
        if (!level.getBlockState(c).isAir()
                || !level.getBlockState(c.above()).isAir()
                || !level.getBlockState(c.below()).isFaceSturdy(level, c.below(), Direction.UP)
                || level.getBrightness(LightLayer.BLOCK, c) >= LIT) {
            return false;
        }
        // Needs a non-air block two to six blocks above.
        for (int dy = 2; dy <= 6; dy++) {
            // A ceiling is required within 2 to 6 blocks, so open sky or tall shafts never count
            // as perches.
            if (!level.getBlockState(c.above(dy)).isAir()) return true;
        }
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Invulnerable hits return before startle, so they never alarm the colony.
        if (isInvulnerableTo(level, source)) return false;
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && isAlive()) startle(level, true); // a hurt bird alarms the colony
        return hurt;
    }

    /** Any hostile mob counts as a hunter. */
    public static boolean isHunter(LivingEntity e) {
        return e instanceof Enemy;
    }

    // ---- persistence ----

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Only the flag and home are restored; perch itself is not saved, and alarm starts at zero
        // after loading.
        setFlag(PERCHED, input.getBooleanOr("Perched", false));
        input.getLong("Home").ifPresent(h -> home = BlockPos.of(h));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Perched", isPerched());
        if (home != null) {
            // Home is stored as a packed long and omitted when unset, so a missing key leaves home
            // null on load.
            output.putLong("Home", home.asLong());
        }
    }

    public @Nullable BlockPos getHome() {
        return home;
    }
}
