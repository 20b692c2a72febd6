/*
 * Turns route JSON into predicates and chooses a destination for a mob. get caches the compiled
 * list against the ResourceManager it came from and reloads only when a different manager is
 * passed. load reads every file, logging and skipping any that fail. pick walks the cached routes
 * in order, rolls each route's chance and asks Route.find to search outward from the mob for a
 * matching surface spot.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * Data-driven herd routes, loaded from {@code herd_routes/*.json}: each route names the
 * species it applies to and a target biome ({@code through}) or block ({@code block}),
 * with a mode, a chance and a search radius.
 */
public final class HerdsRoutes {

    public enum Mode {
        CROSS,
        VISIT
    }

    /** One route as read from its JSON file. */
    public record Route(Identifier id, Predicate<EntityType<?>> species,
                        @Nullable Predicate<Holder<Biome>> through,
                        @Nullable Predicate<BlockState> block,
                        Mode mode, double chance, int search) {

        public boolean appliesTo(EntityType<?> type) {
            return species.test(type);
        }

        /** The first loaded surface spot, in rings of 16 blocks out to {@code search}, whose
            biome or block (top or the one below) matches the route; null if none. */
        public @Nullable BlockPos find(Level level, BlockPos origin, double heading) {
            // Directions fanning out from the heading in 45-degree steps.
            int[] offsets = {0, 1, -1, 2, -2, 3, -3, 4};
            // Rings grow by 16 blocks up to search, so the default 96 probes six rings of eight
            // directions, at most 48 spots; a search of 20 probes only the 16-block ring.
            for (int r = 16; r <= search; r += 16) {
                // Offsets alternate sides of the heading and end with 4, which is 180 degrees, so
                // the spot straight ahead is tried first and the one behind is tried last.
                for (int k : offsets) {
                    double a = heading + k * (Math.PI / 4.0);
                    int x = origin.getX() + Mth.floor(Math.cos(a) * r);
                    int z = origin.getZ() + Mth.floor(Math.sin(a) * r);
                    // Unloaded spots are skipped before any height or block lookup, so a route
                    // only finds targets in chunks that are already loaded.
                    if (!level.hasChunkAt(new BlockPos(x, origin.getY(), z))) continue;
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    BlockPos top = new BlockPos(x, y, z);
                    if (through != null && through.test(level.getBiome(top))) {
                        return top;
                    }
                    // The block target matches either the block the mob would stand on or the
                    // block filling the surface spot itself.
                    if (block != null && (block.test(level.getBlockState(top.below()))
                            || block.test(level.getBlockState(top)))) {
                        return top;
                    }
                }
            }
            return null;
        }
    }

    private static volatile List<Route> routes = List.of();
    private static @Nullable ResourceManager loadedFrom;

    /**
     * The cache is keyed by manager identity, so a different manager triggers a fresh parse, while
     * repeated calls with the same one reuse the list.
     */
    public static List<Route> get(ResourceManager manager) {
        if (manager != loadedFrom) {
            loadedFrom = manager;
            routes = load(manager);
        }
        return routes;
    }

