/*
 * Keeps counters and JSON-lines records about natural and chunk-generation spawning so life tuning
 * can be measured in play. Event hooks for placement checks, finalized spawns and newly generated
 * chunks add to shared concurrent maps keyed by pipe-joined strings. A periodic tick records
 * per-player local cap counts, and census measures surface animals plus what four screenshots
 * would show. dump turns the maps into one record and a log line, and reset clears them and starts
 * a new timing window. Every record goes through header and write, which append one JSON object
 * per line to the audit file.
 */
package com.weltatix.primitivecraft.world.r12.life;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

public final class LifeAudit {

    public static volatile boolean forced;

    /**
     * Key is reason|entity|block below, plus |biome for chunk generation. The four slots are
     * default rule yes, default rule no, final result yes and final result no.
     */
    private static final Map<String, AtomicLongArray> CHECKS = new ConcurrentHashMap<>();
    /**
     * Key is reason|entity|biome, counted once per finalized spawn.
     */
    private static final Map<String, AtomicLong> SPAWNS = new ConcurrentHashMap<>();
    /**
     * Key is the biome name sampled at the centre of each newly generated chunk.
     */
    private static final Map<String, AtomicLong> CHUNKS = new ConcurrentHashMap<>();
    /**
     * Number of player samples taken by tick, and how many of them found the creature cap already
     * reached.
     */
    private static final AtomicLong CYCLES = new AtomicLong();
    private static final AtomicLong CYCLES_FULL = new AtomicLong();
    /**
     * Game tick of the last reset. Stays -1 until reset runs, which makes dump report zero
     * minutes.
     */
    private static volatile long since = -1L;

    /**
     * Starts a new audit window; since is what dump subtracts from the current tick to get elapsed
     * minutes.
     */
    public static void reset(long now) {
        CHECKS.clear();
        SPAWNS.clear();
        CHUNKS.clear();
        CYCLES.set(0);
        CYCLES_FULL.set(0);
        since = now;
    }

