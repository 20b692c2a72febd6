/*
 * Holds two constants built once at class initialization: a GaitSpec of thirteen floats plus four
 * named legs, and a four-row float table, both read through the class name since the private
 * constructor leaves no instance.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Pre-baked gait spec and reference pose samples for the glyptodon. */
public final class GlyptodonGait {
    /**
     * Each Leg takes a name and twelve floats, and the right legs negate the first float of their
     * left partner. The ninth floats step by quarters (0.00 left_hind, 0.25 right_front, 0.50
     * right_hind, 0.75 left_front), while the tenth are only 0.00 or 0.50.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0f, 13f, 0f, 8f, 12f,
            0.66f, 0.48f,
            1.6f, 2.2f,
            0.09f, 0.16f,
            0.025f,
            0.5f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind", 3.8f, 3.2f, 5.5f, 3.5f, 3.5f, 1.0f, 0f, -1f,
                                     0.00f, 0.00f, 0.10f, 0.50f),
                    new GaitSpec.Leg("left_front", 3.8f, 3.2f, -5.5f, 3.5f, 3.5f, 1.0f, 0f, 1f,
                                     0.75f, 0.50f, 0.10f, 0.50f),
                    new GaitSpec.Leg("right_hind", -3.8f, 3.2f, 5.5f, 3.5f, 3.5f, 1.0f, 0f, -1f,
                                     0.50f, 0.50f, 0.10f, 0.50f),
                    new GaitSpec.Leg("right_front", -3.8f, 3.2f, -5.5f, 3.5f, 3.5f, 1.0f, 0f, 1f,
                                     0.25f, 0.00f, 0.10f, 0.50f)
            });

    /**
     * Each row holds 24 floats: the same eight leading values, row for row, as the other gait
     * tables here, then four groups of four. In the last row, values 8 to 15 recur unchanged at 16
     * to 23.
     */
    public static final float[][] REFERENCE = {
            new float[]{0.13f, 1.0f, 0f, 0.2f, 0f, 0f, 0f, 0f,   4.7f,   0.1977f, -0.6367f,  0.4390f,  -6.0884f, -0.8466f,  1.4665f, -0.5303f,   6.7f,   0.4696f, -0.5795f,  0.1099f,  -5.3000f, -0.3081f, 0.6768f, -0.3687f},
            new float[]{0.61f, 0.7f, 0.4f, -0.5f, 0.05f, 0f, 0f, 0f,   6.4740f, 0.0921f, -0.0632f, -0.0905f, -5.6142f, -0.1216f,  0.0632f,  0.0084f,  4.8818f, -0.1203f, -0.0632f,  0.1336f,  -5.2468f, -0.6299f, 1.1898f, -0.5422f},
            new float[]{0.87f, 1.0f, 1.0f, 1.0f, -0.08f, 0f, 0f, 0f,   4.4818f, 0.8585f, -1.9364f,  1.0872f,  -4.7200f, -0.2169f,  0.9209f, -0.6239f,  6.2800f, 0.9633f, -1.3739f,  0.4906f,  -6.5182f, -0.8901f, 1.6149f, -0.5742f},
            new float[]{0.30f, 0f, 0f, 1.5f, -0.4f, 1.0f, -3.0f, 2.0f,  4.0000f, 1.7127f, -2.5633f,  1.2506f,  -7.0000f, -0.1688f,  0.8821f, -0.3133f,  4.0000f, 1.7127f, -2.5633f,  1.2506f,  -7.0000f, -0.1688f, 0.8821f, -0.3133f}
    };

    /**
     * Private, so the class only ever acts as a holder for its two static fields.
     */
    private GlyptodonGait() {}
}
