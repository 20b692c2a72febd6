/*
 * Stores one creature's gait data as two static constants: a GaitSpec built from thirteen floats
 * and four named legs, and a four-row float table. Nothing is computed here, so callers read both
 * fields directly.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Aurochs gait spec. */
public final class AurochsGait {

    /**
     * Left and right legs differ only in the sign of the first value and in values nine and ten.
     * Each right ninth value is its left partner's plus 0.5, wrapped into [0, 1), so 0.75 becomes
     * 0.25.
     */
    public static final GaitSpec SPEC = new GaitSpec(
        0f, 4f, 0f,
        22f, 38f,
        0.64F, 0.38F,
        2.4F, 4.0F,
        0.16F, 0.30F,
        0.05F, 0.50F,
        new GaitSpec.Leg[] {
            new GaitSpec.Leg("left_hind",   3.8f, 5.6f,  10.5f, 7f, 6f, 2f,  0f, -1f, 0.00f, 0.0f, 0.50f, 0.62f),
            new GaitSpec.Leg("left_front",  4.0f, 5.4f,  -9.5f, 7f, 6f, 2f,  0f,  1f, 0.75f, 0.6f, 0.50f, 0.62f),
            new GaitSpec.Leg("right_hind", -3.8f, 5.6f,  10.5f, 7f, 6f, 2f,  0f, -1f, 0.50f, 0.88f, 0.50f, 0.62f),
            new GaitSpec.Leg("right_front",-4.0f, 5.4f,  -9.5f, 7f, 6f, 2f,  0f,  1f, 0.25f, 0.48f, 0.50f, 0.62f),
        }
    );

    /**
     * Each row holds eight leading values and then four per leg, so 8 + 4 × 4 = 24. In the last
     * row, the two eight-value halves after the lead are equal.
     */
    public static final float[][] REFERENCE = {
        {0.13F, 1.0000F, 0.0000F, 0.2000F, 0.0000F, 0.0000F, 0.0000F, 0.0000F,
         7.9084F, 0.1742F, -0.6599F, 0.4858F, -11.6824F, -0.7158F, 1.2894F, -0.1406F,
         14.7284F, 0.4734F, -0.5736F, 0.1002F, -8.6816F, -0.2388F, 0.6066F, -0.3678F},
        {0.61F, 0.7000F, 0.4000F, -0.5000F, 0.0500F, 0.0000F, 0.0000F, 0.0000F,
         13.3973F, 0.2864F, -0.4697F, -0.0348F, -9.1056F, -0.2676F, 0.4654F, -0.2478F,
         10.4260F, -0.0440F, -0.0634F, 0.0574F, -12.6303F, -0.5986F, 0.7920F, -0.1316F},
        {0.87F, 1.0000F, 1.0000F, 1.0000F, -0.0800F, 0.0000F, 0.0000F, 0.0000F,
         6.9602F, 0.6458F, -1.7061F, 0.8342F, -5.4811F, -0.2016F, 1.2153F, -0.7134F,
         9.1599F, 0.9239F, -2.0361F, 0.7152F, -5.7304F, 0.0152F, 0.6228F, -0.5580F},
        {0.3F, 0.0F, 0.0F, 1.5F, -0.4F, 1.0F, -3.0F, 2.0F,
         8.6400F, 1.6159F, -2.1546F, 0.9387F, -11.3600F, 0.3755F, 0.0634F, -0.0389F,
         8.6400F, 1.6159F, -2.1546F, 0.9387F, -11.3600F, 0.3755F, 0.0634F, -0.0389F},
    };

    /**
     * Private, so no instance can be made with new.
     */
    private AurochsGait() {}
}
