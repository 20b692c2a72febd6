/*
 * Holds the yeti gait as SPEC, a GaitSpec of thirteen scalars and four legs, and REFERENCE, four
 * rows of 8 style values plus a 4-value block per leg, 24 floats each. Blocks follow the Leg
 * array's order, so left_front (i = 1) sits at indices 12–15, and changing that order or count
 * means rewriting every row. As in the other gait classes, the last row repeats the left legs'
 * blocks for the right legs.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Yeti gait. */
public final class YetiGait {

    /**
     * Private so the class is never instantiated.
     */
    private YetiGait() {}

    /**
     * Unlike the other quadrupeds here, the thirteenth scalar is 1.0 rather than 0.5, and the
     * eighth leg float is 1 for hind legs and -1 for front legs. Only the front legs take a
     * nonzero seventh float (-4). Left and right legs still differ only in the first float's sign
     * and in the ninth and tenth floats.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0f,
            4.8f,
            12.0f,
            22.0f,
            40.0f,
            0.70f, 0.45f,
            3.0f, 5.0f,
            0.12f, 0.22f, 0.03f,
            1.0f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind",    7.36f,  0.0f, 0.8f, 10.0f, 10.0f,  3.0f,
                            0f,  1f,   0.0f,  0.0f,  0.10f, 0.35f),
                    new GaitSpec.Leg("left_front",  12.0f, -17.28f, -15.36f, 17.0f, 17.0f, 5.0f,
                            -4f, -1f, 0.75f, 0.5f,   0.05f, 0.35f),
                    new GaitSpec.Leg("right_hind", -7.36f,  0.0f, 0.8f, 10.0f, 10.0f,  3.0f,
                            0f,  1f,   0.5f, 0.12f,  0.10f, 0.35f),
                    new GaitSpec.Leg("right_front",-12.0f, -17.28f, -15.36f, 17.0f, 17.0f, 5.0f,
                            -4f, -1f, 0.25f, 0.62f,  0.05f, 0.35f),
            });

    // Each row: 8 shared style values, then 4 values per leg in SPEC order.
    public static final float[][] REFERENCE = {
            new float[]{
                    0.130f, 1.000f,  0.000f, 0.200f, 0.000f,  0.000f, 0.000f, 0.000f,
                    -0.894f, -0.8117f, 1.235f, -0.4234f, -16.1928f, 0.3586f, -1.1026f, 0.6964f,
                    2.956f, -0.356f, 1.2024f, -0.8464f, -15.129f, 0.2735f, -0.7744f, 0.5009f,
            },
            new float[]{
                    0.610f, 0.700f,  0.400f, -0.500f, 0.050f,  0.000f, 0.000f, 0.000f,
                    2.9396f, -0.3599f, 1.0891f, -0.7737f, -15.6462f, 0.2264f, -0.7882f, 0.5118f,
                    -1.2305f, -0.9095f, 1.2496f, -0.3674f, -17.449f, 0.083f, -0.7112f, 0.5782f,
            },
            new float[]{
                    0.870f, 1.000f,  1.000f, 1.000f, -0.080f,  0.000f, 0.000f, 0.000f,
                    -1.5207f, -1.1498f, 1.7661f, -0.4687f, -13.330f, 0.4108f, -0.7665f, 0.4357f,
                    -2.3449f, -0.9165f, 1.2542f, -0.2519f, -12.2919f, 0.5616f, -0.9449f, 0.4519f,
            },
            new float[]{
                    0.300f, 0.000f,  0.000f, 1.500f, -0.400f,  1.000f, -3.000f, 2.000f,
                    -0.250f, -0.6193f, 1.7332f, -0.7139f, -16.410f, 0.0311f, -0.0632f, 0.4321f,
                    -0.250f, -0.6193f, 1.7332f, -0.7139f, -16.410f, 0.0311f, -0.0632f, 0.4321f,
            },
    };

}
