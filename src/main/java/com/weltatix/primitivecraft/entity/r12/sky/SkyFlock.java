package com.weltatix.primitivecraft.entity.r12.sky;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r14.cold.ColdSky;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * One mob is a whole flock: visually it is a number of tiny birds (the model draws getBirds()
 * of them), and gameplay-wise it is a single body that is cheap to simulate.
 *
 * Flying uses a smoothed steering step instead of vanilla navigation: the flock eases
 * toward its desired velocity every tick, so turns are smooth. The surface sampler reruns
 * every five ticks, player reactions every ten.
 */
public class SkyFlock extends Mob {

    // Synced flags
    public static final int FLAG_MURMUR = 1;
    public static final int FLAG_PERCHED = 2;

    /** Ticks a flock bursts away after being startled. */
    public static final int SCATTER_TICKS = 60;
    public static final int HIT_COOLDOWN = 4;

    // Perch states.
    public static final int FLY = 0;
    public static final int LANDING = 1;
    public static final int PERCHED = 2;
    /** Ticks allowed to reach a perch site before the approach is given up. */
    private static final int LANDING_TIMEOUT = 240;

    private static final TagKey<Biome> OPEN_LAND = TagKey.create(Registries.BIOME, PrimitiveCraft.id("sky/open_land"));
    private static final TagKey<Biome> WETLAND = TagKey.create(Registries.BIOME, PrimitiveCraft.id("sky/wetland"));

