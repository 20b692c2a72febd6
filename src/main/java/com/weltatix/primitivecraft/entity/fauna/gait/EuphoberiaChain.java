package com.weltatix.primitivecraft.entity.fauna.gait;

/**
 * The euphoberia's chain spec: segment counts and sizes, and the coiled pose
 * given per segment as x, z and yaw.
 */
public final class EuphoberiaChain {

    /**
     * Holds only constants and is never instantiated.
     */
    private EuphoberiaChain() {}

    /**
     * COIL_X, COIL_Z and COIL_YAW each hold exactly this many entries, one per segment. Changing
     * it means regenerating all three arrays.
     */
    public static final int SEGMENTS = 12;
    public static final int RINGS = 10;
    public static final float SEG_LEN = 2.2f;
    public static final float HEIGHT = 3.5f;
    public static final float HEAD_FWD = 0.75f;
    public static final float BRISTLE = 0.4f;
    public static final float COIL_SPINES = 0.25f;
    public static final float COIL_TUCK = 2.2f;

    /** The coiled pose, one entry per segment in each array. */
    public static final float[] COIL_X = {2.2f, 2.0581f, 0.4205f, -1.7542f, -3.6976f, -4.939f, -5.2763f, -4.7134f, -3.3917f, -1.5315f, 0.6146f, 2.7984f};
    /**
     * The first segment sits at x = 2.2, z = 0, so its x equals SEG_LEN. The remaining entries
     * curl round through negative z.
     */
    public static final float[] COIL_Z = {0f, 2.1392f, 3.5631f, 3.7279f, 2.7253f, 0.9206f, -1.2458f, -3.3667f, -5.1197f, -6.288f, -6.7587f, -6.5118f};
    /**
     * The values stay within −π..π. Between the sixth and seventh entries they jump from −2.7695
     * to 3.0841. A plain difference of these gives about 5.85, while the actual turn is about 0.43
     * once wrapped by 2π.
     */
    public static final float[] COIL_YAW = {0.4095f, -0.4935f, -1.1932f, -1.7829f, -2.3015f, -2.7695f, 3.0841f, 2.6847f, 2.3101f, 1.9562f, 1.6199f, 1.2988f};
}
