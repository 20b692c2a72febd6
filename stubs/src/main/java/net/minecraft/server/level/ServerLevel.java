// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;

/** The server's level: the stand-in's Level plus what the mod calls on the server side. */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final Set<Long> forcedChunks = new HashSet<>();
    private long particlesSent;
    private net.minecraft.world.level.StructureManager structureManager;
    private net.minecraft.world.entity.ai.village.poi.PoiManager poiManager;
    public boolean noSave;

    /** The server's level made from the normal world preset's overworld stem (its dimension type and generator). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        this(server, null, null, null, dimension, RegistryAccess.global().lookupOrThrow(net.minecraft.core.registries.Registries.WORLD_PRESET)
            .getValueOrThrow(net.minecraft.world.level.levelgen.presets.WorldPresets.NORMAL).overworld().orElseThrow(), false, seed, List.of(), true);
    }

    /** The host's constructor: the level of the stem's dimension type and generator (executor, storage and spawners unused). */
    public ServerLevel(MinecraftServer server, java.util.concurrent.Executor dispatcher,
                       net.minecraft.world.level.storage.LevelStorageSource.LevelStorageAccess storage,
                       net.minecraft.world.level.storage.ServerLevelData levelData, ResourceKey<Level> dimension,
                       net.minecraft.world.level.dimension.LevelStem stem, boolean isDebug, long seed, List<?> customSpawners,
                       boolean tickTime) {
        super(dimension, RegistryAccess.global(), stem.type(), false, seed);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, stem.generator());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return levelSeed();
    }

    public net.minecraft.world.item.crafting.RecipeManager recipeAccess() {
        return server.getRecipeManager();
    }

    public net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    public net.minecraft.world.level.StructureManager structureManager() {
        if (structureManager == null) structureManager = new net.minecraft.world.level.StructureManager(this);
        return structureManager;
    }

    public net.minecraft.world.entity.ai.village.poi.PoiManager getPoiManager() {
        if (poiManager == null) poiManager = new net.minecraft.world.entity.ai.village.poi.PoiManager(this);
        return poiManager;
    }

    /** Every chunk is loaded in the stand-in. */
    public boolean areEntitiesLoaded(long chunkPos) {
        return true;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : super.players()) {
            if (p instanceof ServerPlayer sp) out.add(sp);
        }
        return out;
    }

    public Player getPlayerByUUID(UUID uuid) {
        return getEntity(uuid) instanceof Player p ? p : null;
    }

    /** No clients: the particles are only counted. Returns how many players they would reach. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        particlesSent += Math.max(count, 1);
        // Counts every player in the level; the host counts only the players within range of the
        // position.
        return players().size();
    }

    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow, double x, double y,
                                                         double z, int count, double dx, double dy, double dz, double speed) {
        return sendParticles(particle, x, y, z, count, dx, dy, dz, speed);
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean overrideLimiter, boolean alwaysShow,
                                                             double x, double y, double z, int count, double dx, double dy, double dz,
                                                             double speed) {
        // Always true here; the host returns false when the player is in another level or more
        // than 32 blocks away (512 with the override).
        particlesSent += Math.max(count, 1);
        return true;
    }

    /** How many particles were sent so far (the stand-in draws none). */
    public long particlesSent() {
        return particlesSent;
    }

    /** The server's view distance in chunks: chunks that near a player are loaded. */
    public static final int VIEW_DISTANCE = 10;
    /** The chunks of the running game tests (the runner stands in for the player watching each one). */
    private final java.util.List<ChunkPos> watched = new java.util.ArrayList<>();

    /** The runner starts (true) or ends (false) watching the test area at this position. */
    public void watch(net.minecraft.core.BlockPos pos, boolean on) {
        ChunkPos chunk = ChunkPos.containing(pos);
        if (on) watched.add(chunk);
        else watched.remove(chunk);
    }

    /** Loaded: forced, or within the view distance of a player or of a running game test. */
    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        if (forcedChunks.contains(ChunkPos.pack(chunkX, chunkZ))) return true;
        for (Player p : super.players()) {
            if (Math.max(Math.abs((p.getBlockX() >> 4) - chunkX), Math.abs((p.getBlockZ() >> 4) - chunkZ)) <= VIEW_DISTANCE) return true;
        }
        for (ChunkPos chunk : watched) {
            if (Math.max(Math.abs(chunk.x() - chunkX), Math.abs(chunk.z() - chunkZ)) <= VIEW_DISTANCE) return true;
        }
        return false;
    }

    /** The players each entity is seen by (the host's chunk map tracks entities for each player's client). */
    private final java.util.Map<Entity, Set<ServerPlayer>> seenBy = new java.util.HashMap<>();

    @Override
    protected void tickEntities() {
        super.tickEntities();
        updateTracking();
    }

    /**
     * Each entity starts being seen by a player who comes within its type's client tracking range
     * (in chunks, at most the view distance, measured horizontally) and stops when the player leaves it,
     * leaves the level, or the entity is gone.
     */
    private void updateTracking() {
        List<ServerPlayer> players = players();
        for (Entity entity : getAllEntities()) {
            Set<ServerPlayer> seen = seenBy.computeIfAbsent(entity, e -> new HashSet<>());
            double range = Math.min(entity.getType().clientTrackingRange(), VIEW_DISTANCE) * 16.0;
            for (ServerPlayer player : players) {
                double dx = player.getX() - entity.getX(), dz = player.getZ() - entity.getZ();
                if (player != entity && dx * dx + dz * dz <= range * range) {
                    if (seen.add(player)) entity.startSeenByPlayer(player);
                } else if (seen.remove(player)) {
                    entity.stopSeenByPlayer(player);
                }
            }
            for (ServerPlayer gone : List.copyOf(seen)) {
                if (!players.contains(gone) && seen.remove(gone)) entity.stopSeenByPlayer(gone);
            }
        }
        seenBy.entrySet().removeIf(e -> {
            if (!e.getKey().isRemoved() && e.getKey().level() == this) return false;
            e.getValue().forEach(e.getKey()::stopSeenByPlayer);
            return true;
        });
    }

    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = ChunkPos.pack(chunkX, chunkZ);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** The nearest position (searched on a grid of the given steps, nearest rings first) whose biome the test accepts. */
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> test, BlockPos origin, int radius,
                                                           int horizontalStep, int verticalStep) {
        int hs = Math.max(horizontalStep, 1);
        int vs = Math.max(verticalStep, 1);
        for (int r = 0; r <= radius; r += hs) {
            for (int dx = -r; dx <= r; dx += hs) {
                for (int dz = -r; dz <= r; dz += hs) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (int y = getMinY(); y < getMaxY(); y += vs) {
                        BlockPos p = new BlockPos(origin.getX() + dx, y, origin.getZ() + dz);
                        Holder<Biome> biome = getBiome(p);
                        if (biome != null && test.test(biome)) return Pair.of(p, biome);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().identifier() + "]";
    }
}
