/*
 * Implements a flying hostile mob that picks warm-blooded prey, closes on the top of its body and
 * stings it on a timer, while steering around lit campfire smoke and holding back from repellents,
 * water and snow. On the server, each tick rescans lit campfires every SMOKE_SCAN_INTERVAL ticks
 * and, every fifth tick offset by entity id, raises or lowers an exposure counter; the swarm is
 * discarded once the counter is full. The AI step retargets every SCAN_INTERVAL ticks, SwarmGoal
 * chases and bites while a live target exists, and DriftGoal wanders around a home block when
 * there is none; both steer through steerTo. Mode and dispersal fraction are synced through entity
 * data, and entity events start the client's windup and scatter effects, which the client tick
 * eases into interpolated animation values. The fires list is shared state read by smokeAt, so
 * steering and bite checks see campfires as of the last scan, while smokeAt rechecks that each
 * listed block is still lit.
 */
package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WildsConfig;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * A flying swarm of biting insects. It hunts warm-blooded mobs, keeps clear of
 * lit campfire smoke and held repellents, and scatters when left exposed to
 * rain, wind, snow, water or open daylight.
 */
public class MosquitoSwarm extends Monster implements FlyingAnimal {

    /**
     * Key passed to WildsConfig.allowsSpawn, so the config can enable or block this mob for each
     * spawn reason.
     */
    public static final String ID = "mosquito_swarm";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /**
     * Horizontal half-size in blocks of the prey search box; findPrey also rejects anything
     * farther than this in straight-line distance, while the box reaches only six blocks
     * vertically.
     */
    public static final double HUNT_RANGE = 12.0;
    /**
     * Horizontal radius of a campfire's smoke column, measured from the block centre; smokeEdge
     * places its escape points at 6.8 blocks, just outside it.
     */
    public static final double SMOKE_RANGE = 6.0;
    public static final double TORCH_RANGE = 3.0;
    /**
     * Ticks of enveloping between bites. The timer starts at half, so after a new target the first
     * bite lands after 20 ticks of contact, later ones every 40.
     */
    public static final int BITE_INTERVAL = 40;
    /**
     * Length of the client windup countdown; the server sends EVENT_WINDUP when the timer reaches
     * BITE_INTERVAL - 12, so the client ramp finishes as the bite lands.
     */
    public static final int WINDUP_TICKS = 12;
    /**
     * Cap of the exposure counter, which moves by 5 every five ticks: full exposure scatters the
     * swarm in 60 ticks, or 30 in water where the step doubles to 10. It also fits the byte in
     * DATA_DISPERSE.
     */
    public static final int DISPERSE_TICKS = 60;
    /**
     * Blocks above sea level from which a swarm under open sky counts as windswept.
     */
    public static final int WIND_HEIGHT = 32;
    /**
     * A non-player victim that takes this many landed bites is skipped by isPrey for SATED_TICKS
     * game ticks.
     */
    public static final int SATED_BITES = 3;
    public static final int SATED_TICKS = 600;
    /**
     * Damage factor for a player's sword swing in hurtServer.
     */
    public static final float SWAT_MULTIPLIER = 2.0F;

    /**
     * Speeds handed to steerTo, which passes them to navigation or the move control.
     */
    public static final double CHASE_SPEED = 1.4;
    public static final double DRIFT_SPEED = 0.6;

    /**
     * Upper bound and scale of visibleMosquitoes.
     */
    public static final int MOSQUITOES = 40;

    /**
     * Modes are stored as a byte in DATA_MODE; on the client ENVELOP drives envelopAnim and
     * HELD_OFF drives agitateAnim.
     */
    public static final int MODE_DRIFT = 0;
    public static final int MODE_HUNT = 1;
    public static final int MODE_ENVELOP = 2;
    public static final int MODE_HELD_OFF = 3;

    /**
     * Ids sent through broadcastEntityEvent and read in handleEntityEvent; any other id falls
     * through to the superclass.
     */
    public static final byte EVENT_WINDUP = 70;
    public static final byte EVENT_BITE = 71;
    public static final byte EVENT_SCATTER = 72;

    /**
     * Item tag checked in both hands by holdsRepellent.
     */
    public static final TagKey<Item> REPELLENTS = TagKey.create(Registries.ITEM,
            PrimitiveCraft.id("mosquito_swarm_repellents"));
    /**
     * Victims of this type have their last attacker cleared after each bite.
     */
    public static final TagKey<EntityType<?>> SHY = TagKey.create(Registries.ENTITY_TYPE,
            PrimitiveCraft.id("mosquito_swarm_shy"));
    /**
     * Excludes otherwise qualifying types in isWarmBlooded.
     */
    public static final TagKey<EntityType<?>> COLD_BLOODED = TagKey.create(Registries.ENTITY_TYPE,
            PrimitiveCraft.id("mosquito_swarm_cold_blooded"));

    /**
     * Holds the current mode; setMode writes it only when it changes.
     */
    private static final EntityDataAccessor<Byte> DATA_MODE =
            SynchedEntityData.defineId(MosquitoSwarm.class, EntityDataSerializers.BYTE);
    /** Dispersal fraction matters on the client too: it thins the billow. */
    private static final EntityDataAccessor<Byte> DATA_DISPERSE =
            SynchedEntityData.defineId(MosquitoSwarm.class, EntityDataSerializers.BYTE);

