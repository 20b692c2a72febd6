/*
 * Holds the reindeer's gait tuning as one GaitSpec, which Reindeer passes to HerdsGrazer on
 * construction and returns from gaitSpec, plus a table of reference pose rows.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/**
 * Reindeer gait tuning and reference pose data.
 */
public final class ReindeerGait {

    /**
     * The legs run left hind, left front, right hind, right front; each left and right pair
     * differs only in the sign of its first value and in its ninth and tenth values, so both sides
     * must be edited together to stay symmetric.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0f, 10f,
            0f, 20f,
            42f, 0.62f, 0.34f, 2.2f,
            3.8f, 0.14f, 0.3f,
            0.04f,
            0.55f,
            new GaitSpec.Leg[] {
                    new GaitSpec.Leg("left_hind", 2.5f, 4, 9f, 5, 4.5f, 2f, 0f, -1f, 0f, 0f, 0.7F, 0.6F),
                    new GaitSpec.Leg("left_front", 2.6f, 4, -8.5f, 5, 4.5f, 2f, 0f, 1f, 0.75f, 0.58f, 0.7F, 0.6F),
                    new GaitSpec.Leg("right_hind", -2.5f, 4, 9f, 5, 4.5f, 2f, 0f, -1f, 0.5f, 0.88f, 0.7F, 0.6F),
                    new GaitSpec.Leg("right_front", -2.6f, 4, -8.5f, 5, 4.5f, 2f, 0f, 1f, 0.25f, 0.46f, 0.7F, 0.6F)});

    /** Reference pose rows. */
    public static final float[][] REFERENCE = {
            {0.13f, 1.0f, 0.0f, 0.20f, 0.00f, 0, 0, 0, 6.84f, 0.3664f, -1.1674f, 0.8010f, -10.5346f, -1.0348f, 1.7475f, -0.1267f, 12.7073f, 0.8488f, -1.1374f, 0.2308f, -7.66f, -0.4968f, 1.2096f, -0.7128f},
            {0.61f, 0.7f, 0.4f, -0.50f, 0.05f, 0, 0, 0, 11.4434f, 0.6676f, -1.1399f, 0.1252f, -8.0404f, -0.5557f, 1.0998f, -0.5940f, 9.0968f, 0.2567f, -0.6782f, 0.3715f, -11.378f, -0.9498f, 1.3072f, -0.2359f},
            {0.87f, 1.0f, 1.0f, 1.0f, -0.08f, 0, 0, 0, 5.5104f, 0.6061f, -2.0870f, 1.1549f, -4.7899f, -0.2573f, 1.7345f, -1.0472f, 7.4078f, 0.9324f, -2.5117f, 1.0095f, -4.468f, -0.0791f, 1.1587f, -0.9996f},
            {0.30f, 0, 0.0f, 1.5f, -0.4f, 1, -3, 2, 7.2f, 1.9511f, -2.6827f, 1.1316f, -10.3f, -0.0067f, 0.7519f, -0.3451f, 7.2f, 1.9511f, -2.6827f, 1.1316f, -10.3f, -0.0067f, 0.7519f, -0.3451f},
    };

    private ReindeerGait() {}
}
