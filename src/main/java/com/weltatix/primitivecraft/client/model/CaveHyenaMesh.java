/*
 * Builds the unscaled part tree for the cave hyena on a 128x128 texture. The root holds a tilted
 * body. The body carries the neck, the tail and four legs. The neck carries the head, which holds
 * the jaw and both ears. Each leg is a chain of upper, lower and foot, each hung from the bottom
 * of the segment above. CaveHyenaModel looks these parts up by name, so renaming a child here
 * breaks its getChild calls. It reuses the result for its half-scale cub layer.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The cave hyena mesh on a 128x128 texture: body, neck, head with jaw and
 * ears, tail, and three-segment legs.
 */
public final class CaveHyenaMesh {
    /**
     * Only the static members are used, so the constructor is private and no instance can be made.
     */
    private CaveHyenaMesh() {}

    /**
     * CaveHyenaModel.createBodyLayer passes these sizes along with the mesh; every texOffs below
     * lies inside this 128 by 128 sheet.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Each call builds a fresh, independent definition tree.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The -0.18 pitch on the body is the tilt that each leg chain below cancels, so the feet
        // stand level.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // Chest and the spine ridge.
                        .texOffs(0, 0).addBox(-4f, -6f, -10f, 8f, 11f, 9f)
                        .texOffs(18, 20).addBox(-1f, -7.5f, -9f, 2f, 2f, 11f)
                        // Belly and hindquarters.
                        .texOffs(34, 0).addBox(-3.5f, -4f, -2f, 7f, 8f, 8f)
                        .texOffs(44, 20).addBox(-3f, -3.5f, 5f, 6f, 7f, 6f),
                PartPose.offsetAndRotation(0f, 11f, 0f, -0.18f, 0f, 0f));

        // The neck with a ridge along its top.
        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create()
                        .texOffs(68, 20).addBox(-3f, -3f, -5f, 6f, 7f, 6f)
                        .texOffs(24, 35).addBox(-1f, -4.5f, -5f, 2f, 2f, 6f),
                PartPose.offsetAndRotation(0f, -3f, -9f, 0.55f, 0f, 0f));

        // Skull and snout.
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(92, 20).addBox(-3.5f, -3.5f, -5f, 7f, 6f, 6f)
                        .texOffs(40, 35).addBox(-2f, -1.5f, -9f, 4f, 4f, 4f),
                PartPose.offsetAndRotation(0f, 0.5f, -4.5f, -0.5f, 0f, 0f));

        // Lower jaw, hinged under the head.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create()
                        .texOffs(80, 35).addBox(-2f, 0f, -5f, 4f, 2f, 5f),
                PartPose.offsetAndRotation(0f, 2.5f, -3.5f, 0f, 0f, 0f));

        // Ears on top of the head, tips leaning out.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create()
                        .texOffs(54, 45).addBox(-1.5f, -3f, -0.5f, 3f, 3f, 1f),
                PartPose.offsetAndRotation(2.6f, -3.5f, -1f, 0f, 0f, 0.25f));
        // Mirrors the left ear: the x offset and the outward lean are both negated.
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create()
                        .texOffs(62, 45).addBox(-1.5f, -3f, -0.5f, 3f, 3f, 1f),
                PartPose.offsetAndRotation(-2.6f, -3.5f, -1f, 0f, 0f, -0.25f));

        // The short tail with a thicker tuft at its end.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create()
                        .texOffs(42, 45).addBox(-1f, -1f, 0f, 2f, 2f, 4f)
                        .texOffs(98, 35).addBox(-1.5f, -1.5f, 3.5f, 3f, 3f, 4f),
                PartPose.offsetAndRotation(0f, -2f, 10.5f, -0.6f, 0f, 0f));

        // Front legs: upper, lower and foot segments.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create()
                        .texOffs(64, 0).addBox(-2f, -2.5f, -2f, 4f, 12f, 4f),
                PartPose.offsetAndRotation(3f, -1f, -6.5f, 0.012f, 0f, 0f));
        // The pivot sits at y 9.5, the bottom face of the upper box, which spans -2.5 to 9.5, so
        // the knee bends at the segment's end.
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create()
                        .texOffs(56, 35).addBox(-1.5f, -1f, -1.5f, 3f, 5f, 3f),
                PartPose.offsetAndRotation(0f, 9.5f, 0f, 0.5002f, 0f, 0f));
        // Pitches about one axis simply add, so 0.012 + 0.5002 - 0.3322 = 0.18, and the body's
        // -0.18 brings the foot back to flat.
        leftFrontLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create()
                        .texOffs(112, 35).addBox(-1.5f, 0f, -3f, 3f, 2f, 4f),
                PartPose.offsetAndRotation(0f, 4f, 0f, -0.3322f, 0f, 0f));

        // Same pitches as the left front leg, mirrored to x -3, so both forelegs rest alike.
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create()
                        .texOffs(80, 0).addBox(-2f, -2.5f, -2f, 4f, 12f, 4f),
                PartPose.offsetAndRotation(-3f, -1f, -6.5f, 0.012f, 0f, 0f));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create()
                        .texOffs(68, 35).addBox(-1.5f, -1f, -1.5f, 3f, 5f, 3f),
                PartPose.offsetAndRotation(0f, 9.5f, 0f, 0.5002f, 0f, 0f));
        rightFrontLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create()
                        .texOffs(0, 45).addBox(-1.5f, 0f, -3f, 3f, 2f, 4f),
                PartPose.offsetAndRotation(0f, 4f, 0f, -0.3322f, 0f, 0f));

        // Hind legs pivot at the haunches, bent back at the hock.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create()
                        .texOffs(96, 0).addBox(-2f, -3f, -2.5f, 4f, 10f, 5f),
                PartPose.offsetAndRotation(2.8f, -1f, 8.5f, 0.7568f, 0f, 0f));
        // The hock pivots at y 7, the bottom of the haunch box, which spans -3 to 7. The strong
        // negative pitch here folds the lower leg back.
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create()
                        .texOffs(0, 35).addBox(-1.5f, -0.5f, -1.5f, 3f, 6.5f, 3f),
                PartPose.offsetAndRotation(0f, 7f, 0f, -1.2754f, 0f, 0f));
        // 0.7568 - 1.2754 + 0.6986 = 0.18 again, so the hind feet also end level against the body
        // tilt. The foot hangs at y 6, the end of the lower box.
        leftHindLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create()
                        .texOffs(14, 45).addBox(-1.5f, 0f, -3f, 3f, 2f, 4f),
                PartPose.offsetAndRotation(0f, 6f, 0f, 0.6986f, 0f, 0f));

        // Mirror of the left hind leg at x -2.8, with its own texture offset.
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create()
                        .texOffs(0, 20).addBox(-2f, -3f, -2.5f, 4f, 10f, 5f),
                PartPose.offsetAndRotation(-2.8f, -1f, 8.5f, 0.7568f, 0f, 0f));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create()
                        .texOffs(12, 35).addBox(-1.5f, -0.5f, -1.5f, 3f, 6.5f, 3f),
                PartPose.offsetAndRotation(0f, 7f, 0f, -1.2754f, 0f, 0f));
        rightHindLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create()
                        .texOffs(28, 45).addBox(-1.5f, 0f, -3f, 3f, 2f, 4f),
                PartPose.offsetAndRotation(0f, 6f, 0f, 0.6986f, 0f, 0f));

        // The caller wraps this in a LayerDefinition together with the texture sizes above.
        return mesh;
    }
}
