package com.weltatix.primitivecraft.entity.plant;

/**
 * Render constants for the thistle's pose.
 */
public final class TumbleThistlePose {

    /** Ticks of the tell before the snap, and ticks of the snap. */
    public static final int TELL_TICKS = 30;
    public static final int SNAP_TICKS = 6;

    /** Head ball radius in pixels. */
    public static final float BALL_RADIUS = 8.0f;

    // Wind lean, in radians.
    public static final float LEAN_IDLE = 0.03f;
    public static final float LEAN_WIND = 0.10f;
    public static final float SWAY = 0.05f;
    public static final float SWAY_RATE = 0.13f;

    /** Lean and shudder during the tell. */
    public static final float LEAN_TELL = 0.42f;
    public static final float SHUDDER = 0.09f;

    /** How far the root lifts out of the soil when uprooted. */
    public static final float ROOT_LIFT = 2.0f;

    private TumbleThistlePose() {}
}
