/*
 * Supplies one GaitSpec and one 4-by-24 float table as static constants, created during class
 * initialization in the order written. Being final with a private constructor, the class cannot be
 * instantiated or subclassed.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Pre-baked gait spec and reference pose samples for the great mammoth. */
public final class GreatMammothGait {
    /**
     * Here each leg's tenth float equals its ninth, so both follow the 0, 0.25, 0.5, 0.75 quarter
     * spacing. Front legs sit at plus or minus 13.2 in the first float against 12.4 for the hind
     * pair, and at -46.4 against 0.8 in the third.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0f, -19.2f, 23.2f, 42f, 76f,
            0.72f, 0.52f,
            4.5f, 6.5f,
            0.20f, 0.34f,
            0.05f,
            1.0f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind",   12.4f, 1.6f, 0.8f, 22.0f, 18.0f, 4.0f, 0f, -1f, 0.00f, 0.00f, 0.08f, 0.45f),
                    new GaitSpec.Leg("left_front",  13.2f, 1.6f, -46.4f, 22.0f, 18.0f, 4.0f, 0f, 1f, 0.75f, 0.75f, 0.08f, 0.45f),
                    new GaitSpec.Leg("right_hind", -12.4f, 1.6f, 0.8f, 22.0f, 18.0f, 4.0f, 0f, -1f, 0.50f, 0.50f, 0.08f, 0.45f),
                    new GaitSpec.Leg("right_front",-13.2f, 1.6f, -46.4f, 22.0f, 18.0f, 4.0f, 0f, 1f, 0.25f, 0.25f, 0.08f, 0.45f)
            });

    /**
     * Final fixes only the outer reference, so every reader shares these same row arrays. As in
     * the other tables, row four repeats its values 8 to 15 at positions 16 to 23.
     */
    public static final float[][] REFERENCE = {
            new float[]{0.13f, 1.0f, 0f, 0.2f, 0f, 0f, 0f, 0f, -3.547f, 0.1607f, -0.6736f,  0.5129f,  -47.914f, -0.5887f, 1.2023f, -0.5357f, 5.903f, 0.4573f, -0.6517f,  0.1944f,  -46.022f, -0.3138f, 0.7285f, -0.4147f},
            new float[]{0.61f, 0.7f, 0.4f, -0.5f, 0.05f, 0f, 0f, 0f,   5.8791f, 0.3223f, -0.4762f,  0.1039f,  -45.6994f, -0.4434f, 0.9269f, -0.5335f, -2.8779f, 0.0989f, -0.5997f,  0.4508f,  -48.3168f, -0.6882f, 1.2695f, -0.5786f},
            new float[]{0.87f, 1.0f, 1.0f, 1.0f, -0.08f, 0f, 0f, 0f,  -5.0629f, 0.4032f, -1.2180f,  0.8347f,  -39.3455f, -0.0446f, 0.8076f, -0.6342f, 4.562f, 0.5860f, -0.8413f,  0.3353f,  -51.188f, -0.0923f, 0.0636f, 0.1087f},
            new float[]{0.30f, 0f, 0f, 1.5f, -0.4f, 1.0f, -3.0f, 2.0f, -0.550f,  0.8453f, -1.0714f,  0.6261f,  -47.750f, 0.2808f, 0.0636f, 0.0556f, -0.550f, 0.8453f, -1.0714f,  0.6261f,  -47.750f, 0.2808f, 0.0636f, 0.0556f}
    };

    private GreatMammothGait() {}
}
