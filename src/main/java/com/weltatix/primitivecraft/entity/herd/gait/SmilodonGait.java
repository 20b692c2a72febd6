/*
 * Holds the smilodon gait as two constants: SPEC, a GaitSpec of thirteen scalars plus four legs,
 * and REFERENCE, four float rows keyed to SPEC's leg order. Each row is 8 + 4 × 4 = 24 values,
 * with leg i filling indices 8 + 4i to 11 + 4i, so right_hind (i = 2) sits at 16–19. Reordering or
 * resizing the Leg array therefore means rewriting every row. In the last row the right legs
 * repeat the left legs' values exactly.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Smilodon gait. */
public final class SmilodonGait {

    /**
     * Private so the class is never instantiated; it only carries static constants.
     */
    private SmilodonGait() {}

    /**
     * Mirrored legs share every float except three: the first flips sign (3.40 to -3.40), and the
     * ninth and tenth differ. The ninth steps by quarters across the legs (0, 0.75, 0.5, 0.25).
     * The eighth is -1 for hind legs and 1 for front legs.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0f, 12f,
            -1f, 22f, 48f,
            0.60f, 0.32f,
            3.2f, 4.5f,
            0.12f, 0.24f, 0.045f,
            0.5f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind",   3.40f, -1.5f, 10.5f, 7.5f,  5.0f, 2.0f,
                            0f, -1f, 0f,    0.0f,  0.1f, 0.4f),
                    new GaitSpec.Leg("left_front",  3.40f, -2.0f, -5.5f, 9.5f,  3.5f, 2.0f,
                            0f,  1f, 0.75f, 0.55f, 0.1f, 0.4f),
                    new GaitSpec.Leg("right_hind", -3.40f, -1.5f, 10.5f, 7.5f,  5.0f, 2.0f,
                            0f, -1f, 0.5f,  0.08f, 0.1f, 0.4f),
                    new GaitSpec.Leg("right_front",-3.40f, -2.0f, -5.5f, 9.5f,  3.5f, 2.0f,
                            0f,  1f, 0.25f, 0.63f, 0.1f, 0.4f),
            });

    // Each row: 8 shared style values, then 4 values per leg in SPEC order.
    public static final float[][] REFERENCE = {
            new float[]{
                    0.130f, 1.000f,  0.000f, 0.200f, 0.000f,  0.000f, 0.000f, 0.000f,
                    9.004f, 0.1251f, -0.8144f, 0.6893f, -7.0518f, -0.618f, 1.7559f, -1.0569f,
                    13.0671f, 0.7142f, -0.9283f, 0.1907f, -4.796f, -0.1561f, 0.9652f, -0.8091f,
            },
            new float[]{
                    0.610f, 0.700f,  0.400f, -0.500f, 0.050f,  0.000f, 0.000f, 0.000f,
                    12.1218f, 0.5586f, -0.9693f, 0.3131f, -5.1734f, -0.203f, 0.7724f, -0.6193f,
                    8.4251f, -0.0557f, -0.6338f, 0.6151f, -7.6047f,  -0.4636f, 0.6299f, -0.2164f,
            },
            new float[]{
                    0.870f, 1.000f,  1.000f, 1.000f, -0.080f,  0.000f, 0.000f, 0.000f,
                    7.9656f,  0.2276f, -1.739f, 1.5349f, -2.7501f,  0.1292f, 1.6019f, -1.6066f,
                    7.5096f,  0.1104f, -1.324f, 1.2707f, -3.4304f,  0.0588f, 2.0526f, -1.9575f,
            },
            new float[]{
                    0.300f, 0.000f,  0.000f, 1.500f, -0.400f,  1.000f, -3.000f, 2.000f,
                    9.300f,  0.737f, -2.5066f, 2.1695f, -6.700f, -0.1611f, 1.1513f, -0.5901f,
                    9.300f,  0.737f, -2.5066f, 2.1695f, -6.700f, -0.1611f, 1.1513f, -0.5901f,
            },
    };
}
