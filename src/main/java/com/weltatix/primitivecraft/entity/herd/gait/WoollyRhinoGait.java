/*
 * Holds the woolly rhino gait as SPEC, a GaitSpec of thirteen scalars and four legs, and
 * REFERENCE, four rows of 24 floats: eight style values, then a 4-value block for each leg in Leg
 * array order, so right_front (i = 3) fills indices 20–23. Those eight style values repeat
 * unchanged in every gait class here, with the sixth to eighth nonzero only in the last row (1,
 * -3, 2). In that last row the right legs' blocks copy the left legs'.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Woolly rhino gait; quadruped. */
public final class WoollyRhinoGait {

    /**
     * Private so no instance is ever made; only the static constants are used.
     */
    private WoollyRhinoGait() {}

    /**
     * All four legs share the same first-float magnitude, 6.5, with its sign marking the side.
     * Hind and front legs differ in the third float (11.0 against -10.0) and the eighth (-1
     * against 1). The tenth float is 0 for left_hind and right_front and 0.5 for the others.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0f,
            6.0f,
            0.0f, 22.0f, 40.0f,
            0.66f, 0.42f,
            3.0f, 4.5f,
            0.07f, 0.16f, 0.035f,
            0.5f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind",  6.5f,  6.0f, 11.0f, 6.5f, 4.5f, 2.0f,
                            0f, -1f, 0.0f, 0.0f, 0.15f, 0.5f),
                    new GaitSpec.Leg("left_front", 6.5f,  6.0f,-10.0f, 6.5f, 4.5f, 2.0f,
                            0f,  1f, 0.75f, 0.5f, 0.15f, 0.5f),
                    new GaitSpec.Leg("right_hind",-6.5f,  6.0f, 11.0f, 6.5f, 4.5f, 2.0f,
                            0f, -1f, 0.5f, 0.5f, 0.15f, 0.5f),
                    new GaitSpec.Leg("right_front",-6.5f, 6.0f,-10.0f, 6.5f, 4.5f, 2.0f,
                            0f,  1f, 0.25f, 0.0f, 0.15f, 0.5f),
            });

    // Each row: 8 shared style values, then 4 values per leg in SPEC order.
    public static final float[][] REFERENCE = {
            new float[]{
                    0.130f, 1.000f,  0.000f, 0.200f, 0.000f,  0.000f, 0.000f, 0.000f,
                    8.800f, 0.1241f, -0.8552f, 0.7311f, -11.618f, -0.8784f, 1.7299f, -0.7172f,
                    14.300f, 0.6118f, -0.7083f, 0.0964f, -9.450f, -0.3272f, 0.9539f, -0.6267f,
            },
            new float[]{
                    0.610f, 0.700f,  0.400f, -0.500f, 0.050f,  0.000f, 0.000f, 0.000f,
                    13.7252f, 0.3886f, -0.5094f, 0.0366f, -10.2248f, -0.4545f, 0.8701f, -0.4656f,
                    9.2422f, -0.2081f, -0.0643f, 0.2224f,  -9.545f, -0.6668f, 1.6666f, -0.9461f,
            },
            new float[]{
                    0.870f, 1.000f,  1.000f, 1.000f, -0.080f,  0.000f, 0.000f, 0.000f,
                    7.7989f, 0.3502f, -2.0155f, 1.6482f, -6.800f, 0.137f, 0.762f, -0.819f,
                    14.200f, 1.0473f, -1.3372f, 0.3699f, -13.2011f, -0.9134f, 1.6321f, -0.5415f,
            },
            new float[]{
                    0.300f, 0.000f,  0.000f, 1.500f, -0.400f, 1.000f, -3.000f, 2.000f,
                    9.500f, 1.5814f, -2.572f, 1.3905f, -11.500f, 0.3675f, 0.0643f, -0.0318f,
                    9.500f, 1.5814f, -2.572f, 1.3905f, -11.500f, 0.3675f, 0.0643f, -0.0318f,
            },
    };
}