    /**
     * Retarget cadence in ticks; adding the entity id to tickCount spreads swarms over different
     * ticks.
     */
    private static final int SCAN_INTERVAL = 10;

    /** Ticks between campfire re-scans. */
    private static final int SMOKE_SCAN_INTERVAL = 20;
    /**
     * Horizontal half-width of the campfire scan; vertically it covers 12 blocks below to 4 above
     * the swarm.
     */
    private static final int SMOKE_SCAN_RADIUS = 18;

    /** Client hook run on every client tick of a swarm. */
    public static Consumer<MosquitoSwarm> clientTick = swarm -> {};

    /** Lit campfires in range, refreshed by {@link #scanFires}. */
    private final List<BlockPos> fires = new ArrayList<>();
    /**
     * Starts at 0, so the first server tick scans for fires.
     */
    private int nextSmokeScan;

    /** Counts up while enveloping; a bite lands when it reaches BITE_INTERVAL. */
    private int biteTimer = BITE_INTERVAL / 2;

    /** Exposure counter; the swarm scatters when it reaches DISPERSE_TICKS. */
    private int disperse;

    /** Where the swarm idles when it has no target. */
    private @Nullable BlockPos home;

    /**
     * fedBites counts bites per non-player victim until it is sated; fedUntil holds the game time
     * until which isPrey rejects that victim. Neither map is written by addAdditionalSaveData, so
     * both start empty after a reload.
     */
    private final Map<UUID, Integer> fedBites = new HashMap<>();
    private final Map<UUID, Long> fedUntil = new HashMap<>();

    /** Bites landed on the current target. */
    private int bites;

    // Client-side render state.
    private float envelopAnim;
    /**
     * Each ...O field holds the previous tick's value so the render accessors can interpolate
     * between ticks.
     */
    private float envelopAnimO;
    private float agitateAnim;
    private float agitateAnimO;
    private float disperseAnim;
    private float disperseAnimO;
    /**
     * Client countdown set by EVENT_WINDUP, cleared by EVENT_BITE, and lowered by one each client
     * tick.
     */
    private int windupTicks;

    /** Slot for the swarm's client-side whine sound. */
    public @Nullable Object whine;

    /**
     * The flying move control with a turn limit of 20 and hovering enabled, plus no gravity, lets
     * the swarm hold a point in mid-air.
     */
    public MosquitoSwarm(EntityType<? extends MosquitoSwarm> type, Level level) {
        super(type, level);
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.setNoGravity(true);
    }

    /**
     * Small box with low eyes, short client tracking range, and no spawning in peaceful.
     */
    public static EntityType.Builder<MosquitoSwarm> configure(EntityType.Builder<MosquitoSwarm> b) {
        return b.sized(0.7F, 0.6F).eyeHeight(0.3F).clientTrackingRange(8).notInPeaceful();
    }

    /**
     * Reuses the bee's attribute set, so the attack damage used by bite and the follow range used
     * by retarget come from those values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Bee.createAttributes();
    }

    /**
     * Config and difficulty gate; natural spawns also need swarm hours, a damp
     * spot and no more than one other swarm nearby.
     */
    public static boolean checkSpawnRules(
            EntityType<MosquitoSwarm> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random) {
        // Config and peaceful checks apply to every spawn reason; anything other than a natural
        // spawn passes once they do.
        if (!WildsConfig.allowsSpawn(ID, reason)
                || level.getDifficulty() == Difficulty.PEACEFUL) return false;
        if (reason != EntitySpawnReason.NATURAL) return true;
        // Natural spawns pass one roll in four, then need swarm hours, a damp spot, and fewer than
        // two swarms in the block box inflated by 16, so at most one existing swarm.
        return random.nextInt(4) == 0
                && isSwarmHour(level.getSkyDarken(), level.getLevel().isRaining())
                && isSpawnSpot(level, pos)
                && level.getEntitiesOfClass(MosquitoSwarm.class,
                new AABB(pos).inflate(16)).size() < 2;
    }

    /** Twilight sky darkness and no rain. */
    public static boolean isSwarmHour(int skyDarken, boolean raining) {
        // Accepts sky darkness 2 through 10, shutting out full daylight at 0 and the darkest
        // values.
        return !raining && skyDarken >= 2 && skyDarken <= 10;
    }

