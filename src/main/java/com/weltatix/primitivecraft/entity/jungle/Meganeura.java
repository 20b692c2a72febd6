/*
 * Defines a flying monster whose combat runs as a server-side hunt state machine, synced to
 * clients as one byte. HuntGoal moves the entity between cruise, tell, swoop and retreat. It
 * writes the state through setState and stamps tellTime and swoopTime from the game clock; a
 * landed bite in doHurtTarget stamps hitTime. FlightControl turns wanted positions into eased
 * velocity, and it faces the target whenever the state is not cruise. On the client, tick reads
 * the synced state to ease two animation blends and pace the wing sounds, which renderers read
 * through the partial-tick getters. WanderGoal runs only while no target is set.
 */
package com.weltatix.primitivecraft.entity.jungle;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.AirAndWaterRandomPos;
import net.minecraft.world.entity.ai.util.HoverRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Meganeura — a flying jungle monster that hunts players and tagged prey
 * from a hover.
 *
 * <ul>
 *   <li>{@code HuntGoal} is a small state machine — cruise → TELL (hover 15
 *       ticks, aiming at the target) → SWOOP toward contact on a curving
 *       line → RETREAT + cooldown. A swoop can miss: it then climbs away
 *       and tries again.</li>
 *   <li>Targets: whatever hurt it, players, and entities in the prey tag.</li>
 *   <li>Flight is free 3-axis movement with inertia, driven by
 *       {@code FlightControl}; gravity is kept off.</li>
 *   <li>No fall damage and no step sounds.</li>
 * </ul>
 */
public class Meganeura extends Monster {
    public static final String ID = "meganeura";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;
    /**
     * Entity-type tag read by the third target goal; any living entity in it can be picked as
     * prey.
     */
    public static final TagKey<EntityType<?>> PREY = TagKey.create(
            Registries.ENTITY_TYPE, PrimitiveCraft.id("meganeura_prey"));

    public static final float WIDTH = 1.4F;
    public static final float HEIGHT = 0.6F;
    public static final float MESH_SCALE = 1.55F;
    public static final int XP = 5;
    public static final double ATTACK = 6.0D;

    /**
     * Base speed that FlightControl scales by the move speed modifier; at modifier 1.4 the desired
     * speed is 0.22 × 1.4 = 0.308 blocks per tick.
     */
    public static final double CRUISE_SPEED = 0.22D;
    /**
     * Swoop velocity is written directly on each swoop tick, bypassing FlightControl's easing.
     */
    public static final double SWOOP_SPEED = 0.55D;
    public static final int TELL_TICKS = 15;
    /**
     * SWOOP_MAX caps a swoop in goal ticks. COOLDOWN plus a random 0 to 19 ticks is armed after
     * every swoop, and it must run out before the next tell.
     */
    public static final int SWOOP_MAX = 30;
    public static final int COOLDOWN = 50;

    /** The synced hunt states: cruise, tell, swoop, retreat. */
    public static final byte CRUISE = 0;
    public static final byte TELL = 1;
    public static final byte SWOOP = 2;
    public static final byte RETREAT = 3;

    /**
     * Only the hunt state is synced; the timestamps and animation values below are kept separately
     * on each side.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(Meganeura.class, EntityDataSerializers.BYTE);

    /**
     * Game-time stamps of the last tell, swoop start and landed hit; each stays -1 until that
     * event first happens.
     */
    private long tellTime = -1L;
    private long swoopTime = -1L;
    private long hitTime = -1L;
    /**
     * Animation blends in the range 0 to 1, each with its previous-tick copy for interpolation;
     * tick updates them only on the client.
     */
    private float tellAnim;
    private float tellAnimO;
    private float swoopAnim;
    private float swoopAnimO;

    public Meganeura(EntityType<? extends Meganeura> type, Level level) {
        super(type, level);
        this.xpReward = XP;
        this.moveControl = new FlightControl(this);
        this.setNoGravity(true);
        // Sets the base attack damage to ATTACK on every construction; the guard covers
        // getAttribute returning null for an attribute the entity lacks.
        if (this.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(ATTACK);
        }
    }

