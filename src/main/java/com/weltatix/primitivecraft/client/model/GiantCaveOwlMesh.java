/*
 * Builds the resting shape of an upright two-legged bird from one body part on the root. The body
 * carries a head with a beak, a tail plate, two folded wings each with a primaries flap, and two
 * legs made of an upper, a lower and a foot. Offsets are pixels from the parent's pivot with y
 * growing downward, so posing the body carries every other part. Nothing is kept between calls.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Giant cave owl mesh: an upright body with the head, tail, folded wings (each with its primaries)
 * and the two GiantCaveOwlGait legs. Z- is forward.
 */
public final class GiantCaveOwlMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the GiantCaveOwlGait rest y 16; the owl stands upright on the two legs.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // upright body
                        .texOffs(0, 0).addBox(-2.5F, -5.0F, -2.5F, 5.0F, 6.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 16.0F, 0.5F, 0.0F, 0.0F, 0.0F));
        // Pivots at y -5, the top of the body box, and the head box rises 4 above it. The beak
        // runs from z -3 to -2.5, just ahead of the face at -2.5.
        body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // round facial disc and crown
                        .texOffs(40, 0).addBox(-2.5F, -4.0F, -2.5F, 5.0F, 4.0F, 4.0F)
                        // beak
                        .texOffs(58, 11).addBox(-0.5F, -2.0F, -3.0F, 1.0F, 1.2F, 0.5F),
                PartPose.offsetAndRotation(0.0F, -5.0F, -0.5F, 0.0F, 0.0F, 0.0F));
        // Pivots 0.5 inside the body's back face (z 2.5) and is tipped by an xRot of 0.5 rad.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(30, 11).addBox(-1.5F, -0.3F, 0.0F, 3.0F, 0.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.5F, 2.0F, 0.5F, 0.0F, 0.0F));
        // Folded wings against the flanks; the model opens them out.
        PartDefinition leftWing = body.addOrReplaceChild("left_wing",
                CubeListBuilder.create().texOffs(20, 0).addBox(0.0F, 0.0F, 0.0F, 0.7F, 5.0F, 4.0F),
                PartPose.offsetAndRotation(2.5F, -4.5F, -1.0F, 0.0F, 0.0F, 0.0F));
        // Hangs from y 5, the bottom edge of the wing box, and spans z 0.5 to 3.5 inside the
        // wing's 0 to 4.
        leftWing.addOrReplaceChild("left_primaries",
                CubeListBuilder.create().texOffs(0, 11).addBox(0.0F, 0.0F, 0.5F, 0.5F, 2.5F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Pivots on the body's right side at x -2.5. Its 0.7 thickness runs x -0.7 to 0, mirroring
        // the left wing's 0 to 0.7.
        PartDefinition rightWing = body.addOrReplaceChild("right_wing",
                CubeListBuilder.create().texOffs(30, 0).addBox(-0.7F, 0.0F, 0.0F, 0.7F, 5.0F, 4.0F),
                PartPose.offsetAndRotation(-2.5F, -4.5F, -1.0F, 0.0F, 0.0F, 0.0F));
        rightWing.addOrReplaceChild("right_primaries",
                CubeListBuilder.create().texOffs(7, 11).addBox(-0.5F, 0.0F, 0.5F, 0.5F, 2.5F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The upper spans y -1 to 3.5, and the lower hinges at 3.5. The lower spans -0.5 to 4.0,
        // and the foot hinges at 4.0. The three xRot values cancel, 0.6953 - 1.2903 + 0.595 = 0,
        // so at rest the foot lies level with the body's frame. Change one of them and the foot
        // tilts.
        PartDefinition leftUpper = body.addOrReplaceChild("left_upper",
                CubeListBuilder.create().texOffs(14, 11).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 4.5F, 1.0F),
                PartPose.offsetAndRotation(1.5F, 1.0F, 0.5F, 0.6953F, 0.0F, 0.0F));
        PartDefinition leftLower = leftUpper.addOrReplaceChild("left_lower",
                CubeListBuilder.create().texOffs(18, 11).addBox(-0.4F, -0.5F, -0.4F, 0.8F, 4.5F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -1.2903F, 0.0F, 0.0F));
        leftLower.addOrReplaceChild("left_foot",
                CubeListBuilder.create().texOffs(42, 11).addBox(-0.9F, 0.0F, -1.32F, 1.8F, 0.5F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.595F, 0.0F, 0.0F));
        PartDefinition rightUpper = body.addOrReplaceChild("right_upper",
                CubeListBuilder.create().texOffs(22, 11).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 4.5F, 1.0F),
                PartPose.offsetAndRotation(-1.5F, 1.0F, 0.5F, 0.6953F, 0.0F, 0.0F));
        PartDefinition rightLower = rightUpper.addOrReplaceChild("right_lower",
                CubeListBuilder.create().texOffs(26, 11).addBox(-0.4F, -0.5F, -0.4F, 0.8F, 4.5F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -1.2903F, 0.0F, 0.0F));
        rightLower.addOrReplaceChild("right_foot",
                CubeListBuilder.create().texOffs(50, 11).addBox(-0.9F, 0.0F, -1.32F, 1.8F, 0.5F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.595F, 0.0F, 0.0F));

        return mesh;
    }

    private GiantCaveOwlMesh() {}
}
