/*
 * Stores giant beaver gait constants: a GaitSpec of thirteen floats, whose third is 1.0 here, with
 * four named legs, and a four-row float table. With no logic and a private constructor, callers
 * just read the two static fields.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Giant beaver gait spec. */
public final class GiantBeaverGait {

    /**
     * Hind and front legs differ in values one, three, five and eleven (0.30 against 0.20). Each
     * right leg negates the first value and adds 0.5 mod 1 to the ninth: 0.75 becomes 0.25.
     */
    public static final GaitSpec SPEC = new GaitSpec(
        0f, 15f, 1.0f,
        9f, 20f,
        0.66F, 0.40F,
        1.4F, 2.4F,
        0.15F, 0.26F,
        0.05F, 0.50F,
        new GaitSpec.Leg[] {
            new GaitSpec.Leg("left_hind",    3.3f, 2.8f, 4f, 3.5f, 2f, 1f, 0f, -1f, 0.00f, 0.0f, 0.30f, 0.50f),
            new GaitSpec.Leg("left_front",   3.0f, 2.8f, -4f, 3.5f, 2.5f, 1f, 0f, 1f, 0.75f, 0.5f, 0.20f, 0.50f),
            new GaitSpec.Leg("right_hind", -3.3f, 2.8f, 4f, 3.5f, 2f, 1f, 0f, -1f, 0.50f, 0.06f, 0.30f, 0.50f),
            new GaitSpec.Leg("right_front",-3.0f, 2.8f, -4f, 3.5f, 2.5f, 1f, 0f, 1f, 0.25f, 0.56f, 0.20f, 0.50f),
        }
    );

    /**
     * Each row has eight leading values and four per leg, 24 in all. The last row repeats its leg
     * values across both halves.
     */
    public static final float[][] REFERENCE = {
        {0.13F, 1.0000F, 0.0000F, 0.2000F, 0.0000F, 0.0000F, 0.0000F, 0.0000F,
         3.1000F, 0.1136F, -0.8191F, 0.7055F, -4.6619F, -0.8687F, 1.8028F, -0.7551F,
         5.3500F, 0.5196F, -0.7149F, 0.1952F, -3.7750F, -0.4366F, 1.1871F, -0.7505F},
        {0.61F, 0.7000F, 0.4000F, -0.5000F, 0.0500F, 0.0000F, 0.0000F, 0.0000F,
         5.2098F, 0.1674F, -0.0657F, -0.2299F, -4.0844F, -0.4339F, 0.8311F, -0.4473F,
         2.8358F, -0.1764F, -0.3179F, 0.3497F, -5.2955F, -0.6630F, 0.8437F, -0.2149F},
        {0.87F, 1.0000F, 1.0000F, 1.0000F, -0.0800F, 0.0000F, 0.0000F, 0.0000F,
         2.4457F, 0.2020F, -2.1996F, 1.8889F, -2.3000F, -0.0372F, 1.3126F, -1.1953F,
         2.1328F, 0.1773F, -1.8212F, 1.6164F, -2.0246F, 0.0068F, 1.4407F, -1.3362F},
        {0.3F, 0.0F, 0.0F, 1.5F, -0.4F, 1.0F, -3.0F, 2.0F,
         2.5000F, 0.2665F, -3.0760F, 3.2095F, -5.5000F, -0.4494F, 1.6441F, -0.7947F,
         2.5000F, 0.2665F, -3.0760F, 3.2095F, -5.5000F, -0.4494F, 1.6441F, -0.7947F},
    };

    /**
     * Blocks outside instantiation.
     */
    private GiantBeaverGait() {}
}
