// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/** Encodes a value as some entries of a map (record fields); {@link #codec()} makes it a whole map. */
public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Adds the value's entries to the prefix map and returns it. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix);

    /** The codec of a whole map holding these entries. */
    public Codec<A> codec() {
        MapCodec<A> map = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return map.encode(input, ops, new LinkedHashMap<>()).map(ops::createMap);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> map.decode(ops, entries));
            }

            @Override
            public String toString() {
                return "MapCodecCodec[" + map + "]";
            }
        };
    }

    /** This field of a record, read from the record by the getter. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> map = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return map.decode(ops, input).flatMap(to);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> prefix) {
                return from.apply(input).flatMap(a -> map.encode(a, ops, prefix));
            }
        };
    }

    /** Reads nothing and always gives the value. */
    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return DataResult.success(prefix);
            }
        };
    }

    /** The entries of a map, each key written as a string by its codec (keys limits what is read). */
    static <K, V> MapCodec<Map<K, V>> entries(Codec<K> keyCodec, Codec<V> elementCodec, Keyable keys) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<K, V>> decode(DynamicOps<T> ops, Map<String, T> input) {
                Map<String, T> read = input;
                if (keys != null) {
                    read = new LinkedHashMap<>();
                    for (T key : (Iterable<T>) keys.keys(ops)::iterator) {
                        String name = ops.getStringValue(key).result().orElse(null);
                        if (name != null && input.containsKey(name)) {
                            read.put(name, input.get(name));
                        }
                    }
                }
                Map<K, V> out = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : read.entrySet()) {
                    DataResult<K> k = keyCodec.parse(ops, ops.createString(e.getKey()));
                    if (k.isError()) {
                        // A bad key or value ends decoding with an error and no partial map. The
                        // library's map codecs instead skip the failing entries, keep the rest as
                        // a partial result and list what was missed.
                        return DataResult.error(() -> k.error().orElseThrow().message());
                    }
                    DataResult<V> v = elementCodec.parse(ops, e.getValue());
                    if (v.isError()) {
                        return DataResult.error(() -> e.getKey() + ": " + v.error().orElseThrow().message());
                    }
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
                return DataResult.success(out);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Map<K, V> input, DynamicOps<T> ops, Map<String, T> prefix) {
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<String> k = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    if (k.isError()) {
                        return DataResult.error(() -> k.error().orElseThrow().message());
                    }
                    DataResult<T> v = elementCodec.encodeStart(ops, e.getValue());
                    if (v.isError()) {
                        return DataResult.error(() -> v.error().orElseThrow().message());
                    }
                    prefix.put(k.getOrThrow(), v.getOrThrow());
                }
                return DataResult.success(prefix);
            }
        };
    }
}
