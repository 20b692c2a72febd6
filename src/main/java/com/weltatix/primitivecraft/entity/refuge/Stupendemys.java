/*
 * Defines a large amphibious mob whose server side runs the AI, the spawn checks, scute shedding
 * and save data, while the client side advances animation values that render code reads through
 * the interpolating accessors. The warmth helper is ticked only on the server, and its canHunt
 * result gates all three attack paths: the food target goal, the warning bite and young
 * protection. Combat flows from the target goals into WarnAndBiteGoal, which keeps the synced
 * warning flag on for several ticks before calling doHurtTarget. doHurtTarget then broadcasts
 * event 4 so clients start the bite animation. Sex, scarring and the shed timer persist through
 * the save hooks.
 */
package com.weltatix.primitivecraft.entity.refuge;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.RefugesConfig;
import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.registry.ModRefuges;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.polarbear.PolarBear;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;

import org.jspecify.annotations.Nullable;

/**
 * STUPENDEMYS — giant amphibious turtle (~{@value #WIDTH}×{@value #HEIGHT} blocks).
 *
 * <p>Adults hunt entities tagged {@link #FOOD}, hiss a warning before biting, defend when hurt
 * and target players near their young.
 *
 * <p>Shells: adults periodically shed a scute (or one can be brushed off); being hit by a
 * {@link Purussaurus} leaves the turtle "scarred".
 */
public class Stupendemys extends Animal {

