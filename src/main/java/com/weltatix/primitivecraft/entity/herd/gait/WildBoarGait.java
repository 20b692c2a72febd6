/*
 * Holds the wild boar gait as SPEC, a GaitSpec of thirteen scalars and four legs, and REFERENCE,
 * whose four rows each hold 8 style values then 4 values per leg, 24 floats in all. The per-leg
 * blocks follow the Leg array's order, so left_front (i = 1) fills indices 12–15, and any change
 * to that array must be carried into every row. The last row gives the left legs' blocks again for
 * the right legs.
 */
package com.weltatix.primitivecraft.entity.herd.gait;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Wild boar gait; quadruped. */
public final class WildBoarGait {

    /**
     * Private constructor; the class only holds static constants.
     */
    private WildBoarGait() {}

    /**
     * Front legs sit slightly wider than hind (first float 2.8 against 2.6) and take a negative
     * third float (-5.0 against 9.0). The ninth float steps by quarters (0, 0.75, 0.5, 0.25). The
     * tenth is 0 for left_hind and right_front and 0.5 for the other two legs.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0f,
            9.0f,
            0.0f, 13.0f, 20.0f,
            0.62f, 0.42f,
            1.6f, 2.4f,
            0.16f, 0.26f, 0.05f,
            0.5f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind",  2.6f,  5.6f,  9.0f, 4.0f, 4.0f, 2.0f,
                            0f, -1f, 0.0f, 0.0f, 0.5f, 0.6f),
                    new GaitSpec.Leg("left_front", 2.8f,  5.5f, -5.0f, 4.0f, 4.0f, 2.0f,
                            0f,  1f, 0.75f, 0.5f, 0.5f, 0.6f),
                    new GaitSpec.Leg("right_hind",-2.6f,  5.6f,  9.0f, 4.0f, 4.0f, 2.0f,
                            0f, -1f, 0.5f, 0.5f, 0.5f, 0.6f),
                    new GaitSpec.Leg("right_front",-2.8f, 5.5f, -5.0f, 4.0f, 4.0f, 2.0f,
                            0f,  1f, 0.25f, 0.0f, 0.5f, 0.6f),
            });

    // Each row: 8 shared style values, then 4 values per leg in SPEC order.
    public static final float[][] REFERENCE = {
            new float[]{
                    0.130f, 1.000f,  0.000f, 0.200f, 0.000f,  0.000f, 0.000f, 0.000f,
                    7.596f, 0.3041f, -0.8667f, 0.5626f, -6.3225f, -0.8648f, 1.4358f, -0.1525f,
                    11.4097f, 0.6605f, -0.874f, 0.1722f, -4.454f, -0.3688f, 0.8373f, -0.4685f,
            },
            new float[]{
                    0.610f, 0.700f,  0.400f, -0.500f, 0.050f,  0.000f, 0.000f, 0.000f,
                    10.5908f, 0.2398f, -0.3771f, -0.0737f, -5.0664f, -0.3373f, 0.4906f, -0.2034f,
                    7.9382f, -0.1356f, -0.0632f, 0.1488f,  -4.8777f, -0.7193f, 1.2764f, -0.258f,
            },
            new float[]{
                    0.870f, 1.000f,  1.000f, 1.000f, -0.080f,  0.000f, 0.000f, 0.000f,
                    7.0794f, 0.886f, -1.9846f, 0.8549f, -3.080f, -0.1838f, 1.0228f, -0.759f,
                    10.920f, 1.1441f, -1.5128f, 0.4486f, -6.9206f, -0.8734f, 1.5964f, -0.3193f,
            },
            new float[]{
                    0.300f, 0.000f,  0.000f, 1.500f, -0.400f, 1.000f, -3.000f, 2.000f,
                    7.200f, 2.4833f, -2.5888f, 0.5055f, -6.800f, -0.0235f, 0.9612f, -0.5377f,
                    7.200f, 2.4833f, -2.5888f, 0.5055f, -6.800f, -0.0235f, 0.9612f, -0.5377f,
            },
    };
}
