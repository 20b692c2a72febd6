/*
 * Builds a new Meganeura part tree on each call to create, with nothing kept between calls. The
 * thorax is the root part; a head goes forward, a four-segment abdomen chains backward, and four
 * flat wings and six two-part legs hang from its sides. Every child offset is measured from its
 * parent's pivot, so each abdomen segment moves everything behind it. Left and right parts are
 * mirrored pairs differing in x sign, roll or yaw sign, and texOffs, all placed on a 128 by 64
 * sheet.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Meganeura mesh: a giant griffinfly. The thorax carries the head, the four-part abdomen, two pairs
 * of long wings and three pairs of two-part legs. Z- is forward.
 */
public final class MeganeuraMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * The long wings set the width: an 18 by 0 by 3.5 forewing unwraps to 2(18+3.5) = 43 wide. The
     * left one at u 74 reaches u 117, and the two hindwings at u 43 and 85 take 42 each, ending at
     * u 127.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * The method builds parents before children, since every addOrReplaceChild call needs the
     * parent's PartDefinition.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Thorax pivot at y 16; the long abdomen chains back along +z and the wings spread along x.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // thorax
                        .texOffs(0, 0).addBox(-1.5F, -1.5F, -2.5F, 3.0F, 3.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 16.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head pivots on the thorax's front face at z -2.5, 0.5 up. At 3.6 wide it is broader
        // than the 3-wide thorax, and its 2-deep box runs forward.
        body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // head with the great compound eyes
                        .texOffs(62, 0).addBox(-1.8F, -1.5F, -2.0F, 3.6F, 2.6F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -2.5F, 0.0F, 0.0F, 0.0F));
        // The abdomen starts at the thorax back face, z 2.5. Each segment box is 4.2 long but the
        // next pivot sits at 4.0, so neighbours overlap by 0.2. The widths step down by 0.25 (1.6,
        // 1.35, 1.1, 0.85), each centred by its half-width. The tip lands at z 2.5 + 3·4 + 4.2 =
        // 18.7.
        PartDefinition abdomen1 = body.addOrReplaceChild("abdomen1",
                CubeListBuilder.create().texOffs(16, 0).addBox(-0.8F, -0.8F, 0.0F, 1.6F, 1.6F, 4.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.5F, 0.0F, 0.0F, 0.0F));
        PartDefinition abdomen2 = abdomen1.addOrReplaceChild("abdomen2",
                CubeListBuilder.create().texOffs(28, 0).addBox(-0.675F, -0.675F, 0.0F, 1.35F, 1.35F, 4.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition abdomen3 = abdomen2.addOrReplaceChild("abdomen3",
                CubeListBuilder.create().texOffs(40, 0).addBox(-0.55F, -0.55F, 0.0F, 1.1F, 1.1F, 4.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, 0.0F, 0.0F, 0.0F));
        abdomen3.addOrReplaceChild("abdomen4",
                CubeListBuilder.create().texOffs(51, 0).addBox(-0.425F, -0.425F, 0.0F, 0.85F, 0.85F, 4.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, 0.0F, 0.0F, 0.0F));
        // Four long narrow wings spread flat along x.
        body.addOrReplaceChild("left_forewing",
                CubeListBuilder.create().texOffs(74, 0).addBox(0.0F, 0.0F, -0.5F, 18.0F, 0.0F, 3.5F),
                PartPose.offsetAndRotation(1.5F, -1.5F, -1.8F, 0.0F, 0.0F, 0.0F));
        // The wings hinge at the thorax side x ±1.5 and extend outward from it, so the forewings
        // reach x ±19.5. The forewing box covers z -2.3 to 1.2 in body space.
        body.addOrReplaceChild("right_forewing",
                CubeListBuilder.create().texOffs(0, 8).addBox(-18.0F, 0.0F, -0.5F, 18.0F, 0.0F, 3.5F),
                PartPose.offsetAndRotation(-1.5F, -1.5F, -1.8F, 0.0F, 0.0F, 0.0F));
        // The hindwings sit 0.1 lower than the forewings (y -1.4 against -1.5) and span z 0 to
        // 4.5. Where they overlap the forewings in z, the planes do not coincide. They reach x
        // ±18.5.
        body.addOrReplaceChild("left_hindwing",
                CubeListBuilder.create().texOffs(43, 8).addBox(0.0F, 0.0F, -0.5F, 17.0F, 0.0F, 4.0F),
                PartPose.offsetAndRotation(1.5F, -1.4F, 0.5F, 0.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("right_hindwing",
                CubeListBuilder.create().texOffs(85, 8).addBox(-17.0F, 0.0F, -0.5F, 17.0F, 0.0F, 4.0F),
                PartPose.offsetAndRotation(-1.5F, -1.4F, 0.5F, 0.0F, 0.0F, 0.0F));
        // The upper leg segments pivot at x ±1.2, just inside the thorax underside at y 1.2. The
        // pairs stand at z -1.8, -0.5 and 0.8, 1.3 apart, which is closer than the 1.5 spacing
        // used on the thorax-sized Mazothairos.
        PartDefinition leftLeg0 = body.addOrReplaceChild("left_leg0",
                CubeListBuilder.create().texOffs(0, 12).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(1.2F, 1.2F, -1.8F, 0.0F, 0.0F, -0.6F));
        // The tip pivots at 2.4 on a 2.5-long upper box, overlapping it by 0.1. A roll of 1.0
        // against the upper's -0.6 nets 0.4 at the tip. The right legs negate both rolls.
        leftLeg0.addOrReplaceChild("left_leg0_tip",
                CubeListBuilder.create().texOffs(2, 12).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 2.5F, 0.3F),
                PartPose.offsetAndRotation(0.0F, 2.4F, 0.0F, 0.0F, 0.0F, 1.0F));
        PartDefinition rightLeg0 = body.addOrReplaceChild("right_leg0",
                CubeListBuilder.create().texOffs(4, 12).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(-1.2F, 1.2F, -1.8F, 0.0F, 0.0F, 0.6F));
        rightLeg0.addOrReplaceChild("right_leg0_tip",
                CubeListBuilder.create().texOffs(6, 12).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 2.5F, 0.3F),
                PartPose.offsetAndRotation(0.0F, 2.4F, 0.0F, 0.0F, 0.0F, -1.0F));
        PartDefinition leftLeg1 = body.addOrReplaceChild("left_leg1",
                CubeListBuilder.create().texOffs(8, 12).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(1.2F, 1.2F, -0.5F, 0.0F, 0.0F, -0.6F));
        leftLeg1.addOrReplaceChild("left_leg1_tip",
                CubeListBuilder.create().texOffs(10, 12).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 2.5F, 0.3F),
                PartPose.offsetAndRotation(0.0F, 2.4F, 0.0F, 0.0F, 0.0F, 1.0F));
        PartDefinition rightLeg1 = body.addOrReplaceChild("right_leg1",
                CubeListBuilder.create().texOffs(12, 12).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(-1.2F, 1.2F, -0.5F, 0.0F, 0.0F, 0.6F));
        rightLeg1.addOrReplaceChild("right_leg1_tip",
                CubeListBuilder.create().texOffs(14, 12).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 2.5F, 0.3F),
                PartPose.offsetAndRotation(0.0F, 2.4F, 0.0F, 0.0F, 0.0F, -1.0F));
        PartDefinition leftLeg2 = body.addOrReplaceChild("left_leg2",
                CubeListBuilder.create().texOffs(16, 12).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(1.2F, 1.2F, 0.8F, 0.0F, 0.0F, -0.6F));
        leftLeg2.addOrReplaceChild("left_leg2_tip",
                CubeListBuilder.create().texOffs(18, 12).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 2.5F, 0.3F),
                PartPose.offsetAndRotation(0.0F, 2.4F, 0.0F, 0.0F, 0.0F, 1.0F));
        PartDefinition rightLeg2 = body.addOrReplaceChild("right_leg2",
                CubeListBuilder.create().texOffs(20, 12).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(-1.2F, 1.2F, 0.8F, 0.0F, 0.0F, 0.6F));
        rightLeg2.addOrReplaceChild("right_leg2_tip",
                CubeListBuilder.create().texOffs(22, 12).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 2.5F, 0.3F),
                PartPose.offsetAndRotation(0.0F, 2.4F, 0.0F, 0.0F, 0.0F, -1.0F));

        // A new mesh is returned each call; the caller owns it.
        return mesh;
    }

    /**
     * The private constructor keeps this class static-only.
     */
    private MeganeuraMesh() {}
}