    public static final String ID = "stupendemys";
    public static final MobCategory CATEGORY = MobCategory.CREATURE;
    public static final float WIDTH = 2.0f, HEIGHT = 1.0f;
    /**
     * Entity types in this tag are the only targets an adult picks on its own; see the last goal
     * added in registerGoals.
     */
    public static final TagKey<EntityType<?>> FOOD =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("stupendemys_food"));

    public static final double ATTACK_SPEED = 1.25;
    public static final int WARN_TICKS = 10;
    public static final double PANIC_SPEED = 2.0;
    public static final int PROTECT_RANGE = 20;
    public static final double YOUNG_RANGE = 8.0;
    public static final int SHED_MIN = 6_000, SHED_MAX = 12_000; // ~5-10 min
    /**
     * Durability taken from the brush each time a scute is actually brushed off.
     */
    public static final int BRUSH_DAMAGE = 16;

    /**
     * Synced so the client can ease warnAnim toward 1 while the server-side goal is warning; in
     * this class only WarnAndBiteGoal changes it.
     */
    private static final EntityDataAccessor<Boolean> DATA_WARNING =
            SynchedEntityData.defineId(Stupendemys.class, EntityDataSerializers.BOOLEAN);
    /**
     * Sex flag, rolled at spawn and saved; it defaults to true both when defined and when a save
     * lacks the key.
     */
    private static final EntityDataAccessor<Boolean> DATA_MALE =
            SynchedEntityData.defineId(Stupendemys.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set once a hit from a Purussaurus lands; nothing in this class clears it, and it persists
     * through saves.
     */
    private static final EntityDataAccessor<Boolean> DATA_SCARRED =
            SynchedEntityData.defineId(Stupendemys.class, EntityDataSerializers.BOOLEAN);

    // Item dropped when shedding or brushing; replaceable.
    public static Supplier<Item> scute =
            () -> Items.ARMADILLO_SCUTE;

    /**
     * Ticked on the server only; its ReturnGoal runs at the lowest priority number.
     */
    private final RefugesWarmth warmth = new RefugesWarmth(this, PrimitiveCraft.id("stupendemys_chill"));
    /**
     * Advanced only on the client in tick; babies pass the spec's youngScale instead of 1.0.
     */
    private final GaitTracker gait = new GaitTracker(StupendemysGait.SPEC);
    /**
     * Ticks until the next automatic shed; counts down only for living adults.
     */
    private int shedTime;
    /**
     * Cooldown that limits the hiss to one play per 40 server ticks.
     */
    private int warningSoundTicks;
    private float warnAnim, warnAnimO;     // 0..1, eases toward 1 while warning
    private float swimAnim;                // 0 out of water .. 1 in water
    private float swimPhase, swimPhaseO;   // swim cycle, speed-driven
    /**
     * Client countdown from 8 to 0, started by entity event 4.
     */
    private int biteAnim;

    public Stupendemys(EntityType<? extends Stupendemys> type, Level level) {
        super(type, level);
        // Removes the extra cost water cells otherwise carry, so routes cross water as freely as
        // land.
        this.setPathfindingMalus(PathType.WATER, 0.0f);
        this.moveControl = new RefugesMoveControl(this, 20, 10, 1.0f);
        // Each instance starts with its own random countdown; loading a save overwrites it.
        this.shedTime = pickShedTime();
    }

    public static EntityType.Builder<Stupendemys> configure(EntityType.Builder<Stupendemys> builder) {
        // Eye height 0.6 inside the 1.0-high box matters for travelInWater, which samples the
        // block at eye level.
        return builder.sized(WIDTH, HEIGHT).eyeHeight(0.6f).clientTrackingRange(10);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Reuses the polar bear attribute set unchanged.
        return PolarBear.createAttributes();
    }

    public static boolean checkSpawnRules(EntityType<Stupendemys> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (!RefugesConfig.allows(
                RefugesConfig.STUPENDEMYS_SPAWNS, reason)) return false;
        // The config gate runs first; after it, spawners skip every placement check.
        if (EntitySpawnReason.isSpawner(reason)) return true;
        BlockState below = level.getBlockState(pos.below());
        // Ground may be normal animal ground, or sand, mud or clay.
        boolean ground = below.is(BlockTags.ANIMALS_SPAWNABLE_ON)
                || below.is(BlockTags.SAND) || below.is(Blocks.MUD)
                || below.is(Blocks.CLAY);
        if (!ground || !isBrightEnoughToSpawn(level, pos)) return false;
        // Requires water close by.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-4, -2, -4), pos.offset(4, 0, 4)))
            if (level.getFluidState(p).is(FluidTags.WATER)) return true;
        // Reached only when none of the 243 positions in the 9×3×9 box (x and z from -4 to +4, y
        // from -2 to 0) holds water.
        return false;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Amphibious navigation lets paths run both through water and over land.
        return new AmphibiousPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        // Lowest number, so it wins over the other movement goals when they compete.
        this.goalSelector.addGoal(0, new RefugesWarmth.ReturnGoal(this, () -> warmth, 1.0));
        this.goalSelector.addGoal(1, new WarnAndBiteGoal());
        // Babies panic from any panic-causing damage; adults panic only from environmental causes,
        // so a hit from a mob is left to DefendGoal.
        this.goalSelector.addGoal(1, new PanicGoal(this, PANIC_SPEED,
                (PathfinderMob t) -> t.isBaby() ? DamageTypeTags.PANIC_CAUSES
                        : DamageTypeTags.PANIC_ENVIRONMENTAL_CAUSES));
        this.goalSelector.addGoal(4, new FollowParentGoal(this, 1.25));
        this.goalSelector.addGoal(5, new RandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliation outranks protecting young, which outranks hunting food.
        this.targetSelector.addGoal(1, new DefendGoal());
        this.targetSelector.addGoal(2, new ProtectYoungGoal());
        // Adults hunt nearby entities tagged as food.
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, true,
                (LivingEntity target, ServerLevel level) ->
                        !isBaby() && warmth.canHunt() && target.is(FOOD)));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // Returning false for every stack means no held item can feed it or start breeding.
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return ModRefuges.STUPENDEMYS.get().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        // Supplies ageable group data with a baby chance of 1.0 when the caller gave none, before
        // the base class reads it.
        if (groupData == null) groupData = new AgeableMob.AgeableMobGroupData(1.0f);
        // Sex is a fair coin flip on every spawn path.
        this.setMale(this.random.nextBoolean());
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_WARNING, false);
        entityData.define(DATA_MALE, true);
        entityData.define(DATA_SCARRED, false);
    }

    public boolean isWarning() { return this.entityData.get(DATA_WARNING); }
    public void setWarning(boolean warning) { this.entityData.set(DATA_WARNING, warning); }
    public boolean isMale() { return this.entityData.get(DATA_MALE); }
    public void setMale(boolean male) { this.entityData.set(DATA_MALE, male); }
    public boolean isScarred() { return this.entityData.get(DATA_SCARRED); }
    public void setScarred(boolean scarred) { this.entityData.set(DATA_SCARRED, scarred); }

    public void setWarmthOverride(@Nullable Boolean warm) { warmth.setOverride(warm); }
    public RefugesWarmth warmth() { return warmth; }
    public int shedTime() { return shedTime; }
    public void setShedTime(int ticks) { this.shedTime = ticks; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only sex, scar and the shed countdown are saved; the warning flag and the animation
        // values are transient.
        output.putBoolean("Male", isMale());
        output.putBoolean("Scarred", isScarred());
        output.putInt("ShedTime", shedTime);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setMale(input.getBooleanOr("Male", true));
        setScarred(input.getBooleanOr("Scarred", false));
        // A save without ShedTime gets a fresh random countdown rather than zero, which would shed
        // on the next adult tick.
        this.shedTime = input.getIntOr("ShedTime", pickShedTime());
    }

    /**
     * nextInt(6000) yields 0..5999, so the result lies in 6000..11999 ticks; SHED_MAX itself is
     * never returned.
     */
    private int pickShedTime() { return SHED_MIN + this.random.nextInt(SHED_MAX - SHED_MIN); }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (isAlive() && !isBaby()) {
            // The decrement comes first, so a timer of 1 sheds on this tick.
            if (--shedTime <= 0) {
                // With shedding turned off in config, the timer still resets, so turning it back
                // on does not release a drop that had built up.
                if (RefugesConfig.on(
                        RefugesConfig.STUPENDEMYS_SHEDS)) {
                    this.spawnAtLocation(level, new ItemStack(scute.get()));
                    this.playSound(SoundEvents.ARMADILLO_SCUTE_DROP, 1.0f, 0.7f);
                }
                shedTime = pickShedTime();
            }
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The brush is damaged only when brushOffScute reports success; babies and disabled
        // shedding cost no durability and fall through to the default interaction.
        if (stack.canPerformAction(ItemAbilities.BRUSH_BRUSH) && brushOffScute()) {
            stack.hurtAndBreak(BRUSH_DAMAGE, player, hand.asEquipmentSlot());
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    /** Brushes a scute off on the spot. */
    public boolean brushOffScute() {
        if (isBaby() || !RefugesConfig.on(
                RefugesConfig.STUPENDEMYS_SHEDS)) return false;
        // The drop and sound happen only on the server, but the method still returns true on the
        // client, so both sides take the brushed branch.
        if (level() instanceof ServerLevel level) {
            this.spawnAtLocation(level, new ItemStack(scute.get()));
            this.playSound(SoundEvents.ARMADILLO_BRUSH, 1.0f, 0.7f);
        }
        return true;
    }

    // Swimming: when idle, drifts so its eyes stay at the water surface.
    @Override
    protected void travelInWater(Vec3 input, double baseGravity,
            boolean isFalling, double oldY) {
        // Swim thrust uses a fixed 0.1 factor; the result is moved, then damped to 90% per tick.
        this.moveRelative(0.1f, input);
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 v = this.getDeltaMovement().scale(0.9);
        // Only while idle: the nudge pushes up 0.01 when the eye block is water and down 0.01 when
        // it is not, so the eyes hover at the surface.
        if (this.getNavigation().isDone()) {
            BlockPos eye = BlockPos.containing(this.getX(), this.getEyeY(), this.getZ());
            v = v.add(0, level().getFluidState(eye).is(FluidTags.WATER) ? 0.01 : -0.01, 0);
        }
        this.setDeltaMovement(v);
    }

    /**
     * Currents do not carry it, so in water only its own thrust and the idle drift move it.
     */
    @Override
    public boolean isPushedByFluid() { return false; }

    /**
     * Unlike the default check, liquid in the bounding box does not block a spawn; only collision
     * is tested.
     */
    @Override
    public boolean checkSpawnObstruction(LevelReader level) { return level.isUnobstructed(this); }

    // --------------------------------------------------------------- animation driver

    @Override
    public void tick() {
        super.tick();
        // The server handles warmth and the hiss cooldown; the client updates animation state
        // only, since these fields are not synced.
        if (level() instanceof ServerLevel) {
            warmth.tick();
            if (warningSoundTicks > 0) warningSoundTicks--;
        } else {
            gait.tick(this, isBaby() ? StupendemysGait.SPEC.youngScale() : 1.0f);
            warnAnimO = warnAnim;
            // The step is clamped to +0.25 and -0.2, so from 0 the value reaches 1 in four ticks
            // and falls back to 0 in five.
            warnAnim += Mth.clamp(
                    (isWarning() ? 1.0f : 0.0f) - warnAnim, -0.2f, 0.25f);
            // Closes 15% of the remaining gap each tick, an exponential ease.
            swimAnim += ((isInWater() ? 1.0f : 0.0f) - swimAnim) * 0.15f;
            swimPhaseO = swimPhase;
            // The phase advances 0.02 per tick plus half the distance moved since the last tick,
            // capped at 0.08; moving 0.1 blocks adds 0.05, for 0.07 in total.
            swimPhase += 0.02f + (float) Mth.clamp(
                    position().subtract(xo, yo, zo).length() * 0.5, 0.0, 0.08);
            if (biteAnim > 0) biteAnim--;
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Event 4 is the bite broadcast from doHurtTarget; any other id goes to the default
        // handling.
        if (id == 4) biteAnim = 8;
        else super.handleEntityEvent(id);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Broadcast before the damage call, so clients animate the bite even if the hit does not
        // land.
        level.broadcastEntityEvent(this, (byte) 4);
        this.playSound(SoundEvents.EVOKER_FANGS_ATTACK, 1.0f, 0.8f);
        return super.doHurtTarget(level, target);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        // Scarring needs the hit to apply, the turtle to survive, and the source's entity to be a
        // Purussaurus.
        if (hurt && isAlive() && source.getEntity() instanceof Purussaurus) setScarred(true);
        return hurt;
    }

    private void playWarningSound() {
        // A warning held every tick therefore hisses once per 40 ticks.
        if (warningSoundTicks <= 0) {
            this.playSound(RefugesSounds.hiss(), 1.4f, 0.55f);
            warningSoundTicks = 40;
        }
    }

    // --------------------------------------------------------------- render accessors

    public GaitTracker gait() { return gait; }
    /**
     * Blends the previous and current tick values by partialTicks for smooth rendering between
     * ticks.
     */
    public float getWarnAnim(float partialTicks) { return Mth.lerp(partialTicks, warnAnimO, warnAnim); }
    public float getSwimAnim() { return swimAnim; }
    public float getSwimPhase(float partialTicks) { return Mth.lerp(partialTicks, swimPhaseO, swimPhase); }
    /**
     * Maps the countdown to 1..0: right after the event it reads (8 - partialTicks)/8, reaching 0
     * after eight ticks.
     */
    public float getBiteAnim(float partialTicks) { return Math.max(0.0f, biteAnim - partialTicks) / 8.0f; }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // Adults have no ambient sound.
        return isBaby() ? SoundEvents.TURTLE_AMBIENT_LAND : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return isBaby() ? SoundEvents.TURTLE_HURT_BABY : SoundEvents.TURTLE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return isBaby() ? SoundEvents.TURTLE_DEATH_BABY : SoundEvents.TURTLE_DEATH;
    }

    /**
     * Adults use 60% of the base pitch; babies keep it.
     */
    @Override public float getVoicePitch() { return super.getVoicePitch() * (isBaby() ? 1.0f : 0.6f); }

    // --------------------------------------------------------------- goals

    /**
     * Melee attack that hisses a warning while the target is in reach and only bites after
     * {@link #WARN_TICKS} consecutive warning ticks.
     */
    private class WarnAndBiteGoal extends MeleeAttackGoal {
        /**
         * Counts consecutive in-reach attack checks; it resets when the target leaves reach or a
         * bite lands.
         */
        private int warned;

        WarnAndBiteGoal() {
            super(Stupendemys.this, ATTACK_SPEED, true);
        }

        @Override
        public boolean canUse() {
            // The warmth gate is checked before the base melee conditions.
            return warmth.canHunt() && super.canUse();
        }

        @Override
        protected void checkAndPerformAttack(LivingEntity target) {
            Stupendemys self = Stupendemys.this;
            // Reach grows with target width: a 0.6-wide target gives 3.6 blocks, compared as 12.96
            // against the squared distance.
            float reach = target.getBbWidth() + 3.0f;
            if (mob.distanceToSqr(target) >= reach * reach) {
                warned = 0;
                resetAttackCooldown();
                self.setWarning(false);
                return;
            }
            // Each in-reach check keeps the synced warning flag on and tries the throttled hiss.
            warned++;
            self.setWarning(true);
            self.playWarningSound();
            // After ten in-reach checks, the bite still waits for the base cooldown through
            // canPerformAttack; warned keeps growing until then.
            if (warned >= WARN_TICKS && canPerformAttack(target)) {
                resetAttackCooldown();
                mob.doHurtTarget(getServerLevel(mob), target);
                self.setWarning(false);
                warned = 0;
            }
        }

        @Override
        public void stop() {
            // Clears the flag so a goal that ends mid-warning does not leave clients animating the
            // hiss.
            Stupendemys.this.setWarning(false);
            super.stop();
        }
    }

    /** Only an ADULT defends: a baby struck gets the herd, never its own snap. */
    private class DefendGoal extends HurtByTargetGoal {
        DefendGoal() {
            super(Stupendemys.this);
        }

        @Override
        public void start() {
            super.start();
            // For a baby, the base start has already set the attacker as target; the goal then
            // alerts adults and stops at once, dropping the baby's own target.
            if (Stupendemys.this.isBaby()) {
                alertOthers();
                stop();
            }
        }

        @Override
        protected void alertOther(Mob other, LivingEntity hurtByMob) {
            // Only adult Stupendemys receive the alert; babies nearby are skipped.
            if (other instanceof Stupendemys && !other.isBaby()) super.alertOther(other, hurtByMob);
        }
    }

    /** Adults target nearby players only while a baby Stupendemys is within {@link #YOUNG_RANGE}. */
    private class ProtectYoungGoal extends NearestAttackableTargetGoal<Player> {
        ProtectYoungGoal() {
            // The null selector leaves the extra condition to canUse below.
            super(Stupendemys.this, Player.class, PROTECT_RANGE, true, true, null);
        }

        @Override
        public boolean canUse() {
            Stupendemys self = Stupendemys.this;
            // Cheap checks come first; the base canUse also finds the candidate player before the
            // nearby scan runs.
            if (self.isBaby() || !self.warmth.canHunt() || !super.canUse()) return false;
            // The box is the entity's bounds grown 8 blocks horizontally and 4 vertically; the
            // adult itself is included but fails isBaby.
            List<Stupendemys> near = self.level().getEntitiesOfClass(Stupendemys.class,
                    self.getBoundingBox().inflate(YOUNG_RANGE, 4, YOUNG_RANGE));
            for (Stupendemys s : near) if (s.isBaby()) return true;
            return false;
        }

        @Override
        protected double getFollowDistance() {
            // Halves the distance the base goal uses to find and keep targets.
            return super.getFollowDistance() * 0.5;
        }
    }
}
