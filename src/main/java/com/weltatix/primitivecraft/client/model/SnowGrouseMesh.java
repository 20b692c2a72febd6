/*
 * Builds the grouse's part tree with every part under the body: the head with its beak and two
 * combs, two wing slabs on the flanks, a tail on the rear face, and two leg chains of upper, lower
 * and foot. Each leg joint pivots at the far end of the box before it. The three pitches in a
 * chain add to zero, so each foot lies level with the body at rest.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Snow grouse mesh: a plump body with the head (combs), folded wings, the fan tail and the two
 * SnowGrouseGait legs (left and right, each upper, lower and foot). Z- is forward.
 */
public final class SnowGrouseMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the SnowGrouseGait rest y 17; the two legs hang from its underside.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // plump body
                        .texOffs(0, 0).addBox(-2.0F, -2.0F, -3.0F, 4.0F, 4.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 17.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head pivots at z -3, the body's front face, and 1.5 up. Its box spans y -2.5 to 0,
        // so it rises above the body top, and the beak starts at the head's front face at z -2.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // head
                        .texOffs(44, 0).addBox(-1.2F, -2.5F, -2.0F, 2.4F, 2.5F, 2.2F)
                        // beak
                        .texOffs(32, 10).addBox(-0.4F, -1.4F, -2.8F, 0.8F, 0.6F, 0.8F),
                PartPose.offsetAndRotation(0.0F, -1.5F, -3.0F, 0.0F, 0.0F, 0.0F));
        // Red combs over the eyes; the model raises them in display.
        head.addOrReplaceChild("left_comb",
                CubeListBuilder.create().texOffs(36, 10).addBox(0.0F, -0.6F, -0.6F, 0.6F, 0.6F, 1.2F),
                PartPose.offsetAndRotation(0.6F, -2.3F, -1.2F, 0.0F, 0.0F, 0.2F));
        // The combs sit at y -2.3, just under the head top at -2.5, and are tilted by ±0.2 on zRot
        // in opposite directions.
        head.addOrReplaceChild("right_comb",
                CubeListBuilder.create().texOffs(40, 10).addBox(-0.6F, -0.6F, -0.6F, 0.6F, 0.6F, 1.2F),
                PartPose.offsetAndRotation(-0.6F, -2.3F, -1.2F, 0.0F, 0.0F, -0.2F));
        // The wing pivots at x ±2 lie on the body's side faces, so each 0.6-thick wing sits flush
        // outside the body.
        body.addOrReplaceChild("left_wing",
                CubeListBuilder.create().texOffs(20, 0).addBox(0.0F, 0.0F, 0.0F, 0.6F, 3.0F, 5.0F),
                PartPose.offsetAndRotation(2.0F, -1.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("right_wing",
                CubeListBuilder.create().texOffs(32, 0).addBox(-0.6F, 0.0F, 0.0F, 0.6F, 3.0F, 5.0F),
                PartPose.offsetAndRotation(-2.0F, -1.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        // The tail pivots at z 3, the body's rear face, with a -0.3 xRot at rest.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(0, 10).addBox(-1.5F, -0.3F, 0.0F, 3.0F, 0.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 3.0F, -0.3F, 0.0F, 0.0F));
        // The hip at y 1.4 lies inside the body, whose underside is at 2, so the top of the upper
        // box (y 0.4) stays hidden. Pitches are upper 0.4027, lower -0.8054 and foot 0.4027, which
        // sum to 0. At this tilt each 2.5 segment drops about 2.3, which puts the foot pivot about
        // 6.0 below the body pivot.
        PartDefinition leftUpper = body.addOrReplaceChild("left_upper",
                CubeListBuilder.create().texOffs(54, 0).addBox(-0.4F, -1.0F, -0.4F, 0.8F, 3.5F, 0.8F),
                PartPose.offsetAndRotation(1.4F, 1.4F, 0.5F, 0.4027F, 0.0F, 0.0F));
        // The knee pivots at y 2.5, the upper box's end (-1.0 + 3.5); the foot pivot at 2.5 is
        // likewise the lower box's end.
        PartDefinition leftLower = leftUpper.addOrReplaceChild("left_lower",
                CubeListBuilder.create().texOffs(12, 10).addBox(-0.3F, -0.5F, -0.3F, 0.6F, 3.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, -0.8054F, 0.0F, 0.0F));
        leftLower.addOrReplaceChild("left_foot",
                CubeListBuilder.create().texOffs(18, 10).addBox(-0.8F, 0.0F, -1.08F, 1.6F, 0.4F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.4027F, 0.0F, 0.0F));
        // The right leg differs from the left only in its negated x offset; every angle is the
        // same.
        PartDefinition rightUpper = body.addOrReplaceChild("right_upper",
                CubeListBuilder.create().texOffs(58, 0).addBox(-0.4F, -1.0F, -0.4F, 0.8F, 3.5F, 0.8F),
                PartPose.offsetAndRotation(-1.4F, 1.4F, 0.5F, 0.4027F, 0.0F, 0.0F));
        PartDefinition rightLower = rightUpper.addOrReplaceChild("right_lower",
                CubeListBuilder.create().texOffs(15, 10).addBox(-0.3F, -0.5F, -0.3F, 0.6F, 3.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, -0.8054F, 0.0F, 0.0F));
        rightLower.addOrReplaceChild("right_foot",
                CubeListBuilder.create().texOffs(25, 10).addBox(-0.8F, 0.0F, -1.08F, 1.6F, 0.4F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.4027F, 0.0F, 0.0F));

        return mesh;
    }

    private SnowGrouseMesh() {}
}
