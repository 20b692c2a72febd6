// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/**
 * A value output backed by a map: plain values as themselves, children as maps, lists as lists,
 * codec values encoded to JSON. buildResult() hands the map over as a tag that TagValueInput reads.
 */
public class TagValueOutput implements ValueOutput {
    final Map<String, Object> values = new LinkedHashMap<>();
    private final ProblemReporter reporter;
    private final RegistryAccess lookup;

    private TagValueOutput(ProblemReporter reporter, RegistryAccess lookup) {
        this.reporter = reporter;
        this.lookup = lookup;
    }

    public static TagValueOutput createWithContext(ProblemReporter reporter, RegistryAccess lookup) {
        return new TagValueOutput(reporter, lookup);
    }

    public static TagValueOutput createWithoutContext(ProblemReporter reporter) {
        return new TagValueOutput(reporter, null);
    }

    /** The saved data as a tag (read back by TagValueInput.create). */
    public CompoundTag buildResult() {
        // Minecraft's TagValueOutput writes straight into the compound that buildResult returns.
        // Here the values are copied into a new MapTag on each call, so later writes to this
        // output do not reach an earlier result.
        return new MapTag(copy(values));
    }

    static Map<String, Object> copy(Map<String, Object> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), copyValue(e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Object copyValue(Object v) {
        if (v instanceof TagValueOutput child) return copy(child.values);
        if (v instanceof Map<?, ?> m) return copy((Map<String, Object>) m);
        if (v instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object o : list) out.add(copyValue(o));
            return out;
        }
        if (v instanceof int[] a) return a.clone();
        return v;
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        // Encoding uses plain JSON ops without the registry lookup, unlike Minecraft. A failed
        // encode is dropped here without telling the reporter.
        codec.encodeStart(JsonOps.INSTANCE, value).result().ifPresent(json -> values.put(key, json));
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putByte(String key, byte value) {
        values.put(key, value);
    }

    @Override
    public void putShort(String key, short value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        values.put(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putIntArray(String key, int[] value) {
        values.put(key, value.clone());
    }

    @Override
    public ValueOutput child(String key) {
        TagValueOutput child = new TagValueOutput(reporter, lookup);
        values.put(key, child);
        return child;
    }

    @Override
    public ValueOutputList childrenList(String key) {
        List<Object> list = new ArrayList<>();
        values.put(key, list);
        return new ValueOutputList() {
            @Override
            public ValueOutput addChild() {
                TagValueOutput child = new TagValueOutput(reporter, lookup);
                list.add(child);
                return child;
            }

            @Override
            public void discardLast() {
                if (!list.isEmpty()) list.remove(list.size() - 1);
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        List<Object> list = new ArrayList<>();
        values.put(key, list);
        return new TypedOutputList<>() {
            @Override
            public void add(T value) {
                codec.encodeStart(JsonOps.INSTANCE, value).result().ifPresent(list::add);
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public void discard(String key) {
        values.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** The tag buildResult() returns: the saved values as a map. */
    static final class MapTag extends CompoundTag {
        final Map<String, Object> values;

        MapTag(Map<String, Object> values) {
            this.values = values;
            // The plain values and children are readable through the tag's own getters too.
            values.forEach((key, v) -> {
                // Byte and short values show up here as int entries, and lists, int arrays and
                // codec-encoded values are left out of the tag's own view. In the tag a Minecraft
                // output builds, each keeps its own type.
                if (v instanceof Integer || v instanceof Short || v instanceof Byte) putInt(key, ((Number) v).intValue());
                else if (v instanceof Long l) putLong(key, l);
                else if (v instanceof Float f) putFloat(key, f);
                else if (v instanceof Double d) putDouble(key, d);
                else if (v instanceof Boolean b) putBoolean(key, b);
                else if (v instanceof String s) putString(key, s);
                else if (v instanceof Map<?, ?> m) {
                    @SuppressWarnings("unchecked") Map<String, Object> child = (Map<String, Object>) m;
                    put(key, new MapTag(child));
                }
            });
        }
    }

}
