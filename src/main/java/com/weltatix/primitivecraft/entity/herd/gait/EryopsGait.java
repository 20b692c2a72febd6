/*
 * Defines Eryops gait data as two static constants: a GaitSpec of thirteen floats with four named
 * legs, and a float table of four 24-value rows. The class holds data only, and its private
 * constructor blocks instances.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Eryops gait spec. */
public final class EryopsGait {

    /**
     * Unlike quarter steps, the ninth values run 0, 0.60, 0.50 and 0.10, yet each right leg still
     * sits 0.5 past its left partner: 0.60 + 0.5 wraps to 0.10. The tenth values are offset by 0.5
     * between sides too.
     */
    public static final GaitSpec SPEC = new GaitSpec(
        0f, 11f, 0f,
        16f, 20f,
        0.68F, 0.52F,
        2.0F, 2.6F,
        0.12F, 0.20F,
        0.020F, 0.50F,
        new GaitSpec.Leg[] {
            new GaitSpec.Leg("left_hind",   10f, 1f,  7f, 7f, 6f, 1f, 0f, -1f,  0.00f, 0.00f, 0.12f, 0.40f),
            new GaitSpec.Leg("left_front",  10f, 1f, -6.5f, 7f, 6f, 1f, 0f,  1f, 0.60f, 0.50f, 0.12f, 0.40f),
            new GaitSpec.Leg("right_hind", -10f, 1f,  7f, 7f, 6f, 1f, 0f, -1f,  0.50f, 0.50f, 0.12f, 0.40f),
            new GaitSpec.Leg("right_front",-10f, 1f, -6.5f, 7f, 6f, 1f, 0f,  1f, 0.10f, 0.00f, 0.12f, 0.40f),
        }
    );

    /**
     * The layout is 8 leading values plus 4 × 4 leg values. In the fourth row, both eight-value
     * halves after the lead match.
     */
    public static final float[][] REFERENCE = {
        {0.13F, 1.0000F, 0.0000F, 0.2000F, 0.0000F, 0.0000F, 0.0000F, 0.0000F,
         5.6560F, 0.3325F, -1.1318F, 0.7993F, -4.5809F, -0.3184F, 1.3249F, -0.9499F,
         8.8560F, 0.7474F, -1.0827F, 0.3353F, -7.2040F, -0.6317F, 1.1702F, -0.5386F},
        {0.61F, 0.7000F, 0.4000F, -0.5000F, 0.0500F, 0.0000F, 0.0000F, 0.0000F,
         8.4883F, 0.4721F, -0.7401F, 0.2180F, -7.1801F, -0.6361F, 1.0702F, -0.4841F,
         6.0243F, 0.2051F, -0.8320F, 0.5769F, -5.1279F, -0.4081F, 1.1950F, -0.8010F},
        {0.87F, 1.0000F, 1.0000F, 1.0000F, -0.0800F, 0.0000F, 0.0000F, 0.0000F,
         5.6286F, 0.6523F, -1.8534F, 1.1909F, -5.6200F, -0.3599F, 1.2541F, -0.8142F,
         7.8800F, 0.9147F, -1.5125F, 0.6778F, -7.8714F, -0.8840F, 1.6386F, -0.5844F},
        {0.3F, 0.0F, 0.0F, 1.5F, -0.4F, 1.0F, -3.0F, 2.0F,
         5.8000F, 1.2018F, -2.2971F, 1.4953F, -7.7000F, -0.3330F, 1.1934F, -0.4603F,
         5.8000F, 1.2018F, -2.2971F, 1.4953F, -7.7000F, -0.3330F, 1.1934F, -0.4603F},
    };

    /**
     * Private, so the class is never instantiated.
     */
    private EryopsGait() {}
}
