// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;

/** A registry: ids and keys to values, values back to ids, numeric ids in order of registration, and tags. */
public interface Registry<T> extends HolderLookup<T>, Iterable<T>, com.mojang.serialization.Keyable {
    @Override
    default <O> Stream<O> keys(com.mojang.serialization.DynamicOps<O> ops) {
        return keySet().stream().map(id -> ops.createString(id.toString()));
    }

    ResourceKey<? extends Registry<T>> key();

    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    int getId(T value);

    T byId(int id);

    int size();

    T getValue(Identifier id);

    T getValue(ResourceKey<T> key);

    default T getValueOrThrow(ResourceKey<T> key) {
        T value = containsKey(key) ? getValue(key) : null;
        if (value == null) throw new IllegalStateException("Missing key in " + key() + ": " + key);
        return value;
    }

    Optional<Holder.Reference<T>> get(Identifier id);

    default Optional<T> getOptional(Identifier id) {
        return get(id).map(Holder.Reference::value);
    }

    default Optional<T> getOptional(ResourceKey<T> key) {
        return get(key).map(Holder.Reference::value);
    }

    boolean containsKey(Identifier id);

    boolean containsKey(ResourceKey<T> key);

    Set<Identifier> keySet();

    Set<ResourceKey<T>> registryKeySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Stream<T> stream();

    @Override
    Stream<Holder.Reference<T>> listElements();

    Stream<HolderSet.Named<T>> getTags();

    Optional<Holder.Reference<T>> getRandom(RandomSource random);

    Holder<T> wrapAsHolder(T value);

    /** The registry's holder of a value, made before the value is registered if need be (bound when it is). */
    Holder.Reference<T> createIntrusiveHolder(T value);

    Iterable<Holder<T>> asHolderIdMap();

    /** Reads and writes a value by its id in this registry. */
    default com.mojang.serialization.Codec<T> byNameCodec() {
        return Identifier.CODEC.flatXmap(id -> {
            T value = getOptional(id).orElse(null);
            return value != null ? com.mojang.serialization.DataResult.success(value)
                : com.mojang.serialization.DataResult.error(() -> "Unknown registry key in " + key() + ": " + id);
        }, value -> {
            Identifier id = getKey(value);
            return id != null ? com.mojang.serialization.DataResult.success(id)
                : com.mojang.serialization.DataResult.error(() -> "Unknown registry element in " + key() + ": " + value);
        });
    }

    default com.mojang.serialization.Codec<Holder<T>> holderByNameCodec() {
        // Encoding a holder that has no key throws here, from orElseThrow. The real codec gives an
        // error result instead.
        return Identifier.CODEC.comapFlatMap(id -> get(id).<com.mojang.serialization.DataResult<Holder<T>>>map(com.mojang.serialization.DataResult::success)
            .orElseGet(() -> com.mojang.serialization.DataResult.error(() -> "Unknown registry key in " + key() + ": " + id)),
            h -> h.unwrapKey().orElseThrow().identifier());
    }

    default HolderSet<T> getTagOrEmpty(net.minecraft.tags.TagKey<T> tag) {
        return get(tag).<HolderSet<T>>map(n -> n).orElse(HolderSet.empty());
    }

    Holder.Reference<T> registerHolder(ResourceKey<T> key, T value);

    static <T> T register(Registry<? super T> registry, String name, T value) {
        return register(registry, Identifier.parse(name), value);
    }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.registerHolder(ResourceKey.create(registry.key(), id), value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.registerHolder(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return registry.registerHolder(key, value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.registerHolder(ResourceKey.create(registry.key(), id), value);
    }
}
