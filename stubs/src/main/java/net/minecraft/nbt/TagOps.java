// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** The ops of tag values: numbers, strings, booleans, CompoundTag for maps, List for lists. */
public final class TagOps implements DynamicOps<Object> {
    public static final TagOps INSTANCE = new TagOps();

    private TagOps() {
    }

    @Override
    public Object empty() {
        // The empty value is a new empty CompoundTag here, whereas vanilla's NBT ops give the end
        // tag.
        return new CompoundTag();
    }

    @Override
    public Object createString(String value) {
        return value;
    }

    @Override
    public Object createNumeric(Number value) {
        return value;
    }

    @Override
    public Object createBoolean(boolean value) {
        return value;
    }

    @Override
    public Object createList(Stream<Object> values) {
        return new ArrayList<>(values.toList());
    }

    @Override
    public Object createMap(Map<String, Object> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(tag::putRaw);
        return tag;
    }

    @Override
    public DataResult<String> getStringValue(Object input) {
        return input instanceof String s ? DataResult.success(s) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Object input) {
        if (input instanceof Number n) return DataResult.success(n);
        if (input instanceof Boolean b) return DataResult.success(b ? 1 : 0);
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Object input) {
        if (input instanceof Boolean b) return DataResult.success(b);
        if (input instanceof Number n) return DataResult.success(n.intValue() != 0);
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<Stream<Object>> getStream(Object input) {
        return input instanceof List<?> l ? DataResult.success(new ArrayList<Object>(l).stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Object>> getMap(Object input) {
        if (!(input instanceof CompoundTag tag)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : tag.keySet()) out.put(k, tag.rawGet(k));
        return DataResult.success(out);
    }
}
