/*
 * Builds the boar's part tree with every part under the body, which carries two boxes:
 * forequarters from z -7 to 1 and hindquarters from z 1 to 10, meeting at z 1. The head leads a
 * chain of snout and tusks and also holds the ears; the tail and the saddle sit on the body. Each
 * of the four legs is an upper, lower and foot chain whose three pitches sum to zero, or within
 * 0.0001 for the hind legs, so each foot stays level with the body at rest.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Wild boar mesh. Z- is out the snout. Part tree: body, head (snout with tusks, ears), tail, the
 * bristle saddle along the back and three-part legs named after the WildBoarGait legs.
 */
public final class WildBoarMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the WildBoarGait rest y 9; the hips at y 5.5 lie in the belly line.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // forequarters
                        .texOffs(0, 0).addBox(-3.5F, -3.5F, -7.0F, 7.0F, 8.0F, 8.0F)
                        // hindquarters
                        .texOffs(30, 0).addBox(-3.0F, -3.0F, 1.0F, 6.0F, 7.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, 9.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head pivots at z -7, the forequarters' front face, with a 0.25 pitch at rest; the
        // snout pivots at the head box's front face, z -5.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(86, 0).addBox(-2.5F, -3.0F, -5.0F, 5.0F, 6.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -7.0F, 0.25F, 0.0F, 0.0F));
        PartDefinition snout = head.addOrReplaceChild("snout",
                CubeListBuilder.create().texOffs(16, 16).addBox(-1.5F, -1.5F, -3.0F, 3.0F, 3.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -5.0F, 0.0F, 0.0F, 0.0F));
        // The tusk pivots at x ±1.5 are the snout's side faces, 2 back from its tip. The boxes
        // grow outward and upward (y -2 to 0), with mirrored zRot ±0.2 and a shared 0.3 xRot.
        snout.addOrReplaceChild("left_tusk",
                CubeListBuilder.create().texOffs(100, 16).addBox(0.0F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(1.5F, 1.0F, -2.0F, 0.3F, 0.0F, 0.2F));
        snout.addOrReplaceChild("right_tusk",
                CubeListBuilder.create().texOffs(104, 16).addBox(-1.0F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(-1.5F, 1.0F, -2.0F, 0.3F, 0.0F, -0.2F));
        // The ears sit at y -3, the head's top face, with mirrored zRot ±0.35.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create().texOffs(88, 16).addBox(-0.5F, -2.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(2.0F, -3.0F, -1.0F, 0.3F, 0.0F, 0.35F));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create().texOffs(94, 16).addBox(-1.5F, -2.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(-2.0F, -3.0F, -1.0F, 0.3F, 0.0F, -0.35F));
        // The tail hangs from z 10, the hindquarters' rear face, 0.5 below their top at y -3.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(52, 16).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -2.5F, 10.0F, 0.4F, 0.0F, 0.0F));
        // Saddle: the bristly crest along the spine.
        body.addOrReplaceChild("saddle",
                CubeListBuilder.create().texOffs(60, 0).addBox(-2.0F, -1.5F, -3.0F, 4.0F, 1.5F, 9.0F),
                PartPose.offsetAndRotation(0.0F, -3.5F, -3.0F, 0.0F, 0.0F, 0.0F));
        // Hind leg pitches are upper 0.3898, lower -0.7795 and foot 0.3898. Each joint pivots at y
        // 4, the far end of the box before it (upper -1 to 4, lower -0.5 to 4). With cos(0.3898) ≈
        // 0.925 each 4-long segment drops 3.7, so the foot pivot lands 5.6 + 7.4 = 13.0 below the
        // body pivot.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(106, 0).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(2.6F, 5.6F, 9.0F, 0.3898F, 0.0F, 0.0F));
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(28, 16).addBox(-0.75F, -0.5F, -0.75F, 1.5F, 4.5F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -0.7795F, 0.0F, 0.0F));
        leftHindLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(56, 16).addBox(-0.9F, 0.0F, -1.2F, 1.8F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.3898F, 0.0F, 0.0F));
        // Front leg pitches have the opposite signs (-0.3554, 0.7108, -0.3554), so the front
        // joints bend the other way from the hind ones. cos(0.3554) ≈ 0.9375 gives a 3.75 drop per
        // segment, so from the hip at 5.5 the foot pivot also lands at 13.0, level with the hind
        // feet even though the hip is 0.1 higher.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(114, 0).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(2.8F, 5.5F, -5.0F, -0.3554F, 0.0F, 0.0F));
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(34, 16).addBox(-0.75F, -0.5F, -0.75F, 1.5F, 4.5F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.7108F, 0.0F, 0.0F));
        leftFrontLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(64, 16).addBox(-0.9F, 0.0F, -1.2F, 1.8F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -0.3554F, 0.0F, 0.0F));
        // The right legs copy the left ones except for the negated x offset.
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(0, 16).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(-2.6F, 5.6F, 9.0F, 0.3898F, 0.0F, 0.0F));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(40, 16).addBox(-0.75F, -0.5F, -0.75F, 1.5F, 4.5F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -0.7795F, 0.0F, 0.0F));
        rightHindLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(72, 16).addBox(-0.9F, 0.0F, -1.2F, 1.8F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.3898F, 0.0F, 0.0F));
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(8, 16).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(-2.8F, 5.5F, -5.0F, -0.3554F, 0.0F, 0.0F));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(46, 16).addBox(-0.75F, -0.5F, -0.75F, 1.5F, 4.5F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.7108F, 0.0F, 0.0F));
        rightFrontLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(80, 16).addBox(-0.9F, 0.0F, -1.2F, 1.8F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -0.3554F, 0.0F, 0.0F));

        return mesh;
    }

    private WildBoarMesh() {}
}
