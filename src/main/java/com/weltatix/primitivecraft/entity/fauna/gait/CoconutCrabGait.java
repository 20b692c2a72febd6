/*
 * Supplies one crab gait as static data. SPEC hands ten leading numbers and six body-mounted legs
 * to the InsectGait constructor, and REFERENCE lists four rows of expected values tied to that
 * exact leg list. A row has 33 floats: nine leading values, then four for each leg in SPEC order,
 * so any change to the legs must be carried into every row. The nine leading values of the four
 * rows are the same as in the other gait classes here, opening with 0.13, 0.61, 0.87 and 0.30.
 * Right legs negate their left partner's first, sixth and eleventh numbers.
 */
package com.weltatix.primitivecraft.entity.fauna.gait;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * The coconut crab's gait: the leg spec and its reference rows.
 *
 * <p>The left/right legs are mirrored pairs.
 */
public final class CoconutCrabGait {

    /**
     * Private so the class cannot be instantiated; the constants are built once at class
     * initialization. Each right leg's ninth and tenth numbers sit 0.5 from its left partner's, as
     * 0.03 to 0.53 and 0.97 to 0.47 show. In the last REFERENCE row, the second and fourth values
     * match within each pair, such as -0.8000 and 1.6784.
     */
    private CoconutCrabGait() {}

    /** The gait spec with the six legs on the body. */
    public static final InsectGait SPEC = new InsectGait(
            9f, 12f, 0.60f,
            0.5f, 2.2f, 2.8f,
            0.150f, 0.220f, 0.030f,
            1.0f,
            new InsectGait.Leg[] {
                new InsectGait.Leg("left_leg_2", "body", 4.0f, 1.0f, -2.0f, 5.0f, 6.5f, 1.0f, 5.5f, -3.2f, 0.03f, 0.03f, 0.9f, -0.9f, -0.2f, 0.25f, 1.0f, false, 0, 0, 18f, 0),
                new InsectGait.Leg("left_leg_3", "body", 4.5f, 1.0f, 0.5f, 5.5f, 7.0f, 1.0f, 6.0f, 0.0f, 0.5f, 0.5f, 1.0f, -0.9f, 0, 0.25f, 1.0f, false, 0, 0, 18f, 0),
                new InsectGait.Leg("left_leg_4", "body", 4.0f, 1.0f, 3.0f, 5.0f, 6.5f, 1.0f, 5.0f, 3.2f, 0.97f, 0.97f, 0.9f, -0.9f, 0.25f, 0.25f, 1.0f, false, 0, 0, 18f, 0),
                new InsectGait.Leg("right_leg_2", "body", -4.0f, 1.0f, -2.0f, 5.0f, 6.5f, -1.0f, 5.5f, -3.2f, 0.53f, 0.53f, -0.9f, -0.9f, -0.2f, 0.25f, 1.0f, false, 0, 0, 18f, 0),
                new InsectGait.Leg("right_leg_3", "body", -4.5f, 1.0f, 0.5f, 5.5f, 7.0f, -1.0f, 6.0f, 0.0f, 0.0f, 0.0f, -1.0f, -0.9f, 0, 0.25f, 1.0f, false, 0, 0, 18f, 0),
                new InsectGait.Leg("right_leg_4", "body", -4.0f, 1.0f, 3.0f, 5.0f, 6.5f, -1.0f, 5.0f, 3.2f, 0.47f, 0.47f, -0.9f, -0.9f, 0.25f, 0.25f, 1.0f, false, 0, 0, 18f, 0),
    });

    /** Reference rows: nine leading values, then four values per leg in leg order. */
    public static final float[][] REFERENCE = new float[][] {
        {0.13f, 1.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, -0.4426f, -0.3516f, -1.6684f, 1.4868f, 0.1089f, 0.3347f, -1.9824f, 1.8122f, 0.2556f, 0.0941f, -1.9120f, 1.8470f, -2.9694f, -0.0525f, -1.0210f, 1.9209f, -3.0725f, -0.1879f, -1.1927f, 1.8114f, 2.5231f, 0.3910f, -1.6376f, 1.3360f},
        {0.61f, 0.700f, 0.400f, 0.060f, -0.400f, 0.150f, 0.000f, 0.000f, 0.000f, -0.0224f, -0.0461f, -2.0339f, 1.8087f, 0.1317f, -0.0778f, -1.9027f, 1.7860f, 0.7802f, 0.2907f, -1.4179f, 1.3721f, -2.4791f, -0.4064f, -1.6204f, 1.4236f, -3.0761f, 0.0278f, -1.1383f, 1.8239f, 3.0341f, -0.0711f, -1.3417f, 1.6822f},
        {0.87f, 1.000f, 1.000f, -0.100f, 0.600f, -0.200f, 0.000f, 0.000f, 0.000f, -0.8178f, -0.5563f, -1.5324f, 1.4570f, -0.2043f, 0.0757f, -2.0975f, 1.8866f, -0.0196f, 0.0022f, -2.5792f, 2.0878f, -3.1220f, 0.1810f, -1.1619f, 1.7571f, 3.0663f, 0.0353f, -0.6487f, 2.0833f, 2.3808f, 0.6419f, -1.5457f, 1.6408f},
        {0.30f, 0.000f, 0.000f, 0.200f, 0.800f, 0.000f, 1.000f, -1.500f, 1.200f, -0.2274f, -0.8000f, -2.0685f, 1.6784f, 0.1432f, -0.4145f, -2.3465f, 2.0017f, 0.3387f, 0.0251f, -2.1810f, 2.0244f, -2.9142f, -0.8000f, -1.0731f, 1.6784f, 2.9984f, -0.4145f, -0.7951f, 2.0017f, 2.8029f, 0.0251f, -0.9606f, 2.0244f},
    };
}
