package com.weltatix.primitivecraft.entity.r12u.cavelife;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;

import org.jspecify.annotations.Nullable;

/**
 * The cave life registry: {@code data/<ns>/cave_life/*.json} files, each with an "entries" list.
 * An entry describes the director's packs:
 *
 *   { "entity": "primitivecraft:warren_rat", "layer": "den_warrens",
 *     "weight": 30, "group": [3,5], "place": "floor", "light": "dark", "role": "prey",
 *     "near": "#primitivecraft:cold_places", "max": 6,
 *     "with": [{ "entity": "primitivecraft:warren_beetle", "group": [1,2] }] }
 *
 * - {@code entity} must be registered, otherwise the entry is skipped.
 * - {@code layer}: den_warrens | ancestral_depths | glacier_caves.
 * - {@code weight}: the pack odds (1..). {@code group}: how many arrive together (1..8, default 1).
 * - {@code place}: floor (default) | wall | ceiling | water | lava_edge.
 * - {@code light}: dark (default) | any.
 * - {@code role}: the food web ({@link Role}: prey | hunter | scavenger | ambient, default ambient).
 * - {@code near}: a block or #tag the spot must be near; an unknown block skips the entry.
 * - {@code max}: this entry's own alive cap (default 2 x group max).
 * - {@code with}: companions joining the pack (entity and group); unregistered ones are dropped.
 */
public final class CaveLifeData extends SimpleJsonResourceReloadListener<JsonElement> {
    public static final Identifier ID = PrimitiveCraft.id("cave_life");

    /** Where an entry's creatures are placed. */
    public enum Place {
        FLOOR, WALL, CEILING, WATER, LAVA_EDGE
    }

    /** The food web role: prey flees and hides, hunters hunt prey, scavengers eat carcasses,
     *  ambient just mills around. */
    public enum Role {
        PREY, HUNTER, SCAVENGER, AMBIENT;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** A block or a block tag. */
    public record BlockMatch(@Nullable Block block, @Nullable TagKey<Block> tag) {
        public boolean test(BlockState state) {
            // A block match takes precedence; a match holding neither block nor tag matches
            // nothing.
            return block != null ? state.is(block) : tag != null && state.is(tag);
        }

        static @Nullable BlockMatch parse(String text) {
            // Tags are not checked here, so an unknown tag parses fine and simply matches no
            // block.
            if (text.startsWith("#")) {
                Identifier id = Identifier.tryParse(text.substring(1));
                return id == null ? null : new BlockMatch(null, TagKey.create(Registries.BLOCK, id));
            }
            Identifier id = Identifier.tryParse(text);
            // An unknown block id gives null, which makes parse skip the whole entry.
            return id != null && BuiltInRegistries.BLOCK.containsKey(id)
                    ? new BlockMatch(BuiltInRegistries.BLOCK.getValue(id), null) : null;
        }
    }

    /** A companion joining a pack. */
    public record Companion(Identifier entity, int min, int max) {
    }

    /** One pack definition, already matched against the registries (unknown entity ids never get here). */
    public record Entry(String source, Identifier entity, CaveLayer layer, int weight, int min, int max,
                        Place place, boolean dark, Role role, @Nullable BlockMatch near, int maxAlive,
                        List<Companion> with) {
        public @Nullable EntityType<?> type() {
            return CaveLifeData.type(entity);
        }

        /** A readable key: the entity path, the layer, and whether the entry has a near block. */
        public String name() {
            // For example warren_rat in the Den Warrens with a near block gives
            // "warren_rat@den_warrens+near" (if the layer id is den_warrens).
            return entity.getPath() + "@" + layer.id + (near != null ? "+near" : "");
        }
    }

    public CaveLifeData() {
        super(ExtraCodecs.JSON, FileToIdConverter.json("cave_life"));
    }

    public static void onAddReloadListeners(AddServerReloadListenersEvent event) {
        event.addListener(ID, new CaveLifeData());
    }

    private static volatile Map<CaveLayer, List<Entry>> entries = new EnumMap<>(CaveLayer.class);
    private static volatile int files;

    /** The entries for this layer ({@code data/<ns>/cave_life/*.json}). */
    public static List<Entry> entries(CaveLayer layer) {
        // A layer with no entries, or one never directed, gives an empty list, not null.
        return entries.getOrDefault(layer, List.of());
    }

    public static int files() {
        return files;
    }

    public static int count() {
        // Sums over the current map; called after a reload, it counts the new entries.
        return entries.values().stream().mapToInt(List::size).sum();
    }

    /** Replaces the loaded entries. */
    public static void set(Map<CaveLayer, List<Entry>> data) {
        entries = data;
    }

    /** The loaded entries. */
    public static Map<CaveLayer, List<Entry>> snapshot() {
        return entries;
    }

    /**
     * A registered entity type that this world may spawn: null for unknown ids and for Wilds
     * animals switched off in the Wilds config.
     */
    public static @Nullable EntityType<?> type(Identifier id) {
        // Unregistered ids return null first, so the Wilds check only sees real entity types.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) return null;
        // Only this mod's own animals listed in WildsConfig can be switched off; other namespaces
        // pass through.
        if (id.getNamespace().equals("primitivecraft") && WildsConfig.ANIMALS.contains(id.getPath())
                && !WildsConfig.enabled(id.getPath())) {
            return null;
        }
        return BuiltInRegistries.ENTITY_TYPE.getValue(id);
    }

