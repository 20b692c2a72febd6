/*
 * Builds the Euphoberia part tree: create() returns a new MeshDefinition whose root holds twelve
 * rings, seg_0 to seg_11, as siblings rather than a parent chain. Each ring's pose is therefore
 * independent of its neighbours. Every other part belongs to one ring: seg_0 carries the head and
 * antennae, seg_1 to seg_10 each carry a spine pair and a two-part leg pair, and seg_11 carries
 * only a leg pair. Part names end in their ring's index. Because addOrReplaceChild replaces a
 * child with the same name, each name must stay unique under its parent.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Euphoberia mesh: a spiny millipede of twelve root rings, the head with two-part antennae on
 * seg_0, spine pairs on seg_1 to seg_10 and the EuphoberiaGait leg pairs.
 */
public final class EuphoberiaMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * Row v 0 holds the rings, each 4.4 tall (2.2 + 2.2). Row v 5 holds seg_11, the head, spines
     * and legs; seg_11 is the tallest there, ending at v 9.4. Row v 10 holds the rest. The 128
     * width is needed because row v 5 runs to u 126.6.
     */
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        // The rings sit at y 20.5 with z from -12.1 to 12.1 in steps of 2.2, which is 11 steps and
        // 24.2 in total. Each ring box spans z ±1.1 around its pivot, so at rest neighbouring
        // rings touch face to face with no gap or overlap.
        PartDefinition root = mesh.getRoot();

        // Twelve rings at the EuphoberiaGait spacing; the chain places them every frame and the leg
        // pairs hang in their ring's own frame.
        PartDefinition seg0 = root.addOrReplaceChild("seg_0",
                CubeListBuilder.create().texOffs(110, 0).addBox(-1.2F, -1.2F, -1.1F, 2.4F, 2.2F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.5F, -12.1F, 0.0F, 0.0F, 0.0F));
        // The head pivots at z -1.1, the front face of seg_0, and its box runs z -1.8 to 0 from
        // there. At 2.6 wide it is slightly wider than seg_0 at 2.4.
        PartDefinition head = seg0.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(10, 5).addBox(-1.3F, -1.0F, -1.8F, 2.6F, 1.8F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -1.1F, 0.0F, 0.0F, 0.0F));
        // The antenna bases pivot at z -1.7, 0.1 behind the head's front at -1.8, at x ±0.7 and y
        // -0.5. Left and right differ only in the signs of the x offset and y angle; both use an x
        // angle of -0.3.
        PartDefinition leftAntenna = head.addOrReplaceChild("left_antenna",
                CubeListBuilder.create().texOffs(20, 10).addBox(-0.15F, -0.15F, -2.0F, 0.3F, 0.3F, 2.0F),
                PartPose.offsetAndRotation(0.7F, -0.5F, -1.7F, -0.3F, -0.3F, 0.0F));
        // The tip pivots at z -2.0, the far end of the 2-long base box. Its 0.15 x angle adds to
        // the base's -0.3, so the antenna bends at two joints.
        leftAntenna.addOrReplaceChild("left_antenna_tip",
                CubeListBuilder.create().texOffs(25, 10).addBox(-0.15F, -0.15F, -2.0F, 0.3F, 0.3F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -2.0F, 0.15F, 0.0F, 0.0F));
        // Each antenna box unwraps to 2×(2+0.3) = 4.6 texels, so the four antenna slots on row v
        // 10 sit 5 apart, at u 20, 25, 30 and 35.
        PartDefinition rightAntenna = head.addOrReplaceChild("right_antenna",
                CubeListBuilder.create().texOffs(30, 10).addBox(-0.15F, -0.15F, -2.0F, 0.3F, 0.3F, 2.0F),
                PartPose.offsetAndRotation(-0.7F, -0.5F, -1.7F, -0.3F, 0.3F, 0.0F));
        // Same 0.15 bend as the left tip. It takes u 35, the last antenna slot, ending at 39.6.
        rightAntenna.addOrReplaceChild("right_antenna_tip",
                CubeListBuilder.create().texOffs(35, 10).addBox(-0.15F, -0.15F, -2.0F, 0.3F, 0.3F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -2.0F, 0.15F, 0.0F, 0.0F));

        // The middle rings are 3.0 wide and the end rings seg_0 and seg_11 are 2.4. A middle ring
        // box unwraps to 2×(2.2+3) = 10.4 texels, so row v 0 places the rings 11 apart (u 0, 11,
        // ..., 99), with seg_0 at u 110.
        PartDefinition seg1 = root.addOrReplaceChild("seg_1",
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.5F, -1.2F, -1.1F, 3.0F, 2.2F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.5F, -9.9F, 0.0F, 0.0F, 0.0F));
        // Forked spines rise from each body ring.
        seg1.addOrReplaceChild("left_spine_1",
                CubeListBuilder.create().texOffs(19, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(1.2F, -1.0F, 0.0F, 0.0F, 0.0F, -0.6F));
        // Each spine box runs y -3 to 0 from a pivot at y -1.0, just inside the ring's top at
        // -1.2. The pair sits at x ±1.2 with mirrored z angles -0.6 and 0.6.
        seg1.addOrReplaceChild("right_spine_1",
                CubeListBuilder.create().texOffs(21, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(-1.2F, -1.0F, 0.0F, 0.0F, 0.0F, 0.6F));
        // The leg roots sit at x ±1.6, 0.1 outside the ring's ±1.5 sides, at y 0.6. The upper box
        // spans y -0.25 to 2.5, and the lower hinges at its far end, y 2.5.
        PartDefinition leftLeg1Upper = seg1.addOrReplaceChild("left_leg_1_upper",
                CubeListBuilder.create().texOffs(23, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(1.6F, 0.6F, 0.0F, 0.0F, 0.0F, -1.7102F));
        // The lower box spans y -0.2 to 3.0. Its z angle of 1.6688 is the same on both sides of
        // every ring.
        leftLeg1Upper.addOrReplaceChild("left_leg_1_lower",
                CubeListBuilder.create().texOffs(25, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));
        // The right upper pairs the left's z angle of -1.7102 with an x angle of 3.1416, a half
        // turn, and a z angle of -1.4314. The two z angles sum to -3.1416.
        PartDefinition rightLeg1Upper = seg1.addOrReplaceChild("right_leg_1_upper",
                CubeListBuilder.create().texOffs(27, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-1.6F, 0.6F, 0.0F, 3.1416F, 0.0F, -1.4314F));
        // The lower pose matches the left one, so any difference between the sides comes from the
        // upper joint alone.
        rightLeg1Upper.addOrReplaceChild("right_leg_1_lower",
                CubeListBuilder.create().texOffs(29, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));

        // Every later ring repeats seg_1's layout and changes only its z pivot and texture slots.
        // seg_2 sits 2.2 behind seg_1 at z -7.7, and its box takes u 11 on row v 0.
        PartDefinition seg2 = root.addOrReplaceChild("seg_2",
                CubeListBuilder.create().texOffs(11, 0).addBox(-1.5F, -1.2F, -1.1F, 3.0F, 2.2F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.5F, -7.7F, 0.0F, 0.0F, 0.0F));
        // The spine and leg slots on row v 5 advance 2 texels per box. A spine unwraps to
        // 2×(0.4+0.4) = 1.6 wide, so neighbouring slots never overlap.
        seg2.addOrReplaceChild("left_spine_2",
                CubeListBuilder.create().texOffs(31, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(1.2F, -1.0F, 0.0F, 0.0F, 0.0F, -0.6F));
        seg2.addOrReplaceChild("right_spine_2",
                CubeListBuilder.create().texOffs(33, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(-1.2F, -1.0F, 0.0F, 0.0F, 0.0F, 0.6F));
        // An upper leg box unwraps to 2×(0.5+0.5) = 2.0 and fills its slot exactly; a lower takes
        // 1.6 of its slot.
        PartDefinition leftLeg2Upper = seg2.addOrReplaceChild("left_leg_2_upper",
                CubeListBuilder.create().texOffs(35, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(1.6F, 0.6F, 0.0F, 0.0F, 0.0F, -1.7102F));
        leftLeg2Upper.addOrReplaceChild("left_leg_2_lower",
                CubeListBuilder.create().texOffs(37, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));
        PartDefinition rightLeg2Upper = seg2.addOrReplaceChild("right_leg_2_upper",
                CubeListBuilder.create().texOffs(39, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-1.6F, 0.6F, 0.0F, 3.1416F, 0.0F, -1.4314F));
        rightLeg2Upper.addOrReplaceChild("right_leg_2_lower",
                CubeListBuilder.create().texOffs(41, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));

        // At z -5.5 = -7.7 + 2.2, with the ring box at u 22.
        PartDefinition seg3 = root.addOrReplaceChild("seg_3",
                CubeListBuilder.create().texOffs(22, 0).addBox(-1.5F, -1.2F, -1.1F, 3.0F, 2.2F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.5F, -5.5F, 0.0F, 0.0F, 0.0F));
        // A ring's left spine slot on row v 5 is 19 + 12(k−1) for ring k, because each ring uses
        // six 2-texel slots. For k = 3 that gives 43.
        seg3.addOrReplaceChild("left_spine_3",
                CubeListBuilder.create().texOffs(43, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(1.2F, -1.0F, 0.0F, 0.0F, 0.0F, -0.6F));
        seg3.addOrReplaceChild("right_spine_3",
                CubeListBuilder.create().texOffs(45, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(-1.2F, -1.0F, 0.0F, 0.0F, 0.0F, 0.6F));
        // After the spine pair, the ring's four leg boxes take the next four slots in the order
        // left upper, left lower, right upper, right lower: here 47, 49, 51 and 53.
        PartDefinition leftLeg3Upper = seg3.addOrReplaceChild("left_leg_3_upper",
                CubeListBuilder.create().texOffs(47, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(1.6F, 0.6F, 0.0F, 0.0F, 0.0F, -1.7102F));
        leftLeg3Upper.addOrReplaceChild("left_leg_3_lower",
                CubeListBuilder.create().texOffs(49, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));
        PartDefinition rightLeg3Upper = seg3.addOrReplaceChild("right_leg_3_upper",
                CubeListBuilder.create().texOffs(51, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-1.6F, 0.6F, 0.0F, 3.1416F, 0.0F, -1.4314F));
        rightLeg3Upper.addOrReplaceChild("right_leg_3_lower",
                CubeListBuilder.create().texOffs(53, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));

        // seg_4's front face at -4.4 (-3.3 - 1.1) meets seg_3's rear face at -4.4 (-5.5 + 1.1).
        PartDefinition seg4 = root.addOrReplaceChild("seg_4",
                CubeListBuilder.create().texOffs(33, 0).addBox(-1.5F, -1.2F, -1.1F, 3.0F, 2.2F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.5F, -3.3F, 0.0F, 0.0F, 0.0F));
        seg4.addOrReplaceChild("left_spine_4",
                CubeListBuilder.create().texOffs(55, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(1.2F, -1.0F, 0.0F, 0.0F, 0.0F, -0.6F));
        seg4.addOrReplaceChild("right_spine_4",
                CubeListBuilder.create().texOffs(57, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(-1.2F, -1.0F, 0.0F, 0.0F, 0.0F, 0.6F));
        PartDefinition leftLeg4Upper = seg4.addOrReplaceChild("left_leg_4_upper",
                CubeListBuilder.create().texOffs(59, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(1.6F, 0.6F, 0.0F, 0.0F, 0.0F, -1.7102F));
        leftLeg4Upper.addOrReplaceChild("left_leg_4_lower",
                CubeListBuilder.create().texOffs(61, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));
        PartDefinition rightLeg4Upper = seg4.addOrReplaceChild("right_leg_4_upper",
                CubeListBuilder.create().texOffs(63, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-1.6F, 0.6F, 0.0F, 3.1416F, 0.0F, -1.4314F));
        rightLeg4Upper.addOrReplaceChild("right_leg_4_lower",
                CubeListBuilder.create().texOffs(65, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));

        // At z -1.1 the rear face of seg_5 lands on z 0, and seg_6 at 1.1 starts there. The pivots
        // of seg_0 to seg_5 therefore mirror those of seg_11 to seg_6 about z 0.
        PartDefinition seg5 = root.addOrReplaceChild("seg_5",
                CubeListBuilder.create().texOffs(44, 0).addBox(-1.5F, -1.2F, -1.1F, 3.0F, 2.2F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.5F, -1.1F, 0.0F, 0.0F, 0.0F));
        seg5.addOrReplaceChild("left_spine_5",
                CubeListBuilder.create().texOffs(67, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(1.2F, -1.0F, 0.0F, 0.0F, 0.0F, -0.6F));
        seg5.addOrReplaceChild("right_spine_5",
                CubeListBuilder.create().texOffs(69, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(-1.2F, -1.0F, 0.0F, 0.0F, 0.0F, 0.6F));
        PartDefinition leftLeg5Upper = seg5.addOrReplaceChild("left_leg_5_upper",
                CubeListBuilder.create().texOffs(71, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(1.6F, 0.6F, 0.0F, 0.0F, 0.0F, -1.7102F));
        leftLeg5Upper.addOrReplaceChild("left_leg_5_lower",
                CubeListBuilder.create().texOffs(73, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));
        PartDefinition rightLeg5Upper = seg5.addOrReplaceChild("right_leg_5_upper",
                CubeListBuilder.create().texOffs(75, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-1.6F, 0.6F, 0.0F, 3.1416F, 0.0F, -1.4314F));
        rightLeg5Upper.addOrReplaceChild("right_leg_5_lower",
                CubeListBuilder.create().texOffs(77, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));

        // z 1.1 mirrors seg_5's -1.1. The ring box is at u 55, and the spine slots start at u 79
        // (19 + 12×5).
        PartDefinition seg6 = root.addOrReplaceChild("seg_6",
                CubeListBuilder.create().texOffs(55, 0).addBox(-1.5F, -1.2F, -1.1F, 3.0F, 2.2F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.5F, 1.1F, 0.0F, 0.0F, 0.0F));
        seg6.addOrReplaceChild("left_spine_6",
                CubeListBuilder.create().texOffs(79, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(1.2F, -1.0F, 0.0F, 0.0F, 0.0F, -0.6F));
        seg6.addOrReplaceChild("right_spine_6",
                CubeListBuilder.create().texOffs(81, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(-1.2F, -1.0F, 0.0F, 0.0F, 0.0F, 0.6F));
        PartDefinition leftLeg6Upper = seg6.addOrReplaceChild("left_leg_6_upper",
                CubeListBuilder.create().texOffs(83, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(1.6F, 0.6F, 0.0F, 0.0F, 0.0F, -1.7102F));
        leftLeg6Upper.addOrReplaceChild("left_leg_6_lower",
                CubeListBuilder.create().texOffs(85, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));
        PartDefinition rightLeg6Upper = seg6.addOrReplaceChild("right_leg_6_upper",
                CubeListBuilder.create().texOffs(87, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-1.6F, 0.6F, 0.0F, 3.1416F, 0.0F, -1.4314F));
        rightLeg6Upper.addOrReplaceChild("right_leg_6_lower",
                CubeListBuilder.create().texOffs(89, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));

        // z 3.3 mirrors seg_4. The ring box is at u 66, and the spines start at u 91.
        PartDefinition seg7 = root.addOrReplaceChild("seg_7",
                CubeListBuilder.create().texOffs(66, 0).addBox(-1.5F, -1.2F, -1.1F, 3.0F, 2.2F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.5F, 3.3F, 0.0F, 0.0F, 0.0F));
        seg7.addOrReplaceChild("left_spine_7",
                CubeListBuilder.create().texOffs(91, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(1.2F, -1.0F, 0.0F, 0.0F, 0.0F, -0.6F));
        seg7.addOrReplaceChild("right_spine_7",
                CubeListBuilder.create().texOffs(93, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(-1.2F, -1.0F, 0.0F, 0.0F, 0.0F, 0.6F));
        PartDefinition leftLeg7Upper = seg7.addOrReplaceChild("left_leg_7_upper",
                CubeListBuilder.create().texOffs(95, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(1.6F, 0.6F, 0.0F, 0.0F, 0.0F, -1.7102F));
        leftLeg7Upper.addOrReplaceChild("left_leg_7_lower",
                CubeListBuilder.create().texOffs(97, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));
        PartDefinition rightLeg7Upper = seg7.addOrReplaceChild("right_leg_7_upper",
                CubeListBuilder.create().texOffs(99, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-1.6F, 0.6F, 0.0F, 3.1416F, 0.0F, -1.4314F));
        rightLeg7Upper.addOrReplaceChild("right_leg_7_lower",
                CubeListBuilder.create().texOffs(101, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));

        // z 5.5 mirrors seg_3. The ring box is at u 77, and the spines start at u 103.
        PartDefinition seg8 = root.addOrReplaceChild("seg_8",
                CubeListBuilder.create().texOffs(77, 0).addBox(-1.5F, -1.2F, -1.1F, 3.0F, 2.2F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.5F, 5.5F, 0.0F, 0.0F, 0.0F));
        seg8.addOrReplaceChild("left_spine_8",
                CubeListBuilder.create().texOffs(103, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(1.2F, -1.0F, 0.0F, 0.0F, 0.0F, -0.6F));
        seg8.addOrReplaceChild("right_spine_8",
                CubeListBuilder.create().texOffs(105, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(-1.2F, -1.0F, 0.0F, 0.0F, 0.0F, 0.6F));
        PartDefinition leftLeg8Upper = seg8.addOrReplaceChild("left_leg_8_upper",
                CubeListBuilder.create().texOffs(107, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(1.6F, 0.6F, 0.0F, 0.0F, 0.0F, -1.7102F));
        leftLeg8Upper.addOrReplaceChild("left_leg_8_lower",
                CubeListBuilder.create().texOffs(109, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));
        PartDefinition rightLeg8Upper = seg8.addOrReplaceChild("right_leg_8_upper",
                CubeListBuilder.create().texOffs(111, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-1.6F, 0.6F, 0.0F, 3.1416F, 0.0F, -1.4314F));
        rightLeg8Upper.addOrReplaceChild("right_leg_8_lower",
                CubeListBuilder.create().texOffs(113, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));

        // seg_9 takes the last slots on row v 5. Its right lower at u 125 ends at 126.6, inside
        // the 128 width.
        PartDefinition seg9 = root.addOrReplaceChild("seg_9",
                CubeListBuilder.create().texOffs(88, 0).addBox(-1.5F, -1.2F, -1.1F, 3.0F, 2.2F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.5F, 7.7F, 0.0F, 0.0F, 0.0F));
        seg9.addOrReplaceChild("left_spine_9",
                CubeListBuilder.create().texOffs(115, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(1.2F, -1.0F, 0.0F, 0.0F, 0.0F, -0.6F));
        seg9.addOrReplaceChild("right_spine_9",
                CubeListBuilder.create().texOffs(117, 5).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(-1.2F, -1.0F, 0.0F, 0.0F, 0.0F, 0.6F));
        PartDefinition leftLeg9Upper = seg9.addOrReplaceChild("left_leg_9_upper",
                CubeListBuilder.create().texOffs(119, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(1.6F, 0.6F, 0.0F, 0.0F, 0.0F, -1.7102F));
        leftLeg9Upper.addOrReplaceChild("left_leg_9_lower",
                CubeListBuilder.create().texOffs(121, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));
        PartDefinition rightLeg9Upper = seg9.addOrReplaceChild("right_leg_9_upper",
                CubeListBuilder.create().texOffs(123, 5).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-1.6F, 0.6F, 0.0F, 3.1416F, 0.0F, -1.4314F));
        rightLeg9Upper.addOrReplaceChild("right_leg_9_lower",
                CubeListBuilder.create().texOffs(125, 5).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));

        // seg_10's ring box at u 99 ends at 109.4, before seg_0 at 110. Row v 5 is full, so its
        // spines and legs wrap to row v 10 from u 0: spines at 0 and 2, legs at 4 to 10.
        PartDefinition seg10 = root.addOrReplaceChild("seg_10",
                CubeListBuilder.create().texOffs(99, 0).addBox(-1.5F, -1.2F, -1.1F, 3.0F, 2.2F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.5F, 9.9F, 0.0F, 0.0F, 0.0F));
        seg10.addOrReplaceChild("left_spine_10",
                CubeListBuilder.create().texOffs(0, 10).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(1.2F, -1.0F, 0.0F, 0.0F, 0.0F, -0.6F));
        seg10.addOrReplaceChild("right_spine_10",
                CubeListBuilder.create().texOffs(2, 10).addBox(-0.2F, -3.0F, -0.2F, 0.4F, 3.0F, 0.4F),
                PartPose.offsetAndRotation(-1.2F, -1.0F, 0.0F, 0.0F, 0.0F, 0.6F));
        PartDefinition leftLeg10Upper = seg10.addOrReplaceChild("left_leg_10_upper",
                CubeListBuilder.create().texOffs(4, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(1.6F, 0.6F, 0.0F, 0.0F, 0.0F, -1.7102F));
        leftLeg10Upper.addOrReplaceChild("left_leg_10_lower",
                CubeListBuilder.create().texOffs(6, 10).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));
        PartDefinition rightLeg10Upper = seg10.addOrReplaceChild("right_leg_10_upper",
                CubeListBuilder.create().texOffs(8, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-1.6F, 0.6F, 0.0F, 3.1416F, 0.0F, -1.4314F));
        rightLeg10Upper.addOrReplaceChild("right_leg_10_lower",
                CubeListBuilder.create().texOffs(10, 10).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));

        // seg_11 is the 2.4-wide end ring and has no spine pair. Its box takes u 0 on row v 5 and
        // is 9.2 wide (2×(2.2+2.4)), which is why the head starts at u 10.
        PartDefinition seg11 = root.addOrReplaceChild("seg_11",
                CubeListBuilder.create().texOffs(0, 5).addBox(-1.2F, -1.2F, -1.1F, 2.4F, 2.2F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.5F, 12.1F, 0.0F, 0.0F, 0.0F));
        // seg_11's legs continue the row v 10 slots at u 12, 14, 16 and 18. The last one ends at
        // 19.6, before the antenna slots at u 20.
        PartDefinition leftLeg11Upper = seg11.addOrReplaceChild("left_leg_11_upper",
                CubeListBuilder.create().texOffs(12, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(1.6F, 0.6F, 0.0F, 0.0F, 0.0F, -1.7102F));
        leftLeg11Upper.addOrReplaceChild("left_leg_11_lower",
                CubeListBuilder.create().texOffs(14, 10).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));
        PartDefinition rightLeg11Upper = seg11.addOrReplaceChild("right_leg_11_upper",
                CubeListBuilder.create().texOffs(16, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.75F, 0.5F),
                PartPose.offsetAndRotation(-1.6F, 0.6F, 0.0F, 3.1416F, 0.0F, -1.4314F));
        rightLeg11Upper.addOrReplaceChild("right_leg_11_lower",
                CubeListBuilder.create().texOffs(18, 10).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 3.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.6688F));

        return mesh;
    }

    private EuphoberiaMesh() {}
}
