package com.weltatix.primitivecraft.entity.fauna.gait;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * The jaekelopterus's gait: the leg spec and its reference rows.
 *
 * <p>The left/right legs are mirrored pairs.
 */
public final class JaekelopterusGait {

    /**
     * Holds only constants and is never instantiated. With eight walking legs, each REFERENCE row
     * has 9 + 4 × 8 = 41 values. The legs hang from the body (pivot 0, 16, 0), in SPEC order
     * left_leg_1..left_leg_4, then right_leg_1..right_leg_4; the chelicerae and paddles are not gait
     * legs.
     */
    private JaekelopterusGait() {}

    /** The gait spec with the eight walking legs on the body. */
    public static final InsectGait SPEC = new InsectGait(
            12.0f, 16.0f, 0.62f,
            0.5f, 2.5f, 3.5f,
            0.1f, 0.18f, 0.03f,
            1.0f,
            new InsectGait.Leg[] {
                new InsectGait.Leg("left_leg_1", "body", 3.5f, 2.0f, -6.0f, 5.5f, 7.0f, 1.0f, 5.0f, -3.0f, 0.0f, 0.0f, 1.0f, -1.0f, -0.4f, 0.25f, 1.0f, false, 0, 0, 16.0f, 0),
                new InsectGait.Leg("left_leg_2", "body", 4.0f, 2.0f, -3.5f, 5.5f, 7.0f, 1.0f, 5.0f, -1.0f, 0.5f, 0.5f, 1.0f, -1.0f, -0.1f, 0.25f, 1.0f, false, 0, 0, 16.0f, 0),
                new InsectGait.Leg("left_leg_3", "body", 4.0f, 2.0f, -1.0f, 5.5f, 7.0f, 1.0f, 5.0f, 1.0f, 0.0f, 0.0f, 1.0f, -1.0f, 0.1f, 0.25f, 1.0f, false, 0, 0, 16.0f, 0),
                new InsectGait.Leg("left_leg_4", "body", 3.5f, 2.0f, 1.5f, 5.5f, 7.0f, 1.0f, 5.0f, 3.0f, 0.5f, 0.5f, 1.0f, -1.0f, 0.4f, 0.25f, 1.0f, false, 0, 0, 16.0f, 0),
                new InsectGait.Leg("right_leg_1", "body", -3.5f, 2.0f, -6.0f, 5.5f, 7.0f, -1.0f, 5.0f, -3.0f, 0.5f, 0.5f, -1.0f, -1.0f, -0.4f, 0.25f, 1.0f, false, 0, 0, 16.0f, 0),
                new InsectGait.Leg("right_leg_2", "body", -4.0f, 2.0f, -3.5f, 5.5f, 7.0f, -1.0f, 5.0f, -1.0f, 0.0f, 0.0f, -1.0f, -1.0f, -0.1f, 0.25f, 1.0f, false, 0, 0, 16.0f, 0),
                new InsectGait.Leg("right_leg_3", "body", -4.0f, 2.0f, -1.0f, 5.5f, 7.0f, -1.0f, 5.0f, 1.0f, 0.5f, 0.5f, -1.0f, -1.0f, 0.1f, 0.25f, 1.0f, false, 0, 0, 16.0f, 0),
                new InsectGait.Leg("right_leg_4", "body", -3.5f, 2.0f, 1.5f, 5.5f, 7.0f, -1.0f, 5.0f, 3.0f, 0.0f, 0.0f, -1.0f, -1.0f, 0.4f, 0.25f, 1.0f, false, 0, 0, 16.0f, 0),
    });

    /** Reference rows: nine leading values, then four values per leg in leg order. */
    public static final float[][] REFERENCE = new float[][] {
        {0.13f, 1.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, -0.5870f, -0.2869f, -1.5723f, 1.5001f, 0.1410f, 0.3227f, -1.7411f, 1.7826f, -0.0209f, -0.1610f, -1.7802f, 1.8314f, 0.7051f, 0.3217f, -1.4411f, 1.2882f, -2.9421f, 0.2063f, -1.3007f, 1.8744f, -2.8468f, -0.2791f, -1.4528f, 1.7168f, 2.7147f, 0.3878f, -1.5518f, 1.5885f, 2.8417f, -0.0347f, -1.3287f, 1.8400f},
        {0.61f, 0.700f, 0.400f, 0.060f, -0.400f, 0.150f, 0.000f, 0.000f, 0.000f, -0.0809f, 0.1220f, -1.8828f, 1.7913f, -0.0560f, -0.2143f, -1.7397f, 1.6762f, 0.5241f, 0.3002f, -1.5965f, 1.6377f, 0.5222f, -0.0047f, -1.6963f, 1.7562f, -2.3331f, -0.3715f, -1.6730f, 1.5611f, -3.0087f, 0.0346f, -1.2750f, 1.9556f, -2.9493f, -0.2565f, -1.4615f, 1.7801f, 2.7305f, 0.2080f, -1.5000f, 1.4940f},
        {0.87f, 1.000f, 1.000f, -0.100f, 0.600f, -0.200f, 0.000f, 0.000f, 0.000f, -0.9085f, -0.5969f, -1.5358f, 1.7456f, -0.2681f, 0.1011f, -1.8398f, 1.9701f, -0.1849f, -0.4889f, -2.2211f, 2.1615f, 0.2696f, 0.3763f, -1.8176f, 1.6476f, -3.0693f, 0.2659f, -1.3588f, 1.6532f, -3.1215f, -0.1957f, -0.8872f, 1.9527f, 2.6054f, 0.4795f, -1.4988f, 1.6777f, 2.8394f, 0.3893f, -0.6700f, 2.2542f},
        {0.30f, 0.000f, 0.000f, 0.200f, 0.800f, 0.000f, 1.000f, -1.500f, 1.200f, -0.2633f, -0.7995f, -2.1466f, 1.8650f, 0.0109f, -0.6089f, -2.2730f, 2.0554f, 0.1742f, -0.3268f, -2.2508f, 2.1248f, 0.4041f, -0.0916f, -2.1247f, 2.0611f, -2.8783f, -0.7995f, -0.9950f, 1.8650f, 3.1307f, -0.6089f, -0.8686f, 2.0554f, 2.9674f, -0.3268f, -0.8908f, 2.1248f, 2.7375f, -0.0916f, -1.0169f, 2.0611f},
    };
}
