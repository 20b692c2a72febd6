/*
 * Provides a GaitSpec and a float table as public static final constants, set up once during class
 * initialization with SPEC created before REFERENCE, so nothing here runs at call time.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Pre-baked gait spec and reference pose samples for the ice age dog. */
public final class IceAgeDogGait {
    /**
     * The ninth leg floats keep the quarter spacing 0.00, 0.25, 0.50, 0.75, but the tenth do not:
     * 0.00 left_hind, 0.48 left_front, 0.88 right_hind, 0.60 right_front. Front legs use 2.0 and
     * -2.0 as the first float against 1.8 and -1.8 for the hind legs.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0f, 13f, 0f, 14f, 30f,
            0.60f, 0.36f,
            1.8f, 3.0f,
            0.12f, 0.30f,
            0.05f,
            0.5f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind",   1.8f, 2.4f, 5.5f, 4f, 4f, 1f, 0f, -1f, 0.00f, 0.00f, 0.60f, 0.55f),
                    new GaitSpec.Leg("left_front",  2.0f, 2.4f, -4.5f, 4f, 4f, 1f, 0f, 1f, 0.75f, 0.48f, 0.60f, 0.55f),
                    new GaitSpec.Leg("right_hind", -1.8f, 2.4f, 5.5f, 4f, 4f, 1f, 0f, -1f, 0.50f, 0.88f, 0.60f, 0.55f),
                    new GaitSpec.Leg("right_front",-2.0f, 2.4f, -4.5f, 4f, 4f, 1f, 0f, 1f, 0.25f, 0.60f, 0.60f, 0.55f)
            });

    /**
     * Each row has 24 floats. Row four, the only row with nonzero values at positions 5 to 7,
     * repeats its values 8 to 15 at 16 to 23.
     */
    public static final float[][] REFERENCE = {
            new float[]{0.13f, 1.0f, 0f, 0.2f, 0f, 0f, 0f, 0f,   4.1910f, 0.2198f, -0.7271f,  0.5073f,  -5.8578f, -0.8986f, 1.4277f, -0.0437f, 7.7462f, 0.7034f, -0.8919f,  0.0484f,  -3.8840f, -0.3161f, 0.7682f, -0.4521f},
            new float[]{0.61f, 0.7f, 0.4f, -0.5f, 0.05f, 0f, 0f, 0f,   7.0496f, 0.4402f, -0.6728f, -0.0787f, -4.5000f, -0.2400f, 0.3482f, -0.1581f,  5.5785f, -0.0242f, -0.0632f, 0.0374f,  -6.4792f, -0.3531f, 0.1643f, 0.1388f},
            new float[]{0.87f, 1.0f, 1.0f, 1.0f, -0.08f, 0f, 0f, 0f,   3.1145f, 0.6267f, -1.8247f,  0.9205f,  -1.6950f, -0.0226f, 0.9105f, -0.8079f,  4.4994f, 1.0240f, -2.2421f,  0.7332f,  -1.9525f, -0.2888f, 1.5578f, -0.8805f},
            new float[]{0.30f, 0f, 0f, 1.5f, -0.4f, 1.0f, -3.0f, 2.0f,  3.8500f, 1.5743f, -2.4285f,  1.2542f,  -6.1500f, -0.3017f, 1.1355f, -0.4338f,  3.8500f, 1.5743f, -2.4285f,  1.2542f,  -6.1500f, -0.3017f, 1.1355f, -0.4338f}
    };

    private IceAgeDogGait() {}
}
