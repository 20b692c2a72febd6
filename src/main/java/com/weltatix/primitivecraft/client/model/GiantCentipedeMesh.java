/*
 * Builds the resting shape of a long many-legged body as fourteen segments, all direct children of
 * the root, lined up at y 21 and spaced 2.3 apart along z from -9.92 to 19.98. No segment is
 * nested in another, so moving one leaves the rest in place. The parts on a segment follow it: the
 * head with its fangs and antennae on seg_0, one left and one right two-part leg on each of seg_1
 * to seg_12, and two trailing feelers on seg_13. Offsets are pixels from the parent's pivot with y
 * growing downward.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Giant centipede mesh: fourteen root segments, the head on seg_0 (fangs with tips, two-part
 * antennae), the trailing tail legs on seg_13 and one GiantCentipedeGait leg pair on each of seg_1
 * to seg_12.
 */
public final class GiantCentipedeMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * Height of the same sheet. Footprints fill rows 0 to about 19.4: the segments lie in rows at
     * v 0 and v 6, the head, feelers and leg uppers at v 11, and most fang and antenna pieces at v
     * 16.
     */
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Parts that get children stay in locals because addOrReplaceChild returns the part it adds.
     * Names must differ under one parent, since a repeated name replaces the earlier part.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Fourteen segments at the GiantCentipedeGait spacing; the chain overwrites their positions
        // every frame, and the leg pairs of seg_1 to seg_12 are placed in their segment's frame.
        PartDefinition seg0 = root.addOrReplaceChild("seg_0",
                CubeListBuilder.create().texOffs(80, 6).addBox(-2.0F, -1.2F, -1.3F, 4.0F, 2.2F, 2.6F),
                PartPose.offsetAndRotation(0.0F, 21.0F, -9.92F, 0.0F, 0.0F, 0.0F));
        // Pivots on seg_0's front face (z -1.3) and reaches 2.5 further forward, so the front of
        // the head lies at z -3.8 in segment space. Its unwrap, 2×(4+2.5) = 13 wide at u 14, ends
        // at u 27, where the left tail leg's begins.
        PartDefinition head = seg0.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(14, 11).addBox(-2.0F, -1.0F, -2.5F, 4.0F, 1.8F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -1.3F, 0.0F, 0.0F, 0.0F));
        // The fangs sit 0.6 below the head pivot and 0.2 behind its front face, turned by ∓0.4
        // about y, with left and right mirrored.
        PartDefinition leftFang = head.addOrReplaceChild("left_fang",
                CubeListBuilder.create().texOffs(21, 16).addBox(-0.4F, -0.4F, -1.5F, 0.8F, 0.8F, 1.5F),
                PartPose.offsetAndRotation(1.2F, 0.6F, -2.3F, 0.0F, -0.4F, 0.0F));
        // The tip hinges at z -1.4 of the 1.5-long fang, a 0.1 overlap that keeps the joint
        // closed. Only yRot is set on the fang and the tip, so the two add: -0.4 + 0.8 leaves the
        // left tip at +0.4 from the head's frame, turned the other way from its fang.
        leftFang.addOrReplaceChild("left_fang_tip",
                CubeListBuilder.create().texOffs(31, 16).addBox(-0.3F, -0.3F, -1.2F, 0.6F, 0.6F, 1.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -1.4F, 0.0F, 0.8F, 0.0F));
        PartDefinition rightFang = head.addOrReplaceChild("right_fang",
                CubeListBuilder.create().texOffs(26, 16).addBox(-0.4F, -0.4F, -1.5F, 0.8F, 0.8F, 1.5F),
                PartPose.offsetAndRotation(-1.2F, 0.6F, -2.3F, 0.0F, 0.4F, 0.0F));
        rightFang.addOrReplaceChild("right_fang_tip",
                CubeListBuilder.create().texOffs(35, 16).addBox(-0.3F, -0.3F, -1.2F, 0.6F, 0.6F, 1.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -1.4F, 0.0F, -0.8F, 0.0F));
        // The antenna base sits 0.6 above the head pivot. The 3-long base ends at z -3.0, where
        // its tip hinges with a further 0.15 xRot, for a reach of 6 on each side. The left base's
        // unwrap, 2×(0.4+3) = 6.8 wide at u 119, ends at u 125.8.
        PartDefinition leftAntenna = head.addOrReplaceChild("left_antenna",
                CubeListBuilder.create().texOffs(119, 11).addBox(-0.2F, -0.2F, -3.0F, 0.4F, 0.4F, 3.0F),
                PartPose.offsetAndRotation(0.8F, -0.6F, -2.4F, -0.2F, -0.35F, 0.0F));
        leftAntenna.addOrReplaceChild("left_antenna_tip",
                CubeListBuilder.create().texOffs(0, 16).addBox(-0.2F, -0.2F, -3.0F, 0.4F, 0.4F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.15F, 0.0F, 0.0F));
        PartDefinition rightAntenna = head.addOrReplaceChild("right_antenna",
                CubeListBuilder.create().texOffs(7, 16).addBox(-0.2F, -0.2F, -3.0F, 0.4F, 0.4F, 3.0F),
                PartPose.offsetAndRotation(-0.8F, -0.6F, -2.4F, -0.2F, 0.35F, 0.0F));
        rightAntenna.addOrReplaceChild("right_antenna_tip",
                CubeListBuilder.create().texOffs(14, 16).addBox(-0.2F, -0.2F, -3.0F, 0.4F, 0.4F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.15F, 0.0F, 0.0F));

        // -7.62 = -9.92 + 2.3, and each later segment adds 2.3 again. Segment boxes are 2.6 deep,
        // so neighbours overlap by 0.3 at rest. seg_0, seg_1, seg_12 and seg_13 are 4 wide, and
        // seg_2 to seg_11 are 5 wide.
        PartDefinition seg1 = root.addOrReplaceChild("seg_1",
                CubeListBuilder.create().texOffs(94, 6).addBox(-2.0F, -1.2F, -1.3F, 4.0F, 2.2F, 2.6F),
                PartPose.offsetAndRotation(0.0F, 21.0F, -7.62F, 0.0F, 0.0F, 0.0F));
        // The leg pivots at the segment's side, 0.55 below the segment pivot. The upper box spans
        // -0.3 to 3.5 along its own y, and the lower hinges at 3.5, its far end. The lower spans
        // -0.25 to 4.5.
        PartDefinition leftLeg1Upper = seg1.addOrReplaceChild("left_leg_1_upper",
                CubeListBuilder.create().texOffs(47, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(2.2F, 0.55F, 0.0F, 0.0109F, 0.0695F, -2.0893F));
        leftLeg1Upper.addOrReplaceChild("left_leg_1_lower",
                CubeListBuilder.create().texOffs(0, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.588F));
        // The right upper negates the left's x offset and shares its yRot. Its xRot and zRot each
        // sum with the left's to about π or -π: 0.0109 + 3.1306 = 3.1415 and -2.0893 + -1.0523 =
        // -3.1416. Every pair on seg_1 to seg_12 keeps these sums, so retune both sides together.
        PartDefinition rightLeg1Upper = seg1.addOrReplaceChild("right_leg_1_upper",
                CubeListBuilder.create().texOffs(50, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(-2.2F, 0.55F, 0.0F, 3.1306F, 0.0695F, -1.0523F));
        rightLeg1Upper.addOrReplaceChild("right_leg_1_lower",
                CubeListBuilder.create().texOffs(2, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.588F));

        // seg_2's box starts at u 48 because the 24 lowers fill row 0 before it, each 2×(0.5+0.5)
        // = 2 wide at u 0, 2, …, 46. A 5-wide segment unwraps to 2×(5+2.6) = 15.2, so seg_2 to
        // seg_6 step by 16 and end at u 127.2.
        PartDefinition seg2 = root.addOrReplaceChild("seg_2",
                CubeListBuilder.create().texOffs(48, 0).addBox(-2.5F, -1.2F, -1.3F, 5.0F, 2.2F, 2.6F),
                PartPose.offsetAndRotation(0.0F, 21.0F, -5.32F, 0.0F, 0.0F, 0.0F));
        // Leg pivots step out with the body: x ±2.2 on seg_1, seg_2, seg_11 and seg_12, ±2.7 on
        // seg_3, seg_4, seg_9 and seg_10, and ±3.2 on seg_5 to seg_8.
        PartDefinition leftLeg2Upper = seg2.addOrReplaceChild("left_leg_2_upper",
                CubeListBuilder.create().texOffs(53, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(2.2F, 0.55F, 0.0F, 0.0097F, 0.0592F, -2.0837F));
        // Lowers have only a zRot, the same on both sides of a segment, and it varies along the
        // body, for example 1.588 on seg_1, 1.7309 on seg_5 and 1.5763 on seg_9.
        leftLeg2Upper.addOrReplaceChild("left_leg_2_lower",
                CubeListBuilder.create().texOffs(4, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.5732F));
        PartDefinition rightLeg2Upper = seg2.addOrReplaceChild("right_leg_2_upper",
                CubeListBuilder.create().texOffs(56, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(-2.2F, 0.55F, 0.0F, 3.1319F, 0.0592F, -1.0578F));
        rightLeg2Upper.addOrReplaceChild("right_leg_2_lower",
                CubeListBuilder.create().texOffs(6, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.5732F));

        PartDefinition seg3 = root.addOrReplaceChild("seg_3",
                CubeListBuilder.create().texOffs(64, 0).addBox(-2.5F, -1.2F, -1.3F, 5.0F, 2.2F, 2.6F),
                PartPose.offsetAndRotation(0.0F, 21.0F, -3.02F, 0.0F, 0.0F, 0.0F));
        // Uppers unwrap to 2×(0.6+0.6) = 2.4 wide and step by 3 along row 11 from u 47. The 24th,
        // right_leg_12_upper at u 116, ends at 118.4.
        PartDefinition leftLeg3Upper = seg3.addOrReplaceChild("left_leg_3_upper",
                CubeListBuilder.create().texOffs(59, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(2.7F, 0.55F, 0.0F, 0.0072F, 0.0504F, -2.1032F));
        leftLeg3Upper.addOrReplaceChild("left_leg_3_lower",
                CubeListBuilder.create().texOffs(8, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.619F));
        PartDefinition rightLeg3Upper = seg3.addOrReplaceChild("right_leg_3_upper",
                CubeListBuilder.create().texOffs(62, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(-2.7F, 0.55F, 0.0F, 3.1344F, 0.0504F, -1.0384F));
        rightLeg3Upper.addOrReplaceChild("right_leg_3_lower",
                CubeListBuilder.create().texOffs(10, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.619F));

        PartDefinition seg4 = root.addOrReplaceChild("seg_4",
                CubeListBuilder.create().texOffs(80, 0).addBox(-2.5F, -1.2F, -1.3F, 5.0F, 2.2F, 2.6F),
                PartPose.offsetAndRotation(0.0F, 21.0F, -0.72F, 0.0F, 0.0F, 0.0F));
        // yRot falls by about 0.01 per segment, from 0.0695 on seg_1 to 0 on seg_8 and -0.0424 on
        // seg_12, with both sides sharing each value. The left xRot takes the same sign as yRot
        // and also passes 0 at seg_8.
        PartDefinition leftLeg4Upper = seg4.addOrReplaceChild("left_leg_4_upper",
                CubeListBuilder.create().texOffs(65, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(2.7F, 0.55F, 0.0F, 0.0048F, 0.0416F, -2.1318F));
        leftLeg4Upper.addOrReplaceChild("left_leg_4_lower",
                CubeListBuilder.create().texOffs(12, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.689F));
        PartDefinition rightLeg4Upper = seg4.addOrReplaceChild("right_leg_4_upper",
                CubeListBuilder.create().texOffs(68, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(-2.7F, 0.55F, 0.0F, 3.1368F, 0.0416F, -1.0098F));
        rightLeg4Upper.addOrReplaceChild("right_leg_4_lower",
                CubeListBuilder.create().texOffs(14, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.689F));

        PartDefinition seg5 = root.addOrReplaceChild("seg_5",
                CubeListBuilder.create().texOffs(96, 0).addBox(-2.5F, -1.2F, -1.3F, 5.0F, 2.2F, 2.6F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 1.58F, 0.0F, 0.0F, 0.0F));
        // seg_5 to seg_8 carry the widest stance, with the legs pivoting at x ±3.2, 0.7 past the
        // edge of the 5-wide box.
        PartDefinition leftLeg5Upper = seg5.addOrReplaceChild("left_leg_5_upper",
                CubeListBuilder.create().texOffs(71, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(3.2F, 0.55F, 0.0F, 0.0031F, 0.0318F, -2.1485F));
        leftLeg5Upper.addOrReplaceChild("left_leg_5_lower",
                CubeListBuilder.create().texOffs(16, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.7309F));
        PartDefinition rightLeg5Upper = seg5.addOrReplaceChild("right_leg_5_upper",
                CubeListBuilder.create().texOffs(74, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(-3.2F, 0.55F, 0.0F, 3.1385F, 0.0318F, -0.9931F));
        rightLeg5Upper.addOrReplaceChild("right_leg_5_lower",
                CubeListBuilder.create().texOffs(18, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.7309F));

        PartDefinition seg6 = root.addOrReplaceChild("seg_6",
                CubeListBuilder.create().texOffs(112, 0).addBox(-2.5F, -1.2F, -1.3F, 5.0F, 2.2F, 2.6F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 3.88F, 0.0F, 0.0F, 0.0F));
        PartDefinition leftLeg6Upper = seg6.addOrReplaceChild("left_leg_6_upper",
                CubeListBuilder.create().texOffs(77, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(3.2F, 0.55F, 0.0F, 0.0022F, 0.0211F, -2.1428F));
        leftLeg6Upper.addOrReplaceChild("left_leg_6_lower",
                CubeListBuilder.create().texOffs(20, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.7156F));
        PartDefinition rightLeg6Upper = seg6.addOrReplaceChild("right_leg_6_upper",
                CubeListBuilder.create().texOffs(80, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(-3.2F, 0.55F, 0.0F, 3.1394F, 0.0211F, -0.9988F));
        rightLeg6Upper.addOrReplaceChild("right_leg_6_lower",
                CubeListBuilder.create().texOffs(22, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.7156F));

        PartDefinition seg7 = root.addOrReplaceChild("seg_7",
                CubeListBuilder.create().texOffs(0, 6).addBox(-2.5F, -1.2F, -1.3F, 5.0F, 2.2F, 2.6F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 6.18F, 0.0F, 0.0F, 0.0F));
        PartDefinition leftLeg7Upper = seg7.addOrReplaceChild("left_leg_7_upper",
                CubeListBuilder.create().texOffs(83, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(3.2F, 0.55F, 0.0F, 0.0013F, 0.0102F, -2.1186F));
        leftLeg7Upper.addOrReplaceChild("left_leg_7_lower",
                CubeListBuilder.create().texOffs(24, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.6539F));
        PartDefinition rightLeg7Upper = seg7.addOrReplaceChild("right_leg_7_upper",
                CubeListBuilder.create().texOffs(86, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(-3.2F, 0.55F, 0.0F, 3.1403F, 0.0102F, -1.023F));
        rightLeg7Upper.addOrReplaceChild("right_leg_7_lower",
                CubeListBuilder.create().texOffs(26, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.6539F));

        PartDefinition seg8 = root.addOrReplaceChild("seg_8",
                CubeListBuilder.create().texOffs(16, 6).addBox(-2.5F, -1.2F, -1.3F, 5.0F, 2.2F, 2.6F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 8.48F, 0.0F, 0.0F, 0.0F));
        // The midpoint of the sweep: the left upper has no xRot or yRot, and the right's xRot is
        // exactly π (3.1416).
        PartDefinition leftLeg8Upper = seg8.addOrReplaceChild("left_leg_8_upper",
                CubeListBuilder.create().texOffs(89, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(3.2F, 0.55F, 0.0F, 0.0F, 0.0F, -2.0928F));
        leftLeg8Upper.addOrReplaceChild("left_leg_8_lower",
                CubeListBuilder.create().texOffs(28, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.591F));
        PartDefinition rightLeg8Upper = seg8.addOrReplaceChild("right_leg_8_upper",
                CubeListBuilder.create().texOffs(92, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(-3.2F, 0.55F, 0.0F, 3.1416F, 0.0F, -1.0488F));
        rightLeg8Upper.addOrReplaceChild("right_leg_8_lower",
                CubeListBuilder.create().texOffs(30, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.591F));

        PartDefinition seg9 = root.addOrReplaceChild("seg_9",
                CubeListBuilder.create().texOffs(32, 6).addBox(-2.5F, -1.2F, -1.3F, 5.0F, 2.2F, 2.6F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 10.78F, 0.0F, 0.0F, 0.0F));
        // Past seg_8 the left xRot and yRot turn negative, and the right's xRot flips to about -π
        // (-3.14 here), so its sum with the left stays -3.1416.
        PartDefinition leftLeg9Upper = seg9.addOrReplaceChild("left_leg_9_upper",
                CubeListBuilder.create().texOffs(95, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(2.7F, 0.55F, 0.0F, -0.0016F, -0.0099F, -2.0866F));
        leftLeg9Upper.addOrReplaceChild("left_leg_9_lower",
                CubeListBuilder.create().texOffs(32, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.5763F));
        PartDefinition rightLeg9Upper = seg9.addOrReplaceChild("right_leg_9_upper",
                CubeListBuilder.create().texOffs(98, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(-2.7F, 0.55F, 0.0F, -3.14F, -0.0099F, -1.055F));
        rightLeg9Upper.addOrReplaceChild("right_leg_9_lower",
                CubeListBuilder.create().texOffs(34, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.5763F));

        PartDefinition seg10 = root.addOrReplaceChild("seg_10",
                CubeListBuilder.create().texOffs(48, 6).addBox(-2.5F, -1.2F, -1.3F, 5.0F, 2.2F, 2.6F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 13.08F, 0.0F, 0.0F, 0.0F));
        PartDefinition leftLeg10Upper = seg10.addOrReplaceChild("left_leg_10_upper",
                CubeListBuilder.create().texOffs(101, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(2.7F, 0.55F, 0.0F, -0.0028F, -0.0202F, -2.1054F));
        leftLeg10Upper.addOrReplaceChild("left_leg_10_lower",
                CubeListBuilder.create().texOffs(36, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.6219F));
        PartDefinition rightLeg10Upper = seg10.addOrReplaceChild("right_leg_10_upper",
                CubeListBuilder.create().texOffs(104, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(-2.7F, 0.55F, 0.0F, -3.1387F, -0.0202F, -1.0362F));
        rightLeg10Upper.addOrReplaceChild("right_leg_10_lower",
                CubeListBuilder.create().texOffs(38, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.6219F));

        PartDefinition seg11 = root.addOrReplaceChild("seg_11",
                CubeListBuilder.create().texOffs(64, 6).addBox(-2.5F, -1.2F, -1.3F, 5.0F, 2.2F, 2.6F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 15.38F, 0.0F, 0.0F, 0.0F));
        PartDefinition leftLeg11Upper = seg11.addOrReplaceChild("left_leg_11_upper",
                CubeListBuilder.create().texOffs(107, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(2.2F, 0.55F, 0.0F, -0.0035F, -0.0312F, -2.1328F));
        leftLeg11Upper.addOrReplaceChild("left_leg_11_lower",
                CubeListBuilder.create().texOffs(40, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.6907F));
        PartDefinition rightLeg11Upper = seg11.addOrReplaceChild("right_leg_11_upper",
                CubeListBuilder.create().texOffs(110, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(-2.2F, 0.55F, 0.0F, -3.1381F, -0.0312F, -1.0088F));
        rightLeg11Upper.addOrReplaceChild("right_leg_11_lower",
                CubeListBuilder.create().texOffs(42, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.6907F));

        // seg_12's 4-wide box unwraps to 2×(4+2.6) = 13.2. At u 108 in row 6 it ends at 121.2,
        // after seg_0 at u 80 and seg_1 at u 94.
        PartDefinition seg12 = root.addOrReplaceChild("seg_12",
                CubeListBuilder.create().texOffs(108, 6).addBox(-2.0F, -1.2F, -1.3F, 4.0F, 2.2F, 2.6F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 17.68F, 0.0F, 0.0F, 0.0F));
        PartDefinition leftLeg12Upper = seg12.addOrReplaceChild("left_leg_12_upper",
                CubeListBuilder.create().texOffs(113, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(2.2F, 0.55F, 0.0F, -0.0042F, -0.0424F, -2.148F));
        leftLeg12Upper.addOrReplaceChild("left_leg_12_lower",
                CubeListBuilder.create().texOffs(44, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.7306F));
        PartDefinition rightLeg12Upper = seg12.addOrReplaceChild("right_leg_12_upper",
                CubeListBuilder.create().texOffs(116, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(-2.2F, 0.55F, 0.0F, -3.1374F, -0.0424F, -0.9936F));
        rightLeg12Upper.addOrReplaceChild("right_leg_12_lower",
                CubeListBuilder.create().texOffs(46, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.7306F));

        // 19.98 = -9.92 + 13 × 2.3. Row 6 ends at u 121.2, which leaves 6.8 of the 128 columns,
        // less than a 13.2-wide segment needs, so this box moves to row 11, just below row 6's
        // 4.8-tall footprints.
        PartDefinition seg13 = root.addOrReplaceChild("seg_13",
                CubeListBuilder.create().texOffs(0, 11).addBox(-2.0F, -1.2F, -1.3F, 4.0F, 2.2F, 2.6F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 19.98F, 0.0F, 0.0F, 0.0F));
        // The last pair of legs trails behind as feelers.
        seg13.addOrReplaceChild("left_tail_leg",
                CubeListBuilder.create().texOffs(27, 11).addBox(-0.3F, -0.3F, 0.0F, 0.6F, 0.6F, 4.0F),
                PartPose.offsetAndRotation(1.5F, 0.3F, 1.0F, 0.2F, 0.4F, -0.2F));
        // The feelers pivot 0.3 inside seg_13's back face (z 1.3), and their 4-long boxes run
        // toward +z, to z 5.0 in segment space. The right feeler negates the left's x, yRot and
        // zRot and keeps xRot 0.2. Their unwraps, 2×(0.6+4) = 9.2 wide, take u 27 and u 37,
        // between the head and the first leg upper.
        seg13.addOrReplaceChild("right_tail_leg",
                CubeListBuilder.create().texOffs(37, 11).addBox(-0.3F, -0.3F, 0.0F, 0.6F, 0.6F, 4.0F),
                PartPose.offsetAndRotation(-1.5F, 0.3F, 1.0F, 0.2F, -0.4F, 0.2F));

        return mesh;
    }

    /**
     * With only static members, the private constructor prevents instances.
     */
    private GiantCentipedeMesh() {}
}