    public static EntityType.Builder<Meganeura> configure(EntityType.Builder<Meganeura> builder) {
        // The hitbox is wide and flat, and notInPeaceful keeps the mob out of peaceful difficulty.
        return builder.sized(WIDTH, HEIGHT)
                .eyeHeight(0.25F)
                .passengerAttachments(0.45F)
                .ridingOffset(-0.15F)
                .clientTrackingRange(8)
                .notInPeaceful();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes();
    }

    /**
     * Config-gated monster spawning. Spawner spawns skip the monster spawn
     * rules.
     */
    public static boolean checkSpawnRules(EntityType<Meganeura> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The config check runs before the spawner shortcut, so it can veto every reason, spawners
        // included.
        if (!JungleConfig.allows(JungleConfig.MEGANEURA_SPAWNS, reason)) {
            return false;
        }
        return EntitySpawnReason.isSpawner(reason) || checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        // HuntGoal (priority 1, MOVE and LOOK) outranks WanderGoal (priority 5, MOVE), so
        // acquiring a target displaces wandering.
        this.goalSelector.addGoal(1, new HuntGoal());
        this.goalSelector.addGoal(5, new WanderGoal());
        // Targets are picked in priority order: retaliation, then players, then tagged prey.
        // setAlertOthers draws nearby mobs of the same type into a retaliation.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // prey: living entities in the meganeura_prey tag
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class,
                10, true, false, (target, level) -> target.is(PREY)));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Flying navigation plans paths through open air; setCanFloat lets those paths cross
        // water.
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(true);
        return navigation;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults to CRUISE, so a new entity starts in the idle state.
        builder.define(DATA_STATE, CRUISE);
    }

    public byte getState() {
        return this.entityData.get(DATA_STATE);
    }

    /**
     * Package-private; here it is called only from HuntGoal, and synced data carries the change to
     * clients.
     */
    void setState(byte state) {
        this.entityData.set(DATA_STATE, state);
    }

    public long tellTime() {
        return this.tellTime;
    }

    public long swoopTime() {
        return this.swoopTime;
    }

    public long hitTime() {
        return this.hitTime;
    }

    @Override
    public boolean isFlapping() {
        return true;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        return false;
    }

    @Override
    protected void checkFallDamage(double ya, boolean onGround, BlockState onState, BlockPos pos) {
        // a flier: no fall tracking
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // silent: no step sounds
    }

    @Override
    public void tick() {
        super.tick();
        this.setNoGravity(true); // belt and braces: keep gravity off
        // Everything below is client presentation; the AI that sets the state runs on the server.
        if (this.level().isClientSide()) {
            byte state = this.getState();
            float target = state == TELL ? 1.0F : 0.0F;
            this.tellAnimO = this.tellAnim;
            // Eases toward the target with asymmetric steps. Rising by up to 0.25 per tick goes
            // from 0 to 1 in four ticks; falling by at most 0.2 per tick takes five.
            this.tellAnim += Mth.clamp(target - this.tellAnim, -0.2F, 0.25F);
            this.swoopAnimO = this.swoopAnim;
            float swoop = state == SWOOP ? 1.0F : 0.0F;
            // The swoop blend rises faster (0.3 per tick, four ticks to full) and falls slower
            // (0.15 per tick, seven ticks back to 0).
            this.swoopAnim += Mth.clamp(swoop - this.swoopAnim, -0.15F, 0.3F);

            // Wing sound: quiet and slow normally, louder and faster during
            // the tell; staggered per entity id so a group doesn't flap in
            // unison.
            int every = state == TELL ? 3 : 7;
            // Example: with entity id 10 during a tell (every 3), flaps play at tickCount 2, 5, 8
            // and so on. playLocalSound plays only on this client.
            if ((this.tickCount + this.getId()) % every == 0) {
                this.level().playLocalSound(this.getX(), this.getY(), this.getZ(),
                        SoundEvents.PHANTOM_FLAP, this.getSoundSource(),
                        state == TELL ? 0.9F : 0.45F,
                        1.5F + this.random.nextFloat() * 0.2F, false);
            }
        }
    }

    public float getTellAnim(float partialTicks) {
        // Interpolates between the last and current tick values so the pose moves smoothly between
        // ticks.
        return Mth.lerp(partialTicks, this.tellAnimO, this.tellAnim);
    }

    public float getSwoopAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.swoopAnimO, this.swoopAnim);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // hitTime is stamped and the bite plays only when the parent reports a landed hit; the
        // result is returned unchanged.
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            this.hitTime = level.getGameTime();
            this.playSound(SoundEvents.PHANTOM_BITE, 1.0F, 0.8F);
        }
        return hit;
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // The wings are the voice (ticked above).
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
        // Deepens the voice to 60% of the parent's pitch.
        return super.getVoicePitch() * 0.6F;
    }

    /** Free 3-axis flight with inertia. */
    static final class FlightControl extends MoveControl {
        private final Meganeura fly;

        FlightControl(Meganeura fly) {
            super(fly);
            this.fly = fly;
        }

        @Override
        public void tick() {
            // Each tick it moves velocity 30% of the way toward a desired velocity aimed at the
            // wanted position, of size CRUISE_SPEED × speedModifier. Example: from rest at
            // modifier 1.0, speed goes 0.066, then 0.112, approaching 0.22.
            if (this.operation == Operation.MOVE_TO) {
                Vec3 to = new Vec3(this.wantedX - this.fly.getX(),
                        this.wantedY - this.fly.getY(), this.wantedZ - this.fly.getZ());
                double dist = to.length();
                // Within 0.4 blocks it stops steering, halves velocity once and switches to WAIT,
                // so later ticks take the damping branch.
                if (dist < 0.4D) {
                    this.operation = Operation.WAIT;
                    this.fly.setDeltaMovement(this.fly.getDeltaMovement().scale(0.5D));
                    return;
                }
                // Dividing by dist makes the direction unit length; dist is at least 0.4 here, so
                // there is no division by zero.
                Vec3 want = to.scale(CRUISE_SPEED * this.speedModifier / dist);
                Vec3 now = this.fly.getDeltaMovement();
                this.fly.setDeltaMovement(now.add(want.subtract(now).scale(0.3D)));
                // face the target while hunting; otherwise face the heading
                this.fly.face(this.fly.getTarget() != null && this.fly.getState() != CRUISE
                        ? this.fly.getTarget().position().subtract(this.fly.position())
                        : this.fly.getDeltaMovement());
            } else if (this.fly.getState() != SWOOP) {
                // When the control is not steering and the mob is not swooping, velocity loses 30%
                // per tick, and a small sine term (period about 21 ticks) adds a vertical bob.
                // This covers the tell, where setWait is used; SWOOP is excluded so the swoop
                // velocity is not decayed.
                Vec3 now = this.fly.getDeltaMovement();
                this.fly.setDeltaMovement(now.x * 0.7D, now.y * 0.7D
                        + Mth.sin(this.fly.tickCount * 0.3F) * 0.004D, now.z * 0.7D);
            }
        }
    }

    void face(Vec3 toward) {
        // Turns only when the horizontal part exceeds 0.01 blocks (squared above 1e-4); purely
        // vertical vectors leave the yaw alone. Yaw moves at most 20 degrees per call, and the
        // body and head snap to it.
        if (toward.horizontalDistanceSqr() > 1.0E-4D) {
            // Negated atan2(x, z) in degrees gives Minecraft yaw, where 0 faces +Z; a vector
            // toward +X gives -90.
            float yaw = -(float) Mth.atan2(toward.x, toward.z) * Mth.RAD_TO_DEG;
            this.setYRot(Mth.approachDegrees(this.getYRot(), yaw, 20.0F));
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.getYRot();
        }
    }

    /** Idle wandering while there is no target. */
    private class WanderGoal extends Goal {
        WanderGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Starts only when there is no target, navigation is idle and a 1-in-8 roll succeeds,
            // which spaces out new wander legs.
            return Meganeura.this.getTarget() == null
                    && Meganeura.this.navigation.isDone()
                    && Meganeura.this.random.nextInt(8) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends when the path finishes or a target appears. The direct-flight fallback leaves
            // no path in progress, so in that case the goal ends right after it starts.
            return Meganeura.this.navigation.isInProgress()
                    && Meganeura.this.getTarget() == null;
        }

        @Override
        public void start() {
            Meganeura me = Meganeura.this;
            Vec3 look = me.getViewVector(0.0F);
            // Picks a hover spot biased toward the current look direction; AirAndWaterRandomPos is
            // tried only when that finds nothing.
            Vec3 dest = HoverRandomPos.getPos(me, 10, 5, look.x, look.z,
                    Mth.HALF_PI, 3, 1);
            if (dest == null) {
                dest = AirAndWaterRandomPos.getPos(me, 10, 4, -2, look.x, look.z,
                        Mth.HALF_PI);
            }
            // If the path can't be followed, moveTo returns false and the move control is aimed
            // straight at the spot instead.
            if (dest != null && !me.navigation.moveTo(
                    me.navigation.createPath(BlockPos.containing(dest), 1), 1.0D)) {
                // no path: fly straight at the spot
                me.getMoveControl().setWantedPosition(dest.x, dest.y, dest.z, 1.0D);
            }
        }
    }

    /** The state machine: hover near, tell, swoop, retreat. */
    private class HuntGoal extends Goal {
        /**
         * ticks counts goal ticks within the current state and resets on each transition. cooldown
         * is not reset by start, so it carries over when the goal stops and restarts, because the
         * same instance is reused.
         */
        private int ticks;
        private int cooldown;
        /**
         * Unit-length swoop heading, kept between ticks so steering can blend it toward the
         * target.
         */
        private @Nullable Vec3 swoopDir;

        HuntGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = Meganeura.this.getTarget();
            // Losing the target, its death or a failed canAttack stops the goal, and stop resets
            // the state to CRUISE.
            return target != null && target.isAlive() && Meganeura.this.canAttack(target);
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Running every tick makes TELL_TICKS, SWOOP_MAX and the cooldown count real game
            // ticks.
            return true;
        }

        @Override
        public void start() {
            this.ticks = 0;
            Meganeura.this.setState(CRUISE);
        }

        @Override
        public void stop() {
            Meganeura.this.setState(CRUISE);
            Meganeura.this.navigation.stop();
        }

        @Override
        public void tick() {
            Meganeura me = Meganeura.this;
            LivingEntity target = me.getTarget();
            if (target == null || !(me.level() instanceof ServerLevel level)) {
                return;
            }
            // The cooldown counts down only while this goal runs, whatever the state.
            if (this.cooldown > 0) {
                cooldown--;
            }
            this.ticks++;
            // The aim point is the centre of the target's bounding box, not its eyes.
            Vec3 eye = target.getBoundingBox().getCenter();
            switch (me.getState()) {
                case TELL -> {
                    // hover, nose to the mark
                    me.navigation.stop();
                    // setWait makes FlightControl damp velocity instead of steering, so the body
                    // hangs in place during the tell.
                    me.getMoveControl().setWait();
                    me.face(eye.subtract(me.position()));
                    // After 15 ticks the heading locks onto the current line to the target, and
                    // from then on velocity is written directly.
                    if (this.ticks >= TELL_TICKS) {
                        me.setState(SWOOP);
                        me.swoopTime = level.getGameTime();
                        this.ticks = 0;
                        this.swoopDir = eye.subtract(me.position()).normalize();
                        me.playSound(SoundEvents.PHANTOM_SWOOP, 1.4F, 1.3F);
                    }
                }
                case SWOOP -> {
                    // steer gently toward the target's centre
                    Vec3 aim = eye.subtract(me.position()).normalize();
                    // Turns 15% of the way toward the fresh aim each tick, then renormalizes, so a
                    // moving target can slip the curve. Example: heading (1,0,0) with aim (0,0,1)
                    // becomes about (0.985,0,0.174), a turn of roughly 10 degrees.
                    this.swoopDir = this.swoopDir == null ? aim
                            : this.swoopDir.add(aim.subtract(this.swoopDir).scale(0.15)).normalize();
                    me.setDeltaMovement(this.swoopDir.scale(SWOOP_SPEED));
                    me.face(this.swoopDir);
                    // Contact uses this box grown by 0.35 on every side, so a close pass still
                    // counts as a hit.
                    if (me.getBoundingBox().inflate(0.35D).intersects(target.getBoundingBox())) {
                        me.doHurtTarget(level, target);
                        endSwoop();
                    } else if (this.ticks >= SWOOP_MAX || me.horizontalCollision || me.verticalCollision) {
                        // A miss after SWOOP_MAX ticks, or any collision with terrain, also ends
                        // the swoop, with the same retreat and cooldown as a hit.
                        endSwoop();
                    }
                }
                case RETREAT -> {
                    // The climb point is set on the first retreat tick and set again whenever
                    // navigation reports done.
                    if (this.ticks == 1 || me.navigation.isDone()) {
                        // climb out and away along the horizontal, then hover
                        // again
                        Vec3 away = me.position().subtract(eye).multiply(1.0D, 0.0D, 1.0D);
                        // Straight above or below the target there is no horizontal offset, so a
                        // fixed +X direction is used instead of normalizing a zero vector.
                        away = away.lengthSqr() < 1.0E-4D ? new Vec3(1.0D, 0.0D, 0.0D) : away.normalize();
                        // Climb target is 6 blocks further out horizontally and 3 up, flown at
                        // modifier 1.3 (desired speed 0.286).
                        Vec3 climb = me.position().add(away.scale(6.0D)).add(0.0D, 3.0D, 0.0D);
                        me.getMoveControl().setWantedPosition(climb.x, climb.y, climb.z, 1.3D);
                    }
                    // Retreat ends on its 26th tick. Whatever cooldown remains then keeps it
                    // cruising before the next tell.
                    if (this.ticks > 25) {
                        me.setState(CRUISE);
                        this.ticks = 0;
                    }
                }
                default -> {
                    // hover station 3.5 blocks out from the target and 2.5 up
                    Vec3 horiz = me.position().subtract(eye).multiply(1.0D, 0.0D, 1.0D);
                    // Same zero-vector fallback as in retreat, using +Z here.
                    horiz = horiz.lengthSqr() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : horiz.normalize();
                    // Example: with the target centre at (0,64,0) and this at (10,70,0), the
                    // direction is (1,0,0) and the station is (3.5,66.5,0).
                    Vec3 station = eye.add(horiz.scale(3.5D)).add(0.0D, 2.5D, 0.0D);
                    double dist = me.position().distanceTo(station);
                    // A tell needs all four conditions: cooldown spent, within 7 blocks of the
                    // target centre, within 2.5 of the station, and a clear line of sight.
                    if (this.cooldown <= 0 && me.position().distanceTo(eye) < 7.0D
                            && dist < 2.5D && me.hasLineOfSight(target)) {
                        me.setState(TELL);
                        me.tellTime = level.getGameTime();
                        this.ticks = 0;
                        me.playSound(SoundEvents.BEE_LOOP_AGGRESSIVE, 1.5F, 0.55F);
                    } else if ((me.tickCount % 5 == 0 || me.navigation.isDone())
                            && (me.hasLineOfSight(target)
                            // no line of sight: path around; with a clear view
                            // (or no path) fly straight at the station
                            || !me.navigation.moveTo(station.x, station.y, station.z, 1.4D))) {
                        // Re-aims every 5 ticks or whenever navigation is idle. With line of
                        // sight, the || short-circuits and no path is tried; without it, moveTo
                        // paths around, and direct flight is used only when that fails.
                        me.navigation.stop();
                        me.getMoveControl().setWantedPosition(station.x, station.y, station.z, 1.4D);
                    }
                }
            }
        }

        /**
         * Shared by hit and miss: enters RETREAT, restarts the state clock and arms a cooldown of
         * 50 to 69 ticks.
         */
        private void endSwoop() {
            Meganeura.this.setState(RETREAT);
            this.ticks = 0;
            this.cooldown = COOLDOWN + Meganeura.this.random.nextInt(20);
        }
    }

    /** Whether the 3x3x3 space from pos upward is free of collisions. */
    public static boolean roomToFly(ServerLevel level, BlockPos pos) {
        // new AABB(pos) is the single block. Inflating it by 1 in X and Z and extending it 2
        // upward gives the volume that noCollision tests.
        return level.noCollision(new AABB(pos).inflate(1.0D, 0.0D, 1.0D).expandTowards(0.0D, 2.0D, 0.0D));
    }
}
