package com.weltatix.primitivecraft.entity.fauna.gait;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * The neoglyphea's gait: the leg spec and its reference rows.
 *
 * <p>The left/right legs are mirrored pairs.
 */
public final class NeoglypheaGait {

    /**
     * Holds only constants and is never instantiated. With eight walking legs, each REFERENCE row
     * has 9 + 4 × 8 = 41 values. The legs hang from the body (pivot 0, 20, 0), in SPEC order
     * left_leg_1..left_leg_4, then right_leg_1..right_leg_4; the arms are not gait legs.
     */
    private NeoglypheaGait() {}

    /** The gait spec with the eight walking legs on the body. */
    public static final InsectGait SPEC = new InsectGait(
            6.0f, 8.0f, 0.62f,
            0.5f, 1.2f, 1.6f,
            0.06f, 0.12f, 0.02f,
            1.0f,
            new InsectGait.Leg[] {
                new InsectGait.Leg("left_leg_1", "body", 2.5f, 1.5f, -2.5f, 3.0f, 4.0f, 1.0f, 3.0f, -2.0f, 0.0f, 0.0f, 0.8f, -1.0f, -0.3f, 0.25f, 1.0f, false, 0, 0, 20.0f, 0),
                new InsectGait.Leg("left_leg_2", "body", 2.8f, 1.5f, -1.0f, 3.0f, 4.0f, 1.0f, 3.0f, -0.7f, 0.5f, 0.5f, 0.8f, -1.0f, -0.1f, 0.25f, 1.0f, false, 0, 0, 20.0f, 0),
                new InsectGait.Leg("left_leg_3", "body", 2.8f, 1.5f, 0.5f, 3.0f, 4.0f, 1.0f, 3.0f, 0.7f, 0.0f, 0.0f, 0.8f, -1.0f, 0.1f, 0.25f, 1.0f, false, 0, 0, 20.0f, 0),
                new InsectGait.Leg("left_leg_4", "body", 2.5f, 1.5f, 2.0f, 3.0f, 4.0f, 1.0f, 3.0f, 2.0f, 0.5f, 0.5f, 0.8f, -1.0f, 0.3f, 0.25f, 1.0f, false, 0, 0, 20.0f, 0),
                new InsectGait.Leg("right_leg_1", "body", -2.5f, 1.5f, -2.5f, 3.0f, 4.0f, -1.0f, 3.0f, -2.0f, 0.5f, 0.5f, -0.8f, -1.0f, -0.3f, 0.25f, 1.0f, false, 0, 0, 20.0f, 0),
                new InsectGait.Leg("right_leg_2", "body", -2.8f, 1.5f, -1.0f, 3.0f, 4.0f, -1.0f, 3.0f, -0.7f, 0.0f, 0.0f, -0.8f, -1.0f, -0.1f, 0.25f, 1.0f, false, 0, 0, 20.0f, 0),
                new InsectGait.Leg("right_leg_3", "body", -2.8f, 1.5f, 0.5f, 3.0f, 4.0f, -1.0f, 3.0f, 0.7f, 0.5f, 0.5f, -0.8f, -1.0f, 0.1f, 0.25f, 1.0f, false, 0, 0, 20.0f, 0),
                new InsectGait.Leg("right_leg_4", "body", -2.5f, 1.5f, 2.0f, 3.0f, 4.0f, -1.0f, 3.0f, 2.0f, 0.0f, 0.0f, -0.8f, -1.0f, 0.3f, 0.25f, 1.0f, false, 0, 0, 20.0f, 0),
    });

    /** Reference rows: nine leading values, then four values per leg in leg order. */
    public static final float[][] REFERENCE = new float[][] {
        {0.13f, 1.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, -0.5445f, -0.4693f, -1.8176f, 1.6313f, 0.0227f, 0.3148f, -2.1522f, 2.0025f, 0.0442f, -0.1214f, -2.1724f, 2.0372f, 0.6734f, 0.4988f, -1.6593f, 1.4254f, -2.9119f, 0.0300f, -0.9186f, 2.0635f, -2.8990f, -0.3788f, -1.1007f, 1.9004f, 2.7891f, 0.5038f, -1.2129f, 1.7744f, 2.8568f, 0.1533f, -0.9876f, 2.0048f},
        {0.61f, 0.700f, 0.400f, 0.060f, -0.400f, 0.150f, 0.000f, 0.000f, 0.000f, -0.0867f, 0.0206f, -2.1561f, 1.9244f, -0.0335f, -0.2172f, -2.0220f, 1.8561f, 0.5258f, 0.4258f, -1.8095f, 1.7798f, 0.5474f, 0.2201f, -1.8846f, 1.9003f, -2.3440f, -0.5366f, -1.5259f, 1.5919f, -2.9827f, -0.0863f, -0.9853f, 2.0551f, -3.0269f, -0.2854f, -1.1639f, 1.8958f, 2.7630f, 0.2725f, -1.3026f, 1.5413f},
        {0.87f, 1.000f, 1.000f, -0.100f, 0.600f, -0.200f, 0.000f, 0.000f, 0.000f, -0.8607f, -0.8185f, -1.7111f, 1.7287f, -0.2930f, -0.1095f, -2.3532f, 2.1876f, 0.0073f, -0.5192f, -2.6959f, 2.1887f, 0.1236f, 0.4776f, -2.2300f, 1.7440f, -2.9937f, 0.1829f, -0.8822f, 1.9275f, 3.1335f, -0.1903f, -0.4746f, 2.0913f, 2.7423f, 0.7542f, -1.0840f, 1.9041f, -3.1011f, 0.6727f, -0.1893f, 2.2981f},
        {0.30f, 0.000f, 0.000f, 0.200f, 0.800f, 0.000f, 1.000f, -1.500f, 1.200f, -0.1314f, -1.1002f, -2.3751f, 1.6186f, 0.3320f, -0.8616f, -2.8318f, 1.9847f, 0.4316f, -0.4411f, -2.9213f, 2.2286f, 0.4139f, -0.0217f, -2.7837f, 2.2720f, -3.0102f, -1.1002f, -0.7665f, 1.6186f, 2.8096f, -0.8616f, -0.3098f, 1.9847f, 2.7100f, -0.4411f, -0.2203f, 2.2286f, 2.7277f, -0.0217f, -0.3579f, 2.2720f},
    };
}
