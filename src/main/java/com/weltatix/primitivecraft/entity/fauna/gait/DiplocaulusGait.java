/*
 * Defines a four-legged gait as static data. SPEC gives the InsectGait constructor ten leading
 * numbers and four legs on "body", and REFERENCE holds four rows of expected values for it. Each
 * row has 25 floats: nine leading values plus four per leg in SPEC order (left_front, left_hind,
 * right_front, right_hind), so the rows must change whenever the legs do. Right legs negate the
 * left's first, sixth and eleventh numbers, while the ninth and tenth go from 0.25 to 0.75 and
 * from 0.0 to 0.5.
 */
package com.weltatix.primitivecraft.entity.fauna.gait;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * The diplocaulus's gait: the leg spec and its reference rows.
 *
 * <p>The left/right legs are mirrored pairs.
 */
public final class DiplocaulusGait {

    /**
     * Private to block instances; both constants are static and built once at class
     * initialization. In the last REFERENCE row, each pair shares its second and fourth values,
     * like -1.0613 and 1.0753.
     */
    private DiplocaulusGait() {}

    /** The gait spec with the four legs on the body. */
    public static final InsectGait SPEC = new InsectGait(
            5f, 6f, 0.72f,
            0.6f, 0.9f, 1.1f,
            0.060f, 0.100f, 0.015f,
            1.0f,
            new InsectGait.Leg[] {
                new InsectGait.Leg("left_front", "body", 3.0f, 1.0f, -2.5f, 2.0f, 2.0f, 1.0f, 2.4f, -0.6f, 0.25f, 0.25f, 0.8f, -0.9f, -0.2f, 0.25f, 1.0f, false, 0, 0, 21f, 0),
                new InsectGait.Leg("left_hind", "body", 2.5f, 1.0f, 2.5f, 2.0f, 2.0f, 1.0f, 2.4f, 0.6f, 0.0f, 0.0f, 0.8f, -0.9f, 0.2f, 0.25f, 1.0f, false, 0, 0, 21f, 0),
                new InsectGait.Leg("right_front", "body", -3.0f, 1.0f, -2.5f, 2.0f, 2.0f, -1.0f, 2.4f, -0.6f, 0.75f, 0.75f, -0.8f, -0.9f, -0.2f, 0.25f, 1.0f, false, 0, 0, 21f, 0),
                new InsectGait.Leg("right_hind", "body", -2.5f, 1.0f, 2.5f, 2.0f, 2.0f, -1.0f, 2.4f, 0.6f, 0.5f, 0.5f, -0.8f, -0.9f, 0.2f, 0.25f, 1.0f, false, 0, 0, 21f, 0),
    });

    /** Reference rows: nine leading values, then four values per leg in leg order. */
    public static final float[][] REFERENCE = new float[][] {
        {0.13f, 1.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, -0.2221f, -0.0002f, -1.6712f, 1.4363f, -0.0230f, -0.2549f, -1.6361f, 1.4297f, -2.8645f, -0.2545f, -1.1359f, 1.6305f, 2.5830f, 0.1893f, -1.7523f, 0.9544f},
        {0.61f, 0.700f, 0.400f, 0.060f, -0.400f, 0.150f, 0.000f, 0.000f, 0.000f, -0.0484f, -0.0355f, -1.8004f, 1.3323f, 0.7153f, -0.0496f, -1.1749f, 0.8272f, -2.6124f, -0.1489f, -1.6452f, 1.3958f, -2.8735f, -0.2306f, -1.9208f, 0.7915f},
        {0.87f, 1.000f, 1.000f, -0.100f, 0.600f, -0.200f, 0.000f, 0.000f, 0.000f, -0.8630f, -0.2360f, -1.3782f, 1.2162f, -0.1553f, -0.4904f, -2.1563f, 1.4441f, 2.4985f, 0.5038f, -1.8471f, 0.7888f, 2.4751f, 0.6287f, -1.4203f, 1.6292f},
        {0.30f, 0.000f, 0.000f, 0.200f, 0.800f, 0.000f, 1.000f, -1.500f, 1.200f, -0.4463f, -1.0613f, -1.9323f, 1.0753f, 0.2032f, -0.7415f, -2.3343f, 1.7048f, -2.6952f, -1.0613f, -1.2093f, 1.0753f, 2.9384f, -0.7415f, -0.8073f, 1.7048f},
    };
}
