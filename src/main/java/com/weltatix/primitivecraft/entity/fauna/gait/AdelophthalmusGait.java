package com.weltatix.primitivecraft.entity.fauna.gait;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * The adelophthalmus's gait: the leg spec and its reference rows.
 *
 * <p>The left/right legs are mirrored pairs.
 */
public final class AdelophthalmusGait {

    /**
     * Holds only constants and is never instantiated. With six walking legs, each REFERENCE row has
     * 9 + 4 × 6 = 33 values. The legs hang from the body (pivot 0, 21, 0), in SPEC order
     * left_leg_1..left_leg_3, then right_leg_1..right_leg_3; the grabs and paddles are not gait legs.
     */
    private AdelophthalmusGait() {}

    /** The gait spec with the six walking legs on the body. */
    public static final InsectGait SPEC = new InsectGait(
            5.0f, 7.0f, 0.6f,
            0.5f, 1.0f, 1.4f,
            0.06f, 0.12f, 0.02f,
            1.0f,
            new InsectGait.Leg[] {
                new InsectGait.Leg("left_leg_1", "body", 2.0f, 1.0f, -3.0f, 2.5f, 3.5f, 1.0f, 2.6f, -2.0f, 0.0f, 0.0f, 0.6f, -1.0f, -0.3f, 0.25f, 1.0f, false, 0, 0, 21.0f, 0),
                new InsectGait.Leg("left_leg_2", "body", 2.4f, 1.0f, -1.8f, 2.5f, 3.5f, 1.0f, 2.6f, 0, 0.5f, 0.5f, 0.6f, -1.0f, 0, 0.25f, 1.0f, false, 0, 0, 21.0f, 0),
                new InsectGait.Leg("left_leg_3", "body", 2.6f, 1.0f, -0.4f, 2.5f, 3.5f, 1.0f, 2.6f, 2.0f, 0.0f, 0.0f, 0.6f, -1.0f, 0.3f, 0.25f, 1.0f, false, 0, 0, 21.0f, 0),
                new InsectGait.Leg("right_leg_1", "body", -2.0f, 1.0f, -3.0f, 2.5f, 3.5f, -1.0f, 2.6f, -2.0f, 0.5f, 0.5f, -0.6f, -1.0f, -0.3f, 0.25f, 1.0f, false, 0, 0, 21.0f, 0),
                new InsectGait.Leg("right_leg_2", "body", -2.4f, 1.0f, -1.8f, 2.5f, 3.5f, -1.0f, 2.6f, 0, 0.0f, 0.0f, -0.6f, -1.0f, 0, 0.25f, 1.0f, false, 0, 0, 21.0f, 0),
                new InsectGait.Leg("right_leg_3", "body", -2.6f, 1.0f, -0.4f, 2.5f, 3.5f, -1.0f, 2.6f, 2.0f, 0.5f, 0.5f, -0.6f, -1.0f, 0.3f, 0.25f, 1.0f, false, 0, 0, 21.0f, 0),
    });

    /** Reference rows: nine leading values, then four values per leg in leg order. */
    public static final float[][] REFERENCE = new float[][] {
        {0.13f, 1.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, -0.6188f, -0.4822f, -1.8792f, 1.6025f, 0.1442f, 0.4291f, -2.2655f, 2.0019f, 0.3491f, 0.2578f, -2.2355f, 2.0046f, -2.8634f, -0.1205f, -0.7440f, 2.1208f, -3.0528f, -0.2502f, -0.8855f, 2.0427f, 2.4183f, 0.5260f, -1.3734f, 1.4262f},
        {0.61f, 0.700f, 0.400f, 0.060f, -0.400f, 0.150f, 0.000f, 0.000f, 0.000f, -0.1447f, -0.0529f, -2.2665f, 1.9051f, 0.1070f, -0.0737f, -2.1483f, 1.9098f, 0.8988f, 0.3924f, -1.6376f, 1.3654f, -2.2479f, -0.5716f, -1.4782f, 1.5885f, -3.1323f, 0.0552f, -0.8363f, 2.1384f, 2.8901f, 0.0121f, -1.0167f, 1.9569f},
        {0.87f, 1.000f, 1.000f, -0.100f, 0.600f, -0.200f, 0.000f, 0.000f, 0.000f, -1.0089f, -0.8340f, -1.6818f, 1.6534f, -0.1854f, 0.0494f, -2.5359f, 2.2789f, 0.0929f, -0.0526f, -3.0159f, 2.3118f, -2.9319f, 0.1101f, -0.8114f, 1.8759f, 3.1229f, -0.0119f, -0.3415f, 2.0986f, 2.2478f, 0.7143f, -1.4134f, 1.4356f},
        {0.30f, 0.000f, 0.000f, 0.200f, 0.800f, 0.000f, 1.000f, -1.500f, 1.200f, -0.3083f, -1.1298f, -2.3150f, 1.3945f, 0.5608f, -0.6770f, 3.0567f, 2.0705f, 0.4409f, 0.1026f, 3.1129f, 2.2922f, -2.8333f, -1.1298f, -0.8266f, 1.3945f, 2.5808f, -0.6770f, 0.0849f, 2.0705f, 2.7007f, 0.1026f, 0.0287f, 2.2922f},
    };
}
