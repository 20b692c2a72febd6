// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import net.minecraft.world.level.levelgen.DensityFunction;

/** Climate coordinates (quantized by 10000) and the nearest-point lookup biome sources use. */
public class Climate {
    private static final float QUANTIZATION_FACTOR = 10000.0F;

    public static long quantizeCoord(float coord) {
        return (long) (coord * QUANTIZATION_FACTOR);
    }

    public static float unquantizeCoord(long coord) {
        return (float) coord / QUANTIZATION_FACTOR;
    }

    public static TargetPoint target(float temperature, float humidity, float continentalness, float erosion, float depth,
            float weirdness) {
        return new TargetPoint(quantizeCoord(temperature), quantizeCoord(humidity), quantizeCoord(continentalness),
                quantizeCoord(erosion), quantizeCoord(depth), quantizeCoord(weirdness));
    }

    public static ParameterPoint parameters(Parameter temperature, Parameter humidity, Parameter continentalness, Parameter erosion,
            Parameter depth, Parameter weirdness, float offset) {
        return new ParameterPoint(temperature, humidity, continentalness, erosion, depth, weirdness, quantizeCoord(offset));
    }

    /** A range of one climate axis, quantized. */
    public record Parameter(long min, long max) {
        public static Parameter point(float value) {
            return span(value, value);
        }

        public static Parameter span(float min, float max) {
            return new Parameter(quantizeCoord(min), quantizeCoord(max));
        }

        /** How far a target value lies outside this range (0 inside). */
        public long distance(long target) {
            long above = target - max;
            long below = min - target;
            return above > 0 ? above : Math.max(below, 0L);
        }
    }

    /** The climate ranges a biome takes, with an offset that pushes it back in the nearest search. */
    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness, Parameter erosion,
            Parameter depth, Parameter weirdness, long offset) {
        long fitness(TargetPoint t) {
            return square(temperature.distance(t.temperature())) + square(humidity.distance(t.humidity()))
                    + square(continentalness.distance(t.continentalness())) + square(erosion.distance(t.erosion()))
                    + square(depth.distance(t.depth())) + square(weirdness.distance(t.weirdness())) + square(offset);
        }

        private static long square(long v) {
            return v * v;
        }
    }

    /** A sampled climate point, quantized. */
    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {
    }

    /** Climate points with their values; findValue picks the nearest. */
    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;

        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            if (values.isEmpty()) {
                throw new IllegalArgumentException("Need at least one value");
            }
            this.values = List.copyOf(values);
        }

        public List<Pair<ParameterPoint, T>> values() {
            return values;
        }

        /**
         * A linear scan that checks every entry against the target; Minecraft searches a tree
         * built from the points instead.
         */
        public T findValue(TargetPoint target) {
            Pair<ParameterPoint, T> best = values.get(0);
            long bestFit = best.getFirst().fitness(target);
            for (Pair<ParameterPoint, T> entry : values) {
                long fit = entry.getFirst().fitness(target);
                if (fit < bestFit) {
                    best = entry;
                    bestFit = fit;
                }
            }
            return best.getSecond();
        }
    }

    /** Samples the six climate density functions at a quart position. */
    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
            DensityFunction erosion, DensityFunction depth, DensityFunction weirdness) {
        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            DensityFunction.SinglePointContext at = new DensityFunction.SinglePointContext(quartX << 2, quartY << 2, quartZ << 2);
            return target((float) temperature.compute(at), (float) humidity.compute(at), (float) continentalness.compute(at),
                    (float) erosion.compute(at), (float) depth.compute(at), (float) weirdness.compute(at));
        }
    }
}
