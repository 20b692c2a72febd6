package com.weltatix.primitivecraft.entity.r12u.depths;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Observation-only depths statistics, kept in memory. Nothing here changes a
 * mob; it only counts:
 *
 * <ul>
 *   <li>distinct non-plant mobs that came within {@value #MET_RADIUS} blocks
 *       of a player in the depths, per entity type;</li>
 *   <li>natural, chunk-generation, structure and event spawns outside the
 *       surface layer, by layer, spawn reason and entity type;</li>
 *   <li>the server's average tick time, sampled every 20 ticks.</li>
 * </ul>
 */
public final class DepthsLifeStats {

    /** How close a mob must come to a depths player to count as met. */
    public static final int MET_RADIUS = 16;

    /** Game time the counts started at; negative until the first tick. */
    public static long since = -1L;
    /** Player-seconds spent in the depths since {@code since}. */
    public static int secondsInDepths = 0;

    /** Mobs already counted as met. */
    public static final Set<UUID> MET = new HashSet<>();
    /** Met mobs counted by entity id, sorted by id. */
    public static final Map<String, Integer> MET_BY_TYPE = new TreeMap<>();

    /** Spawn tally: layer → spawn reason → entity id → count. */
    public static final Map<String, Map<String, Map<String, Integer>>> SPAWNS
            = new ConcurrentHashMap<>();

    public static double tickMsSum = 0;
    public static int tickSamples = 0;
    public static double tickMsMax = 0;

    /** Clears all counts and restarts them at the given game time. */
    public static void reset(long gameTime) {
        since = gameTime;
        secondsInDepths = 0;
        MET.clear();
        MET_BY_TYPE.clear();
        SPAWNS.clear();
        tickMsSum = 0;
        tickSamples = 0;
        tickMsMax = 0;
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        ServerLevel level = server.overworld();
        long now = level.getGameTime();
        // The first tick starts the counts at the current game time.
        if (since < 0) reset(now);
        // Sampling runs once every 20 ticks, so each depths player adds about one to
        // secondsInDepths per second at normal tick rate.
        if (now % 20 != 0) return;

        // The server's average tick time is in nanoseconds and is turned into milliseconds here.
        double ms = server.getAverageTickTimeNanos() / 1_000_000.0;
        tickMsSum += ms;
        tickSamples++;
        tickMsMax = Math.max(tickMsMax, ms);

        for (ServerPlayer player : level.players()) {
            // Only the overworld is sampled, so players in other dimensions never count.
            if (player.isSpectator() || !DepthsLife.inDepths(level, player.blockPosition())) continue;
            secondsInDepths++;
            for (Mob mob : level.getEntitiesOfClass(Mob.class,
                    player.getBoundingBox().inflate(MET_RADIUS),
                    e -> e.isAlive() && !(e instanceof RootedPlant))) {
                // A mob is counted only the first time it is met, keyed by UUID, until reset. The
                // MET set is never pruned, so it keeps growing until then.
                if (MET.add(mob.getUUID())) {
                    MET_BY_TYPE.merge(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString(),
                            1, Integer::sum);
                }
            }
        }
    }

    public static void onSpawn(FinalizeSpawnEvent event) {
        EntitySpawnReason reason = event.getSpawnType();
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION
                && reason != EntitySpawnReason.STRUCTURE && reason != EntitySpawnReason.EVENT) return;
        BlockPos p = BlockPos.containing(event.getX(), event.getY(), event.getZ());
        String layer = DepthsLife.layer(event.getLevel(), p);
        // Spawns outside all cave layers are not recorded.
        if (layer.equals("surface")) return;
        String type = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()).toString();
        // These maps are concurrent because spawn events may arrive from more than one thread,
        // unlike the tick counters.
        SPAWNS.computeIfAbsent(layer, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(reason.name().toLowerCase(Locale.ROOT), k -> new ConcurrentHashMap<>())
                .merge(type, 1, Integer::sum);
    }

    private DepthsLifeStats() {}
}
