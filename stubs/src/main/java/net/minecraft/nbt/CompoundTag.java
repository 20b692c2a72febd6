// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A map of named values (numbers, strings, booleans, nested compounds, lists), kept in memory.
 * Values stored with a codec are kept as their JSON-like encoded form (through this class's own ops).
 */
public class CompoundTag {
    /** Writes the entries as a map: numbers, strings, booleans, nested maps and lists. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag input) {
            return DataResult.success(encodeValue(ops, input));
        }

        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).map(m -> {
                CompoundTag tag = new CompoundTag();
                m.forEach((k, v) -> tag.values.put(k, decodeValue(ops, v)));
                return tag;
            });
        }
    };

    private final Map<String, Object> values = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private static <T> T encodeValue(DynamicOps<T> ops, Object v) {
        if (v instanceof CompoundTag c) {
            Map<String, T> m = new LinkedHashMap<>();
            c.values.forEach((k, x) -> m.put(k, encodeValue(ops, x)));
            return ops.createMap(m);
        }
        if (v instanceof List<?> l) return ops.createList(l.stream().map(x -> encodeValue(ops, x)));
        if (v instanceof Boolean b) return ops.createBoolean(b);
        if (v instanceof Number n) return ops.createNumeric(n);
        return ops.createString(String.valueOf(v));
    }

    private static <T> Object decodeValue(DynamicOps<T> ops, T v) {
        var map = ops.getMap(v);
        if (map.isSuccess()) {
            CompoundTag c = new CompoundTag();
            map.getOrThrow().forEach((k, x) -> c.values.put(k, decodeValue(ops, x)));
            return c;
        }
        var list = ops.getStream(v);
        if (list.isSuccess()) {
            List<Object> out = new ArrayList<>();
            list.getOrThrow().forEach(x -> out.add(decodeValue(ops, x)));
            return out;
        }
        var bool = ops.getBooleanValue(v);
        var num = ops.getNumberValue(v);
        var str = ops.getStringValue(v);
        if (str.isSuccess() && !num.isSuccess()) return str.getOrThrow();
        if (num.isSuccess()) return num.getOrThrow();
        if (bool.isSuccess()) return bool.getOrThrow();
        return str.result().orElse("");
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void putInt(String key, int v) {
        values.put(key, v);
    }

    public void putLong(String key, long v) {
        values.put(key, v);
    }

    public void putDouble(String key, double v) {
        values.put(key, v);
    }

    public void putFloat(String key, float v) {
        values.put(key, v);
    }

    public void putString(String key, String v) {
        values.put(key, v);
    }

    public void putBoolean(String key, boolean v) {
        // Stores a Boolean, while vanilla stores a byte tag of 1 or 0. So getInt on this key is
        // empty here, where vanilla would give the number.
        values.put(key, v);
    }

    public void put(String key, CompoundTag tag) {
        values.put(key, tag);
    }

    Object rawGet(String key) {
        return values.get(key);
    }

    /** Puts any value (number, string, boolean, CompoundTag or list of those): used by the parser. */
    void putRaw(String key, Object v) {
        values.put(key, v);
    }

    public Optional<Integer> getInt(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n.intValue()) : Optional.empty();
    }

    public int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    public Optional<Long> getLong(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n.longValue()) : Optional.empty();
    }

    public long getLongOr(String key, long fallback) {
        return getLong(key).orElse(fallback);
    }

    public Optional<Double> getDouble(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n.doubleValue()) : Optional.empty();
    }

    public double getDoubleOr(String key, double fallback) {
        return getDouble(key).orElse(fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return values.get(key) instanceof Number n ? n.floatValue() : fallback;
    }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public Optional<Boolean> getBoolean(String key) {
        Object v = values.get(key);
        if (v instanceof Boolean b) return Optional.of(b);
        if (v instanceof Number n) return Optional.of(n.intValue() != 0);
        return Optional.empty();
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return getBoolean(key).orElse(fallback);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    /** Stores the value encoded by the codec. */
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(TagOps.INSTANCE, value).result().ifPresent(v -> values.put(key, v));
    }

    /** Reads the value stored under the key with the codec. */
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Object v = values.get(key);
        return v == null ? Optional.empty() : codec.parse(TagOps.INSTANCE, v).result();
    }

    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        values.forEach((k, v) -> c.values.put(k, copyValue(v)));
        return c;
    }

    private static Object copyValue(Object v) {
        if (v instanceof CompoundTag c) return c.copy();
        if (v instanceof List<?> l) return new ArrayList<>(l.stream().map(CompoundTag::copyValue).toList());
        return v;
    }

    /** Puts every entry of the other tag in this one (nested compounds merged). */
    public CompoundTag merge(CompoundTag other) {
        other.values.forEach((k, v) -> {
            if (v instanceof CompoundTag oc && values.get(k) instanceof CompoundTag mine) {
                mine.merge(oc);
            } else {
                values.put(k, copyValue(v));
            }
        });
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        values.forEach((k, v) -> {
            if (sb.length() > 1) sb.append(',');
            // Numbers print without the type suffixes vanilla SNBT adds, such as b for bytes or L
            // for longs. Strings inside lists print without quotes.
            sb.append(k).append(':').append(v instanceof String s ? '"' + s + '"' : v);
        });
        return sb.append('}').toString();
    }
}
