package com.weltatix.primitivecraft.entity.fauna.gait;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * The isotelus's gait: the leg spec and its reference rows.
 *
 * <p>The left/right legs are mirrored pairs.
 */
public final class IsotelusGait {

    /**
     * Holds only constants and is never instantiated. With ten legs, each REFERENCE row has 9 +
     * 4 × 10 = 49 values. The legs hang from the cephalon (pivot 0, 21, -6) and reach back under
     * the thorax, in SPEC order left_leg_1..left_leg_5, then right_leg_1..right_leg_5. Each pair
     * steps 0.2 of a cycle ahead of the pair behind it, a wave running from tail to head.
     */
    private IsotelusGait() {}

    /** The gait spec with the ten legs under the cephalon. */
    public static final InsectGait SPEC = new InsectGait(
            4.0f, 6.0f, 0.65f,
            0.55f, 0.8f, 1.1f,
            0.05f, 0.1f, 0.015f,
            1.0f,
            new InsectGait.Leg[] {
                new InsectGait.Leg("left_leg_1", "cephalon", 2.5f, 1.5f, -1.0f, 2.5f, 3.0f, 1.0f, 2.2f, -0.8f, 0.0f, 0.0f, 0.5f, -1.0f, 0, 0.25f, 1.0f, false, 0, 0, 21.0f, -6.0f),
                new InsectGait.Leg("left_leg_2", "cephalon", 3.0f, 1.5f, 1.5f, 2.5f, 3.0f, 1.0f, 2.2f, -0.3f, 0.8f, 0.8f, 0.5f, -1.0f, 0, 0.25f, 1.0f, false, 0, 0, 21.0f, -6.0f),
                new InsectGait.Leg("left_leg_3", "cephalon", 3.0f, 1.5f, 4.0f, 2.5f, 3.0f, 1.0f, 2.2f, 0, 0.6f, 0.6f, 0.5f, -1.0f, 0, 0.25f, 1.0f, false, 0, 0, 21.0f, -6.0f),
                new InsectGait.Leg("left_leg_4", "cephalon", 3.0f, 1.5f, 6.5f, 2.5f, 3.0f, 1.0f, 2.2f, 0.3f, 0.4f, 0.4f, 0.5f, -1.0f, 0, 0.25f, 1.0f, false, 0, 0, 21.0f, -6.0f),
                new InsectGait.Leg("left_leg_5", "cephalon", 2.5f, 1.5f, 9.0f, 2.5f, 3.0f, 1.0f, 2.2f, 0.8f, 0.2f, 0.2f, 0.5f, -1.0f, 0, 0.25f, 1.0f, false, 0, 0, 21.0f, -6.0f),
                new InsectGait.Leg("right_leg_1", "cephalon", -2.5f, 1.5f, -1.0f, 2.5f, 3.0f, -1.0f, 2.2f, -0.8f, 0.5f, 0.5f, -0.5f, -1.0f, 0, 0.25f, 1.0f, false, 0, 0, 21.0f, -6.0f),
                new InsectGait.Leg("right_leg_2", "cephalon", -3.0f, 1.5f, 1.5f, 2.5f, 3.0f, -1.0f, 2.2f, -0.3f, 0.3f, 0.3f, -0.5f, -1.0f, 0, 0.25f, 1.0f, false, 0, 0, 21.0f, -6.0f),
                new InsectGait.Leg("right_leg_3", "cephalon", -3.0f, 1.5f, 4.0f, 2.5f, 3.0f, -1.0f, 2.2f, 0, 0.1f, 0.1f, -0.5f, -1.0f, 0, 0.25f, 1.0f, false, 0, 0, 21.0f, -6.0f),
                new InsectGait.Leg("right_leg_4", "cephalon", -3.0f, 1.5f, 6.5f, 2.5f, 3.0f, -1.0f, 2.2f, 0.3f, 0.9f, 0.9f, -0.5f, -1.0f, 0, 0.25f, 1.0f, false, 0, 0, 21.0f, -6.0f),
                new InsectGait.Leg("right_leg_5", "cephalon", -2.5f, 1.5f, 9.0f, 2.5f, 3.0f, -1.0f, 2.2f, 0.8f, 0.7f, 0.7f, -0.5f, -1.0f, 0, 0.25f, 1.0f, false, 0, 0, 21.0f, -6.0f),
    });

