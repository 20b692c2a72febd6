/*
 * Keeps a GaitSpec and a four-row float table in static final fields, both filled once at class
 * load and reached through the class name because the private constructor blocks instances.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Pre-baked gait spec and reference pose samples for the mammoth. */
public final class MammothGait {
    /**
     * All four legs share every float except the first, third, eighth, ninth and tenth. The first
     * is 8.5 or -8.5 by side, the third is 13 for hind and -12 for front legs, the eighth is -1
     * hind and 1 front, and the ninth and tenth both follow 0, 0.25, 0.5, 0.75.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0f, 7f, 0f, 26f, 44f,
            0.70f, 0.52f,
            3.0f, 4.5f,
            0.10f, 0.22f,
            0.03f,
            0.5f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind",   8.5f, 0f,  13f,   9.5f, 7.5f, 2f, 0f, -1f, 0.00f, 0.00f, 0.10f, 0.5f),
                    new GaitSpec.Leg("left_front",  8.5f, 0f, -12f,   9.5f, 7.5f, 2f, 0f,  1f, 0.75f, 0.75f, 0.10f, 0.5f),
                    new GaitSpec.Leg("right_hind", -8.5f, 0f,  13f,   9.5f, 7.5f, 2f, 0f, -1f, 0.50f, 0.50f, 0.10f, 0.5f),
                    new GaitSpec.Leg("right_front",-8.5f, 0f, -12f,   9.5f, 7.5f, 2f, 0f,  1f, 0.25f, 0.25f, 0.10f, 0.5f)
            });

    /**
     * Its four rows of 24 floats begin with the same eight values as the other gait tables, and
     * row four repeats values 8 to 15 at 16 to 23.
     */
    public static final float[][] REFERENCE = {
            new float[]{0.13f, 1.0f, 0f, 0.2f, 0f, 0f, 0f, 0f,  10.1400f, 0.2316f, -0.9686f,  0.7370f,  -13.4060f, -0.7903f, 1.5834f, -0.6980f, 16.6400f, 0.6450f, -0.9248f,  0.2798f,  -11.6100f, -0.4245f, 1.0355f, -0.6110f},
            new float[]{0.61f, 0.7f, 0.4f, -0.5f, 0.05f, 0f, 0f, 0f,   16.4395f, 0.3301f, -0.3887f, 0.0086f,  -11.4655f, -0.4524f, 1.0034f, -0.6010f, 10.6295f, 0.0759f, -0.6190f,  0.4931f,  -13.3820f, -0.7979f, 1.4887f, -0.6761f},
            new float[]{0.87f, 1.0f, 1.0f, 1.0f, -0.08f, 0f, 0f, 0f,  9.2285f,  0.4771f, -1.8182f,  1.3459f,  -7.4620f, -0.1849f, 1.4691f, -1.1433f, 15.4200f, 0.8769f, -1.4114f,  0.6146f,  -15.0800f, -0.4930f, 0.8459f, -0.2730f},
            new float[]{0.30f, 0f, 0f, 1.5f, -0.4f, 1.0f, -3.0f, 2.0f,  11.5000f, 1.2118f, -2.3180f,  1.5063f,  -13.5000f, 0.1816f, 0.1507f, 0.0677f, 11.5000f, 1.2118f, -2.3180f,  1.5063f,  -13.5000f, 0.1816f, 0.1507f, 0.0677f}
    };

    private MammothGait() {}
}
