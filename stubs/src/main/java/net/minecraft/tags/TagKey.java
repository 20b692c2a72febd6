// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        // Each call builds a new record; the real method interns keys so that equal keys are one
        // instance. Record equality still matches equal keys here.
        return new TagKey<>(registry, location);
    }

    public static <T> com.mojang.serialization.Codec<TagKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return Identifier.CODEC.xmap(id -> create(registry, id), TagKey::location);
    }

    /** Written with a leading '#'. */
    public static <T> com.mojang.serialization.Codec<TagKey<T>> hashedCodec(ResourceKey<? extends Registry<T>> registry) {
        return com.mojang.serialization.Codec.STRING.comapFlatMap(
            s -> s.startsWith("#") ? Identifier.read(s.substring(1)).map(id -> create(registry, id))
                : com.mojang.serialization.DataResult.error(() -> "Not a tag id: " + s),
            t -> "#" + t.location);
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> other) {
        return registry.equals(other);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.identifier() + " / " + location + "]";
    }
}
