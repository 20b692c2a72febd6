/*
 * Loads ground-creature spawn entries from JSON data files on each server data reload and exposes
 * the latest result through static getters. A listener registered by onAddReloadListeners reads
 * every surface_life file in prepare and passes each one to parse. parse turns each element of the
 * "entries" array into an immutable Entry, filling defaults and clamping group sizes, and records
 * a message for every file or entry it cannot read. apply then publishes the entries, the messages
 * and the file count to three volatile fields and logs them.
 */
package com.weltatix.primitivecraft.entity.r12.ground;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code surface_life/*.json} - ground-creature spawn entries, reloaded with the server data.
 *
 * <h3>Entry (JSON)</h3>
 * <pre>{@code {
 *   "entity": "primitivecraft:r12_horsfield_tortoise",   // entity ID
 *   "tier": "sand",
 *   "biomes": ["#c:is_hot", "minecraft:desert"],          // biome IDs or #tags; '*' = all
 *   "not_biomes": ["minecraft:badlands"],                 // optional
 *   "weight": 6,                                          // optional, default 10
 *   "group": [1, 3],                                      // optional min, max
 *   "time": "any",                                        // optional, default "any"
 *   "near": "any",                                        // optional, default "any"
 *   "weather": "any"                                      // optional, default "any"
 * }}</pre>
 */
public final class GroundLifeData {

    /**
     * Finds .json files under surface_life in every namespace; fileToId turns
     * primitivecraft:surface_life/desert.json into primitivecraft:desert, the name used in
     * messages and in Entry.file.
     */
    public static final FileToIdConverter FILES = FileToIdConverter.json("surface_life");

    /** One resolved entry. */
    public record Entry(
            String file, Identifier entity, String tier,
            List<String> biomes, List<String> notBiomes,
            int weight, int min, int max,
            String time, String near, String weather
    ) {
        /** The entity type, if it resolves. */
        public @Nullable EntityType<?> type() {
            // Returns null when no entity type is registered under the entry's ID.
            return BuiltInRegistries.ENTITY_TYPE.getOptional(this.entity).orElse(null);
        }

        /** Whether a biome is in this entry's biomes and not in its excluded ones. */
        public boolean inBiome(Holder<Biome> biome) {
            // An empty notBiomes list skips the second lookup; with biomes ["*"] and notBiomes
            // ["minecraft:badlands"], every biome except badlands is accepted.
            return matches(this.biomes, biome) && (this.notBiomes.isEmpty() || !matches(this.notBiomes, biome));
        }
    }

    /**
     * Replaced as a whole with immutable copies in apply, so readers on other threads see either
     * the old list or the new one; empty until the first reload.
     */
    private static volatile List<Entry> entries = List.of();
    private static volatile List<String> skipped = List.of();
    /**
     * Zero until the first reload finishes.
     */
    private static volatile int files;

    public static List<Entry> entries() {
        return entries;
    }

    /** Parse failures from the last load. */
    public static List<String> skipped() {
        return skipped;
    }

    /** Files read by the last load. */
    public static int files() {
        return files;
    }

    // --- reload ----------------------------------------------------------------------------------

    static void onAddReloadListeners(AddServerReloadListenersEvent event) {
        // Each event firing adds a fresh Listener under the mod-namespaced id r12_ground_life.
        event.addListener(PrimitiveCraft.id("r12_ground_life"), new Listener());
    }

