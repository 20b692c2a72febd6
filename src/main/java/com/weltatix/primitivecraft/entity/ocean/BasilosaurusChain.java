package com.weltatix.primitivecraft.entity.ocean;

/**
 * Shared constants for the basilosaurus spine chain, kept in one place so every user agrees on them.
 *
 * <p>Axial order pelvis → neck.
 */
public final class BasilosaurusChain {
    private BasilosaurusChain() {}

    /**
     * SEGMENTS must match the length of GIRTH, which has one entry per segment.
     */
    public static final int SEGMENTS = 13;
    /** Spacing between chain points. */
    public static final float SPACING = 18f;
    /** How far the neck joint sits behind the spine tip. */
    public static final float NECK_BACK = 10f;

    /** Centre point height (y = 12.8). */
    public static final float BOX_CENTRE_Y = 12.8f;

    /** Width profile per segment, MC pixels. */
    public static final float[] GIRTH = {16, 18, 20, 20, 20, 20, 18, 16, 14, 12, 10, 8, 6};

    /** Swim wave constants. */
    public static final float WAVE_AMP = 5.6f;
    /**
     * Wave amplitude and wave number shape the side-to-side swim curve; the ramp sets how quickly
     * the sway grows toward the tail.
     */
    public static final float WAVE_K = 0.85f;
    public static final float WAVE_RAMP = 3.0f;

    /** Resting gape angles (radians). */
    public static final float GAPE_JAW = 0.80f;
    public static final float GAPE_HEAD = -0.12f;

    /** Rear-up backbend bias on the head (negative = back). */
    public static final float REAR_HEAD = -0.55f;
}