    public static List<Route> load(ResourceManager manager) {
        List<Route> out = new ArrayList<>();
        for (Map.Entry<Identifier, Resource> e : manager.listResources("herd_routes",
                id -> id.getPath().endsWith(".json")).entrySet()) {
            try (Reader reader = e.getValue().openAsReader()) {
                out.add(parse(e.getKey(), JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (Exception ex) {
                PrimitiveCraft.LOGGER.warn("herd route {} skipped: {}", e.getKey(), ex.toString());
            }
        }
        // The returned list is unmodifiable and keeps the resource map's iteration order, which is
        // the order pick tries routes in.
        return List.copyOf(out);
    }

    public static Route parse(Identifier id, JsonObject json) {
        Predicate<EntityType<?>> species = speciesMatcher(json.get("species"));
        Predicate<Holder<Biome>> through = json.has("through") ? biomeMatcher(json.get("through").getAsString()) : null;
        Predicate<BlockState> block = json.has("block") ? blockMatcher(json.get("block").getAsString()) : null;
        // A route with neither target throws here, and load catches it and skips that file with a
        // warning.
        if (through == null && block == null) throw new IllegalArgumentException("a route needs \"through\" (biome) or \"block\"");
        // Only the exact string visit gives VISIT; a missing mode or any other value gives CROSS.
        Mode mode = "visit".equals(json.has("mode") ? json.get("mode").getAsString() : "cross") ? Mode.VISIT : Mode.CROSS;
        double chance = json.has("chance") ? json.get("chance").getAsDouble() : 0.25;
        int search = json.has("search") ? json.get("search").getAsInt() : 96;
        // Out-of-range values are clamped rather than rejected: a chance of 1.5 becomes 1.0, and a
        // search of 8 becomes 16, so at least one ring is probed.
        return new Route(id, species, through, block, mode, Mth.clamp(chance, 0.0, 1.0), Mth.clamp(search, 16, 256));
    }

    private static Predicate<EntityType<?>> speciesMatcher(@Nullable JsonElement element) {
        // With no species key, the route applies to every type in the COLUMN tag.
        if (element == null) return t -> HerdsTags.is(t, HerdsTags.COLUMN);
        List<Predicate<EntityType<?>>> parts = new ArrayList<>();
        JsonArray list = element.isJsonArray() ? element.getAsJsonArray() : null;
        // A single string is treated as a one-element list. Each entry is a tag when it starts
        // with # and an exact entity id otherwise. An empty array yields no parts, so the route
        // matches no type.
        for (JsonElement e : (list != null ? list : List.of(element))) {
            String s = e.getAsString();
            if (s.startsWith("#")) {
                TagKey<EntityType<?>> tag = TagKey.create(Registries.ENTITY_TYPE, Identifier.parse(s.substring(1)));
                parts.add(t -> HerdsTags.is(t, tag));
            } else {
                Identifier type = Identifier.parse(s);
                parts.add(t -> type.equals(EntityType.getKey(t)));
            }
        }
        return t -> parts.stream().anyMatch(p -> p.test(t));
    }

    static Predicate<Holder<Biome>> biomeMatcher(String s) {
        if (s.startsWith("#")) {
            TagKey<Biome> tag = TagKey.create(Registries.BIOME, Identifier.parse(s.substring(1)));
            return h -> h.is(tag);
        }
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, Identifier.parse(s));
        return h -> h.is(key);
    }

    private static Predicate<BlockState> blockMatcher(String s) {
        if (s.startsWith("#")) {
            TagKey<Block> tag =
                    TagKey.create(Registries.BLOCK, Identifier.parse(s.substring(1)));
            return st -> st.is(tag);
        }
        Identifier id = Identifier.parse(s);
        // A plain id is compared with the block's registry key, so any state of that block
        // matches.
        return st -> id.equals(BuiltInRegistries.BLOCK.getKey(st.getBlock()));
    }

    /** The first route that applies to this type, passes its chance roll and finds a
        spot; null if none does. */
    public static @Nullable Pick pick(Level level, List<Route> all, EntityType<?> type,
                                      BlockPos origin, double heading, RandomSource random) {
        for (Route route : all) {
            // A roll is drawn only for routes that apply to the type. Because nextDouble is below
            // 1, a chance of 1.0 always passes and 0.0 never does.
            if (!route.appliesTo(type) || random.nextDouble() >= route.chance()) continue;
            BlockPos spot = route.find(level, origin, heading);
            // The first route that passes both its roll and its search wins, so earlier routes
            // take priority; a route that passes its roll but finds nothing lets the loop go on.
            if (spot != null) return new Pick(route, spot);
        }
        return null;
    }

    public record Pick(Route route, BlockPos spot) {}

    private HerdsRoutes() {}
}
