/*
 * Base class for the grazing herd animals: it keeps a synced sex flag and grazing flag, a shared
 * gait tracker, and a short alarm state that drives a flee goal. Server-side damage in hurtServer
 * alarms every same-type grazer nearby; each one counts its alarm down in aiStep, and BoltGoal
 * keeps steering it away from the recorded point meanwhile. GrazeGoal sets the synced grazing
 * flag, which clients ease into a 0..1 head-down pose in tick, while sneeze() broadcasts an entity
 * event that clients turn into a 12-tick clip. Subclasses supply species numbers such as flee
 * speed, wariness, food tag, male chance and gait spec.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.HerdAnimal;
import com.weltatix.primitivecraft.registry.ModHerds;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/**
 * Shared base of the herd grazers: sex, the grazing pose, the sneeze event,
 * and a species-wide alarm that makes nearby members bolt away from an
 * attacker.
 */
public abstract class HerdsGrazer extends Animal implements HerdAnimal {

    /**
     * Both flags are synced entity data so client renderers can read sex and the grazing pose;
     * only the sex is written to saves.
     */
    private static final EntityDataAccessor<Boolean> DATA_MALE =
            SynchedEntityData.defineId(HerdsGrazer.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_GRAZING =
            SynchedEntityData.defineId(HerdsGrazer.class, EntityDataSerializers.BOOLEAN);

    /** Entity-event id for the sneeze clip. */
    public static final byte EVENT_SNEEZE = 61;

    /** How far a hurt grazer alarms its species. */
    public static final int ALARM_RADIUS = 16;

    /**
     * Built once from the spec given to the constructor and returned by gait() for HerdAnimal's
     * client gait ticking.
     */
    private final GaitTracker gait;

    /**
     * Remaining ticks of an alarm; counted down only on the server in aiStep, and BoltGoal runs
     * while it is above zero.
     */
    private int alarmTicks;
    /**
     * Point to flee from; cleared when BoltGoal stops, so a stale point is not reused by a later
     * alarm.
     */
    private @Nullable Vec3 alarmFrom;

    /** 0..1 graze pose (head to the ground), client-interpolated. */
    private float grazeAnim, grazeAnimO;
    /** Client: ticks left of the sneeze clip. */
    private int sneezeTicks;

    /**
     * Mob's constructor calls registerGoals, so fleeSpeed, wariness and foodTag are called before
     * this subclass's fields are set and must not depend on them.
     */
    protected HerdsGrazer(EntityType<? extends HerdsGrazer> type, Level level, GaitSpec spec) {
        super(type, level);
        this.gait = new GaitTracker(spec);
    }

    // ---- species facts ----

    /** Gait parameters of the species. */
    public abstract GaitSpec gaitSpec();

    /** Speed modifier for panicking and bolting. */
    protected abstract double fleeSpeed();

    /** Distance within which non-crouching players are avoided. */
    protected abstract float wariness();

    /** What the species eats. */
    protected abstract TagKey<Item> foodTag();

    /** Chance that a spawned or bred animal is male. */
    protected abstract float maleChance();

    @Override
    protected void registerGoals() {
        // Lower numbers win; panic and the alarm bolt share priority 1 and both take the MOVE
        // flag, so only one steers at a time.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, fleeSpeed()));
        goalSelector.addGoal(1, new HerdsGrazer.BoltGoal());
        goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        // The predicate calls foodTag on each check, so tempting and isFood follow the same tag.
        goalSelector.addGoal(3, new TemptGoal(this, 1.1, itemStack -> itemStack.is(foodTag()), false));
        // Adult herd predators are avoided.
        goalSelector.addGoal(4, new AvoidEntityGoal<>(this, LivingEntity.class,
                e -> HerdsTags.is(e, ModHerds.HERD_PREDATORS) && !e.isBaby(),
                12.0f, 1.3,
                fleeSpeed(), EntitySelector.NO_CREATIVE_OR_SPECTATOR::test));
        // Players are avoided unless crouching.
        goalSelector.addGoal(4, new AvoidEntityGoal<>(this, Player.class,
                p -> !p.isCrouching(), wariness(), 1.0,
                1.5, EntitySelector.NO_CREATIVE_OR_SPECTATOR::test));
        goalSelector.addGoal(5, new FollowParentGoal(this, 1.15));
        goalSelector.addGoal(6, new HerdsGrazer.GrazeGoal());
        // If the species is tagged for HerdsEvents.attach, strollPriority finds this goal and the
        // column, shadow and scavenge goals are placed at 7 (scavenge at 6).
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(foodTag());
    }

    // ---- alarm ----------------------------------------------------------------

    /** Starts a bolt away from the given point. */
    public void alarm(Vec3 from) {
        alarmFrom = from;
        // Lasts 100 to 159 ticks; a new alarm replaces both the point and the remaining time.
        alarmTicks = 100 + random.nextInt(60);
    }

    public boolean isAlarmed() {
        return alarmTicks > 0;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // Only a hit that landed and did not kill raises the alarm.
        if (hurt && !isDeadOrDying()) {
            Entity attacker = source.getEntity();
            // Falls back to the damage source's position when there is no attacking entity; with
            // neither, nobody is alarmed.
            Vec3 from = attacker != null ? attacker.position() : source.getSourcePosition();
            if (from != null) {
                // Every living member of the species nearby startles.
                for (HerdsGrazer mate : level.getEntitiesOfClass(HerdsGrazer.class,
                        getBoundingBox().inflate(ALARM_RADIUS, 6, ALARM_RADIUS),
                        m -> m.getType() == getType() && m.isAlive())) {
                    // The search box has no self-exclusion, so the hurt grazer alarms itself as
                    // well as its same-type neighbours within 16 blocks horizontally and 6
                    // vertically.
                    mate.alarm(from);
                }
            }
        }
        return hurt;
    }

    // ---- male/female ------------------------------------------------------------

    public boolean isMale() {
        return entityData.get(DATA_MALE);
    }

    public void setMale(boolean male) {
        entityData.set(DATA_MALE, male);
    }

    public boolean isGrazing() {
        return entityData.get(DATA_GRAZING);
    }

    public void setGrazing(boolean grazing) {
        entityData.set(DATA_GRAZING, grazing);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Both default to false, so a grazer loaded from a save starts out not grazing.
        builder.define(DATA_MALE, false);
        builder.define(DATA_GRAZING, false);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Male", isMale());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Saves without the key load as female.
        setMale(input.getBooleanOr("Male", false));
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        // Sex is rolled before the rest of spawn setup; with maleChance 0.4, nextFloat below 0.4
        // makes about two in five males.
        setMale(random.nextFloat() < maleChance());
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // The partner plays no part; the young is another of this type with its own rolled sex, or
        // null if creation fails.
        HerdsGrazer young = (HerdsGrazer) getType().create(level, EntitySpawnReason.BREEDING);
        if (young != null) {
            young.setMale(random.nextFloat() < maleChance());
        }
        return young;
    }

    // ---- babies scale down, keeping the eye height proportional ---------------

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions adult = getType().getDimensions();
        float k = gaitSpec().youngScale();
        // Eye height is scaled by the same factor; with youngScale 0.5 and an adult eye height of
        // 1.4 a baby's is 0.7.
        return isBaby() ? adult.scale(k).withEyeHeight(adult.eyeHeight() * k) : adult;
    }

