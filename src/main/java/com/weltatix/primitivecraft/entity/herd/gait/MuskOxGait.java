/*
 * Groups a GaitSpec and a float table as static final constants, initialized once in textual order
 * when the class is first used.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Pre-baked gait spec and reference pose samples for the musk ox. */
public final class MuskOxGait {
    /**
     * Left and right legs differ only in the sign of the first float, 3.2 or -3.2, and in the
     * ninth and tenth floats. The tenth floats run 0.00, 0.60, 0.88, 0.48 down the list, while the
     * ninth keep quarter spacing.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0f, 7f, 0f, 16f, 26f,
            0.64f, 0.40f,
            2.0f, 3.0f,
            0.15f, 0.24f,
            0.05f,
            0.5f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind",   3.2f, 6.0f, 7.5f,  5.0f, 4.5f, 2.0f, 0f, -1f, 0.00f, 0.00f, 0.5f, 0.6f),
                    new GaitSpec.Leg("left_front",  3.2f, 6.0f, -7.0f,  5.0f, 4.5f, 2.0f, 0f,  1f, 0.75f, 0.60f, 0.5f, 0.6f),
                    new GaitSpec.Leg("right_hind", -3.2f, 6.0f, 7.5f,  5.0f, 4.5f, 2.0f, 0f, -1f, 0.50f, 0.88f, 0.5f, 0.6f),
                    new GaitSpec.Leg("right_front",-3.2f, 6.0f, -7.0f,  5.0f, 4.5f, 2.0f, 0f,  1f, 0.25f, 0.48f, 0.5f, 0.6f)
            });

    /**
     * Final fixes only the outer array, so all readers share these rows. Each row holds 24 floats,
     * and row four repeats values 8 to 15 at 16 to 23.
     */
    public static final float[][] REFERENCE = {
            new float[]{0.13f, 1.0f, 0f, 0.2f, 0f, 0f, 0f, 0f,   5.6760f, 0.2054f, -0.7255f,  0.5200f,  -8.5360f, -0.8189f, 1.4426f, -0.1906f, 10.4760f, 0.5237f, -0.6388f,  0.1151f,  -6.4240f, -0.3196f, 0.7690f, -0.4494f},
            new float[]{0.61f, 0.7f, 0.4f, -0.5f, 0.05f, 0f, 0f, 0f,   9.5526f, 0.2562f, -0.4012f, -0.0587f, -6.7648f, -0.3167f, 0.5289f, -0.2622f,  7.4160f, -0.0551f, -0.0633f, 0.0684f,  -9.1610f, -0.6482f, 0.8369f, -0.1250f},
            new float[]{0.87f, 1.0f, 1.0f, 1.0f, -0.08f, 0f, 0f, 0f,   5.0753f, 0.7302f, -1.8226f,  0.8577f,  -4.0872f, -0.1955f, 1.2681f, -0.8134f,  6.6925f, 1.0455f, -2.1389f,  0.6904f,  -4.6600f, -0.0904f, 0.8627f, -0.6923f},
            new float[]{0.30f, 0f, 0f, 1.5f, -0.4f, 1.0f, -3.0f, 2.0f, 5.7000f, 1.8190f, -2.2607f,  0.8417f,  -8.8000f, 0.3170f, 0.2745f, -0.1915f,  5.7000f, 1.8190f, -2.2607f,  0.8417f,  -8.8000f, 0.3170f, 0.2745f, -0.1915f}
    };

    /**
     * Private so that no instance is made, leaving the class as a namespace for its two constants.
     */
    private MuskOxGait() {}
}
