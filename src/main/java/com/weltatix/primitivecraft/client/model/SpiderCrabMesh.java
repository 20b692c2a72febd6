/*
 * Builds the block-model geometry for a many-legged creature as a tree of named parts under one
 * body part. Two three-segment claws and eight two-segment legs hang from that body. Each call to
 * create() makes a new MeshDefinition and shares no state. The texture-size constants give the
 * atlas that the texOffs coordinates are laid out on. Every child pose is relative to its parent's
 * pivot, so moving or rotating a parent carries everything below it.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class SpiderCrabMesh {
  /**
   * Every texOffs in create() is laid out to fit a 128 by 64 atlas. A box of size w×h×d takes a UV
   * block 2(w+d) wide and d+h tall. So the 10×5×10 shell at texOffs(80, 0) covers columns 80 to
   * 120 and rows 0 to 15, and the 2×12.5×2 leg at texOffs(120, 0) fills columns 120 to 128
   * exactly.
   */
  public static final int TEXTURE_WIDTH = 128;
  public static final int TEXTURE_HEIGHT = 64;

  /**
   * Offsets are in model pixels and rotations in radians. addOrReplaceChild keys each part by its
   * string name, so reusing a name under the same parent would replace the earlier part and its
   * children.
   */
  public static MeshDefinition create() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    // All the carapace boxes below belong to this single part, pivoted at y 13, so they move as
    // one piece and never articulate among themselves.
    PartDefinition body =
        root.addOrReplaceChild(
            "body",
            CubeListBuilder.create()
                .texOffs(80, 0)
                .addBox(-5.0F, -3.0F, -5.0F, 10.0F, 5.0F, 10.0F)
                .texOffs(0, 33)
                .addBox(-3.0F, -2.5F, -8.0F, 6.0F, 4.0F, 3.0F)
                .texOffs(64, 33)
                .addBox(-2.0F, -2.0F, -10.0F, 1.0F, 1.0F, 2.0F)
                .texOffs(70, 33)
                .addBox(1.0F, -2.0F, -10.0F, 1.0F, 1.0F, 2.0F)
                .texOffs(76, 33)
                .addBox(-2.5F, -2.5F, -8.5F, 1.0F, 1.0F, 1.0F)
                .texOffs(80, 33)
                .addBox(1.5F, -2.5F, -8.5F, 1.0F, 1.0F, 1.0F)
                .texOffs(60, 18)
                .addBox(-4.0F, 2.0F, -4.0F, 8.0F, 1.0F, 8.0F)
                .texOffs(84, 33)
                .addBox(-3.0F, -4.0F, -3.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(88, 33)
                .addBox(2.0F, -4.0F, -3.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(92, 33)
                .addBox(-0.5F, -4.0F, 0.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(96, 33)
                .addBox(-4.0F, -4.0F, 1.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(100, 33)
                .addBox(3.0F, -4.0F, 1.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(104, 33)
                .addBox(-0.5F, -4.0F, 3.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(18, 33)
                .addBox(-3.0F, -5.0F, -1.0F, 3.0F, 2.0F, 3.0F)
                .texOffs(30, 33)
                .addBox(1.0F, -4.5F, 1.5F, 3.0F, 1.5F, 2.0F)
                .texOffs(56, 33)
                .addBox(-1.0F, -5.0F, 2.5F, 2.0F, 1.0F, 2.0F),
            PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.0F, 0.0F, 0.0F));

    // The claw chain is cheliped, hand, pincer, and each pivot sits at the far end of its parent's
    // box. The cheliped box runs z from -11 to 0, so the hand is offset to z -11. The hand box is
    // 7 deep, so the pincer sits at z -7. Changing a box length without moving the child's offset
    // leaves a gap or an overlap.
    PartDefinition leftCheliped =
        body.addOrReplaceChild(
            "left_cheliped",
            CubeListBuilder.create()
                .texOffs(8, 18)
                .addBox(-1.0F, -1.0F, -11.0F, 2.0F, 2.0F, 11.0F),
            PartPose.offsetAndRotation(2.5F, 1.0F, -6.5F, 0.12F, 0.28F, 0.0F));
    PartDefinition leftHand =
        leftCheliped.addOrReplaceChild(
            "left_hand",
            CubeListBuilder.create()
                .texOffs(92, 18)
                .addBox(-1.0F, -1.0F, -7.0F, 2.0F, 2.0F, 7.0F),
            PartPose.offsetAndRotation(0.0F, 0.0F, -11.0F, 0.4F, -0.35F, 0.0F));
    leftHand.addOrReplaceChild(
        "left_pincer",
        CubeListBuilder.create()
            .texOffs(40, 33)
            .addBox(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F),
        PartPose.offsetAndRotation(0.0F, 0.0F, -7.0F, 0.1F, 0.0F, 0.0F));

    // Mirror of the left claw: the x offset and the yaw (the second rotation) change sign, while
    // the pitch of 0.12 stays the same. The hand below likewise flips its yaw from -0.35 to 0.35.
    PartDefinition rightCheliped =
        body.addOrReplaceChild(
            "right_cheliped",
            CubeListBuilder.create()
                .texOffs(34, 18)
                .addBox(-1.0F, -1.0F, -11.0F, 2.0F, 2.0F, 11.0F),
            PartPose.offsetAndRotation(-2.5F, 1.0F, -6.5F, 0.12F, -0.28F, 0.0F));
    PartDefinition rightHand =
        rightCheliped.addOrReplaceChild(
            "right_hand",
            CubeListBuilder.create()
                .texOffs(110, 18)
                .addBox(-1.0F, -1.0F, -7.0F, 2.0F, 2.0F, 7.0F),
            PartPose.offsetAndRotation(0.0F, 0.0F, -11.0F, 0.4F, 0.35F, 0.0F));
    rightHand.addOrReplaceChild(
        "right_pincer",
        CubeListBuilder.create()
            .texOffs(48, 33)
            .addBox(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F),
        PartPose.offsetAndRotation(0.0F, 0.0F, -7.0F, 0.1F, 0.0F, 0.0F));

    // Each leg is an upper segment on the body with one lower child, and the child's y offset
    // equals the upper box's far end. Here the box starts at y -0.5 with height 13.5, so it ends
    // at 13, where the lower part is pivoted.
    PartDefinition leftLeg1Upper =
        body.addOrReplaceChild(
            "left_leg_1_upper",
            CubeListBuilder.create()
                .texOffs(32, 0)
                .addBox(-1.0F, -0.5F, -1.0F, 2.0F, 13.5F, 2.0F),
            PartPose.offsetAndRotation(4.5F, 1.5F, -4.0F, -0.3543F, -0.1807F, -1.8056F));
    leftLeg1Upper.addOrReplaceChild(
        "left_leg_1_lower",
        CubeListBuilder.create()
            .texOffs(0, 0)
            .addBox(-0.5F, -0.5F, -0.5F, 1.0F, 16.5F, 1.0F),
        PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.0F, 0.0F, 1.2236F));

    PartDefinition leftLeg2Upper =
        body.addOrReplaceChild(
            "left_leg_2_upper",
            CubeListBuilder.create()
                .texOffs(40, 0)
                .addBox(-1.0F, -0.5F, -1.0F, 2.0F, 13.5F, 2.0F),
            PartPose.offsetAndRotation(5.0F, 1.5F, -1.5F, -0.1153F, -0.0447F, -1.7856F));
    leftLeg2Upper.addOrReplaceChild(
        "left_leg_2_lower",
        CubeListBuilder.create()
            .texOffs(4, 0)
            .addBox(-0.5F, -0.5F, -0.5F, 1.0F, 16.5F, 1.0F),
        PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.0F, 0.0F, 1.0732F));

    PartDefinition leftLeg3Upper =
        body.addOrReplaceChild(
            "left_leg_3_upper",
            CubeListBuilder.create()
                .texOffs(48, 0)
                .addBox(-1.0F, -0.5F, -1.0F, 2.0F, 13.5F, 2.0F),
            PartPose.offsetAndRotation(5.0F, 1.5F, 1.0F, 0.1153F, 0.0447F, -1.7856F));
    leftLeg3Upper.addOrReplaceChild(
        "left_leg_3_lower",
        CubeListBuilder.create()
            .texOffs(8, 0)
            .addBox(-0.5F, -0.5F, -0.5F, 1.0F, 16.5F, 1.0F),
        PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.0F, 0.0F, 1.0732F));

    // The rear pair is one pixel shorter. The upper box height is 12.5, ending at y 12, so its
    // lower part is offset 12 instead of 13 and is 15.5 long rather than 16.5.
    PartDefinition leftLeg4Upper =
        body.addOrReplaceChild(
            "left_leg_4_upper",
            CubeListBuilder.create()
                .texOffs(120, 0)
                .addBox(-1.0F, -0.5F, -1.0F, 2.0F, 12.5F, 2.0F),
            PartPose.offsetAndRotation(4.5F, 1.5F, 3.5F, 0.3617F, 0.1564F, -1.7488F));
    leftLeg4Upper.addOrReplaceChild(
        "left_leg_4_lower",
        CubeListBuilder.create()
            .texOffs(24, 0)
            .addBox(-0.5F, -0.5F, -0.5F, 1.0F, 15.5F, 1.0F),
        PartPose.offsetAndRotation(0.0F, 12.0F, 0.0F, 0.0F, 0.0F, 1.1416F));

    // Right upper legs do not just flip signs of the left angles. Pitch is -π minus the left pitch
    // for legs 1 and 2 (−3.1416 + 0.3543 = −2.7873) and π minus it for legs 3 and 4. Roll is −π
    // minus the left roll (−3.1416 + 1.8056 = −1.336), and yaw keeps its sign. Retuning one side
    // needs the matching change on the other.
    PartDefinition rightLeg1Upper =
        body.addOrReplaceChild(
            "right_leg_1_upper",
            CubeListBuilder.create()
                .texOffs(56, 0)
                .addBox(-1.0F, -0.5F, -1.0F, 2.0F, 13.5F, 2.0F),
            PartPose.offsetAndRotation(-4.5F, 1.5F, -4.0F, -2.7873F, -0.1807F, -1.336F));
    // Lower segments keep the same roll as their left counterparts (1.2236 here), because that
    // roll is applied in the upper leg's own, already rotated frame.
    rightLeg1Upper.addOrReplaceChild(
        "right_leg_1_lower",
        CubeListBuilder.create()
            .texOffs(12, 0)
            .addBox(-0.5F, -0.5F, -0.5F, 1.0F, 16.5F, 1.0F),
        PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.0F, 0.0F, 1.2236F));

    PartDefinition rightLeg2Upper =
        body.addOrReplaceChild(
            "right_leg_2_upper",
            CubeListBuilder.create()
                .texOffs(64, 0)
                .addBox(-1.0F, -0.5F, -1.0F, 2.0F, 13.5F, 2.0F),
            PartPose.offsetAndRotation(-5.0F, 1.5F, -1.5F, -3.0263F, -0.0447F, -1.356F));
    rightLeg2Upper.addOrReplaceChild(
        "right_leg_2_lower",
        CubeListBuilder.create()
            .texOffs(16, 0)
            .addBox(-0.5F, -0.5F, -0.5F, 1.0F, 16.5F, 1.0F),
        PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.0F, 0.0F, 1.0732F));

    PartDefinition rightLeg3Upper =
        body.addOrReplaceChild(
            "right_leg_3_upper",
            CubeListBuilder.create()
                .texOffs(72, 0)
                .addBox(-1.0F, -0.5F, -1.0F, 2.0F, 13.5F, 2.0F),
            PartPose.offsetAndRotation(-5.0F, 1.5F, 1.0F, 3.0263F, 0.0447F, -1.356F));
    rightLeg3Upper.addOrReplaceChild(
        "right_leg_3_lower",
        CubeListBuilder.create()
            .texOffs(20, 0)
            .addBox(-0.5F, -0.5F, -0.5F, 1.0F, 16.5F, 1.0F),
        PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.0F, 0.0F, 1.0732F));

    PartDefinition rightLeg4Upper =
        body.addOrReplaceChild(
            "right_leg_4_upper",
            CubeListBuilder.create()
                .texOffs(0, 18)
                .addBox(-1.0F, -0.5F, -1.0F, 2.0F, 12.5F, 2.0F),
            PartPose.offsetAndRotation(-4.5F, 1.5F, 3.5F, 2.7799F, 0.1564F, -1.3928F));
    rightLeg4Upper.addOrReplaceChild(
        "right_leg_4_lower",
        CubeListBuilder.create()
            .texOffs(28, 0)
            .addBox(-0.5F, -0.5F, -0.5F, 1.0F, 15.5F, 1.0F),
        PartPose.offsetAndRotation(0.0F, 12.0F, 0.0F, 0.0F, 0.0F, 1.1416F));

    return mesh;
  }

  /**
   * The class holds only static members, so no instances are made.
   */
  private SpiderCrabMesh() {}
}
