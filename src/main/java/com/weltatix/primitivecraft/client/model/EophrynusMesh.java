/*
 * Builds the Eophrynus part tree: create() returns a new MeshDefinition whose root holds one
 * child, body, so posing body moves the whole animal. The abdomen, both palps and the eight upper
 * leg segments are direct children of body. Each upper carries one lower segment, pivoted at the
 * far end of the upper's box. No state is kept between calls.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Eophrynus mesh: a trigonotarbid. The prosoma carries the ridged abdomen, the palps and the eight
 * EophrynusGait legs.
 */
public final class EophrynusMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * Row v 0 holds the abdomen, 28 wide (2×(7+7)), then the prosoma at u 28, 22 wide (2×(5+6)).
     * Thin leg boxes follow up to u 64, where right_second_lower ends. Row v 10 starts below the
     * abdomen's height of 9.4 (7 + 2.4).
     */
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Prosoma pivot at the EophrynusGait rest (y 20); the eight legs hang from it.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // prosoma
                        .texOffs(28, 0).addBox(-3.0F, -1.2F, -5.0F, 6.0F, 2.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 20.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The abdomen pivots at z 0, the rear face of the prosoma, which spans z -5 to 0. Its box
        // extends 7 units backward from that joint, and the -0.05 x angle tilts it slightly there.
        body.addOrReplaceChild("abdomen",
                CubeListBuilder.create()
                        // ridged opisthosoma
                        .texOffs(0, 0).addBox(-3.5F, -1.2F, 0.0F, 7.0F, 2.4F, 7.0F),
                PartPose.offsetAndRotation(0.0F, -0.2F, 0.0F, -0.05F, 0.0F, 0.0F));
        // The palps pivot on the prosoma's front face (z -5) at x ±1.0 and reach 2.5 units further
        // forward. Left and right differ only in the sign of the x offset and of the y angle.
        body.addOrReplaceChild("left_palp",
                CubeListBuilder.create().texOffs(26, 10).addBox(-0.4F, -0.4F, -2.5F, 0.8F, 0.8F, 2.5F),
                PartPose.offsetAndRotation(1.0F, 0.5F, -5.0F, 0.2F, -0.2F, 0.0F));
        body.addOrReplaceChild("right_palp",
                CubeListBuilder.create().texOffs(33, 10).addBox(-0.4F, -0.4F, -2.5F, 0.8F, 0.8F, 2.5F),
                PartPose.offsetAndRotation(-1.0F, 0.5F, -5.0F, 0.2F, 0.2F, 0.0F));
        // The leg roots sit at x ±2.8, just inside the prosoma's ±3 sides, at y 0.6 and at z -4.2,
        // -3.0, -1.8 and -0.6, each 1.2 apart. The upper boxes start at -0.35, so lengths 4.35,
        // 4.85, 4.85 and 5.35 end at y 4.0, 4.5, 4.5 and 5.0, where each lower pivots.
        PartDefinition leftFirstUpper = body.addOrReplaceChild("left_first_upper",
                CubeListBuilder.create().texOffs(4, 10).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 4.35F, 0.7F),
                PartPose.offsetAndRotation(2.8F, 0.6F, -4.2F, -0.7233F, -0.2272F, -1.7495F));
        // The lower boxes start at -0.25, so a length of 5.25 ends at y 5.0. The matching right
        // lower uses the same z angle.
        leftFirstUpper.addOrReplaceChild("left_first_lower",
                CubeListBuilder.create().texOffs(22, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 5.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.0F, 0.0F, 1.3095F));
        // The second and third pairs share the upper z angle -2.0356 and the lower angle 1.7571.
        // They differ only in the signs of the upper's x and y angles.
        PartDefinition leftSecondUpper = body.addOrReplaceChild("left_second_upper",
                CubeListBuilder.create().texOffs(7, 10).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 4.85F, 0.7F),
                PartPose.offsetAndRotation(2.8F, 0.6F, -3.0F, -0.1955F, -0.1545F, -2.0356F));
        leftSecondUpper.addOrReplaceChild("left_second_lower",
                CubeListBuilder.create().texOffs(56, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 5.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, 0.0F, 0.0F, 1.7571F));
        PartDefinition leftThirdUpper = body.addOrReplaceChild("left_third_upper",
                CubeListBuilder.create().texOffs(10, 10).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 4.85F, 0.7F),
                PartPose.offsetAndRotation(2.8F, 0.6F, -1.8F, 0.1955F, 0.1545F, -2.0356F));
        leftThirdUpper.addOrReplaceChild("left_third_lower",
                CubeListBuilder.create().texOffs(58, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 5.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, 0.0F, 0.0F, 1.7571F));
        PartDefinition leftFourthUpper = body.addOrReplaceChild("left_fourth_upper",
                CubeListBuilder.create().texOffs(50, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 5.35F, 0.7F),
                PartPose.offsetAndRotation(2.8F, 0.6F, -0.6F, 0.6566F, 0.3424F, -1.9306F));
        leftFourthUpper.addOrReplaceChild("left_fourth_lower",
                CubeListBuilder.create().texOffs(60, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 6.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 1.6528F));
        // Each right upper pairs with its left one. The x angles sum to ±3.1416 (-0.7233 + -2.4183
        // = -3.1416). The z angles sum to -3.1416 (-1.7495 + -1.3921). The y angle and the lower
        // joint stay the same.
        PartDefinition rightFirstUpper = body.addOrReplaceChild("right_first_upper",
                CubeListBuilder.create().texOffs(13, 10).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 4.35F, 0.7F),
                PartPose.offsetAndRotation(-2.8F, 0.6F, -4.2F, -2.4183F, -0.2272F, -1.3921F));
        rightFirstUpper.addOrReplaceChild("right_first_lower",
                CubeListBuilder.create().texOffs(24, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 5.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.0F, 0.0F, 1.3095F));
        PartDefinition rightSecondUpper = body.addOrReplaceChild("right_second_upper",
                CubeListBuilder.create().texOffs(16, 10).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 4.85F, 0.7F),
                PartPose.offsetAndRotation(-2.8F, 0.6F, -3.0F, -2.9461F, -0.1545F, -1.106F));
        rightSecondUpper.addOrReplaceChild("right_second_lower",
                CubeListBuilder.create().texOffs(62, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 5.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, 0.0F, 0.0F, 1.7571F));
        PartDefinition rightThirdUpper = body.addOrReplaceChild("right_third_upper",
                CubeListBuilder.create().texOffs(19, 10).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 4.85F, 0.7F),
                PartPose.offsetAndRotation(-2.8F, 0.6F, -1.8F, 2.9461F, 0.1545F, -1.106F));
        rightThirdUpper.addOrReplaceChild("right_third_lower",
                CubeListBuilder.create().texOffs(0, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 5.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, 0.0F, 0.0F, 1.7571F));
        // The fourth pair follows the same rule: 0.6566 + 2.485 = 3.1416 and -1.9306 + -1.211 =
        // -3.1416.
        PartDefinition rightFourthUpper = body.addOrReplaceChild("right_fourth_upper",
                CubeListBuilder.create().texOffs(53, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 5.35F, 0.7F),
                PartPose.offsetAndRotation(-2.8F, 0.6F, -0.6F, 2.485F, 0.3424F, -1.211F));
        // The longest lower: it starts at -0.25 with length 6.25 and ends at y 6.0 below its
        // hinge.
        rightFourthUpper.addOrReplaceChild("right_fourth_lower",
                CubeListBuilder.create().texOffs(2, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 6.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 1.6528F));

        return mesh;
    }

    private EophrynusMesh() {}
}
