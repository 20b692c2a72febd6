/*
 * Holds the wood ant's gait data as two constants: an InsectGait spec and a table of reference
 * pose rows. The spec passes ten shared scalar values and then six Leg entries, three per side,
 * each naming its leg and the body bone it hangs from. REFERENCE has four rows of 33 floats, which
 * is nine leading values plus four for each of six legs.
 */
package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * Procedural gait for the wood ant: the {@link InsectGait} spec for its six legs,
 * all anchored on the {@code body} bone, plus reference pose samples.
 */
public final class WoodAntGait {

    /**
     * Each right leg copies its left partner but negates the first, sixth and eleventh numbers.
     * Its ninth and tenth values trade with the left side: they are 0 and 0 on left front and hind
     * but 0.5 and 0.5 on right front and hind, and the reverse for the middle legs. The hind legs
     * differ from the others in their last float before the boolean, which is 0.85 instead of 1.0.
     * The trailing five arguments are the same for all six legs.
     */
    public static final InsectGait SPEC = new InsectGait(
            12.0f, 18.0f, 0.62f, 0.5f,
            1.6f, 2.2f,
            0.04f, 0.1f, 0.03f,
            1.0f,
            new InsectGait.Leg[]{
                    // ── left side ─────────
                    new InsectGait.Leg("left_front", "body", 1.6f, 1.0f, -3.0f, 5.5f, 6.5f, 1.0f, 5.5f, -3.5f, 0f, 0f, 0.4f, -1.0f, -0.25f, 0.25f, 1.0f,
                            false, 0f, 0f, 18.0f, 0f),
                    new InsectGait.Leg("left_middle", "body", 1.6f, 1.0f, 0.6f, 6.5f, 7.5f, 1.0f, 7.0f, 0.5f, 0.5f, 0.5f, 0.5f, -1.0f, 0.0f, 0.25f, 1.0f,
                            false, 0f, 0f, 18.0f, 0f),
                    new InsectGait.Leg("left_hind", "body", 1.6f, 1.0f, 2.4f, 6.5f, 8.5f, 1.0f, 6.0f, 6.5f, 0.0f, 0f, 0.4f, -1.0f, 0.25f, 0.25f, 0.85f,
                            false, 0f, 0f, 18.0f, 0f),
                    // ── right side (x negated) ────────────
                    new InsectGait.Leg("right_front", "body", -1.6f, 1.0f, -3.0f, 5.5f, 6.5f, -1.0f, 5.5f, -3.5f, 0.5f, 0.5f, -0.4f, -1.0f, -0.25f, 0.25f,
                            1.0f, false, 0f, 0f, 18.0f, 0f),
                    new InsectGait.Leg("right_middle", "body", -1.6f, 1.0f, 0.6f, 6.5f, 7.5f, -1.0f, 7.0f, 0.5f, 0.0f, 0f, -0.5f, -1.0f, 0.0f, 0.25f,
                            1.0f, false, 0f, 0f, 18.0f, 0f),
                    new InsectGait.Leg("right_hind", "body", -1.6f, 1.0f, 2.4f, 6.5f, 8.5f, -1.0f, 6.0f, 6.5f, 0.5f, 0.5f, -0.4f, -1.0f, 0.25f, 0.25f,
                            0.85f, false, 0f, 0f, 18.0f, 0f)});

    /**
     * Reference pose samples. Each row holds nine leading values followed by four
     * values per leg.
     */
    public static final float[][] REFERENCE = {
            new float[]{0.1300f, 1.0000f, 0, 0, 0, 0, 0, 0, 0, -0.7250f, -0.2156f, -1.6786f, 1.3972f, 0.3347f, 0.3334f, -1.8622f, 1.6784f, 0.5217f, 0.3338f, -2.0461f, 1.9132f, -2.9555f, 0.1399f, -1.2138f, 1.8672f, -3.0150f, -0.1493f, -1.1715f, 1.8214f, 2.2015f, 0.3250f, -1.5652f, 1.1295f,},
            new float[]{0.6100f, 0.7000f, 0.4000f, 0.0600f, -0.4000f, 0.1500f, 0, 0, 0, -0.0969f, 0.0674f, -1.9119f, 1.7872f, 0.0747f, -0.0968f, -1.9278f, 1.8039f, 1.0762f, 0.2902f, -1.5538f, 1.2742f, -2.2404f, -0.2838f, -1.5210f, 1.4374f, 3.0314f, 0.1373f, -1.2113f, 1.7316f, 2.7200f, 0.1588f, -1.1491f, 1.8065f,},
            new float[]{0.8700f, 1.0000f, 1.0000f, -0.1000f, 0.6000f, -0.2000f, 0, 0, 0, -1.0440f, -0.3952f, -1.6679f, 1.4715f, -0.0576f, 0.2296f, -2.0813f, 1.8286f, 0.1151f, 0.2613f, -2.5111f, 2.0948f, -2.9999f, 0.2008f, -1.1989f, 1.7665f, -3.1191f, -0.0584f, -0.8073f, 1.9891f, 2.0458f, 0.6031f, -1.5248f, 1.4311f,},
            new float[]{0.3000f, 0.0000f, 0.0000f, 0.2000f, 0.8000f, 0.0000f, 1.0000f, -1.5000f, 1.2000f, -0.4674f, -0.6600f, -2.1241f, 1.7093f, 0.0751f, -0.2940f, -2.3087f, 1.9907f, 0.6003f, 0.3211f, -2.1809f, 1.9847f, -2.6742f, -0.6600f, -1.0175f, 1.7093f, 3.0664f, -0.2940f, -0.8329f, 1.9907f, 2.5413f, 0.3211f, -0.9607f, 1.9847f,},};

    /**
     * The private constructor stops instances, since the class only carries its two static
     * constants.
     */
    private WoodAntGait() {
    }
}
