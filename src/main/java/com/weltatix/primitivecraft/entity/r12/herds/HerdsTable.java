/*
 * Builds the herd spawn table from surface_life/herds.json, adds qualifying big-tier rows from
 * other surface_life JSON files that set herd_population, and picks species by weight. load first
 * gathers every exclude block from all surface_life files, then parses the main file and the
 * flagged files, applying those exclusions and each row's not_biomes to its biome predicate. get
 * caches the result keyed by the identity of the ResourceManager, and snapshot returns whatever
 * was last cached. pick performs a weighted draw over a list, narrowed by biome and a caller
 * filter.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r12.life.SurfaceLifeData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;

import org.jspecify.annotations.Nullable;

/**
 * The herds fauna table, loaded from {@code surface_life/herds.json} and
 * cached per resource manager.
 */
public final class HerdsTable {

    /**
     * Only this file supplies rows of every tier; if it is absent or fails to parse, the whole
     * table is empty.
     */
    public static final Identifier FILE = PrimitiveCraft.id("surface_life/herds.json");

    /** One herd species row; weight is its share in a weighted pick. */
    public record Entry(
        Identifier entity, EntityType<?> type, String tier, String biomes,
        Predicate<Holder<Biome>> biome, int weight, int min, int max,
        String time, String near, String weather) {

        /** Pack size for one herd spawn of this species. */
        public int count(RandomSource random) {
            // The bound is kept at least 1 so nextInt always gets a positive bound; for min 2 and
            // max 5 the call is nextInt(4), giving 2 to 5, and if max were below min the result
            // would be min.
            return min + random.nextInt(Math.max(1, max - min + 1));
        }
    }

    /**
     * Written only by get; snapshot reads it without loading, so it stays empty until get has run
     * once.
     */
    private static volatile List<Entry> entries = List.of();
    private static @Nullable ResourceManager loadedFrom;

    public static List<Entry> snapshot() {
        return entries;
    }

    public static List<Entry> get(ResourceManager manager) {
        // Compared by reference, so a new manager instance reloads the table, while the same
        // manager returns the cached list even when that load came back empty.
        if (manager != loadedFrom) {
            loadedFrom = manager;
            entries = load(manager);
        }
        return entries;
    }

    public static List<Entry> load(ResourceManager manager) {
        // getResource yields a single copy of the main file, while the scan below reads every
        // stacked copy from each pack.
        Optional<Resource> resource = manager.getResource(FILE);
        if (resource.isEmpty()) {
            PrimitiveCraft.LOGGER.warn("{} is missing: no herd population", FILE);
            return List.of();
        }

        // Exclusions must all be gathered before parsing, because parse applies the full list to
        // every row; the main file's own exclude block is collected here too.
        List<SurfaceLifeData.Exclusion> excludes = new ArrayList<>();
        List<JsonObject> extra = new ArrayList<>();
        List<String> extraNames = new ArrayList<>();
        for (Map.Entry<Identifier, List<Resource>> file
            : manager.listResourceStacks("surface_life", id -> id.getPath().endsWith(".json")).entrySet()) {
            for (Resource r : file.getValue()) {
                // A file that fails to open or parse is logged and skipped without affecting the
                // others.
                try (Reader reader = r.openAsReader()) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    JsonArray ex = root.getAsJsonArray("exclude");
                    if (ex != null)
                        for (JsonElement x : ex)
                            excludes.add(SurfaceLifeData.exclusion(file.getKey().toString(), x.getAsJsonObject()));
                    // Each pack's copy of a flagged file is added separately, so one id can
                    // contribute its rows more than once.
                    if (!file.getKey().equals(FILE) && root.has("herd_population") && root.get("herd_population").getAsBoolean()) {
                        extra.add(root);
                        extraNames.add(file.getKey().toString());
                    }
                } catch (Exception e) {
                    PrimitiveCraft.LOGGER.warn("{} could not be read for the herd table: {}", file.getKey(), e.toString());
                }
            }
        }

