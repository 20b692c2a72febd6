/*
 * Builds a new part tree for a sail-backed four-legged reptile on each create() call, sized for a
 * 128 x 64 sheet. The body part at y 18.6 parents a neck, head and jaw chain running forward along
 * -z, a three-segment tail running back along +z, and four upper, lower and foot leg chains. It
 * also parents two sail parts that share one pivot on the body's top face (y -2.0, z -4). Each
 * sail box rises 8 and runs 8 back, and sail_flush is 0.6 thick against the plain sail's 0.4, so
 * it encloses the plain sail.
 */
package com.weltatix.primitivecraft.client.coal.reptiles;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Ianthasaurus mesh: a small sail-backed reptile. Body with the sail (and the flush sail the model
 * shows when it is folded), neck, head (jaw), a three-part tail and three-part legs named after the
 * IanthasaurusGait legs. Z- is forward.
 */
public final class IanthasaurusMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * The v 0 row needs the 128 width. The body at u 35 unwraps 2 x (10 + 6) = 32 to u 67, where
     * tail1 starts, and tail3 at u 112 ends at 112 + 2 x (5 + 0.9) = 123.8. The two sails fill u 0
     * to 34.8 down to v 16, where the neck row begins.
     */
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the gait's rest position; the legs sprawl from the flanks.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(35, 0).addBox(-3.0F, -2.0F, -5.0F, 6.0F, 3.5F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 18.6F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The neck pivots on the body's front face (z -5), and its 2-deep box ends where the head
        // pivot sits.
        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(15, 16).addBox(-1.5F, -1.5F, -2.0F, 3.0F, 2.8F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -0.3F, -5.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(82, 0).addBox(-2.0F, -1.8F, -4.0F, 4.0F, 3.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        // The jaw pivot at y 0.8 lies inside the head box (y -1.8 to 1.2). Its front at -0.3 - 3.5
        // = -3.8 stops 0.2 behind the head's front at -4.0.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(0, 16).addBox(-1.8F, 0.0F, -3.5F, 3.6F, 0.6F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.8F, -0.3F, 0.0F, 0.0F, 0.0F));
        // Sail: the tall spined sail along the back.
        body.addOrReplaceChild("sail",
                CubeListBuilder.create().texOffs(18, 0).addBox(-0.2F, -8.0F, 0.0F, 0.4F, 8.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, -4.0F, 0.0F, 0.0F, 0.0F));
        // Sail flush: the same sail drawn flushed red, shown instead of the plain one.
        body.addOrReplaceChild("sail_flush",
                CubeListBuilder.create().texOffs(0, 0).addBox(-0.3F, -8.0F, 0.0F, 0.6F, 8.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, -4.0F, 0.0F, 0.0F, 0.0F));
        // tail1 starts 0.3 inside the body's back face (4.7 against 5.0), and later segments pivot
        // 4.8 along 5.0-deep parents, so they overlap by 0.2. Each height is 0.85 of the width
        // (2.4 to 2.04, 1.6 to 1.36, 0.9 to 0.765).
        PartDefinition tail1 = body.addOrReplaceChild("tail1",
                CubeListBuilder.create().texOffs(67, 0).addBox(-1.2F, -1.2F, 0.0F, 2.4F, 2.04F, 5.0F),
                PartPose.offsetAndRotation(0.0F, -0.2F, 4.7F, 0.0F, 0.0F, 0.0F));
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(98, 0).addBox(-0.8F, -0.8F, 0.0F, 1.6F, 1.36F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.8F, 0.0F, 0.0F, 0.0F));
        tail2.addOrReplaceChild("tail3",
                CubeListBuilder.create().texOffs(112, 0).addBox(-0.45F, -0.45F, 0.0F, 0.9F, 0.765F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.8F, 0.0F, 0.0F, 0.0F));
        // The lower pitch is exactly -2 x the upper (-1.1096 = -2 x 0.5548), and the foot adds
        // 0.5548 back, so the foot stays level. The foot pivot ends 2.0 x cos 0.5548 x 2, about
        // 3.4, below the hip, which sits 0.3 outside the body's 3.0 half-width.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(25, 16).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(3.3F, 1.0F, 4.5F, 0.5548F, 0.0F, 0.0F));
        // Offset 2.0 puts the knee at the far end of the upper box (-1.0 + 3.0), and the foot
        // pivot likewise sits at the lower box's end (-0.5 + 2.5).
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(29, 16).addBox(-0.4F, -0.5F, -0.4F, 0.8F, 2.5F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, -1.1096F, 0.0F, 0.0F));
        leftHindLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(57, 16).addBox(-0.6F, 0.0F, -0.9F, 1.2F, 0.5F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.5548F, 0.0F, 0.0F));
        // Front legs use the same magnitudes with every sign flipped, so they bend the other way
        // along z.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(33, 16).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(3.3F, 1.0F, -4.0F, -0.5548F, 0.0F, 0.0F));
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(37, 16).addBox(-0.4F, -0.5F, -0.4F, 0.8F, 2.5F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 1.1096F, 0.0F, 0.0F));
        leftFrontLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(63, 16).addBox(-0.6F, 0.0F, -0.9F, 1.2F, 0.5F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, -0.5548F, 0.0F, 0.0F));
        // Right legs mirror the left ones in x only, and their angles are identical.
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(41, 16).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(-3.3F, 1.0F, 4.5F, 0.5548F, 0.0F, 0.0F));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(45, 16).addBox(-0.4F, -0.5F, -0.4F, 0.8F, 2.5F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, -1.1096F, 0.0F, 0.0F));
        rightHindLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(69, 16).addBox(-0.6F, 0.0F, -0.9F, 1.2F, 0.5F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.5548F, 0.0F, 0.0F));
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(49, 16).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(-3.3F, 1.0F, -4.0F, -0.5548F, 0.0F, 0.0F));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(53, 16).addBox(-0.4F, -0.5F, -0.4F, 0.8F, 2.5F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 1.1096F, 0.0F, 0.0F));
        rightFrontLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(75, 16).addBox(-0.6F, 0.0F, -0.9F, 1.2F, 0.5F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, -0.5548F, 0.0F, 0.0F));

        return mesh;
    }

    private IanthasaurusMesh() {}
}
