/*
 * Holds fixed gait data for the terror bird. SPEC is given to the GaitTracker that each TerrorBird
 * creates, and REFERENCE is a table of four pose rows. Both are static, so every bird shares the
 * same instances.
 */
package com.weltatix.primitivecraft.entity.refuge;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/**
 * Gait parameters and reference poses for the {@link TerrorBird}'s two-legged walk.
 */
public final class TerrorBirdGait {
    /**
     * TerrorBird ticks its gait tracker only when its level is not a ServerLevel, so changing
     * these values affects only client-side state.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0.00F, 0.50F, 0.00F,
            22.0F, 40.0F,
            0.62F, 0.40F,
            3.0F, 6.0F,
            0.12F, 0.22F, 0.03F,
            0.50F,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_leg", 4.0F, 4.0F, 3.0F, 10.0F, 11.0F, 1.0F, 0.0F, -1.0F, 0.00F, 0.00F, 0.35F, 0.20F),
                    // the right leg mirrors the left horizontally, half a cycle out of phase
                    new GaitSpec.Leg("right_leg", -4.0F, 4.0F, 3.0F, 10.0F, 11.0F, 1.0F, 0.0F, -1.0F, 0.50F, 0.50F, 0.35F, 0.20F),
            });

    /** Reference pose rows, sixteen values each. */
    public static final float[][] REFERENCE = {
            {0.13f, 1.000f, 0.000f, 0.200f, 0.000f, 0.000f, 0.000f, 0.000f,
                    2.2080f, 0.3400f, -0.9724f, 0.6325f, 4.3593f, 0.7726f, -0.9133f, 0.1118f},
            {0.61f, 0.700f, 0.400f, -0.500f, 0.050f, 0.000f, 0.000f, 0.000f,
                    3.9417f, 0.7105f, -1.0671f, 0.1842f, 2.3623f, 0.2309f, -0.8065f, 0.5257f},
            {0.87f, 1.000f, 1.000f, 1.000f, -0.080f, 0.000f, 0.000f, 0.000f,
                    1.7566f, 0.6198f, -1.6369f, 0.8768f, 4.3600f, 0.9640f, -1.0631f, 0.1791f},
            {0.30f, 0.000f, 0.000f, 1.500f, -0.400f, 1.000f, -3.000f, 2.000f,
                    2.4000f, 1.2220f, -1.6334f, 0.8114f, 2.4000f, 1.2220f, -1.6334f, 0.8114f},
    };

    /**
     * The constructor is private so other classes cannot create an instance; the class is only a
     * holder of static constants.
     */
    private TerrorBirdGait() {
    }
}
