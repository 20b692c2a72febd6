/*
 * Holds the wolf spider's gait data as constants for the shared InsectGait stepper and computes
 * nothing itself. SPEC has eight legs, four per side, each attached to the body bone. The den
 * values come next, then four small tables of two-value rows named for the den, tell, lunge and
 * strike. REFERENCE has four rows of 41 values each, longer than the 24-value rows of the lynx and
 * bison. Only the code that reads these constants gives them meaning, so a maintainer tuning one
 * value should check every reader.
 */
package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * The wolf spider's parameters for the shared {@link InsectGait} stepper, together with the
 * den-pose offsets, leg tip tables and reference poses.
 */
public final class WolfSpiderGait {

    /**
     * Within each side the legs are listed with their third number rising from -1.2 to 3.8. A
     * right entry negates the left's first, sixth and eleventh numbers. The repeated ninth and
     * tenth numbers alternate between about 0 and about 0.5 from one leg to the next on a side,
     * and each differs by 0.5 from the same-numbered leg on the other side (0.06 against 0.56, for
     * example). Keep this alternation and mirroring when tuning a single leg.
     */
    public static final InsectGait SPEC = new InsectGait(
            12.0F, 16.0F, 0.62F, 0.50F, 2.4F, 3.0F, 0.14F, 0.19F, 0.05F, 1.0F,
            new InsectGait.Leg[] {
                    new InsectGait.Leg("left_leg_1", "body", 3.0F, 0.5F, -1.2F, 8.5F, 10.5F, 1.0F, 10.5F, -9.5F, 0.06F, 0.06F, 0.9F, -0.8F, -0.15F, 0.25F, 1.0F, false, 0, 0, 17.0F, 0),
                    new InsectGait.Leg("left_leg_2", "body", 3.4F, 0.6F, 0.5F, 7.5F, 9.5F, 1.0F, 13.0F, -3.5F, 0.54F, 0.54F, 1.0F, -0.8F, 0.0F, 0.25F, 0.9F, false, 0, 0, 17.0F, 0),
                    new InsectGait.Leg("left_leg_3", "body", 3.4F, 0.6F, 2.2F, 7.5F, 9.5F, 1.0F, 13.0F, 3.0F, 0.02F, 0.02F, 1.0F, -0.8F, 0.05F, 0.25F, 0.9F, false, 0, 0, 17.0F, 0),
                    new InsectGait.Leg("left_leg_4", "body", 3.0F, 0.5F, 3.8F, 9.5F, 11.5F, 1.0F, 12.0F, 10.0F, 0.50F, 0.50F, 0.85F, -0.8F, 0.3F, 0.25F, 1.0F, false, 0, 0, 17.0F, 0),
                    new InsectGait.Leg("right_leg_1", "body", -3.0F, 0.5F, -1.2F, 8.5F, 10.5F, -1.0F, 10.5F, -9.5F, 0.56F, 0.56F, -0.9F, -0.8F, -0.15F, 0.25F, 1.0F, false, 0, 0, 17.0F, 0),
                    new InsectGait.Leg("right_leg_2", "body", -3.4F, 0.6F, 0.5F, 7.5F, 9.5F, -1.0F, 13.0F, -3.5F, 0.04F, 0.04F, -1.0F, -0.8F, 0.0F, 0.25F, 0.9F, false, 0, 0, 17.0F, 0),
                    new InsectGait.Leg("right_leg_3", "body", -3.4F, 0.6F, 2.2F, 7.5F, 9.5F, -1.0F, 13.0F, 3.0F, 0.52F, 0.52F, -1.0F, -0.8F, 0.05F, 0.25F, 0.9F, false, 0, 0, 17.0F, 0),
                    new InsectGait.Leg("right_leg_4", "body", -3.0F, 0.5F, 3.8F, 9.5F, 11.5F, -1.0F, 12.0F, 10.0F, 0.00F, 0.00F, -0.85F, -0.8F, 0.3F, 0.25F, 1.0F, false, 0, 0, 17.0F, 0),
            });

