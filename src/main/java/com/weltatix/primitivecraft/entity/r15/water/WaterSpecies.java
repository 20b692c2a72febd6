/*
 * Fixes, for each water species, the numbers that entity and model code read from it. Each
 * constant gives an id, hitbox width and height, texture size, the body part dimensions, render
 * scale, school size, and optionally a body Plan and tusk value. The shorter constructor delegates
 * to the full one with Plan.FISH and tusk 0, so only the whale and seal constants pass those two
 * values themselves. schools() turns the school size into a yes or no.
 */
package com.weltatix.primitivecraft.entity.r15.water;

/** The water species: hitbox size, texture size, body geometry used by the model,
 *  render scale, school size and body plan. */
public enum WaterSpecies {
    /**
     * Arguments follow the full constructor's order: id, width, height, tex, head, snout, body,
     * tail, w, h, finH, finL, dorsalH, dorsalL, pectoral, barbel, scale, school.
     */
    COMMON_MINNOW("common_minnow",       0.35F, 0.25F, 32,  2, 0,  4,  2, 2, 3,  3, 2, 1, 2,  0, 0, 0.8F, 12),
    ATLANTIC_HERRING("atlantic_herring", 0.45F, 0.3F,  32,  2, 0,  5,  2, 2, 3,  4, 2, 1, 2,  0, 0, 1.0F, 20),
    NORTHERN_PIKE("northern_pike",       0.6F,  0.4F,  64,  3, 3, 10,  4, 3, 4,  6, 3, 2, 2,  2, 0, 1.0F, 1),
    WELS_CATFISH("wels_catfish",         1.0F,  0.6F,  64,  5, 0, 12,  8, 6, 5,  5, 3, 1, 1,  3, 6, 1.6F, 1),
    BELUGA_STURGEON("beluga_sturgeon",   1.2F,  0.7F,  64,  4, 4, 14,  6, 5, 5,  8, 4, 1, 14, 3, 2, 1.8F, 1),
    ARCTIC_CHAR("arctic_char",           0.5F,  0.35F, 32,  2, 0,  6,  2, 2, 3,  4, 2, 1, 2,  0, 0, 1.1F, 8),
    TAIMEN("taimen",                     0.8F,  0.5F,  64,  4, 0, 12,  5, 4, 4,  5, 3, 2, 3,  2, 0, 1.6F, 1),
    GREENLAND_SHARK("greenland_shark",   1.4F,  0.9F,  64,  4, 2, 14,  7, 6, 5,  7, 4, 2, 3,  3, 0, 2.0F, 1),
    /**
     * The two extra arguments select the full constructor, which sets the plan and tusk directly.
     */
    ORCA("orca",                         2.2F,  1.5F,  64,  6, 0, 14,  9, 7, 7, 12, 4, 8, 4,  4, 0, 2.4F, 5, Plan.WHALE, 0),
    BOWHEAD_WHALE("bowhead_whale",       3.4F,  2.2F, 128,  9, 0, 16, 10, 9, 8, 16, 5, 0, 0,  5, 0, 3.5F, 1, Plan.WHALE, 0),
    STELLER_SEA_COW("steller_sea_cow",   2.6F,  1.4F,  64,  4, 2, 16,  8, 9, 6, 12, 4, 0, 0,  3, 0, 2.6F, 4, Plan.WHALE, 0),
    RINGED_SEAL("ringed_seal",           0.9F,  0.6F,  64,  4, 1, 10,  3, 6, 5,  6, 3, 0, 0,  3, 0, 1.3F, 1, Plan.SEAL, 0),
    /**
     * Only this constant passes a nonzero tusk; all others leave it at 0.
     */
    WALRUS("walrus",                     1.6F,  1.1F,  64,  5, 2, 14,  3, 10, 8, 9, 4, 0, 0,  5, 0, 2.0F, 1, Plan.SEAL, 6);

    public final String id;
    public final float width, height;
    public final int   tex;
    public final int head, snout, body, tail;
    public final int w, h;
    public final int finH, finL, dorsalH, dorsalL;
    public final int pectoral, barbel;
    public final float scale;
    /**
     * Above 1 marks a schooling species, as schools() reads it.
     */
    public final int school;
    public final Plan plan;
    public final int tusk;

    /** The body-plan family the model is built from. */
    public enum Plan { FISH, WHALE, SEAL }

    /**
     * Used by the fish constants; it fills in Plan.FISH and tusk 0.
     */
    WaterSpecies(String id, float width, float height, int tex, int head, int snout,
                 int body, int tail, int w, int h, int finH, int finL,
                 int dorsalH, int dorsalL, int pectoral, int barbel, float scale, int school) {
        this(id, width, height, tex, head, snout, body, tail, w, h, finH, finL, dorsalH, dorsalL,
                pectoral, barbel, scale, school, Plan.FISH, 0);
    }

    WaterSpecies(String id, float width, float height, int tex, int head, int snout,
                 int body, int tail, int w, int h, int finH, int finL,
                 int dorsalH, int dorsalL, int pectoral, int barbel, float scale, int school,
                 Plan plan, int tusk) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.tex = tex;
        this.head = head;
        this.snout = snout;
        this.body = body;
        this.tail = tail;
        this.w = w;
        this.h = h;
        this.finH = finH;
        this.finL = finL;
        this.dorsalH = dorsalH;
        this.dorsalL = dorsalL;
        this.pectoral = pectoral;
        this.barbel = barbel;
        this.scale = scale;
        this.school = school;
        this.plan = plan;
        this.tusk = tusk;
    }

    /**
     * Herring with 20 and orca with 5 both count as schooling, while pike with 1 does not.
     */
    public boolean schools() { return school > 1; }
}
