// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.advancements.criterion;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public interface MinMaxBounds<T extends Number> {
    Optional<T> min();

    Optional<T> max();

    /** Int bounds, written as a number (exactly) or {"min": a, "max": b} (either may be absent). */
    record Ints(Optional<Integer> min, Optional<Integer> max) implements MinMaxBounds<Integer> {
        public static final Ints ANY = new Ints(Optional.empty(), Optional.empty());
        public static final Codec<Ints> CODEC = new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ints input) {
                if (input.min.isPresent() && input.min.equals(input.max)) return DataResult.success(ops.createNumeric(input.min.get()));
                Map<String, T> m = new LinkedHashMap<>();
                input.min.ifPresent(v -> m.put("min", ops.createNumeric(v)));
                input.max.ifPresent(v -> m.put("max", ops.createNumeric(v)));
                return DataResult.success(ops.createMap(m));
            }

            @Override
            public <T> DataResult<Ints> parse(DynamicOps<T> ops, T input) {
                var n = ops.getNumberValue(input);
                if (n.isSuccess()) return DataResult.success(exactly(n.getOrThrow().intValue()));
                return ops.getMap(input).map(m -> new Ints(
                    Optional.ofNullable(m.get("min")).flatMap(v -> ops.getNumberValue(v).result()).map(Number::intValue),
                    Optional.ofNullable(m.get("max")).flatMap(v -> ops.getNumberValue(v).result()).map(Number::intValue)));
            }
        };

        public static Ints exactly(int value) {
            return new Ints(Optional.of(value), Optional.of(value));
        }

        public static Ints between(int min, int max) {
            return new Ints(Optional.of(min), Optional.of(max));
        }

        public static Ints atLeast(int min) {
            return new Ints(Optional.of(min), Optional.empty());
        }

        public static Ints atMost(int max) {
            return new Ints(Optional.empty(), Optional.of(max));
        }

        public boolean matches(int value) {
            return min.map(m -> m <= value).orElse(true) && max.map(m -> value <= m).orElse(true);
        }
    }
}
