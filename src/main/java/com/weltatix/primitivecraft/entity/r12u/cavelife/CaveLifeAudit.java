package com.weltatix.primitivecraft.entity.r12u.cavelife;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * reports on what lets a creature live underground: the category caps (the world's global cap and the cap counted around the
 * player), the biome's spawn lists per category, whether the spawn placement, the spawn rule and the collision box pass on sampled
 * cave cells, the light there, and the floor blocks. each report is measured where the player stands.
 */
public final class CaveLifeAudit {

    /** entity ids looked up in the registry; the registered ones are tested by the rules report as well. */
    public static final List<String> CANDIDATES = List.of(
            "cave_hyena", "cave_bear", "cave_lion", "marsupial_lion", "giant_cave_owl",
            "giant_salamander", "giant_vampire_bat", "giant_whip_spider", "giant_centipede",
            "wolf_spider", "cave_cricket", "giant_leech",
            "pulmonoscorpius", "arthropleura", "lemming");

    /** the mob categories the reports cover. */
    public static final MobCategory[] CATEGORIES = {
            MobCategory.MONSTER, MobCategory.CREATURE, MobCategory.AMBIENT,
            MobCategory.AXOLOTLS, MobCategory.UNDERGROUND_WATER_CREATURE,
            MobCategory.WATER_CREATURE, MobCategory.WATER_AMBIENT};

    /** logs the line and hands it to the output at once. */
    static void say(Consumer<String> out, String text) {
        PrimitiveCraft.LOGGER.info("cavelife audit: {}", text);
        out.accept(text);
    }

