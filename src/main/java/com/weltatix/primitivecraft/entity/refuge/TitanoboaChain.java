package com.weltatix.primitivecraft.entity.refuge;

/**
 * Shared constants of the Titanoboa's body chain: segment layout, girth profile, and the
 * wave, rearing, gape and bulge parameters.
 */
public final class TitanoboaChain {
    public static final int SEGMENTS = 12;
    /** body-chain spacing, px. */
    public static final float SPACING = 17.0F;
    /** distance from the head to the first body joint, px. */
    public static final float NECK_BACK = 6.0F;
    /** body-chain centreline height, px above the feet. */
    public static final float BOX_CENTRE_Y = 16.8F;

    /**
     * Girth of each of the {@link #SEGMENTS} body segments, px, head end first.
     */
    public static final float[] GIRTH = {   10, 12, 13, 14, 14, 14, 13, 12, 10, 8, 6, 4};

    /** lateral swing amplitude, px. */
    public static final float WAVE_AMP = 5.0F;
    /** spatial wavelength along the body, px */
    public static final float WAVE_LENGTH = 72.0F;
    /** body-segment index where the wave ramp starts. */
    public static final float WAVE_RAMP = 22.0F;

    /** rearing lift peak, px. */
    public static final float REAR_UP = 11.0F;
    /** rearing lift weights of the leading segments. */
    public static final float[] REAR_WEIGHTS = {1.00F, 0.62F, 0.25F, 0.05F};
    /** head-segment pitch (radians) while rearing. */
    public static final float REAR_HEAD = -0.55F;
    /** jaw opening during the gape, rad. */
    public static final float GAPE_JAW = 0.80F;
    /** head pitch during the gape, rad. */
    public static final float GAPE_HEAD = -0.15F;
    /** body-bulge factor while prey is held in a segment: up to {1+BULGE}× girth. */
    public static final float BULGE = 0.55F;
    public static final float SQUEEZE = 0.12F;

    private TitanoboaChain() {}
}
