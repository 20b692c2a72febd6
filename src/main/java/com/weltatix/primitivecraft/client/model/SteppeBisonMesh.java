/*
 * Builds the block-model geometry for a quadruped as a part tree rooted at one body part. The body
 * carries a neck and head with ears and two-segment horns, a two-segment tail, and four
 * three-segment legs. Each call to create() returns a new MeshDefinition with no shared state.
 * Every pose is relative to its parent's pivot, so rotations stack down each chain.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class SteppeBisonMesh {
  /**
   * The texOffs values in create() are laid out on this square 128×128 atlas. The 13-cube torso at
   * texOffs(0, 0) takes a UV block 2(13+13) = 52 wide and 13+13 = 26 tall. That is why the next
   * box starts at column 52 and another at row 26.
   */
  public static final int TEXTURE_WIDTH = 128;
  public static final int TEXTURE_HEIGHT = 128;

  public static MeshDefinition create() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    // Besides the solid torso, hump and rump boxes, the body carries three zero-thickness panels:
    // one at the front with depth 0 and two at the sides with width 0. They sit 0.05 outside the
    // torso faces at z -15 and x ±6.5. Coinciding surfaces would flicker in the depth test.
    PartDefinition body =
        root.addOrReplaceChild(
            "body",
            CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-6.5F, -5.0F, -15.0F, 13.0F, 13.0F, 13.0F)
                .texOffs(26, 61)
                .addBox(-6.0F, -8.5F, -14.0F, 12.0F, 5.0F, 8.0F)
                .texOffs(64, 75)
                .addBox(-5.0F, -7.0F, -7.0F, 10.0F, 4.0F, 5.0F)
                .texOffs(94, 75)
                .addBox(-4.5F, -5.5F, -3.0F, 9.0F, 3.0F, 5.0F)
                .texOffs(52, 0)
                .addBox(-5.5F, -3.5F, -3.0F, 11.0F, 11.0F, 11.0F)
                .texOffs(64, 26)
                .addBox(-5.0F, -3.5F, 7.0F, 10.0F, 10.0F, 7.0F)
                .texOffs(0, 85)
                .addBox(-6.5F, 4.0F, -15.05F, 13.0F, 7.0F, 0.0F)
                .texOffs(96, 0)
                .addBox(6.55F, 4.0F, -15.0F, 0.0F, 7.0F, 12.0F)
                .texOffs(0, 26)
                .addBox(-6.55F, 4.0F, -15.0F, 0.0F, 7.0F, 12.0F),
            PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 0.0F));

    // The neck and head each pitch by 0.5, and a child's rotation composes with its parent's, so
    // the head ends up turned 1.0 radian relative to the body. The head pivot at z -5.5 lies
    // inside the neck box, which spans z -6 to 1.
    PartDefinition neck =
        body.addOrReplaceChild(
            "neck",
            CubeListBuilder.create()
                .texOffs(0, 45)
                .addBox(-4.5F, -4.0F, -6.0F, 9.0F, 9.0F, 7.0F),
            PartPose.offsetAndRotation(0.0F, -2.0F, -14.0F, 0.5F, 0.0F, 0.0F));

    PartDefinition head =
        neck.addOrReplaceChild(
            "head",
            CubeListBuilder.create()
                .texOffs(68, 45)
                .addBox(-4.0F, -4.5F, -5.0F, 8.0F, 8.0F, 6.0F)
                .texOffs(66, 61)
                .addBox(-4.5F, -6.5F, -5.5F, 9.0F, 4.0F, 6.0F)
                .texOffs(96, 61)
                .addBox(-2.5F, -1.5F, -9.0F, 5.0F, 6.0F, 4.0F)
                .texOffs(0, 75)
                .addBox(-2.0F, 3.5F, -8.0F, 4.0F, 6.0F, 4.0F),
            PartPose.offsetAndRotation(0.0F, 2.5F, -5.5F, 0.5F, 0.0F, 0.0F));
    // Ears and horns come in mirrored pairs. The right one negates the x offset, the nonzero y and
    // z rotations, and the box's x range (0 to 2 becomes -2 to 0), so each part grows outward from
    // its pivot.
    head.addOrReplaceChild(
        "left_ear",
        CubeListBuilder.create().texOffs(114, 85).addBox(0.0F, -0.5F, -1.0F, 2.0F, 1.0F, 2.0F),
        PartPose.offsetAndRotation(4.0F, -2.5F, -2.5F, 0.0F, 0.0F, 0.4F));
    head.addOrReplaceChild(
        "right_ear",
        CubeListBuilder.create().texOffs(0, 92).addBox(-2.0F, -0.5F, -1.0F, 2.0F, 1.0F, 2.0F),
        PartPose.offsetAndRotation(-4.0F, -2.5F, -2.5F, 0.0F, 0.0F, -0.4F));

    PartDefinition leftHorn =
        head.addOrReplaceChild(
            "left_horn",
            CubeListBuilder.create().texOffs(90, 85).addBox(0.0F, -1.0F, -1.0F, 4.0F, 2.0F, 2.0F),
            PartPose.offsetAndRotation(3.8F, -3.5F, -2.0F, 0.0F, -0.3F, -0.25F));
    // The tip is pivoted at x 3.8 on a horn box that runs from 0 to 4, so the two pieces overlap
    // by 0.2 at the joint where the tip bends by -0.55 yaw and -1.05 roll.
    leftHorn.addOrReplaceChild(
        "left_horn_tip",
        CubeListBuilder.create().texOffs(8, 92).addBox(0.0F, -0.5F, -0.5F, 4.0F, 1.0F, 1.0F),
        PartPose.offsetAndRotation(3.8F, 0.0F, 0.0F, 0.0F, -0.55F, -1.05F));

    PartDefinition rightHorn =
        head.addOrReplaceChild(
            "right_horn",
            CubeListBuilder.create().texOffs(102, 85).addBox(-4.0F, -1.0F, -1.0F, 4.0F, 2.0F, 2.0F),
            PartPose.offsetAndRotation(-3.8F, -3.5F, -2.0F, 0.0F, 0.3F, 0.25F));
    rightHorn.addOrReplaceChild(
        "right_horn_tip",
        CubeListBuilder.create().texOffs(18, 92).addBox(-4.0F, -0.5F, -0.5F, 4.0F, 1.0F, 1.0F),
        PartPose.offsetAndRotation(-3.8F, 0.0F, 0.0F, 0.0F, 0.55F, 1.05F));

    // The tail hangs from the back face of the rump box, which spans z 7 to 14. Its own box runs y
    // 0 to 7, and the tuft is pivoted at 6.5, overlapping the last half pixel.
    PartDefinition tail =
        body.addOrReplaceChild(
            "tail",
            CubeListBuilder.create()
                .texOffs(122, 75)
                .addBox(-0.5F, 0.0F, -0.5F, 1.0F, 7.0F, 1.0F),
            PartPose.offsetAndRotation(0.0F, -2.5F, 14.0F, 0.15F, 0.0F, 0.0F));
    tail.addOrReplaceChild(
        "tail_tuft",
        CubeListBuilder.create().texOffs(82, 85).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 4.0F, 2.0F),
        PartPose.offsetAndRotation(0.0F, 6.5F, 0.0F, 0.0F, 0.0F, 0.0F));

    // Front legs are three-level chains whose pitches sum to zero: -0.2571 + 0.5582 - 0.3011 = 0,
    // so the foot stays level with the body while the joints bend. Each child sits at the bottom
    // of its parent's box. The upper box spans y -4 to 7, so the lower part is offset 7. The lower
    // box spans -1 to 6, so the foot is at 6.
    PartDefinition leftFrontUpper =
        body.addOrReplaceChild(
            "left_front_upper",
            CubeListBuilder.create()
                .texOffs(32, 45)
                .addBox(-2.0F, -4.0F, -2.5F, 4.0F, 11.0F, 5.0F)
                .texOffs(96, 45)
                .addBox(-3.0F, -3.0F, -3.5F, 6.0F, 7.0F, 7.0F),
            PartPose.offsetAndRotation(3.8F, 4.5F, -9.5F, -0.2571F, 0.0F, 0.0F));
    PartDefinition leftFrontLower =
        leftFrontUpper.addOrReplaceChild(
            "left_front_lower",
            CubeListBuilder.create().texOffs(16, 75).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 7.0F, 3.0F),
            PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, 0.5582F, 0.0F, 0.0F));
    leftFrontLower.addOrReplaceChild(
        "left_front_foot",
        CubeListBuilder.create().texOffs(26, 85).addBox(-1.5F, 0.0F, -2.5F, 3.0F, 2.0F, 4.0F),
        PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.3011F, 0.0F, 0.0F));

    PartDefinition rightFrontUpper =
        body.addOrReplaceChild(
            "right_front_upper",
            CubeListBuilder.create()
                .texOffs(50, 45)
                .addBox(-2.0F, -4.0F, -2.5F, 4.0F, 11.0F, 5.0F)
                .texOffs(0, 61)
                .addBox(-3.0F, -3.0F, -3.5F, 6.0F, 7.0F, 7.0F),
            PartPose.offsetAndRotation(-3.8F, 4.5F, -9.5F, -0.2571F, 0.0F, 0.0F));
    PartDefinition rightFrontLower =
        rightFrontUpper.addOrReplaceChild(
            "right_front_lower",
            CubeListBuilder.create().texOffs(28, 75).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 7.0F, 3.0F),
            PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, 0.5582F, 0.0F, 0.0F));
    rightFrontLower.addOrReplaceChild(
        "right_front_foot",
        CubeListBuilder.create().texOffs(40, 85).addBox(-1.5F, 0.0F, -2.5F, 3.0F, 2.0F, 4.0F),
        PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.3011F, 0.0F, 0.0F));

    // Hind legs bend the opposite way but also cancel out: 0.3639 - 0.7921 + 0.4282 = 0. The upper
    // box runs y -5 to 7, reaching one pixel higher than the front one, so the lower part is still
    // offset 7.
    PartDefinition leftHindUpper =
        body.addOrReplaceChild(
            "left_hind_upper",
            CubeListBuilder.create().texOffs(24, 26).addBox(-2.0F, -5.0F, -3.0F, 4.0F, 12.0F, 6.0F),
            PartPose.offsetAndRotation(3.5F, 5.0F, 10.5F, 0.3639F, 0.0F, 0.0F));
    PartDefinition leftHindLower =
        leftHindUpper.addOrReplaceChild(
            "left_hind_lower",
            CubeListBuilder.create().texOffs(40, 75).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 7.0F, 3.0F),
            PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, -0.7921F, 0.0F, 0.0F));
    leftHindLower.addOrReplaceChild(
        "left_hind_foot",
        CubeListBuilder.create().texOffs(54, 85).addBox(-1.5F, 0.0F, -2.5F, 3.0F, 2.0F, 4.0F),
        PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.4282F, 0.0F, 0.0F));

    PartDefinition rightHindUpper =
        body.addOrReplaceChild(
            "right_hind_upper",
            CubeListBuilder.create().texOffs(44, 26).addBox(-2.0F, -5.0F, -3.0F, 4.0F, 12.0F, 6.0F),
            PartPose.offsetAndRotation(-3.5F, 5.0F, 10.5F, 0.3639F, 0.0F, 0.0F));
    PartDefinition rightHindLower =
        rightHindUpper.addOrReplaceChild(
            "right_hind_lower",
            CubeListBuilder.create().texOffs(52, 75).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 7.0F, 3.0F),
            PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, -0.7921F, 0.0F, 0.0F));
    rightHindLower.addOrReplaceChild(
        "right_hind_foot",
        CubeListBuilder.create().texOffs(68, 85).addBox(-1.5F, 0.0F, -2.5F, 3.0F, 2.0F, 4.0F),
        PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.4282F, 0.0F, 0.0F));

    return mesh;
  }

  /**
   * Static members only, so the class is never instantiated.
   */
  private SteppeBisonMesh() {}
}
