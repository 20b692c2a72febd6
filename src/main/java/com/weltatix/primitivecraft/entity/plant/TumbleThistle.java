package com.weltatix.primitivecraft.entity.plant;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.registry.wild.TumbleThistleModule;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

/**
 * Tumble Thistle: a rooted plant that breaks off in strong wind and rolls like a tumbleweed.
 *
 * One entity, two sizes. A FULL thistle is rooted; on a gust strong enough the head tells for a
 * moment, the stem BAMBOO_BREAKs and the plant starts rolling with the wind. A rolling plant is
 * not anchored (see {@link #isAnchored}) and pricks what it rolls into. At the end of its roll a
 * full plant splits into BURR seedlings that scatter on the wind. A burr rolls briefly, then either
 * takes root (and later grows into a full plant) or crumbles into tinder.
 */
public class TumbleThistle extends RootedPlant {

    public static final String ID = "tumble_thistle";

    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    public static final int FULL = 2;
    public static final int BURR = 1;

    /** Sub-states. */
    public static final int SUB_ROOTED = 0;
    public static final int SUB_ROLLING = 1;

    /** Ticks of the tell before the head snaps off and the plant tumbles. */
    public static final int TELL_TICKS = 30;
    public static final int SNAP_TICKS = 6;

    /** Wind strength above which the head may break off. */
    public static final float BREAK_STRENGTH = 0.85f;

    /** Roll speed = movement speed × wind strength × ROLL_FACTOR, capped at MAX_ROLL. */
    public static final double ROLL_FACTOR = 0.6;
    public static final double MAX_ROLL = 0.35;

    /** Minimum horizontal speed per tick for a rolling thistle to prick what it hits. */
    public static final double HIT_SPEED = 0.12;
    public static final double KNOCKBACK = 0.4;

    public static final int ROLL_LIFE = 20 * 60 * 3; // 3 min
    public static final int ROLL_LIFE_SPREAD = 20 * 60 * 2;
    public static final int BURR_LIFE = 20 * 10; // 10 s
    public static final int BURR_LIFE_SPREAD = 20 * 20;
    /** A rooted burr grows into a full plant after this long. */
    public static final int GROW_TICKS = 20 * 600; // 10 min

    /** Chance a grounded burr takes root. Otherwise it crumbles. */
    public static final float SPROUT_CHANCE = 0.3f;
    /**
     * Sprouting is also population control: a dense thicket cannot reproduce. Counts living
     * thistles within CROWD_RADIUS of the spot.
     */
    public static final int CROWD_RADIUS = 10;
    public static final int CROWD_MAX = 4;