    /** Biome spec -> match: {@code *}, a {@code #tag}, or an exact biome ID. */
    private static boolean matches(List<String> specs, Holder<Biome> biome) {
        // Returns on the first matching spec, so order does not change the result; a spec that
        // does not parse as an identifier matches nothing and raises no error.
        for (String spec : specs) {
            if (spec.equals("*")) {
                return true;
            }
            if (spec.startsWith("#")) {
                Identifier tag = Identifier.tryParse(spec.substring(1));
                if (tag != null && biome.is(TagKey.create(Registries.BIOME, tag))) {
                    return true;
                }
            } else {
                Identifier id = Identifier.tryParse(spec);
                if (id != null && biome.is(ResourceKey.create(Registries.BIOME, id))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** One string or an array of strings -> list; missing or null gives an empty list. */
    private static java.util.List<String> list(@Nullable JsonElement e) {
        // Returns a new mutable list; elements are read with getAsString, so a nested object or
        // array throws, and parse records that as a skipped entry.
        java.util.List<String> out = new java.util.ArrayList<>();
        if (e == null || e.isJsonNull()) {
            return out;
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsString());
            }
        } else {
            out.add(e.getAsString());
        }
        return out;
    }

    private static String str(JsonObject o, String key, String fallback) {
        // A key that is present but JSON null counts as missing and gets the fallback.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    /** Parses one file's entries, skipping (and listing) the ones that do not make sense. */
    public static void parse(String file, JsonElement root, java.util.List<Entry> out, java.util.List<String> bad) {
        // getAsJsonObject throws when the root is not an object, which prepare catches and records
        // as a failure of the whole file.
        JsonArray arr = root.getAsJsonObject().getAsJsonArray("entries");
        if (arr == null) {
            bad.add(file + ": no \"entries\"");
            return;
        }
        // A 1-based position that counts failing elements too, so each message points at the right
        // element in the file.
        int n = 0;
        for (JsonElement el : arr) {
            n++;
            try {
                JsonObject o = el.getAsJsonObject();
                // A missing "entity" or "tier" key makes o.get return null and throws a
                // NullPointerException, which the catch below turns into a skip message.
                Identifier entity = Identifier.parse(o.get("entity").getAsString());
                String tier = o.get("tier").getAsString();
                java.util.List<String> biomes = list(o.get("biomes"));
                if (biomes.isEmpty()) {
                    throw new IllegalArgumentException("no biomes");
                }
                // Without "group" each spawn is a single creature; with a one-element group, max
                // copies min.
                int min = 1;
                int max = 1;
                if (o.has("group")) {
                    JsonArray g = o.getAsJsonArray("group");
                    min = g.get(0).getAsInt();
                    max = g.size() > 1 ? g.get(1).getAsInt() : min;
                }
                // Clamping keeps 1 <= min <= max: group [0, 3] gives 1..3, [5, 2] gives 5..5, and
                // [4] gives 4..4.
                out.add(new Entry(file, entity, tier,
                        biomes,
                        list(o.get("not_biomes")),
                        o.has("weight") ? o.get("weight").getAsInt() : 10,
                        Math.max(1, min),
                        Math.max(Math.max(1, min), max),
                        str(o, "time", "any"),
                        str(o, "near", "any"),
                        str(o, "weather", "any")));
            } catch (RuntimeException ex) {
                // getMessage can return null, in which case the message ends with "null".
                bad.add(file + " entry " + n + ": " + ex.getMessage());
            }
        }
    }

    private static final class Listener extends SimplePreparableReloadListener<List<Entry>> {
        private int fileCount;
        private List<String> bad = List.of();

        /**
         * The reload framework runs prepare first, off the main thread, and apply afterwards;
         * prepare leaves the file count and failure list on the instance for apply to read, and
         * the count includes files that failed.
         */
        @Override
        protected List<Entry> prepare(ResourceManager manager, ProfilerFiller profiler) {
            List<Entry> out = new java.util.ArrayList<>();
            java.util.List<String> badList = new java.util.ArrayList<>();
            int count = 0;
            for (Map.Entry<Identifier, Resource> e : FILES.listMatchingResources(manager).entrySet()) {
                count++;
                String file = FILES.fileToId(e.getKey()).toString();
                try (Reader reader = e.getValue().openAsReader()) {
                    parse(file, JsonParser.parseReader(reader), out, badList);
                } catch (Exception ex) {
                    badList.add(file + ": " + ex.getMessage());
                }
            }
            this.fileCount = count;
            this.bad = badList;
            return out;
        }

        @Override
        protected void apply(List<Entry> prepared, ResourceManager manager, ProfilerFiller profiler) {
            // Copies before publishing, so later changes to the prepared lists cannot reach
            // readers.
            entries = List.copyOf(prepared);
            skipped = List.copyOf(this.bad);
            files = this.fileCount;
            for (String s : this.bad) {
                PrimitiveCraft.LOGGER.warn("[r12 ground] surface_life entry skipped: {}", s);
            }
            PrimitiveCraft.LOGGER.info("[r12 ground] surface_life: {} entries from {} files",
                    prepared.size(), this.fileCount);
        }
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private GroundLifeData() {}

    /**
     * Delegates to Entry.inBiome, so the result depends only on the biome specs.
     */
    public static boolean entryFits(Entry e, Holder<Biome> biome, BlockPos pos) {
        return e.inBiome(biome);
    }
}
