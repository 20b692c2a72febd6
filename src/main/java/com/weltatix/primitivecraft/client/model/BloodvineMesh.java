/*
 * Builds, on each call, a new tree of textured boxes for a plant-like model: a thin pad, a twisted
 * knot on it, eight five-segment arches around the knot, three upright stalks with nubs, and six
 * three-segment tendrils fanned over the pad. Every part is posed relative to its parent, so a
 * child's offset is measured in its parent's rotated frame and a rotation on an empty pivot part
 * carries every segment beneath it. The arches and tendril roots are placed with circle geometry,
 * so their offsets and angles depend on each other and must be changed together. The static fields
 * give the texture sheet size, the tendril count and a per-tendril signed value whose negatives
 * equal the middle-joint bends built here.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Runtime-built mesh for {@code bloodvine}: a coiled root-knot and six tendrils. */
public final class BloodvineMesh {

    /**
     * Texel size of the sheet that the texOffs values index. Packing follows the standard box
     * unwrap of 2·(width+depth) texels wide by depth+height tall, so the 1×1×7 tendril roots step
     * by 16 along u, the 1×1×6 tendril segments by 14 and the 1×1×5 arch segments by 12. Changing
     * a box size means re-packing its neighbours so their rectangles don't overlap.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;
    /**
     * Matches the six tendril parts built in create() and the six entries of TENDRIL_WAVE.
     */
    public static final int TENDRILS = 6;

    /** Per-tendril signed sway multiplier. */
    public static final float[] TENDRIL_WAVE = {0.30f, -0.34f, 0.26f, -0.30f, 0.36f, -0.28f};

    /**
     * Private, so the class is used only through its static members.
     */
    private BloodvineMesh() {
    }

