/*
 * Keeps cave hyena gait data as constants: a GaitSpec of thirteen floats with four named legs, and
 * a float table whose rows grow by four values per leg. Reading the two static fields is the only
 * use, since the constructor is private.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Cave hyena gait spec. */
public final class CaveHyenaGait {

    /**
     * Front and hind legs differ in values one, three, four and five, for example 9.5 against 7
     * for the fourth. The ninth values step through 0, 0.75, 0.5 and 0.25, each right one lying
     * 0.5 after its left partner.
     */
    public static final GaitSpec SPEC = new GaitSpec(
        0f, 11f, 0f,
        20f, 40f,
        0.62F, 0.38F,
        2.8F, 4.0F,
        0.12F, 0.22F,
        0.04F, 0.50F,
        new GaitSpec.Leg[] {
            new GaitSpec.Leg("left_hind",   2.8f, -1f,  8.5f, 7f, 6f,  2f, 0f, -1f, 0.00f, 0.0f, 0.10f,  0.40f),
            new GaitSpec.Leg("left_front",  3.0f, -1f, -6.5f, 9.5f, 4f, 2f, 0f,  1f, 0.75f, 0.6f, 0.10f,  0.40f),
            new GaitSpec.Leg("right_hind", -2.8f, -1f,  8.5f, 7f, 6f,  2f, 0f, -1f, 0.50f, 0.10f, 0.10f,  0.40f),
            new GaitSpec.Leg("right_front",-3.0f, -1f, -6.5f, 9.5f, 4f, 2f, 0f,  1f, 0.25f, 0.45f, 0.10f,  0.40f),
        }
    );

    /**
     * Four rows of 24 floats: eight shared leading values, then four per leg. In the last row,
     * positions 8–15 equal positions 16–23.
     */
    public static final float[][] REFERENCE = {
        {0.13F, 1.0000F, 0.0000F, 0.2000F, 0.0000F, 0.0000F, 0.0000F, 0.0000F,
         7.0600F, 0.5180F, -1.1977F, 0.8597F, -7.8564F, -0.3917F, 1.3469F, -0.6915F,
         10.9715F, 1.1501F, -1.3222F, 0.3438F, -5.9400F, 0.0272F, 0.6794F, -0.5267F},
        {0.61F, 0.7000F, 0.4000F, -0.5000F, 0.0500F, 0.0000F, 0.0000F, 0.0000F,
         10.2320F, 0.9859F, -1.3286F, 0.4350F, -6.2021F, 0.0383F, 0.3795F, -0.2878F,
         6.5568F, 0.3372F, -1.0377F, 0.8078F, -8.3951F, -0.2703F, 0.5659F, -0.1385F},
        {0.87F, 1.0000F, 1.0000F, 1.0000F, -0.0800F, 0.0000F, 0.0000F, 0.0000F,
         6.0960F, 0.5996F, -1.8519F, 1.4511F, -3.7707F, 0.2356F, 1.4252F, -1.3567F,
         5.4951F, 0.4129F, -1.3786F, 1.2106F, -4.4200F, 0.2265F, 0.8941F, -0.8606F},
        {0.3F, 0.0F, 0.0F, 1.5F, -0.4F, 1.0F, -3.0F, 2.0F,
         7.3000F, 1.3350F, -2.4532F, 1.6981F, -7.7000F, 0.1371F, 0.5592F, -0.1163F,
         7.3000F, 1.3350F, -2.4532F, 1.6981F, -7.7000F, 0.1371F, 0.5592F, -0.1163F},
    };

    /**
     * Private, so only the static fields are reachable.
     */
    private CaveHyenaGait() {}
}
