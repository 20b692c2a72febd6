// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** Encodes values of A into a data format and decodes them back (see {@link DynamicOps}). */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }

        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public String toString() {
            return "String";
        }
    };

    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean input) {
            return DataResult.success(ops.createBoolean(input));
        }

        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public String toString() {
            return "Bool";
        }
    };

    Codec<Integer> INT = number("Int", Number::intValue);
    Codec<Long> LONG = number("Long", Number::longValue);
    Codec<Float> FLOAT = number("Float", Number::floatValue);
    Codec<Double> DOUBLE = number("Double", Number::doubleValue);

    private static <N extends Number> Codec<N> number(String name, Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N input) {
                return DataResult.success(ops.createNumeric(input));
            }

            @Override
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    private static <N extends Number & Comparable<N>> Codec<N> range(Codec<N> codec, N min, N max) {
        Function<N, DataResult<N>> check = value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]");
        return codec.flatXmap(check, check);
    }

    static Codec<Integer> intRange(int min, int max) {
        return range(INT, min, max);
    }

    static Codec<Float> floatRange(float min, float max) {
        return range(FLOAT, min, max);
    }

    static Codec<Double> doubleRange(double min, double max) {
        return range(DOUBLE, min, max);
    }

    /** A map written as an object: each key is encoded to a string by the key codec. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return MapCodec.entries(keyCodec, elementCodec, null).codec();
    }

    /** Like {@link #unboundedMap}, but only the keys the keyable lists are read. */
    static <K, V> MapCodec<Map<K, V>> simpleMap(Codec<K> keyCodec, Codec<V> elementCodec, Keyable keys) {
        return MapCodec.entries(keyCodec, elementCodec, keys);
    }

    /** Reads anything as the value; writes an empty map. */
    static <A> Codec<A> unit(A value) {
        return unit(() -> value);
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return MapCodec.unit(value).codec();
    }

    /** A codec made on first use (for codecs that refer to themselves). */
    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> delegate) {
        return new Codec<>() {
            private Codec<A> codec;

            private Codec<A> get() {
                if (codec == null) {
                    codec = delegate.get();
                }
                return codec;
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return get().encodeStart(ops, input);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return get().parse(ops, input);
            }
        };
    }

    /** Encodes with the primary codec; decodes with the primary, then the alternative. */
    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return primary.encodeStart(ops, input);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                DataResult<A> first = primary.parse(ops, input);
                if (first.isSuccess()) {
                    return first;
                }
                DataResult<? extends A> second = alternative.parse(ops, input);
                // When both codecs fail, this stub returns only the primary's error. The library
                // builds this on Codec.either, whose failure reports the errors of both attempts.
                return second.isSuccess() ? second.map(a -> a) : first;
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    if (r.isError()) {
                        return r;
                    }
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                DataResult<java.util.stream.Stream<T>> stream = ops.getStream(input);
                if (stream.isError()) {
                    return DataResult.error(() -> stream.error().orElseThrow().message());
                }
                List<A> out = new ArrayList<>();
                for (T t : (Iterable<T>) stream.getOrThrow()::iterator) {
                    DataResult<A> r = element.parse(ops, t);
                    if (r.isError()) {
                        // The first element that fails ends the parse with a bare error. The
                        // library's list codec goes on to the end, keeps the elements that did
                        // decode as a partial result and reports every failure.
                        return DataResult.error(() -> r.error().orElseThrow().message());
                    }
                    out.add(r.getOrThrow());
                }
                return DataResult.success(List.copyOf(out));
            }

            @Override
            public String toString() {
                return "ListCodec[" + element + "]";
            }
        };
    }

    /** A required field of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                }
                return codec.parse(ops, value).mapError(e -> name + ": " + e);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return codec.encodeStart(ops, input).map(t -> {
                    prefix.put(name, t);
                    return prefix;
                });
            }
        };
    }

    /** A field that may be absent (left out when the value is empty). */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null || value.equals(ops.empty())) {
                    return DataResult.success(Optional.empty());
                }
                return codec.parse(ops, value).mapError(e -> name + ": " + e).map(Optional::of);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> prefix) {
                if (input.isEmpty()) {
                    return DataResult.success(prefix);
                }
                return codec.encodeStart(ops, input.get()).map(t -> {
                    prefix.put(name, t);
                    return prefix;
                });
            }
        };
    }

    /** A field that may be absent: it then reads as the default, and the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return from.apply(input).flatMap(a -> codec.encodeStart(ops, a));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return codec.parse(ops, input).flatMap(to);
            }

            @Override
            public String toString() {
                return codec.toString();
            }
        };
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    /** A map holding a "type" key, read by this codec, that picks the map codec of the rest. */
    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type,
            Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
            Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> keyCodec = this;
        return new MapCodec<E>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, Map<String, T> input) {
                T key = input.get(typeKey);
                if (key == null) {
                    return DataResult.error(() -> "No key " + typeKey + " in " + input.keySet());
                }
                return keyCodec.parse(ops, key).flatMap(k -> {
                    // This stub passes the element's map codec a copy with the type key taken out.
                    // The library's key dispatch hands it the whole map with the type key still in
                    // it, which matters only if the element codec reads that key itself.
                    Map<String, T> rest = new LinkedHashMap<>(input);
                    rest.remove(typeKey);
                    return codec.apply(k).decode(ops, rest);
                });
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<Map<String, T>> encode(E input, DynamicOps<T> ops, Map<String, T> prefix) {
                A key = type.apply(input);
                return keyCodec.encodeStart(ops, key).flatMap(t -> {
                    prefix.put(typeKey, t);
                    return ((MapCodec<E>) codec.apply(key)).encode(input, ops, prefix);
                });
            }
        }.codec();
    }
}
