// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.KeyDispatchDataCodec;

/** The stand-in's built-in density functions: a constant, and a straight fall with height. */
public final class DensityFunctions {
    private static final KeyDispatchDataCodec<Constant> CONSTANT_CODEC =
            KeyDispatchDataCodec.of(Codec.DOUBLE.fieldOf("argument").xmap(Constant::new, Constant::value));
    private static final KeyDispatchDataCodec<YGradient> Y_GRADIENT_CODEC = KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.fieldOf("from_y").forGetter(YGradient::fromY),
            Codec.DOUBLE.fieldOf("value").forGetter(YGradient::value),
            Codec.DOUBLE.fieldOf("per_block").forGetter(YGradient::perBlock)).apply(i, YGradient::new)));

    static {
        // Only the constant type is registered here, so Y_GRADIENT_CODEC has no id in the
        // registry; Minecraft registers each of its built-in density function types.
        Registry.register(BuiltInRegistries.DENSITY_FUNCTION_TYPE, "constant", CONSTANT_CODEC.codec());
    }

    private DensityFunctions() {
    }

    public static DensityFunction constant(double value) {
        return new Constant(value);
    }

    /** value at y = fromY, falling by perBlock for each block up (unbounded). */
    public static DensityFunction yGradient(int fromY, double value, double perBlock) {
        return new YGradient(fromY, value, perBlock);
    }

    /**
     * Minecraft's DensityFunctions offers a clamped y gradient rather than this unbounded one.
     * Here fromY 62, value 0.5 and perBlock 1.0 give 0.5 at y 62 and -0.5 at y 63.
     */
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
            return Y_GRADIENT_CODEC;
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
            return CONSTANT_CODEC;
        }
    }
}
