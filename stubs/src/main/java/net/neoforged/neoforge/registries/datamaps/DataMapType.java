// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.registries.datamaps;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.jspecify.annotations.Nullable;

/**
 * Values attached to the entries of one registry, read from data files
 * {@code data/<ns>/data_maps/<registry>/<name>.json} ({"values": {"id": value}}).
 */
public final class DataMapType<R, T> {
    private final Identifier id;
    private final ResourceKey<Registry<R>> registryKey;
    private final Codec<T> codec;
    private final Map<ResourceKey<R>, T> values = new LinkedHashMap<>();
    private final Map<net.minecraft.tags.TagKey<R>, T> tagValues = new LinkedHashMap<>();

    private DataMapType(Identifier id, ResourceKey<Registry<R>> registryKey, Codec<T> codec) {
        this.id = id;
        this.registryKey = registryKey;
        this.codec = codec;
    }

    public static <R, T> Builder<R, T> builder(Identifier id, ResourceKey<Registry<R>> registry, Codec<T> codec) {
        return new Builder<>(id, registry, codec);
    }

    public Identifier id() {
        return id;
    }

    public ResourceKey<Registry<R>> registryKey() {
        return registryKey;
    }

    public Codec<T> codec() {
        return codec;
    }

    /** The value of one entry (given for it, else for a tag it is in), or null when the data gives it none. */
    public @Nullable T getData(ResourceKey<R> key) {
        T value = values.get(key);
        if (value != null || tagValues.isEmpty()) return value;
        var registry = net.minecraft.core.MappedRegistry.forKey(registryKey);
        for (Map.Entry<net.minecraft.tags.TagKey<R>, T> e : tagValues.entrySet()) {
            if (registry.tagContains(e.getKey(), key.identifier())) return e.getValue();
        }
        return null;
    }

    /** Reads this map's data files from the classpath (replacing what was read before). */
    public void load(ClassLoader loader) {
        values.clear();
        tagValues.clear();
        String path = "data_maps/" + registryKey.identifier().getPath() + "/" + id.getPath() + ".json";
        try {
            Enumeration<URL> files = loader.getResources("data/" + id.getNamespace() + "/" + path);
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    // Only the values field is read here; a top-level replace flag and a remove
                    // list, which NeoForge data maps honour, are ignored.
                    if (json.has("values")) {
                        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("values").entrySet()) {
                            // An object with a value field is unwrapped, but a replace flag beside
                            // it is ignored, unlike NeoForge, where it decides whether this entry
                            // overrides an earlier pack's value.
                            JsonElement value = e.getValue().isJsonObject() && e.getValue().getAsJsonObject().has("value")
                                    ? e.getValue().getAsJsonObject().get("value") : e.getValue();
                            if (e.getKey().startsWith("#")) {
                                tagValues.put(net.minecraft.tags.TagKey.create(registryKey, Identifier.parse(e.getKey().substring(1))),
                                        codec.parse(JsonOps.INSTANCE, value).getOrThrow());
                                continue;
                            }
                            values.put(ResourceKey.create(registryKey, Identifier.parse(e.getKey())),
                                    codec.parse(JsonOps.INSTANCE, value).getOrThrow());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read data map " + id, e);
        }
    }

    public static final class Builder<R, T> {
        private final Identifier id;
        private final ResourceKey<Registry<R>> registry;
        private final Codec<T> codec;

        private Builder(Identifier id, ResourceKey<Registry<R>> registry, Codec<T> codec) {
            this.id = id;
            this.registry = registry;
            this.codec = codec;
        }

        /** Synced to clients (nothing to sync in one process). */
        public Builder<R, T> synced(Codec<T> networkCodec, boolean mandatory) {
            return this;
        }

        public DataMapType<R, T> build() {
            return new DataMapType<>(id, registry, codec);
        }
    }
}
