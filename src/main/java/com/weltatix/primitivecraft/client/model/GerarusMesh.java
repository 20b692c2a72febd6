/*
 * Builds the resting shape of a six-legged winged insect as a Minecraft MeshDefinition, with every
 * part hung beneath one body part on the root. The head chain runs body, pronotum, head, then
 * palps and two antennae of two segments each; the abdomen carries a tip with two cerci, and four
 * flat wing planes and six two-segment legs attach straight to the body. Offsets are pixels from
 * the parent's pivot with y growing downward, so posing a parent carries everything below it.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Gerarus mesh: a Carboniferous winged insect. The thorax carries the spiny pronotum and head
 * (palps, two-part antennae), the abdomen with tip and cerci, two pairs of wings and the six
 * GerarusGait legs.
 */
public final class GerarusMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * Height of the same sheet; the lowest footprint, the left antenna's at (0, 22), is its depth
     * 3 plus height 0.3 tall and ends at v 25.3.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * Returns a fresh tree on every call. addOrReplaceChild returns the part it adds, so parts
     * that get children are held in locals. A name reused under one parent replaces the earlier
     * part and its subtree.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Thorax pivot at the GerarusGait rest (y 19.5).
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // thorax
                        .texOffs(44, 8).addBox(-1.5F, -1.2F, -2.5F, 3.0F, 2.2F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 19.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Pivots on the thorax's front face at z -2.5, and its box runs 2.5 further forward, so
        // its front edge lands at z -5.0 in body space. At 4 wide it overhangs the 3-wide thorax
        // by 0.5 on each side.
        PartDefinition pronotum = body.addOrReplaceChild("pronotum",
                CubeListBuilder.create()
                        // spiny neck shield
                        .texOffs(8, 16).addBox(-2.0F, -0.8F, -2.5F, 4.0F, 1.2F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -0.6F, -2.5F, 0.0F, 0.0F, 0.0F));
        PartDefinition head = pronotum.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(34, 16).addBox(-1.2F, -1.0F, -1.8F, 2.4F, 2.0F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 0.3F, -2.5F, 0.3F, 0.0F, 0.0F));
        // Only xRot is set on the head and the palps, so their tilts add: 0.3 + 0.4 = 0.7 rad from
        // the body's frame. The pivot at y 0.9, z -1.6 lies just inside the head box's bottom
        // (1.0) and front (-1.8).
        head.addOrReplaceChild("palps",
                CubeListBuilder.create().texOffs(31, 22).addBox(-0.8F, 0.0F, -0.6F, 1.6F, 1.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, 0.9F, -1.6F, 0.4F, 0.0F, 0.0F));
        PartDefinition leftAntenna = head.addOrReplaceChild("left_antenna",
                CubeListBuilder.create().texOffs(0, 22).addBox(-0.15F, -0.15F, -3.0F, 0.3F, 0.3F, 3.0F),
                PartPose.offsetAndRotation(0.6F, -0.8F, -1.6F, -0.5F, -0.3F, 0.0F));
        // The tip pivots at z -3.0, the far end of the 3-long first segment, so the joint stays
        // closed. The two segments reach 6.5 in all, with the tip bent a further 0.15.
        leftAntenna.addOrReplaceChild("left_antenna_tip",
                CubeListBuilder.create().texOffs(43, 16).addBox(-0.15F, -0.15F, -3.5F, 0.3F, 0.3F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.15F, 0.0F, 0.0F));
        PartDefinition rightAntenna = head.addOrReplaceChild("right_antenna",
                CubeListBuilder.create().texOffs(7, 22).addBox(-0.15F, -0.15F, -3.0F, 0.3F, 0.3F, 3.0F),
                PartPose.offsetAndRotation(-0.6F, -0.8F, -1.6F, -0.5F, 0.3F, 0.0F));
        rightAntenna.addOrReplaceChild("right_antenna_tip",
                CubeListBuilder.create().texOffs(51, 16).addBox(-0.15F, -0.15F, -3.5F, 0.3F, 0.3F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.15F, 0.0F, 0.0F));
        PartDefinition abdomen = body.addOrReplaceChild("abdomen",
                CubeListBuilder.create().texOffs(44, 0).addBox(-1.6F, -1.1F, 0.0F, 3.2F, 2.2F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.5F, 0.0F, 0.0F, 0.0F));
        // Sits at z 4.8 of the 5-long abdomen, so the tip overlaps it by 0.2. The cerci below
        // pivot at z 1.4 of this 1.5-long tip and splay by ±0.25 yRot.
        PartDefinition abdomenTip = abdomen.addOrReplaceChild("abdomen_tip",
                CubeListBuilder.create().texOffs(14, 22).addBox(-1.0F, -0.8F, 0.0F, 2.0F, 1.6F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.8F, 0.0F, 0.0F, 0.0F));
        abdomenTip.addOrReplaceChild("left_cercus",
                CubeListBuilder.create().texOffs(21, 22).addBox(-0.2F, -0.2F, 0.0F, 0.4F, 0.4F, 2.0F),
                PartPose.offsetAndRotation(0.6F, 0.0F, 1.4F, 0.0F, 0.25F, 0.0F));
        abdomenTip.addOrReplaceChild("right_cercus",
                CubeListBuilder.create().texOffs(26, 22).addBox(-0.2F, -0.2F, 0.0F, 0.4F, 0.4F, 2.0F),
                PartPose.offsetAndRotation(-0.6F, 0.0F, 1.4F, 0.0F, -0.25F, 0.0F));
        // Wings lie folded back over the abdomen; the model spreads them on yRot and zRot.
        body.addOrReplaceChild("left_wing",
                CubeListBuilder.create().texOffs(0, 0).addBox(-0.5F, 0.0F, 0.0F, 3.0F, 0.0F, 8.0F),
                PartPose.offsetAndRotation(0.8F, -1.2F, -1.0F, 0.0F, -0.1F, 0.05F));
        // Runs x -2.5 to 0.5 where the left wing runs -0.5 to 2.5, and flips the signs of yRot and
        // zRot, so the pair mirror about x 0. A box of height 0 is a flat plane, but it still
        // takes a 2×(3+8) = 22 by 8 footprint, which puts the left wing at u 0 and this one at u
        // 22.
        body.addOrReplaceChild("right_wing",
                CubeListBuilder.create().texOffs(22, 0).addBox(-2.5F, 0.0F, 0.0F, 3.0F, 0.0F, 8.0F),
                PartPose.offsetAndRotation(-0.8F, -1.2F, -1.0F, 0.0F, 0.1F, -0.05F));
        // The hindwings pivot one pixel behind the forewings and at y -1.1, which is 0.1 below
        // them. They are wider and shorter, with a 0.15 yRot in place of 0.1.
        body.addOrReplaceChild("left_hindwing",
                CubeListBuilder.create().texOffs(2, 8).addBox(-0.5F, 0.0F, 0.0F, 3.5F, 0.0F, 7.0F),
                PartPose.offsetAndRotation(0.8F, -1.1F, 0.0F, 0.0F, -0.15F, 0.05F));
        body.addOrReplaceChild("right_hindwing",
                CubeListBuilder.create().texOffs(23, 8).addBox(-3.0F, 0.0F, 0.0F, 3.5F, 0.0F, 7.0F),
                PartPose.offsetAndRotation(-0.8F, -1.1F, 0.0F, 0.0F, 0.15F, -0.05F));
        // The upper box spans -0.3 to 3.5 along its own y, and the lower pivots at 3.5, that far
        // end, so the knee stays closed at any angle of the upper. The lower box spans -0.225 to
        // 4.5.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(22, 16).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(1.6F, 0.8F, -2.6F, -0.5563F, -0.4086F, -1.563F));
        leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(0, 16).addBox(-0.225F, -0.225F, -0.225F, 0.45F, 4.725F, 0.45F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.6088F));
        PartDefinition leftMiddleUpper = body.addOrReplaceChild("left_middle_upper",
                CubeListBuilder.create().texOffs(25, 16).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(1.8F, 0.8F, -0.6F, 0.01F, 0.0413F, -1.8741F));
        leftMiddleUpper.addOrReplaceChild("left_middle_lower",
                CubeListBuilder.create().texOffs(2, 16).addBox(-0.225F, -0.225F, -0.225F, 0.45F, 4.725F, 0.45F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.8605F));
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(58, 8).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 6.3F, 0.6F),
                PartPose.offsetAndRotation(1.8F, 0.6F, 1.0F, 1.018F, 0.5401F, -1.7556F));
        // Each lower has only a zRot, and both sides share the value: 1.6088 front, 1.8605 middle
        // and 1.9222 hind. The hind upper ends at 6.0 where this lower hinges.
        leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(61, 0).addBox(-0.225F, -0.225F, -0.225F, 0.45F, 7.225F, 0.45F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0F, 0.0F, 1.9222F));
        // Each right upper negates its left partner's x offset and keeps its yRot. Its xRot and
        // zRot each sum with the left's to π or -π: for the front legs, -0.5563 + -2.5853 and
        // -1.563 + -1.5786 both give -3.1416. Keep those sums when retuning one side.
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(28, 16).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(-1.6F, 0.8F, -2.6F, -2.5853F, -0.4086F, -1.5786F));
        rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(4, 16).addBox(-0.225F, -0.225F, -0.225F, 0.45F, 4.725F, 0.45F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.6088F));
        PartDefinition rightMiddleUpper = body.addOrReplaceChild("right_middle_upper",
                CubeListBuilder.create().texOffs(31, 16).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(-1.8F, 0.8F, -0.6F, 3.1316F, 0.0413F, -1.2675F));
        rightMiddleUpper.addOrReplaceChild("right_middle_lower",
                CubeListBuilder.create().texOffs(6, 16).addBox(-0.225F, -0.225F, -0.225F, 0.45F, 4.725F, 0.45F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.8605F));
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(61, 8).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 6.3F, 0.6F),
                PartPose.offsetAndRotation(-1.8F, 0.6F, 1.0F, 2.1236F, 0.5401F, -1.386F));
        rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(0, 8).addBox(-0.225F, -0.225F, -0.225F, 0.45F, 7.225F, 0.45F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0F, 0.0F, 1.9222F));

        return mesh;
    }

    private GerarusMesh() {}
}
