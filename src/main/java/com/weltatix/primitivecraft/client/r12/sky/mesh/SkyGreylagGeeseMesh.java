/*
 * Builds one mesh holding twenty copies of a goose-shaped bird, each a root child b0 through b19
 * with a neck and head, a tail, two-part wings and a legs part. Solid boxes skip their
 * Direction.UP face and are each paired with a zero-height plate drawn only on its DOWN face. Each
 * instance's v offsets move by MORPH[i] * 64, choosing one of the two 64-row bands of the 64x128
 * texture. create() returns a new MeshDefinition each time.
 */
package com.weltatix.primitivecraft.client.r12.sky.mesh;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

/**
 * 20 sky animals, each using one of two morph layouts (see MORPH_NAMES).
 * Texture width/height: 64x128, layout height per morph: 64.
 * Per-instance morph (UV offset): MORPH[i]*64.
 *
 * Body roots use PartPose.ZERO.
 */
public final class SkyGreylagGeeseMesh {
    public static final int TEXTURE_WIDTH = 64;
    /**
     * Two stacked 64-row bands, one per entry of MORPH_NAMES.
     */
    public static final int TEXTURE_HEIGHT = 128;
    public static final int LAYOUT_HEIGHT = 64;
    public static final int COUNT = 20;
    public static final float SCALE = 1.2F;
    public static final boolean TRANSLUCENT = false;
    public static final String[] MORPH_NAMES = {"adult", "juvenile"};
    /**
     * One entry per instance, 20 matching COUNT, with six instances on the second band. create()
     * indexes this for every i below COUNT, so it must never be shorter.
     */
    public static final int[] MORPH = {0, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0};

    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    private SkyGreylagGeeseMesh() {
    }

    public static MeshDefinition create() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        for (int i = 0; i < COUNT; i++) {
            // The band offset, e.g. MORPH[i] = 1 gives m = 64.
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // Names b0 to b19 stay distinct, which matters because addOrReplaceChild replaces a
            // child of the same name. The 5x4x9 body spans z = -4.5 to 4.5; its plate sits at y =
            // 2 (-2 + 4) with u = 0 + 5.
            final PartDefinition body = root.addOrReplaceChild("b" + i,
                    CubeListBuilder.create().texOffs(0, 0 + m).addBox(-2.5F, -2.0F, -4.5F, 5.0F, 4.0F, 9.0F, NO_BOTTOM)
                                                      .texOffs(5, 0 + m).addBox(-2.5F, 2.0F, -4.5F, 5.0F, 0.0F, 9.0F, FLAT),
                    PartPose.ZERO);

            // The neck pivots at z = -4, just inside the body's front face at -4.5, and tilts
            // -0.12 rad about x.
            final PartDefinition neck = body.addOrReplaceChild("neck",
                    CubeListBuilder.create().texOffs(22, 13 + m).addBox(-1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 4.0F, NO_BOTTOM)
                                                      .texOffs(24, 13 + m).addBox(-1.0F, 1.0F, -4.0F, 2.0F, 0.0F, 4.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.5F, -4.0F, -0.12F, 0.0F, 0.0F));

            // The head box starts at its pivot, and the second pair reaches forward to z = -5; its
            // plate takes u = 54 + 2 = 56.
            neck.addOrReplaceChild("head",
                    CubeListBuilder.create().texOffs(34, 13 + m).addBox(-1.5F, -1.5F, -3.0F, 3.0F, 3.0F, 3.0F, NO_BOTTOM)
                                                      .texOffs(37, 13 + m).addBox(-1.5F, 1.5F, -3.0F, 3.0F, 0.0F, 3.0F, FLAT)
                                                      .texOffs(54, 19 + m).addBox(-1.0F, -0.5F, -5.0F, 2.0F, 1.0F, 2.0F, NO_BOTTOM)
                                                      .texOffs(56, 19 + m).addBox(-1.0F, 0.5F, -5.0F, 2.0F, 0.0F, 2.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.06F, 0.0F, 0.0F));

            // The tail pivots at z = 4, near the back face at 4.5, with plate u = 40 + 4 = 44.
            body.addOrReplaceChild("tail",
                    CubeListBuilder.create().texOffs(40, 19 + m).addBox(-2.0F, 0.0F, 0.0F, 4.0F, 1.0F, 3.0F, NO_BOTTOM)
                                                      .texOffs(44, 19 + m).addBox(-2.0F, 1.0F, 0.0F, 4.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -1.0F, 4.0F, 0.05F, 0.0F, 0.0F));

            // The left wing grows toward +x from x = 2.2; its z of -2.52 is 0.28 of the 9-unit
            // body depth ahead of centre.
            final PartDefinition wing_left = body.addOrReplaceChild("wing_left",
                    CubeListBuilder.create().texOffs(28, 0 + m).addBox(0.0F, 0.0F, 0.0F, 6.0F, 1.0F, 5.0F, NO_BOTTOM)
                                                      .texOffs(34, 0 + m).addBox(0.0F, 1.0F, 0.0F, 6.0F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(2.2F, -1.5F, -2.52F, 0.0F, 0.0F, 0.0F));
            // The tip hinges at x = 6, the wing's full width, so it joins at the outer edge, and
            // it yaws -0.18 rad.
            wing_left.addOrReplaceChild("wing_left_tip",
                    CubeListBuilder.create().texOffs(0, 19 + m).addBox(0.0F, 0.0F, 0.0F, 6.0F, 1.0F, 4.0F, NO_BOTTOM)
                                                      .texOffs(6, 19 + m).addBox(0.0F, 1.0F, 0.0F, 6.0F, 0.0F, 4.0F, FLAT),
                    PartPose.offsetAndRotation(6.0F, 0.0F, 0.2F, 0.0F, -0.18F, 0.0F));

            // Sign-flipped copy of wing_left: pivot x = -2.2, boxes from -6 to 0.
            final PartDefinition wing_right = body.addOrReplaceChild("wing_right",
                    CubeListBuilder.create().texOffs(0, 13 + m).addBox(-6.0F, 0.0F, 0.0F, 6.0F, 1.0F, 5.0F, NO_BOTTOM)
                                                      .texOffs(6, 13 + m).addBox(-6.0F, 1.0F, 0.0F, 6.0F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(-2.2F, -1.5F, -2.52F, 0.0F, 0.0F, 0.0F));
            // Hinged at x = -6 with +0.18 rad yaw, mirroring wing_left_tip.
            wing_right.addOrReplaceChild("wing_right_tip",
                    CubeListBuilder.create().texOffs(20, 19 + m).addBox(-6.0F, 0.0F, 0.0F, 6.0F, 1.0F, 4.0F, NO_BOTTOM)
                                                      .texOffs(26, 19 + m).addBox(-6.0F, 1.0F, 0.0F, 6.0F, 0.0F, 4.0F, FLAT),
                    PartPose.offsetAndRotation(-6.0F, 0.0F, 0.2F, 0.0F, 0.18F, 0.0F));

            // Both legs share one part that pivots at y = 1.5, half a unit above the underside at
            // 2, and at z = 1.08 (0.12 of the body depth behind centre), swung 1.45 rad about x.
            body.addOrReplaceChild("legs",
                    CubeListBuilder.create().texOffs(0, 24 + m).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                                                      .texOffs(1, 24 + m).addBox(-1.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT)
                                                      .texOffs(4, 24 + m).addBox(0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                                                      .texOffs(5, 24 + m).addBox(0.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 1.5F, 1.08F, 1.45F, 0.0F, 0.0F));
        }
        // Part b{i} carries the UVs picked by MORPH[i].
        return mesh;
    }
}
