package com.weltatix.primitivecraft.entity.fauna.gait;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * The gerarus's gait: the leg spec and its reference rows.
 *
 * <p>The left/right legs are mirrored pairs.
 */
public final class GerarusGait {

    /**
     * Holds only constants and is never instantiated. Each REFERENCE row must have 9 + 4 × 6 = 33
     * values, matching the six legs in SPEC. The names end in _front, _middle and _hind, the keys
     * of the model's hop plant; the long hind legs are the jumping pair.
     */
    private GerarusGait() {}

    /** The gait spec with the six legs on the body. */
    public static final InsectGait SPEC = new InsectGait(
            6.0f, 9.0f, 0.62f,
            0.5f, 1.4f, 1.8f,
            0.05f, 0.09f, 0.015f,
            1.0f,
            new InsectGait.Leg[] {
                new InsectGait.Leg("left_front", "body", 1.6f, 0.8f, -2.6f, 3.5f, 4.5f, 1.0f, 2.8f, -3.4f, 0.0f, 0.0f, 0.9f, -0.7f, -0.3f, 0.25f, 1.0f, false, 0, 0, 19.5f, 0),
                new InsectGait.Leg("left_middle", "body", 1.8f, 0.8f, -0.6f, 3.5f, 4.5f, 1.0f, 3.4f, 0.2f, 0.5f, 0.5f, 1.0f, -0.6f, 0, 0.25f, 1.0f, false, 0, 0, 19.5f, 0),
                new InsectGait.Leg("left_hind", "body", 1.8f, 0.6f, 1.0f, 6.0f, 7.0f, 1.0f, 2.6f, 6.0f, 0.0f, 0.0f, 0.25f, -1.0f, 0.25f, 0.25f, 0.8f, false, 0, 0, 19.5f, 0),
                new InsectGait.Leg("right_front", "body", -1.6f, 0.8f, -2.6f, 3.5f, 4.5f, -1.0f, 2.8f, -3.4f, 0.5f, 0.5f, -0.9f, -0.7f, -0.3f, 0.25f, 1.0f, false, 0, 0, 19.5f, 0),
                new InsectGait.Leg("right_middle", "body", -1.8f, 0.8f, -0.6f, 3.5f, 4.5f, -1.0f, 3.4f, 0.2f, 0.0f, 0.0f, -1.0f, -0.6f, 0, 0.25f, 1.0f, false, 0, 0, 19.5f, 0),
                new InsectGait.Leg("right_hind", "body", -1.8f, 0.6f, 1.0f, 6.0f, 7.0f, -1.0f, 2.6f, 6.0f, 0.5f, 0.5f, -0.25f, -1.0f, 0.25f, 0.25f, 0.8f, false, 0, 0, 19.5f, 0),
    });

    /** Reference rows: nine leading values, then four values per leg in leg order. */
    public static final float[][] REFERENCE = new float[][] {
        {0.13f, 1.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, -0.7074f, -0.4194f, -1.3621f, 1.3365f, 0.1368f, 0.3975f, -1.7697f, 1.7497f, 0.9304f, 0.5349f, -1.8347f, 2.0768f, -2.7915f, -0.2174f, -1.2963f, 1.9326f, -3.0941f, -0.1787f, -1.2915f, 1.8362f, 2.0007f, 0.4931f, -1.5062f, 1.6173f},
        {0.61f, 0.700f, 0.400f, 0.060f, -0.400f, 0.150f, 0.000f, 0.000f, 0.000f, -0.2004f, -0.2504f, -1.8469f, 1.8046f, 0.1277f, -0.1170f, -1.7724f, 1.7447f, 1.3138f, 0.4061f, -1.5460f, 1.6386f, -2.2090f, -0.3896f, -1.9257f, 1.3033f, -3.0863f, 0.1537f, -1.3060f, 1.8084f, 2.3600f, 0.3546f, -1.2788f, 2.0290f},
        {0.87f, 1.000f, 1.000f, -0.100f, 0.600f, -0.200f, 0.000f, 0.000f, 0.000f, -1.0562f, -0.5919f, -1.2067f, 1.4579f, -0.2053f, 0.2309f, -2.0484f, 1.9664f, 0.3665f, 0.6946f, -2.4110f, 2.2988f, -2.9470f, -0.1144f, -1.2245f, 1.8129f, 3.0022f, -0.0501f, -0.7041f, 2.1162f, 1.7713f, 0.7109f, -1.5991f, 1.7347f},
        {0.30f, 0.000f, 0.000f, 0.200f, 0.800f, 0.000f, 1.000f, -1.500f, 1.200f, -0.7588f, -1.0975f, -1.4922f, 1.4958f, 0.3437f, -0.5607f, -2.5586f, 2.1395f, 0.8433f, 0.6327f, -2.0899f, 2.2912f, -2.3828f, -1.0975f, -1.6494f, 1.4958f, 2.7979f, -0.5607f, -0.5830f, 2.1395f, 2.2983f, 0.6327f, -1.0517f, 2.2912f},
    };
}
