/*
 * Defines a small farm rodent whose server AI runs a prioritized goal list: panic, breeding and
 * tempting first, then scattering from threats, then raiding ripe crops, then strolling. Counters
 * shared by the goals tick down in customServerAiStep: moreFoodTicks decides when RaidCropsGoal is
 * hungry again, alarmCooldown limits alarm calls, heardTicks ends a threat passed on by another
 * lemming, and gnawTicks clears the synced gnaw flag. Threats reach ScatterGoal either through
 * findThreat or through raiseAlarm calling hearAlarm on nearby lemmings, and taking damage also
 * raises the alarm. A staggered tryBoom puts adults in love when enough crop blocks are near and
 * the colony is under its cap. On the client, two synced flags are eased into animation values and
 * the gait tracker is advanced each tick.
 */
package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.HerdAnimal;
import com.weltatix.primitivecraft.registry.wild.LemmingModule;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.ClimbOnTopOfPowderSnowGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/**
 * The lemming — a small farm rodent. It raids ripe crops, comes into love on its own when
 * crops are plentiful and the colony is small, and scatters from threats, squeaking an
 * alarm that makes nearby lemmings flee as well.
 */
public class Lemming extends Animal implements HerdAnimal {
    /**
     * Key passed to WildsConfig.allowsSpawn in checkSpawnRules.
     */
    public static final String ID = "lemming";
    public static final MobCategory CATEGORY = MobCategory.CREATURE;

    /**
     * Returned by getDefaultDimensions for babies in place of the 0.49 by 0.6 adult box set in
     * configure.
     */
    public static final EntityDimensions BABY_DIMENSIONS =
        EntityDimensions.scalable(0.24f, 0.4f).withEyeHeight(0.39f);

    /** Flee radius from players not in creative or spectator mode. */
    public static final float FLEE_PLAYER = 8.0f;

    /** Flee radius from entities in the predator tag. */
    public static final float FLEE_PREDATOR = 10.0f;

    /** Flee radius from hostile mobs. */
    public static final float FLEE_MONSTER = 4.0f;

    /** Search range for crops to raid. */
    public static final int RAID_RANGE = 16;

    /** Ticks after a bite before they want to raid again. */
    public static final int MORE_FOOD_DELAY = 40;

    /** Ticks between boom attempts. */
    public static final int BOOM_INTERVAL = 100;

    /** One-in-this chance that a boom attempt goes ahead. */
    public static final int BOOM_CHANCE = 3;

    /** Horizontal reach of the crop count around a lemming. */
    public static final int BOOM_FOOD_REACH_PLACEHOLDER_UNUSED = 0;

    /** Crop blocks needed nearby for a boom. */
    public static final int BOOM_FOOD = 6;

    /** Radius within which other lemmings count toward the colony. */
    public static final int COLONY_REACH = 16;

    /** No boom at or above this many lemmings around. */
    public static final int COLONY_CAP = 12;

    /** Ticks a lemming stands alarmed before it runs. */
    public static final int ALARM_TICKS = 12;

    /** Ticks before this lemming raises another alarm. */
    public static final int ALARM_COOLDOWN = 100;

    /** Radius within which other lemmings hear the alarm. */
    public static final int ALARM_REACH = 8;

    /** How long a heard alarm is remembered. */
    public static final int HEARD_TICKS = 40;

    /** Ticks the gnawing pose lasts. */
    public static final int GNAW_TICKS = 30;

    /**
     * Distance in blocks at or below which a sentinel skips its alarmed pause in start, or cuts it
     * short in ScatterGoal.tick, and runs at once.
     */
    private static final double TOO_CLOSE = 3.0;

    /**
     * Synced so clients can ease alarmAnim; only ScatterGoal sets it, and its stop always clears
     * it.
     */
    private static final EntityDataAccessor<Boolean> DATA_ALARM =
        SynchedEntityData.defineId(Lemming.class, EntityDataSerializers.BOOLEAN);

