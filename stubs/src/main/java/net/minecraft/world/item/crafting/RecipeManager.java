// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/**
 * The recipes: read from data/&lt;namespace&gt;/recipe/*.json on the classpath (crafting shaped/shapeless,
 * smelting, smoking, blasting, campfire cooking; other types are skipped), looked up by key or by input.
 */
public class RecipeManager {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey = new LinkedHashMap<>();

    /**
     * Reads the recipe files once, from the classpath, when built; Minecraft's recipe manager is
     * filled from data packs on each server reload instead.
     */
    public RecipeManager() {
        this(readRecipeJsons());
    }

    public RecipeManager(Map<Identifier, JsonElement> jsons) {
        jsons.forEach((id, json) -> {
            // A recipe that is not a JSON object, or whose type parse does not read, is dropped
            // here without any log, where Minecraft logs a parse error for the file.
            Recipe<?> recipe = json.isJsonObject() ? parse(json.getAsJsonObject()) : null;
            if (recipe != null) {
                ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, id);
                byKey.put(key, new RecipeHolder<>(key, recipe));
            }
        });
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(byKey.get(key));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : byKey.values()) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }

    // ---- reading

    /** Every data/&lt;ns&gt;/recipe/**.json on the classpath, by id (namespace:path without .json). */
    public static Map<Identifier, JsonElement> readRecipeJsons() {
        Map<Identifier, JsonElement> out = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = RecipeManager.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    readDirectory(Paths.get(url.toURI()), out);
                } else if ("jar".equals(url.getProtocol())) {
                    readJar(((JarURLConnection) url.openConnection()).getJarFile(), out);
                }
            }
        } catch (Exception e) {
            // Unreadable resources leave the recipe list as far as it got (the stand-in has no data packs).
        }
        return out;
    }

    private static void readDirectory(Path data, Map<Identifier, JsonElement> out) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                Path dir = ns.resolve("recipe");
                if (!Files.isDirectory(dir)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path f : (Iterable<Path>) files::iterator) {
                        String rel = dir.relativize(f).toString().replace('\\', '/');
                        if (rel.endsWith(".json")) {
                            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                                out.put(Identifier.fromNamespaceAndPath(ns.getFileName().toString(), rel.substring(0, rel.length() - 5)),
                                        JsonParser.parseReader(r));
                            }
                        }
                    }
                }
            }
        }
    }

    private static void readJar(JarFile jar, Map<Identifier, JsonElement> out) throws IOException {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            String[] parts = name.split("/", 4);
            if (parts.length == 4 && parts[0].equals("data") && parts[2].equals("recipe") && name.endsWith(".json")) {
                try (Reader r = new InputStreamReader(jar.getInputStream(jar.getJarEntry(name)), StandardCharsets.UTF_8)) {
                    out.put(Identifier.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5)), JsonParser.parseReader(r));
                }
            }
        }
    }

    /** A recipe from its JSON, or null for a type the stand-in does not read. */
    static Recipe<?> parse(JsonObject json) {
        String type = json.has("type") ? Identifier.parse(json.get("type").getAsString()).toString() : "";
        switch (type) {
            case "minecraft:crafting_shaped": {
                JsonArray rows = json.getAsJsonArray("pattern");
                JsonObject keys = json.getAsJsonObject("key");
                int height = rows.size();
                int width = 0;
                for (JsonElement row : rows) {
                    width = Math.max(width, row.getAsString().length());
                }
                List<Optional<Ingredient>> pattern = new ArrayList<>();
                for (JsonElement row : rows) {
                    String line = row.getAsString();
                    for (int x = 0; x < width; x++) {
                        // Shorter rows are padded with empty slots, and empty outer rows and
                        // columns are kept; Minecraft instead rejects rows of unequal width and
                        // trims empty edges off the pattern.
                        char c = x < line.length() ? line.charAt(x) : ' ';
                        pattern.add(c == ' ' ? Optional.empty() : Optional.of(ingredient(keys.get(String.valueOf(c)))));
                    }
                }
                return new ShapedRecipe(width, height, pattern, result(json.get("result")));
            }
            case "minecraft:crafting_shapeless": {
                List<Ingredient> ingredients = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray("ingredients")) {
                    ingredients.add(ingredient(e));
                }
                return new ShapelessRecipe(ingredients, result(json.get("result")));
            }
            case "minecraft:smelting":
                return new SmeltingRecipe(ingredient(json.get("ingredient")), result(json.get("result")), experience(json), cookingTime(json, 200));
            case "minecraft:smoking":
                return new SmokingRecipe(ingredient(json.get("ingredient")), result(json.get("result")), experience(json), cookingTime(json, 100));
            case "minecraft:blasting":
                return new AbstractCookingRecipe.Other(RecipeType.BLASTING, ingredient(json.get("ingredient")), result(json.get("result")),
                        experience(json), cookingTime(json, 100));
            case "minecraft:campfire_cooking":
                return new AbstractCookingRecipe.Other(RecipeType.CAMPFIRE_COOKING, ingredient(json.get("ingredient")), result(json.get("result")),
                        experience(json), cookingTime(json, 100));
            case "minecraft:crafting_special_shielddecoration":
                return new ShieldDecorationRecipe(json.has("target") ? ingredient(json.get("target"))
                        : ingredient(new com.google.gson.JsonPrimitive("minecraft:shield")));
            default:
                return null;
        }
    }

    private static float experience(JsonObject json) {
        return json.has("experience") ? json.get("experience").getAsFloat() : 0.0F;
    }

    private static int cookingTime(JsonObject json, int fallback) {
        return json.has("cookingtime") ? json.get("cookingtime").getAsInt() : fallback;
    }

    /** "ns:item", "#ns:tag", a list of those, or {"item": ...} / {"tag": ...}. */
    private static Ingredient ingredient(JsonElement json) {
        if (json.isJsonArray()) {
            List<Item> items = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                items.add(item(e.getAsString()));
            }
            return Ingredient.of(items.toArray(Item[]::new));
        }
        if (json.isJsonObject()) {
            JsonObject o = json.getAsJsonObject();
            return o.has("tag") ? Ingredient.of(TagKey.create(Registries.ITEM, Identifier.parse(o.get("tag").getAsString())))
                    : Ingredient.of(item(o.get("item").getAsString()));
        }
        String s = json.getAsString();
        return s.startsWith("#") ? Ingredient.of(TagKey.create(Registries.ITEM, Identifier.parse(s.substring(1)))) : Ingredient.of(item(s));
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
    }

    private static ItemStackTemplate result(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return new ItemStackTemplate(item(json.getAsString()), 1);
        }
        // Only the item id and count are read, so any components given for the result are dropped
        // here, unlike Minecraft, which puts them on the crafted stack.
        JsonObject o = json.getAsJsonObject();
        String id = o.has("id") ? o.get("id").getAsString() : o.get("item").getAsString();
        return new ItemStackTemplate(item(id), o.has("count") ? o.get("count").getAsInt() : 1);
    }
}
