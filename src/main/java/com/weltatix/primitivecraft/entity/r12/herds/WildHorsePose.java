/*
 * Fixed pose data for the wild horse: scalar accent strengths, an empty horn list and a
 * child-to-parent bone hierarchy. The fields mirror SaigaPose so both species can be read the same
 * way.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

/** Wild-horse body contract: pose accent constants and the bone tree. */
public final class WildHorsePose {
    /**
     * Larger than the saiga's 0.20, as are the gallop bob, gallop lift, neck gallop and tail run
     * accents below.
     */
    public static final float BOB = 0.30f;
    public static final float GALLOP_BOB = 1.10f;
    public static final float GALLOP_LIFT = 0.90f;
    public static final float NECK_GALLOP = 0.20f;
    public static final float GRAZE_NECK = 1.00f;
    public static final float GRAZE_HEAD = 0.35f;
    public static final float TAIL_RUN = 0.60f;
    /**
     * 1.0 here, against zero in SaigaPose.
     */
    public static final float FEMALE_SCALE = 1.0f;
    public static final float BABY_HEAD = 1.35f;
    /** No sneeze tell. */
    public static final float SNEEZE = 0.0f;
    /** No horn bones. */
    public static final String[] HORNS = new String[0];
    /** Bone hierarchy as { child, parent }; the root has an empty parent. */
    public static final String[][] TREE = {
            { "body", "" }, { "neck", "body" }, { "mane", "neck" },
            { "head", "neck" }, { "left_ear", "head" }, { "right_ear", "head" },
            { "tail", "body" },
            { "left_front_upper", "body" }, { "left_front_lower", "left_front_upper" }, { "left_front_foot", "left_front_lower" },
            { "right_front_upper", "body" }, { "right_front_lower", "right_front_upper" }, { "right_front_foot", "right_front_lower" },
            { "left_hind_upper", "body" }, { "left_hind_lower", "left_hind_upper" }, { "left_hind_foot", "left_hind_lower" },
            { "right_hind_upper", "body" }, { "right_hind_lower", "right_hind_upper" }, { "right_hind_foot", "right_hind_lower" },
    };

    /**
     * TREE lists each parent before its children with "body" as the only root; it adds a "mane"
     * bone under "neck" and has no horn bones, in line with the empty HORNS array.
     */
    private WildHorsePose() {}
}
