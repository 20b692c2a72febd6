/*
 * Provides giant elk gait data as constants: a GaitSpec of thirteen floats, whose first three are
 * all zero here, with four legs, and a four-row float table. The private constructor leaves the
 * two static fields as the only access.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Giant elk gait spec. */
public final class GiantElkGait {

    /**
     * Hind and front legs share values two, four and five (5.3, 9, 9) and differ in one, three,
     * eight and ten. The ninth values run 0, 0.75, 0.5 and 0.25, with right legs 0.5 past left
     * ones.
     */
    public static final GaitSpec SPEC = new GaitSpec(
        0f, 0f, 0f,
        30f, 64f,
        0.64F, 0.32F,
        3.0F, 5.5F,
        0.13F, 0.30F,
        0.03F, 0.50F,
        new GaitSpec.Leg[] {
            new GaitSpec.Leg("left_hind",    3.6f, 5.3f, 12f, 9f, 9f, 2f, 0f, -1f, 0.00f, 0.0f, 0.70f, 0.60f),
            new GaitSpec.Leg("left_front",   3.8f, 5.3f, -10f, 9f, 9f, 2f, 0f, 1f, 0.75f, 0.58f, 0.70f, 0.60f),
            new GaitSpec.Leg("right_hind", -3.6f, 5.3f, 12f, 9f, 9f, 2f, 0f, -1f, 0.50f, 0.88f, 0.70f, 0.60f),
            new GaitSpec.Leg("right_front",-3.8f, 5.3f, -10f, 9f, 9f, 2f, 0f, 1f, 0.25f, 0.46f, 0.70f, 0.60f),
        }
    );

    /**
     * Each row is eight leading values plus four per leg, 24 floats. The final row's two leg
     * halves are identical.
     */
    public static final float[][] REFERENCE = {
        {0.13F, 1.0000F, 0.0000F, 0.2000F, 0.0000F, 0.0000F, 0.0000F, 0.0000F,
         8.5800F, 0.2515F, -0.7775F, 0.5261F, -12.8800F, -0.8139F, 1.3533F, 0.0668F,
         17.5800F, 0.5709F, -0.6982F, 0.1274F, -8.9200F, -0.3653F, 0.8179F, -0.4526F},
        {0.61F, 0.7000F, 0.4000F, -0.5000F, 0.0500F, 0.0000F, 0.0000F, 0.0000F,
         15.7855F, 0.4994F, -0.8217F, -0.0167F, -9.3408F, -0.4166F, 0.7526F, -0.3860F,
         12.1099F, 0.0845F, -0.2887F, 0.1543F, -14.3865F, -0.7503F, 0.9926F, -0.1194F},
        {0.87F, 1.0000F, 1.0000F, 1.0000F, -0.0800F, 0.0000F, 0.0000F, 0.0000F,
         6.9312F, 0.6516F, -1.6207F, 0.6534F, -4.9312F, -0.3557F, 1.4382F, -0.6069F,
         9.5183F, 0.9416F, -1.9639F, 0.4620F, -3.8626F, -0.0665F, 0.8492F, -0.6704F},
        {0.3F, 0.0F, 0.0F, 1.5F, -0.4F, 1.0F, -3.0F, 2.0F,
         10.2000F, 1.5671F, -1.9915F, 0.8244F, -11.8000F, 0.3647F, 0.0632F, -0.0279F,
         10.2000F, 1.5671F, -1.9915F, 0.8244F, -11.8000F, 0.3647F, 0.0632F, -0.0279F},
    };

    /**
     * Private; static access only.
     */
    private GiantElkGait() {}
}