    /** Den pose: sink, back offset and pitch. */
    public static final float DEN_SINK = 9.0F;
    public static final float DEN_BACK = 4.0F;
    public static final float DEN_PITCH = 0.42F;

    public static final float SPIDERLING_SCALE = 0.30F;

    /**
     * DEN_TIPS and LUNGE_TIPS each have four rows, as many as there are legs on one side.
     * TELL_TIPS and STRIKE_TIPS each have two.
     */
    public static final float[][] DEN_TIPS = {
            {1.5F, 10.0F}, {4.5F, 10.0F}, {5.0F, 6.0F}, {4.0F, 5.0F},
    };
    public static final float[][] TELL_TIPS = {
            {0.0F, 13.0F}, {3.0F, 10.0F},
    };
    /**
     * The first values in these rows are negative, unlike every first value in DEN_TIPS and
     * TELL_TIPS.
     */
    public static final float[][] LUNGE_TIPS = {
            {-4.0F, 5.5F}, {-2.0F, 4.0F}, {1.5F, 2.5F}, {3.0F, 2.0F},
    };
    public static final float[][] STRIKE_TIPS = {
            {-4.5F, 6.0F}, {-2.0F, 3.0F},
    };

    /** Reference pose rows. */
    public static final float[][] REFERENCE = {
            {0.13F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0000F, -0.5989F, -0.4596F, -1.4405F, 1.0649F, -0.0028F, -0.0071F, -1.8705F, 1.2092F, 0.0643F, 0.0391F, -1.7642F, 1.1246F, 0.7244F, 0.3691F, -1.3958F, 0.8389F, -2.8801F, -0.4431F, -1.1777F, 1.6106F, -2.9093F, -0.3051F, -1.5632F, 0.9127F, 2.8105F, 0.3409F, -1.6186F, 0.8151F, 2.7270F, 0.3375F, -1.2855F, 1.4698F},
            {0.61F, 0.7F, 0.4F, 0.06F, -0.4F, 0.15F, 0.0F, 0.0F, 0.0000F, -0.1326F, -0.4541F, -1.9398F, 1.5114F, -0.0315F, -0.3071F, -1.6305F, 0.9460F, 0.4456F, 0.2549F, -1.5203F, 0.9173F, 0.6403F, 0.3215F, -1.6929F, 1.4168F, -2.3478F, -0.4673F, -1.8115F, 1.0342F, -2.9459F, -0.2143F, -1.3665F, 1.1292F, -3.0612F, -0.0491F, -1.4724F, 0.9919F, 2.6716F, 0.3026F, -1.5818F, 0.9588F},
            {0.87F, 1.0F, 1.0F, -0.1F, 0.6F, -0.2F, 0.0F, 0.0F, 0.0000F, -0.9715F, -0.3135F, -1.1646F, 0.7415F, -0.2692F, -0.0600F, -1.7863F, 1.1423F, -0.2070F, -0.0819F, -1.9705F, 1.2200F, 0.3378F, 0.4972F, -1.7270F, 1.0920F, -3.0279F, -0.2088F, -1.1893F, 1.5502F, -3.0913F, -0.3039F, -1.3380F, 1.0079F, 2.6506F, 0.4632F, -1.5742F, 0.9901F, 2.6721F, 0.7105F, -1.0935F, 1.6664F},
            {0.30F, 0.0F, 0.0F, 0.2F, 0.8F, 0.0F, 1.0F, -1.5F, 1.2F, -0.5718F, -0.8135F, -1.5742F, 1.1821F, -0.1283F, -0.5760F, -1.8146F, 1.0832F, 0.1377F, -0.1065F, -1.9345F, 1.2445F, 0.4782F, 0.2306F, -1.8924F, 1.4860F, -2.5698F, -0.8135F, -1.5674F, 1.1821F, -3.0133F, -0.5760F, -1.3270F, 1.0832F, 3.0039F, -0.1065F, -1.2071F, 1.2445F, 2.6634F, 0.2306F, -1.2492F, 1.4860F},
    };

    private WolfSpiderGait() {
    }
}
