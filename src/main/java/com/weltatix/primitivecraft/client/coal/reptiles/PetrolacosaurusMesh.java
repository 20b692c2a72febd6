/*
 * Builds a new part tree for a slender four-legged reptile on each create() call, sized for a 64 x
 * 64 sheet. The body part at y 18.2 parents a neck, head and jaw chain running forward along -z, a
 * three-segment tail running back along +z, and four upper, lower and foot leg chains, so each
 * child follows its parent's pose.
 */
package com.weltatix.primitivecraft.client.coal.reptiles;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Petrolacosaurus mesh: a slender early diapsid. Body, neck, head (jaw), a long three-part tail and
 * three-part legs named after the PetrolacosaurusGait legs. Z- is forward.
 */
public final class PetrolacosaurusMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * Worked check: the body at texOffs(0, 0) is 4 x 2.8 x 8 and unwraps 24 wide and 10.8 tall, so
     * tail1 starts at u 24 and the leg row at v 11. tail3 at u 51 ends at 51 + 2 x (5 + 0.7) =
     * 62.4, inside 64.
     */
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the gait's rest position; the legs sprawl from the flanks.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -1.5F, -4.0F, 4.0F, 2.8F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 18.2F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Neck and head are each 3 deep and pivoted on their parent's front face, so at rest the
        // head's front reaches 4 + 3 + 3 = 10 ahead of the body pivot.
        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(12, 11).addBox(-1.0F, -1.0F, -3.0F, 2.0F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -0.3F, -4.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 11).addBox(-1.3F, -1.3F, -3.0F, 2.6F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.0F, 0.0F, 0.0F));
        // The jaw pivot at y 0.5 lies inside the head box (y -1.3 to 0.7). Its front at -0.3 - 2.6
        // = -2.9 stops 0.1 short of the head's front.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(50, 11).addBox(-1.1F, 0.0F, -2.6F, 2.2F, 0.4F, 2.6F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -0.3F, 0.0F, 0.0F, 0.0F));
        // tail1 begins 0.3 inside the body's back face (3.7 against 4.0), and 4.8 pivots on
        // 5.0-deep boxes overlap by 0.2. At rest the tail tip lies 3.7 + 4.8 + 4.8 + 5.0 = 18.3
        // behind the body pivot, and each height is 0.85 of the width (1.8 to 1.53).
        PartDefinition tail1 = body.addOrReplaceChild("tail1",
                CubeListBuilder.create().texOffs(24, 0).addBox(-0.9F, -0.9F, 0.0F, 1.8F, 1.53F, 5.0F),
                PartPose.offsetAndRotation(0.0F, -0.2F, 3.7F, 0.0F, 0.0F, 0.0F));
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(38, 0).addBox(-0.6F, -0.6F, 0.0F, 1.2F, 1.02F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.8F, 0.0F, 0.0F, 0.0F));
        tail2.addOrReplaceChild("tail3",
                CubeListBuilder.create().texOffs(51, 0).addBox(-0.35F, -0.35F, 0.0F, 0.7F, 0.595F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.8F, 0.0F, 0.0F, 0.0F));
        // The pitches cancel (0.5735 - 1.147 + 0.5735 = 0), so the foot lies level. The knee and
        // foot pivots sit at the ends of the upper box (-1.0 + 3.5) and the lower box (-0.5 +
        // 3.0), which drops the foot 2 x 2.5 x cos 0.5735, about 4.2, below the hip.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(22, 11).addBox(-0.4F, -1.0F, -0.4F, 0.8F, 3.5F, 0.8F),
                PartPose.offsetAndRotation(2.3F, 0.6F, 3.0F, 0.5735F, 0.0F, 0.0F));
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(38, 11).addBox(-0.3F, -0.5F, -0.3F, 0.6F, 3.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, -1.147F, 0.0F, 0.0F));
        // The foot box runs z -0.78 to 0.52, so more of it lies forward of the ankle than behind.
        leftHindLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(0, 16).addBox(-0.5F, 0.0F, -0.78F, 1.0F, 0.4F, 1.3F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.5735F, 0.0F, 0.0F));
        // Front legs flip all three pitch signs, so they bend the opposite way along z.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(26, 11).addBox(-0.4F, -1.0F, -0.4F, 0.8F, 3.5F, 0.8F),
                PartPose.offsetAndRotation(2.3F, 0.6F, -2.8F, -0.5735F, 0.0F, 0.0F));
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(41, 11).addBox(-0.3F, -0.5F, -0.3F, 0.6F, 3.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 1.147F, 0.0F, 0.0F));
        leftFrontLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(5, 16).addBox(-0.5F, 0.0F, -0.78F, 1.0F, 0.4F, 1.3F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, -0.5735F, 0.0F, 0.0F));
        // Right legs repeat the left ones with x negated (-2.3) and the same angles.
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(30, 11).addBox(-0.4F, -1.0F, -0.4F, 0.8F, 3.5F, 0.8F),
                PartPose.offsetAndRotation(-2.3F, 0.6F, 3.0F, 0.5735F, 0.0F, 0.0F));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(44, 11).addBox(-0.3F, -0.5F, -0.3F, 0.6F, 3.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, -1.147F, 0.0F, 0.0F));
        rightHindLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(10, 16).addBox(-0.5F, 0.0F, -0.78F, 1.0F, 0.4F, 1.3F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.5735F, 0.0F, 0.0F));
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(34, 11).addBox(-0.4F, -1.0F, -0.4F, 0.8F, 3.5F, 0.8F),
                PartPose.offsetAndRotation(-2.3F, 0.6F, -2.8F, -0.5735F, 0.0F, 0.0F));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(47, 11).addBox(-0.3F, -0.5F, -0.3F, 0.6F, 3.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 1.147F, 0.0F, 0.0F));
        rightFrontLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(15, 16).addBox(-0.5F, 0.0F, -0.78F, 1.0F, 0.4F, 1.3F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, -0.5735F, 0.0F, 0.0F));

        return mesh;
    }

    private PetrolacosaurusMesh() {}
}
