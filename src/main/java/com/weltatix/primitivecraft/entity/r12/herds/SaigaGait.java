/*
 * Holds the saiga's gait data as two static constants: SPEC, the GaitSpec handed to Saiga at
 * construction, and REFERENCE, a table of reference pose rows. The class has no behaviour and
 * cannot be instantiated; its values are read directly by other code.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/**
 * The saiga gait: the gait spec with its four legs, plus the reference
 * pose table.
 */
public final class SaigaGait {
    /**
     * Thirteen scalar values, then four legs named after the leg bone prefixes in SaigaPose.TREE.
     * Left and right legs differ only in the sign of their second value (2 vs -2), and hind and
     * front legs differ in the fourth value (7 vs -6.5) and the ninth (-1 vs 1); the tenth values
     * are 0, 0.75, 0.5 and 0.25.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0.00f, 13.00f, 0.00f,  15.00f, 34.00f, 0.620f, 0.320f, 1.80f, 3.20f,
            0.150f, 0.320f, 0.040f, 0.550f,
            new GaitSpec.Leg[] {
                new GaitSpec.Leg("left_hind",   2f,  3f,   7f,  4f,  3.5f, 1.5f,   0f, -1f,  0.00f, 0.00f, 0.7f, 0.6f),
                new GaitSpec.Leg("left_front",  2f,  3f,  -6.5f, 4f, 3.5f, 1.5f,   0f,  1f,  0.75f, 0.58f, 0.7f, 0.6f),
                new GaitSpec.Leg("right_hind", -2f,  3f,   7f,  4f,  3.5f, 1.5f,   0f, -1f,  0.50f, 0.88f, 0.7f, 0.6f),
                new GaitSpec.Leg("right_front",-2f,  3f,  -6.5f, 4f, 3.5f, 1.5f,   0f,  1f,  0.25f, 0.46f, 0.7f, 0.6f)
            });
    /**
     * Four rows of 24 floats each: five values, three integer-valued entries (0,0,0 in the first
     * three rows, 1,-3,2 in the last), then sixteen values; in the last row the second eight
     * repeat the first eight.
     */
    public static final float[][] REFERENCE = new float[][] {
                { 0.13f,  1.00f, 0.00f, 0.20f, 0.00f,  0,0,0,  5.3800f, 0.3411f, -1.1038f, 0.7627f, -8.0260f, -0.9931f,  1.7229f, -0.1438f,  9.7805f, 0.7959f, -1.0870f,  0.2332f, -5.8700f, -0.4621f,  1.1430f, -0.6809f },
                { 0.61f,  0.70f, 0.40f,-0.50f, 0.05f,  0,0,0,  8.8284f, 0.6068f, -1.0565f, 0.0874f, -6.1013f, -0.4675f,  0.9346f, -0.5171f,  7.1139f, 0.1223f, -0.3885f,  0.2162f, -8.7276f, -0.8672f,  1.1888f, -0.2028f },
                { 0.87f,  1.00f, 1.00f, 1.00f, -0.08f, 0,0,0,  4.3072f, 0.5909f, -2.1195f, 1.2130f, -3.8072f, -0.2952f,  1.8648f, -1.0941f,  5.6816f, 0.8564f, -2.5560f,  1.1392f, -3.2395f, -0.0880f,  1.2391f, -1.0388f },
                { 0.30f,  0.00f, 0.00f, 1.50f, -0.40f, 1,-3,2,  5.2000f, 1.7176f, -2.8284f, 1.5108f, -8.3000f, -0.1896f,  1.0443f, -0.4547f,  5.2000f, 1.7176f, -2.8284f, 1.5108f, -8.3000f, -0.1896f,  1.0443f, -0.4547f }
            };

    private SaigaGait() {}
}
