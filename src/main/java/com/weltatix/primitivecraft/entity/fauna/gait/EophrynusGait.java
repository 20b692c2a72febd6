/*
 * Describes an eight-legged gait as static data. SPEC passes ten leading numbers and eight legs,
 * all on "body", to the InsectGait constructor, and REFERENCE keeps four rows of expected values
 * for that leg list. Every row has 41 floats: nine leading values, then four per leg in SPEC
 * order, first to fourth on the left and then the same on the right, so changing the legs means
 * rewriting all rows. Each right leg repeats its left partner but negates the first, sixth and
 * eleventh numbers. Its equal ninth and tenth numbers are 0.5 where the left has 0.0, or the
 * reverse.
 */
package com.weltatix.primitivecraft.entity.fauna.gait;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * The eophrynus's gait: the leg spec and its reference rows.
 *
 * <p>The left/right legs are mirrored pairs.
 */
public final class EophrynusGait {

    /**
     * Private so no instance exists; SPEC and REFERENCE are built once when the class initializes.
     * Along the left side, the ninth and tenth numbers alternate 0.0, 0.5, 0.0, 0.5 from the first
     * to the fourth leg. In the last REFERENCE row, each right leg's second and fourth values
     * equal its left partner's, for example -0.7255 and 1.0831 for the first pair and 0.2800 and
     * 2.0208 for the fourth.
     */
    private EophrynusGait() {}

    /** The gait spec with the eight legs on the body. */
    public static final InsectGait SPEC = new InsectGait(
            7f, 9f, 0.60f,
            0.5f, 1.6f, 2.0f,
            0.120f, 0.200f, 0.030f,
            1.0f,
            new InsectGait.Leg[] {
                new InsectGait.Leg("left_first", "body", 2.8f, 0.6f, -4.2f, 4.0f, 5.0f, 1.0f, 4.6f, -4.5f, 0.0f, 0.0f, 0.5f, -1.0f, -0.4f, 0.25f, 1.0f, false, 0, 0, 20f, 0),
                new InsectGait.Leg("left_second", "body", 2.8f, 0.6f, -3.0f, 4.5f, 5.5f, 1.0f, 5.4f, -1.5f, 0.5f, 0.5f, 0.6f, -1.0f, -0.1f, 0.25f, 1.0f, false, 0, 0, 20f, 0),
                new InsectGait.Leg("left_third", "body", 2.8f, 0.6f, -1.8f, 4.5f, 5.5f, 1.0f, 5.4f, 1.5f, 0.0f, 0.0f, 0.6f, -1.0f, 0.1f, 0.25f, 1.0f, false, 0, 0, 20f, 0),
                new InsectGait.Leg("left_fourth", "body", 2.8f, 0.6f, -0.6f, 5.0f, 6.0f, 1.0f, 5.0f, 4.6f, 0.5f, 0.5f, 0.5f, -1.0f, 0.4f, 0.25f, 1.0f, false, 0, 0, 20f, 0),
                new InsectGait.Leg("right_first", "body", -2.8f, 0.6f, -4.2f, 4.0f, 5.0f, -1.0f, 4.6f, -4.5f, 0.5f, 0.5f, -0.5f, -1.0f, -0.4f, 0.25f, 1.0f, false, 0, 0, 20f, 0),
                new InsectGait.Leg("right_second", "body", -2.8f, 0.6f, -3.0f, 4.5f, 5.5f, -1.0f, 5.4f, -1.5f, 0.0f, 0.0f, -0.6f, -1.0f, -0.1f, 0.25f, 1.0f, false, 0, 0, 20f, 0),
                new InsectGait.Leg("right_third", "body", -2.8f, 0.6f, -1.8f, 4.5f, 5.5f, -1.0f, 5.4f, 1.5f, 0.5f, 0.5f, -0.6f, -1.0f, 0.1f, 0.25f, 1.0f, false, 0, 0, 20f, 0),
                new InsectGait.Leg("right_fourth", "body", -2.8f, 0.6f, -0.6f, 5.0f, 6.0f, -1.0f, 5.0f, 4.6f, 0.0f, 0.0f, -0.5f, -1.0f, 0.4f, 0.25f, 1.0f, false, 0, 0, 20f, 0),
    });

    /** Reference rows: nine leading values, then four values per leg in leg order. */
    public static final float[][] REFERENCE = new float[][] {
        {0.13f, 1.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, -0.8360f, -0.1738f, -1.5822f, 0.9746f, -0.0350f, 0.1224f, -2.1468f, 1.8436f, 0.0982f, -0.0015f, -2.0712f, 1.8016f, 0.8232f, 0.3835f, -1.7360f, 1.3039f, -2.6257f, -0.1803f, -1.0950f, 1.7236f, -2.8361f, -0.2819f, -1.1912f, 1.6554f, 2.7646f, 0.3812f, -1.2099f, 1.5927f, 2.5811f, 0.2769f, -1.0968f, 1.8140f},
        {0.61f, 0.700f, 0.400f, 0.060f, -0.400f, 0.150f, 0.000f, 0.000f, 0.000f, -0.3581f, -0.1204f, -1.9860f, 1.5127f, -0.0843f, -0.1853f, -1.9525f, 1.5767f, 0.5256f, 0.3085f, -1.8442f, 1.5336f, 0.7899f, 0.2597f, -1.8794f, 1.6726f, -2.0829f, -0.2459f, -1.6356f, 1.0118f, -2.9273f, -0.1784f, -1.0106f, 1.9137f, -3.1137f, -0.1498f, -1.1278f, 1.8141f, 2.5350f, 0.2721f, -1.2635f, 1.5037f},
        {0.87f, 1.000f, 1.000f, -0.100f, 0.600f, -0.200f, 0.000f, 0.000f, 0.000f, -1.1728f, -0.3356f, -1.5253f, 1.0485f, -0.3753f, -0.1424f, -2.1125f, 1.9397f, -0.1335f, -0.2459f, -2.4590f, 2.0460f, 0.4362f, 0.4369f, -2.0377f, 1.6243f, -2.7649f, 0.0637f, -1.2104f, 1.4069f, -3.0325f, -0.1249f, -0.8537f, 1.6836f, 2.6500f, 0.4891f, -1.2362f, 1.5545f, 2.6160f, 0.6639f, -0.8012f, 1.8996f},
        {0.30f, 0.000f, 0.000f, 0.200f, 0.800f, 0.000f, 1.000f, -1.500f, 1.200f, -0.7439f, -0.7255f, -1.8636f, 1.0831f, 0.0084f, -0.6508f, -2.5014f, 1.7931f, 0.2554f, -0.1730f, -2.6005f, 2.0015f, 0.5544f, 0.2800f, -2.4326f, 2.0208f, -2.3977f, -0.7255f, -1.2780f, 1.0831f, 3.1332f, -0.6508f, -0.6402f, 1.7931f, 2.8861f, -0.1730f, -0.5411f, 2.0015f, 2.5872f, 0.2800f, -0.7090f, 2.0208f},
    };
}