    // Synced: BIRDS drives rendering, SCATTER mirrors the scatter countdown.
    private static final EntityDataAccessor<Byte> DATA_BIRDS = SynchedEntityData.defineId(SkyFlock.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_SCATTER = SynchedEntityData.defineId(SkyFlock.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_FLAGS = SynchedEntityData.defineId(SkyFlock.class, EntityDataSerializers.BYTE);

    // Server tick time totals, for profiling.
    public static long statNanos;
    public static long statTicks;

    // Test hooks. The first, when set, replaces the time and biome conditions in
    // murmurationHere; the second makes every spawn bring its companion.
    public static Boolean murmurConditionsOverride;
    public static boolean forceCompanion;

    public final SkySpecies species;

    // ---- Server simulation fields (not networked) ----
    private @Nullable Vec3 home;
    private @Nullable Vec3 waypoint;
    private Vec3 heading = Vec3.ZERO;   // travel direction
    private Vec3 driftDir = Vec3.ZERO;  // direction the home point slowly drifts
    private Vec3 fleeDir = Vec3.ZERO;
    private double altitude = -1;       // blocks above the floor; <0 = not yet rolled
    private double groundY = Double.NaN;
    private int life = -1;              // ticks left in the sky; <0 = not rolled yet
    private boolean leaving;            // flying off for good
    private boolean resting;            // migratory flock on a rest: lazes near home
    private int scatterTicks;
    private int lastHit = -100;
    private int nextCall;
    // Set when the config forbids this spawn; the flock is discarded on its first server tick.
    private boolean discardOnTick;
    // Perching: flyTimer counts down airborne time; once spent the flock looks for a perch.
    // Followers land when their leader does.
    private int perchState = FLY;
    private int flyTimer = -1;
    private int perchTimer;
    private int landingTicks;
    /** Landing target, chosen once per approach. */
    private @Nullable Vec3 perchSite;
    /** Flock this one flies in formation with, if any. */
    private @Nullable SkyFlock leader;
    private Vec3 leaderOffset = Vec3.ZERO;
    // Client-side
    private float scatterAnim, scatterAnimO;
    private float perchAnim, perchAnimO;
    private int lastBirds = -1;
    /** Client-side: recently killed birds still falling — {birdIndex, spawnTick}. */
    public final List<int[]> falling = new ArrayList<>();
    // Per-slot perched anchor offsets (birds land spread out).
    public float[] perchDx = new float[0], perchDy = new float[0], perchDz = new float[0];
    public long perchKey = Long.MIN_VALUE;

    // Scratch state for species traits, used by ColdSky.
    public @Nullable Vec3 traitNest;
    public @Nullable UUID traitTarget;
    public int traitTimer;
    public int traitCount;
    public int traitCooldown;

    public SkyFlock(EntityType<? extends SkyFlock> type, Level level) {
        super(type, level);
        this.species = SkySpecies.of(type);
        this.noPhysics = true;
        this.blocksBuilding = false;
        this.setNoGravity(true);
        this.nextCall = random.nextInt(Math.max(1, species.callInterval));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 6.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    /**
     * Own spawn rule: the config decides first; only natural and chunk-generation spawns
     * additionally need open sky.
     */
    public static boolean checkSpawnRules(EntityType<SkyFlock> type, ServerLevelAccessor level, EntitySpawnReason reason,
                                          BlockPos pos, RandomSource random) {
        SkySpecies s = SkySpecies.of(type);
        if (!SkyConfig.allowsSpawn(s, reason)) return false;
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) return true;
        // Never birds in a cave or under a ceiling.
        return level.canSeeSky(pos.above());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        SkySpecies s = SkySpecies.of(getType());
        entityData.define(DATA_BIRDS, (byte) ((s.minBirds + s.maxBirds) / 2));
        entityData.define(DATA_SCATTER, (byte) 0);
        entityData.define(DATA_FLAGS, (byte) 0);
    }

    /** Render capacity per flock: covers the murmuration cap for species that murmur. */
    public static int slotsFor(SkySpecies s) {
        // 72 must stay at least as large as the cap in drawMurmuration, since setBirds clamps to
        // this value.
        if (s.murmurs) return 72;
        // Non-insect flocks get six spare slots beyond maxBirds.
        return s.insect ? s.maxBirds : s.maxBirds + 6;
    }

    /** Roll a flock size, weighted toward small groups. */
    public static int drawBirds(SkySpecies s, RandomSource random) {
        double u = random.nextDouble();
        // Flock size is skewed toward the minimum: with u uniform in [0,1), u^1.5 sits below u.
        // For min 3, max 10 and u = 0.5: 8 * 0.354 = 2.83, floored to 2, so n = 5 before scaling.
        int n = s.minBirds + (int) Math.floor((s.maxBirds - s.minBirds + 1) * Math.pow(u, 1.5));
        n = (int) Math.round(n * SkyConfig.doubleValue(SkyConfig.FLOCK_SIZE_SCALE));
        // The configured size cap applies to birds only; insect swarms are exempt.
        if (!s.insect) n = Math.min(n, SkyConfig.intValue(SkyConfig.MAX_FLOCK_SIZE));
        // The result always lands in 1..slotsFor(s), whatever the scale or cap give, so the
        // renderer never sees zero birds or more than it has slots for.
        return Mth.clamp(n, 1, slotsFor(s));
    }

    public static int drawMurmuration(RandomSource random) {
        int lo = SkyConfig.intValue(SkyConfig.MURMURATION_MIN);
        int hi = Math.max(lo, SkyConfig.intValue(SkyConfig.MURMURATION_MAX));
        // Raising hi to at least lo keeps the nextInt bound positive when the configured max is
        // below the min. The result is capped at 72, the murmuration slot count in slotsFor.
        return Math.min(72, lo + random.nextInt(hi - lo + 1));
    }

    /** Murmurations: a lucky roll at the right time of day, in open land or wetland, away from other shows. */
    public static boolean murmurationHere(ServerLevel level, Vec3 at, RandomSource random) {
        if (!SkyConfig.on(SkyConfig.MURMURATIONS)
                || random.nextDouble() >= SkyConfig.doubleValue(SkyConfig.MURMURATION_CHANCE)) return false;
        // A non-null override replaces the time and biome checks. True skips them and false
        // forbids the murmuration outright, but the spacing check still runs either way.
        Boolean forced = murmurConditionsOverride; // overrides the conditions, keeps the spacing check
        if (forced == null) {
            if (SkyLife.timeOfDay(level) != 2) return false;
            Holder<Biome> biome = level.getBiome(BlockPos.containing(at));
            if (!(biome.is(OPEN_LAND) || biome.is(WETLAND))) return false;
        } else if (!forced) return false;
        return !murmurationNear(level, at, SkyConfig.intValue(SkyConfig.MURMURATION_SPACING));
    }

    public static boolean murmurationNear(ServerLevel level, Vec3 at, double radius) {
        // The box spans the full build height, so only horizontal distance counts toward the
        // spacing.
        AABB box = new AABB(at.x - radius, level.getMinY(), at.z - radius,
                at.x + radius, level.getMaxY() + 1, at.z + radius);
        return !level.getEntitiesOfClass(SkyFlock.class, box,
                f -> f.isAlive() && f.isMurmuration()).isEmpty();
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        RandomSource r = this.random;
        SkySpecies s = this.species;
        // A spawn the config forbids is discarded on the first server tick.
        if (!SkyConfig.allowsSpawn(s, reason)) discardOnTick = true;
        boolean murmur = s.murmurs && murmurationHere(level.getLevel(), this.position(), r);
        setMurmuration(murmur);
        setBirds(murmur ? drawMurmuration(r) : drawBirds(s, r));
        // Migratory flocks spawn either travelling or on a rest, flying lower.
        this.resting = s.behaviour == SkySpecies.Behaviour.MIGRATE && r.nextFloat() < s.restChance;
        this.altitude = resting ? 10.0 + r.nextDouble() * 8.0
                : s.altMin + r.nextDouble() * (s.altMax - s.altMin);
        this.life = lifespan(s, r, resting);
        double a = r.nextDouble() * Math.PI * 2.0;
        this.heading = new Vec3(Math.cos(a), 0, Math.sin(a));
        double d = r.nextDouble() * Math.PI * 2.0;
        this.driftDir = new Vec3(Math.cos(d), 0, Math.sin(d));
        // Math.max(1, ...) keeps nextInt valid when flyMax equals flyMin. The same guard recurs
        // wherever flyTimer or perchTimer is rolled.
        this.flyTimer = s.flyMin + r.nextInt(Math.max(1, s.flyMax - s.flyMin));
        // Commands, structures and loaded entities keep the position they were given. Only other
        // spawns are lifted to altitude and may bring a companion.
        boolean placed = reason != EntitySpawnReason.COMMAND && reason != EntitySpawnReason.STRUCTURE
                && reason != EntitySpawnReason.LOAD;
        if (placed) {
            // Start at the rolled altitude above the ground, kept 8 blocks under the build limit.
            double ground = groundAt(level, this.getX(), this.getZ(), s.understory);
            // For an unloaded column the flock keeps its spawn Y.
            if (!Double.isNaN(ground)) {
                // The target is capped 8 blocks under the build limit. The half box height is
                // subtracted so the box centre, not its feet, sits at the altitude.
                double y = Math.min(ground + this.altitude, level.getMaxY() - 8.0) - s.boxHeight * 0.5;
                this.snapTo(this.getX(), y, this.getZ(),
                        (float) Math.toDegrees(Math.atan2(-heading.x, heading.z)), 0.0f);
            }
            maybeBringCompanion(level, r);
        }
        // Home is taken after the snap, so it is at the flight height.
        this.home = this.position();
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    /** Ticks a flock stays in the sky, rolled once at spawn. */
    private static int lifespan(SkySpecies s, RandomSource r, boolean resting) {
        // A resting flock lingers longer than a travelling one.
        if (resting) return 3600 + r.nextInt(3600);
        return switch (s.behaviour) {
            case MIGRATE -> 6000; // passes through in ~5 min
            case ROAM -> 3600 + r.nextInt(3600);
            case HOVER -> 2400 + r.nextInt(2400);
        };
    }

    // A spawn may bring a small band of the species' companion flying in formation
    // (probability scaled by MIXED_FLOCK_CHANCE).
    private void maybeBringCompanion(ServerLevelAccessor level, RandomSource r) {
        SkySpecies other = species.companion();
        // A follower never brings its own companion, and a murmuration never brings one.
        if (other == null || this.leader != null || this.isMurmuration()) return;
        // The chance is the species' companionChance times the configured MIXED_FLOCK_CHANCE. For
        // example, 0.3 * 0.5 gives a 15 % chance per spawn.
        if (!forceCompanion && r.nextDouble() >= this.species.companionChance * SkyConfig.doubleValue(SkyConfig.MIXED_FLOCK_CHANCE)) return;
        // The companion must also pass the config check, as if it were a natural spawn.
        if (!SkyConfig.allowsSpawn(other, EntitySpawnReason.NATURAL)) return;
        var type = ModR12Sky.type(other);
        SkyFlock mate = type.create(level.getLevel(), EntitySpawnReason.EVENT);
        if (mate == null) return;
        mate.snapTo(this.getX() + r.nextGaussian() * 2.0, this.getY() + r.nextGaussian(),
                this.getZ() + r.nextGaussian() * 2.0, this.getYRot(), 0.0f);
        // The band has 2 to 5 birds, never more than the companion species' maxBirds.
        mate.setBirds(Math.min(other.maxBirds, 2 + r.nextInt(4)));
        mate.leader = this;
        mate.leaderOffset = new Vec3(r.nextGaussian() * 2.5, r.nextGaussian(), r.nextGaussian() * 2.5);
        mate.altitude = this.altitude;
        mate.resting = this.resting;
        mate.life = this.life; // the pair arrives and departs as a unit
        mate.home = mate.position();
        // Sharing the fly timer keeps the pair's perching decisions in step.
        mate.flyTimer = this.flyTimer;
        // A persistent leader keeps its companion persistent too.
        if (this.isPersistenceRequired()) mate.setPersistenceRequired();
        level.addFreshEntity(mate);
    }

    // ---- State accessors ----

    /**
     * Points the flock's heading toward a target instead of its random spawn heading.
     * The target is jittered by up to 30 blocks on each axis.
     */
    public void aimAcross(Vec3 target, RandomSource random) {
        // Only the horizontal direction matters: the jitter is ±30 blocks on x and z, and y is
        // dropped.
        Vec3 to = new Vec3(target.x - this.getX() + (random.nextDouble() - 0.5) * 60.0, 0,
                target.z - this.getZ() + (random.nextDouble() - 0.5) * 60.0);
        // Targets within one block of the flock keep the old heading, so normalize never sees a
        // near-zero vector.
        if (to.lengthSqr() > 1.0) {
            this.heading = to.normalize();
            this.setYRot((float) Math.toDegrees(Math.atan2(-heading.x, heading.z)));
        }
    }

    public int getBirds() {
        // The byte is read unsigned, so counts up to 255 come back intact.
        return this.entityData.get(DATA_BIRDS) & 0xFF;
    }

    public void setBirds(int birds) {
        // Clamped to the render capacity; slotsFor never exceeds 72, so the byte cast cannot wrap.
        this.entityData.set(DATA_BIRDS, (byte) Mth.clamp(birds, 0, slotsFor(species)));
    }

    private void setFlag(int flag, boolean on) {
        int f = this.entityData.get(DATA_FLAGS);
        this.entityData.set(DATA_FLAGS, (byte) (on ? (f | flag) : (f & ~flag)));
    }

    public boolean isMurmuration() {
        return (this.entityData.get(DATA_FLAGS) & FLAG_MURMUR) != 0;
    }

    public void setMurmuration(boolean murmur) {
        setFlag(FLAG_MURMUR, murmur);
    }

    public boolean isPerched() {
        return (this.entityData.get(DATA_FLAGS) & FLAG_PERCHED) != 0;
    }

    /** Server-side perch state: FLY, LANDING or PERCHED. */
    public int getPerchState() {
        return perchState;
    }

    public boolean isResting() {
        return resting;
    }

    public void setResting(boolean resting) {
        this.resting = resting;
    }

    public @Nullable SkyFlock getLeader() {
        return leader;
    }

    public boolean isScattering() {
        return this.scatterTicks > 0 || this.entityData.get(DATA_SCATTER) > 0;
    }

    public boolean isLeaving() {
        return this.leaving;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public @Nullable Vec3 getHome() {
        return this.home;
    }

    public void setHome(Vec3 home) {
        this.home = home;
        this.waypoint = null;
    }

    public int getLife() {
        return this.life;
    }

    public void setLife(int life) {
        this.life = life;
    }

    /** Makes the flock try to land on its next perching check. */
    public void landNow() {
        flyTimer = 0;
        // Resetting to FLY makes perching() take the FLY branch. With flyTimer at 0, the
        // pre-decrement there reaches -1 and a landing is tried.
        perchState = FLY;
    }

    // ---- Client-visual sync ----

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (key.equals(DATA_BIRDS) && this.level().isClientSide()) {
            int now = getBirds();
            // On the client, a drop in the bird count queues the lost slot indices to animate
            // falling. At most 6 are queued at once.
            if (lastBirds > now) {
                for (int i = now; i < lastBirds && falling.size() < 6; i++)
                    falling.add(new int[]{i, tickCount});
            }
            lastBirds = now;
        }
    }

    // ---- Persistence & physics opt-outs ----

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Birds", getBirds());
        output.putDouble("Altitude", altitude);
        output.putInt("Life", life);
        output.putBoolean("Murmuration", isMurmuration());
        output.putBoolean("Resting", resting);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // The murmur flag is restored before the bird count because setBirds clamps to slotsFor,
        // and the saved flag is not yet set at that point.
        setFlag(FLAG_MURMUR, input.getBooleanOr("Murmuration", false));
        setBirds(input.getIntOr("Birds", (species.minBirds + species.maxBirds) / 2));
        // -1 marks the altitude as not yet known; customServerAiStep then derives it from the
        // current height above ground.
        this.altitude = input.getDoubleOr("Altitude", -1.0);
        // -1 marks the life as not rolled; it is rolled on the first server tick.
        this.life = input.getIntOr("Life", -1);
        this.resting = input.getBooleanOr("Resting", false);
    }

    @Override
    public boolean shouldBeSaved() {
        // Flocks are scenery: only persistent or named ones are remembered across a chunk unload.
        return super.shouldBeSaved() && (isPersistenceRequired() || hasCustomName());
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    protected void pushEntities() {
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public boolean isIgnoringBlockTriggers() {
        return true; // never trigger pressure plates / buttons / soul sand
    }

    @Override
    protected void applyEffectsFromBlocks() {
    }

    @Override
    protected void checkFallDamage(double ya, boolean onGround, BlockState onState, BlockPos pos) {
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        return false;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    @Override
    public void knockback(double power, double xd, double zd) {
        // Flocks ignore knockback.
    }

    // ---- Lifecycle: despawn handled in checkDespawn ----

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        return false;
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return species.xpPerBird;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Honor the species render range.
        double range = species.renderRange * this.getViewScale();
        return distance < range * range;
    }

    // ---- Sounds: the periodic `call` replaces the ambient sound ----

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return species.insect ? SoundEvents.SILVERFISH_HURT : SoundEvents.PARROT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return species.insect ? SoundEvents.SILVERFISH_DEATH : SoundEvents.PARROT_DEATH;
    }

    // ---- Combat ----

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        if (this.isInvulnerableTo(level, source) || this.isDeadOrDying()) return false;
        // The void, /kill and huge damage remove the whole flock at once.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) || damage >= 1e3F) {
            return super.hurtServer(level, source, damage);
        }
        // Fire, fall, drowning and sourceless damage (other than explosions) are ignored.
        if (source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypeTags.IS_DROWNING) || source.is(DamageTypeTags.IS_FIRE)
                || (source.getEntity() == null && source.getDirectEntity() == null && !source.is(DamageTypeTags.IS_EXPLOSION))) {
            return false;
        }
        // Rapid repeated hits must not strip a whole flock at once.
        if (tickCount - lastHit < HIT_COOLDOWN) return false;
        lastHit = tickCount;
        int birds = getBirds();
        // Insects lose a quarter of the swarm per hit; birds thin one or two at a time.
        int kills = species.insect ? Math.max(1, Math.round(birds * 0.25F)) : (damage >= 12.0F ? 2 : 1);
        Player player = source.getEntity() instanceof Player p ? p : null;
        if (player != null) {
            this.setLastHurtByPlayer(player, 100);
        }
        if (source.getEntity() instanceof LivingEntity attacker) {
            this.setLastHurtByMob(attacker);
        }

        Vec3 from = source.getSourcePosition() != null ? source.getSourcePosition()
                : this.position().add(this.random.nextGaussian(), -4.0, this.random.nextGaussian());
        scatter(from);
        // If the hit would take every remaining bird, the flock dies as a whole through vanilla
        // damage.
        if (kills >= birds) {
            return super.hurtServer(level, source, Float.MAX_VALUE);
        }
        setBirds(birds - kills);
        if (!species.insect) {
            level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, Items.FEATHER),
                    this.getX(), this.getY(0.5), this.getZ(), 10, 0.4, 0.3, 0.4, 0.05);
            // Each bird knocked out of the flock rolls the loot table once.
            if (SkyConfig.on(SkyConfig.HUNTING_DROPS)) {
                Optional<ResourceKey<LootTable>> table = this.getLootTable();
                // The loot table is rolled once per killed bird. The flock's final death is
                // handled by vanilla drops.
                for (int k = 0; k < kills && table.isPresent(); k++) {
                    this.dropFromLootTable(level, source, player != null, table.get());
                }
                if (player != null && species.xpPerBird > 0) {
                    // XP for killed birds is awarded only when a player did the killing, and only
                    // when HUNTING_DROPS is on.
                    ExperienceOrb.award(level, this.position(), species.xpPerBird * kills);
                }
            }
        }
        playSound(getHurtSound(source), getSoundVolume(), getVoicePitch());
        return true;
    }

    /** Birds spook at a player close enough — sneaking players get closer. */
    public boolean spookedBy(Player p) {
        if (p.isSpectator()) return false;
        // Sneaking halves the range, so the spook area shrinks to a quarter.
        double r = species.spookRange * (p.isShiftKeyDown() ? 0.5 : 1.0);
        return p.distanceToSqr(this.getX(), this.getY(0.5), this.getZ()) < r * r;
    }

    public void scatter(Vec3 from) {
        Vec3 away = new Vec3(this.getX() - from.x, 0, this.getZ() - from.z);
        // When the threat is right on top of the flock, a random direction replaces a zero vector
        // that cannot be normalized.
        if (away.lengthSqr() < 1e-4) {
            double a = random.nextDouble() * Math.PI * 2.0;
            away = new Vec3(Math.cos(a), 0, Math.sin(a));
        }
        this.fleeDir = away.normalize();
        // The flap sound plays only when a calm flock is startled, not on repeat scatters.
        if (this.scatterTicks == 0) {
            playSound(SoundEvents.PHANTOM_FLAP, species.insect ? 0.2F : 1.2F, species.insect ? 2.0F : 1.4F);
        }
        if (this.perchState != FLY) {
            takeOff(); // birds burst from the perch the moment they are startled
        }
        this.scatterTicks = SCATTER_TICKS;
        this.entityData.set(DATA_SCATTER, (byte) SCATTER_TICKS);
        // Migrating flocks that are travelling keep their home, so they continue on their route.
        if (this.home != null && (species.behaviour != SkySpecies.Behaviour.MIGRATE || resting)) {
            // Move home along the flee direction so the flock does not fly straight back
            // when the scatter ends; hovering flocks only hop a short way.
            double reach = species.behaviour == SkySpecies.Behaviour.HOVER ? 4.0 : 24.0;
            this.home = position().add(fleeDir.scale(reach));
            this.waypoint = null;
        }
    }

    // ---- Ticking ----

    @Override
    protected void tickDeath() {
        // Removed at once, without a death animation.
        if (!this.level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public void tick() {
        // Timing is measured only on the server; the client path never reads t0.
        long t0 = this.level().isClientSide() ? 0L : System.nanoTime();
        super.tick();
        if (this.level().isClientSide()) {
            scatterAnimO = scatterAnim;
            boolean scat = this.entityData.get(DATA_SCATTER) > 0;
            // The scatter animation rises over 10 ticks and fades over 40.
            scatterAnim = scat ? Math.min(1.0f, scatterAnim + 0.1f) : Math.max(0.0f, scatterAnim - 0.025f);
            perchAnimO = perchAnim;
            // Settling onto a perch is slow; takeoff is quick.
            perchAnim = isPerched() ? Math.min(1.0f, perchAnim + 0.05f) : Math.max(0.0f, perchAnim - 0.12f);
            // Falling birds are dropped after 40 ticks.
            falling.removeIf(f -> tickCount - f[1] > 40);
            // The first client tick records the count, so the initial sync does not look like
            // losses.
            if (lastBirds < 0) lastBirds = getBirds();
        } else {
            statNanos += System.nanoTime() - t0;
            statTicks++;
        }
    }

    public float getScatterAnim(float partialTicks) {
        float s = Mth.lerp(partialTicks, scatterAnimO, scatterAnim);
        // A newly arrived flock spreads out over ~2 s instead of appearing fully formed.
        float arrive = 1.0f - Math.min(1.0f, (tickCount + partialTicks) / 40.0f);
        return Math.max(s, arrive * arrive);
    }

    public float getPerchAnim(float partialTicks) {
        return Mth.lerp(partialTicks, perchAnimO, perchAnim);
    }

    @Override
    public void travel(Vec3 input) {
        // No MoveControl, no gravity: movement is the server pushing a velocity, clients interpolate.
        this.move(MoverType.SELF, getDeltaMovement());
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // This check runs before anything else, so a forbidden spawn never moves or sounds.
        if (discardOnTick) {
            this.discard();
            return;
        }

        SkySpecies s = this.species;
        if (this.home == null) {
            this.home = this.position();
        }
        if (this.life < 0) {
            this.life = lifespan(s, random, this.resting);
        }
        if (this.flyTimer < 0) {
            this.flyTimer = s.flyMin + random.nextInt(Math.max(1, s.flyMax - s.flyMin));
        }
        // Adopt a live altitude for saved flocks (first server tick after a chunk load).
        if (this.altitude < 0) {
            double ground = groundAt(level, this.getX(), this.getZ(), s.understory);
            // With unloaded ground, the species minimum altitude is used. Otherwise the current
            // height above ground is kept, clamped to 0.5..max(altMax, 1).
            this.altitude = Double.isNaN(ground) ? s.altMin : Mth.clamp(this.getY() - ground, 0.5, Math.max(s.altMax, 1.0));
        }

        // A follower whose leader is gone leaves soon.
        if (this.leader != null && (this.leader.isRemoved() || !this.leader.isAlive())) {
            this.leader = null;
            // The orphan gets at most 400 more ticks.
            this.life = Math.min(this.life, 400);
        }

        // Adding the entity id staggers the periodic checks, so flocks do not all run them on the
        // same tick.
        int phase = tickCount + getId();
        // Outside its active hours, or in rain for clear-weather species, the flock leaves soon.
        if (phase % 100 == 0 && !hasCustomName()) {
            boolean wrongHour = !s.activeAt(SkyLife.timeOfDay(level));
            boolean wrongWeather = s.clearOnly && level.isRaining();
            // The flock gets at most 100 more ticks.
            if (wrongHour || wrongWeather) this.life = Math.min(this.life, 100);
        }

        // Departure once the life timer runs out; named flocks stay.
        if (!this.leaving && !hasCustomName()) {
            // The decrement happens only while not leaving. Once leaving, the flock flies until
            // checkDespawn removes it.
            if (--this.life <= 0) leave(level);
        }

        // Scatter countdown; when calm, a nearby player may startle the flock.
        if (this.scatterTicks > 0) {
            this.scatterTicks--;
            // Sync to clients only every 20 ticks and at zero, to limit network traffic.
            if (this.scatterTicks == 0 || this.scatterTicks % 20 == 0) {
                this.entityData.set(DATA_SCATTER, (byte) this.scatterTicks);
            }
        } else if (phase % 10 == 0 && SkyConfig.on(SkyConfig.SCATTER)) {
            // The range filter is the species spookRange, and spookedBy then applies the sneak
            // halving.
            Player p = level.getNearestPlayer(this.getX(), this.getY(0.5), this.getZ(), s.spookRange, e -> e instanceof Player pl && spookedBy(pl));
            if (p != null) scatter(p.position());
        }

        perching(level);

        // Species traits may steer the flock themselves; a perched flock stays put.
        boolean traitSteered = s.trait != SkySpecies.Trait.NONE && this.scatterTicks == 0
                && ColdSky.act(this, level, phase);
        if (!traitSteered && this.perchState != PERCHED) {
            steer(level, phase);
        }

        if (s.call != null && --this.nextCall <= 0) {
            // The next call comes in interval/2 to 1.5*interval ticks. callInterval must be
            // positive here.
            this.nextCall = s.callInterval / 2 + random.nextInt(s.callInterval);
            playSound(s.call, s.callVolume, s.callPitch * (0.9f + 0.2f * random.nextFloat()));
        }
    }

    // ---- Perching: land on trees/ground/water, sit a while, take off again ----

    private boolean mayPerch() {
        return species.perches() && SkyConfig.on(SkyConfig.PERCHING)
                && !isMurmuration() && !this.leaving && this.scatterTicks == 0
                && (species.behaviour != SkySpecies.Behaviour.MIGRATE || resting);
    }

    private void perching(ServerLevel level) {
        SkySpecies s = species;
        switch (this.perchState) {
            case FLY -> {
                // Followers land when their leader does.
                if (this.leader != null) {
                    // Followers never use their own fly timer; they try to land only while the
                    // leader is not flying.
                    if (this.leader.perchState != FLY && mayPerch()) tryLand(level);
                    return;
                }
                if (--this.flyTimer > 0) return;
                if (mayPerch()) tryLand(level);
                if (this.perchState == FLY) {
                    // When no landing happened, the flock retries after 100 to 299 ticks.
                    this.flyTimer = 100 + random.nextInt(200); // no perch here: keep flying
                    this.waypoint = null;
                }
            }
            case LANDING -> {
                // Give up and take off again if the site is gone, the approach timed out,
                // or perching is no longer allowed.
                if (perchSite == null || ++this.landingTicks > LANDING_TIMEOUT
                        || !mayPerchWhileLanding()) {
                    takeOff();
                    return;
                }
                Vec3 to = perchSite.subtract(position());
                // The flock snaps onto the site within 1.5 blocks horizontally and 0.8 vertically.
                if (to.horizontalDistanceSqr() < 2.25 && Math.abs(to.y) < 0.8) {
                    snapTo(perchSite.x, perchSite.y, perchSite.z, this.getYRot(), 0f);
                    setDeltaMovement(Vec3.ZERO);
                    perchState = PERCHED;
                    perchTimer = s.perchMin + random.nextInt(Math.max(1, s.perchMax - s.perchMin));
                    setFlag(FLAG_PERCHED, true);
                }
            }
            case PERCHED -> {
                this.setDeltaMovement(Vec3.ZERO);
                // A perched follower takes off as soon as its leader is flying again.
                if (--perchTimer <= 0 || (leader != null && leader.perchState == FLY)) takeOff();
            }
            // An unknown state falls back to FLY.
            default -> perchState = FLY;
        }
    }

    /** Conditions that must keep holding while a landing approach is in progress. */
    private boolean mayPerchWhileLanding() {
        return SkyConfig.on(SkyConfig.PERCHING) && !this.leaving && this.scatterTicks == 0;
    }

    /**
     * Looks for a perch site under the flock (or under its formation slot for followers)
     * and starts a landing approach if one is found.
     */
    private void tryLand(ServerLevel level) {
        // Followers sample under their formation slot, so each one perches at its own spot.
        Vec3 at = leader != null ? leader.position().add(leaderOffset.x, 0, leaderOffset.z) : position();
        Vec3 site = perchSiteAt(level, species, at.x, at.z);
        if (site == null) return;
        this.perchSite = site;
        this.perchState = LANDING;
        this.landingTicks = 0;
    }

    /**
     * The perch position for this species at (x,z), or null if the surface there does not
     * suit it or the chunk is not loaded.
     */
    public static @Nullable Vec3 perchSiteAt(ServerLevel level, SkySpecies s, double x, double z) {
        int bx = Mth.floor(x), bz = Mth.floor(z);
        if (!level.hasChunkAt(bx, bz)) return null;
        // Understory species look below the leaves; everyone else uses the canopy top.
        int top = level.getHeight(s.understory ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.MOTION_BLOCKING, bx, bz);
        BlockPos below = new BlockPos(bx, top - 1, bz);
        BlockState state = level.getBlockState(below);
        boolean water = level.getFluidState(below).is(FluidTags.WATER);
        boolean leaves = state.is(BlockTags.LEAVES);
        // Water takes precedence over leaves and ground; ground needs a non-air block.
        boolean ok = water ? s.perch.water : leaves ? s.perch.leaves : s.perch.ground && !state.isAir();
        if (!ok) return null;
        double surface = water ? top - 0.1 : top; // sit slightly into the water
        // The site is centred on the block, 0.2 above the surface.
        return new Vec3(bx + 0.5, surface + 0.2, bz + 0.5);
    }

    /** Forces a perched or landing flock back into the air. */
    public void wake() {
        if (this.perchState != FLY) takeOff();
    }

    private void takeOff() {
        SkySpecies s = species;
        boolean wasDown = this.perchState != FLY;
        this.perchState = FLY;
        this.perchSite = null;
        setFlag(FLAG_PERCHED, false);
        this.flyTimer = s.flyMin + random.nextInt(Math.max(1, s.flyMax - s.flyMin));
        this.waypoint = null;
        if (wasDown) {
            // Launch only when leaving the perch, not when already flying.
            setDeltaMovement(getDeltaMovement().add(0, 0.2, 0)); // launch upward
            if (!s.insect) playSound(SoundEvents.PARROT_FLY, 0.6F, 0.9F + 0.2F * random.nextFloat());
        }
    }

    private void leave(ServerLevel level) {
        this.leaving = true;
        if (this.perchState != FLY) takeOff();
        // Exit away from the nearest player if any, else along the current heading.
        Player p = level.getNearestPlayer(this, -1);
        Vec3 away = p == null ? this.heading
                : new Vec3(getX() - p.getX(), 0, getZ() - p.getZ());
        // With a player exactly overhead, +x is used so the heading stays normalized.
        this.heading = away.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : away.normalize();
        // Gain altitude so it clears hills on the way out.
        this.altitude += species.behaviour == SkySpecies.Behaviour.HOVER ? 3.0 : 10.0;
    }

    /** Velocity smoothing toward a desired velocity. Called every tick the flock is not perched. */
    private void steer(ServerLevel level, int phase) {
        SkySpecies s = species;
        Vec3 pos = position();
        double speed = s.speed;
        boolean roams = s.behaviour == SkySpecies.Behaviour.ROAM
                || (s.behaviour == SkySpecies.Behaviour.MIGRATE && this.resting);

        Vec3 desired;
        if (this.perchState == LANDING && this.perchSite != null) {
            // Slow, controlled approach to the perch site.
            Vec3 to = new Vec3(perchSite.x - pos.x, 0, perchSite.z - pos.z);
            double dist = to.length();
            // The approach speed falls off with distance, at 0.2 of it per tick, so the flock
            // slows near the site.
            double v = Math.min(Math.max(speed, 0.12), dist * 0.2);
            desired = dist < 1e-4 ? Vec3.ZERO : to.scale(v / dist);
        } else if (this.scatterTicks > 0) {
            // For example, at speed 0.2 a bird flees at 0.5 and an insect at 0.34.
            desired = fleeDir.scale(speed * (s.insect ? 1.5 : 2.0) + (s.insect ? 0.04 : 0.1));
        } else if (this.leader != null && !this.leaving) {
            // Formation: chase the slot next to the leader, speed capped near the leader's.
            Vec3 to = leader.position().add(this.leaderOffset).subtract(pos);
            Vec3 flat = new Vec3(to.x, 0, to.z);
            double dist = flat.length();
            // The follower may go up to 1.2 times the leader's speed and at least 0.08, but never
            // past a quarter of the gap per tick.
            double v = Math.min(Math.max(leader.getDeltaMovement().horizontalDistance() * 1.2, 0.08), dist * 0.25);
            desired = dist < 1e-4 ? Vec3.ZERO : flat.scale(v / dist);
            // Followers copy the leader's altitude every tick.
            this.altitude = leader.altitude;
        } else if (this.leaving || (!roams && s.behaviour == SkySpecies.Behaviour.MIGRATE)) {
            if (phase % 40 == 0) { // gentle wander instead of a beeline
                // Each 40 ticks the heading turns by up to ±0.06 rad.
                double turn = (random.nextDouble() - 0.5) * 0.12;
                heading = new Vec3(heading.x * Math.cos(turn) - heading.z * Math.sin(turn), 0,
                        heading.x * Math.sin(turn) + heading.z * Math.cos(turn));
            }
            // Leaving flocks fly at least 0.104, that is 1.3 times a floor of 0.08.
            desired = heading.scale(this.leaving ? Math.max(speed, 0.08) * 1.3 : speed);
        } else {
            double radius = this.resting ? 16.0 : s.roamRadius; // a resting flock lazes over a small patch
            double flySpeed = this.resting ? speed * 0.6 : speed;  // and flies slower
            if (s.drift > 0 && !this.resting) { // home slowly drifts, turning now and then
                // home is non-null here: customServerAiStep sets it before steer runs.
                home = home.add(driftDir.scale(s.drift));
                if (phase % 200 == 0) {
                    double turn = (random.nextDouble() - 0.5) * 1.2;
                    driftDir = new Vec3(driftDir.x * Math.cos(turn) - driftDir.z * Math.sin(turn), 0,
                            driftDir.x * Math.sin(turn) + driftDir.z * Math.cos(turn));
                }
            }
            // A new waypoint is picked on arrival, within 1 block for insects or 3 for birds, or
            // at random with a 1/400 chance per tick.
            if (this.waypoint == null || horizontalDistSqr(pos, waypoint) < (s.insect ? 1.0 : 9.0) || random.nextInt(400) == 0) {
                this.waypoint = nextWaypoint(pos, radius);
            }
            Vec3 to = new Vec3(waypoint.x - pos.x, 0, waypoint.z - pos.z);
            double dist = to.length();
            // Hovering species slow to 5 % of the remaining distance, so they settle instead of
            // overshooting.
            double v = s.behaviour == SkySpecies.Behaviour.HOVER ? Math.min(flySpeed, dist * 0.05) : flySpeed;
            desired = dist < 1e-4 ? Vec3.ZERO : to.scale(v / dist);
        }

        Vec3 vel = getDeltaMovement();

        // 1. Surface sample below and ahead, every 5 ticks or when none is known yet.
        if (phase % 5 == 0 || Double.isNaN(groundY)) {
            Vec3 dir = vel.horizontalDistanceSqr() > 1e-6 ? new Vec3(vel.x, 0, vel.z).normalize() : heading;
            // The sample looks one second of travel ahead, at least 1 block for understory species
            // and insects or 4 for others.
            double step = Math.max(vel.horizontalDistance() * 20, s.understory || s.insect ? 1.0 : 4.0);
            double g = groundAt(level, pos.x, pos.z, s.understory);
            for (int k = 1; k <= (s.insect ? 1 : 3); k++) {
                double ahead = groundAt(level, pos.x + dir.x * step * k, pos.z + dir.z * step * k, s.understory);
                // The highest loaded sample wins; unloaded ones are skipped.
                g = Double.isNaN(g) ? ahead : (Double.isNaN(ahead) ? g : Math.max(g, ahead));
            }
            // When every sample is unloaded, the old ground level is kept.
            if (!Double.isNaN(g)) this.groundY = g;
        }

        // 2. Altitude servo: ease toward the target height above the sampled ground,
        //    climbing faster when far below it.
        double dy = 0.0;
        boolean blocked = false;
        if (this.perchState == LANDING && this.perchSite != null) {
            // The descent onto a perch is limited to 0.25 down or 0.15 up per tick.
            dy = Mth.clamp((perchSite.y - pos.y) * 0.12, -0.25, 0.15);
        } else if (!Double.isNaN(groundY)) {
            double target = groundY + this.altitude + (this.scatterTicks > 0 ? (s.insect ? 1.0 : 6.0) : 0.0) - s.boxHeight * 0.5;
            target = Math.min(target, level.getMaxY() - 8.0);                    // stay under the build limit
            dy = s.insect ? Mth.clamp((target - pos.y) * 0.10, -0.08, 0.08)
                    : Mth.clamp((target - pos.y) * 0.06, -0.12, target - pos.y > 3.0 ? 0.4 : 0.18);
            // A flock sunk under the sampled ground always rises.
            if (pos.y < groundY + 0.5) dy = 0.3;
            // Blocks ahead make birds climb; insects and understory species skip the check.
            blocked = !s.insect && !s.understory && blockedAhead(level, pos, vel, s);
            if (blocked) dy = 0.45;
        }

        // 3. Smooth the horizontal velocity toward the desired one: turns become flight arcs.
        //    Birds in normal flight turn more gently than while landing.
        Vec3 old = getDeltaMovement();
        double k = !s.insect && this.perchState != LANDING ? 0.06 : 0.15;

        Vec3 next;
        // Birds in free flight turn by a capped angle, giving arcs. Insects, followers, landing
        // and scattering flocks blend velocities linearly instead.
        if (!s.insect && this.perchState == FLY && this.scatterTicks == 0 && this.leader == null
                && desired.horizontalDistanceSqr() > 1e-8 && old.horizontalDistanceSqr() > 1e-6) {
            double a0 = Math.atan2(old.z, old.x);
            double da = Mth.wrapDegrees(Math.toDegrees(Math.atan2(desired.z, desired.x) - a0));
            double max = s.formation.aligned ? 2.0 : 3.5;      // max turn in deg/tick
            double a = a0 + Math.toRadians(Mth.clamp(da, -max, max));
            // The speed eases by factor k; for example, from 0.1 toward 0.3 with k 0.06 gives
            // 0.112.
            double sp = old.horizontalDistance() + (desired.horizontalDistance() - old.horizontalDistance()) * k;
            next = new Vec3(Math.cos(a) * sp, dy, Math.sin(a) * sp);
        } else {
            next = new Vec3(old.x + (desired.x - old.x) * k, dy, old.z + (desired.z - old.z) * k);
        }
        if (blocked) next = new Vec3(next.x * 0.6, dy, next.z * 0.6); // slow down while climbing over
        setDeltaMovement(next);

        if (next.horizontalDistanceSqr() > 1e-4) {
            float yaw = (float) Math.toDegrees(Math.atan2(-next.x, next.z));
            this.setYRot(yaw);
            this.yBodyRot = yaw;
            this.yHeadRot = yaw;
        }
    }

    /** Next roam target: a random point near home, preferring ones not behind the current course. */
    private Vec3 nextWaypoint(Vec3 pos, double radius) {
        Vec3 vel = getDeltaMovement();
        Vec3 course = vel.horizontalDistanceSqr() > 1e-6 ? new Vec3(vel.x, 0, vel.z).normalize() : null;
        // 1.44 is 1.2 squared, so a flock beyond 1.2 times the radius takes the first pick, which
        // leads back toward home.
        boolean strayed = horizontalDistSqr(pos, home) > radius * radius * 1.44; // > 1.2 * radius: reel it in
        Vec3 pick = home;
        for (int k = 0; k < 6; k++) {
            double a = random.nextDouble() * Math.PI * 2.0;
            // The square root spreads the points evenly over the disc.
            double r = radius * Math.sqrt(random.nextDouble());
            pick = home.add(Math.cos(a) * r, 0, Math.sin(a) * r);
            Vec3 to = new Vec3(pick.x - pos.x, 0, pick.z - pos.z);
            if (species.insect || strayed || course == null || to.lengthSqr() < 1e-4
                    || to.normalize().dot(course) > -0.2) break;
        }
        return pick;
    }

    /** Does the path ahead hit a solid block? Four samples up to 8 blocks ahead. */
    private boolean blockedAhead(ServerLevel level, Vec3 pos, Vec3 vel, SkySpecies s) {
        Vec3 dir = vel.horizontalDistanceSqr() > 1e-6 ? new Vec3(vel.x, 0, vel.z).normalize() : heading;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (double ahead : new double[]{0, 2.5, 5.0, 8.0}) {
            p.set(pos.x + dir.x * ahead, pos.y + s.boxHeight * 0.5, pos.z + dir.z * ahead);
            // Unloaded chunks count as clear.
            if (!level.hasChunkAt(p)) return false;
            BlockState state = level.getBlockState(p);
            if (!state.isAir() && !state.getCollisionShape(level, p).isEmpty()) return true;
        }
        return false;
    }

    private static double horizontalDistSqr(Vec3 a, Vec3 b) {
        double dx = a.x - b.x, dz = a.z - b.z;
        return dx * dx + dz * dz;
    }

    /**
     * The surface Y at (x,z), or NaN for unloaded terrain (the caller keeps its old value).
     */
    public static double groundAt(LevelReader level, double x, double z) {
        return groundAt(level, x, z, false);
    }

    /** {@link #groundAt} that can ignore leaves, for flocks flying below the canopy. */
    public static double groundAt(LevelReader level, double x, double z, boolean understory) {
        int bx = Mth.floor(x), bz = Mth.floor(z);
        if (!level.hasChunkAt(bx, bz)) return Double.NaN;
        // The leaf-ignoring heightmap is used only for a ServerLevelAccessor; other readers always
        // use MOTION_BLOCKING.
        var type = understory && level instanceof ServerLevelAccessor
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES
                : Heightmap.Types.MOTION_BLOCKING;
        return level.getHeight(type, bx, bz);
    }

    // ---- Despawning: far flocks vanish so populations regenerate around players ----

    public void checkDespawn() {
        if (this.isPersistenceRequired() || this.hasCustomName()) {
            this.noActionTime = 0;
            return;
        }
        // With no player in the level, nothing despawns.
        Player p = this.level().getNearestPlayer(this, -1);
        if (p == null) return;
        double dx = p.getX() - this.getX(), dz = p.getZ() - this.getZ();
        double d2 = dx * dx + dz * dz;
        // Leaving flocks are removed at a shorter distance.
        double keep = this.leaving ? species.renderRange * 0.75 : species.renderRange + 48.0;
        if (d2 > keep * keep) {
            this.discard();
        }
    }
}