        try (Reader reader = resource.get().openAsReader()) {
            // Any exception while parsing the main file, such as an unknown tier or a bad group,
            // discards every row and returns an empty list.
            List<Entry> out = new ArrayList<>(parse(JsonParser.parseReader(reader).getAsJsonObject(), FILE.toString(), excludes));
            // other files flagged herd_population only contribute their
            // big-tier entries that are tagged BIG or SHADOWERS
            for (int i = 0; i < extra.size(); i++) {
                List<Entry> parsed;
                try {
                    // A bad extra file is skipped on its own; rows already taken from the main
                    // file and from earlier extra files stay.
                    parsed = parse(extra.get(i), extraNames.get(i), excludes);
                } catch (Exception ex) {
                    PrimitiveCraft.LOGGER.warn("{} could not be read for the herd table: {}", extraNames.get(i), ex.toString());
                    continue;
                }
                // The filter runs after parsing, so a row it would drop must still pass parse's
                // checks, or it costs the whole file.
                for (Entry e : parsed)
                    if ("big".equals(e.tier()) && (HerdsTags.is(e.type(), HerdsTags.BIG) || HerdsTags.is(e.type(), HerdsTags.SHADOWERS)))
                        out.add(e);
            }
            // The returned list is immutable.
            return List.copyOf(out);
        } catch (Exception e) {
            PrimitiveCraft.LOGGER.warn("{} could not be read: {}", FILE, e.toString());
            return List.of();
        }
    }

    /**
     * Uses no exclusions and the main file as source, so only each row's own not_biomes narrows
     * its habitat.
     */
    public static List<Entry> parse(JsonObject json) {
        return parse(json, FILE.toString(), List.of());
    }

    /**
     * Each element of entries needs entity and biomes keys; rows whose entity id is not in the
     * registry are dropped silently, and any exception aborts the whole call.
     */
    public static List<Entry> parse(JsonObject json, String source, List<SurfaceLifeData.Exclusion> excludes) {
        List<Entry> out = new ArrayList<>();
        JsonArray list = json.getAsJsonArray("entries");
        for (JsonElement el : list) {
            JsonObject e = el.getAsJsonObject();
            Identifier id = Identifier.parse(e.get("entity").getAsString());
            Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id);
            if (type.isEmpty())
                continue;

            // "biomes" takes a list of matches or a single one; "*" matches everything
            JsonElement b = e.get("biomes");
            String biomes;
            Predicate<Holder<Biome>> match;
            // not_biomes carves biomes out of this entry's habitat
            List<SurfaceLifeData.Biomes> nots = new ArrayList<>();
            if (e.has("not_biomes"))
                nots.add(SurfaceLifeData.biomesOf(e.get("not_biomes")));
            // every exclusion that hits this source, entity and tier carves out its biomes too
            String tierName = e.has("tier") ? e.get("tier").getAsString() : "big";
            for (SurfaceLifeData.Exclusion x : excludes) {
                SurfaceLifeData.Tier t;
                try { t = SurfaceLifeData.Tier.valueOf(tierName.toUpperCase(Locale.ROOT)); }
                catch (IllegalArgumentException bad) { t = null; }
                if (t != null && x.hits(source, id, t))
                    nots.add(x.biomes());
            }
            if (b.isJsonArray()) {
                List<Predicate<Holder<Biome>>> any = new ArrayList<>();
                for (JsonElement one : b.getAsJsonArray())
                    any.add(HerdsRoutes.biomeMatcher(one.getAsString()));
                // The array's JSON text is kept as the row's biomes string.
                biomes = b.toString();
                // An array matches a biome if any one of its matchers does; an empty array matches
                // nothing.
                match = h -> any.stream().anyMatch(p -> p.test(h));
            } else {
                biomes = b.getAsString();
                match = "*".equals(biomes) ? h -> true : HerdsRoutes.biomeMatcher(biomes);
            }
            JsonArray group = e.has("group") ? e.getAsJsonArray("group") : null;
            // group is read as [lo, hi] and defaults to 1 to 1; [3, 6] yields packs of 3 to 6
            // through Entry.count.
            int lo = group != null ? group.get(0).getAsInt() : 1;
            int hi = group != null ? group.get(1).getAsInt() : 1;
            if (lo < 1 || hi < lo)
                throw new IllegalArgumentException(id + ": bad group " + group);
            String tier = tierName;
            if (!List.of("sky", "ground", "big").contains(tier))
                throw new IllegalArgumentException(id + ": bad tier " + tier);
            // The wrap is applied only when carve-outs exist; with biomes "*" and a not_biomes
            // list, the row matches every biome that list does not.
            if (!nots.isEmpty()) {
                Predicate<Holder<Biome>> inner = match;
                match = h -> inner.test(h) && nots.stream().noneMatch(n -> n.test(h));
            }
            // weight defaults to 10 and is not range-checked; time, near and weather default to
            // "any".
            out.add(new Entry(id, type.get(), tier, biomes, match,
                e.has("weight") ? e.get("weight").getAsInt() : 10, lo, hi,
                str(e, "time", "any"), str(e, "near", "any"), str(e, "weather", "any")));
        }
        return List.copyOf(out);
    }

    private static String str(JsonObject e, String key, String fallback) {
        return e.has(key) ? e.get(key).getAsString() : fallback;
    }

    /** Weighted pick among entries that pass the filter and match the biome. */
    public static @Nullable Entry pick(List<Entry> all, Holder<Biome> biome, Predicate<Entry> filter, RandomSource random) {
        // The same filter and biome test run in both passes and must agree for the roll to land on
        // a matching row; weights 10 and 30 give a total of 40, so rolls 0 to 9 choose the first
        // row and 10 to 39 the second.
        int total = 0;
        for (Entry e : all)
            if (filter.test(e) && e.biome().test(biome))
                total += e.weight();
        // Returns null when nothing matches or when the matching weights sum to zero or less.
        if (total <= 0)
            return null;
        int roll = random.nextInt(total);
        for (Entry e : all) {
            if (!filter.test(e) || !e.biome().test(biome))
                continue;
            roll -= e.weight();
            if (roll < 0)
                return e;
        }
        return null;
    }

    private HerdsTable() {
    }
}
