/*
 * Holds fixed data for the wolverine's gait: one shared GaitSpec with four named legs, and a table
 * of reference poses. The class carries only static final constants and cannot be instantiated, so
 * other code reads SPEC and REFERENCE directly.
 */
package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Gait spec and leg reference poses for the wolverine. */
public final class WolverineGait {

    /**
     * For each leg entry, the first number is 2.40 on the left and -2.40 on the right. The third
     * number is 5.50 for the hind legs and -5.00 for the front legs, so the two sides mirror each
     * other in those values.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0.00f, 15.00f, 0.00f, 11.00f, 26.00f, 0.62f, 0.36f, 1.80f, 3.00f, 0.21f, 0.30f, 0.05f, 0.60f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind", 2.40f, 2.00f, 5.50f, 3.50f, 3.00f, 1.50f, 0.00f, -1.00f, 0.00f, 0.00f, 0.20f, 0.50f),
                    new GaitSpec.Leg("left_front", 2.40f, 2.00f, -5.00f, 3.50f, 3.00f, 1.50f, 0.00f, 1.00f, 0.75f, 0.50f, 0.20f, 0.50f),
                    new GaitSpec.Leg("right_hind", -2.40f, 2.00f, 5.50f, 3.50f, 3.00f, 1.50f, 0.00f, -1.00f, 0.50f, 0.08f, 0.20f, 0.50f),
                    new GaitSpec.Leg("right_front", -2.40f, 2.00f, -5.00f, 3.50f, 3.00f, 1.50f, 0.00f, 1.00f, 0.25f, 0.64f, 0.20f, 0.50f)
            });

    /**
     * The table has four rows, each of exactly 24 floats, so any index into a row must stay within
     * 0 to 23.
     */
    public static final float[][] REFERENCE = {
            {0.13f, 1.00f, 0.00f, 0.20f, 0.00f, 0.00f, 0.00f, 0.00f, 4.5100f, 0.3580f, -1.1892f, 0.8312f, -5.9325f, -1.0684f, 1.8602f, -0.6244f, 7.1992f, 0.8532f, -1.1710f, 0.3013f, -4.6150f, -0.4889f, 1.2316f, -0.7427f},
            {0.61f, 0.70f, 0.40f, -0.50f, 0.05f, 0.00f, 0.00f, 0.00f, 6.7581f, 0.6641f, -1.0987f, 0.3044f, -4.9881f, -0.5112f, 0.9708f, -0.5095f, 4.0724f, 0.1094f, -0.9247f, 0.7138f, -6.4399f, -0.7188f, 0.8778f, -0.2090f},
            {0.87f, 1.00f, 1.00f, 1.00f, -0.08f, 0.00f, 0.00f, 0.00f, 3.6205f, 0.4186f, -2.2041f, 1.7463f, -2.6628f, -0.0082f, 1.2887f, -1.1907f, 3.2301f, 0.3392f, -1.7846f, 1.4768f, -3.2662f, -0.2276f, 2.0739f, -1.6321f},
            {0.30f, 0.00f, 0.00f, 1.50f, -0.40f, 1.00f, -3.00f, 2.00f, 4.0000f, 0.5370f, -2.9797f, 2.8427f, -6.5000f, -0.5199f, 1.4629f, -0.5430f, 4.0000f, 0.5370f, -2.9797f, 2.8427f, -6.5000f, -0.5199f, 1.4629f, -0.5430f},
    };

    /**
     * Private so that no instances are created; only the static fields are used.
     */
    private WolverineGait() {
    }
}
