/*
 * Exposes a GaitSpec and a float table as constants created during static initialization. These
 * two fields are the class's only state and keep the same references after initialization.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Pre-baked gait spec and reference pose samples for the marsupial lion. */
public final class MarsupialLionGait {
    /**
     * Front legs differ from hind legs in the second to fifth floats: 3.0, -5.0, 5.0, 4.5 against
     * 2.5, 6.0, 5.5, 5.0. The tenth floats run 0.00, 0.55, 0.10, 0.65 for left_hind, left_front,
     * right_hind, right_front, unlike the quarter-spaced ninth.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0f, 12f, 0f, 18f, 32f,
            0.62f, 0.34f,
            2.0f, 3.0f,
            0.18f, 0.30f,
            0.05f,
            0.5f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind",   2.5f, 2.5f, 6.0f, 5.5f, 5.0f, 1.5f, 0f, -1f, 0.00f, 0.00f, 0.15f, 0.4f),
                    new GaitSpec.Leg("left_front",  2.5f, 3.0f, -5.0f, 5.0f, 4.5f, 1.5f, 0f, 1f, 0.75f, 0.55f, 0.15f, 0.4f),
                    new GaitSpec.Leg("right_hind", -2.5f, 2.5f, 6.0f, 5.5f, 5.0f, 1.5f, 0f, -1f, 0.50f, 0.10f, 0.15f, 0.4f),
                    new GaitSpec.Leg("right_front",-2.5f, 3.0f, -5.0f, 5.0f, 4.5f, 1.5f, 0f, 1f, 0.25f, 0.65f, 0.15f, 0.4f)
            });

    /**
     * Rows share their first eight values with every other gait table here. The remaining sixteen
     * differ per class, and in row four the two halves of those sixteen are equal.
     */
    public static final float[][] REFERENCE = {
            new float[]{0.13f, 1.0f, 0f, 0.2f, 0f, 0f, 0f, 0f,   4.7040f, 0.4155f, -1.3996f,  0.9841f,  -6.2208f, -1.1487f, 1.8006f, -0.5263f, 8.2244f, 1.0305f, -1.3102f,  0.2673f,  -4.4960f, -0.5426f, 1.3782f, -0.8356f},
            new float[]{0.61f, 0.7f, 0.4f, -0.5f, 0.05f, 0f, 0f, 0f,   7.3348f, 0.8406f, -1.3889f,  0.4346f,  -4.8282f, -0.6150f, 1.2306f, -0.6656f, 4.4064f, 0.2356f, -1.2331f,  0.9145f,  -6.5463f, -0.8868f, 1.1148f, -0.2780f},
            new float[]{0.87f, 1.0f, 1.0f, 1.0f, -0.08f, 0f, 0f, 0f,   4.2275f, 0.5630f, -2.0419f,  1.4720f,  -2.9799f, -0.1568f, 1.6351f, -1.3426f, 3.8461f, 0.4249f, -1.6944f,  1.3281f,  -3.5750f, -0.3610f, 2.0104f, -1.4560f},
            new float[]{0.30f, 0f, 0f, 1.5f, -0.4f, 1.0f, -3.0f, 2.0f, 4.8000f, 1.3727f, -2.5973f,  1.6246f,  -6.2000f, -0.4974f, 1.5653f, -0.6680f, 4.8000f, 1.3727f, -2.5973f,  1.6246f,  -6.2000f, -0.4974f, 1.5653f, -0.6680f}
    };

    private MarsupialLionGait() {}
}
