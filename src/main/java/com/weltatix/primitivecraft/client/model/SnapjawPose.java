package com.weltatix.primitivecraft.client.model;

/**
 * Pose constants for the snapjaw model: lobe and teeth angles in radians about
 * the hinge, trap rise in pixels, and timings in ticks.
 */
public final class SnapjawPose {
    /** Lobe angle when fully open. */
    public static final float OPEN = 0.31F;
    /** Lobe angle when fully shut. */
    public static final float SHUT = 1.66F;
    /** Lobe angle when clamped on caught prey. */
    public static final float CLAMP = 1.08F;
    /** Lobe angle when pried open. */
    public static final float PRIED = 0.08F;
    /** Teeth resting tilt. */
    public static final float TEETH_REST = 0.5F;
    /** Extra teeth tilt when fully shut. */
    public static final float TEETH_SHUT = 0.62F;
    /** Extra teeth tilt when clamped. */
    public static final float TEETH_CLAMP = 0.34F;

    /** How far the trap rises during the tell. */
    public static final float TELL_LIFT = 0.6F;
    /**
     * Extra lobe lift above OPEN at the tell's full pose.
     */
    public static final float TELL_RISE = 0.22F;
    /**
     * Extra teeth tilt above TEETH_REST at the tell's full pose.
     */
    public static final float TELL_BRISTLE = 0.25F;
    /** Ticks for the tell to reach full pose. */
    public static final float TELL_TICKS = 5.0F;
    public static final float STRIKE_TICKS = 4.0F;
    /** Ticks for the snap to close. */
    public static final float SNAP_TICKS = 2.0F;
    /** Ticks between chew pulses while holding. */
    public static final float CHEW_INTERVAL = 20.0F;
    /** Total ticks of the default recovery, including its delay. */
    public static final float RECOVER_TICKS = 60.0F;

    private SnapjawPose() {
    }
}