    /** the name people recognize a place by: the cave layer id if the biome is one, otherwise cave or surface. */
    public static String where(ServerLevel level, BlockPos pos) {
        CaveLayer layer = CaveLayer.at(level, pos);
        if (layer != null) {
            return layer.id;
        }
        // A position counts as cave only when it lies more than 6 blocks below the top surface
        // block of its column; 6 or fewer counts as surface.
        return pos.getY() < level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) - 6
                ? "cave" : "surface";
    }

    /** the mob caps near a player: the world's global budget from the last spawn pass, then the mobs within 8 chunks of the
     * player, persistent mobs excluded. */
    public static void cap(ServerLevel level, ServerPlayer player, Consumer<String> out) {
        NaturalSpawner.SpawnState state = level.getChunkSource().getLastSpawnState();
        if (state != null) {
            StringBuilder b = new StringBuilder("global caps (" + state.getSpawnableChunkCount() + " spawnable chunks): ");
            for (MobCategory c : CATEGORIES) {
                // 289 = 17 * 17 chunks
                int max = c.getMaxInstancesPerChunk() * state.getSpawnableChunkCount() / 289;
                b.append(c.getName()).append(' ').append(state.getMobCategoryCounts().getInt(c))
                        .append('/').append(max).append("  ");
            }
            say(out, b.toString());
        }
        ChunkPos home = player.chunkPosition();
        Map<MobCategory, Integer> local = new EnumMap<>(MobCategory.class);
        Map<MobCategory, Map<String, Integer>> byType = new EnumMap<>(MobCategory.class);
        Map<MobCategory, Map<String, Integer>> byPlace = new EnumMap<>(MobCategory.class);
        Map<String, Integer> persistent = new TreeMap<>();
        for (Entity e : level.getAllEntities()) {
            if (e instanceof Mob mob && mob.isAlive()) {
                MobCategory c = mob.getType().getCategory();
                ChunkPos cp = mob.chunkPosition();
                // MISC mobs are skipped, and so is any mob whose chunk is more than 8 chunks from
                // the player's on either axis, a 17 by 17 chunk square.
                if (c == MobCategory.MISC || Math.abs(cp.x() - home.x()) > 8 || Math.abs(cp.z() - home.z()) > 8) {
                    continue;
                }
                String id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath();
                // Persistent mobs are tallied apart and left out of the per-category counts, so
                // they never add to the local numbers.
                if (mob.isPersistenceRequired() || mob.requiresCustomPersistence()) {
                    persistent.merge(id, 1, Integer::sum);
                } else {
                    local.merge(c, 1, Integer::sum);
                    byType.computeIfAbsent(c, k -> new TreeMap<>()).merge(id, 1, Integer::sum);
                    byPlace.computeIfAbsent(c, k -> new TreeMap<>()).merge(where(level, mob.blockPosition()), 1, Integer::sum);
                }
            }
        }
        for (MobCategory c : CATEGORIES) {
            int n = local.getOrDefault(c, 0);
            // Monster is always printed, even at zero, so the report shows it; other categories
            // appear only when something was counted.
            if (n == 0 && c != MobCategory.MONSTER) {
                continue;
            }
            say(out, String.format("local cap %s %d/%d (%s), by place %s, by type %s",
                    c.getName(), n, c.getMaxInstancesPerChunk(),
                    n >= c.getMaxInstancesPerChunk() ? "FULL" : "room",
                    byPlace.getOrDefault(c, Map.of()), byType.getOrDefault(c, Map.of())));
        }
        say(out, "persistent (never counted) within 8 chunks: " + persistent);
    }

    /** what is alive within the radius and where, persistent mobs marked with a star. */
    public static void census(ServerLevel level, ServerPlayer player, int radius, Consumer<String> out) {
        Map<String, Map<String, Integer>> byPlace = new TreeMap<>();
        int total = 0;
        // The box grows by the radius in every direction, so this is a cube around the player's
        // box, not a sphere.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(radius), m -> m.isAlive())) {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath()
                    + (mob.isPersistenceRequired() || mob.requiresCustomPersistence() ? "*" : "");
            byPlace.computeIfAbsent(where(level, mob.blockPosition()), k -> new TreeMap<>()).merge(id, 1, Integer::sum);
            total++;
        }
        say(out, "census within " + radius + " blocks (* = persistent): " + total + " mobs " + byPlace);
    }

    /**
     * for the biome the player stands in, the spawn lists for every category, then for each mob that appears in any list or is a
     * registered candidate: how often its placement type and its spawn rule pass on sampled cave cells, whether its collision box
     * fits, and where in the lists it sits.
     */
    public static void rules(ServerLevel level, ServerPlayer player, int radius, Consumer<String> out) {
        BlockPos at = player.blockPosition();
        Holder<Biome> biome = level.getBiome(at);
        CaveLayer layer = CaveLayer.of(biome);
        String name = biome.unwrapKey().map(k -> k.identifier().toString()).orElse("?");
        say(out, "spawn lists of " + name + " (as the game has them, after every biome modifier):");
        MobSpawnSettings settings = biome.value().getMobSettings();
        Set<EntityType<?>> types = new LinkedHashSet<>();
        for (MobCategory c : CATEGORIES) {
            // The share of each entry is its weight over the category total; weights 30 and 10
            // give 75% and 25%.
            List<Weighted<MobSpawnSettings.SpawnerData>> list = settings.getMobs(c).unwrap();
            if (list.isEmpty()) {
                continue;
            }
            int total = list.stream().mapToInt(Weighted::weight).sum();
            StringBuilder b = new StringBuilder(c.getName() + " (total " + total + "):");
            for (Weighted<MobSpawnSettings.SpawnerData> w : list) {
                MobSpawnSettings.SpawnerData d = w.value();
                types.add(d.type());
                b.append(String.format(" %s %d (%.0f%%, %d-%d)",
                        BuiltInRegistries.ENTITY_TYPE.getKey(d.type()).getPath(), w.weight(),
                        100.0 * w.weight() / total, d.minCount(), d.maxCount()));
            }
            say(out, b.toString());
        }
        /* registered candidates are tested too, whether a list has them or not. */
        for (String c : CANDIDATES) {
            Identifier id = PrimitiveCraft.id(c);
            BuiltInRegistries.ENTITY_TYPE.getOptional(id).ifPresent(types::add);
        }
        RandomSource random = level.getRandom();
        // Floors and pools are sampled once and shared by every type, so all types are measured on
        // the same cells; a null layer keeps cells from any biome.
        List<BlockPos> floors = sample(level, at, layer, radius, 400, random, false);
        List<BlockPos> pools = sample(level, at, layer, radius, 200, random, true);
        int lit = 0;
        int bright = 0;
        Map<String, Integer> ground = new TreeMap<>();
        for (BlockPos p : floors) {
            lit += level.getBrightness(LightLayer.BLOCK, p) > 0 ? 1 : 0;
            // Block light counts only light sources, while raw brightness also takes sky light, so
            // the two percentages can differ.
            bright += level.getMaxLocalRawBrightness(p) > 7 ? 1 : 0;
            ground.merge(BuiltInRegistries.BLOCK.getKey(level.getBlockState(p.below()).getBlock()).getPath(), 1, Integer::sum);
        }
        say(out, String.format("%d floor cells and %d pool cells sampled within %d blocks in %s; "
                        + "block light > 0 on %.0f%% (a monster can't spawn there), raw light > 7 on %.0f%%",
                floors.size(), pools.size(), radius, layer == null ? "?" : layer.id,
                pct(lit, floors.size()), pct(bright, floors.size())));
        say(out, "floor blocks: " + top(ground, 14));
        for (EntityType<?> type : types) {
            // Types placed in water are tested on pool cells, every other placement type on floor
            // cells.
            boolean water = SpawnPlacements.getPlacementType(type) == SpawnPlacementTypes.IN_WATER;
            List<BlockPos> cells = water ? pools : floors;
            int place = 0;
            int rule = 0;
            int fit = 0;
            int all = 0;
            for (BlockPos p : cells) {
                boolean a = SpawnPlacements.isSpawnPositionOk(type, level, p);
                // The rule check is handed the level's random, so rules with a random part can
                // give a different share on each run.
                boolean b = SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, p, random);
                // The box is centred on the block, the way a spawn puts it.
                boolean f = level.noCollision(type.getSpawnAABB(p.getX() + 0.5, p.getY(), p.getZ() + 0.5));
                place += a ? 1 : 0;
                rule += b ? 1 : 0;
                fit += f ? 1 : 0;
                // ALL counts cells where placement, rule and box pass together, so it can be lower
                // than each of the three on its own.
                all += a && b && f ? 1 : 0;
            }
            say(out, String.format("%-22s %-9s on %d %s: placement %3.0f%%  spawn rule %3.0f%%  box fits %3.0f%%  ALL %3.0f%%  in list: %s",
                    BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath(),
                    type.getCategory().getName(), cells.size(), water ? "pool cells" : "floors",
                    pct(place, cells.size()), pct(rule, cells.size()), pct(fit, cells.size()), pct(all, cells.size()),
                    inList(settings, type)));
        }
    }

    private static String inList(MobSpawnSettings settings, EntityType<?> type) {
        for (MobCategory c : CATEGORIES) {
            for (Weighted<MobSpawnSettings.SpawnerData> w : settings.getMobs(c).unwrap()) {
                // Only the first list that holds the type is reported, in CATEGORIES order.
                if (w.value().type() == type) {
                    return c.getName() + " " + w.weight();
                }
            }
        }
        return "NO";
    }

    static double pct(int n, int of) {
        // An empty sample yields 0 rather than dividing by zero.
        return of == 0 ? 0 : 100.0 * n / of;
    }

    static String top(Map<String, Integer> counts, int n) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(counts.entrySet());
        // Sorted by count, largest first; entries with equal counts keep no set order.
        list.sort((a, b) -> b.getValue() - a.getValue());
        int total = counts.values().stream().mapToInt(i -> i).sum();
        StringBuilder b = new StringBuilder();
        // Shares are of the total over all entries, so the listed top n can add up to less than
        // 100%.
        for (int i = 0; i < Math.min(n, list.size()); i++) {
            b.append(String.format("%s %.0f%%  ", list.get(i).getKey(), pct(list.get(i).getValue(), total)));
        }
        return b.toString();
    }

    /**
     * up to {@code want} random cave cells around the position: floor cells (two blocks of air standing on sturdy ground, not under
     * the sky) or pool cells (water, water below), within 24 blocks above or below the position. when a layer is given, every cell
     * is inside that biome.
     */
    public static List<BlockPos> sample(ServerLevel level, BlockPos at, CaveLayer layer, int radius, int want,
                                        RandomSource random, boolean water) {
        List<BlockPos> out = new ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Attempts stop at eight times the wanted count, so sparse caves or a layer missing nearby
        // return fewer cells, possibly none.
        for (int t = 0; t < want * 8 && out.size() < want; t++) {
            int x = at.getX() + random.nextInt(2 * radius + 1) - radius;
            int z = at.getZ() + random.nextInt(2 * radius + 1) - radius;
            // Columns in unloaded chunks are skipped, so no chunk gets loaded by the scan.
            if (!level.hasChunkAt(p.set(x, at.getY(), z))) {
                continue;
            }
            // The lower bound leaves room for the block below, and the upper bound leaves room for
            // the block above a floor cell.
            int y0 = Math.max(level.getMinY() + 1, at.getY() - 24);
            int y1 = Math.min(level.getMaxY() - 2, at.getY() + 24);
            List<BlockPos> column = new ArrayList<>();
            for (int y = y0; y <= y1; y++) {
                p.set(x, y, z);
                boolean ok = water
                        ? level.getFluidState(p).is(FluidTags.WATER) && level.getFluidState(p.below()).is(FluidTags.WATER)
                        : level.getBlockState(p).isAir() && level.getBlockState(p.above()).isAir()
                        && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)
                        && !level.canSeeSky(p);
                if (ok) {
                    column.add(p.immutable());
                }
            }
            if (!column.isEmpty()) {
                // At most one cell is taken per column, chosen at random among its matches, so
                // tall columns count no more than short ones.
                BlockPos pick = column.get(random.nextInt(column.size()));
                // The layer test is done after the pick, so a column reaching into another biome
                // can waste the attempt.
                if (layer == null || layer.contains(level, pick)) {
                    out.add(pick);
                }
            }
        }
        return out;
    }

    private CaveLifeAudit() {
    }
}