    /**
     * Synced gnaw pose; setGnawing also arms gnawTicks, and the server clears the flag once that
     * count reaches 0.
     */
    private static final EntityDataAccessor<Boolean> DATA_GNAW =
        SynchedEntityData.defineId(Lemming.class, EntityDataSerializers.BOOLEAN);

    /**
     * Built from LemmingGait.SPEC, handed out by gait() and advanced by HerdAnimal.tickGait on the
     * client only.
     */
    private final GaitTracker gait = new GaitTracker(LemmingGait.SPEC);
    /**
     * Held so hurryRaid can reach the goal; null until registerGoals has run, which hurryRaid
     * checks.
     */
    @Nullable private RaidCropsGoal raidGoal;

    /**
     * Set to MORE_FOOD_DELAY after each bite and lowered by a random 0 to 2 per server step, so
     * the 40 ticks last about 40 steps on average; the raid goal is hungry only at 0 or below.
     * Saved with the entity.
     */
    private int moreFoodTicks;
    /**
     * While positive this lemming cannot raise its own alarm; raiseAlarm sets it to ALARM_COOLDOWN
     * and hearAlarm lifts it to at least HEARD_TICKS. Not saved, so it restarts at 0 after
     * loading.
     */
    private int alarmCooldown;
    /**
     * Server-side countdown behind DATA_GNAW; only setGnawing arms it.
     */
    private int gnawTicks;

    /** Threat heard about from another lemming's alarm. */
    @Nullable private LivingEntity heardThreat;
    /**
     * Counts down from HEARD_TICKS; heardThreat is dropped on the step it reaches 0, and each new
     * alarm heard restarts it.
     */
    private int heardTicks;

    /**
     * Current and previous-tick values, kept on the client only, so getAlarmAnim and getGnawAnim
     * can interpolate between ticks.
     */
    private float alarmAnim, alarmAnimO;
    private float gnawAnim, gnawAnimO;

