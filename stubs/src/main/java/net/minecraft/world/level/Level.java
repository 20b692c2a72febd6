// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The stand-in's level: blocks in a map over a flat floor (bedrock at the bottom, stone up to
 * y=62, grass at y=63, air above), block entities by position, entities in a list, scheduled and
 * random block ticks, a seeded random, game time and day time, weather levels. Lighting gives plain
 * answers (open sky and the nearest light sources, no occlusion); sounds are only recorded.
 */
public class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    public static final int FLOOR_STONE_TOP = 62;
    public static final int FLOOR_GRASS_Y = 63;
    private static final int TICKS_PER_DAY = 24000;
    private static final int MAX_RECORDED_SOUNDS = 256;

    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Holder<DimensionType> dimensionType;
    private final boolean isClientSide;
    private final long seed;

    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<Long> randomTicking = new HashSet<>();
    private final Map<Long, Integer> lightSources = new HashMap<>();
    private final Map<Long, Holder<Biome>> biomes = new HashMap<>();
    private Holder<Biome> defaultBiome;
    private int highestSetY = FLOOR_GRASS_Y;

    private final Map<Long, Map<net.minecraft.world.level.levelgen.structure.Structure, net.minecraft.world.level.levelgen.structure.StructureStart>> structureStarts = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final ScheduledTicks<Block> blockTicks = new ScheduledTicks<>();
    private final ScheduledTicks<Fluid> fluidTicks = new ScheduledTicks<>();
    private final List<RecordedSound> sounds = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final GameRules gameRules = new GameRules();
    private long gameTime;
    private long dayTime;
    private float rainLevel;
    private float thunderLevel;
    private int skyDarken;
    private Difficulty difficulty = Difficulty.NORMAL;
    private net.minecraft.world.damagesource.DamageSources damageSources;
    private net.minecraft.world.attribute.EnvironmentAttributeSystem environmentAttributes;
    private final net.minecraft.world.level.pathfinder.PathTypeCache pathTypeCache = new net.minecraft.world.level.pathfinder.PathTypeCache();
    private net.minecraft.world.level.block.entity.FuelValues fuelValues;
    private net.minecraft.world.item.alchemy.PotionBrewing potionBrewing;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, Holder<DimensionType> dimensionType,
                    boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
        this.seed = seed;
        this.random = RandomSource.create(seed);
        updateSkyBrightness();
    }

    /** A sound the level was asked to play (the stand-in plays nothing, it keeps the last ones). */
    public record RecordedSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category,
                                float volume, float pitch) {
    }

    // ---- identity ----

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType == null ? null : dimensionType.value();
    }

    public Holder<DimensionType> dimensionTypeRegistration() {
        return dimensionType;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    /** The seed the level was made with (the world seed on the server). */
    protected long levelSeed() {
        return seed;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // The chunk's inhabited time is always 0 here, while the host passes the time players have
        // spent in that chunk, which raises local difficulty.
        return new DifficultyInstance(getDifficulty(), getDayTime(), 0L, getMoonBrightness());
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        if (damageSources == null) damageSources = new net.minecraft.world.damagesource.DamageSources(registryAccess());
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public int getHeight() {
        return dimensionType().height();
    }

    @Override
    public int getMinY() {
        return dimensionType().minY();
    }

    @Override
    public int getSeaLevel() {
        // This is fixed at 63 for every dimension, while the host takes it from the level's
        // generator settings, where the nether's is 32.
        return 63;
    }

    public net.minecraft.world.attribute.EnvironmentAttributeSystem environmentAttributes() {
        if (environmentAttributes == null) environmentAttributes = new net.minecraft.world.attribute.EnvironmentAttributeSystem(this);
        return environmentAttributes;
    }

    public net.minecraft.world.level.block.entity.FuelValues fuelValues() {
        if (fuelValues == null) fuelValues = new net.minecraft.world.level.block.entity.FuelValues();
        return fuelValues;
    }

    public net.minecraft.world.level.pathfinder.PathTypeCache getPathTypeCache() {
        return pathTypeCache;
    }

    /** The brewing recipes: vanilla's plus those added through RegisterBrewingRecipesEvent. */
    public net.minecraft.world.item.alchemy.PotionBrewing potionBrewing() {
        if (potionBrewing == null) {
            net.minecraft.world.item.alchemy.PotionBrewing.Builder builder = net.minecraft.world.item.alchemy.PotionBrewing.bootstrap();
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent(builder));
            potionBrewing = builder.build();
        }
        return potionBrewing;
    }

    // ---- time and weather ----

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    public long getDayTime() {
        return dayTime;
    }

    @Override
    public long dayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
        updateSkyBrightness();
    }

    /** The day clock of the overworld (the stand-in's only clock). */
    public long getOverworldClockTime() {
        return dayTime;
    }

    public long getDefaultClockTime() {
        return dayTime;
    }

    public int getMoonPhase() {
        return (int) (Math.floorDiv(dayTime, TICKS_PER_DAY) % 8L + 8L) % 8;
    }

    public float getMoonBrightness() {
        return new float[] {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F}[getMoonPhase()];
    }

    /** Fraction of the day, 0 at sunrise-noon boundary as the day clock runs (0..1). */
    public float getTimeOfDay(float partialTick) {
        double f = ((dayTime % TICKS_PER_DAY + TICKS_PER_DAY) % TICKS_PER_DAY) / (double) TICKS_PER_DAY - 0.25;
        if (f < 0) f += 1.0;
        double g = 0.5 - Math.cos(f * Math.PI) / 2.0;
        return (float) (f * 2.0 + g) / 3.0F;
    }

    /**
     * The partial tick is ignored. The host blends the previous tick's rain level with the current
     * one by this fraction.
     */
    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public void setRainLevel(float level) {
        this.rainLevel = Math.max(0.0F, Math.min(1.0F, level));
        updateSkyBrightness();
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel * rainLevel;
    }

    public void setThunderLevel(float level) {
        this.thunderLevel = Math.max(0.0F, Math.min(1.0F, level));
        updateSkyBrightness();
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    public boolean isThundering() {
        return getThunderLevel(1.0F) > 0.9F;
    }

    /**
     * Unlike the host, this does not also ask whether the biome's precipitation at the position is
     * rain, so snowy or dry biomes count as raining here too.
     */
    public boolean isRainingAt(BlockPos pos) {
        return isRaining() && canSeeSky(pos) && getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY();
    }

    /** What falls from the sky at the position: the biome's rain or snow while it rains under open sky, else none. */
    public net.minecraft.world.level.biome.Biome.Precipitation precipitationAt(BlockPos pos) {
        if (!isRaining() || !canSeeSky(pos)) return net.minecraft.world.level.biome.Biome.Precipitation.NONE;
        return getBiome(pos).value().getPrecipitationAt(pos, getSeaLevel());
    }

    /** Recomputes the sky darkening from the day clock, rain and thunder (0 bright .. 11 dark). */
    public void updateSkyBrightness() {
        long t = ((dayTime % TICKS_PER_DAY) + TICKS_PER_DAY) % TICKS_PER_DAY;
        // Full light from dawn to dusk, dark at night, a linear change over 1000 ticks at each end.
        double sun;
        if (t < 12000) sun = 1.0;
        else if (t < 13000) sun = 1.0 - (t - 12000) / 1000.0;
        else if (t < 23000) sun = 0.0;
        else sun = (t - 23000) / 1000.0;
        sun *= 1.0 - rainLevel * 5.0F / 16.0F;
        sun *= 1.0 - getThunderLevel(1.0F) * 5.0F / 16.0F;
        this.skyDarken = (int) Math.round((1.0 - sun) * 11.0);
    }

    @Override
    public int getSkyDarken() {
        return skyDarken;
    }

    public boolean isBrightOutside() {
        return skyDarken < 4;
    }

    public boolean isDarkOutside() {
        return !isBrightOutside();
    }

    // ---- blocks ----

    private static long key(BlockPos pos) {
        return pos.asLong();
    }

    /** The floor: bedrock at the bottom, stone up to y=62, grass at y=63, air above. */
    private BlockState floor(int y) {
        if (isOutsideBuildHeight(y)) return Blocks.VOID_AIR.defaultBlockState();
        if (y == getMinY()) return Blocks.BEDROCK.defaultBlockState();
        if (y <= FLOOR_STONE_TOP) return Blocks.STONE.defaultBlockState();
        if (y == FLOOR_GRASS_Y) return Blocks.GRASS_BLOCK.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(key(pos));
        return s != null ? s : floor(pos.getY());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(key(pos));
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        BlockEntity old = blockEntities.put(key(pos), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(key(pos));
        if (old != null) old.setRemoved();
    }

    /** Every block entity of the level, in the order they were placed. */
    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) return false;
        long k = key(at);
        if (state == floor(at.getY())) blocks.remove(k);
        else blocks.put(k, state);
        if (!state.isAir()) highestSetY = Math.max(highestSetY, at.getY());
        if (state.isRandomlyTicking()) randomTicking.add(k);
        else randomTicking.remove(k);
        int light = state.getLightEmission();
        if (light > 0) lightSources.put(k, light);
        else lightSources.remove(k);

        boolean blockChanged = old.getBlock() != state.getBlock();
        if (blockChanged && old.hasBlockEntity()) {
            BlockEntity be = getBlockEntity(at);
            if (be != null && !isClientSide && (flags & Block.UPDATE_MOVE_BY_PISTON) == 0) be.preRemoveSideEffects(at, old);
            removeBlockEntity(at);
        }
        if (!isClientSide && this instanceof ServerLevel server && blockChanged) {
            old.affectNeighborsAfterRemoval(server, at, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        }
        if (state.hasBlockEntity() && getBlockEntity(at) == null && state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = eb.newBlockEntity(at, state);
            if (be != null) setBlockEntity(be);
        } else if (!blockChanged && getBlockEntity(at) != null) {
            getBlockEntity(at).setBlockState(state);
        }
        if (!isClientSide) {
            state.onPlace(this, at, old, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            updateNeighbourShapes(at, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
        }
        return true;
    }

    /** Tells each neighbour that this position changed, through its updateShape. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            BlockState neighbour = getBlockState(n);
            if (neighbour.isAir()) continue;
            BlockState updated = neighbour.updateShape(this, this, n, d.getOpposite(), pos, state, random);
            if (updated != neighbour) {
                if (updated.isAir()) destroyBlock(n, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
                else setBlock(n, updated, flags, recursionLeft);
            }
        }
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        BlockState air = getFluidState(pos).createLegacyBlock();
        return setBlock(pos, air, Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        BlockState after = getFluidState(pos).createLegacyBlock();
        if (dropBlock && this instanceof ServerLevel) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), entity, net.minecraft.world.item.ItemStack.EMPTY);
        }
        boolean changed = setBlock(pos, after, Block.UPDATE_ALL, recursionLeft);
        if (changed) gameEvent(GameEvent.BLOCK_DESTROY, pos, new GameEvent.Context(entity, state));
        return changed;
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Stand-in: no redstone; neighbours learn of changes through updateShape in setBlock.
    }

    public void blockUpdated(BlockPos pos, Block block) {
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // ---- ticks ----

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.schedule(pos.immutable(), block, gameTime + Math.max(delay, 0));
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        fluidTicks.schedule(pos.immutable(), fluid, gameTime + Math.max(delay, 0));
    }

    public ScheduledTicks<Block> getBlockTicks() {
        return blockTicks;
    }

    public ScheduledTicks<Fluid> getFluidTicks() {
        return fluidTicks;
    }

    /**
     * One game tick: the clocks advance, due block ticks run, randomly ticking blocks get their
     * random ticks (the host's rate: randomTickSpeed picks per 16^3 section, so each ticking block
     * has randomTickSpeed/4096 chance a tick), then every entity ticks.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        if (gameRules.get(GameRules.ADVANCE_TIME)) {
            dayTime++;
        }
        updateSkyBrightness();
        if (this instanceof ServerLevel server) {
            for (ScheduledTicks.Due<Block> due : blockTicks.takeDue(gameTime)) {
                BlockState state = getBlockState(due.pos());
                if (state.is(due.type())) state.tick(server, due.pos(), random);
            }
            // Due fluid ticks are taken off the queue and discarded without running, while the
            // host ticks the fluid state at each one, so no scheduled fluid flow happens in this
            // stub.
            fluidTicks.takeDue(gameTime);
            int speed = gameRules.get(GameRules.RANDOM_TICK_SPEED);
            if (speed > 0 && !randomTicking.isEmpty()) {
                for (Long k : new ArrayList<>(randomTicking)) {
                    if (random.nextInt(4096) < speed) {
                        BlockPos pos = BlockPos.of(k);
                        BlockState state = getBlockState(pos);
                        if (state.isRandomlyTicking()) state.randomTick(server, pos, random);
                    }
                }
            }
        }
        tickBlockEntities();
        tickEntities();
    }

    /** Runs the ticker of each block entity whose block gives one (campfires cook). */
    @SuppressWarnings("unchecked")
    protected void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock eb)) continue;
            var ticker = eb.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved()) {
                removeEntityFromList(e);
                continue;
            }
            if (e.isPassenger()) continue;
            tickEntity(e);
            for (Entity passenger : e.getPassengers()) {
                if (!passenger.isRemoved() && entities.contains(passenger)) {
                    passenger.setOldPosAndRot();
                    passenger.tickCount++;
                    passenger.rideTick();
                }
            }
        }
        entities.removeIf(e -> {
            if (!e.isRemoved()) return false;
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent(e, this));
            return true;
        });
    }

    /** One tick of an entity that rides nothing, with NeoForge's EntityTickEvent around it. */
    protected void tickEntity(Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        var pre = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Pre(entity));
        if (pre.isCanceled()) return;
        entity.tick();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Post(entity));
    }

    private void removeEntityFromList(Entity e) {
        if (entities.remove(e)) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent(e, this));
        }
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity == null || entity.isRemoved() || entities.contains(entity)) return false;
        // NeoForge: a mob whose spawn was cancelled while it was finalized never joins.
        if (entity instanceof net.minecraft.world.entity.Mob mob && mob.isSpawnCancelled()) return false;
        for (Entity e : entities) {
            if (e.getUUID().equals(entity.getUUID())) return false;
        }
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this));
        if (event.isCanceled()) return false;
        if (entity.level() != this) entity.setLevel(this);
        entities.add(entity);
        entity.onAddedToLevel();
        return true;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    /** Entities anywhere in the level that the test picks and the predicate accepts. */
    public <T extends Entity> List<? extends T> getEntities(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test,
                                                            Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            T t = e.isRemoved() ? null : test.tryCast(e);
            if (t != null && predicate.test(t)) out.add(t);
        }
        return out;
    }

    /** Living entities of the class in the box that the conditions accept as targets of the source. */
    public <T extends net.minecraft.world.entity.LivingEntity> List<T> getNearbyEntities(Class<T> type,
            net.minecraft.world.entity.ai.targeting.TargetingConditions conditions, net.minecraft.world.entity.LivingEntity source, AABB box) {
        List<T> out = new ArrayList<>();
        if (!(this instanceof ServerLevel server)) return out;
        for (T e : getEntitiesOfClass(type, box, x -> true)) {
            if (conditions.test(server, source, e)) out.add(e);
        }
        return out;
    }

    /** Every entity in the level that is not removed. */
    public Iterable<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isRemoved()) out.add(e);
        }
        return out;
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) {
            if (e.getId() == id && !e.isRemoved()) return e;
        }
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) {
            if (e.getUUID().equals(uuid) && !e.isRemoved()) return e;
        }
        return null;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && !p.isRemoved()) out.add(p);
        }
        return out;
    }

    /** No other entity that blocks building (here: living ones) overlaps the entity's box. */
    @Override
    public boolean isUnobstructed(Entity entity) {
        // Only living entities block here. In the host, any entity with blocksBuilding set counts,
        // such as boats and minecarts, whether or not it is alive.
        for (Entity e : getEntities(entity, entity.getBoundingBox(), x -> x.isAlive() && x instanceof net.minecraft.world.entity.LivingEntity)) {
            if (!e.isPassengerOfSameVehicle(entity)) return false;
        }
        return true;
    }

    /** Whether the entity may change the block there (inside the world border). */
    public boolean mayInteract(Entity entity, BlockPos pos) {
        return worldBorder.isWithinBounds(pos);
    }

    public boolean isPositionEntityTicking(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
        // Stand-in: no clients to tell.
    }

    // ---- chunks and biomes ----

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // A new LevelChunk is built on every call, so two calls for one chunk never return the
        // same object. The host hands out the chunk it has loaded.
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    @Override
    public LevelChunk getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos);
    }

    /** The structure starts recorded in a chunk of this level (placed structures record theirs here). */
    public Map<net.minecraft.world.level.levelgen.structure.Structure, net.minecraft.world.level.levelgen.structure.StructureStart> structureStartsIn(ChunkPos pos) {
        return structureStarts.computeIfAbsent(pos.pack(), k -> new LinkedHashMap<>());
    }

    /** The biome everywhere the code set none: the overworld's plains. */
    private Holder<Biome> defaultBiome() {
        if (defaultBiome == null) {
            defaultBiome = registryAccess.lookupOrThrow(Registries.BIOME).getOrThrow(net.minecraft.world.level.biome.Biomes.PLAINS);
        }
        return defaultBiome;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        Holder<Biome> b = biomes.get(BlockPos.asLong(quartX, quartY, quartZ));
        return b != null ? b : defaultBiome();
    }

    /** Sets the biome of the 4x4x4 cell holding the position. */
    public void setBiome(BlockPos pos, Holder<Biome> biome) {
        biomes.put(BlockPos.asLong(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2), biome);
    }

    /** Sets the biome used where no cell has one of its own. */
    public void setDefaultBiome(Holder<Biome> biome) {
        this.defaultBiome = biome;
    }

    /** As LevelReader's, but the scan starts at the highest block ever set (all above is air). */
    @Override
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = Math.min(getMaxY(), highestSetY); y >= getMinY(); y--) {
            pos.set(x, y, z);
            if (type.isOpaque().test(getBlockState(pos))) return y + 1;
        }
        return getMinY();
    }

    // ---- light (plain: no occlusion, no propagation) ----

    @Override
    public boolean canSeeSky(BlockPos pos) {
        if (pos.getY() > highestSetY) return true;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = pos.getY() + 1; y <= highestSetY; y++) {
            BlockState s = getBlockState(p.set(pos.getX(), y, pos.getZ()));
            if (!s.isAir() && !s.propagatesSkylightDown()) return false;
        }
        return true;
    }

    /** Sky light: 15 under open sky, else 0. Block light: the brightest source minus its distance. */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return canSeeSky(pos) ? 15 : 0;
        int best = 0;
        for (Map.Entry<Long, Integer> e : lightSources.entrySet()) {
            BlockPos src = BlockPos.of(e.getKey());
            int d = Math.abs(src.getX() - pos.getX()) + Math.abs(src.getY() - pos.getY()) + Math.abs(src.getZ() - pos.getZ());
            best = Math.max(best, e.getValue() - d);
        }
        return best;
    }

    public int getLightEmission(BlockPos pos) {
        return getBlockState(pos).getLightEmission();
    }

    // ---- sounds, particles, events ----

    public List<RecordedSound> recordedSounds() {
        return Collections.unmodifiableList(sounds);
    }

    private void record(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
        if (sounds.size() >= MAX_RECORDED_SOUNDS) sounds.remove(0);
        sounds.add(new RecordedSound(source, x, y, z, sound, category, volume, pitch));
    }

    @Override
    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        record(source, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, category, volume, pitch);
    }

    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
        record(source, x, y, z, sound, category, volume, pitch);
    }

    public void playSound(Entity source, double x, double y, double z, Holder<SoundEvent> sound, SoundSource category, float volume, float pitch) {
        record(source, x, y, z, sound.value(), category, volume, pitch);
    }

    public void playSound(Entity source, Entity at, SoundEvent sound, SoundSource category, float volume, float pitch) {
        record(source, at.getX(), at.getY(), at.getZ(), sound, category, volume, pitch);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch, boolean distanceDelay) {
        record(null, x, y, z, sound, category, volume, pitch);
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch, boolean distanceDelay) {
        record(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, category, volume, pitch);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // Stand-in: nothing is drawn.
    }

    public void addParticle(ParticleOptions particle, boolean force, boolean decreased, double x, double y, double z,
                            double xSpeed, double ySpeed, double zSpeed) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    @Override
    public void levelEvent(Entity source, int type, BlockPos pos, int data) {
        // Stand-in: level events only make sounds and particles on clients.
    }

    /** Hands the event to every block entity listener whose source is within its radius. */
    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 position, GameEvent.Context context) {
        if (!(this instanceof ServerLevel server)) return;
        // Only block entities are asked. In the host, entities such as the warden and the allay
        // also listen for game events.
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (!(be instanceof GameEventListener.Provider<?> provider)) continue;
            GameEventListener listener = provider.getListener();
            var at = listener.getListenerSource().getPosition(this);
            if (at.isEmpty()) continue;
            int radius = listener.getListenerRadius();
            if (at.get().distanceToSqr(position) <= (double) radius * radius) {
                listener.handleGameEvent(server, event, context, position);
            }
        }
    }

    /** An explosion with its particles and sound (not drawn or played): as the plain explosion. */
    public void explode(Entity source, net.minecraft.world.damagesource.DamageSource damageSource,
                        net.minecraft.world.level.ExplosionDamageCalculator calculator, double x, double y, double z,
                        float radius, boolean fire, ExplosionInteraction interaction, ParticleOptions smallParticle,
                        ParticleOptions largeParticle, net.minecraft.util.random.WeightedList<?> blockParticles,
                        Holder<SoundEvent> sound) {
        explode(source, damageSource, calculator, x, y, z, radius, fire, interaction);
        playSound(null, x, y, z, sound, SoundSource.BLOCKS, 4.0F, 1.0F);
    }

    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        explode(source, null, null, x, y, z, radius, false, interaction);
    }

    /**
     * A plain explosion: blocks within the radius whose resistance the blast overcomes are removed
     * (unless the interaction is NONE or mob griefing is off for MOB), living entities within twice
     * the radius are hurt by distance.
     */
    public void explode(Entity source, net.minecraft.world.damagesource.DamageSource damageSource,
                        net.minecraft.world.level.ExplosionDamageCalculator calculator, double x, double y, double z,
                        float radius, boolean fire, ExplosionInteraction interaction) {
        if (!(this instanceof ServerLevel server)) return;
        // The fire argument is not used, so no fire is placed. When fire is true, the host sets
        // fire to some of the cleared cells that stand over a solid block.
        Explosion explosion = new Explosion(this, source, x, y, z, radius, interaction);
        boolean breaks = switch (interaction) {
            case NONE -> false;
            case MOB -> gameRules.get(GameRules.MOB_GRIEFING);
            default -> true;
        };
        if (breaks) {
            int r = (int) Math.ceil(radius);
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                        if (dist > radius) continue;
                        p.set((int) Math.floor(x) + dx, (int) Math.floor(y) + dy, (int) Math.floor(z) + dz);
                        BlockState state = getBlockState(p);
                        if (state.isAir()) continue;
                        // The host casts rays whose power is randomised per ray and weakened by
                        // every block they pass. Here the power at a block has no randomness, and
                        // only that block's own resistance counts, not any block between it and
                        // the centre.
                        float power = radius * (1.3F - (float) (dist / radius)) - (state.getBlock().getExplosionResistance() + 0.3F) * 0.3F;
                        if (power > 0) {
                            BlockPos at = p.immutable();
                            state.onExplosionHit(server, at, explosion, (stack, pos) -> Block.popResource(this, pos, stack));
                        }
                    }
                }
            }
        }
        double reach = radius * 2.0;
        AABB area = new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
        net.minecraft.world.damagesource.DamageSource dmg = damageSource != null ? damageSource : damageSources().explosion(source, source);
        for (Entity e : getEntities(source, area, Entity::isAlive)) {
            double d = Math.sqrt(e.distanceToSqr(x, y, z)) / reach;
            if (d > 1.0) continue;
            // Unlike the host, this ignores how much of the entity the blast can see through
            // blocks, so walls give no cover. It also applies no knockback.
            double impact = 1.0 - d;
            float amount = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
            e.hurtServer(server, dmg, amount);
        }
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "Level[" + dimension + "]";
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }
}
