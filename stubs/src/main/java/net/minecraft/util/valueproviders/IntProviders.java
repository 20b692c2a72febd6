// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.util.valueproviders;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;

public final class IntProviders {
    private IntProviders() {
    }

    /**
     * An int provider written as a plain int (constant) or {"type": "uniform", "min_inclusive": a, "max_inclusive": b}
     * (also {"type": "constant", "value": n}), whose values must lie within min..max.
     */
    public static Codec<IntProvider> codec(int min, int max) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, IntProvider input) {
                if (input instanceof ConstantInt c) return DataResult.success(ops.createNumeric(c.getValue()));
                Map<String, T> m = new LinkedHashMap<>();
                // Any provider that is not a ConstantInt is written as uniform over its min and
                // max, whereas Minecraft writes each provider under its own type.
                m.put("type", ops.createString("minecraft:uniform"));
                m.put("min_inclusive", ops.createNumeric(input.getMinValue()));
                m.put("max_inclusive", ops.createNumeric(input.getMaxValue()));
                return DataResult.success(ops.createMap(m));
            }

            @Override
            public <T> DataResult<IntProvider> parse(DynamicOps<T> ops, T input) {
                DataResult<IntProvider> r;
                var number = ops.getNumberValue(input);
                if (number.isSuccess()) {
                    r = DataResult.success(ConstantInt.of(number.getOrThrow().intValue()));
                } else {
                    var map = ops.getMap(input);
                    if (map.isError()) return DataResult.error(() -> "Not an int provider: " + input);
                    Map<String, T> m = map.getOrThrow();
                    String type = m.containsKey("type") ? ops.getStringValue(m.get("type")).result().orElse("") : "";
                    try {
                        // Types match by suffix, ignoring the namespace, and only constant and
                        // uniform are read, whereas Minecraft looks the type up in its registry.
                        if (type.endsWith("constant")) {
                            r = DataResult.success(ConstantInt.of(ops.getNumberValue(m.get("value")).getOrThrow().intValue()));
                        } else if (type.endsWith("uniform")) {
                            r = DataResult.success(UniformInt.of(ops.getNumberValue(m.get("min_inclusive")).getOrThrow().intValue(),
                                ops.getNumberValue(m.get("max_inclusive")).getOrThrow().intValue()));
                        } else {
                            return DataResult.error(() -> "Unknown int provider type: " + type);
                        }
                    } catch (RuntimeException e) {
                        return DataResult.error(() -> "Bad int provider: " + e.getMessage());
                    }
                }
                return r.flatMap(p -> p.getMinValue() >= min && p.getMaxValue() <= max ? DataResult.success(p)
                    : DataResult.error(() -> "Value provider too low or high: [" + min + "-" + max + "]: " + p));
            }
        };
    }
}
