package com.weltatix.primitivecraft.entity.coal.oddities;

/**
 * Shared body chain and animation constants for the ophiderpeton: the segment boxes, the neck
 * offsets, and the constants that tune the swim, tell, strike and play-dead poses.
 */
public final class OphiderpetonChain {

    private OphiderpetonChain() {}

    // --- Body chain ----------------------------------------------------------------------------

    /** Body boxes. */
    public static final int SEGMENTS = 8;
    /** Box-to-box spacing. */
    public static final float SPACING = 1.75F;
    /** Short neck offsets. */
    public static final float NECK_BACK = 0.5F;
    public static final float NECK_Z = -2.0F;
    /** Height of the body box-chain's centreline. */
    public static final float BOX_CENTRE_Y = 23.0F;

    /** Width of each body segment, tapering toward the tail. */
    public static final float[] WIDTH = {3.0F, 3.0F, 3.0F, 3.0F, 3.0F, 2.0F, 2.0F, 1.0F};

    // --- Undulating swim (travelling wave over the elongate body) -------------------------------

    public static final float WAVE_AMP = 1.1F;
    /**
     * Pixel distance over which one wave cycle spans the body; WAVE_RAMP grows amplitude from head
     * toward tail.
     */
    public static final float WAVE_LENGTH = 11.0F;
    public static final float WAVE_RAMP = 3.0F;
    /**
     * Extra wave speed factor while swimming, matching the 0.6 travel boost in the entity tick.
     */
    public static final float SWIM_RUN = 0.6F;

    // --- Strike / tell poses -------------------------------------------------------------------

    /** Peak head rise during the tell. */
    public static final float REAR_UP = 3.0F;
    /** Fraction of the tell rear carried by each chain joint. */
    public static final float[] REAR_WEIGHTS = {1.0F, 0.7F, 0.35F, 0.1F};
    /**
     * Head pitch offsets (rad) added at full tell; scaled by the rear and gape blends.
     */
    public static final float REAR_HEAD = -0.45F;
    /** Jaw opening (rad) during the tell. */
    public static final float GAPE_JAW = 0.6F;
    public static final float GAPE_HEAD = -0.25F;
    /** Peak head thrust of a strike, in pixels. */
    public static final float STRIKE_REACH = 2.5F;

    /** Play-dead roll settled onto the flank. */
    public static final float ROLL_DEAD = 2.6F;

}
