/*
 * Builds a plant-like entity model as a fresh part tree on each call, and publishes the angle
 * tables for its four thorn canes. Under one crown part sit a stepped base, upright stems, flat
 * leaf planes, six curved three-segment arcs, hanging clusters, flowers, bones and four jointed
 * canes. Each cane has eight segments, and every segment is pivoted at the far end of the one
 * before it. The static tables give the canes' rest yaw, pitch and per-joint bend, plus coiled,
 * aimed, extended and hooked shapes, with one entry per segment. create reads none of these
 * tables; the rest values are repeated as literals in the cane poses, so the two must be edited
 * together.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The lashbriar expressed as a runtime {@link MeshDefinition}, plus the pose tables for its four thorn
 * canes. Each cane is an 8-segment bone chain hanging off the crown.
 */
public final class LashbriarMesh {
    /**
     * The class holds only static tables and one static factory, so it is never instantiated.
     */
    private LashbriarMesh() {
    }

    /** Texture atlas dimensions. */
    public static final int TEXTURE_WIDTH = 256;
    /**
     * Each texOffs in create is a pixel origin inside an atlas of this size. Box UV layout takes
     * 2·(depth+width) columns and depth+height rows. For example, truss_a's 1×4×1 stem at u=252
     * covers u 252 to 256, which ends exactly at TEXTURE_WIDTH, and rows 214 to 219. Any moved or
     * resized box must keep its block inside these bounds.
     */
    public static final int TEXTURE_HEIGHT = 256;

    /** Thorn-cane chain count and segments per chain. */
    public static final int CANES = 4;
    /**
     * Each per-segment table has SEGMENTS entries (SEG_LEN, each REST_BEND row and the strike bend
     * tables). Each per-cane table has CANES entries (CANE_YAW, REST_PITCH and the rows of
     * REST_BEND), and index c refers to the parts named cane{c}_*. The tables match create's
     * literals: SEG_LEN[k] is segment k's core length and also the z distance to segment k+1's
     * pivot. REST_BEND[c][k] for k ≥ 1 is segment k's x rotation, and CANE_YAW[c] and
     * REST_PITCH[c] are the root segment's yaw and pitch. Index 0 of every bend table is zero
     * because the root's x rotation is the pitch value.
     */
    public static final int SEGMENTS = 8;

    /** Per-segment cube length (z extent), shared by every chain. */
    public static final float[] SEG_LEN = {12f, 12f, 12f, 11f, 11f, 10f, 10f, 9f};

    /** Rest spread yaw for each thorn cane. */
    public static final float[] CANE_YAW = {0.8901f, 2.2340f, 3.9968f, 5.3931f};

    /** Per-cane resting pitch of the root segment. */
    public static final float[] REST_PITCH = {-1.21f, -1.16f, -1.25f, -1.19f};

    /** Per-cane rest bend: straight at the root, then a slowly decreasing bend down the chain. */
    public static final float[][] REST_BEND = {
            {0.000f, 0.398f, 0.388f, 0.378f, 0.368f, 0.358f, 0.348f, 0.338f},
            {0.000f, 0.387f, 0.377f, 0.367f, 0.357f, 0.347f, 0.337f, 0.327f},
            {0.000f, 0.409f, 0.399f, 0.389f, 0.379f, 0.369f, 0.359f, 0.349f},
            {0.000f, 0.3943f, 0.3843f, 0.3743f, 0.3643f, 0.3543f, 0.3443f, 0.3343f}
    };

    // ---- Strike poses ----

    /** Tell: the cane coils back before the strike. */
    public static final float TELL_PITCH = -2.30f;
    /**
     * TELL_BEND grows by 0.065 per joint, from 0.325 at joint 1 (5 × 0.065) to 0.715 at joint 7
     * (11 × 0.065), so its bend increases toward the tip, unlike the rest bends, which shrink. Its
     * total over joints 1–7 is 3.64 rad. TELL_PITCH of −2.30 is steeper than any REST_PITCH, which
     * run from −1.16 to −1.25.
     */
    public static final float[] TELL_BEND = {0f, 0.325f, 0.39f, 0.455f, 0.52f, 0.585f, 0.65f, 0.715f};

    /** Mid pose: a forward aim bend down the chain. */
    public static final float MID_PITCH = -0.95f;
    /**
     * MID_BEND falls by 0.015 per joint, from 0.145 down to 0.055, for a total of 0.70 rad. That
     * is far less than a rest row, which sums to about 2.6, so this pose leaves the chain much
     * straighter than at rest.
     */
    public static final float[] MID_BEND = {0f, 0.145f, 0.13f, 0.115f, 0.10f, 0.085f, 0.07f, 0.055f};

    /** Split fraction of the strike. */
    public static final float STRIKE_SPLIT = 0.45f;

    /** Full extension pitch and bend. */
    public static final float EXT_PITCH = 0.3f;
    /**
     * EXT_BEND sums to −0.39 over joints 1–7, with −0.3 of that at joint 1 and small mixed-sign
     * values elsewhere. Its pitch EXT_PITCH is positive (0.3), while every rest pitch is negative.
     * HOOK_BEND, declared next, is zero through joint 4 and then −0.2, −0.36 and −0.5, so only the
     * last three segments curl.
     */
    public static final float[] EXT_BEND = {0f, -0.3f, -0.03f, 0.02f, -0.02f, 0.02f, -0.02f, -0.06f};

    /** Hook bend at full extension, concentrated on the tip segments. */
    public static final float[] HOOK_BEND = {0f, 0f, 0f, 0f, 0f, -0.2f, -0.36f, -0.5f};

