package com.weltatix.primitivecraft.world.r10.terrain;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * The density function types of the Ice Age terrain.
 *
 * <p><b>{@link Shared}</b> passes values through unchanged, but maps its argument only once per
 * visitor, so every use of the same wrapper shares one mapped instance.
 *
 * <p><b>{@link AlignedNoise}</b> is vanilla's {@code noise} function sampled in a rotated x–z frame
 * and stretched along the rotated x axis, always at y 0.
 *
 * <p>{@link #SWITCH} picks one of two functions by {@link #enabled} when the json is read.
 */
public final class TerrainDensityTypes {

    /**
     * Whether {@link #SWITCH} picks its {@code on} branch. Defaults to the negated
     * {@code primitivecraft.vanillaTerrain} system property; {@link ModR10Terrain#register}
     * replaces it with the config value.
     */
    public static volatile BooleanSupplier enabled = () -> !Boolean.getBoolean("primitivecraft.vanillaTerrain");

    /** Decodes to {@code on} while {@link #enabled}, {@code off} otherwise. */
    public static final MapCodec<DensityFunction> SWITCH = RecordCodecBuilder.mapCodec(instance -> instance.group(
        DensityFunction.HOLDER_HELPER_CODEC.fieldOf("on").forGetter(f -> f),
        DensityFunction.HOLDER_HELPER_CODEC.fieldOf("off").forGetter(f -> f)
    ).apply(instance, (on, off) -> enabled.getAsBoolean() ? on : off));

    /** The codecs registered as density-function types, by name. */
    public static final Map<String, MapCodec<? extends DensityFunction>> TYPES = new LinkedHashMap<>();
    static {
        // Insertion order is kept, so types register in this order.
        TYPES.put("aligned_noise", AlignedNoise.DATA_CODEC);
        TYPES.put("terrain_switch", SWITCH);
        TYPES.put("shared", Shared.DATA_CODEC);
    }

    public static final class Shared implements DensityFunction {
        public static final MapCodec<Shared> DATA_CODEC = DensityFunction.HOLDER_HELPER_CODEC
            .fieldOf("argument").xmap(Shared::new, Shared::argument);
        public static final KeyDispatchDataCodec<Shared> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

        private final DensityFunction argument;
        /** Per-visitor mapping results; weak keys, so finished visitors free themselves. */
        private final Map<Visitor, DensityFunction> mapped = new WeakHashMap<>();

        public Shared(DensityFunction argument) {
            this.argument = argument;
        }

        public DensityFunction argument() {
            return this.argument;
        }

        @Override
        public double compute(FunctionContext context) {
            return this.argument.compute(context);
        }

        @Override
        public void fillArray(double[] output, ContextProvider contextProvider) {
            this.argument.fillArray(output, contextProvider);
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            // The lock guards only the WeakHashMap, which is not thread-safe.
            synchronized (this.mapped) {
                DensityFunction done = this.mapped.get(visitor);
                if (done != null) return done;
            }
            // Outside the lock: mapping the argument may re-enter other shared wrappers.
            DensityFunction result = visitor.apply(new Shared(this.argument.mapAll(visitor)));
            synchronized (this.mapped) {
                // If argument mapping re-enters this same wrapper with the same visitor before the
                // put, it maps again rather than deadlocking.
                this.mapped.put(visitor, result);
            }
            return result;
        }

        @Override
        public double minValue() {
            return this.argument.minValue();
        }

        @Override
        public double maxValue() {
            return this.argument.maxValue();
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return CODEC;
        }
    }

    /** Vanilla's {@code noise}, rotated ({@code angle}, degrees) in the x–z plane, scaled by
     *  {@code xz_scale} and stretched by {@code stretch} along the rotated x axis before sampling. */
    public record AlignedNoise(DensityFunction.NoiseHolder noise, double xzScale, double stretch,
                               double angle) implements DensityFunction {
        public static final MapCodec<AlignedNoise> DATA_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            DensityFunction.NoiseHolder.CODEC.fieldOf("noise").forGetter(AlignedNoise::noise),
            Codec.DOUBLE.fieldOf("xz_scale").forGetter(AlignedNoise::xzScale),
            Codec.doubleRange(1.0, 64.0).fieldOf("stretch").forGetter(AlignedNoise::stretch),
            Codec.DOUBLE.optionalFieldOf("angle", 0.0D).forGetter(AlignedNoise::angle)
        ).apply(instance, AlignedNoise::new));
        public static final KeyDispatchDataCodec<AlignedNoise> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

        @Override
        public double compute(FunctionContext context) {
            // Sampled at y 0.
            double radians = Math.toRadians(this.angle);
            double cos = Math.cos(radians);
            double sin = Math.sin(radians);
            double x = context.blockX();
            double z = context.blockZ();
            // Only the rotated x term is divided by stretch; stretch 4 makes features four times
            // longer along that axis.
            return this.noise.getValue((x * cos + z * sin) * this.xzScale / this.stretch,
                0.0D, (z * cos - x * sin) * this.xzScale);
        }

        @Override
        public void fillArray(double[] output, ContextProvider contextProvider) {
            // Each cell is computed on its own through compute, with no batched path.
            contextProvider.fillAllDirectly(output, this);
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new AlignedNoise(visitor.visitNoise(this.noise),
                this.xzScale, this.stretch, this.angle));
        }

        // Symmetric around zero, bounded by the noise itself.
        @Override
        public double minValue() {
            // Assumes the noise range is symmetric, as maxValue is taken from the noise alone.
            return -maxValue();
        }

        @Override
        public double maxValue() {
            return this.noise.maxValue();
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return CODEC;
        }
    }

    private TerrainDensityTypes() {
    }
}
