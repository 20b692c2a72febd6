/*
 * Holds the steppe bison's gait numbers as constants, which SteppeBisonStride reads. GAITS gives
 * cycle length, stance fraction and foot lift for walk, trot and gallop. The speed bounds feed
 * blendFor, which turns Tracker's smoothed speed into a blend in [0,2] that chooses between those
 * gaits. FULL_SPEED scales the leg amplitude, and LEGS gives each leg's hip, segments and per-gait
 * phase offsets.
 */
package com.weltatix.primitivecraft.entity.wild;

/**
 * The steppe bison's parameters for {@link SteppeBisonStride}: body offset, walk/trot/gallop
 * gaits, blend speeds, legs and reference poses.
 */
public final class SteppeBisonGait {

    public static final float BODY_X = 0.0F, BODY_Y = 5.0F, BODY_Z = 0.0F;

    // Walk, trot and gallop.
    public static final SteppeBisonStride.Gait[] GAITS = {
        new SteppeBisonStride.Gait(22.0F, 0.64F, 2.4F),
        new SteppeBisonStride.Gait(28.0F, 0.50F, 3.0F),
        new SteppeBisonStride.Gait(40.0F, 0.36F, 4.2F),
    };
    // Speeds (blocks per tick) over which walk blends into trot and trot into gallop.
    public static final float TROT_FROM = 0.095F, TROT_TO = 0.125F;
    /**
     * For example, a speed of 0.23 gives a trot term of 1 and a gallop term of smooth(0.5) = 0.5.
     * blendFor then returns 1.5, halfway between trot and gallop.
     */
    public static final float GALLOP_FROM = 0.18F, GALLOP_TO = 0.28F;

    /**
     * Tracker.tick sets amount to speed / FULL_SPEED, clamped to [0,1]. A speed of 0.025 gives an
     * amount of 0.5, and legs reach full swing at 0.05, well before walk starts blending into trot
     * at 0.095.
     */
    public static final float FULL_SPEED = 0.05F;

    /**
     * When used as the scale passed to Tracker.tick, this halves the cycle divisor, so phase
     * advances twice as fast over the same distance.
     */
    public static final float YOUNG_SCALE = 0.50F;

    /**
     * The walk offsets 0, 0.75, 0.5 and 0.25 put the legs a quarter cycle apart. The trot offsets
     * pair left hind with right front and left front with right hind. Knee is -1 on hind legs and
     * +1 on front legs, and the hip X values mirror by side. With duty × cycle, the stride comes
     * out near 14 in each gait: 14.08, 14 and 14.4.
     */
    public static final SteppeBisonStride.Leg[] LEGS = {
        new SteppeBisonStride.Leg("left_hind",   3.5F, 5.0F,  10.5F, 7.0F, 6.0F, 2.0F, 0.0F, -1.0F, 0.00F, 0.0F, 0.00F, 0.5F, 0.62F),
        new SteppeBisonStride.Leg("left_front",  3.8F, 4.5F, -9.5F,  7.0F, 6.0F, 2.0F, 0.0F,  1.0F, 0.75F, 0.5F, 0.60F, 0.5F, 0.62F),
        new SteppeBisonStride.Leg("right_hind", -3.5F, 5.0F,  10.5F, 7.0F, 6.0F, 2.0F, 0.0F, -1.0F, 0.50F, 0.5F, 0.88F, 0.5F, 0.62F),
        new SteppeBisonStride.Leg("right_front", -3.8F, 4.5F, -9.5F,  7.0F, 6.0F, 2.0F, 0.0F,  1.0F, 0.25F, 0.0F, 0.48F, 0.5F, 0.62F),
    };

    /** Reference pose rows. */
    public static final float[][] REFERENCE = {
        {0.13F, 1.00F, 0.00F, 0.20F, 0.00F, 0.00F, 0.00F, 0.00F, 7.9084F, 0.2468F, -0.8288F, 0.5820F, -11.6824F, -0.7282F, 1.3148F, -0.1536F, 14.7284F, 0.5649F, -0.7588F, 0.1939F, -8.6816F, -0.2613F, 0.6565F, -0.3952F},
        {0.61F, 0.70F, 0.60F, -0.50F, 0.05F, 0.00F, 0.00F, 0.00F, 13.3660F, 0.3164F, -0.5313F, 0.0344F, -10.2555F, -0.3598F, 0.5510F, -0.2412F, 8.6335F, -0.1272F, -0.0634F, 0.1407F, -8.0706F, -0.5182F, 1.1541F, -0.3757F},
        {0.87F, 1.00F, 1.00F, 1.00F, -0.08F, 0.00F, 0.00F, 0.00F, 7.5291F, 0.6968F, -1.7547F, 0.7734F, -7.4168F, -0.1100F, 0.7012F, -0.5111F, 12.5832F, 0.8646F, -1.3529F, 0.5683F, -12.4709F, -0.6485F, 1.2830F, -0.1900F},
        {0.42F, 1.00F, 1.70F, 0.40F, 0.03F, 0.00F, 0.00F, 0.00F, 15.0159F, 0.5582F, -0.7996F, 0.1642F, -14.0299F, -0.6701F, 0.8523F, -0.1859F, 10.1615F, 0.3199F, -0.8266F, 0.4766F, -10.7925F, -0.9454F, 1.7936F, -0.3989F},
        {0.05F, 1.00F, 2.00F, 1.20F, -0.06F, 0.00F, 0.00F, 0.00F, 7.2760F, 0.4768F, -1.2641F, 0.8473F, -8.8450F, -0.6898F, 1.8796F, -0.6352F, 6.2969F, 0.5153F, -1.5538F, 0.9301F, -6.5022F, -0.4437F, 1.6529F, -0.7787F},
        {0.30F, 0.00F, 0.00F, 1.50F, -0.40F, 1.00F, -3.00F, 2.00F, 8.6400F, 1.6258F, -2.2414F, 1.0155F, -11.3600F, 0.3501F, 0.0634F, -0.0135F, 8.6400F, 1.6258F, -2.2414F, 1.0155F, -11.3600F, 0.3501F, 0.0634F, -0.0135F},
    };

    private SteppeBisonGait() {
    }
}
