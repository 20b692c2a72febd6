package com.weltatix.primitivecraft.entity.wild;

/**
 * The giant leech's body-shape constants and the reference rows for {@code GiantLeechBody.frames}.
 */
public final class GiantLeechShape {

    /**
     * Holds only constants and is never instantiated.
     */
    private GiantLeechShape() {}

    /**
     * The bend each of the three front joints adds at a full rear, radians, from joint 0 (the
     * head) back. The bends add up towards the head, so it tilts 0.5 + 0.4 + 0.3 = 1.2.
     */
    public static final double[] REAR_BENDS = {0.3, 0.4, 0.5};

    /**
     * Each row: phase, amount, swim, swimPhase, rear and idle, then the 24 values that frames
     * writes for them (y, z and pitch of each of the eight joints).
     */
    public static final float[][] REFERENCE = {
            {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 24.0f, -4.55f, 0.0f, 24.0f, -3.25f, 0.0f, 24.0f, -1.95f, 0.0f, 24.0f, -0.65f, 0.0f, 24.0f, 0.65f, 0.0f, 24.0f, 1.95f, 0.0f, 24.0f, 3.25f, 0.0f, 24.0f, 4.55f, 0.0f},
            {0.25f, 1.0f, 0.0f, 0.0f, 0.0f, 0.3f, 24.0f, -3.87f, 0.0f, 23.5022f, -2.6866f, 0.5479f, 22.6693f, -1.6892f, 0.6493f, 21.9353f, -0.6223f, 0.3439f, 21.8335f, 0.6449f, -0.1836f, 22.3878f, 1.8153f, -0.4889f, 23.0507f, 2.9329f, -0.3875f, 23.3533f, 4.1806f, 0.0802f},
            {0.6f, 0.5f, 0.0f, 0.0f, 0.0f, 0.5f, 24.0f, -3.615f, 0.0f, 23.3512f, -2.462f, 0.6716f, 22.3496f, -1.5387f, 0.77f, 21.4832f, -0.5357f, 0.3684f, 21.4832f, 0.7057f, -0.3684f, 22.3496f, 1.7087f, -0.77f, 23.3512f, 2.632f, -0.6716f, 24.0f, 3.785f, 0.0f},
            {0.1f, 0.0f, 1.0f, 0.35f, 0.0f, 0.0f, 22.1573f, -4.55f, 0.0937f, 22.0352f, -3.25f, -0.0021f, 22.1627f, -1.95f, -0.1873f, 22.5279f, -0.65f, -0.281f, 22.9133f, 0.65f, -0.1889f, 23.025f, 1.95f, 0.0779f, 22.7102f, 3.25f, 0.3399f, 22.1055f, 4.55f, 0.4354f},
            {0.4f, 0.3f, 0.5f, 0.7f, 0.0f, 0.0f, 23.3427f, -4.3715f, 0.0488f, 23.085f, -3.1083f, 0.3092f, 22.5644f, -1.9175f, 0.3913f, 22.0977f, -0.6983f, 0.1999f, 22.0603f, 0.59f, -0.1644f, 22.5121f, 1.8199f, -0.4166f, 23.1294f, 3.0234f, -0.3857f, 23.5132f, 4.2932f, -0.1562f},
            {0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.2f, 21.0722f, -3.2029f, -1.2f, 22.2566f, -2.662f, -0.8481f, 23.2376f, -1.8068f, -0.4641f, 23.8316f, -0.65f, 0.0128f, 23.8316f, 0.65f, -0.0128f, 23.8649f, 1.95f, -0.0359f, 23.925f, 3.25f, -0.0519f, 24.0f, 4.55f, 0.0f},
            {0.75f, 1.0f, 0.0f, 0.0f, 0.5f, 0.0f, 20.9557f, -3.6063f, -0.8156f, 21.3225f, -2.3946f, 0.0348f, 21.053f, -1.1232f, 0.3637f, 20.6477f, 0.1066f, 0.1898f, 20.9073f, 1.2918f, -0.621f, 21.9965f, 1.9919f, -1.0449f, 23.1489f, 2.5928f, -0.916f, 24.0f, 3.53f, 0.0f}
    };
}
