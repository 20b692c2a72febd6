// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/** A xoroshiro128++ generator; a long seed is spread over the two state words as the host does (xor with the
 *  silver ratio, add the golden ratio, Stafford's mix 13), and doubles use the host's unit 1.110223E-16F. */
public class XoroshiroRandomSource implements RandomSource {
    private static final float DOUBLE_UNIT = 1.110223E-16F;
    private long lo;
    private long hi;
    private double nextGaussian;
    private boolean haveNextGaussian;

    public XoroshiroRandomSource(long seed) {
        setSeed(seed);
    }

    public XoroshiroRandomSource(long lo, long hi) {
        this.lo = lo;
        this.hi = hi;
        if ((this.lo | this.hi) == 0L) {
            this.lo = 0x9E3779B97F4A7C15L;
            this.hi = 0x6A09E667F3BCC909L;
        }
    }

    private static long splitMix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    @Override
    public RandomSource fork() {
        return new XoroshiroRandomSource(nextLong(), nextLong());
    }

    @Override
    public void setSeed(long seed) {
        long l = seed ^ 0x6A09E667F3BCC909L;
        this.lo = splitMix(l);
        this.hi = splitMix(l + 0x9E3779B97F4A7C15L);
        if ((lo | hi) == 0L) {
            lo = 0x9E3779B97F4A7C15L;
            hi = 0x6A09E667F3BCC909L;
        }
        this.haveNextGaussian = false;
    }

    @Override
    public long nextLong() {
        long s0 = lo;
        long s1 = hi;
        long result = Long.rotateLeft(s0 + s1, 17) + s0;
        s1 ^= s0;
        lo = Long.rotateLeft(s0, 49) ^ s1 ^ (s1 << 21);
        hi = Long.rotateLeft(s1, 28);
        return result;
    }

    @Override
    public int nextInt() {
        return (int) nextLong();
    }

    @Override
    public int nextInt(int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("Bound must be positive");
        }
        // Multiply-shift over 32 random bits, with rejection to stay unbiased.
        long r = Integer.toUnsignedLong(nextInt());
        long m = r * bound;
        long low = m & 0xFFFFFFFFL;
        if (low < bound) {
            long threshold = Integer.remainderUnsigned(-bound, bound);
            while (low < threshold) {
                r = Integer.toUnsignedLong(nextInt());
                m = r * bound;
                low = m & 0xFFFFFFFFL;
            }
        }
        return (int) (m >>> 32);
    }

    @Override
    public boolean nextBoolean() {
        return (nextLong() & 1L) != 0L;
    }

    @Override
    public float nextFloat() {
        return (nextLong() >>> 40) * 0x1.0p-24F;
    }

    @Override
    public double nextDouble() {
        // as the host: the 53 bits times a float unit is a float product, widened
        return (nextLong() >>> 11) * DOUBLE_UNIT;
    }

    @Override
    public double nextGaussian() {
        if (haveNextGaussian) {
            haveNextGaussian = false;
            return nextGaussian;
        }
        double v1;
        double v2;
        double s;
        do {
            v1 = 2.0 * nextDouble() - 1.0;
            v2 = 2.0 * nextDouble() - 1.0;
            s = v1 * v1 + v2 * v2;
        } while (s >= 1.0 || s == 0.0);
        double m = Math.sqrt(-2.0 * Math.log(s) / s);
        nextGaussian = v2 * m;
        haveNextGaussian = true;
        return v1 * m;
    }
}
