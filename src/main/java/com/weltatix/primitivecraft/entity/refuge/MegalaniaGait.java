/*
 * Holds Megalania's fixed gait data as two public constants: a GaitSpec built from scalar
 * parameters plus four named leg entries, and a REFERENCE table of float rows. Nothing here is
 * computed, and the class cannot be instantiated.
 */
package com.weltatix.primitivecraft.entity.refuge;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Megalania's gait — a giant varanid with a heavy tail. */
public final class MegalaniaGait {

    /**
     * Each side lists hind before front. Each right leg repeats its left partner with the first
     * value negated (7 becomes -7), but the ninth and tenth values differ between partners.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0f, 14f, 0f,
            15f, 20f,
            0.66f, 0.48f,
            2.0f, 2.6f,
            0.15f,
            0.24f, 0.020f, 0.50f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind",   7f, 1f, 9f,  5f, 4.5f, 1f,  0f, -1f, 0f,    0f,   0.12f, 0.45f),
                    new GaitSpec.Leg("left_front",  7f, 1f, -8f, 5f, 4.5f, 1f,  0f,  1f, 0.60f, 0.50f, 0.12f, 0.45f),
                    new GaitSpec.Leg("right_hind", -7f, 1f, 9f,  5f, 4.5f, 1f,  0f, -1f, 0.50f, 0.50f, 0.12f, 0.45f),
                    new GaitSpec.Leg("right_front",-7f, 1f,-8f,  5f, 4.5f, 1f,  0f,  1f, 0.10f, 0f,    0.12f, 0.45f)
            });

    /**
     * Four rows of 24 floats each, so the column order must stay in step with whatever reads the
     * table. In the last row, the eight values in columns 9 to 16 repeat exactly in columns 17 to
     * 24.
     */
    public static final float[][] REFERENCE = {
            {0.13f, 1.0f, 0f, 0.20f, 0f, 0f, 0f, 0f,   7.65f, .3332f,-1.1517f,  .8185f,-6.2224f,-.3850f, 1.5050f,-1.0476f,   11.025f, .8098f,-1.0672f, .2574f,-8.6750f,-.6698f,  1.2008f,-.5311f},
            {0.61f, .7f, 0.40f, -.5f, .05f, 0f, 0f, 0f, 10.5523f, .4792f,-.6772f,  .1340f,-8.6640f,-.6732f, 1.0951f,-.4719f, 8.0147f, .1233f,-.6603f, .4871f,-6.7235f,-.4819f, 1.3574f,-.8763f},
            {0.87f, 1.0f,1.000f, 1.0f,-.08f,0f, 0f, 0f, 7.4726f, .6556f,-2.0634f,  1.4029f,-6.8300f,-.3150f, 1.2556f,-.8606f,10.1700f, 1.1020f,-1.6721f, .6500f,-9.5274f,-1.0179f,  1.7231f,-.5404f},
            {0.30f,  0f,   0f,  1.5f,-.40f, 1f, -3f, 2f, 7.6500f,1.1172f,-2.7908f,  2.0736f,-9.3500f,-.2847f, 0.9462f,-.2615f, 7.6500f,1.1172f,-2.7908f, 2.0736f,-9.3500f,-.2847f,  0.9462f,-.2615f},
    };

    /**
     * The private constructor keeps this a pure holder of constants.
     */
    private MegalaniaGait() {}
}
