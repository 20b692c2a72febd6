// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/** Reads what a TagValueOutput saved (a map of values); missing or mistyped values give the default. */
public class TagValueInput implements ValueInput {
    private final Map<String, Object> values;
    private final RegistryAccess lookup;

    private TagValueInput(Map<String, Object> values, RegistryAccess lookup) {
        this.values = values;
        this.lookup = lookup;
    }

    /** Reads a tag made by TagValueOutput.buildResult() (any other tag reads as empty). */
    public static ValueInput create(ProblemReporter reporter, RegistryAccess lookup, CompoundTag tag) {
        // Minecraft's TagValueInput reads the entries of any CompoundTag it is given. The reporter
        // is dropped here, so a value that fails to decode just reads as absent, while Minecraft
        // also reports the problem to it.
        Map<String, Object> values = tag instanceof TagValueOutput.MapTag m ? m.values : Collections.emptyMap();
        return new TagValueInput(values, lookup);
    }

    @Override
    public RegistryAccess lookup() {
        return lookup;
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Object v = values.get(key);
        if (!(v instanceof JsonElement json)) return Optional.empty();
        // Decoding uses plain JSON ops rather than ops built from the registry lookup as in
        // Minecraft, so a codec that needs registry access finds none here.
        return codec.parse(JsonOps.INSTANCE, json).result();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Optional<ValueInput> child(String key) {
        Object v = values.get(key);
        if (v instanceof TagValueOutput out) return Optional.of(new TagValueInput(out.values, lookup));
        if (v instanceof Map<?, ?> m) return Optional.of(new TagValueInput((Map<String, Object>) m, lookup));
        return Optional.empty();
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new TagValueInput(new LinkedHashMap<>(), lookup));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Optional<ValueInputList> childrenList(String key) {
        if (!(values.get(key) instanceof List<?> list)) return Optional.empty();
        List<ValueInput> children = new ArrayList<>();
        for (Object o : list) {
            if (o instanceof TagValueOutput out) children.add(new TagValueInput(out.values, lookup));
            else if (o instanceof Map<?, ?> m) children.add(new TagValueInput((Map<String, Object>) m, lookup));
        }
        return Optional.of(new ValueInputList() {
            @Override
            public boolean isEmpty() {
                return children.isEmpty();
            }

            @Override
            public Stream<ValueInput> stream() {
                return children.stream();
            }

            @Override
            public Iterator<ValueInput> iterator() {
                return children.iterator();
            }
        });
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        return childrenList(key).orElseGet(() -> new ValueInputList() {
            @Override
            public boolean isEmpty() {
                return true;
            }

            @Override
            public Stream<ValueInput> stream() {
                return Stream.empty();
            }

            @Override
            public Iterator<ValueInput> iterator() {
                return Collections.emptyIterator();
            }
        });
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        if (!(values.get(key) instanceof List<?> list)) return Optional.empty();
        List<T> decoded = new ArrayList<>();
        for (Object o : list) {
            if (o instanceof JsonElement json) codec.parse(JsonOps.INSTANCE, json).result().ifPresent(decoded::add);
        }
        return Optional.of(typed(decoded));
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return list(key, codec).orElseGet(() -> typed(List.of()));
    }

    private static <T> TypedInputList<T> typed(List<T> list) {
        return new TypedInputList<>() {
            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }

            @Override
            public Stream<T> stream() {
                return list.stream();
            }

            @Override
            public Iterator<T> iterator() {
                return list.iterator();
            }
        };
    }

    private Optional<Number> number(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n) : Optional.empty();
    }

    @Override
    public boolean getBooleanOr(String key, boolean defaultValue) {
        Object v = values.get(key);
        if (v instanceof Boolean b) return b;
        if (v instanceof Number n) return n.intValue() != 0;
        return defaultValue;
    }

    @Override
    public byte getByteOr(String key, byte defaultValue) {
        Object v = values.get(key);
        if (v instanceof Boolean b) return (byte) (b ? 1 : 0);
        return number(key).map(Number::byteValue).orElse(defaultValue);
    }

    @Override
    public int getShortOr(String key, short defaultValue) {
        return number(key).map(Number::shortValue).orElse(defaultValue);
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return number(key).map(Number::intValue);
    }

    @Override
    public int getIntOr(String key, int defaultValue) {
        return getInt(key).orElse(defaultValue);
    }

    @Override
    public Optional<Long> getLong(String key) {
        return number(key).map(Number::longValue);
    }

    @Override
    public long getLongOr(String key, long defaultValue) {
        return getLong(key).orElse(defaultValue);
    }

    @Override
    public float getFloatOr(String key, float defaultValue) {
        return number(key).map(Number::floatValue).orElse(defaultValue);
    }

    @Override
    public double getDoubleOr(String key, double defaultValue) {
        return number(key).map(Number::doubleValue).orElse(defaultValue);
    }

    @Override
    public Optional<String> getString(String key) {
        return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    @Override
    public String getStringOr(String key, String defaultValue) {
        return getString(key).orElse(defaultValue);
    }

    @Override
    public Optional<int[]> getIntArray(String key) {
        return values.get(key) instanceof int[] a ? Optional.of(a.clone()) : Optional.empty();
    }
}
