// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.KeyDispatchDataCodec;

/** The stand-in's built-in density functions: a constant, and a straight fall with height. */
public final class DensityFunctions {
    private DensityFunctions() {
    }

    public static DensityFunction constant(double value) {
        return new Constant(value);
    }

    /** value at y = fromY, falling by perBlock for each block up (unbounded). */
    public static DensityFunction yGradient(int fromY, double value, double perBlock) {
        return new YGradient(fromY, value, perBlock);
    }

    record YGradient(int fromY, double value, double perBlock) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return value - (context.blockY() - fromY) * perBlock;
        }

        @Override
        public void fillArray(double[] output, ContextProvider contextProvider) {
            contextProvider.fillAllDirectly(output, this);
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(this);
        }

        @Override
        public double minValue() {
            return Double.NEGATIVE_INFINITY;
        }

        @Override
        public double maxValue() {
            return Double.POSITIVE_INFINITY;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return null; // TODO(codec)
        }
    }

    record Constant(double value) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return value;
        }

        @Override
        public void fillArray(double[] output, ContextProvider contextProvider) {
            java.util.Arrays.fill(output, value);
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(this);
        }

        @Override
        public double minValue() {
            return value;
        }

        @Override
        public double maxValue() {
            return value;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return null; // TODO(codec)
        }
    }
}
