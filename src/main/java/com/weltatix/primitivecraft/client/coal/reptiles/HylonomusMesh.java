/*
 * Builds a new part tree for a small four-legged reptile on each create() call, sized for the 64 x
 * 64 sheet. One body part pivoted at y 20.4 is the parent of everything else. Neck, head, jaw and
 * tongue chain forward along -z, three tail segments chain back along +z, and each leg chains
 * upper, lower and foot, so rotating a part carries every part below it.
 */
package com.weltatix.primitivecraft.client.coal.reptiles;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Hylonomus mesh: a small early reptile. Body, neck, head (jaw with tongue), a three-part tail and
 * three-part legs named after the HylonomusGait legs. Z- is forward.
 */
public final class HylonomusMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * Worked check: the body box at texOffs(0, 0) is 3.6 x 2.2 x 6 and unwraps 2 x (6 + 3.6) =
     * 19.2 wide and 6 + 2.2 = 8.2 tall, so it ends before the head at u 20 and before the row at v
     * 9.
     */
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the gait's rest position; the legs sprawl from the flanks.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.8F, -1.2F, -3.0F, 3.6F, 2.2F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 20.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The neck pivot sits on the body's front face (z -3.0) and its box reaches 1.5 forward,
        // so the head pivot at z -1.5 lands on the neck's front face.
        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(55, 0).addBox(-1.0F, -1.0F, -1.5F, 2.0F, 1.8F, 1.5F),
                PartPose.offsetAndRotation(0.0F, -0.3F, -3.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(20, 0).addBox(-1.2F, -1.2F, -2.5F, 2.4F, 1.8F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -1.5F, 0.0F, 0.0F, 0.0F));
        // The jaw pivot lies inside the head box (y -1.2 to 0.6). The 0.4-thick jaw reaches y 0.8,
        // 0.2 below the skull, and its front at -0.3 - 2.2 = -2.5 meets the head's front face.
        PartDefinition jaw = head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(0, 9).addBox(-1.0F, 0.0F, -2.2F, 2.0F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 0.4F, -0.3F, 0.0F, 0.0F, 0.0F));
        // Zero height makes the tongue a flat sheet. In jaw space it spans z -0.5 to -2.5, 0.3
        // past the jaw's front edge at -2.2, and at y -0.1 it sits just above the jaw.
        jaw.addOrReplaceChild("tongue",
                CubeListBuilder.create().texOffs(29, 9).addBox(-0.3F, 0.0F, -2.0F, 0.6F, 0.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -0.1F, -0.5F, 0.0F, 0.0F, 0.0F));
        // tail1 starts 0.3 inside the body's back face (2.7 against 3.0), and each later segment
        // is pivoted 2.8 along a 3.0-deep parent, so neighbours overlap by 0.2. Each height is
        // 0.85 of the width (1.4 to 1.19, 1.0 to 0.85, 0.6 to 0.51), and because every box starts
        // at minus half the width, the shortfall comes off the underside.
        PartDefinition tail1 = body.addOrReplaceChild("tail1",
                CubeListBuilder.create().texOffs(30, 0).addBox(-0.7F, -0.7F, 0.0F, 1.4F, 1.19F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -0.2F, 2.7F, 0.0F, 0.0F, 0.0F));
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(39, 0).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 0.85F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.8F, 0.0F, 0.0F, 0.0F));
        tail2.addOrReplaceChild("tail3",
                CubeListBuilder.create().texOffs(47, 0).addBox(-0.3F, -0.3F, 0.0F, 0.6F, 0.51F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.8F, 0.0F, 0.0F, 0.0F));
        // The three pitches along a leg cancel (0.6741 - 1.2882 + 0.6141 = 0), so the foot box
        // lies level with the body. Each offset is in the parent's rotated frame, so the foot
        // pivot drops 1.2 x cos 0.6741 + 1.3 x cos 0.6141, about 0.94 + 1.06 = 2.0, below the hip.
        // The hip itself sits 2.4 out, 0.6 beyond the body's 1.8 half-width.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(9, 9).addBox(-0.3F, -1.0F, -0.3F, 0.6F, 2.2F, 0.6F),
                PartPose.offsetAndRotation(2.4F, 0.6F, 2.6F, 0.6741F, 0.0F, 0.0F));
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(21, 9).addBox(-0.25F, -0.5F, -0.25F, 0.5F, 1.8F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 1.2F, 0.0F, -1.2882F, 0.0F, 0.0F));
        leftHindLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(35, 9).addBox(-0.4F, 0.0F, -0.6F, 0.8F, 0.3F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 1.3F, 0.0F, 0.6141F, 0.0F, 0.0F));
        // Front legs flip every pitch sign (-0.6741, +1.2882, -0.6141), which mirrors the hind
        // bend front to back while the three still sum to zero.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(12, 9).addBox(-0.3F, -1.0F, -0.3F, 0.6F, 2.2F, 0.6F),
                PartPose.offsetAndRotation(2.4F, 0.6F, -2.0F, -0.6741F, 0.0F, 0.0F));
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(23, 9).addBox(-0.25F, -0.5F, -0.25F, 0.5F, 1.8F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 1.2F, 0.0F, 1.2882F, 0.0F, 0.0F));
        leftFrontLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(39, 9).addBox(-0.4F, 0.0F, -0.6F, 0.8F, 0.3F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 1.3F, 0.0F, -0.6141F, 0.0F, 0.0F));
        // Right legs repeat the left ones with x negated (-2.4) and the same angles; the boxes are
        // centred in x, so only their texture columns differ.
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(15, 9).addBox(-0.3F, -1.0F, -0.3F, 0.6F, 2.2F, 0.6F),
                PartPose.offsetAndRotation(-2.4F, 0.6F, 2.6F, 0.6741F, 0.0F, 0.0F));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(25, 9).addBox(-0.25F, -0.5F, -0.25F, 0.5F, 1.8F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 1.2F, 0.0F, -1.2882F, 0.0F, 0.0F));
        rightHindLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(43, 9).addBox(-0.4F, 0.0F, -0.6F, 0.8F, 0.3F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 1.3F, 0.0F, 0.6141F, 0.0F, 0.0F));
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(18, 9).addBox(-0.3F, -1.0F, -0.3F, 0.6F, 2.2F, 0.6F),
                PartPose.offsetAndRotation(-2.4F, 0.6F, -2.0F, -0.6741F, 0.0F, 0.0F));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(27, 9).addBox(-0.25F, -0.5F, -0.25F, 0.5F, 1.8F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 1.2F, 0.0F, 1.2882F, 0.0F, 0.0F));
        rightFrontLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(47, 9).addBox(-0.4F, 0.0F, -0.6F, 0.8F, 0.3F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 1.3F, 0.0F, -0.6141F, 0.0F, 0.0F));

        return mesh;
    }

    private HylonomusMesh() {}
}
