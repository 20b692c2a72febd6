/*
 * Builds the declarative surface spawn table from data packs and serves it to spawning code. On
 * reload, Loader.prepare parses every surface_life JSON into Entry records, collects cross-file
 * exclusions and a Report of counts and skipped items, and Loader.apply publishes both through
 * volatile fields and clears the cache. forBiome lazily groups the fitting entries of each biome
 * by tier and caches them per biome key, leaving cave biomes empty. Habitat adds a deterministic
 * territory test and a ground-block filter to each entry.
 */
package com.weltatix.primitivecraft.world.r12.life;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Loads {@code data/<ns>/surface_life/**.json} — the declarative spawn
 * table. Every file may hold one {@code entries} array and one
 * {@code exclude} array; entries are flattened, validated and indexed
 * per biome per tier.
 *
 * <p>Entry shape:
 * <pre>{@code
 * { "entity": "primitivecraft:ice_age/saber_cat",
 *   "tier":   "SKY | GROUND | BIG",
 *   "biomes": ["#primitivecraft:is_tundra", "minecraft:snowy_plains"],
 *   "not_biomes": ["#c:is_snowy"],          // optional carve-outs
 *   "weight": 8, "group": [1, 2],           // group size
 *   "time": "DAY|NIGHT|DUSK|ANY",
 *   "near": "WATER|TREES|OPEN|ANY",
 *   "weather": "ANY|CLEAR|RAIN",
 *   "height": [12, 30],
 *   "max": 2,                               // optional cap
 *   "in_water": false,
 *   "patch": 0.5,                           // optional: fraction of land
 *   "patch_size": 250,                      //   carved into territories ~this wide
 *   "on": ["c:gravels", "#minecraft:dirt"]  // optional: only on these blocks
 * }}</pre>
 *
 * <p>Entries with unknown entity ids are kept.
 */
public final class SurfaceLifeData {
    /**
     * An entry's tier picks which of a biome's three cached lists it lands in; enumOf upper-cases
     * the JSON text, so "ground" parses as GROUND.
     */
    public enum Tier { SKY, GROUND, BIG }
    public enum Time { DAY, NIGHT, DUSK, ANY }
    public enum Near { WATER, TREES, OPEN, ANY }
    public enum Weather { ANY, CLEAR, RAIN }

    /** "all biomes" or a list of exact ids plus tags (any match). */
    public record Biomes(boolean any, List<ResourceKey<Biome>> ids, List<TagKey<Biome>> tags) {
        /**
         * Matches nothing; it is the notBiomes of an entry without "not_biomes", so fitsBiome
         * never excludes through it.
         */
        static final Biomes NONE = new Biomes(false, List.of(), List.of());

        /**
         * The any flag short-circuits; otherwise the first matching exact key or tag returns true,
         * and no match returns false.
         */
        public boolean test(Holder<Biome> biome) {
            if (any) return true;
            for (ResourceKey<Biome> id : ids) if (biome.is(id)) return true;
            for (TagKey<Biome> tag : tags) if (biome.is(tag)) return true;
            return false;
        }

        /**
         * parse and exclusion both reject an empty set, so every loaded entry and exclusion names
         * at least one biome or "*".
         */
        public boolean empty() {
            return !any && ids.isEmpty() && tags.isEmpty();
        }
    }

    public record Entry(
            String source,
            Identifier entity,
            Tier tier,
            Biomes biomes,
            Biomes notBiomes,
            int weight,
            int min,
            int max,
            Time time,
            Near near,
            Weather weather,
            int heightMin,
            int heightMax,
            int maxAlive,
            int cost,
            /** Spawns in water. */
            boolean inWater,
            Habitat habitat
    ) {
        /**
         * For example, biomes ["#primitivecraft:is_tundra"] with not_biomes ["#c:is_snowy"] fits a
         * tundra biome only when it lacks the snowy tag.
         */
        public boolean fitsBiome(Holder<Biome> biome) {
            return biomes.test(biome) && !notBiomes.test(biome);
        }

        /** A copy minus the given excluded biomes. */
        Entry without(Biomes more) {
            // Fresh lists are built so the source entry keeps its own notBiomes; the merged lists
            // are then frozen with List.copyOf.
            java.util.ArrayList<net.minecraft.resources.ResourceKey<net.minecraft.world.level.biome.Biome>> ids = new java.util.ArrayList<>(notBiomes.ids());
            java.util.ArrayList<net.minecraft.tags.TagKey<net.minecraft.world.level.biome.Biome>> tags = new java.util.ArrayList<>(notBiomes.tags());
            ids.addAll(more.ids());
            tags.addAll(more.tags());
            // The any flags are ORed, so an exclusion whose biomes hold "*" makes notBiomes match
            // everything and the entry then fits no biome.
            var not = new Biomes(notBiomes.any() || more.any(), List.copyOf(ids), List.copyOf(tags));
            return new Entry(source, entity, tier, biomes, not, weight, min, max, time, near,
                    weather, heightMin, heightMax, maxAlive, cost, inWater, habitat);
        }
    }

    /**
     * Where on the ground something likes to live. {@link #patch} carves
     * the biome into deterministic territories; {@link #onIds} and
     * {@link #onTags} restrict the block underfoot.
     */
    public record Habitat(double patch, int patchSize, List<net.minecraft.resources.Identifier> onIds,
                          List<net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>> onTags) {
        /**
         * With patch 0 inTerritory returns true everywhere, and with empty block lists groundFits
         * accepts any block; 192 is the same default size habitat() uses.
         */
        public static final Habitat ANY = new Habitat(0.0, 192, List.of(), List.of());

        public boolean anyGround() {
            return onIds.isEmpty() && onTags.isEmpty();
        }

        public boolean groundFits(net.minecraft.world.level.block.state.BlockState state) {
            // Block tags are tested before the exact registry id of the block.
            if (anyGround()) return true;
            for (var tag : onTags) if (state.is(tag)) return true;
            return onIds.contains(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        }

        /**
         * Deterministic territory test: a warped grid whose cells are on
         * with a chance of {@code patch}. A pure function of seed, entity
         * and position.
         */
        public boolean inTerritory(long seed, net.minecraft.resources.Identifier entity, int x, int z) {
            // habitat() clamps patch into [0,1], so this only triggers at the endpoints, where the
            // whole biome counts as territory.
            if (patch <= 0.0 || patch >= 1.0) return true;
            double s = patchSize;
            // Domain warp: two sine fields fold the grid so borders meander.
            long salt = seed * 31L + entity.toString().hashCode() * -7046029254386353131L;
            // Warp amplitude is 30% of the cell size, plus a second term of half that: for size
            // 192 that is 57.6 plus 28.8 blocks.
            double wob = s * 0.3;
            double fx = x + wob * Math.sin(z / (s * 0.37) + (salt & 63))
                    + wob * 0.5 * Math.sin((x + z) / (s * 0.21));
            double fz = z + wob * Math.sin(x / (s * 0.41) + ((salt >> 6) & 63))
                    + wob * 0.5 * Math.cos((x - z) / (s * 0.23));
            // Math.floor rather than a cast keeps negative coordinates in the right cell, for
            // example fx = -10 with s = 192 gives cell -1, not 0.
            long cx = (long) Math.floor(fx / s);
            long cz = (long) Math.floor(fz / s);
            // The cell indices are folded into the salt, then shifted, xored and multiplied so
            // neighboring cells get unrelated bits.
            long h = salt ^ (cx * 7146057691288625177L) ^ (cz * 2232777461L);
            h ^= (h >>> 29);
            h *= 0xBF58476D1CE4E5B9L;
            h ^= (h >>> 32);
            // The top 53 bits times 2^-53 give a value in [0,1); the cell is on when it falls
            // below patch, so patch 0.5 turns on about half the cells.
            return ((h >>> 11) * 0x1.0p-53) < patch;
        }
    }

    /**
     * entriesPerFile counts accepted entries per file id, sorted because prepare fills a TreeMap;
     * skipped holds one message per rejected file, entry or exclusion.
     */
    public record Report(Map<String, Integer> entriesPerFile, List<String> skipped) {}

    /**
     * Both fields are swapped as whole references on reload, so a reader on another thread sees
     * either the old or the new value without locking.
     */
    private static volatile List<Entry> entries = List.of();
    private static volatile Report report = new Report(Map.of(), List.of());

    /** Immutable flattened entries of the last reload. */
    public static List<Entry> entries() {
        return entries;
    }

    public static Report report() {
        return report;
    }

    /** Test seam: replace the table without a pack reload. */
    public static void setForTest(List<Entry> list) {
        // The copy is immutable, and clearing the cache makes forBiome rebuild from the new list.
        entries = List.copyOf(list);
        clearCache();
    }

    /**
     * Takes the same class lock as forBiome, so a clear cannot interleave with a cache build; the
     * director's cached big-entity ids are dropped at the same time.
     */
    public static synchronized void clearCache() {
        BY_BIOME.clear();
        SurfaceLifeDirector.clearBigIds();
    }

    /** Biomes that belong underground: the mod's underground and Root
     *  Hollows tags plus the three vanilla cave biomes. */
    public static boolean isCave(Holder<Biome> biome) {
        return biome.is(ModWorld.IS_ICE_AGE_UNDERGROUND) || biome.is(ModWorld.IS_ROOT_HOLLOWS)
                || biome.is(net.minecraft.world.level.biome.Biomes.DEEP_DARK)
                || biome.is(net.minecraft.world.level.biome.Biomes.DRIPSTONE_CAVES)
                || biome.is(net.minecraft.world.level.biome.Biomes.LUSH_CAVES);
    }

    /**
     * Guarded by the class lock held by forBiome and clearCache; values hold one list per tier.
     */
    private static final Map<net.minecraft.resources.ResourceKey<Biome>, EnumMap<Tier, List<Entry>>> BY_BIOME = new HashMap<>();

    public static synchronized List<Entry> forBiome(Holder<Biome> biome, Tier tier) {
        var key = biome.unwrapKey().orElse(null);
        // A holder without a registry key gets an empty list and nothing is cached for it.
        if (key == null) return List.of();
        EnumMap<Tier, List<Entry>> map = BY_BIOME.get(key);
        if (map == null) {
            EnumMap<Tier, List<Entry>> built = new EnumMap<>(Tier.class);
            // All three tiers are pre-filled, so map.get(tier) never returns null and cave biomes
            // cache empty lists.
            for (Tier t : Tier.values()) built.put(t, new java.util.ArrayList<>());
            // Cave biomes get no surface life.
            if (!isCave(biome)) {
                // Entries keep their table order within each tier list.
                for (Entry e : entries) if (e.fitsBiome(biome)) built.get(e.tier()).add(e);
            }
            BY_BIOME.put(key, built);
            map = built;
        }
        return map.get(tier);
    }

    public static final class Loader extends SimplePreparableReloadListener<List<Entry>> {
        /**
         * Carries the report from prepare to apply; the reload system runs apply only after this
         * listener's prepare has finished.
         */
        private Report pending = new Report(Map.of(), List.of());

        @Override
        protected List<Entry> prepare(ResourceManager manager, ProfilerFiller profiler) {
            List<Entry> out = new java.util.ArrayList<>();
            Map<String, Integer> perFile = new TreeMap<>();
            List<String> skipped = new java.util.ArrayList<>();
            java.util.List<Exclusion> excludes = new java.util.ArrayList<>();
            // listResourceStacks yields every pack's copy of each file, so one file id present in
            // two packs contributes both copies, and perFile sums their counts.
            for (var e : manager.listResourceStacks("surface_life", id -> id.getPath().endsWith(".json")).entrySet()) {
                for (Resource resource : e.getValue()) {
                    String name = e.getKey().toString();
                    int n = 0;
                    try (Reader reader = resource.openAsReader()) {
                        var root = JsonParser.parseReader(reader);
                        // Exclusions are read before entries, so a file with only an "exclude"
                        // array still contributes exclusions, though it is also reported as
                        // lacking "entries".
                        JsonArray ex = root.getAsJsonObject().getAsJsonArray("exclude");
                        if (ex != null) for (int i = 0; i < ex.size(); i++) {
                            try { excludes.add(exclusion(name, ex.get(i).getAsJsonObject())); }
                            catch (RuntimeException ex2) { skipped.add(name + " exclude #" + i + ": " + ex2.getMessage()); }
                        }
                        JsonArray list = root.getAsJsonObject().getAsJsonArray("entries");
                        if (list == null) {
                            skipped.add(name + ": no \"entries\" array");
                            // The continue skips the perFile merge below, so such a file gets no
                            // count.
                            continue;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            try {
                                out.add(parse(name, list.get(i).getAsJsonObject()));
                                n++;
                            } catch (RuntimeException ex2) {
                                // A bad entry is logged with its index and the rest of the file
                                // still loads.
                                skipped.add(name + " #" + i + ": " + ex2.getMessage());
                            }
                        }
                    } catch (Exception ex) {
                        // Unreadable JSON or a non-object root skips the rest of the file; entries
                        // it already added stay, and n records them.
                        skipped.add(name + ": " + ex.getMessage());
                    }
                    perFile.merge(name, n, Integer::sum);
                }
            }
            for (String s : skipped) PrimitiveCraft.LOGGER.warn("surface_life: skipped {}", s);
            pending = new Report(perFile, skipped);
            // Exclusions are applied only after every file is parsed, so file order does not
            // change which entries they reach.
            return applyExcludes(out, excludes);
        }

        @Override
        protected void apply(List<Entry> loaded, ResourceManager manager, ProfilerFiller profiler) {
            // Runs after prepare: the new table and report replace the old ones before the cache
            // is cleared, so a rebuild cannot read the old list.
            entries = List.copyOf(loaded);
            report = pending;
            clearCache();
            PrimitiveCraft.LOGGER.info("surface_life: {} entries from {} files",
                    loaded.size(), report.entriesPerFile().size());
        }
    }

    /** One "exclude" entry: pull biomes out of other files' spawns. */
    public record Exclusion(String source, @Nullable Identifier entity,
                            @Nullable Tier tier, Biomes biomes) {
        public boolean hits(String file, Identifier id, Tier t) {
            // An exclusion never touches entries of its own file; a null entity or tier matches
            // every entity or tier.
            return !file.equals(source)
                    && (entity == null || entity.equals(id))
                    && (tier == null || tier == t);
        }
    }

    public static Exclusion exclusion(String source, JsonObject o) {
        // A missing entity defaults to "*", which becomes the null wildcard.
        String who = str(o, "entity", "*");
        Biomes b = biomes(o.get("biomes"));
        if (b.empty()) throw new IllegalArgumentException("no \"biomes\"");
        // Without "tier" the exclusion applies to all tiers.
        Tier tier = o.has("tier") ? enumOf(Tier.class, o.get("tier").getAsString(), "tier") : null;
        return new Exclusion(source, who.equals("*") ? null : Identifier.parse(who), tier, b);
    }

    /** Drop excluded biomes from matching entries. */
    public static List<Entry> applyExcludes(List<Entry> in, List<Exclusion> excludes) {
        // With no exclusions the input list itself is returned, not a copy.
        if (excludes.isEmpty()) return in;
        List<Entry> out = new java.util.ArrayList<>(in.size());
        for (Entry e : in) {
            Entry cur = e;
            // Matching exclusions stack: two exclusions of one biome each leave both biomes in the
            // entry's notBiomes.
            for (Exclusion x : excludes) if (x.hits(cur.source(), cur.entity(), cur.tier())) {
                cur = cur.without(x.biomes());
            }
            out.add(cur);
        }
        return out;
    }

    public static Biomes biomesOf(JsonElement element) {
        return biomes(element);
    }

    public static Entry parse(String source, JsonObject o) {
        // entity and tier have no fallback, so str throws "missing" and prepare records the entry
        // as skipped.
        Identifier entity = Identifier.parse(str(o, "entity", null));
        Tier tier = enumOf(Tier.class, str(o, "tier", null), "tier");
        Biomes biomes = biomes(o.get("biomes"));
        if (biomes.empty()) throw new IllegalArgumentException("no \"biomes\"");
        Biomes not = o.has("not_biomes") ? biomes(o.get("not_biomes")) : Biomes.NONE;
        int weight = o.has("weight") ? o.get("weight").getAsInt() : 10;
        int min = 1, max = 1;
        if (o.has("group")) {
            JsonArray g = o.getAsJsonArray("group");
            min = g.get(0).getAsInt();
            // A one-element group such as [3] means exactly 3, giving min 3 and max 3.
            max = g.size() > 1 ? g.get(1).getAsInt() : min;
        }
        // min is clamped to 1..16 and max to min..16: [0, 40] gives 1..16 and [5, 2] gives 5..5.
        min = Math.max(1, Math.min(min, 16));
        max = Math.max(min, Math.min(max, 16));
        Time time = enumOf(Time.class, str(o, "time", "any"), "time");
        Near near = enumOf(Near.class, str(o, "near", "any"), "near");
        Weather weather = enumOf(Weather.class, str(o, "weather", "any"), "weather");
        int hMin = 12, hMax = 30;
        if (o.has("height")) {
            JsonArray h = o.getAsJsonArray("height");
            hMin = h.get(0).getAsInt();
            hMax = h.size() > 1 ? h.get(1).getAsInt() : hMin;
        }
        // Same clamping on 0..120 with hMax at least hMin: [50, 10] gives 50..50; without "height"
        // the range is 12..30.
        hMin = Math.max(0, Math.min(hMin, 120));
        hMax = Math.max(hMin, Math.min(hMax, 120));
        // Optional alive cap (0 when absent) and spawn cost (at least 1).
        int maxAlive = o.has("max") ? Math.max(0, o.get("max").getAsInt()) : 0;
        int cost = o.has("cost") ? Math.max(1, o.get("cost").getAsInt()) : 1;
        boolean inWater = o.has("in_water") && o.get("in_water").getAsBoolean();
        // Checked after every other field is parsed, so errors in those fields are reported first.
        if (weight <= 0) throw new IllegalArgumentException("weight must be > 0");
        return new Entry(source, entity, tier, biomes, not, weight, min, max,
                time, near, weather, hMin, hMax, maxAlive, cost, inWater, habitat(o));
    }

    /** Reads the "where does this animal live" fields of an entry. */
    private static Habitat habitat(JsonObject o) {
        // patch is clamped to [0,1] and patch_size to 32..1024, with defaults 0 and 192.
        double patch = o.has("patch") ? Math.max(0.0, Math.min(1.0, o.get("patch").getAsDouble())) : 0.0;
        int size = o.has("patch_size") ? Math.max(32, Math.min(1024, o.get("patch_size").getAsInt())) : 192;
        java.util.List<net.minecraft.resources.Identifier> ids = new java.util.ArrayList<>();
        java.util.List<net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>> tags = new java.util.ArrayList<>();
        if (o.has("on")) {
            JsonElement on = o.get("on");
            java.util.List<String> specs = new java.util.ArrayList<>();
            // "on" takes one string or an array; a leading "#" marks a block tag, otherwise the
            // text is an exact block id.
            if (on.isJsonArray()) on.getAsJsonArray().forEach(e -> specs.add(e.getAsString()));
            else specs.add(on.getAsString());
            for (String spec : specs) {
                if (spec.startsWith("#")) tags.add(net.minecraft.tags.TagKey.create(
                        net.minecraft.core.registries.Registries.BLOCK, net.minecraft.resources.Identifier.parse(spec.substring(1))));
                else ids.add(net.minecraft.resources.Identifier.parse(spec));
            }
        }
        // Without a patch or ground filter the shared ANY instance is returned, so a patch_size
        // given alone has no effect.
        if (patch == 0.0 && ids.isEmpty() && tags.isEmpty()) return Habitat.ANY;
        return new Habitat(patch, size, java.util.List.copyOf(ids), java.util.List.copyOf(tags));
    }

    private static String str(JsonObject o, String key, @Nullable String fallback) {
        if (!o.has(key)) {
            // A null fallback marks the field as required.
            if (fallback == null) throw new IllegalArgumentException("missing \"" + key + "\"");
            return fallback;
        }
        return o.get(key).getAsString();
    }

    private static <E extends Enum<E>> E enumOf(Class<E> type, String value, String field) {
        try {
            // The root locale keeps the upper-casing independent of the system language; an
            // unknown name is rethrown with a message naming the field.
            return Enum.valueOf(type, value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("bad \"" + field + "\": " + value);
        }
    }

    private static Biomes biomes(JsonElement element) {
        // A missing field yields NONE, which parse and exclusion reject as empty.
        if (element == null) return Biomes.NONE;
        List<String> specs = new java.util.ArrayList<>();
        if (element.isJsonArray()) element.getAsJsonArray().forEach(e -> specs.add(e.getAsString()));
        else specs.add(element.getAsString());
        boolean any = false;
        List<net.minecraft.resources.ResourceKey<Biome>> ids = new java.util.ArrayList<>();
        List<TagKey<Biome>> tags = new java.util.ArrayList<>();
        for (String s : specs) {
            // Each spec is trimmed; "*" means every biome, a leading "#" a biome tag, and blank
            // strings are ignored.
            s = s.trim();
            if (s.equals("*")) any = true;
            else if (s.startsWith("#")) tags.add(TagKey.create(Registries.BIOME, Identifier.parse(s.substring(1))));
            else if (!s.isEmpty()) ids.add(net.minecraft.resources.ResourceKey.create(Registries.BIOME, Identifier.parse(s)));
        }
        return new Biomes(any, List.copyOf(ids), List.copyOf(tags));
    }

    private SurfaceLifeData() {
    }
}
