/*
 * Holds gait constants for a two-legged creature: a GaitSpec with thirteen floats and two legs,
 * and a float table whose rows are 8 + 2 × 4 = 16 values long. Only static fields are exposed.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Giant cave owl gait spec, with two legs. */
public final class GiantCaveOwlGait {

    /**
     * Both legs carry −1 as their eighth value. The right leg negates the first value and takes
     * ninth and tenth values of 0.5 where the left has 0.
     */
    public static final GaitSpec SPEC = new GaitSpec(
        0f, 16f, 0.5f,
        12f, 24f,
        0.55F, 0.32F,
        1.6F, 2.6F,
        0.22F, 0.40F,
        0.06F, 0.50F,
        new GaitSpec.Leg[] {
            new GaitSpec.Leg("left",   1.5f, 1f, 0.5f, 3.5f, 4f, 1f, 0f, -1f, 0.00f, 0.0f, 0.50f, 0.20f),
            new GaitSpec.Leg("right", -1.5f, 1f, 0.5f, 3.5f, 4f, 1f, 0f, -1f, 0.50f, 0.5f, 0.50f, 0.20f),
        }
    );

    /**
     * In the last row, values 8–11 equal values 12–15.
     */
    public static final float[][] REFERENCE = {
        {0.13F, 1.0000F, 0.0000F, 0.2000F, 0.0000F, 0.0000F, 0.0000F, 0.0000F,
         0.1520F, 0.4684F, -1.3060F, 0.8376F, 1.0597F, 1.2506F, -1.5249F, 0.0093F},
        {0.61F, 0.7000F, 0.4000F, -0.5000F, 0.0500F, 0.0000F, 0.0000F, 0.0000F,
         0.8427F, 0.9720F, -1.4510F, 0.1590F, 0.2201F, 0.2995F, -0.9830F, 0.6335F},
        {0.87F, 1.0000F, 1.0000F, 1.0000F, -0.0800F, 0.0000F, 0.0000F, 0.0000F,
        -0.1336F, 0.5310F, -1.9230F, 1.1894F, 1.2476F, 1.5566F, -1.5793F, -0.0118F},
        {0.3F, 0.0F, 0.0F, 1.5F, -0.4F, 1.0F, -3.0F, 2.0F,
        -0.1000F, 0.9986F, -2.2378F, 1.6392F, -0.1000F, 0.9986F, -2.2378F, 1.6392F},
    };

    /**
     * Private, so no instances exist.
     */
    private GiantCaveOwlGait() {}
}
