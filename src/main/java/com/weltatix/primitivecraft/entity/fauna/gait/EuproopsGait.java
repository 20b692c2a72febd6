package com.weltatix.primitivecraft.entity.fauna.gait;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * The euproops's gait: the leg spec and its reference rows.
 *
 * <p>The left/right legs are mirrored pairs.
 */
public final class EuproopsGait {

    /**
     * Holds only constants and is never instantiated. With eight legs, each REFERENCE row has 9 +
     * 4 × 8 = 41 values. The legs hang from the shield (pivot 0, 22, -1.5) at the hips of
     * EuproopsMesh, in SPEC order left_leg_1..left_leg_4, then right_leg_1..right_leg_4.
     */
    private EuproopsGait() {}

    /** The gait spec with the eight legs on the shield. */
    public static final InsectGait SPEC = new InsectGait(
            3.5f, 5.0f, 0.62f,
            0.5f, 0.8f, 1.1f,
            0.04f, 0.08f, 0.015f,
            1.0f,
            new InsectGait.Leg[] {
                new InsectGait.Leg("left_leg_1", "shield", 2.0f, 0.5f, -3.2f, 2.0f, 3.0f, 1.0f, 3.24f, -0.92f, 0.0f, 0.0f, 0.5f, -1.0f, 0.075f, 0, 1.0f, false, 0, 0, 22.0f, -1.5f),
                new InsectGait.Leg("left_leg_2", "shield", 2.2f, 0.5f, -2.0f, 2.0f, 3.0f, 1.0f, 3.24f, -0.35f, 0.5f, 0.5f, 0.5f, -1.0f, 0.028f, 0, 1.0f, false, 0, 0, 22.0f, -1.5f),
                new InsectGait.Leg("left_leg_3", "shield", 2.2f, 0.5f, -0.8f, 2.0f, 3.0f, 1.0f, 3.24f, 0.23f, 0.0f, 0.0f, 0.5f, -1.0f, -0.019f, 0, 1.0f, false, 0, 0, 22.0f, -1.5f),
                new InsectGait.Leg("left_leg_4", "shield", 2.0f, 0.5f, 0.4f, 2.0f, 3.0f, 1.0f, 3.24f, 0.8f, 0.5f, 0.5f, 0.5f, -1.0f, -0.066f, 0, 1.0f, false, 0, 0, 22.0f, -1.5f),
                new InsectGait.Leg("right_leg_1", "shield", -2.0f, 0.5f, -3.2f, 2.0f, 3.0f, -1.0f, 3.24f, -0.92f, 0.5f, 0.5f, -0.5f, -1.0f, 0.075f, 0, 1.0f, false, 0, 0, 22.0f, -1.5f),
                new InsectGait.Leg("right_leg_2", "shield", -2.2f, 0.5f, -2.0f, 2.0f, 3.0f, -1.0f, 3.24f, -0.35f, 0.0f, 0.0f, -0.5f, -1.0f, 0.028f, 0, 1.0f, false, 0, 0, 22.0f, -1.5f),
                new InsectGait.Leg("right_leg_3", "shield", -2.2f, 0.5f, -0.8f, 2.0f, 3.0f, -1.0f, 3.24f, 0.23f, 0.5f, 0.5f, -0.5f, -1.0f, -0.019f, 0, 1.0f, false, 0, 0, 22.0f, -1.5f),
                new InsectGait.Leg("right_leg_4", "shield", -2.0f, 0.5f, 0.4f, 2.0f, 3.0f, -1.0f, 3.24f, 0.8f, 0.0f, 0.0f, -0.5f, -1.0f, -0.066f, 0, 1.0f, false, 0, 0, 22.0f, -1.5f),
    });

    /** Reference rows: nine leading values, then four values per leg in leg order. */
    public static final float[][] REFERENCE = new float[][] {
        {0.13f, 1.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, 0.000f, -0.2242f, -0.3531f, -1.9425f, 1.3906f, 0.1272f, 0.1601f, -2.1231f, 1.5634f, -0.0728f, -0.0857f, -2.1230f, 1.5785f, 0.3046f, 0.3942f, -1.8819f, 1.3101f, 3.0625f, 0.0039f, -0.9790f, 1.6058f, -3.0069f, -0.2344f, -1.0824f, 1.5118f, 2.9425f, 0.2970f, -1.1130f, 1.4645f, -3.1168f, 0.0727f, -1.0092f, 1.5894f},
        {0.61f, 0.700f, 0.400f, 0.060f, -0.400f, 0.150f, 0.000f, 0.000f, 0.000f, 0.2249f, -0.0241f, -1.9784f, 1.2915f, 0.0790f, -0.1279f, -1.9186f, 1.3031f, 0.3873f, 0.2399f, -1.8505f, 1.3233f, 0.2197f, 0.1427f, -1.9041f, 1.4657f, -2.6956f, -0.5055f, -1.3162f, 1.4936f, -3.0792f, -0.1304f, -0.9900f, 1.7045f, -2.8977f, -0.2366f, -1.1857f, 1.5066f, 3.0781f, 0.1652f, -1.2283f, 1.3419f},
        {0.87f, 1.000f, 1.000f, -0.100f, 0.600f, -0.200f, 0.000f, 0.000f, 0.000f, -0.5002f, -0.7363f, -2.0844f, 1.6552f, -0.2044f, -0.1448f, -2.3666f, 1.8636f, -0.2514f, -0.4490f, -2.5095f, 1.7544f, -0.1523f, 0.2547f, -2.3202f, 1.5636f, 2.9536f, 0.1390f, -1.1052f, 1.2415f, 3.1210f, -0.0131f, -0.7412f, 1.4629f, 2.8510f, 0.5076f, -1.0357f, 1.4404f, -3.0803f, 0.3878f, -0.4476f, 1.7830f},
        {0.30f, 0.000f, 0.000f, 0.200f, 0.800f, 0.000f, 1.000f, -1.500f, 1.200f, -0.0573f, -0.9650f, -2.4200f, 1.1005f, 0.1690f, -0.7828f, -2.7018f, 1.3829f, 0.2103f, -0.5535f, -2.8100f, 1.5843f, 0.1603f, -0.3194f, -2.8207f, 1.7136f, -3.0843f, -0.9650f, -0.7216f, 1.1005f, 2.9726f, -0.7828f, -0.4398f, 1.3829f, 2.9313f, -0.5535f, -0.3315f, 1.5843f, 2.9813f, -0.3194f, -0.3209f, 1.7136f},
    };
}
