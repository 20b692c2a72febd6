/*
 * Holds one gait description as static data. SPEC passes ten leading numbers and six legs, all
 * attached to "body", to the InsectGait constructor. REFERENCE gives four rows of expected values
 * for that spec. Each row has 33 floats: nine leading values, then four per leg in the order the
 * legs appear in SPEC. Adding, removing or reordering a leg therefore means rewriting every row.
 * Each right leg copies its left partner except that the first, sixth and eleventh numbers change
 * sign, and the equal ninth and tenth numbers differ by 0.5, as the front pair's 0.0 against 0.5
 * shows.
 */
package com.weltatix.primitivecraft.entity.fauna.gait;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * The cave cricket's gait: the leg spec and its reference rows.
 *
 * <p>The left/right legs are mirrored pairs.
 */
public final class CaveCricketGait {

    /**
     * Private, so no instance is ever made; both constants are static and are built once during
     * class initialization. In the last REFERENCE row, each right leg's second and fourth values
     * repeat its left partner's, for example -1.1361 and 1.5911 for the front pair.
     */
    private CaveCricketGait() {}

    /** The gait spec with the six legs on the body. */
    public static final InsectGait SPEC = new InsectGait(
            6f, 9f, 0.62f,
            0.5f, 1.4f, 1.8f,
            0.050f, 0.090f, 0.015f,
            1.0f,
            new InsectGait.Leg[] {
                new InsectGait.Leg("left_front", "body", 1.5f, 0.9f, -2.2f, 3.5f, 4.5f, 1.0f, 2.6f, -3.2f, 0.0f, 0.0f, 0.9f, -0.7f, -0.3f, 0.25f, 1.0f, false, 0, 0, 19.5f, 0),
                new InsectGait.Leg("left_middle", "body", 1.7f, 0.9f, -0.2f, 3.5f, 4.5f, 1.0f, 3.2f, 0.4f, 0.5f, 0.5f, 1.0f, -0.6f, 0, 0.25f, 1.0f, false, 0, 0, 19.5f, 0),
                new InsectGait.Leg("left_hind", "body", 1.7f, 0.6f, 1.4f, 6.5f, 7.5f, 1.0f, 2.4f, 6.6f, 0.0f, 0.0f, 0.25f, -1.0f, 0.25f, 0.25f, 0.8f, false, 0, 0, 19.5f, 0),
                new InsectGait.Leg("right_front", "body", -1.5f, 0.9f, -2.2f, 3.5f, 4.5f, -1.0f, 2.6f, -3.2f, 0.5f, 0.5f, -0.9f, -0.7f, -0.3f, 0.25f, 1.0f, false, 0, 0, 19.5f, 0),
                new InsectGait.Leg("right_middle", "body", -1.7f, 0.9f, -0.2f, 3.5f, 4.5f, -1.0f, 3.2f, 0.4f, 0.0f, 0.0f, -1.0f, -0.6f, 0, 0.25f, 1.0f, false, 0, 0, 19.5f, 0),
                new InsectGait.Leg("right_hind", "body", -1.7f, 0.6f, 1.4f, 6.5f, 7.5f, -1.0f, 2.4f, 6.6f, 0.5f, 0.5f, -0.25f, -1.0f, 0.25f, 0.25f, 0.8f, false, 0, 0, 19.5f, 0),
    });

    /** Reference rows: nine leading values, then four values per leg in leg order. */
    public static final float[][] REFERENCE = new float[][] {
        {0.13f, 1.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, -0.6908f, -0.4560f, -1.4054f, 1.4498f, 0.1541f, 0.4474f, -1.7665f, 1.7858f, 0.9898f, 0.5928f, -1.8017f, 2.0967f, -2.8054f, -0.2073f, -1.2604f, 2.0125f, -3.1089f, -0.1458f, -1.2519f, 1.9132f, 1.9626f, 0.5361f, -1.5234f, 1.6593f},
        {0.61f, 0.700f, 0.400f, 0.060f, -0.400f, 0.150f, 0.000f, 0.000f, 0.000f, -0.1891f, -0.2452f, -1.8782f, 1.8959f, 0.1408f, -0.0821f, -1.7927f, 1.8252f, 1.3604f, 0.4456f, -1.5177f, 1.6824f, -2.2255f, -0.4256f, -1.8912f, 1.4057f, -3.0995f, 0.2015f, -1.2980f, 1.8365f, 2.3129f, 0.4127f, -1.2909f, 2.0489f},
        {0.87f, 1.000f, 1.000f, -0.100f, 0.600f, -0.200f, 0.000f, 0.000f, 0.000f, -1.0378f, -0.6598f, -1.2433f, 1.5692f, -0.2099f, 0.2895f, -2.0888f, 2.0036f, 0.4023f, 0.7712f, -2.3894f, 2.2944f, -2.9559f, -0.1147f, -1.1681f, 1.9259f, 3.0132f, -0.0015f, -0.6224f, 2.2187f, 1.7059f, 0.7482f, -1.6486f, 1.7723f},
        {0.30f, 0.000f, 0.000f, 0.200f, 0.800f, 0.000f, 1.000f, -1.500f, 1.200f, -0.7037f, -1.1361f, -1.5554f, 1.5911f, 0.3514f, -0.5111f, -2.5984f, 2.2123f, 0.9185f, 0.6748f, -2.0040f, 2.2853f, -2.4379f, -1.1361f, -1.5862f, 1.5911f, 2.7902f, -0.5111f, -0.5432f, 2.2123f, 2.2231f, 0.6748f, -1.1376f, 2.2853f},
    };
}
