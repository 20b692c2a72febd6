/*
 * Holds fixed data for an eight-legged walker: an InsectGait built from ten scalar values and one
 * Leg per leg, plus a four-row REFERENCE table. Both are static constants created once at class
 * load. Nothing here computes or changes them, so all behaviour comes from InsectGait and the code
 * that reads REFERENCE. Legs are listed left side first, then right, and each side is ordered by
 * its fifth argument from -5.0 up to 1.0.
 */
package com.weltatix.primitivecraft.entity.fauna.gait;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * Procedural 8-leg gait spec + reference feet for Pulmonoscorpius.
 */
public final class PulmonoscorpiusGait {

    /**
     * Private so the class is never instantiated; only its static fields are used.
     */
    private PulmonoscorpiusGait() {}

    /**
     * Each right Leg mirrors the left Leg at the same index: the third, eighth and thirteenth
     * arguments change sign (4.2 becomes -4.2) and the rest match, apart from the repeated
     * eleventh and twelfth values. Those equal the left value plus 0.50 with any whole 1.0
     * dropped, so 0.00 gives 0.50 and 0.55 gives 1.05, stored as 0.05. Along each side they
     * alternate, so neighbouring legs never share a value.
     */
    public static final InsectGait SPEC = new InsectGait(
            12.0F,
            16.0F,
            0.62F,
            0.50F,
            2.2F,
            2.8F,
            0.12F,
            0.18F,
            0.02F,
            1.0F,
            new InsectGait.Leg[]{
                    // Left legs
                    new InsectGait.Leg("left_leg0", "body",  4.2F, 1.0F, -5.0F,
                            6.0F, 7.0F, 1.0F, 7.0F, -4.5F,
                            0.00F, 0.00F, 0.6F, -1.0F, -0.2F, 0.30F, 1.0F,
                            false, 0,0, 18.5F, -2),
                    new InsectGait.Leg("left_leg1",  "body",  4.2F, 1.0F, -3.0F,
                            6.0F, 7.0F, 1.0F, 8.0F, -1.5F,
                            0.55F, 0.55F, 0.6F, -1.0F, -0.2F, 0.30F, 1.0F,
                            false, 0,0, 18.5F, -2),
                    new InsectGait.Leg("left_leg2",  "body",  4.2F, 1.0F, -1.0F,
                            6.0F, 7.0F, 1.0F, 8.0F, 1.5F,
                            0.00F, 0.00F, 0.6F, -1.0F, 0.2F, 0.30F, 1.0F,
                            false, 0,0, 18.5F, -2),
                    new InsectGait.Leg("left_leg3",  "body",  4.2F, 1.0F, 1.0F,
                            6.0F, 7.0F, 1.0F, 7.5F, 4.5F,
                            0.55F, 0.55F, 0.6F, -1.0F, 0.2F, 0.30F, 1.0F,
                            false, 0,0, 18.5F, -2),
                    // Right legs
                    new InsectGait.Leg("right_leg0", "body", -4.2F, 1.0F, -5.0F,
                            6.0F, 7.0F, -1.0F, 7.0F, -4.5F,
                            0.50F, 0.50F, -0.6F, -1.0F, -0.2F, 0.30F, 1.0F,
                            false, 0,0, 18.5F, -2),
                    new InsectGait.Leg("right_leg1", "body", -4.2F, 1.0F, -3.0F,
                            6.0F, 7.0F, -1.0F, 8.0F, -1.5F,
                            0.05F, 0.05F, -0.6F, -1.0F, -0.2F, 0.30F, 1.0F,
                            false, 0,0, 18.5F, -2),
                    new InsectGait.Leg("right_leg2", "body", -4.2F, 1.0F, -1.0F,
                            6.0F, 7.0F, -1.0F, 8.0F, 1.5F,
                            0.50F, 0.50F, -0.6F, -1.0F, 0.2F, 0.30F, 1.0F,
                            false, 0,0, 18.5F, -2),
                    new InsectGait.Leg("right_leg3", "body", -4.2F, 1.0F, 1.0F,
                            6.0F, 7.0F, -1.0F, 7.5F, 4.5F,
                            0.05F, 0.05F, -0.6F, -1.0F, 0.2F, 0.30F, 1.0F,
                            false, 0,0, 18.5F, -2)
            }
    );

    /**
     * Each row has 41 floats: a nine-value header, then four values per SPEC leg (9 + 8 × 4 = 41),
     * so changing the leg count changes every row. In the last row, each of the final four groups
     * repeats the second and fourth values of the group four places earlier, as -0.7545 and 1.5092
     * do in groups one and five.
     */
    public static final float[][] REFERENCE = {
            { 0.13F, 1.00F,  0.00F, 0.00F, 0.00F,  0.00F, 0.00F, 0.00F, 0.00F,
              -0.6253F, -0.3260F, -1.6551F, 1.2562F, -0.0339F, 0.2829F,
              -2.0966F, 1.6652F,  0.0882F,-0.1665F, -1.9707F, 1.6056F,
               0.6857F, 0.3655F, -1.6227F, 1.0528F, -2.9482F, 0.0077F,
              -1.0853F, 1.8017F, -2.8149F,-0.1430F, -1.2331F, 1.4993F,
               2.6651F, 0.2583F, -1.3597F, 1.3026F,  2.8154F, 0.1588F,
              -1.2031F, 1.6002F },
            { 0.61F, 0.70F, 0.40F, 0.06F,-0.40F,  0.15F, 0.00F, 0.00F, 0.00F,
              -0.0580F,-0.0172F,-2.0379F, 1.6641F, -0.1036F,-0.0614F,
              -1.8906F, 1.4362F,  0.5971F, 0.1992F, -1.7711F, 1.3249F,
               0.5676F, 0.1718F, -1.7868F, 1.4946F, -2.3050F,-0.4212F,
              -1.5723F, 1.3142F, -2.9021F,-0.0401F, -1.0051F, 1.7575F,
              -3.0850F,-0.2891F, -1.2494F, 1.5837F,  2.7445F, 0.2341F,
              -1.3315F, 1.2863F },
            { 0.87F, 1.00F, 1.00F,-0.10F, 0.60F, -0.20F, 0.00F, 0.00F, 0.00F,
              -0.9802F,-0.4848F,-1.5690F, 1.3088F, -0.3392F, 0.1325F,
              -2.0718F, 1.7355F, -0.1618F,-0.3962F, -2.2258F, 1.7668F,
               0.3440F, 0.3954F, -1.7983F, 1.2070F, -3.0449F, 0.1232F,
              -1.1675F, 1.5653F, -2.9260F,-0.0777F, -1.0939F, 1.3990F,
               2.5722F, 0.3795F, -1.3040F, 1.3747F,  2.8332F, 0.3616F,
              -0.8544F, 1.8320F },
            { 0.30F, 0.00F, 0.00F, 0.20F, 0.80F,  0.00F, 1.00F,-1.50F, 1.20F,
              -0.3555F,-0.7545F,-2.1109F, 1.5092F, -0.1281F,-0.4281F,
              -2.3043F, 1.6631F,  0.2789F,-0.2708F, -2.3376F, 1.7730F,
               0.3883F, 0.0710F, -2.1908F, 1.7496F, -2.7860F,-0.7545F,
              -1.0307F, 1.5092F, -3.0135F,-0.4281F, -0.8373F, 1.6631F,
               2.8627F,-0.2708F, -0.8040F, 1.7730F,  2.7533F, 0.0710F,
              -0.9508F, 1.7496F }
    };
}
