package com.weltatix.primitivecraft.entity.r12u.cavelife;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Per-layer statistics on which mobs players near them meet underground, plus server and
 *  director tick timings. Server-side, sampled once a second. */
public final class CaveLifeStats {
    /** Radius within which a mob counts as near / met. */
    public static final int MET_RADIUS = 16;

    public static final class Layer {
        /** UUIDs, because the same mob walks near every player passing through. */
        public final Set<UUID> met = new HashSet<>();
        public final Set<UUID> near = new HashSet<>();
        public long playerTicks;
        public final Map<String, Integer> metByType = new TreeMap<>();
        /** Met mobs, by origin. */
        public int metAmbient;
        public int metDirector;
        public int metResident;
        public int metNatural;
    }

    /**
     * -1 means not started; the first server tick sets the session start.
     */
    public static long since = -1;
    public static final Map<CaveLayer, Layer> LAYERS = new EnumMap<>(CaveLayer.class);

    /** Server tick time in milliseconds, sampled once a second. */
    public static double tickMsSum, tickMsMax;
    public static int tickSamples;
    /** The director's own tick time: total and worst in nanos, and the number of ticks. */
    public static long directorNanos, directorTicks, directorNanosMax;

    /** Pairs of the director's alive count and how many of those are near a player, sampled every
     *  ten seconds from one player standing in a directed layer. */
    public static final List<int[]> ALIVE_SERIES = new ArrayList<>();

    public static void reset(long now) {
        since = now;
        LAYERS.clear();
        tickMsSum = tickMsMax = 0.0;
        tickSamples = 0;
        directorNanos = directorTicks = directorNanosMax = 0;
        ALIVE_SERIES.clear();
    }

    public static Layer layer(CaveLayer layer) {
        return LAYERS.computeIfAbsent(layer, k -> new Layer());
    }

    /** Sampled once a second, not every tick, to keep the per-player sweep cheap. */
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = server.overworld().getGameTime();
        // The sampling clock is overworld game time, even for players in other dimensions.
        if (since < 0) reset(now);
        if (now % 20 != 0) return;

        double ms = server.getAverageTickTimeNanos() / 1_000_000.0;
        tickMsSum += ms;
        tickSamples++;
        tickMsMax = Math.max(tickMsMax, ms);

        // Set to true except on every 200th tick, so at most one series point is added per ten
        // seconds, taken from the first player found in a directed layer.
        boolean sampled = now % 200 != 0; // a series sample is taken only every 200 ticks
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                CaveLayer where = CaveLayer.at(level, player.blockPosition());
                if (where == null) continue;
                count(level, player, layer(where));
                if (!sampled && where.directed) {
                    ALIVE_SERIES.add(new int[]{CaveLifeDirector.alive(), CaveLifeDirector.near(player.position())});
                    sampled = true;
                }
            }
        }
    }

    private static void count(ServerLevel level, ServerPlayer player, Layer stats) {
        // Adds one second's worth of ticks, since this runs once per 20 ticks.
        stats.playerTicks += 20;
        for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(MET_RADIUS),
                // RootedPlants never walk up to a player, so they are not counted.
                e -> e.isAlive() && !(e instanceof RootedPlant) && e.distanceToSqr(player) < MET_RADIUS * MET_RADIUS)) {
            stats.near.add(mob.getUUID());
            // A mob is met only when first seen with line of sight; being nearby alone only puts
            // it in near.
            if (stats.met.contains(mob.getUUID()) || !player.hasLineOfSight(mob)) continue;

            stats.met.add(mob.getUUID());
            stats.metByType.merge(BuiltInRegistries.ENTITY_TYPE
                    .getKey(mob.getType()).toString(), 1, Integer::sum);
            // Ambient is counted apart from origin, so a mob can add to metAmbient and to one of
            // the three origin counters.
            if (mob.getType().getCategory() == MobCategory.AMBIENT) stats.metAmbient++;
            // Director-spawned mobs carry this exact tag and count here even when persistent.
            if (mob.entityTags().contains("primitivecraft.cave_life")) stats.metDirector++;
            // Persistent mobs count as residents, the rest as natural spawns.
            else if (mob.isPersistenceRequired() || mob.requiresCustomPersistence()) stats.metResident++;
            else stats.metNatural++;
        }
    }

    /** Records the duration of one director tick. */
    public static void addDirectorTime(long nanos) {
        directorNanos += nanos;
        directorTicks++;
        directorNanosMax = Math.max(directorNanosMax, nanos);
    }

    private CaveLifeStats() {}
}
