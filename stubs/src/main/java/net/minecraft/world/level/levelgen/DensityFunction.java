// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import org.jspecify.annotations.Nullable;

/** A function of block position: noise terrain is built from a tree of them. */
public interface DensityFunction {
    /** A function written inline: {"type": its registered codec's id, ...its fields}. */
    Codec<DensityFunction> HOLDER_HELPER_CODEC = Codec.lazyInitialized(() -> MappedRegistry.<MapCodec<? extends DensityFunction>>forKey(
            Registries.DENSITY_FUNCTION_TYPE).byNameCodec().dispatch(DensityFunction::mapCodecOf, codec -> codec));

    /**
     * Only inline objects are read here. Minecraft's HOLDER_HELPER_CODEC also accepts a registered
     * function's id, or a bare number as a constant.
     */
    private static MapCodec<? extends DensityFunction> mapCodecOf(DensityFunction function) {
        return function.codec().codec();
    }

    double compute(FunctionContext context);

    void fillArray(double[] output, ContextProvider contextProvider);

    DensityFunction mapAll(Visitor visitor);

    double minValue();

    double maxValue();

    KeyDispatchDataCodec<? extends DensityFunction> codec();

    /** A block position to compute at. */
    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    /** Gives the contexts of a batch. */
    interface ContextProvider {
        FunctionContext forIndex(int index);

        default void fillAllDirectly(double[] output, DensityFunction function) {
            for (int i = 0; i < output.length; i++) {
                output[i] = function.compute(forIndex(i));
            }
        }
    }

    /** Rebuilds a function tree node by node. */
    interface Visitor {
        DensityFunction apply(DensityFunction function);

        default NoiseHolder visitNoise(NoiseHolder noise) {
            return noise;
        }
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
    }

    /** A noise by its parameters, with the instance once the random state has made it. */
    record NoiseHolder(Holder<NormalNoise.NoiseParameters> noiseData, @Nullable NormalNoise noise) {
        /** A noise by its registered id; the instance is made later by the random state. */
        public static final Codec<NoiseHolder> CODEC = Codec.lazyInitialized(() -> MappedRegistry.<NormalNoise.NoiseParameters>forKey(
                Registries.NOISE).holderByNameCodec().xmap(NoiseHolder::new, NoiseHolder::noiseData));

        public NoiseHolder(Holder<NormalNoise.NoiseParameters> noiseData) {
            this(noiseData, null);
        }

        public double getValue(double x, double y, double z) {
            return noise == null ? 0.0 : noise.getValue(x, y, z);
        }

        public double maxValue() {
            return noise == null ? 2.0 : noise.maxValue();
        }
    }
}