    /** Reference rows: nine leading values, then four values per leg in leg order. */
    public static final float[][] REFERENCE = new float[][] {
        {0.13f, 1.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, -0.2759f, -0.4924f, -2.1383f, 2.0080f, -0.1355f, -0.5121f, -2.4066f, 2.1313f, 0.0654f, 0.3987f, -2.5109f, 2.2083f, 0.1753f, 0.3806f, -2.2330f, 2.1016f, 0.1203f, 0.2905f, -2.2786f, 2.1472f, 3.0838f, 0.1543f, -0.8236f, 2.1872f, 3.1255f, 0.0446f, -0.8107f, 2.2005f, -3.0895f, -0.1400f, -0.8211f, 2.1898f, -3.0109f, -0.3095f, -0.8710f, 2.1391f, -3.1398f, 0.3294f, -0.4581f, 2.2702f},
        {0.61f, 0.700f, 0.400f, 0.060f, -0.400f, 0.150f, 0.000f, 0.000f, 0.000f, 0.2491f, 0.1789f, -2.1140f, 2.0472f, 0.2554f, 0.1574f, -2.0538f, 2.1366f, 0.1867f, 0.0379f, -1.9873f, 2.2163f, 0.0737f, -0.0966f, -1.8740f, 2.2526f, 0.6310f, 0.4983f, -1.8107f, 2.3692f, -2.5681f, -0.5970f, -1.3001f, 1.8830f, -2.7531f, -0.5686f, -1.0918f, 1.9037f, -3.0877f, -0.0738f, -0.9468f, 1.9158f, -3.1179f, -0.0054f, -1.2366f, 1.6004f, -3.0956f, -0.0209f, -1.3410f, 1.3950f},
        {0.87f, 1.000f, 1.000f, -0.100f, 0.600f, -0.200f, 0.000f, 0.000f, 0.000f, -0.4519f, -0.9711f, -2.2551f, 2.0079f, -0.1849f, -0.0021f, -2.9557f, 2.1827f, -0.1643f, 0.1643f, -2.6014f, 1.9381f, -0.1951f, -0.1163f, -2.5390f, 1.7650f, -0.2451f, -0.2417f, -2.4037f, 1.4967f, 3.0823f, 0.3698f, -0.6189f, 2.1643f, -3.1306f, 0.1484f, -0.3854f, 2.3938f, 3.0300f, -0.2735f, -0.0577f, 2.5448f, -1.7098f, 0.8513f, 1.0122f, 2.4402f, 1.1876f, 1.1847f, -2.3818f, 1.8372f},
        {0.30f, 0.000f, 0.000f, 0.200f, 0.800f, 0.000f, 1.000f, -1.500f, 1.200f, 0.3025f, -1.1099f, -2.9204f, 1.7526f, 0.3255f, -0.9230f, -2.9440f, 1.9790f, 0.2191f, -0.7919f, -2.8022f, 2.0907f, 0.1107f, -0.6552f, -2.6170f, 2.1501f, 0.0605f, -0.4445f, -2.4249f, 2.1813f, 2.8391f, -1.1099f, -0.2212f, 1.7526f, 2.8161f, -0.9230f, -0.1976f, 1.9790f, 2.9225f, -0.7919f, -0.3394f, 2.0907f, 3.0309f, -0.6552f, -0.5246f, 2.1501f, 3.0811f, -0.4445f, -0.7167f, 2.1813f},
    };
}
