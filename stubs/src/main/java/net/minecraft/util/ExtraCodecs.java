// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ExtraCodecs {
    private ExtraCodecs() {
    }

    /** Any value, read into and written from a JSON tree. */
    public static final Codec<JsonElement> JSON = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, JsonElement input) {
            return DataResult.success(toOps(ops, input));
        }

        @Override
        public <T> DataResult<JsonElement> parse(DynamicOps<T> ops, T input) {
            return DataResult.success(toJson(ops, input));
        }
    };

    /** An RGB colour written as "#RRGGBB". */
    public static final Codec<Integer> STRING_RGB_COLOR = Codec.STRING.comapFlatMap(s -> {
        try {
            if (s.startsWith("#") && s.length() == 7) return DataResult.success(Integer.parseInt(s.substring(1), 16));
        } catch (NumberFormatException ignored) {
            // falls through to the error
        }
        return DataResult.error(() -> "Not a colour in #RRGGBB form: " + s);
    }, c -> String.format("#%06X", c & 0xFFFFFF));

    @SuppressWarnings("unchecked")
    private static <T> T toOps(DynamicOps<T> ops, JsonElement e) {
        if (ops == com.mojang.serialization.JsonOps.INSTANCE) return (T) e;
        if (e == null || e.isJsonNull()) return ops.empty();
        if (e.isJsonObject()) {
            Map<String, T> m = new LinkedHashMap<>();
            for (var entry : e.getAsJsonObject().entrySet()) m.put(entry.getKey(), toOps(ops, entry.getValue()));
            return ops.createMap(m);
        }
        if (e.isJsonArray()) {
            java.util.List<T> list = new java.util.ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) list.add(toOps(ops, x));
            return ops.createList(list.stream());
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return ops.createBoolean(p.getAsBoolean());
        if (p.isNumber()) return ops.createNumeric(p.getAsNumber());
        return ops.createString(p.getAsString());
    }

    private static <T> JsonElement toJson(DynamicOps<T> ops, T v) {
        if (v instanceof JsonElement json) return json;
        var map = ops.getMap(v);
        if (map.isSuccess()) {
            JsonObject o = new JsonObject();
            map.getOrThrow().forEach((k, x) -> o.add(k, toJson(ops, x)));
            return o;
        }
        var list = ops.getStream(v);
        if (list.isSuccess()) {
            JsonArray a = new JsonArray();
            list.getOrThrow().forEach(x -> a.add(toJson(ops, x)));
            return a;
        }
        var str = ops.getStringValue(v);
        var num = ops.getNumberValue(v);
        if (str.isSuccess() && !num.isSuccess()) return new JsonPrimitive(str.getOrThrow());
        if (num.isSuccess()) return new JsonPrimitive(num.getOrThrow());
        var bool = ops.getBooleanValue(v);
        if (bool.isSuccess()) return new JsonPrimitive(bool.getOrThrow());
        return JsonNull.INSTANCE;
    }
}
