// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.attribute;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.Identifier;

/** Attribute values a biome (or dimension) sets: each an argument and how it modifies the value below it. */
public final class EnvironmentAttributeMap {
    public static final EnvironmentAttributeMap EMPTY = new EnvironmentAttributeMap(Map.of());

    /** Saved as {"namespace:attribute": value, ...} (override values only). */
    public static final Codec<EnvironmentAttributeMap> CODEC_ONLY_POSITIONAL = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, EnvironmentAttributeMap value) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<EnvironmentAttribute<?>, Entry<?, ?>> e : value.entries.entrySet()) {
                DataResult<T> encoded = encodeArgument(ops, e.getKey(), e.getValue());
                if (encoded.error().isPresent()) {
                    return encoded;
                }
                out.put(e.getKey().id().toString(), encoded.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<EnvironmentAttributeMap> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                Builder b = builder();
                for (Map.Entry<String, T> e : map.entrySet()) {
                    EnvironmentAttribute<?> attribute = EnvironmentAttributes.byId(Identifier.parse(e.getKey()));
                    if (attribute == null) {
                        return DataResult.error(() -> "Unknown environment attribute " + e.getKey());
                    }
                    DataResult<?> parsed = putParsed(b, attribute, ops, e.getValue());
                    if (parsed.error().isPresent()) {
                        return DataResult.error(() -> parsed.error().get().message());
                    }
                }
                return DataResult.success(b.build());
            });
        }
    };
    public static final Codec<EnvironmentAttributeMap> NETWORK_CODEC = CODEC_ONLY_POSITIONAL;

    private final Map<EnvironmentAttribute<?>, Entry<?, ?>> entries;

    private EnvironmentAttributeMap(Map<EnvironmentAttribute<?>, Entry<?, ?>> entries) {
        this.entries = entries;
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    public <V> Entry<V, ?> get(EnvironmentAttribute<V> attribute) {
        return (Entry<V, ?>) entries.get(attribute);
    }

    public boolean contains(EnvironmentAttribute<?> attribute) {
        return entries.containsKey(attribute);
    }

    /** The value below, changed by this map's entry for the attribute (if any). */
    public <V> V applyModifier(EnvironmentAttribute<V> attribute, V base) {
        Entry<V, ?> entry = get(attribute);
        return entry == null ? base : entry.applyModifier(base);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encodeArgument(DynamicOps<T> ops, EnvironmentAttribute<V> attribute, Entry<?, ?> entry) {
        return attribute.valueCodec().encodeStart(ops, ((Entry<V, ?>) entry).applyModifier(attribute.defaultValue()));
    }

    private static <T, V> DataResult<V> putParsed(Builder b, EnvironmentAttribute<V> attribute, DynamicOps<T> ops, T value) {
        DataResult<V> parsed = attribute.valueCodec().parse(ops, value);
        parsed.result().ifPresent(v -> b.set(attribute, v));
        return parsed;
    }

    /** One attribute's setting: an argument and the modifier that applies it to the value below. */
    public record Entry<V, A>(A argument, BiFunction<V, A, V> modifier) {
        public V applyModifier(V base) {
            return modifier.apply(base, argument);
        }
    }

    public static class Builder {
        private final Map<EnvironmentAttribute<?>, Entry<?, ?>> entries = new LinkedHashMap<>();

        Builder() {
        }

        public Builder putAll(EnvironmentAttributeMap map) {
            entries.putAll(map.entries);
            return this;
        }

        /** Overrides the attribute with the value. */
        public <V> Builder set(EnvironmentAttribute<V> attribute, V value) {
            entries.put(attribute, new Entry<V, V>(value, (base, arg) -> arg));
            return this;
        }

        public <V, A> Builder modify(EnvironmentAttribute<V> attribute, BiFunction<V, A, V> modifier, A argument) {
            entries.put(attribute, new Entry<>(argument, modifier));
            return this;
        }

        public EnvironmentAttributeMap build() {
            return entries.isEmpty() ? EMPTY : new EnvironmentAttributeMap(new LinkedHashMap<>(entries));
        }
    }
}
