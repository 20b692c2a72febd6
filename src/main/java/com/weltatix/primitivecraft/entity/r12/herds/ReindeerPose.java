package com.weltatix.primitivecraft.entity.r12.herds;

/**
 * Pose tuning and part hierarchy for the reindeer model.
 */
public final class ReindeerPose {

    /** Body-bob amplitude. */
    public static final float BOB = 0.25f;

    /** Gallop: how deep the body rides into stance compression. */
    public static final float GALLOP_BOB = 0.9f;

    /** Gallop: the body's lift toward the apex of flight. */
    public static final float GALLOP_LIFT = 0.7f;

    /** Gallop: neck bob against the stride. */
    public static final float NECK_GALLOP = 0.15f;

    /** How far the neck lowers while grazing. */
    public static final float GRAZE_NECK = 0.85f;

    /** How far the head lowers while grazing. */
    public static final float GRAZE_HEAD = 0.30f;

    /** Tail movement while running. */
    public static final float TAIL_RUN = 0.50f;

    /** Scale applied to females. */
    public static final float FEMALE_SCALE = 0.62f;

    /** Head scale for calves. */
    public static final float BABY_HEAD = 1.35f;

    /** Sneeze idle amount; zero turns it off. */
    public static final float SNEEZE = 0.0f;

    /** The two antler parts. */
    public static final String[] HORNS = {"left_antler", "right_antler"};

    /** Model parts as {part, parent} pairs; the root has an empty parent. */
    public static final String[][] TREE = {
            {"body", ""},
            {"neck", "body"},
            {"head", "neck"},
            {"left_ear", "head"},
            {"right_ear", "head"},
            {"left_antler", "head"},
            {"left_antler_top", "left_antler"},
            {"left_antler_bez", "left_antler"},
            {"left_shovel", "left_antler"},
            {"right_antler", "head"},
            {"right_antler_top", "right_antler"},
            {"right_antler_bez", "right_antler"},
            {"right_shovel", "right_antler"},
            {"tail", "body"},
            {"left_front_upper", "body"},
            {"left_front_lower", "left_front_upper"},
            {"left_front_foot", "left_front_lower"},
            {"right_front_upper", "body"},
            {"right_front_lower", "right_front_upper"},
            {"right_front_foot", "right_front_lower"},
            {"left_hind_upper", "body"},
            {"left_hind_lower", "left_hind_upper"},
            {"left_hind_foot", "left_hind_lower"},
            {"right_hind_upper", "body"},
            {"right_hind_lower", "right_hind_upper"},
            {"right_hind_foot", "right_hind_lower"},
    };

    /**
     * Holds constants only.
     */
    private ReindeerPose() {
    }
}
