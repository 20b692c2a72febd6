/*
 * Holds the two-legged snow grouse gait as SPEC, a GaitSpec of thirteen scalars and two legs, and
 * REFERENCE, four float rows of 8 + 4 × 2 = 16 values with left at indices 8–11 and right at
 * 12–15. The eight leading style values in each row match those of the other gait classes here,
 * and in the last row both legs carry identical values.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Snow grouse gait; two legs. */
public final class SnowGrouseGait {

    /**
     * Private so the class is never instantiated.
     */
    private SnowGrouseGait() {}

    /**
     * The two legs differ only in the sign of the first float (1.4 and -1.4) and in the ninth and
     * tenth floats, which are 0 for left and 0.5 for right.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0f,
            17.0f,
            0.0f, 7.0f, 11.0f,
            0.60f, 0.42f,
            1.2f, 1.8f,
            0.15f, 0.25f, 0.04f,
            0.5f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left",  1.4f, 1.4f, 0.5f, 2.5f, 2.5f, 1.0f,
                            0f, -1f, 0.0f, 0.0f, 0.6f, 0.3f),
                    new GaitSpec.Leg("right", -1.4f, 1.4f, 0.5f, 2.5f, 2.5f, 1.0f,
                            0f, -1f, 0.5f, 0.5f, 0.6f, 0.3f),
            });

    // Each row: 8 shared style values, then 4 values per leg in SPEC order.
    public static final float[][] REFERENCE = {
            new float[]{
                    0.130f, 1.000f,  0.000f, 0.200f, 0.000f, 0.000f, 0.000f, 0.000f,
                    0.143f, 0.2738f, -0.9219f, 0.6481f, 1.1126f, 0.8452f, -1.0224f, 0.0372f,
            },
            new float[]{
                    0.610f, 0.700f,  0.400f, -0.500f, 0.050f, 0.000f, 0.000f, 0.000f,
                    0.9075f, 0.4824f, -0.6878f, -0.0626f, 0.2219f, -0.158f, -0.0632f, 0.1713f,
            },
            new float[]{
                    0.870f, 1.000f,  1.000f, 1.000f, -0.080f, 0.000f, 0.000f, 0.000f,
                    -0.0282f, 0.6533f, -2.0072f, 1.0455f, 1.028f, 1.1616f, -1.4326f, 0.351f,
            },
            new float[]{
                    0.300f, 0.000f,  0.000f, 1.500f, -0.400f, 1.000f, -3.000f, 2.000f,
                    -0.400f, 0.6789f, -2.2775f, 1.9986f, -0.400f, 0.6789f, -2.2775f, 1.9986f,
            },
    };
}