    /** Open to the sky, not frozen, and water within a few blocks. */
    public static boolean isSpawnSpot(LevelReader level, BlockPos pos) {
        // The spawn block itself must see the sky and hold no fluid.
        if (!level.canSeeSky(pos) || !level.getFluidState(pos).isEmpty()) return false;
        if (isCold(level.getBlockState(pos)) || isCold(level.getBlockState(pos.below()))) return false;
        BlockPos.MutableBlockPos scan = new BlockPos.MutableBlockPos();
        // Searches a 13 by 13 area over three layers, from two blocks below up to the spawn level,
        // 507 blocks in all, and stops at the first water.
        for (int dy = -2; dy <= 0; dy++) {
            for (int dx = -6; dx <= 6; dx++) {
                for (int dz = -6; dz <= 6; dz++) {
                    if (level.getFluidState(scan.setWithOffset(pos, dx, dy, dz))
                            .is(FluidTags.WATER)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Shared by the spawn check and isSnowyGround: any block in the snow or ice tags counts as
     * cold.
     */
    private static boolean isCold(net.minecraft.world.level.block.state.BlockState state) {
        return state.is(BlockTags.SNOW) || state.is(BlockTags.ICE);
    }

    // --- synched data ---

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // New swarms start drifting with no exposure.
        entityData.define(DATA_MODE, (byte) MODE_DRIFT);
        entityData.define(DATA_DISPERSE, (byte) 0);
    }

    // --- bodies and brain ---

    @Override
    protected void registerGoals() {
        // SwarmGoal has the lower priority number, so it takes the MOVE flag from DriftGoal
        // whenever both could run.
        this.goalSelector.addGoal(1, new SwarmGoal());
        this.goalSelector.addGoal(5, new DriftGoal());
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Flight paths through open air only: doors stay shut and floating is turned off.
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(false);
        return nav;
    }

    @Override
    public float getWalkTargetValue(BlockPos pos, net.minecraft.world.level.LevelReader level) {
        // Scores air blocks above solid ones when the navigation weighs positions.
        return level.getBlockState(pos).isAir() ? 10.0F : 0.0F;
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        // Drops 1 to 3 experience, since nextInt(3) yields 0 to 2.
        return 1 + random.nextInt(3);
    }

    // --- insect rules ---

    @Override
    public boolean isFlying() {
        // Counts as flying whenever it is off the ground.
        return !onGround();
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        // Fall damage is disabled here and fall tracking is skipped below.
        return false;
    }

    @Override
    protected void checkFallDamage(double ya, boolean onGround, net.minecraft.world.level.block.state.BlockState onState, BlockPos pos) {
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public boolean isPushable() {
        // The swarm can neither be pushed nor push other entities.
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    protected void pushEntities() {
    }

    @Override
    public boolean isIgnoringBlockTriggers() {
        // Does not set off block triggers such as pressure plates or tripwires.
        return true;
    }

    @Override
    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // No ambient sound is played through this path.
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.BEE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BEE_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 0.4F;
    }

    @Override
    public float getVoicePitch() {
        // Raises the pitch of hurt and death sounds by half.
        return super.getVoicePitch() * 1.5F;
    }

    // --- hunting ---

    /**
     * Players, animals, villagers, illagers, witches, piglins and bats, unless
     * their type is tagged arthropod, undead or cold-blooded.
     */
    public static boolean isWarmBlooded(LivingEntity e) {
        // Exclusion tags are checked first, so a tagged Animal is not prey even though it passes
        // the class test below.
        if (e.typeHolder().is(EntityTypeTags.ARTHROPOD)
                || e.typeHolder().is(EntityTypeTags.UNDEAD)
                || e.typeHolder().is(COLD_BLOODED)) return false;
        return e instanceof Player
                || e instanceof net.minecraft.world.entity.animal.Animal
                || e instanceof net.minecraft.world.entity.npc.villager.AbstractVillager
                || e instanceof net.minecraft.world.entity.monster.illager.AbstractIllager
                || e instanceof net.minecraft.world.entity.monster.Witch
                || e instanceof net.minecraft.world.entity.monster.piglin.AbstractPiglin
                || e instanceof net.minecraft.world.entity.ambient.Bat;
    }

    /** Warm-blooded, alive, and not mid-digestion. */
    public boolean isPrey(LivingEntity e) {
        // Filters out itself, other swarms, and dead, removed, spectating or invulnerable entities
        // before anything else.
        if (e == this || !e.isAlive() || e.isRemoved() || e.isSpectator()
                || e.isInvulnerable() || e instanceof MosquitoSwarm) return false;
        if (!isWarmBlooded(e)) return false;
        // Creative players are never prey, nor any player while the difficulty is peaceful.
        if (e instanceof Player p && (p.isCreative() || level().getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL)) {
            return false;
        }
        // No entry means never sated; once game time reaches the stored value the victim is prey
        // again, even before bite prunes the entry.
        Long until = fedUntil.get(e.getUUID());
        return until == null || level().getGameTime() >= until;
    }

    public static boolean holdsRepellent(LivingEntity e) {
        // Either hand counts.
        return e.getMainHandItem().is(REPELLENTS) || e.getOffhandItem().is(REPELLENTS);
    }

    /** The point the swarm closes on: near the top of the target's body. */
    public static net.minecraft.world.phys.Vec3 envelopPoint(LivingEntity e) {
        // For a player 1.8 blocks tall this is 1.8 * 0.85 - 0.11 = 1.42 blocks above the feet.
        return new net.minecraft.world.phys.Vec3(e.getX(), e.getY() + e.getBbHeight() * 0.85 - 0.11, e.getZ());
    }

    /**
     * Whether a bite could land: no repellent in hand, no smoke at the target,
     * eyes above water and no snowy ground underfoot.
     */
    public boolean canBite(LivingEntity e) {
        // Each failing check has a matching held-off case in SwarmGoal; here the result only
        // weights preyScore.
        return !holdsRepellent(e)
                && smokeAt(envelopPoint(e)) == null
                && !e.isEyeInFluid(FluidTags.WATER)
                && !isSnowyGround(e.blockPosition());
    }

    /** Whether the first non-air block within four below is snow or ice. */
    public boolean isSnowyGround(BlockPos pos) {
        // Starts at the given block, so at most five blocks are read from there down; a column
        // that is all air counts as not snowy.
        BlockPos.MutableBlockPos scan = pos.mutable();
        for (int i = 0; i <= 4; i++) {
            net.minecraft.world.level.block.state.BlockState state = level().getBlockState(scan);
            if (!state.isAir()) return isCold(state);
            scan.move(0, -1, 0);
        }
        return false;
    }

    /** Lower is better: nearer, players first, bitable targets first. */
    private double preyScore(LivingEntity e) {
        // A bitable player 5 blocks away scores 25, a bitable cow 3 blocks away 9 + 36 = 45, and a
        // player 2 blocks away holding a repellent 4 + 400 = 404, so the first player wins.
        return distanceToSqr(e)
                + (e instanceof Player ? 0.0 : 36.0)
                + (canBite(e) ? 0.0 : 400.0);
    }

    /** Best-scoring prey within hunting range. */
    public @Nullable LivingEntity findPrey() {
        // Box inflated 12 blocks horizontally and 6 vertically, filtered by isPrey.
        net.minecraft.world.phys.AABB box = getBoundingBox().inflate(HUNT_RANGE, 6.0, HUNT_RANGE);
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, box, this::isPrey)) {
            // The box corners lie outside the hunting sphere, so those entities are dropped here.
            if (distanceToSqr(e) > HUNT_RANGE * HUNT_RANGE) continue;
            double score = preyScore(e);
            if (score < bestScore) {
                bestScore = score;
                best = e;
            }
        }
        return best;
    }

    /**
     * Keeps a valid target unless another prey scores clearly better; drops an
     * invalid one for the best prey found, or none.
     */
    private void retarget() {
        LivingEntity current = getTarget();
        // A kept target may be farther away than HUNT_RANGE, up to the follow range attribute.
        double follow = getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE);
        boolean keep = current != null && isPrey(current)
                && distanceToSqr(current) <= follow * follow;
        LivingEntity best = findPrey();
        // Switching needs a score more than 16 lower: with the current target at 40, a rival at 30
        // gives 46, which keeps the target; a rival at 20 gives 36 and takes over.
        if (keep && (best == null || best == current
                || preyScore(best) + 16.0 >= preyScore(current))) return;
        // Covers both being null, or the same entity being found again, which would otherwise
        // reset bite progress.
        if (best == current) return;
        setTarget(best);
        // A new target restarts the bite timer at half and zeroes the bite count.
        biteTimer = BITE_INTERVAL / 2;
        bites = 0;
        // On losing all prey, the current block becomes home, so DriftGoal idles where the hunt
        // ended.
        if (best == null) home = blockPosition();
    }

    // --- smoke ---

    /**
     * Lit campfires in loaded chunks around the swarm. Sections that are all
     * air or cannot hold a lit campfire are skipped.
     */
    private void scanFires(ServerLevel level) {
        // Cleared first so extinguished or removed campfires drop out on each scan.
        fires.clear();
        BlockPos c = blockPosition();
        int r = SMOKE_SCAN_RADIUS;
        int minX = c.getX() - r, maxX = c.getX() + r;
        int minZ = c.getZ() - r, maxZ = c.getZ() + r;
        // Clamped to the level's build height.
        int minY = Math.max(level.getMinY(), c.getY() - 12);
        int maxY = Math.min(level.getMaxY(), c.getY() + 4);
        // Shifting right by four turns block coordinates into chunk coordinates and floors
        // negatives, so x = -3 falls in chunk -1.
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                // Chunks that are not loaded yet are skipped rather than loaded.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                for (int sy = minY >> 4; sy <= maxY >> 4; sy++) {
                    int index = chunk.getSectionIndexFromSectionY(sy);
                    // Section indices outside the chunk's range are skipped.
                    if (index < 0 || index >= chunk.getSectionsCount()) continue;
                    LevelChunkSection section = chunk.getSection(index);
                    if (section.hasOnlyAir()) continue;
                    // Palette check: a section whose palette cannot contain a lit campfire is
                    // skipped without reading its blocks.
                    if (!section.maybeHas(CampfireBlock::isLitCampfire)) continue;
                    // Loops cover only the overlap of this section with the scan box; & 15 gives
                    // local coordinates, so x = -3 maps to 13 in the section starting at -16.
                    for (int y = Math.max(minY, sy << 4); y <= Math.min(maxY, (sy << 4) + 15); y++) {
                        for (int x = Math.max(minX, cx << 4); x <= Math.min(maxX, (cx << 4) + 15); x++) {
                            for (int z = Math.max(minZ, cz << 4); z <= Math.min(maxZ, (cz << 4) + 15); z++) {
                                if (CampfireBlock.isLitCampfire(section.getBlockState(x & 15, y & 15, z & 15))) {
                                    fires.add(new BlockPos(x, y, z));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Where a point sits inside a campfire's smoke, if it does. */
    public @Nullable BlockPos smokeAt(net.minecraft.world.phys.Vec3 p) {
        // Inside means less than six blocks horizontally from the block centre and between 3 below
        // and 10 above the block's base; each listed block is checked again for still being lit.
        for (BlockPos f : fires) {
            double dx = p.x - (f.getX() + 0.5);
            double dz = p.z - (f.getZ() + 0.5);
            double dy = p.y - f.getY();
            if (dx * dx + dz * dz < SMOKE_RANGE * SMOKE_RANGE && dy > -3 && dy < 10
                    && CampfireBlock.isLitCampfire(level().getBlockState(f))) return f;
        }
        return null;
    }

    /**
     * A point just outside the smoke of {@code fire}, on the side facing
     * {@code from}. If that point lies in another fire's smoke, the search moves
     * on to that fire, up to three fires in all.
     */
    private net.minecraft.world.phys.Vec3 smokeEdge(BlockPos fire, net.minecraft.world.phys.Vec3 from, double y) {
        net.minecraft.world.phys.Vec3 out = null;
        net.minecraft.world.phys.Vec3 ref = from;
        BlockPos f = fire;
        // At most three hops: each new point is tested, and a point in another fire's smoke
        // becomes the next start. After three hops the last point is returned whatever smokeAt
        // says.
        for (int i = 0; i < 3 && f != null; i++) {
            double cx = f.getX() + 0.5;
            double cz = f.getZ() + 0.5;
            net.minecraft.world.phys.Vec3 d = new net.minecraft.world.phys.Vec3(ref.x - cx, 0.0, ref.z - cz);
            // A reference sitting on the fire centre has no direction, so +x is used.
            d = d.lengthSqr() < 1.0E-4 ? new net.minecraft.world.phys.Vec3(1.0, 0.0, 0.0) : d.normalize();
            // 6.8 blocks is 0.8 beyond SMOKE_RANGE, clear of the strict less-than test in smokeAt.
            out = new net.minecraft.world.phys.Vec3(cx + d.x * 6.8, y, cz + d.z * 6.8);
            ref = out;
            f = smokeAt(out);
        }
        return out;
    }

    // --- dispersal ---

    public boolean isWindswept() {
        // With sea level 63 the swarm is windswept at y 95 or above under open sky.
        return getY() >= level().getSeaLevel() + WIND_HEIGHT && level().canSeeSky(blockPosition());
    }

    /**
     * Precipitation at the swarm's block or at the block level with the top of its box counts.
     */
    public boolean isRainedOn() {
        BlockPos pos = blockPosition();
        return level().precipitationAt(pos) != Biome.Precipitation.NONE
                || level().precipitationAt(BlockPos.containing(pos.getX(), getBoundingBox().maxY, pos.getZ()))
                != Biome.Precipitation.NONE;
    }

    /** Rain, wind, snow, water, or open daylight for naturally spawned swarms. */
    public boolean isExposed() {
        // Daylight only harms naturally spawned swarms: sky darkness 0 under open sky.
        boolean dryDay = getSpawnType() == EntitySpawnReason.NATURAL
                && level().getSkyDarken() == 0 && level().canSeeSky(blockPosition());
        return isRainedOn() || isWindswept() || isSnowyGround(blockPosition())
                || isInWater() || dryDay;
    }

    // --- tick ---

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel serverLevel) {
            // Rescans at fixed intervals of SMOKE_SCAN_INTERVAL ticks.
            if (tickCount >= nextSmokeScan) {
                nextSmokeScan = tickCount + SMOKE_SCAN_INTERVAL;
                scanFires(serverLevel);
            }
            // Water doubles the dispersal rate.
            if (((tickCount + getId()) % 5) == 0 && isAlive()) {
                // Water doubles only the rising step; recovery is always 5 per update.
                int water = isInWater() ? 2 : 1;
                // Clamped to 0..DISPERSE_TICKS; for example 50 plus one exposed update in water
                // gives 60 and the swarm scatters.
                disperse = Mth.clamp(disperse + (isExposed() ? 5 * water : -5),
                        0, DISPERSE_TICKS);
                // Synced as a byte; getDisperse turns it into a 0..1 fraction on the client.
                entityData.set(DATA_DISPERSE, (byte) disperse);
                if (disperse >= DISPERSE_TICKS) {
                    // Mosquitoes, taken by the wind.
                    serverLevel.broadcastEntityEvent(this, EVENT_SCATTER);
                    // Removes the swarm without a death, after clients get the scatter event.
                    discard();
                }
            }
        } else {
            // Client side: keep last tick's values for interpolation before easing.
            envelopAnimO = envelopAnim;
            agitateAnimO = agitateAnim;
            disperseAnimO = disperseAnim;
            int mode = getMode();
            // Easing is asymmetric: rising by up to 0.12 per tick reaches 1 in nine ticks, falling
            // by 0.08 returns to 0 in thirteen.
            envelopAnim += Mth.clamp((mode == MODE_ENVELOP ? 1.0F : 0.0F) - envelopAnim, -0.08F, 0.12F);
            agitateAnim += Mth.clamp((mode == MODE_HELD_OFF ? 1.0F : 0.0F) - agitateAnim, -0.06F, 0.10F);
            // Follows the synced fraction by at most 0.1 per tick.
            disperseAnim += Mth.clamp(getDisperse() - disperseAnim, -0.1F, 0.1F);
            if (windupTicks > 0) windupTicks--;
            cloudParticles();
            // External hook runs after the built-in client updates.
            clientTick.accept(this);
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Same id offset as the dispersal check, so retarget runs every SCAN_INTERVAL ticks.
        if (((tickCount + getId()) % SCAN_INTERVAL) == 0) {
            retarget();
        }
        // Guards the synced mode when no goal resets it.
        if (getTarget() == null) setMode(MODE_DRIFT);
    }

    // --- combat ---

    /**
     * A player's melee hit with a sword in the main hand deals extra damage.
     * An attacker that counts as prey becomes the new target.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Only a player's direct attack with a tagged sword in the main hand counts.
        if (source.is(DamageTypes.PLAYER_ATTACK)
                && source.getEntity() instanceof Player player
                && player.getMainHandItem().is(ItemTags.SWORDS)) {
            // A swing for 2 damage becomes 4.
            damage *= SWAT_MULTIPLIER;
        }
        boolean hurt = super.hurtServer(level, source, damage);
        // Retargets only when damage went through, the attacker shares this level, counts as prey
        // and is not already the target.
        if (hurt && source.getEntity() instanceof LivingEntity attacker
                && attacker.level() == level() && isPrey(attacker) && attacker != getTarget()) {
            // Turn on whoever swung.
            setTarget(attacker);
            biteTimer = BITE_INTERVAL / 2;
            bites = 0;
        }
        return hurt;
    }

    /**
     * Stings the victim. A non-player victim bitten SATED_BITES times is left
     * alone for SATED_TICKS.
     */
    public boolean bite(ServerLevel level, LivingEntity victim) {
        // Bee-style sting damage credited to the swarm.
        DamageSource source = damageSources().sting(this);
        // The attack attribute is truncated to a whole number before it is dealt.
        boolean hurt = victim.hurtServer(level, source, (int) getAttributeValue(
                net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE));
        if (hurt) {
            // Runs the enchantment effects triggered by the sting.
            EnchantmentHelper.doPostAttackEffects(level, victim, source);
            setLastHurtMob(victim);
            playSound(SoundEvents.BEE_STING, 0.5F, 1.7F + random.nextFloat() * 0.2F);
            level.broadcastEntityEvent(this, EVENT_BITE);
            // Shy mobs forget who hurt them.
            if (victim.typeHolder().is(SHY)) victim.setLastHurtByMob(null);
            if (!(victim instanceof Player)) {
                long now = level.getGameTime();
                // Expired sated entries are pruned on each landed bite.
                fedUntil.values().removeIf(until -> until <= now);
                if (fedBites.size() > 32) fedBites.clear(); // keep the map bounded
                java.util.UUID id = victim.getUUID();
                // Counts landed bites per victim: the third bite removes the count and marks the
                // victim sated for 600 ticks. Players never enter these maps.
                if (fedBites.merge(id, 1, Integer::sum) >= SATED_BITES) {
                    fedBites.remove(id);
                    fedUntil.put(id, now + SATED_TICKS);
                }
            }
        }
        return hurt;
    }

    // --- steering ---

    /**
     * Steer toward a point, routing around campfire smoke: a point inside smoke
     * is moved to the smoke's edge, and a swarm already in smoke heads for the
     * nearest edge.
     */
    private void steerTo(net.minecraft.world.phys.Vec3 want, double speed) {
        net.minecraft.world.phys.Vec3 pos = position();
        // Already inside smoke: head for the edge facing away from the fire at the current height.
        BlockPos fire = smokeAt(pos);
        if (fire != null) {
            want = smokeEdge(fire, pos, pos.y);
        } else if (smokeAt(want) != null) {
            // Only the goal is in smoke: go to its edge on the swarm's side, at the goal's height.
            want = smokeEdge(smokeAt(want), pos, want.y);
        }
        // Hold position rather than step from clear ground onto snow.
        net.minecraft.world.phys.Vec3 dir = want.subtract(pos);
        double dist = dir.length();
        // The snow check applies only to moves longer than 0.3 blocks while the swarm's own column
        // is not snowy.
        if (dist > 0.3 && !isSnowyGround(blockPosition())) {
            // Probes one block along the way, or the goal itself when nearer: at distance 5 the
            // scale is 0.2, giving a one-block step.
            net.minecraft.world.phys.Vec3 next = pos.add(dir.scale(Math.min(1.0, 1.0 / dist)));
            if (isSnowyGround(BlockPos.containing(next))) {
                want = pos;
                dist = 0.0;
            }
        }
        // Beyond four blocks the swarm uses pathfinding, nearer it uses the move control directly.
        if (dist > 4.0) {
            // Far off: path there, re-issuing the path only every ten ticks.
            if (getNavigation().isDone() || (tickCount + getId()) % 10 == 0) {
                // If no path can be made, the swarm flies straight at the goal instead.
                if (!getNavigation().moveTo(want.x, want.y, want.z, speed)) {
                    getMoveControl().setWantedPosition(want.x, want.y, want.z, speed);
                }
            }
        } else {
            // The speed factor is dist / 2 clamped to 0.3..1: full speed from 2 blocks, half at 1,
            // and 0.3 below 0.6.
            getNavigation().stop();
            // Slow down on approach.
            getMoveControl().setWantedPosition(want.x, want.y, want.z,
                    speed * Mth.clamp(dist / 2.0, 0.3, 1.0));
        }
    }

    // --- accessors ---

    public int getMode() {
        // Widens the synced byte to int.
        return entityData.get(DATA_MODE);
    }

    private void setMode(int mode) {
        // Writes only on change, so an unchanged mode is not marked dirty.
        if (getMode() != mode) {
            entityData.set(DATA_MODE, (byte) mode);
        }
    }

    public float getDisperse() {
        // A stored 30 reads as 0.5.
        return entityData.get(DATA_DISPERSE) / (float) DISPERSE_TICKS;
    }

    /** Bites landed on the current target. */
    public int getBites() {
        return bites;
    }

    public java.util.List<BlockPos> knownFires() {
        // Returns a copy, so callers cannot change the scan result.
        return java.util.List.copyOf(fires);
    }

    /**
     * How many of the MOSQUITOES to show: the health fraction (at least ten
     * percent) times the part that isn't scattered, never fewer than one.
     */
    public static int visibleMosquitoes(float healthFraction, float scatter) {
        // At half health and half scattered: 0.5 * (1 - 0.425) * 40 = 11.5, rounded up to 12. At
        // worst 0.1 * 0.15 * 40 = 0.6 still gives 1.
        float f = Mth.clamp(healthFraction, 0.1F, 1.0F)
                * (1.0F - 0.85F * Mth.clamp(scatter, 0.0F, 1.0F));
        return Mth.clamp(Mth.ceil(MOSQUITOES * f), 1, MOSQUITOES);
    }

    // --- persistence ---

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Saves the exposure counter and home; home may be absent.
        output.putInt("Disperse", disperse);
        output.storeNullable("Home", BlockPos.CODEC, home);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing keys give 0 and no home; the synced byte catches up at the next five-tick
        // update.
        disperse = input.getIntOr("Disperse", 0);
        home = input.read("Home", BlockPos.CODEC).orElse(null);
    }

    // --- client ---

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_WINDUP) {
            // Starts the client windup countdown.
            windupTicks = WINDUP_TICKS;
        } else if (id == EVENT_BITE) {
            // A landed bite ends the windup at once.
            windupTicks = 0;
        } else if (id == EVENT_SCATTER) {
            // A burst of ash as the swarm scatters.
            for (int i = 0; i < 24; i++) {
                // 24 ash particles on a ring 0.4 to 1.8 blocks out, scattered vertically around
                // the body.
                double a = random.nextDouble() * (float) (Math.PI * 2);
                double r = 0.4 + random.nextDouble() * 1.4;
                level().addParticle(ParticleTypes.ASH,
                        getX() + Math.cos(a) * r,
                        getY() + 0.3 + random.nextGaussian() * 0.5,
                        getZ() + Math.sin(a) * r, 0, 0, 0);
            }
        } else super.handleEntityEvent(id);
    }

    /** Ambient ash particles, thinner as the swarm is hurt or scatters. */
    private void cloudParticles() {
        // At half health and half scattered density is 0.25, a 7.5 percent chance of one particle
        // per tick.
        float density = (getHealth() / getMaxHealth()) * (1.0F - disperseAnim);
        if (isAlive() && random.nextFloat() < 0.3F * density) {
            // Spread widens from 0.5 to 0.9 as the swarm envelops its target.
            double r = 0.5 + 0.4 * envelopAnim;
            level().addParticle(ParticleTypes.ASH,
                    getX() + random.nextGaussian() * r,
                    getY() + 0.3 + random.nextGaussian() * r,
                    getZ() + random.nextGaussian() * r, 0, 0, 0);
        }
    }

    // --- render-thread accessors ---

    public float getEnvelop(float partialTicks) {
        // Blends last tick's value with this tick's by the partial tick.
        return Mth.lerp(partialTicks, envelopAnimO, envelopAnim);
    }

    public float getAgitation(float partialTicks) {
        return Mth.lerp(partialTicks, agitateAnimO, agitateAnim);
    }

    public float getScatter(float partialTicks) {
        return Mth.lerp(partialTicks, disperseAnimO, disperseAnim);
    }

    public float getWindup(float partialTicks) {
        if (windupTicks <= 0) return 0.0F;
        // Progress from 0 to 1 through the countdown: with 6 ticks left and partial tick 0.5, 1 -
        // 5.5 / 12 is about 0.54.
        float t = 1.0F - (windupTicks - partialTicks) / WINDUP_TICKS;
        return Mth.clamp(t, 0.0F, 1.0F);
    }

    // --- goals ---

    /** Chases the target and bites it while enveloping it. */
    private class SwarmGoal extends Goal {

        SwarmGoal() {
            // Claims movement and looking, so lower-priority goals needing either are held off.
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            // Only checks that the target is alive; prey validity is left to retarget.
            return target != null && target.isAlive();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void stop() {
            // Leaving the goal resets the synced mode and drops any path.
            setMode(MODE_DRIFT);
            getNavigation().stop();
        }

        @Override
        public void tick() {
            MosquitoSwarm self = MosquitoSwarm.this;
            LivingEntity target = self.getTarget();
            // Bites and steering happen only on the server.
            if (target == null || !(self.level() instanceof ServerLevel level)) return;

            net.minecraft.world.phys.Vec3 aim = envelopPoint(target);
            net.minecraft.world.phys.Vec3 pos = self.position();
            net.minecraft.world.phys.Vec3 want = aim;
            boolean held = false;

            // A target holding repellent gets a ring 3.4 blocks out at head height, on the swarm's
            // side.
            if (holdsRepellent(target)) {
                // Hover in a ring a few blocks out from a target holding repellent.
                net.minecraft.world.phys.Vec3 away = new net.minecraft.world.phys.Vec3(
                        pos.x - target.getX(), 0.0, pos.z - target.getZ());
                // If directly above the target, +x is used as the outward direction.
                away = away.lengthSqr() < 1.0E-4 ? new net.minecraft.world.phys.Vec3(1.0, 0.0, 0.0) : away.normalize();
                want = new net.minecraft.world.phys.Vec3(target.getX() + away.x * 3.4, aim.y,
                        target.getZ() + away.z * 3.4);
                held = true;
            }

            // Never follow the target into smoke.
            BlockPos fire = self.smokeAt(aim);
            // Smoke around the head overrides the repellent ring with the smoke's edge.
            if (fire != null) {
                want = self.smokeEdge(fire, pos, aim.y);
                held = true;
            }
            // Hover above a target whose eyes are under water.
            if (target.isEyeInFluid(FluidTags.WATER)) {
                // Hovers at least 1.5 blocks above the target's eyes and never sinks below its
                // current height.
                want = new net.minecraft.world.phys.Vec3(target.getX(),
                        Math.max(pos.y, target.getEyeY() + 1.5), target.getZ());
                held = true;
            }
            // No biting over snowy ground.
            if (self.isSnowyGround(target.blockPosition())) held = true;

            // Steering may still move the goal further around smoke or snow.
            self.steerTo(want, CHASE_SPEED);
            self.getLookControl().setLookAt(target);

            // Reach is measured to the head point, not the steering goal.
            double reach = pos.distanceTo(aim);
            // Enters envelop within 1.1 blocks but keeps it up to 1.6, so small jitter does not
            // flip the mode.
            boolean envelops = !held && reach < (self.getMode() == MODE_ENVELOP ? 1.6 : 1.1);
            if (envelops) {
                self.setMode(MODE_ENVELOP);
                self.biteTimer++;
                // Reached once per cycle, at 28.
                if (self.biteTimer == BITE_INTERVAL - 12) {
                    // Tell clients a bite is winding up.
                    level.broadcastEntityEvent(self, EVENT_WINDUP);
                } else if (self.biteTimer >= BITE_INTERVAL) {
                    // The timer restarts whether or not the sting lands; only landed stings add to
                    // bites.
                    self.biteTimer = 0;
                    if (self.bite(level, target)) self.bites++;
                }
            } else {
                self.setMode(held ? MODE_HELD_OFF : MODE_HUNT);
                // Capping at 27 keeps the windup event ahead of the next bite: a timer at 35 drops
                // to 27 and announces a windup on the next contact tick.
                self.biteTimer = Math.min(self.biteTimer, BITE_INTERVAL - 13);
            }
        }
    }

    /** Idle wandering near the home block. */
    private class DriftGoal extends Goal {
        /**
         * Current drift point and the tick when a new one is chosen.
         */
        private net.minecraft.world.phys.@Nullable Vec3 spot;
        private int nextPick;

        DriftGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return getTarget() == null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            MosquitoSwarm self = MosquitoSwarm.this;
            // Home is set on first use if no hunt has set one.
            if (self.home == null) self.home = self.blockPosition();
            // Picks a new point when there is none, when time is up, or within about 0.55 blocks
            // of it.
            if (spot == null || self.tickCount >= nextPick
                    || self.position().distanceToSqr(spot) < 0.3) {
                // Each point lasts 40 to 89 ticks.
                nextPick = self.tickCount + 40 + self.random.nextInt(50);
                BlockPos h = self.home;
                // Up to three blocks either way of the home block's centre.
                double x = h.getX() + 0.5 + (self.random.nextDouble() - 0.5) * 6.0;
                double z = h.getZ() + 0.5 + (self.random.nextDouble() - 0.5) * 6.0;
                // Hover a little above the first non-air block in a short column below.
                BlockPos column = BlockPos.containing(x, h.getY() + 3, z);
                // Starts three blocks above home and walks down: ground ends as the y of the first
                // solid block, or eight below the start if all is air.
                int ground = column.getY();
                for (int i = 0; i < 8 && self.level().getBlockState(column.below(i)).isAir(); i++) {
                    ground = column.getY() - i - 1;
                }
                // Hovers 0.2 to 1.6 blocks above the top of that block.
                net.minecraft.world.phys.Vec3 candidate = new net.minecraft.world.phys.Vec3(x,
                        ground + 1.2 + self.random.nextDouble() * 1.4, z);
                // A point in smoke is dropped; spot stays null, so a new point is picked next
                // tick.
                spot = self.smokeAt(candidate) == null ? candidate : null;
            }
            if (spot != null) self.steerTo(spot, DRIFT_SPEED);
        }
    }
}
