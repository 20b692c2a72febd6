/*
 * Holds fixed data for an eight-legged walker: an InsectGait of ten scalar values and eight Legs,
 * plus a four-row REFERENCE table, all created once at class load and read, not computed, by other
 * code. It uses the same layout as PulmonoscorpiusGait with larger values, such as 16.0 and 20.0
 * as the first two scalars against 12.0 and 16.0 there. Legs run left then right, and each side is
 * ordered by its fifth argument from -4.0 to 3.5.
 */
package com.weltatix.primitivecraft.entity.fauna.gait;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * Procedural 8-leg gait spec + reference feet for SpiderCrab.
 */
public final class SpiderCrabGait {

    /**
     * Private so no instance can be made; callers read only the static fields.
     */
    private SpiderCrabGait() {}

    /**
     * Right legs mirror left ones by negating the third, eighth and thirteenth arguments. The
     * repeated eleventh and twelfth values are 0.06, 0.54, 0.02, 0.50 on the left and 0.56, 0.04,
     * 0.52, 0.00 on the right. Each right value is the left one plus 0.50 with any whole 1.0
     * dropped (0.54 + 0.50 = 1.04, stored as 0.04), and values along one side alternate between
     * near 0 and near 0.5. All legs share 0.25 as the sixteenth argument and false, 0, 0, 13.0, 0
     * as the last five. The seventeenth argument is 0.9 only for legs 2 and 3 on each side.
     */
    public static final InsectGait SPEC = new InsectGait(
            16.0F,
            20.0F,
            0.62F,
            0.52F,
            3.5F,
            4.5F,
            0.14F,
            0.20F,
            0.03F,
            1.0F,
            new InsectGait.Leg[]{
                    // Left legs
                    new InsectGait.Leg("left_leg_1", "body",  4.5F, 1.5F, -4.0F,
                            13.0F, 16.0F, 1.0F, 20.0F, -9.0F,
                            0.06F, 0.06F, 1.0F, -1.20F, -0.30F, 0.25F, 1.0F,
                            false, 0,0, 13.0F, 0),
                    new InsectGait.Leg("left_leg_2",  "body",  5.0F, 1.5F, -1.5F,
                            13.0F, 16.0F, 1.0F, 23.0F, -3.0F,
                            0.54F, 0.54F, 1.0F, -1.20F, -0.10F, 0.25F, 0.9F,
                            false, 0,0, 13.0F, 0),
                    new InsectGait.Leg("left_leg_3",  "body",  5.0F, 1.5F,  1.0F,
                            13.0F, 16.0F, 1.0F, 23.0F,  3.0F,
                            0.02F, 0.02F, 1.0F, -1.20F,  0.10F, 0.25F, 0.9F,
                            false, 0,0, 13.0F, 0),
                    new InsectGait.Leg("left_leg_4",  "body",  4.5F, 1.5F,  3.5F,
                            12.0F, 15.0F, 1.0F, 19.0F,  8.5F,
                            0.50F, 0.50F, 1.0F, -1.20F,  0.30F, 0.25F, 1.0F,
                            false, 0,0, 13.0F, 0),
                    // Right legs mirror the left side
                    new InsectGait.Leg("right_leg_1", "body", -4.5F, 1.5F, -4.0F,
                            13.0F, 16.0F, -1.0F, 20.0F, -9.0F,
                            0.56F, 0.56F, -1.0F, -1.20F, -0.30F, 0.25F, 1.0F,
                            false, 0,0, 13.0F, 0),
                    new InsectGait.Leg("right_leg_2", "body", -5.0F, 1.5F, -1.5F,
                            13.0F, 16.0F, -1.0F, 23.0F, -3.0F,
                            0.04F, 0.04F, -1.0F, -1.20F, -0.10F, 0.25F, 0.9F,
                            false, 0,0, 13.0F, 0),
                    new InsectGait.Leg("right_leg_3", "body", -5.0F, 1.5F,  1.0F,
                            13.0F, 16.0F, -1.0F, 23.0F,  3.0F,
                            0.52F, 0.52F, -1.0F, -1.20F,  0.10F, 0.25F, 0.9F,
                            false, 0,0, 13.0F, 0),
                    new InsectGait.Leg("right_leg_4", "body", -4.5F, 1.5F,  3.5F,
                            12.0F, 15.0F, -1.0F, 19.0F,  8.5F,
                            0.00F, 0.00F, -1.0F, -1.20F,  0.30F, 0.25F, 1.0F,
                            false, 0,0, 13.0F, 0)
            }
    );

