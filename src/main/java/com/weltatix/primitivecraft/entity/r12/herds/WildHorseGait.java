/*
 * Holds the wild horse's gait data as two static constants: SPEC, the GaitSpec passed to
 * WildHorse, and REFERENCE, a table of reference pose rows. The layout matches SaigaGait entry for
 * entry, so code reading either species can use the same indexes.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/**
 * The wild-horse gait: the gait spec with its four legs, plus the
 * reference pose table.
 */
public final class WildHorseGait {
    /**
     * Same structure as the saiga spec; the leg offsets are larger (3 and 3.2 against 2, 10 and
     * -9.5 against 7 and -6.5), while the last four values of each leg equal the saiga's.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0.00f, 6.00f, 0.00f, 26.00f, 56.00f, 0.620f, 0.340f, 2.60f, 4.60f,
            0.140f, 0.300f, 0.040f, 0.550f,
            new GaitSpec.Leg[] {
                new GaitSpec.Leg("left_hind",   3f, 4.5f,  10f,  6.5f, 6f, 2f,   0f, -1f,  0.00f, 0.00f, 0.7f, 0.6f),
                new GaitSpec.Leg("left_front",  3.2f, 4.5f, -9.5f, 6.5f, 6f, 2f,   0f,  1f,  0.75f, 0.58f, 0.7f, 0.6f),
                new GaitSpec.Leg("right_hind", -3f, 4.5f,  10f,  6.5f, 6f, 2f,   0f, -1f,  0.50f, 0.88f, 0.7f, 0.6f),
                new GaitSpec.Leg("right_front",-3.2f, 4.5f, -9.5f, 6.5f, 6f, 2f,   0f,  1f,  0.25f, 0.46f, 0.7f, 0.6f)
            });
    /**
     * Four rows of 24 floats each; the first eight entries of every row are identical to the
     * matching SaigaGait.REFERENCE row, and only the sixteen values after them differ.
     */
    public static final float[][] REFERENCE = new float[][] {
                { 0.13f, 1.00f, 0.00f, 0.20f, 0.00f,  0,0,0,  7.1920f, 0.2307f, -0.8247f, 0.5940f, -12.1450f, -0.8883f, 1.4668f, 0.0075f, 14.8195f, 0.6599f, -0.7890f, 0.0712f, -8.4080f, -0.3547f, 0.8755f, -0.5208f },
                { 0.61f, 0.70f, 0.40f,-0.50f, 0.05f,  0,0,0, 13.2240f, 0.5281f, -0.8498f, -0.0253f, -8.8935f, -0.4091f, 0.7802f, -0.4211f, 10.1277f, -0.0298f, -0.0633f, 0.0431f, -13.2974f, -0.8025f, 1.0344f, -0.1104f },
                { 0.87f, 1.00f, 1.00f, 1.00f, -0.08f, 0,0,0,  5.3471f, 0.5662f, -1.7746f, 0.8823f, -4.5533f, -0.2127f, 1.4602f, -0.8175f, 7.8771f, 0.9185f, -2.1963f, 0.7079f, -4.1240f, 0.0485f, 0.7920f, -0.7604f },
                { 0.30f, 0.00f, 0.00f, 1.50f, -0.40f, 1,-3,2,  8.2000f, 1.6774f, -2.2694f, 0.9920f, -11.3000f, 0.3430f, 0.0633f, -0.0063f,  8.2000f, 1.6774f, -2.2694f, 0.9920f, -11.3000f, 0.3430f, 0.0633f, -0.0063f }
            };

    /**
     * Holds constants only, so a private constructor blocks instantiation.
     */
    private WildHorseGait() {}
}
