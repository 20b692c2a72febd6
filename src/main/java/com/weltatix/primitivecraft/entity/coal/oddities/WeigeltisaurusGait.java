/*
 * Holds the fixed movement setup for one creature as constants: SPEC packs body-level numbers and
 * four leg entries into one InsectGait, and REFERENCE holds four rows of 25 floats, nine leading
 * values followed by four per leg. Nothing is computed here; both arrays are built once when the
 * class loads and shared by every reader.
 */
package com.weltatix.primitivecraft.entity.coal.oddities;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/** Gait parameters and reference frames for the Weigeltisaurus. */
public final class WeigeltisaurusGait {
    /**
     * The private constructor keeps the class from being instantiated, since it exists only for
     * its two static fields.
     */
    private WeigeltisaurusGait() {}

    /**
     * All four legs attach to the same "body" part. Each right leg repeats its left partner with
     * the sign of the first, sixth and eleventh numbers flipped, so 1.5f becomes -1.5f and 0.8f
     * becomes -0.8f. Front and hind legs differ in the sign of the third and thirteenth numbers.
     * The ninth and tenth numbers take a different value for each leg: 0.25, 0.0, 0.75 and 0.5.
     */
    public static final InsectGait SPEC = new InsectGait(
            5.0f, 7.0f,
            0.66f, 0.5f, 1.0f, 1.3f,
            0.1f, 0.2f, 0.02f,
            1.0f,
            new InsectGait.Leg[] {
                    // left front
                    new InsectGait.Leg("left_front", "body",
                            1.5f, 0.6f, -1.8f, 2.0f, 2.0f, 1.0f, 2.2f, -0.5f,
                            0.25f, 0.25f, 0.8f, -0.9f, -0.2f,
                            0.25f, 1.0f, false, 0.0f, 0.0f, 21.6f, 0.0f),
                    // left hind
                    new InsectGait.Leg("left_hind", "body",
                            1.5f, 0.6f, 1.8f, 2.0f, 2.2f, 1.0f, 2.4f, 0.6f,
                            0.0f, 0.0f, 0.8f, -0.9f, 0.2f,
                            0.25f, 1.0f, false, 0.0f, 0.0f, 21.6f, 0.0f),
                    // right front
                    new InsectGait.Leg("right_front", "body",
                            -1.5f, 0.6f, -1.8f, 2.0f, 2.0f, -1.0f, 2.2f, -0.5f,
                            0.75f, 0.75f, -0.8f, -0.9f, -0.2f,
                            0.25f, 1.0f, false, 0.0f, 0.0f, 21.6f, 0.0f),
                    // right hind
                    new InsectGait.Leg("right_hind", "body",
                            -1.5f, 0.6f, 1.8f, 2.0f, 2.2f, -1.0f, 2.4f, 0.6f,
                            0.5f, 0.5f, -0.8f, -0.9f, 0.2f,
                            0.25f, 1.0f, false, 0.0f, 0.0f, 21.6f, 0.0f) });

    /** Reference frames: nine leading values, then four values for each of the four legs. */
    public static final float[][] REFERENCE = {
            {0.13f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                    -0.1766f, 0.0355f, -1.7962f, 1.6578f, 0.0506f, -0.2260f, -1.8554f, 1.6296f,
                    -2.8448f, -0.4049f, -1.0756f, 1.7220f, 2.5770f, 0.3084f, -1.6233f, 1.1328f},
            {0.61f, 0.7f, 0.4f, 0.06f, -0.4f, 0.15f, 0.0f, 0.0f, 0.0f,
                    -0.1144f, -0.1764f, -1.9168f, 1.5368f, 0.7223f, 0.1373f, -1.3734f, 1.1359f,
                    -2.7412f, -0.1002f, -1.5026f, 1.6338f, -2.9978f, -0.2648f, -1.6071f, 1.2471f},
            {0.87f, 1.0f, 1.0f, -0.1f, 0.6f, -0.2f, 0.0f, 0.0f, 0.0f,
                    -0.7321f, -0.3681f, -1.6231f, 1.6183f, -0.0711f, -0.5932f, -2.3372f, 1.6262f,
                    3.0018f, 0.7751f, -1.0489f, 1.5721f, 2.5085f, 0.7231f, -1.3431f, 1.6276f},
            {0.3f, 0.0f, 0.0f, 0.2f, 0.8f, 0.0f, 1.0f, -1.5f, 1.2f,
                    -0.1931f, -1.1370f, -2.2210f, 1.3029f, 0.4175f, -0.7142f, -2.6639f, 1.8125f,
                    -2.9485f, -1.1370f, -0.9206f, 1.3029f, 2.7241f, -0.7142f, -0.4777f, 1.8125f},
    };
}
