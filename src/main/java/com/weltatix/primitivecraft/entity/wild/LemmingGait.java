package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/**
 * The lemming's gait: the gait spec with its four legs, reference poses, and the speed
 * modifiers used by its goals.
 */
public final class LemmingGait {

    /**
     * Its youngScale is used by meshScale() for babies.
     */
    public static final GaitSpec SPEC = new GaitSpec(
        0.0f, 20.0f, 1.0f,
        4.0f, 7.0f,
        0.62f, 0.45f, 1.0f, 1.4f,
        0.07f, 0.15f, 0.022f,
        0.5f,
        new GaitSpec.Leg[]{
            new GaitSpec.Leg("left_hind",   2.2f,   2.0f,  2.5f,  0.6f, 0.6f, 1.0f,  0.0f, -1.0f, 0.00f, 0.00f, 0.30f, 0.7f),
            new GaitSpec.Leg("right_front",-2.0f,   2.0f, -2.0f,  0.6f, 0.6f, 1.0f,  0.0f,  1.0f, 0.06f, 0.62f, 0.20f, 0.7f),
            new GaitSpec.Leg("right_hind", -2.2f,   2.0f,  2.5f,  0.6f, 0.6f, 1.0f,  0.0f, -1.0f, 0.50f, 0.07f, 0.30f, 0.7f),
            new GaitSpec.Leg("left_front",  2.0f,   2.0f, -2.0f,  0.6f, 0.6f, 1.0f,  0.0f,  1.0f, 0.56f, 0.50f, 0.20f, 0.7f),
        }
    );

    /**
     * Four rows of 24 values each. Rows 1–3 each have their own third-column value, rising 0 → 0.4
     * → 1.0, and row 4 repeats its last 16 values in two identical halves of 8.
     */
    public static final float[][] REFERENCE = {
        { 0.13f,  1.00f, 0.000f,  0.200f,  0.000f,  0.000f,  0.000f,  0.000f,   1.996f,  0.5449f, -1.6171f,  1.0723f, -2.336f , -1.0047f, 1.6532f, -0.6485f,   3.365f,  1.3096f, -1.6652f,  0.3309f, -1.2733f, -0.3414f, 2.4597f, -2.0089f },
        { 0.61f,  0.70f, 0.400f, -0.500f,  0.050f,  0.000f,  0.000f,  0.000f,   3.1459f, 0.1159f,  -0.0632f, -0.1857f, -2.5177f, -1.1612f, 1.4737f, -0.2677f,   1.8622f,-0.3061f, -0.0632f,  0.2309f, -2.3312f, -0.2565f, 0.0632f,  0.1432f },
        { 0.87f,  1.00f, 1.000f,  1.000f, -0.080f,  0.000f,  0.000f,  0.000f,   1.6877f,-2.4627f,  -0.8608f,  3.2006f, -0.9262f,  1.0295f,  1.9750f,-2.8793f,   1.4616f,-1.6084f, -2.0065f,  3.5941f, -1.2895f,  0.2517f, 2.3312f, -2.5029f },
        { 0.30f,  0.00f, 0.000f,  1.500f, -0.400f,  1.000f, -3.000f,  2.000f,   0.4000f,-2.6741f,  -0.0632f,  3.1374f, -4.1000f, -2.9657f, 1.5241f, 1.8416f,   0.4000f,-2.6741f, -0.0632f,  3.1374f, -4.1000f, -2.9657f, 1.5241f, 1.8416f },
    };

    // --- Movement speed modifiers for each activity ---

    public static final double STROLL = 0.387;
    /** Walking to a crop to raid. */
    public static final double RAID = 0.424;
    /**
     * The speeds rise from STROLL through RAID, BREED and TEMPT, with FLEE more than double any of
     * them.
     */
    public static final double BREED = 0.452;
    public static final double TEMPT = 0.511;
    /** Panic and scatter — top speed. */
    public static final double FLEE = 1.103;

    private LemmingGait() {}
}
