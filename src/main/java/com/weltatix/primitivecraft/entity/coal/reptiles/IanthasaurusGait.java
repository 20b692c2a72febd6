/*
 * Provides fixed gait data for the Ianthasaurus. It holds one GaitSpec, built once at class load,
 * which each Ianthasaurus passes to its own GaitTracker, and a table of four reference poses of 24
 * floats each. The class holds only these two constants, and callers read them directly. In the
 * last pose, the final sixteen values are one group of eight written twice.
 */
package com.weltatix.primitivecraft.entity.coal.reptiles;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Gait parameters and reference poses for the Ianthasaurus. */
public final class IanthasaurusGait {

    /**
     * Legs come in mirrored pairs: each right leg copies its left partner with the first number
     * negated. Hind and front legs differ in sign on the third and eighth numbers, and the ninth
     * number differs for every leg.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0.0F,
            18.6F,
            0.0F,
            12.0F, 17.0F,
            0.70F, 0.50F,
            1.20F, 1.80F,
            0.10F, 0.25F,
            0.015F, 0.5F,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind",    3.3F,  1.0F,  4.5F,  2.0F, 2.0F, 1.0F,  0.0F, -1.0F, 0.00F, 0.0F, 0.10F, 0.4F),
                    new GaitSpec.Leg("left_front",   3.3F,  1.0F, -4.0F,  2.0F, 2.0F, 1.0F,  0.0F,  1.0F, 0.62F, 0.5F, 0.10F, 0.4F),
                    new GaitSpec.Leg("right_hind",  -3.3F,  1.0F,  4.5F,  2.0F, 2.0F, 1.0F,  0.0F, -1.0F, 0.50F, 0.5F, 0.10F, 0.4F),
                    new GaitSpec.Leg("right_front", -3.3F,  1.0F, -4.0F,  2.0F, 2.0F, 1.0F,  0.0F,  1.0F, 0.12F, 0.0F, 0.10F, 0.4F)
            });

    // -- reference poses --------------------------------------------------------------------------
    // Each pose is 24 floats.
    public static final float[][] REFERENCE = {
            {0.13F,1.0F,0.0F,0.2F,0.0F,0.0F,0.0F,0.0F,3.4440F,0.0080F,-0.9352F,0.9273F,-2.5451F,0.1409F,1.1148F,-1.2057F,5.8440F,0.8938F,-0.6632F,-0.2306F,-4.4800F,-0.8307F,1.2188F,-0.3881F},
            {0.61F,0.7F,0.4F,-0.5F,0.05F,0.0F,0.0F,0.0F,5.6760F,0.3718F,-0.0632F,-0.3586F,-4.5018F,-0.6116F,0.6904F,-0.1288F,3.7160F,-0.3088F,-0.0632F,0.3220F,-2.9410F,-0.0592F,0.8984F,-0.8549F},
            {0.87F,1.0F,1.0F,1.0F,-0.08F,0.0F,0.0F,0.0F,3.3363F,0.0616F,-2.1805F,2.1260F,-3.1840F,-0.2063F,1.4786F,-1.1923F,5.3160F,1.6026F,-1.8678F,0.3452F,-5.1637F,-1.7328F,1.9430F,-0.0572F},
            {0.30F,0.0F,0.0F,1.5F,-0.4F,1.0F,-3.0F,2.0F,3.3000F,-0.8990F,-2.2413F,3.5403F,-5.2000F,-1.1648F,1.6544F,-0.0896F,3.3000F,-0.8990F,-2.2413F,3.5403F,-5.2000F,-1.1648F,1.6544F,-0.0896F},
    };

    /**
     * Private, so the class is never instantiated and serves only to hold SPEC and REFERENCE.
     */
    private IanthasaurusGait() {
    }
}