    /** Builds the lashbriar mesh: crown plus the four-chain × eight-segment thorn canes. */
    public static MeshDefinition create() {
        // A new MeshDefinition is built from scratch on every call, so no part tree is shared
        // between callers.
        MeshDefinition mesh = new MeshDefinition();
        // The only child of root is "crown", so posing crown moves the whole model. Its pivot y of
        // 24 is the ground line of the usual entity-model space, where negative y is up. Its three
        // boxes stack upward (y −3..0, −6..−3, −8..−6) and narrow from 10 to 8 to 6.
        PartDefinition root = mesh.getRoot();

        // Crown: base, old stems, leaf canopy, arcs, trusses, flowers and bones.
        PartDefinition crown = root.addOrReplaceChild("crown", CubeListBuilder.create()
                .texOffs(20, 71).addBox(-5f, -3f, -5f, 10f, 3f, 10f)
                .texOffs(136, 109).addBox(-4f, -6f, -4f, 8f, 3f, 8f)
                .texOffs(0, 206).addBox(-3f, -8f, -3f, 6f, 2f, 6f), PartPose.offsetAndRotation(0f, 24f, 0f, 0f, 0f, 0f));
        // Each stem's box spans y −h..0, so it rises from its pivot, and the z rotation leans it
        // sideways. addOrReplaceChild replaces any existing child of the same name, so every name
        // under one parent must stay distinct or an earlier part is silently dropped.
        PartDefinition old0 = crown.addOrReplaceChild("old0", CubeListBuilder.create()
                .texOffs(8, 0).addBox(-1f, -20f, -1f, 2f, 20f, 2f), PartPose.offsetAndRotation(2.5f, -6f, 1.5f, 0.25f, 0f, -0.30f));
        // Twig pivots sit at 70% of their stem's height: −14 of 20 here, then −11.9 of 17 and
        // −16.1 of 23 on the next two stems. A child pose is relative to its parent, so each twig
        // also inherits its stem's lean.
        old0.addOrReplaceChild("old0_twig", CubeListBuilder.create()
                .texOffs(94, 214).addBox(-0.5f, -6f, -0.5f, 1f, 6f, 1f), PartPose.offsetAndRotation(0f, -14f, 0f, 0f, 0f, -0.90f));
        PartDefinition old1 = crown.addOrReplaceChild("old1", CubeListBuilder.create()
                .texOffs(16, 0).addBox(-1f, -17f, -1f, 2f, 17f, 2f), PartPose.offsetAndRotation(-2.5f, -6f, -1f, -0.15f, 0f, 0.32f));
        old1.addOrReplaceChild("old1_twig", CubeListBuilder.create()
                .texOffs(98, 214).addBox(-0.5f, -6f, -0.5f, 1f, 6f, 1f), PartPose.offsetAndRotation(0f, -11.9f, 0f, 0f, 0f, 0.90f));
        PartDefinition old2 = crown.addOrReplaceChild("old2", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1f, -23f, -1f, 2f, 23f, 2f), PartPose.offsetAndRotation(0.5f, -7f, -2.5f, -0.30f, 0f, -0.05f));
        old2.addOrReplaceChild("old2_twig", CubeListBuilder.create()
                .texOffs(102, 214).addBox(-0.5f, -6f, -0.5f, 1f, 6f, 1f), PartPose.offsetAndRotation(0f, -16.1f, 0f, 0f, 0f, -0.90f));
        // old3 gets no child, so its PartDefinition is not kept in a variable; the same holds for
        // every later part that nothing attaches to.
        crown.addOrReplaceChild("old3", CubeListBuilder.create()
                .texOffs(108, 42).addBox(-0.5f, -14f, -0.5f, 1f, 14f, 1f), PartPose.offsetAndRotation(-1.5f, -7f, 2.5f, 0.35f, 0f, 0.18f));
        PartDefinition old4 = crown.addOrReplaceChild("old4", CubeListBuilder.create()
                .texOffs(26, 85).addBox(-0.5f, -12f, -0.5f, 1f, 12f, 1f), PartPose.offsetAndRotation(3f, -5f, -2f, -0.20f, 0f, -0.55f));
        // The leaves on old4–old6 pivot at the stem tips (−12 of 12, −13 of 13, −10 of 10). Each
        // is a zero-height box, which makes a flat 6×6 quad. Yaws past 2π, such as 6.50 and 7.80,
        // turn the same as their value minus 2π.
        old4.addOrReplaceChild("old4_leaf", CubeListBuilder.create()
                .texOffs(106, 214).addBox(-3f, 0f, -6f, 6f, 0f, 6f), PartPose.offsetAndRotation(0f, -12f, 0f, -0.90f, 5.20f, 0f));
        PartDefinition old5 = crown.addOrReplaceChild("old5", CubeListBuilder.create()
                .texOffs(16, 71).addBox(-0.5f, -13f, -0.5f, 1f, 13f, 1f), PartPose.offsetAndRotation(-3f, -5f, 2.5f, 0.30f, 0f, 0.50f));
        old5.addOrReplaceChild("old5_leaf", CubeListBuilder.create()
                .texOffs(130, 214).addBox(-3f, 0f, -6f, 6f, 0f, 6f), PartPose.offsetAndRotation(0f, -13f, 0f, -0.90f, 6.50f, 0f));
        PartDefinition old6 = crown.addOrReplaceChild("old6", CubeListBuilder.create()
                .texOffs(0, 120).addBox(-0.5f, -10f, -0.5f, 1f, 10f, 1f), PartPose.offsetAndRotation(1f, -7f, 2.5f, 0.45f, 0f, -0.15f));
        old6.addOrReplaceChild("old6_leaf", CubeListBuilder.create()
                .texOffs(154, 214).addBox(-3f, 0f, -6f, 6f, 0f, 6f), PartPose.offsetAndRotation(0f, -10f, 0f, -0.90f, 7.80f, 0f));
        // Each crown leaf is a flat 10×10 plane reaching out to z −10.5. Its pivot lies on a
        // circle around the crown axis in the direction its yaw faces: x = −r·sin(yaw), z =
        // −r·cos(yaw). For example, leaf0 has yaw 0 and r 4.5, giving (0, −4.5); leaf1 has yaw
        // 1.5708 (π/2) and r 4, giving (−4, 0).
        crown.addOrReplaceChild("crown_leaf0", CubeListBuilder.create().texOffs(0, 141)
                .addBox(-5f, 0f, -10.5f, 10f, 0f, 10f), PartPose.offsetAndRotation(0f, -4f, -4.5f, -0.25f, 0f, -0.15f));
        crown.addOrReplaceChild("crown_leaf1", CubeListBuilder.create().texOffs(40, 141)
                .addBox(-5f, 0f, -10.5f, 10f, 0f, 10f), PartPose.offsetAndRotation(-4f, -5f, -0f, -0.45f, 1.5708f, 0.15f));
        crown.addOrReplaceChild("crown_leaf2", CubeListBuilder.create().texOffs(80, 141)
                .addBox(-5f, 0f, -10.5f, 10f, 0f, 10f), PartPose.offsetAndRotation(-0f, -3f, 4.5f, -0.15f, 3.1416f, -0.15f));
        crown.addOrReplaceChild("crown_leaf3", CubeListBuilder.create().texOffs(120, 141)
                .addBox(-5f, 0f, -10.5f, 10f, 0f, 10f), PartPose.offsetAndRotation(4f, -6f, 0f, -0.35f, 4.7124f, 0.15f));
        // Leaves 4–7 use r 3 at 45° steps. For yaw 0.7854, −3·sin(π/4) = −2.1213 on both x and z.
        // Leaves 8 and 9 use r 2 with yaws 0.3491 and 3.4907, giving (−0.684, −1.8794) and (0.684,
        // 1.8794). Their pivot heights climb from −8 to −15, which layers the canopy upward.
        crown.addOrReplaceChild("crown_leaf4", CubeListBuilder.create().texOffs(160, 141)
                .addBox(-5f, 0f, -10.5f, 10f, 0f, 10f), PartPose.offsetAndRotation(-2.1213f, -9f, -2.1213f, -0.55f, 0.7854f, -0.15f));
        crown.addOrReplaceChild("crown_leaf5", CubeListBuilder.create().texOffs(200, 141)
                .addBox(-5f, 0f, -10.5f, 10f, 0f, 10f), PartPose.offsetAndRotation(-2.1213f, -10f, 2.1213f, -0.05f, 2.3562f, 0.15f));
        crown.addOrReplaceChild("crown_leaf6", CubeListBuilder.create().texOffs(0, 151)
                .addBox(-5f, 0f, -10.5f, 10f, 0f, 10f), PartPose.offsetAndRotation(2.1213f, -8f, 2.1213f, -0.50f, 3.927f, -0.15f));
        crown.addOrReplaceChild("crown_leaf7", CubeListBuilder.create().texOffs(40, 151)
                .addBox(-5f, 0f, -10.5f, 10f, 0f, 10f), PartPose.offsetAndRotation(2.1213f, -11f, -2.1213f, -0.10f, 5.4978f, 0.15f));
        crown.addOrReplaceChild("crown_leaf8", CubeListBuilder.create().texOffs(80, 151)
                .addBox(-5f, 0f, -10.5f, 10f, 0f, 10f), PartPose.offsetAndRotation(-0.6840f, -14f, -1.8794f, -0.65f, 0.3491f, -0.15f));
        crown.addOrReplaceChild("crown_leaf9", CubeListBuilder.create().texOffs(120, 151)
                .addBox(-5f, 0f, -10.5f, 10f, 0f, 10f), PartPose.offsetAndRotation(0.6840f, -15f, 1.8794f, -0.60f, 3.4907f, 0.15f));
        // Each arc is a three-segment chain, and each segment is a 1×1 spine 7 long plus a
        // zero-width fin 4 tall. The root pivot follows the same r = 3 circle rule: yaw 0.3491
        // gives (−1.0261, −2.8191).
        PartDefinition arc0_0 = crown.addOrReplaceChild("arc0_0", CubeListBuilder.create()
                .texOffs(42, 206).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(160, 161).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(-1.0261f, -4f, -2.8191f, -0.90f, 0.3491f, 0f));
        // The child pivot at z −7 is the far end of its parent's box, which spans z −7..0, so the
        // 0.55 x rotation bends the chain at the joint. Both later segments add 0.55, so the tip
        // is turned 1.10 beyond the root's pitch. Changing a box length requires changing this
        // offset to match.
        PartDefinition arc0_1 = arc0_0.addOrReplaceChild("arc0_1", CubeListBuilder.create()
                .texOffs(58, 206).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(172, 161).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(0f, 0f, -7f, 0.55f, 0f, 0f));
        arc0_1.addOrReplaceChild("arc0_2", CubeListBuilder.create()
                .texOffs(74, 206).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(184, 161).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(0f, 0f, -7f, 0.55f, 0f, 0f));
        // The arc leaf hangs 4 units along the middle segment. Its box starts at x 0.5, so the 8×8
        // plane stands beside the spine instead of through it.
        arc0_1.addOrReplaceChild("arc0_leaf", CubeListBuilder.create().texOffs(170, 190)
                .addBox(0.5f, 0f, -4f, 8f, 0f, 8f), PartPose.offsetAndRotation(0.5f, 0f, -4f, -0.30f, 0.6f, 0.30f));
        // Arcs 1–5 copy arc0's shape, changing only the texOffs, root yaw, pitch and pivot height.
        // Their root pivots follow the r = 3 rule; here yaw 1.9199 gives (−2.8191, 1.0261).
        PartDefinition arc1_0 = crown.addOrReplaceChild("arc1_0", CubeListBuilder.create()
                .texOffs(90, 206).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(196, 161).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(-2.8191f, -5f, 1.0261f, -0.70f, 1.9199f, 0f));
        PartDefinition arc1_1 = arc1_0.addOrReplaceChild("arc1_1", CubeListBuilder.create()
                .texOffs(106, 206).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(208, 161).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(0f, 0f, -7f, 0.55f, 0f, 0f));
        arc1_1.addOrReplaceChild("arc1_2", CubeListBuilder.create()
                .texOffs(122, 206).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(220, 161).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(0f, 0f, -7f, 0.55f, 0f, 0f));
        arc1_1.addOrReplaceChild("arc1_leaf", CubeListBuilder.create().texOffs(202, 190)
                .addBox(0.5f, 0f, -4f, 8f, 0f, 8f), PartPose.offsetAndRotation(0.5f, 0f, -4f, -0.30f, 0.6f, 0.30f));
        PartDefinition arc2_0 = crown.addOrReplaceChild("arc2_0", CubeListBuilder.create()
                .texOffs(138, 206).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(232, 161).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(-0.7765f, -4f, 2.8978f, -1.00f, 2.8798f, 0f));
        PartDefinition arc2_1 = arc2_0.addOrReplaceChild("arc2_1", CubeListBuilder.create()
                .texOffs(154, 206).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(244, 161).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(0f, 0f, -7f, 0.55f, 0f, 0f));
        arc2_1.addOrReplaceChild("arc2_2", CubeListBuilder.create()
                .texOffs(170, 206).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(0, 171).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(0f, 0f, -7f, 0.55f, 0f, 0f));
        arc2_1.addOrReplaceChild("arc2_leaf", CubeListBuilder.create().texOffs(0, 198)
                .addBox(0.5f, 0f, -4f, 8f, 0f, 8f), PartPose.offsetAndRotation(0.5f, 0f, -4f, -0.30f, 0.6f, 0.30f));
        PartDefinition arc3_0 = crown.addOrReplaceChild("arc3_0", CubeListBuilder.create()
                .texOffs(186, 206).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(12, 171).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(2.8191f, -5f, 1.0261f, -0.80f, 4.3633f, 0f));
        PartDefinition arc3_1 = arc3_0.addOrReplaceChild("arc3_1", CubeListBuilder.create()
                .texOffs(202, 206).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(24, 171).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(0f, 0f, -7f, 0.55f, 0f, 0f));
        arc3_1.addOrReplaceChild("arc3_2", CubeListBuilder.create()
                .texOffs(218, 206).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(36, 171).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(0f, 0f, -7f, 0.55f, 0f, 0f));
        arc3_1.addOrReplaceChild("arc3_leaf", CubeListBuilder.create().texOffs(32, 198)
                .addBox(0.5f, 0f, -4f, 8f, 0f, 8f), PartPose.offsetAndRotation(0.5f, 0f, -4f, -0.30f, 0.6f, 0.30f));
        // For yaw 5.236, sin is −0.866 and cos is 0.5, so the r = 3 rule gives x 2.5981 and z
        // −1.5.
        PartDefinition arc4_0 = crown.addOrReplaceChild("arc4_0", CubeListBuilder.create()
                .texOffs(234, 206).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(48, 171).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(2.5981f, -4f, -1.5f, -0.95f, 5.236f, 0f));
        PartDefinition arc4_1 = arc4_0.addOrReplaceChild("arc4_1", CubeListBuilder.create()
                .texOffs(0, 214).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(60, 171).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(0f, 0f, -7f, 0.55f, 0f, 0f));
        arc4_1.addOrReplaceChild("arc4_2", CubeListBuilder.create()
                .texOffs(16, 214).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(72, 171).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(0f, 0f, -7f, 0.55f, 0f, 0f));
        arc4_1.addOrReplaceChild("arc4_leaf", CubeListBuilder.create().texOffs(64, 198)
                .addBox(0.5f, 0f, -4f, 8f, 0f, 8f), PartPose.offsetAndRotation(0.5f, 0f, -4f, -0.30f, 0.6f, 0.30f));
        PartDefinition arc5_0 = crown.addOrReplaceChild("arc5_0", CubeListBuilder.create()
                .texOffs(32, 214).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(84, 171).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(-2.8978f, -5f, -0.7765f, -1.10f, 1.309f, 0f));
        PartDefinition arc5_1 = arc5_0.addOrReplaceChild("arc5_1", CubeListBuilder.create()
                .texOffs(48, 214).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(96, 171).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(0f, 0f, -7f, 0.55f, 0f, 0f));
        arc5_1.addOrReplaceChild("arc5_2", CubeListBuilder.create()
                .texOffs(64, 214).addBox(-0.5f, -0.5f, -7f, 1f, 1f, 7f)
                .texOffs(108, 171).addBox(0f, -2f, -6.5f, 0f, 4f, 6f), PartPose.offsetAndRotation(0f, 0f, -7f, 0.55f, 0f, 0f));
        arc5_1.addOrReplaceChild("arc5_leaf", CubeListBuilder.create().texOffs(96, 198)
                .addBox(0.5f, 0f, -4f, 8f, 0f, 8f), PartPose.offsetAndRotation(0.5f, 0f, -4f, -0.30f, 0.6f, 0.30f));
        // A truss is a one-wide stem with 2×2×2 cubes clustered at its lower end. Positive y
        // points down, so cubes at y 3–6 hang below the pivot. truss_a carries three cubes and
        // truss_b two.
        crown.addOrReplaceChild("truss_a", CubeListBuilder.create().texOffs(252, 214)
                .addBox(-0.5f, 0f, -0.5f, 1f, 4f, 1f)
                .texOffs(8, 222)
                .addBox(-1f, 3f, -2f, 2f, 2f, 2f)
                .texOffs(16, 222)
                .addBox(0f, 4f, 0f, 2f, 2f, 2f)
                .texOffs(24, 222)
                .addBox(-2f, 4f, -1f, 2f, 2f, 2f), PartPose.offsetAndRotation(3.5f, -9f, -2f, 0.30f, 0f, -0.40f));
        crown.addOrReplaceChild("truss_b", CubeListBuilder.create().texOffs(96, 222)
                .addBox(-0.5f, 0f, -0.5f, 1f, 3f, 1f)
                .texOffs(32, 222)
                .addBox(-1f, 2f, -1f, 2f, 2f, 2f)
                .texOffs(40, 222)
                .addBox(0f, 3f, 0f, 2f, 2f, 2f), PartPose.offsetAndRotation(-3.5f, -11f, 1f, -0.20f, 0f, 0.50f));
        // Flowers are zero-height 5×5 quads that tilt on all three axes.
        crown.addOrReplaceChild("flower_a", CubeListBuilder.create().texOffs(178, 214)
                .addBox(-2.5f, 0f, -2.5f, 5f, 0f, 5f), PartPose.offsetAndRotation(-2f, -13f, -3.5f, -0.50f, 0.4f, 0.20f));
        crown.addOrReplaceChild("flower_b", CubeListBuilder.create().texOffs(198, 214)
                .addBox(-2.5f, 0f, -2.5f, 5f, 0f, 5f), PartPose.offsetAndRotation(3f, -15f, 2.5f, 0.40f, -0.3f, -0.30f));
        // The skull's second box sits directly beneath the first, at y 0..1 under y −3..0, on the
        // same pivot.
        crown.addOrReplaceChild("skull", CubeListBuilder.create().texOffs(24, 206)
                .addBox(-2f, -3f, -3f, 4f, 3f, 5f)
                .texOffs(238, 214)
                .addBox(-1.5f, 0f, -3f, 3f, 1f, 4f), PartPose.offsetAndRotation(3.5f, -3f, -4f, 0.25f, 0.7f, 0.15f));
        // The long bone and the rib are centred on their pivots along z, so their rotations turn
        // each one about its middle.
        crown.addOrReplaceChild("long_bone", CubeListBuilder.create().texOffs(120, 181)
                .addBox(-0.5f, -0.5f, -4f, 1f, 1f, 8f), PartPose.offsetAndRotation(-4f, -1f, 3f, 0.15f, -0.5f, 1.25f));
        crown.addOrReplaceChild("rib", CubeListBuilder.create().texOffs(80, 214)
                .addBox(-0.5f, -0.5f, -3f, 1f, 1f, 6f), PartPose.offsetAndRotation(-3f, -2f, -4f, 0.90f, 0.6f, 0.30f));

