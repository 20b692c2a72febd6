// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.util;

import java.util.Random;

/**
 * A seeded random source (java.util.Random underneath). Sources made without a seed take theirs
 * from one seeded sequence, so a run of the program repeats itself.
 */
public interface RandomSource {
    static RandomSource create() {
        synchronized (Simple.SEEDS) {
            // The real method seeds each source with a freshly generated unique seed, so its
            // sources vary between runs. Here they come in the same order every run because the
            // shared sequence starts from seed zero.
            return new Simple(Simple.SEEDS.nextLong());
        }
    }

    static RandomSource create(long seed) {
        return new Simple(seed);
    }

    RandomSource fork();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    default int nextInt(int min, int max) {
        if (min >= max) throw new IllegalArgumentException("bound - origin is non positive");
        return min + nextInt(max - min);
    }

    default int nextIntBetweenInclusive(int min, int max) {
        return nextInt(max - min + 1) + min;
    }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default double triangle(double mean, double spread) {
        return mean + spread * (nextDouble() - nextDouble());
    }

    default float triangle(float mean, float spread) {
        return mean + spread * (nextFloat() - nextFloat());
    }

    default void consumeCount(int count) {
        for (int i = 0; i < count; i++) nextInt();
    }

    final class Simple implements RandomSource {
        private static final Random SEEDS = new Random(0L);
        private final Random random;

        Simple(long seed) {
            this.random = new Random(seed);
        }

        @Override
        public RandomSource fork() {
            return new Simple(random.nextLong());
        }

        @Override
        public void setSeed(long seed) {
            random.setSeed(seed);
        }

        @Override
        public int nextInt() {
            return random.nextInt();
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public double nextGaussian() {
            return random.nextGaussian();
        }
    }
}