    public Lemming(EntityType<? extends Lemming> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<Lemming> configure(EntityType.Builder<Lemming> builder) {
        // Adult hitbox of 0.49 wide by 0.6 tall, with eyes at 0.59.
        return builder.sized(0.49f, 0.6f).eyeHeight(0.59f).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Same attributes as a rabbit.
        return Rabbit.createAttributes();
    }

    public static boolean checkSpawnRules(
        EntityType<Lemming> type,
        ServerLevelAccessor level,
        EntitySpawnReason reason,
        BlockPos pos,
        RandomSource random
    ) {
        // Needs all three: the config allows this spawn reason, the block below is in the
        // spawnable tag, and the light check inherited from Animal passes.
        return WildsConfig.allowsSpawn(ID, reason)
            && level.getBlockState(pos.below()).is(LemmingModule.SPAWNABLE_ON)
            && isBrightEnoughToSpawn(level, pos);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win; float, powder-snow climbing and panic share priority 1 and can run
        // together when their flags do not clash.
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(1, new ClimbOnTopOfPowderSnowGoal(this, this.level()));
        goalSelector.addGoal(1, new PanicGoal(this, LemmingGait.FLEE));
        goalSelector.addGoal(2, new BreedGoal(this, LemmingGait.BREED));
        goalSelector.addGoal(3, new TemptGoal(this, LemmingGait.TEMPT, stack -> stack.is(ItemTags.RABBIT_FOOD), false));
        // Scattering at priority 4 outranks raiding at 5, so a threat pulls a lemming off a crop
        // it is walking to.
        goalSelector.addGoal(4, new Lemming.ScatterGoal());
        this.raidGoal = new RaidCropsGoal();
        goalSelector.addGoal(5, this.raidGoal);
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, LemmingGait.STROLL));
        goalSelector.addGoal(11, new LookAtPlayerGoal(this, Player.class, 10.0f));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(ItemTags.RABBIT_FOOD);
    }

    @Override
    @Nullable
    public Lemming getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // The offspring is a fresh lemming of the registered type; the partner is not consulted,
        // so nothing is inherited.
        return LemmingModule.TYPE.get().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Only babies get the fixed small box; adults use the size the entity type was built with
        // for every pose.
        return this.isBaby() ? Lemming.BABY_DIMENSIONS : super.getDefaultDimensions(pose);
    }

    @Override
    public Vec3 getLeashOffset() {
        // Attaches the leash at 60% of eye height and 40% of the width forward; for an adult, 0.6
        // × 0.59 ≈ 0.354 up and 0.4 × 0.49 ≈ 0.196 forward.
        return new Vec3(0.0, 0.6f * this.getEyeHeight(), this.getBbWidth() * 0.4f);
    }

    @Override
    public boolean canSpawnSprintParticle() {
        return false;
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return SoundEvents.RABBIT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.RABBIT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RABBIT_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Step sound at volume 0.05 and pitch 1.6, much quieter and higher than the block's usual
        // step.
        this.playSound(state.getSoundType().getStepSound(), 0.05f, 1.6f);
    }

    @Override
    public float getVoicePitch() {
        // Raises every voice sound, including the rabbit sounds above, 25% above the default
        // pitch.
        return super.getVoicePitch() * 1.25f;
    }

    /** One high squeak, used as the alarm call. */
    public void squeak() {
        // Pitch falls anywhere from 1.7 up to just under 1.95, so repeated alarms do not sound
        // identical.
        this.playSound(SoundEvents.BAT_AMBIENT, 0.7f, 1.7f + this.random.nextFloat() * 0.25f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ALARM, false);
        builder.define(DATA_GNAW, false);
    }

    public boolean isAlarmed() {
        return this.entityData.get(DATA_ALARM);
    }

    public void setAlarmed(boolean alarmed) {
        this.entityData.set(DATA_ALARM, alarmed);
    }

    public boolean isGnawing() {
        return this.entityData.get(DATA_GNAW);
    }

    public void setGnawing(boolean gnawing) {
        this.entityData.set(DATA_GNAW, gnawing);
        // Arming the timer here is what makes the pose end on its own after GNAW_TICKS server
        // steps; passing false also zeroes the timer.
        this.gnawTicks = gnawing ? GNAW_TICKS : 0;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the hunger delay is saved; alarm, heard-threat and gnaw state all start over after
        // loading.
        output.putInt("MoreFoodTicks", this.moreFoodTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.moreFoodTicks = input.getIntOr("MoreFoodTicks", 0);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);

        if (this.moreFoodTicks > 0) {
            // Random decrement: from 40, steps of 2, 0, 1, ... reach 0 after a variable number of
            // steps; Math.max keeps it from going below 0.
            this.moreFoodTicks = Math.max(0, this.moreFoodTicks - this.random.nextInt(3));
        }

        if (this.alarmCooldown > 0) {
            this.alarmCooldown--;
        }

        // Pre-decrement, so heardThreat is cleared on the very step the count goes from 1 to 0,
        // and never when it is already 0.
        if (this.heardTicks > 0 && --this.heardTicks == 0) {
            this.heardThreat = null;
        }

        if (this.gnawTicks > 0 && --this.gnawTicks == 0) {
            this.entityData.set(DATA_GNAW, false);
        }

        // Staggered per-id so a crowd doesn't boom on one tick.
        if ((this.tickCount + this.getId()) % Lemming.BOOM_INTERVAL == 0) {
            // Each lemming tries once every 100 ticks at an offset set by its id; a lemming with
            // id 7 tries when tickCount is 93, 193, and so on.
            this.tryBoom(false);
        }
    }

    @Override
    public void tick() {
        super.tick();

        if (this.level().isClientSide()) {
            this.alarmAnimO = this.alarmAnim;
            // Moves toward the target by at most 0.35 up or 0.25 down per tick, so the stance
            // rises from 0 to 1 in 3 ticks (0.35, 0.7, 1.0) and falls in 4.
            this.alarmAnim += Mth.clamp((this.isAlarmed() ? 1.0f : 0.0f) - this.alarmAnim, -0.25f, 0.35f);

            this.gnawAnimO = this.gnawAnim;
            // Gnaw eases up by 0.25 per tick, taking 4 ticks, and down by 0.2, taking 5.
            this.gnawAnim += Mth.clamp((this.isGnawing() ? 1.0f : 0.0f) - this.gnawAnim, -0.2f, 0.25f);

            HerdAnimal.tickGait(this);
        }
    }

    public float getAlarmAnim(float partialTicks) {
        // Blends the previous and current tick values by partialTicks, so a frame halfway between
        // ticks gets their midpoint.
        return Mth.lerp(partialTicks, this.alarmAnimO, this.alarmAnim);
    }

    public float getGnawAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.gnawAnimO, this.gnawAnim);
    }

    @Override
    public GaitTracker gait() {
        return this.gait;
    }

    @Override
    public float meshScale() {
        // Babies draw their mesh at the spec's young scale; adults at full size.
        return this.isBaby() ? LemmingGait.SPEC.youngScale() : 1.0f;
    }

    /** A block's {@code age} int property, if it has one (vanilla crops do). */
    @Nullable
    public static IntegerProperty ageOf(BlockState state) {
        // Returns the first IntegerProperty named "age"; a block without one gets null, so
        // isRipeCrop rejects it and gnaw leaves it untouched.
        for (Property<?> property : state.getProperties()) {
            if (property instanceof IntegerProperty age && "age".equals(property.getName())) {
                return age;
            }
        }

        return null;
    }

    /** A tagged crop at its own maximum age — ripe for the taking. */
    public static boolean isRipeCrop(BlockState state) {
        if (!state.is(LemmingModule.CROPS)) {
            return false;
        }

        IntegerProperty age = ageOf(state);
        // Ripe only at the top value of the property's own range, for example 7 on a crop whose
        // age runs from 0 to 7.
        return age != null && state.getValue(age) >= Collections.max(age.getPossibleValues());
    }

    /** Eats one growth stage off a crop; at age 0 the crop is removed. */
    public static void gnaw(Level level, BlockPos pos, BlockState state, Entity eater) {
        IntegerProperty age = ageOf(state);
        if (age == null) {
            return;
        }

        int current = state.getValue(age);
        // A crop at age 0 has no stage left to lose, so it is removed; any other age drops by one,
        // for example 7 becomes 6, which also makes it unripe.
        if (current == 0) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            level.destroyBlock(pos, true, eater);
        } else {
            level.setBlock(pos, state.setValue(age, current - 1), Block.UPDATE_CLIENTS);
            // Reports the change as a block-change game event caused by the eater, as a player
            // edit would be.
            level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(eater));
            // Block break particles and sound.
            level.levelEvent(2001, pos, Block.getId(state));
        }
    }

    /** Whether mob griefing lets this lemming eat crops here. */
    public boolean mayRaid() {
        // Always false on the client, since the level must be a ServerLevel; on the server
        // NeoForge's grief check decides.
        return this.level() instanceof ServerLevel level && EventHooks.canEntityGrief(level, this);
    }

    /** Lets the raid goal look for crops on its next check. */
    public void hurryRaid() {
        if (this.raidGoal != null) {
            // Zeroing the start delay makes the next canUse call scan for crops at once instead of
            // waiting out its countdown.
            this.raidGoal.hurry();
        }
    }

    public int getMoreFoodTicks() {
        return this.moreFoodTicks;
    }

    /** Crop blocks within 8 blocks across and 2 up or down, counting stops at {@code enough}. */
    public int foodNearby(int enough) {
        BlockPos at = this.blockPosition();
        int found = 0;

        // Scans a 17 by 5 by 17 box, 8 blocks each way around the lemming, counting tagged crops
        // whether ripe or not; with enough = 6 it stops at the sixth crop found.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-8, -2, -8), at.offset(8, 2, 8))) {
            if (this.level().getBlockState(p).is(LemmingModule.CROPS) && ++found >= enough) {
                break;
            }
        }

        return found;
    }

    /** Living lemmings within colony reach, this one included. */
    public int colonySize() {
        // The box is grown 16 blocks on every axis, including up and down, and the lemming itself
        // is counted, so a lone lemming returns 1.
        return this.level()
            .getEntitiesOfClass(Lemming.class, this.getBoundingBox().inflate(COLONY_REACH), LivingEntity::isAlive)
            .size();
    }

    /** Everything a boom needs except the chance roll. */
    public boolean boomConditions() {
        // Cheap checks come first and the block and entity scans last, so short-circuiting skips
        // the scans for babies, lemmings on breeding cooldown or lemmings already in love.
        return !this.isBaby()
            && this.getAge() == 0
            && this.canFallInLove()
            && this.foodNearby(BOOM_FOOD) >= BOOM_FOOD
            && this.colonySize() < COLONY_CAP;
    }

    /** Tries to put this lemming in love; {@code sure} skips the chance roll. */
    public boolean tryBoom(boolean sure) {
        // The 1-in-3 roll comes before the conditions, so two attempts in three skip the scans;
        // sure bypasses the roll but not the conditions.
        if ((sure || this.random.nextInt(BOOM_CHANCE) == 0) && this.boomConditions()) {
            // No player is credited for this love state.
            this.setInLove(null);
            return true;
        }

        return false;
    }

    /** How far this lemming runs from an entity (0 = it stays). */
    public double fleeRange(LivingEntity e) {
        // Zero means no flight: the lemming itself, dead entities and other lemmings are never
        // threats.
        if (e == this || !e.isAlive() || e instanceof Lemming) {
            return 0.0;
        }

        // The predator tag is checked first, so a hostile mob in the tag is fled at 10 blocks
        // rather than 4.
        if (e.typeHolder().is(LemmingModule.PREDATORS)) {
            return FLEE_PREDATOR;
        }

        if (e instanceof Player) {
            // Players in creative or spectator mode are ignored.
            return EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(e) ? FLEE_PLAYER : 0.0;
        }

        return e instanceof Enemy ? FLEE_MONSTER : 0.0;
    }

    /** The nearest visible living thing worth fleeing, close enough to matter. */
    @Nullable
    public LivingEntity findThreat() {
        // The search box uses the largest flee radius sideways and 3 blocks up and down; the
        // filter drops anything with range 0.
        List<LivingEntity> near = this.level().getEntitiesOfClass(
            LivingEntity.class,
            this.getBoundingBox().inflate(Lemming.FLEE_PREDATOR, 3.0, Lemming.FLEE_PREDATOR),
            e -> this.fleeRange(e) > 0.0
        );

        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;

        for (LivingEntity e : near) {
            double range = this.fleeRange(e);
            double d = this.distanceToSqr(e);
            // Each candidate is held to its own radius: a monster 5 blocks off gives 25, not under
            // 16, so it is skipped, while a survival player there gives 25 under 64 and counts.
            // Line of sight is tested last since it is the costliest check.
            if (d < range * range && d < bestDist && this.getSensing().hasLineOfSight(e)) {
                best = e;
                bestDist = d;
            }
        }

        return best;
    }

    /** Squeaks a warning and tells every lemming in earshot about the threat. */
    public void raiseAlarm(LivingEntity threat) {
        // The cooldown is set before anyone is told, so this lemming cannot raise a second alarm
        // for the next 100 server steps.
        this.alarmCooldown = ALARM_COOLDOWN;
        this.squeak();

        for (Lemming other : this.level().getEntitiesOfClass(
            Lemming.class,
            this.getBoundingBox().inflate(ALARM_REACH, 3.0, ALARM_REACH)
        )) {
            // The search box includes this lemming, so it is skipped; every other lemming within 8
            // blocks sideways and 3 up or down hears the threat.
            if (other != this) {
                other.hearAlarm(threat);
            }
        }
    }

    public void hearAlarm(LivingEntity threat) {
        // A newer alarm overwrites any threat heard earlier and restarts its 40-tick memory.
        this.heardThreat = threat;
        this.heardTicks = HEARD_TICKS;
        // Never shortens a longer cooldown: 70 stays 70, while 10 becomes 40, so a listener cannot
        // answer with an alarm of its own right away.
        this.alarmCooldown = Math.max(this.alarmCooldown, HEARD_TICKS);
    }

    @Nullable
    public LivingEntity getHeardThreat() {
        return this.heardThreat;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);

        // Alarms only when damage went through, the lemming survived, a living entity is blamed
        // for the hit and the cooldown has run out.
        if (hurt && this.isAlive() && source.getEntity() instanceof LivingEntity attacker && this.alarmCooldown <= 0) {
            this.raiseAlarm(attacker);
        }

        return hurt;
    }

    /**
     * Flees from seen or heard threats. A lemming that spots a threat itself raises the
     * alarm and, if the threat is not yet close, stands alarmed for a moment first.
     */
    private class ScatterGoal extends Goal {
        /** Ticks between threat searches. */
        private static final int SEARCH_EVERY = 3;
        /**
         * Counts down once per canUse call while no heard threat is held; findThreat runs when it
         * reaches 0, then it resets to SEARCH_EVERY.
         */
        private int searchIn;
        @Nullable private LivingEntity threat;
        @Nullable private Path path;
        /**
         * Ticks left standing alarmed before running; 0 means the lemming is already running or
         * never paused.
         */
        private int rearing;

        ScatterGoal() {
            // Holding MOVE and LOOK keeps lower goals that need them, such as the raid, stroll and
            // look-at-player goals, from running while the lemming flees.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            Lemming self = Lemming.this;
            LivingEntity seen;

            // A living heard threat is used directly and skips the search; a dead one falls
            // through to the search while it is still remembered.
            if (self.heardThreat != null && self.heardThreat.isAlive()) {
                seen = self.heardThreat;
            } else if (--this.searchIn <= 0) {
                this.searchIn = SEARCH_EVERY;
                seen = self.findThreat();
            } else {
                seen = null;
            }

            if (seen == null) {
                return false;
            }

            // Picks a random spot up to 16 blocks sideways and 7 up or down away from the threat,
            // and turns it down if it is nearer the threat than the lemming already is.
            Vec3 away = DefaultRandomPos.getPosAway(self, RAID_RANGE, 7, seen.position());
            if (away == null || seen.distanceToSqr(away.x, away.y, away.z) < seen.distanceToSqr(self)) {
                return false;
            }

            // The path is built here and kept for start or the end of rearing; without one the
            // goal does not start.
            this.path = self.getNavigation().createPath(away.x, away.y, away.z, 0);
            this.threat = seen;
            return this.path != null;
        }

        @Override
        public void start() {
            Lemming self = Lemming.this;
            // Only a lemming that found the threat itself raises the alarm.
            boolean sentinel = self.heardThreat == null && self.alarmCooldown <= 0 && this.threat != null;
            this.rearing = 0;

            // A lemming still holding a heard threat, even a dead one, is never a sentinel and
            // only runs; a sentinel farther than 3 blocks away stops and stands alarmed for 12
            // ticks, while a nearer one runs at once.
            if (sentinel) {
                self.raiseAlarm(this.threat);

                if (self.distanceTo(this.threat) > TOO_CLOSE) {
                    this.rearing = ALARM_TICKS;
                    self.setAlarmed(true);
                    self.getNavigation().stop();
                    return;
                }
            }

            self.getNavigation().moveTo(this.path, LemmingGait.FLEE);
        }

        @Override
        public boolean canContinueToUse() {
            // Rearing keeps the goal alive even though navigation was stopped and reports done.
            return this.rearing > 0 || !Lemming.this.getNavigation().isDone();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticking every tick makes the rearing countdown run in real ticks rather than every
            // other tick.
            return true;
        }

        @Override
        public void tick() {
            Lemming self = Lemming.this;

            if (this.rearing > 0) {
                if (this.threat != null) {
                    self.getLookControl().setLookAt(this.threat, 30.0f, 30.0f);
                }

                boolean close = this.threat != null && self.distanceTo(this.threat) <= TOO_CLOSE;
                // The pause ends early when the threat comes within 3 blocks, and the lemming then
                // follows the path chosen in canUse.
                if (--this.rearing <= 0 || close) {
                    this.rearing = 0;
                    self.setAlarmed(false);
                    self.getNavigation().moveTo(this.path, LemmingGait.FLEE);
                }
            } else {
                // Keep the flee speed while running.
                self.getNavigation().setSpeedModifier(LemmingGait.FLEE);
            }
        }

        @Override
        public void stop() {
            // Clears the synced stance even when the goal is cut off mid-rearing, so the lemming
            // never stays stuck looking alarmed.
            Lemming.this.setAlarmed(false);
            this.rearing = 0;
            this.threat = null;
            this.path = null;
        }
    }

    /** Walks to a ripe crop and gnaws it, skipping crops it cannot reach. */
    private class RaidCropsGoal extends MoveToBlockGoal {
        /**
         * Once tryTicks passes this, canContinueToUse fails and the lemming gives up on the crop.
         */
        private static final int GIVE_UP_TICKS = 200;
        /**
         * At most three crops are path-checked in one canUse call before it gives up.
         */
        private static final int TRIES = 3;

        /** Unreachable crops are forgotten this often. */
        private static final int FORGET_TICKS = 1200;

        /**
         * Positions of blocks beneath crops that a path could not reach; isValidTarget refuses
         * them until the next clear.
         */
        private final Set<BlockPos> walledOff = new HashSet<>();
        /**
         * Starts at 0, so the first scan clears the set and schedules the next clear 1200 ticks
         * later.
         */
        private int forgetAt;
        /**
         * Hunger captured once per scan and read by isValidTarget.
         */
        private boolean wantsToRaid;
        /**
         * True once isValidTarget accepts a target; while true, isValidTarget refuses everything,
         * so it is reset before each scan and after each bite.
         */
        private boolean canRaid;
        @Nullable private Path path;

        RaidCropsGoal() {
            super(Lemming.this, LemmingGait.RAID, Lemming.RAID_RANGE);
        }

        /** Lets the goal start on its next check. */
        void hurry() {
            this.nextStartTick = 0;
        }

        @Override
        public boolean canUse() {
            // State is refreshed only on calls where super.canUse will scan; counting-down calls
            // just fall through to it.
            if (this.nextStartTick <= 0) {
                // No raid while griefing is barred, or while the lemming is neither on the ground
                // nor in liquid.
                if (!Lemming.this.mayRaid() || !Lemming.this.onGround() && !Lemming.this.isInLiquid()) {
                    return false;
                }

                // Reset so the coming scan may accept a new target.
                this.canRaid = false;
                // Only raid again once the last meal has worn off.
                this.wantsToRaid = Lemming.this.moreFoodTicks <= 0;

                // Unreachable crops get another chance after a while.
                if (Lemming.this.tickCount >= this.forgetAt) {
                    this.walledOff.clear();
                    this.forgetAt = Lemming.this.tickCount + FORGET_TICKS;
                }
            }

            // MoveToBlockGoal either counts its delay down or scans nearest-first through
            // isValidTarget and stores the hit in blockPos.
            if (!super.canUse()) {
                return false;
            }

            for (int tries = 1; ; tries++) {
                // Paths to the block above the stored position, which is the crop itself; accuracy
                // 0 asks for the exact block.
                this.path = Lemming.this.getNavigation().createPath(this.blockPos.above(), 0);
                if (this.path == null) {
                    break;
                } else if (this.path.canReach()) {
                    return true;
                }

                // Unreachable: remember it and try the next-nearest crop, a few times at most.
                this.walledOff.add(this.blockPos.immutable());
                this.canRaid = false;
                // For example, three unreachable crops in a row end the search, as does a rescan
                // that finds no other valid crop.
                if (tries >= TRIES || !this.findNearestBlock()) {
                    break;
                }
            }

            this.path = null;
            this.canRaid = false;
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            // The crop is read again each tick because it may have been eaten or harvested since
            // it was chosen.
            return this.canRaid && this.tryTicks <= GIVE_UP_TICKS
                && Lemming.this.mayRaid()
                && Lemming.isRipeCrop(Lemming.this.level().getBlockState(this.blockPos.above()));
        }

        @Override
        protected void moveMobToBlock() {
            // Reuse the path found in canUse, else find a new one.
            Path to = this.path != null
                ? this.path
                : Lemming.this.getNavigation().createPath(this.blockPos.above(), 0);
            // The stored path is used once; the re-path every 40 ticks in tick builds a fresh one.
            this.path = null;
            Lemming.this.getNavigation().moveTo(to, this.speedModifier);
        }

        @Override
        public void tick() {
            Lemming self = Lemming.this;
            BlockPos cropPos = this.blockPos.above();
            self.getLookControl().setLookAt(cropPos.getX() + 0.5, cropPos.getY(), cropPos.getZ() + 0.5, 10.0f, self.getMaxHeadXRot());

            // While farther than acceptedDistance from the crop's centre, the lemming counts tries
            // and re-paths every 40 ticks.
            if (!cropPos.closerToCenterThan(self.position(), this.acceptedDistance())) {
                this.tryTicks++;
                if (this.tryTicks % 40 == 0) {
                    this.moveMobToBlock();
                }

                return;
            }

            Level level = self.level();
            BlockState state = level.getBlockState(cropPos);

            // One bite per arrival: the crop loses a stage, hunger is delayed by MORE_FOOD_DELAY
            // and the gnaw pose and eating sound play.
            if (this.canRaid && Lemming.isRipeCrop(state)) {
                Lemming.gnaw(level, cropPos, state, self);
                self.moreFoodTicks = Lemming.MORE_FOOD_DELAY;
                self.setGnawing(true);
                self.playSound(SoundEvents.GENERIC_EAT.value(), 0.4f, 1.7f + self.random.nextFloat() * 0.2f);
            }

            this.canRaid = false;
            // Clearing canRaid ends the goal on the next canContinueToUse check, and the next scan
            // waits 10 canUse calls.
            this.nextStartTick = 10;
        }

        @Override
        protected boolean isValidTarget(LevelReader level, BlockPos pos) {
            // Only while hungry, only one target at a time, and never a crop known to be unreachable.
            if (!this.wantsToRaid || this.canRaid || this.walledOff.contains(pos)) {
                return false;
            }

            // pos is the block beneath the crop; accepting a crop there sets canRaid, which marks
            // a target as held.
            if (Lemming.isRipeCrop(level.getBlockState(pos.above()))) {
                this.canRaid = true;
                return true;
            }

            return false;
        }
    }

    public AABB around(double r) {
        // The bounding box grown by r on every axis; r = 2 on the 0.49-wide adult box gives 4.49
        // across.
        return this.getBoundingBox().inflate(r);
    }
}
