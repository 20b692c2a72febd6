package com.weltatix.primitivecraft.entity.fauna.gait;

/**
 * The giant centipede's chain reference: two model-space paths with their up vectors, and the
 * fourteen segment frames that {@code CentipedeTrail.chain} strings along each.
 *
 * <p>Paths run head to tail in model pixels, with the ground at y = 24. Frames are taken 2.3
 * apart and lifted 3.0 along the up vector; each frame holds x, y, z, then the x, y and z angles.
 */
public final class GiantCentipedeChain {

    /**
     * Holds only constants and is never instantiated.
     */
    private GiantCentipedeChain() {}

    /** Flat ground: straight ahead, then a quarter turn of radius 12 towards +x. */
    public static final float[][] BEND_PATH = {
            {0.0f, 24.0f, -20.0f},
            {0.0f, 24.0f, -18.0f},
            {0.0f, 24.0f, -16.0f},
            {0.0f, 24.0f, -14.0f},
            {0.0f, 24.0f, -12.0f},
            {0.0f, 24.0f, -10.0f},
            {0.1823f, 24.0f, -7.9162f},
            {0.7237f, 24.0f, -5.8958f},
            {1.6077f, 24.0f, -4.0f},
            {2.8075f, 24.0f, -2.2865f},
            {4.2865f, 24.0f, -0.8075f},
            {6.0f, 24.0f, 0.3923f},
            {7.8958f, 24.0f, 1.2763f},
            {9.9162f, 24.0f, 1.8177f},
            {12.0f, 24.0f, 2.0f},
            {14.0f, 24.0f, 2.0f},
            {16.0f, 24.0f, 2.0f},
            {18.0f, 24.0f, 2.0f},
            {20.0f, 24.0f, 2.0f},
            {22.0f, 24.0f, 2.0f},
            {24.0f, 24.0f, 2.0f},
            {26.0f, 24.0f, 2.0f},
            {28.0f, 24.0f, 2.0f},
            {30.0f, 24.0f, 2.0f},
            {32.0f, 24.0f, 2.0f},
            {34.0f, 24.0f, 2.0f},
            {36.0f, 24.0f, 2.0f}
    };
    /** One up vector per BEND_PATH point, all straight up the model (-y). */
    public static final float[][] BEND_NORMALS = {
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f}
    };
    /** The frames along BEND_PATH, one row per segment, head first. */
    public static final float[][] BEND_FRAMES = {
            {0.0f, 21.0f, -20.0f, 0.0f, 0.0f, 0.0f},
            {0.0f, 21.0f, -17.7f, 0.0f, 0.0f, 0.0f},
            {0.0f, 21.0f, -15.4f, 0.0f, 0.0f, 0.0f},
            {0.0f, 21.0f, -13.1f, 0.0f, 0.0f, 0.0f},
            {0.0f, 21.0f, -10.8f, 0.0f, 0.0133f, 0.0f},
            {0.1307f, 21.0f, -8.5057f, 0.0f, 0.1295f, 0.0f},
            {0.6244f, 21.0f, -6.2662f, 0.0f, 0.3199f, 0.0f},
            {1.5336f, 21.0f, -4.1588f, 0.0f, 0.5103f, 0.0f},
            {2.8308f, 21.0f, -2.2632f, 0.0f, 0.7006f, 0.0f},
            {4.4842f, 21.0f, -0.6691f, 0.0f, 0.891f, 0.0f},
            {6.4075f, 21.0f, 0.5823f, 0.0f, 1.0814f, 0.0f},
            {8.5312f, 21.0f, 1.4466f, 0.0f, 1.2717f, 0.0f},
            {10.779f, 21.0f, 1.8932f, 0.0f, 1.4621f, 0.0f},
            {13.0744f, 21.0f, 2.0f, 0.0f, 1.5679f, 0.0f}
    };

    /**
     * A climb: the head runs up a wall at z = -12, the tail lies on the floor behind it. The
     * corner point carries the halfway up vector.
     */
    public static final float[][] CLIMB_PATH = {
            {0.0f, 8.0f, -12.0f},
            {0.0f, 10.0f, -12.0f},
            {0.0f, 12.0f, -12.0f},
            {0.0f, 14.0f, -12.0f},
            {0.0f, 16.0f, -12.0f},
            {0.0f, 18.0f, -12.0f},
            {0.0f, 20.0f, -12.0f},
            {0.0f, 22.0f, -12.0f},
            {0.0f, 24.0f, -12.0f},
            {0.0f, 24.0f, -10.0f},
            {0.0f, 24.0f, -8.0f},
            {0.0f, 24.0f, -6.0f},
            {0.0f, 24.0f, -4.0f},
            {0.0f, 24.0f, -2.0f},
            {0.0f, 24.0f, 0.0f},
            {0.0f, 24.0f, 2.0f},
            {0.0f, 24.0f, 4.0f},
            {0.0f, 24.0f, 6.0f},
            {0.0f, 24.0f, 8.0f},
            {0.0f, 24.0f, 10.0f},
            {0.0f, 24.0f, 12.0f},
            {0.0f, 24.0f, 14.0f},
            {0.0f, 24.0f, 16.0f},
            {0.0f, 24.0f, 18.0f},
            {0.0f, 24.0f, 20.0f},
            {0.0f, 24.0f, 22.0f},
            {0.0f, 24.0f, 24.0f}
    };
    /** One up vector per CLIMB_PATH point: +z on the wall, -y on the floor. */
    public static final float[][] CLIMB_NORMALS = {
            {0.0f, 0.0f, 1.0f},
            {0.0f, 0.0f, 1.0f},
            {0.0f, 0.0f, 1.0f},
            {0.0f, 0.0f, 1.0f},
            {0.0f, 0.0f, 1.0f},
            {0.0f, 0.0f, 1.0f},
            {0.0f, 0.0f, 1.0f},
            {0.0f, 0.0f, 1.0f},
            {0.0f, -0.7071f, 0.7071f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f}
    };
    /** The frames along CLIMB_PATH, one row per segment, head first. */
    public static final float[][] CLIMB_FRAMES = {
            {0.0f, 8.0f, -9.0f, -1.5708f, 0.0f, 0.0f},
            {0.0f, 10.3f, -9.0f, -1.5708f, 0.0f, 0.0f},
            {0.0f, 12.6f, -9.0f, -1.5708f, 0.0f, 0.0f},
            {0.0f, 14.9f, -9.0f, -1.5708f, 0.0f, 0.0f},
            {0.0f, 17.2f, -9.0f, -1.5708f, 0.0f, 0.0f},
            {0.0f, 19.5f, -9.0f, -1.5708f, 0.0f, 0.0f},
            {0.0f, 21.8f, -9.0f, -1.5708f, 0.0f, 0.0f},
            {0.0f, 21.7029f, -9.9704f, -0.6987f, 0.0f, 0.0f},
            {0.0f, 21.0f, -9.6f, 0.0f, 0.0f, 0.0f},
            {0.0f, 21.0f, -7.3f, 0.0f, 0.0f, 0.0f},
            {0.0f, 21.0f, -5.0f, 0.0f, 0.0f, 0.0f},
            {0.0f, 21.0f, -2.7f, 0.0f, 0.0f, 0.0f},
            {0.0f, 21.0f, -0.4f, 0.0f, 0.0f, 0.0f},
            {0.0f, 21.0f, 1.9f, 0.0f, 0.0f, 0.0f}
    };
}
