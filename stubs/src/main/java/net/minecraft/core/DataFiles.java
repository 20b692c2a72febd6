// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * The stand-in's reading of data-pack files on the class path (the mod's resources and any jar):
 * data/NS/tags/REGISTRY/PATH.json fill tags, data/NS/damage_type/NAME.json add damage types.
 */
final class DataFiles {
    private DataFiles() {
    }

    /** Every data/ file on the class path: its path ("data/...") and text. */
    static Map<String, String> scan() {
        Map<String, String> files = new TreeMap<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            File f = new File(entry);
            try {
                if (f.isDirectory()) {
                    Path root = f.toPath();
                    Path data = root.resolve("data");
                    if (!Files.isDirectory(data)) continue;
                    try (Stream<Path> walk = Files.walk(data)) {
                        for (Path p : walk.filter(p -> p.toString().endsWith(".json")).toList()) {
                            files.putIfAbsent(root.relativize(p).toString().replace(File.separatorChar, '/'), Files.readString(p));
                        }
                    }
                } else if (f.isFile() && entry.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(f)) {
                        for (JarEntry e : java.util.Collections.list(jar.entries())) {
                            if (e.getName().startsWith("data/") && e.getName().endsWith(".json")) {
                                try (InputStream in = jar.getInputStream(e)) {
                                    files.putIfAbsent(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                                }
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException ignored) {
                // an unreadable class path entry holds no data for the stand-in
            }
        }
        return files;
    }

    /** The registry keys declared in Registries, longest path first (so "worldgen/biome" wins over a shorter match). */
    private static List<ResourceKey<?>> registryKeys() {
        List<ResourceKey<?>> keys = new ArrayList<>();
        for (var field : Registries.class.getFields()) {
            try {
                if (field.get(null) instanceof ResourceKey<?> k) keys.add(k);
            } catch (IllegalAccessException ignored) {
                // public constants only
            }
        }
        keys.sort((a, b) -> b.identifier().getPath().length() - a.identifier().getPath().length());
        return keys;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void load() {
        Map<String, String> files = scan();
        if (files.isEmpty()) return;
        List<ResourceKey<?>> keys = registryKeys();
        for (Map.Entry<String, String> file : files.entrySet()) {
            String[] parts = file.getKey().split("/", 3);
            if (parts.length < 3) continue;
            String ns = parts[1];
            String rest = parts[2];
            try {
                if (rest.startsWith("tags/")) {
                    String inTags = rest.substring(5, rest.length() - 5);
                    for (ResourceKey<?> key : keys) {
                        String reg = key.identifier().getPath() + "/";
                        if (!inTags.startsWith(reg)) continue;
                        TagKey tag = TagKey.create((ResourceKey) key, Identifier.fromNamespaceAndPath(ns, inTags.substring(reg.length())));
                        MappedRegistry<?> registry = MappedRegistry.forKey((ResourceKey) key);
                        JsonObject json = JsonParser.parseString(file.getValue()).getAsJsonObject();
                        if (json.has("replace") && json.get("replace").getAsBoolean()) registry.clearTag(tag);
                        for (JsonElement v : json.getAsJsonArray("values")) {
                            String id = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
                            registry.addToTag(tag, id);
                        }
                        break;
                    }
                } else if (rest.startsWith("damage_type/")) {
                    String name = rest.substring("damage_type/".length(), rest.length() - 5);
                    JsonObject json = JsonParser.parseString(file.getValue()).getAsJsonObject();
                    var type = new net.minecraft.world.damagesource.DamageType(json.get("message_id").getAsString(),
                        json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F);
                    MappedRegistry<net.minecraft.world.damagesource.DamageType> registry = MappedRegistry.forKey(Registries.DAMAGE_TYPE);
                    Identifier id = Identifier.fromNamespaceAndPath(ns, name);
                    if (!registry.containsKey(id)) Registry.register(registry, id, type);
                }
            } catch (RuntimeException e) {
                System.err.println("[stand-in] skipped data file " + file.getKey() + ": " + e);
            }
        }
    }
}
