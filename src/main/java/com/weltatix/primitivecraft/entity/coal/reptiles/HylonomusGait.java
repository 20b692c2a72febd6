/*
 * Holds constant gait data for Hylonomus: a single GaitSpec built when the class loads, with
 * body-wide values and four named legs, plus a table of four reference poses of 24 floats each.
 * Nothing here computes anything, and callers read SPEC and REFERENCE straight off the class. In
 * the last pose, the final sixteen values are the same eight repeated twice.
 */
package com.weltatix.primitivecraft.entity.coal.reptiles;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Gait parameters and reference poses for Hylonomus. */
public final class HylonomusGait {

    /**
     * The four Leg entries form mirrored pairs: each right leg repeats its left counterpart with
     * the first number negated. Hind and front legs differ in sign on the third and eighth
     * numbers.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0.0F,
            20.4F,
            0.0F,
            7.0F, 10.0F,
            0.62F, 0.45F,
            0.90F, 1.20F,
            0.07F, 0.14F,
            0.012F, 0.5F,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind",    2.4F,  0.6F,  2.6F,  1.2F, 1.3F, 1.0F,  0.0F, -1.0F, 0.00F, 0.0F, 0.15F, 0.4F),
                    new GaitSpec.Leg("left_front",   2.4F,  0.6F, -2.0F,  1.2F, 1.3F, 1.0F,  0.0F,  1.0F, 0.60F, 0.5F, 0.15F, 0.4F),
                    new GaitSpec.Leg("right_hind",  -2.4F,  0.6F,  2.6F,  1.2F, 1.3F, 1.0F,  0.0F, -1.0F, 0.50F, 0.5F, 0.15F, 0.4F),
                    new GaitSpec.Leg("right_front", -2.4F,  0.6F, -2.0F,  1.2F, 1.3F, 1.0F,  0.0F,  1.0F, 0.10F, 0.0F, 0.15F, 0.4F)
            });

    // -- reference poses --------------------------------------------------------------------------
    // Each pose is 24 floats.
    public static final float[][] REFERENCE = {
            {0.13F,1.0F,0.0F,0.2F,0.0F,0.0F,0.0F,0.0F,2.0960F,0.3097F,-1.3506F,1.0409F,-1.4669F,-0.4300F,2.0016F,-1.4532F,3.4650F,1.1969F,-1.0577F,-0.1516F,-2.2240F,-0.9714F,1.4993F,-0.5279F},
            {0.61F,0.7F,0.4F,-0.5F,0.05F,0.0F,0.0F,0.0F,3.1820F,0.3252F,-0.0633F,-0.3534F,-2.2434F,-0.4767F,0.5028F,-0.0761F,2.2189F,-0.2425F,-0.0633F,0.2558F,-1.5712F,-0.4175F,1.2980F,-0.8532F},
            {0.87F,1.0F,1.0F,1.0F,-0.08F,0.0F,0.0F,0.0F,1.9369F,-0.1673F,-2.3736F,2.5195F,-1.4200F,-0.2479F,1.9146F,-1.5867F,3.1800F,2.1218F,-2.1506F,0.1089F,-2.6631F,-2.3241F,2.2898F,0.2157F},
            {0.30F,0.0F,0.0F,1.5F,-0.4F,1.0F,-3.0F,2.0F,1.4000F,-1.9559F,-0.2999F,2.6558F,-3.2000F,-2.0710F,1.4998F,0.9712F,1.4000F,-1.9559F,-0.2999F,2.6558F,-3.2000F,-2.0710F,1.4998F,0.9712F},
    };

    /**
     * Private, so the class only serves as a holder for its two constants and is never
     * instantiated.
     */
    private HylonomusGait() {
    }
}
