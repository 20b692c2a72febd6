/*
 * Holds fixed data for a six-legged walker: an InsectGait of ten scalar values and six Legs, plus
 * a four-row REFERENCE table, both built once at class load and never changed here. The right legs
 * repeat the left ones with the third, eighth and thirteenth arguments negated, and all six share
 * the parent "body" and the trailing false, 0, 0, 21.5, 0.
 */
package com.weltatix.primitivecraft.entity.fauna.gait;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * Procedural 6-leg gait spec + reference feet for Roachoid.
 * Alternating-tripod walker; fast cycle.
 */
public final class RoachoidGait {

    /**
     * Private so the class is never instantiated.
     */
    private RoachoidGait() {}

    /**
     * The repeated eleventh and twelfth Leg arguments split the legs into two groups of three:
     * left_front, left_hind and right_middle hold 0.00, and the other three hold 0.50. Each right
     * value is its left counterpart plus 0.50 with a whole 1.0 dropped (0.50 + 0.50 = 1.00, stored
     * as 0.00).
     */
    public static final InsectGait SPEC = new InsectGait(
            5.0F,
            6.5F,
            0.60F,
            0.50F,
            1.2F,
            1.5F,
            0.12F,
            0.20F,
            0.02F,
            1.0F,
            new InsectGait.Leg[]{
                    new InsectGait.Leg("left_front",  "body",  2.2F, 0.4F, -2.0F,
                            2.5F, 3.0F, 1.0F, 2.4F, -3.0F,
                            0.00F, 0.00F, 0.8F, -0.80F, -0.30F, 0.25F, 1.0F,
                            false, 0,0, 21.5F, 0),
                    new InsectGait.Leg("left_middle", "body",  2.6F, 0.4F,  0.0F,
                            3.0F, 3.5F, 1.0F, 3.3F,  0.2F,
                            0.50F, 0.50F, 0.9F, -0.70F,  0.00F, 0.25F, 1.0F,
                            false, 0,0, 21.5F, 0),
                    new InsectGait.Leg("left_hind",   "body",  2.6F, 0.4F,  2.0F,
                            3.5F, 4.5F, 1.0F, 3.4F,  4.0F,
                            0.00F, 0.00F, 0.6F, -0.90F,  0.30F, 0.25F, 1.0F,
                            false, 0,0, 21.5F, 0),
                    new InsectGait.Leg("right_front",  "body", -2.2F, 0.4F, -2.0F,
                            2.5F, 3.0F, -1.0F, 2.4F, -3.0F,
                            0.50F, 0.50F, -0.8F, -0.80F, -0.30F, 0.25F, 1.0F,
                            false, 0,0, 21.5F, 0),
                    new InsectGait.Leg("right_middle", "body", -2.6F, 0.4F,  0.0F,
                            3.0F, 3.5F, -1.0F, 3.3F,  0.2F,
                            0.00F, 0.00F, -0.9F, -0.70F,  0.00F, 0.25F, 1.0F,
                            false, 0,0, 21.5F, 0),
                    new InsectGait.Leg("right_hind",   "body", -2.6F, 0.4F,  2.0F,
                            3.5F, 4.5F, -1.0F, 3.4F,  4.0F,
                            0.50F, 0.50F, -0.6F, -0.90F,  0.30F, 0.25F, 1.0F,
                            false, 0,0, 21.5F, 0)
            }
    );

    /**
     * Rows hold 33 floats, a nine-value header plus four per leg (9 + 6 × 4 = 33), and the headers
     * match the other gait tables row for row. In the last row, groups four to six reuse the
     * second and fourth values of groups one to three, such as -0.8627 and 0.6279.
     */
    public static final float[][] REFERENCE = {
            { 0.13F, 1.00F,  0.00F, 0.00F, 0.00F,  0.00F, 0.00F, 0.00F, 0.00F,
              -0.8491F,-0.3646F,-1.2991F, 0.9476F,  0.0717F, 0.4649F,
              -2.0729F, 1.8183F, 0.4937F, 0.5159F, -2.0616F, 1.8143F,
              -2.7749F,-0.3640F, -1.1157F, 1.8860F, -3.1176F,-0.1828F,
              -1.0413F, 1.8862F,  2.2883F, 0.5354F, -1.5487F, 1.2032F },
            { 0.61F, 0.70F, 0.40F, 0.06F,-0.40F,  0.15F, 0.00F, 0.00F, 0.00F,
              -0.2340F,-0.3056F,-1.9485F, 1.6858F,  0.1549F,-0.0207F,
              -1.9816F, 1.8168F, 1.0456F, 0.4110F, -1.4607F, 1.2194F,
              -2.0621F,-0.2648F, -1.9980F, 0.8241F, -3.0756F, 0.0972F,
              -1.0613F, 1.8486F,  2.7540F, 0.2621F, -1.1326F, 1.7068F },
            { 0.87F, 1.00F, 1.00F,-0.10F, 0.60F, -0.20F, 0.00F, 0.00F, 0.00F,
              -1.2612F,-0.4404F,-1.0851F, 0.8557F, -0.2289F, 0.0999F,
              -2.3292F, 1.9744F,-0.0194F, 0.4108F, -2.7462F, 1.9516F,
              -2.9051F,-0.1855F, -1.0934F, 1.6924F,  3.0730F, 0.0772F,
              -0.4540F, 2.0568F,  2.0230F, 0.7772F, -1.6580F, 1.3467F },
            { 0.30F, 0.00F, 0.00F, 0.20F, 0.80F,  0.00F, 1.00F,-1.50F, 1.20F,
              -1.2923F,-0.8627F,-1.0469F, 0.6279F,  0.4941F,-0.6453F,
              -2.8306F, 1.9842F, 0.3708F, 0.5053F, -2.5481F, 2.0607F,
              -1.8493F,-0.8627F, -2.0947F, 0.6279F,  2.6475F,-0.6453F,
              -0.3110F, 1.9842F,  2.7707F, 0.5053F, -0.5934F, 2.0607F }
    };
}
