// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.util;

import java.util.UUID;
import net.minecraft.core.Vec3i;

/** Plain maths helpers (java.lang.Math underneath; no lookup tables). */
public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);
    public static final float EPSILON = 1.0E-5F;

    private Mth() {
    }

    public static float sin(double v) {
        // The real class reads sine from a precomputed table, so its results can differ slightly
        // from these exact ones.
        return (float) Math.sin(v);
    }

    public static float cos(double v) {
        // The real class reads cosine from the same precomputed table used for sine, so its
        // results can differ slightly from these.
        return (float) Math.cos(v);
    }

    public static float sqrt(float v) {
        return (float) Math.sqrt(v);
    }

    public static int floor(float v) {
        return (int) Math.floor(v);
    }

    public static int floor(double v) {
        return (int) Math.floor(v);
    }

    public static long lfloor(double v) {
        return (long) Math.floor(v);
    }

    public static int ceil(float v) {
        return (int) Math.ceil(v);
    }

    public static int ceil(double v) {
        return (int) Math.ceil(v);
    }

    public static int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static long clamp(long v, long min, long max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double atan2(double y, double x) {
        // The real class uses its own table-based approximation of atan2, which can differ
        // slightly from the exact Math.atan2 result here.
        return Math.atan2(y, x);
    }

    public static float lerp(float t, float a, float b) {
        return a + t * (b - a);
    }

    public static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    public static int lerpInt(float t, int a, int b) {
        return a + floor(t * (b - a));
    }

    public static double inverseLerp(double v, double a, double b) {
        return (v - a) / (b - a);
    }

    public static float inverseLerp(float v, float a, float b) {
        return (v - a) / (b - a);
    }

    public static double map(double v, double fromA, double fromB, double toA, double toB) {
        return lerp(inverseLerp(v, fromA, fromB), toA, toB);
    }

    public static float map(float v, float fromA, float fromB, float toA, float toB) {
        return lerp(inverseLerp(v, fromA, fromB), toA, toB);
    }

    public static int wrapDegrees(int deg) {
        int d = deg % 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }

    public static float wrapDegrees(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    public static double wrapDegrees(double deg) {
        double d = deg % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    public static float degreesDifference(float from, float to) {
        return wrapDegrees(to - from);
    }

    public static float degreesDifferenceAbs(float from, float to) {
        return Math.abs(degreesDifference(from, to));
    }

    public static float approach(float from, float to, float step) {
        step = Math.abs(step);
        return from < to ? clamp(from + step, from, to) : clamp(from - step, to, from);
    }

    public static float approachDegrees(float from, float to, float step) {
        float diff = degreesDifference(from, to);
        return approach(from, from + diff, step);
    }

    public static float rotLerp(float t, float from, float to) {
        return from + t * wrapDegrees(to - from);
    }

    public static double rotLerp(double t, double from, double to) {
        return from + t * wrapDegrees(to - from);
    }

    public static float frac(float v) {
        return v - floor(v);
    }

    public static double frac(double v) {
        return v - lfloor(v);
    }

    public static int positiveCeilDiv(int a, int b) {
        return -Math.floorDiv(-a, b);
    }

    public static int positiveModulo(int a, int b) {
        return Math.floorMod(a, b);
    }

    public static float positiveModulo(float a, float b) {
        return (a % b + b) % b;
    }

    public static double positiveModulo(double a, double b) {
        return (a % b + b) % b;
    }

    public static boolean equal(float a, float b) {
        return Math.abs(b - a) < EPSILON;
    }

    public static boolean equal(double a, double b) {
        return Math.abs(b - a) < EPSILON;
    }

    public static int square(int v) {
        return v * v;
    }

    public static long square(long v) {
        return v * v;
    }

    public static float square(float v) {
        return v * v;
    }

    public static double square(double v) {
        return v * v;
    }

    public static double lengthSquared(double x, double y) {
        return x * x + y * y;
    }

    public static double lengthSquared(double x, double y, double z) {
        return x * x + y * y + z * z;
    }

    public static double length(double x, double y) {
        return Math.sqrt(lengthSquared(x, y));
    }

    public static double length(double x, double y, double z) {
        return Math.sqrt(lengthSquared(x, y, z));
    }

    public static double smoothstep(double t) {
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    public static int sign(double v) {
        return v == 0.0 ? 0 : v > 0.0 ? 1 : -1;
    }

    public static int randomBetweenInclusive(RandomSource random, int min, int max) {
        return random.nextInt(max - min + 1) + min;
    }

    public static float randomBetween(RandomSource random, float min, float max) {
        return random.nextFloat() * (max - min) + min;
    }

    public static int nextInt(RandomSource random, int min, int max) {
        return min >= max ? min : random.nextInt(max - min + 1) + min;
    }

    public static float nextFloat(RandomSource random, float min, float max) {
        return min >= max ? min : random.nextFloat() * (max - min) + min;
    }

    public static double nextDouble(RandomSource random, double min, double max) {
        return min >= max ? min : random.nextDouble() * (max - min) + min;
    }

    /** A position hash (mixes the three coordinates into a long). */
    public static long getSeed(int x, int y, int z) {
        // Here x is widened to long before the multiply. The real class multiplies x as an int and
        // widens afterwards, so the product wraps. Seeds therefore differ once x * 3129871 leaves
        // the int range, roughly |x| above 686.
        long h = (x * 3129871L) ^ z * 116129781L ^ y;
        h = h * h * 42317861L + h * 11L;
        return h >> 16;
    }

    public static long getSeed(Vec3i v) {
        return getSeed(v.getX(), v.getY(), v.getZ());
    }

    public static UUID createInsecureUUID(RandomSource random) {
        long most = random.nextLong() & -61441L | 16384L;
        long least = random.nextLong() & 4611686018427387903L | Long.MIN_VALUE;
        return new UUID(most, least);
    }

    public static UUID createInsecureUUID() {
        // Each call makes a new source seeded from the fixed shared sequence, so the UUIDs repeat
        // from one run to the next. The real class draws from a single thread-safe source that is
        // seeded afresh.
        return createInsecureUUID(RandomSource.create());
    }
}
