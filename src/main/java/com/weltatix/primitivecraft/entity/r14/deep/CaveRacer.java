/*
 * A cave monster that can attach under a roof block and, while attached, ambushes what moves below
 * it. Hanging is a synced flag. hang() looks for a sturdy roof face within three blocks and checks
 * clearance. If both pass, it switches to a 0.6 by 1.4 box and turns gravity off, and letGo()
 * undoes this. Spawning tries to hang, and a hurt that lands while the racer lives makes it drop.
 * While it hangs, the server aiStep drives a synced strike clock. The clock coils from 1 up to
 * COIL_TICKS, strikes, then recovers from -6 back to 0, and snatches of nearby prey are tried
 * while it is idle.
 */
package com.weltatix.primitivecraft.entity.r14.deep;

import com.weltatix.primitivecraft.entity.wild.Adder;
import com.weltatix.primitivecraft.world.r14.deep.R14DeepConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Hangs from a roof, strikes mobs that pass beneath it and snatches bats and
 * other prey within reach.
 */
public class CaveRacer extends Monster {
    public static final String ID = "cave_racer";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    public static final float WIDTH = 0.7F;
    public static final float HEIGHT = 0.4F;
    /** Bounding height while hanging. */
    public static final float HANG_HEIGHT = 1.4F;

    /** Reach for a snatch (blocks). */
    public static final double SNATCH = 2.5D;
    /** Horizontal reach of the strike search box. */
    public static final double UNDER = 1.8D;
    /** How far below the racer a strike reaches (blocks). */
    public static final double REACH_DOWN = 5.0D;
    /** Ticks telegraphed before a strike. */
    public static final int COIL_TICKS = 16;
    /**
     * Ticks after a strike before aiStep searches again; it counts down only on hanging server
     * ticks.
     */
    public static final int COOLDOWN = 60;

    /**
     * Synced so the client resizes the box through onSyncedDataUpdated when the racer hangs or
     * drops.
     */
    private static final EntityDataAccessor<Boolean> DATA_HANGING =
        SynchedEntityData.defineId(CaveRacer.class, EntityDataSerializers.BOOLEAN);
    /** Strike telegraph clock: 0 idle, >0 coiling, <0 recovering. */
    private static final EntityDataAccessor<Integer> DATA_STRIKE =
        SynchedEntityData.defineId(CaveRacer.class, EntityDataSerializers.INT);

    private int cooldown;
    /**
     * Target picked when coiling starts; cleared when the strike resolves or the racer lets go.
     */
    private @Nullable LivingEntity striking;
    /** Counts of successful strikes and snatches. */
    public int strikes;
    public int snatches;

