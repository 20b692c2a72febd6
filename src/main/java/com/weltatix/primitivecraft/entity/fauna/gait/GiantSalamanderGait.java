/*
 * Holds fixed, shared tuning data for the giant salamander's gait. There is one InsectGait
 * specification with four legs, plus a table of reference rows. Both are static final and built
 * once when the class loads, so every reader gets the same instances.
 */
package com.weltatix.primitivecraft.entity.fauna.gait;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * Runtime gait rig for the giant salamander: a four-legged InsectGait with the front legs
 * parented to the {@code chest} bone and the hind legs parented to the {@code hips}.
 */
public final class GiantSalamanderGait {

    /**
     * Left and right legs are mirror entries: the third, eighth and thirteenth arguments flip sign
     * between sides. The front pair attaches to chest and the hind pair to hips. Changing one side
     * without its mirror makes the gait asymmetric.
     */
    public static final InsectGait SPEC = new InsectGait(
            7.5f, 9.5f, 0.72f, 0.6f,
            1.2f, 1.5f,
            0.09f, 0.14f, 0.02f,
            1.0f,
            new InsectGait.Leg[]{
                    new InsectGait.Leg("left_front",  "chest",  3.0f, 0.5f, 0.5f, 3.0f, 3.0f, 1.0f, 3.5f, -0.6f, 0.25f, 0.25f, 0.8f, -0.9f, -0.2f, 0.25f, 1.0f, false, 0.0f, 0.0f, 21.0f, -3.0f),
                    new InsectGait.Leg("left_hind",   "hips",   2.5f, 0.5f, 0.5f, 3.0f, 3.0f, 1.0f, 3.5f,  0.5f, 0.0f,  0.0f,  0.8f, -0.9f,  0.2f, 0.25f, 1.0f, false, 0.0f, 0.0f, 21.0f,  3.0f),
                    new InsectGait.Leg("right_front", "chest", -3.0f, 0.5f, 0.5f, 3.0f, 3.0f, -1.0f,3.5f, -0.6f, 0.75f, 0.75f, -0.8f, -0.9f, -0.2f, 0.25f, 1.0f, false, 0.0f, 0.0f, 21.0f, -3.0f),
                    new InsectGait.Leg("right_hind",  "hips",  -2.5f, 0.5f, 0.5f, 3.0f, 3.0f, -1.0f,3.5f,  0.5f, 0.5f,  0.5f, -0.8f, -0.9f,  0.2f, 0.25f, 1.0f, false, 0.0f, 0.0f, 21.0f,  3.0f)
            });

    /** Locomotion reference rows. */
    public static final float[][] REFERENCE = {{0.13f,1.00f,0,0,0,0,0,0,0,-0.1820f,0.0260f,-1.8088f,1.5977f,-0.0752f,-0.3413f,-1.7200f,1.5256f,-2.9109f,-0.2213f,-1.0177f,1.7462f,2.6544f,0.2632f,-1.5658f,1.2493f},{0.61f,0.7f,0.4f,0.06f,-0.4f,0.15f,0,0,0,-0.0385f,-0.0349f,-1.9579f,1.7106f,0.6330f,0.1127f,-1.4503f,1.1685f,-2.7475f,-0.0930f,-1.5025f,1.3973f,-2.8858f,-0.3613f,-1.6136f,1.3659f},{0.87f,1.0f,1.0f,-0.1f,0.6f,-0.2f,0,0,0,-0.7240f,-0.2848f,-1.5798f,1.2325f,-0.1942f,-0.5964f,-2.1235f,1.7172f,2.4850f,0.7252f,-1.6829f,1.3371f,2.6425f,0.4319f,-1.2942f,1.5977f},{0.3f,0,0,0.2f,0.8f,0,1.0f,-1.5f,1.2f,-0.1420f,-0.6886f,-2.2223f,1.6168f,0.2873f,-0.6095f,-2.4353f,1.8197f,-2.9996f,-0.6886f,-0.9193f,1.6168f,2.8543f,-0.6095f,-0.7063f,1.8197f}};

    /**
     * The private constructor blocks instantiation, because the class only exposes the static SPEC
     * and REFERENCE constants.
     */
    private GiantSalamanderGait() {
    }
}
