/*
 * Runs a small ground animal whose behaviour comes from a GroundKind resolved from its entity
 * type's registry path. Every fifth server tick, staggered by entity id, scan picks the nearest
 * player or larger predator as the threat, and think moves a synced ROAM, ALERT or HIDDEN state by
 * hiding, alerting or calling same-type neighbours. The hold-still, flee, hunt, eat and stroll
 * goals read that state and the shared scared, rest and threat counters. Damage, kills and eating
 * feed back into the same counters. The client only eases hide and alert animation values from the
 * synced state.
 */
package com.weltatix.primitivecraft.entity.r12.ground;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r12.ground.GroundKind.Active;
import com.weltatix.primitivecraft.entity.r12.ground.GroundKind.Defence;
import com.weltatix.primitivecraft.entity.r12.ground.GroundKind.Diet;
import com.weltatix.primitivecraft.entity.r12.ground.GroundKind.Needs;

import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Instances of the same class differ only by their GroundKind, so every kind-specific branch goes
 * through kind().
 */
public class GroundCritter extends PathfinderMob {
    public static final TagKey<EntityType<?>> GROUND_LIFE =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("ground_critters"));

    /**
     * Entity types that isHunter can treat as threats, but only when they are also at least as
     * large as this critter or are targeting it.
     */
    public static final TagKey<EntityType<?>> PREDATORS =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("ground_critter_predators"));

    /**
     * Entity types that wantsToHunt accepts as targets for SMALL_GAME kinds.
     */
    public static final TagKey<EntityType<?>> PREY =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("ground_critter_prey"));

    /**
     * Critters that canEat accepts as food for INSECTS kinds.
     */
    public static final TagKey<EntityType<?>> INSECT_FOOD =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("ground_critter_insects"));

    /**
     * naturalSpot requires the block directly below the spawn position to be in this tag.
     */
    public static final TagKey<Block> SPAWNABLE_ON =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("ground_critters_spawnable_on"));

    public static final MobCategory CATEGORY = MobCategory.AMBIENT;

    /**
     * Values stored in DATA_STATE; ROAM is the default state defined for new entities.
     */
    public static final byte ROAM = 0;
    public static final byte ALERT = 1;
    public static final byte HIDDEN = 2;

    /**
     * Horizontal inflation of the bounding box when searching for predators; the vertical
     * inflation is fixed at 4.
     */
    public static final double HUNTER_RANGE = 10.0;
    /**
     * Managed critters are discarded once no player is within this many blocks.
     */
    public static final int MANAGED_RANGE = 96;
    /**
     * Ticks until a shed tail grows back; at 20 ticks per second this is ten minutes.
     */
    public static final int TAIL_REGROW_TICKS = 12000;
    /**
     * Base rest after a kill; killedEntity adds a random 0 to 1199 ticks on top.
     */
    public static final int HUNT_REST_TICKS = 2400;
    /**
     * slowTick adds 20 to dryTicks per dry call and hides only when the total exceeds this, so
     * hiding happens at 1220, on the 61st consecutive dry call.
     */
    public static final int DRY_TICKS = 1200;

    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(GroundCritter.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_VARIANT =
            SynchedEntityData.defineId(GroundCritter.class, EntityDataSerializers.BYTE);
    /**
     * Defaults to 4 and is only reduced for DUNG_BEETLE, where it counts how many more times the
     * group can be eaten before it is discarded.
     */
    private static final EntityDataAccessor<Byte> DATA_COUNT =
            SynchedEntityData.defineId(GroundCritter.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_FLAGS =
            SynchedEntityData.defineId(GroundCritter.class, EntityDataSerializers.BYTE);

    /**
     * Bit in DATA_FLAGS; other bits are kept by setTailless.
     */
    private static final byte FLAG_TAILLESS = 1;

    /**
     * Cache from entity type to kind, keyed by instance identity; every read and write goes
     * through kindOf under its lock.
     */
    private static final Map<EntityType<?>, GroundKind> KINDS = new IdentityHashMap<>();

    private final GroundKind kind;

    /**
     * Overwritten by each scan, so a threat set by scare or hear lasts only until the next scan
     * finds something else or nothing.
     */
    private @Nullable LivingEntity threat;
    /**
     * Squared distance to threat, or Double.MAX_VALUE when scan found none.
     */
    private double threatDistSqr = Double.MAX_VALUE;
    /**
     * Ticks of fear left, decremented each server tick; triggers raise it with Math.max so a
     * weaker trigger never shortens an existing fear.
     */
    private int scared;
    /**
     * Counts ticks spent scared while not hidden and resets to zero once scared runs out;
     * burrowers dig in after more than 30.
     */
    private int fleeTicks;
    /**
     * Advanced by 5 per think call because think runs only every fifth tick.
     */
    private int hideTicks;
    /**
     * Also decremented in steps of 5 by think; 40 therefore lasts about eight think calls.
     */
    private int alertTicks;
    private int callCooldown;
    private int huntRest;
    private int eatRest;
    private int tailRegrow;
    private int dryTicks;
    /**
     * True only for NATURAL or CHUNK_GENERATION spawns; it enables despawning when far away and
     * the discard of long-burrowed critters.
     */
    private boolean wild;
    private boolean managed;

    /**
     * Current and previous-tick animation values, kept on the client so the getters can
     * interpolate between ticks.
     */
    private float hideAnim;
    private float hideAnimO;
    private float alertAnim;
    private float alertAnimO;

    public GroundCritter(EntityType<? extends GroundCritter> type, Level level) {
        super(type, level);
        this.kind = kindOf(type);
    }

    /**
     * Looks up the kind by the type's registry path, caches it, and throws for a type whose path
     * names no kind; the throw happens inside computeIfAbsent, so nothing is cached for that type.
     */
    public static GroundKind kindOf(EntityType<?> type) {
        synchronized (KINDS) {
            return KINDS.computeIfAbsent(type, t -> {
                GroundKind k = GroundKind.byId(BuiltInRegistries.ENTITY_TYPE.getKey(t).getPath());
                if (k == null) {
                    throw new IllegalStateException("not a ground critter: " + t);
                }
                return k;
            });
        }
    }

    /**
     * The field is still null while the superclass constructor runs overridable methods, so those
     * calls fall back to the lookup.
     */
    public GroundKind kind() {
        return kind == null ? kindOf(getType()) : kind;
    }

    @Override
    protected void registerGoals() {
        // Runs from the superclass constructor, before the kind field is assigned.
        GroundKind k = kindOf(getType());
        // Lower numbers take precedence; HoldStillGoal claims MOVE, JUMP and LOOK, so it blocks
        // fleeing, attacking, eating and strolling whenever it runs.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new HoldStillGoal());
        goalSelector.addGoal(2, new FleeGoal());
        // Hunters chase at their flee speed; the target goal runs the wantsToHunt filter on a
        // random interval of 20 and requires line of sight.
        if (k.diet == GroundKind.Diet.SMALL_GAME) {
            goalSelector.addGoal(3, new MeleeAttackGoal(this, k.flee, true));
            targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 20,
                    true, false, (t, level) -> wantsToHunt(t)));
        } else if (k.diet == GroundKind.Diet.INSECTS) {
            goalSelector.addGoal(3, new EatGoal());
        }
        // Strolling is allowed only while roaming and outside the kind's rest hours.
        WaterAvoidingRandomStrollGoal stroll = new WaterAvoidingRandomStrollGoal(this, k.stroll) {
            @Override
            public boolean canUse() {
                return GroundCritter.this.getState() == ROAM
                        && !GroundCritter.this.resting() && super.canUse();
            }
        };
        // The interval is the average number of ticks between stroll attempts.
        stroll.setInterval(k.strollInterval);
        goalSelector.addGoal(5, stroll);
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STATE, ROAM);
        entityData.define(DATA_VARIANT, (byte) 0);
        entityData.define(DATA_COUNT, (byte) 4);
        entityData.define(DATA_FLAGS, (byte) 0);
    }

    public byte getState() {
        return entityData.get(DATA_STATE);
    }

    private void setState(byte state) {
        entityData.set(DATA_STATE, state);
    }

    /**
     * Sets the state directly, without the navigation stop, sound, particles or timer resets that
     * hide and comeOut perform.
     */
    public void forceState(byte state) {
        setState(state);
    }

    public boolean isHidden() {
        return getState() == HIDDEN;
    }

    /**
     * Burrowed critters cannot be picked, cannot be seen as enemies, are immune to most damage and
     * cannot be hunted.
     */
    public boolean isBurrowed() {
        return isHidden() && kind().defence == Defence.BURROW;
    }

    public int getVariant() {
        return entityData.get(DATA_VARIANT);
    }

    /**
     * Clamps into the kind's variant range; for a kind with two variants, 5 is stored as 1 and -3
     * as 0.
     */
    public void setVariant(int variant) {
        entityData.set(DATA_VARIANT, (byte) Mth.clamp(variant, 0, kind().variants().length - 1));
    }

    public int beetleCount() {
        return entityData.get(DATA_COUNT);
    }

    public boolean isTailless() {
        return (entityData.get(DATA_FLAGS) & FLAG_TAILLESS) != 0;
    }

    private void setTailless(boolean tailless) {
        byte f = entityData.get(DATA_FLAGS);
        // Read-modify-write of the flag byte, so bits other than FLAG_TAILLESS are kept.
        entityData.set(DATA_FLAGS, (byte) (tailless ? f | FLAG_TAILLESS : f & ~FLAG_TAILLESS));
    }

    public boolean isWild() {
        return wild;
    }

    public boolean isManaged() {
        return managed;
    }

    /**
     * Clearing wild stops distance despawning; a managed critter instead persists and is removed
     * by slowTick when no player is near.
     */
    public void markManaged() {
        managed = true;
        wild = false;
    }

    public @Nullable LivingEntity threat() {
        return threat;
    }

    public int huntRest() {
        return huntRest;
    }

    /**
     * The config gate applies to every spawn reason; spawners, spawn items and commands then skip
     * the placement checks, and all other reasons need naturalSpot.
     */
    public static boolean checkSpawnRules(EntityType<GroundCritter> type, ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        GroundKind kind = kindOf(type);
        if (!GroundConfig.allows(kind, reason)) {
            return false;
        }
        if (EntitySpawnReason.isSpawner(reason) || reason == EntitySpawnReason.SPAWN_ITEM_USE
                || reason == EntitySpawnReason.COMMAND) {
            return true;
        }
        return naturalSpot(kind, level, pos);
    }

    /**
     * Checks ground tag and open sky first, then the kind's activity window, then its water need.
     * For example, a DUSK_NIGHT kind at bright noon fails, while the same kind in the morning
     * window passes if its need is met.
     */
    public static boolean naturalSpot(GroundKind kind, ServerLevelAccessor level, BlockPos pos) {
        if (!level.getBlockState(pos.below()).is(SPAWNABLE_ON) || !level.canSeeSky(pos)) {
            return false;
        }
        ServerLevel sl = level.getLevel();
        boolean bright = sl.isBrightOutside();
        switch (kind.active) {
            case DAY -> {
                if (!bright) {
                    return false;
                }
            }
            case DUSK_NIGHT -> {
                if (bright && !dusk(sl)) {
                    return false;
                }
            }
            default -> {
            }
        }
        return switch (kind.needs) {
            case RAIN -> sl.isRaining();
            case WATER -> waterNear(level, pos, 6);
            case ANY -> true;
        };
    }

    /**
     * The day clock wraps at 24000; the windows are 11500 to 13500 in the evening and 22500
     * through 500 in the morning, so 24300 reduces to 300 and counts as dusk.
     */
    public static boolean dusk(Level level) {
        long t = level.getOverworldClockTime() % 24000L;
        return (t >= 11500 && t <= 13500) || (t >= 22500) || (t <= 500);
    }

    /**
     * Samples only even offsets from -r to r in x and z, plus four layers from two below to one
     * above; with r = 6 that is 7 by 7 by 4, or 196 block checks, stopping at the first water.
     */
    public static boolean waterNear(LevelReader level, BlockPos pos, int r) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx += 2) {
            for (int dz = -r; dz <= r; dz += 2) {
                for (int dy = -2; dy <= 1; dy++) {
                    m.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    if (level.getFluidState(m).is(FluidTags.WATER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        // Evaluated before the variant and count so every spawn path sets wild.
        wild = reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION;
        GroundKind k = kind();
        RandomSource r = level.getRandom();
        // SNOW kinds take variant 1 where the biome is cold enough to snow at this position; SEXES
        // kinds take 0 or 1 at random.
        switch (k.coat) {
            case SNOW -> {
                BlockPos pos = blockPosition();
                setVariant(level.getBiome(pos).value().coldEnoughToSnow(pos, level.getSeaLevel()) ? 1 : 0);
            }
            case SEXES -> setVariant(r.nextInt(2));
            default -> {
            }
        }
        // A fresh dung beetle group holds 3 or 4 beetles.
        if (k == GroundKind.DUNG_BEETLE) {
            entityData.set(DATA_COUNT, (byte) (3 + r.nextInt(2)));
        }
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    /**
     * Ignores the distance argument; only wild critters may despawn.
     */
    @Override
    public boolean removeWhenFarAway(double distSqr) {
        return wild;
    }

    @Override
    public boolean requiresCustomPersistence() {
        return managed || super.requiresCustomPersistence();
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        // Kinds whose rung grants animal XP drop 1 to 3 points; other kinds drop none.
        return kind().rung.animalXp ? 1 + random.nextInt(3) : 0;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putByte("CritterVariant", (byte) getVariant());
        output.putByte("CritterCount", (byte) beetleCount());
        output.putBoolean("CritterTailless", isTailless());
        output.putInt("CritterTailRegrow", tailRegrow);
        output.putInt("CritterHuntRest", huntRest);
        output.putBoolean("CritterWild", wild);
        output.putBoolean("CritterManaged", managed);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setVariant(input.getByteOr("CritterVariant", (byte) 0));
        // Missing counts default to 4, and stored values are clamped to 1 through 4.
        entityData.set(DATA_COUNT, (byte) Mth.clamp(input.getByteOr("CritterCount", (byte) 4), 1, 4));
        setTailless(input.getBooleanOr("CritterTailless", false));
        tailRegrow = input.getIntOr("CritterTailRegrow", 0);
        huntRest = input.getIntOr("CritterHuntRest", 0);
        // Saves without these keys load as neither wild nor managed, so such critters do not
        // despawn by distance.
        wild = input.getBooleanOr("CritterWild", false);
        managed = input.getBooleanOr("CritterManaged", false);
    }

    @Override
    public void tick() {
        super.tick();
        // The previous values are copied before the step so getHideAnim and getAlertAnim can
        // interpolate; hiding fills in about 7 ticks at 0.15 per tick and alert in 5 ticks at 0.2.
        if (level().isClientSide()) {
            hideAnimO = hideAnim;
            alertAnimO = alertAnim;
            hideAnim = approach(hideAnim, isHidden() ? 1.0F : 0.0F, 0.15F);
            alertAnim = approach(alertAnim, getState() == ALERT ? 1.0F : 0.0F, 0.2F);
        }
    }

    /**
     * Moves v toward target by at most step without overshooting; 0.9 toward 1.0 with step 0.15
     * gives 1.0.
     */
    private static float approach(float v, float target, float step) {
        return v < target ? Math.min(target, v + step) : Math.max(target, v - step);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (isNoAi()) {
            return;
        }
        // Adding the entity id spreads the 5- and 20-tick work of many critters across different
        // ticks.
        int phase = tickCount + getId();

        // Every fifth tick the critter rescans and rethinks; the predator search is included every
        // 20 ticks.
        if (phase % 5 == 0) {
            scan(level, phase % 20 == 0);
            think(level);
        }
        if (scared > 0) {
            scared--;
            if (!isHidden()) {
                fleeTicks++;
            }
        } else {
            fleeTicks = 0;
        }
        if (callCooldown > 0) {
            callCooldown--;
        }
        if (huntRest > 0) {
            huntRest--;
        }
        if (eatRest > 0) {
            eatRest--;
        }
        // The countdown runs only while tailless; the pre-decrement clears the flag on the tick
        // the counter reaches zero.
        if (isTailless() && --tailRegrow <= 0) {
            setTailless(false);
        }
        if (phase % 20 == 0) {
            slowTick(level);
        }
    }

    /**
     * Builds the threat from the nearest eligible player within reach, then lets any nearer hunter
     * replace it; hunter distances are true squared distances and are limited by the search box
     * rather than by reach.
     */
    private void scan(ServerLevel level, boolean hunters) {
        GroundKind k = kind();
        double reach = Math.max(k.fleeRange, k.alertRange);

        Player p = level.getNearestPlayer(getX(), getY(), getZ(), reach * 1.0,
                EntitySelector.NO_CREATIVE_OR_SPECTATOR);
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        if (p != null) {
            // Crouching players count as four times farther away (squared distance).
            double d = distanceToSqr(p) * (p.isCrouching() ? 4.0 : 1.0);
            if (d < reach * reach) {
                best = p;
                bestD = d;
            }
        }

        // The predator search also runs every five ticks while a non-player threat is held, so a
        // chasing predator is tracked closely.
        if (hunters || (threat != null && !(threat instanceof Player))) {
            List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(HUNTER_RANGE, 4, HUNTER_RANGE),
                    e -> e != this && e.isAlive() && isHunter(e));
            for (LivingEntity e : near) {
                double d = distanceToSqr(e);
                if (d < bestD) {
                    best = e;
                    bestD = d;
                }
            }
        }
        threat = best;
        threatDistSqr = bestD;
    }

    /**
     * A hunter must be of another type and in PREDATORS, and must either be at least as large by
     * width plus height or be a mob targeting this critter. For example, 0.6 plus 0.8 is 1.4,
     * which beats 0.4 plus 0.3, or 0.7.
     */
    public boolean isHunter(LivingEntity e) {
        if (e.getType() == getType() || !e.is(PREDATORS)) {
            return false;
        }
        return e.getBbWidth() + e.getBbHeight() >= getBbWidth() + getBbHeight()
                || (e instanceof Mob m && m.getTarget() == this);
    }

    private void think(ServerLevel level) {
        GroundKind k = kind();
        double flee = k.fleeRange;
        // Players are close within the kind's flee range; other hunters are close within a fixed
        // 10 blocks, which is 100 squared.
        boolean close = threat != null
                && (threat instanceof Player ? threatDistSqr < flee * flee : threatDistSqr < 100.0);

        // Hidden critters treat danger within 1.6 times the flee range; with a flee range of 5,
        // that is 8 blocks, or 64 squared.
        if (isHidden()) {
            hideTicks += 5;
            boolean danger = threat != null && threatDistSqr < flee * 1.6 * (flee * 1.6);
            if (danger) {
                scared = Math.max(scared, 40);
            }
            // Coming out needs no danger, no remaining fear, more than 60 hidden ticks, and for
            // rain-needing kinds a wet or shaded spot; wild burrowers that stay down past 900
            // ticks are discarded instead.
            if (!danger && scared <= 0 && hideTicks > 60 && canComeOut(level)) {
                comeOut(level);
            } else if (wild && k.defence == Defence.BURROW && hideTicks > 900) {
                discard();
            }
            return;
        }

        // A close threat cancels ALERT; shells and rollers hide at once, while burrowers first run
        // and dig in only within 2.5 blocks, which is 6.25 squared, or after more than 30 ticks of
        // fleeing.
        if (close) {
            scared = Math.max(scared, 60);
            if (getState() == ALERT) {
                setState(ROAM);
            }
            switch (k.defence) {
                case SHELL, ROLL -> hide(level);
                case BURROW -> {
                    if (threatDistSqr < 6.25 || fleeTicks > 30) {
                        hide(level);
                    }
                }
                default -> {
                }
            }
            if (k.sentinel) {
                call(level, true);
            }
            return;
        }

        // Sentinels watch a player who is inside the alert range but outside the flee range,
        // provided they are not attacking; each think refreshes alertTicks while the player stays.
        if (k.sentinel && threat instanceof Player && threatDistSqr < k.alertRange * k.alertRange
                && getTarget() == null) {
            if (getState() != ALERT) {
                setState(ALERT);
                getNavigation().stop();
            }
            alertTicks = 40;
            call(level, false);
            return;
        }
        // Once the watched player is gone, the state returns to ROAM after about 40 ticks.
        if (getState() == ALERT && (alertTicks -= 5) <= 0) {
            setState(ROAM);
        }
    }

    private boolean canComeOut(ServerLevel level) {
        return kind().needs != Needs.RAIN || !dry(level);
    }

    /**
     * Open sky in daylight with no rain counts as drying conditions.
     */
    private boolean dry(ServerLevel level) {
        return !level.isRaining() && level.isBrightOutside() && level.canSeeSky(blockPosition());
    }

    /**
     * Runs every 20 ticks.
     */
    private void slowTick(ServerLevel level) {
        GroundKind k = kind();
        if (k.needs == Needs.RAIN) {
            dryTicks = dry(level) ? dryTicks + 20 : 0;
            if (dryTicks > DRY_TICKS && !isHidden()) {
                hide(level);
            }
        }
        // Because slowTick recurs every 20 ticks, exactly one call in five has tickCount % 100
        // below 20, so the player check for managed critters runs about every 100 ticks.
        if (managed && tickCount % 100 < 20 && level.getNearestPlayer(this, MANAGED_RANGE) == null) {
            discard();
        }
    }

    /**
     * Entry point for outside scares as well as damage. Shells and rollers hide at once; burrowers
     * hide only when the source is unknown or they have already fled more than 30 ticks, and
     * otherwise flee first.
     */
    public void scare(@Nullable LivingEntity by) {
        scared = Math.max(scared, 80);
        if (by != null) {
            threat = by;
            // Keeps the smaller of the old and new distances, so a previous closer reading
            // survives until the next scan.
            threatDistSqr = Math.min(threatDistSqr, distanceToSqr(by));
        }
        if (level() instanceof ServerLevel sl && !isHidden()) {
            Defence d = kind().defence;
            if (d == Defence.SHELL || d == Defence.ROLL
                    || (d == Defence.BURROW && (by == null || fleeTicks > 30))) {
                hide(sl);
            }
        }
    }

    /**
     * Does nothing if already hidden; otherwise it resets the hide timer and drops any path and
     * attack target, so hunting and moving stop at once.
     */
    public void hide(ServerLevel level) {
        if (isHidden()) {
            return;
        }
        setState(HIDDEN);
        hideTicks = 0;
        getNavigation().stop();
        setTarget(null);
        SoundEvent alarm = kind().alarmSound();
        if (kind().defence == Defence.BURROW) {
            puff(level);
            playSound(SoundEvents.ROOTED_DIRT_BREAK, 0.4F, 1.6F);
        } else if (alarm != null) {
            playSound(alarm, 0.6F, 1.2F);
        }
    }

    public void comeOut(ServerLevel level) {
        if (!isHidden()) {
            return;
        }
        setState(ROAM);
        // Restarts the dryness count so a rain-needing kind does not hide again on the next
        // slowTick.
        dryTicks = 0;
        if (kind().defence == Defence.BURROW) {
            puff(level);
        }
    }

    /**
     * Shows eight particles of the block underneath, spread to 40 percent of the body width, and
     * only when that block is not air.
     */
    private void puff(ServerLevel level) {
        BlockState below = level.getBlockState(blockPosition().below());
        if (!below.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, below),
                    getX(), getY() + 0.1, getZ(), 8, getBbWidth() * 0.4, 0.05, getBbWidth() * 0.4, 0.05);
        }
    }

    /**
     * Rate-limited to one call every 60 to 99 ticks; same-type critters with AI within 12 blocks
     * horizontally and 4 vertically receive this critter's current threat.
     */
    private void call(ServerLevel level, boolean danger) {
        if (callCooldown > 0) {
            return;
        }
        callCooldown = 60 + random.nextInt(40);
        SoundEvent alarm = kind().alarmSound();
        if (alarm != null) {
            playSound(alarm, 0.7F, alarmPitch());
        }
        for (GroundCritter n : level.getEntitiesOfClass(GroundCritter.class,
                getBoundingBox().inflate(12.0, 4, 12.0),
                n -> n != this && n.getType() == getType() && !n.isNoAi())) {
            n.hear(threat, danger);
        }
    }

    /**
     * Hidden listeners ignore calls.
     */
    private void hear(@Nullable LivingEntity threat, boolean danger) {
        if (isHidden()) {
            return;
        }
        // Listeners also wait at least 40 ticks before they can call, which damps echoes through a
        // group.
        callCooldown = Math.max(callCooldown, 40);
        // A danger call adds fear and adopts the caller's threat; a warning call only puts roaming
        // listeners into ALERT for 40 ticks.
        if (danger) {
            scared = Math.max(scared, 50);
            if (threat != null) {
                this.threat = threat;
                this.threatDistSqr = distanceToSqr(threat);
            }
        } else if (getState() == ROAM) {
            setState(ALERT);
            alertTicks = 40;
            getNavigation().stop();
        }
    }

    /**
     * Checked each time the stroll goal asks; ANY kinds never rest, and the other kinds ignore
     * their schedule on one call in four. DAY kinds rest in the dark, and any other non-ANY kind
     * rests in daylight outside dusk.
     */
    private boolean resting() {
        Active a = kind().active;
        if (a == Active.ANY || random.nextInt(4) == 0) {
            return false;
        }
        boolean bright = level().isBrightOutside();
        return a == Active.DAY ? !bright : bright && !dusk(level());
    }

    @Override
    public boolean isPickable() {
        return !isBurrowed() && super.isPickable();
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return !isBurrowed() && super.canBeSeenAsEnemy();
    }

    /**
     * Only damage types tagged to bypass invulnerability reach a burrowed critter.
     */
    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return (isBurrowed() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
                || super.isInvulnerableTo(level, source);
    }

    /**
     * Damage to a withdrawn shell or roller becomes (damage - 1) / 2, so 5 becomes 2 and 1 becomes
     * 0. A roller also deals 1 thorns damage to a living attacker that struck it directly rather
     * than by projectile.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        GroundKind k = kind();
        boolean withdrawn = isHidden()
                && (k.defence == Defence.SHELL || k.defence == Defence.ROLL);
        if (withdrawn) {
            damage = (damage - 1.0F) / 2.0F;
            if (k.defence == Defence.ROLL && source.getDirectEntity() instanceof LivingEntity biter
                    && biter == source.getEntity() && biter != this) {
                biter.hurtServer(level, damageSources().thorns(this), 1.0F);
            }
        }
        boolean hurt = super.hurtServer(level, source, damage);
        if (hurt && isAlive()) {
            LivingEntity by = source.getEntity() instanceof LivingEntity le ? le : null;
            // SMALL_GAME kinds hit by a non-player living attacker are not scared by it.
            if (!isNoAi() && (k.diet != Diet.SMALL_GAME || by == null || by instanceof Player)) {
                scare(by);
            }
            // The tail sheds only while present, so a lizard drops at most one tail per regrowth
            // period.
            if (isLizard(k) && !isTailless() && GroundConfig.on(GroundConfig.LIZARD_TAILS)) {
                shedTail(level);
            }
        }
        return hurt;
    }

    private static boolean isLizard(GroundKind k) {
        return k == GroundKind.VIVIPAROUS_LIZARD || k == GroundKind.SAND_LIZARD;
    }

    public void shedTail(ServerLevel level) {
        setTailless(true);
        tailRegrow = TAIL_REGROW_TICKS;
        spawnAtLocation(level, new ItemStack(ModR12Ground.LIZARD_TAIL.get()));
        playSound(SoundEvents.SLIME_SQUISH_SMALL, 0.5F, 1.6F);
    }

    /**
     * Hunting pauses during post-kill rest or fear. Players, same-type entities and burrowed
     * critters are never targets.
     */
    public boolean wantsToHunt(LivingEntity t) {
        if (huntRest > 0 || scared > 0 || !GroundConfig.on(GroundConfig.STOAT_HUNTS)) {
            return false;
        }
        return t != this && t.isAlive() && t.getType() != getType() && t.is(PREY)
                && !(t instanceof Player) && !(t instanceof GroundCritter gc && gc.isBurrowed());
    }

    /**
     * A SMALL_GAME kill sets a rest of 2400 to 3599 ticks, heals 2 and drops the target.
     */
    @Override
    public boolean killedEntity(ServerLevel level, LivingEntity entity, DamageSource source) {
        if (kind().diet == Diet.SMALL_GAME) {
            huntRest = HUNT_REST_TICKS + random.nextInt(1200);
            heal(2.0F);
            setTarget(null);
        }
        return super.killedEntity(level, entity, source);
    }

    /**
     * A dung beetle group with more than one beetle loses one; a single beetle, or any other kind,
     * is removed.
     */
    public void eatenBy(GroundCritter eater) {
        if (kind() == GroundKind.DUNG_BEETLE && beetleCount() > 1) {
            entityData.set(DATA_COUNT, (byte) (beetleCount() - 1));
        } else {
            discard();
        }
    }

    /**
     * Hidden, dead or untagged critters are never food; lizards accept only dung beetles, and
     * other eaters accept any tagged critter.
     */
    public boolean canEat(GroundCritter food) {
        if (food == this || !food.isAlive() || food.isHidden() || !food.is(INSECT_FOOD)) {
            return false;
        }
        return !isLizard(kind()) || food.kind() == GroundKind.DUNG_BEETLE;
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return isHidden() ? null : kind().ambientSound();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return kind().hurtSound();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return kind().deathSound();
    }

    /**
     * Uses the kind's own step sound when it has one, otherwise the block's.
     */
    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        SoundEvent s = kind().stepSound();
        playSound(s != null ? s : state.getSoundType().getStepSound(), 0.06F, 1.4F);
    }

    public int getAmbientSoundInterval() {
        return 240;
    }

    @Override
    protected float getSoundVolume() {
        return 0.4F;
    }

    /**
     * The per-kind factor scales the usual random voice pitch; unlisted kinds keep 1.0.
     */
    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * voice();
    }

    private float voice() {
        return switch (kind()) {
            case STEPPE_PIKA -> 1.6F;
            case GROUND_SQUIRREL -> 1.35F;
            case STEPPE_VOLE, COMMON_SHREW -> 1.9F;
            case STOAT -> 1.4F;
            case COMMON_TOAD -> 0.7F;
            case VIVIPAROUS_LIZARD, SAND_LIZARD, DUNG_BEETLE -> 1.5F;
            default -> 1.0F;
        };
    }

    /**
     * Alarms vary from the kind's factor up to 0.2 higher.
     */
    private float alarmPitch() {
        return voice() + random.nextFloat() * 0.2F;
    }

    public float getHideAnim(float partialTicks) {
        return Mth.lerp(partialTicks, hideAnimO, hideAnim);
    }

    public float getAlertAnim(float partialTicks) {
        return Mth.lerp(partialTicks, alertAnimO, alertAnim);
    }

    /**
     * Freezes movement and looking while hidden, or while alert and unafraid; fear in ALERT ends
     * the hold so FleeGoal can run.
     */
    private class HoldStillGoal extends Goal {
        HoldStillGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            byte s = getState();
            return s == HIDDEN || (s == ALERT && scared <= 0);
        }

        @Override
        public void start() {
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity t = threat;
            if (getState() == ALERT && t != null) {
                getLookControl().setLookAt(t, 30.0F, 30.0F);
            }
        }
    }

    /**
     * Only RUN and BURROW kinds flee; shell and roll kinds hide instead.
     */
    private class FleeGoal extends Goal {
        private int repath;

        FleeGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            Defence d = kind().defence;
            return scared > 0 && !isHidden()
                    && (d == Defence.RUN || d == Defence.BURROW);
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        /**
         * Starting at zero makes the first tick path immediately, because the pre-decrement gives
         * -1.
         */
        @Override
        public void start() {
            repath = 0;
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            GroundCritter self = GroundCritter.this;
            // Paths are recomputed only when the counter runs out or the current path ends.
            if (--repath > 0 && !self.getNavigation().isDone()) {
                return;
            }
            // Mountain hares repath every 8 to 13 ticks, which makes their escape zigzag; other
            // kinds repath every 20.
            repath = self.kind() == GroundKind.MOUNTAIN_HARE ? 8 + self.random.nextInt(6) : 20;
            // Without a threat, the critter flees from a random point near itself.
            Vec3 from = self.threat != null
                    ? self.threat.position()
                    : self.position().add(self.random.nextGaussian(), 0.0, self.random.nextGaussian());
            // Seeks a point up to 10 blocks away horizontally and 4 vertically, away from the
            // given position; no move is made if none is found.
            Vec3 to = DefaultRandomPos.getPosAway(self, 10, 4, from);
            if (to != null) {
                self.getNavigation().moveTo(to.x, to.y, to.z, self.kind().flee);
            }
        }
    }

    /**
     * Hunts down edible critters nearby and consumes them on contact.
     */
    private class EatGoal extends Goal {
        private @Nullable GroundCritter food;
        private int ticks;

        EatGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            GroundCritter self = GroundCritter.this;
            // When not resting from eating, not scared and roaming, only one check in 40 searches,
            // for the closest edible critter within 8 blocks horizontally and 3 vertically.
            if (self.eatRest > 0 || self.scared > 0 || self.getState() != ROAM || self.random.nextInt(40) != 0) {
                return false;
            }
            GroundCritter best = null;
            double bestD = Double.MAX_VALUE;
            for (GroundCritter c : self.level().getEntitiesOfClass(GroundCritter.class,
                    self.getBoundingBox().inflate(8, 3, 8), self::canEat)) {
                double d = self.distanceToSqr(c);
                if (d < bestD) {
                    best = c;
                    bestD = d;
                }
            }
            food = best;
            return best != null;
        }

        /**
         * A chase gives up after 300 ticks, or when the food is no longer edible or this critter
         * stops roaming calmly.
         */
        @Override
        public boolean canContinueToUse() {
            GroundCritter self = GroundCritter.this;
            return food != null && self.canEat(food) && ticks < 300 && self.scared <= 0 && self.getState() == ROAM;
        }

        @Override
        public void start() {
            ticks = 0;
        }

        @Override
        public void stop() {
            food = null;
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            GroundCritter self = GroundCritter.this;
            GroundCritter f = food;
            if (f == null) {
                return;
            }
            ticks++;
            self.getLookControl().setLookAt(f, 30.0F, 30.0F);
            // Contact distance is 0.9 plus half of both widths; widths of 0.4 and 0.3 give 1.25
            // blocks, or 1.5625 squared.
            double reach = 0.9 + (self.getBbWidth() + f.getBbWidth()) * 0.5;
            if (self.distanceToSqr(f) < reach * reach) {
                f.eatenBy(self);
                self.playSound(SoundEvents.GENERIC_EAT.value(), 0.4F, 1.6F);
                // After eating, the critter rests for 600 to 1199 ticks before canUse will search
                // again.
                self.eatRest = 600 + self.random.nextInt(600);
                food = null;
            } else if (ticks % 10 == 1) {
                // The path is refreshed every 10 ticks, starting on the first tick, at 1.4 times
                // the stroll speed and never below 0.15.
                self.getNavigation().moveTo(f, Math.max(self.kind().stroll * 1.4, 0.15));
            }
        }
    }
}
