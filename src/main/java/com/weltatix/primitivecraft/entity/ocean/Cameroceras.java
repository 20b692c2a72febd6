package com.weltatix.primitivecraft.entity.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jspecify.annotations.Nullable;

/**
 * The Cameroceras: an elder guardian variant with a segmented shell. It reaches for players and
 * {@link #PREY}, then grabs them and holds them in front of its body; when a living attacker
 * hurts it in the water it squirts ink and backs away, and a reach finished while inked becomes
 * a ram. Every {@link #CURSE_INTERVAL} ticks it gives nearby players mining fatigue. Its kills
 * count as the elder guardian's.
 * <p>
 * Hits on the shell parts are passed on to this entity through {@link #hurtFromShell}.
 */
public class Cameroceras extends ElderGuardian {

    public static final String ID = "cameroceras";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /** Everything a reach will take besides players: {@code #primitivecraft:cameroceras_prey}. */
    public static final TagKey<EntityType<?>> PREY = TagKey.create(
            Registries.ENTITY_TYPE, PrimitiveCraft.id("cameroceras_prey"));

    /** Ticks spent coiling before a grab or a ram lands. */
    public static final int CHARGE_TICKS = 60;
    /** Ticks from the start of a reach until it registers. */
    public static final int START_DELAY = 10;
    public static final float MAGIC_DAMAGE = 1.0F;
    public static final float ELDER_BONUS = 2.0F;
    public static final float HARD_BONUS = 2.0F;
    public static final double MIN_RANGE_SQR = 3.0 * 3.0;

    public static final int CURSE_INTERVAL = 1200;
    public static final double CURSE_RADIUS = 50.0;
    public static final int CURSE_DURATION = 6000;
    public static final int CURSE_AMPLIFIER = 2;
    public static final int CURSE_DISPLAY_LIMIT = 1200;

    public static final int HOME_RADIUS = 16;
    public static final int XP = 10;

    /** Ticks a target is held before it is let go. */
    public static final int HOLD_TICKS = 60;
    /** Damage that breaks a hold when the hard hit comes from the held target itself. */
    public static final float HOLD_ESCAPE_DAMAGE = 6.0F;
    /** How far in front of the body a held target is kept. */
    public static final double HOLD_REACH = 2.3;
    /** Height of the body's centre above its position. */
    public static final double CENTRE_UP = 1.0;

    /** Ticks the exhaled cloud lingers. */
    public static final int INK_TICKS = 100;
    /** Ticks between exhalations. */
    public static final int INK_COOLDOWN = 300;
    public static final double INK_RADIUS = 4.0;
    /** Ticks spent backing away from the squirt. */
    public static final int RETREAT_TICKS = 16;
    public static final double RETREAT_SPEED = 0.4;

    /** Ticks for a ram to run down its target. */
    public static final int RAM_TICKS = 20;
    public static final double RAM_SPEED = 0.85;
    public static final double RAM_KNOCKBACK = 1.2;
    /** Degrees per tick the body settles onto the heading when swimming about. */
    public static final float TURN_RATE = 6.0F;

    public static final float SHELL_DAMAGE = 0.5F;

    /** Forward of the centre, along the body's heading. */
    public static final double CROWN_FORWARD = 0.69;
    /** Height above the entity's position. */
    public static final double CROWN_UP = 0.56;

    // Attack modes, carried in DATA_MODE.
    public static final byte MODE_NORMAL = 0;
    /** Ink cloud up, backing away from the squirt. */
    public static final byte MODE_INKED = 1;
    /** Ramming in a line with no pathfinding, until it connects or {@link #RAM_TICKS} run out. */
    public static final byte MODE_RAM = 2;

    public static final byte EVENT_GRAB = 81;
    public static final byte EVENT_INK = 82;
    public static final byte EVENT_RAM = 83;
    public static final byte EVENT_RELEASE = 84;

    /** Why a held target was let go. */
    public enum Release {
        /** The held target itself dealt {@link #HOLD_ESCAPE_DAMAGE}. */
        HARD_HIT,
        /** Something other than the held target struck it. */
        ALLY,
        /** The held target is no longer under water. */
        AIR,
        /** It was held for {@link #HOLD_TICKS}. */
        TIME,
        /** Gone, untracked, or no longer of this dimension. */
        GONE
    }

