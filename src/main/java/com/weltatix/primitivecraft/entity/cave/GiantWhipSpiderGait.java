/*
 * Holds the fixed gait tuning for the giant whip spider as static constants only, with no
 * per-entity state. SPEC is one InsectGait built from scalar settings and six legs in the order
 * left front, mid, back, then right front, mid, back. GiantWhipSpider hands SPEC to its
 * GiantWhipSpiderStride, which it ticks only on the client with the head yaw.
 */
package com.weltatix.primitivecraft.entity.cave;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * Giant whip spider gait tuning: the insect gait spec with its six legs, plus a reference table
 * of per-frame values.
 */
public final class GiantWhipSpiderGait {

    /**
     * Each right leg repeats its left partner's numbers except that the first, sixth and
     * thirteenth arguments flip sign (3.3 to -3.3, 1.0 to -1.0, 0.6 to -0.6). The eleventh and
     * twelfth arguments alternate between 0 and 0.5, so left_front, right_mid and left_back share
     * one value and the other three legs share the other.
     */
    public static final InsectGait SPEC = new InsectGait(8f, 11f, 0.55f, 0.45f, 2.2f, 2.8f, 0.15f, 0.22f, 0.03f,
            1.0f,
            new InsectGait.Leg[]{
                    new InsectGait.Leg("left_front", "body", 3.3f, 0.5f, -2.0f, 5.0f, 6.0f, 1.0f, 6.0f,
                            -3.5f, 0.0f, 0.0f, 0.6f, -1.0f, -0.4f, 0.25f, 1.0f, false, 0.0f, 0.0f, 20.0f, 0.0f),
                    new InsectGait.Leg("left_mid", "body", 3.3f, 0.5f, -0.5f, 5.0f, 6.5f, 1.0f, 6.5f,
                            0.0f, 0.5f, 0.5f, 0.6f, -1.0f, 0.0f, 0.25f, 1.0f, false, 0.0f, 0.0f, 20.0f, 0.0f),
                    new InsectGait.Leg("left_back", "body", 3.3f, 0.5f, 1.0f, 5.0f, 6.5f, 1.0f, 6.0f,
                            3.5f, 0.0f, 0.0f, 0.6f, -1.0f, 0.4f, 0.25f, 1.0f, false, 0.0f, 0.0f, 20.0f, 0.0f),
                    new InsectGait.Leg("right_front", "body", -3.3f, 0.5f, -2.0f, 5.0f, 6.0f, -1.0f, 6.0f,
                            -3.5f, 0.5f, 0.5f, -0.6f, -1.0f, -0.4f, 0.25f, 1.0f, false, 0.0f, 0.0f, 20.0f, 0.0f),
                    new InsectGait.Leg("right_mid", "body", -3.3f, 0.5f, -0.5f, 5.0f, 6.5f, -1.0f, 6.5f,
                            0.0f, 0.0f, 0.0f, -0.6f, -1.0f, 0.0f, 0.25f, 1.0f, false, 0.0f, 0.0f, 20.0f, 0.0f),
                    new InsectGait.Leg("right_back", "body", -3.3f, 0.5f, 1.0f, 5.0f, 6.5f, -1.0f, 6.0f,
                            3.5f, 0.5f, 0.5f, -0.6f, -1.0f, 0.4f, 0.25f, 1.0f, false, 0.0f, 0.0f, 20.0f, 0.0f)});

    /**
     * Four rows of exactly 33 floats each, so any code indexing a column must stay within that
     * width.
     */
    public static final float[][] REFERENCE = {
            {0.13F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.5411F, -0.3095F, -2.0057F, 1.8194F, 0.0F, 0.0F, -2.1739F, 1.4617F, 0.5096F, 0.3618F, -2.1013F, 1.9F, -2.6661F, -0.5066F, -0.9177F, 2.0434F, 3.1416F, 0.0F, -1.0761F, 1.5402F, 2.7269F, 0.5559F, -0.7979F, 2.1134F},
            {0.61F, 0.7F, 0.4F, 0.06F, -0.4F, 0.15F, 0.0F, 0.0F, 0.0F, -0.2666F, -0.0636F, -2.0363F, 1.3498F, 0.1894F, 0.09F, -2.1239F, 1.9119F, 0.6451F, 0.2285F, -2.0157F, 1.4532F, -2.4749F, -0.2522F, -1.2982F, 1.3619F, -3.062F, -0.2398F, -0.7594F, 2.1155F, 2.8057F, -0.0288F, -1.1545F, 1.4749F},
            {0.87F, 1.0F, 1.0F, -0.1F, 0.6F, -0.2F, 0.0F, 0.0F, 0.0F, -0.7008F, -0.7736F, -2.148F, 2.0579F, -0.2586F, -0.0799F, -2.0834F, 1.4896F, 0.0346F, 0.3928F, -2.8177F, 2.208F, -2.7848F, -0.0921F, -0.973F, 1.9283F, 3.0394F, 0.2961F, -0.8167F, 1.4768F, 2.4643F, 0.7359F, -1.0764F, 1.9573F},
            {0.3F, 0.0F, 0.0F, 0.2F, 0.8F, 0.0F, 1.0F, -1.5F, 1.2F, -0.1509F, -0.7029F, -2.5788F, 2.0331F, 0.1874F, -0.1004F, -2.7464F, 2.2512F, 0.5144F, 0.4257F, -2.4041F, 2.1064F, -2.8538F, -0.3755F, -0.8754F, 1.4162F, 3.0019F, -0.1545F, -0.7694F, 1.5999F, 2.6079F, 0.0585F, -0.8975F, 1.5273F},
    };

    /**
     * The private constructor stops instances from being made, so the constants are read only
     * through the class.
     */
    private GiantWhipSpiderGait() {
    }
}