        // Thorn canes: four chains of eight segments, with leaves, trusses and a flower.
        PartDefinition cane0_0 = crown.addOrReplaceChild("cane0_0", CubeListBuilder.create()
                .texOffs(112, 42).addBox(-1f, -1f, -12f, 2f, 2f, 12f)
                .texOffs(24, 0).addBox(0f, -3f, -11.5f, 0f, 6f, 11f)
                .texOffs(222, 85).addBox(-3f, 0f, -11.5f, 6f, 0f, 11f), PartPose.offsetAndRotation(-1.1657f, -6f, -0.9440f, -1.210f, 0.8901f, 0.00f));
        // Each segment pivots at z −SEG_LEN of the previous segment: −12 here, −11 after the first
        // 11-long segment and −10 after the 10-long ones. Its x rotation is REST_BEND[0][k], which
        // is 0.398 here and 0.01 less at each joint after it.
        PartDefinition cane0_1 = cane0_0.addOrReplaceChild("cane0_1", CubeListBuilder.create()
                .texOffs(140, 42).addBox(-1f, -1f, -12f, 2f, 2f, 12f)
                .texOffs(46, 0).addBox(0f, -3f, -11.5f, 0f, 6f, 11f)
                .texOffs(0, 98).addBox(-3f, 0f, -11.5f, 6f, 0f, 11f), PartPose.offsetAndRotation(0f, 0f, -12f, 0.398f, 0f, 0.00f));
        // Leaves alternate sides down a cane. Right-hand leaves have box x 0.5..11.5, yaw +0.45
        // and roll +0.30; left-hand leaves flip all three signs. Each leaf sits 55% along its
        // segment: −6.6 on 12-long segments, −6.05 on 11-long and −5.5 on 10-long. Only segments
        // 1–5 carry leaves.
        cane0_1.addOrReplaceChild("cane0_1_leaf", CubeListBuilder.create().texOffs(4, 120)
                .addBox(0.5f, 0f, -5f, 11f, 0f, 10f), PartPose.offsetAndRotation(1f, 0f, -6.6f, -0.350f, 0.45f, 0.30f));
        PartDefinition cane0_2 = cane0_1.addOrReplaceChild("cane0_2", CubeListBuilder.create()
                .texOffs(168, 42).addBox(-1f, -1f, -12f, 2f, 2f, 12f)
                .texOffs(68, 0).addBox(0f, -3f, -11.5f, 0f, 6f, 11f)
                .texOffs(34, 98).addBox(-3f, 0f, -11.5f, 6f, 0f, 11f), PartPose.offsetAndRotation(0f, 0f, -12f, 0.388f, 0f, 0.00f));
        cane0_2.addOrReplaceChild("cane0_2_leaf", CubeListBuilder.create().texOffs(46, 120)
                .addBox(-11.5f, 0f, -5f, 11f, 0f, 10f), PartPose.offsetAndRotation(-1f, 0f, -6.6f, -0.350f, -0.45f, -0.30f));
        // Segment 3 is the first 11-long one (SEG_LEN[3] = 11), but its pivot is still −12 because
        // it hangs from the end of segment 2, which is 12 long.
        PartDefinition cane0_3 = cane0_2.addOrReplaceChild("cane0_3", CubeListBuilder.create()
                .texOffs(60, 71).addBox(-1f, -1f, -11f, 2f, 2f, 11f)
                .texOffs(44, 25).addBox(0f, -3f, -10.5f, 0f, 6f, 10f)
                .texOffs(160, 151).addBox(-3f, 0f, -10.5f, 6f, 0f, 10f), PartPose.offsetAndRotation(0f, 0f, -12f, 0.378f, 0f, 0.00f));
        cane0_3.addOrReplaceChild("cane0_3_leaf", CubeListBuilder.create().texOffs(88, 120)
                .addBox(0.5f, 0f, -5f, 11f, 0f, 10f), PartPose.offsetAndRotation(1f, 0f, -6.05f, -0.350f, 0.45f, 0.30f));
        PartDefinition cane0_4 = cane0_3.addOrReplaceChild("cane0_4", CubeListBuilder.create()
                .texOffs(86, 71).addBox(-1f, -1f, -11f, 2f, 2f, 11f)
                .texOffs(64, 25).addBox(0f, -3f, -10.5f, 0f, 6f, 10f)
                .texOffs(192, 151).addBox(-3f, 0f, -10.5f, 6f, 0f, 10f), PartPose.offsetAndRotation(0f, 0f, -11f, 0.368f, 0f, 0.00f));
        // From segment 4 on, leaves shrink from 11×10 to 9×8 to suit the shorter segments.
        cane0_4.addOrReplaceChild("cane0_4_leaf", CubeListBuilder.create().texOffs(138, 181)
                .addBox(-9.5f, 0f, -4f, 9f, 0f, 8f), PartPose.offsetAndRotation(-1f, 0f, -6.05f, -0.350f, -0.45f, -0.30f));
        PartDefinition cane0_5 = cane0_4.addOrReplaceChild("cane0_5", CubeListBuilder.create()
                .texOffs(30, 85).addBox(-1f, -1f, -10f, 2f, 2f, 10f)
                .texOffs(204, 25).addBox(0f, -3f, -9.5f, 0f, 6f, 9f)
                .texOffs(120, 171).addBox(-3f, 0f, -9.5f, 6f, 0f, 9f), PartPose.offsetAndRotation(0f, 0f, -11f, 0.358f, 0f, 0.00f));
        cane0_5.addOrReplaceChild("cane0_5_leaf", CubeListBuilder.create().texOffs(172, 181)
                .addBox(0.5f, 0f, -4f, 9f, 0f, 8f), PartPose.offsetAndRotation(1f, 0f, -5.5f, -0.350f, 0.45f, 0.30f));
        PartDefinition cane0_6 = cane0_5.addOrReplaceChild("cane0_6", CubeListBuilder.create()
                .texOffs(54, 85).addBox(-1f, -1f, -10f, 2f, 2f, 10f)
                .texOffs(222, 25).addBox(0f, -3f, -9.5f, 0f, 6f, 9f)
                .texOffs(150, 171).addBox(-3f, 0f, -9.5f, 6f, 0f, 9f), PartPose.offsetAndRotation(0f, 0f, -10f, 0.348f, 0f, 0.00f));
        // The tip segment, 9 long, has no leaf and no child.
        cane0_6.addOrReplaceChild("cane0_7", CubeListBuilder.create()
                .texOffs(168, 109).addBox(-1f, -1f, -9f, 2f, 2f, 9f)
                .texOffs(196, 57).addBox(0f, -3f, -8.5f, 0f, 6f, 8f)
                .texOffs(128, 198).addBox(-3f, 0f, -8.5f, 6f, 0f, 8f), PartPose.offsetAndRotation(0f, 0f, -10f, 0.338f, 0f, 0.00f));
        // The truss hangs from the middle of segment 2, 6 along its 12 length and 1 below the
        // spine, pitched 0.50 so its cubes dangle. Only cane0 and cane2 get a truss; cane1 gets a
        // flower and cane3 gets neither.
        cane0_2.addOrReplaceChild("cane0_truss", CubeListBuilder.create()
                .texOffs(0, 222).addBox(-0.5f, 0f, -0.5f, 1f, 4f, 1f)
                .texOffs(48, 222)
                .addBox(-2f, 3f, -1f, 2f, 2f, 2f)
                .texOffs(56, 222)
                .addBox(0f, 4f, -1f, 2f, 2f, 2f)
                .texOffs(64, 222)
                .addBox(-1f, 5f, 0f, 2f, 2f, 2f), PartPose.offsetAndRotation(0f, 1f, -6f, 0.50f, 0f, 0.00f));
        // Cane1's yaw of 2.234 gives sin 0.788 and cos −0.616, so its root sits at (−1.1820,
        // 0.9235). Its leaves start on the left side, opposite to cane0, and its bends start at
        // 0.387.
        PartDefinition cane1_0 = crown.addOrReplaceChild("cane1_0", CubeListBuilder.create()
                .texOffs(196, 42).addBox(-1f, -1f, -12f, 2f, 2f, 12f)
                .texOffs(90, 0).addBox(0f, -3f, -11.5f, 0f, 6f, 11f)
                .texOffs(68, 98).addBox(-3f, 0f, -11.5f, 6f, 0f, 11f), PartPose.offsetAndRotation(-1.1820f, -6f, 0.9235f, -1.160f, 2.234f, 0.00f));
        PartDefinition cane1_1 = cane1_0.addOrReplaceChild("cane1_1", CubeListBuilder.create()
                .texOffs(224, 42).addBox(-1f, -1f, -12f, 2f, 2f, 12f)
                .texOffs(112, 0).addBox(0f, -3f, -11.5f, 0f, 6f, 11f)
                .texOffs(102, 98).addBox(-3f, 0f, -11.5f, 6f, 0f, 11f), PartPose.offsetAndRotation(0f, 0f, -12f, 0.387f, 0f, 0.00f));
        cane1_1.addOrReplaceChild("cane1_1_leaf", CubeListBuilder.create().texOffs(130, 120)
                .addBox(-11.5f, 0f, -5f, 11f, 0f, 10f), PartPose.offsetAndRotation(-1f, 0f, -6.6f, -0.350f, -0.45f, -0.30f));
        PartDefinition cane1_2 = cane1_1.addOrReplaceChild("cane1_2", CubeListBuilder.create()
                .texOffs(0, 57).addBox(-1f, -1f, -12f, 2f, 2f, 12f)
                .texOffs(134, 0).addBox(0f, -3f, -11.5f, 0f, 6f, 11f)
                .texOffs(136, 98).addBox(-3f, 0f, -11.5f, 6f, 0f, 11f), PartPose.offsetAndRotation(0f, 0f, -12f, 0.377f, 0f, 0.00f));
        cane1_2.addOrReplaceChild("cane1_2_leaf", CubeListBuilder.create().texOffs(172, 120)
                .addBox(0.5f, 0f, -5f, 11f, 0f, 10f), PartPose.offsetAndRotation(1f, 0f, -6.6f, -0.350f, 0.45f, 0.30f));
        PartDefinition cane1_3 = cane1_2.addOrReplaceChild("cane1_3", CubeListBuilder.create()
                .texOffs(112, 71).addBox(-1f, -1f, -11f, 2f, 2f, 11f)
                .texOffs(84, 25).addBox(0f, -3f, -10.5f, 0f, 6f, 10f)
                .texOffs(224, 151).addBox(-3f, 0f, -10.5f, 6f, 0f, 10f), PartPose.offsetAndRotation(0f, 0f, -12f, 0.367f, 0f, 0.00f));
        cane1_3.addOrReplaceChild("cane1_3_leaf", CubeListBuilder.create().texOffs(214, 120)
                .addBox(-11.5f, 0f, -5f, 11f, 0f, 10f), PartPose.offsetAndRotation(-1f, 0f, -6.05f, -0.350f, -0.45f, -0.30f));
        PartDefinition cane1_4 = cane1_3.addOrReplaceChild("cane1_4", CubeListBuilder.create()
                .texOffs(138, 71).addBox(-1f, -1f, -11f, 2f, 2f, 11f)
                .texOffs(104, 25).addBox(0f, -3f, -10.5f, 0f, 6f, 10f)
                .texOffs(0, 161).addBox(-3f, 0f, -10.5f, 6f, 0f, 10f), PartPose.offsetAndRotation(0f, 0f, -11f, 0.357f, 0f, 0.00f));
        cane1_4.addOrReplaceChild("cane1_4_leaf", CubeListBuilder.create().texOffs(206, 181)
                .addBox(0.5f, 0f, -4f, 9f, 0f, 8f), PartPose.offsetAndRotation(1f, 0f, -6.05f, -0.350f, 0.45f, 0.30f));
        PartDefinition cane1_5 = cane1_4.addOrReplaceChild("cane1_5", CubeListBuilder.create()
                .texOffs(78, 85).addBox(-1f, -1f, -10f, 2f, 2f, 10f)
                .texOffs(0, 42).addBox(0f, -3f, -9.5f, 0f, 6f, 9f)
                .texOffs(180, 171).addBox(-3f, 0f, -9.5f, 6f, 0f, 9f), PartPose.offsetAndRotation(0f, 0f, -11f, 0.347f, 0f, 0.00f));
        cane1_5.addOrReplaceChild("cane1_5_leaf", CubeListBuilder.create().texOffs(0, 190)
                .addBox(-9.5f, 0f, -4f, 9f, 0f, 8f), PartPose.offsetAndRotation(-1f, 0f, -5.5f, -0.350f, -0.45f, -0.30f));
        PartDefinition cane1_6 = cane1_5.addOrReplaceChild("cane1_6", CubeListBuilder.create()
                .texOffs(102, 85).addBox(-1f, -1f, -10f, 2f, 2f, 10f)
                .texOffs(18, 42).addBox(0f, -3f, -9.5f, 0f, 6f, 9f)
                .texOffs(210, 171).addBox(-3f, 0f, -9.5f, 6f, 0f, 9f), PartPose.offsetAndRotation(0f, 0f, -10f, 0.337f, 0f, 0.00f));
        cane1_6.addOrReplaceChild("cane1_7", CubeListBuilder.create()
                .texOffs(190, 109).addBox(-1f, -1f, -9f, 2f, 2f, 9f)
                .texOffs(212, 57).addBox(0f, -3f, -8.5f, 0f, 6f, 8f)
                .texOffs(156, 198).addBox(-3f, 0f, -8.5f, 6f, 0f, 8f), PartPose.offsetAndRotation(0f, 0f, -10f, 0.327f, 0f, 0.00f));
        // The flower sits 5 along segment 3 and 1 above its spine (negative y), tilted forward by
        // −0.600.
        cane1_3.addOrReplaceChild("cane1_flower", CubeListBuilder.create().texOffs(218, 214)
                .addBox(-2.5f, 0f, -2.5f, 5f, 0f, 5f), PartPose.offsetAndRotation(0f, -1f, -5f, -0.600f, 0.30f, 0.00f));
        // Cane2's yaw of 3.9968 gives sin −0.755 and cos −0.656, placing its root at (1.1321,
        // 0.9841).
        PartDefinition cane2_0 = crown.addOrReplaceChild("cane2_0", CubeListBuilder.create()
                .texOffs(28, 57).addBox(-1f, -1f, -12f, 2f, 2f, 12f)
                .texOffs(156, 0).addBox(0f, -3f, -11.5f, 0f, 6f, 11f)
                .texOffs(170, 98).addBox(-3f, 0f, -11.5f, 6f, 0f, 11f), PartPose.offsetAndRotation(1.1321f, -6f, 0.9841f, -1.250f, 3.9968f, 0.00f));
        PartDefinition cane2_1 = cane2_0.addOrReplaceChild("cane2_1", CubeListBuilder.create()
                .texOffs(56, 57).addBox(-1f, -1f, -12f, 2f, 2f, 12f)
                .texOffs(178, 0).addBox(0f, -3f, -11.5f, 0f, 6f, 11f)
                .texOffs(204, 98).addBox(-3f, 0f, -11.5f, 6f, 0f, 11f), PartPose.offsetAndRotation(0f, 0f, -12f, 0.409f, 0f, 0.00f));
        cane2_1.addOrReplaceChild("cane2_1_leaf", CubeListBuilder.create().texOffs(0, 131)
                .addBox(0.5f, 0f, -5f, 11f, 0f, 10f), PartPose.offsetAndRotation(1f, 0f, -6.6f, -0.350f, 0.45f, 0.30f));
        PartDefinition cane2_2 = cane2_1.addOrReplaceChild("cane2_2", CubeListBuilder.create()
                .texOffs(84, 57).addBox(-1f, -1f, -12f, 2f, 2f, 12f)
                .texOffs(200, 0).addBox(0f, -3f, -11.5f, 0f, 6f, 11f)
                .texOffs(0, 109).addBox(-3f, 0f, -11.5f, 6f, 0f, 11f), PartPose.offsetAndRotation(0f, 0f, -12f, 0.399f, 0f, 0.00f));
        cane2_2.addOrReplaceChild("cane2_2_leaf", CubeListBuilder.create().texOffs(42, 131)
                .addBox(-11.5f, 0f, -5f, 11f, 0f, 10f), PartPose.offsetAndRotation(-1f, 0f, -6.6f, -0.350f, -0.45f, -0.30f));
        PartDefinition cane2_3 = cane2_2.addOrReplaceChild("cane2_3", CubeListBuilder.create()
                .texOffs(164, 71).addBox(-1f, -1f, -11f, 2f, 2f, 11f)
                .texOffs(124, 25).addBox(0f, -3f, -10.5f, 0f, 6f, 10f)
                .texOffs(32, 161).addBox(-3f, 0f, -10.5f, 6f, 0f, 10f), PartPose.offsetAndRotation(0f, 0f, -12f, 0.389f, 0f, 0.00f));
        cane2_3.addOrReplaceChild("cane2_3_leaf", CubeListBuilder.create().texOffs(84, 131)
                .addBox(0.5f, 0f, -5f, 11f, 0f, 10f), PartPose.offsetAndRotation(1f, 0f, -6.05f, -0.350f, 0.45f, 0.30f));
        PartDefinition cane2_4 = cane2_3.addOrReplaceChild("cane2_4", CubeListBuilder.create()
                .texOffs(190, 71).addBox(-1f, -1f, -11f, 2f, 2f, 11f)
                .texOffs(144, 25).addBox(0f, -3f, -10.5f, 0f, 6f, 10f)
                .texOffs(64, 161).addBox(-3f, 0f, -10.5f, 6f, 0f, 10f), PartPose.offsetAndRotation(0f, 0f, -11f, 0.379f, 0f, 0.00f));
        cane2_4.addOrReplaceChild("cane2_4_leaf", CubeListBuilder.create().texOffs(34, 190)
                .addBox(-9.5f, 0f, -4f, 9f, 0f, 8f), PartPose.offsetAndRotation(-1f, 0f, -6.05f, -0.350f, -0.45f, -0.30f));
        PartDefinition cane2_5 = cane2_4.addOrReplaceChild("cane2_5", CubeListBuilder.create()
                .texOffs(126, 85).addBox(-1f, -1f, -10f, 2f, 2f, 10f)
                .texOffs(36, 42).addBox(0f, -3f, -9.5f, 0f, 6f, 9f)
                .texOffs(0, 181).addBox(-3f, 0f, -9.5f, 6f, 0f, 9f), PartPose.offsetAndRotation(0f, 0f, -11f, 0.369f, 0f, 0.00f));
        cane2_5.addOrReplaceChild("cane2_5_leaf", CubeListBuilder.create().texOffs(68, 190)
                .addBox(0.5f, 0f, -4f, 9f, 0f, 8f), PartPose.offsetAndRotation(1f, 0f, -5.5f, -0.350f, 0.45f, 0.30f));
        PartDefinition cane2_6 = cane2_5.addOrReplaceChild("cane2_6", CubeListBuilder.create()
                .texOffs(150, 85).addBox(-1f, -1f, -10f, 2f, 2f, 10f)
                .texOffs(54, 42).addBox(0f, -3f, -9.5f, 0f, 6f, 9f)
                .texOffs(30, 181).addBox(-3f, 0f, -9.5f, 6f, 0f, 9f), PartPose.offsetAndRotation(0f, 0f, -10f, 0.359f, 0f, 0.00f));
        cane2_6.addOrReplaceChild("cane2_7", CubeListBuilder.create()
                .texOffs(212, 109).addBox(-1f, -1f, -9f, 2f, 2f, 9f)
                .texOffs(228, 57).addBox(0f, -3f, -8.5f, 0f, 6f, 8f)
                .texOffs(184, 198).addBox(-3f, 0f, -8.5f, 6f, 0f, 8f), PartPose.offsetAndRotation(0f, 0f, -10f, 0.349f, 0f, 0.00f));
        // Cane2's truss repeats cane0's truss pose on segment 2, with only the texOffs changed.
        cane2_2.addOrReplaceChild("cane2_truss", CubeListBuilder.create()
                .texOffs(4, 222).addBox(-0.5f, 0f, -0.5f, 1f, 4f, 1f)
                .texOffs(72, 222)
                .addBox(-2f, 3f, -1f, 2f, 2f, 2f)
                .texOffs(80, 222)
                .addBox(0f, 4f, -1f, 2f, 2f, 2f)
                .texOffs(88, 222)
                .addBox(-1f, 5f, 0f, 2f, 2f, 2f), PartPose.offsetAndRotation(0f, 1f, -6f, 0.50f, 0f, 0.00f));
        // Cane3's yaw 5.3931 equals 2π − 0.8901, so its root mirrors cane0's in x at (1.1657,
        // −0.9440). Its bends use four decimals, from 0.3943 falling by 0.01 per joint.
        PartDefinition cane3_0 = crown.addOrReplaceChild("cane3_0", CubeListBuilder.create()
                .texOffs(112, 57).addBox(-1f, -1f, -12f, 2f, 2f, 12f)
                .texOffs(222, 0).addBox(0f, -3f, -11.5f, 0f, 6f, 11f)
                .texOffs(34, 109).addBox(-3f, 0f, -11.5f, 6f, 0f, 11f), PartPose.offsetAndRotation(1.1657f, -6f, -0.9440f, -1.190f, 5.3931f, 0.00f));
        PartDefinition cane3_1 = cane3_0.addOrReplaceChild("cane3_1", CubeListBuilder.create()
                .texOffs(140, 57).addBox(-1f, -1f, -12f, 2f, 2f, 12f)
                .texOffs(0, 25).addBox(0f, -3f, -11.5f, 0f, 6f, 11f)
                .texOffs(68, 109).addBox(-3f, 0f, -11.5f, 6f, 0f, 11f), PartPose.offsetAndRotation(0f, 0f, -12f, 0.3943f, 0f, 0.00f));
        cane3_1.addOrReplaceChild("cane3_1_leaf", CubeListBuilder.create().texOffs(126, 131)
                .addBox(-11.5f, 0f, -5f, 11f, 0f, 10f), PartPose.offsetAndRotation(-1f, 0f, -6.6f, -0.350f, -0.45f, -0.30f));
        PartDefinition cane3_2 = cane3_1.addOrReplaceChild("cane3_2", CubeListBuilder.create()
                .texOffs(168, 57).addBox(-1f, -1f, -12f, 2f, 2f, 12f)
                .texOffs(22, 25).addBox(0f, -3f, -11.5f, 0f, 6f, 11f)
                .texOffs(102, 109).addBox(-3f, 0f, -11.5f, 6f, 0f, 11f), PartPose.offsetAndRotation(0f, 0f, -12f, 0.3843f, 0f, 0.00f));
        cane3_2.addOrReplaceChild("cane3_2_leaf", CubeListBuilder.create().texOffs(168, 131)
                .addBox(0.5f, 0f, -5f, 11f, 0f, 10f), PartPose.offsetAndRotation(1f, 0f, -6.6f, -0.350f, 0.45f, 0.30f));
        PartDefinition cane3_3 = cane3_2.addOrReplaceChild("cane3_3", CubeListBuilder.create()
                .texOffs(216, 71).addBox(-1f, -1f, -11f, 2f, 2f, 11f)
                .texOffs(164, 25).addBox(0f, -3f, -10.5f, 0f, 6f, 10f)
                .texOffs(96, 161).addBox(-3f, 0f, -10.5f, 6f, 0f, 10f), PartPose.offsetAndRotation(0f, 0f, -12f, 0.3743f, 0f, 0.00f));
        cane3_3.addOrReplaceChild("cane3_3_leaf", CubeListBuilder.create().texOffs(210, 131)
                .addBox(-11.5f, 0f, -5f, 11f, 0f, 10f), PartPose.offsetAndRotation(-1f, 0f, -6.05f, -0.350f, -0.45f, -0.30f));
        PartDefinition cane3_4 = cane3_3.addOrReplaceChild("cane3_4", CubeListBuilder.create()
                .texOffs(0, 85).addBox(-1f, -1f, -11f, 2f, 2f, 11f)
                .texOffs(184, 25).addBox(0f, -3f, -10.5f, 0f, 6f, 10f)
                .texOffs(128, 161).addBox(-3f, 0f, -10.5f, 6f, 0f, 10f), PartPose.offsetAndRotation(0f, 0f, -11f, 0.3643f, 0f, 0.00f));
        cane3_4.addOrReplaceChild("cane3_4_leaf", CubeListBuilder.create().texOffs(102, 190)
                .addBox(0.5f, 0f, -4f, 9f, 0f, 8f), PartPose.offsetAndRotation(1f, 0f, -6.05f, -0.350f, 0.45f, 0.30f));
        PartDefinition cane3_5 = cane3_4.addOrReplaceChild("cane3_5", CubeListBuilder.create()
                .texOffs(174, 85).addBox(-1f, -1f, -10f, 2f, 2f, 10f)
                .texOffs(72, 42).addBox(0f, -3f, -9.5f, 0f, 6f, 9f)
                .texOffs(60, 181).addBox(-3f, 0f, -9.5f, 6f, 0f, 9f), PartPose.offsetAndRotation(0f, 0f, -11f, 0.3543f, 0f, 0.00f));
        cane3_5.addOrReplaceChild("cane3_5_leaf", CubeListBuilder.create().texOffs(136, 190)
                .addBox(-9.5f, 0f, -4f, 9f, 0f, 8f), PartPose.offsetAndRotation(-1f, 0f, -5.5f, -0.350f, -0.45f, -0.30f));
        PartDefinition cane3_6 = cane3_5.addOrReplaceChild("cane3_6", CubeListBuilder.create()
                .texOffs(198, 85).addBox(-1f, -1f, -10f, 2f, 2f, 10f)
                .texOffs(90, 42).addBox(0f, -3f, -9.5f, 0f, 6f, 9f)
                .texOffs(90, 181).addBox(-3f, 0f, -9.5f, 6f, 0f, 9f), PartPose.offsetAndRotation(0f, 0f, -10f, 0.3443f, 0f, 0.00f));
        cane3_6.addOrReplaceChild("cane3_7", CubeListBuilder.create()
                .texOffs(234, 109).addBox(-1f, -1f, -9f, 2f, 2f, 9f)
                .texOffs(0, 71).addBox(0f, -3f, -8.5f, 0f, 6f, 8f)
                .texOffs(212, 198).addBox(-3f, 0f, -8.5f, 6f, 0f, 8f), PartPose.offsetAndRotation(0f, 0f, -10f, 0.3343f, 0f, 0.00f));

        // The mesh carries no atlas size, so its texOffs values line up only when it is paired
        // with TEXTURE_WIDTH × TEXTURE_HEIGHT.
        return mesh;
    }
}
