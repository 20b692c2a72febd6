/*
 * Builds the part tree for a scorpion model, in which one body part at the root carries the front
 * box and every other part is a descendant of it. The mesosoma continues backward, and the tail
 * chain hangs from its rear, each segment pitching further until the telson points forward over
 * the back. Two pedipalp chains reach forward from the front, each ending in a hand and pincer.
 * Eight legs hang from the body in upper and lower pairs. create returns a new MeshDefinition each
 * call, and all its angles are the rest pose.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Pulmonoscorpius mesh: a giant Carboniferous scorpion. The prosoma carries the mesosoma with the
 * five-segment tail and telson, the pedipalps (arm, forearm, hand, pincer) and the eight
 * PulmonoscorpiusGait legs.
 */
public final class PulmonoscorpiusMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * The 8.4 by 2.8 by 8 mesosoma at (0, 0) unwraps to 32.8 by 10.8, so the prosoma can start at
     * u 33 and the second row at v 11.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * Offsets are relative to the parent's pivot, with y growing downward. Rotations are in
     * radians, and a part's pose applies to every descendant.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Prosoma pivot at the PulmonoscorpiusGait rest (y 18.5, z -2).
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // prosoma
                        .texOffs(33, 0).addBox(-4.0F, -1.5F, -4.0F, 8.0F, 3.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 18.5F, -2.0F, 0.0F, 0.0F, 0.0F));
        // The z offset of 3 is the prosoma box's back face, since that box spans -4 to 3. The
        // mesosoma then runs 8 further back.
        PartDefinition mesosoma = body.addOrReplaceChild("mesosoma",
                CubeListBuilder.create()
                        // broad plated mesosoma
                        .texOffs(0, 0).addBox(-4.2F, -1.5F, 0.0F, 8.4F, 2.8F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F));
        // Metasoma: five tail segments curling up and forward over the back, ending in the telson.
        PartDefinition tail1 = mesosoma.addOrReplaceChild("tail1",
                CubeListBuilder.create().texOffs(28, 11).addBox(-1.5F, -1.5F, 0.0F, 3.0F, 2.6F, 3.5F),
                PartPose.offsetAndRotation(0.0F, -0.5F, 7.5F, 0.9F, 0.0F, 0.0F));
        // Each segment sits 3.3 along its parent's 3.5-deep box, overlapping by 0.2. Only xRot is
        // used, so pitches add: 0.9 at tail1, then 1.25, 1.6, 1.95 and 2.3 at tail5. Past pi/2 a
        // segment's +z length points forward; at 2.3 it runs about -0.67 in z and 0.75 upward.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(41, 11).addBox(-1.4F, -1.4F, 0.0F, 2.8F, 2.4F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.3F, 0.35F, 0.0F, 0.0F));
        PartDefinition tail3 = tail2.addOrReplaceChild("tail3",
                CubeListBuilder.create().texOffs(54, 11).addBox(-1.3F, -1.3F, 0.0F, 2.6F, 2.2F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.3F, 0.35F, 0.0F, 0.0F));
        PartDefinition tail4 = tail3.addOrReplaceChild("tail4",
                CubeListBuilder.create().texOffs(67, 11).addBox(-1.2F, -1.2F, 0.0F, 2.4F, 2.0F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.3F, 0.35F, 0.0F, 0.0F));
        PartDefinition tail5 = tail4.addOrReplaceChild("tail5",
                CubeListBuilder.create().texOffs(79, 11).addBox(-1.1F, -1.1F, 0.0F, 2.2F, 1.8F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.3F, 0.35F, 0.0F, 0.0F));
        // The telson's extra 0.5 brings its total pitch to 2.8. Its +z length then points about
        // 0.94 forward and 0.33 up, lying over the back.
        tail5.addOrReplaceChild("telson",
                CubeListBuilder.create()
                        // venom bulb and sting
                        .texOffs(115, 11).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.3F, 0.5F, 0.0F, 0.0F));
        // The pivot sits 0.5 inside the prosoma's front face. A yRot of -0.6 angles the arm
        // outward, to about x +0.56 per unit forward.
        PartDefinition leftArm = body.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(91, 11).addBox(-0.8F, -0.8F, -4.0F, 1.6F, 1.6F, 4.0F),
                PartPose.offsetAndRotation(3.0F, 0.3F, -3.5F, 0.0F, -0.6F, 0.0F));
        // Only yaw is used along this chain, so the angles add. The forearm is at -0.6 + 1.0 =
        // 0.4, pointing back toward the midline, and the hand at -0.1, almost straight ahead.
        PartDefinition leftForearm = leftArm.addOrReplaceChild("left_forearm",
                CubeListBuilder.create().texOffs(0, 18).addBox(-0.9F, -0.9F, -3.5F, 1.8F, 1.8F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.0F, 1.0F, 0.0F));
        // The hand's offset of -3.5 is the forearm's length. The pincer hangs from the hand's
        // outer side (x 1.0) near its tip, with its own small yaw.
        PartDefinition leftHand = leftForearm.addOrReplaceChild("left_hand",
                CubeListBuilder.create().texOffs(0, 11).addBox(-1.5F, -1.2F, -4.0F, 3.0F, 2.4F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.5F, 0.0F, -0.5F, 0.0F));
        // Movable pincer finger on the outer side of the hand.
        leftHand.addOrReplaceChild("left_pincer",
                CubeListBuilder.create().texOffs(22, 18).addBox(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F),
                PartPose.offsetAndRotation(1.0F, 0.0F, -3.5F, 0.0F, 0.15F, 0.0F));
        // This mirrors the left pedipalp by negating the x offsets and every yRot. No other
        // rotation appears along this chain.
        PartDefinition rightArm = body.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(103, 11).addBox(-0.8F, -0.8F, -4.0F, 1.6F, 1.6F, 4.0F),
                PartPose.offsetAndRotation(-3.0F, 0.3F, -3.5F, 0.0F, 0.6F, 0.0F));
        PartDefinition rightForearm = rightArm.addOrReplaceChild("right_forearm",
                CubeListBuilder.create().texOffs(11, 18).addBox(-0.9F, -0.9F, -3.5F, 1.8F, 1.8F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.0F, -1.0F, 0.0F));
        // The right hand's +0.5 yaw brings the chain back to 0.1, matching the left's -0.1.
        PartDefinition rightHand = rightForearm.addOrReplaceChild("right_hand",
                CubeListBuilder.create().texOffs(14, 11).addBox(-1.5F, -1.2F, -4.0F, 3.0F, 2.4F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.5F, 0.0F, 0.5F, 0.0F));
        rightHand.addOrReplaceChild("right_pincer",
                CubeListBuilder.create().texOffs(30, 18).addBox(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F),
                PartPose.offsetAndRotation(-1.0F, 0.0F, -3.5F, 0.0F, -0.15F, 0.0F));
        // The pivots sit 0.2 outside the prosoma's side (half-width 4) and are spaced 2 apart
        // along z, starting 1 ahead of its front face. Each upper box ends at 6.0 along its own y,
        // where its lower segment attaches. Legs 0 and 3 splay forward and backward, while legs 1
        // and 2 differ only in the signs of x and y.
        PartDefinition leftLeg0Upper = body.addOrReplaceChild("left_leg0_upper",
                CubeListBuilder.create().texOffs(87, 0).addBox(-0.45F, -0.45F, -0.45F, 0.9F, 6.45F, 0.9F),
                PartPose.offsetAndRotation(4.2F, 1.0F, -5.0F, -0.4483F, -0.2802F, -1.8538F));
        // The knee's zRot acts in the upper's rotated frame, so it does not cancel the upper's
        // zRot. It bends the lower segment in the upper's local xy-plane.
        leftLeg0Upper.addOrReplaceChild("left_leg0_lower",
                CubeListBuilder.create().texOffs(63, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 7.35F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0F, 0.0F, 1.5483F));
        PartDefinition leftLeg1Upper = body.addOrReplaceChild("left_leg1_upper",
                CubeListBuilder.create().texOffs(91, 0).addBox(-0.45F, -0.45F, -0.45F, 0.9F, 6.45F, 0.9F),
                PartPose.offsetAndRotation(4.2F, 1.0F, -3.0F, -0.2268F, -0.0246F, -1.9675F));
        leftLeg1Upper.addOrReplaceChild("left_leg1_lower",
                CubeListBuilder.create().texOffs(66, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 7.35F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0F, 0.0F, 1.584F));
        PartDefinition leftLeg2Upper = body.addOrReplaceChild("left_leg2_upper",
                CubeListBuilder.create().texOffs(95, 0).addBox(-0.45F, -0.45F, -0.45F, 0.9F, 6.45F, 0.9F),
                PartPose.offsetAndRotation(4.2F, 1.0F, -1.0F, 0.2268F, 0.0246F, -1.9675F));
        leftLeg2Upper.addOrReplaceChild("left_leg2_lower",
                CubeListBuilder.create().texOffs(69, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 7.35F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0F, 0.0F, 1.584F));
        PartDefinition leftLeg3Upper = body.addOrReplaceChild("left_leg3_upper",
                CubeListBuilder.create().texOffs(99, 0).addBox(-0.45F, -0.45F, -0.45F, 0.9F, 6.45F, 0.9F),
                PartPose.offsetAndRotation(4.2F, 1.0F, 1.0F, 0.4372F, 0.2508F, -1.8379F));
        leftLeg3Upper.addOrReplaceChild("left_leg3_lower",
                CubeListBuilder.create().texOffs(72, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 7.35F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0F, 0.0F, 1.4618F));
        // The right uppers keep the left's yRot, but each xRot and zRot is pi minus the left's
        // value, reduced to the range -pi to pi. For example, pi + 1.8538 gives -1.2878 for leg 0.
        // This makes the same positive knee zRot bend each right leg into the mirror of its left
        // partner.
        PartDefinition rightLeg0Upper = body.addOrReplaceChild("right_leg0_upper",
                CubeListBuilder.create().texOffs(103, 0).addBox(-0.45F, -0.45F, -0.45F, 0.9F, 6.45F, 0.9F),
                PartPose.offsetAndRotation(-4.2F, 1.0F, -5.0F, -2.6933F, -0.2802F, -1.2878F));
        rightLeg0Upper.addOrReplaceChild("right_leg0_lower",
                CubeListBuilder.create().texOffs(75, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 7.35F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0F, 0.0F, 1.5483F));
        PartDefinition rightLeg1Upper = body.addOrReplaceChild("right_leg1_upper",
                CubeListBuilder.create().texOffs(107, 0).addBox(-0.45F, -0.45F, -0.45F, 0.9F, 6.45F, 0.9F),
                PartPose.offsetAndRotation(-4.2F, 1.0F, -3.0F, -2.9148F, -0.0246F, -1.1741F));
        rightLeg1Upper.addOrReplaceChild("right_leg1_lower",
                CubeListBuilder.create().texOffs(78, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 7.35F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0F, 0.0F, 1.584F));
        PartDefinition rightLeg2Upper = body.addOrReplaceChild("right_leg2_upper",
                CubeListBuilder.create().texOffs(111, 0).addBox(-0.45F, -0.45F, -0.45F, 0.9F, 6.45F, 0.9F),
                PartPose.offsetAndRotation(-4.2F, 1.0F, -1.0F, 2.9148F, 0.0246F, -1.1741F));
        rightLeg2Upper.addOrReplaceChild("right_leg2_lower",
                CubeListBuilder.create().texOffs(81, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 7.35F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0F, 0.0F, 1.584F));
        PartDefinition rightLeg3Upper = body.addOrReplaceChild("right_leg3_upper",
                CubeListBuilder.create().texOffs(115, 0).addBox(-0.45F, -0.45F, -0.45F, 0.9F, 6.45F, 0.9F),
                PartPose.offsetAndRotation(-4.2F, 1.0F, 1.0F, 2.7044F, 0.2508F, -1.3037F));
        rightLeg3Upper.addOrReplaceChild("right_leg3_lower",
                CubeListBuilder.create().texOffs(84, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 7.35F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0F, 0.0F, 1.4618F));

        // The sheet size still comes from the constants above, so resizing boxes or moving texOffs
        // must keep each unwrap inside 128 by 64.
        return mesh;
    }

    /**
     * The class has only static members, so it is never instantiated.
     */
    private PulmonoscorpiusMesh() {}
}
