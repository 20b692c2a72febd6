/*
 * Static gait data for Stupendemys, which builds its GaitTracker from SPEC and scales it by
 * SPEC.youngScale() for babies. REFERENCE stores four rows of 24 floats each: eight leading
 * values, then four per leg in SPEC's leg order.
 */
package com.weltatix.primitivecraft.entity.refuge;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** STUPENDEMYS gait table and reference poses. */
public final class StupendemysGait {

    /**
     * Left and right legs differ in the sign of the first numeric argument. The diagonal pairs,
     * left hind with right front and left front with right hind, share their ninth and tenth
     * arguments.
     */
    public static final GaitSpec SPEC = new GaitSpec(
            0.0f, 15.0f, 0.0f,
            12.0f, 14.0f,
            0.72f, 0.60f, 1.4f, 1.8f,
            0.16f, 0.26f, 0.03f, 0.35f,
            new GaitSpec.Leg[]{
                    new GaitSpec.Leg("left_hind",   11.0f, 1.5f, 11.0f, 4.0f, 3.5f, 1.0f, 0f, -1f, 0f, 0f, 0.10f, 0.55f),
                    new GaitSpec.Leg("left_front",  11.5f, 1.5f, -10.0f, 4.0f, 3.5f, 1.0f, 0f, 1f, 0.5f, 0.5f, 0.10f, 0.55f),
                    new GaitSpec.Leg("right_hind", -11.0f, 1.5f, 11.0f, 4.0f, 3.5f, 1.0f, 0f, -1f, 0.5f, 0.5f, 0.10f, 0.55f),
                    new GaitSpec.Leg("right_front",-11.5f, 1.5f, -10.0f, 4.0f, 3.5f, 1.0f, 0f, 1f, 0f, 0f, 0.10f, 0.55f)
            });

    /** Reference poses: 8 leading values, then 4 values per leg in SPEC order. */
    public static final float[][] REFERENCE = {
            {0.13f, 1.00f, 0.00f,  0.20f, 0f, 0f, 0f, 0f,
                9.482f,  0.3094f, -1.0887f,  0.7793f, -8.218f, -0.2658f, 1.0650f, -0.7992f,
               12.782f,  0.7207f, -1.0650f,  0.3443f,-11.518f, -0.6986f, 1.0887f, -0.3900f},
            {0.61f, 0.70f, 0.40f, -0.50f, 0.05f, 0f, 0f, 0f,
               12.3503f, 0.1159f,-0.0634f,  -0.1025f,-11.1137f,-0.6833f, 1.0345f, -0.4013f,
                9.8863f,-0.1496f,-0.0634f,   0.1630f,-8.6497f, -0.3436f, 0.9648f, -0.6712f},
            {0.87f, 1.00f, 1.00f,  1.00f,-0.08f, 0f, 0f, 0f,
                9.793f,  0.8068f, -2.2409f,  1.4288f, -9.461f, -0.3709f, 1.1581f, -0.7072f,
               11.539f,  1.0340f, -1.8195f,  0.8655f,-11.207f, -0.8802f, 1.7055f, -0.6600f},
            {0.30f, 0.00f, 0.00f,  1.50f,-0.40f, 1f, -3f, 2.0f,
                9.35f,  -2.4084f, -3.1002f,  5.9086f,-11.65f,   0.1537f, 0.0634f, 0.1829f,
                9.35f,  -2.4084f, -3.1002f,  5.9086f,-11.65f,   0.1537f, 0.0634f, 0.1829f}
    };

    /**
     * Private constructor: the class only carries constants and is never instantiated.
     */
    private StupendemysGait() {}
}