    @Override
    protected void apply(Map<Identifier, JsonElement> prepared, ResourceManager manager, ProfilerFiller profiler) {
        Map<CaveLayer, List<Entry>> out = new EnumMap<>(CaveLayer.class);
        int fileCount = 0;
        int skipped = 0;
        // TreeMap orders the files by id, so entries load, and their per-layer order stays, the
        // same on every reload.
        for (var file : new TreeMap<>(prepared).entrySet()) {
            String source = file.getKey().toString();
            // A file that is not an object with "entries" is warned about and not counted in
            // files().
            if (!file.getValue().isJsonObject() || !file.getValue().getAsJsonObject().has("entries")) {
                PrimitiveCraft.LOGGER.warn("cave_life {}: no \"entries\" list, skipped", source);
                continue;
            }
            fileCount++;
            // getAsJsonArray throws if "entries" is not an array; that is not caught here, so one
            // such file aborts the whole apply.
            for (JsonElement element : file.getValue().getAsJsonObject().getAsJsonArray("entries")) {
                try {
                    Entry entry = parse(source, element.getAsJsonObject());
                    if (entry == null) {
                        skipped++;
                        continue;
                    }
                    out.computeIfAbsent(entry.layer(), layer -> new ArrayList<>()).add(entry);
                } catch (RuntimeException ex) {
                    skipped++;
                    PrimitiveCraft.LOGGER.warn("cave_life {}: bad entry {} ({})", source, element, ex.getMessage());
                }
            }
        }
        // The lists become unmodifiable before publishing, so readers of entries() cannot change
        // them.
        out.replaceAll((layer, list) -> List.copyOf(list));
        // Published in one volatile write, so readers see either the old map or the whole new one,
        // never a half-built map.
        entries = out;
        files = fileCount;
        PrimitiveCraft.LOGGER.info("cave_life: {} files, {} entries ({}), {} skipped", fileCount, count(),
                out.entrySet().stream().map(x -> x.getKey().id + " " + x.getValue().size()).toList(), skipped);
    }

    /** Null (logged) for an unregistered creature, a bad layer or an unknown near block. */
    public static @Nullable Entry parse(String source, JsonObject json) {
        // A missing "entity" field throws here and is counted as a bad entry by apply.
        Identifier entity = Identifier.tryParse(json.get("entity").getAsString());
        if (entity == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(entity)) {
            PrimitiveCraft.LOGGER.info("cave_life {}: entity {} is not registered here, entry skipped", source, json.get("entity"));
            return null;
        }
        CaveLayer layer = CaveLayer.byId(json.get("layer").getAsString());
        // Only directed layers are accepted, so root hollows, though a layer, are rejected.
        if (layer == null || !layer.directed) {
            PrimitiveCraft.LOGGER.warn("cave_life {}: layer {} is not one of den_warrens|ancestral_depths|glacier_caves, entry skipped", source, json.get("layer"));
            return null;
        }
        // A weight of zero or less becomes 1, so every kept entry has some odds.
        int weight = Math.max(1, json.get("weight").getAsInt());
        int min = 1;
        int max = 1;
        if (json.has("group")) {
            JsonArray group = json.getAsJsonArray("group");
            // min is clamped into 1..8 first, then max into min..8, so min <= max always; for
            // example [5,2] gives 5..5 and [0,20] gives 1..8.
            min = Math.clamp(group.get(0).getAsInt(), 1, 8);
            max = Math.clamp(group.size() > 1 ? group.get(1).getAsInt() : min, min, 8);
        }
        // valueOf throws on an unknown name such as "roof"; apply catches it and skips the entry.
        Place place = json.has("place") ? Place.valueOf(json.get("place").getAsString().toUpperCase(Locale.ROOT)) : Place.FLOOR;
        // Any light value other than exactly "any" counts as dark.
        boolean dark = !json.has("light") || !json.get("light").getAsString().equals("any");
        Role role = json.has("role") ? Role.valueOf(json.get("role").getAsString().toUpperCase(Locale.ROOT)) : Role.AMBIENT;
        @Nullable BlockMatch near = null;
        if (json.has("near")) {
            near = BlockMatch.parse(json.get("near").getAsString());
            if (near == null) {
                PrimitiveCraft.LOGGER.info("cave_life {}: near {} is not a block here, entry skipped", source, json.get("near"));
                return null;
            }
        }
        // With no "max", the cap is twice the group maximum: a group of [3,5] allows 10 alive.
        int maxAlive = json.has("max") ? Math.max(1, json.get("max").getAsInt()) : 2 * max;
        List<Companion> with = new ArrayList<>();
        if (json.has("with")) {
            for (JsonElement withElement : json.getAsJsonArray("with")) {
                JsonObject companion = withElement.getAsJsonObject();
                Identifier id = Identifier.tryParse(companion.get("entity").getAsString());
                // Companions are only checked for registration here, not against the Wilds
                // switches; type() does that check when it is called.
                if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                    continue;
                }
                int cmin = 1;
                int cmax = 1;
                if (companion.has("group")) {
                    JsonArray group = companion.getAsJsonArray("group");
                    cmin = Math.clamp(group.get(0).getAsInt(), 1, 8);
                    cmax = Math.clamp(group.size() > 1 ? group.get(1).getAsInt() : cmin, cmin, 8);
                }
                with.add(new Companion(id, cmin, cmax));
            }
        }
        // The companion list is copied, so the record holds an unmodifiable list.
        return new Entry(source, entity, layer, weight, min, max, place, dark, role, near, maxAlive, List.copyOf(with));
    }
}
