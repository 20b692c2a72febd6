/*
 * Fixed pose data for the saiga body: scalar accent strengths, the names of the horn bones, and
 * the bone hierarchy as child-to-parent pairs. All of it is static and read by other code; the
 * class cannot be instantiated.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

/** Saiga body contract: pose accent constants and the bone tree. */
public final class SaigaPose {
    public static final float BOB = 0.20f;
    public static final float GALLOP_BOB = 0.80f;
    public static final float GALLOP_LIFT = 0.60f;
    public static final float NECK_GALLOP = 0.15f;
    public static final float GRAZE_NECK = 0.90f;
    public static final float GRAZE_HEAD = 0.35f;
    public static final float TAIL_RUN = 0.5f;
    /**
     * Zero for the saiga, against 1.0 in WildHorsePose.
     */
    public static final float FEMALE_SCALE = 0.0f;
    public static final float BABY_HEAD = 1.35f;
    /**
     * Nonzero here, where WildHorsePose sets 0 and notes there is no sneeze tell; Saiga.aiStep
     * triggers the sneeze itself.
     */
    public static final float SNEEZE = 0.55f;
    /** Horn bones. */
    public static final String[] HORNS = { "left_horn", "right_horn" };
    /** Bone hierarchy as { child, parent }; the root has an empty parent. */
    public static final String[][] TREE = {
            { "body", "" }, { "neck", "body" }, { "head", "neck" },
            { "left_ear", "head" }, { "right_ear", "head" },
            { "left_horn", "head" }, { "left_horn_tip", "left_horn" },
            { "right_horn", "head" }, { "right_horn_tip", "right_horn" },
            { "tail", "body" },
            { "left_front_upper", "body" }, { "left_front_lower", "left_front_upper" }, { "left_front_foot", "left_front_lower" },
            { "right_front_upper", "body" }, { "right_front_lower", "right_front_upper" }, { "right_front_foot", "right_front_lower" },
            { "left_hind_upper", "body" }, { "left_hind_lower", "left_hind_upper" }, { "left_hind_foot", "left_hind_lower" },
            { "right_hind_upper", "body" }, { "right_hind_lower", "right_hind_upper" }, { "right_hind_foot", "right_hind_lower" },
    };

    /**
     * Every parent in TREE is listed before its children, "body" is the only root, and both HORNS
     * names appear in TREE under "head", each with its own tip bone.
     */
    private SaigaPose() {}
}
