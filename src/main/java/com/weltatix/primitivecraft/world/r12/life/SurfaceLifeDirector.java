package com.weltatix.primitivecraft.world.r12.life;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r12.sky.SkyConfig;
import com.weltatix.primitivecraft.entity.r12u.cavelife.CaveLifeDirector;
import com.weltatix.primitivecraft.world.r12.life.SurfaceLifeData.Entry;
import com.weltatix.primitivecraft.world.r12.life.SurfaceLifeData.Tier;
import com.weltatix.primitivecraft.world.r14.cold.ColdLife;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Keeps the surface alive around every player: fliers ({@link Tier#SKY}), small critters
 * ({@link Tier#GROUND}) and herds and big beasts ({@link Tier#BIG}) from the
 * {@link SurfaceLifeData} table. Once a second each player on the surface whose next pulse is
 * due gets a pulse: the tier furthest under its target sends one group, to a surface spot out of
 * the player's sight. The budget ({@link #hardCap}) is never passed, whatever the targets.
 * <p>
 * Spawned mobs are tagged {@link #TAG}, persistent (so off the vanilla caps) and tracked; mobs
 * that are named, leashed, riding, ridden or owned leave the tracking and are never removed by
 * it. A tracked mob with no player within {@code despawnDistance} is discarded.
 */
public final class SurfaceLifeDirector {

    /**
     * This tag marks director mobs in their saved data, and onJoin finds them by it after a
     * reload. A changed tag leaves saved mobs persistent and never tracked again.
     */
    public static final String TAG = "primitivecraft.surface_life";
    /** Radius within which director life counts against a player's budget and targets. */
    public static final int COUNT_RADIUS = 128;
    /** Spot probes per group. */
    public static final int TRIES = 24;
    /** Ticks between a player's pulses, before the density: 2 to 5 seconds. */
    public static final int GAP_MIN = 40;
    /**
     * The range is inclusive: the roll in tickPlayer spans 40 to 100 ticks.
     */
    public static final int GAP_MAX = 100;
    /** Reach of the WATER and TREES habitat checks, blocks sideways. */
    public static final int NEAR_REACH = 8;

    /** Day-time windows of the phases, in ticks of the 24000-tick day. */
    private static final int DUSK_START = 11834;
    private static final int NIGHT_START = 13702;
    /**
     * The phases run 0 to 11833 day, 11834 to 13701 dusk, 13702 to 22299 night, and 22300 to 23999
     * dusk again.
     */
    private static final int DAWN_START = 22300;

    /**
     * The entry is null for a mob adopted on load whose type the table does not list, and its cost
     * is then 1.
     */
    public record Tracked(Mob mob, @Nullable Entry entry, Tier tier, int cost) {}

    /** Director units near a point, per tier, and their sum. */
    public record Around(Map<Tier, Integer> units, int total) {}

    /** What the director has done since {@link #since}; read by the life command and the audit. */
    public static final class Stats {
        public long since;
        public int groups;
        public int spawned;
        public int removedFar;
        public int droppedOnLoad;
        public int adopted;
        public int pulses;
        public int serverSamples;
        public double serverMsSum;
        public double serverMsMax;
        public long directorNanos;
        public final Map<String, Integer> byEntity = new TreeMap<>();
        public final Map<String, Integer> misses = new TreeMap<>();

        public void reset(long gameTime) {
            since = gameTime;
            groups = 0;
            spawned = 0;
            removedFar = 0;
            droppedOnLoad = 0;
            adopted = 0;
            pulses = 0;
            serverSamples = 0;
            serverMsSum = 0;
            serverMsMax = 0;
            directorNanos = 0;
            byEntity.clear();
            misses.clear();
        }

        void miss(String why) {
            misses.merge(why, 1, Integer::sum);
        }
    }

    private static final Stats STATS = new Stats();
    /**
     * Dead mobs and mobs that left the books stay here until the next prune.
     */
    private static final List<Tracked> ALIVE = new ArrayList<>();
    /** Per player: the game time of the next pulse. */
    private static final Map<UUID, Long> NEXT_PULSE = new HashMap<>();
    /** Entity types the table lists as big, built on demand from the table. */
    private static @Nullable Set<EntityType<?>> bigIds;

    public static Stats stats() {
        return STATS;
    }

    /** Forgets the cached big entity types; the table changed. */
    public static synchronized void clearBigIds() {
        bigIds = null;
    }

    /**
     * The set is built on first use and kept until clearBigIds, leaving out ids the registry does
     * not know. Both methods are synchronized, so a clear cannot land mid-build.
     */
    private static synchronized Set<EntityType<?>> bigIds() {
        Set<EntityType<?>> ids = bigIds;
        if (ids == null) {
            ids = new HashSet<>();
            for (Entry e : SurfaceLifeData.entries()) {
                if (e.tier() == Tier.BIG) {
                    EntityType<?> type = type(e);
                    if (type != null) ids.add(type);
                }
            }
            bigIds = ids;
        }
        return ids;
    }

    private static @Nullable EntityType<?> type(Entry e) {
        return BuiltInRegistries.ENTITY_TYPE.getOptional(e.entity()).orElse(null);
    }

    // ── Rules and numbers ───────────────────────────────────────────────────────

    /** The budget: director units allowed within {@link #COUNT_RADIUS} of one player. */
    public static int hardCap() {
        // The life command's override wins. A negative override counts as 0, so every pulse misses
        // on the budget.
        Integer forced = LifeConfig.hardCapOverride;
        return forced != null ? Math.max(0, forced) : LifeConfig.intValue(LifeConfig.HARD_CAP);
    }

    /** The phase of the day at the level: day, dusk (and dawn), or night. */
    public static SurfaceLifeData.Time phase(ServerLevel level) {
        // floorMod keeps the phase right past the first day and for negative day time: 37000 gives
        // 13000, which is dusk.
        long t = Math.floorMod(level.getDayTime(), 24000L);
        if (t >= NIGHT_START && t < DAWN_START) return SurfaceLifeData.Time.NIGHT;
        // What is left from the dusk on is dusk or dawn, both counted as dusk.
        if (t >= DUSK_START) return SurfaceLifeData.Time.DUSK;
        return SurfaceLifeData.Time.DAY;
    }

    /**
     * Units of the tier kept around the player now: the tier's target, the density, night, rain and
     * the cold zone; none in the sky with the flocks switched off.
     */
    public static int target(ServerLevel level, Player player, Tier tier) {
        double base = switch (tier) {
            case SKY -> SkyConfig.on(SkyConfig.FLOCKS) ? LifeConfig.intValue(LifeConfig.SKY_TARGET) : 0;
            case GROUND -> LifeConfig.intValue(LifeConfig.GROUND_TARGET);
            case BIG -> LifeConfig.intValue(LifeConfig.BIG_TARGET);
        };
        // For example, a ground target of 10, density 1.5 and night factor 0.5 give 7.5, rounded
        // to 8 before the cold zone has its say.
        base *= LifeConfig.doubleValue(LifeConfig.DENSITY);
        if (phase(level) == SurfaceLifeData.Time.NIGHT) base *= LifeConfig.doubleValue(LifeConfig.NIGHT_FACTOR);
        if (tier == Tier.SKY && level.isRaining()) base *= LifeConfig.doubleValue(LifeConfig.RAIN_SKY_FACTOR);
        return ColdLife.target(level, player, tier, (int) Math.round(base));
    }

    /** Whether the director works for this player: switched on, spawning on, and on the surface. */
    public static boolean active(ServerLevel level, ServerPlayer player) {
        return LifeConfig.director()
                && !player.isSpectator()
                && level.dimensionType().hasSkyLight()
                && level.getGameRules().get(GameRules.SPAWN_MOBS)
                && onSurface(level, player.blockPosition());
    }

    /**
     * Whether the position is on the surface: at most a block under the top (leaves ignored), and
     * not in a cave biome. The life command's surface override answers first when set.
     */
    public static boolean onSurface(ServerLevel level, BlockPos pos) {
        Boolean forced = LifeConfig.surfaceOverride;
        // The override answers for every position, spawn spots included, not only for the player.
        if (forced != null) return forced;
        if (SurfaceLifeData.isCave(level.getBiome(pos))) return false;
        // getHeight is the first y above the top block, where feet stand on it; one lower still
        // counts as surface.
        return pos.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()) - 1;
    }

    // ── Counting ────────────────────────────────────────────────────────────────

    /**
     * Director units within {@link #COUNT_RADIUS} of {@code at}, per tier. With
     * {@code bigCountsAll}, big animals that are not the director's also count in the big tier
     * (not in the total, which is the director's budget alone).
     */
    public static Around countNear(ServerLevel level, Vec3 at) {
        // Pruning comes first, so dead mobs and those that left the books do not use the budget.
        prune();
        Map<Tier, Integer> units = new EnumMap<>(Tier.class);
        int total = 0;
        double r2 = (double) COUNT_RADIUS * COUNT_RADIUS;
        Set<Mob> ours = new HashSet<>();
        for (Tracked t : ALIVE) {
            // A mob has to be strictly inside the radius and in the same level; 128 squared is
            // 16384.
            if (t.mob().level() != level || t.mob().position().distanceToSqr(at) >= r2) continue;
            units.merge(t.tier(), t.cost(), Integer::sum);
            total += t.cost();
            ours.add(t.mob());
        }
        // Foreign big animals lower the big tier's deficit but never the total, so they cannot use
        // up the budget.
        if (LifeConfig.on(LifeConfig.BIG_COUNTS_ALL)) {
            Set<EntityType<?>> big = bigIds();
            if (!big.isEmpty()) {
                // The search covers a cube of half-side r round the point, not a sphere, with its
                // own radius rather than COUNT_RADIUS.
                double r = LifeConfig.intValue(LifeConfig.BIG_COUNT_RADIUS);
                for (Mob m : level.getEntitiesOfClass(Mob.class, new AABB(at, at).inflate(r),
                        m -> m.isAlive() && big.contains(m.getType()))) {
                    // The director's own big mobs were already counted with their cost above, so
                    // they are skipped here.
                    if (!ours.contains(m)) units.merge(Tier.BIG, 1, Integer::sum);
                }
            }
        }
        return new Around(units, total);
    }

    /** Tracked mobs per entity id within {@link #COUNT_RADIUS} of {@code at}. */
    private static Map<Identifier, Integer> byEntityNear(ServerLevel level, Vec3 at) {
        Map<Identifier, Integer> out = new HashMap<>();
        double r2 = (double) COUNT_RADIUS * COUNT_RADIUS;
        for (Tracked t : ALIVE) {
            if (t.mob().level() == level && t.mob().position().distanceToSqr(at) < r2) {
                out.merge(BuiltInRegistries.ENTITY_TYPE.getKey(t.mob().getType()), 1, Integer::sum);
            }
        }
        return out;
    }

    public static int alive() {
        prune();
        return ALIVE.size();
    }

    public static List<Tracked> tracked() {
        return ALIVE;
    }

    // ── Ticking ─────────────────────────────────────────────────────────────────

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // The overworld clock drives every level, and the NEXT_PULSE times use it too.
        long now = server.overworld().getGameTime();
        // Once a second, offset by 13 within each 20-tick window so it does not share a tick with
        // the cave director.
        if (now % 20 != 13) return;
        double ms = server.getAverageTickTimeNanos() / 1e6;
        STATS.serverSamples++;
        STATS.serverMsSum += ms;
        STATS.serverMsMax = Math.max(STATS.serverMsMax, ms);
        long t0 = System.nanoTime();
        prune();
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                tickPlayer(level, player, now);
            }
        }
        // This runs every fifth second: 100 is a multiple of 20, so this tick is also one of the
        // offset-13 ticks.
        if (now % 100 == 13) cull(server);
        STATS.directorNanos += System.nanoTime() - t0;
    }

    private static void tickPlayer(ServerLevel level, ServerPlayer player, long now) {
        UUID id = player.getUUID();
        if (!active(level, player)) {
            // Checked again in three seconds; a player who comes up to the surface waits that long
            // before the first pulse.
            NEXT_PULSE.put(id, now + 60);
            return;
        }
        // A player seen for the first time also waits three seconds.
        long next = NEXT_PULSE.computeIfAbsent(id, k -> now + 60);
        if (now < next) return;
        RandomSource random = level.getRandom();
        // Density is floored at 0.05 so the gap division stays positive and finite, which means a
        // gap grows at most twentyfold.
        double density = Math.max(0.05, LifeConfig.doubleValue(LifeConfig.DENSITY));
        // The next pulse is set before this one runs, so an empty pulse still waits a full gap. A
        // roll of 70 at density 2 gives 35 ticks, and a roll of 40 at density 5 gives 8, raised to
        // 20.
        NEXT_PULSE.put(id, now + Math.max(20, Math.round((GAP_MIN + random.nextInt(GAP_MAX - GAP_MIN + 1)) / density)));
        pulse(level, player, random, true,
                LifeConfig.intValue(LifeConfig.MIN_DIST), LifeConfig.intValue(LifeConfig.MAX_DIST));
    }

    /**
     * One pulse for the player: the tiers under their targets are tried, furthest under first,
     * until one sends a group. {@code hidden} demands spots the player does not see. When the
     * pulse asks for the configured distances, the ground tier uses its own closer band. Returns
     * the number of mobs sent; nothing is sent once the budget is used up.
     */
    public static int pulse(ServerLevel level, Player player, RandomSource random, boolean hidden,
                            int minDist, int maxDist) {
        Around around = countNear(level, player.position());
        int room = hardCap() - around.total();
        // Room is in cost units, and a full budget returns before the pulse is counted.
        if (room <= 0) {
            STATS.miss("budget");
            return 0;
        }
        STATS.pulses++;
        List<Tier> order = new ArrayList<>();
        Map<Tier, Integer> deficit = new EnumMap<>(Tier.class);
        for (Tier tier : Tier.values()) {
            // With BIG_COUNTS_ALL, the big tier's count includes foreign animals.
            int d = target(level, player, tier) - around.units().getOrDefault(tier, 0);
            if (d > 0) {
                deficit.put(tier, d);
                order.add(tier);
            }
        }
        if (order.isEmpty()) {
            STATS.miss("targets_met");
            return 0;
        }
        // The largest deficit comes first, and since List.sort is stable, ties keep the enum
        // order.
        order.sort((a, b) -> Integer.compare(deficit.get(b), deficit.get(a)));
        // Only the configured distances count as normal, so a caller with its own band keeps it
        // for the ground tier too.
        boolean normal = minDist == LifeConfig.intValue(LifeConfig.MIN_DIST)
                && maxDist == LifeConfig.intValue(LifeConfig.MAX_DIST);
        // This is taken once per pulse; at most one group is sent, so it needs no refresh.
        Map<Identifier, Integer> near = byEntityNear(level, player.position());
        for (Tier tier : order) {
            int lo = normal && tier == Tier.GROUND ? LifeConfig.intValue(LifeConfig.GROUND_MIN_DIST) : minDist;
            int hi = normal && tier == Tier.GROUND ? LifeConfig.intValue(LifeConfig.GROUND_MAX_DIST) : maxDist;
            // The whole remaining room is offered rather than the tier's deficit, so a group may
            // pass its tier's target but never the budget.
            int n = spawnGroup(level, player, random, tier, null, hidden, lo, hi, room, near);
            if (n > 0) return n;
        }
        return 0;
    }

    /**
     * Sends one group of the tier (or of {@code forced}, whatever its tier) to a surface spot
     * {@code minDist} to {@code maxDist} blocks from the player. {@code budget} caps the units
     * sent; {@code near} holds the tracked mobs per entity id round the player, for the entries'
     * own caps. Returns the number of mobs sent.
     */
    public static int spawnGroup(ServerLevel level, Player player, RandomSource random, Tier tier,
                                 @Nullable Entry forced, boolean hidden, int minDist, int maxDist,
                                 int budget, Map<Identifier, Integer> near) {
        if (budget <= 0) return 0;
        BlockPos feet = player.blockPosition();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);
        SurfaceLifeData.Time phase = phase(level);
        for (int t = 0; t < TRIES; t++) {
            float angle = random.nextFloat() * Mth.TWO_PI;
            double dist = minDist + random.nextDouble() * Math.max(0, maxDist - minDist);
            int x = feet.getX() + Mth.floor(Mth.cos(angle) * dist);
            int z = feet.getZ() + Mth.floor(Mth.sin(angle) * dist);
            BlockPos ground = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            if (!level.isLoaded(ground) || !onSurface(level, ground)) {
                // Misses are counted per probe, so one call can add up to TRIES of them.
                STATS.miss("not_surface");
                continue;
            }
            Holder<Biome> biome = level.getBiome(ground);
            // A forced entry skips pick's time, weather, cap and territory filters, but spot still
            // checks the ground and its surroundings.
            Entry entry = forced != null ? forced : pick(level, biome, tier, phase, ground, random, near);
            if (entry == null) {
                STATS.miss("no_entry");
                continue;
            }
            EntityType<?> type = type(entry);
            if (type == null) {
                STATS.miss("unknown_entity");
                continue;
            }
            BlockPos spot = spot(level, entry, type, ground, random);
            if (spot == null) {
                STATS.miss("no_fit");
                continue;
            }
            if (hidden && CaveLifeDirector.seen(level, eye, look, spot)) {
                STATS.miss("in_sight");
                continue;
            }
            int n = send(level, entry, type, spot, random, budget);
            if (n > 0) return n;
            STATS.miss("not_added");
        }
        return 0;
    }

    /**
     * Sends a group where the player can see it, {@code dist} blocks ahead of him (the life
     * command's spawn). The budget still holds.
     */
    public static int spawnInView(ServerLevel level, ServerPlayer player, RandomSource random, Tier tier,
                                  @Nullable Entry forced, int dist) {
        // The command spawn ignores the tier targets and sight, but not the budget.
        int room = hardCap() - countNear(level, player.position()).total();
        if (room <= 0) return 0;
        Vec3 look = player.getViewVector(1.0f);
        Map<Identifier, Integer> near = byEntityNear(level, player.position());
        SurfaceLifeData.Time phase = phase(level);
        for (int t = 0; t < TRIES; t++) {
            // Within 20 degrees either side of the view.
            double a = Math.atan2(look.z, look.x) + (random.nextDouble() - 0.5) * Math.toRadians(40);
            int x = Mth.floor(player.getX() + Math.cos(a) * dist);
            int z = Mth.floor(player.getZ() + Math.sin(a) * dist);
            BlockPos ground = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            if (!onSurface(level, ground)) continue;
            Entry entry = forced != null ? forced : pick(level, level.getBiome(ground), tier, phase, ground, random, near);
            // A missing entry and an unknown entity both skip the try without adding to the
            // misses.
            EntityType<?> type = entry == null ? null : type(entry);
            if (type == null) continue;
            BlockPos spot = spot(level, entry, type, ground, random);
            if (spot == null) continue;
            int n = send(level, entry, type, spot, random, room);
            if (n > 0) return n;
        }
        return 0;
    }

    /** Weighted roll over the biome's entries of the tier that fit the time, weather and their caps here. */
    private static @Nullable Entry pick(ServerLevel level, Holder<Biome> biome, Tier tier, SurfaceLifeData.Time phase,
                                        BlockPos ground, RandomSource random, Map<Identifier, Integer> near) {
        List<Entry> open = new ArrayList<>();
        int sum = 0;
        for (Entry e : SurfaceLifeData.forBiome(biome, tier)) {
            if (e.time() != SurfaceLifeData.Time.ANY && e.time() != phase) continue;
            if (e.weather() == SurfaceLifeData.Weather.CLEAR && level.isRaining()) continue;
            if (e.weather() == SurfaceLifeData.Weather.RAIN && !level.isRaining()) continue;
            // A maxAlive of 0 or less means the entry has no cap of its own.
            if (e.maxAlive() > 0 && near.getOrDefault(e.entity(), 0) >= e.maxAlive()) continue;
            if (!e.habitat().inTerritory(level.getSeed(), e.entity(), ground.getX(), ground.getZ())) continue;
            open.add(e);
            sum += e.weight();
        }
        if (sum <= 0) return null;
        // With weights 3 and 1, r falls in 0 to 3: 0 to 2 pick the first entry and 3 picks the
        // second.
        int r = random.nextInt(sum);
        for (Entry e : open) {
            r -= e.weight();
            if (r < 0) return e;
        }
        // This is not reached while every weight is non-negative, since r stays below sum.
        return open.getLast();
    }

    /**
     * Where the entry's mob goes over the surface block column at {@code ground}: in the air at
     * the entry's height for the sky tier, on the water for water dwellers, else on dry ground
     * that fits the entry's habitat and surroundings. Null when nothing fits.
     */
    private static @Nullable BlockPos spot(ServerLevel level, Entry entry, EntityType<?> type, BlockPos ground,
                                           RandomSource random) {
        // Ground is the first free block, so the block below is the column's top, whether earth,
        // sand or water.
        BlockPos below = ground.below();
        BlockState under = level.getBlockState(below);
        boolean water = under.getFluidState().is(FluidTags.WATER);
        BlockPos at;
        if (entry.tier() == Tier.SKY) {
            // The height is heightMin to heightMax blocks above ground, inclusive, and heightMax
            // must not be below heightMin; 10 and 20 give 11 heights.
            at = ground.above(entry.heightMin() + random.nextInt(entry.heightMax() - entry.heightMin() + 1));
        } else if (entry.inWater()) {
            if (!water) return null;
            // Water dwellers go into the top water block itself.
            at = below;
        } else {
            // Land mobs need a top block with no fluid that suits the entry's habitat.
            if (water || !under.getFluidState().isEmpty() || !entry.habitat().groundFits(under)) return null;
            at = ground;
        }
        if (!nearFits(level, entry.near(), ground)) return null;
        AABB box = type.getSpawnAABB(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        // Only water dwellers may have liquid in their spawn box.
        if (!level.noCollision(box) || (!entry.inWater() && level.containsAnyLiquid(box))) return null;
        return at;
    }

    private static boolean nearFits(ServerLevel level, SurfaceLifeData.Near near, BlockPos ground) {
        return switch (near) {
            case ANY -> true;
            // Open country: the sky straight above the spot.
            case OPEN -> level.canSeeSky(ground);
            case WATER -> around(level, ground, s -> s.getFluidState().is(FluidTags.WATER));
            case TREES -> around(level, ground, s -> s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES));
        };
    }

    /** Whether a matching block lies within {@link #NEAR_REACH} sideways, probed every other block at three heights. */
    private static boolean around(ServerLevel level, BlockPos ground, java.util.function.Predicate<BlockState> what) {
        BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos();
        // Stepping by two from -8 to 8 gives 9 by 9 columns with three blocks each, up to 243
        // reads.
        for (int dx = -NEAR_REACH; dx <= NEAR_REACH; dx += 2) {
            for (int dz = -NEAR_REACH; dz <= NEAR_REACH; dz += 2) {
                // WORLD_SURFACE counts water and leaves, so top - 1 is the topmost block of any
                // kind, and the two above it are probed too.
                int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, ground.getX() + dx, ground.getZ() + dz);
                for (int dy = -1; dy <= 1; dy++) {
                    if (what.test(level.getBlockState(q.set(ground.getX() + dx, top + dy, ground.getZ() + dz)))) return true;
                }
            }
        }
        return false;
    }

    /** Sends the group round the spot, within the budget; returns how many mobs came. */
    private static int send(ServerLevel level, Entry entry, EntityType<?> type, BlockPos spot, RandomSource random,
                            int budget) {
        // The count runs min to max inclusive, and max must not be below min. The loop stops at
        // count, after four tries a mob, or when the next mob would pass the budget: cost 3 with a
        // budget of 7 lets at most two come.
        int count = entry.min() + random.nextInt(entry.max() - entry.min() + 1);
        int n = 0;
        int units = 0;
        // A scattered place that does not fit is tried again elsewhere, up to four tries a mob.
        for (int i = 0; n < count && i < count * 4 && units + entry.cost() <= budget; i++) {
            BlockPos at = spot;
            if (i > 0) {
                // The others scatter up to three blocks round the first, each on its own column's
                // surface (or at the first's height in the air and on the water).
                int x = spot.getX() + random.nextInt(7) - 3;
                int z = spot.getZ() + random.nextInt(7) - 3;
                int y = entry.tier() == Tier.SKY || entry.inWater() ? spot.getY()
                        : level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                at = new BlockPos(x, y, z);
                // Scattered land spots must still be surface, but spot's habitat, fluid and near
                // checks are not repeated; only spawnAt's collision test applies.
                if (entry.tier() != Tier.SKY && !entry.inWater() && !onSurface(level, at)) continue;
            }
            Mob mob = spawnAt(level, type, at, random);
            if (mob == null) continue;
            ALIVE.add(new Tracked(mob, entry, entry.tier(), entry.cost()));
            STATS.byEntity.merge(entry.entity().toString(), 1, Integer::sum);
            n++;
            units += entry.cost();
        }
        if (n > 0) {
            STATS.groups++;
            STATS.spawned += n;
            PrimitiveCraft.LOGGER.debug("surface life: {} x{} at {}", entry.entity(), n, spot);
        }
        return n;
    }

    /** Creates, places and tags one persistent mob; null when it does not fit or was not added. */
    private static @Nullable Mob spawnAt(ServerLevel level, EntityType<?> type, BlockPos at, RandomSource random) {
        Entity entity = type.create(level, EntitySpawnReason.EVENT);
        if (!(entity instanceof Mob mob)) {
            if (entity != null) entity.discard();
            return null;
        }
        mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, random.nextFloat() * 360f, 0);
        if (!level.noCollision(mob)) return null;
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.EVENT, null);
        // Persistent, so the vanilla despawn and the vanilla caps leave it alone; the director
        // removes it itself.
        mob.setPersistenceRequired();
        mob.addTag(TAG);
        // Riders join too but are not tracked, and a mob carrying one is a vehicle, so the next
        // prune drops it from the tracking.
        level.addFreshEntityWithPassengers(mob);
        return mob.isRemoved() ? null : mob;
    }

    // ── Housekeeping ────────────────────────────────────────────────────────────

    private static void prune() {
        // Mobs leave the list here but stay in the world: a named or leashed one is someone's.
        ALIVE.removeIf(t -> t.mob().isRemoved() || !t.mob().isAlive() || leftBooks(t.mob()));
    }

    /**
     * Any of these makes the mob someone's: it leaves the tracking and is never culled, though it
     * keeps its tag.
     */
    private static boolean leftBooks(Mob mob) {
        return mob.hasCustomName()
                || mob.isLeashed()
                || mob.isPassenger()
                || mob.isVehicle()
                || (mob instanceof OwnableEntity own && own.getOwnerReference() != null);
    }

    /** Discards tracked mobs with no player within the despawn distance. */
    private static void cull(MinecraftServer server) {
        double reach = LifeConfig.intValue(LifeConfig.DESPAWN_DIST);
        Iterator<Tracked> it = ALIVE.iterator();
        while (it.hasNext()) {
            Mob mob = it.next().mob();
            if (mob.isRemoved() || !mob.isAlive() || leftBooks(mob)) {
                it.remove();
                continue;
            }
            // The mob's own level is searched, so players elsewhere never keep it.
            if (mob.level().getNearestPlayer(mob, reach) == null) {
                mob.discard();
                it.remove();
                STATS.removedFar++;
            }
        }
    }

    /** Removes every tracked mob from the world; returns how many. */
    public static int clearAll() {
        int n = 0;
        for (Tracked t : ALIVE) {
            if (!t.mob().isRemoved()) {
                t.mob().discard();
                n++;
            }
        }
        ALIVE.clear();
        return n;
    }

    /**
     * Director mobs loaded from disk are tracked again, unless the budget round them is already
     * full, in which case they are dropped before they join.
     */
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof Mob mob)) return;
        // Only disk loads are adopted. A fresh spawn joins the level before send tracks it, and
        // adopting it here would track it twice.
        if (!mob.entityTags().contains(TAG) || !event.loadedFromDisk()) return;
        for (Tracked t : ALIVE) if (t.mob() == mob) return;
        Entry entry = null;
        for (Entry e : SurfaceLifeData.entries()) {
            // The first table entry with the mob's id gives its tier and cost.
            if (BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).equals(e.entity())) {
                entry = e;
                break;
            }
        }
        Tier tier = entry != null ? entry.tier() : LifeAudit.tierOf(mob);
        int cost = entry != null ? entry.cost() : 1;
        // Cancelling the join keeps the mob out of the level when its surroundings are already
        // over budget.
        if (countNear(level, mob.position()).total() + cost > hardCap()) {
            event.setCanceled(true);
            STATS.droppedOnLoad++;
            return;
        }
        ALIVE.add(new Tracked(mob, entry, tier, cost));
        STATS.adopted++;
    }

    /** Forgets everything the director holds, and the life command's live overrides, which last until the server stops. */
    public static void onServerStopped(ServerStoppedEvent event) {
        ALIVE.clear();
        NEXT_PULSE.clear();
        clearBigIds();
        LifeConfig.directorOverride = null;
        LifeConfig.plumbingOverride = null;
        LifeConfig.hardCapOverride = null;
        LifeConfig.surfaceOverride = null;
    }

    private SurfaceLifeDirector() {}
}
