/*
 * Defines an amphibious water mob whose server-side tick tracks moistness and dry-out damage,
 * while its client-side tick eases a set of animation values toward the synced hunt-state byte.
 * Hunting is driven by CoalSwampHuntGoal through the Hunter methods here (range, tell, strike,
 * reach, mouth, hunger), which read the constants and write the synced state. RootGoal and
 * SlipstreamGoal are inner goals that share that state byte and the navigation. A bite is shown on
 * both sides: strike sets the local countdown and broadcasts an entity event that clients turn
 * into the same countdown.
 */
package com.weltatix.primitivecraft.entity.coal.swamp;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.DiplocaulusGait;

import java.util.EnumSet;
import java.util.Objects;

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
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.BreathAirGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.TryFindWaterGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.AgeableWaterCreature;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Amphibious swamp hunter. Ambushes small prey in the water, now and then
 * roots on the bottom in {@link RootGoal}, dries out when kept away from
 * water, and gives swimming players dolphin's grace through
 * {@link SlipstreamGoal}.
 */
public class Diplocaulus extends AgeableWaterCreature implements CoalSwampHuntGoal.Hunter {

    public static final String ID = "diplocaulus";

    public static final MobCategory CATEGORY = MobCategory.WATER_CREATURE;

    /**
     * Entity types in this tag are huntable; wouldHunt also accepts two other tags.
     */
    public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("diplocaulus_prey"));

    /**
     * Passed to the gait tracker on every client tick.
     */
    public static final float MESH_SCALE = 0.8f;

    public static final double HUNT_RANGE = 10.0;

    public static final double REACH = 0.9;

    /**
     * Returned by tellTicks for the hunt goal.
     */
    public static final int TELL_TICKS = 12;

    public static final int BITE_INTERVAL = 20;

    /**
     * Set by sated() and counted down once per server AI step until hungry() turns true.
     */
    public static final int SATED_TICKS = 1_200;

    /**
     * wouldHunt refuses any entity wider than this, e.g. a 0.9-wide tagged entity is rejected.
     */
    public static final float MAX_PREY_WIDTH = 0.8f;

    /**
     * Used as both the maximum air and the value increaseAirSupply refills to in one step.
     */
    public static final int AIR = 4_800;

    /**
     * Ticks the mob can spend out of water and rain before dry-out damage starts.
     */
    public static final int MOISTNESS = 2_400;

    /**
     * Navigation speed modifier used while following a swimming player.
     */
    public static final double SLIPSTREAM_SPEED = 4.0;

    public static final double SLIPSTREAM_RANGE = 10.0;

    /**
     * Length of each dolphin's grace application; the slipstream goal reapplies it at random well
     * before it runs out.
     */
    public static final int GRACE_TICKS = 100;

    /**
     * Synced state value for lying on the bottom; the client eases rootAnim toward 1 while it is
     * set.
     */
    public static final byte ROOTING = 3;

    /**
     * Entity event id broadcast by strike and caught in handleEntityEvent on clients.
     */
    public static final byte EVENT_BITE = 75;

    /**
     * Bite flash length in ticks and the divisor in getBiteAnim.
     */
    private static final int BITE_ANIM = 6;

    /**
     * Non-combat conditions that find a player within range even through blocks.
     */
    private static final TargetingConditions SLIPSTREAM_TARGETING =
        TargetingConditions.forNonCombat().range(SLIPSTREAM_RANGE).ignoreLineOfSight();

    /**
     * Synced byte so client animations follow the server: 0 is idle, 2 drives the tell ramp,
     * ROOTING drives the root ramp, and other values come from the hunt goal.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
        SynchedEntityData.defineId(Diplocaulus.class, EntityDataSerializers.BYTE);

    /**
     * Fed only from the client half of tick.
     */
    private final InsectGait.Tracker gait = new InsectGait.Tracker(DiplocaulusGait.SPEC);

    private int moistness = MOISTNESS;

    /**
     * Ticks left before the mob is hungry again.
     */
    private int sated;

    /**
     * Counts down in tick on both server and client.
     */
    private int biteAnim;

    /**
     * Each animation value keeps its previous-tick copy so the getters can interpolate with
     * partialTicks.
     */
    private float tellAnim;
    private float tellAnimO;
    private float swimAnim;
    private float swimAnimO;
    private float rootAnim;
    private float rootAnimO;
    private float glide;
    private float glideO;

    public Diplocaulus(EntityType<? extends Diplocaulus> type, Level level) {
        super(type, level);
        // Zero malus lets paths run through water at no extra cost.
        setPathfindingMalus(PathType.WATER, 0.0f);
        // Smooth swimming control turns gradually, scales speed differently in and out of water,
        // and applies gravity.
        this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.02f, 0.1f, true);
        this.lookControl = new SmoothSwimmingLookControl(this, 10);
        // Starts sated for 200 to 799 ticks, so fresh spawns wait a random while before their
        // first hunt.
        this.sated = 200 + random.nextInt(600);
    }

    public static EntityType.Builder<Diplocaulus> configure(EntityType.Builder<Diplocaulus> builder) {
        return builder.sized(0.9f, 0.6f).eyeHeight(0.3f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Dolphin.createAttributes();
    }

    public static boolean checkSpawnRules(
        EntityType<Diplocaulus> type,
        ServerLevelAccessor level,
        EntitySpawnReason reason,
        BlockPos pos,
        RandomSource random
    ) {
        // Config gate is checked before any world lookups.
        if (!CoalSwampConfig.allowsSpawn(CoalSwampConfig.DIPLOCAULUS_SPAWNS, reason))
            return false;

        // Water above or below the spawn block is required, so a one-block-deep pocket is
        // rejected.
        boolean deep = level.getFluidState(pos.below()).is(FluidTags.WATER)
            || level.getFluidState(pos.above()).is(FluidTags.WATER);
        // Also needs water at the position and an OCEAN_FLOOR height above y + 2; at y 60 the
        // column height must be at least 63.
        return level.getFluidState(pos).is(FluidTags.WATER) && deep
            && level.getHeight(Heightmap.Types.OCEAN_FLOOR, pos.getX(), pos.getZ()) > pos.getY() + 2;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Amphibious navigation lets paths cross both land and water.
        return new AmphibiousPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        // Lower priority numbers win when goals clash over the same flags.
        goalSelector.addGoal(0, new BreathAirGoal(this));
        goalSelector.addGoal(0, new TryFindWaterGoal(this));
        goalSelector.addGoal(2, new SlipstreamGoal());
        goalSelector.addGoal(3, new CoalSwampHuntGoal(this));
        goalSelector.addGoal(4, new RandomSwimmingGoal(this, 1.0, 10));
        goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 6.0f));
        goalSelector.addGoal(6, new RootGoal());
        // Flees entities tagged as big hunters within 8 blocks, at the lowest goal priority.
        goalSelector.addGoal(9, new AvoidEntityGoal<>(this, LivingEntity.class, 8.0f, 1.0, 1.0,
            e -> e.isAlive() && e.typeHolder().is(ModCoalSwamp.COAL_FOREST_BIG_HUNTERS)));
        // Retaliates against whatever hurt it and alerts nearby mobs of its kind.
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(
        ServerLevelAccessor level,
        DifficultyInstance difficulty,
        EntitySpawnReason reason,
        @Nullable SpawnGroupData groupData
    ) {
        // Spawns with full air and a level pitch.
        setAirSupply(getMaxAirSupply());
        setXRot(0.0f);
        // When no group data is given, supplies data that rules out baby spawns.
        return super.finalizeSpawn(level, difficulty, reason,
            Objects.requireNonNullElseGet(groupData, () -> new AgeableMob.AgeableMobGroupData(false)));
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null; // does not breed
    }

    @Override
    public int getMaxAirSupply() {
        return AIR;
    }

    @Override
    protected int increaseAirSupply(int currentSupply) {
        // Refills straight to the maximum rather than in steps.
        return getMaxAirSupply();
    }

    @Override
    protected void handleAirSupply(int preTickAirSupply) {
        // air supply never drains
    }

    public int getMoistness() {
        return moistness;
    }

    public void setMoistness(int moistness) {
        this.moistness = moistness;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Moistness", moistness);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A save without the key loads at full moistness.
        moistness = input.getIntOr("Moistness", MOISTNESS);
    }

    @Override
    protected void travelInWater(Vec3 input, double baseGravity, boolean isFalling, double oldY) {
        // Applies input at the current speed, moves, then keeps 90% of velocity each tick, e.g.
        // 0.1 becomes 0.09.
        moveRelative(getSpeed(), input);
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.9));
        // Without a target and outside state 1, adds a slow 0.005 sink per tick so the idle mob
        // settles.
        if (getTarget() == null && getHuntState() != 1)
            setDeltaMovement(getDeltaMovement().add(0.0, -0.005, 0.0));
    }

    @Override
    public void tick() {
        super.tick();
        // Runs on both sides before the server/client split.
        if (biteAnim > 0)
            biteAnim--;

        if (!level().isClientSide()) {
            // Mobs with AI disabled never lose moistness.
            if (!isNoAi()) {
                if (isInWaterOrRain()) {
                    moistness = MOISTNESS;
                } else {
                    // After 2,400 ticks out of water the counter reaches 0 and stays at or below
                    // it, so 1 damage lands every tick until it gets wet again.
                    moistness--;
                    if (moistness <= 0 && level() instanceof ServerLevel level)
                        hurtServer(level, damageSources().dryOut(), 1.0f);
                }
            }
            // The server stops here; everything below updates client-only animation state.
            return;
        }

        byte s = getHuntState();
        tellAnimO = tellAnim;
        // Rises by at most 0.3 and falls by at most 0.2 per tick, so entering the tell takes 4
        // ticks and leaving takes 5.
        tellAnim += Mth.clamp((s == 2 ? 1.0f : 0.0f) - tellAnim, -0.2f, 0.3f);
        rootAnimO = rootAnim;
        // Moves by at most 0.1 per tick each way, so rooting fully takes 10 ticks.
        rootAnim += Mth.clamp((s == ROOTING ? 1.0f : 0.0f) - rootAnim, -0.1f, 0.1f);
        swimAnimO = swimAnim;
        boolean swimming = isInWater() && !onGround();
        swimAnim += Mth.clamp((swimming ? 1.0f : 0.0f) - swimAnim, -0.1f, 0.1f);
        glideO = glide;
        // Vertical step times 12, clamped; rising 0.05 per tick gives 0.6, and glide eases 20% of
        // the gap toward it each tick.
        float climb = swimming ? Mth.clamp((float) (getY() - yo) * 12.0f, -1.0f, 1.0f) : 0.0f;
        glide += (climb - glide) * 0.2f;

        double dx = getX() - xo;
        double dz = getZ() - zo;
        // Gives the gait the horizontal distance moved on land and zero while swimming, so walking
        // animation only runs out of the open water.
        gait.tick(swimming ? 0.0f : (float) Math.sqrt(dx * dx + dz * dz), MESH_SCALE);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.FROG_AMBIENT;
    }

    @Override
    public int getAmbientSoundInterval() {
        // One ambient call every 240 ticks on average.
        return 240;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.FROG_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.FROG_DEATH;
    }

    @Override
    protected SoundEvent getSwimSound() {
        return SoundEvents.AXOLOTL_SWIM;
    }

    @Override
    public float getVoicePitch() {
        // Lowers the voice to 60% of the default pitch.
        return super.getVoicePitch() * 0.6f;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STATE, (byte) 0);
    }

    @Override
    public PathfinderMob self() {
        return this;
    }

    @Override
    public boolean wouldHunt(LivingEntity e) {
        // Cheap checks first: self, dead, kin, players and anything out of water are refused
        // before width and tags.
        if (e == this || !e.isAlive() || e instanceof Diplocaulus || e instanceof Player || !e.isInWater())
            return false;
        if (e.getBbWidth() > MAX_PREY_WIDTH)
            return false;
        return e.typeHolder().is(PREY) || e.typeHolder().is(ModCoalSwamp.COAL_FOREST_SMALL_PREY)
            || e.typeHolder().is(ModCoalSwamp.COAL_FOREST_INSECTS);
    }

    @Override
    public double huntRange() {
        return HUNT_RANGE;
    }

    @Override
    public int tellTicks() {
        return TELL_TICKS;
    }

    @Override
    public int strikeInterval() {
        return BITE_INTERVAL;
    }

    @Override
    public double reach() {
        return REACH;
    }

    @Override
    public Vec3 mouth() {
        Vec3 f = Vec3.directionFromRotation(0.0f, yBodyRot);
        // Point 0.65 ahead along body yaw and 0.25 up, ignoring pitch; the particles and the hunt
        // goal both use it.
        return position().add(f.scale(0.65)).add(0.0, 0.25, 0.0);
    }

    @Override
    public double chaseSpeed() {
        return 1.2;
    }

    @Override
    public boolean hungry() {
        return sated <= 0;
    }

    @Override
    public void sated() {
        sated = SATED_TICKS;
    }

    public void setSated(int ticks) {
        sated = ticks;
    }

    @Override
    public byte huntState() {
        return getHuntState();
    }

    public byte getHuntState() {
        return entityData.get(DATA_STATE);
    }

    @Override
    public void setHuntState(byte state) {
        entityData.set(DATA_STATE, state);
    }

    @Override
    public void tellTick(ServerLevel level, LivingEntity quarry, int tick) {
        // Croaks on the first tell tick and, while in water, bubbles on every third tick (3, 6, 9,
        // 12 with the default length).
        if (tick == 1)
            playSound(SoundEvents.FROG_AMBIENT, 1.0f, 0.45f);
        if (tick % 3 == 0 && isInWater()) {
            Vec3 m = mouth();
            level.sendParticles(ParticleTypes.BUBBLE, m.x, m.y, m.z, 3, 0.2, 0.05, 0.2, 0.02);
            playSound(SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, 0.5f, 0.6f + 0.1f * random.nextFloat());
        }
    }

    @Override
    public void strike(ServerLevel level, LivingEntity quarry) {
        // Sets the local countdown and broadcasts it, so server and clients time the bite flash
        // alike.
        biteAnim = BITE_ANIM;
        level.broadcastEntityEvent(this, EVENT_BITE);
        playSound(SoundEvents.FROG_TONGUE, 1.0f, 0.6f);
        Vec3 lunge = quarry.position().subtract(position());
        // Adds a 0.25 lunge toward the quarry; the length check avoids normalizing a near-zero
        // vector when the two overlap.
        if (lunge.lengthSqr() > 1.0E-4)
            setDeltaMovement(getDeltaMovement().add(lunge.normalize().scale(0.25)));
        // Damage comes from the mob's own attack attributes via the standard melee path.
        doHurtTarget(level, quarry);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Stops at 0, so hungry stays true until sated() resets it.
        if (sated > 0)
            sated--;
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_BITE)
            biteAnim = BITE_ANIM;
        else
            super.handleEntityEvent(id);
    }

    /**
     * Lies still on the bottom for a while, stirring up the bed block
     * below. Only starts when idle, untargeted and resting on a non-water
     * block.
     */
    private class RootGoal extends Goal {

        /**
         * Ticks left in the current rooting spell.
         */
        private int ticks;

        RootGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            Diplocaulus self = Diplocaulus.this;
            // Starts only in water, idle, untargeted, over a non-water block, and at random about
            // once per 200 ticks after reducedTickDelay.
            return self.isInWater() && self.getTarget() == null
                && self.getHuntState() == 0
                && !self.level().getBlockState(self.blockPosition().below()).getFluidState().is(FluidTags.WATER)
                && self.random.nextInt(reducedTickDelay(200)) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            Diplocaulus self = Diplocaulus.this;
            // Ends when the timer runs out, a target appears, or the mob leaves water.
            return ticks > 0 && self.getTarget() == null && self.isInWater();
        }

        @Override
        public void start() {
            Diplocaulus self = Diplocaulus.this;
            // Roots for 60 to 119 ticks.
            ticks = 60 + self.random.nextInt(60);
            self.getNavigation().stop();
            self.setHuntState(ROOTING);
        }

        @Override
        public void stop() {
            Diplocaulus self = Diplocaulus.this;
            // Clears only its own state, so a state set meanwhile by the hunt goal survives.
            if (self.getHuntState() == ROOTING)
                self.setHuntState((byte) 0);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Per-tick updates keep the countdown in real ticks.
            return true;
        }

        @Override
        public void tick() {
            Diplocaulus self = Diplocaulus.this;
            ticks--;
            // Every 8 ticks, puffs bed-block particles (skipped over air) and bubbles at the
            // mouth.
            if (ticks % 8 == 0 && self.level() instanceof ServerLevel level) {
                Vec3 m = self.mouth();
                BlockState bed = level.getBlockState(self.blockPosition().below());
                if (!bed.isAir())
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, bed),
                        m.x, self.getY() + 0.05, m.z, 6, 0.25, 0.05, 0.25, 0.05);
                level.sendParticles(ParticleTypes.BUBBLE, m.x, m.y, m.z, 2, 0.2, 0.05, 0.2, 0.02);
            }
        }
    }

    /**
     * Swims alongside the nearest swimming player and keeps granting
     * dolphin's grace while the player stays swimming nearby.
     */
    private class SlipstreamGoal extends Goal {

        private @Nullable Player player;

        SlipstreamGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            Diplocaulus self = Diplocaulus.this;
            if (!CoalSwampConfig.on(CoalSwampConfig.DIPLOCAULUS_SLIPSTREAM)
                || !(self.level() instanceof ServerLevel level))
                return false;
            // Caches the nearest player within range for the later phases.
            player = level.getNearestPlayer(SLIPSTREAM_TARGETING, self);
            // Does not escort the player it is currently targeting.
            return player != null && player.isSwimming() && self.getTarget() != player;
        }

        @Override
        public boolean canContinueToUse() {
            // 256 is 16 blocks squared, wider than the 10-block start range, so the escort doesn't
            // flicker at the edge.
            return player != null && player.isSwimming() && distanceToSqr(player) < 256.0;
        }

        @Override
        public void start() {
            // Grants grace at once instead of waiting for a tick roll.
            if (player != null)
                slipstream(player);
        }

        @Override
        public void stop() {
            player = null;
            // Halts any leftover path toward the player.
            getNavigation().stop();
        }

        @Override
        public void tick() {
            Diplocaulus self = Diplocaulus.this;
            Player p = player;
            if (p == null)
                return;
            self.getLookControl().setLookAt(p, self.getMaxHeadYRot() + 20, self.getMaxHeadXRot());
            // Stops inside 2.5 blocks so it doesn't push into the player.
            if (self.distanceTo(p) < 2.5)
                self.getNavigation().stop();
            else
                self.getNavigation().moveTo(p, SLIPSTREAM_SPEED);

            // One-in-six chance per tick to refresh, so a 100-tick effect is renewed every six
            // ticks on average.
            if (p.isSwimming() && p.level().getRandom().nextInt(6) == 0)
                slipstream(p);
        }
    }

    public void slipstream(Player p) {
        // The mob is passed as the effect source.
        p.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, GRACE_TICKS), this);
    }

    public void showState(String state) {
        // Maps a state name to its byte; any unknown string resets to idle.
        setHuntState(switch (state) {
            case "tell" -> (byte) 2;
            case "root" -> ROOTING;
            default -> (byte) 0;
        });
    }

    public InsectGait.Tracker gait() {
        return gait;
    }

    // Animation getters for the client model.

    /** 0..1 ramp into the tell pose. */
    public float getTellAnim(float partialTicks) {
        return Mth.lerp(partialTicks, tellAnimO, tellAnim);
    }

    /** 0..1 ramp into the swimming undulation. */
    public float getSwimAnim(float partialTicks) {
        return Mth.lerp(partialTicks, swimAnimO, swimAnim);
    }

    /** 0..1 ramp into the rooted lie-flat pose. */
    public float getRootAnim(float partialTicks) {
        return Mth.lerp(partialTicks, rootAnimO, rootAnim);
    }

    /** -1..1 climbing/sinking pitch from vertical motion. */
    public float getGlide(float partialTicks) {
        return Mth.lerp(partialTicks, glideO, glide);
    }

    /** 1 → 0 decay of a bite flash. */
    public float getBiteAnim(float partialTicks) {
        // Linear fade over the countdown, e.g. biteAnim 3 at partialTicks 0.5 gives 2.5 / 6 ≈
        // 0.42; the clamp keeps 0 once the countdown ends.
        return Mth.clamp((biteAnim - partialTicks) / (float) BITE_ANIM, 0.0f, 1.0f);
    }
}