    /** What a thistle sprouts out of - dry and open. */
    public static final TagKey<Block> GROUND = TagKey.create(
            Registries.BLOCK,
            PrimitiveCraft.id("tumble_thistle_ground"));

    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            PrimitiveCraft.id("tumble_thistle"));

    private static final EntityDataAccessor<Integer> DATA_SIZE = SynchedEntityData.defineId(
            TumbleThistle.class,
            EntityDataSerializers.INT);
    /** Current wind, synced for the client. */
    private static final EntityDataAccessor<Float> DATA_WIND_YAW = SynchedEntityData.defineId(
            TumbleThistle.class,
            EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_WIND_STRENGTH = SynchedEntityData.defineId(
            TumbleThistle.class,
            EntityDataSerializers.FLOAT);

    // ── Server state ──────────────────────────────────────────────────────

    /** Our own horizontal roll velocity, eased toward the wind and applied to the delta movement -
     * see {@link #roll}. */
    private Vec3 roll = Vec3.ZERO;
    private int rollAge;
    private int rollLife = ROLL_LIFE;
    private int bounceTimer;
    private int hopCooldown;
    private int rattleTimer;
    /** Game time when a seedling took root - how it knows it has ripened. */
    private long sproutedAt;
    /** A forced wind, valid until windOverrideUntil. */
    private TumbleThistleWind.@Nullable Wind windOverride;
    private long windOverrideUntil;

    // ── Client visuals ────────────────────────────────────────────────────

    private final Quaternionf spin = new Quaternionf();
    private final Quaternionf spinO = new Quaternionf();
    public float squish;
    public float squishO;
    private float targetSquish;
    private boolean wasOnGround;

    public TumbleThistle(EntityType<? extends TumbleThistle> type, Level level) {
        super(type, level);
        setSize(FULL, true);
        // The constructor's setSize already picked FULL; this draws the first roll life, which
        // startRolling redraws when a roll actually begins. Example: 3600 + nextInt(2400) gives
        // 3600 to 5999 ticks.
        rollLife = ROLL_LIFE + this.random.nextInt(ROLL_LIFE_SPREAD);
        this.spin.rotationXYZ(
                this.random.nextFloat() * Mth.TWO_PI,
                this.random.nextFloat() * Mth.TWO_PI,
                this.random.nextFloat() * Mth.TWO_PI);
        this.spinO.set(this.spin);
    }

    public static EntityType.Builder<TumbleThistle> configure(EntityType.Builder<TumbleThistle> builder) {
        return builder.sized(0.52f, 0.52f).eyeHeight(0.325f).spawnDimensionsScale(4).clientTrackingRange(10);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return RootedPlant.createPlantAttributes();
    }

    /** Never spawns naturally; other spawn reasons are left to the config. */
    public static boolean checkSpawnRules(
                                          EntityType<TumbleThistle> type,
                                          ServerLevelAccessor level,
                                          EntitySpawnReason reason,
                                          BlockPos pos,
                                          RandomSource random) {
        // NATURAL spawning is always refused, whatever the config says.
        return reason != EntitySpawnReason.NATURAL && WildsConfig.allowsSpawn(ID, reason);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // Defaults to BURR here, but the constructor sets FULL at once.
        entityData.define(DATA_SIZE, BURR);
        entityData.define(DATA_WIND_YAW, 0.0f);
        entityData.define(DATA_WIND_STRENGTH, 0.5f);
    }

    // ── Size ──────────────────────────────────────────────────────────────

    public void setSize(int size, boolean heal) {
        // Size is clamped to BURR..FULL. Health is size squared (4 or 1), speed 0.2+0.1*size,
        // damage and XP equal to size.
        int s = Mth.clamp(size, 1, 2);
        this.entityData.set(DATA_SIZE, s);
        this.reapplyPosition();
        // refreshDimensions is overridden to keep the position, so the box grows around the same
        // feet instead of moving.
        this.refreshDimensions();
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(s * s);
        this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.2f + 0.1f
                * s);
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(s);
        if (heal) {
            this.setHealth(this.getMaxHealth());
        }
        this.xpReward = s;
    }

    public int getSize() {
        return this.entityData.get(DATA_SIZE);
    }

    public boolean isTiny() {
        return this.getSize() <= BURR;
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        return super.getDefaultDimensions(pose).scale(this.getSize());
    }

    @Override
    public void refreshDimensions() {
        // Capture the position first: super may recentre the entity as the box changes, and setPos
        // puts it back.
        double x = this.getX();
        double y = this.getY();
        double z = this.getZ();
        super.refreshDimensions();
        this.setPos(x, y, z);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        // Clients resize when the synced size arrives, so their hitbox matches the server's.
        if (DATA_SIZE.equals(accessor)) {
            this.refreshDimensions();
        }
        super.onSyncedDataUpdated(accessor);
    }

    // ── Sub-state ─────────────────────────────────────────────────────────

    public boolean isRolling() {
        return this.getSubState() == SUB_ROLLING;
    }

    /** Only a rooted thistle is anchored; a rolling one is not. */
    @Override
    public boolean isAnchored() {
        return this.getSubState() != SUB_ROLLING;
    }

    /** Thinks more often while rolling, so it does not miss what it rolls into. */
    @Override
    protected int thinkInterval() {
        return this.isRolling() ? 2 : 10;
    }

    /** What a roll can prick - any living entity but armor stands. */
    @Override
    protected boolean wantsPrey(LivingEntity entity) {
        return !(entity instanceof ArmorStand);
    }

    /** Only a rolling thistle can keep players from sleeping. */
    @Override
    public boolean isPreventingPlayerRest(ServerLevel level, Player player) {
        return this.isRolling() && super.isPreventingPlayerRest(level, player);
    }

    // ── Wind ──────────────────────────────────────────────────────────────

    /** A forced wind takes precedence; otherwise the shared wind model decides. */
    public TumbleThistleWind.Wind currentWind(Level level) {
        if (this.windOverride != null && level.getGameTime() < this.windOverrideUntil) {
            return this.windOverride;
        }
        return TumbleThistleWind.at(level);
    }

    /** Force a wind for the given number of ticks. */
    public void setWind(float yaw, float strength, int ticks) {
        this.windOverride = new TumbleThistleWind.Wind(yaw, strength);
        this.windOverrideUntil = this.level().getGameTime() + ticks;
    }

    public float getWindYaw() {
        return this.entityData.get(DATA_WIND_YAW);
    }

    public float getWindStrength() {
        return this.entityData.get(DATA_WIND_STRENGTH);
    }

    private void syncWind(TumbleThistleWind.Wind wind) {
        // Wind is written to synced data only on a change over 4 degrees or 0.04 strength, to cut
        // sync traffic; wrapDegrees makes 359 to 1 count as a 2 degree change.
        if (Math.abs(Mth.wrapDegrees(wind.yaw() - this.getWindYaw())) > 4.0f) {
            this.entityData.set(DATA_WIND_YAW, wind.yaw());
        }
        if (Math.abs(wind.strength() - this.getWindStrength()) > 0.04f) {
            this.entityData.set(DATA_WIND_STRENGTH, wind.strength());
        }
    }

    /** Chance per think that a rooted full plant's head snaps off. Zero up to BREAK_STRENGTH. */
    public static float breakChance(float strength) {
        // Linear above the threshold and capped at one half. Example: strength 1.0 gives
        // (1.0-0.85)*0.5 = 0.075 per think; strength 1.85 or more gives 0.5.
        return Mth.clamp((strength - BREAK_STRENGTH) * 0.5f, 0, 0.5f);
    }

    // ── Rolling ───────────────────────────────────────────────────────────

    /** Roll goal speed in blocks per tick. */
    public static double rollSpeed(double movementSpeed, float strength) {
        // Example: a full plant has movement speed 0.2+0.1*2 = 0.4; at strength 1.0 that is
        // 0.4*0.6*1.0 = 0.24, under MAX_ROLL. A burr at 0.3 gives 0.18.
        return Math.min(MAX_ROLL, movementSpeed * ROLL_FACTOR * strength);
    }

    @Override
    protected void tickAwake(ServerLevel level) {
        State state = this.getPlantState();

        if (!this.isRolling()) {
            // The shudder: it tells before it snaps.
            if (state == State.TELL) {
                if (this.getStateTicks() % SNAP_TICKS == 0) {
                    this.playSound(SoundEvents.LEAF_LITTER_HIT, 0.6f, 0.7f + this.random.nextFloat() * 0.5f);
                }
                if (this.getStateTicks() >= TELL_TICKS) {
                    this.breakOff();
                }
            }
            return;
        }

        // A rolling plant holds STRIKE only for the snap, then stays DORMANT.
        if (state != State.STRIKE && state != State.DORMANT
                || state == State.STRIKE && this.getStateTicks() >= SNAP_TICKS) {
            this.setPlantState(State.DORMANT);
        }

        this.roll(level);

        // rollAge keeps counting while airborne, but the roll only ends once the plant is on the
        // ground.
        if (++this.rollAge >= this.rollLife && this.onGround()) {
            // A scrap running out of wind may just take root where it came to rest.
            if (this.isTiny()) {
                this.settle(level, false);
            } else {
                // A large run spends its seeds across the landing zone.
                this.breakApart(level);
            }
        }
    }

    /** Rolling: prick what it hits. Rooted: follow the wind, ripen a seedling, or start the tell. */
    @Override
    protected void think(ServerLevel level) {
        if (this.isRolling()) {
            if (!this.isTiny()) {
                this.prickWhatItHits(level);
            }
            return;
        }
        TumbleThistleWind.Wind wind = this.currentWind(level);
        this.syncWind(wind);
        if (this.isTiny()) {
            // A seedling ripens on its own clock.
            if (level.getGameTime() - this.sproutedAt >= GROW_TICKS) {
                this.grow();
            }
            return;
        }
        State state = this.getPlantState();
        if ((state == State.DORMANT || state == State.RECOVERING)
                && this.random.nextFloat() < breakChance(wind.strength())) {
            this.setPlantState(State.TELL);
            this.playSound(SoundEvents.DRY_GRASS, 1.2f, 0.8f);
            this.playSound(SoundEvents.DEAD_BUSH_IDLE, 1.0f, 1.3f);
        }
    }

    private void roll(ServerLevel level) {
        TumbleThistleWind.Wind wind = this.currentWind(level);
        double speed = rollSpeed(this.getAttributeValue(Attributes.MOVEMENT_SPEED), wind.strength());
        Vec3 desired = wind.direction().scale(speed);

        double vy = this.getDeltaMovement().y;
        boolean wet = this.isInWater() || this.isInLava();
        if (wet) {
            // It floats, and the wind no longer carries it far.
            desired = desired.scale(0.4);
            vy = Math.min(vy + 0.05, 0.08);
        }
        // Ease toward the goal; a wheel in the air barely steers.
        double rate = (this.onGround() || wet) ? 0.12 : 0.03;
        // Exponential ease: each tick closes 12% of the gap on ground or in fluid, 3% in the air.
        this.roll = this.roll.add(desired.subtract(this.roll).scale(rate));

        double rolling = this.roll.horizontalDistance();

        if (this.onGround()) {
            if (this.hopCooldown > 0) {
                this.hopCooldown--;
            }
            // Hop only when blocked and still pushing; the cooldown of 10 ground ticks stops
            // repeated hops against a wall.
            if (this.horizontalCollision && this.hopCooldown <= 0 && rolling > 0.01) {
                // Blocked: one hop to clear the obstacle.
                vy = this.getAttributeValue(Attributes.JUMP_STRENGTH);
                this.hopCooldown = 10;
                this.playSound(SoundEvents.LEAF_LITTER_STEP, 0.6f, 1.1f);
            } else if (rolling > 0.05 && --this.bounceTimer <= 0) {
                // Bounce now and then while rolling; the timer spaces the bounces out.
                vy = 0.1 + rolling * 0.8 + this.random.nextDouble() * 0.06;
                this.bounceTimer = 5 + this.random.nextInt(12);
                this.playSound(
                        SoundEvents.LEAF_LITTER_STEP,
                        (float) Math.min(1.0, 0.3 + rolling * 2.5),
                        0.9f + this.random.nextFloat() * 0.3f);
            }
        }

        this.setDeltaMovement(this.roll.x, vy, this.roll.z);

        // The dry creak of a thistle on the move.
        double moved = this.position().subtract(this.xo, this.yo, this.zo).horizontalDistance();
        // moved is the real travel since last tick, so a plant held against a wall stays quiet
        // even while roll is high.
        if (moved > 0.06 && --this.rattleTimer <= 0) {
            this.playSound(SoundEvents.DEAD_BUSH_IDLE, 0.5f + (float) moved * 2, 1.2f + this.random.nextFloat() * 0.3f);
            this.rattleTimer = 25 + this.random.nextInt(30);
        }
    }

    /** Prick whatever the rim touches, and shed a little speed for every hit. */
    private void prickWhatItHits(ServerLevel level) {
        Vec3 moved = this.position().subtract(this.xo, this.yo, this.zo);
        double speed = moved.horizontalDistance();
        if (speed < HIT_SPEED) {
            return;
        }
        // Unit horizontal direction of travel; speed is at least HIT_SPEED here, so the division
        // is never by zero.
        Vec3 dir = new Vec3(moved.x / speed, 0, moved.z / speed);
        for (LivingEntity victim : this.findPrey(this.getBoundingBox().inflate(0.2))) {
            if (this.prick(level, victim, dir)) {
                // Each landed prick keeps 70% of the roll: two hits in one think leave 0.49.
                this.roll = this.roll.scale(0.7);
            }
        }
    }

    /** One burr sting. Returns whether it landed. */
    public boolean prick(ServerLevel level, LivingEntity victim, Vec3 dir) {
        // A burr never pricks, even when called from outside think.
        if (this.isTiny() || !this.isAlive() || !this.isValidPrey(victim)) {
            return false;
        }
        DamageSource source = new DamageSource(
                level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DAMAGE),
                this,
                this);
        if (!victim.hurtServer(level, source, this.rungDamage())) {
            return false;
        }
        // Knockback is given the negated travel direction, so the victim is pushed away along the
        // thistle's path.
        victim.knockback(KNOCKBACK, -dir.x, -dir.z);
        victim.hurtMarked = true;
        this.setLastHurtMob(victim);
        this.playSound(SoundEvents.SWEET_BERRY_BUSH_BREAK, 0.9f, 1.2f + this.random.nextFloat() * 0.2f);
        return true;
    }

    /** The head breaks off and the rooted plant starts rolling. */
    public void breakOff() {
        // A second call while already rolling would restart the roll and relaunch it, so it is
        // ignored.
        if (this.isRolling()) {
            return;
        }
        this.setSubState(SUB_ROLLING);
        this.setPlantState(State.STRIKE);
        this.startRolling();
        // A small launch along the wind.
        Vec3 dir = this.currentWind(this.level()).direction();
        this.roll = dir.scale(0.08);
        this.setDeltaMovement(this.roll.x, 0.32, this.roll.z);
        this.playSound(SoundEvents.BAMBOO_BREAK, 1.0f, 1.1f + this.random.nextFloat() * 0.2f);
    }

    private void startRolling() {
        this.rollAge = 0;
        this.rollLife = this.isTiny() ? BURR_LIFE + this.random.nextInt(BURR_LIFE_SPREAD)
                : ROLL_LIFE + this.random.nextInt(ROLL_LIFE_SPREAD);
        this.bounceTimer = 4 + this.random.nextInt(8);
    }

    /** A seedling grows into a full plant. */
    public void grow() {
        this.setSize(FULL, true);
        this.playSound(SoundEvents.GRASS_PLACE, 0.8f, 0.9f);
    }

    /** A full plant breaks off and rolls instead. A seedling just uproots. */
    @Override
    protected void uproot(ServerLevel level) {
        if (this.isTiny()) {
            super.uproot(level);
        } else {
            this.breakOff();
        }
    }

    // ── End of the road ───────────────────────────────────────────────────

    /** At the end of its run a full plant splits into burrs and is discarded. */
    private void breakApart(ServerLevel level) {
        this.splitIntoBurrs(level);
        this.crumbleEffects(level, 14);
        this.discard();
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // A full thistle that dies splits into burrs.
        if (this.level() instanceof ServerLevel level && !this.isTiny() && this.isDeadOrDying()) {
            this.splitIntoBurrs(level);
        }
        super.remove(reason);
    }

    private void splitIntoBurrs(ServerLevel level) {
        float offset = this.getDimensions(this.getPose()).width() / 2;
        int count = 2 + this.random.nextInt(3);
        Vec3 dir = this.currentWind(level).direction();
        // The cast holds because this type's instances are all TumbleThistle; create may still
        // return null, and that burr is skipped.
        EntityType<TumbleThistle> type = (EntityType<TumbleThistle>) this.getType();
        List<Mob> children = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Integer division lays burrs on a 2×2 grid around the centre: i=0..3 gives (-,-),
            // (+,-), (-,+), (+,+) times offset. With count at most 4, no two burrs share a corner.
            float xd = (i % 2 - 0.5f) * offset;
            float zd = (i / 2 - 0.5f) * offset;
            TumbleThistle burr = type.create(level, EntitySpawnReason.TRIGGERED);
            if (burr == null) {
                continue;
            }
            burr.setSize(BURR, true);
            burr.setSubState(SUB_ROLLING);
            burr.startRolling();
            burr.snapTo(
                    this.getX() + xd,
                    this.getY() + 0.5,
                    this.getZ() + zd,
                    this.random.nextFloat() * 360,
                    0);
            // The burrs inherit any forced wind.
            burr.windOverride = this.windOverride;
            burr.windOverrideUntil = this.windOverrideUntil;
            burr.roll = dir.scale(0.15).add(xd * 0.2, 0, zd * 0.2);
            burr.setDeltaMovement(burr.roll.x, 0.25, burr.roll.z);
            // Never despawn burrs.
            burr.setPersistenceRequired();
            children.add(burr);
        }
        // Burrs are only added to the level if the split event is not cancelled; if it is, none
        // spawn.
        if (!EventHooks.onMobSplit(this, children).isCanceled()) {
            children.forEach(level::addFreshEntity);
        }
    }

    // ── Settling ──────────────────────────────────────────────────────────

    /** May a grounded thistle take root here? Needs mob griefing, free space, sturdy ground and no crowd. */
    public boolean canSprout(ServerLevel level, BlockPos at, boolean griefing) {
        if (!griefing) {
            return false;
        }
        BlockState here = level.getBlockState(at);
        // The spot must be air, or a replaceable block with no fluid.
        if (!here.isAir() && !(here.canBeReplaced() && here.getFluidState().isEmpty())) {
            return false;
        }
        BlockState ground = level.getBlockState(at.below());
        if (!ground.is(GROUND) || !ground.isFaceSturdy(level, at.below(), Direction.UP)) {
            return false;
        }
        // Counts other living thistles in a box reaching CROWD_RADIUS past the block; with
        // CROWD_MAX 4, a fifth nearby stops sprouting.
        return level.getEntitiesOfClass(
                TumbleThistle.class,
                new AABB(at).inflate(CROWD_RADIUS),
                t -> t != this && t.isAlive()).size() < CROWD_MAX;
    }

    /**
     * Take root, or crumble to tinder. Returns whether it rooted.
     */
    public boolean settle(ServerLevel level, boolean force) {
        BlockPos at = this.blockPosition();
        // Without mob griefing a settling burr always crumbles, even when forced.
        if (this.canSprout(level, at, level.getGameRules().get(GameRules.MOB_GRIEFING))
                && (force || this.random.nextFloat() < SPROUT_CHANCE)) {
            this.setSubState(SUB_ROOTED);
            this.setAnchor(at);
            this.setPlantState(State.DORMANT);
            this.sproutedAt = level.getGameTime();
            this.roll = Vec3.ZERO;
            this.setDeltaMovement(Vec3.ZERO);
            this.playSound(SoundEvents.GRASS_PLACE, 0.6f, 1.3f);
            return true;
        }
        // A failed settle discards the entity; callers must not use it after a false return.
        this.crumbleEffects(level, 6);
        this.discard();
        return false;
    }

    public void setSproutedAt(long time) {
        this.sproutedAt = time;
    }

    private void crumbleEffects(ServerLevel level, int count) {
        // A burst of tinder flakes and a crumbling sound.
        level.sendParticles(
                new ItemParticleOption(ParticleTypes.ITEM, TumbleThistleModule.TINDER.get()),
                this.getX(),
                this.getY() + this.getBbHeight() * 0.5,
                this.getZ(),
                count,
                this.getBbWidth() * 0.3,
                this.getBbHeight() * 0.3,
                this.getBbWidth() * 0.3,
                0.05);
        this.playSound(SoundEvents.LEAF_LITTER_BREAK, 0.8f, this.isTiny() ? 1.4f : 1.0f);
    }

    // ── Knockback & shove ─────────────────────────────────────────────────

    @Override
    public void knockback(double power, double xd, double zd) {
        super.knockback(power, xd, zd);
        if (this.isRolling()) {
            // Carry the knockback into the roll.
            this.roll = new Vec3(this.getDeltaMovement().x, 0, this.getDeltaMovement().z);
        }
    }

    @Override
    public void push(double xa, double ya, double za) {
        super.push(xa, ya, za);
        if (this.isRolling()) {
            // Being walked through is being pushed: it yields and goes another way.
            this.roll = this.roll.add(xa, 0, za);
        }
    }

    // ── Client tick ───────────────────────────────────────────────────────

    @Override
    protected void tickClient() {
        this.spinO.set(this.spin);
        this.squishO = this.squish;
        // The body turns with its own travel - the move IS the roll - and squishes on landing and takeoff.
        if (this.isRolling()) {
            double dx = this.getX() - this.xo;
            double dz = this.getZ() - this.zo;
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d > 1.0E-4) {
                // Radius is half the scaled width: 0.25 for a burr, 0.5 for a full plant. Roll
                // angle is distance over radius.
                float radius = 0.5f * this.getSize() / 2;
                // The axis (dz, 0, dx)/d lies flat and across the travel direction, so the ball
                // turns with its motion.
                this.spin.premul(new Quaternionf().rotationAxis((float) (d / radius), (float) (dz / d), 0, (float) (dx / d)));
                this.spin.normalize();
            }
            boolean grounded = this.onGround();
            if (grounded && !this.wasOnGround) {
                // Landing crushes it flat; tinder leaks out.
                this.targetSquish = -0.35f;
                int n = this.isTiny() ? 2 : 4;
                for (int i = 0; i < n; i++) {
                    this.level()
                            .addParticle(
                                    new ItemParticleOption(ParticleTypes.ITEM, TumbleThistleModule.TINDER.get()),
                                    this.getX() + (this.random.nextDouble() - 0.5) * this.getBbWidth(),
                                    this.getY() + 0.05,
                                    this.getZ() + (this.random.nextDouble() - 0.5) * this.getBbWidth(),
                                    0,
                                    0.05,
                                    0);
                }
            } else if (!grounded && this.wasOnGround) {
                // Taking off stretches it tall.
                this.targetSquish = 0.25f;
            }
        }
        this.wasOnGround = this.onGround();
        // The squish moves halfway to its target each tick while the target decays by 0.6, so each
        // pulse settles back toward zero.
        this.squish += (this.targetSquish - this.squish) * 0.5f;
        this.targetSquish *= 0.6f;
    }

    public void getSpin(float partialTick, Quaternionf out) {
        this.spinO.slerp(this.spin, partialTick, out);
    }

    public float getSquish(float partialTick) {
        return Mth.lerp(partialTick, this.squishO, this.squish);
    }

    // ── Sound ─────────────────────────────────────────────────────────────

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.LEAF_LITTER_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.LEAF_LITTER_BREAK;
    }

    /** A burr sounds higher. */
    @Override
    public float getVoicePitch() {
        return this.isTiny() ? 1.4f : 1.0f;
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(
                                        ServerLevelAccessor level,
                                        DifficultyInstance difficulty,
                                        EntitySpawnReason reason,
                                        @Nullable SpawnGroupData groupData) {
        long now = level.getLevel().getGameTime();
        if (reason == EntitySpawnReason.CHUNK_GENERATION && this.random.nextFloat() < 0.25f) {
            this.setSize(BURR, true);
            // A generated seedling gets a random head start of 0 to GROW_TICKS-1 ticks, so those
            // in one chunk do not all ripen on the same tick.
            this.sproutedAt = now - this.random.nextInt(GROW_TICKS);
        } else if (reason != EntitySpawnReason.TRIGGERED) {
            this.setSize(FULL, true);
        }
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Stored zero-based: a burr saves 0 and a full plant 1; readAdditionalSaveData adds the
        // one back.
        output.putInt("Size", this.getSize() - 1);
        output.putInt("RollAge", this.rollAge);
        output.putInt("RollLife", this.rollLife);
        output.putLong("SproutedAt", this.sproutedAt);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Size is read before super so max health is already set for the saved health that super
        // restores; heal is false so that saved health is kept. The stored value is size minus
        // one, so a missing key gives FULL.
        this.setSize(input.getIntOr("Size", FULL - 1) + 1, false);
        super.readAdditionalSaveData(input);
        this.rollAge = input.getIntOr("RollAge", 0);
        this.rollLife = input.getIntOr("RollLife", this.rollLife);
        // A missing SproutedAt counts from load time, so a loaded seedling waits a full GROW_TICKS
        // before ripening.
        this.sproutedAt = input.getLongOr("SproutedAt", this.level().getGameTime());
    }
}