    /**
     * Each row is 41 floats, a nine-value header then four per leg (9 + 8 × 4), and the header
     * columns equal those of the other gait tables. As in those tables, the last row's final four
     * groups copy the second and fourth values of the first four, such as -0.4873 and 1.2393.
     */
    public static final float[][] REFERENCE = {
            { 0.13F, 1.00F,  0.00F, 0.00F, 0.00F,  0.00F, 0.00F, 0.00F, 0.00F,
              -0.4118F,-0.2193F,-1.7324F, 1.1238F, -0.0042F, 0.1114F,
              -1.8756F, 1.1495F, 0.0499F,-0.0401F, -1.8017F, 1.0971F,
               0.5332F, 0.2115F, -1.5222F, 0.7914F, -2.9019F,-0.0817F,
              -1.1055F, 1.4447F, -2.9659F,-0.1124F, -1.3943F, 1.0220F,
               2.8948F, 0.1917F, -1.4177F, 0.9652F,  2.8626F, 0.0754F,
              -1.3054F, 1.2628F },
            { 0.61F, 0.70F, 0.40F, 0.06F,-0.40F,  0.15F, 0.00F, 0.00F, 0.00F,
              -0.0958F,-0.0904F,-1.9810F, 1.3468F,  0.0132F,-0.1056F,
              -1.7434F, 1.0008F, 0.3829F, 0.1314F, -1.7069F, 0.9971F,
               0.4805F, 0.0838F, -1.7580F, 1.2344F, -2.5687F,-0.3166F,
              -1.4517F, 1.1496F, -2.9568F,-0.0752F, -1.2711F, 1.1578F,
              -3.0468F,-0.1356F, -1.3914F, 1.0458F,  2.8389F, 0.1106F,
              -1.5166F, 0.8877F },
            { 0.87F, 1.00F, 1.00F,-0.10F, 0.60F, -0.20F, 0.00F, 0.00F, 0.00F,
              -0.7348F,-0.2712F,-1.6202F, 1.0506F, -0.2814F, 0.0654F,
              -1.8420F, 1.1446F,-0.2164F,-0.1120F, -1.9485F, 1.1915F,
               0.1822F, 0.2558F, -1.7514F, 1.0117F, -3.0585F, 0.1261F,
              -1.2453F, 1.2883F, -3.1159F,-0.0175F, -1.2527F, 1.0542F,
               2.7413F, 0.2984F, -1.4182F, 1.0139F,  2.7635F, 0.3843F,
              -1.0330F, 1.4783F },
            { 0.30F, 0.00F, 0.00F, 0.20F, 0.80F,  0.00F, 1.00F,-1.50F, 1.20F,
              -0.3073F,-0.4873F,-1.9203F, 1.2393F, -0.0847F,-0.3178F,
              -1.9124F, 1.1338F, 0.1376F,-0.1961F, -1.9196F, 1.1723F,
               0.3637F,-0.0496F, -1.8899F, 1.2851F, -2.8343F,-0.4873F,
              -1.2213F, 1.2393F, -3.0569F,-0.3178F, -1.2292F, 1.1338F,
               3.0040F,-0.1961F, -1.2220F, 1.1723F,  2.7779F,-0.0496F,
              -1.2516F, 1.2851F }
    };
}
