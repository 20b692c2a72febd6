/*
 * Provides cave lion gait constants: a GaitSpec of thirteen floats and four legs, with a four-row
 * float table beside it. There are no methods; callers take the two static fields, and the private
 * constructor stops instances.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Cave lion gait spec. */
public final class CaveLionGait {

    /**
     * Front and hind legs share the first-value magnitude 3.2 but differ in values three to five.
     * Right legs negate the first value, and their ninth value is the left partner's plus 0.5 mod
     * 1, so 0.75 maps to 0.25.
     */
    public static final GaitSpec SPEC = new GaitSpec(
        0f, 11f, 0f,
        24f, 50f,
        0.62F, 0.32F,
        3.2F, 4.5F,
        0.12F, 0.24F,
        0.045F, 0.50F,
        new GaitSpec.Leg[] {
            new GaitSpec.Leg("left_hind",    3.2f, -1f, 11.5f, 7f, 5.5f, 2f, 0f, -1f, 0.00f, 0.0f, 0.10f, 0.40f),
            new GaitSpec.Leg("left_front",   3.2f, -1f, -6.5f, 9f, 3.5f, 2f, 0f,  1f, 0.75f, 0.55f, 0.10f, 0.40f),
            new GaitSpec.Leg("right_hind", -3.2f, -1f, 11.5f, 7f, 5.5f, 2f, 0f, -1f, 0.50f, 0.10f, 0.10f, 0.40f),
            new GaitSpec.Leg("right_front",-3.2f, -1f, -6.5f, 9f, 3.5f, 2f, 0f,  1f, 0.25f, 0.65f, 0.10f, 0.40f),
        }
    );

    /**
     * Twenty-four floats per row, eight leading and four per leg. The last row's two eight-value
     * halves after the lead are identical.
     */
    public static final float[][] REFERENCE = {
        {0.13F, 1.0000F, 0.0000F, 0.2000F, 0.0000F, 0.0000F, 0.0000F, 0.0000F,
         9.7720F, 0.0132F, -0.5230F, 0.5098F, -8.1277F, -0.6404F, 1.6358F, -0.9117F,
         14.4658F, 0.4989F, -0.2976F, -0.2095F, -5.8280F, -0.1128F, 0.7286F, -0.6157F},
        {0.61F, 0.7000F, 0.4000F, -0.5000F, 0.0500F, 0.0000F, 0.0000F, 0.0000F,
         13.3554F, 0.4777F, -0.6506F, 0.0784F, -6.2110F, -0.1469F, 0.4919F, -0.3949F,
         9.2099F, -0.2927F, -0.0637F, 0.2848F, -8.7154F, -0.3355F, 0.0704F, 0.2151F},
        {0.87F, 1.0000F, 1.0000F, 1.0000F, -0.0800F, 0.0000F, 0.0000F, 0.0000F,
         8.8600F, 0.2837F, -1.6119F, 1.3517F, -3.6355F, 0.1600F, 1.4021F, -1.4375F,
         8.3307F, 0.0770F, -1.0527F, 1.0419F, -4.5716F, 0.0262F, 1.9794F, -1.8458F},
        {0.3F, 0.0F, 0.0F, 1.5F, -0.4F, 1.0F, -3.0F, 2.0F,
         10.3000F, 0.9997F, -2.4219F, 1.8223F, -7.7000F, -0.0502F, 0.7756F, -0.3254F,
         10.3000F, 0.9997F, -2.4219F, 1.8223F, -7.7000F, -0.0502F, 0.7756F, -0.3254F},
    };

    /**
     * No instances; static access only.
     */
    private CaveLionGait() {}
}
