/*
 * Defines static data only: a GaitSpec built from thirteen floats and four Leg entries, and a
 * four-row float table, both created once when the class first initializes.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Pre-baked gait spec and reference pose samples for the ground sloth. */
public final class GroundSlothGait {
    /**
     * Unlike the other gait classes here, the eighth leg float is 1 for the hind legs and -1 for
     * the front legs. Hind legs also differ from front legs in the second through sixth floats,
     * for example 4.2633 against 4 for the sixth.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0f, -2f, 11f, 26f, 36f,
            0.72f, 0.58f,
            3.0f, 4.0f,
            0.05f, 0.10f,
            0.02f,
            0.5f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind",   9f, 1f, 0f, 13f, 11f, 4.2633f, 0f, 1f, 0.00f, 0.00f, 0.05f, 0.6f),
                    new GaitSpec.Leg("left_front", 9.5f, 2f, -24f, 11f, 9.5f, 4f, 0f, -1f, 0.75f, 0.75f, 0.05f, 0.6f),
                    new GaitSpec.Leg("right_hind", -9f, 1f, 0f, 13f, 11f, 4.2633f, 0f, 1f, 0.50f, 0.50f, 0.05f, 0.6f),
                    new GaitSpec.Leg("right_front", -9.5f, 2f, -24f, 11f, 9.5f, 4f, 0f, -1f, 0.25f, 0.25f, 0.05f, 0.6f)
            });

    /**
     * Rows start with the same eight values as the matching rows of the other gait classes, then
     * add sixteen more. Row four lists its values 8 to 15 twice.
     */
    public static final float[][] REFERENCE = {
            new float[]{0.13f, 1.0f, 0f, 0.2f, 0f, 0f, 0f, 0f, -3.5880f, -0.6013f, 1.0693f, -0.4680f, -25.2497f, 0.5041f, -1.2078f, 0.6549f, 4.2120f, -0.3456f, 1.0607f, -0.7151f, -23.6880f, 0.2534f, -0.5252f, 0.2718f},
            new float[]{0.61f, 0.7f, 0.4f, -0.5f, 0.05f, 0f, 0f, 0f,  3.5028f, -0.3612f, 0.9178f, -0.6066f, -23.6472f, 0.2712f, -0.6835f, 0.3623f, -2.7972f, -0.5872f, 0.9821f, -0.4449f, -25.0827f, 0.4473f, -1.1946f, 0.6635f},
            new float[]{0.87f, 1.0f, 1.0f, 1.0f, -0.08f, 0f, 0f, 0f, -3.5286f, -0.7658f, 1.5894f, -0.7023f, -18.0143f, 0.5498f, -0.5632f, 0.0787f, 1.7280f, -0.4129f, 1.2294f, -0.7365f, -27.6720f, -0.0022f, -0.0634f, 0.1456f},
            new float[]{0.30f, 0f, 0f, 1.5f, -0.4f, 1.0f, -3.0f, 2.0f,  -1.8000f, -0.3026f, 1.4463f, -0.7438f, -25.8000f, 0.3376f, -0.0634f, 0.1258f, -1.8000f, -0.3026f, 1.4463f, -0.7438f, -25.8000f, 0.3376f, -0.0634f, 0.1258f}
    };

    private GroundSlothGait() {}
}
