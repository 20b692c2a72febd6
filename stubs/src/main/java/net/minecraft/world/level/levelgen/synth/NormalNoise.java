// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.synth;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.util.RandomSource;

/** Two octave stacks of simplex noise averaged (the stand-in's plain take on vanilla's normal noise). */
public class NormalNoise {
    private final NoiseParameters parameters;
    private final SimplexNoise[] first;
    private final SimplexNoise[] second;
    private final double valueFactor;

    private NormalNoise(RandomSource random, NoiseParameters parameters) {
        this.parameters = parameters;
        int n = parameters.amplitudes().size();
        this.first = new SimplexNoise[n];
        this.second = new SimplexNoise[n];
        for (int i = 0; i < n; i++) {
            first[i] = new SimplexNoise(random);
            second[i] = new SimplexNoise(random);
        }
        // Scales by one over the octave count, where the game's factor comes from the span of
        // non-zero octaves; with three amplitudes each octave's share is weighted by 1/3, then
        // doubled on return.
        this.valueFactor = n == 0 ? 0.0 : 1.0 / Math.max(1, n);
    }

    public static NormalNoise create(RandomSource random, NoiseParameters parameters) {
        return new NormalNoise(random, parameters);
    }

    public double getValue(double x, double y, double z) {
        double sum = 0.0;
        double frequency = Math.pow(2.0, parameters.firstOctave());
        for (int i = 0; i < first.length; i++) {
            double amplitude = parameters.amplitudes().get(i);
            if (amplitude != 0.0) {
                double a = first[i].getValue(x * frequency, y * frequency, z * frequency);
                double b = second[i].getValue(x * frequency * 1.0181, y * frequency * 1.0181, z * frequency * 1.0181);
                sum += amplitude * (a + b) * 0.5;
            }
            frequency *= 2.0;
        }
        return sum * valueFactor * 2.0;
    }

    public double maxValue() {
        // A fixed 2.0 whatever the parameters, while the game works out its bound from the two
        // noises' amplitudes and the value factor.
        return 2.0;
    }

    public NoiseParameters parameters() {
        return parameters;
    }

    /** The first octave (a power of two of the frequency) and each octave's amplitude. */
    public record NoiseParameters(int firstOctave, List<Double> amplitudes) {
        public static final Codec<NoiseParameters> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("firstOctave").forGetter(NoiseParameters::firstOctave),
                Codec.DOUBLE.listOf().fieldOf("amplitudes").forGetter(NoiseParameters::amplitudes)).apply(i, NoiseParameters::new));

        public NoiseParameters(int firstOctave, double firstAmplitude, double... amplitudes) {
            this(firstOctave, withFirst(firstAmplitude, amplitudes));
        }

        private static List<Double> withFirst(double first, double[] rest) {
            java.util.ArrayList<Double> list = new java.util.ArrayList<>();
            list.add(first);
            for (double a : rest) {
                list.add(a);
            }
            return List.copyOf(list);
        }
    }
}
