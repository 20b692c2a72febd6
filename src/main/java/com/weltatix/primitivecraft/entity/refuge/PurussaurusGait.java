/*
 * Holds Purussaurus's fixed gait data as a public GaitSpec with four named legs and a REFERENCE
 * table of float rows. It follows the same layout as MegalaniaGait, with wider leg offsets (9.5
 * against 7) and its own scalar values.
 */
package com.weltatix.primitivecraft.entity.refuge;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Purussaurus's gait — heavy crocodylian; a slightly taller, broader plodder. */
public final class PurussaurusGait {

    /**
     * Right legs mirror left ones by negating the first value (9.5 becomes -9.5). Their ninth and
     * tenth values differ: the hind pair has 0, 0 against 0.5, 0.5, and the front pair has 0.75,
     * 0.5 against 0.25, 0.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0f, 12.5f, 0f,
            15f, 20f,
            0.68f, 0.50f,
            1.8f, 2.4f,
            0.16f,
            0.26f, 0.025f, 0.50f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind",   9.5f, 2f, 11f, 5.5f, 5f, 1f, 0f, -1f, 0f,    0f,   0.2f, 0.45f),
                    new GaitSpec.Leg("left_front",  9.5f, 2f,-10f, 5.5f, 5f, 1f, 0f,  1f, 0.75f, 0.5f, 0.2f, 0.45f),
                    new GaitSpec.Leg("right_hind", -9.5f, 2f, 11f, 5.5f, 5f, 1f, 0f, -1f, 0.5f, 0.5f, 0.2f, 0.45f),
                    new GaitSpec.Leg("right_front",-9.5f, 2f,-10f, 5.5f, 5f, 1f, 0f,  1f, 0.25f, 0f,   0.2f, 0.45f)
            });

    /**
     * The first eight values of every row match MegalaniaGait's table, so only the 16 after them
     * set this species apart. In the last row, columns 9 to 16 repeat in columns 17 to 24.
     */
    public static final float[][] REFERENCE = {
            {0.13f, 1.0f, 0f, 0.2f, 0f, 0f, 0f, 0f,    9.5825f, .3911f,-1.2634f,  .8723f,-10.8783f,-.9804f, 1.7545f,-.5894f,   12.9575f, .8532f,-1.2110f, .3578f, -9.7300f,-.5825f,  1.3181f,-.7357f},
            {0.61f, .7f, 0.40f, -.5f, .05f,0f, 0f, 0f, 12.6277f, .4956f,-.7365f,  .1887f,-10.2356f,-.6908f, 1.2564f,-.6156f, 9.9611f,  .2052f,-.8366f, .5814f, -9.4378f,-.7343f,  1.6292f,-.8135f},
            {0.87f, 1.0f,1.000f, 1.0f,-.08f,0f, 0f, 0f, 9.4598f,  .7175f,-2.0918f,  1.3085f,-8.9200f,-.3617f, 1.3057f,-.8640f, 12.0800f, 1.1291f,-1.7566f, .7075f,-11.5402f,-.9772f,  1.7084f,-.5054f},
            {0.30f, 0f,    0f, 1.5f,-.40f, 1f, -3f, 2f,  9.6500f,1.4063f,-2.8907f,  1.8844f,-11.3500f,-.1467f,0.7668f,-.2202f, 9.6500f, 1.4063f,-2.8907f, 1.8844f,-11.3500f,-.1467f,  0.7668f,-.2202f},
    };

    /**
     * The private constructor prevents instances.
     */
    private PurussaurusGait() {}
}