    /**
     * Builds the tree top-down: each addOrReplaceChild attaches a named part to a parent and
     * returns it so later parts can hang on it, which is why a parent must exist before its
     * children. Reusing a name under the same parent would replace the earlier part and drop
     * whatever had been attached to it, so names here are unique per parent.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        // The root carries no boxes; the pad is attached to it with an offset of y = 24, so every
        // other part inherits that offset through the pad.
        PartDefinition root = mesh.getRoot();

        // Flat anchor pad at y=24.
        PartDefinition base = root.addOrReplaceChild("base",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-8.0f, -0.5f, -8.0f, 16.0f, 0.5f, 16.0f),
                PartPose.offsetAndRotation(0.0f, 24.0f, 0.0f, 0.0f, 0.0f, 0.0f));

        // Knot core + lid, slightly twisted.
        PartDefinition knot = base.addOrReplaceChild("knot",
                CubeListBuilder.create().texOffs(64, 0)
                        .addBox(-4.5f, -4.0f, -4.5f, 9.0f, 4.0f, 9.0f)
                        .texOffs(0, 17)
                        .addBox(-3.0f, -6.0f, -3.0f, 6.0f, 2.0f, 6.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, 0.0f, 0.3f, 0.0f));

        // 8 hoop coils around the knot, each a chain of five segments.
        PartDefinition hoop0 = knot.addOrReplaceChild("hoop0",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.10f));
        // Each arch is half a regular decagon of circumradius r, here 6.5. The first segment
        // starts at x = -r turned by -2π/5 (-72°), and each later segment turns a further π/5
        // (36°), so the five point at -72°, -36°, 0°, 36° and 72° and the chain ends at x = +r.
        // With rotation about z, the -72° start sends the first segment toward negative y, the
        // side the knot boxes extend to, so the arch bows that way.
        PartDefinition hoop0_0 = hoop0.addOrReplaceChild("hoop0_0",
                CubeListBuilder.create().texOffs(86, 43)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(-6.5f, 0.0f, 0.0f, 0.0f, 0.0f, -1.2566f));
        // The offset is the decagon side 2·r·sin(π/10): 6.5 × 0.618 ≈ 4.0172. Each box runs from
        // -0.4 to 4.6 along x, so it passes the next pivot by about 0.58 and joints show no gap.
        // Changing r means recomputing all four offsets in the chain and rechecking that overlap.
        PartDefinition hoop0_1 = hoop0_0.addOrReplaceChild("hoop0_1",
                CubeListBuilder.create().texOffs(98, 43)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.0172f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop0_2 = hoop0_1.addOrReplaceChild("hoop0_2",
                CubeListBuilder.create().texOffs(110, 43)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.0172f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop0_3 = hoop0_2.addOrReplaceChild("hoop0_3",
                CubeListBuilder.create().texOffs(0, 47)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.0172f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        // The last segment's result isn't kept since nothing hangs on it; its far end lands near x
        // = +r.
        hoop0_3.addOrReplaceChild("hoop0_4",
                CubeListBuilder.create().texOffs(12, 47)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.0172f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));

        // Radius 5.5 gives side 3.3992, so the same 5-long box passes each next pivot by about
        // 1.2. The pivot's yaw of 0.4189 spins the whole arch about the knot's vertical axis, and
        // its small zRot tilts the arch's plane.
        PartDefinition hoop1 = knot.addOrReplaceChild("hoop1",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(-0.5f, 0.0f, 1.0f, 0.0f, 0.4189f, -0.22f));
        PartDefinition hoop1_0 = hoop1.addOrReplaceChild("hoop1_0",
                CubeListBuilder.create().texOffs(24, 47)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(-5.5f, 0.0f, 0.0f, 0.0f, 0.0f, -1.2566f));
        PartDefinition hoop1_1 = hoop1_0.addOrReplaceChild("hoop1_1",
                CubeListBuilder.create().texOffs(36, 47)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.3992f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop1_2 = hoop1_1.addOrReplaceChild("hoop1_2",
                CubeListBuilder.create().texOffs(48, 47)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.3992f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop1_3 = hoop1_2.addOrReplaceChild("hoop1_3",
                CubeListBuilder.create().texOffs(60, 47)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.3992f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        hoop1_3.addOrReplaceChild("hoop1_4",
                CubeListBuilder.create().texOffs(72, 47)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.3992f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));

        // The first of the two thick arches: 2×2 cross-section, 6 long, so each segment takes 16
        // texels of u, matching the 16-step offsets. Radius 7 gives side 4.3262.
        PartDefinition hoop2 = knot.addOrReplaceChild("hoop2",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0f, 0.0f, -0.5f, 0.0f, 0.8203f, 0.16f));
        PartDefinition hoop2_0 = hoop2.addOrReplaceChild("hoop2_0",
                CubeListBuilder.create().texOffs(62, 32)
                        .addBox(-0.4f, -1.0f, -1.0f, 6.0f, 2.0f, 2.0f),
                PartPose.offsetAndRotation(-7.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.2566f));
        PartDefinition hoop2_1 = hoop2_0.addOrReplaceChild("hoop2_1",
                CubeListBuilder.create().texOffs(78, 32)
                        .addBox(-0.4f, -1.0f, -1.0f, 6.0f, 2.0f, 2.0f),
                PartPose.offsetAndRotation(4.3262f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop2_2 = hoop2_1.addOrReplaceChild("hoop2_2",
                CubeListBuilder.create().texOffs(94, 32)
                        .addBox(-0.4f, -1.0f, -1.0f, 6.0f, 2.0f, 2.0f),
                PartPose.offsetAndRotation(4.3262f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop2_3 = hoop2_2.addOrReplaceChild("hoop2_3",
                CubeListBuilder.create().texOffs(110, 32)
                        .addBox(-0.4f, -1.0f, -1.0f, 6.0f, 2.0f, 2.0f),
                PartPose.offsetAndRotation(4.3262f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        hoop2_3.addOrReplaceChild("hoop2_4",
                CubeListBuilder.create().texOffs(0, 39)
                        .addBox(-0.4f, -1.0f, -1.0f, 6.0f, 2.0f, 2.0f),
                PartPose.offsetAndRotation(4.3262f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));

        // From hoop1 on, the yaws rise by about 0.4014 rad (0.4189, 0.8203, 1.2217 … 2.8623), so
        // the eight arches fan over a little less than π. Since each arch reaches both sides of
        // the knot, together they ring it. Radius 6 gives side 3.7082.
        PartDefinition hoop3 = knot.addOrReplaceChild("hoop3",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(1.0f, 0.0f, 0.5f, 0.0f, 1.2217f, -0.08f));
        PartDefinition hoop3_0 = hoop3.addOrReplaceChild("hoop3_0",
                CubeListBuilder.create().texOffs(84, 47)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(-6.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.2566f));
        PartDefinition hoop3_1 = hoop3_0.addOrReplaceChild("hoop3_1",
                CubeListBuilder.create().texOffs(96, 47)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.7082f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop3_2 = hoop3_1.addOrReplaceChild("hoop3_2",
                CubeListBuilder.create().texOffs(108, 47)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.7082f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop3_3 = hoop3_2.addOrReplaceChild("hoop3_3",
                CubeListBuilder.create().texOffs(0, 49)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.7082f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        hoop3_3.addOrReplaceChild("hoop3_4",
                CubeListBuilder.create().texOffs(12, 49)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.7082f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));

        // Thin 1×1 boxes but 6 long, 14 texels wide each; radius 6.8 gives side 4.2026.
        PartDefinition hoop4 = knot.addOrReplaceChild("hoop4",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(-1.0f, 0.0f, -0.5f, 0.0f, 1.6581f, 0.24f));
        PartDefinition hoop4_0 = hoop4.addOrReplaceChild("hoop4_0",
                CubeListBuilder.create().texOffs(16, 43)
                        .addBox(-0.4f, -0.5f, -0.5f, 6.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(-6.8f, 0.0f, 0.0f, 0.0f, 0.0f, -1.2566f));
        PartDefinition hoop4_1 = hoop4_0.addOrReplaceChild("hoop4_1",
                CubeListBuilder.create().texOffs(30, 43)
                        .addBox(-0.4f, -0.5f, -0.5f, 6.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.2026f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop4_2 = hoop4_1.addOrReplaceChild("hoop4_2",
                CubeListBuilder.create().texOffs(44, 43)
                        .addBox(-0.4f, -0.5f, -0.5f, 6.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.2026f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop4_3 = hoop4_2.addOrReplaceChild("hoop4_3",
                CubeListBuilder.create().texOffs(58, 43)
                        .addBox(-0.4f, -0.5f, -0.5f, 6.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.2026f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        hoop4_3.addOrReplaceChild("hoop4_4",
                CubeListBuilder.create().texOffs(72, 43)
                        .addBox(-0.4f, -0.5f, -0.5f, 6.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.2026f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));

        // Radius 5.2 gives side 3.2138; bloom4 is later attached to hoop5_1, which is why that
        // segment is kept in a local.
        PartDefinition hoop5 = knot.addOrReplaceChild("hoop5",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.5f, 0.0f, -1.0f, 0.0f, 2.0595f, -0.18f));
        PartDefinition hoop5_0 = hoop5.addOrReplaceChild("hoop5_0",
                CubeListBuilder.create().texOffs(24, 49)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(-5.2f, 0.0f, 0.0f, 0.0f, 0.0f, -1.2566f));
        PartDefinition hoop5_1 = hoop5_0.addOrReplaceChild("hoop5_1",
                CubeListBuilder.create().texOffs(36, 49)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.2138f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop5_2 = hoop5_1.addOrReplaceChild("hoop5_2",
                CubeListBuilder.create().texOffs(48, 49)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.2138f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop5_3 = hoop5_2.addOrReplaceChild("hoop5_3",
                CubeListBuilder.create().texOffs(60, 49)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.2138f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        hoop5_3.addOrReplaceChild("hoop5_4",
                CubeListBuilder.create().texOffs(72, 49)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.2138f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));

        // The other thick 2×2×6 arch; radius 7.2 gives side 4.4498.
        PartDefinition hoop6 = knot.addOrReplaceChild("hoop6",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(-0.5f, 0.0f, 0.5f, 0.0f, 2.4609f, 0.06f));
        PartDefinition hoop6_0 = hoop6.addOrReplaceChild("hoop6_0",
                CubeListBuilder.create().texOffs(16, 39)
                        .addBox(-0.4f, -1.0f, -1.0f, 6.0f, 2.0f, 2.0f),
                PartPose.offsetAndRotation(-7.2f, 0.0f, 0.0f, 0.0f, 0.0f, -1.2566f));
        PartDefinition hoop6_1 = hoop6_0.addOrReplaceChild("hoop6_1",
                CubeListBuilder.create().texOffs(32, 39)
                        .addBox(-0.4f, -1.0f, -1.0f, 6.0f, 2.0f, 2.0f),
                PartPose.offsetAndRotation(4.4498f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop6_2 = hoop6_1.addOrReplaceChild("hoop6_2",
                CubeListBuilder.create().texOffs(48, 39)
                        .addBox(-0.4f, -1.0f, -1.0f, 6.0f, 2.0f, 2.0f),
                PartPose.offsetAndRotation(4.4498f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop6_3 = hoop6_2.addOrReplaceChild("hoop6_3",
                CubeListBuilder.create().texOffs(64, 39)
                        .addBox(-0.4f, -1.0f, -1.0f, 6.0f, 2.0f, 2.0f),
                PartPose.offsetAndRotation(4.4498f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        hoop6_3.addOrReplaceChild("hoop6_4",
                CubeListBuilder.create().texOffs(80, 39)
                        .addBox(-0.4f, -1.0f, -1.0f, 6.0f, 2.0f, 2.0f),
                PartPose.offsetAndRotation(4.4498f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));

        // Last arch, yaw 2.8623; radius 6.2 gives side 3.8318. hoop7_3 later carries bloom5.
        PartDefinition hoop7 = knot.addOrReplaceChild("hoop7",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0f, 0.0f, 1.0f, 0.0f, 2.8623f, -0.26f));
        PartDefinition hoop7_0 = hoop7.addOrReplaceChild("hoop7_0",
                CubeListBuilder.create().texOffs(84, 49)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(-6.2f, 0.0f, 0.0f, 0.0f, 0.0f, -1.2566f));
        PartDefinition hoop7_1 = hoop7_0.addOrReplaceChild("hoop7_1",
                CubeListBuilder.create().texOffs(96, 49)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.8318f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop7_2 = hoop7_1.addOrReplaceChild("hoop7_2",
                CubeListBuilder.create().texOffs(108, 49)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.8318f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        PartDefinition hoop7_3 = hoop7_2.addOrReplaceChild("hoop7_3",
                CubeListBuilder.create().texOffs(0, 51)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.8318f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));
        hoop7_3.addOrReplaceChild("hoop7_4",
                CubeListBuilder.create().texOffs(12, 51)
                        .addBox(-0.4f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.8318f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6283f));

        {
            // Three small stalks that rise off the knot; two grow kinked tips.
            PartDefinition stalk0 = knot.addOrReplaceChild("stalk0",
                    CubeListBuilder.create().texOffs(100, 0)
                            .addBox(-1.0f, -7.0f, -1.0f, 2.0f, 7.0f, 2.0f),
                    PartPose.offsetAndRotation(1.0f, -5.5f, 0.5f, -0.12f, 0.0f, 0.18f));
            // Placed at y = -7, the tip of its parent's 7-tall box, and its xRot of +0.28 opposes
            // the stalk's -0.12, which makes the kink. The stalk's pivot at y = -5.5 lies inside
            // the lid (y -6 to -4), so its foot is buried rather than floating.
            stalk0.addOrReplaceChild("stalk0_top",
                    CubeListBuilder.create().texOffs(54, 32)
                            .addBox(-0.5f, -5.0f, -0.5f, 1.0f, 5.0f, 1.0f),
                    PartPose.offsetAndRotation(0.0f, -7.0f, 0.0f, 0.28f, 0.0f, -0.14f));

            // Pivot at y = -5 sits 1 into the lid; the box is 5 tall, so its tip child goes at -5.
            PartDefinition stalk1 = knot.addOrReplaceChild("stalk1",
                    CubeListBuilder.create().texOffs(42, 32)
                            .addBox(-1.0f, -5.0f, -1.0f, 2.0f, 5.0f, 2.0f),
                    PartPose.offsetAndRotation(-1.5f, -5.0f, 1.5f, 0.22f, 0.4f, -0.3f));
            // Kept in a local, unlike stalk0_top, because bloom1 hangs from it.
            PartDefinition stalk1_top = stalk1.addOrReplaceChild("stalk1_top",
                    CubeListBuilder.create().texOffs(58, 32)
                            .addBox(-0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f),
                    PartPose.offsetAndRotation(0.0f, -5.0f, 0.0f, -0.32f, 0.0f, 0.24f));

            // No tip segment; its nub is attached to the stalk itself.
            PartDefinition stalk2 = knot.addOrReplaceChild("stalk2",
                    CubeListBuilder.create().texOffs(50, 32)
                            .addBox(-0.5f, -6.0f, -0.5f, 1.0f, 6.0f, 1.0f),
                    PartPose.offsetAndRotation(2.0f, -5.0f, -2.0f, 0.34f, 0.0f, 0.4f));

            // Bloom nubs on the three stalks and on three hoop coils.
            stalk0.addOrReplaceChild("bloom0",
                    CubeListBuilder.create().texOffs(96, 39)
                            .addBox(-0.5f, -1.0f, -1.0f, 2.0f, 2.0f, 2.0f),
                    PartPose.offsetAndRotation(1.0f, -4.5f, 0.0f, 0.0f, 0.3f, 0.0f));
            // The pivot at -3.5 on a 4-tall tip, with a box from -2 to 0, puts the nub from -5.5
            // to -3.5, sticking 1.5 past the tip. bloom0, above, is offset to x = 1 and y = -4.5,
            // so it sits on the side of stalk0 below its top.
            stalk1_top.addOrReplaceChild("bloom1",
                    CubeListBuilder.create().texOffs(104, 39)
                            .addBox(-1.0f, -2.0f, -1.0f, 2.0f, 2.0f, 2.0f),
                    PartPose.offsetAndRotation(0.0f, -3.5f, 0.0f, 0.2f, 0.5f, 0.0f));
            // The pivot at -5 on a 6-tall stalk gives a nub from -7 to -5, 1 past the tip.
            stalk2.addOrReplaceChild("bloom2",
                    CubeListBuilder.create().texOffs(112, 39)
                            .addBox(-1.0f, -2.0f, -1.0f, 2.0f, 2.0f, 2.0f),
                    PartPose.offsetAndRotation(0.5f, -5.0f, 0.0f, 0.0f, 0.4f, 0.0f));
            // hoop2_2 is its arch's middle segment; its accumulated turn is -72° + 36° + 36° = 0,
            // so it lies at the apex. The offset of (2, -1) puts the nub near the middle of its
            // 4.3262 side, with a box from -3 to -1 resting on the segment's face at -1, the face
            // away from the arch's centre.
            hoop2_2.addOrReplaceChild("bloom3",
                    CubeListBuilder.create().texOffs(120, 39)
                            .addBox(-1.0f, -2.0f, -1.0f, 2.0f, 2.0f, 2.0f),
                    PartPose.offsetAndRotation(2.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f));
            // hoop5_1 is turned -36° in its arch's frame; the nub sits 1.5 along its 3.2138 side,
            // shifted toward local negative y like the other arch nubs.
            hoop5_1.addOrReplaceChild("bloom4",
                    CubeListBuilder.create().texOffs(0, 43)
                            .addBox(-1.0f, -2.0f, -1.0f, 2.0f, 2.0f, 2.0f),
                    PartPose.offsetAndRotation(1.5f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f));
            // hoop7_3 is turned +36° in its arch's frame; the box from -1.5 to 0.5 about the pivot
            // at -1 spans -2.5 to -0.5, so its bottom meets the segment's top face at -0.5.
            hoop7_3.addOrReplaceChild("bloom5",
                    CubeListBuilder.create().texOffs(8, 43)
                            .addBox(-1.0f, -1.5f, -1.0f, 2.0f, 2.0f, 2.0f),
                    PartPose.offsetAndRotation(1.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f));
        }

        {
            // Six tendrils of three segments each, pre-bent at every joint.
            PartDefinition tendril0 = base.addOrReplaceChild("tendril0",
                    CubeListBuilder.create().texOffs(24, 17)
                            .addBox(-0.5f, -0.5f, -6.5f, 1.0f, 1.0f, 7.0f),
                    PartPose.offsetAndRotation(-0.8682f, -0.5f, -4.924f, 0.02f, 0.3245f, 0.0f));
            // Joints bend only about y. The middle joint's yRot is the negative of TENDRIL_WAVE
            // for the same index (here -0.30 against 0.30), and the tip joint bends back by 0.9 of
            // that (0.27), giving an S shape. This child sits at z = -6 on a parent box running
            // from -6.5 to 0.5, so 0.5 of overlap closes the joint.
            PartDefinition tendril0_1 = tendril0.addOrReplaceChild("tendril0_1",
                    CubeListBuilder.create().texOffs(0, 25)
                            .addBox(-0.5f, -0.5f, -5.5f, 1.0f, 1.0f, 6.0f),
                    PartPose.offsetAndRotation(0.0f, 0.0f, -6.0f, 0.0f, -0.3f, 0.0f));
            // The tip sits at z = -5 on a box running from -5.5 to 0.5, again 0.5 of overlap; its
            // result isn't kept since nothing hangs on it.
            tendril0_1.addOrReplaceChild("tendril0_2",
                    CubeListBuilder.create().texOffs(14, 25)
                            .addBox(-0.5f, -0.5f, -5.5f, 1.0f, 1.0f, 6.0f),
                    PartPose.offsetAndRotation(0.0f, 0.0f, -5.0f, 0.0f, 0.27f, 0.0f));
        }

        {
            // Each root sits on a circle of radius 5 around the pad centre at (-5·sin φ, -5·cos
            // φ), where the local -z direction lands after turning by φ about y. Here φ ≈ 70°
            // (1.2217) gives (-4.6985, -1.7101), and yRot = φ - 0.17, so the tendril leaves
            // slightly off radial. y = -0.5 is the pad's top face, and the 0.02 xRot tilts it
            // slightly.
            PartDefinition tendril1 = base.addOrReplaceChild("tendril1",
                    CubeListBuilder.create().texOffs(40, 17)
                            .addBox(-0.5f, -0.5f, -6.5f, 1.0f, 1.0f, 7.0f),
                    PartPose.offsetAndRotation(-4.6985f, -0.5f, -1.7101f, 0.02f, 1.0517f, 0.0f));
            PartDefinition tendril1_1 = tendril1.addOrReplaceChild("tendril1_1",
                    CubeListBuilder.create().texOffs(28, 25)
                            .addBox(-0.5f, -0.5f, -5.5f, 1.0f, 1.0f, 6.0f),
                    PartPose.offsetAndRotation(0.0f, 0.0f, -6.0f, 0.0f, 0.34f, 0.0f));
            tendril1_1.addOrReplaceChild("tendril1_2",
                    CubeListBuilder.create().texOffs(42, 25)
                            .addBox(-0.5f, -0.5f, -5.5f, 1.0f, 1.0f, 6.0f),
                    PartPose.offsetAndRotation(0.0f, 0.0f, -5.0f, 0.0f, -0.306f, 0.0f));
        }

        {
            // φ ≈ 128° (2.234): 3.9401² + 3.0783² ≈ 25, and yRot 2.364 = φ + 0.13. Across the six
            // tendrils the root angles are about 10°, 70°, 128°, 186°, 242° and 302°, roughly 60°
            // apart.
            PartDefinition tendril2 = base.addOrReplaceChild("tendril2",
                    CubeListBuilder.create().texOffs(56, 17)
                            .addBox(-0.5f, -0.5f, -6.5f, 1.0f, 1.0f, 7.0f),
                    PartPose.offsetAndRotation(-3.9401f, -0.5f, 3.0783f, 0.02f, 2.364f, 0.0f));
            PartDefinition tendril2_1 = tendril2.addOrReplaceChild("tendril2_1",
                    CubeListBuilder.create().texOffs(56, 25)
                            .addBox(-0.5f, -0.5f, -5.5f, 1.0f, 1.0f, 6.0f),
                    PartPose.offsetAndRotation(0.0f, 0.0f, -6.0f, 0.0f, -0.26f, 0.0f));
            tendril2_1.addOrReplaceChild("tendril2_2",
                    CubeListBuilder.create().texOffs(70, 25)
                            .addBox(-0.5f, -0.5f, -5.5f, 1.0f, 1.0f, 6.0f),
                    PartPose.offsetAndRotation(0.0f, 0.0f, -5.0f, 0.0f, 0.234f, 0.0f));
        }

        {
            // φ ≈ 186°: 0.5226² + 4.9726² ≈ 25, and yRot 3.0963 = φ - 0.15.
            PartDefinition tendril3 = base.addOrReplaceChild("tendril3",
                    CubeListBuilder.create().texOffs(72, 17)
                            .addBox(-0.5f, -0.5f, -6.5f, 1.0f, 1.0f, 7.0f),
                    PartPose.offsetAndRotation(0.5226f, -0.5f, 4.9726f, 0.02f, 3.0963f, 0.0f));
            PartDefinition tendril3_1 = tendril3.addOrReplaceChild("tendril3_1",
                    CubeListBuilder.create().texOffs(84, 25)
                            .addBox(-0.5f, -0.5f, -5.5f, 1.0f, 1.0f, 6.0f),
                    PartPose.offsetAndRotation(0.0f, 0.0f, -6.0f, 0.0f, 0.3f, 0.0f));
            tendril3_1.addOrReplaceChild("tendril3_2",
                    CubeListBuilder.create().texOffs(98, 25)
                            .addBox(-0.5f, -0.5f, -5.5f, 1.0f, 1.0f, 6.0f),
                    PartPose.offsetAndRotation(0.0f, 0.0f, -5.0f, 0.0f, -0.27f, 0.0f));
        }

        {
            // φ ≈ 242°, yRot 4.4037 = φ + 0.18; the middle bend of -0.36 mirrors the 0.36 in
            // TENDRIL_WAVE.
            PartDefinition tendril4 = base.addOrReplaceChild("tendril4",
                    CubeListBuilder.create().texOffs(88, 17)
                            .addBox(-0.5f, -0.5f, -6.5f, 1.0f, 1.0f, 7.0f),
                    PartPose.offsetAndRotation(4.4147f, -0.5f, 2.3474f, 0.02f, 4.4037f, 0.0f));
            PartDefinition tendril4_1 = tendril4.addOrReplaceChild("tendril4_1",
                    CubeListBuilder.create().texOffs(112, 25)
                            .addBox(-0.5f, -0.5f, -5.5f, 1.0f, 1.0f, 6.0f),
                    PartPose.offsetAndRotation(0.0f, 0.0f, -6.0f, 0.0f, -0.36f, 0.0f));
            tendril4_1.addOrReplaceChild("tendril4_2",
                    CubeListBuilder.create().texOffs(0, 32)
                            .addBox(-0.5f, -0.5f, -5.5f, 1.0f, 1.0f, 6.0f),
                    PartPose.offsetAndRotation(0.0f, 0.0f, -5.0f, 0.0f, 0.324f, 0.0f));
        }

        {
            // φ ≈ 302° for the last index, 5, which is TENDRILS - 1; yRot 5.1309 = φ - 0.14.
            PartDefinition tendril5 = base.addOrReplaceChild("tendril5",
                    CubeListBuilder.create().texOffs(104, 17)
                            .addBox(-0.5f, -0.5f, -6.5f, 1.0f, 1.0f, 7.0f),
                    PartPose.offsetAndRotation(4.2402f, -0.5f, -2.6496f, 0.02f, 5.1309f, 0.0f));
            PartDefinition tendril5_1 = tendril5.addOrReplaceChild("tendril5_1",
                    CubeListBuilder.create().texOffs(14, 32)
                            .addBox(-0.5f, -0.5f, -5.5f, 1.0f, 1.0f, 6.0f),
                    PartPose.offsetAndRotation(0.0f, 0.0f, -6.0f, 0.0f, 0.28f, 0.0f));
            tendril5_1.addOrReplaceChild("tendril5_2",
                    CubeListBuilder.create().texOffs(28, 32)
                            .addBox(-0.5f, -0.5f, -5.5f, 1.0f, 1.0f, 6.0f),
                    PartPose.offsetAndRotation(0.0f, 0.0f, -5.0f, 0.0f, -0.252f, 0.0f));
        }

        // The returned definition holds the whole tree under its root, so one call yields the
        // complete model.
        return mesh;
    }
}
