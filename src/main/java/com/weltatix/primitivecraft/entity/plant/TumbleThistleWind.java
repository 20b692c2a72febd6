package com.weltatix.primitivecraft.entity.plant;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The wind that sets every Tumble Thistle going, as a pure function of
 * the level seed and the game time, so every plant reads the same wind.
 * The prevailing heading changes every {@link #SHIFT_TICKS} to a new
 * hashed heading, eased in over {@link #VEER_TICKS}; on top of it a slow
 * swell and a faster gust keep the strength from ever being steady, and
 * rain and thunder push it up.
 */
public final class TumbleThistleWind {

    /** Ticks between two prevailing headings. */
    public static final int SHIFT_TICKS = 4800;

    /** Ticks the wind takes to come round to a new heading. */
    public static final int VEER_TICKS = 600;

    public static final float RAIN_BOOST = 0.35f;
    public static final float THUNDER_BOOST = 0.35f;

    public static final double SWELL_TICKS = 900;
    public static final double GUST_TICKS = 140;

    /** The wind at a moment: heading in degrees and strength. */
    public record Wind(float yaw, float strength) {
        /** The ground direction the wind blows toward. */
        public Vec3 direction() {
            float r = yaw * Mth.DEG_TO_RAD;
            return new Vec3(-Mth.sin(r), 0, Mth.cos(r));
        }
    }

    public static Wind at(Level level) {
        // Only a server level has a seed; on the client the wind is computed with seed 0, so it
        // matches the server's only if the seed really is 0.
        long seed = level instanceof ServerLevel s ? s.getSeed() : 0L;
        return at(seed, level.getGameTime(), level.getRainLevel(1), level.getThunderLevel(1));
    }

    public static Wind at(long seed, long time, float rain, float thunder) {
        // floorDiv and floorMod keep a negative time in the right segment with into on [0,
        // SHIFT_TICKS); plain / and % would round toward zero and give a negative offset.
        long segment = Math.floorDiv(time, SHIFT_TICKS);
        long into = Math.floorMod(time, SHIFT_TICKS);
        float from = heading(seed, segment - 1);
        float to = heading(seed, segment);
        // Smoothstep on t: at 300 of 600 ticks t is 0.5 and stays 0.5, at 150 it is 0.25 and
        // becomes 0.156. The veer starts and ends with no jump in rate.
        float t = Mth.clamp(into / (float) VEER_TICKS, 0, 1);
        t = t * t * (3 - 2 * t);
        // Interpolating over the wrapped difference takes the short way round: from 350 to 10
        // turns +20 degrees, not -340.
        float yaw = Mth.wrapDegrees(from + Mth.wrapDegrees(to - from) * t);
        // With full rain and thunder the strength is scaled by 1.7, so it can reach 1.7 against
        // the 1.0 ceiling of gust.
        return new Wind(yaw, gust(seed, time) * (1 + RAIN_BOOST * rain + THUNDER_BOOST * thunder));
    }

    /** The heading while {@code segment} lasts: uniform on the compass. */
    public static float heading(long seed, long segment) {
        return hash01(seed, segment) * 360;
    }

    /** The prevailing strength before weather, on [0.3, 1.0]. */
    public static float gust(long seed, long time) {
        // The two weights add to 0.7 over the 0.3 base, so with noise on [0, 1] the sum stays on
        // [0.3, 1.0]. Each octave XORs the seed with its own constant so swell and gust don't
        // follow each other.
        return 0.3f
            + 0.45f * noise(seed ^ 0x5DEECE66DL, time / SWELL_TICKS)
            + 0.25f * noise(seed ^ 0xB5297A4DL, time / GUST_TICKS);
    }

    // Smoothed value noise on [0, 1].
    private static float noise(long seed, double x) {
        // Math.floor rather than a cast so negative x still picks the lattice cell below it.
        long i = (long) Math.floor(x);
        float f = (float) (x - i);
        f = f * f * (3 - 2 * f);
        return Mth.lerp(f, hash01(seed, i), hash01(seed, i + 1));
    }

    // Mixes seed and n into a float on [0, 1) from the top 24 bits.
    private static float hash01(long seed, long n) {
        long h = seed * 0x9E3779B97F4A7C15L + n * 0xC2B2AE3D27D4EB4FL + 7146057691288625177L;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        // The top 24 bits fit exactly in a float mantissa, so dividing by 2^24 gives an even
        // spread on [0, 1) that never reaches 1.
        return (h >>> 40) / 16_777_216f;
    }

    private TumbleThistleWind() {}
}
