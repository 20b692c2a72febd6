// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.util.profiling.ProfilerFiller;

/** Reads every JSON file the converter lists and decodes it with the codec, by its id. */
public abstract class SimpleJsonResourceReloadListener<T> extends SimplePreparableReloadListener<Map<Identifier, T>> {
    private final Codec<T> codec;
    private final FileToIdConverter lister;

    protected SimpleJsonResourceReloadListener(Codec<T> codec, FileToIdConverter lister) {
        this.codec = codec;
        this.lister = lister;
    }

    @Override
    protected Map<Identifier, T> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, T> out = new LinkedHashMap<>();
        for (Map.Entry<Identifier, Resource> e : lister.listMatchingResources(manager).entrySet()) {
            Identifier id = lister.fileToId(e.getKey());
            try (Reader reader = e.getValue().openAsReader()) {
                // A partial result is also kept after its error is printed, unlike Minecraft,
                // which keeps a value only when decoding fully succeeds.
                codec.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader)).resultOrPartial(
                    error -> System.err.println("Couldn't parse data file '" + id + "' from '" + e.getKey() + "': " + error))
                    .ifPresent(v -> out.put(id, v));
            } catch (Exception ex) {
                System.err.println("Couldn't parse data file '" + id + "' from '" + e.getKey() + "': " + ex);
            }
        }
        return out;
    }
}
