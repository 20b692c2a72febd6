/*
 * Builds a new part tree for a segmented, many-legged body on each create() call, sized for a 64 x
 * 64 sheet. The body part at y 21 parents every other part: two side paddles, two forward grabbing
 * limbs, and six walking legs of an upper and a lower piece each. It also parents a tail chain of
 * six segments ending in the telson, where each segment is the child of the one before, so bending
 * one segment carries every segment after it.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Adelophthalmus mesh: a small sea scorpion. The prosoma (body) carries the paddles, the grabbing
 * legs, the six-segment tail chain ending in the telson and the AdelophthalmusGait legs.
 */
public final class AdelophthalmusMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * Worked check: the shield at 6 x 2 x 6 unwraps 24 x 8, so the telson starts at u 24. Its
     * 9-wide strip ends at 33, the six 2-wide lower legs fill 33 to 45, and seg1 runs from 45 to
     * 45 + 2 x (2 + 5.5) = 60.
     */
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Prosoma pivot at the AdelophthalmusGait rest (y 21); the walking legs hang from it.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // prosoma shield
                        .texOffs(0, 0).addBox(-3.0F, -1.2F, -4.5F, 6.0F, 2.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Swimming paddles: the broad last leg pair, spread behind the walking legs.
        body.addOrReplaceChild("left_paddle",
                CubeListBuilder.create().texOffs(0, 8).addBox(0.0F, -0.3F, -1.0F, 4.5F, 0.6F, 2.5F),
                PartPose.offsetAndRotation(2.8F, 0.5F, 0.5F, 0.0F, -0.5F, 0.15F));
        // The right paddle mirrors the left: its box runs -4.5 to 0, and its yRot and zRot are
        // negated. Both pivots sit 0.2 inside the shield's 3.0 half-width.
        body.addOrReplaceChild("right_paddle",
                CubeListBuilder.create().texOffs(14, 8).addBox(-4.5F, -0.3F, -1.0F, 4.5F, 0.6F, 2.5F),
                PartPose.offsetAndRotation(-2.8F, 0.5F, 0.5F, 0.0F, 0.5F, -0.15F));
        // Spiny grabbing legs reaching forward under the shield.
        body.addOrReplaceChild("left_grab",
                CubeListBuilder.create().texOffs(20, 12).addBox(-0.3F, -0.3F, -3.0F, 0.6F, 0.6F, 3.0F),
                PartPose.offsetAndRotation(1.5F, 0.5F, -4.0F, 0.2F, -0.3F, 0.0F));
        // The grab pivots at z -4.0 sit 0.5 behind the shield's front. Their 3-long boxes point
        // along -z, and the yRot sign is mirrored between the two sides.
        body.addOrReplaceChild("right_grab",
                CubeListBuilder.create().texOffs(28, 12).addBox(-0.3F, -0.3F, -3.0F, 0.6F, 0.6F, 3.0F),
                PartPose.offsetAndRotation(-1.5F, 0.5F, -4.0F, 0.2F, 0.3F, 0.0F));
        // Opisthosoma: six tapering segments, each pivoted at the back of the one before, and the
        // telson.
        PartDefinition seg1 = body.addOrReplaceChild("seg1",
                CubeListBuilder.create().texOffs(45, 0).addBox(-2.75F, -1.0F, 0.0F, 5.5F, 1.6F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -0.2F, 1.5F, 0.0F, 0.0F, 0.0F));
        // Each segment is pivoted 1.8 along a 2.0-deep parent, so neighbours overlap by 0.2, and
        // the widths narrow from 5.5 to 1.8. seg1 starts on the shield's back face at 1.5, so at
        // rest the telson tip lies 1.5 + 6 x 1.8 + 3.5 = 15.8 behind the body pivot.
        PartDefinition seg2 = seg1.addOrReplaceChild("seg2",
                CubeListBuilder.create().texOffs(28, 8).addBox(-2.5F, -1.0F, 0.0F, 5.0F, 1.6F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.8F, 0.0F, 0.0F, 0.0F));
        PartDefinition seg3 = seg2.addOrReplaceChild("seg3",
                CubeListBuilder.create().texOffs(42, 8).addBox(-2.25F, -1.0F, 0.0F, 4.5F, 1.6F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.8F, 0.0F, 0.0F, 0.0F));
        PartDefinition seg4 = seg3.addOrReplaceChild("seg4",
                CubeListBuilder.create().texOffs(0, 12).addBox(-1.75F, -1.0F, 0.0F, 3.5F, 1.6F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.8F, 0.0F, 0.0F, 0.0F));
        PartDefinition seg5 = seg4.addOrReplaceChild("seg5",
                CubeListBuilder.create().texOffs(11, 12).addBox(-1.25F, -1.0F, 0.0F, 2.5F, 1.6F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.8F, 0.0F, 0.0F, 0.0F));
        PartDefinition seg6 = seg5.addOrReplaceChild("seg6",
                CubeListBuilder.create().texOffs(36, 12).addBox(-0.9F, -1.0F, 0.0F, 1.8F, 1.6F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.8F, 0.0F, 0.0F, 0.0F));
        seg6.addOrReplaceChild("telson",
                CubeListBuilder.create().texOffs(24, 0).addBox(-0.5F, -0.4F, 0.0F, 1.0F, 0.8F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.8F, 0.0F, 0.0F, 0.0F));
        // Left legs 1 and 3 share one zRot (-2.0861) but swap the signs of xRot (-0.4627 and
        // +0.4627) and yRot (-0.4154 and +0.4154). So the two legs are mirror images of each other
        // front to back.
        PartDefinition leftLeg1Upper = body.addOrReplaceChild("left_leg_1_upper",
                CubeListBuilder.create().texOffs(44, 12).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.8F, 0.6F),
                PartPose.offsetAndRotation(2.0F, 1.0F, -3.0F, -0.4627F, -0.4154F, -2.0861F));
        // The knee offset of 2.5 is the far end of the upper box (-0.3 + 2.8), and the lower box
        // runs 3.5 beyond it.
        leftLeg1Upper.addOrReplaceChild("left_leg_1_lower",
                CubeListBuilder.create().texOffs(33, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 3.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.8414F));
        // Worked pose for leg 2, which only rolls. zRot -2.3027 aims the upper leg's +y at about
        // (0.74, -0.67), which is outward and up because -y is up, so the knee sits near (1.86,
        // -1.67) from the hip. The lower leg's net roll of -2.3027 + 2.0896 = -0.2131 points
        // almost straight down, so its tip ends about 2.6 out and 1.75 below the hip.
        PartDefinition leftLeg2Upper = body.addOrReplaceChild("left_leg_2_upper",
                CubeListBuilder.create().texOffs(47, 12).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.8F, 0.6F),
                PartPose.offsetAndRotation(2.4F, 1.0F, -1.8F, 0.0F, 0.0F, -2.3027F));
        leftLeg2Upper.addOrReplaceChild("left_leg_2_lower",
                CubeListBuilder.create().texOffs(35, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 3.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 2.0896F));
        PartDefinition leftLeg3Upper = body.addOrReplaceChild("left_leg_3_upper",
                CubeListBuilder.create().texOffs(50, 12).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.8F, 0.6F),
                PartPose.offsetAndRotation(2.6F, 1.0F, -0.4F, 0.4627F, 0.4154F, -2.0861F));
        leftLeg3Upper.addOrReplaceChild("left_leg_3_lower",
                CubeListBuilder.create().texOffs(37, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 3.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.8414F));
        // Each right leg equals the mirror of its left leg even though the angles differ. For leg
        // 1, -2.6788 = 0.4627 - pi and -1.0555 = 2.0861 - pi. Under ModelPart's z-then-y-then-x
        // order, these reduce to the mirrored left pose plus a half turn about the leg's own y
        // axis. That turn keeps the leg's direction and makes the shared positive lower zRot bend
        // the mirrored way. Because the boxes are square in x and z, the turn only swaps their
        // faces.
        PartDefinition rightLeg1Upper = body.addOrReplaceChild("right_leg_1_upper",
                CubeListBuilder.create().texOffs(53, 12).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.8F, 0.6F),
                PartPose.offsetAndRotation(-2.0F, 1.0F, -3.0F, -2.6788F, -0.4154F, -1.0555F));
        rightLeg1Upper.addOrReplaceChild("right_leg_1_lower",
                CubeListBuilder.create().texOffs(39, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 3.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.8414F));
        PartDefinition rightLeg2Upper = body.addOrReplaceChild("right_leg_2_upper",
                CubeListBuilder.create().texOffs(56, 12).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.8F, 0.6F),
                PartPose.offsetAndRotation(-2.4F, 1.0F, -1.8F, 3.1416F, 0.0F, -0.8388F));
        rightLeg2Upper.addOrReplaceChild("right_leg_2_lower",
                CubeListBuilder.create().texOffs(41, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 3.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 2.0896F));
        PartDefinition rightLeg3Upper = body.addOrReplaceChild("right_leg_3_upper",
                CubeListBuilder.create().texOffs(59, 12).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.8F, 0.6F),
                PartPose.offsetAndRotation(-2.6F, 1.0F, -0.4F, 2.6788F, 0.4154F, -1.0555F));
        rightLeg3Upper.addOrReplaceChild("right_leg_3_lower",
                CubeListBuilder.create().texOffs(43, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 3.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.8414F));

        return mesh;
    }

    private AdelophthalmusMesh() {}
}