    private static final EntityDataAccessor<Integer> DATA_REACH_TARGET =
            SynchedEntityData.defineId(Cameroceras.class, EntityDataSerializers.INT);
    /** The held entity's id while something is held; 0 otherwise. */
    private static final EntityDataAccessor<Integer> DATA_HELD =
            SynchedEntityData.defineId(Cameroceras.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> DATA_MODE =
            SynchedEntityData.defineId(Cameroceras.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_SWIMMING =
            SynchedEntityData.defineId(Cameroceras.class, EntityDataSerializers.BOOLEAN);

    /** {distance behind the body, size} for each shell part, front to back. */
    private static final float[][] SHELL = {
            {1.60F, 1.50F},
            {2.80F, 1.30F},
            {3.90F, 1.10F},
            {5.00F, 0.90F},
            {6.00F, 0.70F},
            {6.90F, 0.50F},
    };

    private final CamerocerasShell[] shell;

    private @Nullable LivingEntity held;
    private int holdTicks;
    private float holdDamage;
    private @Nullable Release lastRelease;

    private @Nullable Vec3 cloud;
    private int cloudTicks;

    private int inkCooldown;
    private int modeTicks;
    private int retreatTicks;
    private @Nullable Vec3 threat;

    private @Nullable LivingEntity ramTarget;
    private int ramTicks;

    /** Server time of the last reach start, grab, ram hit and exhalation; -1 if never. */
    private long reachTime = -1L;
    private long grabTime = -1L;
    private long inkTime = -1L;
    private long ramHitTime = -1L;

    private int clientReachTime;
    private float swim;
    private float swimO;
    private float hold;
    private float holdO;
    private float ram;
    private float ramO;
    private float ink;
    private float inkO;

    public Cameroceras(EntityType<? extends Cameroceras> type, Level level) {
        super(type, level);
        this.moveControl = new SwimControl(this);
        this.shell = new CamerocerasShell[SHELL.length];
        for (int i = 0; i < SHELL.length; i++) {
            this.shell[i] = new CamerocerasShell(this, SHELL[i][0], SHELL[i][1]);
        }
        // Reserve an id for this entity plus one per shell part, so the parts get the ids
        // directly after it.
        setId(ENTITY_COUNTER.getAndAdd(this.shell.length + 1) + 1);
    }

    /**
     * Gives the shell parts the ids following this entity's. Also called from the super
     * constructor, before the shell exists.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        // The super constructor calls setId before the shell field is assigned, so the array is
        // still null then; the constructor's own setId call later places the parts.
        if (shell == null) {
            return;
        }
        for (int i = 0; i < shell.length; i++) {
            // Part i gets id + i + 1, so the parts occupy the ids directly after this entity's,
            // front to back.
            shell[i].setId(id + i + 1);
        }
    }

    public static EntityType.Builder<Cameroceras> configure(EntityType.Builder<Cameroceras> builder) {
        return builder.sized(1.9975F, 1.9975F)
                .eyeHeight(0.99875F)
                .passengerAttachments(2.350625F)
                .clientTrackingRange(10)
                .notInPeaceful();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return ElderGuardian.createAttributes();
    }

    @Override
    protected void registerGoals() {
        MoveTowardsRestrictionGoal restriction = new MoveTowardsRestrictionGoal(this, 1.0);
        this.randomStrollGoal = new RandomStrollGoal(this, 1.0, 80);
        this.goalSelector.addGoal(4, new ReachGoal(this));
        this.goalSelector.addGoal(5, restriction);
        this.goalSelector.addGoal(7, this.randomStrollGoal);
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Guardian.class, 12.0F, 0.01F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        this.randomStrollGoal.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        restriction.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        // Hunts players and the prey tag, and only from beyond point-blank range.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<LivingEntity>(
                this,
                LivingEntity.class,
                10,
                true,
                false,
                (target, level) -> (target instanceof Player || target.typeHolder().is(PREY))
                        && target.distanceToSqr(this) > MIN_RANGE_SQR));
    }

    @Override
    protected BodyRotationControl createBodyControl() {
        return new SlowBody(this);
    }

    @Override
    public int getMaxHeadYRot() {
        // The head stays close to the body's heading.
        return 15;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_REACH_TARGET, 0);
        entityData.define(DATA_HELD, 0);
        entityData.define(DATA_MODE, MODE_NORMAL);
        entityData.define(DATA_SWIMMING, false);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        if (DATA_REACH_TARGET.equals(accessor)) {
            clientReachTime = 0;
        }
    }

    /** Whether the move control is swimming toward a wanted position. */
    public boolean isMoving() {
        return entityData.get(DATA_SWIMMING);
    }

    private void setSwimFlag(boolean moving) {
        entityData.set(DATA_SWIMMING, moving);
    }

    /** The attack mode: {@link #MODE_NORMAL}, {@link #MODE_INKED} or {@link #MODE_RAM}. */
    public byte getMode() {
        return entityData.get(DATA_MODE);
    }

    private void setMode(byte mode) {
        entityData.set(DATA_MODE, mode);
        modeTicks = 0;
    }

    public boolean isReaching() {
        return entityData.get(DATA_REACH_TARGET) != 0;
    }

    public @Nullable LivingEntity getReachTarget() {
        int id = entityData.get(DATA_REACH_TARGET);
        return id != 0 && level().getEntity(id) instanceof LivingEntity l ? l : null;
    }

    /** 0 to 1 over the reach-up, held at 1 once it is complete. */
    public float getReach(float partialTicks) {
        return isReaching()
                ? Mth.clamp((clientReachTime + partialTicks) / (float) CHARGE_TICKS, 0.0F, 1.0F)
                : 0.0F;
    }

    /** 0 to 1: eases toward 1 while swimming in water. */
    public float getSwim(float partialTicks) {
        return Mth.lerp(partialTicks, swimO, swim);
    }

    /** 0 to 1: eases toward 1 while something is held. */
    public float getHold(float partialTicks) {
        return Mth.lerp(partialTicks, holdO, hold);
    }

    /** 0 to 1: eases toward 1 while ramming. */
    public float getRam(float partialTicks) {
        return Mth.lerp(partialTicks, ramO, ram);
    }

    /** 0 to 1: eases toward 1 while inked. */
    public float getInk(float partialTicks) {
        return Mth.lerp(partialTicks, inkO, ink);
    }

    /** The creature held right now, or null. */
    public @Nullable LivingEntity held() {
        return held;
    }

    public @Nullable Release lastRelease() {
        return lastRelease;
    }

    public long reachTime() {
        return reachTime;
    }

    public long grabTime() {
        return grabTime;
    }

    public long inkTime() {
        return inkTime;
    }

    public long ramHitTime() {
        return ramHitTime;
    }

    /** The shell parts, front to back. */
    public CamerocerasShell[] shellParts() {
        return shell;
    }

    /** The horizontal direction the body points: where a held target is kept and a grab comes from. */
    public Vec3 forward() {
        float yaw = yBodyRot * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
    }

    /** Where a held target is pulled: in front of the body, at its centre height. */
    public Vec3 holdPoint() {
        return position().add(forward().scale(HOLD_REACH)).add(0.0, CENTRE_UP, 0.0);
    }

    /** Where the crown sits this frame, interpolated between ticks. */
    public Vec3 crown(float partialTicks) {
        float bodyYaw = Mth.rotLerp(partialTicks, yBodyRotO, yBodyRot) * Mth.DEG_TO_RAD;
        double x = Mth.lerp(partialTicks, xo, getX());
        double y = Mth.lerp(partialTicks, yo, getY());
        double z = Mth.lerp(partialTicks, zo, getZ());
        return new Vec3(
                x - Mth.sin(bodyYaw) * CROWN_FORWARD,
                y + CROWN_UP,
                z + Mth.cos(bodyYaw) * CROWN_FORWARD);
    }

    /**
     * Gives players within {@link #CURSE_RADIUS} mining fatigue, with ink particles and the curse
     * sound, and returns the players it affected.
     */
    public List<ServerPlayer> curse(ServerLevel level) {
        MobEffectInstance instance = new MobEffectInstance(
                MobEffects.MINING_FATIGUE,
                CURSE_DURATION,
                CURSE_AMPLIFIER);
        List<ServerPlayer> hit = MobEffectUtil.addEffectToPlayersAround(
                level,
                this,
                position(),
                CURSE_RADIUS,
                instance,
                CURSE_DISPLAY_LIMIT);
        for (ServerPlayer player : hit) {
            level.sendParticles(
                    player,
                    ParticleTypes.SQUID_INK,
                    true,
                    true,
                    player.getX(),
                    player.getEyeY(),
                    player.getZ(),
                    70,
                    1.4,
                    0.9,
                    1.4,
                    0.02);
            if (!isSilent()) {
                player.connection.send(new ClientboundSoundPacket(
                        BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.ELDER_GUARDIAN_CURSE),
                        SoundSource.HOSTILE,
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        1.0F,
                        1.0F,
                        random.nextLong()));
            }
        }
        return hit;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        // Adding the entity id spreads the curse across entities spawned on the same tick, so they
        // do not all fire together; with id 5 it fires when tickCount is 1195, 2395 and so on.
        if ((tickCount + getId()) % CURSE_INTERVAL == 0) {
            curse(level);
        }

        // The first server tick fixes the home at wherever the entity stands, and
        // MoveTowardsRestrictionGoal then keeps it within HOME_RADIUS blocks of that point.
        if (!hasHome()) {
            setHomeTo(blockPosition(), HOME_RADIUS);
        }

        if (inkCooldown > 0) {
            inkCooldown--;
        }

        // The cloud and the hold are ticked before the mode step, so a hold ending this tick is
        // settled before a ram or a retreat moves the body.
        tickCloud(level);
        tickHold(level);

        byte mode = getMode();
        if (mode == MODE_INKED) {
            tickInked();
        } else if (mode == MODE_RAM) {
            tickRam(level);
        }
    }

    /** Magic damage like an elder guardian's beam, plus a melee hit. */
    private void strike(ServerLevel level, LivingEntity target) {
        float damage = MAGIC_DAMAGE + ELDER_BONUS;
        if (level.getDifficulty() == Difficulty.HARD) {
            damage += HARD_BONUS;
        }
        target.hurtServer(level, damageSources().indirectMagic(this, this), damage);
        doHurtTarget(level, target);
    }

    /** Strikes and grabs {@code target} at once, as a finished reach does. */
    public void grabNow(LivingEntity target) {
        if (level() instanceof ServerLevel level) {
            grab(level, target);
        }
    }

    private void grab(ServerLevel level, LivingEntity target) {
        strike(level, target);
        grabTime = level.getGameTime();
        if (!target.isAlive()) {
            return;
        }
        // Only one mouth: a second grab spits the first one out.
        if (held != null && held != target) {
            release(level, Release.GONE);
        }
        held = target;
        holdTicks = 0;
        holdDamage = 0.0F;
        entityData.set(DATA_HELD, target.getId());
        level.broadcastEntityEvent(this, EVENT_GRAB);
        if (!isSilent()) {
            playSound(SoundEvents.SLIME_SQUISH, 1.6F, 0.5F);
        }
    }

    private void tickHold(ServerLevel level) {
        LivingEntity victim = held;
        if (victim == null) {
            return;
        }
        holdTicks++;
        if (!victim.isAlive() || victim.isRemoved() || victim.level() != level()) {
            release(level, Release.GONE);
            return;
        }
        // holdTicks is raised before this check, so a target stays pinned for HOLD_TICKS ticks and
        // is let go on the tick after, the 61st with HOLD_TICKS at 60.
        if (holdTicks > HOLD_TICKS) {
            release(level, Release.TIME);
            return;
        }
        // Let go once the target is out of the water.
        if (!victim.isUnderWater()) {
            release(level, Release.AIR);
            return;
        }
        getNavigation().stop();
        pin(victim);
    }

    /** Pulls the held target to the hold point and keeps it there. */
    private void pin(LivingEntity victim) {
        // A riding target is pulled off its mount.
        if (victim.isPassenger()) {
            victim.stopRiding();
        }
        // The target's centre, not its feet, is aimed at the hold point, so a target of height 1.8
        // has its position put 0.9 below that point.
        Vec3 point = holdPoint().subtract(0.0, victim.getBbHeight() * 0.5, 0.0);
        Vec3 d = point.subtract(victim.position());
        // Beyond 3 blocks the target is moved straight there; inside that it gets 45% of the gap
        // per tick, so a 2-block gap asks for a velocity of 0.9 toward the point.
        if (d.length() > 3.0) {
            // Too far to pull in: move it there directly.
            victim.teleportTo(point.x, point.y, point.z);
            victim.setDeltaMovement(Vec3.ZERO);
        } else {
            victim.setDeltaMovement(d.scale(0.45));
        }
        victim.resetFallDistance();
        // Marks the velocity change so the server sends it to the client, which a player's own
        // movement would otherwise override.
        victim.hurtMarked = true;
        if (victim instanceof Mob mob) {
            mob.getNavigation().stop();
        }
    }

    private void release(ServerLevel level, Release reason) {
        LivingEntity victim = held;
        // The held field and the synced id are cleared before any push is applied, so a release
        // always ends the hold, even for a target that has died.
        held = null;
        lastRelease = reason;
        entityData.set(DATA_HELD, 0);
        level.broadcastEntityEvent(this, EVENT_RELEASE);
        if (victim != null && victim.isAlive()) {
            Vec3 f = forward();
            victim.setDeltaMovement(victim.getDeltaMovement().add(f.x * 0.3, 0.15, f.z * 0.3));
            victim.hurtMarked = true;
        }
    }

    // -- the exhalation ----------------------------------------------------------------------

    /**
     * Squirts a cloud of ink, starts the cooldown and backs away from {@code from}, or straight
     * back when it is null. Drops any reach in progress.
     */
    public void squirtInk(ServerLevel level, @Nullable Entity from) {
        cloud = position().add(0.0, CENTRE_UP, 0.0);
        cloudTicks = INK_TICKS;
        inkCooldown = INK_COOLDOWN;
        retreatTicks = RETREAT_TICKS;
        // With no source, the threat point is set one block ahead, so the retreat carries the body
        // straight back.
        this.threat = from != null ? from.position() : position().add(forward());
        inkTime = level.getGameTime();

        // A reach in progress is dropped from the synced field; a later ReachGoal reach that
        // finishes while inked turns into a ram instead of a grab.
        entityData.set(DATA_REACH_TARGET, 0);
        setMode(MODE_INKED);
        getNavigation().stop();
        level.broadcastEntityEvent(this, EVENT_INK);
        if (!isSilent()) {
            playSound(SoundEvents.SQUID_SQUIRT, 2.0F, 0.55F);
        }
        level.sendParticles(
                ParticleTypes.SQUID_INK,
                cloud.x,
                cloud.y,
                cloud.z,
                160,
                INK_RADIUS * 0.45,
                INK_RADIUS * 0.3,
                INK_RADIUS * 0.45,
                0.08);
    }

    /** Keeps the ink cloud's particles going while it lasts; it spreads wider as it fades. */
    private void tickCloud(ServerLevel level) {
        if (cloudTicks <= 0 || cloud == null) {
            return;
        }
        cloudTicks--;

        // thin runs from 0 to 1 as the cloud fades, so the spread runs from 0.6 to 1.0 of
        // INK_RADIUS; at the halfway point it is 2.4 + 0.8 = 3.2 blocks.
        double thin = 1.0 - cloudTicks / (double) INK_TICKS;
        double r = INK_RADIUS * (0.6 + 0.4 * thin);
        level.sendParticles(
                ParticleTypes.SQUID_INK,
                cloud.x,
                cloud.y,
                cloud.z,
                26,
                r * 0.55,
                r * 0.45,
                r * 0.55,
                0.01);
    }

    // -- the ram -----------------------------------------------------------------------------

    private static float yawToward(Vec3 from, Vec3 to) {
        // Yaw in the game's convention, where 0 faces +Z; subtracting 90 turns atan2's angle from
        // +X into that frame.
        return (float) (Mth.atan2(to.z - from.z, to.x - from.x) * Mth.RAD_TO_DEG) - 90.0F;
    }

    private void tickInked() {
        modeTicks++;
        getNavigation().stop();
        if (retreatTicks > 0 && threat != null) {
            retreatTicks--;
            // Vertical flight is cut to 30% so the retreat stays mostly level.
            Vec3 away = position().subtract(threat).multiply(1.0, 0.3, 1.0);
            // Standing on the threat point gives no direction to back away in, and normalising a
            // near-zero vector would be undefined.
            if (away.lengthSqr() > 1.0E-4) {
                setDeltaMovement(away.normalize().scale(RETREAT_SPEED));
            }
            setYRot(Mth.approachDegrees(getYRot(), yawToward(position(), threat), TURN_RATE));
        } else {
            LivingEntity target = getTarget();
            if (target != null) {
                // The extra 180 degrees turns the body away from the target while inked.
                setYRot(Mth.approachDegrees(getYRot(), yawToward(position(), target.position()) + 180.0F, TURN_RATE));
            }
        }
        // The inked mode lasts RETREAT_TICKS plus 100 ticks, 116 in all, counting from setMode,
        // even when the retreat ended early.
        if (modeTicks > RETREAT_TICKS + 100) {
            setMode(MODE_NORMAL);
        }
    }

    /** Starts a ram at {@code target}: a straight charge with no pathfinding. */
    private void startRam(ServerLevel level, LivingEntity target) {
        ramTarget = target;
        ramTicks = RAM_TICKS;
        setMode(MODE_RAM);
        level.broadcastEntityEvent(this, EVENT_RAM);
        if (!isSilent()) {
            playSound(SoundEvents.TRIDENT_RIPTIDE_1.value(), 2.2F, 0.6F);
        }
    }

    private void tickRam(ServerLevel level) {
        LivingEntity target = ramTarget;
        // The post-decrement lets the ram run for RAM_TICKS ticks after the one that started it,
        // and ends it on the next tick.
        if (target == null || !target.isAlive() || ramTicks-- <= 0) {
            endRam();
            return;
        }

        Vec3 centre = position().add(0.0, CENTRE_UP, 0.0);
        // Aims from this body's centre at the target's centre, so a ram tracks a target that moves
        // vertically too.
        Vec3 d = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0).subtract(centre);
        // Centres that coincide give no heading; the tick is skipped without moving instead of
        // normalising a zero vector.
        if (d.lengthSqr() < 1.0E-4) {
            return;
        }
        Vec3 dir = d.normalize();

        getNavigation().stop();
        setDeltaMovement(dir.scale(RAM_SPEED));
        setYRot(Mth.approachDegrees(getYRot(), yawToward(position(), target.position()), 20.0F));

        AABB victim = target.getBoundingBox();
        // A hit counts on the body, inflated by 0.4, or on any shell part, inflated by 0.2, so a
        // sweep of the tail also connects.
        boolean hit = victim.intersects(getBoundingBox().inflate(0.4));
        for (CamerocerasShell part : shell) {
            hit |= victim.intersects(part.getBoundingBox().inflate(0.2));
        }
        if (!hit) {
            return;
        }

        strike(level, target);
        // knockback takes the direction the push comes from, so the negated heading sends the
        // target along the ram's path.
        target.knockback(RAM_KNOCKBACK, -dir.x, -dir.z);
        target.hurtMarked = true;
        ramHitTime = level.getGameTime();
        if (!isSilent()) {
            playSound(SoundEvents.SHIELD_BLOCK.value(), 1.6F, 0.5F);
        }
        // A connected ram ends at once, so one ram strikes at most once.
        endRam();
    }

