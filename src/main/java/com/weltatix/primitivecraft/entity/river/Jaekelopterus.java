package com.weltatix.primitivecraft.entity.river;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.RiverMonstersConfig;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.JaekelopterusGait;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Jaekelopterus: a river ambush predator. It buries itself in soft river beds,
 * grabs prey in its pincers and drags it back toward water.
 */
public class Jaekelopterus extends Monster {
    public static final String ID = "jaekelopterus";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;
    public static final float WIDTH = 1.4F;
    public static final float HEIGHT = 0.8F;

    /** Non-player entity types it hunts. */
    public static final TagKey<EntityType<?>> PREY =
        TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("jaekelopterus_prey"));
    /** Blocks it can bury itself in. */
    public static final TagKey<Block> BURROWS_IN =
        TagKey.create(Registries.BLOCK, PrimitiveCraft.id("jaekelopterus_burrows_in"));

    public static final double ATTACK_SPEED = 1.0;
    public static final double STROLL_SPEED = 1.0;
    public static final int PINCH_INTERVAL = 20;
    /** A natural spawn succeeds with a chance of 1 in this. */
    public static final int RIVER_SPAWN_ODDS = 15;
    /** Search range for a bank to climb onto. */
    public static final int BANK_SEARCH = 8;
    /** Windup ticks before a strike lands. */
    public static final int TELL_TICKS = 12;
    /** Ticks a victim is held before it lets go. */
    public static final int HOLD_TICKS = 70;
    /** Damage taken from the held victim that makes it let go. */
    public static final float ESCAPE_DAMAGE = 4f;
    /** Backoff after letting go. */
    public static final int GRAB_COOLDOWN = 40;
    /** Horizontal reach of a grab (blocks). */
    public static final double GRAB_REACH = 1.1;
    /**
     * Ambush range: a buried one only strikes at targets this close, and it only
     * buries when no target is this close.
     */
    public static final double AMBUSH_RANGE = 6.0;

    /** Ticks out of water before it starts drying out. */
    public static final int MOISTURE = 600;

    /** Speed while dragging a victim toward water. */
    public static final double DRAG_SPEED = 0.6;
    /** Where the pinch holds the victim, ahead of its snout. */
    public static final double HOLD_AHEAD = 1.45;

    /** Synced AI state codes. */
    public static final byte ROAMING = 0;
    public static final byte BURIED = 1;
    public static final byte TELLING = 2;
    public static final byte HOLDING = 3;
    private static final EntityDataAccessor<Byte> DATA_STATE =
        SynchedEntityData.defineId(Jaekelopterus.class, EntityDataSerializers.BYTE);
    /** Pins held victims in place. */
    private static final RiverMonstersHold HOLD = new RiverMonstersHold(
        PrimitiveCraft.id("jaekelopterus_hold_movement"),
        PrimitiveCraft.id("jaekelopterus_hold_jump"),
        PrimitiveCraft.id("jaekelopterus_hold_gravity"));

    public static EntityType.Builder<Jaekelopterus> configure(EntityType.Builder<Jaekelopterus> b) {
        return b.sized(WIDTH, HEIGHT)
            .eyeHeight(0.55F)
            .clientTrackingRange(8)
            .notInPeaceful();
    }

    public static AttributeSupplier.Builder createAttributes() { return Drowned.createAttributes(); }

    public static boolean checkSpawnRules(EntityType<Jaekelopterus> type, ServerLevelAccessor level, EntitySpawnReason reason,
                                          BlockPos pos, RandomSource random) {
        // The config switch only blocks natural spawns; spawners, eggs, commands and
        // reinforcements still go through.
        if (!RiverMonstersConfig.jaekelopterusSpawns() && reason == EntitySpawnReason.NATURAL) return false;
        // It lives in the water.
        if (!level.getFluidState(pos.below()).is(FluidTags.WATER)
            && !EntitySpawnReason.isSpawner(reason)) {
            return false;
        }
        boolean canSpawn = level.getDifficulty() != Difficulty.PEACEFUL
            && (EntitySpawnReason.ignoresLightRequirements(reason) || isDarkEnoughToSpawn(level, pos, random))
            && (EntitySpawnReason.isSpawner(reason) || level.getFluidState(pos).is(FluidTags.WATER));
        // Spawner and reinforcement spawns skip the random roll entirely once the environment
        // checks pass.
        if (canSpawn && (EntitySpawnReason.isSpawner(reason) || reason == EntitySpawnReason.REINFORCEMENT)) return true;
        // Natural and other non-spawner spawns pass only 1 time in RIVER_SPAWN_ODDS, so with 15
        // about one attempt in fifteen that already met the water, light and difficulty checks.
        return random.nextInt(RIVER_SPAWN_ODDS) == 0 && canSpawn;
    }

    public Jaekelopterus(EntityType<? extends Jaekelopterus> type, Level level) {
        super(type, level);
        // Swim control replaces the default so it can steer in three dimensions while rising.
        this.moveControl = new SwimMoveControl(this);
        // Water costs nothing to path through.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new AmphibiousPathNavigation(this, level);
    }

    /** Ticks left before it starts drying out. */
    private int moisture = MOISTURE;
    /** Don't re-strike right after letting go of a victim. */
    private int grabCooldown;
    /** Ticks until it may bury again. */
    private int buryCooldown = 100;

    /** The victim currently held in its pincers. */
    private @Nullable LivingEntity held;
    /** Ticks the current victim has been held. */
    private int holdTicks;
    /** Damage taken from the held victim: enough pain and it lets go. */
    private float victimDamage;
    /** A cutscene claimed this one; the AI stays out of its way. */
    private boolean scripted;

    /** Client-side eased visuals. */
    private float buryAnim, buryAnimO;
    private float tellAnim, tellAnimO;
    private float grabAnim, grabAnimO;
    private float swimAnim, swimAnimO;
    private final InsectGait.Tracker gait = new InsectGait.Tracker(JaekelopterusGait.SPEC);

    // -------------------------------------------------------------------------
    // Synced data & state
    // -------------------------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityBuilder) {
        super.defineSynchedData(entityBuilder);
        entityBuilder.define(DATA_STATE, ROAMING);
    }

    /** Current AI state, synced to the client for animation. */
    public byte getState() { return this.entityData.get(DATA_STATE); }

    private void setState(byte state) { this.entityData.set(DATA_STATE, state); }

    public boolean isBuried() { return getState() == BURIED; }

    public void setBuried(boolean buried) { this.setState(buried ? BURIED : ROAMING); }

    /** When set, it picks no targets and doesn't bury or go looking for banks or the surface. */
    public void setScripted(boolean scripted) { this.scripted = scripted; }

    /** Sets the raw state code directly. */
    public void forceState(int state) { this.setState((byte) state); }

    /** The victim currently held, if any. */
    public @Nullable LivingEntity held() { return this.held; }

    public int getMoisture() { return this.moisture; }

    /** Remaining moisture. */
    public void setMoisture(int ticks) { this.moisture = ticks; }

    /** Remaining grab-cooldown ticks. */
    public int getGrabCooldown() { return this.grabCooldown; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Moisture", this.moisture);
        output.putBoolean("Buried", isBuried());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.moisture = input.getIntOr("Moisture", MOISTURE);
        // Only burial is saved; a strike or hold in progress reloads as roaming with no victim.
        this.setState(input.getBooleanOr("Buried", false) ? BURIED : ROAMING);
    }

    // -------------------------------------------------------------------------
    // Swimming
    // -------------------------------------------------------------------------

    /** Set while heading up toward the surface. */
    private boolean searchingForLand;

    private boolean wantsToSwim() {
        if (this.searchingForLand) return true;
        LivingEntity target = getTarget();
        return target != null
            && target.isInWater()
            && !isBuried()
            && target.getY() > this.getY() + 1.0; // Only when prey is visibly above it.
    }

    @Override
    protected void travelInWater(Vec3 travelVector, double gravity, boolean isFalling, double startingFluidHeight) {
        // Slow self-propelled swimming while it wants to rise.
        if (this.isUnderWater() && wantsToSwim()) {
            // While rising it swims with little thrust and 0.9 drag per tick instead of vanilla
            // water physics.
            this.moveRelative(0.01F, travelVector);
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(0.9));
        } else {
            super.travelInWater(travelVector, gravity, isFalling, startingFluidHeight);
        }
    }

    @Override
    public void updateSwimming() {
        if (!this.level().isClientSide()) {
            // Only the server decides swimming; the flag then drives isPushedByFluid, so a
            // swimming one isn't carried by currents.
            this.setSwimming(this.isEffectiveAi() && this.isUnderWater() && wantsToSwim());
        }
    }

    @Override
    public boolean isPushedByFluid() { return !isSwimming(); }

    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        // Only entity collisions are checked, so it may spawn inside water, unlike the default
        // obstruction check.
        return level.isUnobstructed(this);
    }

    // -------------------------------------------------------------------------
    // Upkeep: moisture, cooldowns, burial
    // -------------------------------------------------------------------------

    @Override
    public void aiStep() {
        super.aiStep();
        // Moisture, cooldowns and burial are server-side rules; clients only see their effect
        // through the synced state.
        if (!(this.level() instanceof ServerLevel)) return;
        if (!this.isAlive()) return;

        if (this.isInWaterOrRain()) {
            this.moisture = MOISTURE;
        } else if (--this.moisture <= 0) {
            this.moisture = 0;
            this.hurtServer((ServerLevel) this.level(), this.damageSources().dryOut(), 1f);
        }
        if (this.grabCooldown > 0) this.grabCooldown--;
        if (this.buryCooldown > 0) this.buryCooldown--;

        // Burial needs water, so a buried one stranded by draining or being moved on land is
        // forced back to roaming.
        if (isBuried() && !this.isInWater()) this.setState(ROAMING); // Out of water: can't stay buried.
    }

    @Override
    public void tick() {
        super.tick();
        // Everything after this is animation only, so the server returns early.
        if (!this.level().isClientSide()) return;
        // Visuals ease toward the synced state.
        byte state = getState();
        this.buryAnimO = this.buryAnim;
        // Each visual eases toward 1 or 0 with separate rise and fall caps per tick: burying takes
        // at least 13 ticks to reach 1 (1 / 0.08) but unburying only 5 (1 / 0.2).
        this.buryAnim += Mth.clamp((state == BURIED ? 1F : 0F) - this.buryAnim, -0.2F, 0.08F);
        this.tellAnimO = this.tellAnim;
        this.tellAnim += Mth.clamp((state == TELLING ? 1F : 0F) - this.tellAnim, -0.25F, 0.25F);
        this.grabAnimO = this.grabAnim;
        // The grab closes fast, reaching 1 in 3 ticks at 0.4 per tick, and opens over 5 ticks.
        this.grabAnim += Mth.clamp((state == HOLDING ? 1F : 0F) - this.grabAnim, -0.2F, 0.4F);
        this.swimAnimO = this.swimAnim;
        boolean swimming = this.isInWater() && !this.onGround() && state != BURIED;
        this.swimAnim += Mth.clamp((swimming ? 1F : 0F) - this.swimAnim, -0.12F, 0.12F);
        double dx = this.getX() - this.xo;
        double dz = this.getZ() - this.zo;
        // While swimming the gait is fed zero stride so the legs don't walk mid-water; otherwise
        // stride is the horizontal distance moved since last tick.
        this.gait.tick(swimming ? 0F : (float) Math.sqrt(dx * dx + dz * dz), 1F);
    }

    public InsectGait.Tracker gait() { return this.gait; }

    public float getBuryAnim(float t) { return Mth.lerp(t, this.buryAnimO, this.buryAnim); }

    public float getTellAnim(float t) { return Mth.lerp(t, this.tellAnimO, this.tellAnim); }

    public float getGrabAnim(float t) { return Mth.lerp(t, this.grabAnimO, this.grabAnim); }

    public float getSwimAnim(float t) { return Mth.lerp(t, this.swimAnimO, this.swimAnim); }

    // -------------------------------------------------------------------------
    // Grabbing and holding
    // -------------------------------------------------------------------------

    private Vec3 forward() {
        return Vec3.directionFromRotation(0, this.getYRot());
    }

    /**
     * Can the pincers reach {@code t} from here? A box check around the body,
     * widened by {@code lungeBonus}, limited to targets roughly in front.
     */
    public boolean inGrabReach(LivingEntity t, double lungeBonus) {
        // Reach widens only horizontally; vertically the box grows a fixed 0.6 so prey well above
        // or below is out of reach.
        AABB region = this.getBoundingBox().inflate(GRAB_REACH + lungeBonus, 0.6, GRAB_REACH + lungeBonus);
        if (!region.intersects(t.getBoundingBox())) return false;
        Vec3 to = t.position().subtract(this.position());
        Vec3 fwd = forward();
        // Dot product of the flat offset with the facing: positive is in front, and the -0.3 slack
        // still accepts a victim slightly behind the midline, such as one alongside a long body.
        return to.x * fwd.x + to.z * fwd.z > -0.3; // "ahead", with slack for the ends.
    }

    /** Where the pincers hold the victim: just in front of the snout. */
    public Vec3 holdPoint() {
        Vec3 fwd = forward();
        // The 0.05 lift keeps the pinned victim just above the ground level of its holder.
        return this.position().add(fwd.scale(HOLD_AHEAD)).add(0, 0.05, 0);
    }

    private boolean holdable(LivingEntity t) {
        // A victim in another dimension, a spectator or a creative player can never be held; the
        // hold opens on the next tick if any of these becomes true.
        return t.isAlive() && t.level() == this.level() && !t.isSpectator()
            && !(t instanceof Player p && p.isCreative());
    }

    /**
     * Strikes the target through normal melee and, if the blow lands and it survives,
     * pins it in the pincers. Returns false if the blow did nothing.
     */
    public boolean grab(ServerLevel level, LivingEntity target) {
        this.playSound(SoundEvents.SHULKER_CLOSE, 1F, 1.3F);
        boolean hit = this.doHurtTarget(level, target);
        // The cooldown starts whether or not the blow lands, so a missed grab also can't be
        // retried for GRAB_COOLDOWN ticks.
        this.grabCooldown = GRAB_COOLDOWN;
        // A blow that misses or kills ends the strike with nothing held.
        if (!hit || !target.isAlive()) {
            this.setState(ROAMING);
            return false;
        }
        this.held = target;
        this.holdTicks = 0;
        this.victimDamage = 0;
        this.setState(HOLDING);
        // Pinning at once puts the victim in the pincers on the grab tick, before the first hold
        // tick runs.
        HOLD.pin(target, holdPoint());
        return true;
    }

    /** Per-tick hold: pin the victim in the pincers and drag it back to water. */
    private void tickHold(ServerLevel level) {
        LivingEntity victim = this.held;
        if (victim == null) return;
        if (!holdable(victim)) {
            // Died, left, or can no longer be held: the grip opens.
            release();
            return;
        }
        // holdTicks is reset to 0 in grab, so the first periodic pinch lands on hold tick 20 and
        // the third on 60.
        this.holdTicks++;
        this.getLookControl().setLookAt(victim, 30F, 30F);

        if (!this.isInWater()) {
            // On land: drag toward the nearest water, repathing only when the last leg is done.
            BlockPos water = nearestWater(level, 10);
            // Repathing waits for the current path to finish so the route isn't rebuilt every
            // tick.
            if (water != null && this.getNavigation().isDone()) {
                Vec3 bank = Vec3.atBottomCenterOf(water);
                Vec3 dir = new Vec3(bank.x - this.getX(), 0, bank.z - this.getZ());
                // The destination is 1.5 blocks past the water block along the line from its
                // position, so it keeps moving into the water instead of stopping at the edge;
                // when already over the block's centre, the block itself is used.
                Vec3 dest = dir.lengthSqr() < 1.0E-4 ? bank : bank.add(dir.normalize().scale(1.5));
                // If no path can be found, raw move control still steers straight at the
                // destination.
                if (!this.getNavigation().moveTo(dest.x, dest.y, dest.z, DRAG_SPEED)) {
                    this.getMoveControl().setWantedPosition(dest.x, dest.y, dest.z, DRAG_SPEED);
                }
            }
        } else {
            this.getNavigation().stop(); // In water it holds still.
        }
        // The victim is re-pinned every tick after moving, so it follows the pincers as the holder
        // drags it.
        HOLD.pin(victim, holdPoint());

        if (this.holdTicks % PINCH_INTERVAL == 0) {
            this.playSound(SoundEvents.SHULKER_CLOSE, 0.7F, 1.8F);
            this.doHurtTarget(level, victim); // Periodic pinch.
        }
        if (this.holdTicks >= HOLD_TICKS) release();
    }

    public void release() {
        // Only the server owns the hold; client calls do nothing.
        if (this.level().isClientSide()) return;
        LivingEntity victim = this.held;
        // The field is cleared before unlocking, so anything that runs during the unlock already
        // sees nothing held.
        this.held = null;
        if (victim != null) HOLD.unlock(victim);
        this.grabCooldown = GRAB_COOLDOWN;
        // A buried state is left alone; only the strike states fall back to roaming.
        if (getState() == HOLDING || getState() == TELLING) this.setState(ROAMING);
    }

    /** Whether a Jaekelopterus currently holds this entity. */
    public static boolean isHeldByOne(LivingEntity e) {
        return HOLD.isPinned(e);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // If its catch lands hits, it drops the hold early.
        float before = this.getHealth();
        boolean hit = super.hurtServer(level, source, amount);
        float dealt = before - this.getHealth();
        LivingEntity victim = this.held;
        if (hit && victim != null && dealt > 0) {
            net.minecraft.world.entity.Entity attacker = source.getEntity();
            if (attacker == victim) {
                // Hits from the victim add up over the whole hold; at ESCAPE_DAMAGE of 4, two hits
                // of 2 free it.
                this.victimDamage += dealt;
                if (this.victimDamage >= ESCAPE_DAMAGE) release();
            } else if (attacker != null && attacker != this) {
                // Someone else hit it: let go.
                release();
            }
        }
        // Any hit rousts a buried one, even one that isn't holding anything.
        if (hit && isBuried()) this.setState(ROAMING); // Hit while buried: it pops out.
        return hit;
    }

    @Override
    public void die(DamageSource source) {
        // Releasing before death and removal unpins the victim so it isn't left locked in place by
        // a gone holder.
        release();
        super.die(source);
    }

    @Override
    public void remove(net.minecraft.world.entity.Entity.RemovalReason reason) {
        release();
        super.remove(reason);
    }

    /** Nearest water block within the radius (3 below to 2 above), by straight-line distance. */
    private @Nullable BlockPos nearestWater(ServerLevel level, int radius) {
        BlockPos origin = this.blockPosition();
        // Returns null when no water is in the box; callers skip the move in that case.
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // The scan covers a (2r+1) x 6 x (2r+1) box, 2646 blocks at radius 10, so the result is
        // only sampled on demand.
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-radius, -3, -radius), origin.offset(radius, 2, radius))) {
            if (level.getFluidState(p).is(FluidTags.WATER)) {
                double d = p.distSqr(origin);
                if (d < bestDist) {
                    bestDist = d;
                    // The iterator reuses one mutable position, so the best one must be copied to
                    // keep it.
                    best = p.immutable();
                }
            }
        }
        return best;
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SPIDER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SPIDER_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(SoundEvents.SPIDER_STEP, 0.3F, 0.7F);
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.6F;
    }

    // -------------------------------------------------------------------------
    // Behaviour
    // -------------------------------------------------------------------------

    @Override
    protected void registerGoals() {
        // Getting back to water comes first.
        this.goalSelector.addGoal(1, new ReturnToWaterGoal());
        this.goalSelector.addGoal(2, new StrikeGoal());
        this.goalSelector.addGoal(4, new BuryGoal());
        this.goalSelector.addGoal(5, new GoToBankGoal());
        this.goalSelector.addGoal(6, new SwimUpGoal());
        this.goalSelector.addGoal(7, new RandomStrollGoal(this, STROLL_SPEED));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
            (entity, _level) -> !this.scripted && okTarget(entity)));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
            (livingEntity, _level) -> !this.scripted && livingEntity.is(PREY) && okTarget(livingEntity)));
    }

    /** Any target at night; by day only targets that are in water. */
    public boolean okTarget(@Nullable LivingEntity target) {
        // By day a target on land is dropped from the strike and from selection, and a null target
        // is never valid.
        return target != null
            && (!this.level().isBrightOutside() || target.isInWater());
    }

    /**
     * Strike: close in, wind up, then grab whatever is in reach. A held victim
     * keeps the goal running until it is released.
     */
    private class StrikeGoal extends Goal {
        /** -1 idle, otherwise ticks into the windup. */
        private int tell = -1;
        private int repath;

        StrikeGoal() { this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        private boolean validTarget(@Nullable LivingEntity target) {
            return target != null && holdable(target) && okTarget(target);
        }

        @Override
        public boolean canUse() {
            // A held victim keeps the goal running regardless of target or cooldown, so only
            // release ends the hold.
            if (held != null) return true;
            LivingEntity target = getTarget();
            if (!validTarget(target) || grabCooldown > 0) return false;
            // Ambush guard: a buried one waits until its target comes close.
            return !isBuried() || distanceTo(target) <= AMBUSH_RANGE;
        }

        @Override
        public boolean canContinueToUse() {
            if (held != null) return true;
            // The grab cooldown is set on every strike, so once it lands and is released this goal
            // stops until the cooldown ends.
            return validTarget(getTarget()) && grabCooldown == 0;
        }

        @Override
        public void start() {
            tell = -1;
            repath = 0;
            // Bursting out of the burrow: a spray of bed particles and a sound.
            if (Jaekelopterus.this.isBuried() && Jaekelopterus.this.level() instanceof ServerLevel level) {
                BlockState bed = level.getBlockState(Jaekelopterus.this.blockPosition().below());
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, bed),
                    Jaekelopterus.this.getX(), Jaekelopterus.this.getY() + 0.2, Jaekelopterus.this.getZ(),
                    30, 0.6, 0.15, 0.6, 0.05);
                Jaekelopterus.this.playSound(net.minecraft.sounds.SoundEvents.BRUSH_GRAVEL_COMPLETED, 1f, 0.6f);
                // Leaving the burrow here keeps the state consistent when the strike takes over
                // from BuryGoal.
                Jaekelopterus.this.setState(ROAMING);
            }
        }

        @Override
        public void stop() {
            // Interruption by a higher goal or loss of target must also open the grip, or the
            // victim would stay pinned.
            if (held != null) release(); // Lost the target: the grip lets go.
            if (getState() == TELLING) Jaekelopterus.this.setState(ROAMING);
            Jaekelopterus.this.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void tick() {
            if (!(Jaekelopterus.this.level() instanceof ServerLevel level)) return;
            if (held != null) {
                tickHold(level);
                return;
            }
            LivingEntity target = getTarget();
            if (target == null) return;
            Jaekelopterus.this.getLookControl().setLookAt(target, 30F, 30F);

            if (tell >= 0) {
                // Winding up: brace in place, square on the victim
                Jaekelopterus.this.getNavigation().stop();
                lookAtTarget(target);
                tell++;
                if (tell >= TELL_TICKS) {
                    tell = -1;
                    // The victim may have slipped a step in or out while
                    // braced: grab whatever is in reach, else reset the cycle.
                    if (inGrabReach(target, 0.5)) grab(level, target);
                    else {
                        Jaekelopterus.this.setState(ROAMING);
                        // A whiff costs only 20 ticks of cooldown, half of GRAB_COOLDOWN after a
                        // real grab.
                        Jaekelopterus.this.grabCooldown = 20;
                    }
                }
                return;
            }

            // The windup needs both reach and line of sight, so it won't wind up through a wall.
            if (inGrabReach(target, 0) && Jaekelopterus.this.getSensing().hasLineOfSight(target)) {
                this.tell = 0;
                Jaekelopterus.this.setState(TELLING);
                Jaekelopterus.this.getNavigation().stop();
                Jaekelopterus.this.playSound(SoundEvents.SHULKER_OPEN, 1f, 1.5f);
                return;
            }

            // Closing in: repath every 10 ticks.
            if (--repath <= 0) {
                // Repath starts at 0, so the first closing-in tick paths at once, then every 10
                // ticks.
                repath = 10;
                Jaekelopterus.this.getNavigation().moveTo(target, ATTACK_SPEED);
            }
        }
    }

    private void lookAtTarget(LivingEntity target) {
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        // atan2 gives the angle from +X; subtracting 90 turns it into yaw, where 0 faces +Z.
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90f;
        // Turns at most 20 degrees a tick, so a full about-face takes 9 ticks of the 12-tick
        // windup.
        this.setYRot(Mth.approachDegrees(this.getYRot(), yaw, 20f));
        // Body and head are snapped to the new yaw so the strike pose lines up with the target.
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
    }

    /**
     * Bury: standing in water on a {@link #BURROWS_IN} bed with no target close,
     * it now and then digs in and waits. A close target or a hit rousts it.
     */
    private class BuryGoal extends Goal {
        private int ticks;

        BuryGoal() { this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }

        private boolean onSoftBed() {
            return Jaekelopterus.this.isInWater()
                && Jaekelopterus.this.onGround()
                && Jaekelopterus.this.level()
                .getBlockState(Jaekelopterus.this.blockPosition().below())
                .is(BURROWS_IN);
        }

        @Override
        public boolean canUse() {
            // Burying never interrupts a hold and waits out the cooldown set after the last
            // burial.
            if (scripted || buryCooldown > 0 || held != null) return false;
            if (!onSoftBed()) return false;
            LivingEntity target = getTarget();
            if (target != null && distanceTo(target) <= AMBUSH_RANGE) return false;
            // On average one try in 30 ticks, scaled by the tick-delay reduction.
            return random.nextInt(reducedTickDelay(30)) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            // Stays buried until a target comes close or it has waited 2400 ticks.
            LivingEntity target = getTarget();
            // Leaving after 2400 ticks bounds the wait; stop then sets a 200 to 399 tick cooldown
            // before the next burial.
            return isBuried() && ticks < 2400
                && (target == null || distanceTo(target) > AMBUSH_RANGE);
        }

        @Override
        public void start() {
            ticks = 0;
            Jaekelopterus.this.getNavigation().stop();
            Jaekelopterus.this.setState(BURIED);
            Jaekelopterus.this.playSound(SoundEvents.BRUSH_SAND_COMPLETED, 0.8f, 0.7f);
        }

        @Override
        public void stop() {
            // The state is only reset if still buried, so a strike that already took over keeps
            // its state.
            if (isBuried()) Jaekelopterus.this.setState(ROAMING);
            Jaekelopterus.this.buryCooldown = 200 + Jaekelopterus.this.random.nextInt(200);
        }

        @Override
        public void tick() {
            ticks++;
            Jaekelopterus.this.getNavigation().stop();
            // Silt puffs and bubbles every few seconds.
            if (ticks % 60 == 0 && Jaekelopterus.this.level() instanceof ServerLevel level) {
                BlockState bed = level.getBlockState(Jaekelopterus.this.blockPosition().below());
                Vec3 eyes = Jaekelopterus.this.position().add(forward().scale(0.4));
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, bed),
                    eyes.x, Jaekelopterus.this.getY() + 0.15, eyes.z, 4, 0.25, 0.05, 0.25, 0.01);
                level.sendParticles(ParticleTypes.BUBBLE,
                    eyes.x, Jaekelopterus.this.getY() + 0.3, eyes.z, 2, 0.15, 0.05, 0.15, 0.02);
            }
        }
    }

    /**
     * Head back to water when drying out, or by day when there is nothing worth
     * hunting on land.
     */
    private class ReturnToWaterGoal extends Goal {
        private @Nullable BlockPos water;
        private int ticks;

        ReturnToWaterGoal() { this.setFlags(EnumSet.of(Flag.MOVE)); }

        @Override
        public boolean requiresUpdateEveryTick() { return true; }

        private Vec3 into(BlockPos w) {
            Vec3 bank = Vec3.atBottomCenterOf(w);
            Vec3 dir = new Vec3(bank.x - Jaekelopterus.this.getX(), 0, bank.z - Jaekelopterus.this.getZ());
            return dir.lengthSqr() < 1.0E-4 ? bank : bank.add(dir.normalize().scale(1.5));
        }

        @Override
        public void tick() {
            BlockPos w = this.water;
            this.ticks++;
            // Once the path is done, drive it in with raw wanted-position control.
            if (w != null && Jaekelopterus.this.getNavigation().isDone()) {
                Vec3 to = into(w);
                Jaekelopterus.this.getMoveControl().setWantedPosition(to.x, to.y, to.z, 1.0);
            }
        }

        @Override
        public boolean canUse() {
            if (Jaekelopterus.this.isInWater()
                || held != null
                || !(Jaekelopterus.this.level() instanceof ServerLevel level)) return false;
            // Drying out, or daylight with nothing worth hunting.
            boolean drying = Jaekelopterus.this.moisture < MOISTURE / 2;
            boolean day = Jaekelopterus.this.level().isBrightOutside()
                && !okTarget(getTarget());
            if (!drying && !day) return false;
            // The water is fixed once here; if the goal runs 200 ticks without reaching water it
            // gives up and may pick again.
            this.water = nearestWater(level, 12);
            return this.water != null;
        }

        @Override
        public boolean canContinueToUse() {
            return !Jaekelopterus.this.isInWater()
                && held == null
                && this.ticks < 200; // Give up after 200 ticks.
        }

        @Override
        public void start() {
            this.ticks = 0;
            if (this.water != null) {
                Vec3 to = into(this.water);
                Jaekelopterus.this.getNavigation().moveTo(to.x, to.y, to.z, 1.0);
            }
        }
    }

    /** At night, climb out of the water onto a nearby bank. */
    private class GoToBankGoal extends MoveToBlockGoal {
        GoToBankGoal() { super(Jaekelopterus.this, STROLL_SPEED, BANK_SEARCH, 2); }

        @Override
        public boolean canUse() {
            return !scripted && super.canUse()
                && !Jaekelopterus.this.level().isBrightOutside()
                && Jaekelopterus.this.isInWater()
                && Jaekelopterus.this.getY() >= Jaekelopterus.this.level().getSeaLevel() - 3
                && Jaekelopterus.this.moisture == MOISTURE;
        }

        @Override
        protected boolean isValidTarget(LevelReader level, BlockPos pos) {
            BlockPos above = pos.above();
            // Two empty blocks above the bank give room to stand on it.
            return level.isEmptyBlock(above)
                && level.isEmptyBlock(above.above())
                && level.getBlockState(pos).entityCanStandOn(level, pos, Jaekelopterus.this);
        }

        @Override
        public void start() {
            // Reaching for a bank replaces the upward swim, so the swim-up flag is cleared.
            Jaekelopterus.this.searchingForLand = false;
            super.start();
        }
    }

    /** At night, swim up from deep water toward the surface. */
    private class SwimUpGoal extends Goal {
        private boolean stuck;

        @Override
        public boolean canUse() {
            return !scripted && !Jaekelopterus.this.level().isBrightOutside()
                && Jaekelopterus.this.isInWater()
                && Jaekelopterus.this.getY() < Jaekelopterus.this.level().getSeaLevel() - 2
                && !Jaekelopterus.this.isBuried();
        }

        @Override
        public boolean canContinueToUse() { return this.canUse() && !this.stuck; }

        @Override
        public void tick() {
            int sea = Jaekelopterus.this.level().getSeaLevel();
            if (Jaekelopterus.this.getY() < sea - 1 && Jaekelopterus.this.getNavigation().isDone()) {
                Vec3 next = DefaultRandomPos.getPosTowards(
                    Jaekelopterus.this, 4, 8,
                    new Vec3(Jaekelopterus.this.getX(), sea - 1, Jaekelopterus.this.getZ()),
                    Mth.HALF_PI);
                // With no reachable spot towards the surface the goal ends instead of retrying
                // every tick.
                if (next == null) {
                    this.stuck = true;
                    return;
                }
                Jaekelopterus.this.getNavigation().moveTo(next.x, next.y, next.z, STROLL_SPEED);
            }
        }

        @Override
        public void start() {
            // The flag makes wantsToSwim true, which switches on the rising swim movement and the
            // swim controls.
            Jaekelopterus.this.searchingForLand = true;
            this.stuck = false;
        }

        @Override
        public void stop() {
            Jaekelopterus.this.searchingForLand = false;
        }
    }

    /** Swim control: turns and pushes toward the wanted position while swimming. */
    private static class SwimMoveControl extends MoveControl {
        private final Jaekelopterus mob;

        SwimMoveControl(Jaekelopterus mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public void tick() {
            LivingEntity target = this.mob.getTarget();
            if (this.mob.wantsToSwim() && this.mob.isInWater()) {
                // A constant 0.002 upward nudge each tick keeps it rising while it swims toward
                // prey above or the surface.
                if (target != null && target.getY() > mob.getY() || this.mob.searchingForLand) {
                    this.mob.setDeltaMovement(this.mob.getDeltaMovement().add(0.0, 0.002, 0.0));
                }

                // Without an active move-to and an unfinished path it holds speed at zero.
                if (this.operation != MoveControl.Operation.MOVE_TO || this.mob.getNavigation().isDone()) {
                    this.mob.setSpeed(0.0F);
                    return;
                }

                double xd = this.wantedX - this.mob.getX();
                double yd = this.wantedY - this.mob.getY();
                double zd = this.wantedZ - this.mob.getZ();
                double dd = Math.sqrt(xd * xd + yd * yd + zd * zd);
                // Only the vertical part is normalised; horizontal push uses raw distance with a
                // small 0.005 factor, so far targets aren't overshot.
                yd /= dd;
                float yRotD = (float)(Mth.atan2(zd, xd) * 180.0F / (float)Math.PI) - 90.0F;
                this.mob.setYRot(this.rotlerp(this.mob.getYRot(), yRotD, 90.0F));
                this.mob.yBodyRot = this.mob.getYRot();
                float targetSpeed = (float)(this.speedModifier * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
                float newSpeed = Mth.lerp(0.125F, this.mob.getSpeed(), targetSpeed);
                this.mob.setSpeed(newSpeed);
                this.mob.setDeltaMovement(
                    this.mob
                        .getDeltaMovement()
                        .add((double)newSpeed * xd * 0.005, (double)newSpeed * yd * 0.1, (double)newSpeed * zd * 0.005)
                );
            } else {
                if (!this.mob.onGround()) {
                    // When not swimming and off the ground it sinks by 0.008 a tick, so it settles
                    // to the bed.
                    this.mob.setDeltaMovement(this.mob.getDeltaMovement().add(0.0, -0.008, 0.0));
                }

                super.tick();
            }
        }
    }
}