    /** Shared spawn check: the species' spawn toggle for this reason, then the
     *  herd spawn rules. */
    protected static boolean checkSpawn(
            EntityType<? extends Animal> type, LevelAccessor level, EntitySpawnReason reason,
            BlockPos pos, RandomSource random,
            ModConfigSpec.BooleanValue spawns) {
        // The config toggle is checked first and short-circuits, so the herd spawn rules only run
        // when spawning is enabled for this reason.
        return HerdsConfig.allows(spawns, reason)
                && ModHerds.checkHerdSpawnRules(type, level, reason, pos, random);
    }

    // ---- the herd AI ----------------------------------------------------------

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide() && alarmTicks > 0) {
            alarmTicks--;
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            this.grazeAnimO = grazeAnim;
            float target = isGrazing() ? 1f : 0f;
            // Moves at most 0.12 per tick toward the target, so a full head-down swing from 0
            // reaches 0.96 after eight ticks and 1 on the ninth.
            grazeAnim += Mth.clamp(target - grazeAnim, -0.12f, 0.12f);
            if (sneezeTicks > 0) {
                sneezeTicks--;
            }
            HerdAnimal.tickGait(this);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_SNEEZE) {
            // Starts the client clip counted down in tick; any other id keeps vanilla handling.
            this.sneezeTicks = 12;
        } else {
            super.handleEntityEvent(id);
        }
    }

    /** Plays the sneeze clip on clients. */
    protected void sneeze() {
        level().broadcastEntityEvent(this, EVENT_SNEEZE);
    }

    public float getGrazeAnim(float partial) {
        // Blends the previous and current tick's pose for smooth rendering between ticks.
        return Mth.lerp(partial, grazeAnimO, grazeAnim);
    }

    public float getSneezeAnim(float partial) {
        // Falls from 1 at the clip's start (12 ticks, partial 0) to 0, clamped so it never goes
        // negative.
        return Math.max(0f, sneezeTicks - partial) / 12f;
    }

    @Override
    public GaitTracker gait() {
        return gait;
    }

    @Override
    public float meshScale() {
        // Matches the factor used in getDefaultDimensions so the mesh and hitbox shrink together.
        return isBaby() ? gaitSpec().youngScale() : 1f;
    }

    /** Uses the herd far-render distance. */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Range is the larger of bounding-box size times 64 and the configured far-render
        // distance, times the view scale; a box size of 1.5 gives 96 blocks when the config is
        // lower.
        return HerdsFarRender.shouldRender(this, distance);
    }

    // ---- alarm bolt ---------------------------------------------------------------

    private class BoltGoal extends Goal {
        private int repath;

        BoltGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Goal's default canContinueToUse repeats this check, so the bolt runs until the alarm
            // ticks out.
            return alarmTicks > 0 && alarmFrom != null;
        }

        @Override
        public void start() {
            repath = 0;
        }

        @Override
        public void tick() {
            HerdsGrazer self = HerdsGrazer.this;
            // Picks a new flee target every 20 ticks, or sooner once the current path ends.
            if (--repath <= 0 || self.getNavigation().isDone()) {
                repath = 20;
                // A position up to 16 blocks horizontally and 6 vertically away from the alarm
                // point; when none is found the current path is kept.
                Vec3 away = DefaultRandomPos.getPosAway(self, ALARM_RADIUS, 6, alarmFrom);
                if (away != null) {
                    self.getNavigation().moveTo(away.x, away.y, away.z, fleeSpeed());
                }
            }
        }

        @Override
        public void stop() {
            alarmFrom = null;
        }
    }

    // ---- the head-down feed --------------------------------------------------------

    private class GrazeGoal extends Goal {
        private int ticks;

        GrazeGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            HerdsGrazer self = HerdsGrazer.this;
            // Grazing starts only when standing on dry ground with no path in progress; babies
            // roll 1 in 400 per check, adults 1 in 140.
            return self.onGround()
                    && !self.isInWater()
                    && self.getNavigation().isDone()
                    && self.random.nextInt(self.isBaby() ? 400 : 140) == 0
                    // Not while travelling in a column.
                    && !HerdsColumns.isTravelling(self);
        }

        @Override
        public void start() {
            // Lasts 60 to 159 ticks; stopping navigation and holding MOVE and LOOK keeps the
            // animal still while its head is down.
            ticks = 60 + random.nextInt(100);
            getNavigation().stop();
            setGrazing(true);
        }

        @Override
        public boolean canContinueToUse() {
            return ticks > 0;
        }

        @Override
        public void tick() {
            ticks--;
        }

        @Override
        public void stop() {
            // Also runs when a higher-priority goal interrupts, so the pose never stays stuck
            // down.
            setGrazing(false);
        }
    }

    // ---- the feel of the ground --------------------------------------------------

    @Override
    public int getAmbientSoundInterval() {
        return 160;
    }

    /** Whether it is not raining here and the biome is dusty. */
    protected boolean onDryDustyGround() {
        // Both checks use the animal's own block position.
        return !level().isRainingAt(blockPosition())
                && level().getBiome(blockPosition()).is(HerdsTags.DUSTY);
    }
}