    private void endRam() {
        ramTarget = null;
        ramTicks = 0;
        setMode(MODE_NORMAL);
    }

    /** Damage taken through a shell part, scaled by {@link #SHELL_DAMAGE}. */
    public boolean hurtFromShell(ServerLevel level, DamageSource source, float damage) {
        // Shell hits pass through hurtServer here, so they also break a hold and can start the
        // exhalation; a 10 hit on the shell costs 5 health.
        return hurtServer(level, source, damage * SHELL_DAMAGE);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Health actually lost, not the damage asked for, decides the hold and ink logic, so a
        // blocked or zero-damage hit triggers neither.
        float before = getHealth();
        boolean hurt = super.hurtServer(level, source, damage);
        float lost = before - getHealth();
        if (!hurt || lost <= 0.0F) {
            return hurt;
        }

        Entity attacker = source.getEntity();

        LivingEntity victim = held;
        if (victim != null) {
            if (attacker == victim) {
                // Escape damage adds up over the whole hold and resets only at the next grab, so
                // several small hits from the held target break it too.
                holdDamage += lost;
                if (holdDamage >= HOLD_ESCAPE_DAMAGE) {
                    release(level, Release.HARD_HIT);
                }
            } else if (attacker != null && attacker != this) {
                // Any other attacker makes it let go.
                release(level, Release.ALLY);
            }
        }

        // Hurt by a living attacker in the water: the defensive exhalation.
        if (attacker instanceof LivingEntity
                && attacker != this
                && inkCooldown == 0
                && getMode() == MODE_NORMAL
                && isInWater()
                && isAlive()) {
            squirtInk(level, attacker);
        }
        return hurt;
    }