    /**
     * Records each placement check twice in one row: whether the default spawn rule passed (slot 0
     * or 1) and whether the final, possibly event-altered, result passed (slot 2 or 3). Comparing
     * the two gives the widened count in dump.
     */
    public static void onPlacementCheck(MobSpawnEvent.SpawnPlacementCheck event) {
        EntitySpawnReason reason = event.getSpawnType();
        // Spawns for any other reason, such as spawn eggs or commands, are ignored, so the
        // counters reflect world population only.
        if (!LifeConfig.auditLog()
                || reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
            return;
        }
        String block = BuiltInRegistries.BLOCK
                .getKey(event.getLevel().getBlockState(event.getPos().below()).getBlock())
                .toString();
        String key = reason.name() + "|" + BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntityType()) + "|" + block;
        // Only chunk-generation keys carry the biome, so natural and chunk-gen rows for the same
        // entity and block stay separate.
        if (reason == EntitySpawnReason.CHUNK_GENERATION) {
            key = key + "|" + event.getLevel().getBiome(event.getPos()).getRegisteredName();
        }
        // computeIfAbsent on the concurrent map means two threads hitting a new key share one row
        // instead of losing counts.
        AtomicLongArray row = CHECKS.computeIfAbsent(key, k -> new AtomicLongArray(4));
        row.incrementAndGet(event.getDefaultResult() ? 0 : 1);
        row.incrementAndGet(event.getPlacementCheckResult() ? 2 : 3);
    }

    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        EntitySpawnReason reason = event.getSpawnType();
        if (!LifeConfig.auditLog()
                || reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
            return;
        }
        // The biome is taken at the block containing the spawn coordinates, so fractional
        // positions round down to their block.
        BlockPos pos = BlockPos.containing(event.getX(), event.getY(), event.getZ());
        String biome = event.getLevel().getBiome(pos).getRegisteredName();
        String key = reason.name() + "|" + BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()) + "|"
                + biome;
        SPAWNS.computeIfAbsent(key, k -> new AtomicLong()).incrementAndGet();
    }

    /**
     * Counts one biome per freshly generated chunk; reloaded chunks, client-side loads and chunks
     * not yet fully built as LevelChunk are skipped so each chunk is counted at most once per
     * generation.
     */
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!LifeConfig.auditLog() || !event.isNewChunk() || event.getLevel().isClientSide()
                || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        int x = chunk.getPos().getMinBlockX() + 8;
        int z = chunk.getPos().getMinBlockZ() + 8;
        // Height is read at column 8,8 of the chunk, which matches the block x and z chosen above.
        int y = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 8, 8);
        // Biomes are stored in 4-block quart cells, so block coordinates are converted, and y + 1
        // samples the cell just above the top solid block. For example, a top at y 63 gives block
        // 64 and quart 16.
        Holder<Biome> biome = chunk.getNoiseBiome(
                QuartPos.fromBlock(x),
                QuartPos.fromBlock(y + 1),
                QuartPos.fromBlock(z));
        CHUNKS.computeIfAbsent(biome.getRegisteredName(), k -> new AtomicLong()).incrementAndGet();
    }

    /**
     * Runs on the overworld only, once every 400 game ticks: at ticks 1, 401, 801 and so on.
     */
    public static void tick(MinecraftServer server) {
        ServerLevel level = server.overworld();
        if (!LifeConfig.auditLog() || level.getGameTime() % 400 != 1) {
            return;
        }
        // Each non-spectator player adds one cycle and one cycle record, so cycle counts scale
        // with the number of players online.
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }
            Map<MobCategory, Integer> local = localCounts(level, player);
            int creatures = local.getOrDefault(MobCategory.CREATURE, 0);
            CYCLES.incrementAndGet();
            // A cycle counts as full when the local creature tally reaches the creature category's
            // per-chunk maximum. That tally covers every mob whose chunk centre is within 128
            // blocks, not a single chunk.
            if (creatures >= MobCategory.CREATURE.getMaxInstancesPerChunk()) {
                CYCLES_FULL.incrementAndGet();
            }
            JsonObject o = header("cycle", level);
            o.addProperty("player_biome", level.getBiome(player.blockPosition()).getRegisteredName());
            o.addProperty("local_creature", creatures);
            o.addProperty("local_monster", local.getOrDefault(MobCategory.MONSTER, 0));
            o.addProperty("local_ambient", local.getOrDefault(MobCategory.AMBIENT, 0));
            write(o);
        }
    }

    /**
     * Plain local tally with no per-type or underground breakdown; used by tick.
     */
    public static Map<MobCategory, Integer> localCounts(ServerLevel level, ServerPlayer player) {
        return localTally(level, player, null);
    }

    /** At or near the surface: no more than 3 blocks below the motion-blocking (no leaves) heightmap. */
    public static boolean onSurface(ServerLevel level, Entity e) {
        // Example: with the heightmap at 70, a mob at y 67 counts as surface and one at y 66.9
        // does not. Anything above the heightmap, such as a flying mob, also counts.
        return e.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, e.getBlockX(), e.getBlockZ()) - 3;
    }

    private static Map<MobCategory, Integer> localTally(ServerLevel level, ServerPlayer player,
                                                        Map<String, Integer> creatureTypes) {
        return localTally(level, player, creatureTypes, null);
    }

    /**
     * Counts non-persistent mobs near the player by category, filling the optional per-type and
     * underground maps only when they are passed in non-null.
     */
    private static Map<MobCategory, Integer> localTally(ServerLevel level, ServerPlayer player,
                                                        Map<String, Integer> creatureTypes,
                                                        Map<MobCategory, Integer> underground) {
        Map<MobCategory, Integer> out = new EnumMap<>(MobCategory.class);
        // The query box is 144 blocks out horizontally, so it also catches mobs standing up to
        // about 8 blocks beyond the 128-block chunk-centre radius applied below. Vertically it
        // spans 400 blocks, which in practice covers every height.
        AABB box = player.getBoundingBox().inflate(144, 400, 144);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, box,
                m -> !m.isPersistenceRequired() && !m.requiresCustomPersistence())) {
            // Count by chunk: only mobs whose chunk centre lies within 128 blocks horizontally.
            double cx = mob.chunkPosition().getMinBlockX() + 8 - player.getX();
            double cz = mob.chunkPosition().getMinBlockZ() + 8 - player.getZ();
            // Example: a mob in the chunk starting at x 0 has centre 8. A player at x 140 gives cx
            // -132, so the mob is skipped even though it lies inside the box.
            if (cx * cx + cz * cz > 128 * 128.0) {
                continue;
            }
            // getClassification(true) is the category this mob counts under for spawn caps, which
            // may differ from its entity type's default category.
            MobCategory category = mob.getClassification(true);
            out.merge(category, 1, Integer::sum);
            if (underground != null && !onSurface(level, mob)) {
                underground.merge(category, 1, Integer::sum);
            }
            if (creatureTypes != null && category == MobCategory.CREATURE) {
                creatureTypes.merge(id(mob), 1, Integer::sum);
            }
        }
        return out;
    }

    public enum Kind {
        ANIMAL, PLANT, HOSTILE, PEOPLE
    }

    /**
     * Order decides overlaps. Rooted plants win first, then villagers or any MISC-category type
     * become PEOPLE. Only vanilla-namespace monsters become HOSTILE; monster types from other
     * namespaces fall through to ANIMAL.
     */
    public static Kind kind(Mob mob) {
        if (mob instanceof RootedPlant) {
            return Kind.PLANT;
        }
        if (mob instanceof AbstractVillager || mob.getType().getCategory() == MobCategory.MISC) {
            return Kind.PEOPLE;
        }
        String ns = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getNamespace();
        if (ns.equals("minecraft") && mob.getType().getCategory() == MobCategory.MONSTER) {
            return Kind.HOSTILE;
        }
        return Kind.ANIMAL;
    }

    /** Tier from the surface-life data if the entity is listed there, otherwise guessed from flight and body size. */
    public static SurfaceLifeData.Tier tierOf(Mob mob) {
        // Linear scan over all surface-life entries, comparing ids as namespace:path strings. The
        // first match wins.
        String id = id(mob);
        for (SurfaceLifeData.Entry e : SurfaceLifeData.entries()) {
            if (e.entity().toString().equals(id)) {
                return e.tier();
            }
        }
        if (mob instanceof FlyingAnimal || mob.getType().getCategory() == MobCategory.AMBIENT) {
            return SurfaceLifeData.Tier.SKY;
        }
        // Example: a 0.9 by 1.4 body is GROUND, while a width of 1.4 or a height of 1.6 or more
        // makes it BIG.
        return mob.getBbWidth() >= 1.2F || mob.getBbHeight() >= 1.6F
                ? SurfaceLifeData.Tier.BIG : SurfaceLifeData.Tier.GROUND;
    }

    /**
     * Registry id string of the entity's type, used as the per-type key in every map here.
     */
    static String id(Entity e) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
    }

    /**
     * Counts from one heading, each a subset of the previous: inside the frame, then unblocked,
     * then large enough to read. readableByType breaks down the last count.
     */
    public record View(int inFrame, int inSight, int readable, Map<String, Integer> readableByType) {}

    private static final double HALF_V = Math.toRadians(35);
    /**
     * The horizontal half-angle is derived from the vertical one and the 16:9 aspect ratio. tan
     * 35° is about 0.700, times 16/9 gives about 1.245, and atan of that is about 51.2°.
     */
    private static final double HALF_H = Math.atan(Math.tan(HALF_V) * 16.0 / 9.0);

    /**
     * What a 16:9 view at this heading would show: animals inside the frame (35 deg half-angle
     * vertically, widescreen sideways), in sight along an unblocked line to their centre (fluids
     * ignored), and "readable" when they would be at least 6 px tall in a 720-line frame.
     */
    public static View view(ServerLevel level, Vec3 eye, float yaw, List<Mob> animals) {
        // Pitch 0 makes the view level. right is fwd turned a quarter-turn in the horizontal
        // plane, so dot products with the two give depth and sideways offset.
        Vec3 fwd = Vec3.directionFromRotation(0, yaw);
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);
        int inFrame = 0;
        int inSight = 0;
        int readable = 0;
        Map<String, Integer> types = new TreeMap<>();
        for (Mob mob : animals) {
            // Aim at the vertical middle of the bounding box rather than the feet.
            Vec3 c = mob.position().add(0, mob.getBbHeight() * 0.5, 0);
            Vec3 d = c.subtract(eye);
            double f = d.dot(fwd);
            // Mobs behind the viewer or within half a block in front are dropped, which also keeps
            // the angle and size maths away from near-zero depth.
            if (f <= 0.5) {
                continue;
            }
            // Angles use absolute offsets, so left and right, and up and down, are tested against
            // the same half-angle.
            double h = Math.atan2(Math.abs(d.dot(right)), f);
            double v = Math.atan2(Math.abs(d.y), f);
            if (h > HALF_H || v > HALF_V) {
                continue;
            }
            inFrame++;
            HitResult hit = level.clip(new ClipContext(
                    eye, c, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, CollisionContext.empty()));
            // A hit within one block of the target centre still counts as in sight, so the mob's
            // own surroundings, or blocks it stands against, don't hide it.
            if (hit.getType() != HitResult.Type.MISS && hit.getLocation().distanceToSqr(c) > 1.0) {
                continue;
            }
            inSight++;
            // Projected height in a 720-line frame, using the larger body dimension. Example: a
            // 1.4-block mob at 50 blocks gives 1.4 / (50 × 1.400) × 720 ≈ 14.4 px, readable. At
            // 200 blocks it is about 3.6 px, not readable; the cutoff is near 120 blocks.
            double px = Math.max(mob.getBbHeight(), mob.getBbWidth())
                    / (d.length() * 2.0 * Math.tan(HALF_V)) * 720.0;
            if (px >= 6.0) {
                readable++;
                types.merge(id(mob), 1, Integer::sum);
            }
        }
        return new View(inFrame, inSight, readable, types);
    }

    /**
     * Surface animals around the player, the local cap counts, and what four views turned 90 degrees
     * apart would show; written to the audit file and logged.
     */
    public static List<String> census(ServerLevel level, ServerPlayer player, String label) {
        Vec3 at = player.position();
        List<Mob> animals = new ArrayList<>();
        Map<Kind, Integer> kinds = new EnumMap<>(Kind.class);
        Map<SurfaceLifeData.Tier, Integer> tiers = new EnumMap<>(SurfaceLifeData.Tier.class);
        Map<String, Integer> byType = new TreeMap<>();
        int director = 0;
        int persistentAnimals = 0;
        int undergroundAnimals = 0;
        Map<String, Integer> under = new TreeMap<>();
        // The box is 128 horizontally and 96 vertically, then trimmed to a 3D sphere of radius
        // 128, so mobs far above or below count only if they are within 128 in straight-line
        // distance.
        for (Mob mob : level.getEntitiesOfClass(Mob.class,
                new AABB(at, at).inflate(128, 96, 128),
                m -> m.isAlive() && m.position().distanceToSqr(at) <= 128 * 128.0)) {
            Kind kind = kind(mob);
            // Mobs below the surface are left out; underground animals are only tallied.
            if (!onSurface(level, mob)) {
                if (kind == Kind.ANIMAL) {
                    under.merge(id(mob), 1, Integer::sum);
                    undergroundAnimals++;
                }
                continue;
            }
            // kinds counts every surface mob; the remaining tallies and the views only see surface
            // animals.
            kinds.merge(kind, 1, Integer::sum);
            if (kind != Kind.ANIMAL) {
                continue;
            }
            animals.add(mob);
            tiers.merge(tierOf(mob), 1, Integer::sum);
            byType.merge(id(mob), 1, Integer::sum);
            // Tagged mobs are counted as director animals even if persistent. persistentAnimals
            // counts only untagged persistent ones, so the two never overlap.
            if (mob.entityTags().contains("primitivecraft.surface_life")) {
                director++;
            } else if (mob.isPersistenceRequired()) {
                persistentAnimals++;
            }
        }
        Map<String, Integer> creatureTypes = new TreeMap<>();
        Map<MobCategory, Integer> localUnder = new EnumMap<>(MobCategory.class);
        // Unlike the surface census above, this tally ignores surface and kind and skips
        // persistent mobs, so it shows what the spawn caps see.
        Map<MobCategory, Integer> local = localTally(level, player, creatureTypes, localUnder);
        Vec3 eye = player.getEyePosition();
        List<View> views = new ArrayList<>();
        float yaw0 = player.getYRot();
        // Four headings a quarter-turn apart starting from the player's yaw, all tested against
        // the same surface animal list.
        for (int k = 0; k < 4; k++) {
            views.add(view(level, eye, yaw0 + 90.0f * k, animals));
        }

        JsonObject o = header("census", level);
        o.addProperty("label", label);
        o.addProperty("player_biome", level.getBiome(player.blockPosition()).getRegisteredName());
        o.addProperty("pos", player.blockPosition().toShortString());
        o.addProperty("director_on", LifeConfig.director());
        o.addProperty("plumbing_on", LifeConfig.widerGround());
        o.addProperty("animals_128", animals.size());
        o.addProperty("director_animals", director);
        o.addProperty("persistent_animals", persistentAnimals);
        JsonObject k = new JsonObject();
        kinds.forEach((kind, count) -> k.addProperty(kind.name().toLowerCase(), count));
        o.add("kinds", k);
        JsonObject t = new JsonObject();
        tiers.forEach((tier, count) -> t.addProperty(tier.name().toLowerCase(), count));
        o.add("tiers", t);
        JsonObject bt = new JsonObject();
        byType.forEach(bt::addProperty);
        o.add("by_type", bt);
        JsonObject lc = new JsonObject();
        local.forEach((category, count) -> lc.addProperty(category.getName(), count));
        o.add("local_caps", lc);
        JsonObject lu = new JsonObject();
        localUnder.forEach((category, count) -> lu.addProperty(category.getName(), count));
        o.add("local_caps_underground", lu);
        o.addProperty("underground_animals", undergroundAnimals);
        JsonObject ut = new JsonObject();
        under.forEach(ut::addProperty);
        o.add("underground_by_type", ut);
        JsonObject ct = new JsonObject();
        creatureTypes.forEach(ct::addProperty);
        o.add("local_creature_types", ct);
        JsonObject vs = new JsonObject();
        int totalReadable = 0;
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            JsonObject vo = new JsonObject();
            vo.addProperty("in_frame", v.inFrame());
            vo.addProperty("in_sight", v.inSight());
            vo.addProperty("readable", v.readable());
            JsonObject rt = new JsonObject();
            v.readableByType().forEach(rt::addProperty);
            vo.add("readable_types", rt);
            // Keys use the wrapped heading. Example: a player yaw of 200 gives yaw-160, yaw-70,
            // yaw20 and yaw110.
            vs.add("yaw" + Math.round(Mth.wrapDegrees(yaw0 + 90.0f * i)), vo);
            totalReadable += v.readable();
        }
        o.add("views", vs);
        SurfaceLifeDirector.Stats s = SurfaceLifeDirector.stats();
        // Both timing fields fall back to 0 when the director has no server samples, avoiding a
        // division by zero. director_ms_per_s converts nanoseconds to milliseconds and divides by
        // the sample count.
        o.addProperty("server_ms_avg", s.serverSamples == 0 ? 0.0 : s.serverMsSum / s.serverSamples);
        o.addProperty("server_ms_max", s.serverMsMax);
        o.addProperty("director_ms_per_s",
                s.serverSamples == 0 ? 0 : s.directorNanos / 1e6 / s.serverSamples);
        write(o);

        List<String> lines = new ArrayList<>();
        lines.add(String.format(
                "census %s in %s: %d surface animals within 128 (%d director, %d persistent), tiers %s; "
                        + "kinds %s; %d more animals under the surface",
                label, level.getBiome(player.blockPosition()).getRegisteredName(),
                animals.size(), director, persistentAnimals, tiers, kinds, undergroundAnimals));
        lines.add(String.format(
                "local caps (vanilla counts, all heights): creature %d/10 %s, monster %d/70 "
                        + "(%d of them underground), ambient %d/15 (%d underground)",
                local.getOrDefault(MobCategory.CREATURE, 0), creatureTypes,
                local.getOrDefault(MobCategory.MONSTER, 0),
                localUnder.getOrDefault(MobCategory.MONSTER, 0),
                local.getOrDefault(MobCategory.AMBIENT, 0),
                localUnder.getOrDefault(MobCategory.AMBIENT, 0)));
        // The mean divides by 4 because exactly four views are always built above.
        lines.add(String.format(
                "per screenshot (4 views): readable %d / %d / %d / %d (mean %.1f), in sight %d / %d / %d / %d",
                views.get(0).readable(), views.get(1).readable(), views.get(2).readable(), views.get(3).readable(),
                totalReadable / 4.0,
                views.get(0).inSight(), views.get(1).inSight(), views.get(2).inSight(), views.get(3).inSight()));
        lines.forEach(line -> PrimitiveCraft.LOGGER.info("life: {}", line));
        return lines;
    }

    /** Writes the counters gathered since the last reset, with each audited biome's spawn settings, and logs a summary. */
    public static List<String> dump(ServerLevel level, String label) {
        JsonObject o = header("dump", level);
        o.addProperty("label", label);
        JsonObject checks = new JsonObject();
        // Copying into a TreeMap sorts keys for stable output and iterates a snapshot, while event
        // threads may still be adding to the live map.
        new TreeMap<>(CHECKS).forEach((entityKey, row) -> {
            JsonObject r = new JsonObject();
            r.addProperty("rule_yes", row.get(0));
            r.addProperty("rule_no", row.get(1));
            r.addProperty("final_yes", row.get(2));
            r.addProperty("final_no", row.get(3));
            checks.add(entityKey, r);
        });
        o.add("checks", checks);
        JsonObject spawns = new JsonObject();
        new TreeMap<>(SPAWNS).forEach((spawnKey, n) -> spawns.addProperty(spawnKey, n.get()));
        o.add("spawns", spawns);
        JsonObject chunks = new JsonObject();
        new TreeMap<>(CHUNKS).forEach((chunkKey, n) -> chunks.addProperty(chunkKey, n.get()));
        o.add("chunks", chunks);
        // Declared spawn settings of each biome seen in new chunks.
        JsonObject biomes = new JsonObject();
        Registry<Biome> registry = level.registryAccess().lookupOrThrow(Registries.BIOME);
        // Only biomes that appeared in newly generated chunks are described; names that no longer
        // resolve in the registry are skipped.
        for (String name : new TreeMap<>(CHUNKS).keySet()) {
            ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, Identifier.parse(name));
            Optional<Holder.Reference<Biome>> holder = registry.get(key);
            if (holder.isEmpty()) {
                continue;
            }
            MobSpawnSettings settings = holder.get().value().getMobSettings();
            JsonObject b = new JsonObject();
            b.addProperty("creature_probability", settings.getCreatureProbability());
            JsonObject cr = new JsonObject();
            for (var spawner : settings.getMobs(MobCategory.CREATURE).unwrap()) {
                // Each creature entry reads weight xmin-max, for example "8 x2-4".
                cr.addProperty(BuiltInRegistries.ENTITY_TYPE.getKey(spawner.value().type()).toString(),
                        spawner.weight() + " x" + spawner.value().minCount() + "-" + spawner.value().maxCount());
            }
            b.add("creature", cr);
            int monster = 0;
            int ours = 0;
            // Sums all monster spawn weights and, separately, those whose entity type is in the
            // primitivecraft namespace, to show what share of the monster pool belongs to this
            // mod.
            for (var w : settings.getMobs(MobCategory.MONSTER).unwrap()) {
                monster += w.weight();
                if (BuiltInRegistries.ENTITY_TYPE.getKey(w.value().type()).getNamespace().equals("primitivecraft")) {
                    ours += w.weight();
                }
            }
            b.addProperty("monster_weight", monster);
            b.addProperty("monster_weight_ours", ours);
            biomes.add(name, b);
        }
        o.add("biomes", biomes);

        o.addProperty("cycles", CYCLES.get());
        o.addProperty("cycles_cap_full", CYCLES_FULL.get());
        // 1200 ticks is one minute at 20 ticks per second. Example: 36000 ticks since reset gives
        // 30.0 minutes.
        o.addProperty("minutes", since < 0 ? 0 : (level.getGameTime() - since) / 1200.0);
        write(o);

        long natural = 0;
        long chunkGen = 0;
        for (Map.Entry<String, AtomicLong> e : SPAWNS.entrySet()) {
            // Only NATURAL and CHUNK_GENERATION keys are ever recorded, so everything not starting
            // with NATURAL is chunk generation.
            if (e.getKey().startsWith("NATURAL")) {
                natural += e.getValue().get();
            } else {
                chunkGen += e.getValue().get();
            }
        }
        long ruleNo = 0;
        long ruleAll = 0;
        long widened = 0;
        for (AtomicLongArray row : CHECKS.values()) {
            ruleNo += row.get(1);
            ruleAll += row.get(0) + row.get(1);
            // Widened is counted per key as final passes beyond default passes, floored at zero.
            // Example: default yes 10, final yes 14 adds 4; final yes 8 adds 0.
            widened += Math.max(0, row.get(2) - row.get(0));
        }
        long chunkCount = CHUNKS.values().stream().mapToLong(AtomicLong::get).sum();
        List<String> lines = List.of(String.format(
                "audit %s: %d natural + %d chunk-gen spawns in %d new chunks; spawn rules said no %d of %d (%d widened); animal cap full in %d of %d cycles",
                label, natural, chunkGen, chunkCount, ruleNo, ruleAll, widened,
                CYCLES_FULL.get(), CYCLES.get()));
        lines.forEach(line -> PrimitiveCraft.LOGGER.info("life: {}", line));
        return lines;
    }

    /**
     * Common fields for every record type. floorMod keeps the day clock in 0 to 23999, even for
     * negative clock values.
     */
    private static JsonObject header(String type, ServerLevel level) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("tick", level.getGameTime());
        o.addProperty("clock", Math.floorMod(level.getOverworldClockTime(), 24000L));
        o.addProperty("raining", level.isRaining());
        return o;
    }

    /**
     * synchronized keeps records from different threads from interleaving within a line. Each call
     * reopens the file in append mode and creates the folder first, so deleting the file between
     * records is harmless.
     */
    private static synchronized void write(JsonObject o) {
        try {
            Path dir = FMLPaths.GAMEDIR.get().resolve("primitivecraft_life");
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("audit.jsonl"), o + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            PrimitiveCraft.LOGGER.warn("life audit: could not write: {}", e.getMessage());
        }
    }

    /**
     * Collapses placement-check rows to one per entity id, the second key field, by summing across
     * reasons, blocks and biomes. Only the default yes, default no and final yes slots are kept.
     */
    public static Map<String, long[]> checksByEntity() {
        Map<String, long[]> out = new HashMap<>();
        CHECKS.forEach((key, row) -> {
            String entity = key.split("\\|")[1];
            long[] t = out.computeIfAbsent(entity, k -> new long[3]);
            t[0] += row.get(0);
            t[1] += row.get(1);
            t[2] += row.get(2);
        });
        return out;
    }

    private LifeAudit() {
    }
}
