/*
 * Holds fixed cave bear gait data in two static fields, a GaitSpec from thirteen floats plus four
 * legs and a four-row float table. The class has no logic, and its private constructor leaves the
 * fields as the only entry point.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Cave bear gait spec. */
public final class CaveBearGait {

    /**
     * Here hind legs carry +1 and front legs −1 as their eighth value, and every leg shares the
     * second value 1. Each right ninth value is its left's plus 0.5 wrapped into [0, 1): 0.75
     * gives 0.25.
     */
    public static final GaitSpec SPEC = new GaitSpec(
        0f, 9f, 0f,
        22f, 42f,
        0.66F, 0.40F,
        2.8F, 4.0F,
        0.10F, 0.20F,
        0.035F, 0.50F,
        new GaitSpec.Leg[] {
            new GaitSpec.Leg("left_hind",    4.5f, 1f,  9f, 7.5f, 5.5f, 2f, 0f,  1f, 0.00f, 0.0f, 0.08f, 0.45f),
            new GaitSpec.Leg("left_front",   4.5f, 1f, -7f, 8f,   5.5f, 2f, 0f, -1f, 0.75f, 0.55f, 0.08f, 0.45f),
            new GaitSpec.Leg("right_hind",  -4.5f, 1f,  9f, 7.5f, 5.5f, 2f, 0f,  1f, 0.50f, 0.12f, 0.08f, 0.45f),
            new GaitSpec.Leg("right_front", -4.5f, 1f, -7f, 8f,   5.5f, 2f, 0f, -1f, 0.25f, 0.67f, 0.08f, 0.45f),
        }
    );

    /**
     * Row length is 8 + 4 per leg = 24, and the four leading eight-value groups match the other
     * files. The final row repeats one eight-value leg group twice.
     */
    public static final float[][] REFERENCE = {
        {0.13F, 1.0000F, 0.0000F, 0.2000F, 0.0000F, 0.0000F, 0.0000F, 0.0000F,
         7.0200F, -0.5295F, 0.7809F, -0.2514F, -8.4562F, 0.4300F, -1.6244F, 1.1227F,
         11.9700F, 0.0272F, 0.6452F, -0.6724F, -6.5050F, 0.4615F, -1.0293F, 0.5678F},
        {0.61F, 0.7000F, 0.4000F, -0.5000F, 0.0500F, 0.0000F, 0.0000F, 0.0000F,
         11.4377F, -0.0345F, 0.5244F, -0.5190F, -6.9811F, 0.3149F, -0.9183F, 0.5534F,
         6.4881F, -0.5269F, 0.5371F, -0.0438F, -9.3625F, 0.0441F, -0.8322F, 0.7381F},
        {0.87F, 1.0000F, 1.0000F, 1.0000F, -0.0800F, 0.0000F, 0.0000F, 0.0000F,
         6.0624F, -1.0067F, 1.6958F, -0.5588F, -3.2407F, 0.8978F, -1.0327F, 0.2065F,
         5.2252F, -0.7638F, 1.0427F, -0.1947F, -4.1909F, 1.0912F, -1.6502F, 0.5854F},
        {0.3F, 0.0F, 0.0F, 1.5F, -0.4F, 1.0F, -3.0F, 2.0F,
         7.6500F, -0.5352F, 2.2958F, -1.3606F, -8.3500F, 0.6287F, -0.9748F, 0.7461F,
         7.6500F, -0.5352F, 2.2958F, -1.3606F, -8.3500F, 0.6287F, -0.9748F, 0.7461F},
    };

    /**
     * Blocks instantiation from outside.
     */
    private CaveBearGait() {}
}