    /** Empties the mouth first, then also credits the kill as the Elder Guardian's. */
    @Override
    public void die(DamageSource source) {
        // Releasing before super.die gives the target its push while this entity is still valid,
        // and leaves no id in the synced held field.
        if (level() instanceof ServerLevel level && held != null) {
            release(level, Release.GONE);
        }
        super.die(source);
        if (!level().isClientSide()) {
            GuardiansSpawning.awardVanillaKill(this, source, "minecraft:elder_guardian");
        }
    }

    /** Lets go of any held target when removed. */
    @Override
    public void remove(Entity.RemovalReason reason) {
        if (level() instanceof ServerLevel level && held != null) {
            release(level, Release.GONE);
        }
        super.remove(reason);
    }

    @Override
    public void aiStep() {
        // The ease values exist only on the client; the server runs just super.aiStep and
        // placeShell here.
        if (level().isClientSide() && isAlive()) {
            swimO = swim;
            holdO = hold;
            ramO = ram;
            inkO = ink;
            // Each tick closes 10% of the gap, so swim eases in and out smoothly rather than at a
            // fixed step.
            swim += ((isMoving() && isInWater() ? 1.0F : 0.0F) - swim) * 0.1F;
            hold = Mth.approach(hold, entityData.get(DATA_HELD) != 0 ? 1.0F : 0.0F, 0.2F);
            ram = Mth.approach(ram, getMode() == MODE_RAM ? 1.0F : 0.0F, 0.3F);
            // The ink value rises at 0.08 per tick while inked and falls faster, at 0.15.
            ink = Mth.approach(ink, getMode() == MODE_INKED ? 1.0F : 0.0F, getMode() == MODE_INKED ? 0.08F : 0.15F);
            if (isReaching()) {
                // Capped at CHARGE_TICKS so getReach holds at 1; onSyncedDataUpdated resets it to
                // 0 when the reach target changes.
                if (clientReachTime < CHARGE_TICKS) {
                    clientReachTime++;
                }
                LivingEntity target = getReachTarget();
                if (target != null) {
                    getLookControl().setLookAt(target, 90.0F, 90.0F);
                    getLookControl().tick();
                }
            }
            // Bubbles ahead of the body while it rams.
            if (getMode() == MODE_RAM) {
                Vec3 f = forward();
                for (int i = 0; i < 3; i++) {
                    level()
                            .addParticle(
                                    ParticleTypes.BUBBLE,
                                    getX() + f.x * 1.2 + (random.nextDouble() - 0.5),
                                    getY() + 0.4,
                                    getZ() + f.z * 1.2 + (random.nextDouble() - 0.5),
                                    f.x * 0.4,
                                    0.05,
                                    f.z * 0.4);
                }
            }
        }
        super.aiStep();
        // Parts are placed after the body's move this tick, so they line up with its new position
        // and heading.
        placeShell();
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_INK) {
            // An ink burst around the body.
            for (int i = 0; i < 60; i++) {
                level()
                        .addParticle(
                                ParticleTypes.SQUID_INK,
                                getRandomX(1.5),
                                getY() + CENTRE_UP + (random.nextDouble() - 0.5) * INK_RADIUS * 0.5,
                                getRandomZ(1.5),
                                (random.nextDouble() - 0.5) * 0.3,
                                (random.nextDouble() - 0.5) * 0.2,
                                (random.nextDouble() - 0.5) * 0.3);
            }
        } else if (id == EVENT_GRAB || id == EVENT_RAM || id == EVENT_RELEASE) {
            Vec3 c = crown(1.0F);
            for (int i = 0; i < 12; i++) {
                level()
                        .addParticle(
                                ParticleTypes.BUBBLE,
                                c.x + (random.nextDouble() - 0.5) * 1.5,
                                c.y + (random.nextDouble() - 0.5),
                                c.z + (random.nextDouble() - 0.5) * 1.5,
                                0.0,
                                0.08,
                                0.0);
            }
        } else {
            super.handleEntityEvent(id);
        }
    }

    /** Lines the shell parts up behind the body along its heading, centred at the body's height. */
    private void placeShell() {
        Vec3 f = forward();
        for (CamerocerasShell part : shell) {
            // Old positions are copied before the move so the parts interpolate between ticks like
            // the body does.
            part.xo = part.getX();
            part.yo = part.getY();
            part.zo = part.getZ();
            part.xOld = part.xo;
            part.yOld = part.yo;
            part.zOld = part.zo;

            double half = part.getBbHeight() * 0.5;
            part.setPos(getX() - f.x * part.behind, getY() + CENTRE_UP - half, getZ() - f.z * part.behind);
        }
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return shell;
    }

    // -- movement ----------------------------------------------------------------------------

    /** Swims toward the wanted position with a slight wobble; idle outside {@link #MODE_NORMAL}. */
    private static final class SwimControl extends MoveControl {
        private final Cameroceras mob;

        SwimControl(Cameroceras mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public void tick() {
            // A ram or retreat sets velocity itself, so this control stands idle outside
            // MODE_NORMAL and clears the swimming flag.
            if (operation != MoveControl.Operation.MOVE_TO || mob.getNavigation().isDone() || mob.getMode() != MODE_NORMAL) {
                mob.setSpeed(0.0F);
                mob.setSwimFlag(false);
                return;
            }

            Vec3 delta = new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
            // The navigation being unfinished is what guards against a zero length here.
            double length = delta.length();
            double xd = delta.x / length;
            double yd = delta.y / length;
            double zd = delta.z / length;
            float yRotD = (float) (Mth.atan2(delta.z, delta.x) * 180.0F / (float) Math.PI) - 90.0F;
            mob.setYRot(rotlerp(mob.getYRot(), yRotD, TURN_RATE));

            float targetSpeed = (float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
            float newSpeed = Mth.lerp(0.125F, mob.getSpeed(), targetSpeed);
            mob.setSpeed(newSpeed);

            // Seeding the wobble with the id keeps neighbouring entities out of phase.
            double push = Math.sin((mob.tickCount + mob.getId()) * 0.5) * 0.05;
            double cos = Math.cos(mob.getYRot() * Mth.DEG_TO_RAD);
            double sin = Math.sin(mob.getYRot() * Mth.DEG_TO_RAD);
            double yPush = Math.sin((mob.tickCount + mob.getId()) * 0.75) * 0.05;
            mob.setDeltaMovement(mob.getDeltaMovement().add(push * cos, yPush * (sin + cos) * 0.25 + newSpeed * yd * 0.1, push * sin));

            LookControl control = mob.getLookControl();
            double newLookX = mob.getX() + xd * 2.0;
            double newLookY = mob.getEyeY() + yd / length;
            double newLookZ = mob.getZ() + zd * 2.0;
            double oldLookX = control.getWantedX();
            double oldLookY = control.getWantedY();
            double oldLookZ = control.getWantedZ();
            // Without a current look target the old point is set to the new one, so the look jumps
            // straight there instead of easing from a stale point.
            if (!control.isLookingAtTarget()) {
                oldLookX = newLookX;
                oldLookY = newLookY;
                oldLookZ = newLookZ;
            }
            control.setLookAt(
                    Mth.lerp(0.125, oldLookX, newLookX),
                    Mth.lerp(0.125, oldLookY, newLookY),
                    Mth.lerp(0.125, oldLookZ, newLookZ),
                    10.0F,
                    40.0F);
            mob.setSwimFlag(true);
        }
    }

    /** Turns the body slowly: toward the heading while steered, otherwise toward the head. */
    private static final class SlowBody extends BodyRotationControl {
        private final Cameroceras mob;

        SlowBody(Cameroceras mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public void clientTick() {
            byte mode = mob.getMode();
            // Any mode besides normal counts as steered, so in those modes the body follows the
            // heading that the ram or retreat sets.
            boolean steered = mob.isMoving() || mode != MODE_NORMAL;
            float goal = steered ? mob.getYRot() : mob.yHeadRot;
            // The ram turns at 20 degrees per tick; everything else turns at TURN_RATE.
            mob.yBodyRot = Mth.approachDegrees(mob.yBodyRot, goal, mode == MODE_RAM ? 20.0F : TURN_RATE);

            // When not steered, the heading follows the body on the server.
            if (!steered && !mob.level().isClientSide()) {
                mob.setYRot(mob.yBodyRot);
            }
        }
    }

    // -- the reach ---------------------------------------------------------------------------

    /**
     * Watches the target, marks it in the synced reach field after {@link #START_DELAY} ticks,
     * and at {@link #CHARGE_TICKS} grabs it, or rams it if inked. Losing sight of the target
     * abandons the reach.
     */
    static class ReachGoal extends Goal {
        private final Cameroceras mob;
        private int attackTime;

        ReachGoal(Cameroceras mob) {
            this.mob = mob;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // No new reach while ramming.
            LivingEntity target = mob.getTarget();
            return target != null && target.isAlive() && mob.getMode() != Cameroceras.MODE_RAM;
        }

        @Override
        public boolean canContinueToUse() {
            return super.canContinueToUse();
        }

        @Override
        public void start() {
            // attackTime starts at -START_DELAY, so the reach registers at 0 after START_DELAY
            // ticks and lands at CHARGE_TICKS, 70 ticks in all.
            this.attackTime = -START_DELAY;
            mob.getNavigation().stop();
            LivingEntity target = mob.getTarget();
            if (target != null && mob.getMode() == Cameroceras.MODE_NORMAL) {
                mob.getLookControl().setLookAt(target, 90.0F, 90.0F);
            }
            mob.needsSync = true;
        }

        @Override
        public void stop() {
            mob.entityData.set(DATA_REACH_TARGET, 0);
            // Clearing the target makes the next reach pick a target afresh instead of resuming at
            // once.
            mob.setTarget(null);
            if (mob.randomStrollGoal != null) {
                mob.randomStrollGoal.trigger();
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = mob.getTarget();
            if (target == null) {
                return;
            }
            mob.getNavigation().stop();

            // While inked it keeps its own heading instead of looking at the target.
            boolean inked = mob.getMode() == MODE_INKED;
            if (!inked) {
                mob.getLookControl().setLookAt(target, 90.0F, 90.0F);
            }

            // Losing sight clears the target, which ends this goal and, through stop, the synced
            // reach.
            if (!mob.hasLineOfSight(target)) {
                mob.setTarget(null);
                return;
            }

            attackTime++;
            ServerLevel level = getServerLevel(mob);
            if (attackTime == 0) {
                mob.reachTime = level.getGameTime();
                // Only a reach that ends in a grab is shown to clients.
                if (!inked) {
                    mob.entityData.set(DATA_REACH_TARGET, target.getId());
                }
                if (!mob.isSilent()) {
                    mob.playSound(SoundEvents.ELDER_GUARDIAN_AMBIENT, 2.0F, 0.7F);
                }
            } else if (attackTime >= CHARGE_TICKS) {
                if (inked) {
                    mob.startRam(level, target);
                } else {
                    mob.grab(level, target);
                }
                // Clearing the target after a grab or ram ends the goal, so each reach lands once
                // and a new one needs a fresh target.
                mob.setTarget(null);
            }
        }
    }
}