    public CaveRacer(final EntityType<? extends CaveRacer> type, final Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static EntityType.Builder<CaveRacer> configure(final EntityType.Builder<CaveRacer> b) {
        // Standing size is 0.7 by 0.4; the hanging size comes from getDefaultDimensions instead.
        return b.sized(WIDTH, HEIGHT).eyeHeight(0.25F).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // A coil strike deals ATTACK_DAMAGE plus 1, so 3 with this base value.
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 12.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.3D)
            .add(Attributes.ATTACK_DAMAGE, 2.0D)
            .add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_HANGING, false);
        builder.define(DATA_STRIKE, 0);
    }

    @Override
    protected void registerGoals() {
        // While hanging, isImmobile reports true and aiStep stops navigation each tick, so walking
        // and chasing through navigation are held back until the racer drops.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.2D, false));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    public boolean isHanging() {
        return this.entityData.get(DATA_HANGING);
    }

    /** Strike telegraph clock: 0 idle, &gt;0 coiling, &lt;0 recovering. */
    public int strikeClock() {
        return this.entityData.get(DATA_STRIKE);
    }

    @Override
    public void onSyncedDataUpdated(final EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // This runs on both sides, so the client's box follows the synced flag without calling
        // hang itself.
        if (DATA_HANGING.equals(key)) this.refreshDimensions();
    }

    @Override
    protected EntityDimensions getDefaultDimensions(final Pose pose) {
        final EntityDimensions d = super.getDefaultDimensions(pose);
        // Hanging uses a 0.6 wide, 1.4 tall box with eyes about 1.1 up.
        return this.isHanging()
            ? EntityDimensions.scalable(0.6F, HANG_HEIGHT).withEyeHeight(1.0999999F)
            : d;
    }

    /** Underside position: the solid roof above within 3 blocks. */
    private @Nullable BlockPos roof(final LevelReader level) {
        // Starts in the block just above the box top; while hanging, that top sits 0.01 under the
        // roof, so the first block checked is the roof itself.
        final BlockPos.MutableBlockPos p = BlockPos.containing(
            this.getX(), this.getBoundingBox().maxY + 0.05D, this.getZ()).mutable();
        // At most three blocks are checked; blocks with an empty collision shape, such as air, are
        // passed over.
        for (int i = 0; i < 3; i++) {
            final BlockState s = level.getBlockState(p);
            if (s.isFaceSturdy(level, p, Direction.DOWN)) return p.immutable();
            if (!s.getCollisionShape(level, p).isEmpty()) return null;  // blocked by a non-sturdy block
            p.move(Direction.UP);
        }
        return null;
    }

    /** Tries to hang from the nearest roof; returns true when the hang took. */
    public boolean hang() {
        return this.hang(this.level());
    }

    public boolean hang(final LevelReader level) {
        final BlockPos roof = this.roof(level);
        if (roof == null) return false;
        // The box top ends 0.01 below the roof face: a roof block at y 70 gives a bottom at 68.59
        // and a top at 69.99.
        final double y = roof.getY() - HANG_HEIGHT - 0.01D;
        final net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
            this.getX() - 0.3D, y, this.getZ() - 0.3D,
            this.getX() + 0.3D, roof.getY() - 0.01D, this.getZ() + 0.3D);
        // The 0.6 wide column must be free of collisions other than this racer, or the hang fails
        // with nothing changed.
        if (!level.noCollision(this, box)) return false;
        this.entityData.set(DATA_HANGING, true);
        // The flag is set before refreshDimensions so the hanging size is in place before setPos
        // moves the box.
        this.refreshDimensions();
        this.setPos(this.getX(), y, this.getZ());
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
        return true;
    }

    /**
     * Clearing the clock and target stops a drop in mid-coil from striking later; cooldown keeps
     * its value.
     */
    public void letGo() {
        if (!this.isHanging()) return;
        this.entityData.set(DATA_HANGING, false);
        this.entityData.set(DATA_STRIKE, 0);
        this.refreshDimensions();
        this.setNoGravity(false);
        this.striking = null;
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(final ServerLevelAccessor level, final DifficultyInstance difficulty,
                                                  final EntitySpawnReason reason, final @Nullable SpawnGroupData data) {
        final SpawnGroupData out = super.finalizeSpawn(level, difficulty, reason, data);
        // With no usable roof the racer simply stays standing.
        this.hang(level);
        return out;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level) || !this.isHanging()) return;
        // Zeroing motion and stopping navigation every tick keep a hanging racer in place.
        this.setDeltaMovement(Vec3.ZERO);
        this.getNavigation().stop();
        // Once a second the roof is rechecked; if it is gone, the racer drops and this tick ends.
        if (this.tickCount % 20 == 0 && this.roof(level) == null) {
            this.letGo();
            return;
        }
        // Cooldown also counts down on coil and recovery ticks.
        if (this.cooldown > 0) this.cooldown--;
        final int clock = this.strikeClock();
        if (clock > 0) {                    // coiling, then strike
            this.coil(level, clock);
            return;
        }
        if (clock < 0) {                    // recovering
            // Recovery counts -6 up to 0, six ticks after a strike or snatch.
            this.entityData.set(DATA_STRIKE, clock + 1);
            return;
        }
        // On ticks divisible by 10, both a snatch and a search can run. The search uses the clock
        // read before the snatch, so a found target sets the clock to 1 over the snatch's -6.
        if (this.tickCount % 10 == 0) this.snatch(level);
        // A search needs zero cooldown, R14DeepConfig.on("caveRacerStrikes") to return true, and
        // AI enabled.
        if (this.cooldown == 0 && this.tickCount % 5 == 0
            && R14DeepConfig.on("caveRacerStrikes") && !this.isNoAi()) {
            final LivingEntity under = this.under(level);
            if (under != null) {
                this.striking = under;
                this.entityData.set(DATA_STRIKE, 1);
                // Pitch falls between 0.8 and 0.95.
                this.playSound(Adder.hissSound(), 1.0F, 0.8F + this.random.nextFloat() * 0.15F);
            }
        }
    }

    private void coil(final ServerLevel level, final int clock) {
        // From the 1 set in aiStep, the clock reaches 16 after 15 ticks and the strike lands on
        // the next tick. Quieter hisses play at 6 and 12.
        if (clock < COIL_TICKS) {
            this.entityData.set(DATA_STRIKE, clock + 1);
            if (clock % 6 == 0) this.playSound(Adder.hissSound(), 0.6F, 1.0F);
            return;
        }
        // Recovery and the 60-tick cooldown start whether or not the strike hits.
        this.entityData.set(DATA_STRIKE, -6);
        this.cooldown = COOLDOWN;
        final LivingEntity target = this.striking;
        this.striking = null;
        this.playSound(SoundEvents.FOX_BITE, 1.0F, 0.9F);
        // The target is rechecked at strike time for life, reach and a raised shield; a blocking
        // target only triggers the shield sound.
        if (target != null && target.isAlive() && this.reachable(target) && !target.isBlocking()) {
            final DamageSource source = this.damageSources().mobAttack(this);
            // A landed hit adds Slowness at amplifier 1 for 30 ticks and counts in strikes.
            if (target.hurtServer(level, source, (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) + 1.0F)) {
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 1), this);
                this.strikes++;
            }
        } else if (target != null && target.isBlocking()) {
            this.playSound(SoundEvents.SHIELD_BLOCK.value(), 1.0F, 1.0F);
        }
    }

    private boolean reachable(final LivingEntity e) {
        final double dx = e.getX() - this.getX();
        final double dz = e.getZ() - this.getZ();
        final double below = this.getY() - e.getBoundingBox().maxY;
        // Horizontal reach is a radius of 2.3 (squared 5.29). The target's top may sit from 0.6
        // above the racer's feet to 5.5 below them; a racer at 68.59 over a 1.8-tall player
        // standing at 64 gives 2.79.
        return dx * dx + dz * dz <= (UNDER + 0.5D) * (UNDER + 0.5D)
            && below >= -0.6D && below <= REACH_DOWN + 0.5D;
    }

    private @Nullable LivingEntity under(final ServerLevel level) {
        // The box only gathers candidates; strikesAt applies the exact reach test.
        final net.minecraft.world.phys.AABB below = new net.minecraft.world.phys.AABB(
            this.getX() - UNDER, this.getY() - REACH_DOWN - 2.0D, this.getZ() - UNDER,
            this.getX() + UNDER, this.getY(), this.getZ() + UNDER);
        LivingEntity best = null;
        for (final LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, below, this::strikesAt)) {
            // Keeps the nearest by squared distance; on a tie, the earlier entity stays.
            if (best == null || e.distanceToSqr(this) < best.distanceToSqr(this)) best = e;
        }
        return best;
    }

    /** Strikes reachable, non-sneaking players not in creative, and other mobs while they move. */
    private boolean strikesAt(final LivingEntity e) {
        // Rejects itself, other racers, the dead, spectators, anything narrower than 0.5 and
        // anything out of reach.
        if (e == this || e instanceof CaveRacer || !e.isAlive()
            || e.isSpectator() || e.getBbWidth() < 0.5F || !this.reachable(e)) return false;
        if (e instanceof Player p) return !p.isCreative() && !p.isShiftKeyDown();
        // Other mobs must not sneak and must move horizontally faster than 0.01 blocks per tick
        // (squared 0.0001).
        return !e.isShiftKeyDown() && e.getDeltaMovement().horizontalDistanceSqr() > 0.0001D;
    }

    private void snatch(final ServerLevel level) {
        // Prey are bats or RACER_PREY mobs within 2.5 blocks of the box; only the first in the
        // list is taken.
        final List<Mob> prey = level.getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(SNATCH), m ->
            m != this && m.isAlive() && (m instanceof Bat || m.is(DeepTags.RACER_PREY)));
        if (prey.isEmpty()) return;
        final Mob m = prey.getFirst();
        // A snatch starts the six-tick recovery but leaves the strike cooldown alone.
        this.entityData.set(DATA_STRIKE, -6);
        this.playSound(SoundEvents.FOX_BITE, 0.9F, 1.2F);
        // The heal and the snatch count follow regardless of what this hit returns.
        m.hurtServer(level, this.damageSources().mobAttack(this), 40.0F);
        this.heal(2.0F);
        this.snatches++;
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
            m.getX(), m.getY() + 0.2D, m.getZ(), 3, 0.1D, 0.1D, 0.1D, 0.0D);
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
        final boolean hurt = super.hurtServer(level, source, amount);
        // Dropping costs nothing, because causeFallDamage below always returns false.
        if (hurt && this.isAlive() && this.isHanging()) this.letGo();
        return hurt;
    }

    @Override
    public boolean doHurtTarget(final ServerLevel level, final Entity target) {
        final boolean hit = super.doHurtTarget(level, target);
        if (hit && target instanceof final LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 1), this);
        }
        return hit;
    }

    @Override
    protected boolean isImmobile() {
        return super.isImmobile() || this.isHanging();
    }

    @Override
    public boolean causeFallDamage(final double fallDistance, final float multiplier, final DamageSource source) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return !this.isHanging() && super.isPushable();
    }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the hanging flag is written; clock, cooldown, target and counters start fresh after
        // a load.
        output.putBoolean("Hanging", this.isHanging());
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
        super.readAdditionalSaveData(input);
        // Restores hanging without hang(), so no roof check runs here; aiStep's once-a-second
        // check drops it if the roof is gone.
        if (input.getBooleanOr("Hanging", false)) {
            this.entityData.set(DATA_HANGING, true);
            this.setNoGravity(true);
            this.refreshDimensions();
        }
    }

    public static boolean checkSpawnRules(final EntityType<CaveRacer> type, final ServerLevelAccessor level,
                                          final EntitySpawnReason reason, final BlockPos pos, final RandomSource random) {
        // The roof search happens later, in finalizeSpawn.
        return Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return Adder.hissSound();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    protected void playStepSound(final BlockPos pos, final BlockState state) {
        this.playSound(SoundEvents.SILVERFISH_STEP, 0.08F, 0.6F);
    }

    /** Sway angle, offset per entity so racers don't move in step. */
    public float sway(final float partial) {
        // The angle swings between plus and minus 0.25 with a period of about 70 ticks (2π /
        // 0.09); adding the entity id shifts the phase.
        return net.minecraft.util.Mth.sin((this.tickCount + partial) * 0.09F + this.getId()) * 0.25F;
    }
}
